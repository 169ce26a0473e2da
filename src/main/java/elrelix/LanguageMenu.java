package elrelix;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Lists the languages read from /lan.cfg. The first line holds the entry count and each following
 * line names one language.
 */
class LanguageMenu implements Screen {

	public static elvidex.Menu menu=null;
	MainCanvas app;
	
	String countLine;
	byte lastRead;
	String fileName;
	public String[] strings;
	
	LanguageMenu(MainCanvas app) {
		System.gc();
		Runtime.getRuntime().gc();
		this.app = app;
		fileName = "/lan.cfg";
		
		try {
			DataInputStream fileToRead = new DataInputStream(this.getClass().getResourceAsStream(fileName));
			
			// First line holds the number of language entries that follow
			countLine="";
			// Lines end at byte 10. trim removes a trailing carriage return and spaces, and each
			// byte becomes one char. A read error is printed and leaves strings filled only as far
			// as reading got, or null if the count line failed.
			while ((lastRead=fileToRead.readByte())!=10) 
				countLine= countLine+(char)lastRead;
			countLine = countLine.trim();
			int numOfLines= Integer.parseInt(countLine);
			strings=new String[numOfLines];
			
			for (int i=0; i<numOfLines; i++) {
				String line = "";
				while ((lastRead=fileToRead.readByte())!=10) 
					line= line+(char)lastRead;
				strings[i] = line.trim();
			}
			
			fileToRead.close();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		try {
			Runtime.getRuntime().gc();
			menu = new elvidex.Menu (strings, MainCanvas.menuImage, elvidex.TextRenderer.getString(14), "");
		} catch (Exception e) {
		}
	}

	public void handleInput() {
		// Menu navigation flow for this screen.
		// Uses the UP/DOWN keys to move the highlight between options and
		// FIRE/SOFT_LEFT to confirm the currently selected language item.
		if (menu == null)
			// Guard against rendering/interactions before the menu exists.
			return;
		if (app.isKeyHeld(MainCanvas.KEY_UP)) {
			menu.selectPrevious();
			app.keyStates[MainCanvas.KEY_UP] = false;
		} else if (app.isKeyHeld(MainCanvas.KEY_DOWN)) {
			menu.selectNext();
			app.keyStates[MainCanvas.KEY_DOWN] = false;
		} else if (app.isKeyHeld(MainCanvas.KEY_FIRE) || app.isKeyHeld(MainCanvas.KEY_SOFT_LEFT)) {
			app.keyStates[MainCanvas.KEY_FIRE] = false;
			app.keyStates[MainCanvas.KEY_SOFT_LEFT] = false;
			// The selected entry names the language file whose UI text is loaded.
			MainCanvas.languageIndex = menu.getSelectedIndex();
			try {
				// Entry X loads "/FX.txt"; for example, "en" loads "/Fen.txt".
				elvidex.TextRenderer.loadLanguageStrings("/F"+strings[MainCanvas.languageIndex]+".txt");
			} catch (java.lang.Exception e) {
				e.printStackTrace();
			}
			// Moves on to scene 1 even if the language file failed to load.
			app.currentScene = 1;
		}
    } 
	
	public void paint(Graphics g) {
		// Draw the language list.
		if (menu != null) {
			menu.hideLabels();
			menu.paint(g);
		}
	}

    public void update() {
		// Nothing needs updating over time.
	}
}
