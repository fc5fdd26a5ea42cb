/**
 * 2x2 Q14 matrix with a small pool. The same four entries are kept as rows (row0 = (m00, m01),
 * row1 = (m10, m11)) and as columns (xAxis = (m00, m10), yAxis = (m01, m11)); every method
 * writes both views and reads the rows, since callers may write row0/row1 directly.
 */
final class Matrix {

    /**
     * Holds up to 16 spare matrices; recycling beyond that leaves them to the garbage collector.
     */
    private static final Matrix[] pool = new Matrix[16];
    private static int pooled;

    Point row0 = new Point();
    Point row1 = new Point();
    Point xAxis = new Point();
    Point yAxis = new Point();

    static Matrix identity() {
        return of(FixedMath.ONE, 0, 0, FixedMath.ONE);
    }

    /** Pooled matrix from its four Q14 entries. */
    static Matrix of(int m00, int m01, int m10, int m11) {
        // A reused matrix holds old values; set overwrites all four entries.
        Matrix m = pooled > 0 ? pool[--pooled] : new Matrix();
        m.set(m00, m01, m10, m11);
        return m;
    }

    /** Pooled rotation by angle (1/16384 turn): [[cos, -sin], [sin, cos]]. */
    static Matrix fromAngle(int angle) {
        Matrix m = pooled > 0 ? pool[--pooled] : new Matrix();
        m.rotate(angle);
        return m;
    }

    /** Writes the four entries into both views. */
    void set(int m00, int m01, int m10, int m11) {
        // Chained assignments keep the row view and the column view equal.
        row0.x = xAxis.x = m00;
        row0.y = yAxis.x = m01;
        row1.x = xAxis.y = m10;
        row1.y = yAxis.y = m11;
    }

    /** Sets this matrix to the rotation by angle. */
    void rotate(int angle) {
        int c = FixedMath.cos(angle);
        int s = FixedMath.sin(angle);
        set(c, -s, s, c);
    }

    void setIdentity() {
        set(FixedMath.ONE, 0, 0, FixedMath.ONE);
    }

    /** New (pooled) matrix this × other. */
    Matrix multiply(Matrix other) {
        // The result is taken from the pool; neither this nor other is changed.
        Point a = other.row0, b = other.row1;
        return of(FixedMath.mul(row0.x, a.x) + FixedMath.mul(row0.y, b.x),
                FixedMath.mul(row0.x, a.y) + FixedMath.mul(row0.y, b.y),
                FixedMath.mul(row1.x, a.x) + FixedMath.mul(row1.y, b.x),
                FixedMath.mul(row1.x, a.y) + FixedMath.mul(row1.y, b.y));
    }

    /** Pooled point this × v. */
    Point apply(Point v) {
        return Point.of(FixedMath.mul(row0.x, v.x) + FixedMath.mul(row0.y, v.y),
                FixedMath.mul(row1.x, v.x) + FixedMath.mul(row1.y, v.y));
    }

    void recycle() {
        if (pooled < pool.length) {
            pool[pooled++] = this;
        }
    }
}
