/*
 * Animates a plane flying from a cube's start point to its slot on the game screen. setUp loads
 * the plane image and three trail frames for the cube's plane index and shows the sprite. update
 * climbs it until stopY, then either lands it at once or, when game.landingEffect is set, moves it
 * to the slot's row at one side of the screen and slides it toward shapeX, changing trail frames
 * and slowing near the end. paint draws the plane while climbing and the current trail frame while
 * approaching.
 */
package game;

import effects.Effect;
import engine.app.core.runtime.App;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class PlaneSprite extends Effect {
    private final GameScreen game;
    private int planeIndex;
    private int speed;
    private boolean landed;
    private boolean active;
    private int state; // 0=climbing, 1=approaching target x
    /**
     * Index into trailImages, 0 to 2, set by how far the approach has progressed.
     */
    private int frame;

    /**
     * Y at which the climb ends: game.textY, or 0 in landscape.
     */
    private int stopY;

    private Image planeImage;
    private Image[] trailImages;

    PlaneSprite(GameScreen game) {
        this.game = game;
        trailImages = new Image[3];
        active = false;
    }

    final void setUp(Cube c) {
        String base = "/plane" + (c.planeIndex() + 1);
        planeImage = App.loadImage(base + ".png");
        trailImages[0] = App.loadImage(base + "_l1.png");
        trailImages[1] = App.loadImage(base + "_l2.png");
        trailImages[2] = App.loadImage(base + "_l3.png");

        planeIndex = c.planeIndex();
        setX(c.startX());
        setY(c.startY());

        state = 0;
        landed = false;
        frame = 0;
        // Climb step per update; e.g. referenceSize 240 gives 6.
        speed = App.referenceSize / 40;
        stopY = game.textY;
        // In landscape the plane climbs to the top edge
        if (App.screenWidth > App.screenHeight) {
            stopY = 0;
        }
        game.showScreen(this);
    }

    @Override
    public void paint(Graphics g) {
        // Full-screen clip so the sprite can draw anywhere; App.restoreClip puts the previous clip
        // back afterwards.
        g.setClip(0, 0, App.screenWidth, App.screenHeight);

        if (state == 0) {
            // The sprite is centred on its position.
            g.drawImage(planeImage, getX(), getY(), Graphics.HCENTER | Graphics.VCENTER);
        } else if (!landed) {
            g.drawImage(trailImages[frame], getX(), getY(), Graphics.HCENTER | Graphics.VCENTER);
        }

        App.restoreClip(g);
    }

    @Override
    public void update() {
        super.update();

        if (state == 0) {
            // Climbing until stopY
            if (getY() <= stopY) {
                if (!game.landingEffect) {
                    landed = true;
                } else {
                    state = 1;
                }
                // The approach starts at half the climb speed, except that indices 4 and above use
                // 2.
                speed /= 2;
                if (planeIndex >= 4) {
                    speed = 2;
                }
                setY(game.shapeY[planeIndex]);
                if (game.shapeVisible[planeIndex]) {
                    // Visible slots are approached from the left, starting at x -20; other slots
                    // from the right, starting at screenWidth + 20.
                    setX(-20);
                } else {
                    setX(App.screenWidth + 20);
                }
            } else {
                setY(getY() - speed);
            }
        } else if (state == 1) {
            // Approaching correct x position
            if (game.shapeVisible[planeIndex]) {
                if (getX() >= game.shapeX[planeIndex]) {
                    landed = true;
                    return;
                }
                setX(getX() + speed);
                if (getX() > game.shapeX[planeIndex]) {
                    setX(game.shapeX[planeIndex]);
                }

                // Left approach, e.g. target 120: frame 1 past 30, frame 2 past 60, and past 100
                // speed drops by one per update, never below 1.
                int x1 = game.shapeX[planeIndex] / 4;
                int x2 = game.shapeX[planeIndex] / 2;
                int x3 = x2 + (game.shapeX[planeIndex] / 3);

                frame = 0;
                if (getX() > x1) frame++;
                if (getX() > x2) frame++;
                if (getX() > x3) {
                    speed--;
                    if (speed <= 0) speed = 1;
                }
            } else {
                if (getX() <= game.shapeX[planeIndex]) {
                    landed = true;
                    return;
                }
                setX(getX() - speed);
                if (getX() < game.shapeX[planeIndex]) {
                    setX(game.shapeX[planeIndex]);
                }

                // Right approach splits the gap to the right edge into quarters, e.g. width 240
                // and target 40: frame 1 below 190, frame 2 below 140, slowing below 90.
                int x1 = App.screenWidth - game.shapeX[planeIndex];
                int x2 = (x1 / 4) * 3 + game.shapeX[planeIndex];
                int x3 = (x1 / 4) * 2 + game.shapeX[planeIndex];
                int x4 = (x1 / 4) * 1 + game.shapeX[planeIndex];

                frame = 0;
                if (getX() < x2) frame++;
                if (getX() < x3) frame++;
                if (getX() < x4) {
                    speed--;
                    if (speed <= 0) speed = 1;
                }
            }
        }
    }

    public boolean isFinished() {
        // Indices below 4 finish once speed is 1 or less, even before landing; e.g. a climb speed
        // of 3 halves to 1, so they finish as soon as the climb ends.
        if (planeIndex < 4 && speed <= 1) return true;
        return landed;
    }
}
