/**
 * One bone of a Skeleton: its end points, bind pose and current transform.
 */
final class Bone {

    Point start = new Point();
    Point end = new Point();
    int bindX;
    int bindY;
    int bindAngle;
    /**
     * Made with the bone, so start, end and transform start out non-null.
     */
    Transform transform = new Transform();
}
