package engine;

import javax.microedition.lcdui.Graphics;

/**
 * A timed thing with a position and frames.
 */
public class Animation {

  /** Length in milliseconds. */
  private int duration;

  /** Time the timer started. */
  private long start;

  /** Number of frames over the duration. */
  private int frameCount = 1;

  /** Horizontal position. */
  private int x;

  /** Vertical position. */
  private int y;

  /**
   * Sets the length.
   *
   * @param duration Length in milliseconds.
   */
  public void setDuration(int duration) {
    this.duration = duration;
  }

  /**
   * Starts the timer.
   */
  public void reset() {
    start = System.currentTimeMillis();
  }

  /**
   * Tells whether the duration has passed since the timer started.
   *
   * @return Whether the time is up.
   */
  public boolean isExpired() {
    return System.currentTimeMillis() - start >= duration;
  }

  /**
   * Sets the number of frames.
   *
   * @param frameCount Number of frames over the duration.
   */
  public void setFrameCount(int frameCount) {
    this.frameCount = frameCount;
  }

  /**
   * Returns the frame for the time passed.
   *
   * @return Frame from 0 to the frame count less one.
   */
  public int getFrame() {
    return (int) Math.min((System.currentTimeMillis() - start) * frameCount / duration,
        frameCount - 1);
  }

  /**
   * Sets the horizontal position.
   *
   * @param x Position.
   */
  public void setX(int x) {
    this.x = x;
  }

  /**
   * Sets the vertical position.
   *
   * @param y Position.
   */
  public void setY(int y) {
    this.y = y;
  }

  /**
   * Returns the horizontal position.
   *
   * @return Position.
   */
  public int getX() {
    return x;
  }

  /**
   * Returns the vertical position.
   *
   * @return Position.
   */
  public int getY() {
    return y;
  }

  /**
   * Moves the position.
   *
   * @param dx Horizontal distance.
   * @param dy Vertical distance.
   */
  public void moveBy(int dx, int dy) {
    x += dx;
    y += dy;
  }

  /**
   * Draws the animation; nothing here.
   *
   * @param g Graphics to draw with.
   */
  public void paint(Graphics g) {
  }

  /**
   * Advances the animation by a frame; nothing here.
   */
  public void update() {
  }

  /**
   * Tells whether the animation is over.
   *
   * @return Whether the time is up.
   */
  public boolean isFinished() {
    return isExpired();
  }
}
