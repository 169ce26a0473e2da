/*
 * Draws a vertically centred list of strings with a bouncing pair of markers around the selected
 * row and optional soft-key labels, and tracks the selection with wrap-around. Callers swap the
 * list with setItems or setItemsWithSelection and move through it with selectNext and
 * selectPrevious. getSelectedIndex reports -1 when there is no valid selection. paint also reads
 * two static MainCanvas flags: levelLocked, to draw a lock icon beside the selected row, and
 * tutorialFinished, to move the selection to row 1.
 */
package elvidex;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import elrelix.MainCanvas;

public class Menu
{
    /**
     * Stays null if /lock.png fails to load.
     */
    Image lockIcon;
    public String[] items = null;
    /**
     * Optional per-row suffix; paint skips it when null.
     */
    String[] hints = null;
    int selectedIndex = 0;
    public String leftLabel = "";
    public String rightLabel = "";
    public Image background;
    int lineSpacing = 6;
    String header = "";
    int yOffset = 0;
    int headerTop = 0;
    int pageIndex = 0;
    int pageSize = 0;
    /**
     * Counts paint calls to drive the marker animation.
     */
    int frameCount = 0;
    /**
     * Soft-key labels are drawn only while this is true.
     */
    boolean labelsVisible;
    int itemGap = 0;
    int itemOffset = 0;
    boolean wrapItems = false;
    boolean dirty = false;
    int marginTop = 0;
    int margin = 5;

    public Menu(String[] items, Image bg, String leftLabel, String rightLabel) {
        this.items = items;
        this.labelsVisible = true;
        this.background = bg;
        this.leftLabel = leftLabel;
        this.rightLabel = rightLabel;
        try {
            lockIcon = Image.createImage("/lock.png");
        } catch (Exception e) {
        }
    }

    /**
     * Resets the selection, header and scroll state, so a new list always opens on its first
     * entry.
     */
    public void setItems(String[] items, Image bg, String leftLabel, String rightLabel) {
        this.items = items;
        this.background = bg;
        this.selectedIndex = 0;
        this.leftLabel = leftLabel;
        this.rightLabel = rightLabel;
        this.header = "";
        this.yOffset = 0;
        this.pageIndex = 0;
        this.pageSize = 0;
    }

    /**
     * Like setItems, but keeps the given selection and leaves pageIndex and pageSize as they were.
     * An index outside the list makes getSelectedIndex return -1.
     */
    public void setItemsWithSelection(String[] items, Image bg, String leftLabel, String rightLabel, int selectedIdx) {
        this.items = items;
        this.background = bg;
        this.selectedIndex = selectedIdx;
        this.leftLabel = leftLabel;
        this.rightLabel = rightLabel;
        this.header = "";
        this.yOffset = 0;
    }

    public void paint(Graphics g)
    {
        int screenWidth = g.getClipWidth();
        int screenHeight = g.getClipHeight();
        // Each row takes charHeight + lineSpacing pixels. For example, 6 rows at charHeight 10 and
        // spacing 6 take 96 pixels, so on a 320-pixel clip startY is (320-96)/2 = 112.
        int totalHeight = items.length * (TextRenderer.charHeight + lineSpacing);
        int startY = (screenHeight - totalHeight) / 2;
        // A non-empty header pushes the list down one row; the header itself is drawn two spacings
        // plus a row above the first item.
        if(!header.equals("")) {
            startY += TextRenderer.charHeight + lineSpacing;
        }
        startY += yOffset;
        String display = "";
        String selectedDisplay = "";
        if (background!=null) {
            g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
        } else {
            g.fillRect(0,0,screenWidth,screenHeight);
        }
        // Text is translated first, and the raw string is used when the translation is blank.
        String locHeader = TextRenderer.translate(header);
        if (locHeader.trim().equals("")) {
            locHeader = header;
        }
        TextRenderer.drawText(locHeader, (screenWidth - TextRenderer.measureWidth(locHeader))/2, startY - (TextRenderer.charHeight+lineSpacing+lineSpacing), 1, g);
        for (int i = 0; i < items.length; i++)
        {
            display = TextRenderer.translate(items[i]);

            if (display.trim().equals("")) {
                display = items[i];
            }
            // The hint is appended, after two spaces, only when it is present and translates to
            // something non-empty.
            if(hints!=null && hints[i] != null && !hints[i].equals("") && !TextRenderer.translate(hints[i]).equals("")) {
                display += "  " + TextRenderer.translate(hints[i]);
            }

            if (selectedIndex == i) {
                selectedDisplay = display;
                // A pending tutorialFinished moves the selection to row 1. The flag is cleared
                // whenever the selected row is drawn, so it takes effect once.
                if(MainCanvas.tutorialFinished) {
                    selectedIndex = 1;
                }
                MainCanvas.tutorialFinished = false;
                TextRenderer.drawText(
                        display,
                        (screenWidth - TextRenderer.measureWidth(display))/2,
                        startY + i * (TextRenderer.charHeight + lineSpacing),
                        1, g
                );
            } else {
                TextRenderer.drawText(
                        display,
                        (screenWidth - TextRenderer.measureWidth(display))/2,
                        startY + i * (TextRenderer.charHeight + lineSpacing),
                        1, g
                );

            }
        }
        int originalArrowY = 0;
        frameCount++;
        int anim = 0;
        // Triangle wave over 10 frames: frameCount%10 values 0..4 give 0..4 and 5..9 give
        // 5,4,3,2,1, so the markers move out and back. For example, frame 17 gives 10-7 = 3.
        if(frameCount % 10 < 5) {
            anim = frameCount % 10;
        } else {
            anim = 10 - (frameCount % 10);
        }
        // The markers sit either side of the selected text's measured width, pushed outward by
        // anim.
        int arrowX = MainCanvas.screenWidth/2 - TextRenderer.measureWidth(selectedDisplay)/2 - 15 - anim;
        int arrowX2 = MainCanvas.screenWidth/2 + TextRenderer.measureWidth(selectedDisplay)/2 + 5 + anim;
        TextRenderer.drawText(
                "_",
                arrowX + 5,
                startY + (TextRenderer.charHeight + lineSpacing) * selectedIndex,
                1, g
        );
        TextRenderer.drawText(
                "^",
                arrowX2 - 3,
                startY + (TextRenderer.charHeight + lineSpacing) * selectedIndex,
                1, g
        );
        // The lock icon goes 20 pixels right of the right marker, on the selected row.
        if(MainCanvas.levelLocked) {
            g.drawImage(lockIcon, arrowX2+20, startY + (TextRenderer.charHeight + lineSpacing) * selectedIndex+2, Graphics.VCENTER | Graphics.HCENTER);
        }

        if(labelsVisible) {
            // The left label is drawn at x 5 and the right one 5 pixels from the clip's right
            // edge, both one character height above the bottom of the screen.
            if(leftLabel!=null) {
                TextRenderer.drawText(
                        leftLabel, 5,
                        MainCanvas.screenHeight - TextRenderer.charHeight,
                        1,
                        g
                );

            }

            if(rightLabel!=null) {

                TextRenderer.drawText(
                        rightLabel,
                        (screenWidth -

                                TextRenderer.measureWidth(rightLabel)) - 5,
                        MainCanvas.screenHeight - TextRenderer.charHeight,
                        1,
                        g
                );

            }

        }

    }

    public void hideLabels() {
        labelsVisible = false;
    }

    public void showLabels() {
        labelsVisible = true;
    }

    public int getSelectedIndex() {
        // Returns -1 when there is no list or the index is outside it, so -1 means no valid
        // selection.
        if (items == null) return -1;
        if (selectedIndex >= 0 && selectedIndex < items.length) return selectedIndex;
        return -1;
    }

    /**
     * Wraps past the last row to 0; with 6 items, index 5 becomes 0.
     */
    public void selectNext() {
        if (items == null) return;
        selectedIndex++;
        if (selectedIndex >= items.length) {
            selectedIndex = 0;
        }

    }

    /**
     * Wraps before row 0 to the last row; on an empty array this leaves -1.
     */
    public void selectPrevious() {
        if (items == null) return;
        selectedIndex--;
        if (selectedIndex < 0) {
            selectedIndex = items.length - 1;
        }

    }
}
