import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.lcdui.Graphics;

import org.junit.jupiter.api.Test;

/** One test per job of design.md, each driven the way the game runs it. */
class GameJobsTest {

    private static final Point STILL = new Point();

    @Test
    void startLoadsEveryRecordIntoItsLayerAndDrawsTheLauncher() throws Exception {
        GameScreen s = Fixture.level();
        List<String> want = new ArrayList<>(List.of("1 -3", "1 -3", "1 9"));
        for (String line : new String(GameScreen.class.getResourceAsStream("/level.txt").readAllBytes()).split("\n")) {
            String[] f = line.trim().split(" +");
            if (f.length > 3 && !line.startsWith("#")) want.add(f[1] + " " + f[0]);
        }
        List<String> got = new ArrayList<>();
        for (int l = 0; l < 4; l++)
            for (Actor a = Actor.actors[l]; a != null; a = a.next) got.add(l + " " + a.state);
        Collections.sort(want);
        Collections.sort(got);
        assertEquals(want, got);
        assertEquals(-3, Actor.active.state);
        assertEquals(-3, Actor.focusActor.state);
        assertNotSame(Actor.active, Actor.focusActor);

        FixedMath.levelDone = true;
        for (int i = 0; i < 200 && !FixedMath.ready; i++) Fixture.run(s, 1);
        assertEquals(0xA0522D, Fixture.pixel(Actor.frameTimer2 >> 14, Actor.lastTick >> 14), "launcher colour at the pouch");
        Actor launcher = FixedMath.player;
        int x = (launcher.posX >> 14) - Actor.camOffsetX[4], y = (launcher.posY >> 14) - 960 + Actor.camOffsetY[4];
        assertEquals(0xA0522D, Fixture.pixel(x, y - 30), "launcher colour where it stands");
    }

    @Test
    void releasingThePullThrowsTheShotOppositeToItUntilItHits() {
        GameScreen s = Fixture.main();
        Actor shot = Fixture.fire(s, -130, 30);
        assertSame(FixedMath.players[0], shot);
        assertTrue(shot.body.velocity.x > 0 && shot.body.velocity.y > 0, "right and up");
        int x = shot.posX;
        boolean hit = false;
        for (int i = 0; i < 60 && !hit; i++) {
            Fixture.run(s, 1);
            hit = shot.contactCount > 0;
        }
        assertTrue(hit);
        assertTrue(shot.posX > x + (200 << 14));
        assertTrue(Actor.camOffsetX[4] > 100, "camera follows the shot");
    }

    /** The next shot fired steeply and flown until it may use its ability (age over 300 ms). */
    private static Actor fly(GameScreen s) {
        Actor shot = Fixture.fire(s, -40, 120);
        Fixture.run(s, 9);
        assertTrue(shot.canAct());
        return shot;
    }

    @Test
    void tapInFlightUsesEachShotsAbility() {
        GameScreen s = Fixture.main();
        FixedMath.currentPlayer = 1;
        Actor dash = fly(s);
        s.pointerPressed(10, 10);
        assertEquals(622592, dash.body.velocity.x);
        assertEquals(-1, FixedMath.effectActor.state, "tap flash");
        assertEquals(1, Fixture.layerOf(FixedMath.effectActor));
        dash.health = 0;

        Actor drop = fly(s);
        s.pointerPressed(10, 10);
        assertEquals(0, drop.body.velocity.x);
        assertEquals(0, drop.body.velocity.y);
        Fixture.run(s, 8);
        int x = drop.posX >> 14, y = drop.posY;
        Fixture.run(s, 3);
        assertEquals(0, drop.body.velocity.x);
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
        assertEquals(229376, relaunch.body.velocity.x);
        assertEquals(229376, relaunch.body.velocity.y);
        relaunch.health = 0;

        FixedMath.currentPlayer = 3;
        Actor bomb = fly(s);
        Actor creature = Fixture.find(3, 1160, 770);
        int health = creature.health;
        bomb.setPosition(1160 << 14, 700 << 14);
        bomb.body.velocity.x = bomb.body.velocity.y = 0;
        s.pointerPressed(10, 10);
        for (int i = 0; i < 30 && bomb.health > 0; i++) Fixture.run(s, 1);
        assertEquals(0, bomb.health);
        assertTrue(creature.health < health, "blast damage");
        Fixture.run(s, 1);
        assertTrue(creature.body.speed() > FixedMath.ONE, "blast push");
        Fixture.run(s, 30);
        assertEquals(3, Fixture.layerOf(bomb), "the bomb dies after its blast");
    }

    @Test
    void hardHitsBreakBlocksStageByStageAndKillCreatures() {
        GameScreen s = Fixture.main();
        FixedMath.damageEnabled = true;
        Actor block = Fixture.find(2, 1125, 860), ground = Fixture.find(6), creature = Fixture.find(3);
        assertEquals(0, block.takeDamage(ground, 3000, STILL, STILL));
        assertEquals(0, FixedMath.score);
        assertEquals(70000, block.takeDamage(ground, 70000, STILL, STILL));
        assertEquals(50, FixedMath.score);
        assertSame(FixedMath.frameCache[2][0][1], Fixture.get(block, "hitBoxes"), "damage frame 1 of wood");

        creature.takeDamage(ground, creature.health, STILL, STILL);
        assertEquals(0, creature.health);
        s.frame();
        assertTrue(FixedMath.score >= 5050);
        for (int i = 0; i < 60 && Fixture.layerOf(creature) != 3; i++) s.frame();
        assertEquals(3, Fixture.layerOf(creature));
        assertNull(creature.body);
    }

    @Test
    void crateBlastPushesDamagesAndLightsTheNextCrate() {
        GameScreen s = Fixture.main();
        Actor crate = Fixture.find(13), pillar = Fixture.find(2, 1125, 860);
        Actor second = Actor.create(13, 1, new int[] {99, 1050, 770, 0, 0}, 99);
        s.frame();
        int health = pillar.health;
        crate.health = 0;
        s.frame();
        assertTrue(pillar.health < health, "blast damage");
        assertTrue(second.cooldown2 > 0, "fuse lit");
        assertNull(crate.body);
        s.frame();
        assertTrue(pillar.body.speed() > FixedMath.ONE, "blast push");
        assertEquals(3, Fixture.layerOf(crate));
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
        inStream.body.velocity.y = outside.body.velocity.y = -FixedMath.ONE;
        Fixture.run(s, 6);
        assertTrue(inStream.body.velocity.y > outside.body.velocity.y + FixedMath.ONE, "fan pushes up");

        Actor coin = Fixture.find(18);
        int score = FixedMath.score;
        outside.setPosition(760 << 14, 700 << 14);
        outside.body.velocity.y = -FixedMath.ONE;
        for (int i = 0; i < 5 && coin.health > 0; i++) s.frame();
        assertEquals(0, coin.health);
        assertEquals(score + coin.power + 1, FixedMath.score);
        assertEquals(true, Fixture.get(outside, "grounded"));

        Actor gate = Fixture.find(16), shot = FixedMath.players[2];
        shot.setPosition(gate.posX - (50 << 14), gate.posY - (20 << 14));
        shot.body.velocity.x = 4 << 14;
        for (int i = 0; i < 20 && !gate.alerted; i++) s.frame();
        assertTrue(gate.alerted);
        shot.setPosition(shot.posX - (100 << 14), shot.posY);
        shot.body.halt();
        Fixture.run(s, 15);
        assertEquals(0, gate.body.transform.rotation.row0.x, 2048, "swung a quarter turn");
        Fixture.run(s, 20);
        assertEquals(0, gate.body.transform.rotation.row0.x, 2048, "held open");
    }

    @Test
    void activeTrailRecordsTheFlightAndSwapsOnTheFirstHit() {
        GameScreen s = Fixture.main();
        Actor trail = Actor.active, previous = Actor.focusActor;
        Fixture.fire(s, -130, 30);
        int marks = 0;
        for (int i = 0; i < 60 && Actor.active == trail; i++) {
            marks = (Integer) Fixture.get(trail, "anchorX");
            Fixture.run(s, 1);
        }
        assertTrue(marks >= 3, "markers while flying free");
        assertSame(previous, Actor.active);
        assertSame(trail, Actor.focusActor);
        assertSame(Actor.active, Actor.focusActor.next);
        assertEquals(marks, Fixture.get(trail, "anchorX"));
        trail.reset();
        assertEquals(0, Fixture.get(trail, "anchorX"));
    }

    @Test
    void cameraSlotsFollowParallaxFactorsAndReset() {
        Actor.camOffsetX = new int[6];
        Actor.camOffsetY = new int[6];
        Actor.computeScreenOffsets(200 << 14, -480 << 14, false);
        for (int i : new int[] {0, 3, 5}) assertEquals(Parallax.factors[i] * 308 / 16384, Actor.camOffsetX[i]);
        assertEquals(Actor.camOffsetX[0], Actor.camOffsetX[1]);
        assertEquals(Actor.camOffsetX[0], Actor.camOffsetX[2]);
        assertEquals(200, Actor.camOffsetX[4]);
        assertArrayEquals(new int[] {480, 480, 480, 480, 480, 480}, Actor.camOffsetY);
        Actor.computeScreenOffsets(200 << 14, -480 << 14, true);
        assertArrayEquals(new int[6], Actor.camOffsetX);
        assertArrayEquals(new int[] {960, 960, 960, 960, 960, 960}, Actor.camOffsetY);
    }

    @Test
    void sparkleBurstFliesToTheScoreCornerAndEnds() {
        GameScreen s = Fixture.main();
        Actor burst = Actor.createEffect(400, 800, 500, 0, 0);
        boolean home = false;
        for (int i = 0; i < 150 && !burst.effect.finished; i++) {
            Fixture.run(s, 1);
            for (int x = 740; x < 800 && !home; x++)
                for (int y = 0; y < 60 && !home; y++) home = Fixture.pixel(x, y) == 0xFFFFA0;
        }
        assertTrue(burst.effect.finished);
        assertTrue(home, "sparkles seen at the score corner");
        s.frame();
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
        assertTrue(frames > 81 && frames < 170, "ends (3 + 3) s after start: " + frames);
        assertTrue(cannon.alerted && hero.alerted);
        assertTrue(hero.posX > heroX + (300 << 14), "the demonstration shot flew");
        assertEquals(charge, launcher.rotation, "main actors wait");
        for (Actor a = Actor.actors[1]; a != null; a = a.next) assertFalse(a.active3);
        s.frame();
        assertNotEquals(charge, launcher.rotation);
    }

    @Test
    void rotatedSpritePaintsInsideItsQuad() {
        Graphics g = Fixture.IMAGE.getGraphics();
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, 800, 480);
        FixedMath.graphics = g;
        int[] red = new int[60 * 20];
        java.util.Arrays.fill(red, 0xFFFF0000);
        HudItem item = new HudItem(red, 60, 20, 0, 0);
        item.draw(Matrix.fromAngle(16384 / 12), 100, 100);
        item.update();
        item.draw();
        HudItem.Bounds b = item.bounds;
        assertEquals(62, b.right - b.left, 3);
        assertEquals(47, b.bottom - b.top, 3);
        int count = 0;
        for (int x = 0; x < 200; x++)
            for (int y = 0; y < 200; y++)
                if (Fixture.pixel(x, y) == 0xFF0000) {
                    count++;
                    assertTrue(x >= b.x + b.left && x <= b.x + b.right && y >= b.y + b.top && y <= b.y + b.bottom);
                }
        assertEquals(1200, count, 120);
        assertEquals(0xFF0000, Fixture.pixel(119, 120), "inside the turned corner");
        assertEquals(0xFFFFFF, Fixture.pixel(129, 91), "corner of the unturned box");
    }

    @Test
    void skeletonCopyIsByValue() {
        Skeleton src = new Skeleton(), copy = new Skeleton();
        src.nodeCount = 2;
        src.nodes[1].start.x = 5;
        src.nodes[1].end.y = 6;
        src.nodes[0].bindAngle = 7;
        src.nodes[1].transform.origin.x = 8;
        src.nodes[1].transform.rotation.rotate(1000);
        src.origin.y = 9;
        copy.copyFrom(src);
        src.nodes[1].start.x = src.nodes[1].end.y = src.nodes[0].bindAngle = src.nodes[1].transform.origin.x = src.origin.y = 0;
        src.nodes[1].transform.rotation.setIdentity();
        assertEquals(2, copy.nodeCount);
        assertEquals(5, copy.nodes[1].start.x);
        assertEquals(6, copy.nodes[1].end.y);
        assertEquals(7, copy.nodes[0].bindAngle);
        assertEquals(8, copy.nodes[1].transform.origin.x);
        assertEquals(FixedMath.sin(1000), copy.nodes[1].transform.rotation.row1.x);
        assertEquals(9, copy.origin.y);
    }
}
