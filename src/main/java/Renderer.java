import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sprite sheet read from /sprites.txt: per frame its size, the offset of its top-left corner from
 * the anchor and an optional point list (x,y pairs in pixels, y down); clips of frame numbers with
 * a frame duration. The art is a placeholder: every frame is flat colour, one colour per sheet,
 * shaded a little by the palette variant.
 */
final class Renderer {

    /** Lines of /sprites.txt as words. */
    private static String[][] rows;

    /** Palette variant 0..3 used when frames are decoded. */
    int palette;
    /** Frame numbers of each clip id (null where the sheet has no such clip). */
    int[][] clips;
    /** Milliseconds each frame of a clip is shown. */
    int[] clipMs;

    /**
     * RGB of the requested sheet, parsed from the hex third word of its sheet line.
     */
    private final int colour;
    private final int[] width;
    private final int[] height;
    private final int[] offX;
    private final int[] offY;
    private final int[][] points;
    /**
     * Pixels and images per palette variant 0..3, filled on first use.
     */
    private final int[][][] pixels = new int[4][][];
    private final Image[][] images = new Image[4][];

    Renderer(int id) {
        String[][] r = rows();
        int first = find(r, id);
        // The colour always comes from the requested sheet, even when "like" borrows another
        // sheet's frames.
        colour = Integer.parseInt(r[first][2], 16);
        if (r[first].length > 3) {
            // "like <id>": frames and clips are those of another sheet
            first = find(r, Integer.parseInt(r[first][4]));
        }
        // A sheet's lines run until the next "sheet" line or the end of the file.
        int end = first + 1;
        int frames = 0;
        int clipCount = 0;
        // First pass only sizes the arrays: frames = highest frame number + 1, clips = highest
        // clip id + 1.
        for (; end < r.length && !r[end][0].equals("sheet"); end++) {
            if (r[end][0].equals("frames")) {
                frames = Math.max(frames, last(r[end][1]) + 1);
            } else {
                // Every line that is not "frames" is read as a clip line, with its id in word 1.
                clipCount = Math.max(clipCount, Integer.parseInt(r[end][1]) + 1);
            }
        }
        width = new int[frames];
        height = new int[frames];
        offX = new int[frames];
        offY = new int[frames];
        points = new int[frames][];
        // Undefined clip ids stay null; uncovered frame numbers keep zero size and null points.
        clips = new int[clipCount][];
        clipMs = new int[clipCount];
        for (int i = first + 1; i < end; i++) {
            String[] w = r[i];
            if (w[0].equals("frames")) {
                // Later lines override earlier ones, so a range can set defaults.
                for (int f = first(w[1]); f <= last(w[1]); f++) {
                    width[f] = Integer.parseInt(w[2]);
                    height[f] = Integer.parseInt(w[3]);
                    offX[f] = Integer.parseInt(w[4]);
                    offY[f] = Integer.parseInt(w[5]);
                    // Cleared first, so a later line without points drops an earlier list.
                    points[f] = null;
                    if (w.length > 6) {
                        points[f] = new int[w.length - 6];
                        for (int k = 6; k < w.length; k++) {
                            points[f][k - 6] = Integer.parseInt(w[k]);
                        }
                    }
                }
            } else {
                int c = Integer.parseInt(w[1]);
                clipMs[c] = Integer.parseInt(w[2]);
                // The length is the sum of range sizes, e.g. "0-2 5" gives 4. Ranges may repeat
                // frames.
                int n = 0;
                for (int k = 3; k < w.length; k++) {
                    n += last(w[k]) - first(w[k]) + 1;
                }
                clips[c] = new int[n];
                n = 0;
                for (int k = 3; k < w.length; k++) {
                    for (int f = first(w[k]); f <= last(w[k]); f++) {
                        clips[c][n++] = f;
                    }
                }
            }
        }
    }

    /** The sheet ids defined in /sprites.txt. */
    static int[] ids() {
        String[][] r = rows();
        int n = 0;
        for (int i = 0; i < r.length; i++) {
            // Every sheet line is counted, in file order, duplicates included.
            if (r[i][0].equals("sheet")) n++;
        }
        int[] ids = new int[n];
        n = 0;
        for (int i = 0; i < r.length; i++) {
            if (r[i][0].equals("sheet")) ids[n++] = Integer.parseInt(r[i][1]);
        }
        return ids;
    }

    private static String[][] rows() {
        // Read once and shared by all sheets; the cache is never cleared.
        if (rows == null) {
            rows = words("/sprites.txt");
        }
        return rows;
    }

    /** A text resource as lines of words, comment lines (#) and blank lines left out. */
    static String[][] words(String name) {
        Vector lines = new Vector();
        Vector words = new Vector();
        StringBuffer word = new StringBuffer();
        try {
            // getResourceAsStream returns null for a missing resource, so read() then throws
            // NullPointerException, not the RuntimeException below.
            InputStream in = Renderer.class.getResourceAsStream(name);
            for (int c = in.read(); ; c = in.read()) {
                // Any byte at or below space ends a word, so CR, tab and other control bytes act
                // as blanks; each byte becomes one char.
                if (c > ' ') {
                    word.append((char) c);
                    continue;
                }
                if (word.length() > 0) {
                    words.addElement(word.toString());
                    word.setLength(0);
                }
                // c < 0 is end of stream, so a last line without a trailing newline is still kept.
                if (c == '\n' || c < 0) {
                    // Only a first word starting with # marks a comment; a later # is an ordinary
                    // word.
                    if (words.size() > 0 && !((String) words.elementAt(0)).startsWith("#")) {
                        String[] w = new String[words.size()];
                        words.copyInto(w);
                        lines.addElement(w);
                    }
                    words.removeAllElements();
                }
                if (c < 0) break;
            }
            in.close();
        } catch (IOException e) {
            throw new RuntimeException(name + ": " + e);
        }
        String[][] r = new String[lines.size()][];
        lines.copyInto(r);
        return r;
    }

    private static int find(String[][] r, int id) {
        int i = 0;
        // With no matching sheet the loop runs past the end and throws
        // ArrayIndexOutOfBoundsException.
        while (!r[i][0].equals("sheet") || Integer.parseInt(r[i][1]) != id) {
            i++;
        }
        return i;
    }

    /** First frame of "a" or "a-b". */
    private static int first(String s) {
        // The search starts at index 1, so a leading minus sign is not taken as the range dash.
        int dash = s.indexOf('-', 1);
        return Integer.parseInt(dash < 0 ? s : s.substring(0, dash));
    }

    /** Last frame of "a" or "a-b". */
    private static int last(String s) {
        // With no dash, indexOf gives -1 and substring(0) is the whole word, so "7" gives 7.
        return Integer.parseInt(s.substring(s.indexOf('-', 1) + 1));
    }

    int widthOf(int frame) {
        return width[frame];
    }

    int heightOf(int frame) {
        return height[frame];
    }

    /** x of the frame's top-left corner relative to its anchor. */
    int xOf(int frame) {
        return offX[frame];
    }

    int yOf(int frame) {
        return offY[frame];
    }

    /** x of the anchor from the frame's left edge; frames carry their own anchor, whatever the clip. */
    int anchorX(int clip, int frame) {
        return -offX[frame];
    }

    /**
     * The frame's point list (x,y pairs, pixels, y down) or null: count points (all when -1) are
     * copied into dst from index offset; dst null allocates.
     */
    int[] getPoints(int frame, int[] dst, int offset, int count) {
        int[] p = points[frame];
        if (p == null) return null;
        // count is in points and the array is in ints, so count 3 copies 6 values. A given dst
        // must already hold offset + n.
        int n = count < 0 ? p.length : count * 2;
        if (dst == null) dst = new int[offset + n];
        System.arraycopy(p, 0, dst, offset, n);
        return dst;
    }

    void setVariant(int variant) {
        palette = variant;
    }

    /** Decodes frames from..to in the current palette (one cache, so target and flag are not used). */
    void decodeFrames(int target, int from, int to, boolean flag) {
        for (int f = from; f <= to; f++) {
            pixels(f, palette);
        }
    }

    void loadFrames(int from, int to) {
        decodeFrames(0, from, to, false);
    }

    /** Decoded ARGB pixels of a frame, null until decodeFrames/loadFrames has run for it. */
    int[] getFrame(int frame, int palette) {
        return pixels[palette] == null ? null : pixels[palette][frame];
    }

    /** Copy of a frame's pixels into dst (allocated when null); mode 2 = ARGB, the only format here. */
    int[] copyFramePixels(int frame, int palette, int[] dst, int mode) {
        int[] p = pixels(frame, palette);
        if (dst == null) dst = new int[p.length];
        System.arraycopy(p, 0, dst, 0, p.length);
        return dst;
    }

    Image frameImage(int frame, int palette) {
        // Images are built once per frame and variant, and reused after that.
        if (images[palette] == null) images[palette] = new Image[width.length];
        if (images[palette][frame] == null) {
            images[palette][frame] = Image.createRGBImage(pixels(frame, palette), width[frame], height[frame], true);
        }
        return images[palette][frame];
    }

    /** Decodes (once) the frame in the given variant: the sheet colour, darker by 10% a variant. */
    private int[] pixels(int frame, int variant) {
        if (pixels[variant] == null) pixels[variant] = new int[width.length][];
        int[] p = pixels[variant][frame];
        if (p == null) {
            // k runs from 10 to 7: variant 0 is full colour, variant 3 is 70%. For example,
            // channel 128 in variant 1 gives 128 * 9 / 10 = 115.
            int k = 10 - variant;
            // Each channel is scaled on its own; alpha is forced opaque.
            int c = 0xFF000000 | ((colour >> 16 & 255) * k / 10) << 16 | ((colour >> 8 & 255) * k / 10) << 8
                    | (colour & 255) * k / 10;
            p = pixels[variant][frame] = new int[width[frame] * height[frame]];
            for (int i = 0; i < p.length; i++) p[i] = c;
        }
        return p;
    }

    /**
     * Draws the frame with its anchor at (x, y). The last two arguments are not used: callers pass
     * (0, 0), the frame size or another frame's offsets, and the frame's own offsets are right for all.
     */
    void drawFrame(Graphics g, int frame, int x, int y, int transform, int w, int h) {
        paint(g, frame, x, y, transform, -1, -1);
    }

    void drawScaled(Graphics g, int frame, int x, int y, int transform, int percent) {
        paint(g, frame, x, y, transform, percent, -1);
    }

    /**
     * Draws the frame with its anchor at (x, y) under a MIDP transform (javax.microedition.lcdui.game.
     * Sprite.TRANS_*), scaled by percent (-1: the open layer's scale, else 100) and with alpha 0..255
     * (-1: opaque as decoded).
     */
    void paint(Graphics g, int frame, int x, int y, int transform, int percent, int alpha) {
        if (percent < 0) {
            // With no open layer (openLayer < 0) the scale is 100.
            percent = FixedMath.openLayer >= 0 ? FixedMath.layerParams[FixedMath.openLayer][1] : 100;
        }
        int w = width[frame];
        int h = height[frame];
        int ax = -offX[frame];
        int ay = -offY[frame];
        Image img;
        // Only the unscaled, opaque case uses the cached image; every other call builds a new one.
        if (percent == 100 && alpha < 0) {
            img = frameImage(frame, palette);
        } else {
            // At least 1 pixel: 3 px at 20% gives 1, not 0.
            int sw = Math.max(1, w * percent / 100);
            int sh = Math.max(1, h * percent / 100);
            int[] src = pixels(frame, palette);
            int[] dst = new int[sw * sh];
            for (int j = 0; j < sh; j++) {
                for (int i = 0; i < sw; i++) {
                    // Nearest neighbour: target row j reads source row j * h / sh, floored.
                    int p = src[j * h / sh * w + i * w / sw];
                    // Source alpha is scaled: 255 at alpha 128 gives 128; RGB is kept.
                    dst[j * sw + i] = alpha < 0 ? p : ((p >>> 24) * alpha / 255) << 24 | (p & 0xFFFFFF);
                }
            }
            img = Image.createRGBImage(dst, sw, sh, true);
            // The anchor is scaled with the image, so it stays on the same spot of the art.
            ax = ax * percent / 100;
            ay = ay * percent / 100;
            w = sw;
            h = sh;
        }
        // Transforms 4..7 swap the axes; then bit 0 or 1 mirrors the new x, the other the new y.
        boolean swap = (transform & 4) != 0;
        if (swap) {
            int t = ax; ax = ay; ay = t;
            t = w; w = h; h = t;
        }
        // Mirroring measures the anchor from the other edge, e.g. w 30 and ax 10 give 20.
        if ((transform & (swap ? 1 : 2)) != 0) ax = w - ax;
        if ((transform & (swap ? 2 : 1)) != 0) ay = h - ay;
        // drawRegion puts the transformed image's top-left at (x - ax, y - ay), so the anchor
        // lands on (x, y).
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x - ax, y - ay,
                Graphics.TOP | Graphics.LEFT);
    }
}
