import java.util.Vector;
import javax.microedition.lcdui.Image;

/**
 * A game object with a position, a physics body and an animation. state picks the case in update()
 * and pattern the sub-behaviour inside it. update() moves actors between lists by calling unlink()
 * and then insertIntoLayer().
 */
final class Actor implements Constants, Scale, Tuning {
    /**
     * List heads chained through next. actors[1] is the list scanned for neighbours to push in
     * state 9.
     */
    static Actor[] actors = new Actor[4];
    static boolean sharedFlag;
    static int[] sharedValues;
    static int[] sharedTable;
    static Actor active;
    static Actor focusActor;
    static boolean releaseFlag;
    private Point[] points;
    Actor owner;
    Actor leader;
    static int seed = 31337;
    static int spawnCounter;
    /**
     * A single countdown shared by the whole game, driven by state 29.
     */
    static int releaseDelay;
    /**
     * Shared by every state-8 actor.
     */
    private static int visorFrame;
    Actor next;
    private Actor partner;
    int state;
    int posX;
    int posY;
    int[] stats;
    Animator2 animator2;
    int animState;
    /**
     * The last animation frame passed to loadFrame. States 27 and 28 reuse it as a latch and as a
     * tag.
     */
    private int frame;
    Sprite sprite;
    private Image image;
    private int[] frameData;
    int width;
    private int[] renderedFrame;
    static int[] baseOrigin;
    Body body;
    Body linkedNode;
    Attachment attachment;
    private Controller controller;
    private Actor[] children;
    private boolean locked;
    Matrix transform;
    private Point aimEnd;
    private Point aimOrigin;
    private Point aimPoint;
    int contactCount;
    int health;
    int variant;
    private int mode;
    int distance;
    boolean alerted;
    private boolean alive;
    private boolean grounded;
    /**
     * In most states, set once the death or removal sequence has begun.
     */
    boolean active2;
    int age;
    /**
     * Overwritten with posX on every update that has a body, and read as the x of death effects.
     */
    int cooldown;
    /**
     * Overwritten with posY on every update that has a body, and read as the y of death effects.
     */
    int angle2;
    /**
     * Per-state timer, counting frames in some states and dt units in others.
     */
    int cooldown2;
    int duration;
    Actor[] neighbors;
    int pattern;
    private int angleStep;
    /**
     * Path phase with 16384 as a full cycle in states 11 and 12; gate opening from 0 to 4096 in
     * state 16.
     */
    private int angle;
    private int defaultMode;
    private int offset;
    int power;
    boolean hidden;
    int charge;
    /**
     * While positive, update() does not tick the animator.
     */
    int idleTimer;
    private Vector events;
    Swarm effect;
    private HudItem bodyRenderer;
    private HudItem brain;
    private HudItem altSprite;
    private HudItem needle;
    private int timerValue;
    private static int seedFlash;

    /**
     * Per-frame update: syncs the position from the physics body, then runs
     * the behaviour that belongs to the actor's state.
     */
    final void update() {
        boolean leftArena = false;
        if (this.body != null) {
            Point position = this.body.position();
            this.cooldown = this.posX = FixedMath.mul(position.x, rangeScale);
            // Screen y is physics y mirrored about 15728640, which is 960 << 14, so physics y
            // grows upward and screen y downward. cooldown and angle2 receive the same values as
            // posX and posY, and the effect spawns below read them as the actor's position.
            angle2 = this.posY = 15728640 - FixedMath.mul(position.y, rangeScale);
            position.recycle();
            // A health of -1 counts as alive here, like any positive value. In 14-bit fixed point,
            // the x limits are 2200 and -400 (36044800 / 16384 and 6553600 / 16384), and angle2
            // above 15728640 means physics y below zero. leftArena later stops the distance-4
            // clamp from bringing health back to 1.
            if ((health > 0 || health == -1) && (angle2 > 15728640 || this.cooldown > 36044800 || this.cooldown < -6553600)) {
                health = 0;
                leftArena = true;
                // alive is set before rotateHeads, so leaving the arena triggers it at most once,
                // the same guard used at every other call.
                if (state == 9 && !alive && pattern == 2) {
                    alive = true;
                    active.rotateHeads();
                    if (distance != 8 && !FixedMath.hintShown && !grounded) {
                        FixedMath.playCue(2108);
                    }
                }
            }
            // hidden zeroes health on every frame a body exists, so the state's death branch runs
            // in the switch below.
            if (this.hidden) {
                health = 0;
            }
        }

        switch (state) {
            case -5:
                if (effect.finished) {
                    unlink();
                    break;
                }
                effect.update();
                break;

            case -4:
                if (pattern == 0) {
                    // The tests run in priority order: FixedMath.state 5 or 6 beats 7 or 8, which
                    // beats the input lock.
                    if (FixedMath.state != 5 && FixedMath.state != 6) {
                        if (FixedMath.state != 7 && FixedMath.state != 8) {
                            if (!FixedMath.inputLocked) {
                                if (FixedMath.player.animator2.current != 5) {
                                    // Follows the player's rendered frame offset, which is
                                    // recomputed in state 8 while animation 5 plays. The offset is
                                    // in pixels, hence the << 14.
                                    setPosition((FixedMath.player.renderedFrame[0] << 14) + FixedMath.player.posX,
                                            (FixedMath.player.renderedFrame[1] << 14) + FixedMath.player.posY);
                                    // (width / 2) << 14, since division binds before the shift.
                                    // The target y is mirrored the same way as posY.
                                    moveToward(FixedMath.mul(FixedMath.players[FixedMath.currentPlayer].aimPoint.x, rangeScale) + 1966080 + (width / 2 << 14),
                                            15728640 - FixedMath.mul(FixedMath.players[FixedMath.currentPlayer].aimPoint.y, rangeScale), 1200);
                                    animState = 24;
                                    this.animator2.play(animState, -1);
                                }
                                break;
                            }
                            // unlink() must come before insertIntoLayer(), because next links an
                            // actor into only one list. Mode 4 is never moved this way.
                            if (releaseFlag && mode != 4) {
                                unlink();
                                mode = 3;
                                insertIntoLayer(this, 1);
                                break;
                            }
                            // Any of animations 9 to 19 ends in a single play of 20, and the actor
                            // moves to layer 1 with mode 1.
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
                    // another 700 event with a new spawnCounter value and flips alerted.
                    queueEvent(700, spawnCounter++);
                    alerted = !alerted;
                    break;
                }
                if (pattern == 1) {
                    /* Fly towards the aim point. */
                    int dx = aimPoint.x - this.body.transform.origin.x;
                    // Flight continues while at least 64 units remain and the gap still has the
                    // sign of velocity.x, with zero velocity counted as positive. Once the actor
                    // is close or has passed, it snaps to aimPoint.
                    if (Math.abs(dx) >= 64 && dx * (this.body.velocity.x < 0 ? -1 : 1) >= 0) {
                        // If the remaining gap is shorter than one step of velocity × scaleLimit,
                        // velocity becomes gap × 27 (442368 is 27 × 16384) so the actor homes in.
                        // Otherwise velocity.y loses 20 × scaleLimit each frame (327680 is 20 ×
                        // 16384), like gravity.
                        if (Math.abs(dx) < Math.abs(FixedMath.mul(this.body.velocity.x, scaleLimit))) {
                            this.body.velocity.x = FixedMath.mul(dx, 442368);
                            this.body.velocity.y = FixedMath.mul(aimPoint.y - this.body.transform.origin.y, 442368);
                            break;
                        }
                        this.body.velocity.y -= FixedMath.mul(327680, scaleLimit);
                        break;
                    }
                    /* Arrived. */
                    this.body.moveTo(aimPoint, 0);
                    this.body.velocity.x = 0;
                    this.body.velocity.y = 0;
                    this.body.turnRate = 0;
                    this.body.setActive(true);
                    pattern = 0;
                    animState = 7;
                    this.animator2.play(animState, -1);
                    // Uses the same (value + tileSize / 2) >> 14 conversion as every pixel
                    // position in this method.
                    stats[1] = this.posX + (FixedMath.tileSize >> 1) >> 14;
                    stats[2] = this.posY + (FixedMath.tileSize >> 1) >> 14;
                    // Arrival locks input, so the pattern 0 branch above takes its inputLocked
                    // path from then on.
                    FixedMath.inputLocked = true;
                    break;
                }
                if (pattern == 4) {
                    int dy = aimPoint.y - this.body.transform.origin.y;
                    // Pattern 4 lands downward. velocity.y < 0 means falling in this y-up space,
                    // and within 64 units of aimPoint.y the actor snaps onto it.
                    if (this.body.velocity.y < 0 && dy > -64) {
                        this.body.moveTo(aimPoint, 0);
                        this.body.velocity.x = 0;
                        this.body.velocity.y = 0;
                        this.body.turnRate = 0;
                        this.body.setActive(true);
                        pattern = 0;
                        break;
                    }
                    int step = FixedMath.mul(this.body.velocity.y, scaleLimit);
                    // step is this frame's fall. If the target lies inside it, velocity becomes
                    // gap × 27 so the actor lands instead of overshooting.
                    if (step < 0 && dy > step) {
                        this.body.velocity.y = FixedMath.mul(aimPoint.y - this.body.transform.origin.y, 442368);
                    } else {
                        this.body.velocity.y -= FixedMath.mul(327680, scaleLimit);
                    }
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
                // cooldown2 drops by duration each frame and floors at 0.
                cooldown2 = 0 < cooldown2 - duration ? cooldown2 - duration : 0;
                if (this.active2) {
                    unlink();
                    break;
                }
                // Removal takes two frames. The frame the animation finishes only sets active2,
                // and the next frame unlinks, so the last frame is shown.
                if (this.animator2.isFinished()) {
                    this.active2 = true;
                }
                break;

            case 0:
                // State 0 waits for its body to be gone. It returns, so the animator is not
                // ticked.
                if (this.body == null) {
                    unlink();
                }
                return;

            case 2:
                // active2 marks that the death sequence has begun, so this branch runs once.
                if (health == 0 && !this.active2) {
                    FixedMath.spawnFx(500, this.cooldown + (FixedMath.tileSize >> 1) >> 14, angle2 + (FixedMath.tileSize >> 1) >> 14);
                    this.active2 = true;
                    // variant / 2 truncates. Variants 0 and 1 share anims[42] and popup 19;
                    // variants 2 and 3 share anims[43] and popup 20.
                    this.animator2.setSprite(FixedMath.anims[41 + variant / 2 + 1]);
                    this.animator2.play(0, 1);
                    unlink();
                    mode = 4;
                    insertIntoLayer(this, 1);
                    FixedMath.showPopup(19 + variant / 2, 3);
                    break;
                }
                if (this.active2 && this.animator2.isFinished()) {
                    unlink();
                    insertIntoLayer(this, 3);
                }
                break;

            case 3:
                if (health > 0) {
                    if (alive) {
                        // Setting animState to -1 makes the check below see a mismatch and reload
                        // the frame.
                        if (animState < 1) {
                            animState = -1;
                            if (FixedMath.random(0, 2) == 0) {
                                this.animator2.play(Animator2.idle, 1);
                                this.animator2.play(1, 1);
                            } else {
                                this.animator2.play(Animator2.idle, 1);
                                this.animator2.play(3, 1);
                            }
                            // Distances 1 and 2 show the same popup, 25.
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
                            this.animator2.play(Animator2.idle, 1);
                            this.animator2.play(2, -1);
                        } else if (animState == 3 && this.animator2.isFinished()) {
                            animState = -1;
                            this.animator2.play(Animator2.idle, 1);
                            this.animator2.play(4, -1);
                        }
                    }
                    // frame caches the last loaded frame, so loadFrame runs only when the
                    // animation or its frame changes.
                    if (animState == this.animator2.current && frame == this.animator2.frame()) {
                        break;
                    }
                    animState = this.animator2.current;
                    frame = this.animator2.frame();
                    loadFrame(frame);
                    break;
                }
                if (health == 0) {
                    if (!this.active2) {
                        FixedMath.spawnFx(5000, this.cooldown + (FixedMath.tileSize >> 1) >> 14, angle2 + (FixedMath.tileSize >> 1) >> 14);
                        // strayDeaths counts only while the hint has not been shown. From the
                        // second one on, an extra 1000 effect appears 25 pixels higher on screen;
                        // from the third on, cue 2096 also plays.
                        if (!FixedMath.hintShown) {
                            FixedMath.strayDeaths++;
                        }
                        if (FixedMath.strayDeaths > 1) {
                            FixedMath.spawnFx(1000, this.cooldown + (FixedMath.tileSize >> 1) >> 14,
                                    (angle2 + (FixedMath.tileSize >> 1) >> 14) - 25);
                            if (FixedMath.strayDeaths > 2) {
                                FixedMath.playCue(2096);
                            }
                        }
                        this.animator2.setSprite(FixedMath.anims[1]);
                        this.animator2.play(1, 1);
                        this.active2 = true;
                        unlink();
                        mode = 4;
                        insertIntoLayer(this, 1);
                        FixedMath.showPopup(28, 6);
                        if (FixedMath.bonusActive) {
                            FixedMath.playCue(2114);
                        }
                        break;
                    }
                    // Return rather than break skips the animator tick once the actor has left its
                    // layer.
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
                // visorFrame is static, so every state-8 actor shares it. loadFrame runs only when
                // the chosen frame differs from it: 82 when hidden, 3 when visible and aimed, 81
                // otherwise. When the outer test passes but neither inner one does, the frame
                // stays as it was.
                if (mode == 1) {
                    /* Pick the visor frame. */
                    if (FixedMath.health != 0
                            && (FixedMath.isTouching || FixedMath.cursorX == FixedMath.targetX && FixedMath.lookY == FixedMath.targetY)
                            && FixedMath.ready && (FixedMath.state == 3 || FixedMath.state == 4) && FixedMath.onGround
                            && (FixedMath.focus == null || !FixedMath.focus.canAct()) && !FixedMath.busy) {
                        if (FixedMath.health != 0 && FixedMath.hidden && visorFrame != 82) {
                            loadFrame(82);
                            visorFrame = 82;
                        } else if (FixedMath.health != 0 && !FixedMath.hidden
                                && (FixedMath.isTouching || FixedMath.cursorX == FixedMath.targetX && FixedMath.lookY == FixedMath.targetY)
                                && FixedMath.ready && visorFrame != 3) {
                            loadFrame(3);
                            visorFrame = 3;
                        }
                    } else if (visorFrame != 81) {
                        loadFrame(81);
                        visorFrame = 81;
                    }
                    if (FixedMath.inputLocked) {
                        this.animator2.play(-1, 1);
                    } else if (!FixedMath.inputLocked && this.animator2.current == 5) {
                        if (FixedMath.fireHeld) {
                            // charge grows by 65536, which is 4 × 16384, on each frame fire is
                            // held. Reaching posX caps it and starts animation 6.
                            charge += 65536;
                        }
                        // renderedFrame is refreshed on every frame of animation 5. State -4 reads
                        // the player's copy to place itself.
                        renderedFrame = this.sprite.renderFrames(55, null, 0, -1);
                        if (charge > this.posX) {
                            charge = this.posX;
                            this.animator2.play(6, 1);
                        }
                    }
                } else if (mode == 4 && this.animator2.isFinished()) {
                    animState = -1;
                }
                // seedFlash is static and cycles from 0 to 1500 dt units only while screen 1
                // shows; any other screen holds it at 0.
                if (FixedMath.screen != 1) {
                    seedFlash = 0;
                    break;
                }
                if ((seedFlash += FixedMath.dt) > 1500) {
                    seedFlash = 0;
                }
                break;

            case 9:
                // Movement needs a body and an unpaused game, or allowed input. The health
                // handling below runs either way.
                if (this.body != null && (!FixedMath.pausedGame || FixedMath.allowInput)) {
                    if (pattern == 0) {
                        /* Idle. */
                        if (idleTimer > 0) {
                            // While idleTimer is positive the closing animator tick is skipped, so
                            // the idle animation waits.
                            idleTimer -= FixedMath.dt;
                            if (idleTimer < 0) {
                                idleTimer = 0;
                            }
                        }
                    } else if (pattern == 1) {
                        /* Fly towards the aim point. */
                        int dx = aimPoint.x - this.body.transform.origin.x;
                        if (Math.abs(dx) >= 64 && dx * (this.body.velocity.x < 0 ? -1 : 1) >= 0) {
                            if (Math.abs(dx) < Math.abs(FixedMath.mul(this.body.velocity.x, scaleLimit))) {
                                this.body.velocity.x = FixedMath.mul(dx, 442368);
                                this.body.velocity.y = FixedMath.mul(aimPoint.y - this.body.transform.origin.y, 442368);
                            } else {
                                this.body.velocity.y -= FixedMath.mul(327680, scaleLimit);
                            }
                        } else {
                            /* Arrived. */
                            this.body.moveTo(aimPoint, 0);
                            this.body.velocity.x = 0;
                            this.body.velocity.y = 0;
                            this.body.turnRate = 0;
                            this.body.setActive(true);
                            pattern = 0;
                            // Only the current player becomes ready on landing. The others get a
                            // random idle delay of up to 450 minus dt, floored at 0, so they do
                            // not animate in step.
                            if (FixedMath.players[FixedMath.currentPlayer] == this) {
                                animState = 1;
                                FixedMath.ready = true;
                                this.animator2.play(1, -1);
                            } else {
                                this.animator2.play(0, -1);
                                idleTimer = 0 > FixedMath.random(0, 450) - FixedMath.dt ? 0 : FixedMath.random(0, 450) - FixedMath.dt;
                            }
                        }
                    } else if (pattern == 3) {
                        int dx = aimPoint.x - this.body.transform.origin.x;
                        if (Math.abs(dx) >= 64 && dx * (this.body.velocity.x < 0 ? -1 : 1) >= 0) {
                            if (Math.abs(dx) < Math.abs(FixedMath.mul(this.body.velocity.x, scaleLimit))) {
                                this.body.velocity.x = FixedMath.mul(dx, 442368);
                                this.body.velocity.y = FixedMath.mul(aimPoint.y - this.body.transform.origin.y, 442368);
                            } else {
                                this.body.velocity.y -= FixedMath.mul(327680, scaleLimit);
                            }
                        } else {
                            this.body.moveTo(aimPoint, 0);
                            // The throw waits until the guard has played animation 8 to its last
                            // frame; distance 5 skips the wait. Until then the actor is pinned to
                            // aimPoint every frame.
                            if (distance != 5 && FixedMath.guard.animator2.current != 8) {
                                FixedMath.guard.animator2.play(8, 1);
                            } else if (distance == 5 || FixedMath.guard.animator2.current == 8
                                    && FixedMath.guard.animator2.frameNo >= FixedMath.guard.animator2.length() - 1) {
                                /* Get thrown towards the player. */
                                aimPoint.x = FixedMath.mul(FixedMath.player.posX + 1146880, 341);
                                // aimPoint is rebuilt in physics units from the player's screen
                                // position. y is mirrored about 15728640, and both axes are scaled
                                // by 341, about 1 / 48 in 14-bit fixed point.
                                aimPoint.y = FixedMath.mul(15728640 - (FixedMath.player.posY + (baseOrigin[1] << 14)), 341);
                                int throwX = aimPoint.x - this.body.transform.origin.x;
                                int throwY = aimPoint.y - this.body.transform.origin.y;
                                // throwY is forced to be non-positive, so the value passed to
                                // arcAngle, -2 × 20 × throwY, is never negative.
                                if (throwY > 0) {
                                    throwY = -throwY;
                                }
                                // The vertical launch speed comes from arcAngle less half a
                                // gravity step. The horizontal speed is 20 × throwX / vy, and the
                                // flight time is throwX / vx.
                                this.body.velocity.y = FixedMath.arcAngle(-2 * FixedMath.mul(327680, throwY)) - FixedMath.mul(327680, scaleLimit) / 2;
                                this.body.velocity.x = FixedMath.div(FixedMath.mul(327680, throwX), this.body.velocity.y);
                                int flightTime = FixedMath.div(throwX, this.body.velocity.x);
                                // turnRate spreads one Angles.unit of rotation over the flight
                                // time.
                                this.body.turnRate = FixedMath.div(Angles.unit, flightTime);
                                this.body.stop();
                                // The body is stopped and deactivated, and pattern 1 then flies it
                                // to aimPoint by velocity alone.
                                this.body.setActive(false);
                                pattern = 1;
                                this.animator2.play(9, 1);
                            }
                        }
                    } else if (pattern == 4) {
                        int dy = aimPoint.y - this.body.transform.origin.y;
                        if (this.body.velocity.y < 0 && dy > -64) {
                            this.body.moveTo(aimPoint, 0);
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
                            int step = FixedMath.mul(this.body.velocity.y, scaleLimit);
                            if (step < 0 && dy > step) {
                                this.body.velocity.y = FixedMath.mul(aimPoint.y - this.body.transform.origin.y, 442368);
                            } else {
                                this.body.velocity.y -= FixedMath.mul(327680, scaleLimit);
                            }
                        }
                    } else if (pattern == 2) {
                        // A downward push of 3 × speed every frame (49152 is 3 × 16384); negative
                        // y is down in this y-up space.
                        this.body.push(Point.of(0, -FixedMath.mul(49152, this.body.speed())));
                        Point center = this.body.center();
                        active.recordNeighbor(this);
                        // The first frame with a contact after age reaches 1 turns the actor
                        // alive, and alive keeps rotateHeads to one call.
                        if (contactCount > 0 && age >= 1) {
                            if (!alive) {
                                alive = true;
                                active.rotateHeads();
                            }
                            // Health drains by 4096 × dt per frame while center is within squared
                            // length 164, or while the body rests on a linked node.
                            if (FixedMath.mul(center.x, center.x) + FixedMath.mul(center.y, center.y) < 164
                                    || this.body.linkedNode && this.body.onGround) {
                                health -= 4096 * FixedMath.dt;
                            }
                        }
                        if (distance == 4) {
                            if (alive) {
                                // Once alive, distance 4 drains a further 8192 × dt; the shift
                                // applies to the whole product.
                                health -= 4096 * FixedMath.dt << 1;
                            }
                            // Distance 4 cannot die by draining. Health is held at 1, and a spawn
                            // is made on every frame the drain pulls it to 1 or below. It reaches
                            // 0 only when animation 3 or 6 finishes, further down. After leaving
                            // the arena this clamp no longer applies.
                            if (health <= 1 && !leftArena) {
                                health = 1;
                                if (animState == 4) {
                                    this.animator2.play(3, 1);
                                    this.animator2.setFrame(1);
                                }
                                alerted = true;
                                createSpawn(this.posX + (FixedMath.tileSize >> 1) >> 14, this.posY + (FixedMath.tileSize >> 1) >> 14,
                                        FixedMath.anims[1], 2, 255, 0);
                            }
                        }
                        // Distance 7 dies as soon as duration reaches 9.
                        if (distance == 7 && duration >= 9) {
                            health = 0;
                        }
                        if (distance == 2 && alerted) {
                            if (this.animator2.isFinished() && this.body.isTouching()) {
                                this.body.velocity.x = 0;
                                this.body.velocity.y = -327680;
                                this.body.gravityMode = 1;
                            }
                            // A downward force applied one radius below the center in body space
                            // acts like a keel, turning a tilted body back upright.
                            Point force = Point.of(0, -163840);
                            Point arm = Point.of(0, -this.body.radius);
                            Point point = Transform.transformPoint(this.body.transform, arm);
                            this.body.pushAt(force, point);
                            force.recycle();
                            arm.recycle();
                            point.recycle();
                        } else if (!alive && FixedMath.mul(center.x, center.x) + FixedMath.mul(center.y, center.y) > 164) {
                            // Until alive, a body whose center is farther than squared length 164
                            // is turned in place to the angle of the negated center, keeping its
                            // origin.
                            center.negate();
                            this.body.moveTo(this.body.transform.origin, FixedMath.angleOf(center.x, center.y));
                        } else if (distance == 2 && alive) {
                            Point force = Point.of(0, -163840);
                            Point arm = Point.of(0, -this.body.radius);
                            Point point = Transform.transformPoint(this.body.transform, arm);
                            this.body.pushAt(force, point);
                            force.recycle();
                            arm.recycle();
                            point.recycle();
                        }
                        if (distance == 5 && animState == 3) {
                            cooldown2--;
                            // The launch fires only on the frame cooldown2 reaches exactly 0;
                            // later frames keep counting below zero.
                            if (cooldown2 == 0) {
                                this.body.velocity.x = 229376;
                                this.body.velocity.y = 229376;
                                this.body.gravityMode = 1;
                            }
                            if (this.animator2.isFinished()) {
                                this.animator2.play(2, -1);
                            }
                        }
                        if (distance == 3 && alerted && cooldown2 > 0) {
                            cooldown2--;
                            this.body.push(Point.of(0, FixedMath.mul(147456, this.body.speed())));
                            // The boost stops for good once velocity.x falls under 311296, which
                            // is 19 × 16384.
                            if (this.body.velocity.x < 311296) {
                                cooldown2 = 0;
                            }
                        }
                        // age counts only while the body moves, so a resting actor never times out
                        // by maxAge.
                        if (this.body.speed() > 0) {
                            age += FixedMath.dt;
                            if (age > FixedMath.maxAge) {
                                health = 0;
                            }
                        }
                        // Negative health is clamped and the frame ends here, skipping both the
                        // death branch and the animator tick. The death branch then runs on the
                        // next frame with health at 0.
                        if (health < 0) {
                            health = 0;
                            return;
                        }
                    }
                }
                if (health > 0) {
                    if (alive) {
                        if (distance == 2 && alerted) {
                            if (this.animator2.current == 3 && !this.body.isTouching()) {
                                // This runs once per landing, because after animation 6 or 4
                                // starts, current is no longer 3. axis.y.y >= 15565, about 0.95 ×
                                // 16384, counts as upright.
                                if (this.body.transform.axis.y.y >= 15565) {
                                    this.animator2.play(6, 1);
                                } else {
                                    animState = -1;
                                    this.animator2.play(Animator2.idle, 1);
                                    this.animator2.play(4, -1);
                                }
                                createSpawn(this.posX + (FixedMath.tileSize >> 1) >> 14, this.posY + (FixedMath.tileSize >> 1) >> 14,
                                        this.sprite, 5, 255, 20);
                                FixedMath.showPopup(12, 4);
                                /* Push the actors next to this one aside. */
                                Point position = this.body.position();
                                // Neighbours in actors[1] are pushed sideways if their bounds
                                // overlap a strip 2 units either side of this x (32768 is 2 ×
                                // 16384) spanning this body's height. The push is 8192000, which
                                // is 500 × 16384.
                                Point point = Point.of(0, 0);
                                Point force = Point.of(0, 0);
                                Box area = new Box();
                                this.body.bounds(area, this.body.transform);
                                area.min.x = position.x - 32768;
                                area.max.x = position.x + 32768;
                                Box otherArea = new Box();
                                for (Actor other = actors[1]; other != null; other = other.next) {
                                    // States 5, 6, 11 and 16, bodiless actors, and this actor
                                    // itself are never pushed.
                                    if (other.state != 5 && other.state != 6 && other.state != 11 && other.state != 16
                                            && other.body != null && other != this) {
                                        other.body.bounds(otherArea, other.body.transform);
                                        if (area.overlaps(otherArea)) {
                                            int side = other.body.transform.origin.x - position.x;
                                            // Within 1 unit of the same x nothing is pushed, since
                                            // the side is undecided.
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
                            // Distance 4 at health 1 and distance 5 in animation 3 keep their
                            // animation instead of being reset to idle and loop 4.
                            animState = -1;
                            this.animator2.play(Animator2.idle, 1);
                            this.animator2.play(4, -1);
                        }
                    }
                    if (animState != this.animator2.current || frame != this.animator2.frame()) {
                        animState = this.animator2.current;
                        frame = this.animator2.frame();
                        loadFrame(frame);
                    }
                    // This is the only way distance 4 reaches health 0.
                    if (distance == 4 && (animState == 3 || animState == 6) && this.animator2.isFinished()) {
                        health = 0;
                        updateAttacks();
                    }
                    break;
                }
                if (health == 0) {
                    if (!this.active2) {
                        // Distance 1 when alerted, and distance 4, keep their own sprite for death
                        // animation 5 and show no popup. All others switch to anims[1].
                        if (distance == 1 && alerted || distance == 4) {
                            this.animator2.play(5, 1);
                            animState = 5;
                        } else {
                            this.animator2.setSprite(FixedMath.anims[1]);
                            this.animator2.play(1, 1);
                        }
                        this.active2 = true;
                        unlink();
                        mode = 4;
                        insertIntoLayer(this, 1);
                        if (distance != 4 && (distance != 1 || !alerted)) {
                            FixedMath.showPopup(28, 6);
                        }
                        break;
                    }
                    if (this.animator2.isFinished()) {
                        // An actor that never turned alive still calls rotateHeads once when
                        // removed, except at distance 1.
                        if (!alive && distance != 1 && pattern == 2) {
                            active.rotateHeads();
                        }
                        unlink();
                        // Distance 8 is unlinked without being put into layer 3.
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
                        int weightEnd = (FixedMath.cosOf(this.angle) >> 1) + 8192;
                        // weightEnd = cos / 2 + 0.5 goes from 16384 at angle 0, where the target
                        // is aimEnd, to 0 at angle 8192, where it is aimOrigin. The two weights
                        // always sum to 16384, so the target stays on the segment.
                        int weightOrigin = 16384 - weightEnd;
                        Point target = Point.of(FixedMath.mul(weightEnd, this.aimEnd.x) + FixedMath.mul(weightOrigin, this.aimOrigin.x),
                                FixedMath.mul(weightEnd, this.aimEnd.y) + FixedMath.mul(weightOrigin, this.aimOrigin.y));
                        Point origin = this.body.transform.origin;
                        Point velocity = Point.of(target.x - origin.x, target.y - origin.y);
                        // The body chases the target with velocity = gap × 27 rather than being
                        // moved there. Every path here and in states 12 and 16 uses the same gain.
                        velocity.x = FixedMath.mul(velocity.x, 442368);
                        velocity.y = FixedMath.mul(velocity.y, 442368);
                        this.body.setVelocity(velocity);
                        velocity.recycle();
                        target.recycle();
                    } else if (pattern == 1) {
                        /* Circle around the origin point. */
                        Point arm = Point.of(this.aimEnd.x - this.aimOrigin.x, this.aimEnd.y - this.aimOrigin.y);
                        // Patterns 1 and 3 rotate the arm by -angle and patterns 2 and 4 by
                        // +angle, so they circle aimOrigin in opposite directions.
                        Matrix rotation = Matrix.fromAngle(-this.angle);
                        Point target = rotation.apply(arm);
                        target.x += this.aimOrigin.x;
                        target.y += this.aimOrigin.y;
                        Point origin = this.body.transform.origin;
                        Point velocity = Point.of(target.x - origin.x, target.y - origin.y);
                        velocity.x = FixedMath.mul(velocity.x, 442368);
                        velocity.y = FixedMath.mul(velocity.y, 442368);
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
                        velocity.x = FixedMath.mul(velocity.x, 442368);
                        velocity.y = FixedMath.mul(velocity.y, 442368);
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
                        velocity.x = FixedMath.mul(velocity.x, 442368);
                        velocity.y = FixedMath.mul(velocity.y, 442368);
                        this.body.setVelocity(velocity);
                        int heading = FixedMath.angleOf(-this.body.transform.axis.x.x, -this.body.transform.axis.x.y);
                        int turn;
                        // turn is wrapped into -8192..8192, half of the 16384 full turn, so the
                        // body takes the short way round. For example, a wanted angle of 1000
                        // against a heading of 16000 gives -15000, which wraps to 1384.
                        if ((turn = defaultMode - this.angle - heading) > 8192) {
                            turn -= 16384;
                        } else if (turn < -8192) {
                            turn += 16384;
                        }
                        this.body.turn(FixedMath.mul(FixedMath.mul(turn, 442368), Angles.unit));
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
                        velocity.x = FixedMath.mul(velocity.x, 442368);
                        velocity.y = FixedMath.mul(velocity.y, 442368);
                        this.body.setVelocity(velocity);
                        int heading = FixedMath.angleOf(-this.body.transform.axis.x.x, -this.body.transform.axis.x.y);
                        int turn;
                        if ((turn = defaultMode + this.angle - heading) > 8192) {
                            turn -= 16384;
                        } else if (turn < -8192) {
                            turn += 16384;
                        }
                        this.body.turn(FixedMath.mul(FixedMath.mul(turn, 442368), Angles.unit));
                        velocity.recycle();
                        target.recycle();
                        rotation.recycle();
                        arm.recycle();
                    } else if (pattern == 5) {
                        /* Pendulum. */
                        int swing = (FixedMath.cosOf(this.angle) - 16384) / 8;
                        // swing = (cos - 16384) / 8 runs from 0 at angle 0 to -4096, a quarter
                        // turn, at angle 8192, so the arm swings to one side and back.
                        Point arm = Point.of(this.aimEnd.x - this.aimOrigin.x, this.aimEnd.y - this.aimOrigin.y);
                        Matrix rotation = Matrix.fromAngle(swing);
                        Point target = rotation.apply(arm);
                        target.x += this.aimOrigin.x;
                        target.y += this.aimOrigin.y;
                        Point origin = this.body.transform.origin;
                        Point velocity = Point.of(target.x - origin.x, target.y - origin.y);
                        velocity.x = FixedMath.mul(velocity.x, 442368);
                        velocity.y = FixedMath.mul(velocity.y, 442368);
                        this.body.setVelocity(velocity);
                        int heading = FixedMath.angleOf(this.body.transform.axis.x.x, this.body.transform.axis.x.y);
                        int turn;
                        if ((turn = defaultMode + swing - heading) > 8192) {
                            turn -= 16384;
                        }
                        if (turn < -8192) {
                            turn += 16384;
                        }
                        this.body.turn(FixedMath.mul(FixedMath.mul(turn, 442368), Angles.unit));
                        velocity.recycle();
                        target.recycle();
                        rotation.recycle();
                        arm.recycle();
                    } else if (pattern == 6) {
                        /* Run along the rectangle between the two points. */
                        int spanX = this.aimOrigin.x - this.aimEnd.x;
                        int spanY = this.aimOrigin.y - this.aimEnd.y;
                        // shareX + shareY is always 8192, half a cycle, and each side gets time in
                        // proportion to its length, so the speed along the rectangle stays even.
                        // For spans 3 and 1 the perimeter is 8, shareX is 6144 and shareY 2048. A
                        // single zero span gives a zero share whose branches are never entered,
                        // but the spans must not sum to zero because perimeter is a divisor.
                        int perimeter = 2 * (spanX + spanY);
                        int shareX = FixedMath.div(spanX, perimeter);
                        int shareY = FixedMath.div(spanY, perimeter);
                        Point target = Point.of(0, 0);
                        // Pattern 6 first runs along the side at aimEnd.x, while pattern 7 first
                        // runs along the side at aimEnd.y, so the two go round in opposite
                        // directions.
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
                        velocity.x = FixedMath.mul(velocity.x, 442368);
                        velocity.y = FixedMath.mul(velocity.y, 442368);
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
                        velocity.x = FixedMath.mul(velocity.x, 442368);
                        velocity.y = FixedMath.mul(velocity.y, 442368);
                        this.body.setVelocity(velocity);
                        velocity.recycle();
                        target.recycle();
                    }
                    // angle wraps only once it exceeds 16384. A frame at exactly 16384 lands on
                    // the same point as angle 0 in every pattern.
                    this.angle += angleStep;
                    if (this.angle > 16384) {
                        this.angle -= 16384;
                    }
                }
                if (animState != 0 && this.animator2.isFinished()) {
                    this.animator2.play(0, -1);
                }
                if (animState != this.animator2.current) {
                    animState = this.animator2.current;
                }
                if (frame != this.animator2.frame()) {
                    frame = this.animator2.frame();
                    // Patterns 0, 1, 2, 6 and 7 never reload the frame graphic.
                    if (pattern != 0 && pattern != 1 && pattern != 2 && pattern != 6 && pattern != 7) {
                        loadFrame(frame);
                    }
                }
                break;
            }

            case 12: {
                // While stats[7] is 0 the platform does not move, and aimOrigin is halved on every
                // such frame.
                if (stats[7] == 0) {
                    this.aimOrigin.x = FixedMath.mul(this.aimOrigin.x, 8192);
                    this.aimOrigin.y = FixedMath.mul(this.aimOrigin.y, 8192);
                    break;
                }
                // State 12 follows the same paths as state 11 but has no animation handling.
                if (FixedMath.pausedGame && !FixedMath.allowInput) {
                    break;
                }
                if (pattern == 0) {
                    int weightEnd = (FixedMath.cosOf(this.angle) >> 1) + 8192;
                    int weightOrigin = 16384 - weightEnd;
                    Point target = Point.of(FixedMath.mul(weightEnd, this.aimEnd.x) + FixedMath.mul(weightOrigin, this.aimOrigin.x),
                            FixedMath.mul(weightEnd, this.aimEnd.y) + FixedMath.mul(weightOrigin, this.aimOrigin.y));
                    Point origin = this.body.transform.origin;
                    Point velocity = Point.of(target.x - origin.x, target.y - origin.y);
                    velocity.x = FixedMath.mul(velocity.x, 442368);
                    velocity.y = FixedMath.mul(velocity.y, 442368);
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
                    velocity.x = FixedMath.mul(velocity.x, 442368);
                    velocity.y = FixedMath.mul(velocity.y, 442368);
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
                    velocity.x = FixedMath.mul(velocity.x, 442368);
                    velocity.y = FixedMath.mul(velocity.y, 442368);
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
                    velocity.x = FixedMath.mul(velocity.x, 442368);
                    velocity.y = FixedMath.mul(velocity.y, 442368);
                    this.body.setVelocity(velocity);
                    int heading = FixedMath.angleOf(-this.body.transform.axis.x.x, -this.body.transform.axis.x.y);
                    int turn;
                    if ((turn = defaultMode - this.angle - heading) > 8192) {
                        turn -= 16384;
                    } else if (turn < -8192) {
                        turn += 16384;
                    }
                    this.body.turn(FixedMath.mul(FixedMath.mul(turn, 442368), Angles.unit));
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
                    velocity.x = FixedMath.mul(velocity.x, 442368);
                    velocity.y = FixedMath.mul(velocity.y, 442368);
                    this.body.setVelocity(velocity);
                    int heading = FixedMath.angleOf(-this.body.transform.axis.x.x, -this.body.transform.axis.x.y);
                    int turn;
                    if ((turn = defaultMode + this.angle - heading) > 8192) {
                        turn -= 16384;
                    } else if (turn < -8192) {
                        turn += 16384;
                    }
                    this.body.turn(FixedMath.mul(FixedMath.mul(turn, 442368), Angles.unit));
                    velocity.recycle();
                    target.recycle();
                    rotation.recycle();
                    arm.recycle();
                } else if (pattern == 5) {
                    int swing = (FixedMath.cosOf(this.angle) - 16384) / 8;
                    Point arm = Point.of(this.aimEnd.x - this.aimOrigin.x, this.aimEnd.y - this.aimOrigin.y);
                    Matrix rotation = Matrix.fromAngle(swing);
                    Point target = rotation.apply(arm);
                    target.x += this.aimOrigin.x;
                    target.y += this.aimOrigin.y;
                    Point origin = this.body.transform.origin;
                    Point velocity = Point.of(target.x - origin.x, target.y - origin.y);
                    velocity.x = FixedMath.mul(velocity.x, 442368);
                    velocity.y = FixedMath.mul(velocity.y, 442368);
                    this.body.setVelocity(velocity);
                    int heading = FixedMath.angleOf(this.body.transform.axis.x.x, this.body.transform.axis.x.y);
                    int turn;
                    if ((turn = defaultMode + swing - heading) > 8192) {
                        turn -= 16384;
                    }
                    if (turn < -8192) {
                        turn += 16384;
                    }
                    this.body.turn(FixedMath.mul(FixedMath.mul(turn, 442368), Angles.unit));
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
                    velocity.x = FixedMath.mul(velocity.x, 442368);
                    velocity.y = FixedMath.mul(velocity.y, 442368);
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
                    velocity.x = FixedMath.mul(velocity.x, 442368);
                    velocity.y = FixedMath.mul(velocity.y, 442368);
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
                // cooldown2 counts frames, and the frame it reaches 0 sets health to 0.
                if (cooldown2 > 0) {
                    cooldown2--;
                    if (cooldown2 == 0) {
                        health = 0;
                    }
                }
                if (health == 0 && !this.active2) {
                    this.active2 = true;
                    updateAttacks();
                    FixedMath.spawnFx(500, this.cooldown + (FixedMath.tileSize >> 1) >> 14, angle2 + (FixedMath.tileSize >> 1) >> 14);
                    // The body goes back to the pool and the field is cleared, so later updates
                    // skip the position sync. Removal follows a frame later through active2.
                    FixedMath.bodyPool.release(this.body);
                    this.body = null;
                    break;
                }
                if (this.active2) {
                    unlink();
                    insertIntoLayer(this, 3);
                }
                break;

            case 14: {
                /* Pull the listed actors that are inside the field. */
                effect.update();
                Transform armTransform = linkedNode.transform;
                Collider field = linkedNode.collider;
                // pull runs along the arm's y axis with strength power. lift runs along its x axis
                // with power / 16 and is scaled per body by depth.
                Point pull = Point.of(FixedMath.mul(armTransform.axis.y.x, power), FixedMath.mul(armTransform.axis.y.y, power));
                Point lift = Point.of(FixedMath.mul(armTransform.axis.x.x, power / 16), FixedMath.mul(armTransform.axis.x.y, power / 16));
                Point scaled = Point.of(0, 0);
                for (int index = 0; index < events.size(); index++) {
                    Actor other;
                    // Bodies that are touching something are not pulled.
                    if ((other = (Actor) events.elementAt(index)) != null && other.body != null && !other.body.isTouching()) {
                        Transform otherTransform = other.body.transform;
                        // Kind 1 bodies are tested by origin and radius; other kinds use their
                        // sensor target and vertices.
                        if (other.body.kind == 1) {
                            Body otherBody = other.body;
                            if (field.sweep(otherTransform.origin, armTransform)) {
                                // depth is the body's distance along the arm's x axis divided by
                                // field.speed.x. For example, halfway along gives 8192, half of
                                // lift.
                                int depth = FixedMath.div(FixedMath.mul(armTransform.axis.x.x, otherTransform.origin.x - armTransform.origin.x)
                                        + FixedMath.mul(armTransform.axis.x.y, otherTransform.origin.y - armTransform.origin.y), field.speed.x);
                                scaled.x = FixedMath.mul(lift.x, depth);
                                scaled.y = FixedMath.mul(lift.y, depth);
                                otherBody.push(pull);
                                otherBody.push(scaled);
                            } else {
                                /* Try the edge point that faces the arm. */
                                Point edge = Point.of(armTransform.origin.x - otherTransform.origin.x, armTransform.origin.y - otherTransform.origin.y);
                                // edge is the point on the body's rim, one radius from its origin,
                                // facing the arm origin. Pushing there also turns the body.
                                int factor = FixedMath.div(otherBody.radius, FixedMath.length(edge.x, edge.y));
                                edge.x = FixedMath.mul(edge.x, factor);
                                edge.y = FixedMath.mul(edge.y, factor);
                                edge.x += otherTransform.origin.x;
                                edge.y += otherTransform.origin.y;
                                if (field.sweep(edge, armTransform)) {
                                    int depth = FixedMath.div(FixedMath.mul(armTransform.axis.x.x, edge.x - armTransform.origin.x)
                                            + FixedMath.mul(armTransform.axis.x.y, edge.y - armTransform.origin.y), field.speed.x);
                                    scaled.x = FixedMath.mul(lift.x, depth);
                                    scaled.y = FixedMath.mul(lift.y, depth);
                                    otherBody.pushAt(pull, edge);
                                    otherBody.pushAt(scaled, edge);
                                }
                                edge.recycle();
                            }
                        } else {
                            Body otherBody = other.body;
                            if (field.sweep(otherBody.sensor.target, armTransform)) {
                                int depth = FixedMath.div(FixedMath.mul(armTransform.axis.x.x, otherBody.sensor.target.x - armTransform.origin.x)
                                        + FixedMath.mul(armTransform.axis.x.y, otherBody.sensor.target.y - armTransform.origin.y), field.speed.x);
                                scaled.x = FixedMath.mul(lift.x, depth);
                                scaled.y = FixedMath.mul(lift.y, depth);
                                otherBody.push(pull);
                                otherBody.push(scaled);
                            } else {
                                /* Use the corner nearest to the arm. */
                                int closest = Integer.MAX_VALUE;
                                // The loop keeps the vertex nearest the arm origin and recycles
                                // every other pooled point, so only nearest is left to recycle
                                // afterwards.
                                int count = otherBody.pointCount();
                                Point[] vertices = otherBody.localPoints();
                                Point nearest = null;
                                for (int corner = 0; corner < count; corner++) {
                                    Point world = Transform.transformPoint(otherTransform, vertices[corner]);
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
                                if (field.sweep(nearest, armTransform)) {
                                    int depth = FixedMath.div(FixedMath.mul(armTransform.axis.x.x, nearest.x - armTransform.origin.x)
                                            + FixedMath.mul(armTransform.axis.x.y, nearest.y - armTransform.origin.y), field.speed.x);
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
                if (frame != this.animator2.frame()) {
                    frame = this.animator2.frame();
                    loadFrame(frame);
                }
                break;
            }

            case 15:
                // After a launch, this waits 500 dt units before checking again.
                if (cooldown2 > 0) {
                    cooldown2 -= FixedMath.dt;
                    break;
                }
                for (int index = 0; index < events.size(); index++) {
                    Actor other;
                    if ((other = (Actor) events.elementAt(index)) != null && other.body != null && other.body.speed() > 0) {
                        Transform ownTransform = this.body.transform;
                        Transform otherTransform = other.body.transform;
                        Point localCenter = other.body.localCenter();
                        int centerX = otherTransform.origin.x + FixedMath.mul(otherTransform.axis.x.x, localCenter.x)
                                + FixedMath.mul(otherTransform.axis.y.x, localCenter.y);
                        int centerY = otherTransform.origin.y + FixedMath.mul(otherTransform.axis.x.y, localCenter.x)
                                + FixedMath.mul(otherTransform.axis.y.y, localCenter.y);
                        int dx = centerX - ownTransform.origin.x;
                        int dy = centerY - ownTransform.origin.y;
                        // The other body's center is moved into this body's local frame.
                        int localX = FixedMath.mul(dx, ownTransform.axis.x.x) + FixedMath.mul(dy, ownTransform.axis.x.y);
                        int localY = FixedMath.mul(dx, ownTransform.axis.y.x) + FixedMath.mul(dy, ownTransform.axis.y.y);
                        int top = Integer.MIN_VALUE;
                        int extent = other.body.extent();
                        int count = this.body.pointCount();
                        Point[] vertices = this.body.localPoints();
                        Point[] normals = this.body.worldPoints();
                        // top is the largest signed distance from that center to this body's
                        // edges; a negative value means it is inside all of them.
                        for (int corner = 0; corner < count; corner++) {
                            Point normal = normals[corner];
                            Point vertex = vertices[corner];
                            int d;
                            if ((d = FixedMath.mul(normal.x, localX - vertex.x) + FixedMath.mul(normal.y, localY - vertex.y)) > top) {
                                top = d;
                            }
                        }
                        /* The other body's center lies well inside this one. */
                        if (top < -extent / 2) {
                            // Only a center deeper than half of the other's extent is launched,
                            // along this body's y axis at speed power.
                            other.body.velocity.x = FixedMath.mul(this.body.transform.axis.y.x, power);
                            other.body.velocity.y = FixedMath.mul(this.body.transform.axis.y.y, power);
                            other.push(this.body.transform.origin);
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
                // The gate moves between angle 0 and 4096, a quarter turn, by angleStep per frame
                // and is clamped at both ends. alerted opens it.
                if (!alerted) {
                    if (this.angle > 0) {
                        this.angle -= angleStep;
                        if (this.angle < 0) {
                            this.angle = 0;
                        }
                        turning = true;
                    }
                } else if (this.angle < 4096) {
                    this.angle += angleStep;
                    if (this.angle > 4096) {
                        this.angle = 4096;
                    }
                    turning = true;
                } else {
                    // While fully open, cooldown2 counts frames down. At 0 it is reloaded from
                    // defaultMode and the gate closes. The first opening uses whatever cooldown2
                    // held before.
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
                        velocity.x = FixedMath.mul(velocity.x, 442368);
                        velocity.y = FixedMath.mul(velocity.y, 442368);
                        this.body.setVelocity(velocity);
                        // The turn rate applies the same gain of 27 to this frame's change in
                        // angle, with the sign of the arm's rotation.
                        this.body.turn(-FixedMath.mul(FixedMath.mul(this.angle - previousAngle, 442368), Angles.unit));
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
                        velocity.x = FixedMath.mul(velocity.x, 442368);
                        velocity.y = FixedMath.mul(velocity.y, 442368);
                        this.body.setVelocity(velocity);
                        this.body.turn(FixedMath.mul(FixedMath.mul(this.angle - previousAngle, 442368), Angles.unit));
                        velocity.recycle();
                        target.recycle();
                        rotation.recycle();
                        arm.recycle();
                        return;
                    }
                } else {
                    // Every path of this state returns, so its animator is never ticked.
                    this.body.velocity.x = 0;
                    this.body.velocity.y = 0;
                    this.body.turnRate = 0;
                }
                return;
            }

            case 17:
                if (this.body != null) {
                    if (this.body.isTouching()) {
                        this.body.halt();
                        break;
                    }
                    /* Limit the speed to power. */
                    int speed = FixedMath.length(this.body.velocity.x, this.body.velocity.y);
                    // Speed above power is scaled down to exactly power, keeping the direction. A
                    // touching body is halted instead.
                    if (FixedMath.length(this.body.velocity.x, this.body.velocity.y) > power) {
                        int factor = FixedMath.div(power, speed);
                        this.body.velocity.x = FixedMath.mul(this.body.velocity.x, factor);
                        this.body.velocity.y = FixedMath.mul(this.body.velocity.y, factor);
                    }
                }
                break;

            case 18:
                // Setting health to 0 makes this run once. The actor leaves when the anims[2]
                // animation ends.
                if (alerted && health == 1) {
                    FixedMath.spawnFx(power, this.cooldown + (FixedMath.tileSize >> 1) >> 14, angle2 + (FixedMath.tileSize >> 1) >> 14);
                    FixedMath.showPopup(34, 5);
                    FixedMath.score++;
                    health = 0;
                    this.animator2.setSprite(FixedMath.anims[2]);
                    this.animator2.play(0, 1);
                    break;
                }
                if (this.animator2.isFinished()) {
                    unlink();
                    insertIntoLayer(this, 3);
                }
                break;

            case 20:
                if (health == 0 && !this.active2) {
                    this.active2 = true;
                    // power also selects the effect to spawn; a value of 0 or less spawns none.
                    if (power > 0) {
                        FixedMath.spawnFx(power, this.cooldown + (FixedMath.tileSize >> 1) >> 14, angle2 + (FixedMath.tileSize >> 1) >> 14);
                    }
                    FixedMath.bodyPool.release(this.body);
                    this.body = null;
                    break;
                }
                if (this.active2) {
                    unlink();
                    insertIntoLayer(this, 3);
                }
                break;

            case 27: {
                if (FixedMath.pausedGame && !FixedMath.allowInput) {
                    break;
                }
                cooldown2 -= FixedMath.dt;
                switch (pattern) {
                    // Cycle: pattern 0 waits, 1 plays start animation 3, 2 loops 4 for stats[7],
                    // and 3 plays stop animation 5. A stats[6] of 0 or less keeps it running
                    // forever.
                    case 0:
                        if (cooldown2 <= 0) {
                            // frame works as a one-frame latch here. The first frame after the
                            // wait expires only sets it, and the next frame starts the cycle.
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
                        if (cooldown2 <= 0 && stats[6] > 0) {
                            this.animator2.play(5, 1);
                            this.animator2.setMode(distance);
                            pattern = 3;
                            frame = 0;
                            // Pattern 0's wait is this same stats[6] value, which keeps counting
                            // down through the stop animation; rewind does not reset it.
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
                // Only the start and running phases blow.
                if (pattern != 1 && pattern != 2) {
                    break;
                }
                /* Blow the listed actors inside the area away. */
                Transform ownTransform = this.body.transform;
                Box area = new Box();
                this.body.bounds(area, ownTransform);
                Point blast = Point.of(0, 0);
                // distance sets the blast direction: 0 is +y, 5 is +x, 3 is -y, anything else is
                // -x.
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
                for (int index = 0; index < events.size(); index++) {
                    Actor other;
                    if ((other = (Actor) events.elementAt(index)) != null && other.body != null && !other.body.isTouching()) {
                        Transform otherTransform = other.body.transform;
                        if (other.body.kind == 1) {
                            Body otherBody = other.body;
                            if (area.contains(otherTransform.origin)) {
                                // brake opposes the body's x velocity in proportion to mass ×
                                // Physics.gravity.
                                brake.x = -FixedMath.mul(other.body.mass, FixedMath.mul(other.body.velocity.x, Physics.gravity));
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
                                    brake.y = -FixedMath.mul(other.body.mass, FixedMath.mul(other.body.velocity.y, Physics.gravity));
                                    // power / 3 is added across the blast, pointing away from this
                                    // actor's origin.
                                    brake.y += (otherTransform.origin.y > ownTransform.origin.y ? 1 : -1) * power / 3;
                                } else {
                                    // For a ball poking above the box, the brake is scaled by the
                                    // share of its radius still below area.max.y. Radius 4 with
                                    // its origin 1 above the top gives 3 / 4.
                                    if (otherTransform.origin.y > area.max.y) {
                                        brake.x = -FixedMath.mul(other.body.mass,
                                                FixedMath.mul(FixedMath.mul(other.body.velocity.x, Physics.gravity),
                                                FixedMath.div(otherBody.radius - otherTransform.origin.y + area.max.y, otherBody.radius)));
                                        brake.y = 0;
                                    } else {
                                        brake.x = -FixedMath.mul(other.body.mass, FixedMath.mul(other.body.velocity.x, Physics.gravity));
                                        brake.y = 0;
                                    }
                                    brake.x += (otherTransform.origin.x > ownTransform.origin.x ? 1 : -1) * power / 3;
                                }
                                otherBody.pushAt(blast, edge);
                                otherBody.pushAt(brake, edge);
                                edge.recycle();
                            }
                            // Being blown wakes a state-9 actor once. Distance 2 also gets a push
                            // of 10 up (163840 is 10 × 16384).
                            if (other.state == 9) {
                                if (!other.alive) {
                                    other.alive = true;
                                    active.rotateHeads();
                                }
                                if (other.distance == 2) {
                                    brake.x = 0;
                                    brake.y = 163840;
                                    otherBody.push(brake);
                                }
                            }
                        } else {
                            Body otherBody = other.body;
                            if (area.contains(otherBody.sensor.target)) {
                                if (distance != 0 && distance != 3) {
                                    brake.x = 0;
                                    brake.y = -FixedMath.mul(other.body.mass, FixedMath.mul(other.body.velocity.x, Physics.gravity));
                                } else {
                                    brake.x = -FixedMath.mul(other.body.mass, FixedMath.mul(other.body.velocity.x, Physics.gravity));
                                    brake.y = 0;
                                }
                                otherBody.push(blast);
                                otherBody.push(brake);
                            } else {
                                /* Use the corner nearest to this actor. */
                                int closest = Integer.MAX_VALUE;
                                int count = otherBody.pointCount();
                                Point[] vertices = otherBody.localPoints();
                                Point nearest = null;
                                for (int corner = 0; corner < count; corner++) {
                                    Point world = Transform.transformPoint(otherTransform, vertices[corner]);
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
                                        brake.y = -FixedMath.mul(other.body.mass, FixedMath.mul(other.body.velocity.x, Physics.gravity));
                                        brake.y += (otherTransform.origin.y > ownTransform.origin.y ? 1 : -1) * power / 3;
                                    } else {
                                        brake.x = -FixedMath.mul(other.body.mass, FixedMath.mul(other.body.velocity.x, Physics.gravity));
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
                    if (!this.active2) {
                        FixedMath.spawnFx(500, this.cooldown + (FixedMath.tileSize >> 1) >> 14, angle2 + (FixedMath.tileSize >> 1) >> 14);
                        this.animator2.setSprite(FixedMath.anims[2]);
                        this.animator2.play(0, 1);
                        // frame is a tag here. Tags 10, 11 and 12 advance capped counters, and the
                        // cue plays only on the step that reaches 13, 51 or 27.
                        this.active2 = true;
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
                // cooldown2 is the time since start in dt units, and the limits below are in
                // thousands of it. For example, stats[6] = 7 gives 7000.
                cooldown2 += FixedMath.dt;
                // Stage kind 0 always uses 7 for stats[6].
                if (FixedMath.stageKind == 0) {
                    stats[6] = 7;
                }
                // releaseDelay is static and counts down once per frame until it reaches -7. The
                // hero is released only on the step from 1 to 0. Draining reloads it from stats[8]
                // every frame, so the release comes stats[8] frames after draining stops, and a
                // stats[8] below 1 never releases.
                if (releaseDelay > -7 && --releaseDelay == 0) {
                    FixedMath.hero.release();
                    if (FixedMath.stageKind != -1) {
                        FixedMath.fireEvent(22, 9, 6, 25);
                    }
                }
                // Between 1000 and 2500, charge climbs by dt up to 800; after 2500 it drains back
                // to 0, firing an event on every step and at each limit. The barrel angle in
                // degrees is stats[4] - charge / 60, converted by × turnUnits / 360. For example,
                // stats[4] = 45 at full charge gives 45 - 13 = 32.
                if (FixedMath.stageKind != -1) {
                    if (cooldown2 > 2500 && charge > 0) {
                        FixedMath.fireEvent(22, 10, 6, 19);
                        charge -= FixedMath.dt;
                        if (charge <= 0) {
                            charge = 0;
                            FixedMath.fireEvent(22, 10, 6, 18);
                        }
                    } else if (cooldown2 > 1000 && cooldown2 <= 2500 && charge < 800) {
                        FixedMath.fireEvent(22, 11, 6, 23);
                        charge += FixedMath.dt;
                        if (charge >= 800) {
                            charge = 800;
                            FixedMath.fireEvent(22, 11, 6, 22);
                        }
                    }
                    /* Aim the barrel by the charge. */
                    transform.rotate((stats[4] - charge / 60) * FixedMath.turnUnits / 360);
                    bodyRenderer.draw(transform, bodyRenderer.frame.pivotX, bodyRenderer.frame.pivotY);
                    int baseX = (this.posX + (FixedMath.tileSize >> 1) >> 14) + baseOrigin[0];
                    int baseY = (this.posY + FixedMath.lookY + (FixedMath.tileSize >> 1) >> 14) + baseOrigin[1];
                    Point joint = transform.apply(Point.of(23870, 0));
                    altSprite.draw(transform, baseX + (FixedMath.mul(joint.x, rangeScale) + (FixedMath.tileSize >> 1) >> 14),
                            baseY + (FixedMath.mul(joint.y, rangeScale) + (FixedMath.tileSize >> 1) >> 14));
                    // Until fired, the hero body is placed at the barrel tip every frame. The
                    // pixel base goes back to physics units (× 341, y mirrored about 960), and
                    // joint.y is negated for the y-up space. Its angle, 360 - stats[4] + charge /
                    // 60, mirrors the barrel's degrees.
                    if (!alerted) {
                        /* Keep the hero loaded in the barrel. */
                        Point launch = Point.of(baseX * 341, (960 - baseY + (FixedMath.lookY + (FixedMath.tileSize >> 1) >> 14)) * 341);
                        Body heroBody = FixedMath.hero.body;
                        joint.y = -joint.y;
                        // Launch speed blends 19 at full power with 8 at zero power, with 16384 as
                        // full power. Power 8192 gives 9.5 + 4 = 13.5.
                        int speed = FixedMath.mul(power, 311296) + FixedMath.mul(16384 - power, 131072);
                        heroBody.setVelocity(transform.rotatePoint(Point.of(speed, 0)));
                        heroBody.moveTo(Point.of(launch.x + joint.x, launch.y + joint.y),
                                (360 - stats[4] + charge / 60) * FixedMath.turnUnits / 360);
                    }
                    Point dial = transform.apply(Point.of(-FixedMath.mul(power, 27280), 0));
                    brain.draw(transform, baseX + (FixedMath.mul(dial.x, rangeScale) + (FixedMath.tileSize >> 1) >> 14),
                            baseY + (FixedMath.mul(dial.y, rangeScale) + (FixedMath.tileSize >> 1) >> 14));
                    // The needle turns by power / 8, so full power 16384 gives 2048, an eighth of
                    // the 16384 full turn.
                    Matrix needleTransform = Matrix.fromAngle(-FixedMath.mul(power, 2048)).multiply(transform);
                    needle.draw(needleTransform, 0, 0);
                }
                // The level ends stats[6] + stats[7] thousand units after start.
                if (cooldown2 > (stats[6] + stats[7]) * 1000) {
                    FixedMath.levelDone = true;
                    break;
                }
                // With stats[6] = 7 this window runs from 5000 up to 6699. It needs nothing fired
                // and no charge.
                if (FixedMath.stageKind == 0 && cooldown2 >= 5000 && cooldown2 + 300 < stats[6] * 1000 && !alerted && charge == 0) {
                    FixedMath.pendingSprite = FixedMath.loadSprite(183);
                    FixedMath.changeState(22);
                    break;
                }
                // At stats[6] thousand the shot fires on its own, once, provided no charge is
                // held.
                if (cooldown2 >= stats[6] * 1000 && !alerted && charge == 0) {
                    alerted = true;
                    if (FixedMath.stageKind != -1) {
                        FixedMath.fireEvent(22, 9, 6, 0);
                    }
                    break;
                }
                // Once fired, power drains every frame. Reaching 0 halts the hero and ends the
                // game.
                if (alerted && power > 0) {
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
                    needle.draw(needleTransform, 0, 0);
                    int baseX = (this.posX + (FixedMath.tileSize >> 1) >> 14) + baseOrigin[0];
                    int baseY = (this.posY + FixedMath.lookY + (FixedMath.tileSize >> 1) >> 14) + baseOrigin[1];
                    Point dial = transform.apply(Point.of(-FixedMath.mul(power, 27280), 0));
                    brain.draw(transform, baseX + (FixedMath.mul(dial.x, rangeScale) + (FixedMath.tileSize >> 1) >> 14),
                            baseY + (FixedMath.mul(dial.y, rangeScale) + (FixedMath.tileSize >> 1) >> 14));
                    releaseDelay = stats[8];
                }
                break;
            }

            default:
                return;
        }

        // The animator only advances here, after the switch. Every case that returns instead of
        // breaking leaves its animation frozen for that frame: states 0, 5, 6 and 16, the default,
        // and the early returns in states 3 and 9. A positive idleTimer also holds it, and that is
        // how the staggered idle start in state 9 delays the animation.
        if (this.animator2 != null && idleTimer <= 0) {
            this.animator2.tick(FixedMath.dt);
        }
    }
}
