import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Image from ARGB pixels drawn turned and scaled by a 2x2 matrix: draw(Matrix, x, y) poses it,
 * update() resamples it through a BoundingQuad, draw() paints the result.
 * The pivot is the offset of the image centre from the placed point, in image pixels.
 */
final class HudItem {

    /** Screen rectangle of the last update(): image centre x, y and inclusive edge offsets. */
    static final class Bounds {
        int x, y, left, top, right, bottom;
    }

    /** Screen point the pivot was last placed at. */
    static final class Pivot {
        int pivotX, pivotY;
    }

    final Bounds bounds = new Bounds();
    final Pivot frame = new Pivot();

    private final BoundingQuad quad = new BoundingQuad();
    private int[] pixels;
    private int width;
    private int height;
    private int pivotX;
    private int pivotY;
    // pose matrix rows (Q14)
    private int m00 = FixedMath.ONE, m01, m10, m11 = FixedMath.ONE;
    /**
     * Set by a new image or a new matrix; update() resamples only while it is true.
     */
    private boolean changed;
    private Image image;

    HudItem(int[] pixels, int width, int height, int pivotX, int pivotY) {
        setImage(pixels, width, height, pivotX, pivotY);
    }

    /** mode 1, flags 0 mark a part that turns; every item is drawn the same way, so they are not kept. */
    HudItem(int[] pixels, int width, int height, int pivotX, int pivotY, int mode, int flags) {
        this(pixels, width, height, pivotX, pivotY);
    }

    void setImage(int[] pixels, int width, int height, int pivotX, int pivotY) {
        this.pixels = pixels;
        this.width = width;
        this.height = height;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        changed = true;
    }

    /** Poses the image: matrix m (its rows are read) with the pivot at screen (x, y). */
    void draw(Matrix m, int x, int y) {
        // Only a changed matrix forces a resample; moving the pivot alone reuses the image.
        if (m.row0.x != m00 || m.row0.y != m01 || m.row1.x != m10 || m.row1.y != m11) {
            m00 = m.row0.x;
            m01 = m.row0.y;
            m10 = m.row1.x;
            m11 = m.row1.y;
            changed = true;
        }
        frame.pivotX = x;
        frame.pivotY = y;
    }

    /** Places the image for the pose and resamples it when the matrix or the pixels changed. */
    void update() {
        // The pivot offset turned by the pose, Q14 to pixels, e.g. identity and pivotX 10 give 10.
        // This runs before the changed check, so moves apply without resampling.
        bounds.x = frame.pivotX + (m00 * pivotX + m01 * pivotY + FixedMath.ROUNDING >> 14);
        bounds.y = frame.pivotY + (m10 * pivotX + m11 * pivotY + FixedMath.ROUNDING >> 14);
        if (!changed) return;
        changed = false;
        int det = FixedMath.mul(m00, m11) - FixedMath.mul(m01, m10);
        Matrix view = Matrix.of(m00, m01, m10, m11);
        // Inverse of [[a, b], [c, d]] is [[d, -b], [-c, a]] / det.
        Matrix inverse = Matrix.of(FixedMath.div(m11, det), -FixedMath.div(m01, det),
                -FixedMath.div(m10, det), FixedMath.div(m00, det));
        // Corners come from the view; the crossings of each screen row are solved with the inverse.
        quad.configure(view, inverse, width, height, bounds.x, bounds.y);
        // The min and max values are inclusive, hence the +1.
        int w = quad.maxX - quad.minX + 1;
        int[] out = new int[w * (quad.maxY - quad.minY + 1)];
        for (int row = quad.minY; row <= quad.maxY; row++) {
            quad.projectAlongX(row, inverse);
            // The row's crossing span is clipped to the bounding box.
            int end = Math.min(quad.maxProj, quad.maxX);
            for (int col = Math.max(quad.minProj, quad.minX); col <= end; col++) {
                // nearest source pixel; the centre pixel is (width/2, height/2)
                int u = (inverse.row0.x * col + inverse.row0.y * row + FixedMath.ROUNDING >> 14) + (width >> 1);
                int v = (inverse.row1.x * col + inverse.row1.y * row + FixedMath.ROUNDING >> 14) + (height >> 1);
                // Points that fall outside the source keep 0, which is transparent in the alpha
                // image.
                if (u >= 0 && u < width && v >= 0 && v < height) {
                    out[(row - quad.minY) * w + col - quad.minX] = pixels[v * width + u];
                }
            }
        }
        // true keeps the alpha channel, so unset pixels are see-through.
        image = Image.createRGBImage(out, w, quad.maxY - quad.minY + 1, true);
        bounds.left = quad.minX;
        bounds.top = quad.minY;
        bounds.right = quad.maxX;
        bounds.bottom = quad.maxY;
        // Both matrices were taken from the pool in this call and are not kept.
        view.recycle();
        inverse.recycle();
    }

    /** Paints a guide dot at screen (x, y). */
    void addPoint(int x, int y) {
        FixedMath.graphics.setColor(0xFFFFFF);
        FixedMath.graphics.fillRect(x - 1, y - 1, 3, 3);
    }

    /** Paints the image where update() placed it. */
    void draw() {
        // update() must have run once first: the constructor leaves image null.
        FixedMath.graphics.drawImage(image, bounds.x + bounds.left, bounds.y + bounds.top, Graphics.TOP | Graphics.LEFT);
    }
}
