package engine.app.core.runtime;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import framework.base.app.core.Engine;

/**
 * The MIDlet the host starts.
 */
public class App extends Engine {

  /** Screen mode every view opens in: full screen. */
  public static final boolean defaultMode = true;

  /** The smaller side of the screen. */
  public static int referenceSize;

  /**
   * Starts the engine and takes the reference size from the screen.
   */
  protected void startApp() {
    super.startApp();
    referenceSize = Math.min(screenWidth, screenHeight);
  }

  /**
   * Returns a setting as a number.
   *
   * @param key Name of the setting.
   * @return The setting's value, 0 when missing.
   */
  public static int getInt(String key) {
    return getInt(key, 0);
  }

  /**
   * Sets a value in memory, without saving it.
   *
   * @param key Name of the value.
   * @param value Value to keep.
   */
  public static void setProperty(String key, String value) {
    values.put(key, value);
  }

  /**
   * Sets the title of the current view.
   *
   * @param title Title to show.
   */
  public static void setTitle(String title) {
    view.setTitle(title);
  }

  /**
   * Sets the screen mode of the current view.
   *
   * @param mode Whether it uses the full screen.
   */
  public static void setMode(boolean mode) {
    view.setFullScreenMode(mode);
  }

  /**
   * Lets drawing cover the whole screen again.
   *
   * @param g Graphics to reset.
   */
  public static void restoreClip(Graphics g) {
    resetClip(g);
  }

  /**
   * Returns a font by name.
   *
   * @param name $bold for the bold system font.
   * @return The font.
   */
  public static Font getFont(String name) {
    return "$bold".equals(name) ? Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM)
        : Font.getDefaultFont();
  }

  /**
   * Tells whether the current view is not active.
   *
   * @return Whether the current view is not shown.
   */
  public static boolean isDimmed() {
    return !view.isShown();
  }
}
