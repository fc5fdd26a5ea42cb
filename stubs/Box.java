/*
 * Stand-in for the physics engine the game was written against: an axis-aligned box, filled by
 * Body.bounds from the JBox2D shape.
 */
final class Box {

    Point min = new Point();
    Point max = new Point();

    boolean contains(Point p) {
        return p.x >= min.x && p.x <= max.x && p.y >= min.y && p.y <= max.y;
    }

    boolean overlaps(Box o) {
        return min.x <= o.max.x && o.min.x <= max.x && min.y <= o.max.y && o.min.y <= max.y;
    }
}
