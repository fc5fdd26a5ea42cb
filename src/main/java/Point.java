/**
 * Mutable 2-D vector in Q14 fixed point (16384 = 1.0), with a small free-list pool.
 */
final class Point {

    /**
     * Holds up to 64 spare points; of() reuses the most recently recycled one first.
     */
    private static final Point[] pool = new Point[64];
    private static int pooled;

    int x;
    int y;

    /** Takes a point from the pool (or allocates one) set to (x, y). */
    static Point of(int x, int y) {
        // A reused point holds stale values; both fields are overwritten.
        Point p = pooled > 0 ? pool[--pooled] : new Point();
        p.x = x;
        p.y = y;
        return p;
    }

    static Point empty() {
        return of(0, 0);
    }

    static Point copyOf(Point p) {
        return of(p.x, p.y);
    }

    /** Returns this point to the pool; a full pool leaves it to the garbage collector. */
    void recycle() {
        if (pooled < pool.length) {
            pool[pooled++] = this;
        }
    }

    /** Q14 length; never 0 for a non-zero vector. */
    int length() {
        return FixedMath.length(x, y);
    }

    void negate() {
        x = -x;
        y = -y;
    }

    /** Scales this vector to Q14 unit length. */
    void normalize() {
        // For example, (3, 4) in Q14 becomes about (9830, 13107), which is (0.6, 0.8).
        int len = length();
        x = FixedMath.div(x, len);
        y = FixedMath.div(y, len);
    }
}
