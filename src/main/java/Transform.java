/**
 * Rigid transform in physics Q14 units: a world position and a rotation.
 */
final class Transform {

    Point origin = new Point();
    Matrix rotation = Matrix.identity();

    /** Pooled world point origin + rotation × local. */
    static Point apply(Transform xf, Point local) {
        // Rotate first, then translate. The returned point comes from the pool.
        Point p = xf.rotation.apply(local);
        p.x += xf.origin.x;
        p.y += xf.origin.y;
        return p;
    }

    /** Copies the values of other into this transform. */
    void set(Transform other) {
        origin.x = other.origin.x;
        origin.y = other.origin.y;
        Point r0 = other.rotation.row0, r1 = other.rotation.row1;
        // Copies values only; the two transforms keep their own Point and Matrix objects.
        rotation.set(r0.x, r0.y, r1.x, r1.y);
    }
}
