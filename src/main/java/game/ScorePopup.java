/*
 * A score number that appears at a cube's start point with a duration of 2000 and a counter of 10,
 * and drifts one pixel up and left on every paint.
 */
package game;

import effects.Effect;
import effects.NumberFont;
import javax.microedition.lcdui.Graphics;

final class ScorePopup extends Effect {
    private final GameScreen game;
    private int points;

    ScorePopup(GameScreen game) {
        this.game = game;
    }

    final void start(int points, Cube c) {
        this.points = points;
        setDuration(2000);
        setCounter(10);
        setX(c.startX());
        setY(c.startY());
        game.showScreen(this);
    }

    @Override
    public void paint(Graphics g) {
        // The numf font is used only while the counter reports 8 or more, and is restored after
        // drawing.
        if (getCounter() >= 8) {
            NumberFont.select("numf");
        }
        NumberFont.drawNumber(g, points, getX(), getY(), Graphics.HCENTER | Graphics.VCENTER);
        moveBy(-1, -1);
        if (getCounter() >= 8) {
            NumberFont.restore();
        }
    }
}
