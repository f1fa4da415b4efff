package platforms.Android;

import android.view.MotionEvent;

/**
 * Base for touch handlers that are bound to a GameView.
 */
abstract class TouchInputListener
{
	private GameView game;
	
	TouchInputListener(GameView gv)
	{
		this.game = gv;
	}
	
	public abstract void onTouchEvent(MotionEvent e);
}
