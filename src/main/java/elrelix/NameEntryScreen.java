package elrelix;

import javax.microedition.lcdui.Graphics;

/**
 * High score entry screen - allows player to input 5-character name
 */
class NameEntryScreen extends elvidex.ScrollableText implements Screen {
    String scoreText = "";          // Score display string
    MainCanvas game;              // Reference to game canvas
    int      cursorIndex = 0;       // Current character cursor position (0-4)
    /**
     * Read when initGame builds this screen, after the constructor has loaded the language
     * strings. It must hold at least five letters 'A'-'Z' for the editing below.
     */
    String nameText = elvidex.TextRenderer.getString(46);    // Current name being entered (5 characters)

    /**
     * Constructor
     */
    public NameEntryScreen(MainCanvas canvas) {
        super("", 10, 10, canvas.getWidth() - 20, canvas.getHeight(), elvidex.TextRenderer.getString(47), "");
        try {
            setBackground(MainCanvas.menuImage);  // Use menu background image
        } catch (Exception e) {
        }
        this.game = canvas;
    }

    /**
     * Handle input for name entry
     */
    public void handleInput() {
        // Runs every frame: the final score is copied and the text is rebuilt each time, so both
        // track hud.score until a name is confirmed.
        this.leftLabel = elvidex.TextRenderer.getString(47);  // Left soft key label
        this.game.gameScene.hud.finalScore = this.game.gameScene.hud.score;  // Store final score

        try {
            // Build score display string with final score
            this.scoreText = "\n \n" + elvidex.TextRenderer.getString(2) + "\n";
            this.scoreText += "\n";
            this.scoreText += elvidex.TextRenderer.getString(50) + "\n";
            this.scoreText = this.scoreText + this.game.gameScene.hud.finalScore + "";
            this.scoreText += "\n";
            this.scoreText += elvidex.TextRenderer.getString(49) + "\n";
            this.setTextWithAlign(this.scoreText, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Cycle through characters 'A'-'Z' for current cursor position
        if (this.game.isKeyHeld(MainCanvas.KEY_UP)) {  // UP key - previous letter
            // Example: 'A' gives (65 - 1 + 26 - 65) % 26 = 25, which is 'Z'. The +26 keeps the
            // remainder from going negative. Only 'A'-'Z' map back into 'A'-'Z'.
            this.nameText = this.nameText.substring(0, this.cursorIndex) +
                            (char)(65 + ((this.nameText.charAt(this.cursorIndex) - 1 + 26) - 65) % 26) +  // Wrap-around
                            this.nameText.substring(this.cursorIndex + 1);
            this.game.keyStates[MainCanvas.KEY_UP] = false;

        } else if (this.game.isKeyHeld(MainCanvas.KEY_DOWN)) {  // DOWN key - next letter
            // Example: 'Z' gives (90 + 1 - 65) % 26 = 0, which is 'A'.
            this.nameText = this.nameText.substring(0, this.cursorIndex) +
                            (char)(65 + (this.nameText.charAt(this.cursorIndex) + 1 - 65) % 26) +  // Wrap-around
                            this.nameText.substring(this.cursorIndex + 1);
            this.game.keyStates[MainCanvas.KEY_DOWN] = false;

        } else if (this.game.isKeyHeld(MainCanvas.KEY_LEFT)) {  // LEFT key - move cursor left
            --this.cursorIndex;
            if (this.cursorIndex < 0) {
                this.cursorIndex = 4;  // Wrap-around to last character
            }

            this.game.keyStates[MainCanvas.KEY_LEFT] = false;

        } else if (this.game.isKeyHeld(MainCanvas.KEY_RIGHT)) {  // RIGHT key - move cursor right
            ++this.cursorIndex;
            if (this.cursorIndex > 4) {
                this.cursorIndex = 0;  // Wrap-around to first character
            }

            this.game.keyStates[MainCanvas.KEY_RIGHT] = false;

        } else if (this.game.isKeyHeld(MainCanvas.KEY_FIRE) || this.game.isKeyHeld(MainCanvas.KEY_SOFT_LEFT)) {  // FIRE/SELECT - confirm name entry
            // Both are cleared so the confirm does not carry into the scores screen.
            this.game.keyStates[MainCanvas.KEY_FIRE] = false;
            this.game.keyStates[MainCanvas.KEY_SOFT_LEFT] = false;

            // Determine which highscore slot to replace
            // Format: slots[0-4] = 1st, slots[5-9] = 2nd, slots[10-14] = 3rd
            if (this.game.gameScene.hud.score > this.game.saveData.scores[0]) {
                // New highest score - replace 1st place
                // Shift 2nd place to 3rd place first
                this.game.saveData.scores[2] = this.game.saveData.scores[1];
                // Copy order matters: third place is overwritten before second moves down,
                // otherwise the old second entry would be lost. Rank n's name occupies slots[5n]
                // to slots[5n+4].
                this.game.saveData.slots[10] = this.game.saveData.slots[5];
                this.game.saveData.slots[11] = this.game.saveData.slots[6];
                this.game.saveData.slots[12] = this.game.saveData.slots[7];
                this.game.saveData.slots[13] = this.game.saveData.slots[8];
                this.game.saveData.slots[14] = this.game.saveData.slots[9];

                // Shift 1st place to 2nd place
                this.game.saveData.scores[1] = this.game.saveData.scores[0];
                this.game.saveData.slots[5] = this.game.saveData.slots[0];
                this.game.saveData.slots[6] = this.game.saveData.slots[1];
                this.game.saveData.slots[7] = this.game.saveData.slots[2];
                this.game.saveData.slots[8] = this.game.saveData.slots[3];
                this.game.saveData.slots[9] = this.game.saveData.slots[4];

                // Insert new name as 1st place
                this.game.saveData.scores[0] = this.game.gameScene.hud.score;
                // Characters are stored as bytes; 'A'-'Z' (65-90) fit unchanged.
                this.game.saveData.slots[0] = (byte)this.nameText.charAt(0);
                this.game.saveData.slots[1] = (byte)this.nameText.charAt(1);
                this.game.saveData.slots[2] = (byte)this.nameText.charAt(2);
                this.game.saveData.slots[3] = (byte)this.nameText.charAt(3);
                this.game.saveData.slots[4] = (byte)this.nameText.charAt(4);

            } else if (this.game.gameScene.hud.score > this.game.saveData.scores[1]) {
                // High score for 2nd place - shift 2nd to 3rd
                this.game.saveData.scores[2] = this.game.saveData.scores[1];
                this.game.saveData.slots[10] = this.game.saveData.slots[5];
                this.game.saveData.slots[11] = this.game.saveData.slots[6];
                this.game.saveData.slots[12] = this.game.saveData.slots[7];
                this.game.saveData.slots[13] = this.game.saveData.slots[8];
                this.game.saveData.slots[14] = this.game.saveData.slots[9];

                // Insert new name as 2nd place
                this.game.saveData.scores[1] = this.game.gameScene.hud.score;
                this.game.saveData.slots[5] = (byte)this.nameText.charAt(0);
                this.game.saveData.slots[6] = (byte)this.nameText.charAt(1);
                this.game.saveData.slots[7] = (byte)this.nameText.charAt(2);
                this.game.saveData.slots[8] = (byte)this.nameText.charAt(3);
                this.game.saveData.slots[9] = (byte)this.nameText.charAt(4);

            } else if (this.game.gameScene.hud.score > this.game.saveData.scores[2]) {
                // High score for 3rd place
                this.game.saveData.scores[2] = this.game.gameScene.hud.score;
                // Comparisons are strict, so a score equal to an existing entry leaves that entry
                // in place.
                this.game.saveData.slots[10] = (byte)this.nameText.charAt(0);
                this.game.saveData.slots[11] = (byte)this.nameText.charAt(1);
                this.game.saveData.slots[12] = (byte)this.nameText.charAt(2);
                this.game.saveData.slots[13] = (byte)this.nameText.charAt(3);
                this.game.saveData.slots[14] = (byte)this.nameText.charAt(4);

            }

            // Saved even when the score ranked nowhere; in that case the table is unchanged.
            this.game.saveData.save();  // Persist high scores to storage
            this.game.gameScene.hud.score = 0;  // Reset score
            this.game.gameScene.lives = 5;  // Reset lives
            // update() runs before the switch so the scores screen reads the new table.
            this.game.scenes[9].update();  // Prepare the scores screen
            this.game.currentScene = 9;  // Go to scores screen
        }

    }

    /**
     * Render name entry display
     */
    public void paint(Graphics g) {
        try {
            super.paintText(g);  // Draw the text and soft key labels from parent (ScrollableText)

            // Calculate position to center the 5-character name
            int xPos = (elvidex.TextRenderer.screenWidth - elvidex.TextRenderer.measureWidth("MMMMM") + 8) / 2;  // Center horizontally
            xPos -= 8;  // Adjust for character spacing
            int yPos = 120;  // Y position for name text

            // Draw each character of the name
            for (int i = 0; i < 5; i++) {
                if (i == this.cursorIndex) {
                    // Selected character is drawn one pixel to the right
                    elvidex.TextRenderer.drawLocalized("" + this.nameText.charAt(i), xPos + 1 + i * (elvidex.TextRenderer.measureWidth("M") + 2), yPos, g, 1);
                } else {
                    elvidex.TextRenderer.drawLocalized("" + this.nameText.charAt(i), xPos + i * (elvidex.TextRenderer.measureWidth("M") + 2), yPos, g, 1);
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * Called when this screen is entered
     */
    public void update() {
        // Only the stage is reset here; cursorIndex and nameText keep their last values.
        GameFlowScreen.stage = 0;
    }
}
