package elrelix;

import javax.microedition.lcdui.Graphics;

/**
 * Represents any UI state that wants to be driven by the central scene loop.
 * A screen is responsible for reacting to input, updating its data, and
 * rendering itself through the shared {@code Graphics} context.
 */
public interface Screen {
    /**
     * Process any buffered key events that affect this screen.
     */
    void handleInput();

    /**
     * Refresh this screen's state.
     */
    void update();

    /**
     * Draw this screen's background and UI elements.
     *
     * @param graphics destination graphics context
     */
    void paint(Graphics graphics);
}
