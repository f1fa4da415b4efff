package standin.renderer;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stand-in for the device's window surface behind a SurfaceView. Robolectric's own holder has no
 * Surface, so the renderer would never start; this holder hands out one valid Surface (backed by
 * a SurfaceTexture, nothing is shown). A test or the runner calls the callbacks a device would
 * call (surfaceCreated, surfaceChanged with a size) through getFakeSurfaceHolder().
 */
@Implements(SurfaceView.class)
public class DeviceSurfaceView extends ShadowSurfaceView {
	private Surface surface;
	private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
		@Override
		public Surface getSurface() {
			// The Surface is made once and reused; Robolectric's own FakeSurfaceHolder returns
			// null here.
			if (surface == null)
				surface = new Surface(new SurfaceTexture(0));
			return surface;
		}
	};

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return holder;
	}

	@Override
	public FakeSurfaceHolder getFakeSurfaceHolder() {
		return holder;
	}
}
