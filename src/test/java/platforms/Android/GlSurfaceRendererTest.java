package platforms.Android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import game.GameLoop;
import game.GameMain;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import platforms.Android.tools.GlUtil;

@RunWith(RobolectricTestRunner.class)
public class GlSurfaceRendererTest {
	private SurfaceHolder holder;

	/**
	 * The renderer is a singleton shared by tests, so every test leaves it detached.
	 */
	@After
	public void detachRenderer() throws InterruptedException {
		detach(GlSurfaceRenderer.getInstance(), holder);
	}

	@Test
	@Config(qualifiers = "w800dp-h480dp-mdpi")
	public void gameViewStartsTheRendererAndTheGameDrawsThroughIt() throws Exception {
		SolonGame activity = Robolectric.buildActivity(SolonGame.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		GameView view = (GameView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		// What the device does once the window is up.
		holder = view.getHolder();
		// The test calls these itself, since no real surface comes up here.
		view.surfaceCreated(holder);
		view.surfaceChanged(holder, 0, 800, 480);
		GameMain game = GameMain.instance;
		int ticks = game.elapsedTicks;
		// Waits up to 10 s for 500 ticks.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end && game.elapsedTicks < ticks + 500)
			Thread.sleep(20);
		// EGL came up through EglHelper and the GL renderer name was read back.
		assertTrue(view.isReady());
		game.requestStop();
		// requestStop ends with the activity finishing. This waits up to 2 s past the tick
		// deadline.
		while (System.currentTimeMillis() < end + 2000 && !activity.isFinishing())
			Thread.sleep(20);
		assertFalse(GlUtil.isSoftwareRenderer());
		// Frames were stepped and rendered through the renderer without the loop thread failing.
		assertTrue(game.elapsedTicks >= ticks + 500);
	}

	/**
	 * As on a device when the surface goes: the UI thread waits in detachSurface until the render
	 * side's next onSurfaceChanged, so the renderer singleton is left detached for later tests.
	 */
	public static void detach(GlSurfaceRenderer r, SurfaceHolder holder) throws InterruptedException {
		// detachSurface blocks until the next onSurfaceChanged, so it runs on its own thread. This
		// thread keeps calling onSurfaceChanged every 20 ms until it returns.
		Thread ui = new Thread(r::detachSurface);
		ui.start();
		while (ui.isAlive()) {
			r.onSurfaceChanged(holder);
			ui.join(20);
		}
	}

	@Test
	public void clipCanOnlyShrinkIsScissoredAndColourIsKept() throws Exception {
		GlSurfaceRenderer r = GlSurfaceRenderer.getInstance();
		r.attachSurface();
		r.resumeRendering();
		r.setSize(800, 480);
		holder = new SurfaceView(RuntimeEnvironment.getApplication()).getHolder();
		r.onSurfaceChanged(holder);
		List<Object[]> scissors = new ArrayList<>();
		GraphicsContext.gl10 = GraphicsContext.gl11 = (GL11) Proxy.newProxyInstance(GL11.class.getClassLoader(),
				new Class[] { GL11.class }, (proxy, m, a) -> {
					if (m.getName().equals("glScissor"))
						scissors.add(a);
					return m.getReturnType() == int.class ? 0 : null;
				});
		// Shared statics are pinned so the results don't depend on what earlier tests left.
		GameMain.mapWidth = GameMain.mapHeight = 2880;
		GameLoop.viewZoneHeight = 480;
		r.offsetX = r.offsetY = 0;

		r.setClip(10, 20, 100, 50);
		// Intersects with the current clip. x: 10..110 ∩ 0..200 = 10..110. y: 20..70 ∩ 30..130 =
		// 30..70. That gives (10, 30, 100, 40).
		r.clipRect(0, 30, 200, 100);
		assertArrayEquals(new int[] { 10, 30, 100, 40 },
				new int[] { r.getClipX(), r.getClipY(), r.getClipWidth(), r.getClipHeight() });
		// glScissor counts from the bottom of the view.
		assertEquals(Arrays.asList(10, 410, 100, 40), Arrays.asList(scissors.get(scissors.size() - 1)));
		// setClip replaces the clip instead of intersecting, so the full view comes back.
		r.setClip(0, 0, 800, 480);
		assertEquals(800, r.getClipWidth());

		r.setColor(0x123456);
		// The one-argument form adds an opaque 0xff alpha; the three-component form below leaves
		// the alpha byte at 0.
		assertEquals(0xff123456, r.getColor());
		r.setColor(0x12, 0x34, 0x56);
		assertEquals(0x123456, r.getColor());
	}

	@Test
	public void roundRectsDrawNothingBeforeTheSurfaceIsUp() {
		GlSurfaceRenderer r = GlSurfaceRenderer.getInstance();
		GL10 gl10 = GraphicsContext.gl10;
		GL11 gl11 = GraphicsContext.gl11;
		// As before the first surface: no GL yet.
		GraphicsContext.gl10 = GraphicsContext.gl11 = null;
		try {
			assertFalse(r.isReady());
			r.fillRoundRect(10, 10, 100, 40, 16, 16);
			r.drawRoundRect(10, 10, 100, 40, 16, 16);
		} finally {
			GraphicsContext.gl10 = gl10;
			GraphicsContext.gl11 = gl11;
		}
	}
}
