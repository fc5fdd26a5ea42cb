/*
 * Stand-in for the physics engine the game was written against: takes bodies back, destroying
 * their JBox2D bodies and dropping them from the world's list.
 */
final class BodyPool {

    void release(Body body) {
        FixedMath.world.bodies.removeElement(body);
        FixedMath.world.world.destroyBody(body.body);
    }
}
