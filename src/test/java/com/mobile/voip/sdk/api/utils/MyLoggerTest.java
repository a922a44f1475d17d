/*
 * Checks that MyLogger, once initialised with a folder path, writes a logged line into the file
 * named by MyLogger.FILE_NAME in that folder. FreshProcess resets process-wide state around the
 * test, and TemporaryFolder supplies a throwaway root.
 */
package com.mobile.voip.sdk.api.utils;

import static org.junit.Assert.assertTrue;

import com.mobile.voip.sdk.SdkTestSupport;
import com.obvalin.digitallife.FreshProcess;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** SDK-1: the logger writes its lines to the rolling file in the folder it is given. */
@RunWith(RobolectricTestRunner.class)
public class MyLoggerTest {
    @Rule
    public final FreshProcess process = new FreshProcess();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void linesReachTheLogFile() throws Exception {
        File dir = new File(folder.getRoot(), "voiplog");
        // The voiplog folder is never created by the test, so the logger must create it for the
        // file to appear.
        MyLogger.initLogger(true, dir.getPath());
        MyLogger.getLogger("MyLoggerTest").i("call 42 answered");
        File file = new File(dir, MyLogger.FILE_NAME);
        // The file is polled rather than read once. The tag is padded to a 20-character field: 12
        // letters plus 8 spaces.
        SdkTestSupport.await(() -> read(file).contains("[MyLoggerTest        ] call 42 answered"));
    }

    private static String read(File file) {
        try {
            // A file that does not exist yet reads as empty, so await keeps polling instead of
            // failing early.
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
