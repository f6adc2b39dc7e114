package com.lorrazo.bus.arrive_alert;

/** Counts and clears the arrival alerts that BusArriveAlertService keeps. */
public final class ArriveAlertManager {
	public static int getActiveAlertCount() {
		synchronized (BusArriveAlertService.alerts) {
			return BusArriveAlertService.alerts.size();
		}
	}

	public static void clearAlerts() {
		synchronized (BusArriveAlertService.alerts) {
			BusArriveAlertService.alerts.clear();
		}
	}
}
