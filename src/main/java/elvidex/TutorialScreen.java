/*
 * Runs a twelve-stage interactive tutorial on top of the shared game canvas, moving to the next
 * lesson as the player presses the keys each lesson asks for. A host calls update once per frame
 * to read key state from the canvas and advance stage, phase and the display flags. It then calls
 * paint to draw the blinking arrow, the item indicator and a wrapped instruction box chosen by the
 * current stage and phase. Both methods share the same fields, so paint only shows what the latest
 * update left behind. Lessons act on the game directly through the canvas's world state, first
 * ball, brick field, HUD and player state. The last lesson hands control back to the canvas by
 * switching its scene.
 */
package elvidex;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import elrelix.MainCanvas;

/**
 * Tracks progress as a stage from 1 to 12 plus a phase within it. Phase -1 is the opening prompt
 * and is used only in stage 1. Phase 1 is the lesson in which the player acts. Phase 2 shows the
 * result text and waits for fire before the next stage.
 */
public class TutorialScreen {

    // States and flags
    int stage;
    /**
     * Set to 1 on every stage change. Inside update it is raised to 2 only by stages 1 to 4, 6 and
     * 9 to 12.
     */
    int phase;
    /**
     * Counts every update call and is zeroed on each stage change and on some phase changes.
     */
    int frameCount;
    /**
     * Frame counter for timed waits. Stage 6 waits past 30, stage 9 counts to 20, stage 10 to 30,
     * stage 11 to 50 and stage 12 to 40 before phase 2. In stage 9, paint also uses it to blink
     * the item icon.
     */
    int stepCounter;
    /**
     * When true, paint draws the dark instruction box and its text. Lessons clear it while the
     * player acts and set it again in phase 2.
     */
    boolean drawLines;
    boolean ready;
    /**
     * Set once the player has started the lesson's action. Stages 3, 4, 6, 8, 9, 11 and 12 run
     * their per-frame effect or timer only while it is true.
     */
    boolean animating;
    /**
     * Stage 12 records a down press (KEY_8 or KEY_DOWN) here and an up press in rightPressed. Its
     * timer starts only after both have been seen.
     */
    boolean leftPressed;
    boolean rightPressed;
    /**
     * Becomes true on the first fire press within a lesson. Most lesson keys are ignored until
     * then, and blinking runs only while it is set.
     */
    boolean active;
    /**
     * Stage 10 cycles this through 0 to 3 with the star key. Paint uses it to index the HUD item
     * images, and reaching 3 locks the choice.
     */
    int digitIndex;
    /**
     * Set when digitIndex reaches 3 in stage 10; after that the star key no longer changes the
     * choice.
     */
    boolean locked;
    /**
     * Set in stage 10 when a fire press is accepted after the lock, and cleared on entry to stage
     * 10.
     */
    boolean scored;

    // Animation timers
    int blinkTimer = 0;
    /**
     * Flipped every fifth frame of blinkTimer while active; the arrow is drawn only on frames
     * where it is true.
     */
    boolean blinkOn;

    // Flags
    boolean showArrow;
    /**
     * Carries progress from stage 5 to stage 9. Stage 5 raises it from 0 to 1, stage 7 from 1 to
     * 2, stage 8 from 2 to 3 and stage 9 from 3 to 4. Each step happens only when the value left
     * by the previous stage matches. Stage 1 zeroes it on every frame, so the chain starts from 0.
     */
    int subStep;
    boolean done;
    /**
     * Set when stage 10's final fire press empties the HUD count. It switches paint's stage-10
     * indicator to the dim image and stops update from pinning subStep to 6.
     */
    boolean cleared; 

    // Text
    String[] lines = null;
    /**
     * Recomputed by paint from the wrapped line count. bottomY is where the cross image is drawn
     * and textHeight is the clip height of the box.
     */
    int bottomY;
    int textHeight = 0;

    // Resources
    Image background;
    /**
     * One sprite serves every arrow. Its reference pixel is the image centre, so each rotation set
     * by setTransform keeps the arrow centred on the position given.
     */
    Sprite arrowSprite;
    Image crossImage;
    Image ankleImage;
    /**
     * Shared canvas supplying screen size, key states, world state, balls, brick field, HUD and
     * scene control. It must be assigned before initialize runs.
     */
    MainCanvas game;


    /**
     * Returns the tutorial to stage 1, phase -1 and rebuilds the overlay image and sprite. Unlike
     * resetState, it also calls playerState.update and loads the images from the resources again.
     */
    public void initialize() {
        subStep = 0;
        done = false;
        game.playerState.update();

        stage = 1;
        phase = -1;
        frameCount = 0;
        stepCounter = 0;
        blinkTimer = 0;
        blinkOn = false;

        drawLines = true;
        ready = false;
        animating = false;
        active = false;
        showArrow = true;

        cleared = false;
        digitIndex = 0;
        leftPressed = false;
        rightPressed = false;
        locked = false;

        // One ARGB int per screen pixel, so the overlay covers the whole screen even though paint
        // shows only the box part through a clip.
        int[] pixels = new int[game.screenWidth * game.screenHeight];
        try {
            // Fill semi-transparent background
            for (int i = 0; i < game.screenWidth * game.screenHeight; i++) {
                // The top byte 0xB3 is alpha, 179 out of 255. With processAlpha true, the overlay
                // darkens the game underneath without hiding it.
                pixels[i] = 0xB3101010;
            }
            // Create background image
            background = Image.createRGBImage(pixels, game.screenWidth, game.screenHeight, true);

            // Load images
            Image arrowImg = Image.createImage("/Arrow.png");
            crossImage = Image.createImage("/Cross.png");
            ankleImage = Image.createImage("/anklerod.png");

            // Set up arrow sprite
            arrowSprite = new Sprite(arrowImg);
            // The centre comes from integer division, so odd sizes round down; a 15 by 9 image
            // gives a reference pixel of (7, 4).
            arrowSprite.defineReferencePixel(
                arrowImg.getWidth() / 2,
                arrowImg.getHeight() / 2
            );
        } catch (Exception e) {
            // ignore initialization errors
        }
    }


    /**
     * Stores the canvas before calling initialize, because initialize reads its screen size and
     * player state at once.
     */
    public TutorialScreen(MainCanvas mainCanvas) {
        this.game = mainCanvas;
        initialize();
    }

    // Per-frame logic
    public void update() {
        // Advances on every call, whatever the stage or phase.
        frameCount++;

        // Each case follows one pattern. In phase 1 a fire press arms the lesson, then the
        // lesson's keys act on the world. In phase 2 a fire press moves to the next stage and
        // resets the per-stage flags.
        switch (stage) {
            // Stage 1: move left
            case 1:
                // Zeroing subStep on every frame of stage 1 means stage 5 always finds it at 0.
                subStep = 0;
                if (phase == -1) {
                    // The fire entry in keyStates is cleared as the prompt is dismissed, so the
                    // same press is consumed here before phase 1 looks at fire.
                    if (game.isKeyHeld(game.KEY_FIRE)) {
                        phase = 1;
                        game.keyStates[game.KEY_FIRE] = false;
                    }
                } else if (phase == 1) {
                    // The left check runs before the fire check below. On the frame fire first
                    // sets active, left is not yet honoured; from the next frame, holding left or
                    // 4 steers left.
                    if (active && (game.isKeyHeld(game.KEY_LEFT) || game.isKeyHeld(game.KEY_4))) {
                        showArrow = false;
                        game.worldState.steerDirection = 0;
                        // The lesson ends once the paddle is within 10 units of leftLimit. With
                        // leftLimit 0, paddleX 9 advances the phase, while paddleX 10 keeps
                        // nudging.
                        if (game.worldState.paddleX < game.worldState.leftLimit + 10) {
                            phase++;
                        } else {
                            // Nudges only while serveMode is below 1. Each held frame raises
                            // nudgeLevel by one up to 4, sets a leftward direction and restarts
                            // nudgeTimer at 0.
                            if (game.worldState.serveMode < 1) {
                                if (game.worldState.nudgeLevel < 4) {
                                    game.worldState.nudgeLevel++;
                                }
                                game.worldState.nudgeDirX = -1;
                                game.worldState.nudgeTimer = 0;
                            }
                        }
                    }

                    // Blink arrow while active
                    blinkTimer++;
                    // With the % 5 test, blinkOn flips when blinkTimer is 5, 10, 15 and so on, so
                    // the arrow shows for five frames and hides for five.
                    if (active && blinkTimer % 5 == 0) {
                        blinkOn = !blinkOn;
                    }
                    // Fire arms the lesson. It hides the text box and makes the arrow visible at
                    // once instead of waiting for the next blink.
                    if (game.isKeyHeld(game.KEY_FIRE)) {
                        drawLines = false;
                        blinkOn = true;
                        active = true;
                        showArrow = true;
                    }
                } else if (phase == 2) {
                    drawLines = true;
                    if (game.isKeyHeld(game.KEY_FIRE)) {
                        game.keyStates[game.KEY_FIRE] = false;
                        // Each stage change calls worldState.update and balls[0].update and
                        // returns every per-stage flag to its starting value, so the next lesson
                        // begins from the same settings each time.
                        stage = 2; phase = 1;
                        game.worldState.update();
                        game.balls[0].update();
                        frameCount = 0;
                        stepCounter = 0; drawLines = true; blinkTimer = 0;
                        blinkOn = false; active = false; showArrow = true;
                    }
                }
                break;

            // Stage 2: move right
            case 2:
                if (phase == 1) {
                    // Mirrors stage 1 using right or 6 and steerDirection 1, but with a fixed
                    // threshold. paddleX above 45 finishes the lesson, so 46 advances while 45
                    // keeps nudging right.
                    if (active && (game.isKeyHeld(game.KEY_RIGHT) || game.isKeyHeld(game.KEY_6))) {
                        showArrow = false; drawLines = false;
                        game.worldState.steerDirection = 1;
                        if (game.worldState.paddleX > 45) {
                            phase++;
                        } else if (game.worldState.serveMode < 1) {
                            // ── Player Nudge Right ──
                            if (game.worldState.nudgeLevel < 4) {
                                game.worldState.nudgeLevel++;
                            }
                            game.worldState.nudgeDirX = 1;
                            game.worldState.nudgeTimer = 0;
                        }
                    }
                    blinkTimer++;
                    if (active && blinkTimer % 5 == 0) blinkOn = !blinkOn;
                    if (game.isKeyHeld(game.KEY_FIRE)) { drawLines = false; blinkOn = true; active = true; showArrow = true; }
                } else if (phase == 2) {
                    drawLines = true;
                    if (game.isKeyHeld(game.KEY_FIRE)) {
                        game.keyStates[game.KEY_FIRE] = false;
                        stage = 3; phase = 1;
                        game.worldState.update();
                        game.balls[0].update();
                        frameCount = 0;
                        stepCounter = 0; drawLines = true; blinkTimer = 0;
                        blinkOn = false; active = false; showArrow = true;
                    }
                }
                break;

            // Stage 3: speed up
            case 3:
                if (phase == 1) {
                    // Each held frame with serveMode below 1 adds 3 to paddleSpeed, with no cap in
                    // this stage; holding for three frames from 0 gives 9.
                    if (active && (game.isKeyHeld(game.KEY_UP) || game.isKeyHeld(game.KEY_2))) {
                        showArrow = false; drawLines = false; animating = true;
                        if (game.worldState.serveMode < 1) game.worldState.paddleSpeed += 3;
                    }
                    if (animating) {
                        // Once started, the ball moves every frame by paddleSpeed shifted left 12
                        // bits, whether or not the key is still held. Speed 3 adds 12288 per frame
                        // and speed 9 adds 36864. The phase ends once posZ passes 745472.
                        game.balls[0].posZ += (game.worldState.paddleSpeed << 12);
                        if (game.balls[0].posZ > 745472) phase++;
                    }
                    blinkTimer++;
                    if (active && blinkTimer % 5 == 0) blinkOn = !blinkOn;
                    if (game.isKeyHeld(game.KEY_FIRE)) { drawLines = false; blinkOn = true; active = true; showArrow = true; }
                } else if (phase == 2) {
                    drawLines = true;
                    if (game.isKeyHeld(game.KEY_FIRE)) {
                        game.keyStates[game.KEY_FIRE] = false;
                        stage = 4; phase = 1;
                        game.worldState.update();
                        game.balls[0].update();
                        frameCount = 0;
                        stepCounter = 0; drawLines = true; blinkTimer = 0;
                        blinkOn = false; active = false; showArrow = true; animating = false;
                    }
                }
                break;

            // Stage 4: slow down
            case 4:
                if (phase == 1) {
                    // Down or 8 lowers paddleSpeed by 3 per held frame while serveMode is below 1,
                    // and the speed may go negative.
                    if (active && (game.isKeyHeld(game.KEY_DOWN) || game.isKeyHeld(game.KEY_8))) {
                        showArrow = false; drawLines = false; animating = true;
                        if (game.worldState.serveMode < 1) game.worldState.paddleSpeed -= 3;
                    }
                    if (animating) {
                        // With a negative speed posZ shrinks; speed -6 subtracts 24576 per frame.
                        // The phase ends once posZ drops below 72 * 1024, which is 73728.
                        game.balls[0].posZ += (game.worldState.paddleSpeed << 12);
                        if (game.balls[0].posZ < 72 * 1024) phase++;
                    }
                    blinkTimer++;
                    if (active && blinkTimer % 5 == 0) blinkOn = !blinkOn;
                    if (game.isKeyHeld(game.KEY_FIRE)) { drawLines = false; blinkOn = true; active = true; showArrow = true; }
                } else if (phase == 2) {
                    drawLines = true;
                    if (game.isKeyHeld(game.KEY_FIRE)) {
                        game.keyStates[game.KEY_FIRE] = false;
                        stage = 5; phase = 1;
                        game.worldState.update();
                        game.balls[0].update();
                        frameCount = 0;
                        stepCounter = 0; drawLines = true; blinkTimer = 0;
                        blinkOn = false; active = false; showArrow = true; animating = false;
                    }
                }
                break;

            // Stage 5: fire key
            case 5:
                if (phase == 1) {
                    // On the first fire or 5 press active is still false, so only the arming check
                    // below runs. A later press with subStep 0 pauses the ball and raises subStep
                    // to 1, which stage 7 requires.
                    if (active && (game.isKeyHeld(game.KEY_FIRE) || game.isKeyHeld(game.KEY_5))) {
                        if (subStep == 0) {
                            subStep++;
                            showArrow = false; animating = true;
                            game.balls[0].paused = true;
                            drawLines = false;
                            // Both action keys are cleared so that one press counts once.
                            game.keyStates[game.KEY_FIRE] = false;
                            game.keyStates[game.KEY_5] = false;
                        }
                    }
                    blinkTimer++;
                    if (active && blinkTimer % 5 == 0) blinkOn = !blinkOn;
                    // Unlike stages 1 to 4, the 5 key also arms this stage, and both keys are
                    // cleared after arming.
                    if (game.isKeyHeld(game.KEY_FIRE) || game.isKeyHeld(game.KEY_5)) {
                        drawLines = false; blinkOn = true; active = true; showArrow = true;
                        game.keyStates[game.KEY_FIRE] = false;
                        game.keyStates[game.KEY_5] = false;
                    }
                } else if (phase == 2) {
                    drawLines = true;
                    if (game.isKeyHeld(game.KEY_FIRE)) {
                        game.keyStates[game.KEY_FIRE] = false;
                        stage = 6; phase = 1;
                        game.worldState.update();
                        game.balls[0].update();
                        frameCount = 0;
                        stepCounter = 0; drawLines = true; blinkTimer = 0;
                        blinkOn = false; active = false; showArrow = true; animating = false;
                    }
                }
                break;

            // Stage 6: speed up and slow down
            case 6:
                if (phase == 1) {
                    // Unlike stages 3 and 4, serveMode is not checked here. Each direction clamps
                    // paddleSpeed to the range -9 to 9. Holding up and down on one frame cancels
                    // out: 6 goes to 9 and back to 6.
                    if (active) {
                        if (game.isKeyHeld(game.KEY_UP) || game.isKeyHeld(game.KEY_DOWN)
                                || game.isKeyHeld(game.KEY_2) || game.isKeyHeld(game.KEY_8)) {
                            showArrow = false; drawLines = false; animating = true;
                            if (game.isKeyHeld(game.KEY_UP) || game.isKeyHeld(game.KEY_2)) {
                                // From 6 one up frame gives 9; from 9 another gives 12, which the
                                // clamp cuts back to 9.
                                game.worldState.paddleSpeed += 3;
                                if (game.worldState.paddleSpeed > 9) game.worldState.paddleSpeed = 9;
                            }
                            if (game.isKeyHeld(game.KEY_DOWN) || game.isKeyHeld(game.KEY_8)) {
                                game.worldState.paddleSpeed -= 3;
                                if (game.worldState.paddleSpeed < -9) game.worldState.paddleSpeed = -9;
                            }
                        }
                    }
                    if (animating) {
                        // Counts frames from the first key press. The phase ends on the first
                        // frame after 30 where paddleSpeed is not 0, so a speed of exactly 0 keeps
                        // the lesson open.
                        stepCounter++;
                        if (stepCounter > 30 && game.worldState.paddleSpeed != 0) {
                            phase++; frameCount = 0; stepCounter = 0;
                        }
                    }
                    blinkTimer++;
                    if (active && blinkTimer % 5 == 0) blinkOn = !blinkOn;
                    if (game.isKeyHeld(game.KEY_FIRE)) {
                        drawLines = false; blinkOn = true; active = true; showArrow = true;
                        game.keyStates[game.KEY_FIRE] = false;
                    }
                } else if (phase == 2) {
                    drawLines = true;
                    if (game.isKeyHeld(game.KEY_FIRE)) {
                        game.keyStates[game.KEY_FIRE] = false;
                        // paddleSpeed is read before worldState.update and written back after it,
                        // so the speed chosen in this lesson carries into stage 7 whatever update
                        // does. The ball's posY is then set to 204800.
                        int savedSpeed = game.worldState.paddleSpeed;
                        stage = 7; phase = 1; game.worldState.update();
                        game.balls[0].update();
                        frameCount = 0; stepCounter = 0; drawLines = true; blinkTimer = 0;
                        blinkOn = false; active = false; showArrow = true; animating = false;
                        game.worldState.paddleSpeed = savedSpeed;
                        game.balls[0].posY = 204800;
                    }
                }
                break;

            // Stage 7: launch with a direction
            case 7:
                if (phase == 1) {
                    // The launch needs subStep 1 from stage 5. An armed fire press, or the 5 key
                    // alone without arming, pauses the ball, sets moveDirection to 1 and raises
                    // subStep to 2.
                    if (subStep == 1 && ((active && (game.isKeyHeld(game.KEY_FIRE))) || game.isKeyHeld(game.KEY_5))) {
                        subStep++;
                        showArrow = false; drawLines = false;
                        game.balls[0].paused = true;
                        game.balls[0].moveDirection = 1;
                    }
                    blinkTimer++;
                    if (active && blinkTimer % 5 == 0) blinkOn = !blinkOn;
                    // Arming here needs subStep above 0, so fire cannot arm this lesson if stage 5
                    // never raised it.
                    if (game.isKeyHeld(game.KEY_FIRE) && subStep > 0) {
                        drawLines = false; blinkOn = true; active = true; showArrow = true;
                        game.keyStates[game.KEY_FIRE] = false;
                    }
                } else if (phase == 2) {
                    drawLines = true;
                    // Leaving stage 7 also requires subStep 2, so the fire press in phase 2 is
                    // honoured only after the launch step has run.
                    if (game.isKeyHeld(game.KEY_FIRE) && subStep == 2) {
                        game.keyStates[game.KEY_FIRE] = false;
                        stage = 8; phase = 1; game.worldState.update();
                        game.balls[0].update(); game.brickField.update();
                        frameCount = 0; stepCounter = 0; drawLines = true; blinkTimer = 0;
                        blinkOn = false; active = false; showArrow = true; animating = false;
                    }
                }
                break;

            // Stage 8: catch a power-up
            case 8:
                if (phase == 1) {
                    // Needs subStep 2 from stage 7. The action pauses the ball, starts animating
                    // and raises subStep to 3 for stage 9.
                    if (subStep == 2 && ((active && (game.isKeyHeld(game.KEY_FIRE))) || game.isKeyHeld(game.KEY_5))) {
                        showArrow = false; drawLines = false;
                        game.balls[0].paused = true;
                        animating = true; subStep++;
                    }
                    if (animating) {
                        // While animating, a pending expand in the player state is moved to
                        // worldState.expanding and the pending flag is cleared, so each request is
                        // handed over once.
                        if (game.playerState.expandPending) { game.worldState.expanding = true; game.playerState.expandPending = false; }
                    }
                    blinkTimer++;
                    if (active && blinkTimer % 5 == 0) blinkOn = !blinkOn;
                    if (game.isKeyHeld(game.KEY_FIRE)) {
                        drawLines = false; blinkOn = true; active = true; showArrow = true;
                        game.keyStates[game.KEY_FIRE] = false;
                    }
                } else if (phase == 2) {
                    drawLines = true;
                    if (game.isKeyHeld(game.KEY_FIRE)) {
                        game.keyStates[game.KEY_FIRE] = false;
                        stage = 9; phase = 1; game.worldState.update();
                        game.balls[0].update(); game.brickField.update();
                        frameCount = 0; stepCounter = 0; drawLines = true; blinkTimer = 0;
                        blinkOn = false; active = false; showArrow = true; animating = false;
                    }
                }
                break;

            // Stage 9: item catching
            case 9:
                if (phase == 1) {
                    // Needs subStep 3 from stage 8, reached by an armed fire press or by 5. The
                    // action pauses the ball, starts animating and raises subStep to 4.
                    if ((subStep == 3 && ((active && game.isKeyHeld(game.KEY_FIRE)) ||
                            (game.isKeyHeld(game.KEY_5) && subStep == 3)))) {
                        showArrow = false; drawLines = false;
                        game.balls[0].paused = true;
                        animating = true; subStep++;
                    }
                    if (animating) {
                        // Counting starts only once playerState.horizontalCollected is true, and
                        // phase 2 follows on the 20th such frame. If it first reads true on frame
                        // 100 and stays true, phase 2 begins on frame 119.
                        if (game.playerState.horizontalCollected) {
                            stepCounter++;
                            if (stepCounter == 20) { phase = 2; frameCount = 0; stepCounter = 0; drawLines = true; }
                        }
                    }
                    blinkTimer++;
                    if (active && blinkTimer % 5 == 0) blinkOn = !blinkOn;
                    if (game.isKeyHeld(game.KEY_FIRE)) {
                        drawLines = false; blinkOn = true; active = true; showArrow = true;
                        game.keyStates[game.KEY_FIRE] = false;
                    }
                } else if (phase == 2) {
                    drawLines = true;
                    if (game.isKeyHeld(game.KEY_FIRE)) {
                        game.keyStates[game.KEY_FIRE] = false;
                        stage = 10; phase = 1; game.worldState.update();
                        game.balls[0].update(); game.brickField.update();
                        frameCount = 0; stepCounter = 0; drawLines = true; blinkTimer = 0;
                        blinkOn = false; active = false; showArrow = true; animating = false;
                        // digitIndex, locked and scored are used only by stage 10, so they are
                        // reset on entry to it.
                        digitIndex = 0; locked = false; scored = false;
                    }
                }
                break;

            // Stage 10: item selection with the star key
            case 10:
                if (phase == 1) {
                    // After the lock and until cleared, subStep is pinned to 6 on every frame. One
                    // accepted fire press then brings it to 7 and completes the selection.
                    if (locked && !cleared) subStep = 6;
                    if (locked && active) {
                        // Starting from subStep 6, one press gives 7, which is above 6. The HUD
                        // count in slot 3 drops to 0, cleared is set and
                        // worldState.startTransition(1) is called. The subStep < 7 test then
                        // ignores later presses.
                        if ((game.isKeyHeld(game.KEY_FIRE) || game.isKeyHeld(game.KEY_5)) && subStep < 7) {
                            drawLines = false; scored = true; subStep++;
                            game.worldState.update();
                            if (subStep > 6) {
                                game.gameScene.hud.counts[3] = 0; cleared = true; game.worldState.startTransition(1);
                            }
                            game.keyStates[game.KEY_FIRE] = false;
                            game.keyStates[game.KEY_5] = false;
                        }
                    }
                    // The star key steps digitIndex through 0, 1, 2 and 3, wrapping with % 4. Only
                    // the step to 1 clears the star entry, so later steps can repeat on
                    // consecutive frames while the key is held. Reaching 3 locks the choice and
                    // shows the text box again.
                    if (game.isKeyHeld(game.KEY_STAR) && !locked) {
                        // Sets the HUD count in slot 3 to 1 on every star step before the lock.
                        game.gameScene.hud.counts[3] = 1;
                        digitIndex = (digitIndex + 1) % 4;
                        if (digitIndex == 1) game.keyStates[game.KEY_STAR] = false;
                        if (digitIndex == 3) { locked = true; drawLines = true; }
                    }
                    if (game.isKeyHeld(game.KEY_FIRE)) {
                        // This fire branch also raises subStep. Before the lock nothing in this
                        // stage reads it. After the lock, the pin above resets it to 6 on the next
                        // frame while not cleared.
                        drawLines = false; blinkOn = true; active = true; showArrow = true; subStep++;
                        game.keyStates[game.KEY_FIRE] = false;
                    }
                    // Phase 2 comes after 30 frames with serveMode equal to 1. The counter is not
                    // reset on other frames, so the 30 frames need not be consecutive.
                    if (game.worldState.serveMode == 1) {
                        stepCounter++;
                        if (stepCounter == 30) { phase = 2; frameCount = 0; stepCounter = 0; drawLines = true; }
                    }
                    blinkTimer++;
                    if (active && blinkTimer % 5 == 0) blinkOn = !blinkOn;
                } else if (phase == 2) {
                    drawLines = true;
                    if (game.isKeyHeld(game.KEY_FIRE)) {
                        game.keyStates[game.KEY_FIRE] = false;
                        stage = 11; phase = 1; game.worldState.update();
                        game.balls[0].update(); game.brickField.update();
                        frameCount = 0; stepCounter = 0; drawLines = true; blinkTimer = 0;
                        blinkOn = false; active = false; showArrow = true; animating = false;
                    }
                }
                break;

            // Stage 11: switch gravity
            case 11:
                if (phase == 1) {
                    // An armed star press puts the ball at fixed posY and posZ, sets captured and
                    // asks the brick field to settle. The star entry is cleared so that each press
                    // acts once.
                    if (active && game.isKeyHeld(game.KEY_STAR)) {
                        game.balls[0].posY = -532480;
                        game.balls[0].posZ = 204800;
                        showArrow = false; drawLines = false;
                        game.worldState.captured = true; animating = true;
                        game.brickField.settleBricks();
                        game.keyStates[game.KEY_STAR] = false;
                    }
                    // Phase 2 follows 50 frames after the first accepted star press.
                    if (animating) {
                        stepCounter++;
                        if (stepCounter == 50) { phase++; stepCounter = 0; }
                    }
                    blinkTimer++;
                    if (active && blinkTimer % 5 == 0) blinkOn = !blinkOn;
                    if (game.isKeyHeld(game.KEY_FIRE)) {
                        drawLines = false; blinkOn = true; active = true; showArrow = true;
                        game.keyStates[game.KEY_FIRE] = false;
                    }
                } else if (phase == 2) {
                    drawLines = true;
                    if (game.isKeyHeld(game.KEY_FIRE)) {
                        game.keyStates[game.KEY_FIRE] = false;
                        stage = 12; phase = 1; game.worldState.update();
                        game.balls[0].update();
                        frameCount = 0; stepCounter = 0; drawLines = true; blinkTimer = 0;
                        blinkOn = false; active = false; showArrow = true; animating = false;
                    }
                }
                break;

            // Stage 12: pitch control
            case 12:
                if (phase == 1) {
                    // Keys 2 and 8 need the lesson armed, but up and down act even before active
                    // is set.
                    if ((active && (game.isKeyHeld(game.KEY_2) || game.isKeyHeld(game.KEY_8)))
                            || game.isKeyHeld(game.KEY_UP) || game.isKeyHeld(game.KEY_DOWN)) {
                        showArrow = false;
                        drawLines = false;
                        if (game.isKeyHeld(game.KEY_8) || game.isKeyHeld(game.KEY_DOWN)) {
                            // Down lowers pitch by 5 only while captured and above -50; from -45
                            // one step gives -50, and further presses then leave it there.
                            if (game.worldState.captured && game.worldState.pitch > -50) {
                            	game.worldState.pitch -= 5;
                            }
                            // The direction flag is set even when captured is false and pitch does
                            // not move.
                            leftPressed = true;
                        }
                        if (game.isKeyHeld(game.KEY_2) || game.isKeyHeld(game.KEY_UP)) {
                            // Up raises pitch by 5 only while captured and below -10; from -15 one
                            // step gives -10, and it stops there.
                            if (game.worldState.captured && game.worldState.pitch < -10) {
                            	game.worldState.pitch += 5;
                            }
                            rightPressed = true;
                        }
                        // Once both directions have been seen, a 40-frame timer starts; later
                        // presses do not restart it.
                        if (leftPressed && rightPressed) animating = true;
                    }
                    if (animating) {
                        stepCounter++;
                        if (stepCounter == 40) { animating = false; phase++; stepCounter = 0; }
                    }
                    blinkTimer++;
                    if (active && blinkTimer % 5 == 0) blinkOn = !blinkOn;
                    if (game.isKeyHeld(game.KEY_FIRE)) {
                        drawLines = false; blinkOn = true; active = true; showArrow = true;
                        game.keyStates[game.KEY_FIRE] = false;
                    }
                } else if (phase == 2) {
                    drawLines = true;
                    if (game.isKeyHeld(game.KEY_FIRE)) {
                        game.keyStates[game.KEY_FIRE] = false;
                        // Ending the tutorial hands the canvas back to normal play. The tutorial
                        // flags are switched, a start level of 0 becomes 1, the scene is set to 2
                        // and music stops. stage stays 12, so starting the tutorial again needs
                        // resetState or initialize.
                        game.inTutorial = false; game.tutorialFinished = true;
                        if (game.startLevel == 0) game.startLevel = 1;
                        game.currentScene = 2;
                        phase = 1; game.worldState.update();
                        game.balls[0].update();
                        frameCount = 0; stepCounter = 0; drawLines = true; blinkTimer = 0;
                        blinkOn = false; active = false; showArrow = true; animating = false;
                        game.stopMusic(); cleared = false;
                    }
                }
                break;

            default:
                // other stages
                break;
        }
    }

    /**
     * Returns the progress fields to stage 1, phase -1 without loading images or touching the game
     * world. cleared, done and scored are left as they are.
     */
    public void resetState() {
        stage = 1; phase = -1; frameCount = 0; stepCounter = 0; blinkTimer = 0;
        blinkOn = false; drawLines = true; ready = false;
        animating = false; active = false; showArrow = true;
        digitIndex = 0; rightPressed = false;
        leftPressed = false; locked = false; subStep = 0;
    }

    // Drawing routine
    public void paint(Graphics g) {
        // Arrows are drawn only on blink frames and only while the lesson shows them. Stages 5 and
        // 7 to 11 have no case here and never draw one.
        if (blinkOn && showArrow) {
            switch (stage) {
                case 1:
                    arrowSprite.setTransform(Sprite.TRANS_ROT180);
                    // Stage 1 turns the arrow 180 degrees and centres it 50 pixels left of and 30
                    // pixels above the screen centre.
                    arrowSprite.setRefPixelPosition(game.screenWidth / 2 - 50, game.screenHeight / 2 - 30);
                    arrowSprite.paint(g);
                    break;
                case 2:
                    // Stage 2 uses the mirrored 180-degree turn at the same height, 50 pixels
                    // right of centre.
                    arrowSprite.setTransform(Sprite.TRANS_MIRROR_ROT180);
                    arrowSprite.setRefPixelPosition(game.screenWidth / 2 + 50, game.screenHeight / 2 - 30);
                    arrowSprite.paint(g);
                    break;
                case 3:
                    // Stages 3 and 4 place the arrow right of centre, turned 270 degrees for stage
                    // 3 and 90 degrees for stage 4.
                    arrowSprite.setTransform(Sprite.TRANS_ROT270);
                    arrowSprite.setRefPixelPosition(game.screenWidth / 2 + 50, game.screenHeight / 2 - 30);
                    arrowSprite.paint(g);
                    break;
                case 4:
                    arrowSprite.setTransform(Sprite.TRANS_ROT90);
                    arrowSprite.setRefPixelPosition(game.screenWidth / 2 + 50, game.screenHeight / 2 - 30);
                    arrowSprite.paint(g);
                    break;
                case 6:
                    // Stages 6 and 12 draw two arrows, turned 270 degrees on the left and 90 on
                    // the right, by moving the one sprite between two paint calls.
                    arrowSprite.setTransform(Sprite.TRANS_ROT270);
                    arrowSprite.setRefPixelPosition(game.screenWidth / 2 - 50, game.screenHeight / 2 - 30);
                    arrowSprite.paint(g);
                    arrowSprite.setTransform(Sprite.TRANS_ROT90);
                    arrowSprite.setRefPixelPosition(game.screenWidth / 2 + 50, game.screenHeight / 2 - 30);
                    arrowSprite.paint(g);
                    break;
                case 12:
                    arrowSprite.setTransform(Sprite.TRANS_ROT270);
                    arrowSprite.setRefPixelPosition(game.screenWidth / 2 - 50, game.screenHeight / 2 - 30);
                    arrowSprite.paint(g);
                    arrowSprite.setTransform(Sprite.TRANS_ROT90);
                    arrowSprite.setRefPixelPosition(game.screenWidth / 2 + 50, game.screenHeight / 2 - 30);
                    arrowSprite.paint(g);
                    break;
            }
        }

        // The number of characters that fit across the screen; a 240-pixel width with 8-pixel
        // characters gives 30. The instruction text is wrapped to it on every paint.
        int maxChars = game.screenWidth / TextRenderer.charWidth;
        switch (stage) {
            case 1:
                // Stage 1 alone has three texts, for phases -1, 1 and 2. Each later stage picks
                // one string for phase 1 and another for any other phase.
                if (phase == -1) {
                    lines = TextRenderer.wrapText(
                        TextRenderer.getString(54),
                        maxChars
                    );
                } else if (phase == 1) {
                    lines = TextRenderer.wrapText(
                        TextRenderer.getString(55),
                        maxChars
                    );
                } else {
                    lines = TextRenderer.wrapText(
                        TextRenderer.getString(56),
                        maxChars
                    );
                }
                break;
            case 2:
                if (phase == 1) {
                    lines = TextRenderer.wrapText(
                        TextRenderer.getString(57),
                        maxChars
                    );
                } else {
                    // Stages 2, 3, 4 and 6 reuse stage 1's phase 2 text.
                    lines = TextRenderer.wrapText(
                        TextRenderer.getString(56),
                        maxChars
                    );
                }
                break;
            case 3:
                if (phase == 1) {
                    lines = TextRenderer.wrapText(
                        TextRenderer.getString(58),
                        maxChars
                    );
                } else {
                    lines = TextRenderer.wrapText(
                        TextRenderer.getString(56),
                        maxChars
                    );
                }
                break;
            case 4:
                if (phase == 1) {
                    lines = TextRenderer.wrapText(
                        TextRenderer.getString(59),
                        maxChars
                    );
                } else {
                    lines = TextRenderer.wrapText(
                        TextRenderer.getString(56),
                        maxChars
                    );
                }
                break;
            case 5:
                if (phase == 1) {
                    lines = TextRenderer.wrapText(
                        TextRenderer.getString(60),
                        maxChars
                    );
                } else {
                    lines = TextRenderer.wrapText(
                        TextRenderer.getString(61),
                        maxChars
                    );
                }
                break;
            case 6:
                if (phase == 1) {
                    lines = TextRenderer.wrapText(
                        TextRenderer.getString(84),
                        maxChars
                    );
                } else {
                    lines = TextRenderer.wrapText(
                        TextRenderer.getString(56),
                        maxChars
                    );
                }
                break;
            case 7:
                if (phase == 1) {
                    lines = TextRenderer.wrapText(
                        TextRenderer.getString(85),
                        maxChars
                    );
                } else {
                    lines = TextRenderer.wrapText(
                        TextRenderer.getString(86),
                        maxChars
                    );
                }
                break;
            case 8:
                if (phase == 1) {
                    lines = TextRenderer.wrapText(
                        TextRenderer.getString(87),
                        maxChars
                    );
                } else {
                    lines = TextRenderer.wrapText(
                        TextRenderer.getString(88),
                        maxChars
                    );
                }
                break;
            case 9:
                if (phase == 1) {
                    lines = TextRenderer.wrapText(
                        TextRenderer.getString(89),
                        maxChars
                    );
                } else {
                    lines = TextRenderer.wrapText(
                        TextRenderer.getString(90),
                        maxChars
                    );
                }
                break;
            case 10:
                if (phase == 1) {
                    // Stage 10's phase 1 text changes once the star choice is locked.
                    if (!locked) {
                        lines = TextRenderer.wrapText(
                            TextRenderer.getString(91),
                            maxChars
                        );
                    } else {
                        lines = TextRenderer.wrapText(
                            TextRenderer.getString(92),
                            maxChars
                        );
                    }
                } else {
                    lines = TextRenderer.wrapText(
                        TextRenderer.getString(93),
                        maxChars
                    );
                }
                break;
            case 11:
                if (phase == 1) {
                    lines = TextRenderer.wrapText(
                        TextRenderer.getString(94),
                        maxChars
                    );
                } else {
                    lines = TextRenderer.wrapText(
                        TextRenderer.getString(95),
                        maxChars
                    );
                }
                break;
            case 12:
                if (phase == 1) {
                    lines = TextRenderer.wrapText(
                        TextRenderer.getString(96),
                        maxChars
                    );
                } else {
                    lines = TextRenderer.wrapText(
                        TextRenderer.getString(97),
                        maxChars
                    );
                }
                break;
        }

        // Draw HUD indicators
        switch (stage) {
            case 9:
                // Blinks the icon with stepCounter. Values 1 to 5 show it; 6 to 9 and multiples of
                // 10 hide it. So it stays hidden at 0 until collection counting starts.
                int n = stepCounter % 10;
                if (n <= 5 && n != 0 && phase == 1) {
                    g.drawImage(
                        game.gameScene.hud.itemImages[3],
                        game.screenWidth / 2 + 30,
                        game.screenHeight - 10,
                        Graphics.VCENTER | Graphics.HCENTER
                    );
                    TextRenderer.drawLocalized(
                        " " + game.gameScene.hud.counts[3],
                        game.screenWidth / 2 + 50,
                        game.screenHeight - 15,
                        g,
                        2
                    );
                }
                // Phase 2 shows the first dim item image with a 0 count.
                if (phase == 2) {
                    g.drawImage(
                        game.gameScene.hud.dimItemImages[0],
                        game.screenWidth / 2 + 30,
                        game.screenHeight - 10,
                        Graphics.VCENTER | Graphics.HCENTER
                    );
                    TextRenderer.drawLocalized(
                        "0",
                        game.screenWidth / 2 + 50,
                        game.screenHeight - 15,
                        g,
                        2
                    );
                }
                break;
            case 10:
                // After the final press, the dim image for the current slot is drawn with a 0
                // count. Before the lock, the dim image for the current digitIndex is drawn; once
                // locked but not yet cleared, the lit image is drawn with a count of 1.
                if (cleared) {
                    g.drawImage(
                        game.gameScene.hud.dimItemImages[digitIndex],
                        game.screenWidth / 2 + 30,
                        game.screenHeight - 10,
                        Graphics.VCENTER | Graphics.HCENTER
                    );
                    TextRenderer.drawLocalized(
                        "0",
                        game.screenWidth / 2 + 50,
                        game.screenHeight - 15,
                        g,
                        2
                    );
                } else if (digitIndex != 3) {
                    g.drawImage(
                        game.gameScene.hud.dimItemImages[digitIndex],
                        game.screenWidth / 2 + 30,
                        game.screenHeight - 10,
                        Graphics.VCENTER | Graphics.HCENTER
                    );
                    TextRenderer.drawLocalized(
                        "0",
                        game.screenWidth / 2 + 50,
                        game.screenHeight - 15,
                        g,
                        2
                    );
                } else {
                    g.drawImage(
                        game.gameScene.hud.itemImages[digitIndex],
                        game.screenWidth / 2 + 30,
                        game.screenHeight - 10,
                        Graphics.VCENTER | Graphics.HCENTER
                    );
                    TextRenderer.drawLocalized(
                        "1",
                        game.screenWidth / 2 + 50,
                        game.screenHeight - 15,
                        g,
                        2
                    );
                }
                break;
            // Every other stage shows the first dim item image with a 0 count.
            default:
                g.drawImage(
                    game.gameScene.hud.dimItemImages[0],
                    game.screenWidth / 2 + 30,
                    game.screenHeight - 10,
                    Graphics.VCENTER | Graphics.HCENTER
                );
                TextRenderer.drawLocalized(
                    "0",
                    game.screenWidth / 2 + 50,
                    game.screenHeight - 15,
                    g,
                    2
                );
                break;
        }

        // Calculate bottom positions
        int startY = 25;
        // Each wrapped line takes 12 pixels. With 3 lines, bottomY is 64 and textHeight is 56, so
        // the clip below spans y 20 to 76.
        bottomY = lines.length * 12 + 28;
        textHeight = lines.length * 12 + 20;

        // The background image covers the whole screen, but the clip limits it to the box. The
        // cross sits with its left edge at the screen centre, at bottomY.
        if (drawLines) {
            // Clip to text box
            g.setClip(0, 20, game.screenWidth, textHeight);
            // Draw background
            g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
            // Draw cross at bottom
            g.drawImage(
                crossImage,
                game.screenWidth / 2,
                bottomY,
                Graphics.TOP | Graphics.LEFT
            );

            // Draw ankle borders
            for (int i = 0; i < (game.screenWidth - 10) / 10 + 1; i++) {
                g.drawImage(
                    ankleImage,
                    i * 10,
                    20,
                    Graphics.TOP | Graphics.LEFT
                );
            }
            // The lower border sits at the line count times 12 plus 36; with 3 lines that is y 72,
            // inside the clip's bottom edge at 76.
            for (int i = 0; i < (game.screenWidth - 10) / 10 + 1; i++) {
                g.drawImage(
                    ankleImage,
                    i * 10,
                    lines.length * 12 + 32 + 4,
                    Graphics.TOP | Graphics.LEFT
                );
            }

            // Reset clip
            g.setClip(0, 0, game.screenWidth, game.screenHeight);
        }

        // Draw text lines
        int yPos = startY;
        // Text starts at y 25 and moves down 12 per line, matching the box size computed above.
        // Lines are drawn only when drawLines is set.
        for (int i = 0; i < lines.length; i++) {
            if (drawLines) {
                // Each line is centred using the width of its translated form, then shifted right
                // 2 pixels. On a 176-pixel screen, a 60-pixel line starts at x 60.
                TextRenderer.drawLocalized(
                    lines[i],
                    game.screenWidth / 2
                        - TextRenderer.measureWidth(
                            TextRenderer.translate(lines[i])
                        )
                        / 2
                        + 2,
                    yPos,
                    g,
                    2
                );
            }
            yPos += 12;
        }
    }
}
