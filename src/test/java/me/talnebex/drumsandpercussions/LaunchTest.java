/*
 * Checks that the launch intent, looked up through the package manager as a launcher would,
 * targets startActivity, and that starting that screen from this intent shows all five of its
 * start buttons.
 */
package me.talnebex.drumsandpercussions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as the launcher does: from the manifest's launch intent. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchIntentOpensTheStartScreen() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // getLaunchIntentForPackage returns null when no activity in the package handles the
        // launcher category, so this check fails first rather than with a NullPointerException.
        assertNotNull(launch);
        assertEquals(startActivity.class.getName(), launch.getComponent().getClassName());

        Activity activity = Robolectric.buildActivity(startActivity.class, launch).setup().get();

        for (int id : new int[] {R.id.button_5pc_set1, R.id.button_7pc_set, R.id.button_percussions,
                R.id.button_drumpads, R.id.button_timpani_us}) {
            View button = activity.findViewById(id);
            // isShown is true only when this view and every ancestor are visible and attached to a
            // window.
            assertTrue(button.isShown());
        }
    }
}
