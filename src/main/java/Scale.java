/**
 * Q14 scale from level pixels to screen pixels. The game runs 1:1 on the 800x480 canvas.
 */
interface Scale {
    /**
     * 16384 is 1.0 in Q14, so level and screen pixels match.
     */
    int SCALE_X = 16384;
    int SCALE_Y = 16384;
}
