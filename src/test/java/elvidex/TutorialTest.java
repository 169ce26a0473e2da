/*
 * Plays the tutorial by holding keys until the game's tutorial state matches each expected stage,
 * phase and text. Expected text is given as an index into TextRenderer's shared lang table and
 * compared with the tutorial's shown lines. Most stages go through phase 1, then activate, then
 * phase 2.
 */
package elvidex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class TutorialTest extends GameRunner {
    @Test
    public void tutorialRunsThroughItsTwelveStagesBackToTheMenu() throws Exception {
        openTutorial();
        step(FIRE, 1, 1, 55);                          // welcome
        activate(); step(LEFT, 1, 2, 56);              // move left
        step(FIRE, 2, 1, 57); activate(); step(RIGHT, 2, 2, 56);
        step(FIRE, 3, 1, 58); activate(); step(UP, 3, 2, 56);
        step(FIRE, 4, 1, 59); activate(); step(DOWN, 4, 2, 56);
        step(FIRE, 5, 1, 60); activate(); step(FIRE, 5, 2, 61);   // launch: a brick breaks
        step(FIRE, 6, 1, 84); activate(); step(UP, 6, 2, 56);
        step(FIRE, 7, 1, 85); activate(); step(FIRE, 7, 2, 86);   // angled launch hits a brick
        step(FIRE, 8, 1, 87); activate(); step(FIRE, 8, 2, 88);   // the power-up is caught
        step(FIRE, 9, 1, 89); activate(); step(FIRE, 9, 2, 90);   // the item is caught
        step(FIRE, 10, 1, 91);
        // At stage 10, '*' is held first until tutorial.digitIndex reaches 1, then held again
        // until the stage 10, phase 1 text with index 92 appears.
        pressUntil('*', () -> gameInt("tutorial.digitIndex") == 1);
        pressUntil('*', () -> shows(10, 1, 92));                   // the paddle item is chosen
        activate(); step(FIRE, 10, 2, 93);                         // and used: the paddle turns
        step(FIRE, 11, 1, 94); activate(); step('*', 11, 2, 95);   // gravity switch
        assertEquals(true, game("worldState.captured"));
        step(FIRE, 12, 1, 96); activate();
        // Stage 12 takes UP before DOWN: UP is held until tutorial.rightPressed is true, and only
        // then does DOWN reach phase 2.
        pressUntil(UP, () -> (Boolean) game("tutorial.rightPressed"));
        step(DOWN, 12, 2, 97);
        // Holding FIRE ends the tutorial. The test then expects scene 2 with menu entry 1
        // selected, startLevel 1, inTutorial false and MainCanvas's tutorialFinished flag false.
        pressUntil(FIRE, () -> gameInt("currentScene") == 2);
        await("level 1 selected", () -> gameInt("scenes.2.menu.selectedIndex") == 1);
        assertEquals(1, gameInt("startLevel"));
        assertFalse((Boolean) game("inTutorial"));
        assertFalse((Boolean) shared("elrelix.MainCanvas", "tutorialFinished"));
    }

    @Test
    public void aKeyTheStageDoesNotAskForLeavesItWhereItIs() throws Exception {
        openTutorial();
        step(FIRE, 1, 1, 55);
        activate();
        // None of these keys is LEFT, the key this phase waits for, so each hold must leave the
        // text and paddle unchanged.
        for (int key : new int[] {RIGHT, '6', UP, '2', '*', '#'}) {
            hold(key, 100);
        }
        nextFrame();
        assertEquals(true, shows(1, 1, 55));
        assertEquals(0, gameInt("worldState.paddleX"));
        step(LEFT, 1, 2, 56);
    }

    private void openTutorial() throws Exception {
        toMainMenu();
        openLevel(0, 0);
        await("the tutorial's first text", () -> shows(1, -1, 54));
    }

    /** Holds the key until the tutorial is at the stage and phase and shows that text. */
    private void step(int key, int stage, int phase, int text) throws Exception {
        pressUntil(key, () -> shows(stage, phase, text));
    }

    private void activate() throws Exception {
        pressUntil(FIRE, () -> (Boolean) game("tutorial.active"));
    }

    private boolean shows(int stage, int phase, int text) throws Exception {
        String[] lines = (String[]) game("tutorial.lines");
        // A null lines array counts as empty text. Joining the lines and removing spaces on both
        // sides means only the characters, in order, are compared.
        String shown = lines == null ? "" : String.join("", lines).replace(" ", "");
        String wanted = ((String[]) shared("elvidex.TextRenderer", "lang"))[text].replace(" ", "");
        return gameInt("tutorial.stage") == stage && gameInt("tutorial.phase") == phase && shown.equals(wanted);
    }
}
