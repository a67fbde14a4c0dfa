/*
 * Scans QR or Data Matrix codes with the back camera, reads an OTP from the code's JSON payload,
 * fetches a configuration with it in the background, and opens DisplayConfigActivity with the
 * returned JSON. The detector delivers results to receiveDetections, which passes the first
 * non-null barcode to the UI thread. The isBusy flag is only touched on the UI thread. It blocks
 * further scans once a fetch starts and is cleared on resume or when the error dialog is
 * confirmed. The camera source is built in onCreate and released in onDestroy.
 */
package ch.hin.mobile;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.MainThread;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import ch.hin.mobile.camera.CameraPreview;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanActivity extends BaseActivity implements Detector.Processor<Barcode> {

	private CameraSource cameraSource;
	/**
	 * True from the start of a fetch until the user returns to this screen or confirms the error
	 * dialog.
	 */
	private boolean isBusy;

	private static final String TAG = ScanActivity.class.getSimpleName();
	private static final String OTP_KEY = "OTP";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan);
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(this).setBarcodeFormats(Barcode.QR_CODE | Barcode.DATA_MATRIX).build();
		barcodeDetector.setProcessor(this);
		cameraSource = new CameraSource.Builder(this, barcodeDetector).setFacing(CameraSource.CAMERA_FACING_BACK).setAutoFocusEnabled(true).build();

		CameraPreview cameraPreview = new CameraPreview(this, cameraSource);
		ViewGroup previewContainer = findViewById(R.id.camera_preview);
		previewContainer.addView(cameraPreview);
		setTopBarTitle(getString(R.string.scan_title));
		enableInfoLink();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-enables scanning when the user comes back, for example from DisplayConfigActivity.
		isBusy = false;
	}

	@Override
	protected void onDestroy() {
		cameraSource.release();
		super.onDestroy();
	}

	/**
	 * Required by Detector.Processor; the camera source is released in onDestroy.
	 */
	@Override
	public void release() {
	}

	@Override
	public void receiveDetections(Detector.Detections<Barcode> detections) {
		SparseArray<Barcode> barcodes = detections.getDetectedItems();
		// Only the first non-null barcode of a detection batch is handled, and the break skips the
		// rest.
		for (int i = 0; i < barcodes.size(); i++) {
			final Barcode barcode = barcodes.valueAt(i);
			if (barcode != null) {
				// Moves handling to the UI thread, where isBusy is read and where the vibrator and
				// dialogs are used.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onBarcodeDetected(barcode);
					}
				});
				break;
			}
		}
	}

	@MainThread
	private void onBarcodeDetected(Barcode barcode) {
		// Detections keep arriving frame after frame, so they are dropped while a fetch is
		// pending.
		if (!isBusy) {
			String otp = getOTPFromQRCode(barcode.rawValue);
			if (otp != null) {
				Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				if (vibrator.hasVibrator()) {
					vibrator.vibrate(400L);
				}
				// Set before the fetch starts, so barcode runnables that are already queued see
				// the busy flag and return.
				isBusy = true;
				fetchConfiguration(otp);
			}
		}
	}

	private void fetchConfiguration(final String otp) {
		final ProgressDialog progressDialog = ProgressDialog.show(this, getString(R.string.loading), getString(R.string.loading));
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				// Network work runs off the UI thread; a null result is treated as a failed fetch.
				return getApp().getConfigurationWebService().fetchConfiguration(otp);
			}

			@Override
			protected void onPostExecute(String jsonObjStr) {
				progressDialog.dismiss();
				if (jsonObjStr != null) {
					try {
						// Parsing checks that the response is valid JSON before it is passed on as
						// a string.
						JSONObject jsonObject = new JSONObject(jsonObjStr);
						showCodeScannedActivity(jsonObject.toString());
					} catch (JSONException e) {
						Log.e(TAG, "Malformed JSON received", e);
						showConfigurationError();
					}
				} else {
					showConfigurationError();
				}
			}
		}.execute();
	}

	private void showCodeScannedActivity(String jsonConfigStr) {
		Intent intent = new Intent(getApplicationContext(), DisplayConfigActivity.class);
		intent.putExtra(DisplayConfigActivity.EXTRA_JSON_CONFIG, jsonConfigStr);
		startActivity(intent);
	}

	/**
	 * Returns null when the value is null, is not a JSON object, or has no "OTP" key, so such
	 * codes are ignored.
	 */
	private String getOTPFromQRCode(String codeValue) {
		String otp = null;
		if (codeValue != null) {
			try {
				JSONObject jsonObject = new JSONObject(codeValue);
				if (jsonObject.has(OTP_KEY)) {
					otp = jsonObject.getString(OTP_KEY);
				}
			} catch (JSONException e) {
				// Only logged, and scanning continues with the next frame.
				Log.e(TAG, "Invalid code scanned: " + codeValue);
			}
		}
		return otp;
	}

	private void showConfigurationError() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.error)
				.setMessage(R.string.error_config_fetch_failed)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirming the error lets the next detected code start a new fetch.
						isBusy = false;
					}
				})
				.create()
				.show();
	}
}
