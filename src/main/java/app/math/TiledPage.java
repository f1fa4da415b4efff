/*
 * Keeps a fixed-size tile buffer over an unbounded grid whose tiles a subclass supplies through
 * computeTile. jumpTo sets the top-left tile and refills every cell. moveBy works out how many
 * whole tiles the position crossed, moves the kept tiles inside the buffer and asks computeTile
 * only for the newly exposed edges. The remainder within a tile becomes the buffer scroll. Unless
 * the layout marks the page as fixed, World.viewX and World.viewY are added to the position.
 */
package app.math;

import game.World;
import game.math.Updatable;
import platforms.Android.TileMap;
import platforms.render.ResourceManager;

public abstract class TiledPage extends ViewBase implements Updatable {
	/**
	 * Grid coordinates of the buffer's top-left tile; -1 until jumpTo or a shift sets them.
	 */
	private int			originTileX		= -1;
	private int			originTileY		= -1;
	/**
	 * View offset used on the previous call, so moveBy can recover the old tile.
	 */
	private int			lastOffsetX		= 0;
	private int			lastOffsetY		= 0;
	private int			baseX			= 0;
	private int			baseY			= 0;
	private int[]		settings;
	private TileMap		buffer;
	private int			pixelWidth;
	private int			pixelHeight;
	private boolean		fixedPosition;
	private boolean		flipped;
	private int			tileWidth;
	private int			tileHeight;
	private int			pivotX;
	private int			pivotY;

	protected TiledPage(int layoutId) {
		// The layout array holds rows at 0, columns at 1, tile width and height at 2 and 3, and
		// the fixed and flipped flags at 8 and 9.
		settings = ResourceManager.getLayout(layoutId);
		buffer = new TileMap(layoutId);
		pixelWidth = getCols() * getTileWidth();
		pixelHeight = getRows() * getTileHeight();
		fixedPosition = settings[8] != 0;
		flipped = settings[9] != 0;
		setSize(Viewport.scaleX(pixelWidth), Viewport.scaleY(pixelHeight));
		setVelocityX(0);
		setVelocityY(0);
		tileWidth = Viewport.scaleX(getTileWidth());
		tileHeight = Viewport.scaleY(getTileHeight());
		setBaseX(-tileWidth);
		setBaseY(-tileHeight);
		computeOffsets();
		// Pivot is one unscaled tile up and left; setBaseOffset subtracts the grid-converted
		// remainder from it.
		pivotX = -getTileWidth();
		pivotY = -getTileHeight();
	}

	private void putTile(int col, int row, int tile) {
		buffer.setTile(col, row, tile);
	}

	private void fillTiles() {
		for (int i = 0; i < getRows(); i++) {
			for (int j = 0; j < getCols(); j++) {
				putTile(j, i, computeTile(originTileX + j, originTileY + i));
			}
		}
	}

	private void setBaseOffset(int x, int y) {
		storeOffset(pivotX - Viewport.toGridX(x, false), pivotY - Viewport.toGridY(y, false));
	}

	// Moves the kept tiles inside the buffer by the tile offset, then refills the uncovered edges.
	private void shiftTiles(int offsetCol, int offsetRow) {
		originTileX += offsetCol;
		originTileY += offsetRow;
		int i;
		int j;
		// Each quadrant picks loop directions so every source cell is read before it is
		// overwritten: a positive offset copies into lower indexes going up, a negative one copies
		// into higher indexes going down.
		if (offsetCol >= 0 && offsetRow >= 0) {
			for (i = 0; i < getRows() - offsetRow; i++) {
				for (j = 0; j < getCols() - offsetCol; j++) {
					putTile(j, i, readTile(j + offsetCol, i + offsetRow));
				}
			}
		} else if (offsetCol >= 0 && offsetRow < 0) {
			for (i = getRows() - 1; i >= -offsetRow; i--) {
				for (j = 0; j < getCols() - offsetCol; j++) {
					putTile(j, i, readTile(j + offsetCol, i + offsetRow));
				}
			}
		} else if (offsetCol < 0 && offsetRow >= 0) {
			for (i = 0; i < getRows() - offsetRow; i++) {
				for (j = getCols() - 1; j >= -offsetCol; j--) {
					putTile(j, i, readTile(j + offsetCol, i + offsetRow));
				}
			}
		} else {
			for (i = getRows() - 1; i >= -offsetRow; i--) {
				for (j = getCols() - 1; j >= -offsetCol; j--) {
					putTile(j, i, readTile(j + offsetCol, i + offsetRow));
				}
			}
		}
		// originTile was moved first, so the edge refill asks computeTile for the new grid
		// positions.
		wrapEdges(offsetCol, offsetRow);
	}

	private void wrapEdges(int offsetCol, int offsetRow) {
		// A positive shift refills the right columns or bottom rows, a negative one the left
		// columns or top rows.
		int colShift = offsetCol % getCols();
		int rowShift = offsetRow % getRows();
		int i;
		int j;
		if (colShift > 0) {
			for (i = 0; i < getRows(); i++) {
				for (j = getCols() - 1; j > getCols() - 1 - colShift; j--) {
					putTile(j, i, computeTile(originTileX + j, originTileY + i));
				}
			}
		} else if (colShift < 0) {
			for (i = 0; i < getRows(); i++) {
				for (j = 0; j < -colShift; j++) {
					putTile(j, i, computeTile(originTileX + j, originTileY + i));
				}
			}
		}

		if (rowShift > 0) {
			for (i = 0; i < getCols(); i++) {
				for (j = getRows() - 1; j > getRows() - 1 - rowShift; j--) {
					putTile(i, j, computeTile(originTileX + i, originTileY + j));
				}
			}
		} else if (rowShift < 0) {
			for (i = 0; i < getCols(); i++) {
				for (j = 0; j < -rowShift; j++) {
					putTile(i, j, computeTile(originTileX + i, originTileY + j));
				}
			}
		}
	}

	private int readTile(int col, int row) {
		return buffer.getTile(col, row);
	}

	private void storeOffset(int x, int y) {
		baseX = x;
		baseY = y;
		buffer.setScroll(x, y);
	}

	private int getTileHeight() {
		return settings[3];
	}

	private int getTileWidth() {
		return settings[2];
	}

	private int getRows() {
		return settings[0];
	}

	private int getCols() {
		return settings[1];
	}

	@Override
	public final void moveBy(int x, int y) {
		int oldTileX = (getWorldX() + lastOffsetX) / tileWidth;
		int oldTileY = (getWorldY() + lastOffsetY) / tileHeight;
		int newX;
		int newY;
		// For a moving page the x and y arguments are replaced by the world position, and the
		// current view offset is stored for the next call.
		if (!fixedPosition) {
			lastOffsetX = World.viewX;
			lastOffsetY = World.viewY;
			x = getWorldX();
			y = getWorldY();
			newX = x + World.viewX;
			newY = y + World.viewY;
		} else {
			newX = getWorldX();
			newY = getWorldY();
		}
		// Whole-tile change since the last call; e.g. tileWidth 30, oldTileX 2 and newX 95 give shift 1.
		int shiftX = newX / tileWidth - oldTileX;
		int shiftY = newY / tileHeight - oldTileY;
		// The remainder within a tile sets the scroll even when no whole tile was crossed.
		setBaseOffset(newX % tileWidth, newY % tileHeight);
		if (shiftX != 0 || shiftY != 0) {
			shiftTiles(shiftX, shiftY);
		}
	}

	public final boolean isFlipped() {
		return flipped;
	}

	public abstract int computeTile(int tileX, int tileY);

	public final TileMap getBuffer() {
		return buffer;
	}

	public final void clearBuffer() {
		buffer.release();
	}

	public final void jumpTo(int x, int y) {
		if (!fixedPosition) {
			x += World.viewX;
			y += World.viewY;
			lastOffsetX = World.viewX;
			lastOffsetY = World.viewY;
		}
		// Unlike moveBy, this refills every cell, as needed on first placement or after a long
		// jump.
		originTileX = x / tileWidth;
		originTileY = y / tileHeight;
		setBaseOffset(x % tileWidth, y % tileHeight);
		fillTiles();
	}
}
