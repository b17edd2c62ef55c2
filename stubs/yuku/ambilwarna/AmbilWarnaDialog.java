package yuku.ambilwarna;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Stand-in for the colour picker library: a dialog with red, green and blue SeekBars (0..255) in
 * a vertical LinearLayout. OK hands the colour, with alpha FF, to the listener; Cancel does not.
 */
public class AmbilWarnaDialog extends AlertDialog implements DialogInterface.OnClickListener {
    private final b listener;
    private final SeekBar[] bars = new SeekBar[3];

    public AmbilWarnaDialog(Context context, int color, b listener) {
        super(context);
        this.listener = listener;
        int[] channels = { Color.red(color), Color.green(color), Color.blue(color) };
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < 3; i++) {
            bars[i] = new SeekBar(context);
            bars[i].setMax(255);
            bars[i].setProgress(channels[i]);
            layout.addView(bars[i]);
        }
        setView(layout);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), this);
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel),
                (DialogInterface.OnClickListener) null);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        listener.a(Color.rgb(bars[0].getProgress(), bars[1].getProgress(),
                bars[2].getProgress()));
    }
}
