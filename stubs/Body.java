import javax.microedition.lcdui.Graphics;

import org.jbox2d.collision.AABB;
import org.jbox2d.collision.WorldManifold;
import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.collision.shapes.Shape;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.BodyType;
import org.jbox2d.dynamics.Fixture;
import org.jbox2d.dynamics.FixtureDef;
import org.jbox2d.dynamics.contacts.Contact;
import org.jbox2d.dynamics.contacts.ContactEdge;

/*
 * Stand-in for the physics engine the game was written against: a rigid body as the game sees
 * it, in Q14 fields (16384 = 1.0, angles in 1/16384 turn). The fields are the body's state
 * between steps; World.step() writes what the game changed into the JBox2D body, hands the
 * simulation on to JBox2D and reads pose, velocities and contacts back.
 * Shapes without density make an immovable body (JBox2D kinematic: it moves only by the
 * velocity it is given, so path-moving bumpers work and still ones act as static).
 */
final class Body {

    static final float Q = 16384f;
    /** One angle unit (1/16384 turn) in radians. */
    static final float TURN = (float) (2 * Math.PI / FixedMath.fullTurn);
    /** Fill colour of drawn bodies (terrain). */
    private static final int GROUND = 0x7B5A3A;
    private static final WorldManifold manifold = new WorldManifold();

    /** Pose; setTransform or direct writes to it move the body at the next step. */
    Transform transform = new Transform();
    /** Linear velocity (units/s) and angular velocity (1/16384 turn per second). */
    Point velocity = new Point();
    int turnRate;
    /** Torque for the next step (pushAt adds to it). */
    int torque;
    /** Q14 mass; 0 for immovable bodies. */
    int mass;
    /** 1 circle, 2 polygon; circle radius. */
    int shapeType, radius;
    /** Polygon vertices and edge normals (normal i belongs to edge i to i+1), local frame. */
    Point[] vertices, normals;
    /** Local centre of mass. */
    Point center = new Point();
    Sensor sensor = new Sensor();
    Collider collider;
    /** 1: no gravity. */
    int gravityMode;
    /** 1: the actor draws the body shape over its sprite. */
    int drawMode;
    /** Armoured bodies take damage only from strong hits (Actor.takeDamage). */
    boolean armored;
    /** After a step: touching an immovable body; held up by a contact from below. */
    boolean touchingStatic, onGround;
    /** The owning Actor. */
    Object userData;

    final org.jbox2d.dynamics.Body body;
    private int contacts;
    /** Force for the next step (push adds to it). */
    private int fx, fy;
    private final Point motion = new Point();
    /** Values last exchanged with JBox2D, to see what the game changed since. */
    private int ox, oy, cos, sin, vx, vy, spin;

    Body(org.jbox2d.dynamics.Body body) {
        this.body = body;
        body.setUserData(this);
        read();
    }

    static int q(float f) {
        return (int) Math.floor(f * Q + 0.5f);
    }

    static org.jbox2d.common.Transform toBox2D(Transform xf) {
        org.jbox2d.common.Transform t = new org.jbox2d.common.Transform();
        t.p.set(xf.origin.x / Q, xf.origin.y / Q);
        t.q.c = xf.rotation.row0.x / Q;
        t.q.s = xf.rotation.row1.x / Q;
        return t;
    }

    private static Point point(Vec2 v) {
        Point p = new Point();
        p.x = q(v.x);
        p.y = q(v.y);
        return p;
    }

    void createFixture(MotionState s) {
        FixtureDef fd = new FixtureDef();
        fd.shape = s.shape();
        fd.density = s.density / Q;
        fd.friction = s.friction / Q;
        fd.restitution = s.restitution / Q;
        fd.filter.categoryBits = s.categoryBits;
        fd.filter.maskBits = s.maskBits;
        fd.filter.groupIndex = s.groupIndex;
        Fixture f = body.createFixture(fd);
        if (s.density == 0) {
            body.setType(BodyType.KINEMATIC);
        }
        mass = q(body.getMass());
        Vec2 c = body.getLocalCenter();
        center.x = q(c.x);
        center.y = q(c.y);
        Shape sh = f.getShape();
        collider = new Collider(sh);
        if (sh instanceof PolygonShape) {
            PolygonShape p = (PolygonShape) sh;
            shapeType = 2;
            vertices = new Point[p.m_count];
            normals = new Point[p.m_count];
            for (int i = 0; i < p.m_count; i++) {
                vertices[i] = point(p.m_vertices[i]);
                normals[i] = point(p.m_normals[i]);
            }
        } else {
            shapeType = 1;
            radius = q(sh.m_radius);
        }
        read();
    }

    /** Hands the fields the game changed since the last step to JBox2D. */
    void write() {
        Point o = transform.origin;
        Matrix r = transform.rotation;
        if (o.x != ox || o.y != oy || r.row0.x != cos || r.row1.x != sin) {
            body.setTransform(new Vec2(o.x / Q, o.y / Q), (float) Math.atan2(r.row1.x, r.row0.x));
        }
        if (velocity.x != vx || velocity.y != vy) {
            body.setLinearVelocity(new Vec2(velocity.x / Q, velocity.y / Q));
        }
        if (turnRate != spin) {
            body.setAngularVelocity(turnRate * TURN);
        }
        if (fx != 0 || fy != 0) {
            body.applyForceToCenter(new Vec2(fx / Q, fy / Q));
        }
        if (torque != 0) {
            body.applyTorque(torque / Q);
        }
        fx = fy = torque = 0;
        body.setGravityScale(gravityMode == 1 ? 0 : 1);
    }

    /** Takes pose, velocities and contact state from JBox2D. */
    void read() {
        Vec2 p = body.getPosition();
        transform.origin.x = ox = q(p.x);
        transform.origin.y = oy = q(p.y);
        transform.rotation.rotate((int) Math.floor(body.getAngle() / TURN + 0.5f));
        cos = transform.rotation.row0.x;
        sin = transform.rotation.row1.x;
        Vec2 v = body.getLinearVelocity();
        velocity.x = vx = q(v.x);
        velocity.y = vy = q(v.y);
        turnRate = spin = (int) Math.floor(body.getAngularVelocity() / TURN + 0.5f);
        Vec2 c = body.getWorldCenter();
        sensor.worldCenter.x = q(c.x);
        sensor.worldCenter.y = q(c.y);
        contacts = 0;
        touchingStatic = onGround = false;
        for (ContactEdge e = body.getContactList(); e != null; e = e.next) {
            Contact k = e.contact;
            if (!k.isTouching() || !k.isEnabled()) {
                continue;
            }
            contacts++;
            if (e.other.getType() != BodyType.DYNAMIC) {
                touchingStatic = true;
            }
            // The normal points from body A to body B; turned to point from the other body to this.
            k.getWorldManifold(manifold);
            if ((k.getFixtureA().getBody() == body ? -manifold.normal.y : manifold.normal.y) > 0.7f) {
                onGround = true;
            }
        }
    }

    /** Force (Q14) at the centre of mass, acting during the next step. */
    void push(Point force) {
        fx += force.x;
        fy += force.y;
    }

    /** Force at a world point: the force, plus its torque about the centre of mass. */
    void pushAt(Point force, Point at) {
        push(force);
        Vec2 c = body.getWorldCenter();
        torque += q((at.x / Q - c.x) * (force.y / Q) - (at.y / Q - c.y) * (force.x / Q));
    }

    void setVelocity(Point v) {
        velocity.x = v.x;
        velocity.y = v.y;
    }

    void turn(int rate) {
        turnRate = rate;
    }

    void halt() {
        velocity.x = velocity.y = 0;
        turnRate = 0;
    }

    /** Drops the pending force and torque; the velocity stays, so the body flies on by it. */
    void stop() {
        fx = fy = torque = 0;
    }

    void setTransform(Point position, int angle) {
        transform.origin.x = position.x;
        transform.origin.y = position.y;
        transform.rotation.rotate(angle);
    }

    int getAngle() {
        return FixedMath.angleOf(transform.rotation.row0.x, transform.rotation.row1.x);
    }

    /** The body's own position point. */
    Point getPosition() {
        return transform.origin;
    }

    /** Pooled copy of the position; the caller recycles it. */
    Point position() {
        return Point.copyOf(transform.origin);
    }

    /** Pooled copy of the local centre of mass. */
    Point localCenter() {
        return Point.copyOf(center);
    }

    /** The linear velocity, in a point the body owns (callers may change it freely). */
    Point linearVelocity() {
        motion.x = velocity.x;
        motion.y = velocity.y;
        return motion;
    }

    int speed() {
        return FixedMath.length(velocity.x, velocity.y);
    }

    /** Distance from the origin to the farthest point of the shape. */
    int extent() {
        if (shapeType == 1) {
            return radius;
        }
        int e = 0;
        for (int i = 0; i < vertices.length; i++) {
            e = Math.max(e, vertices[i].length());
        }
        return e;
    }

    int pointCount() {
        return vertices.length;
    }

    /** Simulated (true) or flown by its velocity alone, without gravity or pushes (false). */
    void setActive(boolean active) {
        body.setType(active ? BodyType.DYNAMIC : BodyType.KINEMATIC);
    }

    void activate() {
        body.setAwake(true);
    }

    /** Readies a shot for launch: simulated, awake, no pending force, torque or spin. */
    void reset() {
        setActive(true);
        activate();
        fx = fy = torque = turnRate = 0;
    }

    boolean isTouching() {
        return contacts > 0;
    }

    int contactCount() {
        return contacts;
    }

    boolean isResting() {
        return mass == 0 || !body.isAwake();
    }

    boolean isStatic() {
        return mass == 0;
    }

    /** The shape's axis-aligned bounds when placed at xf. */
    void bounds(Box out, Transform xf) {
        AABB box = new AABB();
        body.getFixtureList().getShape().computeAABB(box, toBox2D(xf), 0);
        out.min.x = q(box.lowerBound.x);
        out.min.y = q(box.lowerBound.y);
        out.max.x = q(box.upperBound.x);
        out.max.y = q(box.upperBound.y);
    }

    /** Fills the shape placed at xf on FixedMath.graphics in the terrain colour. */
    void draw(Viewport view, Transform xf) {
        Graphics g = FixedMath.graphics;
        g.setColor(GROUND);
        if (shapeType == 1) {
            int r = FixedMath.mul(radius, Tuning.rangeScale) + (FixedMath.ONE >> 1) >> 14;
            g.fillArc(screenX(view, xf.origin) - r, screenY(view, xf.origin) - r, 2 * r, 2 * r, 0, 360);
            return;
        }
        Point a = Transform.apply(xf, vertices[0]);
        Point b = Transform.apply(xf, vertices[1]);
        for (int i = 2; i < vertices.length; i++) {
            Point c = Transform.apply(xf, vertices[i]);
            g.fillTriangle(screenX(view, a), screenY(view, a), screenX(view, b), screenY(view, b),
                    screenX(view, c), screenY(view, c));
            b.recycle();
            b = c;
        }
        a.recycle();
        b.recycle();
    }

    private static int screenX(Viewport view, Point p) {
        return FixedMath.mul(p.x - view.offset.x, Tuning.rangeScale) + (FixedMath.ONE >> 1) >> 14;
    }

    private static int screenY(Viewport view, Point p) {
        return FixedMath.mul(view.offset.y - p.y, Tuning.rangeScale) + (FixedMath.ONE >> 1) >> 14;
    }
}
