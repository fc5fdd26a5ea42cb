/*
 * Checks the rules behind the features one at a time, mostly by calling Actor, BoundingQuad and
 * Skeleton-free helpers directly on a level from Fixture.level instead of running frames. Covered
 * are damage amounts, immunities, thresholds and tables, when a shot may use its ability, layer
 * ordering, row ranges of a turned box and the fallback frame. Fixture.get and Fixture.set read or
 * force named fields such as alive.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The rules and branches the game features rest on. */
class RulesTest {

    private static final Point STILL = new Point();

    @Test
    void takeDamageImmunityThresholdsKnockoutShotCapAndTables() {
        Fixture.level();
        FixedMath.damageEnabled = true;
        Actor ground = Fixture.find(6), wood = Fixture.find(2, 1125, 860), stone = Fixture.find(2, 1195, 860);
        Actor dash = FixedMath.players[1];
        // Kinds 11 and 5 take nothing even from a 1 << 20 hit, and their health stays unchanged.
        for (int kind : new int[] {11, 5}) {
            Actor a = Fixture.find(kind);
            a.health = 1 << 24;
            assertEquals(0, a.takeDamage(ground, 1 << 20, STILL, STILL), "kind " + kind);
            assertEquals(1 << 24, a.health);
        }

        assertEquals(4096, wood.takeDamage(ground, 4096, STILL, STILL));
        wood.body.armored = true;
        assertEquals(0, wood.takeDamage(ground, 8191, STILL, STILL));
        // Armour raises the smallest counted hit from at most 4096 to exactly 8192: 8191 yields 0.
        assertEquals(8192, wood.takeDamage(ground, 8192, STILL, STILL));
        wood.body.armored = false;
        FixedMath.damageEnabled = false;
        assertEquals(0, wood.takeDamage(ground, 8192, STILL, STILL));
        Actor lethal = Fixture.find(11);
        int left = wood.health;
        // With damage disabled, a hitter of kind 11 still knocks the block out: 0 damage returns
        // and removes all remaining health.
        assertEquals(left, wood.takeDamage(lethal, 0, STILL, STILL), "knockout");
        assertEquals(0, wood.health);
        FixedMath.damageEnabled = true;

        int d = 4096;
        Actor box = Fixture.find(2, 1410, 870);
        // A block hitter deals the DEFENCE_IMPACT entry times d times its mass scaled by
        // HEAVY_SCALE, all through the Q14 multiply.
        assertEquals(Constants.DEFENCE_IMPACT[stone.variant][box.variant] * FixedMath.mul(d, FixedMath.mul(stone.body.mass, Tuning.HEAVY_SCALE)),
                box.takeDamage(stone, d, STILL, STILL), "block hitter");
        assertEquals(Constants.BASE_DAMAGE_2[dash.distance][box.variant] * FixedMath.mul(d, dash.body.mass),
                box.takeDamage(dash, d, STILL, STILL), "shot hitter");
        // Once alerted, after using its ability, the shot switches from the BASE_DAMAGE_2 table to
        // BASE_DAMAGE.
        dash.alerted = true;
        assertEquals(Constants.BASE_DAMAGE[dash.distance][box.variant] * FixedMath.mul(d, dash.body.mass),
                box.takeDamage(dash, d, STILL, STILL), "shot hitter after its ability");

        dash.age = 1;
        dash.body.activate();
        int full = dash.health;
        // A hit on a live shot takes at most a sixth of its full health. Repeated hits leave it at
        // 1, never 0.
        assertEquals(full / 6, dash.takeDamage(ground, 1 << 24, STILL, STILL));
        for (int i = 0; i < 8; i++) dash.takeDamage(ground, 1 << 24, STILL, STILL);
        assertEquals(1, dash.health, "a hit never takes a shot to 0");
    }

    @Test
    void canActNeedsAnUnusedUnhitLiveShotOlderThan300ms() {
        Fixture.level();
        Actor dash = FixedMath.players[1], bomb = FixedMath.players[3];
        dash.age = bomb.age = 301;
        assertTrue(dash.canAct());
        // Age must be strictly over 300: 301 passes, 300 fails.
        dash.age = 300;
        assertFalse(dash.canAct());
        dash.age = 301;
        dash.alerted = true;
        assertFalse(dash.canAct());
        dash.alerted = false;
        // alive marks a hit already taken. It stops the dash but not the bomb.
        Fixture.set(dash, "alive", true);
        Fixture.set(bomb, "alive", true);
        assertFalse(dash.canAct(), "hit already");
        assertTrue(bomb.canAct(), "the bomb acts after a hit");
        bomb.health = 0;
        assertFalse(bomb.canAct());
        bomb.health = 1;
        // A shot with no body cannot act even when its health is positive.
        bomb.body = null;
        assertFalse(bomb.canAct());
    }

    private static List<Actor> layer(int l) {
        List<Actor> list = new ArrayList<>();
        for (Actor a = Actor.actors[l]; a != null; a = a.next) list.add(a);
        return list;
    }

    @Test
    void layersSortByTheirKeyAndKeepInsertionOrderForTies() {
        Fixture.level();
        // Empties all four layers, so each list holds only the actors created below.
        Actor.actors = new Actor[4];
        Actor far = Actor.create(4, 0, new int[] {0, 0, 0, 0, 0, 3, 0}, 0);
        Actor near = Actor.create(4, 0, new int[] {0, 0, 0, 0, 0, 0, 0}, 0);
        Actor far2 = Actor.create(4, 0, new int[] {0, 0, 0, 0, 0, 3, 0}, 0);
        // In layer 0 the key is record entry 5, ascending: near (0) comes first, and far2 ties
        // with far and follows it.
        assertEquals(List.of(near, far, far2), layer(0));
        Actor top = Actor.create(-1, 1, new int[] {0, 0, 0, 0, 0, 4}, 0);
        Actor low = Actor.create(-1, 1, new int[] {0, 0, 0, 0, 0, 1}, 0);
        Actor top2 = Actor.create(-1, 1, new int[] {0, 0, 0, 0, 0, 4}, 0);
        // Layer 1 sorts the same way: low (1) first, then top and top2 in creation order.
        assertEquals(List.of(low, top, top2), layer(1));
        Actor late = Actor.create(-1, 3, new int[6], 7);
        Actor early = Actor.create(-1, 3, new int[6], 2);
        Actor late2 = Actor.create(-1, 3, new int[6], 7);
        // Layer 3 sorts by the last create argument instead: 2 before 7, ties in creation order.
        assertEquals(List.of(early, late, late2), layer(3));
        low.unlink();
        // Unlinking the head moves the layer's start to the next actor.
        assertSame(top, Actor.actors[1]);
        assertEquals(List.of(top, top2), layer(1));
    }

    @Test
    void boundingQuadRowRanges() {
        Matrix identity = Matrix.identity();
        BoundingQuad q = new BoundingQuad();
        q.configure(identity, identity, 20, 10, 0, 0);
        // A 20 by 10 box centred on the origin spans ±10 in x and ±5 in y.
        assertArrayEquals(new int[] {-10, -5, 10, 5}, new int[] {q.minX, q.minY, q.maxX, q.maxY});
        q.projectAlongX(3, identity);
        assertArrayEquals(new int[] {-10, 10}, new int[] {q.minProj, q.maxProj}, "axis-aligned");
        q.projectAlongX(6, identity);
        // A row outside minY to maxY reports {0, 0}.
        assertArrayEquals(new int[] {0, 0}, new int[] {q.minProj, q.maxProj}, "row misses");

        Matrix quarter = Matrix.fromAngle(FixedMath.QUARTER_TURN), back = Matrix.fromAngle(-FixedMath.QUARTER_TURN);
        q.configure(quarter, back, 20, 10, 0, 0);
        // A quarter turn swaps the extents to ±5 and ±10.
        assertArrayEquals(new int[] {-5, -10, 5, 10}, new int[] {q.minX, q.minY, q.maxX, q.maxY});
        q.projectAlongX(8, back);
        assertArrayEquals(new int[] {-5, 5}, new int[] {q.minProj, q.maxProj}, "quarter turn");

        Matrix turned = Matrix.fromAngle(FixedMath.fullTurn / 12), inverse = Matrix.fromAngle(-FixedMath.fullTurn / 12);
        q.configure(turned, inverse, 20, 10, 0, 0);
        q.projectAlongX(0, inverse);
        assertEquals(-q.maxProj, q.minProj, 1);
        // At 30 degrees the centre row leaves the box where 10 units of travel reaches the ±5
        // half-height (10 * sin 30° = 5), so the range is about ±10.
        assertTrue(q.maxProj >= 8 && q.maxProj <= 11, "through the centre: " + q.maxProj);
        int centre = q.maxProj - q.minProj;
        q.projectAlongX(q.maxY - 1, inverse);
        assertTrue(q.maxProj - q.minProj < centre && q.minProj >= q.minX && q.maxProj <= q.maxX, "near the top corner");
        q.projectAlongX(q.maxY + 2, inverse);
        assertArrayEquals(new int[] {0, 0}, new int[] {q.minProj, q.maxProj}, "row misses");
    }

    @Test
    void missingFrameFallsBackToTheCheckerboard() {
        Fixture.level();
        // Variant 4 gets the 64 by 64 checkerboard frame centred on the actor.
        Actor block = Actor.create(2, 1, new int[] {0, 500, 100, 0, 4, 0, 0}, 0);
        assertEquals(64, block.frameWidth);
        assertArrayEquals(new int[] {-32, -32, 32, 32}, (int[]) Fixture.get(block, "frameBox"));
        int[] pixels = (int[]) Fixture.get(block, "framePixels");
        assertEquals(64 * 64, pixels.length);
        // Pixels are row-major (x + y * 64): (3, 3) and (10, 10) are white, and (3, 10) between
        // them is opaque black.
        assertEquals(-1, pixels[3 + 3 * 64]);
        assertEquals(0xFF000000, pixels[3 + 10 * 64]);
        assertEquals(-1, pixels[10 + 10 * 64]);
    }
}
