/*
 * Draws a full-screen background with a wrapped, horizontally centered text block; on input it
 * builds the game state in a fixed order and then hands control to scene 3. Between setup steps it
 * paints scene 10 into the canvas back buffer and requests a repaint. The progress field grows by
 * 30 at each of five steps, reaching 150, and update sets it back to zero.
 */
package elrelix;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows a centered text page over the menu background and starts the game.
 */
class CreditsScreen implements Screen
{
	int progress;
	MainCanvas app;
    Image background;
   
    public CreditsScreen(MainCanvas  app)
    {
      progress = 0;
        this.app = app;

        try {
        background=MainCanvas.menuImage;
        } catch (java.lang.Exception e) { 
        }
    }

		    public void handleInput()
		    {
		   	// Set up the game step by step, repainting the loading screen in between,
		   	// then switch to the game scene.
		   	elvidex.PlayScene.state = 0;
	        progress += 30;
	        app.scenes[10].paint(app.backGraphics);
	        app.repaint();
		    app.worldState.update();
		    progress += 30;
	        app.scenes[10].paint(app.backGraphics);
	        app.repaint();
		    app.gameScene.update();
		    progress += 30;
	        app.scenes[10].paint(app.backGraphics);
	        app.repaint();
       app.currentScene = 3;

		       // The camera values are set after the world and game-scene updates and before the
		       // ball and brick-field updates. MessageDialog uses the same values in the same
		       // order when it resumes play.
		       app.worldState.yaw = 0;
		       app.worldState.pitch = -90;
		       app.worldState.shift = 0;
		       app.worldState.lift = -50;
		       app.worldState.depth = -100;
		       app.balls[0].update();
		       progress += 30;
             app.scenes[10].paint(app.backGraphics);
           app.repaint();
		       app.brickField.update();
           progress += 30;
             app.scenes[10].paint(app.backGraphics);
             app.repaint();

		       app.stopMusic();
		       app.music[app.gameScene.worldId].setLoopCount(-1);
		       app.music[app.gameScene.worldId].play();
		       app.currentScene = 3;
		       // Hand control over to the game scene.
		       app.scenes[3].handleInput();
		    }


    public void update()
    {
       progress = 0;
    }
    
    public void paint(Graphics g)
    {

        g.drawImage(background,0,0, Graphics.LEFT | Graphics.TOP );

	    String credits[]=elvidex.TextRenderer.wrapText(elvidex.TextRenderer.getString(99),20);
    	// The text starts at the vertical middle, taking the larger half on odd heights: a
    	// 321-pixel screen gives 321 - 160 = 161. Each wrapped line then moves down 12 pixels.
    	int y = MainCanvas.screenHeight-MainCanvas.screenHeight/2;
    	
    	for (int i=0; i<credits.length; i++) {
            	// Each line is centered by subtracting half the width of its translated form from
            	// the screen's horizontal center.
            	elvidex.TextRenderer.drawLocalized(credits[i], MainCanvas.screenWidth/2 - elvidex.TextRenderer.measureWidth(elvidex.TextRenderer.translate(credits[i]))/2, y, g,
    	                    1);
            y+=12;
    	}

    }
}
