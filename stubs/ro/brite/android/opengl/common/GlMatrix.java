package ro.brite.android.opengl.common;

import java.nio.FloatBuffer;

/** Stand-in for the GL helper library: a 4x4 column-major matrix, the identity when new. */
public class GlMatrix {
    private final float[] m = { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 };
    /** The matrix for glMultMatrixf; it shares m, so it always shows the current values. */
    public final FloatBuffer a = FloatBuffer.wrap(m);

    /** Makes this the rotation by angle degrees about the axis (x, y, 0), as glRotatef does. */
    public void a(float angle, float x, float y) {
        float len = (float) Math.sqrt(x * x + y * y);
        x /= len;
        y /= len;
        double r = Math.toRadians(angle);
        float c = (float) Math.cos(r);
        float s = (float) Math.sin(r);
        float t = 1 - c;
        float[] rot = {
                x * x * t + c, x * y * t, -y * s, 0,
                x * y * t, y * y * t + c, x * s, 0,
                y * s, -x * s, c, 0,
                0, 0, 0, 1 };
        System.arraycopy(rot, 0, m, 0, 16);
    }

    /** this = other x this. */
    public void a(GlMatrix other) {
        float[] r = new float[16];
        for (int col = 0; col < 4; col++) {
            for (int row = 0; row < 4; row++) {
                float sum = 0;
                for (int i = 0; i < 4; i++) {
                    sum += other.m[i * 4 + row] * m[col * 4 + i];
                }
                r[col * 4 + row] = sum;
            }
        }
        System.arraycopy(r, 0, m, 0, 16);
    }
}
