/*
 * Holds one map object, chosen by a numeric type code, and moves and draws it against the
 * LevelScreen taken from the GameCanvas. place sets a sprite up on a map cell, and launch starts
 * one on an arc from a pixel position. update moves it one step and bumps tick, and advance steps
 * a launched arc. paint draws the sprite at its map position shifted by the level's scroll
 * offsets. Movement tests the tile map through collides, which passes the position, frame size and
 * bounds to LevelScreen.checkBodyCollision. For movers, state doubles as direction: -4 moves
 * right, -3 left, -2 down and -1 up, and paint reads the same state to pick animation rows.
 */
package velrivel;

import javax.microedition.lcdui.Graphics;

public final class Sprite {

   /**
    * Multiplies both the time and velocity terms in advance; at 1 the arc runs as launched.
    */
   private int direction = 1;
   /**
    * Used only by launch to turn degrees into radians.
    */
   private double pi = 3.142857;
   int type;
   int frame;
   /**
    * posX and posY are pixel positions in map space; paint adds scrollX and scrollY to get screen
    * coordinates.
    */
   int posX;
   int posY;
   int frameWidth;
   int frameHeight;
   /**
    * place stores a map cell here, but launch stores pixel coordinates instead. The visibility
    * test in update multiplies column by tileWidth, and type 72 bounds its vertical range from
    * row.
    */
   private int column;
   private int row;
   /**
    * -111 marks a sprite set up by place and 0 one set up by launch. For types 17 to 30, paint
    * also uses it as a sub-frame index inside the tile.
    */
   private int phase;
   /**
    * place leaves state at -1 unless a type sets -3. Types 70 and 71 move into -10 or -9 when no
    * ground lies ahead.
    */
   int state;
   /**
    * For types 72, 86 and 90 this is a start delay, counted up to a threshold before any movement.
    * For type 62 it is the distance moved sideways.
    */
   int timer;
   /**
    * Distance climbed for type 60 and a count of updates for type 61.
    */
   private int travel;
   /**
    * stepSize is the per-update step for sideways movement and for climbing in types 72 and 86.
    * speed is the step for falling and for types 58 to 61.
    */
   int stepSize;
   int speed;
   /**
    * Passed to every checkBodyCollision call. paint also raises several types by boundY - speed
    * pixels.
    */
   private int boundX;
   private int boundY;
   /**
    * Counts update calls; paint advances most animations only when tick is a multiple of 3 or 5.
    */
   int tick;
   /**
    * Read only by advance, which moves the sprite only when kind is 87.
    */
   int kind;
   /**
    * Arc time for advance; launch sets it to 0, and each advance call adds 0.4.
    */
   private float time;
   private float velX;
   private float velY;
   /**
    * Launch point. paint draws types 17 to 30, and launched 69 and 70, at startX and startY rather
    * than posX and posY.
    */
   float startX;
   float startY;
   /**
    * Base point of the arc formula in advance.
    */
   float originX;
   float originY;
   private float gravity;
   private GameCanvas view;
   private LevelScreen level;
   /**
    * paint skips many types while this is false, but a bullet (type 94) instead shows its blast
    * while inactive.
    */
   boolean active;
   boolean hidden;


   public Sprite(GameCanvas view) {
      this.view = view;
      // level is read once here, so view.gameScreen must already be set when a Sprite is built. A
      // later change to gameScreen is not seen by this sprite.
      this.level = this.view.gameScreen;
   }

    // Places a sprite into a map location
   public final void place(int type, int xCell, int yCell) {
      // Resets the movement counters and flags, then picks position, frame size, speeds and start
      // state by type. frameWidth and frameHeight are not reset. When a type's image is null, they
      // keep the values from this sprite's previous use, and state stays at -1.
      this.type = type;
      this.column = xCell;
      this.row = yCell;
      int xOrigin = xCell * this.level.tileWidth;
      int yOrigin = yCell * this.level.tileHeight;
      this.active = false;
      this.hidden = false;
      this.state = -1;
      this.timer = 0;
      this.travel = 0;
      this.stepSize = 0;
      this.speed = 0;
      this.boundX = 0;
      this.boundY = 0;
      this.tick = 0;
   // Position the sprite, located on a particular map square, depending on type
      switch(this.type) {
      case 53:
      case 54:
      case 69:
      case 70:
      case 71:
      case 100:
          // For types 53, 54 and 100 no height is subtracted afterwards, so posY stays on the
          // bottom edge of the cell.
          this.posX = xOrigin;
          this.posY = yOrigin + this.level.tileHeight;
          this.active = false;
          this.stepSize = 2;
          this.speed = 3;
          this.boundX = 2;
          this.boundY = 4;
          switch(this.type) {
          case 69:
          case 70:
             if(this.level.dogaWImage != null) {
                this.state = -3;
                // dogaWImage is cut into 6 columns and 2 rows. paint uses row 0 for states -9 and
                // -3 and row 1 for states -10 and -4.
                this.frameWidth = this.level.dogaWImage.getWidth() / 6;
                this.frameHeight = this.level.dogaWImage.getHeight() / 2;
             }
      
             // Lifts the sprite by its own height so its lower edge rests on the cell's bottom
             // edge. With tileHeight 16, yCell 5 and frameHeight 20, posY goes from 96 to 76.
             this.posY -= this.frameHeight;
             break;
          case 71:
             if(this.level.birdImage != null) {
                // State -3 starts the walker moving left in update.
                this.state = -3;
                this.frameWidth = this.level.birdImage.getWidth() / 6;
                this.frameHeight = this.level.birdImage.getHeight();
             }
      
             this.posY -= this.frameHeight;
          }
           
          break;
      case 55:
          this.posX = xOrigin;
          this.posY = yOrigin;
          // Types 55 and 56 are 2-pixel strips one tile wide, placed at the top of the cell or at
          // its mid-height.
          this.frameWidth = this.level.tileWidth;
          this.frameHeight = 2;
          this.active = true;
          break;
      case 56:
          this.posX = xOrigin;
          this.posY = yOrigin + this.level.tileHeight / 2;
          this.frameWidth = this.level.tileWidth;
          this.frameHeight = 2;
          this.active = true;
          break;
      case 65:
          this.posX = xOrigin;
          this.posY = yOrigin;
          break;
      case 67:
          // Type 67 fills its cell; paint animates exitImage across it.
          this.frameWidth = this.level.tileWidth;
          this.frameHeight = this.level.tileHeight;
          this.posX = xOrigin;
          this.posY = yOrigin;
          this.active = true;
          break;
      case 72:
      case 86:
      case 90:
          this.posX = xOrigin;
          this.posY = yOrigin + this.level.tileHeight;
          this.active = false;
          this.stepSize = 2;
          this.speed = 2;
          this.boundX = 2;
          this.boundY = 4;
          // A random start value, so sprites of these types don't all begin moving on the same
          // update. update waits until timer passes 20 for type 72, or 35 for types 86 and 90.
          this.timer = this.view.random.nextBoundedInt(0, 45);
          switch(this.type) {
          case 72:
             if(this.level.birdImage != null) {
                this.state = -1;
                this.frameWidth = this.level.birdImage.getWidth() / 6;
                this.frameHeight = this.level.birdImage.getHeight();
             }
             
             this.posY -= this.frameHeight;
             break;
          case 86:
             if(this.level.chakraImage != null) {
                this.state = -1;
                // chakraImage holds 3 frames side by side.
                this.frameWidth = this.level.chakraImage.getWidth() / 3;
                this.frameHeight = this.level.chakraImage.getHeight();
             }
             
             this.posY -= this.frameHeight;
             break;
          case 90:
             if(this.level.chakraImage != null) {
                // Type 90 starts in -3 (moving left), while type 86 starts in -1 (moving up).
                this.state = -3;
                this.frameWidth = this.level.chakraImage.getWidth() / 3;
                this.frameHeight = this.level.chakraImage.getHeight();
             }
             
             this.posY -= this.frameHeight;
          }
        
          break;
      case 77:
          if(this.level.gunLeftImage != null) {
             this.active = true;
             this.frameWidth = this.level.gunLeftImage.getWidth() / 3;
             this.frameHeight = this.level.gunLeftImage.getHeight();
          }
   
          // Centres the image on the cell, so it must follow the frameWidth assignment above. With
          // tileWidth 16 and frameWidth 10, the image starts at xOrigin + 8 - 5 = xOrigin + 3.
          this.posX = xOrigin + this.level.tileWidth / 2 - this.frameWidth / 2;
          this.posY = yOrigin;
          break;
      case 78:
          if(this.level.gunRightImage != null) {
             this.active = true;
             this.frameWidth = this.level.gunRightImage.getWidth() / 3;
             this.frameHeight = this.level.gunRightImage.getHeight();
          }
   
          this.posX = xOrigin + this.level.tileWidth / 2 - this.frameWidth / 2;
          this.posY = yOrigin;
          break;
      case 79:
          if(this.level.gunHImage != null) {
             this.active = true;
             this.frameWidth = this.level.gunHImage.getWidth() / 3;
             this.frameHeight = this.level.gunHImage.getHeight();
          }
   
          this.posX = xOrigin + this.level.tileWidth / 2 - this.frameWidth / 2;
          this.posY = yOrigin;
          break;
      case 80:
          if(this.level.gunDownImage != null) {
             this.active = true;
             this.frameWidth = this.level.gunDownImage.getWidth() / 3;
             this.frameHeight = this.level.gunDownImage.getHeight();
          }
   
          this.posX = xOrigin + this.level.tileWidth / 2 - this.frameWidth / 2;
          this.posY = yOrigin;
          break;
      case 83:
      case 84:
          if(this.level.lagerGunImage != null) {
             // lagerGunImage is a 2 by 2 grid. paint uses row 0 for type 83 and row 1 for type 84.
             this.frameWidth = this.level.lagerGunImage.getWidth() / 2;
             this.frameHeight = this.level.lagerGunImage.getHeight() / 2;
          }
   
          this.posX = xOrigin;
          this.posY = yOrigin;
          this.state = -1;
          this.active = true;
          this.speed = 1;
          break;
      case 85:
          if(this.level.fanImage != null) {
             this.frameWidth = this.level.fanImage.getWidth() / 3;
             this.frameHeight = this.level.fanImage.getHeight();
          }
   
          this.posX = xOrigin;
          this.posY = yOrigin;
          this.state = -1;
          this.active = true;
          this.speed = 1;
          break;
      case 87:
          if(this.level.volcanoImage != null) {
             this.active = true;
             this.frameWidth = this.level.volcanoImage.getWidth() / 4;
             this.frameHeight = this.level.volcanoImage.getHeight();
          }
   
          // Centred horizontally and bottom-aligned in the cell. With tileHeight 16 and
          // frameHeight 12, posY = yOrigin + 4.
          this.posX = xOrigin + this.level.tileWidth / 2 - this.frameWidth / 2;
          this.posY = yOrigin + (this.level.tileHeight - this.frameHeight);
          break;
      case 94:
          if(this.level.bulletImage != null) {
             this.frameWidth = this.level.bulletImage.getWidth();
             this.frameHeight = this.level.bulletImage.getHeight();
          }
   
          // Centres the bullet on the cell's top-left corner. A stepSize of half a tile means it
          // crosses one cell every two updates.
          this.posX = xOrigin - this.frameWidth / 2;
          this.posY = yOrigin - this.frameHeight / 2;
          this.active = true;
          this.stepSize = this.level.tileWidth / 2;
          break;
      case 95:
      case 96:
      case 97:
      case 101:
          this.frameWidth = this.level.tileWidth;
          this.frameHeight = this.level.tileHeight;
          this.posX = xOrigin;
          this.posY = yOrigin;
          this.active = true;
          // Lever types start in state -3, which paint shows as frame 1.
          this.state = -3;
          break;
      case 99:
          this.frameWidth = this.level.tileWidth;
          this.frameHeight = this.level.tileHeight;
          this.posX = xOrigin;
          this.posY = yOrigin;
          this.active = true;
      }

      // -111 tells paint this sprite was placed rather than launched. The random frame puts the
      // animations of same-type sprites out of step.
      this.phase = -111;
      this.frame = this.view.random.nextBoundedInt(0, 7);
   }

   /**
    * Starts a sprite on a projectile arc from pixel position (x, y). Unlike place, it takes pixel
    * coordinates and stores them in column and row, and phase becomes 0 rather than -111, which
    * makes paint use the launched branch for types 69 and 70. sourceId and sourceIndex are not
    * read here.
    */
   public final void launch(int type, int sourceId, int x, int y, float power, int sourceIndex, int initialState) {
      this.type = type;
      this.column = x;
      this.row = y;
      // gravity is set only here and read only by advance.
      this.gravity = 1.8F;
      switch(this.type) {
      case 69:
      case 70:
         if(this.level.dogaWImage != null) {
            this.frameWidth = this.level.dogaWImage.getWidth() / 6;
            this.frameHeight = this.level.dogaWImage.getHeight() / 2;
         }
         break;
      case 71:
      case 72:
         if(this.level.birdImage != null) {
            this.frameWidth = this.level.birdImage.getWidth() / 6;
            this.frameHeight = this.level.birdImage.getHeight();
         }
         break;
      case 86:
      case 90:
         if(this.level.chakraImage != null) {
            this.frameWidth = this.level.chakraImage.getWidth() / 3;
            this.frameHeight = this.level.chakraImage.getHeight();
         }
         break;
      case 94:
         if(this.level.bulletImage != null) {
            this.frameWidth = this.level.bulletImage.getWidth();
            this.frameHeight = this.level.bulletImage.getHeight();
         }
         break;
      default:
         // Any other type gets a frame one third of a tile in each direction.
         this.frameWidth = this.level.tileWidth / 3;
         this.frameHeight = this.level.tileHeight / 3;
      }

      this.posX = x;
      this.posY = y;
      // All four points begin at the launch position. advance computes every later position from
      // originX and originY.
      this.startX = x;
      this.startY = y;
      this.originX = this.startX;
      this.originY = this.startY;
      this.time = 0.0F;
      this.state = initialState;
      // launch angle is fixed at 90 degrees
      double angle = 90.0D * this.pi / 180.0D;
      // velX and velY split power into sideways and upward parts. advance subtracts the velY term,
      // so a positive velY moves the sprite up.
      this.velX = (float)(power * Math.cos(angle));
      this.velY = (float)(power * Math.sin(angle));
      this.phase = 0;
      this.active = true;
   }

   /**
    * Moves a launched sprite one arc step, and only when kind is 87. x = originX +
    * velX*t*direction and y = originY - velY*t*direction + gravity*(t*direction)^2. With velY 10
    * and gravity 1.8, the first call gives y = originY - 4 + 0.288, so originY 100 becomes 96
    * after the int cast. The arc peaks near t = velY / (2 * gravity), about 2.8, on the seventh
    * call.
    */
   final void advance() {
      this.time += 0.4F;
      if(this.kind == 87) {
         // posY is frozen while collides reports a hit in mode -2 or -1, but posX keeps moving, so
         // the sprite slides along the blocking tile.
         if(!this.collides(-2, true) && !this.collides(-1, true)) {
            this.posY = (int)(this.originY - this.velY * this.time * this.direction + this.gravity * this.time * this.direction * this.time * this.direction);
         }

         this.posX = (int)(this.originX + this.velX * this.time * this.direction);
      }
   }

   /**
    * Draws the sprite for its type and steps its animation frame. Frames advance inside paint,
    * gated by the tick that update increments. On a tick that is a multiple of 3, each paint call
    * moves the frame on once. Types with no case here, such as 58 to 62, draw nothing.
    */
   public final void paint(Graphics graphics) {
      try {
         switch(this.type) {
         case 17:
         case 18:
         case 21:
         case 22:
         case 29:
         case 30:
            // Source coordinates come from the tile grid of mapTileImage, four tiles per row. Type
            // 18, for example, uses column (17 % 4) = 1 and row (17 / 4) = 4. phase % 3 and phase
            // / 3 then pick a sub-frame of that size inside the tile, and the same offset is added
            // to the screen position.
            this.view.drawClippedImage(graphics, this.level.mapTileImage, this.frameWidth, this.frameHeight, (int)this.startX + this.level.scrollX + this.phase % 3 * this.frameWidth, (int)this.startY + this.level.scrollY + this.phase / 3 * this.frameHeight, this.level.tileWidth * ((this.type - 1) % 4) + this.phase % 3 * this.frameWidth, this.level.tileHeight * ((this.type - 1) / 4) + this.phase / 3 * this.frameHeight);
            break;
         case 55:
            // Types 55 and 56 draw a square piece of mapTileImage, tileHeight on each side, from
            // row 9 at column 0 or 1.
            this.view.drawClippedImage(graphics, this.level.mapTileImage, this.level.tileHeight, this.level.tileHeight, this.posX + this.level.scrollX, this.posY + this.level.scrollY, 0 * this.level.tileWidth, 9 * this.level.tileHeight);
            break;
         case 56:
            // Takes back the half tile that place added to posY. The image lines up with the top
            // of the cell, while the 2-pixel body stays at mid-height.
            this.view.drawClippedImage(graphics, this.level.mapTileImage, this.level.tileHeight, this.level.tileHeight, this.posX + this.level.scrollX, this.posY + this.level.scrollY - this.level.tileHeight / 2, 1 * this.level.tileWidth, 9 * this.level.tileHeight);
            break;
         case 65:
            this.view.drawClippedImage(graphics, this.level.mapTileImage, this.level.tileHeight, this.level.tileHeight, this.posX + this.level.scrollX, this.posY + this.level.scrollY, 4 * this.level.tileWidth, 10 * this.level.tileHeight);
            // Returning here has the same effect as break, since nothing follows the switch but
            // the catch.
            return;
         case 67:
            // Cycles exitImage frames 0 to 7, one step every third tick.
            if(this.tick % 3 == 0) {
               if(this.frame >= 7) {
                  this.frame = 0;
               } else {
                  ++this.frame;
               }
            }

            this.view.drawClippedImage(graphics, this.level.exitImage, this.level.tileWidth, this.level.tileHeight, this.posX + this.level.scrollX, this.posY + this.level.scrollY, this.frame * this.level.tileWidth, 0);
            break;
         case 69:
         case 70:
            // Placed walkers animate by state, while a launched one is drawn still at startX and
            // startY.
            if(this.phase == -111) {
               if(!this.active) {
                  return;
               }

               switch(this.state) {
               case -10:
                  // States -10 and -9 toggle between frames 0 and 1. A frame left at 3 from
                  // walking drops to 0 first.
                  if(this.tick % 3 == 0) {
                     if(this.frame > 0) {
                        this.frame = 0;
                     } else {
                        ++this.frame;
                     }
                  }

                  // Raised by boundY - speed pixels, which is 1 pixel with the boundY 4 and speed
                  // 3 that place gives. Source row 1 (y = frameHeight) holds the -10 and -4 poses.
                  this.view.drawClippedImage(graphics, this.level.dogaWImage, this.frameWidth, this.frameHeight, this.posX + this.level.scrollX, this.posY - (this.boundY - this.speed) + this.level.scrollY, this.frame * this.frameWidth, this.frameHeight);
                  return;
               case -9:
                  if(this.tick % 3 == 0) {
                     if(this.frame > 0) {
                        this.frame = 0;
                     } else {
                        ++this.frame;
                     }
                  }

                  this.view.drawClippedImage(graphics, this.level.dogaWImage, this.frameWidth, this.frameHeight, this.posX + this.level.scrollX, this.posY - (this.boundY - this.speed) + this.level.scrollY, this.frame * this.frameWidth, 0);
                  return;
               case -4:
                  // Walking cycles frames 2 to 5, with 5 wrapping back to 2, so frames 0 and 1 are
                  // left for the -10 and -9 poses.
                  if(this.tick % 3 == 0) {
                     if(this.frame >= 5) {
                        this.frame = 2;
                     } else {
                        ++this.frame;
                     }
                  }
                  this.view.drawClippedImage(graphics, this.level.dogaWImage, this.frameWidth, this.frameHeight, this.posX + this.level.scrollX, this.posY - (this.boundY - this.speed) + this.level.scrollY, this.frame * this.frameWidth, this.frameHeight);
                  return;
               case -3:
                  if(this.tick % 3 == 0) {
                     if(this.frame >= 5) {
                        this.frame = 2;
                     } else {
                        ++this.frame;
                     }
                  }

                  this.view.drawClippedImage(graphics, this.level.dogaWImage, this.frameWidth, this.frameHeight, this.posX + this.level.scrollX, this.posY - (this.boundY - this.speed) + this.level.scrollY, this.frame * this.frameWidth, 0);
                  return;
               default:
                  return;
               }
            } else {
               // A launched walker always shows column 0: row 1 for -10 and -4, row 0 for -9 and
               // -3. Any other state draws nothing.
               switch(this.state) {
               case -10:
               case -4:
                  this.view.drawClippedImage(graphics, this.level.dogaWImage, this.frameWidth, this.frameHeight, (int)this.startX + this.level.scrollX, (int)this.startY + this.level.scrollY, 0, this.frameHeight);
                  return;
               case -9:
               case -3:
                  this.view.drawClippedImage(graphics, this.level.dogaWImage, this.frameWidth, this.frameHeight, (int)this.startX + this.level.scrollX, (int)this.startY + this.level.scrollY, 0, 0);
                  return;
               default:
                  return;
               }
            }
         case 71:
         case 72:
            if(!this.active) {
               return;
            }

            // Types 71 and 72 cycle all six columns of birdImage, 0 to 5.
            if(this.tick % 3 == 0) {
               if(this.frame >= 5) {
                  this.frame = 0;
               } else {
                  ++this.frame;
               }
            }

            this.view.drawClippedImage(graphics, this.level.birdImage, this.frameWidth, this.frameHeight, this.posX + this.level.scrollX, this.posY - (this.boundY - this.speed) + this.level.scrollY, this.frame * this.frameWidth, 0);
            break;
         case 77:
            if(!this.active) {
               return;
            }

            this.frame = 0;
            // Gun and volcano sprites show frame 1 while fireTimer is above 32 and frame 0
            // otherwise. The third column of the strip is never chosen here.
            if(this.level.fireTimer > 32) {
               ++this.frame;
            }

            this.view.drawClippedImage(graphics, this.level.gunLeftImage, this.frameWidth, this.frameHeight, this.posX + this.level.scrollX, this.posY + this.level.scrollY, this.frame * this.frameWidth, 0);
            break;
         case 78:
            if(!this.active) {
               return;
            }

            this.frame = 0;
            if(this.level.fireTimer > 32) {
               ++this.frame;
            }

            this.view.drawClippedImage(graphics, this.level.gunRightImage, this.frameWidth, this.frameHeight, this.posX + this.level.scrollX, this.posY + this.level.scrollY, this.frame * this.frameWidth, 0);
            break;
         case 79:
            if(!this.active) {
               return;
            }

            this.frame = 0;
            if(this.level.fireTimer > 32) {
               ++this.frame;
            }

            this.view.drawClippedImage(graphics, this.level.gunHImage, this.frameWidth, this.frameHeight, this.posX + this.level.scrollX, this.posY + this.level.scrollY, this.frame * this.frameWidth, 0);
            break;
         case 80:
            if(!this.active) {
               return;
            }

            this.frame = 0;
            if(this.level.fireTimer > 32) {
               ++this.frame;
            }

            this.view.drawClippedImage(graphics, this.level.gunDownImage, this.frameWidth, this.frameHeight, this.posX + this.level.scrollX, this.posY + this.level.scrollY, this.frame * this.frameWidth, 0);
            break;
         case 83:
            if(!this.active) {
               return;
            }

            // Types 83 and 84 toggle frames 0 and 1 every third tick; 84 reads the second row of
            // lagerGunImage.
            if(this.tick % 3 == 0) {
               if(this.frame > 0) {
                  this.frame = 0;
               } else {
                  ++this.frame;
               }
            }

            this.view.drawClippedImage(graphics, this.level.lagerGunImage, this.frameWidth, this.frameHeight, this.posX + this.level.scrollX, this.posY - (this.boundY - this.speed) + this.level.scrollY, this.frame * this.frameWidth, 0);
            break;
         case 84:
            if(!this.active) {
               return;
            }

            if(this.tick % 3 == 0) {
               if(this.frame > 0) {
                  this.frame = 0;
               } else {
                  ++this.frame;
               }
            }

            this.view.drawClippedImage(graphics, this.level.lagerGunImage, this.frameWidth, this.frameHeight, this.posX + this.level.scrollX, this.posY - (this.boundY - this.speed) + this.level.scrollY, this.frame * this.frameWidth, this.frameHeight);
            break;
         case 85:
            if(!this.active) {
               return;
            }

            // the fan advances one frame on every tick
            if(this.frame >= 2) {
               this.frame = 0;
            } else {
               ++this.frame;
            }

            this.view.drawClippedImage(graphics, this.level.fanImage, this.frameWidth, this.frameHeight, this.posX + this.level.scrollX, this.posY - (this.boundY - this.speed) + this.level.scrollY, this.frame * this.frameWidth, 0);
            break;
         case 86:
         case 90:
            if(!this.active) {
               return;
            }

            // Types 86 and 90 cycle chakra frames 0 to 2 every third tick.
            if(this.tick % 3 == 0) {
               if(this.frame >= 2) {
                  this.frame = 0;
               } else {
                  ++this.frame;
               }
            }

            this.view.drawClippedImage(graphics, this.level.chakraImage, this.frameWidth, this.frameHeight, this.posX + this.level.scrollX, this.posY + this.level.scrollY, this.frame * this.frameWidth, 0);
            break;
         case 87:
            if(!this.active) {
               return;
            }

            this.frame = 0;
            if(this.level.fireTimer > 32) {
               ++this.frame;
            }

            this.view.drawClippedImage(graphics, this.level.volcanoImage, this.frameWidth, this.frameHeight, this.posX + this.level.scrollX, this.posY + this.level.scrollY, this.frame * this.frameWidth, 0);
            break;
         case 94:
            // An active bullet draws the whole bulletImage; anchor 0 is treated as top-left by
            // MIDP Graphics.
            if(this.active) {
               graphics.drawImage(this.level.bulletImage, this.posX + this.level.scrollX, this.posY + this.level.scrollY, 0);
            } else {
               // Once update deactivates the bullet, the same spot shows blastImage cut into five
               // equal columns. These cycle 0 to 4 for as long as paint keeps being called.
               if(this.tick % 3 == 0) {
                  if(this.frame >= 4) {
                     this.frame = 0;
                  } else {
                     ++this.frame;
                  }
               }

               this.view.drawClippedImage(graphics, this.level.blastImage, this.level.blastImage.getWidth() / 5, this.level.blastImage.getHeight(), this.posX + this.level.scrollX, this.posY + this.level.scrollY, this.frame * (this.level.blastImage.getWidth() / 5), 0);
            }
            break;
         case 95:
         case 96:
         case 97:
         case 101:
            if(!this.active) {
               return;
            }

            // Levers show frame 1 in state -3 and frame 0 otherwise, drawn 1 pixel below the
            // cell's top.
            if(this.state == -3) {
               this.frame = 1;
            } else {
               this.frame = 0;
            }

            this.view.drawClippedImage(graphics, this.level.leverImage, this.frameWidth, this.frameHeight, this.posX + this.level.scrollX, this.posY + this.level.scrollY + 1, this.frame * this.frameWidth, 0);
            break;
         case 99:
            // airImage cycles frames 0 to 3, one step every fifth tick.
            if(this.tick % 5 == 0) {
               if(this.frame >= 3) {
                  this.frame = 0;
               } else {
                  ++this.frame;
               }
            }

            this.view.drawClippedImage(graphics, this.level.airImage, this.frameWidth, this.frameHeight, this.posX + this.level.scrollX, this.posY + this.level.scrollY, this.frame * this.frameWidth, 0);
         }

      } catch (Exception e) {
         ;
      }
   }

   /**
    * Advances one game step and increments tick, which paint uses to pace animation. Most moving
    * types first become active once their column enters the horizontal view. That check only ever
    * sets active to true and never sets it back to false.
    */
   public final void update() {
      ++this.tick;
      // The label lets inner defaults leave the outer switch with break typeSwitch instead of
      // falling into the next type's case.
      typeSwitch:
      switch (type) {
      // Types 58 and 59 move vertically by speed: down in state -2 and up in state -1.
      case 58:
      case 59:
          switch (state) {
          case -2:
              posY += speed;
              // mapRows * tileHeight is used as the map's pixel height. Moving down past it
              // wraps the sprite to just above the top and hides it for that step.
              if (posY > level.mapRows * level.tileHeight) {
                  posY = -frameHeight;
                  active = false;
              } else {
                  active = true;
              }
              return;
          case -1:
              posY -= speed;
              // Moving up, once the sprite is more than two frame heights above the top (below -32
              // with frameHeight 16), it reappears at the map's bottom. It is inactive while posY
              // is within one tile of the top.
              if (posY < -2 * frameHeight) {
                  posY = level.mapRows * level.tileHeight;
              }

              if (posY < level.tileHeight) {
                  active = false;
              } else {
                  active = true;
              }
              return;
          default:
              break typeSwitch;
          }
      // Type 60 climbs until travel reaches 8 tiles, then descends back to 0. With tileHeight 16
      // and speed 2, that is 64 updates each way. Any other state ends the update without a move.
      case 60:
          switch (state) {
          case -2:
              if (travel > 0) {
                  travel -= speed;
                  posY += speed;
              } else {
                  state = -1;
              }
              

              return;
          case -1:
              if (travel < 8 * level.tileHeight) {
                  travel += speed;
                  posY -= speed;
              } else {
                  state = -2;
              }
              
              return;
          default:
              break typeSwitch;
          }
      case 61:
          // Type 61 does nothing while timer is 0. Once timer is set, travel counts updates; from
          // the 26th on, the sprite falls by speed until it is below the map bottom, then stays
          // inactive.
          if(timer != 0) {
              if(travel >= 25) {
                 if(posY > level.mapRows * level.tileHeight) {
                    active = false;
                 } else {
                    posY += speed;
                    active = true;
                 }
              }
              ++travel;
           }
           break;
      // Type 62 swings sideways. timer counts the pixels moved right, up to 8 * tileHeight, then
      // counts back down to 0 while moving left.
      case 62:
          switch (state) {
          case -4:
              if (timer < 8 * level.tileHeight) {
                  timer += stepSize;
                  posX += stepSize;
              } else {
                  state = -3;
              }
              return;
          case -3:
              if (timer > 0) {
                  timer -= stepSize;
                  posX -= stepSize;
              } else {
                  state = -4;
              }
              return;
          default:
              break typeSwitch;
          }
      case 69:
         // The visible range is the absolute value of (scrollX + tileWidth) up to the absolute
         // value of scrollX plus screenWidth. For example, with tileWidth 16, scrollX -160 and
         // screenWidth 240, columns whose pixel x is from 144 to 400 activate.
         if(column * level.tileWidth >= Math.abs(level.scrollX + level.tileWidth) && column * level.tileWidth <= Math.abs(level.scrollX) + view.screenWidth) {
             active = true;
         }

        // Type 69 falls by speed each update until collides reports a hit in mode -2. The
        // visibility test above does not gate this fall.
        if (collides(-2, true)) {
            break typeSwitch;
        }
         
         posY += speed;
         return;
      case 70:
         if(column * level.tileWidth >= Math.abs(level.scrollX + level.tileWidth) && column * level.tileWidth <= Math.abs(level.scrollX) + view.screenWidth) {
             active = true;
         }
         
         // Type 70 walks in its state's direction and turns on a wall hit, then probes ahead with
         // mode -7. If no ground lies below the spot one frame ahead, state becomes -10 (from -4)
         // or -9 (from -3). This switch has no case for those, so the walker stops. Otherwise it
         // drops by speed while nothing is below it.
         if(active) {
            switch(this.state) {
            case -4:
               // The turn on a hit happens before the -7 probe, so the probe already looks ahead
               // in the new direction.
               if(!this.collides(-4, true)) {
                  this.posX += this.stepSize;
               } else {
                  this.state = -3;
               }

               if(!this.collides(-7, true)) {
                  switch(this.state) {
                  case -4:
                     this.state = -10;
                     break;
                  case -3:
                     this.state = -9;
                     return;
                  }
               } else if(!this.collides(-2, true)) {
                  this.posY += this.speed;
               }
               break;
            case -3:
               if(!this.collides(-3, true)) {
                  this.posX -= this.stepSize;
               } else {
                  this.state = -4;
               }

               if(!this.collides(-7, true)) {
                  switch(this.state) {
                  case -4:
                     this.state = -10;
                     break;
                  case -3:
                     this.state = -9;
                     return;
                  }
               } else if(!this.collides(-2, true)) {
                  this.posY += this.speed;
               }
            }
         }
         break;
      case 71:
         if(column * level.tileWidth >= Math.abs(level.scrollX + level.tileWidth) && column * level.tileWidth <= Math.abs(level.scrollX) + view.screenWidth) {
             active = true;
         }
         
         // Same walk and edge check as type 70, but with no fall step, so the sprite keeps its
         // height.
         if(active) {
            switch(this.state) {
            case -4:
               if(!this.collides(-4, true)) {
                  this.posX += this.stepSize;
               } else {
                  this.state = -3;
               }

               if(!this.collides(-7, true)) {
                  switch(this.state) {
                  case -4:
                     this.state = -10;
                     break;
                  case -3:
                     this.state = -9;
                     return;
                  }
               }
               break;
            case -3:
               if(!this.collides(-3, true)) {
                  this.posX -= this.stepSize;
               } else {
                  this.state = -4;
               }

               if(!this.collides(-7, true)) {
                  switch(this.state) {
                  case -4:
                     this.state = -10;
                     return;
                  case -3:
                     this.state = -9;
                     return;
                  default:
                     return;
                  }
               }
            }
         }
         break;
      case 72:
         if(column * level.tileWidth >= Math.abs(level.scrollX + level.tileWidth) && column * level.tileWidth <= Math.abs(level.scrollX) + view.screenWidth) {
             active = true;
         }
         
         if(active) {
            // Type 72 waits until timer passes 20, then bobs. In -2 it moves down by speed until
            // posY passes row * tileHeight; in -1 it moves up by stepSize until posY is more than
            // two tiles above that. A tile hit also flips direction. With row 10 and tileHeight
            // 16, it turns above 160 and below 128.
            if(timer > 20) {
               switch(this.state) {
               case -2:
                  if(!this.collides(-2, true)) {
                     if(this.posY <= this.row * this.level.tileHeight) {
                        this.posY += this.speed;
                        return;
                     }

                     this.state = -1;
                     return;
                  }

                  this.state = -1;
                  return;
               case -1:
                  if(!this.collides(-1, true)) {
                     if(this.posY >= this.row * this.level.tileHeight - 2 * this.level.tileHeight) {
                        this.posY -= this.stepSize;
                        return;
                     }

                     this.state = -2;
                     return;
                  }

                  this.state = -2;
                  return;
               }
            } else {
               ++this.timer;
            }
         }
         break;
           case 86:
              if (column * level.tileWidth >= Math.abs(level.scrollX + level.tileWidth)
                      && column * level.tileWidth <= Math.abs(level.scrollX) + view.screenWidth) {
                  active = true;
              }

              if (active) {
                  // Type 86 waits until timer passes 35, then moves straight down (-2, by speed)
                  // or up (-1, by stepSize). It reverses on a tile hit unless level.hitWall is
                  // set.
                  if (timer > 35) {
                      switch (state) {
                          case -2:
                              if (!collides(-2, true)) {
                                  posY += speed;
                                  return;
                              }

                              // When blocked while level.hitWall is set, the tile it touches is
                              // cleared to 0 and the state is kept, so the next update moves on
                              // through the gap instead of reversing. Moving down, the row of the
                              // lower edge (posY + frameHeight) is used; moving up, the row just
                              // above posY.
                              if (level.hitWall) {
                                  level.tileMap[(posY + frameHeight) / level.tileHeight][posX / level.tileWidth] = 0;
                                  return;
                              }

                              state = -1;
                              return;
                          case -1:
                              if (!collides(-1, true)) {
                                  posY -= stepSize;
                                  return;
                              }

                              if (level.hitWall) {
                                  level.tileMap[(posY - 1) / level.tileHeight][posX / level.tileWidth] = 0;
                                  return;
                              }

                              state = -2;
                              return;
                      }
                  } else {
                      ++timer;
                      return;
                  }
              }

              return;
          case 90:
              if (column * level.tileWidth >= Math.abs(level.scrollX + level.tileWidth)
                      && column * level.tileWidth <= Math.abs(level.scrollX) + view.screenWidth) {
                  active = true;
              }

              if (active) {
                  // Type 90 does the same along the horizontal: -4 moves right and -3 moves left,
                  // each by stepSize, after the same wait.
                  if (timer > 35) {
                      switch (state) {
                          case -4:
                              if (!collides(-4, true)) {
                                  posX += stepSize;
                                  return;
                              }

                              // Same rule sideways: with hitWall set, the tile just past the
                              // leading edge (posX + frameWidth moving right, posX - 1 moving
                              // left) is cleared and the chakra keeps its direction.
                              if (level.hitWall) {
                                  level.tileMap[(posY / level.tileHeight)][(posX + frameWidth) / level.tileWidth] = 0;
                                  return;
                              }

                              state = -3;
                              return;
                          case -3:
                              if (!collides(-3, true)) {
                                  posX -= stepSize;
                                  return;
                              }

                              if (level.hitWall) {
                                  level.tileMap[(posY / level.tileHeight)][(posX - 1) / level.tileWidth] = 0;
                                  return;
                              }

                              state = -4;
                              return;
                      }
                  } else {
                      ++timer;
                      return;
                  }
              }

              return;
      case 94:
         // A bullet moves by stepSize in its state's direction and turns inactive on its first
         // tile hit; paint then shows the blast.
         if(this.active) {
            switch(this.state) {
            case -4:
               if(!this.collides(-4, true)) {
                  this.posX += this.stepSize;
               } else {
                  this.active = false;
               }
               break;
            case -3:
               if(!this.collides(-3, true)) {
                  this.posX -= this.stepSize;
               } else {
                  this.active = false;
               }
               break;
            case -2:
               if(!this.collides(-2, true)) {
                  this.posY += this.stepSize;
               } else {
                  this.active = false;
               }
               break;
            case -1:
               if(!this.collides(-1, true)) {
                  this.posY -= this.stepSize;
               } else {
                  this.active = false;
               }
            }

            // Bullets far beyond the view are dropped. With scrollX -160, screenWidth 240 and
            // tileWidth 16, a bullet stays live only for posX from -112 to 432.
            if(this.posX < Math.abs(this.level.scrollX) - this.view.screenWidth - 2 * this.level.tileWidth || this.posX > Math.abs(this.level.scrollX) + this.view.screenWidth + 2 * this.level.tileWidth) {
               this.active = false;
            }
         }
         break;
      default:
         break;
      }

      }

   /**
    * Tests the body against the tile map in the given mode and returns true on a hit. Modes -1 to
    * -4 pass straight through. Modes -8, -7, -6 and -5 build probes from the facing that state
    * gives, and any other mode returns false.
    */
   public final boolean collides(int mode, boolean strict) {
      boolean hit = false;
      int checkX = this.posX;
      switch(mode) {
      case -8:
         switch(this.state) {
         case -4:
            // Mode -8 shifts the probe one frame width in the facing direction and checks it with
            // the downward mode -2.
            checkX += this.frameWidth;
            break;
         case -3:
            checkX -= this.frameWidth;
         }

         hit = this.level.checkBodyCollision(-2, checkX, this.posY, this.frameWidth, this.frameHeight, this.boundX, this.boundY, true);
         break;
      case -7:
         // Mode -7 returns false only when no ground lies anywhere below the spot one frame ahead,
         // down to the map's bottom. speed must be positive: at 0, probeY never changes and the
         // loop ends only if the first check hits.
         int probeY = this.posY;
         int probeX = this.posX;
         switch(this.state) {
         case -4:
            probeX += this.frameWidth;
            break;
         case -3:
            probeX -= this.frameWidth;
         }

         // scan downwards ahead of the sprite until ground is found
         for(; probeY < this.level.mapRows * this.level.tileHeight && !(hit = this.level.checkBodyCollision(-2, probeX, probeY, this.frameWidth, this.frameHeight, this.boundX, this.boundY, true)); probeY += this.speed) {
         }
         break;
      case -6:
      case -5:
         // Modes -6 and -5 act only in states -4 and -3 and return false otherwise. midY is the
         // vertical centre of the frame.
         int midY = this.posY + this.frameHeight / 2;
         int scanX = this.posX;
         int scanDistance = 0;
         switch(this.state) {
         case -4:
            // Facing right with a downward hit, the code scans left by stepSize, up to 4 tiles,
            // for a -3 hit. Only if none appears within 2.5 tiles is the mid-height line scanned;
            // it returns true when 2.5 tiles of unbroken -3 hits lie leftward. With tileWidth 16
            // and stepSize 2, the limits are 64 and 40 pixels.
            if(hit = this.level.checkBodyCollision(-2, this.posX, this.posY, this.frameWidth, this.frameHeight, this.boundX, this.boundY, true)) {
               for(scanDistance = 0; scanDistance < 4 * this.level.tileWidth && !(hit = this.level.checkBodyCollision(-3, scanX, this.posY, this.frameWidth, this.frameHeight, this.boundX, this.boundY, true)); scanX -= this.stepSize) {
                  scanDistance += this.stepSize;
               }

               if(scanDistance >= 5 * this.level.tileWidth / 2) {
                  int midDistance = 0;
                  int midX = this.posX;

                  while(midDistance < 4 * this.level.tileWidth && (hit = this.level.checkBodyCollision(-3, midX, midY, this.frameWidth, this.frameHeight, this.boundX, this.boundY, true))) {
                     midDistance += this.stepSize;
                     midX -= this.stepSize;
                  }

                  if(midDistance >= 5 * this.level.tileWidth / 2) {
                     hit = true;
                  } else {
                     hit = false;
                  }
               } else {
                  hit = false;
               }
            }
            break;
         case -3:
            // Facing left mirrors this: the downward check is offset half a frame to the left, and
            // both scans move right using mode -4.
            if(hit = this.level.checkBodyCollision(-2, this.posX - this.frameWidth / 2, this.posY, this.frameWidth, this.frameHeight, this.boundX, this.boundY, true)) {
               for(scanDistance = 0; scanDistance < 4 * this.level.tileWidth && !(hit = this.level.checkBodyCollision(-4, scanX, this.posY, this.frameWidth, this.frameHeight, this.boundX, this.boundY, true)); scanX += this.stepSize) {
                  scanDistance += this.stepSize;
               }

               if(scanDistance >= 5 * this.level.tileWidth / 2) {
                  int midDistance = 0;
                  int midX = this.posX;

                  while(midDistance < 4 * this.level.tileWidth && (hit = this.level.checkBodyCollision(-4, midX, midY, this.frameWidth, this.frameHeight, this.boundX, this.boundY, true))) {
                     midDistance += this.stepSize;
                     midX += this.stepSize;
                  }

                  if(midDistance >= 5 * this.level.tileWidth / 2) {
                     hit = true;
                  } else {
                     hit = false;
                  }
               } else {
                  hit = false;
               }
            }
         }
         break;
      case -4:
         // Modes -4 to -1 test the current frame in place, passing the mode through unchanged.
         hit = this.level.checkBodyCollision(mode, this.posX, this.posY, this.frameWidth, this.frameHeight, this.boundX, this.boundY, true);
         break;
      case -3:
         hit = this.level.checkBodyCollision(mode, this.posX, this.posY, this.frameWidth, this.frameHeight, this.boundX, this.boundY, true);
         break;
      case -2:
         hit = this.level.checkBodyCollision(mode, this.posX, this.posY, this.frameWidth, this.frameHeight, this.boundX, this.boundY, true);
         break;
      case -1:
         hit = this.level.checkBodyCollision(mode, this.posX, this.posY, this.frameWidth, this.frameHeight, this.boundX, this.boundY, true);
      }

      return hit;
   }
}
