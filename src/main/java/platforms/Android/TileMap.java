/*
 * Draws a grid of tiles from a level's tile set, each tile assembled from several texture pieces
 * batched by texture part. The constructor loads the textures and allocates one QuadBatch per
 * part. setTile marks the map dirty, and draw rebuilds every quad only when it is dirty before
 * drawing each batch at the scroll offset. release disposes the batches and releases the images
 * once.
 */
package platforms.Android;

import game.GameMain;
import platforms.Android.tools.QuadBatch;
import platforms.Android.tools.Texture;
import platforms.render.Frame;
import platforms.render.Level;
import platforms.render.ResourceManager;

public final class TileMap {
	/**
	 * Starts true so the first draw builds the quads.
	 */
	private boolean dirty = true;
	/**
	 * Indexed [column][row]; 0 is empty, any other value is a tile number plus one.
	 */
	private int[][] tiles;
	private Level tileSet;
	private QuadBatch[] buffers;
	private Texture[] textures;
	private int rows;
	private int columns;

	private int tileWidth;
	private int tileHeight;

	private int frameCount;

	private int scrollX = 0;
	private int scrollY = 0;

	private boolean released = false;

	/**
	 * A size of 0 means the size stored in the level layout is used.
	 */
	public TileMap(int lvl) {
		this(lvl, 0, 0);
	}

	public TileMap(int lvl, int sizeX, int sizeY) {
		this.tileSet = ResourceManager.getLevel(lvl);
		textures = new Texture[this.tileSet.parts.length];
		int[] layout = ResourceManager.getLayout(lvl);
		// The layout holds rows at 0, columns at 1 and the tile width and height at 2 and 3.
		this.columns = (sizeX == 0) ? layout[1] : sizeX;
		this.rows = (sizeY == 0) ? layout[0] : sizeY;
		int w = layout[2], h = layout[3];
		buffers = new QuadBatch[tileSet.parts.length];
		for (int i = 0; i < textures.length; i++) {
			textures[i] = ResourceManager.getImage(tileSet.parts[i].imageId, "images");
			// Capacity covers every cell holding a tile; a 10x8 grid with 4 pieces per tile gives
			// 320 quads.
			buffers[i] = new QuadBatch(columns * rows * this.tileSet.piecesPerTile, textures[i]);
		}
		tileWidth = w;
		tileHeight = h;
		tiles = new int[columns][];
		for (int ii = 0; ii < columns; ii++) {
			tiles[ii] = new int[rows];
		}

		frameCount = 0;
		if (tileSet.parts != null) {
			for (int jj = 0; jj < tileSet.parts.length; jj++) {
				frameCount += tileSet.parts[jj].count;
			}
		}
	}

	private void redraw() {
		if (dirty)
			rebuildTiles();
		for (int i = 0; i < buffers.length; i++) {
			QuadBatch buffer = buffers[i];
			// The offset is set on every draw, so scroll and center changes apply without a
			// rebuild.
			buffer.setOffset((GameMain.centerOffsetX + this.scrollX), (GameMain.centerOffsetY + this.scrollY));
			buffer.draw();
		}
	}

	private void rebuildTiles() {
		// All batches are cleared and rebuilt from scratch.
		flushBuffers();
		int piecesPerTile = tileSet.piecesPerTile;
		for (int ti = 0; ti < tiles.length; ti++) {
			int[] column = tiles[ti];
			for (int tj = 0; tj < column.length; tj++) {
				int tile = column[tj];
				if (tile != 0) {
					// Tile t uses piece ids piecesPerTile * (t - 1) onward; with 4 pieces per
					// tile, tile 3 uses ids 8 to 11.
					int tileIndex = tile - 1;
					final int tileX = ti * tileWidth, tileY = tj * tileHeight;
					int stackX = 0;
					int stackY = 0;
					// each tile is built from pieces laid out row by row, clipped to the tile size
					for (int tk = 0; tk < tileSet.piecesPerTile; tk++) {
						int pieceId = piecesPerTile * tileIndex + tk;
						int part = tileSet.partIndex[pieceId];
						Frame frame = tileSet.parts[part];
						QuadBatch buffer = this.buffers[part];
						// Example: with tileWidth 40 and pieceWidth 16, pieces sit at x 0, 16 and
						// 32, the last clipped to 8 wide; stackX then reaches 48, which starts a
						// new row.
						if (stackX >= tileWidth) {
							stackY += tileSet.pieceHeight;
							stackX = 0;
						}
						int pieceWidth = tileSet.pieceWidth;
						int pieceHeight = tileSet.pieceHeight;
						if (tileSet.pieceWidth + stackX > tileWidth) {
							pieceWidth = tileWidth - stackX;
						}
						if (tileSet.pieceHeight + stackY > tileHeight) {
							pieceHeight = tileHeight - stackY;
						}
						int quad = buffer.addQuad(tileX + stackX, tileY + stackY, pieceWidth,
								pieceHeight);
						// Regions are indexed from the part's firstId.
						short[] uv = frame.regions[pieceId - frame.firstId];
						buffer.setQuadUv(quad, uv[0], uv[1], uv[2], uv[3]);
						stackX += tileSet.pieceWidth;
					}
				}
			}
		}
		dirty = false;
	}

	private void flushBuffers() {
		for (int i = 0; i < buffers.length; i++) {
			if (buffers[i] != null)
				buffers[i].clear();
		}
	}

	public final int getTile(int i, int j) {
		return tiles[i][j];
	}

	public final void draw() {
		redraw();
	}

	/**
	 * Only a changed value marks the map dirty, so writing the same id causes no rebuild.
	 */
	public final void setTile(int i, int j, int tileId) {
		int[] column = tiles[i];
		if (column[j] != tileId) {
			dirty = true;
			column[j] = tileId;
		}
	}

	/**
	 * The flag ensures the images are released only once. draw must not be called afterwards,
	 * since buffers is null.
	 */
	public final void release() {
		if (!released) {
			if (this.buffers != null) {
				for (int ii = 0; ii < buffers.length; ii++) {
					if (buffers[ii] != null)
						buffers[ii].dispose();
				}
				buffers = null;
			}
			for (int i = 0; i < this.tileSet.parts.length; i++) {
				ResourceManager.releaseImage(this.tileSet.parts[i].imageId);
			}
			released = true;
		}
	}

	public final void setScroll(int x, int y) {
		this.scrollX = x;
		this.scrollY = y;
	}
}
