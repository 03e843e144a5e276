package game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import engine.Animation;
import engine.Board;
import engine.Cell;
import framework.base.app.core.Engine;

final class Cube extends Cell {
  
    /** Frame of animation. */
  private int frame;

  /** Position where the effect has to be drawn. */
  private int imageX;

  /** Position where the effect has to be drawn. */
  private int imageY;
  

  /** Effect image. */
  private Image effectImage;

  /** Cube image. */
  private Image cubeImage;

  /** Timer for the effect animation. */
  private Animation timer;

  /** SOS timer. */

  int sosTimer;
 

  int stage;
  
  private int sosFrame;
 
  
  /** Game screen to which this cube belongs. */
  private final GameScreen game;
    
    final static int GOING_DOWN = 1;   // Starting the cell due to an SOS trigger (descent animation).

  /** Flag indicating whether it should be an explosion or a dissolving piece.*/
  boolean explodes;
 

  
  /**
   * Creates a new cube.
   *
   * @param game Game screen to which this cube belongs.
   */
  Cube(GameScreen game) {
    super();

    // Keep a reference for the game
    this.game = game;

    // Create the timer for the animation
    timer = new Animation();
  }

  /**
   * Draws the cube piece.
   *
   * @param g Graphics used to paint the cube piece.
   */
  public final void paint(Graphics g) {
    // Check whether the cell is completed.
    if (isFinished()) return;
      
    // Check if there is an effect to show
    if (effectImage != null) {
      // Draw the effect image
      g.drawImage(effectImage, imageX, imageY, 
          Graphics.HCENTER | Graphics.VCENTER);

      return;
    }
      
    
	// Draw color
    if (getState() != 8 || Engine.isBlinkOn()) {
      if (cubeImage != null) {
        g.drawImage(cubeImage, centerX(), centerY(), 
            Graphics.HCENTER | Graphics.VCENTER);
      }
	  // Highlight cube due to SOS
      if (sosTimer != -1) {
        // Past frame 3 the overlay restarts at 1 - 2 * sosTimer. With 5 moves left it stays hidden
        // for 10 frames, then shows frames 1 to 3; with 1 left it hides for only 2.
        if (sosFrame > 3) {
           sosFrame = 1 - (sosTimer * 2);
        }

        if (sosFrame > 0) {
          	   Image image = Engine.loadImage("/sos_" + sosFrame + ".png");
          g.drawImage(image, centerX(), centerY(),            
              Graphics.HCENTER | Graphics.VCENTER);
        }
        //it should be alternating between a negative number (invisible)
        // and 1,2,3
        sosFrame++;
      }
    }
  }

  /**
   * Advances the cell by the given step; a step above 100 erases it.
   *
   * @param stepSize Offset traveled in a frame.
   */
  public final void advance(int stepSize) {

    super.advance(stepSize);

    // A step over 100 removes the cube and marks the board changed.
    if (stepSize > 100) {
      game.eraseCell(getIndex());
      game.markChanged(true);
    }
  }

  /**
   * Changes the state of the cube.
   *
   * @param status State of the cube.
   */
   public final void setState(int status) {
    // States 6 and 3 start the cube one cell above its place for the landing slide. State 1 fixes
    // the effect position where the cube stands.
    super.setState(status);
    
    // Set the frame to zero
    frame = 0;

    // Reset the landing offset
    offset = 0;

    // Check if the cube has to land
    if (status == 6 || status == 3) {
      // Start one cell above its place
      offset -= Board.cellHeight;
     
      // Start the timer again
      timer.setDuration(50);
      // Reset the timer
      timer.reset();
    }
    else if (status == 1) {
      // Retrieve the exact position of the cube
      imageX = centerX();
      imageY = centerY();

      if (explodes) {
      // Load the first image for the effect
        effectImage = Engine.loadImage("/explode1.png"); 
      } else {
      // Load the first image for the effect
        effectImage = Engine.loadImage("/dissolve1.png"); 
      }
    }
  }

  /**
   * Advances the animation of the given state.
   *
   * @param status State of the cube.
   * @return Flag indicating whether the animation completed.
   */
  public final boolean tick(int status) {
    boolean isDone = super.tick(status);

    // Landing animation
	if (status == 6 || status == 3) {
      if (timer.isExpired()) {
        // With 60 px cells and a step of 20, the offset goes -60, -40, -20, 0, one step every 50
        // ms.
        offset+=GameScreen.stepSize;

        //return true when animation completed.
        if (offset >= 0) {
          offset = 0;
          return isDone;
        }

        // Advance the time
        timer.setDuration(50);

        // Reset the timer
        timer.reset();
      }

      return false;
    }
      

    // Otherwise, check if the cube is erasing
    if (status == 1) {
      // Advance the frame each time the timer has passed
      if (timer.isExpired()) {
        // Advance the frame
        frame++;

        if (explodes) {
          // Check for the last frame
          if (frame >= 5) {
            frame = 4;
            return isDone;
          }

          // Load the image for the effect
			effectImage = Engine.loadImage("/explode" + (frame + 1) + ".png");
        }
        else {
            // Check for the last frame
          if (frame >= 6) {
            // An SOS cube that dissolves shows a bonus effect when its last frame ends.
            if (sosTimer>=0) {
                BonusEffect bonus=new BonusEffect(game);
                bonus.start(this);
            }
            frame = 5;
            return isDone;
          }

         effectImage = Engine.loadImage("/dissolve" + (frame + 1) + ".png");   
        }
        

        // Start the timer for the next frame
        timer.setDuration(100);
        // Reset the timer
        timer.reset();
      }
      return false;
    }

    return isDone;
  }

  /**
   * Returns the plane and shape of this cube.
   *
   * @return Index of the plane, the cube's color.
   */
  final int planeIndex() {
    return getColor();
  }

  /**
   * Initializes the cube.
   *
   */
  public final void restart() {
    randomize();
  }

  /**
   * Determines if this cell collides with a given cell.
   *
   * @param other Cell to determine if it is colliding with this cell.
   * @return Flag indicating whether both cells collide.
   */
  
    public final boolean collide(Cell other) {
    return super.collide(other);
  }

  public final void randomize(){
      effectImage = null;
      frame = 0;
      setColor(-1);
      sosTimer=-1;
      phase=1;
      stage=0;
    explodes = false;
	
    // Pick a color that does not complete a group
		while (getColor() == -1) {
                int color=0;
                if (game.lastColor!=-1){
                    color=game.lastColor;
                    game.lastColor=-1;
                    
                } else {
                color=Engine.random(6);
                }
                setColor(color);
			// Check if there are no vertical matches
				int[] columnGroup = game.verticalGroup(getIndex());
				if (columnGroup.length >= 3) {
				  setColor(-1);
				}
				else {
				  // Check if there are no horizontal matches
					int[] rowGroup = game.horizontalGroup(getIndex());
					if (rowGroup.length >= 3) {
					  setColor(-1);
					} 
			}
		}
    cubeImage=Engine.loadImage("/cube_"+getColor()+".png");
  }
  
  /**
   * Writes the information to a given stream.
   *
   * @param tempStream Stream used to write to disk.
   */
  public final void save(DataOutputStream tempStream) throws IOException {
    // Call the parent implementation
    super.save(tempStream);

    tempStream.writeInt(frame);
    tempStream.writeInt(imageX);
    tempStream.writeInt(imageY);
      tempStream.writeInt(sosTimer);
      tempStream.writeInt(stage);
  }

  /**
   * Reads the information from a given file.
   *
   * @param tempStream Stream used to read from disk.
   */
  public final void load(DataInputStream tempStream) throws IOException {
    // Call the parent implementation
    super.load(tempStream);

    frame = tempStream.readInt();
    imageX = tempStream.readInt();
    imageY = tempStream.readInt();
      sosTimer = tempStream.readInt();
      stage = tempStream.readInt();
      
      // The cube image is not saved; it is rebuilt from the color.
      cubeImage = Engine.loadImage("/cube_"+getColor()+".png");

    // Reload all the variables that do not have to be saved
    timer = new Animation();
      
       // Restore references 
    if (sosTimer != -1) game.sosCube = this;
    
  }

  /**
   * Clears the cube piece.
   *
   */
  public final void finish() {
    // The SOS reference is cleared before the cell finishes, so a cube turning into the new SOS
    // cube below replaces it.
    if (sosTimer != -1) {
        game.clearSosCube();
    }
  
    super.finish();
      
    // A cell marked GOING_DOWN drops, takes a random color, gets a five-move timer and becomes the
    // SOS cube. Stage -1 keeps this from repeating.
    if (stage==GOING_DOWN) {
        game.dropCell(getIndex());
        setColor(Engine.random(6));
        sosTimer = 5;
        sosFrame = 1;     
        cubeImage=Engine.loadImage("/cube_"+getColor()+".png");
        stage=-1;
        game.sosCube = this;
        
    }
      
  }

}
