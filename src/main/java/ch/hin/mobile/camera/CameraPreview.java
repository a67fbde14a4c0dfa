/*
 * Shows a live camera preview by binding a vision CameraSource to this view's drawing surface: the
 * source starts rendering once the surface is created and stops when the surface is destroyed.
 */
package ch.hin.mobile.camera;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.android.gms.vision.CameraSource;

import java.io.IOException;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = CameraPreview.class.getSimpleName();

    private SurfaceHolder surfaceHolder;
    private CameraSource cameraSource;

    public CameraPreview(Context context, CameraSource cameraSource) {
        super(context);
        this.cameraSource = cameraSource;
        surfaceHolder = getHolder();
        // Registering here lets surface creation and destruction drive the camera; both callbacks
        // tolerate a null source, which leaves the view blank.
        surfaceHolder.addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (cameraSource != null) {
            try {
                // A missing camera permission (SecurityException) or an I/O error is only logged,
                // so the preview simply stays empty.
                cameraSource.start(surfaceHolder);
            } catch (SecurityException ex) {
                Log.e(TAG, "Failed to start camera preview", ex);
            } catch (IOException ex) {
                Log.e(TAG, "Failed to start camera preview", ex);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (cameraSource != null) {
            cameraSource.stop();
        }
    }
}
