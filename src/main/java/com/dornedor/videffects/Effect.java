/*
 * Defines the selectable colour effects as fragment shaders. Each constant holds a menu title and
 * a GLSL body, and getShader wraps that body in a fixed prologue that samples the external video
 * texture into color.
 */
package com.dornedor.videffects;

import android.opengl.GLSurfaceView;

import com.dornedor.videffects.interfaces.ShaderInterface;

/**
 * The effects the editor offers: each one colours the sampled video frame {@code color}.
 */
public enum Effect implements ShaderInterface {

    NONE("None", "gl_FragColor = color;"),
    /**
     * This is a weighted sum of the channels, so pure red (1, 0, 0) gives grey 0.299 and alpha is
     * kept.
     */
    BLACK_AND_WHITE("Black and white",
            "float grey = dot(color.rgb, vec3(0.299, 0.587, 0.114));\n"
                    + "gl_FragColor = vec4(grey, grey, grey, color.a);"),
    INVERTED("Inverted colours", "gl_FragColor = vec4(1.0 - color.rgb, color.a);");

    public final String title;
    private final String body;

    Effect(String title, String body) {
        this.title = title;
        this.body = body;
    }

    @Override
    public String getShader(GLSurfaceView glSurfaceView) {
        // The view argument is not read, so the returned string depends only on body.
        return "#extension GL_OES_EGL_image_external : require\n"
                + "precision mediump float;\n"
                + "varying vec2 vTextureCoord;\n"
                + "uniform samplerExternalOES sTexture;\n"
                + "void main() {\n"
                + "vec4 color = texture2D(sTexture, vTextureCoord);\n"
                + body + "\n"
                + "}\n";
    }
}
