/*
 * A modal game-over effect: enter loads the game-over and fade images into the game screen, turns
 * its overlay on and sets tileLayers to 1. Each paint raises tileLayers by one up to 3, and once
 * the base duration ends, isFinished switches to the game-over view.
 */
package game;

import effects.Effect;
import engine.app.core.runtime.App;
import javax.microedition.lcdui.Graphics;

final class GameOverScreen extends Effect {
    private final GameScreen game;

    GameOverScreen(GameScreen game) {
        this.game = game;
    }

    final void enter() {
        setDuration(4000);
        setModal(true);
        game.showScreen(this);
        game.overlayImage = App.loadImage("/gameover.png");
        game.gridPattern = App.loadImage("/fadeblack.png");
        game.overlayVisible = true;
        game.tileLayers = 1;
    }

    public boolean isFinished() {
        boolean done = super.isFinished();
        if (done) {
            App.showView(App.getInt("view.gameover"));
        }
        return done;
    }

    @Override
    public void paint(Graphics g) {
        // Starts at 1 from enter, so after two paints it stays pinned at 3.
        game.tileLayers++;
        if (game.tileLayers > 3) {
            game.tileLayers = 3;
        }
    }
}
