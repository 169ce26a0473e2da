/*
 * Word-wraps a text into lines that fit a box and draws one page of them starting at a scroll
 * offset, with up and down indicators and two soft-key labels. The constructor, setText and
 * setTextWithAlign all rewrap the text and recompute the visible row count. scrollDown and
 * scrollUp keep scrollOffset within range, and paintText draws from that offset.
 */
package elvidex;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import elrelix.MainCanvas;

public class ScrollableText {

    String text = "";
    String[] lines = null;
    int x;
    int y;
    int width;
    int height;
    /**
     * Index of the last non-blank wrapped line plus one, so trailing blank lines do not extend
     * scrolling.
     */
    int lineCount ;
    public int scrollOffset = 0;
    public int lineSpacing = 5;
    /**
     * Visible rows: the rows that fit the height, minus 2, which leaves room below for the
     * indicators.
     */
    int linesPerPage = 0;
    public String leftLabel = "";
    public String rightLabel = "";
    Image background = null;
    int align = 0; // 0=center, 1=left

    public ScrollableText(String text, int x, int y, int width, int height,String leftLabel ,String rightLabel) {
        this.text = text;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.leftLabel = leftLabel;
        this.rightLabel = rightLabel;
        // Characters per line is the width divided by the fixed character width; width 200 with
        // charWidth 8 wraps at 25.
        int charsPerLine = this.width / TextRenderer.charWidth;
        lines = TextRenderer.wrapText(this.text, charsPerLine);
        // If every line is blank, the loop leaves lineCount unchanged.
        for(int i = lines.length-1; i >= 0; i--) {
            if(!lines[i].trim().equals("")) {
                lineCount = i+1;
                break;
            }
        }
        lineSpacing = TextRenderer.charHeight/4;
        // For example, height 200 and charHeight 12 give spacing 3 and 200/15 = 13 rows, minus 2
        // is 11.
        linesPerPage = this.height/(TextRenderer.charHeight+lineSpacing) - 2;
    }

    public void setText(String text) {
        this.text = text;
        int charsPerLine = width / TextRenderer.charWidth;
        lines = TextRenderer.wrapText(this.text, charsPerLine);
        for(int i = lines.length-1; i >= 0; i--) {
            if(!lines[i].trim().equals("")) {
                lineCount = i+1;
                break;
            }
        }
        lineSpacing = TextRenderer.charHeight / 4;
        linesPerPage = height/(TextRenderer.charHeight + lineSpacing) - 2;
    }

    public void setBackground(Image img) {
        background = img;
    }

    public void setTextWithAlign(String text, int alignment) {
        this.text = text;
        this.align = alignment;
        int charsPerLine = width / TextRenderer.charWidth;
        lines = TextRenderer.wrapText(this.text, charsPerLine);
        for(int i = lines.length-1; i >= 0; i--) {
            if(!lines[i].trim().equals("")) {
                lineCount = i+1;
                break;
            }
        }
        lineSpacing = TextRenderer.charHeight / 4;
        linesPerPage = height/(TextRenderer.charHeight + lineSpacing) - 2;
    }

    public void paintText(Graphics g) {
        // Recomputed here, so any value assigned to the public lineSpacing is replaced before
        // drawing.
        lineSpacing = TextRenderer.charHeight / 4;
        int screenWidth = g.getClipWidth();
        if (background != null) {
            g.drawImage(background, 0, 0, 0);
        }

        for(int i = 0; i < linesPerPage; i++) {
            // Stops at the end of the wrapped lines when the page is not full.
            if (i+scrollOffset > lines.length-1) break;
            // An align value other than 0 or 1 draws no lines.
            switch (align) {
                case 0: // center
                    TextRenderer.drawText(lines[i+scrollOffset],
                            x + (width-TextRenderer.measureWidth(lines[i+scrollOffset]))/2,
                            y + i*(TextRenderer.charHeight + lineSpacing),
                            1, g);
                    break;
                case 1: // left
                    TextRenderer.drawText(lines[i+scrollOffset],
                            x,
                            y + i*(TextRenderer.charHeight + lineSpacing),
                            1, g);
                    break;
            }
        }

        // The down indicator shows while lines remain below the page; both indicators share the
        // row just under it.
        if (scrollOffset < lineCount - linesPerPage) {
            TextRenderer.drawText("|",
                    x + (width-TextRenderer.measureWidth("^"))/2 + 10,
                    y + linesPerPage*(TextRenderer.charHeight + lineSpacing),
                    1, g);
        }

        if (scrollOffset > 0) {
            TextRenderer.drawText("{",
                    x + (width-TextRenderer.measureWidth("_"))/2 - 10,
                    y + linesPerPage*(TextRenderer.charHeight + lineSpacing),
                    1, g);
        }

        TextRenderer.drawText(leftLabel, 5,
                MainCanvas.screenHeight - 10,
                1, g);

        TextRenderer.drawText(rightLabel,
                screenWidth - TextRenderer.measureWidth(rightLabel) - 5,
                MainCanvas.screenHeight - 10,
                1, g);

        if (MainCanvas.assetsReady) {
        }
    }

    public void scrollDown() {
        if (lines==null) return;
        // Text that fits on one page never scrolls. Otherwise the offset stops at lineCount -
        // linesPerPage, so 20 lines and 11 rows allow offsets 0 to 9.
        if(lineCount - linesPerPage < 0) return;
        scrollOffset++;
        if (scrollOffset >= lineCount - linesPerPage) scrollOffset = lineCount - linesPerPage;
    }

    public void scrollUp() {
        if (lines==null) return;
        // The offset never goes below 0.
        scrollOffset--;
        if(scrollOffset < 0) scrollOffset = 0;
    }

}
