/*
 * Starts SolonGame under Robolectric and brings up the GlSurfaceRenderer singleton (attach,
 * resume, an 800x480 size, then a surface change) so that a GL context exists. It then loads image
 * 101 through ResourceManager, binds it, and checks its size. Finally it checks that a second
 * unloadAll leaves usedMemory where the first left it. The @After method detaches the renderer
 * with the same surface holder.
 */
package platforms.Android.tools;

import static org.junit.Assert.*;

import android.view.SurfaceHolder;
import android.view.SurfaceView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import platforms.Android.GlSurfaceRenderer;
import platforms.Android.GlSurfaceRendererTest;
import platforms.Android.SolonGame;
import platforms.render.ResourceManager;

@RunWith(RobolectricTestRunner.class)
public class TextureTest {
	/**
	 * Set during the test so that detachRenderer can pass the same holder to the detach helper.
	 */
	private SurfaceHolder holder;

	@Test
	public void loadsAPngAssetAndIsUnloadedOnce() throws Exception {
		SolonGame activity = Robolectric.buildActivity(SolonGame.class).create().get();
		GlSurfaceRenderer r = GlSurfaceRenderer.getInstance();
		r.attachSurface();
		r.resumeRendering();
		r.setSize(800, 480);
		holder = new SurfaceView(activity).getHolder();
		r.onSurfaceChanged(holder);
		// images/101.png is an 80x80 backdrop tile.
		Texture t = ResourceManager.getImage((short) 101, "images");
		t.bind();
		assertEquals(80, t.getWidth());
		assertEquals(80, t.getHeight());
		// Each new GL context drops the texture: it is counted off once, however often that happens.
		ResourceManager.unloadAll();
		// The level after the first unloadAll is the baseline. A second unloadAll, with no bind in
		// between, must not subtract the texture again.
		int unloaded = ResourceManager.usedMemory;
		ResourceManager.unloadAll();
		assertEquals(unloaded, ResourceManager.usedMemory);
		// Gives back the reference that getImage took.
		ResourceManager.releaseImage((short) 101);
	}

	@After
	public void detachRenderer() throws InterruptedException {
		GlSurfaceRendererTest.detach(GlSurfaceRenderer.getInstance(), holder);
	}
}
