package com.talbevo.supercube_trippy;

import android.content.DialogInterface;

/**
 * Closes a dialog without doing anything else.
 */
final class NoOpClickListener implements DialogInterface.OnClickListener {
    public final void onClick(DialogInterface dialog, int which) {
    }
}
