/*
 * Loads sprite frames from a stream, either as one PNG image or as a PNG whose PLTE chunk is
 * rewritten for each palette before decoding. readFrom parses the header and decodes palette 0.
 * setPalette decodes other palettes on demand and caches them, freeing the raw bytes once every
 * palette has been decoded. draw takes each frame's size from frameBounds and its source position
 * from offsets. A set read without those tables must receive them through shareFrom before it is
 * drawn.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import java.io.DataInputStream;
import java.io.IOException;

public final class PngFrameSet {
	/**
	 * Holds a width and height pair per frame, at 2f and 2f+1.
	 */
	private short[] frameBounds;
	private short frameCount;
	private boolean rawLayout;
	private byte[] rawPixels;
	private byte[] pngData;
	private Image[] palettes;
	private Image[] frames;
	private Image image;
	private boolean preloaded;
	private int currentPalette;
	/**
	 * Holds the x and y source position of each frame inside the image, as pairs at 2f and 2f+1.
	 */
	private short[] offsets;
	/**
	 * Bytes per palette in rawPixels; 0 means a single image with no palette swapping.
	 */
	private short paletteSize;
	private byte paletteCount;
	static {
		System.out.println(">>ContractionMLG format is 'draw_png'.");
	}


	// Walks the PNG chunks (length, type, data, CRC) to the PLTE chunk, replaces its data and recomputes its CRC
	private void injectPalette(byte[] imgData, byte[] paletteData,
			int paletteIndex, int colorCount) {
		// Starts at 8 to skip the PNG signature. Each other chunk is skipped by its data length
		// plus 12 bytes for the length, type and CRC fields.
		int pos = 8;
		int length;
		while (true) {
			length = ((imgData[pos] & 0xFF) << 24) + ((imgData[(pos + 1)] & 0xFF) << 16)
					+ ((imgData[(pos + 2)] & 0xFF) << 8)
					+ (imgData[(pos + 3)] & 0xFF);
			if ((imgData[(pos + 4)] == 80) && (imgData[(pos + 5)] == 76)
					&& (imgData[(pos + 6)] == 84) && (imgData[(pos + 7)] == 69)) {
				break;
			}
			pos += length + 4 + 4 + 4;
		}
		// Copies exactly the chunk's data length from offset paletteIndex * colorCount, so each
		// stored palette must match the PLTE size.
		System.arraycopy(paletteData, paletteIndex * colorCount, imgData, pos + 4 + 4, length);
		// The CRC covers the type and the data, so the span begins after the length field and
		// grows by 4 for the type; the result is written just after the data.
		pos += 4;
		length += 4;
		computeCrc(imgData, pos, length);
	}

	private static int[] crcTable;

	/**
	 * Builds the standard reflected CRC-32 lookup table that PNG chunk checksums use. It is built
	 * once, lazily, by computeCrc.
	 */
	private static void buildCrcTable() {
		crcTable = new int[256];
		for (int i = 0; i < 256; i++){
			int c = i;
			for (int j = 0; j < 8; j++){
				if ((c & 1) == 1)
					c = 0xEDB88320 ^ (c >>> 1);
				else {
					c >>>= 1;
				}
			}
			crcTable[i] = c;
		}
	}

	/**
	 * Starts from all ones, inverts at the end and stores the result big-endian in the four bytes
	 * at offset + length.
	 */
	private static void computeCrc(byte[] data, int offset, int length) {
		int crc = -1;
		int nEnd = length + offset;
		if (crcTable == null) {
			buildCrcTable();
		}
		for ( ; offset < nEnd; offset++) {
			crc = crcTable[((crc ^ data[offset]) & 0xFF)] ^ crc >>> 8;
		}
		crc ^= 0xFFFFFFFF;
		data[nEnd] = (byte) ((crc & 0xFF000000) >> 24);
		data[(nEnd + 1)] = (byte) ((crc & 0xFF0000) >> 16);
		data[(nEnd + 2)] = (byte) ((crc & 0xFF00) >> 8);
		data[(nEnd + 3)] = (byte) (crc & 0xFF);
	}

	/**
	 * Reads, in order: a mode byte (0 means frame tables follow), a short frame count, then for
	 * mode 0 the width/height pairs and the x/y pairs. Next come a palette count byte and a
	 * palette size short. A positive size is followed by the palette bytes and a length-prefixed
	 * PNG; otherwise only a length-prefixed PNG follows.
	 */
	public static final PngFrameSet readFrom(DataInputStream is) throws IOException {
		PngFrameSet set = new PngFrameSet();
		set.rawLayout = (is.readByte() == 0);
		set.frameCount = is.readShort();
		if (set.rawLayout) {
			set.frameBounds = new short[set.frameCount << 1];
			for (int f = 0; f < set.frameCount; f++) {
				set.frameBounds[(f << 1)] = is.readShort();
				set.frameBounds[((f << 1) + 1)] = is.readShort();
			}
			set.offsets = new short[set.frameCount << 1];
			for (int f = 0; f < set.frameCount; f++) {
				set.offsets[(f << 1)] = is.readShort();
				set.offsets[((f << 1) + 1)] = is.readShort();
			}
		}
		set.paletteCount = is.readByte();
		set.palettes = new Image[set.paletteCount];
		set.paletteSize = is.readShort();
		if (set.paletteSize > 0) {
			set.rawPixels = new byte[set.paletteCount * set.paletteSize];
			is.readFully(set.rawPixels);
			set.pngData = new byte[is.readInt()];
			is.readFully(set.pngData);
			set.frames = new Image[set.frameCount * set.paletteCount];
			// Starting at -1 keeps setPalette(0) from being skipped as the current palette.
			set.currentPalette = -1;
			set.setPalette(0);
		} else {
			byte[] img = new byte[is.readInt()];
			is.readFully(img);
			set.image = Image.createImage(img, 0, img.length);
		}
		return set;
	}

	/**
	 * Drops every array and image reference, so the set cannot be drawn afterwards.
	 */
	public final void release() {
		this.frameBounds = null;
		this.offsets = null;
		this.rawPixels = null;
		this.pngData = null;
		this.palettes = null;
		this.frames = null;
		this.image = null;
	}

	/**
	 * Frame 3, for example, reads its width and height from frameBounds[6] and [7].
	 */
	public final void draw(javax.microedition.lcdui.Graphics g, int frameIndex, int x, int y, int anchor, int transform) {
		short fw = this.frameBounds[(frameIndex << 1)];
		short fh = this.frameBounds[((frameIndex << 1) + 1)];
		if (this.image == null) {
			GameEngine.drawRegion(g, this.frames[(this.frameCount * this.currentPalette + frameIndex)], 0, 0, fw, fh, x, y, anchor, transform);
		} else {
			short dx = this.offsets[(frameIndex << 1)];
			short dy = this.offsets[((frameIndex << 1) + 1)];
			GameEngine.drawRegion(g, this.image, dx, dy, fw, fh, x, y, anchor, transform);
		}
	}

	/**
	 * The arrays are shared by reference, not copied, and only sets read without frame tables take
	 * them.
	 */
	public final void shareFrom(PngFrameSet other, int paletteIndex) throws IOException {
		if (!this.rawLayout) {
			this.frameBounds = other.frameBounds;
			this.offsets = other.offsets;
			setPalette(paletteIndex);
		}
	}

	/**
	 * Does nothing without palettes or for the palette already chosen, and throws for an index
	 * outside 0..paletteCount-1.
	 */
	public final void setPalette(int paletteIndex) throws IOException {
		if ((this.paletteSize > 0) && (paletteIndex != this.currentPalette)) {
			if ((paletteIndex < 0) || (paletteIndex >= this.paletteCount)) {
				throw new IllegalArgumentException("ContractionMLG->setPallette():Pallette index is illegal!");
			}
			if (paletteIndex != this.currentPalette) {
				this.currentPalette = paletteIndex;
				this.image = null;
				if (!this.preloaded) {
					if (this.palettes[this.currentPalette] == null) {
						injectPalette(this.pngData, this.rawPixels, this.currentPalette, this.paletteSize);
						this.image = (this.palettes[this.currentPalette] = Image.createImage(this.pngData, 0, this.pngData.length));
						// Returns as soon as any palette is still undecoded. Only after all are
						// cached are the raw bytes freed, so injectPalette is never needed again.
						for (int i = 0; i < this.paletteCount;) {
							if (this.palettes[i] == null)
								return;
							i++;
						}
						this.rawPixels = null;
						this.pngData = null;
					} else {
						// Reuses the cached image instead of rewriting and decoding the PNG again.
						this.image = this.palettes[this.currentPalette];
					}
				}
			}
		}
	}

	public final int getFrameWidth(int frameIndex) {
		return this.frameBounds[(frameIndex << 1)];
	}

	public final int getFrameHeight(int frameIndex) {
		return this.frameBounds[((frameIndex << 1) + 1)];
	}
}
