import org.junit.jupiter.api.Test;

class ScratchTest {
    @Test
    void explore() {
        long t0 = System.currentTimeMillis();
        GameScreen s = Fixture.level();
        int i = 0;
        for (; i < 400 && !FixedMath.ready; i++) Fixture.run(s, 1);
        System.out.println(i + " ready " + FixedMath.ready + " pouch " + (Actor.frameTimer2 >> 14) + "," + (Actor.lastTick >> 14) + " ms " + (System.currentTimeMillis() - t0));
        int px = Actor.frameTimer2 >> 14, py = Actor.lastTick >> 14;
        s.pointerPressed(px, py);
        s.pointerDragged(px - 130, py + 20);
        s.pointerReleased(px - 130, py + 20);
        for (i = 0; i < 200; i++) {
            Fixture.run(s, 1);
            Actor c = FixedMath.current;
            if (c != null) System.out.println(i + " cur x " + (c.posX >> 14) + " y " + (c.posY >> 14) + " v " + c.body.velocity.x + "," + c.body.velocity.y + " cc " + c.contactCount + " h " + c.health + " pat " + c.pattern + " touching " + c.body.isTouching());
            else System.out.println(i + " no current, phase " + FixedMath.phase + " score " + FixedMath.score + " state " + FixedMath.state);
        }
        System.out.println("ms " + (System.currentTimeMillis() - t0));
    }
}
