/*
 * Both filters default to nearest-pixel sampling, and callers may change them.
 */
package com.telrora.Rokon;

import android.opengl.GLES11;

/**
 * GL filters used when an atlas is uploaded.
 */
public class TextureOptions {
	public int minFilter = GLES11.GL_NEAREST;
	public int magFilter = GLES11.GL_NEAREST;
}
