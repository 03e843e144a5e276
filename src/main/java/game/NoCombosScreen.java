/*
 * A timed effect that draws the no-combos image centred on the screen; enter fixes its position at
 * the screen centre, sets a duration of 3000 and shows it.
 */
package game;

import effects.Effect;
import engine.app.core.runtime.App;
import javax.microedition.lcdui.Graphics;

final class NoCombosScreen extends Effect {
    private final GameScreen game;

    NoCombosScreen(GameScreen game) {
        this.game = game;
    }

    final void enter() {
        setDuration(3000);
        setX(App.screenWidth >> 1);
        setY(App.screenHeight >> 1);
        game.showScreen(this);
    }

    @Override
    public void paint(Graphics g) {
        g.drawImage(App.loadImage("/nocombos.png"), getX(), getY(), Graphics.HCENTER | Graphics.VCENTER);
    }
}
