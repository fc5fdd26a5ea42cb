import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.jbox2d.callbacks.ContactImpulse;
import org.jbox2d.callbacks.ContactListener;
import org.jbox2d.collision.Manifold;
import org.jbox2d.collision.WorldManifold;
import org.jbox2d.dynamics.Fixture;
import org.jbox2d.dynamics.contacts.Contact;

/**
 * The game canvas (800x480, full screen): loads the example level, runs one 1/27 s frame every
 * 37 ms (input, physics, updates, turns, camera, paint), maps the pointer to the launcher's
 * globals and turns physics contacts into the actors' contact calls.
 */
final class GameScreen extends Canvas implements ContactListener {

    /** Inset panel rectangle (Actor.drawInset clips to it). */
    private static final int PANEL_X = 83, PANEL_Y = 60, PANEL_W = 645, PANEL_H = 370;
    /** Shortest and longest pull the launcher code knows (Q14 px, the launcher's render and draw). */
    private static final int MIN_PULL = FixedMath.mul(19096, Tuning.rangeScale);
    private static final int MAX_PULL = FixedMath.mul(46376, Tuning.rangeScale);
    /** A press this close to the pouch (Q14 px on each axis) grabs it. */
    private static final int GRAB = 80 << 14;
    /** Camera y that shows the bottom half of the 960 px high level (Q14). */
    private static final int FLOOR_VIEW = -480 << 14;
    /** Rightmost camera x (Q14): the ground ends at 1800 px. */
    private static final int MAX_CAMERA_X = 1000 << 14;
    /** Turn between the split shot's clones: the code fixes none, so a plain 1/24 turn (15 degrees). */
    private static final int SPLIT_ANGLE = FixedMath.fullTurn / 24;

    private Timer timer;
    private boolean insetOpen;
    private boolean aiming;
    /** Set by a release with a long enough pull; the next frame starts phase 3. */
    private boolean fire;
    /** Set by the paint that released a shot, so that phase 2 is shown before it counts on. */
    private boolean released;
    private int frames;
    private int restFrames;
    /** Contacts that began touching in the current physics step (damage is dealt only then). */
    private final Vector begun = new Vector();
    private final WorldManifold manifold = new WorldManifold();
    private Actor contactA, contactB;

    GameScreen() {
        setFullScreenMode(true);
        load();
    }

    void start() {
        // A repeated start() would otherwise run two timers.
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    frame();
                }
            }, 0, FixedMath.dt);
        }
    }

    void stop() {
        if (timer != null) {
            // A cancelled Timer cannot be scheduled again, so start() makes a new one.
            timer.cancel();
            timer = null;
        }
    }

    // =========================================================
    //  Level set-up
    // =========================================================

    private void load() {
        Actor.camOffsetX = new int[6];
        Actor.camOffsetY = new int[6];
        FixedMath.world = new World();
        // This screen gets contacts from the first physics step on.
        FixedMath.world.setContactListener(this);
        FixedMath.bodyPool = new BodyPool();
        Actor.viewport = new Viewport();
        int[] ids = Renderer.ids();
        for (int i = 0; i < ids.length; i++) {
            FixedMath.sprites[ids[i]] = FixedMath.loadSprite(ids[i]);
        }
        // configure draws the first pose of body sprites; a scratch image takes it before the first paint.
        FixedMath.graphics = Image.createImage(1, 1).getGraphics();
        String[][] records = Renderer.words("/level.txt");
        Vector shots = new Vector();
        // The companion is placed 120 px right of levelActors[0], the first record (a shot).
        FixedMath.hopIndex = 1;
        FixedMath.levelActors = new Actor[records.length];
        for (int i = 0, count = 0; i < records.length; i++) {
            String[] row = records[i];
            // A first character above '9', such as a letter, marks a section line; a leading '-'
            // still counts as a number.
            if (row[0].charAt(0) > '9') {
                // Records between the "inset" and "main" lines belong to the inset panel.
                FixedMath.altPhysics = row[0].equals("inset");
                continue;
            }
            // Fields 0..2 are Actor.create's own arguments; only fields from 3 on go into the
            // record.
            int[] record = new int[row.length - 3];
            for (int k = 0; k < record.length; k++) {
                record[k] = Integer.parseInt(row[k + 3]);
            }
            Actor a = Actor.create(Integer.parseInt(row[0]), Integer.parseInt(row[1]), record, Integer.parseInt(row[2]));
            // count skips section lines, so the array's tail stays null when the file has any.
            FixedMath.levelActors[count++] = a;
            if (a.state == 9) {
                shots.addElement(a);
            } else if (a.state == 8 && record[12] == 1) {
                // A state-8 record needs at least 13 number fields to be read here.
                FixedMath.player = a;
            } else if (a.state == 29) {
                Actor.insertIntoLayer(FixedMath.hero, 1);
                insetOpen = true;
            }
        }
        // Cleared before the trails are made, so only records in the inset section saw it set.
        FixedMath.altPhysics = false;
        FixedMath.players = new Actor[shots.size()];
        shots.copyInto(FixedMath.players);
        // Shots take their turns in file order.
        FixedMath.currentPlayer = 0;
        // The companion faces FixedMath.target while a trail records; the launcher until a shot flies.
        FixedMath.target = FixedMath.player;
        // swapTrails expects the previous trail directly before the current one in layer 1.
        Actor.previousTrail = Actor.create(-3, 1, null, Actor.nextId++);
        Actor.currentTrail = Actor.create(-3, 1, null, Actor.nextId++);

        FixedMath.screen = 1;
        FixedMath.levelActive = true;
        // Kind 1: the demonstration cannon neither opens the hint screen (0) nor drops its events (-1).
        FixedMath.stageKind = 1;
        FixedMath.health = 1;
        FixedMath.onGround = true;
        FixedMath.state = 3;
        // Hits do nothing until frame 40 turns this on, so the level's first settling breaks
        // nothing.
        FixedMath.damageEnabled = false;
        // The launcher's opening clip 5 slides its back part in as if fire were held.
        FixedMath.fireHeld = true;
        FixedMath.altMode = insetOpen;
        FixedMath.targetX = FixedMath.cameraX;
        // The view starts at the floor with no vertical ease; camera() then eases x towards the
        // launcher.
        FixedMath.cameraY = FixedMath.targetY = FLOOR_VIEW;
        camera();
    }

    // =========================================================
    //  Frame loop
    // =========================================================

    void frame() {
        // The timer thread runs this while the UI thread paints and handles the pointer; all of
        // them lock this screen, so a step never runs halfway through a paint.
        synchronized (this) {
            // Input effects: the pouch snap-back runs phase 3, 2, 1 down to 0, one per frame.
            if (released) {
                released = false;
            } else if (FixedMath.phase > 0 && --FixedMath.phase == 0) {
                // Reaching 0 ends the throw: the pouch stays empty until the next shot lands and
                // sets ready.
                FixedMath.ready = false;
                FixedMath.pullLength = 0;
            }
            // Checked after the countdown, so phase 3 is not counted down in this frame and the
            // paint sees it.
            if (fire) {
                fire = false;
                FixedMath.phase = 3;
            }
            // The level has settled after 40 frames (1.5 s); from then on hits do damage.
            if (++frames == 40) {
                FixedMath.damageEnabled = true;
            }
            // Cleared before the step, so begun holds only contacts that start in this step.
            begun.removeAllElements();
            Actor.clearContacts();
            FixedMath.world.step();
            if (insetOpen) {
                Actor.updateInset();
                if (FixedMath.levelDone) {
                    closeInset();
                }
            } else {
                Actor.updateLayer(1);
                turn();
            }
            camera();
        }
        // Called outside the lock: paint needs the same lock, so waiting for it while holding the
        // lock would deadlock.
        repaint();
        serviceRepaints();
    }

    /** Removes the inset panel's actors (their bodies go back to the pool). */
    private void closeInset() {
        for (Actor a = Actor.actors[1], next; a != null; a = next) {
            // The next link is taken before a moves to layer 3, so the walk stays on layer 1.
            next = a.next;
            if (a.inInset) {
                a.unlink();
                // frame() updates only layer 1 and the pose pass walks only layer 1, so moved
                // actors leave both.
                Actor.insertIntoLayer(a, 3);
            }
        }
        insetOpen = false;
        FixedMath.altMode = false;
        // The demonstration shot's markers are not the level's.
        Actor.currentTrail.reset();
        Actor.previousTrail.reset();
    }

    /** Ends the flying shot's turn, brings the next shot to the launcher, decides the level. */
    private void turn() {
        Actor c = FixedMath.current;
        // Resting after a hit: touching something below 1 unit/s for a whole second.
        restFrames = c != null && c.body != null && c.body.isTouching() && c.body.speed() < FixedMath.ONE ? restFrames + 1 : 0;
        // More than 27 resting frames means 28 in a row, just over one second at 27 frames per
        // second.
        if (c != null && (c.dying || c.body == null || c.health == 0 || c.body.isResting() || restFrames > 27)) {
            FixedMath.current = c = null;
        }
        // A waiting shot knocked out of play is skipped.
        while (FixedMath.currentPlayer < FixedMath.players.length && FixedMath.players[FixedMath.currentPlayer].health == 0) {
            FixedMath.currentPlayer++;
        }
        // next is null once every shot has been used or knocked out.
        Actor next = FixedMath.currentPlayer < FixedMath.players.length ? FixedMath.players[FixedMath.currentPlayer] : null;
        int pivotX = FixedMath.player.posX + (Actor.baseOrigin[0] << 14);
        int pivotY = FixedMath.player.posY + (Actor.baseOrigin[1] << 14);
        if (next != null && c == null && FixedMath.phase == 0) {
            if (FixedMath.ready) {
                // Keep the waiting shot in the pouch, which the launcher draws pulled back by the
                // pull beyond its minimum, against the pull direction (FixedMath.pullAngle).
                int back = FixedMath.hold != 0 ? Math.max(FixedMath.pullLength - MIN_PULL, 0) : 0;
                next.setPosition(pivotX - FixedMath.mul(FixedMath.cos(FixedMath.pullAngle), back),
                        pivotY - FixedMath.mul(FixedMath.sin(FixedMath.pullAngle), back));
                // Zeroed every frame, so the shot keeps no speed from the step while it sits in
                // the pouch.
                next.body.velocity.x = 0;
                next.body.velocity.y = 0;
            } else if (next.pattern == 0) {
                // Hop onto the launcher; landing there sets FixedMath.ready.
                next.launch(pivotX, pivotY, 900);
            }
        }
        if (FixedMath.state >= 5) {
            // Once the level is decided (5 cleared, 7 failed), it is not decided again.
            return;
        }
        boolean targets = false;
        boolean moving = false;
        for (Actor a = Actor.actors[1]; a != null; a = a.next) {
            if (a.state == 3 && a.health > 0) {
                targets = true;
            }
            // Moving: a block or creature faster than 1/8 unit/s (6 px/s).
            if ((a.state == 2 || a.state == 3 || a.state == 13 || a.state == 26) && a.body != null
                    && a.body.speed() > FixedMath.ONE / 8) {
                moving = true;
            }
        }
        if (!targets) {
            // A clear wins over a fail: the last shot that empties the level counts as a clear.
            FixedMath.state = 5;
        } else if (next == null && c == null && !moving) {
            // It fails only when no shot is left, none is flying and nothing still moves, so a
            // late topple can still clear the level.
            FixedMath.state = 7;
        }
    }

    /** Moves the camera towards the flying shot (or the launcher), shakes it, sets the slots. */
    private void camera() {
        Actor c = FixedMath.current;
        if (c != null) {
            // Keeps the shot 300 px from the left edge; 1000 px plus the 800 px screen ends
            // exactly at the ground's end.
            FixedMath.targetX = Math.max(0, Math.min(c.posX - (300 << 14), MAX_CAMERA_X));
            // Kept between the floor view and 0 at the top.
            FixedMath.targetY = Math.max(FLOOR_VIEW, Math.min((200 << 14) - c.posY, 0));
        } else {
            FixedMath.targetX = FixedMath.player.posX - (240 << 14);
            FixedMath.targetY = FLOOR_VIEW;
        }
        FixedMath.cameraX = ease(FixedMath.cameraX, FixedMath.targetX);
        FixedMath.cameraY = ease(FixedMath.cameraY, FixedMath.targetY);
        int shake = FixedMath.shake;
        int jx = 0, jy = 0;
        if (shake > 0) {
            // The upper bound is exclusive, so the +1 makes the jitter span -shake..shake.
            jx = FixedMath.randomInt(-shake, shake + 1);
            jy = FixedMath.randomInt(-shake, shake + 1);
            // Shake fades by a pixel a frame: a shake of 10 lasts 10 frames.
            FixedMath.shake--;
        }
        Actor.computeScreenOffsets(FixedMath.cameraX + (jx << 14), FixedMath.cameraY + (jy << 14), false);
        Actor.viewport.offset.x = Actor.camOffsetX[4] * 341;
        Actor.viewport.offset.y = Actor.camOffsetY[4] * 341;
    }

    /** A sixth of the way to the target each frame; snaps when within a pixel. */
    private static int ease(int value, int target) {
        int d = target - value;
        // A gap of 600 px moves 100 px this frame. Without the snap, d / 6 would be 0 for gaps
        // under 6 units and the value would never reach the target.
        return Math.abs(d) < FixedMath.ONE ? target : value + d / 6;
    }

    // =========================================================
    //  Paint
    // =========================================================

    protected void paint(Graphics g) {
        synchronized (this) {
            FixedMath.graphics = g;
            g.setClip(0, 0, 800, 480);
            g.setColor(0x8CC8F0);
            g.fillRect(0, 0, 800, 480);
            // Pose pass; terrain paints itself here and the launcher releases a shot at phase 3.
            for (Actor a = Actor.actors[1], next; a != null; a = next) {
                next = a.next;
                a.render();
            }
            if (FixedMath.triggered) {
                FixedMath.triggered = false;
                // Opposite to the pull (y flipped into physics). 4216 = 35/136 units/s per pixel
                // of pull, so a full 136 px pull throws at 35 units/s.
                int speed = FixedMath.mul(FixedMath.pullLength, 4216);
                Point v = FixedMath.current.body.velocity;
                v.x = -FixedMath.mul(FixedMath.cos(FixedMath.pullAngle), speed);
                v.y = FixedMath.mul(FixedMath.sin(FixedMath.pullAngle), speed);
                // From now on the companion faces the flying shot.
                FixedMath.target = FixedMath.current;
                FixedMath.phase = 2;
                // The next frame skips its countdown, so phase 2 is painted once.
                released = true;
            }
            Actor.renderFrame();
            if (insetOpen) {
                g.setColor(0x283848);
                g.fillRect(PANEL_X, PANEL_Y, PANEL_W, PANEL_H);
                FixedMath.setClip(g, PANEL_X, PANEL_Y, PANEL_W, PANEL_H);
                // The inset's terrain paints itself in its pose pass, over the backdrop.
                Actor.renderInset();
                Actor.drawInset();
            }
            FixedMath.game.hud.reset();
            FixedMath.game.hud.update();
            if (FixedMath.state >= 5) {
                g.setColor(0xFFFFFF);
                g.drawString((FixedMath.state == 5 ? "LEVEL CLEARED" : "LEVEL FAILED") + "   SCORE " + FixedMath.score,
                        400, 240, Graphics.BASELINE | Graphics.HCENTER);
            }
        }
    }

    // =========================================================
    //  Input
    // =========================================================

    protected synchronized void pointerPressed(int x, int y) {
        // Input is ignored once the level is decided.
        if (FixedMath.state >= 5) {
            return;
        }
        Actor c = FixedMath.current;
        int[] r = HitRegion.bounds;
        // A shot in flight (pattern 2) takes the tap, so a tap during flight never grabs the
        // pouch.
        if (c != null && c.pattern == 2) {
            // A tap in flight uses the shot's ability; the split shot (type 1) splits here.
            if (c.useAbility() && c.distance == 1) {
                split(c);
            }
        } else if (FixedMath.deflector != null && x >= r[0] && x < r[0] + r[2] && y >= r[1] && y < r[1] + r[3]) {
            // Actor has no reaction of the sign to a tap; it marks it triggered.
            FixedMath.deflector.alerted = true;
        } else if (FixedMath.ready && FixedMath.phase == 0 && Math.abs((x << 14) - Actor.pouchX) < GRAB
                && Math.abs((y << 14) - Actor.pouchY) < GRAB) {
            // The grab area is a square 160 px across around the pouch, not a circle.
            aiming = true;
            FixedMath.isTouching = true;
            FixedMath.hold = 1;
            // Non-zero shows the guide dots (1 would also preview FixedMath.actorList).
            FixedMath.controlMode = 2;
            FixedMath.state = 4;
            // The press counts as the first drag, so the pull is measured from the press point at
            // once.
            pointerDragged(x, y);
        }
    }

    /**
     * Three type-8 clones at the split shot's place, one along its velocity and two fanned
     * either side at its speed; the middle one becomes the current shot.
     */
    private static void split(Actor shot) {
        Point v = shot.body.velocity;
        int speed = shot.body.speed(), heading = FixedMath.angleOf(v.x, v.y);
        for (int i = -1; i <= 1; i++) {
            int id = Actor.nextId++;
            // The record takes whole pixels, so the Q14 position is shifted down.
            Actor clone = Actor.create(9, 1, new int[] {id, shot.posX >> 14, shot.posY >> 14, 8}, id);
            clone.body.reset();
            ++clone.age;
            // The 682-unit fan (a shade under 15 degrees) may pass 0 or 16384; cos and sin wrap
            // it.
            clone.body.velocity.x = FixedMath.mul(FixedMath.cos(heading + i * SPLIT_ANGLE), speed);
            clone.body.velocity.y = FixedMath.mul(FixedMath.sin(heading + i * SPLIT_ANGLE), speed);
            if (i == 0) {
                FixedMath.current = clone;
            }
        }
        shot.health = 0;
        // Out of the simulation, the split shot's puff stays where it split and no clone hits it.
        shot.body.body.setActive(false);
    }

    protected synchronized void pointerDragged(int x, int y) {
        if (aiming) {
            // The pull runs from the pouch point (Actor.pouchX/pouchY, Q14 screen px) to
            // the pointer; the launcher draws along FixedMath.pullAngle.
            int dx = (x << 14) - Actor.pouchX;
            int dy = (y << 14) - Actor.pouchY;
            // The length is capped at MAX_PULL, but the angle still follows the pointer past the
            // cap.
            FixedMath.pullLength = Math.min(FixedMath.length(dx, dy), MAX_PULL);
            FixedMath.pullAngle = FixedMath.angleOf(dx, dy);
        }
    }

    protected synchronized void pointerReleased(int x, int y) {
        if (aiming) {
            aiming = false;
            FixedMath.isTouching = false;
            FixedMath.controlMode = 0;
            FixedMath.state = 3;
            // A pull of MIN_PULL or less fires nothing; with hold at 0, turn() holds the shot at
            // the pouch centre.
            if (FixedMath.pullLength > MIN_PULL) {
                fire = true;
            } else {
                FixedMath.pullLength = 0;
                FixedMath.hold = 0;
            }
        }
    }

    // =========================================================
    //  Contacts
    // =========================================================

    /** Finds the two actors of a contact (JBox2D body -> stub Body -> Actor); false if either is missing. */
    private boolean pair(Contact c) {
        contactA = actorOf(c.getFixtureA());
        contactB = actorOf(c.getFixtureB());
        // A body with no stub Body or no actor gives no pair, and all four callbacks ignore it.
        return contactA != null && contactB != null && contactA.body != null && contactB.body != null;
    }

    private static Actor actorOf(Fixture f) {
        Object b = f.getBody().getUserData();
        // instanceof is false for null user data, so such a body gives null here.
        return b instanceof Body ? (Actor) ((Body) b).userData : null;
    }

    public void beginContact(Contact c) {
        if (pair(c)) {
            contactA.trackContact(contactB);
            contactB.trackContact(contactA);
        }
    }

    /** A bouncing shot (type 7) dies after nine bounces in flight; this counts them. */
    private static void countBounce(Actor a) {
        if (a.state == 9 && a.distance == 7 && a.pattern == 2) {
            a.duration++;
        }
    }

    public void endContact(Contact c) {
        if (pair(c)) {
            contactA.untrackContact(contactB);
            contactB.untrackContact(contactA);
        }
    }

    /** Only pairs that collide reach this (World drops the others), so only they bounce. */
    public void preSolve(Contact c, Manifold oldManifold) {
        // An empty old manifold means the pair was not touching before this step, so this is a new
        // contact.
        if (oldManifold.pointCount == 0) {
            begun.addElement(c);
            if (pair(c)) {
                countBounce(contactA);
                countBounce(contactB);
            }
        }
    }

    public void postSolve(Contact c, ContactImpulse impulse) {
        if (!pair(c) || contactA.alreadyChecked(contactB)) {
            return;
        }
        Actor a = contactA, b = contactB;
        // Both actors note each other before the begun check, so resting contacts are noted too.
        a.addContact(b);
        b.addContact(a);
        // Resting contacts are solved every step; only the step a contact begins does damage.
        if (!begun.contains(c)) {
            return;
        }
        float most = 0;
        for (int i = 0; i < impulse.count; i++) {
            // The strongest point's impulse counts, not the sum over points.
            most = Math.max(most, impulse.normalImpulses[i]);
        }
        // An impulse of 3.0 becomes 49152.
        int damage = (int) (most * FixedMath.ONE);
        c.getWorldManifold(manifold);
        Point at = Point.of((int) (manifold.points[0].x * FixedMath.ONE), (int) (manifold.points[0].y * FixedMath.ONE));
        // Velocities from before the step (the stub's Q14 fields): b's relative to a.
        Point rel = Point.of(b.body.velocity.x - a.body.velocity.x, b.body.velocity.y - a.body.velocity.y);
        a.takeDamage(b, damage, rel, at);
        // Negated in place, so b gets a's velocity relative to b, with the same damage and point.
        rel.negate();
        b.takeDamage(a, damage, rel, at);
        // Both points go back after use.
        rel.recycle();
        at.recycle();
    }
}
