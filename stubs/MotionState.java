import java.util.Vector;

import org.jbox2d.collision.shapes.CircleShape;
import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.collision.shapes.Shape;
import org.jbox2d.common.Vec2;

/*
 * Stand-in for the physics engine the game was written against: the shape and fixture
 * definition passed to Body.createFixture; it builds the JBox2D shape that does the work.
 */
final class MotionState {

    /** Circle radius and Q14 material values (friction 0.2 unless set). */
    int radius, density, friction = 3277, restitution;
    /** Box2D-style collision filter (a pair that is filtered out still reports its overlap). */
    int categoryBits = 1, maskBits = 0xFFFF, groupIndex;
    private final Shape shape;
    private final Vector points = new Vector();

    private MotionState(Shape shape) {
        this.shape = shape;
    }

    static MotionState circle() {
        return new MotionState(new CircleShape());
    }

    static MotionState polygon() {
        return new MotionState(new PolygonShape());
    }

    void setAsBox(int halfWidth, int halfHeight) {
        ((PolygonShape) shape).setAsBox(halfWidth / Body.Q, halfHeight / Body.Q);
    }

    /** Appends a local vertex (counter-clockwise, y up). */
    void addVertex(Point v) {
        points.addElement(new Vec2(v.x / Body.Q, v.y / Body.Q));
    }

    /** The JBox2D shape with the radius or the added vertices filled in. */
    Shape shape() {
        if (shape instanceof CircleShape) {
            shape.m_radius = radius / Body.Q;
        } else if (points.size() > 0) {
            Vec2[] v = new Vec2[points.size()];
            points.copyInto(v);
            ((PolygonShape) shape).set(v, v.length);
        }
        return shape;
    }
}
