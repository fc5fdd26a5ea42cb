import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Q14 fixed-point math (16384 = 1.0, angles in 1/16384 turn), Graphics wrappers, and the game's
 * global state and services (sound, shake, score popups, events).
 */
final class FixedMath {

    // ---- math ----
    static final int ONE = 16384;
    static final int ROUNDING = 8192;
    static final int QUARTER_TURN = 4096;
    static final int fullTurn = 16384;
    /** One degree in angle units, Q14: mul(40, degree) is 40 degrees. */
    static final int degree = (fullTurn << 14) / 360;

    /** sin over a quarter turn, Q14, index = angle 0..4096. */
    private static final int[] SIN = new int[QUARTER_TURN + 1];
    private static final Random random = new Random();

    static {
        for (int i = 0; i <= QUARTER_TURN; i++) {
            SIN[i] = (int) Math.floor(Math.sin(i * Math.PI / 8192) * ONE + 0.5);
        }
    }

    static int mul(int a, int b) {
        // The long product keeps a*b from overflowing before the shift; the shift rounds down, so
        // mul(-1, 1) is -1.
        return (int) ((long) a * b >> 14);
    }

    static int div(int a, int b) {
        // A b of zero throws ArithmeticException.
        return (int) (((long) a << 14) / b);
    }

    static int sin(int angle) {
        // The mask folds any angle, negative ones too, into 0..16383; this needs fullTurn to stay
        // a power of two.
        angle &= fullTurn - 1;
        if (angle <= QUARTER_TURN) return SIN[angle];
        if (angle <= 2 * QUARTER_TURN) return SIN[2 * QUARTER_TURN - angle];
        if (angle <= 3 * QUARTER_TURN) return -SIN[angle - 2 * QUARTER_TURN];
        return -SIN[fullTurn - angle];
    }

    static int cos(int angle) {
        // The difference can be negative; sin masks it back into range.
        return sin(QUARTER_TURN - angle);
    }

    /** Heading of (x, y) in 0..16383 (atan2), found by bisecting the quarter-turn table. */
    static int angleOf(int x, int y) {
        long ax = Math.abs((long) x), ay = Math.abs((long) y);
        int lo = 0, hi = QUARTER_TURN;
        while (lo < hi) {
            int mid = (lo + hi) >> 1;
            // Cross-multiplying tests tan(mid) >= ay/ax without dividing; longs are needed because
            // the inputs times a Q14 sine overflow int. (0, 0) gives 0.
            if (ax * SIN[mid] >= ay * SIN[QUARTER_TURN - mid]) hi = mid; else lo = mid + 1;
        }
        // Mirror into the left half: (-1, 0) gives 8192, half a turn.
        if (x < 0) lo = 2 * QUARTER_TURN - lo;
        // Mirror into the lower half: (0, -1) gives 12288.
        if (y < 0) lo = fullTurn - lo;
        return lo & (fullTurn - 1);
    }

    /** Integer square root of v >= 0. */
    private static int sqrt(long v) {
        long r = 0, bit = 1L << 62;
        while (bit > v) bit >>= 2;
        while (bit != 0) {
            if (v >= r + bit) {
                v -= r + bit;
                r = (r >> 1) + bit;
            } else {
                r >>= 1;
            }
            bit >>= 2;
        }
        // The result is the floor of the root: 10 gives 3.
        return (int) r;
    }

    /** Q14 length of (x, y); at least 1 for a non-zero vector. */
    static int length(int x, int y) {
        // The squares of Q14 values are Q28, so their root is Q14 again: length(3 << 14, 4 << 14)
        // is 5 << 14.
        return sqrt((long) x * x + (long) y * y);
    }

    /** Q14 square root of a Q14 value (v = sqrt(2gh) at its one call). */
    static int fixedSqrt(int v) {
        // The shift makes the argument Q28, so the root comes out Q14: fixedSqrt(4 << 14) is 2 <<
        // 14.
        return sqrt((long) v << 14);
    }

    static int randomInt(int lo, int hiExclusive) {
        // hiExclusive must be above lo; Random.nextInt throws on a range of zero or less.
        return lo + random.nextInt(hiExclusive - lo);
    }

    /** Q14 value as decimal text with the given number of fraction digits. */
    static String fixedToString(int value, int digits) {
        // This is a long so that the absolute value of Integer.MIN_VALUE stays positive.
        long v = Math.abs((long) value);
        StringBuffer sb = new StringBuffer(value < 0 ? "-" : "").append(v >> 14).append('.');
        for (long f = v & (ONE - 1); digits > 0; digits--) {
            // Digits are cut off, not rounded: 24576 with 2 digits gives "1.50".
            f *= 10;
            sb.append((char) ('0' + (f >> 14)));
            f &= ONE - 1;
        }
        return sb.toString();
    }

    // ---- drawing ----
    /** Graphics actors draw on; the buffer is flushed to it too. */
    static Graphics graphics;
    static boolean hiRes = false;
    /** Per-layer parameters; [layer][1] is the draw scale in percent while the layer is open. */
    static int[][] layerParams = new int[12][2];
    static int openLayer = -1;

    static {
        // Every layer starts at 100 percent scale.
        for (int i = 0; i < layerParams.length; i++) layerParams[i][1] = 100;
    }

    static void setClip(Graphics g, int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
    }

    static void fillRect(Graphics g, int x, int y, int w, int h) {
        g.fillRect(x, y, w, h);
    }

    static void drawLine(Graphics g, int x1, int y1, int x2, int y2) {
        g.drawLine(x1, y1, x2, y2);
    }

    static void drawArc(Graphics g, int x, int y, int w, int h, int start, int arc) {
        g.drawArc(x, y, w, h, start, arc);
    }

    static void fillArc(Graphics g, int x, int y, int w, int h, int start, int arc) {
        g.fillArc(x, y, w, h, start, arc);
    }

    /** Draws img at (x, y); turned a quarter turn when rotated is set. */
    static void drawImage(Graphics g, Image img, int x, int y, int anchor, boolean rotated) {
        if (rotated) {
            // TRANS_ROT90 turns the whole image, and the anchor places the turned image.
            g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), Sprite.TRANS_ROT90, x, y, anchor);
        } else {
            g.drawImage(img, x, y, anchor);
        }
    }

    static void beginLayer(int layer, boolean flag) {
        openLayer = layer;
    }

    static void endLayer(int layer, boolean flag) {
        openLayer = -1;
    }

    // ---- resources and engine objects ----
    static Renderer[] sprites = new Renderer[184];
    /** Decoded block pixels [sheet id - 9][variant 0..3][damage frame 0..2]. */
    static int[][][][] frameCache = new int[4][][][];
    static Renderer pendingSprite;
    static World world;
    static BodyPool bodyPool;
    static Game game = new Game();
    static Display display;

    /** Builds sheet id; block sheets 9..12 also fill frameCache with their frames 0..2. */
    static Renderer loadSprite(int id) {
        Renderer r = new Renderer(id);
        // Only sheets 9..12 are cached; frameCache's length sets that range.
        if (id >= 9 && id < 9 + frameCache.length) {
            int[][][] sets = frameCache[id - 9] = new int[4][3][];
            for (int v = 0; v < 4; v++) {
                r.setVariant(v);
                for (int f = 0; f < 3; f++) {
                    r.decodeFrames(0, f, f, false);
                    sets[v][f] = r.getFrame(f, r.palette);
                }
            }
            // Back to variant 0, so the sheet is not left on variant 3 from the loop.
            r.setVariant(0);
        }
        return r;
    }

    // ---- game state ----
    /** Milliseconds per frame (one 1/27 s step). */
    static int dt = 37;
    /** Age in ms after which a moving shot dies (tuned by hand). */
    static int maxAge = 10000;
    static boolean damageEnabled = true;
    static int score;
    /** Screen shake in pixels; the camera jitters by it and decays it. */
    static int shake;
    static int state, screen, stage, nextStage, stageKind, phase, timer, hold, flags;
    static int health, pullLength, pullAngle, fadeStep, controlMode, debugMode, clipLine = -1;
    static int cameraX, cameraY, targetX, targetY, scrollAnchor, scrollBase, hopIndex;
    static int strayDeaths, stage10, stage11, stage12;
    static int selected, actorCount, currentPlayer;
    static boolean allowInput, pausedGame, altMode, altPhysics, bonusActive, bonusMode, busy;
    static boolean effectShown, altEffectShown, fireHeld, flag, gameOver, levelDone, levelActive;
    static boolean hazardHit, hidden, hintShown, inputLocked, isTouching, onGround, pending;
    static boolean practiceMode, ready, spawned, triggered;
    static Actor player, hero, current, target, deflector, effectActor, altEffectActor;
    static Actor[] players, levelActors, actorList;

    // ---- services ----
    private static Player sound;
    /** Counters by id (ids share the cue range 2096..2143). */
    static int[] counters = new int[48];
    /** Last event posted through fireEvent. */
    static int[] lastEvent = new int[4];

    /** Plays the placeholder sound for id (there is no real sound data: /silence.wav). */
    static void playSound(int id, int priority) {
        try {
            // The previous player is closed first, so only one sound plays at a time.
            if (sound != null) sound.close();
            InputStream in = FixedMath.class.getResourceAsStream("/silence.wav");
            sound = Manager.createPlayer(in, "audio/x-wav");
            sound.start();
        } catch (Throwable t) {
            sound = null; // no audio device
        }
    }

    static void playCue(int id) {
        playSound(id, 0);
    }

    static void vibrate(int ms) {
        if (display != null) display.vibrate(ms);
    }

    /** Plays sound (when >= 0) and raises the screen shake to amount pixels. */
    static void setShakeIntensity(int sound, int amount) {
        if (sound >= 0) playSound(sound, 5);
        // The larger shake is kept, so a weak hit never cuts a stronger shake short.
        shake = Math.max(shake, amount);
    }

    /** Adds value to the score, shows "+value" at level pixel (x, y) and sends a sparkle to the score. */
    static void spawnFx(int value, int x, int y) {
        score += value;
        game.hud.addScore(value, x, y);
        Actor.createEffect(x, y, value, 0, 0);
    }

    static void showPopup(int id, int priority) {
        game.hud.showMessage(id, priority);
    }

    static void inc(int id) {
        // id must be in 2096..2143; any other id throws ArrayIndexOutOfBoundsException.
        counters[id - 2096]++;
    }

    static void fireEvent(int a, int b, int c, int d) {
        lastEvent[0] = a;
        lastEvent[1] = b;
        lastEvent[2] = c;
        lastEvent[3] = d;
    }

    static void changeState(int s) {
        state = s;
    }
}
