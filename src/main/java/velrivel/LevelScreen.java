/*
 * Runs one level of a tile puzzle, from building the level to recording its result. initLevel
 * resets the per-level counters, picks a map set from the zero-based world index in endScreen.menu
 * and the level number, sets mapRows and mapColumns to match, and calls spawnTiles. spawnTiles
 * turns object tiles into Sprite entries in blocks and overwrites their cells with 0 or a marker
 * value. During play (screenState 7) the key handlers pass direction keys to the Hopper, and
 * checkBodyCollision turns the body box into tile probes that checkTileCell resolves against
 * tileMap, which can also push or drop 65/66 blocks through the Hopper's fields. After a level,
 * recordResult loads the board images and stores progress, paintTryAgain or paintEnd draws the
 * board, and in states 9 and 10 the key handlers move selectedButton and act on it; onGround,
 * gravityState, hitWall and tileMap are shared between the key and collision paths.
 */
package velrivel;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen for one level: loads its tile map, turns object tiles into sprites, resolves tile
 * collisions for the Hopper, draws the try-again and level-end boards and handles their keys. Tile
 * coordinates are [row][column]: the first index runs up to mapRows and the second up to
 * mapColumns.
 */
public final class LevelScreen {
   

    /**
     * Owning canvas. It supplies the screen size, the touch flag, the world selection, the
     * progress record, sound, and the screens this one hands control to.
     */
    GameCanvas game;

    
    /**
     * Created on the first initLevel and reused by later restarts. releaseLevel sets it to null,
     * so the next initLevel builds a new Hopper.
     */
    Hopper player;
  
    /**
     * Created together with player when player is still null.
     */
    Sprite block;
    
   
    /**
     * hitImage is loaded once by initLevel. clearImages leaves it alone, so later levels keep the
     * same reference.
     */
    Image mapTileImage,hitImage,buttonBackground;
    
    /**
     * eyesImage and exitImage are not loaded anywhere here.
     */
    Image eyesImage;
	Image exitImage;
	Image meltFullImage;
	Image meltCrackImage;
    Image moveDownImage,moveRightImage;
    
     /**
      * Loaded only while null and not reset by clearImages or releaseLevel, so it is read from the
      * resource once per LevelScreen.
      */
     Image blastImage;
 
    /**
     * The four backgrounds are reloaded on every initLevel, because clearImages nulls them first.
     * boardImage and levelCompleteImage are loaded by recordResult.
     */
    Image bg1Image,bg2Image,bg3Image,bg4Image,boardImage,levelCompleteImage;
    private Image roomCompleteImage;
    
    Image playerImage;
    
    Image exitAnimImage;
   Image volcanoImage;
    /**
     * Loaded on demand by loadTileImage when spawnTiles meets a matching tile id. The gun, doga,
     * bird and chakra images are cleared per level; leverImage and volcanoImage are not.
     */
    Image  gunRightImage,gunLeftImage,gunHImage,gunDownImage,leverImage,dogaWImage,birdImage,chakraImage;
    Image bulletImage;
    
    /**
     * Board button images, loaded by recordResult and nulled by clearImages. Each board draws the
     * click or normal variant depending on the matching pressed flag.
     */
    Image menuClickImage,menuNormalImage;
    private Image nextClickImage,nextNormalImage;
    Image resetClickImage,resetNormalImage;
    Image levelSelectionImage;
   
    /**
     * Small backdrop tile that the boards repeat in 10-pixel steps over the whole screen.
     */
    Image pixelImage;
    
    /**
     * Pixel size of one map cell, set to 14 by initLevel. Dividing a pixel position by it gives
     * the column.
     */
    int tileWidth;
    int timerTicks;
    int gameOverTimer;


    int tileHeight;
    
    /**
     * Set to 5 in initLevel. The head probe in checkBodyCollision looks this many pixels above
     * ymin.
     */
    private int headOffset;
    /**
     * Pixels moved per horizontal moveCamera call, set to tileWidth / 4.
     */
    int scrollSpeedX;

    /**
     * Pushes the left and right probes sideOffset pixels beyond the body edge, so a wall is
     * detected just before contact.
     */
    private int sideOffset;
    int scrollSpeedY;
    int firstVisibleColumn;

    /**
     * Horizontal camera offset, reset to 0 each level. moveCamera keeps it at or below 0 when
     * scrolling back.
     */
    int scrollX;
    /**
     * Vertical camera offset. initLevel sets it to half of spareHeight, and moveCamera changes it
     * with no bound.
     */
    int scrollY;
  
    /**
     * Row and column counts of the current tileMap. They bound both indices in spawnTiles and
     * checkTileCell, so they must not exceed the loaded array's sizes.
     */
    int mapRows;
    int mapColumns;
    /**
     * Reset to 0 in initLevel. moveCamera adds it to the scrolled tile count when limiting scroll.
     */
    int visibleColumns;
    int levelNumber;
   
    /**
     * Bottom edge of the board's title image. The time text and button rows are placed relative to
     * it.
     */
    private int hudTop;
    /**
     * Counts paints of the level-10 end board. initLevel resets it to 0.
     */
    private int animCounter;
    /**
     * Top of the try-again buttons, 37 pixels below hudTop.
     */
    int winButtonY;

    /**
     * Half the width of levelSelectionImage. It spaces the board buttons: two buttons sit at ±1
     * times it from the centre, three at -2, 0 and +2 times it.
     */
    int buttonHalfWidth;
    int clockX,clockY;
    
    /**
     * Screen height left over below the map. It is only rewritten when the map is shorter than the
     * screen.
     */
    int spareHeight;
    private int timeTextY;
    private int optionButtonY;
    int blinkTicks;
    int fireTimer;
    int beamPieces;
    int jumpCooldown;
    int laserTicks;
    int stateTimer;
    /**
     * Values used here: 11 while initLevel runs, 7 in play, 13 after advanceState, and 9 and 10
     * for the boards the key handlers act on.
     */
    int screenState;
    /**
     * 14 is set by initLevel and after a finished vertical block step. 15 is set by the down key
     * while onGround and lets checkTileCell run its block moves.
     */
    int gravityState;
    /**
     * Board highlight: 0 is menu, 1 is reset, 2 is next. The release handlers act on it and
     * paintTryAgain and paintEnd draw the frame around it.
     */
    int selectedButton;
    /**
     * Highest selectable button on the board painted last: 1 for two buttons, 2 for three.
     * initLevel starts it at 2.
     */
    private int lastButton;
    /**
     * Raised to 1 by initLevel when it is 0 or below; not read here otherwise.
     */
    int levelIndex;
    /**
     * Seconds spent on the level, reset by initLevel. formatTime prints it and recordResult
     * compares it with the stored best.
     */
    int levelTime;
 	int maxScrollY;
    /**
     * -11111 means no horizontal key is held. Otherwise it holds -3 or -4, the last left or right
     * press seen in play.
     */
    int pendingKey;
    /**
     * The three pressed flags are set on key press and cleared on any release, and they pick the
     * click images. keyboardOnly is the inverse of the canvas touch flag and enables the selection
     * frame. frameReady is cleared in initLevel.
     */
    boolean menuPressed,nextPressed,resetPressed,turretsFiring,keyboardOnly,frameReady,lasersOn;
    Image lagerImage1,lagerImage2,lagerGunImage,fanImage,airImage;
    /**
     * Written by checkTileCell outside simulation: true only after a downward probe hits a 65/66
     * cell. The down key reads it to enter gravity state 15.
     */
    private boolean onGround;
    /**
     * Cleared at the start of every checkTileCell call. It is set only by a 65/66 hit during a
     * simulated probe, so after checkBodyCollision it reflects the last probe made.
     */
    boolean hitWall;
    
   
    
    /**
     * Indexed [row][col]. 0 is empty, 65 and 66 are movable blocks, 100 and 91 to 93 are markers
     * left under spawned sprites, and 74, 76, 82 and 89 are passable in checkTileCell. Any other
     * value blocks.
     */
    public byte[][] tileMap = null;
    
   /**
    * Map-set objects created once per world before its static loader is called. releaseLevel drops
    * them.
    */
   LevelData mapSetOneRef;
   BoardLayouts mapSetTwoRef;
   LevelMaps mapSetThreeRef;
   LevelLayouts mapSetFourRef;

   
    
    /**
     * Sprite lists for the level. spawnTiles adds every spawned object to blocks. clearLists calls
     * size() on all five, so they must be non-null whenever it runs.
     */
    Vector sprites;
    Vector blocks;
    Vector effects;
    Vector fallingItems;
    Vector airBeams;
     int frameCount=0;


	int touchX;
	
	int touchY;
    
    /**
     * Only stores the canvas. Images, the Hopper and the map are set up by initLevel.
     */
    public LevelScreen(GameCanvas game) {
        this.game = game;
     
    }
    /**
     * Restarts or starts a level. It resets counters and flags, clears images and lists, loads and
     * spawns the map for the chosen world and level, loads any images still missing, then centres
     * the camera, enters play state 7 and plays sound 7. Calling it with levelNumber replays the
     * level and with levelNumber + 1 advances.
     */
    public final void initLevel(int level) {
    	animCounter=0;
    	lasersOn=true;
    	onGround=false;
    	fireTimer=0;
    	beamPieces=0;
    	timerTicks=0;
    	gameOverTimer=0;
    	jumpCooldown=0;
    	laserTicks=0;
    	hitWall=false;
    	stateTimer=0;
    	System.out.println("init Start");
    	// State 11 covers the setup. Play (7) is entered only at the end, after the map and images
    	// are ready.
    	screenState=11;
    	gravityState=14;
        if (levelIndex <= 0)
        {
            levelIndex = 1;
        }
        levelTime = 0;
    	levelNumber=level;
       // Sentinel meaning no horizontal key is held; handleKeyPress replaces it with -3 or -4.
       pendingKey=-11111;
       firstVisibleColumn=0;
       visibleColumns=0;
       selectedButton=0;
       // Defaults to three selectable buttons until a board paint narrows it.
       lastButton=2;
       maxScrollY=0;
       
      // Tile size drives every derived speed below. With 14: sideOffset = 14/4 = 3,
      // scrollSpeedX = 14/4 = 3, scrollSpeedY = 14/3 = 4 (integer division).
      tileWidth =14;
        tileHeight = 14;
        sideOffset = tileWidth / 4;
        scrollSpeedX = tileWidth /4;
        scrollSpeedY = tileHeight /3;
        headOffset = 5;
        
        
        menuPressed=nextPressed=resetPressed=false;
        frameReady = false;
       // Without touch, the boards show a selection frame driven by the keys.
       keyboardOnly = !this.game.touchEnabled;
    	
        // Nulls the background, board and per-tile images so the loads below and in spawnTiles
        // fetch them again for this level.
        clearImages();
        // The Hopper is kept across restarts. Only releaseLevel clears it, which forces a new one
        // here.
        if(player==null)
        {
        	player = new Hopper(game);
        	block = new Sprite(game);
        }
        
        // Default start at tile 4,4, which is pixel 56,56. spawnTiles moves the Hopper if the map
        // holds a 68 tile.
        player.startX=4*tileWidth;
        player.startY=4*tileHeight;
        player.placeAt(player.startX, player.startY);
        scrollX=(2 * tileWidth) - (player.startX);
        
        // Empties all sprite lists and sets tileMap to null. A world or level that matches no case
        // below therefore leaves tileMap null, and spawnTiles then spawns nothing.
        clearLists();
        
        // The room list's selectedIndex is zero-based, so 1..4 picks the world's map set. Each world
        // has its own grid sizes per level, and mapRows/mapColumns must match the array returned,
        // because spawnTiles and checkTileCell use them as bounds.
		switch (this.game.endScreen.menu.selectedIndex+1) {
		// World 1: every level 1 to 10 is 12 by 16.
		case 1:
			
			// Levels outside 1 to 10 fall to default, so no map is loaded for them.
			switch (levelNumber) {
			case 1: //Level 1	
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
				mapRows = 12;
				mapColumns = 16;
				if(mapSetOneRef==null)
				 mapSetOneRef = new LevelData();
				tileMap = LevelData.getLevelMap(levelNumber);
				break;
			default:
				break;
			}
			spawnTiles();
			break;

			// World 2: level 2 is 14 by 16 and the other levels are 12 by 16. Case 1 falls through
			// into the shared block.
			case 2:
			switch (levelNumber) {
			case 1:
				
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
				mapRows = 12;
				mapColumns = 16;
				if(mapSetTwoRef==null)
				 mapSetTwoRef = new BoardLayouts();
				tileMap = BoardLayouts.getLayout(levelNumber);
				break;

			case 2:
				mapRows=14;
				mapColumns=16;
				if(mapSetTwoRef==null)
				mapSetTwoRef = new BoardLayouts();
				tileMap=BoardLayouts.getLayout(levelNumber);
				 break;
				
			
			default:
				break;
			}
			spawnTiles();
			break;

			// World 3: level 9 is 12 by 20 and levels 1 to 8 and 10 are 12 by 16.
			case 3:
			switch (levelNumber) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			
			case 10:
				mapRows = 12;
				mapColumns = 16;
				if(mapSetThreeRef==null)
				 mapSetThreeRef = new LevelMaps();
				tileMap = LevelMaps.loadLevelMap(levelNumber);
				break;
			case 9:
				mapRows=12;
				mapColumns=20;
				if(mapSetThreeRef==null)
					 mapSetThreeRef = new LevelMaps();
					tileMap = LevelMaps.loadLevelMap(levelNumber);
					
					
					break;

			default:
				break;
			}
			spawnTiles();
			break;

			case 4:
			
			// World 4 sizes differ per level: 22 by 17, 12 by 24, 12 by 19, 14 by 22, 17 by 16 and
			// 12 by 28, with levels 3 and 5 to 7 at 12 by 16. Each size must match what getLayout
			// returns.
			switch (levelNumber) {
			case 1:
				mapRows = 22;
				mapColumns = 17;
				
				if(mapSetFourRef==null)
				 mapSetFourRef = new LevelLayouts();
				tileMap = LevelLayouts.getLayout(levelNumber);
				break;
			case 2:
				mapRows = 12;
				mapColumns = 24;
				if(mapSetFourRef==null)
				 mapSetFourRef = new LevelLayouts();
				tileMap = LevelLayouts.getLayout(levelNumber);
				break;
			case 3:
			case 5:
			case 6:
			case 7:
				
				mapRows = 12;
				mapColumns = 16;
				if(mapSetFourRef==null)
				 mapSetFourRef = new LevelLayouts();
				tileMap = LevelLayouts.getLayout(levelNumber);
				break;
			case 4:
				mapRows = 12;
				mapColumns = 19;
				if(mapSetFourRef==null)
				 mapSetFourRef = new LevelLayouts();
				tileMap = LevelLayouts.getLayout(levelNumber);
				break;
			case 8:
				mapRows = 14;
				mapColumns = 22;
				if(mapSetFourRef==null)
				 mapSetFourRef = new LevelLayouts();
				tileMap = LevelLayouts.getLayout(levelNumber);
				break;
			case 9:
				mapRows = 17;
				mapColumns = 16;
				if(mapSetFourRef==null)
				 mapSetFourRef = new LevelLayouts();
				tileMap = LevelLayouts.getLayout(levelNumber);
				break;

			case 10:
				mapRows = 12;
				mapColumns = 28;
				if(mapSetFourRef==null)
				 mapSetFourRef = new LevelLayouts();
				tileMap = LevelLayouts.getLayout(levelNumber);
				break;
				
			default:
				break;
			}
			spawnTiles();
			break;
		// A world index outside 1 to 4 loads nothing. mapRows and mapColumns then keep the
		// previous level's values.
		default: break;
		}

		
		// The four backgrounds load together under the bg1Image check. An exception from any one
		// stops the remaining loads and is swallowed, leaving those fields null.
		try{
   			if (bg1Image == null)
   			{
   				
   				bg1Image = Image.createImage("/bg1.jpg");
   				bg2Image = Image.createImage("/bg2.jpg");
   				bg3Image = Image.createImage("/bg3.jpg");
   				bg4Image = Image.createImage("/bg4.jpg");
   			
   				
   			}
   		}
   		catch(Exception e){}
		
		
		
		try
		{
			// Each image group has its own try, so one missing resource does not stop the others.
			if(blastImage==null)
			blastImage = Image.createImage("/blast.png");
		    
		}catch (Exception e) {
		}
		
		
		
		try
		{
			if(hitImage==null)
				hitImage = Image.createImage("/j1.png");
		    
		}catch (Exception e) {
		}
		
		try
		{
			// Both lager images are nulled by clearImages, so they are reloaded on every level.
			if(lagerImage1==null)
			{
				lagerImage1 = Image.createImage("/lager1.png");
				lagerImage2 = Image.createImage("/lager2.png");
		    }
		}catch (Exception e) {
			
		}
		
		
		
		try
		{
			// These four are never nulled here, so they load once and are reused.
			if(meltFullImage==null)
			{
				meltFullImage = Image.createImage("/meltfull.png");
				meltCrackImage = Image.createImage("/meltcrack.png");
				moveDownImage = Image.createImage("/movedown.png");
				moveRightImage = Image.createImage("/moveright.png");
			}
		}catch (Exception e) {
			
		}
		
		// Camera reset after spawn. spareHeight is only updated when the map is shorter than the
		// screen; otherwise it keeps its previous value. Example: screenHeight 240, 12 rows of
		// 14 -> 240 - 168 = 72, so scrollY = 36 centres the map.
		scrollX=0;
		 if(game.screenHeight-(mapRows*tileHeight)>0)
		 spareHeight=game.screenHeight-(mapRows*tileHeight);
		 scrollY= spareHeight/2;
		// The board layout follows the canvas height offset. Example: heightOffset 40 gives hudTop
		// 91 and winButtonY and optionButtonY 128.
		hudTop=71+((game.heightOffset/2));
		winButtonY=hudTop+37;
		// The time line sits fontSize - 7 pixels below hudTop. Example: fontSize 15 and hudTop 91
		// give 99.
		timeTextY=hudTop+GameUtils.fontSize-7;
		optionButtonY=hudTop+37;
		clockX=3;
		clockY=5;
		// Play starts only here, after the map, the sprites and the camera are set.
		screenState=7;
		game.midlet.sound_play(7);
    }
 /**
  * Loads, once, the image that a spawned tile id needs. Ids sharing a picture share a case: 69/70,
  * 71/72, 74/76/82/89 and 86/90. Case 85 loads the fan and air images together. Ids with no case,
  * such as 84, load nothing. A failed load is swallowed and leaves the field null, so the next
  * request for that id tries again.
  */
 private void loadTileImage(int id) {
	 
	 
        switch (id) {
        case 69:
        case 70:
        	try
   		 {
   			if(dogaWImage==null)
   			 dogaWImage = Image.createImage("/doga_w.png");
   		    
   		} catch (Exception e) {
   			
   		}
        	break;
        case 71:
        case 72:
        	try
   		 {
   			if(birdImage==null)
   			{
   				birdImage = Image.createImage("/bird.png");
   		    }
   		    
   		} catch (Exception e) {
   			
   		}
            break;
         case 74:
        case 76:
        case 82:
        case 89:
        	try
   		 {
   			if(leverImage==null)
  			 leverImage = Image.createImage("/lever.png");
   		    
   		} catch (Exception e) {
   			
   		}
     break;
         case 77://left ver
        	try
   		 {
   			if(gunLeftImage==null)
   			 gunLeftImage = Image.createImage("/gunv_left.png");
   		    
   		} catch (Exception e) {
   			
   		}
         break;
        
              
        case 80:
       	try
   		 {
   			if(gunDownImage==null)
   			 gunDownImage = Image.createImage("/gun_down.png");
   		    
   		} catch (Exception e) {
   			
   		}
        break;
        case 79:
        	try
   		 {
   			if(gunHImage==null)
   			 gunHImage = Image.createImage("/gunh.png");
   		    
   		} catch (Exception e) {
   			
   		}
        break; 
        case 78://right v
        	try
   		 {
   			if(gunRightImage==null)
   			 gunRightImage = Image.createImage("/gunv_right.png");
   		    
   		} catch (Exception e) {
   			
   		}
        break;
              case 83:
              	try
         		 {
         			if(lagerGunImage==null)
         			 lagerGunImage = Image.createImage("/lagergun.png");
         		    
         		} catch (Exception e) {
         			
         		}
              break;
              case 86:
               case 90:
         	try
        		 {
        			if(chakraImage==null)
        			 chakraImage = Image.createImage("/chakra.png");
        		    
        		} catch (Exception e) {
        			
        		}
              break;  
              case 87:
              	try
         		 {
         			if(volcanoImage==null)
         			 volcanoImage = Image.createImage("/valcano.png");
         		    
         		} catch (Exception e) {
         			
         		}
         		
              break;     	
              case 85:
              	try
              	{
              		if(fanImage==null)
              		{
              			fanImage = Image.createImage("/fan.png");
              			
              			airImage = Image.createImage("/air.png");
              		}
              	}
              	catch (Exception e) {
				}
                break;
        }
    }

  

    /**
     * Records a finished level. It sets the keyboard highlight, loads every board image that is
     * still null, then raises the world's finished count, marks the room done on level 10, and
     * stores a better time. saveRecord can run twice in one call when both the progress and the
     * best time change.
     */
    public final void recordResult() {

    	
    	// Without touch, the highlight starts on button 2, which the key handlers treat as "next
    	// level"; level 10's board has no next button, so there it starts on button 1.
    	if (!game.touchEnabled)
		{
    		selectedButton=levelNumber<10 ? 2 : 1;
		}
		try
		{
			if(boardImage==null)
			{
				boardImage = Image.createImage("/board.png");
				
		    }
		}catch (Exception e) {
			
		}
		try
		{
			if(menuClickImage==null)
			{
				menuClickImage = Image.createImage("/btn_menu_click.png");
		    }
		}catch (Exception e) {
			
		}
		try
		{
			if(menuNormalImage==null)
			{
				menuNormalImage = Image.createImage("/btn_menu_nor.png");
		    }
		}catch (Exception e) {
			
		}
		try
		{
			if(resetClickImage==null)
			{
				resetClickImage = Image.createImage("/btn_reset_click.png");
		    }
		}catch (Exception e) {
			
		}
		
		try
		{
			if(resetNormalImage==null)
			{
				resetNormalImage = Image.createImage("/btn_reset_nor.png");
		    }
		}catch (Exception e) {
			
		}
		try
		{
			if(levelSelectionImage==null)
			{
				levelSelectionImage = Image.createImage("/lvl_selection.png");
				// buttonHalfWidth is derived only when the image is first loaded here. If the load
				// fails, it keeps its earlier value, which is 0 before any successful load.
				buttonHalfWidth = levelSelectionImage.getWidth() / 2;
		    }
		}catch (Exception e) {
			
		}
		
		
		try
		{
			if(pixelImage==null)
				pixelImage = Image.createImage("/pixel.png");
		    
		}catch (Exception e) {
		}
		
		try
		{
			if(levelCompleteImage==null)
				levelCompleteImage = Image.createImage("/lvl_comp.png");
		}
				
		catch (Exception e) {
		}
		try
		   {
		        	if(roomCompleteImage==null)
		    			
		    			roomCompleteImage = Image.createImage("/roomcomp.png");
		            
		    }catch (Exception e) {
		    }
		
		try
	    {
	        	if(nextClickImage==null)
	        	{
	    				nextClickImage = Image.createImage("/btn_next_click.png");
	        	}
	    }
	     catch (Exception e) {
	    }
		
		try
	    {
	        	if(nextNormalImage==null)
	        	{
	        		nextNormalImage = Image.createImage("/btn_next_nor.png");
	        	}
	    }
	     catch (Exception e) {
	    }
		
		// The world selection from the room menu. selectedIndex is zero-based.
		LevelPosition position = this.game.endScreen.menu;
			// levelsFinished is indexed by the zero-based world and only ever raised, so replaying
			// an earlier level never lowers progress. The save happens only when something
			// changed.
			if(this.game.progress.levelsFinished[position.selectedIndex]<levelNumber)
			{
				
				this.game.progress.levelsFinished[position.selectedIndex]=levelNumber;
				this.game.progress.saveRecord(true);
			}
			
			// Finishing level 10 of world n (1..4) sets roomsFinished[n-1].
			if(levelNumber==10)
			{
				switch (position.selectedIndex+1) {
				case 1:
					this.game.progress.roomsFinished[0]=true;
					break;
				case 2:
					this.game.progress.roomsFinished[1]=true;
					break;
				case 3:
					this.game.progress.roomsFinished[2]=true;
					break;
				case 4:
					this.game.progress.roomsFinished[3]=true;
					break;
				default:
					break;
				}
			}
			
			// bestTimes uses the one-based world as its first index and level - 1 as its second. A
			// stored 0 means no record yet. Example: world index 0, level 3, stored 95 and
			// levelTime 80 give bestTimes[1][2] = 80, followed by a save.
			if(this.game.progress.bestTimes[position.selectedIndex+1][levelNumber-1]==0 || this.game.progress.bestTimes[position.selectedIndex+1][levelNumber-1]>levelTime)
			{
				this.game.progress.bestTimes[position.selectedIndex+1][levelNumber-1]=levelTime;
				this.game.progress.saveRecord(true);
			}
	}

	

    /**
     * Nulls the background, board button, gun, doga, bird, chakra and lager images so each level
     * loads its own. blast, hit, melt, move, lever, volcano, lagerGun, fan, air and roomComplete
     * keep their references. System.gc() asks the VM to reclaim the dropped images.
     */
    private void clearImages() {
    	
    	bg1Image=  null;
    	bg4Image=  null;
    	bg3Image=  null;
    	bg2Image=  null;
    	boardImage = null;
    	levelCompleteImage = null;
    	menuClickImage = null;
    	menuNormalImage = null;
    	
    	resetClickImage = null;
    	resetNormalImage = null;
    	levelSelectionImage = null;
    	
    	pixelImage = null;

    	
    	nextClickImage = null;
    	nextNormalImage = null;
    	
    	gunDownImage = null;
    	gunHImage = null;
    	gunRightImage = null;
    	gunLeftImage = null;
    	
    dogaWImage = null;
    	birdImage = null;
    	chakraImage = null;
    	
    	lagerImage1 = null;
        lagerImage2 = null;
        
        
        System.gc();
    }

    /**
     * Drops the level's lists, images, Hopper and map-set objects before control passes to another
     * screen. Because player becomes null, the next initLevel creates a new Hopper.
     */
    private void releaseLevel() {
        clearLists();
        mapTileImage = null;
        bg1Image=  null;
        bg2Image = null;
    	bg3Image = null;
    	bg4Image = null;
   	 	bulletImage = null;
        clearImages();
        player = null;
        mapSetOneRef = null;
        mapSetTwoRef = null;
        mapSetThreeRef = null;
        mapSetFourRef = null;
        playerImage = null;

        sprites = null;
        blocks = null;
        effects = null;
        fallingItems = null;
        airBeams = null;
        System.gc();
    }

    /**
     * Sets tileMap to null and empties each list from the back.
     */
    private void clearLists() {
    	tileMap = null;
   	 	
        Sprite item;
        // Each pass removes one element; removeElement drops the first equal entry, which may be
        // an earlier duplicate. The size therefore falls by one each time and the loop ends with
        // the list empty.
        while (sprites.size() > 0) {
            item = (Sprite) sprites.lastElement();
            sprites.removeElement(item);
        }
        while (blocks.size() > 0) {
            item = (Sprite) blocks.lastElement();
            blocks.removeElement(item);
        }
        while (effects.size() > 0) {
            item = (Sprite) effects.lastElement();
            effects.removeElement(item);
        }
        while (fallingItems.size() > 0) {
            item = (Sprite) fallingItems.lastElement();
            fallingItems.removeElement(item);
        }
        while (airBeams.size() > 0) {
            item = (Sprite) airBeams.lastElement();
            airBeams.removeElement(item);
        }
        System.gc();
    }

    // Turns object tiles into sprites; the tile is then cleared or replaced by a marker tile.
    private void spawnTiles() {
    	Sprite item;
		int row, col;
        // A null tileMap means no map matched the world and level, so nothing is spawned.
        if (tileMap != null) {
            // The scan is column by column and top to bottom inside each column, so blocks
            // receives sprites in that order.
            for (col = 0; col < mapColumns; col++) {
                for (row = 0; row < mapRows; row++) {

                    // Indices stop at mapRows and mapColumns, so the sizes set in initLevel must
                    // fit the loaded array.
                    switch (tileMap[row][col]) {
                    // The lever ids spawn under their own sprite types: 74 becomes 101, and below
                    // 89 becomes 97, 82 becomes 96 and 76 becomes 95. The cell is then emptied.
                    case 74:
                    	loadTileImage(tileMap[row][col]);
                    	item = new Sprite(game);
                        item.place(101, col, row);
                        blocks.addElement(item);
                        tileMap[row][col] = 0;
                                   	break;
                    // Ids 67, 55 and 56 spawn with no image loaded here. Their cells become empty.
                    case 67:
                    	item = new Sprite(game);
                        item.place(tileMap[row][col], col, row);
                        blocks.addElement(item);
                        tileMap[row][col] = 0;
                                   	break;

                    case 71:
                    case 72:
                    case 86: 
                    case 87:
                    case 90: 
                    case 69: 
                    case 70: 
                    	loadTileImage(tileMap[row][col]);
                    	item = new Sprite(game);
                        item.place(tileMap[row][col], col, row);
                        blocks.addElement(item);
                        tileMap[row][col] = 0;
                                   	break;
                    case 55:
                    case 56:
                                   	item = new Sprite(game);
                   item.place(tileMap[row][col], col, row);
                   blocks.addElement(item);
                   tileMap[row][col] = 0;
                                   	break;
                 
                    case 68: // starting point of hopper
                    	// The second index times tileWidth gives startX, the first times
                    	// tileHeight gives startY. Example: tile [3][5] -> (70, 42).
                    	player.startX=col*tileWidth;
                        player.startY=row*tileHeight;
                    	// If a map holds more than one 68 tile, the last one scanned wins, which
                    	// is the highest column and then the highest row in it.
                    	player.placeAt(player.startX, player.startY);
                        tileMap[row][col] = 0;
                                    	break;
                    // Gun cells become 100 instead of 0. checkTileCell sends 100 to its default
                    // case, so the cell under a gun stays solid.
                    case 77:
                    case 78: 
                    case 79:
                    case 80:    
                    	loadTileImage(tileMap[row][col]);
                    	item = new Sprite(game);
                        item.place(tileMap[row][col], col, row);
                        blocks.addElement(item);
                        tileMap[row][col] = 100;
                                    	break;  
                    // 83, 84 and 85 leave the markers 91, 92 and 93. Like 100, these block in
                    // checkTileCell.
                    case 83:
                    	loadTileImage(tileMap[row][col]);
                    	item = new Sprite(game);
                        item.place(tileMap[row][col], col, row);
                        blocks.addElement(item);
                        tileMap[row][col] = 91;
                                    	break;
                       case 84:
                       	loadTileImage(tileMap[row][col]);
                    	item = new Sprite(game);
                        item.place(tileMap[row][col], col, row);
                        blocks.addElement(item);
                        tileMap[row][col] = 92;
                                            break;
                    case 85:
                    	loadTileImage(tileMap[row][col]);
                    	item = new Sprite(game);
                        item.place(tileMap[row][col], col, row);
                        blocks.addElement(item);
                        tileMap[row][col] = 93;
                                    	break;
                       case 89:
                       	loadTileImage(tileMap[row][col]);
                    	item = new Sprite(game);
                        item.place(97, col, row);
                        blocks.addElement(item);
                        tileMap[row][col] = 0;
                                    	break;
                       case 82:
                       	loadTileImage(tileMap[row][col]);
                    	item = new Sprite(game);
                        item.place(96, col, row);
                        blocks.addElement(item);
                        tileMap[row][col] = 0;
                                     	break;
                       case 76:
                       	loadTileImage(tileMap[row][col]);
                    	item = new Sprite(game);
                        item.place(95, col, row);
                        blocks.addElement(item);
                        tileMap[row][col] = 0;
                                     	break;
                   
                              
                                   default:
                                	   break;
                        	

                    }
                }
            }
        }
    }

    /**
     * Draws the failure board with two buttons (menu, reset). Setting lastButton to 1 makes
     * the left/right selection wrap over 0..1.
     */
    public final void paintTryAgain(Graphics g) {

    	lastButton=1;
        
		try
		   {
		    	// The outer loop steps across the width and the inner one down the height, drawing
		    	// one pixelImage per 10-pixel cell. Example: 240 by 320 gives 25 × 33 = 825 draws.
		    	for (int y = 0; y < (game.screenWidth / 10) + 1; y++)
				 {
				     for (int x = 0; x < game.screenHeight / 10 + 1; x++)
				     {
				          g.drawImage(pixelImage, y * 10, x*10, Graphics.TOP | Graphics.LEFT);
				          }
				 }
		    }catch (Exception e) {
		    }
		    
		    try
		   {
		         g.drawImage(boardImage,game.screenWidth/2,game.screenHeight/2, Graphics.VCENTER | Graphics.HCENTER);
					                    
		    }catch (Exception e) {
		    }
		    try
		   {
					// The title is bottom-aligned on hudTop, so it sits above the time text.
					g.drawImage(levelCompleteImage,game.screenWidth/2,hudTop, Graphics.BOTTOM | Graphics.HCENTER);
					                    
		    }catch (Exception e) {
		    }
		    GameUtils.drawText(g, "TIME: " + formatTime(levelTime),game.screenWidth/2,timeTextY, Graphics.TOP | Graphics.HCENTER, GameUtils.fontSize, 5);
		    GameUtils.drawText(g, " TRY AGAIN ",game.screenWidth/2,timeTextY + GameUtils.fontSize, Graphics.TOP | Graphics.HCENTER, GameUtils.fontSize , 5);
		    
		    try
		    {
		        	// Menu goes left of centre and reset right, each at buttonHalfWidth. The
		        	// background's y adds (click height - selection height) / 2 so the frame
		        	// centres on the button; for example, heights 30 and 34 give -2.
		        	if(menuPressed)
		        	{
		            g.drawImage(buttonBackground, game.screenWidth / 2 - buttonHalfWidth,winButtonY+(menuClickImage.getHeight() - levelSelectionImage.getHeight()) / 2,  Graphics.TOP | Graphics.HCENTER);
		                
	            	g.drawImage(menuClickImage, game.screenWidth/2 - buttonHalfWidth,-2+winButtonY, Graphics.TOP | Graphics.HCENTER);

		        	}
		        	else
		        	{
		        		 g.drawImage(buttonBackground, game.screenWidth / 2 - buttonHalfWidth,winButtonY+(menuClickImage.getHeight() - levelSelectionImage.getHeight()) / 2,  Graphics.TOP | Graphics.HCENTER);
		                
		            	g.drawImage(menuNormalImage, game.screenWidth/2 - buttonHalfWidth,-2+winButtonY, Graphics.TOP | Graphics.HCENTER);

			        	}
		        	
		    }catch (Exception e) {
		    }
		    try
		    {
		        	if(resetPressed)
		        	{
		            g.drawImage(buttonBackground, game.screenWidth / 2 + buttonHalfWidth,winButtonY+(menuClickImage.getHeight() - levelSelectionImage.getHeight()) / 2,  Graphics.TOP | Graphics.HCENTER);
		                
	            	g.drawImage(resetClickImage, game.screenWidth/2 + buttonHalfWidth,-2+winButtonY, Graphics.TOP | Graphics.HCENTER);

		        	}
		        	else
		        	{
		        		 g.drawImage(buttonBackground, game.screenWidth / 2 + buttonHalfWidth,winButtonY+(menuClickImage.getHeight() - levelSelectionImage.getHeight()) / 2,  Graphics.TOP | Graphics.HCENTER);
		                
		            	g.drawImage(resetNormalImage, game.screenWidth/2 + buttonHalfWidth-2,-2+winButtonY, Graphics.TOP | Graphics.HCENTER);

			        	}
		        	
		    }catch (Exception e) {
		    }
		    
		    
		    try
		   {
		        	// The selection frame is drawn only in keyboard mode and only while
		        	// blinkTicks is below 3.
		        	if (this.keyboardOnly && blinkTicks<3)
					{
						switch (selectedButton)
						{
						case 0:
							 g.drawImage(levelSelectionImage, game.screenWidth / 2 - buttonHalfWidth,winButtonY+(menuClickImage.getHeight() - levelSelectionImage.getHeight()) / 2,  Graphics.TOP | Graphics.HCENTER);
							
							break;
						case 1:
							g.drawImage(levelSelectionImage, game.screenWidth / 2 + buttonHalfWidth,winButtonY+(menuClickImage.getHeight() - levelSelectionImage.getHeight()) / 2,  Graphics.TOP | Graphics.HCENTER);
							
							break;
						
						default:
							break;
						}
					}
		    }catch (Exception e) {
		    }
		           
    }
    

    /**
     * Draws the level-end board: a backdrop, the board, a title, the best and last times, and
     * buttons. Levels below 10 get three buttons (menu, reset, next) and lastButton 2. Level 10
     * gets two buttons, lastButton 1, and an animated title.
     */
    public final void paintEnd(Graphics g) {
        
		try
		   {
					for (int y = 0; y < (game.screenWidth / 10) + 1; y++)
					 {
					     for (int x = 0; x < game.screenHeight / 10 + 1; x++)
					     {
					          g.drawImage(pixelImage, y * 10, x*10, Graphics.TOP | Graphics.LEFT);
					          }
					 } 
		             
		    }catch (Exception e) {
		    }
		try
		   {
		         g.drawImage(boardImage,game.screenWidth/2,game.screenHeight/2, Graphics.VCENTER | Graphics.HCENTER);
					                    
		    }catch (Exception e) {
		    }
		    
		    try
		   {
		            // animCounter only grows in the level-10 branch below, once per paint. The
		            // level-complete title shows while it is 40 or less (41 paints from 0) and the
		            // room-complete title after that.
		            if(animCounter>40)
		            {
		            	 g.drawImage(roomCompleteImage,game.screenWidth/2,hudTop, Graphics.BOTTOM | Graphics.HCENTER);
		                 
		            }
		            else
		            {
		            	g.drawImage(levelCompleteImage,game.screenWidth/2,hudTop, Graphics.BOTTOM | Graphics.HCENTER);
		                 
		            }
		    }catch (Exception e) {
		    }
		    
		    // Reads the stored best for this world and level, so recordResult must have run first
		    // for the shown best to include this run.
		    GameUtils.drawText(g, "BEST TIME: " + formatTime(game.progress.bestTimes[game.endScreen.menu.selectedIndex+1][levelNumber-1]),game.screenWidth/2,timeTextY-1, Graphics.TOP | Graphics.HCENTER, GameUtils.fontSize, 5);
		    GameUtils.drawText(g, "LEVEL TIME: " + formatTime(levelTime),game.screenWidth/2,timeTextY + GameUtils.fontSize+1, Graphics.TOP | Graphics.HCENTER, GameUtils.fontSize , 5);
		    
		    // The three buttons are centred at -2, 0 and +2 times buttonHalfWidth from the middle.
		    // Example: width 240 and half width 20 give 200, 120 and 160 for next? No: menu at 80,
		    // reset at 120 and next at 160.
		    if (levelNumber<10) {
		    	
		    	lastButton=2;
		    	
		    	try
				   {
				    	if(menuPressed)
			        	{
			            g.drawImage(buttonBackground, game.screenWidth / 2 - buttonHalfWidth*2,optionButtonY+(menuClickImage.getHeight() - levelSelectionImage.getHeight()) / 2,  Graphics.TOP | Graphics.HCENTER);
			                
		            	g.drawImage(menuClickImage, game.screenWidth/2 - buttonHalfWidth*2,-2+optionButtonY, Graphics.TOP | Graphics.HCENTER);

			        	}
			        	else
			        	{
			        		 g.drawImage(buttonBackground, game.screenWidth / 2 - buttonHalfWidth*2,optionButtonY+(menuClickImage.getHeight() - levelSelectionImage.getHeight()) / 2,  Graphics.TOP | Graphics.HCENTER);
			                
			            	g.drawImage(menuNormalImage, game.screenWidth/2 - buttonHalfWidth*2,-2+optionButtonY, Graphics.TOP | Graphics.HCENTER);

				        	}
				      
				    }catch (Exception e) {
				    }
		    	try
				   {
				    	if(resetPressed)
			        	{
			            g.drawImage(buttonBackground, game.screenWidth / 2,optionButtonY+(menuClickImage.getHeight() - levelSelectionImage.getHeight()) / 2,  Graphics.TOP | Graphics.HCENTER);
			                
		            	g.drawImage(resetClickImage, game.screenWidth/2 -2,-2+optionButtonY, Graphics.TOP | Graphics.HCENTER);

			        	}
			        	else
			        	{
			            	 g.drawImage(buttonBackground, game.screenWidth / 2,optionButtonY+(menuClickImage.getHeight() - levelSelectionImage.getHeight()) / 2,  Graphics.TOP | Graphics.HCENTER);
				                
			            	 g.drawImage(resetNormalImage, game.screenWidth/2 -2,-2+optionButtonY, Graphics.TOP | Graphics.HCENTER);
			        	}
			      
				    }catch (Exception e) {
				    }
		    	
		    	 try
		         {
		             	if(nextPressed)
		             	{
		                 g.drawImage(buttonBackground, game.screenWidth / 2 + buttonHalfWidth*2,optionButtonY+(menuClickImage.getHeight() - levelSelectionImage.getHeight()) / 2,  Graphics.TOP | Graphics.HCENTER);
		                     
		                 	g.drawImage(nextClickImage, game.screenWidth/2 + buttonHalfWidth*2-2,-2+optionButtonY, Graphics.TOP | Graphics.HCENTER);

		             	}
		             	else
		             	{
		             		 g.drawImage(buttonBackground, game.screenWidth / 2 + buttonHalfWidth*2,optionButtonY+(menuClickImage.getHeight() - levelSelectionImage.getHeight()) / 2,  Graphics.TOP | Graphics.HCENTER);
		             		 g.drawImage(nextNormalImage, game.screenWidth/2 + buttonHalfWidth*2-2,-2+optionButtonY, Graphics.TOP | Graphics.HCENTER);

		     	        	}
		             	
				    }catch (Exception e) {
				    }
		    	 
		    	 try
				   {
				    	if (this.keyboardOnly && blinkTicks<3)
						{
							switch (selectedButton)
							{
							case 0:
								 g.drawImage(levelSelectionImage,game.screenWidth / 2 - buttonHalfWidth*2, optionButtonY+(menuClickImage.getHeight() - levelSelectionImage.getHeight()) / 2,  Graphics.TOP | Graphics.HCENTER);
								
								break;
							case 1:
								g.drawImage(levelSelectionImage,game.screenWidth / 2 , optionButtonY+(menuClickImage.getHeight() - levelSelectionImage.getHeight()) / 2,  Graphics.TOP | Graphics.HCENTER);
								
								break;
							case 2:
								g.drawImage(levelSelectionImage,game.screenWidth / 2 + buttonHalfWidth*2, optionButtonY+(menuClickImage.getHeight() - levelSelectionImage.getHeight()) / 2,  Graphics.TOP | Graphics.HCENTER);
								
								break;
							
							default:
								break;
							}
						}
				      
				    }catch (Exception e) {
				    }
		    	
			}
		 else
			{
				// Two buttons: the selection wraps over 0..1.
				lastButton=1;
				animCounter++;
				
				try
				   {
				    	if(menuPressed)
			        	{
			            g.drawImage(buttonBackground, game.screenWidth / 2 - buttonHalfWidth,optionButtonY+(menuClickImage.getHeight() - levelSelectionImage.getHeight()) / 2,  Graphics.TOP | Graphics.HCENTER);
			                
		            	g.drawImage(menuClickImage, game.screenWidth/2 - buttonHalfWidth,-2+optionButtonY, Graphics.TOP | Graphics.HCENTER);

			        	}
			        	else
			        	{
			        		 g.drawImage(buttonBackground, game.screenWidth / 2 - buttonHalfWidth,optionButtonY+(menuClickImage.getHeight() - levelSelectionImage.getHeight()) / 2,  Graphics.TOP | Graphics.HCENTER);
			                
			            	g.drawImage(menuNormalImage, game.screenWidth/2 - buttonHalfWidth,-2+optionButtonY, Graphics.TOP | Graphics.HCENTER);

				        	}
				      
				    }catch (Exception e) {
				    }
				try
				   {
				    	if(resetPressed)
			        	{
			            g.drawImage(buttonBackground, game.screenWidth / 2 + buttonHalfWidth,optionButtonY+(menuClickImage.getHeight() - levelSelectionImage.getHeight()) / 2,  Graphics.TOP | Graphics.HCENTER);
			                
		            	g.drawImage(resetClickImage, game.screenWidth/2 + buttonHalfWidth-2,-2+optionButtonY, Graphics.TOP | Graphics.HCENTER);

			        	}
			        	else
			        	{
			            	 g.drawImage(buttonBackground, game.screenWidth / 2 + buttonHalfWidth,optionButtonY+(menuClickImage.getHeight() - levelSelectionImage.getHeight()) / 2,  Graphics.TOP | Graphics.HCENTER);
				                
			            	 g.drawImage(resetNormalImage, game.screenWidth/2 + buttonHalfWidth-2,-2+optionButtonY, Graphics.TOP | Graphics.HCENTER);
			        	}
			      
				    }catch (Exception e) {
				    }
				
				try
				   {
				        	// On the level-10 board the frame is not gated by blinkTicks, so it
				        	// stays visible in keyboard mode.
				        	if (this.keyboardOnly)
							{
								switch (selectedButton)
								{
								case 0:
									 g.drawImage(levelSelectionImage, game.screenWidth / 2 - buttonHalfWidth,optionButtonY+(menuClickImage.getHeight() - levelSelectionImage.getHeight()) / 2,  Graphics.TOP | Graphics.HCENTER);
									
									break;
								case 1:
									g.drawImage(levelSelectionImage, game.screenWidth / 2 + buttonHalfWidth,optionButtonY+(menuClickImage.getHeight() - levelSelectionImage.getHeight()) / 2,  Graphics.TOP | Graphics.HCENTER);
									
									break;
								
								default:
									break;
								}
							}
				    }catch (Exception e) {
				    }
			}
		           
}   
    /**
     * Moves from play (7) to 13. In any other state it does nothing.
     */
    public final void advanceState() {
        if (screenState == 7) {
            screenState = 13;
        }
        
    }

    // Formats a count of seconds as mm:ss.
    public static String formatTime(int levelTime)
    {
        // Example: 125 gives minutes 2 and seconds 5, shown as "02:05". 600 gives "10:00", and
        // 6000 gives "100:00", since minutes are not capped.
        int minutes = levelTime / 60;
        int seconds = levelTime % 60;
        String ans;
        if ((seconds < 10) && (minutes < 10))
            ans = "0" + minutes + ":0" + seconds;
        else if (minutes < 10)
            ans = "0" + minutes + ":" + seconds;
        else if (seconds < 10)
            ans = minutes + ":0" + seconds;
        else
            ans = minutes + ":" + seconds;
        return ans;
    }

    	
    // Negative codes are the device's soft and direction keys, positive ones the number keys.
    public final void handleKeyPress(int keyCode)
    {
        // A press only records input. -7 is ignored until release, and on boards the select keys
        // only mark a button as pressed; the action happens in handleKeyRelease.
        switch (keyCode)
        {
            case -7:
                return;
            // In states 9 and 10, fire, either soft key and 5 mark the highlighted button as
            // pressed so the board draws its click image.
            case -6:
            case -5:
            case 53:
                switch (screenState)
                {
                    case 9:
                    case 10:
                        switch (selectedButton)
                        {
                            case 0:
                                menuPressed=true;

                                break;
                            case 1:
                            	resetPressed=true;

                                break;
                            case 2:
                                nextPressed=true;

                                break;
                        }
                        break;
                }
                break;
            case -4:
            case 54:
                switch (screenState)
    			   {
    			   case 7: pendingKey=-4;player.onKeyDown(keyCode); break;
    			   }
                break;
            case -3:
            case 52:
                switch (screenState)
    			   {
    			   case 7: pendingKey=-3;player.onKeyDown(keyCode); break;
    			   }
                break;
            // Down uses onGround as left by the last collision pass. Only then does it switch to
            // gravity state 15 for the block moves in checkTileCell.
            case -2:
            case 56:
				switch (screenState)
    			   {
                    case 7:
                        if(onGround)
                        gravityState=15;
                        pendingKey=-11111;
                        player.onKeyDown(keyCode);
                        break;
    			   }
                break;
            case -1:
            case 50:
				switch (screenState)
    			   {
                    case 7:
                        pendingKey=-11111;
                        player.onKeyDown(keyCode);
                        break;
    			   }
                break;
        }
    }


    public final void handleKeyRelease(int keyCode)
	 {
		// Any release ends the pressed look of every button and forgets the held horizontal key
		// before the key itself is handled.
		this.menuPressed=this.nextPressed=this.resetPressed=false;
		  pendingKey=-11111;	  
         switch (keyCode)
         {
             case -7: // back to the level grid
            	 
            	 // This runs in every screenState, including play. It highlights the current
            	 // level, levelNumber - 1, on the zero-based grid.
            	 releaseLevel();
 				game.loadImages();
 				game.levelGridScreen.init();
 				game.levelGridScreen.selectedItem = levelNumber - 1;
 				game.state = 8;
                 break;
                 
             // In play this soft key restarts the level. On the boards it acts on the highlighted
             // button.
             case -6:
	               	switch (screenState)
	                {
	                case 7:
	                		initLevel(levelNumber);
	                        break;
	                    case 9:
	                    case 10:
	                    	switch (selectedButton)
	                        {
	                        case 0:
	                        	releaseLevel();
	     		 				game.loadImages();
	     		 				game.levelGridScreen.init();
	     		 				
	     		 				// State 10 highlights the following level on the grid and other
	     		 				// states the current one, so state 10 is the one that ends on a
	     		 				// completed level; level 10 has no following one.
	     		 				if(screenState==10 && levelNumber<10)
	     		 				{
	     		 					game.levelGridScreen.selectedItem = levelNumber;
	     		 				}
	     		 				else
	     		 				{
	     		 					game.levelGridScreen.selectedItem = levelNumber - 1;
	     		 				}

	     		 				game.state = 8;
	     		 				break;
	                        case 1:
	                  			initLevel(levelNumber);
	                            break;
	                        // On the level-10 board lastButton is 1 and recordResult starts the
	                        // keyboard highlight at 1, so cycling does not reach 2 there.
	                        case 2:
	                        	initLevel(levelNumber + 1);
	                            break;
	                        }
	                    	break;
	                }
	               	break;
	         case -5:
	        	 switch (screenState)
	               {
	           
	               case 9:
	               case 10:
	               	switch (selectedButton)
	                   {
	                   // Unlike the soft key, fire on menu rebuilds the select screen and goes to
	                   // state 3 rather than the level grid.
	                   case 0:
	                   	 releaseLevel();
	                       game.loadImages();
	                       game.selectScreen.buildItems();
	                       game.state = 3;
	                       break;

	                   case 1:

	                	   initLevel(levelNumber);
	                       break;
	                   case 2:
	                	   initLevel(levelNumber + 1);
	                       break;

	                       
	                   }
	               	break;
	               }
	            
	            break;    
                case -4:
                	 switch (screenState)
    	                {
    	                case 7:
                       	 player.onKeyUp(keyCode);
    	                      break;
    	                case 9:
	                    case 10:
			                        // Selection wraps over 0..lastButton, which the last
			                        // painted board set.
			                        selectedButton++;
			                        if (selectedButton > lastButton)
			                            selectedButton = 0;
			                     break;
    	                }
                      break;
                case -3:
                	 switch (screenState)
    	                {
    	                case 7:
                       	 player.onKeyUp(keyCode);
    	                      break;
    	                case 9:
	                    case 10:
			                        // Example with lastButton 2: left from 0 wraps to 2, and right
			                        // from 2 wraps to 0.
			                        selectedButton--;
			                        if (selectedButton < 0)
			                            selectedButton = lastButton;
			                     break;
    	                }
                      break;
                  // In play, releases of down, up and the number keys only reach the Hopper.
                  // Released 53 does nothing.
                  case -2:
                  case 56:
                  case -1:
                  case 50:
                  case 52:
                  case 54:
                	  switch (screenState)
    	                {
    	                case 7:
                       	 player.onKeyUp(keyCode);
    	                      break;
    	                }
                      break;
			
         }
     }
    
       
    
    /**
     * Probes the tiles at the body edge in the given direction and returns true when any probe is
     * blocked. Left and right probe three heights (ymin in, middle, ymin from the bottom), down
     * probes the foot line at three x positions, and up probes two x positions at ymin minus
     * headOffset. Example for the left side: x 30, edge 2 -> column (30+2-3)/14 = 2.
     */
    public final boolean checkBodyCollision(int direction, int x, int y, int width, int height, int edge, int ymin, boolean simulationFlag)
    {
        int row1, row2, row3;
        int col1, col2, col3;
        boolean blocked = false;

        // Every probe is evaluated with no early exit, so the side effects of checkTileCell run
        // for each probe, and hitWall ends up describing only the last one.
        switch (direction)
        {
            case -3:
                col1 = (x + edge - sideOffset) / tileWidth;
                row1 = (y + ymin) / tileHeight;
                row2 = (y + height / 2) / tileHeight;
                row3 = (y + height - ymin) / tileHeight;
                if (checkTileCell(row1, col1, -3, simulationFlag))
                    blocked = true;
                if (checkTileCell(row2, col1, -3, simulationFlag))
                    blocked = true;
                if (checkTileCell(row3, col1, -3, simulationFlag))
                    blocked = true;
                break;
            case -4:
                // Right side example: x 30, width 14, edge 2 gives column (30 + 14 - 2 + 3) / 14 =
                // 45 / 14 = 3. Negative sums truncate toward zero, so -13 to -1 land in column 0.
                col2 = (x + width - edge + sideOffset) / tileWidth;
                row1 = (y + ymin) / tileHeight;
                row2 = (y + height / 2) / tileHeight;
                row3 = (y + height - ymin) / tileHeight;
                if (checkTileCell(row1, col2, -4, simulationFlag))
                    blocked = true;
                if (checkTileCell(row2, col2, -4, simulationFlag))
                    blocked = true;
                if (checkTileCell(row3, col2, -4, simulationFlag))
                    blocked = true;
                break;
            case -2:
                col1 = (x + edge) / tileWidth;
                // The foot row is the one at y + height, just below the body. Example: y 28 and
                // height 14 give 42 / 14 = row 3.
                row3 = (y + height) / tileHeight;
                col2 = (x + width - edge) / tileWidth;
                col3 = (x + width / 2) / tileWidth;
                // The middle column is probed first and again last, so its cell is resolved twice
                // per downward check.
                if (checkTileCell(row3, col3, -2, simulationFlag))
                    blocked = true;
                if (checkTileCell(row3, col1, -2, simulationFlag))
                    blocked = true;
                if (checkTileCell(row3, col2, -2, simulationFlag))
                    blocked = true;
                if (checkTileCell(row3, col3, -2, simulationFlag))
                    blocked = true;
                break;
            case -1:
                col1 = (x + edge) / tileWidth;
                // Head example: y 28 and ymin 2 give (28 + 2 - 5) / 14 = 25 / 14 = row 1.
                row1 = (y + ymin - headOffset) / tileHeight;
                col2 = (x + width - edge) / tileWidth;
                if (checkTileCell(row1, col1, -1, simulationFlag))
                    blocked = true;
                if (checkTileCell(row1, col2, -1, simulationFlag))
                    blocked = true;
                break;
        }

        return blocked;
    }
    
    /**
     * Returns true when the cell blocks. With simulateOnly false it also updates onGround and, in
     * gravity state 15, moves the Hopper and its carried block. hitWall is cleared on every call
     * and is set only when a 65/66 block is hit in simulation. Cells outside the grid return
     * false and move nothing. The block move runs only while the Hopper's own cell is inside the
     * grid too, and reads no cell beyond the grid's edge.
     */
    private boolean checkTileCell(int row, int col, int direction, boolean simulateOnly)
    {
        hitWall = false;
        boolean resolved = false;

        // Cells outside the grid leave resolved false.
        if (row >= 0 && col >= 0 && row < mapRows && col < mapColumns)
        {
            switch (tileMap[row][col])
            {
                // An empty cell blocks only outside simulation in gravity state 15, which holds
                // the Hopper while a block move runs.
                case 0:
                    if (!simulateOnly)
                        onGround = false;
                    if (gravityState == 15&& !simulateOnly)
                    {
                        resolved = true;
                    }
                    break;
                // A 65/66 block always blocks. Only a downward probe sets onGround, and only a
                // simulated probe sets hitWall.
                case 65:
                case 66:
                	if(tileMap[row][col] != 65
                			&& tileMap[row][col] != 66)
                	{
                		onGround = false;
                	}
                	else
                	{
                		if(direction==-2)
                		{
                		onGround = true;
                		
                		}
                	}
                	
                	resolved = true;
                	if(simulateOnly)
                	{
                		hitWall = true;
                	}
                	break;
                // Any other non-zero value, including the spawn markers 100 and 91 to 93, blocks
                // and clears onGround outside simulation.
                default:
                    resolved = true;
                    if (!simulateOnly)
                        onGround =false;
                    break;
                // Lever ids do not block and leave onGround unchanged.
                case 74:
                case 76:
                case 82:
                case 89:
                    break;


            }
        }
        // The block move runs only for real probes on a cell inside the grid, and only while the
        // Hopper's own cell is inside it too.
        if (!simulateOnly && row >= 0 && col >= 0 && row < mapRows && col < mapColumns
                && player.posY / tileHeight >= 0 && player.posY / tileHeight < mapRows
                && player.posX / tileWidth >= 0 && player.posX / tileWidth < mapColumns)
        {
            // Moving a block tile while gravity state 15 is active.
            if (player.arena.gravityState == 15)
            {
                // inputKind selects the move: in 1, 2, 3 and 4 the entry tests match only left
                // (-3), right (-4), head (-1) and foot (-2) probes. The position checks further
                // down run for any probe direction.
                switch (player.inputKind)
                {
                case 1:
                		  player.active = false;
                          if ((player.arena.tileMap[row][col] == 65
                        		  || player.arena.tileMap[row][col] == 66) && direction==-3)
                          {
                            player.posX -= 2;
                            player.heldBlock = player.pushedBlock;

                            // The block being pushed is remembered in pushedBlock and the
                            // previously held one in heldBlock, so the block id can be written back
                            // into the map when the step completes.
                            player.pushedBlock=player.arena.tileMap[row][col];
                            player.stepSize = 0;
                          }
                          else if (player.arena.tileMap[row][col] == 0 && direction == -3)
                          {
                              // The block came from the cell to the right of the probed empty
                              // cell, so that cell is emptied.
                              if (col + 1 < mapColumns) player.arena.tileMap[row][col + 1] = 0;
                              player.heldBlock = player.pushedBlock;
                              player.stepSize = 0;
                              
                              // frameCount 7 shows a carried 65 and 8 any other block. The same
                              // rule repeats throughout the move code.
                              if (player.heldBlock == 65)
                                  player.frameCount = 7;
                              else
                              	player.frameCount = 8;
                              player.posX -= 2;

                          }
                          else if (direction == -3)
                          {
                              player.stepSize = 1;
                          }
                          // posX moves in steps of 2, and the step ends when it lands on a
                          // multiple of tileWidth. Example: 56 down to 42.
                          if (player.posX % player.arena.tileWidth == 0)
                          {
                              player.active = true;
                              if (player.stepSize == 0)
                              {
                              	// If the cell to the left and the one below it are both empty
                              	// while busy, busy is cleared and the step ends there.
                              	if(player.posX >= player.arena.tileWidth && player.arena.tileMap[(player.posY / player.arena.tileHeight)][(player.posX / player.arena.tileWidth) - 1] == 0
                              					&& (player.posY / player.arena.tileHeight) + 1 < mapRows && player.arena.tileMap[(player.posY / player.arena.tileHeight) + 1][(player.posX / player.arena.tileWidth) - 1] == 0 && player.busy)
                      			 			{
                              		player.busy = false;
                              		break;
                      			 			}
                              		// When not busy, the Hopper either falls (inputKind 4) or sets
                              		// the held block down in its own cell and returns to idle.
                              		if (!player.busy)
                                      {
                                      
                                      	if ((player.arena.tileMap[row][col] == 0 && player.arena.tileMap[(player.posY / player.arena.tileHeight)][(player.posX / player.arena.tileWidth) + 1] == 0))
                                      	{
                                      		player.inputKind = 4;
                                      	}
                                      	else
                                      	{
                                      		player.arena.tileMap[(player.posY/player.arena.tileHeight)][(player.posX / player.arena.tileWidth)] = (byte) player.heldBlock;
                                            
                                      		if (player.heldBlock == 65)
	                                          player.frameCount = 7;
	                                      	else
	                                      	player.frameCount = 8;
                                              if (player.stepSize == 0)
                                              {
                                                  player.inputKind = 0;
                                                  player.stepSize = 1;
                                              }
                                      	}
                                      	player.stepSize = 1;
	                                          break;
                                      }
                       			
                              	else if(player.posX >= player.arena.tileWidth && (player.arena.tileMap[(player.posY / player.arena.tileHeight)][(player.posX / player.arena.tileWidth) - 1] == 0
                              			|| player.arena.tileMap[(player.posY / player.arena.tileHeight)][(player.posX / player.arena.tileWidth) - 1] ==65
                              			|| player.arena.tileMap[(player.posY / player.arena.tileHeight)][(player.posX / player.arena.tileWidth) - 1] ==66))
                              	{
                              		
                              		
                              		if(player.arena.tileMap[(player.posY / player.arena.tileHeight)][(player.posX / player.arena.tileWidth) - 1] ==0)
                              		{
                              			player.frameCount=player.heldBlock;
                              		}
                              		else
                              		{
                              			player.frameCount = 5;
                              		}
                              		
                              		// A fresh left press is issued so the move goes on. In state 7
                              		// it sets pendingKey and calls player.onKeyDown again. The
                              		// held block is then written to the Hopper's cell if another
                              		// block is ahead.
                              		player.arena.handleKeyPress(-3);
                              		if (player.arena.tileMap[(player.posY / player.arena.tileHeight)][(player.posX / player.arena.tileWidth) - 1] == 65
                              				|| player.arena.tileMap[(player.posY / player.arena.tileHeight)][(player.posX / player.arena.tileWidth) - 1] ==66)
                              				{
                              					player.arena.tileMap[(player.posY / player.arena.tileHeight)][(player.posX / player.arena.tileWidth)] = (byte) player.heldBlock;
                              				}
                              		
                              		
                              	}
                              }
                          }
                          else
                          {
                          	player.posX -= 2;
                          }
                        break;
                    // Mirrors case 1 for rightward moves: offsets are +1 instead of -1, the
                    // direction is -4, and frameCount 5 is set on entry.
                    case 2:
                              player.active = false;
                            if ((player.arena.tileMap[row][col] == 65
                            		  || player.arena.tileMap[row][col] == 66) && direction==-4)
                              {
                                player.posX += 2;
                            	player.frameCount = 5;
                                player.heldBlock = player.pushedBlock;
                                player.pushedBlock = player.arena.tileMap[row][col];
                                player.stepSize = 0;
                              }

                            else if (player.arena.tileMap[row][col] == 0 && direction == -4)
                            {
                                if (col > 0) player.arena.tileMap[row][col - 1] = 0;
                                player.heldBlock = player.pushedBlock;
                                if (player.heldBlock == 65)
                                    player.frameCount = 7;
                                else
                                	player.frameCount = 8;
                                player.stepSize = 0;

                                player.posX += 2;
                            }

                            else if (direction == -4)
                            {
                                player.stepSize = 1;
                            }
                            
                          
                            if (player.posX % player.arena.tileWidth == 0)
                            {
                                player.active = true;
                                if (player.stepSize == 0)
                                {	
                                		// The column + 1 and row + 1 checks keep these reads
                                		// inside the grid at the right and bottom edges.
                                		if ((player.posX / player.arena.tileWidth) + 1 < mapColumns && player.arena.tileMap[(player.posY / player.arena.tileHeight)][(player.posX / player.arena.tileWidth) + 1] == 0
                                    			&& (player.posY / player.arena.tileHeight) + 1 < mapRows && player.arena.tileMap[(player.posY / player.arena.tileHeight) + 1][(player.posX / player.arena.tileWidth) + 1] == 0 && player.busy)
                            			 			{
                                    		player.busy = false;
                                    		break;
                            			 			}
                                    	if (!player.busy)
	                                    {
                                		if ((player.arena.tileMap[row][col] == 0 && player.arena.tileMap[(player.posY / player.arena.tileHeight)][(player.posX / player.arena.tileWidth) - 1] == 0))
                                        	{
                                        		player.inputKind = 4;
                                        	}
                                        	else
                                        	{
                                        		player.arena.tileMap[(player.posY/player.arena.tileHeight)][(player.posX / player.arena.tileWidth)] = (byte) player.heldBlock;
	                                            if (player.heldBlock == 65)
		                                          player.frameCount = 7;
		                                      	else
		                                      	player.frameCount = 8;
	                                            if (player.stepSize == 0)
	                                            {
	                                                player.inputKind = 0;
	                                                player.stepSize = 1;
	                                            }
                                        	}
                                		player.stepSize = 1;
	                                        break;
	                                    }
                            			
                                    	else if((player.posX / player.arena.tileWidth) + 1 < mapColumns && (player.arena.tileMap[(player.posY / player.arena.tileHeight)][(player.posX / player.arena.tileWidth) + 1] == 0
                                    			|| player.arena.tileMap[(player.posY / player.arena.tileHeight)][(player.posX / player.arena.tileWidth) + 1] ==65
                                    			|| player.arena.tileMap[(player.posY / player.arena.tileHeight)][(player.posX / player.arena.tileWidth) + 1] ==66))
                                    	{
                                    		
                                    		
                                    		if(player.arena.tileMap[(player.posY / player.arena.tileHeight)][(player.posX / player.arena.tileWidth) + 1] ==0)
                                    		{
                                    			player.frameCount=player.heldBlock;
                                    		}
                                    		else
                                    		{
                                    			player.frameCount = 5;
                                    		}
                                    		
                                    		player.arena.handleKeyPress(-4);
                                    		
                                    		if (player.arena.tileMap[(player.posY / player.arena.tileHeight)][(player.posX / player.arena.tileWidth) + 1] == 65
                                    				|| player.arena.tileMap[(player.posY / player.arena.tileHeight)][(player.posX / player.arena.tileWidth) + 1] ==66)
                                    				{
                                    					player.arena.tileMap[(player.posY / player.arena.tileHeight)][(player.posX / player.arena.tileWidth)] = (byte) player.heldBlock;
                                    				}
                                    		
                                    	}
                                    }
                            }
                            else
                            {
                            	player.posX += 2;
                            }
                            
                            break;
                    // Upward move, 1 pixel per step plus 1 more while not aligned. The step ends
                    // when posY - baseY is a multiple of tileHeight. If the Hopper's cell is then
                    // empty, it returns to idle and gravity state 14.
                    case 3:
                            player.active = false;
                            if ((player.arena.tileMap[row][col] == 65
                          		  || player.arena.tileMap[row][col] == 66) && direction==-1)
                            {
                              player.posY --;
                              player.heldBlock = player.pushedBlock;
                              player.pushedBlock = player.arena.tileMap[row][col];
                              player.stepSize = 0;
                            }

                          else if (player.arena.tileMap[row][col] == 0 && direction == -1)
                          {
                              player.heldBlock = player.pushedBlock;
                              player.posY --;
                              player.stepSize = 0;
                          }
                          
                          if ((player.posY-player.baseY) % player.arena.tileHeight == 0)
                          {
                              player.active = true;
                              if (player.heldBlock == 65)
                                  player.frameCount = 7;
                              else
                                  player.frameCount = 8;
                              if (player.arena.tileMap[player.posY / player.arena.tileHeight][player.posX / player.arena.tileWidth] == 0)
                              {
                            	  player.inputKind = 0;
                            	  player.arena.gravityState = 14;
                              }
                          }
                          else
                          {
                          	// frameCount 6 is the in-between frame during a vertical step.
                          	player.frameCount = 6;
                          	player.posY --;
                          }
                        break;
                    // Downward move, shaped like case 3 but with an extra fall check when the
                    // Hopper lands aligned on a row.
                    case 4:
                    	 player.active = false;
                         // Read as 65, or 66 on a foot probe: a 65 cell starts the drop whatever
                         // the probe direction.
                         if (player.arena.tileMap[row][col] == 65
                         		  || (player.arena.tileMap[row][col] == 66 && direction==-2))
                           {
                           player.frameCount = 6;
                           player.posY ++;
                           
                           
                             player.heldBlock = player.pushedBlock;
                             player.pushedBlock = player.arena.tileMap[row][col];
                             // The Hopper snaps to the probed column. Example: column 3 gives x =
                             // 42.
                             player.setPosX((col)*player.arena.tileWidth);
                             player.stepSize = 0;
                             player.waitTicks=0;
                           }

                         else if (player.arena.tileMap[row][col] == 0 && direction == -2)
                         {
                             // The block left the cell above the probed one, so that cell is
                             // emptied.
                             if (row > 0) player.arena.tileMap[row - 1][col] = 0;
                             player.heldBlock = player.pushedBlock;
                             if (player.heldBlock == 65)
                                 player.frameCount = 7;
                             else
                                 player.frameCount = 8;
                             player.stepSize = 0;
                             player.posY ++;
                         }
                         
                         // Landing on any other non-zero cell just makes the Hopper active again.
                         if(player.arena.tileMap[row][col] != 0 &&
                        		 player.arena.tileMap[row][col] != 65 &&
                        		 player.arena.tileMap[row][col] != 66)
                         {
                        	 player.active=true;
                         }
                         else if ((player.posY % player.arena.tileHeight == 0))
                         {
                             // Aligned on a row: busy is cleared before the landing is resolved.
                             player.active = true;
                             player.busy = false;
                             
                             // With waitTicks 1 and an empty cell below, the Hopper keeps falling
                             // instead of setting the block down.
                             if(row + 1 < mapRows && player.arena.tileMap[row+1][col] == 0 && player.waitTicks==1)
                             {
                            	 if (player.heldBlock == 65)
                                     player.frameCount = 7;
                                 else
                                 	player.frameCount = 8;
                            	 
                            	 player.posY ++;
                            	 break;
                             }
                             else if (player.heldBlock == 65)
                             {
                             	// A held 65 is written into the Hopper's landing cell.
                             	player.frameCount = 7;
                             	player.arena.tileMap[player.posY / player.arena.tileHeight][player.posX / player.arena.tileWidth] = (byte) player.heldBlock;
                                        player.stepSize = 1;
                             }
                             else
                             {
                            	 // For other blocks, waitTicks 1 empties the Hopper's cell and
                            	 // returns to gravity state 14. Otherwise the block is placed in
                            	 // that cell.
                            	 if(player.waitTicks==1)
                            	 {
                            		 player.arena.tileMap[player.posY / player.arena.tileHeight][player.posX / player.arena.tileWidth] = 0;
                                     player.arena.gravityState = 14;	 	
                                     	
                            	 }
                            	 else
                            	 {
                            		 	player.frameCount = 8;
		                            	player.arena.tileMap[player.posY/player.arena.tileHeight][player.posX / player.arena.tileWidth] = (byte) player.heldBlock;
		                            	       player.stepSize = 1;
                            	 }
                             }
                              

                             // The move finishes by returning to idle, shifting posY by baseY
                             // through setPosY, and setting waitTicks to 1.
                             if (!player.busy)
                             {
                             	player.inputKind = 0;
                             	player.setPosY(player.posY + player.baseY);
                             	player.waitTicks = 1;
                             }
                         }
                         else
                         {
                        	 player.posY ++;
                         }
                     break;
                
                }
            }
        }

        // true means at least this cell stopped the probe. Callers combine it across probes in
        // checkBodyCollision.
        return resolved;
    }
    
    
    /**
     * Scrolls the view. Vertical scrolling is unbounded. scrollX stays at or below 0 when moving
     * one way, and moving the other way is allowed only while the scrolled tile count plus
     * visibleColumns is below mapColumns + 2. Example: scrollX -42 -> 3 tiles.
     */
    public final void moveCamera(int direction)
    {
        // -1 raises scrollY and -2 lowers it, by scrollSpeedY each time.
        switch (direction)
        {
            case -1:
                scrollY += scrollSpeedY;
                break;
            case -2:
                scrollY -= scrollSpeedY;
                break;
            case -3:
            // Key codes 5 and 4 are accepted alongside -3 and -4.
            case 5:
                if (scrollX < 0)
                scrollX += scrollSpeedX;
                break;
            case -4:
            case 4:
                // Example: scrollX -42 is 3 tiles. With visibleColumns 10 and mapColumns 16, 3 +
                // 10 = 13 < 18, so scrollX becomes -45.
                if (Math.abs(scrollX) / (tileWidth) + visibleColumns < mapColumns + 2)
                scrollX -= scrollSpeedX;

                break;
           
        }
    }

   
  
}
