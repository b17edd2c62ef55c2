/*
 * Turns gestures found by the detector into renderer calls: a double tap cycles the zoom level, a
 * fling sets the spin velocity, and a confirmed single tap toggles the flip.
 */
package com.talbevo.supercube_trippy;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class GestureListener extends GestureDetector.SimpleOnGestureListener {
    private WallpaperEngine engine;
    
    GestureListener(WallpaperEngine engine) {
        this.engine = engine;
    }

    public final boolean onDoubleTap(MotionEvent e) {
        this.engine.renderer.cycleZoom();
        return true;
    }

    public final boolean onFling(MotionEvent e1, MotionEvent e2,
            float velocityX, float velocityY) {
        // Fling velocities come in pixels per second, and setSpinVelocity divides them by 1000 to
        // get a per-millisecond rate.
        this.engine.renderer.setSpinVelocity(velocityX,
                velocityY);
        return true;
    }

    public final boolean onSingleTapConfirmed(MotionEvent e) {
        this.engine.renderer.toggleFlip();
        return true;
    }
}
