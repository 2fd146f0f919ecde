package com.dallavan.hcn.jieyi.util.zxing;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.common.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * Runs the scan loop of CaptureActivity on its UI thread: it asks the camera for a preview frame,
 * decodes the frame on a background thread with zxing, and either hands the result to
 * CaptureActivity.onResultDecoded or asks for the next frame. Frames and bitmaps that do not come
 * from the camera can be handed in with decodeFrame and decodeBitmap; their results take the
 * same way.
 */
public final class CaptureActivityHandler extends Handler {

    private enum State {
        PREVIEW, SUCCESS, DONE
    }

    private final CaptureActivity activity;
    private final MultiFormatReader reader;
    private final HandlerThread decodeThread;
    private final Handler decodeHandler;
    private volatile State state;

    /**
     * decodeFormats null means QR codes only; characterSet null lets zxing guess the text's
     * encoding. Starts the preview and the first decode at once.
     */
    public CaptureActivityHandler(CaptureActivity activity, Collection<BarcodeFormat> decodeFormats, String characterSet) {
        super(Looper.getMainLooper());
        this.activity = activity;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS,
                decodeFormats == null || decodeFormats.isEmpty() ? Collections.singletonList(BarcodeFormat.QR_CODE) : decodeFormats);
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        reader = new MultiFormatReader();
        reader.setHints(hints);

        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == R.id.decode) {
                    if (message.obj instanceof Bitmap) {
                        decodeOnThread(bitmapSource((Bitmap) message.obj), (Bitmap) message.obj);
                    } else {
                        PlanarYUVLuminanceSource source = frameSource((byte[]) message.obj, message.arg1, message.arg2);
                        decodeOnThread(source, null);
                    }
                }
            }
        };

        state = State.SUCCESS;
        CameraManager manager = CameraManager.get();
        if (manager != null) {
            manager.startPreview();
        }
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.auto_focus) {
            // Focus again and again while the preview runs, so a code held closer gets sharp.
            if (state == State.PREVIEW && CameraManager.get() != null) {
                CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
            }
        } else if (message.what == R.id.restart_preview) {
            restartPreviewAndDecode();
        } else if (message.what == R.id.decode_succeeded) {
            state = State.SUCCESS;
            Object[] found = (Object[]) message.obj;
            activity.onResultDecoded((Result) found[0], (Bitmap) found[1]);
        } else if (message.what == R.id.decode_failed) {
            // No code in that frame: try the next one.
            state = State.PREVIEW;
            if (CameraManager.get() != null) {
                CameraManager.get().requestPreviewFrame(decodeHandler, R.id.decode);
            }
        }
    }

    /**
     * Decodes one NV21 (YUV 4:2:0) frame of width x height, as a camera preview delivers it.
     */
    public void decodeFrame(byte[] data, int width, int height) {
        decodeHandler.obtainMessage(R.id.decode, width, height, data).sendToTarget();
    }

    /**
     * Decodes a picture, e.g. one the user picked.
     */
    public void decodeBitmap(Bitmap bitmap) {
        decodeHandler.obtainMessage(R.id.decode, bitmap).sendToTarget();
    }

    /**
     * Stops the preview and the decode thread and drops every message still waiting, so nothing
     * reaches the activity afterwards.
     */
    public void quitSynchronously() {
        state = State.DONE;
        if (CameraManager.get() != null) {
            CameraManager.get().stopPreview();
        }
        decodeThread.quit();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
        removeMessages(R.id.auto_focus);
        removeMessages(R.id.restart_preview);
    }

    private void restartPreviewAndDecode() {
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            CameraManager manager = CameraManager.get();
            if (manager != null) {
                manager.requestPreviewFrame(decodeHandler, R.id.decode);
                manager.requestAutoFocus(this, R.id.auto_focus);
            }
            activity.resetViewfinder();
        }
    }

    private void decodeOnThread(LuminanceSource source, Bitmap picture) {
        Result result = decode(reader, source);
        if (state == State.DONE) {
            return;
        }
        if (result != null) {
            Bitmap barcode = picture != null ? picture : thumbnail((PlanarYUVLuminanceSource) source);
            obtainMessage(R.id.decode_succeeded, new Object[]{result, barcode}).sendToTarget();
        } else {
            obtainMessage(R.id.decode_failed).sendToTarget();
        }
    }

    /**
     * The code in source, or null when there is none.
     */
    public static Result decode(MultiFormatReader reader, LuminanceSource source) {
        try {
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    private static PlanarYUVLuminanceSource frameSource(byte[] data, int width, int height) {
        return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
    }

    private static RGBLuminanceSource bitmapSource(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return new RGBLuminanceSource(width, height, pixels);
    }

    /**
     * A small grey picture of the decoded frame.
     */
    private static Bitmap thumbnail(PlanarYUVLuminanceSource source) {
        int[] pixels = source.renderThumbnail();
        return Bitmap.createBitmap(pixels, 0, source.getThumbnailWidth(), source.getThumbnailWidth(),
                source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
    }
}
