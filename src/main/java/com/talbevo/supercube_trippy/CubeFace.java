package com.talbevo.supercube_trippy;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A textured cube of side 2 around the origin, the whole image on each side.
 */
final class CubeFace {
    /**
     * Per side: outward normal, then the image's right and up directions (right x up = normal, so
     * each side winds counter-clockwise seen from outside).
     */
    private static final float[] SIDES = {
        0, 0, 1, 1, 0, 0, 0, 1, 0,
        0, 0, -1, -1, 0, 0, 0, 1, 0,
        1, 0, 0, 0, 0, -1, 0, 1, 0,
        -1, 0, 0, 0, 0, 1, 0, 1, 0,
        0, 1, 0, 1, 0, 0, 0, 0, -1,
        0, -1, 0, 1, 0, 0, 0, 0, 1 };
    // Corner offsets along right and up, counter-clockwise from bottom left.
    private static final float[] CORNERS = { -1, -1, 1, -1, 1, 1, -1, 1 };

    /**
     * Kept as given; GLES 1.0 has no way to scale the alpha without replacing the colour that the
     * renderer sets, so the blended draw does not apply it.
     */
    final float transparency;
    private boolean transparent;
    private int texture;
    private FloatBuffer vertices;
    private FloatBuffer normals;
    private FloatBuffer texCoords;
    private ByteBuffer indices = ByteBuffer.allocateDirect(36);

    CubeFace(float transparency) {
        this.transparency = transparency;
        float[] v = new float[72];
        float[] n = new float[72];
        float[] t = new float[48];
        for (int s = 0; s < 6; s++) {
            for (int c = 0; c < 4; c++) {
                int k = s * 4 + c;
                float a = CORNERS[c * 2];
                float b = CORNERS[c * 2 + 1];
                for (int i = 0; i < 3; i++) {
                    n[k * 3 + i] = SIDES[s * 9 + i];
                    v[k * 3 + i] = SIDES[s * 9 + i] + a * SIDES[s * 9 + 3 + i]
                            + b * SIDES[s * 9 + 6 + i];
                }
                // Image row 0 is the top of the side.
                t[k * 2] = (a + 1) / 2;
                t[k * 2 + 1] = (1 - b) / 2;
            }
            indices.put(new byte[] { (byte) (s * 4), (byte) (s * 4 + 1), (byte) (s * 4 + 2),
                    (byte) (s * 4), (byte) (s * 4 + 2), (byte) (s * 4 + 3) });
        }
        indices.position(0);
        vertices = TextureUtils.createFilledFloatBuffer(v);
        normals = TextureUtils.createFilledFloatBuffer(n);
        texCoords = TextureUtils.createFilledFloatBuffer(t);
    }

    void setTexture(int textureName) {
        texture = textureName;
    }

    void setTransparent(boolean transparent) {
        this.transparent = transparent;
    }

    /**
     * Draws with the colour already set; blended when transparent.
     */
    void draw(GL10 gl) {
        if (transparent) {
            gl.glEnable(GL10.GL_BLEND);
        } else {
            gl.glDisable(GL10.GL_BLEND);
        }
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertices);
        gl.glNormalPointer(GL10.GL_FLOAT, 0, normals);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords);
        gl.glDrawElements(GL10.GL_TRIANGLES, 36, GL10.GL_UNSIGNED_BYTE, indices);
    }
}
