package engine;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * One square of a board.
 */
public abstract class Cell {

  /** Board holding the cell. */
  Board board;

  /** Place of the cell on the board. */
  int index;

  /** Colour, or -1 for none yet. */
  private int color = -1;

  /** State: 0 idle, 1 removing, 2 sliding, 3 and 6 landing, 8 selected. */
  private int state;

  /** Vertical landing offset. */
  protected int offset;

  /** 1 in play, 0 finished. */
  protected int phase;

  /** Horizontal distance from the cell's place while it slides. */
  private int slideX;

  /** Vertical distance from the cell's place while it slides. */
  private int slideY;

  /**
   * Draws the cell.
   *
   * @param g Graphics to draw with.
   */
  public abstract void paint(Graphics g);

  /**
   * Puts the cell in play anew.
   */
  public abstract void restart();

  /**
   * Returns the place of the cell.
   *
   * @return Index on the board.
   */
  public int getIndex() {
    return index;
  }

  /**
   * Returns the colour.
   *
   * @return Colour, or -1 for none.
   */
  public int getColor() {
    return color;
  }

  /**
   * Sets the colour.
   *
   * @param color Colour, or -1 for none.
   */
  public void setColor(int color) {
    this.color = color;
  }

  /**
   * Returns the state.
   *
   * @return State of the cell.
   */
  public int getState() {
    return state;
  }

  /**
   * Sets the state.
   *
   * @param state State of the cell.
   */
  public void setState(int state) {
    this.state = state;
  }

  /**
   * Tells whether the cell is being removed.
   *
   * @return Whether the state is 1.
   */
  public boolean isRemoving() {
    return state == 1;
  }

  /**
   * Tells whether the cell is out of play.
   *
   * @return Whether the phase is 0.
   */
  public boolean isFinished() {
    return phase == 0;
  }

  /**
   * Takes the cell out of play.
   */
  public void finish() {
    phase = 0;
  }

  /**
   * Selects or deselects the cell.
   *
   * @param on Whether it is selected.
   */
  public void setSelected(boolean on) {
    setState(on ? 8 : 0);
  }

  /**
   * Starts a slide from another place into the cell's own.
   *
   * @param fromIndex Place the slide starts at.
   */
  void slideFrom(int fromIndex) {
    slideX = board.cellX(fromIndex) - board.cellX(index);
    slideY = board.cellY(fromIndex) - board.cellY(index);
  }

  /**
   * Returns the horizontal centre on screen.
   *
   * @return Centre x, offsets included.
   */
  public int centerX() {
    return startX() + Board.cellWidth / 2;
  }

  /**
   * Returns the vertical centre on screen.
   *
   * @return Centre y, offsets included.
   */
  public int centerY() {
    return startY() + Board.cellHeight / 2;
  }

  /**
   * Returns the left edge of the cell's square on screen.
   *
   * @return Left x, offsets included.
   */
  public int startX() {
    return board.cellX(index) + slideX;
  }

  /**
   * Returns the top edge of the cell's square on screen.
   *
   * @return Top y, offsets included.
   */
  public int startY() {
    return board.cellY(index) + slideY + offset;
  }

  /**
   * Advances the cell in a state.
   *
   * @param state State to advance.
   * @return Whether the state's own movement is over.
   */
  public boolean tick(int state) {
    if (slideX != 0 || slideY != 0) {
      advance(Board.cellWidth / 5);
    }
    return slideX == 0 && slideY == 0;
  }

  /**
   * Moves a sliding cell toward its place.
   *
   * @param step Distance to move.
   */
  public void advance(int step) {
    slideX = toward(slideX, step);
    slideY = toward(slideY, step);
  }

  /**
   * Brings a distance toward zero.
   *
   * @param distance Distance left.
   * @param step Most to take off.
   * @return Distance left after the step.
   */
  private static int toward(int distance, int step) {
    return distance > 0 ? Math.max(0, distance - step) : Math.min(0, distance + step);
  }

  /**
   * Tells whether the squares of two cells overlap.
   *
   * @param other Other cell.
   * @return Whether they overlap.
   */
  public boolean collide(Cell other) {
    return Math.abs(centerX() - other.centerX()) < Board.cellWidth
        && Math.abs(centerY() - other.centerY()) < Board.cellHeight;
  }

  /**
   * Writes the cell.
   *
   * @param out Stream to write to.
   * @throws IOException When writing fails.
   */
  public void save(DataOutputStream out) throws IOException {
    out.writeInt(index);
    out.writeInt(color);
    out.writeInt(state);
    out.writeInt(phase);
    out.writeInt(offset);
  }

  /**
   * Reads the cell.
   *
   * @param in Stream to read from.
   * @throws IOException When reading fails.
   */
  public void load(DataInputStream in) throws IOException {
    index = in.readInt();
    color = in.readInt();
    state = in.readInt();
    phase = in.readInt();
    offset = in.readInt();
  }
}
