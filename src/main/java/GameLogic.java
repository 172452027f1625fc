import javax.microedition.lcdui.Graphics;
/**
 * Runs the per-frame simulation for the birds, a band of drifting clouds, the fish-type table and
 * the fish waypoints, all held as short arrays in static fields of GameCanvas and GameMidlet.
 * Bird rows form a state machine: resetBirds parks every row with a random timer, updateBirds
 * moves rows with fixed-point accumulators, wraps x around the map width and, when a timer runs
 * out, either respawns through spawnBird or picks a new behaviour from the row's rising level.
 * The alloc methods must run before the init and update methods, because they create the arrays
 * those methods index. markBirdSprites, markCloudSprites and markFishSprites set field 11 of
 * 12-short sprite records in GameMidlet.spriteInfo. applyFishSpeeds reloads the table before
 * scaling speeds, so earlier changes to columns 0 to 9 are lost.
 */
public final class GameLogic {

	/**
	 * The pair acts as the ratio scaleFactor/scaleDivisor, which is 2, for distances and speeds;
	 * for example 8*scaleFactor/scaleDivisor is 8*4/2 = 16.
	 */
	public static short scaleDivisor = 2;
	public static short scaleFactor = 4;

	static short[] entries =  	new short[100];
	static short[] entryScroll = new short[50];
	static short[] entryFlags =	new short[10];
	static String[] entryTexts = new String[1];

	// columns: 0 x, 1 y, 2-3 speed, 4-5 sub-step remainders, 6 rising level,
	// 7 state, 8 timer, 9 movement phase, 10 carried item
	public static void allocBirds(){
		// The array has 10 rows, and GameCanvas.birdCount bounds every bird loop, so birdCount must
		// stay at or below 10.
		GameCanvas.birds = new short[10][11];

	}

	public static void resetBirds(){

		// Level 31 uses a fixed speed of 150. Every other level takes both bounds from birdSpeed, so
		// randomRange(speedMin, speedMax) collapses to a single value.
		if (GameCanvas.level != 31){
			GameCanvas.speedMin = (short) GameCanvas.birdSpeed;
			GameCanvas.speedMax = (short) GameCanvas.birdSpeed;
		}
		if (GameCanvas.level == 31){
			GameCanvas.speedMin = 150;
			GameCanvas.speedMax = 150;
		}

		// Each row becomes state 1 with a random timer. When that timer expires, updateBirds
		// empties the row and calls spawnBird, so a reset staggers the respawns.
		for (short i = 0; i < GameCanvas.birdCount; i++){

			GameCanvas.birds[i][7] = 1;
			GameCanvas.birds[i][8] = (short) GameMidlet.randomRange(GameCanvas.birdWaitMin, GameCanvas.birdWaitMax);
		}

	}

	public static void markBirdSprites(int island){

		// The four sprite indices are 6 apart, and birdSprite is read again by updateBirds
		// for the sprite height used in the dive. With offset 0, the first flag is element
		// 242*12+11 = 2915.
		GameCanvas.birdSprite =  242+island;
		GameCanvas.birdDiveSprite =	248+island;
		GameCanvas.birdClimbSprite =	254+island;
		GameCanvas.birdFallSprite =	260+island;

		GameMidlet.spriteInfo[GameCanvas.birdSprite*12+11] = 1;
		GameMidlet.spriteInfo[GameCanvas.birdDiveSprite*12+11] = 1;
		GameMidlet.spriteInfo[GameCanvas.birdClimbSprite*12+11] = 1;
		GameMidlet.spriteInfo[GameCanvas.birdFallSprite*12+11] = 1;

	}

	public static void hitBirdsInRange(int x, short reach){

		for (int i = 0; i < GameCanvas.birdCount; i++){

				// With mapWidth 1000, x 10 and an bird at x 990, dx starts at -980. That is
				// below -500, so 1000 is added and dx becomes 20, the short way round.
				int dx = x-GameCanvas.birds[i][0];

				// wrap the distance around the map width
				if (dx > GameCanvas.mapWidth / 2) {
					dx -= GameCanvas.mapWidth;
				}
				if (dx < -GameCanvas.mapWidth / 2) {
					dx += GameCanvas.mapWidth;
				}
				if (dx < reach && dx > -reach) {

					// Rows in state 0 (empty), 1 (waiting) or 2 (already hit) are ignored, so only
					// active rows in state 3 and above are hit, and each hit counts once.
					if (GameCanvas.birds[i][7] != 2 && GameCanvas.birds[i][7] != 1 && GameCanvas.birds[i][7] != 0) {

						// A hit pushes the row up by 200, reverses its horizontal speed and sets
						// phase 3. updateBirds then applies drag and gravity until the row falls
						// below waterLineY.
						GameCanvas.birds[i][7] = 2;
						GameCanvas.birds[i][8] = (short) (200 * GameCanvas.timeScale);
						GameCanvas.birds[i][3] -= 200;
						GameCanvas.birds[i][2] *= -1;
						GameCanvas.birds[i][9] = 3;

						// The counter only rises while achievementState[4][0] is zero, and
						// unlockAchievement(4) is called on every hit from the 25th onward as long
						// as that holds.
						if (GameCanvas.achievementState[4][0] == 0) {
							GameCanvas.achievementState[4][1]++;
							if (GameCanvas.achievementState[4][1] >= 25) {
								unlockAchievement(4);
							}
						}
						if (GameCanvas.achievementState[12][0] == 0) {
							GameCanvas.achievementState[12][1] = 99999;
						}
						// When bits 4 to 6 of missionCode equal 0x40, hits are counted in missionProgress.
						// The == test fires the reward once, on the exact hit that reaches
						// missionGoal.
						if ((GameCanvas.missionCode & 0x70) == 0x40) {
							GameCanvas.missionProgress++;
							if (GameCanvas.missionProgress == GameCanvas.missionGoal) {
								GameCanvas.bonus += GameCanvas.missionReward;
								GameCanvas.missionTimer = (short) (30 * GameCanvas.timeScale);
								setPlayerReaction((short) 7);
							}
						}
						if (GameCanvas.tutorialStep == 18){
							GameCanvas.stepCounter = 1;
						}
					}
				}

			}

		}


	public static void spawnBird(){

		short row;
		// find the first free slot
		for (row = 0; GameCanvas.birds[row][7] != 0 && row < GameCanvas.birdCount - 1; row++) {
		}

		// The scan can stop on a busy last row. This test then spawns nothing, so a full table
		// silently drops the spawn.
		if (GameCanvas.birds[row][7] == 0) {

			GameCanvas.birds[row][0] = (short) GameMidlet.randomInt(GameCanvas.mapWidth);
			GameCanvas.birds[row][1] = 0;
			GameCanvas.birds[row][2] = GameCanvas.speedMin;
			GameCanvas.birds[row][3] = 100;
			GameCanvas.birds[row][6] = GameCanvas.aggressionStart;
			GameCanvas.birds[row][9] = 0;
			GameCanvas.birds[row][7] = 3;
			GameCanvas.birds[row][10] = 0;
			// The timer equals the frames needed to descend from y 0 to birdCruiseY. Vertical speed
			// 100 adds 400/(2*timeScale) hundredths per frame, so with birdCruiseY 80 and
			// timeScale 2 the row moves 1 pixel per frame and the timer is 80*2*2/4 = 80.
			GameCanvas.birds[row][8] = (short) (GameCanvas.birdCruiseY * scaleDivisor * GameCanvas.timeScale / scaleFactor);
		}

	}

	public static void updateBirds(){

		for (short i = 0; i < GameCanvas.birdCount; i++) {

			if (GameCanvas.birds[i][7] != 0) {


				// Rows with phase above 0 keep decrementing past zero. The expiry branch below
				// only re-decides them once they return to phase 0.
				GameCanvas.birds[i][8]--;
				// The rising level grows by aggressionGain every frame, capped at aggressionMax. It
				// drives state choice through the 2500 and 7500 thresholds and adds level/100 to
				// chosen speeds.
				GameCanvas.birds[i][6] += GameCanvas.aggressionGain;
				if (GameCanvas.birds[i][6] > GameCanvas.aggressionMax) {
					GameCanvas.birds[i][6] = GameCanvas.aggressionMax;
				}
				// accumulate movement in hundredths of a pixel
				GameCanvas.birds[i][4] += GameCanvas.birds[i][2] * scaleFactor / (scaleDivisor * GameCanvas.timeScale);
				GameCanvas.birds[i][5] += GameCanvas.birds[i][3] * scaleFactor / (scaleDivisor * GameCanvas.timeScale);

				// With speed 150 and timeScale 1, each frame adds 150*4/2 = 300 hundredths, and
				// this loop then moves x by 3 pixels with remainder 0. Integer division truncates
				// toward zero, so negative speeds step the same way.
				while (GameCanvas.birds[i][4] >= 100) {
					GameCanvas.birds[i][4] -= 100;
					GameCanvas.birds[i][0]++;
				}
				while (GameCanvas.birds[i][4] <= -100) {
					GameCanvas.birds[i][4] += 100;
					GameCanvas.birds[i][0]--;
				}

				while (GameCanvas.birds[i][5] >= 100) {
					GameCanvas.birds[i][5] -= 100;
					GameCanvas.birds[i][1]++;
				}
				while (GameCanvas.birds[i][5] <= -100) {
					GameCanvas.birds[i][5] += 100;
					GameCanvas.birds[i][1]--;
				}

				// Java's % keeps the sign of the dividend, so mapWidth is added first and x -1
				// becomes mapWidth-1. y is never wrapped.
				GameCanvas.birds[i][0] = (short) ((GameCanvas.birds[i][0] + GameCanvas.mapWidth) % GameCanvas.mapWidth);

				// In phase 0, a row moving down past birdCruiseY, or up above it, is pinned at
				// birdCruiseY. A row with zero vertical speed is left alone.
				if (GameCanvas.birds[i][9] == 0 && GameCanvas.birds[i][3] > 0) {

					if (GameCanvas.birds[i][1] > GameCanvas.birdCruiseY) {
						GameCanvas.birds[i][1] = GameCanvas.birdCruiseY;
					}
				}
				if (GameCanvas.birds[i][9] == 0 && GameCanvas.birds[i][3] < 0) {
					if (GameCanvas.birds[i][1] < GameCanvas.birdCruiseY) {
						GameCanvas.birds[i][1] = GameCanvas.birdCruiseY;
					}
				}
				// Horizontal speed loses 13% per frame (150, 130, 113) while vertical speed gains
				// 35, turning the hit's upward push into a fall. The state>1 test keeps this from
				// firing again once expiry turns state 2 into 1 in the same frame.
				if (GameCanvas.birds[i][9] == 3 && GameCanvas.birds[i][7] > 1){

					GameCanvas.birds[i][2] = (short) (GameCanvas.birds[i][2]*87/100);
					GameCanvas.birds[i][3] += 35;
					if (GameCanvas.birds[i][1] > GameCanvas.waterLineY){

						// Zeroing the timer makes the expiry branch below run in this same frame.
						GameCanvas.birds[i][8] = 0;
						addSplash(GameCanvas.birds[i][0]);
						// Only item values 1 to 63 go to dropFish. Zero and the 0x40 value
						// stored by the itemCounts steal do not.
						if (GameCanvas.birds[i][10] > 0 && GameCanvas.birds[i][10] < 64){
							dropFish(GameCanvas.birds[i][10], GameCanvas.birds[i][0]);
						}
					}

				}
				if (GameCanvas.birds[i][9] == 0 && GameCanvas.birds[i][7] == 5){

					for (short fish = 0; fish < GameCanvas.fishCount; fish++){

						// The scan considers only kind-7 objects that have a non-zero item in
						// column 4 and column 1 at or below zero. Setting fish to fishCount ends
						// the scan at the first match.
						if (GameCanvas.creatures[fish][8] == 7 && GameCanvas.creatures[fish][4] != 0 && GameCanvas.creatures[fish][1] <= 0 ){

							int dx = GameCanvas.creatures[fish][0]-GameCanvas.birds[i][0];
							if (dx > GameCanvas.mapWidth/2){ dx -= GameCanvas.mapWidth; }
							if (dx < -GameCanvas.mapWidth/2){ dx += GameCanvas.mapWidth; }

							// With fishDiveDepth 40, a target 36 to 44 pixels to the right starts
							// a dive to the right, and one 36 to 44 pixels to the left starts a
							// dive to the left. Both speeds equal speedMax, so the dive runs
							// diagonally.
							if (dx > GameCanvas.fishDiveDepth-5 && dx < GameCanvas.fishDiveDepth+5){
								GameCanvas.birds[i][9] = 1;
								GameCanvas.birds[i][2] = GameCanvas.speedMax;
								GameCanvas.birds[i][3] = GameCanvas.speedMax;
								fish = GameCanvas.fishCount;
							}
							if (dx > -(GameCanvas.fishDiveDepth+5) && dx < -(GameCanvas.fishDiveDepth-5)){
								GameCanvas.birds[i][9] = 1;
								GameCanvas.birds[i][2] = (short) -GameCanvas.speedMax;
								GameCanvas.birds[i][3] = GameCanvas.speedMax;
								fish = GameCanvas.fishCount;
							}

						}

					}

				}
				if (GameCanvas.birds[i][9] == 0 && GameCanvas.birds[i][7] == 6){

					// A state-6 row aims at the point playerX + (riderAnchorX+5)*2, using an
					// boatDiveDepth±5 window and twice speedMax.
					int dx = GameCanvas.playerX+(GameCanvas.riderAnchorX+5)*scaleFactor/scaleDivisor-GameCanvas.birds[i][0];
					if (dx > GameCanvas.mapWidth/2){ dx -= GameCanvas.mapWidth; }
					if (dx < -GameCanvas.mapWidth/2){ dx += GameCanvas.mapWidth; }

					if (dx > GameCanvas.boatDiveDepth-5 && dx < GameCanvas.boatDiveDepth+5){
						GameCanvas.birds[i][9] = 1;
						GameCanvas.birds[i][2] = (short) (GameCanvas.speedMax*2);
						GameCanvas.birds[i][3] = (short) (GameCanvas.speedMax*2);
					}
					if (dx > -(GameCanvas.boatDiveDepth+5) && dx < -(GameCanvas.boatDiveDepth-5)){

						GameCanvas.birds[i][9] = 1;
						GameCanvas.birds[i][2] = (short) (-GameCanvas.speedMax*2);
						GameCanvas.birds[i][3] = (short) (GameCanvas.speedMax*2);

					}

				}
				if (GameCanvas.birds[i][9] == 1 && GameCanvas.birds[i][7] == 5){

					// The dive bottoms out at surfaceY minus the height field (field 5) of the
					// birdSprite sprite.
					if (GameCanvas.birds[i][1] >= GameCanvas.surfaceY-GameMidlet.spriteInfo[GameCanvas.birdSprite*12+5]){

						// take the item of a target right below
						for (short c = 0; c < GameCanvas.fishCount; c++){

							if (GameCanvas.creatures[c][8] == 7 && GameCanvas.creatures[c][1] <= 0 && GameCanvas.creatures[c][4] != 0 ){

								int dx = GameCanvas.creatures[c][0]-GameCanvas.birds[i][0];
								if (dx > GameCanvas.mapWidth/2){ dx -= GameCanvas.mapWidth; }
								if (dx < -GameCanvas.mapWidth/2){ dx += GameCanvas.mapWidth; }
								if (dx < 10 && dx > -10){
									GameCanvas.fishSnatched++;
									GameCanvas.birds[i][10] = GameCanvas.creatures[c][4];
									GameCanvas.creatures[c][4] = 0;
									setPlayerReaction((short) 5);
									c = GameCanvas.fishCount;
								}

							}

						}

						// The row always climbs back in phase 2 and spawns an effect, whether or
						// not a target within 10 pixels gave up its item.
						GameCanvas.birds[i][9] = 2;
						GameCanvas.birds[i][3] *= -1;
						addSplash(GameCanvas.birds[i][0]);
					}
				}
				if (GameCanvas.birds[i][9] == 1 && GameCanvas.birds[i][7] == 6){

					if (GameCanvas.birds[i][1] >= GameCanvas.boatDiveDepth+GameCanvas.birdCruiseY){

						int dx = GameCanvas.playerX+GameCanvas.boatLength/2-GameCanvas.birds[i][0];
						// The test accepts x strictly between playerX and playerX+boatLength. With
						// playerX 100 and boatLength 60, that is x from 101 to 159.
						if (dx < GameCanvas.boatLength/2 && dx > -GameCanvas.boatLength/2){

							short c;
							short offset;
							// Higher levels favour the itemCounts branch. A level of 9000 takes
							// the fishTypes branch only when randomInt(3500) returns more than
							// 1500.
							if (GameCanvas.birds[i][6] < GameMidlet.randomInt(3500)+7500){
								// steal one stocked item, starting at a random row
								c = (short) GameMidlet.randomInt(12);
								// The walk wraps over rows 1 to 12. If every row is empty, offset
								// ends at 12 and the index returns to the empty start row, so the
								// >0 test below fails and nothing is taken.
								for (offset = 0; GameCanvas.fishTypes[(c+offset)%12+1][12] == 0 && offset < 12; offset++){

								}
								if (GameCanvas.fishTypes[(c+offset)%12+1][12] > 0){

									GameCanvas.fishTypes[(c+offset)%12+1][12]--;
									// The row's rolled cost in column 10 is taken off bonus. The
									// row number, 1 to 12, is stored as the carried item, so
									// dropFish receives it if the row is later hit.
									GameCanvas.bonus -= GameCanvas.fishTypes[(c+offset)%12+1][10];
									GameCanvas.itemsLeft--;
									GameCanvas.birds[i][10] = (short) ((c+offset)%12+1);
									setPlayerReaction((short) 5);

								}
							}
							else{

								c = (short) GameMidlet.randomInt(9);
								for (offset = 0; GameCanvas.itemCounts[(c+offset)%9+1] == 0 && offset < 9; offset++){

								}
								if (GameCanvas.itemCounts[(c+offset)%9+1] > 0){

									GameCanvas.itemCounts[(c+offset)%9+1]--;
									// The 0x40 value marks an itemCounts take, and it lies outside
									// the 1 to 63 range that the hit path releases.
									GameCanvas.birds[i][10] = 0x40;
									setPlayerReaction((short) 5);

								}
							}
						}
						GameCanvas.birds[i][9] = 2;
						// The climb runs at half speed, and integer division rounds toward zero. A
						// vertical speed of 300 becomes -150, and a horizontal speed of 301
						// becomes 150.
						GameCanvas.birds[i][3] /= -2;
						GameCanvas.birds[i][2] /= 2;
					}
				}
				if (GameCanvas.birds[i][9] == 2){
					if (GameCanvas.birds[i][1] <= GameCanvas.birdCruiseY){

						// Back at birdCruiseY, the row stops climbing and its timer is zeroed, so it
						// re-decides this frame. The carried item is cleared without calling
						// dropFish.
						GameCanvas.birds[i][9] = 0;
						GameCanvas.birds[i][3] = 0;
						GameCanvas.birds[i][8] = 0;
						GameCanvas.birds[i][10] = 0;
					}
				}
			}
			if (GameCanvas.birds[i][8] <= 0) {

				if (GameCanvas.birds[i][7] != 0) {
					// spawnBird refills the first empty row, which may be this row or an earlier
					// one.
					if (GameCanvas.birds[i][7] == 1) {
						GameCanvas.birds[i][7] = 0;
						spawnBird();
					}
					else if (GameCanvas.birds[i][7] == 2) {
						GameCanvas.birds[i][7] = 1;
						GameCanvas.birds[i][8] = (short) GameMidlet.randomRange(GameCanvas.birdWaitMin, GameCanvas.birdWaitMax);
					}

					else if (GameCanvas.birds[i][9] == 0) {

						// pick the next state from the rising level
						if (GameCanvas.birds[i][6] < 2500 ) {
							GameCanvas.birds[i][7] = 3;
						}
						if (GameCanvas.birds[i][6] >= 2500 && GameCanvas.birds[i][6] < 7500) {
							if (GameCanvas.birds[i][6] > GameMidlet.randomInt(5000) + 2500) {
								GameCanvas.birds[i][7] = 5;
							}
							else{
								GameCanvas.birds[i][7] = 3;
							}
						}
						if (GameCanvas.birds[i][6] >= 7500) {
							if (GameCanvas.birds[i][6] > GameMidlet.randomInt(2500) + 7500) {
								GameCanvas.birds[i][7] = 6;
							}
							else{
								GameCanvas.birds[i][7] = 5;
							}
						}

						if (GameCanvas.birds[i][7] == 5) {
							int nearest = 99999;
							int side = 0;
							for (short c = 0; c < GameCanvas.fishCount; c++) {
								// Unlike the dive check, this search does not require a non-zero
								// item in column 4.
								if (GameCanvas.creatures[c][8] == 7 && GameCanvas.creatures[c][1] <= 0) {
									int dx = GameCanvas.creatures[c][0] - GameCanvas.birds[i][0];
									if (dx > GameCanvas.mapWidth / 2) {
										dx -= GameCanvas.mapWidth;
									}
									if (dx < -GameCanvas.mapWidth / 2) {
										dx += GameCanvas.mapWidth;
									}
									// nearest is a distance; side 1 turns the speed left, -1 right
									if (dx <= 0 && -dx < nearest) {
										nearest = -dx;
										side = 1;
									}
									if (dx > 0 && dx < nearest) {
										nearest = dx;
										side = -1;
									}
								}
							}
							// The value 99999 surviving the search means no kind-7 object
							// qualified. The row then wanders toward playerX as state 3 with a
							// short timer of (20+randomInt(20))*timeScale.
							if (nearest == 99999) {
								int dx = GameCanvas.playerX - GameCanvas.birds[i][0];
								if (dx > GameCanvas.mapWidth / 2) {
									dx -= GameCanvas.mapWidth;
								}
								if (dx < -GameCanvas.mapWidth / 2) {
									dx += GameCanvas.mapWidth;
								}
								// The speed is a random base plus level/100. At level 31 with
								// level 7500, this gives 150 + 75 = 225.
								GameCanvas.birds[i][2] = (short) (GameMidlet.randomRange(GameCanvas.speedMin, GameCanvas.speedMax) + GameCanvas.birds[i][6] / 100);
								if (dx < 0) {
									GameCanvas.birds[i][2] *= -1;
								}
								GameCanvas.birds[i][3] = 0;
								GameCanvas.birds[i][9] = 0;
								GameCanvas.birds[i][8] = (short) ((20 + GameMidlet.randomInt(20)) * GameCanvas.timeScale);
								GameCanvas.birds[i][7] = 3;
							} else {
								GameCanvas.birds[i][2] = (short) (GameMidlet.randomRange(GameCanvas.speedMin, GameCanvas.speedMax) + GameCanvas.birds[i][6] / 100);
								GameCanvas.birds[i][2] *= -side;
								GameCanvas.birds[i][3] = 0;
								GameCanvas.birds[i][9] = 0;
								GameCanvas.birds[i][8] = (short) (200 * GameCanvas.timeScale);
							}
						} else if (GameCanvas.birds[i][7] == 3) {
							GameCanvas.birds[i][2] = (short) (GameMidlet.randomRange(GameCanvas.speedMin, GameCanvas.speedMax) + GameCanvas.birds[i][6] / 100);
							if (GameMidlet.randomInt( 2) == 0) {
								GameCanvas.birds[i][2] *= -1;
							}
							GameCanvas.birds[i][3] = 0;
							GameCanvas.birds[i][9] = 0;
							// Higher levels re-decide sooner. At timeScale 1, level 0 gives 100
							// frames and level 10000 gives 50.
							GameCanvas.birds[i][8] = (short) ((100 - GameCanvas.birds[i][6] / 200) * GameCanvas.timeScale);
						}
						else if (GameCanvas.birds[i][7] == 6) {

							// A state-6 row heads toward playerX + riderAnchorX*2, taking the
							// short way round the map.
							int dx = GameCanvas.playerX+ GameCanvas.riderAnchorX*scaleFactor/scaleDivisor - GameCanvas.birds[i][0];
							if (dx > GameCanvas.mapWidth / 2) {
								dx -= GameCanvas.mapWidth;
							}
							if (dx < -GameCanvas.mapWidth / 2) {
								dx += GameCanvas.mapWidth;
							}
							GameCanvas.birds[i][2] = (short) (GameMidlet.randomRange(GameCanvas.speedMin, GameCanvas.speedMax) + GameCanvas.birds[i][6] / 100);
							if (dx < 0) {
								GameCanvas.birds[i][2] *= -1;
							}
							GameCanvas.birds[i][3] = 0;
							GameCanvas.birds[i][9] = 0;
							GameCanvas.birds[i][8] = (short) (200 * GameCanvas.timeScale);
						}

					}
				}
			}

		}
	}


	public static void allocClouds() {

		// Columns are 0 x, 1 sub-pixel remainder, 2 y, 3 speed and 4 sprite variant 0 to 2.
		// GameCanvas.cloudCount must stay at or below 100.
		GameCanvas.clouds = new short[100][5];


	}
	public static void updateClouds() {

		for (short cloud = 0; cloud < GameCanvas.cloudCount; cloud++) {

			// Clouds ignore timeScale. A speed of 60 adds 120 hundredths per frame, which is 1
			// pixel plus a remainder of 20.
			GameCanvas.clouds[cloud][1] += GameCanvas.clouds[cloud][3]*scaleFactor/scaleDivisor;

			while (GameCanvas.clouds[cloud][1] >= 100) {
				GameCanvas.clouds[cloud][1] -= 100;
				GameCanvas.clouds[cloud][0]++;
			}
			while (GameCanvas.clouds[cloud][1] <= -100) {
				GameCanvas.clouds[cloud][1] += 100;
				GameCanvas.clouds[cloud][0]--;
			}
			// Like bird x, cloud x wraps into 0 to trackLength-1, with trackLength added first
			// because % keeps the sign.
			GameCanvas.clouds[cloud][0] = (short) ((GameCanvas.clouds[cloud][0] + GameCanvas.trackLength) % GameCanvas.trackLength);
		}

	}

	public static void initClouds() {

		for (short i = 0; i < GameCanvas.cloudCount; i++) {

			GameCanvas.clouds[i][0] = (short) GameMidlet.randomInt(GameCanvas.trackLength);
			GameCanvas.clouds[i][4] = (short) GameMidlet.randomInt( 3);
			// y is raised by the height of the chosen sprite, so firstCloudSprite must already be set by
			// markCloudSprites. That raise can push y above cloudBandTop.
			GameCanvas.clouds[i][2] = (short) (GameMidlet.randomInt(GameCanvas.cloudBandHeight) + GameCanvas.cloudBandTop - GameMidlet.spriteInfo[(GameCanvas.firstCloudSprite+GameCanvas.clouds[i][4])*12+5]);

			// lower rows move slower
			int speed = (GameMidlet.randomInt(GameCanvas.wind / 4) + GameCanvas.wind) * (GameCanvas.cloudBandHeight - (GameCanvas.clouds[i][2] - GameCanvas.cloudBandTop)) / GameCanvas.cloudBandHeight;
			GameCanvas.clouds[i][3] = (short) speed;
		}

	}

	public static void refreshCloudSpeeds() {

		for (short i = 0; i < GameCanvas.cloudCount; i++) {

			// Only column 3 is re-rolled, with the same formula as initClouds, so x, y and
			// variant persist.
			int speed = (GameMidlet.randomInt(GameCanvas.wind / 4) + GameCanvas.wind) * (GameCanvas.cloudBandHeight - (GameCanvas.clouds[i][2] - GameCanvas.cloudBandTop)) / GameCanvas.cloudBandHeight;
			GameCanvas.clouds[i][3] = (short) speed;
		}

	}

	public static void markCloudSprites(int island) {

		// Modes 1 and 5 add 3, modes 3 and 4 add 6, and any other mode keeps 178. Three
		// consecutive sprites from firstCloudSprite are then flagged.
		GameCanvas.firstCloudSprite = 178;

		if (island == 1 || island == 5) {
			GameCanvas.firstCloudSprite += 3;
		}
		if (island == 3 || island == 4) {
			GameCanvas.firstCloudSprite += 6;
		}

		for (int i = 0; i < 3; i++) {
			GameMidlet.spriteInfo[(GameCanvas.firstCloudSprite+i)*12+11] = 1;
		}

	}

	//---TARGETS---
	public static void allocFish(){
		// Fish loops run to GameCanvas.fishCount, so it must stay at or below 100. waypoints has 20
		// rows, which is why initFish caps its count at 19.
		GameCanvas.creatures = new short[100][12];
		GameCanvas.waypoints = new short[20][4];
	}

	public static void allocFishTypes() {

		GameCanvas.fishTypes = new short[13][15];
		// Only rows 1 to 11 and columns 0 to 9 are filled, so row 0 stays zero.
		loadFishTypes();

	}

	public static void loadFishTypes(){

			// Columns 10 to 14 are never written here, so rolled costs, stock and timers survive a
			// reload.
			GameCanvas.fishTypes[1][0] = 25;
				GameCanvas.fishTypes[1][2] = 25;
				GameCanvas.fishTypes[1][1] = 50;
				GameCanvas.fishTypes[1][3] = 25;
				GameCanvas.fishTypes[1][4] = 0;
				GameCanvas.fishTypes[1][5] = 90;
				GameCanvas.fishTypes[1][6] = 50;
				GameCanvas.fishTypes[1][7] = 100;
				GameCanvas.fishTypes[1][8] = 8;
				GameCanvas.fishTypes[1][9] = 12;
			GameCanvas.fishTypes[2][0] = 10;
				GameCanvas.fishTypes[2][2] = 50;
				GameCanvas.fishTypes[2][1] = 75;
				GameCanvas.fishTypes[2][3] = 50;
				GameCanvas.fishTypes[2][4] = 30;
				GameCanvas.fishTypes[2][5] = 90;
				GameCanvas.fishTypes[2][6] = 100;
				GameCanvas.fishTypes[2][7] = 200;
				GameCanvas.fishTypes[2][8] = 6;
				GameCanvas.fishTypes[2][9] = 9;
			GameCanvas.fishTypes[3][0] = 10;
				GameCanvas.fishTypes[3][2] = 75;
				GameCanvas.fishTypes[3][1] = 50;
				GameCanvas.fishTypes[3][3] = 75;
				GameCanvas.fishTypes[3][4] = 60;
				GameCanvas.fishTypes[3][5] = 90;
				GameCanvas.fishTypes[3][6] = 50;
				GameCanvas.fishTypes[3][7] = 100;
				GameCanvas.fishTypes[3][8] = 12;
				GameCanvas.fishTypes[3][9] = 16;
			GameCanvas.fishTypes[4][0] = 10;
				GameCanvas.fishTypes[4][2] = 90;
				GameCanvas.fishTypes[4][1] = 60;
				GameCanvas.fishTypes[4][3] = 50;
				GameCanvas.fishTypes[4][4] = 0;
				GameCanvas.fishTypes[4][5] = 40;
				GameCanvas.fishTypes[4][6] = 150;
				GameCanvas.fishTypes[4][7] = 300;
				GameCanvas.fishTypes[4][8] = 8;
				GameCanvas.fishTypes[4][9] = 12;
			GameCanvas.fishTypes[5][0] = 10;
				GameCanvas.fishTypes[5][2] = 25;
				GameCanvas.fishTypes[5][1] = 35;
				GameCanvas.fishTypes[5][3] = 15;
				GameCanvas.fishTypes[5][4] = 30;
				GameCanvas.fishTypes[5][5] = 70;
				GameCanvas.fishTypes[5][6] = 100;
				GameCanvas.fishTypes[5][7] = 200;
				GameCanvas.fishTypes[5][8] = 16;
				GameCanvas.fishTypes[5][9] = 20;
			GameCanvas.fishTypes[6][0] = 10;
				GameCanvas.fishTypes[6][2] = 50;
				GameCanvas.fishTypes[6][1] = 75;
				GameCanvas.fishTypes[6][3] = 50;
				GameCanvas.fishTypes[6][4] = 0;
				GameCanvas.fishTypes[6][5] = 90;
				GameCanvas.fishTypes[6][6] = 150;
				GameCanvas.fishTypes[6][7] = 300;
				GameCanvas.fishTypes[6][8] = 17;
				GameCanvas.fishTypes[6][9] = 23;
			GameCanvas.fishTypes[7][0] = 10;
				GameCanvas.fishTypes[7][2] = 80;
				GameCanvas.fishTypes[7][1] = 80;
				GameCanvas.fishTypes[7][3] = 75;
				GameCanvas.fishTypes[7][4] = 40;
				GameCanvas.fishTypes[7][5] = 85;
				GameCanvas.fishTypes[7][6] = 50;
				GameCanvas.fishTypes[7][7] = 100;
				GameCanvas.fishTypes[7][8] = 4;
				GameCanvas.fishTypes[7][9] = 6;
			GameCanvas.fishTypes[8][0] = 10;
				GameCanvas.fishTypes[8][2] = 50;
				GameCanvas.fishTypes[8][1] = 15;
				GameCanvas.fishTypes[8][3] = 70;
				GameCanvas.fishTypes[8][4] = 0;
				GameCanvas.fishTypes[8][5] = 90;
				GameCanvas.fishTypes[8][6] = 100;
				GameCanvas.fishTypes[8][7] = 200;
				GameCanvas.fishTypes[8][8] = 22;
				GameCanvas.fishTypes[8][9] = 25;
			GameCanvas.fishTypes[9][0] = 10;
				GameCanvas.fishTypes[9][2] = 25;
				GameCanvas.fishTypes[9][1] = 25;
				GameCanvas.fishTypes[9][3] = 15;
				GameCanvas.fishTypes[9][4] = 40;
				GameCanvas.fishTypes[9][5] = 85;
				GameCanvas.fishTypes[9][6] = 150;
				GameCanvas.fishTypes[9][7] = 300;
				GameCanvas.fishTypes[9][8] = 28;
				GameCanvas.fishTypes[9][9] = 37;
			GameCanvas.fishTypes[10][0] = 10;
				GameCanvas.fishTypes[10][2] = 50;
				GameCanvas.fishTypes[10][1] = 10;
				GameCanvas.fishTypes[10][3] = 50;
				GameCanvas.fishTypes[10][4] = 60;
				GameCanvas.fishTypes[10][5] = 90;
				GameCanvas.fishTypes[10][6] = 150;
				GameCanvas.fishTypes[10][7] = 300;
				GameCanvas.fishTypes[10][8] = 18;
				GameCanvas.fishTypes[10][9] = 22;
			GameCanvas.fishTypes[11][0] = 10;
				GameCanvas.fishTypes[11][2] = 10;
				GameCanvas.fishTypes[11][1] = 10;
				GameCanvas.fishTypes[11][3] = 85;
				GameCanvas.fishTypes[11][4] = 60;
				GameCanvas.fishTypes[11][5] = 90;
				GameCanvas.fishTypes[11][6] = 50;
				GameCanvas.fishTypes[11][7] = 100;
				GameCanvas.fishTypes[11][8] = 30;
				GameCanvas.fishTypes[11][9] = 45;

	}

	public static void markFishSprites(){

		// clear field 11 of every sprite of kind 7
		for (int i = GameMidlet.images.length; --i >= 0;) {
			if (GameMidlet.spriteInfo[i*12+8] == 7) {
				GameMidlet.spriteInfo[i*12+11] = 0;
			}
		}

		for (int i = 1; i < 12; i++) {

			if (GameCanvas.fishTypes[i][11] > 0) {
				// Table row i maps to sprite 133+i-1, so row 1 marks sprite 133 and row 11 marks
				// sprite 143.
				GameMidlet.spriteInfo[(133+i-1)*12+11] = 1;
			}

		}

		if ((GameCanvas.missionCode & 0x70) == 0x10) {
			// When bits 4 to 6 of missionCode equal 0x10, the low nibble also marks one row's
			// sprite.
			short type = (short) (GameCanvas.missionCode & 0xf);
			GameMidlet.spriteInfo[(133+type-1)*12+11] = 1;
		}

	}

	public static void applyFishSpeeds(){

		loadFishTypes();

		// low nibble picks the row (15 = all rows), high nibble the price multiplier or divisor
		short first, last;
		// A low nibble of 0 changes nothing. With fishSpeedRule 0x23, row 3 has columns 6 and 7
		// tripled from 50 and 100 to 150 and 300.
		if ((GameCanvas.fishSpeedRule & 0xF) > 0 && (GameCanvas.fishSpeedRule & 0xF) <= 15) {
			if ((GameCanvas.fishSpeedRule & 0xF) != 15) {
				first = (short) (GameCanvas.fishSpeedRule & 0xF);
				last = first;
			} else {
				// A low nibble of 15 applies the scaling to rows 1 to 12.
				first = 1;
				last = (short) 12;
			}

			for (short c = first; c <= last; c++) {

				if ((GameCanvas.fishSpeedRule & 0xF0) == 0x10) {
					GameCanvas.fishTypes[c][6] *= 2;
					GameCanvas.fishTypes[c][7] *= 2;
				}
				if ((GameCanvas.fishSpeedRule & 0xF0) == 0x20) {
					GameCanvas.fishTypes[c][6] *= 3;
					GameCanvas.fishTypes[c][7] *= 3;
				}
				if ((GameCanvas.fishSpeedRule & 0xF0) == 0x30) {
					GameCanvas.fishTypes[c][6] *= 4;
					GameCanvas.fishTypes[c][7] *= 4;
				}
				if ((GameCanvas.fishSpeedRule & 0xF0) == 0x40) {
					// Division truncates, so halving row 1's column 6 turns 50 into 25, while
					// dividing it by 3 gives 16.
					GameCanvas.fishTypes[c][6] /= 2;
					GameCanvas.fishTypes[c][7] /= 2;
				}
				if ((GameCanvas.fishSpeedRule & 0xF0) == 0x50) {
					GameCanvas.fishTypes[c][6] /= 3;
					GameCanvas.fishTypes[c][7] /= 3;
				}
				if ((GameCanvas.fishSpeedRule & 0xF0) == 0x60) {
					GameCanvas.fishTypes[c][6] /= 4;
					GameCanvas.fishTypes[c][7] /= 4;
				}

			}

		}

	}

	public static void spawnWaypoints(byte amount) {

		short yPos, xPos;

		// one waypoint per equal slice of the map width
		for (byte count = 0; count < amount; count++) {

			int value = GameMidlet.randomInt(GameCanvas.waterDepth);
			// y lies up to waterDepth below a 16-pixel lift.
			yPos = (short) (value - 8*scaleFactor/scaleDivisor);
			// With mapWidth 1000 and amount 5, each slice is 200 wide, so waypoint 2 lands at x 400
			// to 599. This keeps waypoints spread out.
			value = GameMidlet.randomInt(GameCanvas.mapWidth / amount) + (GameCanvas.mapWidth / amount) * count;
			xPos = (short) value;

			GameCanvas.waypoints[count][0] = xPos;
			GameCanvas.waypoints[count][1] = yPos;
			GameCanvas.waypoints[count][2] = 1;
			GameCanvas.waypoints[count][3] = (short) GameMidlet.randomRange(25, 100);

		}
	}

	public static void rollFishValues(){
		for (int i = 0; i < 12; i++) {
			int value = GameMidlet.randomRange(GameCanvas.fishTypes[i][8], GameCanvas.fishTypes[i][9]);
			// Each row's cost is drawn between the bounds in columns 8 and 9, so row 1 costs 8 to
			// 12. Row 0 has zero bounds.
			GameCanvas.fishTypes[i][10] = (short) value;
		}
	}

	public static void resetFishTypes(){
		for (int i = 0; i < 12; i++) {

			GameCanvas.fishTypes[i][12] = 0;
			// Columns 14 and 13 hold the percentages in columns 5 and 4 applied to
			// waterDepth-16. With waterDepth 116, row 1 gets 100*90/100 = 90 in column 14 and
			// 0 in column 13.
			GameCanvas.fishTypes[i][14] = (short) ((GameCanvas.waterDepth - 8 * scaleFactor / scaleDivisor) * GameCanvas.fishTypes[i][5] / 100);
			GameCanvas.fishTypes[i][13] = (short) ((GameCanvas.waterDepth - 8 * scaleFactor / scaleDivisor) * GameCanvas.fishTypes[i][4] / 100);

		}
	}

	public static void initFish(){

		resetFishTypes();

		// The count works out to mapWidth/500+1, so a map 3000 wide gives 7 waypoints.
		GameCanvas.waypointCount = (byte) (GameCanvas.mapWidth * scaleDivisor/scaleFactor / 250 + 1);

		if (GameCanvas.waypointCount >= 20) {
			GameCanvas.waypointCount = 19;
		}

		spawnWaypoints(GameCanvas.waypointCount);

		for (short i = 0; i < GameCanvas.startFishCount; i++) {

			spawnRandomFish(false);
		}

		GameCanvas.respawnCountdown = GameCanvas.respawnPeriod;
		GameCanvas.spawnCountdown = GameCanvas.spawnPeriod;

	}

	public static void killFish(int index){

		GameCanvas.creatures[index][8] = 7;
		GameCanvas.creatures[index][5] = 0;
		// Column 6 is set to -35*2 = -70. Column 8 set to 7 makes the fish visible to the bird
		// scans in updateBirds.
		GameCanvas.creatures[index][6] = (short) (-35 * scaleFactor / scaleDivisor);

	}


    /*
    * Runs the per-frame simulation for the fish rows in GameCanvas.creatures, plus a few small slot
    * pools for the waves, the splashes and an item hand. updateFish moves every live row
    * using whole-unit and hundredth columns, wraps it across the map, bounces it between per-type
    * vertical limits, scores and frees rising rows of state 7, and hands a rotating fifth of the rows
    * to steerFish; it then ages waypoints and runs two spawn timers that call spawnRandomFish. Every
    * pool marks a free slot with a zero column, and each add or spawn method fills the first free
    * slot it finds. The init methods allocate the arrays and must run before the matching update or
    * add methods.
    */

    /**
     * Chooses a new movement for row u once its timer in column 9 has run out. Three rolls come
     * from the type's fishTypes row, columns 1 to 3, and the highest picks follow (state 4), seek
     * a waypoint (state 5) or wander (state 3); with rolls 40, 40 and 10, follow wins, because ties
     * go first to follow and then to seek.
     */
    public static void steerFish(short row) {
        // Rows in state 7 are never steered; updateFish alone drives them until they are scored.
        if (GameCanvas.creatures[row][8] == 7) {
            return;
        }
        boolean stillFollowing = false;
        // A following row that still has time left re-copies its neighbour's velocity on every
        // steering pass without restarting its timer.
        if (GameCanvas.creatures[row][8] == 4 && GameCanvas.creatures[row][9] > 0) {
            stillFollowing = true;
        }
        // State 6 loses 5% of its velocity per call, truncated: 100 becomes 95, then 90
        // (95*95/100).
        if (GameCanvas.creatures[row][8]==6) {
            GameCanvas.creatures[row][5]=(short)(GameCanvas.creatures[row][5]*95/100);
            GameCanvas.creatures[row][6]=(short)(GameCanvas.creatures[row][6]*95/100);
        }
        // While the timer is still positive and the row is not following, nothing below runs and
        // the row keeps its current velocity.
        if ((GameCanvas.creatures[row][9] <= 0 || stillFollowing == true)) {
            GameCanvas.creatures[row][10] = 0;
            short followRoll = (short) (GameMidlet.randomInt(GameCanvas.fishTypes[GameCanvas.creatures[row][4]][1]));
            short seekRoll = (short) (GameMidlet.randomInt(GameCanvas.fishTypes[GameCanvas.creatures[row][4]][2]));
            short wanderRoll = (short) (GameMidlet.randomInt(GameCanvas.fishTypes[GameCanvas.creatures[row][4]][3]));
            if (followRoll >= seekRoll && followRoll >= wanderRoll || stillFollowing == true) {
                // copy the velocity of the nearest wandering or seeking fish
                short bestDist = 9999;
                short nearest = 0;
                // Distance is the sum of horizontal and vertical gaps, with no map wrap. Row u
                // itself has distance 0 and is skipped by the dist > 10 test; if no row qualifies,
                // nearest stays 0 and row 0's velocity is copied.
                for (short other = 0; other < GameCanvas.fishCount; other++) {
                    if (GameCanvas.creatures[other][8] == 3 || GameCanvas.creatures[other][8] == 5) {
                        short dx;
                        if (GameCanvas.creatures[row][0] > GameCanvas.creatures[other][0]) {
                            dx = (short) (GameCanvas.creatures[row][0] - GameCanvas.creatures[other][0]);
                        } else {
                            dx = (short) (GameCanvas.creatures[other][0] - GameCanvas.creatures[row][0]);
                        }
                        short dist;
                        if (GameCanvas.creatures[row][1] > GameCanvas.creatures[other][1]) {
                            dist = (short) (dx + (short) (GameCanvas.creatures[row][1] - GameCanvas.creatures[other][1]));
                        } else {
                            dist = (short) (dx + (short) (GameCanvas.creatures[other][1] - GameCanvas.creatures[row][1]));
                        }
                        if (dist < bestDist && dist > 10) {
                            bestDist = dist;
                            nearest = other;
                        }
                    }
                }
                short vx = GameCanvas.creatures[nearest][5];
                short vy = GameCanvas.creatures[nearest][6];
                // A change of horizontal direction sets column 7 to 3 * timeScale, which
                // updateFish reads as a pause: the row stands still while the counter climbs from
                // 3d to 6d - 1 and wraps to 0, which takes 3 * timeScale frames.
                if ((vx > 0 && GameCanvas.creatures[row][5] < 0) || (vx < 0 && GameCanvas.creatures[row][5] > 0)) {
                    GameCanvas.creatures[row][7] = (short) (3 * GameCanvas.timeScale);
                }
                GameCanvas.creatures[row][5] = vx;
                GameCanvas.creatures[row][6] = vy;
                GameCanvas.creatures[row][8] = 4;
                if (stillFollowing == false) {
                    // Timer = (100 - wanderRoll) * timeScale, so wanderRoll 30 at timeScale 2 gives
                    // 140 frames. updateFish lowers it every frame but steers each row only every
                    // fifth frame, so expiry is noticed up to four frames late.
                    GameCanvas.creatures[row][9] = (short) ((100 - wanderRoll) * GameCanvas.timeScale);
                }
            } else {
                if (seekRoll >= followRoll && seekRoll >= wanderRoll) {
                    // head for a random waypoint at least 100 units away horizontally
                    short dist = (short) 0;
                    short waypoint = 0;
                    // The loop ends only when a waypoint 100 or more units away horizontally is
                    // drawn, so such a waypoint must exist. The distance ignores the map wrap.
                    while (dist < 100) {
                        waypoint = (short)(GameMidlet.randomInt(GameCanvas.waypointCount));
                        if (GameCanvas.creatures[row][0] > GameCanvas.waypoints[waypoint][0]) {
                            dist = (short) (GameCanvas.creatures[row][0] - GameCanvas.waypoints[waypoint][0]);
                        } else {
                            dist = (short) (GameCanvas.waypoints[waypoint][0] - GameCanvas.creatures[row][0]);
                        }
                    }
                    short vx = (short) (GameCanvas.waypoints[waypoint][0] - GameCanvas.creatures[row][0]);
                    // Waypoint column 3 is kept at 25 or more by updateFish, so dividing 25 by it
                    // scales the gap by a factor between one quarter and one; a gap of 80 with
                    // column 3 at 50 gives 40.
                    short vy = (short) ((GameCanvas.waypoints[waypoint][1] - GameCanvas.creatures[row][1]) * 25 / GameCanvas.waypoints[waypoint][3]);
                    // take the shorter way around the wrapping map
                    if (vx > GameCanvas.mapWidth / 2) {
                        vx -= GameCanvas.mapWidth;
                    }
                    if (vx < -GameCanvas.mapWidth / 2) {
                        vx += GameCanvas.mapWidth;
                    }
                    vx = (short) ((vx) * 25 / GameCanvas.waypoints[waypoint][3]);
                    short divisor = (short) 1;
                    // Caps the speed at the type's limit in fishTypes column 7. The divisor
                    // rounds away from zero: with a limit of 50, vx 120 gives 120/50 + 1 = 3, so
                    // vx becomes 40, and vx -120 gives (-2 - 1) * -1 = 3, so vx becomes -40.
                    // Dividing vy by the same divisor keeps the direction.
                    if (vx > GameCanvas.fishTypes[GameCanvas.creatures[row][4]][7]) {
                        divisor = (short) (vx / GameCanvas.fishTypes[GameCanvas.creatures[row][4]][7] + 1);
                    }
                    if (vx < -GameCanvas.fishTypes[GameCanvas.creatures[row][4]][7]) {
                        divisor = (short) ((vx / GameCanvas.fishTypes[GameCanvas.creatures[row][4]][7] - 1) * -1);
                    }
                    vx = (short) (vx / divisor);
                    vy = (short) (vy / divisor);
                    // wanderRoll shrinks along with the speed, so a strongly capped trip gets a
                    // longer timer from (100 - wanderRoll).
                    wanderRoll = (short) (wanderRoll / divisor);
                    // The vertical pass repeats the cap on vy, so both components end within the
                    // limit.
                    divisor = (short) 1;
                    if (vy > GameCanvas.fishTypes[GameCanvas.creatures[row][4]][7]) {
                        divisor = (short) (vy / GameCanvas.fishTypes[GameCanvas.creatures[row][4]][7] + 1);
                    }
                    if (vy < -GameCanvas.fishTypes[GameCanvas.creatures[row][4]][7]) {
                        divisor = (short) ((vy / GameCanvas.fishTypes[GameCanvas.creatures[row][4]][7] - 1) * -1);
                    }
                    vx = (short) (vx / divisor);
                    vy = (short) (vy / divisor);
                    wanderRoll = (short) (wanderRoll / divisor);
                    if ((vx > 0 && GameCanvas.creatures[row][5] < 0) || (vx < 0 && GameCanvas.creatures[row][5] > 0)) {
                        GameCanvas.creatures[row][7] = (short) (3 * GameCanvas.timeScale);
                    }
                    GameCanvas.creatures[row][5] = vx;
                    GameCanvas.creatures[row][6] = vy;
                    GameCanvas.creatures[row][9] = (short) ((100 - wanderRoll) * GameCanvas.timeScale);
                    GameCanvas.creatures[row][8] = 5;
                } else {
                    // Wander picks a horizontal speed offset by 50 and a vertical roll, each with
                    // a random sign, and turns the row to state 3.
                    short vx = (short) (GameMidlet.randomInt(100) + 50);
                    if (GameMidlet.randomInt(2) == 0) {
                        vx = (short) (vx * -1);
                    }
                    short vy = (short) (GameMidlet.randomInt(75));
                    if (GameMidlet.randomInt(2) == 0) {
                        vy = (short) (vy * -1);
                    }
                    if ((vx > 0 && GameCanvas.creatures[row][5] < 0) || (vx < 0 && GameCanvas.creatures[row][5] > 0)) {
                        GameCanvas.creatures[row][7] = (short) (3 * GameCanvas.timeScale);
                    }
                    GameCanvas.creatures[row][5] = vx;
                    GameCanvas.creatures[row][6] = vy;
                    GameCanvas.creatures[row][9] = (short) ((100 - wanderRoll) * GameCanvas.timeScale);
                    GameCanvas.creatures[row][8] = 3;
                }
            }
        }
    }

    /**
     * Advances the whole world by one frame; the fish loop must run before the spawn timers,
     * because kills here feed pendingSpawns.
     */
    public static void updateFish() {
        // focusX is the world x around which pinned state-7 rows are released; nothing else here
        // reads it.
        short focusX = (short) (GameCanvas.playerX + GameCanvas.riderAnchorX * scaleFactor / scaleDivisor);
        for (short i = 0; i < GameCanvas.fishCount; i++) {
            // Type 0 marks a free row; the spawn methods look for this value.
            if (GameCanvas.creatures[i][4] != 0) {
                // The timer keeps counting below zero; steerFish treats any value at or below 0
                // as expired.
                GameCanvas.creatures[i][9]--;
                // While column 7 / timeScale is under 3 the row moves and the counter cycles
                // below 3 * timeScale. A value of 3 * timeScale or more, set on a turn, pauses
                // the row until it wraps at 6 * timeScale.
                if (GameCanvas.creatures[i][7] / GameCanvas.timeScale < 3){
                    GameCanvas.creatures[i][7] = (short) ((GameCanvas.creatures[i][7] + 1) % (3 * GameCanvas.timeScale));
                    // Velocity builds up in hundredths; vx 100 at scale 4/2 and timeScale 1 adds
                    // 200, which the loops below turn into two whole units, leaving a remainder
                    // between -99 and 99.
                    GameCanvas.creatures[i][2] += GameCanvas.creatures[i][5] * scaleFactor / (scaleDivisor * GameCanvas.timeScale);
                    GameCanvas.creatures[i][3] += GameCanvas.creatures[i][6] * scaleFactor / (scaleDivisor * GameCanvas.timeScale);
                }else{
                    GameCanvas.creatures[i][7] = (short) ((GameCanvas.creatures[i][7] + 1) % (6 * GameCanvas.timeScale));
                }
                while (GameCanvas.creatures[i][2] >= 100) {
                    GameCanvas.creatures[i][2] -= 100;
                    GameCanvas.creatures[i][0] += 1;
                }
                while (GameCanvas.creatures[i][2] <= -100) {
                    GameCanvas.creatures[i][2] += 100;
                    GameCanvas.creatures[i][0] -= 1;
                }
                while (GameCanvas.creatures[i][3] >= 100) {
                    GameCanvas.creatures[i][3] -= 100;
                    GameCanvas.creatures[i][1] += 1;
                }
                while (GameCanvas.creatures[i][3] <= -100) {
                    GameCanvas.creatures[i][3] += 100;
                    GameCanvas.creatures[i][1] -= 1;
                }
                // Adding mapWidth before the modulo maps x = -1 to mapWidth - 1 instead of a
                // negative remainder.
                GameCanvas.creatures[i][0] = (short) ((GameCanvas.creatures[i][0]+GameCanvas.mapWidth)%GameCanvas.mapWidth);
                // fishTypes column 13 is the type's upper y limit and column 14 its lower one.
                // Velocity flips only when the row is moving toward the limit, so it is not
                // flipped back on the next frame.
                if ((GameCanvas.creatures[i][1] < GameCanvas.fishTypes[GameCanvas.creatures[i][4]][13]) && GameCanvas.creatures[i][6] < 0){
                    if (GameCanvas.creatures[i][8]!=7) {
                        GameCanvas.creatures[i][6] *= -1;
                    } else if (GameCanvas.creatures[i][1] <= -GameMidlet.spriteInfo[(133 + (GameCanvas.creatures[i][4] - 1)) * 12 + 5] / 2) {
                        // A state-7 row that has gone no more than 2 scaled units past the hold
                        // point snaps back onto it, so it stays pinned there until a release below
                        // moves it on.
                        if (GameCanvas.creatures[i][1] + 2 * scaleFactor / scaleDivisor >= -GameMidlet.spriteInfo[(133 + (GameCanvas.creatures[i][4] - 1)) * 12 + 5] / 2) {
                            GameCanvas.creatures[i][1] = (short) (-GameMidlet.spriteInfo[(133 + (GameCanvas.creatures[i][4] - 1)) * 12 + 5] / 2);
                            // bounce back up when near the focus point, also across the map wrap
                            if (((GameCanvas.creatures[i][0] < focusX + (12 * scaleFactor / scaleDivisor) && GameCanvas.creatures[i][0] > focusX - (12 * scaleFactor / scaleDivisor)) ||
                                    (GameCanvas.creatures[i][0] - GameCanvas.mapWidth < focusX + (12 * scaleFactor / scaleDivisor) && GameCanvas.creatures[i][0] - GameCanvas.mapWidth > focusX - (12 * scaleFactor / scaleDivisor)) ||
                                    (GameCanvas.creatures[i][0] + GameCanvas.mapWidth < focusX + (12 * scaleFactor / scaleDivisor) && GameCanvas.creatures[i][0] + GameCanvas.mapWidth > focusX - (12 * scaleFactor / scaleDivisor)))
                                    && GameCanvas.killCount < GameCanvas.killQuota) {
                                // The division by 5 truncates before the multiply, so the velocity
                                // is a multiple of 100; a gap sum of 23 gives -4, which becomes
                                // -400.
                                GameCanvas.creatures[i][6] = (short) (100 * ((-GameCanvas.deckHeight - GameCanvas.scoreLift) / 5));
                                // Moves the row 3 scaled units up, past the 2-unit snap window, so
                                // it is not caught and pinned again on the next frame.
                                GameCanvas.creatures[i][1] -= 3 * scaleFactor / scaleDivisor;
                            }
                        } else if (GameCanvas.creatures[i][1] < -(GameCanvas.deckHeight + GameCanvas.scoreLift)) {
                            GameCanvas.fishTypes[GameCanvas.creatures[i][4]][12]++;
                            GameCanvas.bonus += GameCanvas.fishTypes[GameCanvas.creatures[i][4]][10];
                            if (GameCanvas.tutorialStep >= 10 && GameCanvas.tutorialStep <= 12) {
                                GameCanvas.stepCounter += 1;
                            }
                            setPlayerReaction((short) 4);
                            // Bits 4 to 6 of missionCode choose a goal mode and the low nibble names
                            // a target type. In modes 0x20 and 0x50 kills of that type are counted
                            // in missionProgress, and the reward comes once, when the count equals
                            // missionGoal.
                            if ((GameCanvas.missionCode & 0x70) == 32 || (GameCanvas.missionCode & 0x70) == 0x50) {
                                if (GameCanvas.creatures[i][4] == (GameCanvas.missionCode & 0xF)) {
                                    GameCanvas.missionProgress++;
                                    if (GameCanvas.missionProgress == GameCanvas.missionGoal) {
                                        GameCanvas.bonus += GameCanvas.missionReward;
                                        GameCanvas.missionTimer = 30;
                                        setPlayerReaction((short) 7);
                                    }
                                }
                            }
                            // In mode 0x10 every kill of the target type is rewarded directly;
                            // spawnRandomFish advances missionProgress in this mode instead.
                            if ((GameCanvas.missionCode & 0x70) == 16) {
                                if (GameCanvas.creatures[i][4] == (GameCanvas.missionCode & 0xF)) {
                                    GameCanvas.bonus += GameCanvas.missionReward;
                                    GameCanvas.missionTimer = 30;
                                    setPlayerReaction((short) 7);
                                }
                            }
                            GameCanvas.killCount++;
                            GameCanvas.pendingSpawns++;
                            // While achievementState[8][0] is 0, killing the type held in protectedFish sets
                            // achievementState[8][1] to 99999.
                            if (GameCanvas.achievementState[8][0] == 0 && GameCanvas.creatures[i][4] == GameCanvas.protectedFish) {
                                GameCanvas.achievementState[8][1] = 99999;
                            }
                            // Clearing the type frees the row, so the spawn methods may reuse it;
                            // the rest of this pass reads fishTypes row 0 for it.
                            GameCanvas.creatures[i][4] = 0;
                            // The goal switches on a set of flags once, guarded by quotaBannerOn,
                            // except when level is 31.
                            if ((GameCanvas.killCount) >= GameCanvas.killQuota && GameCanvas.level!=31) {
                                if (!GameCanvas.quotaBannerOn) {
                                    GameCanvas.quotaBannerOn = true;
                                    GameCanvas.quotaBannerPhase = 1;
                                    GameCanvas.quotaBannerX = GameCanvas.screenWidth / 2 + 250 * scaleFactor / scaleDivisor;
                                    GameCanvas.blockMove = true;
                                    GameCanvas.itemLocked = true;
                                    GameCanvas.attackLocked = true;
                                    GameCanvas.fxOn = true;
                                }
                            }
                        }
                    }
                }
                if ((GameCanvas.creatures[i][1] > GameCanvas.fishTypes[GameCanvas.creatures[i][4]][14]) && GameCanvas.creatures[i][6] > 0) {
                    GameCanvas.creatures[i][6] *= -1;
                }
                // steer only a fifth of the fish each frame
                if (i % 5 == (GameCanvas.frameCounter) % 5) {
                    steerFish(i);
                }
            }
        }
        // Waypoint column 3 counts down and is re-rolled once it drops below 25, so it never stays
        // below 25 after this loop, which steerFish needs for its divisor.
        for (short i = 0; i < GameCanvas.waypointCount; i++) {
            GameCanvas.waypoints[i][3]--;
            if (GameCanvas.waypoints[i][3] < 25) {
                GameCanvas.waypoints[i][3] = (short) (GameMidlet.randomRange(25, 100));
            }
        }
        // The periodic timer spawns a row every spawnPeriod frames. The second timer replays each
        // kill stored in pendingSpawns at intervals of respawnPeriod, and counts only while spawns are
        // pending.
        GameCanvas.spawnCountdown--;
        if (GameCanvas.spawnCountdown <= 0) {
            GameCanvas.spawnCountdown = GameCanvas.spawnPeriod;
            spawnRandomFish(true);
        }
        if (GameCanvas.pendingSpawns > 0) {
            GameCanvas.respawnCountdown--;
            if (GameCanvas.respawnCountdown <= 0) {
                GameCanvas.respawnCountdown = GameCanvas.respawnPeriod;
                spawnRandomFish(true);
                GameCanvas.pendingSpawns--;
            }
        }
    }

    /**
     * Places a row of the given type at x in state 7, held at the hover point with a small upward
     * speed; updateFish then pins it until it is released near focusX. When every row is taken,
     * the scan stops at the last row and the type check skips the spawn.
     */
    public static void dropFish(short type, short x) {
        short row = 0;
        while (GameCanvas.creatures[row][4]!=0) {
            if (row < GameCanvas.fishCount-1) {
                row += 1;
            }else{
                break;
            }
        }
        if (GameCanvas.creatures[row][4]==0) {
            GameCanvas.creatures[row][4] = type;
            GameCanvas.creatures[row][8] = 7;
            GameCanvas.creatures[row][9] = 0;
            GameCanvas.creatures[row][0] = x;
            GameCanvas.creatures[row][1] = (short) (-GameMidlet.spriteInfo[(133 + (GameCanvas.creatures[row][4] - 1)) * 12 + 5] / 2);
            GameCanvas.creatures[row][10] = 0;
            GameCanvas.creatures[row][5] = 0;
            GameCanvas.creatures[row][6] = (short) (-20*scaleFactor/scaleDivisor);
            GameCanvas.creatures[row][7] = 0;
        }
    }

    /**
     * Gives the value that spawnRandomFish stores in column 11 of the goal row in mode 0x10.
     */
    public static int getGoalFishHealth() {
        return GameCanvas.goalFishHealth;
    }

    /**
     * Among types 1 to 11 with a positive spawn threshold (fishTypes column 11), returns the one
     * with the highest column 10. On a tie the lower type wins, and -1 is returned when no type
     * qualifies.
     */
    public static int findBestFishType() {
        int bestType = -1;
        short bestValue = -1;
        for (int type=1;type<12;type++) {
            if (GameCanvas.fishTypes[type][11] > 0) {
                if (GameCanvas.fishTypes[type][10] > bestValue) {
                    bestValue = GameCanvas.fishTypes[type][10];
                    bestType = type;
                }
            }
        }
        return bestType;
    }

    /**
     * Fills the first free row with a random type, placed either in the air or on a ground tile.
     * With avoidScreen set, an air spawn is kept off the visible part of the map.
     */
    public static void spawnRandomFish(boolean avoidScreen) {
        short row = 0;
        while (GameCanvas.creatures[row][4] != 0) {
            if (row < GameCanvas.fishCount - 1) {
                row += 1;
            } else {
                break;
            }
        }
        if (GameCanvas.creatures[row][4] == 0) {
            int health = 0;
            short roll = (short) GameMidlet.randomInt(100);
            short type = 0;
            // Column 11 holds rising thresholds: the type is the first row whose threshold reaches
            // the roll. With thresholds 0, 40 and 100, a roll of 25 gives type 1, and some row's
            // threshold must reach the highest roll.
            while (GameCanvas.fishTypes[type][11] < roll) {
                type++;
            }
            // In goal mode 0x10 every random spawn counts toward missionGoal, and the spawn that
            // reaches it is forced to the target type and given the special value.
            if ((GameCanvas.missionCode & 0x70) == (16)) {
                GameCanvas.missionProgress++;
                if (GameCanvas.missionProgress==GameCanvas.missionGoal) {
                    type = (short) (GameCanvas.missionCode &0xF);
                    health = getGoalFishHealth();
                }
            }
            GameCanvas.creatures[row][2] = 0;
            GameCanvas.creatures[row][3] = 0;
            GameCanvas.creatures[row][4] = type;
            GameCanvas.creatures[row][11] = (short) health;
            GameCanvas.creatures[row][7] = (short) (GameMidlet.randomInt(3) * GameCanvas.timeScale);
            // midWaterChance acts as a percent chance of an air spawn; otherwise the row starts on
            // the ground.
            if (GameMidlet.randomInt(100) < GameCanvas.midWaterChance) {
                short y = (short) GameMidlet.randomInt(GameCanvas.waterDepth);
                short x = (short) GameMidlet.randomInt(GameCanvas.mapWidth);
                // x is moved into the frame nearest the camera so the on-screen test works across
                // the seam; with mapWidth 1000, camera 900 and x 100, the offset is -800 and x
                // becomes 1100.
                short offset = (short) (x - GameCanvas.cameraX);
                if (offset > GameCanvas.mapWidth / 2) {
                    x -= GameCanvas.mapWidth;
                }
                if (offset < -GameCanvas.mapWidth / 2) {
                    x += GameCanvas.mapWidth;
                }
                // re-roll while the spawn point lies on screen
                while (x > GameCanvas.cameraX && x < GameCanvas.cameraX + GameCanvas.screenWidth && avoidScreen) {
                    x = (short) GameMidlet.randomInt(GameCanvas.mapWidth);
                    offset = (short) (x - GameCanvas.cameraX);
                    if (offset > GameCanvas.mapWidth / 2) {
                        x -= GameCanvas.mapWidth;
                    }
                    if (offset < -GameCanvas.mapWidth / 2) {
                        x += GameCanvas.mapWidth;
                    }
                }
                GameCanvas.creatures[row][0] = x;
                GameCanvas.creatures[row][1] = y;
                // Horizontal speed is a random value between the type's fishTypes columns 6 and
                // 7; vertical speed is a roll up to half of column 7.
                GameCanvas.creatures[row][5] = (short) (GameMidlet.randomRange(GameCanvas.fishTypes[type][6], GameCanvas.fishTypes[type][7]));
                if (GameMidlet.randomInt(2) == 0) {
                    GameCanvas.creatures[row][5] = (short) (GameCanvas.creatures[row][5] * -1);
                }
                GameCanvas.creatures[row][6] = (short) (GameMidlet.randomInt(GameCanvas.fishTypes[type][7] / 2));
                if (GameMidlet.randomInt(2) == 0) {
                    GameCanvas.creatures[row][6] = (short) (GameCanvas.creatures[row][6] * -1);
                }
                // State 0 with a zero timer lets the next steering pass choose a behaviour right
                // away.
                GameCanvas.creatures[row][8] = 0;
                GameCanvas.creatures[row][9] = 0;
            } else {
                // place on the ground at a tile of kind 12 or 13
                short column = (short) (GameMidlet.randomInt(GameCanvas.rowWidth));
                while ((GameCanvas.floorTiles[(column % GameCanvas.rowWidth)] & 0xF) != 12 && (GameCanvas.floorTiles[(column % GameCanvas.rowWidth)] & 0xF) != 13) {
                    column++;
                }
                column = (short) (column % GameCanvas.rowWidth);
                GameCanvas.creatures[row][0] = (short) (column * GameCanvas.tileWidth);
                GameCanvas.creatures[row][1] = (short) (GameCanvas.waterDepth - GameMidlet.spriteInfo[(133 + (type - 1)) * 12 + 5]);
                GameCanvas.creatures[row][5] = 0;
                GameCanvas.creatures[row][6] = 0;
                GameCanvas.creatures[row][8] = 1;
                // Ground rows get state 1 and a timer of 300 plus a roll up to 600, times
                // timeScale.
                GameCanvas.creatures[row][9] = (short) ((300 + (GameMidlet.randomInt(600))) * GameCanvas.timeScale);
            }
        }
    }

    /**
     * Each row holds x, a sub-unit remainder, a speed, the current level (0 marks a free slot), a
     * target level and a frame delay.
     */
    public static void allocWaves() {
        GameCanvas.waves = new short[100][6];
    }

    /**
     * The level rises by one each frame until it reaches the target. The target is then cleared to
     * 0, and the level drops by one every 8 frames until 0 frees the slot; a target of 3 gives
     * levels 1, 2, 3, then 2, 1 and 0 at 8-frame steps, and a target of 1 or less starts falling
     * at once.
     */
    public static void updateWaves() {
        for (short i = 0; i < 100; i++) {
            if (GameCanvas.waves[i][3] > 0) {
                GameCanvas.waves[i][5]--;
                if (GameCanvas.waves[i][5]<=0) {
                    if (GameCanvas.waves[i][3]<GameCanvas.waves[i][4]) {
                        GameCanvas.waves[i][3]++;
                        if (GameCanvas.waves[i][3]>=GameCanvas.waves[i][4]) {
                            GameCanvas.waves[i][4]=0;
                            GameCanvas.waves[i][5]=8;
                        } else {
                            GameCanvas.waves[i][5]=1;
                        }
                    } else {
                        GameCanvas.waves[i][3]--;
                        GameCanvas.waves[i][5]=8;
                    }
                }
                // Speed is in hundredths, as with the fish, but x is not wrapped here.
                GameCanvas.waves[i][1] += GameCanvas.waves[i][2] * scaleFactor / scaleDivisor;
                while (GameCanvas.waves[i][1] >= 100) {
                    GameCanvas.waves[i][1] -= 100;
                    GameCanvas.waves[i][0] += 1;
                }
                while (GameCanvas.waves[i][1] <= -100) {
                    GameCanvas.waves[i][1] += 100;
                    GameCanvas.waves[i][0] -= 1;
                }
            }
        }
    }

    /**
     * Starts a wave at level 1 that grows toward target; when all 100 slots are busy it is
     * dropped.
     */
    public static void addWave(short x, short speed, short targetHeight) {
        short i = 0;
        while (GameCanvas.waves[i][3] > 0) {
            if (i < 99) {
                i += 1;
            } else {
                break;
            }
        }
        if(GameCanvas.waves[i][3]==0) {
            GameCanvas.waves[i][0] = x;
            GameCanvas.waves[i][2] = speed;
            GameCanvas.waves[i][3] = 1;
            GameCanvas.waves[i][4] = targetHeight;
            GameCanvas.waves[i][5] = 1;
        }
    }

    public static void allocThrown() {
        GameCanvas.thrownItems = new short[25][9];
        GameCanvas.itemLevels = new short[25];
    }

    /**
     * The tables must be allocated before resetCombos writes into them.
     */
    public static void initCombos() {
        GameCanvas.comboTiers=new short[8][3];
        GameCanvas.hitHistory=new short[20];
        resetCombos();
    }

    /**
     * Clears the event states and flags, then fills each row with a fixed column 1 and a column 2
     * scaled by comboMultiplier, so comboMultiplier 2 gives row 3 a column 2 of 16. comboMultiplier must be set before
     * this runs.
     */
    public static void resetCombos() {
        short u = 0;
        while (u < 8) {
            GameCanvas.comboTiers[u][0] = 0;
            u++;
        }
        u = 0;
        while (u < 20) {
            GameCanvas.hitHistory[u] = 0;
            u++;
        }
        GameCanvas.comboTiers[0][1] = 2;
        GameCanvas.comboTiers[0][2] = (short)(1*GameCanvas.comboMultiplier);
        GameCanvas.comboTiers[1][1] = 4;
        GameCanvas.comboTiers[1][2] = (short)(3*GameCanvas.comboMultiplier);
        GameCanvas.comboTiers[2][1] = 7;
        GameCanvas.comboTiers[2][2] = (short)(5*GameCanvas.comboMultiplier);
        GameCanvas.comboTiers[3][1] = 10;
        GameCanvas.comboTiers[3][2] = (short)(8*GameCanvas.comboMultiplier);
        GameCanvas.comboTiers[4][1] = 2;
        GameCanvas.comboTiers[4][2] = (short)(5*GameCanvas.comboMultiplier);
        GameCanvas.comboTiers[5][1] = 3;
        GameCanvas.comboTiers[5][2] = (short)(7*GameCanvas.comboMultiplier);
        GameCanvas.comboTiers[6][1] = 4;
        GameCanvas.comboTiers[6][2] = (short)(10*GameCanvas.comboMultiplier);
        GameCanvas.comboTiers[7][1] = 5;
        GameCanvas.comboTiers[7][2] = (short)(15*GameCanvas.comboMultiplier);
    }

    /**
     * Picks the next screen and its delay. Phase 2 always wins, 3 replaces only 0 or 1, and 1
     * replaces only 0, while phase 0 resets to 0 and then may become 3 (score below bonus, one in
     * two) or 2 (score above bonus, one in four); when score equals bonus it stays 0.
     */
    public static void setRivalReaction(int reaction) {
        if (reaction == 0) {
            GameCanvas.rivalPortraitFrame = reaction;
            GameCanvas.rivalPortraitTimer = 10 * GameCanvas.timeScale;
            if (GameMidlet.randomInt(2) == 0 && GameCanvas.rivalScore < GameCanvas.bonus) {
                GameCanvas.rivalPortraitFrame = 3;
            }
            if (GameMidlet.randomInt(4) == 0 && GameCanvas.rivalScore > GameCanvas.bonus) {
                GameCanvas.rivalPortraitFrame = 2;
            }
        }
        if (reaction == 1 && GameCanvas.rivalPortraitFrame == 0) {
            GameCanvas.rivalPortraitFrame = reaction;
            GameCanvas.rivalPortraitTimer = 10 * GameCanvas.timeScale;
        }
        if (reaction == 2) {
            GameCanvas.rivalPortraitFrame = reaction;
            GameCanvas.rivalPortraitTimer = 20 * GameCanvas.timeScale;
        }
        if (reaction == 3 && (GameCanvas.rivalPortraitFrame == 1 || GameCanvas.rivalPortraitFrame == 0)) {
            GameCanvas.rivalPortraitFrame = reaction;
            GameCanvas.rivalPortraitTimer = 15 * GameCanvas.timeScale;
        }
    }

    /**
     * A reaction is accepted when it is not below the current one or is under 3. When portraitFrame is
     * 6 or more and a reaction up to 2 arrives, it steps down instead: above 6 by one, at 6 straight
     * to 3. The timer is then halved while tutorialStep is above 0 and multiplied by timeScale, so
     * reaction 3 at tutorialStep 1 and timeScale 2 gives 20, then 10, then 20.
     */
    public static void setPlayerReaction(short reaction) {
        if (reaction>=GameCanvas.portraitFrame || reaction<3) {
            if (GameCanvas.portraitFrame >= 6 && reaction <= 2) {
                if (GameCanvas.portraitFrame > 6) {
                    GameCanvas.portraitFrame--;
                } else {
                    GameCanvas.portraitFrame = 3;
                }
                GameCanvas.portraitTimer = 5;
            } else {
                GameCanvas.portraitFrame = (byte) (reaction);
                if (GameCanvas.portraitFrame <= 2) {
                    GameCanvas.portraitTimer = 10;
                } if (GameCanvas.portraitFrame == 3) {
                    GameCanvas.portraitTimer = 20;
                } if (GameCanvas.portraitFrame == 4) {
                    GameCanvas.portraitTimer = 10;
                } if (GameCanvas.portraitFrame == 5) {
                    GameCanvas.portraitTimer = 20;
                } if (GameCanvas.portraitFrame >= 6) {
                    GameCanvas.portraitTimer = (byte)GameCanvas.hitHistoryPeriod;
                }
            }
            if (GameCanvas.tutorialStep>0) {GameCanvas.portraitTimer/=2;}
            GameCanvas.portraitTimer *= GameCanvas.timeScale;
        }
    }

    /**
     * Column 0 holds the effect id and column 1 its age, where 0 marks a free slot.
     */
    public static void allocSplashes() {
        GameCanvas.splashes=new short[10][2];
    }

    /**
     * Age goes 1, 2, 3, 4, then 5 is reset to 0, so an effect lasts four updates after addSplash.
     */
    public static void updateSplashes() {
        for (short i=0;i<10;i++) {if (GameCanvas.splashes[i][1]!=0){
            GameCanvas.splashes[i][1]++;
            if (GameCanvas.splashes[i][1]>4) {GameCanvas.splashes[i][1]=0;}
        }}
    }

    /**
     * Uses the first free slot; when all ten are busy the effect is dropped.
     */
    public static void addSplash(int x) {
        short i=0;
        while (GameCanvas.splashes[i][1]!=0) {
            if (i < 9) {
                i += 1;
            } else {
                break;
            }
        }
        if (GameCanvas.splashes[i][1]==0) {
            GameCanvas.splashes[i][1] = 1;
            GameCanvas.splashes[i][0] = (short)x;
        }
    }

    /**
     * Copies 20 entries of the template, starting at column 44, and sets bit 0x20 on each entry
     * whose low five bits are non-zero; an entry with all of those clear keeps 0x20 only if it
     * already had it.
     */
    public static void loadShopStock(int level) {
        for (int i = 0; i < 20; i++) {
            GameCanvas.shopStock[i]=GameCanvas.levelStock[level][44+i];
            if ((GameCanvas.shopStock[i]&0x1F)>0 || (GameCanvas.shopStock[i]&0x20)!=0) {
                GameCanvas.shopStock[i]|=0x20;
            }
        }
    }

    /**
     * The hand has 21 slots: indices 1 to 9 and 13 to 20 form one group, 10 to 12 another, and a
     * positive value marks a slot as active.
     */
    public static void initHand() {
        GameCanvas.itemCounts = new short[21];
        GameCanvas.equippedItem = 0;
        GameCanvas.activeSlot = 0;
    }

    /**
     * activeSlot becomes the first non-zero slot, and the scan has no bound, so some slot must be
     * non-zero. equippedItem changes only when a non-zero slot lies in 0 to 9.
     */
    public static void selectFirstItem() {
        short i=0;
        while (GameCanvas.itemCounts[i]==0){i++;}
        GameCanvas.activeSlot = (byte)i;
        i=0;
        while (GameCanvas.itemCounts[i]==0 && i<=9){i++;}
        if (i<=9) {GameCanvas.equippedItem = i;}
    }

    /**
     * With fewer than two active slots among 1 to 20 the index comes back unchanged. Otherwise it
     * steps through the order 1 to 9, 13 to 20, 10 to 12 and back to 1, skips slot 0 and the
     * starting index, and stops at the next active slot; two active slots mean one besides index
     * is always reached.
     */
    public static byte nextActiveIndex(byte index) {
        byte i=index;
        short stockedSlots=0;
        for (short slot = 1; slot < 21; slot++) {
            if (GameCanvas.itemCounts[slot]>0) {stockedSlots+=1;}
        }
        if (stockedSlots>1) {
            // step forward, jumping over the 10..12 block
            while (GameCanvas.itemCounts[(i) % 21] <= 0 || i == index) {
                i++;
                if ((i) % 21 == 10) {i = 13;}
                else{if ((i) % 21 == 13) {i = 1;}
                else{if ((i) % 21 == 0) {i = 10;}}}
            }
            return ((byte)((i) % 21));
        }
        return (i);
    }

    /**
     * Starting at index + 21 keeps i positive while stepping back. The order is the reverse of
     * nextActiveIndex, except that slot 0 is checked after slot 1 and can be returned: 21 reads
     * slot 0, 20 jumps to 33 (slot 12), 30 to 41 (slot 20), and 33 to 30 (slot 9).
     */
    public static byte prevActiveIndex(byte index) {
        byte i=(byte)(index+21);
        short stockedSlots=0;
        for (short slot = 1; slot < 21; slot++) {
            if (GameCanvas.itemCounts[slot]>0) {stockedSlots+=1;}
        }
        if (stockedSlots>1) {
            // step backward, mirroring nextActiveIndex
            while (GameCanvas.itemCounts[(i) % 21] <= 0 || i == index + 21) {
                i--;
                if ((i) % 21 == 20) {i = 33;}
                else {
                    if ((i) % 21 == 9) {i = 41;}
                    else {
                        if ((i) % 21 == 12) {i = 30;}
                    }
                }
            }
        }
        return ((byte)((i) % 21));
    }

    /**
     * Returns the first active slot among 1 to 9. If there is none it scans 10 to 12, sets
     * equippedItem to the result and returns 13 when those are empty too; with only slot 11
     * active, it returns 11.
     */
    public static byte firstActiveIndex() {
        byte i=1;
        while (GameCanvas.itemCounts[i]<=0){if (i<10){i++;}else{break;}}
        if (i>9) {
            i=10;
            while (GameCanvas.itemCounts[i]<=0){if (i<=12){i++;}else{break;}}
            GameCanvas.equippedItem = i;
        }
        return i;
    }

    /**
     * True when no slot in 1 to 9 or 13 to 20 is active, which includes a hand with nothing
     * active.
     */
    public static boolean onlyToolsLeft() {
        boolean b = true;
        for (short i=1;i<21;i++) {if (GameCanvas.itemCounts[i]>0 && (i<10||i>(12))) {b=false;}}
        return b;
    }

    /**
     * Applies nextActiveIndex amount times; an amount of 0 or less returns index unchanged.
     */
    public static byte advanceIndex(byte index, byte amount) {
        for (byte i=0;i<amount;i++) {index = nextActiveIndex(index);}
        return index;
    }

    /*
    * Runs the per-frame simulation of the thrown items stored as rows of the shared
    * GameCanvas.thrownItems table, where column 4 holds the type and zero marks a free row.
    * throwItem claims a free row and sets its position, timer and velocity by type, and
    * updateThrown calls updateThrownItem on every occupied row. updateThrownItem moves each item
    * through hundredth-unit remainders and applies per-type effects to GameCanvas.creatures. When
    * the countdown timer fires, it calls hitFishInRadius, opens nearby chests, scores tiers through
    * comboTiers and starts waves. removeThrownItem frees a row four updates after its timer reaches
    * zero.
    */



  // throws an item of the given type from (x, y); direction is the aim (-99/-98: a type-18 split)
  public static void throwItem(byte type, byte direction, short x, short y) {
    byte slot;
    // Scans rows 0 to 23 for the first row whose type column is zero; if none is free, the loop
    // ends with slot at 24.
    for (slot = 0; slot < 24; slot++) {
      if (GameCanvas.thrownItems[slot][4] == 0) {
        break;
      }
    }
    // Leaves without spawning when the row that slot ended on is taken, which covers a full scan
    // where row 24 is also occupied.
    if (GameCanvas.thrownItems[slot][4] != 0) {
      return;
    }
    // Columns 0 and 1 are the whole-unit position and 2 and 3 the hundredth-unit remainders that
    // updateThrownItem carries into them. Column 4 is the type, 5 the countdown timer and 6 the state,
    // which starts at 0.
    GameCanvas.thrownItems[slot][0] = x;
    GameCanvas.thrownItems[slot][1] = y;
    GameCanvas.thrownItems[slot][2] = 0;
    GameCanvas.thrownItems[slot][3] = 0;
    GameCanvas.thrownItems[slot][4] = type;
    GameCanvas.thrownItems[slot][6] = 0;
    // The timer for types 1 to 3 is 30 updates per timeScale step, shortened by half the
    // direction magnitude; with timeScale 2 and direction 5 or -5 it is 60 - 2 = 58.
    if (type >= 1 && type <= 3) {
      GameCanvas.thrownItems[slot][5] = (short)(30*GameCanvas.timeScale);
      if (direction > 0) {
        GameCanvas.thrownItems[slot][5] = (short)(GameCanvas.thrownItems[slot][5]-direction/2);
      } else {
        GameCanvas.thrownItems[slot][5] = (short)(GameCanvas.thrownItems[slot][5]+direction/2);
      }
    }
    // Types 7 to 9 record their row plus one in heldIndex, so even row 0 gives a nonzero value; the
    // timer handler in updateThrownItem clears it back to 0.
    if (type >= 7 && type <= 9) {
      GameCanvas.heldIndex = (byte)(slot+1);
    }
    // Types 4 to 9 get a longer fixed timer, 80 times timeScale, with no direction adjustment.
    if (type >= 4 && type <= 9) {
      GameCanvas.thrownItems[slot][5] = (short)(80*GameCanvas.timeScale);
    }
    // Launch velocity grows with direction and boatSpeed. With direction 5, boatSpeed 100 and swingRange
    // 10, vx is 300+50+120 = 470 and vy is -5*400/10+100 = -100. The start x moves 7 scaled units
    // right, or 3 left for a non-positive direction (14 and 6 at default scale).
    if (type >= 1 && type <= 9) {
      GameCanvas.achievementState[5][1] = 1;
      if (direction > 0) {
        GameCanvas.thrownItems[slot][7] = (short)(300+direction*10+(short)(GameCanvas.boatSpeed*12/10));
        GameCanvas.thrownItems[slot][8] = (short)(-direction*400/GameCanvas.swingRange+100);
        GameCanvas.thrownItems[slot][0] = (short)(GameCanvas.thrownItems[slot][0]+7*scaleFactor/scaleDivisor);
      } else {
        GameCanvas.thrownItems[slot][7] = (short)(-300+direction*10+(short)(-GameCanvas.boatSpeed*12/10));
        GameCanvas.thrownItems[slot][8] = (short)(direction*400/GameCanvas.swingRange+100);
        GameCanvas.thrownItems[slot][0] = (short)(GameCanvas.thrownItems[slot][0]-3*scaleFactor/scaleDivisor);
      }
    }
    // These types start 5 scaled units (10 at default scale) lower, and each gets its own timer
    // length.
    if (type == 15 || type == 14 || type == 13 || type == 18 || type == 20 || type == 17 || type == 19) {
      GameCanvas.thrownItems[slot][1] = (short)(GameCanvas.thrownItems[slot][1]+5*scaleFactor/scaleDivisor);
      if (type == 13) {
        GameCanvas.thrownItems[slot][5] = (short)(GameCanvas.timeScale*100);
      }
      if (type == 17) {
        GameCanvas.thrownItems[slot][5] = (short)(GameCanvas.timeScale*100);
      }
      if (type == 15) {
        GameCanvas.thrownItems[slot][5] = (short)(GameCanvas.timeScale*79);
      }
      if (type == 19) {
        GameCanvas.thrownItems[slot][5] = (short)(GameCanvas.timeScale*119);
      }
      if (type == 14) {
        GameCanvas.thrownItems[slot][5] = (short)(GameCanvas.timeScale*200);
      }
      if (type == 20) {
        GameCanvas.thrownItems[slot][5] = (short)(GameCanvas.timeScale*80);
      }
      if (type == 18) {
        GameCanvas.thrownItems[slot][5] = (short)(59*GameCanvas.timeScale);
        // Direction -99 and -98 are split markers passed by updateThrownItem when a type 18 item
        // breaks apart. The child starts in state 1 with a random sideways speed and a shorter
        // timer, with vy 80 for -99 and vy -120 for -98.
        if (direction == -99) {
          GameCanvas.thrownItems[slot][5] = (short)((37-GameMidlet.randomInt(3))*GameCanvas.timeScale);
          GameCanvas.thrownItems[slot][6] = 1;
          GameCanvas.thrownItems[slot][7] = (short)(GameMidlet.randomInt(700)-350);
          GameCanvas.thrownItems[slot][8] = (short)80;
        }
        if (direction == -98) {
          GameCanvas.thrownItems[slot][5] = (short)((17-GameMidlet.randomInt(3))*GameCanvas.timeScale);
          GameCanvas.thrownItems[slot][6] = 1;
          GameCanvas.thrownItems[slot][7] = (short)(GameMidlet.randomInt(800)-400);
          GameCanvas.thrownItems[slot][8] = (short)-120;
        }
      }
      // Here vx depends only on boatSpeed, and vy is direction scaled to ±250 over swingRange:
      // direction 5 with swingRange 10 gives 5*-250/10 = -125. A direction outside ±swingRange
      // skips both branches, so a -99 or -98 child keeps its split velocities when swingRange is
      // smaller than that magnitude.
      if (direction > 0 && direction <= GameCanvas.swingRange) {
        GameCanvas.thrownItems[slot][7] = (short)(GameCanvas.boatSpeed*12/10);
        GameCanvas.thrownItems[slot][8] = (short)(direction*-250/GameCanvas.swingRange);
      } else if (direction <= 0 && direction >= -GameCanvas.swingRange) {
        GameCanvas.thrownItems[slot][7] = (short)(-GameCanvas.boatSpeed*12/10);
        GameCanvas.thrownItems[slot][8] = (short)(direction*250/GameCanvas.swingRange);
      }
    }
  }

// updates every thrown item
  public static void updateThrown() {
    // Visits rows 0 to 24 and skips those whose type column is zero.
    for (byte index = 0; (index < 25); index++) {
      if (GameCanvas.thrownItems[index][4] != 0) {
        updateThrownItem(index);
      }
    }
  }

// updates one thrown item
  public static void updateThrownItem(byte index) {
    int range;
    int lift;
    int gained;
    int chestsOpened;
    int span;
    int baseX;
    int force;
    int distSq;
    int half;
    short dx;
    short dy;
    short radiusSq;
    short half2;

    // The type is read once here. removeThrownItem at timer -4 clears only the table column, so the
    // ground and floor code later in this call still runs with this copy.
    byte type = (byte)GameCanvas.thrownItems[index][4];
// moves the item
    GameCanvas.thrownItems[index][2] = (short)(GameCanvas.thrownItems[index][2]+GameCanvas.thrownItems[index][7]*scaleFactor/(scaleDivisor*GameCanvas.timeScale));
    GameCanvas.thrownItems[index][3] = (short)(GameCanvas.thrownItems[index][3]+GameCanvas.thrownItems[index][8]*scaleFactor/(scaleDivisor*GameCanvas.timeScale));
//horizontal drift
    if (GameCanvas.thrownItems[index][6] == 0 && GameCanvas.wind > 150) {
      GameCanvas.thrownItems[index][2] = (short)(GameCanvas.thrownItems[index][2]+(GameCanvas.wind-150)*3/GameCanvas.timeScale);
    }
    if (GameCanvas.thrownItems[index][6] == 0 && GameCanvas.wind < -150) {
      GameCanvas.thrownItems[index][2] = (short)(GameCanvas.thrownItems[index][2]+(GameCanvas.wind+150)*3/GameCanvas.timeScale);
    }
//carry
    while (true) {
      // These are loops rather than single ifs because one update can add several hundred;
      // afterward each remainder lies strictly between -100 and 100.
      if (GameCanvas.thrownItems[index][2] >= 100) {
        GameCanvas.thrownItems[index][2] = (short)(GameCanvas.thrownItems[index][2]-100);
        GameCanvas.thrownItems[index][0]++;
      } else {
        break;
      }
    }
    while (true) {
      if (GameCanvas.thrownItems[index][2] <= -100) {
        GameCanvas.thrownItems[index][2] = (short)(GameCanvas.thrownItems[index][2]+100);
        GameCanvas.thrownItems[index][0]--;
      } else {
        break;
      }
    }
    while (true) {
      if (GameCanvas.thrownItems[index][3] >= 100) {
        GameCanvas.thrownItems[index][3] = (short)(GameCanvas.thrownItems[index][3]-100);
        GameCanvas.thrownItems[index][1]++;
      } else {
        break;
      }
    }
    while (true) {
      if (GameCanvas.thrownItems[index][3] <= -100) {
        GameCanvas.thrownItems[index][3] = (short)(GameCanvas.thrownItems[index][3]+100);
        GameCanvas.thrownItems[index][1]--;
      } else {
        break;
      }
    }
// counts down the item's timer
    GameCanvas.thrownItems[index][5]--;
// ends the timer when a fish is touched
    if (GameCanvas.thrownItems[index][4] >= 4 && GameCanvas.thrownItems[index][4] <= 6) {
      half = GameMidlet.spriteInfo[484]/2;
      range = (short)(half*8);
      for (short aj = 0; (aj < GameCanvas.fishCount); aj++) {
        // Fish with a zero column 4 are empty and those with column 8 equal to 7 are ignored.
        // Column 8 equal to 1 passes the prefilter but never the full test.
        if (GameCanvas.creatures[aj][4] != 0 && GameCanvas.creatures[aj][8] != 7) {
          // Horizontal gap between the item centre and the fish centre; the fish's size comes
          // from a 12-entry sprite record at index 133 plus its type minus one.
          dx = (short)(GameCanvas.thrownItems[index][0]+half-(GameCanvas.creatures[aj][0]+GameMidlet.spriteInfo[(133+(GameCanvas.creatures[aj][4]-1))*12+4]/2));
          // The map wraps horizontally, so the gap is folded the shorter way round; with mapWidth
          // 1000, a gap of 700 becomes -300.
          if (dx > GameCanvas.mapWidth/2) {
            dx = (short)(dx-GameCanvas.mapWidth);
          }
          if (dx < -GameCanvas.mapWidth/2) {
            dx = (short)(dx+GameCanvas.mapWidth);
          }
          distSq = dx*dx;
          if (distSq < range) {
            // Item y is taken relative to surfaceY before it is compared with the fish's y.
            dy = (short)(GameCanvas.thrownItems[index][1]-GameCanvas.surfaceY+half-(GameCanvas.creatures[aj][1]+GameMidlet.spriteInfo[(133+(GameCanvas.creatures[aj][4]-1))*12+5]/2));
            if (GameCanvas.creatures[aj][8] != 1) {
              if (distSq+dy*dy < range) {
                // Zeroing a positive timer makes the timer handler below fire in this same update,
                // because the decrement has already happened; a timer at or below zero is left
                // alone.
                if (GameCanvas.thrownItems[index][5] > 0) {
                  GameCanvas.thrownItems[index][5] = 0;
                }
                // Setting aj to the loop bound ends the scan after the first touch.
                aj = GameCanvas.fishCount;
              }
            }
          }
        }
      }
    }
// pushes nearby fish
    if (GameCanvas.thrownItems[index][4] == 14 && GameCanvas.thrownItems[index][6] == 1) {
      // frameCounter%(4d)/d is zero for d updates out of every 4d, so at timeScale 2 action 29
      // triggers on remainders 0 and 1 of every 8.
      if (GameCanvas.frameCounter%(4*GameCanvas.timeScale)/GameCanvas.timeScale == 0) {
        GameMidlet.playTrack(29);
      }
      // Pushes only fish whose wrapped gap is positive and under 20 scaled units (40 at default
      // scale); there is no vertical test.
      range = 20*scaleFactor/scaleDivisor;
      baseX = GameCanvas.thrownItems[index][0];
      half = GameMidlet.spriteInfo[520]/2;
      for (int aj = 0; (aj < GameCanvas.fishCount); aj++) {
        if (GameCanvas.creatures[aj][4] != 0 && GameCanvas.creatures[aj][8] != 7) {
          short lx = (short)(baseX+half-(GameCanvas.creatures[aj][0]+GameMidlet.spriteInfo[(133+(GameCanvas.creatures[aj][4]-1))*12+4]/2));
          // These while loops fold away any multiple of mapWidth, unlike the single ifs used by
          // the other range checks.
          while (lx > GameCanvas.mapWidth/2) {
            lx = (short)(lx-GameCanvas.mapWidth);
          }
          while (lx < -GameCanvas.mapWidth/2) {
            lx = (short)(lx+GameCanvas.mapWidth);
          }
          if (lx < range && lx > 0) {
            // The push follows the sign of the item's vx, grows with the fish's own speed, and
            // is clamped to three times column 7 of the fish type's fishTypes row. For example,
            // a fish speed of -50 with item vx 250 gives 350, clamped to 300 when the table
            // value is 100.
            if (GameCanvas.thrownItems[index][7] > 0) {
              force = 200+(Math.abs(GameCanvas.creatures[aj][5]))*3;
            } else {
              force = -(200+(Math.abs(GameCanvas.creatures[aj][5]))*3);
            }
            if (force > (GameCanvas.fishTypes[GameCanvas.creatures[aj][4]][7])*3) {
              force = (short)((GameCanvas.fishTypes[GameCanvas.creatures[aj][4]][7])*3);
            }
            if (force < -(GameCanvas.fishTypes[GameCanvas.creatures[aj][4]][7])*3) {
              force = (short)(-(GameCanvas.fishTypes[GameCanvas.creatures[aj][4]][7])*3);
            }
            // A push against the fish's current column 5 sets column 7 to 3*timeScale. In the
            // example, -50 against 300 qualifies, and column 5 then becomes 300+250 = 550.
            if (force > 0 && GameCanvas.creatures[aj][5] < 0 || force < 0 && GameCanvas.creatures[aj][5] > 0) {
              GameCanvas.creatures[aj][7] = (short)(3*GameCanvas.timeScale);
            }
            GameCanvas.creatures[aj][8] = 6;
            GameCanvas.creatures[aj][9] = 30;
            GameCanvas.creatures[aj][5] = (short)(force+GameCanvas.thrownItems[index][7]);
          }
        }
      }
    }
// slows down nearby fish
    if (GameCanvas.thrownItems[index][4] == 13 && GameCanvas.thrownItems[index][5]%2 == 0) {
      span = GameMidlet.spriteInfo[508];
      half2 = (short)(span/2);
      // Only the horizontal gap is tested, so this slows every fish within span of the centre
      // horizontally, at any height.
      range = (short)(span*span);
      for (short aj = 0; (aj < GameCanvas.fishCount); aj++) {
        if (GameCanvas.creatures[aj][4] != 0 && GameCanvas.creatures[aj][8] != 7) {
          dx = (short)(GameCanvas.thrownItems[index][0]+half2-(GameCanvas.creatures[aj][0]+GameMidlet.spriteInfo[(133+(GameCanvas.creatures[aj][4]-1))*12+4]/2));
          if (dx > GameCanvas.mapWidth/2) {
            dx = (short)(dx-GameCanvas.mapWidth);
          }
          if (dx < -GameCanvas.mapWidth/2) {
            dx = (short)(dx+GameCanvas.mapWidth);
          }
          if (dx*dx < range) {
            GameCanvas.creatures[aj][9] = 5;
            // Integer halving truncates toward zero, so a speed of -7 becomes -3; column 6 keeps
            // three quarters, truncated the same way.
            GameCanvas.creatures[aj][5] = (short)(GameCanvas.creatures[aj][5]/2);
            GameCanvas.creatures[aj][6] = (short)(GameCanvas.creatures[aj][6]*75/100);
            GameCanvas.creatures[aj][10] = 1;
          }
        }
      }
    }
//handle timer
    if (GameCanvas.thrownItems[index][5] == 0 ||
        (GameCanvas.thrownItems[index][5]%(10*GameCanvas.timeScale)) == 0 && type == 15 && GameCanvas.thrownItems[index][6] == 1
        ||
        (GameCanvas.thrownItems[index][5]%(15*GameCanvas.timeScale)) == 0 && type == 19 && GameCanvas.thrownItems[index][6] == 1 && GameCanvas.thrownItems[index][5]
        < (100*GameCanvas.timeScale)
        ||
        (GameCanvas.thrownItems[index][5]%(4*GameCanvas.timeScale)) == 0 && type == 20 && GameCanvas.thrownItems[index][6] == 1
        ||
        (GameCanvas.thrownItems[index][5]%(20*GameCanvas.timeScale)) == 0 && type == 18) {
      // Reaching here means the timer hit 0, or a periodic firing happened. Types 15 and 20 fire
      // every 10*timeScale and 4*timeScale updates in state 1. Type 19 fires every 15*timeScale
      // in state 1 once the timer is below 100*timeScale, and type 18 every 20*timeScale in any
      // state. Each firing moves the row to state 2.
      GameCanvas.thrownItems[index][6] = 2;
      range = 0;
      half2 = 0;
      gained = 0;
      if (type >= 1 && type <= 9) {
        // Types 1 to 9 grow to a blast size. The position moves back by half the size difference
        // so the blast stays centred; record values 40 and 16, for example, shift it by 12. Types
        // 3, 6 and 9 use another record and start gained at 3 instead of 1.
        if (type == 1 || type == 2 || type == 4 || type == 5 || type == 7 ||
            type == 8) {
          GameCanvas.thrownItems[index][0] = (short)(GameCanvas.thrownItems[index][0]-((GameMidlet.spriteInfo[808]-GameMidlet.
                                                spriteInfo[484])
              /2));
          GameCanvas.thrownItems[index][1] = (short)(GameCanvas.thrownItems[index][1]-((GameMidlet.spriteInfo[809]-GameMidlet.
                                                spriteInfo[485])
              /2));
          range = GameMidlet.spriteInfo[808];
          gained = 1;
          GameCanvas.thrownItems[index][7] = 0;
          GameCanvas.thrownItems[index][8] = (short)(GameCanvas.thrownItems[index][8]/2);
        }
        if (type == 3 || type == 6 || type == 9) {
          GameCanvas.thrownItems[index][0] = (short)(GameCanvas.thrownItems[index][0]-((GameMidlet.spriteInfo[820]-GameMidlet.
                                                spriteInfo[484])
              /2));
          GameCanvas.thrownItems[index][1] = (short)(GameCanvas.thrownItems[index][1]-((GameMidlet.spriteInfo[821]-GameMidlet.
                                                spriteInfo[485])
              /2));
          range = GameMidlet.spriteInfo[820];
          gained = 3;
          GameCanvas.thrownItems[index][7] = 0;
          GameCanvas.thrownItems[index][8] = (short)(GameCanvas.thrownItems[index][8]/2);
        }
        // half2 is taken before types 2, 5 and 8 widen range by a quarter (40 becomes 50), so
        // their centre offset still matches the unwidened size; they also count one more.
        half2 = (short)(range/2);
        if (type == 2 || type == 5 || type == 8) {
          range = (short)(range+range/4);
          gained++;
        }
        if (type >= 7 && type <= 9) {
          GameCanvas.heldIndex = 0;
        }
      }
      if (type == 18) {
        range = GameMidlet.spriteInfo[820];
        half2 = (short)(range/2);
        gained = 1;
      }
      if (type == 20) {
        range = GameMidlet.spriteInfo[820];
        half2 = (short)(range/2);
        // Type 20 returns to state 1 while its timer is still positive, so it can fire again
        // 4*timeScale updates later; at 0 it stops sideways and halves vy.
        if (GameCanvas.thrownItems[index][5] > 0) {
          GameCanvas.thrownItems[index][6] = 1;
        } else {
          GameCanvas.thrownItems[index][7] = 0;
          GameCanvas.thrownItems[index][8] = (short)(GameCanvas.thrownItems[index][8]/2);
        }
        gained = 1;
      }
      if (type == 13) {
        range = GameMidlet.spriteInfo[820];
        half2 = (short)(range/2);
        gained = 1;
      }
      // Only types 15 and 19 pick their own sound action; every other type, including 1 to 9, 13,
      // 18 and 20, triggers action 22.
      if (type == 15) {
        range = (short)(24*scaleFactor/scaleDivisor);
        half2 = (short)(range/2);
        gained = 1;
        GameMidlet.playTrack(28);
      }
      else if (type == 19) {
        range = (short)(30*scaleFactor/scaleDivisor);
        half2 = (short)(range/2);
        gained = 1;
        GameMidlet.playTrack(27);
      } else {
        GameMidlet.playTrack(22);
      }
      // hitFishInRadius receives the starting count, and its return replaces gained, so the result
      // feeds the tier scoring below.
      gained = hitFishInRadius(GameCanvas.thrownItems[index][0], GameCanvas.thrownItems[index][1], (short)range, (short)half2, type, gained, true);
      chestsOpened = 0;
      radiusSq = (short)(range*range);
      // Only chests whose column 2 is 2 are tested. The x prefilter accepts up to four times
      // the squared range and the full test twice it, so the reach is about 1.41 times range. A
      // chest's x is its column 0 times tileWidth.
      for (short aj = 0; (aj < GameCanvas.chestCount); aj++) {
        if (GameCanvas.chests[aj][2] == 2) {
          dx = (short)(GameCanvas.thrownItems[index][0]+half2-(GameCanvas.chests[aj][0]*GameCanvas.tileWidth+GameMidlet.
              spriteInfo[316]/2));
          if (dx > GameCanvas.mapWidth/2) {
            dx = (short)(dx-GameCanvas.mapWidth);
          }
          if (dx < -GameCanvas.mapWidth/2) {
            dx = (short)(dx+GameCanvas.mapWidth);
          }
          distSq = dx*dx;
          if (distSq < radiusSq*4) {
            // Chest height is not read from the chest row; every chest is placed at
            // waterDepth less half a sprite value.
            dy = (short)(GameCanvas.thrownItems[index][1]-GameCanvas.surfaceY+half2-(GameCanvas.waterDepth-GameMidlet.spriteInfo[317]/2));
            if (distSq+dy*dy < radiusSq*2) {
              if (GameCanvas.tutorialStep == 19) {
                GameCanvas.stepCounter = 1;
              }
              // A hit chest moves to state 3 with column 1 set to 100*timeScale. It also
              // lowers closedChests and raises the floorTiles entry at its column 0.
              GameCanvas.chests[aj][2] = 3;
              GameCanvas.chests[aj][1] = (short)(100*GameCanvas.timeScale);
              // When bits 4 to 6 of missionCode equal 3, each hit advances missionProgress. The hit that
              // makes it equal missionGoal tags the chest with 2000 plus the low nibble minus
              // one, so a low nibble of 5 gives 2004.
              if ((GameCanvas.missionCode&0x70) == 0x30) {
                GameCanvas.missionProgress++;
                if (GameCanvas.missionProgress == GameCanvas.missionGoal) {
                  GameCanvas.chests[aj][3] = (short)(2000+((GameCanvas.missionCode&0xF)-1));
                }
              }
              GameCanvas.closedChests--;
              GameCanvas.floorTiles[GameCanvas.chests[aj][0]]++;
              chestsOpened++;
              // While achievementState[2][0] is zero, hits accumulate in achievementState[2][1], and
              // unlockAchievement(2) is called on every hit once the count reaches 100.
              if (GameCanvas.achievementState[2][0] == 0) {
                GameCanvas.achievementState[2][1]++;
                if (GameCanvas.achievementState[2][1] >= 100) {
                  unlockAchievement(2);
                }
              }
            }
          }
        }
      }
      if (gained > 0) {
        // hitHistory is a ring of 20 buckets, each covering hitHistoryPeriod updates; the index wraps
        // every 20 periods.
        GameCanvas.hitHistory[(GameCanvas.frameCounter/GameCanvas.hitHistoryPeriod)%20] += gained;
        // A count equal to comboTiers[0][1] also passes the next test, so setPlayerReaction(3) is followed
        // by setPlayerReaction(6) in the same update.
        if (gained > 0 && gained <= GameCanvas.comboTiers[0][1]) {
          setPlayerReaction((short)3);
        }
        // Tier i needs gained in [comboTiers[i][1], comboTiers[i+1][1]). It raises the tier
        // counter and bonus, picks a reaction and shows a message for 20 updates. With thresholds 3,
        // 6, 10 and 15, gained 7 lands in tier 1: setPlayerReaction(7) and string 18.
        if (gained >= GameCanvas.comboTiers[0][1] && gained < GameCanvas.comboTiers[1][1]) {
          GameCanvas.comboTiers[0][0]++;
          GameCanvas.bonus += GameCanvas.comboTiers[0][2];
          setPlayerReaction((short)6);
          GameCanvas.comboBanner = GameMidlet.getString(19);
          GameCanvas.comboBannerTimer = 20;
        }
        if (gained >= GameCanvas.comboTiers[1][1] && gained < GameCanvas.comboTiers[2][1]) {
          GameCanvas.comboTiers[1][0]++;
          GameCanvas.bonus += GameCanvas.comboTiers[1][2];
          setPlayerReaction((short)7);
          GameCanvas.comboBanner = GameMidlet.getString(18);
          GameCanvas.comboBannerTimer = 20;
        }
        if (gained >= GameCanvas.comboTiers[2][1] && gained < GameCanvas.comboTiers[3][1]) {
          GameCanvas.comboTiers[2][0]++;
          GameCanvas.bonus += GameCanvas.comboTiers[2][2];
          setPlayerReaction((short)8);
          GameCanvas.comboBanner = GameMidlet.getString(24);
          GameCanvas.comboBannerTimer = 20;
        }
        if (gained >= GameCanvas.comboTiers[3][1]) {
          GameCanvas.comboTiers[3][0]++;
          GameCanvas.bonus += GameCanvas.comboTiers[3][2];
          setPlayerReaction((short)9);
          GameCanvas.comboBanner = GameMidlet.getString(17);
          GameCanvas.comboBannerTimer = 20;
          GameMidlet.playTrack(24);
        }
        // Achievement 0 needs 25 or more in one blast, independent of the tier thresholds.
        if (gained >= 25 && GameCanvas.achievementState[0][0] == 0) {
          unlockAchievement(0);
        }
      }
      addSplash((short)(GameCanvas.thrownItems[index][0]+(half2-GameMidlet.spriteInfo[832]/2)));
      if (type == 1 || type == 4 || type == 7) {
        // Wave offsets multiply by both scale fields, giving 2*4*2 = 16 units at default. Each
        // blast family starts six waves, faster and of a higher kind for the bigger types.
        addWave((short)(GameCanvas.thrownItems[index][0]-2*scaleFactor*scaleDivisor), (short)-250, (short)2);
        addWave((short)(GameCanvas.thrownItems[index][0]+2*scaleFactor*scaleDivisor), (short)-250, (short)2);
        addWave(GameCanvas.thrownItems[index][0], (short)-250, (short)3);
        addWave((short)(GameCanvas.thrownItems[index][0]-2*scaleFactor*scaleDivisor), (short)250, (short)2);
        addWave((short)(GameCanvas.thrownItems[index][0]+2*scaleFactor*scaleDivisor), (short)250, (short)2);
        addWave(GameCanvas.thrownItems[index][0], (short)250, (short)3);
      }
      if (type == 2 || type == 5 || type == 8 || type == 18) {
        addWave((short)(GameCanvas.thrownItems[index][0]-2*scaleFactor*scaleDivisor), (short)-300, (short)3);
        addWave((short)(GameCanvas.thrownItems[index][0]+2*scaleFactor*scaleDivisor), (short)-300, (short)3);
        addWave(GameCanvas.thrownItems[index][0], (short)-300, (short)4);
        addWave((short)(GameCanvas.thrownItems[index][0]-2*scaleFactor*scaleDivisor), (short)300, (short)3);
        addWave((short)(GameCanvas.thrownItems[index][0]+2*scaleFactor*scaleDivisor), (short)300, (short)3);
        addWave(GameCanvas.thrownItems[index][0], (short)300, (short)4);
      }
      if (type == 3 || type == 6 || type == 9) {
        addWave((short)(GameCanvas.thrownItems[index][0]-2*scaleFactor*scaleDivisor), (short)-350, (short)4);
        addWave((short)(GameCanvas.thrownItems[index][0]+2*scaleFactor*scaleDivisor), (short)-350, (short)4);
        addWave(GameCanvas.thrownItems[index][0], (short)-350, (short)5);
        addWave((short)(GameCanvas.thrownItems[index][0]-2*scaleFactor*scaleDivisor), (short)350, (short)4);
        addWave((short)(GameCanvas.thrownItems[index][0]+2*scaleFactor*scaleDivisor), (short)350, (short)4);
        addWave(GameCanvas.thrownItems[index][0], (short)350, (short)5);
      }
    }
    // Four updates after firing, the row is freed, and a later spawn can reuse it; this call
    // carries on with the local type.
    if (GameCanvas.thrownItems[index][5] == -4) {
      removeThrownItem(index);
    }
// a thrown item meets the sea floor
    if (type >= 1 && type <= 9) {
      // Landing happens once y passes waterLineY in state 0. vy is reset to
      // 5*waterDepth*scaleDivisor/scaleFactor, so waterDepth 20 gives 50.
      if (GameCanvas.thrownItems[index][1] > GameCanvas.waterLineY && GameCanvas.thrownItems[index][6] == 0) {
        GameCanvas.thrownItems[index][6] = 1;
        GameCanvas.thrownItems[index][8] = (short)(5*GameCanvas.waterDepth*scaleDivisor/scaleFactor);
        addSplash(GameCanvas.thrownItems[index][0]);
      }
      // In state 0, vy gains 60/timeScale every update (30 at timeScale 2). vx decays 2% only
      // when tickCount is 0 but takes the wind push every update; wind 250 at
      // timeScale 2 adds 100/10 = 10.
      if (GameCanvas.thrownItems[index][6] == 0) {
        GameCanvas.thrownItems[index][8] = (short)(GameCanvas.thrownItems[index][8]+60/GameCanvas.timeScale);
        if (GameCanvas.tickCount == 0) {
          GameCanvas.thrownItems[index][7] = (short)(GameCanvas.thrownItems[index][7]*98/100);
        }
        if (GameCanvas.wind > 150) {
          GameCanvas.thrownItems[index][7] = (short)(GameCanvas.thrownItems[index][7]+(GameCanvas.wind-150)/(5*GameCanvas.timeScale));
        }
        if (GameCanvas.wind < -150) {
          GameCanvas.thrownItems[index][7] = (short)(GameCanvas.thrownItems[index][7]+(GameCanvas.wind+150)/(5*GameCanvas.timeScale));
        }
      }
      // After landing, vy keeps 97% and vx is halved, both only on updates where tickCount is 0.
      if (GameCanvas.thrownItems[index][6] == 1) {
        if (GameCanvas.tickCount == 0) {
          GameCanvas.thrownItems[index][8] = (short)(GameCanvas.thrownItems[index][8]*97/100);
        }
        if (GameCanvas.tickCount == 0) {
          GameCanvas.thrownItems[index][7] = (short)(GameCanvas.thrownItems[index][7]/2);
        }
      }
      // A thrown item below the line at terrainY+tileHeight/2 minus a sprite value is put back on that
      // line and stopped in both axes.
      if (GameCanvas.thrownItems[index][1] > GameCanvas.terrainY+GameCanvas.tileHeight/2-GameMidlet.spriteInfo[485]) {
        GameCanvas.thrownItems[index][1] = (short)(GameCanvas.terrainY+GameCanvas.tileHeight/2-GameMidlet.spriteInfo[485]);
        GameCanvas.thrownItems[index][7] = 0;
        GameCanvas.thrownItems[index][8] = 0;
      }
    }
    // Types 13 and above share this path. Type 13 lands 16 scaled units (32 at default) before
    // waterLineY, and vy after landing uses factor 4 instead of 5.
    if (type >= 13) {
      lift = 0;
      if (type == 13) {
        lift = 16*scaleFactor/scaleDivisor;
      }
      if (GameCanvas.thrownItems[index][1] > GameCanvas.waterLineY-lift && GameCanvas.thrownItems[index][6] == 0) {
        GameCanvas.thrownItems[index][6] = 1;
        GameCanvas.thrownItems[index][8] = (short)(4*GameCanvas.waterDepth*scaleDivisor/scaleFactor);
        addSplash(GameCanvas.thrownItems[index][0]);
        if (type == 20) {
          GameMidlet.playTrack(27);
        }
      }
      if (GameCanvas.thrownItems[index][6] == 0) {
        GameCanvas.thrownItems[index][8] = (short)(GameCanvas.thrownItems[index][8]+60/GameCanvas.timeScale);
        if (GameCanvas.tickCount == 0) {
          GameCanvas.thrownItems[index][7] = (short)(GameCanvas.thrownItems[index][7]*98/100);
        }
      }
      if (GameCanvas.thrownItems[index][6] == 1) {
        if (GameCanvas.tickCount == 0) {
          // Types 13 and 18 decay vy twice in the same update, 97% and then 99%, so 100 becomes 97
          // and then 96.
          GameCanvas.thrownItems[index][8] = (short)(GameCanvas.thrownItems[index][8]*97/100);
          if (type == 13) {
            GameCanvas.thrownItems[index][8] = (short)(GameCanvas.thrownItems[index][8]*99/100);
          }
          if (type == 18) {
            GameCanvas.thrownItems[index][8] = (short)(GameCanvas.thrownItems[index][8]*99/100);
          }
        }
        if (type == 18 || type == 19) {
          if (GameCanvas.tickCount == 0) {
            GameCanvas.thrownItems[index][7] = (short)(GameCanvas.thrownItems[index][7]*97/100);
          }
          // Type 19 hits fish every 2*timeScale updates with radius 20 scaled units, zero
          // offset, count 1 and flag false, unlike the call made when the timer fires.
          if (type == 19 && (GameCanvas.thrownItems[index][5]%(2*GameCanvas.timeScale)) == 0) {
            hitFishInRadius(GameCanvas.thrownItems[index][0], GameCanvas.thrownItems[index][1], 20*scaleFactor/scaleDivisor, 0*scaleFactor/scaleDivisor, type, 1, false);
          }
        } else if (type == 14) {
          // Type 14 keeps 80% and moves one unit away from zero. Speeds 1 to 5 map to themselves
          // and larger ones settle at 5 (250, 201, 161 and so on), so a landed type 14 never
          // stops; a zero speed becomes -1 and stays there.
          if (GameCanvas.tickCount == 0) {
            if (GameCanvas.thrownItems[index][7] > 0) {
              GameCanvas.thrownItems[index][7] = (short)(GameCanvas.thrownItems[index][7]*80/100+1);
            } else {
              GameCanvas.thrownItems[index][7] = (short)(GameCanvas.thrownItems[index][7]*80/100-1);
            }
          }
        } else if (type == 20) {
          // Type 20 accelerates: one unit away from zero, then 12% more, capped at ±800. A speed
          // of 100 becomes 101 and then 113.
          if (GameCanvas.tickCount == 0) {
            if (GameCanvas.thrownItems[index][7] >= 0) {
              GameCanvas.thrownItems[index][7]++;
            } else {
              GameCanvas.thrownItems[index][7]--;
            }
            GameCanvas.thrownItems[index][7] = (short)(GameCanvas.thrownItems[index][7]*112/100);
            if (GameCanvas.thrownItems[index][7] > 800) {
              GameCanvas.thrownItems[index][7] = (short)800;
            }
            if (GameCanvas.thrownItems[index][7] < -800) {
              GameCanvas.thrownItems[index][7] = (short)-800;
            }
          }
        } else {
          // Any other type keeps 70% of vx.
          if (GameCanvas.tickCount == 0) {
            GameCanvas.thrownItems[index][7] = (short)(GameCanvas.thrownItems[index][7]*7/10);
          }
        }
      }
      if (GameCanvas.thrownItems[index][6] == 2) {
        // A type 18 that fired at 40*timeScale splits at 38*timeScale, and after firing at
        // 20*timeScale splits again at 18*timeScale. Each split returns it to state 1 with a
        // random vx and vy 100, or -100 at the second split, and spawns two children 5 units
        // either side. A -99 child whose timer starts above 20*timeScale fires and splits the
        // same way at 18*timeScale.
        if (type == 18 && (GameCanvas.thrownItems[index][5] == (38*GameCanvas.timeScale) || GameCanvas.thrownItems[index][5] == (
            18*GameCanvas.timeScale))) {
          GameCanvas.thrownItems[index][6] = 1;
          GameCanvas.thrownItems[index][7] = (short)(GameMidlet.randomInt(400)-200);
          GameCanvas.thrownItems[index][8] = (short)100;
          if (GameCanvas.thrownItems[index][5] == (38*GameCanvas.timeScale)) {
            throwItem(type, (byte)-99, (short)(GameCanvas.thrownItems[index][0]+5), GameCanvas.thrownItems[index][1]);
            throwItem(type, (byte)-99, (short)(GameCanvas.thrownItems[index][0]-5), GameCanvas.thrownItems[index][1]);
          }
          if (GameCanvas.thrownItems[index][5] == (18*GameCanvas.timeScale)) {
            GameCanvas.thrownItems[index][8] = (short)(GameCanvas.thrownItems[index][8]*-1);
            throwItem(type, (byte)-98, (short)(GameCanvas.thrownItems[index][0]+5), GameCanvas.thrownItems[index][1]);
            throwItem(type, (byte)-98, (short)(GameCanvas.thrownItems[index][0]-5), GameCanvas.thrownItems[index][1]);
          }
        }
        // Type 15 returns to state 1 timeScale updates after each periodic firing, when the timer
        // is 9d mod 10d, but only below 70*timeScale, so it alternates between the two states.
        if (type == 15 && (GameCanvas.thrownItems[index][5] < (70*GameCanvas.timeScale)) && GameCanvas.thrownItems[index][5]%(10*GameCanvas.timeScale)
            == (9*GameCanvas.timeScale)) {
          GameCanvas.thrownItems[index][6] = 1;
        }
        // Type 19 leaves state 2 two timeScale steps after firing. It flips vy and sets vx
        // against its current sign with magnitude 2000 - 16*timer/timeScale, which grows as the
        // timer runs down: timer 88 at timeScale 1 gives 592, timer 13 gives 1792.
        if (type == 19 && GameCanvas.thrownItems[index][5]%(15*GameCanvas.timeScale) == (13*GameCanvas.timeScale)) {
          GameCanvas.thrownItems[index][6] = 1;
          GameCanvas.thrownItems[index][8] = (short)(GameCanvas.thrownItems[index][8]*-1);
          if (GameCanvas.thrownItems[index][7] < 0) {
            GameCanvas.thrownItems[index][7] = (short)(2000-GameCanvas.thrownItems[index][5]*16/GameCanvas.timeScale);
          } else {
            GameCanvas.thrownItems[index][7] = (short)-(2000-GameCanvas.thrownItems[index][5]*16/GameCanvas.timeScale);
          }
        }
      }
      // Each type has its own floor, taken from a sprite record at index 42 plus type minus 13.
      // Type 14 keeps moving at exactly ±250 and is moved one unit past the line, so it meets this
      // clamp again on the next update.
      if (GameCanvas.thrownItems[index][1] > GameCanvas.terrainY+GameCanvas.tileHeight/2-GameMidlet.spriteInfo[(42+type-13)*12+5]) {
        GameCanvas.thrownItems[index][1] = (short)(GameCanvas.terrainY+GameCanvas.tileHeight/2-GameMidlet.spriteInfo[(42
                                               +type-13)*12+5]);
        if (type != 14) {
          GameCanvas.thrownItems[index][7] = 0;
        } else {
          if (GameCanvas.thrownItems[index][7] > 0) {
            GameCanvas.thrownItems[index][7] = (short)250;
          }
          if (GameCanvas.thrownItems[index][7] < 0) {
            GameCanvas.thrownItems[index][7] = (short)(-250);
          }
          GameCanvas.thrownItems[index][1]++;
        }
        GameCanvas.thrownItems[index][8] = 0;
      }
    }
  }

// frees one thrown-item row
  public static void removeThrownItem(byte index) {
    // Only the type column is cleared; throwItem treats a zero type as free and rewrites the
    // columns it sets.
    GameCanvas.thrownItems[index][4] = 0;
  }


    /*
    * Game rules that all work on static state in GameCanvas: damage and knockback for creatures in a
    * circular area on a map that wraps horizontally, level-up stat rewards, and generation of a
    * wrapping row of tiles with bonus, special and chest tiles. Chests move through a timed state
    * machine in updateChests, which credits coins, items or gems when the player is close and
    * respawns them through spawnChest. Dialog lines are decoded from packed layout bytes into
    * positions, status values and a fresh text layout. The shop routines list stocked items, auto-buy
    * packs within weight and budget, and record each purchase on a byte stack. initTiles must run
    * before generateTiles, and initShop before the shop routines, because they allocate the arrays
    * those methods index.
    */

    /**
     * heldIndex is one-based and 0 means nothing is held; on release, field 5 of that object's row
     * is set to 1 and a release timer of 5 per timeScale step starts.
     */
    public static void detonateRemoteBomb() {
        if (GameCanvas.heldIndex != 0) {
            GameCanvas.thrownItems[GameCanvas.heldIndex - 1][5] = 1;
            GameCanvas.heldIndex = 0;
            GameCanvas.reloadTimer = (short) (5 * GameCanvas.timeScale);
        }
    }

    /**
     * Stat gains for reaching a level, all clamped to cargoCapacity - 1. The number of rounds is 4 -
     * level/5 with a floor of 2, so level 3 gives 4 rounds and level 12 or higher gives 2.
     */
    public static void grantLevelRewards(short level) {
        short slot = 0;
        short amount = 0;
        int cap = GameCanvas.cargoCapacity - 1;
        short rounds = (short) (4 - level / 5);
        if (rounds < 2) {
            rounds = 2;
        }
        for (short round = 0; round < rounds; round++) {
            // Slot is 3 plus three times randomInt(2), so slot 3 or 6 when the draw is 0 or 1.
            slot = (short) (3 + GameMidlet.randomInt(2) * 3);
            // Base shrinks by one every five levels and stops at 6, reached at level 20.
            short base = (short) (10 - level / 5);
            if (base < 6) {
                base = 6;
            }
            // Amount scales with the cap: at level 0 with cargoCapacity 100, cap is 99, so 10 * (50 +
            // 49) / 100 = 9.
            amount = (short) (base * (50 + cap / 2) / 100);
            GameCanvas.itemCounts[slot] += amount;
            if (GameCanvas.itemCounts[slot] > cap) {
                GameCanvas.itemCounts[slot] = (short) cap;
            }
        }
        // extra reward on milestone levels, depending on the current boatSelection
        if (level == 1 || level == 4 || level == 9 || level == 14 || level == 19 || level == 24 || level == 29 || level == 39 || level == 49) {
            // Selections without a case here keep slot and amount from the last loop round, so
            // that slot gains the same amount again; boatSelection 8 adds 0 to slot 1 and only clamps
            // it.
            if (GameCanvas.boatSelection == 0) {
                slot = 3;
                amount = 20;
            }
            if (GameCanvas.boatSelection == 2) {
                slot = 17;
                amount = 3;
            }
            if (GameCanvas.boatSelection == 3) {
                slot = 19;
                amount = 3;
            }
            if (GameCanvas.boatSelection == 4) {
                slot = 20;
                amount = 3;
            }
            if (GameCanvas.boatSelection == 6) {
                slot = 16;
                amount = 3;
            }
            if (GameCanvas.boatSelection == 7) {
                slot = 18;
                amount = 3;
            }
            if (GameCanvas.boatSelection == 8) {
                slot = 1;
                amount = 0;
            }
            // Same clamp as in the loop keeps the slot at or below cargoCapacity - 1.
            GameCanvas.itemCounts[slot] += amount;
            if (GameCanvas.itemCounts[slot] > cap) {
                GameCanvas.itemCounts[slot] = (short) cap;
            }
        }
    }

    /**
     * Damages live creatures within radius of the blast centre (x + offset, y - surfaceY + offset),
     * measured to each sprite's centre, and returns the number killed. Creature rows hold position
     * in fields 0 and 1, type in field 4 (0 means empty), a state in field 8 and hit points in
     * field 11; state 7 is never touched.
     */
    public static int hitFishInRadius(int x, int y, int radius, int offset, int weapon, int damage, boolean scatter) {
        int kills = 0;
        int radiusSq = radius * radius;
        // Scans GameCanvas.fishCount rows, including empty ones, which the type check skips.
        for (int index = 0; index < GameCanvas.fishCount; index++) {
            if (GameCanvas.creatures[index][4] != 0 && GameCanvas.creatures[index][8] != 7) {
                // Sprite centre comes from GameMidlet.spriteInfo, 12 entries per record, record 133 + type -
                // 1; entries 4 and 5 are halved as the x and y offsets.
                int dx = (short) ((x + offset) - (GameCanvas.creatures[index][0] + GameMidlet.spriteInfo[(133 + (GameCanvas.creatures[index][4] - 1)) * 12 + 4] / 2));
                // the map wraps around horizontally
                while (dx > GameCanvas.mapWidth / 2) {
                    // Example: with mapWidth 1000 a raw dx of 700 becomes -300, the shorter way
                    // round.
                    dx -= GameCanvas.mapWidth;
                }
                while (dx < (-GameCanvas.mapWidth) / 2) {
                    dx += GameCanvas.mapWidth;
                }
                int dxSq = dx * dx;
                // Quick reject: nothing below reaches beyond 4 * radiusSq in squared distance, so
                // a creature whose horizontal gap alone is at least twice the radius can be
                // skipped.
                if (dxSq >= 4 * radiusSq) {
                    continue;
                } else {
                    short dy = (short) (((y - GameCanvas.surfaceY) + offset) - (GameCanvas.creatures[index][1] + GameMidlet.spriteInfo[(133 + (GameCanvas.creatures[index][4] - 1)) * 12 + 5] / 2));
                    int distSq = dxSq + dy * dy;
                    // Hits need state other than 1 and distance inside the radius. The low nibble
                    // of immunityRule blocks every type when it is 15, otherwise only the matching
                    // type, and the block is lifted when (weapon - 13) * 16 equals the high
                    // nibble; for example, immunityRule 0x23 shields type 3 except from weapon 15.
                    if (GameCanvas.creatures[index][8] != 1 && distSq < radiusSq && ((GameCanvas.immunityRule & 15) != 15 && (GameCanvas.immunityRule & 15) != GameCanvas.creatures[index][4] || (weapon - 13) * 16 == (GameCanvas.immunityRule & 240))) {
                        GameCanvas.creatures[index][11] -= damage;
                        if (GameCanvas.creatures[index][11] <= 0) {
                            // Hit points are clamped to 0 before killFish so they never stay
                            // negative.
                            GameCanvas.creatures[index][11] = 0;
                            killFish(index);
                            kills++;
                            if (GameCanvas.tutorialStep == 9) {
                                GameCanvas.stepValue = 1;
                            }
                            // When bits 4 to 6 of missionCode equal 0x60 and the weapon is 13 plus
                            // the low nibble, each kill counts toward missionGoal; the reward of
                            // missionReward, missionTimer 30 and effect 7 fires only on the kill that
                            // reaches it exactly.
                            if ((GameCanvas.missionCode & 0x70) == 96 && weapon == 13 + (GameCanvas.missionCode & 15)) {
                                GameCanvas.missionProgress++;
                                if (GameCanvas.missionProgress == GameCanvas.missionGoal) {
                                    GameCanvas.bonus += GameCanvas.missionReward;
                                    GameCanvas.missionTimer = 30;
                                    setPlayerReaction((short) 7);
                                }
                            }
                        }
                    }
                    // Without scatter only damage is applied.
                    if (!scatter) {
                        continue;
                    } else {
                        // creatures near the blast are knocked away
                        if (GameCanvas.creatures[index][8] != 1 && distSq < 3 * radiusSq && GameCanvas.creatures[index][8] != 7) {
                            // Side uses the creature's raw x, not its sprite centre, and is
                            // wrapped with a single step rather than a loop.
                            int side = (short) (x - GameCanvas.creatures[index][0]);
                            if (side > GameCanvas.mapWidth / 2) {
                                side -= GameCanvas.mapWidth;
                            }
                            if (side < (-GameCanvas.mapWidth) / 2) {
                                side += GameCanvas.mapWidth;
                            }
                            // If field 5 has the same sign as side, the creature is heading toward
                            // the blast, so it is turned round and field 7 is set to 3 *
                            // timeScale.
                            if ((side > 0 && GameCanvas.creatures[index][5] > 0) || (side < 0 && GameCanvas.creatures[index][5] < 0)) {
                                GameCanvas.creatures[index][5] *= -1;
                                GameCanvas.creatures[index][7] = (short) (3 * GameCanvas.timeScale);
                            }
                            // Knocked creatures get fields 5 and 6 doubled, state 6, and field 9
                            // set to 20 * timeScale, within 3 * radiusSq.
                            GameCanvas.creatures[index][5] *= 2;
                            GameCanvas.creatures[index][6] *= 2;
                            GameCanvas.creatures[index][8] = 6;
                            GameCanvas.creatures[index][9] = (short) (20 * GameCanvas.timeScale);
                        }
                        // State-1 creatures within 4 * radiusSq get fresh random values from the
                        // range in fishTypes[type][6..7]: field 5 with a random sign and then
                        // doubled, field 6 always negative.
                        if (GameCanvas.creatures[index][8] == 1 && distSq < 4 * radiusSq && GameCanvas.creatures[index][8] != 7) {
                            GameCanvas.creatures[index][5] = (short) GameMidlet.randomRange(GameCanvas.fishTypes[GameCanvas.creatures[index][4]][6], GameCanvas.fishTypes[GameCanvas.creatures[index][4]][7]);
                            if (GameMidlet.randomInt(2) == 0) {
                                GameCanvas.creatures[index][5] *= -1;
                            }
                            GameCanvas.creatures[index][6] = (short) (-GameMidlet.randomRange(GameCanvas.fishTypes[GameCanvas.creatures[index][4]][6], GameCanvas.fishTypes[GameCanvas.creatures[index][4]][7]));
                            GameCanvas.creatures[index][5] *= 2;
                            GameCanvas.creatures[index][8] = 6;
                            GameCanvas.creatures[index][9] = (short) (20 * GameCanvas.timeScale);
                        }
                    }
                }
            }
        }
        // A miss with weapons 1 to 9 sets achievementState[9][1] to 99999, but only while achievementState[9][0] is 0.
        if (GameCanvas.achievementState[9][0] == 0 && kills == 0 && weapon >= 1 && weapon <= 9) {
            GameCanvas.achievementState[9][1] = 99999;
        }
        return kills;
    }

    /**
     * Only ever writes 0 into GameMidlet.spriteInfo, for the entries tied to itemCounts slots 10, 11 and 12
     * when those counts are zero; entry 431 is cleared only when both slot 10 and slot 12 are
     * empty.
     */
    public static void unmarkToolSprites() {
        if (GameCanvas.itemCounts[10] == 0) {
            GameMidlet.spriteInfo[395] = 0;
        }
        if (GameCanvas.itemCounts[11] == 0) {
            GameMidlet.spriteInfo[407] = 0;
            GameMidlet.spriteInfo[443] = 0;
            GameMidlet.spriteInfo[455] = 0;
        }
        if (GameCanvas.itemCounts[12] == 0) {
            GameMidlet.spriteInfo[419] = 0;
        }
        if (GameCanvas.itemCounts[10] == 0 && GameCanvas.itemCounts[12] == 0) {
            GameMidlet.spriteInfo[431] = 0;
        }
    }

    /**
     * Tile bytes start at zero and the 20 chest slots start with state 0, which spawnChest
     * treats as free; chestsLeft is reset to chestQuota.
     */
    public static void initTiles() {
        GameCanvas.floorTiles = new byte[GameCanvas.rowWidth];
        GameCanvas.chests = new short[20][4];
        GameCanvas.chestsLeft = GameCanvas.chestQuota;
    }

    /**
     * Each tile byte packs a height in bits 4 and 5 (16, 32 or 48) and a kind in the low four
     * bits: 0 plain, 1 to 3 from the crit roll, 6 to 11 bonus, 12 and 13 special, 14 chest.
     * Placement loops only take tiles whose kind is 5 or less.
     */
    public static void generateTiles() {
        for (short column = 0; column < GameCanvas.rowWidth; column++) {
            // Height is 16, 32 or 48 for draws 0 to 2.
            GameCanvas.floorTiles[column] = (byte) ((GameMidlet.randomInt(3) + 1) * 16);
            // avoid equal heights next to each other
            if (column > 0 && column < GameCanvas.rowWidth - 1 && (GameCanvas.floorTiles[column] & 48) == (GameCanvas.floorTiles[column - 1] & 48)) {
                // (h % 48) + 16 rotates 16 to 32, 32 to 48 and 48 to 16, so one step always
                // differs from the left neighbour.
                GameCanvas.floorTiles[column] = (byte) ((GameCanvas.floorTiles[column] % 48) + 16);
            }
            // The row wraps, so the last tile must also differ from tile 0. Example: left 32,
            // first 16, last 16 rotates to 32, clashes with the left and rotates again to 48.
            if (column == GameCanvas.rowWidth - 1 && (GameCanvas.floorTiles[column] & 48) == (GameCanvas.floorTiles[0] & 48)) {
                GameCanvas.floorTiles[column] = (byte) ((GameCanvas.floorTiles[column] % 48) + 16);
                if ((GameCanvas.floorTiles[column] & 48) == (GameCanvas.floorTiles[column - 1] & 48)) {
                    GameCanvas.floorTiles[column] = (byte) ((GameCanvas.floorTiles[column] % 48) + 16);
                }
            }
            // decorationChance is a percentage; a hit adds 1 to 3 to the kind bits, which still counts
            // as free for later placement.
            if (((short) GameMidlet.randomInt(100)) < GameCanvas.decorationChance) {
                GameCanvas.floorTiles[column] = (byte) (GameCanvas.floorTiles[column] + (GameMidlet.randomInt(3) + 1));
            }
        }
        GameCanvas.bonusTileCount = (short) GameMidlet.randomRange(GameCanvas.minBonusTiles, GameCanvas.maxBonusTiles);
        short bonusKind = (short) GameMidlet.randomInt(6);
        for (short count = 0; count < GameCanvas.bonusTileCount; count++) {
            short tile;
            // Linear probe from a random column, wrapping by modulo, to the first tile of kind 5
            // or less; at least one such tile must exist or the loop does not end.
            for (tile = (short) GameMidlet.randomInt(GameCanvas.rowWidth); (GameCanvas.floorTiles[tile % GameCanvas.rowWidth] & 15) > 5; tile++) {
            }
            tile = (short) (tile % GameCanvas.rowWidth);
            // Height bits are kept and the kind becomes 6 + bonusKind, cycling through six kinds
            // from a random start.
            GameCanvas.floorTiles[tile] = (byte) (GameCanvas.floorTiles[tile] & 48);
            GameCanvas.floorTiles[tile] = (byte) (GameCanvas.floorTiles[tile] + (6 + bonusKind));
            bonusKind = (short) ((bonusKind + 1) % 6);
        }
        GameCanvas.specialTileCount = (short) GameMidlet.randomRange(GameCanvas.minSpecialTiles, GameCanvas.maxSpecialTiles);
        short specialKind = (short) GameMidlet.randomInt(2);
        for (short count = 0; count < GameCanvas.specialTileCount; count++) {
            short tile;
            for (tile = (short) GameMidlet.randomInt(GameCanvas.rowWidth); (GameCanvas.floorTiles[tile % GameCanvas.rowWidth] & 15) > 5; tile++) {
            }
            tile = (short) (tile % GameCanvas.rowWidth);
            GameCanvas.floorTiles[tile] = (byte) (GameCanvas.floorTiles[tile] & 48);
            // Special tiles alternate between kinds 12 and 13 from a random start.
            GameCanvas.floorTiles[tile] = (byte) (GameCanvas.floorTiles[tile] + ((byte) (12 + specialKind)));
            specialKind = (short) ((specialKind + 1) % 2);
        }
        GameCanvas.chestCount = (short) GameMidlet.randomRange(GameCanvas.minChests, GameCanvas.maxChests);
        // Capped at 19 so the free-slot scan in spawnChest always finds state 0 within the 20
        // slots.
        if (GameCanvas.chestCount > 19) {
            GameCanvas.chestCount = 19;
        }
        for (short count = 0; count < GameCanvas.chestCount; count++) {
            // State 0 marks the slot free for spawnChest's scan; each spawn here uses up one of
            // chestsLeft.
            GameCanvas.chests[count][2] = 0;
            GameLogic.spawnChest();
            GameCanvas.chestsLeft--;
        }
    }

    /**
     * Chest rows hold the tile column in field 0, a timer in field 1, a state in field 2 and a
     * value in field 3. The first slot with state 0 is filled, and only if its index is below
     * chestCount.
     */
    public static void spawnChest() {
        short slot = 0;
        while (GameCanvas.chests[slot][2] != 0) {
            slot = (short) (slot + 1);
        }
        if (slot < GameCanvas.chestCount) {
            // find a free tile, starting at a random column
            short start = (short) (GameMidlet.randomInt(GameCanvas.rowWidth) - 1);
            do {
                start = (short) (start + 1);
            } while ((GameCanvas.floorTiles[start % GameCanvas.rowWidth] & 15) > 5);
            short tile = (short) (start % GameCanvas.rowWidth);
            GameCanvas.floorTiles[tile] = (byte) (GameCanvas.floorTiles[tile] & 48);
            // Kind 14 is above 5, so no other placement can reuse this tile until updateChests
            // clears it.
            GameCanvas.floorTiles[tile] = (byte) (GameCanvas.floorTiles[tile] + 14);
            GameCanvas.chests[slot][0] = tile;
            GameCanvas.chests[slot][2] = 1;
            // State 1 with a timer of 10 * timeScale.
            GameCanvas.chests[slot][1] = (short) (10 * GameCanvas.timeScale);
            // Coin value is a multiple of 5 drawn from randomRange(minChestCoins / 5, maxChestCoins /
            // 5 + 1); with 20 and 40 the range is 4 to 9 before scaling by 5.
            short coins = (short) (GameMidlet.randomRange(GameCanvas.minChestCoins / 5, (GameCanvas.maxChestCoins / 5) + 1) * 5);
            // Roll bands out of 100: below chestBombChance gives items 1 to 9, the next chestSpecialChance
            // values give items 13 to 20, the next chestGemChance values give a gem, and the rest
            // give coins.
            short roll = (short) GameMidlet.randomInt(100);
            // values from 1000 are items, values from 2000 are gems, smaller ones are coins
            if (roll < GameCanvas.chestBombChance) {
                // Probes the nine items from a random start for shopStock bit 64, stopping once
                // tries reaches 50; if the item it ends on lacks the bit, coins are stored
                // instead.
                short item = (short) (GameMidlet.randomInt(9) - 1);
                short tries = (short) (item + 1);
                do {
                    item++;
                    if ((GameCanvas.shopStock[item % 9] & 64) == 64) {
                        break;
                    }
                    tries = (short) (tries + 1);
                } while (tries < 50);
                short itemId = (short) ((item % 9) + 1);
                if ((GameCanvas.shopStock[itemId - 1] & 64) == 64) {
                    GameCanvas.chests[slot][3] = (short) (itemId + (short) 1000);
                } else {
                    GameCanvas.chests[slot][3] = coins;
                }
            } else if (roll >= GameCanvas.chestBombChance && roll < GameCanvas.chestBombChance + GameCanvas.chestSpecialChance) {
                // Same probe over items 13 to 20, whose shopStock entries sit at indices 12 to 19.
                short item = (short) (GameMidlet.randomInt(8) - 1);
                short tries = (short) (item + 1);
                do {
                    item++;
                    if ((GameCanvas.shopStock[(item % 8) + 13 - 1] & 64) == 64) {
                        break;
                    }
                    tries = (short) (tries + 1);
                } while (tries < 50);
                short itemId = (short) ((item % 8) + 13);
                if ((GameCanvas.shopStock[itemId - 1] & 64) == 64) {
                    GameCanvas.chests[slot][3] = (short) (itemId + (short) 1000);
                } else {
                    GameCanvas.chests[slot][3] = coins;
                }
            } else if (roll < GameCanvas.chestBombChance + GameCanvas.chestSpecialChance || roll >= GameCanvas.chestBombChance + GameCanvas.chestSpecialChance + GameCanvas.chestGemChance) {
                GameCanvas.chests[slot][3] = coins;
            } else {
                // Gems are stored as 2000 + 0 to 4; when bits 4 to 6 of missionCode equal 0x30, the
                // gem whose number plus 1 equals the low nibble is moved to the next one.
                short gem = (short) GameMidlet.randomInt(5);
                if ((GameCanvas.missionCode & 0x70) == 48) {
                    if (gem + 1 == (GameCanvas.missionCode & 15)) {
                        gem = (short) ((gem + 1) % 5);
                    }
                }
                GameCanvas.chests[slot][3] = (short) (gem + (short) 2000);
            }
        }
    }

    /**
     * Runs each chest's timer and state: 1 becomes 2 when the timer ends, 2 becomes 4, 3 becomes
     * 5, and 4 or 5 frees the tile and respawns or ends in 6. Collection is tested only in state
     * 3.
     */
    public static void updateChests() {
        for (short index = 0; index < GameCanvas.chestCount; index++) {
            // State 6 is frozen; every other state counts down once per call.
            if (GameCanvas.chests[index][2] != 6) {
                GameCanvas.chests[index][1]--;
            }
            // While tutorialStep is nonzero, a timer outside state 1 that falls below 2 * timeScale is
            // raised by 10.
            if (GameCanvas.chests[index][1] < 2 * GameCanvas.timeScale && GameCanvas.chests[index][2] != 1 && GameCanvas.tutorialStep != 0) {
                GameCanvas.chests[index][1] = (short) (GameCanvas.chests[index][1] + 10);
            }
            if (GameCanvas.chests[index][2] == 3) {
                // Height grows with elapsed time: with timeScale 1 and timer 80, (100 - 80) * 4 /
                // (2 * 1) = 40.
                short height = (short) ((100 * GameCanvas.timeScale - GameCanvas.chests[index][1]) * scaleFactor / (scaleDivisor * GameCanvas.timeScale));
                short focusX = (short) (GameCanvas.playerX + (GameCanvas.riderAnchorX * scaleFactor / scaleDivisor));
                // Chest x is column * tileWidth, compared with the scaled player x and wrapped
                // once across the map.
                short distance = (short) (GameCanvas.chests[index][0] * GameCanvas.tileWidth - focusX);
                if (distance > GameCanvas.mapWidth / 2) {
                    distance = (short) (distance - GameCanvas.mapWidth);
                }
                if (distance < (-GameCanvas.mapWidth) / 2) {
                    distance = (short) (distance + GameCanvas.mapWidth);
                }
                // collected when close enough to the player
                if (height > GameCanvas.waterDepth && distance < 12 * scaleFactor / scaleDivisor && distance > -(12 * scaleFactor / scaleDivisor)) {
                    GameMidlet.playTrack(23);
                    GameCanvas.chests[index][2] = 5;
                    GameCanvas.chests[index][1] = 0;
                    if (GameCanvas.tutorialStep == 20) {
                        GameCanvas.stepCounter = 1;
                    }
                    // Values below 1000 are coins and go to both bonus and chestMoney.
                    if (GameCanvas.chests[index][3] < 1000) {
                        GameCanvas.bonus += GameCanvas.chests[index][3];
                        GameCanvas.chestMoney += GameCanvas.chests[index][3];
                    } else if (GameCanvas.chests[index][3] < 2000) {
                        // Items 1 to 3 add 10, 4 to 6 add 8, 7 to 9 add 5 and 13 upward add 1,
                        // matching the pack sizes used in autoBuySupplies and the divisors in
                        // computeCargoWeight.
                        if (GameCanvas.chests[index][3] - 1000 >= 1 && GameCanvas.chests[index][3] - 1000 <= 3) {
                            GameCanvas.itemCounts[GameCanvas.chests[index][3] - 1000] += 10;
                        }
                        if (GameCanvas.chests[index][3] - 1000 >= 4 && GameCanvas.chests[index][3] - 1000 <= 6) {
                            GameCanvas.itemCounts[GameCanvas.chests[index][3] - 1000] += 8;
                        }
                        if (GameCanvas.chests[index][3] - 1000 >= 7 && GameCanvas.chests[index][3] - 1000 <= 9) {
                            GameCanvas.itemCounts[GameCanvas.chests[index][3] - 1000] += 5;
                        }
                        if (GameCanvas.chests[index][3] - 1000 >= 13) {
                            GameCanvas.itemCounts[GameCanvas.chests[index][3] - 1000]++;
                        }
                        // An item pickup clears warningTimer and roundState only when warningTimer is
                        // between 0 and 120 * timeScale, frameCounter is past 50 * timeScale and
                        // roundState is 2.
                        if (GameCanvas.warningTimer < 120 * GameCanvas.timeScale && GameCanvas.warningTimer > 0 && GameCanvas.frameCounter > 50 * GameCanvas.timeScale && GameCanvas.roundState == 2) {
                            GameCanvas.warningTimer = 0;
                            GameCanvas.roundState = 0;
                        }
                    } else {
                        // Gem g is worth (g + 2) * gemValueScale, so gem 0 gives 2 * gemValueScale and gem 4
                        // gives 6 * gemValueScale.
                        GameCanvas.bonus += (GameCanvas.chests[index][3] - 2000 + 2) * GameCanvas.gemValueScale;
                        GameCanvas.chestMoney += (GameCanvas.chests[index][3] - 2000 + 2) * GameCanvas.gemValueScale;
                        if ((GameCanvas.missionCode & 0x70) == 48 && (GameCanvas.missionCode & 15) == GameCanvas.chests[index][3] - 2000 + 1) {
                            GameCanvas.bonus += GameCanvas.missionReward;
                            GameCanvas.missionTimer = 30;
                            setPlayerReaction((short) 7);
                        }
                    }
                }
            }
            if (GameCanvas.chests[index][1] <= 0) {
                if (GameCanvas.chests[index][2] == 1) {
                    GameCanvas.chests[index][2] = 2;
                    // State 2 lasts (chestLifetime - 10 + randomInt(20)) * timeScale.
                    GameCanvas.chests[index][1] = (short) ((GameCanvas.chestLifetime - 10 + GameMidlet.randomInt(20)) * GameCanvas.timeScale);
                } else if (GameCanvas.chests[index][2] == 2 || GameCanvas.chests[index][2] == 3) {
                    if (GameCanvas.chests[index][2] == 2) {
                        GameCanvas.chests[index][2] = 4;
                    }
                    if (GameCanvas.chests[index][2] == 3) {
                        GameCanvas.chests[index][2] = 5;
                    }
                    // States 4 and 5 both last 16 * timeScale.
                    GameCanvas.chests[index][1] = (short) (16 * GameCanvas.timeScale);
                } else if (GameCanvas.chests[index][2] == 4 || GameCanvas.chests[index][2] == 5) {
                    // Clears the kind bits so the tile is free again while keeping its height.
                    GameCanvas.floorTiles[GameCanvas.chests[index][0]] = (byte) (GameCanvas.floorTiles[GameCanvas.chests[index][0]] & 48);
                    // Collected chests (state 5) end in state 6 once chestsLeft is used up;
                    // state 4, or any state while chests remain, frees the slot and refills it at
                    // once through spawnChest.
                    if (GameCanvas.chestsLeft <= 0 && GameCanvas.chests[index][2] != 4) {
                        GameCanvas.chests[index][2] = 6;
                    } else {
                        GameCanvas.chests[index][2] = 0;
                        GameLogic.spawnChest();
                    }
                }
            }
        }
    }

    /**
     * Each dialog line is two bytes, layout and placement, at 2 * dialogLine in the text row for
     * the one-based id dialogSequence[dialogIndex]. A layout of 64 moves on to the next dialog's
     * first line; false is returned once dialogIndex reaches dialogCount.
     */
    public static boolean nextDialogLine() {
        boolean more = true;
        int textIndex = GameCanvas.dialogSequence[GameCanvas.dialogIndex] - 1;
        byte layout = GameCanvas.levelTexts[textIndex][GameCanvas.dialogLine * 2];
        byte placement = GameCanvas.levelTexts[textIndex][(GameCanvas.dialogLine * 2) + 1];
        // 64 marks the end of the current dialog
        if (layout == 64) {
            GameCanvas.dialogIndex++;
            GameCanvas.dialogLine = 0;
            if (GameCanvas.dialogIndex >= GameCanvas.dialogCount) {
                more = false;
            } else {
                GameCanvas.dialogGroup = 0;
                textIndex = GameCanvas.dialogSequence[GameCanvas.dialogIndex];
                // dialogGroup follows the one-based id: 2 to 7 and 29 to 58 give 1, 8 to 12 give
                // 2, 13 to 22 and 68 to 72 give 4, 23 to 28 give 6, 59 to 62 give 7, 63 to 67 give
                // 3, 73 to 77 give 5, and the rest give 0; id 65 gives 3.
                if (textIndex >= 2 && textIndex < 8) {
                    GameCanvas.dialogGroup = 1;
                }
                if (textIndex >= 8 && textIndex < 13) {
                    GameCanvas.dialogGroup = 2;
                }
                if (textIndex >= 13 && textIndex < 23) {
                    GameCanvas.dialogGroup = 4;
                }
                if (textIndex >= 23 && textIndex < 29) {
                    GameCanvas.dialogGroup = 6;
                }
                if (textIndex >= 29 && textIndex < 59) {
                    GameCanvas.dialogGroup = 1;
                }
                if (textIndex >= 59 && textIndex < 63) {
                    GameCanvas.dialogGroup = 7;
                }
                if (textIndex >= 63 && textIndex < 68) {
                    GameCanvas.dialogGroup = 3;
                }
                if (textIndex >= 68 && textIndex < 73) {
                    GameCanvas.dialogGroup = 4;
                }
                if (textIndex >= 73 && textIndex < 78) {
                    GameCanvas.dialogGroup = 5;
                }
                if (textIndex >= 78) {
                    GameCanvas.dialogGroup = 0;
                }
                // Back to a zero-based row before reading the first line's two bytes.
                textIndex--;
                layout = GameCanvas.levelTexts[textIndex][0];
                placement = GameCanvas.levelTexts[textIndex][1];
            }
        }
        // Layout bits: the low three bits are a one-based offset added to textOffsets[row], bit 3
        // swaps the A and B roles, and bit 4 adds 16 to the fixed position. Placement bits: 0 and
        // 1 give a position, 2 and 3 and also 4 and 5 give two status values, and bit 6 suppresses
        // the +16.
        int textOffset = (layout & 7) - 1;
        int swapped = layout & 8;
        int shift = layout & 16;
        int position = placement & 3;
        int lowBits = placement & 12;
        int highBits = placement & 48;
        int noExtraShift = placement & 64;
        String text = GameMidlet.getString(GameCanvas.textOffsets[textIndex] + textOffset);
        // Display time is half the text length times timeScale: 40 characters at timeScale 2
        // gives 40.
        GameCanvas.dialogLineTime = text.length() * GameCanvas.timeScale / 2;
        GameCanvas.dialogPanel = null;
        // A new layout is built for every line, replacing the previous one.
        GameCanvas.dialogPanel = ScreenPainter.createTextLayout(GameCanvas.dialogWidth, GameCanvas.dialogHeight, 0, 193, 0);
        ScreenPainter.setScrollSpeeds(GameCanvas.dialogPanel, 0, 0);
        ScreenPainter.addTextItem(GameCanvas.dialogPanel, text, GameCanvas.dialogStyle);
        // Unswapped, A is 4 or 20 and B is the position, with position 1 raised to 17 unless bit 6
        // is set; swapped, the two are exchanged and so are the status values.
        if (swapped == 0) {
            GameCanvas.dialogPosA = 4 + shift;
            GameCanvas.dialogPosB = position;
            if (GameCanvas.dialogPosB == 1 && noExtraShift == 0) {
                GameCanvas.dialogPosB += 16;
            }
            GameCanvas.baseStatusA = highBits / 16;
            GameCanvas.baseStatusB = lowBits / 4;
        } else {
            GameCanvas.dialogPosB = 4 + shift;
            GameCanvas.dialogPosA = position;
            GameCanvas.baseStatusA = lowBits / 4;
            GameCanvas.baseStatusB = highBits / 16;
        }
        GameCanvas.dialogSwapped = swapped;
        GameCanvas.dialogPosACopy = GameCanvas.dialogPosA;
        GameCanvas.dialogPosBCopy = GameCanvas.dialogPosB;
        // Advances so the next call reads the following byte pair.
        GameCanvas.dialogLine++;
        return more;
    }

    /**
     * dialogSequence, dialogCount and levelTexts must already be loaded, since the first line is
     * decoded immediately.
     */
    public static void startDialog() {
        GameCanvas.dialogLine = 0;
        GameCanvas.dialogIndex = 0;
        GameLogic.nextDialogLine();
    }

    /**
     * Per-item arrays are indexed by item number, shopStock by item - 1; the purchase stack holds
     * 100 entries and inventory 21.
     */
    public static void initShop() {
        GameCanvas.shopStock = new byte[21];
        GameCanvas.purchaseStack = new byte[100];
        GameCanvas.itemPrices = new short[27];
        GameCanvas.itemWeights = new short[22];
        GameCanvas.inventory = new short[21];
        GameCanvas.shopSelection = new short[3];
        GameCanvas.shopList = new short[27];
        GameCanvas.purchaseStackSize = 0;
        GameCanvas.inventoryCount = 0;
        GameCanvas.resetShopState();
    }

    /**
     * Lists items 1 to 20 whose shopStock has bit 32 set, except item 10, then appends the fixed
     * entries 43, 40, 42 and 41; at most 23 entries, within the 27 allocated.
     */
    public static void buildShopList() {
        for (short index = 0; index < 26; index++) {
            GameCanvas.shopList[index] = 0;
        }
        GameCanvas.shopListSize = 0;
        for (short item = 1; item < 21; item++) {
            if ((GameCanvas.shopStock[item - 1] & 32) != 0 && item != 10) {
                GameCanvas.shopList[GameCanvas.shopListSize] = item;
                GameCanvas.shopListSize++;
            }
        }
        GameCanvas.shopList[GameCanvas.shopListSize] = (short) 43;
        GameCanvas.shopListSize++;
        GameCanvas.shopList[GameCanvas.shopListSize] = (short) 40;
        GameCanvas.shopListSize++;
        GameCanvas.shopList[GameCanvas.shopListSize] = (short) 42;
        GameCanvas.shopListSize++;
        GameCanvas.shopList[GameCanvas.shopListSize] = (short) 41;
        GameCanvas.shopListSize++;
    }

    /**
     * Three rounds raise the summed counts of items 1 to 9 to at least 30, 60 and then 90. Each
     * pass from item 9 down buys one pack of every item with stock, weight room under cargoCapacity and
     * price within budget, and after each round one unit of each eligible item from 20 down to 11
     * is bought and charged to bonus.
     */
    public static void autoBuySupplies() {
        short total = 0;
        short budget = 9999;
        for (short round = 1; round <= 3; round++) {
            // buy supplies until the first nine items reach 30 per round
            while (total < 30 * round) {
                // Recounts from itemCounts on every pass, so counts gained elsewhere also count
                // toward the target.
                total = 0;
                for (short item = 1; item <= 9; item++) {
                    total = (short) (total + GameCanvas.itemCounts[item]);
                }
                if (total < 30 * round) {
                    boolean bought = false;
                    for (short item = 9; item >= 1; item--) {
                        // The low five bits of shopStock are the stock count; itemWeights[item] is
                        // the weight added per pack.
                        if ((GameCanvas.shopStock[item - 1] & 31) > 0 && GameCanvas.itemWeights[item] + GameCanvas.currentWeight <= GameCanvas.cargoCapacity && budget >= GameCanvas.itemPrices[item]) {
                            bought = true;
                            // Pack sizes are 10 for items 1 to 6 except 4 to 6, which get 8, and 5
                            // for items 7 to 9.
                            short packSize = 10;
                            if (item >= 7) {
                                packSize = 5;
                            } else if (item >= 4) {
                                packSize = 8;
                            }
                            // Inventory entries pack the item id in the low byte and the count
                            // times 256 above it; the last matching entry wins.
                            short slot = GameCanvas.inventoryCount;
                            for (short index = 0; index < GameCanvas.inventoryCount; index++) {
                                if (GameCanvas.inventory[index] % 256 == item) {
                                    slot = index;
                                }
                            }
                            if (slot < GameCanvas.inventoryCount) {
                                // Example: item 4 bought twice becomes 4 + 256 * 16 = 4100.
                                GameCanvas.inventory[slot] += (short) (256 * packSize);
                            } else {
                                GameCanvas.inventory[GameCanvas.inventoryCount] = (short) (item + 256 * packSize);
                                GameCanvas.inventoryCount++;
                            }
                            GameCanvas.itemCounts[item] += packSize;
                            GameCanvas.currentWeight += GameCanvas.itemWeights[item];
                            // Every purchase is recorded so popStack can return items in reverse
                            // order.
                            GameLogic.pushStack((byte) item);
                            GameCanvas.shopStock[item - 1]--;
                        }
                    }
                    // Setting total to 9999 ends this round, and because it stays above 60 and 90,
                    // the later rounds skip their supply loops as well.
                    if (!bought) {
                        total = 9999;
                    }
                }
            }
            // Items 11 to 20 are bought one unit each per round, with the price taken from both
            // bonus and budget.
            for (short item = 20; item >= 11; item--) {
                if ((GameCanvas.shopStock[item - 1] & 31) > 0 && GameCanvas.itemWeights[item] + GameCanvas.currentWeight <= GameCanvas.cargoCapacity && budget >= GameCanvas.itemPrices[item]) {
                    GameCanvas.bonus -= GameCanvas.itemPrices[item];
                    budget = (short) (budget - GameCanvas.itemPrices[item]);
                    short slot = GameCanvas.inventoryCount;
                    for (short index = 0; index < GameCanvas.inventoryCount; index++) {
                        if ((GameCanvas.inventory[index] % 256) == item) {
                            slot = index;
                        }
                    }
                    if (slot < GameCanvas.inventoryCount) {
                        GameCanvas.inventory[slot] += 256;
                    } else {
                        GameCanvas.inventory[GameCanvas.inventoryCount] = (short) (item + 256);
                        GameCanvas.inventoryCount++;
                    }
                    GameCanvas.itemCounts[item]++;
                    GameCanvas.currentWeight += GameCanvas.itemWeights[item];
                    GameLogic.pushStack((byte) item);
                    GameCanvas.shopStock[item - 1]--;
                }
            }
        }
    }

    /**
     * No bound check: more than 100 pushes overruns purchaseStack and throws
     * ArrayIndexOutOfBoundsException.
     */
    public static void pushStack(byte item) {
        GameCanvas.purchaseStack[GameCanvas.purchaseStackSize] = item;
        GameCanvas.purchaseStackSize++;
    }

    /**
     * Popping an empty stack makes the size -1 and throws ArrayIndexOutOfBoundsException, leaving
     * the size negative.
     */
    public static byte popStack() {
        GameCanvas.purchaseStackSize--;
        return GameCanvas.purchaseStack[GameCanvas.purchaseStackSize];
    }

    /**
     * Slots below slotLimit use string 3 + slot in the enabled style, the others use string 10 in
     * the disabled style, both padded with a space on each side; the scroll offset is 2 scaled
     * units, 4 by default.
     */
    public static void buildBoatLabel(int slot) {
        GameCanvas.labelPanel = null;
        GameCanvas.labelPanel = ScreenPainter.createTextLayout(GameCanvas.labelWidth, GameCanvas.labelHeight, 5, 0, 0);
        ScreenPainter.setScrollSpeeds(GameCanvas.labelPanel, 2 * scaleFactor / scaleDivisor, 0);
        if (slot < GameCanvas.slotLimit) {
            GameCanvas.labelText = " " + GameMidlet.getString(3 + slot) + " ";
            ScreenPainter.addTextItem(GameCanvas.labelPanel, GameCanvas.labelText, GameCanvas.labelStyle);
        } else {
            GameCanvas.labelText = " " + GameMidlet.getString(10) + " ";
            ScreenPainter.addTextItem(GameCanvas.labelPanel, GameCanvas.labelText, GameCanvas.disabledStyle);
        }
    }

    /**
     * Six rows of six values, where column 0 rises from 400 to 800 and the other columns also grow
     * from row to row.
     */
    public static void initLevelTable() {
        GameCanvas.levelTable = new short[6][6];
        GameCanvas.levelTable[0][0] = 400;
        GameCanvas.levelTable[0][1] = 20;
        GameCanvas.levelTable[0][2] = 25;
        GameCanvas.levelTable[0][5] = 10;
        GameCanvas.levelTable[0][3] = 15;
        GameCanvas.levelTable[0][4] = 50;
        GameCanvas.levelTable[1][0] = 450;
        GameCanvas.levelTable[1][1] = 27;
        GameCanvas.levelTable[1][2] = 33;
        GameCanvas.levelTable[1][5] = 25;
        GameCanvas.levelTable[1][3] = 25;
        GameCanvas.levelTable[1][4] = 60;
        GameCanvas.levelTable[2][0] = 525;
        GameCanvas.levelTable[2][1] = 35;
        GameCanvas.levelTable[2][2] = 45;
        GameCanvas.levelTable[2][5] = 45;
        GameCanvas.levelTable[2][3] = 35;
        GameCanvas.levelTable[2][4] = 75;
        GameCanvas.levelTable[3][0] = 600;
        GameCanvas.levelTable[3][1] = 43;
        GameCanvas.levelTable[3][2] = 55;
        GameCanvas.levelTable[3][5] = 65;
        GameCanvas.levelTable[3][3] = 50;
        GameCanvas.levelTable[3][4] = 90;
        GameCanvas.levelTable[4][0] = 700;
        GameCanvas.levelTable[4][1] = 50;
        GameCanvas.levelTable[4][2] = 65;
        GameCanvas.levelTable[4][5] = 75;
        GameCanvas.levelTable[4][3] = 75;
        GameCanvas.levelTable[4][4] = 110;
        GameCanvas.levelTable[5][0] = 800;
        GameCanvas.levelTable[5][1] = 58;
        GameCanvas.levelTable[5][2] = 80;
        GameCanvas.levelTable[5][5] = 80;
        GameCanvas.levelTable[5][3] = 100;
        GameCanvas.levelTable[5][4] = 135;
    }

    /**
     * Turns counts back into whole packs with the divisors 10, 8 and 5 and multiplies by each
     * item's pack weight; partial packs drop out, so 25 of item 2 counts as 2 packs. Items 10 to
     * 20 count per unit.
     */
    public static short computeCargoWeight() {
        short total = 0;
        for (short i = 1; i < 21; i++) {
            if (i >= 1 && i <= 3) {
                total += (short) (GameCanvas.itemCounts[i] / 10 * GameCanvas.itemWeights[i]);
            } else if (i >= 4 && i <= 6) {
                total += (short) (GameCanvas.itemCounts[i] / 8 * GameCanvas.itemWeights[i]);
            } else if (i >= 7 && i <= 9) {
                total += (short) (GameCanvas.itemCounts[i] / 5 * GameCanvas.itemWeights[i]);
            } else {
                total += (short) (GameCanvas.itemCounts[i] * GameCanvas.itemWeights[i]);
            }
        }
        return total;
    }

    public static void loadBoatStats(short boatNumber) {
        // boatStats holds three values per stage type: a gauge base, the cargoCapacity cap and a
        // stamina bonus.
        short boatType = (short) getBoatType(boatNumber);
        // Example: type 2 with a gauge base of 40 gives maxSpeed 600, gain 40, drain 600 / 10 =
        // 60, and resistance 40.
        GameCanvas.maxSpeed = (short) (400 + GameCanvas.boatStats[boatType * 3] * 5);
        GameCanvas.acceleration = (short) (GameCanvas.maxSpeed / 15);
        GameCanvas.braking = (short) (GameCanvas.maxSpeed / (8 + boatType));
        GameCanvas.resistance = (short) (20 + boatType * 10);
        GameCanvas.staminaMax = (short) (50 + GameCanvas.boatStats[boatType * 3 + 2]);
        GameCanvas.cargoCapacity = (short) GameCanvas.boatStats[boatType * 3 + 1];
        // Drain is 4 - resistance / 25: type 0 gives 4 and type 3 gives 2; from type 13 the result
        // goes negative and is clamped to 0.
        GameCanvas.glideDrag = (short) (4 - GameCanvas.resistance / 25);
        if (GameCanvas.glideDrag < 0) {
            GameCanvas.glideDrag = 0;
        }
    }

    /**
     * Level indexes boatTypes directly, so it must lie within that array.
     */
    public static byte getBoatType(short boatNumber) {
        return GameCanvas.boatTypes[boatNumber];
    }

    public static short getBoatLimit(short boatNumber) {
        return (short) GameCanvas.boatLimits[getBoatType(boatNumber)];
    }

    /**
     * Sets entry 11 of the 12-entry GameMidlet.spriteInfo record 144 + slot; slots 0, 4 and 8 also set the
     * next record, and slots above 8 are ignored.
     */
    public static void markBoatSprites(short boat) {
        if (boat <= 8) {
            GameMidlet.spriteInfo[(144 + boat) * 12 + 11] = 1;
            if (boat == 0 || boat == 4 || boat == 8) {
                GameMidlet.spriteInfo[(144 + boat + 1) * 12 + 11] = 1;
            }
        }
    }

    /*
    * Runs the game rules and persistence as static methods that read and write the shared fields of
    * GameCanvas and the record and stream helpers of GameMidlet. saveProgress and loadProgress move a
    * fixed-layout progress record to and from record 3, and they must handle the same fields in the
    * same order and widths because the record carries no field tags. updateRival steers and moves the
    * rival along a circular track, using findTargetOffset to choose where to head, and it drives the
    * trackItems cell states: countdown values below 64, 127 for a ready item, and 64 to 126 while a
    * collected item fades. It may end the race (raceState 5). The pick methods share one
    * no-repeat deck pattern over deck arrays that saveProgress persists, so used entries survive
    * across sessions, while generateTrack, initStyles and cacheSpriteSizes prepare tiles, styles and
    * sprite sizes.
    */

    /** Writes the saved progress to record 3. */
    public static void saveProgress() {
        // Any exception skips the remaining writes and the commit, and nothing is reported to the
        // caller.
        try {
            // The writes below go straight to GameMidlet.writer, so resetWriteBuffer has to leave that
            // stream ready first.
            GameMidlet.resetWriteBuffer();
            // The record holds a short, three bytes, six ints, a byte, 7 ints, a byte, 30 ints, 50
            // deck bytes and 30 achievement ints, which is 2 + 3 + 24 + 1 + 28 + 1 + 120 + 50 +
            // 120 = 349 bytes. loadProgress reads exactly this sequence.
            GameMidlet.writer.writeShort(GameCanvas.islandReached);
            GameMidlet.writer.writeByte(GameCanvas.campaignSaved);
            // currentWorld and currentStage are narrowed to one byte, so only their low 8 bits are
            // stored.
            GameMidlet.writer.writeByte((byte) GameCanvas.currentWorld);
            GameMidlet.writer.writeByte((byte) GameCanvas.currentStage);
            GameMidlet.writer.writeInt(GameCanvas.campaignMoney);
            GameMidlet.writer.writeInt(GameCanvas.campaignTime);
            GameMidlet.writer.writeInt(GameCanvas.bestMoney);
            GameMidlet.writer.writeInt(GameCanvas.bestScore);
            GameMidlet.writer.writeInt(GameCanvas.bestGap);
            GameMidlet.writer.writeInt(GameCanvas.bestTimedRecord);
            GameMidlet.writer.writeByte(GameCanvas.bestTimedSlot);
            for (int i = 0; i < 7; i++) {
                GameMidlet.writer.writeInt(GameCanvas.timedRecords[i]);
            }
            // Only the low 8 bits of unlockedBoats are written; loadProgress widens the byte back
            // with a cast.
            GameMidlet.writer.writeByte(GameCanvas.unlockedBoats);
            for (int i = 0; i < GameCanvas.ISLANDS * GameCanvas.STAGES; i++) {
                GameMidlet.writer.writeInt(GameCanvas.stageRecords[i]);
            }
            // The six decks are stored in this order, 10, 5, 5, 5, 5 and 20 entries, so the draw
            // methods resume with the same used entries after a reload.
            for (int i = 0; i < 10; i++) {
                GameMidlet.writer.writeByte(GameCanvas.eventDeck[i]);
            }
            for (int i = 0; i < 5; i++) {
                GameMidlet.writer.writeByte(GameCanvas.bonusDeck[i]);
            }
            for (int i = 0; i < 5; i++) {
                GameMidlet.writer.writeByte(GameCanvas.weatherDeck[i]);
            }
            for (int i = 0; i < 5; i++) {
                GameMidlet.writer.writeByte(GameCanvas.opponentDeck[i]);
            }
            for (int i = 0; i < 5; i++) {
                GameMidlet.writer.writeByte(GameCanvas.courseDeck[i]);
            }
            for (int i = 0; i < 20; i++) {
                GameMidlet.writer.writeByte(GameCanvas.questionDeck[i]);
            }
            for (int i = 0; i < GameCanvas.ACHIEVEMENTS; i++) {
                // Each achievement row is stored as two ints, index 0 first and then index 1.
                GameMidlet.writer.writeInt(GameCanvas.achievementState[i][0]);
                GameMidlet.writer.writeInt(GameCanvas.achievementState[i][1]);
            }
            // The commit happens only after every write has succeeded, so an exception part way
            // through commits nothing.
            GameMidlet.flushWriteBuffer(3);
            // Both the output and input stream fields are cleared so that the next record
            // operation starts from fresh streams.
            GameMidlet.writeBuffer = null;
            GameMidlet.writer = null;
            GameMidlet.readBuffer = null;
            GameMidlet.reader = null;
        } catch (Exception e) {}
    }

    /** Reads the saved progress from record 3, or sets the defaults when there is none. */
    public static void loadProgress() {
        try {
            // When there is no record, only the scalar fields and timedRecords are reset. The
            // decks, stageRecords and achievementState keep whatever they already held.
            if (GameMidlet.recordExists(3)) {
                // openReadBuffer has to position GameMidlet.reader at the start of record 3 for the
                // reads below.
                GameMidlet.openReadBuffer(3);
                // The reads mirror saveProgress exactly, so adding or reordering a field means
                // changing both methods, and a record written with the old layout would then be
                // misread.
                GameCanvas.islandReached = GameMidlet.reader.readShort();
                GameCanvas.campaignSaved = GameMidlet.reader.readByte();
                // readByte sign-extends, so a stored byte of 200 comes back as -56.
                GameCanvas.currentWorld = GameMidlet.reader.readByte();
                GameCanvas.currentStage = GameMidlet.reader.readByte();
                GameCanvas.campaignMoney = GameMidlet.reader.readInt();
                GameCanvas.campaignTime = GameMidlet.reader.readInt();
                GameCanvas.bestMoney = GameMidlet.reader.readInt();
                GameCanvas.bestScore = GameMidlet.reader.readInt();
                GameCanvas.bestGap = GameMidlet.reader.readInt();
                GameCanvas.bestTimedRecord = GameMidlet.reader.readInt();
                GameCanvas.bestTimedSlot = GameMidlet.reader.readByte();
                for (int i = 0; i < 7; i++) {
                    GameCanvas.timedRecords[i] = GameMidlet.reader.readInt();
                }
                // The unlockedBoats byte is read as signed and then widened into the short field.
                GameCanvas.unlockedBoats = (short) GameMidlet.reader.readByte();
                for (int i = 0; i < GameCanvas.ISLANDS * GameCanvas.STAGES; i++) {
                    GameCanvas.stageRecords[i] = GameMidlet.reader.readInt();
                }
                for (int i = 0; i < 10; i++) {
                    GameCanvas.eventDeck[i] = GameMidlet.reader.readByte();
                }
                for (int i = 0; i < 5; i++) {
                    GameCanvas.bonusDeck[i] = GameMidlet.reader.readByte();
                }
                for (int i = 0; i < 5; i++) {
                    GameCanvas.weatherDeck[i] = GameMidlet.reader.readByte();
                }
                for (int i = 0; i < 5; i++) {
                    GameCanvas.opponentDeck[i] = GameMidlet.reader.readByte();
                }
                for (int i = 0; i < 5; i++) {
                    GameCanvas.courseDeck[i] = GameMidlet.reader.readByte();
                }
                for (int i = 0; i < 20; i++) {
                    GameCanvas.questionDeck[i] = GameMidlet.reader.readByte();
                }
                for (int i = 0; i < GameCanvas.ACHIEVEMENTS; i++) {
                    GameCanvas.achievementState[i][0] = GameMidlet.reader.readInt();
                    GameCanvas.achievementState[i][1] = GameMidlet.reader.readInt();
                }
                // The streams are cleared only after a full read. If an exception ends the read
                // early, the fields read so far keep their new values and the rest keep their old
                // ones.
                GameMidlet.writeBuffer = null;
                GameMidlet.writer = null;
                GameMidlet.readBuffer = null;
                GameMidlet.reader = null;
            } else {
                // The defaults for a fresh game are unlockedBoats 1 and islandReached 1, with every
                // other scalar set to zero.
                GameCanvas.campaignSaved = 0;
                GameCanvas.unlockedBoats = 1;
                GameCanvas.islandReached = 1;
                GameCanvas.currentWorld = 0;
                GameCanvas.currentStage = 0;
                GameCanvas.campaignMoney = 0;
                GameCanvas.campaignTime = 0;
                GameCanvas.bestMoney = 0;
                GameCanvas.bestScore = 0;
                GameCanvas.bestGap = 0;
                GameCanvas.bestTimedRecord = 0;
                GameCanvas.bestTimedSlot = 0;
                for (int i = 0; i < 7; i++) {
                    GameCanvas.timedRecords[i] = 0;
                }
            }
        } catch (Exception e) {}
    }

    /** Builds the title panel and the result message panel. */
    public static void showResultPanels(int titleIndex, int resultType) {
        GameCanvas.titlePanel = null;
        GameCanvas.titlePanel = ScreenPainter.createTextLayout(GameCanvas.titlePanelWidth, GameCanvas.titlePanelHeight, 5, 0, 20);
        // Each spacing is 2 * scaleFactor / scaleDivisor, which is 4 with the current scale
        // fields, so the title sits below two gaps of 4.
        ScreenPainter.setScrollSpeeds(GameCanvas.titlePanel, 2 * scaleFactor / scaleDivisor, 0);
        ScreenPainter.setScrollSpeeds(GameCanvas.titlePanel, 2 * scaleFactor / scaleDivisor, 0);
        // The title text id is 60 + titleIndex, padded with one space on each side. The same
        // string stays in message and is shown again in the message panel when no case below
        // replaces it.
        String message = " " + GameMidlet.getString(60 + titleIndex) + " ";
        ScreenPainter.addTextItem(GameCanvas.titlePanel, message, GameCanvas.titleStyle);
        GameCanvas.messagePanel = null;
        GameCanvas.messagePanel = ScreenPainter.createTextLayout(GameCanvas.messagePanelWidth, GameCanvas.messagePanelHeight, 5, 0, 20);
        ScreenPainter.setScrollSpeeds(GameCanvas.messagePanel, 2 * scaleFactor / scaleDivisor, 0);
        // resultStage is 0 by default, currentStage for result types 1 and 2, and 1 to 5 for types
        // 12 to 16; for example, type 14 gives 14 + 1 - 12 = 3.
        GameCanvas.resultStage = 0;
        if (resultType == 1 || resultType == 2) {
            GameCanvas.resultStage = GameCanvas.currentStage;
        }
        if (resultType >= 12 && resultType <= 16) {
            GameCanvas.resultStage = resultType + 1 - 12;
            // Result types 12 to 16 map to the text ids 65592 to 65596 in order.
            message = " " + GameMidlet.getString(65592 + resultType - 12) + " ";
        }
        // Type 0 gets its own line in warningStyle. Every other type uses messageStyle, and types
        // with no case here, such as 4 or 10, show the title text built above.
        if (resultType == 0) {
            String line = " " + GameMidlet.getString(56) + " ";
            ScreenPainter.addTextItem(GameCanvas.messagePanel, line, GameCanvas.warningStyle);
        } else {
            if (resultType == 7) {
                message = " " + GameMidlet.getString(55) + " ";
            }
            if (resultType == 1) {
                message = " " + GameMidlet.getString(65598) + " ";
            }
            if (resultType == 2) {
                message = " " + GameMidlet.getString(65591) + " ";
            }
            if (resultType == 3) {
                message = " " + GameMidlet.getString(65597) + " ";
            }
            if (resultType == 9) {
                message = " " + GameMidlet.getString(65589) + " ";
            }
            if (resultType == 8) {
                message = " " + GameMidlet.getString(65590) + " ";
            }
            ScreenPainter.addTextItem(GameCanvas.messagePanel, message, GameCanvas.messageStyle);
        }
    }

    /** Counts the entries of a row up to its -1 terminator. */
    public static int countEntries(int row) {
        int count;
        // The row must contain a -1, or the scan runs past the end of the row and throws
        // ArrayIndexOutOfBoundsException. For example, {4, 7, -1} gives 2, and a row starting with
        // -1 gives 0.
        for (count = 0; GameCanvas.entryLists[row][count] != -1; count++) {}
        return count;
    }

    /**
     * Applies the stage outcome, but only when column 2 of the selected stage's islandTable row is
     * 1 or 2. The outcome checks are not exclusive: outcome 1 both clears the stage totals and
     * recomputes campaignLevel. The restart and continue flags are checked afterwards, so a bonus
     * outcome together with continueRequested ends with GameCanvas.setGameState(96) called last.
     */
    public static void finishStage() {
        GameCanvas.quotaBannerX = 0;
        GameCanvas.cursorY = 0;
        if (GameCanvas.islandTable[GameCanvas.selectedIsland][2] == 2 || GameCanvas.islandTable[GameCanvas.selectedIsland][2] == 1) {
            if (GameCanvas.stageOutcome == 1 || GameCanvas.stageOutcome == 8) {
                GameCanvas.campaignMoney = 0;
                GameCanvas.campaignTime = 0;
                GameCanvas.replayMode = false;
            }
            if (GameCanvas.stageOutcome == 2 || GameCanvas.stageOutcome == 1) {
                // campaignLevel counts stages across worlds, five to a world, with worlds numbered
                // from 1; for example, world 2 stage 3 gives 1 * 5 + 3 = 8.
                GameCanvas.campaignLevel = (byte) ((GameCanvas.currentWorld - 1) * GameCanvas.STAGES + GameCanvas.currentStage);
                GameCanvas.replayMode = false;
            }
            if (GameCanvas.stageOutcome == 8) {
                // Outcome 8 sends play back to stage 1 of the current world, after the score and
                // time were cleared above.
                GameCanvas.currentStage = 1;
                GameCanvas.replayMode = false;
                GameCanvas.campaignLevel = (byte) ((GameCanvas.currentWorld - 1) * GameCanvas.STAGES + GameCanvas.currentStage);
            }
            if (GameCanvas.stageOutcome >= 12 && GameCanvas.stageOutcome <= 16) {
                // The bonus index is selectedIsland * 5 plus 1 to 5; for example, selectedIsland 2
                // with outcome 13 gives 10 + 2 = 12.
                GameCanvas.campaignLevel = (byte) (GameCanvas.selectedIsland * GameCanvas.STAGES + (GameCanvas.stageOutcome + 1 - 12));
                GameCanvas.replayMode = true;
                GameCanvas.setGameState(80);
            }
            if (GameCanvas.restartRequested) {
                // Achievement 12's second counter is cleared only when restarting from stage 1
                // outside bonus mode.
                if (GameCanvas.currentStage == 1 && !GameCanvas.replayMode) {
                    GameCanvas.achievementState[12][1] = 0;
                }
                GameCanvas.setGameState(80);
            }
            if (GameCanvas.continueRequested) {
                // Continuing clears bonus mode, runs every reset helper, then sets flags and
                // activeWorld before switching to screen 96, so the new screen starts from reset
                // state.
                GameCanvas.replayMode = false;
                resetStage();
                resetRivals();
                resetThrown();
                resetEffects();
                resetCamera();
                GameCanvas.setLevel((byte) 32);
                GameCanvas.activeWorld = (short) GameCanvas.selectedIsland;
                GameCanvas.setGameState(96);
            }
        }
    }

    /** Moves the rival around the track, lets it collect items and spawns new ones. */
    public static void updateRival() {
        // The division runs first and truncates. For example, frameCounter 250, timeScale 2 and
        // rivalRate 3 give 250 / 20 = 12, and 12 * 3 = 36 expected points.
        int expectedScore = GameCanvas.frameCounter / (GameCanvas.timeScale * 10) * GameCanvas.rivalRate;
        int expectedItems = expectedScore / GameCanvas.maxItemValue;
        // behind and ahead are the wrap-around distances between rival and target, and they add up
        // to trackLength unless the two coincide. With length 1000, position 950 and target 50,
        // behind is 900 and ahead is 100, so the rival speeds up forward.
        int behind = (GameCanvas.rivalPos + GameCanvas.trackLength - GameCanvas.rivalTarget) % GameCanvas.trackLength;
        int ahead = (GameCanvas.rivalTarget + GameCanvas.trackLength - GameCanvas.rivalPos) % GameCanvas.trackLength;
        // In mode 0 the speed changes by a tenth of rivalMaxSpeed per call towards the shorter way
        // round, and it is clamped further down. Other modes, unless frozen, jump to plus or minus
        // 30 times the maximum speed and flip direction at random with odds of 1 in 25 *
        // timeScale. Once rivalState reaches 4, the speed halves on every call.
        if (GameCanvas.rivalMode == 0) {
            if (behind < ahead) {
                GameCanvas.rivalFacing = 0;
                GameCanvas.rivalSpeed -= GameCanvas.rivalMaxSpeed / 10;
            }
            if (behind > ahead) {
                GameCanvas.rivalFacing = 1;
                GameCanvas.rivalSpeed += GameCanvas.rivalMaxSpeed / 10;
            }
        } else if (!GameCanvas.rivalFrozen) {
            if (GameCanvas.roundState < 4) {
                // A speed of exactly 0 is treated as backward.
                if (GameCanvas.rivalSpeed <= 0) {
                    GameCanvas.rivalSpeed = -GameCanvas.rivalMaxSpeed * 30;
                }
                if (GameCanvas.rivalSpeed > 0) {
                    GameCanvas.rivalSpeed = GameCanvas.rivalMaxSpeed * 30;
                }
                if (GameMidlet.randomInt(25 * GameCanvas.timeScale) == 0) {
                    GameCanvas.rivalSpeed *= -1;
                }
            } else {
                GameCanvas.rivalSpeed /= 2;
            }
        }
        // A new target is chosen once the rival is within 4 * 4 / 2 = 8 units of it. The test
        // below counts the rival as not behind when expectedScore exceeds rivalScore by at most
        // 100 and expectedScore * 100 / (rivalScore + 1) is at most 100. The +1 avoids dividing by
        // zero at score 0.
        if (behind < 4 * scaleFactor / scaleDivisor || ahead < 4 * scaleFactor / scaleDivisor) {
            if (expectedScore - GameCanvas.rivalScore <= 100 && expectedScore * 100 / (GameCanvas.rivalScore + 1) <= 100) {
                // When not behind, the rival wanders, alternating between moving the target
                // forward and backward by a random amount scaled by 2. When behind, it heads for
                // the best stretch of items.
                if (GameCanvas.rivalWander >= 0) {
                    GameCanvas.rivalTarget += GameMidlet.randomInt(100) * scaleFactor / scaleDivisor;
                    GameCanvas.rivalWander = -1;
                } else {
                    GameCanvas.rivalTarget -= GameMidlet.randomInt(100) * scaleFactor / scaleDivisor;
                    GameCanvas.rivalWander = 0;
                }
            } else {
                GameCanvas.rivalTarget = GameCanvas.rivalPos + findTargetOffset(GameCanvas.rivalPos);
            }
            // Adding trackLength once before the modulo brings a target back into 0 to trackLength
            // - 1, as long as it has dropped less than one track length below zero.
            GameCanvas.rivalTarget = (GameCanvas.rivalTarget + GameCanvas.trackLength) % GameCanvas.trackLength;
        }
        // The clamp applies only in mode 0, so other modes keep their 30-times speed.
        if (GameCanvas.rivalSpeed > GameCanvas.rivalMaxSpeed && GameCanvas.rivalMode == 0) {
            GameCanvas.rivalSpeed = GameCanvas.rivalMaxSpeed;
        }
        if (GameCanvas.rivalSpeed < -GameCanvas.rivalMaxSpeed && GameCanvas.rivalMode == 0) {
            GameCanvas.rivalSpeed = -GameCanvas.rivalMaxSpeed;
        }
        // The stride grows by the absolute speed plus a tenth of the maximum speed. Past 400 *
        // timeScale, each call has a 1 in 3 * timeScale chance of toggling the animation frame
        // between 0 and 1.
        GameCanvas.rivalStride += Math.abs(GameCanvas.rivalSpeed) + GameCanvas.rivalMaxSpeed / 10;
        if (GameCanvas.rivalStride > 400 * GameCanvas.timeScale && GameMidlet.randomInt(3 * GameCanvas.timeScale) == 0) {
            GameCanvas.rivalStride = 0;
            GameCanvas.rivalAnimFrame = (GameCanvas.rivalAnimFrame + 1) % 2;
        }
        // rivalSubPos counts hundredths of a position unit. For example, speed 150 with timeScale
        // 1 adds 150 * 4 / 2 = 300, and the loop below then moves the position by 3.
        GameCanvas.rivalSubPos += GameCanvas.rivalSpeed * scaleFactor / (scaleDivisor * GameCanvas.timeScale);
        while (GameCanvas.rivalSubPos >= 100) {
            GameCanvas.rivalSubPos -= 100;
            GameCanvas.rivalPos++;
        }
        while (GameCanvas.rivalSubPos <= -100) {
            GameCanvas.rivalSubPos += 100;
            GameCanvas.rivalPos--;
        }
        // The position wraps between 0 and trackLength, with both ends allowed.
        if (GameCanvas.rivalPos < 0) {
            GameCanvas.rivalPos = GameCanvas.trackLength;
        }
        if (GameCanvas.rivalPos > GameCanvas.trackLength) {
            GameCanvas.rivalPos = 0;
        }
        // Maps the rival's centre, position plus half the sprite width from spriteInfo field 4,
        // onto the trackSegments * 8 item cells. Adding the cell count before the modulo keeps the
        // result from going negative. For example, length 800, 10 segments, position 395 and width
        // 10 give 400 * 80 / 800 = 40.
        int rivalCell = ((GameCanvas.rivalPos + GameMidlet.spriteInfo[GameCanvas.rivalBoatSprite * 12 + 4] / 2) * (GameCanvas.trackSegments * 8) / GameCanvas.trackLength + GameCanvas.trackSegments * 8) % (GameCanvas.trackSegments * 8);
        // Outside mode 0, while rivalState is below 4, the ten cells from slot - 5 to slot + 4 are
        // cleared. That range includes slot, so the pickup check below cannot succeed in that
        // case.
        if (GameCanvas.roundState < 4 && GameCanvas.rivalMode > 0) {
            for (int offset = -5; offset < 5; offset++) {
                GameCanvas.trackItems[(rivalCell + offset + GameCanvas.trackSegments * 8) % (GameCanvas.trackSegments * 8)] = 0;
            }
        }
        // 127 marks an item ready to be collected
        if (GameCanvas.trackItems[rivalCell] == 127) {
            GameCanvas.rivalPickups++;
            short gained = 0;
            // The search looks at item rows 1 to 12, starting at a random row, and keeps the value
            // in column 10 of the last row visited whose column 11 is nonzero and whose value is
            // at most maxItemValue. Both branches run the same scan.
            int start = GameMidlet.randomInt(11);
            if (GameCanvas.rivalAverage < GameCanvas.maxItemValue) {
                for (int k = start; k < start + 12; k++) {
                    if (GameCanvas.fishTypes[k % 12 + 1][11] != 0 && GameCanvas.fishTypes[k % 12 + 1][10] <= GameCanvas.maxItemValue) {
                        gained = GameCanvas.fishTypes[k % 12 + 1][10];
                    }
                }
            } else {
                for (int k = start; k < start + 12; k++) {
                    if (GameCanvas.fishTypes[k % 12 + 1][11] != 0 && GameCanvas.fishTypes[k % 12 + 1][10] <= GameCanvas.maxItemValue) {
                        gained = GameCanvas.fishTypes[k % 12 + 1][10];
                    }
                }
            }
            // Setting the cell to 126 starts its fade-out. rivalPickups is at least 1 here, so the
            // average never divides by zero.
            GameCanvas.rivalScore += gained;
            GameCanvas.trackItems[rivalCell] = 126;
            GameCanvas.rivalAverage = GameCanvas.rivalScore / GameCanvas.rivalPickups;
            // Each pickup adds 3 * timeScale to the boost, capped at 10 * timeScale. Reaching the
            // cap plays feedback 2 instead of 1, and on calls without a pickup the boost decays by
            // 1.
            GameCanvas.rivalBoost += 3 * GameCanvas.timeScale;
            if (GameCanvas.rivalBoost >= 10 * GameCanvas.timeScale) {
                GameCanvas.rivalBoost = 10 * GameCanvas.timeScale;
                setRivalReaction(2);
            } else {
                setRivalReaction(1);
            }
            // If the rival is behind after this pickup, it retargets straight away instead of
            // waiting until it nears its old target.
            if (expectedScore - GameCanvas.rivalScore > 100 || expectedScore * 100 / (GameCanvas.rivalScore + 1) > 100) {
                GameCanvas.rivalTarget = GameCanvas.rivalPos + findTargetOffset(GameCanvas.rivalPos);
                GameCanvas.rivalTarget = (GameCanvas.rivalTarget + GameCanvas.trackLength) % GameCanvas.trackLength;
            }
        } else if (GameCanvas.rivalBoost > 0) {
            GameCanvas.rivalBoost--;
        }
        GameCanvas.rivalSpawnTimer--;
        // The timer keeps decrementing past 0 until the delay expires and resets it. Arming the
        // delay with +1 makes a zero entry in rivalSpawnDelays fire in this same call.
        if (GameCanvas.rivalSpawnTimer == 0) {
            GameCanvas.rivalSpawnDelay = GameCanvas.rivalSpawnDelays[GameCanvas.rivalSpawnLevel] * GameCanvas.timeScale + 1;
        }
        if (GameCanvas.rivalSpawnDelay > 0) {
            GameCanvas.rivalSpawnDelay--;
            if (GameCanvas.rivalSpawnDelay == 0) {
                if (GameCanvas.rivalMode == 0) {
                    // The spawn count tops up the items still owed against expectedItems; it is
                    // spawnRange / 2 plus a random part. For example, expectedItems 4 and
                    // rivalSpawnedCount 1 give spawnRange 8, so 4 plus a random amount. Items already
                    // ahead of expectation give a range of 1 or less, and then nothing spawns.
                    int spawnRange = (expectedItems + 1 - GameCanvas.rivalSpawnedCount) * 2;
                    int spawnCount;
                    if (spawnRange > 1) {
                        spawnCount = GameMidlet.randomInt(spawnRange / 2) + spawnRange / 2;
                    } else {
                        spawnCount = 0;
                    }
                    GameCanvas.rivalSpawnedCount += spawnCount;
                    for (int n = 0; n < spawnCount; n++) {
                        // The spawn cell starts at the rival's centre cell and takes ten random
                        // steps of plus or minus 1, so it ends an even number of cells away, at
                        // most 10.
                        int cell = (GameCanvas.rivalPos + GameMidlet.spriteInfo[GameCanvas.rivalBoatSprite * 12 + 4] / 2) * (GameCanvas.trackSegments * 8) / GameCanvas.trackLength;
                        for (int step = 0; step < 10; step++) {
                            if (GameMidlet.randomInt(2) == 0) {
                                cell--;
                            } else {
                                cell++;
                            }
                        }
                        int freeCell;
                        // The probe moves forward, wrapping, until it finds a cell that is not
                        // positive, so it ends only if such a cell exists.
                        for (freeCell = (cell + GameCanvas.trackSegments * 8) % (GameCanvas.trackSegments * 8); GameCanvas.trackItems[freeCell] > 0; freeCell++, freeCell = (freeCell + GameCanvas.trackSegments * 8) % (GameCanvas.trackSegments * 8)) {}
                        // A new item starts as a countdown of 1 + (5 + random) * timeScale. The
                        // loop below lowers it by 1 each call until it reaches 127 and becomes
                        // ready.
                        GameCanvas.trackItems[freeCell] = (byte) (1 + (5 + GameMidlet.randomInt(5)) * GameCanvas.timeScale);
                    }
                }
                // The next spawn timer is rivalSpawnInterval / 2 plus a random part drawn from
                // rivalSpawnInterval * 3 / 2.
                GameCanvas.rivalSpawnTimer = GameMidlet.randomInt(GameCanvas.rivalSpawnInterval * 3 / 2) + GameCanvas.rivalSpawnInterval / 2;
                if (expectedScore - GameCanvas.rivalScore > 100 || expectedScore * 100 / (GameCanvas.rivalScore + 1) > 100) {
                    GameCanvas.rivalTarget = GameCanvas.rivalPos + findTargetOffset(GameCanvas.rivalPos);
                    GameCanvas.rivalTarget = (GameCanvas.rivalTarget + GameCanvas.trackLength) % GameCanvas.trackLength;
                }
            }
        }
        // Values below 64 count down to appearing (127), values from 64 fade out after collection
        for (int index = 0; index < GameCanvas.trackSegments * 8; index++) {
            if (GameCanvas.trackItems[index] > 0) {
                // Countdown values reach 0 and then become ready at 127. A cell turned to 127 in
                // this call is excluded by the second test, so it does not start fading.
                if (GameCanvas.trackItems[index] < 64) {
                    GameCanvas.trackItems[index]--;
                    if (GameCanvas.trackItems[index] == 0) {
                        GameCanvas.trackItems[index] = 127;
                    }
                }
                if (GameCanvas.trackItems[index] > 63 && GameCanvas.trackItems[index] != 127) {
                    GameCanvas.trackItems[index]--;
                    // A collected item fades from 126 and is cleared after 3 * timeScale calls;
                    // for example, with timeScale 2 it is cleared when it reaches 120.
                    if (GameCanvas.trackItems[index] == 126 - 3 * GameCanvas.timeScale) {
                        GameCanvas.trackItems[index] = 0;
                    }
                }
            }
        }
        // The end check runs only in mode 0, while raceState is 0 or above 5. The player's check
        // comes second, so if both reach targetScore in the same call, rivalState ends as 4 and
        // setPlayerReaction(8) runs after setPlayerReaction(5).
        if (GameCanvas.rivalMode == 0 && (GameCanvas.raceState > 5 || GameCanvas.raceState == 0)) {
            if (GameCanvas.rivalScore >= GameCanvas.moneyTarget) {
                GameCanvas.raceState = 5;
                GameCanvas.roundState = 5;
                setRivalReaction(2);
                setPlayerReaction((short) 5);
            }
            if (GameCanvas.bonus >= GameCanvas.moneyTarget) {
                GameCanvas.raceState = 5;
                GameCanvas.roundState = 4;
                setRivalReaction(3);
                setPlayerReaction((short) 8);
            }
        }
    }

    /** Returns the offset from the given position towards the most rewarding stretch of items. */
    public static int findTargetOffset(int position) {
        // trackLength cancels out, leaving trackSegments * 2 cells scanned each way; for example,
        // 10 segments give 20 cells.
        int scanRange = GameCanvas.trackLength * GameCanvas.trackSegments * 8 / (GameCanvas.trackLength * 4);
        int origin = (position + GameMidlet.spriteInfo[GameCanvas.rivalBoatSprite * 12 + 4] / 2) * (GameCanvas.trackSegments * 8) / GameCanvas.trackLength;
        int forwardWeight = 0;
        int bestOffset = 0;
        int forwardBonus = 0;
        int bestScore = -1;
        // Moving forward gives the forward scan a head start of 25 weight.
        if (GameCanvas.rivalSpeed > 0) {
            forwardWeight = 25;
        }
        for (int step = 0; step < scanRange; step++) {
            int cell = (origin + step + GameCanvas.trackSegments * 8) % (GameCanvas.trackSegments * 8);
            // Each ready item adds 100 plus a growing bonus of 150, 200, 250 and so on, so
            // clusters count more than single items. Dividing by step + 1 favours nearby cells.
            // With items at steps 0 and 1, the scores are 150 / 1 and then 350 / 2 = 175, so step
            // 1 wins with offset 7.
            if (GameCanvas.trackItems[cell] == 127) {
                forwardBonus += 50;
                forwardWeight += 100 + forwardBonus;
            }
            int score = forwardWeight / (step + 1);
            if (score > bestScore) {
                // The offset aims 6 cells past the chosen cell. With a strict greater-than,
                // earlier steps win ties, and the forward scan beats an equal backward score. With
                // no items and no forward motion, step 0 still scores 0 > -1, giving offset 6.
                bestOffset = step + 6;
                bestScore = score;
            }
        }
        int backwardWeight = 0;
        int backwardBonus = 0;
        // Moving backward gives the backward scan the same head start.
        if (GameCanvas.rivalSpeed < 0) {
            backwardWeight = 25;
        }
        for (int step = 0; step < scanRange; step++) {
            int cell = (origin - step + GameCanvas.trackSegments * 8) % (GameCanvas.trackSegments * 8);
            if (GameCanvas.trackItems[cell] == 127) {
                backwardBonus += 50;
                backwardWeight += 100 + backwardBonus;
            }
            int score = backwardWeight / (step + 1);
            if (score > bestScore) {
                bestOffset = -(step + 6);
                bestScore = score;
            }
        }
        // Converts cells back to track units; for example, 7 cells on an 800-unit track of 80
        // cells gives 70.
        return bestOffset * GameCanvas.trackLength / (GameCanvas.trackSegments * 8);
    }

    /**
     * Selects rival index by reading three consecutive entries from rivalBoatTable and from
     * rivalRiderTable, starting at index * 3, and setting the portrait id to 224 + index. The
     * load flags only set field 11 of the chosen spriteInfo entries to 1; the alternate and extra
     * sprites are never flagged here.
     */
    public static void selectRival(int index, boolean loadPortrait, boolean loadSprites) {
        GameCanvas.rivalPortrait = 224 + index;
        GameCanvas.rivalBoatSprite = GameCanvas.rivalBoatTable[index * 3];
        GameCanvas.rivalBoatFrameA = GameCanvas.rivalBoatTable[index * 3 + 1];
        GameCanvas.rivalBoatFrameB = GameCanvas.rivalBoatTable[index * 3 + 2];
        GameCanvas.rivalRiderSprite = GameCanvas.rivalRiderTable[index * 3];
        GameCanvas.rivalRiderFrameA = GameCanvas.rivalRiderTable[index * 3 + 1];
        GameCanvas.rivalRiderFrameB = GameCanvas.rivalRiderTable[index * 3 + 2];
        if (loadPortrait) {
            GameMidlet.spriteInfo[GameCanvas.rivalPortrait * 12 + 11] = 1;
        }
        if (loadSprites) {
            GameMidlet.spriteInfo[GameCanvas.rivalBoatSprite * 12 + 11] = 1;
            GameMidlet.spriteInfo[GameCanvas.rivalRiderSprite * 12 + 11] = 1;
        }
    }

    public static void initStyles() {
        // Style arrays are filled at indices 0 and 3 to 6 only, and indices 1 and 2 stay 0.
        // defaultStyle and iconStyle have six slots, so they have no index 6, and iconStyle also
        // leaves index 5 at 0.
        GameCanvas.layoutSlots = new short[5][6];
        GameCanvas.highlightStyle = new int[7];
        GameCanvas.highlightStyle[0] = 1;
        GameCanvas.highlightStyle[4] = 3;
        GameCanvas.highlightStyle[3] = 1;
        GameCanvas.highlightStyle[5] = 16776960;
        GameCanvas.highlightStyle[6] = 0;
        GameCanvas.plainStyle = new int[7];
        GameCanvas.plainStyle[0] = 1;
        GameCanvas.plainStyle[4] = 0;
        GameCanvas.plainStyle[3] = 2;
        GameCanvas.plainStyle[5] = 0;
        GameCanvas.plainStyle[6] = 0;
        GameCanvas.selectedStyle = new int[7];
        GameCanvas.selectedStyle[0] = 1;
        GameCanvas.selectedStyle[4] = 3;
        GameCanvas.selectedStyle[3] = 2;
        GameCanvas.selectedStyle[5] = 16776960;
        GameCanvas.selectedStyle[6] = 0;
        GameCanvas.disabledStyle = new int[7];
        GameCanvas.disabledStyle[0] = 1;
        GameCanvas.disabledStyle[4] = 3;
        GameCanvas.disabledStyle[3] = 2;
        GameCanvas.disabledStyle[5] = 8421504;
        GameCanvas.disabledStyle[6] = 0;
        GameCanvas.defaultStyle = new int[6];
        GameCanvas.defaultStyle[0] = 1;
        GameCanvas.defaultStyle[3] = 0;
        GameCanvas.defaultStyle[4] = 0;
        GameCanvas.defaultStyle[5] = 0;
        GameCanvas.titleStyle = new int[7];
        GameCanvas.titleStyle[0] = 3;
        GameCanvas.titleStyle[4] = 3;
        GameCanvas.titleStyle[3] = 2;
        GameCanvas.titleStyle[5] = 16777215;
        GameCanvas.titleStyle[6] = 0;
        GameCanvas.messageStyle = new int[7];
        GameCanvas.messageStyle[0] = 3;
        GameCanvas.messageStyle[4] = 3;
        GameCanvas.messageStyle[3] = 2;
        GameCanvas.messageStyle[5] = 0;
        GameCanvas.messageStyle[6] = 16777215;
        GameCanvas.warningStyle = new int[7];
        GameCanvas.warningStyle[0] = 3;
        GameCanvas.warningStyle[4] = 3;
        GameCanvas.warningStyle[3] = 2;
        GameCanvas.warningStyle[5] = 10485760;
        GameCanvas.warningStyle[6] = 16777215;
        GameCanvas.labelStyle = new int[7];
        GameCanvas.labelStyle[0] = 1;
        GameCanvas.labelStyle[4] = 0;
        GameCanvas.labelStyle[3] = 2;
        GameCanvas.labelStyle[5] = 0;
        GameCanvas.labelStyle[6] = 0;
        GameCanvas.inverseStyle = new int[7];
        GameCanvas.inverseStyle[0] = 1;
        GameCanvas.inverseStyle[4] = 3;
        GameCanvas.inverseStyle[3] = 2;
        GameCanvas.inverseStyle[5] = 0;
        GameCanvas.inverseStyle[6] = 16777215;
        GameCanvas.iconStyle = new int[6];
        GameCanvas.iconStyle[0] = 1;
        GameCanvas.iconStyle[3] = 0;
        GameCanvas.iconStyle[4] = 0;
        GameCanvas.frameTable = new int[22][];
        // Sprite entries 62, 61 and 60 are loaded into frames 0 to 2 and registered with the ids
        // 13, 12 and 11. cacheSpriteSizes later reads the sizes of these same three entries.
        GameCanvas.frameTable[0] = GameMidlet.newFrame(0, 0, 62, 0);
        GameCanvas.frameTable[1] = GameMidlet.newFrame(0, 0, 61, 0);
        GameCanvas.frameTable[2] = GameMidlet.newFrame(0, 0, 60, 0);
        GameMidlet.setAnimation(GameCanvas.frameTable[0], 13);
        GameMidlet.setAnimation(GameCanvas.frameTable[1], 12);
        GameMidlet.setAnimation(GameCanvas.frameTable[2], 11);
    }

    /** Appends a line to the message text and queues the event code for this frame. */
    public static void appendMessage(String text, int event) {
        // The first message since hasMessage was cleared replaces the text, and later ones are
        // joined with newlines.
        if (GameCanvas.hasMessage) {
            GameCanvas.messageText = GameCanvas.messageText + "\n";
        } else {
            GameCanvas.messageText = "";
        }
        GameCanvas.messageText = GameCanvas.messageText + text;
        GameCanvas.hasMessage = true;
        // The event goes into one of two rows chosen by frame parity, at position eventCount.
        // eventCount grows by 1 on each call.
        GameCanvas.eventQueue[GameCanvas.frameCounter % 2][GameCanvas.eventCount] = event;
        GameCanvas.eventCount++;
    }

    /** Picks an unused entry from the deck of 10, reshuffling once all are used. */
    public static byte pickEvent() {
        // Scans forward from a random start for an unused entry. The continue jumps back to the
        // loop test, which then exits, so offset stays at the free entry. If all 10 are used,
        // offset ends at 10, the deck is cleared, and (start + 10) % 10 picks start itself.
        int found = 0;
        int start = GameMidlet.randomInt(10);
        int offset = 0;
        while (found == 0 && offset < 10) {
            if (GameCanvas.eventDeck[(start + offset) % 10] == 0) {
                found = 1;
                continue;
            }
            offset++;
        }
        if (found == 0) {
            for (offset = 0; offset < 10; offset++) {
                GameCanvas.eventDeck[offset] = 0;
            }
        }
        GameCanvas.eventDeck[(start + offset) % 10] = 1;
        return (byte) ((start + offset) % 10);
    }

    /**
     * Draws from the five-entry bonusDeck in the same way as pickEvent, returning 0 to 4 and
     * marking the result as used.
     */
    public static byte pickBonus() {
        int found = 0;
        int start = GameMidlet.randomInt(5);
        int offset = 0;
        while (found == 0 && offset < 5) {
            if (GameCanvas.bonusDeck[(start + offset) % 5] == 0) {
                found = 1;
                continue;
            }
            offset++;
        }
        if (found == 0) {
            for (offset = 0; offset < 5; offset++) {
                GameCanvas.bonusDeck[offset] = 0;
            }
        }
        GameCanvas.bonusDeck[(start + offset) % 5] = 1;
        return (byte) ((start + offset) % 5);
    }

    /**
     * Draws from weatherDeck with the same no-repeat rule, so all five values come up before any
     * repeats.
     */
    public static byte pickWeather() {
        int found = 0;
        int start = GameMidlet.randomInt(5);
        int offset = 0;
        while (found == 0 && offset < 5) {
            if (GameCanvas.weatherDeck[(start + offset) % 5] == 0) {
                found = 1;
                continue;
            }
            offset++;
        }
        if (found == 0) {
            for (offset = 0; offset < 5; offset++) {
                GameCanvas.weatherDeck[offset] = 0;
            }
        }
        GameCanvas.weatherDeck[(start + offset) % 5] = 1;
        return (byte) ((start + offset) % 5);
    }

    /**
     * Draws a 0 to 4 opponent index from opponentDeck, clearing the deck once every entry has been
     * used.
     */
    public static byte pickOpponent() {
        int found = 0;
        int start = GameMidlet.randomInt(5);
        int offset = 0;
        while (found == 0 && offset < 5) {
            if (GameCanvas.opponentDeck[(start + offset) % 5] == 0) {
                found = 1;
                continue;
            }
            offset++;
        }
        if (found == 0) {
            for (offset = 0; offset < 5; offset++) {
                GameCanvas.opponentDeck[offset] = 0;
            }
        }
        GameCanvas.opponentDeck[(start + offset) % 5] = 1;
        return (byte) ((start + offset) % 5);
    }

    /**
     * Draws a 0 to 4 course index from courseDeck under the same clear-when-full rule as the other
     * decks.
     */
    public static byte pickCourse() {
        int found = 0;
        int start = GameMidlet.randomInt(5);
        int offset = 0;
        while (found == 0 && offset < 5) {
            if (GameCanvas.courseDeck[(start + offset) % 5] == 0) {
                found = 1;
                continue;
            }
            offset++;
        }
        if (found == 0) {
            for (offset = 0; offset < 5; offset++) {
                GameCanvas.courseDeck[offset] = 0;
            }
        }
        GameCanvas.courseDeck[(start + offset) % 5] = 1;
        return (byte) ((start + offset) % 5);
    }

    /**
     * Draws from the 20-entry questionDeck, so each question index comes up once before the deck
     * resets.
     */
    public static byte pickQuestion() {
        int found = 0;
        int start = GameMidlet.randomInt(20);
        int offset = 0;
        while (found == 0 && offset < 20) {
            if (GameCanvas.questionDeck[(start + offset) % 20] == 0) {
                found = 1;
                continue;
            }
            offset++;
        }
        if (found == 0) {
            for (offset = 0; offset < 20; offset++) {
                GameCanvas.questionDeck[offset] = 0;
            }
        }
        GameCanvas.questionDeck[(start + offset) % 20] = 1;
        return (byte) ((start + offset) % 20);
    }

    /** Caches sprite sizes; each sprite entry holds 12 values, width at 4 and height at 5. */
    public static void cacheSpriteSizes() {
        // The world icon entry is 154 + activeWorld * 2; for example, world 1 uses entry 156,
        // whose width is at 156 * 12 + 4 = 1876.
        GameCanvas.trackTileHeight = GameMidlet.spriteInfo[(154 + GameCanvas.activeWorld * 2) * 12 + 5];
        GameCanvas.trackTileWidth = GameMidlet.spriteInfo[(154 + GameCanvas.activeWorld * 2) * 12 + 4];
        // The fixed indices are fields 4 and 5 of entries 62, 61 and 60: 748 = 62 * 12 + 4, 736 =
        // 61 * 12 + 4 and 724 = 60 * 12 + 4. These are the sprites initStyles loads.
        GameCanvas.frontWaveHeight = GameMidlet.spriteInfo[749];
        GameCanvas.frontWaveWidth = GameMidlet.spriteInfo[748];
        GameCanvas.middleWaveHeight = GameMidlet.spriteInfo[737];
        GameCanvas.middleWaveWidth = GameMidlet.spriteInfo[736];
        GameCanvas.backWaveHeight = GameMidlet.spriteInfo[725];
        GameCanvas.backWaveWidth = GameMidlet.spriteInfo[724];
    }

    /** Fills the track with tiles 0-2 without equal neighbours, then places the special tiles 3, 4 and 5. */
    public static void generateTrack(int length) {
        GameCanvas.trackTiles = new byte[length];
        // Tile 0 is never adjusted. Any other tile equal to its left neighbour is bumped by 1
        // modulo 3.
        for (int tile = 0; tile < length; tile++) {
            GameCanvas.trackTiles[tile] = (byte) GameMidlet.randomInt(3);
            if (tile > 0 && GameCanvas.trackTiles[tile] == GameCanvas.trackTiles[tile - 1]) {
                GameCanvas.trackTiles[tile] = (byte) ((GameCanvas.trackTiles[tile] + 1) % 3);
            }
            // The last tile is compared with tile 0 because the track wraps. After bumping away
            // from tile 0, it is bumped again if it now matches its left neighbour; for example,
            // with tile 0 = 1 and the previous tile 2, a random 1 becomes 2 and then 0.
            if (tile == length - 1 && GameCanvas.trackTiles[tile] == GameCanvas.trackTiles[0]) {
                GameCanvas.trackTiles[tile] = (byte) ((GameCanvas.trackTiles[tile] + 1) % 3);
                if (GameCanvas.trackTiles[tile] == GameCanvas.trackTiles[tile - 1]) {
                    GameCanvas.trackTiles[tile] = (byte) ((GameCanvas.trackTiles[tile] + 1) % 3);
                }
            }
        }
        // Each special goes on a tile still below 3, with the draw retried otherwise, so the three
        // specials land on distinct positions. The retry loop needs a length of at least 3 to
        // finish.
        for (int special = 0; special < 3; special++) {
            short pos;
            for (pos = (short) GameMidlet.randomInt(length); GameCanvas.trackTiles[pos] >= 3; pos = (short) GameMidlet.randomInt(length)) {}
            GameCanvas.trackTiles[pos] = (byte) (3 + special);
        }
    }

	/**
	 * Stores each elapsed value, divided by timeScale, in the circular tickHistory buffer, and
	 * compares it with the oldest stored entry to decide achievement 6; it does nothing once flag
	 * 6 is set.
	 */
	public static void recordCatch(int elapsed) {
		if(GameCanvas.achievementState[6][0] == 0) {
			int scaled = elapsed / GameCanvas.timeScale;
			
			GameCanvas.tickHistory[GameCanvas.tickIndex] = scaled;
			
			// (tickIndex+1) mod length is the slot that will be overwritten next, so the oldest
			// value still held; with length 10 and tickIndex 9 it reads slot 0. Adding length
			// keeps the sum non-negative before the modulo.
			int oldest = GameCanvas.tickHistory[(GameCanvas.tickIndex + GameCanvas.tickHistory.length + 1)%GameCanvas.tickHistory.length];
			//Check if oldest before allowing achievement
			if(oldest > 0) {
				// Slots still holding 0 or less are skipped, so the comparison only runs against a
				// real earlier value; the achievement is granted when the oldest value is no more
				// than 250 below the new one.
				if(oldest >= scaled-250)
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
	public static void markHorizonSprites(int island) {
		for(int i = GameMidlet.images.length-1; i >= 0; i--) {
			if(GameMidlet.spriteInfo[i*12+8] == 9)
				GameMidlet.spriteInfo[i*12+11] = 0;
		}
		GameMidlet.spriteInfo[(154+island*2)*12+11] = 1;
		GameMidlet.spriteInfo[(154+island*2+1)*12+11] = 1;
	}

	/**
	 * Sets field 11 to 1 on every record whose field 8 is 1 and leaves all other records
	 * unchanged.
	 */
	public static void markPlaySprites() {
		for(int i = GameMidlet.images.length-1; i >= 0; i--) {
			if(GameMidlet.spriteInfo[i*12+8] == 1)
				GameMidlet.spriteInfo[i*12+11] = 1;
		}
	}
	
	/**
	 * Sets field 11 on the nine consecutive records 214 to 222.
	 */
	public static void markBrowseSprites() {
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
	 * getBoatType maps the level to a row of boatSpriteFlags, and that row's seven columns are copied,
	 * in order, into field 11 of records 46, 39, 47, 48, 49, 45 and 29. The cast to short keeps
	 * only the low 16 bits of each value.
	 */
	public static void markBoatItemSprites(int boatNumber) {
		byte boatType = getBoatType((short)boatNumber);
		
		GameMidlet.spriteInfo[46*12+11] = (short) GameCanvas.boatSpriteFlags[boatType][0];
		GameMidlet.spriteInfo[39*12+11] = (short) GameCanvas.boatSpriteFlags[boatType][1];
		GameMidlet.spriteInfo[47*12+11] = (short) GameCanvas.boatSpriteFlags[boatType][2];
		GameMidlet.spriteInfo[48*12+11] = (short) GameCanvas.boatSpriteFlags[boatType][3];
		GameMidlet.spriteInfo[49*12+11] = (short) GameCanvas.boatSpriteFlags[boatType][4];
		
		GameMidlet.spriteInfo[45*12+11] = (short) GameCanvas.boatSpriteFlags[boatType][5];
		GameMidlet.spriteInfo[29*12+11] = (short) GameCanvas.boatSpriteFlags[boatType][6];
	}
	
	/**
	 * Marks the flag row as unlocked (column 0 = 1, column 1 = 0) and queues the id in pendingIds.
	 * It never checks whether the id is already unlocked, so the callers test the flag first to
	 * avoid queuing a duplicate.
	 */
	public static void unlockAchievement(int id) {
		GameCanvas.achievementState[id][0] = 1;
		GameCanvas.achievementState[id][1] = 0;
		if(id != 14) {
			GameCanvas.pendingIds[GameCanvas.pendingCount] = id;
			GameCanvas.pendingCount++;
			
			// After each ordinary unlock, all ids 0 to 13 are scanned; when every one is set, id
			// 14 is unlocked through a recursive call.
			boolean allUnlocked = true;
			for(int i = 0; i < 14; i++) {
				if(GameCanvas.achievementState[i][0] != 1)
					allUnlocked = false;
			}
			
			if(allUnlocked)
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
	 * Rebuilds bottomPanel from scratch: the name, a spacer, an icon chosen by the entry's flag, a
	 * spacer, the description, and then either a hint (flag 0) or a choice line (flag set) whose
	 * text depends on selected.
	 */
	public static void buildAchievementPanel(int id, boolean justUnlocked) {
		int iconId = 0;
		
		GameCanvas.bottomPanel = null;
		// The old layout is dropped and a fresh one created, so repeated calls never stack items
		// from earlier calls.
		GameCanvas.bottomPanel = ScreenPainter.createTextLayout(GameCanvas.bottomPanelWidth, GameCanvas.bottomPanelHeight, 0, 0xc1, 0x00);
		ScreenPainter.setScrollSpeeds(GameCanvas.bottomPanel, 0, 0);
		
		String name = GameMidlet.getString(65538 + id);
		ScreenPainter.addTextItem(GameCanvas.bottomPanel, name, GameCanvas.achievementNameStyle);
		ScreenPainter.addTextItem(GameCanvas.bottomPanel, " ", GameCanvas.achievementNameStyle);
		
		// The icon offset packs the entry into a grid three wide with a row step of 16: id 7
		// gives 7%3 + (7/3)*16 = 1 + 32 = 33.
		GameCanvas.iconStyle[5] = (id%3)+(id/3)*16;
		// iconId is 201 for flag 0 and 202 for flag 1; any other flag value leaves it at 0.
		if(GameCanvas.achievementState[id][0] == 0)
			iconId = 201;
		if(GameCanvas.achievementState[id][0] == 1)
			iconId = 202;
		ScreenPainter.addTextItem(GameCanvas.bottomPanel, new Integer(iconId), GameCanvas.iconStyle);
		ScreenPainter.addTextItem(GameCanvas.bottomPanel, " ", GameCanvas.achievementNameStyle);
		
		// The description wraps over several lines, so its style must not centre vertically:
		// titleStyle's VCENTER bit drew every line in the middle of the view, one over another.
		String desc = GameMidlet.getString(65554 + id);
		ScreenPainter.addTextItem(GameCanvas.bottomPanel, desc, GameCanvas.inverseStyle);
		
		// Flag 0 gets the hint text; any other value gets the choice text, which reuses the desc
		// variable after the description has already been added.
		if(GameCanvas.achievementState[id][0] == 0) {
			String hint = "\n" + GameMidlet.getString(65553);
			ScreenPainter.addTextItem(GameCanvas.bottomPanel, hint, GameCanvas.hintStyle);
		} else {
			if(justUnlocked)
				desc = "\n" + GameMidlet.getString(65537);
			if(!justUnlocked)
				desc = "\n" + GameMidlet.getString(65536);
			ScreenPainter.addTextItem(GameCanvas.bottomPanel, desc, GameCanvas.achievedStyle);
		}
	}
	
	/**
	 * Replaces labelPanel with a single-line layout holding string 65538+id padded by one space on
	 * each side; the scroll offset is 2*4/2 = 4 with the shown scale.
	 */
	public static void buildAchievementLabel(int id) {
		GameCanvas.labelPanel = null;
		GameCanvas.labelPanel = ScreenPainter.createTextLayout(GameCanvas.labelWidth, GameCanvas.labelHeight, 5, 0, 0);
		ScreenPainter.setScrollSpeeds(GameCanvas.labelPanel, 2*scaleFactor/scaleDivisor, 0);

		GameCanvas.labelText = " " + GameMidlet.getString(65538 + id) + " ";
		ScreenPainter.addTextItem(GameCanvas.labelPanel, GameCanvas.labelText, GameCanvas.labelStyle);
	}
	
	/**
	 * Raises the timedRecords entry of the currently selected slot to bonus if bonus is higher, then
	 * finds the largest of the seven timedRecords entries and saves. Because the scan uses >=, ties go to
	 * the later slot: {5, 9, 9, 0, 0, 0, 0} selects slot 2, and all zeros select slot 6.
	 */
	public static void saveTimedRecord() {		
		byte slot = GameCanvas.slotOrder[GameCanvas.boatSelection];
		int bestSlot = 0;
		int bestValue = 0;
	
		if(GameCanvas.bonus > GameCanvas.timedRecords[slot]) {
			GameCanvas.timedRecords[slot] = GameCanvas.bonus;
		}
		
		for(int s = 0; s < 7; s++) {
			if(GameCanvas.timedRecords[s] >= bestValue) {
				bestValue = GameCanvas.timedRecords[s];
				bestSlot = s;
			}
		}
		// bestTimedRecord and bestTimedSlot are set before saveProgress is called, so they hold the
		// new best when it runs.
		GameCanvas.bestTimedRecord = bestValue;
		GameCanvas.bestTimedSlot = (byte)bestSlot;
		saveProgress();
	}
	
	/**
	 * The order matters: tracks are stopped and pausedState set to -1 first, then the scene stack
	 * is emptied before scene 0 is entered and the stack is re-enabled.
	 */
	public static void returnToMenu() {
		GameMidlet.stopAllTracks();
		GameCanvas.pausedState = -1;
		GameMidlet.playTrack(1);
		GameMidlet.sceneStack.removeAllElements();
		GameMidlet.enterScene(0);
		GameMidlet.enableStack();			
	}
	
	/**
	 * Runs one frame of the scene: a launched object follows a ballistic arc and lands, the floor,
	 * the character and the nodes shake according to what it hit, nodes bounce inside
	 * [0,maxX]x[0,maxY], stars respawn on timers, and the character walks side to side on a
	 * wave. It needs the arrays allocated by initTitleAnimation.
	 */
	public static void updateTitleAnimation() {				
		//Decrement the cycle counter
		GameCanvas.cycleTimer--;
		//Wrap the cycle counter back to a high value once it runs out
		if(GameCanvas.cycleTimer <= 0)
			GameCanvas.cycleTimer = 20000;
				
		//Check based on the timers, update timers
		GameCanvas.throwTimer--;
		if(GameCanvas.throwTimer <= 0) {
			// The reset value (21..30)*timeScale is always above 20*timeScale, and the timer
			// drops by exactly 1 per frame, so every countdown passes the launch value exactly
			// once. With timeScale 2 the cycle lasts 42 to 60 frames.
			GameCanvas.throwTimer = (short)((21 + GameMidlet.randomInt(10)) * GameCanvas.timeScale);
		}
		
		//Launch the falling object
		if(GameCanvas.throwTimer == 20 * GameCanvas.timeScale) {
			// The object starts at the character's position offset by records of spriteInfo; it is
			// thrown away from the nearer half of the screen with a horizontal speed of 200..399
			// and an upward vertical speed of -1250..-503 hundredths.
			GameCanvas.throwX = (short)((GameCanvas.characterX + GameMidlet.spriteInfo[88]  / 2));
			GameCanvas.throwY = (short)(GameCanvas.characterY + GameMidlet.spriteInfo[125]);
			GameCanvas.throwVelX = (short)(GameMidlet.randomInt(200) + 200);
			if(GameCanvas.characterX > (GameCanvas.screenWidth / 2))
				GameCanvas.throwVelX *= -1;
			GameCanvas.throwVelY = (short)(GameMidlet.randomInt(250)*3 - 1250);
		}
		
		// Positions are kept in hundredths of a pixel: the velocity is added to throwSubX/throwSubY, and
		// each whole 100 moves throwX/throwY by one pixel, leaving a remainder strictly between
		// -100 and 100.
		if(GameCanvas.throwTimer < 20 * GameCanvas.timeScale && GameCanvas.throwTimer > 3 * GameCanvas.timeScale) {
			GameCanvas.throwSubX += GameCanvas.throwVelX * GameCanvas.scaleFactor/(GameCanvas.scaleDivisor * GameCanvas.timeScale);
			GameCanvas.throwSubY += GameCanvas.throwVelY * GameCanvas.scaleFactor/(GameCanvas.scaleDivisor * GameCanvas.timeScale);
			
			while(GameCanvas.throwSubX >= 100) {
				GameCanvas.throwSubX -= 100;
				GameCanvas.throwX++;
			}
			
			while(GameCanvas.throwSubX <= -100) {
				GameCanvas.throwSubX += 100;
				GameCanvas.throwX--;
			}
			
			while(GameCanvas.throwSubY >= 100) {
				GameCanvas.throwSubY -= 100;
				GameCanvas.throwY++;
			}
			
			while(GameCanvas.throwSubY <= -100) {
				GameCanvas.throwSubY += 100;
				GameCanvas.throwY--;
			}
			
			// Horizontal speed loses 2% only on every timeScale-th cycle, while vertical speed
			// gains 90/timeScale every frame as gravity; at timeScale 1, throwVelX 300 drops to 294.
			if(GameCanvas.cycleTimer % GameCanvas.timeScale == 0)
				GameCanvas.throwVelX = (short)(GameCanvas.throwVelX * 98/ 100);
			GameCanvas.throwVelY += 90/GameCanvas.timeScale;
		}
		
		//When the object lands, it shakes the floor, the character or the nodes it hits
		if(GameCanvas.throwTimer == 3 * GameCanvas.timeScale) {
			// At landing, floorHit is set to 6 if the object is below the floor line, characterHit to 4
			// if it is inside a box around the character (-12..+48 vertically, -12..+64
			// horizontally after scaling), and a node's hit to 4 if it is inside that node's box.
			if(GameCanvas.throwY > GameCanvas.height - GameMidlet.spriteInfo[137] - 6 * scaleFactor/scaleDivisor) {
				GameCanvas.floorHit = 6;
			}
			if(GameCanvas.throwY >= GameCanvas.characterY - 6 * scaleFactor/scaleDivisor && GameCanvas.throwX >= GameCanvas.characterX - 6 * scaleFactor/scaleDivisor && 
					GameCanvas.throwY <= GameCanvas.characterY + 24 * scaleFactor/scaleDivisor && GameCanvas.throwX <= GameCanvas.characterX + 32 * scaleFactor/scaleDivisor) {
				GameCanvas.characterHit = 4;
			}
			
			for(int i = 0; i < GameCanvas.drifterCount; i++) {
				if(GameCanvas.throwY >= GameCanvas.drifterY[i] - 6 * scaleFactor/scaleDivisor && GameCanvas.throwX >= GameCanvas.drifterX[i] - 6 * scaleFactor/scaleDivisor && 
						GameCanvas.throwY <= GameCanvas.drifterY[i] + 20 * scaleFactor/scaleDivisor && GameCanvas.throwX <= GameCanvas.drifterX[i] + 24 * scaleFactor/scaleDivisor)
					GameCanvas.drifterHits[i] = 4;
			}
		}
			
		//Loop through all nodes
		for(int i = 0; i < GameCanvas.drifterCount; i++) {
			//Update node speed and position
			GameCanvas.drifterSubX[i] += GameCanvas.drifterVelX[i] * GameCanvas.scaleFactor/(GameCanvas.scaleDivisor * GameCanvas.timeScale);
			// Nodes use the same hundredths-of-a-pixel accumulation as the falling object.
			GameCanvas.drifterSubY[i] += GameCanvas.drifterVelY[i] * GameCanvas.scaleFactor/(GameCanvas.scaleDivisor * GameCanvas.timeScale);
			
			while(GameCanvas.drifterSubX[i] >= 100) {
				GameCanvas.drifterSubX[i] -= 100;
				GameCanvas.drifterX[i]++;
			}
			
			while(GameCanvas.drifterSubX[i] <= -100) {
				GameCanvas.drifterSubX[i] += 100;
				GameCanvas.drifterX[i]--;
			}
			
			while(GameCanvas.drifterSubY[i] >= 100) {
				GameCanvas.drifterSubY[i] -= 100;
				GameCanvas.drifterY[i]++;
			}
			
			while(GameCanvas.drifterSubY[i] <= -100) {
				GameCanvas.drifterSubY[i] += 100;
				GameCanvas.drifterY[i]--;
			}
			
			// A node at or past any edge first gets a fresh random speed of 50..149 with a random
			// sign on each axis; the per-edge checks below then force the sign inward, so the node
			// cannot stay stuck outside.
			if(GameCanvas.drifterX[i] <= 0 || GameCanvas.drifterY[i] <= 0 || GameCanvas.drifterX[i] >= GameCanvas.maxX || GameCanvas.drifterY[i] >= GameCanvas.maxY) {
				GameCanvas.drifterVelX[i] = GameMidlet.randomInt(100) + 50;
				GameCanvas.drifterVelY[i] = GameMidlet.randomInt(100) + 50;
				if(GameMidlet.randomInt(2) == 0)
					GameCanvas.drifterVelX[i] *= -1;
				if(GameMidlet.randomInt(2) == 0)
					GameCanvas.drifterVelY[i] *= -1;
			}
			
			//Nodes at an edge are sent back inward
			if(GameCanvas.drifterX[i] <= 0)
				GameCanvas.drifterVelX[i] = GameMidlet.randomInt(100) + 50;
			if(GameCanvas.drifterY[i] <= 0)
				GameCanvas.drifterVelY[i] = GameMidlet.randomInt(100) + 50;
			if(GameCanvas.drifterX[i] >= GameCanvas.maxX)
				GameCanvas.drifterVelX[i] = -(GameMidlet.randomInt(100) + 50);
			if(GameCanvas.drifterY[i] >= GameCanvas.maxY)
				GameCanvas.drifterVelY[i] = -(GameMidlet.randomInt(100) + 50);
		}
		
		// A star whose timer runs out is moved to a random spot and its timer restarts at
		// 25*timeScale.
		for(int i = 0; i < GameCanvas.starCount; i++) {
			GameCanvas.starTimer[i]--;
			if(GameCanvas.starTimer[i] <= 0) {
				GameCanvas.starX[i] = GameMidlet.randomInt(GameCanvas.maxX + GameMidlet.spriteInfo[112]);
				GameCanvas.starY[i] = GameMidlet.randomInt(GameCanvas.maxY - GameMidlet.spriteInfo[113]);
				GameCanvas.starTimer[i] = 25 * GameCanvas.timeScale;
			}
		}
		
		//Update the shake offsets from the impact strengths
		GameCanvas.floorShakeX = (-1 + GameMidlet.randomInt(3)) * GameCanvas.floorHit * scaleFactor/scaleDivisor;
		GameCanvas.floorShakeY = (GameMidlet.randomInt(2)) * GameCanvas.floorHit * scaleFactor/scaleDivisor;
		GameCanvas.characterShakeX = (-1 + GameMidlet.randomInt(3)) * GameCanvas.characterHit * scaleFactor/scaleDivisor;
		GameCanvas.characterShakeY = (-1 + GameMidlet.randomInt(3)) * GameCanvas.characterHit * scaleFactor/scaleDivisor;
		
		for(int i = 0; i < GameCanvas.drifterCount; i++) {
			GameCanvas.drifterShakeX[i] = (-1 + GameMidlet.randomInt(3)) * GameCanvas.drifterHits[i] * scaleFactor/scaleDivisor;
			GameCanvas.drifterShakeY[i] = (-1 + GameMidlet.randomInt(3)) * GameCanvas.drifterHits[i] * scaleFactor/scaleDivisor;
		}
		
		// Strengths fall by one only on every timeScale-th cycle, so a strength of 6 lasts about
		// 6*timeScale frames, keeping the duration the same on screen at any timeScale.
		if(GameCanvas.cycleTimer % GameCanvas.timeScale == 0) {
			//The hits are reduced gradually
			if(GameCanvas.floorHit > 0)
				GameCanvas.floorHit--;
			if(GameCanvas.characterHit > 0)
				GameCanvas.characterHit--;
			for(int i = 0; i < GameCanvas.drifterCount; i++)
				if(GameCanvas.drifterHits[i] > 0)
					GameCanvas.drifterHits[i]--;
		}
		
		//The character is constantly shifted horizontally, and also the vertical position is set for the sine wave
		GameCanvas.characterX += GameCanvas.dirX * GameCanvas.scaleFactor/(GameCanvas.scaleDivisor * GameCanvas.timeScale);
		if(GameCanvas.characterX > GameCanvas.screenWidth - GameMidlet.spriteInfo[88]  / 2) {
			GameCanvas.dirX = -2;
		}
		if(GameCanvas.characterX < -GameMidlet.spriteInfo[88]  / 2) {
			GameCanvas.dirX = 2;
		}
		
		//Y position is set for the sine wave, variable based on cycles
		GameCanvas.characterY = (short)(GameCanvas.height - GameMidlet.spriteInfo[137]  - GameMidlet.spriteInfo[89]);
		// The wave index (cycleTimer*2)%64 uses only even rows 0..62 of waveTable, and the table
		// value is multiplied by 4 and divided by 400 before being added.
		GameCanvas.characterY += GameCanvas.waveTable[(GameCanvas.cycleTimer*2) % 64][0] * scaleFactor/(scaleDivisor*200);

	}
	
	/**
	 * Allocates every drifter and star array at its fixed count; this must run before
	 * updateTitleAnimation, which indexes these arrays by drifterCount and chestCount.
	 */
	public static void initTitleAnimation() {
		GameCanvas.drifterCount = 2;
		GameCanvas.starCount = 25;
		
		GameCanvas.drifterSubX = new int[GameCanvas.drifterCount];
		GameCanvas.drifterSubY = new int[GameCanvas.drifterCount];
		GameCanvas.drifterY = new int[GameCanvas.drifterCount];
		GameCanvas.drifterX = new int[GameCanvas.drifterCount];
		GameCanvas.drifterVelX = new int[GameCanvas.drifterCount];
		GameCanvas.drifterVelY = new int[GameCanvas.drifterCount];
		GameCanvas.drifterHits = new int[GameCanvas.drifterCount];
		GameCanvas.drifterShakeX = new int[GameCanvas.drifterCount];
		GameCanvas.drifterShakeY = new int[GameCanvas.drifterCount];
		
		GameCanvas.starX = new int[GameCanvas.starCount];
		GameCanvas.starY = new int[GameCanvas.starCount];
		GameCanvas.starTimer = new int[GameCanvas.starCount];
		
		// maxX and maxY bound both drifter movement and star placement, and are derived from the
		// screen size minus records of spriteInfo.
		GameCanvas.maxY = (GameCanvas.height - GameMidlet.spriteInfo[137]/2) - GameMidlet.spriteInfo[149] - GameMidlet.spriteInfo[161];
		GameCanvas.maxX = GameCanvas.screenWidth - GameMidlet.spriteInfo[112];
		
		for(int i = 0; i < GameCanvas.drifterCount; i++) {
			GameCanvas.drifterX[i] = GameMidlet.randomInt(GameCanvas.maxX);
			GameCanvas.drifterY[i] = GameMidlet.randomInt(GameCanvas.maxY);
			GameCanvas.drifterVelX[i] = GameMidlet.randomInt(100) + 50;
			GameCanvas.drifterVelY[i] = GameMidlet.randomInt(100) + 50;
			
			//Random speeds from 50 to 149, each with a random sign
			if(GameMidlet.randomInt(2) == 0)
				GameCanvas.drifterVelX[i] *= -1;
			if(GameMidlet.randomInt(2) == 0)
				GameCanvas.drifterVelY[i] *= -1;
		}
		
		for(int i = 0; i < GameCanvas.starCount; i++) {
			GameCanvas.starX[i] = GameMidlet.randomInt(GameCanvas.maxX + GameMidlet.spriteInfo[112]);
			GameCanvas.starY[i] = GameMidlet.randomInt(GameCanvas.maxY - GameMidlet.spriteInfo[113]);
			// Initial star timers are random in 0..25*timeScale-1, so stars respawn at
			// staggered times instead of all together.
			GameCanvas.starTimer[i] = GameMidlet.randomInt(25 * GameCanvas.timeScale);
		}		
	}
	
	/**
	 * Advances the move of the active slot. Slots 10-12 swing between plus and minus swingRange;
	 * other slots creep toward swingRange at a rate set by the slot. Slots 16 and 17 then run
	 * their own effects and, once at full range, fall back to the equipped item.
	 */
	public static void updateActiveItem() {
		//Slots 10 to 12 swing back and forth
		if(GameCanvas.activeSlot >= 10 && GameCanvas.activeSlot <= 12) {
			// charge moves one step per frame and attackDir reverses at each end; facing is
			// 1 while the distance is positive.
			GameCanvas.charge += GameCanvas.attackDir;
			if(GameCanvas.charge >= GameCanvas.swingRange)
				GameCanvas.attackDir = -1;
			if(GameCanvas.charge <= -GameCanvas.swingRange)
				GameCanvas.attackDir = 1;
			if(GameCanvas.charge > 0)
				GameCanvas.aimSide = 1;
			else
				GameCanvas.aimSide = 0;
		} else {
			// chargeRemainder holds thousandths of a step: the base gain is 1000, slots 16 and 17 lose
			// 750 (net 250, one step every 4 frames), slots 1-9 gain another 1000 (two steps per
			// frame), and all other slots advance one step per frame.
			if(GameCanvas.charge < GameCanvas.swingRange)
				GameCanvas.chargeRemainder += 1000;
			if(GameCanvas.charge < GameCanvas.swingRange && GameCanvas.activeSlot == 17) {
				GameCanvas.chargeRemainder -= 750;
			}
			if(GameCanvas.charge < GameCanvas.swingRange && GameCanvas.activeSlot == 16) {
				GameCanvas.chargeRemainder -= 750;
			}
			if(GameCanvas.charge < GameCanvas.swingRange && GameCanvas.activeSlot >= 1 && GameCanvas.activeSlot <= 9) {
				GameCanvas.chargeRemainder += 1000;
			}
			
			GameCanvas.charge += GameCanvas.chargeRemainder / 1000;
			// Only the whole steps are moved into charge; the remainder stays in chargeRemainder,
			// and the result is clamped to swingRange.
			GameCanvas.chargeRemainder %= 1000;
			
			if(GameCanvas.charge >= GameCanvas.swingRange)
				GameCanvas.charge = (short)GameCanvas.swingRange;
		}
			
		//Slots 16 and 17 end once the move reaches its full range
		if(GameCanvas.activeSlot == 16 || GameCanvas.activeSlot == 17) {
			if(GameCanvas.charge == GameCanvas.swingRange) {
				// hitDelay, the slot's itemCounts count and activeSlot all change here; because
				// activeSlot changes, the slot 16 and 17 blocks below are skipped in this same
				// frame.
				GameCanvas.hitDelay = (short)(6 * GameCanvas.timeScale);
				GameCanvas.itemCounts[GameCanvas.activeSlot]--;
				//After that, return to default slot
				GameCanvas.activeSlot = (byte)GameCanvas.equippedItem;
				GameCanvas.specialActive = false;
				GameCanvas.setGameState(16);
			}
		}

		if(GameCanvas.activeSlot == 17) {
			if(GameCanvas.charge % 2 == 0) {
				if(GameMidlet.randomInt(3) == 0)
					GameMidlet.playTrack(25);
			}
			
			short waterLine = GameCanvas.waterLineY;
			
			//Now and then pick a new sideways speed
			if(GameMidlet.randomInt(5 * GameCanvas.timeScale) == 0) {
				// With h = hookY - waterLineY, the new speed is random in -(400+10h)..399+10h
				// and then doubled; at h = 10 that gives -1000..998.
				GameCanvas.hookVelX = (GameMidlet.randomInt(800+(GameCanvas.hookY-GameCanvas.waterLineY)*20) - (400+(GameCanvas.hookY-GameCanvas.waterLineY)*10));
				GameCanvas.hookVelX *= 2;
			}
			
			//While above the base position
			if(GameCanvas.hookY > waterLine) {
				// While hookY is past waterLine, hookVelY pulls it toward waterLineY +
				// waterDepth/2 with a force 8 times the distance, and hookFrame cycles
				// 0..3*timeScale-1.
				GameCanvas.hookVelY = (short)((GameCanvas.waterLineY + GameCanvas.waterDepth/2 - GameCanvas.hookY) * 8);
				GameCanvas.hookFrame++;
			
				//Wrap the animation counter
				if(GameCanvas.hookFrame/GameCanvas.timeScale >= 3)
					GameCanvas.hookFrame = 0;
				
				GameCanvas.hookHits += hitFishInRadius(GameCanvas.playerX + (GameCanvas.riderAnchorX + 5)*scaleFactor/scaleDivisor + GameCanvas.hookX + GameMidlet.spriteInfo[556]/2, GameMidlet.spriteInfo[557]/2 + GameCanvas.hookY, GameMidlet.spriteInfo[557], 0, 17, 1, false);
			} else {
				// At or below waterLine the sideways offset and speed are cleared and hookVelY is a
				// fixed 400.
				GameCanvas.hookX = 0;
				GameCanvas.hookVelY = 400;
				GameCanvas.hookVelX = 0;
			}
				
			GameCanvas.hookSubX += GameCanvas.hookVelX * scaleFactor/(scaleDivisor * GameCanvas.timeScale);
			GameCanvas.hookSubY += GameCanvas.hookVelY * scaleFactor/(scaleDivisor * GameCanvas.timeScale);
			
			// These loops use strict comparisons, so a remainder of exactly plus or minus 100
			// stays in hookSubX/hookSubY, unlike the >= and <= loops in updateTitleAnimation.
			while(GameCanvas.hookSubX > 100) {
				GameCanvas.hookSubX -= 100;
				GameCanvas.hookX++;
			}
			
			while(GameCanvas.hookSubX < -100) {
				GameCanvas.hookSubX += 100;
				GameCanvas.hookX--;
			}
			
			while(GameCanvas.hookSubY > 100) {
				GameCanvas.hookSubY -= 100;
				GameCanvas.hookY++;
			}
			
			while(GameCanvas.hookSubY < -100) {
				GameCanvas.hookSubY += 100;
				GameCanvas.hookY--;
			}
					
		
			//Turn back when drifting too far sideways
			if(GameCanvas.hookY > waterLine) {
				// Sideways motion is reversed only when it is heading outward beyond twice the
				// height above waterLine; at a height of 5, |hookX| may reach 10 before
				// turning.
				if(GameCanvas.hookX > (GameCanvas.hookY-waterLine)*2 && GameCanvas.hookVelX > 0)
					GameCanvas.hookVelX *= -1;
				if(-GameCanvas.hookX > (GameCanvas.hookY-waterLine)*2 && GameCanvas.hookVelX < 0)
					GameCanvas.hookVelX *= -1;
			}
			
			// An offset on the side that direction favours adds boatSpeed, and one on the other side
			// removes a quarter as much; with the shown scale and timeScale 1, hookX 8
			// adds 8 or removes 2.
			if(GameCanvas.direction == 1) {
				if(GameCanvas.hookX > 0)
					GameCanvas.boatSpeed += (Math.abs(2*GameCanvas.hookX*scaleDivisor))/(GameCanvas.timeScale*scaleFactor);
				if(GameCanvas.hookX < 0) {
					GameCanvas.boatSpeed -= (Math.abs(GameCanvas.hookX * scaleDivisor))/(2 * GameCanvas.timeScale * scaleFactor);
				}
			}
			
			if(GameCanvas.direction == 0) {
				if(GameCanvas.hookX < 0)
					GameCanvas.boatSpeed += (Math.abs(2*GameCanvas.hookX*scaleDivisor))/(GameCanvas.timeScale*scaleFactor);
				if(GameCanvas.hookX > 0)
					GameCanvas.boatSpeed -= (Math.abs(GameCanvas.hookX * scaleDivisor))/(2 * GameCanvas.timeScale * scaleFactor);				
			}
		}
		
		if(GameCanvas.activeSlot == 16) {
			if(GameCanvas.charge % 10 == 0)
				GameMidlet.playTrack(26);
			
			// turns the living fish toward the boat
			for(short i = 0; i < GameCanvas.fishCount; i++) {
				if(GameCanvas.creatures[i][8] != 7 && GameCanvas.creatures[i][4] != 0) {
					short tX = (short)((GameCanvas.playerX + GameCanvas.riderAnchorX*scaleFactor/scaleDivisor) - GameCanvas.creatures[i][0]);
					short tY =(short)((0*scaleFactor/scaleDivisor) - GameCanvas.creatures[i][1]);
					
					// The horizontal gap wraps across mapWidth so the fish turns the short way
					// round.
					if(tX > GameCanvas.mapWidth/2)
						tX -= GameCanvas.mapWidth;
					if(tX < -GameCanvas.mapWidth/2)
						tX += GameCanvas.mapWidth;
					
					short divisor = 1;
					// Each axis is cut down to the limit fishTypes[type][7]*4: with a limit of
					// 20, tX 50 gives divisor 50/20+1 = 3, so tX becomes 16, and tX -50 gives
					// (-2-1)*-1 = 3. Both components are divided so the direction is kept.
					if(tX > GameCanvas.fishTypes[GameCanvas.creatures[i][4]][7] * 4)
						divisor = (short)(tX/(GameCanvas.fishTypes[GameCanvas.creatures[i][4]][7] * 4) + 1);
					if(tX < -GameCanvas.fishTypes[GameCanvas.creatures[i][4]][7] * 4)
						divisor = (short)((tX/(GameCanvas.fishTypes[GameCanvas.creatures[i][4]][7] * 4)-1)*-1);
					tX /= divisor;
					tY /= divisor;
					
					divisor = 1;
					if(tY > GameCanvas.fishTypes[GameCanvas.creatures[i][4]][7] * 4)
						divisor = (short)(tY/(GameCanvas.fishTypes[GameCanvas.creatures[i][4]][7] * 4) + 1);
					if(tY < -GameCanvas.fishTypes[GameCanvas.creatures[i][4]][7] * 4)
						divisor = (short)((tY/(GameCanvas.fishTypes[GameCanvas.creatures[i][4]][7] * 4)-1)*-1);
					tX /= divisor;
					tY /= divisor;
					
					// When the new horizontal direction is opposite to the old one, column 7 is
					// set to 3*timeScale.
					if((tX > 0 && GameCanvas.creatures[i][5] < 0) || (tX < 0 && GameCanvas.creatures[i][5] > 0))
						GameCanvas.creatures[i][7] = (short)(3 * GameCanvas.timeScale);
				
					GameCanvas.creatures[i][8] = 3;
					GameCanvas.creatures[i][10] = 2;
					GameCanvas.creatures[i][9] = (short)((50 + GameMidlet.randomInt(50)) * GameCanvas.timeScale);
					
					GameCanvas.creatures[i][5] = tX;
					GameCanvas.creatures[i][6] = tY;
				}
			}
			
			// Slot 16 calls hitFishInRadius only on every 2*timeScale-th frame.
			if(GameCanvas.frameCounter % (2*GameCanvas.timeScale) == 0) {
				hitFishInRadius(GameCanvas.playerX + GameCanvas.riderAnchorX*scaleFactor/scaleDivisor, GameCanvas.surfaceY-(15*scaleFactor/scaleDivisor), 15*scaleFactor/scaleDivisor, 15*scaleFactor/scaleDivisor, 16, 1, false);
			}
		}
	}
	
	/**
	 * Locks movement, items and attacks on every call. On the first call (roundEndTimer 0) it starts
	 * the timer and checks the achievements; while the timer is between 1 and 3*timeScale-1 it
	 * ends the round; otherwise it drains boatSpeed.
	 */
	public static void updateRoundEnd() {
		GameCanvas.blockMove = true;
		GameCanvas.itemLocked = true;
		GameCanvas.attackLocked = true;
		GameCanvas.fxOn = true;
		
		//Starting bonus time
		if(GameCanvas.roundEndTimer == 0) {
			// The timer starts at 30*timeScale; timedMode and roundState 4 or 5 raise it to
			// 60*timeScale, and timedMode also starts flashTimer.
			GameCanvas.roundEndTimer = (short)(30 * GameCanvas.timeScale);
			if(GameCanvas.timedMode) {
				GameCanvas.roundEndTimer = (short)(60 * GameCanvas.timeScale);
				GameCanvas.flashTimer = (short)(50 * GameCanvas.timeScale);
			}
				
			if(GameCanvas.roundState == 4 || GameCanvas.roundState == 5)
				GameCanvas.roundEndTimer = (short)(60 * GameCanvas.timeScale);
			
			if(GameCanvas.campaignMode && GameCanvas.achievementState[5][0] == 0 && GameCanvas.achievementState[5][1] == 0 && GameCanvas.roundState == 4)
				unlockAchievement(5);
			if(GameCanvas.campaignMode && GameCanvas.achievementState[7][0] == 0 && (GameCanvas.achievementState[7][1] == 1 || GameCanvas.achievementState[7][1] == 0))
				unlockAchievement(7);
			if(GameCanvas.bonus >= GameCanvas.rivalScore && GameCanvas.campaignMode && GameCanvas.achievementState[8][0] == 0 && GameCanvas.achievementState[8][1] == 0)
				unlockAchievement(8);
			if(GameCanvas.bonus >= GameCanvas.rivalScore && GameCanvas.campaignMode && GameCanvas.achievementState[9][0] == 0 && GameCanvas.achievementState[9][1] == 0)
				unlockAchievement(9);
			
			if(GameCanvas.campaignMode && GameCanvas.campaignLevel == 5 && GameCanvas.achievementState[12][0] == 0 && GameCanvas.achievementState[12][1] == 0)
				unlockAchievement(12);
			if(GameCanvas.campaignMode && GameCanvas.achievementState[1][0] == 0 && GameCanvas.bonus >= GameCanvas.rivalScore * 2)
				unlockAchievement(1);
			
		} else if(GameCanvas.roundEndTimer > 0 && GameCanvas.roundEndTimer < 3 * GameCanvas.timeScale) {
			if(GameCanvas.campaignMode) {
				// When campaignMode is on and roundState is below 4, score takes the value of
				// moneyTarget before the index is switched to 48 or 128 by skipRoundEnd.
				if(GameCanvas.roundState < 4) GameCanvas.rivalScore = GameCanvas.moneyTarget;
				if(!GameCanvas.skipRoundEnd)
					GameCanvas.setGameState(48);
				else
					GameCanvas.setGameState(128);
			}
			
			if(GameCanvas.bonusGame)
				returnToMenu();
			if(GameCanvas.timedMode) {
				// saveTimedRecord is called before returnToMenu, so the best slot is stored and saved
				// before the scenes are torn down.
				saveTimedRecord();
				returnToMenu();
			}
			
		} else {
			// A negative timer also lands here. Energy drops by 15/timeScale and is clamped at 0;
			// in integer arithmetic a timeScale above 15 drains nothing.
			if(GameCanvas.boatSpeed > 0)
				GameCanvas.boatSpeed -= 15/GameCanvas.timeScale;
			if(GameCanvas.boatSpeed < 0)
				GameCanvas.boatSpeed = 0;
		}
	}
	
	/**
	 * The boatSpeed gauge empties in at most 20 calls (if it starts at or below maxSpeed), and at 0
	 * direction is set to 1. The cursor then runs through modes 1 to 4. The mode checks are
	 * separate ifs, so one call can pass through several modes.
	 */
	public static void updateQuotaBanner() {
		//Slides the cursor in, counts it down and slides it out again
		GameCanvas.boatSpeed -= GameCanvas.maxSpeed/20;
		//Clamp the boatSpeed and set the direction
		if(GameCanvas.boatSpeed < 0) {
			GameCanvas.boatSpeed = 0;
			GameCanvas.direction = 1;
		}
		
		if(GameCanvas.quotaBannerPhase == 1) {
			// In mode 1 the cursor slides left, slowing as it nears the centre: with screenWidth
			// 240, quotaBannerX 440 and timeScale 1, the step is 200/20 + 6 = 16.
			int step = (((GameCanvas.quotaBannerX - (GameCanvas.screenWidth/2))/20) + 3*scaleFactor/scaleDivisor)/GameCanvas.timeScale;
			GameCanvas.quotaBannerX -= step;
			if(GameCanvas.quotaBannerX < (GameCanvas.screenWidth/2)) {
				GameCanvas.quotaBannerX = GameCanvas.screenWidth/2;
				GameCanvas.quotaBannerPhase = 2;
				GameCanvas.quotaCountdownSub = 0;
			}	
		}
		
		if(GameCanvas.quotaBannerPhase == 2) {
			//Actual accumulation takes place here
			if(GameCanvas.campaignMode) {
				// The countdown speed is kept in thousandths: quotaCountdownRate 8 at timeScale 1 in
				// campaignMode adds 100 per frame, so quotaCountdown falls by one every 10 frames.
				// timedMode counts faster, and if both modes are set, both rates add.
				GameCanvas.quotaCountdownSub += GameCanvas.quotaCountdownRate * 1000/(80 * GameCanvas.timeScale);
			}
			
			if(GameCanvas.timedMode) {
				GameCanvas.quotaCountdownSub += GameCanvas.quotaCountdownRate * 1000/(30 * GameCanvas.timeScale);
			}
			
			GameCanvas.quotaCountdown -= GameCanvas.quotaCountdownSub/1000; 
			GameCanvas.quotaCountdownSub %= 1000;
			
			if(GameCanvas.quotaCountdown <= 0) {
				GameCanvas.quotaCountdown = 0;
				GameCanvas.quotaBannerPhase = 3;
			}
		}
		
		if(GameCanvas.quotaBannerPhase == 3) {
			// In mode 3 the cursor slides right and speeds up as it moves away from the centre;
			// past screenWidth it resets to 0, enters mode 4 and releases the locks set by
			// updateRoundEnd.
			int step = (((GameCanvas.quotaBannerX - (GameCanvas.screenWidth/2))/20) + 4*scaleFactor/scaleDivisor)/GameCanvas.timeScale;
			GameCanvas.quotaBannerX += step;
			if(GameCanvas.quotaBannerX > (GameCanvas.screenWidth)) {
				GameCanvas.quotaBannerX = 0;
				GameCanvas.quotaBannerPhase = 4;
				GameCanvas.quotaBannerOn = false;
				GameCanvas.blockMove = false;
				GameCanvas.itemLocked = false;
				GameCanvas.attackLocked = false;
				GameCanvas.fxOn = false;
				
			}
		}
	}
	
	/**
	 * Checks achievements 3 and 11, and every 10*timeScale frames counts secondsLeft down, entering
	 * roundState 3 when it falls to 5 or below. When bonus passes moneyTarget + bonusStage, it
	 * levels up: it refills secondsLeft, hardens later rounds and raises the next threshold.
	 */
	public static void updateTimedMode() {
		if(GameCanvas.achievementState[3][0] == 0) {
			if(GameCanvas.elapsedTime >= 3000 * GameCanvas.timeScale)
				unlockAchievement(3);
		}
		
		if(GameCanvas.achievementState[11][0] == 0 && GameCanvas.bonus >= 5000) {
			if(GameCanvas.boatSelection == 8)
				unlockAchievement(11);
		}
		
		if(GameCanvas.frameCounter % (GameCanvas.timeScale * 10) == 0) {
			if(GameCanvas.secondsLeft > 0)
				GameCanvas.secondsLeft--;
			// warningTimer == 0 keeps this from restarting while a countdown is already running, and
			// level 31 is excluded.
			if(GameCanvas.secondsLeft <= 5 && GameCanvas.warningTimer == 0 && GameCanvas.level != 31) {
				GameCanvas.warningTimer = (short)(50 * GameCanvas.timeScale);
				GameCanvas.roundState = 3;
			}
		}

		// bonusStage grows by moneyTarget on each level-up, so the threshold keeps rising: with
		// moneyTarget 1000 and bonusStage 0 the first level-up needs bonus above 1000, and the next
		// needs bonus above 2000.
		if(GameCanvas.bonus > (GameCanvas.moneyTarget + GameCanvas.bonusStage)) {
			GameCanvas.warningTimer = 0;
			GameCanvas.roundState = 0;
			GameCanvas.roundEndTimer = 0;
			// The locks stay on while quotaBannerOn is set; updateQuotaBanner clears quotaBannerOn
			// later.
			if(!GameCanvas.quotaBannerOn) {
				GameCanvas.blockMove = false;
				GameCanvas.itemLocked = false;
				GameCanvas.attackLocked = false;
				GameCanvas.fxOn = false;
			}
			
			GameCanvas.refillAmount = 0;
			
			// The refill shrinks as levelUps grows: 75, 65 and 55 for values 0 to 2, then 60-5t,
			// which gives 45 at 3 and 20 at 8, and 20 from 9 on.
			if(GameCanvas.levelUps < 9)
				GameCanvas.refillAmount += 60 - (GameCanvas.levelUps * 5);
			else
				GameCanvas.refillAmount += 20;
			if(GameCanvas.levelUps == 0)
				GameCanvas.refillAmount += 15;
			if(GameCanvas.levelUps == 1)
				GameCanvas.refillAmount += 10;
			if(GameCanvas.levelUps == 2)
				GameCanvas.refillAmount += 5;
	
			GameCanvas.secondsLeft += GameCanvas.refillAmount;
			// secondsLeft is capped at maxSeconds, and refillCapped records whether this refill reached the cap.
			if(GameCanvas.secondsLeft > GameCanvas.maxSeconds) {
				GameCanvas.secondsLeft = GameCanvas.maxSeconds;
				GameCanvas.refillCapped = true;
			} else
				GameCanvas.refillCapped = false;
			
			// fishCount (the fish count used in updateActiveItem) grows by 4 per level-up
			// after the third and stops once it reaches 96 or more.
			if(GameCanvas.fishCount < 96 && GameCanvas.levelUps > 2)
				GameCanvas.fishCount += 4;
			
			if(GameCanvas.respawnPeriod > 0)
				GameCanvas.respawnPeriod--;
			if(GameCanvas.birdWaitMin > 0)
				GameCanvas.birdWaitMin--;
			if(GameCanvas.birdWaitMax > 0)
				GameCanvas.birdWaitMax--;
						
			if(GameCanvas.levelUps % 2 == 0) {
				if(GameCanvas.birdCount < 10)
					GameCanvas.birdCount++;
				GameCanvas.aggressionGain++;
			}
			
			// For levelUps above 2, respawnPeriod is overwritten with 2*levelUps when levelUps%3
			// is 2 (10 at levelUps 5) and with 0 otherwise, so the decrement above only matters
			// earlier.
			if(GameCanvas.levelUps > 2) {	
				if(GameCanvas.levelUps % 3 == 2)
					GameCanvas.respawnPeriod = (short)(GameCanvas.levelUps*2);
				else
					GameCanvas.respawnPeriod = 0;
			}
			
			// Everything below sees the increased levelUps: every fifth level-up raises
			// moneyTarget, minChestCoins and maxChestCoins before moneyTarget is added to bonusStage, and
			// killFish receives the new value.
			GameCanvas.levelUps++;

			if(GameCanvas.levelUps % 5 == 0) {
				GameCanvas.moneyTarget += 250;
				GameCanvas.minChestCoins += 50;
				GameCanvas.maxChestCoins += 100;
			}
			
			GameCanvas.carouselTimer = (short)(30 * GameCanvas.timeScale);
			grantLevelRewards((short) GameCanvas.levelUps);		
			
			GameCanvas.carouselFirstItem = (short)GameCanvas.activeSlot;
			GameCanvas.carouselCursor = 0;
			GameCanvas.flashTimer = (short)(50 * GameCanvas.timeScale);
			GameCanvas.prevChestQuota = GameCanvas.chestQuota;
			GameCanvas.chestQuota = 10;
			
			GameCanvas.bonusStage += GameCanvas.moneyTarget;
			
			// chestLifetime drops by 10*timeScale per level-up only while it is above 50*timeScale.
			if(GameCanvas.chestLifetime > 50 * GameCanvas.timeScale)
				GameCanvas.chestLifetime -= 10 * GameCanvas.timeScale;
			
			GameMidlet.playTrack(24);
		
			// Achievement 10 needs the tenth level-up while elapsedTime is still below
			// 3600*timeScale.
			if(GameCanvas.achievementState[10][0] == 0 && GameCanvas.elapsedTime < 3600*GameCanvas.timeScale && GameCanvas.levelUps == 10)
				unlockAchievement(10);
		}
		
	}

    /*
    * Runs three tasks over the shared static fields of GameCanvas. The first moves the camera each frame and
    * handles the jump and landing score. The second is a small text-entry system: initEntry and
    * setEntryScroll fill fixed per-entry records, and drawEntryText or drawEntryLines draw the text
    * once per frame while also advancing its scroll offset, so the draw rate sets the scroll speed.
    * The third runs the numbered guide steps: showStepMessage builds the message panel and sets the hint
    * and permission flags for a step. checkStepGoal is then called every frame for that step, checks
    * its goal and calls completeStep, which marks the step done and starts a short delay.
    */
    // Camera update, layout and drawing of text entries, and the step scripts
    // of the guide screens (showStepMessage + checkStepGoal).

    // -----------------------------------------------------------------------
    // UI entry system
    // -----------------------------------------------------------------------


    // Scroll positions for map and camera
    public static void updateCamera() {
        // Free view: the camera leads the player by an amount that grows with speed. Locked view:
        // the camera is centred on the player, the player slows down and the jump runs.
        if (!GameCanvas.lockedView) {
            // Follow the player, shifted in the facing direction by the current speed
            GameCanvas.cameraX = (short) (GameCanvas.playerX - (GameCanvas.screenWidth - GameMidlet.spriteInfo[(144 + GameCanvas.boatSelection) * 12 + 4]) / 2);
            if (GameCanvas.direction == 0) {
                // The lead is (screenWidth/2 - lookAhead*2) * speed / maxSpeed, shifted left when
                // facing is 0 and right when facing is 1. With screenWidth 240, lookAhead 30 and
                // half speed, the lead is (120 - 60) / 2 = 30 pixels; the integer division rounds
                // toward zero.
                GameCanvas.cameraX -= (short) ((GameCanvas.screenWidth / 2 - GameCanvas.lookAhead * scaleFactor / scaleDivisor) * GameCanvas.boatSpeed / GameCanvas.maxSpeed);
            }
            if (GameCanvas.direction == 1) {
                GameCanvas.cameraX += (short) ((GameCanvas.screenWidth / 2 - GameCanvas.lookAhead * scaleFactor / scaleDivisor) * GameCanvas.boatSpeed / GameCanvas.maxSpeed);
            }
            // Adding mapWidth before the % wraps one negative step back into 0..mapWidth-1, so
            // cameraX -10 on a 1000-wide map becomes 990; a value below -mapWidth would stay
            // negative.
            GameCanvas.playerX = (short) ((GameCanvas.playerX + GameCanvas.mapWidth) % GameCanvas.mapWidth);
            GameCanvas.cameraX = (short) ((GameCanvas.cameraX + GameCanvas.mapWidth) % GameCanvas.mapWidth);
        } else {
            // Camera centred on the player
            GameCanvas.cameraX = (short) (GameCanvas.playerX - GameCanvas.screenWidth / 2);
            // Each locked frame takes 20*timeScale off the speed while it is above 20/timeScale.
            // With timeScale 1, a speed of 50 goes to 30 and then 10, and stays there.
            if (GameCanvas.boatSpeed > 20 / GameCanvas.timeScale) {
                GameCanvas.boatSpeed -= 20 * GameCanvas.timeScale;
            }
            GameCanvas.playerX = (short) ((GameCanvas.playerX + GameCanvas.mapWidth) % GameCanvas.mapWidth);
            GameCanvas.cameraX = (short) ((GameCanvas.cameraX + GameCanvas.mapWidth) % GameCanvas.mapWidth);
            if (GameCanvas.dropFall > 0) {
                // Velocity rises by 60/timeScale each frame, and dropRemainder holds hundredths of
                // height. With velocity 60: the remainder becomes 60 and the height +0; next frame
                // the velocity is 120, the remainder 180, so the height goes +1 and 80 is carried.
                GameCanvas.dropVelocity += 30 * scaleFactor / (GameCanvas.timeScale * scaleDivisor);
                GameCanvas.dropRemainder += GameCanvas.dropVelocity;
                GameCanvas.dropFall += GameCanvas.dropRemainder / 100;
                GameCanvas.dropRemainder %= 100;
                // Going past dropLimit ends the jump, sets the height back to 0 and only then
                // tests whether the landing hit the target.
                if (GameCanvas.dropFall > GameCanvas.dropLimit) {
                    GameCanvas.dropFall = 0;
                    // Wraps the mover-to-target distance into plus or minus half a track, so a
                    // target across the seam is measured the short way. With trackWidth 400, mover
                    // 390 and target 10, the offset is 380, which becomes -20.
                    int offset = GameCanvas.dropX - GameCanvas.targetX;
                    if (offset > GameCanvas.trackWidth / 2) {
                        offset -= GameCanvas.trackWidth;
                    }
                    if (offset < -GameCanvas.trackWidth / 2) {
                        offset += GameCanvas.trackWidth;
                    }
                    // Landed on the target
                    if (offset >= -(2 * scaleFactor / scaleDivisor)
                            && offset <= GameMidlet.spriteInfo[GameCanvas.targetSprite * 12 + 4] + 2 * scaleFactor / scaleDivisor) {
                        // Each hit adds 100 to the bonus, and the bounce grows with the total
                        // bonus. With record field 5 equal to 50 and bonus 500, the bounce is 4 +
                        // 50*500/2500 = 14.
                        GameCanvas.bonus += 100;
                        GameCanvas.bounceHeight = 2 * scaleFactor / scaleDivisor
                                + GameMidlet.spriteInfo[GameCanvas.targetSprite * 12 + 5] * GameCanvas.bonus / 2500;
                    }
                }
            }
        }
    }

    // Toggle visibility of a text entry
    public static void setEntryVisible(int idx, boolean visible) {
        if (visible) {
            // drawEntryText and drawEntryLines both skip any entry whose slot 5 is not exactly 1.
            entries[idx * 10 + 5] = 1;
        } else {
            entries[idx * 10 + 5] = 0;
        }
    }

    // Set the second bounding box of an entry
    public static void setEntryBounds(int idx, int x, int y, int width, int height) {
        // Only stores the second box; nothing in this file reads it back.
        entries[idx * 10 + 6] = (short) x;
        entries[idx * 10 + 7] = (short) y;
        entries[idx * 10 + 8] = (short) width;
        entries[idx * 10 + 9] = (short) height;
    }

    // Initialise a UI entry (position, size, style flags)
    public static void initEntry(int idx, int x, int y, int w, int h, int style) {
        // Style bits used by drawEntryLines: 1 left, 2 right, 4 centre, 8 vertical centre, 0x10
        // scroll, 0x20 wrap to width, 0x40 wrapped-scroll mode. The entry becomes visible, but its
        // scroll slots keep whatever they held before.
        entries[idx * 10 + 0] = (short) x;
        entries[idx * 10 + 1] = (short) y;
        entries[idx * 10 + 2] = (short) w;
        entries[idx * 10 + 3] = (short) h;
        entries[idx * 10 + 4] = (short) style;
        setEntryVisible(idx, true);
    }

    // Configure horizontal / vertical scroll speed of a text entry
    public static void setEntryScroll(int idx, int scrollSpeed, int verticalSpeed) {
        // Putting slot 2 back to 0 restarts scrolling from the resting position; slots 3 and 4 are
        // left as they were.
        entryScroll[idx * 5 + 0] = (short) scrollSpeed;
        entryScroll[idx * 5 + 1] = (short) verticalSpeed;
        entryScroll[idx * 5 + 2] = 0;
    }

    // -----------------------------------------------------------------------
    // Draw scrollable text/label into a UI entry
    // -----------------------------------------------------------------------
    public static void drawEntryText(String text, int idx, int fontIdx, Graphics g,
                                     int outline, int color, int outlineColor) {
        if (entries[idx * 10 + 5] == 1) {
            String[] lines;
            // With bit 0x20 set, the text is broken into lines that fit the entry width (slot 2);
            // otherwise it is drawn as a single line.
            boolean wrap = (entries[idx * 10 + 4] & 0x20) == 32;
            if (wrap) {
                lines = GameMidlet.wrapText(text, GameCanvas.fonts[fontIdx], entries[idx * 10 + 2], 0);
            } else {
                lines = entryTexts;
                // The shared one-slot array is overwritten by the next call, so the array passed
                // on must not be kept.
                lines[0] = text;
            }
            // drawEntryLines checks visibility again, so it can also be called directly with lines
            // that are already split.
            drawEntryLines(lines, idx, fontIdx, g, outline, color, outlineColor);
        }
    }

    /**
     * Draws every line, then moves the scroll offset once. Calling it more than once per frame for
     * the same entry therefore scrolls faster, and calling it less often scrolls slower.
     */
    public static void drawEntryLines(String[] lines, int idx, int fontIdx, Graphics g,
                                      int outline, int color, int outlineColor) {
        if (entries[idx * 10 + 5] == 1) {
            short style = entries[idx * 10 + 4];
            short xOff  = entries[idx * 10 + 0];
            int yOff    = entries[idx * 10 + 1];
            short w     = entries[idx * 10 + 2];
            short h     = entries[idx * 10 + 3];
            int textH   = GameMidlet.fontHeight(fontIdx);
            // The clip allows 2 pixels past each side of the entry; vertically it spans the whole
            // GameMidlet.clipY..clipBottom band, not just the entry height.
            GameMidlet.resetClip(g);
            g.setClip(xOff - 2, GameMidlet.clipY, w + 4, GameMidlet.clipBottom - GameMidlet.clipY);

            // Vertically centred
            if ((style & 8) == 8) {
                // Centres one line height inside the entry. With h 30 and textH 12, the text moves
                // down by 9, even when there are several lines.
                yOff += (h - textH) / 2;
            }

            int totalH   = lines.length * textH;
            // Only the first line's width is used in the overflow tests and for the loop spacing
            // below.
            int maxW     = GameCanvas.fonts[fontIdx].stringWidth(lines[0]);
            boolean alignLeft   = (style & 1) == 1;
            boolean alignRight  = (style & 2) == 2;
            boolean alignCenter = (style & 4) == 4;
            boolean scroll      = (style & 0x10) == 16;
            boolean wrapMode    = (style & 0x40) == 64;

            int lineX     = 0;
            // A nonzero horizontal speed sends the offset to x; otherwise the offset is added to
            // y.
            boolean horizontalScroll = entryScroll[idx * 5 + 0] != 0;
            int lineW     = 0;
            short speed   = entryScroll[idx * 5 + 0];
            short vSpeed  = entryScroll[idx * 5 + 1];
            boolean overflow = false;
            // -1 means no second copy of the text is drawn.
            int loopGap   = -1;

            if (!wrapMode) {
                if (scroll) {
                    // The offset goes back to 0 once its size reaches loopEnd. With maxW 150 and w
                    // 100, that is 2*150 - 100 + 40 = 240; taking the absolute value makes
                    // negative speeds reset the same way.
                    int loopEnd = 2 * maxW - w + 40;
                    int curOff  = entryScroll[idx * 5 + 2];
                    if (curOff < 0) {
                        curOff = -curOff;
                    }

                    // When the first line is wider than the entry, the delay counter ticks and a
                    // copy of the text is placed maxW + 20 to the right, which is 170 for a
                    // 150-wide line.
                    if (maxW > w) {
                        overflow = true;
                        if (entryScroll[idx * 5 + 3] > 0 && entryScroll[idx * 5 + 4] >= 0) {
                            entryScroll[idx * 5 + 4]--;
                        }
                        // Text is drawn a second time this far to the right, for seamless looping
                        loopGap = maxW + 20;
                    } else if (vSpeed == 0) {
                        entryScroll[idx * 5 + 2] = 0;
                    }
                    // With vertical scrolling and more lines than fit, an offset whose size
                    // reaches totalH jumps to h. With totalH 48 and h 30, the offset becomes 30
                    // once it reaches 48, which puts the text at the lower edge.
                    if (vSpeed != 0 && totalH > h) {
                        overflow = true;
                        if (entryScroll[idx * 5 + 3] > 0 && entryScroll[idx * 5 + 4] >= 0) {
                            entryScroll[idx * 5 + 4]--;
                        }
                        if (totalH <= curOff) {
                            entryScroll[idx * 5 + 2] = h;
                        }
                    } else {
                        // No vertical overflow: a zero horizontal speed holds the offset at 0, and
                        // a horizontal loop wraps at loopEnd.
                        if (speed == 0) {
                            entryScroll[idx * 5 + 2] = 0;
                        }
                        if (curOff >= loopEnd) {
                            entryScroll[idx * 5 + 2] = 0;
                        }
                    }
                }
            } else if (scroll) {
                if (maxW > w) {
                    overflow = true;
                } else if (vSpeed == 0) {
                    entryScroll[idx * 5 + 2] = 0;
                }
                if (totalH > h) {
                    overflow = true;
                } else if (speed == 0) {
                    entryScroll[idx * 5 + 2] = 0;
                }
            }

            // Clamp the offset of wrapped text and record which edge was hit
            if (wrapMode && overflow) {
                // Keeps the offset between h - totalH and 0. With h 30 and totalH 60: an offset of
                // -40 becomes -30 with flag 1 (last lines shown), and an offset of 5 becomes 0
                // with flag 2 (first line shown).
                short scrollOffset = entryScroll[idx * 5 + 2];
                int heightDiff = h - totalH;
                entryFlags[idx] = 0;
                if (scrollOffset < heightDiff) {
                    entryScroll[idx * 5 + 2] = (short) heightDiff;
                    entryFlags[idx] = 1;
                }
                if (scrollOffset > 0) {
                    entryScroll[idx * 5 + 2] = 0;
                    entryFlags[idx] = 2;
                }
            }

            for (int li = 0; li < lines.length; li++) {
                int lw = GameCanvas.fonts[fontIdx].stringWidth(lines[li]);
                if (lw > lineW) {
                    lineW = lw;
                }

                // Left wins over right, and right over centre, when several alignment bits are
                // set.
                if (alignLeft) {
                    lineX = xOff;
                } else if (alignRight) {
                    lineX = xOff + (w - lw);
                } else if (alignCenter) {
                    // The subtraction binds tighter than >>, so this is (w - lw) / 2. A line wider
                    // than the entry, for example w 100 and lw 140 giving -20, is pinned to the
                    // left edge.
                    lineX = xOff + (w - lw >> 1);
                    if (lineX < entries[idx * 10 + 0]) {
                        lineX = entries[idx * 10 + 0];
                    }
                }

                int lineY = yOff;
                if (horizontalScroll) {
                    speed = entryScroll[idx * 5 + 0];
                    if (speed != 0) {
                        lineX += entryScroll[idx * 5 + 2];
                        // Once the line plus its copy is at or left of the entry's left edge, the
                        // offset resets. With a left edge of 10 and loopGap 170, an offset of -170
                        // gives lineX -160, and -160 + 170 = 10; the reset puts the original where
                        // the copy was, so the loop shows no jump.
                        if (lw > w && lineX + loopGap <= entries[idx * 10 + 0] && loopGap != -1) {
                            entryScroll[idx * 5 + 2] = 0;
                        }
                    }
                } else {
                    // Vertical scrolling moves every line by the same offset.
                    lineY += entryScroll[idx * 5 + 2];
                }

                GameMidlet.drawText(g, lineX, lineY + li * textH, lines[li], fontIdx, 0, outline, color, outlineColor);

                if (loopGap > 0) {
                    // The second copy trails by loopGap, so the text stays seamless as it scrolls
                    // off the left.
                    GameMidlet.drawText(g, lineX + loopGap, lineY + li * textH,
                            lines[li], fontIdx, 0, outline, color, outlineColor);
                }
            }

            if (overflow) {
                GameCanvas.fonts[fontIdx].stringWidth(lines[0]);
                // The offset moves only after drawing, only outside wrapped-scroll mode, and only
                // once the delay counter is used up; a horizontal speed takes priority over the
                // vertical one.
                if (!wrapMode && entryScroll[idx * 5 + 4] <= 0) {
                    if (speed != 0) {
                        entryScroll[idx * 5 + 2] += speed;
                    } else {
                        entryScroll[idx * 5 + 2] += vSpeed;
                    }
                }
            }
        }
        // The clip is reset even when the entry was hidden and nothing was drawn.
        GameMidlet.resetClip(g);
    }

    // -----------------------------------------------------------------------
    // Screen initialization
    // -----------------------------------------------------------------------

    public static void showStepMessage(short step, boolean reminder) {
        GameCanvas.panel = null;
        // Each call makes a fresh panel with its scroll offsets at zero, so earlier text never
        // carries over.
        GameCanvas.panel = ScreenPainter.createTextLayout(GameCanvas.panelWidth, GameCanvas.panelHeight, 0, 193, 0);
        ScreenPainter.setScrollSpeeds(GameCanvas.panel, 0, 0);

        GameCanvas.stepDone = false;
        GameCanvas.setGameState(21);
        GameCanvas.panelTimer = 15;

        // A new screen clears every hint and applies the step's setup. Re-showing the same screen
        // only swaps steps 1, 2 and 7 to their second texts, 25, 26 and 27.
        if (!reminder) {
            GameCanvas.hintUp = false;
            GameCanvas.hintDown = false;
            GameCanvas.hintLeft = false;
            GameCanvas.hintRight = false;
            GameCanvas.hintFire = false;
            GameCanvas.hintFireLeft = false;
            GameCanvas.hintFireRight = false;

            // Step 16 keeps its counters, so progress made in the earlier item step is not lost.
            if (step != 16) {
                GameCanvas.stepValue = 0;
                GameCanvas.stepCounter = 0;
            }

            if (step == 1) {
                GameCanvas.hintLeft = true;
                GameCanvas.hintRight = true;
                GameCanvas.leftTargetPending = false;
                GameCanvas.rightTargetPending = false;
            }
            if (step == 2) {
                GameCanvas.hintRight = true;
            }
            if (step == 3) {
                GameCanvas.hintFire = true;
                GameCanvas.freeItemChoice = false;
            }
            // Steps 3 to 8 take away free control; checkStepGoal gives it back when each goal is
            // met.
            if (step == 4 || step == 5 || step == 6) {
                GameCanvas.hintFire = true;
                GameCanvas.freeItemChoice = false;
            }
            if (step == 7) {
                GameCanvas.hintFire = true;
                GameCanvas.freeItemChoice = false;
            }
            if (step == 8) {
                GameCanvas.hintRight = true;
                GameCanvas.freeItemChoice = false;
            }
            if (step == 9) {
                GameCanvas.hintRight = true;
                GameCanvas.freeItemChoice = false;
                GameCanvas.hintLeft = true;
                GameCanvas.hintFire = true;
                GameCanvas.allowMove = false;
                GameCanvas.allowTurn = false;
            }
            if (step == 11) {
                GameCanvas.challengeType = 1;
                GameCanvas.freeItemChoice = false;
            }
            // Step 12 starts its counter at 5, and checkStepGoal completes it at 10, so 5 more
            // counts are needed.
            if (step == 12) {
                GameCanvas.challengeType = 2;
                GameCanvas.freeItemChoice = false;
                GameCanvas.stepCounter = 5;
            }
            if (step == 13) {
                GameCanvas.challengeType = 3;
                GameCanvas.freeItemChoice = false;
                // checkStepGoal completes step 13 once timeLeft falls to 10 or below.
                GameCanvas.timeLeft = (short) (300 * GameCanvas.timeScale);
                GameCanvas.timeLimit = (short) (300 * GameCanvas.timeScale);
            }
            if (step == 14) {
                GameCanvas.challengeType = 0;
                GameCanvas.hintUp = true;
                GameCanvas.hintDown = true;
                GameCanvas.allowAim = false;
                GameCanvas.timeLeft = 30000;
                GameCanvas.timeLimit = 30000;
            }
            if (step == 15) {
                GameCanvas.hintFire = true;
                GameCanvas.freeItemChoice = false;
                GameCanvas.allowPickup = true;
                GameCanvas.leftTargetPending = true;
                GameCanvas.rightTargetPending = true;
            }
            // The same hint choice checkStepGoal makes every frame for step 16, so the correct arrow
            // shows before the first event.
            if (step == 16) {
                GameCanvas.freeItemChoice = false;
                if (!GameCanvas.leftTargetPending && GameCanvas.aimSide == 0) {
                    GameCanvas.hintRight = true;
                    GameCanvas.hintLeft = false;
                    GameCanvas.hintFire = false;
                } else if (!GameCanvas.rightTargetPending && GameCanvas.aimSide == 1) {
                    GameCanvas.hintRight = false;
                    GameCanvas.hintLeft = true;
                    GameCanvas.hintFire = false;
                } else {
                    GameCanvas.hintRight = false;
                    GameCanvas.hintLeft = false;
                    GameCanvas.hintFire = true;
                }
            }
            if (step == 17) {
                GameCanvas.hintFireLeft = true;
                GameCanvas.hintFireRight = true;
                GameCanvas.allowItemChoice = false;
                GameCanvas.leftTargetPending = true;
                GameCanvas.rightTargetPending = true;
                GameCanvas.activeSlot = 2;
            }
            if (step == 18) {
                GameCanvas.allowFire = false;
                GameCanvas.allowPickup = false;
                GameCanvas.activeSlot = 2;
            }
            if (step == 19) {
                GameCanvas.allowSideFire = false;
                GameCanvas.freeItemChoice = false;
                GameCanvas.activeSlot = 2;
            }
            if (step == 21) {
                GameCanvas.hintUp = true;
                GameCanvas.hintDown = true;
                GameCanvas.allowAim = false;
            }
            if (step == 22) {
                GameCanvas.hintFire = true;
                GameCanvas.freeItemChoice = false;
                GameCanvas.activeSlot = 13;
            }
            if (step == 24) {
                // checkStepGoal counts this down by one per call and leaves or starts a game when it
                // reaches 0.
                GameCanvas.stepValue = 25;
                GameCanvas.allowPickup = true;
                GameCanvas.freeItemChoice = true;
            }
        } else {
            if (step == 1) {
                step = 25;
            }
            if (step == 2) {
                step = 26;
            }
            if (step == 7) {
                step = 27;
            }
        }

        // The text id is a fixed base plus step - 1, so the second texts 25 to 27 follow the 24
        // main ones.
        String text = GameMidlet.getString(65820 + step - 1);
        ScreenPainter.addTextItem(GameCanvas.panel, text, GameCanvas.panelStyle);

        GameCanvas.panelDelay = 0;
        // Steps 18 and 19 fall in both groups; the second test runs later and wins, giving them
        // 300*timeScale. Steps 11 to 13, 23 and 24 stay at 0.
        if (step >= 1 && step <= 8 || step >= 14 && step <= 22 || step >= 25 && step <= 27) {
            GameCanvas.panelDelay = (short) (150 * GameCanvas.timeScale);
        }
        if (step == 9 || step == 10 || step == 18 || step == 19) {
            GameCanvas.panelDelay = (short) (300 * GameCanvas.timeScale);
        }
    }

    // -----------------------------------------------------------------------
    // Step event system
    // -----------------------------------------------------------------------

    // Marks the current step as completed
    public static void completeStep() {
        // Callers add any extra delay to stepDelay after this call. Adding it before would be
        // lost, because this line overwrites stepDelay.
        GameCanvas.completedSteps++;
        GameCanvas.stepDone = true;
        GameCanvas.stepDelay = (short) (5 * GameCanvas.timeScale);
        GameCanvas.flashTimer = 5;
        setPlayerReaction((short) 6);
    }

    public static void checkStepGoal(short step) {
        // Both timers count down once per call, before any step test, so step 7's combo window is
        // measured in calls.
        if (GameCanvas.flashTimer > 0) {
            GameCanvas.flashTimer--;
        }
        if (GameCanvas.comboTimer > 0) {
            GameCanvas.comboTimer--;
        }

        // Step 1: move far enough in both directions
        if (step == 1) {
            if (GameCanvas.direction == 1) {
                // Speed is added up separately per direction: to the right in stepValue, to the
                // left in stepCounter. Each hint clears after more than 1200 in total, and the
                // step completes when both are clear.
                GameCanvas.stepValue += GameCanvas.boatSpeed;
                if (GameCanvas.stepValue > 1200) {
                    GameCanvas.hintRight = false;
                    setPlayerReaction((short) 3);
                }
            }
            if (GameCanvas.direction == 0) {
                GameCanvas.stepCounter += GameCanvas.boatSpeed;
                if (GameCanvas.stepCounter > 1200) {
                    GameCanvas.hintLeft = false;
                    setPlayerReaction((short) 3);
                }
            }
            if (!GameCanvas.hintRight && !GameCanvas.hintLeft) {
                completeStep();
            }
        }

        // Step 2: reach full speed, then nearly stop
        if (step == 2) {
            // Two phases: first reach within 20 of maxSpeed facing right, then face left at a
            // speed under 20.
            if (GameCanvas.direction == 1 && GameCanvas.hintRight && GameCanvas.boatSpeed > GameCanvas.maxSpeed - 20) {
                GameCanvas.hintRight = false;
                GameCanvas.hintLeft = true;
                setPlayerReaction((short) 3);
            }
            if (GameCanvas.direction == 0 && GameCanvas.hintLeft && GameCanvas.boatSpeed < 20) {
                GameCanvas.hintLeft = false;
                completeStep();
            }
        }

        if (step == 3 && GameCanvas.releaseEvent > 0) {
            completeStep();
            // Added to the base 5, this gives a pause of 40*timeScale.
            GameCanvas.stepDelay += 35 * GameCanvas.timeScale;
            GameCanvas.hintFire = false;
        }

        if (step == 4) {
            // A press counts near either end of the counter range. The upper end also adds one
            // extra completedSteps, so it scores 2.
            if (GameCanvas.stepValue < 7 && GameCanvas.releaseEvent > 0) {
                completeStep();
                GameCanvas.hintFire = false;
                GameCanvas.freeItemChoice = true;
                GameCanvas.stepDelay += 25 * GameCanvas.timeScale;
            }
            if (GameCanvas.stepValue > GameCanvas.counterMax - 5 && GameCanvas.releaseEvent > 0) {
                GameCanvas.completedSteps++;
                completeStep();
                GameCanvas.hintFire = false;
                GameCanvas.freeItemChoice = true;
                GameCanvas.stepDelay += 25 * GameCanvas.timeScale;
            }
        }

        if (step == 5 && GameCanvas.stepValue > GameCanvas.counterMax - 5 && GameCanvas.releaseEvent > 0) {
            GameCanvas.hintFire = false;
            GameCanvas.completedSteps++;
            completeStep();
            GameCanvas.freeItemChoice = true;
            GameCanvas.stepDelay += 25 * GameCanvas.timeScale;
        }

        if (step == 6 && GameCanvas.stepValue < 7 && GameCanvas.releaseEvent > 0) {
            GameCanvas.hintFire = false;
            completeStep();
            GameCanvas.freeItemChoice = true;
            GameCanvas.stepDelay += 25 * GameCanvas.timeScale;
        }

        // Step 7: five presses in a row, each within the combo time
        if (step == 7) {
            // Presses count only while stepValue is below 10, and each one re-arms a 15-call
            // window. If the window runs out the count goes back to 0. The sound climbs from 6
            // (presses 1 and 2) to 7 (presses 3 to 5).
            if (GameCanvas.stepValue < 10 && GameCanvas.releaseEvent == 1) {
                GameCanvas.stepCounter++;
                GameCanvas.comboTimer = 15;
                setPlayerReaction((short) (6 + GameCanvas.stepCounter / 3));
            }
            if (GameCanvas.comboTimer == 0) {
                GameCanvas.stepCounter = 0;
            }
            if (GameCanvas.stepCounter == 5) {
                GameCanvas.hintFire = false;
                completeStep();
                GameCanvas.freeItemChoice = true;
                GameCanvas.stepDelay += 25 * GameCanvas.timeScale;
            }
        }

        if (step == 8) {
            // Goal order: near top speed to the right, then slot 0 shows the fire hint, then a
            // fresh press while facing right. Leaving slot 0 or turning away from the right sends
            // the hints back a stage.
            if (GameCanvas.direction == 1 && GameCanvas.hintRight && GameCanvas.boatSpeed > GameCanvas.maxSpeed - 20) {
                GameCanvas.hintRight = false;
                GameCanvas.hintLeft = true;
                setPlayerReaction((short) 3);
            }
            if (GameCanvas.aimSide == 0 && GameCanvas.hintLeft) {
                GameCanvas.hintLeft = false;
                GameCanvas.hintFire = true;
                setPlayerReaction((short) 3);
            }
            if (GameCanvas.aimSide == 0 && GameCanvas.hintFire && GameCanvas.direction == 1 && GameCanvas.releaseEvent == 1) {
                GameCanvas.hintFire = false;
                completeStep();
                GameCanvas.freeItemChoice = true;
                GameCanvas.stepDelay += 25 * GameCanvas.timeScale;
            }
            if (GameCanvas.aimSide != 0 && GameCanvas.hintFire) {
                GameCanvas.hintFire = false;
                GameCanvas.hintRight = false;
                GameCanvas.hintLeft = true;
            }
            if (GameCanvas.direction != 1 && GameCanvas.hintFire) {
                GameCanvas.hintFire = false;
                GameCanvas.hintRight = true;
                GameCanvas.hintLeft = false;
            }
        }

        // This step waits until stepValue equals exactly 1.
        if (step == 9 && GameCanvas.stepValue == 1) {
            GameCanvas.hintFire = false;
            GameCanvas.hintRight = false;
            GameCanvas.hintLeft = false;
            GameCanvas.freeItemChoice = true;
            completeStep();
            GameCanvas.freeItemChoice = true;
            GameCanvas.stepDelay += 5 * GameCanvas.timeScale;
        }

        // Step 10: steer towards the first object of type 7
        if (step == 10) {
            if (GameCanvas.stepCounter == 0) {
                short j;
                // The scan stops at the first object whose field 8 is 7. If there is none, it
                // stops on the last object.
                for (j = 0; GameCanvas.creatures[j][8] != 7 && j < GameCanvas.fishCount - 1; j++) {
                }
                // The player's position plus the scaled view offset, minus the object position,
                // wrapped into half a map so the hint points the short way round. A gap of more
                // than 25 either way shows an arrow; anything closer shows none.
                short delta = (short) (GameCanvas.playerX + GameCanvas.riderAnchorX * scaleFactor / scaleDivisor - GameCanvas.creatures[j][0]);
                if (delta > GameCanvas.mapWidth / 2) {
                    delta -= GameCanvas.mapWidth;
                }
                if (delta < -GameCanvas.mapWidth / 2) {
                    delta += GameCanvas.mapWidth;
                }

                if (delta < -25) {
                    GameCanvas.hintLeft = false;
                    GameCanvas.hintRight = true;
                } else if (delta > 25) {
                    GameCanvas.hintLeft = true;
                    GameCanvas.hintRight = false;
                } else {
                    GameCanvas.hintLeft = false;
                    GameCanvas.hintRight = false;
                }
            } else {
                // The step completes once stepCounter becomes nonzero, which is not done here; the
                // counter is then cleared for later steps.
                completeStep();
                GameCanvas.freeItemChoice = true;
                GameCanvas.stepDelay += 15 * GameCanvas.timeScale;
                GameCanvas.stepCounter = 0;
                GameCanvas.hintLeft = false;
                GameCanvas.hintRight = false;
            }
        }

        if (step == 11 && GameCanvas.stepCounter >= 5) {
            completeStep();
        }

        if (step == 12 && GameCanvas.stepCounter >= 10) {
            completeStep();
        }

        if (step == 13 && GameCanvas.timeLeft <= 10) {
            completeStep();
            GameCanvas.freeItemChoice = true;
            GameCanvas.timeLeft = (short) (300 * GameCanvas.timeScale);
            GameCanvas.timeLimit = (short) (300 * GameCanvas.timeScale);
        }

        // The step waits for phase 10, then gives back the special action and pickup and clears
        // the counters for step 15.
        if (step == 14 && GameCanvas.activeSlot == 10) {
            GameCanvas.allowAim = true;
            GameCanvas.allowPickup = true;
            GameCanvas.hintUp = false;
            GameCanvas.hintDown = false;
            completeStep();
            GameCanvas.stepDelay += 15 * GameCanvas.timeScale;
            GameCanvas.stepCounter = 0;
            GameCanvas.stepValue = 0;
        }

        if (step == 15) {
            // Both counters climb by 5 per call up to 50. Using up either item completes the step.
            if (GameCanvas.stepValue < 50) {
                GameCanvas.stepValue += 5;
            }
            if (GameCanvas.stepCounter < 50) {
                GameCanvas.stepCounter += 5;
            }
            if (!GameCanvas.leftTargetPending || !GameCanvas.rightTargetPending) {
                completeStep();
                GameCanvas.freeItemChoice = true;
            }
        }

        if (step == 16) {
            if (!GameCanvas.leftTargetPending && GameCanvas.aimSide == 0) {
                GameCanvas.hintRight = true;
                GameCanvas.hintLeft = false;
                GameCanvas.hintFire = false;
            } else if (!GameCanvas.rightTargetPending && GameCanvas.aimSide == 1) {
                GameCanvas.hintRight = false;
                GameCanvas.hintLeft = true;
                GameCanvas.hintFire = false;
            } else {
                GameCanvas.hintRight = false;
                GameCanvas.hintLeft = false;
                GameCanvas.hintFire = true;
            }
            // This step needs both items used up; until then the hints point the player to the
            // slot whose item is already gone, or to fire.
            if (!GameCanvas.leftTargetPending && !GameCanvas.rightTargetPending) {
                GameCanvas.hintRight = false;
                GameCanvas.hintLeft = false;
                GameCanvas.hintFire = false;
                completeStep();
                GameCanvas.freeItemChoice = true;
            }
        }

        if (step == 17) {
            if (GameCanvas.stepValue < 50) {
                GameCanvas.stepValue += 5;
            }
            if (GameCanvas.stepCounter < 50) {
                GameCanvas.stepCounter += 5;
            }
            // Both items are needed here, and each item's hint goes away as soon as that item is
            // used.
            if (!GameCanvas.leftTargetPending && !GameCanvas.rightTargetPending) {
                completeStep();
                GameCanvas.freeItemChoice = true;
            }
            if (!GameCanvas.leftTargetPending) {
                GameCanvas.hintFireLeft = false;
            }
            if (!GameCanvas.rightTargetPending) {
                GameCanvas.hintFireRight = false;
            }
        }

        // Step 18: steer towards the first bird
        if (step == 18) {
            // Steering runs only while the first bird's field 7 is not 1 and the counter is still
            // 0.
            if (GameCanvas.birds[0][7] != 1 && GameCanvas.stepCounter == 0) {
                short delta = (short) (GameCanvas.playerX + GameCanvas.riderAnchorX * scaleFactor / scaleDivisor - GameCanvas.birds[0][0]);
                if (delta > GameCanvas.mapWidth / 2) {
                    delta -= GameCanvas.mapWidth;
                }
                if (delta < -GameCanvas.mapWidth / 2) {
                    delta += GameCanvas.mapWidth;
                }
                // Undoes the 2x scale. A delta of -80 becomes -40, which shows the right arrow
                // because it is below -20, and the item B hint because it lies between -60 and 0.
                short scaled = (short) (delta * scaleDivisor / scaleFactor);
                if (scaled < -20) {
                    GameCanvas.hintLeft = false;
                    GameCanvas.hintRight = true;
                } else if (scaled > 20) {
                    GameCanvas.hintLeft = true;
                    GameCanvas.hintRight = false;
                } else {
                    GameCanvas.hintLeft = false;
                    GameCanvas.hintRight = false;
                }
                if (scaled > -60 && scaled < 0) {
                    GameCanvas.hintFireRight = true;
                    GameCanvas.hintFireLeft = false;
                } else if (scaled > 0 && scaled < 60) {
                    GameCanvas.hintFireRight = false;
                    GameCanvas.hintFireLeft = true;
                } else {
                    GameCanvas.hintFireLeft = false;
                    GameCanvas.hintFireRight = false;
                }
            }
            if (GameCanvas.stepCounter >= 1) {
                completeStep();
                GameCanvas.freeItemChoice = true;
                GameCanvas.stepDelay += 25 * GameCanvas.timeScale;
                GameCanvas.stepCounter = 0;
                GameCanvas.hintFireLeft = false;
                GameCanvas.hintFireRight = false;
                GameCanvas.hintLeft = false;
                GameCanvas.hintRight = false;
            }
        }

        // Steps 19/20: steer towards the first tile
        if (step == 19 || step == 20) {
            if (GameCanvas.stepCounter == 0) {
                // The target is the first tile's column times tileWidth plus half of frame record
                // value 316, wrapped the short way around the map.
                short delta = (short) (GameCanvas.playerX + GameCanvas.riderAnchorX * scaleFactor / scaleDivisor
                        - (GameCanvas.chests[0][0] * GameCanvas.tileWidth + GameMidlet.spriteInfo[316] / 2));
                if (delta > GameCanvas.mapWidth / 2) {
                    delta -= GameCanvas.mapWidth;
                }
                if (delta < -GameCanvas.mapWidth / 2) {
                    delta += GameCanvas.mapWidth;
                }
                short scaled = (short) (delta * scaleDivisor / scaleFactor);
                if (step == 19) {
                    // Step 19 shows arrows beyond 50, shows fire between 25 and 50, and shows
                    // nothing within 25.
                    if (scaled < -50) {
                        GameCanvas.hintLeft = false;
                        GameCanvas.hintRight = true;
                        GameCanvas.hintFire = false;
                    } else if (scaled > 50) {
                        GameCanvas.hintLeft = true;
                        GameCanvas.hintRight = false;
                        GameCanvas.hintFire = false;
                    } else {
                        GameCanvas.hintLeft = false;
                        GameCanvas.hintRight = false;
                        if (scaled > -25 && scaled < 25) {
                            GameCanvas.hintFire = false;
                        } else {
                            GameCanvas.hintFire = true;
                        }
                    }
                }
                if (step == 20) {
                    // Step 20 aims more tightly, with arrows beyond 8.
                    if (scaled < -8) {
                        GameCanvas.hintLeft = false;
                        GameCanvas.hintRight = true;
                    } else if (scaled > 8) {
                        GameCanvas.hintLeft = true;
                        GameCanvas.hintRight = false;
                    } else {
                        GameCanvas.hintFireLeft = false;
                        GameCanvas.hintFireRight = false;
                    }
                }
            } else {
                // stepCounter becoming nonzero completes either step, and it is then cleared
                // again.
                completeStep();
                GameCanvas.freeItemChoice = true;
                GameCanvas.stepCounter = 0;
            }
        }

        // The step waits for phase 13, then gives back the special action and clears the counters.
        if (step == 21 && GameCanvas.activeSlot == 13) {
            GameCanvas.allowAim = true;
            GameCanvas.hintUp = false;
            GameCanvas.hintDown = false;
            completeStep();
            GameCanvas.stepCounter = 0;
            GameCanvas.stepValue = 0;
        }

        if (step == 22 && GameCanvas.goalState == 1) {
            completeStep();
            // After reaching the goal, the pause totals 5 + 105 = 110 times timeScale.
            GameCanvas.stepDelay += 105 * GameCanvas.timeScale;
            GameCanvas.hintFire = false;
        }

        if (step == 23) {
            // Step 23 completes on its first call.
            completeStep();
            GameCanvas.stepDelay += 15 * GameCanvas.timeScale;
        }

        // Step 24: countdown, then leave or start the game
        if (step == 24) {
            // Once the countdown set by showStepMessage is spent, the guide either ends or starts a
            // guest game at stage 1, with islandReached raised to at least 1 and state 128.
            if (GameCanvas.stepValue <= 0) {
                if (!GameCanvas.campaignAfterTutorial) {
                    GameCanvas.tutorialStep = 0;
                    returnToMenu();
                } else {
                    GameCanvas.newCampaign = true;
                    if (GameCanvas.islandReached < 1) {
                        GameCanvas.islandReached = 1;
                    }
                    GameCanvas.currentWorld = 1;
                    GameCanvas.currentStage = 1;
                    GameCanvas.tutorialMode = false;
                    GameCanvas.campaignMode = true;
                    GameCanvas.bonus = 0;
                    GameCanvas.setGameState(128);
                }
            } else {
                GameCanvas.stepValue--;
            }
        }
    }

    /** Clears the finished stage's fish, waypoints, chests and sea-floor tiles. */
    static void resetStage() {
        allocFish();
        initTiles();
    }

    /** Puts the rival back at the start of its track with no score, speed or items. */
    static void resetRivals() {
        GameCanvas.rivalPos = 0;
        GameCanvas.rivalSubPos = 0;
        GameCanvas.rivalSpeed = 0;
        GameCanvas.rivalTarget = 0;
        GameCanvas.rivalScore = 0;
        GameCanvas.rivalPickups = 0;
        GameCanvas.rivalAverage = 0;
        GameCanvas.rivalBoost = 0;
        GameCanvas.rivalStride = 0;
        GameCanvas.rivalAnimFrame = 0;
        GameCanvas.rivalWander = 0;
        GameCanvas.raceState = 0;
        GameCanvas.rivalSpawnTimer = 0;
        GameCanvas.rivalSpawnDelay = 0;
        GameCanvas.rivalSpawnedCount = 0;
        if (GameCanvas.trackItems != null) {
            for (int i = 0; i < GameCanvas.trackItems.length; i++) {
                GameCanvas.trackItems[i] = 0;
            }
        }
    }

    /** Clears the thrown items, combo tiers and kill history. */
    static void resetThrown() {
        allocThrown();
        initCombos();
    }

    /** Clears the splashes and waves. */
    static void resetEffects() {
        allocSplashes();
        allocWaves();
    }

    /** Centres the camera on the boat, at rest and unlocked. */
    static void resetCamera() {
        GameCanvas.cameraX = (short) (GameCanvas.playerX - GameCanvas.screenWidth / 2);
        GameCanvas.boatSpeed = 0;
        GameCanvas.lockedView = false;
        GameCanvas.dropFall = 0;
    }

    /** Vertical draft of boat selection in half units; no boat sits deeper than another. */
    static int getBoatOffset(int selection) {
        return 0;
    }
}
