/**
 * Runs the per-frame simulation of enemy objects stored as rows of the shared GameCanvas.enemies
 * table, where column 4 holds the type and zero marks a free row. spawnEnemy claims a free row and
 * sets its position, timer and velocity by type, and updateEnemies2 calls updateEnemy on every
 * occupied row. updateEnemy moves each enemy through hundredth-unit remainders and applies
 * per-type effects to GameCanvas.actors. When the countdown timer fires, it calls hitEnemies,
 * clears nearby particles, scores tiers through eventTable and spawns debris. removeEnemy frees a
 * row four updates after its timer reaches zero.
 */
public final class GameLogic {

  /**
   * Divisor of the scale ratio scaleFactor/scaleDivisor. Nearly every use multiplies by
   * scaleFactor before dividing, so with 4 and 2 a distance of 7 becomes 7*4/2 = 14.
   */
  public static short scaleDivisor = 2;

  /**
   * Numerator of the scale ratio. Spawn offsets, hit ranges and speeds all go through the same
   * expression, so changing it scales them together.
   */
  public static short scaleFactor = 4;

  //spawns an enemy of the given kind with horizontal direction param, entering at (x,y)
  public static void spawnEnemy(byte type, byte direction, short x, short y) {
    byte slot;
    // Scans rows 0 to 23 for the first row whose type column is zero; if none is free, the loop
    // ends with slot at 24.
    for (slot = 0; slot < 24; slot++) {
      if (GameCanvas.enemies[slot][4] == 0) {
        break;
      }
    }
    // Leaves without spawning when the row that slot ended on is taken, which covers a full scan
    // where row 24 is also occupied.
    if (GameCanvas.enemies[slot][4] != 0) {
      return;
    }
    // Columns 0 and 1 are the whole-unit position and 2 and 3 the hundredth-unit remainders that
    // updateEnemy carries into them. Column 4 is the type, 5 the countdown timer and 6 the state,
    // which starts at 0.
    GameCanvas.enemies[slot][0] = x;
    GameCanvas.enemies[slot][1] = y;
    GameCanvas.enemies[slot][2] = 0;
    GameCanvas.enemies[slot][3] = 0;
    GameCanvas.enemies[slot][4] = type;
    GameCanvas.enemies[slot][6] = 0;
    // The timer for types 1 to 3 is 30 updates per difficulty step, shortened by half the
    // direction magnitude; with difficulty 2 and direction 5 or -5 it is 60 - 2 = 58.
    if (type >= 1 && type <= 3) {
      GameCanvas.enemies[slot][5] = (short)(30*GameCanvas.difficulty);
      if (direction > 0) {
        GameCanvas.enemies[slot][5] = (short)(GameCanvas.enemies[slot][5]-direction/2);
      } else {
        GameCanvas.enemies[slot][5] = (short)(GameCanvas.enemies[slot][5]+direction/2);
      }
    }
    // Types 7 to 9 record their row plus one in modeFlag, so even row 0 gives a nonzero value; the
    // timer handler in updateEnemy clears it back to 0.
    if (type >= 7 && type <= 9) {
      GameCanvas.modeFlag = (byte)(slot+1);
    }
    // Types 4 to 9 get a longer fixed timer, 80 times difficulty, with no direction adjustment.
    if (type >= 4 && type <= 9) {
      GameCanvas.enemies[slot][5] = (short)(80*GameCanvas.difficulty);
    }
    // Launch velocity grows with direction and energy. With direction 5, energy 100 and swingRange
    // 10, vx is 300+50+120 = 470 and vy is -5*400/10+100 = -100. The start x moves 7 scaled units
    // right, or 3 left for a non-positive direction (14 and 6 at default scale).
    if (type >= 1 && type <= 9) {
      GameCanvas.flags[5][1] = 1;
      if (direction > 0) {
        GameCanvas.enemies[slot][7] = (short)(300+direction*10+(short)(GameCanvas.energy*12/10));
        GameCanvas.enemies[slot][8] = (short)(-direction*400/GameCanvas.swingRange+100);
        GameCanvas.enemies[slot][0] = (short)(GameCanvas.enemies[slot][0]+7*scaleFactor/scaleDivisor);
      } else {
        GameCanvas.enemies[slot][7] = (short)(-300+direction*10+(short)(-GameCanvas.energy*12/10));
        GameCanvas.enemies[slot][8] = (short)(direction*400/GameCanvas.swingRange+100);
        GameCanvas.enemies[slot][0] = (short)(GameCanvas.enemies[slot][0]-3*scaleFactor/scaleDivisor);
      }
    }
    // These types start 5 scaled units (10 at default scale) lower, and each gets its own timer
    // length.
    if (type == 15 || type == 14 || type == 13 || type == 18 || type == 20 || type == 17 || type == 19) {
      GameCanvas.enemies[slot][1] = (short)(GameCanvas.enemies[slot][1]+5*scaleFactor/scaleDivisor);
      if (type == 13) {
        GameCanvas.enemies[slot][5] = (short)(GameCanvas.difficulty*100);
      }
      if (type == 17) {
        GameCanvas.enemies[slot][5] = (short)(GameCanvas.difficulty*100);
      }
      if (type == 15) {
        GameCanvas.enemies[slot][5] = (short)(GameCanvas.difficulty*79);
      }
      if (type == 19) {
        GameCanvas.enemies[slot][5] = (short)(GameCanvas.difficulty*119);
      }
      if (type == 14) {
        GameCanvas.enemies[slot][5] = (short)(GameCanvas.difficulty*200);
      }
      if (type == 20) {
        GameCanvas.enemies[slot][5] = (short)(GameCanvas.difficulty*80);
      }
      if (type == 18) {
        GameCanvas.enemies[slot][5] = (short)(59*GameCanvas.difficulty);
        // Direction -99 and -98 are split markers passed by updateEnemy when a type 18 enemy
        // breaks apart. The child starts in state 1 with a random sideways speed and a shorter
        // timer, with vy 80 for -99 and vy -120 for -98.
        if (direction == -99) {
          GameCanvas.enemies[slot][5] = (short)((37-GameMidlet.randomInt(3))*GameCanvas.difficulty);
          GameCanvas.enemies[slot][6] = 1;
          GameCanvas.enemies[slot][7] = (short)(GameMidlet.randomInt(700)-350);
          GameCanvas.enemies[slot][8] = (short)80;
        }
        if (direction == -98) {
          GameCanvas.enemies[slot][5] = (short)((17-GameMidlet.randomInt(3))*GameCanvas.difficulty);
          GameCanvas.enemies[slot][6] = 1;
          GameCanvas.enemies[slot][7] = (short)(GameMidlet.randomInt(800)-400);
          GameCanvas.enemies[slot][8] = (short)-120;
        }
      }
      // Here vx depends only on energy, and vy is direction scaled to ±250 over swingRange:
      // direction 5 with swingRange 10 gives 5*-250/10 = -125. A direction outside ±swingRange
      // skips both branches, so a -99 or -98 child keeps its split velocities when swingRange is
      // smaller than that magnitude.
      if (direction > 0 && direction <= GameCanvas.swingRange) {
        GameCanvas.enemies[slot][7] = (short)(GameCanvas.energy*12/10);
        GameCanvas.enemies[slot][8] = (short)(direction*-250/GameCanvas.swingRange);
      } else if (direction <= 0 && direction >= -GameCanvas.swingRange) {
        GameCanvas.enemies[slot][7] = (short)(-GameCanvas.energy*12/10);
        GameCanvas.enemies[slot][8] = (short)(direction*250/GameCanvas.swingRange);
      }
    }
  }

//update all enemies
  public static void updateEnemies2() {
    // Visits rows 0 to 24 and skips those whose type column is zero.
    for (byte index = 0; (index < 25); index++) {
      if (GameCanvas.enemies[index][4] != 0) {
        updateEnemy(index);
      }
    }
  }

//update one enemie
  public static void updateEnemy(byte index) {
    int range;
    int lift;
    int gained;
    int kills;
    int span;
    int baseX;
    int target;
    int force;
    int distSq;
    int half;
    short dx;
    short dy;
    short radiusSq;
    short half2;

    // The type is read once here. removeEnemy at timer -4 clears only the table column, so the
    // ground and floor code later in this call still runs with this copy.
    byte type = (byte)GameCanvas.enemies[index][4];
//move the enemy
    GameCanvas.enemies[index][2] = (short)(GameCanvas.enemies[index][2]+GameCanvas.enemies[index][7]*scaleFactor/(scaleDivisor*GameCanvas.difficulty));
    GameCanvas.enemies[index][3] = (short)(GameCanvas.enemies[index][3]+GameCanvas.enemies[index][8]*scaleFactor/(scaleDivisor*GameCanvas.difficulty));
//horizontal drift
    if (GameCanvas.enemies[index][6] == 0 && GameCanvas.attackBase > 150) {
      GameCanvas.enemies[index][2] = (short)(GameCanvas.enemies[index][2]+(GameCanvas.attackBase-150)*3/GameCanvas.difficulty);
    }
    if (GameCanvas.enemies[index][6] == 0 && GameCanvas.attackBase < -150) {
      GameCanvas.enemies[index][2] = (short)(GameCanvas.enemies[index][2]+(GameCanvas.attackBase+150)*3/GameCanvas.difficulty);
    }
//carry
    while (true) {
      // These are loops rather than single ifs because one update can add several hundred;
      // afterward each remainder lies strictly between -100 and 100.
      if (GameCanvas.enemies[index][2] >= 100) {
        GameCanvas.enemies[index][2] = (short)(GameCanvas.enemies[index][2]-100);
        GameCanvas.enemies[index][0]++;
      } else {
        break;
      }
    }
    while (true) {
      if (GameCanvas.enemies[index][2] <= -100) {
        GameCanvas.enemies[index][2] = (short)(GameCanvas.enemies[index][2]+100);
        GameCanvas.enemies[index][0]--;
      } else {
        break;
      }
    }
    while (true) {
      if (GameCanvas.enemies[index][3] >= 100) {
        GameCanvas.enemies[index][3] = (short)(GameCanvas.enemies[index][3]-100);
        GameCanvas.enemies[index][1]++;
      } else {
        break;
      }
    }
    while (true) {
      if (GameCanvas.enemies[index][3] <= -100) {
        GameCanvas.enemies[index][3] = (short)(GameCanvas.enemies[index][3]+100);
        GameCanvas.enemies[index][1]--;
      } else {
        break;
      }
    }
//count down the enemy timer
    GameCanvas.enemies[index][5]--;
//end the timer when an actor is touched
    if (GameCanvas.enemies[index][4] >= 4 && GameCanvas.enemies[index][4] <= 6) {
      half = GameMidlet.spriteInfo[484]/2;
      range = (short)(half*8);
      for (short aj = 0; (aj < GameCanvas.jumpHeight); aj++) {
        // Actors with a zero column 4 are empty and those with column 8 equal to 7 are ignored.
        // Column 8 equal to 1 passes the prefilter but never the full test.
        if (GameCanvas.actors[aj][4] != 0 && GameCanvas.actors[aj][8] != 7) {
          // Horizontal gap between the enemy centre and the actor centre; the actor's size comes
          // from a 12-entry sprite record at index 133 plus its type minus one.
          dx = (short)(GameCanvas.enemies[index][0]+half-(GameCanvas.actors[aj][0]+GameMidlet.spriteInfo[(133+(GameCanvas.actors[aj][4]-1))*12+4]/2));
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
            // Enemy y is taken relative to groundY before it is compared with the actor's y.
            dy = (short)(GameCanvas.enemies[index][1]-GameCanvas.groundY+half-(GameCanvas.actors[aj][1]+GameMidlet.spriteInfo[(133+(GameCanvas.actors[aj][4]-1))*12+5]/2));
            if (GameCanvas.actors[aj][8] != 1) {
              if (distSq+dy*dy < range) {
                // Zeroing a positive timer makes the timer handler below fire in this same update,
                // because the decrement has already happened; a timer at or below zero is left
                // alone.
                if (GameCanvas.enemies[index][5] > 0) {
                  GameCanvas.enemies[index][5] = 0;
                }
                // Setting aj to the loop bound ends the scan after the first touch.
                aj = (short)GameCanvas.jumpHeight;
              }
            }
          }
        }
      }
    }
//push nearby actors
    if (GameCanvas.enemies[index][4] == 14 && GameCanvas.enemies[index][6] == 1) {
      // frameCounter%(4d)/d is zero for d updates out of every 4d, so at difficulty 2 action 29
      // triggers on remainders 0 and 1 of every 8.
      if (GameCanvas.frameCounter%(4*GameCanvas.difficulty)/GameCanvas.difficulty == 0) {
        GameMidlet.triggerAction(29);
      }
      // Pushes only actors whose wrapped gap is positive and under 20 scaled units (40 at default
      // scale); there is no vertical test.
      range = 20*scaleFactor/scaleDivisor;
      baseX = GameCanvas.enemies[index][0];
      half = GameMidlet.spriteInfo[520]/2;
      for (int aj = 0; (aj < GameCanvas.jumpHeight); aj++) {
        if (GameCanvas.actors[aj][4] != 0 && GameCanvas.actors[aj][8] != 7) {
          short lx = (short)(baseX+half-(GameCanvas.actors[aj][0]+GameMidlet.spriteInfo[(133+(GameCanvas.actors[aj][4]-1))*12+4]/2));
          // These while loops fold away any multiple of mapWidth, unlike the single ifs used by
          // the other range checks.
          while (lx > GameCanvas.mapWidth/2) {
            lx = (short)(lx-GameCanvas.mapWidth);
          }
          while (lx < -GameCanvas.mapWidth/2) {
            lx = (short)(lx+GameCanvas.mapWidth);
          }
          target = lx;
          if (target < range && target > 0) {
            // The push follows the sign of the enemy's vx, grows with the actor's own speed, and
            // is clamped to three times column 7 of the actor type's priceTable row. For example,
            // an actor speed of -50 with enemy vx 250 gives 350, clamped to 300 when the table
            // value is 100.
            if (GameCanvas.enemies[index][7] > 0) {
              force = 200+(Math.abs(GameCanvas.actors[aj][5]))*3;
            } else {
              force = -(200+(Math.abs(GameCanvas.actors[aj][5]))*3);
            }
            if (force > (GameCanvas.priceTable[GameCanvas.actors[aj][4]][7])*3) {
              force = (short)((GameCanvas.priceTable[GameCanvas.actors[aj][4]][7])*3);
            }
            if (force < -(GameCanvas.priceTable[GameCanvas.actors[aj][4]][7])*3) {
              force = (short)(-(GameCanvas.priceTable[GameCanvas.actors[aj][4]][7])*3);
            }
            // A push against the actor's current column 5 sets column 7 to 3*difficulty. In the
            // example, -50 against 300 qualifies, and column 5 then becomes 300+250 = 550.
            if (force > 0 && GameCanvas.actors[aj][5] < 0 || force < 0 && GameCanvas.actors[aj][5] > 0) {
              GameCanvas.actors[aj][7] = (short)(3*GameCanvas.difficulty);
            }
            GameCanvas.actors[aj][8] = 6;
            GameCanvas.actors[aj][9] = 30;
            GameCanvas.actors[aj][5] = (short)(force+GameCanvas.enemies[index][7]);
          }
        }
      }
    }
//slow down nearby actors
    if (GameCanvas.enemies[index][4] == 13 && GameCanvas.enemies[index][5]%2 == 0) {
      span = 0;
      if (GameCanvas.enemies[index][4] == 13) {
        span = GameMidlet.spriteInfo[508];
      }
      half2 = (short)(span/2);
      // Only the horizontal gap is tested, so this slows every actor within span of the centre
      // horizontally, at any height.
      range = (short)(span*span);
      for (short aj = 0; (aj < GameCanvas.jumpHeight); aj++) {
        if (GameCanvas.actors[aj][4] != 0 && GameCanvas.actors[aj][8] != 7) {
          dx = (short)(GameCanvas.enemies[index][0]+half2-(GameCanvas.actors[aj][0]+GameMidlet.spriteInfo[(133+(GameCanvas.actors[aj][4]-1))*12+4]/2));
          if (dx > GameCanvas.mapWidth/2) {
            dx = (short)(dx-GameCanvas.mapWidth);
          }
          if (dx < -GameCanvas.mapWidth/2) {
            dx = (short)(dx+GameCanvas.mapWidth);
          }
          if (dx*dx < range) {
            GameCanvas.actors[aj][9] = 5;
            // Integer halving truncates toward zero, so a speed of -7 becomes -3; column 6 keeps
            // three quarters, truncated the same way.
            GameCanvas.actors[aj][5] = (short)(GameCanvas.actors[aj][5]/2);
            GameCanvas.actors[aj][6] = (short)(GameCanvas.actors[aj][6]*75/100);
            if (GameCanvas.enemies[index][4] == 13) {
              GameCanvas.actors[aj][10] = 1;
            }
          }
        }
      }
    }
//handle timer
    if (GameCanvas.enemies[index][5] == 0 ||
        (GameCanvas.enemies[index][5]%(10*GameCanvas.difficulty)) == 0 && type == 15 && GameCanvas.enemies[index][6] == 1
        ||
        (GameCanvas.enemies[index][5]%(15*GameCanvas.difficulty)) == 0 && type == 19 && GameCanvas.enemies[index][6] == 1 && GameCanvas.enemies[index][5]
        < (100*GameCanvas.difficulty)
        ||
        (GameCanvas.enemies[index][5]%(4*GameCanvas.difficulty)) == 0 && type == 20 && GameCanvas.enemies[index][6] == 1
        ||
        (GameCanvas.enemies[index][5]%(20*GameCanvas.difficulty)) == 0 && type == 18) {
      // Reaching here means the timer hit 0, or a periodic firing happened. Types 15 and 20 fire
      // every 10*difficulty and 4*difficulty updates in state 1. Type 19 fires every 15*difficulty
      // in state 1 once the timer is below 100*difficulty, and type 18 every 20*difficulty in any
      // state. Each firing moves the row to state 2.
      GameCanvas.enemies[index][6] = 2;
      range = 0;
      half2 = 0;
      gained = 0;
      if (type >= 1 && type <= 9) {
        // Types 1 to 9 grow to a blast size. The position moves back by half the size difference
        // so the blast stays centred; record values 40 and 16, for example, shift it by 12. Types
        // 3, 6 and 9 use another record and start gained at 3 instead of 1.
        if (type == 1 || type == 2 || type == 4 || type == 5 || type == 7 ||
            type == 8) {
          GameCanvas.enemies[index][0] = (short)(GameCanvas.enemies[index][0]-((GameMidlet.spriteInfo[808]-GameMidlet.
                                                spriteInfo[484])
              /2));
          GameCanvas.enemies[index][1] = (short)(GameCanvas.enemies[index][1]-((GameMidlet.spriteInfo[809]-GameMidlet.
                                                spriteInfo[485])
              /2));
          range = GameMidlet.spriteInfo[808];
          gained = 1;
          GameCanvas.enemies[index][7] = 0;
          GameCanvas.enemies[index][8] = (short)(GameCanvas.enemies[index][8]/2);
        }
        if (type == 3 || type == 6 || type == 9) {
          GameCanvas.enemies[index][0] = (short)(GameCanvas.enemies[index][0]-((GameMidlet.spriteInfo[820]-GameMidlet.
                                                spriteInfo[484])
              /2));
          GameCanvas.enemies[index][1] = (short)(GameCanvas.enemies[index][1]-((GameMidlet.spriteInfo[821]-GameMidlet.
                                                spriteInfo[485])
              /2));
          range = GameMidlet.spriteInfo[820];
          gained = 3;
          GameCanvas.enemies[index][7] = 0;
          GameCanvas.enemies[index][8] = (short)(GameCanvas.enemies[index][8]/2);
        }
        // half2 is taken before types 2, 5 and 8 widen range by a quarter (40 becomes 50), so
        // their centre offset still matches the unwidened size; they also count one more.
        half2 = (short)(range/2);
        if (type == 2 || type == 5 || type == 8) {
          range = (short)(range+range/4);
          gained++;
        }
        if (type >= 7 && type <= 9) {
          GameCanvas.modeFlag = 0;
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
        // 4*difficulty updates later; at 0 it stops sideways and halves vy.
        if (GameCanvas.enemies[index][5] > 0) {
          GameCanvas.enemies[index][6] = 1;
        } else {
          GameCanvas.enemies[index][7] = 0;
          GameCanvas.enemies[index][8] = (short)(GameCanvas.enemies[index][8]/2);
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
        GameMidlet.triggerAction(28);
      }
      else if (type == 19) {
        range = (short)(30*scaleFactor/scaleDivisor);
        half2 = (short)(range/2);
        gained = 1;
        GameMidlet.triggerAction(27);
      } else {
        GameMidlet.triggerAction(22);
      }
      // hitEnemies receives the starting count, and its return replaces gained, so the result
      // feeds the tier scoring below.
      gained = hitEnemies(GameCanvas.enemies[index][0], GameCanvas.enemies[index][1], (short)range, (short)half2, type, gained, true);
      kills = 0;
      radiusSq = (short)(range*range);
      // Only particles whose column 2 is 2 are tested. The x prefilter accepts up to four times
      // the squared range and the full test twice it, so the reach is about 1.41 times range. A
      // particle's x is its column 0 times bannerStep.
      for (short aj = 0; (aj < GameCanvas.particleCount); aj++) {
        if (GameCanvas.particles[aj][2] == 2) {
          dx = (short)(GameCanvas.enemies[index][0]+half2-(GameCanvas.particles[aj][0]*GameCanvas.bannerStep+GameMidlet.
              spriteInfo[316]/2));
          if (dx > GameCanvas.mapWidth/2) {
            dx = (short)(dx-GameCanvas.mapWidth);
          }
          if (dx < -GameCanvas.mapWidth/2) {
            dx = (short)(dx+GameCanvas.mapWidth);
          }
          distSq = dx*dx;
          if (distSq < radiusSq*4) {
            // Particle height is not read from the particle row; every particle is placed at
            // groundHeight less half a sprite value.
            dy = (short)(GameCanvas.enemies[index][1]-GameCanvas.groundY+half2-(GameCanvas.groundHeight-GameMidlet.spriteInfo[317]/2));
            if (distSq+dy*dy < radiusSq*2) {
              if (GameCanvas.stage == 19) {
                GameCanvas.shakeY = 1;
              }
              // A hit particle moves to state 3 with column 1 set to 100*difficulty. It also
              // lowers activeCount and raises the tileHeights entry at its column 0.
              GameCanvas.particles[aj][2] = 3;
              GameCanvas.particles[aj][1] = (short)(100*GameCanvas.difficulty);
              // When bits 4 to 6 of itemFlags equal 3, each hit advances menuIndex. The hit that
              // makes it equal itemAmount tags the particle with 2000 plus the low nibble minus
              // one, so a low nibble of 5 gives 2004.
              if ((GameCanvas.itemFlags&0x70) == 0x30) {
                GameCanvas.menuIndex++;
                if (GameCanvas.menuIndex == GameCanvas.itemAmount) {
                  GameCanvas.particles[aj][3] = (short)(2000+((GameCanvas.itemFlags&0xF)-1));
                }
              }
              GameCanvas.activeCount--;
              GameCanvas.tileHeights[GameCanvas.particles[aj][0]]++;
              kills++;
              // While flags[2][0] is zero, hits accumulate in flags[2][1], and
              // unlockAchievement(2) is called on every hit once the count reaches 100.
              if (GameCanvas.flags[2][0] == 0) {
                GameCanvas.flags[2][1]++;
                if (GameCanvas.flags[2][1] >= 100) {
                  unlockAchievement(2);
                }
              }
            }
          }
        }
      }
      if (gained > 0) {
        // eventHistory is a ring of 20 buckets, each covering eventPeriod updates; the index wraps
        // every 20 periods.
        GameCanvas.eventHistory[(GameCanvas.frameCounter/GameCanvas.eventPeriod)%20] += gained;
        // A count equal to eventTable[0][1] also passes the next test, so setWeapon(3) is followed
        // by setWeapon(6) in the same update.
        if (gained > 0 && gained <= GameCanvas.eventTable[0][1]) {
          setWeapon((short)3);
        }
        // Tier i needs gained in [eventTable[i][1], eventTable[i+1][1]). It raises the tier
        // counter and bonus, picks a weapon and shows a message for 20 updates. With thresholds 3,
        // 6, 10 and 15, gained 7 lands in tier 1: setWeapon(7) and string 18.
        if (gained >= GameCanvas.eventTable[0][1] && gained < GameCanvas.eventTable[1][1]) {
          GameCanvas.eventTable[0][0]++;
          GameCanvas.bonus += GameCanvas.eventTable[0][2];
          setWeapon((short)6);
          GameCanvas.message = GameMidlet.getString(19);
          GameCanvas.message1Timer = 20;
        }
        if (gained >= GameCanvas.eventTable[1][1] && gained < GameCanvas.eventTable[2][1]) {
          GameCanvas.eventTable[1][0]++;
          GameCanvas.bonus += GameCanvas.eventTable[1][2];
          setWeapon((short)7);
          GameCanvas.message = GameMidlet.getString(18);
          GameCanvas.message1Timer = 20;
        }
        if (gained >= GameCanvas.eventTable[2][1] && gained < GameCanvas.eventTable[3][1]) {
          GameCanvas.eventTable[2][0]++;
          GameCanvas.bonus += GameCanvas.eventTable[2][2];
          setWeapon((short)8);
          GameCanvas.message = GameMidlet.getString(24);
          GameCanvas.message1Timer = 20;
        }
        if (gained >= GameCanvas.eventTable[3][1]) {
          GameCanvas.eventTable[3][0]++;
          GameCanvas.bonus += GameCanvas.eventTable[3][2];
          setWeapon((short)9);
          GameCanvas.message = GameMidlet.getString(17);
          GameCanvas.message1Timer = 20;
          GameMidlet.triggerAction(24);
        }
        // Achievement 0 needs 25 or more in one blast, independent of the tier thresholds.
        if (gained >= 25 && GameCanvas.flags[0][0] == 0) {
          unlockAchievement(0);
        }
      }
      addEffect((short)(GameCanvas.enemies[index][0]+(half2-GameMidlet.spriteInfo[832]/2)));
      if (type == 1 || type == 4 || type == 7) {
        // Debris offsets multiply by both scale fields, giving 2*4*2 = 16 units at default. Each
        // blast family launches six particles, faster and of a higher kind for the bigger types.
        addParticle((short)(GameCanvas.enemies[index][0]-2*scaleFactor*scaleDivisor), (short)-250, (short)2);
        addParticle((short)(GameCanvas.enemies[index][0]+2*scaleFactor*scaleDivisor), (short)-250, (short)2);
        addParticle(GameCanvas.enemies[index][0], (short)-250, (short)3);
        addParticle((short)(GameCanvas.enemies[index][0]-2*scaleFactor*scaleDivisor), (short)250, (short)2);
        addParticle((short)(GameCanvas.enemies[index][0]+2*scaleFactor*scaleDivisor), (short)250, (short)2);
        addParticle(GameCanvas.enemies[index][0], (short)250, (short)3);
      }
      if (type == 2 || type == 5 || type == 8 || type == 18) {
        addParticle((short)(GameCanvas.enemies[index][0]-2*scaleFactor*scaleDivisor), (short)-300, (short)3);
        addParticle((short)(GameCanvas.enemies[index][0]+2*scaleFactor*scaleDivisor), (short)-300, (short)3);
        addParticle(GameCanvas.enemies[index][0], (short)-300, (short)4);
        addParticle((short)(GameCanvas.enemies[index][0]-2*scaleFactor*scaleDivisor), (short)300, (short)3);
        addParticle((short)(GameCanvas.enemies[index][0]+2*scaleFactor*scaleDivisor), (short)300, (short)3);
        addParticle(GameCanvas.enemies[index][0], (short)300, (short)4);
      }
      if (type == 3 || type == 6 || type == 9) {
        addParticle((short)(GameCanvas.enemies[index][0]-2*scaleFactor*scaleDivisor), (short)-350, (short)4);
        addParticle((short)(GameCanvas.enemies[index][0]+2*scaleFactor*scaleDivisor), (short)-350, (short)4);
        addParticle(GameCanvas.enemies[index][0], (short)-350, (short)5);
        addParticle((short)(GameCanvas.enemies[index][0]-2*scaleFactor*scaleDivisor), (short)350, (short)4);
        addParticle((short)(GameCanvas.enemies[index][0]+2*scaleFactor*scaleDivisor), (short)350, (short)4);
        addParticle(GameCanvas.enemies[index][0], (short)350, (short)5);
      }
    }
    // Four updates after firing, the row is freed, and a later spawn can reuse it; this call
    // carries on with the local type.
    if (GameCanvas.enemies[index][5] == -4) {
      removeEnemy(index);
    }
//collison enemy/ground
    if (type >= 1 && type <= 9) {
      // Landing happens once y passes baseY2 in state 0. vy is reset to
      // 5*groundHeight*scaleDivisor/scaleFactor, so groundHeight 20 gives 50.
      if (GameCanvas.enemies[index][1] > GameCanvas.baseY2 && GameCanvas.enemies[index][6] == 0) {
        GameCanvas.enemies[index][6] = 1;
        GameCanvas.enemies[index][8] = (short)(5*GameCanvas.groundHeight*scaleDivisor/scaleFactor);
        addEffect(GameCanvas.enemies[index][0]);
      }
      // In state 0, vy gains 60/difficulty every update (30 at difficulty 2). vx decays 2% only
      // when tickCount is 0 but takes the attackBase push every update; attackBase 250 at
      // difficulty 2 adds 100/10 = 10.
      if (GameCanvas.enemies[index][6] == 0) {
        GameCanvas.enemies[index][8] = (short)(GameCanvas.enemies[index][8]+60/GameCanvas.difficulty);
        if (GameCanvas.tickCount == 0) {
          GameCanvas.enemies[index][7] = (short)(GameCanvas.enemies[index][7]*98/100);
        }
        if (GameCanvas.attackBase > 150) {
          GameCanvas.enemies[index][7] = (short)(GameCanvas.enemies[index][7]+(GameCanvas.attackBase-150)/(5*GameCanvas.difficulty));
        }
        if (GameCanvas.attackBase < -150) {
          GameCanvas.enemies[index][7] = (short)(GameCanvas.enemies[index][7]+(GameCanvas.attackBase+150)/(5*GameCanvas.difficulty));
        }
      }
      // After landing, vy keeps 97% and vx is halved, both only on updates where tickCount is 0.
      if (GameCanvas.enemies[index][6] == 1) {
        if (GameCanvas.tickCount == 0) {
          GameCanvas.enemies[index][8] = (short)(GameCanvas.enemies[index][8]*97/100);
        }
        if (GameCanvas.tickCount == 0) {
          GameCanvas.enemies[index][7] = (short)(GameCanvas.enemies[index][7]/2);
        }
      }
      // An enemy below the line at bannerY+itemHeightA/2 minus a sprite value is put back on that
      // line and stopped in both axes.
      if (GameCanvas.enemies[index][1] > GameCanvas.bannerY+GameCanvas.itemHeightA/2-GameMidlet.spriteInfo[485]) {
        GameCanvas.enemies[index][1] = (short)(GameCanvas.bannerY+GameCanvas.itemHeightA/2-GameMidlet.spriteInfo[485]);
        GameCanvas.enemies[index][7] = 0;
        GameCanvas.enemies[index][8] = 0;
      }
    }
    // Types 13 and above share this path. Type 13 lands 16 scaled units (32 at default) before
    // baseY2, and vy after landing uses factor 4 instead of 5.
    if (type >= 13) {
      lift = 0;
      if (type == 13) {
        lift = 16*scaleFactor/scaleDivisor;
      }
      if (GameCanvas.enemies[index][1] > GameCanvas.baseY2-lift && GameCanvas.enemies[index][6] == 0) {
        GameCanvas.enemies[index][6] = 1;
        GameCanvas.enemies[index][8] = (short)(4*GameCanvas.groundHeight*scaleDivisor/scaleFactor);
        addEffect(GameCanvas.enemies[index][0]);
        if (type == 20) {
          GameMidlet.triggerAction(27);
        }
      }
      if (GameCanvas.enemies[index][6] == 0) {
        GameCanvas.enemies[index][8] = (short)(GameCanvas.enemies[index][8]+60/GameCanvas.difficulty);
        if (GameCanvas.tickCount == 0) {
          GameCanvas.enemies[index][7] = (short)(GameCanvas.enemies[index][7]*98/100);
        }
      }
      if (GameCanvas.enemies[index][6] == 1) {
        if (GameCanvas.tickCount == 0) {
          // Types 13 and 18 decay vy twice in the same update, 97% and then 99%, so 100 becomes 97
          // and then 96.
          GameCanvas.enemies[index][8] = (short)(GameCanvas.enemies[index][8]*97/100);
          if (type == 13) {
            GameCanvas.enemies[index][8] = (short)(GameCanvas.enemies[index][8]*99/100);
          }
          if (type == 18) {
            GameCanvas.enemies[index][8] = (short)(GameCanvas.enemies[index][8]*99/100);
          }
        }
        if (type == 18 || type == 19) {
          if (GameCanvas.tickCount == 0) {
            GameCanvas.enemies[index][7] = (short)(GameCanvas.enemies[index][7]*97/100);
          }
          // Type 19 hits enemies every 2*difficulty updates with radius 20 scaled units, zero
          // offset, count 1 and flag false, unlike the call made when the timer fires.
          if (type == 19 && (GameCanvas.enemies[index][5]%(2*GameCanvas.difficulty)) == 0) {
            hitEnemies(GameCanvas.enemies[index][0], GameCanvas.enemies[index][1], 20*scaleFactor/scaleDivisor, 0*scaleFactor/scaleDivisor, type, 1, false);
          }
        } else if (type == 14) {
          // Type 14 keeps 80% and moves one unit away from zero. Speeds 1 to 5 map to themselves
          // and larger ones settle at 5 (250, 201, 161 and so on), so a landed type 14 never
          // stops; a zero speed becomes -1 and stays there.
          if (GameCanvas.tickCount == 0) {
            if (GameCanvas.enemies[index][7] > 0) {
              GameCanvas.enemies[index][7] = (short)(GameCanvas.enemies[index][7]*80/100+1);
            } else {
              GameCanvas.enemies[index][7] = (short)(GameCanvas.enemies[index][7]*80/100-1);
            }
          }
        } else if (type == 20) {
          // Type 20 accelerates: one unit away from zero, then 12% more, capped at ±800. A speed
          // of 100 becomes 101 and then 113.
          if (GameCanvas.tickCount == 0) {
            if (GameCanvas.enemies[index][7] >= 0) {
              GameCanvas.enemies[index][7]++;
            } else {
              GameCanvas.enemies[index][7]--;
            }
            GameCanvas.enemies[index][7] = (short)(GameCanvas.enemies[index][7]*112/100);
            if (GameCanvas.enemies[index][7] > 800) {
              GameCanvas.enemies[index][7] = (short)800;
            }
            if (GameCanvas.enemies[index][7] < -800) {
              GameCanvas.enemies[index][7] = (short)-800;
            }
          }
        } else {
          // Any other type keeps 70% of vx.
          if (GameCanvas.tickCount == 0) {
            GameCanvas.enemies[index][7] = (short)(GameCanvas.enemies[index][7]*7/10);
          }
        }
      }
      if (GameCanvas.enemies[index][6] == 2) {
        // A type 18 that fired at 40*difficulty splits at 38*difficulty, and after firing at
        // 20*difficulty splits again at 18*difficulty. Each split returns it to state 1 with a
        // random vx and vy 100, or -100 at the second split, and spawns two children 5 units
        // either side. A -99 child whose timer starts above 20*difficulty fires and splits the
        // same way at 18*difficulty.
        if (type == 18 && (GameCanvas.enemies[index][5] == (38*GameCanvas.difficulty) || GameCanvas.enemies[index][5] == (
            18*GameCanvas.difficulty))) {
          GameCanvas.enemies[index][6] = 1;
          GameCanvas.enemies[index][7] = (short)(GameMidlet.randomInt(400)-200);
          GameCanvas.enemies[index][8] = (short)100;
          if (GameCanvas.enemies[index][5] == (38*GameCanvas.difficulty)) {
            spawnEnemy(type, (byte)-99, (short)(GameCanvas.enemies[index][0]+5), GameCanvas.enemies[index][1]);
            spawnEnemy(type, (byte)-99, (short)(GameCanvas.enemies[index][0]-5), GameCanvas.enemies[index][1]);
          }
          if (GameCanvas.enemies[index][5] == (18*GameCanvas.difficulty)) {
            GameCanvas.enemies[index][8] = (short)(GameCanvas.enemies[index][8]*-1);
            spawnEnemy(type, (byte)-98, (short)(GameCanvas.enemies[index][0]+5), GameCanvas.enemies[index][1]);
            spawnEnemy(type, (byte)-98, (short)(GameCanvas.enemies[index][0]-5), GameCanvas.enemies[index][1]);
          }
        }
        // Type 15 returns to state 1 difficulty updates after each periodic firing, when the timer
        // is 9d mod 10d, but only below 70*difficulty, so it alternates between the two states.
        if (type == 15 && (GameCanvas.enemies[index][5] < (70*GameCanvas.difficulty)) && GameCanvas.enemies[index][5]%(10*GameCanvas.difficulty)
            == (9*GameCanvas.difficulty)) {
          GameCanvas.enemies[index][6] = 1;
        }
        // Type 19 leaves state 2 two difficulty steps after firing. It flips vy and sets vx
        // against its current sign with magnitude 2000 - 16*timer/difficulty, which grows as the
        // timer runs down: timer 88 at difficulty 1 gives 592, timer 13 gives 1792.
        if (type == 19 && GameCanvas.enemies[index][5]%(15*GameCanvas.difficulty) == (13*GameCanvas.difficulty)) {
          GameCanvas.enemies[index][6] = 1;
          GameCanvas.enemies[index][8] = (short)(GameCanvas.enemies[index][8]*-1);
          if (GameCanvas.enemies[index][7] < 0) {
            GameCanvas.enemies[index][7] = (short)(2000-GameCanvas.enemies[index][5]*16/GameCanvas.difficulty);
          } else {
            GameCanvas.enemies[index][7] = (short)-(2000-GameCanvas.enemies[index][5]*16/GameCanvas.difficulty);
          }
        }
      }
      // Each type has its own floor, taken from a sprite record at index 42 plus type minus 13.
      // Type 14 keeps moving at exactly ±250 and is moved one unit past the line, so it meets this
      // clamp again on the next update.
      if (GameCanvas.enemies[index][1] > GameCanvas.bannerY+GameCanvas.itemHeightA/2-GameMidlet.spriteInfo[(42+type-13)*12+5]) {
        GameCanvas.enemies[index][1] = (short)(GameCanvas.bannerY+GameCanvas.itemHeightA/2-GameMidlet.spriteInfo[(42
                                               +type-13)*12+5]);
        if (type != 14) {
          GameCanvas.enemies[index][7] = 0;
        } else {
          if (GameCanvas.enemies[index][7] > 0) {
            GameCanvas.enemies[index][7] = (short)250;
          }
          if (GameCanvas.enemies[index][7] < 0) {
            GameCanvas.enemies[index][7] = (short)(-250);
          }
          GameCanvas.enemies[index][1]++;
        }
        GameCanvas.enemies[index][8] = 0;
      }
    }
  }

//remove one enemie
  public static void removeEnemy(byte index) {
    // Only the type column is cleared; spawnEnemy treats a zero type as free and rewrites the
    // columns it sets.
    GameCanvas.enemies[index][4] = 0;
  }

}
