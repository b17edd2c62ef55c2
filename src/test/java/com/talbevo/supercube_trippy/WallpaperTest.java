/*
 * Robolectric tests that run the live wallpaper as the system would. start writes the "ffcube"
 * preferences, creates the service and engine, gives it a 480x800 surface, makes it visible and
 * waits for the renderer's scene; the @After stop hides and destroys it. The Upload shadow records
 * texture uploads, reflection reads private renderer and emitter fields, and polling waits for
 * what the render thread changes. Particle counts change only when step advances the shadow clock,
 * so their expected numbers are exact.
 */
package com.talbevo.supercube_trippy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.opengl.GLUtils;
import android.os.Looper;
import android.view.MotionEvent;

import java.io.OutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the wallpaper as the system does and checks each job by what it changes. The particles
 * run on SystemClock, which only moves when a test advances it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperTest.Upload.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {
    /** Keeps a copy of each uploaded texture image, since the app recycles it. */
    @Implements(GLUtils.class)
    public static class Upload {
        /**
         * A Vector, since uploads arrive from the render thread while the test thread reads the
         * list.
         */
        static final List<Bitmap> SEEN = new Vector<>();

        @Implementation
        protected static void texImage2D(int target, int level, Bitmap b, int border) {
            SEEN.add(b.copy(b.getConfig(), false));
        }
    }

    private CubeWallpaperService service;
    private WallpaperEngine engine;
    private CubeRenderer r;

    /** Starts service and engine with "ffcube" values (key, value pairs) and a 480x800 surface. */
    private void start(Object... kv) throws Exception {
        service = Robolectric.setupService(CubeWallpaperService.class);
        SharedPreferences.Editor ed = service.getSharedPreferences("ffcube", 0).edit();
        // Booleans go in with putBoolean and every other value must be a String; the commit comes
        // before the engine is created.
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] instanceof Boolean) {
                ed.putBoolean((String) kv[i], (Boolean) kv[i + 1]);
            } else {
                ed.putString((String) kv[i], (String) kv[i + 1]);
            }
        }
        ed.commit();
        // Clearing the record makes index 0 the first upload of this start, and the static trigger
        // is reset so a value left by an earlier start does not carry over.
        Upload.SEEN.clear();
        CubeRenderer.pendingTrigger = false;
        engine = (WallpaperEngine) service.onCreateEngine();
        // The system does not attach the engine here, so this field gets a shadow-made wrapper;
        // the visibility test later sets mIsPreview on that same object.
        ReflectionHelpers.setField(engine, "mIWallpaperEngine", Shadow.newInstanceOf(
                "android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper"));
        engine.onCreate(null);
        r = engine.renderer;
        engine.onSurfaceCreated(null);
        engine.onSurfaceChanged(null, 0, 480, 800);
        engine.onVisibilityChanged(true);
        // A scene on the renderer shows that the render thread has finished its setup.
        waitFor(() -> getField(r, "scene") != null);
    }

    @After
    public void stop() {
        // The guard covers tests that never start an engine; starts also calls this between its
        // two starts.
        if (engine != null) {
            engine.onVisibilityChanged(false);
            engine.onDestroy();
        }
    }

    private static void waitFor(BooleanSupplier c) throws Exception {
        // Polls every 10 ms, up to 800 times or about 8 s, then asserts once more so that a
        // timeout fails on the condition.
        for (int i = 0; i < 800 && !c.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(c.getAsBoolean());
    }

    private ParticleEmitter[] emitters() {
        return getField(getField(r, "scene"), "emitters");
    }

    private static int count(ParticleEmitter e) {
        return getField(e, "count");
    }

    /** Moves the clock once the emitters have their start time, then waits for the counts. */
    private static void step(int ms, ParticleEmitter[] em, int... counts) throws Exception {
        // An emitter's first update only sets lastTime and counts 0 ms, so a clock advance before
        // that would be lost; only the first and last emitters are watched.
        waitFor(() -> (long) getField(em[0], "lastTime") != 0
                && (long) getField(em[em.length - 1], "lastTime") != 0);
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
        // Counts are cumulative: counts[0] is for the first emitter and counts[1] for the last.
        waitFor(() -> count(em[0]) == counts[0] && count(em[em.length - 1]) == counts[1]);
    }

    private int centre(String image) {
        return TextureUtils.loadAssetBitmap(service, "im/" + image).getPixel(32, 32);
    }

    private void assertUploads(int from, String... images) {
        for (String im : images) {
            // From index from on, the uploads must be the given images in order, told apart by
            // their centre pixel.
            assertEquals(centre(im), Upload.SEEN.get(from++).getPixel(32, 32));
        }
    }

    private void touch(int action, long t, float x, float y) {
        // Action 0 is ACTION_DOWN, 1 is ACTION_UP and 2 is ACTION_MOVE; t serves as both the down
        // time and the event time.
        engine.onTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    private int state() {
        return getField(r, "renderState");
    }

    @Test
    public void starts() throws Exception {
        // Clearing these first proves that start loaded them again: lighting back on and three
        // cubes.
        CubeSettings.lightOn = false;
        CubeSettings.cubeCount = 0;
        start("frameimg", "plain_border.png");
        assertTrue(CubeSettings.lightOn);
        assertEquals(3, CubeSettings.cubeCount);
        waitFor(() -> (float) getField(r, "orbitPhase") > 0);
        String[] im = CubeSettings.cubeImages;
        assertUploads(0, im[0], im[1]);
        // The frame's white border is on the image.
        assertEquals(0xffffffff, Upload.SEEN.get(0).getPixel(0, 0));
        ParticleEmitter[] em = emitters();
        step(1000, em, 10, 60);

        stop();
        Bitmap own = Bitmap.createBitmap(32, 48, Bitmap.Config.RGB_565);
        own.eraseColor(0xffff00ff);
        OutputStream out = service.openFileOutput("ownimg.jpg", 0);
        own.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        // frameimg is still set from the first start, since start only adds keys to the stored
        // preferences.
        start("ownimg", true);
        // The frame is stretched over the own image, which keeps its size.
        Bitmap t = Upload.SEEN.get(0);
        assertEquals("32x48", t.getWidth() + "x" + t.getHeight());
        assertEquals(0xffff00ff, t.getPixel(16, 24));
        assertEquals(0xffffffff, t.getPixel(0, 0));
    }

    @Test
    public void cyclesImages() throws Exception {
        start("autochange", "1000");
        String[] im = CubeSettings.cubeImages;
        // With a 1000 ms interval the state goes to 1 and back to 0, with image 1 current by then,
        // and the last two uploads are images 1 and 2.
        waitFor(() -> state() == 1);
        waitFor(() -> state() == 0 && CubeSettings.cubeImageIndex == 1);
        assertUploads(Upload.SEEN.size() - 2, im[1], im[2]);
        // The next switch waits for the interval.
        Thread.sleep(300);
        assertEquals(0, state());
        // With mode -1 the next switch comes from the scroll that onOffsetsChanged supplies.
        CubeSettings.autoChangeMode = -1;
        engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, 240, 0);
        waitFor(() -> state() == 1);
        waitFor(() -> state() == 0 && CubeSettings.cubeImageIndex == 2);
        assertUploads(Upload.SEEN.size() - 2, im[2], im[3]);
    }

    @Test
    public void gestures() throws Exception {
        start();
        CubeSettings.touchRotate = true;
        float z = getField(r, "targetZoom");
        // Two taps, the second down 100 ms after the first up, raise the target zoom by exactly 1.
        touch(0, 100, 100, 100);
        touch(1, 150, 100, 100);
        touch(0, 250, 100, 100);
        touch(1, 300, 100, 100);
        assertEquals(z + 1, (float) getField(r, "targetZoom"), 0);
        // A lone tap takes effect only after the main looper has run 400 ms; it then sets flipped,
        // and the flip starts to progress.
        touch(0, 1000, 100, 100);
        touch(1, 1050, 100, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue((boolean) getField(r, "flipped"));
        waitFor(() -> (float) getField(r, "flipProgress") > 0);

        CubeState s = getField(r, "spin");
        // Dragging 100 px right sets offsetX to 100; lifting after another 100 px in 20 ms leaves
        // a positive velocity.
        touch(0, 2000, 100, 100);
        touch(2, 2020, 200, 100);
        assertEquals(100, s.offsetX, 0);
        float[] m = s.matrix.a.array().clone();
        touch(1, 2040, 300, 100);
        assertTrue(s.velocityX > 0);
        // The next touch keeps the turn made so far.
        touch(0, 3000, 100, 100);
        assertFalse(Arrays.equals(m, s.matrix.a.array()));
    }

    @Test
    public void scrolls() throws Exception {
        start();
        engine.onOffsetsChanged(0.75f, 0, 0.25f, 0, 360, 0);
        assertEquals(0.75f, (float) getField(r, "offsetX"), 0);
    }

    @Test
    public void lights() throws Exception {
        start();
        CubeSettings.randomLight = CubeSettings.moveLight = true;
        float[] c1 = CubeSettings.light1Color.clone();
        float[] c2 = CubeSettings.light2Color.clone();
        float y1 = CubeSettings.movePosition1[1];
        float x2 = CubeSettings.movePosition2[0];
        // With random and moving lights on, both colours and both positions must change while
        // lighting is on.
        waitFor(() -> !Arrays.equals(c1, CubeSettings.light1Color)
                && !Arrays.equals(c2, CubeSettings.light2Color)
                && CubeSettings.movePosition1[1] != y1 && CubeSettings.movePosition2[0] != x2);
        CubeSettings.lightOn = false;
        // The sleep lets a frame already under way finish; after that, with lighting off, 200 ms
        // must change none of the four while the orbit phase still moves.
        Thread.sleep(50);
        String before = Arrays.deepToString(new Object[] { CubeSettings.light1Color,
                CubeSettings.light2Color, CubeSettings.movePosition1, CubeSettings.movePosition2 });
        float phase = getField(r, "orbitPhase");
        Thread.sleep(200);
        assertEquals(before, Arrays.deepToString(new Object[] { CubeSettings.light1Color,
                CubeSettings.light2Color, CubeSettings.movePosition1, CubeSettings.movePosition2 }));
        assertTrue((float) getField(r, "orbitPhase") > phase);
    }

    @Test
    public void visibility() throws Exception {
        start();
        ParticleEmitter[] em = emitters();
        NotificationManager nm = service.getSystemService(NotificationManager.class);
        engine.onVisibilityChanged(false);
        assertTrue(em[0].stopped);
        // Lets the loops end, so only a resume can make particles.
        Thread.sleep(50);
        CubeSettings.notification = false;
        // With notifications off, showing posts nothing, yet the step proves the loops restarted,
        // since resume cleared lastTime and one second again gives 10 and 60.
        engine.onVisibilityChanged(true);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        step(1000, em, 10, 60);
        CubeSettings.notification = true;
        // With notifications on, showing posts one whose intent opens CubeSettings, and destroying
        // the service removes it.
        engine.onVisibilityChanged(true);
        assertEquals(CubeSettings.class.getName(), shadowOf(shadowOf(nm).getAllNotifications()
                .get(0).contentIntent).getSavedIntent().getComponent().getClassName());
        service.onDestroy();
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        // A preview posts none.
        ReflectionHelpers.setField(getField(engine, "mIWallpaperEngine"), "mIsPreview", true);
        engine.onVisibilityChanged(true);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void effect() throws Exception {
        start("bgeffect", "finger_sparks.txt");
        // The scene's light must pick up the first three components of light 1.
        CubeSettings.light1Color = new float[] { 0.2f, 0.4f, 0.6f, 1 };
        Object scene = getField(r, "scene");
        waitFor(() -> Arrays.equals(new float[] { 0.2f, 0.4f, 0.6f },
                (float[]) getField(scene, "light")));
        ParticleEmitter[] em = emitters();
        step(500, em, 5, 30);
        // The first particle's position is kept to show that it has moved 500 ms later.
        float x = ((float[]) getField(em[0], "x"))[0];
        float y = ((float[]) getField(em[0], "y"))[0];
        step(500, em, 10, 60);
        assertTrue(x != ((float[]) getField(em[0], "x"))[0] || y != ((float[]) getField(em[0], "y"))[0]);
        // All outlive their 3000 and 800 ms, only the new ones are left.
        step(3000, em, 30, 180);
        // A down at 360, 200 on the 480x800 surface gives fingerX (360 / 480 - 0.5) × width = 0.25
        // × width and fingerY (0.5 - 200 / 800) × height = 0.25 × height. No old particle dies
        // within the next 100 ms, so em[1]'s six new ones are appended and the newest, index 185,
        // is placed there.
        touch(0, 0, 360, 200);
        step(100, em, 31, 186);
        assertEquals(0.25f * em[1].width, ((float[]) getField(em[1], "x"))[185], 1e-4f);
        assertEquals(0.25f * em[1].height, ((float[]) getField(em[1], "y"))[185], 1e-4f);
    }

    @Test
    public void zoomLadders() {
        CubeRenderer c = new CubeRenderer(null);
        CubeSettings.changeView = CubeSettings.changeStyle = true;
        float b = CubeSettings.cubeDistance;
        // Unflipped, the ladder goes b - 6, b - 5, b - 4 and then wraps to b - 7; flipped, it
        // rises by 2 from b to b + 6 and wraps to b.
        for (float z : new float[] { b - 6, b - 5, b - 4, b - 7, b - 6 }) {
            c.cycleZoom();
            assertEquals(z, (float) getField(c, "targetZoom"), 0);
        }
        // Flipping from b - 6 gives b + 1, which is no flipped level.
        c.toggleFlip();
        for (float z : new float[] { b, b + 2, b + 4, b + 6, b }) {
            c.cycleZoom();
            assertEquals(z, (float) getField(c, "targetZoom"), 0);
        }
    }
}
