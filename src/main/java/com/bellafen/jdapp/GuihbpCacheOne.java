/*
 * Deletes files the app owns. One method empties the internal files directory. The other removes
 * the external Downloads folder, but only when the star.apk file is present there and the app's
 * own package name is in the installed-package list. Both go through a recursive delete that
 * clears children depth first and returns false at the first entry it can't remove.
 */
package com.bellafen.jdapp;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GuihbpCacheOne {

    /**
     * File name looked for in the app's external Downloads folder; only its presence is checked
     * before the whole folder is removed.
     */
    private static final String g_DownLoadName = "star.apk";

    // 清除数据
    public static void Jugaad_clearAppData(Context context) {
        File filesDir = context.getFilesDir();
        // Deletes the files directory itself as well as its contents, not just what is inside it.
        JugaadDeleteDir(filesDir);
    }

    public static void JugaadDeleteApk(Context context) {
        // The Downloads folder under getExternalFilesDir is app-specific storage, so no storage
        // permission is needed to check or delete it.
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), g_DownLoadName);
        if (file.exists()) {
            // 本应用已安装时 删除下载目录
            if (JugaadIsInstalled(context, context.getPackageName())) {
                File cachePath = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                // Removes the whole Downloads folder, not only star.apk, so any other file saved
                // there is lost too.
                JugaadDeleteDir(cachePath);
            }
        }
    }

    // 判断app是否安装
    private static boolean JugaadIsInstalled(Context context, String packName) {
        final PackageManager packageManager = context.getPackageManager();
        //获取手机里安装的所有APK信息
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        List<String> pName = new ArrayList<String>();
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                pName.add(pn);
            }
        }
        // Exact, case-sensitive match against the collected names; an empty or null list gives
        // false.
        return pName.contains(packName);
    }

    // 删除文件
    private static boolean JugaadDeleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            // A child that fails to delete stops the walk at once, leaving the remaining siblings
            // and the parent in place.
            for (int i = 0; i < children.length; i++) {
                boolean success = JugaadDeleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        // Runs for files and for directories whose children are all gone; File.delete would fail
        // on a directory that still has entries.
        return dir.delete();
    }

}
