/*
 * Holds mutable state read and written directly: velocity, offset and matrix fields, plus a
 * private renderer, a mode starting at 2 and an enabled flag starting true.
 */
package com.talbevo.supercube_trippy;

import ro.brite.android.opengl.common.GlMatrix;

final class CubeState
{
	float velocityX;
	float offsetY;
	float offsetX;
	float velocityY;
	GlMatrix matrix;
	private int mode;
	private boolean enabled;
	private CubeRenderer renderer;
	
	CubeState(CubeRenderer renderer)
    {
		this.renderer = renderer;
		matrix = new GlMatrix();
		enabled = true;
		mode = 2;
        
    }
}
