/*
 * Checks the menu screens outside play: the language menu and the strings it loads, the title's
 * sound choice, the main menu's wrapping and each screen it opens, the high scores, the options
 * (sound cycle, score reset with its confirm) and Exit, which saves settings. Most steps use
 * press, which waits until the screen has cleared the key, and then assert on fields read by path
 * or on static fields through shared. enterScore puts a score in by jumping to the name entry
 * scene, and a later start or restore checks what the record kept.
 */
package elvidex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuTest extends GameRunner {
    @Test
    public void languageMenuLoadsTheChosenLanguageAndOpensTheTitle() throws Exception {
        start();
        awaitScene(11);
        // The language menu offers a single entry.
        assertArrayEquals(new String[] {"ENGLISH"}, (String[]) game("scenes.11.strings"));
        // The array held before the choice is kept so the test can check that choosing loads a new
        // one.
        Object before = shared("elvidex.TextRenderer", "lang");
        press(FIRE);
        awaitScene(1);
        String[] lang = (String[]) shared("elvidex.TextRenderer", "lang");
        assertNotSame(before, lang);
        // The chosen language loads 118 strings, starting with PLAY.
        assertEquals(118, lang.length);
        assertEquals("PLAY", lang[0]);
    }

    @Test
    public void titleSoftKeysChooseTheSoundThenAnyKeyOpensTheMainMenu() throws Exception {
        start();
        awaitScene(11);
        press(FIRE);
        awaitScene(1);
        // a fresh record starts with music, so put the effects mode first, as a saved one would be
        set("gameScene.effectsOn", true);
        set("gameScene.musicOn", false);
        // SOFT_LEFT on the title picks music: the static flags change, and music entry 0 follows
        // musicOn while entry 8 follows effectsOn.
        press(SOFT_LEFT);
        assertFalse((Boolean) game("scenes.1.inTitle"));
        assertTrue((Boolean) shared("elvidex.PlayScene", "musicOn"));
        assertFalse((Boolean) shared("elvidex.PlayScene", "effectsOn"));
        assertTrue((Boolean) game("music.0.enabled"));
        assertFalse((Boolean) game("music.8.enabled"));
        // Once a sound mode is chosen, any key, here 5, leaves the title for the main menu.
        press('5');
        awaitScene(2);

        // The second start loads the game again on the same record store, so the title is offered
        // again.
        start();
        awaitScene(11);
        press(FIRE);
        awaitScene(1);
        // SOFT_RIGHT turns all sound off, and the game stays on the title until another key.
        press(SOFT_RIGHT);
        assertFalse((Boolean) shared("elvidex.PlayScene", "musicOn"));
        assertFalse((Boolean) game("music.0.enabled"));
        assertEquals(1, gameInt("currentScene"));
        press('5');
        awaitScene(2);
    }

    @Test
    public void mainMenuWrapsAndOpensEachScreen() throws Exception {
        toMainMenu();
        // The main menu has six items, 0 to 5: UP from item 0 wraps to 5, and DOWN from 5 wraps
        // back to 0.
        press(UP);
        assertEquals(5, selected());
        press(DOWN);
        assertEquals(0, selected());

        press(DOWN);
        press(FIRE);
        awaitScene(4);
        // On scene 4, DOWN and UP move scrollOffset by one line each.
        press(DOWN);
        assertEquals(1, game("scenes.4.scrollOffset"));
        press(UP);
        assertEquals(0, game("scenes.4.scrollOffset"));
        press(DOWN);
        press(FIRE);
        awaitScene(2);
        // The offset is back at 0 after returning, although DOWN had moved it to 1 before leaving.
        assertEquals(0, game("scenes.4.scrollOffset"));

        press(DOWN);
        press(FIRE);
        awaitScene(9);
        press(FIRE);
        awaitScene(2);
        // Coming back from the high scores keeps the selection on item 2.
        assertEquals(2, selected());

        press(DOWN);
        press(FIRE);
        // Item 3 opens scene 6 and item 4 opens scene 5; SOFT_RIGHT returns from both.
        awaitScene(6);
        press(SOFT_RIGHT);
        awaitScene(2);

        press(DOWN);
        press(FIRE);
        awaitScene(5);
        press(SOFT_RIGHT);
        awaitScene(2);

        // Four UPs go from item 4 back to Play.
        for (int i = 0; i < 4; i++) press(UP);
        assertEquals(0, selected());
        press(FIRE);
        // FIRE on Play keeps scene 2 but switches its menu to the world list (stage 1), which
        // begins with ICY.
        assertEquals(1, shared("elrelix.GameFlowScreen", "stage"));
        assertEquals("ICY", ((String[]) game("scenes.2.menu.items"))[0]);
    }

    @Test
    public void highScoresShowTheNamesAndScoresInTheRecord() throws Exception {
        toMainMenu();
        // Two DOWNs from item 0 reach High Scores; a fresh record shows three empty ranks.
        openHighScores(2);
        assertArrayEquals(new String[] {"-----", "-----", "-----"}, (String[]) game("scenes.9.names"));
        assertArrayEquals(new int[] {0, 0, 0}, (int[]) game("scenes.9.count"));
        press(FIRE);
        awaitScene(2);
        enterScore(1234);
        press(FIRE);
        awaitScene(2);
        // The selection is still on item 2 after leaving the high scores, so no move is needed.
        openHighScores(0);
        // DOWN in enterScore turned the first letter into B.
        assertArrayEquals(new String[] {"BAAAA", "-----", "-----"}, (String[]) game("scenes.9.names"));
        assertArrayEquals(new int[] {1234, 0, 0}, (int[]) game("scenes.9.count"));
    }

    @Test
    public void optionsCycleTheSoundModeAndResetTheScoresOnConfirm() throws Exception {
        toMainMenu();
        enterScore(1234);
        press(FIRE);
        awaitScene(2);
        openOptions();
        // toMainMenu chose no sound on the title, so the options start at OFF.
        assertEquals("SOUND: OFF", ((String[]) game("scenes.6.labels"))[0]);
        // FIRE cycles the sound mode from OFF to MUSIC to EFFECTS and back to OFF.
        press(FIRE);
        assertSound(true, false);
        assertEquals("SOUND: MUSIC", ((String[]) game("scenes.6.labels"))[0]);
        press(FIRE);
        assertSound(false, true);
        assertEquals("SOUND: EFFECTS", ((String[]) game("scenes.6.labels"))[0]);
        press(FIRE);
        assertSound(false, false);

        // Item 1 of the options asks for a confirm first; the record keeps its score until the
        // second FIRE.
        press(DOWN);
        press(FIRE);
        assertTrue((Boolean) game("scenes.6.confirming"));
        assertEquals(1234, ((int[]) game("saveData.scores"))[0]);
        press(FIRE);
        assertFalse((Boolean) game("scenes.6.confirming"));
        press(SOFT_RIGHT);
        awaitScene(2);
        // After the options the selection is on item 3, so one UP reaches High Scores.
        openHighScores(-1);
        assertArrayEquals(new String[] {"-----", "-----", "-----"}, (String[]) game("scenes.9.names"));
        assertArrayEquals(new int[] {0, 0, 0}, (int[]) game("scenes.9.count"));
    }

    @Test
    public void cancellingTheScoreResetKeepsTheRecord() throws Exception {
        toMainMenu();
        enterScore(1234);
        press(FIRE);
        awaitScene(2);
        openOptions();
        press(DOWN);
        press(FIRE);
        assertTrue((Boolean) game("scenes.6.confirming"));
        // SOFT_RIGHT cancels only the question and stays on scene 6; the second SOFT_RIGHT leaves
        // the options.
        press(SOFT_RIGHT);
        assertFalse((Boolean) game("scenes.6.confirming"));
        assertEquals(6, gameInt("currentScene"));
        press(SOFT_RIGHT);
        awaitScene(2);
        openHighScores(-1);
        assertEquals(1234, ((int[]) game("scenes.9.count"))[0]);
    }

    @Test
    public void exitSavesTheSoundModeAndLevelAndTheNextStartRestoresThem() throws Exception {
        toMainMenu();
        openOptions();
        // Two FIREs go from OFF through MUSIC to EFFECTS.
        press(FIRE);
        press(FIRE);
        assertSound(false, true);
        press(SOFT_RIGHT);
        awaitScene(2);
        set("startLevel", 7);
        // From Options (item 3), two DOWNs reach Exit, item 5.
        press(DOWN);
        press(DOWN);
        assertEquals(5, selected());
        // The loop thread is kept so the test can later check that it ends.
        Thread loop = (Thread) game("gameThread");
        // The first FIRE on Exit only sets introShown, and SOFT_RIGHT clears it while the loop
        // keeps running; two FIREs after that end the loop.
        press(FIRE);
        assertTrue((Boolean) game("scenes.2.introShown"));
        press(SOFT_RIGHT);
        assertFalse((Boolean) game("scenes.2.introShown"));
        assertTrue(loop.isAlive());
        press(FIRE);
        press(FIRE);
        loop.join(5000);
        assertFalse(loop.isAlive());
        assertTrue((Boolean) shared("elrelix.MainCanvas", "quitRequested"));
        // Quitting writes the sound mode, 2 for the EFFECTS mode chosen here, and startLevel 7
        // into the record.
        assertEquals(2, gameInt("saveData.soundMode"));
        assertEquals(7, gameInt("saveData.startLevel"));

        // Loading the game again restores startLevel and the effects-only sound from the saved
        // record.
        start();
        assertEquals(7, gameInt("startLevel"));
        assertSound(false, true);
    }

    /** Saves a score the way the game does after a game over: through the name entry screen. */
    private void enterScore(int score) throws Exception {
        set("gameScene.hud.score", score);
        set("currentScene", 7);
        press(DOWN);
        press(FIRE);
        awaitScene(9);
    }

    /** Moves from the main menu item the selection is on to High Scores (item 2) and opens it. */
    private void openHighScores(int moves) throws Exception {
        // The sign of moves picks the direction: positive steps DOWN and negative steps UP, by its
        // absolute value.
        for (int i = 0; i < Math.abs(moves); i++) press(moves > 0 ? DOWN : UP);
        assertEquals(2, selected());
        press(FIRE);
        awaitScene(9);
    }

    private void openOptions() throws Exception {
        while (selected() != 3) press(DOWN);
        press(FIRE);
        awaitScene(6);
    }

    private void assertSound(boolean sound, boolean effects) throws Exception {
        assertEquals(sound, shared("elvidex.PlayScene", "musicOn"));
        assertEquals(effects, shared("elvidex.PlayScene", "effectsOn"));
        // Music entry 0 follows musicOn and entry 8 follows effectsOn.
        assertEquals(sound, game("music.0.enabled"));
        assertEquals(effects, game("music.8.enabled"));
    }

    private int selected() throws Exception {
        return gameInt("scenes.2.menu.selectedIndex");
    }
}
