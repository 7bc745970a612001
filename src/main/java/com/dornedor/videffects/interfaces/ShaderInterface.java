/*
 * Declares one method that returns a shader string for a given GLSurfaceView.
 */
package com.dornedor.videffects.interfaces;

import android.opengl.GLSurfaceView;

public interface ShaderInterface {

	String getShader(GLSurfaceView glSurfaceView);
}
