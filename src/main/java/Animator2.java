import javax.microedition.lcdui.Graphics;

/**
 * Plays the clips of a sprite sheet and draws the current frame at (x, y).
 */
final class Animator2 {

    /**
     * Clip played once before a wanted clip so that the wanted clip starts over: "no clip", since
     * play() keeps a clip that is already running.
     */
    static int startState = -1;

    /** Clip id, -1 for none. */
    int current = -1;
    /** Position in the clip. */
    int frame;
    /** Frame numbers of the current clip, null when there is none. */
    int[] clipFrames;
    int x;
    int y;
    /** Draw scale in percent for the next draw(), -1 for none. */
    int scale = -1;
    /** Alpha 0..255 for the next draw(), -1 for none. */
    int alpha = -1;

    private Renderer sheet;
    private int loops;
    private int time;
    private int transform;
    private boolean done;
    private boolean paused;

    void setSprite(Renderer sprite) {
        if (sprite != sheet) {
            sheet = sprite;
            // Another sheet has its own clip table, so the running clip is dropped rather than
            // kept.
            rewind();
        }
    }

    /** Starts clip (-1: none) for loops rounds (-1: forever); the running clip just takes the new count. */
    void play(int clip, int loops) {
        this.loops = loops;
        // The loop count is stored first, so asking for the running clip still changes how many
        // rounds remain.
        if (clip == current && !isFinished()) return;
        current = clip;
        clipFrames = clip < 0 ? null : sheet.clips[clip];
        frame = 0;
        time = 0;
        done = false;
        paused = false;
    }

    /** Back to no clip. */
    void rewind() {
        current = -1;
        clipFrames = null;
        frame = 0;
    }

    void pause() {
        paused = true;
    }

    void setFrame(int position) {
        frame = position;
        time = 0;
    }

    void setMode(int transform) {
        this.transform = transform;
    }

    /** Advances by dt milliseconds. */
    void tick(int dt) {
        if (clipFrames == null || paused || done) return;
        time += dt;
        // Loops so that one long dt can pass several frames; it stops at once when a counted clip
        // ends.
        while (time >= sheet.clipMs[current] && !done) {
            time -= sheet.clipMs[current];
            if (frame + 1 < clipFrames.length) {
                frame++;
            } else if (loops < 0 || --loops > 0) {
                // loops counts rounds left: 2 plays the clip twice, while 1, 0 and any other value
                // that isn't negative play it once, and -1 never ends.
                frame = 0;
            } else {
                // Frame stays on the last one, so frame() keeps showing it until play() starts
                // another clip.
                done = true;
            }
        }
    }

    /** Sheet frame number shown now (the position while no clip runs). */
    int frame() {
        // With no clip, frame is used as a sheet frame number itself, as setFrame leaves it.
        return clipFrames == null ? frame : clipFrames[frame];
    }

    int length() {
        return clipFrames == null ? 0 : clipFrames.length;
    }

    /** True when no clip runs or a counted clip has played out. */
    boolean isFinished() {
        return clipFrames == null || done;
    }

    /** Draws the current frame at (x, y) on FixedMath.graphics; scale and alpha apply to this draw only. */
    void draw() {
        if (clipFrames != null) {
            sheet.paint(FixedMath.graphics, frame(), x, y, transform, scale, alpha);
        }
        // Cleared after every call, even when nothing was drawn, so a scale or alpha never carries
        // over to the next draw.
        scale = -1;
        alpha = -1;
    }

    /**
     * Flushes the buffer between the two passes: g, with its origin back at (x, y) and the full
     * clip, becomes the graphics the normal pass draws on. Drawing here is direct, so nothing
     * is queued and anchor has nothing to place.
     */
    static void draw(Graphics g, int x, int y, int anchor) {
        // Moves by the difference from the current origin, so the origin ends at (x, y) whatever
        // it was before.
        g.translate(x - g.getTranslateX(), y - g.getTranslateY());
        // The whole 800x480 screen.
        g.setClip(0, 0, 800, 480);
        FixedMath.graphics = g;
    }

    /** Draws one frame on FixedMath.graphics (one target here, and the flag changes nothing). */
    static void drawSprite(int target, Renderer s, int frame, int x, int y, int transform, boolean flag) {
        s.paint(FixedMath.graphics, frame, x, y, transform, -1, -1);
    }
}
