import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScreenPainter {
    public static short uiUnit = 4;
    public static short uiDivisor = 2;

    public static void drawStatusBars(Graphics g, int value, boolean fillA, boolean flagA, boolean flagB) {
        if (flagA) {
            int barX = GameMidlet.spriteInfo[844] / 2 - 2 * uiUnit / uiDivisor;
            int barY = 4 * uiUnit / uiDivisor;

            int barW = GameCanvas.screenWidth / 2 - barX - 2 * uiUnit / uiDivisor - GameMidlet.spriteInfo[2368];

            g.setColor(0x382E36);
            g.drawRect(barX, barY, barW, 4 * uiUnit / uiDivisor - 1);

            g.setColor(0x564952);
            g.fillRect(barX + 1, barY + 1, barW, 4 * uiUnit / uiDivisor - 2);

            int fillW = 0;

            int capIndex = 0;

            if (GameCanvas.campaignMode || GameCanvas.tutorialMode || GameCanvas.bonusGame) {
                fillW = value * barW / GameCanvas.moneyTarget;
            }

            if (GameCanvas.timedMode) {
                fillW = (value - GameCanvas.bonusStage) * barW / GameCanvas.moneyTarget;
            }

            if (fillW >= barW) {
                fillW = barW;

                capIndex += 1;
            }

            g.setColor(0xCF4046);
            g.fillRect(barX + 1, barY + 1, fillW, 4 * uiUnit / uiDivisor - 2);

            GameMidlet.drawSprite(g, barX + barW, barY, 197 + capIndex, 1);

            GameMidlet.drawText(g, GameMidlet.spriteInfo[844] - 4 * uiUnit / uiDivisor, barY + 6 * uiUnit / uiDivisor, "" + value, 99, 0, 76, 0, 0);

            if (GameCanvas.bonusGame) {
                GameMidlet.drawSprite(g, 2 * uiUnit / uiDivisor, 2 * uiUnit / uiDivisor, GameCanvas.birdSprite, 16841);
            } else {
                if (GameCanvas.portraitFrame != 9) {
                    GameMidlet.drawSprite(g, -2 * uiUnit / uiDivisor, 0, 70, GameCanvas.portraitFrame);
                } else {
                    GameMidlet.drawSprite(g, -4 * uiUnit / uiDivisor, 0, 71, GameCanvas.frameCounter % (3 * GameCanvas.timeScale) / GameCanvas.timeScale);
                }
            }
        }

        if (flagB) {
            int halfIcon = GameMidlet.spriteInfo[GameCanvas.rivalPortrait * 12 + 4] / 2;

            int barX = GameCanvas.screenWidth - (halfIcon - 2 * uiUnit / uiDivisor);
            int barY = 4 * uiUnit / uiDivisor;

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
                fillW = (GameCanvas.maxSeconds - GameCanvas.secondsLeft) * barW / GameCanvas.maxSeconds;
            }

            if (fillW >= barW) {
                fillW = barW;

                capIndex += 1;
            }

            g.setColor(0xCF4046);
            g.fillRect(barX - fillW, barY + 1, fillW, 4 * uiUnit / uiDivisor - 2);

            GameMidlet.drawSprite(g, barX - barW - GameMidlet.spriteInfo[2368], barY, 197 + capIndex, 0);

            if (GameCanvas.tutorialMode) {
                GameCanvas.rivalPortraitFrame = 0;
            }

            if (GameCanvas.campaignMode || GameCanvas.bonusGame || GameCanvas.tutorialMode) {
                GameMidlet.drawText(g, GameCanvas.screenWidth - GameMidlet.spriteInfo[GameCanvas.rivalPortrait * 12 + 4], barY + 6 * uiUnit / uiDivisor, "" + GameCanvas.rivalScore, 99, 2, 76, 0, 0);

                GameMidlet.drawSprite(g, GameCanvas.screenWidth - GameMidlet.spriteInfo[GameCanvas.rivalPortrait * 12 + 4] + 2 * uiUnit / uiDivisor, 0, GameCanvas.rivalPortrait, GameCanvas.rivalPortraitFrame);
            }

            if (GameCanvas.timedMode) {
                // minutes, separator, tens of seconds, seconds
                GameMidlet.drawText(g, GameCanvas.screenWidth - GameMidlet.spriteInfo[GameCanvas.rivalPortrait * 12 + 4] - GameMidlet.spriteInfo[940] - GameMidlet.spriteInfo[916] * 2, barY + 6 * uiUnit / uiDivisor, "" + GameCanvas.secondsLeft / 60, 99, 2, 76, 0, 0);

                GameMidlet.drawSprite(g, GameCanvas.screenWidth - GameMidlet.spriteInfo[GameCanvas.rivalPortrait * 12 + 4] - GameMidlet.spriteInfo[940] - GameMidlet.spriteInfo[916] * 2, barY + 6 * uiUnit / uiDivisor, 78, 0);

                GameMidlet.drawText(g, GameCanvas.screenWidth - GameMidlet.spriteInfo[GameCanvas.rivalPortrait * 12 + 4] - GameMidlet.spriteInfo[916], barY + 6 * uiUnit / uiDivisor, "" + GameCanvas.secondsLeft % 60 / 10, 99, 2, 76, 0, 0);

                GameMidlet.drawText(g, GameCanvas.screenWidth - GameMidlet.spriteInfo[GameCanvas.rivalPortrait * 12 + 4], barY + 6 * uiUnit / uiDivisor, "" + GameCanvas.secondsLeft % 10, 99, 2, 76, 0, 0);

                GameMidlet.drawSprite(g, GameCanvas.screenWidth - GameMidlet.spriteInfo[GameCanvas.rivalPortrait * 12 + 4] + 2 * uiUnit / uiDivisor, 0, GameCanvas.rivalPortrait, 0);
            }
        }
    }

    public static void drawTopPanel(Graphics g, boolean startFlagEquals0) {
        if (startFlagEquals0) {
            GameMidlet.drawSprite(g, GameCanvas.screenWidth - GameMidlet.spriteInfo[2296], GameCanvas.height - GameMidlet.spriteInfo[2297], 191, 0);

            short barW = (short)(GameCanvas.boatSpeed * GameMidlet.spriteInfo[2308] / GameCanvas.maxSpeed);

            g.setClip(GameCanvas.screenWidth - GameMidlet.spriteInfo[2296], GameCanvas.height - GameMidlet.spriteInfo[2297], barW, GameMidlet.spriteInfo[2309]);

            Image imgBar = GameMidlet.images[192];

            if (imgBar != null) {
                g.drawImage(imgBar, GameCanvas.screenWidth - GameMidlet.spriteInfo[2296], GameCanvas.height - GameMidlet.spriteInfo[2297], 16 | 4);
            }

            GameMidlet.resetClip(g);

            if (GameCanvas.tutorialStep == 2) {
                GameMidlet.drawSprite(g, GameCanvas.screenWidth - GameMidlet.spriteInfo[2296], GameCanvas.height - GameMidlet.spriteInfo[2309] - 5 - (GameCanvas.gaugeArrowPhase + GameCanvas.frameCounter) % 5, 73, 0);
            }
        }
    }

    public static void drawToggleIcon(Graphics g, int flags) {
        int imgY = GameCanvas.height - GameMidlet.spriteInfo[29] - 1;

        if (flags == 0) {
            GameMidlet.drawSprite(g, 2, imgY, 2, 0);
        }

        if (flags == 1) {
            GameMidlet.drawSprite(g, 2, imgY, 204, 0);
        }
    }

    public static void drawCornerIcon(Graphics g) {
        GameMidlet.drawSprite(g, GameCanvas.screenWidth - 1 - GameMidlet.spriteInfo[28], GameCanvas.height - GameMidlet.spriteInfo[29], 2, 2);
    }

    public static void drawBackdrop(Graphics g, int value, int limit, int maxFlags, int startFlags, int startFlags2) {
        int x1 = (GameCanvas.screenWidth - 4 * uiUnit / uiDivisor) * value / 100;
        int x2 = (GameCanvas.screenWidth - 16 * uiUnit / uiDivisor) * value / 100;
        int x3 = GameCanvas.screenWidth * value / 100;

        if (startFlags == 0) {
            GameMidlet.drawSprite(g, 2 * uiUnit / uiDivisor + (100 - value) * GameCanvas.screenWidth / 100, 4 * uiUnit / uiDivisor + GameCanvas.padding + GameCanvas.headerHeight, 212, GameCanvas.pictureFrame);
        }

        int x4 = GameCanvas.screenWidth - x2;
        int y1 = -(GameMidlet.spriteInfo[2597] - (startFlags2 + GameCanvas.padding));

        GameMidlet.drawSprite(g, x4, y1, 216, 0);

        x4 += GameMidlet.spriteInfo[2596];

        for ( ; x4 < GameCanvas.screenWidth; x4 += GameMidlet.spriteInfo[2584]) {
            GameMidlet.drawSprite(g, x4, y1, 215, 0);
        }

        int x5 = x1 - GameMidlet.spriteInfo[2608];
        int y2 = -(GameMidlet.spriteInfo[2609] - startFlags2);

        GameMidlet.drawSprite(g, x5, y2, 217, 0);

        for ( ; x5 > -GameMidlet.spriteInfo[2572]; ) {
            x5 -= GameMidlet.spriteInfo[2572];

            GameMidlet.drawSprite(g, x5, y2, 214, 0);
        }

        g.setColor(0, 0, 0);

        if (limit < 0) {
            return;
        }

        if (GameCanvas.labelPanel != null) {
            drawTextLayout(g, GameCanvas.labelPanel, GameCanvas.labelX + (x3 - GameCanvas.screenWidth) + 2 * uiUnit / uiDivisor, GameCanvas.labelY - 1, 16 | 4);
        }

        if (maxFlags > 0) {
            if (limit < maxFlags - 1) {
                if (GameCanvas.rightPressTimer > 0) {
                    GameMidlet.drawSprite(g, GameCanvas.screenWidth - 24 * uiUnit / uiDivisor + (100 - value) * GameCanvas.screenWidth / 100, startFlags2 - uiUnit * uiDivisor, 222, 19);
                } else {
                    GameMidlet.drawSprite(g, GameCanvas.screenWidth - 24 * uiUnit / uiDivisor + (100 - value) * GameCanvas.screenWidth / 100, startFlags2 - uiUnit * uiDivisor, 222, 3);
                }
            }

            if (limit > 0) {
                if (GameCanvas.leftPressTimer > 0) {
                    GameMidlet.drawSprite(g, GameCanvas.screenWidth - 30 * uiUnit / uiDivisor + (100 - value) * GameCanvas.screenWidth / 100, startFlags2 - uiUnit * uiDivisor, 222, 18);
                } else {
                    GameMidlet.drawSprite(g, GameCanvas.screenWidth - 30 * uiUnit / uiDivisor + (100 - value) * GameCanvas.screenWidth / 100, startFlags2 - uiUnit * uiDivisor, 222, 2);
                }
            }
        }
    }

    public static void drawGroundAndPanel(Graphics g, boolean startFlagEquals0) {
        if (GameCanvas.showGround) {
            short y = (short)(GameCanvas.height - GameMidlet.spriteInfo[2333]);

            short baseX = (short)((GameCanvas.screenWidth - GameMidlet.spriteInfo[2332]) / 2);

            GameMidlet.drawSprite(g, baseX, y, 194, 0);

            for (short currentX = (short)(baseX - GameMidlet.spriteInfo[2344]); currentX > -GameMidlet.spriteInfo[2344]; currentX -= GameMidlet.spriteInfo[2344]) {
                GameMidlet.drawSprite(g, currentX, y, 195, 0);
            }

            short lowerY = (short)(y + 4 * uiUnit / uiDivisor);

            for (short currentX = (short)((GameCanvas.screenWidth + GameMidlet.spriteInfo[2332]) / 2); currentX < GameCanvas.screenWidth; currentX += GameMidlet.spriteInfo[2356]) {
                GameMidlet.drawSprite(g, currentX, lowerY, 196, 0);
            }
        }

        if (startFlagEquals0) {
            GameMidlet.drawSprite(g, GameCanvas.screenWidth - GameMidlet.spriteInfo[2296], GameCanvas.height - GameMidlet.spriteInfo[2297], 191, 0);

            short barW = (short)(GameCanvas.boatSpeed * GameMidlet.spriteInfo[2308] / GameCanvas.maxSpeed);

            g.setClip(GameCanvas.screenWidth - GameMidlet.spriteInfo[2296], GameCanvas.height - GameMidlet.spriteInfo[2297], barW, GameMidlet.spriteInfo[2309]);

            Image imgBar = GameMidlet.images[192];

            if (imgBar != null) {
                g.drawImage(imgBar, GameCanvas.screenWidth - GameMidlet.spriteInfo[2296], GameCanvas.height - GameMidlet.spriteInfo[2297], 16 | 4);
            }

            GameMidlet.resetClip(g);

            if (GameCanvas.tutorialStep == 2) {
                GameMidlet.drawSprite(g, GameCanvas.screenWidth - GameMidlet.spriteInfo[2296] + 20 * uiUnit / uiDivisor, GameCanvas.height - GameMidlet.spriteInfo[2309] - 5 * uiUnit / uiDivisor - (GameCanvas.gaugeArrowPhase + GameCanvas.frameCounter) % (5 * GameCanvas.timeScale) * uiUnit / (GameCanvas.timeScale * uiDivisor) - 10 * uiUnit / uiDivisor, 73, 1);
            }
        }
    }

    public static void drawPanelGauges(Graphics g, int width, int value, int value2, int value3, boolean startFlagEquals0) {
        int x1 = (GameCanvas.screenWidth - 4 * uiUnit / uiDivisor) * width / 100;
        int x2 = (GameCanvas.screenWidth - 16 * uiUnit / uiDivisor) * width / 100;

        if (value2 >= 0 && GameCanvas.pageIndex > 0) {
            GameMidlet.drawSprite(g, GameCanvas.screenWidth - (100 - width) * GameCanvas.screenWidth / 100 - 2 * uiUnit / uiDivisor - GameMidlet.spriteInfo[2560], GameCanvas.badgeY - GameCanvas.padding - 4 * uiUnit / uiDivisor - GameMidlet.spriteInfo[2561], 213, 0);

            GameMidlet.drawSprite(g, GameCanvas.screenWidth - (100 - width) * GameCanvas.screenWidth / 100 - 2 * uiUnit / uiDivisor - GameMidlet.spriteInfo[2560] / 2 - GameMidlet.spriteInfo[904] / 2, GameCanvas.badgeY - GameCanvas.padding - 4 * uiUnit / uiDivisor - GameMidlet.spriteInfo[2561] / 2 - GameMidlet.spriteInfo[905] / 2, 75, GameCanvas.pageIndex);
        }

        int x3 = x2 - GameMidlet.spriteInfo[2656];
        int y1 = GameCanvas.height - GameMidlet.spriteInfo[2657] + (GameMidlet.spriteInfo[2657] - value3 - GameCanvas.padding);

        GameMidlet.drawSprite(g, x3, y1, 221, 0);

        for ( ; x3 > -GameMidlet.spriteInfo[2632]; ) {
            x3 -= GameMidlet.spriteInfo[2632];

            GameMidlet.drawSprite(g, x3, y1, 219, 0);
        }

        x3 = GameCanvas.screenWidth - x1;
        y1 = GameCanvas.height - GameMidlet.spriteInfo[2645] + (GameMidlet.spriteInfo[2657] - value3);

        GameMidlet.drawSprite(g, x3, y1, 220, 0);

        x3 += GameMidlet.spriteInfo[2644];

        for ( ; x3 < GameCanvas.screenWidth; x3 += GameMidlet.spriteInfo[2620]) {
            GameMidlet.drawSprite(g, x3, y1, 218, 0);
        }

        if (GameCanvas.bottomPanel != null) {
            drawTextLayout(g, GameCanvas.bottomPanel, GameCanvas.bottomPanelX + GameCanvas.screenWidth * (100 - width) / 100, GameCanvas.bottomPanelY + 1, 16 | 4);
        }

        if (startFlagEquals0) {
            if (GameCanvas.upPressTimer > 0) {
                GameMidlet.drawSprite(g, GameCanvas.screenWidth / 2 + (100 - width) * GameCanvas.screenWidth / 100, GameCanvas.height - value3 - 12 * uiUnit / uiDivisor, 222, 16);
            } else {
                GameMidlet.drawSprite(g, GameCanvas.screenWidth / 2 + (100 - width) * GameCanvas.screenWidth / 100, GameCanvas.height - value3 - 12 * uiUnit / uiDivisor, 222, 0);
            }

            if (GameCanvas.downPressTimer > 0) {
                GameMidlet.drawSprite(g, GameCanvas.screenWidth / 2 + (100 - width) * GameCanvas.screenWidth / 100, GameCanvas.height - value3 - 6 * uiUnit / uiDivisor, 222, 17);
            } else {
                GameMidlet.drawSprite(g, GameCanvas.screenWidth / 2 + (100 - width) * GameCanvas.screenWidth / 100, GameCanvas.height - value3 - 6 * uiUnit / uiDivisor, 222, 1);
            }
        }
    }

    public static void drawProgressBar(Graphics g, int value, int value2, int value3, int width) {
        int barX = value;
        int barY = value2;
        int barW = value3;

        g.setColor(0x382E36);
        g.drawRect(barX, barY, barW, 4 * uiUnit / uiDivisor - 1);

        g.setColor(0x564952);
        g.fillRect(barX + 1, barY + 1, barW, 4 * uiUnit / uiDivisor - 2);

        int capIndex = 0;

        int fillW = width * barW / 100;

        if (width >= 100) {
            capIndex = 1;
        }

        g.setColor(0xCF4046);
        g.fillRect(barX, barY + 1, fillW, 4 * uiUnit / uiDivisor - 2);

        GameMidlet.drawSprite(g, barX + barW, barY, 197 + capIndex, 1);
    }

    public static void drawTiledBox(Graphics g, int spriteId, int x, int y, int width, int height) {
        int cell = 0;
        int minX = 99999;
        int minY = 99999;
        int maxX = -99999;
        int maxY = -99999;

        short lastW = (short)(width % GameMidlet.spriteInfo[spriteId * 12 + 4]);
        short lastH = (short)(height % GameMidlet.spriteInfo[spriteId * 12 + 5]);

        int cols = (short)(width / GameMidlet.spriteInfo[spriteId * 12 + 4]);
        int rows = (short)(height / GameMidlet.spriteInfo[spriteId * 12 + 5]);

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
                    if (colX < minX) {
                        minX = colX;
                    }

                    if (rowY < minY) {
                        minY = rowY;
                    }
                } else {
                    GameMidlet.drawSprite(g, colX, rowY, spriteId, cell);
                }

                if (col != 1) {
                    colX += GameMidlet.spriteInfo[spriteId * 12 + 4];
                } else {
                    colX += lastW;
                }

                if (cell == 17 && colX > maxX) {
                    maxX = colX;
                }
            }

            if (row != 1) {
                rowY += GameMidlet.spriteInfo[spriteId * 12 + 5];
            } else {
                rowY += lastH;
            }

            if (cell >= 16 && cell < 32 && rowY > maxY) {
                maxY = rowY;
            }
        }

        if (maxX > minX && maxY > minY) {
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

    public static void drawRandomStrips(Graphics g) {
        if (!GameCanvas.paused) {
            int stripH;

            for (int stripY = GameMidlet.randomInt(GameCanvas.height / 4); stripY < GameCanvas.height; stripY += GameMidlet.randomRange(stripH + GameCanvas.height / 10, GameCanvas.height / 4)) {
                stripH = GameMidlet.randomRange(1, GameMidlet.spriteInfo[1241]);

                int startX = -GameMidlet.randomInt(GameMidlet.spriteInfo[1240]);
                int startY = -GameMidlet.randomInt(GameMidlet.spriteInfo[1241]);

                g.setClip(0, stripY, GameCanvas.screenWidth, stripH);

                for (int tileX = startX; tileX < GameCanvas.screenWidth; tileX += GameMidlet.spriteInfo[1240]) {
                    for (int tileY = startY; tileY < stripY + stripH; tileY += GameMidlet.spriteInfo[1241]) {
                        GameMidlet.drawSprite(g, tileX, tileY, 103, 0);
                    }
                }
            }
        }

        GameMidlet.resetClip(g);
    }

    public static void drawDottedLine(Graphics g, int fromX, int fromY, int toX, int toY) {
        int dx = toX - fromX;
        int dy = toY - fromY;

        int length = Math.abs(dx);

        if (Math.abs(dy) > length) {
            length = Math.abs(dy);
        }

        int steps = length / (4 * uiUnit / uiDivisor);

        for (int i = 0; i < steps; i++) {
            int dotX = fromX - GameMidlet.spriteInfo[448] / 2 + i * dx / steps;
            int dotY = fromY - GameMidlet.spriteInfo[449] / 2 + i * dy / steps;

            GameMidlet.drawSprite(g, dotX + GameMidlet.randomInt(4 * (uiUnit / uiDivisor)) - 2 * uiUnit / uiDivisor, dotY + GameMidlet.randomInt(4 * (uiUnit / uiDivisor)) - 2 * uiUnit / uiDivisor, 37, GameMidlet.randomInt(3));
        }
    }

    public static void drawItemBar(Graphics g, short y, short firstIndex, short cursor) {
        short offsetX = 0;
        short startX = 0;

        if (GameCanvas.scrollableBar) {
            if (firstIndex > 0) {
                GameMidlet.drawSprite(g, 1, y + 4 * uiUnit / uiDivisor, 193, 2);
            }

            startX = (short)(GameMidlet.spriteInfo[2320] + (GameCanvas.screenWidth - 2 * GameMidlet.spriteInfo[2320] - GameCanvas.visibleSlots * GameMidlet.spriteInfo[1468]) / 2);
        }

        GameMidlet.drawSprite(g, startX + cursor * GameMidlet.spriteInfo[1468], y, 122, 1);

        for (short slot = 0; slot < GameCanvas.visibleSlots; slot++) {
            short itemId = GameCanvas.shopList[firstIndex + slot];

            if (itemId > 0 && itemId < 21) {
                if ((GameCanvas.shopStock[itemId - 1] & 0x1f) <= 0) {
                    GameMidlet.drawSprite(g, offsetX + startX, y, 122, 0);
                }

                // icon frame: column in the low bits, row from bit 4 up
                GameMidlet.drawSprite(g, offsetX + startX + uiUnit / uiDivisor, y + uiUnit / uiDivisor, 52, (itemId - 1) % 5 | (itemId - 1) / 5 << 4);
            }

            if (itemId >= 40 && itemId <= 43) {
                if ((itemId != 41 || GameCanvas.buyableCount <= 0) && (itemId != 40 || GameCanvas.undoCount <= 0) && (itemId != 43 || GameCanvas.boatChangeLock != 0) && itemId != 42) {
                    GameMidlet.drawSprite(g, offsetX + startX, y, 122, 0);
                }

                GameMidlet.drawSprite(g, offsetX + startX + uiUnit / uiDivisor, y + uiUnit / uiDivisor, 125, itemId - 40);
            }

            offsetX += GameMidlet.spriteInfo[1468];
        }

        GameMidlet.drawSprite(g, startX + cursor * GameMidlet.spriteInfo[1468], y, 122, 1);

        if (GameCanvas.scrollableBar && firstIndex < GameCanvas.shopListSize - GameCanvas.visibleSlots) {
            GameMidlet.drawSprite(g, GameCanvas.screenWidth - GameMidlet.spriteInfo[2320] - 1, y + 4 * uiUnit / uiDivisor, 193, 3);
        }
    }

    public static void drawTrackTiles(Graphics g, int y, int scrollX, int tileWidth, int offset) {
        short shift = (short)(scrollX % tileWidth);

        for (int i = 0; i <= GameCanvas.screenWidth / tileWidth + 1; i++) {
            if (GameCanvas.trackTiles[(scrollX / tileWidth + i + offset) % GameCanvas.trackTileCount] < 3) {
                GameMidlet.drawSprite(g, i * tileWidth - shift, y, 154 + GameCanvas.activeWorld * 2, 16710 + GameCanvas.trackTiles[(scrollX / tileWidth + i + offset) % GameCanvas.trackTileCount]);
            } else {
                GameMidlet.drawSprite(g, i * tileWidth - shift, y, 155 + GameCanvas.activeWorld * 2, 16713 + GameCanvas.trackTiles[(scrollX / tileWidth + i + offset) % GameCanvas.trackTileCount] - 3);
            }
        }
    }

    public static void drawGroundLayerA(Graphics g, int scrollX, int y, int tileWidth) {
        short shift = (short)(scrollX % tileWidth);

        for (int i = 0; i <= GameCanvas.screenWidth / tileWidth + 1; i++) {
            GameMidlet.drawSprite(g, i * tileWidth - shift, y, GameCanvas.frameTable[0][5], GameCanvas.frameTable[0][6]);
        }
    }

    public static void drawGroundLayerB(Graphics g, int scrollX, int y, int tileWidth) {
        short shift = (short)(scrollX % tileWidth);

        for (int i = 0; i <= GameCanvas.screenWidth / tileWidth + 1; i++) {
            GameMidlet.drawSprite(g, i * tileWidth - shift, y, GameCanvas.frameTable[1][5], GameCanvas.frameTable[1][6]);
        }
    }

    public static void drawGroundLayerC(Graphics g, int scrollX, int y, int tileWidth) {
        short shift = (short)(scrollX % tileWidth);

        for (int i = 0; i <= GameCanvas.screenWidth / tileWidth + 1; i++) {
            GameMidlet.drawSprite(g, i * tileWidth - shift, y, GameCanvas.frameTable[2][5], GameCanvas.frameTable[2][6]);
        }
    }

    public static void drawFillBand(Graphics g, int value, int value2) {
        GameMidlet.setViewport(g, 0, 0, GameCanvas.screenWidth, GameCanvas.height);

        int color = GameCanvas.bandColors[GameCanvas.activeWorld];

        g.setColor(color);
        g.fillRect(0, value - 5, GameCanvas.screenWidth, value2 / 2 + 5);

        g.setColor(color);
        g.fillRect(0, value + value2 / 2, GameCanvas.screenWidth, value2 / 2 + 1);
    }

    public static void drawFramedPanel(Graphics g, int value, int value2, int panelHeight, int value4) {
        GameMidlet.drawSprite(g, value, value2, 111, 0);

        int tileY = value2 + GameMidlet.spriteInfo[1337];

        GameMidlet.setViewport(g, 0, tileY, GameCanvas.screenWidth, panelHeight - GameMidlet.spriteInfo[1337] * 2);

        for ( ; tileY < value2 + panelHeight - GameMidlet.spriteInfo[1337]; tileY += GameMidlet.spriteInfo[1337]) {
            GameMidlet.drawSprite(g, value, tileY, 111, 16);
        }

        GameMidlet.setViewport(g, 0, 0, GameCanvas.screenWidth, GameCanvas.height);

        GameMidlet.resetClip(g);

        GameMidlet.drawSprite(g, value, value2 + panelHeight - GameMidlet.spriteInfo[1337], 111, 32);

        GameMidlet.setViewport(g, 0, value2 + (panelHeight - value4), GameCanvas.screenWidth, value4);

        GameMidlet.drawSprite(g, value, value2, 112, 0);

        for (int y = value2 + GameMidlet.spriteInfo[1349]; y < value2 + panelHeight - GameMidlet.spriteInfo[1349]; y += GameMidlet.spriteInfo[1349]) {
            GameMidlet.drawSprite(g, value, y, 112, 16);
        }

        GameMidlet.drawSprite(g, value, value2 + panelHeight - GameMidlet.spriteInfo[1349], 112, 32);

        GameMidlet.setViewport(g, 0, 0, GameCanvas.screenWidth, GameCanvas.height);
        GameMidlet.resetClip(g);
    }

    public static void updateCameraTargets() {
        short scX1 = 0;
        short scX2 = 0;
        short scX3 = 0;

        for (short i = 0; i < 100; i++) {
            if (GameCanvas.waves[i][3] <= 0) {
                continue;
            }

            short scX = (short)((short)(GameCanvas.waves[i][0] + GameMidlet.spriteInfo[760] / 2) - GameCanvas.playerX);

            if (scX > GameCanvas.mapWidth / 2) {
                scX -= GameCanvas.mapWidth;
            }

            if (scX < -GameCanvas.mapWidth / 2) {
                scX += GameCanvas.mapWidth;
            }

            short scHeight = GameCanvas.waves[i][3];

            // highest object in the left, middle and right third
            if (scX > 0 && scX <= GameCanvas.boatLength / 3 && scHeight > scX1) {
                scX1 = scHeight;
            }

            if (scX > GameCanvas.boatLength / 3 && scX <= GameCanvas.boatLength * 2 / 3 && scHeight > scX2) {
                scX2 = scHeight;
            }

            if (scX > GameCanvas.boatLength * 2 / 3 && scX < GameCanvas.boatLength && scHeight > scX3) {
                scX3 = scHeight;
            }
        }

        GameCanvas.boatOffsetY = (short)(-scX2 * uiUnit / uiDivisor);

        GameCanvas.riderOffset = (short)(-scX2);

        if (GameCanvas.boatFrames == 3) {
            if (scX1 < scX2 && scX1 < scX3) {
                if (GameCanvas.direction == 1) {
                    GameCanvas.tiltFrame = 1;
                } else {
                    GameCanvas.tiltFrame = 2;
                }
            }

            if (scX3 < scX2 && scX3 < scX1) {
                if (GameCanvas.direction == 1) {
                    GameCanvas.tiltFrame = 2;
                } else {
                    GameCanvas.tiltFrame = 1;
                }
            }
        }

        GameCanvas.boatOffsetY += GameLogic.getBoatOffset(GameCanvas.boatSelection) * uiUnit / (2 * uiDivisor);

        GameCanvas.boatOffsetY -= GameCanvas.deckHeight / 2;
    }

    public static void drawPlayerStatus(Graphics gObj) {
        int camX = GameCanvas.cameraX * GameCanvas.trackLength / GameCanvas.mapWidth;

        int sX = GameCanvas.rivalPos - camX + GameCanvas.trackLength;

        sX %= GameCanvas.trackLength;

        int camY = 1 * uiUnit / uiDivisor;

        if (sX < -GameMidlet.spriteInfo[GameCanvas.rivalBoatSprite * 12 + 4]) {
            sX += GameCanvas.trackLength;
        }

        if (sX > GameCanvas.screenWidth) {
            sX -= GameCanvas.trackLength;
        }

        GameMidlet.setViewport(gObj, -3 * GameMidlet.spriteInfo[GameCanvas.rivalBoatSprite * 12 + 4], GameCanvas.horizonY - 20 * uiUnit / uiDivisor - GameMidlet.spriteInfo[GameCanvas.rivalBoatSprite * 12 + 5] + camY, GameCanvas.screenWidth + 5 * GameMidlet.spriteInfo[GameCanvas.rivalBoatSprite * 12 + 4], GameMidlet.spriteInfo[GameCanvas.rivalBoatSprite * 12 + 5] + 20 * uiUnit / uiDivisor);

        if (GameCanvas.rivalFacing > 0) {
            GameMidlet.drawSprite(gObj, sX, GameCanvas.horizonY - GameMidlet.spriteInfo[GameCanvas.rivalBoatSprite * 12 + 5] + camY + GameCanvas.rivalBobY + GameCanvas.rivalBounceY, GameCanvas.rivalBoatSprite, GameCanvas.rivalBoatFrameA);
        } else {
            GameMidlet.drawSprite(gObj, sX, GameCanvas.horizonY - GameMidlet.spriteInfo[GameCanvas.rivalBoatSprite * 12 + 5] + camY + GameCanvas.rivalBobY + GameCanvas.rivalBounceY, GameCanvas.rivalBoatSprite, GameCanvas.rivalBoatFrameB);
        }

        if (GameCanvas.rivalAnimFrame == 0) {
            if (GameCanvas.rivalSpecialTimer == 0) {
                GameMidlet.drawSprite(gObj, sX + GameCanvas.rivalRiderOffsets[GameCanvas.rivalIndex * 2] * uiUnit / (2 * uiDivisor), GameCanvas.horizonY - GameMidlet.spriteInfo[GameCanvas.rivalBoatSprite * 12 + 5] + camY + GameCanvas.rivalBobY + GameCanvas.rivalBounceY + GameCanvas.rivalRiderOffsets[GameCanvas.rivalIndex * 2 + 1] * uiUnit / (2 * uiDivisor), GameCanvas.rivalRiderSprite, GameCanvas.rivalRiderFrameA);
            } else {
                GameMidlet.drawSprite(gObj, sX + GameCanvas.rivalRiderOffsets[GameCanvas.rivalIndex * 2] * uiUnit / (2 * uiDivisor), GameCanvas.horizonY - GameMidlet.spriteInfo[GameCanvas.rivalBoatSprite * 12 + 5] + camY + GameCanvas.rivalBobY + GameCanvas.rivalBounceY + GameCanvas.rivalRiderOffsets[GameCanvas.rivalIndex * 2 + 1] * uiUnit / (2 * uiDivisor), GameCanvas.rivalRiderSprite, GameCanvas.rivalRiderFrameA + GameCanvas.rivalSpecialFrames[GameCanvas.rivalIndex][(GameCanvas.rivalSpecialLengths[GameCanvas.rivalIndex] * GameCanvas.timeScale - GameCanvas.rivalSpecialTimer) / GameCanvas.timeScale]);
            }
        } else {
            if (GameCanvas.rivalSpecialTimer == 0) {
                GameMidlet.drawSprite(gObj, sX + GameCanvas.rivalRiderOffsets[GameCanvas.rivalIndex * 2 + 12] * uiUnit / (2 * uiDivisor), GameCanvas.horizonY - GameMidlet.spriteInfo[GameCanvas.rivalBoatSprite * 12 + 5] + camY + GameCanvas.rivalBobY + GameCanvas.rivalBounceY + GameCanvas.rivalRiderOffsets[GameCanvas.rivalIndex * 2 + 13] * uiUnit / (2 * uiDivisor), GameCanvas.rivalRiderSprite, GameCanvas.rivalRiderFrameB);
            } else {
                GameMidlet.drawSprite(gObj, sX + GameCanvas.rivalRiderOffsets[GameCanvas.rivalIndex * 2 + 12] * uiUnit / (2 * uiDivisor), GameCanvas.horizonY - GameMidlet.spriteInfo[GameCanvas.rivalBoatSprite * 12 + 5] + camY + GameCanvas.rivalBobY + GameCanvas.rivalBounceY + GameCanvas.rivalRiderOffsets[GameCanvas.rivalIndex * 2 + 13] * uiUnit / (2 * uiDivisor), GameCanvas.rivalRiderSprite, GameCanvas.rivalRiderFrameB + GameCanvas.rivalSpecialFrames[GameCanvas.rivalIndex][(GameCanvas.rivalSpecialLengths[GameCanvas.rivalIndex] * GameCanvas.timeScale - GameCanvas.rivalSpecialTimer) / GameCanvas.timeScale]);
            }
        }

        GameMidlet.setViewport(gObj, 0, 0, GameCanvas.screenWidth, GameCanvas.height);
        GameMidlet.resetClip(gObj);
    }

    public static void drawPlayerSprite(Graphics gObj) {
        int mountX;

        if (GameCanvas.direction == 0) {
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

        if (GameCanvas.boatSelection == 0 || GameCanvas.boatSelection == 4 || GameCanvas.boatSelection == 8) {
            GameMidlet.drawSprite(gObj, mountX, GameCanvas.waterLineY + GameCanvas.boatOffsetY + GameCanvas.deckHeight / 2 - GameCanvas.cameraY + uiUnit * GameCanvas.rearOffsetY / (uiDivisor * 2), 144 + GameCanvas.boatSelection + 1, 16650 + GameCanvas.direction * GameCanvas.boatFrames + GameCanvas.tiltFrame);
        }

        int sX = GameCanvas.playerX - GameCanvas.cameraX;

        if (sX > GameCanvas.mapWidth / 2) {
            sX -= GameCanvas.mapWidth;
        }

        if (sX < -GameCanvas.mapWidth / 2) {
            sX += GameCanvas.mapWidth;
        }

        if (GameCanvas.aimSide == 1) {
            if (GameCanvas.gameState != 19 && GameCanvas.activeSlot >= 1 && GameCanvas.activeSlot <= 9) {
                if (GameCanvas.reloadTimer / GameCanvas.timeScale == 0) {
                    if (GameCanvas.holdTime > 99 * GameCanvas.timeScale) {
                        GameMidlet.drawSprite(gObj, sX + GameCanvas.riderAnchorX * uiUnit / uiDivisor, GameCanvas.waterLineY + (GameCanvas.riderAnchorY + GameCanvas.riderOffset + 1) * uiUnit / uiDivisor + GameCanvas.deckHeight / 2 - GameCanvas.cameraY, GameCanvas.frameTable[11][5], GameCanvas.frameTable[11][6]);
                    } else if (GameCanvas.shootTimer != 0) {
                        GameMidlet.drawSprite(gObj, sX + (GameCanvas.riderAnchorX + 0) * uiUnit / uiDivisor, GameCanvas.waterLineY + (GameCanvas.riderAnchorY + GameCanvas.riderOffset) * uiUnit / uiDivisor + GameCanvas.deckHeight / 2 - GameCanvas.cameraY, 31, 16429 + GameCanvas.frameCounter % (2 * GameCanvas.timeScale) / GameCanvas.timeScale);
                    } else {
                        GameMidlet.drawSprite(gObj, sX + (GameCanvas.riderAnchorX + 0) * uiUnit / uiDivisor, GameCanvas.waterLineY + (GameCanvas.riderAnchorY + GameCanvas.riderOffset) * uiUnit / uiDivisor + GameCanvas.deckHeight / 2 - GameCanvas.cameraY, GameCanvas.frameTable[3][5], GameCanvas.frameTable[3][6]);
                    }
                } else if (GameCanvas.activeSlot >= 7 && GameCanvas.activeSlot <= 9) {
                    GameMidlet.drawSprite(gObj, sX + (GameCanvas.riderAnchorX + 0) * uiUnit / uiDivisor, GameCanvas.waterLineY + (GameCanvas.riderAnchorY + GameCanvas.riderOffset) * uiUnit / uiDivisor + GameCanvas.deckHeight / 2 - GameCanvas.cameraY, 31, 16429 + GameCanvas.frameCounter % 2);
                } else {
                    GameMidlet.drawSprite(gObj, sX + (GameCanvas.riderAnchorX + 0) * uiUnit / uiDivisor, GameCanvas.waterLineY + (GameCanvas.riderAnchorY + GameCanvas.riderOffset) * uiUnit / uiDivisor + GameCanvas.deckHeight / 2 - GameCanvas.cameraY, 28, 16411 - GameCanvas.reloadTimer / GameCanvas.timeScale);
                }
            }

            if (GameCanvas.gameState == 19 && GameCanvas.activeSlot >= 1 && GameCanvas.activeSlot <= 9) {
                GameMidlet.drawSprite(gObj, sX + (GameCanvas.riderAnchorX + 0) * uiUnit / uiDivisor, GameCanvas.waterLineY + (GameCanvas.riderAnchorY + GameCanvas.riderOffset) * uiUnit / uiDivisor + GameCanvas.deckHeight / 2 - GameCanvas.cameraY, 28, 16407);
            }
        } else {
            int sX2 = -8;

            if (GameCanvas.gameState != 19 && GameCanvas.activeSlot >= 1 && GameCanvas.activeSlot <= 9) {
                if (GameCanvas.reloadTimer / GameCanvas.timeScale == 0) {
                    if (GameCanvas.holdTime > 99 * GameCanvas.timeScale && GameCanvas.shootTimer == 0) {
                        sX2 = 0;

                        GameMidlet.drawSprite(gObj, sX + GameCanvas.riderAnchorX * uiUnit / uiDivisor, GameCanvas.waterLineY + (GameCanvas.riderAnchorY + GameCanvas.riderOffset + 1) * uiUnit / uiDivisor + GameCanvas.deckHeight / 2 - GameCanvas.cameraY, GameCanvas.frameTable[10][5], GameCanvas.frameTable[10][6]);
                    } else if (GameCanvas.shootTimer != 0) {
                        sX2 = 4;

                        GameMidlet.drawSprite(gObj, sX + (GameCanvas.riderAnchorX + 4) * uiUnit / uiDivisor, GameCanvas.waterLineY + (GameCanvas.riderAnchorY + GameCanvas.riderOffset) * uiUnit / uiDivisor + GameCanvas.deckHeight / 2 - GameCanvas.cameraY, 31, 16427 + GameCanvas.frameCounter % (2 * GameCanvas.timeScale) / GameCanvas.timeScale);
                    } else {
                        GameMidlet.drawSprite(gObj, sX + (GameCanvas.riderAnchorX - 8) * uiUnit / uiDivisor, GameCanvas.waterLineY + (GameCanvas.riderAnchorY + GameCanvas.riderOffset) * uiUnit / uiDivisor + GameCanvas.deckHeight / 2 - GameCanvas.cameraY, GameCanvas.frameTable[4][5], GameCanvas.frameTable[4][6]);
                    }
                } else if (GameCanvas.activeSlot >= 7 && GameCanvas.activeSlot <= 9) {
                    sX2 = 4;

                    GameMidlet.drawSprite(gObj, sX + (GameCanvas.riderAnchorX + 4) * uiUnit / uiDivisor, GameCanvas.waterLineY + (GameCanvas.riderAnchorY + GameCanvas.riderOffset) * uiUnit / uiDivisor + GameCanvas.deckHeight / 2 - GameCanvas.cameraY, 31, 16427 + GameCanvas.frameCounter % 2);
                } else {
                    GameMidlet.drawSprite(gObj, sX + (GameCanvas.riderAnchorX - 8) * uiUnit / uiDivisor, GameCanvas.waterLineY + (GameCanvas.riderAnchorY + GameCanvas.riderOffset) * uiUnit / uiDivisor + GameCanvas.deckHeight / 2 - GameCanvas.cameraY, 28, 16405 - GameCanvas.reloadTimer / GameCanvas.timeScale);
                }
            }

            if (GameCanvas.gameState == 19 && GameCanvas.activeSlot >= 1 && GameCanvas.activeSlot <= 9) {
                GameMidlet.drawSprite(gObj, sX + (GameCanvas.riderAnchorX + sX2) * uiUnit / uiDivisor, GameCanvas.waterLineY + (GameCanvas.riderAnchorY + GameCanvas.riderOffset) * uiUnit / uiDivisor + GameCanvas.deckHeight / 2 - GameCanvas.cameraY, 28, 16401);
            }
        }

        if (GameCanvas.activeSlot >= 10 && GameCanvas.activeSlot <= 12) {
            int sX2 = 5;

            int rev = 0;

            short swing = 0;

            int addY = 0;

            short armX = 0;

            short armY = 0;

            if ((GameCanvas.activeSlot == 10 || GameCanvas.activeSlot == 11) && GameCanvas.attackTimer > 1 && GameCanvas.attackTimer < 4 || GameCanvas.activeSlot == 12 && GameCanvas.attackTimer % 2 == 1) {
                addY = 2;
            }

            if (GameCanvas.gameState == 19 || GameCanvas.attackTimer > 0) {
                int swingSize = GameCanvas.charge;

                if (swingSize < 0) {
                    swingSize *= -1;
                }

                swing = (short)(swingSize / ((GameCanvas.swingRange + 3) / 3));
            }

            if (GameCanvas.aimSide == 1) {
                rev = 1;

                sX2 -= 3;
            }

            if (GameCanvas.activeSlot == 10) {
                GameMidlet.drawSprite(gObj, sX + (GameCanvas.riderAnchorX + sX2 - 16 + addY + (27 - addY * 2) * rev) * uiUnit / uiDivisor, GameCanvas.waterLineY + (GameCanvas.riderAnchorY + GameCanvas.riderOffset + rev - 4 + addY) * uiUnit / uiDivisor + GameCanvas.deckHeight / 2 - GameCanvas.cameraY, 32, 16431 + (GameMidlet.spriteInfo[385] * rev + swing));
            }

            if (GameCanvas.activeSlot == 11) {
                GameMidlet.drawSprite(gObj, sX + (GameCanvas.riderAnchorX + sX2 - 15 + addY + (21 - addY * 2) * rev) * uiUnit / uiDivisor, GameCanvas.waterLineY + (GameCanvas.riderAnchorY + GameCanvas.riderOffset + rev - 1 + addY) * uiUnit / uiDivisor + GameCanvas.deckHeight / 2 - GameCanvas.cameraY, 33, 16437 + (GameMidlet.spriteInfo[397] * rev + swing));

                int altSX = GameCanvas.playerX - GameCanvas.cameraX + GameCanvas.riderAnchorX * uiUnit / uiDivisor + (short)(GameCanvas.screenWidth / 2 * GameCanvas.charge / GameCanvas.swingRange) + GameMidlet.spriteInfo[364] / 2;

                if (altSX > GameCanvas.mapWidth / 2) {
                    altSX -= GameCanvas.mapWidth;
                }

                if (altSX < -GameCanvas.mapWidth / 2) {
                    altSX += GameCanvas.mapWidth;
                }

                int handX = sX + (GameCanvas.riderAnchorX + sX2 - 6 + addY + (31 - addY * 2) * rev) * uiUnit / uiDivisor;
                int handY = GameCanvas.waterLineY + (GameCanvas.riderAnchorY + GameCanvas.riderOffset + rev - 1 + addY) * uiUnit / uiDivisor + GameCanvas.deckHeight / 2 - GameCanvas.cameraY;

                int tipX = handX + GameCanvas.hitOffsets[swing * 2 + rev * 6] * uiUnit / uiDivisor;
                int tipY = handY + GameCanvas.hitOffsets[swing * 2 + rev * 6 + 1] * uiUnit / uiDivisor;

                if (GameCanvas.attackTimer >= 1 && GameCanvas.attackTimer / GameCanvas.timeScale < 6) {
                    drawDottedLine(gObj, tipX, tipY, altSX - 4 * uiUnit / uiDivisor, GameCanvas.birdCruiseY + 8 * uiUnit / uiDivisor);
                    drawDottedLine(gObj, tipX, tipY, altSX + 4 * uiUnit / uiDivisor, GameCanvas.birdCruiseY + 8 * uiUnit / uiDivisor);
                    drawDottedLine(gObj, tipX, tipY, altSX + 0 * uiUnit / uiDivisor, GameCanvas.birdCruiseY + 4 * uiUnit / uiDivisor);
                }

                GameMidlet.drawSprite(gObj, tipX - GameMidlet.spriteInfo[436] / 2, tipY - GameMidlet.spriteInfo[437] / 2, 36, GameCanvas.frameCounter % (2 * GameCanvas.timeScale) / GameCanvas.timeScale);
            }

            GameMidlet.drawSprite(gObj, sX + (GameCanvas.riderAnchorX + sX2) * uiUnit / uiDivisor, GameCanvas.waterLineY + (GameCanvas.riderAnchorY + GameCanvas.riderOffset + rev) * uiUnit / uiDivisor + GameCanvas.deckHeight / 2 - GameCanvas.cameraY, GameCanvas.frameTable[8 + rev][5], GameCanvas.frameTable[8 + rev][6]);

            if (GameCanvas.activeSlot == 12) {
                armX = 1;

                GameMidlet.drawSprite(gObj, sX + (GameCanvas.riderAnchorX + sX2 - 14 + addY + (20 - addY * 2) * rev) * uiUnit / uiDivisor, GameCanvas.waterLineY + (GameCanvas.riderAnchorY + GameCanvas.riderOffset + rev - 3 + addY) * uiUnit / uiDivisor + GameCanvas.deckHeight / 2 - GameCanvas.cameraY, 34, 16443 + (GameMidlet.spriteInfo[409] * rev + swing));
            }

            if (addY > 0) {
                if (swing == 1) {
                    armX -= 8;

                    armY = 5;
                }

                if (swing == 2) {
                    armX -= 13;

                    armY += 9;
                }

                if (GameCanvas.activeSlot == 10) {
                    GameMidlet.drawSprite(gObj, sX + (GameCanvas.riderAnchorX + sX2 - 11 + armX + (26 - armX * 2) * rev) * uiUnit / uiDivisor, GameCanvas.waterLineY + (GameCanvas.riderAnchorY + GameCanvas.riderOffset + rev - 14 + armY) * uiUnit / uiDivisor + GameCanvas.deckHeight / 2 - GameCanvas.cameraY, 35, 0);
                }

                if (GameCanvas.activeSlot == 12) {
                    GameMidlet.drawSprite(gObj, sX + (GameCanvas.riderAnchorX + sX2 - 10 + armX + (29 - armX * 2) * rev) * uiUnit / uiDivisor, GameCanvas.waterLineY + (GameCanvas.riderAnchorY + GameCanvas.riderOffset + rev - 10 + armY) * uiUnit / uiDivisor + GameCanvas.deckHeight / 2 - GameCanvas.cameraY, 35, 0);
                }
            }
        }

        if (GameCanvas.gameState != 19 && GameCanvas.activeSlot >= 13) {
            int sX2 = 5;

            int rev = 0;

            if (GameCanvas.activeSlot == 16) {
                sX2 -= 3;
            }

            if (GameCanvas.aimSide == 1) {
                rev = 1;

                if (GameCanvas.activeSlot == 16) {
                    sX2 += 4;
                }
            }

            if (GameCanvas.activeSlot == 16) {
                GameMidlet.drawSprite(gObj, sX + (GameCanvas.riderAnchorX + sX2) * uiUnit / uiDivisor, GameCanvas.waterLineY + (GameCanvas.riderAnchorY + GameCanvas.riderOffset) * uiUnit / uiDivisor + GameCanvas.deckHeight / 2 - GameCanvas.cameraY, 45, 16469 + rev * GameMidlet.spriteInfo[(45 + GameCanvas.activeSlot - 16) * 12 + 1]);
            } else if (GameCanvas.activeSlot == 17) {
                GameMidlet.drawSprite(gObj, sX + (GameCanvas.riderAnchorX + sX2) * uiUnit / uiDivisor, GameCanvas.waterLineY + (GameCanvas.riderAnchorY + GameCanvas.riderOffset) * uiUnit / uiDivisor + GameCanvas.deckHeight / 2 - GameCanvas.cameraY, 39, 0);

                GameMidlet.drawSprite(gObj, sX, GameCanvas.waterLineY + GameCanvas.boatOffsetY + GameCanvas.deckHeight / 2 - GameCanvas.cameraY, 144 + GameCanvas.boatSelection, 16650 + GameCanvas.direction * GameCanvas.boatFrames + GameCanvas.tiltFrame);

                GameMidlet.drawSprite(gObj, sX + (GameCanvas.riderAnchorX + sX2) * uiUnit / uiDivisor, GameCanvas.waterLineY + (GameCanvas.riderAnchorY + GameCanvas.riderOffset) * uiUnit / uiDivisor + GameCanvas.deckHeight / 2 - GameCanvas.cameraY + GameMidlet.spriteInfo[557], 46, 0);
            } else {
                if (GameCanvas.hitDelay == 0) {
                    GameMidlet.drawSprite(gObj, sX + (GameCanvas.riderAnchorX + sX2) * uiUnit / uiDivisor, GameCanvas.waterLineY + (GameCanvas.riderAnchorY + GameCanvas.riderOffset) * uiUnit / uiDivisor + GameCanvas.deckHeight / 2 - GameCanvas.cameraY, GameCanvas.frameTable[6 + rev][5], GameCanvas.frameTable[6 + rev][6]);
                } else {
                    GameMidlet.drawSprite(gObj, sX + (GameCanvas.riderAnchorX + sX2) * uiUnit / uiDivisor, GameCanvas.waterLineY + (GameCanvas.riderAnchorY + GameCanvas.riderOffset) * uiUnit / uiDivisor + GameCanvas.deckHeight / 2 - GameCanvas.cameraY, 29, 16414 + rev * GameMidlet.spriteInfo[349]);
                }

                if (GameCanvas.activeSlot == 13 && GameCanvas.hitDelay == 0) {
                    sX2 += 2;
                    GameMidlet.drawSprite(gObj, sX + (GameCanvas.riderAnchorX + sX2) * uiUnit / uiDivisor, GameCanvas.waterLineY + (GameCanvas.riderAnchorY + GameCanvas.riderOffset - 5) * uiUnit / uiDivisor + GameCanvas.deckHeight / 2 - GameCanvas.cameraY, 42, GameCanvas.frameCounter % (3 * GameCanvas.timeScale) / GameCanvas.timeScale);
                }

                if (GameCanvas.activeSlot == 18 && GameCanvas.hitDelay == 0) {
                    sX2 += 5;
                    GameMidlet.drawSprite(gObj, sX + (GameCanvas.riderAnchorX + sX2) * uiUnit / uiDivisor, GameCanvas.waterLineY + (GameCanvas.riderAnchorY + GameCanvas.riderOffset + 9) * uiUnit / uiDivisor + GameCanvas.deckHeight / 2 - GameCanvas.cameraY, 47, 0);
                }

                if (GameCanvas.activeSlot == 15 && GameCanvas.hitDelay == 0) {
                    sX2 += 3;
                    GameMidlet.drawSprite(gObj, sX + (GameCanvas.riderAnchorX + sX2) * uiUnit / uiDivisor, GameCanvas.waterLineY + (GameCanvas.riderAnchorY + GameCanvas.riderOffset + 10) * uiUnit / uiDivisor + GameCanvas.deckHeight / 2 - GameCanvas.cameraY, 44, 0);
                }

                if (GameCanvas.activeSlot == 19 && GameCanvas.hitDelay == 0) {
                    sX2--;
                    GameMidlet.drawSprite(gObj, sX + (GameCanvas.riderAnchorX + sX2) * uiUnit / uiDivisor, GameCanvas.waterLineY + (GameCanvas.riderAnchorY + GameCanvas.riderOffset + 6) * uiUnit / uiDivisor + GameCanvas.deckHeight / 2 - GameCanvas.cameraY, 48, 0);
                }

                if (GameCanvas.activeSlot == 14 && GameCanvas.hitDelay == 0) {
                    sX2 += 0;

                    if (GameCanvas.direction == 1) {
                        GameMidlet.drawSprite(gObj, sX + (GameCanvas.riderAnchorX + sX2) * uiUnit / uiDivisor, GameCanvas.waterLineY + (GameCanvas.riderAnchorY + GameCanvas.riderOffset + 10) * uiUnit / uiDivisor + GameCanvas.deckHeight / 2 - GameCanvas.cameraY, 43, 16465);
                    }

                    if (GameCanvas.direction == 0) {
                        GameMidlet.drawSprite(gObj, sX + (GameCanvas.riderAnchorX + sX2) * uiUnit / uiDivisor, GameCanvas.waterLineY + (GameCanvas.riderAnchorY + GameCanvas.riderOffset + 10) * uiUnit / uiDivisor + GameCanvas.deckHeight / 2 - GameCanvas.cameraY, 43, 16461);
                    }
                }

                if (GameCanvas.activeSlot == 20 && GameCanvas.hitDelay == 0) {
                    if (GameCanvas.direction == 1) {
                        sX2 -= 4;
                        GameMidlet.drawSprite(gObj, sX + (GameCanvas.riderAnchorX + sX2) * uiUnit / uiDivisor, GameCanvas.waterLineY + (GameCanvas.riderAnchorY + GameCanvas.riderOffset + 16) * uiUnit / uiDivisor + GameCanvas.deckHeight / 2 - GameCanvas.cameraY, 49, 16475 + GameCanvas.frameCounter % (3 * GameCanvas.timeScale) / GameCanvas.timeScale);
                    } else {
                        sX2 -= 4;
                        GameMidlet.drawSprite(gObj, sX + (GameCanvas.riderAnchorX + sX2) * uiUnit / uiDivisor, GameCanvas.waterLineY + (GameCanvas.riderAnchorY + GameCanvas.riderOffset + 16) * uiUnit / uiDivisor + GameCanvas.deckHeight / 2 - GameCanvas.cameraY, 49, 16478 + GameCanvas.frameCounter % (3 * GameCanvas.timeScale) / GameCanvas.timeScale);
                    }
                }
            }
        }

        if (GameCanvas.gameState == 19 && GameCanvas.activeSlot >= 13) {
            int sX2 = 5;

            int rev = 0;

            if (GameCanvas.activeSlot == 16) {
                sX2 -= 3;
            }

            if (GameCanvas.aimSide == 1) {
                rev = 1;

                if (GameCanvas.activeSlot == 16) {
                    sX2 += 4;
                }
            }

            if (GameCanvas.activeSlot == 16) {
                if (GameCanvas.activeSlot == 16) {
                    GameMidlet.drawSprite(gObj, sX + (GameCanvas.riderAnchorX + sX2) * uiUnit / uiDivisor, GameCanvas.waterLineY + (GameCanvas.riderAnchorY + GameCanvas.riderOffset) * uiUnit / uiDivisor + GameCanvas.deckHeight / 2 - GameCanvas.cameraY, 45, 16470 + rev * GameMidlet.spriteInfo[541] + GameCanvas.charge % 2);
                }
            } else if (GameCanvas.activeSlot == 17) {
                GameMidlet.drawSprite(gObj, sX + (GameCanvas.riderAnchorX + sX2) * uiUnit / uiDivisor, GameCanvas.waterLineY + (GameCanvas.riderAnchorY + GameCanvas.riderOffset) * uiUnit / uiDivisor + GameCanvas.deckHeight / 2 - GameCanvas.cameraY, 39, 0);

                GameMidlet.drawSprite(gObj, sX, GameCanvas.waterLineY + GameCanvas.boatOffsetY + GameCanvas.deckHeight / 2 - GameCanvas.cameraY, 144 + GameCanvas.boatSelection, 16650 + GameCanvas.direction * GameCanvas.boatFrames + GameCanvas.tiltFrame);
            } else {
                GameMidlet.drawSprite(gObj, sX + (GameCanvas.riderAnchorX + sX2) * uiUnit / uiDivisor, GameCanvas.waterLineY + (GameCanvas.riderAnchorY + GameCanvas.riderOffset) * uiUnit / uiDivisor + GameCanvas.deckHeight / 2 - GameCanvas.cameraY, 29, 16413 + rev * GameMidlet.spriteInfo[349]);

                if (GameCanvas.activeSlot == 13) {
                    sX2 += 2;
                    GameMidlet.drawSprite(gObj, sX + (GameCanvas.riderAnchorX + sX2) * uiUnit / uiDivisor, GameCanvas.waterLineY + (GameCanvas.riderAnchorY + GameCanvas.riderOffset - 5) * uiUnit / uiDivisor + GameCanvas.deckHeight / 2 - GameCanvas.cameraY, 42, GameCanvas.frameCounter % (3 * GameCanvas.timeScale) / GameCanvas.timeScale);
                }

                if (GameCanvas.activeSlot == 20) {
                    if (GameCanvas.direction == 1) {
                        sX2 -= 4;
                        GameMidlet.drawSprite(gObj, sX + (GameCanvas.riderAnchorX + sX2) * uiUnit / uiDivisor, GameCanvas.waterLineY + (GameCanvas.riderAnchorY + GameCanvas.riderOffset + 16) * uiUnit / uiDivisor + GameCanvas.deckHeight / 2 - GameCanvas.cameraY, 49, 16475 + GameCanvas.frameCounter % (3 * GameCanvas.timeScale) / GameCanvas.timeScale);
                    } else {
                        sX2 -= 4;
                        GameMidlet.drawSprite(gObj, sX + (GameCanvas.riderAnchorX + sX2) * uiUnit / uiDivisor, GameCanvas.waterLineY + (GameCanvas.riderAnchorY + GameCanvas.riderOffset + 16) * uiUnit / uiDivisor + GameCanvas.deckHeight / 2 - GameCanvas.cameraY, 49, 16478 + GameCanvas.frameCounter % (3 * GameCanvas.timeScale) / GameCanvas.timeScale);
                    }
                }

                if (GameCanvas.activeSlot == 14) {
                    if (GameCanvas.direction == 1) {
                        sX2 += 0;
                        GameMidlet.drawSprite(gObj, sX + (GameCanvas.riderAnchorX + sX2) * uiUnit / uiDivisor, GameCanvas.waterLineY + (GameCanvas.riderAnchorY + GameCanvas.riderOffset + 10) * uiUnit / uiDivisor + GameCanvas.deckHeight / 2 - GameCanvas.cameraY, 43, 16465);
                    } else {
                        sX2 += 0;
                        GameMidlet.drawSprite(gObj, sX + (GameCanvas.riderAnchorX + sX2) * uiUnit / uiDivisor, GameCanvas.waterLineY + (GameCanvas.riderAnchorY + GameCanvas.riderOffset + 10) * uiUnit / uiDivisor + GameCanvas.deckHeight / 2 - GameCanvas.cameraY, 43, 16461);
                    }
                }

                if (GameCanvas.activeSlot == 15 && GameCanvas.hitDelay == 0) {
                    sX2 += 2;
                    GameMidlet.drawSprite(gObj, sX + (GameCanvas.riderAnchorX + sX2) * uiUnit / uiDivisor, GameCanvas.waterLineY + (GameCanvas.riderAnchorY + GameCanvas.riderOffset + 10) * uiUnit / uiDivisor + GameCanvas.deckHeight / 2 - GameCanvas.cameraY, 44, 0);
                }

                if (GameCanvas.activeSlot == 19 && GameCanvas.hitDelay == 0) {
                    sX2--;
                    GameMidlet.drawSprite(gObj, sX + (GameCanvas.riderAnchorX + sX2) * uiUnit / uiDivisor, GameCanvas.waterLineY + (GameCanvas.riderAnchorY + GameCanvas.riderOffset + 6) * uiUnit / uiDivisor + GameCanvas.deckHeight / 2 - GameCanvas.cameraY, 48, 0);
                }

                if (GameCanvas.activeSlot == 18 && GameCanvas.hitDelay == 0) {
                    sX2 += 4;
                    GameMidlet.drawSprite(gObj, sX + (GameCanvas.riderAnchorX + sX2) * uiUnit / uiDivisor, GameCanvas.waterLineY + (GameCanvas.riderAnchorY + GameCanvas.riderOffset + 9) * uiUnit / uiDivisor + GameCanvas.deckHeight / 2 - GameCanvas.cameraY, 47, 0);
                }
            }
        }

        if (GameCanvas.activeSlot != 17) {
            GameMidlet.drawSprite(gObj, sX, GameCanvas.waterLineY + GameCanvas.boatOffsetY + GameCanvas.deckHeight / 2 - GameCanvas.cameraY, 144 + GameCanvas.boatSelection, 16650 + GameCanvas.direction * GameCanvas.boatFrames + GameCanvas.tiltFrame);
        }
    }

    public static void drawSpriteEffects(Graphics gObj) {
        for (int numEffects = 0; numEffects < GameCanvas.fishCount; numEffects++) {
            if (GameCanvas.creatures[numEffects][4] > 0) {
                short sprite = (short)(GameCanvas.creatures[numEffects][4] - 1);

                int frame = (short)(GameCanvas.creatures[numEffects][7] / GameCanvas.timeScale);

                if (frame == 3 || frame == 4) frame = 3;

                if (frame == 5) frame = 4;

                // mirrored frames for the other heading
                if ((frame < 3) && (GameCanvas.creatures[numEffects][5] > 0)) {
                    frame += 6;
                } else {
                    if ((frame >= 3) && (GameCanvas.creatures[numEffects][5] < 0)) {
                        frame += 6;
                    }
                }

                int effectSX = (short)(GameCanvas.creatures[numEffects][0] - GameCanvas.cameraX);

                if (effectSX > GameCanvas.mapWidth / 2) {
                    effectSX -= GameCanvas.mapWidth;
                }

                if (effectSX < -GameCanvas.mapWidth / 2) {
                    effectSX += GameCanvas.mapWidth;
                }

                if (GameCanvas.creatures[numEffects][8] != 7) {
                    GameMidlet.drawSprite(gObj, effectSX, GameCanvas.creatures[numEffects][1] + GameCanvas.surfaceY, 133 + sprite, 16518 + frame);

                    if (GameCanvas.creatures[numEffects][11] > 0) {
                        short hpWidth = GameMidlet.spriteInfo[(133 + sprite) * 12 + 4];

                        int hpHeight = hpWidth / 4;

                        if (hpHeight < 4) {
                            hpHeight = 4;
                        }

                        int fillW = GameCanvas.creatures[numEffects][11] * hpWidth / GameLogic.getGoalFishHealth();

                        gObj.setColor(0x800000);
                        gObj.fillRect(effectSX, GameCanvas.creatures[numEffects][1] + GameCanvas.surfaceY - (hpHeight + 2 * uiUnit / uiDivisor), hpWidth, hpHeight);

                        gObj.setColor(0xFC0000);
                        gObj.fillRect(effectSX, GameCanvas.creatures[numEffects][1] + GameCanvas.surfaceY - (hpHeight + 2 * uiUnit / uiDivisor), fillW, hpHeight);

                        gObj.setColor(0xFFFFFF);
                        gObj.drawRect(effectSX, GameCanvas.creatures[numEffects][1] + GameCanvas.surfaceY - (hpHeight + 2 * uiUnit / uiDivisor), hpWidth, hpHeight);
                    }

                    int gemMode = GameCanvas.creatures[numEffects][10];

                    if ((gemMode > 0) && ((GameCanvas.frameCounter + numEffects) % 20 >= 0) && ((GameCanvas.frameCounter + numEffects) % 20 < 2 + gemMode)) {
                        gemMode--;
                        GameMidlet.drawSprite(gObj, effectSX, GameCanvas.creatures[numEffects][1] + GameCanvas.surfaceY - GameMidlet.spriteInfo[(50 + gemMode) * 12 + 5], 50 + gemMode, (numEffects + GameCanvas.frameCounter) % 20);
                    }
                } else {
                    GameMidlet.drawSprite(gObj, effectSX, GameCanvas.creatures[numEffects][1] + GameCanvas.surfaceY, 133 + sprite, 16523);
                }
            }
        }
    }

    public static void drawItems(Graphics gObj) {
        if (!GameCanvas.bonusGame) {
            for (int numItems = 0; numItems < GameCanvas.birdCount; numItems++) {
                if (GameCanvas.birds[numItems][7] <= 1) {
                    continue;
                }

                int d = 0;

                int sX = (short)(GameCanvas.birds[numItems][0] - GameCanvas.cameraX);

                if (GameCanvas.birds[numItems][2] > 0) {
                    d = 1;
                }

                if (sX > GameCanvas.mapWidth / 2) {
                    sX -= GameCanvas.mapWidth;
                }

                if (sX < -GameCanvas.mapWidth / 2) {
                    sX += GameCanvas.mapWidth;
                }

                if (GameCanvas.birds[numItems][9] == 0) {
                    GameMidlet.drawSprite(gObj, sX, GameCanvas.birds[numItems][1], GameCanvas.birdSprite, 16838 + d * 3 + GameCanvas.elapsedTime % (3 * GameCanvas.timeScale) / GameCanvas.timeScale);
                } else {
                    if (GameCanvas.birds[numItems][9] == 1) {
                        GameMidlet.drawSprite(gObj, sX, GameCanvas.birds[numItems][1], GameCanvas.birdDiveSprite, 16874 + d * 2 + GameCanvas.frameCounter % (2 * GameCanvas.timeScale) / GameCanvas.timeScale);
                    } else {
                        if (GameCanvas.birds[numItems][9] == 2) {
                            GameMidlet.drawSprite(gObj, sX, GameCanvas.birds[numItems][1], GameCanvas.birdClimbSprite, 16898 + d * 2 + GameCanvas.frameCounter % (2 * GameCanvas.timeScale) / GameCanvas.timeScale);
                        }
                    }
                }

                if (GameCanvas.birds[numItems][9] == 3) {
                    GameMidlet.drawSprite(gObj, sX, GameCanvas.birds[numItems][1], GameCanvas.birdFallSprite, 0);
                }

                if (GameCanvas.birds[numItems][10] != 0) {
                    if (GameCanvas.birds[numItems][10] == 64) {
                        GameMidlet.drawSprite(gObj, sX, GameCanvas.birds[numItems][1], 40, 16455);
                    } else {
                        GameMidlet.drawSprite(gObj, sX + (GameMidlet.spriteInfo[GameCanvas.birdSprite * 12 + 4] - GameMidlet.spriteInfo[(133 + GameCanvas.birds[numItems][10] - 1) * 12 + 4]) / 2, GameCanvas.birds[numItems][1], 133 + GameCanvas.birds[numItems][10] - 1, 16523);
                    }
                }
            }
        } else {
            if (GameCanvas.dropY > 0) {
                int srcPushX = (short)(GameCanvas.dropStartX - GameCanvas.cameraX * GameCanvas.trackLength / GameCanvas.mapWidth);

                if (srcPushX > GameCanvas.trackLength / 2) {
                    srcPushX -= GameCanvas.trackLength;
                }

                if (srcPushX < -GameCanvas.trackLength / 2) {
                    srcPushX += GameCanvas.trackLength;
                }

                GameMidlet.drawSprite(gObj, srcPushX - GameMidlet.spriteInfo[1000] / 2, GameCanvas.dropY - GameMidlet.spriteInfo[1001] / 2, 83, 0);
            }

            int d = 0;

            if (GameCanvas.direction == 1) {
                d = 1;
            }

            GameMidlet.drawSprite(gObj, GameCanvas.screenWidth / 2, GameCanvas.birdCruiseY - 16 * uiUnit / uiDivisor, GameCanvas.birdSprite, 16838 + d * 3 + GameCanvas.elapsedTime % (3 * GameCanvas.timeScale) / GameCanvas.timeScale);
        }
    }

    public static void drawTerrain(Graphics g, int scrollX) {
        for (int col = -1; col <= GameCanvas.screenWidth / GameCanvas.tileWidth + 2; col++) {
            short tile = (short)(GameCanvas.floorTiles[(scrollX / GameCanvas.tileWidth + col + GameCanvas.rowWidth) % GameCanvas.rowWidth] & 0xf);

            if (tile >= 1 && tile <= 5) {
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

                if (GameCanvas.chests[row][2] != 1 && GameCanvas.chests[row][2] != 4 && GameCanvas.chests[row][2] != 5) {
                    GameMidlet.drawSprite(g, col * GameMidlet.spriteInfo[172] - GameCanvas.tileScroll + (GameMidlet.spriteInfo[172] - GameMidlet.spriteInfo[316]) / 2, GameCanvas.terrainY + GameMidlet.spriteInfo[173] / 2 - GameMidlet.spriteInfo[317], 26, 16395 + tile - 14);

                    if (GameCanvas.tutorialStep == 19) {
                        GameMidlet.drawSprite(g, col * GameMidlet.spriteInfo[172] - GameCanvas.tileScroll + (GameMidlet.spriteInfo[172] - GameMidlet.spriteInfo[880]) / 2, GameCanvas.terrainY + GameMidlet.spriteInfo[173] / 2 - GameMidlet.spriteInfo[317] - GameMidlet.spriteInfo[881] - (6 * GameCanvas.timeScale - GameCanvas.frameCounter % (5 * GameCanvas.timeScale)) * uiUnit * 2 / (uiDivisor * GameCanvas.timeScale), 73, 1);
                    }

                    if (GameCanvas.chests[row][2] == 3 && (GameCanvas.chests[row][1] > 20 * GameCanvas.timeScale || GameCanvas.frameCounter % 2 == 0)) {
                        short rise = (short)((100 * GameCanvas.timeScale - GameCanvas.chests[row][1]) * uiUnit / (uiDivisor * GameCanvas.timeScale));

                        if (rise > GameCanvas.maxRise) {
                            rise = GameCanvas.maxRise;
                        }

                        GameMidlet.drawSprite(g, col * GameMidlet.spriteInfo[172] - GameCanvas.tileScroll + (GameMidlet.spriteInfo[172] - GameMidlet.spriteInfo[652]) / 2, GameCanvas.terrainY + GameMidlet.spriteInfo[173] / 2 - GameMidlet.spriteInfo[653] - rise, GameCanvas.frameTable[17][5], GameCanvas.frameTable[17][6]);

                        // below 1000 a number, below 2000 an item icon, else a sprite
                        if (GameCanvas.chests[row][3] < 1000) {
                            short label = GameCanvas.chests[row][3];

                            GameMidlet.drawText(g, col * GameMidlet.spriteInfo[172] - GameCanvas.tileScroll + (GameMidlet.spriteInfo[172] - GameMidlet.spriteInfo[652]) / 2 + GameMidlet.spriteInfo[652] / 2, GameCanvas.terrainY + GameMidlet.spriteInfo[173] / 2 - GameMidlet.spriteInfo[653] - rise - (GameMidlet.spriteInfo[917] - GameMidlet.spriteInfo[653]) / 2, "" + label, 99, 1, 76, 0, 0);
                        } else if (GameCanvas.chests[row][3] < 2000) {
                            short itemId = (short)(GameCanvas.chests[row][3] - 1000);
                            short frame = (short)((itemId - 1) % 5 + (itemId - 1) / 5 * 16);

                            GameMidlet.drawSprite(g, col * GameMidlet.spriteInfo[172] - GameCanvas.tileScroll + (GameMidlet.spriteInfo[172] - GameMidlet.spriteInfo[652]) / 2 - (GameMidlet.spriteInfo[628] - GameMidlet.spriteInfo[652]) / 2, GameCanvas.terrainY + GameMidlet.spriteInfo[173] / 2 - GameMidlet.spriteInfo[653] - rise - (GameMidlet.spriteInfo[629] - GameMidlet.spriteInfo[653]) / 2, 52, frame);
                        } else if (GameCanvas.chests[row][3] >= 2000) {
                            GameMidlet.drawSprite(g, col * GameMidlet.spriteInfo[172] - GameCanvas.tileScroll + (GameMidlet.spriteInfo[172] - GameMidlet.spriteInfo[652]) / 2 - (GameMidlet.spriteInfo[(55 + GameCanvas.chests[row][3] - 2000) * 12 + 4] - GameMidlet.spriteInfo[652]) / 2, GameCanvas.terrainY + GameMidlet.spriteInfo[173] / 2 - GameMidlet.spriteInfo[653] - rise - (GameMidlet.spriteInfo[(55 + GameCanvas.chests[row][3] - 2000) * 12 + 5] - GameMidlet.spriteInfo[653]) / 2, 55 + GameCanvas.chests[row][3] - 2000, 0);
                        }
                    }
                } else {
                    short rise = (short)(GameCanvas.chests[row][1] * uiUnit / (uiDivisor * GameCanvas.timeScale));

                    if (GameCanvas.chests[row][2] == 4 || GameCanvas.chests[row][2] == 5) {
                        rise = (short)(16 * uiUnit / uiDivisor - rise);
                    }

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

    public static void drawAimLine(Graphics gObj) {
        int lineX = GameCanvas.playerX - GameCanvas.cameraX;

        if (lineX > GameCanvas.mapWidth / 2) {
            lineX -= GameCanvas.mapWidth;
        }

        if (lineX < -GameCanvas.mapWidth / 2) {
            lineX += GameCanvas.mapWidth;
        }

        gObj.setColor(0x3F0000);

        for (int seX = -1; seX <= 1; seX += 1) {
            for (int seY = -1; seY <= 1; seY += 1) {
                gObj.drawLine(2 * uiUnit / uiDivisor + seX + lineX + GameMidlet.spriteInfo[556] / 2 + GameCanvas.riderAnchorX * uiUnit / uiDivisor, 6 * uiUnit / uiDivisor + seY + GameCanvas.waterLineY + (GameCanvas.riderAnchorY + GameCanvas.riderOffset) * uiUnit / uiDivisor + GameCanvas.deckHeight / 2 - GameCanvas.cameraY + GameMidlet.spriteInfo[557], seX + lineX + GameMidlet.spriteInfo[556] / 2 + (GameCanvas.riderAnchorX + 5) * uiUnit / uiDivisor + GameCanvas.hookX, seY + GameCanvas.hookY + 2 * uiUnit / uiDivisor);
            }
        }

        gObj.setColor(0x7F3F3F);

        gObj.drawLine(2 * uiUnit / uiDivisor + lineX + GameMidlet.spriteInfo[556] / 2 + GameCanvas.riderAnchorX * uiUnit / uiDivisor, 6 * uiUnit / uiDivisor + GameCanvas.waterLineY + (GameCanvas.riderAnchorY + GameCanvas.riderOffset) * uiUnit / uiDivisor + GameCanvas.deckHeight / 2 - GameCanvas.cameraY + GameMidlet.spriteInfo[557], lineX + GameMidlet.spriteInfo[556] / 2 + (GameCanvas.riderAnchorX + 5) * uiUnit / uiDivisor + GameCanvas.hookX, GameCanvas.hookY + 2 * uiUnit / uiDivisor);

        int seFrame = GameCanvas.hookFrame / GameCanvas.timeScale + 1;

        if (GameCanvas.hookY < GameCanvas.waterLineY) {
            seFrame = 0;
        }

        if ((GameCanvas.hookY >= GameCanvas.waterLineY) && (!GameCanvas.hookSplashed)) {
            GameCanvas.hookSplashed = true;

            GameLogic.addSplash(GameCanvas.playerX + GameMidlet.spriteInfo[556] / 2 + (GameCanvas.riderAnchorX + 5) * uiUnit / uiDivisor);
        }

        GameMidlet.drawSprite(gObj, lineX + (GameCanvas.riderAnchorX + 5) * uiUnit / uiDivisor + GameCanvas.hookX, GameCanvas.hookY, 46, seFrame);
    }

    public static void drawPickups(Graphics gObj) {
        for (int drawItem = 0; drawItem < 25; drawItem++) {
            int sX = GameCanvas.thrownItems[drawItem][0] - GameCanvas.cameraX;

            if (sX > GameCanvas.mapWidth / 2) {
                sX -= GameCanvas.mapWidth;
            }

            if (sX < -GameCanvas.mapWidth / 2) {
                sX += GameCanvas.mapWidth;
            }

            short kind = GameCanvas.thrownItems[drawItem][4];

            if (kind == 0) {
                continue;
            }

            if (GameCanvas.thrownItems[drawItem][6] == 0) {
                if ((kind >= 1) && (kind <= 9)) {
                    GameMidlet.drawSprite(gObj, sX, GameCanvas.thrownItems[drawItem][1], GameCanvas.frameTable[5][5], GameCanvas.frameTable[5][6]);
                }

                if (kind == 18) {
                    GameMidlet.drawSprite(gObj, sX, GameCanvas.thrownItems[drawItem][1], 47, 0);
                }

                if (kind == 15) {
                    GameMidlet.drawSprite(gObj, sX, GameCanvas.thrownItems[drawItem][1], 44, 0);
                }

                if (kind == 19) {
                    GameMidlet.drawSprite(gObj, sX, GameCanvas.thrownItems[drawItem][1], 48, GameCanvas.frameCounter % (2 * GameCanvas.timeScale) / GameCanvas.timeScale);
                }

                if (kind == 20) {
                    if (GameCanvas.thrownItems[drawItem][7] > 0) {
                        GameMidlet.drawSprite(gObj, sX, GameCanvas.thrownItems[drawItem][1], 49, 16427 + 48 + GameCanvas.frameCounter % (3 * GameCanvas.timeScale) / GameCanvas.timeScale);
                    } else {
                        GameMidlet.drawSprite(gObj, sX, GameCanvas.thrownItems[drawItem][1], 49, 16427 + 51 + GameCanvas.frameCounter % (3 * GameCanvas.timeScale) / GameCanvas.timeScale);
                    }
                }

                if (kind == 14) {
                    if (GameCanvas.thrownItems[drawItem][7] > 0) {
                        GameMidlet.drawSprite(gObj, sX, GameCanvas.thrownItems[drawItem][1], 43, 16427 + 38 + GameCanvas.frameCounter % (4 * GameCanvas.timeScale) / GameCanvas.timeScale);
                    } else {
                        GameMidlet.drawSprite(gObj, sX, GameCanvas.thrownItems[drawItem][1], 43, 16427 + 34 + GameCanvas.frameCounter % (4 * GameCanvas.timeScale) / GameCanvas.timeScale);
                    }
                }

                if (kind == 13) {
                    GameMidlet.drawSprite(gObj, sX, GameCanvas.thrownItems[drawItem][1], 42, GameCanvas.frameCounter % (3 * GameCanvas.timeScale) / GameCanvas.timeScale);
                }
            }

            if (GameCanvas.thrownItems[drawItem][6] == 1) {
                if ((kind >= 1) && (kind <= 9)) {
                    GameMidlet.drawSprite(gObj, sX, GameCanvas.thrownItems[drawItem][1], 41, GameCanvas.frameCounter % 2);
                }

                if (kind == 18) {
                    int f = 2 - GameCanvas.thrownItems[drawItem][5] / (20 * GameCanvas.timeScale);

                    if (f > 2) f = 2;

                    GameMidlet.drawSprite(gObj, sX, GameCanvas.thrownItems[drawItem][1], 47, f);
                }

                if (kind == 15) {
                    GameMidlet.drawSprite(gObj, sX, GameCanvas.thrownItems[drawItem][1], 44, 0);
                }

                if (kind == 19) {
                    GameMidlet.drawSprite(gObj, sX, GameCanvas.thrownItems[drawItem][1], 48, 2 + GameCanvas.frameCounter % (3 * GameCanvas.timeScale) / GameCanvas.timeScale);
                }

                if (kind == 20) {
                    if (GameCanvas.thrownItems[drawItem][7] > 0) {
                        GameMidlet.drawSprite(gObj, sX, GameCanvas.thrownItems[drawItem][1], 49, 16427 + 48 + GameCanvas.frameCounter % (3 * GameCanvas.timeScale) / GameCanvas.timeScale);
                    } else {
                        GameMidlet.drawSprite(gObj, sX, GameCanvas.thrownItems[drawItem][1], 49, 16427 + 51 + GameCanvas.frameCounter % (3 * GameCanvas.timeScale) / GameCanvas.timeScale);
                    }
                }

                if (kind == 14) {
                    if (GameCanvas.thrownItems[drawItem][7] > 0) {
                        GameMidlet.drawSprite(gObj, sX, GameCanvas.thrownItems[drawItem][1], 43, 16427 + 38 + GameCanvas.frameCounter % (4 * GameCanvas.timeScale) / GameCanvas.timeScale);
                    } else {
                        GameMidlet.drawSprite(gObj, sX, GameCanvas.thrownItems[drawItem][1], 43, 16427 + 34 + GameCanvas.frameCounter % (4 * GameCanvas.timeScale) / GameCanvas.timeScale);
                    }
                }

                if (kind == 13) {
                    GameMidlet.drawSprite(gObj, sX, GameCanvas.thrownItems[drawItem][1], 42, GameCanvas.frameCounter % (3 * GameCanvas.timeScale) / GameCanvas.timeScale);
                }
            }

            if (GameCanvas.thrownItems[drawItem][6] == 2) {
                if ((kind >= 1) && (kind <= 9)) {
                    if ((kind != 3) && (kind != 6) && (kind != 9)) {
                        if (GameMidlet.spriteInfo[805] > GameCanvas.thrownItems[drawItem][5] * -1 / GameCanvas.timeScale) {
                            GameMidlet.drawSprite(gObj, sX, GameCanvas.thrownItems[drawItem][1], 67, 16496 - GameCanvas.thrownItems[drawItem][5] / GameCanvas.timeScale);
                        }
                    } else {
                        if (GameMidlet.spriteInfo[817] > GameCanvas.thrownItems[drawItem][5] * -1 / GameCanvas.timeScale) {
                            GameMidlet.drawSprite(gObj, sX, GameCanvas.thrownItems[drawItem][1], 68, 16500 - GameCanvas.thrownItems[drawItem][5] / GameCanvas.timeScale);
                        }
                    }
                }

                if (((kind == 18) || (kind == 13)) && GameMidlet.spriteInfo[817] > GameCanvas.thrownItems[drawItem][5] * -1) {
                    GameMidlet.drawSprite(gObj, sX - (short)((GameMidlet.spriteInfo[820] - GameMidlet.spriteInfo[568]) / 2), GameCanvas.thrownItems[drawItem][1] - (GameMidlet.spriteInfo[821] - GameMidlet.spriteInfo[569]) / 2, 68, 16500 + (4 - (4 + GameCanvas.thrownItems[drawItem][5] / GameCanvas.timeScale) % 20));
                }

                if (kind == 15) {
                    for (int frame = 0; frame < 5; frame++) {
                        int jitterX = (GameMidlet.randomInt(40) - 20) * uiUnit / uiDivisor;
                        int jitterY = (GameMidlet.randomInt(20) - 10) * uiUnit / uiDivisor;
                        GameMidlet.drawSprite(gObj, sX + jitterX + GameMidlet.spriteInfo[532] / 2 - GameMidlet.spriteInfo[964] / 2, GameCanvas.thrownItems[drawItem][1] + jitterY + GameMidlet.spriteInfo[533] / 2 - GameMidlet.spriteInfo[965] / 2, 80, GameMidlet.randomInt(4));
                    }

                    GameMidlet.drawSprite(gObj, sX, GameCanvas.thrownItems[drawItem][1], 44, 0);
                }

                if (kind == 19) {
                    GameMidlet.drawSprite(gObj, sX, GameCanvas.thrownItems[drawItem][1], 48, 1);
                }

                if ((kind == 20) && GameMidlet.spriteInfo[817] > GameCanvas.thrownItems[drawItem][5] * -1 / GameCanvas.timeScale) {
                    short sh1 = (short)(GameMidlet.spriteInfo[820] / 2);

                    short sh2 = (short)(GameCanvas.thrownItems[drawItem][5] * -1 * sh1 / GameMidlet.spriteInfo[817]);

                    GameMidlet.drawSprite(gObj, sX - sh2, GameCanvas.thrownItems[drawItem][1] - sh2, 68, 16500 - GameCanvas.thrownItems[drawItem][5] / GameCanvas.timeScale);

                    GameMidlet.drawSprite(gObj, sX - sh2, GameCanvas.thrownItems[drawItem][1] + sh2, 68, 16500 - GameCanvas.thrownItems[drawItem][5] / GameCanvas.timeScale);

                    GameMidlet.drawSprite(gObj, sX + sh2, GameCanvas.thrownItems[drawItem][1] - sh2, 68, 16500 - GameCanvas.thrownItems[drawItem][5] / GameCanvas.timeScale);

                    GameMidlet.drawSprite(gObj, sX + sh2, GameCanvas.thrownItems[drawItem][1] + sh2, 68, 16500 - GameCanvas.thrownItems[drawItem][5] / GameCanvas.timeScale);

                    GameMidlet.drawSprite(gObj, sX, GameCanvas.thrownItems[drawItem][1], 68, 16500 - GameCanvas.thrownItems[drawItem][5] / GameCanvas.timeScale);
                }
            }
        }
    }

    public static void drawChargeMeter(Graphics gObj) {
        int pX = GameCanvas.playerX - GameCanvas.cameraX + GameCanvas.riderAnchorX * uiUnit / uiDivisor + GameMidlet.spriteInfo[364] / 2;

        if (pX > GameCanvas.mapWidth / 2) {
            pX -= GameCanvas.mapWidth;
        }

        if (pX < -GameCanvas.mapWidth / 2) {
            pX += GameCanvas.mapWidth;
        }

        short shakeY = (short)(GameCanvas.birdCruiseY + GameMidlet.spriteInfo[GameCanvas.birdSprite * 12 + 5] / 2);

        if ((GameCanvas.activeSlot >= 10) && (GameCanvas.activeSlot <= 12)) {
            short sw = (short)(GameCanvas.screenWidth / 2 * GameCanvas.charge / GameCanvas.swingRange);

            gObj.setColor(0);

            gObj.fillRect(pX + sw + 0 * uiUnit / uiDivisor - 1, shakeY - 8 * uiUnit / uiDivisor - 1, 3, 16 * uiUnit / uiDivisor + 3);

            gObj.fillRect(pX + sw - 8 * uiUnit / uiDivisor - 1, shakeY + 0 * uiUnit / uiDivisor - 1, 16 * uiUnit / uiDivisor + 3, 3);

            gObj.setColor(0xFFFFFF);

            gObj.drawLine(pX + sw + 0 * uiUnit / uiDivisor, shakeY - 8 * uiUnit / uiDivisor, pX + sw + 0 * uiUnit / uiDivisor, shakeY + 8 * uiUnit / uiDivisor);

            gObj.drawLine(pX + sw - 8 * uiUnit / uiDivisor, shakeY + 0 * uiUnit / uiDivisor, pX + sw + 8 * uiUnit / uiDivisor, shakeY + 0 * uiUnit / uiDivisor);
        } else {
            short sw = (short)((GameMidlet.spriteInfo[340] - 4) * GameCanvas.charge / GameCanvas.swingRange);

            gObj.setColor(0);

            gObj.drawRect(pX - GameMidlet.spriteInfo[340] / 2 - 1, shakeY - 1, GameMidlet.spriteInfo[340] + 2, 6 * uiUnit / uiDivisor + 2);

            gObj.fillRect(pX + 2 - GameMidlet.spriteInfo[340] / 2 - 1, shakeY + 2 - 1, sw + 2, 6 * uiUnit / uiDivisor - 4 + 2);

            gObj.setColor(0xFFFFFF);

            gObj.drawRect(pX - GameMidlet.spriteInfo[340] / 2, shakeY, GameMidlet.spriteInfo[340], 6 * uiUnit / uiDivisor);

            gObj.fillRect(pX + 2 - GameMidlet.spriteInfo[340] / 2, shakeY + 2, sw, 6 * uiUnit / uiDivisor - 4);
        }
    }

    public static void drawHotbar(Graphics gObj) {
        if ((GameCanvas.carouselTimer == 0) && (GameCanvas.gameState != 21)) {
            short sf = (short)(((GameCanvas.activeSlot - 1) % 5) + (GameCanvas.activeSlot - 1) / 5 * 16);

            GameMidlet.drawSprite(gObj, 0, GameCanvas.height - GameMidlet.spriteInfo[329], 27, 0);

            GameMidlet.drawSprite(gObj, 1 * uiUnit / uiDivisor, GameCanvas.height - GameMidlet.spriteInfo[329] + 4 * uiUnit / uiDivisor, 52, sf);

            GameMidlet.drawText(gObj, GameMidlet.spriteInfo[328] - 2 * uiUnit / uiDivisor, GameCanvas.height - 2 * uiUnit / uiDivisor, "" + GameCanvas.itemCounts[GameCanvas.activeSlot], 99, 34, 75, 0, 0);
        }

        if ((GameCanvas.carouselTimer > 0) && (GameCanvas.gameState != 21)) {
            if (GameCanvas.carouselTimer > 30 * GameCanvas.timeScale - 10) {
                GameCanvas.itemNameX = 2;
            } else {
                GameCanvas.itemNameX -= 4;
            }

            short limitA = 0;

            for (int itemFound = 0; itemFound < 21; itemFound++) {
                if (GameCanvas.itemCounts[itemFound] > 0) {
                    limitA++;
                }
            }

            GameCanvas.slotWidth = (short)(GameMidlet.spriteInfo[328] - 4 * uiUnit / uiDivisor);

            GameCanvas.maxSlots = (short)((GameCanvas.screenWidth - 30 * uiUnit / uiDivisor) / GameCanvas.slotWidth);

            if (GameCanvas.maxSlots > limitA) {
                GameCanvas.maxSlots = limitA;
            }

            // slide in during the first and out during the last frames
            if (GameCanvas.carouselTimer <= 5) {
                GameCanvas.slotWidth = (short)(GameCanvas.slotWidth * GameCanvas.carouselTimer / 5);

                GameCanvas.slotShift = (byte)(10 * uiUnit / uiDivisor);
            } else {
                if (GameCanvas.carouselTimer >= 30 * GameCanvas.timeScale - 5) {
                    GameCanvas.slotWidth = (short)(GameCanvas.slotWidth * (30 * GameCanvas.timeScale - GameCanvas.carouselTimer) / 5);

                    GameCanvas.slotShift = (byte)(2 * ((5 - (30 * GameCanvas.timeScale - GameCanvas.carouselTimer)) * uiUnit / uiDivisor));
                } else {
                    GameCanvas.slotShift = 0;
                }
            }

            for (int curr = (short)(GameCanvas.maxSlots - 1); curr >= 0; curr--) {
                byte currItem = GameLogic.advanceIndex((byte) GameCanvas.carouselFirstItem, (byte) curr);

                short sf = (short)(((currItem - 1) % 5) + (currItem - 1) / 5 * 16);

                GameMidlet.drawSprite(gObj, curr * GameCanvas.slotWidth, GameCanvas.height - GameMidlet.spriteInfo[329], 27, (curr % 2));

                GameMidlet.drawSprite(gObj, 1 * uiUnit / uiDivisor + curr * GameCanvas.slotWidth, GameCanvas.height - GameMidlet.spriteInfo[329] + 4 * uiUnit / uiDivisor, 52, sf);

                GameMidlet.drawText(gObj, GameMidlet.spriteInfo[328] - 2 * uiUnit / uiDivisor + curr * GameCanvas.slotWidth, GameCanvas.height - 2 * uiUnit / uiDivisor, "" + GameCanvas.itemCounts[currItem], 99, 34, 75, 0, 0);
            }

            if (GameCanvas.carouselCursor > GameCanvas.maxSlots - 1) {
                GameCanvas.carouselCursor = (byte)(GameCanvas.maxSlots - 1);
            }

            if (GameLogic.advanceIndex((byte) GameCanvas.carouselFirstItem, GameCanvas.carouselCursor) != GameCanvas.activeSlot) {
                for (int i = 0; i < GameCanvas.maxSlots; i++) {
                    if (GameLogic.advanceIndex((byte) GameCanvas.carouselFirstItem, (byte) i) == GameCanvas.activeSlot) {
                        GameCanvas.carouselCursor = (byte) i;
                    }
                }
            }

            GameMidlet.drawSprite(gObj, GameCanvas.carouselCursor * GameCanvas.slotWidth + 2 * uiUnit / uiDivisor, GameCanvas.height - GameMidlet.spriteInfo[641] + GameCanvas.slotShift, 53, 0);

            if ((GameCanvas.alertTimer > 0) && (GameCanvas.timedMode) && (GameCanvas.alertLevel > 0)) {
                GameMidlet.drawText(gObj, 0, GameCanvas.height - GameMidlet.spriteInfo[329], GameMidlet.getString(15), 1, 24 + 8, 0, 0xFF0000 + 0xFFFF * (GameCanvas.frameCounter % 2), 0xFFFFFF);
            } else {
                GameMidlet.drawText(gObj, GameCanvas.itemNameX, GameCanvas.height - GameMidlet.spriteInfo[329], GameMidlet.getString(142 + GameCanvas.activeSlot), 1, 24 + 8, 0, 0xFFFFFF, 0xFFFFFF);
            }
        }
    }

    public static Object[] createTextLayout(int width, int maxLines, int startFlags, int menuList, int scrollSpeed) {
        Object[] layoutData = new Object[3];

        // [0] flags, [1] arrow sprite, [2]/[3] view size, [4] scroll mode, [5]/[6] scroll position,
        // [8] target row, [9]/[10] scroll speed, [11]/[12] content size, [13] start delay
        int[] informationFlag = new int[11 + 3];

        informationFlag[0] = startFlags;

        informationFlag[2] = width;

        informationFlag[13] = scrollSpeed * GameCanvas.timeScale;

        if (menuList != 0) {
            informationFlag[2] -= 2 * 3 * uiUnit / uiDivisor;
        }

        informationFlag[3] = maxLines;

        informationFlag[1] = menuList;

        informationFlag[8] = 0;

        Vector textVector = new Vector();

        Vector stateVector = new Vector();

        layoutData[0 + 0] = informationFlag;

        layoutData[0 + 1] = textVector;

        layoutData[0 + 2] = stateVector;

        return layoutData;
    }

    public static void addTextItem(Object[] layoutData, Object value, int[] textState) {
        synchronized (layoutData) {
            int[] screenPainterState = (int[]) layoutData[0];

            Vector vectorList = (Vector) layoutData[1];

            Vector vectorList2 = (Vector) layoutData[2];

            if (value instanceof String) {
                int h1 = GameMidlet.fontHeight(textState[3]);

                h1++;

                if ((screenPainterState[0] & 1) == 1) {
                    vectorList.addElement(value);

                    vectorList2.addElement(textState);

                    int width = GameCanvas.fonts[textState[3]].stringWidth((String) value);

                    textState[1] = width;

                    textState[2] = h1;

                    if ((screenPainterState[0] & 4) == 4) {
                        screenPainterState[11 + 0] += width;

                        screenPainterState[11 + 1] = Math.max(screenPainterState[11 + 1], h1);
                    } else {
                        screenPainterState[11 + 0] = Math.max(screenPainterState[11 + 0], width);

                        screenPainterState[11 + 1] += h1;
                    }
                } else {
                    String[] wrappedStr = GameMidlet.wrapText((String) value, GameCanvas.fonts[textState[3]], screenPainterState[2], 0);

                    int width = textState[1] = screenPainterState[2];

                    textState[2] = h1;

                    for (int i = 0; i < wrappedStr.length; i++) {
                        vectorList.addElement(wrappedStr[i]);

                        vectorList2.addElement(textState);

                        screenPainterState[11 + 1] += h1;
                    }

                    screenPainterState[11 + 0] = Math.max(screenPainterState[11 + 0], width);
                }
            }

            if (value instanceof Byte) {
                byte spaceHeight = (Byte) value;

                textState[1] = 0;

                textState[2] = spaceHeight;

                screenPainterState[11 + 1] += spaceHeight;

                vectorList.addElement(value);

                vectorList2.addElement(textState);
            }

            if (value instanceof Integer) {
                short iconIndex = ((Integer) value).shortValue();

                short iconHeight = GameMidlet.spriteInfo[iconIndex * 12 + 5];

                textState[1] = GameMidlet.spriteInfo[iconIndex * 12 + 4];

                textState[2] = iconHeight;

                screenPainterState[11 + 1] += iconHeight;

                vectorList.addElement(value);

                vectorList2.addElement(textState);
            }

            if (value instanceof TextItem) {
                TextItem textItem = (TextItem) value;

                short iconIndex = textItem.spriteId;

                String text = textItem.text;

                short iconHeight = GameMidlet.spriteInfo[iconIndex * 12 + 5];

                int rowHeight = GameMidlet.fontHeight(textState[3]);

                rowHeight++;

                if (rowHeight > iconHeight) {
                    iconHeight = (short)rowHeight;
                }

                textState[1] = GameMidlet.spriteInfo[iconIndex * 12 + 4] + GameCanvas.fonts[textState[3]].stringWidth(text);

                textState[2] = iconHeight;

                screenPainterState[11 + 1] += iconHeight;

                vectorList.addElement(value);

                vectorList2.addElement(textState);
            }
        }
    }

    public static void drawTextLayout(Graphics g, Object[] layoutData, int x, int y, int flags) {
        synchronized (layoutData) {
            int[] screenPainterState = (int[]) layoutData[0];

            if ((screenPainterState[11 + 0] == 0) || (screenPainterState[11 + 1] == 0)) {
                return;
            }

            if ((screenPainterState[3] >= screenPainterState[11 + 1]) && (screenPainterState[1] != 0)) {
                x += 6 * uiUnit / (uiDivisor * 2);
            }

            Vector vData = (Vector) layoutData[1];

            Vector vState = (Vector) layoutData[2];

            if (flags != 0) {
                if ((flags & 1) == 1) {
                    x -= (screenPainterState[2] / 2);
                } else {
                    if ((flags & 8) == 8) {
                        x -= screenPainterState[2];
                    }
                }

                if ((flags & 2) == 2) {
                    y -= (screenPainterState[3] / 2);
                } else {
                    if ((flags & 32) == 32) {
                        y -= screenPainterState[3];
                    }
                }
            }

            boolean flagA = false;

            if (GameCanvas.paused) {
                flagA = true;
            }

            if (!flagA) {
                if (screenPainterState[4] == 0) {
                    screenPainterState[5] += screenPainterState[9];

                    screenPainterState[6] += screenPainterState[10];
                }

                // ease towards the target row
                if (screenPainterState[4] == 1) {
                    if (screenPainterState[8] < screenPainterState[6]) {
                        int d = (screenPainterState[6] - screenPainterState[8]) * GameCanvas.scrollEasing[GameCanvas.timeScale * 2] / GameCanvas.scrollEasing[GameCanvas.timeScale * 2 + 1];

                        if (d == 0) {
                            d = 1;
                        }

                        screenPainterState[6] -= d;
                    }

                    if (screenPainterState[8] > screenPainterState[6]) {
                        int d = (screenPainterState[8] - screenPainterState[6]) * GameCanvas.scrollEasing[GameCanvas.timeScale * 2] / GameCanvas.scrollEasing[GameCanvas.timeScale * 2 + 1];

                        if (d == 0) {
                            d = 1;
                        }

                        screenPainterState[6] += d;
                    }
                }
            }

            if ((screenPainterState[0] & 2) == 2) {
                screenPainterState[5] %= screenPainterState[11 + 0];

                screenPainterState[6] %= screenPainterState[11 + 1];

                if (screenPainterState[5] < 0) {
                    screenPainterState[5] += screenPainterState[11 + 0];
                }

                if (screenPainterState[6] < 0) {
                    screenPainterState[6] += screenPainterState[11 + 1];
                }
            } else {
                if ((screenPainterState[0] & 5) == 5) {
                    if (screenPainterState[11 + 0] > screenPainterState[2]) {
                        if (screenPainterState[13] > 0) {
                            screenPainterState[13]--;

                            screenPainterState[5] = 0;
                        } else {
                            screenPainterState[5] %= screenPainterState[11 + 0];

                            screenPainterState[6] = 0;
                        }
                    } else {
                        screenPainterState[5] = 0;

                        screenPainterState[9] = 0;
                    }
                } else if ((screenPainterState[0] & 8) == 8) {
                    if ((screenPainterState[5] > screenPainterState[11 + 0] - screenPainterState[2]) || (screenPainterState[5] < 0)) {
                        screenPainterState[9] *= -1;
                    }

                    if ((screenPainterState[6] > screenPainterState[11 + 1] - screenPainterState[3]) || (screenPainterState[6] < 0)) {
                        screenPainterState[10] *= -1;
                    }
                } else {
                    screenPainterState[5] = clampValue(screenPainterState[5], 0, screenPainterState[11 + 0] - screenPainterState[2]);

                    if (screenPainterState[11 + 1] > screenPainterState[3]) {
                        screenPainterState[6] = clampValue(screenPainterState[6], 0, screenPainterState[11 + 1] - screenPainterState[3]);
                    } else {
                        screenPainterState[6] = 0;

                        screenPainterState[10] = 0;
                    }

                    if (screenPainterState[8] < 0) {
                        screenPainterState[8] = 0;
                    }

                    if (screenPainterState[8] > screenPainterState[11 + 1] - screenPainterState[3]) {
                        screenPainterState[8] = screenPainterState[11 + 1] - screenPainterState[3];
                    }
                }
            }

            GameMidlet.resetClip(g);

            int bx = GameMidlet.clipY;

            int by = GameMidlet.clipX;

            int bw = GameMidlet.clipHeight;

            int bh = GameMidlet.clipWidth;

            int x1 = Math.max(by, x);

            int y1 = Math.max(bx, y);

            int w1 = Math.min(by - x + bh, screenPainterState[2]);

            int h1 = Math.min(bx - y + bw, screenPainterState[3]);

            if ((w1 <= 0) || (h1 <= 0)) {
                return;
            }

            GameMidlet.setViewport(g, x1, y1, w1, h1);

            GameMidlet.resetClip(g);

            if (y1 >= y) {
                y1 = y;
            }

            if (x1 >= x) {
                x1 = x;
            }

            if (screenPainterState[9] == 0) {
                int ry1 = screenPainterState[6];

                int ry2 = ry1 + screenPainterState[3];

                ry1 = -ry1;

                for (int i = 0; i < vData.size(); i++) {
                    Object o = vData.elementAt(i);

                    int[] textState = (int[]) vState.elementAt(i);

                    if (ry1 + textState[2] < 0) {
                        ry1 += textState[2];

                        continue;
                    }

                    int tY = ry1 + y1;

                    if (o instanceof String) {
                        int fx = x1;

                        int align = 0;

                        switch (textState[0] & (1 | 4 | 8)) {
                            case 1:
                                fx = x1 + w1 / 2;

                                align |= 1;

                                break;
                            case 8:
                                fx = x1 + w1;

                                align |= 2;

                                break;
                        }

                        switch (textState[0] & (2 | 16 | 32)) {
                            case 2:
                                tY = y1 + h1 / 2;

                                align |= 16;

                                break;
                        }

                        GameMidlet.resetClip(g);

                        GameMidlet.drawText(g, fx, tY, (String) o, textState[3], align, textState[4], textState[5], textState[6]);
                    }

                    if (o instanceof Integer) {
                        short iconIndex = ((Integer) o).shortValue();

                        int iX = x1;

                        switch (textState[0] & (1 | 4 | 8)) {
                            case 1:
                                iX = x1 + (w1 - textState[1]) / 2;

                                break;
                            case 8:
                                iX = x1 + w1 - textState[1];

                                break;
                        }

                        GameMidlet.drawSprite(g, iX, tY, iconIndex, textState[5]);
                    }

                    if (o instanceof TextItem) {
                        TextItem textItem = (TextItem) o;

                        short iconIndex = textItem.spriteId;

                        String text = textItem.text;

                        short iY = (short)((textState[2] - GameMidlet.spriteInfo[iconIndex * 12 + 5]) / 2);

                        short tY2 = (short)((textState[2] - GameCanvas.fonts[textState[3]].getHeight()) / 2);

                        int iX = x1;

                        switch (textState[0] & (1 | 4 | 8)) {
                            case 1:
                                iX = x1 + (w1 - textState[1]) / 2;

                                break;
                            case 8:
                                iX = x1 + w1 - textState[1];

                                break;
                        }

                        GameMidlet.drawSprite(g, iX, tY + iY, iconIndex, 0);

                        iX += GameMidlet.spriteInfo[iconIndex * 12 + 4];

                        GameMidlet.resetClip(g);

                        GameMidlet.drawText(g, iX, tY + tY2, text, textState[3], 0, textState[4], textState[5], textState[6]);
                    }

                    ry1 += textState[2];

                    if (ry1 > ry2) {
                        break;
                    }
                }
            } else {
                int rx1 = screenPainterState[5];

                int rx2 = rx1 + screenPainterState[2];

                rx1 = -rx1;

                for (int i = 0; i < vData.size(); i++) {
                    Object o = vData.elementAt(i);

                    int[] textState = (int[]) vState.elementAt(i);

                    if (rx1 + textState[1] < 0) {
                        rx1 += textState[1];

                        continue;
                    }

                    int tX = rx1 + x1;

                    if (o instanceof String) {
                        int tY;

                        int align;

                        switch (textState[0] & (2 | 16 | 32)) {
                            case 2:
                                tY = y1 + h1 / 2;

                                align = 16;

                                break;
                            case 16:
                                tY = y1;

                                align = 0;

                                break;
                            default:
                                tY = y1 + h1;

                                align = 32;

                                break;
                        }

                        String str = (String) o;

                        if (screenPainterState[9] == 0) {
                            str += str;
                        }

                        GameMidlet.resetClip(g);

                        // drawn twice so the ticker wraps around seamlessly
                        GameMidlet.drawText(g, tX, tY, str + str, textState[3], align, textState[4], textState[5], textState[6]);
                    }

                    rx1 += textState[1];

                    if (rx1 > rx2) {
                        break;
                    }
                }
            }

            GameMidlet.setViewport(g, 0, 0, GameCanvas.screenWidth, GameCanvas.height);

            GameMidlet.resetClip(g);

            if (screenPainterState[1] != 0) {
                short barHeight = GameMidlet.spriteInfo[screenPainterState[1] * 12 + 5];

                if (screenPainterState[6] > 0) {
                    GameMidlet.drawSprite(g, x1 + w1 - 1, y1, screenPainterState[1], 0);
                }

                if (screenPainterState[3] < screenPainterState[11 + 1] - screenPainterState[6]) {
                    GameMidlet.drawSprite(g, x1 + w1 - 1, y1 + h1 - barHeight, screenPainterState[1], 1);
                }
            }

            GameMidlet.setViewport(g, by, bx, bh, bw);

            GameMidlet.resetClip(g);
        }
    }

    private static final int clampValue(int value2, int value3, int value4) {
        if (value2 < value3) {
            return value3;
        }

        if (value2 > value4) {
            return value4;
        }

        return value2;
    }

    public static void setScrollOffsets(Object[] layoutData, int value, int value2) {
        synchronized (layoutData) {
            int[] informationFlag = (int[]) layoutData[0];

            informationFlag[9] = value;

            informationFlag[10] = value2;
        }
    }

    public static void scrollBy(Object[] layoutData, int value) {
        int[] informationFlag = (int[]) layoutData[0];

        informationFlag[4] = 1;

        informationFlag[8] += value;
    }

    public static boolean isScrollAtEnd(Object[] layoutData) {
        boolean flag = false;

        synchronized (layoutData) {
            int[] informationFlag = (int[]) layoutData[0];

            if (informationFlag[3] >= informationFlag[11 + 1] - informationFlag[6]) {
                flag = true;
            }
        }

        return flag;
    }

    public static void drawLargeIcon(Graphics gObj, short value) {
        drawTiledBox(gObj, 123, GameCanvas.labelX - 2 * uiUnit / uiDivisor, GameCanvas.labelY - 2 * uiUnit / uiDivisor, GameCanvas.labelX + GameCanvas.labelWidth + 2 * uiUnit / uiDivisor - (GameCanvas.labelX - 2 * uiUnit / uiDivisor), GameCanvas.labelY + GameCanvas.labelHeight + 2 * uiUnit / uiDivisor - (GameCanvas.labelY - 2 * uiUnit / uiDivisor));
        drawTextLayout(gObj, GameCanvas.labelPanel, GameCanvas.labelX, GameCanvas.labelY, 16 | 4);
    }

    public static void drawMenuOptions(Graphics g, short value, short value3, short value4) {
        int i1 = 0;

        for (int i = 0; i < 3; i++) {
            boolean flag = true;

            for (int j = 0; j < 3; j++) {
                if (GameCanvas.hintFireLeft && j == 0 && i == 0 || GameCanvas.hintUp && j == 1 && i == 0 || GameCanvas.hintFireRight && j == 2 && i == 0
                        || GameCanvas.hintLeft && j == 0 && i == 1 || GameCanvas.hintFire && j == 1 && i == 1 || GameCanvas.hintRight && j == 2 && i == 1
                        || GameCanvas.hintDown && j == 1 && i == 2) {
                    if (GameCanvas.heldDigits[j + i * 3 + 1] || GameCanvas.frameCounter % 10 < 5 || value3 == 21) {
                        GameMidlet.drawSprite(g, GameCanvas.screenWidth / 2 + (j - 1) * GameMidlet.spriteInfo[892], value4 + 8 * uiUnit / uiDivisor + i * GameMidlet.spriteInfo[893] - i1, 74, 0);

                        GameMidlet.drawText(g, GameCanvas.screenWidth / 2 + (j - 1) * GameMidlet.spriteInfo[892], value4 + 7 * uiUnit / uiDivisor + i * GameMidlet.spriteInfo[893] - i1, "" + (j + 1 + i * 3), 99, 16 + 1, 75, 0, 0);
                    }

                    flag = false;
                }
            }

            // rows without any key move the following rows up
            if (flag) {
                i1 += GameMidlet.spriteInfo[893];
            }
        }

        if (((value == 7) || (value == 11) || (value == 12)) && (GameCanvas.stepCounter > 0) && (GameCanvas.endTimer == 0)) {
            GameMidlet.drawText(g, GameCanvas.screenWidth / 2, GameCanvas.surfaceY + 2 * uiUnit / uiDivisor, "" + GameCanvas.stepCounter, 99, 1, 76, 0, 0);
        }

        if (GameCanvas.leftTargetPending) {
            GameMidlet.drawSprite(g, GameCanvas.screenWidth / 2 - 40 * uiUnit / uiDivisor - GameMidlet.spriteInfo[868] / 2, GameCanvas.birdCruiseY + (GameCanvas.stepValue - 47) * uiUnit / uiDivisor, 72, 0);
        }

        if (GameCanvas.rightTargetPending) {
            GameMidlet.drawSprite(g, GameCanvas.screenWidth / 2 + 40 * uiUnit / uiDivisor - GameMidlet.spriteInfo[868] / 2, GameCanvas.birdCruiseY + (GameCanvas.stepCounter - 47) * uiUnit / uiDivisor, 72, 0);
        }
    }
}
