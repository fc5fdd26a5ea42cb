/** Q14 wind-brake factor: 27.0 = 1/step, so the brake cancels a velocity in one 1/27 s step. */
final class Physics {
    static final int gravity = 442368;
}
