/**
 * Pool of small particles. Mode 0 bursts particles outwards and then sends
 * each one towards a fixed target point; mode 2 keeps spawning particles at
 * random points of a segment, all moving with one shared velocity.
 */
public final class Swarm implements ParticleConstants {
    /**
     * Size of every pool built by create; the burst fills the whole pool at once.
     */
    private static final int SWARM_CAPACITY = 20;

    /**
     * 0 is the homing burst from create and 2 is the segment stream from createLinked; update also
     * handles a mode 1 that respawns particles from the first segment point.
     */
    private int mode;
    /**
     * The arrays are sized to capacity, but update and draw fill and walk only the first
     * activeCount slots.
     */
    private int capacity;
    private Point[] positions;
    private Point[] velocities;
    /**
     * Ticks left per particle. In mode 0 a negative value means the particle has reached the
     * target and is no longer drawn or counted as alive; in modes 1 and 2 a negative value makes
     * the particle respawn.
     */
    public int[] lives;
    private int activeCount;
    /**
     * Counts updates; modes 1 and 2 reset it when they spawn, every 25 and every 3 updates
     * respectively, while mode 0 never reads it.
     */
    private int tickCounter;

    // Mode 0: burst, then homing to target
    private Point gravity;
    /**
     * Set in update when any particle's life reaches 0; nothing in this class clears it.
     */
    public boolean hitTarget;  // Set when a particle turns towards the target

    // Modes 1 and 2: spawn segment (x1, y1, x2, y2)
    private int[] segment = new int[4];
    /**
     * Life in updates given to each new or respawned mode 2 particle.
     */
    private int lifetime;
    private Point sharedVelocity;   // Velocity shared by all mode 2 particles

    // Shared
    private Renderer sprite;
    /**
     * Null when maxSize is not above minSize; draw then passes minSize for every particle.
     */
    private int[] radii;       // Per-particle value passed to the sprite, cycles through minSize..maxSize
    private int minSize;
    private int maxSize;
    public boolean finished;

    private Swarm(int mode, int capacity, Renderer sprite, int minSize, int maxSize) {
        this.mode = mode;
        this.capacity = capacity;
        positions = new Point[capacity];
        velocities = new Point[capacity];
        lives = new int[capacity];
        finished = false;
        if (maxSize > minSize) {
            radii = new int[capacity];
        }
        this.sprite = sprite;
        this.minSize = minSize;
        this.maxSize = maxSize;
        sharedVelocity = new Point();
        gravity = new Point();
        tickCounter = 0;
        lifetime = 0;
    }

    public static Swarm create(Point pos, Renderer sprite, int minSize, int maxSize) {
        Swarm s = new Swarm(0, SWARM_CAPACITY, sprite, minSize, maxSize);
        for (int i = 0; i < SWARM_CAPACITY; i++) {
            s.positions[i] = Point.copyOf(pos);
            // Spreads launch directions evenly by index, e.g. particle 2 gets angle 1638 in the
            // units FixedMath.sin takes.
            int angle = i * 819;
            int speed = FixedMath.randomInt(ParticleConstants.BURST_SPEED / 4, ParticleConstants.BURST_SPEED + 1);
            // Velocity is speed times the cosine and sine of the angle, with the cosine taken as
            // sin(QUARTER_TURN - angle), and BURST_LIFT added to the y part.
            s.velocities[i] = Point.of(FixedMath.mul(speed, FixedMath.sin(FixedMath.QUARTER_TURN - angle)), FixedMath.mul(speed, FixedMath.sin(angle)) + ParticleConstants.BURST_LIFT);
            // Number of updates each particle flies under gravity before update turns it toward
            // the target.
            s.lives[i] = FixedMath.randomInt(12, 19);
            s.radii[i] = FixedMath.randomInt(minSize, maxSize + 1);
        }
        // Gravity is added to a velocity every update while that particle still has life; only
        // create sets it to a nonzero pull.
        s.gravity.x = 0;
        s.gravity.y = ParticleConstants.GRAVITY;
        s.activeCount = SWARM_CAPACITY;
        return s;
    }

    /**
     * Builds a mode 2 stream; velocity is scaled in place, so the caller's vector changes too.
     */
    public static Swarm createLinked(Point pos1, Point pos2, Point velocity, int length, Renderer spr, int angle) {
        // Scaling by Tuning.stepTime turns the velocity into a per-update step, and lifetime is
        // the number of steps that cover length. For example, length 3000 with a step length of
        // 100 gives 30 updates and a pool of 10; one particle spawns every 3 updates, so the pool
        // fills about when the first particle expires.
        velocity.x = FixedMath.mul(velocity.x, Tuning.stepTime);
        velocity.y = FixedMath.mul(velocity.y, Tuning.stepTime);
        // A zero-length scaled velocity makes dist 0 and the next division throws.
        int dist = FixedMath.length(velocity.x, velocity.y);
        int lifetimeVal = length / dist;

        // With no sprite, draw paints plain circles, and maxSize -1 leaves radii null.
        Swarm s = new Swarm(2, lifetimeVal / 3, null, 0, -1);
        s.segment[0] = pos1.x;
        s.segment[1] = pos1.y;
        s.segment[2] = pos2.x;
        s.segment[3] = pos2.y;
        s.sharedVelocity.x = velocity.x;
        s.sharedVelocity.y = velocity.y;
        s.lifetime = lifetimeVal;
        return s;
    }

    public final void update() {
        if (finished) return;

        Point currentTarget;
        // The target is rebuilt every update from camera offset entry 4, so homing particles chase
        // a point that moves with that offset.
        currentTarget = Point.of((Actor.camOffsetX[4] + 780) * 341, (-20 * (FixedMath.hiRes ? 2 : 1) + Actor.camOffsetY[4]) * 341);
        if (FixedMath.hiRes) currentTarget.x = (currentTarget.x << 1) - 36828;

        int anyAlive = 0;
        for (int i = 0; i < activeCount; i++) {
            positions[i].x += velocities[i].x;
            positions[i].y += velocities[i].y;

            // Once a mode 0 particle's life reaches 0, its life stays at 0 or -1, so gravity no
            // longer bends its aimed velocity.
            if (lives[i] > 0 || mode != 0) {
                velocities[i].x += gravity.x;
                velocities[i].y += gravity.y;
                lives[i]--;
            }

            if (mode == 0) {
                // The value passed to the sprite steps each update and wraps from maxSize back to
                // minSize.
                radii[i]++;
                if (radii[i] > maxSize) {
                    radii[i] = minSize;
                }
                if (lives[i] >= 0) {
                    anyAlive = 1;
                    // Life 0 means the particle now homes in, and its velocity is reset to the
                    // full offset to the target each update. Within reach, the particle is
                    // absorbed with vibration and sound and its life is set to -1. Otherwise the
                    // offset is scaled by the same constant and life stays 0, so the next update
                    // aims again.
                    if (lives[i] == 0) {
                        hitTarget = true;
                        velocities[i].x = currentTarget.x - positions[i].x;
                        velocities[i].y = currentTarget.y - positions[i].y;
                        int spd = velocities[i].length();
                        if (spd <= 10912) {
                            FixedMath.vibrate(500);
                            FixedMath.playSound(34, 5);
                            lives[i] = -1;
                        } else {
                            velocities[i].x = FixedMath.mul(velocities[i].x, 10912);
                            velocities[i].y = FixedMath.mul(velocities[i].y, 10912);
                        }
                    }
                }
            } else if (lives[i] < 0) {
                if (mode == 2) {
                    // alpha and beta sum to 16384, so the new point is a random blend of the two
                    // segment endpoints; the velocity is left as is, since the slot still holds
                    // sharedVelocity.
                    int alpha = FixedMath.randomInt(0, 16385);
                    int beta = 16384 - alpha;
                    positions[i].x = FixedMath.mul(alpha, segment[0]) + FixedMath.mul(beta, segment[2]);
                    positions[i].y = FixedMath.mul(alpha, segment[1]) + FixedMath.mul(beta, segment[3]);
                    lives[i] = lifetime;
                    if (radii != null) {
                        radii[i] = FixedMath.randomInt(minSize, maxSize + 1);
                    }
                } else if (mode == 1) {
                    lives[i] = 50;
                    positions[i].x = segment[0];
                    positions[i].y = segment[1];
                    // The emission angle is always 0
                    int ang = 0 * FixedMath.randomInt(ParticleConstants.MIN_ANGLE, ParticleConstants.MAX_ANGLE);
                    velocities[i].x = FixedMath.mul(ParticleConstants.FOUNTAIN_SPEED, FixedMath.sin(FixedMath.QUARTER_TURN - ang));
                    velocities[i].y = FixedMath.mul(ParticleConstants.FOUNTAIN_SPEED, FixedMath.sin(ang));
                }
            }
        }

        // The burst ends once no particle has life 0 or more, that is, once all have been
        // absorbed.
        if (anyAlive == 0 && mode == 0) {
            finished = true;
        }

        tickCounter++;
        if (mode == 1 && tickCounter == 25) {
            tickCounter = 0;
            if (activeCount < capacity) {
                for (int i = activeCount; i < activeCount + 6; i++) {
                    positions[i] = Point.of(0, 0);
                    int ang = 0 * FixedMath.randomInt(ParticleConstants.MIN_ANGLE, ParticleConstants.MAX_ANGLE);
                    velocities[i] = Point.of(FixedMath.mul(ParticleConstants.FOUNTAIN_SPEED, FixedMath.sin(FixedMath.QUARTER_TURN - ang)), FixedMath.mul(ParticleConstants.FOUNTAIN_SPEED, FixedMath.sin(ang)));
                    lives[i] = 50;
                }
                activeCount += 6;
            }
        }
        // Mode 2 adds one particle every 3 updates until the pool is full; after that, only
        // respawns keep the stream going.
        if (mode == 2 && tickCounter == 3) {
            tickCounter = 0;
            if (activeCount < capacity) {
                int alpha = FixedMath.randomInt(0, 16385);
                int beta = 16384 - alpha;
                positions[activeCount] = Point.of(
                    FixedMath.mul(alpha, segment[0]) + FixedMath.mul(beta, segment[2]),
                    FixedMath.mul(alpha, segment[1]) + FixedMath.mul(beta, segment[3]));
                // Every particle shares this one Point, so changing sharedVelocity changes all their
                // velocities at once.
                velocities[activeCount] = sharedVelocity;
                lives[activeCount] = lifetime;
                if (radii != null) {
                    radii[activeCount] = FixedMath.randomInt(minSize, maxSize + 1);
                }
                activeCount++;
            }
        }
    }

    public final void draw(int camX, int camY) {
        FixedMath.graphics.setColor(0xFFC0FFEE);
        for (int i = 0; i < activeCount; i++) {
            // Expired particles are skipped, so an absorbed mode 0 particle disappears.
            if (lives[i] < 0) continue;
            int sx, sy;
            // World position is scaled by Tuning.rangeScale, rounded to whole units and made
            // relative to camX, and y is flipped against camY so a larger world y is drawn higher;
            // in high resolution the result is then scaled by Scale.SCALE_X and Scale.SCALE_Y and
            // moved right by 54.
            if (FixedMath.hiRes) {
                sx = ((FixedMath.mul(positions[i].x, Tuning.rangeScale) + (FixedMath.ONE >> 1)) >> 14) - camX;
                sx = sx * Scale.SCALE_X + (FixedMath.ONE >> 1) >> 14;
                sy = (camY - ((FixedMath.mul(positions[i].y, Tuning.rangeScale) + (FixedMath.ONE >> 1)) >> 14));
                sy = sy * Scale.SCALE_Y + (FixedMath.ONE >> 1) >> 14;
                sx += 54;

                if (sprite != null) {
                    sprite.drawScaled(FixedMath.graphics, radii == null ? minSize : radii[i], sx, sy, 0, (100 * Scale.SCALE_X + (FixedMath.ONE >> 1)) >> 14);
                } else {
                    // Without a sprite, each particle is an 8 by 8 filled circle centred on its
                    // point.
                    FixedMath.fillArc(FixedMath.graphics, sx - 4, sy - 4, 8, 8, 0, 360);
                }
            } else {
                sx = ((FixedMath.mul(positions[i].x, Tuning.rangeScale) + (FixedMath.ONE >> 1)) >> 14) - camX;
                sy = camY - ((FixedMath.mul(positions[i].y, Tuning.rangeScale) + (FixedMath.ONE >> 1)) >> 14);
                if (sprite != null) {
                    sprite.drawFrame(FixedMath.graphics, radii == null ? minSize : radii[i], sx, sy, 0, 0, 0);
                } else {
                    FixedMath.fillArc(FixedMath.graphics, sx - 4, sy - 4, 8, 8, 0, 360);
                }
            }
        }
    }
}
