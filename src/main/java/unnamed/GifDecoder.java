/*
 * Decodes a GIF stream into a list of full-canvas MIDP images, each with its delay. read resets
 * the per-stream state, reads the header and global colour table, then loops over blocks: graphic
 * control extensions set disposal, transparency and delay for the next image, and image
 * descriptors are LZW-decoded into palette indices, composed over the previous canvas according to
 * the earlier frame's disposal, and stored as a GifFrame. Errors go into status (0 ok, 1 format or
 * read error, 2 null stream) and end the block loop, and a non-null stream is closed in every
 * case. After read, the getters return -1 or null for out-of-range indices.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

final class GifDecoder {
    private DataInputStream input;
    /**
     * 0 while decoding succeeds, 1 after a format or read error, 2 when read got a null stream;
     * hasError tests for non-zero.
     */
    private int status;

    /* Canvas dimensions */
    private int width;
    private int height;
    private boolean hasGlobalTable;
    /**
     * Entry count from the header's low three bits as 2 << n, so 0 gives 2 and 7 gives 256.
     */
    private int globalTableSize;
    /**
     * readColorTable always allocates 256 ints whatever the entry count, so any byte-sized index
     * stays inside the table.
     */
    private int[] globalTable;
    private int[] localTable;   /* local colour table */
    private int[] activeTable;  /* active colour table (global or local) */
    private int bgIndex;        /* background color index */
    private int bgColor;        /* background color from global colour table */
    private int restoreColor;   /* color to restore from previous frame */
    private boolean hasLocalTable;
    private boolean interlaced;
    private int localTableSize; /* size of local colour table */

    /* Frame bounds (could be smaller than canvas) */
    private int frameLeft;
    private int frameTop;
    private int frameWidth;
    private int frameHeight;

    /* Used for disposal method 2 */
    private int saveLeft;
    private int saveTop;
    private int saveWidth;
    private int saveHeight;

    /* Keep track of previous frame */
    private static Image lastImage;
    /**
     * This decoder's own; read clears it with the other frame metadata, so one GIF's last frame
     * never shows under the next GIF's first.
     */
    private Image previousFrame;

    /**
     * A GIF sub-block carries at most 255 bytes after its length byte, so 256 bytes always holds
     * one.
     */
    private byte[] blockBuffer = new byte[256];
    /**
     * Length byte of the last sub-block readBlock read; 0, or -1 at end of stream, ends the loops
     * in skipBlocks and readNetscapeExtension.
     */
    private int blockSize = 0;


    /* Frame metadata */

    private int disposal = 0;
    private int lastDisposal = 0;
    private boolean hasTransparent = false;
    private int delay = 0;
    private int transparentIndex;

    /* LZW arrays (for decoding) */
    private short[] prefixTable;
    private byte[] suffixTable;
    /**
     * Decoded strings come out of the tables last byte first, so they are pushed here and popped
     * one pixel at a time.
     */
    private byte[] pixelStack;
    /**
     * Reused across frames and reallocated only when a frame has more pixels than it can hold.
     */
    private byte[] pixelIndices;

    /* Frame pixel data */
    private int[] pixels;
    private int[] savedPixels;

    /* Final image frames */
    private Vector frames;
    private int frameCount;


    /**
     * Also stores the result in the delay field. Returns the frame's delay in milliseconds, or -1
     * for an index outside 0..frameCount-1.
     */
    public final int getDelay(final int index) {
        this.delay = -1;
        if (index >= 0 && index < this.frameCount) {
            this.delay = ((GifFrame) this.frames.elementAt(index)).delay;
        }
        return this.delay;
    }

    public final int getFrameCount() {
        return this.frameCount;
    }

    public final Image getFirstFrame() {
        return this.getFrame(0);
    }


    /**
     * Returns null for an index outside 0..frameCount-1.
     */
    public final Image getFrame(final int index) {
        Image img = null;
        if (index >= 0 && index < this.frameCount) {
            img = ((GifFrame) this.frames.elementAt(index)).image;
        }
        return img;
    }


    /**
     * Clears the frame list, tables and frame metadata first, so one decoder can be reused for
     * several GIFs; returns the final status.
     */
    public final int read(final DataInputStream stream) {
        this.status = 0;
        this.frameCount = 0;
        this.frames = new Vector();
        this.globalTable = null;
        this.localTable = null;
        this.previousFrame = null;
        this.disposal = 0;
        this.lastDisposal = 0;
        this.hasTransparent = false;
        this.delay = 0;

        if (stream != null) {
            this.input = stream;

            this.readHeader();
            if (!this.hasError()) {
                this.readFrames();
                if (this.frameCount < 0) {
                    this.status = 1;
                }
            }
        } else {
            this.status = 2;
        }

        // The stream is closed here whether decoding succeeded or not, so it cannot be read again
        // afterwards.
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
            }
        }

        return this.status;
    }

    private boolean hasError() {
        if (this.status != 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns the next byte as 0..255, or -1 at end of stream; an IOException sets status 1 and
     * yields 0.
     */
    private int readByte() {
        int value = 0;
        try {
            value = this.input.read();
        } catch (IOException e) {
            this.status = 1;
        }
        return value;
    }


    /*
     * Reads next variable length block from input.
     *
     * @return number of bytes read
     */
    private int readBlock() {
        // Reads a length byte, then keeps reading into blockBuffer until that many bytes arrive,
        // because one read may return fewer. A length of 0, or -1 at end of stream, reads nothing
        // and returns 0. If the data runs out mid-block, status becomes 1.
        this.blockSize = this.readByte();
        int total = 0;
        int count = 0;

        if (this.blockSize > 0) {
            try {
                for (; total < this.blockSize && (count = this.input.read(this.blockBuffer,
                                                             total, this.blockSize - total)) != -1; total += count) {
                }
            } catch (IOException e) {
            }

            if (total < this.blockSize) {
                this.status = 1;
            }
        }

        return total;
    }

    /**
     * Reads colorCount RGB triples and packs each into an opaque ARGB int with alpha 0xFF, e.g.
     * bytes 10, 20, 30 give 0xFF0A141E. If the stream ends early, the loop stops with i short,
     * status becomes 1 and null is returned.
     */
    private int[] readColorTable(final int colorCount) {
        int byteCount = colorCount * 3;
        int[] table = null;
        byte[] raw = new byte[byteCount];

        int i = 0;

        try {

            for (i = 0; i < byteCount; ++i) {
                raw[i] = this.input.readByte();
            }

        } catch (IOException ex) {
        }

        if (i < byteCount) {
            this.status = 1;

            return table;
        } else {
            table = new int[256];

            int rawIndex = 0;
            int tableIndex = 0;
            while (tableIndex < colorCount) {
                int red = raw[rawIndex++] & 255;
                int green = raw[rawIndex++] & 255;
                int blue = raw[rawIndex++] & 255;
                table[tableIndex++] = -16777216 | red << 16 | green << 8 | blue;
            }
            return table;
        }
    }


    /**
     * Read frames to EOF marker or error
     */
    private void readFrames() {
        int flags;
        int intro = 0;
        // Dispatches on each block introducer until the 0x3B trailer or any error; end of stream
        // reads as -1, falls to the default case and sets status 1.
        while (intro == 0 && !this.hasError()) {

            int b = this.readByte();

            switch (b) {
                // Image descriptor: the frame rectangle as four little-endian shorts, followed by
                // a flags byte.
                case 0x2C:
                    this.frameLeft = this.readShort();
                    this.frameTop = this.readShort();
                    this.frameWidth = this.readShort();
                    this.frameHeight = this.readShort();
                    // readShort yields -1 only at end of stream, so the negative tests catch
                    // truncation; the long product rejects sizes such as 65535 x 65535, whose
                    // pixel count would overflow an int.
                    if (this.frameLeft < 0 || this.frameTop < 0
                            || this.frameWidth < 0 || this.frameHeight < 0
                            || (long) this.frameWidth * this.frameHeight > Integer.MAX_VALUE) {
                        this.status = 1;
                    }
                    flags = this.readByte();
                    this.hasLocalTable = (flags & 0x80) != 0;
                    this.interlaced = (flags & 0x40) != 0;
                    // Same 2 << n rule as the global table, e.g. flag bits 3 give 16 entries.
                    this.localTableSize = 2 << (flags & 7);

                    if (this.hasLocalTable) {
                        this.localTable = this.readColorTable(this.localTableSize);
                        this.activeTable = this.localTable;
                    } else {
                        this.activeTable = this.globalTable;
                        // With no local table, a background index equal to the transparent index
                        // clears bgColor to 0; that value is later copied into restoreColor.
                        if (this.bgIndex == this.transparentIndex) {
                            this.bgColor = 0;
                        }
                    }

                    int transparentColor = 0;
                    // The transparent entry is zeroed in the table for this frame only and put
                    // back after the frame is stored; the range check keeps an index of -1 from an
                    // early end of stream from throwing.
                    boolean maskTransparent = this.hasTransparent && this.activeTable != null
                            && this.transparentIndex >= 0 && this.transparentIndex < this.activeTable.length;
                    if (maskTransparent) {
                        transparentColor = this.activeTable[this.transparentIndex];
                        this.activeTable[this.transparentIndex] = 0;
                    }

                    // activeTable is null when the file has neither a global nor a local table,
                    // which counts as a format error.
                    if (this.activeTable == null) {
                        this.status = 1;
                    }
                    if (!this.hasError()) {

                        int nPixels = this.frameWidth * this.frameHeight;

                        // Buffers are allocated lazily and kept across frames.
                        if (this.pixelIndices == null || this.pixelIndices.length < nPixels) {
                            this.pixelIndices = new byte[nPixels];
                        }
                        if (this.prefixTable == null) {
                            this.prefixTable = new short[4096];
                        }
                        if (this.suffixTable == null) {
                            this.suffixTable = new byte[4096];
                        }
                        if (this.pixelStack == null) {
                            this.pixelStack = new byte[4097];
                        }

                        // Codes start at lzwMin + 1 bits and cannot exceed 12, so a minimum code
                        // size above 11 is rejected; the break leaves the switch with status 1,
                        // which ends the loop.
                        int lzwMin = this.readByte();
                        if (lzwMin < 0 || lzwMin > 11) {
                            this.status = 1;
                            break;
                        }
                        // Example: lzwMin 8 gives clearCode 256, endCode 257, first free code 258,
                        // and 9-bit codes read with mask 511.
                        int clearCode = 1 << lzwMin;
                        int endCode = clearCode + 1;
                        int avail = clearCode + 2;
                        int oldCode = -1;
                        int lzwSize = lzwMin + 1;
                        int lzwMask = (1 << lzwSize) - 1;

                        // Codes below clearCode are roots that stand for themselves as single
                        // bytes.
                        for (int c = 0; c < clearCode; ++c) {
                            this.prefixTable[c] = 0;
                            this.suffixTable[c] = (byte) c;
                        }

                        int blockIndex = 0;
                        int index = 0;
                        int stackIdx = 0;
                        int firstChar = 0;
                        int blkSize = 0;
                        int bits = 0;
                        int datum = 0;

                        int pixIndex = 0;
                        // Each pass either adds one more byte to the bit buffer, or takes one code
                        // and pushes its string, or pops one pixel off the stack.
                        while (pixIndex < nPixels) {
                            // A new code is read only after every pixel of the previous string has
                            // been popped.
                            if (stackIdx == 0) {
                                // Codes are packed least significant bit first, so each new byte
                                // goes above the bits already held in datum.
                                if (bits < lzwSize) {
                                    if (blkSize == 0) {
                                        blkSize = this.readBlock();
                                        // A missing or empty sub-block ends the data early; the
                                        // pixels not yet filled are set to zero below.
                                        if (blkSize <= 0) {
                                            break;
                                        }
                                        blockIndex = 0;
                                    }

                                    datum += (this.blockBuffer[blockIndex] & 255) << bits;
                                    bits += 8;
                                    ++blockIndex;
                                    --blkSize;
                                    continue;
                                }

                                int code = datum & lzwMask;
                                datum >>= lzwSize;
                                bits -= lzwSize;
                                // A code beyond the next free slot cannot be valid, and the end
                                // code finishes the image; both stop decoding.
                                if (code > avail || code == endCode) {
                                    break;
                                }
                                // A clear code resets the code width and the next free slot, so
                                // the next code is handled as a first code.
                                if (code == clearCode) {
                                    lzwSize = lzwMin + 1;
                                    lzwMask = (1 << lzwSize) - 1;
                                    avail = clearCode + 2;
                                    oldCode = -1;
                                    continue;
                                }
                                // The first code after a clear is output directly and remembered,
                                // and it adds no table entry.
                                if (oldCode == -1) {
                                    this.pixelStack[stackIdx++] = this.suffixTable[code];
                                    oldCode = code;
                                    firstChar = code;
                                    continue;
                                }

                                int inCode = code;
                                // A code equal to avail is not in the table yet: its string is the
                                // previous string plus that string's first byte, so the first byte
                                // is pushed now and decoding continues from oldCode.
                                if (code == avail) {
                                    this.pixelStack[stackIdx++] = (byte) firstChar;
                                    code = oldCode;
                                }

                                // Walks the prefix chain, pushing suffixes in reverse order until
                                // only a root code remains.
                                for (; code > clearCode; code = this.prefixTable[code]) {
                                    this.pixelStack[stackIdx++] = this.suffixTable[code];
                                }

                                // The root byte is the first byte of the current string and
                                // becomes the suffix of the new entry.
                                firstChar = this.suffixTable[code] & 255;
                                // Once the table has 4096 entries, decoding of this frame stops
                                // here.
                                if (avail >= 4096) {
                                    break;
                                }
                                this.pixelStack[stackIdx++] = (byte) firstChar;
                                // The new entry is the previous string followed by the first byte
                                // of the current string.
                                this.prefixTable[avail] = (short) oldCode;
                                this.suffixTable[avail] = (byte) firstChar;
                                ++avail;
                                // Codes get one bit wider when avail reaches the next power of
                                // two, e.g. at 9 bits, avail 512 gives lzwSize 10 and lzwMask 511
                                // + 512 = 1023; the width never goes past 12 bits.
                                if ((avail & lzwMask) == 0 && avail < 4096) {
                                    ++lzwSize;
                                    lzwMask += avail;
                                }

                                oldCode = inCode;
                            }

                            --stackIdx;
                            this.pixelIndices[index++] = this.pixelStack[stackIdx];
                            ++pixIndex;

                        }

                        // Pixels the LZW data did not reach are set to palette index 0.
                        for (; index < nPixels; ++index) {
                            this.pixelIndices[index] = 0;
                        }

                        // Skips any sub-blocks left after the image data, up to the terminator.
                        this.skipBlocks();
                        if (!this.hasError()) {
                            ++this.frameCount;

                            // A new mutable image of canvas size, which MIDP fills white, supplies
                            // the starting pixel buffer through getRGB.
                            lastImage = Image.createImage(this.width, this.height);

                            try {
                                this.pixels = new int[this.width * this.height];
                                lastImage.getRGB(this.pixels, 0, this.width, 0, 0, this.width, this.height);
                            } catch (Exception ex) {
                            }

                            int pp;
                            // The previous frame's disposal chooses the start: with 0 the canvas
                            // starts white, and otherwise it starts from previousFrame's pixels if
                            // one is set.
                            if (this.lastDisposal > 0) {
                                // Disposal 3 goes back to the frame before the previous one.
                                // frameCount already includes this frame, so for the fourth frame
                                // pp is 2 and frame index 1 is used; for the second frame pp is 0
                                // and previousFrame becomes null, leaving the white start.
                                if (this.lastDisposal == 3) {
                                    pp = this.frameCount - 2;
                                    if (pp > 0) {
                                        previousFrame = this.getFrame(pp - 1);
                                    } else {
                                        previousFrame = null;
                                    }
                                }

                                if (previousFrame != null) {
                                    try {
                                        this.savedPixels = new int[this.width * this.height];
                                        previousFrame.getRGB(this.savedPixels, 0, this.width, 0, 0, this.width, this.height);
                                    } catch (Exception ex) {
                                    }

                                    System.arraycopy(this.savedPixels, 0, this.pixels, 0, this.width * this.height);
                                    // Disposal 2 fills the previous frame's rectangle, clipped to
                                    // the canvas's right and bottom edges, with restoreColor, or
                                    // with 0 when the current frame has transparency.
                                    if (this.lastDisposal == 2) {
                                        int pixelIndex = 0;
                                        if (!this.hasTransparent) {
                                            pixelIndex = this.restoreColor;
                                        }

                                        int right = Math.min(this.saveLeft + this.saveWidth, this.width);
                                        for (int i = 0; i < this.saveHeight && this.saveTop + i < this.height; ++i) {
                                            pp = (this.saveTop + i) * this.width + this.saveLeft;
                                            int d = (this.saveTop + i) * this.width + right;

                                            for (int p = pp; p < d; ++p) {
                                                this.pixels[p] = pixelIndex;
                                            }
                                        }
                                    }
                                }
                            }


                            /*
                             * Step width depends on interlace pass (values are 8, 8, 4, 2)
                             */
                            int pass = 1;
                            int step = 8;
                            int next = 0;

                            /*
                             * Loop over all pixels and use a color from active colour table
                             */
                            for (int row = 0; row < this.frameHeight; row++) {
                                int line = row;
                                if (this.interlaced) {
                                    while (next >= this.frameHeight) {

                                        switch (++pass) {
                                            case 2:
                                                next = 4;
                                                break;
                                            case 3:
                                                next = 2;
                                                step = 4;
                                                break;
                                            case 4:
                                                next = 1;
                                                step = 2;
                                                break;
                                            default:
                                                break;
                                        }

                                    }

                                    line = next;
                                    next += step;
                                }

                                line += this.frameTop;
                                // Lines below the canvas are skipped, and each line is cut off at
                                // the canvas's right edge.
                                if (line < this.height) {
                                    int base = line * this.width;
                                    int dest = base + this.frameLeft;
                                    int maxPixelIndex = dest + this.frameWidth;
                                    int endOfLine = base + this.width;
                                    if (endOfLine < maxPixelIndex) {
                                        maxPixelIndex = endOfLine;
                                    }

                                    // k points into the decoded data in stored row order, not
                                    // display order.
                                    int k = row * this.frameWidth;

                                    for (; dest < maxPixelIndex; ++dest) {
                                        int colorIndex = this.pixelIndices[k++] & 255;
                                        int color = this.activeTable[colorIndex];
                                        // Colour 0, which the transparent entry was set to, leaves
                                        // the canvas pixel underneath unchanged.
                                        if (color != 0) {
                                            this.pixels[dest] = color;
                                        }
                                    }
                                }
                            }


                            // With processAlpha false, createRGBImage treats every pixel as
                            // opaque.
                            lastImage = Image.createRGBImage(this.pixels,
                                                             this.width, this.height, false);
                            this.frames.addElement(new GifFrame(lastImage, this.delay));

                            if (maskTransparent) {
                                this.activeTable[this.transparentIndex] = transparentColor;
                            }

                            /*
                             * Save this as the "previous" frame
                             */
                            this.lastDisposal = this.disposal;
                            // Keeps this frame's rectangle, disposal, image and background colour
                            // for composing the next frame.
                            this.saveLeft = this.frameLeft;
                            this.saveTop = this.frameTop;
                            this.saveWidth = this.frameWidth;
                            this.saveHeight = this.frameHeight;
                            previousFrame = lastImage;
                            this.restoreColor = this.bgColor;
                            // A local table applies to one frame only.
                            this.localTable = null;
                        }
                    }
                    break;

                case 0x21:
                    switch (this.readByte()) {
                        // Application extension: the first 11 bytes of its first sub-block hold
                        // its name.
                        case 0xFF:
                            this.readBlock();

                            String app = "";
                            for (int i = 0; i < 11; ++i) {
                                app = app + (char) this.blockBuffer[i];
                            }

                            if (app.equals("NETSCAPE2.0")) {
                                this.readNetscapeExtension();

                            } else {
                                this.skipBlocks();
                            }
                            break;

                        // Graphic control extension: skips the size byte, then reads the packed
                        // flags, the delay in hundredths of a second converted to milliseconds (5
                        // gives 50), the transparent index and the terminator byte.
                        case 0xF9:
                            this.readByte();
                            int packed = this.readByte();
                            // Bits 2 to 4 of the packed byte hold the disposal method; 0, which
                            // means unspecified, is treated as 1.
                            this.disposal = (packed & 28) >> 2;

                            if (this.disposal == 0) {
                                this.disposal = 1;
                            }

                            this.hasTransparent = (packed & 1) != 0;
                            this.delay = this.readShort() * 10;
                            this.transparentIndex = this.readByte();
                            this.readByte();
                            break;

                        default:
                            this.skipBlocks();
                    }
                    break;

                case 0x3B:
                    intro = 1;
                    break;

                // A stray zero byte between blocks is ignored.
                case 0x0:
                    break;

                default:
                    this.status = 1;
            }
        }

    }


    /**
     * Read GIF file header information
     */
    private void readHeader() {
        // Reads the six-byte signature but checks only its GIF prefix, then reads the canvas size,
        // the packed flags, the background index and one more byte, and then the global table if
        // the flags say there is one.
        String signature = "";
        int i = 0;

        for (; i < 6; ++i) {
            signature += (char) this.readByte();
        }

        if (!signature.startsWith("GIF")) {
            this.status = 1;

            return;
        } else {
            this.width = this.readShort();
            this.height = this.readShort();
            if (this.width <= 0 || this.height <= 0
                    || (long) this.width * this.height > Integer.MAX_VALUE) {
                this.status = 1;

                return;
            }
            int packed = this.readByte();
            this.hasGlobalTable = (packed & 128) != 0;
            this.globalTableSize = 2 << (packed & 7);
            this.bgIndex = this.readByte();
            this.readByte();

            if (this.hasGlobalTable && !this.hasError()) {
                this.globalTable = this.readColorTable(this.globalTableSize);
                // bgColor is set only for a background index inside the table; otherwise it keeps
                // its earlier value.
                if (this.globalTable != null && this.bgIndex >= 0 && this.bgIndex < this.globalTable.length) {
                    this.bgColor = this.globalTable[this.bgIndex];
                }
            }
            return;
        }
    }


    /**
     * Read Netscape Extension
     */
    private void readNetscapeExtension() {

        // Consumes the extension's sub-blocks up to the terminator or an error.
        do {
            this.readBlock();
            if (this.blockBuffer[0] == 1) {
                int nloop = this.blockBuffer[1] & 255;
                int iteration = this.blockBuffer[2] & 255;
            }
        } while (this.blockSize > 0 && !this.hasError());

    }


    /**
     * Little-endian 16-bit value, low byte first, e.g. bytes 0x40, 0x01 give 320; Java evaluates
     * the left read first, so the byte order holds.
     */
    private int readShort() {
        return this.readByte() | this.readByte() << 8;
    }


    /**
     * Skip blocks until end of frame byte is found
     */

    private void skipBlocks() {
        // Consumes sub-blocks up to the zero-length terminator, end of stream or an error.
        do {
            this.readBlock();
        } while (this.blockSize > 0 && !this.hasError());

    }

}
