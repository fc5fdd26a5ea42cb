/*
 * Stand-in for the physics engine the game was written against: the body definition handed to
 * World.createBody (pose, flags, damping, owner); World hands the simulation on to JBox2D.
 */
final class Animator {

    /** Initial position and angle (physics Q14, 1/16384 turn). */
    Point position;
    int angle;
    boolean bullet, allowSleep = true;
    /** Q14 damping factors. */
    int linearDamping, angularDamping;
    Actor owner;
}
