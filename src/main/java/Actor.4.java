/**
 * Positions and matrix entries are Q14 fixed point: a value of 16384 (fixedOne) stands for 1.0,
 * and ">> 14" turns a Q14 value into a whole unit.
 */
final class Actor implements Constants, Scale, Tuning {
    static Actor[] actors = new Actor[4];
    static boolean paused;
    static int[] camOffsetX;
    static int[] camOffsetY;
    static Actor focusActor;
    static boolean attacking;
    Actor linked;
    static int seed = 31337;
    private static int fixedOne = 16384;
    private Actor prev;
    int state;
    int posX;
    int posY;
    private int pose;
    int[] stats;
    Animator2 animator2;
    int frameWidth;
    private int[] bounds2;
    static int[] baseOrigin;
    Body body;
    Body linkedNode;
    Matrix transform;
    private Point aimOrigin;
    static Viewport viewport2;
    private int mode;
    int distance;
    boolean active2;
    int age;
    int cooldown;
    int pattern;
    boolean dirty;
    private HudItem bodyRenderer;
    private HudItem brain;
    private HudItem altSprite;
    private HudItem hudExtra;
    private Matrix matrix;
    private int labelX;
    static int gameTime;
    static int frameTimer2;
    static int lastY;
    static int lastTick;
    private static int gustX;
    private static int gustY;
    static int gravity;

    final void render() {
        switch (state) {
            case -4:
                if (pattern == 4) break;
                return;
            // These states skip the switch and reach the shared body draw below it. State -4 joins
            // them only while pattern is 4. Every other state returns from its own case.
            case 2, 3, 9, 11, 12, 13, 14, 15, 16, 17, 20, 21, 23, 24, 25, 26, 28:
                break;
            case 5, 6, 22:
                body.draw(viewport2, body.placement);
                if (viewport2.offset.y > 10230 && FixedMath.scaled) return;
                return;
            case 7:
                return;
            case 8:
                if (FixedMath.ready) {
                    boolean scaleBit = FixedMath.scaled;
                    int fade = 16384;
                    // posX is already Q14, so only the integer offset is shifted. For example,
                    // baseOrigin[0]=100 and camOffsetX[pose]=20 give (80 << 14) + posX = 1310720 +
                    // posX.
                    int worldX = ((baseOrigin[0] - camOffsetX[pose]) << 14) + this.posX;
                    frameTimer2 = worldX;
                    gameTime = worldX;
                    int worldY = ((baseOrigin[1] + camOffsetY[pose] - 960) << 14) + this.posY;
                    lastTick = worldY;
                    lastY = worldY;
                    int mulA = FixedMath.mul(19096, Tuning.rangeScale);
                    int mulB = FixedMath.mul(46376, Tuning.rangeScale);
                    if (FixedMath.scaled) {
                        // fade stays 1.0 unless scaled. It then takes scaleX alone, so both matrix
                        // rows below scale evenly.
                        fade = Scale.scaleX;
                        int sx = FixedMath.mul(worldX, Scale.scaleX);
                        worldX = sx + 884736;
                        // Only frameTimer2 and lastTick get the scaled values. gameTime and lastY
                        // keep the unscaled ones.
                        frameTimer2 = worldX;
                        worldY = FixedMath.mul(worldY, Scale.scaleY);
                        lastTick = worldY;
                        // "+" binds tighter than ">>", so the whole sum is shifted. The rounding
                        // half is added before truncation.
                        int cx = FixedMath.mul(this.posX - (camOffsetX[pose] << 14), Scale.scaleX) + (FixedMath.rounding >> 1) >> 14;
                        // "camOffsetY[pose] - 960 << 14" is parsed as (camOffsetY[pose] - 960) <<
                        // 14.
                        int cy = FixedMath.mul(this.posY + (camOffsetY[pose] - 960 << 14), Scale.scaleY) + (FixedMath.rounding >> 1) >> 14;
                        this.matrix = Matrix.of(Scale.scaleX, 0, 0, Scale.scaleY);
                        // This must come before the next line, because that line overwrites
                        // this.matrix.
                        brain.draw(this.matrix, cx + 54, cy);
                    }
                    this.matrix = Matrix.rotation(FixedMath.baseMatrix);
                    Matrix m = this.matrix;
                    m.row0.x = FixedMath.mul(m.row0.x, fade);
                    m.row0.y = FixedMath.mul(m.row0.y, fade);
                    m.row1.x = FixedMath.mul(m.row1.x, fade);
                    m.row1.y = FixedMath.mul(m.row1.y, fade);
                    if (mode == 1) {
                        // Sending the unit x vector (16384) through the matrix gives its first
                        // column as a direction.
                        Point dir = this.matrix.apply(Point.of(16384, 0));
                        dir.normalize();
                        gravity = FixedMath.distance;
                        gustX = FixedMath.mul(dir.x, FixedMath.mul(fade, gravity));
                        gustY = FixedMath.mul(dir.y, FixedMath.mul(fade, gravity));
                        if (FixedMath.phase == 3) {
                            // Taking an entry advances nextIndex, so no entry is handed out twice.
                            FixedMath.current = FixedMath.spawnPool[FixedMath.nextIndex];
                            ++FixedMath.nextIndex;
                            FixedMath.current.body.reset();
                            ++FixedMath.current.age;
                            FixedMath.spawned = true;
                            FixedMath.current.animator2.play(2, -1);
                            FixedMath.triggered = true;
                            FixedMath.timer = 0;
                            FixedMath.hold = 0;
                            FixedMath.current.pattern = 2;
                            if (FixedMath.nextStage != 3) {
                                FixedMath.stage = 3;
                                FixedMath.pending = true;
                            }
                            FixedMath.scheduleEvent(32, 2);
                            FixedMath.flag = false;
                        }
                        int mulC;
                        if (FixedMath.phase > 0) {
                            // The division runs first and truncates. For example, gravity - mulA =
                            // 100 at phase 3 gives 100 / 5 * 2 = 40, and phase 1 always gives 0.
                            mulC = FixedMath.mul(fade, (gravity - mulA) / 5 * (FixedMath.phase - 1));
                        } else if (FixedMath.phase != -1 && FixedMath.hold != 0) {
                            mulC = FixedMath.mul(fade, gravity - mulA);
                        } else {
                            mulC = 0;
                        }
                        int worldX2 = worldX;
                        int cdx = FixedMath.mul(dir.x, mulC);
                        int cdy = FixedMath.mul(dir.y, mulC);
                        this.bodyRenderer.draw(this.matrix, worldX2 - cdx + (FixedMath.rounding >> 1) >> 14, worldY - cdy + (FixedMath.rounding >> 1) >> 14);
                        // 32768 is 2.0 in Q14. The whole reach is then scaled by fade.
                        int reach = FixedMath.mul(fade, FixedMath.mul(23870, Tuning.rangeScale) + 32768);
                        this.altSprite.draw(this.matrix, worldX + FixedMath.mul(dir.x, reach + (scaleBit ? 1 : 0)) + (FixedMath.rounding >> 1) >> 14, worldY + FixedMath.mul(dir.y, reach) + (FixedMath.rounding >> 1) >> 14);
                        if (FixedMath.distance > 0) {
                            // The negated rotation is multiplied onto this.matrix, so hudExtra
                            // turns relative to the actor's own orientation.
                            Matrix rotated = Matrix.rotation(-FixedMath.mul(FixedMath.angle(FixedMath.distance - mulA, mulB - mulA), 2048)).multiply(this.matrix);
                            hudExtra.draw(rotated, 0, 0);
                        }
                        return;
                    }
                    HudItem renderer = this.bodyRenderer;
                    Matrix bm = this.matrix;
                    int screenX = worldX + (FixedMath.rounding >> 1) >> 14;
                    int bit = scaleBit ? 1 : 0;
                    renderer.draw(bm, screenX + bit, (worldY + (FixedMath.rounding >> 1) >> 14) - bit);
                    if (this.animator2 != null) {
                        Point dir = this.matrix.apply(Point.of(16384, 0));
                        dir.normalize();
                        int reach = FixedMath.mul(fade, FixedMath.mul(23870, Tuning.rangeScale) + 32768);
                        this.animator2.x = worldX + FixedMath.mul(dir.x, reach) + (FixedMath.rounding >> 1) >> 14;
                        this.animator2.y = worldY + FixedMath.mul(dir.y, reach) + (FixedMath.rounding >> 1) >> 14;
                        // -1 marks the unscaled case.
                        this.animator2.scaledSize = scaleBit ? Scale.scaleX * 100 + (FixedMath.rounding >> 1) >> 14 : -1;
                        return;
                    }
                }
                return;
            case 19:
                // publish the hit rectangle in screen coordinates
                if (FixedMath.scaled) {
                    int px = this.posX;
                    int sx = ((px + (FixedMath.rounding >> 1) >> 14) - camOffsetX[pose]) * Scale.scaleX + (FixedMath.rounding >> 1) >> 14;
                    int py = this.posY;
                    int sy = ((py + (FixedMath.rounding >> 1) >> 14) + camOffsetY[pose] - 960) * Scale.scaleY + (FixedMath.rounding >> 1) >> 14;
                    // The scaled path shifts x by 54, the same as the other scaled draws. Only the
                    // offsets get the actor position; the sizes in slots 2 and 3 are just scaled.
                    HitRegion.bounds[0] = (sx += 54) + (bounds2[0] * Scale.scaleX + (FixedMath.rounding >> 1) >> 14);
                    HitRegion.bounds[1] = sy + (bounds2[1] * Scale.scaleY + (FixedMath.rounding >> 1) >> 14);
                    HitRegion.bounds[2] = bounds2[2] * Scale.scaleX + (FixedMath.rounding >> 1) >> 14;
                    HitRegion.bounds[3] = bounds2[3] * Scale.scaleY + (FixedMath.rounding >> 1) >> 14;
                    return;
                }
                int px = this.posX;
                int x = (px + (FixedMath.rounding >> 1) >> 14) - camOffsetX[pose];
                int py = this.posY;
                int y = (py + (FixedMath.rounding >> 1) >> 14) - 960 + camOffsetY[pose];
                HitRegion.bounds[0] = x + bounds2[0];
                HitRegion.bounds[1] = y + bounds2[1];
                HitRegion.bounds[2] = bounds2[2];
                HitRegion.bounds[3] = bounds2[3];
                return;
            default:
                return;
        }
        // Without a renderer or body, the states that fall through draw nothing.
        if (this.bodyRenderer == null || body == null) return;
        Transform tr = body.placement;
        int mulX = FixedMath.mul(tr.position.x, Tuning.rangeScale);
        int x = (mulX + (FixedMath.rounding >> 1) >> 14) - camOffsetX[pose];
        int mulY = FixedMath.mul(tr.position.y, Tuning.rangeScale);
        // The position is subtracted from the offset, so body y runs opposite to screen y.
        int y = camOffsetY[pose] - (mulY + (FixedMath.rounding >> 1) >> 14);
        if (state == 12 && stats[7] == 0) {
            int aimX = FixedMath.mul(aimOrigin.x, Tuning.rangeScale);
            // Precedence makes this x += ((aimX + half) >> 14).
            x += aimX + (FixedMath.rounding >> 1) >> 14;
            int aimY = FixedMath.mul(aimOrigin.y, Tuning.rangeScale);
            // The aim offset is subtracted for the same y inversion.
            y -= aimY + (FixedMath.rounding >> 1) >> 14;
        }
        if (!FixedMath.scaled) {
            // transform receives the transpose of tr.rotation.
            transform.row0.x = tr.rotation.row0.x;
            transform.row0.y = tr.rotation.row1.x;
            transform.row1.x = tr.rotation.row0.y;
            transform.row1.y = tr.rotation.row1.y;
        } else {
            int sx2 = x * Scale.scaleX;
            x = sx2 + (FixedMath.rounding >> 1) >> 14;
            int sy2 = y * Scale.scaleY;
            y = sy2 + (FixedMath.rounding >> 1) >> 14;
            x += 54;
            // Row 0 is scaled by scaleX and row 1 by scaleY, which matches the x and y scaling of
            // the position.
            transform.row0.x = FixedMath.mul(tr.rotation.row0.x, Scale.scaleX);
            transform.row0.y = FixedMath.mul(tr.rotation.row1.x, Scale.scaleX);
            transform.row1.x = FixedMath.mul(tr.rotation.row0.y, Scale.scaleY);
            transform.row1.y = FixedMath.mul(tr.rotation.row1.y, Scale.scaleY);
        }
        this.bodyRenderer.draw(this.transform, x, y);
        if (body.drawMode == 1) {
            body.draw(viewport2, tr);
            if (FixedMath.scaled) return;
        }
    }
}
