/*
 * An end-of-level message screen. update advances and saves the level, moves to the next world
 * every five levels, and builds the message text with the final score. handleInput then either
 * returns to the main menu in scene 2 or rebuilds the game state step by step and resumes play in
 * scene 3. During that rebuild progressWidth grows by 20 per step up to 100, and paint draws it as
 * a red bar under the scrolling text.
 */
package elrelix;

import javax.microedition.lcdui.Graphics;

class MessageDialog
    extends elvidex.ScrollableText
    implements Screen
{
    public String text2;
    MainCanvas app;
    int progressWidth;
    public MessageDialog(MainCanvas app)
    {
        super("", 10, 20, app.getWidth() - 20, app.getHeight() - 40, elvidex.TextRenderer.getString(83), elvidex.TextRenderer.getString(82));
        text2 = "";
        progressWidth = 0;
        try
        {
            setBackground(MainCanvas.menuImage);
            // Every branch of update rebuilds text2 from an empty string, so this text only lasts
            // until update first runs.
            text2 = (new StringBuffer()).append(text2).append("\n\n").append(elvidex.TextRenderer.getString(45)).append("\n").toString();
            text2 = (new StringBuffer()).append(text2).append("\n").toString();
            text2 = (new StringBuffer()).append(text2).append(elvidex.TextRenderer.getString(44)).append("\n").toString();
            text2 = (new StringBuffer()).append(text2).append("\n").toString();
            setTextWithAlign(text2, 0);
            progressWidth = 0;
        }
        catch(Exception exception) { exception.printStackTrace(); }
        this.app = app;
    }

    public void handleInput()
    {
        leftLabel = elvidex.TextRenderer.getString(83);
        rightLabel = elvidex.TextRenderer.getString(82);
        if(app.isKeyHeld(MainCanvas.KEY_UP))
        {
            scrollUp();
            app.keyStates[MainCanvas.KEY_UP] = false;
        } else
        if(app.isKeyHeld(MainCanvas.KEY_DOWN))
        {
            scrollDown();
            app.keyStates[MainCanvas.KEY_DOWN] = false;
        } else
        if(app.isKeyHeld(MainCanvas.KEY_SOFT_RIGHT))
        {
            if(MainCanvas.allWorldsCompleted)
                MainCanvas.allWorldsCompleted = false;
            // Leaving through the right soft key resets play state, the ball's cleared flag and
            // the menu stage, then restores the main menu items.
            elvidex.PlayScene.state = 0;
            app.balls[0]. levelCleared = false;
            app.currentScene = 2;
            GameFlowScreen.stage = 0;
            try
            {
                GameFlowScreen.menu.setItems(GameFlowScreen.mainMenuItems, MainCanvas.menuImage, elvidex.TextRenderer.getString(15), "");
            }
            catch(Exception exception) { }
            app.stopMusic();
            app.keyStates[MainCanvas.KEY_SOFT_RIGHT] = false;
        } else
        {
            // Only FIRE or the left soft key get past this check. Once all worlds are completed,
            // the left soft key returns here, while FIRE still continues.
            if(!app.isKeyHeld(MainCanvas.KEY_FIRE))
            {
                if(!app.isKeyHeld(MainCanvas.KEY_SOFT_LEFT))
                    return;
                if(MainCanvas.allWorldsCompleted)
                    return;
            }
            // Worlds above 7 lead back to the main menu instead of into another level.
            if(app.gameScene.worldId > 7)
            {
                GameFlowScreen.stage = 0;
                app.currentScene = 2;
                try
                {
                    app.balls[0]. levelCleared = false;
                    GameFlowScreen.menu.setItems(GameFlowScreen.mainMenuItems, MainCanvas.menuImage, elvidex.TextRenderer.getString(15), "");
                }
                catch(Exception exception1) { }
            } else
            {
                app.wasHidden = false;
                // When all worlds are completed nothing is rebuilt; only the key flags below are
                // cleared.
                if(!MainCanvas.allWorldsCompleted)
                {
                    try
                    {
                        // World 0 gets the tutorial item set, and every other world gets the
                        // regular level items.
                        if(app.gameScene.worldId == 0) GameFlowScreen.menu.setItems(GameFlowScreen.tutorialLevelItems, MainCanvas.menuImage, elvidex.TextRenderer.getString(14), elvidex.TextRenderer.getString(15));  else
                        GameFlowScreen.menu.setItems(GameFlowScreen.levelItems, MainCanvas.menuImage, elvidex.TextRenderer.getString(14), elvidex.TextRenderer.getString(15));
                    }
                    catch(Exception exception2) { }
                    elvidex.PlayScene.state = 0;
                    app.scenes[10].update();
                    // Five steps of 20 fill the bar to 100 pixels, the width that paint centers on
                    // screen.
                    progressWidth += 20;
                    app.scenes[10].paint(app.backGraphics);
                    app.repaint();
                    app.worldState.update();
                    progressWidth += 20;
                    app.scenes[10].paint(app.backGraphics);
                    app.repaint();
                    app.gameScene.update();
                    progressWidth += 20;
                    app.scenes[10].paint(app.backGraphics);
                    app.repaint();
                    // The camera is reset between the scene update and the ball update, in the
                    // same order as CreditsScreen.handleInput.
                    app.worldState.yaw = 0;
                    app.worldState.pitch = -90;
                    app.worldState.shift = 0;
                    app.worldState.lift = -50;
                    app.worldState.depth = -100;
                    app.balls[0]. update();
                    progressWidth += 20;
                    app.scenes[10].paint(app.backGraphics);
                    app.repaint();
                    app.brickField.update();
                    progressWidth += 20;
                    app.scenes[10].paint(app.backGraphics);
                    app.repaint();
                    app.stopMusic();
                    app.music[app.gameScene.worldId].setLoopCount(-1);
                    app.music[app.gameScene.worldId].play();
                    app.currentScene = 3;
                    app.scenes[3].handleInput();
                }
            }
            app.keyStates[MainCanvas.KEY_FIRE] = false;
            app.keyStates[MainCanvas.KEY_SOFT_LEFT] = false;
        }
    }

    public void update()
    {
        if(app.balls[0]. levelCleared)
            text2 = " ";
        app.balls[0]. levelCleared = false;
        // The level counter advances only for worlds up to 7, below level 40, and before the
        // tutorial is finished. Here startLevel never decreases, so replaying an earlier level
        // does not lower the saved value.
        if(app.gameScene.worldId <= 7 && app.brickField.level < 40 && !MainCanvas.tutorialFinished)
        {
            app.brickField.level++;
            if(app.startLevel <= app.brickField.level)
                app.startLevel = app.brickField.level;
            app.saveData.startLevel = app.startLevel;
            app.saveData.save();
        }
        // A level one past a multiple of five starts a new world. For example, clearing level 5
        // makes level 6, and 6 % 5 == 1, so worldId goes up. Level 1 is excluded from this rule.
        if(app.brickField.level % 5 == 1 && app.brickField.level != 1)
        {
            GameFlowScreen.menu.hideLabels();
            app.gameScene.worldId++;
            app.stopMusic();
            text2 = "";
            text2 = (new StringBuffer()).append(text2).append("\n\n").append(elvidex.TextRenderer.getString(45)).append("\n").toString();
            text2 = (new StringBuffer()).append(text2).append("\n").toString();
            text2 = (new StringBuffer()).append(text2).append(elvidex.TextRenderer.getString(44)).append("\n").toString();
            text2 = (new StringBuffer()).append(text2).append("\n").toString();
            text2 = (new StringBuffer()).append(text2).append(app.gameScene.hud.finalScore).append("\n").toString();
            setTextWithAlign(text2, 0);
        } else
        {
            text2 = "";
            text2 = (new StringBuffer()).append(text2).append("\n\n").append(elvidex.TextRenderer.getString(43)).append("\n").toString();
            text2 = (new StringBuffer()).append(text2).append("\n").toString();
            text2 = (new StringBuffer()).append(text2).append(elvidex.TextRenderer.getString(44)).append("\n").toString();
            text2 = (new StringBuffer()).append(text2).append("\n").toString();
            text2 = (new StringBuffer()).append(text2).append(app.gameScene.hud.finalScore).append("\n").toString();
            setTextWithAlign(text2, 0);
            app.stopMusic();
            // In the same-world case, play state is set to 2 and the camera returns to the values
            // used when play begins.
            elvidex.PlayScene.state = 2;
            app.worldState.yaw = 0;
            app.worldState.pitch = -90;
            app.worldState.shift = 0;
            app.worldState.lift = -50;
            app.worldState.depth = -100;
        }
        // The completion text replaces whichever message the branches above built, keeping only
        // the score line.
        if(MainCanvas.allWorldsCompleted)
        {
            text2 = (new StringBuffer()).append("\n\n ").append(elvidex.TextRenderer.getString(100)).toString();
            text2 = (new StringBuffer()).append(text2).append("\n\n").toString();
            text2 = (new StringBuffer()).append(text2).append(elvidex.TextRenderer.getString(44)).append("\n").toString();
            text2 = (new StringBuffer()).append(text2).append("\n").toString();
            text2 = (new StringBuffer()).append(text2).append(app.gameScene.hud.finalScore).append("\n").toString();
            setTextWithAlign(text2, 0);
        }
        progressWidth = 0;
    }

    public void paint(Graphics g)
    {
        super.paintText(g);
        g.setColor(255, 0, 0);
		// The bar starts 50 pixels left of center and 30 below mid-height, so at width 100 it is
		// centered horizontally.
		g.fillRect(MainCanvas.screenWidth / 2 - 50, MainCanvas.screenHeight / 2 + 30, progressWidth, 10);
    }
}
