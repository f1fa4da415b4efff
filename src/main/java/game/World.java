/*
 * Keeps every live sprite in a slot table, where slot 0 holds the backdrop or null, and paints
 * them from a back layer and a front layer, each sorted by depth. Sprites are also indexed by char
 * type in groups, and animated ones in movingSet. Removal is deferred: markDirty queues slots and
 * flushDirty later removes them, while markPending queues slots whose type handlers processPending
 * runs. The view follows a focus sprite and is clamped to the level size once a focus has been
 * set. update runs every slot's update, drops finished animations, then compacts the lists.
 */
package game;

import app.math.GameData;
import app.math.IntHashtable;
import app.math.IntList;
import app.math.LayoutEngine;
import app.math.LevelRenderer;
import app.math.TextBlock;
import app.math.TiledPage;
import game.math.Updatable;
import app.timer.TimerQueue;
import platforms.Android.GlSurfaceRenderer;
import platforms.Android.GraphicsContext;
import platforms.render.ResourceManager;

import java.util.Enumeration;
import java.util.Timer;
import java.util.Vector;

public final class World implements Updatable {
	/**
	 * Width of the view window in world units, used by getViewX to clamp against the level width.
	 */
	static final int DEFAULT_VIEW_WINDOW_X = 2304000;

	static final int DEFAULT_VIEW_WINDOW_Y = 1382400;

	public static int viewX = 0;

	public static int viewY = 0;

	/**
	 * Incremented on each real change of viewX or viewY, so callers can detect a moved view by
	 * comparing counts.
	 */
	public static int viewChanges = 0;

	public static int offsetX = 0;

	public static int offsetY = 0;

	public static int marginX = 0;

	public static int marginY = 0;
	
	/**
	 * One list of slot indices per char type; addSprite and removeSprite change a list only for
	 * types whose typeFlags entry has bit 2.
	 */
	public static IntList[] groups = new IntList[94];

	/**
	 * Keys are slots added since the last update, which clears it at its start; only key presence
	 * matters.
	 */
	public static IntHashtable dirtyTracker;

	/**
	 * A nonzero count means the group is being iterated. addSprite and removeSprite then clone the
	 * list before changing it, so the loop in processPending keeps a stable list.
	 */
	public static int[] groupRefCounts;

	private static World instance = null;
	
	private TextBlock cachedSprite;
	
	private int lastFocusY;

	private int lastFocusX;

	private static TextBlock focusSprite = null;

	/**
	 * Stays true until setFocus is first called; while true, getViewX and getViewY skip clamping
	 * to the level.
	 */
	private static boolean boundsFree = true;

	/**
	 * Shared value stored under every key in dirtyTracker.
	 */
	private static Object lock = new Object();

	private Timer timer;
	
    /**
     * Slot held in cachedSprite by getSpriteAt; -1 means no cache, and it is reset whenever slot
     * contents change.
     */
    private int cachedIndex = -1;

	public boolean updating = false;

	/**
	 * Bit flags per char type: 1 scene defaults, 2 group membership, 8 pending handlers, 0x10 tick
	 * pairs, 0x20 crop timers.
	 */
	final static int[] typeFlags = GameData.spriteData[52];

	/**
	 * Painted after backSprites, so these sprites draw on top of the back layer.
	 */
	public Vector frontSprites = new Vector();

	private Vector backSprites = new Vector();

	/**
	 * Slots whose view has more than one frame; loops skip entries equal to -1, and update
	 * compacts the list.
	 */
	private IntList movingSet = new IntList();

	private Vector allSprites = new Vector();
	
	/**
	 * Free list of slots released by removeSprite; addSprite takes the last one first.
	 */
	private IntList spriteSlots = new IntList(256);

	/**
	 * Slots queued for removal; Integer.MAX_VALUE as the first entry makes flushDirty clear
	 * everything.
	 */
	private IntList dirtySlots = new IntList(128);
	
	private IntList pendingSlots = new IntList(128);

	private int scrollAccumX = 0;

	private int scrollAccumY = 0;

	private TiledPage backdrop = null;

	private World selfRef = this;

	/**
	 * Groups must exist before clearAll runs. The table is empty at this point, so clearAll only
	 * seeds slot 0 and never reaches groupRefCounts, which is why that array can be allocated
	 * afterwards.
	 */
	private World() {
		for (int i = 0; i < groups.length; i++) {
			groups[i] = new IntList(32);
		}
		dirtyTracker = new IntHashtable();
		setTimer(new Timer());
		clearAll();
		groupRefCounts = new int[groups.length];
	}

	/**
	 * Created lazily on the first call, with no synchronization.
	 */
	public static World getInstance() {
		if (instance == null)
			instance = new World();
		return instance;
	}

	private void setTimer(Timer timer) {
		this.timer = timer;
	}

	// Inserts by ascending depth; sprites with depth Integer.MAX_VALUE are appended.
	private static void insertSpriteSorted(Vector spriteList, TextBlock newSprite) {
		if (spriteList.size() == 0 || newSprite.layoutEngine.getDepth() == Integer.MAX_VALUE) {
			spriteList.addElement(newSprite);
			return;
		}
		// The binary search runs only when depth is below the last element's depth; otherwise the
		// sprite is appended. On equal depths the search moves right, so a new sprite lands after
		// existing sprites of the same depth. For depths [1,3,3,5], inserting 3 stops at the
		// middle 3, whose next entry is 5, and inserts at 3. Inserting 2 narrows to index 0 (depth
		// 1), and since 2 >= 1 it is inserted at 1.
		int i0 = 0, i1 = spriteList.size(), iMiddle = 0;
		int depth = newSprite.layoutEngine.getDepth();
		if (depth < ((TextBlock) spriteList.elementAt(0)).layoutEngine.getDepth()) {
			spriteList.insertElementAt(newSprite, 0);
			return;
		}
		if (depth < ((TextBlock) spriteList.elementAt(spriteList.size() - 1)).layoutEngine.getDepth()) {
			final int[] depths = {0};
            while (i0 < i1) {
			    iMiddle = (i0 + i1) / 2;
				depths[0] = ((TextBlock) spriteList.elementAt(iMiddle)).layoutEngine.getDepth();
				if (depth < depths[0]) {
					i1 = iMiddle;
				} else if (depth > depths[0]) {
					i0 = iMiddle + 1;
				} else if (depth == ((TextBlock) spriteList.elementAt(iMiddle + 1)).layoutEngine
						.getDepth()) {
					i0 = iMiddle + 1;
				} else {
					break;
				}
			}
			spriteList.insertElementAt(newSprite, depth >= depths[0] ? iMiddle + 1 : iMiddle);
		} else {
		    spriteList.addElement(newSprite);
		}
	}

	/**
	 * Draws in list order, so sprites later in the list cover earlier ones.
	 */
	private static final void paintSprites(final GraphicsContext g, final Vector spriteList) {
		Enumeration e = spriteList.elements();
        while (e.hasMoreElements()) {
			TextBlock sprite = (TextBlock) e.nextElement();
			sprite.layoutEngine.draw(g);
		}
	}

	/**
	 * Only a real change counts. With fromSprite true, every sprite's viewport is refreshed at
	 * once. The result is false on every path.
	 */
	private boolean setViewX(int vx, boolean fromSprite) {
		if (viewX != vx) {
			viewX = vx;
			viewChanges++;
			if (fromSprite) {
				updateSpriteViewports();
			}
		}
		return false;
	}

	/**
	 * Sets both axes without refreshing each one, then refreshes all sprites once.
	 */
	private void setView(int vx, int vy) {
		setViewX(vx, false);
		setViewY(vy, false);
		updateSpriteViewports();
	}

	/**
	 * A sprite whose view advance returns false has finished animating and leaves movingSet. The
	 * loop bound is read once, before any removals.
	 */
	private void pruneMovingSprites(final long worldTime) {
		int movingCount = movingSet.size;
		for (int i = 0; i < movingCount; ++i) {
			if (movingSet.items[i] != -1) {
				TextBlock sprite = getSpriteAt(movingSet.items[i]);
				if (sprite != null && !sprite.layoutEngine.view.advance(worldTime)) {
					movingSet.removeValue(movingSet.items[i]);
				}
			}
		}
	}

	/**
	 * The screen is cleared only when there is no backdrop or the backdrop is flipped. Then the
	 * backdrop, back layer and front layer are drawn, and the batch painter is flushed last.
	 */
	private void paintFrame(final GraphicsContext g, int clearColor) {
		if (backdrop == null || backdrop.isFlipped()) {
			g.setColor(clearColor);
			g.fillRect(0, 0, GameLoop.zoneWidth, GameLoop.zoneHeight);
		}
		if (backdrop != null) {
			backdrop.getBuffer().draw();
		}
		paintSprites(g, backSprites);
        paintSprites(g, frontSprites);
		GlSurfaceRenderer.batchPainter.flush();
	}

	private boolean setViewY(int vy, boolean fromSprite) {
		if (viewY != vy) {
			viewY = vy;
			viewChanges++;
			if (fromSprite) {
				updateSpriteViewports();
			}
		}
		return false;
	}

	/**
	 * Computes the view X the focus sprite needs without applying it. The view scrolls when the
	 * sprite's left edge passes viewX + offsetX, or its right edge passes that plus marginX. For
	 * example, viewX 0, offsetX 100, marginX 1000 and a sprite at 1500 with width 200 give a right
	 * edge of 1700 > 1100, so newX = 1700 - 100 - 1000 = 600.
	 */
	public static int getViewX() {
		if (focusSprite == null)
			return viewX;
		GameMain gm = GameMain.instance;
		LayoutEngine le = focusSprite.layoutEngine;
		int newX;
		int spriteLeft = le.getWorldX();
		int spriteRight = le.getWorldX() + le.getSpriteWidth();
		int screenLeft = viewX + offsetX;
		int screenRight = viewX + offsetX;
		int marginRight = screenRight + marginX;
		newX = viewX;
		if (spriteLeft < screenLeft) {
			newX = spriteLeft - offsetX;
		} else if (spriteRight > marginRight) {
			newX = spriteRight - offsetX - marginX;
		}
		// When bounds are active and the level is at least one window wide, the view is clamped to
		// [0, levelWidth - DEFAULT_VIEW_WINDOW_X]; e.g. levelWidth 3000000 caps newX at 696000.
		if (!boundsFree && gm.levelWidth >= DEFAULT_VIEW_WINDOW_X) {
			if (newX + DEFAULT_VIEW_WINDOW_X > gm.levelWidth) {
				newX = gm.levelWidth - DEFAULT_VIEW_WINDOW_X;
			}
			if (newX < 0) {
				newX = 0;
			}

		}
		return newX;
	}

	/**
	 * Vertical counterpart of getViewX, using sprite height, offsetY and marginY.
	 */
	public static int getViewY() {
		if (focusSprite == null)
			return viewY;
		GameMain gm = GameMain.instance;
		LayoutEngine le = focusSprite.layoutEngine;
		int newY;
		int spriteTop = le.getWorldY();
		int spriteBottom = le.getWorldY() + le.getSpriteHeight();
		int screenTop = viewY + offsetY;
		int screenBottom = viewY + offsetY;
		int marginBottom = screenBottom + marginY;
		newY = viewY;
		if (spriteTop < screenTop) {
			newY = spriteTop - offsetY;
		} else if (spriteBottom > marginBottom) {
			newY = spriteBottom - offsetY - marginY;
		}
		// Same clamp on the vertical axis against levelHeight and DEFAULT_VIEW_WINDOW_Y.
		if (!boundsFree && gm.levelHeight >= DEFAULT_VIEW_WINDOW_Y) {
			if (newY + DEFAULT_VIEW_WINDOW_Y > gm.levelHeight) {
				newY = gm.levelHeight - DEFAULT_VIEW_WINDOW_Y;
			}
			if (newY < 0) {
				newY = 0;
			}
		}
		return newY;
	}

	private void addMovingSprite(int worldIndex) {
		movingSet.add(worldIndex);
	}

	/**
	 * Hands the view, layout engine, line info and sprite to ResourceManager.recycle with kinds 1,
	 * 0, 3 and 2. It then takes the sprite out of both layers, movingSet and the focus, empties
	 * the slot, pushes the slot onto the free list, and cancels its timer events.
	 */
	private void removeSprite(int worldIndex) {
		TextBlock sprite = getSpriteAt(worldIndex);

		if (sprite.layoutEngine != null) {
			if (sprite.layoutEngine.view != null)
				ResourceManager.recycle(sprite.layoutEngine.view, 1);
			ResourceManager.recycle(sprite.layoutEngine, 0);
		}
		if (sprite.lineInfo != null)
			ResourceManager.recycle(sprite.lineInfo, 3);
		ResourceManager.recycle(sprite, 2);

		backSprites.removeElement(sprite);
		frontSprites.removeElement(sprite);

		if (sprite == null)
			throw new IllegalArgumentException("element does not exist in sprite vector");
		if (sprite.layoutEngine != null && sprite.layoutEngine.view != null) {
			movingSet.removeValue(worldIndex);
		}
		if (focusSprite == sprite) {
			setFocus(null);
		}
		allSprites.setElementAt(null, worldIndex);
		cachedIndex = -1;
		spriteSlots.add(worldIndex);
		TimerQueue.getInstance().cancelEvents(worldIndex);

		// Undoes each char type's registrations. Group lists are copied first if they are being
		// iterated, and tick pairs are cleared at most once per sprite.
		short[] chars = sprite.chars;
		if (chars != null) {
			boolean removedResource = false;
			boolean removedTile = false;
			for (int i = chars.length - 1; i >= 0; --i) {
				if ((typeFlags[chars[i]] & 2) != 0) {
					if (groups[chars[i]] == null) {
						throw new RuntimeException("Group " + chars[i] + " doesn't exist although it should!");
					}
					if (groupRefCounts[chars[i]] > 0) {
						groups[chars[i]] = groups[chars[i]].clone();
						groupRefCounts[chars[i]] = 0;
					}
					groups[chars[i]].removeValue(worldIndex);
				}
				if ((typeFlags[chars[i]] & 1) != 0) {
					SceneLoader.clearSpriteDefaults(chars[i], worldIndex);
				}
				if (!removedResource && (typeFlags[chars[i]] & 0x10) != 0) {
					TickScheduler.clearPairsFor(worldIndex);
					removedResource = true;
				}
				// Runs once for any sprite with at least one char.
				if (!removedTile) {
					TileFlagTracker.getInstance().forget(worldIndex);
					removedTile = true;
				}
				// Crop timer tables are keyed by slot and cleared per char type.
				if ((typeFlags[chars[i]] & 0x20) != 0) {
					if (chars[i] == 25) {
						CropTicker.wiltTimes.remove(worldIndex);
					}
					if (chars[i] == 55) {
						CropTicker.growthTimes.remove(worldIndex);
					}
					if (chars[i] == 27) {
						CropTicker.waterTimes.remove(worldIndex);
					}
					if (chars[i] == 26) {
						CropTicker.stageTimes.remove(worldIndex);
					}
					if (chars[i] == 26) {
						CropTicker.pestTimes.remove(worldIndex);
					}
					if (chars[i] == 41) {
						CropTicker.fertilizeTimes.remove(worldIndex);
					}
					if (chars[i] == 35) {
						CropTicker.harvestTimes.remove(worldIndex);
					}
					if (chars[i] == 30) {
						CropTicker.blightTimes.remove(worldIndex);
					}
					if (chars[i] == 32) {
						CropTicker.sproutTimes.remove(worldIndex);
					}
					if (chars[i] == 87) {
						CropTicker.bloomTimes.remove(worldIndex);
					}
				}
			}
		}
		// Released last, after every lookup that still reads the sprite's engine.
		if (sprite.layoutEngine != null)
			sprite.layoutEngine.release();
	}

	/**
	 * moveBy(0, 0) reapplies each position against the current view. The focus sprite is skipped
	 * because updateView moves it itself.
	 */
	private void updateSpriteViewports() {
		int spriteCount = allSprites.size();
		if (backdrop != null)
			backdrop.moveBy(0, 0);
		for (int i = 0; i < spriteCount; ++i) {
			Updatable w = (Updatable) allSprites.elementAt(i);
			TextBlock sprite = null;
			if (w == null || w == focusSprite)
				continue;

			if (!(w instanceof TextBlock))
				continue;

			sprite = (TextBlock) w;

			if (sprite.layoutEngine != null) {
				sprite.layoutEngine.moveBy(0, 0);
			}
		}
	}

	/**
	 * The most recently freed slot is reused and the cache reset; with no free slot the sprite is
	 * appended. New sprites always join frontSprites. sprite.chars is read without a null check,
	 * so it must be non-null.
	 */
	public final int addSprite(TextBlock sprite) {
		int slot = 0;
		if (spriteSlots.count == 0) {
			allSprites.addElement(sprite);
			slot = allSprites.size() - 1;
		} else {
			slot = spriteSlots.items[spriteSlots.size - 1];
			spriteSlots.removeAt(spriteSlots.size - 1);
			allSprites.setElementAt(sprite, slot);
			cachedIndex = -1;
		}
		if (sprite.layoutEngine != null) {
			insertSpriteSorted(frontSprites, sprite);
			if (sprite.layoutEngine.view != null
					&& sprite.layoutEngine.view.getFrameCount() > 1) {
				addMovingSprite(slot);
			}
		}
		for (int i = sprite.chars.length - 1; i >= 0; --i) {
			if ((typeFlags[sprite.chars[i]] & 2) != 0) {
				if (groups[sprite.chars[i]] == null) {
					groups[sprite.chars[i]] = new IntList(32);
				}
				if (groupRefCounts[sprite.chars[i]] > 0) {
					groups[sprite.chars[i]] = groups[sprite.chars[i]].clone();
					groupRefCounts[sprite.chars[i]] = 0;
				}
				groups[sprite.chars[i]].add(slot);
			}
			if ((typeFlags[sprite.chars[i]] & 1) != 0) {
				SceneLoader.setSpriteDefaults(sprite.chars[i], slot);
			}
		}
		if (!dirtyTracker.containsKey(slot)) {
			dirtyTracker.put(slot, lock);
		}
		return slot;
	}

	/**
	 * Queues the slot unless it is already queued or a clear-all marker sits first; an empty queue
	 * always accepts.
	 */
	public final void markDirty(int index) {
		if (dirtySlots.count == 0 || dirtySlots.items[0] != Integer.MAX_VALUE
				&& !dirtySlots.contains(index)) {
			dirtySlots.add(index);
		}
	}

	/**
	 * Listeners run before pruning, so animations advanced in this tick are judged with the same
	 * worldTime. Compaction comes last so that loops over the lists never see them shift.
	 */
	@Override
	public final void update(long worldTime) {
		dirtyTracker.clear();
		updateListeners(worldTime);
		pruneMovingSprites(worldTime);
		spriteSlots.compact();
		spriteSlots.trimToSize();
		movingSet.compact();
		movingSet.trimToSize();
		for (int i = 0, count = groups.length; i < count; ++i) {
			if (groups[i] != null) {
				groups[i].compact();
				groups[i].trimToSize();
			}
		}
	}

	/**
	 * The backdrop lives in slot 0, so updateListeners updates it too. Slot 0 must exist, which
	 * clearAll ensures.
	 */
	public final void setBackdrop(TiledPage bg) {
		if (backdrop != null) {
			backdrop.clearBuffer();
		}
		backdrop = bg;
		allSprites.setElementAt(backdrop, 0);
	}

	/**
	 * The sprite is removed from both layers first, so it ends up in exactly one, re-sorted by its
	 * current depth.
	 */
	public final void moveSpriteLayer(TextBlock textBlock, boolean toBack) {
		if (toBack) {
			frontSprites.removeElement(textBlock);
			backSprites.removeElement(textBlock);
			insertSpriteSorted(backSprites, textBlock);
		} else {
			backSprites.removeElement(textBlock);
			frontSprites.removeElement(textBlock);
			insertSpriteSorted(frontSprites, textBlock);
		}
	}

	/**
	 * Changes apply only when the view is idle. playSequence always counts as moving, while
	 * setSequence counts only if it leaves more than one frame. movingSet changes only when moving
	 * turns on or off.
	 */
	public final void setAnimationSequence(TextBlock sprite, int type, boolean add, boolean fromFront) {
		if (sprite.layoutEngine.view.isIdle()) {
			boolean wasMoving = sprite.layoutEngine.view.getFrameCount() > 1
					|| sprite.layoutEngine.view.playing;
			boolean isMoving = true;
			if (add) {
				sprite.layoutEngine.view.playSequence(type, fromFront);
			} else {
				sprite.layoutEngine.view.setSequence(type);
				if (sprite.layoutEngine.view.getFrameCount() <= 1) {
					isMoving = false;
				}
			}
			if (wasMoving && !isMoving) {
				movingSet.removeValue(indexOfSprite(sprite));
			} else if (!wasMoving && isMoving) {
				addMovingSprite(indexOfSprite(sprite));
			}
		}
	}

	/**
	 * Enables level clamping from now on, even for null. Setting the last position to
	 * Integer.MAX_VALUE forces the next updateView to recompute.
	 */
	public final void setFocus(TextBlock tb) {
		focusSprite = tb;
		boundsFree = false;
		lastFocusX = Integer.MAX_VALUE;
		lastFocusY = Integer.MAX_VALUE;
	}

	public final void paint(GraphicsContext g, int clearColor) {
		g.setClip(0, 0, GameLoop.zoneWidth, GameLoop.zoneHeight);
		paintFrame(g, clearColor);
	}

	/**
	 * Tells a reused slot apart from its earlier occupant by comparing serial numbers.
	 */
	public final boolean slotHasSerial(int spriteIndex, int serialNumber) {
		TextBlock sprite = (TextBlock) allSprites.elementAt(spriteIndex);
		if (sprite == null)
			return false;
		return (sprite.serialNumber == serialNumber);    
	}

	public final int indexOfSprite(TextBlock tb) {
		return allSprites.indexOf(tb);
	}

	/**
	 * Starts at 1 because slot 0 holds the backdrop, which was already cleared above. Slot 0 is
	 * then reseeded with null.
	 */
	public final void clearAll() {
		if (backdrop != null) {
			backdrop.clearBuffer();
			backdrop = null;
		}
		for (int i = 1; i < allSprites.size(); ++i) {
			Object o = allSprites.elementAt(i);
			if (o != null)
				removeSprite(i);
		}
		allSprites.removeAllElements();
		spriteSlots.clear();
		movingSet.clear();
		dirtySlots.clear();
		allSprites.addElement(null);
		cachedSprite = null;
		cachedIndex = -1;
	}

	public final void markPending(int i) {
		if (!pendingSlots.contains(i)) {
			pendingSlots.add(i);
		}
	}

	/**
	 * Returns null past the end of the table or for an empty slot. A hit on cachedIndex skips the
	 * Vector lookup.
	 */
	public final TextBlock getSpriteAt(int index) {
		if (index == cachedIndex)
			return cachedSprite;
		if (allSprites.size() <= index) return null;
		cachedIndex = index;
		cachedSprite = (TextBlock) allSprites.elementAt(index);
		return cachedSprite;
	}

	/**
	 * Entries equal to -1 are skipped. A leading Integer.MAX_VALUE clears the whole world instead
	 * of removing single slots.
	 */
	public final void flushDirty() {
		if (dirtySlots.count > 0) {
			if (dirtySlots.items[0] != Integer.MAX_VALUE) {
				for (int i0 = 0, i1 = dirtySlots.size; i0 < i1; ++i0) {
					if (dirtySlots.items[i0] != -1) {
						removeSprite(dirtySlots.items[i0]);
					}
				}
			} else
				clearAll();
		}
		dirtySlots.clear();
		cachedSprite = null;
		cachedIndex = -1;
	}

	/**
	 * Includes slot 0, so the backdrop is updated along with the sprites.
	 */
	private void updateListeners(long now) {
		Updatable listener = null;
		for (int i = 0, count = allSprites.size(); i < count; ++i) {
			listener = (Updatable) allSprites.elementAt(i);
			if (listener != null)
				listener.update(now);
		}
	}

	/**
	 * Every pending sprite is flagged recycled before any handler runs, so handlers see the whole
	 * batch as recycled.
	 */
	public final void processPending() {
		updating = true;

		for (int i = 0; i < pendingSlots.size; ++i) {
			if (pendingSlots.items[i] != -1) {
				TextBlock ts = getSpriteAt(pendingSlots.items[i]);
				ts.recycled = true;
			}
		}
		// selfId is used as the current sprite index while handlers run, so its real value is
		// saved here and restored after the loop.
		int savedSelfId = GameData.selfId;

		for (int i = 0; i < pendingSlots.size; ++i) {
			if (pendingSlots.items[i] == -1)
				continue;
			int spriteIndex = pendingSlots.items[i];

			TextBlock sprite = getSpriteAt(spriteIndex);
			sprite.recycled = true;

			for (int i2 = sprite.chars.length - 1; i2 >= 0; --i2) {
				GameData.selfId = spriteIndex;
				GameData.cursorSprite = sprite;
			}
			for (int i2 = sprite.chars.length - 1; i2 >= 0; --i2) {
				GameData.cursorSprite = sprite;
				GameData.selfId = spriteIndex;
				if ((typeFlags[sprite.chars[i2]] & 8) != 0) {
					switch (sprite.chars[i2]) {
					case 87: {
						// Raising the ref count while iterating makes any add or remove on group
						// 87 clone the list instead of changing it. Each member becomes cursorId
						// and is checked against the current sprite's bugs value plus 2880.
						IntList bugs = groups[87];
						groupRefCounts[87]++;
						for (int i3 = 0; i3 < bugs.size; ++i3) {
							if (bugs.items[i3] == -1)
								continue;
							FarmController.checkSlotTable(
									GameData.cursorId = bugs.items[i3],
									(int) (((Integer) GameData.bugs.get(GameData.selfId)).intValue() + 2880L));
						}
						if ((--groupRefCounts[87]) < 0) {
							groupRefCounts[87] = 0;
						}
					}
						break;
					default:
						break;
					}
				}
			}
		}
		// Restores the value saved before the loop, then empties the queue.
		GameData.selfId = savedSelfId;
		pendingSlots.clear();
		updating = false;
	}

	public final void moveViewX(int x) {
		setViewX(x, true);
	}

	public final void clearPending() {
		pendingSlots.clear();
	}

	public final void moveViewY(int y) {
		setViewY(y, true);
	}

	public final LevelRenderer getSpriteShape(int spriteIndex) {
		return getSpriteAt(spriteIndex).lineInfo;
	}

	/**
	 * Recomputes only when the focus sprite has moved since the last call, and moves the view only
	 * if the target differs. Without a focus, both scroll accumulators are reset.
	 */
	public final void updateView() {
		if (focusSprite != null) {
			if (lastFocusX != focusSprite.layoutEngine.getX()
					|| lastFocusY != focusSprite.layoutEngine.getY()) {
				lastFocusX = focusSprite.layoutEngine.getX();
				lastFocusY = focusSprite.layoutEngine.getY();
				int vx = getViewX();
				int vy = getViewY();
				if (viewX != vx || viewY != vy) {
					setView(vx, vy);
				}
				focusSprite.layoutEngine.moveBy(0, 0);
			}
		} else {
			resetScrollX();
			resetScrollY();
		}
	}

	public final void resetScrollX() {
		scrollAccumX = 0;
	}

	public final void resetScrollY() {
		scrollAccumY = 0;
	}
}
