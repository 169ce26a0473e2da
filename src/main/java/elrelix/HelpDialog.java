/*
 * A full-screen scrollable help page over the menu background. UP and DOWN scroll, and FIRE or the
 * right soft key rewinds the scroll and returns to scene 2.
 */
package elrelix;

import javax.microedition.lcdui.Graphics;

class HelpDialog
    extends elvidex.ScrollableText
    implements Screen
{
    MainCanvas app;
    public HelpDialog(MainCanvas app)
    {
        super("", 0, 30, app.getWidth() - 5, app.getHeight() - 80, "", elvidex.TextRenderer.getString(15));
        try
        {
            MainCanvas.assetsReady = true;
            setBackground(MainCanvas.menuImage);
            setTextWithAlign(elvidex.TextRenderer.getString(35), 0);
        }
        catch(Exception exception) { }
        this.app = app;
    }

    public void handleInput()
    {
        rightLabel = elvidex.TextRenderer.getString(15);
        if(app.isKeyHeld(MainCanvas.KEY_UP))
        {
            scrollUp();
            // Clearing the flag consumes the press, so one press scrolls once until the key state
            // is set again.
            app.keyStates[MainCanvas.KEY_UP] = false;
        } else
        if(app.isKeyHeld(MainCanvas.KEY_DOWN))
        {
            scrollDown();
            app.keyStates[MainCanvas.KEY_DOWN] = false;
        } else
        if(app.isKeyHeld(MainCanvas.KEY_FIRE) || app.isKeyHeld(MainCanvas.KEY_SOFT_RIGHT))
        {
            app.keyStates[MainCanvas.KEY_FIRE] = false;
            app.keyStates[MainCanvas.KEY_SOFT_RIGHT] = false;
            scrollOffset = 0;
            app.currentScene = 2;
        }
    }

    public void update()
    {
    }

    public void paint(Graphics g)
    {
        // Reapplied on every paint, so the page shows string 35 from whichever string table is
        // currently loaded.
        setTextWithAlign(elvidex.TextRenderer.getString(35), 0);
        super.paintText(g);
    }
}
