/*
 * Connects the wallpaper service to CubeRenderer. On creation it writes the default preferences,
 * loads CubeSettings from the "ffcube" preferences, and only then builds the renderer, whose
 * constructor reads cubeDistance. Each touch event goes both to a GestureDetector (zoom, flip,
 * fling) and straight to the renderer's down, move and up handlers. Scroll offsets feed the
 * renderer's orbit shape and a page-change flag. Visibility changes pause or resume the particle
 * scene and, outside preview, post or cancel a status notification.
 */
package com.talbevo.supercube_trippy;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import net.rbgrn.android.glwallpaperservice.k;
import net.rbgrn.android.glwallpaperservice.o;

final class WallpaperEngine extends o {
    CubeRenderer renderer;
    private CubeWallpaperService service;

    /**
     * Gesture listener for touch events on the wallpaper.
     */
    private GestureDetector gestureDetector;
    private int lastPage;

    WallpaperEngine(CubeWallpaperService service) {
        super(service);
        this.service = service;
    }

    @Override
    public final void onCreate(SurfaceHolder surfaceHolder) {
        super.onCreate(surfaceHolder);
        this.a(new k());
        // With readAgain false, defaults are written only if they have not been set before, so
        // values the user changed are kept.
        PreferenceManager.setDefaultValues(service, "ffcube", Context.MODE_PRIVATE,
                R.xml.preferencescreen, false);
        CubeSettings.loadSettings(service.getSharedPreferences("ffcube",
                Context.MODE_PRIVATE), service);

        // Must come after loadSettings: the CubeRenderer constructor derives its starting zoom
        // from CubeSettings.cubeDistance.
        this.a(this.renderer = new CubeRenderer(service));
        this.a();
        this.setTouchEventsEnabled(true);
        this.gestureDetector = new GestureDetector(this.service,
                new GestureListener(this));
    }

    @Override
    public final void onOffsetsChanged(float x, float y, float xStep,
            float yStep, int xPixel, int yPixel) {
        // A change of the home screen page triggers an image switch.
        int stage = (int) (x / xStep);
        // x / xStep, truncated, gives the page index; for example x=0.5 and xStep=0.25 give page
        // 2. The renderer reads pendingTrigger only when autoChangeMode is negative, and clears it
        // when it starts a switch.
        if (stage != this.lastPage) {
            this.lastPage = stage;
            CubeRenderer.pendingTrigger = true;
        }
        super.onOffsetsChanged(x, y, xStep, yStep, xPixel, yPixel);
        // The renderer uses the x offset to scale each cube's vertical orbit component while the
        // cubes are flipped.
        this.renderer.setOffsets(x, y);
    }

    @Override
    public final void onTouchEvent(MotionEvent e) {
        // The detector sees every event first, so a tap or fling still makes the raw down, move
        // and up calls below.
        this.gestureDetector.onTouchEvent(e);
        // Cancel and pointer actions are ignored.
        switch (e.getAction()) {
        case MotionEvent.ACTION_DOWN: {
            // A touch down stops any fling and folds the current drag rotation into the spin
            // matrix before a new drag starts.
            this.renderer.onTouchDown(e.getX(), e.getY());
            break;
        }
        case MotionEvent.ACTION_UP: {
            this.renderer.onTouchUp(e.getX(), e.getY());
            break;
        }
        case MotionEvent.ACTION_MOVE: {
            this.renderer.onTouchMove(e.getX(), e.getY());
        }
        }
    }

    @Override
    public final void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        this.renderer.setVisible(visible);
        // Hidden or preview engines leave the notification untouched; only a visible, non-preview
        // wallpaper posts or cancels it.
        if (!visible || this.isPreview()) {
            return;
        }
        if (CubeSettings.notification) {
            NotificationManager notificationManager = (NotificationManager) service
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            String messageText = service.getString(R.string.app_name);
            Notification message = new Notification(R.drawable.noti,
                    messageText, System.currentTimeMillis());
            message.setLatestEventInfo(service
                    .getApplicationContext(), service
                    .getString(R.string.app_name), service
                    .getString(R.string.changesettings), PendingIntent
                    .getActivity(service, 0, new Intent(
                            service, CubeSettings.class), 0));
            // Using the fixed id 1 means each new notify replaces the earlier notification instead
            // of adding another.
            notificationManager.notify(1, message);
        } else {
            this.service.cancelNotification();
        }
    }
}
