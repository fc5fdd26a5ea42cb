import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Heads-up display drawn on FixedMath.graphics: the score at the top right, the floating
 * "+value" popups made by FixedMath.spawnFx, and the current message popup (its id in a box,
 * no message texts exist).
 */
final class Hud {

    /** Frames a score popup stays (about 1 s at 27 frames per second). */
    private static final int POPUP_FRAMES = 27;

    /**
     * Ring of eight popups: nextPop is the slot written next, so a ninth popup overwrites the
     * oldest.
     */
    private final int[] popValue = new int[8];
    private final int[] popX = new int[8];
    private final int[] popY = new int[8];
    private final int[] popAge = new int[8];
    private int nextPop;

    private int message;
    private int messagePriority;
    private int messageFrames;

    private final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

    /** Starts a "+value" popup at level pixel (x, y), replacing the oldest one. */
    void addScore(int value, int x, int y) {
        popValue[nextPop] = value;
        popX[nextPop] = x;
        popY[nextPop] = y;
        popAge[nextPop] = POPUP_FRAMES;
        nextPop = (nextPop + 1) % popValue.length;
    }

    /** Shows message id for a few seconds unless a message of higher priority is showing. */
    void showMessage(int id, int priority) {
        // A lower priority is dropped only while a message is still showing; an equal or higher
        // one replaces it.
        if (messageFrames > 0 && priority < messagePriority) return;
        message = id;
        messagePriority = priority;
        // 54 frames, two seconds at 27 frames per second.
        messageFrames = 2 * 27;
    }

    /** Sets the drawing state: the HUD font (the clip is the caller's, e.g. the inset panel's). */
    void reset() {
        FixedMath.graphics.setFont(font);
    }

    /** Draws the HUD and advances its timers by one frame. */
    void update() {
        Graphics g = FixedMath.graphics;
        for (int i = 0; i < popValue.length; i++) {
            if (popAge[i] > 0) {
                // Level pixels to screen, rising one pixel per frame; the colour dims as it ages.
                int sx = popX[i] - Actor.camOffsetX[4];
                // Rises one pixel per frame: the offset is 0 at age 27 and 26 pixels at age 1.
                int sy = popY[i] + Actor.camOffsetY[4] - 960 - (POPUP_FRAMES - popAge[i]);
                // Age 27 gives 255, age 1 gives 9 (integer division).
                int c = 255 * popAge[i] / POPUP_FRAMES;
                g.setColor(c, c, 0);
                g.drawString("+" + popValue[i], sx, sy, Graphics.BOTTOM | Graphics.HCENTER);
                popAge[i]--;
            }
        }
        if (messageFrames > 0) {
            // Width fits five digits plus 8 px each side; the box is centred on (400, 200).
            int w = font.stringWidth("99999") + 16, h = font.getHeight() + 8;
            g.setColor(0x000000);
            g.fillRect(400 - w / 2, 200 - h / 2, w, h);
            g.setColor(0xFFFFFF);
            g.drawRect(400 - w / 2, 200 - h / 2, w, h);
            g.drawString(String.valueOf(message), 400, 200 - h / 2 + 4, Graphics.TOP | Graphics.HCENTER);
            messageFrames--;
        }
        // Score is drawn last, so it is on top of popups and the message box.
        g.setColor(0xFFFFFF);
        g.drawString(String.valueOf(FixedMath.score), 790, 6, Graphics.TOP | Graphics.RIGHT);
    }
}
