/*
 * Single-pointer touch handling: converts the raw event position through Viewport.setCoords, then
 * reports down, move and up to the game as pointer 0, ignoring other actions.
 */
package platforms.Android;

import android.view.MotionEvent;

import app.math.Viewport;

final class LegacyTouchHandler extends TouchInputListener {
	private GameView view;

	LegacyTouchHandler(GameView gv) {
		super(gv);
		view = gv;
	}

	@Override
	public final void onTouchEvent(MotionEvent event) {
		Viewport.setCoords((int) event.getX(), (int) event.getY());
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			view.game.onTouchDown(Viewport.coords[0], Viewport.coords[1], 0);
			break;
		case MotionEvent.ACTION_MOVE:
			view.game.onPointerClick(Viewport.coords[0], Viewport.coords[1], 0);
			break;
		case MotionEvent.ACTION_UP:
			view.game.onTouchUp(Viewport.coords[0], Viewport.coords[1], 0);
			break;
		}
	}
}
