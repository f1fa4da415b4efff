package platforms.Android.tools;

import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;

public final class EglHelper
{
	private EGL10 egl;
	private EGLDisplay display;
	private EGLSurface surface;
	private EGLConfig config;
	private EGLContext context;
	
	// Returns the first configuration matching the given specification
	private EGLConfig chooseConfig(int[] configSpecs)
	{
		int[] num_config = new int[1];
		// The first call passes no array and only asks how many configs match.
		egl.eglChooseConfig(display, configSpecs, null, 0, num_config);
		
		EGLConfig[] configs = new EGLConfig[num_config[0]];
		egl.eglChooseConfig(display, configSpecs, configs, configs.length, num_config);
		
		// If nothing matches, the array is empty and this throws.
		return configs[0];
	}
	
	public final GL createSurface(SurfaceHolder holder)
	{
		// Kill the current rendering surface
		if (surface != null)
		{
			// The surface is unbound from the current thread before it is destroyed.
			egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
			egl.eglDestroySurface(display, surface);
		}
	
		surface = egl.eglCreateWindowSurface(display, config, holder, null);
		
		// Pull in the new context and return what OpenGL classes we can
		egl.eglMakeCurrent(display, surface, surface, context);
		// The returned GL is only usable on the thread where the context was made current.
		return context.getGL();
	}
	
	// Initializes the EGL instance
	public final void initialize(int[] configSpecs)
	{
		// Get the EGL object
		egl = (EGL10) EGLContext.getEGL();
		
		// Get a handle to the default display
		display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

		// Get the major and minor version of EGL
		int[] version = new int[2];
		egl.eglInitialize(display, version);
		
		config = chooseConfig(configSpecs);
		context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, null);
		
		// No surface exists until createSurface() is called
		surface = null;
	}
	
	public final boolean swapBuffers()
	{
		egl.eglSwapBuffers(display, surface);
		// Only a lost context counts as failure; other EGL errors still return true.
		return egl.eglGetError() != EGL11.EGL_CONTEXT_LOST;
	}
	
	public final void destroy()
	{
		// Teardown runs surface, then context, then display, the reverse of creation, and nulls
		// each field so destroy can be called again.
		if (surface != null)
		{
			egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
			egl.eglDestroySurface(display, surface);
			surface = null;
		}
		if (context != null)
		{
			egl.eglDestroyContext(display, context);
			context = null;
		}
		if (display != null)
		{
			egl.eglTerminate(display);
			display = null;
		}
	}
}
