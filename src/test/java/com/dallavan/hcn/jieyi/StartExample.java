package com.dallavan.hcn.jieyi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.dallavan.hcn.jieyi.activity.LoadingActivity;
import com.dallavan.hcn.jieyi.activity.MainTabActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/**
 * The start, as Android would do it, with Robolectric as the host: the backend stand-in on
 * loopback, the server setting pointed at it, then the launcher through the real manifest and
 * AppApplication. Prints each screen's texts and writes its picture under target/screens/.
 * README: mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartExample {

    @Test
    public void start() throws Exception {
        System.out.println("backend stand-in at " + TestSupport.startBackend());
        try {
            LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
            Dialog agreement = loading.agreementDialog;
            show("1-agreement", agreement.getWindow().getDecorView());

            // Agreeing makes LoadingActivity start the next screen, and the shadow records that
            // intent instead of launching it.
            agreement.findViewById(R.id.ll_agree).performClick();
            Intent next = shadowOf(loading).getNextStartedActivity();
            // Picasso's provider is set up before the home screen is built, so image loading
            // started by the home tab can find it.
            Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
            // The intent that LoadingActivity started is passed on, so MainTabActivity receives
            // the same extras as on a device.
            Activity main = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
            // In PAUSED looper mode, posted work and background results reach the UI only when the
            // main looper is idled, so the screen is idled before each capture.
            shadowOf(Looper.getMainLooper()).idle();
            show("2-home", main.getWindow().getDecorView());

            main.findViewById(R.id.lay5).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            show("3-mine", main.getWindow().getDecorView());
        } finally {
            backendstub.BackendStub.stop();
        }
    }

    private static void show(String name, View root) throws Exception {
        System.out.println("==== " + name + " ====\n" + TestSupport.texts(root));
        // Width and height are at least 1 because createBitmap throws on 0, for example for a view
        // that was never laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        // With NATIVE graphics mode this draw produces real pixels rather than an empty bitmap.
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // mkdirs returns false when the folder already exists, so isDirectory is checked first.
        assertTrue(dir.isDirectory() || dir.mkdirs());
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality value 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(picture: target/screens/" + name + ".png)");
    }
}
