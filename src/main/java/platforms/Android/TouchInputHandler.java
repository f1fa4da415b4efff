/*
 * Turns Android touch events into game calls. Each point passes through Viewport.setCoords, and
 * the result is read from Viewport.coords. A press calls onTouchDown, a release calls onTouchUp,
 * and a move calls onPointerClick once for every active pointer.
 */
package platforms.Android;

import android.view.MotionEvent;
import app.math.Viewport;

final class TouchInputHandler extends TouchInputListener
{
	private GameView view;
	
	TouchInputHandler(GameView gv)
	{
		super(gv);
		this.view = gv;
	}
	
	@Override
	public final void onTouchEvent(MotionEvent e)
	{
		int pointerCount = e.getPointerCount();

		// The pointer index sits in the action's high bits: action 0x0105 gives index 1 and masked
		// action 5, a second finger going down.
		int index = (e.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
		int id = e.getPointerId(index);

		switch (e.getAction() & MotionEvent.ACTION_MASK)
		{
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
			{
				Viewport.setCoords((int)e.getX(index), (int)e.getY(index));
				view.game.onTouchDown(Viewport.coords[0], Viewport.coords[1], id);
			}
			break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
			{
				Viewport.setCoords((int)e.getX(index), (int)e.getY(index));
				view.game.onTouchUp(Viewport.coords[0], Viewport.coords[1], id);
			}
			break;
			// A move event carries every pointer, so the loop reads each one and the index decoded
			// above is not used.
			case MotionEvent.ACTION_MOVE:
			{
				for(int i = 0; i < pointerCount; ++i)
				{
					Viewport.setCoords((int)e.getX(i), (int)e.getY(i));
					view.game.onPointerClick(Viewport.coords[0], Viewport.coords[1], e.getPointerId(i));
				}
			}
			break;
		}
	}
}
