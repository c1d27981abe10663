/*
 * Loads bitmap fonts, each an image sheet plus a metrics table, and draws strings glyph by glyph
 * by clipping to the glyph's rectangle and drawing the sheet offset so that glyph lands at the
 * pen. All state is static: initFonts must run before loadFont, and a font must be loaded before
 * drawing with it. wrapText caches wrapped lines in textLines until the text or width changes;
 * drawTextWrapped draws one page of them, and advancePage steps through the pages and clears the
 * cache after the last.
 */
package game;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class FontManager {
    private static int[] fontImageCounts = {1, 1, 1, 1, 1};

    public static int[] fontAdvance;
    public static int[] fontLineHeight;
    public static int activeAdvance;
    public static int activeLineHeight;

    /**
     * Starts at font 1, which setFont also falls back to for ids of 5 and above.
     */
    private static int activeFont = 1;
    private static int unused;

    private static int[] fontGlyphCounts;
    private static short[][] glyphSrcX;
    private static short[][] glyphSrcY;
    private static byte[][] glyphWidths;
    private static byte[][] glyphHeights;
    private static Image[][] fontImages;

    private static String[] textLines;
    private static StringBuffer lineBuffer;
    private static StringBuffer wordBuffer;

    private static int lineCount;
    private static int pageIndex;
    private static int boxHeight;
    private static int wrapWidth;
    private static int lineHeight;
    private static int letterSpacing;
    private static int pageLines;

    /**
     * -1 means inactive; resetScroll restores it and advancePage can move highlightLine.
     */
    private static int highlightLine = -1;
    private static int highlightStart = -1;

    private static boolean textDirty;
    private static String lastText;
    private static int effectMode;

    static {
        // Room for 168 wrapped lines shared by every wrapped text.
        textLines = new String[168];
        lineBuffer = new StringBuffer();
        wordBuffer = new StringBuffer();
        textDirty = false;
    }

    public static final void initFonts() {
        fontGlyphCounts = new int[5];
        glyphSrcX = new short[5][];
        glyphSrcY = new short[5][];
        glyphWidths = new byte[5][];
        glyphHeights = new byte[5][];
        fontImages = new Image[5][];
        fontAdvance = new int[5];
        fontLineHeight = new int[5];
    }

    public static final void loadFont(int fontId) {
        // An already loaded font returns here without being made active.
        if (fontImages[fontId] != null) {
            return;
        }
        fontImages[fontId] = new Image[fontImageCounts[fontId]];
        for (int i = 0; i < fontImageCounts[fontId]; i++) {
            fontImages[fontId][i] = Painter.loadImage("FON" + fontId, i);
        }
        // The leading slash makes this an absolute resource path such as /FON1.fnt.
        InputStream in = new StringBuffer().getClass().getResourceAsStream("/FON" + fontId + ".fnt");
        DataInputStream ds = new DataInputStream(in);
        try {
            // The table is a glyph count, then five unsigned bytes per glyph: character code,
            // sheet x, sheet y, width, height. Tables hold 256 entries by code, so absent
            // characters keep width and height 0.
            fontGlyphCounts[fontId] = ds.readUnsignedByte();
            glyphSrcX[fontId] = new short[256];
            glyphSrcY[fontId] = new short[256];
            glyphWidths[fontId] = new byte[256];
            glyphHeights[fontId] = new byte[256];
            for (int i = 0; i < fontGlyphCounts[fontId]; i++) {
                int ch = ds.readUnsignedByte();
                glyphSrcX[fontId][ch] = (short) ds.readUnsignedByte();
                glyphSrcY[fontId][ch] = (short) ds.readUnsignedByte();
                glyphWidths[fontId][ch] = (byte) ds.readUnsignedByte();
                glyphHeights[fontId][ch] = (byte) ds.readUnsignedByte();
            }
            // Default metrics come from '*' if present, otherwise from 'A'
            if (glyphHeights[fontId]['*'] == 0) {
                fontAdvance[fontId] = glyphWidths[fontId]['A'];
                fontLineHeight[fontId] = glyphHeights[fontId]['A'];
            } else {
                fontAdvance[fontId] = glyphWidths[fontId]['*'];
                fontLineHeight[fontId] = glyphHeights[fontId]['*'];
            }
        } catch (Exception e) {
        } finally {
            try {
                ds.close();
            } catch (Exception e) {
            }
        }
        // A freshly loaded font becomes the active one.
        setFont(fontId);
    }

    public static void setFont(int font) {
        // Calls before initFonts are ignored.
        if (fontAdvance == null) return;
        if (font >= 5) {
            font = 1;
        }
        activeFont = font;
        activeAdvance = fontAdvance[activeFont];
        activeLineHeight = fontLineHeight[activeFont];
        // Also sets the line height used by wrapping and paging.
        lineHeight = fontLineHeight[activeFont];
    }

    /**
     * Letter spacing is added after every character, the last included: widths 6 and 7 with
     * spacing 1 give 15.
     */
    public static final int stringWidth(String text) {
        byte[] widths = glyphWidths[activeFont];
        int total = 0;
        int i = text.length();
        while (i-- > 0) {
            total += widths[text.charAt(i)] + letterSpacing;
        }
        return total;
    }

    /** The glyphs are coloured images: each font has its own colour, so there is nothing to set. */
    public static void setColor(int color) {
    }

    public static void setLetterSpacing(int spacing) {
        letterSpacing = spacing;
    }

    /**
     * Uses boxHeight and lineHeight from the last drawTextWrapped. With 7 lines and 3 per page,
     * calls go to page 1, then page 2, then clear and return true.
     */
    public static final boolean advancePage() {
        int linesPerPage = boxHeight / lineHeight;
        int start = linesPerPage * pageIndex;
        int end = start + linesPerPage;
        if (end > lineCount) {
            end = lineCount;
        }
        int totalChars = 0;
        for (int i = start; i < end; i++) {
            totalChars += textLines[i].length();
        }
        int lastLine = totalChars - 1;
        // An active highlight behind the page's end jumps there first and the page stays.
        if (highlightLine < lastLine && highlightLine != -1) {
            highlightLine = lastLine;
            return false;
        }
        int pageSize = boxHeight / lineHeight;
        if (lineCount > pageSize && (pageIndex + 1) * pageSize < lineCount) {
            pageIndex++;
            if (highlightLine >= 0) {
                resetScroll();
            }
            return false;
        }
        clearText();
        return true;
    }

    /**
     * Nulling lastText makes the next wrapText rewrap even for the same String.
     */
    public static final void clearText() {
        for (int i = 0; i < textLines.length; i++) {
            textLines[i] = null;
        }
        lineBuffer.delete(0, lineBuffer.length());
        wordBuffer.delete(0, wordBuffer.length());
        lineCount = 0;
        pageIndex = 0;
        lastText = null;
        resetScroll();
    }

    private static final void resetScroll() {
        highlightLine = -1;
        highlightStart = -1;
    }

    /**
     * The anchor is ignored; text is always centred horizontally with no scroll offset.
     */
    public static final boolean drawText(String text, int x, int y, int width, int height, int anchor) {
        return drawTextWrapped(text, x, y, width, height, 0, 1);
    }

    public static final boolean drawTextWrapped(String text, int x, int y, int width, int height,
            int scrollOffset, int align) {
        if (text == null) {
            return false;
        }
        // pageLines is set before wrapping because the '|' padding in wrapText depends on it.
        pageLines = height / lineHeight;
        wrapText(text, width);
        boxHeight = height;
        wrapWidth = width;
        // After paging, the offset becomes the page start: page 2 with 3 lines of 10 px starts at
        // 60.
        if (pageIndex > 0) {
            scrollOffset = lineHeight * pageLines * pageIndex;
        }
        int startLine = scrollOffset < 0 ? 0 : scrollOffset / lineHeight;
        // Two extra lines are drawn when page 0 is scrolled smoothly, to cover lines partly in
        // view.
        int endLine = startLine + pageLines + (scrollOffset != 0 && pageIndex == 0 ? 2 : 0);
        if (endLine > lineCount) {
            endLine = lineCount;
        }
        // Align bits: 1 centres horizontally, 2 right-aligns, 4 centres a short page vertically,
        // 16 clips to the box.
        if (align > 0) {
            if ((align & 1) != 0) {
                x += width >> 1;
            } else if ((align & 2) != 0) {
                x += width;
            }
            if ((align & 4) != 0) {
                int visible = endLine - startLine;
                if (visible != pageLines) {
                    // With height 60, pageLines 6 and 2 visible lines, y moves down by (60 - 20)
                    // >> 1 = 20.
                    y += height - height * visible / pageLines >> 1;
                }
                // Bit 4 is removed before lines are drawn so each line is not centred again on its
                // own y.
                align &= ~4;
            }
            if ((align & 16) != 0) {
                // Bit 16 also reaches drawTextAligned, which then draws inside this clip instead
                // of replacing it.
                GameCanvas.graphics.setClip(0, y, Screen.width, height);
            }
        }
        for (int i = startLine; i < endLine; i++) {
            drawTextAligned(textLines[i], x, y + i * lineHeight - scrollOffset, align);
        }
        textDirty = false;
        // Returns true only once scrollOffset exceeds the whole text height.
        return lineHeight * lineCount >= scrollOffset ? false : true;
    }

    public static final int wrapText(String text, int maxWidth) {
        // The cache compares String identity, so an equal but different String is rewrapped, and
        // clearText returns it to page 0.
        if (text == lastText && maxWidth == wrapWidth) {
            return lineCount;
        }
        clearText();
        int i = 0;
        int lineWidth = 0;
        lineCount = 0;
        int len = text.length();
        while (i < len) {
            char ch = text.charAt(i);
            // Width is counted before the break test, including the character that overflows.
            lineWidth += glyphWidths[activeFont][ch] + letterSpacing;
            // '|' pads the remaining lines of the current page with empty lines
            if (ch == '|') {
                // With pageLines 4 and lineCount 1, slots 1-3 become empty and lineCount ends at
                // 3, so the next finished line fills the page's last slot. At a page start, both
                // '|' and the character after it are skipped.
                boolean onPageStart = lineCount % pageLines == 0;
                lineWidth = 0;
                while (lineCount % pageLines != 0) {
                    textLines[lineCount] = "";
                    lineCount++;
                }
                if (!onPageStart) {
                    lineCount--;
                } else {
                    i++;
                }
                i++;
                continue;
            }
            // Lines break on overflow or on '\n'.
            if (lineWidth > maxWidth || ch == '\n') {
                if (ch != ' ' && ch != '\n') {
                    // Break at the last space of the line if there is one
                    int j = wordBuffer.length() - 1;
                    // A space at index 0 is not used as a break point.
                    while (j > 0 && wordBuffer.charAt(j) != ' ') {
                        j--;
                    }
                    if (j > 0) {
                        // Backs i up to the space while trimming wordBuffer: with "ab cd" buffered
                        // and 'e' overflowing, the line becomes "ab" and the next starts at 'c'.
                        while (text.charAt(i) != ' ' && i > 0) {
                            i--;
                            if (wordBuffer.length() != 0) {
                                wordBuffer.deleteCharAt(wordBuffer.length() - 1);
                            }
                        }
                        i++;
                    } else {
                        // With no space the word is split: the last buffered character is dropped
                        // and read again on the next line.
                        wordBuffer.deleteCharAt(wordBuffer.length() - 1);
                        i--;
                    }
                } else {
                    // A space or newline that ends a line is dropped.
                    i++;
                }
                lineWidth = 0;
                textLines[lineCount] = wordBuffer.toString();
                lineCount++;
                wordBuffer.delete(0, wordBuffer.length());
                continue;
            }
            i++;
            wordBuffer.append(ch);
        }
        // Whatever is buffered becomes the last line, so empty text yields one empty line.
        textLines[lineCount] = wordBuffer.toString();
        lineCount++;
        wordBuffer.delete(0, wordBuffer.length());
        lastText = text;
        wrapWidth = maxWidth;
        return lineCount;
    }

    public static final int drawTextById(int id, int x, int y, int align) {
        return drawTextAligned(Strings.get(id), x, y, align);
    }

    /**
     * Returns the pen x after drawing, or -1 when nothing can be drawn. Right alignment draws from
     * the last character backward so the text ends at x, and the returned x is the first glyph's
     * left edge. Bit 8 anchors at the bottom, bit 4 at the middle.
     */
    public static final int drawTextAligned(String text, int x, int y, int align) {
        if (text.length() == 0 || fontImages == null || fontImages[activeFont] == null) {
            return -1;
        }
        Image sheet = fontImages[activeFont][0];
        if (sheet == null) {
            return -1;
        }
        int charIndex = 0;
        boolean forward = true;
        boolean clipMode = true;
        int len = text.length();
        if (align > 0) {
            if ((align & 16) != 0) {
                clipMode = false;
            }
            if ((align & 1) != 0) {
                x -= stringWidth(text) >> 1;
            } else if ((align & 2) != 0) {
                forward = false;
                charIndex = len - 1;
                x -= glyphWidths[activeFont][text.charAt(charIndex)];
            }
            if ((align & 8) != 0) {
                y -= fontLineHeight[activeFont];
            } else if ((align & 4) != 0) {
                y -= fontLineHeight[activeFont] >> 1;
            }
        }
        while (true) {
            char ch = text.charAt(charIndex);
            int w = glyphWidths[activeFont][ch];
            // Without bit 16 the clip is replaced and left on the last glyph's rectangle; with it
            // the glyph is clipped inside the current clip, which is restored.
            if (clipMode) {
                GameCanvas.graphics.setClip(x, y, w, glyphHeights[activeFont][ch]);
                // Shifting the sheet by the glyph's source position puts that glyph's rectangle at
                // (x, y).
                GameCanvas.graphics.drawImage(sheet, x - glyphSrcX[activeFont][ch],
                        y - glyphSrcY[activeFont][ch], 0);
            } else {
                int clipX = GameCanvas.graphics.getClipX();
                int clipY = GameCanvas.graphics.getClipY();
                int clipW = GameCanvas.graphics.getClipWidth();
                int clipH = GameCanvas.graphics.getClipHeight();
                GameCanvas.graphics.clipRect(x, y, w, glyphHeights[activeFont][ch]);
                GameCanvas.graphics.drawImage(sheet, x - glyphSrcX[activeFont][ch],
                        y - glyphSrcY[activeFont][ch], 0);
                GameCanvas.graphics.setClip(clipX, clipY, clipW, clipH);
            }
            if (forward) {
                x += w;
                charIndex++;
                // Spacing is added only between glyphs because the loop ends before the step
                // below.
                if (charIndex >= len) break;
            } else {
                charIndex--;
                if (charIndex < 0) break;
                char next = text.charAt(charIndex);
                x -= glyphWidths[activeFont][next];
            }
            if (!forward) {
                x -= letterSpacing;
            } else {
                x += letterSpacing;
            }
        }
        return x;
    }

    public static final void setEffectMode(int mode) {
        effectMode = mode;
    }

    /**
     * Lays out text like drawTextAligned but moves each glyph by an effect offset; effectMode set
     * earlier picks the effect and other values draw without offset.
     */
    public static final int drawTextEffect(String text, int x, int y, int align,
            int frequency, int amplitude) {
        if (text.length() == 0 || fontImages == null || fontImages[activeFont] == null) {
            return -1;
        }
        Image sheet = fontImages[activeFont][0];
        if (sheet == null) {
            return -1;
        }
        int charIndex = 0;
        boolean forward = true;
        boolean clipMode = true;
        int len = text.length();
        if (align > 0) {
            if ((align & 16) != 0) {
                clipMode = false;
            }
            if ((align & 1) != 0) {
                x -= stringWidth(text) >> 1;
            } else if ((align & 2) != 0) {
                forward = false;
                charIndex = len - 1;
                x -= glyphWidths[activeFont][text.charAt(charIndex)];
            }
            if ((align & 8) != 0) {
                y -= fontLineHeight[activeFont];
            } else if ((align & 4) != 0) {
                y -= fontLineHeight[activeFont] >> 1;
            }
        }
        while (true) {
            int dy = 0;
            int dx = 0;
            // Mode 0: vertical wave per character; mode 1: horizontal shake
            if (effectMode == 0) {
                // Each character's phase lags the previous one by 30, so the wave travels along
                // the text; the MathUtil.sin result is scaled by amplitude and shifted right 20
                // bits.
                int offset = (GameCanvas.elapsed >> 2) + charIndex * 30;
                dy = MathUtil.sin(offset * frequency >> 10) * amplitude >> 10 >> 10;
            } else if (effectMode == 1) {
                // The sign flips as elapsed passes 64 within each 127 ms cycle; amplitude 8192
                // gives dx of -2 or 2.
                int wave = GameCanvas.elapsed % 127;
                int shake = wave < 64 ? -amplitude : amplitude;
                dx = shake >> 12;
            }
            // The translation is undone on every path, the two breaks included, so the graphics
            // origin ends where it started.
            GameCanvas.graphics.translate(dx, dy);
            char ch = text.charAt(charIndex);
            int w = glyphWidths[activeFont][ch];
            if (clipMode) {
                GameCanvas.graphics.setClip(x, y, w, glyphHeights[activeFont][ch]);
                GameCanvas.graphics.drawImage(sheet, x - glyphSrcX[activeFont][ch],
                        y - glyphSrcY[activeFont][ch], 0);
            } else {
                int clipX = GameCanvas.graphics.getClipX();
                int clipY = GameCanvas.graphics.getClipY();
                int clipW = GameCanvas.graphics.getClipWidth();
                int clipH = GameCanvas.graphics.getClipHeight();
                GameCanvas.graphics.clipRect(x, y, w, glyphHeights[activeFont][ch]);
                GameCanvas.graphics.drawImage(sheet, x - glyphSrcX[activeFont][ch],
                        y - glyphSrcY[activeFont][ch], 0);
                GameCanvas.graphics.setClip(clipX, clipY, clipW, clipH);
            }
            if (forward) {
                x += w;
                charIndex++;
                if (charIndex >= len) {
                    GameCanvas.graphics.translate(-dx, -dy);
                    break;
                }
            } else {
                charIndex--;
                if (charIndex < 0) {
                    GameCanvas.graphics.translate(-dx, -dy);
                    break;
                }
                char next = text.charAt(charIndex);
                x -= glyphWidths[activeFont][next];
            }
            if (!forward) {
                x -= letterSpacing;
            } else {
                x += letterSpacing;
            }
            GameCanvas.graphics.translate(-dx, -dy);
        }
        return x;
    }
}
