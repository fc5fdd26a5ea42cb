/*
 * Stand-in for the physics engine the game was written against: Body.sensor, refreshed from
 * JBox2D after each step.
 */
final class Sensor {

    /** World centroid (centre of mass) of the body. */
    Point worldCenter = new Point();
}
