// Host stand-in for the GPU under Robolectric, not game code: GLES20 answers as a working GL ES 2.0 driver.
package com.lordalin.tinyhope.host;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Replaces Robolectric's own GLES20 shadow when registered, so it also covers the int[] calls
 * that libGDX's AndroidGL20 makes. Shaders compile and link, every object gets a new id, and
 * all other GLES20 calls stay Robolectric's no-ops.
 */
@Implements(GLES20.class)
public class ShadowGLES20 {
    private static final AtomicInteger lastId = new AtomicInteger();

    private static void fill(int n, int[] ids, int offset) {
        for (int i = 0; i < n; i++) {
            ids[offset + i] = lastId.incrementAndGet();
        }
    }

    private static void fill(int n, IntBuffer ids) {
        for (int i = 0; i < n; i++) {
            ids.put(ids.position() + i, lastId.incrementAndGet());
        }
    }

    /**
     * Compile and link status always read 1, success, and every other shader or program query
     * reads 0, where a real driver reports the actual state, such as 0 for a shader that failed to
     * compile.
     */
    private static int status(int pname) {
        return pname == GLES20.GL_COMPILE_STATUS || pname == GLES20.GL_LINK_STATUS ? 1 : 0;
    }

    @Implementation
    protected static int glCreateShader(int type) {
        return lastId.incrementAndGet();
    }

    @Implementation
    protected static int glCreateProgram() {
        return lastId.incrementAndGet();
    }

    @Implementation
    protected static void glGetShaderiv(int shader, int pname, IntBuffer params) {
        params.put(params.position(), status(pname));
    }

    @Implementation
    protected static void glGetProgramiv(int program, int pname, IntBuffer params) {
        params.put(params.position(), status(pname));
    }

    @Implementation
    protected static String glGetShaderInfoLog(int shader) {
        return "";
    }

    @Implementation
    protected static String glGetProgramInfoLog(int program) {
        return "";
    }

    @Implementation
    protected static String glGetString(int name) {
        switch (name) {
            case GLES20.GL_VERSION:
                return "OpenGL ES 2.0";
            case GLES20.GL_EXTENSIONS:
                return "";
            default:
                return "Robolectric host";
        }
    }

    @Implementation
    protected static void glGetIntegerv(int pname, IntBuffer params) {
        // GL_MAX_TEXTURE_SIZE reads 4096 and any other integer reads 0, not what a real device
        // reports.
        params.put(params.position(), pname == GLES20.GL_MAX_TEXTURE_SIZE ? 4096 : 0);
    }

    @Implementation
    protected static void glGenTextures(int n, int[] textures, int offset) {
        fill(n, textures, offset);
    }

    @Implementation
    protected static void glGenTextures(int n, IntBuffer textures) {
        fill(n, textures);
    }

    @Implementation
    protected static void glGenBuffers(int n, int[] buffers, int offset) {
        fill(n, buffers, offset);
    }

    @Implementation
    protected static void glGenBuffers(int n, IntBuffer buffers) {
        fill(n, buffers);
    }

    @Implementation
    protected static void glGenFramebuffers(int n, int[] framebuffers, int offset) {
        fill(n, framebuffers, offset);
    }

    @Implementation
    protected static void glGenFramebuffers(int n, IntBuffer framebuffers) {
        fill(n, framebuffers);
    }

    @Implementation
    protected static void glGenRenderbuffers(int n, int[] renderbuffers, int offset) {
        fill(n, renderbuffers, offset);
    }

    @Implementation
    protected static void glGenRenderbuffers(int n, IntBuffer renderbuffers) {
        fill(n, renderbuffers);
    }
}
