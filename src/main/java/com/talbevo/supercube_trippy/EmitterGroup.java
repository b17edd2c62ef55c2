package com.talbevo.supercube_trippy;

import android.content.Context;

import java.io.InputStream;
import java.nio.FloatBuffer;
import java.util.Properties;

import javax.microedition.khronos.opengles.GL10;

/**
 * Background particle effect read from an effect file in pe/ (a Properties file): "image" names
 * the particle image asset; emitters numbered from 0 have the keys emitter.N.rate (per second),
 * life (ms), speed (units per second), size (units), color ("r g b a") and follow (true to spawn
 * at the finger while it is down).
 */
final class EmitterGroup {
    private ParticleEmitter[] emitters;
    private Thread[] loops;
    private int[] texture = new int[1];
    private float[] light = { 1, 1, 1 };
    private FloatBuffer vertices = TextureUtils.createFloatBuffer(new float[ParticleEmitter.MAX * 12]);
    private FloatBuffer texCoords;
    private float width;
    private float height;
    private int pixelWidth;
    private int pixelHeight;

    EmitterGroup(Context ctx, GL10 gl, String assetPath) {
        Properties p = new Properties();
        InputStream is = null;
        try {
            is = ctx.getAssets().open(assetPath);
            p.load(is);
        } catch (Exception e) {
        } finally {
            try {
                is.close();
            } catch (Exception e) {
            }
        }
        gl.glGenTextures(1, texture, 0);
        TextureUtils.uploadTexture(gl, TextureUtils.loadAssetBitmap(ctx, p.getProperty("image")),
                texture[0]);

        int n = 0;
        while (p.getProperty("emitter." + n + ".rate") != null) {
            n++;
        }
        emitters = new ParticleEmitter[n];
        for (int i = 0; i < n; i++) {
            String k = "emitter." + i + ".";
            ParticleEmitter e = new ParticleEmitter();
            e.rate = Float.parseFloat(p.getProperty(k + "rate"));
            e.life = Float.parseFloat(p.getProperty(k + "life"));
            e.speed = Float.parseFloat(p.getProperty(k + "speed"));
            e.size = Float.parseFloat(p.getProperty(k + "size"));
            String[] c = p.getProperty(k + "color").trim().split("\\s+");
            e.color = new float[4];
            for (int j = 0; j < 4; j++) {
                e.color[j] = Float.parseFloat(c[j]);
            }
            e.follow = Boolean.parseBoolean(p.getProperty(k + "follow"));
            emitters[i] = e;
        }

        // Two triangles per particle, the whole image on each quad.
        float[] quad = { 0, 1, 1, 1, 1, 0, 0, 1, 1, 0, 0, 0 };
        float[] t = new float[ParticleEmitter.MAX * 12];
        for (int i = 0; i < t.length; i++) {
            t[i] = quad[i % 12];
        }
        texCoords = TextureUtils.createFilledFloatBuffer(t);
    }

    void setViewport(float width, float height, int pixelWidth, int pixelHeight) {
        this.width = width;
        this.height = height;
        this.pixelWidth = pixelWidth;
        this.pixelHeight = pixelHeight;
        for (ParticleEmitter e : emitters) {
            e.width = width;
            e.height = height;
        }
    }

    void start() {
        loops = new Thread[emitters.length];
        for (int i = 0; i < emitters.length; i++) {
            loops[i] = new Thread(new RenderLoop(emitters[i]));
            loops[i].start();
        }
    }

    void stop() {
        for (ParticleEmitter e : emitters) {
            e.stopped = true;
        }
    }

    void resume() {
        for (int i = 0; i < emitters.length; i++) {
            ParticleEmitter e = emitters[i];
            if (e.stopped) {
                // The old loop ends within one step of seeing the flag; only then may a new one run.
                try {
                    loops[i].join();
                } catch (InterruptedException ex) {
                }
                e.stopped = false;
                // The time while hidden does not count.
                e.lastTime = 0;
                loops[i] = new Thread(new RenderLoop(e));
                loops[i].start();
            }
        }
    }

    void release(GL10 gl) {
        stop();
        gl.glDeleteTextures(1, texture, 0);
    }

    void setLightColor(float r, float g, float b) {
        light = new float[] { r, g, b };
    }

    /**
     * Draws the particles unlit and blended on the plane at the cube distance.
     */
    void draw(GL10 gl) {
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        gl.glTranslatef(0, 0, -CubeSettings.cubeDistance);
        gl.glDisable(GL10.GL_LIGHTING);
        gl.glEnable(GL10.GL_BLEND);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, texture[0]);
        gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords);
        for (ParticleEmitter e : emitters) {
            int n = e.fill(vertices);
            gl.glColor4f(light[0] * e.color[0], light[1] * e.color[1], light[2] * e.color[2],
                    e.color[3]);
            gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertices);
            gl.glDrawArrays(GL10.GL_TRIANGLES, 0, n);
        }
    }

    void touchDown(float x, float y) {
        touchMove(x, y);
    }

    void touchMove(float x, float y) {
        for (ParticleEmitter e : emitters) {
            // Pixels to units from the view centre, y up.
            e.fingerX = (x / pixelWidth - 0.5f) * width;
            e.fingerY = (0.5f - y / pixelHeight) * height;
            e.fingerDown = true;
        }
    }

    void touchUp(float x, float y) {
        for (ParticleEmitter e : emitters) {
            e.fingerDown = false;
        }
    }
}
