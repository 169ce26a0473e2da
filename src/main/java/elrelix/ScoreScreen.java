/*
 * Shows three saved score rows, each a name and a number, over the menu background. Pressing FIRE
 * or the right soft key returns to the main menu in scene 2. update reloads the save data and
 * copies the rows into names and count, and paint only draws those copies. Until update runs, the
 * name cells are null and StringBuffer prints them as the text null.
 */
package elrelix;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class ScoreScreen
    implements Screen
{
    MainCanvas app;
    String names[];
    int count[];
    Image background;
    public ScoreScreen(MainCanvas app)
    {
        try
        {
            background = MainCanvas.menuImage;
            this.app = app;
            names = new String[3];
            count = new int[3];
        }
        catch(java.lang.Exception exception) { }
    }

    public void handleInput()
    {
        try
        {
            if(app.isKeyHeld(MainCanvas.KEY_FIRE) || app.isKeyHeld(MainCanvas.KEY_SOFT_RIGHT))
            {
                app.keyStates[MainCanvas.KEY_FIRE] = false;
                app.keyStates[MainCanvas.KEY_SOFT_RIGHT] = false;
                app.currentScene = 2;
                GameFlowScreen.stage = 0;
                // Resets the menu to the main items with 2 as the selection argument. Any
                // exception here is swallowed together with the rest of the key handling.
                GameFlowScreen.menu.setItemsWithSelection(GameFlowScreen.mainMenuItems, MainCanvas.menuImage, elvidex.TextRenderer.getString(14), "", 2);
            }
        }
        catch(java.lang.Exception exception) { }
    }

    public void update()
    {
            app.saveData.load();
            // Names are fixed 5-byte fields placed back to back in slots, at offsets 0, 5 and 10.
            // They are decoded with the platform default encoding, and a shorter name keeps
            // whatever padding bytes are stored.
            names[0] = new String(app.saveData.slots, 0, 5);
            names[1] = new String(app.saveData.slots, 5, 5);
            names[2] = new String(app.saveData.slots, 10, 5);
            count[0] = app.saveData.scores[0];
            count[1] = app.saveData.scores[1];
            count[2] = app.saveData.scores[2];
    }

    public void paint(Graphics g)
    {
        g.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP);
        // The title is centered horizontally 55 pixels above mid-height. The two column headers
        // sit at x 20 and x 60 on y 50.
        elvidex.TextRenderer.drawLocalized(elvidex.TextRenderer.getString(2), MainCanvas.screenWidth/2 - elvidex.TextRenderer.measureWidth(elvidex.TextRenderer.getString(2))/2, MainCanvas.screenHeight/2-55, g, 1);
        
        elvidex.TextRenderer.drawLocalized(elvidex.TextRenderer.getString(37), 20, 50, g, 1);
        elvidex.TextRenderer.drawLocalized(elvidex.TextRenderer.getString(38), 60, 50, g, 1);
        
        // The rows follow at y 75, 100 and 125, 25 pixels apart, in the same two columns as the
        // headers.
        elvidex.TextRenderer.drawLocalized((new StringBuffer()).append("").append(names[0]).toString(), 20, 75, g, 1);
        elvidex.TextRenderer.drawLocalized((new StringBuffer()).append("").append(count[0]).toString(), 60, 75, g, 1);
        elvidex.TextRenderer.drawLocalized((new StringBuffer()).append("").append(names[1]).toString(), 20, 100, g, 1);
        elvidex.TextRenderer.drawLocalized((new StringBuffer()).append("").append(count[1]).toString(), 60, 100, g, 1);
        elvidex.TextRenderer.drawLocalized((new StringBuffer()).append("").append(names[2]).toString(), 20, 125, g, 1);
        elvidex.TextRenderer.drawLocalized((new StringBuffer()).append("").append(count[2]).toString(), 60, 125, g, 1);
        
        // The back label is right-aligned to the screen edge and raised charHeight + 2 pixels
        // above the bottom of the clip area.
        elvidex.TextRenderer.drawLocalized(elvidex.TextRenderer.getString(15), MainCanvas.screenWidth - elvidex.TextRenderer.measureWidth(elvidex.TextRenderer.getString(15)), g.getClipHeight() - (elvidex.TextRenderer.charHeight + 2), g, 1);
        
    }
}
