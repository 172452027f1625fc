/**
 * Runs the per-frame simulation for roaming enemy rows, a band of scrolling particles, a priced
 * item table and scattered debris, all held as short arrays in static fields of Game and
 * GameEngine. Enemy rows form a state machine: resetEnemies parks every row with a random timer,
 * updateEnemies moves rows with fixed-point accumulators, wraps x around the map width and, when a
 * timer runs out, either respawns through spawnEnemy or picks a new behaviour from the row's
 * rising level. The alloc methods must run before the init and update methods, because they create
 * the arrays those methods index. placeMarkers, markPanel and updateHudMarkers set field 11 of
 * 12-short sprite records in GameEngine.spriteInfo. applyWeaponUpgrades reloads the table before
 * scaling prices, so earlier changes to columns 0 to 9 are lost.
 */
public final class GameLogic {

	/**
	 * The pair acts as the ratio scaleFactor/scaleDivisor, which is 2, for distances and speeds;
	 * for example 8*scaleFactor/scaleDivisor is 8*4/2 = 16.
	 */
	public static short scaleDivisor = 2;
	public static short scaleFactor = 1*4;

	static short[] entries =  	new short[100];
	static short[] entryMetrics = new short[50];
	static short[] entryFlags =	new short[10];
	static String[] entryTexts = new String[1];

	// columns: 0 x, 1 y, 2-3 speed, 4-5 sub-step remainders, 6 rising level,
	// 7 state, 8 timer, 9 movement phase, 10 carried item
	public static void allocEnemies(){
		// The array has 10 rows, and Game.enemyLevel bounds every enemy loop, so enemyLevel must
		// stay at or below 10.
		Game.enemyData = new short[10][11];

	}

	public static void resetEnemies(){

		// Level 31 uses a fixed speed of 150. Every other level takes both bounds from manaMax, so
		// randomRange(speedMin, speedMax) collapses to a single value.
		if (Game.level != 31){
			Game.speedMin = (short) Game.manaMax;
			Game.speedMax = (short) Game.manaMax;
		}
		if (Game.level == 31){
			Game.speedMin = 150;
			Game.speedMax = 150;
		}

		// Each row becomes state 1 with a random timer. When that timer expires, updateEnemies
		// empties the row and calls spawnEnemy, so a reset staggers the respawns.
		for (short i = 0; i < Game.enemyLevel; i++){

			Game.enemyData[i][7] = 1;
			Game.enemyData[i][8] = (short) GameEngine.randomRange(Game.questTime, Game.waveTime);
		}

	}

	public static void placeMarkers(int offset){

		// The four sprite indices are 6 apart, and itemTypeCount is read again by updateEnemies
		// for the sprite height used in the dive. With offset 0, the first flag is element
		// 242*12+11 = 2915.
		Game.itemTypeCount =  242+offset;
		Game.itemTypeCount2 =	248+offset;
		Game.itemTypeCount3 =	254+offset;
		Game.itemTypeCount4 =	260+offset;

		GameEngine.spriteInfo[Game.itemTypeCount*12+11] = 1;
		GameEngine.spriteInfo[Game.itemTypeCount2*12+11] = 1;
		GameEngine.spriteInfo[Game.itemTypeCount3*12+11] = 1;
		GameEngine.spriteInfo[Game.itemTypeCount4*12+11] = 1;

	}

	public static void damageNearbyEnemies(int az, short csEnemy){

		for (int i = 0; i < Game.enemyLevel; i++){

				// With mapWidth 1000, az 10 and an enemy at x 990, dx starts at -980. That is
				// below -500, so 1000 is added and dx becomes 20, the short way round.
				int dx = az-Game.enemyData[i][0];

				// wrap the distance around the map width
				if (dx > Game.mapWidth / 2) {
					dx -= Game.mapWidth;
				}
				if (dx < -Game.mapWidth / 2) {
					dx += Game.mapWidth;
				}
				if (dx < csEnemy && dx > -csEnemy) {

					// Rows in state 0 (empty), 1 (waiting) or 2 (already hit) are ignored, so only
					// active rows in state 3 and above are hit, and each hit counts once.
					if (Game.enemyData[i][7] != 2 && Game.enemyData[i][7] != 1 && Game.enemyData[i][7] != 0) {

						// A hit pushes the row up by 200, reverses its horizontal speed and sets
						// phase 3. updateEnemies then applies drag and gravity until the row falls
						// below baseY2.
						Game.enemyData[i][7] = 2;
						Game.enemyData[i][8] = (short) (200 * Game.difficulty);
						Game.enemyData[i][3] -= 200;
						Game.enemyData[i][2] *= -1;
						Game.enemyData[i][9] = 3;

						// The counter only rises while flags[4][0] is zero, and
						// unlockAchievement(4) is called on every hit from the 25th onward as long
						// as that holds.
						if (Game.flags[4][0] == 0) {
							Game.flags[4][1]++;
							if (Game.flags[4][1] >= 25) {
								unlockAchievement(4);
							}
						}
						if (Game.flags[12][0] == 0) {
							Game.flags[12][1] = 99999;
						}
						// When bits 4 to 6 of itemFlags equal 0x40, hits are counted in menuIndex.
						// The == test fires the reward once, on the exact hit that reaches
						// itemAmount.
						if ((Game.itemFlags & 0x70) == 0x40) {
							Game.menuIndex++;
							if (Game.menuIndex == Game.itemAmount) {
								Game.bonus += Game.healthMax;
								Game.cooldownC = (short) (30 * Game.difficulty);
								setWeapon((short) 7);
							}
						}
						if (Game.stage == 18){
							Game.shakeY = 1;
						}
					}
				}

			}

		}


	public static void spawnEnemy(){

		short csEnemy;
		// find the first free slot
		for (csEnemy = 0; Game.enemyData[csEnemy][7] != 0 && csEnemy < Game.enemyLevel - 1; csEnemy++) {
		}

		// The scan can stop on a busy last row. This test then spawns nothing, so a full table
		// silently drops the spawn.
		if (Game.enemyData[csEnemy][7] == 0) {

			Game.enemyData[csEnemy][0] = (short) GameEngine.randomInt(Game.mapWidth);
			Game.enemyData[csEnemy][1] = 0;
			Game.enemyData[csEnemy][2] = Game.speedMin;
			Game.enemyData[csEnemy][3] = 100;
			Game.enemyData[csEnemy][6] = Game.spawnMinDelay;
			Game.enemyData[csEnemy][9] = 0;
			Game.enemyData[csEnemy][7] = 3;
			Game.enemyData[csEnemy][10] = 0;
			// The timer equals the frames needed to descend from y 0 to detailTop. Vertical speed
			// 100 adds 400/(2*difficulty) hundredths per frame, so with detailTop 80 and
			// difficulty 2 the row moves 1 pixel per frame and the timer is 80*2*2/4 = 80.
			Game.enemyData[csEnemy][8] = (short) (Game.detailTop * scaleDivisor * Game.difficulty / scaleFactor);
		}

	}

	public static void updateEnemies(){

		for (short i = 0; i < Game.enemyLevel; i++) {

			if (Game.enemyData[i][7] != 0) {


				// Rows with phase above 0 keep decrementing past zero. The expiry branch below
				// only re-decides them once they return to phase 0.
				Game.enemyData[i][8]--;
				// The rising level grows by enemyCount every frame, capped at spawnMaxDelay. It
				// drives state choice through the 2500 and 7500 thresholds and adds level/100 to
				// chosen speeds.
				Game.enemyData[i][6] += Game.enemyCount;
				if (Game.enemyData[i][6] > Game.spawnMaxDelay) {
					Game.enemyData[i][6] = Game.spawnMaxDelay;
				}
				// accumulate movement in hundredths of a pixel
				Game.enemyData[i][4] += Game.enemyData[i][2] * scaleFactor / (scaleDivisor * Game.difficulty);
				Game.enemyData[i][5] += Game.enemyData[i][3] * scaleFactor / (scaleDivisor * Game.difficulty);

				// With speed 150 and difficulty 1, each frame adds 150*4/2 = 300 hundredths, and
				// this loop then moves x by 3 pixels with remainder 0. Integer division truncates
				// toward zero, so negative speeds step the same way.
				while (Game.enemyData[i][4] >= 100) {
					Game.enemyData[i][4] -= 100;
					Game.enemyData[i][0]++;
				}
				while (Game.enemyData[i][4] <= -100) {
					Game.enemyData[i][4] += 100;
					Game.enemyData[i][0]--;
				}

				while (Game.enemyData[i][5] >= 100) {
					Game.enemyData[i][5] -= 100;
					Game.enemyData[i][1]++;
				}
				while (Game.enemyData[i][5] <= -100) {
					Game.enemyData[i][5] += 100;
					Game.enemyData[i][1]--;
				}

				// Java's % keeps the sign of the dividend, so mapWidth is added first and x -1
				// becomes mapWidth-1. y is never wrapped.
				Game.enemyData[i][0] = (short) ((Game.enemyData[i][0] + Game.mapWidth) % Game.mapWidth);

				// In phase 0, a row moving down past detailTop, or up above it, is pinned at
				// detailTop. A row with zero vertical speed is left alone.
				if (Game.enemyData[i][9] == 0 && Game.enemyData[i][3] > 0) {

					if (Game.enemyData[i][1] > Game.detailTop) {
						Game.enemyData[i][1] = Game.detailTop;
					}
				}
				if (Game.enemyData[i][9] == 0 && Game.enemyData[i][3] < 0) {
					if (Game.enemyData[i][1] < Game.detailTop) {
						Game.enemyData[i][1] = Game.detailTop;
					}
				}
				// Horizontal speed loses 13% per frame (150, 130, 113) while vertical speed gains
				// 35, turning the hit's upward push into a fall. The state>1 test keeps this from
				// firing again once expiry turns state 2 into 1 in the same frame.
				if (Game.enemyData[i][9] == 3 && Game.enemyData[i][7] > 1){

					Game.enemyData[i][2] = (short) (Game.enemyData[i][2]*87/100);
					Game.enemyData[i][3] += 35;
					if (Game.enemyData[i][1] > Game.baseY2){

						// Zeroing the timer makes the expiry branch below run in this same frame.
						Game.enemyData[i][8] = 0;
						addEffect(Game.enemyData[i][0]);
						// Only item values 1 to 63 go to releaseItem. Zero and the 0x40 value
						// stored by the itemFlags2 steal do not.
						if (Game.enemyData[i][10] > 0 && Game.enemyData[i][10] < 64){
							releaseItem(Game.enemyData[i][10], Game.enemyData[i][0]);
						}
					}

				}
				if (Game.enemyData[i][9] == 0 && Game.enemyData[i][7] == 5){

					for (short obCap = 0; obCap < Game.jumpHeight; obCap++){

						// The scan considers only kind-7 objects that have a non-zero item in
						// column 4 and column 1 at or below zero. Setting obCap to jumpHeight ends
						// the scan at the first match.
						if (Game.objects[obCap][8] == 7 && Game.objects[obCap][4] != 0 && Game.objects[obCap][1] <= 0 ){

							int dx = Game.objects[obCap][0]-Game.enemyData[i][0];
							if (dx > Game.mapWidth/2){ dx -= Game.mapWidth; }
							if (dx < -Game.mapWidth/2){ dx += Game.mapWidth; }

							// With detailTextTop 40, a target 36 to 44 pixels to the right starts
							// a dive to the right, and one 36 to 44 pixels to the left starts a
							// dive to the left. Both speeds equal speedMax, so the dive runs
							// diagonally.
							if (dx > Game.detailTextTop-5 && dx < Game.detailTextTop+5){
								Game.enemyData[i][9] = 1;
								Game.enemyData[i][2] = Game.speedMax;
								Game.enemyData[i][3] = Game.speedMax;
								obCap = Game.jumpHeight;
							}
							if (dx > -(Game.detailTextTop+5) && dx < -(Game.detailTextTop-5)){
								Game.enemyData[i][9] = 1;
								Game.enemyData[i][2] = (short) -Game.speedMax;
								Game.enemyData[i][3] = Game.speedMax;
								obCap = Game.jumpHeight;
							}

						}

					}

				}
				if (Game.enemyData[i][9] == 0 && Game.enemyData[i][7] == 6){

					// A state-6 row aims at the point originX + (spriteOffsetX+5)*2, using an
					// infoTextTop±5 window and twice speedMax.
					int dx = Game.originX+(Game.spriteOffsetX+5)*scaleFactor/scaleDivisor-Game.enemyData[i][0];
					if (dx > Game.mapWidth/2){ dx -= Game.mapWidth; }
					if (dx < -Game.mapWidth/2){ dx += Game.mapWidth; }

					if (dx > Game.infoTextTop-5 && dx < Game.infoTextTop+5){
						Game.enemyData[i][9] = 1;
						Game.enemyData[i][2] = (short) (Game.speedMax*2);
						Game.enemyData[i][3] = (short) (Game.speedMax*2);
					}
					if (dx > -(Game.infoTextTop+5) && dx < -(Game.infoTextTop-5)){

						Game.enemyData[i][9] = 1;
						Game.enemyData[i][2] = (short) (-Game.speedMax*2);
						Game.enemyData[i][3] = (short) (Game.speedMax*2);

					}

				}
				if (Game.enemyData[i][9] == 1 && Game.enemyData[i][7] == 5){

					// The dive bottoms out at groundY minus the height field (field 5) of the
					// itemTypeCount sprite.
					if (Game.enemyData[i][1] >= Game.groundY-GameEngine.spriteInfo[Game.itemTypeCount*12+5]){

						// take the item of a target right below
						for (short c = 0; c < Game.jumpHeight; c++){

							if (Game.objects[c][8] == 7 && Game.objects[c][1] <= 0 && Game.objects[c][4] != 0 ){

								int dx = Game.objects[c][0]-Game.enemyData[i][0];
								if (dx < 10 && dx > -10){
									Game.hitCount++;
									Game.enemyData[i][10] = Game.objects[c][4];
									Game.objects[c][4] = 0;
									setWeapon((short) 5);
									c = Game.jumpHeight;
								}

							}

						}

						// The row always climbs back in phase 2 and spawns an effect, whether or
						// not a target within 10 pixels gave up its item.
						Game.enemyData[i][9] = 2;
						Game.enemyData[i][3] *= -1;
						addEffect(Game.enemyData[i][0]);
					}
				}
				if (Game.enemyData[i][9] == 1 && Game.enemyData[i][7] == 6){

					if (Game.enemyData[i][1] >= Game.infoTextTop+Game.detailTop){

						int dx = Game.originX+Game.baseY3/2-Game.enemyData[i][0];
						// The test accepts x strictly between originX and originX+baseY3. With
						// originX 100 and baseY3 60, that is x from 101 to 159.
						if (dx < Game.baseY3/2 && dx > -Game.baseY3/2){

							short c;
							short offset;
							// Higher levels favour the itemFlags2 branch. A level of 9000 takes
							// the priceTable branch only when randomInt(3500) returns more than
							// 1500.
							if (Game.enemyData[i][6] < GameEngine.randomInt(3500)+7500){
								// steal one stocked item, starting at a random row
								c = (short) GameEngine.randomInt(12);
								// The walk wraps over rows 1 to 12. If every row is empty, offset
								// ends at 12 and the index returns to the empty start row, so the
								// >0 test below fails and nothing is taken.
								for (offset = 0; Game.priceTable[(c+offset)%12+1][12] == 0 && offset < 12; offset++){

								}
								if (Game.priceTable[(c+offset)%12+1][12] > 0){

									Game.priceTable[(c+offset)%12+1][12]--;
									// The row's rolled cost in column 10 is taken off bonus. The
									// row number, 1 to 12, is stored as the carried item, so
									// releaseItem receives it if the row is later hit.
									Game.bonus -= Game.priceTable[(c+offset)%12+1][10];
									Game.itemsLeft--;
									Game.enemyData[i][10] = (short) ((c+offset)%12+1);
									setWeapon((short) 5);

								}
							}
							else{

								c = (short) GameEngine.randomInt(9);
								for (offset = 0; Game.itemFlags2[(c+offset)%9+1] == 0 && offset < 9; offset++){

								}
								if (Game.itemFlags2[(c+offset)%9+1] > 0){

									Game.itemFlags2[(c+offset)%9+1]--;
									// The 0x40 value marks an itemFlags2 take, and it lies outside
									// the 1 to 63 range that the hit path releases.
									Game.enemyData[i][10] = 0x40;
									setWeapon((short) 5);

								}
							}
						}
						Game.enemyData[i][9] = 2;
						// The climb runs at half speed, and integer division rounds toward zero. A
						// vertical speed of 300 becomes -150, and a horizontal speed of 301
						// becomes 150.
						Game.enemyData[i][3] /= -2;
						Game.enemyData[i][2] /= 2;
					}
				}
				if (Game.enemyData[i][9] == 2){
					if (Game.enemyData[i][1] <= Game.detailTop){

						// Back at detailTop, the row stops climbing and its timer is zeroed, so it
						// re-decides this frame. The carried item is cleared without calling
						// releaseItem.
						Game.enemyData[i][9] = 0;
						Game.enemyData[i][3] = 0;
						Game.enemyData[i][8] = 0;
						Game.enemyData[i][10] = 0;
					}
				}
			}
			if (Game.enemyData[i][8] <= 0) {

				if (Game.enemyData[i][7] != 0) {
					// spawnEnemy refills the first empty row, which may be this row or an earlier
					// one.
					if (Game.enemyData[i][7] == 1) {
						Game.enemyData[i][7] = 0;
						spawnEnemy();
					}
					else if (Game.enemyData[i][7] == 2) {
						Game.enemyData[i][7] = 1;
						Game.enemyData[i][8] = (short) GameEngine.randomRange(Game.questTime, Game.waveTime);
					}

					else if (Game.enemyData[i][9] == 0) {

						// pick the next state from the rising level
						if (Game.enemyData[i][6] < 2500 ) {
							Game.enemyData[i][7] = 3;
						}
						if (Game.enemyData[i][6] >= 2500 && Game.enemyData[i][6] < 7500) {
							if (Game.enemyData[i][6] > GameEngine.randomInt(5000) + 2500) {
								Game.enemyData[i][7] = 5;
							}
							else{
								Game.enemyData[i][7] = 3;
							}
						}
						if (Game.enemyData[i][6] >= 7500) {
							if (Game.enemyData[i][6] > GameEngine.randomInt(2500) + 7500) {
								Game.enemyData[i][7] = 6;
							}
							else{
								Game.enemyData[i][7] = 5;
							}
						}

						if (Game.enemyData[i][7] == 5) {
							int nearest = 99999;
							int side = 0;
							for (short c = 0; c < Game.jumpHeight; c++) {
								// Unlike the dive check, this search does not require a non-zero
								// item in column 4.
								if (Game.objects[c][8] == 7 && Game.objects[c][1] <= 0) {
									int dx = Game.objects[c][0] - Game.enemyData[i][0];
									if (dx > Game.mapWidth / 2) {
										dx -= Game.mapWidth;
									}
									if (dx < -Game.mapWidth / 2) {
										dx += Game.mapWidth;
									}
									if (dx < nearest) {
										nearest = dx;
										side = 1;
									}
									if (-dx < nearest) {
										nearest = -dx;
										side = -1;
									}
								}
							}
							// The value 99999 surviving the search means no kind-7 object
							// qualified. The row then wanders toward originX as state 3 with a
							// short timer of (20+randomInt(20))*difficulty.
							if (nearest == 99999) {
								int dx = Game.originX - Game.enemyData[i][0];
								if (dx > Game.mapWidth / 2) {
									dx -= Game.mapWidth;
								}
								if (dx < -Game.mapWidth / 2) {
									dx += Game.mapWidth;
								}
								// The speed is a random base plus level/100. At level 31 with
								// level 7500, this gives 150 + 75 = 225.
								Game.enemyData[i][2] = (short) (GameEngine.randomRange(Game.speedMin, Game.speedMax) + Game.enemyData[i][6] / 100);
								if (dx < 0) {
									Game.enemyData[i][2] *= -1;
								}
								Game.enemyData[i][3] = 0;
								Game.enemyData[i][9] = 0;
								Game.enemyData[i][8] = (short) ((20 + GameEngine.randomInt(20)) * Game.difficulty);
								Game.enemyData[i][7] = 3;
							} else {
								Game.enemyData[i][2] = (short) (GameEngine.randomRange(Game.speedMin, Game.speedMax) + Game.enemyData[i][6] / 100);
								Game.enemyData[i][2] *= -side;
								Game.enemyData[i][3] = 0;
								Game.enemyData[i][9] = 0;
								Game.enemyData[i][8] = (short) (200 * Game.difficulty);
							}
						} else if (Game.enemyData[i][7] == 3) {
							Game.enemyData[i][2] = (short) (GameEngine.randomRange(Game.speedMin, Game.speedMax) + Game.enemyData[i][6] / 100);
							if (GameEngine.randomInt( 2) == 0) {
								Game.enemyData[i][2] *= -1;
							}
							Game.enemyData[i][3] = 0;
							Game.enemyData[i][9] = 0;
							// Higher levels re-decide sooner. At difficulty 1, level 0 gives 100
							// frames and level 10000 gives 50.
							Game.enemyData[i][8] = (short) ((100 - Game.enemyData[i][6] / 200) * Game.difficulty);
						}
						else if (Game.enemyData[i][7] == 6) {

							// A state-6 row heads toward originX + spriteOffsetX*2, taking the
							// short way round the map.
							int dx = Game.originX+ Game.spriteOffsetX*scaleFactor/scaleDivisor - Game.enemyData[i][0];
							if (dx > Game.mapWidth / 2) {
								dx -= Game.mapWidth;
							}
							if (dx < -Game.mapWidth / 2) {
								dx += Game.mapWidth;
							}
							Game.enemyData[i][2] = (short) (GameEngine.randomRange(Game.speedMin, Game.speedMax) + Game.enemyData[i][6] / 100);
							if (dx < 0) {
								Game.enemyData[i][2] *= -1;
							}
							Game.enemyData[i][3] = 0;
							Game.enemyData[i][9] = 0;
							Game.enemyData[i][8] = (short) (200 * Game.difficulty);
						}

					}
				}
			}

		}
	}


	public static void allocParticles() {

		// Columns are 0 x, 1 sub-pixel remainder, 2 y, 3 speed and 4 sprite variant 0 to 2.
		// Game.enemyCount3 must stay at or below 100.
		Game.enemyList = new short[100][5];


	}
	public static void updateParticles() {

		for (short sect = 0; sect < Game.enemyCount3; sect++) {

			// Particles ignore difficulty. A speed of 60 adds 120 hundredths per frame, which is 1
			// pixel plus a remainder of 20.
			Game.enemyList[sect][1] += Game.enemyList[sect][3]*scaleFactor/scaleDivisor;

			while (Game.enemyList[sect][1] >= 100) {
				Game.enemyList[sect][1] -= 100;
				Game.enemyList[sect][0]++;
			}
			while (Game.enemyList[sect][1] <= -100) {
				Game.enemyList[sect][1] += 100;
				Game.enemyList[sect][0]--;
			}
			// Like enemy x, particle x wraps into 0 to barWidth-1, with barWidth added first
			// because % keeps the sign.
			Game.enemyList[sect][0] = (short) ((Game.enemyList[sect][0] + Game.barWidth) % Game.barWidth);
		}

	}

	public static void initParticles() {

		for (short i = 0; i < Game.enemyCount3; i++) {

			Game.enemyList[i][0] = (short) GameEngine.randomInt(Game.barWidth);
			Game.enemyList[i][4] = (short) GameEngine.randomInt( 3);
			// y is raised by the height of the chosen sprite, so itemBase must already be set by
			// markPanel. That raise can push y above headerTop.
			Game.enemyList[i][2] = (short) (GameEngine.randomInt(Game.listHeight) + Game.headerTop - GameEngine.spriteInfo[(Game.itemBase+Game.enemyList[i][4])*12+5]);

			// lower rows move slower
			int speed = (GameEngine.randomInt(Game.attackBase / 4) + Game.attackBase) * (Game.listHeight - (Game.enemyList[i][2] - Game.headerTop)) / Game.listHeight;
			Game.enemyList[i][3] = (short) speed;
		}

	}

	public static void refreshParticleSpeeds() {

		for (short i = 0; i < Game.enemyCount3; i++) {

			// Only column 3 is re-rolled, with the same formula as initParticles, so x, y and
			// variant persist.
			int speed = (GameEngine.randomInt(Game.attackBase / 4) + Game.attackBase) * (Game.listHeight - (Game.enemyList[i][2] - Game.headerTop)) / Game.listHeight;
			Game.enemyList[i][3] = (short) speed;
		}

	}

	public static void markPanel(int mode) {

		// Modes 1 and 5 add 3, modes 3 and 4 add 6, and any other mode keeps 178. Three
		// consecutive sprites from itemBase are then flagged.
		Game.itemBase = 178;

		if (mode == 1 || mode == 5) {
			Game.itemBase += 3;
		}
		if (mode == 3 || mode == 4) {
			Game.itemBase += 6;
		}

		for (int i = 0; i < 3; i++) {
			GameEngine.spriteInfo[(Game.itemBase+i)*12+11] = 1;
		}

	}

	//---TARGETS---
	public static void allocTargets(){
		// Object loops run to Game.jumpHeight, so it must stay at or below 100. Debris has 20
		// rows, which is why initLevel caps its count at 19.
		Game.objects = new short[100][12];
		Game.debris = new short[20][4];
	}

	public static void allocItemTable() {

		Game.priceTable = new short[13][15];
		// Only rows 1 to 11 and columns 0 to 9 are filled, so row 0 stays zero.
		loadItemTable();

	}

	public static void loadItemTable(){

			// Columns 10 to 14 are never written here, so rolled costs, stock and timers survive a
			// reload.
			Game.priceTable[1][0] = 25;
				Game.priceTable[1][2] = 25;
				Game.priceTable[1][1] = 50;
				Game.priceTable[1][3] = 25;
				Game.priceTable[1][4] = 0;
				Game.priceTable[1][5] = 90;
				Game.priceTable[1][6] = 50;
				Game.priceTable[1][7] = 100;
				Game.priceTable[1][8] = 8;
				Game.priceTable[1][9] = 12;
			Game.priceTable[2][0] = 10;
				Game.priceTable[2][2] = 50;
				Game.priceTable[2][1] = 75;
				Game.priceTable[2][3] = 50;
				Game.priceTable[2][4] = 30;
				Game.priceTable[2][5] = 90;
				Game.priceTable[2][6] = 100;
				Game.priceTable[2][7] = 200;
				Game.priceTable[2][8] = 6;
				Game.priceTable[2][9] = 9;
			Game.priceTable[3][0] = 10;
				Game.priceTable[3][2] = 75;
				Game.priceTable[3][1] = 50;
				Game.priceTable[3][3] = 75;
				Game.priceTable[3][4] = 60;
				Game.priceTable[3][5] = 90;
				Game.priceTable[3][6] = 50;
				Game.priceTable[3][7] = 100;
				Game.priceTable[3][8] = 12;
				Game.priceTable[3][9] = 16;
			Game.priceTable[4][0] = 10;
				Game.priceTable[4][2] = 90;
				Game.priceTable[4][1] = 60;
				Game.priceTable[4][3] = 50;
				Game.priceTable[4][4] = 0;
				Game.priceTable[4][5] = 40;
				Game.priceTable[4][6] = 150;
				Game.priceTable[4][7] = 300;
				Game.priceTable[4][8] = 8;
				Game.priceTable[4][9] = 12;
			Game.priceTable[5][0] = 10;
				Game.priceTable[5][2] = 25;
				Game.priceTable[5][1] = 35;
				Game.priceTable[5][3] = 15;
				Game.priceTable[5][4] = 30;
				Game.priceTable[5][5] = 70;
				Game.priceTable[5][6] = 100;
				Game.priceTable[5][7] = 200;
				Game.priceTable[5][8] = 16;
				Game.priceTable[5][9] = 20;
			Game.priceTable[6][0] = 10;
				Game.priceTable[6][2] = 50;
				Game.priceTable[6][1] = 75;
				Game.priceTable[6][3] = 50;
				Game.priceTable[6][4] = 0;
				Game.priceTable[6][5] = 90;
				Game.priceTable[6][6] = 150;
				Game.priceTable[6][7] = 300;
				Game.priceTable[6][8] = 17;
				Game.priceTable[6][9] = 23;
			Game.priceTable[7][0] = 10;
				Game.priceTable[7][2] = 80;
				Game.priceTable[7][1] = 80;
				Game.priceTable[7][3] = 75;
				Game.priceTable[7][4] = 40;
				Game.priceTable[7][5] = 85;
				Game.priceTable[7][6] = 50;
				Game.priceTable[7][7] = 100;
				Game.priceTable[7][8] = 4;
				Game.priceTable[7][9] = 6;
			Game.priceTable[8][0] = 10;
				Game.priceTable[8][2] = 50;
				Game.priceTable[8][1] = 15;
				Game.priceTable[8][3] = 70;
				Game.priceTable[8][4] = 0;
				Game.priceTable[8][5] = 90;
				Game.priceTable[8][6] = 100;
				Game.priceTable[8][7] = 200;
				Game.priceTable[8][8] = 22;
				Game.priceTable[8][9] = 25;
			Game.priceTable[9][0] = 10;
				Game.priceTable[9][2] = 25;
				Game.priceTable[9][1] = 25;
				Game.priceTable[9][3] = 15;
				Game.priceTable[9][4] = 40;
				Game.priceTable[9][5] = 85;
				Game.priceTable[9][6] = 150;
				Game.priceTable[9][7] = 300;
				Game.priceTable[9][8] = 28;
				Game.priceTable[9][9] = 37;
			Game.priceTable[10][0] = 10;
				Game.priceTable[10][2] = 50;
				Game.priceTable[10][1] = 10;
				Game.priceTable[10][3] = 50;
				Game.priceTable[10][4] = 60;
				Game.priceTable[10][5] = 90;
				Game.priceTable[10][6] = 150;
				Game.priceTable[10][7] = 300;
				Game.priceTable[10][8] = 18;
				Game.priceTable[10][9] = 22;
			Game.priceTable[11][0] = 10;
				Game.priceTable[11][2] = 10;
				Game.priceTable[11][1] = 10;
				Game.priceTable[11][3] = 85;
				Game.priceTable[11][4] = 60;
				Game.priceTable[11][5] = 90;
				Game.priceTable[11][6] = 50;
				Game.priceTable[11][7] = 100;
				Game.priceTable[11][8] = 30;
				Game.priceTable[11][9] = 45;

	}

	public static void updateHudMarkers(){

		// clear field 11 of every sprite of kind 7
		for (int i = GameEngine.images.length; --i >= 0;) {
			if (GameEngine.spriteInfo[i*12+8] == 7) {
				GameEngine.spriteInfo[i*12+11] = 0;
			}
		}

		for (int i = 1; i < 12; i++) {

			if (Game.priceTable[i][11] > 0) {
				// Table row i maps to sprite 133+i-1, so row 1 marks sprite 133 and row 11 marks
				// sprite 143.
				GameEngine.spriteInfo[(133+i-1)*12+11] = 1;
			}

		}

		if ((Game.itemFlags & 0x70) == 0x10) {
			// When bits 4 to 6 of itemFlags equal 0x10, the low nibble also marks one row's
			// sprite.
			short item = (short) (Game.itemFlags & 0xf);
			GameEngine.spriteInfo[(133+item-1)*12+11] = 1;
		}

	}

	public static void applyWeaponUpgrades(){

		loadItemTable();

		// low nibble picks the row (15 = all rows), high nibble the price multiplier or divisor
		short first, last;
		// A low nibble of 0 changes nothing. With startCoins 0x23, row 3 has columns 6 and 7
		// tripled from 50 and 100 to 150 and 300.
		if ((Game.startCoins & 0xF) > 0 && (Game.startCoins & 0xF) <= 15) {
			if ((Game.startCoins & 0xF) != 15) {
				first = (short) (Game.startCoins & 0xF);
				last = first;
			} else {
				// A low nibble of 15 applies the scaling to rows 1 to 12.
				first = 1;
				last = (short) 12;
			}

			for (short c = first; c <= last; c++) {

				if ((Game.startCoins & 0xF0) == 0x10) {
					Game.priceTable[c][6] *= 2;
					Game.priceTable[c][7] *= 2;
				}
				if ((Game.startCoins & 0xF0) == 0x20) {
					Game.priceTable[c][6] *= 3;
					Game.priceTable[c][7] *= 3;
				}
				if ((Game.startCoins & 0xF0) == 0x30) {
					Game.priceTable[c][6] *= 4;
					Game.priceTable[c][7] *= 4;
				}
				if ((Game.startCoins & 0xF0) == 0x40) {
					// Division truncates, so halving row 1's column 6 turns 50 into 25, while
					// dividing it by 3 gives 16.
					Game.priceTable[c][6] /= 2;
					Game.priceTable[c][7] /= 2;
				}
				if ((Game.startCoins & 0xF0) == 0x50) {
					Game.priceTable[c][6] /= 3;
					Game.priceTable[c][7] /= 3;
				}
				if ((Game.startCoins & 0xF0) == 0x60) {
					Game.priceTable[c][6] /= 4;
					Game.priceTable[c][7] /= 4;
				}

			}

		}

	}

	public static void spawnDebris(byte amount) {

		short yPos, xPos;

		// one piece per equal slice of the map width
		for (byte count = 0; count < amount; count++) {

			int value = GameEngine.randomInt(Game.groundHeight);
			// y lies up to groundHeight below a 16-pixel lift.
			yPos = (short) (value - 8*scaleFactor/scaleDivisor);
			// With mapWidth 1000 and amount 5, each slice is 200 wide, so piece 2 lands at x 400
			// to 599. This keeps pieces spread out.
			value = GameEngine.randomInt(Game.mapWidth / amount) + (Game.mapWidth / amount) * count;
			xPos = (short) value;

			Game.debris[count][0] = xPos;
			Game.debris[count][1] = yPos;
			Game.debris[count][2] = 1;
			Game.debris[count][3] = (short) GameEngine.randomRange(25, 100);

		}
	}

	public static void rollItemCosts(){
		for (int i = 0; i < 12; i++) {
			int cost = GameEngine.randomRange(Game.priceTable[i][8], Game.priceTable[i][9]);
			// Each row's cost is drawn between the bounds in columns 8 and 9, so row 1 costs 8 to
			// 12. Row 0 has zero bounds.
			Game.priceTable[i][10] = (short) cost;
		}
	}

	public static void resetItemTimers(){
		for (int i = 0; i < 12; i++) {

			Game.priceTable[i][12] = 0;
			// Columns 14 and 13 hold the percentages in columns 5 and 4 applied to
			// groundHeight-16. With groundHeight 116, row 1 gets 100*90/100 = 90 in column 14 and
			// 0 in column 13.
			Game.priceTable[i][14] = (short) ((Game.groundHeight - 8 * scaleFactor / scaleDivisor) * Game.priceTable[i][5] / 100);
			Game.priceTable[i][13] = (short) ((Game.groundHeight - 8 * scaleFactor / scaleDivisor) * Game.priceTable[i][4] / 100);

		}
	}

	public static void initLevel(){

		resetItemTimers();

		// The count works out to mapWidth/500+1, so a map 3000 wide gives 7 pieces.
		Game.debrisCount = (byte) (Game.mapWidth * scaleDivisor/scaleFactor / 250 + 1);

		if (Game.debrisCount >= 20) {
			Game.debrisCount = 19;
		}

		spawnDebris(Game.debrisCount);

		for (short i = 0; i < Game.fallSpeed; i++) {

			spawnEnemyRandom(false);
		}

		Game.evadeLeft = Game.evadeMax;
		Game.blockLeft = Game.blockMax;

	}

	public static void activateTarget(int index){

		Game.objects[index][8] = 7;
		Game.objects[index][5] = 0;
		// Column 6 is set to -35*2 = -70. Column 8 set to 7 makes the object visible to the enemy
		// scans in updateEnemies.
		Game.objects[index][6] = (short) (-35 * scaleFactor / scaleDivisor);

	}

}
