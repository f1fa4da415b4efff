/*
 * Pooled text item holding character data plus optional line info, a LayoutEngine and an
 * AnimatedSprite, all taken from ResourceManager pools by three static obtain methods that differ
 * in how much they set up. Each block draws a new serial from the shared Viewport.nextId counter.
 * update(long) forwards time to the layout engine when there is one, and update() drops every
 * reference and resets recycled.
 */
package app.math;

import game.math.Updatable;
import platforms.Android.AnimatedSprite;
import platforms.render.ResourceManager;

public final class TextBlock implements Updatable, platforms.render.Updatable {
	public LayoutEngine	layoutEngine;
	public LevelRenderer		lineInfo;
	public short[]		chars;
	public int			serialNumber;
	private AnimatedSprite			target;
	private int			anchorX		= -1;
	private int			anchorY		= -1;
	private boolean		cameraRelative	= false;
	public boolean		recycled	= false;

	public TextBlock() {
		assignSerial();
	}

	public static TextBlock obtainBare(short[] iconData) {
		// Only the characters are kept and the other three references are cleared, so update(long)
		// does nothing for this block.
		TextBlock block = (TextBlock) ResourceManager.obtainPooled(2);
		block.assignSerial();
		block.target = null;
		block.lineInfo = null;
		block.chars = iconData;
		block.layoutEngine = null;
		return block;
	}

	public static TextBlock obtainLaidOut(short[] iconData, int spriteX, int spriteY, int width, int height, int x, int y, int depth, int[] lineHeights, boolean cameraRelative) {
		TextBlock block = (TextBlock) ResourceManager.obtainPooled(2);
		block.assignSerial();
		block.chars = iconData;
		LevelRenderer lineInfo;
		// With null lineHeights no line info is made, and the engine is set up with null.
		if (lineHeights != null) {
			lineInfo = (LevelRenderer) ResourceManager.obtainPooled(3);
			lineInfo.init(block, lineHeights);
		} else {
			lineInfo = null;
		}
		block.layoutEngine = (LayoutEngine) ResourceManager.obtainPooled(0);
		AnimatedSprite sprite = (AnimatedSprite) ResourceManager.obtainPooled(1);
		block.lineInfo = lineInfo;
		block.target = sprite;
		block.anchorY = spriteY;
		// anchorX/Y and cameraRelative must be set before layoutBlock, which reads them from the block.
		block.cameraRelative = cameraRelative;
		block.anchorX = spriteX;
		// Width and height are multiplied by 2880 before they reach the engine.
		layoutBlock(block, x, y, depth, width * 2880, height * 2880);
		return block;
	}

	public static TextBlock obtainWithLayout(short[] chars, int boundW, int boundH, int ox, int oy, int depth, int[] lineHeights, boolean cameraRelative) {
		TextBlock block = (TextBlock) ResourceManager.obtainPooled(2);
		block.assignSerial();
		block.chars = chars;
		LevelRenderer lineInfo = (LevelRenderer) ResourceManager.obtainPooled(3);
		lineInfo.init(block, lineHeights);
		block.layoutEngine = (LayoutEngine) ResourceManager.obtainPooled(0);
		// Unlike obtainLaidOut, this always builds line info and sets up the engine without a
		// sprite.
		block.layoutEngine.init(boundW * 2880, boundH * 2880, lineInfo, cameraRelative);
		block.target = null;
		block.lineInfo = lineInfo;
		block.layoutEngine.setPosition(ox, oy);
		block.layoutEngine.setDepth(depth);
		block.layoutEngine.setVelocityX(0);
		block.layoutEngine.setVelocityY(0);
		return block;
	}

	private static void layoutBlock(TextBlock block, int x, int y, int depth, int width, int height) {
		block.target.start(block.anchorX, block.anchorY, block);
		AnimatedSprite sprite = block.target;
		block.layoutEngine.init(sprite, width, height, block.lineInfo, block.cameraRelative);
		block.layoutEngine.setPosition(x, y);
		block.layoutEngine.setDepth(depth);
		block.layoutEngine.setVelocity(0, 0);
		block.layoutEngine.resetAcceleration();
		block.layoutEngine.setMode(0);
	}

	private void assignSerial() {
		// Pre-increment, so serials start at 1 while nextId starts at 0.
		serialNumber = ++Viewport.nextId;
	}

	@Override
	public final void update() {
		recycled = false;
		// After this the block holds nothing; containsChar then fails because chars is null.
		chars = null;
		target = null;
		lineInfo = null;
		layoutEngine = null;
	}

	@Override
	public final void update(long millis) {
		if (layoutEngine != null) {
			layoutEngine.update(millis);
		}
	}

	public final boolean containsChar(short ch) {
		boolean found = false;
		for (int i = 0; i < chars.length; i++) {
			if (chars[i] == ch) {
				found = true;
				break;
			}
		}
		return found;
	}
}
