package engine;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import effects.Effect;
import effects.NumberFont;
import engine.ui.view.View;
import framework.base.app.core.Engine;

/**
 * A view holding a grid of cells that are selected, swapped, removed, and refilled from the top.
 */
public abstract class Board extends View {

  /** Width of a cell. */
  public static int cellWidth;

  /** Height of a cell. */
  public static int cellHeight;

  /** Left edge of the board. */
  protected int boardX;

  /** Top edge of the board. */
  protected int boardY;

  /** Width of the board. */
  protected int boardWidth;

  /** Height of the board. */
  protected int boardHeight;

  /** Cells by index, row after row. */
  private Cell[] cells = new Cell[0];

  /** Number of columns. */
  private int columns;

  /** Number of rows. */
  private int rows;

  /** Effects shown over the board, in the order added. */
  private final Vector effects = new Vector();

  /** Score. */
  private int score;

  /** Cell under the pointer while it is down, or -1. */
  private int currentIndex = -1;

  /** Whether the board has gaps to fill. */
  private boolean changed;

  /**
   * Creates a cell for the board.
   *
   * @return A new cell.
   */
  public abstract Cell createCell();

  /**
   * Sets the board up as the view opens.
   */
  public abstract void loadLevel();

  /**
   * Pauses the board as the view closes or the MIDlet pauses.
   */
  public abstract void pause();

  /**
   * Takes a drag onto a cell.
   *
   * @param cell Cell dragged onto.
   */
  public abstract void pressCell(Cell cell);

  /**
   * Takes a press or a release on a cell.
   *
   * @param cell Cell touched.
   * @param pressed Whether the pointer went down.
   */
  public abstract void onTouch(Cell cell, boolean pressed);

  /**
   * Opens the view and loads the level.
   */
  public void open() {
    super.open();
    loadLevel();
  }

  /**
   * Pauses the board as the view closes.
   */
  public void close() {
    pause();
  }

  /**
   * Builds the board from new cells, then restarts them in index order.
   *
   * @param columns Number of columns.
   * @param rows Number of rows.
   * @param size Width and height of a cell.
   */
  public void createBoard(int columns, int rows, int size) {
    setSize(columns, rows, size);
    for (int i = 0; i < cells.length; i++) {
      cells[i].restart();
    }
  }

  /**
   * Sets the grid and fills it with new cells, each told its board and index.
   *
   * @param columns Number of columns.
   * @param rows Number of rows.
   * @param size Width and height of a cell.
   */
  private void setSize(int columns, int rows, int size) {
    this.columns = columns;
    this.rows = rows;
    cellWidth = size;
    cellHeight = size;
    cells = new Cell[columns * rows];
    for (int i = 0; i < cells.length; i++) {
      cells[i] = createCell();
      cells[i].board = this;
      cells[i].index = i;
    }
  }

  /**
   * Returns a cell.
   *
   * @param index Index of the cell.
   * @return The cell, or null out of range.
   */
  public Cell getCell(int index) {
    return index < 0 || index >= cells.length ? null : cells[index];
  }

  /**
   * Returns the number of cells.
   *
   * @return Number of cells.
   */
  public int getCellCount() {
    return cells.length;
  }

  /**
   * Returns the left edge of a place on screen.
   *
   * @param index Index of the place.
   * @return Left x.
   */
  public int cellX(int index) {
    return boardX + index % columns * cellWidth;
  }

  /**
   * Returns the top edge of a place on screen.
   *
   * @param index Index of the place.
   * @return Top y.
   */
  public int cellY(int index) {
    return boardY + index / columns * cellHeight;
  }

  /**
   * Returns the cell left of a place.
   *
   * @param index Index of the place.
   * @return The cell, or null at the edge.
   */
  public Cell leftOf(int index) {
    return index % columns == 0 ? null : getCell(index - 1);
  }

  /**
   * Returns the cell right of a place.
   *
   * @param index Index of the place.
   * @return The cell, or null at the edge.
   */
  public Cell rightOf(int index) {
    return index % columns == columns - 1 ? null : getCell(index + 1);
  }

  /**
   * Returns the cell above a place.
   *
   * @param index Index of the place.
   * @return The cell, or null at the edge.
   */
  public Cell above(int index) {
    return getCell(index - columns);
  }

  /**
   * Returns the cell below a place.
   *
   * @param index Index of the place.
   * @return The cell, or null at the edge.
   */
  public Cell below(int index) {
    return getCell(index + columns);
  }

  /**
   * Returns the unbroken row of a cell's colour through it.
   *
   * @param index Index of the cell.
   * @return Indexes of the row, the cell included.
   */
  public int[] horizontalGroup(int index) {
    int first = index;
    while (sameColor(index, leftOf(first))) {
      first--;
    }
    int last = index;
    while (sameColor(index, rightOf(last))) {
      last++;
    }
    return run(first, last, 1);
  }

  /**
   * Returns the unbroken column of a cell's colour through it.
   *
   * @param index Index of the cell.
   * @return Indexes of the column, the cell included.
   */
  public int[] verticalGroup(int index) {
    int first = index;
    while (sameColor(index, above(first))) {
      first -= columns;
    }
    int last = index;
    while (sameColor(index, below(last))) {
      last += columns;
    }
    return run(first, last, columns);
  }

  /**
   * Tells whether a cell in play has the colour of another.
   *
   * @param index Index of the cell whose colour counts.
   * @param other Cell to compare, or null.
   * @return Whether they match.
   */
  private boolean sameColor(int index, Cell other) {
    return other != null && !other.isFinished() && other.getColor() == cells[index].getColor();
  }

  /**
   * Lists indexes from first to last.
   *
   * @param first First index.
   * @param last Last index.
   * @param step Distance between indexes.
   * @return The indexes.
   */
  private static int[] run(int first, int last, int step) {
    int[] group = new int[(last - first) / step + 1];
    for (int i = 0; i < group.length; i++) {
      group[i] = first + i * step;
    }
    return group;
  }

  /**
   * Returns the row at a place with another cell swapped into it.
   *
   * @param index Index of the place.
   * @param cell Cell to swap in.
   * @return Indexes of the row.
   */
  public int[] horizontalGroupAt(int index, Cell cell) {
    int other = cell.getIndex();
    swapCells(index, other);
    int[] group = horizontalGroup(index);
    swapCells(index, other);
    return group;
  }

  /**
   * Returns the column at a place with another cell swapped into it.
   *
   * @param index Index of the place.
   * @param cell Cell to swap in.
   * @return Indexes of the column.
   */
  public int[] verticalGroupAt(int index, Cell cell) {
    int other = cell.getIndex();
    swapCells(index, other);
    int[] group = verticalGroup(index);
    swapCells(index, other);
    return group;
  }

  /**
   * Exchanges the places and indexes of two cells.
   *
   * @param a Index of one cell.
   * @param b Index of the other.
   */
  public void swapCells(int a, int b) {
    Cell cell = cells[a];
    cells[a] = cells[b];
    cells[b] = cell;
    cells[a].index = a;
    cells[b].index = b;
  }

  /**
   * Swaps two cells, which then slide from their old places into the new ones.
   *
   * @param a Index of one cell.
   * @param b Index of the other.
   */
  public void animateSwap(int a, int b) {
    swapCells(a, b);
    cells[a].setState(2);
    cells[a].slideFrom(b);
    cells[b].setState(2);
    cells[b].slideFrom(a);
  }

  /**
   * Selects or deselects a cell.
   *
   * @param index Index of the cell.
   * @param on Whether it is selected.
   */
  public void selectCell(int index, boolean on) {
    cells[index].setSelected(on);
  }

  /**
   * Starts removing a cell.
   *
   * @param index Index of the cell.
   */
  public void eraseCell(int index) {
    cells[index].setState(1);
  }

  /**
   * Starts removing the cells of a group not already being removed.
   *
   * @param group Indexes of the cells.
   */
  public void clearGroup(int[] group) {
    for (int i = 0; i < group.length; i++) {
      if (!cells[group[i]].isRemoving()) {
        eraseCell(group[i]);
      }
    }
  }

  /**
   * Marks whether the board has gaps to fill.
   *
   * @param changed Whether it has.
   */
  public void markChanged(boolean changed) {
    this.changed = changed;
  }

  /**
   * Drops a new cell in at a place.
   *
   * @param index Index of the place.
   */
  public void dropCell(int index) {
    cells[index].restart();
    cells[index].setState(6);
  }

  /**
   * Advances the cells, lets the columns fall over the gaps and refills them, then advances the
   * effects and drops the finished ones.
   */
  public void update() {
    boolean removing = false;
    for (int i = 0; i < cells.length; i++) {
      Cell cell = cells[i];
      int state = cell.getState();
      if (state != 0 && state != 8 && cell.tick(state)) {
        cell.setState(0);
        if (state == 1) {
          cell.finish();
          changed = true;
        }
      }
      removing |= cell.isRemoving();
    }
    if (changed && !removing) {
      changed = false;
      for (int column = 0; column < columns; column++) {
        int gap = (rows - 1) * columns + column;
        for (int i = gap; i >= 0; i -= columns) {
          if (!cells[i].isFinished()) {
            if (i != gap) {
              swapCells(i, gap);
              cells[gap].setState(3);
            }
            gap -= columns;
          }
        }
        for (; gap >= 0; gap -= columns) {
          dropCell(gap);
        }
      }
    }
    for (int i = 0; i < effects.size();) {
      Animation effect = (Animation) effects.elementAt(i);
      effect.update();
      if (effect.isFinished()) {
        effects.removeElementAt(i);
      } else {
        i++;
      }
    }
  }

  /**
   * Draws the cells clipped to the board, then the effects.
   *
   * @param g Graphics to draw with.
   */
  public void paint(Graphics g) {
    Engine.setClip(g, boardX, boardY, boardWidth, boardHeight);
    for (int i = 0; i < cells.length; i++) {
      cells[i].paint(g);
    }
    Engine.resetClip(g);
    for (int i = 0; i < effects.size(); i++) {
      ((Animation) effects.elementAt(i)).paint(g);
    }
  }

  /**
   * Tells whether anything moves or a dialog is on.
   *
   * @return Whether a cell is neither idle nor selected, or a dialog is on.
   */
  public boolean isAnimating() {
    for (int i = 0; i < cells.length; i++) {
      int state = cells[i].getState();
      if (state != 0 && state != 8) {
        return true;
      }
    }
    return hasDialog();
  }

  /**
   * Tells whether a modal effect is on.
   *
   * @return Whether a dialog is on.
   */
  public boolean hasDialog() {
    for (int i = 0; i < effects.size(); i++) {
      Object effect = effects.elementAt(i);
      if (effect instanceof Effect && ((Effect) effect).isModal()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Adds an effect and starts its timer.
   *
   * @param effect Effect to show.
   */
  public void addEffect(Animation effect) {
    effect.reset();
    effects.addElement(effect);
  }

  /**
   * Adds an effect screen and starts its timer.
   *
   * @param effect Effect to show.
   */
  public void showScreen(Effect effect) {
    addEffect(effect);
  }

  /**
   * Sets the score.
   *
   * @param score New score.
   */
  public void setScore(int score) {
    this.score = score;
  }

  /**
   * Returns the score.
   *
   * @return The score.
   */
  public int getScore() {
    return score;
  }

  /**
   * Adds to the score.
   *
   * @param points Points to add.
   */
  public void addScore(int points) {
    score += points;
  }

  /**
   * Selects the image font for numbers.
   *
   * @param name Name of the font.
   */
  public void selectFont(String name) {
    NumberFont.select(name);
  }

  /**
   * Goes back to the font in use before the last selection.
   */
  public void resetFont() {
    NumberFont.restore();
  }

  /**
   * Draws a number in the image font.
   *
   * @param g Graphics to draw with.
   * @param value Number to draw.
   * @param x Anchor x.
   * @param y Anchor y.
   * @param anchor Graphics anchor.
   */
  public void drawNumber(Graphics g, int value, int x, int y, int anchor) {
    NumberFont.drawNumber(g, value, x, y, anchor);
  }

  /**
   * Returns the cell under the pointer while it is down.
   *
   * @return Index of the cell, or -1.
   */
  public int getCurrentIndex() {
    return currentIndex;
  }

  /**
   * Returns the cell at a point on screen.
   *
   * @param x Point x.
   * @param y Point y.
   * @return Index of the cell, or -1 off the board.
   */
  private int cellAt(int x, int y) {
    if (x < boardX || y < boardY) {
      return -1;
    }
    int column = (x - boardX) / cellWidth;
    int row = (y - boardY) / cellHeight;
    return column < columns && row < rows ? row * columns + column : -1;
  }

  /**
   * Sets the current cell, then passes the touch on.
   *
   * @param index Index of the cell under the pointer, or -1 on release.
   * @param cell Cell touched.
   */
  public void forwardCell(int index, Cell cell) {
    currentIndex = index;
    onTouch(cell, index != -1);
  }

  /**
   * Passes a drag from one cell onto another on.
   *
   * @param from Index of the cell dragged from.
   * @param to Index of the cell dragged onto.
   */
  public void forwardDrag(int from, int to) {
    pressCell(getCell(to));
  }

  /**
   * Takes a press on a cell.
   *
   * @param x Pointer x.
   * @param y Pointer y.
   */
  protected void pointerPressed(int x, int y) {
    int index = cellAt(x, y);
    if (index != -1) {
      forwardCell(index, cells[index]);
    }
  }

  /**
   * Takes a release on a cell; off the board only the current cell is cleared.
   *
   * @param x Pointer x.
   * @param y Pointer y.
   */
  protected void pointerReleased(int x, int y) {
    int index = cellAt(x, y);
    if (index == -1) {
      currentIndex = -1;
    } else {
      forwardCell(-1, cells[index]);
    }
  }

  /**
   * Takes a drag onto another cell.
   *
   * @param x Pointer x.
   * @param y Pointer y.
   */
  protected void pointerDragged(int x, int y) {
    int index = cellAt(x, y);
    if (currentIndex != -1 && index != -1 && index != currentIndex) {
      forwardDrag(currentIndex, index);
      currentIndex = index;
    }
  }

  /**
   * Writes the score, the grid and each cell.
   *
   * @param out Stream to write to.
   * @throws IOException When writing fails.
   */
  public void save(DataOutputStream out) throws IOException {
    out.writeInt(score);
    out.writeInt(columns);
    out.writeInt(rows);
    out.writeInt(cellWidth);
    for (int i = 0; i < cells.length; i++) {
      cells[i].save(out);
    }
  }

  /**
   * Reads what save wrote, into new cells.
   *
   * @param in Stream to read from.
   * @throws IOException When reading fails.
   */
  public void load(DataInputStream in) throws IOException {
    score = in.readInt();
    int columns = in.readInt();
    int rows = in.readInt();
    setSize(columns, rows, in.readInt());
    for (int i = 0; i < cells.length; i++) {
      cells[i].load(in);
    }
  }

  /**
   * Saves the board into the record store game_cache.
   */
  public void saveGame() {
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      save(new DataOutputStream(bytes));
      Engine.writeStore("game_cache", bytes.toByteArray());
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Loads the board from the record store game_cache.
   */
  public void loadGame() {
    try {
      load(new DataInputStream(new ByteArrayInputStream(Engine.readStore("game_cache"))));
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
}
