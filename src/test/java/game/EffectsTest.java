/*
 * Checks the board's effects and special cubes: score popups and the counted-up shown score, the
 * free match that sends a plane, the SOS cube's countdown, explosion and bonus, and an even
 * level's goal. With the known layout, swapping cells 42 and 50 forms the run 48, 49, 50 of colour
 * 0.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import engine.app.core.runtime.App;
import framework.base.app.core.Engine;
import org.junit.Test;

public class EffectsTest {

  @Test
  public void popupsRiseAndTheShownScoreCountsUp() throws Exception {
    GameScreen game = Play.newGame();
    Play.layout(game);
    Play.swap(game, 2, 10);
    Play.waitUntil(() -> game.getScore() == 6);
    // Three popups are expected, as many as the cubes in the run 8, 9, 10.
    assertEquals(3, Play.effects(game, ScorePopup.class));
    // With a shown score of 6 and a real score of 256, one paint is expected to move the shown
    // score by exactly 110.
    int step = Play.call(() -> {
      game.addScore(250);
      int shown = (int) Play.get(game, "displayScore");
      Play.paint(game);
      return (int) Play.get(game, "displayScore") - shown;
    });
    assertEquals(110, step);
    Play.waitUntil(() -> {
      Play.paint(game);
      return (int) Play.get(game, "displayScore") == 256;
    });
    Play.waitUntil(() -> Play.effects(game, ScorePopup.class) == 0);
  }

  @Test
  public void aMatchOfTheCurrentColourIsFreeAndSendsAPlane() throws Exception {
    GameScreen game = Play.newGame();
    Play.layout(game);
    Play.swap(game, 42, 50);
    Play.waitUntil(() -> Play.effects(game, PlaneSprite.class) == 1);
    Play.waitIdle(game);
    assertEquals(0, game.moveCount);
    assertEquals(1, Play.get(game, "progress"));
    assertEquals(2, Play.get(game, "multiplier"));
    assertEquals(1, Play.get(game, "currentColor"));
    assertSame(Engine.loadImage("/help_text1.png"), game.overlayImage);
  }

  /** Makes a row of four at row 1, whose third cube, index 10, becomes the SOS cube. */
  private static GameScreen sosGame() {
    GameScreen game = Play.newGame();
    // Row 1 becomes 1 1 2 1, so swapping in cell 2's colour 1 at index 10 makes the four-cube run
    // 8 to 11.
    Play.layout(game, 11, 1, 0, 5, 1, 4, 3, 5);
    Play.swap(game, 2, 10);
    Play.waitIdle(game);
    assertSame(game.getCell(10), game.sosCube);
    assertEquals(5, game.sosCube.sosTimer);
    return game;
  }

  @Test
  public void theSosCubeCountsDownOnOtherMovesAndExplodes() throws Exception {
    GameScreen game = sosGame();
    Cube sos = game.sosCube;
    // Cell 34 takes colour 4, making the run 32, 33, 34 away from the SOS cube as one counted
    // move.
    Play.swap(game, 26, 34);
    Play.waitIdle(game);
    assertEquals(4, sos.sosTimer);
    Play.call(() -> sos.sosTimer = 1);
    Play.swap(game, 42, 50);
    assertTrue(sos.explodes);
    assertTrue(sos.isRemoving());
    assertEquals(1, Play.get(game, "multiplier"));
    Play.waitIdle(game);
    assertNull(game.sosCube);
  }

  @Test
  public void matchingTheSosCubeScoresABonus() throws Exception {
    GameScreen game = sosGame();
    int score = game.getScore();
    // Layout resets every colour to the pattern, so cell 12 taking colour 2 from cell 4 makes the
    // run 10, 11, 12, which holds the SOS cube.
    Play.layout(game, 2, 5, 3, 4);
    Play.swap(game, 4, 12);
    Play.waitUntil(() -> Play.effects(game, BonusEffect.class) == 1);
    assertEquals(score + 1004, game.getScore());
    Play.waitIdle(game);
    assertNull(game.sosCube);
  }

  @Test
  public void reachingTheGoalWaitsThenAnEvenLevelGoesStraightOn() throws Exception {
    GameScreen game = Play.newGame();
    Play.layout(game);
    game.level = 2;
    Play.set(game, "goal", 10);
    Play.set(game, "progress", 9);
    // Progress is 9 of a goal of 10, so this one matching swap reaches the goal.
    Play.swap(game, 42, 50);
    Play.waitUntil(() -> game.levelComplete);
    assertTrue(Play.call(game::hasDialog));
    assertEquals(3, App.getInt("level.next"));
    assertEquals(15, App.getInt("level.clear"));
    Play.tap(game, 20);
    assertEquals(0, game.getCell(20).getState());
    Play.waitUntil(() -> !game.levelComplete);
    assertSame(game, Engine.view);
    assertEquals(3, game.level);
    assertEquals(15, Play.get(game, "goal"));
    assertEquals(0, Play.get(game, "progress"));
    assertNotNull(game.getCell(0));
  }
}
