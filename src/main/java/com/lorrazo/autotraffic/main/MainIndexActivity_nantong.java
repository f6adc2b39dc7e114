/*
 * Runs the main index screen: onCreate finds the views, starts one data load for the weather area,
 * builds a popup footer menu from the footer_menu layout and checks for updates. The loaded
 * notices feed a ticker: refreshNotice posts a start runnable once, and showNextNotice then shows
 * one entry at a time and reposts itself every 4 seconds. dispatchKeyEvent handles Back and Menu:
 * Back clears the popup and then asks for exit confirmation, and Menu toggles the popup. onResume
 * and onPause register and unregister with UserApp and start and stop the stat helper, and finish
 * logs out before closing.
 */
package com.lorrazo.autotraffic.main;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jscmcc.busnantong.R;
import com.lorrazo.ba.autoupdate.AppUpdater;
import com.lorrazo.ba.autoupdate.DateUtil;
import com.lorrazo.ba.autoupdate.ParamCodec;
import com.lorrazo.ba.autoupdate.UserApp;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.ba.ctact.CvDataLoader;
import com.lorrazo.ba.lib_loader.NettedJsBusStatLibLoader;
import com.lorrazo.ba.login.LogoutTask;
import com.lorrazo.bus.arrive_alert.ArriveAlertManager;
import com.lorrazo.bus.busbell.BusBellManager;
import com.lorrazo.common.helpers.SharedDataHelper;

import java.util.ArrayList;
import java.util.List;

public class MainIndexActivity_nantong extends Activity {
	
	 /**
	  * Attached in onCreate; the exit dialogs use its activity as their owner and hand it to their
	  * button listeners.
	  */
	 public MainIndexExitHelper exitHelper = new MainIndexExitHelper();
	 private SharedDataHelper statHelper = null;
	 TextView weatherText,weatherTypeText;
	 ImageView weatherIcon;
	 Animation textAnimation;
	 List<String> noticeList = new ArrayList<String>();
	 /**
	  * Index into noticeList of the next notice to show; showNextNotice wraps it back to 0.
	  */
	 int noticeIndex = 0;
	 /**
	  * Set when Back goes down and consumed when Back comes up, so an up event with no matching
	  * down here opens no dialog.
	  */
	 protected boolean exitPending = false;
	 View functionIcon;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);        
        setContentView(R.layout.act_main_index_nantong);
		// All setup shares one try block, so any Throwable skips the remaining steps and is
		// reported through UserApp.showError.
		try{
			exitHelper.attachActivity(this);
			weatherText =  (TextView)findViewById(R.id.tv_weather);
			weatherTypeText = (TextView)findViewById(R.id.tv_weather_type);
			weatherIcon = (ImageView)findViewById(R.id.iv_weather);
			handler = new MainHandler(this);
			statHelper = SharedDataHelper.getInstance(this);
			
			layoutBody0 = (LinearLayout)findViewById(R.id.layout_body0);
			layoutBody1 = (LinearLayout)findViewById(R.id.layout_body1);
			layoutBody2 = (LinearLayout)findViewById(R.id.layout_body2);
			layoutBody3 = (LinearLayout)findViewById(R.id.layout_body3);
			layoutBody4 = (LinearLayout)findViewById(R.id.layout_body4);
			functionIcon = findViewById(R.id.icon_function);
			
			CtActEnvHelper.createCtTagUI(this, null, new UrlExecListener(this));
			// textAnimation is still null on a fresh create, so the load always runs; the same
			// field later marks that the ticker has started.
			if (textAnimation == null){
				if (dataLoader == null) dataLoader = new CvDataLoader();
				dataLoader.init(this, 18083);
				dataLoader.itemId = 1;
				dataLoader.showProgress = false;
				// Adds the current city code as an extra request parameter.
				dataLoader.extraParams = "&addparam=P_CITY_CODE:"+UserApp.instance().getCityCode();
				dataLoader.setCtDataEvt(new WeatherDataListener(this));
				dataLoader.loadData();
			}
			
			View indexView = getLayoutInflater().inflate(R.layout.footer_menu, null);
			indexView.findViewById(R.id.footer_one).setOnClickListener(
					new MoreMenuListener(this));
			indexView.findViewById(R.id.footer_two).setOnClickListener(
					new CollectClickListener(this));
			indexView.findViewById(R.id.footer_three).setOnClickListener(
					new WxcsClickListener(this));
			indexView.findViewById(R.id.footer_four).setOnClickListener(
					new ShareClickListener(this));
			this.footerMenu = new PopupWindow(indexView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			this.footerMenu.setBackgroundDrawable(new ColorDrawable(-268435456));
			// With a background drawable set, a touch outside the popup can close it.
			this.footerMenu.setOutsideTouchable(true);
			this.footerMenu.setFocusable(true);
			
			AppUpdater.checkForUpdate(this);
			System.out.println("userId:" + UserApp.instance().userId());
			// 统计库登录
			NettedJsBusStatLibLoader.mainActOnCreate(this);
		}
		catch(Throwable ex){
			ex.printStackTrace();
			UserApp.showError(this, "系统启动出现异常："+ex.getMessage());
		}
	}

	// Shows the next entry of noticeList (restarting at the first) and schedules the following one.
	static void showNextNotice(MainIndexActivity_nantong activity) {
		// Clears the old text before the next notice is chosen.
		activity.weatherTypeText.setText("");
		if (activity.textAnimation == null) {
			activity.textAnimation = AnimationUtils.loadAnimation(activity, R.anim.activity_open_from_bottom_to_top);
		}
		// With 3 notices, indices 0, 1 and 2 are shown in turn; then noticeIndex is 3, so the else
		// branch resets it, shows entry 0 and leaves it at 1.
		if (activity.noticeIndex < activity.noticeList.size()) {
			activity.weatherTypeText.setText(activity.noticeList.get(activity.noticeIndex));
			activity.noticeIndex++;
		} else {
			activity.noticeIndex = 0;
			activity.weatherTypeText.setText(activity.noticeList.get(activity.noticeIndex));
			activity.noticeIndex++;
		}
		// Reposting through the view keeps the ticker going, one notice every 4000 ms.
		activity.weatherTypeText.postDelayed(new NextNoticeTask(activity), 4000L);
		activity.weatherTypeText.startAnimation(activity.textAnimation);
	}
	
	// Starts the notice ticker, through the handler's message 1, once the first notices are in.
	final void refreshNotice() {
		// A non-null textAnimation means showNextNotice has already run, so this guard stops a
		// second repost chain from starting.
		if (textAnimation == null && !noticeList.isEmpty())
			weatherTypeText.post(new StartupMessageRunnable(this));
	}

	private LinearLayout layoutBody0,layoutBody1,layoutBody2,layoutBody3,layoutBody4;
    @Override
	 public boolean dispatchKeyEvent(KeyEvent event)
	    {    	
	        boolean bDispatched = true;
	        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
	        	// The down event only closes the popup and arms exitPending; it is consumed
	        	// without reaching super.
	        	if (event.getAction() == KeyEvent.ACTION_DOWN){
	        		dismissFooterMenu();
	        		exitPending = true;
	        		return bDispatched;
	        	}
	        	else if (event.getAction() == KeyEvent.ACTION_UP){
	        		if (exitPending){
	        			exitPending = false;
	        			MainIndexExitHelper helper = this.exitHelper;
	        			// When the setting is missing, the default "2" selects the arrival alert
	        			// count; any value other than "1" or "2" skips alerts entirely.
	        			String bellSetting = UserApp.instance().getConfigValue("APP_SETTINGS.ENABLE_BUS_BELL", "2");
	        			int alertCount;
	        			String prompt;
	        			if ("1".equals(bellSetting)) {
	        				alertCount = BusBellManager.getActiveBellCount();
	        				prompt = "你已启动" + Integer.toString(alertCount)
	        						+ "个公交闹铃，是否关闭闹铃后退出？";
	        			} else if ("2".equals(bellSetting)) {
	        				alertCount = ArriveAlertManager.getActiveAlertCount();
	        				prompt = "你已启动" + Integer.toString(alertCount)
	        						+ "个公交到站提醒，是否关闭到站提醒后退出？";
	        			} else {
	        				alertCount = 0;
	        				prompt = null;
	        			}
	        			// With no active alerts, a plain yes/no dialog is shown; otherwise the
	        			// dialog offers close, hide and cancel buttons.
	        			if (alertCount == 0) {
	        				UserApp.showDialog(UserApp.createDialogBuilder(helper.activity).setTitle("退出")
	        						.setMessage("确定要退出吗？")
	        						.setPositiveButton("是", new ExitServiceStopAltListener(helper)).setNegativeButton("否", null).create());
	        				return bDispatched;
	        			}
	        			UserApp.showDialog(UserApp.createDialogBuilder(helper.activity).setTitle("退出").setMessage(prompt)
	        					.setPositiveButton("关闭", new ExitServiceStopListener(helper)).setNeutralButton("隐藏", new ExitCancelListener(helper))
	        					.setNegativeButton("取消", null).create());
	        		}
	        		return bDispatched;
	        	}
	        }
	        // Both down and up Menu events are consumed, but only the down event toggles the
	        // popup.
	        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {       
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (!footerMenu.isShowing()) {					
						// Shifts the popup 31 dp to the left of the function icon, converted to
						// pixels for the current screen.
						footerMenu.showAsDropDown(functionIcon, -DateUtil.dipToPx(MainIndexActivity_nantong.this, 31), 0);
					} else {
						footerMenu.dismiss();
					}
				}
	            return true;
	        }
	        else
	            bDispatched = super.dispatchKeyEvent(event);
	        return bDispatched;
	    }
	 
	 /**
	  * Depends on footerMenu having been built in onCreate.
	  */
	 public final void dismissFooterMenu() {
			if (this.footerMenu.isShowing())
				this.footerMenu.dismiss();
		}
	    @Override
	    protected void onSaveInstanceState(Bundle outState){
	    	UserApp.log("main act Save state");
	    	super.onSaveInstanceState(outState);
	    }
	    @Override
	    protected void onRestoreInstanceState(Bundle savedInstanceState){
	    	UserApp.log("main act restore state");
	    	super.onRestoreInstanceState(savedInstanceState);
	    }
	    @Override
		protected void onResume() {
	    	// Registration here is paired with the unregister call in onPause, so UserApp only
	    	// holds this activity while it is in the foreground.
	    	UserApp.instance().register(this);
			super.onResume();
			if (statHelper != null)
				statHelper.start();
			NettedJsBusStatLibLoader.mainActOnResume(this);
		}
	    @Override
		protected void onPause() {
	    	UserApp.instance().unregister(this);
			super.onPause();
			if (statHelper != null)
				statHelper.stop();
		}
	    @Override
		public void finish() {
			// Logs out and releases UserApp before the activity actually finishes, on every finish
			// call.
			LogoutTask.logout(this, true, null);
			UserApp.instance().release();
			super.finish();
		}

	    protected final void openByType(String type){
	    	// Reads the "type" parameter from the string; unrecognised values open nothing.
	    	String busType=ParamCodec.getParamValue(type,"type");
	    	if("rtbus".equals(busType)){
	    		// "rtbus" opens the same activity as "busline", but without setting the current
	    		// city label first.
	    		UserApp.openAct(this, null, "act://com.lorrazo.autotraffic.main.NanTongBusLineQueryActivity/");	    		
	    	}else if("buschange".equals(busType)){
	    		((MyBusApp)getApplication()).setCurrentCity("换乘");
	    		UserApp.openAct(this, null, "act://com.lorrazo.bus.buschange.BusChangeQueryActivity/");
	    	}else if("busline".equals(busType)){
	    		((MyBusApp)getApplication()).setCurrentCity("线路");
	    		UserApp.openAct(this, null, "act://com.lorrazo.autotraffic.main.NanTongBusLineQueryActivity/");
	    	}else if("busstation".equals(busType)){
	    		((MyBusApp)getApplication()).setCurrentCity("站点");
	    		UserApp.openAct(this, null, "act://com.lorrazo.bus.busstation.BusStationQueryActivity/");
	    	}
	    }
	    Handler handler;	 
	    CvDataLoader dataLoader;
	    public PopupWindow footerMenu;
	    
}
