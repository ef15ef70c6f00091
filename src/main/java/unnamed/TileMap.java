/*
 * Holds one level's grid of four byte layers (tile ids, event codes, block flags and a spare
 * layer) and draws the visible part each frame. load reads from map.bin the map, its tile set, its
 * event set, and only the sprite sets those reference, then sizes the view. draw places markers,
 * tiles, full-screen effect fills, animations and zone objects relative to a camera kept in static
 * fields shared with drawObjects. isBlocked answers collision queries from the same layers and the
 * static zone tables listing the objects in each zone.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class TileMap {

	/**
	 * Map size in pixels: mapWidth times cellWidth.
	 */
	public short pixelWidth;
	public short pixelHeight;

	/**
	 * Cells per row; every layer stores cell (col, row) at row * mapWidth + col.
	 */
	private short mapWidth;
	private short mapHeight;

	public byte cellWidth;
	public byte cellHeight;

	/** INIT **/
	private byte tileSetIndex;
	private short[][] objectTiles;
	/**
	 * Byte pairs of sprite set index then frame, addressed by the first byte of a frameMap pair.
	 */
	private byte[] spriteIndexMap;
	/**
	 * Two bytes per tile id: a spriteIndexMap entry, then the anchor passed to the sprite draw.
	 */
	private byte[] frameMap;

	/** RUNTIME **/
	private byte[] tileIds;
	/**
	 * -1 is empty, 0 and above name an animationSequences row, and -2 to -122 name zone (-code -
	 * 2), so -5 is zone 3.
	 */
	private byte[] eventCodes; //Zone / Sprites
	/**
	 * Only the value 1 makes a cell solid in isBlocked.
	 */
	private byte[] blockFlags; //Collidable
	private byte[] extraLayer;

	private short[] secondaryIds;
	private short[][] secondaryTiles;
	private byte secondaryCount;

	private byte eventSetIndex;
	/**
	 * Signed byte pairs of sprite set index then frame, addressed by the first byte of each
	 * animation step.
	 */
	private byte[] animationMap;
	/**
	 * Four signed bytes per step: animationMap entry, anchor, x offset and y offset.
	 */
	private byte[][] animationSequences;
	/**
	 * 121 zones with up to five object ids each; zone z starts at zoneObjectIds[z * 5], and 121 *
	 * 5 = 605 slots. Ids below 120 go through GameEngine.actorSlots, while higher ids index
	 * GameEngine.props from 0.
	 */
	public static byte[] zoneObjectCounts = new byte[121];
	public static short[] zoneObjectIds = new short[570 + 35];

	private byte objectCount;
	private short[] objectIds;

	/**
	 * Deferred draws stored as triples (object id, screen x, screen y); 120 shorts hold 40
	 * entries.
	 */
	private static short[] frontQueue = new short[60*2];
	private static short[] backQueue = new short[60*2];

	/**
	 * Camera position and view bounds in cells, set by draw and read by drawObjects.
	 */
	private static int cameraX;
	private static int cameraY;
	private static int drawOffsetX;
	private static int drawOffsetY;

	private static byte visibleCols;
	private static byte visibleRows;
	private static int firstRow;
	private static int firstCol;
	private static int lastRow;
	private static int lastCol;

	private static short frontQueueSize;
	private static short backQueueSize;

	public static short leftMarkerX;
	public static short leftMarkerY;
	public static short rightMarkerX;
	public static short rightMarkerY;
	/**
	 * Added to the marker x; its sign decides on which side the second copy is drawn.
	 */
	public static int leftMarkerOffset;
	public static int rightMarkerOffset;
	public static short[] markerYs = {320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320};
	/**
	 * The left marker uses entry levelIndex and the right marker entry levelIndex + 5.
	 */
	public static String[] markerImageNames = { "No", "No", "No", "No", "No", "N0", "N0", "N0", "N0", "N0", "N0" };
	public static javax.microedition.lcdui.Image leftMarker;
	public static javax.microedition.lcdui.Image rightMarker;

	/**
	 * Indexed by sprite set number. load fills only the sets the map uses and leaves the other
	 * slots as they were.
	 */
	public static PngFrameSet[] sprites;

	/**
	 * Layers 0 to 3 pick the array; any other layer writes nothing.
	 */
	private void setLayerCell(byte layer, byte value, int index) {
		switch (layer) {
		case 0:
			tileIds[index] = value;
			return;
		case 1:
			eventCodes[index] = value;
			return;
		case 2:
			blockFlags[index] = value;
			return;
		case 3:
			extraLayer[index] = value;
			return;
		}
	}

	/**
	 * Tile ids are read unsigned (0 to 255), while the other layers keep their sign so an event
	 * code of -1 stays -1. An unknown layer gives -1.
	 */
	public final int getLayerByIndex(byte layer, int index) {
		switch (layer) {
		case 0:
			return tileIds[index] & 0xFF;
		case 1:
			return eventCodes[index];
		case 2:
			return blockFlags[index];
		case 3:
			return extraLayer[index];
		}
		return -1;
	}

	public final short setLayerAtCell(byte layer, int col, int row, byte value) {
		int index = (mapWidth * row) + col;
		setLayerCell(layer, value, index);
		return (short) index;
	}

	/**
	 * Pixels become cells by integer division. With 16-pixel cells and mapWidth 20, pixel (35, 40)
	 * is col 2, row 2, index 42.
	 */
	public final int getLayerAtPixel(byte layer, int x, int y) {
		return getLayerByIndex(layer, ((y / cellHeight) * mapWidth) + (x / cellWidth));
	}

	public final short setLayerAtPixel(byte layer, int x, int y, byte value) {
		int index = ((y / cellHeight) * mapWidth) + (x / cellWidth);
		setLayerCell(layer, value, index);
		return (short) index;
	}

	/**
	 * Out-of-map indices and block flag 1 are solid and event -1 is open. Event codes outside the
	 * zone range, including animation codes, are solid.
	 */
	public final boolean isBlocked(int x, int y) {
		final int index = ((y / cellHeight) * mapWidth) + (x / cellWidth);

		if (index < 0 || index >= tileIds.length) {
			return true;
		}

		if (blockFlags[index] == 1) {
			return true;
		}

		byte value = eventCodes[index];
		if (value == -1) {
			return false;
		}

		if (value <= -2 && -123 < value) {
			int zoneIndex = -value - 2;
			boolean blocked = false;

			// A zone with all five slots taken is solid without checking its objects.
			if (zoneObjectCounts[zoneIndex] == 5) {
				return true;
			}

			// Objects with attrs[4] of 0 or 100 don't block, and the first other object does. A
			// null object ends the scan with the result so far.
			for (int i = 0; i < zoneObjectCounts[zoneIndex]; i++) {
				int objectIndex = zoneObjectIds[(zoneIndex * 5) + i];

				Actor object;
				if (objectIndex < 120) {
					object = GameEngine.actors[GameEngine.actorSlots[objectIndex]];
				} else {
					object = GameEngine.props[objectIndex - 120];
				}
				if (object == null) {
					return blocked;
				}

				if (object.attrs[4] == 0 || object.attrs[4] == 100) {
					continue;
				}

				blocked = true;
				break;
			}

			return blocked;
		}
		return true;
	}

	/**
	 * Drops every per-map array, so draw and isBlocked must not be called afterwards. The static
	 * sprites and zone tables are kept.
	 */
	public final void release() {
		tileIds = null;
		eventCodes = null;
		blockFlags = null;
		extraLayer = null;

		objectIds = null;
		objectTiles = null;
		spriteIndexMap = null;
		frameMap = null;

		secondaryIds = null;
		secondaryTiles = null;
		animationMap = null;
		animationSequences = null;
	}

	/**
	 * Example: cellWidth 16 and camera x 37 give firstCol 2 and drawOffsetX -5, so column 2 starts
	 * five pixels left of the screen edge. Each later stage paints over the earlier ones: markers,
	 * tiles, effect fills, objects, overlay.
	 */
	public final void draw(javax.microedition.lcdui.Graphics graphics, int newCamX, int newCamY) throws IOException {
		cameraX = newCamX;
		cameraY = newCamY;

		firstRow = newCamY / cellHeight;
		firstCol = newCamX / cellWidth;

		lastRow = firstRow + visibleRows;
		lastCol = firstCol + visibleCols;

		drawOffsetY = -(newCamY % cellHeight);
		drawOffsetX = -(newCamX % cellWidth);

		drawLeftMarker(graphics);
		drawRightMarker(graphics);

		//Tiles
		drawTiles(graphics, firstRow, lastRow, firstCol, lastCol);

		// In godMode the screen is filled black over the tiles, and drawObjects skips animated
		// cells.
		if (Actor.godMode) {
			graphics.setColor(0x00000000);
			graphics.setClip(0, 0, 240, 320);
			graphics.fillRect(0, 0, 240, 320);
		}

		// These two fills depend on frameCount parity, so they show on every other frame.
		if (Actor.slowMotion && GameEngine.frameCount % 2 == 0) {
			graphics.setColor(0x00FF0000);
			graphics.setClip(0, 0, 240, 320);
			graphics.fillRect(0, 0, 240, 320);
		}

		if (Actor.infiniteAmmo && GameEngine.frameCount % 2 == 0) {
			graphics.setColor(0x00FFFFFF);
			graphics.setClip(0, 0, 240, 320);
			graphics.fillRect(0, 0, 240, 320);
		}

		drawObjects(graphics);

		if (GameEngine.overlayActive && GameEngine.overlaySources[GameEngine.overlayIndex] != null && GameEngine.overlayId != -1) {
			GameEngine.drawOverlay(graphics, 0);
			if (GameEngine.overlayImage != null) {
				// Anchor 17 is HCENTER | TOP, which centres the image on x 120.
				graphics.drawImage(GameEngine.overlayImage, 120, 0, 17);
			}
		}
	}

	/**
	 * Scans eight cells beyond each edge so objects whose zone cell is off screen still draw. The
	 * scan widens the static bounds in place, and draw recomputes them next frame. Draw order is:
	 * immediate renders during the scan, then GameEngine.localObjects, then the front queue, then
	 * the back queue.
	 */
	private void drawObjects(javax.microedition.lcdui.Graphics graphics) throws IOException {
		backQueueSize = 0;
		frontQueueSize = 0;

		// Saved because the bounds are widened below while screen positions must stay relative to
		// the visible origin.
		int goFirstRow = firstRow;
		int goFirstCol = firstCol;

		firstRow -= 2 * 4;
		lastRow += 2 * 4;

		firstCol -= 2 * 4;
		lastCol += 2 * 4;

		for (int row = firstRow; row < lastRow; row++) {
			if (row < 0){
				continue;
			}

			if (row >= mapHeight) {
				break;
			}

			final int layerOffset = row * mapWidth;
			for (int col = firstCol; col < lastCol; col++) {
				if (col < 0) {
					continue;
				}

				if (col >= mapWidth) {
					break;
				}

				// Codes 0 and up draw an animation at the cell. Codes -2 to -122 draw the zone's
				// objects by attrs[4]: 0 renders now, 100 goes to the back queue, anything else
				// goes to the front queue.
				byte eventValue = eventCodes[layerOffset + col];

				if (eventValue == -1) {
					continue;
				}

				if (eventValue > -1) {
					int drawX = ((col - goFirstCol) * cellWidth) + drawOffsetX;
					int drawY = ((row - goFirstRow) * cellHeight) + drawOffsetY;

					//Draw animated tiles
					if (!Actor.godMode) {
						drawAnimations(graphics, drawX, drawY, eventValue);
					}
					continue;
				} else if (eventValue > -123) {
					int objectIndex = -eventValue - 2;
					for (int i = 0; i < zoneObjectCounts[objectIndex]; i++) {
						int actorId = zoneObjectIds[(objectIndex * 5) + i];

						Actor actor;
						if (actorId < 120) {
							actor = GameEngine.actors[GameEngine.actorSlots[actorId]];
						} else {
							actor = GameEngine.props[actorId - 120];
						}

						// Actors carry world pixel coordinates in attrs[8] and attrs[9];
						// subtracting the camera gives screen position.
						int intX = actor.attrs[8] - cameraX;
						int intY = actor.attrs[9] - cameraY;

						if (actor.attrs[4] == 0) {
							//Render immediately
							actor.render(graphics, intX, intY);
						} else if (actor.attrs[4] == 100) {
							//Add to back queue
							int queueSize = backQueueSize;
							// attrs[1] is stored as the id that GameEngine.findObject resolves
							// when the queue is drawn; an id that no longer resolves is skipped.
							backQueue[queueSize++] = actor.attrs[1];
							backQueue[queueSize++] = (short) intX;
							backQueue[queueSize++] = (short) intY;
							backQueueSize = (short) queueSize;
						} else {
							//Add to front queue
							int queueSize = frontQueueSize;
							frontQueue[queueSize++] = actor.attrs[1];
							frontQueue[queueSize++] = (short) intX;
							frontQueue[queueSize++] = (short) intY;
							frontQueueSize = (short) queueSize;
						}
					}
				}
			}
		}

		//Locally drawn objects
		for (int i = 0; i < GameEngine.localObjects.size(); i++) {
			Actor object = (Actor) GameEngine.localObjects.elementAt(i);
			object.render(graphics, object.attrs[8] - cameraX, object.attrs[9] - cameraY);
		}

		//Front queue
		for (int i = 0; i < frontQueueSize; i += 3) {
			// A negative id v marks animation index -(v + 1), so -1 is animation 0.
			if (frontQueue[i] < 0) {
				//This is an animation
				drawAnimations(graphics, frontQueue[i+1], frontQueue[i+2], -(frontQueue[i]+1));
			} else {
				Actor object = GameEngine.findObject(frontQueue[i]);
				if (object != null) {
					object.render(graphics, frontQueue[i+1], frontQueue[i+2]);
				}
			}
		}

		//Back queue
		for (int i = 0; i < backQueueSize; i += 3) {
			Actor object = GameEngine.findObject(backQueue[i]);
			if (object != null) {
				object.render(graphics, backQueue[i+1], backQueue[i+2]);
			}
		}
	}

	/**
	 * Tile id 255 is empty. Tile t reads frameMap[2t] for its spriteIndexMap entry and frameMap[2t
	 * + 1] for its anchor, so tile 3 reads frameMap[6] and frameMap[7].
	 */
	private void drawTiles(javax.microedition.lcdui.Graphics graphics, int firstRow, int lastRow, int firstCol, int lastCol) {
		for (int row = firstRow; row < lastRow; row++) {
			if (row < 0) {
				continue;
			}

			if (row >= mapHeight) {
				break;
			}

			final int layerOffset = row * mapWidth;
			for (int col = firstCol; col < lastCol; col++) {
				if (col < 0) {
					continue;
				}

				if (col >= mapWidth) {
					break;
				}

				int tileId = tileIds[layerOffset + col] & 0xFF;
				int drawX = ((col - firstCol) * cellWidth) + drawOffsetX;
				int drawY = ((row - firstRow) * cellHeight) + drawOffsetY;

				if (tileId != 255) {
					int spriteEntry = frameMap[tileId << 1] & 0xFF;
					int anchorPoint = frameMap[(tileId << 1) + 1] & 0xFF;
					int mapOffset = spriteEntry << 1;

					int spriteIndex = spriteIndexMap[mapOffset] & 0xFF;
					int spriteFrame = spriteIndexMap[mapOffset + 1] & 0xFF;

					sprites[spriteIndex].draw(graphics, spriteFrame, drawX, drawY, 20, anchorPoint);
				}
			}
		}
	}

	/**
	 * Each four-byte step adds its signed offsets to the cell position. Unlike in drawTiles, the
	 * animationMap bytes are not masked, so they index as signed values.
	 */
	private void drawAnimations(javax.microedition.lcdui.Graphics graphics, int drawX, int drawY, int eventValue) {
		int iterations = animationSequences[eventValue].length >> 2;
		for (int i = 0; i < iterations; i++) {
			int base = i << 2;

			int mapEntry = animationSequences[eventValue][base];
			int anchor = animationSequences[eventValue][base + 1];
			int offsetX = animationSequences[eventValue][base + 2];
			int offsetY = animationSequences[eventValue][base + 3];

			int mapOffset = mapEntry << 1;
			int spriteIndex = animationMap[mapOffset];
			int spriteFrame = animationMap[mapOffset + 1];

			sprites[spriteIndex].draw(graphics, spriteFrame, drawX + offsetX, drawY + offsetY, 20, anchor);
		}
	}

	/**
	 * Example: 16-pixel cells give 240 / 16 = 15 columns, plus one = 16. 24-pixel cells give 13
	 * rows, 14 after the remainder, 15 in all.
	 */
	private void computeVisibleSize() {
		//Assume the display is 240x320
		final int displayWidth = 240;
		final int displayHeight = 320;

		visibleCols = (byte) (displayWidth / cellWidth);
		visibleRows = (byte) (displayHeight / cellHeight);

		if (displayWidth % cellWidth != 0) visibleCols++;
		if (displayHeight % cellHeight != 0) visibleRows++;

		//One extra row and column for scrolling
		visibleCols++;
		visibleRows++;
	}

	/**
	 * Only modes 2, 1 and 4 use markers; in any other mode both images are cleared.
	 */
	public static final void setMarkerLevel(int levelIndex) {
		if (GameEngine.isMode((byte) 2) || GameEngine.isMode((byte) 1) || GameEngine.isMode((byte) 4)) {
			loadMarkerImages(levelIndex);
			leftMarkerY = markerYs[levelIndex];
			rightMarkerY = markerYs[levelIndex];
		} else {
			leftMarker = null;
			rightMarker = null;
		}
	}

	private static void loadMarkerImages(int levelIndex) {
		leftMarker = GraphicsUtil.loadImage(markerImageNames[levelIndex]);
		rightMarker = GraphicsUtil.loadImage(markerImageNames[levelIndex+5]);
	}

	/**
	 * The strip is drawn twice, the second copy one image width away on the side opposite the
	 * offset's sign (left when the offset is 0 or positive), covering the gap the shift opens.
	 * Anchor 36 is BOTTOM | LEFT. Modes 4 and 1 lift the strip by 115; the others use
	 * GameEngine.markerBaseY.
	 */
	public static final void drawLeftMarker(javax.microedition.lcdui.Graphics graphics) {
		int y1 = 0;
		if (GameEngine.isMode((byte) 2) || GameEngine.isMode((byte) 1) || GameEngine.isMode((byte) 4)) {
			graphics.setClip(0, 0, 240, 320);

			if (GameEngine.isMode((byte) 4) || GameEngine.isMode((byte) 1)) {
				y1 = 115;
			} else {
				y1 = GameEngine.markerBaseY;
			}

			if (leftMarker != null) {
				graphics.drawImage(leftMarker, leftMarkerX + leftMarkerOffset, leftMarkerY - y1, 36);

				int offset = 1;
				if (leftMarkerOffset < 0) {
					offset = -1;
				}

				graphics.drawImage(leftMarker, leftMarkerX + leftMarkerOffset - (offset * leftMarker.getWidth()), leftMarkerY - y1, 36);
			}
		}
	}

	/**
	 * Works like drawLeftMarker, but lifts the strip by 215 in modes 4 and 1.
	 */
	public static final void drawRightMarker(javax.microedition.lcdui.Graphics graphics) {
		int y1 = 0;
		if (GameEngine.isMode((byte) 2) || GameEngine.isMode((byte) 1) || GameEngine.isMode((byte) 4)) {
			graphics.setClip(0, 0, 240, 320);

			if (GameEngine.isMode((byte) 4) || GameEngine.isMode((byte) 1)) {
				y1 = 215;
			} else {
				y1 = GameEngine.markerBaseY;
			}

			if (rightMarker != null) {
				graphics.drawImage(rightMarker, rightMarkerX + rightMarkerOffset, rightMarkerY - y1, 36);

				int offset = 1;
				if (rightMarkerOffset < 0) {
					offset = -1;
				}

				graphics.drawImage(rightMarker, rightMarkerX + rightMarkerOffset - (offset * rightMarker.getWidth()), rightMarkerY - y1, 36);
			}
		}
	}

	/**
	 * After a leading table of ints, map.bin holds maps, tile sets, event sets and sprite sets in
	 * order. Each of the first three opens with a count and count + 1 offsets measured from the
	 * end of that table. load skips to the wanted entry, reads it, then skips the rest of the
	 * section. On any failure it prints the trace and returns null, and loadCount rises in either
	 * case.
	 */
	public static final TileMap load(int mapNumber) {
		final TileMap newTileMap;
		int index = 0;
		try {
			// One bit per sprite set, 64 per long: set 70 is bit 6 of setsUsed[1].
			final long[] setsUsed = new long[GameEngine.spriteSetCount / 64 + 1];
			DataInputStream stream = GameEngine.openDataStream("map.bin");
			final int[] mapOffets = new int[stream.readByte() + 1];
			for (int i = 0; i < mapOffets.length; i++) {
				mapOffets[i] = stream.readInt();
			}

			final byte mapLength = stream.readByte();
			final int[] locOffsets = new int[mapLength + 1];
			for (int i = 0; i < locOffsets.length; i++) {
				locOffsets[i] = stream.readInt();
			}
			// Skips the earlier maps' bytes; each offset is counted from the end of this table.
			stream.skip(locOffsets[mapNumber]);

			/** LAYERS **/
			newTileMap = new TileMap();

			// Width and height are stored as shorts but kept to their low byte, 0 to 255.
			newTileMap.mapWidth = (short) (stream.readShort() & 0xFF);
			newTileMap.mapHeight = (short) (stream.readShort() & 0xFF);

			newTileMap.cellWidth = stream.readByte();

			newTileMap.cellHeight = stream.readByte();
			newTileMap.pixelWidth = (short) (newTileMap.mapWidth * newTileMap.cellWidth);
			newTileMap.pixelHeight = (short) (newTileMap.mapHeight * newTileMap.cellHeight);

			newTileMap.tileSetIndex = stream.readByte();
			newTileMap.eventSetIndex = stream.readByte();

			newTileMap.tileIds = new byte[newTileMap.mapWidth * newTileMap.mapHeight];
			stream.readFully(newTileMap.tileIds);

			newTileMap.eventCodes = new byte[newTileMap.mapWidth * newTileMap.mapHeight];
			stream.readFully(newTileMap.eventCodes);

			newTileMap.blockFlags = new byte[newTileMap.mapWidth * newTileMap.mapHeight];
			stream.readFully(newTileMap.blockFlags);

			// The spare layer is not stored in the file; it starts all zero.
			newTileMap.extraLayer = new byte[newTileMap.blockFlags.length];

			// Moves past the later maps, leaving the stream at the tile set section. For map 1 of
			// 3 this skips locOffsets[3] - locOffsets[2].
			stream.skip(locOffsets[mapLength] - locOffsets[mapNumber + 1]);

			/** SPRITE SHEETS **/
			final int tileSetCount = stream.readByte() & 0xFF;

			final int[] setOffsets = new int[tileSetCount + 1];
			for (int j = 0; j < setOffsets.length; j++) {
				setOffsets[j] = stream.readInt();
			}

			//Set the tile set
			stream.skip(setOffsets[newTileMap.tileSetIndex]);

			newTileMap.objectCount = stream.readByte();
			newTileMap.objectIds = new short[newTileMap.objectCount];
			newTileMap.objectTiles = new short[newTileMap.objectCount][];

			//Mark the sprite sets this tile set needs
			for (int i = 0; i < newTileMap.objectCount; i++) {
				newTileMap.objectIds[i] = stream.readShort();
				// Each object id is a sprite set number, marked so the sprite section loads that
				// set.
				setsUsed[newTileMap.objectIds[i] / 64] |= 1L << newTileMap.objectIds[i] % 64;
			}

			for (int i = 0; i < newTileMap.objectCount; i++) {
				final short tileCount = stream.readShort();

				final short[] tiles = new short[tileCount];
				newTileMap.objectTiles[i] = tiles;

				for (int k = 0; k < tileCount; k++) {
					tiles[k] = stream.readShort();
				}
			}

			// Here count bytes are read unsigned, allowing up to 255 pairs.
			final int spriteIndexCount = stream.readByte() & 0xFF;
			newTileMap.spriteIndexMap = new byte[spriteIndexCount << 1];
			stream.readFully(newTileMap.spriteIndexMap);

			final int frameMapLength = stream.readByte() & 0xFF;
			newTileMap.frameMap = new byte[frameMapLength << 1];
			stream.readFully(newTileMap.frameMap);

			//Skip to the end
			stream.skip(setOffsets[tileSetCount] - setOffsets[newTileMap.tileSetIndex + 1]);

			/** TILE EVENTS (ANIMATIONS, etc) **/
			final byte eventSetCount = stream.readByte();

			final int[] eventOffsets = new int[eventSetCount + 1];
			for (int i = 0; i < eventOffsets.length; i++) {
				eventOffsets[i] = stream.readInt();
			}

			stream.skip(eventOffsets[newTileMap.eventSetIndex]);

			/** RUNTIME TILES **/
			newTileMap.secondaryCount = stream.readByte();
			newTileMap.secondaryIds = new short[newTileMap.secondaryCount];
			newTileMap.secondaryTiles = new short[newTileMap.secondaryCount][];

			for (int i = 0; i < newTileMap.secondaryCount; i++) {
				newTileMap.secondaryIds[i] = stream.readShort();
				setsUsed[newTileMap.secondaryIds[i] / 64] |= 1L << newTileMap.secondaryIds[i] % 64;
			}

			for (int i = 0; i < newTileMap.secondaryCount; i++) {
				int length = stream.readShort();

				final short[] tiles = new short[length];
				newTileMap.secondaryTiles[i] = tiles;

				for (int j = 0; j < length; j++) {
					tiles[j] = stream.readShort();
				}
			}

			// These counts are read signed, so a count of 128 or more gives a negative size and
			// load returns null.
			int animationCount = stream.readByte();
			newTileMap.animationMap = new byte[animationCount << 1];
			stream.readFully(newTileMap.animationMap);

			byte eventLength = stream.readByte();
			newTileMap.animationSequences = new byte[eventLength][];
			for (int i = 0; i < eventLength; i++) {
				byte frameCount = stream.readByte();
				newTileMap.animationSequences[i] = new byte[frameCount << 2];
				stream.readFully(newTileMap.animationSequences[i]);
			}

			//Skip to the end
			stream.skip(eventOffsets[eventSetCount] - eventOffsets[newTileMap.eventSetIndex + 1]);

			/** OBJECT LOCATIONS / DATA **/
			{
				// Sprite sets are stored back to back. Unmarked sets are skipped by the gap
				// between their offsets. Marked sets are parsed by PngFrameSet.readFrom, which
				// must consume exactly that many bytes for later sets to line up.
				final int[] objectOffsets = new int[GameEngine.spriteSetCount + 1];
				for(int i = 0; i < objectOffsets.length; i++) {
					objectOffsets[i] = stream.readInt();
				}

				for(; index < GameEngine.spriteSetCount; ++index) {
					if((setsUsed[index / 64] & 1L << index % 64) != 0L) {
						sprites[index] = PngFrameSet.readFrom(stream);
					} else {
						stream.skip(objectOffsets[index + 1] - objectOffsets[index]);
					}
				}
			}

			stream.close();
			// Needs the cell sizes read above; draw depends on the view counts it sets.
			newTileMap.computeVisibleSize();
		} catch (Exception exception) {
			exception.printStackTrace();
			return null;
		} finally {
			GameEngine.loadCount++;
		}

		return newTileMap;
	}
}
