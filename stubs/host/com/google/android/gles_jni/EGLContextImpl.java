// Host stand-in for EGL under Robolectric, not game code: put before android-all on the test
// classpath, it replaces EGLContextImpl, whose real constructor builds the native GLImpl.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

/** Only keeps its handle: there is no GL behind it. */
public class EGLContextImpl extends EGLContext {
    long mEGLContext;

    public EGLContextImpl(long ctx) {
        mEGLContext = ctx;
    }

    @Override
    public GL getGL() {
        // This stub returns null, unlike Android's EGLContextImpl, which returns the GL its
        // constructor built.
        return null;
    }
}
