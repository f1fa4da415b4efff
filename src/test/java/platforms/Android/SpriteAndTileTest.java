/*
 * Before each test, brings up a live GlSurfaceRenderer at 800x480, sets the zone size and scale,
 * and loads the resource tables. The tests then check AnimatedSprite one-shot timing and that
 * TileMap redraws its quads when tiles change. ResourceManager.loadTables runs last, once the
 * renderer has a surface and Viewport.initScale has the zone size. After each test, the shared
 * renderer is detached through GlSurfaceRendererTest.detach.
 */
package platforms.Android;

import static org.junit.Assert.*;

import android.view.SurfaceHolder;
import android.view.SurfaceView;
import app.math.Viewport;
import game.GameLoop;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import platforms.render.ResourceManager;
import standin.renderer.GlutilsBatchPainter;

@RunWith(RobolectricTestRunner.class)
public class SpriteAndTileTest {
	private SurfaceHolder holder;

	@Before
	public void loadTablesOnALiveRenderer() {
		SolonGame activity = Robolectric.buildActivity(SolonGame.class).create().get();
		GlSurfaceRenderer r = GlSurfaceRenderer.getInstance();
		r.attachSurface();
		r.resumeRendering();
		r.setSize(800, 480);
		r.onSurfaceChanged(holder = new SurfaceView(activity).getHolder());
		// As GameLoop.layoutScreen does for the 800x480 zone.
		GameLoop.zoneWidth = 800;
		GameLoop.zoneHeight = 480;
		Viewport.initScale();
		ResourceManager.loadTables();
	}

	@After
	public void detachRenderer() throws InterruptedException {
		GlSurfaceRendererTest.detach(GlSurfaceRenderer.getInstance(), holder);
	}

	@Test
	public void oneShotPlaysForItsFramesThenResumes() {
		AnimatedSprite sprite = new AnimatedSprite();
		// The level button (kind 61): "Locked" (18), then the "Open" animation (23) once.
		sprite.start(61, 18, null);
		sprite.playSequence(23, false);
		assertFalse(sprite.isIdle());
		// After 99 ms the single 100 ms frame is not yet over, so advance still reports playing.
		assertTrue(sprite.advance(99));
		assertTrue(sprite.playing);
		// Its single 100 ms frame is over: back to the one-frame sequence 18.
		assertFalse(sprite.advance(1));
		assertFalse(sprite.playing);
		assertTrue(sprite.isIdle());
		// Only the step that ends the one-shot returns false; advancing the idle sequence returns
		// true again.
		assertTrue(sprite.advance(1000));
	}

	@Test
	public void tileMapRebuildsItsBatchesWhenATileChanges() {
		TileMap map = new TileMap(1);
		int quads = GlutilsBatchPainter.quads;
		map.draw();
		// With no tiles set, draw adds no quads to the painter's static counter, which is why the
		// count before is used as the base.
		assertEquals(quads, GlutilsBatchPainter.quads);
		map.setTile(2, 3, 1);
		map.setTile(4, 5, 1);
		map.draw();
		// Two set tiles give two quads: quads + 2.
		assertEquals(quads + 2, GlutilsBatchPainter.quads);
		map.setTile(2, 3, 0);
		map.draw();
		// Clearing one tile to 0 rebuilds the batch with only the remaining tile, adding one quad
		// for quads + 3.
		assertEquals(quads + 3, GlutilsBatchPainter.quads);
	}
}
