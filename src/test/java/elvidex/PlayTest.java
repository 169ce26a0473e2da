package elvidex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PlayTest extends GameRunner {
    interface Check {
        boolean ok() throws Exception;
    }

    private void await(String what, Check check) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) throw new AssertionError(what);
            Thread.sleep(1);
        }
    }

    /** Holds a key down until the game shows its effect, then lets it go. */
    private void press(int key, String what, Check effect) throws Exception {
        key("keyPressed", key);
        try {
            await(what, effect);
        } finally {
            key("keyReleased", key);
        }
    }

    private boolean consumed(int index) throws Exception {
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
        return (Boolean) shared("elrelix.MainCanvas", "paused");
    }

    private boolean paused() throws Exception {
        return (Boolean) game("wasHidden");
    }

    private int ballY() throws Exception {
        return gameInt("powerUps.0.posY") >> 12;
    }

    private boolean flying() throws Exception {
        return (Boolean) game("powerUps.0.paused");
    }

    private int bounce() throws Exception {
        return gameInt("powerUps.0.lastDirection");
    }

    /** From a fresh start through the language menu and the title to the main menu. */
    private void mainMenu() throws Exception {
        start();
        awaitScene(11);
        press(FIRE, "title", () -> scene() == 1);
        press(SOFT_RIGHT, "sound off", () -> !(Boolean) game("scenes.1.inTitle"));
        press('0', "main menu", () -> scene() == 2);
        // the title lets go of the keys after switching: wait for the menu's first frame
        await("main menu shown", () -> gameInt("scenes.2.menu.frameCount") > 0);
    }

    /** Opens the level list of a world, the levels up to startLevel being open. */
    private void levelList(int startLevel, int world) throws Exception {
        mainMenu();
        // the level reached so far, as the end of the tutorial or of a level sets it
        set("startLevel", startLevel);
        press(FIRE, "world list", () -> stage() == 1);
        for (int i = 1; i <= world; i++) {
            final int at = i;
            press(DOWN, "world " + i, () -> selected() == at);
        }
        press(FIRE, "level list", () -> stage() == 2);
    }

    /** Starts a level from its world's list and waits for play (camera state 6). */
    private void play(int startLevel, int world, int index) throws Exception {
        levelList(startLevel, world);
        for (int i = 1; i <= index; i++) {
            final int at = i;
            press(DOWN, "level " + i, () -> selected() == at);
        }
        press(FIRE, "level starts", () -> scene() != 2);
        awaitScene(3);
        // fire and 5 launch once the ball has run its first frame of play (hud.ready)
        await("play starts", () -> state() == 6 && (Boolean) game("hud.ready"));
    }

    @Test
    public void playOpensTheWorldAndLevelListsAndAnUnlockedLevelLoads() throws Exception {
        mainMenu();
        press(FIRE, "world list", () -> stage() == 1);
        assertEquals(Arrays.asList("ICY", "WATERFALL", "JUNGLE", "UNDERWATER", "DESERT", "LAVA", "5TH ELEMENT", "HEAVEN"),
                Arrays.asList((String[]) game("scenes.2.menu.items")));
        press(FIRE, "level list", () -> stage() == 2);
        assertArrayEquals(new String[] {"TUTORIAL", "LEVEL 1", "LEVEL 2", "LEVEL 3", "LEVEL 4", "LEVEL 5"}, (String[]) game("scenes.2.menu.items"));
        // a new game has only the tutorial open: level 1 shows the lock and fire does not start it
        press(DOWN, "level 1", () -> selected() == 1);
        await("lock shown", this::locked);
        press(FIRE, "fire taken", () -> consumed(16));
        Thread.sleep(100);
        assertEquals(2, scene());
        set("startLevel", 1);
        await("lock gone", () -> !locked());
        press(FIRE, "level starts", () -> scene() != 2);
        awaitScene(3);
        await("loading screen done", () -> gameInt("scenes.10.progress") == 150);
        assertEquals(1, gameInt("effects.level"));
        assertEquals(3, gameInt("effects.brickCount"));
        assertEquals(5, gameInt("gameScene.lives"));
        assertEquals(-150, ballY());
    }

    @Test
    public void theCameraRunsItsStatesAndPlayStartsWithTheBallOnThePaddle() throws Exception {
        levelList(1, 0);
        press(DOWN, "level 1", () -> selected() == 1);
        List<Integer> seen = new ArrayList<Integer>();
        seen.add(state());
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
        press(RIGHT, "paddle moves right", () -> gameInt("worldState.paddleX") > 0);
        press('4', "paddle moves left", () -> gameInt("worldState.paddleX") < 0);
        await("ball follows the paddle", () -> gameInt("powerUps.0.posX") >> 12 == gameInt("worldState.paddleX"));
        assertEquals(-150, ballY());
        assertFalse(flying());
    }

    @Test
    public void theBallFliesBouncesAndBreaksBricks() throws Exception {
        play(1, 0, 1);
        press('5', "ball launched", this::flying);
        await("a brick broken", () -> gameInt("gameScene.hud.score") == 10);
        assertEquals(1, gameInt("effects.brokenCount"));
        await("bounced off the brick", () -> gameInt("powerUps.0.velocity.y") < 0);
        await("bounced off the paddle", () -> bounce() == 6 && gameInt("powerUps.0.velocity.y") > 0);
        press('6', "paddle at its right end", () -> gameInt("worldState.paddleX") == 50);
        await("bounced off the back wall", () -> bounce() == 1 && gameInt("powerUps.0.velocity.y") < 0);
        // the off-centre paddle hit sends the ball left, to the left wall
        await("bounced off the left wall", () -> bounce() == 2 && gameInt("powerUps.0.velocity.x") > 0);
    }

    @Test
    public void aBrokenBrickDropsAnItemThatIsCaughtSelectedAndUsed() throws Exception {
        play(6, 1, 0);
        // the item kind is rolled at random: this seed's first roll is 5, the missile launchers
        set("powerUps.0.random", new Random(1));
        press(FIRE, "ball launched", this::flying);
        await("the sixth brick drops an item", () -> (Boolean) game("playerState.slot16Active"));
        assertEquals(6, gameInt("effects.brokenCount"));
        await("the paddle catches it", () -> gameInt("gameScene.hud.counts.2") == 3);
        assertEquals(2, gameInt("gameScene.hud.selectedItem"));
        press('1', "next item", () -> gameInt("gameScene.hud.selectedItem") == 3);
        press('1', "next item", () -> gameInt("gameScene.hud.selectedItem") == 0);
        press('1', "next item", () -> gameInt("gameScene.hud.selectedItem") == 2);
        press('5', "launchers out", () -> gameInt("playerState.launcherIndex") == 0);
        assertTrue(flying());
        press('5', "missile fired", () -> gameInt("gameScene.hud.counts.2") == 2);
        await("the missile breaks a brick", () -> ((boolean[]) game("playerState.launcherDestroyed"))[0]);
    }

    @Test
    public void starSwitchesGravityAndTheBricksSettle() throws Exception {
        play(1, 0, 1);
        press('*', "gravity switched", () -> (Boolean) game("worldState.captured"));
        await("bricks settle on the floor", () -> gameInt("effects.positions.1.z") == -20);
        await("camera tilts", () -> gameInt("worldState.pitch") == -50);
        assertFalse(flying());
        press(FIRE, "ball launched", this::flying);
        await("a settled brick breaks", () -> gameInt("gameScene.hud.score") == 10);
    }

    @Test
    public void aLostBallCostsALifeAndTheNextBallIsServed() throws Exception {
        play(1, 0, 1);
        press(FIRE, "ball launched", this::flying);
        press(LEFT, "paddle out of the ball's way", () -> gameInt("worldState.paddleX") == -50);
        await("ball lost", () -> gameInt("gameScene.lives") == 4);
        assertTrue((Boolean) game("powerUps.0.finished"));
        await("next ball served", () -> !flying() && ballY() == -150);
        // the paddle waits with the ball until fire
        hold(RIGHT, 200);
        assertEquals(0, gameInt("worldState.paddleX"));
        press(FIRE, "ready", () -> !(Boolean) game("powerUps.0.finished"));
        assertFalse(flying());
        press(FIRE, "next ball launched", this::flying);
        assertEquals(4, gameInt("gameScene.lives"));
    }

    @Test
    public void theRightSoftKeyPausesAndTheMenuResumesChangesSoundAndQuits() throws Exception {
        play(1, 0, 1);
        press(FIRE, "ball launched", this::flying);
        Thread.sleep(100);
        press(SOFT_RIGHT, "paused", this::paused);
        assertEquals(4, state());
        int y = ballY();
        Thread.sleep(200);
        assertEquals(y, ballY());
        press(RIGHT, "sound mode", () -> menuIndex() == 1);
        press(FIRE, "next sound mode", () -> (Integer) shared("elvidex.PlayScene", "optionIndex") == 2);
        assertEquals(true, shared("elvidex.PlayScene", "hapticOn"));
        assertEquals(false, shared("elvidex.PlayScene", "soundOn"));
        press(LEFT, "resume", () -> menuIndex() == 0);
        press(FIRE, "resumed", () -> !paused());
        assertEquals(y, ballY());
        await("camera back in play", () -> state() == 6);
        assertTrue(flying());
        await("ball moves on", () -> ballY() != y);
        press(SOFT_RIGHT, "paused", this::paused);
        press(LEFT, "quit", () -> menuIndex() == 2);
        press(FIRE, "are you sure?", () -> (Boolean) shared("elvidex.PlayScene", "confirmPending"));
        assertEquals(3, scene());
        press(FIRE, "menu", () -> scene() == 2);
        assertFalse(paused());
    }

    @Test
    public void thePhoneHidingTheGameOpensThePauseMenu() throws Exception {
        play(1, 0, 1);
        press(FIRE, "ball launched", this::flying);
        // the phone minimises the MIDlet and brings it back, as MicroEmulator's window does
        MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).pauseApp();
        assertTrue(paused());
        assertEquals(4, state());
        MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).startApp();
        int y = ballY();
        Thread.sleep(200);
        assertEquals(y, ballY());
        assertTrue(paused());
        press(FIRE, "resumed", () -> !paused());
        await("play resumes", () -> state() == 6);
        // another screen (a call) hides the canvas
        Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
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
        play(1, 0, 1);
        press(SOFT_RIGHT, "paused", this::paused);
        press(LEFT, "quit", () -> menuIndex() == 2);
        press(FIRE, "are you sure?", () -> (Boolean) shared("elvidex.PlayScene", "confirmPending"));
        press(SOFT_RIGHT, "not sure", () -> !(Boolean) shared("elvidex.PlayScene", "confirmPending"));
        Thread.sleep(100);
        assertEquals(3, scene());
        assertTrue(paused());
        press(RIGHT, "resume", () -> menuIndex() == 0);
        press(FIRE, "resumed", () -> !paused());
        await("play resumes", () -> state() == 6);
    }

    @Test
    public void aLockedLevelOfALaterWorldDoesNotStart() throws Exception {
        levelList(6, 1);
        assertArrayEquals(new String[] {"LEVEL 1", "LEVEL 2", "LEVEL 3", "LEVEL 4", "LEVEL 5"}, (String[]) game("scenes.2.menu.items"));
        await("level 6 open", () -> !locked());
        press(DOWN, "level 7", () -> selected() == 1);
        await("level 7 locked", this::locked);
        press(FIRE, "fire taken", () -> consumed(16));
        Thread.sleep(100);
        assertEquals(2, scene());
        press(UP, "level 6", () -> selected() == 0);
        press(FIRE, "level starts", () -> scene() != 2);
        awaitScene(3);
        assertEquals(6, gameInt("effects.level"));
        assertEquals(1, gameInt("gameScene.worldId"));
    }

    @Test
    public void starInFlightHoldsTheBallUntilTheCameraHasTilted() throws Exception {
        play(1, 0, 1);
        press(FIRE, "ball launched", this::flying);
        press('*', "gravity switched", () -> (Boolean) game("worldState.captured"));
        assertTrue((Boolean) game("worldState.pendingRelease"));
        await("ball released when the camera has tilted", () -> gameInt("worldState.pitch") == -50 && flying());
        int y = ballY();
        await("ball flies on", () -> ballY() != y);
    }

    @Test
    public void losingTheLastBallEndsTheGame() throws Exception {
        play(1, 0, 1);
        // the last ball in play, as after losing five
        set("gameScene.lives", 0);
        press(FIRE, "ball launched", this::flying);
        press(LEFT, "paddle out of the ball's way", () -> gameInt("worldState.paddleX") == -50);
        await("game over", () -> scene() != 3);
        assertEquals(10, gameInt("gameScene.hud.score"));
        assertEquals(7, scene());
    }
}
