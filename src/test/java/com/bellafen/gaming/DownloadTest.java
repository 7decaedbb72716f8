/*
 * Drives the in-app update from the game's request to the installer. The @Before asks for star.apk
 * through the activity and picks the single queued DownloadManager request. showProgress fires a
 * change on the download URI so the helper shows its progress dialog, and finishDownload sets the
 * request's status and broadcasts completion. The success test then walks the install-permission
 * round trip through the settings screen to an install intent through the file provider; the
 * failure test expects a toast and no started activity. CursorsKeptShadow keeps each query cursor
 * so the test can check it was closed.
 */
package com.bellafen.gaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.bellafen.jdapp.GuihbpDownloadOne;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DownloadTest.CursorsKeptShadow.class)
public class DownloadTest {

    /** Robolectric's DownloadManager, keeping each cursor that a query hands out. */
    @Implements(DownloadManager.class)
    public static class CursorsKeptShadow extends ShadowDownloadManager {
        /**
         * Static, so it spans tests; showProgress clears it before the queries it checks.
         */
        static final List<Cursor> cursors = new ArrayList<>();

        @Implementation
        @Override
        protected Cursor query(DownloadManager.Query query) {
            // Delegates to Robolectric so results are unchanged; only the cursor is kept.
            Cursor cursor = super.query(query);
            cursors.add(cursor);
            return cursor;
        }
    }

    private static final String APK_TYPE = "application/vnd.android.package-archive";

    private final Application app = RuntimeEnvironment.getApplication();
    private Activity activity;
    private DownloadManager.Request request;

    /** The game asks for the update; Robolectric's DownloadManager takes the request. */
    @Before
    public void gameRequestsDownload() throws Exception {
        activity = StartApp.launch();
        actshang8huiee.jugaad_downloadApk("https://example.com/update/star.apk");
        // jugaad_downloadApk posts to the UI thread, so the looper must run before the request
        // exists.
        shadowOf(Looper.getMainLooper()).idle();
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one request means the download was queued once.
        assertEquals(1, shadowOf(manager).getRequestCount());
        Cursor queued = manager.query(new DownloadManager.Query());
        assertTrue(queued.moveToFirst());
        // Takes the request by the id in the first row, the only row since the count is 1.
        request = shadowOf(manager).getRequest(queued.getLong(queued.getColumnIndex(DownloadManager.COLUMN_ID)));
        queued.close();
    }

    private Dialog showProgress() {
        CursorsKeptShadow.cursors.clear();
        // Notifying this URI by hand reaches whatever observer the helper registered, in place of
        // the progress updates a real download would send.
        app.getContentResolver().notifyChange(GuihbpDownloadOne.Jugaad_URL, null);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private void finishDownload(int status) {
        shadowOf(request).setStatus(status);
        // The status is set before the broadcast so that whatever the completion handling queries
        // already sees it.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void downloadShowsProgressThenAsksForInstallPermissionThenInstalls() throws Exception {
        File apk = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "star.apk");
        assertEquals(Uri.parse("https://example.com/update/star.apk"), shadowOf(request).getUri());
        // The file lands in the app's external Downloads folder as star.apk, the same name
        // start-up deletes.
        assertEquals(Uri.fromFile(apk), shadowOf(request).getDestination());

        Dialog progress = showProgress();
        assertTrue(progress instanceof ProgressDialog);
        assertTrue(progress.isShowing());
        // Every cursor opened while updating progress must be closed, or it stays open after the
        // update.
        for (Cursor cursor : CursorsKeptShadow.cursors) {
            assertTrue(cursor.isClosed());
        }

        // Robolectric's DownloadManager writes no file, so the test creates the APK itself.
        assertTrue(apk.createNewFile());
        // With installs from unknown sources refused, success must first open this app's settings
        // page for that permission, started for a result.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        finishDownload(DownloadManager.STATUS_SUCCESSFUL);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());
        assertEquals("package:com.bellafen.gaming", settings.intent.getDataString());
        assertEquals(GuihbpDownloadOne.REQUEST_CODE_INSTALL_APK, settings.requestCode);
        // The progress dialog is closed once the download finishes.
        assertFalse(progress.isShowing());

        // An activity handling ACTION_VIEW for APKs over content: URIs must exist, or the install
        // intent has nowhere to go.
        ComponentName installer = new ComponentName("com.android.packageinstaller", "InstallStart");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(installer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW, APK_TYPE);
        filter.addDataScheme("content");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(installer, filter);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // Returning RESULT_OK with the permission now granted reaches onActivityResult, which
        // hands control back to the download helper.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);

        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(APK_TYPE, install.getType());
        // The APK is shared through the app's fileProvider authority, not as a file: URI.
        assertTrue(install.getDataString().startsWith("content://com.bellafen.gaming.fileProvider/"));
    }

    @Test
    public void failedDownloadShowsToastClosesProgressAndStartsNothing() {
        Dialog progress = showProgress();
        // A second progress notice may show another dialog; both it and the first must end up
        // closed.
        app.getContentResolver().notifyChange(GuihbpDownloadOne.Jugaad_URL, null);
        finishDownload(DownloadManager.STATUS_FAILED);
        assertEquals("download failed!", ShadowToast.getTextOfLatestToast());
        assertFalse(progress.isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // After a failure neither the installer nor the settings screen is started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
