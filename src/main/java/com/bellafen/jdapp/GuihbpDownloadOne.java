/*
 * Downloads an APK through the system DownloadManager into the app's external Downloads folder and
 * then hands it to the package installer. Starting a download stores its id and file path in
 * fields, registers a ContentObserver that turns row changes into a horizontal progress dialog,
 * and registers a receiver for the completion broadcast. On completion the status is read: failure
 * shows a toast, and success checks the unknown-sources grant and either opens the installer or
 * the settings screen. Both of those outcomes unregister the receiver and observer and close the
 * dialog. One instance tracks only one download at a time, because every callback reads the same
 * jugaadDownloadId, jugaadApkPath and jugaadObserver fields.
 */
package com.bellafen.jdapp;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bellafen.gaming.actshang8huiee;

import java.io.File;
import java.util.List;

public class GuihbpDownloadOne {

    /**
     * Request code given to startActivityForResult with the unknown-sources settings screen, so
     * the activity can recognise that result.
     */
    public static final int REQUEST_CODE_INSTALL_APK                 = 10086;
    /**
     * URI of DownloadManager's per-app download table; the observer is registered on it with
     * descendants included, so row updates for a single download also reach it.
     */
    public static final Uri Jugaad_URL = Uri.parse("content://downloads/my_downloads");

    private actshang8huiee jugaadActivity;
    private Context jugaadContext;
    private Handler jugaadHandler;

    /**
     * Id returned by enqueue; the observer and the status check both filter their queries by it,
     * so a new download replaces what they follow.
     */
    private long jugaadDownloadId;
    private DownloadManager jugaadManager;
    private ProgressDialog jugaadDialog;
    private DownloadChangeObserver jugaadObserver;
    /**
     * Absolute path of the target file, set before enqueueing and read later when building the
     * install intent.
     */
    private String jugaadApkPath;

    public GuihbpDownloadOne(actshang8huiee activity, Context context, Handler handler) {
        this.jugaadActivity = activity;
        this.jugaadContext = context;
        this.jugaadHandler = handler;
    }

    public void Jugaad_DL_APK(String apkurl) {
        // DownloadManager is the class for downloads
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkurl));
        request.setAllowedOverRoaming(false);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        // This second call replaces the VISIBILITY_VISIBLE set just above, so the notification
        // shows during the download and stays after it completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        String fileName = apkurl.substring(apkurl.lastIndexOf("/") + 1);
        File file = new File(jugaadContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),fileName);

        request.setDestinationUri(Uri.fromFile(file));
        jugaadApkPath = file.getAbsolutePath();

        // The DownloadManager is fetched once and reused; if the service is unavailable nothing is
        // enqueued, but the observer and receiver are still registered below.
        if (jugaadManager == null) {
            jugaadManager = (DownloadManager)jugaadContext.getSystemService(Context.DOWNLOAD_SERVICE);
        }
        if (jugaadManager != null) {
            jugaadDownloadId = jugaadManager.enqueue(request);
        }

        // A new observer is created on each call and stored in the field, so only the latest one
        // passes the identity check in the posted runnable.
        jugaadObserver = new DownloadChangeObserver(jugaadHandler);
        jugaadContext.getContentResolver().registerContentObserver(Jugaad_URL, true, jugaadObserver);
        jugaadContext.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    class DownloadChangeObserver extends ContentObserver {

        public DownloadChangeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(jugaadDownloadId);
            // Gets the service again instead of using jugaadManager; the cursor it returns is
            // closed inside the posted runnable, not here.
            Cursor cursor = ((DownloadManager) jugaadContext.getSystemService(Context.DOWNLOAD_SERVICE)).query(query);
            if (cursor != null && cursor.moveToFirst()) {
                int totalSizeIdx = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                int loadSizeIdx = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                // The cursor and column indexes are captured and read on the handler's thread. The
                // dialog is built and updated there, and the cursor stays open until the runnable
                // runs.
                jugaadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("text", cursor.getInt(loadSizeIdx)+"/"+cursor.getInt(totalSizeIdx));
                        // a change posted before the download ended must not open the dialog again
                        if (jugaadObserver == DownloadChangeObserver.this) {
                            Jugaad_UpdateProgress(cursor.getInt(loadSizeIdx),cursor.getInt(totalSizeIdx));
                        }
                        cursor.close();
                    }
                });
            } else if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Registered at runtime in Jugaad_DL_APK for ACTION_DOWNLOAD_COMPLETE; each broadcast
     * re-queries the stored download id.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Jugaad_CHECK_STATUS();
        }
    };

    private void Jugaad_CHECK_STATUS(){
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(jugaadDownloadId);
        Cursor c = jugaadManager.query(query);
        // An empty cursor, for example after the download was removed, skips the switch and leaves
        // receiver and observer registered.
        if(c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            switch(status) {
                case DownloadManager.STATUS_FAILED:
                    Toast.makeText(jugaadContext, "download failed!", Toast.LENGTH_SHORT).show();
                    jugaadContext.unregisterReceiver(receiver);
                    Jugaad_DownloadEnded();
                    break;
                // Paused, pending and running do nothing, so the receiver stays registered and
                // waits for a later broadcast.
                case DownloadManager.STATUS_PAUSED:
                    break;
                case DownloadManager.STATUS_PENDING:
                    break;
                case DownloadManager.STATUS_RUNNING:
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    // The install step runs before cleanup, so the progress dialog is still shown
                    // while the installer or settings screen opens.
                    Jugaad_REQmISS();

                    jugaadContext.unregisterReceiver(receiver);
                    Jugaad_DownloadEnded();
                    break;
            }
        }
        c.close();
    }

    /**
     * Clearing jugaadObserver makes runnables already posted by the old observer fail their
     * identity check, so they don't recreate the dialog.
     */
    private void Jugaad_DownloadEnded() {
        jugaadContext.getContentResolver().unregisterContentObserver(jugaadObserver);
        jugaadObserver = null;
        if (jugaadDialog != null) {
            jugaadDialog.dismiss();
            jugaadDialog = null;
        }
    }

    /**
     * From API 26 installing an APK needs the per-app unknown-sources grant. With the grant it
     * installs; without it only the settings screen opens and no install is attempted in this
     * call.
     */
    public void Jugaad_REQmISS() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            boolean b = jugaadContext.getPackageManager().canRequestPackageInstalls();
            if (b) {
                Jugaad_InstallAppApk();
            } else {
                //请求安装未知应用来源的权限
                Jugaad_SettingActivity();
            }
        }else{
            Jugaad_InstallAppApk();
        }
    }

    private void Jugaad_InstallAppApk() {
        File apkFile = new File(jugaadApkPath);
        // A missing file, for example one already removed from Downloads, returns quietly with no
        // message.
        if (!apkFile.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            String authority = jugaadContext.getPackageName() + ".fileProvider";
            Uri contentUri = FileProvider.getUriForFile(jugaadContext, authority, apkFile);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }
        // The intent is started only when some activity can handle it, which avoids
        // ActivityNotFoundException on devices without an installer.
        List<ResolveInfo> resolveInfos = jugaadContext.getPackageManager().queryIntentActivities(intent, 0);
        if (resolveInfos.size() > 0) {
            jugaadContext.startActivity(intent);
        }
    }

    private void Jugaad_SettingActivity() {

        //根据包名生成授予权限的URI
        Uri packageURI = Uri.parse("package:" + jugaadContext.getPackageName());
        //获取授予权限的Intent
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        //请求程序安装未知应用来源
        jugaadActivity.startActivityForResult(intent, REQUEST_CODE_INSTALL_APK);
    }

    /**
     * The dialog is created lazily on the first progress change and then reused; each later call
     * only updates max and progress.
     */
    private void Jugaad_UpdateProgress(int downloaded, int total) {
        if (jugaadDialog == null) {
            jugaadDialog = new ProgressDialog(jugaadContext);
            jugaadDialog.setTitle("Teen Patti Download...");
            jugaadDialog.setMessage("Please allow to \"Allow app installs\" option after download completed,and \"back\" this application!");
            //水平进度条
            jugaadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            //按返回键的时候，是否会消失。false不消失
            jugaadDialog.setCancelable(false);
            //点击空白的时候，是否会消失
            jugaadDialog.setCanceledOnTouchOutside(false);
            // The two %d values are the dialog's progress and max, which are set in mebibytes
            // below.
            jugaadDialog.setProgressNumberFormat("%dM/%dM");
            jugaadDialog.show();
        }
        // Integer division into whole mebibytes: 52428800 bytes gives 50 and 1048575 gives 0. An
        // unknown total of -1 also becomes 0.
        jugaadDialog.setMax(total / 1024 / 1024);
        jugaadDialog.setProgress(downloaded / 1024 / 1024);
    }
}
