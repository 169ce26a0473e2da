/*
 * Starts the game, waits for scene 11, and checks that scene's first string is ENGLISH.
 */
package elvidex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest extends GameRunner {
    @Test
    public void gameStartsAndReachesTheLanguageMenu() throws Exception {
        start();
        awaitScene(11);
        assertEquals("ENGLISH", ((String[]) game("scenes.11.strings"))[0]);
    }
}
