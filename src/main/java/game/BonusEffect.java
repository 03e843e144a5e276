package game;

import javax.microedition.lcdui.Graphics;

import engine.Animation;
import framework.base.app.core.Engine;

/**
 * A bonus image shown at a cube for 1600 ms over six frames.
 */
final class BonusEffect extends Animation {

  /** Game screen showing the effect. */
  private final GameScreen game;

  /**
   * Creates a new bonus effect.
   *
   * @param game Game screen showing the effect.
   */
  BonusEffect(GameScreen game) {
    // Call the parent implementation
    super();

    // Keep a reference to the screen
    this.game = game;
  }

  /**
   * Starts the effect at the given cube.
   *
   * @param affectedCube Cube to show the bonus effect.
   */
  final void start(Cube affectedCube) {

    // Set the duration
    super.setDuration(1600);

    super.setFrameCount(6);

    setX(affectedCube.centerX());

    setY(affectedCube.centerY());
  game.addEffect(this);
  }

  // Implements the animation's abstract method
  public final void paint(Graphics g) {
	  
    // Limit drawing to the grid
    Engine.setClip(g, game.gridX, game.gridY, game.gridW, game.gridH);
	  
    // Draw image animation
    if (getFrame() != 0 && getFrame()<4) {
   
      // Draw the bonus image
      g.drawImage(Engine.loadImage("/bonus.png"),
                  getX(),
                  getY(),
                  Graphics.TOP | Graphics.LEFT);
    }
    else {
      // Draw the final bonus image
      g.drawImage(Engine.loadImage("/bonus_f.png"),
                  getX(),
                  getY(),
                  Graphics.TOP | Graphics.LEFT);
    }

    // The image drifts 1 px right and down on each paint.
    moveBy(1, 1);

    // Reset the clip
    Engine.resetClip(g);

  }

}
