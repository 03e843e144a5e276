/*
 * A modal level-clear effect. enter publishes the next level number, the moves left, the score and
 * a clear value as App properties for the summary view, then shows itself. When its duration ends,
 * isFinished moves the game to the next level and opens either the ad view or the game view.
 */
package game;

import effects.Effect;
import engine.app.core.runtime.App;

final class LevelClearScreen extends Effect {
    private final GameScreen game;

    LevelClearScreen(GameScreen game) {
        this.game = game;
    }

    final void enter() {
        setModal(true);
        App.setTitle("");
        App.setMode(App.defaultMode);

        game.levelComplete = true;
        // Moves left unused; e.g. maxMoves 30 and moveCount 22 give 8.
        int remainingMoves = game.maxMoves - game.moveCount;
        App.setProperty("level.next", "" + (game.level + 1));
        App.setProperty("level.remainingmoves", "" + remainingMoves);
        App.setProperty("level.score", "" + game.getScore());
        App.setProperty("level.clear", "" + GameScreen.multiplyByFive(game.level + 1));
        setDuration(3000);
        game.showScreen(this);
    }

    public boolean isFinished() {
        boolean done = super.isFinished();
        if (done) {
            // Captured before nextLevel is called, so the ad decision uses the game state as it
            // was on completion.
            boolean showAd = game.isOddLevel();
            game.levelComplete = false;
            game.nextLevel();
            if (showAd) {
                App.showView(App.getInt("view.ad-level"));
            } else {
                App.showView(App.getInt("view.game"));
            }
        }
        return done;
    }
}
