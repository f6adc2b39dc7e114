package com.lorrazo.autotraffic.main;

import com.lorrazo.ba.autoupdate.UserApp;

/** The application: the framework's UserApp and the query word that the bus screens open with. */
public class MyBusApp extends UserApp {
	public String currentCity;

	public void setCurrentCity(String city) {
		currentCity = city;
	}
}
