/*
 * Application subclass whose startup does nothing beyond the base Application's onCreate.
 */
package com.syvolor.tankrecon2;

import android.app.Application;

public class Tankrecon2Application extends Application {

	// -----------------------------------------------------------------------------------------------
	@Override
	public void onCreate() {

		super.onCreate();
	}
}
