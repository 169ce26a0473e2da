/*
 * Options page with two entries: a sound setting that cycles through three modes, and a reset of
 * saved scores guarded by a confirmation step. Each input call first derives soundMode and its
 * label from the game scene's music and effect flags, so the page follows changes made elsewhere,
 * and then handles one key. The confirming flag switches paint between the menu and a yes/no
 * prompt. While that prompt is up, the right soft key only cancels it; otherwise it leaves to
 * scene 2.
 */
package elrelix;

import javax.microedition.lcdui.Graphics;

import elvidex.Menu;
import elvidex.TextRenderer;

class OptionsScreen implements Screen {

	MainCanvas game;
	Menu menu = null;
	int soundMode;
	String[] labels = { TextRenderer.getString(24),
			TextRenderer.getString(33)};
	boolean confirming;

	OptionsScreen(MainCanvas game) {
		this.game = game;

		// If building the menu throws, the error is dropped and menu stays null; handleInput then
		// stops after the label update, and paint skips the menu.
		try {
			menu = new Menu(labels, MainCanvas.menuImage,
					TextRenderer.getString(14),
					TextRenderer.getString(15));
			soundMode = 1;
			labels[0] = TextRenderer.getString(22);
			confirming = false;
		} catch (Exception e) {
		}
	}

	public void update() {
	}

	public void handleInput() {
		menu.leftLabel = TextRenderer.getString(14);
		menu.rightLabel = TextRenderer.getString(15);

		// Music takes priority, so with both flags set the mode reads as 1.
		if (game.gameScene.musicOn) {
			soundMode = 1;
			labels[0] = TextRenderer.getString(22);
		} else if (game.gameScene.effectsOn) {
			soundMode = 2;
			labels[0] = TextRenderer.getString(23);
		} else {
			soundMode = 0;
			labels[0] = TextRenderer.getString(24);
		}

		if (menu == null) {
			return;
		}

		if (game.isKeyHeld(MainCanvas.KEY_UP)) {
			menu.selectPrevious();
			game.keyStates[MainCanvas.KEY_UP] = false;
		} else if (game.isKeyHeld(MainCanvas.KEY_DOWN)) {
			menu.selectNext();
			game.keyStates[MainCanvas.KEY_DOWN] = false;
		} else if (game.isKeyHeld(MainCanvas.KEY_FIRE)
				|| game.isKeyHeld(MainCanvas.KEY_SOFT_LEFT)) {
			game.keyStates[MainCanvas.KEY_FIRE] = false;
			game.keyStates[MainCanvas.KEY_SOFT_LEFT] = false;

			switch (menu.getSelectedIndex()) {
			case 0:
				// Cycle through off, music and sound effects
				soundMode = (soundMode + 1) % 3;
				// Starting from the derived mode, 2 wraps to 0, so presses step through music,
				// effects, off and back to music.
				switch (soundMode) {
				case 0:
					game.gameScene.musicOn = false;
					game.gameScene.effectsOn = false;
					game.gameScene.optionIndex = 0;
					labels[0] = TextRenderer.getString(24);
					break;
				case 1:
					game.gameScene.musicOn = true;
					game.gameScene.effectsOn = false;
					game.gameScene.optionIndex = 0;
					labels[0] = TextRenderer
							.getString(22);
					break;
				case 2:
					game.gameScene.musicOn = false;
					game.gameScene.effectsOn = true;
					game.gameScene.optionIndex = 0;
					labels[0] = TextRenderer
							.getString(23);
					break;
				}
				// Pushes the new flags to the game so that playback matches the chosen mode.
				game.applyMusicFlags();
				break;
			case 1:
				// First press asks for confirmation, second press resets the saved scores
				if (!confirming) {
					confirming = true;
				} else {
					// Second press: all 15 slots and all three scores go back to their empty
					// values and are written to storage at once.
					game.saveData.slots[0] = '-';
					game.saveData.slots[1] = '-';
					game.saveData.slots[2] = '-';
					game.saveData.slots[3] = '-';
					game.saveData.slots[4] = '-';
					game.saveData.slots[5] = '-';
					game.saveData.slots[6] = '-';
					game.saveData.slots[7] = '-';
					game.saveData.slots[8] = '-';
					game.saveData.slots[9] = '-';
					game.saveData.slots[10] = '-';
					game.saveData.slots[11] = '-';
					game.saveData.slots[12] = '-';
					game.saveData.slots[13] = '-';
					game.saveData.slots[14] = '-';

					game.saveData.scores[0] = game.saveData.scores[1] = game.saveData.scores[2] = 0;

					game.saveData.save();
					update();
					confirming = false;
				}
				break;
			}
		} else if (game.isKeyHeld(MainCanvas.KEY_SOFT_RIGHT)) {
			if (confirming) {
				confirming = false;
			} else {
				game.currentScene = 2;
			}
			game.keyStates[MainCanvas.KEY_SOFT_RIGHT] = false;
		}
	}

	public void paint(Graphics g) {

		// confirming can only become true after handleInput has passed its null check, so menu
		// exists here.
		if (confirming) {

			g.drawImage(menu.background, 0, 0, Graphics.TOP | Graphics.LEFT);

			// Centred by subtracting half the rendered width from the screen midpoint.
			TextRenderer.drawLocalized(
					TextRenderer.getString(26),
					MainCanvas.screenWidth / 2
							- (TextRenderer.measureWidth(TextRenderer
									.getString(26)) / 2),
					MainCanvas.screenHeight / 2, g, 1);

			TextRenderer.drawLocalized(
					TextRenderer.getString(16), 5,
					g.getClipHeight() - (TextRenderer.charHeight + 2), g,
					1);

			TextRenderer
					.drawLocalized(
							TextRenderer.getString(17),
							g.getClipWidth()
									- TextRenderer.measureWidth(TextRenderer
											.getString(15))
									- 5,
							g.getClipHeight() - (TextRenderer.charHeight + 2),
							g, 1);

		} else {

			if (menu != null) {
				menu.paint(g);
			}

			TextRenderer.drawLocalized(TextRenderer.getString(3),
					MainCanvas.screenWidth / 2
							- (TextRenderer.measureWidth(TextRenderer
									.getString(3)) / 2),
					MainCanvas.screenHeight / 2 - 50, g, 1);

		}

	}
}
