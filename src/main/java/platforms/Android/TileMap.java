package platforms.Android;

import game.GameMain;
import platforms.Android.tools.QuadBatch;
import platforms.Android.tools.Texture;
import platforms.render.Frame;
import platforms.render.Level;
import platforms.render.ResourceManager;

/**
 * Tile layer drawn through one quad batch per texture part; a change marks it dirty, and the
 * batches are rebuilt on the next draw.
 */
public final class TileMap {
	private boolean dirty = true;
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

	public TileMap(int lvl) {
		this(lvl, 0, 0);
	}

	/**
	 * A size of zero takes the row or column count from the level layout. Each batch is sized for
	 * every cell being filled with all of its pieces.
	 */
	public TileMap(int lvl, int sizeX, int sizeY) {
		this.tileSet = ResourceManager.getLevel(lvl);
		textures = new Texture[this.tileSet.parts.length];
		int[] lvlDat = ResourceManager.getLayout(lvl);
		this.columns = (sizeX == 0) ? lvlDat[1] : sizeX;
		this.rows = (sizeY == 0) ? lvlDat[0] : sizeY;
		int w = lvlDat[2], h = lvlDat[3];
		buffers = new QuadBatch[tileSet.parts.length];
		for (int i = 0; i < textures.length; i++) {
			textures[i] = ResourceManager.getImage(tileSet.parts[i].imageId, "images");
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
			buffer.setOffset((GameMain.centerOffsetX + this.scrollX), (GameMain.centerOffsetY + this.scrollY));
			buffer.draw();
		}
	}

	private void rebuildTiles() {
		flushBuffers();
		int tileIsize = tileSet.piecesPerTile;
		for (int ti = 0; ti < tiles.length; ti++) {
			int[] column = tiles[ti];
			for (int tj = 0; tj < column.length; tj++) {
				int tile = column[tj];
				// Tile 0 means an empty cell; other ids are 1 based.
				if (tile != 0) {
					int tt = tile - 1;
					final int lStartX = ti * tileWidth, lStartY = tj * tileHeight;
					int stackX = 0;
					int stackY = 0;
					// each tile is built from pieces laid out row by row, clipped to the tile size
					for (int tk = 0; tk < tileSet.piecesPerTile; tk++) {
						int frmId = tileIsize * tt + tk;
						int frm = tileSet.partIndex[frmId];
						Frame frame = tileSet.parts[frm];
						QuadBatch buffer = this.buffers[frm];
						// Once a row of pieces reaches the tile width the next piece starts a new
						// row. For example pieces of 16 in a tile of 40 get widths 16, 16 and 8.
						if (stackX >= tileWidth) {
							stackY += tileSet.pieceHeight;
							stackX = 0;
						}
						int currentTileWidth = tileSet.pieceWidth;
						int currentTileHeight = tileSet.pieceHeight;
						if (tileSet.pieceWidth + stackX > tileWidth) {
							currentTileWidth = tileWidth - stackX;
						}
						if (tileSet.pieceHeight + stackY > tileHeight) {
							currentTileHeight = tileHeight - stackY;
						}
						int bufid = buffer.addQuad(lStartX + stackX, lStartY + stackY, currentTileWidth,
								currentTileHeight);
						// The part's regions are indexed from its first piece id, so the global id
						// is turned into a local index.
						short[] uv = frame.regions[frmId - frame.firstId];
						buffer.setQuadUv(bufid, uv[0], uv[1], uv[2], uv[3]);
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

	public final void setTile(int i, int j, int tId) {
		int[] tRow = tiles[i];
		// Writing the same id again does not set dirty, so no rebuild happens.
		if (tRow[j] != tId) {
			dirty = true;
			tRow[j] = tId;
		}
	}

	/**
	 * Guarded so that images are only released once, even if this is called again.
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

	public final void setScroll(int s, int s2) {
		this.scrollX = s;
		this.scrollY = s2;
	}
}
