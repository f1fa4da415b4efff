/*
 * Plays a sprite's animation sequences, where each sequence is a set of layered frames and each
 * frame is drawn from its own texture region at an offset from the sprite's origin. start loads
 * the model and a first sequence. loadSequence swaps in the new frames' textures and offsets,
 * releasing the images held for the previous frames, then reapplies the orientation. advance
 * accumulates time and steps frameIndex; a sequence started by playSequence with loop false
 * returns to the remembered sequence when it ends and reports the finished id to
 * GameMain.handleAction. draw queues one quad per frame on the shared painter, and collidesWith
 * compares the decoded pixel masks of both sprites.
 */
package platforms.Android;

import android.graphics.Bitmap;

import java.io.IOException;

import game.GameMain;
import app.math.AnimFrame;
import app.math.LevelRenderer;
import app.math.TextBlock;
import platforms.Android.tools.BatchPainter;
import platforms.Android.tools.Texture;
import platforms.render.ResourceManager;
import platforms.render.SpriteFrame;
import platforms.render.SpriteSheet;
import platforms.render.TilePosition;
import platforms.render.Updatable;

public final class AnimatedSprite implements Updatable {
	private Texture[] textures;
	private SpriteFrame[] frames;
	private int drawWidth;
	private int drawHeight;
	/**
	 * The sequence to return to after a one-shot playSequence ends; null when no return is
	 * pending.
	 */
	private SpriteSheet resumeSequence;
	private SpriteSheet sequence;
	private TilePosition sheet;
	/**
	 * The current step in the sequence; it selects the entry of each frame's offsets table when
	 * that table has more than one entry.
	 */
	private int frameIndex;
	/**
	 * Time accumulated since the last step, in the units advance receives; it is reset to 0 on
	 * each step, so any remainder is dropped.
	 */
	private long elapsed;
	private int orientation;

	private TextBlock listener;

	private int[] offsetX;
	private int[] offsetY;

	private int originX;
	private int originY;

	/**
	 * True while a new sequence may be set. playSequence with loop false clears it, which makes
	 * setSequence and playSequence ignore calls until advance finishes that sequence.
	 */
	private boolean idle = true;

	/**
	 * Decides what advance does at the end of a sequence: false wraps around to the start, true
	 * switches back to resumeSequence.
	 */
	public boolean playing;

	/**
	 * Needs sheet to be set by start. Each image taken here with getImage is released on the next
	 * load or in release.
	 */
	private void loadSequence(int id) {
		SpriteSheet seq = ResourceManager.getAnimation(this.sheet.index, id);
		if (this.frames != null) {
			for (int i = 0; i < this.frames.length; i++) {
				ResourceManager.releaseImage(this.frames[i].kind);
			}
		}
		this.sequence = seq;
		this.frames = this.sequence.parts;
		this.textures = new Texture[frames.length];
		this.offsetX = new int[frames.length];
		this.offsetY = new int[frames.length];
		for (int i = 0; i < frames.length; i++) {
			this.textures[i] = ResourceManager.getImage(frames[i].kind, "images");
			// Offsets start at the frame's source position; fitFrame rewrites them when the
			// orientation changes the placement.
			this.offsetX[i] = frames[i].sourceWidth;
			this.offsetY[i] = frames[i].sourceHeight;
		}
		this.drawWidth = this.sheet.screenX;
		this.drawHeight = this.sheet.screenY;
		// Runs after the arrays are filled because it loops over frames and rewrites offsets; it
		// also overrides the draw size just set for flipped orientations.
		setOrientation(this.orientation);
		setFrameIndex(0);
	}

	/**
	 * Skips a frame that sits at 0,0 at the sheet's full size, whose offsets are already 0. It
	 * always starts from sourceWidth and sourceHeight rather than the current offsets, so repeated
	 * calls don't accumulate.
	 */
	private void fitFrame(int idx) {
		SpriteFrame frame = this.frames[idx];
		if (frame.sourceWidth != 0 || frame.sourceHeight != 0 || frame.width != sheet.screenX
				|| frame.height != sheet.screenY) {
			// positions are doubled so that halves survive the transform
			int pos[] = { 0, frame.sourceWidth * 2, frame.sourceHeight * 2, frame.width * 2, frame.height * 2 };
			// pos[0] stays 0 and pos[3], pos[4] carry the doubled frame size. Only entries 1 and 2
			// are read back, halved with integer division, so a transformed 13 becomes 6.
			LevelRenderer.transform(pos, this.orientation, sheet.screenX, sheet.screenY, null);
			offsetX[idx] = pos[1] / 2;
			offsetY[idx] = pos[2] / 2;
		}
	}

	private void setFrameIndex(int idx) {
		this.frameIndex = idx;
	}

	/**
	 * Returns the frame's pixel mask for the current orientation. Masks are cached through
	 * ResourceManager by frame, region and orientation; on a miss the pixels are copied out of the
	 * decoded bitmap.
	 */
	private final AnimFrame decodeFrame(int idx) {
		SpriteFrame frame = frames[idx];
		int regionIndex;
		// A single-entry offsets table marks a static frame. Otherwise the table needs an entry
		// for every frameIndex the sequence reaches.
		if (frame.offsets.length > 1) {
			regionIndex = frame.offsets[frameIndex];
		} else {
			regionIndex = frame.offsets[0];
		}
		AnimFrame mask = ResourceManager.getFrame(frame, regionIndex, this.orientation);
		if (mask == null) {
			Texture t = ResourceManager.getImage(frame.kind, "images");
			int[] pixels = new int[frame.width * frame.height];
			// region coordinates are fractions of 16384
			int offx = (t.getWidth() * frame.pixels[regionIndex][0]) / 16384;
			int offy = (t.getHeight() * frame.pixels[regionIndex][1]) / 16384;
			int w = frame.width;
			int h = frame.height;
			Bitmap bitmap;
			try {
				// The decoded Bitmap is recycled as soon as its pixels are copied. An IOException
				// is rethrown as a RuntimeException with no message.
				bitmap = t.decodeBitmap();
			} catch (IOException e) {
				throw new RuntimeException();
			}
			bitmap.getPixels(pixels, 0, w, offx, offy, w, h);
			bitmap.recycle();
			// Balances the getImage taken above for the size lookup.
			ResourceManager.releaseImage(frame.kind);
			mask = new AnimFrame(pixels, frame.width, frame.height, this.orientation);
			ResourceManager.putFrame(frame, regionIndex, this.orientation, mask);
			
		}
		return mask;
	}

	/**
	 * Resets the sprite so the object can be reused; the origin is kept. Any method that touches
	 * frames or sequence needs start again afterwards.
	 */
	@Override
	public final void update() {
		playing = false;
		listener = null;
		orientation = 0;
		sheet = null;
		textures = null;
		frames = null;
		sequence = null;
		elapsed = 0;
		frameIndex = 0;
		idle = true;
		resumeSequence = null;
		drawWidth = 0;
		drawHeight = 0;
		offsetX = null;
		offsetY = null;
	}

	/**
	 * Needs frames to be loaded. Flipped types swap width and height, so a 32x48 sheet gives
	 * drawWidth 48 and drawHeight 32.
	 */
	public final void setOrientation(int type) {
		this.orientation = type;
		for (int i = 0; i < frames.length; i++) {
			fitFrame(i);
		}
		if (LevelRenderer.isFlipped(type)) {
			this.drawWidth = sheet.screenY;
			this.drawHeight = sheet.screenX;
		} else {
			this.drawWidth = sheet.screenX;
			this.drawHeight = sheet.screenY;
		}
	}

	public final void setOrigin(int x, int y) {
		this.originX = x;
		this.originY = y;
	}

	/**
	 * Orientation and origin are reset before loadSequence so the offsets are computed for the
	 * unrotated placement at 0,0. idle and playing are left as they are.
	 */
	public final void start(int sprite, int animation, TextBlock l) {
		this.sheet = ResourceManager.getModel(sprite);
		this.listener = l;
		orientation = 0;
		setOrigin(0, 0);
		loadSequence(animation);
	}

	/**
	 * Ignored while not idle. resumeSequence is captured only when nothing is playing, so starting
	 * a second sequence over a looping one keeps the first return target.
	 */
	public final void playSequence(int sequence, boolean loop) {
		if (idle) {
			if (!playing) {
				resumeSequence = this.sequence;
			}
			// setSequence clears playing, so the flag has to be set after this call.
			setSequence(sequence);
			playing = true;
			// loop true keeps idle set, so later calls can interrupt the sequence; false locks it
			// until it ends.
			idle = loop;
		}
	}

	/**
	 * Example: with a step time y of 100 and elapsed 250, frameIndex grows by 2 and the leftover
	 * 50 is dropped; with x of 4 frames, an index of 5 wraps to 1. Returns false only after
	 * resuming to a sequence with one frame or fewer.
	 */
	public final boolean advance(long delta) {
		boolean hasAnimation = true;
		elapsed += delta;
		short time = sequence.y;
		if (time <= elapsed) {
			// The cast binds to elapsed before the division.
			frameIndex += (int) elapsed / time;
			elapsed = 0;
			if (frameIndex >= this.sequence.x) {
				if (playing) {
					if (resumeSequence != null) {
						int finishedId = sequence.id;
						idle = true;
						// idle must be set first, because setSequence ignores calls while it is
						// false; setSequence also resets elapsed and playing.
						setSequence(resumeSequence.id);
						resumeSequence = null;
						playing = false;
						hasAnimation = getFrameCount() > 1;
						// The listener is notified after the switch, with the id of the sequence
						// that just finished.
						GameMain.handleAction(finishedId, listener);
					} else
						throw new RuntimeException("Finished running once with no animation to resume to!");
				} else {
					frameIndex %= this.sequence.x;
				}
			}
			setFrameIndex(frameIndex);
		}
		return hasAnimation;
	}

	/**
	 * Places every frame at origin plus offset and tests each pair of frames across the two
	 * sprites, returning on the first overlap. The first test of a frame may decode a bitmap.
	 */
	public final boolean collidesWith(AnimatedSprite sprite) {
		for (int i = 0; i < frames.length; i++) {
			AnimFrame own = decodeFrame(i);
			int rx = originX + this.offsetX[i];
			int ry = originY + this.offsetY[i];
			for (int j = 0; j < sprite.frames.length; j++) {
				int xd = sprite.originX + sprite.offsetX[j];
				int yd = sprite.originY + sprite.offsetY[j];
				AnimFrame other = sprite.decodeFrame(j);
				// The sprite further left receives the call, so the x delta passed is never
				// negative; the y delta may be. Equal x values take the else branch with a delta
				// of 0.
				if (rx > xd) {
					if (other.overlaps(own, rx - xd, ry - yd)) {
						return true;
					}
				} else if (own.overlaps(other, xd - rx, yd - ry)) {
					return true;
				}

			}
		}
		return false;
	}

	/**
	 * Ignored while not idle. It clears playing so the new sequence wraps at its end, but it
	 * leaves resumeSequence as it is.
	 */
	public final void setSequence(int id) {
		if (idle) {
			loadSequence(id);
			this.elapsed = 0;
			this.playing = false;
		}
	}

	public final boolean isIdle() {
		return idle;
	}

	public final int getFrameCount() {
		return sequence.x;
	}

	public final void release() {
		// Pending batched draws are sent to the painter before the frame images are released.
		GlSurfaceRenderer.batchPainter.flush();
		for (int i = 0; i < frames.length; i++) {
			ResourceManager.releaseImage(frames[i].kind);
		}
		sequence = null;
		offsetX = null;
		offsetY = null;
		frames = null;
		textures = null;
		listener = null;
	}

	/**
	 * Resets the GL matrix, then queues one quad per frame at the screen center offset plus origin
	 * plus frame offset. The region is chosen by frameIndex in the same way as in decodeFrame.
	 */
	public final void draw() {
		GlSurfaceRenderer.gl10.glLoadIdentity();
		BatchPainter p = GlSurfaceRenderer.batchPainter;
		for (int i = 0; i < this.frames.length; i++) {
			SpriteFrame frame = frames[i];
			Texture t = this.textures[i];
			int idx;
			if (frame.offsets.length > 1)
				idx = frame.offsets[frameIndex];
			else
				idx = frame.offsets[0];
			int gx = GameMain.centerOffsetX + this.originX + this.offsetX[i];
			int gy = GameMain.centerOffsetY + this.originY + this.offsetY[i];
			short[] region = frame.pixels[idx];
			// the orientation selects the rotation angle and the mirror mode of the painter
			switch (this.orientation) {
			case 1:
				p.draw(t, gx, gy, frame.width, frame.height, region[0], region[1], region[2], region[3], 180f, 2);
				break;
			case 2:
				p.draw(t, gx, gy, frame.width, frame.height, region[0], region[1], region[2], region[3], 0f, 2);
				break;
			case 3:
				p.draw(t, gx, gy, frame.width, frame.height, region[0], region[1], region[2], region[3], 180f, 0);
				break;
			case 4:
				p.draw(t, gx, gy, frame.width, frame.height, region[0], region[1], region[2], region[3], 270f, 2);
				break;
			case 5:
				p.draw(t, gx, gy, frame.width, frame.height, region[0], region[1], region[2], region[3], 90f, 0);
				break;
			case 6:
				p.draw(t, gx, gy, frame.width, frame.height, region[0], region[1], region[2], region[3], 270f, 0);
				break;
			case 7:
				p.draw(t, gx, gy, frame.width, frame.height, region[0], region[1], region[2], region[3], 90f, 2);
				break;
			// Covers orientation 0 and any value outside 1 to 7: no rotation, mode 0.
			default:
				p.draw(t, gx, gy, frame.width, frame.height, region[0], region[1], region[2], region[3], 0f, 0);
			}
		}
	}
}
