/*
 * Checks moves between views: the summary after an odd level, pausing and resuming a saved board,
 * and game over. Each test taps or drags through Play and waits for Engine.view to change; a touch
 * at 180, 320 is the centre of the 360 by 640 screen Play boots.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import engine.app.core.runtime.App;
import framework.base.app.core.Engine;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class ViewsTest {

  /** Colours of all cells. */
  private static int[] colors(GameScreen game) {
    return Play.call(() -> {
      int[] colors = new int[64];
      for (int i = 0; i < 64; i++) {
        colors[i] = game.getCell(i).getColor();
      }
      return colors;
    });
  }

  @Test
  public void anOddLevelShowsItsSummaryAndATapGoesOnAtTheNext() throws Exception {
    GameScreen game = Play.newGame();
    Play.layout(game);
    // BootTest expects a goal of 5 at level 1, so the one match from swapping 42 and 50 completes
    // level 1, an odd level.
    Play.set(game, "progress", 4);
    Play.swap(game, 42, 50);
    Play.waitUntil(() -> !(Engine.view instanceof GameScreen));
    assertEquals(6, App.getInt("level.score"));
    assertEquals(2, App.getInt("level.next"));
    assertEquals(10, App.getInt("level.clear"));
    assertEquals("true", Engine.getString("game.resume", ""));
    // Taken before the tap, so the next screen can be checked to restore the same colours.
    int[] saved = colors(game);
    Play.touch(new int[] {180, 320});
    GameScreen next = Play.call(() -> (GameScreen) Engine.view);
    assertNotSame(game, next);
    assertEquals(2, next.level);
    assertEquals(6, next.getScore());
    assertEquals(10, Play.get(next, "goal"));
    assertTrue(java.util.Arrays.equals(saved, colors(next)));
  }

  @Test
  public void pausingSavesTheBoardAndANewScreenResumesIt() throws Exception {
    GameScreen game = Play.newGame();
    Play.layout(game);
    Play.swap(game, 42, 50);
    Play.waitIdle(game);
    Play.call(() -> {
      MIDletBridge.getMIDletAccess().pauseApp();
      return null;
    });
    int[] saved = colors(game);
    GameScreen resumed = Play.call(() -> {
      // showView returns at once for the current id, so passing through view 2 first makes
      // showView(0) build a new screen, which must load what pauseApp saved; startApp then starts
      // a new frame loop, since stop cleared the old one.
      Engine.showView(2);
      Engine.showView(0);
      MIDletBridge.getMIDletAccess().startApp();
      return (GameScreen) Engine.view;
    });
    assertTrue(java.util.Arrays.equals(saved, colors(resumed)));
    assertEquals(6, resumed.getScore());
    assertEquals(2, Play.get(resumed, "multiplier"));
    assertEquals(1, Play.get(resumed, "progress"));
    assertEquals(1, Play.get(resumed, "currentColor"));
  }

  @Test
  public void theLastMoveEndsTheGameAndATapStartsANewOne() throws Exception {
    GameScreen game = Play.newGame();
    Play.layout(game);
    // Set straight from the test thread, so the next swap is the last move.
    game.moveCount = game.maxMoves - 1;
    Play.swap(game, 2, 10);
    Play.waitUntil(game::hasDialog);
    assertSame(Engine.loadImage("/gameover.png"), game.overlayImage);
    assertSame(Engine.loadImage("/fadeblack.png"), game.gridPattern);
    for (int i = 0; i < 4; i++) {
      Play.paint(game);
    }
    assertEquals(3, game.tileLayers);
    Play.waitUntil(() -> !(Engine.view instanceof GameScreen));
    assertEquals("Game over", Play.call(Engine.view::getTitle));
    // The message guards against the ending opening its dialog a second time after the view has
    // changed.
    assertFalse("game over opened twice", Play.call(game::hasDialog));
    assertEquals("", Engine.getString("game.resume", null));
    Play.touch(new int[] {180, 320});
    GameScreen next = Play.call(() -> (GameScreen) Engine.view);
    assertEquals(1, next.level);
    assertEquals(0, next.getScore());
    assertEquals(0, next.moveCount);
    assertFalse(Play.hasGroup(next));
  }
}
