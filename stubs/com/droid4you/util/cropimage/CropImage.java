/*
 * Takes the centred area at once and overwrites image-path with it, with no screen on which the
 * user moves or sizes the crop, unlike the library's interactive crop activity.
 */
package com.droid4you.util.cropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the image crop library: cuts the largest centred aspectX:aspectY area of the image
 * at image-path, scales it to outputX x outputY if scale is set and writes it back as JPEG.
 */
public class CropImage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        String path = in.getStringExtra("image-path");
        int result = RESULT_CANCELED;
        Bitmap bmp = BitmapFactory.decodeFile(path);
        if (bmp != null) {
            int ax = in.getIntExtra("aspectX", 1);
            int ay = in.getIntExtra("aspectY", 1);
            int w = bmp.getWidth();
            int h = bmp.getHeight();
            if ((long) w * ay > (long) h * ax) {
                w = (int) ((long) h * ax / ay);
            } else {
                h = (int) ((long) w * ay / ax);
            }
            bmp = Bitmap.createBitmap(bmp, (bmp.getWidth() - w) / 2, (bmp.getHeight() - h) / 2,
                    w, h);
            if (in.getBooleanExtra("scale", false)) {
                bmp = Bitmap.createScaledBitmap(bmp, in.getIntExtra("outputX", w),
                        in.getIntExtra("outputY", h), true);
            }
            try {
                FileOutputStream out = new FileOutputStream(path);
                bmp.compress(Bitmap.CompressFormat.JPEG, 95, out);
                out.close();
                result = RESULT_OK;
            } catch (IOException e) {
            }
        }
        setResult(result);
        finish();
    }
}
