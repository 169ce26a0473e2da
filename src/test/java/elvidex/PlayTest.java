/*
 * Plays levels through the running game loop and checks what each rule does: locked and open
 * levels in the lists, the camera states while a level loads, ball flight and bounces, items and
 * missiles, extra balls, the gravity switch, lost balls and game over, and the pause menu,
 * including the phone hiding the game. Small readers name the fields each test watches. play and
 * levelList write startLevel so the wanted levels are open. Keys mostly go through pressUntil,
 * which waits for the effect. To set up a case directly, some tests write fields (lives, ball
 * position, scene, random source) or call methods by reflection.
 */
package elvidex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PlayTest extends GameRunner {
    private boolean consumed(int index) throws Exception {
        // A screen clears the key state it acts on. Index 16 is FIRE under press's mapping: 11 -
        // (-5) = 16.
        return !((boolean[]) game("keyStates"))[index];
    }

    private int scene() throws Exception {
        return gameInt("currentScene");
    }

    private int state() throws Exception {
        return (Integer) shared("elvidex.PlayScene", "state");
    }

    private int stage() throws Exception {
        return (Integer) shared("elrelix.GameFlowScreen", "stage");
    }

    private int selected() throws Exception {
        return gameInt("scenes.2.menu.selectedIndex");
    }

    private int menuIndex() throws Exception {
        return (Integer) shared("elvidex.PlayScene", "menuIndex");
    }

    private boolean locked() throws Exception {
        return (Boolean) shared("elrelix.MainCanvas", "levelLocked");
    }

    private boolean paused() throws Exception {
        // wasHidden is read as the pause flag: the pause menu, the MIDlet pause and a covering
        // screen all set it in these tests.
        return (Boolean) game("wasHidden");
    }

    private int ballY() throws Exception {
        // posY keeps 12 fractional bits, so the shift gives the whole coordinate; a served ball
        // sits at -150.
        return gameInt("balls.0.posY") >> 12;
    }

    private boolean flying() throws Exception {
        // balls.0.paused is true while the ball flies, as the launch checks show.
        return (Boolean) game("balls.0.paused");
    }

    private int bounce() throws Exception {
        // In these tests lastDirection is 6 after the paddle, 1 after the back wall and 2 after
        // the left wall.
        return gameInt("balls.0.lastDirection");
    }

    /** Opens the level list of a world, the levels up to startLevel being open. */
    private void levelList(int startLevel, int world) throws Exception {
        // This overload adds the startLevel setup and then calls GameRunner's levelList.
        toMainMenu();
        // the level reached so far, as the end of the tutorial or of a level sets it
        set("startLevel", startLevel);
        levelList(world);
    }

    /** Starts a level from its world's list and waits until the ball can be launched. */
    private void play(int startLevel, int world, int index) throws Exception {
        toMainMenu();
        set("startLevel", startLevel);
        openLevel(world, index);
        // fire and 5 launch once the ball has run its first frame of play (hud.ready)
        await("play starts", () -> (Boolean) game("tutorial.ready"));
    }

    @Test
    public void playOpensTheWorldAndLevelListsAndAnUnlockedLevelLoads() throws Exception {
        toMainMenu();
        // FIRE on Play lists the eight worlds, then FIRE on the first world lists the tutorial and
        // levels 1 to 5.
        pressUntil(FIRE, () -> stage() == 1);
        assertEquals(Arrays.asList("ICY", "WATERFALL", "JUNGLE", "UNDERWATER", "DESERT", "LAVA", "5TH ELEMENT", "HEAVEN"),
                Arrays.asList((String[]) game("scenes.2.menu.items")));
        pressUntil(FIRE, () -> stage() == 2);
        assertArrayEquals(new String[] {"TUTORIAL", "LEVEL 1", "LEVEL 2", "LEVEL 3", "LEVEL 4", "LEVEL 5"}, (String[]) game("scenes.2.menu.items"));
        // a new game has only the tutorial open: level 1 shows the lock and fire does not start it
        pressUntil(DOWN, () -> selected() == 1);
        // With startLevel 0, level 1 shows the lock once the selection is on it.
        await("lock shown", this::locked);
        // FIRE is consumed but the list stays on scene 2, so the locked level does not start.
        pressUntil(FIRE, () -> consumed(16));
        Thread.sleep(100);
        assertEquals(2, scene());
        set("startLevel", 1);
        await("lock gone", () -> !locked());
        pressUntil(FIRE, () -> scene() != 2);
        awaitScene(3);
        // The load is done when progress reaches 150. Level 1 then has three bricks and five
        // lives, with the ball on the paddle at y -150.
        await("loading screen done", () -> gameInt("scenes.10.progress") == 150);
        assertEquals(1, gameInt("brickField.level"));
        assertEquals(3, gameInt("brickField.brickCount"));
        assertEquals(5, gameInt("gameScene.lives"));
        assertEquals(-150, ballY());
    }

    @Test
    public void theCameraRunsItsStatesAndPlayStartsWithTheBallOnThePaddle() throws Exception {
        levelList(1, 0);
        pressUntil(DOWN, () -> selected() == 1);
        List<Integer> seen = new ArrayList<Integer>();
        seen.add(state());
        // FIRE is held raw rather than through pressUntil, so the loop can sample each state
        // change while the level loads: 0, 1, 5, then 6.
        key("keyPressed", FIRE);
        long end = System.currentTimeMillis() + 15000;
        while (seen.get(seen.size() - 1) != 6 && System.currentTimeMillis() < end) {
            int s = state();
            if (s != seen.get(seen.size() - 1)) seen.add(s);
            Thread.sleep(1);
        }
        key("keyReleased", FIRE);
        assertEquals(Arrays.asList(0, 1, 5, 6), seen);
        assertEquals(3, scene());
        assertFalse(flying());
        pressUntil(RIGHT, () -> gameInt("worldState.paddleX") > 0);
        // The 4 key moves the paddle left, as RIGHT moves it right.
        pressUntil('4', () -> gameInt("worldState.paddleX") < 0);
        // Until launch, the ball's whole x follows the paddle.
        await("ball follows the paddle", () -> gameInt("balls.0.posX") >> 12 == gameInt("worldState.paddleX"));
        assertEquals(-150, ballY());
        assertFalse(flying());
    }

    @Test
    public void theBallFliesBouncesAndBreaksBricks() throws Exception {
        // startLevel 4 opens entry 4 of world 0, LEVEL 4.
        play(4, 0, 4);
        // The 5 key launches the ball as FIRE does.
        pressUntil('5', this::flying);
        await("a brick broken", () -> gameInt("gameScene.hud.score") == 10);
        assertEquals(1, gameInt("brickField.brokenCount"));
        await("bounced off the brick", () -> gameInt("balls.0.velocity.y") < 0);
        // The paddle bounce turns the ball back up, with velocity y positive again.
        await("bounced off the paddle", () -> bounce() == 6 && gameInt("balls.0.velocity.y") > 0);
        // The 6 key moves the paddle right to x 50, so later bounces come off the paddle
        // off-centre.
        pressUntil('6', () -> gameInt("worldState.paddleX") == 50);
        await("bounced off the back wall", () -> bounce() == 1 && gameInt("balls.0.velocity.y") < 0);
        // the off-centre paddle hit sends the ball left, to the left wall
        await("bounced off the left wall", () -> bounce() == 2 && gameInt("balls.0.velocity.x") > 0);
    }

    @Test
    public void aBrokenBrickDropsAnItemThatIsCaughtSelectedAndUsed() throws Exception {
        // Entry 0 of world 1 is level 6, as the locked-level test checks.
        play(6, 1, 0);
        // the item kind is rolled at random: this seed's first roll is 5, the missile launchers
        set("balls.0.random", new Random(1));
        pressUntil(FIRE, this::flying);
        // The sixth brick broken drops the item and sets slot16Active.
        await("the sixth brick drops an item", () -> (Boolean) game("playerState.slot16Active"));
        assertEquals(6, gameInt("brickField.brokenCount"));
        // Catching the item sets its count to 3 and selects it as item 2.
        await("the paddle catches it", () -> gameInt("gameScene.hud.counts.2") == 3);
        assertEquals(2, gameInt("gameScene.hud.selectedItem"));
        // The 1 key moves the selected item. Here it goes 2, 3, 0 and back to 2.
        pressUntil('1', () -> gameInt("gameScene.hud.selectedItem") == 3);
        pressUntil('1', () -> gameInt("gameScene.hud.selectedItem") == 0);
        pressUntil('1', () -> gameInt("gameScene.hud.selectedItem") == 2);
        // 5 with an item selected fires launcher 0 while the ball keeps flying.
        pressUntil('5', () -> gameInt("playerState.launcherIndex") == 0);
        assertTrue(flying());
        // The next 5 spends one missile, from 3 to 2, and picks the lowest brick left as the
        // target.
        pressUntil('5', () -> gameInt("gameScene.hud.counts.2") == 2);
        // it aims at the lowest brick left: the straight shots broke the middle column, so the first brick of row y=0
        assertEquals(0, gameInt("gameScene.targetIndex"));
        await("the missile breaks a brick", () -> ((boolean[]) game("playerState.launcherDestroyed"))[0]);
    }

    @Test
    public void aLostExtraBallLeavesTheOtherBallsInPlay() throws Exception {
        play(4, 0, 4);
        pressUntil(FIRE, this::flying);
        // two extra balls, as catching the clone item adds each; the loop runs another screen meanwhile
        set("currentScene", 4);
        // Waiting for a frame means the play frame has finished before addBall is called from the
        // test thread.
        nextFrame();
        Object scene = game("gameScene");
        Method addBall = scene.getClass().getMethod("addBall", int.class);
        addBall.invoke(scene, 0);
        addBall.invoke(scene, 0);
        // The third ball is kept to check that it moves down into slot 1 once ball 1 is lost.
        Object second = game("balls.2");
        set("balls.1.posY", -1000 << 12);
        set("currentScene", 3);
        await("the first extra ball lost", () -> gameInt("gameScene.ballCount") < 2);
        assertEquals(1, gameInt("gameScene.ballCount"));
        // Losing an extra ball shifts the later balls down and costs no life.
        assertSame(second, game("balls.1"));
        assertEquals(5, gameInt("gameScene.lives"));
    }

    @Test
    public void starSwitchesGravityAndTheBricksSettle() throws Exception {
        play(4, 0, 4);
        // The star key sets captured. Then the bricks settle to z -20 and the camera pitch reaches
        // -50 while the ball stays on the paddle.
        pressUntil('*', () -> (Boolean) game("worldState.captured"));
        await("bricks settle on the floor", () -> gameInt("brickField.positions.1.z") == -20);
        await("camera tilts", () -> gameInt("worldState.pitch") == -50);
        assertFalse(flying());
        pressUntil(FIRE, this::flying);
        // A settled brick still breaks for 10.
        await("a settled brick breaks", () -> gameInt("gameScene.hud.score") == 10);
    }

    @Test
    public void aLostBallCostsALifeAndTheNextBallIsServed() throws Exception {
        play(4, 0, 4);
        pressUntil(FIRE, this::flying);
        // With the paddle at -50 the ball misses it. Lives go from 5 to 4, finished is set and the
        // next ball is served at -150.
        pressUntil(LEFT, () -> gameInt("worldState.paddleX") == -50);
        await("ball lost", () -> gameInt("gameScene.lives") == 4);
        assertTrue((Boolean) game("balls.0.finished"));
        await("next ball served", () -> !flying() && ballY() == -150);
        // the paddle waits with the ball until fire
        hold(RIGHT, 200);
        assertEquals(0, gameInt("worldState.paddleX"));
        // The first FIRE only clears finished; the second launches, and the count stays at 4.
        pressUntil(FIRE, () -> !(Boolean) game("balls.0.finished"));
        assertFalse(flying());
        pressUntil(FIRE, this::flying);
        assertEquals(4, gameInt("gameScene.lives"));
    }

    @Test
    public void theRightSoftKeyPausesAndTheMenuResumesChangesSoundAndQuits() throws Exception {
        play(4, 0, 4);
        pressUntil(FIRE, this::flying);
        // A short wait lets the ball move before the pause, so a frozen y means something.
        Thread.sleep(100);
        pressUntil(SOFT_RIGHT, this::paused);
        // The pause menu runs as play state 4, and the ball y stays fixed for 200 ms.
        assertEquals(4, state());
        int y = ballY();
        Thread.sleep(200);
        assertEquals(y, ballY());
        // RIGHT moves to menu item 1, and FIRE there sets option 2: effects on, music off.
        pressUntil(RIGHT, () -> menuIndex() == 1);
        pressUntil(FIRE, () -> (Integer) shared("elvidex.PlayScene", "optionIndex") == 2);
        assertEquals(true, shared("elvidex.PlayScene", "effectsOn"));
        assertEquals(false, shared("elvidex.PlayScene", "musicOn"));
        pressUntil(LEFT, () -> menuIndex() == 0);
        // Resuming from item 0 keeps the ball where it stopped, and play state 6 and the flight
        // continue.
        pressUntil(FIRE, () -> !paused());
        assertEquals(y, ballY());
        await("camera back in play", () -> state() == 6);
        assertTrue(flying());
        await("ball moves on", () -> ballY() != y);
        pressUntil(SOFT_RIGHT, this::paused);
        // LEFT from item 0 wraps to item 2. FIRE asks to quit, and a second FIRE returns to the
        // main menu with the pause flag cleared.
        pressUntil(LEFT, () -> menuIndex() == 2);
        pressUntil(FIRE, () -> (Boolean) shared("elvidex.PlayScene", "confirmPending"));
        assertEquals(3, scene());
        pressUntil(FIRE, () -> scene() == 2);
        assertFalse(paused());
    }

    @Test
    public void thePhoneHidingTheGameOpensThePauseMenu() throws Exception {
        play(4, 0, 4);
        pressUntil(FIRE, this::flying);
        // the phone minimises the MIDlet and brings it back, as MicroEmulator's window does
        MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).pauseApp();
        assertTrue(paused());
        assertEquals(4, state());
        MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).startApp();
        int y = ballY();
        Thread.sleep(200);
        assertEquals(y, ballY());
        assertTrue(paused());
        pressUntil(FIRE, () -> !paused());
        await("play resumes", () -> state() == 6);
        // another screen (a call) hides the canvas
        Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
        // Showing another screen over the canvas pauses the game. Showing the canvas again keeps
        // the pause.
        display.setCurrent(new Form("call"));
        await("hidden", this::paused);
        assertEquals(4, state());
        display.setCurrent(canvas);
        Thread.sleep(100);
        assertTrue(paused());
        assertEquals(4, state());
    }

    @Test
    public void cancellingTheQuitQuestionKeepsThePauseMenu() throws Exception {
        play(4, 0, 4);
        pressUntil(SOFT_RIGHT, this::paused);
        pressUntil(LEFT, () -> menuIndex() == 2);
        pressUntil(FIRE, () -> (Boolean) shared("elvidex.PlayScene", "confirmPending"));
        // SOFT_RIGHT cancels the quit question but stays in play with the pause menu open.
        pressUntil(SOFT_RIGHT, () -> !(Boolean) shared("elvidex.PlayScene", "confirmPending"));
        Thread.sleep(100);
        assertEquals(3, scene());
        assertTrue(paused());
        // RIGHT from item 2 wraps to item 0, Resume.
        pressUntil(RIGHT, () -> menuIndex() == 0);
        pressUntil(FIRE, () -> !paused());
        await("play resumes", () -> state() == 6);
    }

    @Test
    public void aLockedLevelOfALaterWorldDoesNotStart() throws Exception {
        // startLevel 6 opens only the first entry of world 1's five-entry list.
        levelList(6, 1);
        assertArrayEquals(new String[] {"LEVEL 1", "LEVEL 2", "LEVEL 3", "LEVEL 4", "LEVEL 5"}, (String[]) game("scenes.2.menu.items"));
        await("level 6 open", () -> !locked());
        pressUntil(DOWN, () -> selected() == 1);
        await("level 7 locked", this::locked);
        // Entry 1 of world 1 is locked: FIRE is consumed and the list stays.
        pressUntil(FIRE, () -> consumed(16));
        Thread.sleep(100);
        assertEquals(2, scene());
        pressUntil(UP, () -> selected() == 0);
        pressUntil(FIRE, () -> scene() != 2);
        awaitScene(3);
        assertEquals(6, gameInt("brickField.level"));
        assertEquals(1, gameInt("gameScene.worldId"));
    }

    @Test
    public void starInFlightHoldsTheBallUntilTheCameraHasTilted() throws Exception {
        play(4, 0, 4);
        pressUntil(FIRE, this::flying);
        // The star key in flight holds the ball with pendingRelease until the pitch reaches -50,
        // then the ball flies on.
        pressUntil('*', () -> (Boolean) game("worldState.captured"));
        assertTrue((Boolean) game("worldState.pendingRelease"));
        await("ball released when the camera has tilted", () -> gameInt("worldState.pitch") == -50 && flying());
        int y = ballY();
        await("ball flies on", () -> ballY() != y);
    }

    @Test
    public void losingTheLastBallEndsTheGame() throws Exception {
        play(4, 0, 4);
        // the last ball in play, as after losing five
        set("gameScene.lives", 0);
        pressUntil(FIRE, this::flying);
        // The paddle at -50 lets the ball fall after it has broken one brick, so the score is 10
        // and the game moves to the name entry, scene 7.
        pressUntil(LEFT, () -> gameInt("worldState.paddleX") == -50);
        await("game over", () -> scene() != 3);
        assertEquals(10, gameInt("gameScene.hud.score"));
        assertEquals(7, scene());
    }
}
