/*
 * Drives one ball of a 3D brick-breaking game. Each frame, handleInput moves the ball, bounces it
 * off walls, paddle and bricks, scores and removes broken bricks, spawns falling power-up models
 * and applies the ones the paddle catches, while paint draws the ball and a short hit effect.
 * Positions are stored in fixed point with 12 fractional bits and are shifted down before they
 * build a translation, which is then combined with the camera view that initialize fetches.
 * stepBall and moveBall work as a pair: a collision test only queues a bounce code in
 * moveDirection, and the next moveBall call reflects the velocity before advancing. update puts
 * the ball back on the paddle for a new life or level. Most other state lives in the shared game
 * objects (playerState, worldState, brickField, gameScene), which this class reads and rewrites
 * directly.
 */
package elvidex;

import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Vector3D;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

import elrelix.FigureActor;
import elrelix.MainCanvas;
import elrelix.Screen;
import elrelix.TransformFactory;

/**
 * Implements Screen so the canvas can drive it through handleInput, paint and update. The
 * constructor ends by calling initialize, so the object is usable as soon as it is built.
 */
public class BallController implements Screen {

	/**
	 * Shared canvas through which every other game object is reached. It must be assigned before
	 * initialize runs, because initialize reads game.camera, the clip planes and the screen size.
	 */
	public MainCanvas game;
	public TransformFactory transformFactory;
	/**
	 * Ball position in whole units for collision use. moveBall writes posX, posY and posZ shifted
	 * right by 12 into it after every substep.
	 */
	public Vector3D ballPosition;
	/**
	 * Ball collider extents. The power-up and expiry paths change them from the initial 10, 10, 10
	 * to 10, 5, 5.
	 */
	public Vector3D ballSize;
	/**
	 * Box that stepBall tests against the walls and the paddle, and that handleInput tests against
	 * every brick collider.
	 */
	public BoundingBox collider;
	/**
	 * Rebuilt on every handleInput and paint as baseTransform multiplied by a translation to the
	 * ball, then handed to layout.
	 */
	public AffineTrans worldTransform;
	public FigureLayout layout;
	/**
	 * Camera view obtained from game.camera.buildView() in initialize. Every ball and hit-effect
	 * translation is multiplied by it.
	 */
	public AffineTrans baseTransform;
	public Effect3D effect;
	public AffineTrans layoutTransform;
	/**
	 * Ball coordinates in fixed point with 12 fractional bits, so 100 units is stored as 409600.
	 * Every reader shifts right by 12 or divides by 4096 to get whole units.
	 */
	public int posX;
	public int posY;
	public int posZ;
	/**
	 * Fixed-point position of the most recent bounce, copied in stepBall; paint draws the hit
	 * effect there rather than at the ball.
	 */
	public int savedX;
	public int savedY;
	public int savedZ;
	/**
	 * Kind of drop to spawn when a brick breaks. Value 20 arms the level warp, and the other
	 * values select the spawn branches near the end of handleInput. Values 0, 1, 7 and 9 spawn
	 * nothing.
	 */
	public int powerupType = 0;
	/**
	 * Previous random roll, which the retry logic tries to avoid repeating.
	 */
	public int lastPowerupType = 0;
	/**
	 * A broken brick spawns a drop only while this equals 6. Values above 6 wrap back to 0, and
	 * the tutorial forces it to 6.
	 */
	public int dropCounter;
	/**
	 * Direction of travel. moveBall mirrors it at surfaces, rebuilds it at the paddle and shifts
	 * it left by 2 to get each substep's displacement.
	 */
	public Vector3D velocity;
	public Vector3D scale;
	/**
	 * Pending bounce code, set by the collision tests and consumed by the next moveBall. The codes
	 * are: 1 floorBox, 2 wallLeft, 3 wallRight, 4 frontBox, 5 backBox, 6 the paddle box
	 * worldState.motion, 7 a brick, and 0 for none.
	 */
	public int moveDirection = 0;
	/**
	 * Code of the last bounce applied. stepBall will not queue the same code twice in a row, so a
	 * ball that still overlaps a surface right after bouncing off it is not turned back into it.
	 */
	public int lastDirection = 0;
	/**
	 * Counts stepBall calls that ended with a bounce queued. In world 0 the hit effect is drawn
	 * only once this exceeds 1.
	 */
	public int moveCount = 0;
	public int floorHit = 0;
	/**
	 * Substeps per frame in stepBall, which sets ball speed. It is 5 normally, 7 after the
	 * accelerate pickup and 3 after the decelerate pickup, and update puts it back to 5.
	 */
	public int maxSteps = 5;
	/**
	 * Paddle touches counted by stepBall. In the tutorial, more than 4 sets powerupType to 1.
	 */
	public int touchCount = 0;
	/**
	 * Scratch normal for the wall and box reflections; moveBall zeroes it after each substep.
	 */
	public Vector3D normal;
	/**
	 * Scratch displacement for one substep; moveBall zeroes it after adding it to the position.
	 */
	public Vector3D delta;
	/**
	 * Set while 6 or 7 bricks remain below level 40. The next drop then becomes the level-warp
	 * model, and spawning that model clears this flag.
	 */
	public boolean warping;
	/**
	 * The ball steps and collides with bricks only while this is true. While it is false, the ball
	 * follows the paddle instead.
	 */
	public boolean paused;
	/**
	 * When true, the ball stops tracking paddleX in the paddle-follow block.
	 */
	public boolean finished;
	public int ambientColor = 83898400;
	public int shadowColor = 83890192;
	public int[] lightDirection = new int[] { 0, 0, 0 };
	/**
	 * Passed to renderPrimitives when drawing the ball. Power-ups rewrite entries 3 to 6, resets
	 * write 25 into entries 0 and 1, and both expiry and update restore entries 3 to 6 to 194,
	 * 172, 222, 198.
	 */
	public int[] material = new int[] { 30, 30, 0x00000800, 194, 172, 222, 198, 0 };
	public int[] offset = new int[] { 0, 0, 4096 };
	public int[] fillColor = new int[] { 16777215 };
	/**
	 * Used instead of shadowColor when drawing the hit effect.
	 */
	public final int renderFlags = 67121168;
	/**
	 * Four corners of a 40 by 40 square lying flat at y = 0, drawn as the hit effect.
	 */
	public int[] paddleVertices;

	/**
	 * Each of these arrays holds four corner pairs of an axis-aligned rectangle, 16 wide and 13
	 * high except the last one, which is 7 high. paint picks one of them per world id.
	 */
	public int[] paddleFrameA;
	public int[] paddleFrameB;
	public int[] paddleFrameC;
	public int[] paddleFrameD;
	public int[] paddleFrameE;
	public int[] paddleFrameF;
	/**
	 * Separate layout for the hit effect, so its transform does not disturb the ball's layout.
	 */
	public FigureLayout paddleBase;
	public AffineTrans paddleTransform;
	public AffineTrans paddleBaseTransform;
	/**
	 * Paint calls since the last bounce. stepBall sets it to 0 and paint adds 1 while drawing, so
	 * the effect shows for two paint calls. initialize starts it at 10 so nothing shows before the
	 * first bounce.
	 */
	public int renderCount;
	/**
	 * Copy of moveDirection after each substep's tests; a nonzero value ends the substep loop.
	 */
	public int lastAction;
	/**
	 * Raised when every brick is broken or the warp drop is caught; update clears it on balls[0].
	 */
	public boolean levelCleared;
	public boolean ballLost;
	/**
	 * Seventeen durations in seconds, addressed by timedPowerup minus one.
	 */
	public int[] timeLimits;
	/**
	 * Wall-clock milliseconds at which the current timed power-up was caught.
	 */
	public long timerStart;
	public long pausedAt;
	/**
	 * Remaining seconds of the timed power-up, recomputed each frame while countdownActive is
	 * true.
	 */
	public long countdown;
	public boolean countdownActive;
	/**
	 * Which timed effect is running: 10, 12 or 14 as set by the pickups, or 0 for none. It indexes
	 * timeLimits after subtracting one, so it must be between 1 and 17 whenever countdownActive is
	 * true.
	 */
	public int timedPowerup;
	public boolean ready;
	public Random random;
	public boolean waiting;

	/**
	 * Bricks not yet broken, recomputed at the start of every handleInput.
	 */
	int bricksLeft;

	/**
	 * True while any drop is still falling. Catching or losing a drop clears it, and it is set
	 * again if any slot remains active.
	 */
	boolean powerupRunning;

	int frame;

	/**
	 * Fills the hit-effect geometry and allocates the 17-entry timeLimits before initialize writes
	 * them. canvas is stored first because initialize reads from it.
	 */
	public BallController(MainCanvas canvas) {
		paddleVertices = new int[] { -20, 0, 20, 20, 0, 20, 20, 0, -20, -20, 0, -20 };
		paddleFrameA = new int[] { 190, 113, 206, 113, 206, 126, 190, 126 };
		paddleFrameB = new int[] { 222, 113, 238, 113, 238, 126, 222, 126 };
		paddleFrameC = new int[] { 206, 113, 222, 113, 222, 126, 206, 126 };
		paddleFrameD = new int[] { 238, 113, 254, 113, 254, 126, 238, 126 };
		paddleFrameE = new int[] { 205, 126, 221, 126, 221, 139, 205, 139 };
		paddleFrameF = new int[] { 205, 141, 221, 141, 221, 148, 205, 148 };
		timeLimits = new int[17];
		ready = true;
		game = canvas;
		layoutTransform = new AffineTrans();
		normal = new Vector3D();
		delta = new Vector3D(0, 0, 0);
		initialize();
	}


	/**
	 * Resets the motion state and builds the render objects. Anything that throws inside the try
	 * is swallowed, leaving the later fields of that block at their earlier values, but the layout
	 * setup after the block still runs.
	 */
	public void initialize() {
		try {
			frame = 0;
			waiting = false;
			random = new Random();
			velocity = new Vector3D(0, 0, 0);
			scale = new Vector3D(2, 2, 2);
			countdown = 0;
			countdownActive = false;
			powerupType = 0;
			timedPowerup = 0;
			dropCounter = 0;
			paused = false;
			// Built from the fixed-point fields as they stand, which are all 0 on first
			// construction; moveBall later overwrites it in whole units.
			ballPosition = new Vector3D(posX, posY, posZ);
			ballSize = new Vector3D(10, 10, 10);
			collider = new BoundingBox(ballPosition, ballSize, 0);

			// Camera view captured once here and reused for every transform; later camera changes
			// are not seen until initialize runs again.
			baseTransform = game.camera.buildView();

		} catch (Exception e) {

		}
		transformFactory = new TransformFactory();

		effect = new Effect3D();
		effect.setShadingType(0);

		worldTransform = new AffineTrans();
		worldTransform.setIdentity();

		layout = new FigureLayout();
		layout.setAffineTrans(layoutTransform);
		// Perspective uses the canvas clip planes and the screen size shifted left by 12. The
		// projection center is the middle of the screen.
		layout.setPerspective(game.nearClip, game.farClip, MainCanvas.screenWidth << 12, MainCanvas.screenHeight << 12);
		layout.setCenter(MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2);

		// Starts above 1, so paint draws no hit effect before stepBall records a bounce.
		renderCount = 10;
		// The hit effect gets its own pair of transforms and layout, set up the same way as the
		// ball's.
		paddleBaseTransform = new AffineTrans();
		paddleTransform = new AffineTrans();
		paddleBaseTransform.setIdentity();
		paddleTransform.setIdentity();
		paddleBase = new FigureLayout();
		paddleBase.setAffineTrans(paddleBaseTransform);
		paddleBase.setPerspective(game.nearClip, game.farClip, MainCanvas.screenWidth << 12, MainCanvas.screenHeight << 12);
		paddleBase.setCenter(MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2);

		// The launch direction is straight along +y. unit() rescales it to the library's
		// fixed-point unit length, so each later shift gives a fixed substep size.
		velocity.x = 0;
		velocity.y = 1;
		velocity.z = 0;
		velocity.unit();
		// durations in seconds, indexed by timedPowerup - 1
		timeLimits[0] = 0;
		timeLimits[1] = 0;
		timeLimits[2] = 0;
		timeLimits[3] = 0;
		timeLimits[4] = 0;
		timeLimits[5] = 0;
		timeLimits[6] = 0;
		timeLimits[7] = 0;
		timeLimits[8] = 0;
		// Entry 9 belongs to timedPowerup 10, set by the slot3 pickup: 30 seconds.
		timeLimits[9] = 30;
		timeLimits[10] = 0;
		// Entry 11 belongs to timedPowerup 12, set by the slot17 pickup: 60 seconds.
		timeLimits[11] = 60;
		timeLimits[12] = 0;
		// Entry 13 belongs to timedPowerup 14, set by the slot10 pickup: 30 seconds.
		timeLimits[13] = 30;
		timeLimits[14] = 0;
		timeLimits[15] = 0;
		timeLimits[16] = 0;

		finished = false;
	}

	/**
	 * Runs one frame of ball logic in a fixed order: arm the warp, drop lost power-ups, tick the
	 * timed effect, move the ball with the paddle, apply caught power-ups, step the ball and
	 * resolve brick hits, then rebuild the transform. Because pickups are applied before the ball
	 * steps, a timed effect caught this frame already changes this frame's brick hits.
	 */
	public void handleInput() {
		// Example: 50 bricks with 44 broken leaves 6, which arms the warp on any level below 40.
		// The check repeats every frame while 6 or 7 bricks remain.
		bricksLeft = game.brickField.brickCount - game.brickField.brokenCount;
		if (bricksLeft > 5 && bricksLeft < 8 && game.brickField.level < 40) {
			powerupType = 20; // level warp
			warping = true;
		}

		// drop power-ups that fell out of the playfield
		if (game.playerState.slot4Y < -170) {
			// Clearing the active flag also frees the slot, so that kind can spawn again from a
			// later brick.
			game.playerState.slot4Active = false;
			powerupRunning = false;
		}

		if (game.playerState.slot12Y < -170) {
			game.playerState.slot12Active = false;
			powerupRunning = false;
		}

		if (game.playerState.slot5Y < -170) {
			game.playerState.slot5Active = false;
			powerupRunning = false;
		}

		if (game.playerState.slot13Y < -170) {
			game.playerState.slot13Active = false;
			powerupRunning = false;
		}
		if (game.playerState.slot16Y < -170) {
			game.playerState.slot16Active = false;
			powerupRunning = false;
		}
		if (game.playerState.slot1Y < -170) {
			game.playerState.slot1Active = false;
			powerupRunning = false;
		}
		if (game.playerState.slot18Y < -170) {
			game.playerState.slot18Active = false;
			powerupRunning = false;
		}
		if (game.playerState.slot11Y < -170) {
			game.playerState.slot11Active = false;
			powerupRunning = false;
		}
		if (game.playerState.slot3Y < -170) {
			game.playerState.slot3Active = false;
			powerupRunning = false;
		}
		if (game.playerState.slot14Y < -170) {
			game.playerState.slot14Active = false;
			powerupRunning = false;
		}
		if (game.playerState.slot17Y < -170) {
			game.playerState.slot17Active = false;
			powerupRunning = false;
		}
		if (game.playerState.slot9Y < -170) {
			game.playerState.slot9Active = false;
			powerupRunning = false;
		}
		if (game.playerState.slot10Y < -170) {
			game.playerState.slot10Active = false;
			powerupRunning = false;
		}
		if (game.playerState.slot8Y < -170) {
			game.playerState.slot8Active = false;
			powerupRunning = false;
		}
		if (game.playerState.slot6Y < -170) {
			game.playerState.slot6Active = false;
			powerupRunning = false;
		}
		if (game.playerState.slot2Y < -170) {
			game.playerState.slot2Active = false;
			powerupRunning = false;
		}

		// Ticks only while the game is not hidden and the scene is in state 6. Elapsed time comes
		// from the wall clock and timerStart, so time spent while the check is skipped still
		// counts once it resumes.
		if (countdownActive && !game.wasHidden) {
			if (PlayScene.state == 6) {
				// Example: timedPowerup 12 reads timeLimits[11], which is 60. At 61000 ms after
				// timerStart, integer division gives 61 and countdown becomes -1, which ends the
				// effect.
				countdown = timeLimits[timedPowerup - 1] - (System.currentTimeMillis() - timerStart) / 1000;
				if (countdown < 0) {
					// Expiry undoes every timed effect together: the power and super flags,
					// sticky, the ball texture entries, the paddle bar corners and the ball
					// collider size.
					countdownActive = false;
					timedPowerup = 0;
					game.playerState.flag9 = true;
					game.playerState.superIonCollected = false;
					game.playerState.powerIonCollected = false;
					game.playerState.stickyPending = false;
					game.playerState.ballHeld = false;
					game.worldState.sticky = 0;
					material[3] = 194;
					material[4] = 172;
					material[5] = 222;
					material[6] = 198;

					// Default paddle bar corners, the same values the slot18 pickup restores.
					game.worldState.barTexCoords[0] = 186;
					game.worldState.barTexCoords[1] = 0;
					game.worldState.barTexCoords[2] = 198;
					game.worldState.barTexCoords[3] = 0;
					game.worldState.barTexCoords[4] = 198;
					game.worldState.barTexCoords[5] = 80;
					game.worldState.barTexCoords[6] = 186;
					game.worldState.barTexCoords[7] = 80;
					ballPosition.setX(posX);
					ballPosition.setY(posY);
					ballPosition.setZ(posZ);

					ballSize.setX(10);
					ballSize.setY(5);
					ballSize.setZ(5);
					collider.setPosition(ballPosition, 1);
					collider.setSize(ballSize);
					// In captured mode the paddle also returns to width 40 and is recentred to
					// paddleX + 20 minus half the motion box width; for example, paddleX 100 with
					// width 40 gives 100.
					if (game.worldState.captured) {
						game.worldState.scale.setX(40);

						game.worldState.position.setX(game.worldState.paddleX + 20
								- (game.worldState.motion.size.getX() >> 1));
						game.worldState.position.setZ(-10);
						game.worldState.position.setY(-110);
						game.worldState.motion.setPosition(game.worldState.position, 0);
					}
				}
			}

		}
		// Tutorial only: after more than four paddle touches, the ball's drop type becomes 1.
		if (game.inTutorial) {
			if (touchCount > 4) {
				powerupType = 1;
			}
		}

		// Paddle-follow block. It runs while the ball is not in flight, or while it is held on a
		// sticky paddle.
		if ((!paused) || ((game.playerState.ballHeld) && (game.worldState.sticky == 1))) {
			if ((game.worldState.serveMode < 1) && (!paused) && (!finished)) {
				// Locks x to the paddle, converted into fixed point.
				posX = game.worldState.paddleX << 12;
				// posZ moves with paddle speed only while it is inside 10 to 170 units before the
				// step (696320 is 170 << 12), so a single step can pass either bound slightly.
				// Tutorial stage 7 freezes it.
				if ((game.worldState.paddleSpeed > 0) && (game.tutorial.stage != 7)
						&& (posZ < 696320)) {
					posZ += game.worldState.paddleSpeed << 12;
				}
				if ((game.worldState.paddleSpeed < 0) && (game.tutorial.stage != 7) && (posZ > 10 << 12)) {
					posZ += game.worldState.paddleSpeed << 12;
				}
			}
			if (game.worldState.serveMode > 0) {
				// The shift binds looser than the subtraction, so this is (185 - (int)(0.30769232
				// * paddleZ + 10)) << 12. For example, paddleZ 130 gives 185 - 50 = 135 units.
				posZ = 185 - (int) (0.30769232F * (game.worldState.paddleZ - 0) + 10.0F) << 12;
			}
		}
		// Shows the current drop type in the canvas's alternate text.
		game.placeholderTextAlt = Integer.toString(powerupType);

		// Each pickup block fires when its slot collider overlaps worldState.motion, the box
		// stepBall treats as the paddle, and the slot is active. The usual steps are: add score,
		// apply the effect with a collected flag raised around it, deactivate the slot, move its
		// collider to the origin, play the pickup sound and bump the counter that the spawn code
		// caps at 2.
		if (game.playerState.slot1Collider.intersects(game.worldState.motion) && (game.playerState.slot1Active)) {
			game.gameScene.hud.score += 50;
			game.playerState.cloneCollected = true;
			// cloneCollected is true only while this call runs and is cleared right after.
			game.gameScene.addBall(0);
			game.playerState.slot1Active = false;
			game.playerState.cloneCollected = false;
			playSound();
			game.playerState.clonePickups++;
			powerupRunning = false;
		}
		if (game.playerState.slot2Collider.intersects(game.worldState.motion) && (game.playerState.slot2Active)) {
			game.gameScene.hud.score += 50;
			// Sets the ball's material entries 0 and 1 to 25 and its collider to 10, 5, 5. Unlike
			// most pickups, this one bumps no counter here.
			material[0] = 25;
			material[1] = 25;
			game.playerState.smallBallCollected = true;
			ballPosition.setX(posX);
			ballPosition.setY(posY);
			ballPosition.setZ(posZ);
			ballSize.setX(10);
			ballSize.setY(5);
			ballSize.setZ(5);
			collider.setPosition(ballPosition, 1);
			collider.setSize(ballSize);
			game.playerState.slot2Active = false;
			game.playerState.smallBallCollected = false;
			game.playerState.slot2Collider.setPosition(new Vector3D(0, 0, 0), 0);
			playSound();
			powerupRunning = false;
		}

		if (game.playerState.slot3Collider.intersects(game.worldState.motion)
				&& (game.playerState.slot3Active)) {
			game.playerState.ballHeld=false;
			// Starts timed effect 10, which lasts timeLimits[9] = 30 seconds and recolors entries
			// 3 to 6. Expiry restores them.
			countdownActive = true;
			timedPowerup = 10;
			timerStart = System.currentTimeMillis();
			game.playerState.powerIonCollected = true;
			game.gameScene.hud.score += 100;
			material[3] = 194;
			material[4] = 201;
			material[5] = 222;
			material[6] = 226;

			game.playerState.powerIonCollected = false;
			game.playerState.slot3Active = false;
			game.playerState.slot3Collider.setPosition(new Vector3D(0, 0, 0), 0);
			playSound();
			powerupRunning = false;
		}

		if (game.playerState.slot4Collider.intersects(game.worldState.motion)
				&& (game.playerState.slot4Active)) {
			// Worth 5000 points, and it ends the level at once by flagging levelCleared on
			// balls[0], updating scene 8 and switching to it. At world 7, level 40, it also marks
			// all worlds complete.
			game.gameScene.hud.score += 5000;
			if (!game.inTutorial) {
				game.playerState.levelWarpCollected = true;
			}
			if (game.gameScene.worldId == 7 && game.brickField.level == 40) {
				MainCanvas.allWorldsCompleted = true;
			}
			game.playerState.levelWarpCollected = false;
			game.playerState.slot4Active = false;
			game.playerState.slot4Collider.setPosition(new Vector3D(0, 0, 0), 0);
			playSound();
			game.stopMusic();
			powerupRunning = false;
			game.balls[0].levelCleared = true;
			game.scenes[8].update();
			game.currentScene = 8;
		}
		if (game.playerState.slot5Collider.intersects(game.worldState.motion)
				&& (game.playerState.slot5Active)) {
			game.gameScene.hud.score += 500;
			game.playerState.oneUpCollected = true;
			// Adds one life in addition to the 500 points.
			game.gameScene.lives++;
			game.playerState.slot5Active = false;
			game.playerState.oneUpCollected = false;
			game.playerState.slot5Collider.setPosition(new Vector3D(0, 0, 0), 0);
			playSound();
			game.playerState.oneUpPickups++;
			powerupRunning = false;
		}

		if (game.playerState.slot6Collider.intersects(game.worldState.motion)
				&& (game.playerState.slot6Active)) {
			game.gameScene.hud.score += 50;
			game.playerState.flag9 = true;

			// Sets the ball's material entries 0 and 1 to 25 and its collider to 10, 5, 5.
			material[0] = 25;
			material[1] = 25;
			ballPosition.setX(posX);
			ballPosition.setY(posY);
			ballPosition.setZ(posZ);
			ballSize.setX(10);
			ballSize.setY(5);
			ballSize.setZ(5);
			collider.setPosition(ballPosition, 1);
			collider.setSize(ballSize);
			game.playerState.slot6Active = false;
			game.playerState.flag9 = false;
			game.playerState.slot6Collider.setPosition(new Vector3D(0, 0, 0), 0);
			playSound();
			game.playerState.normalBallPickups++;
			powerupRunning = false;
		}
		if (game.playerState.slot8Collider.intersects(game.worldState.motion)
				&& (game.playerState.slot8Active)) {
			game.gameScene.hud.score += 50;
			game.playerState.accelerateCollected = true;
			// Raises substeps per frame from the default 5 to 7, making the ball 40 percent
			// faster.
			maxSteps = 7;
			if (maxSteps < 7) {
				maxSteps = 7;
			}

			game.playerState.slot8Active = false;
			game.playerState.accelerateCollected = false;
			game.playerState.slot8Collider.setPosition(new Vector3D(0, 0, 0), 0);
			playSound();
			game.playerState.acceleratePickups++;
			powerupRunning = false;
		}
		if (game.playerState.slot9Collider.intersects(game.worldState.motion)
				&& (game.playerState.slot9Active)) {
			game.gameScene.hud.score += 50;

			game.playerState.decelerateCollected = true;
			// Lowers substeps per frame to 3, which is 60 percent of normal speed.
			maxSteps = 3;
			if (maxSteps > 5) {
				maxSteps = 5;
			}

			game.playerState.slot9Active = false;
			game.playerState.decelerateCollected = false;
			game.playerState.slot9Collider.setPosition(new Vector3D(0, 0, 0), 0);
			playSound();
			game.playerState.deceleratePickups++;
			powerupRunning = false;
		}

		if (game.playerState.slot10Collider
				.intersects(game.worldState.motion)
				&& (game.playerState.slot10Active)) {
			game.playerState.ballHeld=false;
			// Starts timed effect 14 for 30 seconds. While it runs, bricks break in one hit and
			// the ball passes through them.
			countdownActive = true;
			timedPowerup = 14;
			timerStart = System.currentTimeMillis();

			game.gameScene.hud.score += 100;
			material[3] = 194;
			material[4] = 228;
			material[5] = 222;
			material[6] = 252;
			game.playerState.superIonCollected = true;

			game.playerState.slot10Active = false;
			game.playerState.superIonCollected = false;
			game.playerState.slot10Collider.setPosition(new Vector3D(0, 0, 0), 0);
			playSound();
			powerupRunning = false;
		}
		if (game.playerState.slot11Collider.intersects(game.worldState.motion)
				&& (game.playerState.slot11Active)) {
			// Adds HUD item 0 with no score change.
			game.playerState.chargeActive = true;
			game.gameScene.hud.addItem(0);
			game.playerState.slot11Active = false;
			game.playerState.chargeActive = false;
			game.playerState.slot11Collider
					.setPosition(new Vector3D(0, 0, 0), 0);
			playSound();
			game.playerState.chargeItemPickups++;
			powerupRunning = false;
		}
		if (game.playerState.slot18Collider.intersects(game.worldState.motion)
				&& (game.playerState.slot18Active)) {
			// Switching countdownActive off stops the timer here, so the expiry block does not run
			// for the cancelled effect. This pickup restores only sticky and the paddle, choosing
			// between bar corners and model scale by captured mode.
			countdownActive = false;
			game.worldState.sticky = 0;
			game.playerState.ballHeld=false;
			game.gameScene.hud.score += 50;
			game.playerState.normalPaddleCollected = true;
			if (!game.worldState.captured) {
				game.worldState.barTexCoords[0] = 186;
				game.worldState.barTexCoords[1] = 0;
				game.worldState.barTexCoords[2] = 198;
				game.worldState.barTexCoords[3] = 0;
				game.worldState.barTexCoords[4] = 198;
				game.worldState.barTexCoords[5] = 80;
				game.worldState.barTexCoords[6] = 186;
				game.worldState.barTexCoords[7] = 80;
				game.worldState.barOffset = 37;
				game.worldState.barExtent = 27;
				game.worldState.sticky = 0;
			} else if (game.worldState.captured) {
				// The x scale is (level + 1) * -3000, for example -6000 at level 1.
				game.worldState.paddleModel.setScale((game.worldState.level + 1) * -3000, 4096, 4096);
				game.worldState.modeIndex = 0;
				game.worldState.scale.setX(40);
				game.worldState.position.setX(game.worldState.paddleX + 20
						- (game.worldState.motion.size.getX() >> 1));
				game.worldState.position.setZ(-10);
				game.worldState.position.setY(-150);
				game.worldState.motion.setPosition(game.worldState.position, 0);

			}
			game.playerState.slot18Active = false;
			game.playerState.normalPaddleCollected = false;
			game.playerState.slot18Collider
					.setPosition(new Vector3D(0, 0, 0), 0);
			playSound();
			game.playerState.normalPaddlePickups++;
			powerupRunning = false;
		}
		if (game.playerState.slot12Collider.intersects(game.worldState.motion)
				&& (game.playerState.slot12Active)) {
			if (!game.inTutorial) {
				game.gameScene.hud.score += 100;
			}
			game.playerState.expandCollected = true;
			game.playerState.expandPending = true;
			// Grows the paddle through worldState.raiseLevel. In captured mode it also selects
			// mode index 2.
			game.worldState.expanding = true;
			game.worldState.raiseLevel();
			game.playerState.slot12Active = false;
			if (game.worldState.captured) {
				game.worldState.modeIndex = 2;
			}
			game.playerState.expandCollected = false;
			game.playerState.slot12Active = false;
			game.playerState.slot12Collider
					.setPosition(new Vector3D(0, 0, 0), 0);
			playSound();
			game.playerState.expandPickups++;
			powerupRunning = false;
		}
		if (game.playerState.slot13Collider.intersects(game.worldState.motion)
				&& (game.playerState.slot13Active)) {
			// Shrinks the paddle through raiseShrinkLevel, selecting mode index 3 in captured
			// mode. In the tutorial it makes the next drop type 14.
			game.gameScene.hud.score += 100;
			if (game.inTutorial) {
				powerupType = 14;
			}
			game.playerState.shrinkCollected = true;
			game.playerState.flag4 = true;
			game.worldState.shrinking = true;
			game.worldState.raiseShrinkLevel();
			if (game.worldState.captured) {
				game.worldState.modeIndex = 3;
			}
			game.playerState.slot13Active = false;
			game.playerState.shrinkCollected = false;
			game.playerState.flag4 = false;
			game.playerState.slot13Collider
					.setPosition(new Vector3D(0, 0, 0), 0);
			playSound();
			game.playerState.shrinkPickups++;
			powerupRunning = false;
		}

		if (game.playerState.slot14Collider.intersects(game.worldState.motion)
				&& (game.playerState.slot14Reset == 0)) {
			game.playerState.horizontalCollected = true;
			game.playerState.slot14Reset++;
			game.gameScene.hud.addItem(3);
			game.playerState.slot14Active = false;
			playSound();
			game.playerState.horizontalPickups++;
			powerupRunning = false;
		}
		if (game.playerState.slot15Collider.intersects(game.worldState.motion)
				&& (game.playerState.slot15Active)) {
			// Adds HUD item 3 and bumps slot15Reset. It has no score or pickup counter.
			game.playerState.requestFlag4 = true;
			game.playerState.slot15Reset++;
			game.gameScene.hud.addItem(3);
			game.playerState.slot15Active = false;
			game.playerState.requestFlag4 = false;
			game.playerState.slot15Collider
					.setPosition(new Vector3D(0, 0, 0), 0);
			playSound();
			powerupRunning = false;
		}

		if (game.playerState.slot16Collider.intersects(game.worldState.motion)
				&& (game.playerState.slot16Active)) {
			// Re-arms three launchers, clears their destroyed flags and requests 3. The collider
			// is replaced by a zero-size box at the origin instead of being moved.
			game.playerState.launcherCount=3;
			game.playerState.launcherIndex = -1;
			game.playerState.launcherDestroyed[2] = false;
			game.playerState.launcherDestroyed[1] = false;
			game.playerState.launcherDestroyed[0] = false;
			game.playerState.pendingRequest = 3;
			game.gameScene.hud.addItem(2);
			game.playerState.slot16Active = false;
			game.playerState.slot16Collider = new BoundingBox(new Vector3D(0, 0, 0),
					new Vector3D(0, 0, 0), 0);
			playSound();
			game.playerState.missilePickups++;
			powerupRunning = false;
		}

		if (game.playerState.slot17Collider.intersects(game.worldState.motion)
				&& (game.playerState.slot17Active)) {
			// Starts timed effect 12, which lasts 60 seconds, and sets paddle mode 1 with
			// stickyPending.
			countdownActive = true;
			timedPowerup = 12;
			timerStart = System.currentTimeMillis();
			game.gameScene.hud.score += 200;
			game.playerState.stickyPending = true;
			game.playerState.slot17Active = false;
			game.worldState.modeIndex = 1;
			game.playerState.slot17Collider.setPosition(new Vector3D(0, 0, 0), 0);
			playSound();
			game.playerState.stickyPickups++;
			powerupRunning = false;
		}
		// Any slot still active marks a drop in progress, which overrides the clears made above.
		if (game.playerState.slot4Active || game.playerState.slot16Active || game.playerState.slot5Active
				|| game.playerState.slot12Active || game.playerState.slot13Active || game.playerState.slot18Active
				|| game.playerState.slot10Active || game.playerState.slot3Active || game.playerState.slot9Active
				|| game.playerState.slot8Active || game.playerState.slot6Active || game.playerState.slot2Active
				|| game.playerState.slot1Active || game.playerState.slot17Active || game.playerState.slot11Active
				|| game.playerState.slot14Active) {
			powerupRunning = true;
		}

		// While sticky is 1 outside serve mode, posZ follows the paddle regardless of paused,
		// within the same 10 to 170 unit window.
		if ((game.worldState.sticky == 1) && (game.worldState.serveMode < 1)) {
			if ((game.worldState.paddleSpeed > 0) && (posZ < 696320)) {
				posZ += game.worldState.paddleSpeed << 12;
			}
			if ((game.worldState.paddleSpeed < 0) && (posZ > 10 << 12)) {
				posZ += game.worldState.paddleSpeed << 12;
			}
		}

		// In serve mode with sticky set, x advances by the paddle speed while posX is below 150.
		if (game.worldState.sticky == 1) {
			if ((game.worldState.serveMode > 0) && (game.worldState.paddleSpeed > 0) && (posX < 150))
				posX += game.worldState.paddleSpeed;
		}
		// Outside the tutorial, the tutorial object is always marked ready.
		if (!game.inTutorial) {
			game.tutorial.ready = true;
		}

		// All bricks broken: the ball stops stepping and the level is flagged as cleared.
		if ((game.brickField.brokenCount == game.brickField.brickCount)) {
			paused = false;
			levelCleared = true;
			if (game.gameScene.worldId == 7 && game.brickField.level == 40) {
				MainCanvas.allWorldsCompleted = true;
			}
		}

		// Ball in flight: advance it, rebuild its transform, then test it against every brick. Any
		// exception inside is swallowed and skips the rest of this frame's brick checks.
		if (paused) {
			try {

				stepBall();
				worldTransform.setIdentity();

				worldTransform = transformFactory.translation(posX >> 12, posY >> 12, posZ >> 12);
				worldTransform.mul(baseTransform, worldTransform);
				layout.setAffineTrans(worldTransform);
				// A ball touching several active bricks in one frame hits each of them, and each
				// hit may queue bounce 7.
				for (int index2 = 0; index2 < game.brickField.brickCount; index2++) {
					if (collider.intersects(game.brickField.colliders[index2])) {
						if (game.brickField.bricks[index2].active) {

							// Brick types 22 to 24 and 31 to 33 get an animation on every hit,
							// before their hit count is reduced.
							if (game.brickField.types[index2] == 22 || game.brickField.types[index2] == 23 || game.brickField.types[index2] == 24 || game.brickField.types[index2] == 31 || game.brickField.types[index2] == 32 || game.brickField.types[index2] == 33) {
								game.brickField.animateBrick(index2);

							}

							game.playerState.levelWarpCollected = false;
							game.playerState.oneUpCollected = false;
							game.playerState.shrinkCollected = false;
							game.playerState.cloneCollected = false;
							if (game.inTutorial) {
								// Tutorial stages 5, 7, 8 and 9 clear paused on balls[0] when a
								// brick is touched. Stages 8 and 9 also choose the drop type, and
								// stage 7 moves the tutorial to phase 2.
								switch (game.tutorial.stage) {
								case 5:
									game.balls[0].paused = false;
									break;
								case 7:
									game.balls[0].paused = false;
									game.tutorial.phase = 2;

									break;
								case 9:
									game.balls[0].paused = false;
									powerupType = 11;
									break;
								case 8:
									game.balls[0].paused = false;
									powerupType = 2;
									break;
								default:

									break;
								}

							}
							// Restarts the brick sound once per hit, but only in play state 6.
							if (PlayScene.state == 6) {
								game.music[8].stop();
								game.music[8].setLoopCount(1);
								game.music[8].play();
							}
							// scale serves as the remaining hit count and loses one per hit. Types
							// 25 to 27 break at once.
							game.brickField.bricks[index2].scale--;
							if (game.brickField.types[index2] == 25 || game.brickField.types[index2] == 26 || game.brickField.types[index2] == 27) {
								game.brickField.bricks[index2].scale = 0;
							}
							// Moves the brick field's effect to the hit brick.
							game.brickField.effect.setPosX(game.brickField.positions[index2].getX());
							game.brickField.effect.setPosY(game.brickField.positions[index2].getY());
							game.brickField.effect.setPosZ(game.brickField.positions[index2].getZ());
							// Queues a brick bounce unless superIonCollected is set. moveBall's
							// code 7 reverses only motion along +y.
							if (!game.playerState.superIonCollected) {
								moveDirection = 7;
							}
							// With timed effect 14 running, the ball passes through: there is no
							// bounce and the brick breaks at once.
							if (timedPowerup == 14) {
								moveDirection = 0;
								game.brickField.bricks[index2].scale = 0;

							}

							// With timed effect 10 running, types 22 to 24 break in one hit and
							// still bounce.
							if (timedPowerup == 10) {
								if (game.brickField.types[index2] == 22 || game.brickField.types[index2] == 23 || game.brickField.types[index2] == 24) {
									moveDirection = 7;
									game.brickField.bricks[index2].scale = 0;
								}

							}

							// Brick broken. Outside the tutorial it scores by type: 10 for types 1
							// to 19, 20 for 22 to 24 and 28, 30 for 31 to 34, 40 for 25 to 27, and
							// 100 for any other type. The brick is then removed.
							if (game.brickField.bricks[index2].scale == 0) {
								if (!game.inTutorial) {
								switch (game.brickField.types[index2]) {
								case 31:
								case 32:
								case 33:
								case 34: {
									game.gameScene.hud.score += 30;
									break;
								}
								case 1: {
									game.gameScene.hud.score += 10;
									break;
								}
								case 2: {
									game.gameScene.hud.score += 10;
									break;
								}
								case 3: {
									game.gameScene.hud.score += 10;
									break;
								}
								case 4: {
									game.gameScene.hud.score += 10;
									break;
								}
								case 5: {
									game.gameScene.hud.score += 10;
									break;
								}
								case 6: {
									game.gameScene.hud.score += 10;
									break;
								}
								case 7: {
									game.gameScene.hud.score += 10;
									break;
								}
								case 8: {
									game.gameScene.hud.score += 10;
									break;
								}
								case 9: {
									game.gameScene.hud.score += 10;
									break;
								}
								case 10: {
									game.gameScene.hud.score += 10;
									break;
								}
								case 11: {
									game.gameScene.hud.score += 10;
									break;
								}
								case 12: {
									game.gameScene.hud.score += 10;
									break;
								}
								case 13: {
									game.gameScene.hud.score += 10;
									break;
								}
								case 14: {
									game.gameScene.hud.score += 10;
									break;
								}
								case 15: {
									game.gameScene.hud.score += 10;
									break;
								}
								case 16: {
									game.gameScene.hud.score += 10;
									break;
								}
								case 17: {
									game.gameScene.hud.score += 10;
									break;
								}
								case 18: {
									game.gameScene.hud.score += 10;
									break;
								}
								case 19: {
									game.gameScene.hud.score += 10;
									break;
								}

								case 22: {
									game.gameScene.hud.score += 20;
									break;
								}
								case 23: {
									game.gameScene.hud.score += 20;
									break;
								}
								case 24: {
									game.gameScene.hud.score += 20;
									break;
								}

								case 25: {
									game.gameScene.hud.score += 40;
									break;
								}
								case 26: {
									game.gameScene.hud.score += 40;
									break;
								}
								case 27: {
									game.gameScene.hud.score += 40;
									break;
								}
								case 28: {
									game.gameScene.hud.score += 20;

									break;
								}

								default: {
									game.gameScene.hud.score += 100;
									break;
								}

								}
								}
								game.brickField.destroyBrick(index2);

								// In captured mode, the remaining bricks are settled after every
								// removal.
								if (game.worldState.captured) {
									game.brickField.settleBricks();
								}
							}

							if (dropCounter > 6) {
								dropCounter = 0;
							}
							if (game.inTutorial) {
								dropCounter = 6;
							}

							// A drop needs both the counter at 6 and the brick broken on this hit.
							if ((dropCounter == 6)
									&& (game.brickField.bricks[index2].scale == 0)) {
								if (!game.inTutorial) {
									if (!warping) {
										// roll up to three times to avoid types 0, 1, 7 and the previous drop
										switch (game.gameScene.worldId) {

										// World 0 rolls 0 to 4. A roll of 0, 1, 7 or the previous
										// type is retried at most twice, and the third result is
										// kept as is. For example, with previous type 3, rolls of
										// 1, 3 and 4 end on 4.
										case 0: {
											powerupType = random.nextInt(5);
											if (powerupType == 0
													|| powerupType == 1
													|| powerupType == lastPowerupType
													|| powerupType == 7) {
												powerupType = random.nextInt(5);
											}
											if (powerupType == 0
													|| powerupType == 1
													|| powerupType == lastPowerupType
													|| powerupType == 7) {
												powerupType = random.nextInt(5);
											}
											break;
										}
										case 1: {
											// World 1 rolls 0 to 9 with the same two retries.
											powerupType = random.nextInt(10);
											if (powerupType == 0
													|| powerupType == 1
													|| powerupType == lastPowerupType
													|| powerupType == 7) {
												powerupType = random.nextInt(10);
											}
											if (powerupType == 0
													|| powerupType == 1
													|| powerupType == lastPowerupType
													|| powerupType == 7) {
												powerupType = random.nextInt(10);
											}
											break;
										}
										case 2: {
											// World 2 rolls 0 to 12 with the same two retries.
											powerupType = random.nextInt(13);
											if (powerupType == 0
													|| powerupType == 1
													|| powerupType == lastPowerupType
													|| powerupType == 7) {
												powerupType = random.nextInt(13);
											}
											if (powerupType == 0
													|| powerupType == 1
													|| powerupType == lastPowerupType
													|| powerupType == 7) {
												powerupType = random.nextInt(13);
											}
											break;

										}
										case 3: {
											// World 3 rolls 0 to 15 with the same two retries.
											powerupType = random.nextInt(16);
											if (powerupType == 0
													|| powerupType == 1
													|| powerupType == lastPowerupType
													|| powerupType == 7) {
												powerupType = random.nextInt(16);
											}
											if (powerupType == 0
													|| powerupType == 1
													|| powerupType == lastPowerupType
													|| powerupType == 7) {
												powerupType = random.nextInt(16);
											}
											break;
										}
										case 4:
										case 5:
										case 6:
										case 7: {
											// Worlds 4 to 7 roll 0 to 16, which covers every
											// rollable kind.
											powerupType = random.nextInt(17);
											if (powerupType == 0
													|| powerupType == 1
													|| powerupType == lastPowerupType
													|| powerupType == 7) {
												powerupType = random.nextInt(17);
											}
											if (powerupType == 0
													|| powerupType == 1
													|| powerupType == lastPowerupType
													|| powerupType == 7) {
												powerupType = random.nextInt(17);
											}
											break;
										}
										}
									}
									// Stored even when warping skipped the roll.
									lastPowerupType = powerupType;
								}
								// Types 2 and 11 can also spawn in the tutorial. Each spawn needs
								// that kind's slot to be free and fewer than 2 earlier pickups of
								// it. The spawn loads the model, places it at the broken brick,
								// renders it once with the scene camera and activates the slot.
								if (powerupType == 2) {
									if ((!game.playerState.slot12Active)
											&& (game.playerState.expandPickups < 2)) {
										game.gameScene.powerupNames[0] = TextRenderer.getString(102);
										game.playerState.slot12Model = new FigureActor(
												"/Pow upexpand paddle.mbac",
												null, null, 0);
										game.playerState.slot12Model.setCenter(
												MainCanvas.screenWidth / 2,
												MainCanvas.screenHeight / 2);
										game.playerState.slot12Model
										.setRotationX(90);
										game.playerState.slot12X = game.brickField.positions[index2]
												.getX();
										game.playerState.slot12Y = game.brickField.positions[index2]
												.getY();
										game.playerState.slot12Z = game.brickField.positions[index2]
												.getZ();
										game.playerState.slot12Model
										.setPosX(game.playerState.slot12X);
										game.playerState.slot12Model
										.setPosY(game.playerState.slot12Y);
										game.playerState.slot12Model
										.setPosZ(game.playerState.slot12Z);
										game.playerState.slot12Model
										.setPerspective(
												game.nearClip,
												game.farClip,
												MainCanvas.screenWidth,
												MainCanvas.screenHeight);
										game.playerState.slot12Model.renderAt(
												PlayScene.cameraTrans, System
												.currentTimeMillis());
										game.playerState.slot12Active = true;
									}

								}

								// Type 11 also requires gameScene.scaleY to be 1.
								if (powerupType == 11) {
									if (!game.playerState.slot14Active
											&& game.playerState.horizontalPickups < 2
											&& game.gameScene.scaleY == 1) {
										game.gameScene.powerupNames[0] = TextRenderer.getString(103);
										game.playerState.slot14Model = new FigureActor(
												"/pow up Paddle horizontal.mbac",
												null, null, 0);
										game.playerState.slot14Model.setCenter(
												MainCanvas.screenWidth / 2,
												MainCanvas.screenHeight / 2);
										game.playerState.slot14Model
										.setRotationX(90);
										game.playerState.slot14Model
										.setRotationY(90);
										game.playerState.slot14X = game.brickField.positions[index2]
												.getX();
										game.playerState.slot14Y = game.brickField.positions[index2]
												.getY();
										game.playerState.slot14Z = game.brickField.positions[index2]
												.getZ();
										game.playerState.slot14Model
										.setPosX(game.playerState.slot14X);
										game.playerState.slot14Model
										.setPosY(game.playerState.slot14Y);
										game.playerState.slot14Model
										.setPosZ(game.playerState.slot14Z);
										game.playerState.slot14Model
										.setPerspective(
												game.nearClip,
												game.farClip,
												MainCanvas.screenWidth,
												MainCanvas.screenHeight);
										game.playerState.slot14Model.renderAt(
												PlayScene.cameraTrans, System
												.currentTimeMillis());
										game.playerState.slot14Active = true;

									}
								}
								// Rolled values 0, 1, 7 and 9 match none of the branches below and
								// drop nothing.
								if (!game.inTutorial) {
									// Spawns only while warping is set, and clears it, so one warp
									// drop appears per arming.
									if ((powerupType == 20) && warping) {
										game.gameScene.powerupNames[0] = TextRenderer.getString(104);
										game.playerState.slot4Model = new FigureActor(
												"/Pow up Level_Warp.mbac",
												null, null, 0);
										game.playerState.slot4Model.setCenter(
												MainCanvas.screenWidth / 2,
												MainCanvas.screenHeight / 2);
										game.playerState.slot4Model
										.setRotationX(90);
										game.playerState.slot4X = game.brickField.positions[index2]
												.getX();
										game.playerState.slot4Y = game.brickField.positions[index2]
												.getY();
										game.playerState.slot4Z = game.brickField.positions[index2]
												.getZ();
										game.playerState.slot4Model
										.setPosX(game.playerState.slot4X);
										game.playerState.slot4Model
										.setPosY(game.playerState.slot4Y);
										game.playerState.slot4Model
										.setPosZ(game.playerState.slot4Z);
										game.playerState.slot4Model
										.setPerspective(
												game.nearClip,
												game.farClip,
												MainCanvas.screenWidth,
												MainCanvas.screenHeight);
										game.playerState.slot4Model.renderAt(
												PlayScene.cameraTrans, System
												.currentTimeMillis());
										game.playerState.slot4Active = true;
										warping = false;
									}

									if ((powerupType == 3)
											&& (!game.playerState.slot5Active)
											&& (game.playerState.oneUpPickups < 2)) {
										game.gameScene.powerupNames[0] = TextRenderer.getString(105);
										game.playerState.slot5Model = new FigureActor(
												"/Pow upOne_Up.mbac", null,
												null, 0);
										game.playerState.slot5Model.setCenter(
												MainCanvas.screenWidth / 2,
												MainCanvas.screenHeight / 2);
										game.playerState.slot5Model
										.setRotationX(90);
										game.playerState.slot5X = game.brickField.positions[index2]
												.getX();
										game.playerState.slot5Y = game.brickField.positions[index2]
												.getY();
										game.playerState.slot5Z = game.brickField.positions[index2]
												.getZ();
										game.playerState.slot5Model
										.setPosX(game.playerState.slot5X);
										game.playerState.slot5Model
										.setPosY(game.playerState.slot5Y);
										game.playerState.slot5Model
										.setPosZ(game.playerState.slot5Z);
										game.playerState.slot5Model
										.setPerspective(
												game.nearClip,
												game.farClip,
												MainCanvas.screenWidth,
												MainCanvas.screenHeight);
										game.playerState.slot5Model.renderAt(
												PlayScene.cameraTrans, System
												.currentTimeMillis());
										game.playerState.slot5Active = true;

									}

									if ((powerupType == 4)
											&& (!game.playerState.slot13Active)
											&& (game.playerState.shrinkPickups < 2)) {
										game.gameScene.powerupNames[0] = TextRenderer.getString(106);
										game.playerState.slot13Model = new FigureActor(
												"/Pow upshrink paddle.mbac",
												null, null, 0);
										game.playerState.slot13Model.setCenter(
												MainCanvas.screenWidth / 2,
												MainCanvas.screenHeight / 2);
										game.playerState.slot13Model
										.setRotationX(90);
										game.playerState.slot13X = game.brickField.positions[index2]
												.getX();
										game.playerState.slot13Y = game.brickField.positions[index2]
												.getY();
										game.playerState.slot13Z = game.brickField.positions[index2]
												.getZ();

										game.playerState.slot13Model
										.setPosX(game.playerState.slot13X);
										game.playerState.slot13Model
										.setPosY(game.playerState.slot13Y);
										game.playerState.slot13Model
										.setPosZ(game.playerState.slot13Z);
										game.playerState.slot13Model
										.setPerspective(
												game.nearClip,
												game.farClip,
												MainCanvas.screenWidth,
												MainCanvas.screenHeight);
										game.playerState.slot13Model.renderAt(
												PlayScene.cameraTrans, System
												.currentTimeMillis());
										game.playerState.slot13Active = true;

									}

									if ((powerupType == 5)
											&& (!game.playerState.slot16Active)
											&& (game.playerState.missilePickups < 2)) {
										game.gameScene.powerupNames[0] = TextRenderer.getString(107);
										game.playerState.slot16Model = new FigureActor(
												"/Pow upMissile powerup.mbac",
												null, null, 0);
										game.playerState.slot16Model.setCenter(
												MainCanvas.screenWidth / 2,
												MainCanvas.screenHeight / 2);
										game.playerState.slot16Model
										.setRotationY(45);
										game.playerState.slot16X = game.brickField.positions[index2]
												.getX();
										game.playerState.slot16Y = game.brickField.positions[index2]
												.getY();
										game.playerState.slot16Z = game.brickField.positions[index2]
												.getZ();
										game.playerState.slot16Model
										.setPosX(game.playerState.slot16X);
										game.playerState.slot16Model
										.setPosY(game.playerState.slot16Y);
										game.playerState.slot16Model
										.setPosZ(game.playerState.slot16Z);
										game.playerState.slot16Model
										.setPerspective(
												game.nearClip,
												game.farClip,
												MainCanvas.screenWidth,
												MainCanvas.screenHeight);
										game.playerState.slot16Model.renderAt(
												PlayScene.cameraTrans, System
												.currentTimeMillis());
										game.playerState.slot16Active = true;

									}

									// The clone drop is withheld while the ball is held on the
									// paddle.
									if ((powerupType == 6)
											&& (!game.playerState.slot1Active)
											&& (game.playerState.clonePickups < 2)
											&& (!game.playerState.ballHeld)) {
										game.gameScene.powerupNames[0] = TextRenderer.getString(108);
										game.playerState.slot1Model = new FigureActor(
												"/Pow upClone.mbac", null,
												null, 0);
										game.playerState.slot1Model.setCenter(
												MainCanvas.screenWidth / 2,
												MainCanvas.screenHeight / 2);
										game.playerState.slot1X = game.brickField.positions[index2]
												.getX();
										game.playerState.slot1Y = game.brickField.positions[index2]
												.getY();
										game.playerState.slot1Z = game.brickField.positions[index2]
												.getZ();
										game.playerState.slot1Model
										.setPosX(game.playerState.slot1X);
										game.playerState.slot1Model
										.setPosY(game.playerState.slot1Y);
										game.playerState.slot1Model
										.setPosZ(game.playerState.slot1Z);
										game.playerState.slot1Model
										.setPerspective(
												game.nearClip,
												game.farClip,
												MainCanvas.screenWidth,
												MainCanvas.screenHeight);
										game.playerState.slot1Model.renderAt(
												PlayScene.cameraTrans, System
												.currentTimeMillis());
										game.playerState.slot1Active = true;

									}

									if ((powerupType == 8)
											&& (!game.playerState.slot18Active)
											&& (game.playerState.normalPaddlePickups < 2)) {
										game.gameScene.powerupNames[0] = TextRenderer.getString(109);
										game.playerState.slot18Model = new FigureActor(
												"/pow up Paddle normal.mbac",
												null, null, 0);
										game.playerState.slot18Model.setCenter(
												MainCanvas.screenWidth / 2,
												MainCanvas.screenHeight / 2);
										game.playerState.slot18Model
										.setRotationX(90);
										game.playerState.slot18X = game.brickField.positions[index2]
												.getX();
										game.playerState.slot18Y = game.brickField.positions[index2]
												.getY();
										game.playerState.slot18Z = game.brickField.positions[index2]
												.getZ();
										game.playerState.slot18Model
										.setPosX(game.playerState.slot18X);
										game.playerState.slot18Model
										.setPosY(game.playerState.slot18Y);
										game.playerState.slot18Model
										.setPosZ(game.playerState.slot18Z);
										game.playerState.slot18Model
										.setPerspective(
												game.nearClip,
												game.farClip,
												MainCanvas.screenWidth,
												MainCanvas.screenHeight);
										game.playerState.slot18Model.renderAt(
												PlayScene.cameraTrans, System
												.currentTimeMillis());
										game.playerState.slot18Active = true;

									}

									if ((powerupType == 10)
											&& (!game.playerState.slot3Active)
											&& (game.playerState.powerIonPickups < 2)) {
										game.gameScene.powerupNames[0] = TextRenderer.getString(111);
										game.playerState.slot3Model = new FigureActor(
												"/Pow upPower_Ion.mbac", null,
												null, 0);
										game.playerState.slot3Model.setCenter(
												MainCanvas.screenWidth / 2,
												MainCanvas.screenHeight / 2);
										game.playerState.slot3Model
										.setRotationX(90);
										game.playerState.slot3X = game.brickField.positions[index2]
												.getX();
										game.playerState.slot3Y = game.brickField.positions[index2]
												.getY();
										game.playerState.slot3Z = game.brickField.positions[index2]
												.getZ();
										game.playerState.slot3Model
										.setPosX(game.playerState.slot3X);
										game.playerState.slot3Model
										.setPosY(game.playerState.slot3Y);
										game.playerState.slot3Model
										.setPosZ(game.playerState.slot3Z);
										game.playerState.slot3Model
										.setPerspective(
												game.nearClip,
												game.farClip,
												MainCanvas.screenWidth,
												MainCanvas.screenHeight);
										game.playerState.slot3Model.renderAt(
												PlayScene.cameraTrans, System
												.currentTimeMillis());
										game.playerState.slot3Active = true;

									}

									// The sticky drop spawns only when gameScene.ballCount is 0.
									if ((powerupType == 12)
											&& (!game.playerState.slot17Active)
											&& (game.playerState.stickyPickups < 2)
											&& (game.gameScene.ballCount == 0)) {
										game.gameScene.powerupNames[0] = TextRenderer.getString(112);
										game.playerState.slot17Model = new FigureActor(
												"/Pow upSticky paddle.mbac",
												null, null, 0);
										game.playerState.slot17Model
										.setCenter(MainCanvas.screenWidth / 2,
												MainCanvas.screenHeight / 2);
										game.playerState.slot17Model
										.setRotationX(90);
										game.playerState.slot17X = game.brickField.positions[index2]
												.getX();
										game.playerState.slot17Y = game.brickField.positions[index2]
												.getY();
										game.playerState.slot17Z = game.brickField.positions[index2]
												.getZ();
										game.playerState.slot17Model
										.setPosX(game.playerState.slot17X);
										game.playerState.slot17Model
										.setPosY(game.playerState.slot17Y);
										game.playerState.slot17Model
										.setPosZ(game.playerState.slot17Z);
										game.playerState.slot17Model
										.setPerspective(
												game.nearClip,
												game.farClip,
												MainCanvas.screenWidth,
												MainCanvas.screenHeight);
										game.playerState.slot17Model.renderAt(
												PlayScene.cameraTrans, System
												.currentTimeMillis());
										game.playerState.slot17Active = true;
									}

									if ((powerupType == 13)
											&& !game.playerState.slot9Active
											&& game.playerState.deceleratePickups < 2) {
										game.gameScene.powerupNames[0] = TextRenderer.getString(113);
										game.playerState.slot9Model = new FigureActor(
												"/Pow upDecelerate_tortoise.mbac",
												null, null, 0);
										game.playerState.slot9Model.setCenter(
												MainCanvas.screenWidth / 2,
												MainCanvas.screenHeight / 2);
										game.playerState.slot9Model
										.setRotationX(90);
										game.playerState.slot9X = game.brickField.positions[index2]
												.getX();
										game.playerState.slot9Y = game.brickField.positions[index2]
												.getY();
										game.playerState.slot9Z = game.brickField.positions[index2]
												.getZ();
										game.playerState.slot9Model
										.setPosX(game.playerState.slot9X);
										game.playerState.slot9Model
										.setPosY(game.playerState.slot9Y);
										game.playerState.slot9Model
										.setPosZ(game.playerState.slot9Z);
										game.playerState.slot9Model
										.setPerspective(
												game.nearClip,
												game.farClip,
												MainCanvas.screenWidth,
												MainCanvas.screenHeight);
										game.playerState.slot9Model.renderAt(
												PlayScene.cameraTrans, System
												.currentTimeMillis());
										game.playerState.slot9Active = true;

									}
									if ((powerupType == 14)
											&& (!game.playerState.slot10Active)
											&& (game.playerState.superIonPickups < 2)) {
										game.gameScene.powerupNames[0] = TextRenderer.getString(114);
										game.playerState.slot10Model = new FigureActor(
												"/Pow upSuper_Charged_Ion.mbac",
												null, null, 0);
										game.playerState.slot10Model
										.setCenter(
												MainCanvas.screenWidth / 2,
												MainCanvas.screenHeight / 2);
										game.playerState.slot10Model
										.setRotationX(90);
										game.playerState.slot10X = game.brickField.positions[index2]
												.getX();
										game.playerState.slot10Y = game.brickField.positions[index2]
												.getY();
										game.playerState.slot10Z = game.brickField.positions[index2]
												.getZ();
										game.playerState.slot10Model
										.setPosX(game.playerState.slot10X);
										game.playerState.slot10Model
										.setPosY(game.playerState.slot10Y);
										game.playerState.slot10Model
										.setPosZ(game.playerState.slot10Z);
										game.playerState.slot10Model
										.setPerspective(
												game.nearClip,
												game.farClip,
												MainCanvas.screenWidth,
												MainCanvas.screenHeight);
										game.playerState.slot10Model.renderAt(
												PlayScene.cameraTrans, System
												.currentTimeMillis());
										game.playerState.slot10Active = true;

									}
									if ((powerupType == 15)
											&& (!game.playerState.slot8Active)
											&& (game.playerState.acceleratePickups < 2)) {
										game.gameScene.powerupNames[0] = TextRenderer.getString(115);
										game.playerState.slot8Model = new FigureActor(
												"/Pow upaccelerate_wing.mbac",
												null, null, 0);
										game.playerState.slot8Model.setCenter(
												MainCanvas.screenWidth / 2,
												MainCanvas.screenHeight / 2);
										game.playerState.slot8Model
										.setRotationX(90);
										game.playerState.slot8X = game.brickField.positions[index2]
												.getX();
										game.playerState.slot8Y = game.brickField.positions[index2]
												.getY();
										game.playerState.slot8Z = game.brickField.positions[index2]
												.getZ();
										game.playerState.slot8Model
										.setPosX(game.playerState.slot8X);
										game.playerState.slot8Model
										.setPosY(game.playerState.slot8Y);
										game.playerState.slot8Model
										.setPosZ(game.playerState.slot8Z);
										game.playerState.slot8Model
										.setPerspective(
												game.nearClip,
												game.farClip,
												MainCanvas.screenWidth,
												MainCanvas.screenHeight);
										game.playerState.slot8Model.renderAt(
												PlayScene.cameraTrans, System
												.currentTimeMillis());
										game.playerState.slot8Active = true;

									}
									if ((powerupType == 16)
											&& (!game.playerState.slot6Active)
											&& (game.playerState.normalBallPickups < 2)) {
										game.gameScene.powerupNames[0] = TextRenderer.getString(116);
										game.playerState.slot6Model = new FigureActor(
												"/Pow upnormal ball.mbac", null,
												null, 0);
										game.playerState.slot6Model.setCenter(
												MainCanvas.screenWidth / 2,
												MainCanvas.screenHeight / 2);
										game.playerState.slot6Model
										.setRotationX(90);
										game.playerState.slot6X = game.brickField.positions[index2]
												.getX();
										game.playerState.slot6Y = game.brickField.positions[index2]
												.getY();
										game.playerState.slot6Z = game.brickField.positions[index2]
												.getZ();
										game.playerState.slot6Model
										.setPosX(game.playerState.slot6X);
										game.playerState.slot6Model
										.setPosY(game.playerState.slot6Y);
										game.playerState.slot6Model
										.setPosZ(game.playerState.slot6Z);
										game.playerState.slot6Model
										.setPerspective(
												game.nearClip,
												game.farClip,
												MainCanvas.screenWidth,
												MainCanvas.screenHeight);
										game.playerState.slot6Model.renderAt(
												PlayScene.cameraTrans, System
												.currentTimeMillis());
										game.playerState.slot6Active = true;

									}
									if ((powerupType == 17)
											&& (!game.playerState.slot2Active)
											&& (game.playerState.smallBallPickups < 2)) {
										game.gameScene.powerupNames[0] = TextRenderer.getString(117);
										game.playerState.slot2Model = new FigureActor(
												"/Pow up small ball.mbac", null,
												null, 0);
										game.playerState.slot2Model.setCenter(
												MainCanvas.screenWidth / 2,
												MainCanvas.screenHeight / 2);
										game.playerState.slot2Model
										.setRotationX(90);
										game.playerState.slot2X = game.brickField.positions[index2]
												.getX();
										game.playerState.slot2Y = game.brickField.positions[index2]
												.getY();
										game.playerState.slot2Z = game.brickField.positions[index2]
												.getZ();
										game.playerState.slot2Model
										.setPosX(game.playerState.slot2X);
										game.playerState.slot2Model
										.setPosY(game.playerState.slot2Y);
										game.playerState.slot2Model
										.setPosZ(game.playerState.slot2Z);
										game.playerState.slot2Model
										.setPerspective(
												game.nearClip,
												game.farClip,
												MainCanvas.screenWidth,
												MainCanvas.screenHeight);
										game.playerState.slot2Model.renderAt(
												PlayScene.cameraTrans, System
												.currentTimeMillis());
										game.playerState.slot2Active = true;

									}
								}

							}

						}

					}
				}
			} catch (Exception e) {

			}

		}
		// Rebuilt on every call, so the layout follows posX, posY and posZ even when the ball did
		// not step, for example while riding the paddle.
		try {
			worldTransform.setIdentity();

			worldTransform = transformFactory.translation(posX >> 12, posY >> 12, posZ >> 12);
			worldTransform.mul(baseTransform, worldTransform);
			layout.setAffineTrans(worldTransform);

		} catch (Exception e) {

		}

	}

	/**
	 * Draws the ball at its current position, then the hit effect if a bounce happened within the
	 * last two paint calls. Any exception is swallowed and skips the rest of the frame's drawing.
	 */
	public void paint(Graphics g) {
		try {
			worldTransform.setIdentity();

			worldTransform = transformFactory.translation(posX >> 12, posY >> 12, posZ >> 12);
			worldTransform.mul(baseTransform, worldTransform);
			layout.setAffineTrans(worldTransform);
			if (game.inTutorial) {
				// The ball is not drawn during tutorial stage 6.
				if (game.tutorial.stage != 6) {
					game.renderer3D.renderPrimitives(game.skyTexture, 0, 0, layout, effect, shadowColor, 1, lightDirection, offset, material, fillColor);
				}

			} else {
				game.renderer3D.renderPrimitives(game.skyTexture, 0, 0, layout, effect, shadowColor, 1, lightDirection, offset, material, fillColor);

			}

			// hit effect drawn for two frames at the last bounce position
			if (renderCount < 2) {
				// The effect is placed at the saved bounce point, not at the ball's current
				// position.
				paddleTransform.setIdentity();
				paddleTransform = transformFactory.translation(savedX >> 12, savedY >> 12, savedZ >> 12);
				paddleTransform.mul(baseTransform, paddleTransform);
				// Turns the flat square to face the surface that was hit. 1024 is a quarter turn
				// in the library's 4096-per-circle angles: about z for codes 2 and 3, and about x
				// for codes 5 and 4. Floor and brick bounces leave it flat.
				if (moveDirection == 2) {
					paddleTransform.rotationZ(1024);
				}
				if (moveDirection == 3) {
					paddleTransform.rotationZ(-1024);
				}
				if (moveDirection == 5) {
					paddleTransform.rotationX(-1024);
				}
				if (moveDirection == 4) {
					paddleTransform.rotationX(1024);
				}
				paddleBase.setAffineTrans(paddleTransform);

				// Counting here lets the effect expire after two paint calls without any help from
				// handleInput.
				renderCount++;
				// No effect is drawn for paddle bounces (code 6).
				if (moveDirection != 6) {
					switch (game.gameScene.worldId) {
					case 0: {
						// In world 0 the effect shows only after more than one stepBall call has
						// ended with a bounce.
						if (moveCount > 1) {
							game.renderer3D.renderPrimitives(game.skyTexture, 0, 0, paddleBase, game.frontEffect, renderFlags, 1, paddleVertices, offset, paddleFrameA, fillColor);
						}

						break;
					}
					case 1: {
						// Worlds 1 and 2 use frame B, worlds 0, 3 and 7 use A, worlds 4 and 6 use
						// E, and world 5 uses D. Other ids draw nothing.
						game.renderer3D.renderPrimitives(game.skyTexture, 0, 0, paddleBase,game.frontEffect, renderFlags, 1, paddleVertices, offset, paddleFrameB, fillColor);
						break;
					}
					case 2: {
						game.renderer3D.renderPrimitives(game.skyTexture, 0, 0, paddleBase,game.frontEffect, renderFlags, 1, paddleVertices, offset, paddleFrameB, fillColor);
						break;
					}
					case 3: {
						game.renderer3D.renderPrimitives(game.skyTexture, 0, 0, paddleBase,game.frontEffect, renderFlags, 1, paddleVertices, offset, paddleFrameA, fillColor);
						break;
					}
					case 4: {
						game.renderer3D.renderPrimitives(game.skyTexture, 0, 0, paddleBase,game.frontEffect, renderFlags, 1, paddleVertices, offset, paddleFrameE, fillColor);
						break;
					}
					case 5: {
						game.renderer3D.renderPrimitives(game.skyTexture, 0, 0, paddleBase,game.frontEffect, renderFlags, 1, paddleVertices, offset, paddleFrameD, fillColor);
						break;
					}
					case 6: {
						game.renderer3D.renderPrimitives(game.skyTexture, 0, 0, paddleBase,game.frontEffect, renderFlags, 1, paddleVertices, offset, paddleFrameE, fillColor);
						break;
					}
					case 7: {
						game.renderer3D.renderPrimitives(game.skyTexture, 0, 0, paddleBase,game.frontEffect, renderFlags, 1, paddleVertices, offset, paddleFrameA, fillColor);
						break;
					}
					default: {
						break;
					}
					}

				}
			}

		} catch (Exception e) {

		}

	}

	/**
	 * Puts the ball back on the paddle for a new life or level. It clears level and power-up
	 * state, restores the default substeps and ball texture, calls the scene and player resets,
	 * then sets the start position and an upward velocity. paused ends false, so the ball follows
	 * the paddle until paused is set again.
	 */
	public void update() {
		game.balls[0].levelCleared = false;
		moveCount = 0;
		powerupRunning = false;
		maxSteps = 5;
		timedPowerup = 0;
		lastDirection = 0;
		material[3] = 194;
		material[4] = 172;
		material[5] = 222;
		material[6] = 198;
		game.gameScene.update();
		game.playerState.update();
		// Cleared after playerState.update, so ballHeld ends false whatever that reset does.
		game.playerState.ballHeld = false;
		ballLost = false;
		paused = false;
		if (!game.worldState.captured) {
			material[0] = 25;
			material[1] = 25;
			// -1 * 150 << 12 parses as (-150) << 12, which is 150 units below the origin in y.
			// posZ sits 20 units past paddleY.
			posY = -1 * 150 << 12;
			posZ = (game.worldState.paddleY + 20) << 12;
		} else if (game.worldState.captured) {
			material[0] = 25;
			material[1] = 25;
			// Captured mode starts the ball at y -120 and z 50 units instead.
			posY = -1 * 120 << 12;
			posZ = 50 << 12;
		}
		// Same straight-along-+y launch direction as initialize.
		velocity.x = 0;
		velocity.y = 1;
		velocity.z = 0;
		velocity.unit();
		game.gameScene.helperModel.setPosZ(120);

		// Read after the assignments above and converted to whole units.
		game.gameScene.helperModel.setPosY(game.balls[0].posY >> 12);
		powerupType = 0;

	}

	/**
	 * Advances the ball by up to maxSteps substeps of moveBall(2). After each substep it tests, in
	 * priority order, wallLeft, floorBox, wallRight, frontBox, backBox and then the paddle. The
	 * first new hit queues its code and ends the loop, so the reflection happens at the start of
	 * the next moveBall, normally on the next frame. A hit whose code equals lastDirection queues
	 * nothing, and stepping continues.
	 */
	public void stepBall() {
		for (int i = 0; i < maxSteps; i++) {
			moveBall(2);
			if (collider.intersects(game.gameScene.wallLeft)) {
				if (lastDirection != 2) {
					moveDirection = 2;
				}
			} else if (collider.intersects(game.gameScene.floorBox)) {
				if (lastDirection != 1) {
					moveDirection = 1;
				}
				// Set only for the floor; the next moveBall resets it to 0.
				floorHit = 1;
			} else if (collider.intersects(game.gameScene.wallRight)) {
				if (lastDirection != 3) {
					moveDirection = 3;
				}

			} else if (collider.intersects(game.gameScene.frontBox)) {
				if (lastDirection != 4) {
					moveDirection = 4;
				}
			} else if (collider.intersects(game.gameScene.backBox)) {
				if (lastDirection != 5) {
					moveDirection = 5;
				}
			} else if (collider.intersects(game.worldState.motion)) {
				if (lastDirection != 6) {
					moveDirection = 6;
				}
				// On a sticky paddle the ball stops stepping (paused false) and is marked held.
				// With sticky 0 it is released.
				if (game.worldState.sticky == 1) {
					paused = false;
					game.playerState.ballHeld = true;
				} else if (game.worldState.sticky == 0) {
					game.playerState.ballHeld = false;
				}

				touchCount++;
			}
			lastAction = moveDirection;

			// Any bounce code restarts the two-frame hit effect at this point and, in play state
			// 6, replays the bounce sound.
			if (moveDirection == 1 || moveDirection == 2 || moveDirection == 3 || moveDirection == 4 || moveDirection == 5
					|| moveDirection == 6) {
				renderCount = 0;
				savedX = posX;
				savedY = posY;
				savedZ = posZ;
				if (PlayScene.state == 6) {
					game.music[14].stop();
					game.music[14].setLoopCount(1);
					game.music[14].play();
				}

			}

			if (lastAction != 0) {
				break;
			}

		}
		// Counts frames that ended with a queued bounce.
		if (moveDirection > 0) {
			moveCount++;
		}

	}

	/**
	 * Stopping track 12 first lets pickups that come in quick succession restart it from the
	 * beginning, playing once.
	 */
	public void playSound() {
		game.music[12].stop();
		game.music[12].setLoopCount(1);
		game.music[12].play();
	}

	// Reflects the velocity for the pending collision, then advances the ball by velocity << shift.
	public void moveBall(int shift) {

		// Codes 1 and 7 use normal (0, 1, 0). The sequence negates velocity, takes twice its dot
		// product with n, restores velocity and adds n times that product, which is the mirror
		// formula v - 2(v·n)n and reverses only y.
		if (moveDirection == 1 || moveDirection == 7) {
			if (velocity.y > 0) {
				Vector3D n2 = new Vector3D(0, 1, 0);
				n2.setX(0);
				n2.setY(1);
				n2.setZ(0);
				velocity.x *= -1;
				velocity.y *= -1;
				velocity.z *= -1;
				int dotprod = 2 * Vector3D.innerProduct(velocity, n2);
				velocity.x *= -1;
				velocity.y *= -1;
				velocity.z *= -1;
				n2.x *= dotprod;
				n2.y *= dotprod;
				n2.z *= dotprod;
				velocity.x += n2.x;
				velocity.y += n2.y;
				velocity.z += n2.z;
			}

			lastDirection = moveDirection;
		}

		// Wall code 2 uses normal (-1, 0, 0) and acts only when x is negative, reversing x.
		if (moveDirection == 2) {
			if (velocity.x < 0) {
				normal.setX(-1);
				normal.setY(0);
				normal.setZ(0);
				velocity.x *= -1;
				velocity.y *= -1;
				velocity.z *= -1;
				int dotprod = 2 * Vector3D.innerProduct(velocity, normal);
				velocity.x *= -1;
				velocity.y *= -1;
				velocity.z *= -1;
				normal.x *= dotprod;
				normal.y *= dotprod;
				normal.z *= dotprod;
				velocity.x += normal.x;
				velocity.y -= normal.y;
				velocity.z += normal.z;
			}
			lastDirection = moveDirection;
		}
		// Wall code 3 uses normal (1, 0, 0) and acts only when x is positive.
		if (moveDirection == 3) {
			if (velocity.x > 0) {
				normal.setX(1);
				normal.setY(0);
				normal.setZ(0);
				velocity.x *= -1;
				velocity.y *= -1;
				velocity.z *= -1;
				int dotprod = 2 * Vector3D.innerProduct(velocity, normal);
				velocity.x *= -1;
				velocity.y *= -1;
				velocity.z *= -1;
				normal.x *= dotprod;
				normal.y *= dotprod;
				normal.z *= dotprod;
				velocity.x += normal.x;
				velocity.y -= normal.y;
				velocity.z += normal.z;
			}
			lastDirection = moveDirection;
		}
		// Code 4 uses normal (0, 0, -1) and acts when z is zero or positive.
		if (moveDirection == 4) {
			if (velocity.z >= 0) {
				normal.setX(0);
				normal.setY(0);
				normal.setZ(-1);
				velocity.x *= -1;
				velocity.y *= -1;
				velocity.z *= -1;
				int dotprod = 2 * Vector3D.innerProduct(velocity, normal);
				velocity.x *= -1;
				velocity.y *= -1;
				velocity.z *= -1;
				normal.x *= dotprod;
				normal.y *= dotprod;
				normal.z *= dotprod;
				velocity.x += normal.x;
				velocity.y += normal.y;
				velocity.z += normal.z;
				// Beyond 123 units in z the ball must leave with non-positive z, so a z still
				// positive after the reflection is flipped again.
				if ((posZ / 4096) > 123 && velocity.z > 0) {
					velocity.z *= -1;
				}
			}
			lastDirection = moveDirection;
		}
		// Code 5 uses normal (0, 0, 1) and acts when z is zero or negative.
		if (moveDirection == 5) {
			if (velocity.z <= 0) {
				normal.setX(0);
				normal.setY(0);
				normal.setZ(1);
				velocity.x *= -1;
				velocity.y *= -1;
				velocity.z *= -1;
				int dotprod = 2 * Vector3D.innerProduct(velocity, normal);
				velocity.x *= -1;
				velocity.y *= -1;
				velocity.z *= -1;
				normal.x *= dotprod;
				normal.y *= dotprod;
				normal.z *= dotprod;
				velocity.x += normal.x;
				velocity.y += normal.y;
				velocity.z += normal.z;
			}

			lastDirection = moveDirection;
		}
		if (moveDirection == 6) {
			// bounce direction depends on where the ball hit the paddle
			velocity.x = (posX / 4096 - game.worldState.paddleX) / 8;
			// Example: a ball at x 120 units over a paddle at paddleX 100 gives x = 20 / 8 = 2,
			// with y fixed at 3. unit() later rescales both.
			velocity.y = 3;

			if (game.worldState.serveMode < 1) {
				velocity.z = 0;
			}
			if (game.worldState.serveMode > 0) {
				// Serve mode picks z from the ball-to-paddleZ offset in tens. Above 10 gives +6
				// and below 10 gives -6. Exactly 10, meaning an offset of 100 to 109 units, gives
				// 0.
				if ((posZ / 4096 - game.worldState.paddleZ) / 10 > 10) {
					velocity.z = 6;
				} else if ((posZ / 4096 - game.worldState.paddleZ) / 10 < 10) {
					velocity.z = -6;
				} else {
					velocity.z = 0;
				}
			}

			// Outside captured mode, a moving paddle overrides one component with its speed
			// divided by 3, pulled one step toward zero when beyond ±1. For example, speed 9 gives
			// 2, speed 4 gives 1 and speed -7 gives -1. The component is z normally and x in serve
			// mode.
			if ((game.worldState.paddleSpeed != 0) && (!game.worldState.captured)) {
				int gain = (game.worldState.paddleSpeed) / 3;

				if (gain > 1) {
					gain--;
				} else if (gain < -1) {
					gain++;
				}
				if (game.worldState.serveMode < 1) {
					velocity.z = (gain);

				}
				if (game.worldState.serveMode > 0) {
					velocity.x = (gain);
				}

			} else if (game.worldState.paddleSpeed == 0) {

				if (game.worldState.serveMode < 1) {
					velocity.z = 0;

				}
			}
			// Restores unit length after the small integer components above.
			velocity.unit();
			lastDirection = moveDirection;
		}

		// Clearing the code here makes each queued bounce apply exactly once.
		moveDirection = 0;
		floorHit = 0;

		// The displacement is velocity shifted by 2. A component of 4096 after unit() moves 16384,
		// which is four whole units per substep.
		delta.x = velocity.x << shift;
		delta.y = velocity.y << shift;
		delta.z = velocity.z << shift;
		posX += delta.x;
		posY += delta.y;
		posZ += delta.z;
		// Keeps the collider's position vector in whole units, in step with the fixed-point
		// fields.
		ballPosition.setX(posX >> 12);
		ballPosition.setY(posY >> 12);
		ballPosition.setZ(posZ >> 12);

		delta.setX(0);
		delta.setY(0);
		delta.setZ(0);
		normal.setX(0);
		normal.setY(0);
		normal.setZ(0);
	}
}
