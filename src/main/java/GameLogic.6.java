/**
 * This class contains all the game logic functionality
 */
public final class GameLogic {
	
	/**
	 * Divisor of the scale ratio used across this class; pixel sizes are written as
	 * n*scaleFactor/scaleDivisor, multiplying before dividing so that 6*4/2 gives 12 rather than
	 * losing precision. It is public and not final, so changing it rescales every such size.
	 */
	public static short scaleDivisor = 2;
	/**
	 * Numerator of the same ratio; with the values shown every scaled size is doubled.
	 */
	public static short scaleFactor = 4;
	
	/**
	 * Stores each elapsed value, divided by difficulty, in the circular tickHistory buffer, and
	 * compares it with the oldest stored entry to decide achievement 6; it does nothing once flag
	 * 6 is set.
	 */
	public static void recordTick(int elapsed) {
		if(GameCanvas.flags[6][0] == 0) {
			int scaled = elapsed / GameCanvas.difficulty;
			
			GameCanvas.tickHistory[GameCanvas.tickIndex] = scaled;
			
			// (tickIndex+1) mod length is the slot that will be overwritten next, so the oldest
			// value still held; with length 10 and tickIndex 9 it reads slot 0. Adding length
			// keeps the sum non-negative before the modulo.
			int previous = GameCanvas.tickHistory[(GameCanvas.tickIndex + GameCanvas.tickHistory.length + 1)%GameCanvas.tickHistory.length];
			//Check if previous before allowing achievement
			if(previous > 0) {
				// Slots still holding 0 or less are skipped, so the comparison only runs against a
				// real earlier value; the achievement is granted when the oldest value is no more
				// than 250 below the new one.
				if(previous >= scaled-250)
					unlockAchievement(6);
			}

			// The index advances only after the write and comparison and wraps to 0, keeping it
			// inside the buffer for the next call.
			GameCanvas.tickIndex++;
			if(GameCanvas.tickIndex >= GameCanvas.tickHistory.length)
				GameCanvas.tickIndex = 0;
		}
	}
	
	/**
	 * Works on spriteInfo as 12-entry records, one per image: field 11 is cleared on every record
	 * whose field 8 is 9, then set to 1 on the two consecutive records 154+2*slot and the one
	 * after it, so only one pair of that group stays set; slot 2 sets records 158 and 159.
	 */
	public static void setPairVisible(int slot) {
		for(int i = GameMidlet.images.length-1; i >= 0; i--) {
			if(GameMidlet.spriteInfo[i*12+8] == 9)
				GameMidlet.spriteInfo[i*12+11] = 0;
		}
		GameMidlet.spriteInfo[(154+slot*2)*12+11] = 1;
		GameMidlet.spriteInfo[(154+slot*2+1)*12+11] = 1;
	}

	/**
	 * Sets field 11 to 1 on every record whose field 8 is 1 and leaves all other records
	 * unchanged.
	 */
	public static void showReadyItems() {
		for(int i = GameMidlet.images.length-1; i >= 0; i--) {
			if(GameMidlet.spriteInfo[i*12+8] == 1)
				GameMidlet.spriteInfo[i*12+11] = 1;
		}
	}
	
	/**
	 * Sets field 11 on the nine consecutive records 214 to 222.
	 */
	public static void showSlots() {
		GameMidlet.spriteInfo[214*12+11] = 1;
		GameMidlet.spriteInfo[215*12+11] = 1;
		GameMidlet.spriteInfo[216*12+11] = 1;
		GameMidlet.spriteInfo[217*12+11] = 1;
		GameMidlet.spriteInfo[218*12+11] = 1;
		GameMidlet.spriteInfo[219*12+11] = 1;
		GameMidlet.spriteInfo[220*12+11] = 1;
		GameMidlet.spriteInfo[221*12+11] = 1;
		GameMidlet.spriteInfo[222*12+11] = 1;
	}
	
	/**
	 * getStageType maps the level to a row of levelStats, and that row's seven columns are copied,
	 * in order, into field 11 of records 46, 39, 47, 48, 49, 45 and 29. The cast to short keeps
	 * only the low 16 bits of each value.
	 */
	public static void applyLevelStats(int level) {
		byte idx = getStageType((short)level);
		
		GameMidlet.spriteInfo[46*12+11] = (short) GameCanvas.levelStats[idx][0];
		GameMidlet.spriteInfo[39*12+11] = (short) GameCanvas.levelStats[idx][1];
		GameMidlet.spriteInfo[47*12+11] = (short) GameCanvas.levelStats[idx][2];
		GameMidlet.spriteInfo[48*12+11] = (short) GameCanvas.levelStats[idx][3];
		GameMidlet.spriteInfo[49*12+11] = (short) GameCanvas.levelStats[idx][4];
		
		GameMidlet.spriteInfo[45*12+11] = (short) GameCanvas.levelStats[idx][5];
		GameMidlet.spriteInfo[29*12+11] = (short) GameCanvas.levelStats[idx][6];
	}
	
	/**
	 * Marks the flag row as unlocked (column 0 = 1, column 1 = 0) and queues the id in pendingIds.
	 * It never checks whether the id is already unlocked, so the callers test the flag first to
	 * avoid queuing a duplicate.
	 */
	public static void unlockAchievement(int id) {
		GameCanvas.flags[id][0] = 1;
		GameCanvas.flags[id][1] = 0;
		if(id != 14) {
			GameCanvas.pendingIds[GameCanvas.pendingCount] = id;
			GameCanvas.pendingCount++;
			
			// After each ordinary unlock, all ids 0 to 13 are scanned; when every one is set, id
			// 14 is unlocked through a recursive call.
			boolean trueGod = true;
			for(int i = 0; i < 14; i++) {
				if(GameCanvas.flags[i][0] != 1)
					trueGod = false;
			}
			
			if(trueGod)
				unlockAchievement(14);
			
		} else {
			//Achievement 14 goes to the front of the line
			for(int i = GameCanvas.pendingCount; i > 0; i--) {
				// Shifting from the end toward the front moves every queued id up one place
				// without overwriting any, which leaves index 0 free. The recursion ends here
				// because the id 14 branch does not re-run the scan.
				GameCanvas.pendingIds[i] = GameCanvas.pendingIds[i-1];
			}
			
			GameCanvas.pendingIds[0] = id;
			
			GameCanvas.pendingCount++;
		}
	}	
		
	/**
	 * Rebuilds extraMenu from scratch: the name, a spacer, an icon chosen by the entry's flag, a
	 * spacer, the description, and then either a hint (flag 0) or a choice line (flag set) whose
	 * text depends on selected.
	 */
	public static void selectTrack(int trackId, boolean selected) {
		int iconId = 0;
		
		GameCanvas.extraMenu = null;
		// The old layout is dropped and a fresh one created, so repeated calls never stack items
		// from earlier calls.
		GameCanvas.extraMenu = ScreenPainter.createTextLayout(GameCanvas.extraWidth, GameCanvas.extraHeight, 0, 0xc1, 0x00);
		ScreenPainter.setScrollOffsets(GameCanvas.extraMenu, 0, 0);
		
		String name = GameMidlet.getString(65538 + trackId);
		ScreenPainter.addTextItem(GameCanvas.extraMenu, name, GameCanvas.spacerStyle);
		ScreenPainter.addTextItem(GameCanvas.extraMenu, " ", GameCanvas.spacerStyle);
		
		// The icon offset packs the entry into a grid three wide with a row step of 16: trackId 7
		// gives 7%3 + (7/3)*16 = 1 + 32 = 33.
		GameCanvas.iconOffsets[5] = (trackId%3)+(trackId/3)*16;
		// iconId is 201 for flag 0 and 202 for flag 1; any other flag value leaves it at 0.
		if(GameCanvas.flags[trackId][0] == 0)
			iconId = 201;
		if(GameCanvas.flags[trackId][0] == 1)
			iconId = 202;
		ScreenPainter.addTextItem(GameCanvas.extraMenu, new Integer(iconId), GameCanvas.iconOffsets);
		ScreenPainter.addTextItem(GameCanvas.extraMenu, " ", GameCanvas.spacerStyle);
		
		String desc = GameMidlet.getString(65554 + trackId);
		ScreenPainter.addTextItem(GameCanvas.extraMenu, desc, GameCanvas.titleStyle);
		
		// Flag 0 gets the hint text; any other value gets the choice text, which reuses the desc
		// variable after the description has already been added.
		if(GameCanvas.flags[trackId][0] == 0) {
			String hint = "\n" + GameMidlet.getString(65553);
			ScreenPainter.addTextItem(GameCanvas.extraMenu, hint, GameCanvas.hintStyle);
		} else {
			if(selected)
				desc = "\n" + GameMidlet.getString(65537);
			if(!selected)
				desc = "\n" + GameMidlet.getString(65536);
			ScreenPainter.addTextItem(GameCanvas.extraMenu, desc, GameCanvas.choiceStyle);
		}
	}
	
	/**
	 * Replaces menuItems2 with a single-line layout holding string 65538+id padded by one space on
	 * each side; the scroll offset is 2*4/2 = 4 with the shown scale.
	 */
	public static void buildLabel(int id) {
		GameCanvas.menuItems2 = null;
		GameCanvas.menuItems2 = ScreenPainter.createTextLayout(GameCanvas.menuX2, GameCanvas.menuWidth, 5, 0, 0);
		ScreenPainter.setScrollOffsets(GameCanvas.menuItems2, 2*scaleFactor/scaleDivisor, 0);

		GameCanvas.text = " " + GameMidlet.getString(65538 + id) + " ";
		ScreenPainter.addTextItem(GameCanvas.menuItems2, GameCanvas.text, GameCanvas.labelStyle);
	}
	
	/**
	 * Raises the coins entry of the currently selected slot to bonus if bonus is higher, then
	 * finds the largest of the seven coins entries and saves. Because the scan uses >=, ties go to
	 * the later slot: {5, 9, 9, 0, 0, 0, 0} selects slot 2, and all zeros select slot 6.
	 */
	public static void pickBestSlot() {		
		byte slot = GameCanvas.slotOrder[GameCanvas.selection];
		int best = 0;
		int bestValue = 0;
	
		if(GameCanvas.bonus > GameCanvas.coins[slot]) {
			GameCanvas.coins[slot] = GameCanvas.bonus;
		}
		
		for(int s = 0; s < 7; s++) {
			if(GameCanvas.coins[s] >= bestValue) {
				bestValue = GameCanvas.coins[s];
				best = s;
			}
		}
		// bestCoins and bestSlot are set before saveGame is called, so they hold the new best when
		// it runs.
		GameCanvas.bestCoins = bestValue;
		GameCanvas.bestSlot = (byte)best;
		saveGame();
	}
	
	/**
	 * The order matters: tracks are stopped and pauseTicks set to -1 first, then the scene stack
	 * is emptied before scene 0 is entered and the stack is re-enabled.
	 */
	public static void resetGame() {
		GameMidlet.stopAllTracks();
		GameCanvas.pauseTicks = -1;
		GameMidlet.triggerAction(1);
		GameMidlet.sceneStack.removeAllElements();
		GameMidlet.enterScene(0);
		GameMidlet.enableStack();			
	}
	
	/**
	 * Runs one frame of the scene: a launched object follows a ballistic arc and lands, the floor,
	 * the character and the nodes shake according to what it hit, nodes bounce inside
	 * [0,maxX]x[0,maxY], pickups respawn on timers, and the character walks side to side on a
	 * wave. It needs the arrays allocated by initObstacles.
	 */
	public static void updateGameFrame() {				
		//Decrement the cycle counter
		GameCanvas.cycleTimer--;
		//Wrap the cycle counter back to a high value once it runs out
		if(GameCanvas.cycleTimer <= 0)
			GameCanvas.cycleTimer = 20000;
				
		//Check based on the timers, update timers
		GameCanvas.phaseTimer--;
		if(GameCanvas.phaseTimer <= 0) {
			// The reset value (21..30)*difficulty is always above 20*difficulty, and the timer
			// drops by exactly 1 per frame, so every countdown passes the launch value exactly
			// once. With difficulty 2 the cycle lasts 42 to 60 frames.
			GameCanvas.phaseTimer = (short)((21 + GameMidlet.randomInt(10)) * GameCanvas.difficulty);
		}
		
		//Launch the falling object
		if(GameCanvas.phaseTimer == 20 * GameCanvas.difficulty) {
			// The object starts at the character's position offset by records of spriteInfo; it is
			// thrown away from the nearer half of the screen with a horizontal speed of 200..399
			// and an upward vertical speed of -1250..-503 hundredths.
			GameCanvas.effectX = (short)((GameCanvas.posX + GameMidlet.spriteInfo[88]  / 2));
			GameCanvas.effectY = (short)(GameCanvas.posY + GameMidlet.spriteInfo[125]);
			GameCanvas.velX = (short)(GameMidlet.randomInt(200) + 200);
			if(GameCanvas.posX > (GameCanvas.screenWidth / 2))
				GameCanvas.velX *= -1;
			GameCanvas.velY = (short)(GameMidlet.randomInt(250)*3 - 1250);
		}
		
		// Positions are kept in hundredths of a pixel: the velocity is added to subX/subY, and
		// each whole 100 moves effectX/effectY by one pixel, leaving a remainder strictly between
		// -100 and 100.
		if(GameCanvas.phaseTimer < 20 * GameCanvas.difficulty && GameCanvas.phaseTimer > 3 * GameCanvas.difficulty) {
			GameCanvas.subX += GameCanvas.velX * GameCanvas.scaleLarge/(GameCanvas.scaleDivisor * GameCanvas.difficulty);
			GameCanvas.subY += GameCanvas.velY * GameCanvas.scaleLarge/(GameCanvas.scaleDivisor * GameCanvas.difficulty);
			
			while(GameCanvas.subX >= 100) {
				GameCanvas.subX -= 100;
				GameCanvas.effectX++;
			}
			
			while(GameCanvas.subX <= -100) {
				GameCanvas.subX += 100;
				GameCanvas.effectX--;
			}
			
			while(GameCanvas.subY >= 100) {
				GameCanvas.subY -= 100;
				GameCanvas.effectY++;
			}
			
			while(GameCanvas.subY <= -100) {
				GameCanvas.subY += 100;
				GameCanvas.effectY--;
			}
			
			// Horizontal speed loses 2% only on every difficulty-th cycle, while vertical speed
			// gains 90/difficulty every frame as gravity; at difficulty 1, velX 300 drops to 294.
			if(GameCanvas.cycleTimer % GameCanvas.difficulty == 0)
				GameCanvas.velX = (short)(GameCanvas.velX * 98/ 100);
			GameCanvas.velY += 90/GameCanvas.difficulty;
		}
		
		//When the object lands, it shakes the floor, the character or the nodes it hits
		if(GameCanvas.phaseTimer == 3 * GameCanvas.difficulty) {
			// At landing, impactA is set to 6 if the object is below the floor line, impactB to 4
			// if it is inside a box around the character (-12..+48 vertically, -12..+64
			// horizontally after scaling), and a node's hit to 4 if it is inside that node's box.
			if(GameCanvas.effectY > GameCanvas.height - GameMidlet.spriteInfo[137] - 6 * scaleFactor/scaleDivisor) {
				GameCanvas.impactA = 6;
			}
			if(GameCanvas.effectY >= GameCanvas.posY - 6 * scaleFactor/scaleDivisor && GameCanvas.effectX >= GameCanvas.posX - 6 * scaleFactor/scaleDivisor && 
					GameCanvas.effectY <= GameCanvas.posY + 24 * scaleFactor/scaleDivisor && GameCanvas.effectX <= GameCanvas.posX + 32 * scaleFactor/scaleDivisor) {
				GameCanvas.impactB = 4;
			}
			
			for(int i = 0; i < GameCanvas.nodeCount; i++) {
				if(GameCanvas.effectY >= GameCanvas.nodeY[i] - 6 * scaleFactor/scaleDivisor && GameCanvas.effectX >= GameCanvas.nodeX[i] - 6 * scaleFactor/scaleDivisor && 
						GameCanvas.effectY <= GameCanvas.nodeY[i] + 20 * scaleFactor/scaleDivisor && GameCanvas.effectX <= GameCanvas.nodeX[i] + 24 * scaleFactor/scaleDivisor)
					GameCanvas.nodeHits[i] = 4;
			}
		}
			
		//Loop through all nodes
		for(int i = 0; i < GameCanvas.nodeCount; i++) {
			//Update node speed and position
			GameCanvas.nodeSubX[i] += GameCanvas.nodeVelX[i] * GameCanvas.scaleLarge/(GameCanvas.scaleDivisor * GameCanvas.difficulty);
			// Nodes use the same hundredths-of-a-pixel accumulation as the falling object.
			GameCanvas.nodeSubY[i] += GameCanvas.nodeVelY[i] * GameCanvas.scaleLarge/(GameCanvas.scaleDivisor * GameCanvas.difficulty);
			
			while(GameCanvas.nodeSubX[i] >= 100) {
				GameCanvas.nodeSubX[i] -= 100;
				GameCanvas.nodeX[i]++;
			}
			
			while(GameCanvas.nodeSubX[i] <= -100) {
				GameCanvas.nodeSubX[i] += 100;
				GameCanvas.nodeX[i]--;
			}
			
			while(GameCanvas.nodeSubY[i] >= 100) {
				GameCanvas.nodeSubY[i] -= 100;
				GameCanvas.nodeY[i]++;
			}
			
			while(GameCanvas.nodeSubY[i] <= -100) {
				GameCanvas.nodeSubY[i] += 100;
				GameCanvas.nodeY[i]--;
			}
			
			// A node at or past any edge first gets a fresh random speed of 50..149 with a random
			// sign on each axis; the per-edge checks below then force the sign inward, so the node
			// cannot stay stuck outside.
			if(GameCanvas.nodeX[i] <= 0 || GameCanvas.nodeY[i] <= 0 || GameCanvas.nodeX[i] >= GameCanvas.maxX || GameCanvas.nodeY[i] >= GameCanvas.maxY) {
				GameCanvas.nodeVelX[i] = GameMidlet.randomInt(100) + 50;
				GameCanvas.nodeVelY[i] = GameMidlet.randomInt(100) + 50;
				if(GameMidlet.randomInt(2) == 0)
					GameCanvas.nodeVelX[i] *= -1;
				if(GameMidlet.randomInt(2) == 0)
					GameCanvas.nodeVelY[i] *= -1;
			}
			
			//Nodes at an edge are sent back inward
			if(GameCanvas.nodeX[i] <= 0)
				GameCanvas.nodeVelX[i] = GameMidlet.randomInt(100) + 50;
			if(GameCanvas.nodeY[i] <= 0)
				GameCanvas.nodeVelY[i] = GameMidlet.randomInt(100) + 50;
			if(GameCanvas.nodeX[i] >= GameCanvas.maxX)
				GameCanvas.nodeVelX[i] = -(GameMidlet.randomInt(100) + 50);
			if(GameCanvas.nodeY[i] >= GameCanvas.maxY)
				GameCanvas.nodeVelY[i] = -(GameMidlet.randomInt(100) + 50);
		}
		
		// A pickup whose timer runs out is moved to a random spot and its timer restarts at
		// 25*difficulty.
		for(int i = 0; i < GameCanvas.pickupCount; i++) {
			GameCanvas.pickupTimer[i]--;
			if(GameCanvas.pickupTimer[i] <= 0) {
				GameCanvas.pickupX[i] = GameMidlet.randomInt(GameCanvas.maxX + GameMidlet.spriteInfo[112] - 0) + 0;
				GameCanvas.pickupY[i] = GameMidlet.randomInt(GameCanvas.maxY  - GameMidlet.spriteInfo[113] - 0) + 0;
				GameCanvas.pickupTimer[i] = 25 * GameCanvas.difficulty;
			}
		}
		
		//Update the shake offsets from the impact strengths
		GameCanvas.shakeX = (-1 + GameMidlet.randomInt(3)) * GameCanvas.impactA * scaleFactor/scaleDivisor;
		GameCanvas.shakeY = (GameMidlet.randomInt(2)) * GameCanvas.impactA * scaleFactor/scaleDivisor;
		GameCanvas.shakeX2 = (-1 + GameMidlet.randomInt(3)) * GameCanvas.impactB * scaleFactor/scaleDivisor;
		GameCanvas.shakeY2 = (-1 + GameMidlet.randomInt(3)) * GameCanvas.impactB * scaleFactor/scaleDivisor;
		
		for(int i = 0; i < GameCanvas.nodeCount; i++) {
			GameCanvas.nodeShakeX[i] = (-1 + GameMidlet.randomInt(3)) * GameCanvas.nodeHits[i] * scaleFactor/scaleDivisor;
			GameCanvas.nodeShakeY[i] = (-1 + GameMidlet.randomInt(3)) * GameCanvas.nodeHits[i] * scaleFactor/scaleDivisor;
		}
		
		// Strengths fall by one only on every difficulty-th cycle, so a strength of 6 lasts about
		// 6*difficulty frames, keeping the duration the same on screen at any difficulty.
		if(GameCanvas.cycleTimer % GameCanvas.difficulty == 0) {
			//The hits are reduced gradually
			if(GameCanvas.impactA > 0)
				GameCanvas.impactA--;
			if(GameCanvas.impactB > 0)
				GameCanvas.impactB--;
			for(int i = 0; i < GameCanvas.nodeCount; i++)
				if(GameCanvas.nodeHits[i] > 0)
					GameCanvas.nodeHits[i]--;
		}
		
		//The character is constantly shifted horizontally, and also the vertical position is set for the sine wave
		GameCanvas.posX += GameCanvas.dirX * GameCanvas.scaleLarge/(GameCanvas.scaleDivisor * GameCanvas.difficulty);
		if(GameCanvas.posX > GameCanvas.screenWidth - GameMidlet.spriteInfo[88]  / 2) {
			GameCanvas.dirX = -2;
		}
		if(GameCanvas.posX < -GameMidlet.spriteInfo[88]  / 2) {
			GameCanvas.dirX = 2;
		}
		
		//Y position is set for the sine wave, variable based on cycles
		GameCanvas.posY = (short)(GameCanvas.height - GameMidlet.spriteInfo[137]  - GameMidlet.spriteInfo[89]);
		// The wave index (cycleTimer*2)%64 uses only even rows 0..62 of waveTable, and the table
		// value is multiplied by 4 and divided by 400 before being added.
		GameCanvas.posY += GameCanvas.waveTable[(GameCanvas.cycleTimer*2) % 64][0] * scaleFactor/(scaleDivisor*200);

	}
	
	/**
	 * Allocates every node and pickup array at its fixed count; this must run before
	 * updateGameFrame, which indexes these arrays by nodeCount and pickupCount.
	 */
	public static void initObstacles() {
		GameCanvas.nodeCount = 2;
		GameCanvas.pickupCount = 25;
		
		GameCanvas.nodeSubX = new int[GameCanvas.nodeCount];
		GameCanvas.nodeSubY = new int[GameCanvas.nodeCount];
		GameCanvas.nodeY = new int[GameCanvas.nodeCount];
		GameCanvas.nodeX = new int[GameCanvas.nodeCount];
		GameCanvas.nodeVelX = new int[GameCanvas.nodeCount];
		GameCanvas.nodeVelY = new int[GameCanvas.nodeCount];
		GameCanvas.nodeHits = new int[GameCanvas.nodeCount];
		GameCanvas.nodeShakeX = new int[GameCanvas.nodeCount];
		GameCanvas.nodeShakeY = new int[GameCanvas.nodeCount];
		
		GameCanvas.pickupX = new int[GameCanvas.pickupCount];
		GameCanvas.pickupY = new int[GameCanvas.pickupCount];
		GameCanvas.pickupTimer = new int[GameCanvas.pickupCount];
		
		// maxX and maxY bound both node movement and pickup placement, and are derived from the
		// screen size minus records of spriteInfo.
		GameCanvas.maxY = (GameCanvas.height - GameMidlet.spriteInfo[137]/2) - GameMidlet.spriteInfo[149] - GameMidlet.spriteInfo[161] + 0;
		GameCanvas.maxX = GameCanvas.screenWidth - GameMidlet.spriteInfo[112];
		
		for(int i = 0; i < GameCanvas.nodeCount; i++) {
			GameCanvas.nodeX[i] = GameMidlet.randomInt(GameCanvas.maxX - 0) + 0;
			GameCanvas.nodeY[i] = GameMidlet.randomInt(GameCanvas.maxY - 0) + 0;
			GameCanvas.nodeVelX[i] = GameMidlet.randomInt(100) + 50;
			GameCanvas.nodeVelY[i] = GameMidlet.randomInt(100) + 50;
			
			//Random speeds from 50 to 149, each with a random sign
			if(GameMidlet.randomInt(2) == 0)
				GameCanvas.nodeVelX[i] *= -1;
			if(GameMidlet.randomInt(2) == 0)
				GameCanvas.nodeVelY[i] *= -1;
		}
		
		for(int i = 0; i < GameCanvas.pickupCount; i++) {
			GameCanvas.pickupX[i] = GameMidlet.randomInt(GameCanvas.maxX + GameMidlet.spriteInfo[112] - 0) + 0;
			GameCanvas.pickupY[i] = GameMidlet.randomInt(GameCanvas.maxY  - GameMidlet.spriteInfo[113] - 0) + 0;
			// Initial pickup timers are random in 0..25*difficulty-1, so pickups respawn at
			// staggered times instead of all together.
			GameCanvas.pickupTimer[i] = GameMidlet.randomInt(25 * GameCanvas.difficulty);
		}		
	}
	
	/**
	 * Advances the move of the active slot. Slots 10-12 swing between plus and minus swingRange;
	 * other slots creep toward swingRange at a rate set by the slot. Slots 16 and 17 then run
	 * their own effects and, once at full range, fall back to the equipped item.
	 */
	public static void updatePlayerState() {
		//Slots 10 to 12 swing back and forth
		if(GameCanvas.activeSlot >= 10 && GameCanvas.activeSlot <= 12) {
			// moveDistance moves one step per frame and attackDir reverses at each end; facing is
			// 1 while the distance is positive.
			GameCanvas.moveDistance += GameCanvas.attackDir;
			if(GameCanvas.moveDistance >= GameCanvas.swingRange)
				GameCanvas.attackDir = -1;
			if(GameCanvas.moveDistance <= -GameCanvas.swingRange)
				GameCanvas.attackDir = 1;
			if(GameCanvas.moveDistance > 0)
				GameCanvas.facing = 1;
			else
				GameCanvas.facing = 0;
		} else {
			// swingCount holds thousandths of a step: the base gain is 1000, slots 16 and 17 lose
			// 750 (net 250, one step every 4 frames), slots 1-9 gain another 1000 (two steps per
			// frame), and all other slots advance one step per frame.
			if(GameCanvas.moveDistance < GameCanvas.swingRange)
				GameCanvas.swingCount += 1000;
			if(GameCanvas.moveDistance < GameCanvas.swingRange && GameCanvas.activeSlot == 17) {
				GameCanvas.swingCount -= 750;
			}
			if(GameCanvas.moveDistance < GameCanvas.swingRange && GameCanvas.activeSlot == 16) {
				GameCanvas.swingCount -= 750;
			}
			if(GameCanvas.moveDistance < GameCanvas.swingRange && GameCanvas.activeSlot >= 1 && GameCanvas.activeSlot <= 9) {
				GameCanvas.swingCount += 1000;
			}
			
			GameCanvas.moveDistance += GameCanvas.swingCount / 1000;
			// Only the whole steps are moved into moveDistance; the remainder stays in swingCount,
			// and the result is clamped to swingRange.
			GameCanvas.swingCount %= 1000;
			
			if(GameCanvas.moveDistance >= GameCanvas.swingRange)
				GameCanvas.moveDistance = (short)GameCanvas.swingRange;
		}
			
		//Slots 16 and 17 end once the move reaches its full range
		if(GameCanvas.activeSlot == 16 || GameCanvas.activeSlot == 17) {
			if(GameCanvas.moveDistance == GameCanvas.swingRange) {
				// hitDelay, the slot's itemFlags2 count and activeSlot all change here; because
				// activeSlot changes, the slot 16 and 17 blocks below are skipped in this same
				// frame.
				GameCanvas.hitDelay = (short)(6 * GameCanvas.difficulty);
				GameCanvas.itemFlags2[GameCanvas.activeSlot]--;
				//After that, return to default slot
				GameCanvas.activeSlot = (byte)GameCanvas.equippedItem;
				GameCanvas.pausedFlag = false;
				GameCanvas.setCurrentIndex(16);
			}
		}

		if(GameCanvas.activeSlot == 17) {
			if(GameCanvas.moveDistance % 2 == 0) {
				if(GameMidlet.randomInt(3) == 0)
					GameMidlet.triggerAction(25);
			}
			
			short basepos = GameCanvas.baseY2;
			
			//Now and then pick a new sideways speed
			if(GameMidlet.randomInt(5 * GameCanvas.difficulty) == 0) {
				// With h = selectedSlotB - baseY2, the new speed is random in -(400+10h)..399+10h
				// and then doubled; at h = 10 that gives -1000..998.
				GameCanvas.velA = (GameMidlet.randomInt(800+(GameCanvas.selectedSlotB-GameCanvas.baseY2)*20) - (400+(GameCanvas.selectedSlotB-GameCanvas.baseY2)*10));
				GameCanvas.velA *= 2;
			}
			
			//While above the base position
			if(GameCanvas.selectedSlotB > basepos) {
				// While selectedSlotB is past basepos, velB pulls it toward baseY2 +
				// groundHeight/2 with a force 8 times the distance, and animFrame cycles
				// 0..3*difficulty-1.
				GameCanvas.velB = (short)((GameCanvas.baseY2 + GameCanvas.groundHeight/2 - GameCanvas.selectedSlotB) * 8);
				GameCanvas.animFrame++;
			
				//Wrap the animation counter
				if(GameCanvas.animFrame/GameCanvas.difficulty >= 3)
					GameCanvas.animFrame = 0;
				
				GameCanvas.hitTotal += hitEnemies(GameCanvas.originX + (GameCanvas.spriteOffsetX + 5)*scaleFactor/scaleDivisor + GameCanvas.selectedSlotA + GameMidlet.spriteInfo[556]/2, GameMidlet.spriteInfo[557]/2 + GameCanvas.selectedSlotB, GameMidlet.spriteInfo[557], 0, 17, 1, false);
			} else {
				// At or below basepos the sideways offset and speed are cleared and velB is a
				// fixed 400.
				GameCanvas.selectedSlotA = 0;
				GameCanvas.velB = 400;
				GameCanvas.velA = 0;
			}
				
			GameCanvas.subPosA += GameCanvas.velA * scaleFactor/(scaleDivisor * GameCanvas.difficulty);
			GameCanvas.subPosB += GameCanvas.velB * scaleFactor/(scaleDivisor * GameCanvas.difficulty);
			
			// These loops use strict comparisons, so a remainder of exactly plus or minus 100
			// stays in subPosA/subPosB, unlike the >= and <= loops in updateGameFrame.
			while(GameCanvas.subPosA > 100) {
				GameCanvas.subPosA -= 100;
				GameCanvas.selectedSlotA++;
			}
			
			while(GameCanvas.subPosA < -100) {
				GameCanvas.subPosA += 100;
				GameCanvas.selectedSlotA--;
			}
			
			while(GameCanvas.subPosB > 100) {
				GameCanvas.subPosB -= 100;
				GameCanvas.selectedSlotB++;
			}
			
			while(GameCanvas.subPosB < -100) {
				GameCanvas.subPosB += 100;
				GameCanvas.selectedSlotB--;
			}
					
		
			//Turn back when drifting too far sideways
			if(GameCanvas.selectedSlotB > basepos) {
				// Sideways motion is reversed only when it is heading outward beyond twice the
				// height above basepos; at a height of 5, |selectedSlotA| may reach 10 before
				// turning.
				if(GameCanvas.selectedSlotA > (GameCanvas.selectedSlotB-basepos)*2 && GameCanvas.velA > 0)
					GameCanvas.velA *= -1;
				if(-GameCanvas.selectedSlotA > (GameCanvas.selectedSlotB-basepos)*2 && GameCanvas.velA < 0)
					GameCanvas.velA *= -1;
			}
			
			// An offset on the side that direction favours adds energy, and one on the other side
			// removes a quarter as much; with the shown scale and difficulty 1, selectedSlotA 8
			// adds 8 or removes 2.
			if(GameCanvas.direction == 1) {
				if(GameCanvas.selectedSlotA > 0)
					GameCanvas.energy += (Math.abs(2*GameCanvas.selectedSlotA*scaleDivisor))/(GameCanvas.difficulty*scaleFactor);
				if(GameCanvas.selectedSlotA < 0) {
					GameCanvas.energy -= (Math.abs(GameCanvas.selectedSlotA * scaleDivisor))/(2 * GameCanvas.difficulty * scaleFactor);
				}
			}
			
			if(GameCanvas.direction == 0) {
				if(GameCanvas.selectedSlotA < 0)
					GameCanvas.energy += (Math.abs(2*GameCanvas.selectedSlotA*scaleDivisor))/(GameCanvas.difficulty*scaleFactor);
				if(GameCanvas.selectedSlotA > 0)
					GameCanvas.energy -= (Math.abs(GameCanvas.selectedSlotA * scaleDivisor))/(2 * GameCanvas.difficulty * scaleFactor);				
			}
		}
		
		if(GameCanvas.activeSlot == 16) {
			if(GameCanvas.moveDistance % 10 == 0)
				GameMidlet.triggerAction(26);
			
			//Turn the active particles toward the player
			for(short i = 0; i < GameCanvas.jumpHeight; i++) {
				if(GameCanvas.particles[i][8] != 7 && GameCanvas.particles[i][4] != 0) {
					short tX = (short)((GameCanvas.originX + GameCanvas.spriteOffsetX*scaleFactor/scaleDivisor) - GameCanvas.particles[i][0]);
					short tY =(short)((0*scaleFactor/scaleDivisor) - GameCanvas.particles[i][1]);
					
					// The horizontal gap wraps across mapWidth so the particle turns the short way
					// round.
					if(tX > GameCanvas.mapWidth/2)
						tX -= GameCanvas.mapWidth;
					if(tX < -GameCanvas.mapWidth/2)
						tX += GameCanvas.mapWidth;
					
					short mag = 1;
					// Each axis is cut down to the limit priceTable[type][7]*4: with a limit of
					// 20, tX 50 gives mag 50/20+1 = 3, so tX becomes 16, and tX -50 gives
					// (-2-1)*-1 = 3. Both components are divided so the direction is kept.
					if(tX > GameCanvas.priceTable[GameCanvas.particles[i][4]][7] * 4)
						mag = (short)(tX/(GameCanvas.priceTable[GameCanvas.particles[i][4]][7] * 4) + 1);
					if(tX < -GameCanvas.priceTable[GameCanvas.particles[i][4]][7] * 4)
						mag = (short)((tX/(GameCanvas.priceTable[GameCanvas.particles[i][4]][7] * 4)-1)*-1);
					tX /= mag;
					tY /= mag;
					
					mag = 1;
					if(tY > GameCanvas.priceTable[GameCanvas.particles[i][4]][7] * 4)
						mag = (short)(tY/(GameCanvas.priceTable[GameCanvas.particles[i][4]][7] * 4) + 1);
					if(tY < -GameCanvas.priceTable[GameCanvas.particles[i][4]][7] * 4)
						mag = (short)((tY/(GameCanvas.priceTable[GameCanvas.particles[i][4]][7] * 4)-1)*-1);
					tX /= mag;
					tY /= mag;
					
					// When the new horizontal direction is opposite to the old one, column 7 is
					// set to 3*difficulty.
					if((tX > 0 && GameCanvas.particles[i][5] < 0) || (tX < 0 && GameCanvas.particles[i][5] > 0))
						GameCanvas.particles[i][7] = (short)(3 * GameCanvas.difficulty);
				
					GameCanvas.particles[i][8] = 3;
					GameCanvas.particles[i][10] = 2;
					GameCanvas.particles[i][9] = (short)((50 + GameMidlet.randomInt(50)) * GameCanvas.difficulty);
					
					GameCanvas.particles[i][5] = tX;
					GameCanvas.particles[i][6] = tY;
				}
			}
			
			// Slot 16 calls hitEnemies only on every 2*difficulty-th frame.
			if(GameCanvas.frameCounter % (2*GameCanvas.difficulty) == 0) {
				hitEnemies(GameCanvas.originX + GameCanvas.spriteOffsetX*scaleFactor/scaleDivisor, GameCanvas.groundY-(15*scaleFactor/scaleDivisor), 15*scaleFactor/scaleDivisor, 15*scaleFactor/scaleDivisor, 16, 1, false);
			}
		}
	}
	
	/**
	 * Locks movement, items and attacks on every call. On the first call (bonusTimer 0) it starts
	 * the timer and checks the achievements; while the timer is between 1 and 3*difficulty-1 it
	 * ends the round; otherwise it drains energy.
	 */
	public static void updateBonusTimer() {
		GameCanvas.blockMove = true;
		GameCanvas.itemLocked = true;
		GameCanvas.attackLocked = true;
		GameCanvas.fxOn = true;
		
		//Starting bonus time
		if(GameCanvas.bonusTimer == 0) {
			// The timer starts at 30*difficulty; clearMode and roundState 4 or 5 raise it to
			// 60*difficulty, and clearMode also starts flashTimer.
			GameCanvas.bonusTimer = (short)(30 * GameCanvas.difficulty);
			if(GameCanvas.clearMode) {
				GameCanvas.bonusTimer = (short)(60 * GameCanvas.difficulty);
				GameCanvas.flashTimer = (short)(50 * GameCanvas.difficulty);
			}
				
			if(GameCanvas.roundState == 4 || GameCanvas.roundState == 5)
				GameCanvas.bonusTimer = (short)(60 * GameCanvas.difficulty);
			
			if(GameCanvas.bossMode && GameCanvas.flags[5][0] == 0 && GameCanvas.flags[5][1] == 0 && GameCanvas.roundState == 4)
				unlockAchievement(5);
			if(GameCanvas.bossMode && GameCanvas.flags[7][0] == 0 && (GameCanvas.flags[7][1] == 1 || GameCanvas.flags[7][1] == 0))
				unlockAchievement(7);
			if(GameCanvas.bonus >= GameCanvas.score && GameCanvas.bossMode && GameCanvas.flags[8][0] == 0 && GameCanvas.flags[8][1] == 0)
				unlockAchievement(8);
			if(GameCanvas.bonus >= GameCanvas.score && GameCanvas.bossMode && GameCanvas.flags[9][0] == 0 && GameCanvas.flags[9][1] == 0)
				unlockAchievement(9);
			
			if(GameCanvas.bossMode && GameCanvas.stageIndex == 5 && GameCanvas.flags[12][0] == 0 && GameCanvas.flags[12][1] == 0)
				unlockAchievement(12);
			if(GameCanvas.bossMode && GameCanvas.flags[1][0] == 0 && GameCanvas.bonus >= GameCanvas.score * 2)
				unlockAchievement(1);
			
		} else if(GameCanvas.bonusTimer > 0 && GameCanvas.bonusTimer < 3 * GameCanvas.difficulty) {
			if(GameCanvas.bossMode) {
				// When bossMode is on and roundState is below 4, score takes the value of
				// levelTime before the index is switched to 48 or 128 by wideMode.
				if(GameCanvas.roundState < 4) GameCanvas.score = GameCanvas.levelTime;
				if(!GameCanvas.wideMode)
					GameCanvas.setCurrentIndex(48);
				else
					GameCanvas.setCurrentIndex(128);
			}
			
			if(GameCanvas.canUseSkill)
				resetGame();
			if(GameCanvas.clearMode) {
				// pickBestSlot is called before resetGame, so the best slot is stored and saved
				// before the scenes are torn down.
				pickBestSlot();
				resetGame();
			}
			
		} else {
			// A negative timer also lands here. Energy drops by 15/difficulty and is clamped at 0;
			// in integer arithmetic a difficulty above 15 drains nothing.
			if(GameCanvas.energy > 0)
				GameCanvas.energy -= 15/GameCanvas.difficulty;
			if(GameCanvas.energy < 0)
				GameCanvas.energy = 0;
		}
	}
	
	/**
	 * The energy gauge empties in at most 20 calls (if it starts at or below gaugeMax), and at 0
	 * direction is set to 1. The cursor then runs through modes 1 to 4. The mode checks are
	 * separate ifs, so one call can pass through several modes.
	 */
	public static void updateRoundTransition() {
		//Slides the cursor in, counts it down and slides it out again
		GameCanvas.energy -= GameCanvas.gaugeMax/20;
		//Clamp the energy and set the direction
		if(GameCanvas.energy < 0) {
			GameCanvas.energy = 0;
			GameCanvas.direction = 1;
		}
		
		if(GameCanvas.cursorMode == 1) {
			// In mode 1 the cursor slides left, slowing as it nears the centre: with screenWidth
			// 240, cursorX 440 and difficulty 1, the step is 200/20 + 6 = 16.
			int step = (((GameCanvas.cursorX - (GameCanvas.screenWidth/2))/20) + 3*scaleFactor/scaleDivisor)/GameCanvas.difficulty;
			GameCanvas.cursorX -= step;
			if(GameCanvas.cursorX < (GameCanvas.screenWidth/2)) {
				GameCanvas.cursorX = GameCanvas.screenWidth/2;
				GameCanvas.cursorMode = 2;
				GameCanvas.cursorSub = 0;
			}	
		}
		
		if(GameCanvas.cursorMode == 2) {
			//Actual accumulation takes place here
			if(GameCanvas.bossMode) {
				// The countdown speed is kept in thousandths: cursorSpeed 8 at difficulty 1 in
				// bossMode adds 100 per frame, so cursorDist falls by one every 10 frames.
				// clearMode counts faster, and if both modes are set, both rates add.
				GameCanvas.cursorSub += GameCanvas.cursorSpeed * 1000/(80 * GameCanvas.difficulty);
			}
			
			if(GameCanvas.clearMode) {
				GameCanvas.cursorSub += GameCanvas.cursorSpeed * 1000/(30 * GameCanvas.difficulty);
			}
			
			GameCanvas.cursorDist -= GameCanvas.cursorSub/1000; 
			GameCanvas.cursorSub %= 1000;
			
			if(GameCanvas.cursorDist <= 0) {
				GameCanvas.cursorDist = 0;
				GameCanvas.cursorMode = 3;
			}
		}
		
		if(GameCanvas.cursorMode == 3) {
			// In mode 3 the cursor slides right and speeds up as it moves away from the centre;
			// past screenWidth it resets to 0, enters mode 4 and releases the locks set by
			// updateBonusTimer.
			int step = (((GameCanvas.cursorX - (GameCanvas.screenWidth/2))/20) + 4*scaleFactor/scaleDivisor)/GameCanvas.difficulty;
			GameCanvas.cursorX += step;
			if(GameCanvas.cursorX > (GameCanvas.screenWidth)) {
				GameCanvas.cursorX = 0;
				GameCanvas.cursorMode = 4;
				GameCanvas.debugMode = false;
				GameCanvas.blockMove = false;
				GameCanvas.itemLocked = false;
				GameCanvas.attackLocked = false;
				GameCanvas.fxOn = false;
				
			}
		}
	}
	
	/**
	 * Checks achievements 3 and 11, and every 10*difficulty frames counts table down, entering
	 * roundState 3 when it falls to 5 or below. When bonus passes levelTime + bonusStage, it
	 * levels up: it refills table, hardens later rounds and raises the next threshold.
	 */
	public static void advanceLevel() {
		if(GameCanvas.flags[3][0] == 0) {
			if(GameCanvas.elapsedTime >= 3000 * GameCanvas.difficulty)
				unlockAchievement(3);
		}
		
		if(GameCanvas.flags[11][0] == 0 && GameCanvas.bonus >= 5000) {
			if(GameCanvas.selection == 8)
				unlockAchievement(11);
		}
		
		if(GameCanvas.frameCounter % (GameCanvas.difficulty * 10) == 0) {
			if(GameCanvas.table > 0)
				GameCanvas.table--;
			// idleTime == 0 keeps this from restarting while a countdown is already running, and
			// level 31 is excluded.
			if(GameCanvas.table <= 5 && GameCanvas.idleTime == 0 && GameCanvas.level != 31) {
				GameCanvas.idleTime = (short)(50 * GameCanvas.difficulty);
				GameCanvas.roundState = 3;
			}
		}

		// bonusStage grows by levelTime on each level-up, so the threshold keeps rising: with
		// levelTime 1000 and bonusStage 0 the first level-up needs bonus above 1000, and the next
		// needs bonus above 2000.
		if(GameCanvas.bonus > (GameCanvas.levelTime + GameCanvas.bonusStage)) {
			GameCanvas.idleTime = 0;
			GameCanvas.roundState = 0;
			GameCanvas.bonusTimer = 0;
			// The locks stay on while debugMode is set; updateRoundTransition clears debugMode
			// later.
			if(!GameCanvas.debugMode) {
				GameCanvas.blockMove = false;
				GameCanvas.itemLocked = false;
				GameCanvas.attackLocked = false;
				GameCanvas.fxOn = false;
			}
			
			GameCanvas.refillAmount = 0;
			
			// The refill shrinks as introTimer grows: 75, 65 and 55 for values 0 to 2, then 60-5t,
			// which gives 45 at 3 and 20 at 8, and 20 from 9 on.
			if(GameCanvas.introTimer < 9)
				GameCanvas.refillAmount += 60 - (GameCanvas.introTimer * 5);
			else
				GameCanvas.refillAmount += 20;
			if(GameCanvas.introTimer == 0)
				GameCanvas.refillAmount += 15;
			if(GameCanvas.introTimer == 1)
				GameCanvas.refillAmount += 10;
			if(GameCanvas.introTimer == 2)
				GameCanvas.refillAmount += 5;
	
			GameCanvas.table += GameCanvas.refillAmount;
			// table is capped at flags2, and finished records whether this refill reached the cap.
			if(GameCanvas.table > GameCanvas.flags2) {
				GameCanvas.table = GameCanvas.flags2;
				GameCanvas.finished = true;
			} else
				GameCanvas.finished = false;
			
			// jumpHeight (the particle count used in updatePlayerState) grows by 4 per level-up
			// after the third and stops once it reaches 96 or more.
			if(GameCanvas.jumpHeight < 96 && GameCanvas.introTimer > 2)
				GameCanvas.jumpHeight += 4;
			
			if(GameCanvas.evadeMax > 0)
				GameCanvas.evadeMax--;
			if(GameCanvas.questTime > 0)
				GameCanvas.questTime--;
			if(GameCanvas.waveTime > 0)
				GameCanvas.waveTime--;
						
			if(GameCanvas.introTimer % 2 == 0) {
				if(GameCanvas.enemyLevel < 10)
					GameCanvas.enemyLevel++;
				GameCanvas.enemyCount++;
			}
			
			// For introTimer above 2, evadeMax is overwritten with 2*introTimer when introTimer%3
			// is 2 (10 at introTimer 5) and with 0 otherwise, so the decrement above only matters
			// earlier.
			if(GameCanvas.introTimer > 2) {	
				if(GameCanvas.introTimer % 3 == 2)
					GameCanvas.evadeMax = (short)(GameCanvas.introTimer*2);
				else
					GameCanvas.evadeMax = 0;
			}
			
			// Everything below sees the increased introTimer: every fifth level-up raises
			// levelTime, respawnTime and cooldownTime before levelTime is added to bonusStage, and
			// activateTarget receives the new value.
			GameCanvas.introTimer++;

			if(GameCanvas.introTimer % 5 == 0) {
				GameCanvas.levelTime += 250;
				GameCanvas.respawnTime += 50;
				GameCanvas.cooldownTime += 100;
			}
			
			GameCanvas.actionCooldown = (short)(30 * GameCanvas.difficulty);
			activateTarget(GameCanvas.introTimer);		
			
			GameCanvas.useSlot = (short)GameCanvas.activeSlot;
			GameCanvas.useCounter = 0;
			GameCanvas.flashTimer = (short)(50 * GameCanvas.difficulty);
			GameCanvas.prevExpRequired = GameCanvas.expRequired;
			GameCanvas.expRequired = 10;
			
			GameCanvas.bonusStage += GameCanvas.levelTime;
			
			// goldReward drops by 10*difficulty per level-up only while it is above 50*difficulty.
			if(GameCanvas.goldReward > 50 * GameCanvas.difficulty)
				GameCanvas.goldReward -= 10 * GameCanvas.difficulty;
			
			GameMidlet.triggerAction(24);
		
			// Achievement 10 needs the tenth level-up while elapsedTime is still below
			// 3600*difficulty.
			if(GameCanvas.flags[10][0] == 0 && GameCanvas.elapsedTime < 3600*GameCanvas.difficulty && GameCanvas.introTimer == 10)
				unlockAchievement(10);
		}
		
	}
}
