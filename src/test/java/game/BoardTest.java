/*
 * Drives one new game per test through Play, which runs each step on the display's event thread
 * between frames. After Play.layout, row 0 reads 0 0 1 1 2 2 3 3 and row 1 reads 1 1 2 2 3 3 4 4,
 * so each row is one colour on from the row above.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import framework.base.app.core.Engine;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class BoardTest {

  @Test
  public void tapSelectsAndASecondTapDeselects() {
    GameScreen game = Play.newGame();
    Play.tap(game, 20);
    assertEquals(8, game.getCell(20).getState());
    Play.tap(game, 20);
    assertEquals(0, game.getCell(20).getState());
  }

  @Test
  public void onlyANeighbourSwapThatMakesAGroupMoves() {
    GameScreen game = Play.newGame();
    Play.layout(game);
    // The field effect is static in Engine, so it is set through the running MIDlet; closed turns
    // true only if a later sound closes this fake player first.
    boolean[] closed = Play.fakePlayer(MIDletBridge.getCurrentMIDlet(), "effect");
    // Cells 0 and 2 are not neighbours, and swapping 1 and 2 leaves row 0 as 0 1 0 1 with no run
    // of three, so the laid-out colours must stay and no move is counted.
    Play.swap(game, 0, 2);
    Play.swap(game, 1, 2);
    assertTrue("the last error sound's player is closed", closed[0]);
    assertFalse(Play.call(game::isAnimating));
    for (int i = 0; i < 3; i++) {
      assertEquals(Play.pattern(i), game.getCell(i).getColor());
      assertEquals(0, game.getCell(i).getState());
    }
    assertEquals(0, game.moveCount);
    Play.swap(game, 2, 10);
    assertEquals(1, game.getCell(10).getColor());
    assertEquals(2, game.getCell(10).getState());
  }

  @Test
  public void groupDissolvesScoresFallsAndRefills() {
    GameScreen game = Play.newGame();
    Play.layout(game);
    boolean[] closed = Play.fakePlayer(game, "soundPlayer");
    Play.set(game, "soundType", 1);
    Play.swap(game, 2, 10);
    assertEquals(1, game.moveCount);
    Play.waitUntil(() -> game.getCell(8).isRemoving());
    Play.waitIdle(game);
    assertEquals(6, game.getScore());
    // After the swap cells 0, 1 and 2 held 0, 0 and 2, so these values show each column of the run
    // falling by one row.
    assertEquals(0, game.getCell(8).getColor());
    assertEquals(0, game.getCell(9).getColor());
    assertEquals(2, game.getCell(10).getColor());
    for (int i = 0; i < 64; i++) {
      assertFalse(game.getCell(i).isFinished());
    }
    assertFalse(Play.hasGroup(game));
    assertTrue("the last sound's player is closed", closed[0]);
  }

  @Test
  public void dragSwapsOnceAndTheReleaseSelectsNothing() {
    GameScreen game = Play.newGame();
    Play.layout(game);
    // Screen pixels of a downward drag; it is expected to give the same move count and score as
    // tapping cells 2 and 10.
    Play.touch(new int[] {113, 172}, new int[] {113, 190}, new int[] {113, 217},
        new int[] {113, 262});
    Play.waitIdle(game);
    assertEquals(1, game.moveCount);
    assertEquals(6, game.getScore());
    for (int i = 0; i < 64; i++) {
      assertEquals(0, game.getCell(i).getState());
    }
  }

  @Test
  public void runsStopAtColourBreaksAndEdges() {
    GameScreen game = Play.newGame();
    Play.layout(game, 7, 1, 15, 1);
    Play.call(() -> {
      assertArrayEquals(new int[] {8, 9}, game.horizontalGroup(8));
      assertArrayEquals(new int[] {7, 15}, game.verticalGroup(15));
      // Cell 10 is treated as holding cell 2's colour 1, which extends 8, 9 to 10, and cell 11
      // with colour 2 ends the run; in the next line cell 10 below is colour 2, yet only cell 2 is
      // expected.
      assertArrayEquals(new int[] {8, 9, 10}, game.horizontalGroupAt(10, game.getCell(2)));
      assertArrayEquals(new int[] {2}, game.verticalGroupAt(2, game.getCell(10)));
      assertEquals(2, game.getCell(2).getIndex());
      assertEquals(1, game.getCell(2).getColor());
      return null;
    });
  }

  @Test
  public void noSwapLeftShowsNoCombosAndEndsTheGame() {
    GameScreen game = Play.newGame();
    Play.call(() -> {
      for (int i = 0; i < 64; i++) {
        // Each row is the previous one shifted by two colours, so no two neighbours share a
        // colour: row 0 reads 0 1 2 3 4 5 0 1.
        game.getCell(i).setColor((i % 8 + i / 8 * 2) % 6);
      }
      return null;
    });
    Play.set(game, "checkPending", false);
    Play.waitUntil(game::hasDialog);
    assertEquals(1, Play.effects(game, NoCombosScreen.class));
    assertSame(Engine.loadImage("/fadeblack.png"), game.gridPattern);
    assertTrue(Engine.getString("game.resume", "").isEmpty());
  }
}
