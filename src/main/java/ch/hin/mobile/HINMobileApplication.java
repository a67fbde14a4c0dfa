/*
 * Creates one ConfigurationWebService per process before any activity runs, so the test-mode
 * toggle on the intro screen also affects the scan screen's fetch.
 */
package ch.hin.mobile;

import android.app.Application;

import ch.hin.mobile.service.ConfigurationWebService;

public class HINMobileApplication extends Application {

	private ConfigurationWebService configurationWebService;

	@Override
	public void onCreate() {
		super.onCreate();
		configurationWebService = new ConfigurationWebService(this);
	}

	public ConfigurationWebService getConfigurationWebService() {
		return configurationWebService;
	}
}
