/**
 * Camera for Body.draw: the world point at the screen's top-left corner in physics Q14 units
 * (camOffsetX[4] * 341, camOffsetY[4] * 341), set by GameScreen each frame.
 */
final class Viewport {

    /**
     * Q14 physics units: a camera pixel offset of 10 is 3410.
     */
    Point offset = new Point();
}
