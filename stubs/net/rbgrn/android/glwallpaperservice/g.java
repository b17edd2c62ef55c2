package net.rbgrn.android.glwallpaperservice;

import javax.microedition.khronos.opengles.GL10;

/** Stand-in for the GL wallpaper library: the renderer an o drives on its GL thread. */
public interface g {
    /** Called once the surface is created. */
    void a(GL10 gl);

    /** Called on each size change and always before the first frame. */
    void a(GL10 gl, int width, int height);

    /** Draws one frame. */
    void b(GL10 gl);
}
