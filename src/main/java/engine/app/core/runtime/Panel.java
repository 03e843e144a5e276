package engine.app.core.runtime;

import javax.microedition.lcdui.Graphics;

import engine.ui.view.View;

/**
 * Content shown in a view.
 */
public interface Panel {

  /**
   * Advances the panel by one frame.
   */
  void tick();

  /**
   * Opens the panel in a view.
   *
   * @param availableWidth Width it may use.
   * @param availableHeight Height it may use.
   * @param screen View that shows it.
   * @param forMeasure Whether it opens only to be measured.
   */
  void open(int availableWidth, int availableHeight, View screen, boolean forMeasure);

  /**
   * Makes the panel active or not.
   *
   * @param active Whether it takes input.
   */
  void setActive(boolean active);

  /**
   * Lays the panel out.
   *
   * @param availableWidth Width it may use.
   * @param availableHeight Height it may use.
   * @param contentHeight Height of its content.
   * @param outerHeight Height of the view around it.
   */
  void setLayout(int availableWidth, int availableHeight, int contentHeight, int outerHeight);

  /**
   * Takes a pointer press.
   *
   * @param x Pointer x.
   * @param y Pointer y.
   */
  void onPointerPressed(int x, int y);

  /**
   * Takes a pointer release.
   *
   * @param x Pointer x.
   * @param y Pointer y.
   */
  void onPointerReleased(int x, int y);

  /**
   * Takes a pointer drag.
   *
   * @param x Pointer x.
   * @param y Pointer y.
   */
  void onPointerDragged(int x, int y);

  /**
   * Draws the panel.
   *
   * @param g Graphics to draw with.
   */
  void paint(Graphics g);

  /**
   * Called when the panel is shown.
   */
  void onShow();

  /**
   * Called when the panel is hidden.
   */
  void onHide();
}
