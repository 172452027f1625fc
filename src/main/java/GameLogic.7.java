/*
 * Runs three jobs over the shared static fields of Game. The first moves the camera each frame and
 * handles the jump and landing score. The second is a small text-entry system: initEntry and
 * setEntryScroll fill fixed per-entry records, and drawEntryText or drawEntryLines draw the text
 * once per frame while also advancing its scroll offset, so the draw rate sets the scroll speed.
 * The third runs the numbered guide steps: showScreen builds the message panel and sets the hint
 * and permission flags for a step. handleEvent is then called every frame for that step, checks
 * its goal and calls completeStep, which marks the step done and starts a short delay.
 */
import javax.microedition.lcdui.Graphics;

// Camera update, layout and drawing of text entries, and the step scripts
// of the guide screens (showScreen + handleEvent).
public final class GameLogic {

    // -----------------------------------------------------------------------
    // UI entry system
    // -----------------------------------------------------------------------
    public static short scaleDivisor = 2;
    /**
     * The pair works as the ratio scaleFactor/scaleDivisor, 4/2 = 2, to scale distances;
     * multiplying before dividing keeps whole numbers, so a margin of 2 * 4 / 2 becomes 4 pixels.
     */
    public static short scaleFactor  = 4;

    /**
     * Entry idx owns slots idx*10 to idx*10+9, so idx must be 0..9 or the array index throws; slot
     * 5 holding 1 is the only thing that lets an entry draw, and slots 6 to 9 are written here but
     * never read in this file.
     */
    static short[] entries        = new short[10 * 10]; // x, y, w, h, flags, visible, x2, y2, w2, h2
    /**
     * Slot 2 is the live scroll offset that drawEntryLines both reads and moves. While slot 3 is
     * positive, slot 4 is counted down on each overflowing draw, and the offset only moves once
     * slot 4 is at or below zero; nothing in this file sets slots 3 or 4.
     */
    static short[] entryMetrics   = new short[5 * 10];  // hSpeed, vSpeed, scrollOffset, repeatCount, repeatsLeft
    /**
     * Written only for wrapped entries whose text overflows, and cleared to 0 at the start of each
     * such draw.
     */
    static short[] entryFlags     = new short[1 * 10];  // scroll edge: 0 none, 1 end reached, 2 start reached
    /**
     * One shared slot reused for every unwrapped string, so no array is built per call; each call
     * overwrites it.
     */
    static String[] entryTexts    = new String[1];

    // Scroll positions for map and camera
    public static void updateCamera() {
        // Free view: the camera leads the player by an amount that grows with speed. Locked view:
        // the camera is centred on the player, the player slows down and the jump runs.
        if (!Game.lockedView) {
            // Follow the player, shifted in the facing direction by the current speed
            Game.cameraX = (short) (Game.playerX - (Game.screenWidth - GameUtils.frameData[(144 + Game.playerFrame) * 12 + 4]) / 2);
            if (Game.facing == 0) {
                // The lead is (screenWidth/2 - lookAhead*2) * speed / maxSpeed, shifted left when
                // facing is 0 and right when facing is 1. With screenWidth 240, lookAhead 30 and
                // half speed, the lead is (120 - 60) / 2 = 30 pixels; the integer division rounds
                // toward zero.
                Game.cameraX -= (short) ((Game.screenWidth / 2 - Game.lookAhead * scaleFactor / scaleDivisor) * Game.speed / Game.maxSpeed);
            }
            if (Game.facing == 1) {
                Game.cameraX += (short) ((Game.screenWidth / 2 - Game.lookAhead * scaleFactor / scaleDivisor) * Game.speed / Game.maxSpeed);
            }
            // Adding mapWidth before the % wraps one negative step back into 0..mapWidth-1, so
            // cameraX -10 on a 1000-wide map becomes 990; a value below -mapWidth would stay
            // negative.
            Game.playerX = (short) ((Game.playerX + Game.mapWidth) % Game.mapWidth);
            Game.cameraX = (short) ((Game.cameraX + Game.mapWidth) % Game.mapWidth);
        } else {
            // Camera centred on the player
            Game.cameraX = (short) (Game.playerX - Game.screenWidth / 2);
            // Each locked frame takes 20*timeScale off the speed while it is above 20/timeScale.
            // With timeScale 1, a speed of 50 goes to 30 and then 10, and stays there.
            if (Game.speed > 20 / Game.timeScale) {
                Game.speed -= 20 * Game.timeScale;
            }
            Game.playerX = (short) ((Game.playerX + Game.mapWidth) % Game.mapWidth);
            Game.cameraX = (short) ((Game.cameraX + Game.mapWidth) % Game.mapWidth);
            if (Game.jumpHeight > 0) {
                // Velocity rises by 60/timeScale each frame, and jumpRemainder holds hundredths of
                // height. With velocity 60: the remainder becomes 60 and the height +0; next frame
                // the velocity is 120, the remainder 180, so the height goes +1 and 80 is carried.
                Game.jumpVelocity += 30 * scaleFactor / (Game.timeScale * scaleDivisor);
                Game.jumpRemainder += Game.jumpVelocity;
                Game.jumpHeight += Game.jumpRemainder / 100;
                Game.jumpRemainder %= 100;
                // Going past jumpLimit ends the jump, sets the height back to 0 and only then
                // tests whether the landing hit the target.
                if (Game.jumpHeight > Game.jumpLimit) {
                    Game.jumpHeight = 0;
                    // Wraps the mover-to-target distance into plus or minus half a track, so a
                    // target across the seam is measured the short way. With trackWidth 400, mover
                    // 390 and target 10, the offset is 380, which becomes -20.
                    int offset = Game.moverX - Game.targetX;
                    if (offset > Game.trackWidth / 2) {
                        offset -= Game.trackWidth;
                    }
                    if (offset < -Game.trackWidth / 2) {
                        offset += Game.trackWidth;
                    }
                    // Landed on the target
                    if (offset >= -(2 * scaleFactor / scaleDivisor)
                            && offset <= GameUtils.frameData[Game.targetType * 12 + 4] + 2 * scaleFactor / scaleDivisor) {
                        // Each hit adds 100 to the bonus, and the bounce grows with the total
                        // bonus. With record field 5 equal to 50 and bonus 500, the bounce is 4 +
                        // 50*500/2500 = 14.
                        Game.bonus += 100;
                        Game.bounceHeight = 2 * scaleFactor / scaleDivisor
                                + GameUtils.frameData[Game.targetType * 12 + 5] * Game.bonus / 2500;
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
    public static void setEntryBounds(int idx, int dix, int diy, int width, int height) {
        // Only stores the second box; nothing in this file reads it back.
        entries[idx * 10 + 6] = (short) dix;
        entries[idx * 10 + 7] = (short) diy;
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
        entryMetrics[idx * 5 + 0] = (short) scrollSpeed;
        entryMetrics[idx * 5 + 1] = (short) verticalSpeed;
        entryMetrics[idx * 5 + 2] = 0;
    }

    // -----------------------------------------------------------------------
    // Draw scrollable text/label into a UI entry
    // -----------------------------------------------------------------------
    public static void drawEntryText(String text, int idx, int fontIdx, Graphics g,
                                     int textClr, int hiClr, int shdwClr) {
        if (entries[idx * 10 + 5] == 1) {
            String[] lines;
            // With bit 0x20 set, the text is broken into lines that fit the entry width (slot 2);
            // otherwise it is drawn as a single line.
            boolean wrap = (entries[idx * 10 + 4] & 0x20) == 32;
            if (wrap) {
                lines = GameUtils.wrapText(text, Game.fonts[fontIdx], entries[idx * 10 + 2], 0);
            } else {
                lines = entryTexts;
                // The shared one-slot array is overwritten by the next call, so the array passed
                // on must not be kept.
                lines[0] = text;
            }
            // drawEntryLines checks visibility again, so it can also be called directly with lines
            // that are already split.
            drawEntryLines(lines, idx, fontIdx, g, textClr, hiClr, shdwClr);
        }
    }

    /**
     * Draws every line, then moves the scroll offset once. Calling it more than once per frame for
     * the same entry therefore scrolls faster, and calling it less often scrolls slower.
     */
    public static void drawEntryLines(String[] lines, int idx, int fontIdx, Graphics g,
                                      int textClr, int hiClr, int shdwClr) {
        if (entries[idx * 10 + 5] == 1) {
            short style = entries[idx * 10 + 4];
            short xOff  = entries[idx * 10 + 0];
            int yOff    = entries[idx * 10 + 1];
            short w     = entries[idx * 10 + 2];
            short h     = entries[idx * 10 + 3];
            int textH   = GameUtils.lineHeight(fontIdx);
            // The clip allows 2 pixels past each side of the entry; vertically it spans the whole
            // GameUtils.clipTop..clipBottom band, not just the entry height.
            GameUtils.resetClip(g);
            g.setClip(xOff - 2, GameUtils.clipTop, w + 4, GameUtils.clipBottom - GameUtils.clipTop);

            // Vertically centred
            if ((style & 8) == 8) {
                // Centres one line height inside the entry. With h 30 and textH 12, the text moves
                // down by 9, even when there are several lines.
                yOff += (h - textH) / 2;
            }

            int totalH   = lines.length * textH;
            // Only the first line's width is used in the overflow tests and for the loop spacing
            // below.
            int maxW     = Game.fonts[fontIdx].stringWidth(lines[0]);
            boolean alignLeft   = (style & 1) == 1;
            boolean alignRight  = (style & 2) == 2;
            boolean alignCenter = (style & 4) == 4;
            boolean scroll      = (style & 0x10) == 16;
            boolean wrapMode    = (style & 0x40) == 64;

            int lineX     = 0;
            // A nonzero horizontal speed sends the offset to x; otherwise the offset is added to
            // y.
            boolean hasScrollW = entryMetrics[idx * 5 + 0] != 0;
            int lineW     = 0;
            short speed   = entryMetrics[idx * 5 + 0];
            short vSpeed  = entryMetrics[idx * 5 + 1];
            boolean overflow = false;
            // -1 means no second copy of the text is drawn.
            int loopGap   = -1;

            if (!wrapMode) {
                if (scroll) {
                    // The offset goes back to 0 once its size reaches loopEnd. With maxW 150 and w
                    // 100, that is 2*150 - 100 + 40 = 240; taking the absolute value makes
                    // negative speeds reset the same way.
                    int loopEnd = 2 * maxW - w + 40;
                    int curOff  = entryMetrics[idx * 5 + 2];
                    if (curOff < 0) {
                        curOff = -curOff;
                    }

                    // When the first line is wider than the entry, the delay counter ticks and a
                    // copy of the text is placed maxW + 20 to the right, which is 170 for a
                    // 150-wide line.
                    if (maxW > w) {
                        overflow = true;
                        if (entryMetrics[idx * 5 + 3] > 0 && entryMetrics[idx * 5 + 4] >= 0) {
                            entryMetrics[idx * 5 + 4]--;
                        }
                        // Text is drawn a second time this far to the right, for seamless looping
                        loopGap = maxW + 20;
                    } else if (vSpeed == 0) {
                        entryMetrics[idx * 5 + 2] = 0;
                    }
                    // With vertical scrolling and more lines than fit, an offset whose size
                    // reaches totalH jumps to h. With totalH 48 and h 30, the offset becomes 30
                    // once it reaches 48, which puts the text at the lower edge.
                    if (vSpeed != 0 && totalH > h) {
                        overflow = true;
                        if (entryMetrics[idx * 5 + 3] > 0 && entryMetrics[idx * 5 + 4] >= 0) {
                            entryMetrics[idx * 5 + 4]--;
                        }
                        if (totalH <= curOff) {
                            entryMetrics[idx * 5 + 2] = (short) h;
                        }
                    } else {
                        // No vertical overflow: a zero horizontal speed holds the offset at 0, and
                        // a horizontal loop wraps at loopEnd.
                        if (speed == 0) {
                            entryMetrics[idx * 5 + 2] = 0;
                        }
                        if (curOff >= loopEnd) {
                            entryMetrics[idx * 5 + 2] = 0;
                        }
                    }
                }
            } else if (scroll) {
                if (maxW > w) {
                    overflow = true;
                } else if (vSpeed == 0) {
                    entryMetrics[idx * 5 + 2] = 0;
                }
                if (totalH > h) {
                    overflow = true;
                } else if (speed == 0) {
                    entryMetrics[idx * 5 + 2] = 0;
                }
            }

            // Clamp the offset of wrapped text and record which edge was hit
            if (wrapMode && overflow) {
                // Keeps the offset between h - totalH and 0. With h 30 and totalH 60: an offset of
                // -40 becomes -30 with flag 1 (last lines shown), and an offset of 5 becomes 0
                // with flag 2 (first line shown).
                short sv = entryMetrics[idx * 5 + 2];
                int heightDiff = h - totalH;
                entryFlags[idx * 1 + 0] = 0;
                if (sv < heightDiff) {
                    entryMetrics[idx * 5 + 2] = (short) heightDiff;
                    entryFlags[idx * 1 + 0] = 1;
                }
                if (sv > 0) {
                    entryMetrics[idx * 5 + 2] = 0;
                    entryFlags[idx * 1 + 0] = 2;
                }
            }

            for (int li = 0; li < lines.length; li++) {
                int lw = Game.fonts[fontIdx].stringWidth(lines[li]);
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
                if (hasScrollW) {
                    speed = entryMetrics[idx * 5 + 0];
                    if (speed != 0) {
                        lineX += entryMetrics[idx * 5 + 2];
                        // Once the line plus its copy is at or left of the entry's left edge, the
                        // offset resets. With a left edge of 10 and loopGap 170, an offset of -170
                        // gives lineX -160, and -160 + 170 = 10; the reset puts the original where
                        // the copy was, so the loop shows no jump.
                        if (lw > w && lineX + loopGap <= entries[idx * 10 + 0] && loopGap != -1) {
                            entryMetrics[idx * 5 + 2] = 0;
                        }
                    }
                } else {
                    // Vertical scrolling moves every line by the same offset.
                    lineY += entryMetrics[idx * 5 + 2];
                }

                GameUtils.drawString(g, lineX, lineY + li * textH, lines[li], fontIdx, 0, textClr, hiClr, shdwClr);

                if (loopGap > 0) {
                    // The second copy trails by loopGap, so the text stays seamless as it scrolls
                    // off the left.
                    GameUtils.drawString(g, lineX + loopGap, lineY + li * textH,
                            lines[li], fontIdx, 0, textClr, hiClr, shdwClr);
                }
            }

            if (overflow) {
                Game.fonts[fontIdx].stringWidth(lines[0]);
                // The offset moves only after drawing, only outside wrapped-scroll mode, and only
                // once the delay counter is used up; a horizontal speed takes priority over the
                // vertical one.
                if (!wrapMode && entryMetrics[idx * 5 + 4] <= 0) {
                    if (speed != 0) {
                        entryMetrics[idx * 5 + 2] += speed;
                    } else {
                        entryMetrics[idx * 5 + 2] += vSpeed;
                    }
                }
            }
        }
        // The clip is reset even when the entry was hidden and nothing was drawn.
        GameUtils.resetClip(g);
    }

    // -----------------------------------------------------------------------
    // Screen initialization
    // -----------------------------------------------------------------------

    public static void showScreen(short step, boolean sameScreen) {
        Game.panel = null;
        // Each call makes a fresh panel with its scroll offsets at zero, so earlier text never
        // carries over.
        Game.panel = TextPanel.create(Game.panelWidth, Game.panelHeight, 0, 193, 0);
        TextPanel.setScrollOffsets(Game.panel, 0, 0);

        Game.stepDone = false;
        Game.setState(21);
        Game.panelTimer = 15;

        // A new screen clears every hint and applies the step's setup. Re-showing the same screen
        // only swaps steps 1, 2 and 7 to their second texts, 25, 26 and 27.
        if (!sameScreen) {
            Game.hintSoftLeft = false;
            Game.hintSoftRight = false;
            Game.hintLeft = false;
            Game.hintRight = false;
            Game.hintFire = false;
            Game.hintItemA = false;
            Game.hintItemB = false;

            // Step 16 keeps its counters, so progress made in the earlier item step is not lost.
            if (step != 16) {
                Game.currentIndex = 0;
                Game.stepCounter = 0;
            }

            if (step == 1) {
                Game.hintLeft = true;
                Game.hintRight = true;
                Game.itemAPending = false;
                Game.itemBPending = false;
            }
            if (step == 2) {
                Game.hintRight = true;
            }
            if (step == 3) {
                Game.hintFire = true;
                Game.freeControl = false;
            }
            // Steps 3 to 8 take away free control; handleEvent gives it back when each goal is
            // met.
            if (step == 4 || step == 5 || step == 6) {
                Game.hintFire = true;
                Game.freeControl = false;
            }
            if (step == 7) {
                Game.hintFire = true;
                Game.freeControl = false;
            }
            if (step == 8) {
                Game.hintRight = true;
                Game.freeControl = false;
            }
            if (step == 9) {
                Game.hintRight = true;
                Game.freeControl = false;
                Game.hintLeft = true;
                Game.hintFire = true;
                Game.allowMove = false;
                Game.allowTurn = false;
            }
            if (step == 11) {
                Game.challengeType = 1;
                Game.freeControl = false;
            }
            // Step 12 starts its counter at 5, and handleEvent completes it at 10, so 5 more
            // counts are needed.
            if (step == 12) {
                Game.challengeType = 2;
                Game.freeControl = false;
                Game.stepCounter = 5;
            }
            if (step == 13) {
                Game.challengeType = 3;
                Game.freeControl = false;
                // handleEvent completes step 13 once timeLeft falls to 10 or below.
                Game.timeLeft = (short) (300 * Game.timeScale);
                Game.timeLimit = (short) (300 * Game.timeScale);
            }
            if (step == 14) {
                Game.challengeType = 0;
                Game.hintSoftLeft = true;
                Game.hintSoftRight = true;
                Game.allowSpecial = false;
                Game.timeLeft = 30000;
                Game.timeLimit = 30000;
            }
            if (step == 15) {
                Game.hintFire = true;
                Game.freeControl = false;
                Game.allowPickup = true;
                Game.itemAPending = true;
                Game.itemBPending = true;
            }
            // The same hint choice handleEvent makes every frame for step 16, so the correct arrow
            // shows before the first event.
            if (step == 16) {
                Game.freeControl = false;
                if (!Game.itemAPending && Game.activeSlot == 0) {
                    Game.hintRight = true;
                    Game.hintLeft = false;
                    Game.hintFire = false;
                } else if (!Game.itemBPending && Game.activeSlot == 1) {
                    Game.hintRight = false;
                    Game.hintLeft = true;
                    Game.hintFire = false;
                } else {
                    Game.hintRight = false;
                    Game.hintLeft = false;
                    Game.hintFire = true;
                }
            }
            if (step == 17) {
                Game.hintItemA = true;
                Game.hintItemB = true;
                Game.allowItems = false;
                Game.itemAPending = true;
                Game.itemBPending = true;
                Game.phase = 2;
            }
            if (step == 18) {
                Game.allowAttack = false;
                Game.allowPickup = false;
                Game.phase = 2;
            }
            if (step == 19) {
                Game.allowBuild = false;
                Game.freeControl = false;
                Game.phase = 2;
            }
            if (step == 21) {
                Game.hintSoftLeft = true;
                Game.hintSoftRight = true;
                Game.allowSpecial = false;
            }
            if (step == 22) {
                Game.hintFire = true;
                Game.freeControl = false;
                Game.phase = 13;
            }
            if (step == 24) {
                // handleEvent counts this down by one per call and leaves or starts a game when it
                // reaches 0.
                Game.currentIndex = 25;
                Game.allowPickup = true;
                Game.freeControl = true;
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
        String text = GameUtils.getText(65820 + step - 1);
        TextPanel.setText(Game.panel, text, Game.textColor);

        Game.panelDelay = 0;
        // Steps 18 and 19 fall in both groups; the second test runs later and wins, giving them
        // 300*timeScale. Steps 11 to 13, 23 and 24 stay at 0.
        if (step >= 1 && step <= 8 || step >= 14 && step <= 22 || step >= 25 && step <= 27) {
            Game.panelDelay = (short) (150 * Game.timeScale);
        }
        if (step == 9 || step == 10 || step == 18 || step == 19) {
            Game.panelDelay = (short) (300 * Game.timeScale);
        }
    }

    // -----------------------------------------------------------------------
    // Step event system
    // -----------------------------------------------------------------------

    // Marks the current step as completed
    public static void completeStep() {
        // Callers add any extra delay to stepDelay after this call. Adding it before would be
        // lost, because this line overwrites stepDelay.
        Game.completedSteps++;
        Game.stepDone = true;
        Game.stepDelay = (short) (5 * Game.timeScale);
        Game.flashTimer = 5;
        playSound((short) 6);
    }

    public static void handleEvent(short step) {
        // Both timers count down once per call, before any step test, so step 7's combo window is
        // measured in calls.
        if (Game.flashTimer > 0) {
            Game.flashTimer--;
        }
        if (Game.comboTimer > 0) {
            Game.comboTimer--;
        }

        // Step 1: move far enough in both directions
        if (step == 1) {
            if (Game.facing == 1) {
                // Speed is added up separately per direction: to the right in currentIndex, to the
                // left in stepCounter. Each hint clears after more than 1200 in total, and the
                // step completes when both are clear.
                Game.currentIndex += Game.speed;
                if (Game.currentIndex > 1200) {
                    Game.hintRight = false;
                    playSound((short) 3);
                }
            }
            if (Game.facing == 0) {
                Game.stepCounter += Game.speed;
                if (Game.stepCounter > 1200) {
                    Game.hintLeft = false;
                    playSound((short) 3);
                }
            }
            if (!Game.hintRight && !Game.hintLeft) {
                completeStep();
            }
        }

        // Step 2: reach full speed, then nearly stop
        if (step == 2) {
            // Two phases: first reach within 20 of maxSpeed facing right, then face left at a
            // speed under 20.
            if (Game.facing == 1 && Game.hintRight && Game.speed > Game.maxSpeed - 20) {
                Game.hintRight = false;
                Game.hintLeft = true;
                playSound((short) 3);
            }
            if (Game.facing == 0 && Game.hintLeft && Game.speed < 20) {
                Game.hintLeft = false;
                completeStep();
            }
        }

        if (step == 3 && Game.pressState > 0) {
            completeStep();
            // Added to the base 5, this gives a pause of 40*timeScale.
            Game.stepDelay += 35 * Game.timeScale;
            Game.hintFire = false;
        }

        if (step == 4) {
            // A press counts near either end of the counter range. The upper end also adds one
            // extra completedSteps, so it scores 2.
            if (Game.currentIndex < 7 && Game.pressState > 0) {
                completeStep();
                Game.hintFire = false;
                Game.freeControl = true;
                Game.stepDelay += 25 * Game.timeScale;
            }
            if (Game.currentIndex > Game.counterMax - 5 && Game.pressState > 0) {
                Game.completedSteps++;
                completeStep();
                Game.hintFire = false;
                Game.freeControl = true;
                Game.stepDelay += 25 * Game.timeScale;
            }
        }

        if (step == 5 && Game.currentIndex > Game.counterMax - 5 && Game.pressState > 0) {
            Game.hintFire = false;
            Game.completedSteps++;
            completeStep();
            Game.freeControl = true;
            Game.stepDelay += 25 * Game.timeScale;
        }

        if (step == 6 && Game.currentIndex < 7 && Game.pressState > 0) {
            Game.hintFire = false;
            completeStep();
            Game.freeControl = true;
            Game.stepDelay += 25 * Game.timeScale;
        }

        // Step 7: five presses in a row, each within the combo time
        if (step == 7) {
            // Presses count only while currentIndex is below 10, and each one re-arms a 15-call
            // window. If the window runs out the count goes back to 0. The sound climbs from 6
            // (presses 1 and 2) to 7 (presses 3 to 5).
            if (Game.currentIndex < 10 && Game.pressState == 1) {
                Game.stepCounter++;
                Game.comboTimer = 15;
                playSound((short) (6 + Game.stepCounter / 3));
            }
            if (Game.comboTimer == 0) {
                Game.stepCounter = 0;
            }
            if (Game.stepCounter == 5) {
                Game.hintFire = false;
                completeStep();
                Game.freeControl = true;
                Game.stepDelay += 25 * Game.timeScale;
            }
        }

        if (step == 8) {
            // Goal order: near top speed to the right, then slot 0 shows the fire hint, then a
            // fresh press while facing right. Leaving slot 0 or turning away from the right sends
            // the hints back a stage.
            if (Game.facing == 1 && Game.hintRight && Game.speed > Game.maxSpeed - 20) {
                Game.hintRight = false;
                Game.hintLeft = true;
                playSound((short) 3);
            }
            if (Game.activeSlot == 0 && Game.hintLeft) {
                Game.hintLeft = false;
                Game.hintFire = true;
                playSound((short) 3);
            }
            if (Game.activeSlot == 0 && Game.hintFire && Game.facing == 1 && Game.pressState == 1) {
                Game.hintFire = false;
                completeStep();
                Game.freeControl = true;
                Game.stepDelay += 25 * Game.timeScale;
            }
            if (Game.activeSlot != 0 && Game.hintFire) {
                Game.hintFire = false;
                Game.hintRight = false;
                Game.hintLeft = true;
            }
            if (Game.facing != 1 && Game.hintFire) {
                Game.hintFire = false;
                Game.hintRight = true;
                Game.hintLeft = false;
            }
        }

        // This step waits until currentIndex equals exactly 1.
        if (step == 9 && Game.currentIndex == 1) {
            Game.hintFire = false;
            Game.hintRight = false;
            Game.hintLeft = false;
            Game.freeControl = true;
            completeStep();
            Game.freeControl = true;
            Game.stepDelay += 5 * Game.timeScale;
        }

        // Step 10: steer towards the first object of type 7
        if (step == 10) {
            if (Game.stepCounter == 0) {
                short j;
                // The scan stops at the first object whose field 8 is 7. If there is none, it
                // stops on the last object.
                for (j = 0; Game.objects[j][8] != 7 && j < Game.objectCount - 1; j++) {
                }
                // The player's position plus the scaled view offset, minus the object position,
                // wrapped into half a map so the hint points the short way round. A gap of more
                // than 25 either way shows an arrow; anything closer shows none.
                short delta = (short) (Game.playerX + Game.viewOffsetX * scaleFactor / scaleDivisor - Game.objects[j][0]);
                if (delta > Game.mapWidth / 2) {
                    delta -= Game.mapWidth;
                }
                if (delta < -Game.mapWidth / 2) {
                    delta += Game.mapWidth;
                }

                if (delta < -25) {
                    Game.hintLeft = false;
                    Game.hintRight = true;
                } else if (delta > 25) {
                    Game.hintLeft = true;
                    Game.hintRight = false;
                } else {
                    Game.hintLeft = false;
                    Game.hintRight = false;
                }
            } else {
                // The step completes once stepCounter becomes nonzero, which is not done here; the
                // counter is then cleared for later steps.
                completeStep();
                Game.freeControl = true;
                Game.stepDelay += 15 * Game.timeScale;
                Game.stepCounter = 0;
                Game.hintLeft = false;
                Game.hintRight = false;
            }
        }

        if (step == 11 && Game.stepCounter >= 5) {
            completeStep();
        }

        if (step == 12 && Game.stepCounter >= 10) {
            completeStep();
        }

        if (step == 13 && Game.timeLeft <= 10) {
            completeStep();
            Game.freeControl = true;
            Game.timeLeft = (short) (300 * Game.timeScale);
            Game.timeLimit = (short) (300 * Game.timeScale);
        }

        // The step waits for phase 10, then gives back the special action and pickup and clears
        // the counters for step 15.
        if (step == 14 && Game.phase == 10) {
            Game.allowSpecial = true;
            Game.allowPickup = true;
            Game.hintSoftLeft = false;
            Game.hintSoftRight = false;
            completeStep();
            Game.stepDelay += 15 * Game.timeScale;
            Game.stepCounter = 0;
            Game.currentIndex = 0;
        }

        if (step == 15) {
            // Both counters climb by 5 per call up to 50. Using up either item completes the step.
            if (Game.currentIndex < 50) {
                Game.currentIndex += 5;
            }
            if (Game.stepCounter < 50) {
                Game.stepCounter += 5;
            }
            if (!Game.itemAPending || !Game.itemBPending) {
                completeStep();
                Game.freeControl = true;
            }
        }

        if (step == 16) {
            if (!Game.itemAPending && Game.activeSlot == 0) {
                Game.hintRight = true;
                Game.hintLeft = false;
                Game.hintFire = false;
            } else if (!Game.itemBPending && Game.activeSlot == 1) {
                Game.hintRight = false;
                Game.hintLeft = true;
                Game.hintFire = false;
            } else {
                Game.hintRight = false;
                Game.hintLeft = false;
                Game.hintFire = true;
            }
            // This step needs both items used up; until then the hints point the player to the
            // slot whose item is already gone, or to fire.
            if (!Game.itemAPending && !Game.itemBPending) {
                Game.hintRight = false;
                Game.hintLeft = false;
                Game.hintFire = false;
                completeStep();
                Game.freeControl = true;
            }
        }

        if (step == 17) {
            if (Game.currentIndex < 50) {
                Game.currentIndex += 5;
            }
            if (Game.stepCounter < 50) {
                Game.stepCounter += 5;
            }
            // Both items are needed here, and each item's hint goes away as soon as that item is
            // used.
            if (!Game.itemAPending && !Game.itemBPending) {
                completeStep();
                Game.freeControl = true;
            }
            if (!Game.itemAPending) {
                Game.hintItemA = false;
            }
            if (!Game.itemBPending) {
                Game.hintItemB = false;
            }
        }

        // Step 18: steer towards the first enemy
        if (step == 18) {
            // Steering runs only while the first enemy's field 7 is not 1 and the counter is still
            // 0.
            if (Game.enemies[0][7] != 1 && Game.stepCounter == 0) {
                short delta = (short) (Game.playerX + Game.viewOffsetX * scaleFactor / scaleDivisor - Game.enemies[0][0]);
                if (delta > Game.mapWidth / 2) {
                    delta -= Game.mapWidth;
                }
                if (delta < -Game.mapWidth / 2) {
                    delta += Game.mapWidth;
                }
                // Undoes the 2x scale. A delta of -80 becomes -40, which shows the right arrow
                // because it is below -20, and the item B hint because it lies between -60 and 0.
                short scaled = (short) (delta * scaleDivisor / scaleFactor);
                if (scaled < -20) {
                    Game.hintLeft = false;
                    Game.hintRight = true;
                } else if (scaled > 20) {
                    Game.hintLeft = true;
                    Game.hintRight = false;
                } else {
                    Game.hintLeft = false;
                    Game.hintRight = false;
                }
                if (scaled > -60 && scaled < 0) {
                    Game.hintItemB = true;
                    Game.hintItemA = false;
                } else if (scaled > 0 && scaled < 60) {
                    Game.hintItemB = false;
                    Game.hintItemA = true;
                } else {
                    Game.hintItemA = false;
                    Game.hintItemB = false;
                }
            }
            if (Game.stepCounter >= 1) {
                completeStep();
                Game.freeControl = true;
                Game.stepDelay += 25 * Game.timeScale;
                Game.stepCounter = 0;
                Game.hintItemA = false;
                Game.hintItemB = false;
                Game.hintLeft = false;
                Game.hintRight = false;
            }
        }

        // Steps 19/20: steer towards the first tile
        if (step == 19 || step == 20) {
            if (Game.stepCounter == 0) {
                // The target is the first tile's column times tileWidth plus half of frame record
                // value 316, wrapped the short way around the map.
                short delta = (short) (Game.playerX + Game.viewOffsetX * scaleFactor / scaleDivisor
                        - (Game.tiles[0][0] * Game.tileWidth + GameUtils.frameData[316] / 2));
                if (delta > Game.mapWidth / 2) {
                    delta -= Game.mapWidth;
                }
                if (delta < -Game.mapWidth / 2) {
                    delta += Game.mapWidth;
                }
                short scaled = (short) (delta * scaleDivisor / scaleFactor);
                if (step == 19) {
                    // Step 19 shows arrows beyond 50, shows fire between 25 and 50, and shows
                    // nothing within 25.
                    if (scaled < -50) {
                        Game.hintLeft = false;
                        Game.hintRight = true;
                        Game.hintFire = false;
                    } else if (scaled > 50) {
                        Game.hintLeft = true;
                        Game.hintRight = false;
                        Game.hintFire = false;
                    } else {
                        Game.hintLeft = false;
                        Game.hintRight = false;
                        if (scaled > -25 && scaled < 25) {
                            Game.hintFire = false;
                        } else {
                            Game.hintFire = true;
                        }
                    }
                }
                if (step == 20) {
                    // Step 20 aims more tightly, with arrows beyond 8.
                    if (scaled < -8) {
                        Game.hintLeft = false;
                        Game.hintRight = true;
                    } else if (scaled > 8) {
                        Game.hintLeft = true;
                        Game.hintRight = false;
                    } else {
                        Game.hintItemA = false;
                        Game.hintItemB = false;
                    }
                }
            } else {
                // stepCounter becoming nonzero completes either step, and it is then cleared
                // again.
                completeStep();
                Game.freeControl = true;
                Game.stepCounter = 0;
            }
        }

        // The step waits for phase 13, then gives back the special action and clears the counters.
        if (step == 21 && Game.phase == 13) {
            Game.allowSpecial = true;
            Game.hintSoftLeft = false;
            Game.hintSoftRight = false;
            completeStep();
            Game.stepCounter = 0;
            Game.currentIndex = 0;
        }

        if (step == 22 && Game.goalState == 1) {
            completeStep();
            // After reaching the goal, the pause totals 5 + 105 = 110 times timeScale.
            Game.stepDelay += 105 * Game.timeScale;
            Game.hintFire = false;
        }

        if (step == 23) {
            // Step 23 completes on its first call.
            completeStep();
            Game.stepDelay += 15 * Game.timeScale;
        }

        // Step 24: countdown, then leave or start the game
        if (step == 24) {
            // Once the countdown set by showScreen is spent, the guide either ends or starts a
            // guest game at stage 1, with cheatSection raised to at least 1 and state 128.
            if (Game.currentIndex <= 0) {
                if (!Game.startGameAfter) {
                    exitTutorial();
                } else {
                    Game.isGuest = true;
                    if (Game.cheatSection < 1) {
                        Game.cheatSection = 1;
                    }
                    Game.stage = 1;
                    Game.scrollY = 1;
                    Game.gameOver = false;
                    Game.newGame = true;
                    Game.bonus = 0;
                    Game.setState(128);
                }
            } else {
                Game.currentIndex--;
            }
        }
    }
}
