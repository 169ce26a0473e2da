/*
 * Shows a scrollable, localized text page over the menu background and leaves it on a key press.
 * Each input call handles at most one key and clears that key's state, so a held key scrolls one
 * step per press.
 */
package elrelix;

import javax.microedition.lcdui.Graphics;

import elvidex.ScrollableText;
import elvidex.TextRenderer;

class MenuScreen extends ScrollableText implements Screen {

	MainCanvas game;

	public MenuScreen(MainCanvas game) {
		super("", 0, 30, game.getWidth(), game.getHeight() - 80, "",
				TextRenderer.getString(15));
		try {
			this.setBackground(MainCanvas.menuImage);
			this.setText(TextRenderer.getString(36));
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.game = game;
	}

	public void handleInput() {
		this.rightLabel = TextRenderer.getString(15);
		if (game.isKeyHeld(MainCanvas.KEY_UP)) {
			this.scrollUp();
			game.keyStates[MainCanvas.KEY_UP] = false;
		} else if (game.isKeyHeld(MainCanvas.KEY_DOWN)) {
			this.scrollDown();
			game.keyStates[MainCanvas.KEY_DOWN] = false;
		} else if (game.isKeyHeld(MainCanvas.KEY_FIRE)
				|| game.isKeyHeld(MainCanvas.KEY_SOFT_RIGHT)) {
			// Both keys are cleared because either one closes the page, and the scroll is reset so
			// the text reopens at the top.
			game.keyStates[MainCanvas.KEY_FIRE] = false;
			game.keyStates[MainCanvas.KEY_SOFT_RIGHT] = false;
			this.scrollOffset = 0;
			game.currentScene = 2;
		}
	}

	public void update() {
	}

	public void paint(Graphics g) {
		this.setText(TextRenderer.getString(36));
		super.paintText(g);
	}
}
