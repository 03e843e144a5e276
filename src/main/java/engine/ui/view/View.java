package engine.ui.view;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import engine.app.core.runtime.App;
import engine.app.core.runtime.Panel;

/**
 * One screen: shows a panel or, with none, its title centred.
 */
public class View extends Canvas {

  /** Panel shown, or null. */
  private Panel panel;

  /** View opened on a pointer release, or -1. */
  private int next = -1;

  /**
   * Creates a view with no panel.
   */
  public View() {
  }

  /**
   * Creates a view for a panel.
   *
   * @param panel Panel to show, or null.
   * @param next View to open on a pointer release, or -1.
   */
  public View(Panel panel, int next) {
    this.panel = panel;
    this.next = next;
  }

  /**
   * Opens the view in the default mode and opens its panel on the whole screen.
   */
  public void open() {
    setFullScreenMode(App.defaultMode);
    if (panel != null) {
      panel.open(App.screenWidth, App.screenHeight, this, false);
      panel.setLayout(App.screenWidth, App.screenHeight, App.screenHeight, App.screenHeight);
      panel.onShow();
      panel.setActive(true);
    }
  }

  /**
   * Closes the view as another one opens.
   */
  public void close() {
    if (panel != null) {
      panel.onHide();
      panel.setActive(false);
    }
  }

  /**
   * Advances the view by one frame.
   */
  public void update() {
    if (panel != null) {
      panel.tick();
    }
  }

  /**
   * Clears the screen, then draws the panel or the title.
   *
   * @param g Graphics to draw with.
   */
  protected void paint(Graphics g) {
    g.setColor(0x000000);
    g.fillRect(0, 0, App.screenWidth, App.screenHeight);
    if (panel != null) {
      panel.paint(g);
    } else if (getTitle() != null) {
      g.setColor(0xFFFFFF);
      g.drawString(getTitle(), App.screenWidth >> 1, App.screenHeight >> 1,
          Graphics.HCENTER | Graphics.BASELINE);
    }
  }

  /**
   * Passes a press to the panel.
   *
   * @param x Pointer x.
   * @param y Pointer y.
   */
  protected void pointerPressed(int x, int y) {
    if (panel != null) {
      panel.onPointerPressed(x, y);
    }
  }

  /**
   * Passes a drag to the panel.
   *
   * @param x Pointer x.
   * @param y Pointer y.
   */
  protected void pointerDragged(int x, int y) {
    if (panel != null) {
      panel.onPointerDragged(x, y);
    }
  }

  /**
   * Passes a release to the panel, then opens the next view when one is set.
   *
   * @param x Pointer x.
   * @param y Pointer y.
   */
  protected void pointerReleased(int x, int y) {
    if (panel != null) {
      panel.onPointerReleased(x, y);
    }
    if (next != -1) {
      App.showView(next);
    }
  }
}
