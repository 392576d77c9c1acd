package com.fenvara.simulator;

import android.app.Application;

/**
 * The app's Application, created by the host from AndroidManifest.xml. ToastHandler reaches the
 * application context through getInstance.
 */
public class SimulatorApplication extends Application {

	private static SimulatorApplication instance;

	public static SimulatorApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}
