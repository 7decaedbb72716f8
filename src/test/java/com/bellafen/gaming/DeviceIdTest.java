/*
 * Checks that the device id is the MD5 hex of a UUID kept in the GUI_KEY_UUID preferences, that a
 * restarted process reuses the stored value, and that a value stored before start-up is adopted.
 * newProcess resets the singleton by reflection before each test so that init runs as in a new
 * process.
 */
package com.bellafen.gaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.bellafen.tools.GuiDeviceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdTest {

    private Application app;
    private SharedPreferences stored;

    /** The singleton outlives a test in Robolectric's sandbox: drop it, as a new process would. */
    @Before
    public void newProcess() throws Exception {
        Field instance = GuiDeviceUtils.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // The field is static, so the target object passed is null.
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
        stored = app.getSharedPreferences("GUI_KEY_UUID", Context.MODE_PRIVATE);
    }

    private static String md5(String text) throws Exception {
        byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        // Signum 1 keeps the number positive and %032x pads leading zeros, giving 32 lowercase hex
        // digits even when the hash starts with zero bytes.
        return String.format("%032x", new BigInteger(1, hash));
    }

    @Test
    public void deviceIdIsMd5OfStoredIdAndStaysTheSame() throws Exception {
        // Running the application's onCreate calls GuiDeviceUtils init, which stores an id when
        // none exists yet.
        app.onCreate();
        String id = stored.getString("GUI_KEY_UUID", null);
        assertNotNull(id);
        assertEquals(md5(id), GuiDeviceUtils.getInstance().getUniqueDeviceId());

        // Resets the singleton but keeps the preferences, as a restart would; the id must come out
        // the same.
        newProcess();
        GuiDeviceUtils.getInstance().init(app);
        assertEquals(md5(id), GuiDeviceUtils.getInstance().getUniqueDeviceId());
    }

    @Test
    public void idStoredBeforeStartIsUsed() throws Exception {
        // commit writes synchronously, so init already sees the value.
        stored.edit().putString("GUI_KEY_UUID", "8c1e4b2a-kept").commit();
        app.onCreate();
        assertEquals(md5("8c1e4b2a-kept"), GuiDeviceUtils.getInstance().getUniqueDeviceId());
    }
}
