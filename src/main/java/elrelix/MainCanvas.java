/*
 * Runs the game's single full-screen canvas. The constructor loads fonts, language strings, 15
 * MIDI players, save data, textures, every scene object and two lights with their effects, then
 * starts a thread. That thread loops update, render into an off-screen buffer, repaint and a 10 ms
 * sleep until quitRequested is set. Key events on the system thread write a shared keyStates array
 * that scenes read through isKeyHeld and clear themselves to consume a press. currentScene picks
 * the Screen that gets input and drawing. Index 0 is the intro drawn here, which hands over to
 * scene 11.
 */
package elrelix;

import elvidex.Mobile3DevMIDlet;

import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Light;
import com.mascotcapsule.micro3d.v3.Texture;
import com.mascotcapsule.micro3d.v3.Vector3D;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Master game canvas - manages all scenes, input, timing, and core game loop
 */
public class MainCanvas extends Canvas implements Runnable {
    public static int languageIndex = 0;
    public SaveData saveData;                  // Save data
    public int startLevel;                  // Read from save data
    /**
     * Indices 0-7 are switched by PlayScene.musicOn and 8-14 by PlayScene.effectsOn in
     * applyMusicFlags; stopMusic stops all 15.
     */
    public elvidex.SoundPlayer[] music;                    // Music and sound-effect MIDIs (15 tracks)
    public Thread gameThread;               // Game loop thread
    public Mobile3DevMIDlet midlet;                 // Parent MIDlet
    public static boolean assetsReady;
    /**
     * Checked after each pass of run, so one full frame still runs even if this is already true
     * when the thread starts.
     */
    public static boolean quitRequested = false;     // Ends the game loop
    public static boolean levelLocked = false;
    public elvidex.TutorialScreen tutorial;
    /**
     * Recomputed at the start of each updateFrame as the current time minus startTimeMs.
     */
    public long elapsedMs;                  // Time since start
    public long startTimeMs;                // Game start timestamp
    /**
     * Set once in the constructor after full-screen mode is on, so it is the full display size;
     * static so other classes can read it without the canvas.
     */
    public static int screenWidth;                 // Display width
    public static int screenHeight;                // Display height
    public boolean anyKeyDown;                  // Any key held flag
    /**
     * Once true, hideNotify skips its pause step; this class never sets it back to false.
     */
    public boolean wasHidden;                   // Set when hidden during play
    /**
     * renderFrame draws into this on the game thread, and paint copies it to the screen on the
     * system thread.
     */
    public Image backBuffer;                // Double-buffered image
    public Graphics backGraphics;               // Graphics context for buffer
    /**
     * Twelve slots with index 0 left null, which is why updateFrame and renderFrame treat scene 0
     * separately.
     */
    public Screen[] scenes;                  // Scenes by index
    public int currentScene;                // Active scene ID
    public String placeholderText = " ";
    public String placeholderTextAlt = " ";
    public Texture skyTexture;               // Texture 1
    public Texture groundTexture;            // Texture 2
    public elvidex.PlayScene             gameScene;              // Main gameplay scene
    public elvidex.PaddleScreen         worldState;
    public elvidex.MissileLauncher        playerState;
    /**
     * Ten slots, but initGame fills only index 0.
     */
    public elvidex.BallController[]             balls = new elvidex.BallController[10];               // 10 slots
    public elvidex.BrickField          brickField;
    public int nearClip = 128;
    public int farClip = 32767;
    private static long lastPaintMs = 0L;
    public Graphics3D			renderer3D;		    // 3D graphics API
    /**
     * Both effects have transparency on and differ only in their light: this one uses keyLight,
     * backEffect uses fillLight.
     */
    public Effect3D frontEffect;            // Transparent effect lit by keyLight
    public Effect3D backEffect;             // Transparent effect lit by fillLight
    public Light keyLight;
    public Light fillLight;
    public Camera camera;                // 3D camera
    public boolean inTutorial = false;
    public static boolean tutorialFinished = false;
    public Image fontImage;                // Font for text mode 2
    public Image fontImageFlipped;
    /**
     * Static so screens can reach it without a canvas reference; NameEntryScreen uses it as its
     * background.
     */
    public static Image      menuImage;                // UI background
    int      bannerX = 0;
    int      bannerY = 0;
    int      textCursor = 0;
    /**
     * Advances by 4 per drawIntro call while the bar shows (2 inside the branch, 2 after it). From
     * 0 the bar appears at 0, 4, ..., 68 (18 frames), then 72 selects the banner branch.
     */
    int      introProgress   = 0;               // Intro animation progress
    boolean       introPending    = true;            // Intro playing
    Image    logoImage       = null;            // Logo (iglogo.png)
    Image    arrowImage      = null;            // Title arrow (beatthis_arrow.png)
    Image    titleBanner     = null;            // Banner (beatthis.png)
    /**
     * Set in the banner branch of drawIntro, which makes the same call release the intro images
     * and switch scenes.
     */
    boolean       introFinished    = false;           // Intro complete flag
    public static boolean allWorldsCompleted;
    /**
     * 21 entries, one per KEY_ index 0-20 below. They are written on the event thread and read or
     * cleared on the game thread.
     */
    public boolean[] keyStates = {                                  // Current key states
        false, false, false, false, false, false, false, false, false, false,
        false, false, false, false, false, false, false, false, false, false, false
    };
    // Indices into keyStates
    public static byte KEY_0 = 0;
    public static byte KEY_1 = 1;
    public static byte KEY_2 = 2;
    public static byte KEY_3 = 3;
    public static byte KEY_4 = 4;
    public static byte KEY_5 = 5;
    public static byte KEY_6 = 6;
    public static byte KEY_7 = 7;
    public static byte KEY_8 = 8;
    public static byte KEY_9 = 9;
    public static byte KEY_STAR = 10;
    public static byte KEY_HASH = 11;
    /**
     * Navigation indices 12-16 receive the negative key codes -1 to -5 in keyPressed; the KEY_
     * fields are not final, so assigning one would remap it.
     */
    public static byte KEY_UP = 12;
    public static byte KEY_DOWN = 13;
    public static byte KEY_LEFT = 14;
    public static byte KEY_RIGHT = 15;
    public static byte KEY_FIRE = 16;
    public static byte KEY_SOFT_LEFT = 17;
    public static byte KEY_SOFT_RIGHT = 18;
    public static byte KEY_MENU = 19;
    public static byte KEY_CLEAR = 20;

    /**
     * Constructor - initialize canvas, graphics, and resources
     */
    public MainCanvas(Mobile3DevMIDlet midlet) {
        // Any exception in the constructor is swallowed silently, leaving the fields after the
        // failing step null and the game thread not started.
        try {
            this.midlet = midlet;
            // Must precede getWidth and getHeight so the sizes and the back buffer cover the whole
            // display.
            setFullScreenMode(true);

            screenWidth = getWidth();
            screenHeight = getHeight();
            backBuffer = Image.createImage(screenWidth, screenHeight);
            backGraphics = backBuffer.getGraphics();
            anyKeyDown = false;

            // Catches only IOException; a failed load skips the rest of this block, so music may
            // stay null or half filled.
            try {
                assetsReady = false;
                fontImage = Image.createImage("/ColourText8x9.png");
                fontImageFlipped = Image.createImage("/ColourText8x9R.png");
                menuImage = Image.createImage("/menu.png");
                // Binds text drawing to the back buffer, so all text reaches the screen only
                // through paint.
                elvidex.TextRenderer.setTarget(backGraphics, this);
                elvidex.TextRenderer.setFontImages(fontImageFlipped, fontImage);
                elvidex.TextRenderer.loadLanguageStrings("/FENGLISH.txt");
                elvidex.TextRenderer.loadLanguageKeys("/FENGLISH.txt");

                // Layout: 0-7 are numbered music tracks and 8-14 are effects; indices 10 and 11
                // load the same file.
                music = new elvidex.SoundPlayer[15];
                music[0] = new elvidex.SoundPlayer("/1.mid");
                music[1] = new elvidex.SoundPlayer("/2.mid");
                music[2] = new elvidex.SoundPlayer("/3.mid");
                music[3] = new elvidex.SoundPlayer("/4.mid");
                music[4] = new elvidex.SoundPlayer("/5.mid");
                music[5] = new elvidex.SoundPlayer("/6.mid");
                music[6] = new elvidex.SoundPlayer("/7.mid");
                music[7] = new elvidex.SoundPlayer("/8.mid");
                music[8] = new elvidex.SoundPlayer("/brick_collide.mid");
                music[9] = new elvidex.SoundPlayer("/game_over.mid");
                music[10] = new elvidex.SoundPlayer("/gravity_change.mid");
                music[11] = new elvidex.SoundPlayer("/gravity_change.mid");
                music[12] = new elvidex.SoundPlayer("/power_collect.mid");
                music[13] = new elvidex.SoundPlayer("/select_inv.mid");
                music[14] = new elvidex.SoundPlayer("/wall_hit.mid");
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Must run after music is built, because it calls applyMusicFlags, which dereferences
            // all 15 players.
            this.initGame();
            elapsedMs = 0L;
            // Timing starts after initGame and the asset loads, so elapsedMs does not include
            // loading time.
            startTimeMs = System.currentTimeMillis();
            renderer3D = new Graphics3D();

            // Two parallel lights, one for each effect
            keyLight = new Light();
            // Intensities use the 4096 = 1.0 scale: fill is 3686 (about 0.9) direct and 2867 (0.7)
            // ambient, key is 2867 direct and 1638 (0.4) ambient. Fill points along +z, key
            // halfway between +y and +z.
            fillLight = new Light();
            fillLight.setParallelLightDirection(new Vector3D(0, 0, 4096));
            fillLight.setParallelLightIntensity(3686);
            fillLight.setAmbientIntensity(2867);
            keyLight.setParallelLightDirection(new Vector3D(0, 1024, 1024));
            keyLight.setParallelLightIntensity(2867);
            keyLight.setAmbientIntensity(1638);

            // Setup rendering effects: two layers with different lighting
            frontEffect = new Effect3D(keyLight, 0, true, null);
            // Effect3D arguments are light, shading type 0, texture transparency on, and no toon
            // parameters.
            frontEffect.setTransparency(true);
            backEffect = new Effect3D(fillLight, 0, true, null);
            backEffect.setTransparency(true);

            // Started last, so every field the loop reads is already assigned when updateFrame
            // first runs.
            this.gameThread = new Thread(this);
            this.gameThread.start();
        }
        catch (Exception e) {
        }
    }

    /**
     * Main game loop - update, render, repaint, then sleep 10 ms
     */
    public void run() {
        // An exception in any step is printed and the loop carries on, so a failing scene is
        // retried every pass.
        do {
            try {
                this.updateFrame();
                this.renderFrame(this.backGraphics);
                this.repaint();
                // The 10 ms sleep is added on top of the frame's work, so the frame period is work
                // time plus 10 ms, not a fixed rate.
                Thread.sleep(10L);
            }
            catch (Exception e) { e.printStackTrace(); }
        }
        while (!quitRequested);
    }

    /**
     * Initialize all game systems and components
     */
    public void initGame() {
        try {
            // load must run before soundMode and startLevel are read below.
            saveData = new SaveData(this, "GAMEDATA");
            saveData.load();
            // Mode 0 turns both off, 1 enables music only, 2 effects only; any other value leaves
            // the PlayScene flags unchanged.
            switch (saveData.soundMode) {
                default:
                    break;
                case 0:
                    elvidex.PlayScene.musicOn = false;
                    elvidex.PlayScene.effectsOn = false;
                    break;
                case 1:
                    elvidex.PlayScene.musicOn = true;
                    elvidex.PlayScene.effectsOn = false;
                    break;
                case 2:
                    elvidex.PlayScene.musicOn = false;
                    elvidex.PlayScene.effectsOn = true;
            }

            applyMusicFlags();
            // Copied once here; later changes to saveData.startLevel are not reflected in this
            // field.
            startLevel = saveData.startLevel;

            // Set current scene to 0 (intro/logo)
            currentScene = 0;

            // Initialize 3D camera
            camera = new Camera(new Vector3D(0, 0, 300), new Vector3D(0, 0, -300), new Vector3D(0, 4096, 0));

            // Load textures
            try {
                // A failure on either texture is swallowed, leaving that texture and any after it
                // null.
                skyTexture = new Texture("/5thelement-jungle-lava-sky.BMP", true);
                groundTexture = new Texture("/watfall-icy-undwat-desert.BMP", true);

            } catch (Exception e) {}

            // Create scenes; index 0 is the intro drawn by drawIntro
            scenes = new Screen[12];
            // Scenes are built before worldState, playerState, balls[0], brickField and tutorial,
            // so those fields are still null while scene constructors run.
            scenes[1] = new TitleScreen(this);
            scenes[2] = new GameFlowScreen(this);
            // Kept in its own field as well as in scenes[3]; NameEntryScreen reaches the score
            // through gameScene.hud.
            this.gameScene = new elvidex.PlayScene(this);
            scenes[3] = this.gameScene;
            scenes[4] = new HelpDialog(this);
            scenes[5] = new MenuScreen(this);
            scenes[6] = new OptionsScreen(this);
            scenes[7] = new NameEntryScreen(this);
            scenes[8] = new MessageDialog(this);
            scenes[9] = new ScoreScreen(this);
            scenes[10] = new CreditsScreen(this);
            scenes[11] = new LanguageMenu(this);

            // Initialize game state systems
            this.worldState = new elvidex.PaddleScreen(this);
            this.playerState = new elvidex.MissileLauncher(this);
            this.balls[0] = new elvidex.BallController(this);
            this.brickField = new elvidex.BrickField(this);
            this.tutorial = new elvidex.TutorialScreen(this);
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Stop all playing MIDI tracks
     */
    public void stopMusic() {
        // Stops effects as well as music; throws NullPointerException if any player failed to
        // load.
        music[0].stop();
        music[1].stop();
        music[2].stop();
        music[3].stop();
        music[4].stop();
        music[5].stop();
        music[6].stop();
        music[7].stop();
        music[8].stop();
        music[9].stop();
        music[10].stop();
        music[11].stop();
        music[12].stop();
        music[13].stop();
        music[14].stop();
    }

    /**
     * Apply sound and music flags to playback
     */
    public void applyMusicFlags() {
        // Example: soundMode 1 gives musicOn true and effectsOn false, so players 0-7 are enabled
        // and 8-14 disabled.
        music[0].setEnabled(elvidex.PlayScene.musicOn);
        music[1].setEnabled(elvidex.PlayScene.musicOn);
        music[2].setEnabled(elvidex.PlayScene.musicOn);
        music[3].setEnabled(elvidex.PlayScene.musicOn);
        music[4].setEnabled(elvidex.PlayScene.musicOn);
        music[5].setEnabled(elvidex.PlayScene.musicOn);
        music[6].setEnabled(elvidex.PlayScene.musicOn);
        music[7].setEnabled(elvidex.PlayScene.musicOn);
        music[8].setEnabled(elvidex.PlayScene.effectsOn);
        music[9].setEnabled(elvidex.PlayScene.effectsOn);
        music[10].setEnabled(elvidex.PlayScene.effectsOn);
        music[11].setEnabled(elvidex.PlayScene.effectsOn);
        music[12].setEnabled(elvidex.PlayScene.effectsOn);
        music[13].setEnabled(elvidex.PlayScene.effectsOn);
        music[14].setEnabled(elvidex.PlayScene.effectsOn);
    }

    /**
     * Paint callback from host system - render backbuffer to screen
     */
    public void paint(Graphics graphics) {
        // Anchor 20 is TOP|LEFT, so the buffer's corner lands on the screen's corner; the black
        // fill covers any area the buffer does not.
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.drawImage(backBuffer, 0, 0, 20);
    }

    /**
     * Update game state (game logic, time tracking)
     */
    public void updateFrame() {
        elapsedMs = System.currentTimeMillis() - startTimeMs;
        // Scene 0 has no Screen object, so the intro takes no input and advances only from
        // drawIntro.
        if (currentScene != 0) {
            scenes[currentScene].handleInput();
        }
    }

    /**
     * Render the active scene into the given graphics
     */
    public void renderFrame(Graphics graphics) {
        // Clearing to black first means scenes draw over a blank frame rather than the previous
        // one.
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        if (currentScene == 0) {
            drawIntro(graphics);
        } else {
            scenes[currentScene].paint(graphics);
        }
    }

    /**
     * Called when key is pressed
     */
    public void keyPressed(int keyCode) {
        // Set for every key, mapped or not; an unmapped code changes only this flag.
        anyKeyDown = true;
        // Digit, '*' and '#' cases compare against character codes, which equal the MIDP numeric
        // key codes; the negative codes map -1 up, -2 down, -3 left, -4 right, -5 fire, -6 left
        // soft, -7 right soft, -8 clear and -11 menu.
        switch (keyCode) {
            default:
                break;
            case '0':
                keyStates[KEY_0] = true;
                break;
            case '1':
                keyStates[KEY_1] = true;
                break;
            case '2':
                keyStates[KEY_2] = true;
                break;
            case '3':
                keyStates[KEY_3] = true;
                break;
            case '4':
                keyStates[KEY_4] = true;
                break;
            case '5':
                keyStates[KEY_5] = true;
                break;
            case '6':
                keyStates[KEY_6] = true;
                break;
            case '7':
                keyStates[KEY_7] = true;
                break;
            case '8':
                keyStates[KEY_8] = true;
                break;
            case '9':
                keyStates[KEY_9] = true;
                break;
            case '*':
                keyStates[KEY_STAR] = true;
                break;
            case '#':
                keyStates[KEY_HASH] = true;
                break;
            case -7:
                keyStates[KEY_SOFT_RIGHT] = true;
                break;
            case -6:
                keyStates[KEY_SOFT_LEFT] = true;
                break;
            case -5:
                keyStates[KEY_FIRE] = true;
                break;
            case -4:
                keyStates[KEY_RIGHT] = true;
                break;
            case -3:
                keyStates[KEY_LEFT] = true;
                break;
            case -2:
                keyStates[KEY_DOWN] = true;
                break;
            case -1:
                keyStates[KEY_UP] = true;
                break;
            case -11:
                keyStates[KEY_MENU] = true;
                break;
            case -8:
                keyStates[KEY_CLEAR] = true;
        }

    }

    /**
     * Called when key is released
     */
    public void keyReleased(int keyCode) {
        // Cleared by any release, even while another key is down: press 2, press 4, release 2
        // leaves this false while keyStates[KEY_4] is still true.
        anyKeyDown = false;
        switch (keyCode) {
            default:
                break;
            case '0':
                keyStates[KEY_0] = false;
                break;
            case '1':
                keyStates[KEY_1] = false;
                break;
            case '2':
                keyStates[KEY_2] = false;
                break;
            case '3':
                keyStates[KEY_3] = false;
                break;
            case '4':
                keyStates[KEY_4] = false;
                break;
            case '5':
                keyStates[KEY_5] = false;
                break;
            case '6':
                keyStates[KEY_6] = false;
                break;
            case '7':
                keyStates[KEY_7] = false;
                break;
            case '8':
                keyStates[KEY_8] = false;
                break;
            case '9':
                keyStates[KEY_9] = false;
                break;
            case '*':
                keyStates[KEY_STAR] = false;
                break;
            case '#':
                keyStates[KEY_HASH] = false;
                break;
            case -7:
                keyStates[KEY_SOFT_RIGHT] = false;
                break;
            case -6:
                keyStates[KEY_SOFT_LEFT] = false;
                break;
            case -5:
                keyStates[KEY_FIRE] = false;
                break;
            case -4:
                keyStates[KEY_RIGHT] = false;
                break;
            case -3:
                keyStates[KEY_LEFT] = false;
                break;
            case -2:
                keyStates[KEY_DOWN] = false;
                break;
            case -1:
                keyStates[KEY_UP] = false;
                break;
            case -11:
                keyStates[KEY_MENU] = false;
                break;
            case -8:
                keyStates[KEY_CLEAR] = false;
        }

    }

    /**
     * Clear all keys at once
     */
    public void clearAllKeys() {
        // Resets all 21 entries and the any-key flag.
        anyKeyDown = false;
        keyStates[KEY_0] = false;
        keyStates[KEY_1] = false;
        keyStates[KEY_2] = false;
        keyStates[KEY_3] = false;
        keyStates[KEY_4] = false;
        keyStates[KEY_5] = false;
        keyStates[KEY_6] = false;
        keyStates[KEY_7] = false;
        keyStates[KEY_8] = false;
        keyStates[KEY_9] = false;
        keyStates[KEY_STAR] = false;
        keyStates[KEY_HASH] = false;
        keyStates[KEY_UP] = false;
        keyStates[KEY_DOWN] = false;
        keyStates[KEY_LEFT] = false;
        keyStates[KEY_RIGHT] = false;
        keyStates[KEY_FIRE] = false;
        keyStates[KEY_SOFT_LEFT] = false;
        keyStates[KEY_SOFT_RIGHT] = false;
        keyStates[KEY_MENU] = false;
        keyStates[KEY_CLEAR] = false;
    }

    /**
     * Check if key is currently held
     */
    public boolean isKeyHeld(int keyCode) {
        // Takes a KEY_ index, not a raw key code; values outside 0-20 throw
        // ArrayIndexOutOfBoundsException. An entry stays true until release or until a caller
        // clears it, which is how NameEntryScreen gets one step per press.
        if (keyStates[keyCode]) {
            return true;
        }
        return false;
    }

    /**
     * Reports only the last press or release event, as set in keyPressed and keyReleased.
     */
    public boolean isAnyKeyHeld() {
        if (anyKeyDown) {
            return true;
        }
        return false;
    }

    /**
     * Called when canvas gains focus
     */
    public void showNotify() {
        // Resets the PlayScene menu selection each time the canvas is shown, and asks for garbage
        // collection twice.
        elvidex.PlayScene.menuIndex = 0;
        Runtime.getRuntime().gc();
        System.gc();
    }

    /**
     * Called when canvas loses focus - pause game
     */
    public void hideNotify() {
        Runtime.getRuntime().gc();
        System.gc();
        // Pauses only during scene 3 and only once: it saves PlayScene.state into prevState, sets
        // state 4, puts worldState's five view fields at fixed values and stops all sound.
        if (!wasHidden && currentScene == 3) {
            wasHidden = true;
            elvidex.PlayScene.prevState = elvidex.PlayScene.state;
            elvidex.PlayScene.state = 4;
            worldState.yaw = 0;
            worldState.pitch = -90;
            worldState.shift = 0;
            worldState.lift = -50;
            worldState.depth = -100;
            stopMusic();
        }

        // Runs whether or not the pause step above ran.
        elvidex.PlayScene.menuIndex = 0;
    }

    /**
     * Render intro animation (logo, progress bar)
     */
    public void drawIntro(Graphics graphics) {
        // Reloads all three images on every intro frame; a failed load leaves that field null, and
        // the draw below then throws into the second catch.
        try {
            logoImage = Image.createImage("/iglogo.png");
            titleBanner = Image.createImage("/beatthis.png");
            arrowImage = Image.createImage("/beatthis_arrow.png");
        }
        catch (Exception e) {}

        try {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            // Anchor 1|2 is HCENTER|VCENTER, so the logo is centred on the screen.
            graphics.drawImage(logoImage, screenWidth / 2, screenHeight / 2, 1 | 2);
            // introPending is only ever true in this class, so progress alone decides between the
            // bar and the banner.
            if (introProgress < 70 && introPending) {
                graphics.setColor(255, 0, 0);
                if (introProgress >= 0) {
                    // The bar uses fixed pixel positions: it fills from x 28 to the pre-increment
                    // progress (at most 68) inside a 70-pixel outline drawn afterwards.
                    graphics.fillRect(28, 120, introProgress, 10);
                }

                introProgress += 2;
                if (introProgress > 100) {
                    introProgress = 100;
                }

                graphics.setColor(255, 255, 255);
                graphics.drawRect(28, 120, 70, 10);
            } else {
                // Each clip limits the following image to a fixed rectangle; the second arrow is
                // drawn at y 32 under the 66-100 clip, so only its lower part shows.
                graphics.setClip(128, 60, 11, 105);
                graphics.drawImage(titleBanner, 128, 60, 20);
                graphics.setClip(148, 66, 15, 34);
                graphics.drawImage(arrowImage, 148, 66, 20);
                graphics.setClip(148, 66, 15, 34);
                graphics.drawImage(arrowImage, 148, 32, 20);
                // The banner branch runs on only one call, because that same call switches to
                // scene 11 below.
                introFinished = true;
            }

            introProgress += 2;
        } catch (Exception e) {}

        if (introFinished) {
            logoImage = null;
            arrowImage = null;
            titleBanner = null;
            // Restores the full clip, since later scenes draw with the same Graphics and would
            // otherwise inherit the narrow arrow clip.
            graphics.setClip(0, 0, screenWidth, screenHeight);
            // The intro always hands over to scene 11, not to the title screen at index 1.
            currentScene = 11;
        }

    }
}
