package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;

import com.google.android.gles_jni.EGLContextImpl;
import com.google.android.gles_jni.EGLDisplayImpl;
import com.google.android.gles_jni.EGLSurfaceImpl;

/**
 * Stand-in for the device's EGL (android-all's javax.microedition.khronos.egl.EGLContext, whose
 * getEGL() needs EGLImpl's native library). Being on the classpath ahead of android-all, it
 * replaces that class. getEGL() returns an EGL10/EGL11 that hands out one display, one config,
 * contexts with the GL stand-in (EGLContextImpl) and window surfaces, reports EGL_SUCCESS and
 * draws nothing.
 */
public abstract class EGLContext {
	private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGLContext.class.getClassLoader(),
			new Class<?>[] { EGL10.class, EGL11.class }, (proxy, m, a) -> {
				switch (m.getName()) {
				case "eglGetDisplay":
				case "eglGetCurrentDisplay":
					return new EGLDisplayImpl(1);
				case "eglInitialize":
					if (a[1] != null) {
						((int[]) a[1])[0] = 1;
						((int[]) a[1])[1] = 0;
					}
					return true;
				case "eglChooseConfig":
					// One config matches any specification.
					if (a[2] != null && (Integer) a[3] > 0)
						((EGLConfig[]) a[2])[0] = new EGLConfig() { };
					((int[]) a[4])[0] = 1;
					return true;
				case "eglCreateContext":
					// Every context gets handle 1, so all contexts compare equal, unlike on a
					// device where each is distinct.
					return new EGLContextImpl(1);
				case "eglCreateWindowSurface":
				case "eglCreatePbufferSurface":
				case "eglCreatePixmapSurface":
					return new EGLSurfaceImpl(1);
				case "eglGetError":
					return EGL10.EGL_SUCCESS;
				case "hashCode":
					return System.identityHashCode(proxy);
				case "equals":
					return proxy == a[0];
				case "toString":
					return "EGL stand-in";
				default:
					return m.getReturnType() == boolean.class ? Boolean.TRUE : null;
				}
			});

	public static EGL getEGL() {
		return EGL_INSTANCE;
	}

	public abstract GL getGL();
}
