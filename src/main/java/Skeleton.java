/**
 * Set of bones with a shared origin.
 */
public final class Skeleton {

    // Per-joint bone data + shared root offset
    public Bone[] nodes;  // one entry per joint
    public Point origin;  // root offset

    // Number of joints in use
    public int nodeCount;

    /**
     * Holds at most two bones; nodeCount starts at 0, so none count as in use yet.
     */
    public Skeleton() {
        nodes = new Bone[2];
        for (int i = 0; i < 2; i++) {
            nodes[i] = new Bone();
        }
        origin = new Point();
        nodeCount = 0;
    }

    /**
     * Copies values into this skeleton's own bones, so the two never share bone objects;
     * src.nodeCount above 2 overruns the array.
     */
    public final void copyFrom(Skeleton src) {
        for (int i = 0; i < src.nodeCount; i++) {
            Bone dst = nodes[i];
            Bone s1 = src.nodes[i];
            dst.start.x = s1.start.x; dst.start.y = s1.start.y;
            dst.end.x = s1.end.x; dst.end.y = s1.end.y;
            dst.bindX = s1.bindX;
            dst.bindY = s1.bindY;
            dst.bindAngle = s1.bindAngle;
            dst.transform.set(s1.transform);
        }
        this.nodeCount = src.nodeCount;
        this.origin.x = src.origin.x; this.origin.y = src.origin.y;
    }
}
