/*
 * Launches the app through its manifest launcher intent and checks start-up end to end: the
 * application class is the game's, manifest meta-data can be read, the activity reaches RESUMED,
 * and a star.apk left in the app's external Downloads folder is deleted.
 */
package com.bellafen.gaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.bellafen.tools.GuiAdjustHelp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsFromManifestAndClearsLeftoverApk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File apk = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "star.apk");
        // An update APK left over from an earlier download; the activity's onCreate should remove
        // it.
        assertTrue(apk.createNewFile());

        Activity activity = StartApp.launch();

        assertTrue(app instanceof pbkklevnApplication);
        assertEquals("bf7kq2xw9m4t", GuiAdjustHelp.getMetaData("android.adjustId"));
        // setup() in launch drives create, start and resume, so RESUMED shows none of those steps
        // threw.
        assertEquals(Stage.RESUMED,
                ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(activity));
        assertFalse(apk.exists());
    }
}
