package effects;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import framework.base.app.core.Engine;

/**
 * Numbers drawn from font images of ten equal glyphs, 0 to 9.
 */
public final class NumberFont {

  /** Font in use. */
  private static String current = "numf";

  /** Font in use before the last selection. */
  private static String previous = current;

  /**
   * Selects a font, remembering the one in use.
   *
   * @param name Name of the font image.
   */
  public static void select(String name) {
    previous = current;
    current = name;
  }

  /**
   * Goes back to the font in use before the last selection.
   */
  public static void restore() {
    current = previous;
  }

  /**
   * Draws a number in the font in use.
   *
   * @param g Graphics to draw with.
   * @param value Number to draw.
   * @param x Anchor x.
   * @param y Anchor y.
   * @param anchor Graphics anchor: LEFT, HCENTER or RIGHT with TOP, VCENTER or BOTTOM.
   */
  public static void drawNumber(Graphics g, int value, int x, int y, int anchor) {
    Image font = Engine.loadImage("/" + current + ".png");
    String digits = String.valueOf(value);
    int width = font.getWidth() / 10;
    int height = font.getHeight();
    if ((anchor & Graphics.HCENTER) != 0) {
      x -= digits.length() * width / 2;
    } else if ((anchor & Graphics.RIGHT) != 0) {
      x -= digits.length() * width;
    }
    if ((anchor & Graphics.VCENTER) != 0) {
      y -= height / 2;
    } else if ((anchor & Graphics.BOTTOM) != 0) {
      y -= height;
    }
    for (int i = 0; i < digits.length(); i++) {
      g.drawRegion(font, (digits.charAt(i) - '0') * width, 0, width, height, Sprite.TRANS_NONE,
          x + i * width, y, Graphics.TOP | Graphics.LEFT);
    }
  }
}
