/*
 * A SurfaceView that hosts the game. It picks a touch handler by platform version, registers for
 * its own surface callbacks and forwards the surface life cycle to the shared GlSurfaceRenderer.
 * The first surfaceCreated creates and starts GameMain; until then touch events are dropped, while
 * size changes go to the renderer and, once it exists, to the game. The Back and Menu keys drive
 * menu navigation, and the remaining public methods delegate to the renderer.
 */
package platforms.Android;

import android.content.Context;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import game.GameMain;

public final class GameView extends SurfaceView implements SurfaceHolder.Callback {
	private boolean initialized = false;
	private TouchInputListener input;
	private GlSurfaceRenderer renderer;
	private Context context;
	GameMain game;
	private SurfaceHolder holder;
	private boolean gameStarted;

	public GameView(Context context) {
		super(context);
		this.context = context;
		initInput();
		initRenderer();
		setFocusableInTouchMode(true);
		requestFocus();
	}

	private void initInput() {
		// Below ECLAIR_MR1 the legacy handler is used, which reports a single pointer with id 0.
		if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.ECLAIR_MR1) {
			input = new LegacyTouchHandler(this);
		} else {
			input = new TouchInputHandler(this);
		}
	}

	private void initRenderer() {
		this.holder = getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
		renderer = GlSurfaceRenderer.getInstance();
		// The renderer starts detached; surfaceCreated attaches it.
		renderer.detachSurface();
	}

	public final void applyLayout() {
		renderer.offsetX = GameMain.centerOffsetX;
		renderer.offsetY = GameMain.centerOffsetY;
		// The offsets are copied to the renderer before the projection is rebuilt.
		GlSurfaceRenderer.initProjection();
	}

	public final void setSize(int w, int h) {
		renderer.setViewportSize(w, h);
	}

	public final void showFrame() {
		renderer.clearScreen();
	}

	public final GraphicsContext getRenderer() {
		return renderer;
	}

	public final void attachHolder() {
		renderer.onSurfaceChanged(getHolder());
	}

	public final boolean isReady() {
		return renderer.isReady();
	}

	public final void pauseRendering() {
		renderer.pauseRendering();
	}

	public final void resumeRendering() {
		renderer.resumeRendering();
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent msg) {
		boolean keyHandled = true;
		switch (keyCode) {
		// Back goes from a game to level select, from the level menu to the main menu, and
		// otherwise to backToMenuOrQuit. Both keys report handled even when no game exists.
		case KeyEvent.KEYCODE_BACK:
			if (GameMain.getInstance() != null) {
				if (GameMain.instance.isInGame()) {
					GameMain.instance.backToLevelSelect();
				} else if (GameMain.instance.isLevelMenuShown()) {
					GameMain.instance.backToMenu();
				} else {
					GameMain.instance.backToMenuOrQuit();
				}
			}
			break;
		case KeyEvent.KEYCODE_MENU:
			if (GameMain.getInstance() != null) {
				if (GameMain.instance.isLevelMenuShown()) {
					GameMain.instance.backToMenu();
				} else {
					GameMain.instance.backToMenuOrQuit();
				}
			}
			break;
		default:
			keyHandled = super.onKeyDown(keyCode, msg);
		}
		return keyHandled;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		// Always returns true, so touches are consumed even before the game starts.
		if (game != null)
			input.onTouchEvent(event);
		return true;
	}

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		renderer.setSize(width, height);
		if (game != null)
			game.onResize(width, height);
	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		renderer.attachSurface();
		// The flag makes a surface recreated after surfaceDestroyed only reattach the renderer,
		// without creating a second game.
		if (!gameStarted) {
			GameMain.create(this);
			game = GameMain.getInstance();
			game.start();
			gameStarted = true;
		}
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		renderer.detachSurface();
	}
}
