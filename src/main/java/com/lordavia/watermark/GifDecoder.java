/*
 * Decodes a GIF held in memory into full-canvas frame bitmaps. read scans the blocks once and
 * records each image's geometry, flags, colour table and data offset, without decoding any pixels.
 * advance moves a frame index that wraps around. getNextFrame composites frames lazily into a
 * shared ARGB screen buffer, starting again from frame 0 when the index has gone back. The byte
 * array, read position, screen and restore buffers are shared by these calls, so read must come
 * first, and nothing here is synchronized.
 */
package com.lordavia.watermark;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * Decodes a GIF (87a/89a) held in memory: colour tables, graphic control (transparency, disposal),
 * interlacing and the LZW-coded pixels. read() parses the file, advance() steps to the next frame
 * (the first call gives frame 0) and getNextFrame() draws the frames up to the current one onto a
 * canvas of the logical screen size.
 */
public class GifDecoder {
    public static final int STATUS_OK = 0;
    public static final int STATUS_FORMAT_ERROR = 1;
    public static final int STATUS_OPEN_ERROR = 2;

    /**
     * GIF codes are at most 12 bits wide, so 4096 slots hold the whole code table; the same size
     * bounds the pixel stack.
     */
    private static final int MAX_STACK_SIZE = 4096;

    private byte[] data;
    private int pos;
    private int width, height;
    private int[] globalColorTable;
    private final List<Frame> frames = new ArrayList<>();
    /**
     * Both are -1 until used: framePointer until the first advance, drawnPointer until a frame has
     * been composited into screen.
     */
    private int framePointer = -1;
    private int drawnPointer = -1;
    private int[] screen;
    /**
     * A copy of screen taken before a frame with disposal 3 is drawn; otherwise null.
     */
    private int[] restore;

    /**
     * A graphic control extension fills one of these first, and the image descriptor that follows
     * completes the same object.
     */
    private static final class Frame {
        int x, y, w, h;
        boolean interlace;
        boolean transparency;
        int transIndex;
        int dispose;
        int[] colorTable;
        int codeSize;
        int dataStart;
    }

    /**
     * Parses the whole file. Returns STATUS_OK when at least one frame was found.
     */
    public int read(byte[] bytes) {
        // State is reset before the null check, so a failed read leaves no frames from an earlier
        // file.
        frames.clear();
        framePointer = -1;
        drawnPointer = -1;
        screen = null;
        if (bytes == null) {
            return STATUS_OPEN_ERROR;
        }
        data = bytes;
        pos = 0;
        try {
            // Only the "GIF" signature is checked, and the version bytes are skipped by jumping to
            // offset 6. Input shorter than that throws into the catch below.
            if (bytes[0] != 'G' || bytes[1] != 'I' || bytes[2] != 'F') {
                return STATUS_FORMAT_ERROR;
            }
            pos = 6;
            width = readShort();
            height = readShort();
            int packed = readByte();
            pos += 2; // background colour index and pixel aspect ratio
            // Bit 7 says a global table follows, and the low 3 bits n give 2^(n+1) entries: n=7
            // gives 256, n=0 gives 2.
            globalColorTable = (packed & 0x80) != 0 ? readColorTable(2 << (packed & 7)) : null;

            Frame control = null;
            boolean done = false;
            while (!done) {
                int code = readByte();
                if (code == 0x2C) { // image descriptor
                    // A graphic control extension read just before applies to this image only, so
                    // it is used here and cleared.
                    Frame frame = control != null ? control : new Frame();
                    control = null;
                    frame.x = readShort();
                    frame.y = readShort();
                    frame.w = readShort();
                    frame.h = readShort();
                    int p = readByte();
                    frame.interlace = (p & 0x40) != 0;
                    frame.colorTable = (p & 0x80) != 0 ? readColorTable(2 << (p & 7)) : null;
                    frame.codeSize = readByte();
                    // Only the offset of the data sub-blocks is kept; the pixels are decoded
                    // later, in drawFrame.
                    frame.dataStart = pos;
                    skipBlocks();
                    frames.add(frame);
                } else if (code == 0x21) { // extension
                    int label = readByte();
                    if (label == 0xF9) { // graphic control
                        control = new Frame();
                        pos++; // block size (4)
                        int p = readByte();
                        // Bits 2-4 hold the disposal method and bit 0 the transparent-index flag.
                        control.dispose = (p >> 2) & 7;
                        control.transparency = (p & 1) != 0;
                        pos += 2; // delay
                        control.transIndex = readByte();
                    }
                    // Other extensions are skipped by their sub-blocks; after a graphic control,
                    // this call passes its terminator.
                    skipBlocks();
                } else if (code == 0x3B) { // trailer
                    done = true;
                } else {
                    // Any other introducer returns a format error at once, without reaching the
                    // check below.
                    return STATUS_FORMAT_ERROR;
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // A truncated file keeps the frames found so far.
        }
        // Even a truncated file counts as readable if it gave at least one frame and a positive
        // logical screen size.
        return frames.isEmpty() || width <= 0 || height <= 0 ? STATUS_FORMAT_ERROR : STATUS_OK;
    }

    public void advance() {
        if (!frames.isEmpty()) {
            // The index wraps to 0 after the last frame, so a 3-frame GIF steps 0, 1, 2, 0.
            framePointer = (framePointer + 1) % frames.size();
        }
    }

    /**
     * Whether the current frame has a transparent colour index.
     */
    public boolean hasTransparency() {
        return framePointer >= 0 && frames.get(framePointer).transparency;
    }

    /**
     * The canvas with every frame up to the current one drawn, or null before advance().
     */
    public Bitmap getNextFrame() {
        if (framePointer < 0) {
            return null;
        }
        // Compositing only moves forward. When the index has wrapped below what is drawn, the
        // canvas is cleared and rebuilt from frame 0: if frames 0-2 are drawn and the pointer is
        // 0, only frame 0 is redrawn.
        if (screen == null || framePointer < drawnPointer) {
            screen = new int[width * height];
            restore = null;
            drawnPointer = -1;
        }
        while (drawnPointer < framePointer) {
            drawFrame(++drawnPointer);
        }
        return Bitmap.createBitmap(screen, width, height, Bitmap.Config.ARGB_8888);
    }

    private void drawFrame(int index) {
        Frame frame = frames.get(index);
        if (index > 0) {
            Frame previous = frames.get(index - 1);
            // The previous frame's disposal is applied before this frame is drawn: 2 clears its
            // rectangle to transparent 0, clipped to the canvas.
            if (previous.dispose == 2) { // restore to background: clear the previous area
                for (int y = previous.y; y < Math.min(height, previous.y + previous.h); y++) {
                    for (int x = previous.x; x < Math.min(width, previous.x + previous.w); x++) {
                        screen[y * width + x] = 0;
                    }
                }
            } else if (previous.dispose == 3 && restore != null) { // restore to previous
                // Disposal 3 puts back the canvas saved just before the previous frame was drawn.
                screen = restore;
            }
        }
        // The copy is taken before drawing, so the next frame can undo this one.
        restore = frame.dispose == 3 ? screen.clone() : null;

        int[] colors = frame.colorTable != null ? frame.colorTable : globalColorTable;
        if (colors == null) {
            // With no colour table at all, every index maps to 0, which is transparent.
            colors = new int[256];
        }
        byte[] pixels = decodePixels(frame);
        int[] rows = rowOrder(frame);
        for (int i = 0; i < frame.h; i++) {
            int y = frame.y + rows[i];
            if (y >= height) {
                continue;
            }
            for (int j = 0; j < frame.w; j++) {
                int x = frame.x + j;
                int c = pixels[i * frame.w + j] & 0xFF;
                // Transparent indices and columns past the canvas leave the pixel underneath
                // unchanged.
                if (x >= width || (frame.transparency && c == frame.transIndex)) {
                    continue;
                }
                // An index beyond a smaller table gives transparent 0.
                screen[y * width + x] = c < colors.length ? colors[c] : 0;
            }
        }
    }

    /**
     * The screen row of each stored row: interlaced images store rows 0,8,16.., 4,12.., 2,6.., 1,3..
     */
    private static int[] rowOrder(Frame frame) {
        int[] rows = new int[frame.h];
        if (!frame.interlace) {
            for (int i = 0; i < frame.h; i++) {
                rows[i] = i;
            }
            return rows;
        }
        // Each pair is {first row, step}. For h=10, the rows come out in the order 0, 8, 4, 2, 6,
        // 1, 3, 5, 7, 9.
        int[][] passes = {{0, 8}, {4, 8}, {2, 4}, {1, 2}};
        int i = 0;
        for (int[] pass : passes) {
            for (int r = pass[0]; r < frame.h; r += pass[1]) {
                rows[i++] = r;
            }
        }
        return rows;
    }

    /**
     * LZW decoding of the frame's image data into colour indexes; missing pixels stay 0.
     */
    private byte[] decodePixels(Frame frame) {
        int count = frame.w * frame.h;
        byte[] out = new byte[count];
        byte[] block = readBlocks(frame.dataStart);

        int minCodeSize = frame.codeSize;
        // Codes below clear are literal colour indices, clear resets the table, clear+1 ends the
        // data, and new entries start at clear+2. With codeSize 8, clear is 256, end is 257, the
        // first free code is 258, and codes are read 9 bits wide.
        int clear = 1 << minCodeSize;
        int end = clear + 1;
        int codeSize = minCodeSize + 1;
        int codeMask = (1 << codeSize) - 1;
        int available = clear + 2;
        int old = -1;
        int first = 0;
        short[] prefix = new short[MAX_STACK_SIZE];
        byte[] suffix = new byte[MAX_STACK_SIZE];
        byte[] stack = new byte[MAX_STACK_SIZE + 1];
        for (int c = 0; c < clear && c < MAX_STACK_SIZE; c++) {
            suffix[c] = (byte) c;
        }

        int datum = 0, bits = 0, bi = 0, top = 0, op = 0;
        while (op < count) {
            if (top == 0) {
                // Codes are packed least significant bit first, so new bytes go above the bits
                // already held in datum until a whole code is there.
                while (bits < codeSize && bi < block.length) {
                    datum |= (block[bi++] & 0xFF) << bits;
                    bits += 8;
                }
                // If the data runs out in the middle of a code, decoding stops and the remaining
                // pixels stay 0.
                if (bits < codeSize) {
                    break;
                }
                int code = datum & codeMask;
                datum >>= codeSize;
                bits -= codeSize;

                if (code == clear) {
                    codeSize = minCodeSize + 1;
                    codeMask = (1 << codeSize) - 1;
                    available = clear + 2;
                    old = -1;
                    continue;
                }
                // The end code, or a code above the next free slot, stops decoding.
                if (code == end || code > available) {
                    break;
                }
                // The first code after a clear is a literal and is output as it is.
                if (old == -1) {
                    stack[top++] = suffix[code];
                    old = code;
                    first = code;
                    continue;
                }
                int in = code;
                // A code equal to the slot being defined stands for the previous string plus that
                // string's first index.
                if (code == available) {
                    stack[top++] = (byte) first;
                    code = old;
                }
                // The prefix chain yields the string back to front, which is why it goes onto a
                // stack.
                while (code > clear) {
                    stack[top++] = suffix[code];
                    code = prefix[code];
                }
                first = suffix[code] & 0xFF;
                stack[top++] = (byte) first;
                // Once 4096 entries exist, the table stops growing and codes stay 12 bits wide.
                if (available < MAX_STACK_SIZE) {
                    prefix[available] = (short) old;
                    suffix[available] = (byte) first;
                    available++;
                    // When the next free slot reaches a power of two, codes widen by one bit. For
                    // example, when available reaches 512, the width goes from 9 to 10 and the
                    // mask from 511 to 1023.
                    if ((available & codeMask) == 0 && available < MAX_STACK_SIZE) {
                        codeSize++;
                        codeMask += available;
                    }
                }
                old = in;
            }
            // Each pass outputs one pixel, and a new code is read only when the stack is empty.
            out[op++] = stack[--top];
        }
        return out;
    }

    private int readByte() {
        return data[pos++] & 0xFF;
    }

    /**
     * GIF numbers are little-endian: the bytes 0x40 0x01 give 320.
     */
    private int readShort() {
        int lo = readByte();
        return lo | (readByte() << 8);
    }

    private int[] readColorTable(int n) {
        int[] table = new int[n];
        for (int i = 0; i < n; i++) {
            int r = readByte(), g = readByte(), b = readByte();
            // Every entry is fully opaque; transparency comes only from a frame's transparent
            // index.
            table[i] = 0xFF000000 | (r << 16) | (g << 8) | b;
        }
        return table;
    }

    private void skipBlocks() {
        int size;
        while ((size = readByte()) > 0) {
            pos += size;
        }
    }

    /**
     * Joins the data sub-blocks that start at offset; a truncated file gives what is there.
     */
    private byte[] readBlocks(int offset) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        int p = offset;
        while (p < data.length) {
            int size = data[p++] & 0xFF;
            if (size == 0) {
                break;
            }
            // A block cut short by the end of the data contributes only the bytes that are
            // present.
            int n = Math.min(size, data.length - p);
            out.write(data, p, n);
            p += n;
        }
        return out.toByteArray();
    }
}
