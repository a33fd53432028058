/*
 * Runs a player sprite on a tile map as an integer state machine: standing (0, 1), falling (2 to
 * 5), walking (6, 7) and jumping, where 8 to 11 move sideways and 12 to 15 rise and fall straight.
 * onKeyDown and onKeyUp choose the next state from key codes. update applies gravity and landing,
 * and advanceState steps jump rises and falls. Both move the sprite through setPosX and setPosY
 * and ask isBlocked, which queries the LevelScreen, before each move. Sideways moves also call the
 * arena's moveCamera.
 */
package velrivel;

public final class Hopper
{

	GameCanvas game;

	/**
	 * Source of tile sizes, scroll speeds, mapColumns, pendingKey, collision checks and camera
	 * moves; it is read from game.gameScreen, so that must be set before construction.
	 */
	LevelScreen arena;

	int pushedBlock;

	int heldBlock;

	int stepSize;

	int waitTicks;

	int baseY;

	/**
	 * Current state number; update, advanceState and the key handlers all read and rewrite it.
	 */
	int state;

	int spriteWidth;

	int spriteHeight;

	/**
	 * Pixel coordinates; posY is the top edge and posY + spriteHeight is taken as the bottom edge.
	 */
	int posX;

	int posY;

	/**
	 * Updated only by setPosX and setPosY, so placeAt leaves them holding earlier values.
	 */
	int prevX;

	int prevY;

	/**
	 * One eighth of the sprite size, passed to every collision check.
	 */
	private int insetX;

	private int insetY;

	int startX;

	int startY;

	int cameraMargin;

	int animTick;

	int scrollTick;

	int airTicks;

	int animDelay = 3;

	/**
	 * Pixels risen so far in the current jump, compared against riseLimit.
	 */
	private int riseTicks;

	int riseLimit;

	int scrollDelay;

	boolean active;

	boolean facingRight;

	boolean busy;

	boolean scrollUp;

	boolean scrollDown;

	/**
	 * When set, isBlocked reports the matching direction as blocked whatever the map says.
	 */
	boolean forceDown;

	boolean forceUp;

	boolean forceLeft;

	boolean forceRight;

	private boolean lockedRight;

	float cellSize;

	int inputKind;

	int frameCount;

	int frameX;

	int frameY;


	public Hopper( GameCanvas game )
	{
		this.game = game;
		arena = this.game.gameScreen;
		
		// Spawn point two tiles in and three tiles down, in pixels; startCol also becomes
		// cameraMargin.
		int startCol = 2 * arena.tileWidth;
		int startRow = 3 * arena.tileHeight;
		
		cameraMargin = startCol;
		// A rise lasts one and a half tiles; e.g. tileHeight 32 gives a riseLimit of 48 pixels
		// before falling starts.
		riseLimit = arena.tileHeight + arena.tileHeight / 2;

		// The sheet is cut into 4 columns by 2 rows; for example, a 128 by 64 image gives 32 by 32
		// frames. Without an image both sizes stay 0, and so do the insets.
		if ( arena.playerImage != null && arena.playerImage != null )
		{

			this.spriteWidth = arena.playerImage.getWidth() / 4;

			this.spriteHeight = arena.playerImage.getHeight() / 2;
		}

		this.insetX = this.spriteWidth / 8;

		this.insetY = this.spriteHeight / 8;


		this.inputKind = 0;

		this.waitTicks = 0;

		// Top offset that puts the sprite's bottom on one tile height; for example, tileHeight 32
		// and spriteHeight 24 give 8.
		this.baseY = arena.tileHeight - this.spriteHeight;

		this.stepSize = 1;

		this.pushedBlock = 0;

		this.heldBlock = 0;

		this.active = true;
		
		placeAt( startCol, startRow );
	}

	public final void placeAt( int x, int y )
	{

		// State 2 is a straight fall facing right, so a freshly placed sprite drops until update
		// lands it in state 0.
		state = 2;

		airTicks = animTick = scrollTick = riseTicks = 0;

		posX = x;

		posY = y;

		startX = posX;

		startY = posY;

		scrollDelay = 0;

		facingRight = true;

		scrollUp = false;

		scrollDown = false;

		forceDown = false;

		forceUp = false;

		forceLeft = false;

		forceRight = false;

		lockedRight = false;
	}

	// Ends a jump's rise, so the next jump gets the whole riseLimit again.
	public final void resetJump()
	{

		riseTicks = 0;
	}

	public final void setPosX( int x )
	{

		this.prevX = this.posX;

		this.posX = x;
	}

	public final void setPosY( int y )
	{

		this.prevY = this.posY;

		this.posY = y;
	}


	// Aligns the sprite's bottom edge to the nearest tile row when close enough.
	public final void snapToRow()
	{
		
		// Worked example: tileHeight 32, spriteHeight 24, posY 41 gives a bottom of 65, row 2,
		// rowTop 64 and snapY 40. Because the division truncates, snapY is never below posY, so
		// the snap only lifts the sprite.
		int row = ( posY + spriteHeight ) / arena.tileHeight;

		int rowTop = row * arena.tileHeight;

		int snapY = rowTop - spriteHeight;

		// Tolerance is 5/4 of one fall step; with scrollSpeedY 4 the limit is 5 pixels.
		if ( Math.abs( snapY - posY ) <= arena.scrollSpeedY * 5 / 4 )
		{

			setPosY( snapY );
		}
	}


	public final void update()
	{
		
		// Gravity applies to every state that has no floor below, standing and jump states
		// included; of these, only 4 and 5 also drift sideways.
		if ( !isBlocked( -2 ) )
		{

			setPosY( posY + arena.scrollSpeedY );

			switch ( state )
			{

				case 2:
				case 3:
					return;

				case 4:
				{
					if ( !isBlocked( -4 ) )
					{
						// Rightward drift stops three tiles short of the mapColumns limit, though the
						// camera still moves.
						if ( posX / arena.tileWidth < arena.mapColumns - 3 )
						{

							// Drift is half of scrollSpeedX, slower than a jump's sideways move.
							setPosX( posX + arena.scrollSpeedX / 2 );
						}

						arena.moveCamera( 4 );
						return;
					}
					else
					{
						state = 2;
						return;
					}
				}

				case 5:
				{
					if ( !isBlocked( -3 ) )
					{
						// Leftward drift stops once posX is within one tile of the left edge.
						if ( posX > arena.tileWidth )
						{

							setPosX( posX - arena.scrollSpeedX / 2 );
						}

						arena.moveCamera( 5 );
						return;
					}
					else
					{
						state = 3;
					}

					return;
				}
			}

			return;
		}
		
		// On ground, the straight falls land standing. The drifting falls 4 and 5 become walks if
		// their direction is still the arena's pendingKey. States 6 to 15 are left unchanged here.
		switch ( state )
		{

			case 0:
			case 1:
				snapToRow();
				break;

			case 2:
			{
				snapToRow();
				state = 0;
				return;
			}

			case 3:
			{
				snapToRow();
				state = 1;
				return;
			}

			case 4:
			{
				if ( arena.pendingKey == -4 )
				{
					state = 6;
					return;
				}
				else
				{
					snapToRow();
					state = 0;
					return;
				}
			}

			case 5:
			{
				if ( arena.pendingKey == -3 )
				{
					state = 7;
					return;
				}
				else
				{
					snapToRow();
					state = 1;
					return;
				}
			}
		}
	}

	// Steps the jump states: rising (8, 10, 12, 14) and falling (9, 11, 13, 15).
	public final void advanceState()
	{

		switch ( state )
		{

			case 8:

				// With riseLimit 48 and scrollSpeedY 4, twelve calls rise and the thirteenth
				// switches to falling; a ceiling (-1) ends the rise early.
				if ( riseTicks >= riseLimit || isBlocked( -1 ) )
				{
					riseTicks = 0;
					state = 9;
				}
				else
				{

					riseTicks = riseTicks + arena.scrollSpeedY;
					setPosY( posY - arena.scrollSpeedY );
				}

				// The sideways step runs after the vertical one, so it sees a state that may have
				// just changed to 9.
				if ( !isBlocked( -4 ) )
				{
					// Rising may drift up to the mapColumns limit, while falling (state 9) stops
					// three tiles short of it.
					if ( posX / arena.tileWidth < arena.mapColumns )
					{
						setPosX( posX + arena.scrollSpeedX );
					}

					arena.moveCamera( -4 );
				}
				else
				{
					// A wall hit while still rising turns the jump into the straight rise 12.
					if ( state == 9 ) return;
					state = 12;
				}

				return;

			case 9:

				// On landing, a pending right key continues into walking; otherwise the sprite
				// snaps and stands.
				if ( !isBlocked( -2 ) )
				{
					setPosY( posY + arena.scrollSpeedY );
				}
				else if ( arena.pendingKey == -4 )
				{
					state = 6;
				}
				else
				{
					snapToRow();
					state = 0;
				}

				if ( !isBlocked( -4 ) )
				{
					if ( posX / arena.tileWidth < arena.mapColumns - 3 )
					{
						setPosX( posX + arena.scrollSpeedX );
					}

					arena.moveCamera( -4 );
				}
				else
				{
					// Against a wall the jump turns into a straight fall with no more sideways
					// motion, unless it has just landed above.
					if ( state != 9 ) return;
					state = 13;
				}
				return;

			case 10:

				if ( riseTicks >= riseLimit || isBlocked( -1 ) )
				{
					riseTicks = 0;
					state = 11;
				}
				else
				{
					riseTicks = riseTicks + arena.scrollSpeedY;
					setPosY( posY - arena.scrollSpeedY );
				}

				// Mirror of case 8 for leftward jumps, stopping one tile from the left edge.
				if ( !isBlocked( -3 ) )
				{
					if ( posX > arena.tileWidth )
					{
						setPosX( posX - arena.scrollSpeedX );
					}

					arena.moveCamera( -3 );
				}
				else
				{
					if ( state == 11 ) return;
					state = 14;
				}
				return;

			case 11:

				if ( !isBlocked( -2 ) )
				{
					setPosY( posY + arena.scrollSpeedY );
				}
				else if ( arena.pendingKey == -3 )
				{
					state = 7;
				}
				else
				{
					snapToRow();
					state = 1;
				}

				if ( !isBlocked( -3 ) )
				{
					if ( posX > arena.tileWidth )
					{
						setPosX( posX - arena.scrollSpeedX );
					}

					arena.moveCamera( -3 );
				}
				else
				{
					if ( state != 11 ) return;
					state = 15;
				}

				return;

			// Straight rise with no sideways motion.
			case 12:

				if ( riseTicks >= riseLimit || isBlocked( -1 ) )
				{
					riseTicks = 0;
					state = 13;
				}
				else
				{
					riseTicks = riseTicks + arena.scrollSpeedY;
					setPosY( posY - arena.scrollSpeedY );
				}
				return;

			case 13:

				if ( !isBlocked( -2 ) )
				{
					setPosY( posY + arena.scrollSpeedY );
				}
				else
				{
					snapToRow();
					state = 0;
				}
				return;

			case 14:

				if ( riseTicks >= riseLimit || isBlocked( -1 ) )
				{
					riseTicks = 0;
					state = 15;
					return;
				}

				riseTicks = riseTicks + arena.scrollSpeedY;
				setPosY( posY - arena.scrollSpeedY );
				return;

			case 15:

				if ( !isBlocked( -2 ) )
				{
					setPosY( posY + arena.scrollSpeedY );
				}
				else
				{
					snapToRow();
					state = 1;
				}
				return;

		}
	}


	/**
	 * Directions are -1 up, -2 down, -3 left and -4 right; any other code returns false.
	 */
	public final boolean isBlocked( int direction )
	{

		boolean blocked = false;

		switch ( direction )
		{

			case -4:

				blocked = arena.checkBodyCollision( direction, posX, posY, spriteWidth, spriteHeight, insetX, insetY, false );
				
				if ( this.forceRight ) blocked = true;
				
				break;

			case -3:

				blocked = arena.checkBodyCollision( direction, posX, posY, spriteWidth, spriteHeight, insetX, insetY, false );
				
				if ( this.forceLeft ) blocked = true;
				
				break;

			case -2:

				blocked = arena.checkBodyCollision( direction, posX, posY, spriteWidth, spriteHeight, insetX, insetY, false );
				
				if ( this.forceDown ) blocked = true;
				
				break;

			case -1:

				blocked = arena.checkBodyCollision( direction, posX, posY, spriteWidth, spriteHeight, insetX, insetY, false );
				
				if ( this.forceUp ) blocked = true;
				
				break;
		}

		return blocked;
	}


	public final void onKeyDown( int key )
	{

		// Input is ignored only while active is false and gravityState is 15; any other
		// gravityState re-enables it.
		if ( arena.gravityState != 15 ) this.active = true;

		if ( !this.active ) return;

		// Set on every key press and cleared on every release, whatever the key.
		busy = true;

		switch ( key )
		{
			case 52:
			case -3:

				inputKind = 1;

				// Standing turns into a left walk. In falls, 2 turns to 3 and 3 starts the drift
				// 5. Jump states switch to their left-moving or left-facing form, keeping the rise
				// or fall phase.
				switch ( state )
				{

					case 0:
					{
						facingRight = false;
						state = 7;
						return;
					}


					case 1:
					{
						facingRight = false;
						state = 7;
						return;
					}

					case 2:
					{
						facingRight = false;
						state = 3;
						return;
					}

					case 3:
					{
						facingRight = false;
						state = 5;
						return;
					}

					case 8:
					{
						facingRight = false;
						state = 10;
						return;
					}

					case 9:
					{
						facingRight = false;
						state = 11;
						return;
					}

					case 12:
					{
						facingRight = false;
						state = 10;
						return;
					}

					case 13:
					{
						facingRight = false;
						state = 15;
						return;
					}

					case 14:
					{
						facingRight = false;
						state = 10;
						return;
					}

					case 15:
					{
						facingRight = false;
						state = 11;
						return;
					}
				}

				return;

			case 54:
			case -4:

				inputKind = 2;

				// Mirror for the right key, except that 3 turns back to 2 and 15 becomes 13 rather
				// than the moving fall 9.
				switch ( state )
				{

					case 0:
					{
						facingRight = true;
						state = 6;
						return;
					}

					case 1:
					{
						facingRight = true;
						state = 6;
						return;
					}

					case 2:
					{
						facingRight = true;
						state = 4;
						return;
					}

					case 3:
					{
						facingRight = true;
						state = 2;
						return;
					}

					case 10:
					{
						facingRight = true;
						state = 8;
						return;
					}

					case 11:
					{
						facingRight = true;
						state = 9;
						return;
					}

					case 12:
					{
						facingRight = true;
						state = 8;
						return;
					}

					case 13:
					{
						facingRight = true;
						state = 9;
						return;
					}

					case 14:
					{
						facingRight = true;
						state = 8;
						return;
					}

					case 15:
					{
						facingRight = true;
						state = 13;
						return;
					}
				}

				return;

			case 50:
			case -1:

				inputKind = 3;

				// A jump starts only from standing (0, 1) or walking (6, 7); the rise counter is
				// reset so the full riseLimit is available.
				switch ( state )
				{

					case 0:
					{
						riseTicks = 0;
						state = 12;
						return;
					}

					case 1:
					{
						riseTicks = 0;
						state = 14;
						return;
					}

					case 6:
					{
						riseTicks = 0;
						state = 8;
						return;
					}

					case 7:
					{
						riseTicks = 0;
						state = 10;
						return;
					}
				}

				return;

			case 56:
			case -2:

				inputKind = 4;

				// Pressing down cuts a rise short into its matching fall, so the next jump starts
				// counting from zero.
				switch ( state )
				{

					case 8:
					{
						riseTicks = 0;
						state = 9;
						return;
					}

					case 10:
					{
						riseTicks = 0;
						state = 11;
						return;
					}

					case 12:
					{
						riseTicks = 0;
						state = 13;
						return;
					}

					case 14:
					{
						riseTicks = 0;
						state = 15;
						return;
					}
				}

				return;
		}
	}

	public final void onKeyUp( int key )
	{

		busy = false;

		switch ( key )
		{
			case 52:
			case -3:

				// Releasing left only ends a left walk, standing facing left; other states keep
				// going.
				switch ( state )
				{

					case 7:
					{
						facingRight = false;
						state = 1;
						return;
					}
				}


				return;

			case 54:
			case -4:

				switch ( state )
				{

					case 6:
					{
						facingRight = true;
						state = 0;
						return;
					}
				}

				return;
		}
	}
}
