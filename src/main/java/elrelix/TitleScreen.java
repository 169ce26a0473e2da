/*
 * Two-phase start screen. First comes a prompt where the left soft key turns music on and the
 * right soft key starts silent; either press moves to the splash phase. The splash draws the title
 * image and, while blink is set, wrapped text under it. Any key then frees the image and switches
 * to scene 2. Timing and phase changes happen in handleInput, and paint only reads the resulting
 * state.
 */
package elrelix;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import elvidex.TextRenderer;

class TitleScreen implements Screen {

	public void update() {}

	MainCanvas game;
	boolean blink;
	int blinkTimer;
	Image titleImage;
	boolean inTitle = true;

	TitleScreen(MainCanvas game) {
		this.game = game;
		blink = false;
		blinkTimer = 0;
		try {
			titleImage = Image.createImage("/TitleScreen.png");
		} catch (Exception e) {
		}
	}

	public void handleInput() {
		if (!inTitle) {
			// The counter runs from 0 to 255 and wraps to 0, and blink toggles on each multiple of
			// 10. That gives a toggle every 10 calls, except a 6-call gap from 250 through 255
			// back to 0.
			if (blinkTimer < 255) {
				blinkTimer++;
			} else {
				blinkTimer = 0;
			}

			if (blinkTimer % 10 == 0) {
				blink = !blink;
			}

			if (game.isAnyKeyHeld()) {
				game.anyKeyDown = false;
				titleImage = null;
				Runtime.getRuntime().gc();
				System.gc();

				game.currentScene = 2;
				game.clearAllKeys();
			}

		} else if (inTitle) {
			// Left soft key starts with sound, right soft key starts silent
			if (game.isKeyHeld(MainCanvas.KEY_SOFT_LEFT)) {
				inTitle = false;
				game.gameScene.musicOn = true;
				game.gameScene.effectsOn = false;
				game.applyMusicFlags();
				game.keyStates[MainCanvas.KEY_SOFT_LEFT] = false;
				game.anyKeyDown = false;
			}
			// This is a separate check rather than an else, so if both soft keys are down in one
			// call, the right key's silent setting wins.
			if (game.isKeyHeld(MainCanvas.KEY_SOFT_RIGHT)) {
				inTitle = false;
				game.gameScene.musicOn = false;
				game.gameScene.effectsOn = false;
				game.applyMusicFlags();
				game.keyStates[MainCanvas.KEY_SOFT_RIGHT] = false;
				game.anyKeyDown = false;
			}
		}
	}

	public void paint(Graphics g) {
		try {
			if (!inTitle) {
				String[] lines = TextRenderer.wrapText(TextRenderer.getString(34), 20);

				// The text starts three quarters of the way down the screen, for example at 240 on
				// a 320-pixel screen, and each further line is 12 pixels lower.
				int textY = MainCanvas.screenHeight - (MainCanvas.screenHeight / 4);

				g.setColor(0, 0, 0);
				g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
				g.setColor(0, 255, 0);

				g.drawImage(titleImage, MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);

				if (blink) {
					for (int i = 0; i < lines.length; i++) {
						TextRenderer.drawLocalized(
								lines[i],
								(MainCanvas.screenWidth / 2)
										- (TextRenderer.measureWidth(TextRenderer.translate(lines[i])) / 2),
										textY,
										g,
										1
								);
						textY += 12;
					}
				}

			} else if (inTitle) {

				g.setColor(0, 0, 0);
				g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
				TextRenderer.drawLocalized(
						TextRenderer.getString(98),
						(MainCanvas.screenWidth / 2)
								- (TextRenderer.measureWidth(TextRenderer.getString(98)) / 2),
								MainCanvas.screenHeight - (MainCanvas.screenHeight / 2),
								g,
								2
						);
				// The x expression reduces to 0, so this label sits at the left edge; the next
				// label is right-aligned.
				TextRenderer.drawLocalized(
						TextRenderer.getString(16), 
						MainCanvas.screenWidth - (MainCanvas.screenWidth - TextRenderer.measureWidth(TextRenderer.getString(16)))  - TextRenderer.measureWidth(TextRenderer.getString(16))  , 
						MainCanvas.screenHeight - (10), 
						g, 2
						);

				TextRenderer.drawLocalized(
						TextRenderer.getString(17), 
						MainCanvas.screenWidth - TextRenderer.measureWidth(TextRenderer.getString(17))  , 
						MainCanvas.screenHeight - (10), 
						g, 2
						);
				
			}
		} catch (Exception e) {
		}
	}
}
