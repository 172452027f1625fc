import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScreenPainter {
    public static short uiUnit = 4;
    public static short uiDivisor = 2;

    public static void drawStatusBars(Graphics g, int value, boolean fillA, boolean flagA, boolean flagB) {
        if (flagA) {
            int barX = Gfx.spriteData[844] / 2 - 2 * uiUnit / uiDivisor;
            int barY = 4 * uiUnit / uiDivisor;

            int barW = Game.screenWidth / 2 - barX - 2 * uiUnit / uiDivisor - Gfx.spriteData[2368];

            g.setColor(0x382E36);
            g.drawRect(barX, barY, barW, 4 * uiUnit / uiDivisor - 1);

            g.setColor(0x564952);
            g.fillRect(barX + 1, barY + 1, barW, 4 * uiUnit / uiDivisor - 2);

            int fillW = 0;

            int capIndex = 0;

            if (Game.bossMode || Game.arcadeMode || Game.canUseSkill) {
                fillW = value * barW / Game.levelTime;
            }

            if (Game.clearMode) {
                fillW = (value - Game.bonusStage) * barW / Game.levelTime;
            }

            if (fillW >= barW) {
                fillW = barW;

                capIndex += 1;
            }

            g.setColor(0xCF4046);
            g.fillRect(barX + 1, barY + 1, fillW, 4 * uiUnit / uiDivisor - 2);

            Gfx.drawSprite(g, barX + barW, barY, 197 + capIndex, 1);

            Gfx.drawText(g, Gfx.spriteData[844] - 4 * uiUnit / uiDivisor, barY + 6 * uiUnit / uiDivisor, "" + value, 99, 0, 76, 0, 0);

            if (Game.canUseSkill) {
                Gfx.drawSprite(g, 2 * uiUnit / uiDivisor, 2 * uiUnit / uiDivisor, Game.itemTypeCount, 16841);
            } else {
                if (Game.iconMode != 9) {
                    Gfx.drawSprite(g, -2 * uiUnit / uiDivisor, 0, 70, Game.iconMode);
                } else {
                    Gfx.drawSprite(g, -4 * uiUnit / uiDivisor, 0, 71, Game.frameCounter % (3 * Game.difficulty) / Game.difficulty);
                }
            }
        }

        if (flagB) {
            int halfIcon = Gfx.spriteData[Game.slot * 12 + 4] / 2;

            int barX = Game.screenWidth - (halfIcon - 2 * uiUnit / uiDivisor);
            int barY = 4 * uiUnit / uiDivisor;

            int barW = barX - Game.screenWidth / 2 - 2 * uiUnit / uiDivisor - Gfx.spriteData[2368];

            g.setColor(0x382E36);
            g.drawRect(barX - barW, barY, barW, 4 * uiUnit / uiDivisor - 1);

            g.setColor(0x564952);
            g.fillRect(barX - barW, barY + 1, barW, 4 * uiUnit / uiDivisor - 2);

            int fillW = 0;

            int capIndex = 0;

            if (Game.bossMode || Game.arcadeMode || Game.canUseSkill) {
                fillW = Game.score * barW / Game.levelTime;
            }

            if (Game.clearMode) {
                fillW = (Game.flags2 - Game.table) * barW / Game.flags2;
            }

            if (fillW >= barW) {
                fillW = barW;

                capIndex += 1;
            }

            g.setColor(0xCF4046);
            g.fillRect(barX - fillW, barY + 1, fillW, 4 * uiUnit / uiDivisor - 2);

            Gfx.drawSprite(g, barX - barW - Gfx.spriteData[2368], barY, 197 + capIndex, 0);

            if (Game.arcadeMode) {
                Game.nextScreenId = 0;
            }

            if (Game.bossMode || Game.canUseSkill || Game.arcadeMode) {
                Gfx.drawText(g, Game.screenWidth - Gfx.spriteData[Game.slot * 12 + 4], barY + 6 * uiUnit / uiDivisor, "" + Game.score, 99, 2, 76, 0, 0);

                Gfx.drawSprite(g, Game.screenWidth - Gfx.spriteData[Game.slot * 12 + 4] + 2 * uiUnit / uiDivisor, 0, Game.slot, Game.nextScreenId);
            }

            if (Game.clearMode) {
                // minutes, separator, tens of seconds, seconds
                Gfx.drawText(g, Game.screenWidth - Gfx.spriteData[Game.slot * 12 + 4] - Gfx.spriteData[940] - Gfx.spriteData[916] * 2, barY + 6 * uiUnit / uiDivisor, "" + Game.table / 60, 99, 2, 76, 0, 0);

                Gfx.drawSprite(g, Game.screenWidth - Gfx.spriteData[Game.slot * 12 + 4] - Gfx.spriteData[940] - Gfx.spriteData[916] * 2, barY + 6 * uiUnit / uiDivisor, 78, 0);

                Gfx.drawText(g, Game.screenWidth - Gfx.spriteData[Game.slot * 12 + 4] - Gfx.spriteData[916], barY + 6 * uiUnit / uiDivisor, "" + Game.table % 60 / 10, 99, 2, 76, 0, 0);

                Gfx.drawText(g, Game.screenWidth - Gfx.spriteData[Game.slot * 12 + 4], barY + 6 * uiUnit / uiDivisor, "" + Game.table % 10, 99, 2, 76, 0, 0);

                Gfx.drawSprite(g, Game.screenWidth - Gfx.spriteData[Game.slot * 12 + 4] + 2 * uiUnit / uiDivisor, 0, Game.slot, 0);
            }
        }
    }

    public static void drawTopPanel(Graphics g, boolean startFlagEquals0) {
        if (startFlagEquals0) {
            Gfx.drawSprite(g, Game.screenWidth - Gfx.spriteData[2296], Game.height - Gfx.spriteData[2297], 191, 0);

            short barW = (short)(Game.barValue * Gfx.spriteData[2308] / Game.barMax);

            g.setClip(Game.screenWidth - Gfx.spriteData[2296], Game.height - Gfx.spriteData[2297], barW, Gfx.spriteData[2309]);

            Image imgBar = Gfx.images[192];

            if (imgBar != null) {
                g.drawImage(imgBar, Game.screenWidth - Gfx.spriteData[2296], Game.height - Gfx.spriteData[2297], 16 | 4);
            }

            Gfx.applyClip(g);

            if (Game.fireTimer == 2) {
                Gfx.drawSprite(g, Game.screenWidth - Gfx.spriteData[2296], Game.height - Gfx.spriteData[2309] - 5 - (Game.pauseTimer + Game.frameCounter) % 5, 73, 0);
            }
        }
    }

    public static void drawToggleIcon(Graphics g, int flags) {
        int imgY = Game.height - Gfx.spriteData[29] - 1;

        if (flags == 0) {
            Gfx.drawSprite(g, 2, imgY, 2, 0);
        }

        if (flags == 1) {
            Gfx.drawSprite(g, 2, imgY, 204, 0);
        }
    }

    public static void drawCornerIcon(Graphics g) {
        Gfx.drawSprite(g, Game.screenWidth - 1 - Gfx.spriteData[28], Game.height - Gfx.spriteData[29], 2, 2);
    }

    public static void drawBackdrop(Graphics g, int value, int limit, int maxFlags, int startFlags, int startFlags2) {
        int x1 = (Game.screenWidth - 4 * uiUnit / uiDivisor) * value / 100;
        int x2 = (Game.screenWidth - 16 * uiUnit / uiDivisor) * value / 100;
        int x3 = Game.screenWidth * value / 100;

        if (startFlags == 0) {
            Gfx.drawSprite(g, 2 * uiUnit / uiDivisor + (100 - value) * Game.screenWidth / 100, 4 * uiUnit / uiDivisor + Game.padding + Game.headerHeight, 212, Game.currentLevel);
        }

        int x4 = Game.screenWidth - x2;
        int y1 = -(Gfx.spriteData[2597] - (startFlags2 + Game.padding));

        Gfx.drawSprite(g, x4, y1, 216, 0);

        x4 += Gfx.spriteData[2596];

        for ( ; x4 < Game.screenWidth; x4 += Gfx.spriteData[2584]) {
            Gfx.drawSprite(g, x4, y1, 215, 0);
        }

        int x5 = x1 - Gfx.spriteData[2608];
        int y2 = -(Gfx.spriteData[2609] - startFlags2);

        Gfx.drawSprite(g, x5, y2, 217, 0);

        for ( ; x5 > -Gfx.spriteData[2572]; ) {
            x5 -= Gfx.spriteData[2572];

            Gfx.drawSprite(g, x5, y2, 214, 0);
        }

        g.setColor(0, 0, 0);

        if (limit < 0) {
            return;
        }

        if (Game.menuItems2 != null) {
            drawTextLayout(g, Game.menuItems2, Game.menuGap + (x3 - Game.screenWidth) + 2 * uiUnit / uiDivisor, Game.menuOffset - 1, 16 | 4);
        }

        if (maxFlags > 0) {
            if (limit < maxFlags - 1) {
                if (Game.effectB > 0) {
                    Gfx.drawSprite(g, Game.screenWidth - 24 * uiUnit / uiDivisor + (100 - value) * Game.screenWidth / 100, startFlags2 - uiUnit * uiDivisor, 222, 19);
                } else {
                    Gfx.drawSprite(g, Game.screenWidth - 24 * uiUnit / uiDivisor + (100 - value) * Game.screenWidth / 100, startFlags2 - uiUnit * uiDivisor, 222, 3);
                }
            }

            if (limit > 0) {
                if (Game.effectA > 0) {
                    Gfx.drawSprite(g, Game.screenWidth - 30 * uiUnit / uiDivisor + (100 - value) * Game.screenWidth / 100, startFlags2 - uiUnit * uiDivisor, 222, 18);
                } else {
                    Gfx.drawSprite(g, Game.screenWidth - 30 * uiUnit / uiDivisor + (100 - value) * Game.screenWidth / 100, startFlags2 - uiUnit * uiDivisor, 222, 2);
                }
            }
        }
    }

    public static void drawGroundAndPanel(Graphics g, boolean startFlagEquals0) {
        if (Game.showGround) {
            short y = (short)(Game.height - Gfx.spriteData[2333]);

            short baseX = (short)((Game.screenWidth - Gfx.spriteData[2332]) / 2);

            Gfx.drawSprite(g, baseX, y, 194, 0);

            for (short currentX = (short)(baseX - Gfx.spriteData[2344]); currentX > -Gfx.spriteData[2344]; currentX -= Gfx.spriteData[2344]) {
                Gfx.drawSprite(g, currentX, y, 195, 0);
            }

            short lowerY = (short)(y + 4 * uiUnit / uiDivisor);

            for (short currentX = (short)((Game.screenWidth + Gfx.spriteData[2332]) / 2); currentX < Game.screenWidth; currentX += Gfx.spriteData[2356]) {
                Gfx.drawSprite(g, currentX, lowerY, 196, 0);
            }
        }

        if (startFlagEquals0) {
            Gfx.drawSprite(g, Game.screenWidth - Gfx.spriteData[2296], Game.height - Gfx.spriteData[2297], 191, 0);

            short barW = (short)(Game.barValue * Gfx.spriteData[2308] / Game.barMax);

            g.setClip(Game.screenWidth - Gfx.spriteData[2296], Game.height - Gfx.spriteData[2297], barW, Gfx.spriteData[2309]);

            Image imgBar = Gfx.images[192];

            if (imgBar != null) {
                g.drawImage(imgBar, Game.screenWidth - Gfx.spriteData[2296], Game.height - Gfx.spriteData[2297], 16 | 4);
            }

            Gfx.applyClip(g);

            if (Game.fireTimer == 2) {
                Gfx.drawSprite(g, Game.screenWidth - Gfx.spriteData[2296] + 20 * uiUnit / uiDivisor, Game.height - Gfx.spriteData[2309] - 5 * uiUnit / uiDivisor - (Game.pauseTimer + Game.frameCounter) % (5 * Game.difficulty) * uiUnit / (Game.difficulty * uiDivisor) - 10 * uiUnit / uiDivisor, 73, 1);
            }
        }
    }

    public static void drawPanelGauges(Graphics g, int width, int value, int value2, int value3, boolean startFlagEquals0) {
        int x1 = (Game.screenWidth - 4 * uiUnit / uiDivisor) * width / 100;
        int x2 = (Game.screenWidth - 16 * uiUnit / uiDivisor) * width / 100;

        if (value2 >= 0 && Game.pageIndex > 0) {
            Gfx.drawSprite(g, Game.screenWidth - (100 - width) * Game.screenWidth / 100 - 2 * uiUnit / uiDivisor - Gfx.spriteData[2560], Game.gapB - Game.padding - 4 * uiUnit / uiDivisor - Gfx.spriteData[2561], 213, 0);

            Gfx.drawSprite(g, Game.screenWidth - (100 - width) * Game.screenWidth / 100 - 2 * uiUnit / uiDivisor - Gfx.spriteData[2560] / 2 - Gfx.spriteData[904] / 2, Game.gapB - Game.padding - 4 * uiUnit / uiDivisor - Gfx.spriteData[2561] / 2 - Gfx.spriteData[905] / 2, 75, Game.pageIndex);
        }

        int x3 = x2 - Gfx.spriteData[2656];
        int y1 = Game.height - Gfx.spriteData[2657] + (Gfx.spriteData[2657] - value3 - Game.padding);

        Gfx.drawSprite(g, x3, y1, 221, 0);

        for ( ; x3 > -Gfx.spriteData[2632]; ) {
            x3 -= Gfx.spriteData[2632];

            Gfx.drawSprite(g, x3, y1, 219, 0);
        }

        x3 = Game.screenWidth - x1;
        y1 = Game.height - Gfx.spriteData[2645] + (Gfx.spriteData[2657] - value3);

        Gfx.drawSprite(g, x3, y1, 220, 0);

        x3 += Gfx.spriteData[2644];

        for ( ; x3 < Game.screenWidth; x3 += Gfx.spriteData[2620]) {
            Gfx.drawSprite(g, x3, y1, 218, 0);
        }

        if (Game.dialogLayer != null) {
            drawTextLayout(g, Game.dialogLayer, Game.listOffset + Game.screenWidth * (100 - width) / 100, Game.listY2 + 1, 16 | 4);
        }

        if (startFlagEquals0) {
            if (Game.effectC > 0) {
                Gfx.drawSprite(g, Game.screenWidth / 2 + (100 - width) * Game.screenWidth / 100, Game.height - value3 - 12 * uiUnit / uiDivisor, 222, 16);
            } else {
                Gfx.drawSprite(g, Game.screenWidth / 2 + (100 - width) * Game.screenWidth / 100, Game.height - value3 - 12 * uiUnit / uiDivisor, 222, 0);
            }

            if (Game.effectD > 0) {
                Gfx.drawSprite(g, Game.screenWidth / 2 + (100 - width) * Game.screenWidth / 100, Game.height - value3 - 6 * uiUnit / uiDivisor, 222, 17);
            } else {
                Gfx.drawSprite(g, Game.screenWidth / 2 + (100 - width) * Game.screenWidth / 100, Game.height - value3 - 6 * uiUnit / uiDivisor, 222, 1);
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

        Gfx.drawSprite(g, barX + barW, barY, 197 + capIndex, 1);
    }

    public static void drawTiledBox(Graphics g, int spriteId, int x, int y, int width, int height) {
        int cell = 0;
        int minX = 99999;
        int minY = 99999;
        int maxX = -99999;
        int maxY = -99999;

        short lastW = (short)(width % Gfx.spriteData[spriteId * 12 + 4]);
        short lastH = (short)(height % Gfx.spriteData[spriteId * 12 + 5]);

        int cols = (short)(width / Gfx.spriteData[spriteId * 12 + 4]);
        int rows = (short)(height / Gfx.spriteData[spriteId * 12 + 5]);

        if (lastW != 0) {
            cols++;
        } else {
            lastW = Gfx.spriteData[spriteId * 12 + 4];
        }

        if (lastH != 0) {
            rows++;
        } else {
            lastH = Gfx.spriteData[spriteId * 12 + 5];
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
                    Gfx.drawSprite(g, colX, rowY, spriteId, cell);
                }

                if (col != 1) {
                    colX += Gfx.spriteData[spriteId * 12 + 4];
                } else {
                    colX += lastW;
                }

                if (cell == 17 && colX > maxX) {
                    maxX = colX;
                }
            }

            if (row != 1) {
                rowY += Gfx.spriteData[spriteId * 12 + 5];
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
        if (!Game.cheatMode) {
            int stripH;

            for (int stripY = Gfx.randomInt(Game.height / 4); stripY < Game.height; stripY += Gfx.randomBetween(stripH + Game.height / 10, Game.height / 4)) {
                stripH = Gfx.randomBetween(1, Gfx.spriteData[1241]);

                int startX = -Gfx.randomInt(Gfx.spriteData[1240]);
                int startY = -Gfx.randomInt(Gfx.spriteData[1241]);

                g.setClip(0, stripY, Game.screenWidth, stripH);

                for (int tileX = startX; tileX < Game.screenWidth; tileX += Gfx.spriteData[1240]) {
                    for (int tileY = startY; tileY < stripY + stripH; tileY += Gfx.spriteData[1241]) {
                        Gfx.drawSprite(g, tileX, tileY, 103, 0);
                    }
                }
            }
        }

        Gfx.applyClip(g);
    }

    public static void drawDottedLine(Graphics g, int fromX, int fromY, int toX, int toY) {
        int dx = toX - fromX;
        int dy = toY - fromY;

        int length = Math.abs(dx);

        if (Math.abs(dy) > length) {
            length = Math.abs(dy);
        }

        int steps = length / (4 * uiUnit / uiDivisor);

        for (int i = 0; i < steps * 2; i++) {
            int dotX = fromX - Gfx.spriteData[448] / 2 + i * dx / steps;
            int dotY = fromY - Gfx.spriteData[449] / 2 + i * dy / steps;

            Gfx.drawSprite(g, dotX + Gfx.randomInt(4 * (uiUnit / uiDivisor)) - 2 * uiUnit / uiDivisor, dotY + Gfx.randomInt(4 * (uiUnit / uiDivisor)) - 2 * uiUnit / uiDivisor, 37, Gfx.randomInt(3));
        }
    }

    public static void drawItemBar(Graphics g, short y, short firstIndex, short cursor) {
        short offsetX = 0;
        short startX = 0;

        if (Game.scrollableBar) {
            if (firstIndex > 0) {
                Gfx.drawSprite(g, 1, y + 4 * uiUnit / uiDivisor, 193, 2);
            }

            startX = (short)(Gfx.spriteData[2320] + (Game.screenWidth - 2 * Gfx.spriteData[2320] - Game.visibleSlots * Gfx.spriteData[1468]) / 2);
        }

        Gfx.drawSprite(g, startX + cursor * Gfx.spriteData[1468], y, 122, 1);

        for (short slot = 0; slot < Game.visibleSlots; slot++) {
            short itemId = Game.barItems[firstIndex + slot];

            if (itemId > 0 && itemId < 21) {
                if ((Game.itemStock[itemId - 1] & 0x1f) <= 0) {
                    Gfx.drawSprite(g, offsetX + startX, y, 122, 0);
                }

                // icon frame: column in the low bits, row from bit 4 up
                Gfx.drawSprite(g, offsetX + startX + uiUnit / uiDivisor, y + uiUnit / uiDivisor, 52, (itemId - 1) % 5 | (itemId - 1) / 5 << 4);
            }

            if (itemId >= 40 && itemId <= 43) {
                if ((itemId != 41 || Game.specialAmmoB <= 0) && (itemId != 40 || Game.specialAmmoA <= 0) && (itemId != 43 || Game.specialLock != 0) && itemId != 42) {
                    Gfx.drawSprite(g, offsetX + startX, y, 122, 0);
                }

                Gfx.drawSprite(g, offsetX + startX + uiUnit / uiDivisor, y + uiUnit / uiDivisor, 125, itemId - 40);
            }

            offsetX += Gfx.spriteData[1468];
        }

        Gfx.drawSprite(g, startX + cursor * Gfx.spriteData[1468], y, 122, 1);

        if (Game.scrollableBar && firstIndex < Game.barItemCount - Game.visibleSlots) {
            Gfx.drawSprite(g, Game.screenWidth - Gfx.spriteData[2320] - 1, y + 4 * uiUnit / uiDivisor, 193, 3);
        }
    }

    public static void drawTrackTiles(Graphics g, int y, int scrollX, int tileWidth, int offset) {
        short shift = (short)(scrollX % tileWidth);

        for (int i = 0; i <= Game.screenWidth / tileWidth + 1; i++) {
            if (Game.trackTiles[(scrollX / tileWidth + i + offset) % Game.trackLength] < 3) {
                Gfx.drawSprite(g, i * tileWidth - shift, y, 154 + Game.classId * 2, 16710 + Game.trackTiles[(scrollX / tileWidth + i + offset) % Game.trackLength]);
            } else {
                Gfx.drawSprite(g, i * tileWidth - shift, y, 155 + Game.classId * 2, 16713 + Game.trackTiles[(scrollX / tileWidth + i + offset) % Game.trackLength] - 3);
            }
        }
    }

    public static void drawGroundLayerA(Graphics g, int scrollX, int y, int tileWidth) {
        short shift = (short)(scrollX % tileWidth);

        for (int i = 0; i <= Game.screenWidth / tileWidth + 1; i++) {
            Gfx.drawSprite(g, i * tileWidth - shift, y, Game.frameTable[0][5], Game.frameTable[0][6]);
        }
    }

    public static void drawGroundLayerB(Graphics g, int scrollX, int y, int tileWidth) {
        short shift = (short)(scrollX % tileWidth);

        for (int i = 0; i <= Game.screenWidth / tileWidth + 1; i++) {
            Gfx.drawSprite(g, i * tileWidth - shift, y, Game.frameTable[1][5], Game.frameTable[1][6]);
        }
    }

    public static void drawGroundLayerC(Graphics g, int scrollX, int y, int tileWidth) {
        short shift = (short)(scrollX % tileWidth);

        for (int i = 0; i <= Game.screenWidth / tileWidth + 1; i++) {
            Gfx.drawSprite(g, i * tileWidth - shift, y, Game.frameTable[2][5], Game.frameTable[2][6]);
        }
    }

    public static void drawFillBand(Graphics g, int value, int value2) {
        Gfx.setClipRect(g, 0, 0, Game.screenWidth, Game.height);

        int color = Game.bandColors[Game.classId];

        g.setColor(color);
        g.fillRect(0, value - 5, Game.screenWidth, value2 / 2 + 5);

        g.setColor(color);
        g.fillRect(0, value + value2 / 2, Game.screenWidth, value2 / 2 + 1);
    }

    public static void drawFramedPanel(Graphics g, int value, int value2, int panelHeight, int value4) {
        Gfx.drawSprite(g, value, value2, 111, 0);

        int tileY = value2 + Gfx.spriteData[1337];

        Gfx.setClipRect(g, 0, tileY, Game.screenWidth, panelHeight - Gfx.spriteData[1337] * 2);

        for ( ; tileY < value2 + panelHeight - Gfx.spriteData[1337]; tileY += Gfx.spriteData[1337]) {
            Gfx.drawSprite(g, value, tileY, 111, 16);
        }

        Gfx.setClipRect(g, 0, 0, Game.screenWidth, Game.height);

        Gfx.applyClip(g);

        Gfx.drawSprite(g, value, value2 + panelHeight - Gfx.spriteData[1337], 111, 32);

        Gfx.setClipRect(g, 0, value2 + (panelHeight - value4), Game.screenWidth, value4);

        Gfx.drawSprite(g, value, value2, 112, 0);

        for (int y = value2 + Gfx.spriteData[1349]; y < value2 + panelHeight - Gfx.spriteData[1349]; y += Gfx.spriteData[1349]) {
            Gfx.drawSprite(g, value, y, 112, 16);
        }

        Gfx.drawSprite(g, value, value2 + panelHeight - Gfx.spriteData[1349], 112, 32);

        Gfx.setClipRect(g, 0, 0, Game.screenWidth, Game.height);
        Gfx.applyClip(g);
    }

    public static void updateCameraTargets() {
        short scX1 = 0;
        short scX2 = 0;
        short scX3 = 0;

        for (short i = 0; i < 100; i++) {
            if (Game.sceneryList[i][3] <= 0) {
                continue;
            }

            short scX = (short)((short)(Game.sceneryList[i][0] + Gfx.spriteData[760] / 2) - Game.originX);

            if (scX > Game.mapWidth / 2) {
                scX -= Game.mapWidth;
            }

            if (scX < -Game.mapWidth / 2) {
                scX += Game.mapWidth;
            }

            short scHeight = Game.sceneryList[i][3];

            // highest object in the left, middle and right third
            if (scX > 0 && scX <= Game.baseY3 / 3 && scHeight > scX1) {
                scX1 = scHeight;
            }

            if (scX > Game.baseY3 / 3 && scX <= Game.baseY3 * 2 / 3 && scHeight > scX2) {
                scX2 = scHeight;
            }

            if (scX > Game.baseY3 * 2 / 3 && scX < Game.baseY3 && scHeight > scX3) {
                scX3 = scHeight;
            }
        }

        Game.mountOffsetY = (short)(-scX2 * uiUnit / uiDivisor);

        Game.riderOffset = (short)(-scX2);

        if (Game.panelLeft == 3) {
            if (scX1 < scX2 && scX1 < scX3) {
                if (Game.direction == 1) {
                    Game.tiltFrame = 1;
                } else {
                    Game.tiltFrame = 2;
                }
            }

            if (scX3 < scX2 && scX3 < scX1) {
                if (Game.direction == 1) {
                    Game.tiltFrame = 2;
                } else {
                    Game.tiltFrame = 1;
                }
            }
        }

        Game.mountOffsetY += GameLogic.copyTemplate(Game.selection) * uiUnit / (2 * uiDivisor);

        Game.mountOffsetY -= Game.footerGap / 2;
    }

    public static void drawPlayerStatus(Graphics gObj) {
        int camX = Game.cameraX * Game.barWidth / Game.mapWidth;

        int sX = Game.cooldown - camX + Game.barWidth;

        sX %= Game.barWidth;

        int camY = 1 * uiUnit / uiDivisor;

        if (sX < -Gfx.spriteData[Game.cloudSprite * 12 + 4]) {
            sX += Game.barWidth;
        }

        if (sX > Game.screenWidth) {
            sX -= Game.barWidth;
        }

        Gfx.setClipRect(gObj, -3 * Gfx.spriteData[Game.cloudSprite * 12 + 4], Game.footerTop - 20 * uiUnit / uiDivisor - Gfx.spriteData[Game.cloudSprite * 12 + 5] + camY, Game.screenWidth + 5 * Gfx.spriteData[Game.cloudSprite * 12 + 4], Gfx.spriteData[Game.cloudSprite * 12 + 5] + 20 * uiUnit / uiDivisor);

        if (Game.damping > 0) {
            Gfx.drawSprite(gObj, sX, Game.footerTop - Gfx.spriteData[Game.cloudSprite * 12 + 5] + camY + Game.cloudBobY + Game.offsetB, Game.cloudSprite, Game.cloudFrameA);
        } else {
            Gfx.drawSprite(gObj, sX, Game.footerTop - Gfx.spriteData[Game.cloudSprite * 12 + 5] + camY + Game.cloudBobY + Game.offsetB, Game.cloudSprite, Game.cloudFrameB);
        }

        if (Game.poseMode == 0) {
            if (Game.marketIndex == 0) {
                Gfx.drawSprite(gObj, sX + Game.offsetTable[Game.baseDamage * 2] * uiUnit / (2 * uiDivisor), Game.footerTop - Gfx.spriteData[Game.cloudSprite * 12 + 5] + camY + Game.cloudBobY + Game.offsetB + Game.offsetTable[Game.baseDamage * 2 + 1] * uiUnit / (2 * uiDivisor), Game.stageSprite, Game.stageFrameA);
            } else {
                Gfx.drawSprite(gObj, sX + Game.offsetTable[Game.baseDamage * 2] * uiUnit / (2 * uiDivisor), Game.footerTop - Gfx.spriteData[Game.cloudSprite * 12 + 5] + camY + Game.cloudBobY + Game.offsetB + Game.offsetTable[Game.baseDamage * 2 + 1] * uiUnit / (2 * uiDivisor), Game.stageSprite, Game.stageFrameA + Game.rowOffsets[Game.baseDamage][(Game.rowCounts[Game.baseDamage] * Game.difficulty - Game.marketIndex) / Game.difficulty]);
            }
        } else {
            if (Game.marketIndex == 0) {
                Gfx.drawSprite(gObj, sX + Game.offsetTable[Game.baseDamage * 2 + 12] * uiUnit / (2 * uiDivisor), Game.footerTop - Gfx.spriteData[Game.cloudSprite * 12 + 5] + camY + Game.cloudBobY + Game.offsetB + Game.offsetTable[Game.baseDamage * 2 + 13] * uiUnit / (2 * uiDivisor), Game.stageSprite, Game.stageFrameB);
            } else {
                Gfx.drawSprite(gObj, sX + Game.offsetTable[Game.baseDamage * 2 + 12] * uiUnit / (2 * uiDivisor), Game.footerTop - Gfx.spriteData[Game.cloudSprite * 12 + 5] + camY + Game.cloudBobY + Game.offsetB + Game.offsetTable[Game.baseDamage * 2 + 13] * uiUnit / (2 * uiDivisor), Game.stageSprite, Game.stageFrameB + Game.rowOffsets[Game.baseDamage][(Game.rowCounts[Game.baseDamage] * Game.difficulty - Game.marketIndex) / Game.difficulty]);
            }
        }

        Gfx.setClipRect(gObj, 0, 0, Game.screenWidth, Game.height);
        Gfx.applyClip(gObj);
    }

    public static void drawPlayerSprite(Graphics gObj) {
        int mountX;

        if (Game.direction == 0) {
            mountX = Game.originX - Game.cameraX + Game.spinOffset * uiUnit / (uiDivisor * 2);
        } else {
            mountX = Game.originX - Game.cameraX + Gfx.spriteData[(144 + Game.selection) * 12 + 4] - Gfx.spriteData[(144 + Game.selection + 1) * 12 + 4] - Game.spinOffset * uiUnit / (uiDivisor * 2);
        }

        if (mountX > Game.mapWidth / 2) {
            mountX -= Game.mapWidth;
        }

        if (mountX < -Game.mapWidth / 2) {
            mountX += Game.mapWidth;
        }

        if (Game.selection == 0 || Game.selection == 4 || Game.selection == 8) {
            Gfx.drawSprite(gObj, mountX, Game.baseY2 + Game.mountOffsetY + Game.footerGap / 2 - Game.cameraY + uiUnit * Game.bobOffset / (uiDivisor * 2), 144 + Game.selection + 1, 16650 + Game.direction * Game.panelLeft + Game.tiltFrame);
        }

        int sX = Game.originX - Game.cameraX;

        if (sX > Game.mapWidth / 2) {
            sX -= Game.mapWidth;
        }

        if (sX < -Game.mapWidth / 2) {
            sX += Game.mapWidth;
        }

        if (Game.aimSide == 1) {
            if (Game.gameState != 19 && Game.activeSlot >= 1 && Game.activeSlot <= 9) {
                if (Game.reloadTimer / Game.difficulty == 0) {
                    if (Game.holdTime > 99 * Game.difficulty) {
                        Gfx.drawSprite(gObj, sX + Game.spriteOffsetX * uiUnit / uiDivisor, Game.baseY2 + (Game.spriteOffsetY + Game.riderOffset + 1) * uiUnit / uiDivisor + Game.footerGap / 2 - Game.cameraY, Game.frameTable[11][5], Game.frameTable[11][6]);
                    } else if (Game.shootTimer != 0) {
                        Gfx.drawSprite(gObj, sX + (Game.spriteOffsetX + 0) * uiUnit / uiDivisor, Game.baseY2 + (Game.spriteOffsetY + Game.riderOffset) * uiUnit / uiDivisor + Game.footerGap / 2 - Game.cameraY, 31, 16429 + Game.frameCounter % (2 * Game.difficulty) / Game.difficulty);
                    } else {
                        Gfx.drawSprite(gObj, sX + (Game.spriteOffsetX + 0) * uiUnit / uiDivisor, Game.baseY2 + (Game.spriteOffsetY + Game.riderOffset) * uiUnit / uiDivisor + Game.footerGap / 2 - Game.cameraY, Game.frameTable[3][5], Game.frameTable[3][6]);
                    }
                } else if (Game.activeSlot >= 7 && Game.activeSlot <= 9) {
                    Gfx.drawSprite(gObj, sX + (Game.spriteOffsetX + 0) * uiUnit / uiDivisor, Game.baseY2 + (Game.spriteOffsetY + Game.riderOffset) * uiUnit / uiDivisor + Game.footerGap / 2 - Game.cameraY, 31, 16429 + Game.frameCounter % 2);
                } else {
                    Gfx.drawSprite(gObj, sX + (Game.spriteOffsetX + 0) * uiUnit / uiDivisor, Game.baseY2 + (Game.spriteOffsetY + Game.riderOffset) * uiUnit / uiDivisor + Game.footerGap / 2 - Game.cameraY, 28, 16411 - Game.reloadTimer / Game.difficulty);
                }
            }

            if (Game.gameState == 19 && Game.activeSlot >= 1 && Game.activeSlot <= 9) {
                Gfx.drawSprite(gObj, sX + (Game.spriteOffsetX + 0) * uiUnit / uiDivisor, Game.baseY2 + (Game.spriteOffsetY + Game.riderOffset) * uiUnit / uiDivisor + Game.footerGap / 2 - Game.cameraY, 28, 16407);
            }
        } else {
            int sX2 = -8;

            if (Game.gameState != 19 && Game.activeSlot >= 1 && Game.activeSlot <= 9) {
                if (Game.reloadTimer / Game.difficulty == 0) {
                    if (Game.holdTime > 99 * Game.difficulty && Game.shootTimer == 0) {
                        sX2 = 0;

                        Gfx.drawSprite(gObj, sX + Game.spriteOffsetX * uiUnit / uiDivisor, Game.baseY2 + (Game.spriteOffsetY + Game.riderOffset + 1) * uiUnit / uiDivisor + Game.footerGap / 2 - Game.cameraY, Game.frameTable[10][5], Game.frameTable[10][6]);
                    } else if (Game.shootTimer != 0) {
                        sX2 = 4;

                        Gfx.drawSprite(gObj, sX + (Game.spriteOffsetX + 4) * uiUnit / uiDivisor, Game.baseY2 + (Game.spriteOffsetY + Game.riderOffset) * uiUnit / uiDivisor + Game.footerGap / 2 - Game.cameraY, 31, 16427 + Game.frameCounter % (2 * Game.difficulty) / Game.difficulty);
                    } else {
                        Gfx.drawSprite(gObj, sX + (Game.spriteOffsetX - 8) * uiUnit / uiDivisor, Game.baseY2 + (Game.spriteOffsetY + Game.riderOffset) * uiUnit / uiDivisor + Game.footerGap / 2 - Game.cameraY, Game.frameTable[4][5], Game.frameTable[4][6]);
                    }
                } else if (Game.activeSlot >= 7 && Game.activeSlot <= 9) {
                    sX2 = 4;

                    Gfx.drawSprite(gObj, sX + (Game.spriteOffsetX + 4) * uiUnit / uiDivisor, Game.baseY2 + (Game.spriteOffsetY + Game.riderOffset) * uiUnit / uiDivisor + Game.footerGap / 2 - Game.cameraY, 31, 16427 + Game.frameCounter % 2);
                } else {
                    Gfx.drawSprite(gObj, sX + (Game.spriteOffsetX - 8) * uiUnit / uiDivisor, Game.baseY2 + (Game.spriteOffsetY + Game.riderOffset) * uiUnit / uiDivisor + Game.footerGap / 2 - Game.cameraY, 28, 16405 - Game.reloadTimer / Game.difficulty);
                }
            }

            if (Game.gameState == 19 && Game.activeSlot >= 1 && Game.activeSlot <= 9) {
                Gfx.drawSprite(gObj, sX + (Game.spriteOffsetX + sX2) * uiUnit / uiDivisor, Game.baseY2 + (Game.spriteOffsetY + Game.riderOffset) * uiUnit / uiDivisor + Game.footerGap / 2 - Game.cameraY, 28, 16401);
            }
        }

        if (Game.activeSlot >= 10 && Game.activeSlot <= 12) {
            int sX2 = 5;

            int rev = 0;

            short swing = 0;

            int addY = 0;

            short armX = 0;

            short armY = 0;

            if ((Game.activeSlot == 10 || Game.activeSlot == 11) && Game.attackTimer > 1 && Game.attackTimer < 4 || Game.activeSlot == 12 && Game.attackTimer % 2 == 1) {
                addY = 2;
            }

            if (Game.gameState == 19 || Game.attackTimer > 0) {
                int swingSize = Game.moveDistance;

                if (swingSize < 0) {
                    swingSize *= -1;
                }

                swing = (short)(swingSize / ((Game.swingRange + 3) / 3));
            }

            if (Game.aimSide == 1) {
                rev = 1;

                sX2 -= 3;
            }

            if (Game.activeSlot == 10) {
                Gfx.drawSprite(gObj, sX + (Game.spriteOffsetX + sX2 - 16 + addY + (27 - addY * 2) * rev) * uiUnit / uiDivisor, Game.baseY2 + (Game.spriteOffsetY + Game.riderOffset + rev - 4 + addY) * uiUnit / uiDivisor + Game.footerGap / 2 - Game.cameraY, 32, 16431 + (Gfx.spriteData[385] * rev + swing));
            }

            if (Game.activeSlot == 11) {
                Gfx.drawSprite(gObj, sX + (Game.spriteOffsetX + sX2 - 15 + addY + (21 - addY * 2) * rev) * uiUnit / uiDivisor, Game.baseY2 + (Game.spriteOffsetY + Game.riderOffset + rev - 1 + addY) * uiUnit / uiDivisor + Game.footerGap / 2 - Game.cameraY, 33, 16437 + (Gfx.spriteData[397] * rev + swing));

                int altSX = Game.originX - Game.cameraX + Game.spriteOffsetX * uiUnit / uiDivisor + (short)(Game.screenWidth / 2 * Game.moveDistance / Game.swingRange) + Gfx.spriteData[364] / 2;

                if (altSX > Game.mapWidth / 2) {
                    altSX -= Game.mapWidth;
                }

                if (altSX < -Game.mapWidth / 2) {
                    altSX += Game.mapWidth;
                }

                int handX = sX + (Game.spriteOffsetX + sX2 - 6 + addY + (31 - addY * 2) * rev) * uiUnit / uiDivisor;
                int handY = Game.baseY2 + (Game.spriteOffsetY + Game.riderOffset + rev - 1 + addY) * uiUnit / uiDivisor + Game.footerGap / 2 - Game.cameraY;

                int tipX = handX + Game.hitOffsets[swing * 2 + rev * 6] * uiUnit / uiDivisor;
                int tipY = handY + Game.hitOffsets[swing * 2 + rev * 6 + 1] * uiUnit / uiDivisor;

                if (Game.attackTimer >= 1 && Game.attackTimer / Game.difficulty < 6) {
                    drawDottedLine(gObj, tipX, tipY, altSX - 4 * uiUnit / uiDivisor, Game.detailTop + 8 * uiUnit / uiDivisor);
                    drawDottedLine(gObj, tipX, tipY, altSX + 4 * uiUnit / uiDivisor, Game.detailTop + 8 * uiUnit / uiDivisor);
                    drawDottedLine(gObj, tipX, tipY, altSX + 0 * uiUnit / uiDivisor, Game.detailTop + 4 * uiUnit / uiDivisor);
                }

                Gfx.drawSprite(gObj, tipX - Gfx.spriteData[436] / 2, tipY - Gfx.spriteData[437] / 2, 36, Game.frameCounter % (2 * Game.difficulty) / Game.difficulty);
            }

            Gfx.drawSprite(gObj, sX + (Game.spriteOffsetX + sX2) * uiUnit / uiDivisor, Game.baseY2 + (Game.spriteOffsetY + Game.riderOffset + rev) * uiUnit / uiDivisor + Game.footerGap / 2 - Game.cameraY, Game.frameTable[8 + rev][5], Game.frameTable[8 + rev][6]);

            if (Game.activeSlot == 12) {
                armX = 1;

                Gfx.drawSprite(gObj, sX + (Game.spriteOffsetX + sX2 - 14 + addY + (20 - addY * 2) * rev) * uiUnit / uiDivisor, Game.baseY2 + (Game.spriteOffsetY + Game.riderOffset + rev - 3 + addY) * uiUnit / uiDivisor + Game.footerGap / 2 - Game.cameraY, 34, 16443 + (Gfx.spriteData[409] * rev + swing));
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

                if (Game.activeSlot == 10) {
                    Gfx.drawSprite(gObj, sX + (Game.spriteOffsetX + sX2 - 11 + armX + (26 - armX * 2) * rev) * uiUnit / uiDivisor, Game.baseY2 + (Game.spriteOffsetY + Game.riderOffset + rev - 14 + armY) * uiUnit / uiDivisor + Game.footerGap / 2 - Game.cameraY, 35, 0);
                }

                if (Game.activeSlot == 12) {
                    Gfx.drawSprite(gObj, sX + (Game.spriteOffsetX + sX2 - 10 + armX + (29 - armX * 2) * rev) * uiUnit / uiDivisor, Game.baseY2 + (Game.spriteOffsetY + Game.riderOffset + rev - 10 + armY) * uiUnit / uiDivisor + Game.footerGap / 2 - Game.cameraY, 35, 0);
                }
            }
        }

        if (Game.gameState != 19 && Game.activeSlot >= 13) {
            int sX2 = 5;

            int rev = 0;

            if (Game.activeSlot == 16) {
                sX2 -= 3;
            }

            if (Game.aimSide == 1) {
                rev = 1;

                if (Game.activeSlot == 16) {
                    sX2 += 4;
                }
            }

            if (Game.activeSlot == 16) {
                Gfx.drawSprite(gObj, sX + (Game.spriteOffsetX + sX2) * uiUnit / uiDivisor, Game.baseY2 + (Game.spriteOffsetY + Game.riderOffset) * uiUnit / uiDivisor + Game.footerGap / 2 - Game.cameraY, 45, 16469 + rev * Gfx.spriteData[(45 + Game.activeSlot - 16) * 12 + 1]);
            } else if (Game.activeSlot == 17) {
                Gfx.drawSprite(gObj, sX + (Game.spriteOffsetX + sX2) * uiUnit / uiDivisor, Game.baseY2 + (Game.spriteOffsetY + Game.riderOffset) * uiUnit / uiDivisor + Game.footerGap / 2 - Game.cameraY, 39, 0);

                Gfx.drawSprite(gObj, sX, Game.baseY2 + Game.mountOffsetY + Game.footerGap / 2 - Game.cameraY, 144 + Game.selection, 16650 + Game.direction * Game.panelLeft + Game.tiltFrame);

                Gfx.drawSprite(gObj, sX + (Game.spriteOffsetX + sX2) * uiUnit / uiDivisor, Game.baseY2 + (Game.spriteOffsetY + Game.riderOffset) * uiUnit / uiDivisor + Game.footerGap / 2 - Game.cameraY + Gfx.spriteData[557], 46, 0);
            } else {
                if (Game.hitDelay == 0) {
                    Gfx.drawSprite(gObj, sX + (Game.spriteOffsetX + sX2) * uiUnit / uiDivisor, Game.baseY2 + (Game.spriteOffsetY + Game.riderOffset) * uiUnit / uiDivisor + Game.footerGap / 2 - Game.cameraY, Game.frameTable[6 + rev][5], Game.frameTable[6 + rev][6]);
                } else {
                    Gfx.drawSprite(gObj, sX + (Game.spriteOffsetX + sX2) * uiUnit / uiDivisor, Game.baseY2 + (Game.spriteOffsetY + Game.riderOffset) * uiUnit / uiDivisor + Game.footerGap / 2 - Game.cameraY, 29, 16414 + rev * Gfx.spriteData[349]);
                }

                if (Game.activeSlot == 13 && Game.hitDelay == 0) {
                    sX2 += 2;
                    Gfx.drawSprite(gObj, sX + (Game.spriteOffsetX + sX2) * uiUnit / uiDivisor, Game.baseY2 + (Game.spriteOffsetY + Game.riderOffset - 5) * uiUnit / uiDivisor + Game.footerGap / 2 - Game.cameraY, 42, Game.frameCounter % (3 * Game.difficulty) / Game.difficulty);
                }

                if (Game.activeSlot == 18 && Game.hitDelay == 0) {
                    sX2 += 5;
                    Gfx.drawSprite(gObj, sX + (Game.spriteOffsetX + sX2) * uiUnit / uiDivisor, Game.baseY2 + (Game.spriteOffsetY + Game.riderOffset + 9) * uiUnit / uiDivisor + Game.footerGap / 2 - Game.cameraY, 47, 0);
                }

                if (Game.activeSlot == 15 && Game.hitDelay == 0) {
                    sX2 += 3;
                    Gfx.drawSprite(gObj, sX + (Game.spriteOffsetX + sX2) * uiUnit / uiDivisor, Game.baseY2 + (Game.spriteOffsetY + Game.riderOffset + 10) * uiUnit / uiDivisor + Game.footerGap / 2 - Game.cameraY, 44, 0);
                }

                if (Game.activeSlot == 19 && Game.hitDelay == 0) {
                    sX2--;
                    Gfx.drawSprite(gObj, sX + (Game.spriteOffsetX + sX2) * uiUnit / uiDivisor, Game.baseY2 + (Game.spriteOffsetY + Game.riderOffset + 6) * uiUnit / uiDivisor + Game.footerGap / 2 - Game.cameraY, 48, 0);
                }

                if (Game.activeSlot == 14 && Game.hitDelay == 0) {
                    sX2 += 0;

                    if (Game.direction == 1) {
                        Gfx.drawSprite(gObj, sX + (Game.spriteOffsetX + sX2) * uiUnit / uiDivisor, Game.baseY2 + (Game.spriteOffsetY + Game.riderOffset + 10) * uiUnit / uiDivisor + Game.footerGap / 2 - Game.cameraY, 43, 16465);
                    }

                    if (Game.direction == 0) {
                        Gfx.drawSprite(gObj, sX + (Game.spriteOffsetX + sX2) * uiUnit / uiDivisor, Game.baseY2 + (Game.spriteOffsetY + Game.riderOffset + 10) * uiUnit / uiDivisor + Game.footerGap / 2 - Game.cameraY, 43, 16461);
                    }
                }

                if (Game.activeSlot == 20 && Game.hitDelay == 0) {
                    if (Game.direction == 1) {
                        sX2 -= 4;
                        Gfx.drawSprite(gObj, sX + (Game.spriteOffsetX + sX2) * uiUnit / uiDivisor, Game.baseY2 + (Game.spriteOffsetY + Game.riderOffset + 16) * uiUnit / uiDivisor + Game.footerGap / 2 - Game.cameraY, 49, 16475 + Game.frameCounter % (3 * Game.difficulty) / Game.difficulty);
                    } else {
                        sX2 -= 4;
                        Gfx.drawSprite(gObj, sX + (Game.spriteOffsetX + sX2) * uiUnit / uiDivisor, Game.baseY2 + (Game.spriteOffsetY + Game.riderOffset + 16) * uiUnit / uiDivisor + Game.footerGap / 2 - Game.cameraY, 49, 16478 + Game.frameCounter % (3 * Game.difficulty) / Game.difficulty);
                    }
                }
            }
        }

        if (Game.gameState == 19 && Game.activeSlot >= 13) {
            int sX2 = 5;

            int rev = 0;

            if (Game.activeSlot == 16) {
                sX2 -= 3;
            }

            if (Game.aimSide == 1) {
                rev = 1;

                if (Game.activeSlot == 16) {
                    sX2 += 4;
                }
            }

            if (Game.activeSlot == 16) {
                if (Game.activeSlot == 16) {
                    Gfx.drawSprite(gObj, sX + (Game.spriteOffsetX + sX2) * uiUnit / uiDivisor, Game.baseY2 + (Game.spriteOffsetY + Game.riderOffset) * uiUnit / uiDivisor + Game.footerGap / 2 - Game.cameraY, 45, 16470 + rev * Gfx.spriteData[541] + Game.moveDistance % 2);
                }
            } else if (Game.activeSlot == 17) {
                Gfx.drawSprite(gObj, sX + (Game.spriteOffsetX + sX2) * uiUnit / uiDivisor, Game.baseY2 + (Game.spriteOffsetY + Game.riderOffset) * uiUnit / uiDivisor + Game.footerGap / 2 - Game.cameraY, 39, 0);

                Gfx.drawSprite(gObj, sX, Game.baseY2 + Game.mountOffsetY + Game.footerGap / 2 - Game.cameraY, 144 + Game.selection, 16650 + Game.direction * Game.panelLeft + Game.tiltFrame);
            } else {
                Gfx.drawSprite(gObj, sX + (Game.spriteOffsetX + sX2) * uiUnit / uiDivisor, Game.baseY2 + (Game.spriteOffsetY + Game.riderOffset) * uiUnit / uiDivisor + Game.footerGap / 2 - Game.cameraY, 29, 16413 + rev * Gfx.spriteData[349]);

                if (Game.activeSlot == 13) {
                    sX2 += 2;
                    Gfx.drawSprite(gObj, sX + (Game.spriteOffsetX + sX2) * uiUnit / uiDivisor, Game.baseY2 + (Game.spriteOffsetY + Game.riderOffset - 5) * uiUnit / uiDivisor + Game.footerGap / 2 - Game.cameraY, 42, Game.frameCounter % (3 * Game.difficulty) / Game.difficulty);
                }

                if (Game.activeSlot == 20) {
                    if (Game.direction == 1) {
                        sX2 -= 4;
                        Gfx.drawSprite(gObj, sX + (Game.spriteOffsetX + sX2) * uiUnit / uiDivisor, Game.baseY2 + (Game.spriteOffsetY + Game.riderOffset + 16) * uiUnit / uiDivisor + Game.footerGap / 2 - Game.cameraY, 49, 16475 + Game.frameCounter % (3 * Game.difficulty) / Game.difficulty);
                    } else {
                        sX2 -= 4;
                        Gfx.drawSprite(gObj, sX + (Game.spriteOffsetX + sX2) * uiUnit / uiDivisor, Game.baseY2 + (Game.spriteOffsetY + Game.riderOffset + 16) * uiUnit / uiDivisor + Game.footerGap / 2 - Game.cameraY, 49, 16478 + Game.frameCounter % (3 * Game.difficulty) / Game.difficulty);
                    }
                }

                if (Game.activeSlot == 14) {
                    if (Game.direction == 1) {
                        sX2 += 0;
                        Gfx.drawSprite(gObj, sX + (Game.spriteOffsetX + sX2) * uiUnit / uiDivisor, Game.baseY2 + (Game.spriteOffsetY + Game.riderOffset + 10) * uiUnit / uiDivisor + Game.footerGap / 2 - Game.cameraY, 43, 16465);
                    } else {
                        sX2 += 0;
                        Gfx.drawSprite(gObj, sX + (Game.spriteOffsetX + sX2) * uiUnit / uiDivisor, Game.baseY2 + (Game.spriteOffsetY + Game.riderOffset + 10) * uiUnit / uiDivisor + Game.footerGap / 2 - Game.cameraY, 43, 16461);
                    }
                }

                if (Game.activeSlot == 15 && Game.hitDelay == 0) {
                    sX2 += 2;
                    Gfx.drawSprite(gObj, sX + (Game.spriteOffsetX + sX2) * uiUnit / uiDivisor, Game.baseY2 + (Game.spriteOffsetY + Game.riderOffset + 10) * uiUnit / uiDivisor + Game.footerGap / 2 - Game.cameraY, 44, 0);
                }

                if (Game.activeSlot == 19 && Game.hitDelay == 0) {
                    sX2--;
                    Gfx.drawSprite(gObj, sX + (Game.spriteOffsetX + sX2) * uiUnit / uiDivisor, Game.baseY2 + (Game.spriteOffsetY + Game.riderOffset + 6) * uiUnit / uiDivisor + Game.footerGap / 2 - Game.cameraY, 48, 0);
                }

                if (Game.activeSlot == 18 && Game.hitDelay == 0) {
                    sX2 += 4;
                    Gfx.drawSprite(gObj, sX + (Game.spriteOffsetX + sX2) * uiUnit / uiDivisor, Game.baseY2 + (Game.spriteOffsetY + Game.riderOffset + 9) * uiUnit / uiDivisor + Game.footerGap / 2 - Game.cameraY, 47, 0);
                }
            }
        }

        if (Game.activeSlot != 17) {
            Gfx.drawSprite(gObj, sX, Game.baseY2 + Game.mountOffsetY + Game.footerGap / 2 - Game.cameraY, 144 + Game.selection, 16650 + Game.direction * Game.panelLeft + Game.tiltFrame);
        }
    }

    public static void drawSpriteEffects(Graphics gObj) {
        for (int numEffects = 0; numEffects < Game.particleCount; numEffects++) {
            if (Game.particleRows[numEffects][4] > 0) {
                short sprite = (short)(Game.particleRows[numEffects][4] - 1);

                int frame = (short)(Game.particleRows[numEffects][7] / Game.difficulty);

                if (frame == 3 || frame == 4) frame = 3;

                if (frame == 5) frame = 4;

                // mirrored frames for the other heading
                if ((frame < 3) && (Game.particleRows[numEffects][5] > 0)) {
                    frame += 6;
                } else {
                    if ((frame >= 3) && (Game.particleRows[numEffects][5] < 0)) {
                        frame += 6;
                    }
                }

                int effectSX = (short)(Game.particleRows[numEffects][0] - Game.cameraX);

                if (effectSX > Game.mapWidth / 2) {
                    effectSX -= Game.mapWidth;
                }

                if (effectSX < -Game.mapWidth / 2) {
                    effectSX += Game.mapWidth;
                }

                if (Game.particleRows[numEffects][8] != 7) {
                    Gfx.drawSprite(gObj, effectSX, Game.particleRows[numEffects][1] + Game.fieldTop, 133 + sprite, 16518 + frame);

                    if (Game.particleRows[numEffects][11] > 0) {
                        short hpWidth = Gfx.spriteData[(133 + sprite) * 12 + 4];

                        int hpHeight = hpWidth / 4;

                        if (hpHeight < 4) {
                            hpHeight = 4;
                        }

                        int fillW = Game.particleRows[numEffects][11] * hpWidth / GameLogic.getMaxHealth();

                        gObj.setColor(0x800000);
                        gObj.fillRect(effectSX, Game.particleRows[numEffects][1] + Game.fieldTop - (hpHeight + 2 * uiUnit / uiDivisor), hpWidth, hpHeight);

                        gObj.setColor(0xFC0000);
                        gObj.fillRect(effectSX, Game.particleRows[numEffects][1] + Game.fieldTop - (hpHeight + 2 * uiUnit / uiDivisor), fillW, hpHeight);

                        gObj.setColor(0xFFFFFF);
                        gObj.drawRect(effectSX, Game.particleRows[numEffects][1] + Game.fieldTop - (hpHeight + 2 * uiUnit / uiDivisor), hpWidth, hpHeight);
                    }

                    int gemMode = Game.particleRows[numEffects][10];

                    if ((gemMode > 0) && ((Game.frameCounter + numEffects) % 20 >= 0) && ((Game.frameCounter + numEffects) % 20 < 2 + gemMode)) {
                        gemMode--;
                        Gfx.drawSprite(gObj, effectSX, Game.particleRows[numEffects][1] + Game.fieldTop - Gfx.spriteData[(50 + gemMode) * 12 + 5], 50 + gemMode, (numEffects + Game.frameCounter) % 20);
                    }
                } else {
                    Gfx.drawSprite(gObj, effectSX, Game.particleRows[numEffects][1] + Game.fieldTop, 133 + sprite, 16523);
                }
            }
        }
    }

    public static void drawItems(Graphics gObj) {
        if (!Game.canUseSkill) {
            for (int numItems = 0; numItems < Game.enemyLevel; numItems++) {
                if (Game.enemyRows[numItems][7] <= 1) {
                    continue;
                }

                int d = 0;

                int sX = (short)(Game.enemyRows[numItems][0] - Game.cameraX);

                if (Game.enemyRows[numItems][2] > 0) {
                    d = 1;
                }

                if (sX > Game.mapWidth / 2) {
                    sX -= Game.mapWidth;
                }

                if (sX < -Game.mapWidth / 2) {
                    sX += Game.mapWidth;
                }

                if (Game.enemyRows[numItems][9] == 0) {
                    Gfx.drawSprite(gObj, sX, Game.enemyRows[numItems][1], Game.itemTypeCount, 16838 + d * 3 + Game.elapsedTime % (3 * Game.difficulty) / Game.difficulty);
                } else {
                    if (Game.enemyRows[numItems][9] == 1) {
                        Gfx.drawSprite(gObj, sX, Game.enemyRows[numItems][1], Game.itemSpriteB, 16874 + d * 2 + Game.frameCounter % (2 * Game.difficulty) / Game.difficulty);
                    } else {
                        if (Game.enemyRows[numItems][9] == 2) {
                            Gfx.drawSprite(gObj, sX, Game.enemyRows[numItems][1], Game.itemSpriteC, 16898 + d * 2 + Game.frameCounter % (2 * Game.difficulty) / Game.difficulty);
                        }
                    }
                }

                if (Game.enemyRows[numItems][9] == 3) {
                    Gfx.drawSprite(gObj, sX, Game.enemyRows[numItems][1], Game.itemSpriteD, 0);
                }

                if (Game.enemyRows[numItems][10] != 0) {
                    if (Game.enemyRows[numItems][10] == 64) {
                        Gfx.drawSprite(gObj, sX, Game.enemyRows[numItems][1], 40, 16455);
                    } else {
                        Gfx.drawSprite(gObj, sX + (Gfx.spriteData[Game.itemTypeCount * 12 + 4] - Gfx.spriteData[(133 + Game.enemyRows[numItems][10] - 1) * 12 + 4]) / 2, Game.enemyRows[numItems][1], 133 + Game.enemyRows[numItems][10] - 1, 16523);
                    }
                }
            }
        } else {
            if (Game.dashTimer > 0) {
                int srcPushX = (short)(Game.dashStartX - Game.cameraX * Game.barWidth / Game.mapWidth);

                if (srcPushX > Game.barWidth / 2) {
                    srcPushX -= Game.barWidth;
                }

                if (srcPushX < -Game.barWidth / 2) {
                    srcPushX += Game.barWidth;
                }

                Gfx.drawSprite(gObj, srcPushX - Gfx.spriteData[1000] / 2, Game.dashTimer - Gfx.spriteData[1001] / 2, 83, 0);
            }

            int d = 0;

            if (Game.direction == 1) {
                d = 1;
            }

            Gfx.drawSprite(gObj, Game.screenWidth / 2, Game.detailTop - 16 * uiUnit / uiDivisor, Game.itemTypeCount, 16838 + d * 3 + Game.elapsedTime % (3 * Game.difficulty) / Game.difficulty);
        }
    }

    public static void drawTerrain(Graphics g, int scrollX) {
        for (int col = -1; col <= Game.screenWidth / Game.tileWidth + 2; col++) {
            short tile = (short)(Game.terrainMap[(scrollX / Game.tileWidth + col + Game.terrainLength) % Game.terrainLength] & 0xf);

            if (tile >= 1 && tile <= 5) {
                Gfx.drawSprite(g, col * Gfx.spriteData[172] - Game.tileScroll - (Gfx.spriteData[172] - Gfx.spriteData[(15 + tile - 1) * 12 + 4]) / 2, Game.terrainY + Gfx.spriteData[173] / 2 - Gfx.spriteData[(15 + tile - 1) * 12 + 5], 15 + tile - 1, 0);
            }

            if (tile >= 12 && tile <= 13) {
                Gfx.drawSprite(g, col * Gfx.spriteData[172] - Game.tileScroll - (Gfx.spriteData[172] - Gfx.spriteData[(24 + tile - 12) * 12 + 4]) / 2, Game.terrainY + Gfx.spriteData[173] / 2 - Gfx.spriteData[(24 + tile - 12) * 12 + 5], 24 + tile - 12, 0);
            }

            if (tile >= 14 && tile <= 15 && !Game.hideTargets) {
                short row;

                // find the target entry placed on this tile
                for (row = 0; Game.targetRows[row][0] != (scrollX / Game.tileWidth + col + Game.terrainLength) % Game.terrainLength; row++) {
                }

                if (Game.targetRows[row][2] != 1 && Game.targetRows[row][2] != 4 && Game.targetRows[row][2] != 5) {
                    Gfx.drawSprite(g, col * Gfx.spriteData[172] - Game.tileScroll + (Gfx.spriteData[172] - Gfx.spriteData[316]) / 2, Game.terrainY + Gfx.spriteData[173] / 2 - Gfx.spriteData[317], 26, 16395 + tile - 14);

                    if (Game.hintState == 19) {
                        Gfx.drawSprite(g, col * Gfx.spriteData[172] - Game.tileScroll + (Gfx.spriteData[172] - Gfx.spriteData[880]) / 2, Game.terrainY + Gfx.spriteData[173] / 2 - Gfx.spriteData[317] - Gfx.spriteData[881] - (6 * Game.difficulty - Game.frameCounter % (5 * Game.difficulty)) * uiUnit * 2 / (uiDivisor * Game.difficulty), 73, 1);
                    }

                    if (Game.targetRows[row][2] == 3 && (Game.targetRows[row][1] > 20 * Game.difficulty || Game.frameCounter % 2 == 0)) {
                        short rise = (short)((100 * Game.difficulty - Game.targetRows[row][1]) * uiUnit / (uiDivisor * Game.difficulty));

                        if (rise > Game.maxRise) {
                            rise = Game.maxRise;
                        }

                        Gfx.drawSprite(g, col * Gfx.spriteData[172] - Game.tileScroll + (Gfx.spriteData[172] - Gfx.spriteData[652]) / 2, Game.terrainY + Gfx.spriteData[173] / 2 - Gfx.spriteData[653] - rise, Game.frameTable[17][5], Game.frameTable[17][6]);

                        // below 1000 a number, below 2000 an item icon, else a sprite
                        if (Game.targetRows[row][3] < 1000) {
                            short label = Game.targetRows[row][3];

                            Gfx.drawText(g, col * Gfx.spriteData[172] - Game.tileScroll + (Gfx.spriteData[172] - Gfx.spriteData[652]) / 2 + Gfx.spriteData[652] / 2, Game.terrainY + Gfx.spriteData[173] / 2 - Gfx.spriteData[653] - rise - (Gfx.spriteData[917] - Gfx.spriteData[653]) / 2, "" + label, 99, 1, 76, 0, 0);
                        } else if (Game.targetRows[row][3] < 2000) {
                            short itemId = (short)(Game.targetRows[row][3] - 1000);
                            short frame = (short)((itemId - 1) % 5 + (itemId - 1) / 5 * 16);

                            Gfx.drawSprite(g, col * Gfx.spriteData[172] - Game.tileScroll + (Gfx.spriteData[172] - Gfx.spriteData[652]) / 2 - (Gfx.spriteData[628] - Gfx.spriteData[652]) / 2, Game.terrainY + Gfx.spriteData[173] / 2 - Gfx.spriteData[653] - rise - (Gfx.spriteData[629] - Gfx.spriteData[653]) / 2, 52, frame);
                        } else if (Game.targetRows[row][3] >= 2000) {
                            Gfx.drawSprite(g, col * Gfx.spriteData[172] - Game.tileScroll + (Gfx.spriteData[172] - Gfx.spriteData[652]) / 2 - (Gfx.spriteData[(55 + Game.targetRows[row][3] - 2000) * 12 + 4] - Gfx.spriteData[652]) / 2, Game.terrainY + Gfx.spriteData[173] / 2 - Gfx.spriteData[653] - rise - (Gfx.spriteData[(55 + Game.targetRows[row][3] - 2000) * 12 + 5] - Gfx.spriteData[653]) / 2, 55 + Game.targetRows[row][3] - 2000, 0);
                        }
                    }
                } else {
                    short rise = (short)(Game.targetRows[row][1] * uiUnit / (uiDivisor * Game.difficulty));

                    if (Game.targetRows[row][2] == 4 || Game.targetRows[row][2] == 5) {
                        rise = (short)(16 * uiUnit / uiDivisor - rise);
                    }

                    g.clipRect(col * Gfx.spriteData[172] - Game.tileScroll + (Gfx.spriteData[172] - Gfx.spriteData[316]) / 2, Game.terrainY + Gfx.spriteData[173] / 2 - Gfx.spriteData[317], Gfx.spriteData[316], Gfx.spriteData[317]);

                    Gfx.drawSprite(g, col * Gfx.spriteData[172] - Game.tileScroll + (Gfx.spriteData[172] - Gfx.spriteData[316]) / 2, Game.terrainY + Gfx.spriteData[173] / 2 - Gfx.spriteData[317] + rise, 26, 16395 + tile - 14);

                    Gfx.applyClip(g);
                }
            }

            if (tile >= 6 && tile <= 11) {
                Gfx.drawSprite(g, col * Gfx.spriteData[172] - Game.tileScroll - (Gfx.spriteData[172] - Gfx.spriteData[(18 + tile - 6) * 12 + 4]) / 2, Game.terrainY + Gfx.spriteData[173] / 2 - Gfx.spriteData[(18 + tile - 6) * 12 + 5], 18 + tile - 6, 0);
            }
        }
    }

    public static void drawAimLine(Graphics gObj) {
        int lineX = Game.originX - Game.cameraX;

        if (lineX > Game.mapWidth / 2) {
            lineX -= Game.mapWidth;
        }

        if (lineX < -Game.mapWidth / 2) {
            lineX += Game.mapWidth;
        }

        gObj.setColor(0x3F0000);

        for (int seX = -1; seX <= 1; seX += 1) {
            for (int seY = -1; seY <= 1; seY += 1) {
                gObj.drawLine(2 * uiUnit / uiDivisor + seX + lineX + Gfx.spriteData[556] / 2 + Game.spriteOffsetX * uiUnit / uiDivisor, 6 * uiUnit / uiDivisor + seY + Game.baseY2 + (Game.spriteOffsetY + Game.riderOffset) * uiUnit / uiDivisor + Game.footerGap / 2 - Game.cameraY + Gfx.spriteData[557], seX + lineX + Gfx.spriteData[556] / 2 + (Game.spriteOffsetX + 5) * uiUnit / uiDivisor + Game.selectedSlotA, seY + Game.selectedSlotB + 2 * uiUnit / uiDivisor);
            }
        }

        gObj.setColor(0x7F3F3F);

        gObj.drawLine(2 * uiUnit / uiDivisor + lineX + Gfx.spriteData[556] / 2 + Game.spriteOffsetX * uiUnit / uiDivisor, 6 * uiUnit / uiDivisor + Game.baseY2 + (Game.spriteOffsetY + Game.riderOffset) * uiUnit / uiDivisor + Game.footerGap / 2 - Game.cameraY + Gfx.spriteData[557], lineX + Gfx.spriteData[556] / 2 + (Game.spriteOffsetX + 5) * uiUnit / uiDivisor + Game.selectedSlotA, Game.selectedSlotB + 2 * uiUnit / uiDivisor);

        int seFrame = Game.bannerOffset / Game.difficulty + 1;

        if (Game.selectedSlotB < Game.baseY2) {
            seFrame = 0;
        }

        if ((Game.selectedSlotB >= Game.baseY2) && (!Game.flagA)) {
            Game.flagA = true;

            GameLogic.addEffect(Game.originX + Gfx.spriteData[556] / 2 + (Game.spriteOffsetX + 5) * uiUnit / uiDivisor);
        }

        Gfx.drawSprite(gObj, lineX + (Game.spriteOffsetX + 5) * uiUnit / uiDivisor + Game.selectedSlotA, Game.selectedSlotB, 46, seFrame);
    }

    public static void drawPickups(Graphics gObj) {
        for (int drawItem = 0; drawItem < 25; drawItem++) {
            int sX = Game.drawRows[drawItem][0] - Game.cameraX;

            if (sX > Game.mapWidth / 2) {
                sX -= Game.mapWidth;
            }

            if (sX < -Game.mapWidth / 2) {
                sX += Game.mapWidth;
            }

            short kind = Game.drawRows[drawItem][4];

            if (kind == 0) {
                continue;
            }

            if (Game.drawRows[drawItem][6] == 0) {
                if ((kind >= 1) && (kind <= 9)) {
                    Gfx.drawSprite(gObj, sX, Game.drawRows[drawItem][1], Game.frameTable[5][5], Game.frameTable[5][6]);
                }

                if (kind == 18) {
                    Gfx.drawSprite(gObj, sX, Game.drawRows[drawItem][1], 47, 0);
                }

                if (kind == 15) {
                    Gfx.drawSprite(gObj, sX, Game.drawRows[drawItem][1], 44, 0);
                }

                if (kind == 19) {
                    Gfx.drawSprite(gObj, sX, Game.drawRows[drawItem][1], 48, Game.frameCounter % (2 * Game.difficulty) / Game.difficulty);
                }

                if (kind == 20) {
                    if (Game.drawRows[drawItem][7] > 0) {
                        Gfx.drawSprite(gObj, sX, Game.drawRows[drawItem][1], 49, 16427 + 48 + Game.frameCounter % (3 * Game.difficulty) / Game.difficulty);
                    } else {
                        Gfx.drawSprite(gObj, sX, Game.drawRows[drawItem][1], 49, 16427 + 51 + Game.frameCounter % (3 * Game.difficulty) / Game.difficulty);
                    }
                }

                if (kind == 14) {
                    if (Game.drawRows[drawItem][7] > 0) {
                        Gfx.drawSprite(gObj, sX, Game.drawRows[drawItem][1], 43, 16427 + 38 + Game.frameCounter % (4 * Game.difficulty) / Game.difficulty);
                    } else {
                        Gfx.drawSprite(gObj, sX, Game.drawRows[drawItem][1], 43, 16427 + 34 + Game.frameCounter % (4 * Game.difficulty) / Game.difficulty);
                    }
                }

                if (kind == 13) {
                    Gfx.drawSprite(gObj, sX, Game.drawRows[drawItem][1], 42, Game.frameCounter % (3 * Game.difficulty) / Game.difficulty);
                }
            }

            if (Game.drawRows[drawItem][6] == 1) {
                if ((kind >= 1) && (kind <= 9)) {
                    Gfx.drawSprite(gObj, sX, Game.drawRows[drawItem][1], 41, Game.frameCounter % 2);
                }

                if (kind == 18) {
                    int f = 2 - Game.drawRows[drawItem][5] / (20 * Game.difficulty);

                    if (f > 2) f = 2;

                    Gfx.drawSprite(gObj, sX, Game.drawRows[drawItem][1], 47, f);
                }

                if (kind == 15) {
                    Gfx.drawSprite(gObj, sX, Game.drawRows[drawItem][1], 44, 0);
                }

                if (kind == 19) {
                    Gfx.drawSprite(gObj, sX, Game.drawRows[drawItem][1], 48, 2 + Game.frameCounter % (3 * Game.difficulty) / Game.difficulty);
                }

                if (kind == 20) {
                    if (Game.drawRows[drawItem][7] > 0) {
                        Gfx.drawSprite(gObj, sX, Game.drawRows[drawItem][1], 49, 16427 + 48 + Game.frameCounter % (3 * Game.difficulty) / Game.difficulty);
                    } else {
                        Gfx.drawSprite(gObj, sX, Game.drawRows[drawItem][1], 49, 16427 + 51 + Game.frameCounter % (3 * Game.difficulty) / Game.difficulty);
                    }
                }

                if (kind == 14) {
                    if (Game.drawRows[drawItem][7] > 0) {
                        Gfx.drawSprite(gObj, sX, Game.drawRows[drawItem][1], 43, 16427 + 38 + Game.frameCounter % (4 * Game.difficulty) / Game.difficulty);
                    } else {
                        Gfx.drawSprite(gObj, sX, Game.drawRows[drawItem][1], 43, 16427 + 34 + Game.frameCounter % (4 * Game.difficulty) / Game.difficulty);
                    }
                }

                if (kind == 13) {
                    Gfx.drawSprite(gObj, sX, Game.drawRows[drawItem][1], 42, Game.frameCounter % (3 * Game.difficulty) / Game.difficulty);
                }
            }

            if (Game.drawRows[drawItem][6] == 2) {
                if ((kind >= 1) && (kind <= 9)) {
                    if ((kind != 3) && (kind != 6) && (kind != 9)) {
                        if (Gfx.spriteData[805] > Game.drawRows[drawItem][5] * -1 / Game.difficulty) {
                            Gfx.drawSprite(gObj, sX, Game.drawRows[drawItem][1], 67, 16496 - Game.drawRows[drawItem][5] / Game.difficulty);
                        }
                    } else {
                        if (Gfx.spriteData[817] > Game.drawRows[drawItem][5] * -1 / Game.difficulty) {
                            Gfx.drawSprite(gObj, sX, Game.drawRows[drawItem][1], 68, 16500 - Game.drawRows[drawItem][5] / Game.difficulty);
                        }
                    }
                }

                if (((kind == 18) || (kind == 13)) && Gfx.spriteData[817] > Game.drawRows[drawItem][5] * -1) {
                    Gfx.drawSprite(gObj, sX - (short)((Gfx.spriteData[820] - Gfx.spriteData[568]) / 2), Game.drawRows[drawItem][1] - (Gfx.spriteData[821] - Gfx.spriteData[569]) / 2, 68, 16500 + (4 - (4 + Game.drawRows[drawItem][5] / Game.difficulty) % 20));
                }

                if (kind == 15) {
                    for (int frame = 0; frame < 5; frame++) {
                        int jitterX = (Gfx.randomInt(40) - 20) * uiUnit / uiDivisor;
                        int jitterY = (Gfx.randomInt(20) - 10) * uiUnit / uiDivisor;
                        Gfx.drawSprite(gObj, sX + jitterX + Gfx.spriteData[532] / 2 - Gfx.spriteData[964] / 2, Game.drawRows[drawItem][1] + jitterY + Gfx.spriteData[533] / 2 - Gfx.spriteData[965] / 2, 80, Gfx.randomInt(4));
                    }

                    Gfx.drawSprite(gObj, sX, Game.drawRows[drawItem][1], 44, 0);
                }

                if (kind == 19) {
                    Gfx.drawSprite(gObj, sX, Game.drawRows[drawItem][1], 48, 1);
                }

                if ((kind == 20) && Gfx.spriteData[817] > Game.drawRows[drawItem][5] * -1 / Game.difficulty) {
                    short sh1 = (short)(Gfx.spriteData[820] / 2);

                    short sh2 = (short)(Game.drawRows[drawItem][5] * -1 * sh1 / Gfx.spriteData[817]);

                    Gfx.drawSprite(gObj, sX - sh2, Game.drawRows[drawItem][1] - sh2, 68, 16500 - Game.drawRows[drawItem][5] / Game.difficulty);

                    Gfx.drawSprite(gObj, sX - sh2, Game.drawRows[drawItem][1] + sh2, 68, 16500 - Game.drawRows[drawItem][5] / Game.difficulty);

                    Gfx.drawSprite(gObj, sX + sh2, Game.drawRows[drawItem][1] - sh2, 68, 16500 - Game.drawRows[drawItem][5] / Game.difficulty);

                    Gfx.drawSprite(gObj, sX + sh2, Game.drawRows[drawItem][1] + sh2, 68, 16500 - Game.drawRows[drawItem][5] / Game.difficulty);

                    Gfx.drawSprite(gObj, sX, Game.drawRows[drawItem][1], 68, 16500 - Game.drawRows[drawItem][5] / Game.difficulty);
                }
            }
        }
    }

    public static void drawChargeMeter(Graphics gObj) {
        int pX = Game.originX - Game.cameraX + Game.spriteOffsetX * uiUnit / uiDivisor + Gfx.spriteData[364] / 2;

        if (pX > Game.mapWidth / 2) {
            pX -= Game.mapWidth;
        }

        if (pX < -Game.mapWidth / 2) {
            pX += Game.mapWidth;
        }

        short shakeY = (short)(Game.detailTop + Gfx.spriteData[Game.itemTypeCount * 12 + 5] / 2);

        if ((Game.activeSlot >= 10) && (Game.activeSlot <= 12)) {
            short sw = (short)(Game.screenWidth / 2 * Game.moveDistance / Game.swingRange);

            gObj.setColor(0);

            gObj.fillRect(pX + sw + 0 * uiUnit / uiDivisor - 1, shakeY - 8 * uiUnit / uiDivisor - 1, 3, 16 * uiUnit / uiDivisor + 3);

            gObj.fillRect(pX + sw - 8 * uiUnit / uiDivisor - 1, shakeY + 0 * uiUnit / uiDivisor - 1, 16 * uiUnit / uiDivisor + 3, 3);

            gObj.setColor(0xFFFFFF);

            gObj.drawLine(pX + sw + 0 * uiUnit / uiDivisor, shakeY - 8 * uiUnit / uiDivisor, pX + sw + 0 * uiUnit / uiDivisor, shakeY + 8 * uiUnit / uiDivisor);

            gObj.drawLine(pX + sw - 8 * uiUnit / uiDivisor, shakeY + 0 * uiUnit / uiDivisor, pX + sw + 8 * uiUnit / uiDivisor, shakeY + 0 * uiUnit / uiDivisor);
        } else {
            short sw = (short)((Gfx.spriteData[340] - 4) * Game.moveDistance / Game.swingRange);

            gObj.setColor(0);

            gObj.drawRect(pX - Gfx.spriteData[340] / 2 - 1, shakeY - 1, Gfx.spriteData[340] + 2, 6 * uiUnit / uiDivisor + 2);

            gObj.fillRect(pX + 2 - Gfx.spriteData[340] / 2 - 1, shakeY + 2 - 1, sw + 2, 6 * uiUnit / uiDivisor - 4 + 2);

            gObj.setColor(0xFFFFFF);

            gObj.drawRect(pX - Gfx.spriteData[340] / 2, shakeY, Gfx.spriteData[340], 6 * uiUnit / uiDivisor);

            gObj.fillRect(pX + 2 - Gfx.spriteData[340] / 2, shakeY + 2, sw, 6 * uiUnit / uiDivisor - 4);
        }
    }

    public static void drawHotbar(Graphics gObj) {
        if ((Game.actionCooldown == 0) && (Game.gameState != 21)) {
            short sf = (short)(((Game.activeSlot - 1) % 5) + (Game.activeSlot - 1) / 5 * 16);

            Gfx.drawSprite(gObj, 0, Game.height - Gfx.spriteData[329], 27, 0);

            Gfx.drawSprite(gObj, 1 * uiUnit / uiDivisor, Game.height - Gfx.spriteData[329] + 4 * uiUnit / uiDivisor, 52, sf);

            Gfx.drawText(gObj, Gfx.spriteData[328] - 2 * uiUnit / uiDivisor, Game.height - 2 * uiUnit / uiDivisor, "" + Game.itemFlags2[Game.activeSlot], 99, 34, 75, 0, 0);
        }

        if ((Game.actionCooldown > 0) && (Game.gameState != 21)) {
            if (Game.actionCooldown > 30 * Game.difficulty - 10) {
                Game.hudFade = 2;
            } else {
                Game.hudFade -= 4;
            }

            short limitA = 0;

            for (int itemFound = 0; itemFound < 21; itemFound++) {
                if (Game.itemFlags2[itemFound] > 0) {
                    limitA++;
                }
            }

            Game.slotWidth = (short)(Gfx.spriteData[328] - 4 * uiUnit / uiDivisor);

            Game.maxSlots = (short)((Game.screenWidth - 30 * uiUnit / uiDivisor) / Game.slotWidth);

            if (Game.maxSlots > limitA) {
                Game.maxSlots = limitA;
            }

            // slide in during the first and out during the last frames
            if (Game.actionCooldown <= 5) {
                Game.slotWidth = (short)(Game.slotWidth * Game.actionCooldown / 5);

                Game.slotShift = (byte)(10 * uiUnit / uiDivisor);
            } else {
                if (Game.actionCooldown >= 30 * Game.difficulty - 5) {
                    Game.slotWidth = (short)(Game.slotWidth * (30 * Game.difficulty - Game.actionCooldown) / 5);

                    Game.slotShift = (byte)(2 * ((5 - (30 * Game.difficulty - Game.actionCooldown)) * uiUnit / uiDivisor));
                } else {
                    Game.slotShift = 0;
                }
            }

            for (int curr = (short)(Game.maxSlots - 1); curr >= 0; curr--) {
                byte currItem = GameLogic.advanceIndex((byte) Game.useSlot, (byte) curr);

                short sf = (short)(((currItem - 1) % 5) + (currItem - 1) / 5 * 16);

                Gfx.drawSprite(gObj, curr * Game.slotWidth, Game.height - Gfx.spriteData[329], 27, (curr % 2));

                Gfx.drawSprite(gObj, 1 * uiUnit / uiDivisor + curr * Game.slotWidth, Game.height - Gfx.spriteData[329] + 4 * uiUnit / uiDivisor, 52, sf);

                Gfx.drawText(gObj, Gfx.spriteData[328] - 2 * uiUnit / uiDivisor + curr * Game.slotWidth, Game.height - 2 * uiUnit / uiDivisor, "" + Game.itemFlags2[currItem], 99, 34, 75, 0, 0);
            }

            if (Game.useCounter > Game.maxSlots - 1) {
                Game.useCounter = (byte)(Game.maxSlots - 1);
            }

            if (GameLogic.advanceIndex((byte) Game.useSlot, Game.useCounter) != Game.activeSlot) {
                for (int i = 0; i < (short)(Game.maxSlots - 1); i++) {
                    if (GameLogic.advanceIndex((byte) Game.useSlot, (byte) i) == Game.activeSlot) {
                        Game.useCounter = (byte) i;
                    }
                }
            }

            Gfx.drawSprite(gObj, Game.useCounter * Game.slotWidth + 2 * uiUnit / uiDivisor, Game.height - Gfx.spriteData[641] + Game.slotShift, 53, 0);

            if ((Game.alertTimer > 0) && (Game.clearMode) && (Game.alertLevel > 0)) {
                Gfx.drawText(gObj, 0, Game.height - Gfx.spriteData[329], Gfx.getString(15), 1, 24 + 8, 0, 0xFF0000 + 0xFFFF * (Game.frameCounter % 2), 0xFFFFFF);
            } else {
                Gfx.drawText(gObj, Game.hudFade, Game.height - Gfx.spriteData[329], Gfx.getString(142 + Game.activeSlot), 1, 24 + 8, 0, 0xFFFFFF, 0xFFFFFF);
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

        informationFlag[13] = scrollSpeed * Game.difficulty;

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
                int h1 = Gfx.fontHeight(textState[3]);

                h1++;

                if ((screenPainterState[0] & 1) == 1) {
                    vectorList.addElement(value);

                    vectorList2.addElement(textState);

                    int width = Game.fonts[textState[3]].stringWidth((String) value);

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
                    String[] wrappedStr = Gfx.wrapText((String) value, Game.fonts[textState[3]], screenPainterState[2], 0);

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

                short iconHeight = Gfx.spriteData[iconIndex * 12 + 5];

                textState[1] = Gfx.spriteData[iconIndex * 12 + 4];

                textState[2] = iconHeight;

                screenPainterState[11 + 1] += iconHeight;

                vectorList.addElement(value);

                vectorList2.addElement(textState);
            }

            if (value instanceof TextItem) {
                TextItem textItem = (TextItem) value;

                short iconIndex = textItem.spriteId;

                String text = textItem.text;

                short iconHeight = Gfx.spriteData[iconIndex * 12 + 5];

                int rowHeight = Gfx.fontHeight(textState[3]);

                rowHeight++;

                if (rowHeight > iconHeight) {
                    iconHeight = (short)rowHeight;
                }

                textState[1] = Gfx.spriteData[iconIndex * 12 + 4] + Game.fonts[textState[3]].stringWidth(text);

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

            if (Game.cheatMode) {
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
                        int d = (screenPainterState[6] - screenPainterState[8]) * Game.difficultyTable[Game.difficulty * 2] / Game.difficultyTable[Game.difficulty * 2 + 1];

                        if (d == 0) {
                            d = 1;
                        }

                        screenPainterState[6] -= d;
                    }

                    if (screenPainterState[8] > screenPainterState[6]) {
                        int d = (screenPainterState[8] - screenPainterState[6]) * Game.difficultyTable[Game.difficulty * 2] / Game.difficultyTable[Game.difficulty * 2 + 1];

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

            Gfx.applyClip(g);

            int bx = Gfx.clipY;

            int by = Gfx.clipX;

            int bw = Gfx.clipHeight;

            int bh = Gfx.clipWidth;

            int x1 = Math.max(by, x);

            int y1 = Math.max(bx, y);

            int w1 = Math.min(by - x + bh, screenPainterState[2]);

            int h1 = Math.min(bx - y + bw, screenPainterState[3]);

            if ((w1 <= 0) || (h1 <= 0)) {
                return;
            }

            Gfx.setClipRect(g, x1, y1, w1, h1);

            Gfx.applyClip(g);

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

                        Gfx.applyClip(g);

                        Gfx.drawText(g, fx, tY, (String) o, textState[3], align, textState[4], textState[5], textState[6]);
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

                        Gfx.drawSprite(g, iX, tY, iconIndex, textState[5]);
                    }

                    if (o instanceof TextItem) {
                        TextItem textItem = (TextItem) o;

                        short iconIndex = textItem.spriteId;

                        String text = textItem.text;

                        short iY = (short)((textState[2] - Gfx.spriteData[iconIndex * 12 + 5]) / 2);

                        short tY2 = (short)((textState[2] - Game.fonts[textState[3]].getHeight()) / 2);

                        int iX = x1;

                        switch (textState[0] & (1 | 4 | 8)) {
                            case 1:
                                iX = x1 + (w1 - textState[1]) / 2;

                                break;
                            case 8:
                                iX = x1 + w1 - textState[1];

                                break;
                        }

                        Gfx.drawSprite(g, iX, tY + iY, iconIndex, 0);

                        iX += Gfx.spriteData[iconIndex * 12 + 4];

                        Gfx.applyClip(g);

                        Gfx.drawText(g, iX, tY + tY2, text, textState[3], 0, textState[4], textState[5], textState[6]);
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

                        Gfx.applyClip(g);

                        // drawn twice so the ticker wraps around seamlessly
                        Gfx.drawText(g, tX, tY, str + str, textState[3], align, textState[4], textState[5], textState[6]);
                    }

                    rx1 += textState[1];

                    if (rx1 > rx2) {
                        break;
                    }
                }
            }

            Gfx.setClipRect(g, 0, 0, Game.screenWidth, Game.height);

            Gfx.applyClip(g);

            if (screenPainterState[1] != 0) {
                short barHeight = Gfx.spriteData[screenPainterState[1] * 12 + 5];

                if (screenPainterState[6] > 0) {
                    Gfx.drawSprite(g, x1 + w1 - 1, y1, screenPainterState[1], 0);
                }

                if (screenPainterState[3] < screenPainterState[11 + 1] - screenPainterState[6]) {
                    Gfx.drawSprite(g, x1 + w1 - 1, y1 + h1 - barHeight, screenPainterState[1], 1);
                }
            }

            Gfx.setClipRect(g, by, bx, bh, bw);

            Gfx.applyClip(g);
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
        drawTiledBox(gObj, 123, Game.menuGap - 2 * uiUnit / uiDivisor, Game.menuOffset - 2 * uiUnit / uiDivisor, Game.menuGap + Game.menuX2 + 2 * uiUnit / uiDivisor - (Game.menuGap - 2 * uiUnit / uiDivisor), Game.menuOffset + Game.menuWidth + 2 * uiUnit / uiDivisor - (Game.menuOffset - 2 * uiUnit / uiDivisor));
        drawTextLayout(gObj, Game.menuItems2, Game.menuGap, Game.menuOffset, 16 | 4);
    }

    public static void drawMenuOptions(Graphics g, short value, short value3, short value4) {
        int i1 = 0;

        for (int i = 0; i < 3; i++) {
            boolean flag = true;

            for (int j = 0; j < 3; j++) {
                if (Game.key1Enabled && j == 0 && i == 0 || Game.key2Enabled && j == 1 && i == 0 || Game.key3Enabled && j == 2 && i == 0
                        || Game.key4Enabled && j == 0 && i == 1 || Game.key5Enabled && j == 1 && i == 1 || Game.key6Enabled && j == 2 && i == 1
                        || Game.key8Enabled && j == 1 && i == 2) {
                    if (Game.soundQueue[j + i * 3 + 1] || Game.frameCounter % 10 < 5 || value3 == 21) {
                        Gfx.drawSprite(g, Game.screenWidth / 2 + (j - 1) * Gfx.spriteData[892], value4 + 8 * uiUnit / uiDivisor + i * Gfx.spriteData[893] - i1, 74, 0);

                        Gfx.drawText(g, Game.screenWidth / 2 + (j - 1) * Gfx.spriteData[892], value4 + 7 * uiUnit / uiDivisor + i * Gfx.spriteData[893] - i1, "" + (j + 1 + i * 3), 99, 16 + 1, 75, 0, 0);
                    }

                    flag = false;
                }
            }

            // rows without any key move the following rows up
            if (flag) {
                i1 += Gfx.spriteData[893];
            }
        }

        if (((value == 7) || (value == 11) || (value == 12)) && (Game.shakeY > 0) && (Game.endTimer == 0)) {
            Gfx.drawText(g, Game.screenWidth / 2, Game.fieldTop + 2 * uiUnit / uiDivisor, "" + Game.shakeY, 99, 1, 76, 0, 0);
        }

        if (Game.gameOverFlag) {
            Gfx.drawSprite(g, Game.screenWidth / 2 - 40 * uiUnit / uiDivisor - Gfx.spriteData[868] / 2, Game.detailTop + (Game.lastSwing - 47) * uiUnit / uiDivisor, 72, 0);
        }

        if (Game.rightBlocked) {
            Gfx.drawSprite(g, Game.screenWidth / 2 + 40 * uiUnit / uiDivisor - Gfx.spriteData[868] / 2, Game.detailTop + (Game.shakeY - 47) * uiUnit / uiDivisor, 72, 0);
        }
    }
}
