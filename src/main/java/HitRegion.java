/** Screen rectangle {x, y, w, h} of the state-19 deflector, rewritten by its render(). */
final class HitRegion {
    /**
     * Index 0 is x, 1 is y, 2 is w, 3 is h; one shared array.
     */
    static final int[] bounds = new int[4];
}
