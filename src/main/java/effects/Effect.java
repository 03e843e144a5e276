package effects;

import engine.Animation;

/**
 * An animation that may be modal and counts frames down.
 */
public class Effect extends Animation {

  /** Whether the effect is a dialog that holds input. */
  private boolean modal;

  /** Frames left to count down. */
  private int counter;

  /**
   * Makes the effect modal or not.
   *
   * @param modal Whether it is a dialog.
   */
  public void setModal(boolean modal) {
    this.modal = modal;
  }

  /**
   * Tells whether the effect is modal.
   *
   * @return Whether it is a dialog.
   */
  public boolean isModal() {
    return modal;
  }

  /**
   * Sets the counter.
   *
   * @param counter Frames to count down.
   */
  public void setCounter(int counter) {
    this.counter = counter;
  }

  /**
   * Returns the counter.
   *
   * @return Frames left.
   */
  public int getCounter() {
    return counter;
  }

  /**
   * Counts the counter down to 0.
   */
  public void update() {
    if (counter > 0) {
      counter--;
    }
  }
}
