/*
 * Wraps one MIDI Player loaded from a resource, with an enabled flag that gates play. Playback
 * starts on a new thread, and failures are printed or ignored.
 */
package elvidex;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class SoundPlayer {
    
    Player player;
    InputStream stream;
    public boolean enabled;
    
    /**
     * enabled becomes true only after loading and realize succeed, so a missing or bad resource
     * leaves playback off and player possibly null.
     */
    public SoundPlayer(String filename) {
        try {
            stream = this.getClass().getResourceAsStream(filename);
            player = Manager.createPlayer(stream, "audio/midi");
            player.realize();
            enabled = true;
        } catch (Exception e) {
            System.out.println("error in sound load " + filename + ": " + e.toString());
        }
    }
    
    public void setEnabled(boolean on) {
        enabled = on;
    }
    
    public void play() {
        try {
            if (enabled) {
                // The instance initializer calls start() while the object is built, so each play
                // call creates and starts a new thread that calls player.start().
                new Thread() {
                    { start(); }
                    
                    public void run() {
                        try {
                            player.start();
                        } catch (Exception e) {
                            System.out.println("error in sound.run ");
                        }
                    }
                };
            }
        } catch (Exception e) {
        }
    }
    
    public void stop() {
        try {
            player.stop();
        } catch (Exception e) {
        }
    }
    
    /**
     * Checks for a null player here, while stop relies on its catch instead.
     */
    public void setLoopCount(int loopCount) {
        if (player != null) {
            player.setLoopCount(loopCount);
        }
    }
}
