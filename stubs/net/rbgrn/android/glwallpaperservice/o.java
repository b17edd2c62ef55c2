/*
 * Runs the renderer's callbacks on a daemon thread whenever the surface and visibility callbacks
 * set flags, and paces frames with a 16 ms sleep, whereas the library's engine draws to the
 * surface through EGL.
 */
package net.rbgrn.android.glwallpaperservice;

import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the GL wallpaper library: an engine that drives its renderer on a thread of its
 * own with a GL10 that only hands out texture names. It never touches the SurfaceHolder.
 */
public class o extends WallpaperService.Engine {
    private k chooser;
    private g renderer;
    // Shared with the GL thread; guarded by this.
    private boolean hasSurface;
    private boolean visible;
    private boolean done;
    private boolean createPending;
    private boolean sizePending;
    private int width;
    private int height;

    public o(GLWallpaperService service) {
        service.super();
    }

    public void a(k chooser) {
        this.chooser = chooser;
    }

    public void a(g renderer) {
        this.renderer = renderer;
    }

    /** Starts continuous rendering. */
    public void a() {
        Thread thread = new Thread("GLThread") {
            @Override
            public void run() {
                loop();
            }
        };
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public synchronized void onSurfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        createPending = true;
        notifyAll();
    }

    @Override
    public synchronized void onSurfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        width = w;
        height = h;
        sizePending = true;
        notifyAll();
    }

    @Override
    public synchronized void onSurfaceDestroyed(SurfaceHolder holder) {
        // Returns at once without waiting for the GL thread, unlike the library, whose engine
        // blocks here until its thread has let go of the surface.
        hasSurface = false;
    }

    @Override
    public synchronized void onVisibilityChanged(boolean visible) {
        this.visible = visible;
        notifyAll();
    }

    @Override
    public void onDestroy() {
        synchronized (this) {
            done = true;
            notifyAll();
        }
        super.onDestroy();
    }

    private void loop() {
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
                new Class<?>[] { GL10.class }, new InvocationHandler() {
                    private int lastName;

                    public Object invoke(Object proxy, Method m, Object[] args) {
                        if (m.getName().equals("glGenTextures") && args[1] instanceof int[]) {
                            int[] names = (int[]) args[1];
                            for (int i = 0; i < (Integer) args[0]; i++) {
                                names[(Integer) args[2] + i] = ++lastName;
                            }
                        }
                        Class<?> t = m.getReturnType();
                        if (t == void.class || !t.isPrimitive()) {
                            return null;
                        }
                        return Array.get(Array.newInstance(t, 1), 0);
                    }
                });
        // Whether the renderer has had a size since the surface was last created.
        boolean sized = false;
        while (true) {
            boolean create;
            boolean size;
            boolean draw;
            int w;
            int h;
            synchronized (this) {
                while (!done && !(hasSurface && (createPending || sizePending || visible))) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (done) {
                    return;
                }
                create = createPending;
                size = sizePending;
                draw = visible;
                createPending = false;
                sizePending = false;
                w = width;
                h = height;
            }
            if (create) {
                renderer.a(gl);
                sized = false;
            }
            if (size || (draw && !sized)) {
                renderer.a(gl, w, h);
                sized = true;
            }
            if (draw) {
                renderer.b(gl);
                try {
                    Thread.sleep(16);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }
}
