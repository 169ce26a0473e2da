/*
 * Runs the play screen: per-frame game logic and input in handleInput, drawing in paint, per-world
 * asset loading in update, and spawning of extra balls in addBall. Each handleInput call rebuilds
 * the wall and shadow command arrays through updateWalls, places ballLayout at the cage, moves any
 * flying missile, handles lost balls and lives, and then drives either the pause menu
 * (canvas.wasHidden set) or the live game. paint reads the same fields (command arrays,
 * shadowPhase, state, menuIndex, confirmPending, ballCount) to draw the backdrop, the 3D scene and
 * the 2D overlays. update creates worldModel, cageModel and helperModel, which handleInput and
 * paint use without null checks, so it has to run before the first frame. Fixed-point positions on
 * the balls are stored multiplied by 4096, and the code divides or shifts by 12 whenever it turns
 * them into model units.
 */
package elvidex;

import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Vector3D;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import elrelix.FigureActor;
import elrelix.MainCanvas;
import elrelix.Screen;
import elrelix.TransformFactory;

public class PlayScene implements Screen {

    /**
     * View transform rebuilt from canvas.camera on each handleInput call; update renders models
     * with whatever value it last held, and the constructor gives it a fresh AffineTrans so that
     * render has a non-null transform.
     */
    public static AffineTrans cameraTrans;
    private static Random random = new Random();
    /**
     * Value of state saved when the pause menu opens; resuming writes 0 back to state only when
     * this was 0.
     */
    public static int prevState;
    /**
     * This file sets state to 4 when the pause menu opens and tests it for 0 and 6: 6 enables ball
     * input, helper, HUD and ball drawing, and 0 skips worldState.paint.
     */
    public static int state;
    /**
     * musicOn and effectsOn are set together from optionIndex, so at most one of them is true;
     * musicOn also decides whether resuming restarts the world's music.
     */
    public static boolean musicOn;
    public static boolean effectsOn;
    /**
     * Highlighted pause-menu item, kept in 0..2 by wrapping: 0 resumes, 1 cycles the sound option,
     * 2 quits after confirmation.
     */
    public static int menuIndex;
    /**
     * Starts at 1 in the constructor, so the first press on the sound item moves it to 2.
     */
    public static int optionIndex;
    /**
     * Set by the first confirm on the quit item; a second confirm leaves, soft right clears it,
     * and while set the left and right keys do not move menuIndex.
     */
    public static boolean confirmPending;
    /**
     * Starts at 5 in resetScene; the game ends once it goes below 0, so the sixth lost ball ends
     * it.
     */
    public int lives;

    public Image ballIcon, clockIcon;
    public static boolean newRecord = false;

    /**
     * Each 16-int array goes to drawCommandList with ballLayout. Slots 0, 1 and 15 are fixed,
     * slots 2 to 13 hold four x,y,z corners whose components are multiplied by scaleY, scaleX and
     * scaleZ in that order, and slot 14 is set per world in update and copied from frontCmd to the
     * others. All four corners of a wall share one component, so each array describes a flat
     * rectangle.
     */
    public int[] frontCmd;
    public int[] shadowCmd;
    public int[] leftCmd;
    public int[] rightCmd;
    public int[] backCmd;
    public int[] topCmd;
    /**
     * Frames-left marker for the shadow quad: updateWalls sets 1 on a direction match and
     * handleInput then steps it to 2, which paint draws; a frame without a match steps 2 to 3,
     * which resets to 0, so the shadow shows only on frames whose updateWalls matched.
     */
    int shadowPhase;
    /**
     * Multipliers for the first, second and third corner component respectively. Only scaleY
     * leaves 1 in this file: wide levels set it to 2, which turns a first component of -147 into
     * -294 and 158 into 316.
     */
    public int scaleY;
    public int scaleX;
    public int scaleZ;
    /**
     * Reset to 275, 372 and 245 at the start of each update call and used there to size the
     * collision boxes; areaWidth doubles to 550 on wide levels.
     */
    public int areaWidth = 275;
    public int areaHeight = 372;
    public int areaDepth = 245;

    /**
     * One entry per level, read at index brickField.level - 1, so level has to be in 1..40. A 1
     * marks a wide level: scaleY 2, doubled areaWidth, cage and helper moved off centre. update
     * writes 0 into the current level's entry during the tutorial, and that change stays in this
     * array.
     */
    public int[] wideLevels = {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 1, 1,
        0, 1, 1, 0, 1, 1, 1, 1, 1, 1,
        1, 1, 1, 1, 0, 0, 0, 1, 0, 1
    };
    /**
     * Fifteen x,y,z triples, read only when worldId is 2; paint draws one primitive at each, with
     * z raised by 50.
     */
    public int[][] lightPositions = {
        {296, 344, 778},
        {-344, 520, 628},
        {1875, 1721, 482},
        {3439, 1701, 423},
        {4207, 682, 185},
        {4316, -1, 127},
        {4707, -1589, 87},
        {5006, -2448, 506},
        {4705, -3334, 467},
        {2663, -2557, 414},
        {-4255, -4055, 555},
        {-3019, -1644, 555},
        {-3288, 8, 408},
        {-2294, 1388, 207},
        {-707, 2207, 408}};
    public TransformFactory tf;
    public Effect3D effect;
    /**
     * renderFlags and the arrays below are passed as they stand to renderPrimitives for each
     * lightPositions entry; nothing in this file changes them after construction.
     */
    public int renderFlags = 83890192;
    public int[] lightDir = {0, 0, 0};
    public int[] lightSettings = {800, 800, 0, 70, 165, 125, 225, 0};
    public int[] lightOffset = {0, 0, 4096};
    public int[] colorTable = {16777215};

    /**
     * Layout for the jungle primitives; paint replaces its affine transform once for each of the
     * 15 positions.
     */
    public FigureLayout layout;
    public AffineTrans worldTrans;
    public AffineTrans baseTrans;
    /**
     * X positions of the two backdrop copies paint draws; resetScene sets them to 0 and
     * screenWidth, so the second copy starts at the right screen edge.
     */
    public static int[] bgOffsets = new int[2];
    /**
     * Created in update only for the lava and icy worlds and null otherwise; paint draws it only
     * when non-null.
     */
    public ParticleField particles;
    public MainCanvas canvas;
    public FigureActor worldModel;
    public FigureActor cageModel;
    public BoundingBox wallLeft;
    public BoundingBox wallRight;
    public BoundingBox floorBox;
    public BoundingBox frontBox, backBox;
    public Hud hud;
    public Image backdrop;
    public Image worldBackdrop;

    public String desertBgPath = "/Desert_bg.png";
    public String snowBgPath = "/snow_bg.png";
    public String underwaterBgPath = "/Underwater_bg.png";
    public String element5BgPath = "/5Th element_bg.png";
    public String jungleBgPath = "/world_Jungle.png";
    public String lavaBgPath = "/lava_bg.png";
    public String waterfallBgPath = "/waterfall_bg.png";
    public String heavenBgPath = "/Heaven_BG.png";
    public int[] clearTriCmd = new int[]{0x00000000};
    public int lastTransition = -1;
    /**
     * Z position given to worldModel in update and again on every live-game frame.
     */
    public int zoom = 80;
    /**
     * Number of extra balls beside balls[0], so the used slots are 0..ballCount. handleInput sets
     * it to -1 for part of one call to flag that the last ball was lost, and puts it back to 0
     * before the call ends.
     */
    public int ballCount;
    /**
     * Placed each frame at the cage's position through the camera view; paint draws the walls and
     * shadow through it, so they move with the cage.
     */
    public FigureLayout ballLayout;
    public AffineTrans ballTrans;
    String[] powerupNames = new String[]{"Powerup"};

    public Vector3D leftCenter;     // Left wall center
    public Vector3D leftSize;       // Dimensions of left wall
    public Vector3D rightCenter;    // Right wall center
    public Vector3D rightSize;      // Dimensions of right wall
    /**
     * update replaces these vectors and then builds new BoundingBoxes from them; changing a vector
     * alone does not make new boxes.
     */
    public Vector3D floorCenter;
    public Vector3D floorSize;
    public int[] offsetPair = {0, 20};
    public int[] flagPair = {0, 1};

    /*
     * World ids: 0 - icy (also used for any id above 7), 1 - waterfall,
     * 2 - jungle, 3 - underwater, 4 - desert, 5 - lava, 6 - 5th element,
     * 7 - heaven
     */
    public int worldId;

    public FigureActor helperModel;
    /**
     * Normalized direction from the active launcher to the target brick; stepX, stepY and stepZ
     * are derived from it and added to the launcher's position on each handleInput call while the
     * missile flies.
     */
    public Vector3D targetVec;
    public float stepX;
    public float stepY;
    public float stepZ;
    /**
     * Index into brickField.positions chosen by findLowest when a missile is fired.
     */
    public int targetIndex;
    /**
     * Set when the last ball is lost and cleared once balls[0].update() has run later in the same
     * handleInput call.
     */
    boolean pendingReset;

    /**
     * canvas is assigned before resetScene runs because resetScene reads this.canvas for
     * wasHidden, the camera and the new Hud.
     */
    public PlayScene(MainCanvas mc) {
        mc.camera.moveZ(30);
        this.targetVec = new Vector3D();
        // Created here so update can render models with a non-null transform before handleInput
        // first rebuilds it.
        cameraTrans = new AffineTrans();
        this.canvas = mc;
        this.resetScene();
        this.worldTrans = new AffineTrans();
        this.baseTrans = new AffineTrans();
        this.worldTrans.setIdentity();
        this.baseTrans.setIdentity();
        this.effect = new Effect3D();
        this.effect.setShadingType(0);
        this.layout = new FigureLayout();
        this.layout.setAffineTrans(this.worldTrans);
        // Width and height go in shifted left by 12, that is multiplied by 4096; a 240-pixel width
        // becomes 983040.
        this.layout.setPerspective(mc.nearClip, mc.farClip, MainCanvas.screenWidth << 12, MainCanvas.screenHeight << 12);
        this.layout.setCenter(MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2);
        this.tf = new TransformFactory();
        menuIndex = 0;
        optionIndex = 1;
        confirmPending = false;
        this.stepZ = 0.0f;
        this.stepY = 0.0f;
        this.stepX = 0.0f;
    }

    /**
     * Restores start-of-game values: 5 lives, no extra balls, unit scales, a new Hud, the camera
     * pose, provisional collision boxes and the wall command arrays. update later replaces the
     * boxes for the chosen world and sets slot 14 of the arrays.
     */
    public void resetScene() {
        this.pendingReset = false;
        this.canvas.wasHidden = false;
        this.scaleY = 1;
        this.scaleX = 1;
        this.scaleZ = 1;
        this.ballCount = 0;
        this.lives = 5;
        // The two backdrop copies start side by side, the second at x = screenWidth.
        bgOffsets[0] = 0;
        bgOffsets[1] = MainCanvas.screenWidth;
        this.hud = new Hud(this.canvas);

        // Camera pose for a new game: pitch -90, yaw 0, Y -50, Z -30.
        this.canvas.camera.reset();
        this.canvas.camera.setPitch(-90);
        this.canvas.camera.setYaw(0);
        this.canvas.camera.setY(-50);
        this.canvas.camera.setZ(-30);
        // Provisional sizes for the boxes below: the floor centre works out to (0, 186, 150) and
        // the side walls sit at x -150 and 150.
        int p = 300;
        int q = 372;
        int r = 300;

        this.floorCenter = new Vector3D(0, q / 2, r / 2);
        this.floorSize = new Vector3D(p, 1, r);

        this.leftCenter = new Vector3D(-(p / 2), 0, r / 2);
        this.leftSize = new Vector3D(1, q, r);

        this.rightCenter = new Vector3D((p / 2), 0, r / 2);
        this.rightSize = new Vector3D(1, q, r);

        // Any exception in this block is dropped. The arrays are filled before the images load, so
        // a missing image leaves the arrays usable but skips creation of every box after it.
        try {
            this.shadowCmd = new int[16];
            // Corner slots start at zero; updateWalls fills them from one of the wall arrays once
            // balls[0] has a matching direction.
            this.shadowCmd[0] = 0xfe000001;
            this.shadowCmd[1] = 0x04010820;
            this.shadowCmd[2] = 0x00000000;
            this.shadowCmd[3] = 0x00000000;
            this.shadowCmd[4] = 0x00000000;
            this.shadowCmd[5] = 0x00000000;
            this.shadowCmd[6] = 0x00000000;
            this.shadowCmd[7] = 0x00000000;
            this.shadowCmd[8] = 0x00000000;
            this.shadowCmd[9] = 0x00000000;
            this.shadowCmd[10] = 0x00000000;
            this.shadowCmd[11] = 0x00000000;
            this.shadowCmd[12] = 0x00000000;
            this.shadowCmd[13] = 0x00000000;
            this.shadowCmd[14] = 0x00000000;
            this.shadowCmd[15] = 0x80000000;

            // All four corners share the first component -147, spanning -247..115 in the second
            // and -150..95 in the third.
            this.frontCmd = new int[16];
            this.frontCmd[0] = 0xfe000001;
            this.frontCmd[1] = 0x04010820;
            this.frontCmd[2] = -147 * this.scaleY;
            this.frontCmd[3] = -247 * this.scaleX;
            this.frontCmd[4] = -150 * this.scaleZ;
            this.frontCmd[5] = -147 * this.scaleY;
            this.frontCmd[6] = 115 * this.scaleX;
            this.frontCmd[7] = -150 * this.scaleZ;
            this.frontCmd[8] = -147 * this.scaleY;
            this.frontCmd[9] = 115 * this.scaleX;
            this.frontCmd[10] = 95 * this.scaleZ;
            this.frontCmd[11] = -147 * this.scaleY;
            this.frontCmd[12] = -247 * this.scaleX;
            this.frontCmd[13] = 95 * this.scaleZ;
            this.frontCmd[14] = 0x00000000;
            this.frontCmd[15] = 0x80000000;

            // All four corners share the second component 115.
            this.leftCmd = new int[16];
            this.leftCmd[0] = 0xfe000001;
            this.leftCmd[1] = 0x04010820;
            this.leftCmd[2] = -147 * this.scaleY;
            this.leftCmd[3] = 115 * this.scaleX;
            this.leftCmd[4] = -150 * this.scaleZ;
            this.leftCmd[5] = 158 * this.scaleY;
            this.leftCmd[6] = 115 * this.scaleX;
            this.leftCmd[7] = -150 * this.scaleZ;
            this.leftCmd[8] = 158 * this.scaleY;
            this.leftCmd[9] = 115 * this.scaleX;
            this.leftCmd[10] = 95 * this.scaleZ;
            this.leftCmd[11] = -147 * this.scaleY;
            this.leftCmd[12] = 115 * this.scaleX;
            this.leftCmd[13] = 95 * this.scaleZ;
            this.leftCmd[14] = this.frontCmd[14];
            this.leftCmd[15] = 0x80000000;

            // All four corners share the first component 158.
            this.rightCmd = new int[16];
            this.rightCmd[0] = 0xfe000001;
            this.rightCmd[1] = 0x04010820;
            this.rightCmd[2] = 158 * this.scaleY;
            this.rightCmd[3] = -247 * this.scaleX;
            this.rightCmd[4] = -150 * this.scaleZ;
            this.rightCmd[5] = 158 * this.scaleY;
            this.rightCmd[6] = 115 * this.scaleX;
            this.rightCmd[7] = -150 * this.scaleZ;
            this.rightCmd[8] = 158 * this.scaleY;
            this.rightCmd[9] = 115 * this.scaleX;
            this.rightCmd[10] = 96 * this.scaleZ;
            this.rightCmd[11] = 158 * this.scaleY;
            this.rightCmd[12] = -247 * this.scaleX;
            this.rightCmd[13] = 95 * this.scaleZ;
            this.rightCmd[14] = this.frontCmd[14];
            this.rightCmd[15] = 0x80000000;

            // All four corners share the third component 95.
            this.backCmd = new int[16];
            this.backCmd[0] = 0xfe000001;
            this.backCmd[1] = 0x04010820;
            this.backCmd[2] = -147 * this.scaleY;
            this.backCmd[3] = -247 * this.scaleX;
            this.backCmd[4] = 95 * this.scaleZ;
            this.backCmd[5] = 158 * this.scaleY;
            this.backCmd[6] = -247 * this.scaleX;
            this.backCmd[7] = 95 * this.scaleZ;
            this.backCmd[8] = 158 * this.scaleY;
            this.backCmd[9] = 115 * this.scaleX;
            this.backCmd[10] = 95 * this.scaleZ;
            this.backCmd[11] = -147 * this.scaleY;
            this.backCmd[12] = 115 * this.scaleX;
            this.backCmd[13] = 95 * this.scaleZ;
            this.backCmd[14] = this.frontCmd[14];
            this.backCmd[15] = 0x80000000;

            // All four corners share the third component -150; it is scaled alongside the others
            // in updateWalls.
            this.topCmd = new int[16];
            this.topCmd[0] = 0xfe000001;
            this.topCmd[1] = 0x04010820;
            this.topCmd[2] = -147 * this.scaleY;
            this.topCmd[3] = -247 * this.scaleX;
            this.topCmd[4] = -150 * this.scaleZ;
            this.topCmd[5] = 158 * this.scaleY;
            this.topCmd[6] = -247 * this.scaleX;
            this.topCmd[7] = -150 * this.scaleZ;
            this.topCmd[8] = 158 * this.scaleY;
            this.topCmd[9] = 115 * this.scaleX;
            this.topCmd[10] = -150 * this.scaleZ;
            this.topCmd[11] = -147 * this.scaleY;
            this.topCmd[12] = 115 * this.scaleX;
            this.topCmd[13] = -150 * this.scaleZ;
            this.topCmd[14] = this.frontCmd[14];
            this.topCmd[15] = 0x80000000;

            this.ballTrans = new AffineTrans();
            this.ballLayout = new FigureLayout();

            // Icons drawn by paint beside the lives count and the countdown; the desert backdrop
            // loaded here is replaced by worldBackdrop in update.
            this.ballIcon = Image.createImage("/ball_icon.png");
            this.clockIcon = Image.createImage("/clock_B.png");
            this.backdrop = Image.createImage(desertBgPath);
            this.wallLeft = new BoundingBox(this.leftCenter, this.leftSize, 0);
            this.wallRight = new BoundingBox(this.rightCenter, this.rightSize, 0);
            this.floorBox = new BoundingBox(this.floorCenter, this.floorSize, 0);
            // Front box centred at z = r / 2 = 150 with size 300 by 372 by 0.
            this.frontBox = new BoundingBox(new Vector3D(0, 0, r / 2), new Vector3D(p, q, 0), 0);
            // Back box centred at z = -(150 - 120) = -30.
            this.backBox = new BoundingBox(new Vector3D(0, 0, -(r / 2 - 120)), new Vector3D(p, q, 1), 0);

        } catch (Exception e) {
        }
    }

    /**
     * Rewrites the corner slots of every wall array from the current scales, then picks the scales
     * for the current level, so a new scale reaches the arrays on the following call. It then
     * copies slot 14 from frontCmd and chooses the shadow quad from balls[0].moveDirection.
     * handleInput calls it first each frame.
     */
    public void updateWalls() {
        // Forces scaleY to 1 in the tutorial; because update clears the tutorial level's
        // wideLevels entry, the level check further down keeps it at 1.
        if (this.canvas.inTutorial) {
            this.scaleY = 1;
        }
        this.frontCmd[2] = -147 * this.scaleY;
        this.frontCmd[3] = -247 * this.scaleX;
        this.frontCmd[4] = -150 * this.scaleZ;
        this.frontCmd[5] = -147 * this.scaleY;
        this.frontCmd[6] = 115 * this.scaleX;
        this.frontCmd[7] = -150 * this.scaleZ;
        this.frontCmd[8] = -147 * this.scaleY;
        this.frontCmd[9] = 115 * this.scaleX;
        this.frontCmd[10] = 95 * this.scaleZ;
        this.frontCmd[11] = -147 * this.scaleY;
        this.frontCmd[12] = -247 * this.scaleX;
        this.frontCmd[13] = 95 * this.scaleZ;
        this.leftCmd[2] = -147 * this.scaleY;
        this.leftCmd[3] = 115 * this.scaleX;
        this.leftCmd[4] = -150 * this.scaleZ;
        this.leftCmd[5] = 158 * this.scaleY;
        this.leftCmd[6] = 115 * this.scaleX;
        this.leftCmd[7] = -150 * this.scaleZ;
        this.leftCmd[8] = 158 * this.scaleY;
        this.leftCmd[9] = 115 * this.scaleX;
        this.leftCmd[10] = 95 * this.scaleZ;
        this.leftCmd[11] = -147 * this.scaleY;
        this.leftCmd[12] = 115 * this.scaleX;
        this.leftCmd[13] = 95 * this.scaleZ;
        this.rightCmd[2] = 158 * this.scaleY;
        this.rightCmd[3] = -247 * this.scaleX;
        this.rightCmd[4] = -150 * this.scaleZ;
        this.rightCmd[5] = 158 * this.scaleY;
        this.rightCmd[6] = 115 * this.scaleX;
        this.rightCmd[7] = -150 * this.scaleZ;
        this.rightCmd[8] = 158 * this.scaleY;
        this.rightCmd[9] = 115 * this.scaleX;
        this.rightCmd[10] = 96 * this.scaleZ;
        this.rightCmd[11] = 158 * this.scaleY;
        this.rightCmd[12] = -247 * this.scaleX;
        this.rightCmd[13] = 95 * this.scaleZ;
        this.backCmd[2] = -147 * this.scaleY;
        this.backCmd[3] = -247 * this.scaleX;
        this.backCmd[4] = 95 * this.scaleZ;
        this.backCmd[5] = 158 * this.scaleY;
        this.backCmd[6] = -247 * this.scaleX;
        this.backCmd[7] = 95 * this.scaleZ;
        this.backCmd[8] = 158 * this.scaleY;
        this.backCmd[9] = 115 * this.scaleX;
        this.backCmd[10] = 95 * this.scaleZ;
        this.backCmd[11] = -147 * this.scaleY;
        this.backCmd[12] = 115 * this.scaleX;
        this.backCmd[13] = 95 * this.scaleZ;
        this.topCmd[2] = -147 * this.scaleY;
        this.topCmd[3] = -247 * this.scaleX;
        this.topCmd[4] = -150 * this.scaleZ;
        this.topCmd[5] = 158 * this.scaleY;
        this.topCmd[6] = -247 * this.scaleX;
        this.topCmd[7] = -150 * this.scaleZ;
        this.topCmd[8] = 158 * this.scaleY;
        this.topCmd[9] = 115 * this.scaleX;
        this.topCmd[10] = -150 * this.scaleZ;
        this.topCmd[11] = -147 * this.scaleY;
        this.topCmd[12] = 115 * this.scaleX;
        this.topCmd[13] = -150 * this.scaleZ;
        // Reads wideLevels at level - 1; an entry other than 0 or 1 would leave the scales as they
        // were.
        if (this.wideLevels[this.canvas.brickField.level - 1] == 1) {
            this.scaleY = 2;
            this.scaleX = 1;
            this.scaleZ = 1;
        }
        if (this.wideLevels[this.canvas.brickField.level - 1] == 0) {
            this.scaleY = 1;
            this.scaleX = 1;
            this.scaleZ = 1;
        }
        // Keeps slot 14 of every wall equal to frontCmd's, which update sets per world.
        this.leftCmd[14] = this.frontCmd[14];
        this.rightCmd[14] = this.frontCmd[14];
        this.backCmd[14] = this.frontCmd[14];
        this.topCmd[14] = this.frontCmd[14];
        // Direction 2 gives the shadow the front wall's corners and marks shadowPhase; when no
        // branch matches, shadowCmd keeps its previous corners and shadowPhase is not refreshed.
        if (this.canvas.balls[0].moveDirection == 2) {
            shadowPhase = 1;
            this.shadowCmd[2] = -147 * this.scaleY;
            this.shadowCmd[3] = -247 * this.scaleX;
            this.shadowCmd[4] = -150 * this.scaleZ;
            this.shadowCmd[5] = -147 * this.scaleY;
            this.shadowCmd[6] = 115 * this.scaleX;
            this.shadowCmd[7] = -150 * this.scaleZ;
            this.shadowCmd[8] = -147 * this.scaleY;
            this.shadowCmd[9] = 115 * this.scaleX;
            this.shadowCmd[10] = 95 * this.scaleZ;
            this.shadowCmd[11] = -147 * this.scaleY;
            this.shadowCmd[12] = -247 * this.scaleX;
            this.shadowCmd[13] = 95 * this.scaleZ;
        }
        // Direction 1 only counts when floorHit is 1, and then the shadow takes the left wall's
        // corners.
        if ((this.canvas.balls[0].moveDirection == 1) && (this.canvas.balls[0].floorHit == 1)) {
            shadowPhase = 1;
            this.shadowCmd[2] = -147 * this.scaleY;
            this.shadowCmd[3] = 115 * this.scaleX;
            this.shadowCmd[4] = -150 * this.scaleZ;
            this.shadowCmd[5] = 158 * this.scaleY;
            this.shadowCmd[6] = 115 * this.scaleX;
            this.shadowCmd[7] = -150 * this.scaleZ;
            this.shadowCmd[8] = 158 * this.scaleY;
            this.shadowCmd[9] = 115 * this.scaleX;
            this.shadowCmd[10] = 95 * this.scaleZ;
            this.shadowCmd[11] = -147 * this.scaleY;
            this.shadowCmd[12] = 115 * this.scaleX;
            this.shadowCmd[13] = 95 * this.scaleZ;
        }
        // Direction 3 puts the shadow in the right wall's plane, first component 158.
        if (this.canvas.balls[0].moveDirection == 3) {
            shadowPhase = 1;
            this.shadowCmd[2] = 158 * this.scaleY;
            this.shadowCmd[3] = -247 * this.scaleX;
            this.shadowCmd[4] = -150 * this.scaleZ;
            this.shadowCmd[5] = 158 * this.scaleY;
            this.shadowCmd[6] = 115 * this.scaleX;
            this.shadowCmd[7] = -150 * this.scaleZ;
            this.shadowCmd[8] = 158 * this.scaleY;
            this.shadowCmd[9] = 115 * this.scaleX;
            this.shadowCmd[10] = 95 * this.scaleZ;
            this.shadowCmd[11] = 158 * this.scaleY;
            this.shadowCmd[12] = -247 * this.scaleX;
            this.shadowCmd[13] = 95 * this.scaleZ;
        }
        // Direction 4 gives the shadow the back wall's corners.
        if (this.canvas.balls[0].moveDirection == 4) {
            shadowPhase = 1;
            this.shadowCmd[2] = -147 * this.scaleY;
            this.shadowCmd[3] = -247 * this.scaleX;
            this.shadowCmd[4] = 95 * this.scaleZ;
            this.shadowCmd[5] = 158 * this.scaleY;
            this.shadowCmd[6] = -247 * this.scaleX;
            this.shadowCmd[7] = 95 * this.scaleZ;
            this.shadowCmd[8] = 158 * this.scaleY;
            this.shadowCmd[9] = 115 * this.scaleX;
            this.shadowCmd[10] = 95 * this.scaleZ;
            this.shadowCmd[11] = -147 * this.scaleY;
            this.shadowCmd[12] = 115 * this.scaleX;
            this.shadowCmd[13] = 95 * this.scaleZ;
        }
    }

    /**
     * Per-frame logic, run once before each paint. updateWalls runs before the shadowPhase step so
     * a match in this frame keeps the shadow on; lost balls, lives and game end are handled before
     * the menu or gameplay input; cameraTrans is rebuilt before any model renders with it.
     */
    public void handleInput() {
        this.updateWalls();
        // Trace: a matched frame sets 1, this step makes it 2, and paint draws the shadow; an
        // unmatched frame steps 2 to 3, the next check resets it to 0, and paint skips it.
        if (shadowPhase >= 1) {
            shadowPhase++;
        }
        if (shadowPhase >= 3 ) {
            shadowPhase = 0;
        }
        // Perspective and centre are set again every frame, from the canvas clip planes and the
        // screen size multiplied by 4096.
        this.ballLayout.setPerspective(this.canvas.nearClip, this.canvas.farClip, MainCanvas.screenWidth << 12, MainCanvas.screenHeight << 12);
        this.ballLayout.setCenter(MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2);
        this.ballTrans.setIdentity();
        // Translation to the cage's position, then combined with the camera view, so the wall
        // quads drawn through ballLayout sit at the cage.
        this.ballTrans = this.tf.translation(this.cageModel.getPosX(), this.cageModel.getPosY(), this.cageModel.getPosZ());
        this.ballTrans.mul(this.canvas.camera.buildView(), this.ballTrans);
        this.ballLayout.setAffineTrans(this.ballTrans);

        // Copied every frame so finalScore is current whenever the game ends.
        this.canvas.gameScene.hud.finalScore = this.canvas.gameScene.hud.score;
        // While a missile flies and ball 0 is not finished, the active launcher moves one step,
        // truncated to int, and its collider is moved to the new position; any exception is
        // dropped.
        if (this.canvas.playerState.missileInFlight && this.canvas.balls[0].finished == false) {
            try {
                this.canvas.playerState.launcherModels[this.canvas.playerState.launcherIndex].setPosX(
                        (int) (this.canvas.playerState.launcherModels[this.canvas.playerState.launcherIndex].getPosX() + this.stepX));
                this.canvas.playerState.launcherModels[this.canvas.playerState.launcherIndex].setPosY(
                        (int) (this.canvas.playerState.launcherModels[this.canvas.playerState.launcherIndex].getPosY() + this.stepY));
                this.canvas.playerState.launcherModels[this.canvas.playerState.launcherIndex].setPosZ(
                        (int) (this.canvas.playerState.launcherModels[this.canvas.playerState.launcherIndex].getPosZ() + this.stepZ));
                this.canvas.playerState.launcherColliders[this.canvas.playerState.launcherIndex].setPosition(new Vector3D(this.canvas.playerState.launcherModels[this.canvas.playerState.launcherIndex].getPosX(), this.canvas.playerState.launcherModels[this.canvas.playerState.launcherIndex].getPosY(), this.canvas.playerState.launcherModels[this.canvas.playerState.launcherIndex].getPosZ()), 0);
            } catch (Exception ex) {
            }

        }
        // With no extra balls only ball 0 is tested: posY >> 12 below -180 means a raw posY below
        // -737280, e.g. -741376 >> 12 = -181. ballCount -1 then flags the loss for the blocks
        // below.
        if (this.ballCount == 0) {
            if (((this.canvas.balls[0].posY >> 12) < -180)) {
                this.canvas.balls[0].ballLost = true;
                ballCount = -1;
            }
        }
        // Only slots 1..ballCount are tested here; ball 0 is not checked while extra balls exist.
        if (this.ballCount > 0) {
            for (int z = 1; z < this.ballCount + 1; z++) {
                if (((this.canvas.balls[z].posY >> 12) < -180)) {
                    this.canvas.balls[z].ballLost = true;
                    // The last ball moves into slot z and z is decremented, so the same slot is
                    // tested again for the moved ball; e.g. with three extras and ball 1 lost,
                    // slot 1 takes ball 3, ballCount becomes 2 and slot 1 is rechecked.
                    this.canvas.balls[z--] = this.canvas.balls[this.ballCount];
                    this.ballCount--;
                }
            }
        }
        // Loss of the last ball: ball 0 is marked finished, worldState and playerState update, the
        // countdown stops and ball 0 is parked at a respawn point.
        if (this.ballCount == -1) {
            this.canvas.balls[0].finished = true;
            this.canvas.worldState.update();
            this.canvas.playerState.update();
            this.canvas.balls[0].countdownActive = false;
            // Captured: (0, -170, paddleY + 20) in units, e.g. paddleY 100 gives posZ 120 << 12 =
            // 491520. Otherwise (0, -120, 50), as -491520 >> 12 = -120 and 204800 / 4096 = 50.
            // Both Y values lie above -180, so the parked ball is not counted lost again.
            if (this.canvas.worldState.captured == true) {
                this.canvas.balls[0].posX = 0;
                this.canvas.balls[0].posY = -696320;
                this.canvas.balls[0].posZ = (this.canvas.worldState.paddleY + 20) << 12;
            } else {
                this.canvas.balls[0].posX = 0;
                this.canvas.balls[0].posY = -491520;
                this.canvas.balls[0].posZ = 204800;
            }
            this.pendingReset = true;

        }

        // Costs one life and puts ballCount back to 0, so the -1 flag never outlives this call.
        if (this.canvas.balls[0].ballLost && ballCount == -1) {
            this.lives--;
            this.ballCount = 0;
        }
        // Game end when lives drop below 0 or every world is done: scene 7 on a new record,
        // otherwise scene 9 after its update. Clearing allWorldsCompleted keeps this from firing
        // again on the next call.
        if (this.lives < 0 || MainCanvas.allWorldsCompleted) {
            this.canvas.brickField.effectActive = false;
            newRecord = this.canvas.saveData.hasNewRecord();
            if (newRecord) {
                this.canvas.currentScene = 7;
            } else {
                this.canvas.scenes[9].update();
                this.canvas.currentScene = 9;
            }
            this.canvas.stopMusic();
            this.canvas.gameScene.hud.finalScore = this.canvas.gameScene.hud.score;
            MainCanvas.allWorldsCompleted = false;
        }
        // Resets ball 0 after the life and game-end checks have seen the loss.
        if (pendingReset == true) {
            this.canvas.balls[0].update();
            pendingReset = false;
        }
        // Rebuilt before the menu or gameplay branch renders anything with it.
        cameraTrans = this.canvas.camera.buildView();
        // wasHidden set means the pause menu is open; the else branch runs the live game.
        if (this.canvas.wasHidden) {
            // Left wraps from 0 to 2; while confirmPending is set the selection stays, but the key
            // is still cleared.
            if (this.canvas.isKeyHeld(MainCanvas.KEY_LEFT)) {
                if (!confirmPending) {
                    menuIndex--;
                    if (menuIndex < 0) {
                        menuIndex = 2;
                    }
                }
                // Clearing the flag keeps this press from being seen again on the next call unless
                // the key state is set anew.
                this.canvas.keyStates[MainCanvas.KEY_LEFT] = false;
            } else if (this.canvas.isKeyHeld(MainCanvas.KEY_RIGHT)) {
                if (!confirmPending) {
                    // Right wraps through the modulo: 2 + 1 = 3 gives 0.
                    menuIndex = (menuIndex + 1) % 3;
                }
                this.canvas.keyStates[MainCanvas.KEY_RIGHT] = false;
            } else if (this.canvas.isKeyHeld(MainCanvas.KEY_SOFT_RIGHT)) {
                // Soft right only cancels a pending quit confirmation.
                confirmPending = false;
                this.canvas.keyStates[MainCanvas.KEY_SOFT_RIGHT] = false;
            } else if (this.canvas.isKeyHeld(MainCanvas.KEY_SOFT_LEFT) || this.canvas.isKeyHeld(MainCanvas.KEY_FIRE)) {
                // Confirm acts on the highlighted item; both confirm keys are cleared after the
                // switch.
                switch (menuIndex) {
                    case 0:
                        // Resume: close the menu, put state back to 0 if it was 0 when paused,
                        // reset the worldState camera values, and restart the current world's
                        // track when musicOn.
                        this.canvas.wasHidden = false;
                        menuIndex = 0;
                        if (prevState == 0) {
                            state = 0;
                        }
                        this.canvas.worldState.yaw = 0;
                        this.canvas.worldState.pitch = -90;
                        this.canvas.worldState.shift = 0;
                        this.canvas.worldState.lift = -50;
                        this.canvas.worldState.depth = -100;
                        if (musicOn) {
                            this.canvas.stopMusic();
                            this.canvas.music[this.canvas.gameScene.worldId].setLoopCount(-1);
                            this.canvas.music[this.canvas.gameScene.worldId].play();
                        }
                        break;

                    case 1:
                        // Cycle 1, 2, 0: 2 turns on effects only, 0 turns both off, 1 turns on
                        // music only; applyMusicFlags then applies the new flags.
                        optionIndex = (optionIndex + 1) % 3;
                        switch (optionIndex) {
                            case 0:
                                musicOn = false;
                                effectsOn = false;
                                break;
                            case 1:
                                musicOn = true;
                                effectsOn = false;
                                break;
                            case 2:
                                musicOn = false;
                                effectsOn = true;
                                break;
                        }
                        this.canvas.applyMusicFlags();
                        break;

                    case 2: // asks for confirmation before leaving
                        // Quitting needs two confirms: the first only sets confirmPending, which
                        // paint shows as a question, and the second goes to scene 2, resets the
                        // menu and stops music.
                        if (confirmPending) {
                            confirmPending = false;
                            this.canvas.wasHidden = false;
                            this.canvas.currentScene = 2;
                            menuIndex = 0;
                            this.canvas.stopMusic();
                        } else {
                            confirmPending = true;
                        }
                        break;
                }
                this.canvas.keyStates[MainCanvas.KEY_SOFT_LEFT] = false;
                this.canvas.keyStates[MainCanvas.KEY_FIRE] = false;
            }

            // Update world ball positions
            for (int z = 0; z <= this.ballCount; z++) {
                // Each ball's transform is its position in units (raw / 4096, e.g. 81920 gives 20)
                // combined with the camera view, so balls stay placed while the menu is open.
                this.canvas.balls[z].worldTransform.setIdentity();
                this.canvas.balls[z].worldTransform = this.canvas.balls[z].transformFactory.translation(this.canvas.balls[z].posX / 4096, this.canvas.balls[z].posY / 4096, this.canvas.balls[z].posZ / 4096);
                this.canvas.balls[z].worldTransform.mul(cameraTrans, this.canvas.balls[z].worldTransform);
                this.canvas.balls[z].layout.setAffineTrans(this.canvas.balls[z].worldTransform);
            }
            // worldState and brickField still get handleInput while the menu is open;
            // playerState.handleInput is called only in the gameplay branch.
            this.canvas.worldState.handleInput();
            this.canvas.brickField.handleInput();

            // Render cage and world in menu
            this.cageModel.setPosX(11);
            this.helperModel.setPosX(11);
            // World, cage and helper render with the current time, so their animation keeps
            // running behind the menu.
            this.worldModel.renderAt(cameraTrans, System.currentTimeMillis());
            this.cageModel.renderAt(cameraTrans, System.currentTimeMillis());
            // Helper Y follows ball 0 at 250 above it: posY -491520 gives -120 + 250 = 130.
            this.helperModel.setPosY((this.canvas.balls[0].posY / 4096) + 250);
            this.helperModel.renderAt(cameraTrans, System.currentTimeMillis());

        } else {

            // In state 6, with ball 0 not paused and the tutorial ready, a confirm press
            // relaunches ball 0 if it is waiting after a loss, and otherwise drops the extra-ball
            // count to 0 and pauses ball 0. Both keys are cleared whatever state is.
            if ((this.canvas.isKeyHeld(MainCanvas.KEY_FIRE) || this.canvas.isKeyHeld(MainCanvas.KEY_5)) && !this.canvas.balls[0].paused && this.canvas.tutorial.ready) {
                if (state == 6) {
                    if (this.canvas.balls[0].finished) {
                        this.canvas.balls[0].finished = false;
                    } else {
                        this.ballCount = 0;
                        this.canvas.balls[0].paused = true;
                    }
                }
                this.canvas.keyStates[MainCanvas.KEY_FIRE] = false;
                this.canvas.keyStates[MainCanvas.KEY_5] = false;
            }

            // Key 5 uses the selected item while the level is not cleared.
            if (this.canvas.isKeyHeld(MainCanvas.KEY_5) && !this.canvas.balls[0].levelCleared) {
                // An active charge clears chargeReset and uses up one item-0 count, never taking
                // it below 0.
                if (this.canvas.playerState.chargeActive) {
                    this.canvas.playerState.chargeReset = false;

                    if (this.canvas.gameScene.hud.counts[0] > 0) {
                        this.canvas.gameScene.hud.counts[0]--;
                    }
                }
                // Three or more of item 2 make the launchers visible.
                if (this.canvas.gameScene.hud.counts[2] >= 3) {
                    this.canvas.playerState.launchersVisible = true;
                }
                // First use places the three launcher models at x 0, -50 and 50, Y -150, tilted
                // -120; Z is 200 when captured and 230 otherwise.
                if (this.canvas.playerState.launcherIndex == -1) {
                    this.canvas.playerState.launcherIndex = 0;
                    if (this.canvas.worldState.captured) {
                        this.canvas.playerState.launcherModels[0].setRotationX(-120);
                        this.canvas.playerState.launcherModels[0].setPosY(-150);
                        this.canvas.playerState.launcherModels[0].setPosZ(200);
                        this.canvas.playerState.launcherModels[0].setPosX(0);

                        this.canvas.playerState.launcherModels[1].setRotationX(-120);
                        this.canvas.playerState.launcherModels[1].setPosY(-150);
                        this.canvas.playerState.launcherModels[1].setPosZ(200);
                        this.canvas.playerState.launcherModels[1].setPosX(-50);

                        this.canvas.playerState.launcherModels[2].setRotationX(-120);
                        this.canvas.playerState.launcherModels[2].setPosY(-150);
                        this.canvas.playerState.launcherModels[2].setPosZ(200);
                        this.canvas.playerState.launcherModels[2].setPosX(50);
                    } else {
                        this.canvas.playerState.launcherModels[0].setRotationX(-120);
                        this.canvas.playerState.launcherModels[0].setPosY(-150);
                        this.canvas.playerState.launcherModels[0].setPosZ(230);
                        this.canvas.playerState.launcherModels[0].setPosX(0);

                        this.canvas.playerState.launcherModels[1].setRotationX(-120);
                        this.canvas.playerState.launcherModels[1].setPosY(-150);
                        this.canvas.playerState.launcherModels[1].setPosZ(230);
                        this.canvas.playerState.launcherModels[1].setPosX(-50);

                        this.canvas.playerState.launcherModels[2].setRotationX(-120);
                        this.canvas.playerState.launcherModels[2].setPosY(-150);
                        this.canvas.playerState.launcherModels[2].setPosZ(230);
                        this.canvas.playerState.launcherModels[2].setPosX(50);
                    }
                } else if (this.canvas.playerState.launchersVisible && this.canvas.gameScene.hud.selectedItem == 2 && this.canvas.playerState.missileInFlight == false) {
                    // Fires only with launchers visible, item 2 selected and no missile flying:
                    // one item-2 count is used and the missile aims at the brick findLowest
                    // returns.
                    try {
                        if (this.canvas.gameScene.hud.counts[2] > 0) {
                            this.canvas.gameScene.hud.counts[2]--;
                        }
                        this.canvas.playerState.missileInFlight = true;
                        this.targetIndex = this.canvas.brickField.findLowest();
                        this.targetVec.setX(this.canvas.brickField.positions[this.targetIndex].getX() - this.canvas.playerState.launcherModels[this.canvas.playerState.launcherIndex].getPosX());
                        this.targetVec.setY(this.canvas.brickField.positions[this.targetIndex].getY() - this.canvas.playerState.launcherModels[this.canvas.playerState.launcherIndex].getPosY());
                        this.targetVec.setZ(this.canvas.brickField.positions[this.targetIndex].getZ() - this.canvas.playerState.launcherModels[this.canvas.playerState.launcherIndex].getPosZ());
                        // Each normalized component is divided by 4096 and multiplied by 20; a
                        // target straight along X, normalized to (4096, 0, 0), gives stepX 20 and
                        // 0 for Y and Z.
                        this.targetVec.unit();
                        this.stepX = (this.targetVec.getX() / 4096f) * 20f;
                        this.stepY = (this.targetVec.getY() / 4096f) * 20f;
                        this.stepZ = (this.targetVec.getZ() / 4096f) * 20f;
                    } catch (Exception e) {
                    }
                    this.canvas.keyStates[MainCanvas.KEY_5] = false;
                }
                // Needs a positive count for the selected item. Item 0 starts the charge at the
                // paddle's X, item 2 shows the launchers and item 3 switches serve mode; the KEY_1
                // cycle never selects item 1.
                if (this.canvas.gameScene.hud.counts[this.canvas.gameScene.hud.selectedItem] > 0) {
                    switch (this.canvas.gameScene.hud.selectedItem) {
                        case 0:
                            this.canvas.playerState.chargeActive = true;
                            this.canvas.playerState.chargeModel.setPosX(this.canvas.worldState.paddleX);
                            break;
                        case 2:
                            this.canvas.playerState.launchersVisible = true;
                            break;
                        case 3:
                            // In serve mode 0, outside the tutorial and when not captured, the
                            // paddle is centred and transition 1 starts; in any other mode,
                            // outside the tutorial, transition 0 starts. captured is read again
                            // afterwards to decide whether an item-3 count is used.
                            if (this.canvas.worldState.serveMode == 0) {
                                if (!this.canvas.inTutorial && !this.canvas.worldState.captured) {
                                    this.canvas.worldState.paddleX = 0;
                                    this.canvas.worldState.startTransition(1);
                                }
                            } else if (!this.canvas.inTutorial) {
                                this.canvas.worldState.startTransition(0);
                            }
                            if (this.canvas.gameScene.hud.counts[3] > 0 && !this.canvas.worldState.captured) {
                                this.canvas.gameScene.hud.counts[3]--;
                            }
                            break;
                    }
                }
                // In the tutorial the key-5 flag stays set, so a held 5 is seen again on the next
                // call.
                if (!this.canvas.inTutorial) {
                    this.canvas.keyStates[MainCanvas.KEY_5] = false;
                }
            }

            // Opening the pause menu: note when the countdown was paused, stop the brick effect,
            // save state and set it to 4, reset the worldState camera values and stop the music.
            if (this.canvas.isKeyHeld(MainCanvas.KEY_SOFT_RIGHT) && !this.canvas.wasHidden) {
                if (this.canvas.balls[0].countdownActive) {
                    this.canvas.balls[0].pausedAt = System.currentTimeMillis();
                }
                this.canvas.wasHidden = true;
                this.canvas.brickField.effect.frame = 0;
                this.canvas.brickField.effectActive = false;
                prevState = state;
                state = 4;
                this.canvas.worldState.yaw = 0;
                this.canvas.worldState.pitch = -90;
                this.canvas.worldState.shift = 0;
                this.canvas.worldState.lift = -50;
                this.canvas.worldState.depth = -100;
                this.canvas.stopMusic();
                this.canvas.keyStates[MainCanvas.KEY_SOFT_RIGHT] = false;
            }

            // Only balls marked ready get input; update marks the extra balls not ready.
            if (state == 6) {
                for (int z = 0; z < this.ballCount + 1; z++) {
                    if (this.canvas.balls[z].ready) {
                        this.canvas.balls[z].handleInput();
                    }
                }
            }

            // World, bricks and player run after the balls have moved.
            this.canvas.worldState.handleInput();
            this.canvas.brickField.handleInput();
            this.canvas.playerState.handleInput();

            // On wide levels cage and helper go to X 11, replacing the -115 that update gave them.
            if (this.wideLevels[this.canvas.brickField.level - 1] == 1) {
                cageModel.setScale(this.scaleY * 4096, 1 * 4096, 1 * 4096);
                helperModel.setScale(this.scaleY * 4096, 1 * 4096, 1 * 4096);
                cageModel.setPosX(11);
                helperModel.setPosX(11);

            }
            // The first axis takes scaleY, so on a wide level it is 8192, doubling the cage to
            // match the walls' doubled first component.
            cageModel.setScale(this.scaleY * 4096, this.scaleX * 4096, this.scaleZ * 4096);
            helperModel.setScale(this.scaleY * 4096, this.scaleX * 4096, this.scaleZ * 4096);
            cageModel.renderAt(cameraTrans, System.currentTimeMillis());

            // Helper Y follows ball 0, as in the menu branch.
            helperModel.setPosY((this.canvas.balls[0].posY / 4096) + 250);
            helperModel.renderAt(cameraTrans, System.currentTimeMillis());

            // worldModel's Z is reset to zoom every frame before rendering.
            worldModel.setPosZ(this.zoom);
            worldModel.renderAt(cameraTrans, System.currentTimeMillis());

            // Key 1 steps the selected item; in state 6 it also plays sound 13 once from the
            // start.
            if (this.canvas.isKeyHeld(MainCanvas.KEY_1)) {

                if (state == 6) {
                    this.canvas.music[13].stop();
                    this.canvas.music[13].setLoopCount(1);
                    this.canvas.music[13].play();
                }
                this.hud.selectedItem = (this.hud.selectedItem + 1) % 4;
                // Item 1 is skipped, so the cycle runs 0, 2, 3, 0.
                if (this.hud.selectedItem == 1) {
                    this.hud.selectedItem++;
                }
                this.canvas.keyStates[MainCanvas.KEY_1] = false;
            }

            // Key 1 is cleared on every gameplay frame, pressed or not.
            this.canvas.keyStates[MainCanvas.KEY_1] = false;
        }
    }

    /**
     * Draws the backdrop first, the 3D scene between bind and release, and the 2D text after
     * release so it lands on top. Everything is inside one try block, so an exception stops this
     * frame's drawing at that point.
     */
    public void paint(Graphics g) {
        try {
            g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
            // Two copies of the world backdrop at bgOffsets, over a black fill of the whole
            // screen.
            g.drawImage(this.worldBackdrop, bgOffsets[0], 0, Graphics.TOP | Graphics.LEFT);
            g.drawImage(this.worldBackdrop, bgOffsets[1], 0, Graphics.TOP | Graphics.LEFT);

            this.canvas.renderer3D.bind(g);
            // worldState is painted in every state except 0.
            if (state != 0) {
                this.canvas.worldState.paint(g);
            }
            this.canvas.brickField.paint(g);
            // The shadow quad is drawn before the walls whenever shadowPhase is positive.
            if (shadowPhase > 0) {
                this.canvas.renderer3D.drawCommandList(this.canvas.skyTexture, 0, 0, this.ballLayout, this.canvas.frontEffect, this.shadowCmd);
            }

            // Walls go through ballLayout, so they sit at the cage's position set in handleInput.
            this.canvas.renderer3D.drawCommandList(this.canvas.skyTexture, 0, 0, this.ballLayout, this.canvas.frontEffect, this.frontCmd);
            this.canvas.renderer3D.drawCommandList(this.canvas.skyTexture, 0, 0, this.ballLayout, this.canvas.frontEffect, this.leftCmd);
            this.canvas.renderer3D.drawCommandList(this.canvas.skyTexture, 0, 0, this.ballLayout, this.canvas.frontEffect, this.rightCmd);
            this.canvas.renderer3D.drawCommandList(this.canvas.skyTexture, 0, 0, this.ballLayout, this.canvas.frontEffect, this.backCmd);

            // Jungle only: each of the 15 positions gets a fresh translation, raised by 50 in z,
            // combined with the camera view and set on layout before one renderPrimitives call.
            if (this.worldId == 2) {
                try {
                    for (int i = 0; i < 15; i++) {
                        this.worldTrans.setIdentity();
                        this.worldTrans = this.tf.translation(this.lightPositions[i][0], this.lightPositions[i][1], this.lightPositions[i][2] + 50);
                        this.worldTrans.mul(this.canvas.camera.buildView(), this.worldTrans);
                        this.layout.setAffineTrans(this.worldTrans);
                        this.canvas.renderer3D.renderPrimitives(this.canvas.skyTexture, 0, 0, layout, effect, renderFlags, 1, lightDir, lightOffset, lightSettings, colorTable);

                    }
                } catch (Exception e) {
                }
            }
            // World and cage are always drawn; the helper only in state 6.
            this.worldModel.render(this.canvas.renderer3D, 0, 0, this.canvas.frontEffect);
            this.cageModel.render(this.canvas.renderer3D, 0, 0, this.canvas.frontEffect);

            if (state == 6) {
                this.helperModel.render(this.canvas.renderer3D, 0, 0, this.canvas.frontEffect);
            }

            this.canvas.playerState.paint(g);
            if (state == 6) {
                for (int z = 0; z < this.ballCount + 1; z++) {
                    if (this.canvas.balls[z].ready) {
                        this.canvas.balls[z].paint(g);
                    }
                }
            }

            if (this.particles != null) {
                this.particles.render(this.canvas.renderer3D, this.canvas.frontEffect);
            }

            // The 3D output is flushed and released before any 2D HUD or text is drawn.
            this.canvas.renderer3D.flush();
            this.canvas.renderer3D.release(g);

            if (state == 6) {
                this.hud.paint(g);
            }

            // Tutorial panel only in the tutorial, in state 6, before it is finished.
            if (this.canvas.inTutorial && state == 6 && (!MainCanvas.tutorialFinished)) {
                this.canvas.tutorial.paint(g);
            }
            // Y position for the menu item text.
            int textStartNPosY = 80;
            if (this.canvas.wasHidden) {
                // While the menu is open, breaking every brick switches to scene 8 after its
                // update.
                if (this.canvas.brickField.brokenCount == this.canvas.brickField.brickCount) {
                    this.canvas.scenes[8].update();
                    this.canvas.currentScene = 8;
                }
                // Centred text uses x = screenWidth / 2 - width / 2; a 100-pixel string on a
                // 240-pixel screen starts at 70.
                String smString = TextRenderer.getString(20);
                TextRenderer.drawLocalized(
                        smString,
                        (MainCanvas.screenWidth / 2 - TextRenderer.measureWidth(TextRenderer.translate(TextRenderer.getString(20))) / 2), 20, g, 2);
                // Item 0 shows string 21, item 1 string 22, 23 or 24 by the sound flags, item 2
                // string 25 or the confirmation with strings 16 and 17; string 14 goes bottom left
                // at y screenHeight - 10.
                switch (menuIndex) {
                    case 0: {
                        String rsText = TextRenderer.getString(21);
                        TextRenderer.drawLocalized(
                                rsText,
                                (MainCanvas.screenWidth / 2 - TextRenderer.measureWidth(TextRenderer.translate(TextRenderer.getString(21))) / 2),
                                textStartNPosY, g, 2);
                        String backText = TextRenderer.getString(14);
                        TextRenderer.drawLocalized(backText, 0, MainCanvas.screenHeight - 10, g, 2);

                        break;
                    }
                    case 1: {
                        if (musicOn) {
                            String rssText = TextRenderer.getString(22);
                            TextRenderer.drawLocalized(rssText, MainCanvas.screenWidth / 2 - TextRenderer.measureWidth(TextRenderer.translate(TextRenderer.getString(22))) / 2, textStartNPosY, g, 2);
                        } else if (effectsOn) {
                            String rsdText = TextRenderer.getString(23);
                            TextRenderer.drawLocalized(rsdText, MainCanvas.screenWidth / 2 - TextRenderer.measureWidth(TextRenderer.translate(TextRenderer.getString(23))) / 2, textStartNPosY, g, 2);
                        } else {
                            String smlText = TextRenderer.getString(24);
                            TextRenderer.drawLocalized(smlText, MainCanvas.screenWidth / 2 - TextRenderer.measureWidth(TextRenderer.translate(TextRenderer.getString(24))) / 2, textStartNPosY, g, 2);
                        }
                        String backText = TextRenderer.getString(14);
                        TextRenderer.drawLocalized(backText, 0, MainCanvas.screenHeight - 10, g, 2);
                        break;
                    }
                    case 2:
                        if (!confirmPending) {
                            String confirmText = TextRenderer.getString(25);
                            TextRenderer.drawLocalized(confirmText, MainCanvas.screenWidth / 2 - TextRenderer.measureWidth(TextRenderer.translate(TextRenderer.getString(25))) / 2, textStartNPosY, g, 2);
                            String backText = TextRenderer.getString(14);
                            TextRenderer.drawLocalized(backText, 0, MainCanvas.screenHeight - 10, g, 2);
                        } else {
                            String areYouSureText = TextRenderer.getString(26);
                            int areYouSureWidth = TextRenderer.measureWidth(TextRenderer.getString(26));
                            TextRenderer.drawLocalized(areYouSureText, (MainCanvas.screenWidth / 2) - (areYouSureWidth / 2), MainCanvas.screenHeight / 2, g, 2);

                            String leftText = TextRenderer.getString(16);
                            // screenWidth - (screenWidth - w) - w reduces to 0, so this label sits
                            // at x 0 whatever its width.
                            int leftX = MainCanvas.screenWidth - (MainCanvas.screenWidth - TextRenderer.measureWidth(TextRenderer.getString(16))) - TextRenderer.measureWidth(TextRenderer.getString(16));
                            TextRenderer.drawLocalized(leftText, leftX, MainCanvas.screenHeight - 10, g, 2);

                            String rightText = TextRenderer.getString(17);
                            // Right-aligned: a 40-pixel label on a 240-pixel screen starts at 200.
                            int rightX = MainCanvas.screenWidth - TextRenderer.measureWidth(TextRenderer.getString(17));
                            TextRenderer.drawLocalized(rightText, rightX, MainCanvas.screenHeight - 10, g, 2);
                        }
                        break;
                }
            }

            // Message box shown while the ball waits after being lost
            if (!this.canvas.inTutorial && state == 6 && this.canvas.balls[0].finished) {
                // Message shown outside the tutorial in state 6 while ball 0 waits after a loss,
                // until the confirm press in handleInput clears finished. With one line the clip
                // is y 20, height 42, the cross sits at y 50 and the border rows at y 26 and 58.
                String[] displayMsg = new String[]{TextRenderer.getString(101)};
                g.setClip(5, 20, MainCanvas.screenWidth - 10, displayMsg.length * 12 + 30);
                g.drawImage(this.canvas.tutorial.background, 5, 30, Graphics.TOP | Graphics.LEFT);
                g.drawImage(this.canvas.tutorial.crossImage, MainCanvas.screenWidth / 2, displayMsg.length * 12 + 38, Graphics.TOP | Graphics.LEFT);
                // (screenWidth - 10) / 10 + 1 tiles 10 pixels apart; a 240-pixel screen gives 24
                // tiles at x 5 to 235.
                for (int ti = 0; ti < (MainCanvas.screenWidth - 10) / 10 + 1; ti++) {
                    g.drawImage(this.canvas.tutorial.ankleImage, 5 + ti * 10, 26, Graphics.TOP | Graphics.LEFT);
                }
                for (int ti = 0; ti < (MainCanvas.screenWidth - 10) / 10 + 1; ti++) {
                    g.drawImage(this.canvas.tutorial.ankleImage, 5 + ti * 10, displayMsg.length * 12 + 46, Graphics.TOP | Graphics.LEFT);
                }
                TextRenderer.drawLocalized(displayMsg[0], (MainCanvas.screenWidth / 2 - TextRenderer.measureWidth(TextRenderer.translate(displayMsg[0])) / 2), 35, g, 2);
            }
            // Power-up label centred 60 pixels above the middle while one is running in state 6.
            if (state == 6 && this.canvas.balls[0].powerupRunning) {
                TextRenderer.drawLocalized(
                        powerupNames[0],
                        (MainCanvas.screenWidth / 2 - TextRenderer.measureWidth(TextRenderer.translate(powerupNames[0])) / 2),
                        MainCanvas.screenHeight / 2 - 60, g, 1);

            }

            // Lives counter at top left: icon at (3, 3), "x " at 20 and the number at 28.
            g.drawImage(this.ballIcon, 3, 3, Graphics.TOP | Graphics.LEFT);
            TextRenderer.drawLocalized("x ", 20, 8, g, 1);
            TextRenderer.drawLocalized("" + this.lives, 28, 8, g, 1);
            // Clock and countdown at top right only while ball 0's countdown runs in state 6.
            if (this.canvas.balls[0].countdownActive && state == 6) {
                g.drawImage(this.clockIcon, MainCanvas.screenWidth - 20, 5, Graphics.TOP | Graphics.RIGHT);
                TextRenderer.drawLocalized(" " + this.canvas.balls[0].countdown, MainCanvas.screenWidth - 20, 7, g, 1);
                TextRenderer.drawLocalized(" " + this.canvas.balls[0].countdown, MainCanvas.screenWidth - 20, 7, g, 1);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Loads the assets and collision boxes for worldId and the current level; handleInput and
     * paint use the models it creates, so it must run before them.
     */
    public void update() {
        // In the tutorial the level's wideLevels entry is zeroed in place, so it stays narrow from
        // then on.
        if (this.canvas.inTutorial) {
            this.wideLevels[this.canvas.brickField.level - 1] = 0;
        }
        // Extra balls are marked not ready, which stops their input and drawing; ballCount itself
        // is left as it is.
        for (int z = 1; z <= this.ballCount; z++) {
            this.canvas.balls[z].ready = false;
        }
        try {
            // Reset on each call so doubling for wide levels does not build up across calls.
            this.areaWidth = 275;
            this.areaHeight = 372;
            this.areaDepth = 245;
            if (this.wideLevels[this.canvas.brickField.level - 1] == 1) {
                this.areaWidth *= 2;
            }
            // When not captured the side walls are pulled in: with width 275 the left sits at -137
            // + 20 = -117 and the right at 137 - 30 = 107; captured puts them at -137 and 137.
            if (!this.canvas.worldState.captured) {

                // Floor centre at y 186 and z 122 - 50 = 72, sized 375 by 10 by 245 for a width of
                // 275.
                this.floorCenter = new Vector3D(0, this.areaHeight / 2, (this.areaDepth / 2) - 50);
                this.floorSize = new Vector3D(this.areaWidth + 100, 10, this.areaDepth);

                this.leftCenter = new Vector3D(-(this.areaWidth / 2) + 20, 10, (this.areaDepth / 2) - 50);
                this.leftSize = new Vector3D(0, this.areaHeight, this.areaDepth);

                this.rightCenter = new Vector3D((this.areaWidth / 2) - 30, 10, (this.areaDepth / 2) - 50);
                this.rightSize = new Vector3D(0, this.areaHeight, this.areaDepth);

            } else {
                this.floorCenter = new Vector3D(0, this.areaHeight / 2, (this.areaDepth / 2) - 50);
                this.floorSize = new Vector3D(this.areaWidth + 100, 10, this.areaDepth);

                this.leftCenter = new Vector3D(-(this.areaWidth / 2), 10, (this.areaDepth / 2) - 50);
                this.leftSize = new Vector3D(0, this.areaHeight, this.areaDepth);

                this.rightCenter = new Vector3D((this.areaWidth / 2), 10, (this.areaDepth / 2) - 50);
                this.rightSize = new Vector3D(0, this.areaHeight, this.areaDepth);
            }
            // Boxes are rebuilt from the vectors just computed on every call.
            this.wallLeft = new BoundingBox(this.leftCenter, this.leftSize, 0);
            this.wallRight = new BoundingBox(this.rightCenter, this.rightSize, 0);
            this.floorBox = new BoundingBox(this.floorCenter, this.floorSize, 0);
            // Front box at z 122 + 80 = 202 and back box at z -(122 - 80) = -42, both 315 by 372
            // by 10 for a width of 275.
            this.frontBox = new BoundingBox(new Vector3D(10, 10, (this.areaDepth / 2) + 80), new Vector3D(this.areaWidth + 40, this.areaHeight, 10), 0);
            this.backBox = new BoundingBox(new Vector3D(10, 10, -(this.areaDepth / 2 - 80)), new Vector3D(this.areaWidth + 40, this.areaHeight, 10), 0);

            // The old world's objects are dropped and garbage collection requested before the new
            // ones load, so both sets need not be held at once. If a load below throws, the rest
            // of the method is skipped and these fields stay null.
            this.worldModel = null;
            this.worldBackdrop = null;
            this.particles = null;
            this.cageModel = null;
            this.helperModel = null;
            System.gc();
            Runtime.getRuntime().gc();

            // Each world sets its backdrop, its world model and the slot-14 values of frontCmd and
            // shadowCmd.
            if (this.worldId == 1) {
                this.worldBackdrop = Image.createImage(waterfallBgPath);
                this.worldModel = new FigureActor("/world_waterfall.mbac", this.canvas.groundTexture, "/world_waterfall.mtra");
                this.frontCmd[14] = 6807683;
                this.shadowCmd[14] = 1536812;
            }
            if (this.worldId == 2) {
                this.worldBackdrop = Image.createImage(jungleBgPath);
                this.worldModel = new FigureActor("/world_jungle.mbac", this.canvas.skyTexture, "/world_jungle.mtra");
                this.frontCmd[14] = 6807683;
                this.shadowCmd[14] = 1536812;
            }
            if (this.worldId == 3) {
                this.worldBackdrop = Image.createImage(underwaterBgPath);
                this.worldModel = new FigureActor("/world_underwater.mbac", this.canvas.groundTexture, "/world_underwater.mtra");
                this.frontCmd[14] = 4093886;
                this.shadowCmd[14] = 2509173;
            }
            if (this.worldId == 4) {
                this.worldBackdrop = Image.createImage(desertBgPath);
                this.worldModel = new FigureActor("/world_desert.mbac", this.canvas.groundTexture, "/world_desert.mtra");
                this.frontCmd[14] = 13222051;
                this.shadowCmd[14] = 9141842;
            }
            if (this.worldId == 5) {
                this.worldBackdrop = Image.createImage(lavaBgPath);
                this.particles = new ParticleField(MainCanvas.screenWidth, MainCanvas.screenHeight, this.canvas);
                this.worldModel = new FigureActor("/world_lava.mbac", this.canvas.skyTexture, null);
                this.frontCmd[14] = 15691608;
                this.shadowCmd[14] = 14496533;
            }
            if (this.worldId == 6) {
                // 5Th element world
                this.worldBackdrop = Image.createImage(element5BgPath);
                this.worldModel = new FigureActor("/world_5th element.mbac", this.canvas.skyTexture, "/world_5th element.mtra");
                this.frontCmd[14] = 14388922;
                this.shadowCmd[14] = 11942530;
            }
            if (this.worldId == 7) {
                // Heaven world
                this.worldBackdrop = Image.createImage(heavenBgPath);
                this.worldModel = new FigureActor("/World_Heaven.mbac", this.canvas.skyTexture, null);
                this.frontCmd[14] = 5941217;
                this.shadowCmd[14] = 1860245;
            }
            // Ids above 7 fall back to the icy world and worldId is set to 0; a negative id
            // matches no branch, so worldModel stays null.
            if (this.worldId > 7 || this.worldId == 0) {
                this.worldId = 0;
                // icy world
                this.worldBackdrop = Image.createImage(snowBgPath);
                this.particles = new ParticleField(MainCanvas.screenWidth, MainCanvas.screenHeight, this.canvas);
                this.worldModel = new FigureActor("/world_icy.mbac", this.canvas.groundTexture, "/world_icy.mtra");
                this.frontCmd[14] = 4093886;
                this.shadowCmd[14] = 2707841;
            }
            // The other walls take frontCmd's slot-14 value, as updateWalls also does every frame.
            this.leftCmd[14] = this.frontCmd[14];
            this.rightCmd[14] = this.frontCmd[14];
            this.backCmd[14] = this.frontCmd[14];
            this.topCmd[14] = this.frontCmd[14];

            // Cage and helper are reloaded on every call.
            this.cageModel = new FigureActor("/cage.mbac", this.canvas.groundTexture, null);
            this.helperModel = new FigureActor("/helper.mbac", this.canvas.groundTexture, null);

            this.cageModel.setCenter(MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2);
            // Wide levels start cage and helper at X -115.
            if (this.wideLevels[this.canvas.brickField.level - 1] == 1) {
                this.cageModel.setPosX(-115);
            }
            this.cageModel.setPosZ(120);
            this.cageModel.setPosY(90);
            this.cageModel.setPerspective(this.canvas.nearClip, this.canvas.farClip, MainCanvas.screenWidth, MainCanvas.screenHeight);
            // Renders with cameraTrans as last built by handleInput, or the constructor's fresh
            // transform before the first frame.
            this.cageModel.renderAt(cameraTrans, System.currentTimeMillis());

            this.worldModel.setCenter(MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2);
            this.worldModel.setPosZ(this.zoom);
            this.worldModel.setPosY(90);
            this.worldModel.setPerspective(this.canvas.nearClip, this.canvas.farClip, MainCanvas.screenWidth, MainCanvas.screenHeight);
            this.worldModel.renderAt(cameraTrans, System.currentTimeMillis());

            this.helperModel.setCenter(MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2);
            if (this.wideLevels[this.canvas.brickField.level - 1] == 1) {
                this.helperModel.setPosX(-115);
            }
            this.helperModel.setPosZ(120);
            this.helperModel.setPerspective(this.canvas.nearClip, this.canvas.farClip, MainCanvas.screenWidth, MainCanvas.screenHeight);
            this.helperModel.renderAt(cameraTrans, System.currentTimeMillis());

            // A second collection request after loading.
            System.gc();
            Runtime.getRuntime().gc();
        } catch (Exception e) {
        }
    }

    /**
     * Needs canvas.balls to have a slot at index ballCount + 1.
     */
    public void addBall(int offset) {
        offset += 20;
        // slot1Collider is moved to the origin on every added ball.
        this.canvas.playerState.slot1Collider.setPosition(new Vector3D(0, 0, 0), 0);
        this.ballCount++;
        // A new BallController replaces whatever the slot held.
        this.canvas.balls[this.ballCount] = new BallController(this.canvas);
        // X is ball 0's plus offset + 20 units plus 20 raw per ball; with offset 0 the first extra
        // ball gets posX0 + 81920 + 20.
        this.canvas.balls[this.ballCount].posX = this.canvas.balls[0].posX + (offset * 4096) + (this.ballCount * 20);
        // Y adds (offset + 20) * ballCount in raw units; with offset 0 the first extra ball is 20
        // raw above ball 0.
        this.canvas.balls[this.ballCount].posY = this.canvas.balls[0].posY + (offset * ballCount);
        this.canvas.balls[this.ballCount].posZ = this.canvas.balls[0].posZ;
        this.canvas.balls[this.ballCount].material = this.canvas.balls[0].material;
        // A ball added while ball 0 is paused starts paused too; maxSteps is copied from ball 0.
        if (this.canvas.balls[0].paused) {
            this.canvas.balls[this.ballCount].paused = true;
        }
        this.canvas.balls[this.ballCount].maxSteps = this.canvas.balls[0].maxSteps;
    }

}
