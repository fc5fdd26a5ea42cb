/*
 * Runs each game feature the way the game does. Fixture.main or Fixture.level builds a screen,
 * Fixture.fire and pointerPressed stand in for the player, and Fixture.run or GameScreen.frame
 * advances time. The assertions then read actor, body and FixedMath state or screen pixels.
 * Actor.actors, the camera offsets and the FixedMath fields are static and shared, so every test
 * that runs the game first builds a fresh screen. Positions are Q14: whole units are shifted left
 * by 14 going in and right by 14 coming out.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

/** One test per game feature, each driven the way the game runs it. */
class GameFeaturesTest {

    /**
     * A single untouched Point, passed for both point arguments of every direct takeDamage call in
     * this class.
     */
    private static final Point STILL = new Point();

    @Test
    void startLoadsEveryRecordIntoItsLayerAndDrawsTheLauncher() throws Exception {
        GameScreen s = Fixture.level();
        // Expected entries are "layer state" pairs: three that the screen adds beyond the file,
        // then one per data line of /level.txt, with field 1 as the layer and field 0 as the
        // state.
        List<String> want = new ArrayList<>(List.of("1 -3", "1 -3", "1 9"));
        for (String line : new String(GameScreen.class.getResourceAsStream("/level.txt").readAllBytes()).split("\n")) {
            String[] f = line.trim().split(" +");
            // Lines starting with # and lines with three or fewer fields add nothing.
            if (f.length > 3 && !line.startsWith("#")) want.add(f[1] + " " + f[0]);
        }
        List<String> got = new ArrayList<>();
        // Walks the linked list of each of the four layers through next.
        for (int l = 0; l < 4; l++)
            for (Actor a = Actor.actors[l]; a != null; a = a.next) got.add(l + " " + a.state);
        // Both lists are sorted, so only which pairs occur counts, not their order inside or
        // across layers.
        Collections.sort(want);
        Collections.sort(got);
        assertEquals(want, got);

        FixedMath.levelDone = true;
        // Setting levelDone by hand stands in for the inset ending. The 200-frame cap makes a
        // screen that never gets ready fail the assertion instead of looping forever.
        for (int i = 0; i < 200 && !FixedMath.ready; i++) Fixture.run(s, 1);
        assertEquals(0xA0522D, Fixture.pixel(Actor.pouchX >> 14, Actor.pouchY >> 14), "launcher colour at the pouch");
        Actor launcher = FixedMath.player;
        // World to screen: x minus camera slot 4 x, and y minus 960 plus slot 4 y. A launcher at
        // (300, 500) with offsets 200 and 480 lands at (100, 20).
        int x = (launcher.posX >> 14) - Actor.camOffsetX[4], y = (launcher.posY >> 14) - 960 + Actor.camOffsetY[4];
        assertEquals(0xA0522D, Fixture.pixel(x, y - 30), "launcher colour where it stands");
    }

    @Test
    void releasingThePullThrowsTheShotOppositeToItUntilItHits() {
        GameScreen s = Fixture.main();
        // A pull of (-130, 30) must send the first shot with positive velocity on both axes.
        Actor shot = Fixture.fire(s, -130, 30);
        assertSame(FixedMath.players[0], shot);
        assertTrue(shot.body.velocity.x > 0 && shot.body.velocity.y > 0, "right and up");
        int x = shot.posX;
        boolean hit = false;
        // Runs at most 60 frames, stopping at the first frame that reports a contact.
        for (int i = 0; i < 60 && !hit; i++) {
            Fixture.run(s, 1);
            hit = shot.contactCount > 0;
        }
        assertTrue(hit);
        assertTrue(shot.posX > x + (200 << 14));
        // Slot 4 carries the camera x unscaled, as cameraSlotsFollowParallaxFactorsAndReset pins
        // it.
        assertTrue(Actor.camOffsetX[4] > 100, "camera follows the shot");
    }

    /** The next shot fired steeply and flown until it may use its ability (age over 300 ms). */
    private static Actor fly(GameScreen s) {
        Actor shot = Fixture.fire(s, -40, 120);
        // Nine frames must carry the shot's age past 300, the bound canAct checks in RulesTest.
        Fixture.run(s, 9);
        assertTrue(shot.canAct());
        return shot;
    }

    @Test
    void tapInFlightUsesEachShotsAbility() {
        GameScreen s = Fixture.main();
        // currentPlayer picks the shot the next fire launches; index 1 is the shot RulesTest calls
        // dash.
        FixedMath.currentPlayer = 1;
        Actor dash = fly(s);
        s.pointerPressed(10, 10);
        // 622592 is 38 << 14, so the dash leaves the shot flying at exactly 38 units/s along x.
        assertEquals(622592, dash.body.velocity.x);
        assertEquals(-1, FixedMath.effectActor.state, "tap flash");
        // Zeroing health ends the checked shot before the next one is fired.
        dash.health = 0;

        Actor drop = fly(s);
        s.pointerPressed(10, 10);
        assertEquals(0, drop.body.velocity.x);
        assertEquals(0, drop.body.velocity.y);
        Fixture.run(s, 8);
        // x is kept in whole units and y in Q14, so the check below tolerates sub-unit x drift but
        // needs y to change.
        int x = drop.posX >> 14, y = drop.posY;
        Fixture.run(s, 3);
        assertEquals(0, drop.body.velocity.x);
        // In these tests, falling shows as negative body velocity y while posY grows, so the two
        // checks use opposite signs.
        assertTrue(drop.body.velocity.y < -(10 << 14), "falls fast");
        assertEquals(x, drop.posX >> 14);
        assertTrue(drop.posY > y);
        drop.health = 0;

        FixedMath.currentPlayer = 4;
        Actor relaunch = fly(s);
        s.pointerPressed(10, 10);
        assertEquals(0, relaunch.body.velocity.x);
        assertEquals(0, relaunch.body.velocity.y);
        Fixture.run(s, 1);
        // 229376 is 14 << 14 on both axes: a relaunch at 45 degrees, up and to the right.
        assertEquals(229376, relaunch.body.velocity.x);
        assertEquals(229376, relaunch.body.velocity.y);
        relaunch.health = 0;

        FixedMath.currentPlayer = 3;
        Actor bomb = fly(s);
        Actor creature = Fixture.find(3, 1160, 770);
        int health = creature.health;
        // The bomb is placed 70 units from the creature at (1160, 770) and stopped, so only its
        // blast can reach it.
        bomb.setPosition(1160 << 14, 700 << 14);
        bomb.body.velocity.x = bomb.body.velocity.y = 0;
        s.pointerPressed(10, 10);
        for (int i = 0; i < 30 && bomb.health > 0; i++) Fixture.run(s, 1);
        assertEquals(0, bomb.health);
        assertTrue(creature.health < health, "blast damage");
        // The push shows one frame after the damage, because Body.push only stores a force that is
        // applied at the next step.
        Fixture.run(s, 1);
        assertTrue(creature.body.speed() > FixedMath.ONE, "blast push");
        Fixture.run(s, 30);
        // Layer 3 is where these tests expect spent actors to end up.
        assertEquals(3, Fixture.layerOf(bomb), "the bomb dies after its blast");
    }

    @Test
    void tapOnTheSplitShotMakesThreeClonesThatFlyOnBesideIt() {
        GameScreen s = Fixture.main();
        FixedMath.currentPlayer = 5;
        Actor shot = fly(s), trail = Actor.currentTrail;
        // Speed, heading and trail are read before the tap, because the split shot dies on it.
        int speed = shot.body.speed(), heading = FixedMath.angleOf(shot.body.velocity.x, shot.body.velocity.y);
        s.pointerPressed(10, 10);
        assertEquals(0, shot.health);
        List<Actor> clones = new ArrayList<>();
        for (Actor a = Actor.actors[1]; a != null; a = a.next)
            if (a.state == 9 && a.distance == 8) clones.add(a);
        assertEquals(3, clones.size());
        assertSame(clones.get(1), FixedMath.current, "the camera follows the middle clone");
        for (int i = 0; i < 3; i++) {
            Point v = clones.get(i).body.velocity;
            assertEquals(speed, clones.get(i).body.speed(), 64);
            // With 16384 angle units per turn, fullTurn / 24 is 682 (15 degrees). Clone 0 heads at
            // heading - 682, clone 1 on the heading and clone 2 at heading + 682, each within 16.
            // The speed tolerance of 64 is 1/256 of a unit.
            assertEquals(heading + (i - 1) * FixedMath.fullTurn / 24, FixedMath.angleOf(v.x, v.y), 16);
        }
        Fixture.run(s, 6);
        assertEquals(3, Fixture.layerOf(shot), "the split shot is gone");
        for (Actor clone : clones) {
            assertEquals(0, clone.contactCount, "clones hit neither each other nor the split shot");
            // A smaller posY is higher, so each clone must be at least 60 units above the split
            // shot's last position.
            assertTrue(clone.posY < shot.posY - (60 << 14), "flies on");
        }
        // Clone 2, turned furthest upward, flies highest.
        assertTrue(clones.get(0).posY > clones.get(1).posY && clones.get(1).posY > clones.get(2).posY, "fanned out");
        assertEquals(List.of(clones.get(0), clones.get(1), clones.get(2)), List.of(trail.firstClone, trail.secondClone, trail.thirdClone));
        for (int i = 0; i < 150 && Actor.currentTrail == trail; i++) Fixture.run(s, 1);
        // alive is the flag canAct treats as hit already, so all three clones must have hit before
        // the trail swapped.
        for (Actor clone : clones) assertEquals(true, Fixture.get(clone, "alive"), "the trail swaps once all three hit");
    }

    @Test
    void bouncingShotDiesOnItsNinthBounceAndStreamsCountNone() {
        GameScreen s = Fixture.main();
        Actor shot = FixedMath.players[7], fan = Fixture.find(14);
        shot.pattern = 2;
        // The same hand setup as the contact test, applied to a shot that was never fired.
        shot.age = 1;
        // (820, 720) lies in the fan's stream, where the fan test lifts a shot.
        shot.setPosition(820 << 14, 720 << 14);
        Fixture.run(s, 3);
        assertTrue(((java.util.Vector<?>) Fixture.get(fan, "tracked")).contains(shot));
        // Touching the stream counts as no bounce.
        assertEquals(0, shot.duration);
        shot.setPosition(500 << 14, 500 << 14);
        // Moved clear of the stream and stopped, so the shot falls and bounces on its own.
        shot.body.halt();
        for (int i = 0; i < 300 && shot.health > 0; i++) {
            int bounces = shot.duration;
            Fixture.run(s, 1);
            assertTrue(shot.duration <= bounces + 1);
            // duration counts bounces and rises by at most one per frame, and the shot lives
            // exactly while fewer than 9 are counted.
            assertEquals(shot.duration < 9, shot.health > 0, "bounce " + shot.duration);
        }
        assertEquals(9, shot.duration);
    }

    @Test
    void shotRollingIntoTheLaunchPadIsThrownAlongItsAxis() {
        GameScreen s = Fixture.main();
        Actor pad = Fixture.find(15);
        // A nearly flat pull of (-60, 3) keeps the shot low enough to reach the pad.
        Actor shot = Fixture.fire(s, -60, 3);
        // The pad's cooldown2 turning non-zero marks the frame it threw the shot.
        for (int i = 0; i < 60 && pad.cooldown2 == 0; i++) Fixture.run(s, 1);
        assertEquals(pad.body.transform.origin.x, shot.body.transform.origin.x);
        Matrix axis = pad.body.transform.rotation;
        // The expected velocity is the pad's local y axis scaled by its power through the Q14
        // multiply.
        assertEquals(FixedMath.mul(axis.yAxis.x, pad.power), shot.body.velocity.x);
        assertEquals(FixedMath.mul(axis.yAxis.y, pad.power), shot.body.velocity.y);
        assertTrue(shot.body.velocity.x > 0 && shot.body.velocity.y > 0, "up and on");
    }

    @Test
    void contactsDamageBothWaysBreakBlocksAndKillCreatures() {
        GameScreen s = Fixture.main();
        // Forty frames let the level settle before anything is placed.
        Fixture.run(s, 40);
        Actor box = Fixture.find(2, 1410, 870), shot = FixedMath.players[2];
        shot.pattern = 2;
        shot.age = 1;
        // The shot is dropped 60 units above the box.
        shot.setPosition(1410 << 14, 810 << 14);
        int health = shot.health;
        for (int i = 0; i < 5 && box.health > 0; i++) Fixture.run(s, 1);
        assertEquals(0, box.health);
        // The shot must lose more than 4096 * dt, which the message names as its drain at rest, so
        // the box really hit back.
        assertTrue(shot.health < health - 4096 * FixedMath.dt, "the box hit back (more than the shot's drain at rest)");
        assertEquals(500, FixedMath.score);
        for (int i = 0; i < 60 && Fixture.layerOf(box) != 3; i++) s.frame();
        assertEquals(3, Fixture.layerOf(box), "broke");

        FixedMath.damageEnabled = true;
        Actor block = Fixture.find(2, 1125, 860), ground = Fixture.find(6), creature = Fixture.find(3);
        FixedMath.score = 0;
        // 3000 is under the smallest amount counted (RulesTest sees 4096 counted), so nothing is
        // dealt and nothing scored. 70000 is dealt in full and scores 50.
        assertEquals(0, block.takeDamage(ground, 3000, STILL, STILL));
        assertEquals(0, FixedMath.score);
        assertEquals(70000, block.takeDamage(ground, 70000, STILL, STILL));
        assertEquals(50, FixedMath.score);
        assertSame(FixedMath.frameCache[2][0][1], Fixture.get(block, "framePixels"), "damage frame 1 of wood");

        creature.takeDamage(ground, creature.health, STILL, STILL);
        assertEquals(0, creature.health);
        s.frame();
        // The kill must add at least 5000 to the 50 already scored.
        assertTrue(FixedMath.score >= 5050);
        for (int i = 0; i < 60 && Fixture.layerOf(creature) != 3; i++) s.frame();
        assertEquals(3, Fixture.layerOf(creature));
        assertNull(creature.body);
    }

    @Test
    void crateBlastPushesDamagesAndLightsTheNextCrate() {
        GameScreen s = Fixture.main();
        // The second crate sits 40 units from the first, which is how its fuse gets lit.
        Actor crate = Fixture.find(13, 1050, 820), pillar = Fixture.find(2, 1125, 860), second = Fixture.find(13, 1050, 780);
        int health = pillar.health;
        // Zero health makes the crate blow up on the next frame.
        crate.health = 0;
        s.frame();
        assertTrue(pillar.health < health, "blast damage");
        assertTrue(second.cooldown2 > 0, "fuse lit");
        assertNull(crate.body);
        s.frame();
        // The push arrives a frame after the damage, as Body.push forces act only at the next
        // step.
        assertTrue(pillar.body.speed() > FixedMath.ONE, "blast push");
        assertEquals(3, Fixture.layerOf(crate));
        // Five frames let the lit fuse burn down.
        for (int i = 0; i < 5; i++) s.frame();
        assertNull(second.body, "the second crate blew up");
        assertEquals(3, Fixture.layerOf(second));
    }

    @Test
    void fanLiftsCollectibleScoresGateOpens() {
        GameScreen s = Fixture.main();
        Actor inStream = FixedMath.players[4], outside = FixedMath.players[3];
        inStream.setPosition(820 << 14, 720 << 14);
        outside.setPosition(600 << 14, 720 << 14);
        // Both shots start with the same downward speed; the one outside the stream is the
        // reference.
        inStream.body.velocity.y = outside.body.velocity.y = -FixedMath.ONE;
        Fixture.run(s, 6);
        assertTrue(inStream.body.velocity.y > outside.body.velocity.y + FixedMath.ONE, "fan pushes up");

        Actor coin = Fixture.find(18);
        int score = FixedMath.score;
        // The reference shot is moved onto the coin.
        outside.setPosition(760 << 14, 700 << 14);
        outside.body.velocity.y = -FixedMath.ONE;
        for (int i = 0; i < 5 && coin.health > 0; i++) s.frame();
        assertEquals(0, coin.health);
        // Collecting the coin raises the score by its power plus one.
        assertEquals(score + coin.power + 1, FixedMath.score);
        assertEquals(true, Fixture.get(outside, "collectedBonus"));

        Actor gate = Fixture.find(16), shot = FixedMath.players[2];
        // The shot starts 50 units left of and 20 units off the gate and moves toward it at 4
        // units/s.
        shot.setPosition(gate.posX - (50 << 14), gate.posY - (20 << 14));
        shot.body.velocity.x = 4 << 14;
        for (int i = 0; i < 20 && !gate.alerted; i++) s.frame();
        assertTrue(gate.alerted);
        shot.setPosition(shot.posX - (100 << 14), shot.posY);
        // The shot is moved away and stopped, so the gate's swing happens with nothing in its
        // path.
        shot.body.halt();
        Fixture.run(s, 15);
        // row0.x is the cosine of the gate's angle. Within 2048 (1/8 of 16384) of 0 means about a
        // quarter turn.
        assertEquals(0, gate.body.transform.rotation.row0.x, 2048, "swung a quarter turn");
        Fixture.run(s, 20);
        assertEquals(0, gate.body.transform.rotation.row0.x, 2048, "held open");

        // A vent turned to blow along +x brakes a block's vertical motion, not its horizontal one:
        // the first block's centre is in the stream, only the second block's lower corners are.
        Actor.create(27, 1, new int[] {90, 300, 400, 0, 150, 200, 0, 1500, 0, 0, 90}, 90);
        Actor[] blocks = {Fixture.find(2, 1125, 860), Fixture.find(2, 1195, 860), Fixture.find(2, 1260, 880)};
        blocks[0].setPosition(340 << 14, 400 << 14);
        blocks[1].setPosition(420 << 14, 360 << 14);
        // The third block sits outside the vent's stream and serves as the reference.
        blocks[2].setPosition(600 << 14, 300 << 14);
        // Velocities are reset before each frame, so the assertions measure the stream's effect
        // over the last frame alone.
        for (int i = 0; i < 2; i++) {
            for (Actor b : blocks) {
                b.body.velocity.x = 2 << 14;
                b.body.velocity.y = 0;
            }
            s.frame();
        }
        for (int i = 0; i < 2; i++) {
            assertTrue(blocks[i].body.velocity.x > blocks[2].body.velocity.x, "blown along +x");
            // The y check allows ONE / 4 below the reference, so any braking shows without a
            // strong downward drag.
            assertTrue(blocks[i].body.velocity.y > blocks[2].body.velocity.y - FixedMath.ONE / 4, "not dragged down");
        }
    }

    @Test
    void activeTrailRecordsTheFlightAndSwapsOnTheFirstHit() {
        GameScreen s = Fixture.main();
        Actor trail = Actor.currentTrail, previous = Actor.previousTrail;
        Fixture.fire(s, -130, 30);
        int marks = 0;
        for (int i = 0; i < 60 && Actor.currentTrail == trail; i++) {
            // The count is read before each frame, so marks holds the value from before the swap
            // frame. The equality check below shows the swap adds no marker.
            marks = (Integer) Fixture.get(trail, "markerCount");
            Fixture.run(s, 1);
        }
        assertTrue(marks >= 3, "markers while flying free");
        assertSame(previous, Actor.currentTrail);
        assertSame(trail, Actor.previousTrail);
        // The two trails are linked, the new current one following the previous one.
        assertSame(Actor.currentTrail, Actor.previousTrail.next);
        assertEquals(marks, Fixture.get(trail, "markerCount"));
        trail.reset();
        assertEquals(0, Fixture.get(trail, "markerCount"));
    }

    @Test
    void cameraSlotsFollowParallaxFactorsAndReset() {
        // Fresh arrays, because this test builds no screen.
        Actor.camOffsetX = new int[6];
        Actor.camOffsetY = new int[6];
        Actor.computeScreenOffsets(200 << 14, -480 << 14, false);
        // Slots 0, 3 and 5 scale 308 by the slot's parallax factor; a factor of ONE / 2 gives 154.
        for (int i : new int[] {0, 3, 5}) assertEquals(Parallax.factors[i] * 308 / FixedMath.ONE, Actor.camOffsetX[i]);
        assertEquals(Actor.camOffsetX[0], Actor.camOffsetX[1]);
        assertEquals(Actor.camOffsetX[0], Actor.camOffsetX[2]);
        assertEquals(200, Actor.camOffsetX[4]);
        // Every y slot takes the negated camera y: -480 gives 480.
        assertArrayEquals(new int[] {480, 480, 480, 480, 480, 480}, Actor.camOffsetY);
    }

    @Test
    void sparkleBurstFliesToTheScoreCornerAndEnds() {
        GameScreen s = Fixture.main();
        Actor burst = Actor.createEffect(400, 800, 500, 0, 0);
        boolean home = false;
        for (int i = 0; i < 150 && !burst.effect.finished; i++) {
            Fixture.run(s, 1);
            // Scans the 60 by 60 top-right corner, x 740 to 799 and y 0 to 59, for the sparkle
            // colour.
            for (int x = 740; x < 800 && !home; x++)
                for (int y = 0; y < 60 && !home; y++) home = Fixture.pixel(x, y) == 0xFFFFA0;
        }
        assertTrue(burst.effect.finished);
        assertTrue(home, "sparkles seen at the score corner");
        s.frame();
        // One frame after finishing, the burst is expected in no layer at all (-1).
        assertEquals(-1, Fixture.layerOf(burst));
    }

    @Test
    void levelIsWonWithoutCreaturesAndLostWithoutShots() {
        GameScreen s = Fixture.main();
        for (Actor a = Actor.actors[1]; a != null; a = a.next)
            if (a.state == 3) a.health = 0;
        s.frame();
        assertEquals(5, FixedMath.state);

        s = Fixture.main();
        for (Actor shot : FixedMath.players) shot.health = 0;
        // A win shows as state 5 and a loss as state 7. This loop waits up to 300 frames for state
        // to leave 3.
        for (int i = 0; i < 300 && FixedMath.state == 3; i++) s.frame();
        assertEquals(7, FixedMath.state);
    }

    @Test
    void insetRunsAloneUntilTheCannonEndsIt() {
        GameScreen s = Fixture.level();
        Actor cannon = Fixture.find(29), hero = FixedMath.hero, launcher = FixedMath.player;
        int heroX = hero.posX, charge = launcher.rotation, frames = 0;
        while (!FixedMath.levelDone && frames < 300) {
            s.frame();
            frames++;
        }
        // The run must end between 82 and 169 frames.
        assertTrue(frames > 81 && frames < 170, "ends (3 + 3) s after start: " + frames);
        assertTrue(cannon.alerted && hero.alerted);
        assertTrue(hero.posX > heroX + (300 << 14), "the demonstration shot flew");
        // The launcher's rotation stays frozen while the inset runs, then changes on the first
        // frame after it.
        assertEquals(charge, launcher.rotation, "main actors wait");
        for (Actor a = Actor.actors[1]; a != null; a = a.next) assertFalse(a.inInset);
        s.frame();
        assertNotEquals(charge, launcher.rotation);
    }

    @Test
    void turnedBlockIsPaintedTurned() {
        GameScreen s = Fixture.main();
        Actor box = Fixture.find(2, 1410, 870);
        box.setPosition(500 << 14, 600 << 14);
        // fullTurn / 8 turns the box 45 degrees.
        box.body.setTransform(box.body.transform.origin, FixedMath.fullTurn / 8);
        Fixture.run(s, 1);
        int x = (box.posX >> 14) - Actor.camOffsetX[4], y = (box.posY >> 14) - 960 + Actor.camOffsetY[4];
        for (int[] d : new int[][] {{1, 1}, {1, -1}, {-1, 1}, {-1, -1}}) {
            // Turned 45 degrees, the square's corners point along the screen axes, so 38 px
            // straight out still hits its colour. (27, 27) is about 38 px out along the diagonal
            // and falls beyond the turned side.
            assertEquals(0x6080A0, Fixture.pixel(x + 38 * d[0], y), "beyond the side, inside the diamond");
            assertEquals(0x6080A0, Fixture.pixel(x, y + 38 * d[1]));
            assertNotEquals(0x6080A0, Fixture.pixel(x + 27 * d[0], y + 27 * d[1]), "the unturned corner");
        }
    }

    @Test
    void skeletonCopyIsByValue() {
        Skeleton src = new Skeleton(), copy = new Skeleton();
        fill(src, 1);
        int[] values = values(src);
        copy.copyFrom(src);
        // Refilling src from 100 must leave the copy as it was, which shows copyFrom keeps values
        // rather than shared objects.
        fill(src, 100);
        assertArrayEquals(values, values(copy));
    }

    /**
     * Writes consecutive numbers from n into every field values reads, so each field differs; Java
     * evaluates the four set arguments left to right.
     */
    private static void fill(Skeleton k, int n) {
        k.nodeCount = 2;
        k.origin.x = n++;
        k.origin.y = n++;
        for (Bone b : k.nodes) {
            b.start.x = n++;
            b.start.y = n++;
            b.end.x = n++;
            b.end.y = n++;
            b.bindX = n++;
            b.bindY = n++;
            b.bindAngle = n++;
            b.transform.origin.x = n++;
            b.transform.origin.y = n++;
            b.transform.rotation.set(n++, n++, n++, n++);
        }
    }

    /**
     * Flattens the skeleton in a fixed order, so two skeletons compare as plain int arrays.
     */
    private static int[] values(Skeleton k) {
        List<Integer> v = new ArrayList<>(List.of(k.nodeCount, k.origin.x, k.origin.y));
        for (Bone b : k.nodes) {
            Matrix r = b.transform.rotation;
            v.addAll(List.of(b.start.x, b.start.y, b.end.x, b.end.y, b.bindX, b.bindY, b.bindAngle,
                    b.transform.origin.x, b.transform.origin.y, r.row0.x, r.row0.y, r.row1.x, r.row1.y));
        }
        return v.stream().mapToInt(Integer::intValue).toArray();
    }
}
