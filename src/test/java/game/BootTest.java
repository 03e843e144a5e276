/*
 * Checks the game screen the program shows at boot, read from Play.first rather than from a new
 * game: a full 64-cell board with no standing run, and the starting score, level, goal and
 * multiplier.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class BootTest {

  @Test
  public void firstViewIsANewBoardWithoutGroups() throws Exception {
    GameScreen game = Play.first;
    assertEquals(64, (int) Play.call(game::getCellCount));
    for (int i = 0; i < 64; i++) {
      assertFalse(game.getCell(i).isFinished());
    }
    assertFalse(Play.hasGroup(game));
    assertEquals(0, game.getScore());
    assertEquals(1, game.level);
    assertEquals(5, Play.get(game, "goal"));
    assertEquals(1, Play.get(game, "multiplier"));
  }
}
