/** Q14 restitution of the high-bouncing shot (about 0.85); chosen, not pinned. */
final class Bounce {
    static final int high = 14000;
}
