/** Q14 restitution of the high-bouncing shot (about 0.85); tuned by hand. */
final class Bounce {
    /**
     * 14000 / 16384 keeps about 0.854 of the speed.
     */
    static final int high = 14000;
}
