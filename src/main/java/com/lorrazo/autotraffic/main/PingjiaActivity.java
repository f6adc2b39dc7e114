package com.lorrazo.autotraffic.main;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.jscmcc.busnantong.R;
import com.lorrazo.ba.autoupdate.DateUtil;
import com.lorrazo.ba.autoupdate.ParamCodec;
import com.lorrazo.ba.autoupdate.UserApp;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.ba.ctact.CvDataLoader;

/** The line review: choose a line, review it on the web page, or take part in the assessment. */
public class PingjiaActivity extends Activity {
	/** The chosen line; null until one is chosen. */
	String busLineInfo;
	TextView spinnerText;
	/** The participant number that the server gave the last submission. */
	String accessNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_pingjia);
		spinnerText = (TextView) findViewById(R.id.spinnerText);
		CtActEnvHelper.createCtTagUI(this, null, new PingjiaUrlExecListener(this));
		findViewById(R.id.btn_back).setOnClickListener(new BackCloseClickListener(this));
		findViewById(R.id.btn_close).setOnClickListener(new CloseActivityClickListener(this));
		findViewById(R.id.btn_web_review).setOnClickListener(new ReviewSubmitClickListener(this));
		findViewById(R.id.btn_submit).setOnClickListener(new PingjiaActionClickListener(this));
		// The line names come from the line-list view; the chooser is bound once they arrive.
		CvDataLoader lineLoader = new CvDataLoader();
		lineLoader.init(this, DateUtil.toInt(UserApp.getApp().getSetting("lineListCvId"), 0));
		lineLoader.showProgress = false;
		lineLoader.setCtDataEvt(new LineNamesLoadListener(this));
		lineLoader.loadData();
	}

	void submitAssess(Context context) {
		if (busLineInfo == null || busLineInfo.length() == 0) {
			UserApp.showToast(context, "请选择线路");
			return;
		}
		CvDataLoader loader = new AssessDataLoader(this);
		loader.init(context, DateUtil.toInt(UserApp.getApp().getSetting("assessCvId"), 0));
		loader.loadingMessage = "正在提交...";
		loader.extraParams = "&addparam=P_BUSLINE:" + ParamCodec.encodeParam(busLineInfo)
				+ "&addparam=P_DEVID:" + UserApp.getApp().getAppDeviceId();
		loader.setCtDataEvt(new ParticipantDialogDataListener(this, context));
		loader.loadData();
	}
}
