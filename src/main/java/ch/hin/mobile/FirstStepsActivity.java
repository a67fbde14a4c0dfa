/*
 * Builds a screen whose back button goes through the normal back handling and whose scan button
 * starts ScanActivity. The BaseActivity helpers called after the listeners add the policy and info
 * links, the top bar title and the font of three text views.
 */
package ch.hin.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The step between IntroActivity and ScanActivity: from here the user goes on to scan a code, or
 * back.
 */
public class FirstStepsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first_steps);
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		findViewById(R.id.button_scan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(), ScanActivity.class));
			}
		});
		// These helpers come after setContentView because they find their views by id in this
		// layout.
		enablePrivacyPolicyLink();
		enableInfoLink();
		setTopBarTitle(getString(R.string.first_steps_title));
		setTypefaceOnTextView(R.id.button_back);
		setTypefaceOnTextView(R.id.button_scan);
		setTypefaceOnTextView(R.id.privacy_policy_label);
	}
}
