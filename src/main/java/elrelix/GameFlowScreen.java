/*
 * Drives the three-step front-end menu (main menu, world list, level list) on one shared static
 * Menu, moving a static stage counter from 0 to 2 and back as keys are pressed. handleInput reads
 * the canvas key states each frame, consumes each key it acts on, and swaps the menu's item array
 * on every stage change. It finally hands control to another canvas scene by setting
 * canvas.currentScene. A chosen level is turned into a level number and checked against
 * canvas.startLevel before brickField.setLevel is called. paint recomputes the static
 * MainCanvas.levelLocked flag for the level list before Menu.paint reads it, and it draws a
 * separate confirmation screen while introShown is set.
 */
package elrelix;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import elvidex.Menu;
import elvidex.PlayScene;
import elvidex.TextRenderer;

class GameFlowScreen implements Screen
{
    MainCanvas canvas;
    /**
     * Loaded last in the constructor; if any earlier step there throws, it is never loaded and
     * stays null.
     */
    Image lockImage;
    /**
     * Set by the first confirm on the last main-menu entry. While it is true, paint shows the
     * confirmation screen, a second confirm saves and quits, and soft-right clears it.
     */
    boolean introShown = false;
    /**
     * Main menu entries; their positions 0 to 5 are the cases handled in stage 0.
     */
    public static String[] mainMenuItems = {
        TextRenderer.getString(0), TextRenderer.getString(1), TextRenderer.getString(2), TextRenderer.getString(3), TextRenderer.getString(4), TextRenderer.getString(5)
    };


    /**
     * World names, one per world id 0 to 7. The chosen index becomes gameScene.worldId, and paint
     * reuses strings 6 to 13 as the level-list title.
     */
    public static String[] worldItems = {
        TextRenderer.getString(6), TextRenderer.getString(7), TextRenderer.getString(8), TextRenderer.getString(9), TextRenderer.getString(10), TextRenderer.getString(11), TextRenderer.getString(12), TextRenderer.getString(13)
    };

    /**
     * Level list for world 0: entry 0 starts the tutorial and entries 1 to 5 are levels 1 to 5, so
     * it has one entry more than levelItems.
     */
    public static String[] tutorialLevelItems = {
        TextRenderer.getString(27), TextRenderer.getString(28), TextRenderer.getString(29), TextRenderer.getString(30), TextRenderer.getString(31), TextRenderer.getString(32)
    };

    /**
     * Level list for worlds 1 and up; entry i is level worldId*5 + i + 1, so world 2 entry 0 is
     * level 11.
     */
    public static String[] levelItems = {
        TextRenderer.getString(28), TextRenderer.getString(29), TextRenderer.getString(30), TextRenderer.getString(31), TextRenderer.getString(32)
    };

    /**
     * 0 is the main menu, 1 the world select and 2 the level select. It is static, so it survives
     * the creation of a new GameFlowScreen.
     */
    public static int stage = 0;
    /**
     * Shared by every instance; the constructor replaces it with a fresh main-menu list.
     */
    public static Menu menu = null;

    GameFlowScreen(MainCanvas canvas)
    {
        System.gc();
        Runtime.getRuntime().gc();
        this.canvas = canvas;
        try {
            // The old scene is released and garbage collected first, so its memory can be
            // reclaimed before the new PlayScene is allocated.
            canvas.gameScene = null;
            Runtime.getRuntime().gc();
            canvas.gameScene = new PlayScene(this.canvas);
            menu = new Menu(mainMenuItems, MainCanvas.menuImage, TextRenderer.getString(14), "");
            lockImage = Image.createImage("/lock.png");
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void handleInput()
    {
        // Nothing to drive until a menu exists.
        if(menu == null) return;
        switch (stage) {
            case 0: { // MAIN MENU

                    // Returning to the main menu clears the completion and lock flags left over
                    // from play or from the level list.
                    canvas.allWorldsCompleted =false;
                    MainCanvas.levelLocked = false;

                    // The main menu is drawn without soft-key labels; stage 1 turns them back on.
                    menu.hideLabels();

                    if (canvas.isKeyHeld(MainCanvas.KEY_UP)) {
                        menu.selectPrevious();
                        // Each handled key is cleared, so holding it moves the selection once
                        // rather than once per frame.
                        canvas.keyStates[MainCanvas.KEY_UP] = false;
                    } else if (canvas.isKeyHeld(MainCanvas.KEY_DOWN)) {
                        menu.selectNext();
                        canvas.keyStates[MainCanvas.KEY_DOWN] = false;
                    } else if (canvas.isKeyHeld(MainCanvas.KEY_FIRE) || canvas.isKeyHeld(MainCanvas.KEY_SOFT_LEFT)) {
                        // Both confirm keys are cleared because either one triggers the action.
                        canvas.keyStates[MainCanvas.KEY_FIRE] = false;
                        canvas.keyStates[MainCanvas.KEY_SOFT_LEFT] = false;
                        switch (menu.getSelectedIndex()) {
                            case 0:
                                stage = 1;
                                try {
                                    // setItems also resets the selection to 0, so the world list
                                    // opens on its first world.
                                    menu.setItems(worldItems, MainCanvas.menuImage, TextRenderer.getString(14), TextRenderer.getString(15));
                                } catch(Exception e) {
                                }
                                break;
                            case 1:
                                canvas.currentScene = 4;
                                break;
                            case 2:
                                canvas.scenes[9].update();
                                canvas.currentScene = 9;
                                break;
                            case 3:
                                canvas.currentScene = 6;
                                break;
                            case 4:
                                canvas.currentScene = 5;
                                break;
                            case 5:
                                // The first confirm only raises the confirmation screen; the
                                // save-and-quit path below runs on the next confirm.
                                if(!introShown) {
                                    introShown = true;
                                    return;
                                }
                                canvas.saveData.save();
                                // soundMode encodes the audio settings: 1 if music is on (whatever
                                // the effects setting), 2 if only effects are on, and 0 if both
                                // are off.
                                if (canvas.gameScene.musicOn || canvas.gameScene.effectsOn) {
                                    if (canvas.gameScene.musicOn)
                                        canvas.saveData.soundMode = 1;
                                    else if (canvas.gameScene.effectsOn)
                                        canvas.saveData.soundMode = 2;
                                } else
                                    canvas.saveData.soundMode = 0;
                                // Stores the highest unlocked level with the save data.
                                canvas.saveData.startLevel = canvas.startLevel;
                                canvas.saveData.save();
                                canvas.midlet.quit(false);
                                break;
                        }
                    } else if (canvas.isKeyHeld(MainCanvas.KEY_SOFT_RIGHT)) {
                        canvas.keyStates[MainCanvas.KEY_SOFT_RIGHT] = false;
                        // Soft-right backs out of the confirmation screen and leaves the menu as
                        // it was.
                        introShown = false;
                    }
                    break;
                }
            case 1: { // WORLD SELECT
                MainCanvas.levelLocked = false;
                    // Restores the soft-key labels that the main menu hid.
                    menu.showLabels();
                    if (canvas.isKeyHeld(MainCanvas.KEY_UP)) {
                        menu.selectPrevious();
                        canvas.keyStates[MainCanvas.KEY_UP] = false;
                    } else if (canvas.isKeyHeld(MainCanvas.KEY_DOWN)) {
                        menu.selectNext();
                        canvas.keyStates[MainCanvas.KEY_DOWN] = false;
                    } else if (canvas.isKeyHeld(MainCanvas.KEY_FIRE) || canvas.isKeyHeld(MainCanvas.KEY_SOFT_LEFT)) {
                        canvas.keyStates[MainCanvas.KEY_FIRE] = false;
                        canvas.keyStates[MainCanvas.KEY_SOFT_LEFT] = false;
                        // The selection index equals the world id because worldItems is ordered by
                        // id.
                        canvas.gameScene.worldId = menu.getSelectedIndex();
                        // Also consumed, so a soft-right already held does not immediately back
                        // out of the new level list.
                        canvas.keyStates[MainCanvas.KEY_SOFT_RIGHT] = false;
                        stage = 2;
                    try {
                        // World 0 gets the list with the extra tutorial entry at index 0.
                        if(canvas.gameScene.worldId == 0) {
                            menu.setItems(tutorialLevelItems, MainCanvas.menuImage, TextRenderer.getString(14), TextRenderer.getString(15));
                        } else {
                            menu.setItems(levelItems, MainCanvas.menuImage, TextRenderer.getString(14), TextRenderer.getString(15));
                        }
                    } catch(Exception e) {
                    }
                    } else if (canvas.isKeyHeld(MainCanvas.KEY_SOFT_RIGHT)) {
                        canvas.keyStates[MainCanvas.KEY_SOFT_RIGHT] = false;
                        // Back to the main menu, which reopens on its first entry.
                        stage = 0;
                    try {
                        menu.setItems(mainMenuItems, MainCanvas.menuImage, TextRenderer.getString(14), "");
                    } catch(Exception e) {
                    }
                    }
                break;
                }
            case 2: {
                canvas.wasHidden = false;
                    // The tutorial entry of world 0 clears the lock flag.
                    if(canvas.gameScene.worldId == 0 && menu.getSelectedIndex() == 0) {
                        MainCanvas.levelLocked = false;
                    }
                    if (canvas.isKeyHeld(MainCanvas.KEY_UP)) {
                        menu.selectPrevious();
                        canvas.keyStates[MainCanvas.KEY_UP] = false;
                    } else if (canvas.isKeyHeld(MainCanvas.KEY_DOWN)) {
                        menu.selectNext();
                        canvas.keyStates[MainCanvas.KEY_DOWN] = false;
                    } else if (canvas.isKeyHeld(MainCanvas.KEY_FIRE) || canvas.isKeyHeld(MainCanvas.KEY_SOFT_LEFT)) {
                        canvas.keyStates[MainCanvas.KEY_FIRE] = false;
                        canvas.keyStates[MainCanvas.KEY_SOFT_LEFT] = false;
                // Tutorial path: no level is loaded here. Score and mode are reset and the
                // tutorial state rebuilt before the scene update.
                if(menu.getSelectedIndex() == 0 && canvas.gameScene.worldId == 0) {
                    canvas.inTutorial = true;
                    canvas.gameScene.hud.score = 0;
                    canvas.worldState.modeIndex = 0;
                    canvas.tutorial.resetState();
                    canvas.gameScene.update();
                } else {
                    // The level number is worldId*5 + index, plus 1 outside world 0 because world
                    // 0's index 0 is the tutorial. The level is playable only if that number is
                    // not above startLevel. Example: world 1, index 2 gives 1*5+2+1 = 8, playable
                    // when startLevel >= 8.
                    if(canvas.gameScene.worldId * 5 + menu.getSelectedIndex() + (canvas.gameScene.worldId == 0 ? 0 : 1) <= canvas.startLevel) {
                        // Inventory counts, pickup tallies and per-level flags are zeroed so
                        // nothing carries over from a previous run.
                        canvas.gameScene.hud.counts[0] = 0;
                        canvas.gameScene.hud.counts[1] = 0;
                        canvas.gameScene.hud.counts[2] = 0;
                        canvas.gameScene.hud.counts[3] = 0;
                        canvas.inTutorial = false;
                        canvas.balls[0].levelCleared = false;
                        canvas.playerState.stickyPending = false;
                        canvas.worldState.modeIndex = 0;
                        canvas.balls[0].finished =false;
                        canvas.gameScene.hud.score = 0;
                        canvas.playerState.expandPickups = 0;
                        canvas.playerState.shrinkPickups =0;
                        canvas.playerState.acceleratePickups = 0;
                        canvas.playerState.deceleratePickups = 0;
                        canvas.playerState.clonePickups = 0;
                        canvas.playerState.chargeItemPickups = 0;
                        canvas.playerState.missilePickups = 0;
                        canvas.playerState.horizontalPickups = 0;
                        canvas.playerState.normalPaddlePickups = 0;
                        canvas.playerState.stickyPickups = 0;
                        canvas.playerState.oneUpPickups = 0;
                        canvas.playerState.normalBallPickups = 0;
                        canvas.playerState.powerIonPickups = 0;
                        canvas.playerState.superIonPickups = 0;
                        canvas.playerState.smallBallPickups = 0;

                        // Same level number as the check above: world 0 index 3 loads level 3, and
                        // world 1 index 0 loads level 6.
                        if(canvas.gameScene.worldId == 0) {
                            canvas.brickField.setLevel(canvas.gameScene.worldId * 5 + menu.getSelectedIndex());
                        } else{
                            canvas.brickField.setLevel(canvas.gameScene.worldId * 5 + (menu.getSelectedIndex()+1));
                    }
                }
                }
                // Runs after both branches, so the tutorial entry also switches to scene 10
                // whenever 0 <= startLevel.
                if(canvas.gameScene.worldId == 0 ) {
                    // For world 0, an entry above startLevel changes no scene and leaves the menu
                    // open.
                    if(menu.getSelectedIndex() <= canvas.startLevel) {
                        canvas.currentScene = 10;
                        canvas.scenes[10].update();
                    }
                } else{
                    if(canvas.gameScene.worldId * 5 + (menu.getSelectedIndex()+1) <= canvas.startLevel) {
                        canvas.currentScene = 10;
                        canvas.scenes[10].update();
                    } else {

                        // A locked level outside world 0 switches to scene 2 with the lock flag
                        // raised instead of starting play.
                        MainCanvas.levelLocked = true;
                        canvas.currentScene = 2;
                    }
                }

            } else if (canvas.isKeyHeld(MainCanvas.KEY_SOFT_RIGHT)) {
                canvas.keyStates[MainCanvas.KEY_SOFT_RIGHT] = false;
                // Back to the world list, which reopens on its first world.
                stage = 1;
                try {
                    menu.setItems(worldItems, MainCanvas.menuImage, TextRenderer.getString(14), TextRenderer.getString(15));
                } catch(Exception e) {
                }
            }
                break;
            }
        }
    }

    public void paint(Graphics g)
    {
        // Recomputed every frame from the current selection, so Menu.paint, which reads
        // levelLocked, draws the lock icon for the row under the cursor. These level numbers omit
        // the +1 that handleInput adds outside world 0.
        if(canvas.gameScene.worldId * 5 + menu.getSelectedIndex() <= canvas.startLevel  &&  stage == 2) {
            MainCanvas.levelLocked = false;
        }
        if(canvas.gameScene.worldId * 5 + menu.getSelectedIndex() > canvas.startLevel  &&  stage == 2) {
            MainCanvas.levelLocked = true;
        }

        // Outside world 0 the real level is worldId*5 + index + 1, so an index whose worldId*5 +
        // index equals startLevel is one past the unlocked range and is locked too. Example:
        // startLevel 7, world 1, index 2 gives 7 here and level 8 in handleInput.
        if(canvas.gameScene.worldId == 0) {
            if(canvas.gameScene.worldId * 5 + menu.getSelectedIndex() == canvas.startLevel + 1  && stage == 2) {
                MainCanvas.levelLocked = true;
            }
        } else if(canvas.gameScene.worldId > 0 && (canvas.gameScene.worldId * 5 + menu.getSelectedIndex()) == canvas.startLevel  && stage == 2) {

            MainCanvas.levelLocked = true;
        }

        // Confirmation screen: two centred lines and two soft-key labels drawn over the menu
        // background in place of the menu.
        if (introShown) {
            g.drawImage(menu.background, 0, 0, Graphics.TOP | Graphics.LEFT);
            TextRenderer.drawLocalized(
            TextRenderer.getString(18), MainCanvas.screenWidth / 2 - TextRenderer.measureWidth(TextRenderer.getString(18))/2,
                    MainCanvas.screenHeight / 2 - 50, g, Graphics.HCENTER);
            TextRenderer.drawLocalized(
            TextRenderer.getString(26), MainCanvas.screenWidth / 2 - TextRenderer.measureWidth(TextRenderer.getString(26))/2,
                    MainCanvas.screenHeight / 2, g, Graphics.HCENTER);
            // This x reduces to 0 because screenWidth - (screenWidth - w) - w cancels out.
            TextRenderer.drawLocalized(
            TextRenderer.getString(16), MainCanvas.screenWidth - (MainCanvas.screenWidth - TextRenderer.measureWidth(TextRenderer.getString(16))) - TextRenderer.measureWidth(TextRenderer.getString(16)),
                    MainCanvas.screenHeight - 10, g, Graphics.HCENTER);
            // The second label's x is the screen width minus its own measured width.
            TextRenderer.drawLocalized(
            TextRenderer.getString(17), MainCanvas.screenWidth - TextRenderer.measureWidth(TextRenderer.getString(17)),
                    MainCanvas.screenHeight - 10, g, Graphics.HCENTER);
        } else {
        // The labels are reset every frame, replacing the empty right label set for the main menu;
        // whether they show still depends on hideLabels and showLabels.
        menu.leftLabel = TextRenderer.getString(14);
        menu.rightLabel = TextRenderer.getString(15);
    if(menu!=null) menu.paint(g);
    // The level list shows the chosen world's title above the menu.
    if(stage == 2) {

        // Get the current world name from canvas.gameScene.worldId
        String worldName = "";
        // Maps the world id to the same strings used in worldItems; ids outside 0 to 7 give an
        // empty title.
        switch(canvas.gameScene.worldId) {


            case 0: worldName = TextRenderer.getString(6); break;
            case 1: worldName = TextRenderer.getString(7); break;
            case 2: worldName = TextRenderer.getString(8); break;
            case 3: worldName = TextRenderer.getString(9); break;
            case 4: worldName = TextRenderer.getString(10); break;
            case 5: worldName = TextRenderer.getString(11); break;
            case 6: worldName = TextRenderer.getString(12); break;
            case 7: worldName = TextRenderer.getString(13); break;
            default: worldName = ""; break;
        }

        // Draw the world name above the menu
        int textWidth = TextRenderer.measureWidth(worldName);
        int x = (MainCanvas.screenWidth / 2) - (textWidth / 2);
        int y = (MainCanvas.screenHeight / 2) - 57;
        TextRenderer.drawLocalized(worldName, x, y, g, Graphics.HCENTER);
    }
        }
    }

    /**
     * All per-frame work happens in handleInput and paint.
     */
    public void update()
    {

    }

}
