/*
 * Dialog button handler that launches the intent it was built with from the stored activity. Only
 * when the finish flag was set does it then finish that activity; the launch is always requested
 * first.
 */
package com.talbevo.supercube_trippy;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * Starts the next activity, then closes the current one when asked to.
 */
final class StartActivityListener implements DialogInterface.OnClickListener {
    private Intent next;
    private Activity activity;
    private boolean finish;

    StartActivityListener(Intent next, Activity activity, boolean finish) {
        this.next = next;
        this.activity = activity;
        this.finish = finish;
    }

    public final void onClick(DialogInterface dialog, int which) {
        activity.startActivity(next);
        if (finish) {
            activity.finish();
        }
    }
}
