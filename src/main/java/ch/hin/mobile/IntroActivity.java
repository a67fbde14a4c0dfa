/*
 * Shows the intro screen: the go button opens FirstStepsActivity, and ten taps on the title label
 * toggle test mode on the configuration web service and report the new state in a toast. The tap
 * count lives in numClicks and is reset in onStart and after each toggle. HockeyApp crash
 * reporting is registered on every resume, while update checks are registered in onResume and
 * unregistered in onPause.
 */
package ch.hin.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import ch.hin.mobile.service.ConfigurationWebService;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.UpdateManager;

public class IntroActivity extends BaseActivity {

	/**
	 * Taps on the title label since the last toggle or the last onStart.
	 */
	private int numClicks;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intro);
		Button goButton = findViewById(R.id.button_go);
		goButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(), FirstStepsActivity.class));
			}
		});
		findViewById(R.id.label_intro_title).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				numClicks++;
				// The tenth tap toggles the mode and resets the counter, so the next toggle needs
				// another ten taps.
				if (numClicks == 10) {
					ConfigurationWebService cfgWs = getApp().getConfigurationWebService();
					cfgWs.toggleTestMode();
					numClicks = 0;
					// The mode is read after toggling, so the toast shows the state that is now
					// active.
					Toast toast = Toast.makeText(IntroActivity.this, cfgWs.isTestMode() ? R.string.test_mode_on : R.string.test_mode_off, Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		});
		enablePrivacyPolicyLink();
		setBoldTypefaceOnTextView(R.id.label_intro_title);
		setTypefaceOnTextView(R.id.label_intro_text);
		setTypefaceOnTextView(R.id.button_go);
		setTypefaceOnTextView(R.id.privacy_policy_label);
	}

	@Override
	protected void onResume() {
		super.onResume();
		checkForCrashes();
		checkForUpdates();
	}

	@Override
	protected void onStart() {
		super.onStart();
		numClicks = 0;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the UpdateManager.register call in onResume.
		UpdateManager.unregister();
	}

	private void checkForCrashes() {
		CrashManager.register(this);
	}

	private void checkForUpdates() {
		UpdateManager.register(this);
	}
}
