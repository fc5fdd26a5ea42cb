/**
 * Q14 physics steps per second: 27.0, one step being 1/27 s. The wind brake multiplies by it to
 * cancel a velocity in one step.
 */
final class Physics {
    /**
     * 27 × 16384 = 442368.
     */
    static final int stepsPerSecond = 442368;
}
