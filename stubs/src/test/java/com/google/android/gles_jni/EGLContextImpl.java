package com.google.android.gles_jni;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

/**
 * Stand-in for the device's GL (android-all's com.google.android.gles_jni.EGLContextImpl, whose
 * GLImpl needs a native library; EGL10's constants build one). Being on the classpath ahead of
 * android-all, it replaces that class. getGL() returns a GL10/GL11 that draws nothing and answers
 * what the game reads back: glGetString gives a renderer name, glGetError gives GL_NO_ERROR, and
 * glGenTextures/glGenBuffers hand out new names (1, 2, 3, ...).
 */
public class EGLContextImpl extends EGLContext {
	public static final String RENDERER = "GL stand-in";
	/**
	 * This counts across all contexts and never reuses deleted names, whereas a real GL may hand
	 * them out again.
	 */
	private static int nextName = 1;

	long mEGLContext;
	private final GL gl;

	public EGLContextImpl(long ctx) {
		mEGLContext = ctx;
		gl = (GL) Proxy.newProxyInstance(EGLContextImpl.class.getClassLoader(),
				new Class<?>[] { GL10.class, GL11.class, GL11Ext.class }, (proxy, m, a) -> {
					switch (m.getName()) {
					case "glGetString":
						return RENDERER;
					case "glGenTextures":
					case "glGenBuffers":
						for (int i = 0; i < (Integer) a[0]; i++)
							((int[]) a[1])[(Integer) a[2] + i] = newName();
						return null;
					case "hashCode":
						return System.identityHashCode(proxy);
					case "equals":
						return proxy == a[0];
					case "toString":
						return "GL stand-in";
					default:
						Class<?> t = m.getReturnType();
						return t == int.class ? Integer.valueOf(0) : t == boolean.class ? Boolean.FALSE : null;
					}
				});
	}

	private static synchronized int newName() {
		return nextName++;
	}

	@Override
	public GL getGL() {
		return gl;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof EGLContextImpl && ((EGLContextImpl) o).mEGLContext == mEGLContext;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(mEGLContext);
	}
}
