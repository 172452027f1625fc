/**
 * Runs the per-frame simulation for the enemy rows in GameState.enemies, plus a few small slot
 * pools for scenery particles, short effects and an item hand. updateWorld moves every live row
 * using whole-unit and hundredth columns, wraps it across the map, bounces it between per-type
 * vertical limits, scores and frees rising rows of state 7, and hands a rotating fifth of the rows
 * to steerEnemy; it then ages pickups and runs two spawn timers that call spawnEnemyRandom. Every
 * pool marks a free slot with a zero column, and each add or spawn method fills the first free
 * slot it finds. The init methods allocate the arrays and must run before the matching update or
 * add methods.
 */
public final class GameLogic {
    /**
     * Scaled values are written as value * scaleFactor / scaleDivisor, multiplying before the
     * integer division; with 4 and 2 this doubles them, so 12 becomes 24 and 3 becomes 6.
     */
    public static short scaleDivisor = 2;
    public static short scaleFactor = 4;
    static String[] entryTexts = new String[1];

    /**
     * Chooses a new movement for row u once its timer in column 9 has run out. Three rolls come
     * from the type's priceTable row, columns 1 to 3, and the highest picks follow (state 4), seek
     * a pickup (state 5) or wander (state 3); with rolls 40, 40 and 10, follow wins, because ties
     * go first to follow and then to seek.
     */
    public static void steerEnemy(short u) {
        // Rows in state 7 are never steered; updateWorld alone drives them until they are scored.
        if (GameState.enemies[u][8] == 7) {
            return;
        }
        boolean i = false;
        // A following row that still has time left re-copies its neighbour's velocity on every
        // steering pass without restarting its timer.
        if (GameState.enemies[u][8] == 4 && GameState.enemies[u][9] > 0) {
            i = true;
        }
        // State 6 loses 5% of its velocity per call, truncated: 100 becomes 95, then 90
        // (95*95/100).
        if (GameState.enemies[u][8]==6) {
            GameState.enemies[u][5]=(short)(GameState.enemies[u][5]*95/100);
            GameState.enemies[u][6]=(short)(GameState.enemies[u][6]*95/100);
        }
        // While the timer is still positive and the row is not following, nothing below runs and
        // the row keeps its current velocity.
        if ((GameState.enemies[u][9] <= 0 || i == true)) {
            GameState.enemies[u][10] = 0;
            short followRoll = (short) (GameUtils.randomInt(GameState.priceTable[GameState.enemies[u][4]][1]));
            short seekRoll = (short) (GameUtils.randomInt(GameState.priceTable[GameState.enemies[u][4]][2]));
            short waitRoll = (short) (GameUtils.randomInt(GameState.priceTable[GameState.enemies[u][4]][3]));
            if (followRoll >= seekRoll && followRoll >= waitRoll || i == true) {
                // copy the velocity of the nearest wandering or seeking enemy
                short bestDist = 9999;
                short nearest = 0;
                // Distance is the sum of horizontal and vertical gaps, with no map wrap. Row u
                // itself has distance 0 and is skipped by the dist > 10 test; if no row qualifies,
                // nearest stays 0 and row 0's velocity is copied.
                for (short other = 0; other < GameState.jumpHeight; other++) {
                    if (GameState.enemies[other][8] == 3 || GameState.enemies[other][8] == 5) {
                        short dx;
                        if (GameState.enemies[u][0] > GameState.enemies[other][0]) {
                            dx = (short) (GameState.enemies[u][0] - GameState.enemies[other][0]);
                        } else {
                            dx = (short) (GameState.enemies[other][0] - GameState.enemies[u][0]);
                        }
                        short dist;
                        if (GameState.enemies[u][1] > GameState.enemies[other][1]) {
                            dist = (short) (dx + (short) (GameState.enemies[u][1] - GameState.enemies[other][1]));
                        } else {
                            dist = (short) (dx + (short) (GameState.enemies[other][1] - GameState.enemies[u][1]));
                        }
                        if (dist < bestDist && dist > 10) {
                            bestDist = dist;
                            nearest = other;
                        }
                    }
                }
                short vx = GameState.enemies[nearest][5];
                short vy = GameState.enemies[nearest][6];
                // A change of horizontal direction sets column 7 to 3 * difficulty, which
                // updateWorld reads as a pause: the row stands still while the counter climbs from
                // 3d to 6d - 1 and wraps to 0, which takes 3 * difficulty frames.
                if ((vx > 0 && GameState.enemies[u][5] < 0) || (vx < 0 && GameState.enemies[u][5] > 0)) {
                    GameState.enemies[u][7] = (short) (3 * GameState.difficulty);
                }
                GameState.enemies[u][5] = vx;
                GameState.enemies[u][6] = vy;
                GameState.enemies[u][8] = 4;
                if (i == false) {
                    // Timer = (100 - waitRoll) * difficulty, so waitRoll 30 at difficulty 2 gives
                    // 140 frames. updateWorld lowers it every frame but steers each row only every
                    // fifth frame, so expiry is noticed up to four frames late.
                    GameState.enemies[u][9] = (short) ((100 - waitRoll) * 1 * GameState.difficulty);
                }
            } else {
                if (seekRoll >= followRoll && seekRoll >= waitRoll) {
                    // head for a random pickup at least 100 units away horizontally
                    short dist = (short) 0;
                    short pick = 0;
                    // The loop ends only when a pickup 100 or more units away horizontally is
                    // drawn, so such a pickup must exist. The distance ignores the map wrap.
                    while (dist < 100) {
                        pick = (short)(GameUtils.randomInt(GameState.pickupCount));
                        if (GameState.enemies[u][0] > GameState.pickups[pick][0]) {
                            dist = (short) (GameState.enemies[u][0] - GameState.pickups[pick][0]);
                        } else {
                            dist = (short) (GameState.pickups[pick][0] - GameState.enemies[u][0]);
                        }
                    }
                    short vx = (short) (GameState.pickups[pick][0] - GameState.enemies[u][0]);
                    // Pickup column 3 is kept at 25 or more by updateWorld, so dividing 25 by it
                    // scales the gap by a factor between one quarter and one; a gap of 80 with
                    // column 3 at 50 gives 40.
                    short vy = (short) ((GameState.pickups[pick][1] - GameState.enemies[u][1]) * 25 / GameState.pickups[pick][3]);
                    // take the shorter way around the wrapping map
                    if (vx > GameState.mapWidth / 2) {
                        vx -= GameState.mapWidth;
                    }
                    if (vx < -GameState.mapWidth / 2) {
                        vx += GameState.mapWidth;
                    }
                    vx = (short) ((vx) * 25 / GameState.pickups[pick][3]);
                    short divisor = (short) 1;
                    // Caps the speed at the type's limit in priceTable column 7. The divisor
                    // rounds away from zero: with a limit of 50, vx 120 gives 120/50 + 1 = 3, so
                    // vx becomes 40, and vx -120 gives (-2 - 1) * -1 = 3, so vx becomes -40.
                    // Dividing vy by the same divisor keeps the direction.
                    if (vx > GameState.priceTable[GameState.enemies[u][4]][7]) {
                        divisor = (short) (vx / GameState.priceTable[GameState.enemies[u][4]][7] + 1);
                    }
                    if (vx < -GameState.priceTable[GameState.enemies[u][4]][7]) {
                        divisor = (short) ((vx / GameState.priceTable[GameState.enemies[u][4]][7] - 1) * -1);
                    }
                    vx = (short) (vx / divisor);
                    vy = (short) (vy / divisor);
                    // waitRoll shrinks along with the speed, so a strongly capped trip gets a
                    // longer timer from (100 - waitRoll).
                    waitRoll = (short) (waitRoll / divisor);
                    // The vertical pass repeats the cap on vy, so both components end within the
                    // limit.
                    divisor = (short) 1;
                    if (vy > GameState.priceTable[GameState.enemies[u][4]][7]) {
                        divisor = (short) (vy / GameState.priceTable[GameState.enemies[u][4]][7] + 1);
                    }
                    if (vy < -GameState.priceTable[GameState.enemies[u][4]][7]) {
                        divisor = (short) ((vy / GameState.priceTable[GameState.enemies[u][4]][7] - 1) * -1);
                    }
                    vx = (short) (vx / divisor);
                    vy = (short) (vy / divisor);
                    waitRoll = (short) (waitRoll / divisor);
                    if ((vx > 0 && GameState.enemies[u][5] < 0) || (vx < 0 && GameState.enemies[u][5] > 0)) {
                        GameState.enemies[u][7] = (short) (3 * GameState.difficulty);
                    }
                    GameState.enemies[u][5] = vx;
                    GameState.enemies[u][6] = vy;
                    GameState.enemies[u][9] = (short) ((100 - waitRoll) * 1 * GameState.difficulty);
                    GameState.enemies[u][8] = 5;
                } else {
                    // Wander picks a horizontal speed offset by 50 and a vertical roll, each with
                    // a random sign, and turns the row to state 3.
                    short vx = (short) (GameUtils.randomInt(100) + 50);
                    if (GameUtils.randomInt(2) == 0) {
                        vx = (short) (vx * -1);
                    }
                    short vy = (short) (GameUtils.randomInt(75));
                    if (GameUtils.randomInt(2) == 0) {
                        vy = (short) (vy * -1);
                    }
                    if ((vx > 0 && GameState.enemies[u][5] < 0) || (vx < 0 && GameState.enemies[u][5] > 0)) {
                        GameState.enemies[u][7] = (short) (3 * GameState.difficulty);
                    }
                    GameState.enemies[u][5] = vx;
                    GameState.enemies[u][6] = vy;
                    GameState.enemies[u][9] = (short) ((100 - waitRoll) * 1 * GameState.difficulty);
                    GameState.enemies[u][8] = 3;
                }
            }
        }
    }

    /**
     * Advances the whole world by one frame; the enemy loop must run before the spawn timers,
     * because kills here feed pendingSpawns.
     */
    public static void updateWorld() {
        // focusX is the world x around which pinned state-7 rows are released; nothing else here
        // reads it.
        short focusX = (short) (GameState.originX + GameState.spriteOffsetX * scaleFactor / scaleDivisor);
        for (short i = 0; i < GameState.jumpHeight; i++) {
            // Type 0 marks a free row; the spawn methods look for this value.
            if (GameState.enemies[i][4] != 0) {
                // The timer keeps counting below zero; steerEnemy treats any value at or below 0
                // as expired.
                GameState.enemies[i][9]--;
                // While column 7 / difficulty is under 3 the row moves and the counter cycles
                // below 3 * difficulty. A value of 3 * difficulty or more, set on a turn, pauses
                // the row until it wraps at 6 * difficulty.
                if (GameState.enemies[i][7] / GameState.difficulty < 3){
                    GameState.enemies[i][7] = (short) ((GameState.enemies[i][7] + 1) % (3 * GameState.difficulty));
                    // Velocity builds up in hundredths; vx 100 at scale 4/2 and difficulty 1 adds
                    // 200, which the loops below turn into two whole units, leaving a remainder
                    // between -99 and 99.
                    GameState.enemies[i][2] += GameState.enemies[i][5] * scaleFactor / (scaleDivisor * GameState.difficulty);
                    GameState.enemies[i][3] += GameState.enemies[i][6] * scaleFactor / (scaleDivisor * GameState.difficulty);
                }else{
                    GameState.enemies[i][7] = (short) ((GameState.enemies[i][7] + 1) % (6 * GameState.difficulty));
                }
                while (GameState.enemies[i][2] >= 100) {
                    GameState.enemies[i][2] -= 100;
                    GameState.enemies[i][0] += 1;
                }
                while (GameState.enemies[i][2] <= -100) {
                    GameState.enemies[i][2] += 100;
                    GameState.enemies[i][0] -= 1;
                }
                while (GameState.enemies[i][3] >= 100) {
                    GameState.enemies[i][3] -= 100;
                    GameState.enemies[i][1] += 1;
                }
                while (GameState.enemies[i][3] <= -100) {
                    GameState.enemies[i][3] += 100;
                    GameState.enemies[i][1] -= 1;
                }
                // Adding mapWidth before the modulo maps x = -1 to mapWidth - 1 instead of a
                // negative remainder.
                GameState.enemies[i][0] = (short) ((GameState.enemies[i][0]+GameState.mapWidth)%GameState.mapWidth);
                // priceTable column 13 is the type's upper y limit and column 14 its lower one.
                // Velocity flips only when the row is moving toward the limit, so it is not
                // flipped back on the next frame.
                if ((GameState.enemies[i][1] < GameState.priceTable[GameState.enemies[i][4]][13]) && GameState.enemies[i][6] < 0){
                    if (GameState.enemies[i][8]!=7) {
                        GameState.enemies[i][6] *= -1;
                    } else if (GameState.enemies[i][1] <= -GameUtils.spriteInfo[(133 + (GameState.enemies[i][4] - 1)) * 12 + 5] / 2) {
                        // A state-7 row that has gone no more than 2 scaled units past the hold
                        // point snaps back onto it, so it stays pinned there until a release below
                        // moves it on.
                        if (GameState.enemies[i][1] + 2 * scaleFactor / scaleDivisor >= -GameUtils.spriteInfo[(133 + (GameState.enemies[i][4] - 1)) * 12 + 5] / 2) {
                            GameState.enemies[i][1] = (short) (-GameUtils.spriteInfo[(133 + (GameState.enemies[i][4] - 1)) * 12 + 5] / 2);
                            // bounce back up when near the focus point, also across the map wrap
                            if (((GameState.enemies[i][0] < focusX + (12 * scaleFactor / scaleDivisor) && GameState.enemies[i][0] > focusX - (12 * scaleFactor / scaleDivisor)) ||
                                    (GameState.enemies[i][0] - GameState.mapWidth < focusX + (12 * scaleFactor / scaleDivisor) && GameState.enemies[i][0] - GameState.mapWidth > focusX - (12 * scaleFactor / scaleDivisor)) ||
                                    (GameState.enemies[i][0] + GameState.mapWidth < focusX + (12 * scaleFactor / scaleDivisor) && GameState.enemies[i][0] + GameState.mapWidth > focusX - (12 * scaleFactor / scaleDivisor)))
                                    && GameState.killCount < GameState.targetSize) {
                                // The division by 5 truncates before the multiply, so the velocity
                                // is a multiple of 100; a gap sum of 23 gives -4, which becomes
                                // -400.
                                GameState.enemies[i][6] = (short) (100 * ((-GameState.footerGap - GameState.iconHeightB) / 5));
                                // Moves the row 3 scaled units up, past the 2-unit snap window, so
                                // it is not caught and pinned again on the next frame.
                                GameState.enemies[i][1] -= 3 * scaleFactor / scaleDivisor;
                            }
                        } else if (GameState.enemies[i][1] < -(GameState.footerGap + GameState.iconHeightB)) {
                            GameState.priceTable[GameState.enemies[i][4]][12]++;
                            GameState.bonus += GameState.priceTable[GameState.enemies[i][4]][10];
                            if (GameState.stage >= 10 && GameState.stage <= 12) {
                                GameState.shakeY += 1;
                            }
                            setWeapon((short) 4);
                            // Bits 4 to 6 of itemFlags choose a goal mode and the low nibble names
                            // a target type. In modes 0x20 and 0x50 kills of that type are counted
                            // in menuIndex, and the reward comes once, when the count equals
                            // itemAmount.
                            if ((GameState.itemFlags & 0x70) == 32 || (GameState.itemFlags & 0x70) == 0x50) {
                                if (GameState.enemies[i][4] == (GameState.itemFlags & 0xF)) {
                                    GameState.menuIndex++;
                                    if (GameState.menuIndex == GameState.itemAmount) {
                                        GameState.bonus += GameState.healthMax;
                                        GameState.cooldownC = 30;
                                        setWeapon((short) 7);
                                    }
                                }
                            }
                            // In mode 0x10 every kill of the target type is rewarded directly;
                            // spawnEnemyRandom advances menuIndex in this mode instead.
                            if ((GameState.itemFlags & 0x70) == 16) {
                                if (GameState.enemies[i][4] == (GameState.itemFlags & 0xF)) {
                                    GameState.bonus += GameState.healthMax;
                                    GameState.cooldownC = 30;
                                    setWeapon((short) 7);
                                }
                            }
                            GameState.killCount++;
                            GameState.pendingSpawns++;
                            // While flags[8][0] is 0, killing the type held in timerC sets
                            // flags[8][1] to 99999.
                            if (GameState.flags[8][0] == 0 && GameState.enemies[i][4] == GameState.timerC) {
                                GameState.flags[8][1] = 99999;
                            }
                            // Clearing the type frees the row, so the spawn methods may reuse it;
                            // the rest of this pass reads priceTable row 0 for it.
                            GameState.enemies[i][4] = 0;
                            // The goal switches on a set of flags once, guarded by debugMode,
                            // except when levelId is 31.
                            if ((GameState.killCount) >= GameState.targetSize && GameState.levelId!=31) {
                                if (!GameState.debugMode) {
                                    GameState.debugMode = true;
                                    GameState.cursorMode = 1;
                                    GameState.cursorX = GameState.screenWidth / 2 + 250 * scaleFactor / scaleDivisor;
                                    GameState.blockMove = true;
                                    GameState.itemLocked = true;
                                    GameState.attackLocked = true;
                                    GameState.fxOn = true;
                                }
                            }
                        }
                    }
                }
                if ((GameState.enemies[i][1] > GameState.priceTable[GameState.enemies[i][4]][14]) && GameState.enemies[i][6] > 0) {
                    GameState.enemies[i][6] *= -1;
                }
                // steer only a fifth of the enemies each frame
                if (i % 5 == (GameState.frameCounter) % 5) {
                    steerEnemy(i);
                }
            }
        }
        // Pickup column 3 counts down and is re-rolled once it drops below 25, so it never stays
        // below 25 after this loop, which steerEnemy needs for its divisor.
        for (short i = 0; i < GameState.pickupCount; i++) {
            GameState.pickups[i][3]--;
            if (GameState.pickups[i][3] < 25) {
                GameState.pickups[i][3] = (short) (GameUtils.randomRange(25, 100));
            }
        }
        // The periodic timer spawns a row every blockMax frames. The second timer replays each
        // kill stored in pendingSpawns at intervals of evadeMax, and counts only while spawns are
        // pending.
        GameState.spawnCountdown--;
        if (GameState.spawnCountdown <= 0) {
            GameState.spawnCountdown = GameState.blockMax;
            spawnEnemyRandom(true);
        }
        if (GameState.pendingSpawns > 0) {
            GameState.spawnDelay--;
            if (GameState.spawnDelay <= 0) {
                GameState.spawnDelay = GameState.evadeMax;
                spawnEnemyRandom(true);
                GameState.pendingSpawns--;
            }
        }
    }

    /**
     * Places a row of the given type at x in state 7, held at the hover point with a small upward
     * speed; updateWorld then pins it until it is released near focusX. When every row is taken,
     * the scan stops at the last row and the type check skips the spawn.
     */
    public static void spawnEnemy(short type, short x) {
        short u = 0;
        while (GameState.enemies[u][4]!=0) {
            if (u < GameState.jumpHeight-1) {
                u += 1;
            }else{
                break;
            }
        }
        if (GameState.enemies[u][4]==0) {
            GameState.enemies[u][4] = type;
            GameState.enemies[u][8] = 7;
            GameState.enemies[u][9] = 0;
            GameState.enemies[u][0] = x;
            GameState.enemies[u][1] = (short) (-GameUtils.spriteInfo[(133 + (GameState.enemies[u][4] - 1)) * 12 + 5] / 2);
            GameState.enemies[u][10] = 0;
            GameState.enemies[u][5] = 0;
            GameState.enemies[u][6] = (short) (-20*scaleFactor/scaleDivisor);
            GameState.enemies[u][7] = 0;
        }
    }

    /**
     * Gives the value that spawnEnemyRandom stores in column 11 of the goal row in mode 0x10.
     */
    public static int getManaRegen() {
        return GameState.manaRegen;
    }

    /**
     * Among types 1 to 11 with a positive spawn threshold (priceTable column 11), returns the one
     * with the highest column 10. On a tie the lower type wins, and -1 is returned when no type
     * qualifies.
     */
    public static int findBestTarget() {
        int h = -1;
        short i = -1;
        for (int u=1;u<12;u++) {
            if (GameState.priceTable[u][11] > 0) {
                if (GameState.priceTable[u][10] > i) {
                    i = GameState.priceTable[u][10];
                    h = u;
                }
            }
        }
        return h;
    }

    /**
     * Fills the first free row with a random type, placed either in the air or on a ground tile.
     * With avoidScreen set, an air spawn is kept off the visible part of the map.
     */
    public static void spawnEnemyRandom(boolean avoidScreen) {
        short u = 0;
        while (GameState.enemies[u][4] != 0) {
            if (u < GameState.jumpHeight - 1) {
                u += 1;
            } else {
                break;
            }
        }
        if (GameState.enemies[u][4] == 0) {
            int special = 0;
            short roll = (short) GameUtils.randomInt(100);
            short type = 0;
            // Column 11 holds rising thresholds: the type is the first row whose threshold reaches
            // the roll. With thresholds 0, 40 and 100, a roll of 25 gives type 1, and some row's
            // threshold must reach the highest roll.
            while (GameState.priceTable[type][11] < roll) {
                type++;
            }
            // In goal mode 0x10 every random spawn counts toward itemAmount, and the spawn that
            // reaches it is forced to the target type and given the special value.
            if ((GameState.itemFlags & 0x70) == (16)) {
                GameState.menuIndex++;
                if (GameState.menuIndex==GameState.itemAmount) {
                    type = (short) (GameState.itemFlags &0xF);
                    special = getManaRegen();
                }
            }
            GameState.enemies[u][2] = 0;
            GameState.enemies[u][3] = 0;
            GameState.enemies[u][4] = type;
            GameState.enemies[u][11] = (short) special;
            GameState.enemies[u][7] = (short) (GameUtils.randomInt(3) * GameState.difficulty);
            // defenseValue acts as a percent chance of an air spawn; otherwise the row starts on
            // the ground.
            if (GameUtils.randomInt(100) < GameState.defenseValue) {
                short y = (short) GameUtils.randomInt(GameState.groundHeight);
                short x = (short) GameUtils.randomInt(GameState.mapWidth);
                // x is moved into the frame nearest the camera so the on-screen test works across
                // the seam; with mapWidth 1000, camera 900 and x 100, the offset is -800 and x
                // becomes 1100.
                short offset = (short) (x - GameState.cameraX);
                if (offset > GameState.mapWidth / 2) {
                    x -= GameState.mapWidth;
                }
                if (offset < -GameState.mapWidth / 2) {
                    x += GameState.mapWidth;
                }
                // re-roll while the spawn point lies on screen
                while (x > GameState.cameraX && x < GameState.cameraX + GameState.screenWidth && avoidScreen) {
                    x = (short) GameUtils.randomInt(GameState.mapWidth);
                    offset = (short) (x - GameState.cameraX);
                    if (offset > GameState.mapWidth / 2) {
                        x -= GameState.mapWidth;
                    }
                    if (offset < -GameState.mapWidth / 2) {
                        x += GameState.mapWidth;
                    }
                }
                GameState.enemies[u][0] = x;
                GameState.enemies[u][1] = y;
                // Horizontal speed is a random value between the type's priceTable columns 6 and
                // 7; vertical speed is a roll up to half of column 7.
                GameState.enemies[u][5] = (short) (GameUtils.randomRange(GameState.priceTable[type][6], GameState.priceTable[type][7]));
                if (GameUtils.randomInt(2) == 0) {
                    GameState.enemies[u][5] = (short) (GameState.enemies[u][5] * -1);
                }
                GameState.enemies[u][6] = (short) (GameUtils.randomInt(GameState.priceTable[type][7] / 2));
                if (GameUtils.randomInt(2) == 0) {
                    GameState.enemies[u][6] = (short) (GameState.enemies[u][6] * -1);
                }
                // State 0 with a zero timer lets the next steering pass choose a behaviour right
                // away.
                GameState.enemies[u][8] = 0;
                GameState.enemies[u][9] = 0;
            } else {
                // place on the ground at a tile of kind 12 or 13
                short column = (short) (GameUtils.randomInt(GameState.rowWidth));
                while ((GameState.tileHeights[(column % GameState.rowWidth)] & 0xF) != 12 && (GameState.tileHeights[(column % GameState.rowWidth)] & 0xF) != 13) {
                    column++;
                }
                column = (short) (column % GameState.rowWidth);
                GameState.enemies[u][0] = (short) (column * GameState.bannerStep);
                GameState.enemies[u][1] = (short) (GameState.groundHeight - GameUtils.spriteInfo[(133 + (type - 1)) * 12 + 5]);
                GameState.enemies[u][5] = 0;
                GameState.enemies[u][6] = 0;
                GameState.enemies[u][8] = 1;
                // Ground rows get state 1 and a timer of 300 plus a roll up to 600, times
                // difficulty.
                GameState.enemies[u][9] = (short) ((300 + (GameUtils.randomInt(600))) * GameState.difficulty);
            }
        }
    }

    /**
     * Each row holds x, a sub-unit remainder, a speed, the current level (0 marks a free slot), a
     * target level and a frame delay.
     */
    public static void initParticles2() {
        GameState.sceneryList = new short[100][6];
    }

    /**
     * The level rises by one each frame until it reaches the target. The target is then cleared to
     * 0, and the level drops by one every 8 frames until 0 frees the slot; a target of 3 gives
     * levels 1, 2, 3, then 2, 1 and 0 at 8-frame steps, and a target of 1 or less starts falling
     * at once.
     */
    public static void updateParticles2() {
        for (short i = 0; i < 100; i++) {
            if (GameState.sceneryList[i][3] > 0) {
                GameState.sceneryList[i][5]--;
                if (GameState.sceneryList[i][5]<=0) {
                    if (GameState.sceneryList[i][3]<GameState.sceneryList[i][4]) {
                        GameState.sceneryList[i][3]++;
                        if (GameState.sceneryList[i][3]>=GameState.sceneryList[i][4]) {
                            GameState.sceneryList[i][4]=0;
                            GameState.sceneryList[i][5]=8;
                        } else {
                            GameState.sceneryList[i][5]=1;
                        }
                    } else {
                        GameState.sceneryList[i][3]--;
                        GameState.sceneryList[i][5]=8;
                    }
                }
                // Speed is in hundredths, as with enemies, but x is not wrapped here.
                GameState.sceneryList[i][1] += GameState.sceneryList[i][2] * scaleFactor / scaleDivisor;
                while (GameState.sceneryList[i][1] >= 100) {
                    GameState.sceneryList[i][1] -= 100;
                    GameState.sceneryList[i][0] += 1;
                }
                while (GameState.sceneryList[i][1] <= -100) {
                    GameState.sceneryList[i][1] += 100;
                    GameState.sceneryList[i][0] -= 1;
                }
            }
        }
    }

    /**
     * Starts a particle at level 1 that grows toward target; when all 100 slots are busy it is
     * dropped.
     */
    public static void addParticle(short x, short speed, short target) {
        short i = 0;
        while (GameState.sceneryList[i][3] > 0) {
            if (i < 99) {
                i += 1;
            } else {
                break;
            }
        }
        if(GameState.sceneryList[i][3]==0) {
            GameState.sceneryList[i][0] = x;
            GameState.sceneryList[i][2] = speed;
            GameState.sceneryList[i][3] = 1;
            GameState.sceneryList[i][4] = target;
            GameState.sceneryList[i][5] = 1;
        }
    }

    public static void initSlots() {
        GameState.itemTable = new short[25][9];
        GameState.itemLevels = new short[25];
    }

    /**
     * The tables must be allocated before initEvents writes into them.
     */
    public static void initItems() {
        GameState.eventTable=new short[8][3];
        GameState.eventFlags=new short[20];
        initEvents();
    }

    /**
     * Clears the event states and flags, then fills each row with a fixed column 1 and a column 2
     * scaled by mapTheme, so mapTheme 2 gives row 3 a column 2 of 16. mapTheme must be set before
     * this runs.
     */
    public static void initEvents() {
        short u = 0;
        while (u < 8) {
            GameState.eventTable[u][0] = 0;
            u++;
        }
        u = 0;
        while (u < 20) {
            GameState.eventFlags[u] = 0;
            u++;
        }
        GameState.eventTable[0][1] = 2;
        GameState.eventTable[0][2] = (short)(1*GameState.mapTheme);
        GameState.eventTable[1][1] = 4;
        GameState.eventTable[1][2] = (short)(3*GameState.mapTheme);
        GameState.eventTable[2][1] = 7;
        GameState.eventTable[2][2] = (short)(5*GameState.mapTheme);
        GameState.eventTable[3][1] = 10;
        GameState.eventTable[3][2] = (short)(8*GameState.mapTheme);
        GameState.eventTable[4][1] = 2;
        GameState.eventTable[4][2] = (short)(5*GameState.mapTheme);
        GameState.eventTable[5][1] = 3;
        GameState.eventTable[5][2] = (short)(7*GameState.mapTheme);
        GameState.eventTable[6][1] = 4;
        GameState.eventTable[6][2] = (short)(10*GameState.mapTheme);
        GameState.eventTable[7][1] = 5;
        GameState.eventTable[7][2] = (short)(15*GameState.mapTheme);
    }

    /**
     * Picks the next screen and its delay. Phase 2 always wins, 3 replaces only 0 or 1, and 1
     * replaces only 0, while phase 0 resets to 0 and then may become 3 (score below bonus, one in
     * two) or 2 (score above bonus, one in four); when score equals bonus it stays 0.
     */
    public static void setPhase(int phase) {
        if (phase == 0) {
            GameState.nextScreenId = phase;
            GameState.spawnTimer = 10 * GameState.difficulty;
            if (GameUtils.randomInt(2) == 0 && GameState.score < GameState.bonus) {
                GameState.nextScreenId = 3;
            }
            if (GameUtils.randomInt(4) == 0 && GameState.score > GameState.bonus) {
                GameState.nextScreenId = 2;
            }
        }
        if (phase == 1 && GameState.nextScreenId == 0) {
            GameState.nextScreenId = phase;
            GameState.spawnTimer = 10 * GameState.difficulty;
        }
        if (phase == 2) {
            GameState.nextScreenId = phase;
            GameState.spawnTimer = 20 * GameState.difficulty;
        }
        if (phase == 3 && (GameState.nextScreenId == 1 || GameState.nextScreenId == 0)) {
            GameState.nextScreenId = phase;
            GameState.spawnTimer = 15 * GameState.difficulty;
        }
    }

    /**
     * A weapon is accepted when it is not below the current one or is under 3. When weaponType is
     * 6 or more and a weapon up to 2 arrives, it steps down instead: above 6 by one, at 6 straight
     * to 3. The drop timer is then halved after stage 0 and multiplied by difficulty, so weapon 3
     * at stage 1 and difficulty 2 gives 20, then 10, then 20.
     */
    public static void setWeapon(short weapon) {
        if (weapon>=GameState.weaponType || weapon<3) {
            if (GameState.weaponType >= 6 && weapon <= 2) {
                if (GameState.weaponType > 6) {
                    GameState.weaponType--;
                } else {
                    GameState.weaponType = 3;
                }
                GameState.dropTimer = 5;
            } else {
                GameState.weaponType = (byte) (weapon);
                if (GameState.weaponType <= 2) {
                    GameState.dropTimer = 10;
                } if (GameState.weaponType == 3) {
                    GameState.dropTimer = 20;
                } if (GameState.weaponType == 4) {
                    GameState.dropTimer = 10;
                } if (GameState.weaponType == 5) {
                    GameState.dropTimer = 20;
                } if (GameState.weaponType >= 6) {
                    GameState.dropTimer = (byte)GameState.eventPeriod;
                }
            }
            if (GameState.stage>0) {GameState.dropTimer/=2;}
            GameState.dropTimer *= GameState.difficulty;
        }
    }

    /**
     * Column 0 holds the effect id and column 1 its age, where 0 marks a free slot.
     */
    public static void initEffects() {
        GameState.effects=new short[10][2];
    }

    /**
     * Age goes 1, 2, 3, 4, then 5 is reset to 0, so an effect lasts four updates after addEffect.
     */
    public static void updateEffects() {
        for (short i=0;i<10;i++) {if (GameState.effects[i][1]!=0){
            GameState.effects[i][1]++;
            if (GameState.effects[i][1]>4) {GameState.effects[i][1]=0;}
        }}
    }

    /**
     * Uses the first free slot; when all ten are busy the effect is dropped.
     */
    public static void addEffect(int effect) {
        short i=0;
        while (GameState.effects[i][1]!=0) {
            if (i < 9) {
                i += 1;
            } else {
                break;
            }
        }
        if (GameState.effects[i][1]==0) {
            GameState.effects[i][1] = 1;
            GameState.effects[i][0] = (short)effect;
        }
    }

    /**
     * Copies 20 entries of the template, starting at column 44, and sets bit 0x20 on each entry
     * whose low five bits are non-zero; an entry with all of those clear keeps 0x20 only if it
     * already had it.
     */
    public static void copyTemplate(int templateIndex) {
        for (int i = 0; i < 20; i++) {
            GameState.inventoryLevels[i]=GameState.levelTable2[templateIndex][44+i];
            if ((GameState.inventoryLevels[i]&0x1F)>0 || (GameState.inventoryLevels[i]&0x20)!=0) {
                GameState.inventoryLevels[i]|=0x20;
            }
        }
    }

    /**
     * The hand has 21 slots: indices 1 to 9 and 13 to 20 form one group, 10 to 12 another, and a
     * positive value marks a slot as active.
     */
    public static void initHand() {
        GameState.itemFlags2 = new short[21];
        GameState.equippedItem = 0;
        GameState.activeSlot = 0;
    }

    /**
     * activeSlot becomes the first non-zero slot, and the scan has no bound, so some slot must be
     * non-zero. equippedItem changes only when a non-zero slot lies in 0 to 9.
     */
    public static void updateHandBounds() {
        short i=0;
        while (GameState.itemFlags2[i]==0){i++;}
        GameState.activeSlot = (byte)i;
        i=0;
        while (GameState.itemFlags2[i]==0 && i<=9){i++;}
        if (i<=9) {GameState.equippedItem = (short) (i);}
    }

    /**
     * With fewer than two active slots among 1 to 20 the index comes back unchanged. Otherwise it
     * steps through the order 1 to 9, 13 to 20, 10 to 12 and back to 1, skips slot 0 and the
     * starting index, and stops at the next active slot; two active slots mean one besides index
     * is always reached.
     */
    public static byte nextActiveIndex(byte index) {
        byte i=index;
        short ii=0;
        for (short uu = 1; uu < 21; uu++) {
            if (GameState.itemFlags2[uu]>0) {ii+=1;}
        }
        if (ii>1) {
            // step forward, jumping over the 10..12 block
            while (GameState.itemFlags2[(i) % 21] <= 0 || i == index) {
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
        short ii=0;
        for (short uu = 1; uu < 21; uu++) {
            if (GameState.itemFlags2[uu]>0) {ii+=1;}
        }
        if (ii>1) {
            // step backward, mirroring nextActiveIndex
            while (GameState.itemFlags2[(i) % 21] <= 0 || i == index + 21) {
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
        while (GameState.itemFlags2[i]<=0){if (i<10){i++;}else{break;}}
        if (i>9) {
            i=10;
            while (GameState.itemFlags2[i]<=0){if (i<=12){i++;}else{break;}}
            GameState.equippedItem = (short) (i);
        }
        return i;
    }

    /**
     * True when no slot in 1 to 9 or 13 to 20 is active, which includes a hand with nothing
     * active.
     */
    public static boolean onlyCourtActive() {
        boolean b = true;
        for (short i=1;i<21;i++) {if (GameState.itemFlags2[i]>0 && (i<10||i>(12))) {b=false;}}
        return b;
    }

    /**
     * Applies nextActiveIndex amount times; an amount of 0 or less returns index unchanged.
     */
    public static byte advanceIndex(byte index, byte amount) {
        for (byte i=0;i<amount;i++) {index = nextActiveIndex(index);}
        return index;
    }
}
