package com.lorrazo.bus.busbell;

/** Counts the bus bells that BusBellService keeps. */
public final class BusBellManager {
	public static int getActiveBellCount() {
		synchronized (BusBellService.bells) {
			return BusBellService.bells.size();
		}
	}
}
