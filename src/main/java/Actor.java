import java.util.Vector;

import javax.microedition.lcdui.Image;

final class Actor implements Constants, Scale, Tuning {


    // =========================================================
    //  Actors per draw layer, each layer a doubly-linked list
    //  kept sorted on insertion
    // =========================================================
    static Actor[] actors   = new Actor[4];
    static boolean               paused;
    static int[] pressedKeys;
    static int[] releasedKeys;
    static Actor               active;
    static Actor power2;
    static boolean     transCamX;
    private Point[]              trail;
    private int                  anchorX;
    private int                  anchorY;
    private int                  anchorZ;
    Actor                 owner;
    Actor               linked;
    Actor               leader;
    private int                  countB;
    private int                  countC;
    static int                   seed            = 31337;
    private static int           fixedPointOne   = 16384;
    private static int           fixedOne        = 16384;
    static int                   frameTimer;
    static int                   screenY;
    private static int           counter;
    Actor               next;
    private Actor               prev;
    /**
     * -1 means the actor is not in any layer list.
     */
    private int          listIndex       = -1;
    int                  flags;
    private int                  layer;         // sort key in layer 3
    int                  state;
    int                  posX;
    int                  posY;
    private int                  animTime;
    private int                  animRate;
    private int                  animLoop;      // sort key in layers 0 and 2
    int[]                 stats;
    Animator2             animator2;
    int                  animState;
    private int                  frame;
    private int                  elapsed;
    Renderer             sprite;
    private Image                image;
    private int[]                hitBoxes;
    int               frameWidth;
    private int                  frameHeight;
    private int                  offsetX;
    private int                  offsetY;
    private int[]                bounds2;
    private int[]                aimPoints;
    static int[]           ISO_JUMP_VECTOR;
    Body                   body;
    Body             linkedNode;
    Animator                animator;
    private Animator                bodyB;
    private MotionState              shape;
    private MotionState              bounds;
    private Actor[]              children;
    private boolean                      childrenActive;
    Matrix            transform;
    private Point                viewOrigin;
    private Point                viewTarget;
    private Point                zoomPoint;
    static Viewport    viewport;
    int                  contactCount;
    int                  health;
    private int                  maxHealth;
    int              variant;
    private int                  mode;          // sort key in layer 1
    int               distance;
    boolean                      alerted;
    private boolean                      alive;
    private boolean                      grounded;
    boolean                      active2;
    int                  age;
    private int                  delay;
    int               cooldown;
    int                   recoil;
    int         cooldown2;
    int                  duration;
    Actor[]              neighbors;
    int                  pattern;
    private int                  angleStep;
    private int                  angle;
    private int                  defaultMode;
    private int                  phase;
    int              power;
    boolean                      hidden;
    private int                  frameIndex;
    private int                  offsetB;
    int                rotation;
    int                    alpha;
    boolean                      active3;
    boolean                      layer2;
    private Vector                  events;
    Swarm               effect;
    private HudItem                   bodyRenderer;
    private HudItem                   brain;
    private HudItem                   altSprite;
    private HudItem              hudExtra;
    private Matrix               matrix;
    private int                  labelX;
    private int                  labelY;

    static int gameTime;
    static int frameTimer2;
    static int                           lastY;
    static int             lastTick;
    private static int                   gravity;
    private static int                       gustX;
    static int                       gustY;
    private static int                   flashTimer;
    
    
    
    /**
     * Calls update() on every actor in the given layer.
     */
    static final void freeLayer(int layer) {
        Actor a = actors[layer];
        while (a != null) {
            // The next actor is saved before update() because update() may unlink this actor, and
            // unlink() sets next to null, which would end the walk early.
            Actor next = a.next;
            a.update();
            a = next;
        }
    }


    /** Draws layers 0-2 in paused mode, flushes the buffer, then draws them again. */
    static final void renderFrame() {
        paused = true;
        // Only layers 0-2 are walked here; layer 3 is not drawn.
        for (int i = 0; i < 3; i++) {
            updateLayer(i);
        }
        Animator2.draw(FixedMath.BUFFER, 0, 0, 0);
        paused = false;
        for (int i = 0; i < 3; i++) {
            updateLayer(i);
        }
    }

    static final void drawOverlay() {
        // Drawing of layer 1 is limited to the 645 by 370 rectangle starting at 83,60.
        FixedMath.setClip(FixedMath.BUFFER, 83, 60, 645, 370);
        for (Actor a = actors[1]; a != null; a = a.next) {
            if (a.active3) {
                if (a.state == 9 && !a.active2) {
                    FixedMath.game.hud.reset();
                    FixedMath.game.hud.update();
                }
                a.draw();
            }
        }
        // Put the clip back to the full 800 by 480 area so drawing after this is not cut off.
        FixedMath.setClip(FixedMath.BUFFER, 0, 0, 800, 480);
    }

    static final void updateVisible() {
        Actor p = actors[1];
        while (p != null) {
            // Read next first, since update() may remove this actor from the list.
            Actor next = p.next;
            if (p.active3) p.update();
            p = next;
        }
    }

    static final void renderVisible() {
        // next is read after render(), so render() must not unlink the actor.
        for (Actor p = actors[1]; p != null; p = p.next) {
            if (p.active3) p.render();
        }
    }
    
    
    
    

    /**
     * The walk goes in list order, which is ascending by sort key, so actors with higher keys are
     * drawn later and appear over lower ones.
     */
    static final void updateLayer(int layer) {
        Actor a = actors[layer];
        if (layer == 1) {
            while (a != null) {
                a.draw();
                a = a.next;
            }
        } else {
            while (a != null) {
                a.draw();
                a = a.next;
            }
        }
    }


    // =========================================================
    //  DEPTH-SORTED DRAW LIST
    //  Insert actor into a layer, sorted ascending by its key:
    //  layer 3 by layer, layer 1 by mode, others by animLoop
    // =========================================================
    static final void insertIntoLayer(Actor a, int layerIndex) {
        // This is recorded so unlink() knows which layer head to move when the actor is first in
        // its list.
        a.listIndex = layerIndex;
        Actor before = null;
        Actor after  = actors[layerIndex];

        if (layerIndex == 3) {
            // The >= comparison puts an actor after all existing actors with an equal key, so
            // equal keys keep their insertion order.
            while (after != null && a.layer >= after.layer) {
                before = after;
                after  = after.next;
            }
        } else if (layerIndex == 1) {
            while (after != null && a.mode >= after.mode) {
                before = after;
                after  = after.next;
            }
        } else {
            while (after != null && a.animLoop >= after.animLoop) {
                before = after;
                after  = after.next;
            }
        }

        a.prev = before;
        a.next = after;
        // With no predecessor the actor becomes the new head of the layer.
        if (before == null) {
            actors[layerIndex] = a;
        } else {
            before.next = a;
        }
        if (after != null) {
            after.prev = a;
        }
        // Actors in layer 3 give their body back to the pool
        if (layerIndex == 3 && a.body != null) {
            FixedMath.bodyPool.release(a.body);
            a.body = null;
        }
    }

    // =========================================================
    //  UNLINK — detach actor from its layer list
    // =========================================================
    final void unlink() {
        // Only call this while the actor is in a list. With listIndex at -1 and no prev,
        // actors[-1] throws ArrayIndexOutOfBoundsException.
        if (prev != null) {
            prev.next = next;
        } else {
            actors[listIndex] = next;
        }
        if (next != null) {
            next.prev = prev;
        }
        // Resetting these lets the actor be inserted again cleanly. It also means callers walking
        // a list must read next before any call that can unlink.
        listIndex = -1;
        next = null;
        prev = null;
    }

    private void configureDefault(int state, int[] data) {

        configure(state, data, true);
    }
}
