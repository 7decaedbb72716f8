/*
 * Hosts the game's activity and is the Java end of calls from Lua: the static entry points reach
 * the one live instance through a static field, then hand work either to a main-looper Handler or
 * to the download helper. The Handler turns a message code plus text into opening a URL, copying
 * the text to the clipboard or showing a short toast. onCreate must run before any entry point,
 * since each dereferences the instance it stores. It also builds the download helper and deletes a
 * leftover APK; a result from the install-permission screen is handed back to that helper.
 */
package com.bellafen.gaming;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.bellafen.jdapp.GuihbpCacheOne;
import com.bellafen.jdapp.GuihbpDownloadOne;
import com.bellafen.tools.GuihbpsCandL;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class actshang8huiee extends Activity {

    /**
     * Set in onCreate and not cleared here; a static entry point called before any onCreate throws
     * NullPointerException.
     */
    private static actshang8huiee jugaadInstance;

    private Handler jugaadHandler;
    private GuihbpDownloadOne jugaadDownload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        jugaadInstance = this;
        // Bound to the main looper, so messages sent from any thread run their UI work on the UI
        // thread.
        jugaadHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                String text = (String) msg.obj;
                // Codes other than these three fall through and are ignored.
                switch (msg.what) {
                    case GuihbpsCandL.TPPLAY_BROWSER:
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(text)));
                        break;
                    case GuihbpsCandL.TPPLAY_CLIPBOARD:
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
                        break;
                    case GuihbpsCandL.TPPLAY_TOAST:
                        Toast.makeText(actshang8huiee.this, text, Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };
        jugaadDownload = new GuihbpDownloadOne(this, this, jugaadHandler);
        GuihbpCacheOne.JugaadDeleteApk(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code the download helper used for its settings screen is routed back to
        // it.
        if (requestCode == GuihbpDownloadOne.REQUEST_CODE_INSTALL_APK) {
            jugaadDownload.Jugaad_REQmISS();
        }
    }

    // Lua calls these static methods; answers go back through the engine's Lua bridge.
    public static void jugaad_lubGlobalcb(String name, String value) {
        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(name, value);
    }

    public static void jugaad_sendMsg(int what, String text) {
        // sendToTarget only queues the message, so the action runs later on the main looper, not
        // before this call returns.
        Message.obtain(jugaadInstance.jugaadHandler, what, text).sendToTarget();
    }

    public static void jugaad_downloadApk(final String url) {
        // Keeps every use of the download helper on the UI thread, whatever thread the caller is
        // on.
        jugaadInstance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                jugaadInstance.jugaadDownload.Jugaad_DL_APK(url);
            }
        });
    }
}
