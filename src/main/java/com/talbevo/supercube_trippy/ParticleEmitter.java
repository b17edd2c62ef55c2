package com.talbevo.supercube_trippy;

import android.os.SystemClock;

import java.nio.FloatBuffer;

/**
 * One emitter of an EmitterGroup; update runs on its RenderLoop thread, fill on the GL thread.
 */
final class ParticleEmitter {
    // Live particles at most, the size of the group's vertex buffer.
    static final int MAX = 256;

    volatile boolean stopped;
    // Particles per second, life in ms, units per second, quad side in units, r g b a.
    float rate;
    float life;
    float speed;
    float size;
    float[] color;
    boolean follow;

    // View size in units and the finger in units from the view centre; set by the group.
    volatile float width;
    volatile float height;
    volatile boolean fingerDown;
    volatile float fingerX;
    volatile float fingerY;

    long lastTime;
    private float carry;
    private int count;
    private float[] x = new float[MAX];
    private float[] y = new float[MAX];
    private float[] vx = new float[MAX];
    private float[] vy = new float[MAX];
    private float[] age = new float[MAX];

    synchronized void update() {
        long now = SystemClock.uptimeMillis();
        float ms = lastTime == 0 ? 0 : now - lastTime;
        lastTime = now;
        for (int i = count - 1; i >= 0; i--) {
            age[i] += ms;
            if (age[i] >= life) {
                // Dead: the last live particle takes its place.
                count--;
                x[i] = x[count];
                y[i] = y[count];
                vx[i] = vx[count];
                vy[i] = vy[count];
                age[i] = age[count];
            } else {
                x[i] += vx[i] * ms / 1000;
                y[i] += vy[i] * ms / 1000;
            }
        }
        carry += rate * ms / 1000;
        while (carry >= 1) {
            carry--;
            if (count == MAX) {
                continue;
            }
            if (follow && fingerDown) {
                x[count] = fingerX;
                y[count] = fingerY;
            } else {
                x[count] = (TextureUtils.random.nextFloat() - 0.5f) * width;
                y[count] = (TextureUtils.random.nextFloat() - 0.5f) * height;
            }
            double angle = TextureUtils.random.nextFloat() * 2 * Math.PI;
            vx[count] = (float) Math.cos(angle) * speed;
            vy[count] = (float) Math.sin(angle) * speed;
            age[count] = 0;
            count++;
        }
    }

    /**
     * Writes two triangles (x, y pairs) per live particle into buf; returns the vertex count.
     */
    synchronized int fill(FloatBuffer buf) {
        float h = size / 2;
        buf.clear();
        for (int i = 0; i < count; i++) {
            float l = x[i] - h;
            float r = x[i] + h;
            float b = y[i] - h;
            float t = y[i] + h;
            buf.put(l).put(b).put(r).put(b).put(r).put(t);
            buf.put(l).put(b).put(r).put(t).put(l).put(t);
        }
        buf.position(0);
        return count * 6;
    }
}
