/*
 * Logs the user out on the server in the background. logout creates the task from logoutClass,
 * shows a spinner unless silent, builds a signed logout URL, calls prepareLogout and runs
 * LogoutAsyncTask. Its background fetch returns the reply or the thrown error, and onPostExecute
 * dismisses the dialog and hands the outcome to onLogoutResult. progressDialog and logoutUrl are
 * shared with the back-key and dismiss listeners.
 */
package com.lorrazo.ba.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.lorrazo.ba.autoupdate.ParamCodec;
import com.lorrazo.ba.autoupdate.UserApp;

public class LogoutTask {
	/**
	 * Instantiated reflectively in logout, so a subclass with a public no-arg constructor can be
	 * swapped in.
	 */
	public static Class<?> logoutClass = LogoutTask.class;
	private LogoutListener listener;
	private boolean silent;
	ProgressDialog progressDialog = null;
	private Context context;
	String logoutUrl;

	public interface LogoutListener {
		public void afterLogout();
	}
	
	public LogoutTask(){
		
	}

	public final void onLogoutResult(Object result) {
		// A cancelled result, such as after the back key, is ignored: no message, no listener call
		// and no finishLogout.
		if (UserApp.isCancelResult(result))
			return;
		if (result instanceof Throwable) {
			// On error, user params are kept and finishLogout is not called.
			if (!silent)
				UserApp.showMessage(context,UserApp.formatResString("ba_logout_error", "注销出错-%s",((Exception) result).getMessage()));
		} else {
			// A silent success keeps the stored user params, while a normal one clears and saves
			// them. Both notify the listener and finish the logout.
			if (!silent) {
				UserApp.getInstance().clearUserParams();
				UserApp.getInstance().saveUserParams();
				if (listener != null)
					listener.afterLogout();
			} else if (listener != null) {
				listener.afterLogout();
			}
			UserApp.getInstance().finishLogout();
		}
	}

	public final static Object fetchUrl(String url) {
		return UserApp.getInstance().loadUrlData(url, 0L);
	}
	public static void logout(Context ctx,boolean silent, LogoutListener listener) {
    	// Any setup exception is only printed, so no request runs and the listener is never
    	// called.
    	try {
    		LogoutTask lt = (LogoutTask)logoutClass.newInstance();
			lt.context = ctx==null ? UserApp.getInstance() : ctx;
			lt.listener = listener;
			lt.silent = silent;
			if (!silent) {
				lt.progressDialog = UserApp.createProgressDialog(lt.context);
				lt.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				lt.progressDialog.setMessage(UserApp.getResString("ba_logging_out", "正在注销..."));
				// Not cancelable, so back is handled only by CancelKeyListener, which also cancels
				// the request.
				lt.progressDialog.setCancelable(false);
				CancelKeyListener keyListener = new CancelKeyListener(lt);
				lt.progressDialog.setOnKeyListener(keyListener);
				DismissListener dlistener = new DismissListener(lt);
				lt.progressDialog.setOnDismissListener(dlistener);
				UserApp.showDialog(lt.progressDialog);
			}
			String url = UserApp.getServerUrl() + UserApp.logoutPath + "&addparam=P_CURVER:" + UserApp.getCurVersion() + "&addparam=P_APPTYPE:" + UserApp.getAppType()
					+ "&addparam=P_DEVID:" + UserApp.getInstance().getAppDeviceId() + "&addparam=P_DEVINFO:"
					+ ParamCodec.urlEncode(UserApp.getDeviceInfo());
			url += "&tk=" + Long.toString(System.currentTimeMillis());
			String verifyCode = ParamCodec.makeVerifyCode(url);
			lt.logoutUrl = url + "&verifyCode=" + verifyCode;
			// Runs before the request starts, so prepareLogout always precedes onLogoutResult.
			UserApp.getInstance().prepareLogout();
			lt.new LogoutAsyncTask().execute(new String[]{lt.logoutUrl});
    	}catch (Exception e) {
    		e.printStackTrace();
		}
	}

	final class LogoutAsyncTask extends AsyncTask<String, Integer, Object> {
		@Override
		protected final Object doInBackground(String... urlString) {
			return doLogout(urlString);
		}

		// errors are handed to onLogoutResult as the result
		private Object doLogout(String... urlString) {
			Object result;
			// Throwable is caught so that failures reach onLogoutResult as the result instead of
			// being lost on the worker thread.
			try {
				result = fetchUrl(urlString[0]);
			} catch (Throwable ex) {
				result = ex;
			}
			return result;
		}

		@Override
		protected final void onPostExecute(Object result) {
			// The dialog is dismissed before the result is handled, which also nulls
			// progressDialog through DismissListener.
			UserApp.dismissDialog(progressDialog);
			onLogoutResult(result);
		}
	}
}
