import java.util.Vector;
import javax.microedition.lcdui.Image;

/**
 * One game object. state selects its sprite, animation and physics body, all set up in configure;
 * positions are 14-bit fixed after configure.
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
	Actor leader;
	static int seed = 31337;
	private static int fixedPointOne = 16384;
	private static int fixedOne = 16384;
	static int hudIndex;
	static int hudCounter;
	private static int sceneMode;
	private Actor prev;
	int flags;
	private int layer;
	int state;
	int posX;
	int posY;
	private int animLoop;
	int[] stats;
	Anim gauge;
	int animState;
	private int frame;
	private int elapsed;
	Renderer sprite;
	private Image image;
	private int[] hitBoxes;
	int frameWidth;
	private int frameHeight;
	private int[] animBox;
	private int[] aimPoints;
	static int[] baseOrigin;
	Body body;
	Body linkedNode;
	Animator animator;
	private Animator bodyB;
	private MotionState shape;
	private MotionState bounds;
	private Actor[] children;
	Matrix matrix;
	private Point aimOrigin;
	private Point aimEnd;
	private Point aimPoint;
	int contactCount;
	int health;
	private int maxHealth;
	int variant;
	private int mode;
	int distance;
	boolean aimGrow;
	private boolean deriveCounts;
	private boolean grappled;
	boolean flipH;
	int age;
	private int delay;
	int bonus;
	int cooldown2;
	int liveTimer;
	int pattern;
	private int angleOffset;
	private int aimAngle;
	private int baseAngle;
	private int pathMode;
	int power;
	boolean hidden;
	private int animHP;
	private int animBar;
	int recoil;
	int rotation;
	boolean lvl;
	private Vector events;
	Swarm effect;
	private HudItem bodyRenderer;
	private HudItem brain;
	private HudItem altSprite;
	private HudItem hudExtra;
	private Matrix scaleMatrix;
	private int labelX;
	private int labelY;

	// Sets up the actor for its type from the level record. With init set it
	// also builds the physics definitions; level positions are pixels, the
	// physics world is scaled by 341 with y flipped against a height of 960.
	public final void configure(int state, int[] params, boolean init) {
		this.state = state;
		lvl = FixedMath.altPhysics;
		// Record layout: flags, then x and y in level pixels. Type-specific data starts at index
		// 3.
		if (params != null) {
			flags = params[0];
			posX = params[1];
			posY = params[2];
		} else {
			// Without a record, flags takes the next seed as an id. Only states that never read
			// params (−4, −3, −2 and unknown ones) can be configured this way.
			flags = seed++;
		}
		hidden = false;
		switch (this.state) {
		case -5:
			animLoop = 4;
			mode = 4;
			effect = Swarm.create(Point.of(posX, posY), FixedMath.sprites[params[3]], params[4], params[5]);
			// Returns before the fixed-point shift below, so posX and posY stay in whole pixels
			// and no body or render step runs.
			return;
		case -4: {
			frame = 0;
			animLoop = 4;
			mode = 1;
			contactCount = 0;
			sprite = FixedMath.sprites[133];
			health = Integer.MAX_VALUE;
			flipH = false;
			animState = 23;
			pattern = 0;
			// hudIndex is static, so configuring any state −4 actor resets it for all.
			hudIndex = 0;
			aimPoint = Point.of(0, 0);
			if (init) {
				// stats[0] keeps flags; stats[1] and stats[2] take rounded pixel positions when
				// placed beside the first level actor.
				stats = new int[3];
				stats[0] = flags;
				animBox = new int[4];
				frameWidth = sprite.widthOf(frame);
				frameHeight = sprite.heightOf(frame);
				children = new Actor[15];
				animator = new Animator();
				if (FixedMath.hopIndex == 0) {
					animator.position = Point.of(0, 0);
				} else {
					// Placed a fixed distance to the right of the first level actor.
					Point leaderPos = FixedMath.levelActors[0].animator.position;
					// 1966080 is 120 << 14. Taken as a 14-bit fixed product with 341, it gives 120
					// pixels in physics units, 40920, plus half the frame width.
					animator.position = Point.of(leaderPos.x + FixedMath.mul(1966080, 341) + frameWidth / 2 * 341,
							leaderPos.y);
					posX = FixedMath.mul(animator.position.x, Tuning.toPixels);
					// This undoes the y flip; 15728640 is 960 << 14.
					posY = 15728640 - FixedMath.mul(animator.position.y, Tuning.toPixels);
					// + binds tighter than >>, so half a unit is added before the 14 fraction bits
					// are dropped. With unit at 1 << 14, the result rounds to the nearest pixel
					// instead of truncating.
					stats[1] = posX + (FixedMath.unit >> 1) >> 14;
					stats[2] = posY + (FixedMath.unit >> 1) >> 14;
				}
				animator.bullet = false;
				animator.allowSleep = true;
				animator.linearDamping = 0;
				animator.angularDamping = 8192;
				animator.owner = this;
				matrix = Matrix.identity();
				// elapsed holds the sprite-table index the sprite was taken from: 133 here, and
				// params[3] plus the state's base in the other states.
				elapsed = 133;
				gauge = new Anim();
			}
			gauge.setSprite(sprite);
			// startState plays once before the actor's own clip. frame is then read back from the
			// gauge so loadFrame shows the same frame.
			gauge.play(Anim.startState, 1);
			gauge.play(animState, -1);
			frame = gauge.currentFrame();
			loadFrame(frame);
			if (init) {
				int radius = (frameWidth - 2) * 341 / 2;
				shape = MotionState.circle();
				shape.radius = radius;
				shape.density = Constants.densityTable[8];
				shape.friction = 16384;
				shape.restitution = 8192;
			}
			// The body is re-created on every configure from the stored animator and shape. Those
			// are built only when init is set, so the first configure of a body-backed state has
			// to pass init.
			body = FixedMath.world.createBody(animator);
			body.createFixture(shape);
			body.userData = this;
			break;
		}
		case -3: {
			sprite = FixedMath.uiSprites[6];
			gauge = new Anim();
			gauge.setSprite(sprite);
			gauge.play(Anim.startState, 1);
			gauge.play(0, 1);
			mode = 1;
			animLoop = 4;
			trail = new Point[200];
			initTrail();
			break;
		}
		case -2:
			mode = 0;
			break;
		case -1:
			cooldown2 = params[3];
			liveTimer = params[4];
			gauge = new Anim();
			animLoop = 4;
			mode = params[5];
			break;
		case 2: {
			frame = 0;
			animLoop = 4;
			mode = 2;
			contactCount = 0;
			variant = params[4];
			sprite = FixedMath.sprites[params[3] + 9];
			// Multiplying by fixedPointOne (1.0 at 14 fraction bits) leaves the shifted table
			// value, so an entry of 5 becomes 81920.
			health = FixedMath.mul(Constants.healthTable[variant] << 14, fixedPointOne);
			maxHealth = health;
			delay = params[6];
			flipH = false;
			if (init) {
				stats = new int[7];
				for (int i = 0; i < 7; i++) {
					stats[i] = params[i];
				}
				animBox = new int[4];
				children = new Actor[15];
				animator = new Animator();
				animator.position = Point.of(posX * 341, (960 - posY) * 341);
				// With y flipped, record angles turn the other way, hence 360 minus the angle. A
				// record angle of 0 gives a full turn, the same heading. Multiplying before
				// dividing keeps the fraction.
				animator.angle = (360 - params[5]) * FixedMath.fullTurn / 360;
				animator.bullet = false;
				animator.allowSleep = true;
				animator.linearDamping = 819;
				animator.angularDamping = 8192;
				animator.owner = this;
				gauge = new Anim();
				animHP = -1;
				animBar = -1;
				// This reads as (bonusMode && variant == 0) || variant == 1, so variant 1 gets aim
				// points whatever bonusMode is.
				if (FixedMath.bonusMode && variant == 0 || variant == 1) {
					aimPoints = sprite.getPoints(frame, null, 0, -1);
					if (aimPoints != null) {
						animHP = FixedMath.randomInt(0, 3);
						animBar = FixedMath.randomInt(0, aimPoints.length / 2);
					}
				}
				matrix = Matrix.identity();
				elapsed = params[3] + 9;
				sprite.setVariant(variant);
			}
			loadFrame(frame);
			if (init) {
				// Half extents in physics units, with one pixel trimmed per side. A 34-pixel frame
				// gives 32 * 341 / 2 = 5456.
				int halfW = (frameWidth - 2) * 341 / 2;
				int halfH = (frameHeight - 2) * 341 / 2;
				// delay picks the outline: 0 a box, 1 a circle of half the width, 2 a triangle
				// with its apex at top centre, 3 a right triangle with the right angle at bottom
				// right. Other values build no new shape. Vertices run counter-clockwise in the
				// y-up physics frame.
				if (delay == 0) {
					shape = MotionState.polygon();
					shape.setAsBox(halfW, halfH);
				} else if (delay == 1) {
					shape = MotionState.circle();
					shape.radius = halfW;
				} else if (delay == 2) {
					shape = MotionState.polygon();
					shape.addVertex(Point.of(0, halfH));
					shape.addVertex(Point.of(-halfW, -halfH));
					shape.addVertex(Point.of(halfW, -halfH));
				} else if (delay == 3) {
					shape = MotionState.polygon();
					shape.addVertex(Point.of(halfW, halfH));
					shape.addVertex(Point.of(-halfW, -halfH));
					shape.addVertex(Point.of(halfW, -halfH));
				}
				shape.density = Constants.densityTable[variant];
				shape.friction = 16384;
				shape.restitution = 819;
				// altPhysics sets both category and mask to 32768, so the body only meets bodies
				// in that category.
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
		case 3: {
			deriveCounts = false;
			mode = 2;
			animLoop = 4;
			contactCount = 0;
			distance = params[4];
			sprite = FixedMath.sprites[params[3] + 108];
			flipH = false;
			animState = 0;
			switch (distance) {
			case 0:
				// Health by distance: 200, 350, 450 and 600 in 14-bit fixed (3276800 is 200 <<
				// 14). Any other distance starts at 0.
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
			variant = 8;
			cooldown2 = 0;
			if (init) {
				stats = new int[5];
				for (int i = 0; i < 5; i++) {
					stats[i] = params[i];
				}
				animBox = new int[4];
				gauge = new Anim();
				children = new Actor[15];
				animator = new Animator();
				animator.position = Point.of(posX * 341, (960 - posY) * 341);
				animator.bullet = false;
				animator.allowSleep = true;
				animator.linearDamping = 0;
				animator.angularDamping = 8192;
				animator.owner = this;
				matrix = Matrix.identity();
			}
			gauge.setSprite(sprite);
			gauge.play(Anim.startState, 1);
			gauge.play(animState, -1);
			frame = gauge.currentFrame();
			loadFrame(frame);
			if (init) {
				// 8184 is 24 pixels in physics units (24 * 341), used when the sprite has no
				// outline.
				int radius = 8184;
				int[] outline = sprite.getPoints(0, null, 0, -1);
				if (outline != null) {
					// Radius from the first outline x, in pixels.
					radius = Math.abs(outline[0]) * 341;
				}
				// Octagon approximating a circle of that radius.
				shape = MotionState.polygon();
				for (int i = 0; i < 8; i++) {
					// sin(quarterTurn − angle) is the cosine, so every vertex lies on the circle.
					// The angles step by 2048 from a start of 1024.
					int angle = i * 2048 + 1024;
					shape.addVertex(Point.of(FixedMath.mul(radius, FixedMath.sin(angle)),
							FixedMath.mul(radius, FixedMath.sin(FixedMath.quarterTurn - angle))));
				}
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
			elapsed = params[3] + 67;
			animLoop = params[5];
			sprite = FixedMath.sprites[elapsed];
			mode = params[6] + 1;
			frame = params[4];
			sprite.loadFrames(frame, frame);
			animBox = new int[] { sprite.xOf(frame), sprite.yOf(frame), sprite.widthOf(frame),
					sprite.heightOf(frame) };
			break;
		case 5: {
			contactCount = 0;
			animLoop = 4;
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
				// The body origin is the vertex mean in physics units, and vertices are stored
				// relative to it. Integer division truncates toward zero.
				posX = (x1 + x2 + x3) / 3;
				posY = (y1 + y2 + y3) / 3;
				children = new Actor[15];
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
			contactCount = 0;
			animLoop = 4;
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
				children = new Actor[15];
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
			elapsed = params[3] + 136;
			sprite = FixedMath.sprites[elapsed];
			frame = params[4];
			animLoop = 4;
			mode = 1;
			break;
		case 8: {
			animBox = new int[4];
			frame = params[12];
			animLoop = 4;
			sprite = FixedMath.sprites[params[3] + 150];
			sceneMode = 3;
			loadFrame(frame + 2);
			scaleMatrix = Matrix.of(Scale.scaleX, 0, 0, Scale.scaleY);
			image = sprite.frameImage(frame, 0);
			sprite.cacheFrame(0, frame, frame, false);
			int width = sprite.widthOf(frame);
			int height = sprite.heightOf(frame);
			labelX = sprite.xOf(frame) + width / 2;
			labelY = sprite.yOf(frame) + height / 2;
			brain = new HudItem(sprite.framePixels(frame, sprite.palette), width, height, labelX, labelY, 1, 0);
			// Frame 1 widens the box by 40 pixels on each side and builds the extra HUD items.
			// Other frames use the frame's own rectangle.
			if (frame == 1) {
				animBox[0] = sprite.xOf(0) - 40;
				animBox[1] = sprite.yOf(0) - 40;
				animBox[2] = sprite.widthOf(0) + 80;
				animBox[3] = sprite.heightOf(0) + 80;
				mode = 1;
				int extraW = sprite.widthOf(5);
				int extraH = sprite.heightOf(5);
				hudExtra = new HudItem(sprite.copyFramePixels(5, sprite.palette, null, 2), extraW, extraH, 0, 0, 1, 0);
				int altW = sprite.widthOf(8);
				int altH = sprite.heightOf(8);
				altSprite = new HudItem(sprite.copyFramePixels(8, sprite.palette, null, 2), altW, altH, 0, 0, 1, 0);
				gauge = new Anim();
				gauge.setSprite(sprite);
				gauge.play(5, -1);
			} else {
				animBox[0] = sprite.xOf(frame);
				animBox[1] = sprite.yOf(frame);
				animBox[2] = sprite.widthOf(frame);
				animBox[3] = sprite.heightOf(frame);
				// baseOrigin is static, so the last state 8 or 29 actor configured sets it for all
				// actors.
				baseOrigin = sprite.getPoints(frame, null, 0, -1);
				mode = 4;
				gauge = new Anim();
				gauge.setSprite(FixedMath.sprites[1]);
				gauge.play(-1, 1);
			}
			// Shift binds looser than minus, so this is (posX − 240) in 14-bit fixed.
			FixedMath.scrollX = posX - 240 << 14;
			FixedMath.scrollAnchor = FixedMath.scrollBase;
			break;
		}
		case 9: {
			mode = 2;
			animLoop = 4;
			contactCount = 0;
			deriveCounts = false;
			grappled = false;
			flipH = false;
			age = 0;
			distance = params[3];
			liveTimer = 0;
			power = 16384000;
			rotation = 0;
			// Distance 8 uses sprite 126, the same as distance 1.
			if (distance == 8) {
				sprite = FixedMath.sprites[126];
			} else {
				sprite = FixedMath.sprites[distance + 125];
			}
			aimGrow = false;
			animState = 0;
			// 24576000 is 1500 << 14; power above is 1000 << 14.
			health = 24576000;
			maxHealth = health;
			pattern = 0;
			// Distances 0 and 7 grow the aim. Distance 8 grows it too and starts on clip 3 with
			// pattern 2. All other distances keep the defaults above.
			if (distance != 0 && distance != 7) {
				if (distance == 8) {
					aimGrow = true;
					animState = 3;
					pattern = 2;
				}
			} else {
				aimGrow = true;
			}
			if (init) {
				// Distance 8 actors get no stats array here.
				if (distance != 8) {
					stats = new int[4];
					for (int i = 0; i < 4; i++) {
						stats[i] = params[i];
					}
				}
				animBox = new int[4];
				gauge = new Anim();
				children = new Actor[15];
				animator = new Animator();
				animator.position = Point.of(posX * 341, (960 - posY) * 341);
				animator.bullet = true;
				animator.allowSleep = true;
				animator.linearDamping = 0;
				animator.angularDamping = 8192;
				animator.owner = this;
				matrix = Matrix.identity();
				aimPoint = Point.of(posX * 341, (960 - posY) * 341);
			}
			gauge.setSprite(sprite);
			gauge.play(Anim.startState, 1);
			gauge.play(animState, -1);
			// Clip 0 is held on its current frame.
			if (animState == 0) {
				gauge.pause();
			}
			frame = gauge.currentFrame();
			loadFrame(frame);
			if (init) {
				int radius = 524288;
				int[] outline = sprite.getPoints(0, null, 0, -1);
				if (outline != null) {
					radius = Math.abs(outline[0]) * 341;
				}
				shape = MotionState.circle();
				shape.radius = radius;
				shape.density = 81920;
				shape.friction = 16384;
				// 819 is about 0.05 at 14 fraction bits. Distance 7 bounces high, and distance 2
				// not at all.
				shape.restitution = distance == 7 ? Bounce.high : distance == 2 ? 0 : 819;
				// Category 2 holds only without altPhysics, which replaces it with 32768.
				shape.categoryBits = 2;
				if (FixedMath.altPhysics) {
					shape.maskBits = 32768;
					shape.categoryBits = 32768;
				}
				if (distance == 8) {
					// A negative group index means bodies sharing group −2 never collide with each
					// other under Box2D-style filtering.
					shape.groupIndex = -2;
				}
			}
			body = FixedMath.world.createBody(animator);
			body.createFixture(shape);
			body.userData = this;
			break;
		}
		case 11: {
			mode = 2;
			animLoop = 4;
			sprite = FixedMath.sprites[params[3] + 51];
			frame = 0;
			variant = params[4];
			pattern = params[7];
			baseAngle = (360 - params[9]) * FixedMath.fullTurn / 360;
			aimAngle = params[10] * FixedMath.fullTurn / 360;
			delay = params[11];
			health = 0;
			animState = 0;
			aimOrigin = Point.of(posX * 341, (960 - posY) * 341);
			aimEnd = Point.of(params[5] * 341, (960 - params[6]) * 341);
			if (init) {
				stats = new int[13];
				for (int i = 0; i < 13; i++) {
					stats[i] = params[i];
				}
				animBox = new int[4];
				gauge = new Anim();
				angleOffset = params[8] * AngleStep.unit;
				children = new Actor[15];
				matrix = Matrix.identity();
				elapsed = params[3] + 9;
				sprite.setVariant(variant);
				pathMode = params[12];
			}
			loadFrame(frame);
			gauge.setSprite(sprite);
			gauge.play(Anim.startState, 1);
			gauge.play(animState, -1);
			if (init) {
				animator = new Animator();
				animator.allowSleep = false;
				animator.angle = (360 - params[9]) * FixedMath.fullTurn / 360;
				animator.position = Point.copyOf(aimOrigin);
				animator.owner = this;
				int halfW = (frameWidth - 2) * 341 / 2;
				int halfH = (frameHeight - 2) * 341 / 2;
				if (delay == 0) {
					shape = MotionState.polygon();
					shape.setAsBox(halfW, halfH);
				} else if (delay == 1) {
					shape = MotionState.circle();
					shape.radius = halfW;
				} else if (delay == 2) {
					shape = MotionState.polygon();
					shape.addVertex(Point.of(0, halfH));
					shape.addVertex(Point.of(-halfW, -halfH));
					shape.addVertex(Point.of(halfW, -halfH));
				} else if (delay == 3) {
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
				// Blend weight from the sine of aimAngle. For sin in −16384..16384 the weight runs
				// from 0 (on aimEnd) to 16384 (on aimOrigin); sin 0 gives 8192, the midpoint.
				int weight = (FixedMath.sin(aimAngle) >> 1) + 8192;
				int rest = 16384 - weight;
				Point start = Point.obtain(FixedMath.mul(weight, aimOrigin.x) + FixedMath.mul(rest, aimEnd.x),
						FixedMath.mul(weight, aimOrigin.y) + FixedMath.mul(rest, aimEnd.y));
				moveTo(start);
				start.release();
			} else if (pattern == 1) {
				// Patterns 1 to 4 turn aimOrigin about aimEnd as the pivot. 1 and 2 turn opposite
				// ways; 3 and 4 add angleOffset and also tilt the body by aimAngle - baseAngle.
				Point offset = Point.obtain(aimOrigin.x - aimEnd.x, aimOrigin.y - aimEnd.y);
				Matrix turn = Matrix.obtainRotation(-aimAngle);
				Point start = turn.apply(offset);
				start.x += aimEnd.x;
				start.y += aimEnd.y;
				body.setTransform(start, baseAngle);
				start.release();
				turn.release();
				offset.release();
			} else if (pattern == 2) {
				Point offset = Point.obtain(aimOrigin.x - aimEnd.x, aimOrigin.y - aimEnd.y);
				Matrix turn = Matrix.obtainRotation(aimAngle);
				Point start = turn.apply(offset);
				start.x += aimEnd.x;
				start.y += aimEnd.y;
				body.setTransform(start, baseAngle);
				start.release();
				turn.release();
				offset.release();
			} else if (pattern == 3) {
				Point offset = Point.obtain(aimOrigin.x - aimEnd.x, aimOrigin.y - aimEnd.y);
				Matrix turn = Matrix.obtainRotation(-aimAngle - angleOffset);
				Point start = turn.apply(offset);
				start.x += aimEnd.x;
				start.y += aimEnd.y;
				body.setTransform(start, aimAngle - baseAngle);
				start.release();
				turn.release();
				offset.release();
			} else if (pattern == 4) {
				Point offset = Point.obtain(aimOrigin.x - aimEnd.x, aimOrigin.y - aimEnd.y);
				Matrix turn = Matrix.obtainRotation(aimAngle + angleOffset);
				Point start = turn.apply(offset);
				start.x += aimEnd.x;
				start.y += aimEnd.y;
				body.setTransform(start, aimAngle - baseAngle);
				start.release();
				turn.release();
				offset.release();
			} else if (pattern == 5) {
				// For sin in −16384..16384, swing runs from −4096 up to 0, and the body turns by
				// the same swing.
				int swing = (FixedMath.sin(aimAngle) - 16384) / 8;
				Point offset = Point.obtain(aimOrigin.x - aimEnd.x, aimOrigin.y - aimEnd.y);
				Matrix turn = Matrix.obtainRotation(swing);
				Point start = turn.apply(offset);
				start.x += aimEnd.x;
				start.y += aimEnd.y;
				body.setTransform(start, swing - baseAngle);
				start.release();
				turn.release();
				offset.release();
			} else if (pattern == 6) {
				// Rectangle path, vertical side first.
				int dx = aimEnd.x - aimOrigin.x;
				int dy = aimEnd.y - aimOrigin.y;
				// Lap shares as 14-bit fractions of the rectangle's perimeter, so shareX + shareY
				// is half a lap (8192). For example, dx 300 and dy 100 give a perimeter of 800,
				// shareX 6144 and shareY 2048. aimOrigin and aimEnd must differ, since the
				// perimeter is the divisor.
				int perimeter = 2 * (Math.abs(dx) + Math.abs(dy));
				int shareX = FixedMath.div(Math.abs(dx), perimeter);
				int shareY = FixedMath.div(Math.abs(dy), perimeter);
				// The corners are swapped so dx and dy end positive and aimOrigin is the
				// lower-left corner. aimAngle is advanced by the lap distance to where the old
				// origin now lies, so the start point stays where the record put it.
				if (dx < 0 && dy < 0) {
					dx = -dx;
					dy = -dy;
					aimAngle += 8192;
					int swap = aimOrigin.x;
					aimOrigin.x = aimEnd.x;
					aimEnd.x = swap;
					swap = aimOrigin.y;
					aimOrigin.y = aimEnd.y;
					aimEnd.y = swap;
				} else if (dx < 0) {
					dx = -dx;
					aimAngle += 16384 - shareX;
					int swap = aimOrigin.x;
					aimOrigin.x = aimEnd.x;
					aimEnd.x = swap;
				} else if (dy < 0) {
					dy = -dy;
					aimAngle += shareY;
					int swap = aimOrigin.y;
					aimOrigin.y = aimEnd.y;
					aimEnd.y = swap;
				}
				// A single subtraction folds the angle into one lap, so this relies on aimAngle
				// staying below two laps after the corner adjustment.
				if (aimAngle > 16384) {
					aimAngle -= 16384;
				}
				Point start = Point.obtain(0, 0);
				// Sides in lap order: up the origin's x, along the end's y, down the end's x, then
				// back along the origin's y. Each side's share of the lap maps linearly onto its
				// length.
				if (aimAngle < shareY) {
					start.x = aimOrigin.x;
					start.y = aimOrigin.y + FixedMath.mul(dy, FixedMath.div(aimAngle, shareY));
				} else if (aimAngle < 8192) {
					start.x = aimOrigin.x + FixedMath.mul(dx, FixedMath.div(aimAngle - shareY, shareX));
					start.y = aimEnd.y;
				} else if (aimAngle < shareY + 8192) {
					start.x = aimEnd.x;
					start.y = aimEnd.y - FixedMath.mul(dy, FixedMath.div(aimAngle - 8192, shareY));
				} else {
					start.x = aimEnd.x - FixedMath.mul(dx, FixedMath.div(aimAngle - 8192 - shareY, shareX));
					start.y = aimOrigin.y;
				}
				moveTo(start);
				start.release();
			} else if (pattern == 7) {
				// Rectangle path, horizontal side first.
				int dx = aimEnd.x - aimOrigin.x;
				int dy = aimEnd.y - aimOrigin.y;
				int perimeter = 2 * (Math.abs(dx) + Math.abs(dy));
				int shareX = FixedMath.div(Math.abs(dx), perimeter);
				int shareY = FixedMath.div(Math.abs(dy), perimeter);
				if (dx < 0 && dy < 0) {
					dx = -dx;
					dy = -dy;
					aimAngle += 8192;
					int swap = aimOrigin.x;
					aimOrigin.x = aimEnd.x;
					aimEnd.x = swap;
					swap = aimOrigin.y;
					aimOrigin.y = aimEnd.y;
					aimEnd.y = swap;
				} else if (dx < 0) {
					dx = -dx;
					aimAngle += shareX;
					int swap = aimOrigin.x;
					aimOrigin.x = aimEnd.x;
					aimEnd.x = swap;
				} else if (dy < 0) {
					dy = -dy;
					aimAngle += 16384 - shareY;
					int swap = aimOrigin.y;
					aimOrigin.y = aimEnd.y;
					aimEnd.y = swap;
				}
				if (aimAngle > 16384) {
					aimAngle -= 16384;
				}
				Point start = Point.obtain(0, 0);
				// Same walk, but starting along the origin's y: across, up the end's x, back along
				// the end's y, then down the origin's x.
				if (aimAngle < shareX) {
					start.x = aimOrigin.x + FixedMath.mul(dx, FixedMath.div(aimAngle, shareX));
					start.y = aimOrigin.y;
				} else if (aimAngle < 8192) {
					start.x = aimEnd.x;
					start.y = aimOrigin.y + FixedMath.mul(dy, FixedMath.div(aimAngle - shareX, shareY));
				} else if (aimAngle < shareX + 8192) {
					start.x = aimEnd.x - FixedMath.mul(dx, FixedMath.div(aimAngle - 8192, shareX));
					start.y = aimEnd.y;
				} else {
					start.x = aimOrigin.x;
					start.y = aimEnd.y - FixedMath.mul(dy, FixedMath.div(aimAngle - 8192 - shareX, shareY));
				}
				moveTo(start);
				start.release();
			}
			// Folds once more for patterns 0 to 5, which have no fold of their own.
			if (aimAngle > 16384) {
				aimAngle -= 16384;
			}
			break;
		}
		case 12: {
			frame = 0;
			animLoop = 4;
			mode = 2;
			contactCount = 0;
			sprite = FixedMath.sprites[params[3] + 153];
			delay = params[5];
			// The negated whole number in 14-bit fixed; 3 gives −49152.
			power = -FixedMath.mul(params[6] << 14, 16384);
			health = 0;
			if (params[7] == 1) {
				pattern = params[10];
				baseAngle = (360 - params[12]) * FixedMath.fullTurn / 360;
				aimAngle = params[13] * FixedMath.fullTurn / 360;
				aimOrigin = Point.of(posX * 341, (960 - posY) * 341);
				aimEnd = Point.of(params[8] * 341, (960 - params[9]) * 341);
			} else {
				aimEnd = Point.empty();
			}
			if (init) {
				stats = new int[14];
				for (int i = 0; i < 14; i++) {
					stats[i] = params[i];
				}
				animBox = new int[4];
				children = new Actor[15];
				animator = new Animator();
				if (params[7] == 1) {
					angleOffset = params[11] * AngleStep.unit;
					animator.allowSleep = false;
					animator.angle = (360 - params[12]) * FixedMath.fullTurn / 360;
					animator.position = Point.copyOf(aimOrigin);
				} else {
					animator.position = Point.of(posX * 341, (960 - posY) * 341);
					animator.angle = (360 - params[4]) * FixedMath.fullTurn / 360;
					animator.bullet = false;
					animator.allowSleep = true;
					animator.linearDamping = 0;
					animator.angularDamping = 8192;
				}
				animator.owner = this;
				matrix = Matrix.identity();
				elapsed = params[3] + 153;
			}
			loadFrame(frame);
			if (init) {
				int halfW = (frameWidth - 2) * 341 / 2;
				int halfH = (frameHeight - 2) * 341 / 2;
				if (delay == 0) {
					shape = MotionState.polygon();
					shape.setAsBox(halfW, halfH);
				} else if (delay == 1) {
					shape = MotionState.circle();
					shape.radius = halfW;
				} else if (delay == 2) {
					shape = MotionState.polygon();
					shape.addVertex(Point.of(0, halfH));
					shape.addVertex(Point.of(-halfW, -halfH));
					shape.addVertex(Point.of(halfW, -halfH));
				} else if (delay == 3) {
					shape = MotionState.polygon();
					shape.addVertex(Point.of(halfW, halfH));
					shape.addVertex(Point.of(-halfW, -halfH));
					shape.addVertex(Point.of(halfW, -halfH));
				}
				shape.friction = 16384;
				shape.restitution = 16384;
			}
			body = FixedMath.world.createBody(animator);
			body.createFixture(shape);
			body.userData = this;
			if (params[7] != 0) {
				// Place the body at its starting point on the path.
				if (pattern == 0) {
					int weight = (FixedMath.sin(aimAngle) >> 1) + 8192;
					int rest = 16384 - weight;
					Point start = Point.obtain(FixedMath.mul(weight, aimOrigin.x) + FixedMath.mul(rest, aimEnd.x),
							FixedMath.mul(weight, aimOrigin.y) + FixedMath.mul(rest, aimEnd.y));
					moveTo(start);
					start.release();
				} else if (pattern == 1) {
					Point offset = Point.obtain(aimOrigin.x - aimEnd.x, aimOrigin.y - aimEnd.y);
					Matrix turn = Matrix.obtainRotation(-aimAngle);
					Point start = turn.apply(offset);
					start.x += aimEnd.x;
					start.y += aimEnd.y;
					body.setTransform(start, baseAngle);
					start.release();
					turn.release();
					offset.release();
				} else if (pattern == 2) {
					Point offset = Point.obtain(aimOrigin.x - aimEnd.x, aimOrigin.y - aimEnd.y);
					Matrix turn = Matrix.obtainRotation(aimAngle);
					Point start = turn.apply(offset);
					start.x += aimEnd.x;
					start.y += aimEnd.y;
					body.setTransform(start, baseAngle);
					start.release();
					turn.release();
					offset.release();
				} else if (pattern == 3) {
					Point offset = Point.obtain(aimOrigin.x - aimEnd.x, aimOrigin.y - aimEnd.y);
					Matrix turn = Matrix.obtainRotation(-aimAngle - angleOffset);
					Point start = turn.apply(offset);
					start.x += aimEnd.x;
					start.y += aimEnd.y;
					body.setTransform(start, aimAngle - baseAngle);
					start.release();
					turn.release();
					offset.release();
				} else if (pattern == 4) {
					Point offset = Point.obtain(aimOrigin.x - aimEnd.x, aimOrigin.y - aimEnd.y);
					Matrix turn = Matrix.obtainRotation(aimAngle + angleOffset);
					Point start = turn.apply(offset);
					start.x += aimEnd.x;
					start.y += aimEnd.y;
					body.setTransform(start, aimAngle - baseAngle);
					start.release();
					turn.release();
					offset.release();
				} else if (pattern == 5) {
					int swing = (FixedMath.sin(aimAngle) - 16384) / 8;
					Point offset = Point.obtain(aimOrigin.x - aimEnd.x, aimOrigin.y - aimEnd.y);
					Matrix turn = Matrix.obtainRotation(swing);
					Point start = turn.apply(offset);
					start.x += aimEnd.x;
					start.y += aimEnd.y;
					body.setTransform(start, swing - baseAngle);
					start.release();
					turn.release();
					offset.release();
				} else if (pattern == 6) {
					// Rectangle path, vertical side first.
					int dx = aimEnd.x - aimOrigin.x;
					int dy = aimEnd.y - aimOrigin.y;
					int perimeter = 2 * (Math.abs(dx) + Math.abs(dy));
					int shareX = FixedMath.div(Math.abs(dx), perimeter);
					int shareY = FixedMath.div(Math.abs(dy), perimeter);
					if (dx < 0 && dy < 0) {
						dx = -dx;
						dy = -dy;
						aimAngle += 8192;
						int swap = aimOrigin.x;
						aimOrigin.x = aimEnd.x;
						aimEnd.x = swap;
						swap = aimOrigin.y;
						aimOrigin.y = aimEnd.y;
						aimEnd.y = swap;
					} else if (dx < 0) {
						dx = -dx;
						aimAngle += 16384 - shareX;
						int swap = aimOrigin.x;
						aimOrigin.x = aimEnd.x;
						aimEnd.x = swap;
					} else if (dy < 0) {
						dy = -dy;
						aimAngle += shareY;
						int swap = aimOrigin.y;
						aimOrigin.y = aimEnd.y;
						aimEnd.y = swap;
					}
					if (aimAngle > 16384) {
						aimAngle -= 16384;
					}
					Point start = Point.obtain(0, 0);
					if (aimAngle < shareY) {
						start.x = aimOrigin.x;
						start.y = aimOrigin.y + FixedMath.mul(dy, FixedMath.div(aimAngle, shareY));
					} else if (aimAngle < 8192) {
						start.x = aimOrigin.x + FixedMath.mul(dx, FixedMath.div(aimAngle - shareY, shareX));
						start.y = aimEnd.y;
					} else if (aimAngle < shareY + 8192) {
						start.x = aimEnd.x;
						start.y = aimEnd.y - FixedMath.mul(dy, FixedMath.div(aimAngle - 8192, shareY));
					} else {
						start.x = aimEnd.x - FixedMath.mul(dx, FixedMath.div(aimAngle - 8192 - shareY, shareX));
						start.y = aimOrigin.y;
					}
					moveTo(start);
					start.release();
				} else if (pattern == 7) {
					// Rectangle path, horizontal side first.
					int dx = aimEnd.x - aimOrigin.x;
					int dy = aimEnd.y - aimOrigin.y;
					int perimeter = 2 * (Math.abs(dx) + Math.abs(dy));
					int shareX = FixedMath.div(Math.abs(dx), perimeter);
					int shareY = FixedMath.div(Math.abs(dy), perimeter);
					if (dx < 0 && dy < 0) {
						dx = -dx;
						dy = -dy;
						aimAngle += 8192;
						int swap = aimOrigin.x;
						aimOrigin.x = aimEnd.x;
						aimEnd.x = swap;
						swap = aimOrigin.y;
						aimOrigin.y = aimEnd.y;
						aimEnd.y = swap;
					} else if (dx < 0) {
						dx = -dx;
						aimAngle += shareX;
						int swap = aimOrigin.x;
						aimOrigin.x = aimEnd.x;
						aimEnd.x = swap;
					} else if (dy < 0) {
						dy = -dy;
						aimAngle += 16384 - shareY;
						int swap = aimOrigin.y;
						aimOrigin.y = aimEnd.y;
						aimEnd.y = swap;
					}
					if (aimAngle > 16384) {
						aimAngle -= 16384;
					}
					Point start = Point.obtain(0, 0);
					if (aimAngle < shareX) {
						start.x = aimOrigin.x + FixedMath.mul(dx, FixedMath.div(aimAngle, shareX));
						start.y = aimOrigin.y;
					} else if (aimAngle < 8192) {
						start.x = aimEnd.x;
						start.y = aimOrigin.y + FixedMath.mul(dy, FixedMath.div(aimAngle - shareX, shareY));
					} else if (aimAngle < shareX + 8192) {
						start.x = aimEnd.x - FixedMath.mul(dx, FixedMath.div(aimAngle - 8192, shareX));
						start.y = aimEnd.y;
					} else {
						start.x = aimOrigin.x;
						start.y = aimEnd.y - FixedMath.mul(dy, FixedMath.div(aimAngle - 8192 - shareX, shareY));
					}
					moveTo(start);
					start.release();
				}
				if (aimAngle > 16384) {
					aimAngle -= 16384;
				}
			}
			break;
		}
		case 13: {
			frame = 0;
			animLoop = 4;
			mode = 3;
			contactCount = 0;
			sprite = FixedMath.sprites[params[3] + 9];
			// This is (params[4] + 1) * 750 in 14-bit fixed, so params[4] 0 gives 12288000. Health
			// below is 75 << 14.
			power = (params[4] + 1) * 12288000;
			health = 1228800;
			maxHealth = 1228800;
			flipH = false;
			cooldown2 = 0;
			if (init) {
				stats = new int[5];
				for (int i = 0; i < 5; i++) {
					stats[i] = params[i];
				}
				animBox = new int[4];
				children = new Actor[15];
				animator = new Animator();
				animator.position = Point.of(posX * 341, (960 - posY) * 341);
				animator.angle = (360 - params[4]) * FixedMath.fullTurn / 360;
				animator.bullet = false;
				animator.allowSleep = true;
				animator.linearDamping = 0;
				animator.angularDamping = 8192;
				animator.owner = this;
				elapsed = params[3] + 9;
				matrix = Matrix.identity();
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
			animState = 0;
			frame = 0;
			animLoop = 4;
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
				animBox = new int[4];
				gauge = new Anim();
				children = new Actor[15];
				animator = new Animator();
				animator.position = Point.of(posX * 341, (960 - posY) * 341);
				animator.angle = (360 - params[4]) * FixedMath.fullTurn / 360;
				animator.bullet = false;
				animator.allowSleep = true;
				animator.linearDamping = 0;
				animator.angularDamping = 8192;
				animator.owner = this;
				elapsed = params[3] + 144;
				matrix = Matrix.identity();
				events = new Vector<>();
			}
			gauge.setSprite(sprite);
			gauge.play(Anim.startState, 1);
			gauge.play(animState, -1);
			gauge.pause();
			frame = gauge.currentFrame();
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
				int reach = halfH + halfLength;
				// Second body sits in front of the first along its facing.
				bodyB = new Animator();
				// col2 is the body's local y axis. Reach halfH + halfLength puts the second box
				// edge-to-edge against the first body's top.
				bodyB.position = Point.of(
						body.transform.position.x + FixedMath.mul(body.transform.rotation.col2.x, reach),
						body.transform.position.y + FixedMath.mul(body.transform.rotation.col2.y, reach));
				bodyB.angle = (360 - params[4]) * FixedMath.fullTurn / 360;
				bodyB.owner = this;
				bounds = MotionState.polygon();
				bounds.setAsBox(halfW, halfLength);
				// With a zero mask, filtering passes no contact, so this box touches nothing.
				// States 18 and 27 use the same setting.
				bounds.maskBits = 0;
			}
			linkedNode = FixedMath.world.createBody(bodyB);
			linkedNode.createFixture(bounds);
			linkedNode.userData = this;
			effect = Swarm.createLink(TransformMath.mul(body.transform, body.localPoints[2]),
					TransformMath.mul(body.transform, body.localPoints[3]),
					Point.obtain(FixedMath.mul(body.transform.rotation.col2.x, power / 10),
							FixedMath.mul(body.transform.rotation.col2.y, power / 10)),
					length, null, 0);
			// Events are cleared on every configure, with or without init.
			events.removeAllElements();
			break;
		}
		case 15: {
			frame = 0;
			animLoop = 4;
			mode = 4;
			contactCount = 0;
			sprite = FixedMath.sprites[params[3] + 48];
			// Shifting by 12 gives a quarter of params[5] in 14-bit fixed, so 8 gives 32768 (2.0).
			power = params[5] << 12;
			health = 0;
			if (init) {
				stats = new int[6];
				for (int i = 0; i < 6; i++) {
					stats[i] = params[i];
				}
				animBox = new int[4];
				children = new Actor[15];
				animator = new Animator();
				animator.position = Point.of(posX * 341, (960 - posY) * 341);
				animator.angle = (360 - params[4]) * FixedMath.fullTurn / 360;
				animator.bullet = false;
				animator.allowSleep = true;
				animator.linearDamping = 0;
				animator.angularDamping = 8192;
				animator.owner = this;
				matrix = Matrix.identity();
				events = new Vector<>();
				elapsed = params[3] + 48;
			}
			loadFrame(frame);
			if (init) {
				int halfW = (frameWidth - 2) * 341 / 2;
				int halfH = (frameHeight - 2) * 341 / 2;
				shape = MotionState.polygon();
				shape.setAsBox(halfW, halfH);
				shape.friction = 16384;
				shape.restitution = 0;
				// 32765 is every bit below 32768 except 2, the category state 9 takes without
				// altPhysics, so these bodies skip contacts with those shots.
				shape.maskBits = 32765;
			}
			body = FixedMath.world.createBody(animator);
			body.createFixture(shape);
			body.userData = this;
			events.removeAllElements();
			break;
		}
		case 16: {
			mode = 1;
			animLoop = 4;
			sprite = FixedMath.sprites[params[3] + 9];
			frame = 0;
			pattern = params[4];
			baseAngle = params[6];
			aimAngle = 0;
			// cooldown2 starts from params[6] as given, without conversion to turn units.
			cooldown2 = baseAngle;
			aimGrow = false;
			health = 0;
			if (init) {
				stats = new int[8];
				for (int i = 0; i < 8; i++) {
					stats[i] = params[i];
				}
				animBox = new int[4];
				angleOffset = params[5] * SpinStep.unit;
				children = new Actor[15];
				matrix = Matrix.identity();
				elapsed = params[3] + 9;
			}
			loadFrame(frame);
			if (init) {
				animator = new Animator();
				animator.allowSleep = false;
				animator.owner = this;
				// aimOrigin and animator.position are the same Point object.
				aimOrigin = animator.position = Point.of(posX * 341, (960 - posY) * 341);
				int halfW = (frameWidth - 2) * 341 / 2;
				int halfH = (frameHeight - 2) * 341 / 2;
				// aimEnd is the box's lower-left corner for pattern 0, and lower-right otherwise.
				if (pattern == 0) {
					aimEnd = Point.of(aimOrigin.x - halfW, aimOrigin.y - halfH);
				} else {
					aimEnd = Point.of(aimOrigin.x + halfW, aimOrigin.y - halfH);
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
			frame = 0;
			animLoop = 4;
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
				animBox = new int[4];
				children = new Actor[15];
				animator = new Animator();
				animator.position = Point.of(posX * 341, (960 - posY) * 341);
				animator.bullet = true;
				animator.allowSleep = false;
				animator.linearDamping = 819;
				animator.angularDamping = 8192;
				animator.owner = this;
				matrix = Matrix.identity();
				elapsed = params[3] + 9;
			}
			loadFrame(frame);
			if (init) {
				int radius = (frameWidth - 2) * 341 / 2;
				shape = MotionState.circle();
				shape.radius = radius;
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
			frame = params[4];
			animLoop = 4;
			mode = 2;
			contactCount = 0;
			sprite = FixedMath.uiSprites[2];
			health = 1;
			maxHealth = health;
			delay = params[6];
			flipH = false;
			aimGrow = false;
			power = params[5];
			if (init) {
				stats = new int[8];
				for (int i = 0; i < 8; i++) {
					stats[i] = params[i];
				}
				animBox = new int[4];
				children = new Actor[15];
				animator = new Animator();
				animator.position = Point.of(posX * 341, (960 - posY) * 341);
				animator.bullet = false;
				animator.allowSleep = true;
				animator.owner = this;
				matrix = Matrix.identity();
				elapsed = params[3] + 9;
				gauge = new Anim();
			}
			animState = 1;
			gauge.setSprite(sprite);
			gauge.play(Anim.startState, 1);
			// animState is forced to 1 on every configure.
			gauge.play(animState, -1);
			gauge.pause();
			frame = gauge.currentFrame();
			if (init) {
				frameWidth = sprite.widthOf(frame);
				frameHeight = sprite.heightOf(frame);
			}
			if (init) {
				int halfW = (frameWidth - 2) * 341 / 2;
				int halfH = (frameHeight - 2) * 341 / 2;
				if (delay == 0) {
					shape = MotionState.polygon();
					shape.setAsBox(halfW, halfH);
				} else if (delay == 1) {
					shape = MotionState.circle();
					shape.radius = halfW;
				} else if (delay == 2) {
					shape = MotionState.polygon();
					shape.addVertex(Point.of(0, halfH));
					shape.addVertex(Point.of(-halfW, -halfH));
					shape.addVertex(Point.of(halfW, -halfH));
				} else if (delay == 3) {
					shape = MotionState.polygon();
					shape.addVertex(Point.of(halfW, halfH));
					shape.addVertex(Point.of(-halfW, -halfH));
					shape.addVertex(Point.of(halfW, -halfH));
				}
				shape.maskBits = 0;
			}
			body = FixedMath.world.createBody(animator);
			body.userData = this;
			body.createFixture(shape);
			break;
		}
		case 19:
			frame = 0;
			animLoop = 4;
			mode = 1;
			sprite = FixedMath.sprites[params[3] + 9];
			variant = params[4];
			aimGrow = false;
			health = 0;
			if (init) {
				stats = new int[5];
				for (int i = 0; i < 5; i++) {
					stats[i] = params[i];
				}
				elapsed = params[3] + 9;
				sprite.loadFrames(frame, frame);
				frameWidth = sprite.widthOf(frame);
				frameHeight = sprite.heightOf(frame);
				animBox = new int[4];
				animBox[0] = sprite.xOf(frame);
				animBox[1] = sprite.yOf(frame);
				animBox[2] = frameWidth;
				animBox[3] = frameHeight;
			}
			// This is a single static slot; the last state 19 actor configured becomes the
			// deflector.
			FixedMath.deflector = this;
			break;
		case 20: {
			frame = 0;
			animLoop = 4;
			mode = 2;
			contactCount = 0;
			sprite = FixedMath.sprites[params[3] + 9];
			delay = params[5];
			// 163840 is 10 << 14.
			health = 163840;
			maxHealth = 163840;
			flipH = false;
			power = params[6];
			if (init) {
				stats = new int[7];
				for (int i = 0; i < 7; i++) {
					stats[i] = params[i];
				}
				animBox = new int[4];
				children = new Actor[15];
				animator = new Animator();
				animator.position = Point.of(posX * 341, (960 - posY) * 341);
				animator.angle = (360 - params[4]) * FixedMath.fullTurn / 360;
				animator.bullet = false;
				animator.allowSleep = true;
				animator.linearDamping = 0;
				animator.angularDamping = 8192;
				animator.owner = this;
				matrix = Matrix.identity();
				aimEnd = Point.empty();
				elapsed = params[3] + 9;
			}
			loadFrame(frame);
			if (init) {
				int halfW = (frameWidth - 2) * 341 / 2;
				int halfH = (frameHeight - 2) * 341 / 2;
				if (delay == 0) {
					shape = MotionState.polygon();
					shape.setAsBox(halfW, halfH);
				} else if (delay == 1) {
					shape = MotionState.circle();
					shape.radius = halfW;
				} else if (delay == 2) {
					shape = MotionState.polygon();
					shape.addVertex(Point.of(0, halfH));
					shape.addVertex(Point.of(-halfW, -halfH));
					shape.addVertex(Point.of(halfW, -halfH));
				} else if (delay == 3) {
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
			frame = 0;
			animLoop = 4;
			mode = 2;
			contactCount = 0;
			variant = 9;
			sprite = FixedMath.sprites[params[3] + 9];
			health = Integer.MAX_VALUE;
			maxHealth = health;
			delay = params[5];
			flipH = false;
			aimGrow = false;
			if (init) {
				stats = new int[6];
				for (int i = 0; i < 6; i++) {
					stats[i] = params[i];
				}
				animBox = new int[4];
				children = new Actor[15];
				animator = new Animator();
				animator.position = Point.of(posX * 341, (960 - posY) * 341);
				animator.angle = (360 - params[4]) * FixedMath.fullTurn / 360;
				animator.bullet = false;
				animator.allowSleep = true;
				animator.linearDamping = 0;
				animator.angularDamping = 8192;
				animator.owner = this;
				matrix = Matrix.identity();
				gauge = new Anim();
				elapsed = params[3] + 9;
			}
			loadFrame(frame);
			if (init) {
				int halfW = (frameWidth - 2) * 341 / 2;
				int halfH = (frameHeight - 2) * 341 / 2;
				if (delay == 0) {
					shape = MotionState.polygon();
					shape.setAsBox(halfW, halfH);
				} else if (delay == 1) {
					shape = MotionState.circle();
					shape.radius = halfW;
				} else if (delay == 2) {
					shape = MotionState.polygon();
					shape.addVertex(Point.of(0, halfH));
					shape.addVertex(Point.of(-halfW, -halfH));
					shape.addVertex(Point.of(halfW, -halfH));
				} else if (delay == 3) {
					shape = MotionState.polygon();
					shape.addVertex(Point.of(halfW, halfH));
					shape.addVertex(Point.of(-halfW, -halfH));
					shape.addVertex(Point.of(halfW, -halfH));
				}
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
			frame = 0;
			animLoop = 4;
			mode = 1;
			contactCount = 0;
			sprite = FixedMath.sprites[params[3] + 147];
			power = params[5] << 14;
			health = 0;
			int angle = params[10];
			// Whichever of params[6] and params[8] is larger picks the starting frame and clip,
			// and cooldown2 is derived from the three record values.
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
				animBox = new int[4];
				// Only the four right angles set distance. Any other angle keeps the earlier
				// value, which setOrientation then reads.
				if (angle == 0) {
					distance = 0;
				} else if (angle == 90) {
					distance = 5;
				} else if (angle == 180) {
					distance = 3;
				} else if (angle == 270) {
					distance = 6;
				}
				children = new Actor[15];
				// The centre is moved half the length along the facing, so the record point marks
				// one end of the box.
				int x = posX * 341 + (angle == 90 ? halfLength : angle == 270 ? -halfLength : 0);
				int y = (960 - posY) * 341 + (angle == 0 ? halfLength : angle == 180 ? -halfLength : 0);
				animator = new Animator();
				animator.position = Point.of(x, y);
				animator.bullet = false;
				animator.allowSleep = true;
				animator.linearDamping = 0;
				animator.angularDamping = 8192;
				animator.angle = (360 - angle) * FixedMath.fullTurn / 360;
				animator.owner = this;
				matrix = Matrix.identity();
				events = new Vector<>();
				elapsed = params[3] + 147;
				gauge = new Anim();
			}
			loadFrame(frame);
			// animState −1 means no clip, so the gauge is reset instead of played.
			if (animState != -1) {
				gauge.setSprite(sprite);
				gauge.play(Anim.startState, 1);
				gauge.play(animState, -1);
				gauge.setOrientation(distance);
			} else {
				gauge.reset();
			}
			if (init) {
				int halfW = (frameWidth - 2) * 341 / 2;
				shape = MotionState.polygon();
				shape.setAsBox(halfW, halfLength);
				shape.friction = 16384;
				shape.restitution = 0;
				shape.maskBits = 0;
			}
			body = FixedMath.world.createBody(animator);
			body.createFixture(shape);
			body.userData = this;
			events.removeAllElements();
			break;
		}
		case 28: {
			frame = params[4];
			animLoop = 4;
			mode = 2;
			contactCount = 0;
			variant = 10;
			sprite = FixedMath.sprites[params[3] + 105];
			health = FixedMath.mul(Constants.healthTable[variant] << 14, fixedPointOne);
			maxHealth = health;
			flipH = false;
			aimGrow = false;
			if (init) {
				stats = new int[5];
				for (int i = 0; i < 5; i++) {
					stats[i] = params[i];
				}
				children = new Actor[15];
				animBox = new int[4];
				animator = new Animator();
				animator.position = Point.of(posX * 341, (960 - posY) * 341);
				animator.bullet = false;
				animator.allowSleep = true;
				animator.linearDamping = 0;
				animator.angularDamping = 8192;
				animator.owner = this;
				matrix = Matrix.identity();
				aimEnd = Point.empty();
				elapsed = params[3] + 105;
				gauge = new Anim();
			}
			loadFrame(frame);
			if (init) {
				shape = MotionState.polygon();
				int[] outline = sprite.getPoints(frame, null, 0, -1);
				// Outline points are in pixels with y down, so y is negated for the y-up world.
				// getPoints must return points here, unlike states 3 and 9, which fall back to a
				// default radius.
				for (int i = 0; i < outline.length; i += 2) {
					shape.addVertex(Point.of(outline[i] * 341, -(outline[i + 1] * 341)));
				}
				shape.friction = 16384;
				shape.restitution = 0;
				shape.density = Constants.densityTable[variant];
			}
			body = FixedMath.world.createBody(animator);
			body.createFixture(shape);
			body.userData = this;
			// Frame 10 bodies are created without activate.
			if (params[4] != 10) {
				body.activate();
			}
			break;
		}
		case 29: {
			animBox = new int[4];
			frame = 80;
			animLoop = 4;
			sprite = FixedMath.sprites[150];
			mode = 4;
			cooldown2 = 0;
			// Turns a percentage into a fraction: 50 gives 8192 (0.5) when div returns a 14-bit
			// quotient.
			power = FixedMath.div(params[5], 100);
			aimGrow = false;
			hudCounter = -7;
			recoil = 0;
			stats = new int[9];
			for (int i = 0; i < 9; i++) {
				stats[i] = params[i];
			}
			baseOrigin = sprite.getPoints(2, null, 0, -1);
			int baseX = posX + baseOrigin[0];
			// scrollY is rounded to whole pixels the same way before it is added to the base
			// point.
			int baseY = posY + baseOrigin[1] + (FixedMath.scrollY + (FixedMath.unit >> 1) >> 14);
			if (init) {
				int width = sprite.widthOf(81);
				int height = sprite.heightOf(81);
				int centerX = width / 2 + sprite.xOf(81);
				int centerY = height / 2 + sprite.yOf(81);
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
			// The angle is used in degrees as given, not flipped as 360 minus the angle like the
			// other states.
			matrix = Matrix.fromAngle(params[4] * FixedMath.fullTurn / 360);
			bodyRenderer.place(matrix, baseX, baseY);
			// 23870 is 70 pixels in physics units (70 * 341). The muzzle lies along the barrel's
			// local x axis and is rounded to pixels the same way as the base.
			Point muzzle = matrix.apply(Point.obtain(23870, 0));
			altSprite.place(matrix,
					baseX + (FixedMath.mul(muzzle.x, Tuning.toPixels) + (FixedMath.unit >> 1) >> 14),
					baseY + (FixedMath.mul(muzzle.y, Tuning.toPixels) + (FixedMath.unit >> 1) >> 14));
			if (init) {
				// Spawns the projectile actor at the muzzle.
				int[] shotParams = new int[4];
				shotParams[0] = seed;
				shotParams[1] = posX + baseOrigin[0]
						+ (FixedMath.mul(muzzle.x, Tuning.toPixels) + (FixedMath.unit >> 1) >> 14);
				shotParams[2] = posY + baseOrigin[1]
						+ (FixedMath.mul(muzzle.y, Tuning.toPixels) + (FixedMath.unit >> 1) >> 14);
				shotParams[3] = params[3] > 5 ? 3 : params[3];
				(FixedMath.spawnedActor = new Actor()).setup(9, shotParams);
				FixedMath.spawnedActor.layer = seed++;
				FixedMath.spawnedActor.lvl = true;
			}
			// 27280 is 80 pixels in physics units, so at power 1.0 the body sits 80 pixels back
			// along the barrel.
			Point recoilOffset = matrix.apply(Point.obtain(-FixedMath.mul(power, 27280), 0));
			brain.place(matrix,
					baseX + (FixedMath.mul(recoilOffset.x, Tuning.toPixels) + (FixedMath.unit >> 1) >> 14),
					baseY + (FixedMath.mul(recoilOffset.y, Tuning.toPixels) + (FixedMath.unit >> 1) >> 14));
			// The extra rotation is −power * 2048 on top of the barrel angle.
			Matrix tilt = Matrix.obtainRotation(-FixedMath.mul(power, 2048)).times(matrix);
			hudExtra.place(tilt, 0, 0);
			break;
		}
		default:
			this.state = 0;
			mode = 2;
			break;
		}
		// From here on, positions are 14-bit fixed; for example, 100 becomes 1638400.
		posX <<= 14;
		posY <<= 14;
		// Only actors with a renderer push their pose here.
		if (bodyRenderer != null && body != null) {
			render();
			bodyRenderer.update();
			bodyRenderer.commit();
		}
	}

	/**
	 * Builds a state −1 actor at x, y that plays anim on the given sprite with a count of 1.
	 */
	private static Actor createSpawn(int x, int y, Renderer sprite, int anim, int spare, int energy) {
		int[] data = new int[6];
		// data[0] and the id passed to create both get the current seed, which then advances once.
		data[0] = seed;
		data[1] = x;
		data[2] = y;
		// 255 becomes the spawn's cooldown2, and energy its liveTimer.
		data[3] = 255;
		data[4] = energy;
		// Mode 1 only for clip 2 of sprites[1]; every other spawn gets mode 4.
		data[5] = sprite == FixedMath.sprites[1] && anim == 2 ? 1 : 4;
		Actor spawn = create(-1, 1, data, seed++);
		spawn.sprite = sprite;
		spawn.gauge.setSprite(sprite);
		spawn.gauge.play(anim, 1);
		return spawn;
	}

	/**
	 * Builds a state −5 actor at x, y. Its record passes sprite slot 5, 0 and 4 on to
	 * Swarm.create.
	 */
	public static final Actor createEffect(int x, int y, int energy, int kind, int uid) {
		int[] data = new int[6];
		data[0] = seed;
		data[1] = x;
		data[2] = y;
		data[3] = 5;
		data[4] = 0;
		data[5] = 4;
		return create(-5, 1, data, seed++);
	}
}
