/*
 * Renders the game's screens with MIDP Graphics: top status bars, the speed gauge, soft-key icons,
 * sliding menu banners and panels, nine-slice boxes, scrolling water and terrain rows, the rival,
 * the player with held items, fish, birds, thrown objects, the hook line, the charge meter and the
 * item carousel, plus a small text-layout engine. Every member is static and reads positions and
 * counters from GameCanvas statics and sprite sizes from GameMidlet.spriteInfo, with lengths
 * scaled by uiUnit/uiDivisor. placeBoatOnWaves sets boatOffsetY, riderOffset and tiltFrame, which
 * drawPlayerSprite then reads. A text layout is built by createTextLayout, filled by addTextItem
 * and drawn each frame by drawTextLayout.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Has no instance state, so the two scale fields below are shared by every caller, and changing
 * them rescales every later draw call at once.
 */
public final class ScreenPainter {
    /**
     * Nominal lengths are written as k * uiUnit / uiDivisor, multiplied before dividing, so with 4
     * and 2 a nominal 4 becomes 8 pixels and a nominal 1 becomes 2.
     */
    public static short uiUnit = 4;
    /**
     * Must stay non-zero, since almost every coordinate in this class divides by it. A few
     * expressions divide first, as 4 * (uiUnit / uiDivisor), and round differently when uiUnit is
     * not a multiple of it.
     */
    public static short uiDivisor = 2;

    /**
     * Draws the player bar on the left when showLeftBar is set and the rival or timer bar on the
     * right when showRightBar is set. Each bar is an outline, a dark background and a red fill of
     * width value * barW / limit, capped at barW. In timed mode the right bar shows elapsed time
     * and a m:ss clock in place of the rival score. In tutorial mode it also writes 0 into
     * GameCanvas.rivalPortraitFrame.
     */
    public static void drawStatusBars(Graphics g, int money, boolean fillA, boolean showLeftBar, boolean showRightBar) {
        if (showLeftBar) {
            // Index 844 is 70 * 12 + 4, the slot that drawTiledBox reads as a sprite's width, here
            // for the portrait sprite 70 drawn at the left edge. The bar starts half a portrait
            // in, pulled back by 2 units.
            int barX = GameMidlet.spriteInfo[844] / 2 - 2 * uiUnit / uiDivisor;
            int barY = 4 * uiUnit / uiDivisor;

            // The bar runs to the screen centre, less a 2-unit gap and the width of cap sprite 197
            // (index 2368 = 197 * 12 + 4), so the cap drawn at barX + barW ends just short of the
            // centre.
            int barW = GameCanvas.screenWidth / 2 - barX - 2 * uiUnit / uiDivisor - GameMidlet.spriteInfo[2368];

            g.setColor(0x382E36);
            // drawRect with height h - 1 covers h pixels, and the fill starts one pixel in with
            // height h - 2, so the outline keeps a one-pixel frame top and bottom; with default
            // scale h is 8.
            g.drawRect(barX, barY, barW, 4 * uiUnit / uiDivisor - 1);

            g.setColor(0x564952);
            g.fillRect(barX + 1, barY + 1, barW, 4 * uiUnit / uiDivisor - 2);

            int fillW = 0;

            int capIndex = 0;

            // moneyTarget must be non-zero whenever one of these modes is on, because integer
            // division by zero throws. With barW 100, money 30 and moneyTarget 120 the fill is 25
            // pixels.
            if (GameCanvas.campaignMode || GameCanvas.tutorialMode || GameCanvas.bonusGame) {
                fillW = money * barW / GameCanvas.moneyTarget;
            }

            // Runs after the check above, so when timedMode and a mode above are both set, this
            // value wins. Only money earned beyond bonusStage counts toward the bar.
            if (GameCanvas.timedMode) {
                fillW = (money - GameCanvas.bonusStage) * barW / GameCanvas.moneyTarget;
            }

            // A full or overfull bar is clamped to barW, and capIndex 1 makes the end cap use
            // sprite 198 in place of 197.
            if (fillW >= barW) {
                fillW = barW;

                capIndex += 1;
            }

            g.setColor(0xCF4046);
            g.fillRect(barX + 1, barY + 1, fillW, 4 * uiUnit / uiDivisor - 2);

            GameMidlet.drawSprite(g, barX + barW, barY, 197 + capIndex, 1);

            // The money figure goes below the bar, under the portrait, at 6 units below the bar
            // top.
            GameMidlet.drawText(g, GameMidlet.spriteInfo[844] - 4 * uiUnit / uiDivisor, barY + 6 * uiUnit / uiDivisor, "" + money, 99, 0, 76, 0, 0);

            if (GameCanvas.bonusGame) {
                GameMidlet.drawSprite(g, 2 * uiUnit / uiDivisor, 2 * uiUnit / uiDivisor, GameCanvas.birdSprite, 16841);
            } else {
                // Portrait frame 9 is not drawn as a frame of sprite 70; sprite 71 plays a
                // three-frame loop instead.
                if (GameCanvas.portraitFrame != 9) {
                    GameMidlet.drawSprite(g, -2 * uiUnit / uiDivisor, 0, 70, GameCanvas.portraitFrame);
                } else {
                    // frameCounter % (3 * timeScale) / timeScale steps 0, 1, 2 and holds each
                    // value for timeScale ticks: with timeScale 2, counters 0 to 5 give 0, 0, 1,
                    // 1, 2, 2. The same pattern animates many sprites below.
                    GameMidlet.drawSprite(g, -4 * uiUnit / uiDivisor, 0, 71, GameCanvas.frameCounter % (3 * GameCanvas.timeScale) / GameCanvas.timeScale);
                }
            }
        }

        if (showRightBar) {
            // Half the width of the rival's portrait sprite, read from its spriteInfo entry.
            int halfIcon = GameMidlet.spriteInfo[GameCanvas.rivalPortrait * 12 + 4] / 2;

            // Mirrors the left bar: barX is the bar's right end, inset from the right edge by half
            // a portrait less 2 units.
            int barX = GameCanvas.screenWidth - (halfIcon - 2 * uiUnit / uiDivisor);
            int barY = 4 * uiUnit / uiDivisor;

            // Width from the screen centre to barX, less the same gap and cap width as the left
            // bar, so both bars are equally long when the portraits are.
            int barW = barX - GameCanvas.screenWidth / 2 - 2 * uiUnit / uiDivisor - GameMidlet.spriteInfo[2368];

            g.setColor(0x382E36);
            g.drawRect(barX - barW, barY, barW, 4 * uiUnit / uiDivisor - 1);

            g.setColor(0x564952);
            g.fillRect(barX - barW, barY + 1, barW, 4 * uiUnit / uiDivisor - 2);

            int fillW = 0;

            int capIndex = 0;

            if (GameCanvas.campaignMode || GameCanvas.tutorialMode || GameCanvas.bonusGame) {
                fillW = GameCanvas.rivalScore * barW / GameCanvas.moneyTarget;
            }

            if (GameCanvas.timedMode) {
                // In timed mode the bar shows elapsed time: maxSeconds 120, secondsLeft 90 and
                // barW 60 give 30 * 60 / 120 = 15 pixels. maxSeconds must be non-zero here.
                fillW = (GameCanvas.maxSeconds - GameCanvas.secondsLeft) * barW / GameCanvas.maxSeconds;
            }

            if (fillW >= barW) {
                fillW = barW;

                capIndex += 1;
            }

            g.setColor(0xCF4046);
            // The fill is anchored at barX and grows leftward, toward the screen centre.
            g.fillRect(barX - fillW, barY + 1, fillW, 4 * uiUnit / uiDivisor - 2);

            // The cap sits at the bar's left end, one cap width beyond it, with frame 0 where the
            // left bar uses frame 1.
            GameMidlet.drawSprite(g, barX - barW - GameMidlet.spriteInfo[2368], barY, 197 + capIndex, 0);

            if (GameCanvas.tutorialMode) {
                GameCanvas.rivalPortraitFrame = 0;
            }

            // The score and the rival portrait are only drawn in these modes; in timed mode the
            // clock block below draws the portrait with frame 0.
            if (GameCanvas.campaignMode || GameCanvas.bonusGame || GameCanvas.tutorialMode) {
                GameMidlet.drawText(g, GameCanvas.screenWidth - GameMidlet.spriteInfo[GameCanvas.rivalPortrait * 12 + 4], barY + 6 * uiUnit / uiDivisor, "" + GameCanvas.rivalScore, 99, 2, 76, 0, 0);

                GameMidlet.drawSprite(g, GameCanvas.screenWidth - GameMidlet.spriteInfo[GameCanvas.rivalPortrait * 12 + 4] + 2 * uiUnit / uiDivisor, 0, GameCanvas.rivalPortrait, GameCanvas.rivalPortraitFrame);
            }

            if (GameCanvas.timedMode) {
                // minutes, separator, tens of seconds, seconds
                GameMidlet.drawText(g, GameCanvas.screenWidth - GameMidlet.spriteInfo[GameCanvas.rivalPortrait * 12 + 4] - GameMidlet.spriteInfo[940] - GameMidlet.spriteInfo[916] * 2, barY + 6 * uiUnit / uiDivisor, "" + GameCanvas.secondsLeft / 60, 99, 2, 76, 0, 0);

                GameMidlet.drawSprite(g, GameCanvas.screenWidth - GameMidlet.spriteInfo[GameCanvas.rivalPortrait * 12 + 4] - GameMidlet.spriteInfo[940] - GameMidlet.spriteInfo[916] * 2, barY + 6 * uiUnit / uiDivisor, 78, 0);

                // For secondsLeft 135 the first text shows 135 / 60 = 2 and this one 135 % 60 / 10
                // = 1.
                GameMidlet.drawText(g, GameCanvas.screenWidth - GameMidlet.spriteInfo[GameCanvas.rivalPortrait * 12 + 4] - GameMidlet.spriteInfo[916], barY + 6 * uiUnit / uiDivisor, "" + GameCanvas.secondsLeft % 60 / 10, 99, 2, 76, 0, 0);

                // secondsLeft % 10 equals the units digit of secondsLeft % 60, because 60 is a
                // multiple of 10; for 135 it is 5, so the clock reads 2:15.
                GameMidlet.drawText(g, GameCanvas.screenWidth - GameMidlet.spriteInfo[GameCanvas.rivalPortrait * 12 + 4], barY + 6 * uiUnit / uiDivisor, "" + GameCanvas.secondsLeft % 10, 99, 2, 76, 0, 0);

                GameMidlet.drawSprite(g, GameCanvas.screenWidth - GameMidlet.spriteInfo[GameCanvas.rivalPortrait * 12 + 4] + 2 * uiUnit / uiDivisor, 0, GameCanvas.rivalPortrait, 0);
            }
        }
    }

    /**
     * Draws the gauge frame, then reveals a left part of bar image 192 proportional to boatSpeed /
     * maxSpeed by clipping. In tutorial step 2 a bobbing arrow is added above it.
     */
    public static void drawSpeedGauge(Graphics g, boolean showGauge) {
        if (showGauge) {
            GameMidlet.drawSprite(g, GameCanvas.screenWidth - GameMidlet.spriteInfo[2296], GameCanvas.height - GameMidlet.spriteInfo[2297], 191, 0);

            // maxSpeed must be non-zero. If the bar image is 80 pixels wide, speed 30 of 60
            // reveals 40 pixels.
            short barW = (short)(GameCanvas.boatSpeed * GameMidlet.spriteInfo[2308] / GameCanvas.maxSpeed);

            // The clip limits the full-width bar image drawn next to barW pixels, so the bar
            // appears filled from the left.
            g.setClip(GameCanvas.screenWidth - GameMidlet.spriteInfo[2296], GameCanvas.height - GameMidlet.spriteInfo[2297], barW, GameMidlet.spriteInfo[2309]);

            Image imgBar = GameMidlet.images[192];

            // When image 192 is null, only the frame is drawn and the bar stays empty.
            if (imgBar != null) {
                g.drawImage(imgBar, GameCanvas.screenWidth - GameMidlet.spriteInfo[2296], GameCanvas.height - GameMidlet.spriteInfo[2297], 16 | 4);
            }

            // Must run before further drawing, or every later sprite would stay confined to the
            // gauge's clip.
            GameMidlet.resetClip(g);

            if (GameCanvas.tutorialStep == 2) {
                // (gaugeArrowPhase + frameCounter) % 5 moves the arrow up by 0 to 4 pixels, one
                // step per tick, so it bobs without timeScale or UI scaling.
                GameMidlet.drawSprite(g, GameCanvas.screenWidth - GameMidlet.spriteInfo[2296], GameCanvas.height - GameMidlet.spriteInfo[2309] - 5 - (GameCanvas.gaugeArrowPhase + GameCanvas.frameCounter) % 5, 73, 0);
            }
        }
    }

    /**
     * Only icon values 0 and 1 draw anything; any other value leaves the left soft key blank.
     */
    public static void drawLeftSoftKey(Graphics g, int icon) {
        // Bottom-aligned: height less the slot read as sprite 2's height (index 29 = 2 * 12 + 5),
        // one pixel up.
        int imgY = GameCanvas.height - GameMidlet.spriteInfo[29] - 1;

        if (icon == 0) {
            GameMidlet.drawSprite(g, 2, imgY, 2, 0);
        }

        if (icon == 1) {
            GameMidlet.drawSprite(g, 2, imgY, 204, 0);
        }
    }

    /**
     * Right-aligned one pixel from the screen edge, using sprite 2's width slot (index 28), with
     * frame 2.
     */
    public static void drawRightSoftKey(Graphics g) {
        GameMidlet.drawSprite(g, GameCanvas.screenWidth - 1 - GameMidlet.spriteInfo[28], GameCanvas.height - GameMidlet.spriteInfo[29], 2, 2);
    }

    /**
     * Draws the menu's top decoration: an optional picture, a right banner and a left banner built
     * from a cap plus repeated tiles, then the label panel and left/right arrows. screenSlide is a
     * percentage: 100 is the resting layout, and lower values slide the picture and arrows right
     * and the label left. A negative cursor stops after the banners, so no label or arrows appear.
     */
    public static void drawTopBanners(Graphics g, int screenSlide, int cursor, int entryCount, int hidePicture, int bannerBottom) {
        // Each x is a width scaled by screenSlide: with screen 240 and slide 50, x2 = (240 - 32) *
        // 50 / 100 = 104, so the right banner starts at 136 and moves left as the slide reaches
        // 100.
        int x1 = (GameCanvas.screenWidth - 4 * uiUnit / uiDivisor) * screenSlide / 100;
        int x2 = (GameCanvas.screenWidth - 16 * uiUnit / uiDivisor) * screenSlide / 100;
        int x3 = GameCanvas.screenWidth * screenSlide / 100;

        if (hidePicture == 0) {
            // (100 - screenSlide) * screenWidth / 100 is the slide offset used throughout: zero at
            // 100, a whole screen width at 0.
            GameMidlet.drawSprite(g, 2 * uiUnit / uiDivisor + (100 - screenSlide) * GameCanvas.screenWidth / 100, 4 * uiUnit / uiDivisor + GameCanvas.padding + GameCanvas.headerHeight, 212, GameCanvas.pictureFrame);
        }

        int rightX = GameCanvas.screenWidth - x2;
        // Places the banner so its bottom edge lands at bannerBottom + padding: the y is that line
        // less the slot read as sprite 216's height.
        int rightY = -(GameMidlet.spriteInfo[2597] - (bannerBottom + GameCanvas.padding));

        GameMidlet.drawSprite(g, rightX, rightY, 216, 0);

        rightX += GameMidlet.spriteInfo[2596];

        // Tiles start right after the cap and repeat until one starts at or past the right edge,
        // so the banner always reaches the edge.
        for ( ; rightX < GameCanvas.screenWidth; rightX += GameMidlet.spriteInfo[2584]) {
            GameMidlet.drawSprite(g, rightX, rightY, 215, 0);
        }

        // The left cap ends at x1, so its x is x1 less the cap's width.
        int leftX = x1 - GameMidlet.spriteInfo[2608];
        int leftY = -(GameMidlet.spriteInfo[2609] - bannerBottom);

        GameMidlet.drawSprite(g, leftX, leftY, 217, 0);

        // The step comes before the draw, so tiles start left of the cap; with a 20-pixel tile
        // from x 30, tiles go to 10, -10 and -30 before leftX fails the > -20 test.
        for ( ; leftX > -GameMidlet.spriteInfo[2572]; ) {
            leftX -= GameMidlet.spriteInfo[2572];

            GameMidlet.drawSprite(g, leftX, leftY, 214, 0);
        }

        g.setColor(0, 0, 0);

        if (cursor < 0) {
            return;
        }

        if (GameCanvas.labelPanel != null) {
            // x3 - screenWidth is zero at slide 100 and -screenWidth at 0, so the label enters
            // from the left while the picture enters from the right.
            drawTextLayout(g, GameCanvas.labelPanel, GameCanvas.labelX + (x3 - GameCanvas.screenWidth) + 2 * uiUnit / uiDivisor, GameCanvas.labelY - 1, 16 | 4);
        }

        // The right arrow appears while more entries follow the cursor and the left arrow while
        // entries precede it; a press timer above zero swaps in the pressed frame.
        if (entryCount > 0) {
            if (cursor < entryCount - 1) {
                if (GameCanvas.rightPressTimer > 0) {
                    GameMidlet.drawSprite(g, GameCanvas.screenWidth - 24 * uiUnit / uiDivisor + (100 - screenSlide) * GameCanvas.screenWidth / 100, bannerBottom - uiUnit * uiDivisor, 222, 19);
                } else {
                    GameMidlet.drawSprite(g, GameCanvas.screenWidth - 24 * uiUnit / uiDivisor + (100 - screenSlide) * GameCanvas.screenWidth / 100, bannerBottom - uiUnit * uiDivisor, 222, 3);
                }
            }

            if (cursor > 0) {
                if (GameCanvas.leftPressTimer > 0) {
                    GameMidlet.drawSprite(g, GameCanvas.screenWidth - 30 * uiUnit / uiDivisor + (100 - screenSlide) * GameCanvas.screenWidth / 100, bannerBottom - uiUnit * uiDivisor, 222, 18);
                } else {
                    GameMidlet.drawSprite(g, GameCanvas.screenWidth - 30 * uiUnit / uiDivisor + (100 - screenSlide) * GameCanvas.screenWidth / 100, bannerBottom - uiUnit * uiDivisor, 222, 2);
                }
            }
        }
    }

    /**
     * Draws a ground strip across the bottom when showGround is set, then the same speed gauge as
     * drawSpeedGauge, with a differently placed, scaled tutorial arrow.
     */
    public static void drawBottomHud(Graphics g, boolean showGauge) {
        if (GameCanvas.showGround) {
            short y = (short)(GameCanvas.height - GameMidlet.spriteInfo[2333]);

            // Centres sprite 194 horizontally; its width slot is index 2332 and its height slot
            // 2333, which sets y.
            short baseX = (short)((GameCanvas.screenWidth - GameMidlet.spriteInfo[2332]) / 2);

            GameMidlet.drawSprite(g, baseX, y, 194, 0);

            // Fills leftward from one tile before the centre piece until a tile starts at or left
            // of minus one tile width.
            for (short currentX = (short)(baseX - GameMidlet.spriteInfo[2344]); currentX > -GameMidlet.spriteInfo[2344]; currentX -= GameMidlet.spriteInfo[2344]) {
                GameMidlet.drawSprite(g, currentX, y, 195, 0);
            }

            short lowerY = (short)(y + 4 * uiUnit / uiDivisor);

            // The right side starts at the centre piece's right edge and sits 4 units lower than
            // the left side.
            for (short currentX = (short)((GameCanvas.screenWidth + GameMidlet.spriteInfo[2332]) / 2); currentX < GameCanvas.screenWidth; currentX += GameMidlet.spriteInfo[2356]) {
                GameMidlet.drawSprite(g, currentX, lowerY, 196, 0);
            }
        }

        if (showGauge) {
            GameMidlet.drawSprite(g, GameCanvas.screenWidth - GameMidlet.spriteInfo[2296], GameCanvas.height - GameMidlet.spriteInfo[2297], 191, 0);

            short barW = (short)(GameCanvas.boatSpeed * GameMidlet.spriteInfo[2308] / GameCanvas.maxSpeed);

            g.setClip(GameCanvas.screenWidth - GameMidlet.spriteInfo[2296], GameCanvas.height - GameMidlet.spriteInfo[2297], barW, GameMidlet.spriteInfo[2309]);

            Image imgBar = GameMidlet.images[192];

            if (imgBar != null) {
                g.drawImage(imgBar, GameCanvas.screenWidth - GameMidlet.spriteInfo[2296], GameCanvas.height - GameMidlet.spriteInfo[2297], 16 | 4);
            }

            GameMidlet.resetClip(g);

            if (GameCanvas.tutorialStep == 2) {
                // Unlike drawSpeedGauge, the bob scales with timeScale and UI: with timeScale 2,
                // uiUnit 4 and uiDivisor 2 the term is (phase + frameCounter) % 10 * 4 / 4, so 0
                // to 9 pixels, on top of fixed 5- and 10-unit lifts.
                GameMidlet.drawSprite(g, GameCanvas.screenWidth - GameMidlet.spriteInfo[2296] + 20 * uiUnit / uiDivisor, GameCanvas.height - GameMidlet.spriteInfo[2309] - 5 * uiUnit / uiDivisor - (GameCanvas.gaugeArrowPhase + GameCanvas.frameCounter) % (5 * GameCanvas.timeScale) * uiUnit / (GameCanvas.timeScale * uiDivisor) - 10 * uiUnit / uiDivisor, 73, 1);
            }
        }
    }

    /**
     * Draws the menu's bottom decoration: an optional page badge, a left and a right banner of cap
     * plus tiles, the bottom text panel and up/down arrows. screenSlide works as in
     * drawTopBanners, with 100 the resting layout.
     */
    public static void drawBottomPanel(Graphics g, int screenSlide, int value, int badge, int panelHeight, boolean showButtons) {
        int x1 = (GameCanvas.screenWidth - 4 * uiUnit / uiDivisor) * screenSlide / 100;
        int x2 = (GameCanvas.screenWidth - 16 * uiUnit / uiDivisor) * screenSlide / 100;

        // The badge shows only for a non-negative badge value and a page index above zero, and the
        // badge sprite's frame is the page index itself.
        if (badge >= 0 && GameCanvas.pageIndex > 0) {
            GameMidlet.drawSprite(g, GameCanvas.screenWidth - (100 - screenSlide) * GameCanvas.screenWidth / 100 - 2 * uiUnit / uiDivisor - GameMidlet.spriteInfo[2560], GameCanvas.badgeY - GameCanvas.padding - 4 * uiUnit / uiDivisor - GameMidlet.spriteInfo[2561], 213, 0);

            // Centres sprite 75 on sprite 213 by subtracting half of each one's width and height
            // from the badge position.
            GameMidlet.drawSprite(g, GameCanvas.screenWidth - (100 - screenSlide) * GameCanvas.screenWidth / 100 - 2 * uiUnit / uiDivisor - GameMidlet.spriteInfo[2560] / 2 - GameMidlet.spriteInfo[904] / 2, GameCanvas.badgeY - GameCanvas.padding - 4 * uiUnit / uiDivisor - GameMidlet.spriteInfo[2561] / 2 - GameMidlet.spriteInfo[905] / 2, 75, GameCanvas.pageIndex);
        }

        int bannerX = x2 - GameMidlet.spriteInfo[2656];
        // Simplifies to height - panelHeight - padding: the spriteInfo[2657] terms cancel, so the
        // left banner's top sits padding above the panel.
        int bannerY = GameCanvas.height - GameMidlet.spriteInfo[2657] + (GameMidlet.spriteInfo[2657] - panelHeight - GameCanvas.padding);

        GameMidlet.drawSprite(g, bannerX, bannerY, 221, 0);

        // Steps before drawing, as in drawTopBanners, so tiles extend from the cap's left side
        // past the screen's left edge.
        for ( ; bannerX > -GameMidlet.spriteInfo[2632]; ) {
            bannerX -= GameMidlet.spriteInfo[2632];

            GameMidlet.drawSprite(g, bannerX, bannerY, 219, 0);
        }

        bannerX = GameCanvas.screenWidth - x1;
        // Simplifies to height - panelHeight - h220 + h221, where h220 and h221 are the slots read
        // as heights of sprites 220 and 221, so the right banner is offset by their height
        // difference and ignores padding.
        bannerY = GameCanvas.height - GameMidlet.spriteInfo[2645] + (GameMidlet.spriteInfo[2657] - panelHeight);

        GameMidlet.drawSprite(g, bannerX, bannerY, 220, 0);

        bannerX += GameMidlet.spriteInfo[2644];

        for ( ; bannerX < GameCanvas.screenWidth; bannerX += GameMidlet.spriteInfo[2620]) {
            GameMidlet.drawSprite(g, bannerX, bannerY, 218, 0);
        }

        if (GameCanvas.bottomPanel != null) {
            // The bottom panel text slides in from the right as screenSlide rises to 100.
            drawTextLayout(g, GameCanvas.bottomPanel, GameCanvas.bottomPanelX + GameCanvas.screenWidth * (100 - screenSlide) / 100, GameCanvas.bottomPanelY + 1, 16 | 4);
        }

        if (showButtons) {
            // Arrows are centred horizontally, 12 and 6 units above the panel, with pressed frames
            // 16 and 17 while their timers are positive.
            if (GameCanvas.upPressTimer > 0) {
                GameMidlet.drawSprite(g, GameCanvas.screenWidth / 2 + (100 - screenSlide) * GameCanvas.screenWidth / 100, GameCanvas.height - panelHeight - 12 * uiUnit / uiDivisor, 222, 16);
            } else {
                GameMidlet.drawSprite(g, GameCanvas.screenWidth / 2 + (100 - screenSlide) * GameCanvas.screenWidth / 100, GameCanvas.height - panelHeight - 12 * uiUnit / uiDivisor, 222, 0);
            }

            if (GameCanvas.downPressTimer > 0) {
                GameMidlet.drawSprite(g, GameCanvas.screenWidth / 2 + (100 - screenSlide) * GameCanvas.screenWidth / 100, GameCanvas.height - panelHeight - 6 * uiUnit / uiDivisor, 222, 17);
            } else {
                GameMidlet.drawSprite(g, GameCanvas.screenWidth / 2 + (100 - screenSlide) * GameCanvas.screenWidth / 100, GameCanvas.height - panelHeight - 6 * uiUnit / uiDivisor, 222, 1);
            }
        }
    }

    /**
     * Draws a standalone bar like those in drawStatusBars, filled percent * barWidth / 100 and
     * with end cap sprite 198 once percent reaches 100.
     */
    public static void drawProgressBar(Graphics g, int x, int y, int barWidth, int percent) {
        int barX = x;
        int barY = y;
        int barW = barWidth;

        g.setColor(0x382E36);
        g.drawRect(barX, barY, barW, 4 * uiUnit / uiDivisor - 1);

        g.setColor(0x564952);
        g.fillRect(barX + 1, barY + 1, barW, 4 * uiUnit / uiDivisor - 2);

        int capIndex = 0;

        // The fill is not clamped, so callers keep percent within 0..100 to keep the fill inside
        // the bar; barWidth 50 at 37 percent gives 18 pixels.
        int fillW = percent * barW / 100;

        if (percent >= 100) {
            capIndex = 1;
        }

        g.setColor(0xCF4046);
        g.fillRect(barX, barY + 1, fillW, 4 * uiUnit / uiDivisor - 2);

        GameMidlet.drawSprite(g, barX + barW, barY, 197 + capIndex, 1);
    }

    /**
     * Draws a nine-slice box of the given size from sprite spriteId: corner, edge and centre
     * frames are picked per cell, edges are drawn as tiles, and the centre area is filled with one
     * rectangle in a colour chosen by spriteId. The tile size comes from the sprite's width and
     * height slots, which must be non-zero.
     */
    public static void drawTiledBox(Graphics g, int spriteId, int x, int y, int width, int height) {
        int cell = 0;
        int minX = 99999;
        int minY = 99999;
        int maxX = -99999;
        int maxY = -99999;

        // The remainder that does not fill a whole tile; when zero, the short tile is a full tile.
        short lastW = (short)(width % GameMidlet.spriteInfo[spriteId * 12 + 4]);
        short lastH = (short)(height % GameMidlet.spriteInfo[spriteId * 12 + 5]);

        int cols = (short)(width / GameMidlet.spriteInfo[spriteId * 12 + 4]);
        int rows = (short)(height / GameMidlet.spriteInfo[spriteId * 12 + 5]);

        // A remainder adds one column, so cols is the ceiling of width / tile width: width 35 with
        // 10-pixel tiles gives 4 columns with a 5-pixel remainder.
        if (lastW != 0) {
            cols++;
        } else {
            lastW = GameMidlet.spriteInfo[spriteId * 12 + 4];
        }

        if (lastH != 0) {
            rows++;
        } else {
            lastH = GameMidlet.spriteInfo[spriteId * 12 + 5];
        }

        int rowY = y;

        for (int row = 0; row < rows; row++) {
            int colX = x;

            for (int col = 0; col < cols; col++) {
                // frame: low bits pick the column part, 16/32 the row part
                cell = 0;

                // With a single column, col 0 is also the last column, so only right-edge frames
                // are drawn; two columns have no middle.
                if (col > 0 && col < cols - 1) {
                    cell = 1;
                }

                if (col == cols - 1) {
                    cell = 2;
                }

                if (row > 0 && row < rows - 1) {
                    cell += 16;
                }

                if (row == rows - 1) {
                    cell += 32;
                }

                // inner cells are not drawn; their area is filled with a flat colour below
                if (cell == 17) {
                    // Only inner cells (cell 17) extend the fill rectangle; their top-left corners
                    // set minX and minY.
                    if (colX < minX) {
                        minX = colX;
                    }

                    if (rowY < minY) {
                        minY = rowY;
                    }
                } else {
                    GameMidlet.drawSprite(g, colX, rowY, spriteId, cell);
                }

                // The remainder is applied after column 1. For width 35 and tile 10, columns start
                // at x, x+10, x+15 and x+25, so the last ends exactly at x+35 and column 2
                // overlaps column 1.
                if (col != 1) {
                    colX += GameMidlet.spriteInfo[spriteId * 12 + 4];
                } else {
                    colX += lastW;
                }

                // Checked after the step, so maxX is the right edge of the last inner cell.
                if (cell == 17 && colX > maxX) {
                    maxX = colX;
                }
            }

            // Rows use the same rule as columns: the short height is applied after row 1.
            if (row != 1) {
                rowY += GameMidlet.spriteInfo[spriteId * 12 + 5];
            } else {
                rowY += lastH;
            }

            // cell still holds the last column's code, which is 16 to 31 only for middle rows, so
            // maxY becomes the bottom of the last middle row.
            if (cell >= 16 && cell < 32 && rowY > maxY) {
                maxY = rowY;
            }
        }

        // Inner cells exist only with at least three columns and three rows; smaller boxes get no
        // fill.
        if (maxX > minX && maxY > minY) {
            // Only these five sprite ids set a colour; for any other id the fill uses whatever
            // colour the Graphics already has.
            if (spriteId == 123) {
                g.setColor(255, 255, 244);
            }

            if (spriteId == 203) {
                g.setColor(186, 209, 241);
            }

            if (spriteId == 85) {
                g.setColor(138, 192, 238);
            }

            if (spriteId == 90) {
                g.setColor(138, 192, 238);
            }

            if (spriteId == 187) {
                g.setColor(241, 236, 222);
            }

            g.fillRect(minX, minY, maxX - minX, maxY - minY);
        }
    }

    /**
     * Draws horizontal strips of sprite 103 at random heights and spacing, each drawn through its
     * own clip, and redraws new random strips on each call while the game is not paused. The clip
     * is reset at the end either way.
     */
    public static void drawRandomStrips(Graphics g) {
        if (!GameCanvas.paused) {
            int stripH;

            // stripH is assigned at the top of each pass, before the update expression reads it,
            // so the gap to the next strip is random between stripH + height / 10 and height / 4
            // as GameMidlet.randomRange defines it.
            for (int stripY = GameMidlet.randomInt(GameCanvas.height / 4); stripY < GameCanvas.height; stripY += GameMidlet.randomRange(stripH + GameCanvas.height / 10, GameCanvas.height / 4)) {
                stripH = GameMidlet.randomRange(1, GameMidlet.spriteInfo[1241]);

                // Random negative offsets up to one tile shift the tile grid so that each strip
                // shows a different part of the pattern.
                int startX = -GameMidlet.randomInt(GameMidlet.spriteInfo[1240]);
                int startY = -GameMidlet.randomInt(GameMidlet.spriteInfo[1241]);

                g.setClip(0, stripY, GameCanvas.screenWidth, stripH);

                for (int tileX = startX; tileX < GameCanvas.screenWidth; tileX += GameMidlet.spriteInfo[1240]) {
                    // Tiles start near the top of the screen, not at the strip, and the clip set
                    // above discards everything outside the strip.
                    for (int tileY = startY; tileY < stripY + stripH; tileY += GameMidlet.spriteInfo[1241]) {
                        GameMidlet.drawSprite(g, tileX, tileY, 103, 0);
                    }
                }
            }
        }

        GameMidlet.resetClip(g);
    }

    /**
     * Draws a jittered line of dots from the start point toward the end point, spaced about 4
     * units apart along the longer axis. The dots are centred on the line using the slots read as
     * sprite 37's width and height.
     */
    public static void drawDottedLine(Graphics g, int fromX, int fromY, int toX, int toY) {
        int dx = toX - fromX;
        int dy = toY - fromY;

        int length = Math.abs(dx);

        if (Math.abs(dy) > length) {
            length = Math.abs(dy);
        }

        // With default scale the divisor is 8, so a line from (0, 0) to (40, 10) gets 5 dots at x
        // 0, 8, 16, 24, 32 and y 0, 2, 4, 6, 8; the end point itself is never drawn.
        int steps = length / (4 * uiUnit / uiDivisor);

        // Lines shorter than one spacing give zero steps, so the loop, and its division by steps,
        // never runs.
        for (int i = 0; i < steps; i++) {
            int dotX = fromX - GameMidlet.spriteInfo[448] / 2 + i * dx / steps;
            int dotY = fromY - GameMidlet.spriteInfo[449] / 2 + i * dy / steps;

            // Each dot moves randomly by up to about 2 units each way and picks one of three
            // frames at random.
            GameMidlet.drawSprite(g, dotX + GameMidlet.randomInt(4 * (uiUnit / uiDivisor)) - 2 * uiUnit / uiDivisor, dotY + GameMidlet.randomInt(4 * (uiUnit / uiDivisor)) - 2 * uiUnit / uiDivisor, 37, GameMidlet.randomInt(3));
        }
    }

    /**
     * Draws a row of visibleSlots shop slots starting at shopList[firstIndex], with item icons,
     * availability backgrounds and the cursor frame. A scrollable bar is centred and shows left
     * and right arrows when more items lie beyond the visible ones.
     */
    public static void drawItemBar(Graphics g, short y, short firstIndex, short cursor) {
        short offsetX = 0;
        short startX = 0;

        if (GameCanvas.scrollableBar) {
            if (firstIndex > 0) {
                GameMidlet.drawSprite(g, 1, y + 4 * uiUnit / uiDivisor, 193, 2);
            }

            // Centres visibleSlots slots of the slot width between the arrows, whose width is the
            // slot read for sprite 193.
            startX = (short)(GameMidlet.spriteInfo[2320] + (GameCanvas.screenWidth - 2 * GameMidlet.spriteInfo[2320] - GameCanvas.visibleSlots * GameMidlet.spriteInfo[1468]) / 2);
        }

        // The cursor frame is drawn both before and after the slots, so it shows beneath and above
        // the item icons.
        GameMidlet.drawSprite(g, startX + cursor * GameMidlet.spriteInfo[1468], y, 122, 1);

        for (short slot = 0; slot < GameCanvas.visibleSlots; slot++) {
            // firstIndex + visibleSlots - 1 must lie inside shopList; ids 1..20 and 40..43 draw
            // icons, and other ids leave the slot empty.
            short itemId = GameCanvas.shopList[firstIndex + slot];

            if (itemId > 0 && itemId < 21) {
                // Only the low 5 bits of shopStock count; when they are zero, frame 0 of sprite
                // 122 is drawn beneath the icon.
                if ((GameCanvas.shopStock[itemId - 1] & 0x1f) <= 0) {
                    GameMidlet.drawSprite(g, offsetX + startX, y, 122, 0);
                }

                // icon frame: column in the low bits, row from bit 4 up
                GameMidlet.drawSprite(g, offsetX + startX + uiUnit / uiDivisor, y + uiUnit / uiDivisor, 52, (itemId - 1) % 5 | (itemId - 1) / 5 << 4);
            }

            if (itemId >= 40 && itemId <= 43) {
                // Frame 0 goes under items 40 to 43 unless item 41 has buyableCount above zero,
                // item 40 has undoCount above zero, or item 43 has boatChangeLock zero; item 42
                // never gets it.
                if ((itemId != 41 || GameCanvas.buyableCount <= 0) && (itemId != 40 || GameCanvas.undoCount <= 0) && (itemId != 43 || GameCanvas.boatChangeLock != 0) && itemId != 42) {
                    GameMidlet.drawSprite(g, offsetX + startX, y, 122, 0);
                }

                GameMidlet.drawSprite(g, offsetX + startX + uiUnit / uiDivisor, y + uiUnit / uiDivisor, 125, itemId - 40);
            }

            offsetX += GameMidlet.spriteInfo[1468];
        }

        GameMidlet.drawSprite(g, startX + cursor * GameMidlet.spriteInfo[1468], y, 122, 1);

        // The right arrow appears while fewer than visibleSlots items remain after firstIndex.
        if (GameCanvas.scrollableBar && firstIndex < GameCanvas.shopListSize - GameCanvas.visibleSlots) {
            GameMidlet.drawSprite(g, GameCanvas.screenWidth - GameMidlet.spriteInfo[2320] - 1, y + 4 * uiUnit / uiDivisor, 193, 3);
        }
    }

    /**
     * Draws one horizontally scrolling row of track tiles using a wrapping tile array, choosing
     * between two sprites of the active world by tile value. scrollX must be non-negative, or the
     * remainder and the array index go negative.
     */
    public static void drawTrackTiles(Graphics g, int y, int scrollX, int tileWidth, int offset) {
        // With tileWidth 16 and scrollX 37 the shift is 5, so the first tile is tile 2 + offset
        // drawn at x -5.
        short shift = (short)(scrollX % tileWidth);

        // screenWidth / tileWidth + 2 tiles cover the screen plus the partial tiles at both ends.
        for (int i = 0; i <= GameCanvas.screenWidth / tileWidth + 1; i++) {
            // Values 0 to 2 index frames of sprite 154 + 2 * activeWorld; 3 and above index the
            // next sprite from its own base, offset by 3.
            if (GameCanvas.trackTiles[(scrollX / tileWidth + i + offset) % GameCanvas.trackTileCount] < 3) {
                GameMidlet.drawSprite(g, i * tileWidth - shift, y, 154 + GameCanvas.activeWorld * 2, 16710 + GameCanvas.trackTiles[(scrollX / tileWidth + i + offset) % GameCanvas.trackTileCount]);
            } else {
                GameMidlet.drawSprite(g, i * tileWidth - shift, y, 155 + GameCanvas.activeWorld * 2, 16713 + GameCanvas.trackTiles[(scrollX / tileWidth + i + offset) % GameCanvas.trackTileCount] - 3);
            }
        }
    }

    /**
     * Tiles one wave frame across the screen with the same scroll and coverage as drawTrackTiles,
     * reading sprite and frame from frameTable[0][5] and [0][6].
     */
    public static void drawFrontWaves(Graphics g, int scrollX, int y, int tileWidth) {
        short shift = (short)(scrollX % tileWidth);

        for (int i = 0; i <= GameCanvas.screenWidth / tileWidth + 1; i++) {
            GameMidlet.drawSprite(g, i * tileWidth - shift, y, GameCanvas.frameTable[0][5], GameCanvas.frameTable[0][6]);
        }
    }

    /**
     * Same tiling as drawFrontWaves, from frameTable row 1.
     */
    public static void drawMiddleWaves(Graphics g, int scrollX, int y, int tileWidth) {
        short shift = (short)(scrollX % tileWidth);

        for (int i = 0; i <= GameCanvas.screenWidth / tileWidth + 1; i++) {
            GameMidlet.drawSprite(g, i * tileWidth - shift, y, GameCanvas.frameTable[1][5], GameCanvas.frameTable[1][6]);
        }
    }

    /**
     * Same tiling as drawFrontWaves, from frameTable row 2.
     */
    public static void drawBackWaves(Graphics g, int scrollX, int y, int tileWidth) {
        short shift = (short)(scrollX % tileWidth);

        for (int i = 0; i <= GameCanvas.screenWidth / tileWidth + 1; i++) {
            GameMidlet.drawSprite(g, i * tileWidth - shift, y, GameCanvas.frameTable[2][5], GameCanvas.frameTable[2][6]);
        }
    }

    /**
     * Resets the viewport to the full screen and fills a horizontal band in the active world's
     * colour as two rectangles.
     */
    public static void drawFillBand(Graphics g, int top, int bandHeight) {
        GameMidlet.setViewport(g, 0, 0, GameCanvas.screenWidth, GameCanvas.height);

        int color = GameCanvas.bandColors[GameCanvas.activeWorld];

        g.setColor(color);
        // With top 100 and bandHeight 11, the first rectangle covers y 95 to 104 and the second y
        // 105 to 110, so the band ends at top + bandHeight and extends 5 pixels above top.
        g.fillRect(0, top - 5, GameCanvas.screenWidth, bandHeight / 2 + 5);

        g.setColor(color);
        g.fillRect(0, top + bandHeight / 2, GameCanvas.screenWidth, bandHeight / 2 + 1);
    }

    /**
     * Draws a vertical gauge: a frame of sprite 111 built from top, middle and bottom pieces, then
     * the fill sprite 112 built the same way but clipped to its lowest fillHeight pixels, so the
     * fill rises from the bottom.
     */
    public static void drawVerticalGauge(Graphics g, int x, int top, int panelHeight, int fillHeight) {
        GameMidlet.drawSprite(g, x, top, 111, 0);

        int tileY = top + GameMidlet.spriteInfo[1337];

        // The viewport spans only the middle section, so the last middle tile is cut off instead
        // of overlapping the bottom piece.
        GameMidlet.setViewport(g, 0, tileY, GameCanvas.screenWidth, panelHeight - GameMidlet.spriteInfo[1337] * 2);

        for ( ; tileY < top + panelHeight - GameMidlet.spriteInfo[1337]; tileY += GameMidlet.spriteInfo[1337]) {
            GameMidlet.drawSprite(g, x, tileY, 111, 16);
        }

        // Restored before the bottom piece, which lies outside the middle viewport.
        GameMidlet.setViewport(g, 0, 0, GameCanvas.screenWidth, GameCanvas.height);

        GameMidlet.resetClip(g);

        GameMidlet.drawSprite(g, x, top + panelHeight - GameMidlet.spriteInfo[1337], 111, 32);

        // With panelHeight 100 and fillHeight 30, only y from top + 70 to top + 100 stays visible
        // for the fill pieces.
        GameMidlet.setViewport(g, 0, top + (panelHeight - fillHeight), GameCanvas.screenWidth, fillHeight);

        GameMidlet.drawSprite(g, x, top, 112, 0);

        for (int y = top + GameMidlet.spriteInfo[1349]; y < top + panelHeight - GameMidlet.spriteInfo[1349]; y += GameMidlet.spriteInfo[1349]) {
            GameMidlet.drawSprite(g, x, y, 112, 16);
        }

        GameMidlet.drawSprite(g, x, top + panelHeight - GameMidlet.spriteInfo[1349], 112, 32);

        GameMidlet.setViewport(g, 0, 0, GameCanvas.screenWidth, GameCanvas.height);
        GameMidlet.resetClip(g);
    }

    /**
     * Sets the boat's vertical offset and tilt from the wave objects under it. It scans the 100
     * wave entries, takes their positions relative to the player with map wrap, keeps the highest
     * wave in each third of the boat's length, lifts the boat by the middle height and, for
     * three-frame boats, tilts toward the lowest side. Writes boatOffsetY, riderOffset and
     * tiltFrame into GameCanvas for drawPlayerSprite.
     */
    public static void placeBoatOnWaves() {
        short leftHeight = 0;
        short middleHeight = 0;
        short rightHeight = 0;

        for (short i = 0; i < 100; i++) {
            // Entries with height zero or below are skipped.
            if (GameCanvas.waves[i][3] <= 0) {
                continue;
            }

            // Uses the wave's centre: its x plus half the slot read as sprite 63's width, relative
            // to playerX.
            short waveX = (short)((short)(GameCanvas.waves[i][0] + GameMidlet.spriteInfo[760] / 2) - GameCanvas.playerX);

            // Wraps into -mapWidth/2..mapWidth/2 so waves across the map seam count: with mapWidth
            // 1000, 900 becomes -100.
            if (waveX > GameCanvas.mapWidth / 2) {
                waveX -= GameCanvas.mapWidth;
            }

            if (waveX < -GameCanvas.mapWidth / 2) {
                waveX += GameCanvas.mapWidth;
            }

            short waveHeight = GameCanvas.waves[i][3];

            // highest object in the left, middle and right third
            if (waveX > 0 && waveX <= GameCanvas.boatLength / 3 && waveHeight > leftHeight) {
                // With boatLength 60 the thirds are (0, 20], (20, 40] and (40, 60); a wave exactly
                // at 0 counts in none of them.
                leftHeight = waveHeight;
            }

            if (waveX > GameCanvas.boatLength / 3 && waveX <= GameCanvas.boatLength * 2 / 3 && waveHeight > middleHeight) {
                middleHeight = waveHeight;
            }

            if (waveX > GameCanvas.boatLength * 2 / 3 && waveX < GameCanvas.boatLength && waveHeight > rightHeight) {
                rightHeight = waveHeight;
            }
        }

        // Only the middle third lifts the hull, scaled to pixels.
        GameCanvas.boatOffsetY = (short)(-middleHeight * uiUnit / uiDivisor);

        // Left unscaled because drawPlayerSprite multiplies riderAnchorY + riderOffset by uiUnit /
        // uiDivisor itself.
        GameCanvas.riderOffset = (short)(-middleHeight);

        // Tilt is set only when one outer third is strictly lower than both others; otherwise
        // tiltFrame keeps its last value.
        if (GameCanvas.boatFrames == 3) {
            if (leftHeight < middleHeight && leftHeight < rightHeight) {
                if (GameCanvas.direction == 1) {
                    GameCanvas.tiltFrame = 1;
                } else {
                    GameCanvas.tiltFrame = 2;
                }
            }

            if (rightHeight < middleHeight && rightHeight < leftHeight) {
                if (GameCanvas.direction == 1) {
                    GameCanvas.tiltFrame = 2;
                } else {
                    GameCanvas.tiltFrame = 1;
                }
            }
        }

        // Adds a per-boat offset from GameLogic at half the UI scale.
        GameCanvas.boatOffsetY += GameLogic.getBoatOffset(GameCanvas.boatSelection) * uiUnit / (2 * uiDivisor);

        // drawPlayerSprite adds deckHeight / 2 back when it draws the hull, so the two cancel for
        // the hull and the rear part.
        GameCanvas.boatOffsetY -= GameCanvas.deckHeight / 2;
    }

    /**
     * Draws the rival's boat and rider on a track that scrolls at a different rate from the main
     * map. The rival is clipped to a band above horizonY, and the rider frame depends on
     * rivalAnimFrame and an optional special animation.
     */
    public static void drawRival(Graphics gObj) {
        // Maps the camera from map coordinates to track coordinates; mapWidth must be non-zero.
        int parallax = GameCanvas.cameraX * GameCanvas.trackLength / GameCanvas.mapWidth;

        int rivalX = GameCanvas.rivalPos - parallax + GameCanvas.trackLength;

        // Adding trackLength before the remainder keeps it non-negative for any rivalPos -
        // parallax above -trackLength.
        rivalX %= GameCanvas.trackLength;

        int shiftY = 1 * uiUnit / uiDivisor;

        // Moves the rival one track length so it lands on-screen or just off it: with trackLength
        // 600, screen 240 and x 550, it becomes -50.
        if (rivalX < -GameMidlet.spriteInfo[GameCanvas.rivalBoatSprite * 12 + 4]) {
            rivalX += GameCanvas.trackLength;
        }

        if (rivalX > GameCanvas.screenWidth) {
            rivalX -= GameCanvas.trackLength;
        }

        // The viewport spans from 3 boat widths left of the screen to 2 past it, and from 20 units
        // above the boat's top down to the horizon.
        GameMidlet.setViewport(gObj, -3 * GameMidlet.spriteInfo[GameCanvas.rivalBoatSprite * 12 + 4], GameCanvas.horizonY - 20 * uiUnit / uiDivisor - GameMidlet.spriteInfo[GameCanvas.rivalBoatSprite * 12 + 5] + shiftY, GameCanvas.screenWidth + 5 * GameMidlet.spriteInfo[GameCanvas.rivalBoatSprite * 12 + 4], GameMidlet.spriteInfo[GameCanvas.rivalBoatSprite * 12 + 5] + 20 * uiUnit / uiDivisor);

        if (GameCanvas.rivalFacing > 0) {
            GameMidlet.drawSprite(gObj, rivalX, GameCanvas.horizonY - GameMidlet.spriteInfo[GameCanvas.rivalBoatSprite * 12 + 5] + shiftY + GameCanvas.rivalBobY + GameCanvas.rivalBounceY, GameCanvas.rivalBoatSprite, GameCanvas.rivalBoatFrameA);
        } else {
            GameMidlet.drawSprite(gObj, rivalX, GameCanvas.horizonY - GameMidlet.spriteInfo[GameCanvas.rivalBoatSprite * 12 + 5] + shiftY + GameCanvas.rivalBobY + GameCanvas.rivalBounceY, GameCanvas.rivalBoatSprite, GameCanvas.rivalBoatFrameB);
        }

        // The rider's offsets come from rivalRiderOffsets pairs at rivalIndex * 2, or 12 entries
        // further on for the other animation frame.
        if (GameCanvas.rivalAnimFrame == 0) {
            if (GameCanvas.rivalSpecialTimer == 0) {
                GameMidlet.drawSprite(gObj, rivalX + GameCanvas.rivalRiderOffsets[GameCanvas.rivalIndex * 2] * uiUnit / (2 * uiDivisor), GameCanvas.horizonY - GameMidlet.spriteInfo[GameCanvas.rivalBoatSprite * 12 + 5] + shiftY + GameCanvas.rivalBobY + GameCanvas.rivalBounceY + GameCanvas.rivalRiderOffsets[GameCanvas.rivalIndex * 2 + 1] * uiUnit / (2 * uiDivisor), GameCanvas.rivalRiderSprite, GameCanvas.rivalRiderFrameA);
            } else {
                // (length * timeScale - timer) / timeScale counts up as the timer falls: with
                // length 4 and timeScale 2, timer 8 gives 0 and timer 1 gives 3.
                GameMidlet.drawSprite(gObj, rivalX + GameCanvas.rivalRiderOffsets[GameCanvas.rivalIndex * 2] * uiUnit / (2 * uiDivisor), GameCanvas.horizonY - GameMidlet.spriteInfo[GameCanvas.rivalBoatSprite * 12 + 5] + shiftY + GameCanvas.rivalBobY + GameCanvas.rivalBounceY + GameCanvas.rivalRiderOffsets[GameCanvas.rivalIndex * 2 + 1] * uiUnit / (2 * uiDivisor), GameCanvas.rivalRiderSprite, GameCanvas.rivalRiderFrameA + GameCanvas.rivalSpecialFrames[GameCanvas.rivalIndex][(GameCanvas.rivalSpecialLengths[GameCanvas.rivalIndex] * GameCanvas.timeScale - GameCanvas.rivalSpecialTimer) / GameCanvas.timeScale]);
            }
        } else {
            if (GameCanvas.rivalSpecialTimer == 0) {
                GameMidlet.drawSprite(gObj, rivalX + GameCanvas.rivalRiderOffsets[GameCanvas.rivalIndex * 2 + 12] * uiUnit / (2 * uiDivisor), GameCanvas.horizonY - GameMidlet.spriteInfo[GameCanvas.rivalBoatSprite * 12 + 5] + shiftY + GameCanvas.rivalBobY + GameCanvas.rivalBounceY + GameCanvas.rivalRiderOffsets[GameCanvas.rivalIndex * 2 + 13] * uiUnit / (2 * uiDivisor), GameCanvas.rivalRiderSprite, GameCanvas.rivalRiderFrameB);
            } else {
                GameMidlet.drawSprite(gObj, rivalX + GameCanvas.rivalRiderOffsets[GameCanvas.rivalIndex * 2 + 12] * uiUnit / (2 * uiDivisor), GameCanvas.horizonY - GameMidlet.spriteInfo[GameCanvas.rivalBoatSprite * 12 + 5] + shiftY + GameCanvas.rivalBobY + GameCanvas.rivalBounceY + GameCanvas.rivalRiderOffsets[GameCanvas.rivalIndex * 2 + 13] * uiUnit / (2 * uiDivisor), GameCanvas.rivalRiderSprite, GameCanvas.rivalRiderFrameB + GameCanvas.rivalSpecialFrames[GameCanvas.rivalIndex][(GameCanvas.rivalSpecialLengths[GameCanvas.rivalIndex] * GameCanvas.timeScale - GameCanvas.rivalSpecialTimer) / GameCanvas.timeScale]);
            }
        }

        // Restores the full-screen viewport and clip for later drawing.
        GameMidlet.setViewport(gObj, 0, 0, GameCanvas.screenWidth, GameCanvas.height);
        GameMidlet.resetClip(gObj);
    }

    /**
     * Draws the player's boat, rider and held item. Layering follows call order: an optional rear
     * part, rider poses by activeSlot (1 to 9, 10 to 12, 13 and above), weapon and arm overlays,
     * then the hull last. Horizontal positions wrap around the map, and the pose depends on
     * aimSide, gameState 19, reloadTimer, holdTime, shootTimer, attackTimer and hitDelay.
     */
    public static void drawPlayerSprite(Graphics gObj) {
        int mountX;

        if (GameCanvas.direction == 0) {
            // Facing 0 puts the rear part at rearOffsetX; the other facing aligns the right edges
            // of hull sprite 144 + boatSelection and the next sprite, using their width slots, and
            // mirrors the offset.
            mountX = GameCanvas.playerX - GameCanvas.cameraX + GameCanvas.rearOffsetX * uiUnit / (uiDivisor * 2);
        } else {
            mountX = GameCanvas.playerX - GameCanvas.cameraX + GameMidlet.spriteInfo[(144 + GameCanvas.boatSelection) * 12 + 4] - GameMidlet.spriteInfo[(144 + GameCanvas.boatSelection + 1) * 12 + 4] - GameCanvas.rearOffsetX * uiUnit / (uiDivisor * 2);
        }

        if (mountX > GameCanvas.mapWidth / 2) {
            mountX -= GameCanvas.mapWidth;
        }

        if (mountX < -GameCanvas.mapWidth / 2) {
            mountX += GameCanvas.mapWidth;
        }

        // Only boats 0, 4 and 8 have this rear part, and it is drawn before the rider so the rider
        // covers it.
        if (GameCanvas.boatSelection == 0 || GameCanvas.boatSelection == 4 || GameCanvas.boatSelection == 8) {
            GameMidlet.drawSprite(gObj, mountX, GameCanvas.waterLineY + GameCanvas.boatOffsetY + GameCanvas.deckHeight / 2 - GameCanvas.cameraY + uiUnit * GameCanvas.rearOffsetY / (uiDivisor * 2), 144 + GameCanvas.boatSelection + 1, 16650 + GameCanvas.direction * GameCanvas.boatFrames + GameCanvas.tiltFrame);
        }

        // Screen x of the boat, wrapped into half a map width either side of the camera like the
        // other positions in this method.
        int sX = GameCanvas.playerX - GameCanvas.cameraX;

        if (sX > GameCanvas.mapWidth / 2) {
            sX -= GameCanvas.mapWidth;
        }

        if (sX < -GameCanvas.mapWidth / 2) {
            sX += GameCanvas.mapWidth;
        }

        if (GameCanvas.aimSide == 1) {
            if (GameCanvas.gameState != 19 && GameCanvas.activeSlot >= 1 && GameCanvas.activeSlot <= 9) {
                // Dividing by timeScale treats a reload under one step as finished.
                if (GameCanvas.reloadTimer / GameCanvas.timeScale == 0) {
                    // A hold longer than 99 * timeScale ticks shows the charged pose from
                    // frameTable row 11; on this side it wins even while shootTimer runs.
                    if (GameCanvas.holdTime > 99 * GameCanvas.timeScale) {
                        GameMidlet.drawSprite(gObj, sX + GameCanvas.riderAnchorX * uiUnit / uiDivisor, GameCanvas.waterLineY + (GameCanvas.riderAnchorY + GameCanvas.riderOffset + 1) * uiUnit / uiDivisor + GameCanvas.deckHeight / 2 - GameCanvas.cameraY, GameCanvas.frameTable[11][5], GameCanvas.frameTable[11][6]);
                    } else if (GameCanvas.shootTimer != 0) {
                        GameMidlet.drawSprite(gObj, sX + (GameCanvas.riderAnchorX + 0) * uiUnit / uiDivisor, GameCanvas.waterLineY + (GameCanvas.riderAnchorY + GameCanvas.riderOffset) * uiUnit / uiDivisor + GameCanvas.deckHeight / 2 - GameCanvas.cameraY, 31, 16429 + GameCanvas.frameCounter % (2 * GameCanvas.timeScale) / GameCanvas.timeScale);
                    } else {
                        GameMidlet.drawSprite(gObj, sX + (GameCanvas.riderAnchorX + 0) * uiUnit / uiDivisor, GameCanvas.waterLineY + (GameCanvas.riderAnchorY + GameCanvas.riderOffset) * uiUnit / uiDivisor + GameCanvas.deckHeight / 2 - GameCanvas.cameraY, GameCanvas.frameTable[3][5], GameCanvas.frameTable[3][6]);
                    }
                } else if (GameCanvas.activeSlot >= 7 && GameCanvas.activeSlot <= 9) {
                    // While reloading, slots 7 to 9 keep the two-frame pose, toggled every tick
                    // with no timeScale.
                    GameMidlet.drawSprite(gObj, sX + (GameCanvas.riderAnchorX + 0) * uiUnit / uiDivisor, GameCanvas.waterLineY + (GameCanvas.riderAnchorY + GameCanvas.riderOffset) * uiUnit / uiDivisor + GameCanvas.deckHeight / 2 - GameCanvas.cameraY, 31, 16429 + GameCanvas.frameCounter % 2);
                } else {
                    // The other slots show a reload pose whose frame steps as reloadTimer /
                    // timeScale falls.
                    GameMidlet.drawSprite(gObj, sX + (GameCanvas.riderAnchorX + 0) * uiUnit / uiDivisor, GameCanvas.waterLineY + (GameCanvas.riderAnchorY + GameCanvas.riderOffset) * uiUnit / uiDivisor + GameCanvas.deckHeight / 2 - GameCanvas.cameraY, 28, 16411 - GameCanvas.reloadTimer / GameCanvas.timeScale);
                }
            }

            if (GameCanvas.gameState == 19 && GameCanvas.activeSlot >= 1 && GameCanvas.activeSlot <= 9) {
                GameMidlet.drawSprite(gObj, sX + (GameCanvas.riderAnchorX + 0) * uiUnit / uiDivisor, GameCanvas.waterLineY + (GameCanvas.riderAnchorY + GameCanvas.riderOffset) * uiUnit / uiDivisor + GameCanvas.deckHeight / 2 - GameCanvas.cameraY, 28, 16407);
            }
        } else {
            int shiftX = -8;

            if (GameCanvas.gameState != 19 && GameCanvas.activeSlot >= 1 && GameCanvas.activeSlot <= 9) {
                if (GameCanvas.reloadTimer / GameCanvas.timeScale == 0) {
                    // On this side the charged pose also needs shootTimer at zero; a running shot
                    // shows the sprite 31 pose shifted 4 units instead.
                    if (GameCanvas.holdTime > 99 * GameCanvas.timeScale && GameCanvas.shootTimer == 0) {
                        shiftX = 0;

                        GameMidlet.drawSprite(gObj, sX + GameCanvas.riderAnchorX * uiUnit / uiDivisor, GameCanvas.waterLineY + (GameCanvas.riderAnchorY + GameCanvas.riderOffset + 1) * uiUnit / uiDivisor + GameCanvas.deckHeight / 2 - GameCanvas.cameraY, GameCanvas.frameTable[10][5], GameCanvas.frameTable[10][6]);
                    } else if (GameCanvas.shootTimer != 0) {
                        shiftX = 4;

                        GameMidlet.drawSprite(gObj, sX + (GameCanvas.riderAnchorX + 4) * uiUnit / uiDivisor, GameCanvas.waterLineY + (GameCanvas.riderAnchorY + GameCanvas.riderOffset) * uiUnit / uiDivisor + GameCanvas.deckHeight / 2 - GameCanvas.cameraY, 31, 16427 + GameCanvas.frameCounter % (2 * GameCanvas.timeScale) / GameCanvas.timeScale);
                    } else {
                        GameMidlet.drawSprite(gObj, sX + (GameCanvas.riderAnchorX - 8) * uiUnit / uiDivisor, GameCanvas.waterLineY + (GameCanvas.riderAnchorY + GameCanvas.riderOffset) * uiUnit / uiDivisor + GameCanvas.deckHeight / 2 - GameCanvas.cameraY, GameCanvas.frameTable[4][5], GameCanvas.frameTable[4][6]);
                    }
                } else if (GameCanvas.activeSlot >= 7 && GameCanvas.activeSlot <= 9) {
                    shiftX = 4;

                    GameMidlet.drawSprite(gObj, sX + (GameCanvas.riderAnchorX + 4) * uiUnit / uiDivisor, GameCanvas.waterLineY + (GameCanvas.riderAnchorY + GameCanvas.riderOffset) * uiUnit / uiDivisor + GameCanvas.deckHeight / 2 - GameCanvas.cameraY, 31, 16427 + GameCanvas.frameCounter % 2);
                } else {
                    GameMidlet.drawSprite(gObj, sX + (GameCanvas.riderAnchorX - 8) * uiUnit / uiDivisor, GameCanvas.waterLineY + (GameCanvas.riderAnchorY + GameCanvas.riderOffset) * uiUnit / uiDivisor + GameCanvas.deckHeight / 2 - GameCanvas.cameraY, 28, 16405 - GameCanvas.reloadTimer / GameCanvas.timeScale);
                }
            }

            if (GameCanvas.gameState == 19 && GameCanvas.activeSlot >= 1 && GameCanvas.activeSlot <= 9) {
                GameMidlet.drawSprite(gObj, sX + (GameCanvas.riderAnchorX + shiftX) * uiUnit / uiDivisor, GameCanvas.waterLineY + (GameCanvas.riderAnchorY + GameCanvas.riderOffset) * uiUnit / uiDivisor + GameCanvas.deckHeight / 2 - GameCanvas.cameraY, 28, 16401);
            }
        }

        // Slots 10 to 12 draw a swung item, the rider body from frameTable row 8 + rev, and for
        // recoil an extra arm sprite. Draw order sets layering: slots 10 and 11 go under the body,
        // slot 12 over it.
        if (GameCanvas.activeSlot >= 10 && GameCanvas.activeSlot <= 12) {
            int shiftX = 5;

            int rev = 0;

            short swing = 0;

            int recoil = 0;

            short armX = 0;

            short armY = 0;

            // recoil is 2 for slots 10 and 11 while attackTimer is 2 or 3, and for slot 12 on odd
            // attackTimer values.
            if ((GameCanvas.activeSlot == 10 || GameCanvas.activeSlot == 11) && GameCanvas.attackTimer > 1 && GameCanvas.attackTimer < 4 || GameCanvas.activeSlot == 12 && GameCanvas.attackTimer % 2 == 1) {
                recoil = 2;
            }

            // With swingRange 30 the divisor is 11, so charge -25 gives swing 2 and charge 10
            // gives 0; swing selects the item's frame and hitOffsets pair.
            if (GameCanvas.gameState == 19 || GameCanvas.attackTimer > 0) {
                int swingSize = GameCanvas.charge;

                if (swingSize < 0) {
                    swingSize *= -1;
                }

                swing = (short)(swingSize / ((GameCanvas.swingRange + 3) / 3));
            }

            // rev 1 mirrors the pose: each x uses a term k * rev that moves the item to the other
            // side and offsets frames by the mirrored block.
            if (GameCanvas.aimSide == 1) {
                rev = 1;

                shiftX -= 3;
            }

            if (GameCanvas.activeSlot == 10) {
                // With recoil 0 and rev 1 the x offset is shiftX - 16 + 27 = shiftX + 11 units;
                // with rev 0 it is shiftX - 16.
                GameMidlet.drawSprite(gObj, sX + (GameCanvas.riderAnchorX + shiftX - 16 + recoil + (27 - recoil * 2) * rev) * uiUnit / uiDivisor, GameCanvas.waterLineY + (GameCanvas.riderAnchorY + GameCanvas.riderOffset + rev - 4 + recoil) * uiUnit / uiDivisor + GameCanvas.deckHeight / 2 - GameCanvas.cameraY, 32, 16431 + (GameMidlet.spriteInfo[385] * rev + swing));
            }

            if (GameCanvas.activeSlot == 11) {
                GameMidlet.drawSprite(gObj, sX + (GameCanvas.riderAnchorX + shiftX - 15 + recoil + (21 - recoil * 2) * rev) * uiUnit / uiDivisor, GameCanvas.waterLineY + (GameCanvas.riderAnchorY + GameCanvas.riderOffset + rev - 1 + recoil) * uiUnit / uiDivisor + GameCanvas.deckHeight / 2 - GameCanvas.cameraY, 33, 16437 + (GameMidlet.spriteInfo[397] * rev + swing));

                // Target x on the bird row: the rider's position plus up to half a screen scaled
                // by charge / swingRange, plus half the slot read as sprite 30's width.
                int aimX = GameCanvas.playerX - GameCanvas.cameraX + GameCanvas.riderAnchorX * uiUnit / uiDivisor + (short)(GameCanvas.screenWidth / 2 * GameCanvas.charge / GameCanvas.swingRange) + GameMidlet.spriteInfo[364] / 2;

                if (aimX > GameCanvas.mapWidth / 2) {
                    aimX -= GameCanvas.mapWidth;
                }

                if (aimX < -GameCanvas.mapWidth / 2) {
                    aimX += GameCanvas.mapWidth;
                }

                int handX = sX + (GameCanvas.riderAnchorX + shiftX - 6 + recoil + (31 - recoil * 2) * rev) * uiUnit / uiDivisor;
                int handY = GameCanvas.waterLineY + (GameCanvas.riderAnchorY + GameCanvas.riderOffset + rev - 1 + recoil) * uiUnit / uiDivisor + GameCanvas.deckHeight / 2 - GameCanvas.cameraY;

                // hitOffsets holds x, y pairs per swing step, with the mirrored side 6 entries
                // further on, so rev 1 and swing 2 read entries 10 and 11.
                int tipX = handX + GameCanvas.hitOffsets[swing * 2 + rev * 6] * uiUnit / uiDivisor;
                int tipY = handY + GameCanvas.hitOffsets[swing * 2 + rev * 6 + 1] * uiUnit / uiDivisor;

                // The three dotted lines fan toward the target while attackTimer is at least 1 and
                // below 6 * timeScale.
                if (GameCanvas.attackTimer >= 1 && GameCanvas.attackTimer / GameCanvas.timeScale < 6) {
                    drawDottedLine(gObj, tipX, tipY, aimX - 4 * uiUnit / uiDivisor, GameCanvas.birdCruiseY + 8 * uiUnit / uiDivisor);
                    drawDottedLine(gObj, tipX, tipY, aimX + 4 * uiUnit / uiDivisor, GameCanvas.birdCruiseY + 8 * uiUnit / uiDivisor);
                    drawDottedLine(gObj, tipX, tipY, aimX + 0 * uiUnit / uiDivisor, GameCanvas.birdCruiseY + 4 * uiUnit / uiDivisor);
                }

                GameMidlet.drawSprite(gObj, tipX - GameMidlet.spriteInfo[436] / 2, tipY - GameMidlet.spriteInfo[437] / 2, 36, GameCanvas.frameCounter % (2 * GameCanvas.timeScale) / GameCanvas.timeScale);
            }

            // The body is drawn after the slot 10 and 11 items so it covers them; slot 12's item
            // follows and sits on top.
            GameMidlet.drawSprite(gObj, sX + (GameCanvas.riderAnchorX + shiftX) * uiUnit / uiDivisor, GameCanvas.waterLineY + (GameCanvas.riderAnchorY + GameCanvas.riderOffset + rev) * uiUnit / uiDivisor + GameCanvas.deckHeight / 2 - GameCanvas.cameraY, GameCanvas.frameTable[8 + rev][5], GameCanvas.frameTable[8 + rev][6]);

            if (GameCanvas.activeSlot == 12) {
                armX = 1;

                GameMidlet.drawSprite(gObj, sX + (GameCanvas.riderAnchorX + shiftX - 14 + recoil + (20 - recoil * 2) * rev) * uiUnit / uiDivisor, GameCanvas.waterLineY + (GameCanvas.riderAnchorY + GameCanvas.riderOffset + rev - 3 + recoil) * uiUnit / uiDivisor + GameCanvas.deckHeight / 2 - GameCanvas.cameraY, 34, 16443 + (GameMidlet.spriteInfo[409] * rev + swing));
            }

            // During recoil the arm is pulled back further for larger swings: swing 1 moves it 8
            // units back and 5 down, swing 2 13 back and 9 down.
            if (recoil > 0) {
                if (swing == 1) {
                    armX -= 8;

                    armY = 5;
                }

                if (swing == 2) {
                    armX -= 13;

                    armY += 9;
                }

                if (GameCanvas.activeSlot == 10) {
                    GameMidlet.drawSprite(gObj, sX + (GameCanvas.riderAnchorX + shiftX - 11 + armX + (26 - armX * 2) * rev) * uiUnit / uiDivisor, GameCanvas.waterLineY + (GameCanvas.riderAnchorY + GameCanvas.riderOffset + rev - 14 + armY) * uiUnit / uiDivisor + GameCanvas.deckHeight / 2 - GameCanvas.cameraY, 35, 0);
                }

                if (GameCanvas.activeSlot == 12) {
                    GameMidlet.drawSprite(gObj, sX + (GameCanvas.riderAnchorX + shiftX - 10 + armX + (29 - armX * 2) * rev) * uiUnit / uiDivisor, GameCanvas.waterLineY + (GameCanvas.riderAnchorY + GameCanvas.riderOffset + rev - 10 + armY) * uiUnit / uiDivisor + GameCanvas.deckHeight / 2 - GameCanvas.cameraY, 35, 0);
                }
            }
        }

        // Slots 13 and above outside gameState 19: slot 16 and slot 17 use their own sprites, and
        // the others show the body from frameTable row 6 + rev, or the sprite 29 pose while
        // hitDelay is non-zero, plus a held item per slot.
        if (GameCanvas.gameState != 19 && GameCanvas.activeSlot >= 13) {
            int shiftX = 5;

            int rev = 0;

            if (GameCanvas.activeSlot == 16) {
                shiftX -= 3;
            }

            if (GameCanvas.aimSide == 1) {
                rev = 1;

                if (GameCanvas.activeSlot == 16) {
                    shiftX += 4;
                }
            }

            if (GameCanvas.activeSlot == 16) {
                GameMidlet.drawSprite(gObj, sX + (GameCanvas.riderAnchorX + shiftX) * uiUnit / uiDivisor, GameCanvas.waterLineY + (GameCanvas.riderAnchorY + GameCanvas.riderOffset) * uiUnit / uiDivisor + GameCanvas.deckHeight / 2 - GameCanvas.cameraY, 45, 16469 + rev * GameMidlet.spriteInfo[(45 + GameCanvas.activeSlot - 16) * 12 + 1]);
            } else if (GameCanvas.activeSlot == 17) {
                // Slot 17 draws the hull itself between the rider and sprite 46, so sprite 46
                // covers the hull; the final hull draw at the end skips slot 17 for that reason.
                GameMidlet.drawSprite(gObj, sX + (GameCanvas.riderAnchorX + shiftX) * uiUnit / uiDivisor, GameCanvas.waterLineY + (GameCanvas.riderAnchorY + GameCanvas.riderOffset) * uiUnit / uiDivisor + GameCanvas.deckHeight / 2 - GameCanvas.cameraY, 39, 0);

                GameMidlet.drawSprite(gObj, sX, GameCanvas.waterLineY + GameCanvas.boatOffsetY + GameCanvas.deckHeight / 2 - GameCanvas.cameraY, 144 + GameCanvas.boatSelection, 16650 + GameCanvas.direction * GameCanvas.boatFrames + GameCanvas.tiltFrame);

                GameMidlet.drawSprite(gObj, sX + (GameCanvas.riderAnchorX + shiftX) * uiUnit / uiDivisor, GameCanvas.waterLineY + (GameCanvas.riderAnchorY + GameCanvas.riderOffset) * uiUnit / uiDivisor + GameCanvas.deckHeight / 2 - GameCanvas.cameraY + GameMidlet.spriteInfo[557], 46, 0);
            } else {
                // While hitDelay is non-zero, the held-item overlays below are skipped for every
                // slot except 14.
                if (GameCanvas.hitDelay == 0) {
                    GameMidlet.drawSprite(gObj, sX + (GameCanvas.riderAnchorX + shiftX) * uiUnit / uiDivisor, GameCanvas.waterLineY + (GameCanvas.riderAnchorY + GameCanvas.riderOffset) * uiUnit / uiDivisor + GameCanvas.deckHeight / 2 - GameCanvas.cameraY, GameCanvas.frameTable[6 + rev][5], GameCanvas.frameTable[6 + rev][6]);
                } else {
                    GameMidlet.drawSprite(gObj, sX + (GameCanvas.riderAnchorX + shiftX) * uiUnit / uiDivisor, GameCanvas.waterLineY + (GameCanvas.riderAnchorY + GameCanvas.riderOffset) * uiUnit / uiDivisor + GameCanvas.deckHeight / 2 - GameCanvas.cameraY, 29, 16414 + rev * GameMidlet.spriteInfo[349]);
                }

                if (GameCanvas.activeSlot == 13 && GameCanvas.hitDelay == 0) {
                    shiftX += 2;
                    GameMidlet.drawSprite(gObj, sX + (GameCanvas.riderAnchorX + shiftX) * uiUnit / uiDivisor, GameCanvas.waterLineY + (GameCanvas.riderAnchorY + GameCanvas.riderOffset - 5) * uiUnit / uiDivisor + GameCanvas.deckHeight / 2 - GameCanvas.cameraY, 42, GameCanvas.frameCounter % (3 * GameCanvas.timeScale) / GameCanvas.timeScale);
                }

                if (GameCanvas.activeSlot == 18 && GameCanvas.hitDelay == 0) {
                    shiftX += 5;
                    GameMidlet.drawSprite(gObj, sX + (GameCanvas.riderAnchorX + shiftX) * uiUnit / uiDivisor, GameCanvas.waterLineY + (GameCanvas.riderAnchorY + GameCanvas.riderOffset + 9) * uiUnit / uiDivisor + GameCanvas.deckHeight / 2 - GameCanvas.cameraY, 47, 0);
                }

                if (GameCanvas.activeSlot == 15 && GameCanvas.hitDelay == 0) {
                    shiftX += 3;
                    GameMidlet.drawSprite(gObj, sX + (GameCanvas.riderAnchorX + shiftX) * uiUnit / uiDivisor, GameCanvas.waterLineY + (GameCanvas.riderAnchorY + GameCanvas.riderOffset + 10) * uiUnit / uiDivisor + GameCanvas.deckHeight / 2 - GameCanvas.cameraY, 44, 0);
                }

                if (GameCanvas.activeSlot == 19 && GameCanvas.hitDelay == 0) {
                    shiftX--;
                    GameMidlet.drawSprite(gObj, sX + (GameCanvas.riderAnchorX + shiftX) * uiUnit / uiDivisor, GameCanvas.waterLineY + (GameCanvas.riderAnchorY + GameCanvas.riderOffset + 6) * uiUnit / uiDivisor + GameCanvas.deckHeight / 2 - GameCanvas.cameraY, 48, 0);
                }

                if (GameCanvas.activeSlot == 14 && GameCanvas.hitDelay == 0) {
                    if (GameCanvas.direction == 1) {
                        GameMidlet.drawSprite(gObj, sX + (GameCanvas.riderAnchorX + shiftX) * uiUnit / uiDivisor, GameCanvas.waterLineY + (GameCanvas.riderAnchorY + GameCanvas.riderOffset + 10) * uiUnit / uiDivisor + GameCanvas.deckHeight / 2 - GameCanvas.cameraY, 43, 16465);
                    }

                    if (GameCanvas.direction == 0) {
                        GameMidlet.drawSprite(gObj, sX + (GameCanvas.riderAnchorX + shiftX) * uiUnit / uiDivisor, GameCanvas.waterLineY + (GameCanvas.riderAnchorY + GameCanvas.riderOffset + 10) * uiUnit / uiDivisor + GameCanvas.deckHeight / 2 - GameCanvas.cameraY, 43, 16461);
                    }
                }

                if (GameCanvas.activeSlot == 20 && GameCanvas.hitDelay == 0) {
                    if (GameCanvas.direction == 1) {
                        shiftX -= 4;
                        GameMidlet.drawSprite(gObj, sX + (GameCanvas.riderAnchorX + shiftX) * uiUnit / uiDivisor, GameCanvas.waterLineY + (GameCanvas.riderAnchorY + GameCanvas.riderOffset + 16) * uiUnit / uiDivisor + GameCanvas.deckHeight / 2 - GameCanvas.cameraY, 49, 16475 + GameCanvas.frameCounter % (3 * GameCanvas.timeScale) / GameCanvas.timeScale);
                    } else {
                        shiftX -= 4;
                        GameMidlet.drawSprite(gObj, sX + (GameCanvas.riderAnchorX + shiftX) * uiUnit / uiDivisor, GameCanvas.waterLineY + (GameCanvas.riderAnchorY + GameCanvas.riderOffset + 16) * uiUnit / uiDivisor + GameCanvas.deckHeight / 2 - GameCanvas.cameraY, 49, 16478 + GameCanvas.frameCounter % (3 * GameCanvas.timeScale) / GameCanvas.timeScale);
                    }
                }
            }
        }

        // The same slot set in gameState 19 uses another body frame; slot 14's item is drawn
        // regardless of hitDelay here.
        if (GameCanvas.gameState == 19 && GameCanvas.activeSlot >= 13) {
            int shiftX = 5;

            int rev = 0;

            if (GameCanvas.activeSlot == 16) {
                shiftX -= 3;
            }

            if (GameCanvas.aimSide == 1) {
                rev = 1;

                if (GameCanvas.activeSlot == 16) {
                    shiftX += 4;
                }
            }

            if (GameCanvas.activeSlot == 16) {
                // charge % 2 alternates between two adjacent frames as charge changes.
                GameMidlet.drawSprite(gObj, sX + (GameCanvas.riderAnchorX + shiftX) * uiUnit / uiDivisor, GameCanvas.waterLineY + (GameCanvas.riderAnchorY + GameCanvas.riderOffset) * uiUnit / uiDivisor + GameCanvas.deckHeight / 2 - GameCanvas.cameraY, 45, 16470 + rev * GameMidlet.spriteInfo[541] + GameCanvas.charge % 2);
            } else if (GameCanvas.activeSlot == 17) {
                GameMidlet.drawSprite(gObj, sX + (GameCanvas.riderAnchorX + shiftX) * uiUnit / uiDivisor, GameCanvas.waterLineY + (GameCanvas.riderAnchorY + GameCanvas.riderOffset) * uiUnit / uiDivisor + GameCanvas.deckHeight / 2 - GameCanvas.cameraY, 39, 0);

                GameMidlet.drawSprite(gObj, sX, GameCanvas.waterLineY + GameCanvas.boatOffsetY + GameCanvas.deckHeight / 2 - GameCanvas.cameraY, 144 + GameCanvas.boatSelection, 16650 + GameCanvas.direction * GameCanvas.boatFrames + GameCanvas.tiltFrame);
            } else {
                GameMidlet.drawSprite(gObj, sX + (GameCanvas.riderAnchorX + shiftX) * uiUnit / uiDivisor, GameCanvas.waterLineY + (GameCanvas.riderAnchorY + GameCanvas.riderOffset) * uiUnit / uiDivisor + GameCanvas.deckHeight / 2 - GameCanvas.cameraY, 29, 16413 + rev * GameMidlet.spriteInfo[349]);

                if (GameCanvas.activeSlot == 13) {
                    shiftX += 2;
                    GameMidlet.drawSprite(gObj, sX + (GameCanvas.riderAnchorX + shiftX) * uiUnit / uiDivisor, GameCanvas.waterLineY + (GameCanvas.riderAnchorY + GameCanvas.riderOffset - 5) * uiUnit / uiDivisor + GameCanvas.deckHeight / 2 - GameCanvas.cameraY, 42, GameCanvas.frameCounter % (3 * GameCanvas.timeScale) / GameCanvas.timeScale);
                }

                if (GameCanvas.activeSlot == 20) {
                    if (GameCanvas.direction == 1) {
                        shiftX -= 4;
                        GameMidlet.drawSprite(gObj, sX + (GameCanvas.riderAnchorX + shiftX) * uiUnit / uiDivisor, GameCanvas.waterLineY + (GameCanvas.riderAnchorY + GameCanvas.riderOffset + 16) * uiUnit / uiDivisor + GameCanvas.deckHeight / 2 - GameCanvas.cameraY, 49, 16475 + GameCanvas.frameCounter % (3 * GameCanvas.timeScale) / GameCanvas.timeScale);
                    } else {
                        shiftX -= 4;
                        GameMidlet.drawSprite(gObj, sX + (GameCanvas.riderAnchorX + shiftX) * uiUnit / uiDivisor, GameCanvas.waterLineY + (GameCanvas.riderAnchorY + GameCanvas.riderOffset + 16) * uiUnit / uiDivisor + GameCanvas.deckHeight / 2 - GameCanvas.cameraY, 49, 16478 + GameCanvas.frameCounter % (3 * GameCanvas.timeScale) / GameCanvas.timeScale);
                    }
                }

                if (GameCanvas.activeSlot == 14) {
                    if (GameCanvas.direction == 1) {
                        GameMidlet.drawSprite(gObj, sX + (GameCanvas.riderAnchorX + shiftX) * uiUnit / uiDivisor, GameCanvas.waterLineY + (GameCanvas.riderAnchorY + GameCanvas.riderOffset + 10) * uiUnit / uiDivisor + GameCanvas.deckHeight / 2 - GameCanvas.cameraY, 43, 16465);
                    } else {
                        GameMidlet.drawSprite(gObj, sX + (GameCanvas.riderAnchorX + shiftX) * uiUnit / uiDivisor, GameCanvas.waterLineY + (GameCanvas.riderAnchorY + GameCanvas.riderOffset + 10) * uiUnit / uiDivisor + GameCanvas.deckHeight / 2 - GameCanvas.cameraY, 43, 16461);
                    }
                }

                if (GameCanvas.activeSlot == 15 && GameCanvas.hitDelay == 0) {
                    shiftX += 2;
                    GameMidlet.drawSprite(gObj, sX + (GameCanvas.riderAnchorX + shiftX) * uiUnit / uiDivisor, GameCanvas.waterLineY + (GameCanvas.riderAnchorY + GameCanvas.riderOffset + 10) * uiUnit / uiDivisor + GameCanvas.deckHeight / 2 - GameCanvas.cameraY, 44, 0);
                }

                if (GameCanvas.activeSlot == 19 && GameCanvas.hitDelay == 0) {
                    shiftX--;
                    GameMidlet.drawSprite(gObj, sX + (GameCanvas.riderAnchorX + shiftX) * uiUnit / uiDivisor, GameCanvas.waterLineY + (GameCanvas.riderAnchorY + GameCanvas.riderOffset + 6) * uiUnit / uiDivisor + GameCanvas.deckHeight / 2 - GameCanvas.cameraY, 48, 0);
                }

                if (GameCanvas.activeSlot == 18 && GameCanvas.hitDelay == 0) {
                    shiftX += 4;
                    GameMidlet.drawSprite(gObj, sX + (GameCanvas.riderAnchorX + shiftX) * uiUnit / uiDivisor, GameCanvas.waterLineY + (GameCanvas.riderAnchorY + GameCanvas.riderOffset + 9) * uiUnit / uiDivisor + GameCanvas.deckHeight / 2 - GameCanvas.cameraY, 47, 0);
                }
            }
        }

        // The hull is drawn last so it covers the rider's lower part.
        if (GameCanvas.activeSlot != 17) {
            GameMidlet.drawSprite(gObj, sX, GameCanvas.waterLineY + GameCanvas.boatOffsetY + GameCanvas.deckHeight / 2 - GameCanvas.cameraY, 144 + GameCanvas.boatSelection, 16650 + GameCanvas.direction * GameCanvas.boatFrames + GameCanvas.tiltFrame);
        }
    }

    /**
     * Draws each live creature among the first fishCount entries: its animation frame, mirrored by
     * heading, a health bar when it has health, and a flashing icon above it. Entries with [8]
     * equal to 7 draw one fixed frame instead.
     */
    public static void drawFish(Graphics gObj) {
        for (int fish = 0; fish < GameCanvas.fishCount; fish++) {
            // [4] holds the sprite offset plus one; zero marks an empty entry.
            if (GameCanvas.creatures[fish][4] > 0) {
                short sprite = (short)(GameCanvas.creatures[fish][4] - 1);

                // Counters 6 and 8 map to source frames 3 and 4, which are both drawn as frame 3;
                // counter 5 becomes frame 4.
                int frame = (short)(GameCanvas.creatures[fish][7] / GameCanvas.timeScale);

                if (frame == 3 || frame == 4) frame = 3;

                if (frame == 5) frame = 4;

                // mirrored frames for the other heading
                if ((frame < 3) && (GameCanvas.creatures[fish][5] > 0)) {
                    // Frames 0 to 2 take the mirrored set when [5] is positive, frames 3 and 4
                    // when it is negative; counter 8 with timeScale 2 and [5] -1 gives frame 9.
                    frame += 6;
                } else {
                    if ((frame >= 3) && (GameCanvas.creatures[fish][5] < 0)) {
                        frame += 6;
                    }
                }

                int fishX = (short)(GameCanvas.creatures[fish][0] - GameCanvas.cameraX);

                if (fishX > GameCanvas.mapWidth / 2) {
                    fishX -= GameCanvas.mapWidth;
                }

                if (fishX < -GameCanvas.mapWidth / 2) {
                    fishX += GameCanvas.mapWidth;
                }

                if (GameCanvas.creatures[fish][8] != 7) {
                    GameMidlet.drawSprite(gObj, fishX, GameCanvas.creatures[fish][1] + GameCanvas.surfaceY, 133 + sprite, 16518 + frame);

                    if (GameCanvas.creatures[fish][11] > 0) {
                        short hpWidth = GameMidlet.spriteInfo[(133 + sprite) * 12 + 4];

                        // Bar height is a quarter of the fish sprite's width but at least 4
                        // pixels.
                        int hpHeight = hpWidth / 4;

                        if (hpHeight < 4) {
                            hpHeight = 4;
                        }

                        // A 32-pixel-wide fish with health 3 of 8 gets a 12-pixel red fill;
                        // getGoalFishHealth must return non-zero.
                        int fillW = GameCanvas.creatures[fish][11] * hpWidth / GameLogic.getGoalFishHealth();

                        // Dark red back, bright red fill, then a white outline over both, 2 units
                        // above the fish.
                        gObj.setColor(0x800000);
                        gObj.fillRect(fishX, GameCanvas.creatures[fish][1] + GameCanvas.surfaceY - (hpHeight + 2 * uiUnit / uiDivisor), hpWidth, hpHeight);

                        gObj.setColor(0xFC0000);
                        gObj.fillRect(fishX, GameCanvas.creatures[fish][1] + GameCanvas.surfaceY - (hpHeight + 2 * uiUnit / uiDivisor), fillW, hpHeight);

                        gObj.setColor(0xFFFFFF);
                        gObj.drawRect(fishX, GameCanvas.creatures[fish][1] + GameCanvas.surfaceY - (hpHeight + 2 * uiUnit / uiDivisor), hpWidth, hpHeight);
                    }

                    int icon = GameCanvas.creatures[fish][10];

                    // Each fish flashes its icon on a 20-tick cycle offset by its index, staying
                    // visible for 2 + icon ticks, so higher icon values show longer.
                    if ((icon > 0) && ((GameCanvas.frameCounter + fish) % 20 >= 0) && ((GameCanvas.frameCounter + fish) % 20 < 2 + icon)) {
                        icon--;
                        // The frame is the cycle position, 0 to icon + 1 while visible, and the
                        // icon sits just above the fish.
                        GameMidlet.drawSprite(gObj, fishX, GameCanvas.creatures[fish][1] + GameCanvas.surfaceY - GameMidlet.spriteInfo[(50 + icon) * 12 + 5], 50 + icon, (fish + GameCanvas.frameCounter) % 20);
                    }
                } else {
                    GameMidlet.drawSprite(gObj, fishX, GameCanvas.creatures[fish][1] + GameCanvas.surfaceY, 133 + sprite, 16523);
                }
            }
        }
    }

    /**
     * Outside the bonus game, draws each active bird by state with its facing, plus anything it
     * carries. In the bonus game draws only the falling drop on the track's scale and a bird fixed
     * at the screen centre.
     */
    public static void drawBirds(Graphics gObj) {
        if (!GameCanvas.bonusGame) {
            for (int bird = 0; bird < GameCanvas.birdCount; bird++) {
                // Birds with [7] at 1 or below are skipped.
                if (GameCanvas.birds[bird][7] <= 1) {
                    continue;
                }

                int facing = 0;

                int sX = (short)(GameCanvas.birds[bird][0] - GameCanvas.cameraX);

                // A positive [2] selects the second facing, which moves frames by 3 when flying
                // and by 2 when diving or climbing.
                if (GameCanvas.birds[bird][2] > 0) {
                    facing = 1;
                }

                if (sX > GameCanvas.mapWidth / 2) {
                    sX -= GameCanvas.mapWidth;
                }

                if (sX < -GameCanvas.mapWidth / 2) {
                    sX += GameCanvas.mapWidth;
                }

                if (GameCanvas.birds[bird][9] == 0) {
                    GameMidlet.drawSprite(gObj, sX, GameCanvas.birds[bird][1], GameCanvas.birdSprite, 16838 + facing * 3 + GameCanvas.elapsedTime % (3 * GameCanvas.timeScale) / GameCanvas.timeScale);
                } else {
                    if (GameCanvas.birds[bird][9] == 1) {
                        GameMidlet.drawSprite(gObj, sX, GameCanvas.birds[bird][1], GameCanvas.birdDiveSprite, 16874 + facing * 2 + GameCanvas.frameCounter % (2 * GameCanvas.timeScale) / GameCanvas.timeScale);
                    } else {
                        if (GameCanvas.birds[bird][9] == 2) {
                            GameMidlet.drawSprite(gObj, sX, GameCanvas.birds[bird][1], GameCanvas.birdClimbSprite, 16898 + facing * 2 + GameCanvas.frameCounter % (2 * GameCanvas.timeScale) / GameCanvas.timeScale);
                        }
                    }
                }

                // State 3 is tested separately from the chain above, after it.
                if (GameCanvas.birds[bird][9] == 3) {
                    GameMidlet.drawSprite(gObj, sX, GameCanvas.birds[bird][1], GameCanvas.birdFallSprite, 0);
                }

                if (GameCanvas.birds[bird][10] != 0) {
                    // A carried value of 64 draws sprite 40; other values draw fish sprite 133 +
                    // value - 1, centred under the bird by half the width difference.
                    if (GameCanvas.birds[bird][10] == 64) {
                        GameMidlet.drawSprite(gObj, sX, GameCanvas.birds[bird][1], 40, 16455);
                    } else {
                        GameMidlet.drawSprite(gObj, sX + (GameMidlet.spriteInfo[GameCanvas.birdSprite * 12 + 4] - GameMidlet.spriteInfo[(133 + GameCanvas.birds[bird][10] - 1) * 12 + 4]) / 2, GameCanvas.birds[bird][1], 133 + GameCanvas.birds[bird][10] - 1, 16523);
                    }
                }
            }
        } else {
            if (GameCanvas.dropY > 0) {
                // The drop uses the same map-to-track scaling as drawRival, then wraps into half a
                // track either side.
                int dropScreenX = (short)(GameCanvas.dropStartX - GameCanvas.cameraX * GameCanvas.trackLength / GameCanvas.mapWidth);

                if (dropScreenX > GameCanvas.trackLength / 2) {
                    dropScreenX -= GameCanvas.trackLength;
                }

                if (dropScreenX < -GameCanvas.trackLength / 2) {
                    dropScreenX += GameCanvas.trackLength;
                }

                GameMidlet.drawSprite(gObj, dropScreenX - GameMidlet.spriteInfo[1000] / 2, GameCanvas.dropY - GameMidlet.spriteInfo[1001] / 2, 83, 0);
            }

            int facing = 0;

            if (GameCanvas.direction == 1) {
                facing = 1;
            }

            GameMidlet.drawSprite(gObj, GameCanvas.screenWidth / 2, GameCanvas.birdCruiseY - 16 * uiUnit / uiDivisor, GameCanvas.birdSprite, 16838 + facing * 3 + GameCanvas.elapsedTime % (3 * GameCanvas.timeScale) / GameCanvas.timeScale);
        }
    }

    /**
     * Draws one row of terrain objects from floorTiles, scrolled by tileScroll, including chests
     * that can open and show a rising reward or slide in and out. Only the low 4 bits of each
     * floor value pick the object.
     */
    public static void drawTerrain(Graphics g, int scrollX) {
        // Columns -1 to screenWidth / tileWidth + 2 cover partial tiles at both edges.
        for (int col = -1; col <= GameCanvas.screenWidth / GameCanvas.tileWidth + 2; col++) {
            // Adding rowWidth keeps the index non-negative for column -1 when scrollX / tileWidth
            // is 0; scrollX must not be negative.
            short tile = (short)(GameCanvas.floorTiles[(scrollX / GameCanvas.tileWidth + col + GameCanvas.rowWidth) % GameCanvas.rowWidth] & 0xf);

            if (tile >= 1 && tile <= 5) {
                // Objects sit on terrainY + half the cell height, offset horizontally by half the
                // difference between cell width and sprite width.
                GameMidlet.drawSprite(g, col * GameMidlet.spriteInfo[172] - GameCanvas.tileScroll - (GameMidlet.spriteInfo[172] - GameMidlet.spriteInfo[(15 + tile - 1) * 12 + 4]) / 2, GameCanvas.terrainY + GameMidlet.spriteInfo[173] / 2 - GameMidlet.spriteInfo[(15 + tile - 1) * 12 + 5], 15 + tile - 1, 0);
            }

            if (tile >= 12 && tile <= 13) {
                GameMidlet.drawSprite(g, col * GameMidlet.spriteInfo[172] - GameCanvas.tileScroll - (GameMidlet.spriteInfo[172] - GameMidlet.spriteInfo[(24 + tile - 12) * 12 + 4]) / 2, GameCanvas.terrainY + GameMidlet.spriteInfo[173] / 2 - GameMidlet.spriteInfo[(24 + tile - 12) * 12 + 5], 24 + tile - 12, 0);
            }

            if (tile >= 14 && tile <= 15 && !GameCanvas.hideChests) {
                short row;

                // find the target entry placed on this tile
                for (row = 0; GameCanvas.chests[row][0] != (scrollX / GameCanvas.tileWidth + col + GameCanvas.rowWidth) % GameCanvas.rowWidth; row++) {
                }

                // The search above needs an entry for this column, since it has no bound. States
                // 1, 4 and 5 take the sliding path; the others draw the chest in place.
                if (GameCanvas.chests[row][2] != 1 && GameCanvas.chests[row][2] != 4 && GameCanvas.chests[row][2] != 5) {
                    GameMidlet.drawSprite(g, col * GameMidlet.spriteInfo[172] - GameCanvas.tileScroll + (GameMidlet.spriteInfo[172] - GameMidlet.spriteInfo[316]) / 2, GameCanvas.terrainY + GameMidlet.spriteInfo[173] / 2 - GameMidlet.spriteInfo[317], 26, 16395 + tile - 14);

                    if (GameCanvas.tutorialStep == 19) {
                        // With timeScale 2 and default scale the arrow rises (12 - frameCounter %
                        // 10) * 8 / 4 pixels, 6 to 24, above the chest.
                        GameMidlet.drawSprite(g, col * GameMidlet.spriteInfo[172] - GameCanvas.tileScroll + (GameMidlet.spriteInfo[172] - GameMidlet.spriteInfo[880]) / 2, GameCanvas.terrainY + GameMidlet.spriteInfo[173] / 2 - GameMidlet.spriteInfo[317] - GameMidlet.spriteInfo[881] - (6 * GameCanvas.timeScale - GameCanvas.frameCounter % (5 * GameCanvas.timeScale)) * uiUnit * 2 / (uiDivisor * GameCanvas.timeScale), 73, 1);
                    }

                    // A reward in state 3 blinks, drawn on even ticks only, once [1] falls to 20 *
                    // timeScale or below.
                    if (GameCanvas.chests[row][2] == 3 && (GameCanvas.chests[row][1] > 20 * GameCanvas.timeScale || GameCanvas.frameCounter % 2 == 0)) {
                        // Rise grows as [1] falls from 100 * timeScale and is capped at maxRise:
                        // with timeScale 2 and default scale, [1] 150 gives (200 - 150) * 4 / 4 =
                        // 50 pixels.
                        short rise = (short)((100 * GameCanvas.timeScale - GameCanvas.chests[row][1]) * uiUnit / (uiDivisor * GameCanvas.timeScale));

                        if (rise > GameCanvas.maxRise) {
                            rise = GameCanvas.maxRise;
                        }

                        GameMidlet.drawSprite(g, col * GameMidlet.spriteInfo[172] - GameCanvas.tileScroll + (GameMidlet.spriteInfo[172] - GameMidlet.spriteInfo[652]) / 2, GameCanvas.terrainY + GameMidlet.spriteInfo[173] / 2 - GameMidlet.spriteInfo[653] - rise, GameCanvas.frameTable[17][5], GameCanvas.frameTable[17][6]);

                        // below 1000 a number, below 2000 an item icon, else a sprite
                        if (GameCanvas.chests[row][3] < 1000) {
                            // Values below 1000 show as a number, centred on the reward sprite.
                            short label = GameCanvas.chests[row][3];

                            GameMidlet.drawText(g, col * GameMidlet.spriteInfo[172] - GameCanvas.tileScroll + (GameMidlet.spriteInfo[172] - GameMidlet.spriteInfo[652]) / 2 + GameMidlet.spriteInfo[652] / 2, GameCanvas.terrainY + GameMidlet.spriteInfo[173] / 2 - GameMidlet.spriteInfo[653] - rise - (GameMidlet.spriteInfo[917] - GameMidlet.spriteInfo[653]) / 2, "" + label, 99, 1, 76, 0, 0);
                        } else if (GameCanvas.chests[row][3] < 2000) {
                            // Item 7 (value 1007) gives frame 6 % 5 + 6 / 5 * 16 = 17, the same
                            // frame drawItemBar uses.
                            short itemId = (short)(GameCanvas.chests[row][3] - 1000);
                            short frame = (short)((itemId - 1) % 5 + (itemId - 1) / 5 * 16);

                            GameMidlet.drawSprite(g, col * GameMidlet.spriteInfo[172] - GameCanvas.tileScroll + (GameMidlet.spriteInfo[172] - GameMidlet.spriteInfo[652]) / 2 - (GameMidlet.spriteInfo[628] - GameMidlet.spriteInfo[652]) / 2, GameCanvas.terrainY + GameMidlet.spriteInfo[173] / 2 - GameMidlet.spriteInfo[653] - rise - (GameMidlet.spriteInfo[629] - GameMidlet.spriteInfo[653]) / 2, 52, frame);
                        } else if (GameCanvas.chests[row][3] >= 2000) {
                            GameMidlet.drawSprite(g, col * GameMidlet.spriteInfo[172] - GameCanvas.tileScroll + (GameMidlet.spriteInfo[172] - GameMidlet.spriteInfo[652]) / 2 - (GameMidlet.spriteInfo[(55 + GameCanvas.chests[row][3] - 2000) * 12 + 4] - GameMidlet.spriteInfo[652]) / 2, GameCanvas.terrainY + GameMidlet.spriteInfo[173] / 2 - GameMidlet.spriteInfo[653] - rise - (GameMidlet.spriteInfo[(55 + GameCanvas.chests[row][3] - 2000) * 12 + 5] - GameMidlet.spriteInfo[653]) / 2, 55 + GameCanvas.chests[row][3] - 2000, 0);
                        }
                    }
                } else {
                    // Slide distance grows with [1]; states 4 and 5 count it down from 16 units,
                    // so they move the other way.
                    short rise = (short)(GameCanvas.chests[row][1] * uiUnit / (uiDivisor * GameCanvas.timeScale));

                    if (GameCanvas.chests[row][2] == 4 || GameCanvas.chests[row][2] == 5) {
                        rise = (short)(16 * uiUnit / uiDivisor - rise);
                    }

                    // clipRect narrows the current clip to the chest's cell, hiding the part that
                    // slides out; resetClip below undoes it.
                    g.clipRect(col * GameMidlet.spriteInfo[172] - GameCanvas.tileScroll + (GameMidlet.spriteInfo[172] - GameMidlet.spriteInfo[316]) / 2, GameCanvas.terrainY + GameMidlet.spriteInfo[173] / 2 - GameMidlet.spriteInfo[317], GameMidlet.spriteInfo[316], GameMidlet.spriteInfo[317]);

                    GameMidlet.drawSprite(g, col * GameMidlet.spriteInfo[172] - GameCanvas.tileScroll + (GameMidlet.spriteInfo[172] - GameMidlet.spriteInfo[316]) / 2, GameCanvas.terrainY + GameMidlet.spriteInfo[173] / 2 - GameMidlet.spriteInfo[317] + rise, 26, 16395 + tile - 14);

                    GameMidlet.resetClip(g);
                }
            }

            if (tile >= 6 && tile <= 11) {
                GameMidlet.drawSprite(g, col * GameMidlet.spriteInfo[172] - GameCanvas.tileScroll - (GameMidlet.spriteInfo[172] - GameMidlet.spriteInfo[(18 + tile - 6) * 12 + 4]) / 2, GameCanvas.terrainY + GameMidlet.spriteInfo[173] / 2 - GameMidlet.spriteInfo[(18 + tile - 6) * 12 + 5], 18 + tile - 6, 0);
            }
        }
    }

    /**
     * Draws the fishing line from the rider to the hook as a thick dark line with a lighter
     * centre, then the hook sprite. The first call with the hook at or below waterLineY sets
     * hookSplashed and adds a splash.
     */
    public static void drawHookLine(Graphics gObj) {
        int lineX = GameCanvas.playerX - GameCanvas.cameraX;

        if (lineX > GameCanvas.mapWidth / 2) {
            lineX -= GameCanvas.mapWidth;
        }

        if (lineX < -GameCanvas.mapWidth / 2) {
            lineX += GameCanvas.mapWidth;
        }

        gObj.setColor(0x3F0000);

        // Nine copies offset by -1 to 1 in both axes form a three-pixel-wide dark line.
        for (int dx = -1; dx <= 1; dx += 1) {
            for (int dy = -1; dy <= 1; dy += 1) {
                gObj.drawLine(2 * uiUnit / uiDivisor + dx + lineX + GameMidlet.spriteInfo[556] / 2 + GameCanvas.riderAnchorX * uiUnit / uiDivisor, 6 * uiUnit / uiDivisor + dy + GameCanvas.waterLineY + (GameCanvas.riderAnchorY + GameCanvas.riderOffset) * uiUnit / uiDivisor + GameCanvas.deckHeight / 2 - GameCanvas.cameraY + GameMidlet.spriteInfo[557], dx + lineX + GameMidlet.spriteInfo[556] / 2 + (GameCanvas.riderAnchorX + 5) * uiUnit / uiDivisor + GameCanvas.hookX, dy + GameCanvas.hookY + 2 * uiUnit / uiDivisor);
            }
        }

        gObj.setColor(0x7F3F3F);

        gObj.drawLine(2 * uiUnit / uiDivisor + lineX + GameMidlet.spriteInfo[556] / 2 + GameCanvas.riderAnchorX * uiUnit / uiDivisor, 6 * uiUnit / uiDivisor + GameCanvas.waterLineY + (GameCanvas.riderAnchorY + GameCanvas.riderOffset) * uiUnit / uiDivisor + GameCanvas.deckHeight / 2 - GameCanvas.cameraY + GameMidlet.spriteInfo[557], lineX + GameMidlet.spriteInfo[556] / 2 + (GameCanvas.riderAnchorX + 5) * uiUnit / uiDivisor + GameCanvas.hookX, GameCanvas.hookY + 2 * uiUnit / uiDivisor);

        // hookFrame / timeScale + 1 picks the frame under water; above water frame 0 is used.
        int hookFrame = GameCanvas.hookFrame / GameCanvas.timeScale + 1;

        if (GameCanvas.hookY < GameCanvas.waterLineY) {
            hookFrame = 0;
        }

        // Only fires while hookSplashed is false, so each splash happens once until that flag is
        // cleared.
        if ((GameCanvas.hookY >= GameCanvas.waterLineY) && (!GameCanvas.hookSplashed)) {
            GameCanvas.hookSplashed = true;

            // Uses the player's map x, not the screen x, because the splash is placed in map
            // coordinates.
            GameLogic.addSplash(GameCanvas.playerX + GameMidlet.spriteInfo[556] / 2 + (GameCanvas.riderAnchorX + 5) * uiUnit / uiDivisor);
        }

        GameMidlet.drawSprite(gObj, lineX + (GameCanvas.riderAnchorX + 5) * uiUnit / uiDivisor + GameCanvas.hookX, GameCanvas.hookY, 46, hookFrame);
    }

    /**
     * Draws the 25 thrown-item slots; [4] is the kind (0 empty), [6] picks one of three drawing
     * states, [5] and [7] drive timing and direction. Kinds 1 to 9 share sprites; kinds 13, 14,
     * 15, 18, 19 and 20 have their own.
     */
    public static void drawThrown(Graphics gObj) {
        for (int thrown = 0; thrown < 25; thrown++) {
            // Positions are wrapped before the empty check, so empty slots cost only the
            // arithmetic.
            int sX = GameCanvas.thrownItems[thrown][0] - GameCanvas.cameraX;

            if (sX > GameCanvas.mapWidth / 2) {
                sX -= GameCanvas.mapWidth;
            }

            if (sX < -GameCanvas.mapWidth / 2) {
                sX += GameCanvas.mapWidth;
            }

            short kind = GameCanvas.thrownItems[thrown][4];

            if (kind == 0) {
                continue;
            }

            if (GameCanvas.thrownItems[thrown][6] == 0) {
                if ((kind >= 1) && (kind <= 9)) {
                    GameMidlet.drawSprite(gObj, sX, GameCanvas.thrownItems[thrown][1], GameCanvas.frameTable[5][5], GameCanvas.frameTable[5][6]);
                }

                if (kind == 18) {
                    GameMidlet.drawSprite(gObj, sX, GameCanvas.thrownItems[thrown][1], 47, 0);
                }

                if (kind == 15) {
                    GameMidlet.drawSprite(gObj, sX, GameCanvas.thrownItems[thrown][1], 44, 0);
                }

                if (kind == 19) {
                    GameMidlet.drawSprite(gObj, sX, GameCanvas.thrownItems[thrown][1], 48, GameCanvas.frameCounter % (2 * GameCanvas.timeScale) / GameCanvas.timeScale);
                }

                if (kind == 20) {
                    if (GameCanvas.thrownItems[thrown][7] > 0) {
                        GameMidlet.drawSprite(gObj, sX, GameCanvas.thrownItems[thrown][1], 49, 16427 + 48 + GameCanvas.frameCounter % (3 * GameCanvas.timeScale) / GameCanvas.timeScale);
                    } else {
                        GameMidlet.drawSprite(gObj, sX, GameCanvas.thrownItems[thrown][1], 49, 16427 + 51 + GameCanvas.frameCounter % (3 * GameCanvas.timeScale) / GameCanvas.timeScale);
                    }
                }

                if (kind == 14) {
                    if (GameCanvas.thrownItems[thrown][7] > 0) {
                        GameMidlet.drawSprite(gObj, sX, GameCanvas.thrownItems[thrown][1], 43, 16427 + 38 + GameCanvas.frameCounter % (4 * GameCanvas.timeScale) / GameCanvas.timeScale);
                    } else {
                        GameMidlet.drawSprite(gObj, sX, GameCanvas.thrownItems[thrown][1], 43, 16427 + 34 + GameCanvas.frameCounter % (4 * GameCanvas.timeScale) / GameCanvas.timeScale);
                    }
                }

                if (kind == 13) {
                    GameMidlet.drawSprite(gObj, sX, GameCanvas.thrownItems[thrown][1], 42, GameCanvas.frameCounter % (3 * GameCanvas.timeScale) / GameCanvas.timeScale);
                }
            }

            if (GameCanvas.thrownItems[thrown][6] == 1) {
                if ((kind >= 1) && (kind <= 9)) {
                    GameMidlet.drawSprite(gObj, sX, GameCanvas.thrownItems[thrown][1], 41, GameCanvas.frameCounter % 2);
                }

                if (kind == 18) {
                    // f is 2 at [5] 0, 1 at [5] 20 * timeScale, and capped at 2 when [5] is
                    // negative.
                    int f = 2 - GameCanvas.thrownItems[thrown][5] / (20 * GameCanvas.timeScale);

                    if (f > 2) f = 2;

                    GameMidlet.drawSprite(gObj, sX, GameCanvas.thrownItems[thrown][1], 47, f);
                }

                if (kind == 15) {
                    GameMidlet.drawSprite(gObj, sX, GameCanvas.thrownItems[thrown][1], 44, 0);
                }

                if (kind == 19) {
                    GameMidlet.drawSprite(gObj, sX, GameCanvas.thrownItems[thrown][1], 48, 2 + GameCanvas.frameCounter % (3 * GameCanvas.timeScale) / GameCanvas.timeScale);
                }

                if (kind == 20) {
                    if (GameCanvas.thrownItems[thrown][7] > 0) {
                        GameMidlet.drawSprite(gObj, sX, GameCanvas.thrownItems[thrown][1], 49, 16427 + 48 + GameCanvas.frameCounter % (3 * GameCanvas.timeScale) / GameCanvas.timeScale);
                    } else {
                        GameMidlet.drawSprite(gObj, sX, GameCanvas.thrownItems[thrown][1], 49, 16427 + 51 + GameCanvas.frameCounter % (3 * GameCanvas.timeScale) / GameCanvas.timeScale);
                    }
                }

                if (kind == 14) {
                    if (GameCanvas.thrownItems[thrown][7] > 0) {
                        GameMidlet.drawSprite(gObj, sX, GameCanvas.thrownItems[thrown][1], 43, 16427 + 38 + GameCanvas.frameCounter % (4 * GameCanvas.timeScale) / GameCanvas.timeScale);
                    } else {
                        GameMidlet.drawSprite(gObj, sX, GameCanvas.thrownItems[thrown][1], 43, 16427 + 34 + GameCanvas.frameCounter % (4 * GameCanvas.timeScale) / GameCanvas.timeScale);
                    }
                }

                if (kind == 13) {
                    GameMidlet.drawSprite(gObj, sX, GameCanvas.thrownItems[thrown][1], 42, GameCanvas.frameCounter % (3 * GameCanvas.timeScale) / GameCanvas.timeScale);
                }
            }

            if (GameCanvas.thrownItems[thrown][6] == 2) {
                if ((kind >= 1) && (kind <= 9)) {
                    if ((kind != 3) && (kind != 6) && (kind != 9)) {
                        // Shown while -[5] / timeScale is below the value read from sprite 67's
                        // entry; the frame advances as [5] goes more negative.
                        if (GameMidlet.spriteInfo[805] > GameCanvas.thrownItems[thrown][5] * -1 / GameCanvas.timeScale) {
                            GameMidlet.drawSprite(gObj, sX, GameCanvas.thrownItems[thrown][1], 67, 16496 - GameCanvas.thrownItems[thrown][5] / GameCanvas.timeScale);
                        }
                    } else {
                        if (GameMidlet.spriteInfo[817] > GameCanvas.thrownItems[thrown][5] * -1 / GameCanvas.timeScale) {
                            GameMidlet.drawSprite(gObj, sX, GameCanvas.thrownItems[thrown][1], 68, 16500 - GameCanvas.thrownItems[thrown][5] / GameCanvas.timeScale);
                        }
                    }
                }

                // This comparison does not divide by timeScale, unlike the kinds above.
                if (((kind == 18) || (kind == 13)) && GameMidlet.spriteInfo[817] > GameCanvas.thrownItems[thrown][5] * -1) {
                    GameMidlet.drawSprite(gObj, sX - (short)((GameMidlet.spriteInfo[820] - GameMidlet.spriteInfo[568]) / 2), GameCanvas.thrownItems[thrown][1] - (GameMidlet.spriteInfo[821] - GameMidlet.spriteInfo[569]) / 2, 68, 16500 + (4 - (4 + GameCanvas.thrownItems[thrown][5] / GameCanvas.timeScale) % 20));
                }

                if (kind == 15) {
                    // Five sparks at random offsets up to 20 units across and 10 up or down,
                    // centred on the item, each with a random frame of four.
                    for (int spark = 0; spark < 5; spark++) {
                        int jitterX = (GameMidlet.randomInt(40) - 20) * uiUnit / uiDivisor;
                        int jitterY = (GameMidlet.randomInt(20) - 10) * uiUnit / uiDivisor;
                        GameMidlet.drawSprite(gObj, sX + jitterX + GameMidlet.spriteInfo[532] / 2 - GameMidlet.spriteInfo[964] / 2, GameCanvas.thrownItems[thrown][1] + jitterY + GameMidlet.spriteInfo[533] / 2 - GameMidlet.spriteInfo[965] / 2, 80, GameMidlet.randomInt(4));
                    }

                    GameMidlet.drawSprite(gObj, sX, GameCanvas.thrownItems[thrown][1], 44, 0);
                }

                if (kind == 19) {
                    GameMidlet.drawSprite(gObj, sX, GameCanvas.thrownItems[thrown][1], 48, 1);
                }

                if ((kind == 20) && GameMidlet.spriteInfo[817] > GameCanvas.thrownItems[thrown][5] * -1 / GameCanvas.timeScale) {
                    short halfWidth = (short)(GameMidlet.spriteInfo[820] / 2);

                    // The four outer copies spread diagonally as [5] falls: with half width 16 and
                    // limit 8, [5] -4 gives 8 pixels.
                    short spread = (short)(GameCanvas.thrownItems[thrown][5] * -1 * halfWidth / GameMidlet.spriteInfo[817]);

                    GameMidlet.drawSprite(gObj, sX - spread, GameCanvas.thrownItems[thrown][1] - spread, 68, 16500 - GameCanvas.thrownItems[thrown][5] / GameCanvas.timeScale);

                    GameMidlet.drawSprite(gObj, sX - spread, GameCanvas.thrownItems[thrown][1] + spread, 68, 16500 - GameCanvas.thrownItems[thrown][5] / GameCanvas.timeScale);

                    GameMidlet.drawSprite(gObj, sX + spread, GameCanvas.thrownItems[thrown][1] - spread, 68, 16500 - GameCanvas.thrownItems[thrown][5] / GameCanvas.timeScale);

                    GameMidlet.drawSprite(gObj, sX + spread, GameCanvas.thrownItems[thrown][1] + spread, 68, 16500 - GameCanvas.thrownItems[thrown][5] / GameCanvas.timeScale);

                    GameMidlet.drawSprite(gObj, sX, GameCanvas.thrownItems[thrown][1], 68, 16500 - GameCanvas.thrownItems[thrown][5] / GameCanvas.timeScale);
                }
            }
        }
    }

    /**
     * Draws the charge indicator above the player at the bird row: a crosshair shifted by charge
     * for slots 10 to 12, or a filling horizontal bar otherwise. swingRange must be non-zero.
     */
    public static void drawChargeMeter(Graphics gObj) {
        int meterX = GameCanvas.playerX - GameCanvas.cameraX + GameCanvas.riderAnchorX * uiUnit / uiDivisor + GameMidlet.spriteInfo[364] / 2;

        if (meterX > GameCanvas.mapWidth / 2) {
            meterX -= GameCanvas.mapWidth;
        }

        if (meterX < -GameCanvas.mapWidth / 2) {
            meterX += GameCanvas.mapWidth;
        }

        // Vertically centred on the bird's cruise row, using the bird sprite's height slot.
        short meterY = (short)(GameCanvas.birdCruiseY + GameMidlet.spriteInfo[GameCanvas.birdSprite * 12 + 5] / 2);

        if ((GameCanvas.activeSlot >= 10) && (GameCanvas.activeSlot <= 12)) {
            // charge equal to swingRange places the crosshair half a screen to the right, and
            // -swingRange half a screen left.
            short scaledCharge = (short)(GameCanvas.screenWidth / 2 * GameCanvas.charge / GameCanvas.swingRange);

            gObj.setColor(0);

            // Black bars 3 pixels wide under the white 1-pixel lines act as an outline.
            gObj.fillRect(meterX + scaledCharge + 0 * uiUnit / uiDivisor - 1, meterY - 8 * uiUnit / uiDivisor - 1, 3, 16 * uiUnit / uiDivisor + 3);

            gObj.fillRect(meterX + scaledCharge - 8 * uiUnit / uiDivisor - 1, meterY + 0 * uiUnit / uiDivisor - 1, 16 * uiUnit / uiDivisor + 3, 3);

            gObj.setColor(0xFFFFFF);

            gObj.drawLine(meterX + scaledCharge + 0 * uiUnit / uiDivisor, meterY - 8 * uiUnit / uiDivisor, meterX + scaledCharge + 0 * uiUnit / uiDivisor, meterY + 8 * uiUnit / uiDivisor);

            gObj.drawLine(meterX + scaledCharge - 8 * uiUnit / uiDivisor, meterY + 0 * uiUnit / uiDivisor, meterX + scaledCharge + 8 * uiUnit / uiDivisor, meterY + 0 * uiUnit / uiDivisor);
        } else {
            // With a 40-pixel meter, charge 15 of 30 fills (40 - 4) * 15 / 30 = 18 pixels.
            short scaledCharge = (short)((GameMidlet.spriteInfo[340] - 4) * GameCanvas.charge / GameCanvas.swingRange);

            gObj.setColor(0);

            // The black outline and fill sit one pixel up-left and two pixels larger, so the white
            // drawing on top gets a dark border.
            gObj.drawRect(meterX - GameMidlet.spriteInfo[340] / 2 - 1, meterY - 1, GameMidlet.spriteInfo[340] + 2, 6 * uiUnit / uiDivisor + 2);

            gObj.fillRect(meterX + 2 - GameMidlet.spriteInfo[340] / 2 - 1, meterY + 2 - 1, scaledCharge + 2, 6 * uiUnit / uiDivisor - 4 + 2);

            gObj.setColor(0xFFFFFF);

            gObj.drawRect(meterX - GameMidlet.spriteInfo[340] / 2, meterY, GameMidlet.spriteInfo[340], 6 * uiUnit / uiDivisor);

            gObj.fillRect(meterX + 2 - GameMidlet.spriteInfo[340] / 2, meterY + 2, scaledCharge, 6 * uiUnit / uiDivisor - 4);
        }
    }

    /**
     * With carouselTimer at zero, draws one slot for the active item. While it is positive, draws
     * a carousel of held items with slide-in and slide-out animation, moves the cursor onto the
     * active item, and shows the item name or a flashing alert. Writes itemNameX, slotWidth,
     * maxSlots, slotShift and carouselCursor into GameCanvas; nothing is drawn in gameState 21.
     */
    public static void drawHotbar(Graphics gObj) {
        if ((GameCanvas.carouselTimer == 0) && (GameCanvas.gameState != 21)) {
            short iconFrame = (short)(((GameCanvas.activeSlot - 1) % 5) + (GameCanvas.activeSlot - 1) / 5 * 16);

            GameMidlet.drawSprite(gObj, 0, GameCanvas.height - GameMidlet.spriteInfo[329], 27, 0);

            GameMidlet.drawSprite(gObj, 1 * uiUnit / uiDivisor, GameCanvas.height - GameMidlet.spriteInfo[329] + 4 * uiUnit / uiDivisor, 52, iconFrame);

            GameMidlet.drawText(gObj, GameMidlet.spriteInfo[328] - 2 * uiUnit / uiDivisor, GameCanvas.height - 2 * uiUnit / uiDivisor, "" + GameCanvas.itemCounts[GameCanvas.activeSlot], 99, 34, 75, 0, 0);
        }

        if ((GameCanvas.carouselTimer > 0) && (GameCanvas.gameState != 21)) {
            // Within 10 ticks of 30 * timeScale the name stays at x 2; afterwards each call moves
            // it 4 pixels left.
            if (GameCanvas.carouselTimer > 30 * GameCanvas.timeScale - 10) {
                GameCanvas.itemNameX = 2;
            } else {
                GameCanvas.itemNameX -= 4;
            }

            short itemsHeld = 0;

            // Counts held item ids 0 to 20, which caps the number of carousel slots.
            for (int id = 0; id < 21; id++) {
                if (GameCanvas.itemCounts[id] > 0) {
                    itemsHeld++;
                }
            }

            GameCanvas.slotWidth = (short)(GameMidlet.spriteInfo[328] - 4 * uiUnit / uiDivisor);

            // As many slots as fit the screen less 30 units, limited by the held-item count.
            GameCanvas.maxSlots = (short)((GameCanvas.screenWidth - 30 * uiUnit / uiDivisor) / GameCanvas.slotWidth);

            if (GameCanvas.maxSlots > itemsHeld) {
                GameCanvas.maxSlots = itemsHeld;
            }

            // slide in during the first and out during the last frames
            if (GameCanvas.carouselTimer <= 5) {
                // Near the low end slots shrink in proportion: slot width 20 and timer 3 gives 12
                // pixels, and the cursor drops 10 units.
                GameCanvas.slotWidth = (short)(GameCanvas.slotWidth * GameCanvas.carouselTimer / 5);

                GameCanvas.slotShift = (byte)(10 * uiUnit / uiDivisor);
            } else {
                if (GameCanvas.carouselTimer >= 30 * GameCanvas.timeScale - 5) {
                    // Near 30 * timeScale they shrink too: with timeScale 2 and timer 58, width is
                    // 20 * 2 / 5 = 8 and the shift is 2 * (3 * 4 / 2) = 12.
                    GameCanvas.slotWidth = (short)(GameCanvas.slotWidth * (30 * GameCanvas.timeScale - GameCanvas.carouselTimer) / 5);

                    GameCanvas.slotShift = (byte)(2 * ((5 - (30 * GameCanvas.timeScale - GameCanvas.carouselTimer)) * uiUnit / uiDivisor));
                } else {
                    GameCanvas.slotShift = 0;
                }
            }

            // Drawn from last to first so each earlier slot overlaps the one after it.
            for (int curr = (short)(GameCanvas.maxSlots - 1); curr >= 0; curr--) {
                byte item = GameLogic.advanceIndex((byte) GameCanvas.carouselFirstItem, (byte) curr);

                short iconFrame = (short)(((item - 1) % 5) + (item - 1) / 5 * 16);

                GameMidlet.drawSprite(gObj, curr * GameCanvas.slotWidth, GameCanvas.height - GameMidlet.spriteInfo[329], 27, (curr % 2));

                GameMidlet.drawSprite(gObj, 1 * uiUnit / uiDivisor + curr * GameCanvas.slotWidth, GameCanvas.height - GameMidlet.spriteInfo[329] + 4 * uiUnit / uiDivisor, 52, iconFrame);

                GameMidlet.drawText(gObj, GameMidlet.spriteInfo[328] - 2 * uiUnit / uiDivisor + curr * GameCanvas.slotWidth, GameCanvas.height - 2 * uiUnit / uiDivisor, "" + GameCanvas.itemCounts[item], 99, 34, 75, 0, 0);
            }

            if (GameCanvas.carouselCursor > GameCanvas.maxSlots - 1) {
                GameCanvas.carouselCursor = (byte)(GameCanvas.maxSlots - 1);
            }

            // When the cursor's item is not the active item, the cursor moves to the visible slot
            // holding it; if none does, the cursor stays.
            if (GameLogic.advanceIndex((byte) GameCanvas.carouselFirstItem, GameCanvas.carouselCursor) != GameCanvas.activeSlot) {
                for (int i = 0; i < GameCanvas.maxSlots; i++) {
                    if (GameLogic.advanceIndex((byte) GameCanvas.carouselFirstItem, (byte) i) == GameCanvas.activeSlot) {
                        GameCanvas.carouselCursor = (byte) i;
                    }
                }
            }

            GameMidlet.drawSprite(gObj, GameCanvas.carouselCursor * GameCanvas.slotWidth + 2 * uiUnit / uiDivisor, GameCanvas.height - GameMidlet.spriteInfo[641] + GameCanvas.slotShift, 53, 0);

            if ((GameCanvas.alertTimer > 0) && (GameCanvas.timedMode) && (GameCanvas.alertLevel > 0)) {
                // 0xFF0000 + 0xFFFF * (frameCounter % 2) alternates red on even ticks and white on
                // odd ticks.
                GameMidlet.drawText(gObj, 0, GameCanvas.height - GameMidlet.spriteInfo[329], GameMidlet.getString(15), 1, 24 + 8, 0, 0xFF0000 + 0xFFFF * (GameCanvas.frameCounter % 2), 0xFFFFFF);
            } else {
                GameMidlet.drawText(gObj, GameCanvas.itemNameX, GameCanvas.height - GameMidlet.spriteInfo[329], GameMidlet.getString(142 + GameCanvas.activeSlot), 1, 24 + 8, 0, 0xFFFFFF, 0xFFFFFF);
            }
        }
    }

    /**
     * Returns a layout as Object[3]: an int[14] info array, a Vector of items and a Vector of
     * per-item style arrays. Slots not set here start at zero, so scrolling begins at the top-left
     * with no speed.
     */
    public static Object[] createTextLayout(int width, int viewHeight, int flags, int arrowSprite, int startDelay) {
        Object[] layoutData = new Object[3];

        // [0] flags, [1] arrow sprite, [2]/[3] view size, [4] scroll mode, [5]/[6] scroll position,
        // [8] target row, [9]/[10] scroll speed, [11]/[12] content size, [13] start delay
        int[] info = new int[14];

        info[0] = flags;

        info[2] = width;

        // The delay is stored in ticks: 10 becomes 20 with timeScale 2.
        info[13] = startDelay * GameCanvas.timeScale;

        // An arrow sprite reserves 6 units of width on the right for the scroll arrows.
        if (arrowSprite != 0) {
            info[2] -= 2 * 3 * uiUnit / uiDivisor;
        }

        info[3] = viewHeight;

        info[1] = arrowSprite;

        info[8] = 0;

        Vector items = new Vector();

        Vector styles = new Vector();

        layoutData[0] = info;

        layoutData[1] = items;

        layoutData[2] = styles;

        return layoutData;
    }

    /**
     * Appends one item and updates the content size in info[11] and info[12]: a String (one row
     * with flag 1, otherwise wrapped lines), a Byte spacer height, an Integer sprite id, or a
     * TextItem icon with text. style[3] is the font index, and style[1] and style[2] are
     * overwritten with the item's width and row height.
     */
    public static void addTextItem(Object[] layoutData, Object item, int[] style) {
        // Locks on the layout array, as drawTextLayout, setScrollSpeeds and isScrollAtEnd do, so
        // items can be added from another thread while drawing; scrollBy does not lock.
        synchronized (layoutData) {
            int[] info = (int[]) layoutData[0];

            Vector items = (Vector) layoutData[1];

            Vector styles = (Vector) layoutData[2];

            if (item instanceof String) {
                // One pixel is added to the font height as row spacing.
                int lineHeight = GameMidlet.fontHeight(style[3]);

                lineHeight++;

                if ((info[0] & 1) == 1) {
                    items.addElement(item);

                    styles.addElement(style);

                    int width = GameCanvas.fonts[style[3]].stringWidth((String) item);

                    style[1] = width;

                    style[2] = lineHeight;

                    // Flag 4 lays rows side by side: strings 30 and 50 wide with height 12 give 80
                    // by 12, and without flag 4, 50 by 24.
                    if ((info[0] & 4) == 4) {
                        info[11] += width;

                        info[12] = Math.max(info[12], lineHeight);
                    } else {
                        info[11] = Math.max(info[11], width);

                        info[12] += lineHeight;
                    }
                } else {
                    // Wraps to the layout's text width, and each wrapped line counts as a
                    // full-width row.
                    String[] lines = GameMidlet.wrapText((String) item, GameCanvas.fonts[style[3]], info[2], 0);

                    int width = style[1] = info[2];

                    style[2] = lineHeight;

                    for (int i = 0; i < lines.length; i++) {
                        items.addElement(lines[i]);

                        // The same style array is stored for every wrapped line, and it is stored
                        // by reference, so a style array passed again later has its width and
                        // height overwritten for all those rows.
                        styles.addElement(style);

                        info[12] += lineHeight;
                    }

                    info[11] = Math.max(info[11], width);
                }
            }

            // A Byte adds empty vertical space of its value and no width.
            if (item instanceof Byte) {
                byte spaceHeight = (Byte) item;

                style[1] = 0;

                style[2] = spaceHeight;

                info[12] += spaceHeight;

                items.addElement(item);

                styles.addElement(style);
            }

            // An Integer is a sprite id; its width and height slots size the row.
            if (item instanceof Integer) {
                short iconIndex = ((Integer) item).shortValue();

                short iconHeight = GameMidlet.spriteInfo[iconIndex * 12 + 5];

                style[1] = GameMidlet.spriteInfo[iconIndex * 12 + 4];

                style[2] = iconHeight;

                info[12] += iconHeight;

                items.addElement(item);

                styles.addElement(style);
            }

            // The row is as tall as the larger of the icon and the font line, and as wide as both
            // together.
            if (item instanceof TextItem) {
                TextItem textItem = (TextItem) item;

                short iconIndex = textItem.spriteId;

                String text = textItem.text;

                short iconHeight = GameMidlet.spriteInfo[iconIndex * 12 + 5];

                int rowHeight = GameMidlet.fontHeight(style[3]);

                rowHeight++;

                if (rowHeight > iconHeight) {
                    iconHeight = (short)rowHeight;
                }

                style[1] = GameMidlet.spriteInfo[iconIndex * 12 + 4] + GameCanvas.fonts[style[3]].stringWidth(text);

                style[2] = iconHeight;

                info[12] += iconHeight;

                items.addElement(item);

                styles.addElement(style);
            }
        }
    }

    /**
     * Draws a layout at x, y. Each unpaused call first advances the scroll position, then wraps,
     * ticks, bounces or clamps it by flags, clips to a viewport, and draws visible rows, or
     * columns when info[9] is non-zero, followed by scroll arrows. The caller's viewport is saved
     * and restored.
     */
    public static void drawTextLayout(Graphics g, Object[] layoutData, int x, int y, int anchor) {
        synchronized (layoutData) {
            int[] info = (int[]) layoutData[0];

            // Empty content draws nothing and leaves the scroll state unchanged.
            if ((info[11] == 0) || (info[12] == 0)) {
                return;
            }

            // When everything fits, no arrows are needed, so content moves right by 3 units, half
            // the reserved strip.
            if ((info[3] >= info[12]) && (info[1] != 0)) {
                x += 6 * uiUnit / (uiDivisor * 2);
            }

            Vector items = (Vector) layoutData[1];

            Vector styles = (Vector) layoutData[2];

            // Anchor bit 1 centres horizontally and 8 right-aligns; bit 2 centres vertically and
            // 32 bottom-aligns, all using the layout's view size.
            if (anchor != 0) {
                if ((anchor & 1) == 1) {
                    x -= (info[2] / 2);
                } else {
                    if ((anchor & 8) == 8) {
                        x -= info[2];
                    }
                }

                if ((anchor & 2) == 2) {
                    y -= (info[3] / 2);
                } else {
                    if ((anchor & 32) == 32) {
                        y -= info[3];
                    }
                }
            }

            boolean paused = false;

            if (GameCanvas.paused) {
                paused = true;
            }

            if (!paused) {
                // Mode 0 moves by the speeds set by setScrollSpeeds each unpaused call.
                if (info[4] == 0) {
                    info[5] += info[9];

                    info[6] += info[10];
                }

                // ease towards the target row
                if (info[4] == 1) {
                    if (info[8] < info[6]) {
                        // Moves a fraction of the distance per call, at least 1 pixel: distance 40
                        // with an easing ratio of 1/4 gives 10, then 7 of the remaining 30, and
                        // the last few pixels go 1 at a time.
                        int step = (info[6] - info[8]) * GameCanvas.scrollEasing[GameCanvas.timeScale * 2] / GameCanvas.scrollEasing[GameCanvas.timeScale * 2 + 1];

                        if (step == 0) {
                            step = 1;
                        }

                        info[6] -= step;
                    }

                    if (info[8] > info[6]) {
                        int step = (info[8] - info[6]) * GameCanvas.scrollEasing[GameCanvas.timeScale * 2] / GameCanvas.scrollEasing[GameCanvas.timeScale * 2 + 1];

                        if (step == 0) {
                            step = 1;
                        }

                        info[6] += step;
                    }
                }
            }

            if ((info[0] & 2) == 2) {
                // Java's % keeps the sign, so the additions below lift negatives into range:
                // content width 200 and x -30 give 170.
                info[5] %= info[11];

                info[6] %= info[12];

                if (info[5] < 0) {
                    info[5] += info[11];
                }

                if (info[6] < 0) {
                    info[6] += info[12];
                }
            } else {
                // Flags 1 and 4 form a ticker: wider content waits out the start delay at x 0,
                // then wraps; narrower content stays at x 0 and stops.
                if ((info[0] & 5) == 5) {
                    if (info[11] > info[2]) {
                        if (info[13] > 0) {
                            info[13]--;

                            info[5] = 0;
                        } else {
                            info[5] %= info[11];

                            info[6] = 0;
                        }
                    } else {
                        info[5] = 0;

                        info[9] = 0;
                    }
                } else if ((info[0] & 8) == 8) {
                    if ((info[5] > info[11] - info[2]) || (info[5] < 0)) {
                        info[9] *= -1;
                    }

                    if ((info[6] > info[12] - info[3]) || (info[6] < 0)) {
                        info[10] *= -1;
                    }
                } else {
                    // By default positions are clamped to the scrollable range, and content no
                    // taller than the view is pinned at the top.
                    info[5] = clampValue(info[5], 0, info[11] - info[2]);

                    if (info[12] > info[3]) {
                        info[6] = clampValue(info[6], 0, info[12] - info[3]);
                    } else {
                        info[6] = 0;

                        info[10] = 0;
                    }

                    // The easing target is kept within 0..content height - view height.
                    if (info[8] < 0) {
                        info[8] = 0;
                    }

                    if (info[8] > info[12] - info[3]) {
                        info[8] = info[12] - info[3];
                    }
                }
            }

            // The clip fields are read after resetClip, which sets them from the current viewport.
            GameMidlet.resetClip(g);

            int clipY = GameMidlet.clipY;

            int clipX = GameMidlet.clipX;

            int clipHeight = GameMidlet.clipHeight;

            int clipWidth = GameMidlet.clipWidth;

            int viewX = Math.max(clipX, x);

            int viewY = Math.max(clipY, y);

            int viewWidth = Math.min(clipX - x + clipWidth, info[2]);

            int viewHeight = Math.min(clipY - y + clipHeight, info[3]);

            // A layout wholly outside the current viewport draws nothing, and the caller's
            // viewport is left unchanged.
            if ((viewWidth <= 0) || (viewHeight <= 0)) {
                return;
            }

            GameMidlet.setViewport(g, viewX, viewY, viewWidth, viewHeight);

            GameMidlet.resetClip(g);

            // From here viewX and viewY equal x and y, since max() never returns less than them;
            // rows are placed from the layout origin and the viewport does the clipping.
            if (viewY >= y) {
                viewY = y;
            }

            if (viewX >= x) {
                viewX = x;
            }

            // Zero horizontal speed means rows are stacked vertically; a non-zero speed draws
            // items side by side as a ticker.
            if (info[9] == 0) {
                int ry1 = info[6];

                int ry2 = ry1 + info[3];

                ry1 = -ry1;

                for (int i = 0; i < items.size(); i++) {
                    Object o = items.elementAt(i);

                    int[] style = (int[]) styles.elementAt(i);

                    // With scroll 30 and 12-pixel rows, the first two rows are skipped, and the
                    // third starts 6 pixels above the view and is clipped.
                    if (ry1 + style[2] < 0) {
                        ry1 += style[2];

                        continue;
                    }

                    int tY = ry1 + viewY;

                    if (o instanceof String) {
                        int fx = viewX;

                        int align = 0;

                        // Style bit 1 centres and 8 right-aligns within the view; the align bits
                        // passed to drawText mirror that choice.
                        switch (style[0] & (1 | 4 | 8)) {
                            case 1:
                                fx = viewX + viewWidth / 2;

                                align |= 1;

                                break;
                            case 8:
                                fx = viewX + viewWidth;

                                align |= 2;

                                break;
                        }

                        switch (style[0] & (2 | 16 | 32)) {
                            case 2:
                                tY = viewY + viewHeight / 2;

                                align |= 16;

                                break;
                        }

                        GameMidlet.resetClip(g);

                        GameMidlet.drawText(g, fx, tY, (String) o, style[3], align, style[4], style[5], style[6]);
                    }

                    if (o instanceof Integer) {
                        short iconIndex = ((Integer) o).shortValue();

                        int iX = viewX;

                        switch (style[0] & (1 | 4 | 8)) {
                            case 1:
                                iX = viewX + (viewWidth - style[1]) / 2;

                                break;
                            case 8:
                                iX = viewX + viewWidth - style[1];

                                break;
                        }

                        // For icons, style[5] is used as the sprite frame, not as a drawText
                        // argument.
                        GameMidlet.drawSprite(g, iX, tY, iconIndex, style[5]);
                    }

                    if (o instanceof TextItem) {
                        TextItem textItem = (TextItem) o;

                        short iconIndex = textItem.spriteId;

                        String text = textItem.text;

                        // The icon and the text are each vertically centred in the row.
                        short iY = (short)((style[2] - GameMidlet.spriteInfo[iconIndex * 12 + 5]) / 2);

                        short tY2 = (short)((style[2] - GameCanvas.fonts[style[3]].getHeight()) / 2);

                        int iX = viewX;

                        switch (style[0] & (1 | 4 | 8)) {
                            case 1:
                                iX = viewX + (viewWidth - style[1]) / 2;

                                break;
                            case 8:
                                iX = viewX + viewWidth - style[1];

                                break;
                        }

                        GameMidlet.drawSprite(g, iX, tY + iY, iconIndex, 0);

                        iX += GameMidlet.spriteInfo[iconIndex * 12 + 4];

                        GameMidlet.resetClip(g);

                        GameMidlet.drawText(g, iX, tY + tY2, text, style[3], 0, style[4], style[5], style[6]);
                    }

                    ry1 += style[2];

                    // Stops once the next row would start below the view.
                    if (ry1 > ry2) {
                        break;
                    }
                }
            } else {
                int rx1 = info[5];

                int rx2 = rx1 + info[2];

                rx1 = -rx1;

                for (int i = 0; i < items.size(); i++) {
                    Object o = items.elementAt(i);

                    int[] style = (int[]) styles.elementAt(i);

                    if (rx1 + style[1] < 0) {
                        rx1 += style[1];

                        continue;
                    }

                    // Items are laid left to right from minus the horizontal scroll, and items
                    // fully left of the view are skipped.
                    int tX = rx1 + viewX;

                    if (o instanceof String) {
                        int tY;

                        int align;

                        // Style bit 2 centres vertically and 16 aligns to the top; anything else
                        // aligns to the bottom.
                        switch (style[0] & (2 | 16 | 32)) {
                            case 2:
                                tY = viewY + viewHeight / 2;

                                align = 16;

                                break;
                            case 16:
                                tY = viewY;

                                align = 0;

                                break;
                            default:
                                tY = viewY + viewHeight;

                                align = 32;

                                break;
                        }

                        String str = (String) o;

                        if (info[9] == 0) {
                            str += str;
                        }

                        GameMidlet.resetClip(g);

                        // drawn twice so the ticker wraps around seamlessly
                        GameMidlet.drawText(g, tX, tY, str + str, style[3], align, style[4], style[5], style[6]);
                    }

                    rx1 += style[1];

                    if (rx1 > rx2) {
                        break;
                    }
                }
            }

            GameMidlet.setViewport(g, 0, 0, GameCanvas.screenWidth, GameCanvas.height);

            GameMidlet.resetClip(g);

            if (info[1] != 0) {
                short arrowHeight = GameMidlet.spriteInfo[info[1] * 12 + 5];

                // An up arrow shows when scrolled down, a down arrow when content extends below
                // the view, both at the view's right edge.
                if (info[6] > 0) {
                    GameMidlet.drawSprite(g, viewX + viewWidth - 1, viewY, info[1], 0);
                }

                if (info[3] < info[12] - info[6]) {
                    GameMidlet.drawSprite(g, viewX + viewWidth - 1, viewY + viewHeight - arrowHeight, info[1], 1);
                }
            }

            // Restores the viewport saved before drawing.
            GameMidlet.setViewport(g, clipX, clipY, clipWidth, clipHeight);

            GameMidlet.resetClip(g);
        }
    }

    /**
     * Returns value limited to min..max: clampValue(120, 0, 80) is 80 and clampValue(-5, 0, 80) is
     * 0.
     */
    private static final int clampValue(int value, int min, int max) {
        if (value < min) {
            return min;
        }

        if (value > max) {
            return max;
        }

        return value;
    }

    /**
     * Sets per-call scroll speeds; a non-zero speedX also switches drawTextLayout to side-by-side
     * ticker drawing.
     */
    public static void setScrollSpeeds(Object[] layoutData, int speedX, int speedY) {
        synchronized (layoutData) {
            int[] info = (int[]) layoutData[0];

            info[9] = speedX;

            info[10] = speedY;
        }
    }

    /**
     * Switches the layout to eased scrolling for good and moves the target by distance;
     * drawTextLayout clamps the target only for layouts without flags 2 and 8.
     */
    public static void scrollBy(Object[] layoutData, int distance) {
        int[] info = (int[]) layoutData[0];

        info[4] = 1;

        info[8] += distance;
    }

    /**
     * True when the rest of the content below the scroll position fits the view: content 100, view
     * 40 and scroll 60 give 40 >= 40, so true; content shorter than the view is true at once.
     */
    public static boolean isScrollAtEnd(Object[] layoutData) {
        boolean atEnd = false;

        synchronized (layoutData) {
            int[] info = (int[]) layoutData[0];

            if (info[3] >= info[12] - info[6]) {
                atEnd = true;
            }
        }

        return atEnd;
    }

    /**
     * Draws the label panel inside a box of sprite 123 with a 2-unit margin all round.
     */
    public static void drawLabelBox(Graphics gObj, short value) {
        // The width argument reduces to labelWidth + 4 units and the height to labelHeight + 4
        // units.
        drawTiledBox(gObj, 123, GameCanvas.labelX - 2 * uiUnit / uiDivisor, GameCanvas.labelY - 2 * uiUnit / uiDivisor, GameCanvas.labelX + GameCanvas.labelWidth + 2 * uiUnit / uiDivisor - (GameCanvas.labelX - 2 * uiUnit / uiDivisor), GameCanvas.labelY + GameCanvas.labelHeight + 2 * uiUnit / uiDivisor - (GameCanvas.labelY - 2 * uiUnit / uiDivisor));
        drawTextLayout(gObj, GameCanvas.labelPanel, GameCanvas.labelX, GameCanvas.labelY, 16 | 4);
    }

    /**
     * Draws the tutorial keypad: keys 1 to 9 on a 3 by 3 grid, shown only where a hint flag is set
     * and blinking unless held; rows without hinted keys close up. It also draws the step counter
     * for some steps and the left and right target markers.
     */
    public static void drawTutorialKeys(Graphics g, short tutorialStep, short gameState, short keysTop) {
        int skippedHeight = 0;

        for (int i = 0; i < 3; i++) {
            boolean emptyRow = true;

            for (int j = 0; j < 3; j++) {
                // Row 0 maps hints to keys 1 to 3, row 1 to keys 4 to 6, and row 2 only to key 8.
                if (GameCanvas.hintFireLeft && j == 0 && i == 0 || GameCanvas.hintUp && j == 1 && i == 0 || GameCanvas.hintFireRight && j == 2 && i == 0
                        || GameCanvas.hintLeft && j == 0 && i == 1 || GameCanvas.hintFire && j == 1 && i == 1 || GameCanvas.hintRight && j == 2 && i == 1
                        || GameCanvas.hintDown && j == 1 && i == 2) {
                    // A key blinks 5 ticks on and 5 off unless its heldDigits entry is set or
                    // gameState is 21; the index j + i * 3 + 1 is the key's number.
                    if (GameCanvas.heldDigits[j + i * 3 + 1] || GameCanvas.frameCounter % 10 < 5 || gameState == 21) {
                        GameMidlet.drawSprite(g, GameCanvas.screenWidth / 2 + (j - 1) * GameMidlet.spriteInfo[892], keysTop + 8 * uiUnit / uiDivisor + i * GameMidlet.spriteInfo[893] - skippedHeight, 74, 0);

                        GameMidlet.drawText(g, GameCanvas.screenWidth / 2 + (j - 1) * GameMidlet.spriteInfo[892], keysTop + 7 * uiUnit / uiDivisor + i * GameMidlet.spriteInfo[893] - skippedHeight, "" + (j + 1 + i * 3), 99, 16 + 1, 75, 0, 0);
                    }

                    emptyRow = false;
                }
            }

            // rows without any key move the following rows up
            if (emptyRow) {
                // Added after the row is processed, so only later rows move up: if only row 1 has
                // keys, it is drawn one row higher.
                skippedHeight += GameMidlet.spriteInfo[893];
            }
        }

        // The counter shows in steps 7, 11 and 12 while it is positive and endTimer is zero.
        if (((tutorialStep == 7) || (tutorialStep == 11) || (tutorialStep == 12)) && (GameCanvas.stepCounter > 0) && (GameCanvas.endTimer == 0)) {
            GameMidlet.drawText(g, GameCanvas.screenWidth / 2, GameCanvas.surfaceY + 2 * uiUnit / uiDivisor, "" + GameCanvas.stepCounter, 99, 1, 76, 0, 0);
        }

        // The left marker's height follows stepValue and the right one's follows stepCounter, each
        // offset 47 units from the bird row.
        if (GameCanvas.leftTargetPending) {
            GameMidlet.drawSprite(g, GameCanvas.screenWidth / 2 - 40 * uiUnit / uiDivisor - GameMidlet.spriteInfo[868] / 2, GameCanvas.birdCruiseY + (GameCanvas.stepValue - 47) * uiUnit / uiDivisor, 72, 0);
        }

        if (GameCanvas.rightTargetPending) {
            GameMidlet.drawSprite(g, GameCanvas.screenWidth / 2 + 40 * uiUnit / uiDivisor - GameMidlet.spriteInfo[868] / 2, GameCanvas.birdCruiseY + (GameCanvas.stepCounter - 47) * uiUnit / uiDivisor, 72, 0);
        }
    }
}
