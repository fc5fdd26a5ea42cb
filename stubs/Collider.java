import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.collision.shapes.Shape;
import org.jbox2d.common.Vec2;

/*
 * Stand-in for the physics engine the game was written against: a body's shape for point
 * queries; the test itself is handed on to JBox2D.
 */
final class Collider {

    /** Half extents of the shape along its local axes (Q14). */
    Point halfExtents = new Point();
    private final Shape shape;

    Collider(Shape shape) {
        this.shape = shape;
        float hx = shape.m_radius, hy = shape.m_radius;
        if (shape instanceof PolygonShape) {
            PolygonShape p = (PolygonShape) shape;
            hx = hy = 0;
            for (int i = 0; i < p.m_count; i++) {
                hx = Math.max(hx, Math.abs(p.m_vertices[i].x));
                hy = Math.max(hy, Math.abs(p.m_vertices[i].y));
            }
        }
        halfExtents.x = Body.q(hx);
        halfExtents.y = Body.q(hy);
    }

    /** Whether the world point p lies inside this shape placed at xf. */
    boolean testPoint(Point p, Transform xf) {
        return shape.testPoint(Body.toBox2D(xf), new Vec2(p.x / Body.Q, p.y / Body.Q));
    }
}
