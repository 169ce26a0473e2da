/*
 * Draws bitmap-font text from glyph sheet images and looks up localized strings. setTarget records
 * the screen size and setFontImages the two sheets. The draw methods pick a sheet by mode (1 for
 * the first, anything else for the second) and pass each string to drawGlyphs. A backslash turns
 * the next character into a mark glyph, and the static lastFormat carries that escape state
 * through drawGlyphs and measureWidth, each of which resets it first. Translations load into
 * parallel arrays, and entries starting with '[' carry a packed position and layout header.
 */
package elvidex;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextRenderer {
    
    private static Graphics graphics;
    private static Canvas canvas;
    
    private static Image fontImage = null;
    private static Image fontImageAlt = null;
    int offsetX = 0;
    int offsetY = 0;
    
    private boolean bold = false;
    /**
     * Narrowing per glyph: a glyph advances by charWidth minus its entry. The index is the glyph
     * number drawGlyphs computes, after numbers from 65 up drop by one.
     */
    public static byte charWidths[] = {3, 2, 0, 0, 1, 0, 0, 1, 1, 1, 1, 0, 2, 1, 2, 1, 1, 1, 1, 1, 0, 1, 1, 1, 1, 1, 2, 0, 0, 3,
            3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 0, 0,
            1, 0, 0, 1, 0, 0, 4, 1, 0, 4, 0, 0, 0, 1, 0, 1, 1, 1, 0, 1, 0, 0, 1, 1, 0, 0, 1, 3, 3, 3, 1, 0, 1, 1, 0, 2,
            0, 1, 0, 0, 3, 3, 3, 3, 3, 3};
    
    /**
     * Size of one glyph cell in the sheet; it is also the full advance before narrowing and the
     * unit for wrap columns.
     */
    public static int charWidth = 6;
    public static int charHeight = 8;
    
    /**
     * Set by setTarget. drawGlyphs resets the clip to this area, and drawFormatted wraps against
     * screenWidth.
     */
    public static int screenHeight = 0;
    public static int screenWidth = 0;
    
    /**
     * Parallel to keyString: lang[i] is the text for keyString[i], so both files must list the
     * same entries in the same order.
     */
    private static String lang[] = null;
    private static String keyString[] = null;
    
    private int formatState = 0;
    
    /**
     * Keeps the escape state between characters while drawing and measuring text.
     * */
    private static byte lastFormat = 0;
    
    /**
     * Both arrays hold one entry per language at the same index.
     */
    public static final String[] languageNames =
    {"ENGLISH", "ITALIAN", "SPANISH", "CZECH", "FRENCH", "GERMAN"};
    /**
     * In the last label, backslash then tilde is an escape. drawGlyphs draws the tilde's mark one
     * cell above the following A without advancing, so the letter overlays it.
     */
    public static final String[] selectLabels =
    {"SELECT", "SELEZIONA", "SELECCIONAR", "VYBRAT", "CHOISIR", "AUSW\\~AHLEN"};
    
    private static byte pendingFormat = -1;
    /**
     * Must run before drawing. The sizes are read once here, so a later canvas size change is not
     * picked up.
     */
    public static void setTarget(Graphics g, Canvas can) {
        graphics = g;
        canvas = can;
        screenHeight = canvas.getHeight();
        screenWidth = canvas.getWidth();
        
    }
    
    public static void setFontImages(Image img, Image imgAlt) {
        fontImage = img;
        fontImageAlt = imgAlt;
    }
    
    public static int countChar(String str, char match) {
        int acc = 0;
        
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) == match) {
                acc++;
            }
        }
        return acc;
    }
    
    /**
     * Copies the text between matches and appends the replacement for each. For example, ab--cd
     * with -- replaced by + gives ab+cd; with no match the text comes back unchanged.
     */
    public static String replaceAll(String str, String match, String replace) {
        int index = 0;
        int laststart = 0;
        int find = str.indexOf(match, index);
        int count = 0;
        String result = "";
        
        while (find < str.length() && find > -1) {
            result += str.substring(laststart, find);
            result += replace;
            laststart = find + match.length();
            find = str.indexOf(match, find + match.length());
            count++;
        }
        result += str.substring(laststart);
        return result;
    }
    
    /**
     * Splits text into lines of about length characters, breaking after the last space; the
     * two-character sequence backslash n first becomes a real newline. width counts characters,
     * not pixels. A single word longer than length is never split, because a break needs a
     * non-empty line.
     */
    public static String[] wrapText(String input, int length) {
        char c;
        
        int pos = 0;
        int count = 0;
        int lastspace = 0;
        int numLines = 0;
        int width = 0;
        
        int lineHeight = charHeight + 2;
        
        String line = new String();
        String word = new String();
        String source = input;
        source = replaceAll(source, "\\n", "\n");
        
        // Scratch buffer sized by an estimate: 40 characters, length 10 and no newlines give 4 + 5
        // + 0 = 9 slots. Only the filled slots are copied out.
        String lines[] = new String[(source.length() / length + length / 2 + countChar(source, '\n'))];
        
        for (int i = 0; i < lines.length; i++) {
            lines[i] = new String(" ");
        }
        
        pos = 0;
        while (pos < source.length()) {
            c = source.charAt(pos);
            
            // On overflow the finished part is stored and pos rewinds to just after the last
            // space, so the partial word is read again. For ab cd ef with length 4 this gives ab,
            // then cd ef, because the final line is appended after the loop without a width check.
            if (width > length && !line.equals("")) {
                pos = lastspace + 1;
                lines[numLines] = line;
                numLines++;
                width = 0;
                line = "";
                word = "";
                continue;
            } else {
                // A space moves the word into line, then starts the new word itself, so it is
                // counted in width.
                if (c ==  ' ') {
                    line += word;
                    lastspace = pos;
                    word = "";
                }
                if ((c == '\n') || (c == '\r')) {
                    // Both \r and \n end a line; only \n also moves lastspace past itself, so a
                    // later rewind does not go back before it.
                    if (c == '\r') {
                        lines[numLines] = line + word;
                        numLines++;
                        width = 0;
                        line = "";
                        word = "";
                    } else if (c == '\n') {
                        lines[numLines] = line + word;
                        lastspace = pos + 1;
                        numLines++;
                        width = 0;
                        line = "";
                        word = "";
                    }
                } else {
                    word += c;
                    width++;
                }
            }
            pos++;
        }
        lines[numLines] = line + word;
        numLines++;
        
        String out[] = new String[numLines];
        for (int i = 0; i < out.length; i++) {
            out[i] = lines[i];
        }
        return out;
    }
    
    public static void drawText(String str, int x, int y, int mode, Graphics g) {
        if (mode == 1) {
            drawGlyphs(fontImage, x, y, str, g,true);
        } else {
            drawGlyphs(fontImageAlt, x, y, str, g,true);
        }
    }
    
    /**
     * Resource format: the first line holds the entry count, then one entry per line. A parseInt
     * failure propagates. If the file has fewer lines than its count, the rest are empty strings,
     * since readLine returns at end of stream instead of throwing.
     */
    public static void loadLanguageStrings(String path) throws Exception {
        Class aClass = Class.forName("elvidex.TextRenderer");
        InputStream is = aClass.getResourceAsStream(path);
        DataInputStream dataIn = new DataInputStream(is);
        lang = new String[java.lang.Integer.parseInt(readLine(dataIn))];
        for (int i = 0; i < lang.length; i++) {
            try {
                lang[i] = readLine(dataIn);
            } catch (Exception e) {
                System.out.println("Read Language Data Exception: " + e.toString());
            }
        }
        dataIn.close();
    }
    
    public static void loadLanguageKeys(String path) throws Exception {
        Class aClass = Class.forName("elvidex.TextRenderer");
        InputStream is = aClass.getResourceAsStream(path);
        DataInputStream dataIn = new DataInputStream(is);
        // Same format as the strings file; its count and order must match lang, because lookups
        // return lang at the matching key's index.
        keyString = new String[java.lang.Integer.parseInt(readLine(dataIn))];
        for (int i = 0; i < keyString.length; i++) {
            try {
                keyString[i] = readLine(dataIn);
            } catch (Exception e) {
                System.out.println("Read Language Data Exception: " + e.toString());
            }
        }
        dataIn.close();
    }
    
    /**
     * Reads byte by byte up to \n and trims, which also drops a trailing \r. Each signed byte is
     * cast straight to char, so bytes above 127 become chars from U+FF80 up.
     */
    public static String readLine(DataInputStream s) {
        char c = '\n';
        String str = "";
        while(true) {
            try {
                c = (char) s.readByte();
            } catch (Exception e) {
                System.out.println("err: " + e.toString());
                // end of stream or read failure: return what was read so far
                return str.trim();
            }
            
            if (c == '\n') {
                return str.trim();
            } else {
                str += c;
            }
        }
    }
    
    public static void drawLocalized(String str, int x, int y, Graphics g,int mode) {
        // If the translation starts with '[', drawFormatted gets the original key, looks it up
        // again and places the text from its header, so x and y are ignored.
        String s = lookupString(str, true);
        if (s.startsWith("[")) {
            drawFormatted(str, g,mode);
        } else if (mode == 1) {
            drawGlyphs(fontImage, x, y, s, g,true);
        } else {
            drawGlyphs(fontImageAlt, x, y, s, g,true);
        }
    }
    
    public static void drawFormatted(String str, Graphics gap,int mode) {
        
        String s = lookupString(str, true);
        
        int formatCode;
        int xpos;
        int ypos;
        boolean wordwrap;
        byte alignment;
        
        if (s.startsWith("[")) {
            // s[0] is '[', s[1..4] pack into one int, and the text starts at index 6. Bits 20 and
            // up give x, bits 8 to 19 give y, bit 5 turns on wrapping and bits 6 to 7 pick
            // alignment. For example, 0x06403220 gives x 100, y 50, wrapping on and alignment 0.
            formatCode = packFormatCode(s.substring(1));
            xpos = formatCode >> 20;
            ypos = (formatCode >> 8 & 4095);
            wordwrap = ((formatCode & 32) == 32);
            
            alignment = (byte)((formatCode & 192) >> 6);
            System.out.println("formatCode " + formatCode);
            System.out.println("WR? " + wordwrap);
            System.out.println("Align " + alignment);
            System.out.println(xpos + " " + ypos);
            
            s = s.substring(6);
            int width = measureWidth(s);
            // Alignment 0 centres the text on x and 2 makes x its right edge; 1 or 3 keep x as the
            // left edge.
            switch(alignment) {
                case 0:
                    xpos -= width / 2;
                    break;
                case 2:
                    xpos -= width;
                    break;
            }
            
            if (wordwrap) {
                // Extra gap between rows: with charHeight 8 it is (8 + 0) / 4 = 2, so rows sit 10
                // pixels apart.
                int leading = (charHeight + (charHeight % 4)) / 4;
                
                // Wraps only if the aligned text would cross the right screen edge. Columns are
                // the remaining width in cells, for example (176 - 100) / 6 = 12.
                if ((xpos + width) > screenWidth) {
                    int adjWidth = (screenWidth - xpos) / charWidth;
                    
                    String tokens[] = wrapText(s, adjWidth);
                    
                    int rows = tokens.length;
                    
                    System.out.println(rows + " Rows");
                    for (int i = 0; i < rows; i++) {
                        System.out.println(tokens[i]);
                        if (mode == 1) {
                            drawGlyphs(fontImage, xpos, ypos + ((charHeight + leading) * i), tokens[i], gap,true);
                        } else {
                            drawGlyphs(fontImageAlt, xpos, ypos + ((charHeight + leading) * i), tokens[i], gap,true);
                        }
                    }
                } else {
                    if (mode == 1) {
                        drawGlyphs(fontImage, xpos, ypos, s, gap,true);
                    } else {
                        drawGlyphs(fontImageAlt, xpos, ypos, s, gap,true);
                    }
                }
            } else {
                if (mode == 1) {
                    drawGlyphs(fontImage, xpos, ypos, s, gap, true);
                } else {
                    drawGlyphs(fontImageAlt, xpos, ypos, s, gap, true);
                }
            }
        } else {
            // Without a header the text goes to the top-left corner.
            if (mode == 1) {
                drawGlyphs(fontImage, 0, 0, s, gap,true);
            } else {
                drawGlyphs(fontImageAlt, 0, 0, s, gap,true);
            }
        }
    }
    
    public static void drawGlyphs(Image Glyphs, int ax, int ay, String text, Graphics gfx, boolean flag)
    {
        int k = 0;
        int j = 0;
        
        try {
            // The sheet is read column by column: rows counts the cells down, and glyph n sits in
            // column n / rows, row n % rows.
            int cols = Glyphs.getWidth() / charWidth;
            int rows = Glyphs.getHeight() / charHeight;
            int chrx = ax;
            int chry = ay;
            int len = text.length();
            
            // Cleared first, so an escape left open by an earlier call does not carry into this
            // string.
            lastFormat = 0;
            for(int i = 0; i < len; i++)
            {
                int dx = 0;
                int dy = 0;
                char c = text.charAt(i);
                int glyph = 0;
                
                // A doubled backslash draws the backslash glyph and advances as usual.
                if ((c == '\\') && (lastFormat == 1))
                {
                    glyph = c - 32;
                    lastFormat = 0;
                }
                else
                {
                    // After an escape, the character picks a mark glyph and offsets. dx moves the
                    // cell left and dy moves it up, since both the clip and the image origin
                    // subtract them. Characters not listed keep glyph 0.
                    if (lastFormat == 1)
                    {
                        
                        switch (c)
                        {
                            
                            case '<':
                                dx += charWidth / 4;
                                dy = charHeight;
                                glyph = 101;
                                break;
                            case ';':
                                glyph = 100;
                                break;
                            case '>':
                                glyph = 103;
                                break;
                            case '=':
                                dx = -charWidth / 4;
                                glyph = 102;
                                break;
                            case '}':
                                glyph = 105;
                                break;
                            case '*':
                                glyph = 104;
                                dx = -1;
                                break;
                            case '%':
                                glyph = 99;
                                dx = charWidth /  3;
                                break;
                            case '~':
                                glyph = 106;
                                dx = 1;
                                break;
                            case '#':
                                glyph = 97;
                                break;
                            case '$':
                                glyph = 98;
                                break;
                        }
                        
                        // For these marks lastFormat stays 1, so the advance switch clears it
                        // without moving, and the next character draws in the same cell over the
                        // mark.
                        if ( ((glyph == 97) || (glyph == 98) || (glyph == 99) || (glyph == 27) || (glyph == 28) || (glyph == 100) || (glyph == 105) || (glyph == 104) || (glyph == 106)))
                        {
                            if (c == ';')
                            {
                                // With the 6 by 8 cell, ';' is lowered by charHeight / 2 - 1 = 3
                                // pixels and shifted left by charWidth / 4 = 1.
                                dy = -(charHeight / 2 - 1);
                                dx += charWidth / 4;
                            }
                            else if(c == '<')
                            {
                                dy = charHeight - 1;
                            }
                            else
                            {
                                // Other marks are raised according to the next character: a full
                                // cell before a character between '@' and '[', charHeight - 2
                                // before one between 'a' and '{', not at all before any other, and
                                // charHeight - 1 at the end of the string.
                                if (i < text.length() - 1)
                                {
                                    if ((text.charAt(i + 1) <= '@') || (text.charAt(i + 1) >= '['))
                                    {
                                        if ((text.charAt(i + 1) <= 'a') || (text.charAt(i + 1) >= '{'))
                                        {
                                        }
                                        else
                                        {
                                            dy = charHeight - 2;
                                        }
                                    }
                                    else
                                    {
                                        dy = charHeight - 0;
                                    }
                                }
                                else
                                {
                                    dy = charHeight - 1;
                                }
                            }
                        }
                        else
                        {
                            // Escaped '=' and '>' clear the escape here, so unlike the other marks
                            // they get a normal advance.
                            if ((c == '=') || (c == '>'))
                            {
                                dy = charHeight / 2 - 3;
                                lastFormat = 0;
                            }
                            
                        }
                    }
                    else if(lastFormat == 0)
                    {
                        if (c == '\\')
                        {
                            lastFormat = 1;
                            continue;
                        }
                        // A plain glyph number is the char code minus 32; five listed numbers are
                        // drawn charHeight / 4 pixels lower.
                        int tmp = text.charAt(i);
                        tmp -= 32;
                        glyph = tmp;
                        if ( (tmp == 71) || (tmp == 74) || (tmp == 80) || (tmp == 81) || (tmp == 89) )
                        {
                            dy = -(charHeight / 4);
                        }
                        
                    }
                }
                
                // Glyph numbers from 65 up sit one slot earlier in the sheet. measureWidth matches
                // this by subtracting 33 instead of 32 for chars from 'a' up.
                if (glyph >= 65)
                {
                    glyph--;
                }
                
                int x1 = chrx;
                int y1 = chry;
                // cropping
                int ix = glyph;
                int iy = Glyphs.getHeight();
                int sx = ((ix * charHeight) / (((iy / charHeight) * charHeight))) * charWidth;
                int sy = (ix * charHeight) % (((iy / charHeight) * charHeight));
                
                // The whole sheet is drawn offset so the wanted cell lands at (x1, y1), and the
                // clip shows only that cell. With 10 rows, glyph 33 is in column 3, row 3, so the
                // sheet origin is x1 - 18, y1 - 24.
                sx = (ix / rows) * charWidth;
                sy = (y1 - ((ix % rows) * charHeight));
                sx = (x1 - sx);
                
                gfx.setClip(x1 - dx, y1 - dy, charWidth, charHeight);
                gfx.drawImage(Glyphs, sx- dx, sy - dy, Graphics.LEFT | Graphics.TOP);
                
                // A plain glyph advances by its narrowed width; a mark still in escape state
                // clears it and leaves the pen in place.
                switch (lastFormat)
                {
                    case 0:
                        chrx += charWidth - charWidths[glyph];
                        break;
                    case 1:
                        lastFormat = 0;
                        break;
                }
            }
            // The clip goes back to the full screen size, not to what the caller had set, both
            // here and after an error.
            gfx.setClip(0,0,screenWidth,screenHeight);
        }catch(Exception ex)
        {
            System.out.println("EFont::paintString :- "+ex.toString());
            gfx.setClip(0,0,screenWidth,screenHeight);
        }
        
    }
    
    /**
     * Adds up pixel advances. A lone backslash, and a backslash followed by one of the ten listed
     * character codes, add nothing. A doubled backslash counts as one glyph, and any other char
     * adds charWidth minus its narrowing entry.
     */
    public static int measureWidth(String str) {
        int len = str.length();
        int width = 0;
        lastFormat = 0;
        for (int i = 0; i < len; i++) {
            if ((str.charAt(i) == '\\') && (lastFormat == 1)) {
                lastFormat = 0;
            } else if (((str.charAt(i) == 35) || (str.charAt(i) == 42) || (str.charAt(i) == 37) || (str.charAt(i) == 125) || (str.charAt(i) == 126) || (str.charAt(i) == 36) || (str.charAt(i) == 59) || (str.charAt(i) == 60) || (str.charAt(i) == 61) || (str.charAt(i) == 62)) && (lastFormat == 1)) {
                lastFormat = 0;
                continue;
            } else if (str.charAt(i) ==  '\\') {
                lastFormat = 1;
                continue;
            } else {
                lastFormat = 0;
            }
            // For Ab, 'A' adds charWidth - charWidths[33] and 'b' adds charWidth - charWidths[65].
            if (str.charAt(i) >= 'a') {
                width += charWidth - charWidths[(str.charAt(i) - 32 - 1)];
            } else {
                width += charWidth - charWidths[(str.charAt(i) - 32)];
            }
        }
        return width;
    }
    
    public static String getString(int i) {
        // An index past the end gives an empty string; lang must be loaded first.
        if (i >= lang.length) {
            return "";
        } else {
            return lang[i];
        }
    }
    
    public static String translate(String src) {
        // Returns an empty string until keys are loaded. The first matching key wins, and an
        // unknown key comes back unchanged.
        if (keyString == null) {
            return "";
        } else {
            for (int i = 0; i < keyString.length; i++) {
                if (src.equals(keyString[i])) {
                    return lang[i];
                }
            }
            return src;
        }
    }
    
    public static String lookupString(String src, boolean marked) {
        if (keyString == null) {
            return "";
        }
        // When marked, keys starting with '[' are compared without their six-character header, so
        // a caller passes plain text and gets the full headed entry that drawFormatted parses.
        // Unmarked lookup compares whole keys.
        if (marked) {
            for (int i = 0; i < keyString.length; i++) {
                if (keyString[i].startsWith("[")) {
                    if (src.equals(keyString[i].substring(6))) {
                        return lang[i];
                    }
                } else {
                    if (src.equals(keyString[i])) {
                        return lang[i];
                    }
                }
            }
        } else {
            for (int i = 0; i < keyString.length; i++) {
                if (src.equals(keyString[i])) {
                    return lang[i];
                }
            }
        }
        return src;
    }
    
    /**
     * Packs the first four characters of the string into an int.
     *
     * */
    public static int packFormatCode(String str) {
        // Each char adds its low 8 bits, with the first char in the top byte. Chars 1, 2, 3 and 4
        // give 0x01020304; fewer than four chars give 0.
        int code = 0;
        
        if (str.length() >= 4) {
            for (int i = 0; i < 4; i++) {
                code |= (str.charAt(i) & 255) << (3 - i) * 8;
            }
        }
        return code;
    }
    
    
    
}
