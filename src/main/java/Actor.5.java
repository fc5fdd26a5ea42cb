import javax.microedition.lcdui.Image;

/**
 * One game object. The static fields are shared by all actors, and actors form a list linked
 * through next. draw() picks its output from state, with a scaled hi-res path and a camera-offset
 * low-res path.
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
  Actor owner;
  Actor linked;
  Actor leader;
  static int seed = 31337;
  Actor next;
  private Actor prev;
  int state;
  int posX;
  int posY;
  private int screenX;
  private int screenY;
  private int animLoop;
  int[] stats;
  Animator2 animator2;
  int animState;
  private int frame;
  private int elapsed;
  Renderer sprite;
  private Image image;
  int frameWidth;
  private int[] bounds2;
  private int[] aimPoints;
  static int[] baseOrigin;
  Body body;
  Body linkedNode;
  Animator animator;
  private MotionState shape;
  Matrix transform;
  private Point aimEnd;
  private Point aimOrigin;
  int health;
  int variant;
  private int mode;
  int distance;
  boolean active2;
  int cooldown;
  int cooldown2;
  int duration;
  int pattern;
  private int angleStep;
  int power;
  boolean hidden;
  private int frameIndex;
  private int offsetB;
  int rotation;
  Swarm effect;
  private HudItem bodyRenderer;
  private HudItem brain;
  private HudItem altSprite;
  private HudItem hudExtra;
  private int labelX;
  private int labelY;
  static int hudX;
  static int lastTick;
  private static int gustX;
  private static int gustY;
  static int gravity;

  /**
   * Recomputes screenX/screenY from posX/posY on every call, so any change to them below lasts
   * only for this call. Positions are fixed point with 14 fraction bits, and adding half of
   * FixedMath.ONE before the shift rounds to the nearest pixel. With ONE at 1 << 14, posX 57344
   * (3.5 px) plus 8192 gives 65536, and 65536 >> 14 is 4.
   */
  private void draw() {
      if (FixedMath.hiRes) {
         if(state == 4 && animLoop != 4) {
            // The 54-pixel horizontal margin that other hi-res states get is left out here, but
            // only for state 4 outside animLoop 4.
            screenX = (FixedMath.mul(posX, SCALE_X) + (FixedMath.ONE >> 1)) >> 14;
            screenY = (FixedMath.mul(posY, SCALE_Y) + (FixedMath.ONE >> 1)) >> 14;
         } else {
            screenX = ((FixedMath.mul(posX, SCALE_X) + (FixedMath.ONE >> 1)) >> 14)+54;
            screenY = (FixedMath.mul(posY, SCALE_Y) + (FixedMath.ONE >> 1)) >> 14;
         }
      } else {
         // + binds tighter than >>, so this is (posX + half) >> 14. The camera offset for the
         // current animLoop is then subtracted, and y is shifted up by 960.
         screenX = (posX + (FixedMath.ONE >> 1) >> 14) - camOffsetX[animLoop];
         screenY = (posY + (FixedMath.ONE >> 1) >> 14) + camOffsetY[animLoop] - 960;
      }

      // A break out of this block skips the body renderer and goes straight to the debug outline
      // at the end. A plain break out of the switch draws the body renderer first.
      debugShapes: {
         switch(state) {
         case -5:
            if(effect != null) {
               effect.draw(camOffsetX[animLoop], camOffsetY[animLoop]);
               return;
            }

            return;
         case -4:
            if(!paused) {
               int x;
               int y;
               if(pattern == 0) {
                  // Outside a level, while the player plays animation 5, this actor follows the
                  // player's aim point instead of its own position.
                  if(!FixedMath.levelActive && FixedMath.player.animator2.animation == 5) {
                     x = FixedMath.player.aimPoints[0] + FixedMath.player.sprite.anchorX(5, FixedMath.player.animator2.frame);
                     y = FixedMath.player.aimPoints[1];
                     if(FixedMath.hiRes) {
                        // x is already whole pixels, so a plain multiply by the fixed-point
                        // SCALE_X followed by a rounded shift scales it. FixedMath.mul is not used
                        // here.
                        x = x * SCALE_X + (FixedMath.ONE >> 1) >> 14;
                        y = y * SCALE_Y + (FixedMath.ONE >> 1) >> 14;
                     }

                     this.animator2.x = x + FixedMath.player.animator2.x;
                     this.animator2.y = y + FixedMath.player.animator2.y;
                  } else if(FixedMath.levelActive) {
                     this.animator2.x = screenX;
                     this.animator2.y = screenY;
                     if(attacking) {
                        // pick the facing frame from the horizontal direction to the target
                        x = FixedMath.target.screenX - screenX << 14;
                        y = FixedMath.target.screenY - screenY << 14;
                        // adist is the x component of the unit vector toward the target, which is
                        // the cosine of its angle from horizontal. A target straight to the right
                        // gives 16384 and frame 19, and one straight to the left gives frame 9.
                        int adist = FixedMath.mul(x, FixedMath.div(16384, FixedMath.length(x, y)));
                        int da = Math.abs(adist);
                        // Each band is 10 degrees wide. Frames 9 to 13 face left, 19 to 15 face
                        // right, and 14 covers directions within 10 degrees of vertical.
                        if(da >= FixedMath.cos(FixedMath.mul(40, FixedMath.degree))) {
                           this.animState = adist < 0?9:19;
                        } else if(da >= FixedMath.cos(FixedMath.mul(50, FixedMath.degree))) {
                           this.animState = adist < 0?10:18;
                        } else if(da >= FixedMath.cos(FixedMath.mul(60, FixedMath.degree))) {
                           this.animState = adist < 0?11:17;
                        } else if(da >= FixedMath.cos(FixedMath.mul(70, FixedMath.degree))) {
                           this.animState = adist < 0?12:16;
                        } else if(da >= FixedMath.cos(FixedMath.mul(80, FixedMath.degree))) {
                           this.animState = adist < 0?13:15;
                        } else {
                           this.animState = 14;
                        }

                        this.animator2.setAnimation(this.animState, -1);
                     }
                  }
               } else if(pattern == 1) {
                  this.animator2.x = screenX;
                  this.animator2.y = screenY;
               }

               if(FixedMath.hiRes) {
                  // 100 * SCALE_X rounded down to an integer gives the scale in percent. For
                  // example, a SCALE_X of 1.5 (24576) gives 150.
                  this.animator2.scale = 100 * SCALE_X + (FixedMath.ONE >> 1) >> 14;
               }

               // Pattern 4 draws only through bodyRenderer. The animator2 position set above is
               // not drawn.
               if(pattern == 4) {
                  this.bodyRenderer.update();
                  this.bodyRenderer.draw();
                  return;
               }

               this.animator2.draw();
               // The scale is reset right after drawing, so it applies only to this draw and does
               // not carry into the next user of animator2.
               this.animator2.scale = -1;
            }

            return;
         case -3:
            if(!paused) {
               this.render2();
               return;
            }

            return;
         case -2:
            if(!paused && !FixedMath.hiRes) {
               return;
            }

            return;
         case -1:
            if(!paused && this.animator2 != null) {
               if(FixedMath.hiRes) {
                  this.animator2.x = screenX;
                  this.animator2.y = screenY;
                  this.animator2.scale = 100 * SCALE_X + (FixedMath.ONE >> 1) >> 14;
               } else {
                  this.animator2.x = screenX;
                  this.animator2.y = screenY;
                  this.animator2.tint = this.cooldown2;
               }

               this.animator2.draw();
               this.animator2.scale = -1;
               this.animator2.tint = -1;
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
            // States 21, 24 and 25 draw the animation and then the body renderer. The other states
            // here draw only the animation while it runs and only the body once it is done. When
            // paused, nothing is drawn.
            if(!paused) {
               if(this.active2 && !this.animator2.isDone()) {
                  if(FixedMath.hiRes) {
                     // The beginLayer/endLayer calls on layer 11 must stay paired around the draw.
                     // The scale is written into layerParams[11][1] after beginLayer and before
                     // drawing.
                     FixedMath.beginLayer(11, false);
                     FixedMath.layerParams[11][1] = 100 * SCALE_X + (FixedMath.ONE >> 1) >> 14;
                     this.animator2.x = screenX;
                     this.animator2.y = screenY;
                     this.animator2.draw();
                     FixedMath.endLayer(11, false);
                  } else {
                     this.animator2.x = screenX;
                     this.animator2.y = screenY;
                     this.animator2.draw();
                  }

                  if(state != 21 && state != 24 && state != 25) {
                     return;
                  }

                  break;
               }

               if(this.body != null) {
                  break;
               }
            }

            return;
         case 4:
            if(!FixedMath.hiRes) {
               // In low res, animLoop 0 and 1 draw only while paused, at the unshifted world
               // position rather than at screenX/screenY.
               if(animLoop == 0 || animLoop == 1) {
                  if(paused) {
                     Animator2.drawSprite(0, sprite, frame, (posX + (FixedMath.ONE >> 1)) >> 14, (posY + (FixedMath.ONE >> 1)) >> 14, 0, false);
                  }

                  return;
               }

               // These phases and screens draw at the raw position whether or not the game is
               // paused.
               if(FixedMath.phase == 4 || FixedMath.screen == 2 || FixedMath.screen == 8 || FixedMath.screen == 6) {
                  Animator2.drawSprite(0, sprite, frame, (posX + (FixedMath.ONE >> 1)) >> 14, (posY + (FixedMath.ONE >> 1)) >> 14, 0, false);
                  return;
               }

               if(!paused) {
                  sprite.drawFrame(FixedMath.graphics, frame, screenX, screenY, 0, sprite.frameWidth(frame), sprite.frameHeight(frame));
               }
            } else {
               // In hi res, animLoop 4 draws nothing until elapsed passes 104.
               if(elapsed > 104 && animLoop == 4) {
                  if(!paused) {
                     FixedMath.beginLayer(11, false);
                     FixedMath.layerParams[11][1] = 100 * SCALE_X + (FixedMath.ONE >> 1) >> 14;
                     sprite.drawFrame(FixedMath.graphics, frame, screenX, screenY, 0, sprite.frameWidth(frame), sprite.frameHeight(frame));
                     FixedMath.endLayer(11, false);
                  }

                  return;
               }

               if(paused) {
                  FixedMath.beginLayer(11, false);
                  FixedMath.layerParams[11][1] = 100 * SCALE_X + (FixedMath.ONE >> 1) >> 14;
                  Animator2.drawSprite(0, sprite, frame, screenX, screenY, 0, false);
                  FixedMath.endLayer(11, false);
                  return;
               }

               // Redraws the sprite once for each actor whose bodyRenderer bounds overlap this
               // sprite's bounds2 box, clipped to the overlap, so that the sprite shows on top
               // only where they meet. The walk starts at actors[1] and follows next. Actors in
               // state 7 and actors without a bodyRenderer are skipped.
               if(animLoop == 5) {
                  Actor lg = actors[1];
                  int clipX1 = screenX + (bounds2[0] * SCALE_X + (FixedMath.ONE >> 1) >> 14);
                  int clipY1 = screenY + (bounds2[1] * SCALE_Y + (FixedMath.ONE >> 1) >> 14);
                  int clipX2 = clipX1 + (bounds2[2] * SCALE_X + (FixedMath.ONE >> 1) >> 14);
                  int clipY2 = clipY1 + (bounds2[3] * SCALE_Y + (FixedMath.ONE >> 1) >> 14);

                  // redraw the sprite clipped to each overlapping actor's bounds
                  while(lg != null) {
                     if(lg.state == 7) {
                        lg = lg.next;
                        continue;
                     }

                     if(lg.bodyRenderer != null) {
                        int alx1 = lg.bodyRenderer.bounds.x + lg.bodyRenderer.bounds.left;
                        int aly1 = lg.bodyRenderer.bounds.y + lg.bodyRenderer.bounds.top;
                        int alx2 = lg.bodyRenderer.bounds.x + lg.bodyRenderer.bounds.right;
                        int aly2 = lg.bodyRenderer.bounds.y + lg.bodyRenderer.bounds.bottom;
                        if(alx1 > clipX2 || aly1 > clipY2 || alx2 < clipX1 || aly2 < clipY1) {
                           lg = lg.next;
                           continue;
                        }

                        int x1 = alx1 > clipX1?alx1:clipX1;
                        int y1 = aly1 > clipY1?aly1:clipY1;
                        // Bounds are inclusive, hence the +1. For example, a sprite box of 10..20
                        // and an actor box of 15..30 give x1 15 and width 20 - 15 + 1 = 6.
                        int w = (alx2 < clipX2?alx2:clipX2) - x1 + 1;
                        int h = (aly2 < clipY2?aly2:clipY2) - y1 + 1;
                        FixedMath.setClip(FixedMath.graphics, x1, y1, w, h);
                        FixedMath.beginLayer(11, false);
                        FixedMath.layerParams[11][1] = 100 * SCALE_X + (FixedMath.ONE >> 1) >> 14;
                        this.sprite.drawFrame(FixedMath.graphics, this.frame, this.screenX, this.screenY, 0, this.sprite.frameWidth(this.frame), this.sprite.frameHeight(this.frame));
                        FixedMath.endLayer(11, false);
                     }

                     lg = lg.next;
                  }

                  // Restores the full 800x480 clip so that later draws in the frame are not cut.
                  FixedMath.setClip(FixedMath.graphics, 0, 0, 800, 480);
               }
            }

            return;
         // These states never use the body renderer. They show only the debug outline, and only
         // when debugMode is non-zero.
         case 5:
         case 6:
         case 22:
            break debugShapes;
         case 7:
            if(!FixedMath.hiRes) {
               if(!paused) {
                  sprite.drawFrame(FixedMath.graphics, frame, screenX, screenY, 0, sprite.frameWidth(frame), sprite.frameHeight(frame));
               }

               return;
            }

            if(paused) {
               FixedMath.beginLayer(11, false);
               FixedMath.layerParams[11][1] = 100 * SCALE_X + (FixedMath.ONE >> 1) >> 14;
               Animator2.drawSprite(0, sprite, frame, screenX, screenY, 0, false);
               FixedMath.endLayer(11, false);
            }

            return;
         case 8:
            if(!paused) {
               // Guide dots appear only once gravity is above the 19096 * PIXELS_PER_UNIT floor,
               // and only while controls are active or a fade is running.
               if(hudExtra != null && gravity > FixedMath.mul(19096, PIXELS_PER_UNIT) && (FixedMath.controlMode != 0 || FixedMath.fadeStep > 0)) {
                  hudExtra.update();
                  // Each dot steps opposite to the gust, at 1/18 of its size per step. Steps 3 to
                  // 14 give 12 dots starting a little away from hudX/lastTick.
                  int e = -gustX / 18;
                  int speed = -gustY / 18;
                  if(FixedMath.fadeStep > 0) {
                     // Blends gravity with the floor value over five fade steps. At fadeStep 5 the
                     // weight is pure gravity, and at fadeStep 1 it is one fifth gravity and four
                     // fifths floor. The result is then divided by 46376 * PIXELS_PER_UNIT.
                     int r1 = FixedMath.div(gravity * FixedMath.fadeStep / 5 + FixedMath.mul(19096, PIXELS_PER_UNIT) * (5 - FixedMath.fadeStep) / 5, FixedMath.mul(46376, PIXELS_PER_UNIT));
                     e = FixedMath.mul(e, r1);
                     speed = FixedMath.mul(speed, r1);
                  }

                  for(int step = 3; step <= 14; ++step) {
                     int px = hudX + e * step;
                     int py = lastTick + speed * step;
                     hudExtra.addPoint((px + (FixedMath.ONE >> 1)) >> 14, (py + (FixedMath.ONE >> 1)) >> 14);
                  }
               }

               if(!this.animator2.isDone() || !FixedMath.levelActive) {
                  if(FixedMath.hiRes) {
                     this.animator2.scale = 100 * SCALE_X + (FixedMath.ONE >> 1) >> 14;
                  }

                  // Mode 1 places the animation at the rotation field, used here as an x
                  // coordinate, instead of at posX.
                  if(this.mode == 1) {
                     if(FixedMath.hiRes) {
                        this.animator2.x = (FixedMath.mul(this.rotation, SCALE_X) + (FixedMath.ONE >> 1) >> 14) + 54;
                        this.animator2.y = FixedMath.mul(this.posY, SCALE_Y) + (FixedMath.ONE >> 1) >> 14;
                     } else {
                        this.animator2.x = (this.rotation + (FixedMath.ONE >> 1) >> 14) - camOffsetX[this.animLoop];
                        this.animator2.y = (this.posY + (FixedMath.ONE >> 1) >> 14) - 960 + camOffsetY[this.animLoop];
                     }
                  }

                  this.animator2.draw();
                  this.animator2.scale = -1;
               }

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
               } else if(!FixedMath.hiRes) {
                  int labelPosX = this.screenX + this.labelX;
                  int labelPosY = this.screenY + this.labelY;
                  // In low res the label is drawn with its axes swapped and y mirrored against
                  // 480.
                  FixedMath.drawImage(FixedMath.graphics, this.image, 480 - labelPosY, labelPosX, 3, false);
               }

               if(FixedMath.controlMode == 1 && this.mode == 4) {
                  Actor selectedActor = null;
                  // An index at or past actorCount counts as no selection. This return, like the
                  // one below, also skips the debug markers further down.
                  if(FixedMath.selected < FixedMath.actorCount) {
                     selectedActor = FixedMath.actorList[FixedMath.selected];
                  }

                  if(selectedActor == null || selectedActor.body == null) {
                     return;
                  }

                  // predicted trajectory dots
                  int vx = selectedActor.body.transform.origin.x;
                  int vy = selectedActor.body.transform.origin.y;
                  int tx = selectedActor.body.velocity.x;
                  int ty = selectedActor.body.velocity.y;
                  // Previews five time steps of the selected body's flight under gravity. Each
                  // step advances the position with the current velocity, then adds one gravity
                  // step. The starting velocity is offset by 10/13 of a gravity step.
                  int gravityStep = FixedMath.mul(-212992, TIME_STEP);
                  int viy = ty + gravityStep * 10 / 13;

                  for(int drawPoint2 = 0; drawPoint2 < 5; ++drawPoint2) {
                     vx += FixedMath.mul(tx, TIME_STEP);
                     vy += FixedMath.mul(viy, TIME_STEP);
                     viy += gravityStep;
                     if(FixedMath.hiRes) {
                        int dotX = (FixedMath.mul(FixedMath.mul(vx, SCALE_X), PIXELS_PER_UNIT) + (FixedMath.ONE >> 1) >> 14) + 54;
                        int dotY = 480 - (FixedMath.mul(FixedMath.mul(vy, SCALE_Y), PIXELS_PER_UNIT) + (FixedMath.ONE >> 1) >> 14);
                        // The last of the five dots uses a different frame so that the end of the
                        // prediction stands out.
                        FixedMath.sprites[6].drawFrame(FixedMath.graphics, drawPoint2 < 4 ? 15 : 13, dotX, dotY, 0, 0, 0);
                     } else {
                        int dotX = (FixedMath.mul(vx, PIXELS_PER_UNIT) + (FixedMath.ONE >> 1) >> 14) - camOffsetX[this.animLoop];
                        int dotY = camOffsetY[this.animLoop] - (FixedMath.mul(vy, PIXELS_PER_UNIT) + (FixedMath.ONE >> 1) >> 14);
                        FixedMath.sprites[6].drawFrame(FixedMath.graphics, drawPoint2 < 4 ? 14 : 6, dotX, dotY, 0, 0, 0);
                     }
                  }
               }

               if(FixedMath.debugMode != 0) {
                  // screenX/screenY are shifted in place here. This is harmless beyond this call
                  // because draw recomputes them at the start.
                  screenX += baseOrigin[0];
                  screenY += baseOrigin[1];
                  FixedMath.graphics.setColor(-65536);
                  FixedMath.fillRect(FixedMath.graphics, screenX - 2, screenY - 2, 4, 4);
                  int radius = FixedMath.mul(FixedMath.hiRes?FixedMath.mul(55924, SCALE_X):55924, PIXELS_PER_UNIT) + (FixedMath.ONE >> 1) >> 14;
                  int diameter = radius * 2;
                  FixedMath.graphics.setColor(-256);
                  FixedMath.drawArc(FixedMath.graphics, screenX - radius, screenY - radius, diameter, diameter, 0, 360);
                  FixedMath.graphics.setColor(-65536);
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
               int y_;
               // Only state 11 with a non-zero angleStep clips to clipLine, hiding everything
               // below it. The clip is reset afterwards whenever clipLine is set, for any of these
               // states.
               if(this.state == 11 && this.angleStep != 0 && FixedMath.clipLine >= 0) {
                  if(FixedMath.hiRes) {
                     y_ = FixedMath.mul(FixedMath.clipLine, SCALE_Y) + (FixedMath.ONE >> 1) >> 14;
                     FixedMath.setClip(FixedMath.graphics, 0, 0, 800, y_);
                  } else {
                     y_ = ((FixedMath.clipLine + (FixedMath.ONE >> 1) >> 14) - 960) + camOffsetY[this.animLoop];
                     FixedMath.setClip(FixedMath.graphics, 0, 0, 800, y_);
                  }
               }

               if(this.bodyRenderer != null && this.body != null) {
                  this.bodyRenderer.update();
                  this.bodyRenderer.draw();
               }

               if(FixedMath.clipLine >= 0) {
                  FixedMath.setClip(FixedMath.graphics, 0, 0, 800, 480);
               }

               if(FixedMath.debugMode != 0) {
                  FixedMath.graphics.setColor(-65536);
                  Transform t = this.body.transform;
                  switch(this.body.shapeType) {
                  case 1: {
                     int radius = FixedMath.mul(this.body.radius, PIXELS_PER_UNIT) + (FixedMath.ONE >> 1) >> 14;
                     int diameter = radius << 1;
                     Point center = Transform.apply(t, this.body.center);
                     int cx = (FixedMath.mul(center.x, PIXELS_PER_UNIT) + (FixedMath.ONE >> 1) >> 14) - camOffsetX[this.animLoop];
                     int cy = camOffsetY[this.animLoop] - (FixedMath.mul(center.y, PIXELS_PER_UNIT) + (FixedMath.ONE >> 1) >> 14);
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
                        int lx1 = (FixedMath.mul(p1.x, PIXELS_PER_UNIT) + (FixedMath.ONE >> 1) >> 14) - camOffsetX[this.animLoop];
                        int ly1 = camOffsetY[this.animLoop] - (FixedMath.mul(p1.y, PIXELS_PER_UNIT) + (FixedMath.ONE >> 1) >> 14);
                        int lx2 = (FixedMath.mul(p2.x, PIXELS_PER_UNIT) + (FixedMath.ONE >> 1) >> 14) - camOffsetX[this.animLoop];
                        int ly2 = camOffsetY[this.animLoop] - (FixedMath.mul(p2.y, PIXELS_PER_UNIT) + (FixedMath.ONE >> 1) >> 14);
                        FixedMath.drawLine(FixedMath.graphics, lx1, ly1, lx2, ly2);
                        p1 = p2;
                     }

                     int lx1 = (FixedMath.mul(p1.x, PIXELS_PER_UNIT) + (FixedMath.ONE >> 1) >> 14) - camOffsetX[this.animLoop];
                     int ly1 = camOffsetY[this.animLoop] - (FixedMath.mul(p1.y, PIXELS_PER_UNIT) + (FixedMath.ONE >> 1) >> 14);
                     int lx2 = (FixedMath.mul(p.x, PIXELS_PER_UNIT) + (FixedMath.ONE >> 1) >> 14) - camOffsetX[this.animLoop];
                     int ly2 = camOffsetY[this.animLoop] - (FixedMath.mul(p.y, PIXELS_PER_UNIT) + (FixedMath.ONE >> 1) >> 14);
                     FixedMath.drawLine(FixedMath.graphics, lx1, ly1, lx2, ly2);
                     break;
                  }
                  default:
                     break;
                  }

                  // The aim lines are drawn only for state 11, or for state 12 when stats[7] is 1.
                  if(this.state != 11 && (this.state != 12 || this.stats[7] != 1)) {
                     return;
                  }

                  FixedMath.graphics.setColor(-16711936);
                  int x1 = (FixedMath.mul(this.body.transform.origin.x, PIXELS_PER_UNIT) + (FixedMath.ONE >> 1) >> 14) - camOffsetX[this.animLoop];
                  int y1 = camOffsetY[this.animLoop] - (FixedMath.mul(this.body.transform.origin.y, PIXELS_PER_UNIT) + (FixedMath.ONE >> 1) >> 14);
                  int x2 = (FixedMath.mul(this.aimOrigin.x, PIXELS_PER_UNIT) + (FixedMath.ONE >> 1) >> 14) - camOffsetX[this.animLoop];
                  int y2 = camOffsetY[this.animLoop] - (FixedMath.mul(this.aimOrigin.y, PIXELS_PER_UNIT) + (FixedMath.ONE >> 1) >> 14);
                  FixedMath.drawLine(FixedMath.graphics, x1, y1, x2, y2);
                  FixedMath.graphics.setColor(-16776961);
                  x1 = (FixedMath.mul(this.aimEnd.x, PIXELS_PER_UNIT) + (FixedMath.ONE >> 1) >> 14) - camOffsetX[this.animLoop];
                  y1 = camOffsetY[this.animLoop] - (FixedMath.mul(this.aimEnd.y, PIXELS_PER_UNIT) + (FixedMath.ONE >> 1) >> 14);
                  x2 = (FixedMath.mul(this.aimOrigin.x, PIXELS_PER_UNIT) + (FixedMath.ONE >> 1) >> 14) - camOffsetX[this.animLoop];
                  y2 = camOffsetY[this.animLoop] - (FixedMath.mul(this.aimOrigin.y, PIXELS_PER_UNIT) + (FixedMath.ONE >> 1) >> 14);
                  FixedMath.drawLine(FixedMath.graphics, x1, y1, x2, y2);
                  return;
               }
            }

            return;
         case 14:
            if(!paused) {
               this.bodyRenderer.update();
               this.bodyRenderer.draw();
               this.effect.draw(camOffsetX[this.animLoop], camOffsetY[this.animLoop]);
               return;
            }

            return;
         case 15:
         case 16:
         case 17:
         case 26:
            break;
         case 18:
            if(FixedMath.hiRes && !paused) {
               this.animator2.x = screenX;
               this.animator2.y = screenY;
               this.animator2.scale = 100 * SCALE_X + (FixedMath.ONE >> 1) >> 14;
               this.animator2.draw();
               this.animator2.scale = -1;
            } else if(!(FixedMath.hiRes || paused)) {
               this.animator2.x = screenX;
               this.animator2.y = screenY;
               this.animator2.draw();
            }

            return;
         case 19:
            if(!paused) {
               if(this.bodyRenderer != null) {
                  this.bodyRenderer.update();
                  this.bodyRenderer.draw();
                  return;
               }

               if(FixedMath.hiRes) {
                  this.sprite.drawScaled(FixedMath.graphics, this.frame, this.screenX, this.screenY, 0, 100 * SCALE_X + (FixedMath.ONE >> 1) >> 14);
                  return;
               }

               if(!FixedMath.hiRes) {
                  this.sprite.drawFrame(FixedMath.graphics, this.frame, this.screenX, this.screenY, 0, this.sprite.frameWidth(this.frame), this.sprite.frameHeight(this.frame));
                  return;
               }
            }

            return;
         case 27:
            if(!paused) {
               int dx = 0;
               int dy = 0;
               // distance doubles as the draw transform. Value 0 pushes the sprite down, 5 left, 3
               // up and any other value right, by stats[4] halved in low res and quartered in hi
               // res.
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
                  screenX += dx >> 1;
                  screenY += dy >> 1;
                  sprite.drawFrame(FixedMath.graphics, frame + stats[9], screenX, screenY, distance, sprite.frameWidth(frame), sprite.frameHeight(frame));
               } else {
                  screenX += dx >> 2;
                  screenY += dy >> 2;
                  FixedMath.beginLayer(11, false);
                  FixedMath.layerParams[11][1] = 100 * SCALE_X + (FixedMath.ONE >> 1) >> 14;
                  sprite.drawFrame(FixedMath.graphics, frame + stats[9], screenX, screenY, distance, sprite.frameWidth(frame), sprite.frameHeight(frame));
                  FixedMath.endLayer(11, false);
               }

               if(this.animator2.animationData != null) {
                  if(distance == 0) {
                     // This reads (75 - stats[4]) >> k. For example, stats[4] of 80 gives len -5
                     // in low res and -3 in hi res, since the arithmetic shift rounds toward
                     // negative infinity. A positive len clips at the sprite's edge, and a
                     // negative len draws a filled bar for patterns 1 and 2.
                     int len = 75 - stats[4] >> (FixedMath.hiRes ? 1 : 0);
                     if(len > 0) {
                        FixedMath.setClip(FixedMath.graphics, 0, 0, 800, screenY + 1);
                     } else if((pattern == 1 || pattern == 2) && len < 0) {
                        FixedMath.graphics.setColor(-12007176);
                        // Low res gives offset -7 and width 14, and hi res gives offset -3 and
                        // width 7.
                        int offset = (-8 >> (FixedMath.hiRes ? 1 : 0)) + 1;
                        int width = 14 >> (FixedMath.hiRes ? 1 : 0);
                        FixedMath.fillRect(FixedMath.graphics, screenX + offset, screenY + len, width, -len + 1);
                     }

                     this.animator2.x = screenX;
                     this.animator2.y = screenY + len;
                     if(FixedMath.hiRes) {
                        this.animator2.scale = 100 * SCALE_X + (FixedMath.ONE >> 1) >> 14;
                     }
                  } else if(distance == 5) {
                     int len = -(75 - stats[4]) >> (FixedMath.hiRes ? 1 : 0);
                     if(len < 0) {
                        FixedMath.setClip(FixedMath.graphics, screenX - 1, 0, 800 - screenX + 1, 480);
                     } else if((pattern == 1 || pattern == 2) && len > 0) {
                        FixedMath.graphics.setColor(-12007176);
                        int offset = (-8 >> (FixedMath.hiRes ? 1 : 0)) + 1;
                        int width = 14 >> (FixedMath.hiRes ? 1 : 0);
                        FixedMath.fillRect(FixedMath.graphics, screenX, screenY + offset, len - 1, width);
                     }

                     if(FixedMath.hiRes) {
                        this.animator2.scale = 100 * SCALE_X + (FixedMath.ONE >> 1) >> 14;
                        this.animator2.x = screenX + len - 1;
                        this.animator2.y = screenY + 1;
                     } else {
                        this.animator2.x = screenX + len;
                        this.animator2.y = screenY;
                     }
                  } else if(distance == 3) {
                     int len = -(75 - stats[4]) >> (FixedMath.hiRes ? 1 : 0);
                     if(len < 0) {
                        FixedMath.setClip(FixedMath.graphics, 0, screenY - 1, 800, 480 - screenY + 1);
                     } else if((pattern == 1 || pattern == 2) && len > 0) {
                        FixedMath.graphics.setColor(-12007176);
                        int offset = (-8 >> (FixedMath.hiRes ? 1 : 0)) + 1;
                        int width = 14 >> (FixedMath.hiRes ? 1 : 0);
                        FixedMath.fillRect(FixedMath.graphics, screenX + offset, screenY, width, len + 1);
                     }

                     if(FixedMath.hiRes) {
                        this.animator2.scale = 100 * SCALE_X + (FixedMath.ONE >> 1) >> 14;
                        this.animator2.x = screenX;
                        this.animator2.y = screenY + len - 1;
                     } else {
                        this.animator2.x = screenX;
                        this.animator2.y = screenY + len;
                     }
                  } else {
                     int len = 75 - stats[4] >> (FixedMath.hiRes ? 1 : 0);
                     if(len > 0) {
                        FixedMath.setClip(FixedMath.graphics, 0, 0, screenX + 1, 480);
                     } else if((pattern == 1 || pattern == 2) && len < 0) {
                        FixedMath.graphics.setColor(-12007176);
                        int offset = (-8 >> (FixedMath.hiRes ? 1 : 0)) + 1;
                        int width = 14 >> (FixedMath.hiRes ? 1 : 0);
                        FixedMath.fillRect(FixedMath.graphics, screenX + len, screenY + offset, -len + 1, width);
                     }

                     if(FixedMath.hiRes) {
                        this.animator2.scale = 100 * SCALE_X + (FixedMath.ONE >> 1) >> 14;
                        this.animator2.x = screenX + len - 1;
                        this.animator2.y = screenY + 1;
                     } else {
                        this.animator2.x = screenX + len;
                        this.animator2.y = screenY;
                     }
                  }

                  this.animator2.draw();
                  this.animator2.scale = -1;
                  // The clip set in this block is undone here. Any path that sets a clip must
                  // reach this line.
                  FixedMath.setClip(FixedMath.graphics, 0, 0, 800, 480);
                  return;
               }
            }

            return;
         // State 29 draws even while paused.
         case 29:
            if(this.power > 0) {
               int x = this.posX + (baseOrigin[0] << 14);
               int y = this.posY + (baseOrigin[1] << 14) + FixedMath.offsetY;
               this.hudExtra.update();
               // Dot spacing grows linearly with power from the same 19096 base used for the
               // gravity guide. The transform rotates it, and steps 3 to 14 give 12 dots.
               int strength = FixedMath.mul(FixedMath.mul(this.power, 27280) + 19096, PIXELS_PER_UNIT);
               Point dir = this.transform.apply(Point.obtain(-strength / 18, 0));

               for(int step = 3; step <= 14; ++step) {
                  int px = x + dir.x * step;
                  int py = y + dir.y * step;
                  this.hudExtra.addPoint((px + (FixedMath.ONE >> 1)) >> 14, (py + (FixedMath.ONE >> 1)) >> 14);
               }
            }

            // altSprite is drawn when there is no focus actor, or when the focus actor is active.
            if(FixedMath.focus == null || FixedMath.focus.active2) {
               this.altSprite.update();
               this.altSprite.draw();
            }

            this.bodyRenderer.update();
            this.bodyRenderer.draw();
            this.brain.update();
            this.brain.draw();
            this.sprite.drawFrame(FixedMath.graphics, this.frame, this.screenX, this.screenY, 0, this.sprite.frameWidth(this.frame), this.sprite.frameHeight(this.frame));
            return;
         default:
            return;
         }

         // When paused, a state that broke out of the switch draws nothing, not even the debug
         // outline.
         if(paused) {
            return;
         }

         // Debug mode 2 in low res hides the body renderer so that only the outlines show.
         if(FixedMath.debugMode != 2 || FixedMath.hiRes) {
            try {
               this.bodyRenderer.update();
               this.bodyRenderer.draw();
            } catch (NullPointerException npe) {
               throw npe;
            }

            // Overlays an effect frame at the anchor pair chosen by offsetB: x is at index
            // 2*offsetB and y at 2*offsetB+1. The overlay shows only while frame is 0 and
            // frameIndex is not -1, and it is flipped when the anchor lies right of the body's
            // local centre.
            if(this.state == 2 && this.frameIndex != -1 && this.frame == 0) {
               Point ap = Point.obtain(this.aimPoints[this.offsetB << 1] * 341, this.aimPoints[(this.offsetB << 1) + 1] * 341);
               Point wp = Transform.apply(this.body.transform, ap);
               Point sp = this.body.localCenter();
               boolean dir = false;
               if(ap.x > sp.x) {
                  dir = true;
               }

               int px;
               int py;
               if(FixedMath.hiRes) {
                  px = (FixedMath.mul(FixedMath.mul(wp.x, PIXELS_PER_UNIT), SCALE_X) + (FixedMath.ONE >> 1) >> 14) + 54;
                  // 15728640 is 960 << 14. Subtracting y from it flips world y, which points up,
                  // into screen y, which points down, matching the 960 used for the low-res
                  // offset.
                  py = FixedMath.mul(15728640 - FixedMath.mul(wp.y, PIXELS_PER_UNIT), SCALE_Y) + (FixedMath.ONE >> 1) >> 14;
                  // Two variants share each sprite set. For example, variants 0 and 1 use index
                  // 42, and 2 and 3 use index 43.
                  FixedMath.effectSprites[41 + variant / 2 + 1].drawScaled(FixedMath.graphics, this.frameIndex, px, py, dir?1:0, 100 * SCALE_X + (FixedMath.ONE >> 1) >> 14);
               } else {
                  px = (FixedMath.mul(wp.x, PIXELS_PER_UNIT) + (FixedMath.ONE >> 1) >> 14) - camOffsetX[this.animLoop];
                  py = camOffsetY[this.animLoop] - (FixedMath.mul(wp.y, PIXELS_PER_UNIT) + (FixedMath.ONE >> 1) >> 14);
                  FixedMath.effectSprites[41 + variant / 2 + 1].drawFrame(FixedMath.graphics, this.frameIndex, px, py, dir?1:0, 0, 0);
               }

               // ap and sp come from the Point pool and are handed back here. The pool is not used
               // past this point.
               ap.release();
               sp.release();
            }
         }

         if(FixedMath.debugMode == 0) {
            return;
         }
      }

      // Reached through break debugShapes or after the body renderer. It needs a body and a
      // non-zero debugMode. Circles draw one arc, and polygons draw their edges, including the
      // closing edge back to the first vertex.
      if(this.body == null || FixedMath.debugMode == 0) {
         return;
      }

      FixedMath.graphics.setColor(-65536);
      Transform t = this.body.transform;
      switch(this.body.shapeType) {
      case 1: {
         int radius = FixedMath.mul(this.body.radius, PIXELS_PER_UNIT) + (FixedMath.ONE >> 1) >> 14;
         int diameter = radius << 1;
         Point center = Transform.apply(t, this.body.center);
         int cx = (FixedMath.mul(center.x, PIXELS_PER_UNIT) + (FixedMath.ONE >> 1) >> 14) - camOffsetX[this.animLoop];
         int cy = camOffsetY[this.animLoop] - (FixedMath.mul(center.y, PIXELS_PER_UNIT) + (FixedMath.ONE >> 1) >> 14);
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
            int lx1 = (FixedMath.mul(p1.x, PIXELS_PER_UNIT) + (FixedMath.ONE >> 1) >> 14) - camOffsetX[this.animLoop];
            int ly1 = camOffsetY[this.animLoop] - (FixedMath.mul(p1.y, PIXELS_PER_UNIT) + (FixedMath.ONE >> 1) >> 14);
            int lx2 = (FixedMath.mul(p2.x, PIXELS_PER_UNIT) + (FixedMath.ONE >> 1) >> 14) - camOffsetX[this.animLoop];
            int ly2 = camOffsetY[this.animLoop] - (FixedMath.mul(p2.y, PIXELS_PER_UNIT) + (FixedMath.ONE >> 1) >> 14);
            FixedMath.drawLine(FixedMath.graphics, lx1, ly1, lx2, ly2);
            p1 = p2;
         }

         int lx1 = (FixedMath.mul(p1.x, PIXELS_PER_UNIT) + (FixedMath.ONE >> 1) >> 14) - camOffsetX[this.animLoop];
         int ly1 = camOffsetY[this.animLoop] - (FixedMath.mul(p1.y, PIXELS_PER_UNIT) + (FixedMath.ONE >> 1) >> 14);
         int lx2 = (FixedMath.mul(p.x, PIXELS_PER_UNIT) + (FixedMath.ONE >> 1) >> 14) - camOffsetX[this.animLoop];
         int ly2 = camOffsetY[this.animLoop] - (FixedMath.mul(p.y, PIXELS_PER_UNIT) + (FixedMath.ONE >> 1) >> 14);
         FixedMath.drawLine(FixedMath.graphics, lx1, ly1, lx2, ly2);
         break;
      }
      default:
         break;
      }

      if(this.state == 11) {
         FixedMath.graphics.setColor(-16711936);
         int x1 = (FixedMath.mul(this.body.transform.origin.x, PIXELS_PER_UNIT) + (FixedMath.ONE >> 1) >> 14) - camOffsetX[this.animLoop];
         int y1 = camOffsetY[this.animLoop] - (FixedMath.mul(this.body.transform.origin.y, PIXELS_PER_UNIT) + (FixedMath.ONE >> 1) >> 14);
         int x2 = (FixedMath.mul(this.aimOrigin.x, PIXELS_PER_UNIT) + (FixedMath.ONE >> 1) >> 14) - camOffsetX[this.animLoop];
         int y2 = camOffsetY[this.animLoop] - (FixedMath.mul(this.aimOrigin.y, PIXELS_PER_UNIT) + (FixedMath.ONE >> 1) >> 14);
         FixedMath.drawLine(FixedMath.graphics, x1, y1, x2, y2);
         FixedMath.graphics.setColor(-16776961);
         x1 = (FixedMath.mul(this.aimEnd.x, PIXELS_PER_UNIT) + (FixedMath.ONE >> 1) >> 14) - camOffsetX[this.animLoop];
         y1 = camOffsetY[this.animLoop] - (FixedMath.mul(this.aimEnd.y, PIXELS_PER_UNIT) + (FixedMath.ONE >> 1) >> 14);
         x2 = (FixedMath.mul(this.aimOrigin.x, PIXELS_PER_UNIT) + (FixedMath.ONE >> 1) >> 14) - camOffsetX[this.animLoop];
         y2 = camOffsetY[this.animLoop] - (FixedMath.mul(this.aimOrigin.y, PIXELS_PER_UNIT) + (FixedMath.ONE >> 1) >> 14);
         FixedMath.drawLine(FixedMath.graphics, x1, y1, x2, y2);
         return;
      }
  }

}
