/** Q14 camera factor per parallax layer (0 far background .. 5 foreground); tuned by hand. */
final class Parallax {
    /**
     * 16384 is 1.0: layer 0 moves at 0.25, layer 3 at 0.5, and layer 5 at 1.25.
     */
    static final int[] factors = {4096, 16384, 16384, 8192, 16384, 20480};
}
