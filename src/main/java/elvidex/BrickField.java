/*
 * Holds one level of bricks for the ball-and-brick play field. It reads brick positions and types
 * from a comma-separated resource and sorts them by Z. It then builds a game object and bounding
 * box for each brick and packs every brick's box into one int command list, which paint hands to
 * the 3D renderer. resetLevel loads and rebuilds everything, after which destroyBrick,
 * applyFlashColors, animateBrick and updateBrickMesh rewrite single bricks' slices of that shared
 * array in place. settleBricks drops bricks along a 20-unit Z grid, and handleInput plays out
 * those drops in 5-unit steps while worldState.captured is set.
 */
package elvidex;

import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Vector3D;

import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;

import elrelix.FigureActor;
import elrelix.MainCanvas;
import elrelix.Screen;

/**
 * The arrays positions, gridPositions, types, bricks, colliders, spareModels and flags run in
 * parallel: index n in each describes brick n, and loadLevel replaces all of them together at a
 * length of brickCount. Brick n's slices of vertexData start at n*72+2 and n*48+2522, so the same
 * index also addresses its geometry.
 */
public class BrickField
implements Screen
{

    /**
     * brickCount bounds every brick loop and is the count parsed from the last level resource.
     * previousBrickCount is the count in force when that load began and limits the slots loadLevel
     * clears. brokenCount goes up once per destroyBrick and back to zero on each reset.
     */
    public int brickCount, previousBrickCount, brokenCount;
    /**
     * flashOn holds the current half of the 500 ms blink. handleInput sets it just before each
     * applyFlashColors call, so every flashing brick in one call gets the same phase. active is
     * cleared by update.
     */
    public boolean active, flashOn;
    /**
     * The owning canvas. Ball, player, world, scene, save and renderer state are all reached
     * through it, so it must be assigned before resetLevel runs.
     */
    public MainCanvas game;
    /**
     * One int command list for every brick, rebuilt by buildMesh at 4203 entries. It holds two
     * header words, then 72 coordinates per brick from n*72+2 (six faces of four corners, three
     * values each), then 48 pair values per brick from n*48+2522, then an end word at 4202. Since
     * 2522 = 2 + 35*72 and 4202 = 2522 + 35*48, the layout has room for 35 bricks, and brickCount
     * must stay at or below that for the slices to stay apart.
     */
    public int[] vertexData;
    /**
     * Draw centre of each brick, sorted by ascending Z in resetLevel. updateBrickMesh lowers its Z
     * while worldState.captured is set, and findLowest compares its Y.
     */
    public Vector3D[] positions;
    /**
     * A second vector per brick holding the loaded position, used only for settling and adjacency.
     * settleBricks snaps and lowers its Z without touching positions, and the gap between the two,
     * counted in 20-unit steps, becomes the brick's depth.
     */
    public Vector3D[] gridPositions;
    /**
     * Extent given to each collider as it is created in resetLevel; buildMesh then sets each
     * collider's size again from the brick's type.
     */
    public Vector3D brickSize;
    public int[] scratch;
    public int stepCount;
    /**
     * Type code per brick, read from the level file. It picks the box proportions, the scale, the
     * pair block written by buildMesh and special handling. Types 25 to 27 blink and enlarge the
     * ball when destroyed, and types 22 to 24 and 31 to 33 are restyled by animateBrick.
     */
    public int[] types;
    public int dropCount;
    /**
     * Game object per brick. Its active flag decides whether the brick settles, counts as a
     * neighbour, blinks, is lowered or is found by findLowest. Its children list holds neighbour
     * indices from findNeighbors.
     */
    public GameObject bricks[];
    /**
     * Bounding box per brick, kept at the same centre as positions[n] by buildMesh and
     * updateBrickMesh.
     */
    public BoundingBox colliders[];
    public BoundingBox spareModels[];
    public int[] flags;   
    public int selected;
    /**
     * Projection and camera transform for the brick command list. It is created in resetLevel and
     * reconfigured on every handleInput call before paint uses it.
     */
    public FigureLayout layout;
    public boolean ready;
    /**
     * Level number that names the resource resetLevel reads, Level<n>.txt. It starts at 1 and is
     * reloaded through setLevel only for values up to 40.
     */
    public int level;
    /**
     * Animated figure for the break effect: recreated by each resetLevel, advanced by handleInput
     * while effectActive is set and drawn by paint. If loading it throws, the field keeps the
     * previous figure, or null on the first load.
     */
    public FigureActor effect;
    public int counter;
    /**
     * Set by destroyBrick; cleared by resetLevel and once the effect passes frame 18. It gates
     * both advancing and drawing the effect.
     */
    public boolean effectActive;
    public int hits;
    /**
     * Whole seconds recorded when the ball grew, taken from the millisecond clock cut to int and
     * divided by 1000. handleInput puts the ball back to size 10 once the current second passes
     * this value.
     */
    public int enlargedSecond;

    /**
     * Starts with zero-length position arrays because brickCount is still 0, then keeps the
     * canvas. resetLevel then loads level 1 or the tutorial, which reallocates every brick array
     * at the real count.
     */
    public BrickField(MainCanvas game1)
    {
        previousBrickCount = 0;
        scratch = new int[512];
        stepCount = 0;
        counter = 0;
        selected = 0;
        ready = false;
        level = 1;
        effectActive = false;
        positions = new Vector3D[brickCount];
        gridPositions = new Vector3D[brickCount];
        // Assigned before the resetLevel call below, whose first statement reads game; swapping
        // the two lines would throw a NullPointerException.
        game = game1;
        resetLevel();
    }

    /**
     * Switches to level i. Values up to 40 reload the field, then clear the ball's levelCleared
     * flag, set its direction to 0 and restore five lives. Above 40 only the number is stored and
     * the bricks on screen stay, but a later resetLevel would look for that level's file.
     */
    public void setLevel(int i)
    {
        level = i;
        if(level <= 40)
        {
            resetLevel();
            game.balls[0].levelCleared = false;
            game.balls[0].moveDirection = 0;
            game.gameScene.lives = 5;
        }
    }

    /**
     * Returns the field to the start of the current level, in a fixed order. Save data is written
     * first, then ball and pickup state is zeroed, then bricks are loaded, sorted and turned into
     * objects and colliders. buildMesh then lays out the command list, and the break effect is
     * rebuilt last. Each try block swallows its exceptions, so a failure part-way leaves the rest
     * of that block undone without notice.
     */
    public void resetLevel()
    {
        // The canvas's start level is copied and saved before anything is loaded, so the save
        // happens even when the level resource cannot be read.
        game.saveData.startLevel = game.startLevel;
        game.saveData.save();
        game.balls[0].countdownActive = false;
        game.balls[0].dropCounter = 0;
        // All fifteen pickup counters go back to zero here, ahead of the playerState.update and
        // worldState.update calls further down.
        game.playerState.expandPickups = 0;
        game.playerState.shrinkPickups = 0;
        game.playerState.acceleratePickups = 0;
        game.playerState.deceleratePickups = 0;
        game.playerState.clonePickups = 0;
        game.playerState.chargeItemPickups = 0;
        game.playerState.missilePickups = 0;
        game.playerState.horizontalPickups = 0;
        game.playerState.normalPaddlePickups = 0;
        game.playerState.stickyPickups = 0;
        game.playerState.oneUpPickups = 0;
        game.playerState.normalBallPickups = 0;
        game.playerState.powerIonPickups = 0;
        game.playerState.superIonPickups = 0;
        game.playerState.smallBallPickups = 0;
        hits = 0;
        dropCount = 0;
        // Ball countdown, power-up type and both material entries return to their per-level
        // starting values.
        game.balls[0].countdown = 0L;
        game.balls[0].powerupType = 0;
        game.balls[0].material[0] = 25;
        game.balls[0].material[1] = 25;
        effectActive = false;
        // These three calls come after the counters above are cleared and before the bricks are
        // loaded.
        game.playerState.update();
        game.worldState.update();
        game.gameScene.hud.reset();
        game.balls[0].posX = 0;
        game.balls[0].posY = -614400;
        game.balls[0].posZ = 491520;
        // brickCount is zeroed before loadLevel copies it into previousBrickCount and overwrites
        // it with the count from the file. If the resource cannot be opened, the count stays 0 and
        // the loops below do nothing. If reading fails after the count is parsed, brickCount keeps
        // the new count while some slots remain null.
        brickCount = 0;        
        brokenCount = 0;
        game.balls[0].warping = false;
        game.balls[0].random = new Random();
        // The resource name is Level followed by the decimal level number, so level 12 reads
        // /Level12.txt once loadLevel adds the slash. The tutorial flag overrides the number
        // entirely.
        if(game.inTutorial)
            loadLevel("tutorial.txt");
        else
            loadLevel((new StringBuffer()).append("Level").append(level).append(".txt").toString());
        brokenCount = 0;
        brickSize = new Vector3D(20, 5, 5);
        try
        {
            layout = new FigureLayout();
            Vector3D tmp = new Vector3D();            
            // Selection sort on Z. For each slot i, j ends at the smallest Z among slots i onward,
            // and slot i trades its position, grid position and type with slot j, so all three
            // arrays stay aligned. Z values 40, 0, 20 become 0, 40, 20 after i = 0 and 0, 20, 40
            // after i = 1. Ties keep the earliest index because the test is strict, and when j
            // equals i the same values are simply rewritten.
            for(int i = 0; i < brickCount; i++)
            {
                int j = i;
                for(int k = i + 1; k < brickCount; k++)
                    if(positions[k].getZ() < positions[j].getZ())
                        j = k;

                int k = types[i];
                // Components are copied through tmp with set rather than swapping array
                // references, so each slot keeps its own Vector3D object while its coordinates
                // change.
                tmp.set(positions[i].getX(), positions[i].getY(), positions[i].getZ());
                positions[i].set(positions[j].getX(), positions[j].getY(), positions[j].getZ());
                positions[j].set(tmp.getX(), tmp.getY(), tmp.getZ());
                tmp.set(gridPositions[i].getX(), gridPositions[i].getY(), gridPositions[i].getZ());
                gridPositions[i].set(gridPositions[j].getX(), gridPositions[j].getY(), gridPositions[j].getZ());
                gridPositions[j].set(tmp.getX(), tmp.getY(), tmp.getZ());
                types[i] = types[j];
                types[j] = k;
                // In the tutorial each slot is forced to type 1 once the sort has settled it.
                // Since the loop reaches every index, no file type survives, including the one
                // just moved into slot j.
                if(game.inTutorial)
                    types[i] = 1;
            }
            // Objects and colliders are built only after sorting, so brick n's game object,
            // collider and vertexData slices all refer to the sorted slot n. Each receives a new
            // Vector3D rather than the positions entry itself.
            for(int i = 0; i < brickCount; i++)
            {
                bricks[i] = new GameObject(new Vector3D(positions[i].getX(), positions[i].getY(), positions[i].getZ()), types[i]);
                colliders[i] = new BoundingBox(new Vector3D(positions[i].getX(), positions[i].getY(), positions[i].getZ()), brickSize, 0);
                // Scale by type range: 22 to 29 gives 2, 31 to 35 gives 3, and 37 and above gives
                // 5. Types 30 and 36, and anything below 22, keep the game object's own value. A
                // type 33 brick fails the first test and gets 3. The write goes through
                // game.brickField rather than this.
                if(types[i] > 21 && types[i] < 30)
                    game.brickField.bricks[i].scale = 2;
                else
                    if(types[i] > 30 && types[i] < 36)
                        game.brickField.bricks[i].scale = 3;
                    else
                        if(types[i] > 36)
                            game.brickField.bricks[i].scale = 5;
            }

            // buildMesh must follow the loop above, because it sets the position and size of each
            // collider created there. findNeighbors(0) then fills brick 0's neighbour list, which
            // needs at least one brick to succeed.
            buildMesh();
            findNeighbors(0);
        }
        catch(Exception exception) { }
        try
        {
            // The break effect is loaded from two resources and placed at the screen centre at Z
            // position 120. The canvas's clip planes and screen size set its projection.
            effect = new FigureActor("/brickbreak.mbac", null, "/brickbreak.mtra", 0);
            effect.setCenter(game.screenWidth / 2, game.screenHeight / 2);
            effect.setPosZ(120);
            effect.setPerspective(game.nearClip, game.farClip, game.screenWidth, game.screenHeight);
        }
        catch(Exception exception1) { }
    }

    /**
     * Snaps each brick's grid Z to a 20-unit grid and drops active bricks down that grid until
     * something sits under them. It then records in depth how many 20-unit steps each brick fell
     * and adds the same count to width. Only gridPositions changes; positions stays, so
     * handleInput can animate the fall later. Because resetLevel sorted bricks by ascending Z,
     * lower bricks settle before those above them.
     */
    public void settleBricks()
    {
        for(int i = 0; i < brickCount; i++)
        {
            // Rounds to the nearest multiple of 20, with halves going down: 35 leaves remainder 15
            // and becomes 40, while 30 leaves 10 and becomes 20. For negative Z the Java remainder
            // is negative, so the value moves toward zero and -35 becomes -20.
            if(gridPositions[i].getZ() % 20 > 10)
                gridPositions[i].setZ((gridPositions[i].getZ() / 20 + 1) * 20);
            else
                gridPositions[i].setZ((gridPositions[i].getZ() / 20) * 20);
            // Only active bricks drop; inactive ones keep the snapped Z. Neighbours are recomputed
            // on each pass because the brick's own grid Z has just changed.
            while(bricks[i].active) 
            {
                findNeighbors(i);
                boolean flag = false;
                // The brick counts as resting when any neighbour lies lower in grid Z. Because
                // isAdjacent accepts Z gaps of at most 30, that neighbour is at most 30 below.
                for(int j = 0; j < bricks[i].children.size(); j++)
                {
                    int k = ((Integer)bricks[i].children.elementAt(j)).intValue();
                    if(gridPositions[i].getZ() > gridPositions[k].getZ())
                        flag = true;
                }

                // Falling stops at a supporting neighbour or at the floor of -20. A brick at 0
                // with nothing under it moves once, to -20, and stops there.
                if(flag || gridPositions[i].getZ() <= -20)
                    break;
                // Take a brick at grid Z 60 over a neighbour at 0 with the same Y and X 40 apart.
                // Gaps of 60 and then 40 are too large to count as adjacent, so it drops to 40 and
                // then 20. At a gap of 20 the neighbour counts and the loop stops.
                if(!flag && gridPositions[i].getZ() > -20)
                    gridPositions[i].setZ(gridPositions[i].getZ() - 20);
            }
            // Depth counts the 20-unit steps fallen, measured from the unchanged draw Z: a brick
            // drawn at 60 that settles at 20 gets (60 - 20) / 20 = 2. Integer division drops any
            // part step left by the rounding, so 35 snapped to 40 gives 0.
            int i1 = (positions[i].getZ() - gridPositions[i].getZ()) / 20;
            bricks[i].depth = i1;
            bricks[i].width += i1;
        }
    }

    /**
     * Rebuilds brick i's children list from scratch with the index of every other active brick
     * that isAdjacent accepts; the brick itself and inactive bricks are left out. Indices are
     * wrapped in Integer because the list holds objects, and settleBricks unwraps them the same
     * way.
     */
    public void findNeighbors(int i)
    {
        bricks[i].children.removeAllElements();
        for(int j = 0; j < brickCount; j++)
            if(j != i && bricks[j].active && isAdjacent(j, i))
                bricks[i].children.addElement(new Integer(j));
    }

    /**
     * Tests grid positions only. The two bricks must share exactly the same grid Y, lie at most 40
     * apart in X and at most 30 apart in Z. Squared gaps are compared against 1600 = 40*40 and 900
     * = 30*30 instead of taking absolute values. A gap of 40 in X passes and 41 (1681) fails; 20
     * in Z passes and 40 (1600) fails. The test is symmetric in i and j.
     */
    public boolean isAdjacent(int i, int j)
    {
        int k = gridPositions[i].getX();
        int l = gridPositions[i].getY();
        int i1 = gridPositions[i].getZ();
        int j1 = gridPositions[j].getX();
        int k1 = gridPositions[j].getY();
        int l1 = gridPositions[j].getZ();
        // The products are formed in int and only then converted to float for the comparisons.
        float f = (j1 - k) * (j1 - k);
        float f1 = (l1 - i1) * (l1 - i1);
        if(f <= 1600F && f1 <= 900F && k1 == l)
            return true;
        else
            return false;
    }

    /**
     * Returns the index of the active brick with the smallest draw Y. It takes the first active
     * index, scans later active bricks for a strictly smaller Y, and stops after that one scan.
     * Bricks 0 inactive, 1 at Y 30, and 2 and 3 at Y 10 give 2, since ties keep the earlier index.
     * With no active brick, or none at all, it returns 0, which looks the same as a real result at
     * slot 0. Active flags are read through game.brickField, while Y comes from this object's
     * positions.
     */
    public int findLowest()
    {
        int i = 0;
        for(int j = 0; j < brickCount; j++)
            if(game.brickField.bricks[j].active)
            {
                i = j;
                for(int k = j + 1; k < brickCount; k++)
                    if(game.brickField.bricks[k].active && positions[k].getY() < positions[i].getY())
                    {
                        i = k;
                    }
                break;
            }

        return i;
    }

    /**
     * Rewrites brick i's 72 coordinates from its current draw centre and moves its collider to
     * match. While worldState.captured is set, the centre first drops 5 in Z and that new Z is
     * stored back, so repeated calls keep lowering the brick. Otherwise the same box is rewritten
     * in place. handleInput drives this four times per depth step.
     */
    public void updateBrickMesh(int i)
    {
        int j = 0;
        int k = 0;
        int l = 0;
        int i1 = 0;
        int k1 = positions[i].getX();
        int l1 = positions[i].getY();
        int i2 = positions[i].getZ();
        if(game.worldState.captured)
            j = 5;
        colliders[i].setPosition(new Vector3D(k1, l1, i2 - j), 0);
        // Half extents by type are i1 for X, k for Y and l for Z. Types 1, 4, 7 and the rest of
        // the first list give 20 by 10 by 10, the second list gives 10 by 10 by 20, and the third
        // gives 10 by 20 by 10. A type not listed keeps all three at 0, so every corner lands on
        // the centre. Type 37 is in the third list here, although buildMesh lists it in none.
        switch(types[i])
        {
        case 1:
        case 4:
        case 7:
        case 10:
        case 13:
        case 21:
        case 22:
        case 25:
        case 31:
        case 40:
            i1 = 20;
            k = 10;
            l = 10;
            break;

        case 2:
        case 5:
        case 8:
        case 11:
        case 14:
        case 17:
        case 23:
        case 26:
        case 32:
        case 38:
        case 41:
            i1 = 10;
            k = 10;
            l = 20;
            break;

        case 3:
        case 6:
        case 9:
        case 12:
        case 15:
        case 18:
        case 24:
        case 27:
        case 33:
        case 37:
        case 39:
        case 42:
            i1 = 10;
            k = 20;
            l = 10;
            break;
        }
        // The 72 writes follow buildMesh's corner order exactly, so a rewrite replaces the corners
        // buildMesh made. A type 1 brick at (0, 0, 100) while captured gets centre Z 95, its +Z
        // face at 105 and its -Z face at 85, spanning X -20 to 20 and Y -10 to 10.
        vertexData[i * 72 + 2] = k1 - i1;
        vertexData[i * 72 + 3] = l1 + k;
        vertexData[i * 72 + 4] = (i2 - j) + l;
        vertexData[i * 72 + 5] = k1 + i1;
        vertexData[i * 72 + 6] = l1 + k;
        vertexData[i * 72 + 7] = (i2 - j) + l;
        vertexData[i * 72 + 8] = k1 + i1;
        vertexData[i * 72 + 9] = l1 - k;
        vertexData[i * 72 + 10] = (i2 - j) + l;
        vertexData[i * 72 + 11] = k1 - i1;
        vertexData[i * 72 + 12] = l1 - k;
        vertexData[i * 72 + 13] = (i2 - j) + l;
        vertexData[i * 72 + 14] = k1 - i1;
        vertexData[i * 72 + 15] = l1 - k;
        vertexData[i * 72 + 16] = (i2 - j) - l;
        vertexData[i * 72 + 17] = k1 + i1;
        vertexData[i * 72 + 18] = l1 - k;
        vertexData[i * 72 + 19] = (i2 - j) - l;
        vertexData[i * 72 + 20] = k1 + i1;
        vertexData[i * 72 + 21] = l1 - k;
        vertexData[i * 72 + 22] = (i2 - j) + l;
        vertexData[i * 72 + 23] = k1 - i1;
        vertexData[i * 72 + 24] = l1 - k;
        vertexData[i * 72 + 25] = (i2 - j) + l;
        vertexData[i * 72 + 26] = k1 - i1;
        vertexData[i * 72 + 27] = l1 + k;
        vertexData[i * 72 + 28] = (i2 - j) - l;
        vertexData[i * 72 + 29] = k1 + i1;
        vertexData[i * 72 + 30] = l1 + k;
        vertexData[i * 72 + 31] = (i2 - j) - l;
        vertexData[i * 72 + 32] = k1 + i1;
        vertexData[i * 72 + 33] = l1 - k;
        vertexData[i * 72 + 34] = (i2 - j) - l;
        vertexData[i * 72 + 35] = k1 - i1;
        vertexData[i * 72 + 36] = l1 - k;
        vertexData[i * 72 + 37] = (i2 - j) - l;
        vertexData[i * 72 + 38] = k1 - i1;
        vertexData[i * 72 + 39] = l1 + k;
        vertexData[i * 72 + 40] = (i2 - j) + l;
        vertexData[i * 72 + 41] = k1 - i1;
        vertexData[i * 72 + 42] = l1 + k;
        vertexData[i * 72 + 43] = (i2 - j) - l;
        vertexData[i * 72 + 44] = k1 - i1;
        vertexData[i * 72 + 45] = l1 - k;
        vertexData[i * 72 + 46] = (i2 - j) - l;
        vertexData[i * 72 + 47] = k1 - i1;
        vertexData[i * 72 + 48] = l1 - k;
        vertexData[i * 72 + 49] = (i2 - j) + l;
        vertexData[i * 72 + 50] = k1 + i1;
        vertexData[i * 72 + 51] = l1 + k;
        vertexData[i * 72 + 52] = (i2 - j) + l;
        vertexData[i * 72 + 53] = k1 + i1;
        vertexData[i * 72 + 54] = l1 + k;
        vertexData[i * 72 + 55] = (i2 - j) - l;
        vertexData[i * 72 + 56] = k1 + i1;
        vertexData[i * 72 + 57] = l1 - k;
        vertexData[i * 72 + 58] = (i2 - j) - l;
        vertexData[i * 72 + 59] = k1 + i1;
        vertexData[i * 72 + 60] = l1 - k;
        vertexData[i * 72 + 61] = (i2 - j) + l;
        vertexData[i * 72 + 62] = k1 - i1;
        vertexData[i * 72 + 63] = l1 + k;
        vertexData[i * 72 + 64] = (i2 - j) - l;
        vertexData[i * 72 + 65] = k1 + i1;
        vertexData[i * 72 + 66] = l1 + k;
        vertexData[i * 72 + 67] = (i2 - j) - l;
        vertexData[i * 72 + 68] = k1 + i1;
        vertexData[i * 72 + 69] = l1 + k;
        vertexData[i * 72 + 70] = (i2 - j) + l;
        vertexData[i * 72 + 71] = k1 - i1;
        vertexData[i * 72 + 72] = l1 + k;
        vertexData[i * 72 + 73] = (i2 - j) + l;
        // The lowered Z is stored so the next call starts from it: four captured calls from Z 100
        // leave the brick at 80, one 20-unit grid step.
        positions[i].setX(k1);
        positions[i].setY(l1);
        positions[i].setZ(i2 - j);
        colliders[i].setPosition(new Vector3D(positions[i].getX(), positions[i].getY(), positions[i].getZ()), 0);
    }

    /**
     * Housekeeping run on each call. It shrinks the ball when its enlargement has run out and
     * blinks bricks of types 25 to 27. It also runs and ends the break effect and points the
     * layout at the current camera. While worldState.captured is set, it lowers settled bricks a
     * little further on each call.
     */
    public void handleInput()
    {
        // The int cast applies to the millisecond clock before the division, as in startHitEffect,
        // so both values are on one scale. The ball returns to size 10 on the first call whose
        // second is past enlargedSecond, at most one second after the enlargement, depending on
        // where in that second it began.
        if(enlargedSecond - (int)System.currentTimeMillis() / 1000 < 0)
        {
            game.balls[0].ballSize.setX(10);
            game.balls[0].ballSize.setY(10);
            game.balls[0].ballSize.setZ(10);
        }
        // Blinking runs only while the static PlayScene.state is 6, and only for active bricks of
        // types 25 to 27.
        if(PlayScene.state == 6)
        {
            for(int i = 0; i < brickCount; i++)
                if(types[i] == 25 || types[i] == 26 || types[i] == 27)
                    if(bricks[i].active)
                    {
                        // The phase comes from the clock: the first 250 ms of each 500 ms is on.
                        // At 1234 ms the remainder is 234, so it is on; at 1300 ms it is 300, so
                        // it is off.
                        if((int)(System.currentTimeMillis() % 500L) < 250)
                            flashOn = true;
                        else
                            flashOn = false;
                        applyFlashColors(i);
                    }

        }
        // The break effect plays while effectActive is set and the canvas's scene state is 6. Once
        // it passes frame 18 it is stopped and rewound.
        if(effectActive && game.gameScene.state == 6)
        {
            if(effect.getFrame() > 18)
            {
                effectActive = false;
                effect.frame = 0;
                if(game.inTutorial)
                {
                    // Tutorial stage 5 waits for this moment: the ball is unpaused and the
                    // tutorial moves to phase 2.
                    switch(game.tutorial.stage)
                    {
                    case 5:
                        game.balls[0].paused = false;
                        game.tutorial.phase = 2;
                        // fall through

                    default:
                        break;
                    }
                }
                // A cleared level switches to scene 8 only after the break effect has finished, so
                // the last brick's effect is seen first; the music stops at the same time.
                if(game.balls[0].levelCleared)
                {
                    game.scenes[8].update();
                    game.currentScene = 8;
                    game.stopMusic();
                }
            }
            try 
            {
                // Advanced on every call while active, including the call that just rewound it;
                // errors are ignored.
                effect.advance(PlayScene.cameraTrans);
            }
            catch(Exception exception2) { }
        }
        // Rebuilt on each call from the camera's current view, with near 150 and far 2047. The
        // screen size is scaled by 4096 through the 12-bit shift, so a 240-pixel width passes
        // 983040.
        layout.setPerspective(150, 2047, game.screenWidth << 12, game.screenHeight << 12);
        layout.setCenter(game.screenWidth / 2, game.screenHeight / 2);
        layout.setAffineTrans(game.camera.buildView());
        // Plays out the depth from settleBricks. Each active brick with depth left moves 5 units
        // per call through updateBrickMesh, with height counting the moves. On the fifth call
        // height is 4, so depth drops by one, height resets and the brick is flagged not visible
        // for that call. A depth 2 brick at Z 60 goes 55, 50, 45, 40, pause, 35, 30, 25, 20,
        // pause, ending at the grid Z settleBricks gave it. An inactive brick's depth is simply
        // cleared.
        if(game.worldState.captured)
        {
            for(int i = 0; i < brickCount; i++)
                if(bricks[i].depth > 0)
                    if(bricks[i].active)
                    {
                        if(bricks[i].height == 4)
                        {
                            bricks[i].depth--;
                            bricks[i].visible = false;
                            bricks[i].height = 0;
                        }
                        else
                        {
                            bricks[i].visible = true;
                            bricks[i].height++;
                            updateBrickMesh(i);
                        }
                    }
                    else
                    {
                        bricks[i].depth = 0;
                    }

        }
    }

    /**
     * Draws the whole brick command list in one call with the canvas's ground texture and the
     * layout. It then draws the break effect on top while it is active and the scene state is 6.
     * Any exception is swallowed, and nothing further is drawn that frame.
     */
    public void paint(Graphics g)
    {
        try
        {
            game.renderer3D.drawCommandList(game.groundTexture, 0, 0, layout, game.frontEffect, vertexData);
            if(effectActive && game.gameScene.state != 3 && game.gameScene.state == 6)
                effect.render(game.renderer3D, 0, 0, game.frontEffect);
        }
        catch(Exception exception1) { }
    }

    /**
     * Reads a level resource of single-byte decimal fields, each ended by a comma: first the brick
     * count, then x, y, z and type per brick. For example, 2,0,10,40,1,40,10,40,2, gives two
     * bricks: (0,10,40) of type 1 and (40,10,40) of type 2. Before parsing it drops the previous
     * level's entries and resets the captured and gravity flags. Any failure ends the load
     * silently.
     */
    public void loadLevel(String level)
    {   
        try
        {
            String value = "";                       
            // The name is looked up from the resource root. A missing resource gives a null
            // stream, so the first read throws and the outer catch ends the load. brickCount then
            // keeps its earlier value and no new arrays are made.
            DataInputStream lvf = new DataInputStream( this.getClass().getResourceAsStream( "/" + level ) );
            try 
            {
                // previousBrickCount remembers how many old slots to clear. An exception while
                // clearing is caught here, so parsing still goes ahead.
                this.previousBrickCount = this.brickCount;
                this.brokenCount = 0;
                this.game.worldState.captured = false;
                this.game.worldState.normalGravity = true;
                // Each old slot is nulled in all five arrays before the new arrays are allocated.
                // A collection is requested after each slot and again after the loop.
                for ( int i = 0; i < this.previousBrickCount; i++) 
                {
                    this.positions[i] = null;
                    this.gridPositions[i] = null;
                    this.bricks[i] = null;
                    this.colliders[i] = null;
                    this.spareModels[i] = null;  
                    System.gc();
                    Runtime.getRuntime().gc();
                }
            }
            catch (Exception ex)  { }
            System.gc();
            Runtime.getRuntime().gc();
            char c;
            // Each byte becomes one char until a comma is read. Integer.parseInt rejects anything
            // but an optionally signed number, including spaces or line breaks, and the catch then
            // ends the load. A field with no closing comma runs into the end of the stream and
            // ends the load the same way.
            while( (c = (char)lvf.readByte()) != ',' )
                value += c;            
            this.brickCount = Integer.parseInt(value);                        
            // All seven arrays are replaced at the new count before any brick is read, so a load
            // that fails part-way leaves nulls in the unread slots.
            positions = new Vector3D[brickCount];
            gridPositions = new Vector3D[brickCount];
            types = new int[brickCount];
            bricks = new GameObject[brickCount];
            colliders = new BoundingBox[brickCount];
            spareModels = new BoundingBox[brickCount];
            flags =  new int[brickCount];
            // Four fields per brick, in the order x, y, z, type.
            for(int i = 0; i < brickCount; i++)
            {   
                value = "";
                while ( (c = (char)lvf.readByte()) != ',' )
                    value += c;
                int pos = Integer.parseInt(value);
                value = "";
                while ( (c = (char)lvf.readByte()) != ',' )
                    value += c;                
                int pos2 = Integer.parseInt(value);
                value = "";
                while ( (c = (char)lvf.readByte()) != ',' )
                    value += c;                
                int pos3 = Integer.parseInt(value);
                value = "";
                while ( (c = (char)lvf.readByte()) != ',' )
                    value += c;                
                types[i] = Integer.parseInt(value);
                // positions and gridPositions get separate vectors with equal values, so settling
                // the grid copy leaves the draw position alone.
                positions[i] = new Vector3D( pos, pos2, pos3 );                
                gridPositions[i] = new Vector3D( pos, pos2, pos3 );

            }
            // Reached only after a full read; on a failure the catch skips it.
            lvf.close();
        }
        catch ( Exception e ) { }
    }    

    /**
     * Enlarges the ball to 40 on every axis and gives its collider the ball's size vector. The
     * time is recorded only when the ball is at the normal size 10, so a second hit while enlarged
     * does not push back the moment handleInput shrinks it.
     */
    public void startHitEffect(int i)
    {
        if(game.balls[0].ballSize.getX() == 10)
            enlargedSecond = (int)System.currentTimeMillis() / 1000;
        game.balls[0].ballSize.setX(40);
        game.balls[0].ballSize.setY(40);
        game.balls[0].ballSize.setZ(40);
        game.balls[0].collider.setSize(game.balls[0].ballSize);
    }

    /**
     * Removes brick i from play. It marks the brick inactive, starts the break effect and counts
     * the brick in brokenCount and the ball's dropCounter. It then zeroes the 72 coordinates, so
     * every corner sits at the origin and the box collapses to a point; the pair block and the
     * collider are left as they were. Types 25 to 27 also enlarge the ball, and types 31 to 33
     * have their state counter, the one animateBrick advances, reset to 0.
     */
    public void destroyBrick(int i)
    {
        if(types[i] == 25 || types[i] == 26 || types[i] == 27)
            startHitEffect(i);
        game.balls[0].dropCounter++;
        bricks[i].active = false;
        effectActive = true;
        brokenCount++;
        if(types[i] == 31 || types[i] == 32 || types[i] == 33)
            bricks[i].state = 0;
        // Zeroes the same 72 slots buildMesh filled, n*72+2 to n*72+73. The range must match
        // theirs exactly, or a neighbouring brick's corners would be wiped.
        vertexData[i * 72 + 2] = 0;
        vertexData[i * 72 + 3] = 0;
        vertexData[i * 72 + 4] = 0;
        vertexData[i * 72 + 5] = 0;
        vertexData[i * 72 + 6] = 0;
        vertexData[i * 72 + 7] = 0;
        vertexData[i * 72 + 8] = 0;
        vertexData[i * 72 + 9] = 0;
        vertexData[i * 72 + 10] = 0;
        vertexData[i * 72 + 11] = 0;
        vertexData[i * 72 + 12] = 0;
        vertexData[i * 72 + 13] = 0;
        vertexData[i * 72 + 14] = 0;
        vertexData[i * 72 + 15] = 0;
        vertexData[i * 72 + 16] = 0;
        vertexData[i * 72 + 17] = 0;
        vertexData[i * 72 + 18] = 0;
        vertexData[i * 72 + 19] = 0;
        vertexData[i * 72 + 20] = 0;
        vertexData[i * 72 + 21] = 0;
        vertexData[i * 72 + 22] = 0;
        vertexData[i * 72 + 23] = 0;
        vertexData[i * 72 + 24] = 0;
        vertexData[i * 72 + 25] = 0;
        vertexData[i * 72 + 26] = 0;
        vertexData[i * 72 + 27] = 0;
        vertexData[i * 72 + 28] = 0;
        vertexData[i * 72 + 29] = 0;
        vertexData[i * 72 + 30] = 0;
        vertexData[i * 72 + 31] = 0;
        vertexData[i * 72 + 32] = 0;
        vertexData[i * 72 + 33] = 0;
        vertexData[i * 72 + 34] = 0;
        vertexData[i * 72 + 35] = 0;
        vertexData[i * 72 + 36] = 0;
        vertexData[i * 72 + 37] = 0;
        vertexData[i * 72 + 38] = 0;
        vertexData[i * 72 + 39] = 0;
        vertexData[i * 72 + 40] = 0;
        vertexData[i * 72 + 41] = 0;
        vertexData[i * 72 + 42] = 0;
        vertexData[i * 72 + 43] = 0;
        vertexData[i * 72 + 44] = 0;
        vertexData[i * 72 + 45] = 0;
        vertexData[i * 72 + 46] = 0;
        vertexData[i * 72 + 47] = 0;
        vertexData[i * 72 + 48] = 0;
        vertexData[i * 72 + 49] = 0;
        vertexData[i * 72 + 50] = 0;
        vertexData[i * 72 + 51] = 0;
        vertexData[i * 72 + 52] = 0;
        vertexData[i * 72 + 53] = 0;
        vertexData[i * 72 + 54] = 0;
        vertexData[i * 72 + 55] = 0;
        vertexData[i * 72 + 56] = 0;
        vertexData[i * 72 + 57] = 0;
        vertexData[i * 72 + 58] = 0;
        vertexData[i * 72 + 59] = 0;
        vertexData[i * 72 + 60] = 0;
        vertexData[i * 72 + 61] = 0;
        vertexData[i * 72 + 62] = 0;
        vertexData[i * 72 + 63] = 0;
        vertexData[i * 72 + 64] = 0;
        vertexData[i * 72 + 65] = 0;
        vertexData[i * 72 + 66] = 0;
        vertexData[i * 72 + 67] = 0;
        vertexData[i * 72 + 68] = 0;
        vertexData[i * 72 + 69] = 0;
        vertexData[i * 72 + 70] = 0;
        vertexData[i * 72 + 71] = 0;
        vertexData[i * 72 + 72] = 0;
        vertexData[i * 72 + 73] = 0;
    }

    /**
     * Writes brick j's 48-value pair block in one of two sets chosen by flashOn, repeating the
     * same four pairs for each of the six faces. The off set equals the one buildMesh gives types
     * 25 to 27, so the off phase shows the brick as first built.
     */
    public void applyFlashColors(int j)
    {
        if(flashOn)
        {
            vertexData[j * 48 + 2522] = 234;
            vertexData[j * 48 + 2523] = 68;
            vertexData[j * 48 + 2524] = 254;
            vertexData[j * 48 + 2525] = 68;
            vertexData[j * 48 + 2526] = 254;
            vertexData[j * 48 + 2527] = 90;
            vertexData[j * 48 + 2528] = 234;
            vertexData[j * 48 + 2529] = 90;
            vertexData[j * 48 + 2530] = 234;
            vertexData[j * 48 + 2531] = 68;
            vertexData[j * 48 + 2532] = 254;
            vertexData[j * 48 + 2533] = 68;
            vertexData[j * 48 + 2534] = 254;
            vertexData[j * 48 + 2535] = 90;
            vertexData[j * 48 + 2536] = 234;
            vertexData[j * 48 + 2537] = 90;
            vertexData[j * 48 + 2538] = 234;
            vertexData[j * 48 + 2539] = 68;
            vertexData[j * 48 + 2540] = 254;
            vertexData[j * 48 + 2541] = 68;
            vertexData[j * 48 + 2542] = 254;
            vertexData[j * 48 + 2543] = 90;
            vertexData[j * 48 + 2544] = 234;
            vertexData[j * 48 + 2545] = 90;
            vertexData[j * 48 + 2546] = 234;
            vertexData[j * 48 + 2547] = 68;
            vertexData[j * 48 + 2548] = 254;
            vertexData[j * 48 + 2549] = 68;
            vertexData[j * 48 + 2550] = 254;
            vertexData[j * 48 + 2551] = 90;
            vertexData[j * 48 + 2552] = 234;
            vertexData[j * 48 + 2553] = 90;
            vertexData[j * 48 + 2554] = 234;
            vertexData[j * 48 + 2555] = 68;
            vertexData[j * 48 + 2556] = 254;
            vertexData[j * 48 + 2557] = 68;
            vertexData[j * 48 + 2558] = 254;
            vertexData[j * 48 + 2559] = 90;
            vertexData[j * 48 + 2560] = 234;
            vertexData[j * 48 + 2561] = 90;
            vertexData[j * 48 + 2562] = 234;
            vertexData[j * 48 + 2563] = 68;
            vertexData[j * 48 + 2564] = 254;
            vertexData[j * 48 + 2565] = 68;
            vertexData[j * 48 + 2566] = 254;
            vertexData[j * 48 + 2567] = 90;
            vertexData[j * 48 + 2568] = 234;
            vertexData[j * 48 + 2569] = 90;
        }
        else
        {
            vertexData[j * 48 + 2522] = 234;
            vertexData[j * 48 + 2523] = 45;
            vertexData[j * 48 + 2524] = 254;
            vertexData[j * 48 + 2525] = 45;
            vertexData[j * 48 + 2526] = 254;
            vertexData[j * 48 + 2527] = 66;
            vertexData[j * 48 + 2528] = 234;
            vertexData[j * 48 + 2529] = 66;
            vertexData[j * 48 + 2530] = 234;
            vertexData[j * 48 + 2531] = 45;
            vertexData[j * 48 + 2532] = 254;
            vertexData[j * 48 + 2533] = 45;
            vertexData[j * 48 + 2534] = 254;
            vertexData[j * 48 + 2535] = 66;
            vertexData[j * 48 + 2536] = 234;
            vertexData[j * 48 + 2537] = 66;
            vertexData[j * 48 + 2538] = 234;
            vertexData[j * 48 + 2539] = 45;
            vertexData[j * 48 + 2540] = 254;
            vertexData[j * 48 + 2541] = 45;
            vertexData[j * 48 + 2542] = 254;
            vertexData[j * 48 + 2543] = 66;
            vertexData[j * 48 + 2544] = 234;
            vertexData[j * 48 + 2545] = 66;
            vertexData[j * 48 + 2546] = 234;
            vertexData[j * 48 + 2547] = 45;
            vertexData[j * 48 + 2548] = 254;
            vertexData[j * 48 + 2549] = 45;
            vertexData[j * 48 + 2550] = 254;
            vertexData[j * 48 + 2551] = 66;
            vertexData[j * 48 + 2552] = 234;
            vertexData[j * 48 + 2553] = 66;
            vertexData[j * 48 + 2554] = 234;
            vertexData[j * 48 + 2555] = 45;
            vertexData[j * 48 + 2556] = 254;
            vertexData[j * 48 + 2557] = 45;
            vertexData[j * 48 + 2558] = 254;
            vertexData[j * 48 + 2559] = 66;
            vertexData[j * 48 + 2560] = 234;
            vertexData[j * 48 + 2561] = 66;
            vertexData[j * 48 + 2562] = 234;
            vertexData[j * 48 + 2563] = 45;
            vertexData[j * 48 + 2564] = 254;
            vertexData[j * 48 + 2565] = 45;
            vertexData[j * 48 + 2566] = 254;
            vertexData[j * 48 + 2567] = 66;
            vertexData[j * 48 + 2568] = 234;
            vertexData[j * 48 + 2569] = 66;
        }
    }

    /**
     * Restyles brick i by type. Types 22 to 24 switch to a second pair set. Types 31 to 33 step
     * their state counter and take a new set at 1 and another at 2; after that, further calls only
     * raise the counter. Other types are left unchanged.
     */
    public void animateBrick(int i)
    {
        if(types[i] == 22 || types[i] == 23 || types[i] == 24)
        {
            vertexData[i * 48 + 2522] = 210;
            vertexData[i * 48 + 2523] = 68;
            vertexData[i * 48 + 2524] = 234;
            vertexData[i * 48 + 2525] = 68;
            vertexData[i * 48 + 2526] = 234;
            vertexData[i * 48 + 2527] = 90;
            vertexData[i * 48 + 2528] = 210;
            vertexData[i * 48 + 2529] = 90;
            vertexData[i * 48 + 2530] = 210;
            vertexData[i * 48 + 2531] = 68;
            vertexData[i * 48 + 2532] = 234;
            vertexData[i * 48 + 2533] = 68;
            vertexData[i * 48 + 2534] = 234;
            vertexData[i * 48 + 2535] = 90;
            vertexData[i * 48 + 2536] = 210;
            vertexData[i * 48 + 2537] = 90;
            vertexData[i * 48 + 2538] = 210;
            vertexData[i * 48 + 2539] = 68;
            vertexData[i * 48 + 2540] = 234;
            vertexData[i * 48 + 2541] = 68;
            vertexData[i * 48 + 2542] = 234;
            vertexData[i * 48 + 2543] = 90;
            vertexData[i * 48 + 2544] = 210;
            vertexData[i * 48 + 2545] = 90;
            vertexData[i * 48 + 2546] = 210;
            vertexData[i * 48 + 2547] = 68;
            vertexData[i * 48 + 2548] = 234;
            vertexData[i * 48 + 2549] = 68;
            vertexData[i * 48 + 2550] = 234;
            vertexData[i * 48 + 2551] = 90;
            vertexData[i * 48 + 2552] = 210;
            vertexData[i * 48 + 2553] = 90;
            vertexData[i * 48 + 2554] = 210;
            vertexData[i * 48 + 2555] = 68;
            vertexData[i * 48 + 2556] = 234;
            vertexData[i * 48 + 2557] = 68;
            vertexData[i * 48 + 2558] = 234;
            vertexData[i * 48 + 2559] = 90;
            vertexData[i * 48 + 2560] = 210;
            vertexData[i * 48 + 2561] = 90;
            vertexData[i * 48 + 2562] = 210;
            vertexData[i * 48 + 2563] = 68;
            vertexData[i * 48 + 2564] = 234;
            vertexData[i * 48 + 2565] = 68;
            vertexData[i * 48 + 2566] = 234;
            vertexData[i * 48 + 2567] = 90;
            vertexData[i * 48 + 2568] = 210;
            vertexData[i * 48 + 2569] = 90;
        }
        // The counter goes up before it is tested, so the first call from 0 shows the state 1 set
        // and the second shows the state 2 set.
        if(types[i] == 31 || types[i] == 32 || types[i] == 33)
        {
            bricks[i].state++;
            if(bricks[i].state == 1)
            {
                vertexData[i * 48 + 2522] = 210;
                vertexData[i * 48 + 2523] = 92;
                vertexData[i * 48 + 2524] = 234;
                vertexData[i * 48 + 2525] = 92;
                vertexData[i * 48 + 2526] = 234;
                vertexData[i * 48 + 2527] = 112;
                vertexData[i * 48 + 2528] = 210;
                vertexData[i * 48 + 2529] = 112;
                vertexData[i * 48 + 2530] = 210;
                vertexData[i * 48 + 2531] = 92;
                vertexData[i * 48 + 2532] = 234;
                vertexData[i * 48 + 2533] = 92;
                vertexData[i * 48 + 2534] = 234;
                vertexData[i * 48 + 2535] = 112;
                vertexData[i * 48 + 2536] = 210;
                vertexData[i * 48 + 2537] = 112;
                vertexData[i * 48 + 2538] = 210;
                vertexData[i * 48 + 2539] = 92;
                vertexData[i * 48 + 2540] = 234;
                vertexData[i * 48 + 2541] = 92;
                vertexData[i * 48 + 2542] = 234;
                vertexData[i * 48 + 2543] = 112;
                vertexData[i * 48 + 2544] = 210;
                vertexData[i * 48 + 2545] = 112;
                vertexData[i * 48 + 2546] = 210;
                vertexData[i * 48 + 2547] = 92;
                vertexData[i * 48 + 2548] = 234;
                vertexData[i * 48 + 2549] = 92;
                vertexData[i * 48 + 2550] = 234;
                vertexData[i * 48 + 2551] = 112;
                vertexData[i * 48 + 2552] = 210;
                vertexData[i * 48 + 2553] = 112;
                vertexData[i * 48 + 2554] = 210;
                vertexData[i * 48 + 2555] = 92;
                vertexData[i * 48 + 2556] = 234;
                vertexData[i * 48 + 2557] = 92;
                vertexData[i * 48 + 2558] = 234;
                vertexData[i * 48 + 2559] = 112;
                vertexData[i * 48 + 2560] = 210;
                vertexData[i * 48 + 2561] = 112;
                vertexData[i * 48 + 2562] = 210;
                vertexData[i * 48 + 2563] = 92;
                vertexData[i * 48 + 2564] = 234;
                vertexData[i * 48 + 2565] = 92;
                vertexData[i * 48 + 2566] = 234;
                vertexData[i * 48 + 2567] = 112;
                vertexData[i * 48 + 2568] = 210;
                vertexData[i * 48 + 2569] = 112;
            }
            if(bricks[i].state == 2)
            {
                vertexData[i * 48 + 2522] = 190;
                vertexData[i * 48 + 2523] = 92;
                vertexData[i * 48 + 2524] = 210;
                vertexData[i * 48 + 2525] = 92;
                vertexData[i * 48 + 2526] = 210;
                vertexData[i * 48 + 2527] = 112;
                vertexData[i * 48 + 2528] = 190;
                vertexData[i * 48 + 2529] = 112;
                vertexData[i * 48 + 2530] = 190;
                vertexData[i * 48 + 2531] = 92;
                vertexData[i * 48 + 2532] = 210;
                vertexData[i * 48 + 2533] = 92;
                vertexData[i * 48 + 2534] = 210;
                vertexData[i * 48 + 2535] = 112;
                vertexData[i * 48 + 2536] = 190;
                vertexData[i * 48 + 2537] = 112;
                vertexData[i * 48 + 2538] = 190;
                vertexData[i * 48 + 2539] = 92;
                vertexData[i * 48 + 2540] = 210;
                vertexData[i * 48 + 2541] = 92;
                vertexData[i * 48 + 2542] = 210;
                vertexData[i * 48 + 2543] = 112;
                vertexData[i * 48 + 2544] = 190;
                vertexData[i * 48 + 2545] = 112;
                vertexData[i * 48 + 2546] = 190;
                vertexData[i * 48 + 2547] = 92;
                vertexData[i * 48 + 2548] = 210;
                vertexData[i * 48 + 2549] = 92;
                vertexData[i * 48 + 2550] = 210;
                vertexData[i * 48 + 2551] = 112;
                vertexData[i * 48 + 2552] = 190;
                vertexData[i * 48 + 2553] = 112;
                vertexData[i * 48 + 2554] = 190;
                vertexData[i * 48 + 2555] = 92;
                vertexData[i * 48 + 2556] = 210;
                vertexData[i * 48 + 2557] = 92;
                vertexData[i * 48 + 2558] = 210;
                vertexData[i * 48 + 2559] = 112;
                vertexData[i * 48 + 2560] = 190;
                vertexData[i * 48 + 2561] = 112;
                vertexData[i * 48 + 2562] = 190;
                vertexData[i * 48 + 2563] = 92;
                vertexData[i * 48 + 2564] = 210;
                vertexData[i * 48 + 2565] = 92;
                vertexData[i * 48 + 2566] = 210;
                vertexData[i * 48 + 2567] = 112;
                vertexData[i * 48 + 2568] = 190;
                vertexData[i * 48 + 2569] = 112;
            }
        }
    }

    /**
     * Allocates a new command list and fills it from the loaded bricks. First come the header and
     * a box per brick built from its centre and its type's half extents, with each collider moved
     * and sized to the same numbers. Then come the pair blocks for each type group and the end
     * word. A new array starts zeroed, so types with no pair set keep 48 zeros.
     */
    public void buildMesh()
    {
        int i = 0;
        int j = 0;
        int k = 0;
        // 4203 = 2 header words + 35*72 coordinates + 35*48 pair values + 1 end word.
        vertexData = new int[4203];
        vertexData[0] = 0xfe000001;
        vertexData[1] = 0x4d23000;
        // j, i and k are declared outside the loop, so a type missing from all three lists below
        // keeps the extents of the brick before it, or 0 for the first brick. A brick whose setup
        // throws, for example on a null collider, is skipped by the catch before any coordinate is
        // written and keeps zeros.
        for(int l = 0; l < brickCount; l++)
            try
            {
                // Half extents are j for X, i for Y and k for Z. The first list gives 20 by 10 by
                // 10, the second 10 by 10 by 20 and the third 10 by 20 by 10.
                if(types[l] == 1 || types[l] == 4 || types[l] == 7 || types[l] == 10 || types[l] == 13 || types[l] == 21 || types[l] == 22 || types[l] == 25 || types[l] == 31 || types[l] == 40)
                {
                    j = 20;
                    i = 10;
                    k = 10;
                }
                if(types[l] == 2 || types[l] == 5 || types[l] == 8 || types[l] == 11 || types[l] == 14 || types[l] == 17 || types[l] == 23 || types[l] == 26 || types[l] == 32 || types[l] == 38 || types[l] == 41)
                {
                    j = 10;
                    i = 10;
                    k = 20;
                }
                if(types[l] == 3 || types[l] == 6 || types[l] == 9 || types[l] == 12 || types[l] == 15 || types[l] == 18 || types[l] == 24 || types[l] == 27 || types[l] == 33 || types[l] == 39 || types[l] == 42)
                {
                    j = 10;
                    i = 20;
                    k = 10;
                }
                int i1 = positions[l].getX();
                int j1 = positions[l].getY();
                int k1 = positions[l].getZ();
                colliders[l].setPosition(new Vector3D(i1, j1, k1), 0);
                // The collider gets the same three numbers as the box. A type 2 brick at (40, 10,
                // 60) is given size (10, 10, 20) and corners spanning X 30 to 50, Y 0 to 20 and Z
                // 40 to 80.
                colliders[l].setSize(new Vector3D(j, i, k));
                // Corner order, which updateBrickMesh repeats, is faces +Z, -Y, -Z, -X, +X, +Y,
                // with four corners per face and three values per corner.
                vertexData[l * 72 + 2] = i1 - j;
                vertexData[l * 72 + 3] = j1 + i;
                vertexData[l * 72 + 4] = k1 + k;
                vertexData[l * 72 + 5] = i1 + j;
                vertexData[l * 72 + 6] = j1 + i;
                vertexData[l * 72 + 7] = k1 + k;
                vertexData[l * 72 + 8] = i1 + j;
                vertexData[l * 72 + 9] = j1 - i;
                vertexData[l * 72 + 10] = k1 + k;
                vertexData[l * 72 + 11] = i1 - j;
                vertexData[l * 72 + 12] = j1 - i;
                vertexData[l * 72 + 13] = k1 + k;
                vertexData[l * 72 + 14] = i1 - j;
                vertexData[l * 72 + 15] = j1 - i;
                vertexData[l * 72 + 16] = k1 - k;
                vertexData[l * 72 + 17] = i1 + j;
                vertexData[l * 72 + 18] = j1 - i;
                vertexData[l * 72 + 19] = k1 - k;
                vertexData[l * 72 + 20] = i1 + j;
                vertexData[l * 72 + 21] = j1 - i;
                vertexData[l * 72 + 22] = k1 + k;
                vertexData[l * 72 + 23] = i1 - j;
                vertexData[l * 72 + 24] = j1 - i;
                vertexData[l * 72 + 25] = k1 + k;
                vertexData[l * 72 + 26] = i1 - j;
                vertexData[l * 72 + 27] = j1 + i;
                vertexData[l * 72 + 28] = k1 - k;
                vertexData[l * 72 + 29] = i1 + j;
                vertexData[l * 72 + 30] = j1 + i;
                vertexData[l * 72 + 31] = k1 - k;
                vertexData[l * 72 + 32] = i1 + j;
                vertexData[l * 72 + 33] = j1 - i;
                vertexData[l * 72 + 34] = k1 - k;
                vertexData[l * 72 + 35] = i1 - j;
                vertexData[l * 72 + 36] = j1 - i;
                vertexData[l * 72 + 37] = k1 - k;
                vertexData[l * 72 + 38] = i1 - j;
                vertexData[l * 72 + 39] = j1 + i;
                vertexData[l * 72 + 40] = k1 + k;
                vertexData[l * 72 + 41] = i1 - j;
                vertexData[l * 72 + 42] = j1 + i;
                vertexData[l * 72 + 43] = k1 - k;
                vertexData[l * 72 + 44] = i1 - j;
                vertexData[l * 72 + 45] = j1 - i;
                vertexData[l * 72 + 46] = k1 - k;
                vertexData[l * 72 + 47] = i1 - j;
                vertexData[l * 72 + 48] = j1 - i;
                vertexData[l * 72 + 49] = k1 + k;
                vertexData[l * 72 + 50] = i1 + j;
                vertexData[l * 72 + 51] = j1 + i;
                vertexData[l * 72 + 52] = k1 + k;
                vertexData[l * 72 + 53] = i1 + j;
                vertexData[l * 72 + 54] = j1 + i;
                vertexData[l * 72 + 55] = k1 - k;
                vertexData[l * 72 + 56] = i1 + j;
                vertexData[l * 72 + 57] = j1 - i;
                vertexData[l * 72 + 58] = k1 - k;
                vertexData[l * 72 + 59] = i1 + j;
                vertexData[l * 72 + 60] = j1 - i;
                vertexData[l * 72 + 61] = k1 + k;
                vertexData[l * 72 + 62] = i1 - j;
                vertexData[l * 72 + 63] = j1 + i;
                vertexData[l * 72 + 64] = k1 - k;
                vertexData[l * 72 + 65] = i1 + j;
                vertexData[l * 72 + 66] = j1 + i;
                vertexData[l * 72 + 67] = k1 - k;
                vertexData[l * 72 + 68] = i1 + j;
                vertexData[l * 72 + 69] = j1 + i;
                vertexData[l * 72 + 70] = k1 + k;
                vertexData[l * 72 + 71] = i1 - j;
                vertexData[l * 72 + 72] = j1 + i;
                vertexData[l * 72 + 73] = k1 + k;
            }
            catch(Exception exception)
            {
            }

        // Pair blocks per type group, six repeats of four pairs per brick. Types 1 to 15 share one
        // set, while 22 to 24, 25 to 27 and 31 to 33 each have their own, and 37, 38 and 39 share
        // one. Types 16 to 21, 28 to 30, 34 to 36 and 40 upward get no write and keep zeros.
        for(int l = 0; l < brickCount; l++)
            if(types[l] == 1 || types[l] == 2 || types[l] == 3)
            {
                vertexData[l * 48 + 2522] = 210;
                vertexData[l * 48 + 2523] = 3;
                vertexData[l * 48 + 2524] = 234;
                vertexData[l * 48 + 2525] = 3;
                vertexData[l * 48 + 2526] = 234;
                vertexData[l * 48 + 2527] = 22;
                vertexData[l * 48 + 2528] = 210;
                vertexData[l * 48 + 2529] = 22;
                vertexData[l * 48 + 2530] = 210;
                vertexData[l * 48 + 2531] = 3;
                vertexData[l * 48 + 2532] = 234;
                vertexData[l * 48 + 2533] = 3;
                vertexData[l * 48 + 2534] = 234;
                vertexData[l * 48 + 2535] = 22;
                vertexData[l * 48 + 2536] = 210;
                vertexData[l * 48 + 2537] = 22;
                vertexData[l * 48 + 2538] = 210;
                vertexData[l * 48 + 2539] = 3;
                vertexData[l * 48 + 2540] = 234;
                vertexData[l * 48 + 2541] = 3;
                vertexData[l * 48 + 2542] = 234;
                vertexData[l * 48 + 2543] = 22;
                vertexData[l * 48 + 2544] = 210;
                vertexData[l * 48 + 2545] = 22;
                vertexData[l * 48 + 2546] = 210;
                vertexData[l * 48 + 2547] = 3;
                vertexData[l * 48 + 2548] = 234;
                vertexData[l * 48 + 2549] = 3;
                vertexData[l * 48 + 2550] = 234;
                vertexData[l * 48 + 2551] = 22;
                vertexData[l * 48 + 2552] = 210;
                vertexData[l * 48 + 2553] = 22;
                vertexData[l * 48 + 2554] = 210;
                vertexData[l * 48 + 2555] = 3;
                vertexData[l * 48 + 2556] = 234;
                vertexData[l * 48 + 2557] = 3;
                vertexData[l * 48 + 2558] = 234;
                vertexData[l * 48 + 2559] = 22;
                vertexData[l * 48 + 2560] = 210;
                vertexData[l * 48 + 2561] = 22;
                vertexData[l * 48 + 2562] = 210;
                vertexData[l * 48 + 2563] = 3;
                vertexData[l * 48 + 2564] = 234;
                vertexData[l * 48 + 2565] = 3;
                vertexData[l * 48 + 2566] = 234;
                vertexData[l * 48 + 2567] = 22;
                vertexData[l * 48 + 2568] = 210;
                vertexData[l * 48 + 2569] = 22;
            }
            else
                if(types[l] == 4 || types[l] == 5 || types[l] == 6)
                {
                    vertexData[l * 48 + 2522] = 210;
                    vertexData[l * 48 + 2523] = 3;
                    vertexData[l * 48 + 2524] = 234;
                    vertexData[l * 48 + 2525] = 3;
                    vertexData[l * 48 + 2526] = 234;
                    vertexData[l * 48 + 2527] = 22;
                    vertexData[l * 48 + 2528] = 210;
                    vertexData[l * 48 + 2529] = 22;
                    vertexData[l * 48 + 2530] = 210;
                    vertexData[l * 48 + 2531] = 3;
                    vertexData[l * 48 + 2532] = 234;
                    vertexData[l * 48 + 2533] = 3;
                    vertexData[l * 48 + 2534] = 234;
                    vertexData[l * 48 + 2535] = 22;
                    vertexData[l * 48 + 2536] = 210;
                    vertexData[l * 48 + 2537] = 22;
                    vertexData[l * 48 + 2538] = 210;
                    vertexData[l * 48 + 2539] = 3;
                    vertexData[l * 48 + 2540] = 234;
                    vertexData[l * 48 + 2541] = 3;
                    vertexData[l * 48 + 2542] = 234;
                    vertexData[l * 48 + 2543] = 22;
                    vertexData[l * 48 + 2544] = 210;
                    vertexData[l * 48 + 2545] = 22;
                    vertexData[l * 48 + 2546] = 210;
                    vertexData[l * 48 + 2547] = 3;
                    vertexData[l * 48 + 2548] = 234;
                    vertexData[l * 48 + 2549] = 3;
                    vertexData[l * 48 + 2550] = 234;
                    vertexData[l * 48 + 2551] = 22;
                    vertexData[l * 48 + 2552] = 210;
                    vertexData[l * 48 + 2553] = 22;
                    vertexData[l * 48 + 2554] = 210;
                    vertexData[l * 48 + 2555] = 3;
                    vertexData[l * 48 + 2556] = 234;
                    vertexData[l * 48 + 2557] = 3;
                    vertexData[l * 48 + 2558] = 234;
                    vertexData[l * 48 + 2559] = 22;
                    vertexData[l * 48 + 2560] = 210;
                    vertexData[l * 48 + 2561] = 22;
                    vertexData[l * 48 + 2562] = 210;
                    vertexData[l * 48 + 2563] = 3;
                    vertexData[l * 48 + 2564] = 234;
                    vertexData[l * 48 + 2565] = 3;
                    vertexData[l * 48 + 2566] = 234;
                    vertexData[l * 48 + 2567] = 22;
                    vertexData[l * 48 + 2568] = 210;
                    vertexData[l * 48 + 2569] = 22;
                }
                else
                    if(types[l] == 7 || types[l] == 8 || types[l] == 9)
                    {
                        vertexData[l * 48 + 2522] = 210;
                        vertexData[l * 48 + 2523] = 3;
                        vertexData[l * 48 + 2524] = 234;
                        vertexData[l * 48 + 2525] = 3;
                        vertexData[l * 48 + 2526] = 234;
                        vertexData[l * 48 + 2527] = 22;
                        vertexData[l * 48 + 2528] = 210;
                        vertexData[l * 48 + 2529] = 22;
                        vertexData[l * 48 + 2530] = 210;
                        vertexData[l * 48 + 2531] = 3;
                        vertexData[l * 48 + 2532] = 234;
                        vertexData[l * 48 + 2533] = 3;
                        vertexData[l * 48 + 2534] = 234;
                        vertexData[l * 48 + 2535] = 22;
                        vertexData[l * 48 + 2536] = 210;
                        vertexData[l * 48 + 2537] = 22;
                        vertexData[l * 48 + 2538] = 210;
                        vertexData[l * 48 + 2539] = 3;
                        vertexData[l * 48 + 2540] = 234;
                        vertexData[l * 48 + 2541] = 3;
                        vertexData[l * 48 + 2542] = 234;
                        vertexData[l * 48 + 2543] = 22;
                        vertexData[l * 48 + 2544] = 210;
                        vertexData[l * 48 + 2545] = 22;
                        vertexData[l * 48 + 2546] = 210;
                        vertexData[l * 48 + 2547] = 3;
                        vertexData[l * 48 + 2548] = 234;
                        vertexData[l * 48 + 2549] = 3;
                        vertexData[l * 48 + 2550] = 234;
                        vertexData[l * 48 + 2551] = 22;
                        vertexData[l * 48 + 2552] = 210;
                        vertexData[l * 48 + 2553] = 22;
                        vertexData[l * 48 + 2554] = 210;
                        vertexData[l * 48 + 2555] = 3;
                        vertexData[l * 48 + 2556] = 234;
                        vertexData[l * 48 + 2557] = 3;
                        vertexData[l * 48 + 2558] = 234;
                        vertexData[l * 48 + 2559] = 22;
                        vertexData[l * 48 + 2560] = 210;
                        vertexData[l * 48 + 2561] = 22;
                        vertexData[l * 48 + 2562] = 210;
                        vertexData[l * 48 + 2563] = 3;
                        vertexData[l * 48 + 2564] = 234;
                        vertexData[l * 48 + 2565] = 3;
                        vertexData[l * 48 + 2566] = 234;
                        vertexData[l * 48 + 2567] = 22;
                        vertexData[l * 48 + 2568] = 210;
                        vertexData[l * 48 + 2569] = 22;
                    }
                    else
                        if(types[l] == 10 || types[l] == 11 || types[l] == 12)
                        {
                            vertexData[l * 48 + 2522] = 210;
                            vertexData[l * 48 + 2523] = 3;
                            vertexData[l * 48 + 2524] = 234;
                            vertexData[l * 48 + 2525] = 3;
                            vertexData[l * 48 + 2526] = 234;
                            vertexData[l * 48 + 2527] = 22;
                            vertexData[l * 48 + 2528] = 210;
                            vertexData[l * 48 + 2529] = 22;
                            vertexData[l * 48 + 2530] = 210;
                            vertexData[l * 48 + 2531] = 3;
                            vertexData[l * 48 + 2532] = 234;
                            vertexData[l * 48 + 2533] = 3;
                            vertexData[l * 48 + 2534] = 234;
                            vertexData[l * 48 + 2535] = 22;
                            vertexData[l * 48 + 2536] = 210;
                            vertexData[l * 48 + 2537] = 22;
                            vertexData[l * 48 + 2538] = 210;
                            vertexData[l * 48 + 2539] = 3;
                            vertexData[l * 48 + 2540] = 234;
                            vertexData[l * 48 + 2541] = 3;
                            vertexData[l * 48 + 2542] = 234;
                            vertexData[l * 48 + 2543] = 22;
                            vertexData[l * 48 + 2544] = 210;
                            vertexData[l * 48 + 2545] = 22;
                            vertexData[l * 48 + 2546] = 210;
                            vertexData[l * 48 + 2547] = 3;
                            vertexData[l * 48 + 2548] = 234;
                            vertexData[l * 48 + 2549] = 3;
                            vertexData[l * 48 + 2550] = 234;
                            vertexData[l * 48 + 2551] = 22;
                            vertexData[l * 48 + 2552] = 210;
                            vertexData[l * 48 + 2553] = 22;
                            vertexData[l * 48 + 2554] = 210;
                            vertexData[l * 48 + 2555] = 3;
                            vertexData[l * 48 + 2556] = 234;
                            vertexData[l * 48 + 2557] = 3;
                            vertexData[l * 48 + 2558] = 234;
                            vertexData[l * 48 + 2559] = 22;
                            vertexData[l * 48 + 2560] = 210;
                            vertexData[l * 48 + 2561] = 22;
                            vertexData[l * 48 + 2562] = 210;
                            vertexData[l * 48 + 2563] = 3;
                            vertexData[l * 48 + 2564] = 234;
                            vertexData[l * 48 + 2565] = 3;
                            vertexData[l * 48 + 2566] = 234;
                            vertexData[l * 48 + 2567] = 22;
                            vertexData[l * 48 + 2568] = 210;
                            vertexData[l * 48 + 2569] = 22;
                        }
                        else
                            if(types[l] == 13 || types[l] == 14 || types[l] == 15)
                            {
                                vertexData[l * 48 + 2522] = 210;
                                vertexData[l * 48 + 2523] = 3;
                                vertexData[l * 48 + 2524] = 234;
                                vertexData[l * 48 + 2525] = 3;
                                vertexData[l * 48 + 2526] = 234;
                                vertexData[l * 48 + 2527] = 22;
                                vertexData[l * 48 + 2528] = 210;
                                vertexData[l * 48 + 2529] = 22;
                                vertexData[l * 48 + 2530] = 210;
                                vertexData[l * 48 + 2531] = 3;
                                vertexData[l * 48 + 2532] = 234;
                                vertexData[l * 48 + 2533] = 3;
                                vertexData[l * 48 + 2534] = 234;
                                vertexData[l * 48 + 2535] = 22;
                                vertexData[l * 48 + 2536] = 210;
                                vertexData[l * 48 + 2537] = 22;
                                vertexData[l * 48 + 2538] = 210;
                                vertexData[l * 48 + 2539] = 3;
                                vertexData[l * 48 + 2540] = 234;
                                vertexData[l * 48 + 2541] = 3;
                                vertexData[l * 48 + 2542] = 234;
                                vertexData[l * 48 + 2543] = 22;
                                vertexData[l * 48 + 2544] = 210;
                                vertexData[l * 48 + 2545] = 22;
                                vertexData[l * 48 + 2546] = 210;
                                vertexData[l * 48 + 2547] = 3;
                                vertexData[l * 48 + 2548] = 234;
                                vertexData[l * 48 + 2549] = 3;
                                vertexData[l * 48 + 2550] = 234;
                                vertexData[l * 48 + 2551] = 22;
                                vertexData[l * 48 + 2552] = 210;
                                vertexData[l * 48 + 2553] = 22;
                                vertexData[l * 48 + 2554] = 210;
                                vertexData[l * 48 + 2555] = 3;
                                vertexData[l * 48 + 2556] = 234;
                                vertexData[l * 48 + 2557] = 3;
                                vertexData[l * 48 + 2558] = 234;
                                vertexData[l * 48 + 2559] = 22;
                                vertexData[l * 48 + 2560] = 210;
                                vertexData[l * 48 + 2561] = 22;
                                vertexData[l * 48 + 2562] = 210;
                                vertexData[l * 48 + 2563] = 3;
                                vertexData[l * 48 + 2564] = 234;
                                vertexData[l * 48 + 2565] = 3;
                                vertexData[l * 48 + 2566] = 234;
                                vertexData[l * 48 + 2567] = 22;
                                vertexData[l * 48 + 2568] = 210;
                                vertexData[l * 48 + 2569] = 22;
                            }
                            else
                                if(types[l] == 22 || types[l] == 23 || types[l] == 24)
                                {
                                    vertexData[l * 48 + 2522] = 210;
                                    vertexData[l * 48 + 2523] = 23;
                                    vertexData[l * 48 + 2524] = 234;
                                    vertexData[l * 48 + 2525] = 23;
                                    vertexData[l * 48 + 2526] = 234;
                                    vertexData[l * 48 + 2527] = 44;
                                    vertexData[l * 48 + 2528] = 210;
                                    vertexData[l * 48 + 2529] = 44;
                                    vertexData[l * 48 + 2530] = 210;
                                    vertexData[l * 48 + 2531] = 23;
                                    vertexData[l * 48 + 2532] = 234;
                                    vertexData[l * 48 + 2533] = 23;
                                    vertexData[l * 48 + 2534] = 234;
                                    vertexData[l * 48 + 2535] = 44;
                                    vertexData[l * 48 + 2536] = 210;
                                    vertexData[l * 48 + 2537] = 44;
                                    vertexData[l * 48 + 2538] = 210;
                                    vertexData[l * 48 + 2539] = 23;
                                    vertexData[l * 48 + 2540] = 234;
                                    vertexData[l * 48 + 2541] = 23;
                                    vertexData[l * 48 + 2542] = 234;
                                    vertexData[l * 48 + 2543] = 44;
                                    vertexData[l * 48 + 2544] = 210;
                                    vertexData[l * 48 + 2545] = 44;
                                    vertexData[l * 48 + 2546] = 210;
                                    vertexData[l * 48 + 2547] = 23;
                                    vertexData[l * 48 + 2548] = 234;
                                    vertexData[l * 48 + 2549] = 23;
                                    vertexData[l * 48 + 2550] = 234;
                                    vertexData[l * 48 + 2551] = 44;
                                    vertexData[l * 48 + 2552] = 210;
                                    vertexData[l * 48 + 2553] = 44;
                                    vertexData[l * 48 + 2554] = 210;
                                    vertexData[l * 48 + 2555] = 23;
                                    vertexData[l * 48 + 2556] = 234;
                                    vertexData[l * 48 + 2557] = 23;
                                    vertexData[l * 48 + 2558] = 234;
                                    vertexData[l * 48 + 2559] = 44;
                                    vertexData[l * 48 + 2560] = 210;
                                    vertexData[l * 48 + 2561] = 44;
                                    vertexData[l * 48 + 2562] = 210;
                                    vertexData[l * 48 + 2563] = 23;
                                    vertexData[l * 48 + 2564] = 234;
                                    vertexData[l * 48 + 2565] = 23;
                                    vertexData[l * 48 + 2566] = 234;
                                    vertexData[l * 48 + 2567] = 44;
                                    vertexData[l * 48 + 2568] = 210;
                                    vertexData[l * 48 + 2569] = 44;
                                }
                                else
                                    if(types[l] == 25 || types[l] == 26 || types[l] == 27)
                                    {
                                        vertexData[l * 48 + 2522] = 234;
                                        vertexData[l * 48 + 2523] = 45;
                                        vertexData[l * 48 + 2524] = 254;
                                        vertexData[l * 48 + 2525] = 45;
                                        vertexData[l * 48 + 2526] = 254;
                                        vertexData[l * 48 + 2527] = 66;
                                        vertexData[l * 48 + 2528] = 234;
                                        vertexData[l * 48 + 2529] = 66;
                                        vertexData[l * 48 + 2530] = 234;
                                        vertexData[l * 48 + 2531] = 45;
                                        vertexData[l * 48 + 2532] = 254;
                                        vertexData[l * 48 + 2533] = 45;
                                        vertexData[l * 48 + 2534] = 254;
                                        vertexData[l * 48 + 2535] = 66;
                                        vertexData[l * 48 + 2536] = 234;
                                        vertexData[l * 48 + 2537] = 66;
                                        vertexData[l * 48 + 2538] = 234;
                                        vertexData[l * 48 + 2539] = 45;
                                        vertexData[l * 48 + 2540] = 254;
                                        vertexData[l * 48 + 2541] = 45;
                                        vertexData[l * 48 + 2542] = 254;
                                        vertexData[l * 48 + 2543] = 66;
                                        vertexData[l * 48 + 2544] = 234;
                                        vertexData[l * 48 + 2545] = 66;
                                        vertexData[l * 48 + 2546] = 234;
                                        vertexData[l * 48 + 2547] = 45;
                                        vertexData[l * 48 + 2548] = 254;
                                        vertexData[l * 48 + 2549] = 45;
                                        vertexData[l * 48 + 2550] = 254;
                                        vertexData[l * 48 + 2551] = 66;
                                        vertexData[l * 48 + 2552] = 234;
                                        vertexData[l * 48 + 2553] = 66;
                                        vertexData[l * 48 + 2554] = 234;
                                        vertexData[l * 48 + 2555] = 45;
                                        vertexData[l * 48 + 2556] = 254;
                                        vertexData[l * 48 + 2557] = 45;
                                        vertexData[l * 48 + 2558] = 254;
                                        vertexData[l * 48 + 2559] = 66;
                                        vertexData[l * 48 + 2560] = 234;
                                        vertexData[l * 48 + 2561] = 66;
                                        vertexData[l * 48 + 2562] = 234;
                                        vertexData[l * 48 + 2563] = 45;
                                        vertexData[l * 48 + 2564] = 254;
                                        vertexData[l * 48 + 2565] = 45;
                                        vertexData[l * 48 + 2566] = 254;
                                        vertexData[l * 48 + 2567] = 66;
                                        vertexData[l * 48 + 2568] = 234;
                                        vertexData[l * 48 + 2569] = 66;
                                    }
                                    else
                                        if(types[l] == 31 || types[l] == 32 || types[l] == 33)
                                        {
                                            vertexData[l * 48 + 2522] = 210;
                                            vertexData[l * 48 + 2523] = 45;
                                            vertexData[l * 48 + 2524] = 234;
                                            vertexData[l * 48 + 2525] = 45;
                                            vertexData[l * 48 + 2526] = 234;
                                            vertexData[l * 48 + 2527] = 66;
                                            vertexData[l * 48 + 2528] = 210;
                                            vertexData[l * 48 + 2529] = 66;
                                            vertexData[l * 48 + 2530] = 210;
                                            vertexData[l * 48 + 2531] = 45;
                                            vertexData[l * 48 + 2532] = 234;
                                            vertexData[l * 48 + 2533] = 45;
                                            vertexData[l * 48 + 2534] = 234;
                                            vertexData[l * 48 + 2535] = 66;
                                            vertexData[l * 48 + 2536] = 210;
                                            vertexData[l * 48 + 2537] = 66;
                                            vertexData[l * 48 + 2538] = 210;
                                            vertexData[l * 48 + 2539] = 45;
                                            vertexData[l * 48 + 2540] = 234;
                                            vertexData[l * 48 + 2541] = 45;
                                            vertexData[l * 48 + 2542] = 234;
                                            vertexData[l * 48 + 2543] = 66;
                                            vertexData[l * 48 + 2544] = 210;
                                            vertexData[l * 48 + 2545] = 66;
                                            vertexData[l * 48 + 2546] = 210;
                                            vertexData[l * 48 + 2547] = 45;
                                            vertexData[l * 48 + 2548] = 234;
                                            vertexData[l * 48 + 2549] = 45;
                                            vertexData[l * 48 + 2550] = 234;
                                            vertexData[l * 48 + 2551] = 66;
                                            vertexData[l * 48 + 2552] = 210;
                                            vertexData[l * 48 + 2553] = 66;
                                            vertexData[l * 48 + 2554] = 210;
                                            vertexData[l * 48 + 2555] = 45;
                                            vertexData[l * 48 + 2556] = 234;
                                            vertexData[l * 48 + 2557] = 45;
                                            vertexData[l * 48 + 2558] = 234;
                                            vertexData[l * 48 + 2559] = 66;
                                            vertexData[l * 48 + 2560] = 210;
                                            vertexData[l * 48 + 2561] = 66;
                                            vertexData[l * 48 + 2562] = 210;
                                            vertexData[l * 48 + 2563] = 45;
                                            vertexData[l * 48 + 2564] = 234;
                                            vertexData[l * 48 + 2565] = 45;
                                            vertexData[l * 48 + 2566] = 234;
                                            vertexData[l * 48 + 2567] = 66;
                                            vertexData[l * 48 + 2568] = 210;
                                            vertexData[l * 48 + 2569] = 66;
                                        }
                                        else
                                            if(types[l] == 38)
                                            {
                                                vertexData[l * 48 + 2522] = 234;
                                                vertexData[l * 48 + 2523] = 24;
                                                vertexData[l * 48 + 2524] = 254;
                                                vertexData[l * 48 + 2525] = 24;
                                                vertexData[l * 48 + 2526] = 254;
                                                vertexData[l * 48 + 2527] = 44;
                                                vertexData[l * 48 + 2528] = 234;
                                                vertexData[l * 48 + 2529] = 44;
                                                vertexData[l * 48 + 2530] = 234;
                                                vertexData[l * 48 + 2531] = 24;
                                                vertexData[l * 48 + 2532] = 254;
                                                vertexData[l * 48 + 2533] = 24;
                                                vertexData[l * 48 + 2534] = 254;
                                                vertexData[l * 48 + 2535] = 44;
                                                vertexData[l * 48 + 2536] = 234;
                                                vertexData[l * 48 + 2537] = 44;
                                                vertexData[l * 48 + 2538] = 234;
                                                vertexData[l * 48 + 2539] = 24;
                                                vertexData[l * 48 + 2540] = 254;
                                                vertexData[l * 48 + 2541] = 24;
                                                vertexData[l * 48 + 2542] = 254;
                                                vertexData[l * 48 + 2543] = 44;
                                                vertexData[l * 48 + 2544] = 234;
                                                vertexData[l * 48 + 2545] = 44;
                                                vertexData[l * 48 + 2546] = 234;
                                                vertexData[l * 48 + 2547] = 24;
                                                vertexData[l * 48 + 2548] = 254;
                                                vertexData[l * 48 + 2549] = 24;
                                                vertexData[l * 48 + 2550] = 254;
                                                vertexData[l * 48 + 2551] = 44;
                                                vertexData[l * 48 + 2552] = 234;
                                                vertexData[l * 48 + 2553] = 44;
                                                vertexData[l * 48 + 2554] = 234;
                                                vertexData[l * 48 + 2555] = 24;
                                                vertexData[l * 48 + 2556] = 254;
                                                vertexData[l * 48 + 2557] = 24;
                                                vertexData[l * 48 + 2558] = 254;
                                                vertexData[l * 48 + 2559] = 44;
                                                vertexData[l * 48 + 2560] = 234;
                                                vertexData[l * 48 + 2561] = 44;
                                                vertexData[l * 48 + 2562] = 234;
                                                vertexData[l * 48 + 2563] = 24;
                                                vertexData[l * 48 + 2564] = 254;
                                                vertexData[l * 48 + 2565] = 24;
                                                vertexData[l * 48 + 2566] = 254;
                                                vertexData[l * 48 + 2567] = 44;
                                                vertexData[l * 48 + 2568] = 234;
                                                vertexData[l * 48 + 2569] = 44;
                                            }
                                            else
                                                if(types[l] == 37 || types[l] == 39)
                                                {
                                                    vertexData[l * 48 + 2522] = 234;
                                                    vertexData[l * 48 + 2523] = 24;
                                                    vertexData[l * 48 + 2524] = 254;
                                                    vertexData[l * 48 + 2525] = 24;
                                                    vertexData[l * 48 + 2526] = 254;
                                                    vertexData[l * 48 + 2527] = 44;
                                                    vertexData[l * 48 + 2528] = 234;
                                                    vertexData[l * 48 + 2529] = 44;
                                                    vertexData[l * 48 + 2530] = 234;
                                                    vertexData[l * 48 + 2531] = 24;
                                                    vertexData[l * 48 + 2532] = 254;
                                                    vertexData[l * 48 + 2533] = 24;
                                                    vertexData[l * 48 + 2534] = 254;
                                                    vertexData[l * 48 + 2535] = 44;
                                                    vertexData[l * 48 + 2536] = 234;
                                                    vertexData[l * 48 + 2537] = 44;
                                                    vertexData[l * 48 + 2538] = 234;
                                                    vertexData[l * 48 + 2539] = 24;
                                                    vertexData[l * 48 + 2540] = 254;
                                                    vertexData[l * 48 + 2541] = 24;
                                                    vertexData[l * 48 + 2542] = 254;
                                                    vertexData[l * 48 + 2543] = 44;
                                                    vertexData[l * 48 + 2544] = 234;
                                                    vertexData[l * 48 + 2545] = 44;
                                                    vertexData[l * 48 + 2546] = 234;
                                                    vertexData[l * 48 + 2547] = 24;
                                                    vertexData[l * 48 + 2548] = 254;
                                                    vertexData[l * 48 + 2549] = 24;
                                                    vertexData[l * 48 + 2550] = 254;
                                                    vertexData[l * 48 + 2551] = 44;
                                                    vertexData[l * 48 + 2552] = 234;
                                                    vertexData[l * 48 + 2553] = 44;
                                                    vertexData[l * 48 + 2554] = 234;
                                                    vertexData[l * 48 + 2555] = 24;
                                                    vertexData[l * 48 + 2556] = 254;
                                                    vertexData[l * 48 + 2557] = 24;
                                                    vertexData[l * 48 + 2558] = 254;
                                                    vertexData[l * 48 + 2559] = 44;
                                                    vertexData[l * 48 + 2560] = 234;
                                                    vertexData[l * 48 + 2561] = 44;
                                                    vertexData[l * 48 + 2562] = 234;
                                                    vertexData[l * 48 + 2563] = 24;
                                                    vertexData[l * 48 + 2564] = 254;
                                                    vertexData[l * 48 + 2565] = 24;
                                                    vertexData[l * 48 + 2566] = 254;
                                                    vertexData[l * 48 + 2567] = 44;
                                                    vertexData[l * 48 + 2568] = 234;
                                                    vertexData[l * 48 + 2569] = 44;
                                                }

        // The end word goes at the last index, right after the 35th brick's pair block, and is
        // written after every block.
        vertexData[4202] = 0x80000000;
    }

    /**
     * Restarts the current level. It rewinds the break effect and clears the step count, the
     * active flag, the launcher flag and the gravity use count, then calls resetLevel, which
     * reloads the bricks. effect must exist when this runs, because it is used before resetLevel
     * recreates it.
     */
    public void update()
    {
        effect.frame = 0;
        stepCount = 0;
        active = false;
        game.playerState.launchersVisible = false;
        game.worldState.gravityUsed = 0;
        resetLevel();
    }


}
