package com.talbevo.supercube_trippy;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLU;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import net.rbgrn.android.glwallpaperservice.d;
import net.rbgrn.android.glwallpaperservice.g;

import ro.brite.android.opengl.common.GlMatrix;

/**
 * Wallpaper renderer that draws the cubes together with an EmitterGroup
 * effect. This renderer allows swapping between multiple images.
 */
public final class CubeRenderer implements g {
    /**
     * Degrees to radians conversion value.
     */
    private final float degreesToRadians = 0.017453292f;
    private EmitterGroup scene;

    /**
     * Two slots: index 0 is the image on screen, index 1 the next one to fade in.
     */
    private int[] textureIds;
    /**
     * Filled by loadBitmaps on the loader thread as well as on the GL thread.
     */
    private Bitmap[] bitmaps;
    private CubeFace[] faces;
    private float targetZoom = -1.0f;
    private long lastSwitchTime;
    private long transitionStartTime;
    /**
     * 0 draws slot 0, 1 cross-fades to slot 1, 2 draws slot 1 while the next pair loads.
     */
    private int renderState;

    // Direction in which the light positions are currently moving.
    private int lightDirection = 1;
    
    /**
     * Whether or not the cubes are currently flipped. The flip progress is
     * moved toward this state.
     */
    private boolean flipped = false;
    private float flipProgress = 0;
    /**
     * Extra z distance added to the target zoom while flipped.
     */
    private float zoomStep = 7.0f;
    
    // Cube rotation angles and orbit phase.
    private float rotationX;
    private float rotationY;
    private float orbitPhase;

    // Touch down coordinates, for use with the touch gestures.
    private float touchDownX;
    private float touchDownY;

    // Offset for the current wallpaper scroll setting.
    private float offsetX;
    private float offsetY;

    // Light color and position for the first light.
    private FloatBuffer ambientLight0;
    private FloatBuffer diffuseLight0;
    private FloatBuffer positionLight0;
    
    // Light color and position for the second light.
    private FloatBuffer ambientLight1;
    private FloatBuffer diffuseLight1;
    private FloatBuffer positionLight1;

    // Variables used to track the cube rotation according to touch gestures.
    private CubeState spin;
    
    private long lastFrameTime;
    
    /**
     * Runnable used to load bitmaps in a background thread.
     */
    private Runnable textureReloadTask = new TextureReloadTask(this);
    
    /**
     * Background image loader thread used to load a second array of textures.
     */
    private Thread loaderThread;
    /**
     * Set by TextureReloadTask on the loader thread; the draw loop also checks that the thread has
     * ended.
     */
    boolean texturesReady;
    
    /**
     * Static, set by the engine on a page change; consumed only when autoChangeMode is negative.
     */
    public static boolean pendingTrigger;
    private Context context;
    private float currentZoom = -1.0f;

    public CubeRenderer(Context ctx) {
        this.context = ctx;
        // Both zooms start at the first unflipped level so there is no zoom animation at start;
        // e.g. cubeDistance 10 gives 3.
        this.currentZoom = (this.targetZoom = CubeSettings.cubeDistance - this.zoomStep);
        this.spin = new CubeState(this);
        // A timed image change counts its first interval from the wallpaper's start.
        this.lastSwitchTime = System.currentTimeMillis();
    }

    /**
     * Requires bitmaps[index] to be loaded; the old texture is deleted and the bitmap uploaded
     * under the same id.
     */
    private void reloadTexture(GL10 gl, int index) {
        gl.glDeleteTextures(1, this.textureIds, index);
        TextureUtils.uploadTexture(gl, this.bitmaps[index],
                this.textureIds[index]);
    }

    /**
     * Loads bitmaps according to the current settings state. These bitmaps are
     * written into the source array for the renderer's cube faces.
     */
    final void loadBitmaps() {
        // When d.b returns false nothing is loaded and both slots keep their previous bitmaps.
        if (d.b(this.context)) {
            int imageIndex = CubeSettings.cubeImageIndex;
            // An empty frame name means the image is used without a frame overlay.
            if ("".equals(CubeSettings.frameImageName)) {
                this.bitmaps[0] = TextureUtils.loadAssetBitmap(this.context,
                        "im/" + CubeSettings.cubeImages[imageIndex]);
            } else {
                this.bitmaps[0] = TextureUtils.overlayBitmaps(TextureUtils
                        .loadAssetBitmap(this.context, "im/"
                                + CubeSettings.cubeImages[imageIndex]),
                        TextureUtils.loadAssetBitmap(this.context, "fm/"
                                + CubeSettings.frameImageName));
            }

            // Slot 1 gets the next image, wrapping; e.g. with 5 images and index 4 it gets image
            // 0.
            if (++imageIndex >= CubeSettings.cubeImages.length) {
                imageIndex = 0;
            }
            if ("".equals(CubeSettings.frameImageName)) {
                this.bitmaps[1] = TextureUtils.loadAssetBitmap(this.context,
                        "im/" + CubeSettings.cubeImages[imageIndex]);
            } else {
                this.bitmaps[1] = TextureUtils.overlayBitmaps(TextureUtils
                        .loadAssetBitmap(this.context, "im/"
                                + CubeSettings.cubeImages[imageIndex]),
                        TextureUtils.loadAssetBitmap(this.context, "fm/"
                                + CubeSettings.frameImageName));
            }
        }
    }

    /**
     * Creates buffers necessary to render the scene with two lights. See the
     * CubeSettings for options and defaults. This also applies those options
     * to the created buffers.
     *
     * @param gl
     *            the GL interface
     */
    private void setupLighting(GL10 gl) {
        // Buffers are created once and refilled on every call, since the colors and positions
        // change each frame.
        if (this.ambientLight0 == null) {
            this.ambientLight0 = TextureUtils
                    .createFloatBuffer(CubeSettings.blackColor);
        }
        if (this.diffuseLight0 == null) {
            this.diffuseLight0 = TextureUtils
                    .createFloatBuffer(CubeSettings.light1Color);
        }
        if (this.positionLight0 == null) {
            this.positionLight0 = TextureUtils
                    .createFloatBuffer(CubeSettings.movePosition1);
        }
        TextureUtils.fillFloatBuffer(this.ambientLight0,
                CubeSettings.blackColor);
        TextureUtils.fillFloatBuffer(this.diffuseLight0,
                CubeSettings.light1Color);
        TextureUtils.fillFloatBuffer(this.positionLight0,
                CubeSettings.movePosition1);
        
        if (this.ambientLight1 == null) {
            this.ambientLight1 = TextureUtils
                    .createFloatBuffer(CubeSettings.darkColor);
        }
        if (this.diffuseLight1 == null) {
            this.diffuseLight1 = TextureUtils
                    .createFloatBuffer(CubeSettings.light2Color);
        }
        if (this.positionLight1 == null) {
            this.positionLight1 = TextureUtils
                    .createFloatBuffer(CubeSettings.movePosition2);
        }
        TextureUtils.fillFloatBuffer(this.ambientLight1,
                CubeSettings.darkColor);
        TextureUtils.fillFloatBuffer(this.diffuseLight1,
                CubeSettings.light2Color);
        TextureUtils.fillFloatBuffer(this.positionLight1,
                CubeSettings.movePosition2);
        
        gl.glEnable(GL10.GL_LIGHTING);
        gl.glEnable(GL10.GL_LIGHT0);
        gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_AMBIENT, this.ambientLight0);
        gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_DIFFUSE, this.diffuseLight0);
        gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_POSITION, this.positionLight0);

        gl.glEnable(GL10.GL_LIGHT1);
        gl.glLightfv(GL10.GL_LIGHT1, GL10.GL_AMBIENT, this.ambientLight1);
        gl.glLightfv(GL10.GL_LIGHT1, GL10.GL_DIFFUSE, this.diffuseLight1);
        gl.glLightfv(GL10.GL_LIGHT1, GL10.GL_POSITION, this.positionLight1);
        // Only front faces are lit; back faces are culled anyway.
        gl.glLightModelf(GL10.GL_LIGHT_MODEL_TWO_SIDE, 0.0f);
        
        // scene is still null on the first call from surface creation, since it is built in the
        // size callback.
        if (scene != null) {
            scene.setLightColor(CubeSettings.light1Color[0],
                    CubeSettings.light1Color[1], CubeSettings.light1Color[2]);
        }
    }

    /**
     * Changes the target z position between a couple of levels. Depending on
     * whether or not the cubes are currently "flipped", this may select a
     * value between the two different ranges that the cubes can be zoomed
     * into.
     */
    public final void cycleZoom() {
        // Unflipped levels are base, +1, +2, +3 with base = cubeDistance - zoomStep; flipped
        // levels are cubeDistance, +2, +4, +6. E.g. cubeDistance 10 gives 3→4→5→6→3 and
        // 10→12→14→16→10.
        if (CubeSettings.changeView) {
            // Every unflipped case returns, so the flipped ladder below is reached only while
            // flipped.
            if (!this.flipped) {
                if (this.targetZoom == CubeSettings.cubeDistance - this.zoomStep) {
                    this.targetZoom = CubeSettings.cubeDistance
                        - this.zoomStep + 1.0f;
                } else if (this.targetZoom == CubeSettings.cubeDistance
                        - this.zoomStep + 1.0f) {
                    this.targetZoom = CubeSettings.cubeDistance
                        - this.zoomStep + 2.0f;
                } else if (this.targetZoom == CubeSettings.cubeDistance
                        - this.zoomStep + 2.0f) {
                    this.targetZoom = CubeSettings.cubeDistance
                        - this.zoomStep + 3.0f;
                } else {
                    this.targetZoom = CubeSettings.cubeDistance
                        - this.zoomStep;
                }
                return;
            }
            // A target that matches no level resets to the first one; e.g. flipping from level 4
            // gives 11, and the next double tap goes to 10.
            if (this.targetZoom == CubeSettings.cubeDistance) {
                this.targetZoom = CubeSettings.cubeDistance + 2.0f;
            } else if (this.targetZoom == CubeSettings.cubeDistance + 2.0f) {
                this.targetZoom = CubeSettings.cubeDistance + 4.0f;
            } else if (this.targetZoom == CubeSettings.cubeDistance + 4.0f) {
                this.targetZoom = CubeSettings.cubeDistance + 6.0f;
            } else {
                this.targetZoom = CubeSettings.cubeDistance;
            }
        }
    }

    /**
     * Update scroll-position offsets.
     */
    public final void setOffsets(float x, float y) {
        this.offsetX = x;
        this.offsetY = y;
    }

    // //////////////////////////////////////////////////////////////////////////
    // Renderer callbacks
    //

    /**
     * Base initialization code. Sets the GL environment to its defined default
     * settings and clears the screen to start.
     */
    @Override
    public final void a(GL10 gl) {
        // Clear to black.
        gl.glClearColor(0, 0, 0, 0);

        // Set up shader model.
        gl.glShadeModel(GL10.GL_SMOOTH);

        gl.glClearDepthf(1.0f);
        gl.glEnable(GL10.GL_DEPTH_TEST);
        gl.glDepthFunc(GL10.GL_LEQUAL);

        // Perspective calculations.
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);

        // Back face culling.
        gl.glEnable(GL10.GL_CULL_FACE);
        gl.glCullFace(GL10.GL_BACK);

        // Enable color material and set the blend function.
        gl.glEnable(GL10.GL_COLOR_MATERIAL);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);

        // Called before the effect scene exists, so its light color is set later.
        setupLighting(gl);
        this.rotationY = 0.0f;
        this.rotationX = 0.0f;

        // On surface recreation the old texture names are deleted before new ones are generated.
        if (this.textureIds != null) {
            TextureUtils.deleteTextures(gl, this.textureIds);
        }
        // The bitmap and face arrays survive surface recreation; they are allocated only once.
        if (this.bitmaps == null) {
            this.bitmaps = new Bitmap[2];
        }
        if (this.faces == null) {
            this.faces = new CubeFace[6];
        }
        this.textureIds = TextureUtils.generateTextures(gl);
        // Forgets the loader, so the next state 2 starts a fresh load.
        this.loaderThread = null;
        this.texturesReady = false;
        // With ownImage only slot 0 is filled; state 0 never starts a switch in that mode, so slot
        // 1 is not needed.
        if (CubeSettings.ownImage) {
            if ("".equals(CubeSettings.frameImageName)) {
                this.bitmaps[0] = TextureUtils.loadFileBitmap(this.context,
                        "ownimg.jpg");
            } else {
                this.bitmaps[0] = TextureUtils.overlayBitmaps(TextureUtils
                        .loadFileBitmap(this.context, "ownimg.jpg"),
                        TextureUtils.loadAssetBitmap(this.context, "fm/"
                                + CubeSettings.frameImageName));
            }
            this.reloadTexture(gl, 0);
        } else {
            this.loadBitmaps();
            this.reloadTexture(gl, 0);
            this.reloadTexture(gl, 1);

        }
        for (int i = 0; i < 6; i++) {
            if (this.faces[i] == null) {
                // transparency is applied only when a face is first created, while the transparent
                // flag is reapplied every time.
                this.faces[i] = new CubeFace(CubeSettings.transparency);
            }
            this.faces[i].setTexture(this.textureIds[0]);
            this.faces[i].setTransparent(CubeSettings.transparent);
        }
        // Every surface creation restarts the cycle in state 0, showing slot 0.
        this.renderState = 0;
    }

    /**
     * Base resize code for new orientations. Sets the viewport as well as the
     * cube distance.
     */
    @Override
    public final void a(GL10 gl, int width, int height) {
        float aspectRatio = (float) width / (float) height;

        // Set the viewport to the full available size.
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // Geometry nearer than 0.1 or farther than 100 units is clipped.
        GLU.gluPerspective(gl, CubeSettings.viewAngle, aspectRatio, 0.1f, 100.0f);
        gl.glViewport(0, 0, width, height);

        // Calculate the visible size.
        float z = (float) Math.tan(CubeSettings.viewAngle * 0.0174532925 / 2)
                * CubeSettings.cubeDistance * 2;
        // z is the visible height at cubeDistance and y the width; e.g. viewAngle 45, distance 10:
        // 2 × 10 × 0.414 ≈ 8.28 high.
        float y = z * aspectRatio;

        // Recreate the effect scene for the visible size.
        if (scene != null) {
            // The scene is rebuilt on every size change; the old one's GL resources are released
            // first.
            scene.release(gl);
        }
        scene = new EmitterGroup(context, gl, "pe/"
                + CubeSettings.bgEffectName);
        scene.setViewport(y, z, width, height);
        scene.start();
    }

    /**
     * Sets the state of the emitter group to running/resumed or stopped,
     * depending on whether it is currently visible.
     *
     * @param visible
     *            whether the wallpaper is set visible
     */
    public final void setVisible(boolean visible) {
        if (!visible) {
            // The first frame after showing again only records the time, so a fling goes on
            // decaying from where it stood instead of taking the hidden time as one frame.
            lastFrameTime = 0;
        }
        // Before the first size callback there is no scene and visibility changes are ignored.
        if (scene != null) {
            if (visible) {
                scene.resume();
            } else {
                scene.stop();
            }
        }
    }

    /**
     * Flips the target flip state and moves the target zoom accordingly.
     */
    public final void toggleFlip() {
        if (CubeSettings.changeStyle) {
            if (!flipped) {
                // Flipping moves the target back by zoomStep and unflipping undoes it exactly;
                // e.g. 3 becomes 10.
                targetZoom += zoomStep;
                flipped = true;
            } else {
                targetZoom -= zoomStep;
                flipped = false;
            }
        }
    }

    /**
     * Sets the velocities of the various movements.
     */
    public final void setSpinVelocity(float x, float y) {
        if (CubeSettings.touchRotate) {
            // Fling velocity in pixels per second becomes pixels per millisecond; e.g. 2000
            // becomes 2. b() adds it to the drag offsets each frame.
            this.spin.velocityX = x / 1000.0f;
            this.spin.velocityY = y / 1000.0f;
        }
    }

    /**
     * Large set of drawing and updating calls. This handles all of the updating
     * and drawing for both the particle effect and cubes.
     */
    @Override
    public final void b(GL10 gl) {
        // Clear the screen and reset the matrix mode.
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();

        // Make sure the lighting is enabled, and turn on depth testing if
        // transparency is off.
        gl.glEnable(GL10.GL_LIGHTING);
        // Transparent faces are drawn without depth testing so those behind stay visible.
        if (CubeSettings.transparent) {
            gl.glDisable(GL10.GL_DEPTH_TEST);
        } else {
            gl.glEnable(GL10.GL_DEPTH_TEST);
        }

        // Update the light position and colors as necessary.
        if (CubeSettings.lightOn) {
            // Each frame one random channel of one light moves by 0.05 up or down. These are the
            // shared CubeSettings arrays, so the change stays there.
            if (CubeSettings.randomLight) {
                // Get a random channel to change in the range [0, 2].
                int color = TextureUtils.random.nextInt(3);

                // Choose a random direction.
                float direction = 0.05f;
                if (!TextureUtils.random.nextBoolean()) {
                    direction *= -1;
                }

                // Alter the correct light.
                if (TextureUtils.random.nextBoolean()) {
                    // The bound is checked before the step, so a channel can end up to 0.05 beyond
                    // 0 or 1; e.g. 0.98 becomes 1.03.
                    if ((direction > 0 && CubeSettings.light1Color[color] < 1.0f)
                            || (direction < 0 && CubeSettings.light1Color[color] > 0.0f)) {
                        CubeSettings.light1Color[color] += direction;
                    }
                } else {
                    if ((direction > 0 && CubeSettings.light2Color[color] < 1.0f)
                            || (direction < 0 && CubeSettings.light2Color[color] > 0.0f)) {
                        CubeSettings.light2Color[color] += direction;
                    }
                }
            }

            if (CubeSettings.moveLight) {
                // Move the light positions back and forth.
                CubeSettings.movePosition1[1] += CubeSettings.lightMoveSpeed
                        * lightDirection;
                CubeSettings.movePosition2[0] += CubeSettings.lightMoveSpeed
                        * lightDirection;

                // Direction reverses when light 1's y passes ±20; light 2's x moves by the same
                // amounts.
                if ((lightDirection > 0 && CubeSettings.movePosition1[1] > 20.0f)
                        || (lightDirection < 0 && CubeSettings.movePosition1[1] < -20.0f)) {
                    lightDirection *= -1;
                }
            }
            // Update the lighting with the new values.
            setupLighting(gl);
        } else {
            // GL_LIGHTING stays enabled, so faces get only the global ambient term; setupLighting
            // re-enables both lights when lightOn returns.
            gl.glDisable(GL10.GL_LIGHT0);
            gl.glDisable(GL10.GL_LIGHT1);
        }

        // Iterate over the cubes and rotate/translate them according to the
        // position of the phone and wallpaper offsets.
        float degreePerCube = 360.0f / (float) CubeSettings.cubeCount;
        // Cubes sit evenly on a ring; e.g. 4 cubes are 90 degrees apart with a 22.5-degree
        // rotation offset each. With a count of 0 the loop never runs.
        float rotationsPerCube = 90.0f / (float) CubeSettings.cubeCount;

        float tx = 0.0f;
        float ty = 0.0f;
        float tz = 0.0f;
        for (int i = 0; i < CubeSettings.cubeCount; i++) {
            // Offsets are only adjusted if sync rotate is off or the cubes are
            // in
            // the process of flipping.
            if ((i == 0) || (flipProgress > 0) || !CubeSettings.syncRotate) {
                // Only cube 0 is placed when syncRotate is on and not flipping, but then
                // flipProgress is 0 and the offsets are multiplied away anyway.
                tx = (float) (3.0f * Math.sin(orbitPhase + i * degreePerCube
                        * degreesToRadians));
                // The scroll offset tilts the ring: offsetX 0 gives -1.5, 0.5 gives 0 and 1 gives
                // 1.5.
                ty = (3.0f * offsetX - 1.5f)
                        * (float) Math.cos(orbitPhase + i * degreePerCube
                        * degreesToRadians);
                tz = 6.0f * (float) Math.cos(orbitPhase + i * degreePerCube
                        * degreesToRadians);
            }
            // Set the model matrix.
            gl.glMatrixMode(GL10.GL_MODELVIEW);
            gl.glLoadIdentity();

            // Move to the correct offset.
            gl.glTranslatef(flipProgress * tx, flipProgress * ty,
                    flipProgress * tz - currentZoom);

            // flipProgress from 0 to 1 moves the cubes from the centre out to their ring
            // positions.
            if (!CubeSettings.touchRotate) {
                if (CubeSettings.rotX != 0.0f) {
                    gl.glRotatef(rotationX
                            + (CubeSettings.syncRotate ? 0.0f : i
                            * rotationsPerCube), 1.0f, 0.0f, 0.0f);
                }
                if (CubeSettings.rotY != 0.0f) {
                    gl.glRotatef(rotationY
                            + (CubeSettings.syncRotate ? 0.0f : i
                            * rotationsPerCube), 0.0f, 1.0f, 0.0f);
                }
            } else {
                // Apply free rotation.
                gl.glRotatef(CubeSettings.syncRotate ? 0.0f : i
                        * rotationsPerCube, 1.0f, 0.0f, 0.0f);
                gl.glRotatef(CubeSettings.syncRotate ? 0.0f : i
                        * rotationsPerCube, 0.0f, 1.0f, 0.0f);
                // The live drag turns 0.35 degrees per pixel of length about (dy, dx, 0); e.g. a
                // 100 px drag turns 35 degrees.
                float axis = (float) Math.sqrt(spin.offsetX * spin.offsetX + spin.offsetY
                        * spin.offsetY);
                // A zero-length drag is skipped to avoid dividing by zero.
                if (axis != 0.0f) {
                    gl.glRotatef(0.35f * axis, spin.offsetY / axis, spin.offsetX / axis, 0.0f);
                }
                gl.glMultMatrixf(spin.matrix.a);
            }

            // Do different stuff based on the current render state.
            switch (renderState) {
            case 0:
                // Nothing fancy, just draw the face with the current image.
                gl.glColor4f(0.9f, 0.9f, 0.9f, 0.9f);
                faces[i].setTexture(textureIds[0]);
                faces[i].draw(gl);

                // Change image if the user has selected that option.
                if (!CubeSettings.ownImage) {
                    // Switch to new image if it's time or if the page changed.
                    boolean switchImage = false;
                    // Positive autoChangeMode is an interval in ms, negative means switch on each
                    // page change, and 0 never switches.
                    if (CubeSettings.autoChangeMode > 0) {
                        switchImage = System.currentTimeMillis()
                                - lastSwitchTime > CubeSettings.autoChangeMode;
                    } else if (CubeSettings.autoChangeMode < 0
                            && pendingTrigger) {
                        // If the page only changes and the image should change
                        // with each page, switch.
                        pendingTrigger = false;
                        // The trigger is cleared only here; in other modes it stays set.
                        switchImage = true;
                    }

                    if (switchImage) {
                        // Set the wallpaper transition trigger and the new
                        // render state.
                        transitionStartTime = System.currentTimeMillis();
                        // The state changes inside the per-cube loop, so the remaining cubes of
                        // this frame already draw the new state.
                        renderState = 1;
                    }
                }
                break;

            case 1:
                // Figure out how far in the animation is.
                float percent = (System.currentTimeMillis() - transitionStartTime) / 3000.0f;
                // A 3-second fade capped at 90%; e.g. 1.5 s gives 0.5, and the cap is reached at
                // 2.7 s.
                if (percent > 0.9f) {
                    percent = 0.9f;
                }

                // New and old image have the same alpha. This means that as one
                // fades in the other fades out.
                gl.glColor4f(1.0f - percent, 1.0f - percent, 1.0f - percent,
                        1.0f - percent);
                faces[i].setTexture(textureIds[0]);
                faces[i].draw(gl);

                gl.glColor4f(percent, percent, percent, percent);
                faces[i].setTexture(textureIds[1]);
                faces[i].draw(gl);

                // If the transition has reached 90%, set the next state that
                // all cubes shall be in.
                if (percent >= 0.9f) {
                    // At 0.9 the new image already has the same 0.9 color that states 0 and 2 use,
                    // so there is no visible jump.
                    renderState = 2;
                }
                break;

            case 2:
                // Draw with the new image, then check whether the background
                // texture thread has been started. If it hasn't then it starts
                // it.
                gl.glColor4f(0.9f, 0.9f, 0.9f, 0.9f);
                faces[i].setTexture(textureIds[1]);
                faces[i].draw(gl);

                // Don't run the texture thread until the image transition is
                // complete.
                if (loaderThread == null) {
                    // Increment the image index and move on.
                    CubeSettings.cubeImageIndex++;
                    // The index advances and the loader starts only once, on the first cube drawn
                    // in state 2.
                    if (CubeSettings.cubeImages.length == CubeSettings.cubeImageIndex) {
                        CubeSettings.cubeImageIndex = 0;
                    }
                    // Set up the loader thread and kicks it off.
                    loaderThread = new Thread(textureReloadTask);
                    loaderThread.start();
                } else {
                    // After the load, slot 0 holds the image just faded in and slot 1 the one
                    // after, so returning to state 0 shows no change.
                    if (texturesReady && !loaderThread.isAlive()) {
                        // This means that the textures are loaded into the
                        // bitmap array.
                        // Reload the textures.
                        reloadTexture(gl, 0);
                        reloadTexture(gl, 1);
                        loaderThread = null;
                        // Set the current image to the top and restart the
                        // cycle.
                        renderState = 0;
                        // Set the last transition time to now.
                        lastSwitchTime = System.currentTimeMillis();
                    }
                }
                // lastSwitchTime is set when loading ends, so a timed interval counts from then,
                // not from the start of the fade.
                break;
            }
        }
        // Rotation, orbit and zoom advance per frame, not per elapsed time, so their speed follows
        // the frame rate.
        rotationX += CubeSettings.rotX;
        rotationY += CubeSettings.rotY;
        orbitPhase += CubeSettings.revolveSpeed;

        // Change the zoom if necessary.
        if (targetZoom > currentZoom + 0.1f) {
            // Zoom eases by 0.1 a frame and stops within 0.1 of the target; e.g. 3 to 10 takes 70
            // frames.
            currentZoom += 0.1f;
        } else if (targetZoom < currentZoom - 0.1f) {
            currentZoom -= 0.1f;
        }

        // Flip the cubes if necessary.
        if (flipped && flipProgress < 1.0f) {
            // A full flip takes about 100 frames at 0.01 a frame.
            flipProgress += 0.01f;
        } else if (!flipped && flipProgress > 0.0f) {
            flipProgress -= 0.01f;
        }
        // Needs the size callback to have created scene before the first frame.
        scene.draw(gl);
        if (CubeSettings.touchRotate) {
            // Offset the spin angle.
            long time = System.currentTimeMillis();
            // The first frame only records the time. Velocity decays by (1 - ms/1000) each frame;
            // e.g. a 16 ms frame keeps 98.4%.
            if (lastFrameTime != 0) {
                long diff = time - lastFrameTime;
                spin.offsetX += diff * spin.velocityX;
                spin.offsetY += diff * spin.velocityY;
                if (spin.velocityX != 0.0f) {
                    spin.velocityX *= 1.0f - diff * 0.001f;
                    if (Math.abs(spin.velocityX) < 0.001f) {
                        spin.velocityX = 0.0f;
                    }
                }
                if (spin.velocityY != 0.0f) {
                    spin.velocityY *= 1.0f - diff * 0.001f;
                    if (Math.abs(spin.velocityY) < 0.001f) {
                        spin.velocityY = 0.0f;
                    }
                }
            }
            lastFrameTime = time;
        }
    }

    /**
     * Handles touch down events to the renderer, passing it to the effect
     * emitter, if necessary.
     */
    public final void onTouchDown(float x, float y) {
        if (CubeSettings.touchRotate) {
            // Stop any existing spin.
            this.spin.velocityY = 0.0f;
            this.spin.velocityX = 0.0f;
            // Save the current accumulated spin state.
            float axis = (float) Math.sqrt(this.spin.offsetX
                    * this.spin.offsetX + this.spin.offsetY
                    * this.spin.offsetY);
            // The angle and axis b() uses for the live drag go to the stored spin matrix before
            // the offsets are zeroed, so the next drag starts from the current orientation.
            if (axis != 0.0f) {
                GlMatrix matrix = new GlMatrix();
                matrix.a(0.35f * axis, this.spin.offsetY
                        / axis, this.spin.offsetX
                        / axis);
                this.spin.matrix.a(matrix);
            }
            this.spin.offsetX = 0.0f;
            this.spin.offsetY = 0.0f;
            this.touchDownX = x;
            this.touchDownY = y;
        }
        if (scene != null) {
            scene.touchDown(x, y);
        }
    }

    /**
     * Handles touch movement events to the renderer, passing it to the effect
     * emitter, if necessary.
     */
    public final void onTouchMove(float x, float y) {
        if (CubeSettings.touchRotate) {
            // Offsets are measured from the touch-down point, not from the previous move.
            this.spin.offsetX = (x - this.touchDownX);
            this.spin.offsetY = (y - this.touchDownY);
        }
        if (scene != null) {
            scene.touchMove(x, y);
        }
    }

    /**
     * Handles touch up events to the renderer, passing it to the effect
     * emitter, if necessary.
     */
    public final void onTouchUp(float x, float y) {
        if (scene != null) {
            scene.touchUp(x, y);
        }
    }
}
