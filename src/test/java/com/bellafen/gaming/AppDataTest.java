/*
 * Checks two cleanup paths of the cache helper: clearing app data removes the whole files
 * directory, nested contents included, and starting the app leaves downloads other than star.apk
 * in place.
 */
package com.bellafen.gaming;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.bellafen.jdapp.GuihbpCacheOne;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppDataTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void clearAppDataRemovesFilesFolder() throws Exception {
        File files = app.getFilesDir();
        File nested = new File(files, "save/slot1.dat");
        // Puts a file two levels down, so the deletion has to recurse to remove files/.
        assertTrue(nested.getParentFile().mkdirs());
        assertTrue(nested.createNewFile());

        GuihbpCacheOne.Jugaad_clearAppData(app);

        assertFalse(files.exists());
    }

    @Test
    public void downloadsStayWithoutStarApk() throws Exception {
        File other = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "other.apk");
        assertTrue(other.createNewFile());

        StartApp.launch();

        // Start-up deletes only the leftover named star.apk (see AppStartTest), so other.apk must
        // survive.
        assertTrue(other.exists());
    }
}
