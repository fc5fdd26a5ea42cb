/** One full turn in the units of Body.turnRate (1/16384 turn per second). */
final class Angles {
    static final int unit = 16384;
}
