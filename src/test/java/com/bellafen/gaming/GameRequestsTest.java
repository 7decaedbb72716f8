/*
 * Checks each kind of message the game can send through jugaad_sendMsg: the browser code opens the
 * URL with ACTION_VIEW, the clipboard code puts the text on the clipboard, and the toast code
 * shows it. gameSends idles the main looper after sending, since the activity's Handler runs the
 * action later on that looper.
 */
package com.bellafen.gaming;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.bellafen.tools.GuihbpsCandL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameRequestsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void launch() throws Exception {
        // The static entry point needs the activity instance that onCreate stores, so every test
        // launches first.
        StartApp.launch();
    }

    private static void gameSends(int what, String text) {
        actshang8huiee.jugaad_sendMsg(what, text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void browserOpensUrl() {
        gameSends(GuihbpsCandL.TPPLAY_BROWSER, "https://example.com/rules");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.com/rules", started.getDataString());
    }

    @Test
    public void clipboardTakesText() {
        gameSends(GuihbpsCandL.TPPLAY_CLIPBOARD, "INVITE-42");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The text is in the first item of the primary clip.
        assertEquals("INVITE-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void toastShowsText() {
        gameSends(GuihbpsCandL.TPPLAY_TOAST, "Table full");
        assertEquals("Table full", ShadowToast.getTextOfLatestToast());
    }
}
