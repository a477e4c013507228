// Host stand-in for EGL under Robolectric, not game code: put before android-all on the test
// classpath, it replaces EGLContext, whose real static init builds the native EGLImpl.
package javax.microedition.khronos.egl;

import com.google.android.gles_jni.EGLContextImpl;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {
    /**
     * An EGL10 that does nothing and succeeds: one config matches any choice, every attribute
     * reads 0, and displays, contexts and surfaces are plain objects.
     */
    private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGLContext.class.getClassLoader(),
            new Class<?>[] {EGL10.class}, (proxy, method, args) -> {
                switch (method.getName()) {
                    case "eglChooseConfig":
                        EGLConfig[] configs = (EGLConfig[]) args[2];
                        if (configs != null && configs.length > 0) {
                            configs[0] = new EGLConfig() { };
                        }
                        ((int[]) args[4])[0] = 1;
                        return true;
                    case "eglGetConfigAttrib":
                        ((int[]) args[3])[0] = 0;
                        return true;
                    case "eglGetError":
                        return EGL10.EGL_SUCCESS;
                    case "eglQueryString":
                        return "";
                    default:
                        break;
                }
                Class<?> type = method.getReturnType();
                if (type == boolean.class) {
                    return true;
                } else if (type == EGLDisplay.class) {
                    return new EGLDisplay() { };
                } else if (type == EGLContext.class) {
                    return new EGLContextImpl(1);
                } else if (type == EGLSurface.class) {
                    return new EGLSurface() { };
                }
                return null;
            });

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();
}
