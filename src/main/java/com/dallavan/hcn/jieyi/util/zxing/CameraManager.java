package com.dallavan.hcn.jieyi.util.zxing;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The camera of the QR-code scanner: one per app, made by init and fetched with get. It opens the
 * back camera onto the preview surface and hands single preview frames (NV21) to a handler for
 * decoding.
 */
public final class CameraManager {
    private static CameraManager cameraManager;

    private Camera camera;
    private boolean previewing;
    private Camera.Size previewSize;

    private CameraManager() {
    }

    /**
     * Must run before get, e.g. in the scanner's onCreate; later calls keep the first manager.
     * The camera itself is opened only by openDriver.
     */
    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager();
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    /**
     * Opens the camera and shows its preview on holder's surface. Throws IOException when there
     * is no camera or the surface cannot take the preview; RuntimeException when the camera is
     * in use or not allowed.
     */
    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            Camera opened = Camera.open();
            if (opened == null) {
                throw new IOException("No camera");
            }
            try {
                opened.setPreviewDisplay(holder);
                // The screen is upright while the camera sensor lies sideways.
                opened.setDisplayOrientation(90);
            } catch (IOException e) {
                opened.release();
                throw e;
            }
            camera = opened;
            previewSize = camera.getParameters().getPreviewSize();
        }
    }

    public void closeDriver() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * Sends the next preview frame to handler as message what, with arg1 the frame's width, arg2
     * its height and obj its NV21 bytes.
     */
    public void requestPreviewFrame(final Handler handler, final int what) {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    Camera.Size size = previewSize != null ? previewSize : camera.getParameters().getPreviewSize();
                    if (handler != null && data != null && size != null) {
                        handler.obtainMessage(what, size.width, size.height, data).sendToTarget();
                    }
                }
            });
        }
    }

    /**
     * Focuses once and then sends message what to handler, whether focusing worked or not.
     */
    public void requestAutoFocus(final Handler handler, final int what) {
        if (camera != null && previewing) {
            try {
                camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        if (handler != null) {
                            handler.sendEmptyMessageDelayed(what, 1500L);
                        }
                    }
                });
            } catch (RuntimeException e) {
                // Cameras with a fixed focus refuse autoFocus; the preview goes on unfocused.
            }
        }
    }
}
