/*
 * Shared base for the app's screens. It loads two font assets when the activity is created and
 * offers helpers that subclasses call after setContentView to style text views, set the top-bar
 * title, and make the privacy-policy and info views open URLs taken from string resources. Each
 * helper looks up its view by id and does nothing when the current layout lacks it, so one base
 * serves layouts with different sets of views.
 */
package ch.hin.mobile;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

public class BaseActivity extends AppCompatActivity {

    private Typeface typeface;
    private Typeface boldTypeface;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fonts load here, before a subclass's onCreate goes on, because the styling helpers read
        // these fields and would apply null typefaces if called earlier.
        loadTypefaces();
    }

    private void loadTypefaces() {
        typeface = Typeface.createFromAsset(getAssets(), "Lato-Regular.ttf");
        boldTypeface = Typeface.createFromAsset(getAssets(), "Lato-Bold.ttf");
    }

    /**
     * Call after setContentView; a layout without this label skips the listener.
     */
    protected void enablePrivacyPolicyLink() {
        View privacyPolicyLabel = findViewById(R.id.privacy_policy_label);
        if (privacyPolicyLabel != null) {
            privacyPolicyLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_VIEW with an http-style URI lets the system pick a matching viewer,
                    // such as a browser.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(getString(R.string.config_privacy_policy_url)));
                    startActivity(intent);
                }
            });
        }
    }

    protected void enableInfoLink() {
        View infoButton = findViewById(R.id.info_button);
        if (infoButton != null) {
            infoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(getString(R.string.info_link)));
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * The view is cast without a type check, so a layout that puts a non-TextView under this id
     * throws ClassCastException.
     */
    protected void setTopBarTitle(String title) {
        View titleLabel = findViewById(R.id.title_label);
        if (titleLabel != null) {
            ((TextView) titleLabel).setText(title);
            ((TextView) titleLabel).setTypeface(boldTypeface);
        }
    }

    protected void setTypefaceOnTextView(int id) {
        View view = findViewById(id);
        // instanceof also rejects null, so a missing id or a non-text view is skipped.
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        }
    }

    protected void setBoldTypefaceOnTextView(int id) {
        View view = findViewById(id);
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(boldTypeface);
        }
    }

    /**
     * The cast holds only while the manifest names HINMobileApplication as the application class.
     */
    protected HINMobileApplication getApp() {
        return (HINMobileApplication) getApplication();
    }
}
