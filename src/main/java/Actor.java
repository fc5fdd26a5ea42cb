/*
 * Models every level object as one Actor: configure builds its sprite and physics setup from a
 * level record, update runs its per-frame behaviour, and render and draw produce its output.
 * Actors sit in four static doubly linked layer lists sorted on insertion. Update moves an actor
 * between lists with unlink followed by insertIntoLayer, and inserting into layer 3 hands the body
 * back to the pool. Positions go from level pixels to Q14 pixels (posX, posY) and to physics
 * units, multiplying by 341 one way and by rangeScale the other, with y mirrored about 960. Static
 * fields such as camera offsets, the two trail actors and the pouch position are shared by all
 * actors, and render fills the pouch fields that draw later reads.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * One game object. state selects its sprite, animation and physics body, all set up in configure;
 * positions are 14-bit fixed after configure.
 *
 * A game object with a position, a physics body and an animation. state picks the case in update()
 * and pattern the sub-behaviour inside it. update() moves actors between lists by calling unlink()
 * and then insertIntoLayer().
 *
 * Positions and matrix entries are Q14 fixed point: a value of 16384 (fixedOne) stands for 1.0,
 * and ">> 14" turns a Q14 value into a whole unit.
 *
 * The static fields are shared by all actors, and actors form a list linked
 * through next. draw() picks its output from state, with a scaled hi-res path and a camera-offset
 * low-res path.
 *
 * Actors form a linked list through next; explode walks it starting from actors[1].
 */
final class Actor implements Constants, Scale, Tuning {


    // =========================================================
    //  Actors per draw layer, each layer a doubly-linked list
    //  kept sorted on insertion
    // =========================================================
    static Actor[] actors   = new Actor[4];
    /**
     * Set by renderFrame for its first pass only. draw() tests it per state: most states paint
     * only when it is false, and states 4 and 7 have branches that paint only when it is true, so
     * one walk over the layers yields two different outputs.
     */
    static boolean               paused;
    /**
     * Pixel camera offsets per cameraSlot, written by computeScreenOffsets for slots 0 to 5. They
     * are not allocated in this class, so six-element arrays must be assigned before
     * computeScreenOffsets or any low-resolution draw path runs.
     */
    static int[] camOffsetX;
    /**
     * Each entry is 960 plus the rounded camera y. Draw subtracts 960 again, and render subtracts
     * the physics y from it directly, which both flips y and applies the camera shift.
     */
    static int[] camOffsetY;
    /**
     * The state −3 trail actor that add() records shot markers into and useAbility writes its
     * marker into. swapTrails exchanges it with previousTrail and resets the new one. It must be
     * set before any state 9 actor reaches pattern 2, because update calls currentTrail.add
     * without a null test.
     */
    static Actor               currentTrail;
    /**
     * The other trail actor. drawTrail picks the non-current marker frames for it, and swapTrails
     * moves it into currentTrail and resets it for reuse.
     */
    static Actor previousTrail;
    /**
     * Static flag raised by any add() call for a shot that is not yet alive and not touching
     * anything, and cleared by reset(). A state −4 actor reads it in update to move itself to
     * layer 1 with mode 3, and in draw to turn its facing frame toward FixedMath.target.
     */
    static boolean     trailRecording;
    /**
     * Marker positions in physics units. The array is allocated with 200 slots only for state −3,
     * and markerCount says how many are filled.
     */
    private Point[]              trail;
    /**
     * Number of filled trail slots, which is also the index the next marker is written to. reset()
     * sets it back to 0.
     */
    private int                  markerCount;
    /**
     * Trail index that drawTrail marks with the animator2 highlight. useAbility sets it to the
     * slot it just wrote, and 0 means no highlight.
     */
    private int                  highlightIndex;
    /**
     * Call counter for ordinary shots and for firstClone. add() stores a marker only when it
     * reaches 2 and then sets it back to 0, so every second call leaves a marker.
     */
    private int                  markerTick;
    /**
     * Up to three distance 8 shots that add() has seen on this trail actor. While all three are
     * set, swapTrails refuses to swap until every one of them is alive. reset() clears all three.
     */
    Actor                 firstClone;
    Actor               secondClone;
    Actor               thirdClone;
    /**
     * Per-clone call counters for secondClone and thirdClone. They work like markerTick, so each
     * clone leaves a marker on every second call independently of the others.
     */
    private int                  secondCloneTick;
    private int                  thirdCloneTick;
    /**
     * Next free id for actors built at run time. createSpawn, createEffect, the cannon's hero shot
     * and configure calls without a record each take the current value and advance it by one.
     */
    static int                   nextId          = 31337;
    /**
     * 1.0 in Q14. FixedMath.mul by it leaves a value unchanged, so the health formulas that use it
     * reduce to a table entry shifted into Q14.
     */
    private static int           fixedPointOne   = 16384;
    /**
     * A second 1.0 constant, used as the multiplier for the state 3 health values in configure.
     */
    private static int           fixedOne        = 16384;
    /**
     * Counts the bounces queued while FixedMath.state is 5 or 6. bounce() ignores values above 3,
     * so only hops 0 to 3 move the body. Configuring any state −4 actor resets it.
     */
    static int                   hopCount;
    /**
     * Static countdown for the cannon, where −7 means idle. While the fired shot's power drains,
     * update reloads it to stats[8] every frame. Once draining stops it counts down, calls
     * FixedMath.hero.useAbility when it reaches 0, and then keeps falling until it stops at −7.
     */
    static int                   releaseDelay;
    /**
     * Set to 3 by configure for state 8, which loads frame + 2 instead. The first time the visor
     * logic picks frame 3, it therefore does not reload it.
     */
    private static int           launcherFrame;
    /**
     * Link to the following actor in the same layer list, or null at the tail. Walkers that may
     * unlink the current actor read it before calling into that actor.
     */
    Actor               next;
    /**
     * Link to the preceding actor. null means this actor is the head of its list, so unlink writes
     * next into actors[listIndex] instead.
     */
    private Actor               prev;
    /**
     * Layer the actor is linked into, or −1 when it is unlinked. unlink must only run on a linked
     * actor, because a head actor holding −1 here would index actors[−1].
     */
    private int          listIndex       = -1;
    int                  id;
    private int                  sortKey;         // sort key in layer 3
    /**
     * Selects the behaviour in configure, update, render and draw. configure turns any unknown
     * value into 0, and update then unlinks a state 0 actor that has no body.
     */
    int                  state;
    /**
     * Screen x in pixels while configure runs, then Q14 pixels after configure's final shift.
     * update refreshes it from the body each frame for actors that have one.
     */
    int                  posX;
    int                  posY;
    /**
     * Pixel position computed at the start of every draw() call from posX and posY, so
     * state-specific code may shift it for that call only.
     */
    private int                  drawX;
    private int                  drawY;
    private int                  cameraSlot;      // sort key in layers 0 and 2
    /**
     * Copy of the leading record entries for states that read them after configure, such as
     * stats[7] for state 12 and stats[6] to stats[8] for states 27 and 29. Distance 8 shots copy
     * nothing, so stats stays null for them.
     */
    int[]                 stats;
    Animator2             animator2;
    int                  animState;
    /**
     * Current sprite frame. States 4, 7, 18 and 28 take it from the record, and animated states
     * copy it from animator2 whenever it changes.
     */
    private int                  frame;
    /**
     * loadFrame reads frameCache[spriteIndex − 9] for states 2, 16, 17, 20, 22 and 23. In hi-res,
     * draw for state 4 in cameraSlot 4 paints only sprites whose index is above 104.
     */
    private int                  spriteIndex;
    Renderer             sprite;
    private Image                image;
    /**
     * Pixels of the frame last chosen by loadFrame, or the checkerboard placeholder if loading
     * failed. They are handed to bodyRenderer.
     */
    private int[]                framePixels;
    int               frameWidth;
    private int                  frameHeight;
    private int                  offsetX;
    private int                  offsetY;
    /**
     * Frame rectangle as x, y, width and height relative to the sprite anchor. loadFrame refreshes
     * it only when the frame size changes, and state 8 frame 1 widens it by 40 pixels on each
     * side. render and draw use it for hit and clip rectangles.
     */
    private int[]                frameBox;
    /**
     * Anchor points of the current frame as x,y pairs. State 2 places its overlay on one pair. For
     * state 8 the field holds point set 55, whose first pair state −4 adds to the player's
     * position.
     */
    private int[]                framePoints;
    /**
     * Static, so the last state 8 (any frame but 1) or state 29 actor configured sets it for all.
     * Entries 0 and 1 are the x and y offsets from the launcher position to its base point.
     */
    static int[]           baseOrigin;
    Body                   body;
    /**
     * Second physics body of a state 14 actor: a box reaching out from the first body along its y
     * axis. update uses its transform and collider as the pull field.
     */
    Body             linkedNode;
    /**
     * Body definition passed to world.createBody, holding position, angle, damping, sleep and
     * bullet flags and the owner. It is kept, so configure with init false can create the body
     * again from the same definition.
     */
    Animator                animator;
    /**
     * Body definition for the state 14 linked box, kept for the same reuse as animator.
     */
    private Animator                bodyB;
    /**
     * Fixture definitions kept for reuse. configure with init false reads them without rebuilding,
     * so every actor must be configured with init true first.
     */
    private MotionState              shape;
    private MotionState              linkedShape;
    /**
     * Actors recorded by addContact since the last clearContacts, with 15 slots. contactCount says
     * how many are current.
     */
    private Actor[]              contacts;
    private boolean                      contactsFull;
    /**
     * Draw matrix. render() overwrites it on each call from the body rotation, transposed and in
     * hi-res scaled. State 29 uses it instead as the barrel rotation.
     */
    Matrix            transform;
    /**
     * Path end points in physics units for states 11, 12 and 16. aimEnd starts at the record
     * position. aimOrigin is the second record point for moving states, a pivot corner for state
     * 16, and a decaying draw offset for static state 12 bumpers.
     */
    private Point                aimEnd;
    private Point                aimOrigin;
    /**
     * Flight target in physics units for states −4 and 9. It is set by launch, bounce, intercept
     * and the pattern 3 throw, and update snaps the body onto it on arrival.
     */
    private Point                aimPoint;
    static Viewport    viewport;
    /**
     * Number of contacts recorded since clearContacts. State 9 treats a positive value as a sign
     * that it has hit something.
     */
    int                  contactCount;
    /**
     * Q14 in most states. −1 (state 17) counts as alive in the arena test, and Integer.MAX_VALUE
     * gives states −4 and 26 the largest possible health.
     */
    int                  health;
    private int                  maxHealth;
    /**
     * Column used with the damage, density and health tables. States 3, 26 and 28 fix it at 8, 9
     * and 10, and state 2 reads it from the record.
     */
    int              variant;
    private int                  mode;          // sort key in layer 1
    /**
     * Used as a kind selector: the shot kind for state 9 (0 to 8), the size class for state 3, the
     * facing for state 27, and a fixed 7 for state 17.
     */
    int               distance;
    /**
     * Multipurpose flag. It means a state 9 shot has used its ability, a state 16 gate is opening,
     * a state 18 item was touched, or a state 29 cannon has fired. canAct refuses any actor with
     * it set.
     */
    boolean                      alerted;
    /**
     * Set once a state 9 shot first hits something or is forced through, and most swapTrails calls
     * are guarded by it. takeDamage also sets it for other states, which starts the state 3
     * reactions.
     */
    private boolean                      alive;
    private boolean                      collectedBonus;
    /**
     * Marks that a death or break sequence has started, so the one-time effects in update run only
     * once per actor.
     */
    boolean                      dying;
    /**
     * Accumulates dt while a state 9 body moves. canAct needs it above 300, and takeDamage ignores
     * hits while it is below 1. render for state 8 adds one when it hands out a shot.
     */
    int                  age;
    private int                  shapeKind;
    /**
     * Copies of posX and posY made by the body sync in update. The effect spawns read them as the
     * actor's Q14 position.
     */
    int               bodyX;
    int                   bodyY;
    /**
     * General counter whose unit depends on the state: fade alpha for −1, frames for 9, 13 and 16,
     * a countdown in dt units for 15 and 27, and elapsed dt for 29.
     */
    int         cooldown2;
    /**
     * Fade step per frame for state −1 spawns. A state 9 distance 7 shot is killed once it reaches
     * 9.
     */
    int                  duration;
    Actor[]              neighbors;
    /**
     * Sub-behaviour inside a state. It picks the path shape for 11 and 12, the flight phase for −4
     * and 9, the gate direction for 16, and the on/off phase for 27.
     */
    int                  pattern;
    /**
     * Amount added to angle on every update for path states. For state 16 it is the swing step
     * toward or back from a quarter turn.
     */
    private int                  angleStep;
    /**
     * Path phase for states 11 and 12, folded back once it passes 16384. For state 16 it is the
     * current swing angle, clamped between 0 and QUARTER_TURN.
     */
    private int                  angle;
    /**
     * Base body angle for states 11 and 12. For state 16 it is the hold time in frames that
     * cooldown2 is reloaded from.
     */
    private int                  defaultMode;
    /**
     * Read from the attacker in takeDamage. 2 knocks the victim out on any hit, and 1 does so only
     * when the hit velocity points along the attacker's x axis.
     */
    private int                  contactMode;
    /**
     * Per-state strength: blast strength for 13, pull for 14, launch speed for 15, speed cap for
     * 17, effect id for 18 and 20, blow force for 27, and charge for 29.
     */
    int              power;
    boolean                      hidden;
    /**
     * Effect frame drawn over a state 2 body, and the index of the anchor pair it is drawn at. −1
     * means there is no overlay.
     */
    private int                  overlayFrame;
    private int                  overlayAnchor;
    /**
     * For state 29, a charge from 0 to 800 that lowers the barrel angle. For state 8, the Q14 x
     * position of the pull animation, advanced while fire is held and capped at posX.
     */
    int                rotation;
    /**
     * Milliseconds before a waiting state 9 shot starts animating. update skips the animator tick
     * while it is positive.
     */
    int                    idleDelay;
    /**
     * Copied from FixedMath.altPhysics at configure. The inset walkers only visit actors with it
     * set, and explode and track/untrackContact only act between actors whose flags match.
     */
    boolean                      inInset;
    boolean                      layer2;
    /**
     * Actors inside a state 14, 15 or 27 field, added and removed by trackContact and
     * untrackContact. configure empties it each time.
     */
    private Vector                  tracked;
    /**
     * Particle effect owned by state −5 and state 14 actors. update advances it and draw paints it
     * with the camera offsets.
     */
    Swarm               effect;
    /**
     * Image drawer created by the first loadFrame call and re-imaged by later calls. render passes
     * it the body's screen position and rotation, and draw calls its update and draw.
     */
    private HudItem                   bodyRenderer;
    /**
     * HUD parts of states 8 and 29 built from sprite frames: brain is the centred main frame,
     * altSprite frame 8 and hudExtra frame 5. hudExtra also collects the guide dots.
     */
    private HudItem                   brain;
    private HudItem                   altSprite;
    private HudItem              hudExtra;
    /**
     * State 8 matrix. configure sets it to a pure scale, and render replaces it on each call with
     * the pull rotation scaled by scale.
     */
    private Matrix               matrix;
    /**
     * Centre of the state 8 frame relative to its anchor. Low-resolution draw adds it to drawX and
     * drawY to place the label image.
     */
    private int                  labelX;
    private int                  labelY;

    /**
     * Pouch position in Q14 screen pixels before any hi-res scaling, written by render for state
     * 8.
     */
    static int unscaledPouchX;
    /**
     * The same point after hi-res scaling and the 54-pixel margin, still in Q14. Draw for state 8
     * starts its guide dots here.
     */
    static int pouchX;
    static int                           unscaledPouchY;
    static int             pouchY;
    /**
     * Pull vector set by render: the unit pull direction times scale × pullLength. Draw steps its
     * dots opposite to it.
     */
    private static int                   pullX;
    private static int                       pullY;
    /**
     * Copy of FixedMath.pullLength taken by render for state 8. Draw compares it with the minimum
     * pull before showing guide dots.
     */
    static int                       pullLength;
    private static int                   flashTimer;
    
    
    
    /**
     * Calls update() on every actor in the given layer.
     */
    static final void updateLayer(int layer) {
        // next is read before update() because update may unlink this actor or relink it into
        // another list, which rewrites a.next.
        Actor a = actors[layer];
        while (a != null) {
            Actor next = a.next;
            a.update();
            a = next;
        }
    }


    /** Draws layers 0-2 in paused mode, flushes the buffer, then draws them again. */
    static final void renderFrame() {
        // Both passes walk only layers 0 to 2, so actors parked in layer 3 are never drawn.
        paused = true;
        for (int i = 0; i < 3; i++) {
            drawLayer(i);
        }
        Animator2.draw(FixedMath.graphics, 0, 0, 0);
        paused = false;
        for (int i = 0; i < 3; i++) {
            drawLayer(i);
        }
    }

    static final void drawInset() {
        // Clips to the inset rectangle at (83, 60), 645 × 370 pixels, and draws only inInset
        // actors from layer 1. Before a state 9 actor that is not dying, the HUD is reset and
        // updated. The clip goes back to the full 800 × 480 screen afterwards.
        FixedMath.setClip(FixedMath.graphics, 83, 60, 645, 370);
        for (Actor a = actors[1]; a != null; a = a.next) {
            if (a.inInset) {
                if (a.state == 9 && !a.dying) {
                    FixedMath.game.hud.reset();
                    FixedMath.game.hud.update();
                }
                a.draw();
            }
        }
        FixedMath.setClip(FixedMath.graphics, 0, 0, 800, 480);
    }

    static final void updateInset() {
        // Like updateLayer, next is read before update, and only inInset actors in layer 1 are
        // updated.
        Actor p = actors[1];
        while (p != null) {
            Actor next = p.next;
            if (p.inInset) p.update();
            p = next;
        }
    }

    static final void renderInset() {
        // render() never relinks actors, so following p.next after it is enough.
        for (Actor p = actors[1]; p != null; p = p.next) {
            if (p.inInset) p.render();
        }
    }
    
    
    
    

    static final void drawLayer(int layer) {
        // draw() never unlinks or relinks, so reading a.next after it is enough.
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
    //  layer 3 by sortKey, layer 1 by mode, others by cameraSlot
    // =========================================================
    static final void insertIntoLayer(Actor a, int layerIndex) {
        // The actor must already be unlinked, because its old prev and next are overwritten
        // without fixing its old neighbours. The >= comparison places it after every actor with an
        // equal key, so equal keys keep insertion order. For example, inserting mode 2 into a
        // layer 1 list with modes 1, 2, 4 stops before 4 and gives 1, 2, new 2, 4.
        a.listIndex = layerIndex;
        Actor before = null;
        Actor after  = actors[layerIndex];

        if (layerIndex == 3) {
            while (after != null && a.sortKey >= after.sortKey) {
                before = after;
                after  = after.next;
            }
        } else if (layerIndex == 1) {
            while (after != null && a.mode >= after.mode) {
                before = after;
                after  = after.next;
            }
        } else {
            while (after != null && a.cameraSlot >= after.cameraSlot) {
                before = after;
                after  = after.next;
            }
        }

        a.prev = before;
        a.next = after;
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
            // Releasing only while body is non-null, and then clearing the field, keeps a second
            // insertion into layer 3 from releasing the same body twice. States that already
            // released their body arrive here with it null.
            FixedMath.bodyPool.release(a.body);
            a.body = null;
        }
    }

    // =========================================================
    //  UNLINK — detach actor from its layer list
    // =========================================================
    final void unlink() {
        // listIndex, next and prev are cleared at the end, so a following insertIntoLayer starts
        // clean. Callers must not follow this actor's next after the call.
        if (prev != null) {
            prev.next = next;
        } else {
            actors[listIndex] = next;
        }
        if (next != null) {
            next.prev = prev;
        }
        listIndex = -1;
        next = null;
        prev = null;
    }

    private void configureDefault(int state, int[] data) {

        // Always builds the physics definitions. The cannon uses it to create its hero shot.
        configure(state, data, true);
    }

	// Sets up the actor for its type from the level record. With init set it
	// also builds the physics definitions; level positions are pixels, the
	// physics world is scaled by 341 with y flipped against a height of 960.
	public final void configure(int state, int[] params, boolean init) {
		this.state = state;
		// inInset captures the physics mode current at configure time. A later change to
		// FixedMath.altPhysics does not move actors that already exist.
		inInset = FixedMath.altPhysics;
		// Record layout: id, then x and y in level pixels. Type-specific data starts at index
		// 3.
		if (params != null) {
			id = params[0];
			posX = params[1];
			posY = params[2];
		} else {
			// Without a record, id is taken from nextId. Only states that never read
			// params (−4, −3, −2 and unknown ones) can be configured this way.
			id = nextId++;
		}
		// hidden is cleared on every configure. While it is set, update zeroes health on each
		// frame for actors with a body.
		hidden = false;
		switch (this.state) {
		// Swarm effect: only the effect is built, and the return skips the shared Q14 shift and
		// renderer step at the end, so posX and posY stay in pixels. It reads params[3] to
		// params[5], so it needs a record.
		case -5:
			cameraSlot = 4;
			mode = 4;
			effect = Swarm.create(Point.of(posX * 341, (960 - posY) * 341), FixedMath.sprites[params[3]], params[4], params[5]);
			return;
		// Projectile carried by the launcher: a circle body with the sprite from table slot 133
		// and the largest possible health.
		case -4: {
			frame = 0;
			cameraSlot = 4;
			mode = 1;
			contactCount = 0;
			sprite = FixedMath.sprites[133];
			health = Integer.MAX_VALUE;
			dying = false;
			animState = 23;
			pattern = 0;
			// hopCount is static, so configuring any state −4 actor resets it for all.
			hopCount = 0;
			aimPoint = Point.of(0, 0);
			if (init) {
				// stats[0] keeps id; stats[1] and stats[2] take rounded pixel positions when
				// placed beside the first level actor.
				stats = new int[3];
				stats[0] = id;
				frameBox = new int[4];
				frameWidth = sprite.widthOf(frame);
				frameHeight = sprite.heightOf(frame);
				contacts = new Actor[15];
				animator = new Animator();
				// With hopIndex 0 the body starts at the physics origin. update later places it on
				// the player's anchor through setPosition before launching it.
				if (FixedMath.hopIndex == 0) {
					animator.position = Point.of(0, 0);
				} else {
					// Placed a fixed distance to the right of the first level actor.
					Point leaderPos = FixedMath.levelActors[0].animator.position;
					// 1966080 is 120 in Q14, so mul by 341 gives 120 pixels in physics units. Half
					// the frame width, also scaled by 341, is added on top.
					animator.position = Point.of(leaderPos.x + FixedMath.mul(1966080, 341) + frameWidth / 2 * 341,
							leaderPos.y);
					// posX and posY are computed here as Q14 pixels from the physics position
					// rather than read from a record.
					posX = FixedMath.mul(animator.position.x, Tuning.rangeScale);
					posY = 15728640 - FixedMath.mul(animator.position.y, Tuning.rangeScale);
					stats[1] = posX + (FixedMath.ONE >> 1) >> 14;
					stats[2] = posY + (FixedMath.ONE >> 1) >> 14;
				}
				// Linear damping 0 keeps the flight speed set by launch untouched. angularDamping
				// 8192 is 0.5 in Q14.
				animator.bullet = false;
				animator.allowSleep = true;
				animator.linearDamping = 0;
				animator.angularDamping = 8192;
				animator.owner = this;
				transform = Matrix.identity();
				// spriteIndex holds the sprite-table index the sprite was taken from: 133 here, and
				// params[3] plus the state's base in the other states.
				spriteIndex = 133;
				animator2 = new Animator2();
			}
			animator2.setSprite(sprite);
			// startState plays once before the actor's own clip. frame is then read back from the
			// animator2 so loadFrame shows the same frame.
			animator2.play(Animator2.startState, 1);
			animator2.play(animState, -1);
			frame = animator2.frame();
			loadFrame(frame);
			if (init) {
				// (frameWidth − 2) leaves one pixel off each side, so a 34-pixel frame gives a
				// radius of 32 × 341 / 2 = 5456 physics units.
				int radius = (frameWidth - 2) * 341 / 2;
				shape = MotionState.circle();
				shape.radius = radius;
				shape.density = Constants.densityTable[8];
				// friction 16384 is 1.0 and restitution 8192 is 0.5 in Q14.
				shape.friction = 16384;
				shape.restitution = 8192;
			}
			// The body is created on every configure, init or not, from the kept animator and
			// shape. This is how a reconfigure rebuilds it after a release.
			body = FixedMath.world.createBody(animator);
			body.createFixture(shape);
			body.userData = this;
			break;
		}
		case -3: {
			// Trail actor: a fresh 200-slot trail array and animator2 are made even when init is
			// false, and reset() clears the marker counters and clone slots.
			sprite = FixedMath.sprites[6];
			animator2 = new Animator2();
			animator2.setSprite(sprite);
			animator2.play(Animator2.startState, 1);
			animator2.play(0, 1);
			mode = 1;
			cameraSlot = 4;
			trail = new Point[200];
			reset();
			break;
		}
		case -2:
			// Placeholder with no body and no sprite. draw() paints nothing for it.
			mode = 0;
			break;
		case -1:
			// Fading one-shot animation made by createSpawn. params[3] is the starting alpha kept
			// in cooldown2, params[4] the amount it fades per frame, and params[5] the layer 1
			// mode it sorts by. The caller sets the sprite and animation afterwards.
			cooldown2 = params[3];
			duration = params[4];
			animator2 = new Animator2();
			cameraSlot = 4;
			mode = params[5];
			break;
		case 2: {
			// Breakable block. The sprite comes from table slot params[3] + 9, params[4] picks its
			// material row, params[5] its angle in level degrees and params[6] its outline.
			frame = 0;
			cameraSlot = 4;
			mode = 2;
			contactCount = 0;
			variant = params[4];
			sprite = FixedMath.sprites[params[3] + 9];
			// healthTable[variant] << 14 turns the table entry into Q14, and mul by fixedPointOne
			// keeps it as is, so an entry of 10 gives 163840.
			health = FixedMath.mul(Constants.healthTable[variant] << 14, fixedPointOne);
			maxHealth = health;
			shapeKind = params[6];
			dying = false;
			if (init) {
				stats = new int[7];
				for (int i = 0; i < 7; i++) {
					stats[i] = params[i];
				}
				frameBox = new int[4];
				contacts = new Actor[15];
				animator = new Animator();
				animator.position = Point.of(posX * 341, (960 - posY) * 341);
				// Level degrees turn clockwise on screen, while physics y points up, so 360 −
				// degrees gives the physics angle. For example, 90 level degrees becomes 270/360
				// of fullTurn.
				animator.angle = (360 - params[5]) * FixedMath.fullTurn / 360;
				animator.bullet = false;
				animator.allowSleep = true;
				// linearDamping 819 is about 0.05 in Q14, a light drag that state −4, 3 and 9
				// bodies do without.
				animator.linearDamping = 819;
				animator.angularDamping = 8192;
				animator.owner = this;
				animator2 = new Animator2();
				overlayFrame = -1;
				overlayAnchor = -1;
				// && binds before ||, so this reads (bonusMode && variant 0) || variant 1. Variant
				// 1 blocks can always get an overlay, and variant 0 blocks only in bonus mode.
				if (FixedMath.bonusMode && variant == 0 || variant == 1) {
					framePoints = sprite.getPoints(frame, null, 0, -1);
					if (framePoints != null) {
						// Both values come from FixedMath.randomInt. overlayAnchor's upper bound
						// is the number of x,y pairs in framePoints.
						overlayFrame = FixedMath.randomInt(0, 3);
						overlayAnchor = FixedMath.randomInt(0, framePoints.length / 2);
					}
				}
				transform = Matrix.identity();
				spriteIndex = params[3] + 9;
				sprite.setVariant(variant);
			}
			// loadFrame runs between the two init blocks because the outline below reads
			// frameWidth and frameHeight, which loadFrame fills from the sprite.
			loadFrame(frame);
			if (init) {
				// Halves are taken after removing one pixel per side, as for the circle radius.
				// For example, a 40 × 20 frame gives halfW 6479 and halfH 3069 physics units.
				int halfW = (frameWidth - 2) * 341 / 2;
				int halfH = (frameHeight - 2) * 341 / 2;
				// shapeKind picks the outline: 0 a box, 1 a circle of half the width, 2 a triangle
				// with its apex at top centre, 3 a right triangle with the right angle at bottom
				// right. Other values build no new shape. Vertices run counter-clockwise in the
				// y-up physics frame.
				if (shapeKind == 0) {
					shape = MotionState.polygon();
					shape.setAsBox(halfW, halfH);
				} else if (shapeKind == 1) {
					shape = MotionState.circle();
					shape.radius = halfW;
				} else if (shapeKind == 2) {
					shape = MotionState.polygon();
					shape.addVertex(Point.of(0, halfH));
					shape.addVertex(Point.of(-halfW, -halfH));
					shape.addVertex(Point.of(halfW, -halfH));
				} else if (shapeKind == 3) {
					shape = MotionState.polygon();
					shape.addVertex(Point.of(halfW, halfH));
					shape.addVertex(Point.of(-halfW, -halfH));
					shape.addVertex(Point.of(halfW, -halfH));
				}
				// Density comes from the material row, so heavier variants weigh more for the same
				// outline.
				shape.density = Constants.densityTable[variant];
				shape.friction = 16384;
				shape.restitution = 819;
				// In the inset physics mode every inset body gets the same single bit 32768 as
				// both category and mask.
				if (FixedMath.altPhysics) {
					shape.maskBits = 32768;
					shape.categoryBits = 32768;
				}
			}
			body = FixedMath.world.createBody(animator);
			body.createFixture(shape);
			body.userData = this;
			// States 2, 3, 26 and 28 (except frame 10) call activate right after creating their
			// body, and the other states leave it as createBody made it.
			body.activate();
			break;
		}
		case 3: {
			// Creature that reacts to hits. The sprite is from slot params[3] + 108, params[4] is
			// its size class, and alive stays false until takeDamage sets it.
			alive = false;
			mode = 2;
			cameraSlot = 4;
			contactCount = 0;
			distance = params[4];
			sprite = FixedMath.sprites[params[3] + 108];
			dying = false;
			animState = 0;
			// Size classes 0 to 3 give 200, 350, 450 and 600 in Q14 health (3276800 / 16384 = 200,
			// and so on). Any other class gives 0, and update then treats the creature as dead.
			switch (distance) {
			case 0:
				health = FixedMath.mul(3276800, fixedOne);
				break;
			case 1:
				health = FixedMath.mul(5734400, fixedOne);
				break;
			case 2:
				health = FixedMath.mul(7372800, fixedOne);
				break;
			case 3:
				health = FixedMath.mul(9830400, fixedOne);
				break;
			default:
				health = 0;
				break;
			}
			maxHealth = health;
			// variant 8 is the table column that creatures share for density and damage.
			variant = 8;
			cooldown2 = 0;
			if (init) {
				stats = new int[5];
				for (int i = 0; i < 5; i++) {
					stats[i] = params[i];
				}
				frameBox = new int[4];
				animator2 = new Animator2();
				contacts = new Actor[15];
				animator = new Animator();
				animator.position = Point.of(posX * 341, (960 - posY) * 341);
				animator.bullet = false;
				animator.allowSleep = true;
				animator.linearDamping = 0;
				animator.angularDamping = 8192;
				animator.owner = this;
				transform = Matrix.identity();
			}
			animator2.setSprite(sprite);
			animator2.play(Animator2.startState, 1);
			animator2.play(animState, -1);
			frame = animator2.frame();
			loadFrame(frame);
			if (init) {
				// 8184 is 24 × 341, a 24-pixel radius used when the sprite has no outline points.
				// Otherwise the size of the first outline x is the radius.
				int radius = 8184;
				int[] outline = sprite.getPoints(0, null, 0, -1);
				if (outline != null) {
					radius = Math.abs(outline[0]) * 341;
				}
				// Octagon approximating a circle of that radius.
				shape = MotionState.polygon();
				for (int i = 0; i < 8; i++) {
					// sin(QUARTER_TURN − angle) is the cosine, so every vertex lies on the circle.
					// The angles step by 2048 from a start of 1024.
					int angle = i * 2048 + 1024;
					shape.addVertex(Point.of(FixedMath.mul(radius, FixedMath.sin(angle)),
							FixedMath.mul(radius, FixedMath.sin(FixedMath.QUARTER_TURN - angle))));
				}
				// Octagon vertices are spaced 2048 apart starting half a step in, so no vertex
				// sits on an axis.
				shape.density = Constants.densityTable[variant];
				shape.friction = 16384;
				shape.restitution = 819;
				if (FixedMath.altPhysics) {
					shape.maskBits = 32768;
					shape.categoryBits = 32768;
				}
			}
			body = FixedMath.world.createBody(animator);
			body.createFixture(shape);
			body.userData = this;
			body.activate();
			break;
		}
		case 4:
			// Background sprite with no body. params[5] is its cameraSlot for parallax, params[6]
			// + 1 the layer order and params[4] the frame. frameBox is filled here directly
			// because loadFrame is not called.
			spriteIndex = params[3] + 67;
			cameraSlot = params[5];
			sprite = FixedMath.sprites[spriteIndex];
			mode = params[6] + 1;
			frame = params[4];
			sprite.loadFrames(frame, frame);
			frameBox = new int[] { sprite.xOf(frame), sprite.yOf(frame), sprite.widthOf(frame),
					sprite.heightOf(frame) };
			break;
		case 5: {
			// Static triangle from three record points. The body is placed at their centroid and
			// the vertices are stored relative to it, so posX and posY hold physics units before
			// the final shift.
			contactCount = 0;
			cameraSlot = 4;
			if (init) {
				stats = new int[9];
				for (int i = 0; i < 9; i++) {
					stats[i] = params[i];
				}
				int x1 = params[3] * 341;
				int y1 = (960 - params[4]) * 341;
				int x2 = params[5] * 341;
				int y2 = (960 - params[6]) * 341;
				int x3 = params[7] * 341;
				int y3 = (960 - params[8]) * 341;
				// Centroid by integer division. For example, x values of 0, 300 and 600 pixels (×
				// 341) give posX 102300.
				posX = (x1 + x2 + x3) / 3;
				posY = (y1 + y2 + y3) / 3;
				contacts = new Actor[15];
				shape = MotionState.polygon();
				shape.addVertex(Point.of(x1 - posX, y1 - posY));
				shape.addVertex(Point.of(x2 - posX, y2 - posY));
				shape.addVertex(Point.of(x3 - posX, y3 - posY));
				if (FixedMath.altPhysics) {
					shape.maskBits = 32768;
					shape.categoryBits = 32768;
				}
				animator = new Animator();
				animator.position = Point.of(posX, posY);
				animator.owner = this;
			}
			body = FixedMath.world.createBody(animator);
			body.createFixture(shape);
			body.userData = this;
			break;
		}
		case 6: {
			// Static quadrilateral built the same way as state 5, centred on the average of its
			// four corners. The corners go into the polygon in record order.
			contactCount = 0;
			cameraSlot = 4;
			if (init) {
				stats = new int[11];
				for (int i = 0; i < 11; i++) {
					stats[i] = params[i];
				}
				int x1 = params[3] * 341;
				int y1 = (960 - params[4]) * 341;
				int x2 = params[5] * 341;
				int y2 = (960 - params[6]) * 341;
				int x3 = params[7] * 341;
				int y3 = (960 - params[8]) * 341;
				int x4 = params[9] * 341;
				int y4 = (960 - params[10]) * 341;
				posX = (x1 + x2 + x3 + x4) / 4;
				posY = (y1 + y2 + y3 + y4) / 4;
				contacts = new Actor[15];
				shape = MotionState.polygon();
				shape.addVertex(Point.of(x1 - posX, y1 - posY));
				shape.addVertex(Point.of(x2 - posX, y2 - posY));
				shape.addVertex(Point.of(x3 - posX, y3 - posY));
				shape.addVertex(Point.of(x4 - posX, y4 - posY));
				if (FixedMath.altPhysics) {
					shape.maskBits = 32768;
					shape.categoryBits = 32768;
				}
				animator = new Animator();
				animator.position = Point.of(posX, posY);
				animator.owner = this;
			}
			body = FixedMath.world.createBody(animator);
			body.createFixture(shape);
			body.userData = this;
			break;
		}
		case 7:
			// Decoration with no body. The sprite is from slot params[3] + 136 and the frame from
			// params[4]. It sorts with mode 1.
			spriteIndex = params[3] + 136;
			sprite = FixedMath.sprites[spriteIndex];
			frame = params[4];
			cameraSlot = 4;
			mode = 1;
			break;
		case 8: {
			// Launcher. params[12] picks the frame: frame 1 builds the interactive launcher with
			// its HUD parts, and any other frame is the static base.
			frameBox = new int[4];
			frame = params[12];
			cameraSlot = 4;
			sprite = FixedMath.sprites[params[3] + 150];
			launcherFrame = 3;
			// The body image loads frame + 2, while the brain HUD item below uses frame itself.
			loadFrame(frame + 2);
			matrix = Matrix.of(Scale.SCALE_X, 0, 0, Scale.SCALE_Y);
			// image is the low-resolution label, drawn centred at labelX and labelY. The frames
			// are decoded before getFrame reads their pixels.
			image = sprite.frameImage(frame, 0);
			sprite.decodeFrames(0, frame, frame, false);
			int width = sprite.widthOf(frame);
			int height = sprite.heightOf(frame);
			labelX = sprite.xOf(frame) + width / 2;
			labelY = sprite.yOf(frame) + height / 2;
			brain = new HudItem(sprite.getFrame(frame, sprite.palette), width, height, labelX, labelY, 1, 0);
			// Frame 1 gets a hit box 40 pixels larger on each side, the pouch parts from frames 5
			// and 8, and animation 5 looping. Any other frame publishes baseOrigin and plays
			// animation −1 of sprite table slot 1.
			if (frame == 1) {
				frameBox[0] = sprite.xOf(0) - 40;
				frameBox[1] = sprite.yOf(0) - 40;
				frameBox[2] = sprite.widthOf(0) + 80;
				frameBox[3] = sprite.heightOf(0) + 80;
				mode = 1;
				int extraW = sprite.widthOf(5);
				int extraH = sprite.heightOf(5);
				hudExtra = new HudItem(sprite.copyFramePixels(5, sprite.palette, null, 2), extraW, extraH, 0, 0, 1, 0);
				int altW = sprite.widthOf(8);
				int altH = sprite.heightOf(8);
				altSprite = new HudItem(sprite.copyFramePixels(8, sprite.palette, null, 2), altW, altH, 0, 0, 1, 0);
				animator2 = new Animator2();
				animator2.setSprite(sprite);
				animator2.play(5, -1);
			} else {
				frameBox[0] = sprite.xOf(frame);
				frameBox[1] = sprite.yOf(frame);
				frameBox[2] = sprite.widthOf(frame);
				frameBox[3] = sprite.heightOf(frame);
				baseOrigin = sprite.getPoints(frame, null, 0, -1);
				mode = 4;
				animator2 = new Animator2();
				animator2.setSprite(FixedMath.sprites[1]);
				animator2.play(-1, 1);
			}
			// posX is still in pixels here and − binds before <<, so (posX − 240) << 14 puts the
			// camera 240 pixels left of the launcher in Q14.
			FixedMath.cameraX = posX - 240 << 14;
			FixedMath.scrollAnchor = FixedMath.scrollBase;
			break;
		}
		case 9: {
			// Shot actor. params[3] is the shot kind kept in distance. Kinds 0 and 7 start
			// alerted, so canAct is false for them from the start. Kind 8, a split clone, also
			// starts flying in pattern 2 with animation 3.
			mode = 2;
			cameraSlot = 4;
			contactCount = 0;
			alive = false;
			collectedBonus = false;
			dying = false;
			age = 0;
			distance = params[3];
			duration = 0;
			// power 16384000 is 1000 in Q14, and health 24576000 is 1500 in Q14.
			power = 16384000;
			idleDelay = 0;
			// Kind 8 uses slot 126, the same sprite as kind 1 (1 + 125).
			if (distance == 8) {
				sprite = FixedMath.sprites[126];
			} else {
				sprite = FixedMath.sprites[distance + 125];
			}
			alerted = false;
			animState = 0;
			health = 24576000;
			maxHealth = health;
			pattern = 0;
			if (distance != 0 && distance != 7) {
				if (distance == 8) {
					alerted = true;
					animState = 3;
					pattern = 2;
				}
			} else {
				alerted = true;
			}
			if (init) {
				if (distance != 8) {
					stats = new int[4];
					for (int i = 0; i < 4; i++) {
						stats[i] = params[i];
					}
				}
				frameBox = new int[4];
				animator2 = new Animator2();
				contacts = new Actor[15];
				animator = new Animator();
				animator.position = Point.of(posX * 341, (960 - posY) * 341);
				animator.bullet = true;
				animator.allowSleep = true;
				animator.linearDamping = 0;
				animator.angularDamping = 8192;
				animator.owner = this;
				transform = Matrix.identity();
				// aimPoint starts at the spawn point so the first flight has a defined target.
				aimPoint = Point.of(posX * 341, (960 - posY) * 341);
			}
			animator2.setSprite(sprite);
			animator2.play(Animator2.startState, 1);
			animator2.play(animState, -1);
			// A shot waiting its turn holds animation 0 on its first frame until update plays
			// something else.
			if (animState == 0) {
				animator2.pause();
			}
			frame = animator2.frame();
			loadFrame(frame);
			if (init) {
				// 524288 is 32 × 16384, the radius used when the sprite has no outline. Otherwise
				// the first outline x sets it, as for state 3.
				int radius = 524288;
				int[] outline = sprite.getPoints(0, null, 0, -1);
				if (outline != null) {
					radius = Math.abs(outline[0]) * 341;
				}
				shape = MotionState.circle();
				shape.radius = radius;
				// density 81920 is 5.0 in Q14, the same for every shot kind.
				shape.density = 81920;
				shape.friction = 16384;
				shape.restitution = distance == 7 ? Bounce.high : distance == 2 ? 0 : 819;
				// categoryBits 2 is the bit that a state 15 box leaves out of its maskBits.
				shape.categoryBits = 2;
				if (FixedMath.altPhysics) {
					shape.maskBits = 32768;
					shape.categoryBits = 32768;
				}
				if (distance == 8) {
					// All distance 8 clones share groupIndex −2.
					shape.groupIndex = -2;
				}
			}
			body = FixedMath.world.createBody(animator);
			body.createFixture(shape);
			body.userData = this;
			break;
		}
		case 11: {
			// Moving platform. params[5] and params[6] are the second path point, params[7] the
			// path pattern, params[8] the speed, params[9] the base angle, params[10] the starting
			// phase in degrees, params[11] the outline and params[12] the contact mode read by
			// takeDamage.
			mode = 2;
			cameraSlot = 4;
			sprite = FixedMath.sprites[params[3] + 51];
			frame = 0;
			variant = params[4];
			pattern = params[7];
			// defaultMode holds the base angle in the same physics units as the body angle, and
			// patterns 1 to 5 keep the body turned relative to it.
			defaultMode = (360 - params[9]) * FixedMath.fullTurn / 360;
			angle = params[10] * FixedMath.fullTurn / 360;
			shapeKind = params[11];
			health = 0;
			animState = 0;
			aimEnd = Point.of(posX * 341, (960 - posY) * 341);
			aimOrigin = Point.of(params[5] * 341, (960 - params[6]) * 341);
			if (init) {
				stats = new int[13];
				for (int i = 0; i < 13; i++) {
					stats[i] = params[i];
				}
				frameBox = new int[4];
				animator2 = new Animator2();
				// angleStep is how far the phase moves on each update, in units of AngleStep.unit
				// per record step.
				angleStep = params[8] * AngleStep.unit;
				contacts = new Actor[15];
				transform = Matrix.identity();
				spriteIndex = params[3] + 9;
				sprite.setVariant(variant);
				contactMode = params[12];
			}
			loadFrame(frame);
			animator2.setSprite(sprite);
			animator2.play(Animator2.startState, 1);
			animator2.play(animState, -1);
			if (init) {
				animator = new Animator();
				animator.allowSleep = false;
				animator.angle = (360 - params[9]) * FixedMath.fullTurn / 360;
				// Point.copyOf keeps aimEnd separate from the body's position, unlike state 16,
				// where the two are one object.
				animator.position = Point.copyOf(aimEnd);
				animator.owner = this;
				int halfW = (frameWidth - 2) * 341 / 2;
				int halfH = (frameHeight - 2) * 341 / 2;
				if (shapeKind == 0) {
					shape = MotionState.polygon();
					shape.setAsBox(halfW, halfH);
				} else if (shapeKind == 1) {
					shape = MotionState.circle();
					shape.radius = halfW;
				} else if (shapeKind == 2) {
					shape = MotionState.polygon();
					shape.addVertex(Point.of(0, halfH));
					shape.addVertex(Point.of(-halfW, -halfH));
					shape.addVertex(Point.of(halfW, -halfH));
				} else if (shapeKind == 3) {
					shape = MotionState.polygon();
					shape.addVertex(Point.of(halfW, halfH));
					shape.addVertex(Point.of(-halfW, -halfH));
					shape.addVertex(Point.of(halfW, -halfH));
				}
				shape.density = 81920;
				shape.friction = 16384;
				shape.restitution = 0;
			}
			body = FixedMath.world.createBody(animator);
			body.createFixture(shape);
			body.userData = this;
			// Place the body at its starting point on the path.
			if (pattern == 0) {
				// Blend weight from the sine of angle. For sin in −16384..16384 the weight runs
				// from 0 (on aimOrigin) to 16384 (on aimEnd); sin 0 gives 8192, the midpoint.
				int weight = (FixedMath.sin(angle) >> 1) + 8192;
				int rest = 16384 - weight;
				Point start = Point.of(FixedMath.mul(weight, aimEnd.x) + FixedMath.mul(rest, aimOrigin.x),
						FixedMath.mul(weight, aimEnd.y) + FixedMath.mul(rest, aimOrigin.y));
				applyPosition(start);
				start.recycle();
			} else if (pattern == 1) {
				// Patterns 1 to 4 turn aimEnd about aimOrigin as the pivot. 1 and 2 turn opposite
				// ways; 3 and 4 add angleStep and also tilt the body by angle - defaultMode.
				Point offset = Point.of(aimEnd.x - aimOrigin.x, aimEnd.y - aimOrigin.y);
				// Pattern 1 turns by −angle and pattern 2 by +angle, so the same phase sends them
				// around the pivot in opposite directions.
				Matrix turn = Matrix.fromAngle(-angle);
				Point start = turn.apply(offset);
				start.x += aimOrigin.x;
				start.y += aimOrigin.y;
				body.setTransform(start, defaultMode);
				start.recycle();
				turn.recycle();
				offset.recycle();
			} else if (pattern == 2) {
				Point offset = Point.of(aimEnd.x - aimOrigin.x, aimEnd.y - aimOrigin.y);
				Matrix turn = Matrix.fromAngle(angle);
				Point start = turn.apply(offset);
				start.x += aimOrigin.x;
				start.y += aimOrigin.y;
				body.setTransform(start, defaultMode);
				start.recycle();
				turn.recycle();
				offset.recycle();
			} else if (pattern == 3) {
				Point offset = Point.of(aimEnd.x - aimOrigin.x, aimEnd.y - aimOrigin.y);
				Matrix turn = Matrix.fromAngle(-angle - angleStep);
				Point start = turn.apply(offset);
				start.x += aimOrigin.x;
				start.y += aimOrigin.y;
				body.setTransform(start, angle - defaultMode);
				start.recycle();
				turn.recycle();
				offset.recycle();
			} else if (pattern == 4) {
				Point offset = Point.of(aimEnd.x - aimOrigin.x, aimEnd.y - aimOrigin.y);
				Matrix turn = Matrix.fromAngle(angle + angleStep);
				Point start = turn.apply(offset);
				start.x += aimOrigin.x;
				start.y += aimOrigin.y;
				body.setTransform(start, angle - defaultMode);
				start.recycle();
				turn.recycle();
				offset.recycle();
			} else if (pattern == 5) {
				// swing runs from −4096 when sin is −16384 up to 0 when sin is 16384, so the
				// pendulum swings over one side only.
				int swing = (FixedMath.sin(angle) - 16384) / 8;
				Point offset = Point.of(aimEnd.x - aimOrigin.x, aimEnd.y - aimOrigin.y);
				Matrix turn = Matrix.fromAngle(swing);
				Point start = turn.apply(offset);
				start.x += aimOrigin.x;
				start.y += aimOrigin.y;
				body.setTransform(start, swing - defaultMode);
				start.recycle();
				turn.recycle();
				offset.recycle();
			} else if (pattern == 6) {
				// Rectangle path, vertical side first.
				int dx = aimOrigin.x - aimEnd.x;
				int dy = aimOrigin.y - aimEnd.y;
				// Lap shares as 14-bit fractions of the rectangle's perimeter, so shareX + shareY
				// is half a lap (8192). For example, dx 300 and dy 100 give a perimeter of 800,
				// shareX 6144 and shareY 2048. aimEnd and aimOrigin must differ, since the
				// perimeter is the divisor.
				int perimeter = 2 * (Math.abs(dx) + Math.abs(dy));
				int shareX = FixedMath.div(Math.abs(dx), perimeter);
				int shareY = FixedMath.div(Math.abs(dy), perimeter);
				// The corners are swapped so dx and dy end positive and aimEnd is the
				// lower-left corner. angle is advanced by the lap distance to where the old
				// origin now lies, so the start point stays where the record put it.
				if (dx < 0 && dy < 0) {
					dx = -dx;
					dy = -dy;
					angle += 8192;
					int swap = aimEnd.x;
					aimEnd.x = aimOrigin.x;
					aimOrigin.x = swap;
					swap = aimEnd.y;
					aimEnd.y = aimOrigin.y;
					aimOrigin.y = swap;
				} else if (dx < 0) {
					dx = -dx;
					angle += 16384 - shareX;
					int swap = aimEnd.x;
					aimEnd.x = aimOrigin.x;
					aimOrigin.x = swap;
				} else if (dy < 0) {
					dy = -dy;
					angle += shareY;
					int swap = aimEnd.y;
					aimEnd.y = aimOrigin.y;
					aimOrigin.y = swap;
				}
				// A single subtraction folds the angle into one lap, so this relies on angle
				// staying below two laps after the corner adjustment.
				if (angle > 16384) {
					angle -= 16384;
				}
				Point start = Point.of(0, 0);
				if (angle < shareY) {
					start.x = aimEnd.x;
					start.y = aimEnd.y + FixedMath.mul(dy, FixedMath.div(angle, shareY));
				} else if (angle < 8192) {
					start.x = aimEnd.x + FixedMath.mul(dx, FixedMath.div(angle - shareY, shareX));
					start.y = aimOrigin.y;
				} else if (angle < shareY + 8192) {
					start.x = aimOrigin.x;
					start.y = aimOrigin.y - FixedMath.mul(dy, FixedMath.div(angle - 8192, shareY));
				} else {
					start.x = aimOrigin.x - FixedMath.mul(dx, FixedMath.div(angle - 8192 - shareY, shareX));
					start.y = aimEnd.y;
				}
				applyPosition(start);
				start.recycle();
			} else if (pattern == 7) {
				// Rectangle path, horizontal side first.
				int dx = aimOrigin.x - aimEnd.x;
				int dy = aimOrigin.y - aimEnd.y;
				int perimeter = 2 * (Math.abs(dx) + Math.abs(dy));
				int shareX = FixedMath.div(Math.abs(dx), perimeter);
				int shareY = FixedMath.div(Math.abs(dy), perimeter);
				if (dx < 0 && dy < 0) {
					dx = -dx;
					dy = -dy;
					angle += 8192;
					int swap = aimEnd.x;
					aimEnd.x = aimOrigin.x;
					aimOrigin.x = swap;
					swap = aimEnd.y;
					aimEnd.y = aimOrigin.y;
					aimOrigin.y = swap;
				} else if (dx < 0) {
					dx = -dx;
					angle += shareX;
					int swap = aimEnd.x;
					aimEnd.x = aimOrigin.x;
					aimOrigin.x = swap;
				} else if (dy < 0) {
					dy = -dy;
					angle += 16384 - shareY;
					int swap = aimEnd.y;
					aimEnd.y = aimOrigin.y;
					aimOrigin.y = swap;
				}
				if (angle > 16384) {
					angle -= 16384;
				}
				Point start = Point.of(0, 0);
				if (angle < shareX) {
					start.x = aimEnd.x + FixedMath.mul(dx, FixedMath.div(angle, shareX));
					start.y = aimEnd.y;
				} else if (angle < 8192) {
					start.x = aimOrigin.x;
					start.y = aimEnd.y + FixedMath.mul(dy, FixedMath.div(angle - shareX, shareY));
				} else if (angle < shareX + 8192) {
					start.x = aimOrigin.x - FixedMath.mul(dx, FixedMath.div(angle - 8192, shareX));
					start.y = aimOrigin.y;
				} else {
					start.x = aimEnd.x;
					start.y = aimOrigin.y - FixedMath.mul(dy, FixedMath.div(angle - 8192 - shareX, shareY));
				}
				applyPosition(start);
				start.recycle();
			}
			// Folds angle once more, so every pattern leaves configure with it no larger than
			// 16384, the range update expects.
			if (angle > 16384) {
				angle -= 16384;
			}
			break;
		}
		case 12: {
			// Bumper. params[7] equal to 1 makes it follow a path like state 11, reading the path
			// fields from params[8] to params[13]. Otherwise it stays in place and wobbles when
			// hit.
			frame = 0;
			cameraSlot = 4;
			mode = 2;
			contactCount = 0;
			sprite = FixedMath.sprites[params[3] + 153];
			shapeKind = params[5];
			// −mul(params[6] << 14, 16384) is −params[6] in Q14. takeDamage multiplies the hit
			// velocity by it, so the attacker is pushed back against its motion.
			power = -FixedMath.mul(params[6] << 14, 16384);
			health = 0;
			if (params[7] == 1) {
				pattern = params[10];
				defaultMode = (360 - params[12]) * FixedMath.fullTurn / 360;
				angle = params[13] * FixedMath.fullTurn / 360;
				aimEnd = Point.of(posX * 341, (960 - posY) * 341);
				aimOrigin = Point.of(params[8] * 341, (960 - params[9]) * 341);
			} else {
				// Static bumpers use aimOrigin as a wobble offset. takeDamage sets it from the hit
				// velocity, update halves it each frame, and render adds it to the drawn position.
				aimOrigin = Point.empty();
			}
			if (init) {
				stats = new int[14];
				for (int i = 0; i < 14; i++) {
					stats[i] = params[i];
				}
				frameBox = new int[4];
				contacts = new Actor[15];
				animator = new Animator();
				if (params[7] == 1) {
					angleStep = params[11] * AngleStep.unit;
					animator.allowSleep = false;
					animator.angle = (360 - params[12]) * FixedMath.fullTurn / 360;
					animator.position = Point.copyOf(aimEnd);
				} else {
					animator.position = Point.of(posX * 341, (960 - posY) * 341);
					animator.angle = (360 - params[4]) * FixedMath.fullTurn / 360;
					animator.bullet = false;
					animator.allowSleep = true;
					animator.linearDamping = 0;
					animator.angularDamping = 8192;
				}
				animator.owner = this;
				transform = Matrix.identity();
				spriteIndex = params[3] + 153;
			}
			loadFrame(frame);
			if (init) {
				int halfW = (frameWidth - 2) * 341 / 2;
				int halfH = (frameHeight - 2) * 341 / 2;
				if (shapeKind == 0) {
					shape = MotionState.polygon();
					shape.setAsBox(halfW, halfH);
				} else if (shapeKind == 1) {
					shape = MotionState.circle();
					shape.radius = halfW;
				} else if (shapeKind == 2) {
					shape = MotionState.polygon();
					shape.addVertex(Point.of(0, halfH));
					shape.addVertex(Point.of(-halfW, -halfH));
					shape.addVertex(Point.of(halfW, -halfH));
				} else if (shapeKind == 3) {
					shape = MotionState.polygon();
					shape.addVertex(Point.of(halfW, halfH));
					shape.addVertex(Point.of(-halfW, -halfH));
					shape.addVertex(Point.of(halfW, -halfH));
				}
				shape.friction = 16384;
				// restitution 16384 is 1.0, so bodies bounce off a bumper without losing speed.
				shape.restitution = 16384;
			}
			body = FixedMath.world.createBody(animator);
			body.createFixture(shape);
			body.userData = this;
			if (params[7] != 0) {
				// Place the body at its starting point on the path.
				if (pattern == 0) {
					int weight = (FixedMath.sin(angle) >> 1) + 8192;
					int rest = 16384 - weight;
					Point start = Point.of(FixedMath.mul(weight, aimEnd.x) + FixedMath.mul(rest, aimOrigin.x),
							FixedMath.mul(weight, aimEnd.y) + FixedMath.mul(rest, aimOrigin.y));
					applyPosition(start);
					start.recycle();
				} else if (pattern == 1) {
					Point offset = Point.of(aimEnd.x - aimOrigin.x, aimEnd.y - aimOrigin.y);
					Matrix turn = Matrix.fromAngle(-angle);
					Point start = turn.apply(offset);
					start.x += aimOrigin.x;
					start.y += aimOrigin.y;
					body.setTransform(start, defaultMode);
					start.recycle();
					turn.recycle();
					offset.recycle();
				} else if (pattern == 2) {
					Point offset = Point.of(aimEnd.x - aimOrigin.x, aimEnd.y - aimOrigin.y);
					Matrix turn = Matrix.fromAngle(angle);
					Point start = turn.apply(offset);
					start.x += aimOrigin.x;
					start.y += aimOrigin.y;
					body.setTransform(start, defaultMode);
					start.recycle();
					turn.recycle();
					offset.recycle();
				} else if (pattern == 3) {
					Point offset = Point.of(aimEnd.x - aimOrigin.x, aimEnd.y - aimOrigin.y);
					Matrix turn = Matrix.fromAngle(-angle - angleStep);
					Point start = turn.apply(offset);
					start.x += aimOrigin.x;
					start.y += aimOrigin.y;
					body.setTransform(start, angle - defaultMode);
					start.recycle();
					turn.recycle();
					offset.recycle();
				} else if (pattern == 4) {
					Point offset = Point.of(aimEnd.x - aimOrigin.x, aimEnd.y - aimOrigin.y);
					Matrix turn = Matrix.fromAngle(angle + angleStep);
					Point start = turn.apply(offset);
					start.x += aimOrigin.x;
					start.y += aimOrigin.y;
					body.setTransform(start, angle - defaultMode);
					start.recycle();
					turn.recycle();
					offset.recycle();
				} else if (pattern == 5) {
					int swing = (FixedMath.sin(angle) - 16384) / 8;
					Point offset = Point.of(aimEnd.x - aimOrigin.x, aimEnd.y - aimOrigin.y);
					Matrix turn = Matrix.fromAngle(swing);
					Point start = turn.apply(offset);
					start.x += aimOrigin.x;
					start.y += aimOrigin.y;
					body.setTransform(start, swing - defaultMode);
					start.recycle();
					turn.recycle();
					offset.recycle();
				} else if (pattern == 6) {
					// Rectangle path, vertical side first.
					int dx = aimOrigin.x - aimEnd.x;
					int dy = aimOrigin.y - aimEnd.y;
					int perimeter = 2 * (Math.abs(dx) + Math.abs(dy));
					int shareX = FixedMath.div(Math.abs(dx), perimeter);
					int shareY = FixedMath.div(Math.abs(dy), perimeter);
					if (dx < 0 && dy < 0) {
						dx = -dx;
						dy = -dy;
						angle += 8192;
						int swap = aimEnd.x;
						aimEnd.x = aimOrigin.x;
						aimOrigin.x = swap;
						swap = aimEnd.y;
						aimEnd.y = aimOrigin.y;
						aimOrigin.y = swap;
					} else if (dx < 0) {
						dx = -dx;
						angle += 16384 - shareX;
						int swap = aimEnd.x;
						aimEnd.x = aimOrigin.x;
						aimOrigin.x = swap;
					} else if (dy < 0) {
						dy = -dy;
						angle += shareY;
						int swap = aimEnd.y;
						aimEnd.y = aimOrigin.y;
						aimOrigin.y = swap;
					}
					if (angle > 16384) {
						angle -= 16384;
					}
					Point start = Point.of(0, 0);
					if (angle < shareY) {
						start.x = aimEnd.x;
						start.y = aimEnd.y + FixedMath.mul(dy, FixedMath.div(angle, shareY));
					} else if (angle < 8192) {
						start.x = aimEnd.x + FixedMath.mul(dx, FixedMath.div(angle - shareY, shareX));
						start.y = aimOrigin.y;
					} else if (angle < shareY + 8192) {
						start.x = aimOrigin.x;
						start.y = aimOrigin.y - FixedMath.mul(dy, FixedMath.div(angle - 8192, shareY));
					} else {
						start.x = aimOrigin.x - FixedMath.mul(dx, FixedMath.div(angle - 8192 - shareY, shareX));
						start.y = aimEnd.y;
					}
					applyPosition(start);
					start.recycle();
				} else if (pattern == 7) {
					// Rectangle path, horizontal side first.
					int dx = aimOrigin.x - aimEnd.x;
					int dy = aimOrigin.y - aimEnd.y;
					int perimeter = 2 * (Math.abs(dx) + Math.abs(dy));
					int shareX = FixedMath.div(Math.abs(dx), perimeter);
					int shareY = FixedMath.div(Math.abs(dy), perimeter);
					if (dx < 0 && dy < 0) {
						dx = -dx;
						dy = -dy;
						angle += 8192;
						int swap = aimEnd.x;
						aimEnd.x = aimOrigin.x;
						aimOrigin.x = swap;
						swap = aimEnd.y;
						aimEnd.y = aimOrigin.y;
						aimOrigin.y = swap;
					} else if (dx < 0) {
						dx = -dx;
						angle += shareX;
						int swap = aimEnd.x;
						aimEnd.x = aimOrigin.x;
						aimOrigin.x = swap;
					} else if (dy < 0) {
						dy = -dy;
						angle += 16384 - shareY;
						int swap = aimEnd.y;
						aimEnd.y = aimOrigin.y;
						aimOrigin.y = swap;
					}
					if (angle > 16384) {
						angle -= 16384;
					}
					Point start = Point.of(0, 0);
					if (angle < shareX) {
						start.x = aimEnd.x + FixedMath.mul(dx, FixedMath.div(angle, shareX));
						start.y = aimEnd.y;
					} else if (angle < 8192) {
						start.x = aimOrigin.x;
						start.y = aimEnd.y + FixedMath.mul(dy, FixedMath.div(angle - shareX, shareY));
					} else if (angle < shareX + 8192) {
						start.x = aimOrigin.x - FixedMath.mul(dx, FixedMath.div(angle - 8192, shareX));
						start.y = aimOrigin.y;
					} else {
						start.x = aimEnd.x;
						start.y = aimOrigin.y - FixedMath.mul(dy, FixedMath.div(angle - 8192 - shareX, shareY));
					}
					applyPosition(start);
					start.recycle();
				}
				if (angle > 16384) {
					angle -= 16384;
				}
			}
			break;
		}
		case 13: {
			// Explosive box. power is (params[4] + 1) × 750 in Q14, since 12288000 is 750 × 16384,
			// and health is 75 in Q14.
			frame = 0;
			cameraSlot = 4;
			mode = 3;
			contactCount = 0;
			sprite = FixedMath.sprites[params[3] + 9];
			power = (params[4] + 1) * 12288000;
			health = 1228800;
			maxHealth = 1228800;
			dying = false;
			cooldown2 = 0;
			if (init) {
				stats = new int[5];
				for (int i = 0; i < 5; i++) {
					stats[i] = params[i];
				}
				frameBox = new int[4];
				contacts = new Actor[15];
				animator = new Animator();
				animator.position = Point.of(posX * 341, (960 - posY) * 341);
				animator.angle = (360 - params[4]) * FixedMath.fullTurn / 360;
				animator.bullet = false;
				animator.allowSleep = true;
				animator.linearDamping = 0;
				animator.angularDamping = 8192;
				animator.owner = this;
				spriteIndex = params[3] + 9;
				transform = Matrix.identity();
			}
			loadFrame(frame);
			if (init) {
				int halfW = (frameWidth - 2) * 341 / 2;
				int halfH = (frameHeight - 2) * 341 / 2;
				shape = MotionState.polygon();
				shape.setAsBox(halfW, halfH);
				shape.friction = 16384;
				shape.restitution = 0;
			}
			body = FixedMath.world.createBody(animator);
			body.createFixture(shape);
			body.userData = this;
			break;
		}
		case 14: {
			// Field generator. The sprite is from slot params[3] + 144, power params[6] in Q14
			// sets the pull, and params[5] is the field length in pixels.
			animState = 0;
			frame = 0;
			cameraSlot = 4;
			mode = 3;
			contactCount = 0;
			sprite = FixedMath.sprites[params[3] + 144];
			power = params[6] << 14;
			health = 0;
			int length = params[5] * 341;
			if (init) {
				stats = new int[7];
				for (int i = 0; i < 7; i++) {
					stats[i] = params[i];
				}
				frameBox = new int[4];
				animator2 = new Animator2();
				contacts = new Actor[15];
				animator = new Animator();
				animator.position = Point.of(posX * 341, (960 - posY) * 341);
				animator.angle = (360 - params[4]) * FixedMath.fullTurn / 360;
				animator.bullet = false;
				animator.allowSleep = true;
				animator.linearDamping = 0;
				animator.angularDamping = 8192;
				animator.owner = this;
				spriteIndex = params[3] + 144;
				transform = Matrix.identity();
				tracked = new Vector<>();
			}
			animator2.setSprite(sprite);
			animator2.play(Animator2.startState, 1);
			animator2.play(animState, -1);
			// The field's animation is held paused on its first frame.
			animator2.pause();
			frame = animator2.frame();
			loadFrame(frame);
			if (init) {
				int halfW = (frameWidth - 2) * 341 / 2;
				int halfH = (frameHeight - 2) * 341 / 2;
				shape = MotionState.polygon();
				shape.setAsBox(halfW, halfH);
				shape.friction = 16384;
				shape.restitution = 0;
			}
			body = FixedMath.world.createBody(animator);
			body.createFixture(shape);
			body.userData = this;
			if (init) {
				int halfW = (frameWidth - 2) * 341 / 2;
				int halfH = (frameHeight - 2) * 341 / 2;
				int halfLength = length / 2;
				// reach puts the centre of the field box halfH + halfLength from the body centre,
				// so the two boxes meet edge to edge.
				int reach = halfH + halfLength;
				// Second body sits in front of the first along its facing.
				bodyB = new Animator();
				// yAxis is the body's local y axis. Reach halfH + halfLength puts the second box
				// edge-to-edge against the first body's top.
				bodyB.position = Point.of(
						body.transform.origin.x + FixedMath.mul(body.transform.rotation.yAxis.x, reach),
						body.transform.origin.y + FixedMath.mul(body.transform.rotation.yAxis.y, reach));
				bodyB.angle = (360 - params[4]) * FixedMath.fullTurn / 360;
				bodyB.owner = this;
				linkedShape = MotionState.polygon();
				linkedShape.setAsBox(halfW, halfLength);
				// maskBits 0 keeps the field box from colliding with anything, so it acts only
				// through the tracked list.
				linkedShape.maskBits = 0;
			}
			linkedNode = FixedMath.world.createBody(bodyB);
			linkedNode.createFixture(linkedShape);
			linkedNode.userData = this;
			// The particle stream runs between the body's vertices 2 and 3, moving along the
			// body's y axis at a tenth of power.
			effect = Swarm.createLinked(Transform.apply(body.transform, body.vertices[2]),
					Transform.apply(body.transform, body.vertices[3]),
					Point.of(FixedMath.mul(body.transform.rotation.yAxis.x, power / 10),
							FixedMath.mul(body.transform.rotation.yAxis.y, power / 10)),
					length, null, 0);
			// tracked is emptied on every configure, so a rebuilt field starts with no remembered
			// actors.
			tracked.removeAllElements();
			break;
		}
		case 15: {
			// Launch pad. The sprite is from slot params[3] + 48, and power is params[5] << 12, a
			// quarter of params[5] in Q14, used as the launch speed.
			frame = 0;
			cameraSlot = 4;
			mode = 4;
			contactCount = 0;
			sprite = FixedMath.sprites[params[3] + 48];
			power = params[5] << 12;
			health = 0;
			if (init) {
				stats = new int[6];
				for (int i = 0; i < 6; i++) {
					stats[i] = params[i];
				}
				frameBox = new int[4];
				contacts = new Actor[15];
				animator = new Animator();
				animator.position = Point.of(posX * 341, (960 - posY) * 341);
				animator.angle = (360 - params[4]) * FixedMath.fullTurn / 360;
				animator.bullet = false;
				animator.allowSleep = true;
				animator.linearDamping = 0;
				animator.angularDamping = 8192;
				animator.owner = this;
				transform = Matrix.identity();
				tracked = new Vector<>();
				spriteIndex = params[3] + 48;
			}
			loadFrame(frame);
			if (init) {
				int halfW = (frameWidth - 2) * 341 / 2;
				int halfH = (frameHeight - 2) * 341 / 2;
				shape = MotionState.polygon();
				shape.setAsBox(halfW, halfH);
				shape.friction = 16384;
				shape.restitution = 0;
				// 32765 leaves out the bit with value 2, which is the categoryBits given to state
				// 9 shots.
				shape.maskBits = 32765;
			}
			body = FixedMath.world.createBody(animator);
			body.createFixture(shape);
			body.userData = this;
			tracked.removeAllElements();
			break;
		}
		case 16: {
			// Gate that swings open when a shot hits it. params[4] picks the pivot side, params[5]
			// the swing speed and params[6] the hold time in frames.
			mode = 1;
			cameraSlot = 4;
			sprite = FixedMath.sprites[params[3] + 9];
			frame = 0;
			pattern = params[4];
			defaultMode = params[6];
			angle = 0;
			cooldown2 = defaultMode;
			alerted = false;
			health = 0;
			if (init) {
				stats = new int[8];
				for (int i = 0; i < 8; i++) {
					stats[i] = params[i];
				}
				frameBox = new int[4];
				// angleStep is the swing per update in SpinStep units.
				angleStep = params[5] * SpinStep.unit;
				contacts = new Actor[15];
				transform = Matrix.identity();
				spriteIndex = params[3] + 9;
			}
			loadFrame(frame);
			if (init) {
				animator = new Animator();
				animator.allowSleep = false;
				animator.owner = this;
				// aimEnd and animator.position are the same Point object.
				aimEnd = animator.position = Point.of(posX * 341, (960 - posY) * 341);
				int halfW = (frameWidth - 2) * 341 / 2;
				int halfH = (frameHeight - 2) * 341 / 2;
				// aimOrigin is the box's lower-left corner for pattern 0, and lower-right otherwise.
				if (pattern == 0) {
					aimOrigin = Point.of(aimEnd.x - halfW, aimEnd.y - halfH);
				} else {
					aimOrigin = Point.of(aimEnd.x + halfW, aimEnd.y - halfH);
				}
				shape = MotionState.polygon();
				shape.setAsBox(halfW, halfH);
				shape.density = 81920;
				shape.friction = 16384;
				shape.restitution = 0;
			}
			body = FixedMath.world.createBody(animator);
			body.createFixture(shape);
			body.userData = this;
			break;
		}
		case 17: {
			// Ball with a speed cap. distance is fixed at 7, power is params[4] in Q14 as the cap,
			// and health −1 keeps it counted as alive by the arena check.
			frame = 0;
			cameraSlot = 4;
			mode = 2;
			contactCount = 0;
			distance = 7;
			sprite = FixedMath.sprites[params[3] + 9];
			power = params[4] << 14;
			health = -1;
			if (init) {
				stats = new int[5];
				for (int i = 0; i < 5; i++) {
					stats[i] = params[i];
				}
				frameBox = new int[4];
				contacts = new Actor[15];
				animator = new Animator();
				animator.position = Point.of(posX * 341, (960 - posY) * 341);
				animator.bullet = true;
				animator.allowSleep = false;
				animator.linearDamping = 819;
				animator.angularDamping = 8192;
				animator.owner = this;
				transform = Matrix.identity();
				spriteIndex = params[3] + 9;
			}
			loadFrame(frame);
			if (init) {
				int radius = (frameWidth - 2) * 341 / 2;
				shape = MotionState.circle();
				shape.radius = radius;
				// variant is not set for state 17, so the density comes from whatever variant
				// holds, which is 0 on a fresh actor.
				shape.density = Constants.densityTable[variant];
				shape.friction = 16384;
				shape.restitution = Constants.stickyBounce;
			}
			body = FixedMath.world.createBody(animator);
			body.createFixture(shape);
			body.userData = this;
			break;
		}
		case 18: {
			// Pickup. It uses sprite table slot 2, health 1 and power params[5] as the effect id
			// to spawn when collected. trackContact sets alerted when a shot or state 3 actor
			// touches it.
			frame = params[4];
			cameraSlot = 4;
			mode = 2;
			contactCount = 0;
			sprite = FixedMath.sprites[2];
			health = 1;
			maxHealth = health;
			shapeKind = params[6];
			dying = false;
			alerted = false;
			power = params[5];
			if (init) {
				stats = new int[8];
				for (int i = 0; i < 8; i++) {
					stats[i] = params[i];
				}
				frameBox = new int[4];
				contacts = new Actor[15];
				animator = new Animator();
				animator.position = Point.of(posX * 341, (960 - posY) * 341);
				animator.bullet = false;
				animator.allowSleep = true;
				animator.owner = this;
				transform = Matrix.identity();
				spriteIndex = params[3] + 9;
				animator2 = new Animator2();
			}
			animState = 1;
			animator2.setSprite(sprite);
			animator2.play(Animator2.startState, 1);
			animator2.play(animState, -1);
			animator2.pause();
			frame = animator2.frame();
			// loadFrame is never called for state 18, so the size comes straight from the sprite
			// and bodyRenderer stays null. Draw uses animator2 instead.
			if (init) {
				frameWidth = sprite.widthOf(frame);
				frameHeight = sprite.heightOf(frame);
			}
			if (init) {
				int halfW = (frameWidth - 2) * 341 / 2;
				int halfH = (frameHeight - 2) * 341 / 2;
				if (shapeKind == 0) {
					shape = MotionState.polygon();
					shape.setAsBox(halfW, halfH);
				} else if (shapeKind == 1) {
					shape = MotionState.circle();
					shape.radius = halfW;
				} else if (shapeKind == 2) {
					shape = MotionState.polygon();
					shape.addVertex(Point.of(0, halfH));
					shape.addVertex(Point.of(-halfW, -halfH));
					shape.addVertex(Point.of(halfW, -halfH));
				} else if (shapeKind == 3) {
					shape = MotionState.polygon();
					shape.addVertex(Point.of(halfW, halfH));
					shape.addVertex(Point.of(-halfW, -halfH));
					shape.addVertex(Point.of(halfW, -halfH));
				}
				// maskBits 0 keeps the pickup from colliding physically. Contacts still reach
				// trackContact.
				shape.maskBits = 0;
			}
			body = FixedMath.world.createBody(animator);
			body.userData = this;
			body.createFixture(shape);
			break;
		}
		case 19:
			// Deflector with no body. It publishes itself as FixedMath.deflector, and render
			// writes its hit rectangle to HitRegion.
			frame = 0;
			cameraSlot = 4;
			mode = 1;
			sprite = FixedMath.sprites[params[3] + 9];
			variant = params[4];
			alerted = false;
			health = 0;
			if (init) {
				stats = new int[5];
				for (int i = 0; i < 5; i++) {
					stats[i] = params[i];
				}
				spriteIndex = params[3] + 9;
				sprite.loadFrames(frame, frame);
				frameWidth = sprite.widthOf(frame);
				frameHeight = sprite.heightOf(frame);
				frameBox = new int[4];
				frameBox[0] = sprite.xOf(frame);
				frameBox[1] = sprite.yOf(frame);
				frameBox[2] = frameWidth;
				frameBox[3] = frameHeight;
			}
			FixedMath.deflector = this;
			break;
		case 20: {
			// Breakable debris. health is 163840 (10 in Q14), and power is the effect id spawned
			// when it breaks, if positive.
			frame = 0;
			cameraSlot = 4;
			mode = 2;
			contactCount = 0;
			sprite = FixedMath.sprites[params[3] + 9];
			shapeKind = params[5];
			health = 163840;
			maxHealth = 163840;
			dying = false;
			power = params[6];
			if (init) {
				stats = new int[7];
				for (int i = 0; i < 7; i++) {
					stats[i] = params[i];
				}
				frameBox = new int[4];
				contacts = new Actor[15];
				animator = new Animator();
				animator.position = Point.of(posX * 341, (960 - posY) * 341);
				animator.angle = (360 - params[4]) * FixedMath.fullTurn / 360;
				animator.bullet = false;
				animator.allowSleep = true;
				animator.linearDamping = 0;
				animator.angularDamping = 8192;
				animator.owner = this;
				transform = Matrix.identity();
				aimOrigin = Point.empty();
				spriteIndex = params[3] + 9;
			}
			loadFrame(frame);
			if (init) {
				int halfW = (frameWidth - 2) * 341 / 2;
				int halfH = (frameHeight - 2) * 341 / 2;
				if (shapeKind == 0) {
					shape = MotionState.polygon();
					shape.setAsBox(halfW, halfH);
				} else if (shapeKind == 1) {
					shape = MotionState.circle();
					shape.radius = halfW;
				} else if (shapeKind == 2) {
					shape = MotionState.polygon();
					shape.addVertex(Point.of(0, halfH));
					shape.addVertex(Point.of(-halfW, -halfH));
					shape.addVertex(Point.of(halfW, -halfH));
				} else if (shapeKind == 3) {
					shape = MotionState.polygon();
					shape.addVertex(Point.of(halfW, halfH));
					shape.addVertex(Point.of(-halfW, -halfH));
					shape.addVertex(Point.of(halfW, -halfH));
				}
				shape.friction = 16384;
				shape.restitution = 0;
			}
			body = FixedMath.world.createBody(animator);
			body.createFixture(shape);
			body.userData = this;
			break;
		}
		case 26: {
			// Unbreakable block. variant 9 and the largest possible health keep it from breaking
			// through normal damage.
			frame = 0;
			cameraSlot = 4;
			mode = 2;
			contactCount = 0;
			variant = 9;
			sprite = FixedMath.sprites[params[3] + 9];
			health = Integer.MAX_VALUE;
			maxHealth = health;
			shapeKind = params[5];
			dying = false;
			alerted = false;
			if (init) {
				stats = new int[6];
				for (int i = 0; i < 6; i++) {
					stats[i] = params[i];
				}
				frameBox = new int[4];
				contacts = new Actor[15];
				animator = new Animator();
				animator.position = Point.of(posX * 341, (960 - posY) * 341);
				animator.angle = (360 - params[4]) * FixedMath.fullTurn / 360;
				animator.bullet = false;
				animator.allowSleep = true;
				animator.linearDamping = 0;
				animator.angularDamping = 8192;
				animator.owner = this;
				transform = Matrix.identity();
				animator2 = new Animator2();
				spriteIndex = params[3] + 9;
			}
			loadFrame(frame);
			if (init) {
				int halfW = (frameWidth - 2) * 341 / 2;
				int halfH = (frameHeight - 2) * 341 / 2;
				if (shapeKind == 0) {
					shape = MotionState.polygon();
					shape.setAsBox(halfW, halfH);
				} else if (shapeKind == 1) {
					shape = MotionState.circle();
					shape.radius = halfW;
				} else if (shapeKind == 2) {
					shape = MotionState.polygon();
					shape.addVertex(Point.of(0, halfH));
					shape.addVertex(Point.of(-halfW, -halfH));
					shape.addVertex(Point.of(halfW, -halfH));
				} else if (shapeKind == 3) {
					shape = MotionState.polygon();
					shape.addVertex(Point.of(halfW, halfH));
					shape.addVertex(Point.of(-halfW, -halfH));
					shape.addVertex(Point.of(halfW, -halfH));
				}
				// friction 12288 is 0.75 in Q14, lower than the 1.0 most blocks use.
				shape.friction = 12288;
				shape.restitution = 0;
				shape.density = Constants.densityTable[variant];
			}
			body = FixedMath.world.createBody(animator);
			body.createFixture(shape);
			body.userData = this;
			body.activate();
			break;
		}
		case 27: {
			// Blower on a timer. params[4] is its length, params[5] the blow force, params[6] the
			// off time, params[7] the on time, params[8] the start offset into the cycle,
			// params[9] a frame offset and params[10] the facing in degrees.
			frame = 0;
			cameraSlot = 4;
			mode = 1;
			contactCount = 0;
			sprite = FixedMath.sprites[params[3] + 147];
			power = params[5] << 14;
			health = 0;
			int degrees = params[10];
			// An offset at or past the off time starts the blower on, with the rest of the on
			// period. For example, off 1000, on 2000 and offset 1500 give cooldown2 2000 − 1500 +
			// 1000 = 1500. An offset of 400 starts it off with 600 left.
			if (params[8] >= params[6]) {
				pattern = 2;
				frame = 1;
				animState = 4;
				cooldown2 = params[7] - params[8] + params[6];
			} else {
				pattern = 0;
				frame = 0;
				animState = -1;
				cooldown2 = params[6] - params[8];
			}
			int halfLength = params[4] * 341 / 2;
			if (init) {
				stats = new int[11];
				for (int i = 0; i < 11; i++) {
					stats[i] = params[i];
				}
				frameBox = new int[4];
				// Only the four right angles set distance. Any other angle keeps the earlier
				// value, which setMode then reads.
				if (degrees == 0) {
					distance = 0;
				} else if (degrees == 90) {
					distance = 5;
				} else if (degrees == 180) {
					distance = 3;
				} else if (degrees == 270) {
					distance = 6;
				}
				contacts = new Actor[15];
				// The body centre is moved half the length along the facing, so the box reaches
				// from the record point outward in the blow direction.
				int x = posX * 341 + (degrees == 90 ? halfLength : degrees == 270 ? -halfLength : 0);
				int y = (960 - posY) * 341 + (degrees == 0 ? halfLength : degrees == 180 ? -halfLength : 0);
				animator = new Animator();
				animator.position = Point.of(x, y);
				animator.bullet = false;
				animator.allowSleep = true;
				animator.linearDamping = 0;
				animator.angularDamping = 8192;
				animator.angle = (360 - degrees) * FixedMath.fullTurn / 360;
				animator.owner = this;
				transform = Matrix.identity();
				tracked = new Vector<>();
				spriteIndex = params[3] + 147;
				animator2 = new Animator2();
			}
			loadFrame(frame);
			// animState −1 means no clip, so the animator2 is reset instead of played.
			if (animState != -1) {
				animator2.setSprite(sprite);
				animator2.play(Animator2.startState, 1);
				animator2.play(animState, -1);
				animator2.setMode(distance);
			} else {
				animator2.rewind();
			}
			if (init) {
				int halfW = (frameWidth - 2) * 341 / 2;
				shape = MotionState.polygon();
				shape.setAsBox(halfW, halfLength);
				shape.friction = 16384;
				shape.restitution = 0;
				// maskBits 0 keeps the blower box from colliding with anything. It acts only on
				// tracked actors.
				shape.maskBits = 0;
			}
			body = FixedMath.world.createBody(animator);
			body.createFixture(shape);
			body.userData = this;
			tracked.removeAllElements();
			break;
		}
		case 28: {
			// Outlined block. The vertices come from the sprite's point list for the frame, and
			// the frame params[4] also picks which stage counter a break advances.
			frame = params[4];
			cameraSlot = 4;
			mode = 2;
			contactCount = 0;
			variant = 10;
			sprite = FixedMath.sprites[params[3] + 105];
			health = FixedMath.mul(Constants.healthTable[variant] << 14, fixedPointOne);
			maxHealth = health;
			dying = false;
			alerted = false;
			if (init) {
				stats = new int[5];
				for (int i = 0; i < 5; i++) {
					stats[i] = params[i];
				}
				contacts = new Actor[15];
				frameBox = new int[4];
				animator = new Animator();
				animator.position = Point.of(posX * 341, (960 - posY) * 341);
				animator.bullet = false;
				animator.allowSleep = true;
				animator.linearDamping = 0;
				animator.angularDamping = 8192;
				animator.owner = this;
				transform = Matrix.identity();
				aimOrigin = Point.empty();
				spriteIndex = params[3] + 105;
				animator2 = new Animator2();
			}
			loadFrame(frame);
			if (init) {
				shape = MotionState.polygon();
				int[] outline = sprite.getPoints(frame, null, 0, -1);
				for (int i = 0; i < outline.length; i += 2) {
					// Sprite points are y-down pixels, so each is scaled by 341 and y is negated
					// for the y-up physics frame. The frame must have an outline, since the loop
					// reads its length.
					shape.addVertex(Point.of(outline[i] * 341, -(outline[i + 1] * 341)));
				}
				shape.friction = 16384;
				shape.restitution = 0;
				shape.density = Constants.densityTable[variant];
			}
			body = FixedMath.world.createBody(animator);
			body.createFixture(shape);
			body.userData = this;
			// A frame 10 block is left without the activate call that the other frames get.
			if (params[4] != 10) {
				body.activate();
			}
			break;
		}
		case 29: {
			// Cannon. It draws its HUD parts during configure, creates the hero shot on init, and
			// keeps its fuse and charge in cooldown2, rotation and power.
			frameBox = new int[4];
			frame = 80;
			cameraSlot = 4;
			sprite = FixedMath.sprites[150];
			mode = 4;
			cooldown2 = 0;
			// FixedMath.div gives a Q14 ratio, so params[5] of 50 yields 8192, half power.
			power = FixedMath.div(params[5], 100);
			alerted = false;
			releaseDelay = -7;
			rotation = 0;
			stats = new int[9];
			for (int i = 0; i < 9; i++) {
				stats[i] = params[i];
			}
			// Frame 2's first point pair is the base pivot, stored in the shared baseOrigin.
			baseOrigin = sprite.getPoints(2, null, 0, -1);
			int baseX = posX + baseOrigin[0];
			// cameraY is rounded to whole pixels the same way before it is added to the base
			// point.
			int baseY = posY + baseOrigin[1] + (FixedMath.cameraY + (FixedMath.ONE >> 1) >> 14);
			if (init) {
				int width = sprite.widthOf(81);
				int height = sprite.heightOf(81);
				int centerX = width / 2 + sprite.xOf(81);
				int centerY = height / 2 + sprite.yOf(81);
				// loadFrame(4) is what creates bodyRenderer, which the draw call below needs. The
				// first configure of a cannon must therefore use init true.
				loadFrame(4);
				brain = new HudItem(sprite.copyFramePixels(81, sprite.palette, null, 2), width, height, centerX,
						centerY, 1, 0);
				int extraW = sprite.widthOf(5);
				int extraH = sprite.heightOf(5);
				hudExtra = new HudItem(sprite.copyFramePixels(5, sprite.palette, null, 2), extraW, extraH, 0, 0, 1, 0);
				int altW = sprite.widthOf(8);
				int altH = sprite.heightOf(8);
				altSprite = new HudItem(sprite.copyFramePixels(8, sprite.palette, null, 2), altW, altH, 0, 0, 1, 0);
			}
			// The barrel matrix uses params[4] degrees as given, not 360 minus them as body angles
			// do.
			transform = Matrix.fromAngle(params[4] * FixedMath.fullTurn / 360);
			bodyRenderer.draw(transform, baseX, baseY);
			// 23870 is the muzzle offset along the barrel. The rotated offset is scaled by
			// rangeScale and rounded to whole pixels, like every other HUD offset here.
			Point muzzle = transform.apply(Point.of(23870, 0));
			altSprite.draw(transform,
					baseX + (FixedMath.mul(muzzle.x, Tuning.rangeScale) + (FixedMath.ONE >> 1) >> 14),
					baseY + (FixedMath.mul(muzzle.y, Tuning.rangeScale) + (FixedMath.ONE >> 1) >> 14));
			if (init) {
				// Spawns the projectile actor at the muzzle.
				int[] shotParams = new int[4];
				shotParams[0] = nextId;
				shotParams[1] = posX + baseOrigin[0]
						+ (FixedMath.mul(muzzle.x, Tuning.rangeScale) + (FixedMath.ONE >> 1) >> 14);
				shotParams[2] = posY + baseOrigin[1]
						+ (FixedMath.mul(muzzle.y, Tuning.rangeScale) + (FixedMath.ONE >> 1) >> 14);
				// Shot kinds above 5 are replaced by kind 3 for the hero shot.
				shotParams[3] = params[3] > 5 ? 3 : params[3];
				(FixedMath.hero = new Actor()).configureDefault(9, shotParams);
				// id (from shotParams[0]) and sortKey both get the same nextId value, which
				// advances once. The hero shot is not linked into a layer here.
				FixedMath.hero.sortKey = nextId++;
				FixedMath.hero.inInset = true;
			}
			// The dial is drawn pulled back along the barrel in proportion to power, using 27280
			// per unit of power.
			Point recoilOffset = transform.apply(Point.of(-FixedMath.mul(power, 27280), 0));
			brain.draw(transform,
					baseX + (FixedMath.mul(recoilOffset.x, Tuning.rangeScale) + (FixedMath.ONE >> 1) >> 14),
					baseY + (FixedMath.mul(recoilOffset.y, Tuning.rangeScale) + (FixedMath.ONE >> 1) >> 14));
			// The needle turns by −power × 2048 in Q14, so full power 16384 turns it by 2048.
			Matrix tilt = Matrix.fromAngle(-FixedMath.mul(power, 2048)).multiply(transform);
			hudExtra.draw(tilt, 0, 0);
			break;
		}
		default:
			// Unknown states become 0 with mode 2 and no body, so update unlinks them on their
			// first frame.
			this.state = 0;
			mode = 2;
			break;
		}
		// Every state except −5 reaches this shift, which turns pixel positions into Q14.
		posX <<= 14;
		posY <<= 14;
		// Body-backed actors get their renderer placed and painted once immediately, so they have
		// an image before their first update.
		if (bodyRenderer != null && body != null) {
			render();
			bodyRenderer.update();
			bodyRenderer.draw();
		}
	}

	private static Actor createSpawn(int x, int y, Renderer sprite, int anim, int spare, int energy) {
		// Builds a state −1 fading spawn in layer 1 from pixel coordinates. energy becomes the
		// fade step, so 0 keeps it fully opaque.
		int[] data = new int[6];
		// data[0] and the id passed to create both get the current nextId, which then advances once.
		data[0] = nextId;
		data[1] = x;
		data[2] = y;
		// 255 becomes the spawn's cooldown2, and energy its duration.
		data[3] = 255;
		data[4] = energy;
		// Animation 2 of sprite table slot 1 sorts with mode 1, below the mode 4 used for every
		// other spawn.
		data[5] = sprite == FixedMath.sprites[1] && anim == 2 ? 1 : 4;
		// create runs configure before the sprite is set, so case −1 builds an animator2 without a
		// sprite. setSprite and play follow here.
		Actor spawn = create(-1, 1, data, nextId++);
		spawn.sprite = sprite;
		spawn.animator2.setSprite(sprite);
		spawn.animator2.play(anim, 1);
		return spawn;
	}

	public static final Actor createEffect(int x, int y, int energy, int kind, int uid) {
		// Builds a state −5 Swarm effect in layer 1 at pixel x, y. configure reads data[3] as the
		// sprite table index and data[4] and data[5] as the two Swarm values.
		int[] data = new int[6];
		data[0] = nextId;
		data[1] = x;
		data[2] = y;
		data[3] = 5;
		data[4] = 0;
		data[5] = 4;
		return create(-5, 1, data, nextId++);
	}

    /**
     * Per-frame update: syncs the position from the physics body, then runs
     * the behaviour that belongs to the actor's state.
     */
    final void update() {
        // Set when this frame's arena test zeroed health, so the distance 4 clamp further down
        // leaves that 0 alone.
        boolean leftArena = false;
        if (this.body != null) {
            Point position = this.body.position();
            this.bodyX = this.posX = FixedMath.mul(position.x, rangeScale);
            // Screen y is physics y mirrored about 15728640, which is 960 << 14, so physics y
            // grows upward and screen y downward. bodyX and bodyY receive the same values as
            // posX and posY, and the effect spawns below read them as the actor's position.
            bodyY = this.posY = 15728640 - FixedMath.mul(position.y, rangeScale);
            position.recycle();
            // A health of -1 counts as alive here, like any positive value. In 14-bit fixed point,
            // the x limits are 2200 and -400 (36044800 / 16384 and 6553600 / 16384), and bodyY
            // above 15728640 means physics y below zero. leftArena later stops the distance-4
            // clamp from bringing health back to 1.
            if ((health > 0 || health == -1) && (bodyY > 15728640 || this.bodyX > 36044800 || this.bodyX < -6553600)) {
                health = 0;
                leftArena = true;
                // alive is set before swapTrails, so leaving the arena triggers it at most once,
                // the same guard used at every other call.
                if (state == 9 && !alive && pattern == 2) {
                    alive = true;
                    currentTrail.swapTrails();
                    if (distance != 8 && !FixedMath.hintShown && !collectedBonus) {
                        FixedMath.playCue(2108);
                    }
                }
            }
            // A hidden body's health is zeroed on every frame, after the arena test.
            if (this.hidden) {
                health = 0;
            }
        }

        switch (state) {
            case -5:
                // The effect actor removes itself once its Swarm reports finished. Until then it
                // advances the effect each frame.
                if (effect.finished) {
                    unlink();
                    break;
                }
                effect.update();
                break;

            case -4:
                if (pattern == 0) {
                    // While FixedMath.state is 5 or 6 the projectile hops (animation 21), and
                    // while it is 7 or 8 it plays animation 22. Otherwise it follows the launcher.
                    if (FixedMath.state != 5 && FixedMath.state != 6) {
                        if (FixedMath.state != 7 && FixedMath.state != 8) {
                            if (!FixedMath.inputLocked) {
                                // While the player's animation is not 5, the projectile is placed
                                // on the player's first anchor point and launched toward the
                                // current player's aimPoint. launch sets pattern 1, so this branch
                                // runs for one frame.
                                if (FixedMath.player.animator2.current != 5) {
                                    setPosition((FixedMath.player.framePoints[0] << 14) + FixedMath.player.posX,
                                            (FixedMath.player.framePoints[1] << 14) + FixedMath.player.posY);
                                    // (frameWidth / 2) << 14, since division binds before the shift.
                                    // The target y is mirrored the same way as posY.
                                    launch(FixedMath.mul(FixedMath.players[FixedMath.currentPlayer].aimPoint.x, rangeScale) + 1966080 + (frameWidth / 2 << 14),
                                            15728640 - FixedMath.mul(FixedMath.players[FixedMath.currentPlayer].aimPoint.y, rangeScale), 1200);
                                    animState = 24;
                                    this.animator2.play(animState, -1);
                                }
                                break;
                            }
                            // Once a trail is recording, the projectile moves to mode 3 in layer
                            // 1, unless it is already at mode 4.
                            if (trailRecording && mode != 4) {
                                unlink();
                                mode = 3;
                                insertIntoLayer(this, 1);
                                break;
                            }
                            // Facing animations 9 to 19 (chosen in draw) give way to animation 20
                            // once, and the projectile re-sorts with mode 1.
                            if (animState >= 9 && animState <= 19) {
                                animState = 20;
                                this.animator2.play(animState, 1);
                                unlink();
                                mode = 1;
                                insertIntoLayer(this, 1);
                                break;
                            }
                            if (this.animator2.isFinished()) {
                                this.animator2.play(7, -1);
                            }
                            break;
                        }
                        animState = 22;
                        this.animator2.play(animState, -1);
                        break;
                    }
                    animState = 21;
                    this.animator2.play(animState, 1);
                    // This runs on every frame FixedMath.state is 5 or 6. Each such frame queues
                    // another 700 event with a new hopCount value and flips alerted.
                    bounce(700, hopCount++);
                    alerted = !alerted;
                    break;
                }
                if (pattern == 1) {
                    /* Fly towards the aim point. */
                    int dx = aimPoint.x - this.body.transform.origin.x;
                    // dx times the sign of velocity.x stays non-negative until the body passes the
                    // target. Passing it or coming within 64 units counts as arrival.
                    if (Math.abs(dx) >= 64 && dx * (this.body.velocity.x < 0 ? -1 : 1) >= 0) {
                        // If the remaining gap is shorter than one step of velocity × stepTime,
                        // velocity becomes gap × 27 (Physics.stepsPerSecond, 27.0) so the actor homes in.
                        // Otherwise velocity.y loses 20 × stepTime each frame (327680 is 20 ×
                        // 16384), like gravity.
                        if (Math.abs(dx) < Math.abs(FixedMath.mul(this.body.velocity.x, stepTime))) {
                            this.body.velocity.x = FixedMath.mul(dx, Physics.stepsPerSecond);
                            this.body.velocity.y = FixedMath.mul(aimPoint.y - this.body.transform.origin.y, Physics.stepsPerSecond);
                            break;
                        }
                        this.body.velocity.y -= FixedMath.mul(327680, stepTime);
                        break;
                    }
                    /* Arrived. */
                    this.body.setTransform(aimPoint, 0);
                    this.body.velocity.x = 0;
                    this.body.velocity.y = 0;
                    this.body.turnRate = 0;
                    this.body.setActive(true);
                    pattern = 0;
                    animState = 7;
                    this.animator2.play(animState, -1);
                    // Uses the same (value + ONE / 2) >> 14 conversion as every pixel
                    // position in this method.
                    stats[1] = this.posX + (FixedMath.ONE >> 1) >> 14;
                    stats[2] = this.posY + (FixedMath.ONE >> 1) >> 14;
                    // Locking input here stops the pattern 0 branch from launching again.
                    FixedMath.inputLocked = true;
                    break;
                }
                if (pattern == 4) {
                    int dy = aimPoint.y - this.body.transform.origin.y;
                    // Landing from a bounce: the body counts as arrived once it is moving down and
                    // at most 64 units above the target height.
                    if (this.body.velocity.y < 0 && dy > -64) {
                        this.body.setTransform(aimPoint, 0);
                        this.body.velocity.x = 0;
                        this.body.velocity.y = 0;
                        this.body.turnRate = 0;
                        this.body.setActive(true);
                        pattern = 0;
                        break;
                    }
                    int step = FixedMath.mul(this.body.velocity.y, stepTime);
                    // If one step of downward motion would pass the target, velocity is set to
                    // cover exactly dy in one step. Otherwise gravity of 20 per second keeps
                    // acting.
                    if (step < 0 && dy > step) {
                        this.body.velocity.y = FixedMath.mul(aimPoint.y - this.body.transform.origin.y, Physics.stepsPerSecond);
                    } else {
                        this.body.velocity.y -= FixedMath.mul(327680, stepTime);
                    }
                    // The frame is reloaded only when the animation has moved on, to avoid
                    // re-imaging every frame.
                    int newFrame = this.animator2.frame();
                    if (newFrame != frame) {
                        frame = newFrame;
                        loadFrame(newFrame);
                    }
                }
                break;

            case -3:
                break;

            case -1:
                // The alpha fades by duration per frame, floored at 0. For example, 255 with a
                // step of 20 goes 235, 215, and so on, and reaches 0 on the 13th frame.
                cooldown2 = 0 < cooldown2 - duration ? cooldown2 - duration : 0;
                if (this.dying) {
                    unlink();
                    break;
                }
                // Removal takes two frames. The frame the animation finishes only sets dying,
                // and the next frame unlinks, so the last frame is shown.
                if (this.animator2.isFinished()) {
                    this.dying = true;
                }
                break;

            case 0:
                // State 0 never draws or moves. Once it has no body it just leaves its list, and
                // return skips the animator tick.
                if (this.body == null) {
                    unlink();
                }
                return;

            case 2:
                // dying marks that the death sequence has begun, so this branch runs once.
                if (health == 0 && !this.dying) {
                    // The spawn position is the body position rounded to whole pixels by adding
                    // half of ONE before the shift.
                    FixedMath.spawnFx(500, this.bodyX + (FixedMath.ONE >> 1) >> 14, bodyY + (FixedMath.ONE >> 1) >> 14);
                    this.dying = true;
                    // variant / 2 truncates. Variants 0 and 1 share FixedMath.sprites[42] and popup 19;
                    // variants 2 and 3 share FixedMath.sprites[43] and popup 20.
                    this.animator2.setSprite(FixedMath.sprites[41 + variant / 2 + 1]);
                    this.animator2.play(0, 1);
                    // The block re-sorts to mode 4 in layer 1 so its break animation sorts after
                    // mode 2 actors. Once that animation finishes, the move to layer 3 releases
                    // its body.
                    unlink();
                    mode = 4;
                    insertIntoLayer(this, 1);
                    FixedMath.showPopup(19 + variant / 2, 3);
                    break;
                }
                if (this.dying && this.animator2.isFinished()) {
                    unlink();
                    insertIntoLayer(this, 3);
                }
                break;

            case 3:
                // A live creature picks animation 1 or 3 at random on the first frame after it
                // turns alive, shows a popup by size class (26, 25, 25, 24), and then follows up
                // with looping animation 2 or 4.
                if (health > 0) {
                    if (alive) {
                        if (animState < 1) {
                            animState = -1;
                            if (FixedMath.randomInt(0, 2) == 0) {
                                this.animator2.play(Animator2.startState, 1);
                                this.animator2.play(1, 1);
                            } else {
                                this.animator2.play(Animator2.startState, 1);
                                this.animator2.play(3, 1);
                            }
                            if (distance == 0) {
                                FixedMath.showPopup(26, 3);
                            }
                            if (distance == 1) {
                                FixedMath.showPopup(25, 3);
                            }
                            if (distance == 2) {
                                FixedMath.showPopup(25, 3);
                            }
                            if (distance == 3) {
                                FixedMath.showPopup(24, 3);
                            }
                        } else if (animState == 1 && this.animator2.isFinished()) {
                            animState = -1;
                            this.animator2.play(Animator2.startState, 1);
                            this.animator2.play(2, -1);
                        } else if (animState == 3 && this.animator2.isFinished()) {
                            animState = -1;
                            this.animator2.play(Animator2.startState, 1);
                            this.animator2.play(4, -1);
                        }
                    }
                    // animState is copied from animator2 after the reactions set it to −1, so a
                    // newly started animation 1 or 3 is stored here and tested for completion on
                    // later frames.
                    if (animState == this.animator2.current && frame == this.animator2.frame()) {
                        break;
                    }
                    animState = this.animator2.current;
                    frame = this.animator2.frame();
                    loadFrame(frame);
                    break;
                }
                if (health == 0) {
                    if (!this.dying) {
                        FixedMath.spawnFx(5000, this.bodyX + (FixedMath.ONE >> 1) >> 14, bodyY + (FixedMath.ONE >> 1) >> 14);
                        // strayDeaths counts creature deaths until the hint is shown. From the
                        // second death on, an extra 1000 effect appears 25 pixels higher, and from
                        // the third on cue 2096 also plays.
                        if (!FixedMath.hintShown) {
                            FixedMath.strayDeaths++;
                        }
                        if (FixedMath.strayDeaths > 1) {
                            FixedMath.spawnFx(1000, this.bodyX + (FixedMath.ONE >> 1) >> 14,
                                    (bodyY + (FixedMath.ONE >> 1) >> 14) - 25);
                            if (FixedMath.strayDeaths > 2) {
                                FixedMath.playCue(2096);
                            }
                        }
                        this.animator2.setSprite(FixedMath.sprites[1]);
                        this.animator2.play(1, 1);
                        this.dying = true;
                        unlink();
                        mode = 4;
                        insertIntoLayer(this, 1);
                        FixedMath.showPopup(28, 6);
                        // The death is counted, effects spawned and the body moved to mode 4 in
                        // one frame. The following frames wait for the sprite table slot 1
                        // animation 1 to finish.
                        if (FixedMath.bonusActive) {
                            FixedMath.playCue(2114);
                        }
                        break;
                    }
                    if (this.animator2.isFinished()) {
                        unlink();
                        insertIntoLayer(this, 3);
                        return;
                    }
                }
                break;

            case 5:
                return;

            case 6:
                return;

            case 8:
                // launcherFrame is static, so every state-8 actor shares it. loadFrame runs only when
                // the chosen frame differs from it: 82 when hidden, 3 when visible and aimed, 81
                // otherwise. When the outer test passes but neither inner one does, the frame
                // stays as it was.
                if (mode == 1) {
                    /* Pick the visor frame. */
                    if (FixedMath.health != 0
                            && (FixedMath.isTouching || FixedMath.cameraX == FixedMath.targetX && FixedMath.cameraY == FixedMath.targetY)
                            && FixedMath.ready && (FixedMath.state == 3 || FixedMath.state == 4) && FixedMath.onGround
                            && (FixedMath.current == null || !FixedMath.current.canAct()) && !FixedMath.busy) {
                        if (FixedMath.health != 0 && FixedMath.hidden && launcherFrame != 82) {
                            loadFrame(82);
                            launcherFrame = 82;
                        } else if (FixedMath.health != 0 && !FixedMath.hidden
                                && (FixedMath.isTouching || FixedMath.cameraX == FixedMath.targetX && FixedMath.cameraY == FixedMath.targetY)
                                && FixedMath.ready && launcherFrame != 3) {
                            loadFrame(3);
                            launcherFrame = 3;
                        }
                    } else if (launcherFrame != 81) {
                        loadFrame(81);
                        launcherFrame = 81;
                    }
                    // A locked input stops the pull animation by playing −1.
                    if (FixedMath.inputLocked) {
                        this.animator2.play(-1, 1);
                    } else if (!FixedMath.inputLocked && this.animator2.current == 5) {
                        if (FixedMath.fireHeld) {
                            // rotation grows by 65536, which is 4 × 16384, on each frame fire is
                            // held. Reaching posX caps it and starts animation 6.
                            rotation += 65536;
                        }
                        // framePoints is refreshed on every frame of animation 5. State -4 reads
                        // the player's copy to place itself.
                        framePoints = this.sprite.getPoints(55, null, 0, -1);
                        if (rotation > this.posX) {
                            rotation = this.posX;
                            this.animator2.play(6, 1);
                        }
                    }
                } else if (mode == 4 && this.animator2.isFinished()) {
                    // animState −1 after the mode 4 animation ends lets draw's state 8 branch
                    // decide from isFinished and levelActive whether to paint it.
                    animState = -1;
                }
                // flashTimer is static and cycles from 0 to 1500 dt units only while screen 1
                // shows; any other screen holds it at 0.
                if (FixedMath.screen != 1) {
                    flashTimer = 0;
                    break;
                }
                if ((flashTimer += FixedMath.dt) > 1500) {
                    flashTimer = 0;
                }
                break;

            case 9:
                // Movement runs only with a body and while the game is not paused, or paused but
                // still taking input.
                if (this.body != null && (!FixedMath.pausedGame || FixedMath.allowInput)) {
                    if (pattern == 0) {
                        /* Idle. */
                        if (idleDelay > 0) {
                            // While idleDelay is positive the closing animator tick is skipped, so
                            // the idle animation waits.
                            idleDelay -= FixedMath.dt;
                            if (idleDelay < 0) {
                                idleDelay = 0;
                            }
                        }
                    } else if (pattern == 1) {
                        /* Fly towards the aim point. */
                        int dx = aimPoint.x - this.body.transform.origin.x;
                        if (Math.abs(dx) >= 64 && dx * (this.body.velocity.x < 0 ? -1 : 1) >= 0) {
                            if (Math.abs(dx) < Math.abs(FixedMath.mul(this.body.velocity.x, stepTime))) {
                                this.body.velocity.x = FixedMath.mul(dx, Physics.stepsPerSecond);
                                this.body.velocity.y = FixedMath.mul(aimPoint.y - this.body.transform.origin.y, Physics.stepsPerSecond);
                            } else {
                                this.body.velocity.y -= FixedMath.mul(327680, stepTime);
                            }
                        } else {
                            /* Arrived. */
                            this.body.setTransform(aimPoint, 0);
                            this.body.velocity.x = 0;
                            this.body.velocity.y = 0;
                            this.body.turnRate = 0;
                            this.body.setActive(true);
                            pattern = 0;
                            if (FixedMath.players[FixedMath.currentPlayer] == this) {
                                animState = 1;
                                FixedMath.ready = true;
                                this.animator2.play(1, -1);
                            } else {
                                this.animator2.play(0, -1);
                                // A random delay of roughly 0 to 450 less this frame's dt, never
                                // negative, staggers when waiting shots start their idle
                                // animation.
                                idleDelay = 0 > FixedMath.randomInt(0, 450) - FixedMath.dt ? 0 : FixedMath.randomInt(0, 450) - FixedMath.dt;
                            }
                        }
                    } else if (pattern == 3) {
                        // Flies to aimPoint like pattern 1. On arrival it waits until the launcher
                        // is ready and is then thrown toward the player, continuing in pattern 1.
                        int dx = aimPoint.x - this.body.transform.origin.x;
                        if (Math.abs(dx) >= 64 && dx * (this.body.velocity.x < 0 ? -1 : 1) >= 0) {
                            if (Math.abs(dx) < Math.abs(FixedMath.mul(this.body.velocity.x, stepTime))) {
                                this.body.velocity.x = FixedMath.mul(dx, Physics.stepsPerSecond);
                                this.body.velocity.y = FixedMath.mul(aimPoint.y - this.body.transform.origin.y, Physics.stepsPerSecond);
                            } else {
                                this.body.velocity.y -= FixedMath.mul(327680, stepTime);
                            }
                        } else {
                            this.body.setTransform(aimPoint, 0);
                            // The throw waits until the launcher has played animation 8 to its last
                            // frame; distance 5 skips the wait. Until then the actor is pinned to
                            // aimPoint every frame.
                            if (distance != 5 && FixedMath.player.animator2.current != 8) {
                                FixedMath.player.animator2.play(8, 1);
                            } else if (distance == 5 || FixedMath.player.animator2.current == 8
                                    && FixedMath.player.animator2.frame() >= FixedMath.player.animator2.length() - 1) {
                                /* Get thrown towards the player. */
                                aimPoint.x = FixedMath.mul(FixedMath.player.posX + 1146880, 341);
                                aimPoint.y = FixedMath.mul(15728640 - (FixedMath.player.posY + (baseOrigin[1] << 14)), 341);
                                int throwX = aimPoint.x - this.body.transform.origin.x;
                                int throwY = aimPoint.y - this.body.transform.origin.y;
                                // throwY is forced to be non-positive, so the value passed to
                                // fixedSqrt, -2 × 20 × throwY, is never negative.
                                if (throwY > 0) {
                                    throwY = -throwY;
                                }
                                // The vertical launch speed comes from fixedSqrt less half a
                                // gravity step. The horizontal speed is 20 × throwX / vy, and the
                                // flight time is throwX / vx.
                                this.body.velocity.y = FixedMath.fixedSqrt(-2 * FixedMath.mul(327680, throwY)) - FixedMath.mul(327680, stepTime) / 2;
                                this.body.velocity.x = FixedMath.div(FixedMath.mul(327680, throwX), this.body.velocity.y);
                                int flightTime = FixedMath.div(throwX, this.body.velocity.x);
                                // turnRate spreads one FixedMath.fullTurn of rotation over the flight
                                // time.
                                this.body.turnRate = FixedMath.div(FixedMath.fullTurn, flightTime);
                                // The body is stopped and switched off so the hand-set velocity
                                // and spin are not disturbed until arrival reactivates it.
                                this.body.stop();
                                this.body.setActive(false);
                                pattern = 1;
                                this.animator2.play(9, 1);
                            }
                        }
                    } else if (pattern == 4) {
                        int dy = aimPoint.y - this.body.transform.origin.y;
                        if (this.body.velocity.y < 0 && dy > -64) {
                            this.body.setTransform(aimPoint, 0);
                            this.body.velocity.x = 0;
                            this.body.velocity.y = 0;
                            this.body.turnRate = 0;
                            this.body.setActive(true);
                            pattern = 0;
                            if (FixedMath.players[FixedMath.currentPlayer] == this) {
                                this.animator2.play(1, -1);
                            } else {
                                this.animator2.play(0, -1);
                            }
                        } else {
                            int step = FixedMath.mul(this.body.velocity.y, stepTime);
                            if (step < 0 && dy > step) {
                                this.body.velocity.y = FixedMath.mul(aimPoint.y - this.body.transform.origin.y, Physics.stepsPerSecond);
                            } else {
                                this.body.velocity.y -= FixedMath.mul(327680, stepTime);
                            }
                        }
                    } else if (pattern == 2) {
                        // A downward push of 3.0 times the body's speed (49152 is 3.0 in Q14) is
                        // applied on every flying frame.
                        this.body.push(Point.of(0, -FixedMath.mul(49152, this.body.speed())));
                        Point velocity = this.body.linearVelocity();
                        // Each flying frame offers a marker to the current trail. add() itself
                        // drops shots that are alive or touching.
                        currentTrail.add(this);
                        // The first frame with a contact after age reaches 1 turns the actor
                        // alive, and alive keeps swapTrails to one call.
                        if (contactCount > 0 && age >= 1) {
                            if (!alive) {
                                alive = true;
                                currentTrail.swapTrails();
                            }
                            // Health drains by 4096 × dt per frame while velocity is within squared
                            // length 164, or while the body touches an immovable body, down to 0.
                            if (health > 0 && (FixedMath.mul(velocity.x, velocity.x) + FixedMath.mul(velocity.y, velocity.y) < 164
                                    || this.body.touchingStatic && this.body.onGround)) {
                                health -= 4096 * FixedMath.dt;
                            }
                        }
                        if (distance == 4) {
                            if (alive && health > 0) {
                                // * binds before <<, so this is (4096 × dt) << 1, twice the normal
                                // drain, applied only after the shot turned alive.
                                health -= 4096 * FixedMath.dt << 1;
                            }
                            // Distance 4 cannot die by draining. Health is held at 1, and a spawn
                            // is made on every frame the drain pulls it to 1 or below. It reaches
                            // 0 only when animation 3 or 6 finishes, further down, or by a knockout
                            // or maxAge, and that 0 is left alone so it dies. After leaving the
                            // arena this clamp no longer applies.
                            if (health <= 1 && health != 0 && !leftArena) {
                                health = 1;
                                if (animState == 4) {
                                    this.animator2.play(3, 1);
                                    this.animator2.setFrame(1);
                                }
                                alerted = true;
                                createSpawn(this.posX + (FixedMath.ONE >> 1) >> 14, this.posY + (FixedMath.ONE >> 1) >> 14,
                                        FixedMath.sprites[1], 2, 255, 0);
                            }
                        }
                        if (distance == 7 && duration >= 9) {
                            health = 0;
                        }
                        // An alerted distance 2 shot dives straight down at 20 once its animation
                        // ends in the air, and a downward force of 10.0 at its lowest local point
                        // is added on every frame.
                        if (distance == 2 && alerted) {
                            if (this.animator2.isFinished() && !this.body.isTouching()) {
                                this.body.velocity.x = 0;
                                this.body.velocity.y = -327680;
                                this.body.gravityMode = 1;
                            }
                            Point force = Point.of(0, -163840);
                            Point arm = Point.of(0, -this.body.radius);
                            Point point = Transform.apply(this.body.transform, arm);
                            this.body.pushAt(force, point);
                            force.recycle();
                            arm.recycle();
                            point.recycle();
                        } else if (!alive && FixedMath.mul(velocity.x, velocity.x) + FixedMath.mul(velocity.y, velocity.y) > 164) {
                            // Until alive, a body whose velocity is farther than squared length 164
                            // is turned in place to the angle of the negated velocity, keeping its
                            // origin.
                            velocity.negate();
                            this.body.setTransform(this.body.transform.origin, FixedMath.angleOf(velocity.x, velocity.y));
                        } else if (distance == 2 && alive) {
                            Point force = Point.of(0, -163840);
                            Point arm = Point.of(0, -this.body.radius);
                            Point point = Transform.apply(this.body.transform, arm);
                            this.body.pushAt(force, point);
                            force.recycle();
                            arm.recycle();
                            point.recycle();
                        }
                        // useAbility sets cooldown2 to 1, so the jump fires on the next frame:
                        // velocity becomes (14, 14) in Q14 with gravityMode 1.
                        if (distance == 5 && animState == 3) {
                            cooldown2--;
                            if (cooldown2 == 0) {
                                this.body.velocity.x = 229376;
                                this.body.velocity.y = 229376;
                                this.body.gravityMode = 1;
                            }
                            if (this.animator2.isFinished()) {
                                this.animator2.play(2, -1);
                            }
                        }
                        // The distance 3 boost pushes up by 9.0 times speed while cooldown2 counts
                        // down from the 12 set by useAbility. It ends early once velocity.x drops
                        // below 19.0 (311296).
                        if (distance == 3 && alerted && cooldown2 > 0) {
                            cooldown2--;
                            this.body.push(Point.of(0, FixedMath.mul(147456, this.body.speed())));
                            if (this.body.velocity.x < 311296) {
                                cooldown2 = 0;
                            }
                        }
                        // age grows only while the body moves, so a resting shot never times out
                        // through maxAge.
                        if (this.body.speed() > 0) {
                            age += FixedMath.dt;
                            if (age > FixedMath.maxAge) {
                                health = 0;
                            }
                        }
                        // return skips the animator tick for this frame once health has gone
                        // negative.
                        if (health < 0) {
                            health = 0;
                            return;
                        }
                    }
                }
                if (health > 0) {
                    if (alive) {
                        if (distance == 2 && alerted) {
                            if (this.animator2.current == 3 && this.body.isTouching()) {
                                // 15565 is 0.95 of 16384, so a body whose y axis points within
                                // roughly 18 degrees of straight up lands upright with animation
                                // 6, and any other landing plays animation 4.
                                if (this.body.transform.rotation.yAxis.y >= 15565) {
                                    this.animator2.play(6, 1);
                                } else {
                                    animState = -1;
                                    this.animator2.play(Animator2.startState, 1);
                                    this.animator2.play(4, -1);
                                }
                                createSpawn(this.posX + (FixedMath.ONE >> 1) >> 14, this.posY + (FixedMath.ONE >> 1) >> 14,
                                        this.sprite, 5, 255, 20);
                                FixedMath.showPopup(12, 4);
                                /* Push the actors next to this one aside. */
                                Point position = this.body.position();
                                Point point = Point.of(0, 0);
                                Point force = Point.of(0, 0);
                                Box area = new Box();
                                this.body.bounds(area, this.body.transform);
                                // The search area keeps the body's vertical bounds but narrows x
                                // to 2.0 either side of its centre.
                                area.min.x = position.x - 32768;
                                area.max.x = position.x + 32768;
                                Box otherArea = new Box();
                                for (Actor other = actors[1]; other != null; other = other.next) {
                                    // Static scenery (5, 6), path movers (11, 16) and bodiless
                                    // actors are not shoved.
                                    if (other.state != 5 && other.state != 6 && other.state != 11 && other.state != 16
                                            && other.body != null && other != this) {
                                        other.body.bounds(otherArea, other.body.transform);
                                        if (area.overlaps(otherArea)) {
                                            int side = other.body.transform.origin.x - position.x;
                                            // Actors within 1 unit of directly above or below get
                                            // no push. Others receive ±8192000 (500.0) sideways at
                                            // their own x and this actor's height.
                                            if (side < -1) {
                                                point.x = other.body.transform.origin.x;
                                                point.y = position.y;
                                                force.x = -8192000;
                                                force.y = 0;
                                                other.body.pushAt(force, point);
                                            } else if (side > 1) {
                                                point.x = other.body.transform.origin.x;
                                                point.y = position.y;
                                                force.x = 8192000;
                                                force.y = 0;
                                                other.body.pushAt(force, point);
                                            }
                                        }
                                    }
                                }
                                force.recycle();
                                point.recycle();
                            }
                        } else if (animState < 4 && (distance != 4 || health != 1) && (distance != 5 || animState != 3)) {
                            animState = -1;
                            this.animator2.play(Animator2.startState, 1);
                            this.animator2.play(4, -1);
                        }
                    }
                    // Frame data is reloaded only when the animation or its frame changed since
                    // the last update.
                    if (animState != this.animator2.current || frame != this.animator2.frame()) {
                        animState = this.animator2.current;
                        frame = this.animator2.frame();
                        loadFrame(frame);
                    }
                    // Besides a knockout, maxAge or leaving the arena, this is the only way
                    // distance 4 reaches health 0.
                    if (distance == 4 && (animState == 3 || animState == 6) && this.animator2.isFinished()) {
                        health = 0;
                        explode();
                    }
                    break;
                }
                if (health == 0) {
                    if (!this.dying) {
                        // Distance 1 when alerted, and distance 4, keep their own sprite for death
                        // animation 5 and show no popup. All others switch to FixedMath.sprites[1].
                        if (distance == 1 && alerted || distance == 4) {
                            this.animator2.play(5, 1);
                            animState = 5;
                        } else {
                            this.animator2.setSprite(FixedMath.sprites[1]);
                            this.animator2.play(1, 1);
                        }
                        this.dying = true;
                        unlink();
                        mode = 4;
                        insertIntoLayer(this, 1);
                        if (distance != 4 && (distance != 1 || !alerted)) {
                            FixedMath.showPopup(28, 6);
                        }
                        break;
                    }
                    if (this.animator2.isFinished()) {
                        // An actor that never turned alive still calls swapTrails once when
                        // removed, except at distance 1.
                        if (!alive && distance != 1 && pattern == 2) {
                            currentTrail.swapTrails();
                        }
                        unlink();
                        // Distance 8 clones are only unlinked, so they are not handed to layer 3.
                        if (distance != 8) {
                            insertIntoLayer(this, 3);
                        }
                        return;
                    }
                }
                break;

            case 11: {
                if (!FixedMath.pausedGame || FixedMath.allowInput) {
                    if (pattern == 0) {
                        /* Swing between the two end points. */
                        int weightEnd = (FixedMath.cos(this.angle) >> 1) + 8192;
                        int weightOrigin = 16384 - weightEnd;
                        Point target = Point.of(FixedMath.mul(weightEnd, this.aimEnd.x) + FixedMath.mul(weightOrigin, this.aimOrigin.x),
                                FixedMath.mul(weightEnd, this.aimEnd.y) + FixedMath.mul(weightOrigin, this.aimOrigin.y));
                        Point origin = this.body.transform.origin;
                        Point velocity = Point.of(target.x - origin.x, target.y - origin.y);
                        // Setting velocity to the gap times steps per second moves the body onto
                        // the target in one physics step, so the simulation still resolves
                        // contacts on the way.
                        velocity.x = FixedMath.mul(velocity.x, Physics.stepsPerSecond);
                        velocity.y = FixedMath.mul(velocity.y, Physics.stepsPerSecond);
                        this.body.setVelocity(velocity);
                        velocity.recycle();
                        target.recycle();
                    } else if (pattern == 1) {
                        /* Circle around the origin point. */
                        Point arm = Point.of(this.aimEnd.x - this.aimOrigin.x, this.aimEnd.y - this.aimOrigin.y);
                        Matrix rotation = Matrix.fromAngle(-this.angle);
                        Point target = rotation.apply(arm);
                        target.x += this.aimOrigin.x;
                        target.y += this.aimOrigin.y;
                        Point origin = this.body.transform.origin;
                        Point velocity = Point.of(target.x - origin.x, target.y - origin.y);
                        velocity.x = FixedMath.mul(velocity.x, Physics.stepsPerSecond);
                        velocity.y = FixedMath.mul(velocity.y, Physics.stepsPerSecond);
                        this.body.setVelocity(velocity);
                        velocity.recycle();
                        target.recycle();
                        rotation.recycle();
                        arm.recycle();
                    } else if (pattern == 2) {
                        Point arm = Point.of(this.aimEnd.x - this.aimOrigin.x, this.aimEnd.y - this.aimOrigin.y);
                        Matrix rotation = Matrix.fromAngle(this.angle);
                        Point target = rotation.apply(arm);
                        target.x += this.aimOrigin.x;
                        target.y += this.aimOrigin.y;
                        Point origin = this.body.transform.origin;
                        Point velocity = Point.of(target.x - origin.x, target.y - origin.y);
                        velocity.x = FixedMath.mul(velocity.x, Physics.stepsPerSecond);
                        velocity.y = FixedMath.mul(velocity.y, Physics.stepsPerSecond);
                        this.body.setVelocity(velocity);
                        velocity.recycle();
                        target.recycle();
                        rotation.recycle();
                        arm.recycle();
                    } else if (pattern == 3) {
                        /* Circle and keep facing along the path. */
                        Point arm = Point.of(this.aimEnd.x - this.aimOrigin.x, this.aimEnd.y - this.aimOrigin.y);
                        Matrix rotation = Matrix.fromAngle(-this.angle);
                        Point target = rotation.apply(arm);
                        target.x += this.aimOrigin.x;
                        target.y += this.aimOrigin.y;
                        Point origin = this.body.transform.origin;
                        Point velocity = Point.of(target.x - origin.x, target.y - origin.y);
                        velocity.x = FixedMath.mul(velocity.x, Physics.stepsPerSecond);
                        velocity.y = FixedMath.mul(velocity.y, Physics.stepsPerSecond);
                        this.body.setVelocity(velocity);
                        int heading = FixedMath.angleOf(-this.body.transform.rotation.xAxis.x, -this.body.transform.rotation.xAxis.y);
                        int turn;
                        // turn is folded into −8192 to 8192, half a lap each way, so the body
                        // takes the shorter rotation. For example, 12000 becomes −4384.
                        if ((turn = defaultMode - this.angle - heading) > 8192) {
                            turn -= 16384;
                        } else if (turn < -8192) {
                            turn += 16384;
                        }
                        // The turn rate is the remaining angle times steps per second, scaled by
                        // fullTurn, so the heading catches up within one step.
                        this.body.turn(FixedMath.mul(FixedMath.mul(turn, Physics.stepsPerSecond), FixedMath.fullTurn));
                        velocity.recycle();
                        target.recycle();
                        rotation.recycle();
                        arm.recycle();
                    } else if (pattern == 4) {
                        Point arm = Point.of(this.aimEnd.x - this.aimOrigin.x, this.aimEnd.y - this.aimOrigin.y);
                        Matrix rotation = Matrix.fromAngle(this.angle);
                        Point target = rotation.apply(arm);
                        target.x += this.aimOrigin.x;
                        target.y += this.aimOrigin.y;
                        Point origin = this.body.transform.origin;
                        Point velocity = Point.of(target.x - origin.x, target.y - origin.y);
                        velocity.x = FixedMath.mul(velocity.x, Physics.stepsPerSecond);
                        velocity.y = FixedMath.mul(velocity.y, Physics.stepsPerSecond);
                        this.body.setVelocity(velocity);
                        int heading = FixedMath.angleOf(-this.body.transform.rotation.xAxis.x, -this.body.transform.rotation.xAxis.y);
                        int turn;
                        if ((turn = defaultMode + this.angle - heading) > 8192) {
                            turn -= 16384;
                        } else if (turn < -8192) {
                            turn += 16384;
                        }
                        this.body.turn(FixedMath.mul(FixedMath.mul(turn, Physics.stepsPerSecond), FixedMath.fullTurn));
                        velocity.recycle();
                        target.recycle();
                        rotation.recycle();
                        arm.recycle();
                    } else if (pattern == 5) {
                        /* Pendulum. */
                        int swing = (FixedMath.cos(this.angle) - 16384) / 8;
                        Point arm = Point.of(this.aimEnd.x - this.aimOrigin.x, this.aimEnd.y - this.aimOrigin.y);
                        Matrix rotation = Matrix.fromAngle(swing);
                        Point target = rotation.apply(arm);
                        target.x += this.aimOrigin.x;
                        target.y += this.aimOrigin.y;
                        Point origin = this.body.transform.origin;
                        Point velocity = Point.of(target.x - origin.x, target.y - origin.y);
                        velocity.x = FixedMath.mul(velocity.x, Physics.stepsPerSecond);
                        velocity.y = FixedMath.mul(velocity.y, Physics.stepsPerSecond);
                        this.body.setVelocity(velocity);
                        // Pattern 5 reads the body's x axis as it is, while patterns 3 and 4
                        // negate it, and both ends of the fold are tested on their own.
                        int heading = FixedMath.angleOf(this.body.transform.rotation.xAxis.x, this.body.transform.rotation.xAxis.y);
                        int turn;
                        if ((turn = defaultMode + swing - heading) > 8192) {
                            turn -= 16384;
                        }
                        if (turn < -8192) {
                            turn += 16384;
                        }
                        this.body.turn(FixedMath.mul(FixedMath.mul(turn, Physics.stepsPerSecond), FixedMath.fullTurn));
                        velocity.recycle();
                        target.recycle();
                        rotation.recycle();
                        arm.recycle();
                    } else if (pattern == 6) {
                        /* Run along the rectangle between the two points. */
                        int spanX = this.aimOrigin.x - this.aimEnd.x;
                        int spanY = this.aimOrigin.y - this.aimEnd.y;
                        int perimeter = 2 * (spanX + spanY);
                        int shareX = FixedMath.div(spanX, perimeter);
                        int shareY = FixedMath.div(spanY, perimeter);
                        Point target = Point.of(0, 0);
                        if (this.angle < shareY) {
                            target.x = this.aimEnd.x;
                            target.y = this.aimEnd.y + FixedMath.mul(spanY, FixedMath.div(this.angle, shareY));
                        } else if (this.angle < 8192) {
                            target.x = this.aimEnd.x + FixedMath.mul(spanX, FixedMath.div(this.angle - shareY, shareX));
                            target.y = this.aimOrigin.y;
                        } else if (this.angle < shareY + 8192) {
                            target.x = this.aimOrigin.x;
                            target.y = this.aimOrigin.y - FixedMath.mul(spanY, FixedMath.div(this.angle - 8192, shareY));
                        } else {
                            target.x = this.aimOrigin.x - FixedMath.mul(spanX, FixedMath.div(this.angle - 8192 - shareY, shareX));
                            target.y = this.aimEnd.y;
                        }
                        Point origin = this.body.transform.origin;
                        Point velocity = Point.of(target.x - origin.x, target.y - origin.y);
                        velocity.x = FixedMath.mul(velocity.x, Physics.stepsPerSecond);
                        velocity.y = FixedMath.mul(velocity.y, Physics.stepsPerSecond);
                        this.body.setVelocity(velocity);
                        velocity.recycle();
                        target.recycle();
                    } else if (pattern == 7) {
                        int spanX = this.aimOrigin.x - this.aimEnd.x;
                        int spanY = this.aimOrigin.y - this.aimEnd.y;
                        int perimeter = 2 * (spanX + spanY);
                        int shareX = FixedMath.div(spanX, perimeter);
                        int shareY = FixedMath.div(spanY, perimeter);
                        Point target = Point.of(0, 0);
                        if (this.angle < shareX) {
                            target.x = this.aimEnd.x + FixedMath.mul(spanX, FixedMath.div(this.angle, shareX));
                            target.y = this.aimEnd.y;
                        } else if (this.angle < 8192) {
                            target.x = this.aimOrigin.x;
                            target.y = this.aimEnd.y + FixedMath.mul(spanY, FixedMath.div(this.angle - shareX, shareY));
                        } else if (this.angle < shareX + 8192) {
                            target.x = this.aimOrigin.x - FixedMath.mul(spanX, FixedMath.div(this.angle - 8192, shareX));
                            target.y = this.aimOrigin.y;
                        } else {
                            target.x = this.aimEnd.x;
                            target.y = this.aimOrigin.y - FixedMath.mul(spanY, FixedMath.div(this.angle - 8192 - shareX, shareY));
                        }
                        Point origin = this.body.transform.origin;
                        Point velocity = Point.of(target.x - origin.x, target.y - origin.y);
                        velocity.x = FixedMath.mul(velocity.x, Physics.stepsPerSecond);
                        velocity.y = FixedMath.mul(velocity.y, Physics.stepsPerSecond);
                        this.body.setVelocity(velocity);
                        velocity.recycle();
                        target.recycle();
                    }
                    // angle wraps at 16384 with a single subtraction, so angleStep must stay below
                    // one lap.
                    this.angle += angleStep;
                    if (this.angle > 16384) {
                        this.angle -= 16384;
                    }
                }
                // Any other animation returns to looping animation 0 once it finishes.
                if (animState != 0 && this.animator2.isFinished()) {
                    this.animator2.play(0, -1);
                }
                if (animState != this.animator2.current) {
                    animState = this.animator2.current;
                }
                if (frame != this.animator2.frame()) {
                    frame = this.animator2.frame();
                    // Only patterns 3, 4 and 5, whose bodies rotate, reload frame data when the
                    // animation frame changes.
                    if (pattern != 0 && pattern != 1 && pattern != 2 && pattern != 6 && pattern != 7) {
                        loadFrame(frame);
                    }
                }
                break;
            }

            case 12: {
                // A static bumper only decays its wobble. aimOrigin is halved each frame (8192 is
                // 0.5), so an offset of 4096 becomes 2048, then 1024, and so on toward 0.
                if (stats[7] == 0) {
                    this.aimOrigin.x = FixedMath.mul(this.aimOrigin.x, 8192);
                    this.aimOrigin.y = FixedMath.mul(this.aimOrigin.y, 8192);
                    break;
                }
                if (FixedMath.pausedGame && !FixedMath.allowInput) {
                    break;
                }
                if (pattern == 0) {
                    int weightEnd = (FixedMath.cos(this.angle) >> 1) + 8192;
                    int weightOrigin = 16384 - weightEnd;
                    Point target = Point.of(FixedMath.mul(weightEnd, this.aimEnd.x) + FixedMath.mul(weightOrigin, this.aimOrigin.x),
                            FixedMath.mul(weightEnd, this.aimEnd.y) + FixedMath.mul(weightOrigin, this.aimOrigin.y));
                    Point origin = this.body.transform.origin;
                    Point velocity = Point.of(target.x - origin.x, target.y - origin.y);
                    velocity.x = FixedMath.mul(velocity.x, Physics.stepsPerSecond);
                    velocity.y = FixedMath.mul(velocity.y, Physics.stepsPerSecond);
                    this.body.setVelocity(velocity);
                    velocity.recycle();
                    target.recycle();
                } else if (pattern == 1) {
                    Point arm = Point.of(this.aimEnd.x - this.aimOrigin.x, this.aimEnd.y - this.aimOrigin.y);
                    Matrix rotation = Matrix.fromAngle(-this.angle);
                    Point target = rotation.apply(arm);
                    target.x += this.aimOrigin.x;
                    target.y += this.aimOrigin.y;
                    Point origin = this.body.transform.origin;
                    Point velocity = Point.of(target.x - origin.x, target.y - origin.y);
                    velocity.x = FixedMath.mul(velocity.x, Physics.stepsPerSecond);
                    velocity.y = FixedMath.mul(velocity.y, Physics.stepsPerSecond);
                    this.body.setVelocity(velocity);
                    velocity.recycle();
                    target.recycle();
                    rotation.recycle();
                    arm.recycle();
                } else if (pattern == 2) {
                    Point arm = Point.of(this.aimEnd.x - this.aimOrigin.x, this.aimEnd.y - this.aimOrigin.y);
                    Matrix rotation = Matrix.fromAngle(this.angle);
                    Point target = rotation.apply(arm);
                    target.x += this.aimOrigin.x;
                    target.y += this.aimOrigin.y;
                    Point origin = this.body.transform.origin;
                    Point velocity = Point.of(target.x - origin.x, target.y - origin.y);
                    velocity.x = FixedMath.mul(velocity.x, Physics.stepsPerSecond);
                    velocity.y = FixedMath.mul(velocity.y, Physics.stepsPerSecond);
                    this.body.setVelocity(velocity);
                    velocity.recycle();
                    target.recycle();
                    rotation.recycle();
                    arm.recycle();
                } else if (pattern == 3) {
                    Point arm = Point.of(this.aimEnd.x - this.aimOrigin.x, this.aimEnd.y - this.aimOrigin.y);
                    Matrix rotation = Matrix.fromAngle(-this.angle);
                    Point target = rotation.apply(arm);
                    target.x += this.aimOrigin.x;
                    target.y += this.aimOrigin.y;
                    Point origin = this.body.transform.origin;
                    Point velocity = Point.of(target.x - origin.x, target.y - origin.y);
                    velocity.x = FixedMath.mul(velocity.x, Physics.stepsPerSecond);
                    velocity.y = FixedMath.mul(velocity.y, Physics.stepsPerSecond);
                    this.body.setVelocity(velocity);
                    int heading = FixedMath.angleOf(-this.body.transform.rotation.xAxis.x, -this.body.transform.rotation.xAxis.y);
                    int turn;
                    if ((turn = defaultMode - this.angle - heading) > 8192) {
                        turn -= 16384;
                    } else if (turn < -8192) {
                        turn += 16384;
                    }
                    this.body.turn(FixedMath.mul(FixedMath.mul(turn, Physics.stepsPerSecond), FixedMath.fullTurn));
                    velocity.recycle();
                    target.recycle();
                    rotation.recycle();
                    arm.recycle();
                } else if (pattern == 4) {
                    Point arm = Point.of(this.aimEnd.x - this.aimOrigin.x, this.aimEnd.y - this.aimOrigin.y);
                    Matrix rotation = Matrix.fromAngle(this.angle);
                    Point target = rotation.apply(arm);
                    target.x += this.aimOrigin.x;
                    target.y += this.aimOrigin.y;
                    Point origin = this.body.transform.origin;
                    Point velocity = Point.of(target.x - origin.x, target.y - origin.y);
                    velocity.x = FixedMath.mul(velocity.x, Physics.stepsPerSecond);
                    velocity.y = FixedMath.mul(velocity.y, Physics.stepsPerSecond);
                    this.body.setVelocity(velocity);
                    int heading = FixedMath.angleOf(-this.body.transform.rotation.xAxis.x, -this.body.transform.rotation.xAxis.y);
                    int turn;
                    if ((turn = defaultMode + this.angle - heading) > 8192) {
                        turn -= 16384;
                    } else if (turn < -8192) {
                        turn += 16384;
                    }
                    this.body.turn(FixedMath.mul(FixedMath.mul(turn, Physics.stepsPerSecond), FixedMath.fullTurn));
                    velocity.recycle();
                    target.recycle();
                    rotation.recycle();
                    arm.recycle();
                } else if (pattern == 5) {
                    int swing = (FixedMath.cos(this.angle) - 16384) / 8;
                    Point arm = Point.of(this.aimEnd.x - this.aimOrigin.x, this.aimEnd.y - this.aimOrigin.y);
                    Matrix rotation = Matrix.fromAngle(swing);
                    Point target = rotation.apply(arm);
                    target.x += this.aimOrigin.x;
                    target.y += this.aimOrigin.y;
                    Point origin = this.body.transform.origin;
                    Point velocity = Point.of(target.x - origin.x, target.y - origin.y);
                    velocity.x = FixedMath.mul(velocity.x, Physics.stepsPerSecond);
                    velocity.y = FixedMath.mul(velocity.y, Physics.stepsPerSecond);
                    this.body.setVelocity(velocity);
                    int heading = FixedMath.angleOf(this.body.transform.rotation.xAxis.x, this.body.transform.rotation.xAxis.y);
                    int turn;
                    if ((turn = defaultMode + swing - heading) > 8192) {
                        turn -= 16384;
                    }
                    if (turn < -8192) {
                        turn += 16384;
                    }
                    this.body.turn(FixedMath.mul(FixedMath.mul(turn, Physics.stepsPerSecond), FixedMath.fullTurn));
                    velocity.recycle();
                    target.recycle();
                    rotation.recycle();
                    arm.recycle();
                } else if (pattern == 6) {
                    int spanX = this.aimOrigin.x - this.aimEnd.x;
                    int spanY = this.aimOrigin.y - this.aimEnd.y;
                    int perimeter = 2 * (spanX + spanY);
                    int shareX = FixedMath.div(spanX, perimeter);
                    int shareY = FixedMath.div(spanY, perimeter);
                    Point target = Point.of(0, 0);
                    if (this.angle < shareY) {
                        target.x = this.aimEnd.x;
                        target.y = this.aimEnd.y + FixedMath.mul(spanY, FixedMath.div(this.angle, shareY));
                    } else if (this.angle < 8192) {
                        target.x = this.aimEnd.x + FixedMath.mul(spanX, FixedMath.div(this.angle - shareY, shareX));
                        target.y = this.aimOrigin.y;
                    } else if (this.angle < shareY + 8192) {
                        target.x = this.aimOrigin.x;
                        target.y = this.aimOrigin.y - FixedMath.mul(spanY, FixedMath.div(this.angle - 8192, shareY));
                    } else {
                        target.x = this.aimOrigin.x - FixedMath.mul(spanX, FixedMath.div(this.angle - 8192 - shareY, shareX));
                        target.y = this.aimEnd.y;
                    }
                    Point origin = this.body.transform.origin;
                    Point velocity = Point.of(target.x - origin.x, target.y - origin.y);
                    velocity.x = FixedMath.mul(velocity.x, Physics.stepsPerSecond);
                    velocity.y = FixedMath.mul(velocity.y, Physics.stepsPerSecond);
                    this.body.setVelocity(velocity);
                    velocity.recycle();
                    target.recycle();
                } else if (pattern == 7) {
                    int spanX = this.aimOrigin.x - this.aimEnd.x;
                    int spanY = this.aimOrigin.y - this.aimEnd.y;
                    int perimeter = 2 * (spanX + spanY);
                    int shareX = FixedMath.div(spanX, perimeter);
                    int shareY = FixedMath.div(spanY, perimeter);
                    Point target = Point.of(0, 0);
                    if (this.angle < shareX) {
                        target.x = this.aimEnd.x + FixedMath.mul(spanX, FixedMath.div(this.angle, shareX));
                        target.y = this.aimEnd.y;
                    } else if (this.angle < 8192) {
                        target.x = this.aimOrigin.x;
                        target.y = this.aimEnd.y + FixedMath.mul(spanY, FixedMath.div(this.angle - shareX, shareY));
                    } else if (this.angle < shareX + 8192) {
                        target.x = this.aimOrigin.x - FixedMath.mul(spanX, FixedMath.div(this.angle - 8192, shareX));
                        target.y = this.aimOrigin.y;
                    } else {
                        target.x = this.aimEnd.x;
                        target.y = this.aimOrigin.y - FixedMath.mul(spanY, FixedMath.div(this.angle - 8192 - shareX, shareY));
                    }
                    Point origin = this.body.transform.origin;
                    Point velocity = Point.of(target.x - origin.x, target.y - origin.y);
                    velocity.x = FixedMath.mul(velocity.x, Physics.stepsPerSecond);
                    velocity.y = FixedMath.mul(velocity.y, Physics.stepsPerSecond);
                    this.body.setVelocity(velocity);
                    velocity.recycle();
                    target.recycle();
                }
                this.angle += angleStep;
                if (this.angle > 16384) {
                    this.angle -= 16384;
                }
                break;
            }

            case 13:
                // A nearby explode sets cooldown2 to 2 or 3. Counting it down to 0 detonates this
                // box a couple of frames later, which staggers a chain reaction.
                if (cooldown2 > 0) {
                    cooldown2--;
                    if (cooldown2 == 0) {
                        health = 0;
                    }
                }
                if (health == 0 && !this.dying) {
                    this.dying = true;
                    // explode runs before the body is released because it reads this.body for the
                    // blast centre.
                    explode();
                    FixedMath.spawnFx(500, this.bodyX + (FixedMath.ONE >> 1) >> 14, bodyY + (FixedMath.ONE >> 1) >> 14);
                    // The body goes back to the pool and the field is cleared, so later updates
                    // skip the position sync. Removal follows a frame later through dying.
                    FixedMath.bodyPool.release(this.body);
                    this.body = null;
                    break;
                }
                if (this.dying) {
                    unlink();
                    insertIntoLayer(this, 3);
                }
                break;

            case 14: {
                /* Pull the listed actors that are inside the field. */
                effect.update();
                Transform armTransform = linkedNode.transform;
                Collider field = linkedNode.collider;
                // pull acts along the field's y axis at full power. lift acts along its x axis at
                // a sixteenth of power and is scaled by depth below.
                Point pull = Point.of(FixedMath.mul(armTransform.rotation.yAxis.x, power), FixedMath.mul(armTransform.rotation.yAxis.y, power));
                Point lift = Point.of(FixedMath.mul(armTransform.rotation.xAxis.x, power / 16), FixedMath.mul(armTransform.rotation.xAxis.y, power / 16));
                Point scaled = Point.of(0, 0);
                for (int index = 0; index < tracked.size(); index++) {
                    Actor other;
                    // Only tracked bodies that are touching nothing are pulled, so bodies resting
                    // on something stay put.
                    if ((other = (Actor) tracked.elementAt(index)) != null && other.body != null && !other.body.isTouching()) {
                        Transform otherTransform = other.body.transform;
                        if (other.body.shapeType == 1) {
                            Body otherBody = other.body;
                            if (field.testPoint(otherTransform.origin, armTransform)) {
                                // depth is the offset along the field's x axis divided by its half
                                // width: about −1.0 at one side, 0 on the centre line and 1.0 at
                                // the other. lift therefore pushes outward, harder the further the
                                // body is from the centre.
                                int depth = FixedMath.div(FixedMath.mul(armTransform.rotation.xAxis.x, otherTransform.origin.x - armTransform.origin.x)
                                        + FixedMath.mul(armTransform.rotation.xAxis.y, otherTransform.origin.y - armTransform.origin.y), field.halfExtents.x);
                                scaled.x = FixedMath.mul(lift.x, depth);
                                scaled.y = FixedMath.mul(lift.y, depth);
                                otherBody.push(pull);
                                otherBody.push(scaled);
                            } else {
                                /* Try the edge point that faces the arm. */
                                Point edge = Point.of(armTransform.origin.x - otherTransform.origin.x, armTransform.origin.y - otherTransform.origin.y);
                                int factor = FixedMath.div(otherBody.radius, FixedMath.length(edge.x, edge.y));
                                edge.x = FixedMath.mul(edge.x, factor);
                                edge.y = FixedMath.mul(edge.y, factor);
                                edge.x += otherTransform.origin.x;
                                edge.y += otherTransform.origin.y;
                                if (field.testPoint(edge, armTransform)) {
                                    int depth = FixedMath.div(FixedMath.mul(armTransform.rotation.xAxis.x, edge.x - armTransform.origin.x)
                                            + FixedMath.mul(armTransform.rotation.xAxis.y, edge.y - armTransform.origin.y), field.halfExtents.x);
                                    scaled.x = FixedMath.mul(lift.x, depth);
                                    scaled.y = FixedMath.mul(lift.y, depth);
                                    otherBody.pushAt(pull, edge);
                                    otherBody.pushAt(scaled, edge);
                                }
                                edge.recycle();
                            }
                        } else {
                            Body otherBody = other.body;
                            if (field.testPoint(otherBody.sensor.worldCenter, armTransform)) {
                                int depth = FixedMath.div(FixedMath.mul(armTransform.rotation.xAxis.x, otherBody.sensor.worldCenter.x - armTransform.origin.x)
                                        + FixedMath.mul(armTransform.rotation.xAxis.y, otherBody.sensor.worldCenter.y - armTransform.origin.y), field.halfExtents.x);
                                scaled.x = FixedMath.mul(lift.x, depth);
                                scaled.y = FixedMath.mul(lift.y, depth);
                                otherBody.push(pull);
                                otherBody.push(scaled);
                            } else {
                                /* Use the corner nearest to the arm. */
                                int closest = Integer.MAX_VALUE;
                                int count = otherBody.pointCount();
                                Point[] vertices = otherBody.vertices;
                                Point nearest = null;
                                for (int corner = 0; corner < count; corner++) {
                                    Point world = Transform.apply(otherTransform, vertices[corner]);
                                    Point offsetToArm = Point.of(world.x - armTransform.origin.x, world.y - armTransform.origin.y);
                                    int distanceSq;
                                    if ((distanceSq = FixedMath.mul(offsetToArm.x, offsetToArm.x) + FixedMath.mul(offsetToArm.y, offsetToArm.y)) < closest) {
                                        closest = distanceSq;
                                        if (nearest != null) {
                                            nearest.recycle();
                                        }
                                        nearest = world;
                                    } else {
                                        world.recycle();
                                    }
                                    offsetToArm.recycle();
                                }
                                if (field.testPoint(nearest, armTransform)) {
                                    int depth = FixedMath.div(FixedMath.mul(armTransform.rotation.xAxis.x, nearest.x - armTransform.origin.x)
                                            + FixedMath.mul(armTransform.rotation.xAxis.y, nearest.y - armTransform.origin.y), field.halfExtents.x);
                                    scaled.x = FixedMath.mul(lift.x, depth);
                                    scaled.y = FixedMath.mul(lift.y, depth);
                                    otherBody.pushAt(pull, nearest);
                                    otherBody.pushAt(scaled, nearest);
                                }
                                nearest.recycle();
                            }
                        }
                    }
                }
                pull.recycle();
                lift.recycle();
                scaled.recycle();
                // Frame data is reloaded only when the paused animation's frame differs.
                if (frame != this.animator2.frame()) {
                    frame = this.animator2.frame();
                    loadFrame(frame);
                }
                break;
            }

            case 15:
                // cooldown2 counts down in dt units after a launch, and no body is launched until
                // it has run out.
                if (cooldown2 > 0) {
                    cooldown2 -= FixedMath.dt;
                    break;
                }
                for (int index = 0; index < tracked.size(); index++) {
                    Actor other;
                    if ((other = (Actor) tracked.elementAt(index)) != null && other.body != null && other.body.speed() > 0) {
                        Transform ownTransform = this.body.transform;
                        Transform otherTransform = other.body.transform;
                        Point localCenter = other.body.localCenter();
                        int centerX = otherTransform.origin.x + FixedMath.mul(otherTransform.rotation.xAxis.x, localCenter.x)
                                + FixedMath.mul(otherTransform.rotation.yAxis.x, localCenter.y);
                        int centerY = otherTransform.origin.y + FixedMath.mul(otherTransform.rotation.xAxis.y, localCenter.x)
                                + FixedMath.mul(otherTransform.rotation.yAxis.y, localCenter.y);
                        int dx = centerX - ownTransform.origin.x;
                        int dy = centerY - ownTransform.origin.y;
                        // The other body's centre of mass is expressed in this body's local frame,
                        // so it can be compared with the local edges.
                        int localX = FixedMath.mul(dx, ownTransform.rotation.xAxis.x) + FixedMath.mul(dy, ownTransform.rotation.xAxis.y);
                        int localY = FixedMath.mul(dx, ownTransform.rotation.yAxis.x) + FixedMath.mul(dy, ownTransform.rotation.yAxis.y);
                        int separation = Integer.MIN_VALUE;
                        int extent = other.body.extent();
                        int count = this.body.pointCount();
                        Point[] vertices = this.body.vertices;
                        Point[] normals = this.body.normals;
                        // separation is the largest signed distance from that center to this body's
                        // edges; a negative value means it is inside all of them.
                        for (int corner = 0; corner < count; corner++) {
                            Point normal = normals[corner];
                            Point vertex = vertices[corner];
                            int edgeDistance;
                            if ((edgeDistance = FixedMath.mul(normal.x, localX - vertex.x) + FixedMath.mul(normal.y, localY - vertex.y)) > separation) {
                                separation = edgeDistance;
                            }
                        }
                        /* The other body's center lies well inside this one. */
                        if (separation < -extent / 2) {
                            other.body.velocity.x = FixedMath.mul(this.body.transform.rotation.yAxis.x, power);
                            other.body.velocity.y = FixedMath.mul(this.body.transform.rotation.yAxis.y, power);
                            // The body is launched along this pad's y axis at power and moved to
                            // the pad's centre. cooldown2 500 then blocks the next launch for 500
                            // dt units.
                            other.applyPosition(this.body.transform.origin);
                            FixedMath.showPopup(32, 2);
                            cooldown2 = 500;
                        }
                    }
                }
                break;

            case 16: {
                if (FixedMath.pausedGame && !FixedMath.allowInput) {
                    return;
                }
                boolean turning = false;
                int previousAngle = this.angle;
                // An idle gate swings back to 0, and an opened gate swings to QUARTER_TURN and
                // then holds for cooldown2 frames before closing.
                if (!alerted) {
                    if (this.angle > 0) {
                        this.angle -= angleStep;
                        if (this.angle < 0) {
                            this.angle = 0;
                        }
                        turning = true;
                    }
                } else if (this.angle < FixedMath.QUARTER_TURN) {
                    this.angle += angleStep;
                    if (this.angle > FixedMath.QUARTER_TURN) {
                        this.angle = FixedMath.QUARTER_TURN;
                    }
                    turning = true;
                } else {
                    if (cooldown2 > 0) {
                        cooldown2--;
                    }
                    if (cooldown2 == 0) {
                        cooldown2 = defaultMode;
                        alerted = false;
                    }
                }
                if (turning) {
                    if (pattern == 0) {
                        Point arm = Point.of(this.aimEnd.x - this.aimOrigin.x, this.aimEnd.y - this.aimOrigin.y);
                        Matrix rotation = Matrix.fromAngle(-this.angle);
                        Point target = rotation.apply(arm);
                        target.x += this.aimOrigin.x;
                        target.y += this.aimOrigin.y;
                        Point origin = this.body.transform.origin;
                        Point velocity = Point.of(target.x - origin.x, target.y - origin.y);
                        velocity.x = FixedMath.mul(velocity.x, Physics.stepsPerSecond);
                        velocity.y = FixedMath.mul(velocity.y, Physics.stepsPerSecond);
                        this.body.setVelocity(velocity);
                        // The turn rate is the angle change times steps per second, scaled by
                        // fullTurn, negated for pattern 0 to match its −angle rotation.
                        this.body.turn(-FixedMath.mul(FixedMath.mul(this.angle - previousAngle, Physics.stepsPerSecond), FixedMath.fullTurn));
                        velocity.recycle();
                        target.recycle();
                        rotation.recycle();
                        arm.recycle();
                        return;
                    }
                    if (pattern == 1) {
                        Point arm = Point.of(this.aimEnd.x - this.aimOrigin.x, this.aimEnd.y - this.aimOrigin.y);
                        Matrix rotation = Matrix.fromAngle(this.angle);
                        Point target = rotation.apply(arm);
                        target.x += this.aimOrigin.x;
                        target.y += this.aimOrigin.y;
                        Point origin = this.body.transform.origin;
                        Point velocity = Point.of(target.x - origin.x, target.y - origin.y);
                        velocity.x = FixedMath.mul(velocity.x, Physics.stepsPerSecond);
                        velocity.y = FixedMath.mul(velocity.y, Physics.stepsPerSecond);
                        this.body.setVelocity(velocity);
                        this.body.turn(FixedMath.mul(FixedMath.mul(this.angle - previousAngle, Physics.stepsPerSecond), FixedMath.fullTurn));
                        velocity.recycle();
                        target.recycle();
                        rotation.recycle();
                        arm.recycle();
                        return;
                    }
                } else {
                    // A gate that is not swinging is held still, since return skips nothing else
                    // here.
                    this.body.velocity.x = 0;
                    this.body.velocity.y = 0;
                    this.body.turnRate = 0;
                }
                return;
            }

            case 17:
                if (this.body != null) {
                    if (this.body.isTouching()) {
                        // A capped ball halts as soon as it touches anything.
                        this.body.halt();
                        break;
                    }
                    /* Limit the speed to power. */
                    int speed = FixedMath.length(this.body.velocity.x, this.body.velocity.y);
                    // Both components are scaled by power / speed. For example, a speed twice the
                    // cap gives a factor of 8192, which halves each component.
                    if (speed > power) {
                        int factor = FixedMath.div(power, speed);
                        this.body.velocity.x = FixedMath.mul(this.body.velocity.x, factor);
                        this.body.velocity.y = FixedMath.mul(this.body.velocity.y, factor);
                    }
                }
                break;

            case 18:
                // Setting health to 0 makes this run once. The actor leaves when the FixedMath.sprites[2]
                // animation ends.
                if (alerted && health == 1) {
                    FixedMath.spawnFx(power, this.bodyX + (FixedMath.ONE >> 1) >> 14, bodyY + (FixedMath.ONE >> 1) >> 14);
                    FixedMath.showPopup(34, 5);
                    // score is raised once, in the same frame that health drops to 0.
                    FixedMath.score++;
                    health = 0;
                    this.animator2.setSprite(FixedMath.sprites[2]);
                    this.animator2.play(0, 1);
                    break;
                }
                if (this.animator2.isFinished()) {
                    unlink();
                    insertIntoLayer(this, 3);
                }
                break;

            case 20:
                // Debris breaks once, spawning its effect if power is positive and releasing its
                // body, and leaves for layer 3 on the following frame.
                if (health == 0 && !this.dying) {
                    this.dying = true;
                    if (power > 0) {
                        FixedMath.spawnFx(power, this.bodyX + (FixedMath.ONE >> 1) >> 14, bodyY + (FixedMath.ONE >> 1) >> 14);
                    }
                    FixedMath.bodyPool.release(this.body);
                    this.body = null;
                    break;
                }
                if (this.dying) {
                    unlink();
                    insertIntoLayer(this, 3);
                }
                break;

            case 27: {
                if (FixedMath.pausedGame && !FixedMath.allowInput) {
                    break;
                }
                // cooldown2 runs down in dt units in every phase. Each phase change reloads it
                // from stats[7] (on time) or stats[6] (off time).
                cooldown2 -= FixedMath.dt;
                switch (pattern) {
                    case 0:
                        if (cooldown2 <= 0) {
                            // After the off time ends, the first frame only sets frame 1. The next
                            // frame starts animation 3 and the on period.
                            if (frame == 1) {
                                this.animator2.setSprite(this.sprite);
                                this.animator2.play(3, 1);
                                this.animator2.setMode(distance);
                                pattern = 1;
                                cooldown2 = stats[7];
                                break;
                            }
                            frame = 1;
                        }
                        break;
                    case 1:
                        if (this.animator2.isFinished()) {
                            this.animator2.play(4, -1);
                            this.animator2.setMode(distance);
                            pattern = 2;
                        }
                        break;
                    case 2:
                        // An off time of 0 in stats[6] keeps the blower on for good.
                        if (cooldown2 <= 0 && stats[6] > 0) {
                            this.animator2.play(5, 1);
                            this.animator2.setMode(distance);
                            pattern = 3;
                            frame = 0;
                            cooldown2 = stats[6];
                        }
                        break;
                    case 3:
                        if (this.animator2.isFinished()) {
                            this.animator2.rewind();
                            pattern = 0;
                        }
                        break;
                    default:
                        break;
                }
                // Bodies are blown only while starting up or running (patterns 1 and 2).
                if (pattern != 1 && pattern != 2) {
                    break;
                }
                /* Blow the listed actors inside the area away. */
                Transform ownTransform = this.body.transform;
                Box area = new Box();
                this.body.bounds(area, ownTransform);
                Point blast = Point.of(0, 0);
                // The blow direction follows the facing: 0 up, 5 right, 3 down, and anything else
                // left in the physics frame.
                if (distance == 0) {
                    blast.y = power;
                } else if (distance == 5) {
                    blast.x = power;
                } else if (distance == 3) {
                    blast.y = -power;
                } else {
                    blast.x = -power;
                }
                Point brake = Point.of(0, 0);
                for (int index = 0; index < tracked.size(); index++) {
                    Actor other;
                    if ((other = (Actor) tracked.elementAt(index)) != null && other.body != null && !other.body.isTouching()) {
                        Transform otherTransform = other.body.transform;
                        if (other.body.shapeType == 1) {
                            Body otherBody = other.body;
                            // A circle whose centre is inside the area is blown and braked at its
                            // centre.
                            if (area.contains(otherTransform.origin)) {
                                // brake opposes the body's x velocity in proportion to mass ×
                                // Physics.stepsPerSecond.
                                brake.x = -FixedMath.mul(other.body.mass, FixedMath.mul(other.body.velocity.x, Physics.stepsPerSecond));
                                brake.y = 0;
                                otherBody.push(blast);
                                otherBody.push(brake);
                            } else {
                                Point edge = Point.of(ownTransform.origin.x - otherTransform.origin.x, ownTransform.origin.y - otherTransform.origin.y);
                                int factor = FixedMath.div(otherBody.radius, FixedMath.length(edge.x, edge.y));
                                edge.x = FixedMath.mul(edge.x, factor);
                                edge.y = FixedMath.mul(edge.y, factor);
                                edge.x += otherTransform.origin.x;
                                edge.y += otherTransform.origin.y;
                                if (distance != 0 && distance != 3) {
                                    brake.x = 0;
                                    brake.y = -FixedMath.mul(other.body.mass, FixedMath.mul(other.body.velocity.y, Physics.stepsPerSecond));
                                    // For sideways blowers, power / 3 pushes a body at the rim
                                    // away from the blower's centre line vertically, on top of the
                                    // vertical brake.
                                    brake.y += (otherTransform.origin.y > ownTransform.origin.y ? 1 : -1) * power / 3;
                                } else {
                                    // A circle above the area's top edge has its x brake scaled by
                                    // how much of the radius still reaches into the area.
                                    if (otherTransform.origin.y > area.max.y) {
                                        brake.x = -FixedMath.mul(other.body.mass,
                                                FixedMath.mul(FixedMath.mul(other.body.velocity.x, Physics.stepsPerSecond),
                                                FixedMath.div(otherBody.radius - otherTransform.origin.y + area.max.y, otherBody.radius)));
                                        brake.y = 0;
                                    } else {
                                        brake.x = -FixedMath.mul(other.body.mass, FixedMath.mul(other.body.velocity.x, Physics.stepsPerSecond));
                                        brake.y = 0;
                                    }
                                    brake.x += (otherTransform.origin.x > ownTransform.origin.x ? 1 : -1) * power / 3;
                                }
                                otherBody.pushAt(blast, edge);
                                otherBody.pushAt(brake, edge);
                                edge.recycle();
                            }
                            // A shot caught by the blower turns alive and triggers one trail swap.
                            // A distance 2 shot also gets an upward push of 10.0.
                            if (other.state == 9) {
                                if (!other.alive) {
                                    other.alive = true;
                                    currentTrail.swapTrails();
                                }
                                if (other.distance == 2) {
                                    brake.x = 0;
                                    brake.y = 163840;
                                    otherBody.push(brake);
                                }
                            }
                        } else {
                            Body otherBody = other.body;
                            if (area.contains(otherBody.sensor.worldCenter)) {
                                if (distance != 0 && distance != 3) {
                                    brake.x = 0;
                                    brake.y = -FixedMath.mul(other.body.mass, FixedMath.mul(other.body.velocity.y, Physics.stepsPerSecond));
                                } else {
                                    brake.x = -FixedMath.mul(other.body.mass, FixedMath.mul(other.body.velocity.x, Physics.stepsPerSecond));
                                    brake.y = 0;
                                }
                                otherBody.push(blast);
                                otherBody.push(brake);
                            } else {
                                /* Use the corner nearest to this actor. */
                                int closest = Integer.MAX_VALUE;
                                int count = otherBody.pointCount();
                                Point[] vertices = otherBody.vertices;
                                Point nearest = null;
                                for (int corner = 0; corner < count; corner++) {
                                    Point world = Transform.apply(otherTransform, vertices[corner]);
                                    Point offsetToOwn = Point.of(world.x - ownTransform.origin.x, world.y - ownTransform.origin.y);
                                    int distanceSq;
                                    if ((distanceSq = FixedMath.mul(offsetToOwn.x, offsetToOwn.x) + FixedMath.mul(offsetToOwn.y, offsetToOwn.y)) < closest) {
                                        closest = distanceSq;
                                        if (nearest != null) {
                                            nearest.recycle();
                                        }
                                        nearest = world;
                                    } else {
                                        world.recycle();
                                    }
                                    offsetToOwn.recycle();
                                }
                                if (area.contains(nearest)) {
                                    if (distance != 0 && distance != 3) {
                                        brake.x = 0;
                                        brake.y = -FixedMath.mul(other.body.mass, FixedMath.mul(other.body.velocity.y, Physics.stepsPerSecond));
                                        brake.y += (otherTransform.origin.y > ownTransform.origin.y ? 1 : -1) * power / 3;
                                    } else {
                                        brake.x = -FixedMath.mul(other.body.mass, FixedMath.mul(other.body.velocity.x, Physics.stepsPerSecond));
                                        brake.y = 0;
                                        brake.x += (otherTransform.origin.x > ownTransform.origin.x ? 1 : -1) * power / 3;
                                    }
                                    otherBody.pushAt(blast, nearest);
                                    otherBody.pushAt(brake, nearest);
                                }
                                nearest.recycle();
                            }
                        }
                    }
                }
                blast.recycle();
                brake.recycle();
                break;
            }

            case 28:
                if (health == 0) {
                    if (!this.dying) {
                        FixedMath.spawnFx(500, this.bodyX + (FixedMath.ONE >> 1) >> 14, bodyY + (FixedMath.ONE >> 1) >> 14);
                        this.animator2.setSprite(FixedMath.sprites[2]);
                        this.animator2.play(0, 1);
                        this.dying = true;
                        /* Per-stage counters. */
                        if (frame == 10 && FixedMath.stage10 < 13) {
                            if (++FixedMath.stage10 == 13) {
                                FixedMath.playCue(2129);
                            }
                        } else if (frame == 12 && FixedMath.stage12 < 27) {
                            if (++FixedMath.stage12 == 27) {
                                FixedMath.playCue(2132);
                            }
                        } else if (frame == 11 && FixedMath.stage11 < 51 && ++FixedMath.stage11 == 51) {
                            FixedMath.playCue(2135);
                        }
                        unlink();
                        mode = 4;
                        insertIntoLayer(this, 1);
                        FixedMath.showPopup(35, 3);
                        // The body is released in the same frame, so the later move to layer 3
                        // finds it already null.
                        if (this.body != null) {
                            FixedMath.bodyPool.release(this.body);
                            this.body = null;
                        }
                        break;
                    }
                    if (this.animator2.isFinished()) {
                        unlink();
                        insertIntoLayer(this, 3);
                    }
                }
                break;

            case 29: {
                cooldown2 += FixedMath.dt;
                // Stage kind 0 forces a fuse of 7 seconds into stats[6].
                if (FixedMath.stageKind == 0) {
                    stats[6] = 7;
                }
                if (releaseDelay > -7 && --releaseDelay == 0) {
                    FixedMath.hero.useAbility();
                    if (FixedMath.stageKind != -1) {
                        FixedMath.fireEvent(22, 9, 6, 25);
                    }
                }
                // Between 1000 and 2500, rotation climbs by dt up to 800; after 2500 it drains back
                // to 0, firing an event on every step and at each limit. The barrel angle in
                // degrees is stats[4] - rotation / 60, converted by × fullTurn / 360. For example,
                // stats[4] = 45 at full rotation gives 45 - 13 = 32.
                if (FixedMath.stageKind != -1) {
                    if (cooldown2 > 2500 && rotation > 0) {
                        FixedMath.fireEvent(22, 10, 6, 19);
                        rotation -= FixedMath.dt;
                        if (rotation <= 0) {
                            rotation = 0;
                            FixedMath.fireEvent(22, 10, 6, 18);
                        }
                    } else if (cooldown2 > 1000 && cooldown2 <= 2500 && rotation < 800) {
                        FixedMath.fireEvent(22, 11, 6, 23);
                        rotation += FixedMath.dt;
                        if (rotation >= 800) {
                            rotation = 800;
                            FixedMath.fireEvent(22, 11, 6, 22);
                        }
                    }
                    /* Aim the barrel by the rotation. */
                    transform.rotate((stats[4] - rotation / 60) * FixedMath.fullTurn / 360);
                    bodyRenderer.draw(transform, bodyRenderer.frame.pivotX, bodyRenderer.frame.pivotY);
                    // The base is the rounded Q14 position plus baseOrigin, with cameraY added
                    // before rounding so the cannon scrolls with the camera.
                    int baseX = (this.posX + (FixedMath.ONE >> 1) >> 14) + baseOrigin[0];
                    int baseY = (this.posY + FixedMath.cameraY + (FixedMath.ONE >> 1) >> 14) + baseOrigin[1];
                    Point joint = transform.apply(Point.of(23870, 0));
                    altSprite.draw(transform, baseX + (FixedMath.mul(joint.x, rangeScale) + (FixedMath.ONE >> 1) >> 14),
                            baseY + (FixedMath.mul(joint.y, rangeScale) + (FixedMath.ONE >> 1) >> 14));
                    // Until fired, the hero body is placed at the barrel tip every frame. The
                    // pixel base goes back to physics units (× 341, y mirrored about 960), and
                    // joint.y is negated for the y-up space. Its angle, 360 - stats[4] + rotation /
                    // 60, mirrors the barrel's degrees.
                    if (!alerted) {
                        /* Keep the hero loaded in the barrel. */
                        Point launch = Point.of(baseX * 341, (960 - baseY + (FixedMath.cameraY + (FixedMath.ONE >> 1) >> 14)) * 341);
                        Body heroBody = FixedMath.hero.body;
                        joint.y = -joint.y;
                        // Launch speed blends 19.0 at full power with 8.0 at zero (311296 and
                        // 131072 in Q14). For example, power 8192 gives 9.5 + 4.0 = 13.5.
                        int speed = FixedMath.mul(power, 311296) + FixedMath.mul(16384 - power, 131072);
                        // The barrel direction is in screen space, so its y is negated too.
                        Point shotVelocity = transform.apply(Point.of(speed, 0));
                        shotVelocity.y = -shotVelocity.y;
                        heroBody.setVelocity(shotVelocity);
                        heroBody.setTransform(Point.of(launch.x + joint.x, launch.y + joint.y),
                                (360 - stats[4] + rotation / 60) * FixedMath.fullTurn / 360);
                    }
                    Point dial = transform.apply(Point.of(-FixedMath.mul(power, 27280), 0));
                    brain.draw(transform, baseX + (FixedMath.mul(dial.x, rangeScale) + (FixedMath.ONE >> 1) >> 14),
                            baseY + (FixedMath.mul(dial.y, rangeScale) + (FixedMath.ONE >> 1) >> 14));
                    // The hudExtra turns by power / 8, so full power 16384 gives 2048, an eighth of
                    // the 16384 full turn.
                    Matrix needleTransform = Matrix.fromAngle(-FixedMath.mul(power, 2048)).multiply(transform);
                    hudExtra.draw(needleTransform, 0, 0);
                }
                // The level ends once the elapsed time passes the fuse (stats[6]) plus stats[7]
                // seconds.
                if (cooldown2 > (stats[6] + stats[7]) * 1000) {
                    FixedMath.levelDone = true;
                    break;
                }
                // With stats[6] = 7 this window runs from 5000 up to 6699. It needs nothing fired
                // and no rotation.
                if (FixedMath.stageKind == 0 && cooldown2 >= 5000 && cooldown2 + 300 < stats[6] * 1000 && !alerted && rotation == 0) {
                    FixedMath.pendingSprite = FixedMath.loadSprite(183);
                    FixedMath.changeState(22);
                    break;
                }
                // At stats[6] thousand the shot fires on its own, once, provided no rotation is
                // held.
                if (cooldown2 >= stats[6] * 1000 && !alerted && rotation == 0) {
                    alerted = true;
                    if (FixedMath.stageKind != -1) {
                        FixedMath.fireEvent(22, 9, 6, 0);
                    }
                    break;
                }
                if (alerted && power > 0) {
                    // Each frame drains a fifth of div(stats[5], 100), which is the starting
                    // power. For example, stats[5] of 50 starts at 8192 and loses 1638 a frame,
                    // reaching 0 on the sixth frame.
                    int drain = FixedMath.div(stats[5], 100);
                    power -= drain / 5;
                    if (power <= 0) {
                        power = 0;
                        FixedMath.hero.body.halt();
                        FixedMath.hero.pattern = 2;
                        FixedMath.hero.animator2.play(2, -1);
                        FixedMath.gameOver = true;
                        if (FixedMath.stageKind != -1) {
                            FixedMath.fireEvent(22, 9, 6, 26);
                        }
                    }
                    Matrix needleTransform = Matrix.fromAngle(-FixedMath.mul(power, 2048)).multiply(transform);
                    hudExtra.draw(needleTransform, 0, 0);
                    int baseX = (this.posX + (FixedMath.ONE >> 1) >> 14) + baseOrigin[0];
                    int baseY = (this.posY + FixedMath.cameraY + (FixedMath.ONE >> 1) >> 14) + baseOrigin[1];
                    Point dial = transform.apply(Point.of(-FixedMath.mul(power, 27280), 0));
                    brain.draw(transform, baseX + (FixedMath.mul(dial.x, rangeScale) + (FixedMath.ONE >> 1) >> 14),
                            baseY + (FixedMath.mul(dial.y, rangeScale) + (FixedMath.ONE >> 1) >> 14));
                    // releaseDelay is reloaded while power drains, so its countdown to useAbility
                    // starts only after the drain ends.
                    releaseDelay = stats[8];
                }
                break;
            }

            default:
                return;
        }

        // The animator only advances here, after the switch. Every case that returns instead of
        // breaking leaves its animation frozen for that frame: states 0, 5, 6 and 16, the default,
        // and the early returns in states 3 and 9. A positive idleDelay also holds it, and that is
        // how the staggered idle start in state 9 delays the animation.
        if (this.animator2 != null && idleDelay <= 0) {
            this.animator2.tick(FixedMath.dt);
        }
    }

    /**
     * Computes screen placement from the physics transform and passes it to bodyRenderer or other
     * HUD items; draw() later calls their update and draw. Cases that break share the body
     * placement after the switch, and the others return.
     */
    final void render() {
        switch (state) {
            case -4:
                // A state −4 projectile is placed from its body only while bouncing (pattern 4).
                // Other patterns are drawn through animator2 in draw.
                if (pattern == 4) break;
                return;
            case 2, 3, 9, 11, 12, 13, 14, 15, 16, 17, 20, 21, 23, 24, 25, 26, 28:
                break;
            case 5, 6, 22:
                // Static triangles and quads draw their body outline directly through the
                // viewport.
                body.draw(viewport, body.transform);
                return;
            case 7:
                return;
            case 8:
                if (FixedMath.ready) {
                    boolean scaleBit = FixedMath.hiRes;
                    int scale = 16384;
                    // posX is already Q14, so only the integer offset is shifted. For example,
                    // baseOrigin[0]=100 and camOffsetX[cameraSlot]=20 give (80 << 14) + posX = 1310720 +
                    // posX.
                    int worldX = ((baseOrigin[0] - camOffsetX[cameraSlot]) << 14) + this.posX;
                    pouchX = worldX;
                    unscaledPouchX = worldX;
                    int worldY = ((baseOrigin[1] + camOffsetY[cameraSlot] - 960) << 14) + this.posY;
                    pouchY = worldY;
                    unscaledPouchY = worldY;
                    // minPull and maxPull are the floor and ceiling of the pull length in the same
                    // units as FixedMath.pullLength.
                    int minPull = FixedMath.mul(19096, Tuning.rangeScale);
                    int maxPull = FixedMath.mul(46376, Tuning.rangeScale);
                    if (FixedMath.hiRes) {
                        // scale stays 1.0 unless scaled. It then takes SCALE_X alone, so both matrix
                        // rows below scale evenly.
                        scale = Scale.SCALE_X;
                        // 884736 is 54 << 14, the same 54-pixel margin that draw adds in hi-res.
                        worldX = FixedMath.mul(worldX, Scale.SCALE_X) + 884736;
                        // Only pouchX and pouchY get the scaled values. unscaledPouchX and unscaledPouchY
                        // keep the unscaled ones.
                        pouchX = worldX;
                        worldY = FixedMath.mul(worldY, Scale.SCALE_Y);
                        pouchY = worldY;
                        int cx = FixedMath.mul(this.posX - (camOffsetX[cameraSlot] << 14), Scale.SCALE_X) + (FixedMath.ONE >> 1) >> 14;
                        // "camOffsetY[cameraSlot] - 960 << 14" is parsed as (camOffsetY[cameraSlot] - 960) <<
                        // 14.
                        int cy = FixedMath.mul(this.posY + (camOffsetY[cameraSlot] - 960 << 14), Scale.SCALE_Y) + (FixedMath.ONE >> 1) >> 14;
                        this.matrix = Matrix.of(Scale.SCALE_X, 0, 0, Scale.SCALE_Y);
                        // The brain is drawn at the scaled launcher position plus the 54-pixel
                        // margin.
                        brain.draw(this.matrix, cx + 54, cy);
                    }
                    // The pull rotation is scaled evenly by scale on both rows, so hi-res
                    // stretches it without skewing.
                    this.matrix = Matrix.fromAngle(FixedMath.pullAngle);
                    Matrix m = this.matrix;
                    m.row0.x = FixedMath.mul(m.row0.x, scale);
                    m.row0.y = FixedMath.mul(m.row0.y, scale);
                    m.row1.x = FixedMath.mul(m.row1.x, scale);
                    m.row1.y = FixedMath.mul(m.row1.y, scale);
                    if (mode == 1) {
                        Point dir = this.matrix.apply(Point.of(16384, 0));
                        dir.normalize();
                        pullLength = FixedMath.pullLength;
                        pullX = FixedMath.mul(dir.x, FixedMath.mul(scale, pullLength));
                        pullY = FixedMath.mul(dir.y, FixedMath.mul(scale, pullLength));
                        if (FixedMath.phase == 3) {
                            // Taking an entry advances currentPlayer, so no entry is handed out twice.
                            FixedMath.current = FixedMath.players[FixedMath.currentPlayer];
                            ++FixedMath.currentPlayer;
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
                            FixedMath.playSound(32, 2);
                            FixedMath.flag = false;
                        }
                        int pullBack;
                        if (FixedMath.phase > 0) {
                            // The division runs first and truncates. For example, pullLength - minPull =
                            // 100 at phase 3 gives 100 / 5 * 2 = 40, and phase 1 always gives 0.
                            pullBack = FixedMath.mul(scale, (pullLength - minPull) / 5 * (FixedMath.phase - 1));
                        } else if (FixedMath.phase != -1 && FixedMath.hold != 0) {
                            pullBack = FixedMath.mul(scale, pullLength - minPull);
                        } else {
                            pullBack = 0;
                        }
                        int cdx = FixedMath.mul(dir.x, pullBack);
                        int cdy = FixedMath.mul(dir.y, pullBack);
                        // The pouch body is drawn pulled back along the pull direction by
                        // pullBack, rounded to whole pixels.
                        this.bodyRenderer.draw(this.matrix, worldX - cdx + (FixedMath.ONE >> 1) >> 14, worldY - cdy + (FixedMath.ONE >> 1) >> 14);
                        // 32768 is 2.0 in Q14. The whole reach is then multiplied by scale.
                        int reach = FixedMath.mul(scale, FixedMath.mul(23870, Tuning.rangeScale) + 32768);
                        this.altSprite.draw(this.matrix, worldX + FixedMath.mul(dir.x, reach + (scaleBit ? 1 : 0)) + (FixedMath.ONE >> 1) >> 14, worldY + FixedMath.mul(dir.y, reach) + (FixedMath.ONE >> 1) >> 14);
                        if (FixedMath.pullLength > 0) {
                            // hudExtra tilts by the pull fraction (pullLength − min) / (max − min)
                            // times 2048, so a full pull tilts it by 2048.
                            Matrix rotated = Matrix.fromAngle(-FixedMath.mul(FixedMath.div(FixedMath.pullLength - minPull, maxPull - minPull), 2048)).multiply(this.matrix);
                            hudExtra.draw(rotated, 0, 0);
                        }
                        return;
                    }
                    // Without a pull, the body is drawn at the pouch, nudged one pixel right and
                    // up in hi-res, and animator2 is placed at the barrel tip.
                    int bit = scaleBit ? 1 : 0;
                    this.bodyRenderer.draw(this.matrix, (worldX + (FixedMath.ONE >> 1) >> 14) + bit, (worldY + (FixedMath.ONE >> 1) >> 14) - bit);
                    if (this.animator2 != null) {
                        Point dir = this.matrix.apply(Point.of(16384, 0));
                        dir.normalize();
                        int reach = FixedMath.mul(scale, FixedMath.mul(23870, Tuning.rangeScale) + 32768);
                        this.animator2.x = worldX + FixedMath.mul(dir.x, reach) + (FixedMath.ONE >> 1) >> 14;
                        this.animator2.y = worldY + FixedMath.mul(dir.y, reach) + (FixedMath.ONE >> 1) >> 14;
                        // 100 × SCALE_X rounded out of Q14 gives the scale as a percentage. In low
                        // resolution the value is −1, the same value draw restores after scaled
                        // drawing.
                        this.animator2.scale = scaleBit ? Scale.SCALE_X * 100 + (FixedMath.ONE >> 1) >> 14 : -1;
                        return;
                    }
                }
                return;
            case 19:
                // publish the hit rectangle in screen coordinates
                if (FixedMath.hiRes) {
                    int sx = ((this.posX + (FixedMath.ONE >> 1) >> 14) - camOffsetX[cameraSlot]) * Scale.SCALE_X + (FixedMath.ONE >> 1) >> 14;
                    int sy = ((this.posY + (FixedMath.ONE >> 1) >> 14) + camOffsetY[cameraSlot] - 960) * Scale.SCALE_Y + (FixedMath.ONE >> 1) >> 14;
                    // In hi-res the published rectangle adds the same 54-pixel margin and scales
                    // frameBox by SCALE_X and SCALE_Y with rounding.
                    HitRegion.bounds[0] = sx + 54 + (frameBox[0] * Scale.SCALE_X + (FixedMath.ONE >> 1) >> 14);
                    HitRegion.bounds[1] = sy + (frameBox[1] * Scale.SCALE_Y + (FixedMath.ONE >> 1) >> 14);
                    HitRegion.bounds[2] = frameBox[2] * Scale.SCALE_X + (FixedMath.ONE >> 1) >> 14;
                    HitRegion.bounds[3] = frameBox[3] * Scale.SCALE_Y + (FixedMath.ONE >> 1) >> 14;
                    return;
                }
                int x = (this.posX + (FixedMath.ONE >> 1) >> 14) - camOffsetX[cameraSlot];
                int y = (this.posY + (FixedMath.ONE >> 1) >> 14) - 960 + camOffsetY[cameraSlot];
                HitRegion.bounds[0] = x + frameBox[0];
                HitRegion.bounds[1] = y + frameBox[1];
                HitRegion.bounds[2] = frameBox[2];
                HitRegion.bounds[3] = frameBox[3];
                return;
            default:
                return;
        }
        // Common placement for body-backed states: the body origin goes to pixels, shifted by the
        // camera offset for cameraSlot.
        if (this.bodyRenderer == null || body == null) return;
        Transform tr = body.transform;
        int mulX = FixedMath.mul(tr.origin.x, Tuning.rangeScale);
        int x = (mulX + (FixedMath.ONE >> 1) >> 14) - camOffsetX[cameraSlot];
        int mulY = FixedMath.mul(tr.origin.y, Tuning.rangeScale);
        // camOffsetY already contains 960, so subtracting the physics height in pixels flips y and
        // applies the camera in one step.
        int y = camOffsetY[cameraSlot] - (mulY + (FixedMath.ONE >> 1) >> 14);
        // A static bumper is drawn shifted by its wobble offset, with y subtracted because the
        // offset is in y-up physics units.
        if (state == 12 && stats[7] == 0) {
            int aimX = FixedMath.mul(aimOrigin.x, Tuning.rangeScale);
            x += aimX + (FixedMath.ONE >> 1) >> 14;
            int aimY = FixedMath.mul(aimOrigin.y, Tuning.rangeScale);
            y -= aimY + (FixedMath.ONE >> 1) >> 14;
        }
        if (!FixedMath.hiRes) {
            // The body rotation is copied transposed, which reverses a pure rotation and matches
            // screen y pointing down.
            transform.row0.x = tr.rotation.row0.x;
            transform.row0.y = tr.rotation.row1.x;
            transform.row1.x = tr.rotation.row0.y;
            transform.row1.y = tr.rotation.row1.y;
        } else {
            x = x * Scale.SCALE_X + (FixedMath.ONE >> 1) >> 14;
            y = y * Scale.SCALE_Y + (FixedMath.ONE >> 1) >> 14;
            x += 54;
            // Row 0 is scaled by SCALE_X and row 1 by SCALE_Y, which matches the x and y scaling of
            // the position.
            transform.row0.x = FixedMath.mul(tr.rotation.row0.x, Scale.SCALE_X);
            transform.row0.y = FixedMath.mul(tr.rotation.row1.x, Scale.SCALE_X);
            transform.row1.x = FixedMath.mul(tr.rotation.row0.y, Scale.SCALE_Y);
            transform.row1.y = FixedMath.mul(tr.rotation.row1.y, Scale.SCALE_Y);
        }
        this.bodyRenderer.draw(this.transform, x, y);
        // Bodies with drawMode 1 also get their outline drawn over the sprite.
        if (body.drawMode == 1) {
            body.draw(viewport, tr);
        }
    }

  /**
   * Recomputes drawX/drawY from posX/posY on every call, so any change to them below lasts
   * only for this call. Positions are fixed point with 14 fraction bits, and adding half of
   * FixedMath.ONE before the shift rounds to the nearest pixel. With ONE at 1 << 14, posX 57344
   * (3.5 px) plus 8192 gives 65536, and 65536 >> 14 is 4.
   */
  private void draw() {
      if (FixedMath.hiRes) {
         if(state == 4 && cameraSlot != 4) {
            // The 54-pixel horizontal margin that other hi-res states get is left out here, but
            // only for state 4 outside cameraSlot 4.
            drawX = (FixedMath.mul(posX, SCALE_X) + (FixedMath.ONE >> 1)) >> 14;
            drawY = (FixedMath.mul(posY, SCALE_Y) + (FixedMath.ONE >> 1)) >> 14;
         } else {
            // Every hi-res state except off-slot state 4 gets a 54-pixel horizontal margin.
            drawX = ((FixedMath.mul(posX, SCALE_X) + (FixedMath.ONE >> 1)) >> 14)+54;
            drawY = (FixedMath.mul(posY, SCALE_Y) + (FixedMath.ONE >> 1)) >> 14;
         }
      } else {
         // + binds tighter than >>, so this is (posX + half) >> 14. The camera offset for the
         // current cameraSlot is then subtracted, and y is shifted up by 960.
         drawX = (posX + (FixedMath.ONE >> 1) >> 14) - camOffsetX[cameraSlot];
         drawY = (posY + (FixedMath.ONE >> 1) >> 14) + camOffsetY[cameraSlot] - 960;
      }

      // Cases that break out of debugShapes skip the sprite step and go straight to the debug
      // outline after the block. Cases that break out of the switch go on to the bodyRenderer step
      // and overlay just below it.
      debugShapes: {
         switch(state) {
         case -5:
            if(effect != null) {
               // The Swarm effect is drawn with the raw camera offsets of its slot, since posX and
               // posY were never set for it.
               effect.draw(camOffsetX[cameraSlot], camOffsetY[cameraSlot]);
               return;
            }

            return;
         case -4:
            if(!paused) {
               int x;
               int y;
               if(pattern == 0) {
                  // Before the level is active, the projectile sits on the player's anchor point,
                  // offset by the sprite anchor of animation 5, relative to the player's animator2
                  // position.
                  if(!FixedMath.levelActive && FixedMath.player.animator2.current == 5) {
                     x = FixedMath.player.framePoints[0] + FixedMath.player.sprite.anchorX(5, FixedMath.player.animator2.frame());
                     y = FixedMath.player.framePoints[1];
                     if(FixedMath.hiRes) {
                        x = x * SCALE_X + (FixedMath.ONE >> 1) >> 14;
                        y = y * SCALE_Y + (FixedMath.ONE >> 1) >> 14;
                     }

                     this.animator2.x = x + FixedMath.player.animator2.x;
                     this.animator2.y = y + FixedMath.player.animator2.y;
                  } else if(FixedMath.levelActive) {
                     this.animator2.x = drawX;
                     this.animator2.y = drawY;
                     if(trailRecording) {
                        // pick the facing frame from the horizontal direction to the target
                        x = FixedMath.target.drawX - drawX << 14;
                        y = FixedMath.target.drawY - drawY << 14;
                        // unitX is the x component of the unit vector toward the target, which is
                        // the cosine of its angle from horizontal. A target straight to the right
                        // gives 16384 and frame 19, and one straight to the left gives frame 9.
                        int unitX = FixedMath.mul(x, FixedMath.div(16384, FixedMath.length(x, y)));
                        int da = Math.abs(unitX);
                        if(da >= FixedMath.cos(FixedMath.mul(40, FixedMath.degree))) {
                           this.animState = unitX < 0?9:19;
                        } else if(da >= FixedMath.cos(FixedMath.mul(50, FixedMath.degree))) {
                           this.animState = unitX < 0?10:18;
                        } else if(da >= FixedMath.cos(FixedMath.mul(60, FixedMath.degree))) {
                           this.animState = unitX < 0?11:17;
                        } else if(da >= FixedMath.cos(FixedMath.mul(70, FixedMath.degree))) {
                           this.animState = unitX < 0?12:16;
                        } else if(da >= FixedMath.cos(FixedMath.mul(80, FixedMath.degree))) {
                           this.animState = unitX < 0?13:15;
                        } else {
                           this.animState = 14;
                        }

                        this.animator2.play(this.animState, -1);
                     }
                  }
               } else if(pattern == 1) {
                  this.animator2.x = drawX;
                  this.animator2.y = drawY;
               }

               if(FixedMath.hiRes) {
                  this.animator2.scale = 100 * SCALE_X + (FixedMath.ONE >> 1) >> 14;
               }

               // A bouncing projectile is drawn through bodyRenderer, which render has positioned
               // from the body.
               if(pattern == 4) {
                  this.bodyRenderer.update();
                  this.bodyRenderer.draw();
                  return;
               }

               this.animator2.draw();
               // scale is put back to −1 after each scaled draw.
               this.animator2.scale = -1;
            }

            return;
         case -3:
            if(!paused) {
               this.drawTrail();
               return;
            }

            return;
         case -2:
            // State −2 draws nothing in either branch.
            if(!paused && !FixedMath.hiRes) {
               return;
            }

            return;
         case -1:
            if(!paused && this.animator2 != null) {
               if(FixedMath.hiRes) {
                  this.animator2.x = drawX;
                  this.animator2.y = drawY;
                  this.animator2.scale = 100 * SCALE_X + (FixedMath.ONE >> 1) >> 14;
               } else {
                  this.animator2.x = drawX;
                  this.animator2.y = drawY;
                  // In low resolution the fading alpha from cooldown2 is applied, and it is reset
                  // to −1 after drawing.
                  this.animator2.alpha = this.cooldown2;
               }

               this.animator2.draw();
               this.animator2.scale = -1;
               this.animator2.alpha = -1;
               FixedMath.flags &= -7649;
               return;
            }

            return;
         case 2:
         case 3:
         case 9:
         case 21:
         case 23:
         case 24:
         case 25:
         case 28:
            if(!paused) {
               // A dying breakable draws its death animation. States 21, 24 and 25 then continue
               // to the body renderer as well.
               if(this.dying && !this.animator2.isFinished()) {
                  if(FixedMath.hiRes) {
                     FixedMath.beginLayer(11, false);
                     FixedMath.layerParams[11][1] = 100 * SCALE_X + (FixedMath.ONE >> 1) >> 14;
                     this.animator2.x = drawX;
                     this.animator2.y = drawY;
                     this.animator2.draw();
                     FixedMath.endLayer(11, false);
                  } else {
                     this.animator2.x = drawX;
                     this.animator2.y = drawY;
                     this.animator2.draw();
                  }

                  if(state != 21 && state != 24 && state != 25) {
                     return;
                  }

                  break;
               }

               // A live breakable with a body continues to the shared bodyRenderer step after the
               // switch.
               if(this.body != null) {
                  break;
               }
            }

            return;
         case 4:
            if(!FixedMath.hiRes) {
               // In low res, cameraSlot 0 and 1 draw only while paused, at the unshifted world
               // position rather than at drawX/drawY.
               if(cameraSlot == 0 || cameraSlot == 1) {
                  if(paused) {
                     Animator2.drawSprite(0, sprite, frame, (posX + (FixedMath.ONE >> 1)) >> 14, (posY + (FixedMath.ONE >> 1)) >> 14, 0, false);
                  }

                  return;
               }

               // In phase 4 and on screens 2, 6 and 8, any other slot is also drawn at the
               // unshifted world position.
               if(FixedMath.phase == 4 || FixedMath.screen == 2 || FixedMath.screen == 8 || FixedMath.screen == 6) {
                  Animator2.drawSprite(0, sprite, frame, (posX + (FixedMath.ONE >> 1)) >> 14, (posY + (FixedMath.ONE >> 1)) >> 14, 0, false);
                  return;
               }

               if(!paused) {
                  sprite.drawFrame(FixedMath.graphics, frame, drawX, drawY, 0, sprite.widthOf(frame), sprite.heightOf(frame));
               }
            } else {
               // In hi res, cameraSlot 4 draws nothing until spriteIndex passes 104.
               if(spriteIndex > 104 && cameraSlot == 4) {
                  if(!paused) {
                     FixedMath.beginLayer(11, false);
                     FixedMath.layerParams[11][1] = 100 * SCALE_X + (FixedMath.ONE >> 1) >> 14;
                     sprite.drawFrame(FixedMath.graphics, frame, drawX, drawY, 0, sprite.widthOf(frame), sprite.heightOf(frame));
                     FixedMath.endLayer(11, false);
                  }

                  return;
               }

               // In hi-res, slots other than 4 and 5 draw through layer 11 during the paused pass
               // only.
               if(paused) {
                  FixedMath.beginLayer(11, false);
                  FixedMath.layerParams[11][1] = 100 * SCALE_X + (FixedMath.ONE >> 1) >> 14;
                  Animator2.drawSprite(0, sprite, frame, drawX, drawY, 0, false);
                  FixedMath.endLayer(11, false);
                  return;
               }

               // Redraws the sprite once for each actor whose bodyRenderer bounds overlap this
               // sprite's frameBox, clipped to the overlap, so that the sprite shows on top
               // only where they meet. The walk starts at actors[1] and follows next. Actors in
               // state 7 and actors without a bodyRenderer are skipped.
               if(cameraSlot == 5) {
                  Actor other = actors[1];
                  // The clip rectangle is this sprite's frameBox scaled to hi-res pixels around
                  // drawX and drawY.
                  int clipX1 = drawX + (frameBox[0] * SCALE_X + (FixedMath.ONE >> 1) >> 14);
                  int clipY1 = drawY + (frameBox[1] * SCALE_Y + (FixedMath.ONE >> 1) >> 14);
                  int clipX2 = clipX1 + (frameBox[2] * SCALE_X + (FixedMath.ONE >> 1) >> 14);
                  int clipY2 = clipY1 + (frameBox[3] * SCALE_Y + (FixedMath.ONE >> 1) >> 14);

                  // redraw the sprite clipped to each overlapping actor's bounds
                  while(other != null) {
                     if(other.state == 7) {
                        other = other.next;
                        continue;
                     }

                     if(other.bodyRenderer != null) {
                        int alx1 = other.bodyRenderer.bounds.x + other.bodyRenderer.bounds.left;
                        int aly1 = other.bodyRenderer.bounds.y + other.bodyRenderer.bounds.top;
                        int alx2 = other.bodyRenderer.bounds.x + other.bodyRenderer.bounds.right;
                        int aly2 = other.bodyRenderer.bounds.y + other.bodyRenderer.bounds.bottom;
                        // Actors whose renderer bounds miss the sprite's rectangle on any side are
                        // skipped.
                        if(alx1 > clipX2 || aly1 > clipY2 || alx2 < clipX1 || aly2 < clipY1) {
                           other = other.next;
                           continue;
                        }

                        int x1 = alx1 > clipX1?alx1:clipX1;
                        int y1 = aly1 > clipY1?aly1:clipY1;
                        // Widths and heights add 1 because both rectangle edges are inclusive.
                        int w = (alx2 < clipX2?alx2:clipX2) - x1 + 1;
                        int h = (aly2 < clipY2?aly2:clipY2) - y1 + 1;
                        FixedMath.setClip(FixedMath.graphics, x1, y1, w, h);
                        FixedMath.beginLayer(11, false);
                        FixedMath.layerParams[11][1] = 100 * SCALE_X + (FixedMath.ONE >> 1) >> 14;
                        this.sprite.drawFrame(FixedMath.graphics, this.frame, this.drawX, this.drawY, 0, this.sprite.widthOf(this.frame), this.sprite.heightOf(this.frame));
                        FixedMath.endLayer(11, false);
                     }

                     other = other.next;
                  }

                  // The clip is restored to the full screen after all overlaps are drawn.
                  FixedMath.setClip(FixedMath.graphics, 0, 0, 800, 480);
               }
            }

            return;
         case 5:
         case 6:
         case 22:
            break debugShapes;
         case 7:
            // Decorations draw on the main pass in low resolution, but in hi-res only during the
            // paused pass through layer 11.
            if(!FixedMath.hiRes) {
               if(!paused) {
                  sprite.drawFrame(FixedMath.graphics, frame, drawX, drawY, 0, sprite.widthOf(frame), sprite.heightOf(frame));
               }

               return;
            }

            if(paused) {
               FixedMath.beginLayer(11, false);
               FixedMath.layerParams[11][1] = 100 * SCALE_X + (FixedMath.ONE >> 1) >> 14;
               Animator2.drawSprite(0, sprite, frame, drawX, drawY, 0, false);
               FixedMath.endLayer(11, false);
            }

            return;
         case 8:
            if(!paused) {
               // Guide dots appear only once pullLength is above the 19096 * rangeScale floor,
               // and only while controls are active or a fade is running.
               if(hudExtra != null && pullLength > FixedMath.mul(19096, rangeScale) && (FixedMath.controlMode != 0 || FixedMath.fadeStep > 0)) {
                  hudExtra.update();
                  // Each dot steps opposite to the gust, at 1/18 of its size per step. Steps 3 to
                  // 14 give 12 dots starting a little away from pouchX/pouchY.
                  int dotStepX = -pullX / 18;
                  int dotStepY = -pullY / 18;
                  if(FixedMath.fadeStep > 0) {
                     // Blends pullLength with the floor value over five fade steps. At fadeStep 5 the
                     // weight is pure pullLength, and at fadeStep 1 it is one fifth pullLength and four
                     // fifths floor. The result is then divided by 46376 * rangeScale.
                     int pullRatio = FixedMath.div(pullLength * FixedMath.fadeStep / 5 + FixedMath.mul(19096, rangeScale) * (5 - FixedMath.fadeStep) / 5, FixedMath.mul(46376, rangeScale));
                     dotStepX = FixedMath.mul(dotStepX, pullRatio);
                     dotStepY = FixedMath.mul(dotStepY, pullRatio);
                  }

                  // Each dot is pouchX/pouchY plus step times the dot step, rounded to whole
                  // pixels.
                  for(int step = 3; step <= 14; ++step) {
                     int px = pouchX + dotStepX * step;
                     int py = pouchY + dotStepY * step;
                     hudExtra.addPoint((px + (FixedMath.ONE >> 1)) >> 14, (py + (FixedMath.ONE >> 1)) >> 14);
                  }
               }

               // The launcher animation is drawn while it runs, or at any time before the level is
               // active.
               if(!this.animator2.isFinished() || !FixedMath.levelActive) {
                  if(FixedMath.hiRes) {
                     this.animator2.scale = 100 * SCALE_X + (FixedMath.ONE >> 1) >> 14;
                  }

                  if(this.mode == 1) {
                     if(FixedMath.hiRes) {
                        // For the pull animation, rotation supplies the x coordinate, so the
                        // animation walks right 4 pixels per held frame until it reaches posX.
                        this.animator2.x = (FixedMath.mul(this.rotation, SCALE_X) + (FixedMath.ONE >> 1) >> 14) + 54;
                        this.animator2.y = FixedMath.mul(this.posY, SCALE_Y) + (FixedMath.ONE >> 1) >> 14;
                     } else {
                        this.animator2.x = (this.rotation + (FixedMath.ONE >> 1) >> 14) - camOffsetX[this.cameraSlot];
                        this.animator2.y = (this.posY + (FixedMath.ONE >> 1) >> 14) - 960 + camOffsetY[this.cameraSlot];
                     }
                  }

                  this.animator2.draw();
                  this.animator2.scale = -1;
               }

               // Before the level is active only the animation above is shown.
               if(!FixedMath.levelActive) {
                  return;
               }

               if(this.altSprite != null) {
                  this.altSprite.update();
                  this.altSprite.draw();
               }

               this.bodyRenderer.update();
               this.bodyRenderer.draw();
               if(FixedMath.hiRes) {
                  this.brain.update();
                  this.brain.draw();
               } else {
                  // Low resolution draws the prepared label image at the frame centre instead of
                  // the brain HUD item.
                  int labelPosX = this.drawX + this.labelX;
                  int labelPosY = this.drawY + this.labelY;
                  FixedMath.drawImage(FixedMath.graphics, this.image, labelPosX, labelPosY, 3, false);
               }

               // In control mode 1 with the base launcher, five predicted positions of the
               // selected actor are drawn from its current velocity.
               if(FixedMath.controlMode == 1 && this.mode == 4) {
                  Actor selectedActor = null;
                  if(FixedMath.selected < FixedMath.actorCount) {
                     selectedActor = FixedMath.actorList[FixedMath.selected];
                  }

                  if(selectedActor == null || selectedActor.body == null) {
                     return;
                  }

                  // predicted trajectory dots
                  int predX = selectedActor.body.transform.origin.x;
                  int predY = selectedActor.body.transform.origin.y;
                  int velX = selectedActor.body.velocity.x;
                  // Gravity per step is 13.0 (212992) times stepTime. The first velocity adds
                  // 10/13 of a step, and every dot after it adds a full step.
                  int gravityStep = FixedMath.mul(-212992, stepTime);
                  int velY = selectedActor.body.velocity.y + gravityStep * 10 / 13;

                  for(int dot = 0; dot < 5; ++dot) {
                     predX += FixedMath.mul(velX, stepTime);
                     predY += FixedMath.mul(velY, stepTime);
                     velY += gravityStep;
                     if(FixedMath.hiRes) {
                        int dotX = (FixedMath.mul(FixedMath.mul(predX, SCALE_X), rangeScale) + (FixedMath.ONE >> 1) >> 14) + 54;
                        int dotY = 480 - (FixedMath.mul(FixedMath.mul(predY, SCALE_Y), rangeScale) + (FixedMath.ONE >> 1) >> 14);
                        // The last of the five dots uses a different frame from the first four.
                        FixedMath.sprites[6].drawFrame(FixedMath.graphics, dot < 4 ? 15 : 13, dotX, dotY, 0, 0, 0);
                     } else {
                        int dotX = (FixedMath.mul(predX, rangeScale) + (FixedMath.ONE >> 1) >> 14) - camOffsetX[this.cameraSlot];
                        int dotY = camOffsetY[this.cameraSlot] - (FixedMath.mul(predY, rangeScale) + (FixedMath.ONE >> 1) >> 14);
                        FixedMath.sprites[6].drawFrame(FixedMath.graphics, dot < 4 ? 14 : 6, dotX, dotY, 0, 0, 0);
                     }
                  }
               }

               if(FixedMath.debugMode != 0) {
                  // drawX/drawY are shifted in place here. This is harmless beyond this call
                  // because draw recomputes them at the start.
                  drawX += baseOrigin[0];
                  drawY += baseOrigin[1];
                  FixedMath.graphics.setColor(-65536);
                  FixedMath.fillRect(FixedMath.graphics, drawX - 2, drawY - 2, 4, 4);
                  // The reference circle is 55924 physics units across, scaled like everything
                  // else and rounded to pixels.
                  int radius = FixedMath.mul(FixedMath.hiRes?FixedMath.mul(55924, SCALE_X):55924, rangeScale) + (FixedMath.ONE >> 1) >> 14;
                  int diameter = radius * 2;
                  FixedMath.graphics.setColor(-256);
                  FixedMath.drawArc(FixedMath.graphics, drawX - radius, drawY - radius, diameter, diameter, 0, 360);
                  FixedMath.graphics.setColor(-65536);
                  // A fixed reference circle 340 pixels across and a 4-pixel mark at (240, 240)
                  // are drawn in screen space.
                  FixedMath.drawArc(FixedMath.graphics, 70, 70, 340, 340, 0, 360);
                  FixedMath.fillRect(FixedMath.graphics, 238, 238, 4, 4);
                  return;
               }
            }

            return;
         case 11:
         case 12:
         case 13:
         case 20:
            if(!paused) {
               int clipY;
               // A moving state 11 platform is clipped at clipLine, so nothing of it is drawn
               // below that line.
               if(this.state == 11 && this.angleStep != 0 && FixedMath.clipLine >= 0) {
                  if(FixedMath.hiRes) {
                     clipY = FixedMath.mul(FixedMath.clipLine, SCALE_Y) + (FixedMath.ONE >> 1) >> 14;
                     FixedMath.setClip(FixedMath.graphics, 0, 0, 800, clipY);
                  } else {
                     // In low resolution, clipLine goes to pixels like posY, shifted by the slot's
                     // camera offset less 960.
                     clipY = ((FixedMath.clipLine + (FixedMath.ONE >> 1) >> 14) - 960) + camOffsetY[this.cameraSlot];
                     FixedMath.setClip(FixedMath.graphics, 0, 0, 800, clipY);
                  }
               }

               if(this.bodyRenderer != null && this.body != null) {
                  this.bodyRenderer.update();
                  this.bodyRenderer.draw();
               }

               // The full-screen clip is restored whenever a clip line exists.
               if(FixedMath.clipLine >= 0) {
                  FixedMath.setClip(FixedMath.graphics, 0, 0, 800, 480);
               }

               // Debug outlines here use camera-offset coordinates only, so they line up in low
               // resolution.
               if(FixedMath.debugMode != 0) {
                  FixedMath.graphics.setColor(-65536);
                  Transform t = this.body.transform;
                  switch(this.body.shapeType) {
                  case 1: {
                     int radius = FixedMath.mul(this.body.radius, rangeScale) + (FixedMath.ONE >> 1) >> 14;
                     int diameter = radius << 1;
                     Point center = Transform.apply(t, this.body.center);
                     int cx = (FixedMath.mul(center.x, rangeScale) + (FixedMath.ONE >> 1) >> 14) - camOffsetX[this.cameraSlot];
                     int cy = camOffsetY[this.cameraSlot] - (FixedMath.mul(center.y, rangeScale) + (FixedMath.ONE >> 1) >> 14);
                     FixedMath.drawArc(FixedMath.graphics, cx - radius, cy - radius, diameter, diameter, 0, 360);
                     break;
                  }
                  case 2: {
                     Point[] vertices = this.body.vertices;
                     Point p = Transform.apply(t, vertices[0]);
                     Point p1 = p;
                     int count = vertices.length;

                     for(int idx = 1; idx < count; ++idx) {
                        Point p2 = Transform.apply(t, vertices[idx]);
                        int lx1 = (FixedMath.mul(p1.x, rangeScale) + (FixedMath.ONE >> 1) >> 14) - camOffsetX[this.cameraSlot];
                        int ly1 = camOffsetY[this.cameraSlot] - (FixedMath.mul(p1.y, rangeScale) + (FixedMath.ONE >> 1) >> 14);
                        int lx2 = (FixedMath.mul(p2.x, rangeScale) + (FixedMath.ONE >> 1) >> 14) - camOffsetX[this.cameraSlot];
                        int ly2 = camOffsetY[this.cameraSlot] - (FixedMath.mul(p2.y, rangeScale) + (FixedMath.ONE >> 1) >> 14);
                        FixedMath.drawLine(FixedMath.graphics, lx1, ly1, lx2, ly2);
                        p1 = p2;
                     }

                     int lx1 = (FixedMath.mul(p1.x, rangeScale) + (FixedMath.ONE >> 1) >> 14) - camOffsetX[this.cameraSlot];
                     int ly1 = camOffsetY[this.cameraSlot] - (FixedMath.mul(p1.y, rangeScale) + (FixedMath.ONE >> 1) >> 14);
                     int lx2 = (FixedMath.mul(p.x, rangeScale) + (FixedMath.ONE >> 1) >> 14) - camOffsetX[this.cameraSlot];
                     int ly2 = camOffsetY[this.cameraSlot] - (FixedMath.mul(p.y, rangeScale) + (FixedMath.ONE >> 1) >> 14);
                     FixedMath.drawLine(FixedMath.graphics, lx1, ly1, lx2, ly2);
                     break;
                  }
                  default:
                     break;
                  }

                  // Path lines are drawn only for state 11 and for moving state 12 bumpers.
                  if(this.state != 11 && (this.state != 12 || this.stats[7] != 1)) {
                     return;
                  }

                  FixedMath.graphics.setColor(-16711936);
                  int x1 = (FixedMath.mul(this.body.transform.origin.x, rangeScale) + (FixedMath.ONE >> 1) >> 14) - camOffsetX[this.cameraSlot];
                  int y1 = camOffsetY[this.cameraSlot] - (FixedMath.mul(this.body.transform.origin.y, rangeScale) + (FixedMath.ONE >> 1) >> 14);
                  int x2 = (FixedMath.mul(this.aimOrigin.x, rangeScale) + (FixedMath.ONE >> 1) >> 14) - camOffsetX[this.cameraSlot];
                  int y2 = camOffsetY[this.cameraSlot] - (FixedMath.mul(this.aimOrigin.y, rangeScale) + (FixedMath.ONE >> 1) >> 14);
                  FixedMath.drawLine(FixedMath.graphics, x1, y1, x2, y2);
                  FixedMath.graphics.setColor(-16776961);
                  x1 = (FixedMath.mul(this.aimEnd.x, rangeScale) + (FixedMath.ONE >> 1) >> 14) - camOffsetX[this.cameraSlot];
                  y1 = camOffsetY[this.cameraSlot] - (FixedMath.mul(this.aimEnd.y, rangeScale) + (FixedMath.ONE >> 1) >> 14);
                  x2 = (FixedMath.mul(this.aimOrigin.x, rangeScale) + (FixedMath.ONE >> 1) >> 14) - camOffsetX[this.cameraSlot];
                  y2 = camOffsetY[this.cameraSlot] - (FixedMath.mul(this.aimOrigin.y, rangeScale) + (FixedMath.ONE >> 1) >> 14);
                  FixedMath.drawLine(FixedMath.graphics, x1, y1, x2, y2);
                  return;
               }
            }

            return;
         case 14:
            // The field draws its body image and then its particle stream with the slot's camera
            // offsets.
            if(!paused) {
               this.bodyRenderer.update();
               this.bodyRenderer.draw();
               this.effect.draw(camOffsetX[this.cameraSlot], camOffsetY[this.cameraSlot]);
               return;
            }

            return;
         case 15:
         // These states fall through to the shared bodyRenderer step after the switch.
         case 16:
         case 17:
         case 26:
            break;
         case 18:
            if(FixedMath.hiRes && !paused) {
               this.animator2.x = drawX;
               this.animator2.y = drawY;
               this.animator2.scale = 100 * SCALE_X + (FixedMath.ONE >> 1) >> 14;
               this.animator2.draw();
               this.animator2.scale = -1;
            } else if(!(FixedMath.hiRes || paused)) {
               this.animator2.x = drawX;
               this.animator2.y = drawY;
               this.animator2.draw();
            }

            return;
         case 19:
            if(!paused) {
               // A deflector with a renderer draws through it, and otherwise the sprite frame is
               // drawn directly, scaled in hi-res.
               if(this.bodyRenderer != null) {
                  this.bodyRenderer.update();
                  this.bodyRenderer.draw();
                  return;
               }

               if(FixedMath.hiRes) {
                  this.sprite.drawScaled(FixedMath.graphics, this.frame, this.drawX, this.drawY, 0, 100 * SCALE_X + (FixedMath.ONE >> 1) >> 14);
                  return;
               }

               if(!FixedMath.hiRes) {
                  this.sprite.drawFrame(FixedMath.graphics, this.frame, this.drawX, this.drawY, 0, this.sprite.widthOf(this.frame), this.sprite.heightOf(this.frame));
                  return;
               }
            }

            return;
         case 27:
            if(!paused) {
               int dx = 0;
               int dy = 0;
               // The sprite is shifted half the record length (a quarter in hi-res) toward the
               // blow direction, with the frame offset by stats[9].
               if(distance == 0) {
                  dy = stats[4];
               } else if(distance == 5) {
                  dx = -stats[4];
               } else if(distance == 3) {
                  dy = -stats[4];
               } else {
                  dx = stats[4];
               }

               if(!FixedMath.hiRes) {
                  drawX += dx >> 1;
                  drawY += dy >> 1;
                  sprite.drawFrame(FixedMath.graphics, frame + stats[9], drawX, drawY, distance, sprite.widthOf(frame), sprite.heightOf(frame));
               } else {
                  drawX += dx >> 2;
                  drawY += dy >> 2;
                  FixedMath.beginLayer(11, false);
                  FixedMath.layerParams[11][1] = 100 * SCALE_X + (FixedMath.ONE >> 1) >> 14;
                  sprite.drawFrame(FixedMath.graphics, frame + stats[9], drawX, drawY, distance, sprite.widthOf(frame), sprite.heightOf(frame));
                  FixedMath.endLayer(11, false);
               }

               if(this.animator2.clipFrames != null) {
                  if(distance == 0) {
                     // − binds before >>, so this is (75 − stats[4]) halved in hi-res. For
                     // example, stats[4] 60 gives 15 in low resolution and 7 in hi-res. A positive
                     // length clips the stream at the nozzle, and a negative one fills a bar while
                     // running.
                     int len = 75 - stats[4] >> (FixedMath.hiRes ? 1 : 0);
                     if(len > 0) {
                        FixedMath.setClip(FixedMath.graphics, 0, 0, 800, drawY + 1);
                     } else if((pattern == 1 || pattern == 2) && len < 0) {
                        FixedMath.graphics.setColor(-12007176);
                        // (−8 >> k) + 1 gives −7 in low resolution and −3 in hi-res, and the bar
                        // is 14 or 7 pixels wide.
                        int offset = (-8 >> (FixedMath.hiRes ? 1 : 0)) + 1;
                        int width = 14 >> (FixedMath.hiRes ? 1 : 0);
                        FixedMath.fillRect(FixedMath.graphics, drawX + offset, drawY + len, width, -len + 1);
                     }

                     this.animator2.x = drawX;
                     this.animator2.y = drawY + len;
                     if(FixedMath.hiRes) {
                        this.animator2.scale = 100 * SCALE_X + (FixedMath.ONE >> 1) >> 14;
                     }
                  } else if(distance == 5) {
                     // Facings 5 and 3 negate the length, so the clip and bar extend the other way
                     // along their axis.
                     int len = -(75 - stats[4]) >> (FixedMath.hiRes ? 1 : 0);
                     if(len < 0) {
                        FixedMath.setClip(FixedMath.graphics, drawX - 1, 0, 800 - drawX + 1, 480);
                     } else if((pattern == 1 || pattern == 2) && len > 0) {
                        FixedMath.graphics.setColor(-12007176);
                        int offset = (-8 >> (FixedMath.hiRes ? 1 : 0)) + 1;
                        int width = 14 >> (FixedMath.hiRes ? 1 : 0);
                        FixedMath.fillRect(FixedMath.graphics, drawX, drawY + offset, len - 1, width);
                     }

                     if(FixedMath.hiRes) {
                        this.animator2.scale = 100 * SCALE_X + (FixedMath.ONE >> 1) >> 14;
                        this.animator2.x = drawX + len - 1;
                        this.animator2.y = drawY + 1;
                     } else {
                        this.animator2.x = drawX + len;
                        this.animator2.y = drawY;
                     }
                  } else if(distance == 3) {
                     int len = -(75 - stats[4]) >> (FixedMath.hiRes ? 1 : 0);
                     if(len < 0) {
                        FixedMath.setClip(FixedMath.graphics, 0, drawY - 1, 800, 480 - drawY + 1);
                     } else if((pattern == 1 || pattern == 2) && len > 0) {
                        FixedMath.graphics.setColor(-12007176);
                        int offset = (-8 >> (FixedMath.hiRes ? 1 : 0)) + 1;
                        int width = 14 >> (FixedMath.hiRes ? 1 : 0);
                        FixedMath.fillRect(FixedMath.graphics, drawX + offset, drawY, width, len + 1);
                     }

                     if(FixedMath.hiRes) {
                        this.animator2.scale = 100 * SCALE_X + (FixedMath.ONE >> 1) >> 14;
                        this.animator2.x = drawX;
                        this.animator2.y = drawY + len - 1;
                     } else {
                        this.animator2.x = drawX;
                        this.animator2.y = drawY + len;
                     }
                  } else {
                     int len = 75 - stats[4] >> (FixedMath.hiRes ? 1 : 0);
                     if(len > 0) {
                        FixedMath.setClip(FixedMath.graphics, 0, 0, drawX + 1, 480);
                     } else if((pattern == 1 || pattern == 2) && len < 0) {
                        FixedMath.graphics.setColor(-12007176);
                        int offset = (-8 >> (FixedMath.hiRes ? 1 : 0)) + 1;
                        int width = 14 >> (FixedMath.hiRes ? 1 : 0);
                        FixedMath.fillRect(FixedMath.graphics, drawX + len, drawY + offset, -len + 1, width);
                     }

                     if(FixedMath.hiRes) {
                        this.animator2.scale = 100 * SCALE_X + (FixedMath.ONE >> 1) >> 14;
                        this.animator2.x = drawX + len - 1;
                        this.animator2.y = drawY + 1;
                     } else {
                        this.animator2.x = drawX + len;
                        this.animator2.y = drawY;
                     }
                  }

                  this.animator2.draw();
                  this.animator2.scale = -1;
                  FixedMath.setClip(FixedMath.graphics, 0, 0, 800, 480);
                  return;
               }
            }

            return;
         // The cannon draws its guide dots while it has power, then its HUD parts and its base
         // frame.
         case 29:
            if(this.power > 0) {
               int x = this.posX + (baseOrigin[0] << 14);
               int y = this.posY + (baseOrigin[1] << 14) + FixedMath.cameraY;
               this.hudExtra.update();
               // Dot spacing grows linearly with power from the same 19096 base used for the
               // pull guide. The transform rotates it, and steps 3 to 14 give 12 dots.
               int strength = FixedMath.mul(FixedMath.mul(this.power, 27280) + 19096, rangeScale);
               // The step is 1/18 of the strength backward along the barrel, so steps 3 to 14 give
               // 12 dots.
               Point dir = this.transform.apply(Point.of(-strength / 18, 0));

               for(int step = 3; step <= 14; ++step) {
                  int px = x + dir.x * step;
                  int py = y + dir.y * step;
                  this.hudExtra.addPoint((px + (FixedMath.ONE >> 1)) >> 14, (py + (FixedMath.ONE >> 1)) >> 14);
               }
            }

            // altSprite is drawn when there is no current shot, or when the current shot is dying.
            if(FixedMath.current == null || FixedMath.current.dying) {
               this.altSprite.update();
               this.altSprite.draw();
            }

            this.bodyRenderer.update();
            this.bodyRenderer.draw();
            this.brain.update();
            this.brain.draw();
            // The base frame is drawn last, over the HUD parts.
            this.sprite.drawFrame(FixedMath.graphics, this.frame, this.drawX, this.drawY, 0, this.sprite.widthOf(this.frame), this.sprite.heightOf(this.frame));
            return;
         default:
            return;
         }

         if(paused) {
            return;
         }

         // Debug mode 2 in low resolution suppresses the sprites, leaving only the outlines.
         if(FixedMath.debugMode != 2 || FixedMath.hiRes) {
            this.bodyRenderer.update();
            this.bodyRenderer.draw();

            // Overlays an effect frame at the anchor pair chosen by overlayAnchor: x is at index
            // 2*overlayAnchor and y at 2*overlayAnchor+1. The overlay shows only while frame is 0 and
            // overlayFrame is not -1, and it is flipped when the anchor lies right of the body's
            // local centre.
            if(this.state == 2 && this.overlayFrame != -1 && this.frame == 0) {
               // Anchor points are sprite pixels, so they are scaled by 341 into the body's local
               // frame and then moved to world space.
               Point ap = Point.of(this.framePoints[this.overlayAnchor << 1] * 341, this.framePoints[(this.overlayAnchor << 1) + 1] * 341);
               Point wp = Transform.apply(this.body.transform, ap);
               Point sp = this.body.localCenter();
               boolean flip = ap.x > sp.x;

               int px;
               int py;
               if(FixedMath.hiRes) {
                  // In hi-res the world point goes through rangeScale, the screen y mirror about
                  // 15728640, SCALE_X and SCALE_Y, and the 54-pixel margin.
                  px = (FixedMath.mul(FixedMath.mul(wp.x, rangeScale), SCALE_X) + (FixedMath.ONE >> 1) >> 14) + 54;
                  py = FixedMath.mul(15728640 - FixedMath.mul(wp.y, rangeScale), SCALE_Y) + (FixedMath.ONE >> 1) >> 14;
                  FixedMath.sprites[41 + variant / 2 + 1].drawScaled(FixedMath.graphics, this.overlayFrame, px, py, flip?1:0, 100 * SCALE_X + (FixedMath.ONE >> 1) >> 14);
               } else {
                  px = (FixedMath.mul(wp.x, rangeScale) + (FixedMath.ONE >> 1) >> 14) - camOffsetX[this.cameraSlot];
                  py = camOffsetY[this.cameraSlot] - (FixedMath.mul(wp.y, rangeScale) + (FixedMath.ONE >> 1) >> 14);
                  FixedMath.sprites[41 + variant / 2 + 1].drawFrame(FixedMath.graphics, this.overlayFrame, px, py, flip?1:0, 0, 0);
               }

               ap.recycle();
               sp.recycle();
            }
         }

         if(FixedMath.debugMode == 0) {
            return;
         }
      }

      // Debug outlines are drawn only for actors with a body while a debug mode is on.
      if(this.body == null || FixedMath.debugMode == 0) {
         return;
      }

      FixedMath.graphics.setColor(-65536);
      Transform t = this.body.transform;
      switch(this.body.shapeType) {
      case 1: {
         int radius = FixedMath.mul(this.body.radius, rangeScale) + (FixedMath.ONE >> 1) >> 14;
         int diameter = radius << 1;
         Point center = Transform.apply(t, this.body.center);
         int cx = (FixedMath.mul(center.x, rangeScale) + (FixedMath.ONE >> 1) >> 14) - camOffsetX[this.cameraSlot];
         int cy = camOffsetY[this.cameraSlot] - (FixedMath.mul(center.y, rangeScale) + (FixedMath.ONE >> 1) >> 14);
         FixedMath.drawArc(FixedMath.graphics, cx - radius, cy - radius, diameter, diameter, 0, 360);
         break;
      }
      case 2: {
         Point[] vertices = this.body.vertices;
         // Each edge joins consecutive transformed vertices, and the last line closes the polygon
         // back to the first.
         Point p = Transform.apply(t, vertices[0]);
         Point p1 = p;
         int count = vertices.length;

         for(int idx = 1; idx < count; ++idx) {
            Point p2 = Transform.apply(t, vertices[idx]);
            int lx1 = (FixedMath.mul(p1.x, rangeScale) + (FixedMath.ONE >> 1) >> 14) - camOffsetX[this.cameraSlot];
            int ly1 = camOffsetY[this.cameraSlot] - (FixedMath.mul(p1.y, rangeScale) + (FixedMath.ONE >> 1) >> 14);
            int lx2 = (FixedMath.mul(p2.x, rangeScale) + (FixedMath.ONE >> 1) >> 14) - camOffsetX[this.cameraSlot];
            int ly2 = camOffsetY[this.cameraSlot] - (FixedMath.mul(p2.y, rangeScale) + (FixedMath.ONE >> 1) >> 14);
            FixedMath.drawLine(FixedMath.graphics, lx1, ly1, lx2, ly2);
            p1 = p2;
         }

         int lx1 = (FixedMath.mul(p1.x, rangeScale) + (FixedMath.ONE >> 1) >> 14) - camOffsetX[this.cameraSlot];
         int ly1 = camOffsetY[this.cameraSlot] - (FixedMath.mul(p1.y, rangeScale) + (FixedMath.ONE >> 1) >> 14);
         int lx2 = (FixedMath.mul(p.x, rangeScale) + (FixedMath.ONE >> 1) >> 14) - camOffsetX[this.cameraSlot];
         int ly2 = camOffsetY[this.cameraSlot] - (FixedMath.mul(p.y, rangeScale) + (FixedMath.ONE >> 1) >> 14);
         FixedMath.drawLine(FixedMath.graphics, lx1, ly1, lx2, ly2);
         break;
      }
      default:
         break;
      }

      // For a state 11 platform, one line joins the body to aimOrigin and another in a second
      // colour joins aimEnd to aimOrigin.
      if(this.state == 11) {
         FixedMath.graphics.setColor(-16711936);
         int x1 = (FixedMath.mul(this.body.transform.origin.x, rangeScale) + (FixedMath.ONE >> 1) >> 14) - camOffsetX[this.cameraSlot];
         int y1 = camOffsetY[this.cameraSlot] - (FixedMath.mul(this.body.transform.origin.y, rangeScale) + (FixedMath.ONE >> 1) >> 14);
         int x2 = (FixedMath.mul(this.aimOrigin.x, rangeScale) + (FixedMath.ONE >> 1) >> 14) - camOffsetX[this.cameraSlot];
         int y2 = camOffsetY[this.cameraSlot] - (FixedMath.mul(this.aimOrigin.y, rangeScale) + (FixedMath.ONE >> 1) >> 14);
         FixedMath.drawLine(FixedMath.graphics, x1, y1, x2, y2);
         FixedMath.graphics.setColor(-16776961);
         x1 = (FixedMath.mul(this.aimEnd.x, rangeScale) + (FixedMath.ONE >> 1) >> 14) - camOffsetX[this.cameraSlot];
         y1 = camOffsetY[this.cameraSlot] - (FixedMath.mul(this.aimEnd.y, rangeScale) + (FixedMath.ONE >> 1) >> 14);
         x2 = (FixedMath.mul(this.aimOrigin.x, rangeScale) + (FixedMath.ONE >> 1) >> 14) - camOffsetX[this.cameraSlot];
         y2 = camOffsetY[this.cameraSlot] - (FixedMath.mul(this.aimOrigin.y, rangeScale) + (FixedMath.ONE >> 1) >> 14);
         FixedMath.drawLine(FixedMath.graphics, x1, y1, x2, y2);
         return;
      }
  }


    public static final void computeScreenOffsets (int x, int y, boolean reset) {
      // Fills the six per-slot pixel offsets from the Q14 camera position x, y. Slot 0 is computed
      // before slots 1 and 2 copy it, because the loop runs upward, and reset gives every slot x 0
      // and y 960. Slots 0, 3 and 5 scale x + 1769472 (108 in Q14) by their Parallax factor. For
      // example, x of 10 pixels with factor 8192 gives (118 × 0.5) = 59. Slot 4 follows the camera
      // exactly, and every slot shares the same y.
      for (int i = 0; i < 6; ++i) {
        if (i == 1 || i == 2) {
          // slots 1 and 2 mirror slot 0
          camOffsetX[i] = camOffsetX[0];
          camOffsetY[i] = camOffsetY[0];
        } else if (reset) {
          camOffsetX[i] = 0;
          camOffsetY[i] = 960;
        } else if (i != 4) {
          // The shift applies to the whole sum, because + binds tighter than >>. Half of
          // FixedMath.ONE is added before the 14-bit shift.
          camOffsetX[i] = FixedMath.mul(Parallax.factors[i], x + 1769472) + (FixedMath.ONE >> 1) >> 14;
          camOffsetY[i] = 960 + (y + (FixedMath.ONE >> 1) >> 14);
        } else {
          camOffsetX[i] = x + (FixedMath.ONE >> 1) >> 14;
          camOffsetY[i] = 960 + (y + (FixedMath.ONE >> 1) >> 14);
        }
      }
    }

    public final void setPosition(int x, int y) {
      // Takes Q14 pixels. With a body, the position is converted to physics units (× 341, y
      // mirrored about 960 << 14) and the body keeps its current angle. For example, posY 15728640
      // maps to physics y 0.
      this.posX = x;
      this.posY = y;
      if(this.body != null) {
        // screen position to physics space, y axis flipped
        Point target = Point.of(FixedMath.mul(this.posX, 341), FixedMath.mul(15728640 - this.posY, 341));
        this.body.setTransform(target, this.body.getAngle());
        target.recycle();
      }

    }

    private void applyPosition(Point target) {
        // The inverse of setPosition: takes a physics point and stores the matching Q14 pixels.
        // The caller keeps ownership of target and recycles it.
        this.posX = FixedMath.mul(target.x, Tuning.rangeScale);
        this.posY = 15728640 - FixedMath.mul(target.y, Tuning.rangeScale);
        if (this.body != null) {
            this.body.setTransform(target, this.body.getAngle());
        }
    }

    private void loadFrame(int frame) {
      // Loads a frame's pixels into framePixels and refreshes frameBox and the centre offsets. On
      // any failure it falls back to a placeholder, and it creates or re-images bodyRenderer
      // either way.
      int[] pixels = null;

      try {
        // For these states the frame comes from frameCache[spriteIndex - 9], so spriteIndex must be at
        // least 9. A smaller value throws and ends in the fallback.
        if(this.state != 2 && this.state != 16 && this.state != 17 && this.state != 20 && this.state != 22 && this.state != 23) {
          if(this.state == 11) {
            this.sprite.setVariant(this.variant);
            this.sprite.decodeFrames(0, frame, frame, false);
          }
          // Pixels may be null for a frame that has not been decoded yet, so it is decoded once
          // and read again.
          pixels = this.sprite.getFrame(frame, this.sprite.palette);
          if(pixels == null) {
            // not decoded yet: decode and try again
            this.sprite.decodeFrames(0, frame, frame, false);
            pixels = this.sprite.getFrame(frame, this.sprite.palette);
          }
        } else {
          // Cached frames are indexed by sprite slot less 9, then by variant, then by frame.
          pixels = FixedMath.frameCache[this.spriteIndex - 9][this.variant][frame];
        }
        // An explicit exception sends missing pixels to the same fallback as any other failure.
        if(pixels == null) {
          throw new NullPointerException();
        }

        this.framePixels = pixels;
        int width = this.sprite.widthOf(frame);
        int height = this.sprite.heightOf(frame);
        // frameBox is rewritten only when the size changes, so equal-sized frames keep the first
        // frame's anchor.
        if(width != this.frameWidth || height != this.frameHeight) {
          this.frameBox[0] = this.sprite.xOf(frame);
          this.frameBox[1] = this.sprite.yOf(frame);
          this.frameBox[2] = this.frameWidth = width;
          this.frameBox[3] = this.frameHeight = height;
        }

        // For example, width 40 with frameBox[0] = -18 gives offsetX 2. That is snapped to 0 below,
        // except in states 9 and 28.
        this.offsetX = this.frameWidth / 2 + this.frameBox[0];
        this.offsetY = this.frameHeight / 2 + this.frameBox[1];
        if(this.state != 9 && this.state != 28) {
          if(Math.abs(this.offsetX) < 3) {
            this.offsetX = 0;
          }

          if(Math.abs(this.offsetY) < 3) {
            this.offsetY = 0;
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
        // The placeholder keeps the previous frame size, falling back to 64 × 64 only when no size
        // is known.
        if (this.frameWidth <= 0 || this.frameHeight <= 0) {
          this.frameWidth = 64;
          this.frameHeight = 64;
        }

        // checkerboard placeholder image
        pixels = new int[this.frameWidth * this.frameHeight];

        for(int px = 0; px < this.frameWidth; ++px) {
          for(int py = 0; py < this.frameHeight; ++py) {
            // The placeholder alternates two colours in 8-pixel squares.
            pixels[px + py * this.frameWidth] = px % 16 < 8 ^ py % 16 >= 8?-1:-16777216;
          }
        }

        this.framePixels = pixels;
        this.frameBox[0] = -this.frameWidth / 2;
        this.frameBox[1] = -this.frameHeight / 2;
        this.frameBox[2] = (this.frameWidth + 1) / 2;
        this.frameBox[3] = (this.frameHeight + 1) / 2;
     }

     if(this.bodyRenderer == null) {
        // States 8, 9, 11, 12, 16 and 29 get a renderer built with the extra arguments 1 and 0,
        // and all others get the plain form.
        if(this.state != 8 && this.state != 11 && this.state != 12 && this.state != 9 && this.state != 16 && this.state != 29) {
          this.bodyRenderer = new HudItem(this.framePixels, this.frameWidth, this.frameHeight, this.offsetX, this.offsetY);
        } else {
          this.bodyRenderer = new HudItem(this.framePixels, this.frameWidth, this.frameHeight, this.offsetX, this.offsetY, 1, 0);
        }
      } else {
        this.bodyRenderer.setImage(pixels, this.frameWidth, this.frameHeight, this.offsetX, this.offsetY);
      }
    }

    /**
     * Applies a blast centred on this body to every other actor with the same inInset flag.
     */
    private void explode() {
      FixedMath.playSound(32, 2);
      boolean pastSelf = false;
      // The blast reach is power × 54 in Q14. For example, power 12288000 gives 12288000 × 54 /
      // 16384 = 40500 physics units, and the squared value is compared through FixedMath.mul.
      int hitRadius = FixedMath.mul(this.power, 54);
      int hitRadiusSq = FixedMath.mul(hitRadius, hitRadius);
      // knockback is negative, so dividing it by the squared distance and multiplying by a
      // negative facing dot yields a positive push away from the blast.
      int knockback = -this.power / 5;
      Point origin = this.body.getPosition();
      Point delta = Point.of(0, 0);
      Point vertexB = Point.of(0, 0);
      Point normal = Point.of(0, 0);
      Point vertexA = Point.of(0, 0);

      // Only layer 1 is walked, so actors elsewhere are neither pushed nor damaged.
      for(Actor actor = Actor.actors[1]; actor != null; actor = actor.next) {
        // pastSelf becomes true once this actor is passed, so state-13 actors later in the list get
        // cooldown2 3 and earlier ones get 2.
        if(actor == this) {
          pastSelf = true;
        } else if (actor.body != null && actor.inInset == this.inInset) {
          if (actor.state == 13) {
            delta.x = this.body.transform.origin.x - actor.body.transform.origin.x;
            delta.y = this.body.transform.origin.y - actor.body.transform.origin.y;
            // Explosive boxes in reach are not pushed. They get a short fuse instead and detonate
            // from their own update.
            if (FixedMath.mul(delta.x, delta.x) + FixedMath.mul(delta.y, delta.y) < hitRadiusSq) {
              actor.cooldown2 = 2 + (pastSelf?1:0);
            }
          } else if (!actor.body.isStatic() || actor.state == 28) {
            int dmg = 0;
            if (actor.body.shapeType == 2 && actor.state != 28) {
              Body body1 = actor.body;
              Transform xf = body1.transform;

              // push polygon bodies along each edge facing the blast
              for(int edge = 0; edge < body1.pointCount(); ++edge) {
                // tail wraps to vertex 0 after the last edge.
                int tail = (edge + 1) % body1.pointCount();
                Point localNormal = body1.normals[edge];
                normal.x = localNormal.x;
                normal.y = localNormal.y;
                // The edge normal is rotated from body space to world space by the body's rotation
                // columns.
                int nx = FixedMath.mul(xf.rotation.xAxis.x, normal.x) + FixedMath.mul(xf.rotation.yAxis.x, normal.y);
                int ny = FixedMath.mul(xf.rotation.xAxis.y, normal.x) + FixedMath.mul(xf.rotation.yAxis.y, normal.y);
                normal.x = nx;
                normal.y = ny;

                Point localVertexA = body1.vertices[edge];
                vertexA.x = localVertexA.x;
                vertexA.y = localVertexA.y;
                int worldAX = xf.origin.x + FixedMath.mul(xf.rotation.xAxis.x, vertexA.x) + FixedMath.mul(xf.rotation.yAxis.x, vertexA.y);
                int worldAY = xf.origin.y + FixedMath.mul(xf.rotation.xAxis.y, vertexA.x) + FixedMath.mul(xf.rotation.yAxis.y, vertexA.y);
                vertexA.x = worldAX;
                vertexA.y = worldAY;

                delta.x = vertexA.x - origin.x;
                delta.y = vertexA.y - origin.y;
                // Only edges whose outward normal points back toward the blast centre, where
                // normal · (vertexA − origin) is below 0, are pushed.
                if ((FixedMath.mul(normal.x, delta.x) + FixedMath.mul(normal.y, delta.y)) < 0) {
                  Point localVertexB = body1.vertices[tail];
                  vertexB.x = localVertexB.x;
                  vertexB.y = localVertexB.y;
                  int worldBX = xf.origin.x + FixedMath.mul(xf.rotation.xAxis.x, vertexB.x) + FixedMath.mul(xf.rotation.yAxis.x, vertexB.y);
                  int worldBY = xf.origin.y + FixedMath.mul(xf.rotation.xAxis.y, vertexB.x) + FixedMath.mul(xf.rotation.yAxis.y, vertexB.y);
                  vertexB.x = worldBX;
                  vertexB.y = worldBY;

                  // 4096 is a quarter, so samples k = 0 to 4 cover the edge from vertexA to
                  // vertexB inclusive, at five evenly spaced points.
                  int stepX = FixedMath.mul(vertexB.x - vertexA.x, 4096);
                  int stepY = FixedMath.mul(vertexB.y - vertexA.y, 4096);

                  for(int k = 0; k < 5; ++k) {
                    vertexB.x = vertexA.x + k * stepX;
                    vertexB.y = vertexA.y + k * stepY;
                    delta.x = vertexB.x - origin.x;
                    delta.y = vertexB.y - origin.y;
                    int dist = delta.length();
                    // The force falls off with the squared distance of each sample. Its pushes are
                    // summed into dmg, which later sets the damage.
                    int force = FixedMath.div(knockback, FixedMath.mul(dist, dist));
                    int push = FixedMath.mul((FixedMath.mul(normal.x, delta.x) + FixedMath.mul(normal.y, delta.y)), force);
                    dmg += push;
                    delta.x = FixedMath.mul(delta.x, push);
                    delta.y = FixedMath.mul(delta.y, push);
                    actor.body.pushAt(delta, vertexB);
                  }
                }
              }
            } else {
              // Circles and state 28 blocks are pushed once at their centre, with power / dist² as
              // the strength.
              Point center = actor.body.getPosition();
              delta.x = center.x - origin.x;
              delta.y = center.y - origin.y;
              int dist = delta.length();
              // A body at the blast centre is skipped entirely, including its damage, since the
              // distance would be the divisor.
              if (dist < 1) {
                continue;
              }

              int magSq = FixedMath.mul(dist, dist);
              dmg = FixedMath.div(this.power, magSq);
              delta.x = FixedMath.mul(delta.x, dmg);
              delta.y = FixedMath.mul(delta.y, dmg);
              actor.body.push(delta);
            }

            // damage within the blast radius; state 2 changes frame at each third of its health
            if (actor.state == 3 || actor.state == 2 || actor.state == 28) {
              Transform target = actor.body.transform;
              int dx = origin.x - target.origin.x;
              int dy = origin.y - target.origin.y;
              int distSq = FixedMath.mul(dx, dx) + FixedMath.mul(dy, dy);
              if (distSq <= hitRadiusSq) {
                int oldHealth = actor.health;
                // Damage is row 4 of damageTable at the victim's variant, times dmg scaled by
                // damageScale.
                actor.health -= Constants.damageTable[4][actor.variant] * FixedMath.mul(dmg, Tuning.damageScale);
                if (actor.health <= 0) {
                  actor.health = 0;
                } else if (actor.state == 2) {
                  int third = actor.maxHealth / 3;
                  // With maxHealth 300 and third 100, a drop from 150 to 90 loads frame 2, and a
                  // drop from 250 to 150 loads frame 1. Each crossing adds 50 points.
                  if (oldHealth > third && actor.health <= third && actor.health > 0) {
                    actor.loadFrame(2);
                    FixedMath.score += 50;
                  } else if (oldHealth > 2 * third && actor.health <= 2 * third && actor.health > third) {
                    actor.loadFrame(1);
                    FixedMath.score += 50;
                  }
                }
              }
            }
          }
        }
      }

      delta.recycle();
      vertexB.recycle();
      normal.recycle();
      vertexA.recycle();
    }

    /**
     * Called by useAbility before it acts, and by the launcher's visor test on FixedMath.current.
     */
    public final boolean canAct() {
      // The negation covers the whole || chain. The result is true only when the actor is not
      // alerted, not both alive and at a distance other than 4, has nonzero health, has a body,
      // and has age above 300.
      return !(this.alerted || this.distance != 4 && this.alive || this.health == 0 || this.body == null || this.age <= 300);
    }

    public final boolean useAbility() {
        // Returns false without side effects when canAct fails. Otherwise alerted is set first, so
        // a second call fails. The result is true for kinds 0 to 5 and 7 and false for other
        // kinds.
        if(!this.canAct()) {
            return false;
        } else {
            this.alerted = true;

          if(!this.alive) {
            // A shot that has not hit anything yet leaves a marker in the current trail where it
            // used its ability.
            Actor current = Actor.currentTrail;
            // highlightIndex keeps the index just written, and markerCount moves on to the next slot.
            current.trail[current.markerCount] = Point.copyOf(this.body.transform.origin);
            current.highlightIndex = current.markerCount++;
            Animator2 anim = current.animator2;
            anim.play(Animator2.startState, 1);
            anim.play(0, 1);
          }

          // Every kind but 4 spawns the ability effect at its rounded pixel position. In alternate
          // mode the spawn goes to the inset slot and is flagged inInset.
          if(this.distance != 4) {
            if(!FixedMath.altMode) {
              FixedMath.effectActor = createSpawn(this.posX + (FixedMath.ONE >> 1) >> 14, this.posY + (FixedMath.ONE >> 1) >> 14, FixedMath.sprites[6], 0, 255, 0);
              FixedMath.effectShown = true;
            } else {
              (FixedMath.altEffectActor = createSpawn(this.posX + (FixedMath.ONE >> 1) >> 14, this.posY + (FixedMath.ONE >> 1) >> 14, FixedMath.sprites[6], 0, 255, 0)).inInset = true;
              FixedMath.altEffectShown = true;
            }
          }

            switch(this.distance) {
            case 0:
                return true;
            case 1:
                FixedMath.playSound(14, 4);
                return true;
            case 2:
                // Kind 2 stops dead, turns upright and plays animation 3. Update then makes it
                // dive once the animation ends in the air.
                this.body.velocity.x = 0;
                this.body.velocity.y = 0;
                this.body.turnRate = 0;
                this.body.transform.rotation.setIdentity();
                this.body.torque = 0;
                this.animator2.play(3, 1);
                return true;
            case 3:
                // Kind 3 bursts forward at 38.0 (622592) and gets 12 frames of upward boost,
                // counted down in update.
                this.body.velocity.x = 622592;
                this.body.velocity.y = 0;
                this.animator2.play(3, -1);
                this.cooldown2 = 12;
                FixedMath.playSound(12, 4);
                return true;
            case 4:
                // Kind 4 drops to health 1 and plays animation 6. The distance 4 clamp in update
                // keeps it at 1 until that animation ends and explode runs.
                this.health = 1;
                this.animator2.play(6, 1);
                this.animState = 6;
                FixedMath.playSound(32, 4);
                return true;
            case 5:
                // Kind 5 freezes in animation 3 with cooldown2 1, so update launches it on the
                // next frame.
                this.animator2.play(3, 1);
                this.animState = 3;
                this.cooldown2 = 1;
                this.body.velocity.x = 0;
                this.body.velocity.y = 0;
                this.body.turnRate = 0;
                this.body.torque = 0;
                FixedMath.playSound(11, 4);
                return true;
            case 7:
                return true;
            default:
                return false;
            }
        }
    }

	/**
	 * Flight time is flightMs/1000 shifted left 14 bits, so flightMs 500 gives 8192. flightMs must be at least 1
	 * so the divisor is not zero.
	 */
	public final void launch(int targetX, int targetY, int flightMs) {
	    // Flight time is t = (flightMs << 14) / 1000 in Q14. For example, 1200 ms gives 19660,
	    // about 1.2.
	    pattern = 1;
	    aimPoint.x = FixedMath.mul(targetX, 341);
    	aimPoint.y = FixedMath.mul(0x00F00000 - targetY, 341);
    	body.velocity.x = FixedMath.div((aimPoint.x - body.transform.origin.x), (flightMs << 14) / 1000);
        // Vertical speed is dy / t plus 10 × t. Update subtracts 20 per second as gravity, so 10 ×
        // t is half of g·t and the arc ends on aimPoint at time t. For t of 1.2 the extra is 12.0.
        body.velocity.y = FixedMath.div((aimPoint.y - body.transform.origin.y), (flightMs << 14) / 1000) + FixedMath.mul(163840, (flightMs << 14) / 1000);
    	// The spin is one full turn, negative, spread over the flight time.
    	body.turnRate = -FixedMath.div(FixedMath.fullTurn, (flightMs << 14) / 1000);
    	body.activate();
    	// The body is switched off after activation so the hand-set flight is not simulated.
    	// Update switches it back on at arrival.
    	body.setActive(false);
    	animator2.play(8, 1);
	}

	/**
	 * hop above 3 is ignored. hop 1 or 2 sends the body toward negative x with positive spin, and
	 * any other value sends it toward positive x with negative spin. Flight time is fixed at
	 * 11468.
	 */
	private void bounce(int rx, int hop) {
	    // Hops above 3 are dropped, so at most four hops from one sequence move the body.
	    if (hop > 3) {
	        return;
	    }
	    pattern = 4;

		int direction;
		if (hop == 1 || hop == 2) {
			direction = 1;
		} else {
			direction = -1;
		}

		// Horizontal speed is 3.0 (49152) against direction, so hops 1 and 2 move toward negative
		// x.
		body.velocity.x = direction*-49152;
		// aimPoint.x is placed where that horizontal velocity carries the body over the flight time.
		aimPoint.x = FixedMath.mul(posX, 341) + FixedMath.mul(11468, body.velocity.x);

		aimPoint.y = FixedMath.mul(0x00F00000 - posY, 341);

		// 11468 is about 0.7 in Q14. Vertical speed is dy / 0.7 plus 10 × 0.7, the same gravity
		// compensation as launch.
		body.velocity.y = FixedMath.div((aimPoint.y - body.transform.origin.y), 11468) + FixedMath.mul(163840, 11468);
    	// The spin period is the flight time plus Tuning.flightTimeOffset, so the turn is spread
    	// over slightly more than the hop.
    	body.turnRate = direction*FixedMath.div(FixedMath.fullTurn, 11468+Tuning.flightTimeOffset);
    	body.activate();
    	body.setActive(false);
    	animator2.play(8, 1);
        // frame is refreshed after the animation change so drawTrail uses the offsets of the new
        // frame.
        frame = animator2.frame();
        loadFrame(animator2.frame());
	}

	public final void intercept(int shot) {
	    // A vertical hop in place: aimPoint is the current position, horizontal speed is 0, and
	    // the flight time is 5734, about 0.35 in Q14.
	    pattern = 4;
		body.velocity.x = 0;
	    aimPoint.x = FixedMath.mul(posX, 341);
		aimPoint.y = FixedMath.mul(0x00F00000 - posY, 341);
		body.velocity.y = FixedMath.div((aimPoint.y - body.transform.origin.y), 5734) + FixedMath.mul(163840, 5734);
    	body.turnRate = -FixedMath.div(FixedMath.fullTurn, 5734+Tuning.flightTimeOffset);
    	body.activate();
    	body.setActive(false);
    	animator2.play(8, 1);
	}

	public static final void clearContacts() {
		// The walk starts at actors[1] and follows next links.
		for(Actor a = actors[1]; a!= null; a=a.next) {
			a.contactCount = 0;
			a.contactsFull = false;
		}
	}

	/**
	 * Only the first contactCount slots are current.
	 */
	public final boolean alreadyChecked(Actor b) {
		// A linear scan of at most 15 entries. Entries past contactCount are ignored.
		for(int i = 0; i < contactCount; i++)
			if(contacts[i] == b)
				return true;
		return false;
	}

	/**
	 * Holds up to 15 entries. Once full, contactsFull makes later adds return false until
	 * clearContacts runs. Duplicates are not rejected here; alreadyChecked tests for them.
	 */
	public final boolean addContact(Actor b) {
		// The array never overflows: the 15th add sets contactsFull, and later adds are refused.
		if(contactsFull)
			return false;

		contacts[contactCount] = b;
		contactCount++;

		if(contactCount >= 15)
		    contactsFull = true;

		return true;
	}

	public final void trackContact(Actor a) {

		// Actors in different physics modes never track each other.
		if(inInset != a.inInset)
			return;

		// State 15 tracks only shots, while states 14 and 27 track any actor whose body is not
		// resting. a.body must be non-null for states 14 and 27.
		if( ((state == 15 && a.state == 9) ||
				( (state == 14 || state == 27) && !a.body.isResting()))) {
			tracked.addElement(a);
		}
		else if(state == 18 && (a.state == 9 || a.state==3) ) {
			// Touching a pickup collects it, and update scores it on the next frame. The shot or
			// creature is marked as having collected a bonus.
			alerted = true;
			a.collectedBonus = true;
		}
	}
	public final void untrackContact(Actor a) {

		if(inInset != a.inInset)
			return;

		// Uses the same test as trackContact. Vector.removeElement drops only the first matching
		// entry.
		if( ((state == 15 && a.state == 9) ||
				( (state == 14|| state == 27) && !a.body.isResting() ))) {
			tracked.removeElement(a);
		}

	}


	/**
	 * Returns the health actually removed, or 0 when none. States 11, 5, 6 and 17 never take
	 * damage.
	 */
	public final int takeDamage(Actor attacker, int damage, Point vel, Point impactPoint) {

		// State 11 platforms never take damage and never react.
		if(state == 11) return 0;

		if(state == 5 || state == 6 || state == 17 )
			return 0;

	    // State -4 raises hazardHit and then still takes normal damage below. States 16 and 12
	    // only react and return 0.
	    if (state == -4) {
	        FixedMath.hazardHit = true;
	    } else {

	    if(state == 16) {
	        if (attacker.state == 9) {
	            alerted = true;
	            cooldown2 = defaultMode;
	            if (neighbors != null && neighbors[0] != null) {
	                neighbors[0].alerted = true;
	                if (neighbors[0].state == 16) {
	                    neighbors[0].cooldown2 = neighbors[0].defaultMode;
	                }
	            }
	        }
	        return 0;
	    }

	    if(state == 22) {
            if (attacker.state == 9 && !((Vector) null).contains(attacker)) {
                for(int i = 0;  i <neighbors.length;i++) {

                    Actor neighbor;
                    if((neighbor = neighbors[i]) == null)
                    	continue;

                    if(neighbor.body == null)
                    	continue;

                    if(neighbor.alerted)
                    	continue;
                    neighbor.alerted = true;
                    if(neighbor.state==16){
                        neighbor.cooldown2 = neighbor.defaultMode;
                    }

                    if(stats[12] != 1)
                        break;

                }
                ((Vector) null).addElement(attacker);
            }
            return 0;
	    }

	    // Bumpers take no damage. They shake the screen and push the attacker back against its hit
	    // velocity at the impact point.
	    if(state == 12) {

	    	 if(stats[7] == 0) {
	    		// aimOrigin is overwritten in place with vel reversed and scaled by 1/8 (-2048).
	    		aimOrigin.x = FixedMath.mul(vel.x, -2048);
	    		aimOrigin.y = FixedMath.mul(vel.y, -2048);

	    	 }

	    	 FixedMath.setShakeIntensity(23, 6);
	    	 Point impulse = Point.of(FixedMath.mul(vel.x, power), FixedMath.mul(vel.y, power));
	    	 attacker.body.pushAt(impulse, impactPoint);
	    	 // impulse goes back to the pool here and must not be used afterwards.
	    	 impulse.recycle();

	    	return 0;
	     }
	    }

		// Contact mode 2, and mode 1 where the contact lines up with the attacker's axis, drain all health
		boolean knockout = attacker.contactMode == 2;
		if (!knockout && attacker.contactMode == 1) {
			Point axis = attacker.body.transform.rotation.xAxis;
			// A contact-mode-1 attacker knocks out only when the hit velocity's projection on its
			// x axis exceeds 1.
			knockout = FixedMath.mul(vel.x, axis.x) + FixedMath.mul(vel.y, axis.y) > 1;
		}

		if(!knockout) {

			// Hits below 0.25 (4096) do nothing, and armored bodies need at least 0.5 (8192).
			// FixedMath.damageEnabled must also be on.
			if(damage >= 4096 && FixedMath.damageEnabled && (!body.armored || damage >= 8192)) {

            // Shots ignore hits before they have aged and while their body rests, and otherwise
            // shake the screen.
            if(state == 9) {
            	if(age < 1) {
            		return 0;
            	}

            	if(body.isResting()) {
            		return 0;
            	}

            	FixedMath.setShakeIntensity(-1, 5);
				// Hits between shots of different kinds count toward tally 2138, except between
				// kinds 1 and 8, which share a sprite.
				if(attacker.state == 9 && attacker.distance != this.distance) {
					if(
							!(this.distance == 1 && attacker.distance == 8)  &&
							!(this.distance == 8 && attacker.distance == 1)
						){
						FixedMath.inc(2138);
					}
				}
            }
            else {
            	// Any other state turns alive on its first real hit, which starts the state 3
            	// reactions.
            	alive = true;
            }

            int initialHealth = health;

           // Heavy attackers (states 2, 3 and 26) scale damage by their mass times HEAVY_SCALE,
           // looked up by material pair.
           if(attacker.state == 3  || attacker.state == 2 || attacker.state == 26){
        	   health -= Constants.DEFENCE_IMPACT[attacker.variant][variant] *
        	   FixedMath.mul(damage,FixedMath.mul(attacker.body.mass, Tuning.HEAVY_SCALE));
			}
			else if(attacker.state == 9 ) {

				// Shots use one table while their ability is active (except kind 4) and another
				// otherwise. Both are scaled by damage times the shot's mass.
				if(attacker.alerted && attacker.distance != 4) {
						    health -= Constants.BASE_DAMAGE[attacker.distance][variant] *
					        FixedMath.mul(damage,attacker.body.mass);

				}
				else {
					health -= Constants.BASE_DAMAGE_2[attacker.distance][variant] *
					FixedMath.mul(damage,attacker.body.mass);
				}

			}
			else {
				// Any other attacker does a flat modifier per victim variant times damage.
				health -= Constants.DAMAGE_MODIFIER[variant] *
				damage;
			}



            // Breakables change frame as they cross two thirds and one third of maxHealth, each
            // crossing adding 50 points outside practice mode.
            if(state == 2) {
                int third = maxHealth / 3;

                if(initialHealth > third && health <= third && health >0) {

                    loadFrame(2);

                    if(!FixedMath.practiceMode) {
                        FixedMath.score+=50;
                    }
					FixedMath.setShakeIntensity(15  + variant /2, 5);

                }
                else if(initialHealth > third*2 && health <= third*2 && health > third) {

                    loadFrame(1);

                    if(!FixedMath.practiceMode) {
                        FixedMath.score+=50;
                    }
					FixedMath.setShakeIntensity(15  + variant /2, 5);
                }
            }
            else if(state==9){

                // State 9 loses at most maxHealth/6 per hit, which is 10 when maxHealth is 60. A
                // hit never takes it from positive health to zero; only the knockout path below
                // can.
                if((initialHealth - health) > (maxHealth / 6)) {
                    health = initialHealth  - (maxHealth/6);
                }

                if(initialHealth > 0 && health <=0) {
                    health =1;
                }
            }

            // Health is floored at 0, and the return reports the health actually removed.
            if(health < 0)
                health = 0;

            return (initialHealth - health);
			}
			return 0;
        }

        // A knockout removes all remaining health at once and reports it.
        int lost = health;
        health = 0;
        // Only the first knockout of a state 9 actor triggers the swap, and swapTrails runs on
        // currentTrail, not on this actor.
        if(state == 9 && !alive) {
        	alive = true;
        	currentTrail.swapTrails();
        }
        return lost;
    }



	/**
	 * While all three recorded hitters exist and any of them lacks alive, nothing happens.
	 * Otherwise currentTrail and previousTrail trade places and the new currentTrail is reset.
	 */
	private void swapTrails() {
    	// a is the trail that becomes current and is reset, so its markers start over.
    	Actor a = previousTrail;

    	if(firstClone!=null&&secondClone!=null && thirdClone!=null) {
			if(!(firstClone.alive && secondClone.alive && thirdClone.alive)) {
				return;
			}
		}

    	previousTrail = currentTrail;
    	currentTrail = a;
    	a.reset();


        // Swaps the two actors in the next/prev chain. This relinking is correct only when the
        // new currentTrail sits directly before the new previousTrail, and it leaves them in reverse order.
        previousTrail.prev = currentTrail.prev;
        // The neighbours outside the pair are relinked first, then the pair is joined in reverse
        // order.
        if(previousTrail.prev != null)
            previousTrail.prev.next = previousTrail;

        currentTrail.next = previousTrail.next;
        if(currentTrail.next != null)
            currentTrail.next.prev = currentTrail;

        previousTrail.next = currentTrail;
        currentTrail.prev = previousTrail;


    }

	public final void reset() {
    	// Clears recording state and the clone slots, but leaves old trail points in place. New
    	// markers overwrite them as markerCount climbs again.
    	trailRecording = false;
		markerCount=0;
		highlightIndex=0;
		markerTick=0;
		thirdClone = null;
		secondClone = null;
		firstClone = null;
	}

    /**
     * Ignored for actors already marked alive or touching something. Every second call
     * leaves a position marker. Distance 8 actors (split clones) fill firstClone, then secondClone, then
     * thirdClone, and any further one replaces the last slot. Other shots share the
     * first clone's counter (markerTick) without taking the slot.
     */
    private void add(Actor p) {
        // p.body must be non-null, since its contact count is read first.
        if (p.alive || p.body.contactCount() > 0) {
            return;
        }

        trailRecording = true;

        // Non-clone shots all share markerTick, so markers come from every second call regardless
        // of which shot calls.
        if (!(p.distance == 8)) {
            markerTick++;
            if (markerTick < 2) {
                    return;
            }
            markerTick = 0;
            // markerCount is not bounded here, so trail must have room for every marker
            // added between resets.
            trail[markerCount] = Point.copyOf(p.body.transform.origin);
            markerCount++;
            return;
        }

        // The first distance 8 shot claims firstClone and records through markerTick, like
        // ordinary shots.
        if (p==firstClone || firstClone==null) {
            firstClone = p;
            markerTick++;
            if(markerTick < 2) {
            	return;
            }
            markerTick = 0;
            trail[markerCount] = Point.copyOf(p.body.transform.origin);
            markerCount++;
        }
        else if (p==secondClone|| secondClone==null) {
        		secondClone = p;
        	    secondCloneTick++;
	            if(secondCloneTick < 2) {
                    return;
            	}
	            secondCloneTick = 0;
        		trail[markerCount] = Point.copyOf(p.body.transform.origin);
        		markerCount++;
        }
        else  {


                thirdClone = p;
                thirdCloneTick++;
                if(thirdCloneTick < 2) {
                    return;
                }
                thirdCloneTick = 0;
                trail[markerCount] = Point.copyOf(p.body.transform.origin);
                markerCount++;

        }

    }

    private void drawTrail() {


        if(!paused) {

        	// Every marker uses the current frame's x and y anchor offsets, whatever marker frame
        	// is drawn.
        	int offsetX = sprite.xOf(frame);
            int offsetY = sprite.yOf(frame);

			for(int i=0; i < markerCount;i++) {

				if(!FixedMath.hiRes) {
					// The world position becomes pixels, rounded by adding half a unit before the
					// 14-bit shift, then moved by the camera offset for cameraSlot. y is negated
					// before its offset is added.
					int h = (FixedMath.mul(trail[i].x,Tuning.rangeScale)+(FixedMath.ONE>>1))  >>14 ;
					h-=camOffsetX[cameraSlot];

					int v = -((FixedMath.mul(trail[i].y,Tuning.rangeScale)+(FixedMath.ONE>>1))  >>14) ;
					v+=camOffsetY[cameraSlot];

					// Markers of currentTrail use frame 14 (15 in high resolution), and all others use 1
					// (7).
					sprite.drawFrame(
							FixedMath.graphics,
							this==currentTrail?14:1,
							h, // x
							v, // y
							0,
							offsetX,
							offsetY
							);
				}
				else {
	                int h1 = (FixedMath.mul(trail[i].x,Tuning.rangeScale)+(FixedMath.ONE>>1))  >>14 ;
					h1-=camOffsetX[cameraSlot];
					// High resolution scales again by SCALE_X and SCALE_Y with the same
					// rounding, then moves x by 54.
					h1*=Scale.SCALE_X;
					h1 = h1+(FixedMath.ONE>>1) >>14;

	                int v1 = -((FixedMath.mul(trail[i].y,Tuning.rangeScale)+(FixedMath.ONE>>1))  >>14);
	                v1+=camOffsetY[cameraSlot];
	                v1*=Scale.SCALE_Y;
	                v1 = v1+(FixedMath.ONE>>1) >>14;
	                h1 += 54;

	                sprite.drawFrame(
							FixedMath.graphics,
							this==currentTrail?15:7,
							h1, // x
							v1, // y
							0,
							offsetX,
							offsetY
							);

                }
			}



            	// highlightIndex 0 is never highlighted. The animator2 switches to animation 0, or
            	// to 1 in high resolution, keeping its frame so playback continues.
            	if(highlightIndex > 0) {

				if(!FixedMath.hiRes) {
                    int h = (FixedMath.mul(trail[highlightIndex].x,Tuning.rangeScale)+(FixedMath.ONE>>1)) >>14;
                	h -= camOffsetX[cameraSlot];

                    int v = -((FixedMath.mul(trail[highlightIndex].y,Tuning.rangeScale)+(FixedMath.ONE>>1))  >>14);
                    v+=camOffsetY[cameraSlot];

                    if(animator2.current != 0) {
                    	int keptFrame = animator2.frame;

						animator2.play(0,1);
						animator2.setFrame(keptFrame);
				    }

                    animator2.x = h;
                    animator2.y = v;
            		animator2.draw();
            		return;
				}

                    int h1 = (FixedMath.mul(trail[highlightIndex].x,Tuning.rangeScale)+(FixedMath.ONE>>1))  >>14;
                    h1-=camOffsetX[cameraSlot];
                    h1 *= Scale.SCALE_X;
                    h1 = h1+(FixedMath.ONE>>1)>>14;

					int v1 = -((FixedMath.mul(trail[highlightIndex].y,Tuning.rangeScale)+(FixedMath.ONE>>1))  >>14);
					v1+=camOffsetY[cameraSlot];

	                v1*= Scale.SCALE_Y;
	                v1= v1+(FixedMath.ONE>>1) >>14;
                    h1 += 54;
                    if(animator2.current != 1) {
                    	int keptFrame = animator2.frame;

						animator2.play(1,1);
						animator2.setFrame(keptFrame);
				    }

                    animator2.x = h1;
                    animator2.y = v1;
            		animator2.draw();
	            }

        }
    }

	/**
	 * configure runs first, and sortKey is set before insertIntoLayer sees the actor.
	 */
	public static Actor create(int state, int layerIndex, int[] params, int key) {
        // The actor is fully configured with init true before it is linked, so the sort key and
        // layer fields are in place before insertIntoLayer reads them.
        Actor actor = new Actor();
        actor.configure(state, params, true);
        actor.sortKey = key;
        insertIntoLayer(actor, layerIndex);
        return actor;
    }
}
