/*
 * Full-screen camera screen that previews the back or front camera in a SurfaceView, lets the user
 * cycle the flash mode and switch cameras, and writes one picture to a file path supplied by the
 * caller. The camera field is shared between the activity and the CameraView surface callbacks:
 * surfaceCreated opens and configures it, surfaceChanged starts the preview, and surfaceDestroyed
 * stops and releases it. Each resume or camera switch replaces the CameraView, so the old
 * surface's callback releases its camera and the new surface opens the camera chosen by
 * currentCameraId. After the picture callback writes the bytes, the activity returns RESULT_OK and
 * finishes.
 */
package com.weldania.fi.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.PictureCallback;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.weldania.fi.MopsiActivity;
import com.weldania.fi.lib.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Custom camera activity
 */
public class SurfaceCameraActivity extends MopsiActivity implements View.OnClickListener {

    /**
     * Key of the intent extra that holds the output file path; it is public and not final.
     */
    public static String PHOTO_PATH = "SurfaceCameraActivity.path";

    private Camera camera = null;
    private CameraView cameraView = null;
    private String photoPath;
    /**
     * Holds a CameraInfo facing constant that is passed unchanged to Camera.open as the camera id;
     * the switch button toggles it between the back and front constants.
     */
    private int currentCameraId = CameraInfo.CAMERA_FACING_BACK;
    /**
     * True when the open camera lists FLASH_MODE_AUTO; set in surfaceCreated and read by the flash
     * toggle to decide whether ON moves to AUTO or to OFF.
     */
    private boolean flashModeAuto = false;

    /**
     * Callback photo
     */
    private PictureCallback picture = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // Save photo
            File photo = new File(photoPath);
            // Any existing file at the path is removed before the new bytes are written.
            if (photo.exists()) {
                photo.delete();
            }
            try {
                // Only IOException is caught here; the stream is closed either way.
                FileOutputStream fos = new FileOutputStream(photo.getPath());
                try {
                    fos.write(data);
                } finally {
                    fos.close();
                }
            } catch (IOException e) {
                Log.e("PictureDemo", "Exception in photoCallback", e);
            }
            // The result is set after the try, so the caller gets RESULT_OK even when the catch
            // only logged; no intent is attached, so the caller reads the photo from the path it
            // supplied.
            setResult(Activity.RESULT_OK);
            finish();
        }
    };

    RelativeLayout flashButton = null;
    ImageView cameraSwitch = null;
    ImageView captureButton = null;
    LinearLayout cameraLayout = null;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        final Window window = getWindow();
        window.setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.activity_surface_camera);

        cameraLayout = (LinearLayout) findViewById(R.id.cameraView);
        flashButton = (RelativeLayout) findViewById(R.id.flash);
        // Hidden until surfaceCreated finds that the opened camera reports a flash mode.
        flashButton.setVisibility(View.INVISIBLE);
        captureButton = (ImageView) findViewById(R.id.capture);
        cameraSwitch = (ImageView) findViewById(R.id.camera_switch);

        flashButton.setOnClickListener(this);
        captureButton.setOnClickListener(this);
        cameraSwitch.setOnClickListener(this);

        // determine the name of the file to photo
        Bundle bundle = getIntent().getExtras();
        // The starting intent must carry extras with PHOTO_PATH; the path is only stored here and
        // used when the picture arrives.
        photoPath = bundle.getString(PHOTO_PATH);

        // The switch button is hidden when the device reports zero or one camera.
        if (Camera.getNumberOfCameras() <= 1)
            cameraSwitch.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A fresh CameraView is built on every resume; creating its surface is what opens the
        // camera again after the previous surface released it.
        cameraLayout.removeAllViews();
        cameraView = new CameraView(this);
        LinearLayout.LayoutParams cameraViewParam = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        cameraLayout.addView(cameraView, cameraViewParam);

        setTitle(R.string.main_button_camera);
    }

    /**
     * Camera control
     */
    @Override
    public void onClick(View v) {
        // Cycles the flash only when the camera reports a mode: OFF to ON, ON to AUTO if supported
        // or else OFF, AUTO to OFF, any other mode to OFF. With auto supported, taps give off, on,
        // auto, off.
        if (v == flashButton && camera.getParameters().getFlashMode() != null) {

            Camera.Parameters parameter = camera.getParameters();

            if (parameter.getFlashMode().equals(Camera.Parameters.FLASH_MODE_OFF)) {
                parameter.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
            } else if (parameter.getFlashMode().equals(Camera.Parameters.FLASH_MODE_ON)) {
                if (flashModeAuto) {
                    parameter.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                } else {
                    parameter.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                }
            } else if (parameter.getFlashMode().equals(Camera.Parameters.FLASH_MODE_AUTO)) {
                parameter.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            } else {
                parameter.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            }

            // getParameters returns a copy, so the new mode takes effect only once it is written
            // back here.
            camera.setParameters(parameter);

        } else if (v == captureButton) {
            // A second tap before the callback is not taken; the activity finishes once the
            // picture is saved.
            camera.takePicture(null, null, picture);
            captureButton.setEnabled(false);

        } else if (v == cameraSwitch) {
            // Only the id changes here; the camera itself is swapped by rebuilding the view below.
            if (this.currentCameraId == CameraInfo.CAMERA_FACING_BACK) {
                this.currentCameraId = CameraInfo.CAMERA_FACING_FRONT;
            } else {
                this.currentCameraId = CameraInfo.CAMERA_FACING_BACK;
            }

            // Removing the old view detaches its surface, whose surfaceDestroyed callback stops
            // and releases the current camera; the new view's surfaceCreated then opens the camera
            // for the new id.
            cameraLayout.removeAllViews();
            cameraView = new CameraView(this);
            LinearLayout.LayoutParams cameraViewParam = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            cameraLayout.addView(cameraView, cameraViewParam);
        }
    }

    /**
     * This class is a custom view to show the view of the camera
     */
    @SuppressWarnings("deprecation")
    class CameraView extends SurfaceView {

        /**
         * Holder of this view's own surface; the callbacks registered on it drive the camera
         * lifecycle.
         */
        private SurfaceHolder holder = null;

        public CameraView(Context context) {
            super(context);

            holder = this.getHolder();
            holder.addCallback(new SurfaceHolder.Callback() {

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                    // Also runs on every size change; camera is null after a setup failure.
                    if (camera != null) camera.startPreview();
                }

                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    // Opens the camera chosen by currentCameraId; the steps below set flash
                    // support and button visibility from this camera.
                    camera = Camera.open(currentCameraId);
                    List<String> flashModes = camera.getParameters().getSupportedFlashModes();

                    if (flashModes == null) {
                        flashModeAuto = false;
                    } else {
                        // Reset for each camera, as the one before may have had auto.
                        flashModeAuto = false;
                        // flashModeAuto ends true when any supported mode equals FLASH_MODE_AUTO.
                        for (String mode : flashModes) {
                            if (mode.equals(Camera.Parameters.FLASH_MODE_AUTO)) {
                                flashModeAuto = true;
                            }
                        }
                    }

                    // Shown only for a camera with a flash.
                    if (camera.getParameters().getFlashMode() == null) {
                        flashButton.setVisibility(View.INVISIBLE);
                    } else {
                        flashButton.setVisibility(View.VISIBLE);
                    }

                    try {
                        // Rotates only the on-screen preview by 90 degrees; the orientation of the
                        // saved picture bytes is not changed by this call.
                        camera.setDisplayOrientation(90);

                        camera.setPreviewDisplay(holder);
                    } catch (IOException exception) {
                        // On failure the camera is released and nulled, so surfaceChanged and
                        // surfaceDestroyed skip it.
                        camera.release();
                        camera = null;
                        exception.printStackTrace();
                    }
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    // Surface will be destroyed when we return, so stop the preview (no camera is
                    // open after a setup failure).
                    if (camera == null) return;
                    camera.stopPreview();

                    // Release the camera for use by other applications.
                    camera.release();
                    camera = null;
                }
            });
        }
    }
}
