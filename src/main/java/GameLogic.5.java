/**
 * Runs the game rules and persistence as static methods that read and write the shared fields of
 * GameCanvas and the record and stream helpers of GameMidlet. saveProgress and loadProgress move a
 * fixed-layout progress record to and from record 3, and they must handle the same fields in the
 * same order and widths because the record carries no field tags. updateRival steers and moves the
 * rival along a circular track, using findTargetOffset to choose where to head, and it drives the
 * trackItems cell states: countdown values below 64, 127 for a ready item, and 64 to 126 while a
 * collected item fades. It may end the race through changeRaceState. The drawX methods share one
 * no-repeat deck pattern over deck arrays that saveProgress persists, so used entries survive
 * across sessions, while generateTrack, initStyles and cacheSpriteSizes prepare tiles, styles and
 * sprite sizes.
 */
public final class GameLogic {
    /**
     * Distances and spacings throughout are scaled as value * scaleFactor / scaleDivisor,
     * multiplying first so that integer truncation happens only once. With 4 and 2 this doubles a
     * value, so 2 * 4 / 2 gives a spacing of 4.
     */
    public static short scaleDivisor = 2;
    public static short scaleFactor = 4;

    /** Writes the saved progress to record 3. */
    public static void saveProgress() {
        // Any exception skips the remaining writes and the commit, and nothing is reported to the
        // caller.
        try {
            // The writes below go straight to GameMidlet.dataOut, so beginWrite has to leave that
            // stream ready first.
            GameMidlet.beginWrite();
            // The record holds a short, three bytes, six ints, a byte, 7 ints, a byte, 30 ints, 50
            // deck bytes and 30 achievement ints, which is 2 + 3 + 24 + 1 + 28 + 1 + 120 + 50 +
            // 120 = 349 bytes. loadProgress reads exactly this sequence.
            GameMidlet.dataOut.writeShort(GameCanvas.playerLevel);
            GameMidlet.dataOut.writeByte(GameCanvas.gameMode);
            // currentWorld and currentStage are narrowed to one byte, so only their low 8 bits are
            // stored.
            GameMidlet.dataOut.writeByte((byte) GameCanvas.currentWorld);
            GameMidlet.dataOut.writeByte((byte) GameCanvas.currentStage);
            GameMidlet.dataOut.writeInt(GameCanvas.stageScore);
            GameMidlet.dataOut.writeInt(GameCanvas.stageTime);
            GameMidlet.dataOut.writeInt(GameCanvas.totalScore);
            GameMidlet.dataOut.writeInt(GameCanvas.bestScore);
            GameMidlet.dataOut.writeInt(GameCanvas.coins);
            GameMidlet.dataOut.writeInt(GameCanvas.experience);
            GameMidlet.dataOut.writeByte(GameCanvas.unlockedWorlds);
            for (int i = 0; i < 7; i++) {
                GameMidlet.dataOut.writeInt(GameCanvas.worldScores[i]);
            }
            // Only the low 8 bits of volumeLevel are written; loadProgress widens the byte back
            // with a cast.
            GameMidlet.dataOut.writeByte(GameCanvas.volumeLevel);
            for (int i = 0; i < 30; i++) {
                GameMidlet.dataOut.writeInt(GameCanvas.stageRecords[i]);
            }
            // The six decks are stored in this order, 10, 5, 5, 5, 5 and 20 entries, so the draw
            // methods resume with the same used entries after a reload.
            for (int i = 0; i < 10; i++) {
                GameMidlet.dataOut.writeByte(GameCanvas.eventDeck[i]);
            }
            for (int i = 0; i < 5; i++) {
                GameMidlet.dataOut.writeByte(GameCanvas.bonusDeck[i]);
            }
            for (int i = 0; i < 5; i++) {
                GameMidlet.dataOut.writeByte(GameCanvas.weatherDeck[i]);
            }
            for (int i = 0; i < 5; i++) {
                GameMidlet.dataOut.writeByte(GameCanvas.opponentDeck[i]);
            }
            for (int i = 0; i < 5; i++) {
                GameMidlet.dataOut.writeByte(GameCanvas.courseDeck[i]);
            }
            for (int i = 0; i < 20; i++) {
                GameMidlet.dataOut.writeByte(GameCanvas.questionDeck[i]);
            }
            for (int i = 0; i < 15; i++) {
                // Each achievement row is stored as two ints, index 0 first and then index 1.
                GameMidlet.dataOut.writeInt(GameCanvas.achievementProgress[i][0]);
                GameMidlet.dataOut.writeInt(GameCanvas.achievementProgress[i][1]);
            }
            // The commit happens only after every write has succeeded, so an exception part way
            // through commits nothing.
            GameMidlet.commitRecord(3);
            // Both the output and input stream fields are cleared so that the next record
            // operation starts from fresh streams.
            GameMidlet.byteOut = null;
            GameMidlet.dataOut = null;
            GameMidlet.byteIn = null;
            GameMidlet.dataIn = null;
        } catch (Exception e) {}
    }

    /** Reads the saved progress from record 3, or sets the defaults when there is none. */
    public static void loadProgress() {
        try {
            // When there is no record, only the scalar fields and worldScores are reset. The
            // decks, stageRecords and achievementProgress keep whatever they already held.
            if (GameMidlet.recordExists(3)) {
                // openRecord has to position GameMidlet.dataIn at the start of record 3 for the
                // reads below.
                GameMidlet.openRecord(3);
                // The reads mirror saveProgress exactly, so adding or reordering a field means
                // changing both methods, and a record written with the old layout would then be
                // misread.
                GameCanvas.playerLevel = GameMidlet.dataIn.readShort();
                GameCanvas.gameMode = GameMidlet.dataIn.readByte();
                // readByte sign-extends, so a stored byte of 200 comes back as -56.
                GameCanvas.currentWorld = GameMidlet.dataIn.readByte();
                GameCanvas.currentStage = GameMidlet.dataIn.readByte();
                GameCanvas.stageScore = GameMidlet.dataIn.readInt();
                GameCanvas.stageTime = GameMidlet.dataIn.readInt();
                GameCanvas.totalScore = GameMidlet.dataIn.readInt();
                GameCanvas.bestScore = GameMidlet.dataIn.readInt();
                GameCanvas.coins = GameMidlet.dataIn.readInt();
                GameCanvas.experience = GameMidlet.dataIn.readInt();
                GameCanvas.unlockedWorlds = GameMidlet.dataIn.readByte();
                for (int i = 0; i < 7; i++) {
                    GameCanvas.worldScores[i] = GameMidlet.dataIn.readInt();
                }
                // The volume byte is read as signed and then widened into the short field.
                GameCanvas.volumeLevel = (short) GameMidlet.dataIn.readByte();
                for (int i = 0; i < 30; i++) {
                    GameCanvas.stageRecords[i] = GameMidlet.dataIn.readInt();
                }
                for (int i = 0; i < 10; i++) {
                    GameCanvas.eventDeck[i] = GameMidlet.dataIn.readByte();
                }
                for (int i = 0; i < 5; i++) {
                    GameCanvas.bonusDeck[i] = GameMidlet.dataIn.readByte();
                }
                for (int i = 0; i < 5; i++) {
                    GameCanvas.weatherDeck[i] = GameMidlet.dataIn.readByte();
                }
                for (int i = 0; i < 5; i++) {
                    GameCanvas.opponentDeck[i] = GameMidlet.dataIn.readByte();
                }
                for (int i = 0; i < 5; i++) {
                    GameCanvas.courseDeck[i] = GameMidlet.dataIn.readByte();
                }
                for (int i = 0; i < 20; i++) {
                    GameCanvas.questionDeck[i] = GameMidlet.dataIn.readByte();
                }
                for (int i = 0; i < 15; i++) {
                    GameCanvas.achievementProgress[i][0] = GameMidlet.dataIn.readInt();
                    GameCanvas.achievementProgress[i][1] = GameMidlet.dataIn.readInt();
                }
                // The streams are cleared only after a full read. If an exception ends the read
                // early, the fields read so far keep their new values and the rest keep their old
                // ones.
                GameMidlet.byteOut = null;
                GameMidlet.dataOut = null;
                GameMidlet.byteIn = null;
                GameMidlet.dataIn = null;
            } else {
                // The defaults for a fresh game are volume 1 and player level 1, with every other
                // scalar set to zero.
                GameCanvas.gameMode = 0;
                GameCanvas.volumeLevel = 1;
                GameCanvas.playerLevel = 1;
                GameCanvas.currentWorld = 0;
                GameCanvas.currentStage = 0;
                GameCanvas.stageScore = 0;
                GameCanvas.stageTime = 0;
                GameCanvas.totalScore = 0;
                GameCanvas.bestScore = 0;
                GameCanvas.coins = 0;
                GameCanvas.experience = 0;
                GameCanvas.unlockedWorlds = 0;
                for (int i = 0; i < 7; i++) {
                    GameCanvas.worldScores[i] = 0;
                }
            }
        } catch (Exception e) {}
    }

    /** Builds the title panel and the result message panel. */
    public static void showResultPanels(int titleIndex, int resultType) {
        GameCanvas.titlePanel = null;
        GameCanvas.titlePanel = TextPanel.create(GameCanvas.titlePanelX, GameCanvas.titlePanelY, 5, 0, 20);
        // Each spacing is 2 * scaleFactor / scaleDivisor, which is 4 with the current scale
        // fields, so the title sits below two gaps of 4.
        TextPanel.addSpacing(GameCanvas.titlePanel, 2 * scaleFactor / scaleDivisor, 0);
        TextPanel.addSpacing(GameCanvas.titlePanel, 2 * scaleFactor / scaleDivisor, 0);
        // The title text id is 60 + titleIndex, padded with one space on each side. The same
        // string stays in message and is shown again in the message panel when no case below
        // replaces it.
        String message = new StringBuffer().append(" ").append(GameMidlet.getText(60 + titleIndex)).append(" ").toString();
        TextPanel.addLine(GameCanvas.titlePanel, message, GameCanvas.titleStyle);
        GameCanvas.messagePanel = null;
        GameCanvas.messagePanel = TextPanel.create(GameCanvas.messagePanelX, GameCanvas.messagePanelY, 5, 0, 20);
        TextPanel.addSpacing(GameCanvas.messagePanel, 2 * scaleFactor / scaleDivisor, 0);
        // resultRank is 0 by default, currentStage for result types 1 and 2, and 1 to 5 for types
        // 12 to 16; for example, type 14 gives 14 + 1 - 12 = 3.
        GameCanvas.resultRank = 0;
        if (resultType == 1 || resultType == 2) {
            GameCanvas.resultRank = GameCanvas.currentStage;
        }
        if (resultType >= 12 && resultType <= 16) {
            GameCanvas.resultRank = resultType + 1 - 12;
            // Result types 12 to 16 map to the text ids 65592 to 65596 in order.
            message = new StringBuffer().append(" ").append(GameMidlet.getText(65592 + resultType - 12)).append(" ").toString();
        }
        // Type 0 gets its own line in warningStyle. Every other type uses messageStyle, and types
        // with no case here, such as 4 or 10, show the title text built above.
        if (resultType == 0) {
            String line = new StringBuffer().append(" ").append(GameMidlet.getText(56)).append(" ").toString();
            TextPanel.addLine(GameCanvas.messagePanel, line, GameCanvas.warningStyle);
        } else {
            if (resultType == 7) {
                message = new StringBuffer().append(" ").append(GameMidlet.getText(55)).append(" ").toString();
            }
            if (resultType == 1) {
                message = new StringBuffer().append(" ").append(GameMidlet.getText(65598)).append(" ").toString();
            }
            if (resultType == 2) {
                message = new StringBuffer().append(" ").append(GameMidlet.getText(65591)).append(" ").toString();
            }
            if (resultType == 3) {
                message = new StringBuffer().append(" ").append(GameMidlet.getText(65597)).append(" ").toString();
            }
            if (resultType == 9) {
                message = new StringBuffer().append(" ").append(GameMidlet.getText(65589)).append(" ").toString();
            }
            if (resultType == 8) {
                message = new StringBuffer().append(" ").append(GameMidlet.getText(65590)).append(" ").toString();
            }
            TextPanel.addLine(GameCanvas.messagePanel, message, GameCanvas.messageStyle);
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
     * Applies the stage outcome, but only when column 2 of the selected stage's stageTable row is
     * 1 or 2. The outcome checks are not exclusive: outcome 1 both clears the stage totals and
     * recomputes stageIndex. The restart and continue flags are checked afterwards, so a bonus
     * outcome together with continueRequested ends with setScreen(96) called last.
     */
    public static void finishStage() {
        GameCanvas.cursorX = 0;
        GameCanvas.cursorY = 0;
        if (GameCanvas.stageTable[GameCanvas.selectedStage][2] == 2 || GameCanvas.stageTable[GameCanvas.selectedStage][2] == 1) {
            if (GameCanvas.stageOutcome == 1 || GameCanvas.stageOutcome == 8) {
                GameCanvas.stageScore = 0;
                GameCanvas.stageTime = 0;
                GameCanvas.bonusMode = false;
            }
            if (GameCanvas.stageOutcome == 2 || GameCanvas.stageOutcome == 1) {
                // stageIndex counts stages across worlds, five to a world, with worlds numbered
                // from 1; for example, world 2 stage 3 gives 1 * 5 + 3 = 8.
                GameCanvas.stageIndex = (byte) ((GameCanvas.currentWorld - 1) * 5 + GameCanvas.currentStage);
                GameCanvas.bonusMode = false;
            }
            if (GameCanvas.stageOutcome == 8) {
                // Outcome 8 sends play back to stage 1 of the current world, after the score and
                // time were cleared above.
                GameCanvas.currentStage = 1;
                GameCanvas.bonusMode = false;
                GameCanvas.stageIndex = (byte) ((GameCanvas.currentWorld - 1) * 5 + GameCanvas.currentStage);
            }
            if (GameCanvas.stageOutcome >= 12 && GameCanvas.stageOutcome <= 16) {
                // The bonus index is selectedStage * 5 plus 1 to 5; for example, selectedStage 2
                // with outcome 13 gives 10 + 2 = 12.
                GameCanvas.stageIndex = (byte) (GameCanvas.selectedStage * 5 + (GameCanvas.stageOutcome + 1 - 12));
                GameCanvas.bonusMode = true;
                GameCanvas.setScreen(80);
            }
            if (GameCanvas.restartRequested) {
                // Achievement 12's second counter is cleared only when restarting from stage 1
                // outside bonus mode.
                if (GameCanvas.currentStage == 1 && !GameCanvas.bonusMode) {
                    GameCanvas.achievementProgress[12][1] = 0;
                }
                GameCanvas.setScreen(80);
            }
            if (GameCanvas.continueRequested) {
                // Continuing clears bonus mode, runs every reset helper, then sets flags and
                // activeWorld before switching to screen 96, so the new screen starts from reset
                // state.
                GameCanvas.bonusMode = false;
                resetStage();
                resetRivals();
                resetItems();
                resetEffects();
                resetCamera();
                GameCanvas.setFlags((byte) 32);
                GameCanvas.activeWorld = (short) GameCanvas.selectedStage;
                GameCanvas.setScreen(96);
            }
        }
    }

    /** Moves the rival around the track, lets it collect items and spawns new ones. */
    public static void updateRival() {
        // The division runs first and truncates. For example, frameCount 250, tickScale 2 and
        // rivalRate 3 give 250 / 20 = 12, and 12 * 3 = 36 expected points.
        int expectedScore = GameCanvas.frameCount / (GameCanvas.tickScale * 10) * GameCanvas.rivalRate;
        int expectedItems = expectedScore / GameCanvas.maxItemValue;
        // behind and ahead are the wrap-around distances between rival and target, and they add up
        // to trackLength unless the two coincide. With length 1000, position 950 and target 50,
        // behind is 900 and ahead is 100, so the rival speeds up forward.
        int behind = (GameCanvas.rivalPos + GameCanvas.trackLength - GameCanvas.rivalTarget) % GameCanvas.trackLength;
        int ahead = (GameCanvas.rivalTarget + GameCanvas.trackLength - GameCanvas.rivalPos) % GameCanvas.trackLength;
        // In mode 0 the speed changes by a tenth of rivalMaxSpeed per call towards the shorter way
        // round, and it is clamped further down. Other modes, unless frozen, jump to plus or minus
        // 30 times the maximum speed and flip direction at random with odds of 1 in 25 *
        // tickScale. Once rivalState reaches 4, the speed halves on every call.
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
            if (GameCanvas.rivalState < 4) {
                // A speed of exactly 0 is treated as backward.
                if (GameCanvas.rivalSpeed <= 0) {
                    GameCanvas.rivalSpeed = -GameCanvas.rivalMaxSpeed * 30;
                }
                if (GameCanvas.rivalSpeed > 0) {
                    GameCanvas.rivalSpeed = GameCanvas.rivalMaxSpeed * 30;
                }
                if (GameMidlet.random(25 * GameCanvas.tickScale) == 0) {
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
                    GameCanvas.rivalTarget += GameMidlet.random(100) * scaleFactor / scaleDivisor;
                    GameCanvas.rivalWander = -1;
                } else {
                    GameCanvas.rivalTarget -= GameMidlet.random(100) * scaleFactor / scaleDivisor;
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
        // tickScale, each call has a 1 in 3 * tickScale chance of toggling the animation frame
        // between 0 and 1.
        GameCanvas.rivalStride += Math.abs(GameCanvas.rivalSpeed) + GameCanvas.rivalMaxSpeed / 10;
        if (GameCanvas.rivalStride > 400 * GameCanvas.tickScale && GameMidlet.random(3 * GameCanvas.tickScale) == 0) {
            GameCanvas.rivalStride = 0;
            GameCanvas.rivalAnimFrame = (GameCanvas.rivalAnimFrame + 1) % 2;
        }
        // rivalSubPos counts hundredths of a position unit. For example, speed 150 with tickScale
        // 1 adds 150 * 4 / 2 = 300, and the loop below then moves the position by 3.
        GameCanvas.rivalSubPos += GameCanvas.rivalSpeed * scaleFactor / (scaleDivisor * GameCanvas.tickScale);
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
        int slot = ((GameCanvas.rivalPos + GameMidlet.spriteInfo[GameCanvas.rivalSprite * 12 + 4] / 2) * (GameCanvas.trackSegments * 8) / GameCanvas.trackLength + GameCanvas.trackSegments * 8) % (GameCanvas.trackSegments * 8);
        // Outside mode 0, while rivalState is below 4, the ten cells from slot - 5 to slot + 4 are
        // cleared. That range includes slot, so the pickup check below cannot succeed in that
        // case.
        if (GameCanvas.rivalState < 4 && GameCanvas.rivalMode > 0) {
            for (int offset = -5; offset < 5; offset++) {
                GameCanvas.trackItems[(slot + offset + GameCanvas.trackSegments * 8) % (GameCanvas.trackSegments * 8)] = 0;
            }
        }
        // 127 marks an item ready to be collected
        if (GameCanvas.trackItems[slot] == 127) {
            GameCanvas.rivalPickups++;
            short gained = 0;
            // The search looks at item rows 1 to 12, starting at a random row, and keeps the value
            // in column 10 of the last row visited whose column 11 is nonzero and whose value is
            // at most maxItemValue. Both branches run the same scan.
            int start = GameMidlet.random(11);
            if (GameCanvas.rivalAverage < GameCanvas.maxItemValue) {
                for (int k = start; k < start + 12; k++) {
                    if (GameCanvas.itemTable[k % 12 + 1][11] != 0 && GameCanvas.itemTable[k % 12 + 1][10] <= GameCanvas.maxItemValue) {
                        gained = GameCanvas.itemTable[k % 12 + 1][10];
                    }
                }
            } else {
                for (int k = start; k < start + 12; k++) {
                    if (GameCanvas.itemTable[k % 12 + 1][11] != 0 && GameCanvas.itemTable[k % 12 + 1][10] <= GameCanvas.maxItemValue) {
                        gained = GameCanvas.itemTable[k % 12 + 1][10];
                    }
                }
            }
            // Setting the cell to 126 starts its fade-out. rivalPickups is at least 1 here, so the
            // average never divides by zero.
            GameCanvas.rivalScore += gained;
            GameCanvas.trackItems[slot] = 126;
            GameCanvas.rivalAverage = GameCanvas.rivalScore / GameCanvas.rivalPickups;
            // Each pickup adds 3 * tickScale to the boost, capped at 10 * tickScale. Reaching the
            // cap plays feedback 2 instead of 1, and on calls without a pickup the boost decays by
            // 1.
            GameCanvas.rivalBoost += 3 * GameCanvas.tickScale;
            if (GameCanvas.rivalBoost >= 10 * GameCanvas.tickScale) {
                GameCanvas.rivalBoost = 10 * GameCanvas.tickScale;
                playFeedback(2);
            } else {
                playFeedback(1);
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
        GameCanvas.spawnTimer--;
        // The timer keeps decrementing past 0 until the delay expires and resets it. Arming the
        // delay with +1 makes a zero entry in spawnDelays fire in this same call.
        if (GameCanvas.spawnTimer == 0) {
            GameCanvas.spawnDelay = GameCanvas.spawnDelays[GameCanvas.spawnLevel] * GameCanvas.tickScale + 1;
        }
        if (GameCanvas.spawnDelay > 0) {
            GameCanvas.spawnDelay--;
            if (GameCanvas.spawnDelay == 0) {
                if (GameCanvas.rivalMode == 0) {
                    // The spawn count tops up the items still owed against expectedItems; it is
                    // spawnRange / 2 plus a random part. For example, expectedItems 4 and
                    // spawnedCount 1 give spawnRange 8, so 4 plus a random amount. Items already
                    // ahead of expectation give a range of 1 or less, and then nothing spawns.
                    int spawnRange = (expectedItems + 1 - GameCanvas.spawnedCount) * 2;
                    int spawnCount;
                    if (spawnRange > 1) {
                        spawnCount = GameMidlet.random(spawnRange / 2) + spawnRange / 2;
                    } else {
                        spawnCount = 0;
                    }
                    GameCanvas.spawnedCount += spawnCount;
                    for (int n = 0; n < spawnCount; n++) {
                        // The spawn cell starts at the rival's centre cell and takes ten random
                        // steps of plus or minus 1, so it ends an even number of cells away, at
                        // most 10.
                        int cell = (GameCanvas.rivalPos + GameMidlet.spriteInfo[GameCanvas.rivalSprite * 12 + 4] / 2) * (GameCanvas.trackSegments * 8) / GameCanvas.trackLength;
                        for (int step = 0; step < 10; step++) {
                            if (GameMidlet.random(2) == 0) {
                                cell--;
                            } else {
                                cell++;
                            }
                        }
                        int freeSlot;
                        // The probe moves forward, wrapping, until it finds a cell that is not
                        // positive, so it ends only if such a cell exists.
                        for (freeSlot = (cell + GameCanvas.trackSegments * 8) % (GameCanvas.trackSegments * 8); GameCanvas.trackItems[freeSlot] > 0; freeSlot++, freeSlot = (freeSlot + GameCanvas.trackSegments * 8) % (GameCanvas.trackSegments * 8)) {}
                        // A new item starts as a countdown of 1 + (5 + random) * tickScale. The
                        // loop below lowers it by 1 each call until it reaches 127 and becomes
                        // ready.
                        GameCanvas.trackItems[freeSlot] = (byte) (1 + (5 + GameMidlet.random(5)) * GameCanvas.tickScale);
                    }
                }
                // The next spawn timer is spawnInterval / 2 plus a random part drawn from
                // spawnInterval * 3 / 2.
                GameCanvas.spawnTimer = GameMidlet.random(GameCanvas.spawnInterval * 3 / 2) + GameCanvas.spawnInterval / 2;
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
                    // A collected item fades from 126 and is cleared after 3 * tickScale calls;
                    // for example, with tickScale 2 it is cleared when it reaches 120.
                    if (GameCanvas.trackItems[index] == 126 - 3 * GameCanvas.tickScale) {
                        GameCanvas.trackItems[index] = 0;
                    }
                }
            }
        }
        // The end check runs only in mode 0, while raceState is 0 or above 5. The player's check
        // comes second, so if both reach targetScore in the same call, rivalState ends as 4 and
        // changeRaceState(8) runs after changeRaceState(5).
        if (GameCanvas.rivalMode == 0 && (GameCanvas.raceState > 5 || GameCanvas.raceState == 0)) {
            if (GameCanvas.rivalScore >= GameCanvas.targetScore) {
                GameCanvas.raceState = 5;
                GameCanvas.rivalState = 5;
                playFeedback(2);
                changeRaceState((short) 5);
            }
            if (GameCanvas.playerScore >= GameCanvas.targetScore) {
                GameCanvas.raceState = 5;
                GameCanvas.rivalState = 4;
                playFeedback(3);
                changeRaceState((short) 8);
            }
        }
    }

    /** Returns the offset from the given position towards the most rewarding stretch of items. */
    public static int findTargetOffset(int position) {
        // trackLength cancels out, leaving trackSegments * 2 cells scanned each way; for example,
        // 10 segments give 20 cells.
        int scanRange = GameCanvas.trackLength * GameCanvas.trackSegments * 8 / (GameCanvas.trackLength * 4);
        int origin = (position + GameMidlet.spriteInfo[GameCanvas.rivalSprite * 12 + 4] / 2) * (GameCanvas.trackSegments * 8) / GameCanvas.trackLength;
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
        if (GameCanvas.rivalSpeed < 0) {
            backwardWeight -= 25;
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
     * Selects rival index by reading three consecutive entries from rivalSpriteTable and from
     * rivalEffectTable, starting at index * 3, and setting the portrait id to 224 + index. The
     * load flags only set field 11 of the chosen spriteInfo entries to 1; the alternate and extra
     * sprites are never flagged here.
     */
    public static void selectRival(int index, boolean loadPortrait, boolean loadSprites) {
        GameCanvas.rivalPortrait = 224 + index;
        GameCanvas.rivalSprite = GameCanvas.rivalSpriteTable[index * 3];
        GameCanvas.rivalSpriteAlt = GameCanvas.rivalSpriteTable[index * 3 + 1];
        GameCanvas.rivalSpriteExtra = GameCanvas.rivalSpriteTable[index * 3 + 2];
        GameCanvas.rivalEffectSprite = GameCanvas.rivalEffectTable[index * 3];
        GameCanvas.rivalEffectSpriteAlt = GameCanvas.rivalEffectTable[index * 3 + 1];
        GameCanvas.rivalEffectSpriteExtra = GameCanvas.rivalEffectTable[index * 3 + 2];
        if (loadPortrait) {
            GameMidlet.spriteInfo[GameCanvas.rivalPortrait * 12 + 11] = 1;
        }
        if (loadSprites) {
            GameMidlet.spriteInfo[GameCanvas.rivalSprite * 12 + 11] = 1;
            GameMidlet.spriteInfo[GameCanvas.rivalEffectSprite * 12 + 11] = 1;
        }
    }

    public static void initStyles() {
        // Style arrays are filled at indices 0 and 3 to 6 only, and indices 1 and 2 stay 0.
        // defaultStyle and baseStyle have six slots, so they have no index 6, and baseStyle also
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
        GameCanvas.baseStyle = new int[6];
        GameCanvas.baseStyle[0] = 1;
        GameCanvas.baseStyle[3] = 0;
        GameCanvas.baseStyle[4] = 0;
        GameCanvas.spriteFrames = new int[22][];
        // Sprite entries 62, 61 and 60 are loaded into frames 0 to 2 and registered with the ids
        // 13, 12 and 11. cacheSpriteSizes later reads the sizes of these same three entries.
        GameCanvas.spriteFrames[0] = GameMidlet.loadSprite(0, 0, 62, 0);
        GameCanvas.spriteFrames[1] = GameMidlet.loadSprite(0, 0, 61, 0);
        GameCanvas.spriteFrames[2] = GameMidlet.loadSprite(0, 0, 60, 0);
        GameMidlet.registerSprite(GameCanvas.spriteFrames[0], 13);
        GameMidlet.registerSprite(GameCanvas.spriteFrames[1], 12);
        GameMidlet.registerSprite(GameCanvas.spriteFrames[2], 11);
    }

    /** Appends a line to the message text and queues the event code for this frame. */
    public static void appendMessage(String text, int event) {
        // The first message since hasMessage was cleared replaces the text, and later ones are
        // joined with newlines.
        if (GameCanvas.hasMessage) {
            GameCanvas.messageText = new StringBuffer().append(GameCanvas.messageText).append("\n").toString();
        } else {
            GameCanvas.messageText = "";
        }
        GameCanvas.messageText = new StringBuffer().append(GameCanvas.messageText).append(text).toString();
        GameCanvas.hasMessage = true;
        // The event goes into one of two rows chosen by frame parity, at position eventCount.
        // eventCount grows by 1 on each call.
        GameCanvas.eventQueue[GameCanvas.frameCount % 2][GameCanvas.eventCount] = event;
        GameCanvas.eventCount++;
    }

    /** Picks an unused entry from the deck of 10, reshuffling once all are used. */
    public static byte drawEvent() {
        // Scans forward from a random start for an unused entry. The continue jumps back to the
        // loop test, which then exits, so offset stays at the free entry. If all 10 are used,
        // offset ends at 10, the deck is cleared, and (start + 10) % 10 picks start itself.
        int found = 0;
        int start = GameMidlet.random(10);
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
     * Draws from the five-entry bonusDeck in the same way as drawEvent, returning 0 to 4 and
     * marking the result as used.
     */
    public static byte drawBonus() {
        int found = 0;
        int start = GameMidlet.random(5);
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
    public static byte drawWeather() {
        int found = 0;
        int start = GameMidlet.random(5);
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
    public static byte drawOpponent() {
        int found = 0;
        int start = GameMidlet.random(5);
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
    public static byte drawCourse() {
        int found = 0;
        int start = GameMidlet.random(5);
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
    public static byte drawQuestion() {
        int found = 0;
        int start = GameMidlet.random(20);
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
        GameCanvas.worldIconHeight = GameMidlet.spriteInfo[(154 + GameCanvas.activeWorld * 2) * 12 + 5];
        GameCanvas.worldIconWidth = GameMidlet.spriteInfo[(154 + GameCanvas.activeWorld * 2) * 12 + 4];
        // The fixed indices are fields 4 and 5 of entries 62, 61 and 60: 748 = 62 * 12 + 4, 736 =
        // 61 * 12 + 4 and 724 = 60 * 12 + 4. These are the sprites initStyles loads.
        GameCanvas.windowHeight = GameMidlet.spriteInfo[749];
        GameCanvas.windowWidth = GameMidlet.spriteInfo[748];
        GameCanvas.tabHeight = GameMidlet.spriteInfo[737];
        GameCanvas.tabWidth = GameMidlet.spriteInfo[736];
        GameCanvas.arrowHeight = GameMidlet.spriteInfo[725];
        GameCanvas.arrowWidth = GameMidlet.spriteInfo[724];
    }

    /** Fills the track with tiles 0-2 without equal neighbours, then places the special tiles 3, 4 and 5. */
    public static void generateTrack(int length) {
        GameCanvas.trackTiles = new byte[length];
        // Tile 0 is never adjusted. An interior tile equal to its left neighbour is bumped by 1
        // modulo 3.
        for (int tile = 0; tile < length; tile++) {
            GameCanvas.trackTiles[tile] = (byte) GameMidlet.random(3);
            if (tile > 0 && tile < length - 1 && GameCanvas.trackTiles[tile] == GameCanvas.trackTiles[tile - 1]) {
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
            for (pos = (short) GameMidlet.random(length); GameCanvas.trackTiles[pos] >= 3; pos = (short) GameMidlet.random(length)) {}
            GameCanvas.trackTiles[pos] = (byte) (3 + special);
        }
    }
}
