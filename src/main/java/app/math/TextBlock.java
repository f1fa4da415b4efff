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
	private boolean		reverse		= false;
	public boolean		recycled	= false;

	public TextBlock() {
		assignSerial();
	}

	/**
	 * Pooled block with only chars set; layoutEngine stays null, so setTime does nothing.
	 */
	public static TextBlock obtainBare(short[] iconData) {
		TextBlock lineBuffer = (TextBlock) ResourceManager.obtainPooled(2);
		lineBuffer.assignSerial();
		lineBuffer.target = null;
		lineBuffer.lineInfo = null;
		lineBuffer.chars = iconData;
		lineBuffer.layoutEngine = null;
		return lineBuffer;
	}

	/**
	 * Width and height are given in whole units and scaled by 2880 before layout; lineHeights may
	 * be null.
	 */
	public static TextBlock obtainLaidOut(short[] iconData, int spriteX, int spriteY, int width, int height, int x, int y, int anchor, int[] lineHeights, boolean useGrid) {
		TextBlock lineBuffer = (TextBlock) ResourceManager.obtainPooled(2);
		lineBuffer.assignSerial();
		lineBuffer.chars = iconData;
		LevelRenderer lineInfo;
		if (lineHeights != null) {
			lineInfo = (LevelRenderer) ResourceManager.obtainPooled(3);
			lineInfo.init(lineBuffer, lineHeights);
		} else {
			lineInfo = null;
		}
		// Pool kinds used here: 0 layout engine, 1 sprite, 2 text block, 3 line info.
		lineBuffer.layoutEngine = (LayoutEngine) ResourceManager.obtainPooled(0);
		AnimatedSprite sprite = (AnimatedSprite) ResourceManager.obtainPooled(1);
		lineBuffer.lineInfo = lineInfo;
		lineBuffer.target = sprite;
		lineBuffer.anchorY = spriteY;
		// anchorX/Y and reverse must be set before layoutBlock, which reads them from the block.
		lineBuffer.reverse = useGrid;
		lineBuffer.anchorX = spriteX;
		layoutBlock(lineBuffer, x, y, anchor, width * 2880, height * 2880);
		return lineBuffer;
	}

	public static TextBlock obtainWithLayout(short[] chars, int boundW, int boundH, int ox, int oy, int pivot, int[] lineHeights, boolean anySize) {
		TextBlock lineBuffer = (TextBlock) ResourceManager.obtainPooled(2);
		lineBuffer.assignSerial();
		lineBuffer.chars = chars;
		LevelRenderer lineInfo = (LevelRenderer) ResourceManager.obtainPooled(3);
		lineInfo.init(lineBuffer, lineHeights);
		lineBuffer.layoutEngine = (LayoutEngine) ResourceManager.obtainPooled(0);
		lineBuffer.layoutEngine.init(boundW * 2880, boundH * 2880, lineInfo, anySize);
		lineBuffer.target = null;
		lineBuffer.lineInfo = lineInfo;
		lineBuffer.layoutEngine.setPosition(ox, oy);
		lineBuffer.layoutEngine.setRotation(pivot);
		lineBuffer.layoutEngine.setVelocityX(0);
		lineBuffer.layoutEngine.setVelocityY(0);
		return lineBuffer;
	}

	private static void layoutBlock(TextBlock lineBuffer, int x, int y, int anchor, int width, int height) {
		// The sprite has to be started before initAnimated takes it.
		lineBuffer.target.start(lineBuffer.anchorX, lineBuffer.anchorY, lineBuffer);
		AnimatedSprite sprite = lineBuffer.target;
		lineBuffer.layoutEngine.init(sprite, width, height, lineBuffer.lineInfo, lineBuffer.reverse);
		lineBuffer.layoutEngine.setPosition(x, y);
		lineBuffer.layoutEngine.setRotation(anchor);
		lineBuffer.layoutEngine.setVelocity(0, 0);
		lineBuffer.layoutEngine.resetRotation();
		lineBuffer.layoutEngine.setMode(0);
	}

	private void assignSerial() {
		// Serials are shared, unsynchronized, through Viewport.nextId and are renewed on each
		// reuse from the pool.
		serialNumber = ++Viewport.nextId;
	}

	@Override
	public final void update() {
		recycled = false;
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

	/**
	 * Throws if chars is null, as it is after update.
	 */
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
