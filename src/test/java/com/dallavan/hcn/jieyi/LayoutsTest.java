/*
 * Robolectric checks that the app's UI resources hold together. One test inflates every file under
 * src/main/res/layout in a themed activity, and the other builds every activity in the manifest.
 * Both collect failures instead of stopping at the first, then assert that the list is empty with
 * the list as the message, so a single run names every broken layout or screen.
 */
package com.dallavan.hcn.jieyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Every layout of the app inflates with the app's theme: no missing resource, no unknown view class. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    @Test
    public void everyLayoutInflates() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The theme is set before inflating so that theme attributes in the layouts resolve
        // against AppTheme.
        activity.setTheme(R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(activity);
        File[] files = new File("src/main/res/layout").listFiles();
        // The relative path depends on the test's working directory. listFiles gives null when the
        // folder is missing, and requiring more than 100 files confirms the real layout folder was
        // found.
        assertTrue(files != null && files.length > 100);
        List<String> failed = new ArrayList<>();
        for (File f : files) {
            String name = f.getName().replace(".xml", "");
            // getIdentifier gives 0 for a name without a layout resource. Inflating 0 then throws,
            // and the catch below records it as a failure.
            int id = activity.getResources().getIdentifier(name, "layout", activity.getPackageName());
            try {
                // Attaching to a throwaway FrameLayout lets merge-rooted layouts inflate and gives
                // the root real layout params.
                inflater.inflate(id, new FrameLayout(activity), true);
            } catch (RuntimeException e) {
                failed.add(name + ": " + e);
            }
        }
        assertEquals(String.join("\n", failed), 0, failed.size());
    }

    /** Every screen in the manifest opens without a missing resource or a view of the wrong type. */
    @Test
    public void everyScreenFindsItsViews() throws Exception {
        Activity app = Robolectric.buildActivity(Activity.class).get();
        List<String> failed = new ArrayList<>();
        for (ActivityInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            try {
                Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class)).setup();
            } catch (Throwable e) {
                // Walks the cause chain because setup can wrap the real error. Only cast,
                // missing-resource and inflation errors are reported; any other exception is
                // ignored.
                for (Throwable t = e; t != null; t = t.getCause()) {
                    if (t instanceof ClassCastException || t instanceof Resources.NotFoundException || t instanceof InflateException) {
                        failed.add(info.name + ": " + t);
                        break;
                    }
                }
            }
        }
        assertEquals(String.join("\n", failed), 0, failed.size());
    }
}
