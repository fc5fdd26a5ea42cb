/**
 * Actors form a linked list through next; updateAttacks walks it starting from actors[1].
 */
final class Actor implements Constants, Scale, Tuning {
    static Actor[] actors = new Actor[4];
    static boolean paused;
    static int[] camOffsetX;
    static int[] camOffsetY;
    static Actor active;
    static Actor focusActor;
    static boolean attacking;
    private Point[] trail;
    private int anchorX;
    private int anchorY;
    Actor owner;
    static int seed = 31337;
    Actor next;
    private Actor prev;
    int state;
    int posX;
    int posY;
    Animator2 animator2;
    int animState;
    private int elapsed;
    Renderer sprite;
    private int[] hitBoxes;
    int frameWidth;
    private int frameHeight;
    private int offsetX;
    private int offsetY;
    private int[] bounds2;
    Body body;
    private Animator bodyB;
    private MotionState shape;
    private boolean contactsFull;
    int health;
    private int maxHealth;
    int variant;
    int distance;
    boolean alerted;
    private boolean alive;
    boolean active2;
    int age;
    int cooldown2;
    int power;
    boolean active3;
    private HudItem bodyRenderer;
    private HudItem altSprite;
    private int labelX;
    private int labelY;

    public static final void computeScreenOffsets (int x, int y, boolean reset) {
      // Slots are filled in ascending order, so slot 0 is already set when slots 1 and 2 copy it.
      // Both camera arrays need at least six entries.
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
          // FixedMath.unit is added before the 14-bit shift.
          camOffsetX[i] = FixedMath.mul(Parallax.factors[i], x + 1769472) + (FixedMath.unit >> 1) >> 14;
          camOffsetY[i] = 960 + (y + (FixedMath.unit >> 1) >> 14);
        } else {
          // Slot 4 follows x directly, without a parallax factor.
          camOffsetX[i] = x + (FixedMath.unit >> 1) >> 14;
          camOffsetY[i] = 960 + (y + (FixedMath.unit >> 1) >> 14);
        }
      }
    }

    public final void setPosition(int x, int y) {
      this.posX = x;
      this.posY = y;
      if(this.body != null) {
        // screen position to physics space, y axis flipped
        Point target = Point.obtain(FixedMath.mul(this.posX, 341), FixedMath.mul(15728640 - this.posY, 341));
        this.body.setTransform(target, this.body.getAngle());
        target.release();
      }

    }

    /**
     * This is the inverse of the conversion in setPosition. posX and posY are updated even when
     * there is no body.
     */
    private void applyPosition(Point target) {
        this.posX = FixedMath.mul(target.x, Tuning.worldToScreen);
        this.posY = 15728640 - FixedMath.mul(target.y, Tuning.worldToScreen);
        if (this.body != null) {
            this.body.setTransform(target, this.body.getAngle());
        }
    }

    /**
     * Any exception here, including the forced one for null pixels, falls back to a checkerboard
     * image.
     */
    private void loadFrame(int frame) {
      int[] pixels = null;

      try {
        // For these states the frame comes from frameCache[elapsed - 9], so elapsed must be at
        // least 9. A smaller value throws and ends in the fallback.
        if(this.state != 2 && this.state != 16 && this.state != 17 && this.state != 20 && this.state != 22 && this.state != 23) {
          if(this.state == 11) {
            this.sprite.setVariant(this.variant);
            this.sprite.decodeFrames(0, frame, frame, false);
          }
          pixels = this.sprite.getFrame(frame, this.sprite.palette);
          if(pixels == null) {
            // not decoded yet: decode and try again
            this.sprite.decodeFrames(0, frame, frame, false);
            pixels = this.sprite.getFrame(frame, this.sprite.palette);
          }
        } else {
          pixels = FixedMath.frameCache[this.elapsed - 9][this.variant][frame];
        }
        if(pixels == null) {
          // Thrown so that a missing frame takes the same fallback path as a failed decode.
          throw new NullPointerException();
        }

        this.hitBoxes = pixels;
        int width = this.sprite.getWidth(frame);
        int height = this.sprite.getHeight(frame);
        // Bounds are refreshed only when the size changes, so frames of equal size keep the
        // earlier offsets.
        if(width != this.frameWidth || height != this.frameHeight) {
          this.bounds2[0] = this.sprite.getOffsetX(frame);
          this.bounds2[1] = this.sprite.getOffsetY(frame);
          this.bounds2[2] = this.frameWidth = width;
          this.bounds2[3] = this.frameHeight = height;
        }

        // For example, width 40 with bounds2[0] = -18 gives offsetX 2. That is snapped to 0 below,
        // except in states 9 and 28.
        this.offsetX = this.frameWidth / 2 + this.bounds2[0];
        this.offsetY = this.frameHeight / 2 + this.bounds2[1];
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
        // With no known size, the placeholder is 64x64. offsetX and offsetY keep their previous
        // values.
        if (this.frameWidth <= 0 || this.frameHeight <= 0) {
          this.frameWidth = 64;
          this.frameHeight = 64;
        }

        // checkerboard placeholder image
        pixels = new int[this.frameWidth * this.frameHeight];

        for(int px = 0; px < this.frameWidth; ++px) {
          for(int py = 0; py < this.frameHeight; ++py) {
            // This alternates in 8x8 cells. (3,3) gives -1, and (3,10) gives -16777216.
            pixels[px + py * this.frameWidth] = px % 16 < 8 ^ py % 16 >= 8?-1:-16777216;
          }
        }

        this.hitBoxes = pixels;
        // For width 64 this gives -32 and 32. For width 5 it gives -2 and 3.
        this.bounds2[0] = -this.frameWidth / 2;
        this.bounds2[1] = -this.frameHeight / 2;
        this.bounds2[2] = (this.frameWidth + 1) / 2;
        this.bounds2[3] = (this.frameHeight + 1) / 2;
     }

     // The first call creates the renderer, and later calls only swap its image.
     if(this.bodyRenderer == null) {
        if(this.state != 8 && this.state != 11 && this.state != 12 && this.state != 9 && this.state != 16 && this.state != 29) {
          this.bodyRenderer = new HudItem(this.hitBoxes, this.frameWidth, this.frameHeight, this.offsetX, this.offsetY);
        } else {
          this.bodyRenderer = new HudItem(this.hitBoxes, this.frameWidth, this.frameHeight, this.offsetX, this.offsetY, 1, 0);
        }
      } else {
        this.bodyRenderer.setImage(pixels, this.frameWidth, this.frameHeight, this.offsetX, this.offsetY);
      }
    }

    /**
     * Applies a blast centred on this body to every other actor with the same active3 flag.
     */
    private void updateAttacks() {
      FixedMath.playSound(32, 2);
      boolean hit = false;
      // The hit test compares squared distances with hitRadius squared, so no square root is
      // needed.
      int hitRadius = FixedMath.mul(this.power, 54);
      int hitThreshold = FixedMath.mul(hitRadius, hitRadius);
      int knockback = -this.power / 5;
      Point origin = this.body.getPosition();
      Point delta = Point.obtain(0, 0);
      Point vertexB = Point.obtain(0, 0);
      Point normal = Point.obtain(0, 0);
      Point vertexA = Point.obtain(0, 0);

      for(Actor actor = Actor.actors[1]; actor != null; actor = actor.next) {
        // hit becomes true once this actor is passed, so state-13 actors later in the list get
        // cooldown2 3 and earlier ones get 2.
        if(actor == this) {
          hit = true;
        } else if (actor.body != null && actor.active3 == this.active3) {
          if (actor.state == 13) {
            int dxSq = this.body.transform.position.x - actor.body.transform.position.x;
            int dySq = this.body.transform.position.y - actor.body.transform.position.y;
            delta.x = dxSq;
            delta.y = dySq;
            if (FixedMath.mul(delta.x, delta.x) + FixedMath.mul(delta.y, delta.y) < hitThreshold) {
              actor.cooldown2 = 2 + (hit?1:0);
            }
          } else if (!actor.body.isStatic() || actor.state == 28) {
            int dmg = 0;
            if (actor.body.shapeType == 2 && actor.state != 28) {
              Body body1 = actor.body;
              Transform nRot1 = body1.transform;

              // push polygon bodies along each edge facing the blast
              for(int edge = 0; edge < body1.vertexCount; ++edge) {
                int head = edge;
                int tail = (edge + 1) % body1.vertexCount;
                Point localA = body1.normals[head];
                normal.x = localA.x;
                normal.y = localA.y;
                int rx_a = FixedMath.mul(nRot1.rotation.col1.x, normal.x) + FixedMath.mul(nRot1.rotation.col2.x, normal.y);
                int ry_a = FixedMath.mul(nRot1.rotation.col1.y, normal.x) + FixedMath.mul(nRot1.rotation.col2.y, normal.y);
                normal.x = rx_a;
                normal.y = ry_a;

                Point localRef1 = body1.vertices[head];
                vertexA.x = localRef1.x;
                vertexA.y = localRef1.y;
                int worldA_x = nRot1.position.x + FixedMath.mul(nRot1.rotation.col1.x, vertexA.x) + FixedMath.mul(nRot1.rotation.col2.x, vertexA.y);
                int worldA_y = nRot1.position.y + FixedMath.mul(nRot1.rotation.col1.y, vertexA.x) + FixedMath.mul(nRot1.rotation.col2.y, vertexA.y);
                vertexA.x = worldA_x;
                vertexA.y = worldA_y;

                delta.x = vertexA.x - origin.x;
                delta.y = vertexA.y - origin.y;
                // A negative dot product means the edge faces the blast origin, and only those
                // edges are pushed.
                if ((FixedMath.mul(normal.x, delta.x) + FixedMath.mul(normal.y, delta.y)) < 0) {
                  Point localRef2 = body1.vertices[tail];
                  vertexB.x = localRef2.x;
                  vertexB.y = localRef2.y;
                  int worldB_x = nRot1.position.x + FixedMath.mul(nRot1.rotation.col1.x, vertexB.x) + FixedMath.mul(nRot1.rotation.col2.x, vertexB.y);
                  int worldB_y = nRot1.position.y + FixedMath.mul(nRot1.rotation.col1.y, vertexB.x) + FixedMath.mul(nRot1.rotation.col2.y, vertexB.y);
                  vertexB.x = worldB_x;
                  vertexB.y = worldB_y;

                  // The step is taken before vertexB is reused for the sample points. The first
                  // sample, with k = 0, is vertex A.
                  int stepX = FixedMath.mul(vertexB.x - vertexA.x, 4096);
                  int stepY = FixedMath.mul(vertexB.y - vertexA.y, 4096);

                  for(int k = 0; k < 5; ++k) {
                    vertexB.x = vertexA.x + k * stepX;
                    vertexB.y = vertexA.y + k * stepY;
                    delta.x = vertexB.x - origin.x;
                    delta.y = vertexB.y - origin.y;
                    int dist = delta.length();
                    // Force falls off with the squared distance of each sample. dmg sums the
                    // pushes of all samples.
                    int force = FixedMath.div(knockback, FixedMath.mul(dist, dist));
                    int push;
                    dmg += (push = FixedMath.mul((FixedMath.mul(normal.x, delta.x) + FixedMath.mul(normal.y, delta.y)), force));
                    delta.x = FixedMath.mul(delta.x, push);
                    delta.y = FixedMath.mul(delta.y, push);
                    actor.body.applyImpulse(delta, vertexB);
                  }
                }
              }
            } else {
              Point center = actor.body.getPosition();
              int dx = center.x - origin.x;
              int dy = center.y - origin.y;
              int attackMag;
              delta.x = dx;
              delta.y = dy;
              // continue also skips the damage step for this actor.
              if ((attackMag = delta.length()) < 1) {
                continue;
              }

              int magSq = FixedMath.mul(attackMag, attackMag);
              dmg = FixedMath.div(this.power, magSq);
              delta.x = FixedMath.mul(delta.x, dmg);
              delta.y = FixedMath.mul(delta.y, dmg);
              actor.body.applyCentralImpulse(delta);
            }

            // damage within the blast radius; state 2 changes frame at each third of its health
            if (actor.state == 3 || actor.state == 2 || actor.state == 28) {
              Transform target = actor.body.transform;
              int dx = origin.x - target.position.x;
              int dy = origin.y - target.position.y;
              int dist = FixedMath.mul(dx, dx) + FixedMath.mul(dy, dy);
              if (dist <= hitThreshold) {
                int oldHealth = actor.health;
                // Health is clamped at 0. The frame checks below run only while health stays
                // positive.
                actor.health -= Constants.damageTable[4][actor.variant] * FixedMath.mul(dmg, Tuning.damageScale);
                if (actor.health <= 0) {
                  actor.health = 0;
                } else if (actor.state == 2) {
                  // For example, maxHealth 90 gives third 30. A drop from 70 to 50 loads frame 1,
                  // and a drop from 40 to 20 loads frame 2. A single drop from 70 to 20 loads only
                  // frame 2, and the score rises by 50 once.
                  int third = actor.maxHealth / 3;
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

      // origin was not obtained here and is not released.
      delta.release();
      vertexB.release();
      normal.release();
    }

    public final boolean canAct() {
      // The ternary covers the whole || chain. The result is true only when the actor is not
      // alerted, not both alive and at a distance other than 4, has nonzero health, has a body,
      // and has age above 300.
      return this.alerted || this.distance != 4 && this.alive || this.health == 0 || this.body == null || this.age <= 300?false:true;
    }

    public final boolean updateState() {
        if(!this.canAct()) {
            return false;
        } else {
            // Set before anything else, so further calls return false while alerted stays true.
            this.alerted = true;

          if(!this.alive) {
            Actor current = Actor.active;
            // anchorY keeps the index just written, and anchorX moves on to the next slot.
            current.trail[current.anchorX] = Point.copyOf(this.body.transform.position);
            current.anchorY = current.anchorX++;
            Animator2 anim = current.animator2;
            anim.setAnimation(Animator2.hitAnimation, 1);
            anim.setAnimation(0, 1);
          }

          if(this.distance != 4) {
            if(!FixedMath.altMode) {
              // Screen position rounded the same way as in computeScreenOffsets. Distance 4 spawns
              // no effect.
              FixedMath.effectActor = spawn(this.posX + (FixedMath.unit >> 1) >> 14, this.posY + (FixedMath.unit >> 1) >> 14, FixedMath.renderers[6], 0, 255, 0);
              FixedMath.effectShown = true;
            } else {
              (FixedMath.altEffectActor = spawn(this.posX + (FixedMath.unit >> 1) >> 14, this.posY + (FixedMath.unit >> 1) >> 14, FixedMath.renderers[6], 0, 255, 0)).active3 = true;
              FixedMath.altEffectShown = true;
            }
          }

            // The effect spawn and the alerted flag have already taken effect even when default
            // returns false, as for distance 6.
            switch(this.distance) {
            case 0:
                return true;
            case 1:
                FixedMath.playSound(14, 4);
                return true;
            case 2:
                // Stops the body fully and also resets its rotation, unlike case 5.
                this.body.velocity.x = 0;
                this.body.velocity.y = 0;
                this.body.angularVelocity = 0;
                this.body.transform.rotation.setIdentity();
                this.body.torque = 0;
                this.animator2.setAnimation(3, 1);
                return true;
            case 3:
                this.body.velocity.x = 622592;
                this.body.velocity.y = 0;
                this.animator2.setAnimation(3, -1);
                this.cooldown2 = 12;
                FixedMath.playSound(12, 4);
                return true;
            case 4:
                this.health = 1;
                this.animator2.setAnimation(6, 1);
                this.animState = 6;
                FixedMath.playSound(32, 4);
                return true;
            case 5:
                this.animator2.setAnimation(3, 1);
                this.animState = 3;
                this.cooldown2 = 1;
                // Stops motion but leaves the current rotation as it is.
                this.body.velocity.x = 0;
                this.body.velocity.y = 0;
                this.body.angularVelocity = 0;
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
}
