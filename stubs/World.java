import java.util.Vector;

import org.jbox2d.callbacks.ContactFilter;
import org.jbox2d.callbacks.ContactImpulse;
import org.jbox2d.callbacks.ContactListener;
import org.jbox2d.collision.Manifold;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.BodyType;
import org.jbox2d.dynamics.Fixture;
import org.jbox2d.dynamics.contacts.Contact;

/*
 * Stand-in for the physics engine the game was written against: the world of bodies. Each
 * step writes the Q14 fields of every live Body into JBox2D, hands the simulation on to JBox2D,
 * and reads the results back.
 */
final class World {

    final org.jbox2d.dynamics.World world = new org.jbox2d.dynamics.World(new Vec2(0, -20));
    /** Live bodies; BodyPool.release takes them out. */
    final Vector bodies = new Vector();
    /** The game's engine reports every overlap; the filter bits only decide whether a pair collides. */
    private final ContactFilter filter = new ContactFilter();

    World() {
        world.setContactFilter(new ContactFilter() {
            public boolean shouldCollide(Fixture a, Fixture b) {
                return true;
            }
        });
    }

    /** New body from a definition, asleep until something wakes it (Body.activate, a hit, a velocity). */
    Body createBody(Animator def) {
        BodyDef bd = new BodyDef();
        bd.type = BodyType.DYNAMIC;
        bd.position.set(def.position.x / Body.Q, def.position.y / Body.Q);
        bd.angle = def.angle * Body.TURN;
        bd.bullet = def.bullet;
        bd.allowSleep = def.allowSleep;
        bd.awake = false;
        bd.linearDamping = def.linearDamping / Body.Q;
        bd.angularDamping = def.angularDamping / Body.Q;
        Body b = new Body(world.createBody(bd));
        // Bodies that may never sleep are the ones the game moves by velocity itself (movers,
        // bumpers, gates) and the drifting ball: gravity would only drag them.
        b.gravityMode = def.allowSleep ? 0 : 1;
        b.userData = def.owner;
        bodies.addElement(b);
        return b;
    }

    /** One 1/27 s step. */
    void step() {
        for (int i = 0; i < bodies.size(); i++) {
            ((Body) bodies.elementAt(i)).write();
        }
        world.step(1 / 27f, 8, 3);
        for (int i = 0; i < bodies.size(); i++) {
            ((Body) bodies.elementAt(i)).read();
        }
    }

    /** l hears every overlap; pairs whose filter bits exclude each other are not solved and reach only begin/end. */
    void setContactListener(final ContactListener l) {
        world.setContactListener(new ContactListener() {
            public void beginContact(Contact c) {
                l.beginContact(c);
            }

            public void endContact(Contact c) {
                l.endContact(c);
            }

            public void preSolve(Contact c, Manifold old) {
                if (filter.shouldCollide(c.getFixtureA(), c.getFixtureB())) {
                    l.preSolve(c, old);
                } else {
                    c.setEnabled(false);
                }
            }

            public void postSolve(Contact c, ContactImpulse impulse) {
                l.postSolve(c, impulse);
            }
        });
    }
}
