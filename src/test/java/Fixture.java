/*
 * Test support that boots a headless MicroEmulator device with an 800x480 display, reloads the
 * level after wiping the static game state, and drives it frame by frame. Each frame is followed
 * by a paint into one shared offscreen image, and pixel() reads that image back. fire() waits for
 * the launcher to be ready, then replays a pointer press, drag and release at the pouch. The
 * reflection helpers reach private fields, static ones when given a Class.
 */
import java.io.InputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceDisplayImpl;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/** Headless MicroEmulator device, a fresh level, and small probes. */
final class Fixture {

    static {
        // The context serves resources through this test class's class loader, and platformRequest
        // always refuses.
        EmulatorContext ctx = new EmulatorContext() {
            private final DisplayComponent dc = new NoUiDisplayComponent();
            private final InputMethod im = new J2SEInputMethod();
            private final DeviceDisplay dd = new J2SEDeviceDisplay(this);
            private final FontManager fm = new J2SEFontManager();
            public DisplayComponent getDisplayComponent() { return dc; }
            public InputMethod getDeviceInputMethod() { return im; }
            public DeviceDisplay getDeviceDisplay() { return dd; }
            public FontManager getDeviceFontManager() { return fm; }
            public InputStream getResourceAsStream(String n) { return Fixture.class.getResourceAsStream(n); }
            public boolean platformRequest(String url) { return false; }
        };
        try {
            // The device must be installed before any lcdui Image or Font is made, because they
            // are created through it.
            DeviceImpl dev = DeviceImpl.create(ctx, Fixture.class.getClassLoader(), DeviceImpl.RESIZABLE_LOCATION, J2SEDevice.class);
            DeviceFactory.setDevice(dev);
            DeviceDisplayImpl dd = (DeviceDisplayImpl) dev.getDeviceDisplay();
            // Both the display and its paintable area are 800x480, matching the canvas size the
            // game assumes.
            dd.setDisplayRectangle(new Rectangle(0, 0, 800, 480));
            dd.setDisplayPaintable(new Rectangle(0, 0, 800, 480));
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * Static initializers run in textual order, so this image is created only after the static
     * block above has installed the device.
     */
    static final Image IMAGE = Image.createImage(800, 480);

    /** Resets the global state the loader and the actors read, then loads level.txt. */
    static GameScreen level() {
        // Every static the loader or the actors read is reset here, so tests that run in one JVM
        // cannot see an earlier level's actors, score or flags.
        Actor.actors = new Actor[4];
        Actor.nextId = 31337;
        Actor.currentTrail = Actor.previousTrail = null;
        Actor.paused = Actor.trailRecording = false;
        Actor.hopCount = Actor.releaseDelay = Actor.pouchX = Actor.pouchY = Actor.unscaledPouchY = Actor.unscaledPouchX = Actor.pullLength = 0;
        set(Actor.class, "launcherFrame", 0);
        set(Actor.class, "flashTimer", 0);
        FixedMath.score = FixedMath.state = FixedMath.phase = FixedMath.hold = FixedMath.pullLength = FixedMath.shake = 0;
        FixedMath.currentPlayer = FixedMath.strayDeaths = FixedMath.pullAngle = FixedMath.controlMode = 0;
        FixedMath.cameraX = FixedMath.cameraY = 0;
        FixedMath.ready = FixedMath.levelDone = FixedMath.gameOver = FixedMath.triggered = FixedMath.inputLocked = false;
        FixedMath.hintShown = FixedMath.pausedGame = FixedMath.isTouching = FixedMath.hazardHit = FixedMath.altPhysics = false;
        FixedMath.current = FixedMath.hero = FixedMath.deflector = FixedMath.target = FixedMath.effectActor = null;
        FixedMath.game = new Game();
        // HitRegion.bounds is a shared static array that a deflector's render overwrites, so it is
        // zeroed for a fresh level.
        java.util.Arrays.fill(HitRegion.bounds, 0);
        return new GameScreen();
    }

    /** The level with its inset panel closed the way the cannon closes it (levelDone), one frame in. */
    static GameScreen main() {
        GameScreen s = level();
        FixedMath.levelDone = true;
        s.frame();
        return s;
    }

    /** Runs n frames, painting each (the launcher releases a shot in its paint). */
    static void run(GameScreen s, int n) {
        for (int i = 0; i < n; i++) {
            s.frame();
            s.paint(IMAGE.getGraphics());
        }
    }

    /** Waits for the next shot on the launcher and the companion landed beside it, pulls the pouch by (dx, dy), releases. */
    static Actor fire(GameScreen s, int dx, int dy) {
        Actor companion = find(-4);
        // The wait is capped at 400 frames; if the state never settles, the pull is still made
        // after the cap.
        for (int i = 0; i < 400 && !(FixedMath.ready && FixedMath.phase == 0 && FixedMath.current == null
                && FixedMath.inputLocked && companion.body.isTouching()); i++) {
            run(s, 1);
        }
        // The pouch position is shifted right by 14 bits before use as a pointer coordinate, the
        // same shift find applies to actor positions.
        int x = Actor.pouchX >> 14, y = Actor.pouchY >> 14;
        s.pointerPressed(x, y);
        s.pointerDragged(x + dx, y + dy);
        s.pointerReleased(x + dx, y + dy);
        // At most three more frames are run; fire returns null if no shot has become current by
        // then.
        for (int i = 0; i < 3 && FixedMath.current == null; i++) {
            run(s, 1);
        }
        return FixedMath.current;
    }

    static int pixel(int x, int y) {
        int[] p = new int[1];
        IMAGE.getRGB(p, 0, 1, x, y, 1, 1);
        // The alpha byte is masked off, so callers compare plain 0xRRGGBB colours.
        return p[0] & 0xFFFFFF;
    }

    /** First actor of that state in layers 0 to 3, near level pixel (x, y) unless x is -1. */
    static Actor find(int state, int x, int y) {
        for (int l = 0; l < 4; l++)
            for (Actor a = Actor.actors[l]; a != null; a = a.next)
                if (a.state == state && (x < 0 || Math.abs((a.posX >> 14) - x) + Math.abs((a.posY >> 14) - y) < 6)) return a;
        return null;
    }

    static Actor find(int state) {
        return find(state, -1, 0);
    }

    /** The layer list holding a, -1 if none. */
    static int layerOf(Actor a) {
        for (int l = 0; l < 4; l++)
            for (Actor b = Actor.actors[l]; b != null; b = b.next)
                if (b == a) return l;
        return -1;
    }

    static Object get(Object o, String name) {
        try {
            return field(o.getClass(), name).get(o);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void set(Object o, String name, Object v) {
        try {
            boolean cls = o instanceof Class;
            // For a Class the field is taken as static, so null is passed as the target object.
            field(cls ? (Class<?>) o : o.getClass(), name).set(cls ? null : o, v);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static Field field(Class<?> c, String name) throws NoSuchFieldException {
        // getDeclaredField only sees fields declared on that exact class, not inherited ones.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
