/*
 * Plays a MediaPlayer's video through a fragment shader that can be swapped. init gives the player
 * to VideoRenderer, which, on the GL thread, creates an external OES texture, wraps it in a
 * SurfaceTexture, hands the player a Surface on it and links the program. Frame callbacks only set
 * a flag, which onDrawFrame checks before it latches the frame and draws. setEffect stores the new
 * shader source in a volatile field and queues the relink on the GL thread.
 */
package com.dornedor.videffects;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.Surface;

import com.dornedor.videffects.interfaces.ShaderInterface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Shows a MediaPlayer's frames, drawn through the fragment shader of a ShaderInterface effect.
 */
public class VideoSurfaceView extends GLSurfaceView {

    /**
     * Positions pass through unchanged, and texture coordinates go through the SurfaceTexture
     * transform, so vTextureCoord already points into the frame as the SurfaceTexture lays it out.
     */
    private static final String VERTEX_SHADER = "uniform mat4 uSTMatrix;\n"
            + "attribute vec4 aPosition;\n"
            + "attribute vec4 aTextureCoord;\n"
            + "varying vec2 vTextureCoord;\n"
            + "void main() {\n"
            + "gl_Position = aPosition;\n"
            + "vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n"
            + "}\n";

    private MediaPlayer mediaPlayer;
    private VideoRenderer renderer;
    /**
     * This field is volatile because it is written on the UI thread and read on the GL thread in
     * buildProgram.
     */
    private volatile String fragmentShader;

    public VideoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Requests an OpenGL ES 2.0 context for the GLES20 shader calls; GLSurfaceView requires
        // this before setRenderer.
        setEGLContextClientVersion(2);
    }

    /**
     * Starts drawing the player's frames with the given effect; called once, before the view is
     * attached.
     */
    public void init(MediaPlayer mediaPlayer, ShaderInterface effect) {
        this.mediaPlayer = mediaPlayer;
        // The shader and the player must both be set before setRenderer, because onSurfaceCreated
        // reads them once the GL thread starts.
        fragmentShader = effect.getShader(this);
        renderer = new VideoRenderer();
        // GLSurfaceView accepts only one setRenderer call per view, so init must run once.
        setRenderer(renderer);
    }

    public void setEffect(ShaderInterface effect) {
        fragmentShader = effect.getShader(this);
        // The program can only be rebuilt on the GL thread.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.buildProgram();
            }
        });
    }

    /**
     * Returns the source that was set last, whether or not the GL thread has rebuilt the program
     * from it yet.
     */
    public String getFragmentShader() {
        return fragmentShader;
    }

    /**
     * Draws the newest frame of an external OES texture that the player fills through a
     * SurfaceTexture.
     */
    private class VideoRenderer implements Renderer, SurfaceTexture.OnFrameAvailableListener {

        /**
         * A direct, native-order buffer, because GL reads client-side vertex arrays from native
         * memory; 16 floats of 4 bytes each give 64 bytes.
         */
        private final FloatBuffer vertices = ByteBuffer.allocateDirect(16 * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer()
                // x, y, s, t for each corner of a strip covering the view
                .put(new float[]{-1, -1, 0, 0, 1, -1, 1, 0, -1, 1, 0, 1, 1, 1, 1, 1});
        /**
         * Texture-coordinate transform of the frame latched most recently; it stays all zero until
         * the first frame is latched.
         */
        private final float[] transform = new float[16];
        private SurfaceTexture surfaceTexture;
        /**
         * The flag is set on the frame-available callback's thread and cleared on the GL thread,
         * so both accesses hold the renderer's lock.
         */
        private boolean frameAvailable;
        private int texture;
        /**
         * The value is 0 before the first build, and glDeleteProgram ignores 0, so the first
         * buildProgram deletes nothing.
         */
        private int program;

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            texture = textures[0];
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture);
            // External OES textures allow only nearest or linear minification and no mipmaps, so
            // linear is used for both filters.
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            surfaceTexture = new SurfaceTexture(texture);
            // The callback only marks a frame as pending, because updateTexImage must run on the
            // thread that owns the GL context.
            surfaceTexture.setOnFrameAvailableListener(this);
            Surface surface = new Surface(surfaceTexture);
            mediaPlayer.setSurface(surface);
            surface.release();
            // Runs after the texture and surface are set up, so the first draw has a program.
            buildProgram();
        }

        void buildProgram() {
            // Frees the previous program so that only one stays linked; the shaders attached to it
            // are freed with it.
            GLES20.glDeleteProgram(program);
            program = GLES20.glCreateProgram();
            attachShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
            attachShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
            GLES20.glLinkProgram(program);
        }

        private void attachShader(int type, String source) {
            // Attaches to whatever program currently holds, so buildProgram must create the
            // program before calling this.
            int shader = GLES20.glCreateShader(type);
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            GLES20.glAttachShader(program, shader);
            // Freed with the program it is attached to.
            GLES20.glDeleteShader(shader);
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            // The quad spans clip space from -1 to 1, so the video stretches over the whole view
            // whatever its aspect.
            GLES20.glViewport(0, 0, width, height);
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            // Uses the same lock as onFrameAvailable, so a frame that arrives between the latch
            // and the flag clear cannot be lost.
            synchronized (this) {
                if (frameAvailable) {
                    // Latches only the newest queued frame, so frames queued earlier since the
                    // last draw are skipped.
                    surfaceTexture.updateTexImage();
                    surfaceTexture.getTransformMatrix(transform);
                    frameAvailable = false;
                }
            }
            // In GLSurfaceView's default continuous mode this runs even without a new frame and
            // redraws the last latched one.
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            GLES20.glUseProgram(program);
            // Offsets 0 and 2 pick x, y and s, t out of each four-float vertex.
            vertexAttribute("aPosition", 0);
            vertexAttribute("aTextureCoord", 2);
            // Locations are looked up on each draw because buildProgram may have replaced the
            // program.
            GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uSTMatrix"), 1, false, transform, 0);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture);
            // Four strip vertices make two triangles that cover the view.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        }

        private void vertexAttribute(String name, int offset) {
            int location = GLES20.glGetAttribLocation(program, name);
            vertices.position(offset);
            // The pointer starts at the buffer's current position, and a 16-byte stride steps to
            // the next vertex.
            GLES20.glVertexAttribPointer(location, 2, GLES20.GL_FLOAT, false, 4 * 4, vertices);
            GLES20.glEnableVertexAttribArray(location);
        }

        @Override
        public synchronized void onFrameAvailable(SurfaceTexture surfaceTexture) {
            // Runs on whichever thread the SurfaceTexture delivers frames on, not the GL thread.
            frameAvailable = true;
        }
    }
}
