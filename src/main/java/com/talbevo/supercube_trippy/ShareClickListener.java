package com.talbevo.supercube_trippy;

import android.content.Intent;
import android.view.View;

/**
 * Builds a plain-text ACTION_SEND intent with the app name as its subject and the share text plus
 * this package's store page as its body. It is then shown through a chooser titled with the
 * shareapptitle string.
 */
final class ShareClickListener implements View.OnClickListener {
    private CubeSettings settings;

    ShareClickListener(CubeSettings settings) {
        this.settings = settings;
    }

    public final void onClick(View view) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, settings.getText(
                R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, settings.getText(R.string.shareappdetail)
                + ": https://market.android.com/details?id=" + settings.getPackageName());

        settings.startActivity(Intent.createChooser(intent, settings.getText(
                R.string.shareapptitle)));
    }
}
