/*
 * Paints a level summary: a header image, then three rows, each pairing a label image with a
 * number read from the level.score, level.next and level.clear properties that LevelClearScreen
 * sets. tick swaps the header between a rotating tip image and the level title, and the first swap
 * also hides the "Game Saved!" banner. open loads the images and advances to the next tip, and
 * setLayout supplies the bottom edge the banner is anchored to.
 */
package game;

import effects.NumberFont;
import engine.app.core.runtime.App;
import engine.app.core.runtime.Panel;
import engine.ui.view.View;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LevelSummaryPanel implements Panel {
    private Image titleImage;
    private Image clearPlanesImage;
    private Image nextLevelImage;
    private Image scoreImage;
    private Image tipImage;
    private Image numboxImage;
    /**
     * Written by paint: the bottom of the last row, or the banner's top while the banner shows;
     * the initial 3 is overwritten on the first paint.
     */
    private int contentY;
    private int bottomY;
    private int frameCounter;
    private boolean showTip;
    /**
     * Static, so each open across instances shows the next of tip0 to tip4.
     */
    private static int tipIndex = 0;
    private String savedText = "Game Saved!";
    private boolean showSaved;

    public LevelSummaryPanel() {
        contentY = 3;
    }

    public void tick() {
        // The first swap comes on the 61st tick after open, then one every 60 ticks, because the
        // counter restarts at 0 and is incremented at once.
        if (frameCounter >= 60) {
            showTip = !showTip;
            frameCounter = 0;
            showSaved = false;
        }
        frameCounter++;
    }

    public void open(int availableWidth, int availableHeight, View screen, boolean forMeasure) {
        tipImage = App.loadImage("/tip" + tipIndex + ".png");
        titleImage = App.loadImage("/level_title.png");
        nextLevelImage = App.loadImage("/nextlevel.png");
        clearPlanesImage = App.loadImage("/clearplanes.png");
        scoreImage = App.loadImage("/score.png");
        numboxImage = App.loadImage("/numbox.png");
        frameCounter = 0;
        showTip = true;
        showSaved = true;
        // Advanced after loading, so this open shows the current tip and the next open shows the
        // following one; wraps from 4 to 0.
        tipIndex++;
        if (tipIndex >= 5) {
            tipIndex = 0;
        }
    }

    public void setActive(boolean active) {}

    public void setLayout(int availableWidth, int availableHeight, int contentHeight, int outerHeight) {
        bottomY = outerHeight;
    }

    public void onPointerPressed(int x, int y) {}

    public void onPointerReleased(int x, int y) {}

    public void onPointerDragged(int x, int y) {}

    /**
     * Draws img horizontally centred, a numbox below it, and the value centred in the box.
     * Returns the y just below the box.
     */
    private int drawRow(Graphics g, Image img, int startY, int value) {
        g.drawImage(img, App.screenWidth >> 1, startY, Graphics.HCENTER | Graphics.TOP);
        startY += img.getHeight();
        g.drawImage(numboxImage, App.screenWidth >> 1, startY, Graphics.HCENTER | Graphics.TOP);
        NumberFont.select("green");
        NumberFont.drawNumber(g, value, App.screenWidth >> 1, startY + (numboxImage.getHeight() >> 1),
                Graphics.HCENTER | Graphics.VCENTER);
        NumberFont.restore();
        return startY + numboxImage.getHeight();
    }

    public void paint(Graphics g) {
        int y = 0;
        if (showTip) {
            g.drawImage(tipImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            y += tipImage.getHeight();
        } else {
            g.drawImage(titleImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            y += titleImage.getHeight();
        }
        y = drawRow(g, scoreImage, y, App.getInt("level.score"));
        y = drawRow(g, nextLevelImage, y, App.getInt("level.next"));
        // Each row starts where the previous one ended, so rows stack below the header whatever
        // the image heights.
        contentY = drawRow(g, clearPlanesImage, y, App.getInt("level.clear"));

        if (showSaved) {
            Font f = App.getFont("$bold");
            g.setFont(f);
            // The banner sits one font height above bottomY, so it depends on setLayout; while
            // bottomY is still 0 the text starts at a negative y.
            contentY = bottomY - f.getHeight();
            // Four black copies offset one pixel diagonally form an outline, then the light text
            // is drawn on top.
            g.setColor(0x000000);
            g.drawString(savedText, (App.screenWidth >> 1) - 1, contentY - 1, Graphics.HCENTER | Graphics.TOP);
            g.drawString(savedText, (App.screenWidth >> 1) + 1, contentY + 1, Graphics.HCENTER | Graphics.TOP);
            g.drawString(savedText, (App.screenWidth >> 1) - 1, contentY + 1, Graphics.HCENTER | Graphics.TOP);
            g.drawString(savedText, (App.screenWidth >> 1) + 1, contentY - 1, Graphics.HCENTER | Graphics.TOP);
            // The dimmed state uses light grey instead of white.
            if (App.isDimmed()) {
                g.setColor(0xc4c4c4);
            } else {
                g.setColor(0xffffff);
            }
            g.drawString(savedText, App.screenWidth >> 1, contentY, Graphics.HCENTER | Graphics.TOP);
        }
    }

    public void onShow() {}

    public void onHide() {}
}
