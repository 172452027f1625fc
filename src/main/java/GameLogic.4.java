/**
 * Game rules that all work on static state in GameData: damage and knockback for creatures in a
 * circular area on a map that wraps horizontally, level-up stat rewards, and generation of a
 * wrapping row of tiles with bonus, special and pickup tiles. Pickups move through a timed state
 * machine in updatePickups, which credits coins, items or gems when the player is close and
 * respawns them through spawnPickup. Dialog lines are decoded from packed layout bytes into
 * positions, status values and a fresh text layout. The shop routines list stocked items, auto-buy
 * packs within weight and budget, and record each purchase on a byte stack. initTiles must run
 * before generateTiles, and initShop before the shop routines, because they allocate the arrays
 * those methods index.
 */
public final class GameLogic {
    /**
     * Denominator of the screen scale ratio; scaled distances are computed as value * scaleFactor
     * / scaleDivisor, so with the defaults 4 and 2 a value of 12 becomes 24.
     */
    public static short scaleDivisor = 2;
    /**
     * Numerator of the scale ratio paired with scaleDivisor.
     */
    public static short scaleFactor = 4;

    /**
     * heldIndex is one-based and 0 means nothing is held; on release, field 5 of that object's row
     * is set to 1 and a release timer of 5 per difficulty step starts.
     */
    public static void dropHeldObject() {
        if (GameData.heldIndex != 0) {
            GameData.heldObjects[GameData.heldIndex - 1][5] = 1;
            GameData.heldIndex = 0;
            GameData.releaseTimer = (short) (5 * GameData.difficulty);
        }
    }

    /**
     * Stat gains for reaching a level, all clamped to maxStat - 1. The number of rounds is 4 -
     * level/5 with a floor of 2, so level 3 gives 4 rounds and level 12 or higher gives 2.
     */
    public static void grantLevelRewards(short level) {
        short slot = 0;
        short amount = 0;
        int cap = GameData.maxStat - 1;
        short rounds = (short) (4 - level / 5);
        if (rounds < 2) {
            rounds = 2;
        }
        for (short round = 0; round < rounds; round++) {
            // Slot is 3 plus three times randomInt(2), so slot 3 or 6 when the draw is 0 or 1.
            slot = (short) (3 + GameUtils.randomInt(2) * 3);
            // Base shrinks by one every five levels and stops at 6, reached at level 20.
            short base = (short) (10 - level / 5);
            if (base < 6) {
                base = 6;
            }
            // Amount scales with the cap: at level 0 with maxStat 100, cap is 99, so 10 * (50 +
            // 49) / 100 = 9.
            amount = (short) (base * (50 + cap / 2) / 100);
            GameData.itemFlags2[slot] += amount;
            if (GameData.itemFlags2[slot] > cap) {
                GameData.itemFlags2[slot] = (short) cap;
            }
        }
        // extra reward on milestone levels, depending on the current selection
        if (level == 1 || level == 4 || level == 9 || level == 14 || level == 19 || level == 24 || level == 29 || level == 39 || level == 49) {
            // Selections without a case here keep slot and amount from the last loop round, so
            // that slot gains the same amount again; selection 8 adds 0 to slot 1 and only clamps
            // it.
            if (GameData.selection == 0) {
                slot = 3;
                amount = 20;
            }
            if (GameData.selection == 2) {
                slot = 17;
                amount = 3;
            }
            if (GameData.selection == 3) {
                slot = 19;
                amount = 3;
            }
            if (GameData.selection == 4) {
                slot = 20;
                amount = 3;
            }
            if (GameData.selection == 6) {
                slot = 16;
                amount = 3;
            }
            if (GameData.selection == 7) {
                slot = 18;
                amount = 3;
            }
            if (GameData.selection == 8) {
                slot = 1;
                amount = 0;
            }
            // Same clamp as in the loop keeps the slot at or below maxStat - 1.
            GameData.itemFlags2[slot] += amount;
            if (GameData.itemFlags2[slot] > cap) {
                GameData.itemFlags2[slot] = (short) cap;
            }
        }
    }

    /**
     * Damages live creatures within radius of the blast centre (x + offset, y - groundY + offset),
     * measured to each sprite's centre, and returns the number killed. Creature rows hold position
     * in fields 0 and 1, type in field 4 (0 means empty), a state in field 8 and hit points in
     * field 11; state 7 is never touched.
     */
    public static int hitCreaturesInRadius(int x, int y, int radius, int offset, int weapon, int damage, boolean scatter) {
        int kills = 0;
        int radiusSq = radius * radius;
        // Scans GameData.jump rows, including empty ones, which the type check skips.
        for (int index = 0; index < GameData.jump; index++) {
            if (GameData.creatures[index][4] != 0 && GameData.creatures[index][8] != 7) {
                // Sprite centre comes from spriteTable, 12 entries per record, record 133 + type -
                // 1; entries 4 and 5 are halved as the x and y offsets.
                int dx = (short) ((x + offset) - (GameData.creatures[index][0] + GameUtils.spriteTable[(133 + (GameData.creatures[index][4] - 1)) * 12 + 4] / 2));
                // the map wraps around horizontally
                while (dx > GameData.mapWidth / 2) {
                    // Example: with mapWidth 1000 a raw dx of 700 becomes -300, the shorter way
                    // round.
                    dx -= GameData.mapWidth;
                }
                while (dx < (-GameData.mapWidth) / 2) {
                    dx += GameData.mapWidth;
                }
                int dxSq = dx * dx;
                // Quick reject: nothing below reaches beyond 4 * radiusSq in squared distance, so
                // a creature whose horizontal gap alone is at least twice the radius can be
                // skipped.
                if (dxSq >= 4 * radiusSq) {
                    continue;
                } else {
                    short dy = (short) (((y - GameData.groundY) + offset) - (GameData.creatures[index][1] + GameUtils.spriteTable[(133 + (GameData.creatures[index][4] - 1)) * 12 + 5] / 2));
                    int distSq = dxSq + dy * dy;
                    // Hits need state other than 1 and distance inside the radius. The low nibble
                    // of startGems blocks every type when it is 15, otherwise only the matching
                    // type, and the block is lifted when (weapon - 13) * 16 equals the high
                    // nibble; for example, startGems 0x23 shields type 3 except from weapon 15.
                    if (GameData.creatures[index][8] != 1 && distSq < radiusSq && ((GameData.startGems & 15) != 15 && (GameData.startGems & 15) != GameData.creatures[index][4] || (weapon - 13) * 16 == (GameData.startGems & 240))) {
                        GameData.creatures[index][11] -= damage;
                        if (GameData.creatures[index][11] <= 0) {
                            // Hit points are clamped to 0 before killCreature so they never stay
                            // negative.
                            GameData.creatures[index][11] = 0;
                            killCreature(index);
                            kills++;
                            if (GameData.stage == 9) {
                                GameData.lastSwing = 1;
                            }
                            // When bits 4 to 6 of itemFlags equal 0x60 and the weapon is 13 plus
                            // the low nibble, each kill counts toward itemAmount; the reward of
                            // healthMax, cooldownC 30 and effect 7 fires only on the kill that
                            // reaches it exactly.
                            if ((GameData.itemFlags & 0x70) == 96 && weapon == 13 + (GameData.itemFlags & 15)) {
                                GameData.menuIndex++;
                                if (GameData.menuIndex == GameData.itemAmount) {
                                    if (GameData.menuIndex == GameData.itemAmount) {
                                        GameData.bonus += GameData.healthMax;
                                        GameData.cooldownC = 30;
                                        playEffect((short) 7);
                                    }
                                }
                            }
                        }
                    }
                    // Without scatter only damage is applied.
                    if (!scatter) {
                        continue;
                    } else {
                        // creatures near the blast are knocked away
                        if (GameData.creatures[index][8] != 1 && distSq < 3 * radiusSq && GameData.creatures[index][8] != 7) {
                            // Side uses the creature's raw x, not its sprite centre, and is
                            // wrapped with a single step rather than a loop.
                            int side = (short) (x - GameData.creatures[index][0]);
                            if (side > GameData.mapWidth / 2) {
                                side -= GameData.mapWidth;
                            }
                            if (side < (-GameData.mapWidth) / 2) {
                                side += GameData.mapWidth;
                            }
                            // If field 5 has the same sign as side, the creature is heading toward
                            // the blast, so it is turned round and field 7 is set to 3 *
                            // difficulty.
                            if ((side > 0 && GameData.creatures[index][5] > 0) || (side < 0 && GameData.creatures[index][5] < 0)) {
                                GameData.creatures[index][5] *= -1;
                                GameData.creatures[index][7] = (short) (3 * GameData.difficulty);
                            }
                            // Knocked creatures get fields 5 and 6 doubled, state 6, and field 9
                            // set to 20 * difficulty, within 3 * radiusSq.
                            GameData.creatures[index][5] *= 2;
                            GameData.creatures[index][6] *= 2;
                            GameData.creatures[index][8] = 6;
                            GameData.creatures[index][9] = (short) (20 * GameData.difficulty);
                        }
                        // State-1 creatures within 4 * radiusSq get fresh random values from the
                        // range in creatureTypes[type][6..7]: field 5 with a random sign and then
                        // doubled, field 6 always negative.
                        if (GameData.creatures[index][8] == 1 && distSq < 4 * radiusSq && GameData.creatures[index][8] != 7) {
                            GameData.creatures[index][5] = (short) GameUtils.randomRange(GameData.creatureTypes[GameData.creatures[index][4]][6], GameData.creatureTypes[GameData.creatures[index][4]][7]);
                            if (GameUtils.randomInt(2) == 0) {
                                GameData.creatures[index][5] *= -1;
                            }
                            GameData.creatures[index][6] = (short) (-GameUtils.randomRange(GameData.creatureTypes[GameData.creatures[index][4]][6], GameData.creatureTypes[GameData.creatures[index][4]][7]));
                            GameData.creatures[index][5] *= 2;
                            GameData.creatures[index][8] = 6;
                            GameData.creatures[index][9] = (short) (20 * GameData.difficulty);
                        }
                    }
                }
            }
        }
        // A miss with weapons 1 to 9 sets flags[9][1] to 99999, but only while flags[9][0] is 0.
        if (GameData.flags[9][0] == 0 && kills == 0 && weapon >= 1 && weapon <= 9) {
            GameData.flags[9][1] = 99999;
        }
        return kills;
    }

    /**
     * Only ever writes 0 into spriteTable, for the entries tied to itemFlags2 slots 10, 11 and 12
     * when those counts are zero; entry 431 is cleared only when both slot 10 and slot 12 are
     * empty.
     */
    public static void hideUnavailableSprites() {
        if (GameData.itemFlags2[10] == 0) {
            GameUtils.spriteTable[395] = 0;
        }
        if (GameData.itemFlags2[11] == 0) {
            GameUtils.spriteTable[407] = 0;
            GameUtils.spriteTable[443] = 0;
            GameUtils.spriteTable[455] = 0;
        }
        if (GameData.itemFlags2[12] == 0) {
            GameUtils.spriteTable[419] = 0;
        }
        if (GameData.itemFlags2[10] == 0 && GameData.itemFlags2[12] == 0) {
            GameUtils.spriteTable[431] = 0;
        }
    }

    /**
     * Tile bytes start at zero and the 20 pickup slots start with state 0, which spawnPickup
     * treats as free; pickupsLeft is reset to expRequired.
     */
    public static void initTiles() {
        GameData.tileHeights = new byte[GameData.rowWidth];
        GameData.pickups = new short[20][4];
        GameData.pickupsLeft = GameData.expRequired;
    }

    /**
     * Each tile byte packs a height in bits 4 and 5 (16, 32 or 48) and a kind in the low four
     * bits: 0 plain, 1 to 3 from the crit roll, 6 to 11 bonus, 12 and 13 special, 14 pickup.
     * Placement loops only take tiles whose kind is 5 or less.
     */
    public static void generateTiles() {
        for (short column = 0; column < GameData.rowWidth; column++) {
            // Height is 16, 32 or 48 for draws 0 to 2.
            GameData.tileHeights[column] = (byte) ((GameUtils.randomInt(3) + 1) * 16);
            // avoid equal heights next to each other
            if (column > 0 && column < GameData.rowWidth - 1 && (GameData.tileHeights[column] & 48) == (GameData.tileHeights[column - 1] & 48)) {
                // (h % 48) + 16 rotates 16 to 32, 32 to 48 and 48 to 16, so one step always
                // differs from the left neighbour.
                GameData.tileHeights[column] = (byte) ((GameData.tileHeights[column] % 48) + 16);
            }
            // The row wraps, so the last tile must also differ from tile 0. Example: left 32,
            // first 16, last 16 rotates to 32, clashes with the left and rotates again to 48.
            if (column == GameData.rowWidth - 1 && (GameData.tileHeights[column] & 48) == (GameData.tileHeights[0] & 48)) {
                GameData.tileHeights[column] = (byte) ((GameData.tileHeights[column] % 48) + 16);
                if ((GameData.tileHeights[column] & 48) == (GameData.tileHeights[column - 1] & 48)) {
                    GameData.tileHeights[column] = (byte) ((GameData.tileHeights[column] % 48) + 16);
                }
            }
            // critChance is a percentage; a hit adds 1 to 3 to the kind bits, which still counts
            // as free for later placement.
            if (((short) GameUtils.randomInt(100)) < GameData.critChance) {
                GameData.tileHeights[column] = (byte) (GameData.tileHeights[column] + (GameUtils.randomInt(3) + 1));
            }
        }
        GameData.bonusTileCount = (short) GameUtils.randomRange(GameData.spellPoints, GameData.spellPointsMax);
        short bonusKind = (short) GameUtils.randomInt(6);
        for (short count = 0; count < GameData.bonusTileCount; count++) {
            short tile;
            // Linear probe from a random column, wrapping by modulo, to the first tile of kind 5
            // or less; at least one such tile must exist or the loop does not end.
            for (tile = (short) GameUtils.randomInt(GameData.rowWidth); (GameData.tileHeights[tile % GameData.rowWidth] & 15) > 5; tile++) {
            }
            tile = (short) (tile % GameData.rowWidth);
            // Height bits are kept and the kind becomes 6 + bonusKind, cycling through six kinds
            // from a random start.
            GameData.tileHeights[tile] = (byte) (GameData.tileHeights[tile] & 48);
            GameData.tileHeights[tile] = (byte) (GameData.tileHeights[tile] + (6 + bonusKind));
            bonusKind = (short) ((bonusKind + 1) % 6);
        }
        GameData.specialTileCount = (short) GameUtils.randomRange(GameData.skillPoints, GameData.skillPointsMax);
        short specialKind = (short) GameUtils.randomInt(2);
        for (short count = 0; count < GameData.specialTileCount; count++) {
            short tile;
            for (tile = (short) GameUtils.randomInt(GameData.rowWidth); (GameData.tileHeights[tile % GameData.rowWidth] & 15) > 5; tile++) {
            }
            tile = (short) (tile % GameData.rowWidth);
            GameData.tileHeights[tile] = (byte) (GameData.tileHeights[tile] & 48);
            // Special tiles alternate between kinds 12 and 13 from a random start.
            GameData.tileHeights[tile] = (byte) (GameData.tileHeights[tile] + ((byte) (12 + specialKind)));
            specialKind = (short) ((specialKind + 1) % 2);
        }
        GameData.pickupCount = (short) GameUtils.randomRange(GameData.potionCount, GameData.potionMax);
        // Capped at 19 so the free-slot scan in spawnPickup always finds state 0 within the 20
        // slots.
        if (GameData.pickupCount > 19) {
            GameData.pickupCount = 19;
        }
        for (short count = 0; count < GameData.pickupCount; count++) {
            // State 0 marks the slot free for spawnPickup's scan; each spawn here uses up one of
            // pickupsLeft.
            GameData.pickups[count][2] = 0;
            GameLogic.spawnPickup();
            GameData.pickupsLeft--;
        }
    }

    /**
     * Pickup rows hold the tile column in field 0, a timer in field 1, a state in field 2 and a
     * value in field 3. The first slot with state 0 is filled, and only if its index is below
     * pickupCount.
     */
    public static void spawnPickup() {
        short slot = 0;
        while (GameData.pickups[slot][2] != 0) {
            slot = (short) (slot + 1);
        }
        if (slot < GameData.pickupCount) {
            // find a free tile, starting at a random column
            short start = (short) (GameUtils.randomInt(GameData.rowWidth) - 1);
            do {
                start = (short) (start + 1);
            } while ((GameData.tileHeights[start % GameData.rowWidth] & 15) > 5);
            short tile = (short) (start % GameData.rowWidth);
            GameData.tileHeights[tile] = (byte) (GameData.tileHeights[tile] & 48);
            // Kind 14 is above 5, so no other placement can reuse this tile until updatePickups
            // clears it.
            GameData.tileHeights[tile] = (byte) (GameData.tileHeights[tile] + 14);
            GameData.pickups[slot][0] = tile;
            GameData.pickups[slot][2] = 1;
            // State 1 with a timer of 10 * difficulty.
            GameData.pickups[slot][1] = (short) (10 * GameData.difficulty);
            // Coin value is a multiple of 5 drawn from randomRange(respawnTime / 5, cooldownTime /
            // 5 + 1); with 20 and 40 the range is 4 to 9 before scaling by 5.
            short coins = (short) (GameUtils.randomRange(GameData.respawnTime / 5, (GameData.cooldownTime / 5) + 1) * 5);
            // Roll bands out of 100: below strengthStat gives items 1 to 9, the next agilityStat
            // values give items 13 to 20, the next intellectStat values give a gem, and the rest
            // give coins.
            short roll = (short) GameUtils.randomInt(100);
            // values from 1000 are items, values from 2000 are gems, smaller ones are coins
            if (roll < GameData.strengthStat) {
                // Probes the nine items from a random start for shopStock bit 64, stopping once
                // tries reaches 50; if the item it ends on lacks the bit, coins are stored
                // instead.
                short item = (short) (GameUtils.randomInt(9) - 1);
                short tries = (short) (item + 1);
                do {
                    item = (short) (item + 1);
                    if ((GameData.shopStock[item % 9] & 64) == 64) {
                        break;
                    }
                    tries = (short) (tries + 1);
                } while (tries < 50);
                short itemId = (short) ((item % 9) + 1);
                if ((GameData.shopStock[itemId - 1] & 64) == 64) {
                    GameData.pickups[slot][3] = (short) (itemId + (short) 1000);
                } else {
                    GameData.pickups[slot][3] = coins;
                }
            } else if (roll >= GameData.strengthStat && roll < GameData.strengthStat + GameData.agilityStat) {
                // Same probe over items 13 to 20, whose shopStock entries sit at indices 12 to 19.
                short item = (short) (GameUtils.randomInt(8) - 1);
                short tries = (short) (item + 1);
                do {
                    item = (short) (item + 1);
                    if ((GameData.shopStock[(item % 8) + 13 - 1] & 64) == 64) {
                        break;
                    }
                    tries = (short) (tries + 1);
                } while (tries < 50);
                short itemId = (short) ((item % 8) + 13);
                if ((GameData.shopStock[itemId - 1] & 64) == 64) {
                    GameData.pickups[slot][3] = (short) (itemId + (short) 1000);
                } else {
                    GameData.pickups[slot][3] = coins;
                }
            } else if (roll < GameData.strengthStat + GameData.agilityStat || roll >= GameData.strengthStat + GameData.agilityStat + GameData.intellectStat) {
                GameData.pickups[slot][3] = coins;
            } else {
                // Gems are stored as 2000 + 0 to 4; when bits 4 to 6 of itemFlags equal 0x30, the
                // gem whose number plus 1 equals the low nibble is moved to the next one.
                short gem = (short) GameUtils.randomInt(5);
                if ((GameData.itemFlags & 0x70) == 48) {
                    if (gem + 1 == (GameData.itemFlags & 15)) {
                        gem = (short) ((gem + 1) % 5);
                    }
                }
                GameData.pickups[slot][3] = (short) (gem + (short) 2000);
            }
        }
    }

    /**
     * Runs each pickup's timer and state: 1 becomes 2 when the timer ends, 2 becomes 4, 3 becomes
     * 5, and 4 or 5 frees the tile and respawns or ends in 6. Collection is tested only in state
     * 3.
     */
    public static void updatePickups() {
        for (short index = 0; index < GameData.pickupCount; index++) {
            // State 6 is frozen; every other state counts down once per call.
            if (GameData.pickups[index][2] != 6) {
                GameData.pickups[index][1]--;
            }
            // While stage is nonzero, a timer outside state 1 that falls below 2 * difficulty is
            // raised by 10.
            if (GameData.pickups[index][1] < 2 * GameData.difficulty && GameData.pickups[index][2] != 1 && GameData.stage != 0) {
                GameData.pickups[index][1] = (short) (GameData.pickups[index][1] + 10);
            }
            if (GameData.pickups[index][2] == 3) {
                // Height grows with elapsed time: with difficulty 1 and timer 80, (100 - 80) * 4 /
                // (2 * 1) = 40.
                short height = (short) ((100 * GameData.difficulty - GameData.pickups[index][1]) * scaleFactor / (scaleDivisor * GameData.difficulty));
                short playerX = (short) (GameData.originX + (GameData.spriteOffsetX * scaleFactor / scaleDivisor));
                // Pickup x is column * bannerStep, compared with the scaled player x and wrapped
                // once across the map.
                short distance = (short) (GameData.pickups[index][0] * GameData.bannerStep - playerX);
                if (distance > GameData.mapWidth / 2) {
                    distance = (short) (distance - GameData.mapWidth);
                }
                if (distance < (-GameData.mapWidth) / 2) {
                    distance = (short) (distance + GameData.mapWidth);
                }
                // collected when close enough to the player
                if (height > GameData.groundHeight && distance < 12 * scaleFactor / scaleDivisor && distance > -(12 * scaleFactor / scaleDivisor)) {
                    GameUtils.triggerAction(23);
                    GameData.pickups[index][2] = 5;
                    GameData.pickups[index][1] = 0;
                    if (GameData.stage == 20) {
                        GameData.shakeY = 1;
                    }
                    // Values below 1000 are coins and go to both bonus and cursorIndex.
                    if (GameData.pickups[index][3] < 1000) {
                        GameData.bonus += GameData.pickups[index][3];
                        GameData.cursorIndex += GameData.pickups[index][3];
                    } else if (GameData.pickups[index][3] < 2000) {
                        // Items 1 to 3 add 10, 4 to 6 add 8, 7 to 9 add 5 and 13 upward add 1,
                        // matching the pack sizes used in autoBuySupplies and the divisors in
                        // computeTotalValue.
                        if (GameData.pickups[index][3] - 1000 >= 1 && GameData.pickups[index][3] - 1000 <= 3) {
                            GameData.itemFlags2[GameData.pickups[index][3] - 1000] += 10;
                        }
                        if (GameData.pickups[index][3] - 1000 >= 4 && GameData.pickups[index][3] - 1000 <= 6) {
                            GameData.itemFlags2[GameData.pickups[index][3] - 1000] += 8;
                        }
                        if (GameData.pickups[index][3] - 1000 >= 7 && GameData.pickups[index][3] - 1000 <= 9) {
                            GameData.itemFlags2[GameData.pickups[index][3] - 1000] += 5;
                        }
                        if (GameData.pickups[index][3] - 1000 >= 13) {
                            GameData.itemFlags2[GameData.pickups[index][3] - 1000]++;
                        }
                        // An item pickup clears idleTime and roundState only when idleTime is
                        // between 0 and 120 * difficulty, frameCounter is past 50 * difficulty and
                        // roundState is 2.
                        if (GameData.idleTime < 120 * GameData.difficulty && GameData.idleTime > 0 && GameData.frameCounter > 50 * GameData.difficulty && GameData.roundState == 2) {
                            GameData.idleTime = 0;
                            GameData.roundState = 0;
                        }
                    } else {
                        // Gem g is worth (g + 2) * stunTime, so gem 0 gives 2 * stunTime and gem 4
                        // gives 6 * stunTime.
                        GameData.bonus += (GameData.pickups[index][3] - 2000 + 2) * GameData.stunTime;
                        GameData.cursorIndex += (GameData.pickups[index][3] - 2000 + 2) * GameData.stunTime;
                        if ((GameData.itemFlags & 0x70) == 48 && (GameData.itemFlags & 15) == GameData.pickups[index][3] - 2000 + 1) {
                            GameData.bonus += GameData.healthMax;
                            GameData.cooldownC = 30;
                            playEffect((short) 7);
                        }
                    }
                }
            }
            if (GameData.pickups[index][1] <= 0) {
                if (GameData.pickups[index][2] == 1) {
                    GameData.pickups[index][2] = 2;
                    // State 2 lasts (goldReward - 10 + randomInt(20)) * difficulty.
                    GameData.pickups[index][1] = (short) ((GameData.goldReward - 10 + GameUtils.randomInt(20)) * GameData.difficulty);
                } else if (GameData.pickups[index][2] == 2 || GameData.pickups[index][2] == 3) {
                    if (GameData.pickups[index][2] == 2) {
                        GameData.pickups[index][2] = 4;
                    }
                    if (GameData.pickups[index][2] == 3) {
                        GameData.pickups[index][2] = 5;
                    }
                    // States 4 and 5 both last 16 * difficulty.
                    GameData.pickups[index][1] = (short) (16 * GameData.difficulty);
                } else if (GameData.pickups[index][2] == 4 || GameData.pickups[index][2] == 5) {
                    // Clears the kind bits so the tile is free again while keeping its height.
                    GameData.tileHeights[GameData.pickups[index][0]] = (byte) (GameData.tileHeights[GameData.pickups[index][0]] & 48);
                    // Collected pickups (state 5) end in state 6 once pickupsLeft is used up;
                    // state 4, or any state while pickups remain, frees the slot and refills it at
                    // once through spawnPickup.
                    if (GameData.pickupsLeft <= 0 && GameData.pickups[index][2] != 4) {
                        GameData.pickups[index][2] = 6;
                    } else {
                        GameData.pickups[index][2] = 0;
                        GameLogic.spawnPickup();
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
        int textIndex = GameData.dialogSequence[GameData.dialogIndex] - 1;
        byte layout = GameData.levelTexts[textIndex][GameData.dialogLine * 2];
        byte placement = GameData.levelTexts[textIndex][(GameData.dialogLine * 2) + 1];
        // 64 marks the end of the current dialog
        if (layout == 64) {
            GameData.dialogIndex++;
            GameData.dialogLine = 0;
            if (GameData.dialogIndex >= GameData.dialogCount) {
                more = false;
            } else {
                GameData.selectedIndex = 0;
                textIndex = GameData.dialogSequence[GameData.dialogIndex];
                // selectedIndex follows the one-based id: 2 to 7 and 29 to 58 give 1, 8 to 12 give
                // 2, 13 to 22 and 68 to 72 give 4, 23 to 28 give 6, 59 to 62 give 7, 63 to 67 give
                // 3, 73 to 77 give 5, and the rest give 0; id 65 gives 3.
                if (textIndex >= 2 && textIndex < 8) {
                    GameData.selectedIndex = 1;
                }
                if (textIndex >= 8 && textIndex < 13) {
                    GameData.selectedIndex = 2;
                }
                if (textIndex >= 13 && textIndex < 23) {
                    GameData.selectedIndex = 4;
                }
                if (textIndex >= 23 && textIndex < 29) {
                    GameData.selectedIndex = 6;
                }
                if (textIndex >= 29 && textIndex < 59) {
                    GameData.selectedIndex = 1;
                }
                if (textIndex >= 59 && textIndex < 63) {
                    GameData.selectedIndex = 7;
                }
                if (textIndex >= 63 && textIndex < 68) {
                    GameData.selectedIndex = 3;
                }
                if (textIndex >= 68 && textIndex < 73) {
                    GameData.selectedIndex = 4;
                }
                if (textIndex >= 73 && textIndex < 78) {
                    GameData.selectedIndex = 5;
                }
                if (textIndex >= 78) {
                    GameData.selectedIndex = 0;
                }
                // Back to a zero-based row before reading the first line's two bytes.
                textIndex--;
                layout = GameData.levelTexts[textIndex][0];
                placement = GameData.levelTexts[textIndex][1];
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
        String text = GameUtils.getString(GameData.textOffsets[textIndex] + textOffset);
        // Display time is half the text length times difficulty: 40 characters at difficulty 2
        // gives 40.
        GameData.statusTimer = text.length() * GameData.difficulty / 2;
        GameData.shopItems = null;
        // A new layout is built for every line, replacing the previous one.
        GameData.shopItems = ScreenPainter.createTextLayout(GameData.iconWidth, GameData.dialogHeight, 0, 193, 0);
        ScreenPainter.setScrollOffsets(GameData.shopItems, 0, 0);
        ScreenPainter.addTextItem(GameData.shopItems, text, GameData.textLayout2);
        // Unswapped, A is 4 or 20 and B is the position, with position 1 raised to 17 unless bit 6
        // is set; swapped, the two are exchanged and so are the status values.
        if (swapped == 0) {
            GameData.dialogPosA = 4 + shift;
            GameData.dialogPosB = position;
            if (GameData.dialogPosB == 1 && noExtraShift == 0) {
                GameData.dialogPosB += 16;
            }
            GameData.baseStatusA = highBits / 16;
            GameData.baseStatusB = lowBits / 4;
        } else {
            GameData.dialogPosB = 4 + shift;
            GameData.dialogPosA = position;
            GameData.baseStatusA = lowBits / 4;
            GameData.baseStatusB = highBits / 16;
        }
        GameData.buttonState = swapped;
        GameData.item2Flags = GameData.dialogPosA;
        GameData.item1Flags = GameData.dialogPosB;
        // Advances so the next call reads the following byte pair.
        GameData.dialogLine++;
        return more;
    }

    /**
     * dialogSequence, dialogCount and levelTexts must already be loaded, since the first line is
     * decoded immediately.
     */
    public static void startDialog() {
        GameData.dialogLine = 0;
        GameData.dialogIndex = 0;
        GameLogic.nextDialogLine();
    }

    /**
     * Per-item arrays are indexed by item number, shopStock by item - 1; the purchase stack holds
     * 100 entries and inventory 21.
     */
    public static void initShop() {
        GameData.shopStock = new byte[21];
        GameData.purchaseStack = new byte[100];
        GameData.itemPrices = new short[27];
        GameData.enemyRanks = new short[22];
        GameData.inventory = new short[21];
        GameData.shopSelection = new short[3];
        GameData.shopList = new short[27];
        GameData.purchaseStackSize = 0;
        GameData.inventoryCount = 0;
        GameData.resetShopState();
    }

    /**
     * Lists items 1 to 20 whose shopStock has bit 32 set, except item 10, then appends the fixed
     * entries 43, 40, 42 and 41; at most 23 entries, within the 27 allocated.
     */
    public static void buildShopList() {
        for (short index = 0; index < 26; index++) {
            GameData.shopList[index] = 0;
        }
        GameData.shopListSize = 0;
        for (short item = 1; item < 21; item = (short) (item + 1)) {
            if ((GameData.shopStock[item - 1] & 32) != 0 && item != 10) {
                GameData.shopList[GameData.shopListSize] = (short) (0 + item);
                GameData.shopListSize++;
            }
        }
        GameData.shopList[GameData.shopListSize] = (short) 43;
        GameData.shopListSize++;
        GameData.shopList[GameData.shopListSize] = (short) 40;
        GameData.shopListSize++;
        GameData.shopList[GameData.shopListSize] = (short) 42;
        GameData.shopListSize++;
        GameData.shopList[GameData.shopListSize] = (short) 41;
        GameData.shopListSize++;
    }

    /**
     * Three rounds raise the summed counts of items 1 to 9 to at least 30, 60 and then 90. Each
     * pass from item 9 down buys one pack of every item with stock, weight room under maxStat and
     * price within budget, and after each round one unit of each eligible item from 20 down to 11
     * is bought and charged to bonus.
     */
    public static void autoBuySupplies() {
        short total = 0;
        short budget = 9999;
        for (short round = 1; round <= 3; round = (short) (round + 1)) {
            // buy supplies until the first nine items reach 30 per round
            while (total < 30 * round) {
                // Recounts from itemFlags2 on every pass, so counts gained elsewhere also count
                // toward the target.
                total = 0;
                for (short item = 1; item <= 9; item = (short) (item + 1)) {
                    total = (short) (total + GameData.itemFlags2[item]);
                }
                if (total < 30 * round) {
                    boolean bought = false;
                    for (short item = 9; item >= 1; item = (short) (item + (-1))) {
                        // The low five bits of shopStock are the stock count; enemyRanks[item] is
                        // the weight added per pack.
                        if ((GameData.shopStock[item - 1] & 31) > 0 && GameData.enemyRanks[item] + GameData.currentWeight <= GameData.maxStat && budget >= GameData.itemPrices[item]) {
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
                            short slot = GameData.inventoryCount;
                            for (short index = 0; index < GameData.inventoryCount; index++) {
                                if (GameData.inventory[index] % 256 == item) {
                                    slot = index;
                                }
                            }
                            if (slot < GameData.inventoryCount) {
                                // Example: item 4 bought twice becomes 4 + 256 * 16 = 4100.
                                GameData.inventory[slot] += (short) (256 * packSize);
                            } else {
                                GameData.inventory[GameData.inventoryCount] = (short) (item + 256 * packSize);
                                GameData.inventoryCount++;
                            }
                            GameData.itemFlags2[item] += packSize;
                            GameData.currentWeight += GameData.enemyRanks[item];
                            // Every purchase is recorded so popStack can return items in reverse
                            // order.
                            GameLogic.pushStack((byte) item);
                            GameData.shopStock[item - 1]--;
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
            for (short item = 20; item >= 11; item = (short) (item + (-1))) {
                if ((GameData.shopStock[item - 1] & 31) > 0 && GameData.enemyRanks[item] + GameData.currentWeight <= GameData.maxStat && budget >= GameData.itemPrices[item]) {
                    GameData.bonus -= GameData.itemPrices[item];
                    budget = (short) (budget - GameData.itemPrices[item]);
                    short slot = GameData.inventoryCount;
                    for (short index = 0; index < GameData.inventoryCount; index++) {
                        if ((GameData.inventory[index] % 256) == item) {
                            slot = index;
                        }
                    }
                    if (slot < GameData.inventoryCount) {
                        GameData.inventory[slot] += 256;
                    } else {
                        GameData.inventory[GameData.inventoryCount] = (short) (item + 256);
                        GameData.inventoryCount++;
                    }
                    GameData.itemFlags2[item]++;
                    GameData.currentWeight += GameData.enemyRanks[item];
                    GameLogic.pushStack((byte) item);
                    GameData.shopStock[item - 1]--;
                }
            }
        }
    }

    /**
     * No bound check: more than 100 pushes overruns purchaseStack and throws
     * ArrayIndexOutOfBoundsException.
     */
    public static void pushStack(byte item) {
        GameData.purchaseStack[GameData.purchaseStackSize] = item;
        GameData.purchaseStackSize++;
    }

    /**
     * Popping an empty stack makes the size -1 and throws ArrayIndexOutOfBoundsException, leaving
     * the size negative.
     */
    public static byte popStack() {
        GameData.purchaseStackSize--;
        return GameData.purchaseStack[GameData.purchaseStackSize];
    }

    /**
     * Slots below slotLimit use string 3 + slot in the enabled style, the others use string 10 in
     * the disabled style, both padded with a space on each side; the scroll offset is 2 scaled
     * units, 4 by default.
     */
    public static void buildSlotLabel(int slot) {
        GameData.slotLabel = null;
        GameData.slotLabel = ScreenPainter.createTextLayout(GameData.labelWidth, GameData.labelHeight, 5, 0, 0);
        ScreenPainter.setScrollOffsets(GameData.slotLabel, 2 * scaleFactor / scaleDivisor, 0);
        if (slot < GameData.slotLimit) {
            GameData.labelText = " " + GameUtils.getString(3 + slot) + " ";
            ScreenPainter.addTextItem(GameData.slotLabel, GameData.labelText, GameData.enabledStyle);
        } else {
            GameData.labelText = " " + GameUtils.getString(10) + " ";
            ScreenPainter.addTextItem(GameData.slotLabel, GameData.labelText, GameData.disabledStyle);
        }
    }

    /**
     * Six rows of six values, where column 0 rises from 400 to 800 and the other columns also grow
     * from row to row.
     */
    public static void initLevelTable() {
        GameData.levelTable = new short[6][6];
        GameData.levelTable[0][0] = 400;
        GameData.levelTable[0][1] = 20;
        GameData.levelTable[0][2] = 25;
        GameData.levelTable[0][5] = 10;
        GameData.levelTable[0][3] = 15;
        GameData.levelTable[0][4] = 50;
        GameData.levelTable[1][0] = 450;
        GameData.levelTable[1][1] = 27;
        GameData.levelTable[1][2] = 33;
        GameData.levelTable[1][5] = 25;
        GameData.levelTable[1][3] = 25;
        GameData.levelTable[1][4] = 60;
        GameData.levelTable[2][0] = 525;
        GameData.levelTable[2][1] = 35;
        GameData.levelTable[2][2] = 45;
        GameData.levelTable[2][5] = 45;
        GameData.levelTable[2][3] = 35;
        GameData.levelTable[2][4] = 75;
        GameData.levelTable[3][0] = 600;
        GameData.levelTable[3][1] = 43;
        GameData.levelTable[3][2] = 55;
        GameData.levelTable[3][5] = 65;
        GameData.levelTable[3][3] = 50;
        GameData.levelTable[3][4] = 90;
        GameData.levelTable[4][0] = 700;
        GameData.levelTable[4][1] = 50;
        GameData.levelTable[4][2] = 65;
        GameData.levelTable[4][5] = 75;
        GameData.levelTable[4][3] = 75;
        GameData.levelTable[4][4] = 110;
        GameData.levelTable[5][0] = 800;
        GameData.levelTable[5][1] = 58;
        GameData.levelTable[5][2] = 80;
        GameData.levelTable[5][5] = 80;
        GameData.levelTable[5][3] = 100;
        GameData.levelTable[5][4] = 135;
    }

    /**
     * Turns counts back into whole packs with the divisors 10, 8 and 5 and multiplies by each
     * item's pack weight; partial packs drop out, so 25 of item 2 counts as 2 packs. Items 10 to
     * 20 count per unit.
     */
    public static short computeTotalValue() {
        short total = 0;
        for (short i = 1; i < 21; i++) {
            if (i >= 1 && i <= 3) {
                total += (short) (GameData.itemFlags2[i] / 10 * GameData.enemyRanks[i]);
            } else if (i >= 4 && i <= 6) {
                total += (short) (GameData.itemFlags2[i] / 8 * GameData.enemyRanks[i]);
            } else if (i >= 7 && i <= 9) {
                total += (short) (GameData.itemFlags2[i] / 5 * GameData.enemyRanks[i]);
            } else {
                total += (short) (GameData.itemFlags2[i] * GameData.enemyRanks[i]);
            }
        }
        return total;
    }

    public static void loadLevelParams(short level) {
        // stageStats holds three values per stage type: a gauge base, the maxStat cap and a
        // stamina bonus.
        short stageType = (short) getStageType(level);
        // Example: type 2 with a gauge base of 40 gives gaugeMax 600, gain 40, drain 600 / 10 =
        // 60, and resistance 40.
        GameData.gaugeMax = (short) (400 + GameData.stageStats[stageType * 3] * 5);
        GameData.gaugeGain = (short) (GameData.gaugeMax / 15);
        GameData.gaugeDrain = (short) (GameData.gaugeMax / (8 + stageType));
        GameData.resistance = (short) (20 + stageType * 10);
        GameData.staminaMax = (short) (50 + GameData.stageStats[stageType * 3 + 2]);
        GameData.maxStat = (short) GameData.stageStats[stageType * 3 + 1];
        // Drain is 4 - resistance / 25: type 0 gives 4 and type 3 gives 2; from type 13 the result
        // goes negative and is clamped to 0.
        GameData.drain = (short) (4 - GameData.resistance / 25);
        if (GameData.drain < 0) {
            GameData.drain = 0;
        }
    }

    /**
     * Level indexes stageTypes directly, so it must lie within that array.
     */
    public static byte getStageType(short level) {
        return GameData.stageTypes[level];
    }

    public static short getStageLimit(short level) {
        return (short) GameData.stageLimits[getStageType(level)];
    }

    /**
     * Sets entry 11 of the 12-entry spriteTable record 144 + slot; slots 0, 4 and 8 also set the
     * next record, and slots above 8 are ignored.
     */
    public static void markSlotUnlocked(short slot) {
        if (slot <= 8) {
            GameUtils.spriteTable[(144 + slot) * 12 + 11] = 1;
            if (slot == 0 || slot == 4 || slot == 8) {
                GameUtils.spriteTable[(144 + slot + 1) * 12 + 11] = 1;
            }
        }
    }
}
