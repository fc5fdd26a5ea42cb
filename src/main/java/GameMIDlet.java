import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: shows the game screen and runs its frame loop while the application is active.
 */
public final class GameMIDlet extends MIDlet {

    private GameScreen screen;

    protected void startApp() {
        FixedMath.display = Display.getDisplay(this);
        // startApp runs again on every resume, so the screen and its level are built only once.
        if (screen == null) {
            screen = new GameScreen();
        }
        FixedMath.display.setCurrent(screen);
        screen.start();
    }

    protected void pauseApp() {
        screen.stop();
    }

    protected void destroyApp(boolean unconditional) {
        screen.stop();
    }
}
