/*
 * Drives the app's screens under Robolectric, from the launch intent through intro, first steps
 * and scan to the config display, and fetches from a local HTTP server filled from a data file.
 * setUp sets the installer and makes async tasks run inside execute, while their results still
 * wait on the main looper. Tests therefore idle the main looper before they look at dialogs or
 * started activities. tearDown puts back the default crash handler and stops any server a test
 * started. The helpers build activities, hand barcodes to the scan screen, and read text, started
 * intents and the clipboard.
 */
package ch.hin.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import ch.hin.mobile.service.ConfigurationWebService;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.sun.net.httpserver.HttpServer;

import configserver.ConfigServer;

import java.io.IOException;
import java.nio.file.Paths;

import net.hockeyapp.android.ExceptionHandler;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * A JSON payload with an OTP key, the form the scan screen acts on.
     */
    private static final String ANNA = "{\"OTP\": \"4711-ANNA\"}";

    private Application app;
    private HttpServer server;
    /**
     * Read as each test instance is built, before any test body runs, so tearDown can restore it
     * after the crash handler test clears it and the intro installs its own.
     */
    private Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // As after a store install: HockeySDK's UpdateManager then sends no request anywhere.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        // The fetch runs at execute(); its result still comes through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(handler);
        // Only tests that called serve have a server; stop(0) waits for no exchange, which frees
        // the port for the next test.
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void launcherOpensTheIntroInTheLatoFaces() {
        // Resolving the launcher intent shows that IntroActivity is the app's launch entry.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, launcher).setup().get();
        assertEquals(IntroActivity.class.getName(), launcher.getComponent().getClassName());
        assertNotNull(((HINMobileApplication) intro.getApplication()).getConfigurationWebService());
        TextView title = intro.findViewById(R.id.label_intro_title);
        assertEquals(app.getString(R.string.intro_title), title.getText().toString());
        assertEquals("Lato-Bold.ttf", shadowOf(title.getTypeface()).getFontDescription().getFamilyName());
        TextView go = intro.findViewById(R.id.button_go);
        assertEquals("Lato-Regular.ttf", shadowOf(go.getTypeface()).getFontDescription().getFamilyName());
        assertTrue(go.isShown() && intro.findViewById(R.id.privacy_policy_label).isShown());
    }

    @Test
    public void privacyLabelOpensThePolicy() {
        assertOpens(start(IntroActivity.class), R.id.privacy_policy_label, R.string.config_privacy_policy_url);
    }

    @Test
    public void infoButtonOpensTheInfoLink() {
        assertOpens(start(FirstStepsActivity.class), R.id.info_button, R.string.info_link);
    }

    @Test
    public void tenTitleTapsToggleTestModeAndTheCountRestarts() {
        ActivityController<IntroActivity> controller = Robolectric.buildActivity(IntroActivity.class).setup();
        View title = controller.get().findViewById(R.id.label_intro_title);
        ConfigurationWebService service = ((HINMobileApplication) app).getConfigurationWebService();
        // Nine taps neither toggle nor toast; the tenth turns test mode on.
        tap(title, 9);
        assertFalse(service.isTestMode());
        assertNull(ShadowToast.getLatestToast());
        tap(title, 1);
        assertTrue(service.isTestMode());
        assertEquals(app.getString(R.string.test_mode_on), ShadowToast.getTextOfLatestToast());
        tap(title, 5);
        // After the toggle the count starts over, and this stop/restart cycle drops the five taps
        // before it. So 5 + 5 taps leave test mode on, and only the next 5 reach 10 taps and turn
        // it off.
        controller.pause().stop().restart().start().resume();
        tap(title, 5);
        assertTrue(service.isTestMode());
        tap(title, 5);
        assertFalse(service.isTestMode());
        assertEquals(app.getString(R.string.test_mode_off), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resumedIntroRegistersTheCrashHandler() {
        // Cleared first, so the instanceof check passes only if starting the intro installs the
        // handler.
        Thread.setDefaultUncaughtExceptionHandler(null);
        start(IntroActivity.class);
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionHandler);
    }

    @Test
    public void goOpensFirstStepsWhichGoesOnToScanOrBack() {
        IntroActivity intro = start(IntroActivity.class);
        intro.findViewById(R.id.button_go).performClick();
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(FirstStepsActivity.class.getName(), next.getComponent().getClassName());
        FirstStepsActivity firstSteps = Robolectric.buildActivity(FirstStepsActivity.class, next).setup().get();
        firstSteps.findViewById(R.id.button_scan).performClick();
        assertEquals(ScanActivity.class.getName(), startedClass(firstSteps));
        firstSteps.findViewById(R.id.button_back).performClick();
        assertTrue(firstSteps.isFinishing());
    }

    @Test
    public void scannedOtpIsFetchedOnceAndItsAccountShown() throws Exception {
        serve(8089);
        ScanActivity scan = start(ScanActivity.class);
        // A bare code and a JSON object without the OTP key open no dialog.
        detect(scan, "4711-ANNA");
        detect(scan, "{\"code\": \"4711-ANNA\"}");
        assertNull(ShadowDialog.getLatestDialog());
        detect(scan, ANNA);
        // The first valid payload vibrates for 400 ms and opens a progress dialog while the fetch
        // is pending.
        assertEquals(400L, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // Detected while the fetch is pending and ignored, so idling yields exactly one started
        // activity, checked by the null that follows.
        detect(scan, "{\"OTP\": \"0815-PETER\"}");
        shadowOf(Looper.getMainLooper()).idle();
        Intent shown = shadowOf(scan).getNextStartedActivity();
        assertNull(shadowOf(scan).getNextStartedActivity());
        DisplayConfigActivity display = Robolectric.buildActivity(DisplayConfigActivity.class, shown).setup().get();
        assertEquals("anna.muster@example.org", text(display, R.id.label_display_config_username_value));
        assertEquals("mail.example.org", text(display, R.id.label_display_config_server_value));
    }

    @Test
    public void fetchReachesTheSystemOfItsModeAndEachOtpOnce() throws Exception {
        serve(8090);
        ConfigurationWebService service = ((HINMobileApplication) app).getConfigurationWebService();
        // Only the test port has a server, so the fetch in the default mode returns null.
        assertNull(service.fetchConfiguration("0815-PETER"));
        service.toggleTestMode();
        // After the toggle the same OTP reaches the test port and returns its account.
        assertEquals("imap.example.org", new JSONObject(service.fetchConfiguration("0815-PETER")).get("MailServer"));
        // The server drops an OTP on its first GET, so asking again returns null.
        assertNull(service.fetchConfiguration("0815-PETER"));
    }

    @Test
    public void failedFetchShowsTheErrorWhoseOkReenablesScanning() throws Exception {
        serve(8089);
        ScanActivity scan = start(ScanActivity.class);
        // The server answers 404 for an OTP it does not hold, and after idling an error dialog
        // shows.
        detect(scan, "{\"OTP\": \"9999-NONE\"}");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        // Ignored while the error shows. Had it fetched, the server would have spent the OTP and
        // the detection after OK would fail.
        detect(scan, ANNA);
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        detect(scan, ANNA);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DisplayConfigActivity.class.getName(), startedClass(scan));
    }

    @Test
    public void configIsShownWithItsTokenOnTheClipboardAndStartOverClearsTop() {
        DisplayConfigActivity display = show("{\"HINMail\": \"a@example.org\", \"MailServer\": \"mx.example.org\", \"Token\": \"tok-1\"}");
        assertEquals("a@example.org", text(display, R.id.label_display_config_username_value));
        assertEquals("mx.example.org", text(display, R.id.label_display_config_server_value));
        ClipData clip = clipboard().getPrimaryClip();
        assertEquals("Token", clip.getDescription().getLabel());
        assertEquals("tok-1", clip.getItemAt(0).getText());
        display.findViewById(R.id.button_start_over).performClick();
        Intent intro = shadowOf(display).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, intro.getFlags());
        display.findViewById(R.id.button_back).performClick();
        assertTrue(display.isFinishing());
    }

    @Test
    public void malformedConfigLeavesTheLayoutTextAndTheClipboard() {
        clipboard().setPrimaryClip(ClipData.newPlainText("Other", "kept"));
        DisplayConfigActivity display = show("{\"HINMail\": ");
        assertEquals("", text(display, R.id.label_display_config_username_value));
        assertEquals("kept", clipboard().getPrimaryClip().getItemAt(0).getText());
    }

    /** Starts the configuration server stand-in on the port of the release (8089) or test (8090) URL. */
    private void serve(int port) throws IOException {
        // The relative path resolves against the test run's working directory, so the run has to
        // start where stubs/ lies.
        server = ConfigServer.start(port, Paths.get("stubs/server/accounts.tsv"));
    }

    private static <T extends Activity> T start(Class<T> activityClass) {
        // setup() takes the activity through create, start and resume, and makes it visible, so
        // clicks reach views that are attached.
        return Robolectric.buildActivity(activityClass).setup().get();
    }

    private DisplayConfigActivity show(String json) {
        Intent intent = new Intent(app, DisplayConfigActivity.class).putExtra(DisplayConfigActivity.EXTRA_JSON_CONFIG, json);
        return Robolectric.buildActivity(DisplayConfigActivity.class, intent).setup().get();
    }

    /** Hands the code to the scan screen as the barcode detector would. */
    private static void detect(ScanActivity scan, String rawValue) {
        Barcode barcode = new Barcode();
        barcode.rawValue = rawValue;
        SparseArray<Barcode> barcodes = new SparseArray<>();
        barcodes.put(0, barcode);
        // Calls the processor method directly, since the detector here delivers no detections on
        // its own.
        scan.receiveDetections(new Detector.Detections<>(barcodes));
    }

    /**
     * Compares parsed URIs, so the click has to start an ACTION_VIEW intent whose data is exactly
     * the URL in the string resource.
     */
    private void assertOpens(Activity activity, int viewId, int urlId) {
        activity.findViewById(viewId).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(app.getString(urlId)), intent.getData());
    }

    private static void tap(View view, int times) {
        for (int i = 0; i < times; i++) {
            view.performClick();
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String startedClass(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so a second call gives the next
        // one or null.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private ClipboardManager clipboard() {
        return (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
    }
}
