/*
 * Handles a cancel click on a dialog: the dialog is cancelled and the activity's system UI is
 * hidden again, without finishing the activity.
 */
package drums.app.listeners;

import android.content.DialogInterface;

import me.talnebex.drumsandpercussions.DrumsActivity;

public class QuitCancelListener implements DialogInterface.OnClickListener {

    public final DrumsActivity activity;


    public QuitCancelListener(DrumsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        activity.hideSystemUi();
    }
}
