/*
 * Drives whole games to the end of a level and to game over, and checks what the game record keeps
 * afterwards. Each test reaches the main menu, writes startLevel by reflection so the wanted level
 * is open, then plays it with launch and loseBalls. It reads the results from fields: the dialog
 * text on scene 8, the name entry on scene 7 and the table on scene 9. Two tests stop and start
 * the game again, which reuses GameRunner's in-memory record store, to see startLevel and the
 * scores read back.
 */
package elvidex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The end of a level and of a game: the level-complete dialog, the next level and world,
 * game over, name entry and the high scores, and what the GAMEDATA record keeps across a restart.
 * A fresh record store opens only the tutorial (startLevel 0) and the tutorial's end sets
 * startLevel to 1, so each test sets startLevel to open the level it plays.
 */
public class EndTest extends GameRunner {

    @Test
    public void levelCompleteOpensTheDialogAndFirePlaysTheNextLevel() throws Exception {
        toMainMenu();
        set("startLevel", 1);
        openLevel(0, 1);
        launch();
        // Level 1 has three bricks, so the ball alone clears it and the level-complete dialog
        // opens without any further key.
        awaitScene(8);
        assertEquals(3, gameInt("brickField.brokenCount"));
        String text = (String) game("scenes.8.text2");
        // Each brick is worth 10, so three bricks give the 30 shown here; the 40 after one brick
        // of level 2 confirms the score carries over (30 + 10).
        assertTrue(text, text.contains("LEVEL COMPLETE!") && text.contains("30"));
        // Completing the level already raises startLevel to 2 while the dialog is still up, before
        // the player picks anything.
        assertEquals(2, gameInt("startLevel"));

        // FIRE on the dialog goes straight back to play (scene 3) with level 2 loaded and its
        // broken count reset.
        pressUntil(FIRE, () -> gameInt("currentScene") == 3);
        assertEquals(2, gameInt("brickField.level"));
        assertEquals(4, gameInt("brickField.brickCount"));
        assertEquals(0, gameInt("brickField.brokenCount"));
        // The ball can only be launched once the camera has reached play state 6.
        awaitState(6);
        launch();
        await("a brick of level 2 broken", () -> gameInt("brickField.brokenCount") > 0);
        assertEquals(40, gameInt("gameScene.hud.score"));
    }

    @Test
    public void rightSoftKeyOnTheDialogReturnsToTheMenuWithTheNextLevelSaved() throws Exception {
        toMainMenu();
        set("startLevel", 1);
        openLevel(0, 1);
        launch();
        awaitScene(8);
        // SOFT_RIGHT leaves the dialog for the main menu, and GameFlowScreen's stage 0 means its
        // top list rather than a world or level list.
        pressUntil(SOFT_RIGHT, () -> gameInt("currentScene") == 2);
        assertEquals(0, ((Number) shared("elrelix.GameFlowScreen", "stage")).intValue());

        // The restart reloads the game from scratch but keeps the same record store, so the 2 read
        // at the language menu must come from the saved record.
        stop();
        start();
        awaitScene(11);
        assertEquals(2, gameInt("startLevel"));
    }

    @Test
    public void clearingTheFifthLevelOfAWorldLeadsToTheNextWorld() throws Exception {
        // Level 5 is the last entry of world 0's list (the tutorial, then levels 1 to 5), so
        // clearing it should move on to world 1.
        toMainMenu();
        set("startLevel", 5);
        openLevel(0, 5);
        launch();
        awaitScene(8);
        // The world and level already point at world 1, level 6 while the dialog still shows WORLD
        // COMPLETE.
        assertEquals(1, gameInt("gameScene.worldId"));
        assertEquals(6, gameInt("brickField.level"));
        assertTrue(((String) game("scenes.8.text2")).contains("WORLD COMPLETE!"));

        pressUntil(FIRE, () -> gameInt("currentScene") == 3);
        assertEquals(1, gameInt("gameScene.worldId"));
        // Level 6, the first of world 1, has 18 bricks, which shows the next world's layout was
        // loaded.
        assertEquals(18, gameInt("brickField.brickCount"));
        awaitState(6);
    }

    @Test
    public void gameOverWithARecordTakesANameAndShowsTheHighScores() throws Exception {
        toMainMenu();
        set("startLevel", 2);
        openLevel(0, 2);
        launch();
        await("the two bricks in line broken", () -> gameInt("brickField.brokenCount") == 2);
        loseBalls();
        awaitScene(7);
        // The game ends once lives drop below zero, here at -1, after the two bricks gave 20.
        assertEquals(-1, gameInt("gameScene.lives"));
        assertEquals(20, gameInt("gameScene.hud.score"));

        // The name starts as AAAAA. DOWN steps the letter under the cursor from A to B, and RIGHT
        // moves the cursor to index 1. UP then wraps that letter from A back to Z, which gives
        // BZAAA.
        pressUntil(DOWN, () -> "BAAAA".equals(game("scenes.7.nameText")));
        pressUntil(RIGHT, () -> gameInt("scenes.7.cursorIndex") == 1);
        pressUntil(UP, () -> "BZAAA".equals(game("scenes.7.nameText")));
        pressUntil(FIRE, () -> gameInt("currentScene") == 9);
        // Only the new entry fills a rank; the unused ranks show dashes and 0.
        assertScores("BZAAA", 20, "-----", 0, "-----", 0);
    }

    @Test
    public void aNewBestMovesTheSavedScoresDownARank() throws Exception {
        toMainMenu();
        set("startLevel", 2);
        openLevel(0, 2);
        // With the paddle at x 50 the launched ball reaches only the brick on the right, so this
        // game scores 10.
        pressUntil(RIGHT, () -> gameInt("worldState.paddleX") == 50);
        launch();
        await("the brick on the right broken", () -> gameInt("brickField.brokenCount") == 1);
        set("gameScene.lives", 0);
        loseBalls();
        awaitScene(7);
        assertEquals(10, gameInt("gameScene.hud.score"));
        pressUntil(FIRE, () -> gameInt("currentScene") == 9);
        assertScores("AAAAA", 10, "-----", 0, "-----", 0);

        // FIRE leaves the high scores for the main menu. The selection is not on Play there, so
        // two UPs bring it to item 0 before openLevel presses FIRE on Play.
        pressUntil(FIRE, () -> gameInt("currentScene") == 2);
        pressUntil(UP, () -> gameInt("scenes.2.menu.selectedIndex") == 1);
        pressUntil(UP, () -> gameInt("scenes.2.menu.selectedIndex") == 0);
        openLevel(0, 2);
        launch();
        await("the two bricks in line broken", () -> gameInt("brickField.brokenCount") == 2);
        set("gameScene.lives", 0);
        loseBalls();
        awaitScene(7);
        assertEquals(20, gameInt("gameScene.hud.score"));
        pressUntil(DOWN, () -> "BAAAA".equals(game("scenes.7.nameText")));
        pressUntil(FIRE, () -> gameInt("currentScene") == 9);
        // 20 beats the saved 10, so BAAAA takes rank one and AAAAA moves down to rank two.
        assertScores("BAAAA", 20, "AAAAA", 10, "-----", 0);
    }

    @Test
    public void aScoreThatBeatsNoneGoesStraightToTheHighScores() throws Exception {
        toMainMenu();
        set("startLevel", 2);
        openLevel(0, 2);
        set("gameScene.lives", 0);
        loseBalls();
        awaitScene(9);
        assertEquals(0, gameInt("gameScene.hud.score"));
        assertScores("-----", 0, "-----", 0, "-----", 0);
    }

    @Test
    public void theUnlockedLevelAndTheHighScoresAreKeptWhenTheGameStartsAgain() throws Exception {
        toMainMenu();
        set("startLevel", 1);
        openLevel(0, 1);
        launch();
        awaitScene(8);
        pressUntil(FIRE, () -> gameInt("currentScene") == 3);
        awaitState(6);
        launch();
        await("the two bricks in line broken", () -> gameInt("brickField.brokenCount") == 2);
        set("gameScene.lives", 0);
        loseBalls();
        awaitScene(7);
        // Level 1 gave 30 and two bricks of level 2 added 20, so the default name AAAAA is saved
        // with 50.
        pressUntil(FIRE, () -> gameInt("currentScene") == 9);

        // toMainMenu starts the game again with the same record store, so the next checks read
        // what the first run saved.
        stop();
        toMainMenu();
        assertEquals(2, gameInt("startLevel"));
        assertEquals(50, ((int[]) game("saveData.scores"))[0]);
        // Item 2 of the main menu opens the high scores.
        pressUntil(DOWN, () -> gameInt("scenes.2.menu.selectedIndex") == 1);
        pressUntil(DOWN, () -> gameInt("scenes.2.menu.selectedIndex") == 2);
        pressUntil(FIRE, () -> gameInt("currentScene") == 9);
        assertScores("AAAAA", 50, "-----", 0, "-----", 0);
        pressUntil(FIRE, () -> gameInt("currentScene") == 2);
        pressUntil(UP, () -> gameInt("scenes.2.menu.selectedIndex") == 1);
        pressUntil(UP, () -> gameInt("scenes.2.menu.selectedIndex") == 0);
        // Level 2 of world 0 opens because the restored startLevel is 2.
        openLevel(0, 2);
        assertEquals(2, gameInt("brickField.level"));
    }

    private void awaitState(int state) throws Exception {
        // The state field is static, so it is read through the running game's class loader with
        // shared rather than through a field path.
        await("play state " + state, () -> ((Number) shared("elvidex.PlayScene", "state")).intValue() == state);
    }

    private void launch() throws Exception {
        // After a lost ball, balls.0.finished stays set until a first FIRE clears it.
        if ((Boolean) game("balls.0.finished")) {
            pressUntil(FIRE, () -> !(Boolean) game("balls.0.finished"));
        }
        // These tests read balls.0.paused as true while the ball is in flight, so this FIRE waits
        // until the ball has left the paddle.
        pressUntil(FIRE, () -> (Boolean) game("balls.0.paused"));
    }

    /**
     * Lets each ball left fall past the paddle until the game is over: the ball is put far below
     * the paddle, each time once the frame that lost the one before has ended (that frame puts the
     * next ball on the paddle).
     */
    private void loseBalls() throws Exception {
        // Waiting for a new frame first lets the frame that served the current ball finish before
        // that ball is moved.
        nextFrame();
        while (gameInt("currentScene") == 3) {
            int lives = gameInt("gameScene.lives");
            set("balls.0.posY", -1000 << 12);
            // The lives are read before the drop, so either a lower count or leaving the play
            // scene shows that the ball was lost.
            await("a ball lost", () -> gameInt("currentScene") != 3 || gameInt("gameScene.lives") < lives);
            nextFrame();
        }
    }

    private void assertScores(String name1, int score1, String name2, int score2, String name3, int score3) throws Exception {
        String[] names = (String[]) game("scenes.9.names");
        int[] scores = (int[]) game("scenes.9.count");
        // Name and score are compared as one string per rank, so a failure shows both.
        assertEquals(name1 + " " + score1, names[0] + " " + scores[0]);
        assertEquals(name2 + " " + score2, names[1] + " " + scores[1]);
        assertEquals(name3 + " " + score3, names[2] + " " + scores[2]);
    }
}
