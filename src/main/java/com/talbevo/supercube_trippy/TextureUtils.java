/*
 * Static helpers that decode bitmaps from assets or private files, rescale and layer them, and
 * upload them into GL texture names from generateTextures, which recycles each uploaded bitmap.
 * They also build direct float buffers and add an ad view only when the INTERNET permission is
 * requested.
 */
package com.talbevo.supercube_trippy;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.opengl.GLUtils;
import android.view.ViewGroup;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public final class TextureUtils
{
	/**
	 * Seeded from the clock in the static block, so each process start gives a different sequence.
	 */
	public static Random random;

	public static Bitmap loadAssetBitmap(Context context, String filename)
    {
        Bitmap bitmap = null;
        InputStream is = null;
        AssetManager am = context.getAssets();
        try
        {
            is = am.open(filename);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            bitmap = BitmapFactory.decodeStream(is, null, options);
        }
        catch(Exception ioexception)
        {
            // a failed load returns whatever was decoded so far (usually null)
        }
        finally
        {
            // If open failed, is is still null and close throws; the catch swallows that, so the
            // method returns null.
            try
            {
                is.close();
            }
            catch(Exception ioexception1) { }

        }

        return bitmap;
    }

    public static Bitmap resizeBitmap(Bitmap bitmap)
    {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // Each axis is scaled on its own, so the aspect ratio is lost: a 512x256 bitmap gets
        // factors 2.0 and 4.0 and comes out 1024x1024.
        matrix.postScale(1024.0f / width, 1024.0f / height);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
    }

    /**
     * The result is sized like bottom; top is stretched over that whole area whatever its own
     * size.
     */
    public static Bitmap overlayBitmaps(Bitmap bottom, Bitmap top)
    {
        Bitmap result = Bitmap.createBitmap(bottom.getWidth(), bottom.getHeight(), bottom.getConfig());
        Canvas canvas = new Canvas(result);
        Rect rect1 = new Rect(0, 0, bottom.getWidth(), bottom.getHeight());
        canvas.drawBitmap(bottom, rect1, rect1, null);
        Rect rect2 = new Rect(0, 0, top.getWidth(), top.getHeight());
        canvas.drawBitmap(top, rect2, rect1, null);
        return result;
    }
	
	private static boolean hasPermission(Context context, String permission) {
		boolean rc = false;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
			String[] permissions = info.requestedPermissions;
			
			for(String tmp : permissions) {
				
				// This is a substring match, so "INTERNET" matches "android.permission.INTERNET";
				// a null requestedPermissions throws inside the try and yields false.
				if(tmp.indexOf(permission) >= 0) {
					rc = true;
					break;
				}
				
			}
			
		} catch (Exception e) {
			// treated as not requested
		}
		
		return rc;
	}

	/**
	 * Returns null and leaves layout unchanged when the permission is missing, so callers must
	 * handle null; otherwise it replaces any previous ad at index.
	 */
	public static AdView attachAdView(Activity activity, ViewGroup layout, AdView ad, int index) {
		AdView rc = null;

		if(hasPermission(activity, "INTERNET")) {
	
			if (ad != null) {
				layout.removeView(ad);
			}
	
			rc = new AdView(activity, AdSize.a, "YOUR_ADMOB_PUBLISHER_ID");
			layout.addView(rc, index);
			rc.loadAd(new AdRequest());
		
		}
		
		return rc;
		
	}

	public static FloatBuffer createFloatBuffer(float[] arrayData)
    {
        // Four bytes per float in native order: 12 floats give 48 bytes. The buffer is left empty
        // until fillFloatBuffer runs.
        ByteBuffer bb = ByteBuffer.allocateDirect(arrayData.length * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer floatBuffer = bb.asFloatBuffer();
        return floatBuffer;
    }

    public static void fillFloatBuffer(FloatBuffer floatBuffer, float[] arrayData)
    {
        floatBuffer.clear();
        floatBuffer.put(arrayData);
        // Rewinding after put lets readers start at the first element instead of the end.
        floatBuffer.position(0);
    }

    public static void uploadTexture(GL10 gl, Bitmap texture, int name)
    {
        gl.glBindTexture(GL10.GL_TEXTURE_2D, name);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, texture, 0);
        // The bitmap is unusable after this, so callers must not draw or reuse it.
        texture.recycle();
    }

    public static void deleteTextures(GL10 gl, int textureNames[])
    {
        gl.glDeleteTextures(textureNames.length, textureNames, 0);
    }

	public static int[] generateTextures(GL10 gl) {
		// Always exactly two names, matching the array length.
		int rc[] = new int[2];
		
		gl.glGenTextures(2, rc, 0);
		return rc;
		
	}

	public static Bitmap loadFileBitmap(Context context, String filename)
    {
        Bitmap bitmap = null;
        InputStream is = null;
        try
        {
            is = context.openFileInput(filename);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            bitmap = BitmapFactory.decodeStream(is, null, options);
        }
        catch(Exception ioexception)
        {
            // a failed load returns whatever was decoded so far (usually null)
        }
        finally
        {
            try
            {
                is.close();
            }
            catch(Exception ioexception1) { }

        }

        return bitmap;
    }

    static 
    {
        random = new Random(System.currentTimeMillis());
    }

    public static FloatBuffer createFilledFloatBuffer(float arrayData[])
    {
        FloatBuffer result = createFloatBuffer(arrayData);
        fillFloatBuffer(result, arrayData);
        return result;
    }
}
