/*
 * MIDlet lifecycle that builds the main canvas, shows it on first start and sets or clears the
 * static quit flag on MainCanvas.
 */
package elvidex;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import elrelix.MainCanvas;

public class Mobile3DevMIDlet extends MIDlet {
    
    boolean firstStart = true;
    public MainCanvas canvas = null;
    
    public Display display;
    public Mobile3DevMIDlet()
    {
        canvas = new MainCanvas(this);
    }
    public void startApp() {
        System.gc();
        Runtime.getRuntime().gc();
        // The display is fetched and the canvas made current only once. Later resumes only clear
        // the quit flag, call resumeRequest and reset the menu index.
        if (firstStart) {
            display = Display.getDisplay(this);
            
            display.setCurrent(canvas);
            firstStart = false;
        }
        
        MainCanvas.quitRequested = false;
        resumeRequest();
        
        PlayScene.menuIndex = 0;
    }
    
    public void pauseApp() {
        System.gc();
        Runtime.getRuntime().gc();
        try {
            // In play state 6, if the canvas is not yet marked hidden, the state is saved in
            // prevState and replaced by 4. wasHidden stops a second pause from overwriting
            // prevState with 4.
            if (PlayScene.state == 6) {
                if (canvas.wasHidden == false) {
                    canvas.wasHidden = true;
                    PlayScene.prevState = PlayScene.state;
                    PlayScene.state = 4;
                }
            }
            notifyPaused();
        } catch (Exception e) {
        }
    }
    
    public void quit(boolean unconditional) {
        destroyApp(unconditional);
    }
    
    public void destroyApp(boolean unconditional) {
        System.gc();
        Runtime.getRuntime().gc();
        MainCanvas.quitRequested = true;
        notifyDestroyed();
    }
}
