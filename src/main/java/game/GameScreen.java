package game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import engine.Board;
import engine.Cell;
import framework.base.app.core.Engine;
import framework.base.app.core.LevelEvents;

public final class GameScreen extends Board {

  /** Current displayed score for effect. */
  private int displayScore;

  /** Number of moves made in the current level. */
  int moveCount = 0;

  /** Number of allowed moves. */
  int maxMoves = 20;

  /** Multiplier for the current turn. */
  private int multiplier = 1;

  /** Number of color matches to clear in the current level. */
  private int goal;

  /** Number of color matches in the current move. */
  private int matchCount;

  /** Game over flag. */
  private boolean gameOver;

  /** Pattern tiled over the whole screen. */
  Image gridPattern;

  /** Number of times the pattern is drawn. */
  int tileLayers;

  /** Background image for the HUD. */
  private Image background;
  /** Overlay image for text displayed at the top of the screen. */
  Image overlayImage;
  /** Flag indicating whether the overlay image should blink. */
  boolean overlayVisible;

  /** Current level number. */
  int level = 1;

  /** Board checks since the last autosave. */
  private int checksSinceSave=0;

  private boolean checkPending;

  /** Delay applied after a match. */
  private int moveDelay=40;

  /** Offset step of the landing animation. */
  static int stepSize = 4;
  
  /** Index of the currently selected cell for swapping. */
  private int selectedIndex = -1;
    
  private int currentColor;

  boolean levelComplete;

  Cube sosCube;

   /** X position of the text. */
  private int textX = 180;

  /** Y position of the text. */
  int textY = 23;

  /** Current progress of the level. */
  private int progress;

  /** X position of the text to clear. */
  private int clearX = 146;

  /** Y position of the text to clear. */
  private int clearY = 554;

  /** X position of the score. */
  private int scoreX = 318;

  /** Y position of the score. */
  private int scoreY = 545;
 
  /** X position of the multiplier. */
  private int multiX = 318;

  /** Y position of the multiplier. */
  private int multiY = 582;

  /** X position of the level. */
  private int levelX = 67;

  /** Y position of the level. */
  private int levelY = 554;

  /** X position of the move progress bar. */
  private int moveBarX = 41;

  /** Y position of the move progress bar. */
  private int moveBarY = 514;

  /** Width of the move progress bar. */
  private int moveBarW = 280;

  /** Height of the move progress bar. */
  private int moveBarH = 8;

  /** Whether the circular controls layout is used. */
  private boolean circleControls;

  /** Color to give the next new cube, or -1 for a random one. */
  int lastColor;
  
  boolean landingEffect;
    
  /**
   * Default grid: full screen width, square, at y = 150; loadLevel may override it.
   */
  int gridX=1;
  int gridY=150;
  int gridW=Engine.screenWidth;
  int gridH=gridW;
  
//Initial x positions of the cubes.
  int[] shapeX = {227, 205, 109, 129,310, 121};

  //Initial y positions of the cubes.
  int[] shapeY = {128, 104, 104, 128,84,84};
    
    
  /**
   * Replaces shapeX and shapeY when the screen is at least 480 wide.
   */
  private int[] shapeXWide = {290, 271, 172, 194, 371, 180};
  private int[] shapeYWide = {173, 149, 149, 173, 129, 129};


  /** Flags indicating whether each cube is visible. */
  boolean[] shapeVisible = {true, true, false, false,false, true};

  /**
   * Set by pressCell and cleared by onTouch, so one drag gives one swap.
   */
  private boolean swapPending = false;

  private boolean isChainMatch = false;   // Whether the current swap matched the main color
  
  private boolean isSosMatch = false;   // Whether the current swap matched SOS 
  
/**
 * Counts 0 to 59: the first 30 frames show one SOS text, the next 30 the other.
 */
private int sosBlinkFrame = 0;


private Player soundPlayer = null;
private int soundType;




  /**
   * Creates a new cube.
   *
   * @return new cube.
   */
  public final Cell createCell() {
    return new Cube(this);
  }

  /**
   * Loads the level to visualize.
   *
   */
  public final void loadLevel() {
	
	// Wide screens use the alternate cube positions; once swapped, they stay in place.
	if (Engine.screenWidth >= 480){
      shapeX=shapeXWide;
      shapeY=shapeYWide;
    }	
	  
  
    gridPattern = null;
    overlayVisible = false;
    tileLayers = 1;
    levelComplete = false;
	// Enter the menu system
    Engine.setSection("$menu");
    // Visualize the main piece of the menu
    Engine.showView(Engine.getValue("view.main"));
    // Load the text position
    textX = Engine.getInt("x.textbox", textX);
    // Each value falls back to the current field, so a setting missing from the configuration
    // keeps the value already held.
    textY = Engine.getInt("y.textbox", textY);

    // Load the text to clear position
    clearX = Engine.getInt("x.toclear", clearX);
    clearY = Engine.getInt("y.toclear", clearY);

    // Load the score position
    scoreX = Engine.getInt("x.score", scoreX);
    scoreY = Engine.getInt("y.score", scoreY);

    // Load the level position
    levelX = Engine.getInt("x.level", levelX);
    levelY = Engine.getInt("y.level", levelY);

    // Load the multiplier position
    multiX = Engine.getInt("x.multi", multiX);
    multiY = Engine.getInt("y.multi", multiY);

    // Load the move bar position
    moveBarX = Engine.getInt("x.move", moveBarX);
    moveBarY = Engine.getInt("y.move", moveBarY);
    moveBarW = Engine.getInt("w.move", moveBarW);
    moveBarH = Engine.getInt("h.move", moveBarH);
      
    gridX = Engine.getInt("x.grid", gridX);
    gridY = Engine.getInt("y.grid", gridY); 
    gridW = Engine.getInt("w.grid", gridW);
    gridH = Engine.getInt("h.grid", gridH);  
      
    // Load the layout and effect options
    circleControls = true;
    landingEffect=true;
    // Any value other than 0 keeps the option on.
    if (Engine.getInt("controls.circle", 1) == 0) {
      circleControls = false;
    }
    if (Engine.getInt("landing.effect", 1) == 0) {
      landingEffect = false;
    }
      
  
      // The board takes the grid geometry, so cells line up with the clip used by BonusEffect.
      boardX=gridX;
      boardY=gridY;
      boardWidth=gridW;
      boardHeight=gridH;    



    // Calculate the size of a cell
    int cellSize = (boardWidth) / 8;

    setScore(0);
      
      displayScore=getScore();

      gameOver=false;
      
      // Three matches of the current color per level step, times five: level 3 needs 15.
      goal=level*5;
      lastColor=-1;
      // True means no no-moves check until the first move clears it.
      checkPending=true;


      
        currentColor=0;
      
     // A non-empty resume flag restores the saved board; otherwise a new 8 by 8 board is built.
     if (Engine.getString("game.resume", "").length() > 0) {
      // Load the saved game
       loadGame();
    } else {
      // Initialize the board
        //randomize
      createBoard(8, 8, cellSize);

    }

    // Define the step size, i.e. the speed at which cubes drop
     stepSize = cellHeight / 3;

    
	// Load the background of the board
    background = Engine.loadImage("/gamebg.png");

    selectFont("numf");
	  
	  
		// Load a few assets
	Engine.loadImage("/die_half.png");
	// The results are discarded; these calls only load the images up front.
	Engine.loadImage("/die_part.png");
	Engine.loadImage("/die_full.png");
	Engine.loadImage("/level_3.png");
	Engine.loadImage("/level_2.png");
    Engine.loadImage("/level_1.png");
	Engine.loadImage("/white1.png");
	Engine.loadImage("/white2.png");
	Engine.loadImage("/white3.png");
	Engine.loadImage("/white4.png");
    Engine.loadImage("/explode1.png");
    Engine.loadImage("/explode2.png");
    Engine.loadImage("/explode3.png");
    Engine.loadImage("/explode4.png");
 	Engine.loadImage("/power_saw.png");
	Engine.loadImage("/power_bomb.png");
	Engine.loadImage("/power_gun.png");
    Engine.loadImage("/dissolve1.png");
    Engine.loadImage("/dissolve2.png");
    Engine.loadImage("/dissolve3.png");
    Engine.loadImage("/dissolve4.png");
	  
	  
	  
	  
  }

  /**
   * Pauses the game.
   *
   */
  public final void pause() {
    // After game over nothing is saved, since endGame has already cleared the resume data.
    if (!gameOver) {
      saveGame();
      // Store information concerning the state of the game
      Engine.setString("game.resume", "true");
    }
  }

  static int multiplyByFive(int value) {
    return value*5;
  }


  /**
   * Continues with the next level.
   *
   */
    
final void nextLevel() {
    // Score, multiplier and maxMoves carry over to the next level.
    gridPattern = null;
    overlayVisible = false;
    tileLayers = 1;
    gameOver = false;
    level++;
    goal=level*5;
    progress=0;
    moveCount = 0;
    currentColor=0;
  }

  /**
   * Draws the level.
   *
   * @param g Graphics object to paint the level.
   */
  public final void paint(Graphics g) {
    g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);

    // Show the board
    super.paint(g);
	  
    // Retrieve the cube at the current position
    Cell current = getCell(getCurrentIndex());
    if ((current != null) && (!levelComplete) && (!gameOver)) {
      // Highlight the current selected cube
      g.setColor(0xFFFFFF);
      g.drawRect(cellX(current.getIndex()) + 1, cellY(current.getIndex()) + 1, cellWidth - 3, cellHeight - 3);
    }
	  
	  //adjust displayed score.
    
  	  if (displayScore<getScore()){
	    // The shown score catches up each frame by up to 110 when far behind, then by 10, then by
	    // 1. A gap of 250 closes 110 in one frame; a gap of 5 closes 1.
	    if (displayScore+100<getScore()) displayScore+=100; 
		if (displayScore+10<getScore()) displayScore+=10; 
		else displayScore++;
	  }
	  
	  //show selection
      if (selectedIndex >= 0) {
    // Highlight the selected cube
    g.setColor(0xFF0000);
    g.drawRect(cellX(getCell(selectedIndex).getIndex()) + 1, cellY(getCell(selectedIndex).getIndex()) + 1, cellWidth - 3, cellHeight - 3);
    }
      
      
      
	  // Select the image font
	  selectFont("green");
    
	  // Clamped so the remaining count shown is never negative.
	  if (progress>goal){
      progress=goal;
    }
      
    // Draw the pending score
    drawNumber(g, displayScore, scoreX, scoreY, Graphics.RIGHT | Graphics.BOTTOM);
    drawNumber(g, multiplier, multiX, multiY, Graphics.RIGHT | Graphics.BOTTOM);

    // Show the text
    if (circleControls) {
      drawNumber(g, goal - progress, clearX, clearY, Graphics.HCENTER | Graphics.VCENTER);
      drawNumber(g, level, levelX, levelY, Graphics.HCENTER | Graphics.VCENTER);
    } else {
      drawNumber(g, goal - progress, clearX, clearY, Graphics.RIGHT | Graphics.BOTTOM);
      drawNumber(g, level, levelX, levelY, Graphics.RIGHT | Graphics.BOTTOM);
    }

    resetFont();

    // Calculate the ratio of used moves
	  float moveRatio =  moveBarW / (float) maxMoves;
	  // Each move takes maxMoves-th of the bar: 280 / 20 = 14 px. With moveCount 5 the used part
	  // ends at 70 and the next-move part at 84.
	  float newEndX = moveRatio * moveCount + moveRatio;
	  float endX = moveRatio * moveCount;

	  // Draw the bar for the unused and used moves
	  Engine.setClip(g, moveBarX + 1, moveBarY + 1, moveBarW - 2, moveBarH - 2);

	  //red dying move visual feedback
    if (!levelComplete){
	  // On the last allowed move the next-move part blinks red.
	  if (moveCount==maxMoves-1){
	   	if (Engine.isBlinkOn()){
        g.setColor(0xFF0000);
        g.fillRect(moveBarX, moveBarY, (int) newEndX, moveBarH);
        }      
      } else {
      g.setColor(0x24581F);
      g.fillRect(moveBarX, moveBarY, (int) newEndX, moveBarH);
      }
    }
      
	// Draw the bar for the used moves
    if (levelComplete) {
      // On level complete Engine.random(100) is added to the color each frame, so the bar
      // flickers.
      g.setColor(0x2CFE16 + Engine.random(100));
    } else {
      g.setColor(0x2CFE16);
    }
    g.fillRect(moveBarX, moveBarY, (int) endX, moveBarH);
    Engine.resetClip(g);

    //draw tile pattern
    if (gridPattern != null) {
      // Draw the background the given number of times
      for (int k = 0; k < tileLayers; k++) {

        // Width is used for both axes, so the pattern is tiled as a square. The +1 covers a
        // partial tile, e.g. 480 / 64 + 1 = 8 columns.
        int wPattern = gridPattern.getWidth();
        int hCount = Engine.screenWidth / wPattern + 1;
        int vCount = Engine.screenHeight / wPattern + 1;

        // Paint the tiles
        for (int i = 0; i < hCount; i++) {
          for (int j = 0; j < vCount; j++) {
            g.drawImage(gridPattern,
                        i * wPattern, j * wPattern,
                        Graphics.LEFT | Graphics.TOP);
          }
        }
      }
    }

    // Check if an overlay image has to be shown
    if (levelComplete) {
      // The level-complete overlay shows only on blink frames.
      if (!Engine.isBlinkOn()) return;
      overlayImage = Engine.loadImage("/levelcomplete.png");
	  
    } else if (overlayImage == null || overlayVisible && !Engine.isBlinkOn()) {
      return;
    }
    g.drawImage(overlayImage, textX, textY, 
					Graphics.HCENTER | Graphics.VCENTER);
	
	  
  }
    
    /**
     * Callers pass a group of at least three cells. The combo value picks the sound: 3 for a plain
     * match, 5 for a group of the current color, 1 when a group of four or more creates the first
     * SOS cube.
     */
    private void handleMatch(int[] matches){
    int combo=3;
      // A group found again from another of its cells during the scan in update is already
      // removing and is counted only once.
      if (getCell(matches[0]).isRemoving()) return;
      boolean isColorMatch = false;

      if (isMatchCell(matches[0])) {
          isColorMatch = true;
          matchCount++;
      }
     if (isColorMatch){
                multiplier++;
                // currentColor runs through 0 to 5 and wraps to 0, e.g. 5 becomes 0.
                if (currentColor>=5){
                    currentColor=0;
                    } else currentColor++;
                progress++;
                // Add a plane sprite at the matched group
                PlaneSprite plane = new PlaneSprite(this);
                plane.setUp((Cube)getCell(matches[1]));
                combo=5;
      }
      
      clearGroup(matches);
      
      // Groups of four or more mark their third cell as the SOS cube, but only while none is
      // active.
      if (matches.length>=4){
          if(sosCube==null) combo=1;
          setSosCube(matches[2]);
      }
      playSound(combo);
      Engine.delay(moveDelay);
  }
                           
/**
 * Only one SOS cube exists at a time. GOING_DOWN makes Cube.finish drop the cell and arm it with a
 * five-move timer.
 */
private void setSosCube(int index) {
    if (sosCube == null) {
        sosCube = (Cube)getCell(index);
        sosCube.stage = Cube.GOING_DOWN;
    }
}

/**
 * A timer of -1 stops checkGroups and Cube from treating the cell as SOS.
 */
final void clearSosCube() {
    if (sosCube != null) {
        sosCube.sosTimer = -1;
        sosCube = null;
    }
}



  /**
   * A swap that matched the current color is free: no move is counted and the multiplier keeps
   * growing. Any other swap costs a move, resets the multiplier to 1 and sets lastColor, so the
   * next new cube takes the current color.
   */
  private void moveCell(int index1, int index2) {
      matchCount = 0;
      checkPending = false;
      
      // Update the score
        if (!isChainMatch) {
            moveCount++;
            multiplier = 1;
            lastColor=currentColor;
        }
          
        // The SOS countdown drops by one for each move whose groups do not touch the SOS cube. At
        // zero or below it explodes and the multiplier resets.
        if (!isSosMatch && sosCube != null) {
        sosCube.sosTimer--;
        if (sosCube.sosTimer <= 0) {
            sosCube.explodes = true;
            eraseCell(sosCube.getIndex());
            playSound(2); // SOS trigger
            multiplier = 1; // Reset multiplier on SOS trigger
        }
    }
    
      // Move cells
    animateSwap(index1, index2);
    
  }
  
  /**
   * Processes the touch event by swapping two pieces when the user presses
   * over a cell different than the current one.
   *
   * @param cell Cell pressed.
   */
  public final void pressCell(Cell cell) {
	// Do not process the event if any animation is running
		if (isAnimating()) return;
      
    int currentIndex = getCurrentIndex();
    // A current index of -1 means no cell is under the pointer. swapPending blocks a second swap
    // until onTouch sees a release.
    if (!swapPending && currentIndex != -1 && cell.getIndex() != currentIndex) {
        swapPending = true;
        getCell(currentIndex).setSelected(false);  // Deselect first
        cell.setSelected(false);    // Deselect second
        
        
        if (trySwap(currentIndex, cell.getIndex())) {
            moveCell(currentIndex,cell.getIndex());
        }
        else Engine.playEffect("snd.error");
        
        // Show that the last touched cube has been unselected
        selectedIndex = -2;
    }
  }

    /**
     * While an SOS cube is active any color from 0 to 5 counts as the current color.
     */
    private boolean isMatchCell(int index) {
        if (sosCube != null && getCell(index).getColor() <= 5) return true;  // While an SOS is active any color matches
        if (getCell(index).getColor() == currentColor) return true;
        return false;
    }
    
    private boolean touchesSos(int[] groups){
        if (sosCube==null) return false;
        for (int i=0;i<groups.length;i++){
            if (getCell(groups[i]).getIndex()==sosCube.getIndex()) return true;
        }
        return false;
    }
    
    /**
     * Swaps the two cells in place, collects the groups through both, then swaps them back, so the
     * board is unchanged on return. Non-neighbors return false without swapping. It also sets
     * isChainMatch and isSosMatch, which moveCell reads, so it must run just before moveCell.
     */
    private boolean trySwap(int index1, int index2) {
    Cell neighbor;
    boolean isMatch = false;    // Matched any group or not
    isChainMatch = false;  // Matched the main color
    isSosMatch = false;
    
    // Check that both cells are neighbors
    if ( ((neighbor = leftOf(index1)) != null && neighbor.getIndex() == index2) ||
            ((neighbor = rightOf(index1)) != null && neighbor.getIndex() == index2) || 
            ((neighbor = above(index1)) != null && neighbor.getIndex() == index2) ||
            ((neighbor = below(index1)) != null && neighbor.getIndex() == index2)) {
        // Swap the cells
        swapCells(index1, index2);
        
        // Groups through the first cell
    int[] firstColumn = verticalGroup(index1);
    if (firstColumn.length >= 3 ) {
        isMatch = true;
        if (isMatchCell(index1)) isChainMatch = true;
        if (touchesSos(firstColumn)) isSosMatch = true;
    }
    
    int[] firstRow = horizontalGroup(index1);
    if (firstRow.length >= 3) {
        isMatch = true;
        if (isMatchCell(index1)) isChainMatch = true;
        if (touchesSos(firstRow)) isSosMatch = true;
    }
        
    
    
    // Groups through the second cell
    int[] secondColumn = verticalGroup(index2);
    if (secondColumn.length >= 3) {
        isMatch = true;
       if (isMatchCell(index2)) isChainMatch = true;
       if (touchesSos(secondColumn)) isSosMatch = true;
    }
    
    int[] secondRow = horizontalGroup(index2);
    if (secondRow.length >= 3) {
        isMatch = true;
       if (isMatchCell(index2)) isChainMatch = true;
       if (touchesSos(secondRow)) isSosMatch = true;
    }

    // Turn back the swap
    swapCells(index1, index2);
        
    
  }
    
   
    return isMatch;
}



 /**
  * Acts on release. The first release selects a cell, a second on the same cell deselects it, and
  * one on another cell tries a swap.
  */
 public final void onTouch(Cell cell, boolean pressed) {
    
    // Ignore touches while animating
    if (isAnimating()) return;
    

    // -2 marks a swap already made by pressCell; this touch only clears that state.
    if (selectedIndex == -2) {  // Was swap already done?
        selectedIndex = -1;  // Start new selection
        swapPending = false;
        return;
    }
    if (!pressed) {
        swapPending = false;
        if (selectedIndex == -1) {
            selectedIndex = cell.getIndex();
            selectCell(cell.getIndex(), true);
        } else if (selectedIndex == cell.getIndex()) {
        // Deselect the cell on touch upon same cell
            selectCell(cell.getIndex(), false);
            selectedIndex = -1;
        } else {                             // Swap attempt
            getCell(selectedIndex).setSelected(false);
              if (trySwap(selectedIndex, cell.getIndex())) {
                moveCell(selectedIndex, cell.getIndex());
            }
            else Engine.playEffect("snd.error");
            selectedIndex = -1;
        }
    }
}
    /**
     * Each cell not yet removing scores 2, or 1000 if it is an SOS cube, times the multiplier.
     * With multiplier 3 a normal cell gives 6 and an SOS cell 3000. factor is reset after each
     * cell so only that cell gets 1000.
     */
    private void checkGroups(int[] groups1, int[] groups2) {
  int factor = 2;
  if (groups1.length>=3) {
    for (int i = 0; i < groups1.length; i++) {
      if (getCell(groups1[i]).isRemoving()) continue;
    	// Retrieve the cube
        if (((Cube) getCell(groups1[i])).sosTimer != -1) factor = 1000;
      spawnEffect(factor, (Cube) (getCell(groups1[i])));
        factor = 2;

    }
      
  }
  if (groups2.length>=3) {
    for (int k = 0; k < groups2.length; k++) {
      if (getCell(groups2[k]).isRemoving()) continue;
        if (((Cube) getCell(groups2[k])).sosTimer != -1) factor = 1000;
      spawnEffect(factor, (Cube) (getCell(groups2[k])));
      factor = 2;
    }
  }
}


/**
 * E.g. factor 2 with multiplier 4 shows a popup of 8 and adds 8 points.
 */
private void spawnEffect(int factor, Cube cube) {
  // Spawn scoring effect, scaled by the multiplier
  int comboFactor = factor * multiplier;
  
  ScorePopup popup = new ScorePopup(this);
  popup.start(comboFactor, cube);
    
  addScore(comboFactor);  // Add the points

}
  /**
   * Updates the screen options.
   *
   */
  public final void update() {
    super.update();
	  
    if (gameOver) overlayImage = Engine.loadImage("/gameover.png");	 
    else if (sosCube != null) {
        if (sosBlinkFrame < 30) {
                overlayImage = Engine.loadImage("/sos_text.png");
            } else {
                overlayImage = Engine.loadImage("/sos_text2.png");
            }
            sosBlinkFrame++;
            if (sosBlinkFrame >= 60) sosBlinkFrame = 0;
        }
	  else {
        overlayImage = Engine.loadImage("/help_text" + currentColor+".png");
    }
	  
    // Check for any active animation
    if (isAnimating()) return;



    // Check for vertical and horizontal groups
    for (int i = 0; i < getCellCount(); i++) {
      // Temporal variables
      int[] hgroups = horizontalGroup(i);
      int[] vgroups = verticalGroup(i);
        
      // Scoring runs before handleMatch because checkGroups skips cells already removing; clearing
      // first would leave the group unscored.
      checkGroups(vgroups,hgroups);
  
      // When the vertical group has the current color it is handled first. handleMatch advances
      // currentColor, and isMatchCell reads it, so the other order could miss that group.
      boolean verticalFirst = (vgroups.length >= 3 && (getCell(vgroups[0])).getColor() == currentColor);
      if (verticalFirst){
	     if (vgroups.length >= 3) {
              handleMatch(vgroups);
          }
          if (hgroups.length >= 3) {
              handleMatch(hgroups);
          }
      } else {
           if (hgroups.length >= 3) {
              handleMatch(hgroups);
          }
         if (vgroups.length >= 3) {
             handleMatch(vgroups);
         }
      }
  }
    
    // handleMatch may have started removals, so the win and loss checks wait until they finish.
    if (isAnimating()) return;  // Now check for win/loss conditions.
    
    // Fires on every idle update while one match is left or the goal is met, on levels 1 to 9 with
    // odd numbers only.
    if ((goal-progress==1 || isGoalReached()) && isOddLevel()) LevelEvents.onMilestone();
      
    // hasDialog keeps the clear screen from opening again on the next update.
    if(isGoalReached() && !hasDialog()){
        LevelClearScreen lc=new LevelClearScreen(this);
        lc.enter();
    }
	  
      if (isAnimating()) return; 
      // Using the last move without reaching the goal ends the game.
      if (!gameOver && moveCount >= maxMoves && !isGoalReached()) {
        endGame();
      }

      if (isAnimating()) return; 
      //CHECK IF THERE ARE ANY COMBINATIONS AVAILABLE OR END GAME
      if (!checkPending) {
          checkPending = true;
          if (!hasAnyMatch()) {
              NoCombosScreen nc = new NoCombosScreen(this);
              nc.enter();
              
              endGame();
              return;
          }
          
          
          // Autosave after every fifth check
          checksSinceSave++;
          if(checksSinceSave>=5){
              saveGame();
              checksSinceSave=0;
          }
          }

      
  }

        // Method to simulate the swap and check for matches

    private boolean hasMatch(Cell cell1, Cell cell2) {
        if (cell1 != null) {
            int[] first = verticalGroupAt(cell1.getIndex(), cell2);
            if (first.length >= 3) return true;
            int[] second = horizontalGroupAt(cell1.getIndex(), cell2);
            if (second.length >= 3) return true;
        }
        return false;
    }

    // Method to check for any potential match in the grid
    private boolean hasAnyMatch() {
        boolean hasMatch = false;
        for (int i = 0; i < getCellCount(); i++) {
            if (hasMatch(leftOf(i), getCell(i))) {
                hasMatch = true;
                break;
            } else if (hasMatch(above(i), getCell(i))) {
                hasMatch = true;
                break;
            } else if (hasMatch(rightOf(i), getCell(i))) {
                hasMatch = true;
                break;
            } else if (hasMatch(below(i), getCell(i))) {
                hasMatch = true;
                break;
            }
        }
        return hasMatch;
    }

  
    /**
     * Clears the resume flag and deletes the cache, so the next start builds a new board instead
     * of reloading this one.
     */
    private void endGame(){ 
		Engine.setString("game.resume", "");
        Engine.setString("game.no-resume", "true");
		gameOver = true;
		displayScore=getScore();
		GameOverScreen go=new GameOverScreen(this);
		go.enter();
		Engine.deleteStore("game_cache");
    
      }
  
  private boolean isGoalReached() {
    // Check if the goal has been reached
    if (progress >= goal) {
      return true;
    }

    // More matches are needed
    return false;
  }
  
  /**
   * Written after the Board fields in this exact order; load reads them in the same order, so both
   * must change together.
   */
  public final void save(DataOutputStream tempStream) throws IOException {
    super.save(tempStream);
    tempStream.writeInt(selectedIndex);
	tempStream.writeInt(multiplier);
	tempStream.writeInt(currentColor);

    // Write end of level information
    tempStream.writeBoolean(overlayVisible);

    // Write the information of the current level
    tempStream.writeInt(level);
    tempStream.writeInt(moveCount);
    tempStream.writeInt(maxMoves);
    tempStream.writeInt(tileLayers);
    tempStream.writeBoolean(levelComplete);
    tempStream.writeInt(progress);
    tempStream.writeInt(goal);
      tempStream.writeBoolean(checkPending);
  }

  public final void load(DataInputStream tempStream) throws IOException {
    super.load(tempStream);
    selectedIndex = tempStream.readInt();
      // Set after super.load restores the score, so the shown score starts at the saved value
      // instead of counting up.
      displayScore=getScore();
	  multiplier  = tempStream.readInt();
	  currentColor  = tempStream.readInt();

    // Read end of level information
    overlayVisible = tempStream.readBoolean();

    // Read the information of the current level
    level = tempStream.readInt();
    moveCount = tempStream.readInt();
    maxMoves = tempStream.readInt();
    tileLayers = tempStream.readInt();
      levelComplete = tempStream.readBoolean();
    progress = tempStream.readInt();
    goal = tempStream.readInt();
      checkPending = tempStream.readBoolean();
  }/** Determines if the current level is odd.
   *
   * @return Flag indicating whether the current level is odd.
   */
  protected final boolean isOddLevel() {
    if ((level == 1) || (level == 3) || (level == 5) || (level == 7) || (level == 9)) {
      return true;
    }
    return false;
  }
  
    
  public final void forwardCell(int index, Cell cell) {
    super.forwardCell(index, cell);
  }

  public final void forwardDrag(int index1, int index2) {
      super.forwardDrag(index1, index2);
  }


/**
 * Types 1, 2, 3 and 5 pick a sound; any other type plays the match sound. A repeat of the last
 * type restarts the same player; a new type closes it and creates a new player.
 */
private void playSound(int type) {
    if (Engine.isSoundEnabled()) {
        try {
            String audioFile = "/match.wav"; // Default initialization using a valid asset file
            if (type == 1) {
                audioFile = "/mayday.wav";      // SOS is created
            } else if (type == 2) {
                audioFile = "/going_down.wav";  // SOS triggered
            } else if (type == 3) {
                audioFile = "/match.wav";       // Normal match
            } else if (type == 5) {
                audioFile = "/planeland.wav";
            }

            if (soundType == type && soundPlayer != null) {
                soundPlayer.start();
            } else {
                if (soundPlayer != null) soundPlayer.close();
                soundPlayer = Manager.createPlayer(getClass().getResourceAsStream(audioFile), "audio/x-wav");
                soundPlayer.start();
                soundType = type;
            }
        } catch (Exception e) {
            // Sound is optional; ignore playback failures
        }
    }
}
    
}
