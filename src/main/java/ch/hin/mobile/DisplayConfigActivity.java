/*
 * Shows the configuration fetched after a scan. It parses the JSON string passed in the launching
 * intent, fills the username and server fields through ConfigurationUtil, and puts the token on
 * the clipboard as plain text. Back returns to the previous screen, and start over jumps to
 * IntroActivity, clearing the activities above it.
 */
package ch.hin.mobile;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import ch.hin.mobile.setup.ConfigurationUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DisplayConfigActivity extends BaseActivity {

	/**
	 * Intent extra key under which ScanActivity passes the re-serialized configuration JSON.
	 */
	static final String EXTRA_JSON_CONFIG = "jsonConfig";

	private static final String TAG = DisplayConfigActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_display_config);
		// Unlike the base helpers, there is no null check here, so the layout must contain both
		// buttons.
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		findViewById(R.id.button_start_over).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onStartOverPressed();
			}
		});
		enablePrivacyPolicyLink();
		enableInfoLink();
		setTopBarTitle(getString(R.string.display_config_title));
		// Captions get the bold face and the value fields the regular one.
		setBoldTypefaceOnTextView(R.id.label_display_config_text);
		setBoldTypefaceOnTextView(R.id.label_display_config_account_type_label);
		setBoldTypefaceOnTextView(R.id.label_display_config_username_label);
		setBoldTypefaceOnTextView(R.id.label_display_config_password_label);
		setBoldTypefaceOnTextView(R.id.label_display_config_server_label);
		setBoldTypefaceOnTextView(R.id.label_display_config_hint_title);
		setTypefaceOnTextView(R.id.label_display_config_account_type_value);
		setTypefaceOnTextView(R.id.label_display_config_username_value);
		setTypefaceOnTextView(R.id.label_display_config_password_value);
		setTypefaceOnTextView(R.id.label_display_config_server_value);
		setTypefaceOnTextView(R.id.label_display_config_hint_text);
		setTypefaceOnTextView(R.id.button_back);
		setTypefaceOnTextView(R.id.privacy_policy_label);

		String jsonConfiguration = getIntent().getStringExtra(EXTRA_JSON_CONFIG);
		try {
			// A JSONException anywhere in this block skips the remaining steps. Fields already
			// filled keep their text, the rest keep their layout text, and the clipboard is not
			// changed.
			JSONObject jsonObject = new JSONObject(jsonConfiguration);
			((TextView) findViewById(R.id.label_display_config_username_value)).setText(ConfigurationUtil.getEmailAddress(jsonObject));
			((TextView) findViewById(R.id.label_display_config_server_value)).setText(ConfigurationUtil.getMailserver(jsonObject));

			String token = ConfigurationUtil.getToken(jsonObject);
			// setPrimaryClip replaces whatever the clipboard held. "Token" is only the clip's
			// descriptive label, and the token string is the content.
			ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("Token", token);
			clipboard.setPrimaryClip(clip);

		} catch (JSONException e) {
			Log.e(TAG, "Malformed JSON received", e);
		}

	}

	private void onStartOverPressed() {
		Intent startIntent = new Intent(getApplicationContext(), IntroActivity.class);
		// With FLAG_ACTIVITY_CLEAR_TOP, if IntroActivity is already in the task, everything above
		// it is finished. Without SINGLE_TOP, the existing instance is recreated instead of
		// reused.
		startIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(startIntent);
	}
}
