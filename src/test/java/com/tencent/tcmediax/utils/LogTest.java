/*
 * Shows that Log writes to tcmediax.log in the app's TCMediaXLog external files directory only
 * after init(context, true); tearDown calls deinit so the next test starts uninitialised.
 */
package com.tencent.tcmediax.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogTest {

    @After
    public void tearDown() {
        Log.deinit();
    }

    @Test
    public void linesReachTheLogFileOnlyAfterInit() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File logFile = new File(context.getExternalFilesDir("TCMediaXLog"), "tcmediax.log");
        Log.i("Before", "not written");
        // A call made before init leaves no file behind.
        assertFalse(logFile.exists());

        Log.init(context, true);
        Log.i("LogTest", "hello log");

        String content = new String(Files.readAllBytes(logFile.toPath()));
        // Lines take the form "I/tag message", and the line written before init never appears.
        assertTrue(content, content.contains("I/LogTest hello log"));
        assertFalse(content, content.contains("not written"));
    }
}
