package platforms.Android.tools;

import static org.junit.Assert.*;

import android.view.SurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import platforms.Android.GlSurfaceRenderer;
import platforms.Android.SolonGame;
import platforms.render.ResourceManager;

@RunWith(RobolectricTestRunner.class)
public class TextureTest {
	@Test
	public void loadsAPngAssetAndIsUnloadedOnceAndReloaded() {
		SolonGame activity = Robolectric.buildActivity(SolonGame.class).create().get();
		GlSurfaceRenderer r = GlSurfaceRenderer.getInstance();
		r.attachSurface();
		r.pause();
		r.setSize(800, 480);
		r.onSurfaceChanged(new SurfaceView(activity).getHolder());
		// The new context has dropped every texture.
		int before = ResourceManager.usedMemory;
		// images/101.png is an 80x80 backdrop tile.
		Texture t = ResourceManager.getImage((short) 101, "images");
		t.bind();
		assertEquals(80, t.getWidth());
		assertEquals(80, t.getHeight());
		assertEquals(before + 80 * 80, ResourceManager.usedMemory);
		// Each new GL context drops the texture: it is counted off once, however often that happens.
		ResourceManager.unloadAll();
		ResourceManager.unloadAll();
		assertEquals(before, ResourceManager.usedMemory);
		t.bind();
		assertEquals(before + 80 * 80, ResourceManager.usedMemory);
		ResourceManager.releaseImage((short) 101);
	}
}
