package com.lorrazo.jsbusstat;

import android.content.Context;

import com.lorrazo.ba.autoupdate.DateUtil;
import com.lorrazo.ba.autoupdate.ParamCodec;
import com.lorrazo.ba.autoupdate.UserApp;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.ctact.CvDataLoader;

/**
 * The usage statistics of this device: registers the device (its info and its AUTO_ID) with the
 * server's stat view, and sends the records that StatRecorder keeps.
 */
public final class StatService {
	final Context context;
	final String autoId;

	public StatService(Context context) {
		this.context = context;
		this.autoId = UserApp.getApp().getAppDeviceId();
	}

	/** A request to the stat view of the given kind, REG or REC. */
	CvDataLoader newLoader(String kind, CtDataLoader.OnCtDataEvent evt) {
		CvDataLoader loader = new CvDataLoader();
		loader.init(context, DateUtil.toInt(UserApp.getApp().getSetting("statCvId"), 0));
		loader.showProgress = false;
		loader.extraParams = "&addparam=P_STATTYPE:" + kind + "&addparam=P_AUTO_ID:" + ParamCodec.encode(autoId);
		loader.setCtDataEvt(evt);
		return loader;
	}


	/** Sends the device info with the AUTO_ID registration, and records the battery level. */
	public void register() {
		CvDataLoader loader = newLoader("REG", new AutoIdListener(this, autoId));
		loader.extraParams += "&addparam=P_CPU:" + ParamCodec.encode(StatDeviceInfo.cpuModel())
				+ "&addparam=P_KERNEL:" + ParamCodec.encode(StatDeviceInfo.kernelVersion())
				+ "&addparam=P_MEMORY:" + ParamCodec.encode(StatDeviceInfo.totalMemory(context))
				+ "&addparam=P_BASEBAND:" + ParamCodec.encode(StatDeviceInfo.basebandVersion())
				+ "&addparam=P_DEVINFO:" + ParamCodec.encode(UserApp.getDeviceInfo());
		loader.loadData();
		StatDeviceInfo.registerBatteryLevel(context, new BatteryRecorder(this));
	}

	public void sendRecords() {
		StatRecorder.send(this);
	}

	private static final class BatteryRecorder implements StatDeviceInfo.BatteryLevelCallback {
		private final StatService service;

		BatteryRecorder(StatService service) {
			this.service = service;
		}

		@Override
		public void onBatteryLevel(int level) {
			StatRecorder.addEventRecord(service, "BATTERY", Integer.toString(level));
		}
	}
}
