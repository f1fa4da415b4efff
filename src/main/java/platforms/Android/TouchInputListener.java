/*
 * Base type for touch handlers that are built with a GameView and receive each MotionEvent.
 */
package platforms.Android;

import android.view.MotionEvent;

abstract class TouchInputListener
{
	private GameView view;
	
	TouchInputListener(GameView gv)
	{
		this.view = gv;
	}
	
	public abstract void onTouchEvent(MotionEvent e);
}
