package me.talnebex.drumsandpercussions;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;

/** A play screen as on Android 9 (API 28), where recordings are plain files in Music/myRecords. */
final class OlderDevice {
    private OlderDevice() {
    }

    /** The record folder of a device below API 29. */
    static File recordDir() {
        return new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MUSIC + "/myRecords");
    }

    /** Builds the screen with sdkVersion 28 and these earlier recordings in its folder; the caller sets it up. */
    static <T extends Activity> ActivityController<T> build(Class<T> screen, String... earlierRecordings)
            throws Exception {
        recordDir().getParentFile().mkdirs(); // a device always has its Music folder
        for (String name : earlierRecordings) {
            // The folder is made only when there are recordings to put in it. A call with none
            // leaves a first launch with no record folder.
            recordDir().mkdir();
            assertTrue(new File(recordDir(), name).createNewFile());
        }
        ActivityController<T> controller = Robolectric.buildActivity(screen);
        // Set by reflection on the built but not yet created screen, so onCreate already sees 28.
        // The screen class must declare an int field named sdkVersion.
        Field sdkVersion = screen.getDeclaredField("sdkVersion");
        sdkVersion.setAccessible(true);
        sdkVersion.setInt(controller.get(), 28);
        return controller;
    }
}
