package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Font information class
 * Fonts cache info, including colors.
 */
public final class FontManager {

    /**
     * Whether the currently selected font is a system font
     */
    private static boolean systemFont;

    /**
     * Number of font definitions
     */
    private static int fontCount = 0;
    /**
     * Number of fonts that can be loaded
     */
    private static int slotCount = 0;
    /**
     * Slot of currently selected font
     */
    private static int currentSlot;
    /**
     * Font def of currently selected font
     */
    private static int currentDef;
    /**
     * Width of space character
     */
    private static int spaceWidth;
    /**
     * Font names
     */
    private static String[] fontNames;
    /**
     * Font IDs
     */
    private static int[] fontIds;
    /**
     * Font color IDs
     */
    private static int[] colors;
    /**
     * Font style IDs
     */
    private static int[] styles;
    /**
     * System fonts
     */
    private static Font[] systemFonts;
    /**
     * Font images
     */
    private static Image[] images;
    /**
     * Font definitions
     */
    private static int[][] fontDefs;
    /**
     * Font data
     */
    private static byte[][] fontData;
    /**
     * Character index
     */
    private static int[][] charIndex;
    /**
     * Character widths
     */
    private static int[][] glyphWidths;
    /**
     * Header used when creating font images
     */
    private static byte[] fontHeader = {0, 0, 0, 0, 1, 0, 0, 0};

    /**
     * Set font details.
     * All fonts needed throughout the game should be defined up front.
     */
    public static void setFontDefinitions(int[][] fontDefs, int numFonts) {

        FontManager.fontDefs = fontDefs;
        fontCount = fontDefs.length;

        // Define number of fonts that can be loaded at the same time
        slotCount = 0x10;

        // Initialise font arrays
        fontNames = new String[slotCount];
        // Slot arrays are sized to 16, while glyph data is cached per definition and shared by
        // every slot that uses it.
        fontIds = new int[slotCount];
        colors = new int[slotCount];
        styles = new int[slotCount];
        systemFonts = new Font[slotCount];
        images = new Image[slotCount];
        fontData = new byte[fontCount][];
        charIndex = new int[fontCount][];
        glyphWidths = new int[fontCount][];
        for (int i = 0; i < slotCount; i++) {
            // -1 never equals a definition index, so empty slots never match in the copy search of
            // loadFont.
            fontIds[i] = -1;
        }
    } // setFontDefinitions()

    /**
     * This will get an image to use for drawing font characters.
     * Creates a new image using previously allocated buffer and adds a header.
     */
    private static Image createFontImage(byte[] rgbData, int rgbLen, int rgbWidth) {
        // Add header
        fontHeader[1] = (byte) (rgbWidth >> 16);
        // The header holds the width and the length as 24-bit big-endian values; a width of 300
        // gives bytes 0x00, 0x01, 0x2C. Only the low 24 bits are kept, and the shared header is
        // overwritten on each call.
        fontHeader[2] = (byte) (rgbWidth >> 8);
        fontHeader[3] = (byte) rgbWidth;
        fontHeader[5] = (byte) (rgbLen >> 16);
        fontHeader[6] = (byte) (rgbLen >> 8);
        fontHeader[7] = (byte) rgbLen;

        // Build image from data and header
        Image tmpImg;
        try {
            tmpImg = Screen.createImageFromData(null, 0, rgbData, fontHeader);
        } catch (Exception e) {
            tmpImg = null;
            System.out.println("createFontImage problem");
        }
        return tmpImg;
    } // createFontImage()

    /**
     * Get a font with the specified style and colour.
     * Returns true if the font is successfully loaded.
     */
    public final boolean loadFont(String fontName, int fontDef, int colorIndex, int styleIndex) {
        int freeSlot = -1;
        int copySlot = -1;

        //search already loaded font pairs
        for (int i = 0; i < slotCount; i++) {
            // Matching is by name only, so a second request under a loaded name succeeds without
            // checking the definition, colour or style.
            if (fontNames[i] != null && fontName.compareTo(fontNames[i]) == 0) {
                return true;
            }
        }

        // See if an identical image is loaded
        for (int i = 0; i < slotCount; i++) {
            if (fontIds[i] != fontDef) {
                continue;
            }
            // Any slot with the same system font definition can be shared whatever its colour or
            // style. A custom font needs an exact colour and style match. The last match wins.
            if (fontDefs[fontDef][0] == 0) // System Font
            {
                copySlot = i;
            } else if (colors[i] == colorIndex && styles[i] == styleIndex) {
                copySlot = i;
            }
        } // end for

        // Find an empty slot to load this font
        for (int i = 0; i < slotCount; i++) {
            if (fontNames[i] == null) {
                freeSlot = i;
                break;
            }
        }

        // If no free slot, return
        if (freeSlot < 0) {
            System.err.println("No free font slot for " + fontName);
            return false;
        }

        // Assign font in main table
        fontNames[freeSlot] = fontName;
        fontIds[freeSlot] = fontDef;
        colors[freeSlot] = colorIndex;
        styles[freeSlot] = styleIndex;

        // If similar font already loaded, copy it
        if (copySlot >= 0) {
            // The image and font objects are shared, not copied, between slots.
            images[freeSlot] = images[copySlot];
            systemFonts[freeSlot] = systemFonts[copySlot];
            return true;
        }

        // Load font data and image
        try {
            // System font
            if (fontDefs[fontDef][0] == 0) {
                systemFonts[freeSlot] = Font.getFont(fontDefs[fontDef][1], fontDefs[fontDef][2], fontDefs[fontDef][3]);
            }
            //custom font - get image and map
            else {
                // Load font data if necessary
                if (fontData[fontDef] == null) {
                    if (fontDefs[fontDef][0] != 0) {
                        // Glyph data is loaded once per definition and reused by later slots.
                        SettingsStore.loadFontData(fontDef, fontData, charIndex, glyphWidths);
                    }
                }

                // Flag 4 is tested before flag 8, so a definition with both is decoded as an
                // encoded image.
                if ((fontDefs[fontDef][0] & 4) != 0) {
                    images[freeSlot] = Image.createImage(fontData[fontDef], 0, fontData[fontDef].length);
                } else if ((fontDefs[fontDef][0] & 8) != 0) {
                    // NOTE: images[freeSlot] may be null upon exit from createSpecialFontImage()
                    images[freeSlot] = SettingsStore.createSpecialFontImage(fontDef, fontData[fontDef], colorIndex, styleIndex);
                } else {
                    // Raw glyph data: one column of cells, each the definition's cell width.
                    images[freeSlot] = createFontImage(fontData[fontDef], fontData[fontDef].length, fontDefs[fontDef][9]);
                }
            }
        } catch (Exception e) {
            // Clear data if something failed
            images[freeSlot] = null;
        }
        //if image is still null remove all that has been added to slot and return false
        if (images[freeSlot] == null && fontDefs[fontDef][0] != 0) {
            unloadFont(fontName);
            return false;
        }
        return true;
    } // loadFont()

    /**
     * Select a font by name so there is a currently selected font.
     * Returns true if the font was found and successfully selected.
     */
    public static boolean selectFont(String fontName) {
        // Search font slot for font
        for (int i = 0; i < slotCount; i++) {
            // Skip empty font slots
            if (fontNames[i] == null) {
                continue;
            }

            // If current font found, set it
            if (fontName.compareTo(fontNames[i]) == 0) {
                currentSlot = i;
                currentDef = fontIds[i];
                // spaceWidth keeps its previous value when a system font is selected, since system
                // fonts measure spaces themselves.
                systemFont = fontDefs[currentDef][0] == 0;
                if (!systemFont) {
                    spaceWidth = fontDefs[currentDef][5];
                }
                return true;
            }
        } // end for

        // Font not found - return false
        System.err.println("Couldn't find font " + fontName);
        return false;
    } // selectFont()

    /**
     * Get the height of the currently selected font
     */
    public static int getFontHeight() {
        // Make sure a font is currently selected
        if (fontNames[currentSlot] == null) {
            return 0;
        }

        if (systemFont) // System font
        {
            return systemFonts[currentSlot].getHeight();
        } else {
            return fontDefs[currentDef][8];
        }
    } // getFontHeight()

    /**
     * Unload a font by name.
     */
    private void unloadFont(String fontName) {
        // Search font slot for font & remove it
        int j = 0;
        while (j < slotCount) {
            if (fontNames[j] != null && fontName.equals(fontNames[j])) {
                fontNames[j] = null;
                systemFonts[j] = null;
                images[j] = null;
                fontIds[j] = -1;
                break;
            }
            j++;
        }

        // Only re-select font if the one unloaded was selected.
        // Don't worry about finding another font if not necessary
        if (j == currentSlot) {
            // Re-select first loaded font
            for (int i = 0; i < slotCount; i++) {
                if (fontNames[i] != null) {
                    selectFont(fontNames[i]);
                    break;
                }
            }
        }

        // Refresh screen so no remains of font are left
        Screen.refreshScreen();
    } // unloadFont()

    /**
     * Get the width of a set of characters.
     * This uses the currently selected font.
     */
    public static int charsWidth2(char[] chars, int offset, int length) { //this is a character array
        int i;
        int glyph;
        char ch;

        // Use system font charString width routine
        if (systemFont) {
            return systemFonts[currentSlot].charsWidth(chars, offset, length);
        }

        // Use custom font character map
        int width = 0;
        int endChar = offset + length;
        // Each mapped glyph adds its width plus the column 4 gap, while a space adds only
        // spaceWidth. Glyphs of widths 5 and 6 with a gap of 1 give 13. Characters outside the
        // mapped range, or with a negative index, add nothing.
        for (i = offset; i < endChar; i++) {
            // If character is space
            if ((ch = chars[i]) == ' ') {
                // Include space width
                width += spaceWidth;
            } else // Does character exist in map?
            {
                if (fontDefs[currentDef][6] <= ch && ch <= fontDefs[currentDef][7] && ((glyph = charIndex[currentDef][ch - fontDefs[currentDef][6]]) >= 0)) {
                    width += glyphWidths[currentDef][glyph] + fontDefs[currentDef][4];
                }
            }
        }

        // Return the width
        return width;
    } // charsWidth2()

    /**
     * Get the width of a string.
     * This uses the currently selected font.
     */
    private static int stringWidth2(String str) {
        // Use system font string width routine
        if (systemFont) {
            return systemFonts[currentSlot].stringWidth(str);
        }

        // Use custom font character map
        char ch;
        int i;
        int glyph;
        int width = 0;
        // The same measuring rules as charsWidth2 apply.
        for (i = 0; i < str.length(); i++) {
            // If character is space
            if ((ch = str.charAt(i)) == ' ') {
                // Include space width
                width += spaceWidth;
            } else // Does character exist in map?
            {
                if (fontDefs[currentDef][6] <= ch && ch <= fontDefs[currentDef][7] && ((glyph = charIndex[currentDef][ch - fontDefs[currentDef][6]]) >= 0)) {
                    width += glyphWidths[currentDef][glyph] + fontDefs[currentDef][4];
                }
            }
        }

        // Return the width
        return width;
    } // stringWidth2()
    /**
     * Local clip bounds and glyph buffers
     */
    private int clipX, clipY, clipRight, clipBottom, glyphX[] = new int[1];
    private int[] glyphWidthBuf = new int[1], sourceRect = new int[4];

    /**
     * Draw a string using the currently selected font.
     */
    public final void drawString(Graphics g, String str, int x, int y, int style) {
        int i, j, glyph, clipVCheck, newWidth, checkClip;

        // System font
        if (systemFont) {
            g.setColor(colors[currentSlot]);
            g.setFont(systemFonts[currentSlot]);
            g.drawString(str, x, y, style);
            return;
        }

        //get clipping bounds
        clipX = g.getClipX();
        clipY = g.getClipY();
        // glyph and clipVCheck hold the clip width and height only until the edges are computed.
        glyph = g.getClipWidth();
        clipVCheck = g.getClipHeight();
        clipRight = clipX + glyph;
        clipBottom = clipY + clipVCheck;
        checkClip = clipVCheck = 0;
        // Clip checks are only done when the clip differs from the full screen.
        if (clipY != 0 || clipBottom != Screen.screenHeight) {
            clipVCheck = 1;
        }
        if (clipX != 0 || clipRight != Screen.screenWidth) {
            checkClip = 1;
        }

        // Font glyph image & height
        Image tmpImage = images[currentSlot];
        int height = fontDefs[currentDef][8];

        // Adjust drawing anchoring
        if ((style & Graphics.BOTTOM) != 0) {
            y -= height;
        } else if ((style & Graphics.BASELINE) != 0) {
            // Baseline is taken as one eighth of the height above the bottom; a height of 16 moves
            // y up by 14.
            y -= height - (height / 8);
        } else if ((style & Graphics.VCENTER) != 0) {
            y -= height / 2;
        }

        if ((style & Graphics.HCENTER) != 0) {
            x -= stringWidth2(str) / 2;
        } else if ((style & Graphics.RIGHT) != 0) {
            x -= stringWidth2(str);
        }

        // If string is off screen, break
        if (clipVCheck != 0) {
            if (y >= clipBottom) {
                return;
            }
            if (y + height < clipY) {
                return;
            }
        }

        // Calculate font RGB frame buffer details
        sourceRect[0] = 0; // Left
        // With a 128-pixel-wide image, a column 9 value of 8, a 48-pixel image and a height of 12,
        // this gives 16 and 4, so 64 frames.
        j = tmpImage.getWidth() / fontDefs[currentDef][9];
        i = tmpImage.getHeight() / fontDefs[currentDef][8];
        sourceRect[1] = j * i; // Frames
        sourceRect[2] = j; // Width
        sourceRect[3] = i; // Height

        // Draw font
        char ch;
        int clipCheck = 0;
        for (i = 0; i < str.length(); i++) {
            // If character is space
            if ((ch = str.charAt(i)) == ' ') {
                // Just advance position
                x += spaceWidth;
            } // If character exists in map, draw it
            else if (fontDefs[currentDef][6] <= ch && ch <= fontDefs[currentDef][7] && (glyph = charIndex[currentDef][ch - fontDefs[currentDef][6]]) >= 0) {
                // Set drawn width of glyph
                glyphWidthBuf[0] = newWidth = glyphWidths[currentDef][glyph];

                // If current font is off screen or at end of line, break
                glyphX[0] = x;
                if (checkClip != 0) {
                    // Check for visibility.
                    // Check if beyond end of clip region
                    if (glyphX[0] + glyphWidthBuf[0] < clipX) {
                        // A glyph entirely left of the clip is skipped but still advances x.
                        clipCheck = 1;
                    } // fully clipped, next char
                    else if (glyphX[0] >= clipRight) {
                        clipCheck = 2;
                    } else {
                        // Can use clipping, reduce size/position as necessary
                        if (glyphX[0] < clipX) {
                            glyphX[0] = clipX;
                            glyphWidthBuf[0] -= clipX - glyphX[0];
                        }
                        if (glyphX[0] + glyphWidthBuf[0] >= clipRight) {
                            glyphWidthBuf[0] -= glyphX[0] + glyphWidthBuf[0] - clipRight;
                        }

                        // Clipping updated, not fully clipped
                        clipCheck = 0;
                    }
                }

                // Character clipped, break (don't want letters off the end of the string)
                if (clipCheck == 2) {
                    // A glyph at or beyond the right clip edge ends the whole string, since every
                    // later glyph lies further right.
                    break;
                } else if (clipCheck != 1) {
                    Screen.drawGlyph(g, tmpImage, x, y, Graphics.LEFT | Graphics.TOP, glyph, 0, sourceRect);
                }

                // Advance position
                x += newWidth + fontDefs[currentDef][4];
            }
        }
        //set clipping bounds back
        g.setClip(clipX, clipY, clipRight - clipX, clipBottom - clipY);
    }
} // FontManager
