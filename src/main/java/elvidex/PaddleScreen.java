/*
 * Runs the player's paddle and the camera that frames it, and draws the paddle each frame.
 * handleInput advances a camera state machine keyed on PlayScene.state. In play it reads keys,
 * moves and clamps the paddle, pans the camera, re-places the collision box and renders the paddle
 * figure. paint grows or shrinks the bar quad, then draws the paddle either as textured quads or
 * as a figure, using fields that handleInput and stepTransition leave behind. update restores
 * round defaults and then calls initialize, which rebuilds the transforms and reloads both
 * figures.
 */
package elvidex;

import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Vector3D;

import javax.microedition.lcdui.Graphics;

import elrelix.FigureActor;
import elrelix.MainCanvas;
import elrelix.Screen;
import elrelix.TransformFactory;

/**
 * Implements Screen; one instance holds all paddle and camera state, but baseTransform is static
 * and so is shared by every instance.
 */
public class PaddleScreen
  implements Screen
{
  /**
   * Set to -1 at the start of every play frame, then 0 while left is held or 1 while right is
   * held; it picks which side's clamp runs.
   */
  public int steerDirection = -1;
  /**
   * Camera view matrix, rebuilt from game.camera in both handleInput and paint before it is
   * composed with each quad's placement.
   */
  public static AffineTrans baseTransform;
  /**
   * Scroll position of the repeating bar quads; paint adds paddleSpeed to it on every draw and
   * wraps it, within -60..280 in serve mode 0 and -200..200 in serve mode 1.
   */
  private int laneOffset;
  /**
   * Scroll speed, changed in steps of 3 and clamped to -9..9.
   */
  public int paddleSpeed;
  /**
   * Collision box built from position and scale; raiseLevel, raiseShrinkLevel and initialize
   * replace it with a new box, while other code moves or resizes it in place.
   */
  public BoundingBox motion;
  public Vector3D position;
  public Vector3D scale;
  public int idleCount = 0;
  /**
   * Becomes 1 when playerState.stickyPending is seen in play, and goes back to 0 only in update.
   */
  public int sticky = 0;
  /**
   * True while stepTransition is being stepped from the play state.
   */
  public boolean transitioning;
  /**
   * 1 moves into serve mode 1 and 2 moves back to serve mode 0; 0 means idle.
   */
  public int transitionType;
  /**
   * Counts the 0..4 width steps within the current phase of a transition.
   */
  public int transitionStep;
  /**
   * Phase 1 narrows the bar, phase 2 widens it again after the mode switch.
   */
  public int transitionPhase;
  /**
   * Paddle position in world units; the nudge deltas in handleInput move it and the per-level
   * clamps bound it.
   */
  public int paddleX = 0;
  public int paddleY = 0;
  public int paddleZ = 0;
  /**
   * A nudge moves the paddle by direction << nudgeLevel per frame, so level 3 with direction -1
   * gives -8 units.
   */
  public int nudgeLevel = 2;
  /**
   * Counts frames since the last nudge key; on the frame it reaches 2 the direction and level are
   * cleared.
   */
  public int nudgeTimer = 0;
  public int nudgeDirX = 0;
  public int nudgeDirY = 0;
  public int nudgeDirZ = 0;
  /**
   * Right clamp for the narrow field; paint raises it to 70 at shrink level 1 and to 78 at shrink
   * level 2.
   */
  public int baseLimit;
  /**
   * Left clamp for the narrow field at level 0; levels 1 and 2 clamp a few units inside it.
   */
  public int leftLimit;
  public FigureActor paddleModel;
  public FigureActor paddleAnim;
  /**
   * True while paddleAnim plays; handleInput clears it once the animation reaches its
   * second-to-last frame.
   */
  public boolean animating;
  /**
   * While true, the zoom-in state stops raising lift.
   */
  boolean holding;
  /**
   * True after the gravity toggle in play; it selects the figure rendering, wider clamps and the
   * raised camera pitch.
   */
  public boolean captured = false;
  /**
   * Selects the model scale: 0 is normal size, 2 widens with level and 3 narrows with shrinkLevel.
   */
  public int modeIndex;
  public FigureLayout layout;
  public Effect3D effect;
  public AffineTrans worldTransform;
  public AffineTrans rotationTransform;
  /**
   * Camera x offset that pans to follow the paddle or the ball; it is copied into shift before
   * each camera build.
   */
  public int slide;
  public AffineTrans tmpTransform;
  /**
   * Camera yaw, pitch, x shift, height (lift) and distance (depth), written into game.camera in
   * every state.
   */
  public int yaw = 0;
  public int pitch = -90;
  public int shift = 0;
  public int startPitch = -90;
  public int lift = -50;
  public int depth = -100;
  public int cycle;
  /**
   * 0 or 1, switched only by stepTransition. In mode 0, up and down set the scroll speed and left
   * and right nudge the paddle sideways; in mode 1 those roles are swapped and up and down nudge
   * in depth.
   */
  public int serveMode = 0;
  /**
   * Set to 1 the first time gravity is turned off; while it is 1 the star key does nothing, and
   * neither update nor initialize clears it.
   */
  public int gravityUsed = 0;
  /**
   * paint passes these same two values as literals in its renderPrimitives calls, not through
   * these fields.
   */
  public final int flagsFront = 67121184;
  public final int flagsBack = 67121168;
  /**
   * Four x,y,z corners of the bar quad; indices 3 and 6 hold the right-edge x that the expand,
   * shrink and transition steps move.
   */
  public int[] barVertices = { 
    -13, 100, -5, 22, 100, -5, 22, -100, -5, -13, -100, -5 };
  /**
   * Four u,v pairs for the bar quad; the sticky pickup moves them to the neighbouring texture
   * strip.
   */
  public int[] barTexCoords = { 186, 0, 198, 0, 198, 80, 186, 80 };
  /**
   * Four corners of the thin paddle strip quad; update and serve-mode 1 painting both rewrite
   * them.
   */
  public int[] paddleVertices = { 
    -19, 90, 0, -13, 90, 0, -19, -80, 0, -13, -80, 
    0 };
  public int[] poleVertices = { 
    -16, 40, 0, -13, 40, 0, -16, -20, 0, -13, -20, 
    0 };
  public int[] wallVertices = { 
    -22, -70, 0, -10, -70, 0, -10, -90, 0, -22, -90, 
    0 };
  public int[] paddleTexCoords = { 162, 64, 184, 64, 184, 94, 162, 94 };
  /**
   * paddleFrameA and paddleFrameB are reassigned in play to point at the C, D and E arrays, so
   * after the first play frame their own initial contents are no longer drawn.
   */
  public int[] paddleFrameA = { 224, 126, 228, 126, 228, 254, 224, 254 };
  public int[] hudTexCoords = { 168, 1, 184, 1, 184, 12, 168, 12 };
  public int[] hudBoxTexCoords = { 170, 14, 184, 14, 184, 30, 170, 30 };
  public int[] shadowVertices = { 
    -22, -70, 0, -10, -70, 0, -10, -90, 0, -22, -90, 
    0 };
  public int[] sideVertices = { 
    -22, -70, 0, -10, -70, 0, -10, -90, 0, -22, 
    -90, 0 };
  public int[] paddleFrameB = { 224, 126, 228, 126, 228, 254, 224, 254 };
  /**
   * Texture strips that play cycles through to animate the two paddle edges.
   */
  public int[] paddleFrameC = { 232, 126, 236, 126, 236, 254, 232, 254 };
  public int[] paddleFrameD = { 240, 126, 245, 126, 245, 254, 240, 254 };
  public int[] paddleFrameE = { 246, 126, 254, 126, 254, 254, 246, 254 };
  /**
   * X offset of the second paddle strip and of one wall quad; it grows or shrinks by 1 per expand
   * or shrink tick and by 10 per transition step.
   */
  public int barOffset;
  /**
   * Y offset of the second strip and the lower wall quads in serve mode 1; the serve-mode-1
   * transition seeds it from barOffset.
   */
  public int barExtent;
  /**
   * While true, paint widens (or, for shrinking, narrows) the bar by one unit per call until the
   * tick limit for the current level is reached, then clears the flag.
   */
  public boolean expanding;
  public boolean shrinking;
  /**
   * Passed as the normal array to every renderPrimitives call.
   */
  public int[] lightDirection;
  public int[] colorBuffer;
  /**
   * Frame counter for the paddle strip animation in play; it resets after passing 2.
   */
  public int cycleIndex;
  /**
   * Expand ticks already applied to the bar; it is not cleared between level 1 and level 2, so
   * level 2 only adds the ticks from 10 up to 25.
   */
  public int expandTicks;
  public int level;
  public int shrinkTicks;
  /**
   * Shrink steps taken, capped at 3 by raiseShrinkLevel.
   */
  public int shrinkLevel;
  /**
   * Toggled by the star key; once it turns false the paddle becomes captured.
   */
  public boolean normalGravity;
  /**
   * While true, left and right nudges are ignored in serve mode 0.
   */
  public boolean locked;
  /**
   * Set by the star key when ball 0 was paused; while captured at pitch -50 it keeps the balls
   * paused until playerState.ballHeld is set.
   */
  public boolean pendingRelease;
  public MainCanvas game;
  /**
   * Local factory for the paddle's translation matrices, separate from game.camera, which builds
   * the view.
   */
  public TransformFactory camera;
  
  /**
   * Sets the bar and animation defaults that initialize does not touch, then calls initialize to
   * build the transforms and load the figures.
   */
  public PaddleScreen(MainCanvas gameRef)
  {
    this.barOffset = 17;
    this.barExtent = 7;
    this.expanding = false;
    this.shrinking = false;
    
    this.lightDirection = new int[] { 0, 0, 1 };
    this.colorBuffer = new int[] { 16777215 };
    

    this.expandTicks = 0;
    this.shrinkTicks = 0;
    this.gravityUsed = 0;
    

    this.game = gameRef;
    // Static, so constructing a second instance replaces the matrix the first one uses.
    baseTransform = new AffineTrans();
    
    initialize();
  }
  
  /**
   * Resets play fields, then builds the effect, three identity transforms and a layout centred on
   * the screen, and loads the paddle and its animation figure. Both try blocks swallow exceptions,
   * so a failed figure load leaves that field holding its previous value, which is null on the
   * first call.
   */
  public void initialize() {
    try
    {
      this.holding = false;
      this.baseLimit = 50;
      this.leftLimit = -50;
      this.modeIndex = 0;
      this.cycle = 0;
      this.level = 0;
      this.shrinkLevel = 0;
      this.locked = false;
      this.animating = false;
      this.modeIndex = 0;
      // Serve mode 0 draws the paddle strips at this height and depth; play pins them here again
      // every frame while in that mode.
      this.paddleY = 100;this.paddleZ = 120;
      this.normalGravity = true;
      this.slide = 0;
      this.laneOffset = 130;
      this.paddleSpeed = 0;
      
      this.camera = new TransformFactory();
      // The initial box sits 170 below the origin and is 30 wide, 10 high and 400 deep.
      this.position = new Vector3D(0, -170, 100);
      this.scale = new Vector3D(30, 10, 400);
      this.motion = new BoundingBox(this.position, this.scale, 0);
      

      this.transitioning = false;
      this.transitionType = 0;
    }
    catch (Exception e) {}
    
    // Transparency is switched on so the transparent parts of the quad textures show through.
    this.effect = new Effect3D();
    this.effect.setShadingType(0);
    this.effect.setTransparency(true);
    
    this.worldTransform = new AffineTrans();
    this.worldTransform.setIdentity();
    this.tmpTransform = new AffineTrans();
    this.tmpTransform.setIdentity();
    this.rotationTransform = new AffineTrans();
    this.rotationTransform.setIdentity();
    
    // The layout starts on worldTransform, but every draw in paint replaces it with a freshly
    // composed matrix.
    this.layout = new FigureLayout();
    this.layout.setAffineTrans(this.worldTransform);
    this.layout.setParallelSize(MainCanvas.screenWidth, MainCanvas.screenHeight);
    this.layout.setCenter(MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2);
    
    try
    {
      // Each figure shares the ground texture, is placed 150 down and 10 forward, and is rendered
      // once at load with the scene camera.
      this.paddleModel = new FigureActor("/paddle gravity mode.mbac", this.game.groundTexture, null);
      this.paddleModel.setCenter(MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2);
      this.paddleModel.setPosY(-150);
      this.paddleModel.setPosZ(10);
      this.paddleModel.setPerspective(this.game.nearClip, this.game.farClip, MainCanvas.screenWidth, MainCanvas.screenHeight);
      this.paddleModel.renderAt(this.game.gameScene.cameraTrans, System.currentTimeMillis());
      

      // The third argument supplies the motion that advance later plays through.
      this.paddleAnim = new FigureActor("/paddle_anim.mbac", this.game.groundTexture, "/paddle_anim_down.mtra");
      this.paddleAnim.setCenter(MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2);
      this.paddleAnim.setPosY(-150);
      this.paddleAnim.setPosZ(10);
      this.paddleAnim.setPerspective(this.game.nearClip, this.game.farClip, MainCanvas.screenWidth, MainCanvas.screenHeight);
      this.paddleAnim.renderAt(this.game.gameScene.cameraTrans, System.currentTimeMillis());
    }
    catch (Exception e) {}
  }
  
  /**
   * The level is capped at 3, but shrinkTicks is bumped on every call, including calls past the
   * cap. That shifts the start of paint's shrink animation, so a first shrink from 0 runs 9 ticks
   * instead of 10.
   */
  public void raiseShrinkLevel()
  {
    if (this.shrinkLevel < 3) this.shrinkLevel += 1;
    // When captured, the box is rebuilt from the current position and scale instead of the reset
    // ones.
    this.shrinkTicks += 1;
    if (!this.captured) {
      this.position = new Vector3D(0, -150, 100);
      this.scale = new Vector3D(30, 20, 400);
    }
    this.motion = new BoundingBox(this.position, this.scale, 0);
  }
  
  /**
   * Caps level at 3; when captured the existing box is kept unchanged.
   */
  public void raiseLevel() {
    if (this.level < 3) this.level += 1;
    // The uncaptured box becomes 80 wide at the reset position.
    if (!this.captured)
    {
      this.position = new Vector3D(0, -150, 100);
      this.scale = new Vector3D(80, 20, 400);
      this.motion = new BoundingBox(this.position, this.scale, 0);
    }
  }
  
  /**
   * Runs one frame of camera and paddle logic, chosen by PlayScene.state: 0 and 4 orbit, 1 zooms
   * in, 5 tilts down, 6 is play, 2 re-centres and 3 zooms out. Whatever the state, it then scales,
   * places and renders the paddle figure.
   */
  public void handleInput()
  {
    // Each camera state moves its values by fixed steps and changes state only when the targets
    // match exactly, so every step size must divide the distance it has to cover.
    switch (PlayScene.state) {
    case 4: 
    case 0: 
      // Orbits one degree per frame and wraps at 360.
      this.yaw = ((this.yaw + 1) % 360);
      this.game.camera.reset();
      this.lift = -200;
      this.depth = -400;
      this.game.camera.setPitch(this.pitch);
      this.game.camera.setYaw(this.yaw);
      this.game.camera.setX(0);
      this.game.camera.setY(this.lift);
      this.game.camera.setZ(this.depth);
      // scroll the two background offsets, wrapping one behind the other
      int x = PlayScene.bgOffsets[0];
      int y = PlayScene.bgOffsets[1];
      // Both offsets scroll 5 per frame; when one passes -screenWidth it is placed one screen
      // width after the other, so the two strips keep tiling the view.
      x -= 5;
      y -= 5;
      try {
        if (x < -this.game.screenWidth) {
          x = y + this.game.screenWidth; } else { if (y < -this.game.screenWidth) {
            y = x + this.game.screenWidth;
          }
        }
        
      }
      catch (Exception e) {}
      
      PlayScene.bgOffsets[0] = x;
      PlayScene.bgOffsets[1] = y;
      
      // Stays in the orbit only while fire is not held and wasHidden is set; if either is false,
      // the camera starts zooming in.
      if ((!this.game.isKeyHeld(MainCanvas.KEY_FIRE)) && (this.game.wasHidden)) {
        break;
      }
      PlayScene.state = 1;
      this.paddleSpeed = this.paddleSpeed;
      break;
    // Finishes the current turn in steps of 5; for example, yaw 357 goes to 362 and is reset to 0.
    // At 0 the yaw stops changing.
    case 1: 
      // While still turning, the background scrolls 8 per frame, faster than the orbit's 5.
      if (this.yaw < 360)
      {
        if (this.yaw != 0) {
          this.yaw += 5;
          x = PlayScene.bgOffsets[0];
          y = PlayScene.bgOffsets[1];
          x -= 8;
          y -= 8;
          try {
            if (x < -this.game.screenWidth) {
              x = y + this.game.screenWidth;
            } else if (y < -this.game.screenWidth) {
              y = x + this.game.screenWidth;
            }
          }
          catch (Exception e) {}
          
          PlayScene.bgOffsets[0] = x;
          PlayScene.bgOffsets[1] = y;
        }
        if (this.yaw >= 360) this.yaw = 0;
      }
      // Lift climbs 5 per frame from -200 to -100, which takes 20 frames, unless holding is set.
      if ((this.lift != -100) && (this.lift < 0) && 
        (!this.holding)) { this.lift += 5;
      }
      
      // Depth moves from -400 to -30 in 74 steps of 5.
      if (this.depth != -30) {
        this.depth += 5;
      }
      this.game.camera.reset();
      this.game.camera.setPitch(this.pitch);
      this.game.camera.setYaw(this.yaw);
      this.game.camera.setX(0);
      this.game.camera.setY(this.lift);
      this.game.camera.setZ(this.depth);
      // All three targets must match exactly before the tilt state 5 begins.
      if ((this.yaw == 0) && (this.lift == -100) && (this.depth == -30)) {
        PlayScene.state = 5;
        this.pitch = -90;
      }
      break;
    // Re-centring: shift moves 5 per frame toward 0 without overshooting, and the zoom-out state 3
    // begins on the first frame that starts with shift at 0.
    case 2: 
      if (this.shift != 0)
      {
        if (this.shift > 0) {
          this.shift -= 5;
          if (this.shift < 0) {
            this.shift = 0;
          }
        }
        if (this.shift < 0) {
          this.shift += 5;
          if (this.shift > 0) {
            this.shift = 0;
          }
        }
      }
      else
      {
        PlayScene.state = 3;
      }
      this.game.camera.reset();
      this.game.camera.setPitch(this.pitch);
      this.game.camera.setYaw(this.yaw);
      this.game.camera.setX(0);
      this.game.camera.setY(this.lift);
      this.game.camera.setZ(this.depth);
      break;
    // Zoom-out: pitch drops by 1 with lift falling 5 each time, and depth backs off to -400. Once
    // depth passes -300 the camera also orbits and sinks until lift is -200.
    case 3: 
      if (this.pitch != -90) {
        this.pitch -= 1;
        this.lift -= 5;
      }
      if (this.depth != -400) {
        this.depth -= 5;
      }
      if ((this.depth < -300) && 
        (this.lift != -200)) {
        this.yaw = ((this.yaw + 1) % 360);
        this.lift -= 5;
      }
      this.game.camera.reset();
      this.game.camera.setPitch(this.pitch);
      this.game.camera.setYaw(this.yaw);
      this.game.camera.setX(0);
      this.game.camera.setY(this.lift);
      this.game.camera.setZ(this.depth);
      // Returns to the orbit state 0 only when lift is exactly -200 and depth exactly -400.
      if ((this.lift == -200) && (this.depth == -400)) {
        PlayScene.state = 0;
        this.pitch = -90;
      }
      break;
    // Tilt-in: lift rises 10 per frame from -100 to -50 (5 frames) and pitch rises 1 per frame
    // from -90 to -75 (15 frames).
    case 5: 
      if (this.lift != -50) {
        this.lift += 10;
      }
      if (this.pitch != -75) {
        this.pitch += 1;
      }
      if ((this.pitch == -75) && (this.lift == -50)) {
        PlayScene.state = 6;
        if (this.game.balls[0].countdownActive) {
          // Moving timerStart forward by the time since pausedAt keeps the pause from counting
          // against ball 0's countdown.
          this.game.balls[0].timerStart += System.currentTimeMillis() - this.game.balls[0].pausedAt;
        }
      }
      this.game.camera.reset();
      this.game.camera.setPitch(this.pitch);
      this.game.camera.setYaw(this.yaw);
      this.game.camera.setX(0);
      
      this.game.camera.setY(this.lift);
      this.game.camera.setZ(this.depth);
      break;
    // Play: steps any transition, runs the paddle animation, reads keys, applies nudges and
    // clamps, pans the camera, then re-places the collision box.
    case 6: 
      if (this.transitioning) {
        stepTransition();
      }
      // Serve mode 0 pins the strip height and depth every frame; serve mode 1 leaves paddleZ free
      // for the depth nudges.
      if (this.serveMode < 1) {
        this.paddleY = 100;this.paddleZ = 120;
      }
      if (this.serveMode > 0) {
        this.shift = 0;
      }
      // While captured, pitch rises 5 per frame from -75 to -50 (5 frames), and lift rises 10 per
      // frame alongside it.
      if (this.captured)
      {
        if (this.pitch < -50) {
          this.pitch += 5;
          this.lift += 10;
        }
        // At full tilt with a release pending, the balls are held paused until the player state
        // reports that a ball is held.
        if ((this.pitch == -50) && 
          (this.pendingRelease)) {
          this.game.balls[0].paused = true;
          if (this.game.gameScene.ballCount > 0) {
            this.game.balls[1].paused = true;
            this.game.balls[1].posZ = 0;
          }
          
          if (this.game.playerState.ballHeld) {
            this.pendingRelease = false;
          }
        }
      }
      // Once no longer captured, pitch falls back to -75 in steps of 5.
      if ((!this.captured) && (this.pitch > -75)) {
        this.pitch -= 5;
      }
      // Selects the strip frames: index 0 draws C and E, 1 draws D and D, 2 draws E and C, and 3
      // resets to 0 without choosing. After the increment the cycle goes 1, 2, 3, 1, so the C/E
      // pair appears only on the first pass.
      int halfAnimSpeed = 1;
      if (this.cycleIndex < halfAnimSpeed) {
        this.paddleFrameA = this.paddleFrameC;
        this.paddleFrameB = this.paddleFrameE;
      } else if (this.cycleIndex < 2 * halfAnimSpeed) {
        this.paddleFrameA = this.paddleFrameD;
        this.paddleFrameB = this.paddleFrameD;
      } else if (this.cycleIndex < 3 * halfAnimSpeed) {
        this.paddleFrameA = this.paddleFrameE;
        this.paddleFrameB = this.paddleFrameC;
      } else {
        this.cycleIndex = 0;
      }
      this.cycleIndex += 1;
      
      // Cleared each frame, so it says whether left or right is held on this frame only.
      this.steerDirection = -1;
      if (!this.game.inTutorial) {
        // Turning gravity off: runs only while gravityUsed is 0 and ball 0 has not finished. It
        // rebuilds both side walls as zero-width boxes at ±areaWidth/2, resets ball materials and
        // positions, starts the paddle animation and toggles gravity.
        if ((this.game.isKeyHeld(MainCanvas.KEY_STAR)) && (this.gravityUsed == 0) && (!this.game.balls[0].finished)) {
          // Each wall is centred 10 up and 50 short of half the area depth, and spans the full
          // area height and depth.
          this.game.gameScene.leftCenter = new Vector3D(-(this.game.gameScene.areaWidth / 2), 10, this.game.gameScene.areaDepth / 2 - 50);
          this.game.gameScene.leftSize = new Vector3D(0, this.game.gameScene.areaHeight, this.game.gameScene.areaDepth);
          this.game.gameScene.rightCenter = new Vector3D(this.game.gameScene.areaWidth / 2, 10, this.game.gameScene.areaDepth / 2 - 50);
          this.game.gameScene.rightSize = new Vector3D(0, this.game.gameScene.areaHeight, this.game.gameScene.areaDepth);
          this.game.gameScene.wallLeft = new BoundingBox(this.game.gameScene.leftCenter, this.game.gameScene.leftSize, 0);
          this.game.gameScene.wallRight = new BoundingBox(this.game.gameScene.rightCenter, this.game.gameScene.rightSize, 0);
          
          this.serveMode = 0;
          
          this.game.balls[0].velocity.unit();
          if (this.game.gameScene.ballCount > 0) {
            this.game.balls[1].posX = 163840;
            this.game.balls[1].material[0] = 25;
            this.game.balls[1].material[1] = 25;
            this.game.balls[1].posZ = -491520;
            this.game.balls[1].posZ = 0;
          }
          
          this.game.playerState.launcherModels[0].setPosZ(200);
          this.game.playerState.launcherModels[1].setPosZ(200);
          this.game.playerState.launcherModels[2].setPosZ(200);
          // pendingRelease must read ball 0's paused flag here, before paused is cleared a few
          // lines below.
          if (this.game.balls[0].paused) {
            this.pendingRelease = true;
          }
          this.game.balls[0].material[0] = 25;
          this.game.balls[0].material[1] = 25;
          if (!this.game.balls[0].paused) {
            this.game.balls[0].posZ = -491520;
          }
          this.game.balls[0].posZ = 204800;
          this.game.balls[0].paused = false;
          if (this.game.gameScene.ballCount > 0) {
            this.game.balls[1].posX = 163840;
            this.game.balls[1].paused = false;
          }
          
          // Level takes priority over shrinkLevel when choosing the model scale mode.
          this.modeIndex = 0;
          if (this.level > 0) {
            this.modeIndex = 2;
          } else if (this.shrinkLevel > 0) {
            this.modeIndex = 3;
          }
          
          this.animating = true;
          if (PlayScene.state == 6) {
            this.game.music[10].stop();
            this.game.music[10].setLoopCount(1);
            this.game.music[10].play();
          }
          // gravityUsed is always 0 inside this branch, so the toggle always runs. From the
          // starting true it turns false, the paddle becomes captured, gravityUsed becomes 1 and
          // this branch closes.
          if (this.gravityUsed == 0) {
            this.normalGravity = (!this.normalGravity);
          }
          if (!this.normalGravity) {
            this.captured = true;
            this.game.brickField.settleBricks();
            this.gravityUsed = 1;
            this.game.brickField.active = true;
          } else if (this.normalGravity) {
            this.captured = false;
          }
          if (this.game.gameScene.ballCount > 0) {
            this.game.balls[1].velocity.unit();
            this.game.balls[1].material[0] = 25;
            this.game.balls[1].material[1] = 25;
            this.game.balls[1].posZ = -491520;
            this.game.balls[1].posZ = 0;
            this.game.balls[1].velocity.unit();
          }
          
          // Restarts the animation from its first frame to match animating having been set.
          this.paddleAnim.frame = 0;
          this.scale.setX(40);
          // Centres a 40-wide, 5-high box on paddleX + 20, taking half the box's current width; >>
          // 1 halves it, so a width of 40 gives an offset of 20.
          this.position.setX(this.paddleX + 20 - (this.motion.size.getX() >> 1));
          this.position.setZ(-10);
          this.position.setY(-150);
          this.motion.setPosition(this.position, 0);
          this.scale.y = 5;
          this.motion.setSize(this.scale);
          
          // Clears the star key's state so this press is not read again on the next frame.
          this.game.keyStates[MainCanvas.KEY_STAR] = false;
        }
        
        // While captured and ball 0 is moving, 8 or down tilts the camera toward -50 and 2 or up
        // tilts it toward -25, in steps of 5.
        if ((this.game.isKeyHeld(MainCanvas.KEY_8)) || (this.game.isKeyHeld(MainCanvas.KEY_DOWN)))
        {
          if ((!this.game.balls[0].paused) && 
            (this.captured) && (this.pitch > -50)) {
            this.pitch -= 5;
          }
        }
        if ((this.game.isKeyHeld(MainCanvas.KEY_2)) || (this.game.isKeyHeld(MainCanvas.KEY_UP))) {
          if ((!this.game.balls[0].paused) && 
            (this.captured) && (this.pitch < -25)) {
            this.pitch += 5;
          }
        }
        
        // Up, or 2 while ball 0 is moving: in mode 0 it raises the scroll speed by 3 up to 9; in
        // mode 1 it starts a depth nudge toward -z whose level can rise to 5.
        if ((this.game.isKeyHeld(MainCanvas.KEY_UP)) || ((this.game.isKeyHeld(MainCanvas.KEY_2)) && (!this.game.balls[0].paused))) {
          if ((this.serveMode < 1) && (!this.game.balls[0].paused)) {
            this.paddleSpeed += 3;
            if (this.paddleSpeed > 9) this.paddleSpeed = 9;
          }
          if ((this.serveMode > 0) && (!this.game.balls[0].paused)) {
            if (this.nudgeLevel < 5) this.nudgeLevel += 1;
            this.nudgeDirZ = -1;
            this.nudgeTimer = 0;
          }
        }
        else if ((this.game.isKeyHeld(MainCanvas.KEY_DOWN)) || ((this.game.isKeyHeld(MainCanvas.KEY_8)) && (!this.game.balls[0].paused))) {
          if ((this.serveMode < 1) && (!this.game.balls[0].paused)) {
            this.paddleSpeed -= 3;
            if (this.paddleSpeed < -9) this.paddleSpeed = -9;
          }
          if ((this.serveMode > 0) && (!this.game.balls[0].paused)) {
            if (this.nudgeLevel < 5) this.nudgeLevel += 1;
            this.nudgeDirZ = 1;
            this.nudgeTimer = 0;
          }
        }
        
        // Left, or 4 while ball 0 is unfinished: in mode 0 it starts a sideways nudge unless
        // locked, with the level capped at 4; in mode 1 it lowers the scroll speed.
        if ((this.game.isKeyHeld(MainCanvas.KEY_LEFT)) || ((this.game.isKeyHeld(MainCanvas.KEY_4)) && (!this.game.balls[0].finished)))
        {
          this.steerDirection = 0;
          if (this.serveMode < 1) {
            if ((this.serveMode < 1) && (!this.locked)) {
              if (this.nudgeLevel < 4) this.nudgeLevel += 1;
              this.nudgeDirX = -1;
              this.nudgeTimer = 0;
            }
          }
          // In serve mode 1, left and right take over the scroll-speed role that up and down have
          // in mode 0.
          if (this.serveMode > 0) {
            this.paddleSpeed -= 3;
            if (this.paddleSpeed < -9) { this.paddleSpeed = -9;
            }
          }
          
        }
        else if ((this.game.isKeyHeld(MainCanvas.KEY_RIGHT)) || ((this.game.isKeyHeld(MainCanvas.KEY_6)) && (!this.game.balls[0].finished)))
        {
          this.steerDirection = 1;
          if (this.serveMode < 1) {
            if (!this.locked) {
              if (this.nudgeLevel < 4) this.nudgeLevel += 1;
              this.nudgeDirX = 1;
              this.nudgeTimer = 0;
            }
          }
          if (this.serveMode > 0) {
            this.paddleSpeed += 3;
            if (this.paddleSpeed > 9) this.paddleSpeed = 9;
          }
        }
      }
      

      // The tutorial update runs after this frame's keys have been handled.
      if (this.game.inTutorial) {
        this.game.tutorial.update();
      }
      if (this.serveMode > 0)
        this.shift = 0;
      // In mode 0 the first camera build below uses the current pan; mode 1 builds it unpanned.
      // Later in this frame shift is set back to slide and the camera is rebuilt.
      if (this.serveMode < 1) {
        this.shift = this.slide;
      }
      try {
        this.game.camera.reset();
        this.game.camera.setPitch(this.pitch);
        this.game.camera.setYaw(this.yaw);
        this.game.camera.setX(this.shift);
        this.game.camera.setY(this.lift);
        this.game.camera.setZ(this.depth);
        
        // Publishes the view so the scene can render with it before the paddle logic below changes
        // slide.
        PlayScene.cameraTrans = this.game.camera.buildView();
        
        this.tmpTransform.setIdentity();
        // Places the paddle at paddleX, paddleY and depth 280 in tmpTransform, which is then
        // composed with the view.
        this.tmpTransform = this.camera.translation(this.paddleX, this.paddleY, 280);
        
        baseTransform = this.game.camera.buildView();
        // mul(a, b) stores a × b, so the translation is applied first and the view after it.
        this.tmpTransform.mul(baseTransform, this.tmpTransform);
        this.layout.setAffineTrans(this.tmpTransform);
      }
      catch (Exception e) {}
      
      // A nudge moves the paddle on timer frames 0 and 1, and on frame 2 the direction and level
      // are cleared. Holding a key resets the timer and raises the level by one per frame, so from
      // level 0 the steps run 2, 4, 8, 16, 16.
      Vector3D deltaPos = new Vector3D(0, 0, 0);
      if (this.nudgeTimer < 2) {
        this.nudgeTimer += 1;
        deltaPos.x = (this.nudgeDirX << this.nudgeLevel);
        deltaPos.y = (this.nudgeDirY << this.nudgeLevel);
        deltaPos.z = (this.nudgeDirZ << this.nudgeLevel);
      }
      else {
        // Resetting the level to 0 makes the next press start slow again.
        if (this.nudgeTimer >= 2) {
          this.nudgeDirZ = (this.nudgeDirY = this.nudgeDirX = 0);
          this.nudgeTimer = 0;
          if (this.nudgeLevel > 0) {
            this.nudgeLevel = 0;
          }
        }
      }
      // A finished ball freezes the paddle even though the nudge keeps counting.
      if (!this.game.balls[0].finished) {
        this.paddleX += deltaPos.x;
        this.paddleY += deltaPos.y;
        this.paddleZ += deltaPos.z;
      }
      
      // Clamps for serve mode 0. wideLevels is indexed with brickField.level - 1, so a level of 0
      // would index -1 and throw.
      if (this.serveMode < 1)
      {
        // Wide field: gameScene's y scale is doubled, the clamps are fixed numbers per level and
        // the camera pans to follow the paddle.
        if (this.game.gameScene.wideLevels[this.game.brickField.level - 1] == 1) {
          this.game.gameScene.scaleY = 2;
          this.game.gameScene.scaleX = 1;
          this.game.gameScene.scaleZ = 1;
          // Every clamp that triggers also zeroes the nudge, so the paddle stops on the limit
          // instead of bouncing back.
          switch (this.steerDirection) {
          case 0: 
            if (this.level == 1) {
              if (!this.captured) {
                // Left limits in the wide field: -190 at level 1 and -170 at level 2 (uncaptured
                // and captured alike), and -200 at level 0, or -220 when captured at level 0.
                if (this.paddleX <= -190) {
                  this.paddleX = -190;
                  this.nudgeDirZ = (this.nudgeDirY = this.nudgeDirX = 0);
                  this.nudgeLevel = 0;
                }
              }
              else if ((this.captured) && (this.paddleX <= -200)) {
                this.paddleX = -200;
                this.nudgeDirZ = (this.nudgeDirY = this.nudgeDirX = 0);
                this.nudgeLevel = 0;
              }
            }
            else if (this.level == 2) {
              if (!this.captured) {
                if (this.paddleX <= -170) {
                  this.paddleX = -170;
                  this.nudgeDirZ = (this.nudgeDirY = this.nudgeDirX = 0);
                  this.nudgeLevel = 0;
                }
              }
              else if ((this.captured) && (this.paddleX <= -170)) {
                this.paddleX = -170;
                this.nudgeDirZ = (this.nudgeDirY = this.nudgeDirX = 0);
                this.nudgeLevel = 0;
              }
            }
            else if (this.level == 0)
            {
              if (!this.captured) {
                if (this.paddleX <= -200) {
                  this.paddleX = -200;
                  this.nudgeDirZ = (this.nudgeDirY = this.nudgeDirX = 0);
                  this.nudgeLevel = 0;
                }
                if (this.paddleX < 226) {
                  this.scale.x = 40;
                  this.motion.setPosition(this.position, 0);
                }
              }
              else if ((this.captured) && (this.paddleX <= -220)) {
                this.paddleX = -220;
                this.nudgeDirZ = (this.nudgeDirY = this.nudgeDirX = 0);
                this.nudgeLevel = 0;
              }
            }
            
            // pan the camera to keep the paddle in view
            if (this.paddleX + this.slide < -30) {
              // Pans so that paddleX + slide stays at -30, keeping the paddle within 30 units of
              // the centre, with slide capped at 150; for example, paddleX -100 gives slide 70.
              this.slide = (-(this.paddleX + 30));
              if (this.slide > 150) this.slide = 150;
              x = PlayScene.bgOffsets[0];
              y = PlayScene.bgOffsets[1];
              // Scrolling the background by the nudge level ties its speed to how fast the paddle
              // is moving.
              x += this.nudgeLevel;
              y += this.nudgeLevel;
              try {
                if (x > this.game.screenWidth) {
                  x = y - this.game.screenWidth; } else { if (y > this.game.screenWidth) {
                    y = x - this.game.screenWidth;
                  }
                }
                
              }
              catch (Exception e) {}
              PlayScene.bgOffsets[0] = x;
              PlayScene.bgOffsets[1] = y;
            }
            break;
          case 1: 
            if (this.level == 1) {
              if (!this.captured) {
                if (this.paddleX >= 190) {
                  this.paddleX = 190;
                  this.nudgeDirZ = (this.nudgeDirY = this.nudgeDirX = 0);
                  this.nudgeLevel = 0;
                }
              }
              else if ((this.captured) && (this.paddleX >= 240)) {
                this.paddleX = 240;
                this.nudgeDirZ = (this.nudgeDirY = this.nudgeDirX = 0);
                this.nudgeLevel = 0;
              }
            }
            else if (this.level == 2) {
              if (!this.captured) {
                if (this.paddleX >= 32) {
                  this.paddleX = 32;
                  this.nudgeDirZ = (this.nudgeDirY = this.nudgeDirX = 0);
                  this.nudgeLevel = 0;
                }
              }
              else if ((this.captured) && (this.paddleX >= 220)) {
                this.paddleX = 220;
                this.nudgeDirZ = (this.nudgeDirY = this.nudgeDirX = 0);
                this.nudgeLevel = 0;
              }
            }
            else if (this.level == 0)
            {
              if (this.captured) {
                if (this.paddleX >= 260) {
                  this.paddleX = 260;
                  this.nudgeDirZ = (this.nudgeDirY = this.nudgeDirX = 0);
                  this.nudgeLevel = 0;
                }
              }
              else if (!this.captured) {
                if (this.paddleX >= 230) {
                  this.paddleX = 230;
                  this.nudgeDirZ = (this.nudgeDirY = this.nudgeDirX = 0);
                  this.nudgeLevel = 0;
                }
                if (this.paddleX > 226) {
                  this.scale.x = 100;
                  this.motion.setPosition(this.position, 0);
                }
              }
            }
            
            // Pans right so that paddleX + slide stays at 30, with slide floored at -200; for
            // example, paddleX 120 gives slide -90.
            if (this.paddleX + this.slide > 30) {
              this.slide = (-(this.paddleX - 30));
              if (this.slide < -200) this.slide = -200;
              x = PlayScene.bgOffsets[0];
              y = PlayScene.bgOffsets[1];
              // Scrolling right moves the offsets down, with the same wrap as the orbit.
              x -= this.nudgeLevel;
              y -= this.nudgeLevel;
              try {
                if (x < -this.game.screenWidth) {
                  x = y + this.game.screenWidth; } else { if (y < -this.game.screenWidth) {
                    y = x + this.game.screenWidth;
                  }
                }
                
              }
              catch (Exception e) {}
              PlayScene.bgOffsets[0] = x;
              PlayScene.bgOffsets[1] = y;
            }
            break;
          }
        } else {
          // Narrow field: the scales are all 1, nothing pans, and uncaptured limits come from
          // leftLimit and baseLimit. Level 1 clamps 7 inside the left limit and 10 inside the
          // right, level 2 clamps 2 and 20 inside; captured clamps are fixed at ±80, ±60 and ±100.
          this.game.gameScene.scaleY = 1;
          this.game.gameScene.scaleX = 1;
          this.game.gameScene.scaleZ = 1;
          switch (this.steerDirection) {
          case 0: 
            if (this.level == 1) {
              if (!this.captured) {
                if (this.paddleX <= this.leftLimit + 7) {
                  this.paddleX = (this.leftLimit + 7);
                  this.nudgeDirZ = (this.nudgeDirY = this.nudgeDirX = 0);
                  this.nudgeLevel = 0;
                }
              }
              else if ((this.captured) && (this.paddleX <= -80)) {
                this.paddleX = -80;
                this.nudgeDirZ = (this.nudgeDirY = this.nudgeDirX = 0);
                this.nudgeLevel = 0;
              }
            }
            else if (this.level == 2) {
              if (!this.captured) {
                if (this.paddleX <= this.leftLimit + 2) {
                  this.paddleX = (this.leftLimit + 2);
                  this.nudgeDirZ = (this.nudgeDirY = this.nudgeDirX = 0);
                  this.nudgeLevel = 0;
                }
              }
              else if ((this.captured) && (this.paddleX <= -60)) {
                this.paddleX = -60;
                this.nudgeDirZ = (this.nudgeDirY = this.nudgeDirX = 0);
                this.nudgeLevel = 0;
              }
            }
            else if (this.level == 0) {
              if (!this.captured) {
                if (this.paddleX <= this.leftLimit) {
                  this.paddleX = this.leftLimit;
                  this.nudgeDirZ = (this.nudgeDirY = this.nudgeDirX = 0);
                  this.nudgeLevel = 0;
                }
                if (this.paddleX < 62) {
                  this.scale.x = 30;
                  this.motion.setPosition(this.position, 0);
                }
              }
              else if ((this.captured) && (this.paddleX <= -100)) {
                this.paddleX = -100;
                this.nudgeDirZ = (this.nudgeDirY = this.nudgeDirX = 0);
                this.nudgeLevel = 0;
              }
            }
            break;
          case 1: 
            if (this.level == 1) {
              if (!this.captured) {
                // baseLimit can change with shrinkLevel during paint, so this clamp moves as the
                // paddle shrinks.
                if (this.paddleX >= this.baseLimit - 10) {
                  this.paddleX = (this.baseLimit - 10);
                  this.nudgeDirZ = (this.nudgeDirY = this.nudgeDirX = 0);
                  this.nudgeLevel = 0;
                }
              }
              else if ((this.captured) && (this.paddleX >= 80)) {
                this.paddleX = 80;
                this.nudgeDirZ = (this.nudgeDirY = this.nudgeDirX = 0);
                this.nudgeLevel = 0;
              }
            }
            else if (this.level == 2) {
              if (!this.captured) {
                if (this.paddleX >= this.baseLimit - 20) {
                  this.paddleX = (this.baseLimit - 20);
                  this.nudgeDirZ = (this.nudgeDirY = this.nudgeDirX = 0);
                  this.nudgeLevel = 0;
                }
              }
              else if ((this.captured) && (this.paddleX >= 60)) {
                this.paddleX = 60;
                this.nudgeDirZ = (this.nudgeDirY = this.nudgeDirX = 0);
                this.nudgeLevel = 0;
              }
            }
            else if (this.level == 0) {
              if (this.captured) {
                if (this.paddleX >= 100) {
                  this.paddleX = 100;
                  this.nudgeDirZ = (this.nudgeDirY = this.nudgeDirX = 0);
                  this.nudgeLevel = 0;
                }
              }
              else if (!this.captured) {
                if (this.paddleX >= this.baseLimit) {
                  this.paddleX = this.baseLimit;
                  this.nudgeDirZ = (this.nudgeDirY = this.nudgeDirX = 0);
                  this.nudgeLevel = 0;
                }
                if (this.paddleX > 60) this.motion.setPosition(this.position, 1);
                if (this.paddleX < 62)
                {
                  this.scale.x = 30;
                  this.motion.setPosition(this.position, 0);
                }
              }
            }
            break;
          }
        }
        
      }
      
      // Serve mode 1: paddleZ is held to -85..500, and in the wide field the camera pans to follow
      // ball 0's x instead of the paddle.
      if (this.serveMode > 0) {
        if (this.paddleZ > 500) this.paddleZ = 500;
        if (this.paddleZ < -85) this.paddleZ = -85;
        if (this.game.gameScene.wideLevels[this.game.brickField.level - 1] == 1) {
          x = this.game.balls[0].posX;
          // Same ±30 dead zone as the paddle pan, but the right pan is floored at -150 here,
          // against -200 for the paddle.
          if (x + this.slide > 30) {
            this.slide = (-(x - 30));
            if (this.slide < -150) this.slide = -150;
            int i = PlayScene.bgOffsets[0];
            int j = PlayScene.bgOffsets[1];
            i -= this.nudgeLevel;
            j -= this.nudgeLevel;
            try {
              if (i < -this.game.screenWidth) {
                i = j + this.game.screenWidth; } else { if (j < -this.game.screenWidth) {
                  j = i + this.game.screenWidth;
                }
              }
              
            }
            catch (Exception e) {}
            PlayScene.bgOffsets[0] = i;
            PlayScene.bgOffsets[1] = j;
          }
          else if (x + this.slide < -30) {
            this.slide = (-(x + 30));
            if (this.slide > 150) this.slide = 150;
            int k = PlayScene.bgOffsets[0];
            int m = PlayScene.bgOffsets[1];
            k += this.nudgeLevel;
            m += this.nudgeLevel;
            try {
              if (k > this.game.screenWidth) {
                k = m - this.game.screenWidth; } else { if (m > this.game.screenWidth) {
                  m = k - this.game.screenWidth;
                }
              }
              
            }
            catch (Exception e) {}
            PlayScene.bgOffsets[0] = k;
            PlayScene.bgOffsets[1] = m;
          }
        }
      }
      
      // shift now equals slide in both modes, so the zero set earlier for mode 1 lasts only for
      // the first camera build of this frame.
      this.shift = this.slide;
      
      this.game.camera.reset();
      this.game.camera.setPitch(this.pitch);
      this.game.camera.setYaw(this.yaw);
      this.game.camera.setX(this.shift);
      this.game.camera.setY(this.lift);
      this.game.camera.setZ(this.depth);
      
      // Republishes the view with this frame's final pan.
      PlayScene.cameraTrans = this.game.camera.buildView();
      
      // While captured, ball 0 is pinned at depth 50 and the box takes a fixed footprint 20 deep
      // at y -150, z -10.
      if (this.captured) {
        this.game.balls[0].posZ = 50;
        this.scale.setZ(20);
        if (this.level == 0)
          this.scale.setX(40);
        if (this.level == 1)
          this.scale.setX(80);
        if (this.level == 2)
          this.scale.setX(200);
        // The shrinkLevel checks run after the level checks and override them; for example, level
        // 1 with shrinkLevel 0 ends at 40, not 80. Level 3 and shrinkLevel 3 have no case here.
        if (this.shrinkLevel == 0)
          this.scale.setX(40);
        if (this.shrinkLevel == 1)
          this.scale.setX(30);
        if (this.shrinkLevel == 2) {
          this.scale.setX(20);
        }
        // Centres the box on paddleX using the width already stored in the box.
        this.position.setX(this.paddleX - (this.motion.size.getX() >> 1));
        this.position.setZ(-10);
        this.position.setY(-150);
        this.motion.setPosition(this.position, 0);
      }
      else if (!this.captured)
      {
        if (this.serveMode < 1) {
          // Mode 0 moves the box a quarter of this frame's depth nudge, in the opposite direction;
          // a delta of 16 moves it -4.
          this.position.setZ(this.position.getZ() - deltaPos.z / 4);
          this.position.setX(this.paddleX - (this.motion.size.getX() >> 1));
          this.motion.setPosition(this.position, 0);
        } else {
          // Mode 1 maps paddleZ linearly to box depth: -85 gives 180 - 10 + 15 = 185, and 500
          // gives 180 - 179 + 15 = 16 after truncation.
          this.position.setZ(180 - (int)(0.2905983F * (this.paddleZ - -85) + 10.0F) + 15);
          this.position.setX(this.paddleX - (this.motion.size.getX() >> 1));
          this.motion.setPosition(this.position, 0);
        }
      }
      // The sticky pickup is consumed here; only when not captured is the bar retextured with the
      // strip from u 198 to 209.
      if (this.game.playerState.stickyPending) {
        this.sticky = 1;
        this.game.playerState.stickyPending = false;
        if (!this.captured) {
          this.barTexCoords[0] = 198;this.barTexCoords[1] = 0;
          this.barTexCoords[2] = 209;this.barTexCoords[3] = 0;
          this.barTexCoords[4] = 209;this.barTexCoords[5] = 80;
          this.barTexCoords[6] = 198;this.barTexCoords[7] = 80;
          break;
        }
        if (this.captured) {}
      }
      break;
    }
    

    // Figure scale uses 4096 as 1.0. Mode 2 sets x to 3000 × (level + 1), so level 1 gives 6000,
    // about 1.46 times, with box width 40 + 10 × level. Mode 3 sets 8192 / (2 + shrinkLevel), so
    // shrink 1 gives 2730 and shrink 2 gives 2048.
    switch (this.modeIndex) {
    case 0: 
      this.paddleModel.setScale(4096, 4096, 4096);
      break;
    case 1: 
      this.paddleModel.setScale(4096, 4096, 4096);
      break;
    case 2: 
      this.paddleModel.setScale(3000 * (this.level + 1), 4096, 4096);
      this.scale.setX(40 + 10 * this.level);
      this.motion.setSize(this.scale);
      break;
    case 3: 
      this.paddleModel.setScale(8192 / (2 + this.shrinkLevel), 4096, 4096);
    }
    

    // Runs after the state switch whatever the state, so the figure is placed and rendered even
    // while the camera states run.
    this.paddleModel.setPosX(this.paddleX);
    this.paddleModel.setRotationX(-30);
    
    // Rendered with gameScene.cameraTrans, which play updates through PlayScene.cameraTrans.
    this.paddleModel.renderAt(this.game.gameScene.cameraTrans, System.currentTimeMillis());
    if (this.animating) {
      this.paddleAnim.setPosX(this.paddleX);
      this.paddleAnim.advance(this.game.gameScene.cameraTrans);
      // Stopping one frame before the last, and resetting to frame 0, leaves the animation ready
      // for the next star press.
      if (this.paddleAnim.getFrame() > this.paddleAnim.getFrameCount() - 2) {
        this.animating = false;
        this.paddleAnim.frame = 0;
      }
    }
  }
  

  /**
   * First animates the bar width and limits, then draws. Uncaptured play draws textured quads for
   * the strips, bars and walls; captured play draws the paddle figure or its animation.
   */
  public void paint(Graphics g)
  {
    // Each expand tick adds 1 to the bar's right edge and to barOffset. From update's edge of 8,
    // level 1 reaches 18 after 10 ticks, and level 2 carries on to 33 at tick 25.
    if ((this.level == 1) && (this.expandTicks < 10) && (this.expanding)) {
      this.barOffset += 1;
      this.expandTicks += 1;
      this.barVertices[0] = -13;this.barVertices[1] = 100;this.barVertices[2] = -5;
      this.barVertices[3] += 1;this.barVertices[4] = 100;this.barVertices[5] = -5;
      this.barVertices[6] += 1;this.barVertices[7] = -100;this.barVertices[8] = -5;
      this.barVertices[9] = -13;this.barVertices[10] = -100;this.barVertices[11] = -5;
    }
    else if ((this.level == 2) && (this.expandTicks < 25) && (this.expanding)) {
      this.barOffset += 1;
      this.expandTicks += 1;
      this.barVertices[0] = -13;this.barVertices[1] = 100;this.barVertices[2] = -5;
      this.barVertices[3] += 1;this.barVertices[4] = 100;this.barVertices[5] = -5;
      this.barVertices[6] += 1;this.barVertices[7] = -100;this.barVertices[8] = -5;
      this.barVertices[9] = -13;this.barVertices[10] = -100;this.barVertices[11] = -5;
    }
    
    // Ending the level 1 expansion also moves a tutorial at stage 8 on to phase 2.
    if ((this.expandTicks >= 10) && (this.level == 1)) {
      this.expanding = false;
      if (this.game.inTutorial) {
        switch (this.game.tutorial.stage) {
        case 8: 
          this.game.tutorial.phase = 2;
        }
        
      }
    }
    if ((this.expandTicks >= 25) && (this.level == 2))
      this.expanding = false;
    // Each shrink level widens the right limit, and its tick takes 1 off the bar's right edge and
    // off barOffset.
    if (this.shrinkLevel == 1) {
      this.baseLimit = 70;
      if ((this.shrinkTicks < 10) && (this.shrinking)) {
        this.barOffset -= 1;
        this.shrinkTicks += 1;
        this.barVertices[0] = -13;this.barVertices[1] = 100;this.barVertices[2] = -5;
        this.barVertices[3] -= 1;this.barVertices[4] = 100;this.barVertices[5] = -5;
        this.barVertices[6] -= 1;this.barVertices[7] = -100;this.barVertices[8] = -5;
        this.barVertices[9] = -13;this.barVertices[10] = -100;this.barVertices[11] = -5;
      }
    }
    if (this.shrinkLevel == 2) {
      this.baseLimit = 78;
      if ((this.shrinkTicks < 25) && (this.shrinking)) {
        this.barOffset -= 1;
        this.shrinkTicks += 1;
        this.barVertices[0] = -13;this.barVertices[1] = 100;this.barVertices[2] = -5;
        this.barVertices[3] -= 1;this.barVertices[4] = 100;this.barVertices[5] = -5;
        this.barVertices[6] -= 1;this.barVertices[7] = -100;this.barVertices[8] = -5;
        this.barVertices[9] = -13;this.barVertices[10] = -100;this.barVertices[11] = -5;
      }
    }
    
    if ((this.shrinkTicks >= 10) && (this.shrinkLevel == 1)) {
      this.shrinking = false;
    }
    if ((this.shrinkTicks >= 25) && (this.shrinkLevel == 2)) {
      this.shrinking = false;
    }
    // Each quad is drawn with View × Rx × T: the translation is applied first, then a rotation
    // about x, where 1024 is a quarter turn in this library's 4096-per-turn angle units.
    if (!this.captured) {
      if (PlayScene.state == 6) {
        if (this.serveMode < 1) {
          try {
            baseTransform = this.game.camera.buildView();
            this.tmpTransform.setIdentity();this.rotationTransform.setIdentity();
            // Resetting rotationTransform before each rotationX makes every quad start from a
            // clean matrix.
            this.rotationTransform.rotationX(1024);
            this.tmpTransform = this.camera.translation(this.paddleX, this.paddleY, this.paddleZ);
            this.tmpTransform.mul(this.rotationTransform, this.tmpTransform);
            this.tmpTransform.mul(baseTransform, this.tmpTransform);
            this.layout.setAffineTrans(this.tmpTransform);
            // The first paddle strip uses the first of the two flag values and frame A.
            this.game.renderer3D.renderPrimitives(this.game.skyTexture, 0, 0, this.layout, this.effect, 67121168, 
              1, this.paddleVertices, this.lightDirection, this.paddleFrameA, this.colorBuffer);
            this.tmpTransform.setIdentity();this.rotationTransform.setIdentity();
            this.rotationTransform.rotationX(1024);
            // Three bar copies 197 apart, starting at laneOffset, cover the whole scroll range, so
            // the bar still fills the view when laneOffset wraps.
            this.tmpTransform = this.camera.translation(this.paddleX, this.laneOffset, this.paddleZ);
            this.tmpTransform.mul(this.rotationTransform, this.tmpTransform);
            this.tmpTransform.mul(baseTransform, this.tmpTransform);
            this.layout.setAffineTrans(this.tmpTransform);
            this.game.renderer3D.renderPrimitives(this.game.skyTexture, 0, 0, this.layout, this.effect, 67121184, 
              1, this.barVertices, this.lightDirection, this.barTexCoords, this.colorBuffer);
            this.tmpTransform.setIdentity();this.rotationTransform.setIdentity();
            this.rotationTransform.rotationX(1024);
            this.tmpTransform = this.camera.translation(this.paddleX, this.laneOffset - 197, this.paddleZ);
            this.tmpTransform.mul(this.rotationTransform, this.tmpTransform);
            this.tmpTransform.mul(baseTransform, this.tmpTransform);
            this.layout.setAffineTrans(this.tmpTransform);
            this.game.renderer3D.renderPrimitives(this.game.skyTexture, 0, 0, this.layout, this.effect, 67121184, 
              1, this.barVertices, this.lightDirection, this.barTexCoords, this.colorBuffer);
            this.tmpTransform.setIdentity();this.rotationTransform.setIdentity();
            this.rotationTransform.rotationX(1024);
            this.tmpTransform = this.camera.translation(this.paddleX, this.laneOffset + 197, this.paddleZ);
            this.tmpTransform.mul(this.rotationTransform, this.tmpTransform);
            this.tmpTransform.mul(baseTransform, this.tmpTransform);
            this.layout.setAffineTrans(this.tmpTransform);
            this.game.renderer3D.renderPrimitives(this.game.skyTexture, 0, 0, this.layout, this.effect, 67121184, 
              1, this.barVertices, this.lightDirection, this.barTexCoords, this.colorBuffer);
            this.tmpTransform.setIdentity();this.rotationTransform.setIdentity();
            this.rotationTransform.rotationX(1024);
            // The second strip sits barOffset to the right, so the two strips frame the bar as it
            // widens or narrows.
            this.tmpTransform = this.camera.translation(this.paddleX + this.barOffset, this.paddleY, this.paddleZ);
            this.tmpTransform.mul(this.rotationTransform, this.tmpTransform);
            this.tmpTransform.mul(baseTransform, this.tmpTransform);
            this.layout.setAffineTrans(this.tmpTransform);
            this.game.renderer3D.renderPrimitives(this.game.skyTexture, 0, 0, this.layout, this.effect, 67121168, 
              1, this.paddleVertices, this.lightDirection, this.paddleFrameB, this.colorBuffer);
            // The scroll advances once per paint call; for example, 278 + 9 = 287 passes 280 and
            // wraps to -40, while anything below -60 wraps to 200.
            this.laneOffset += this.paddleSpeed;
            if (this.laneOffset > 280) this.laneOffset = -40;
            if (this.laneOffset < -60) this.laneOffset = 200;
            this.tmpTransform.setIdentity();this.rotationTransform.setIdentity();
            this.rotationTransform.rotationX(1024);
            this.tmpTransform = this.camera.translation(this.paddleX, this.paddleY, this.paddleZ + 60);
            this.tmpTransform.mul(this.rotationTransform, this.tmpTransform);
            this.tmpTransform.mul(baseTransform, this.tmpTransform);
            this.layout.setAffineTrans(this.tmpTransform);
            // The same wall quad is drawn at two screen offsets, 2 and barOffset + 2, so one sits
            // under each strip.
            this.game.renderer3D.renderPrimitives(this.game.skyTexture, 2, -150, this.layout, this.effect, 67121168, 
              1, this.wallVertices, this.lightDirection, this.paddleTexCoords, this.colorBuffer);
            this.game.renderer3D.renderPrimitives(this.game.skyTexture, this.barOffset + 2, -150, this.layout, this.effect, 67121168, 
              1, this.wallVertices, this.lightDirection, this.paddleTexCoords, this.colorBuffer);
            
            this.tmpTransform.setIdentity();this.rotationTransform.setIdentity();
            // 3072 is three quarters of a turn, which faces these two wall quads the opposite way
            // from the pair above.
            this.rotationTransform.rotationX(3072);
            this.tmpTransform = this.camera.translation(this.paddleX, this.paddleY, this.paddleZ + 60);
            this.tmpTransform.mul(this.rotationTransform, this.tmpTransform);
            this.tmpTransform.mul(baseTransform, this.tmpTransform);
            this.layout.setAffineTrans(this.tmpTransform);
            this.game.renderer3D.renderPrimitives(this.game.skyTexture, 2, 25, this.layout, this.effect, 67121168, 
              1, this.wallVertices, this.lightDirection, this.paddleTexCoords, this.colorBuffer);
            this.game.renderer3D.renderPrimitives(this.game.skyTexture, this.barOffset + 1, 25, this.layout, this.effect, 67121168, 
              1, this.wallVertices, this.lightDirection, this.paddleTexCoords, this.colorBuffer);
          } catch (Exception e) { e.printStackTrace();
          }
        }
        else if (this.serveMode > 0) {
          try
          {
            // Mode 1 rewrites the quads each frame: strips from y -220 to 220, and the bar from x
            // -10 to 6.
            this.paddleVertices[0] = -19;this.paddleVertices[1] = 220;this.paddleVertices[2] = 0;
            this.paddleVertices[3] = -13;this.paddleVertices[4] = 220;this.paddleVertices[5] = 0;
            this.paddleVertices[6] = -19;this.paddleVertices[7] = -220;this.paddleVertices[8] = 0;
            this.paddleVertices[9] = -13;this.paddleVertices[10] = -220;this.paddleVertices[11] = 0;
            this.barVertices[0] = -10;this.barVertices[1] = 100;this.barVertices[2] = -5;
            this.barVertices[3] = 6;this.barVertices[4] = 100;this.barVertices[5] = -5;
            this.barVertices[6] = 6;this.barVertices[7] = -100;this.barVertices[8] = -5;
            this.barVertices[9] = -10;this.barVertices[10] = -100;this.barVertices[11] = -5;
            baseTransform = this.game.camera.buildView();
            this.tmpTransform.setIdentity();this.rotationTransform.setIdentity();
            this.rotationTransform.rotationX(1024);
            this.tmpTransform = this.camera.translation(this.paddleX, this.paddleY, this.paddleZ);
            this.tmpTransform.mul(this.rotationTransform, this.tmpTransform);
            this.tmpTransform.mul(baseTransform, this.tmpTransform);
            // Post-multiplying by a z rotation applies it to the vertices before everything else,
            // turning each quad a quarter turn in its own plane.
            this.rotationTransform.rotationZ(1024);this.tmpTransform.mul(this.tmpTransform, this.rotationTransform);
            this.layout.setAffineTrans(this.tmpTransform);
            this.game.renderer3D.renderPrimitives(this.game.skyTexture, 0, 10, this.layout, this.effect, 67121168, 
              1, this.paddleVertices, this.lightDirection, this.paddleFrameA, this.colorBuffer);
            this.tmpTransform.setIdentity();this.rotationTransform.setIdentity();
            this.rotationTransform.rotationX(1024);
            // Bar copies 200 apart at laneOffset - slide, offset by the camera pan and drawn 25
            // higher and 5 nearer than the paddle.
            this.tmpTransform = this.camera.translation(this.laneOffset - this.slide - 200, this.paddleY + 25, this.paddleZ - 5);
            this.tmpTransform.mul(this.rotationTransform, this.tmpTransform);
            this.tmpTransform.mul(baseTransform, this.tmpTransform);
            this.rotationTransform.rotationZ(1024);this.tmpTransform.mul(this.tmpTransform, this.rotationTransform);
            this.layout.setAffineTrans(this.tmpTransform);
            this.game.renderer3D.renderPrimitives(this.game.skyTexture, 0, 15, this.layout, this.effect, 67121184, 
              1, this.barVertices, this.lightDirection, this.barTexCoords, this.colorBuffer);
            this.tmpTransform.setIdentity();this.rotationTransform.setIdentity();
            this.rotationTransform.rotationX(1024);
            this.tmpTransform = this.camera.translation(this.laneOffset - this.slide, this.paddleY + 25, this.paddleZ - 5);
            this.tmpTransform.mul(this.rotationTransform, this.tmpTransform);
            this.tmpTransform.mul(baseTransform, this.tmpTransform);
            this.rotationTransform.rotationZ(1024);this.tmpTransform.mul(this.tmpTransform, this.rotationTransform);
            this.layout.setAffineTrans(this.tmpTransform);
            this.game.renderer3D.renderPrimitives(this.game.skyTexture, 0, 15, this.layout, this.effect, 67121184, 
              1, this.barVertices, this.lightDirection, this.barTexCoords, this.colorBuffer);
            this.tmpTransform.setIdentity();this.rotationTransform.setIdentity();
            this.rotationTransform.rotationX(1024);
            this.tmpTransform = this.camera.translation(this.laneOffset - this.slide + 200, this.paddleY + 25, this.paddleZ - 5);
            this.tmpTransform.mul(this.rotationTransform, this.tmpTransform);
            this.tmpTransform.mul(baseTransform, this.tmpTransform);
            this.rotationTransform.rotationZ(1024);this.tmpTransform.mul(this.tmpTransform, this.rotationTransform);
            this.layout.setAffineTrans(this.tmpTransform);
            this.game.renderer3D.renderPrimitives(this.game.skyTexture, 0, 15, this.layout, this.effect, 67121184, 
              1, this.barVertices, this.lightDirection, this.barTexCoords, this.colorBuffer);
            this.tmpTransform.setIdentity();this.rotationTransform.setIdentity();
            this.rotationTransform.rotationX(1024);
            this.tmpTransform = this.camera.translation(this.paddleX, this.paddleY + this.barExtent, this.paddleZ);
            this.tmpTransform.mul(this.rotationTransform, this.tmpTransform);
            this.tmpTransform.mul(baseTransform, this.tmpTransform);
            this.rotationTransform.rotationZ(1024);this.tmpTransform.mul(this.tmpTransform, this.rotationTransform);
            this.layout.setAffineTrans(this.tmpTransform);
            this.game.renderer3D.renderPrimitives(this.game.skyTexture, 0, 10, this.layout, this.effect, 67121168, 
              1, this.paddleVertices, this.lightDirection, this.paddleFrameB, this.colorBuffer);
            // Wraps to the other end of ±200; with copies 200 apart, a jump of 400 leaves the
            // pattern looking the same.
            this.laneOffset += this.paddleSpeed;
            if (this.laneOffset > 200) this.laneOffset = -200;
            if (this.laneOffset < -200) this.laneOffset = 200;
            this.tmpTransform.setIdentity();this.rotationTransform.setIdentity();
            this.rotationTransform.rotationX(1024);
            this.tmpTransform = this.camera.translation(this.paddleX, this.paddleY, this.paddleZ + 60);
            this.tmpTransform.mul(this.rotationTransform, this.tmpTransform);
            this.tmpTransform.mul(baseTransform, this.tmpTransform);
            this.rotationTransform.rotationZ(1024);this.tmpTransform.mul(this.tmpTransform, this.rotationTransform);
            this.layout.setAffineTrans(this.tmpTransform);
            this.game.renderer3D.renderPrimitives(this.game.skyTexture, -20, 0, this.layout, this.effect, 67121168, 
              1, this.wallVertices, this.lightDirection, this.paddleTexCoords, this.colorBuffer);
            this.game.renderer3D.renderPrimitives(this.game.skyTexture, -140, 0, this.layout, this.effect, 67121168, 
              1, this.wallVertices, this.lightDirection, this.paddleTexCoords, this.colorBuffer);
            this.tmpTransform.setIdentity();this.rotationTransform.setIdentity();
            this.rotationTransform.rotationX(1024);
            this.tmpTransform = this.camera.translation(this.paddleX, this.paddleY, this.paddleZ + 60);
            this.tmpTransform.mul(this.rotationTransform, this.tmpTransform);
            this.tmpTransform.mul(baseTransform, this.tmpTransform);
            this.rotationTransform.rotationZ(1024);this.tmpTransform.mul(this.tmpTransform, this.rotationTransform);
            this.layout.setAffineTrans(this.tmpTransform);
            // The lower wall pair is offset by barExtent, which the serve-mode-1 transition set.
            this.game.renderer3D.renderPrimitives(this.game.skyTexture, -20, 0 - this.barExtent, this.layout, this.effect, 67121168, 
              1, this.wallVertices, this.lightDirection, this.paddleTexCoords, this.colorBuffer);
            this.game.renderer3D.renderPrimitives(this.game.skyTexture, -140, 0 - this.barExtent, this.layout, this.effect, 67121168, 
              1, this.wallVertices, this.lightDirection, this.paddleTexCoords, this.colorBuffer);
          } catch (Exception e) {}
        }
      }
    }
    else if (PlayScene.state == 6) {
      // Captured play draws the figure with the game's front effect, showing the animation while
      // it runs and the static model otherwise.
      if (this.animating) {
        this.paddleAnim.render(this.game.renderer3D, 0, 0, this.game.frontEffect);
      } else {
        this.paddleModel.render(this.game.renderer3D, 0, 0, this.game.frontEffect);
      }
    }
  }
  
  public void update()
  {
    // Restores round defaults, then calls initialize last so its values win: paddleY and paddleZ
    // end at 100 and 120, and scale and motion are replaced. captured, gravityUsed and the camera
    // angles are left as they are.
    this.pendingRelease = false;
    this.sticky = 0;
    this.scale.x = 30;this.scale.y = 1;this.scale.z = 400;
    this.modeIndex = 0;
    this.expandTicks = 0;
    this.shrinkTicks = 0;
    this.level = 0;
    this.shrinkLevel = 0;
    this.locked = false;
    this.animating = false;
    this.modeIndex = 0;
    this.paddleY = 100;this.paddleZ = 120;
    this.normalGravity = true;
    this.slide = 0;
    this.laneOffset = 130;
    this.paddleSpeed = 0;
    this.serveMode = 0;
    // Returns the bar to a right edge of 8 and the default texture strip, which undoes the sticky
    // retexture.
    this.barVertices[0] = -13;this.barVertices[1] = 100;this.barVertices[2] = -5;
    this.barVertices[3] = 8;this.barVertices[4] = 100;this.barVertices[5] = -5;
    this.barVertices[6] = 8;this.barVertices[7] = -100;this.barVertices[8] = -5;
    this.barVertices[9] = -13;this.barVertices[10] = -100;this.barVertices[11] = -5;
    this.barTexCoords[0] = 186;this.barTexCoords[1] = 0;
    this.barTexCoords[2] = 198;this.barTexCoords[3] = 0;
    this.barTexCoords[4] = 198;this.barTexCoords[5] = 80;
    this.barTexCoords[6] = 186;this.barTexCoords[7] = 80;
    // A shorter paddle strip (±60) than the field's initial ±90.
    this.paddleVertices[0] = -19;this.paddleVertices[1] = 60;this.paddleVertices[2] = 0;
    this.paddleVertices[3] = -13;this.paddleVertices[4] = 60;this.paddleVertices[5] = 0;
    this.paddleVertices[6] = -19;this.paddleVertices[7] = -60;this.paddleVertices[8] = 0;
    this.paddleVertices[9] = -13;this.paddleVertices[10] = -60;this.paddleVertices[11] = 0;
    this.game.playerState.ballHeld = false;
    this.barOffset = 24;
    this.barExtent = 15;
    this.expanding = false;
    this.shrinking = false;
    // paddleX stays 0 because initialize never sets it; the Y and Z zeros here are overwritten.
    this.paddleX = 0;this.paddleY = 0;this.paddleZ = 0;
    
    // This also reloads both figure files each time.
    initialize();
  }
  
  public void startTransition(int type)
  {
    // Type 0 queues transition type 2 (back to mode 0) and type 1 queues type 1 (into mode 1); any
    // other value is ignored.
    if (type == 0) {
      this.transitioning = true;
      this.transitionType = 2;
      this.transitionStep = 0;
      this.transitionPhase = 1;
    } else if (type == 1) {
      this.transitioning = true;
      this.transitionType = 1;
      this.transitionStep = 0;
      this.transitionPhase = 1;
    }
  }
  
  /**
   * Takes one step per call, made from the play state. Four narrowing steps, one switch step, four
   * widening steps and a final call that clears the flags make ten calls in all.
   */
  public void stepTransition() {
    switch (this.transitionType)
    {
    case 1: 
      // Narrows the bar edge and barOffset by 10 per step, 40 in total; for example, barOffset 24
      // becomes -16.
      if ((this.transitionStep < 4) && (this.transitionPhase == 1))
      {
        this.barOffset -= 10;
        this.transitionStep += 1;
        this.barVertices[0] = -13;this.barVertices[1] = 100;this.barVertices[2] = -5;
        this.barVertices[3] -= 10;this.barVertices[4] = 100;this.barVertices[5] = -5;
        this.barVertices[6] -= 10;this.barVertices[7] = -100;this.barVertices[8] = -5;
        this.barVertices[9] = -13;this.barVertices[10] = -100;this.barVertices[11] = -5;
        
        return;
      }
      // Switches into serve mode 1, with the box reshaped to 400 wide, 20 high and 20 deep at z
      // 140.
      if (this.transitionPhase == 1) {
        this.transitionPhase = 2;
        this.transitionStep = 0;
        this.serveMode = 1;
        // barExtent starts from the narrowed barOffset, so -16 in the example above.
        this.barExtent = this.barOffset;
        
        this.position.setX(0);
        this.position.setY(-150);
        this.position.setZ(140);
        this.scale.setX(400);
        this.scale.setY(20);
        this.scale.setZ(20);
        this.motion.setPosition(this.position, 0);
        this.motion.setSize(this.scale);
        
        return;
      }
      // Widens the bar edge back by 40 and adds 40 to barExtent; mode 1 painting rewrites the bar
      // vertices anyway.
      if ((this.transitionStep < 4) && (this.transitionPhase == 2))
      {

        this.barExtent += 10;
        this.transitionStep += 1;
        this.barVertices[0] = -13;this.barVertices[1] = 100;this.barVertices[2] = -5;
        this.barVertices[3] += 10;this.barVertices[4] = 100;this.barVertices[5] = -5;
        this.barVertices[6] += 10;this.barVertices[7] = -100;this.barVertices[8] = -5;
        this.barVertices[9] = -13;this.barVertices[10] = -100;this.barVertices[11] = -5;
        
        return;
      }
      
      // transitionPhase stays at 2; startTransition sets it back to 1 for the next run.
      this.transitioning = false;
      this.transitionType = 0;
      this.transitionStep = 0;
      return;
    
    // The reverse transition narrows through barExtent first, then widens barOffset after the
    // switch.
    case 2: 
      if ((this.transitionStep < 4) && (this.transitionPhase == 1))
      {
        this.barExtent -= 10;
        this.transitionStep += 1;
        this.barVertices[0] = -13;this.barVertices[1] = 100;this.barVertices[2] = -5;
        this.barVertices[3] -= 10;this.barVertices[4] = 100;this.barVertices[5] = -5;
        this.barVertices[6] -= 10;this.barVertices[7] = -100;this.barVertices[8] = -5;
        this.barVertices[9] = -13;this.barVertices[10] = -100;this.barVertices[11] = -5;
        
        return;
      }
      // Back to serve mode 0, with the box 50 wide, 20 high and 400 deep at z 100.
      if (this.transitionPhase == 1) {
        this.transitionPhase = 2;
        this.transitionStep = 0;
        this.serveMode = 0;
        
        this.position.setX(0);
        this.position.setY(-150);
        this.position.setZ(100);
        this.scale.setX(50);
        this.scale.setY(20);
        this.scale.setZ(400);
        this.motion.setPosition(this.position, 0);
        this.motion.setSize(this.scale);
        
        return;
      }
      // Restores the bar edge and adds 40 to barOffset over four steps.
      if ((this.transitionStep < 4) && (this.transitionPhase == 2))
      {

        this.barOffset += 10;
        this.transitionStep += 1;
        this.barVertices[0] = -13;this.barVertices[1] = 100;this.barVertices[2] = -5;
        this.barVertices[3] += 10;this.barVertices[4] = 100;this.barVertices[5] = -5;
        this.barVertices[6] += 10;this.barVertices[7] = -100;this.barVertices[8] = -5;
        this.barVertices[9] = -13;this.barVertices[10] = -100;this.barVertices[11] = -5;
        
        return;
      }
      
      // Clearing transitioning stops play from calling this again.
      this.transitioning = false;
      this.transitionType = 0;
      this.transitionStep = 0;
    }
  }
}
