import java.util.Vector;
import javax.microedition.lcdui.Image;

final class Actor implements Constants, Scale, Tuning {

    static Actor[] playersInGame = new Actor[4];
    static boolean markersHidden;
    static int[] camOffsetX;
    static int[] camOffsetY;
    static Actor active;
    static Actor focusActor;
    static boolean needAnim;

    private Point[] defensiveActors;
    private int defensive;
    private int highlightIndex;
    private int ownerHits;

    Actor owner;
    Actor ballcarrier;
    Actor enemyTeamBallcarrier;

    private int ballcarrierHits;
    private int enemyHits;

    static int seed = 31337;

    Actor next;
    private Actor previous;
    private int layer;
    int index;
    int posX;
    int posY;
    private int animLoop;
    int[] stats;
    Animator animator;
    private int frame;
    Sprite sprite;
    private Image image;
    Body body;
    private Actor[] children;
    private boolean boundaryFlash;
    private Point opButton;
    private Point target;
    int deathRow;
    int health;
    private int maxHealth;
    int armorType;
    int colorId;
    boolean impact;
    private boolean clockBonus;
    private boolean grounded;
    int stamina;
    int deazelerationCount;
    Actor[] tracked;
    int hot;
    private int orientation;
    private int contactMode;
    int recoilScale;
    boolean homeTeam;
    private Vector tempPossessionShowdown;
    private Controller controller;

	/**
	 * Flight time is col/1000 shifted left 14 bits, so col 500 gives 8192. col must be at least 1
	 * so the divisor is not zero.
	 */
	public final void launch(int team, int div, int col) {
	    hot = 1;
	    target.x = FixedMath.mul(team, 341);
    	target.y = FixedMath.mul(0x00F00000 - div, 341);
    	body.velocity.x = FixedMath.div((target.x - body.transform.position.x), (col << 14) / 1000);
        body.velocity.y = FixedMath.div((target.y - body.transform.position.y), (col << 14) / 1000) + FixedMath.mul(163840, (col << 14) / 1000);
    	// Spin shrinks as flight time grows.
    	body.spin = -FixedMath.div(Config.GRAVITY_3, (col << 14) / 1000);
    	body.activate();
    	body.setKinematic(false);
    	animator.setAnimation(8, 1);
	}

	/**
	 * ry above 3 is ignored. ry 1 or 2 sends the body toward negative x with positive spin, and
	 * any other value sends it toward positive x with negative spin. Flight time is fixed at
	 * 11468.
	 */
	private void bounce(int rx, int ry) {
	    if (ry > 3) {
	        return;
	    }
	    hot = 4;

		int rc;
		if (ry == 1 || ry == 2) {
			rc = 1;
		} else {
			rc = -1;
		}

		body.velocity.x = rc*-49152;
		// target.x is placed where that horizontal velocity carries the body over the flight time.
		target.x = FixedMath.mul(posX, 341) + FixedMath.mul(11468, body.velocity.x);

		target.y = FixedMath.mul(0x00F00000 - posY, 341);

		body.velocity.y = FixedMath.div((target.y - body.transform.position.y), 11468) + FixedMath.mul(163840, 11468);
    	body.spin = rc*FixedMath.div(Config.GRAVITY_3, 11468+Tuning.S0);
    	body.activate();
    	body.setKinematic(false);
    	animator.setAnimation(8, 1);
        // frame is refreshed after the animation change so render2 uses the offsets of the new
        // frame.
        frame = animator.currentFrame();
        loadFrame(animator.currentFrame());
	}

	public final void intercept(int shot) {
	    hot = 4;
		body.velocity.x = 0;
	    target.x = FixedMath.mul(posX, 341);
		target.y = FixedMath.mul(0x00F00000 - posY, 341);
		body.velocity.y = FixedMath.div((target.y - body.transform.position.y), 5734) + FixedMath.mul(163840, 5734);
    	body.spin = -FixedMath.div(Config.GRAVITY_3, 5734+Tuning.S0);
    	body.activate();
    	body.setKinematic(false);
    	animator.setAnimation(8, 1);
	}

	public static final void clearBoundarySteps() {
		// The walk starts at playersInGame[1] and follows next links.
		for(Actor a = playersInGame[1]; a!= null; a=a.next) {
			a.deathRow = 0;
			a.boundaryFlash = false;
		}
	}

	/**
	 * Only the first deathRow slots are current.
	 */
	public final boolean alreadyChecked(Actor b) {
		for(int i = 0; i < deathRow; i++)
			if(children[i] == b)
				return true;
		return false;
	}

	/**
	 * Holds up to 15 entries. Once full, boundaryFlash makes later adds return false until
	 * clearBoundarySteps runs. Duplicates are not rejected here; alreadyChecked tests for them.
	 */
	public final boolean addBoundaryStep(Actor b) {
		if(boundaryFlash)
			return false;

		children[deathRow] = b;
		deathRow++;

		if(deathRow >= 15)
		    boundaryFlash = true;

		return true;
	}

	/**
	 * Only same-team actors count. The Vector accepts repeats if the same actor is tracked twice.
	 */
	public final void trackPlayer(Actor a) {

		if(homeTeam != a.homeTeam)
			return;

		if( ((index == 15 && a.index == 9) ||
				( (index == 14 || index == 27) && !a.body.isResting()))) {
			tempPossessionShowdown.addElement(a);
		}
		else if(index == 18 && (a.index == 9 || a.index==3) ) {
			impact = true;
			a.grounded = true;
		}
	}
	public final void unTrackPlayer(Actor a) {

		if(homeTeam != a.homeTeam)
			return;

		if( ((index == 15 && a.index == 9) ||
				( (index == 14|| index == 27) && !a.body.isResting() ))) {
			tempPossessionShowdown.removeElement(a);
		}

	}


	/**
	 * Returns the health actually removed, or 0 when none. Indices 11, 5, 6 and 17 never take
	 * damage.
	 */
	public final int takeDamage(Actor p, int damage, Point vel, Point impactPoint) {

		if(index == 11) return 0;

		if(index == 5 || index == 6 || index == 17 )
			return 0;

	    // Index -4 raises hazardHit and then still takes normal damage below. Indices 16 and 12
	    // only react and return 0.
	    if (index == -4) {
	        FixedMath.hazardHit = true;
	    } else {

	    if(index == 16) {
	        if (p.index == 9) {
	            impact = true;
	            deazelerationCount = orientation;
	            if (tracked != null && tracked[0] != null) {
	                tracked[0].impact = true;
	                if (tracked[0].index == 16) {
	                    tracked[0].deazelerationCount = tracked[0].orientation;
	                }
	            }
	        }
	        return 0;
	    }

	    if(index == 22) {
            if (p.index == 9 && !((Vector) null).contains(p)) {
                for(int i = 0;  i <tracked.length;i++) {

                    Actor iter;
                    if((iter = tracked[i]) == null)
                    	continue;

                    if(iter.body == null)
                    	continue;

                    if(iter.impact)
                    	continue;
                    iter.impact = true;
                    if(iter.index==16){
                        iter.deazelerationCount = iter.orientation;
                    }

                    if(stats[12] != 1)
                        break;

                }
                ((Vector) null).addElement(p);
            }
            return 0;
	    }

	    if(index == 12) {

	    	 if(stats[7] == 0) {
	    		// t and temp3 are the same object, so opButton is overwritten in place with vel
	    		// reversed and scaled by 2048.
	    		Point t = opButton;

	    		int i = FixedMath.mul(vel.x, -2048);
	    		int j = FixedMath.mul(vel.y, -2048);

	    		Point temp3 = t;
	    		temp3.x = i;
	    		temp3.y = j;

	    	 }

	    	 FixedMath.setShakeIntensity(23, 6);
	    	 Point origpos = Point.obtain(FixedMath.mul(vel.x, recoilScale), FixedMath.mul(vel.y, recoilScale));
	    	 p.body.applyImpulse(origpos, impactPoint);
	    	 // origpos goes back to the pool here and must not be used afterwards.
	    	 origpos.release();

	    	return 0;
	     }
	    }

		// Contact mode 2, and mode 1 where the contact lines up with the attacker's axis, drain all health
		boolean knockout = p.contactMode == 2;
		if (!knockout && p.contactMode == 1) {
			Point axis = p.body.transform.rotation.axis;
			knockout = FixedMath.mul(vel.x, axis.x) + FixedMath.mul(vel.y, axis.y) > 1;
		}

		if(!knockout) {

			// Hits under 4096 do nothing, and armored bodies need 8192 or more. The whole branch
			// is skipped while FixedMath.damageEnabled is false.
			if(damage >= 4096 && FixedMath.damageEnabled && (!body.armored || damage >= 8192)) {

            if(index == 9) {
            	if(stamina < 1) {
            		return 0;
            	}

            	if(body.isResting()) {
            		return 0;
            	}

            	FixedMath.setShakeIntensity(-1, 5);
				// Hits between different colors count, except the pair 1 and 8 in either order.
				if(p.index == 9 && p.colorId != this.colorId) {
					if(
							!(this.colorId == 1 && p.colorId == 8)  &&
							!(this.colorId == 8 && p.colorId == 1)
						){
						FixedMath.inc(2138);
					}
				}
            }
            else {
            	clockBonus = true;
            }

            int initialHealth = health;

           if(p.index == 3  || p.index == 2 || p.index == 26){
        	   health -= Constants.DEFENCE_IMPACT[p.armorType][armorType] *
        	   FixedMath.mul(damage,FixedMath.mul(p.body.mass, Tuning.HEAVY_SCALE));
			}
			else if(p.index == 9 ) {

				if(p.impact && p.colorId != 4) {
						    health -= Constants.BASE_DAMAGE[p.colorId][armorType] *
					        FixedMath.mul(damage,p.body.mass);

				}
				else {
					health -= Constants.BASE_DAMAGE_2[p.colorId][armorType] *
					FixedMath.mul(damage,p.body.mass);
				}

			}
			else {
				health -= Constants.DAMAGE_MODIFIER[armorType] *
				damage;
			}



            // The damage frame changes as health falls past each third of maxHealth. With
            // maxHealth 90, a hit from 70 to 50 loads frame 1 and a later hit to 25 loads frame 2.
            // One hit from 70 to 20 skips straight to frame 2, and a hit to 0 loads neither.
            if(index == 2) {
                int div3rd = maxHealth / 3;

                if(initialHealth > div3rd && health <= div3rd && health >0) {

                    loadFrame(2);

                    if(!FixedMath.practiceMode) {
                        FixedMath.score+=50;
                    }
					FixedMath.setShakeIntensity(15  + armorType /2, 5);

                }
                else if(initialHealth > div3rd*2 && health <= div3rd*2 && health > div3rd) {

                    loadFrame(1);

                    if(!FixedMath.practiceMode) {
                        FixedMath.score+=50;
                    }
					FixedMath.setShakeIntensity(15  + armorType /2, 5);
                }
            }
            else if(index==9){

                // Index 9 loses at most maxHealth/6 per hit, which is 10 when maxHealth is 60. A
                // hit never takes it from positive health to zero; only the knockout path below
                // can.
                if((initialHealth - health) > (maxHealth / 6)) {
                    health = initialHealth  - (maxHealth/6);
                }

                if(initialHealth > 0 && health <=0) {
                    health =1;
                }
            }

            if(health < 0)
                health = 0;

            return (initialHealth - health);
			}
			return 0;
        }

        // Knockout ignores the damage threshold and armor, and returns all remaining health.
        int val = health;
        health = 0;
        // Only the first knockout of an index 9 actor triggers the swap, and rotateHeads runs on
        // active, not on this actor.
        if(index == 9 && !clockBonus) {
        	clockBonus = true;
        	active.rotateHeads();
        }
        return val;
    }



	/**
	 * While all three recorded hitters exist and any of them lacks clockBonus, nothing happens.
	 * Otherwise active and focusActor trade places and the new active is reset.
	 */
	private void rotateHeads() {
    	Actor a = focusActor;

    	if(owner!=null&&ballcarrier!=null && enemyTeamBallcarrier!=null) {
			if(!(owner.clockBonus && ballcarrier.clockBonus && enemyTeamBallcarrier.clockBonus)) {
				return;
			}
		}

    	focusActor = active;
    	active = a;
    	a.reset();


        // Swaps the two actors in the next/previous chain. This relinking is correct only when the
        // new active sits directly before the new focusActor, and it leaves them in reverse order.
        focusActor.previous = active.previous;
        if(focusActor.previous != null)
            focusActor.previous.next = focusActor;

        active.next = focusActor.next;
        if(active.next != null)
            active.next.previous = active;

        focusActor.next = active;
        active.previous = focusActor;


    }

	public final void reset() {
    	needAnim = false;
		defensive=0;
		highlightIndex=0;
		ownerHits=0;
		enemyTeamBallcarrier = null;
		ballcarrier = null;
		owner = null;
	}

    /**
     * Ignored for actors already marked clockBonus or with no contacts. Every second counted hit
     * leaves a position marker. Color 8 actors fill owner, then ballcarrier, then
     * enemyTeamBallcarrier, and any further one replaces the last slot. Other colors share the
     * owner counter without taking the slot.
     */
    private void add(Actor p) {
        if (p.clockBonus || p.body.contactCount() <= 0) {
            return;
        }

        needAnim = true;

        if (!(p.colorId == 8)) {
            ownerHits++;
            if (ownerHits < 2) {
                    return;
            }
            ownerHits = 0;
            // defensive is not bounded here, so defensiveActors must have room for every marker
            // added between resets.
            defensiveActors[defensive] = Point.copy(p.body.transform.position);
            defensive++;
            return;
        }

        if (p==owner || owner==null) {
            owner = p;
            ownerHits++;
            if(ownerHits < 2) {
            	return;
            }
            ownerHits = 0;
            defensiveActors[defensive] = Point.copy(p.body.transform.position);
            defensive++;
        }
        else if (p==ballcarrier|| ballcarrier==null) {
        		ballcarrier = p;
        	    ballcarrierHits++;
	            if(ballcarrierHits < 2) {
                    return;
            	}
	            ballcarrierHits = 0;
        		defensiveActors[defensive] = Point.copy(p.body.transform.position);
        		defensive++;
        }
        else  {


                enemyTeamBallcarrier = p;
                enemyHits++;
                if(enemyHits < 2) {
                    return;
                }
                enemyHits = 0;
                defensiveActors[defensive] = Point.copy(p.body.transform.position);
                defensive++;

        }

    }

    private void render2() {


        if(!markersHidden) {

        	int offsetX = sprite.frameOffsetX(frame);
            int offsetY = sprite.frameOffsetY(frame);

			for(int i=0; i < defensive;i++) {

				if(!FixedMath.highResolution) {
					// The world position becomes pixels, rounded by adding half a unit before the
					// 14-bit shift, then moved by the camera offset for animLoop. y is negated
					// before its offset is added.
					int h = (FixedMath.mul(defensiveActors[i].x,Tuning.MAGIC_5)+(FixedMath.unit>>1))  >>14 ;
					h-=camOffsetX[animLoop];

					int v = -((FixedMath.mul(defensiveActors[i].y,Tuning.MAGIC_5)+(FixedMath.unit>>1))  >>14) ;
					v+=camOffsetY[animLoop];

					// Markers of active use frame 14 (15 in high resolution), and all others use 1
					// (7).
					sprite.draw(
							FixedMath.graphics,
							this==active?14:1,
							h, // x
							v, // y
							0,
							offsetX,
							offsetY
							);
				}
				else if(FixedMath.highResolution) {
	                int h1 = (FixedMath.mul(defensiveActors[i].x,Tuning.MAGIC_5)+(FixedMath.unit>>1))  >>14 ;
					h1-=camOffsetX[animLoop];
					// High resolution scales again by X_FACTOR and Y_FACTOR with the same
					// rounding, then moves x by 54.
					h1*=Scale.X_FACTOR;
					h1 = h1+(FixedMath.unit>>1) >>14;

	                int v1 = -((FixedMath.mul(defensiveActors[i].y,Tuning.MAGIC_5)+(FixedMath.unit>>1))  >>14);
	                v1+=camOffsetY[animLoop];
	                v1*=Scale.Y_FACTOR;
	                v1 = v1+(FixedMath.unit>>1) >>14;
	                h1 += 54;

	                sprite.draw(
							FixedMath.graphics,
							this==active?15:7,
							h1, // x
							v1, // y
							0,
							offsetX,
							offsetY
							);

                }
			}



            	// highlightIndex 0 is never highlighted. The animator switches to animation 0, or
            	// to 1 in high resolution, keeping its frame so playback continues.
            	if(highlightIndex > 0) {

				if(!FixedMath.highResolution) {
                    int tempx = (FixedMath.mul(defensiveActors[highlightIndex].x,Tuning.MAGIC_5)+(FixedMath.unit>>1)) >>14;
                	tempx -= camOffsetX[animLoop];

                    int tempy = -((FixedMath.mul(defensiveActors[highlightIndex].y,Tuning.MAGIC_5)+(FixedMath.unit>>1))  >>14);
                    tempy+=camOffsetY[animLoop];

                    if(animator.animation != 0) {
                    	int tempd = animator.frame;

						animator.setAnimation(0,1);
						animator.setFrame(tempd);
				    }

                    animator.x = tempx;
                    animator.y = tempy;
            		animator.draw();
            		// The low-resolution path ends here, so the code below runs only in high
            		// resolution.
            		return;
				}

                    int h1 = (FixedMath.mul(defensiveActors[highlightIndex].x,Tuning.MAGIC_5)+(FixedMath.unit>>1))  >>14;
                    h1-=camOffsetX[animLoop];
                    h1 *= Scale.X_FACTOR;
                    h1 = h1+(FixedMath.unit>>1)>>14;

					int v1 = -((FixedMath.mul(defensiveActors[highlightIndex].y,Tuning.MAGIC_5)+(FixedMath.unit>>1))  >>14);
					v1+=camOffsetY[animLoop];

	                v1*= Scale.Y_FACTOR;
	                v1= v1+(FixedMath.unit>>1) >>14;
                    h1 += 54;
                    if(animator.animation != 1) {
                    	int tempd = animator.frame;

						animator.setAnimation(1,1);
						animator.setFrame(tempd);
				    }

                    animator.x = h1;
                    animator.y = v1;
            		animator.draw();
	            }

        }
    }

	/**
	 * configure runs first, and layer is set before insertIntoLayer sees the actor.
	 */
	public static Actor create(int color, int anim, int[] f, int type) {
        Actor actor = new Actor();
        actor.configure(color, f, true);
        actor.layer = type;
        insertIntoLayer(actor, anim);
        return actor;
    }
}
