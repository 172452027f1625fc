#!/usr/bin/env python3
"""Writes every data file the game reads into src/main/resources.

Run from anywhere:  python3 tools/make_resources.py

Standard library only. The formats follow the reading code:
  ldf                      GameMidlet.loadLangHeader
  en.MAIN.lng,
  en.MAIN_LARGE.lng        GameMidlet.loadResourceFile / readStringEntry
  c                        GameMidlet.readIntTable
  f                        GameMidlet.loadFonts
  gt                       GameMidlet.loadSpriteData
  i                        GameMidlet.loadImages
  mi                       MoreGamesMenu.loadProperties / parseProperties
  mg/*.png                 MoreGamesMenu.selectGame
  00.mid..17.mid,
  20.wav..31.wav           GameMidlet.buildTrackTable / loadPlayer

All texts, images and sounds are placeholders: plain labels, flat colours and
silence. The string tables are the dicts MAIN and MAIN_LARGE below (id -> text);
edit them and run the script again.
"""

import os
import struct
import zlib

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
RES = os.path.join(ROOT, "src", "main", "resources")

LANG = "en"

# ---------------------------------------------------------------------------
# String tables. getString(id): id & 0xFFFF is the index, id >> 16 the file
# (0 = MAIN, 1 = MAIN_LARGE). A line break is written as "\r" (the loader turns
# CR into LF). Ids not listed here are written as empty strings.
# ---------------------------------------------------------------------------

CR = "\r"

ITEM_NAMES = [  # item 1..20, ids 143..162 (menu list, item detail, HUD 142 + slot)
    "Small timed bomb",
    "Timed bomb",
    "Big timed bomb",
    "Small contact bomb",
    "Contact bomb",
    "Big contact bomb",
    "Small remote bomb",
    "Remote bomb",
    "Big remote bomb",
    "Short swing tool",
    "Line tool",
    "Long swing tool",
    "Slow field",
    "Pusher",
    "Pulse charge",
    "Lure",
    "Line and hook",
    "Cluster bomb",
    "Shockwave charge",
    "Floor runner",
]

ITEM_DESCRIPTIONS = [  # item 1..20, ids 122..141 (item detail screen)
    "A small bomb with a timed fuse. It sinks and goes off after a short time.",
    "A timed bomb with a wider blast that does more damage.",
    "A big timed bomb with the widest blast and the most damage.",
    "A small bomb that goes off when it touches something.",
    "A contact bomb with a wider blast that does more damage.",
    "A big contact bomb with the widest blast and the most damage.",
    "A small bomb that goes off when you set it off.",
    "A remote bomb with a wider blast that does more damage.",
    "A big remote bomb with the widest blast and the most damage.",
    "Swing it beside the boat to hit birds close by.",
    "Swing it to hit birds above the boat.",
    "A long tool that hits birds further away.",
    "Makes a field in the water that slows fish down.",
    "Pushes the fish it meets away.",
    "Sends out a pulse in the water again and again.",
    "Draws every fish towards the boat and hurts the ones at the surface.",
    "A line with a hook that you steer down into the water. It hits the fish on its way.",
    "A bomb that splits into smaller bombs, twice.",
    "Bounces and sends out shockwaves.",
    "Runs along the sea floor, faster and faster, and sends out pulses.",
]

MAIN = {
    1: "Boat Game",
    # 3..9: the seven boats (records screen, boat choice); 10: a boat not yet available
    3: "Boat 1",
    4: "Boat 2",
    5: "Boat 3",
    6: "Boat 4",
    7: "Boat 5",
    8: "Boat 6",
    9: "Boat 7",
    10: "Locked",
    # timed mode: blinks in the item carousel after a level-up (the clock gets more time)
    15: "Level up! More time",
    # combo messages (one blast): 19 = 2+ hits, 18 = 4+, 24 = 7+, 17 = 10+
    19: "Combo!",
    18: "Big combo!",
    24: "Huge combo!",
    17: "Mega combo!",
    # controls screen: "key: action"
    36: "5 / Fire",
    25: "Hold to charge, release to throw or use the item",
    38: "4 / Left",
    26: "Steer the boat left",
    39: "6 / Right",
    27: "Steer the boat right",
    44: "1",
    31: "Throw up to the left",
    42: "3",
    30: "Throw up to the right",
    40: "2 / Up",
    35: "Previous item",
    37: "8 / Down",
    32: "Next item",
    53: "5 / Fire again",
    29: "Set off a remote bomb in the air",
    54: "2 / 8",
    28: "Show the items you carry",
    41: "Right soft key",
    75: "Pause",
    # stage result messages (showResultPanels)
    55: "Play this stage?",
    56: "This island is still locked.",
    # result panel titles, 60 + title index
    60: "Results",
    61: "Stage complete",
    62: "Stage lost",
    63: "Island map",
    64: "Choose a stage",
    65: "Game over",
    # menus
    66: "Timed mode",
    67: "Back",
    68: "Quit to main menu",
    69: "Enable sound?",
    70: "Exit",
    71: "Continue",
    73: "New game",
    76: "Play",
    77: "Help",
    78: "Controls",
    79: "How to play",
    81: "Game modes",
    82: "Catch as much as you can before the clock runs out. Each level-up adds time "
        "and brings more fish and more birds. Your best result with each boat is kept "
        "in the records.",
    84: "Items",
    85: "Records",
    86: "Reset all records?",
    88: "Timed mode, best per boat",
    91: "About",
    92: "Boat Game Developers",
    93: "Starting a new game overwrites your saved game. Continue?",
    94: "Options",
    96: "Sound",
    97: "Music",
    98: "Sound effects",
    99: "Off",
    101: "Vibration",
    106: "Are you sure?",
    107: "Music and effects",
    110: "No",
    111: "Off",
    112: "Select",
    113: "On",
    120: "Yes",
    121: "More games",
    142: "No item",
}
for _n in range(20):
    MAIN[122 + _n] = ITEM_DESCRIPTIONS[_n]
    MAIN[143 + _n] = ITEM_NAMES[_n]

MAIN_COUNT = 163  # ids 0..162

ACHIEVEMENTS = [  # (name, description) for achievement 0..14: f1:2+id and f1:18+id
    ("Big blast", "Hit 25 or more fish with one blast."),
    ("Double catch", "Finish a campaign race with at least twice the rival's money."),
    ("Chest opener", "Hit chests 100 times."),
    ("Endurance", "Keep playing the timed mode for 5 minutes."),
    ("Bird hunter", "Hit birds 25 times."),
    ("No bombs needed", "Win a campaign race without throwing a bomb."),
    ("Fast hands", "Make 10 catches within 25 seconds."),
    ("Careful captain", "Finish a campaign round with at most one mistake."),
    ("Picky fisher", "Beat the rival without killing the protected fish."),
    ("Sharp aim", "Beat the rival without missing a throw."),
    ("Rapid rise", "Reach 10 level-ups within 6 minutes in the timed mode."),
    ("Last boat master", "Score 5000 in the timed mode with the last boat."),
    ("Bird friend", "Finish the first island without hitting a bird."),
    ("Island master", "Finish the last island of the campaign."),
    ("Champion", "Unlock all other achievements. This unlocks the bonus game."),
]

TUTORIAL = [  # f1:284 + step - 1, steps 1..24, then the reminders 25..27
    "Press 4 and 6 to drive your boat left and right.",
    "Drive to the right until you reach full speed. Then turn around and stop.",
    "Press 5 to throw.",
    "Hold 5 to charge a throw. A short press throws near, a long press throws far.",
    "Now hold 5 until the throw is fully charged, then let go.",
    "Now tap 5 quickly for a short throw.",
    "Tap 5 five times quickly, one throw after another.",
    "Drive to the right at full speed and throw behind the boat.",
    "Stop the boat and hit a fish.",
    "Hit fish float up. Drive over the floating fish to collect it.",
    "Collect 5 fish.",
    "Collect 5 more fish.",
    "Collect as many fish as you can in 30 seconds.",
    "Press 2 or 8 to choose another item. Select the swing tool.",
    "Press 5 to use the tool on one side of the boat.",
    "Now use it on the other side too.",
    "Press 1 and 3 to throw up to the left and up to the right.",
    "Birds steal your catch. Hit a bird.",
    "Drive to the chest on the sea floor and blast it open.",
    "Collect what rises from the chest.",
    "Press 2 or 8 to select the special item.",
    "Press 5 to use the special item.",
    "Well done! You know the basics now.",
    "The tutorial is over. Good luck!",
    "Use 4 and 6 to drive left and right.",
    "Reach full speed to the right, then turn around and stop.",
    "Too slow! Tap 5 five times quickly.",
]

MAIN_LARGE = {
    # achievements gallery: status line of an unlocked achievement
    0: "Achieved",
    1: "New achievement!",
    # hint under a locked achievement
    17: "Not achieved yet.",
    # stage result messages (showResultPanels)
    53: "Replay an earlier stage to improve your score.",
    54: "Start this island again from stage 1?",
    55: "Go on to the next stage?",
    56: "Replay stage 1",
    57: "Replay stage 2",
    58: "Replay stage 3",
    59: "Replay stage 4",
    60: "Replay stage 5",
    61: "Island complete!",
    62: "Try this stage again?",
    # menus and help
    125: "Bonus game",
    126: "Steer your boat along the sea and race the rival boat to the money target."
         + CR + CR +
         "Throw bombs and use your tools to hit the fish under the water. Fish that are "
         "hit float up to the surface: drive over them to collect them and earn money."
         + CR + CR +
         "Birds dive to steal floating fish and the items on your boat. Hit them to get "
         "your catch back."
         + CR + CR +
         "Blast open the chests on the sea floor and collect what rises from them."
         + CR + CR +
         "Buy new items in the shop before each stage.",
    127: "Campaign",
    128: "Sail from island to island. On each stage, race the rival boat: the first to "
         "reach the money target wins. Buy items in the shop before each stage. Your "
         "progress is saved.",
    129: "A guided practice round that shows the controls step by step.",
    130: "Records",
    131: "Biggest lead",
    132: "Best score",
    133: "Most money",
    134: "Achievements",
    135: "Do you want to play the tutorial first?",
    136: "Tutorial",
}
for _n, (_name, _desc) in enumerate(ACHIEVEMENTS):
    MAIN_LARGE[2 + _n] = _name
    MAIN_LARGE[18 + _n] = _desc
for _n, _text in enumerate(TUTORIAL):
    MAIN_LARGE[284 + _n] = _text

# campaign screens: shop, boat choice and results (f1:400..413)
CAMPAIGN = [
    "Shop",                                # 400 shop title
    "Money",                               # 401
    "Cargo",                               # 402
    "Speed",                               # 403
    "Undo the last purchase",              # 404 shop action 40
    "Auto-buy",                            # 405 shop action 41
    "Start the stage",                     # 406 shop action 42
    "Choose another boat",                 # 407 shop action 43
    "Price",                               # 408
    "You have",                            # 409
    "Rival",                               # 410
    "Total money",                         # 411
    "Stage",                               # 412
    "Finish an island to get a new boat.", # 413 a locked boat
]
for _n, _text in enumerate(CAMPAIGN):
    MAIN_LARGE[400 + _n] = _text
# story lines: f1:420 + island - 1 opens an island, f1:430 + level - 1 briefs a stage
for _w in range(6):
    MAIN_LARGE[420 + _w] = "Island %d. Win its five stages to sail on." % (_w + 1)
for _lv in range(30):
    MAIN_LARGE[430 + _lv] = ("Island %d, stage %d of 5: reach the money target before the "
                             "rival boat does." % (_lv // 5 + 1, _lv % 5 + 1))

MAIN_LARGE_COUNT = 460  # ids 0..459


def lng_bytes(table, count):
    """String table: uint16 LE total size (with these 2 bytes), then the data
    block: encoding byte (2 = UTF-8, each string decoded with readUTF after the
    loader prepends its length), uint16 LE count N, N + 1 uint16 LE offsets
    relative to the data block, then the string bytes."""
    for key in table:
        if key < 0 or key >= count:
            raise ValueError("string id %d outside 0..%d" % (key, count - 1))
    parts = []
    for n in range(count):
        text = table.get(n, "")
        if "\n" in text:
            raise ValueError("string %d: use CR for line breaks" % n)
        if "\0" in text or any(ord(ch) > 0xFFFF for ch in text):
            raise ValueError("string %d: not encodable for readUTF" % n)
        parts.append(text.encode("utf-8"))
    header_len = 1 + 2 + 2 * (count + 1)
    offsets = []
    pos = header_len
    for p in parts:
        offsets.append(pos)
        pos += len(p)
    offsets.append(pos)
    if pos > 0xFFFF:
        raise ValueError("string data too large for 16-bit offsets")
    data = bytearray()
    data.append(2)
    data += struct.pack("<H", count)
    for o in offsets:
        data += struct.pack("<H", o)
    for p in parts:
        data += p
    total = len(data) + 2
    if total > 0xFFFF:
        raise ValueError("string file larger than 65535 bytes")
    return struct.pack("<H", total) + bytes(data)


def ldf_bytes():
    """Byte 0 ignored, byte 1 language mode (1 = always the default language),
    byte 2 the length of the default language name, then the name."""
    name = LANG.encode("ascii")
    return bytes([0, 1, len(name)]) + name


# ---------------------------------------------------------------------------
# Colours (GameCanvas.colors): int count, then 0xRRGGBB ints.
# The menu background is the dark blue sky 0x271E7F, the selected row is
# (81,127,190); tall text screens also reach the pink band (225,145,161).
# ---------------------------------------------------------------------------

COLOURS = [
    0x10183C,  # 0  soft-key bar background (only without the soft-key icons)
    0x000000,  # 1  (not used)
    0xFFFFFF,  # 2  text of left-aligned blocks and soft-key labels
    0x000000,  # 3  their outline
    0xE8ECFF,  # 4  menu item, not selected
    0x0A0830,  # 5  its shadow
    0xFFFFFF,  # 6  menu item, selected
    0x14284A,  # 7  its shadow / outline
    0xC8D0FF,  # 8  plain link (type 100), not selected
    0x000000,  # 9  (not used)
    0xFFFFFF,  # 10 centred text blocks
    0x000000,  # 11 (not used)
    0xFFE890,  # 12 centred text blocks marked 12
    0x000000,  # 13..24 (not used)
    0x000000,
    0x000000,
    0x000000,
    0x000000,
    0x000000,
    0x000000,
    0x000000,
    0x000000,
    0x000000,
    0x000000,
    0x000000,
    0xFFC850,  # 25 special items (More games ...)
    0x3A2000,  # 26 their shadow, not selected
]

# ---------------------------------------------------------------------------
# Fonts: short count (3), then one short of flags per font.
# bit 0 monospace, bit 2 proportional, bit 4 small, bit 5 large, bit 6 bold,
# bit 7 italic, bit 8 underlined.
# ---------------------------------------------------------------------------

FONTS = [
    0x04 | 0x10 | 0x40,  # 0 small HUD font: proportional, small, bold
    0x04 | 0x40,         # 1 menu items and soft keys: proportional, medium, bold
    0x04,                # 2 body text: proportional, medium
]

# ---------------------------------------------------------------------------
# Sprites. Every sprite has its own image, image id = sprite index. The cell
# size is in screen pixels for the 240x320 screen (design pixels x 4/2).
# anchor: 0x1 centre x, 0x8 right, 0x2 centre y, 0x20 bottom.
# group: 1 = common play sprites (markPlaySprites), 7 = fish (markFishSprites),
#        9 = sea-tile pairs (markHorizonSprites).
# ---------------------------------------------------------------------------

SPRITE_COUNT = 266


class Sprite(object):
    def __init__(self, w, h, cols=1, rows=1, anchor=0, group=0, colour=None, cells=None):
        self.w, self.h, self.cols, self.rows = w, h, cols, rows
        self.anchor, self.group = anchor, group
        self.colour = colour
        self.cells = cells  # optional flat colour per cell, row by row


def default_colour(n):
    """A distinct mid-bright colour per sprite index (golden-ratio hues)."""
    h = (n * 0.618033988749895) % 1.0
    s = 0.55 + 0.3 * ((n * 7) % 3) / 2.0
    v = 0.65 + 0.3 * ((n * 5) % 4) / 3.0
    i = int(h * 6)
    f = h * 6 - i
    p, q, t = v * (1 - s), v * (1 - f * s), v * (1 - (1 - f) * s)
    r, g, b = [(v, t, p), (q, v, p), (p, v, t), (p, q, v), (t, p, v), (v, p, q)][i % 6]
    return (int(r * 255) << 16) | (int(g * 255) << 8) | int(b * 255)


SPRITES = {}


def S(n, *args, **kw):
    SPRITES[n] = Sprite(*args, **kw)


# menu and title scene (loaded at boot)
S(0, 200, 36, anchor=0x1, colour=0xC89B3C)                       # title, drawn centred at the top
S(1, 12, 12, cols=3, cells=[0x5A5A80, 0x40D040, 0xFFFF00])       # check box: cursor, checked, pressed
S(2, 20, 20, cols=4, cells=[0x30B030, 0xD03030, 0x3070D0, 0xE08020])  # soft keys: ok, no, back, reset
S(3, 10, 8, cols=4, anchor=0x1 | 0x2, cells=[0xC0C8FF, 0xC0C8FF, 0xFFFF00, 0xFFFF00])  # scroll arrows
S(7, 48, 32, cols=4, colour=0xE07830)                           # menu character (frames 0..3)
S(8, 16, 16, cols=4, colour=0x8A5A2A)                           # its held item (frames 4..7)
S(9, 40, 20, colour=0xB8C4E0)                                   # bouncing background objects
S(10, 8, 8, cols=2, colour=0x404040)                            # thrown object
S(11, 240, 16, anchor=0x1, colour=0x3C6E3C)                     # floor, centred at the bottom
S(12, 160, 24, anchor=0x1, colour=0x7A6A3A)                     # island, centred above the floor
S(13, 16, 6, colour=0x5A8AC8)                                   # horizon strip tile

# play: sea floor and chests
S(14, 32, 32, group=1)                                          # sea-floor tile (size reference)
for _n, (_w, _h) in zip(range(15, 24), [(24, 16), (28, 20), (32, 24), (20, 28), (32, 12),
                                        (24, 20), (28, 16), (32, 20), (16, 24)]):
    S(_n, _w, _h, group=1)                                      # sea-floor decorations
S(24, 32, 12, group=1)                                          # resting spots
S(25, 32, 16, group=1)
S(26, 24, 20, cols=2, group=1)                                  # chest (frame table 11, 12)
S(27, 28, 28, cols=2, group=1)                                  # hotbar slot
# rider
S(28, 24, 32, cols=10, group=1)                                 # throwing poses (frame table 17..26)
S(29, 24, 32, cols=2, rows=2)                                   # special-item poses (29..32); boatSpriteFlags
S(30, 24, 32, group=1)                                          # rider size reference
S(31, 16, 16, cols=4, group=1)                                  # arms (frame table 43..46)
S(32, 24, 24, cols=3, rows=2, group=1)                          # swing tools 10, 11, 12
S(33, 24, 24, cols=3, rows=2, group=1)
S(34, 24, 24, cols=3, rows=2, group=1)
S(35, 12, 12, group=1)                                          # arm piece
S(36, 12, 12, cols=2, group=1)                                  # tool tip
S(37, 4, 4, cols=3, group=1)                                    # dotted line
S(39, 16, 16)                                                   # special-item pose; boatSpriteFlags
# thrown items and blasts
S(40, 12, 12, group=1)                                          # thrown item (size reference)
S(41, 12, 12, cols=2, group=1)
S(42, 14, 14, cols=3, group=1)                                  # item 13
S(43, 16, 16, cols=4, rows=2, group=1)                          # item 14 (frame table 77..84)
S(44, 12, 12, group=1)
S(45, 16, 16, cols=3, rows=2)                                   # item 16 (frame table 85..90); boatSpriteFlags
S(46, 8, 8, cols=4)                                             # lure; boatSpriteFlags
S(47, 12, 12, cols=3)                                           # boatSpriteFlags
S(48, 12, 12, cols=5)                                           # boatSpriteFlags
S(49, 12, 12, cols=3, rows=2)                                   # item 20 (frame table 91..96); boatSpriteFlags
S(50, 8, 8, cols=16, rows=2, group=1)                           # sparkle (packed frames 0..19)
S(51, 8, 8, cols=16, rows=2, group=1)
S(52, 20, 20, cols=5, rows=4, group=1)                          # item icons 1..20
S(53, 24, 34, group=1)                                          # hotbar cursor
S(54, 24, 24, group=1)                                          # reward bubble
for _n in range(55, 60):
    S(_n, 12, 12, group=1)                                      # gems
S(60, 48, 12, cols=4, group=1)                                  # wave layers (animations 11..13)
S(61, 48, 10, cols=4, group=1)
S(62, 48, 8, cols=4, group=1)
S(63, 32, 32, group=1)                                          # scenery
S(67, 24, 24, cols=4, group=1)                                  # landing / blast (frame table 112..115)
S(68, 32, 32, cols=5, group=1)                                  # big blast (frame table 116..120)
S(69, 24, 16, group=1)                                          # splash
# HUD
S(70, 32, 32, cols=10, group=1)                                 # player portrait (reaction 0..8)
S(71, 32, 32, cols=3, group=1)                                  # portrait, reaction 9
S(72, 16, 16, group=1)                                          # tutorial icons
S(73, 16, 16, cols=2, group=1)                                  # hint arrow
S(74, 20, 20, group=1)                                          # keypad key
S(75, 8, 10, cols=10, group=1, colour=0xFFFFFF)                 # small digits (font 99)
S(76, 10, 14, cols=10, group=1, colour=0xFFF0A0)                # big digits (font 99)
S(78, 4, 14, group=1, colour=0xFFF0A0)                          # clock colon
S(80, 12, 12, cols=4, group=1)
S(83, 32, 32, group=1)                                          # bonus-game effect
S(85, 6, 6, cols=3, rows=3)                                     # 9-slice boxes
S(90, 6, 6, cols=3, rows=3)
S(103, 16, 16, group=1)                                         # flicker strips
S(111, 12, 8, rows=3, group=1)                                  # vertical gauge pieces
S(112, 12, 8, rows=3, group=1)
S(122, 24, 24, cols=2, group=1)                                 # item bar slot, cursor
S(123, 8, 8, cols=3, rows=3, group=1, colour=0xA08860)          # popup box (9-slice)
S(125, 20, 20, cols=4, group=1)                                 # special items 40..43
# fish, group 7 (frame table 134..144)
for _n, (_w, _h) in zip(range(133, 144), [(16, 10), (18, 12), (20, 12), (22, 14), (24, 14), (26, 16),
                                          (28, 16), (30, 18), (32, 18), (32, 20), (32, 24)]):
    S(_n, _w, _h, cols=6, rows=2, group=7)
# boats (frame table 266..271)
for _n in range(144, 154):
    S(_n, 64, 32, cols=3, rows=2)
# sea tiles, pairs 154+2w / 155+2w, group 9 (frame table 326..331)
for _n in range(154, 178):
    S(_n, 48, 24, cols=3, group=9)
# clouds, three per island (markCloudSprites)
for _n in range(178, 187):
    S(_n, 32, 16)
S(187, 6, 6, cols=3, rows=3)                                    # 9-slice box
S(191, 64, 16, group=1)                                         # speed gauge frame
S(192, 60, 12, group=1)                                         # speed gauge fill (raw image)
S(193, 10, 10, cols=4, group=1)                                 # text scroll arrows
S(194, 80, 24, group=1)                                         # bottom bar
S(195, 16, 24, group=1)
S(196, 16, 20, group=1)
S(197, 6, 8, cols=2, group=1)                                   # bar end caps
S(198, 6, 8, cols=2, group=1)
S(201, 24, 24, cols=3, rows=5, colour=0x707070)                 # achievement icons, locked
S(202, 24, 24, cols=3, rows=5, colour=0xFFC830)                 # achievement icons, unlocked
S(203, 6, 6, cols=3, rows=3)                                    # 9-slice box
S(204, 20, 20, group=1)                                         # soft-key icon
# browse screens
S(212, 48, 48, cols=16)                                         # picture (packed frame)
S(213, 20, 20)                                                  # page badge
S(214, 16, 24)                                                  # top banner tiles
S(215, 16, 24)
S(216, 32, 24)
S(217, 32, 24)
S(218, 16, 24)                                                  # bottom banner tiles
S(219, 16, 24)
S(220, 32, 24)
S(221, 32, 24)
S(222, 16, 16, cols=4, rows=2)                                  # page arrows
# rivals: portraits 224+r, then their boats and riders
for _n in range(224, 230):
    S(_n, 32, 32, cols=4)
for _n in range(230, 236):
    S(_n, 48, 24, cols=4, rows=2)
for _n in range(236, 242):
    S(_n, 16, 20, cols=8, rows=2)
# birds: 242+o cruise (frame table 454..459), 248+o dive (490..493),
# 254+o climb (514..517), 260+o fall (packed frame 0)
for _n in range(242, 248):
    S(_n, 24, 16, cols=3, rows=2)
for _n in range(248, 260):
    S(_n, 24, 16, cols=2, rows=2)
for _n in range(260, 266):
    S(_n, 24, 16)

for _n in range(SPRITE_COUNT):  # ids no code draws: a small single cell
    if _n not in SPRITES:
        S(_n, 16, 16)

# ---------------------------------------------------------------------------
# Frame table (7 shorts in memory): col, row, w (-1 = the sprite's cell, col
# and row are cell indices), h, dx, dy, transform. drawSprite uses entry k for
# a frame argument 0x4000 | k. Every entry is a cell that exists in each
# sprite it is drawn with; entries not listed below use cell (0, 0).
# ---------------------------------------------------------------------------

FRAME_COUNT = 518
FRAMES = [(0, 0, -1, -1, 0, 0, 0) for _ in range(FRAME_COUNT)]


def frame_cells(first, count, cols):
    for k in range(count):
        FRAMES[first + k] = (k % cols, k // cols, -1, -1, 0, 0, 0)


frame_cells(0, 4, 4)      # menu character, sprite 7: 0/1 facing left, 2/3 facing right
frame_cells(4, 4, 4)      # its held item, sprite 8
frame_cells(11, 2, 2)     # chest, sprite 26
frame_cells(17, 10, 10)   # throwing poses, sprite 28
frame_cells(29, 4, 2)     # special-item poses, sprite 29 (2 columns)
frame_cells(43, 4, 4)     # arms, sprite 31
frame_cells(47, 6, 3)     # swing tool, sprite 32 (3 columns)
frame_cells(53, 6, 3)     # swing tool, sprite 33
frame_cells(59, 6, 3)     # swing tool, sprite 34
frame_cells(77, 8, 4)     # item 14, sprite 43
frame_cells(85, 6, 3)     # item 16, sprite 45 (3 columns)
frame_cells(91, 6, 3)     # item 20, sprite 49
frame_cells(112, 4, 4)    # blast, sprite 67
frame_cells(116, 5, 5)    # big blast, sprite 68
frame_cells(134, 11, 6)   # fish 133..143
frame_cells(266, 6, 3)    # boats 144..153
frame_cells(326, 3, 3)    # sea tile A, 154 + 2w
frame_cells(329, 3, 3)    # sea tile B, 155 + 2w
frame_cells(454, 6, 3)    # birds cruising, 242..247
frame_cells(490, 4, 2)    # birds diving, 248..253
frame_cells(514, 4, 2)    # birds climbing, 254..259

# Which sprites draw each frame range, to check the cells exist.
FRAME_USERS = [
    (range(0, 4), [7]), (range(4, 8), [8]), (range(11, 13), [26]), (range(17, 27), [28]),
    (range(29, 33), [29]), (range(43, 47), [31]), (range(47, 53), [32]), (range(53, 59), [33]),
    (range(59, 65), [34]), (range(71, 72), [40]), (range(77, 85), [43]), (range(85, 91), [45]),
    (range(91, 97), [49]), (range(112, 116), [67]), (range(116, 121), [68]),
    (range(134, 145), range(133, 144)), (range(266, 272), range(144, 154)),
    (range(326, 332), range(154, 178)), (range(454, 460), range(242, 248)),
    (range(490, 494), range(248, 254)), (range(514, 518), range(254, 260)),
]

# ---------------------------------------------------------------------------
# Animations 1..13 (index 0 is built in): sprite (-1 keeps the entity's
# sprite), next animation (-1 stop, -2 random pick), frames.
# 11, 12, 13: the wave layers of sprites 60, 61, 62 (GameLogic.initStyles).
# 1..10: one frame of the entity's own sprite, looping; for the canvas's
# frame records (rider, thrown item, reward bubble ...).
# ---------------------------------------------------------------------------

ANIMATIONS = []
for _n in range(1, 11):
    ANIMATIONS.append((-1, _n, [0]))
ANIMATIONS.append((60, 11, [0, 1, 2, 3]))
ANIMATIONS.append((61, 12, [0, 1, 2, 3]))
ANIMATIONS.append((62, 13, [0, 1, 2, 3]))


def gt_bytes():
    out = bytearray()
    out += struct.pack(">h", SPRITE_COUNT)
    for n in range(SPRITE_COUNT):
        s = SPRITES[n]
        out += struct.pack(">h", n)                            # image id
        out += struct.pack(">BBB", s.cols, s.rows, s.anchor)
        out += struct.pack(">hh", 0, 0)                        # draw offset x, y
        out += struct.pack(">B", s.group)
        out += struct.pack(">h", 0)                            # [9] (not used)
        out += struct.pack(">B", 0)                            # [10] (not used)
    out += struct.pack(">h", len(FRAMES))
    for (col, row, w, h, dx, dy, tr) in FRAMES:
        out += struct.pack(">BBhhhhB", col, row, w, h, dx, dy, tr)
    out += struct.pack(">h", len(ANIMATIONS))
    for (sprite, nxt, frames) in ANIMATIONS:
        out += struct.pack(">hhB", sprite, nxt, len(frames))
        for f in frames:
            out += struct.pack(">h", f)
    return bytes(out)


# ---------------------------------------------------------------------------
# PNG writing (truecolour, 8 bit, no alpha)
# ---------------------------------------------------------------------------

def png_chunk(kind, data):
    body = kind + data
    return struct.pack(">I", len(data)) + body + struct.pack(">I", zlib.crc32(body) & 0xFFFFFFFF)


def png_bytes(width, height, colour_at):
    """colour_at(x, y) -> 0xRRGGBB. Rows repeat a lot, so this stays small."""
    raw = bytearray()
    for y in range(height):
        raw.append(0)
        for x in range(width):
            c = colour_at(x, y)
            raw += bytes(((c >> 16) & 0xFF, (c >> 8) & 0xFF, c & 0xFF))
    ihdr = struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0)
    return (b"\x89PNG\r\n\x1a\n" + png_chunk(b"IHDR", ihdr)
            + png_chunk(b"IDAT", zlib.compress(bytes(raw), 9)) + png_chunk(b"IEND", b""))


def flat_png(width, height, colour):
    return png_bytes(width, height, lambda x, y: colour)


def sprite_png(n):
    s = SPRITES[n]
    width, height = s.w * s.cols, s.h * s.rows
    if s.cells:
        def colour_at(x, y):
            k = (y // s.h) * s.cols + (x // s.w)
            return s.cells[k % len(s.cells)]
        return png_bytes(width, height, colour_at)
    colour = s.colour if s.colour is not None else default_colour(n)
    return flat_png(width, height, colour)


def i_bytes():
    """Entries short id, int size, PNG bytes, sorted by id."""
    out = bytearray()
    for n in range(SPRITE_COUNT):
        data = sprite_png(n)
        out += struct.pack(">hi", n, len(data))
        out += data
    return bytes(out)


# ---------------------------------------------------------------------------
# More games (mi): UTF-8, every line key=value ending in CR LF.
# ---------------------------------------------------------------------------

def game_description(name):
    return (name + " is a placeholder entry in the more games list. "
            "This text stands in for the description of a game and is long enough to "
            "show how the description scrolls when it does not fit on the screen. "
            "Use left and right to move between the entries of the list. "
            "The left soft key or fire opens the link of the entry shown, "
            "and the right soft key goes back to the main menu. "
            "The picture above this text and the link below are placeholders as well, "
            "to be replaced by the real entries before a release. "
            "Until then every entry of this list looks the same apart from its name and "
            "the number at the end of its link.")


MI = [
    ("moregames.name", "More games"),
    ("moregames.game.1.name", "Game One"),
    ("moregames.game.1.desc", game_description("Game One")),
    ("moregames.game.1.link", "http://localhost/moregames/game1"),
    ("moregames.game.2.name", "Game Two"),
    ("moregames.game.2.desc", game_description("Game Two")),
    ("moregames.game.2.link", "http://localhost/moregames/game2"),
    ("moregames.game.3.name", "Game Three"),
    ("moregames.game.3.desc", game_description("Game Three")),
    ("moregames.game.3.link", "http://localhost/moregames/game3"),
    ("moregames.color.game.bg", "1A2450"),
    ("moregames.color.game.desc", "FFFFFF"),
    ("moregames.color.operator.bg", "1A2450"),
    ("moregames.color.operator.desc", "FFFFFF"),
    ("moregames.color.na.bg", "602020"),
    ("moregames.color.na.desc", "FFFFFF"),
    ("moregames.text.visit", "Visit"),
    ("moregames.text.back", "Back"),
]


def mi_bytes():
    lines = []
    for key, value in MI:
        if "=" in key or "\r" in value or "\n" in value:
            raise ValueError("bad mi entry " + key)
        lines.append(key + "=" + value + "\r\n")
    return "".join(lines).encode("utf-8")


SOFTKEY_ICONS = [0x30B030, 0xD03030, 0x808080, 0x808080, 0xE0E0E0, 0xE0E0E0]  # visit, back, -, -, next, previous
GAME_BANNERS = [0x3A6EA5, 0x3AA56E, 0xA56E3A]


def softkey_png():
    size = 20
    return png_bytes(6 * size, size, lambda x, y: SOFTKEY_ICONS[x // size])


# ---------------------------------------------------------------------------
# Sounds: silent placeholders under the names buildTrackTable looks for.
# ---------------------------------------------------------------------------

def midi_bytes():
    """Format 0, one track, 96 ticks per quarter at 120 bpm: a note-off, then
    end of track one quarter (0.5 s) later."""
    track = bytearray()
    track += b"\x00\xFF\x51\x03" + (500000).to_bytes(3, "big")  # tempo
    track += b"\x00\x80\x3C\x00"                                 # note off, middle C
    track += b"\x60\xFF\x2F\x00"                                 # delta 96: end of track
    return (b"MThd" + struct.pack(">IHHH", 6, 0, 1, 96)
            + b"MTrk" + struct.pack(">I", len(track)) + bytes(track))


def wav_bytes():
    """PCM, 8 kHz, 8 bit, mono, 0.2 s of silence (unsigned 8 bit: 0x80)."""
    rate, samples = 8000, 1600
    data = b"\x80" * samples
    fmt = struct.pack("<HHIIHH", 1, 1, rate, rate, 1, 8)
    body = b"WAVE" + b"fmt " + struct.pack("<I", len(fmt)) + fmt + b"data" + struct.pack("<I", len(data)) + data
    return b"RIFF" + struct.pack("<I", len(body)) + body


MIDI_FILES = ["%02d.mid" % n for n in range(0, 18)]
WAV_FILES = ["%02d.wav" % n for n in range(20, 32)]


# ---------------------------------------------------------------------------

def check():
    if len(COLOURS) < 27:
        raise ValueError("colour table needs 27 entries")
    if len(FONTS) != 3:
        raise ValueError("three fonts")
    for n, s in SPRITES.items():
        if not (1 <= s.cols <= 255 and 1 <= s.rows <= 255 and s.w > 0 and s.h > 0):
            raise ValueError("sprite %d shape" % n)
    for frames, users in FRAME_USERS:
        for k in frames:
            col, row, w = FRAMES[k][0], FRAMES[k][1], FRAMES[k][2]
            for n in users:
                s = SPRITES[n]
                if w == -1 and (col >= s.cols or row >= s.rows):
                    raise ValueError("frame %d has no cell in sprite %d" % (k, n))
    for (sprite, nxt, frames) in ANIMATIONS:
        if sprite >= SPRITE_COUNT or nxt > len(ANIMATIONS):
            raise ValueError("animation reference")
        if sprite >= 0:
            s = SPRITES[sprite]
            for f in frames:
                if (f & 0x4000) == 0 and ((f & 0xF) >= s.cols or ((f >> 4) & 0xF) >= s.rows):
                    raise ValueError("animation frame outside sprite %d" % sprite)
    for n in (75, 76):
        if SPRITES[n].cols != 10:
            raise ValueError("digit sprite %d needs 10 columns" % n)


def write(rel, data):
    path = os.path.join(RES, rel)
    d = os.path.dirname(path)
    if not os.path.isdir(d):
        os.makedirs(d)
    with open(path, "wb") as fh:
        fh.write(data)
    return path


def main():
    check()
    written = []
    written.append(write("ldf", ldf_bytes()))
    written.append(write(LANG + ".MAIN.lng", lng_bytes(MAIN, MAIN_COUNT)))
    written.append(write(LANG + ".MAIN_LARGE.lng", lng_bytes(MAIN_LARGE, MAIN_LARGE_COUNT)))
    written.append(write("c", struct.pack(">i", len(COLOURS)) + b"".join(struct.pack(">i", c) for c in COLOURS)))
    written.append(write("f", struct.pack(">h", len(FONTS)) + b"".join(struct.pack(">h", f) for f in FONTS)))
    written.append(write("gt", gt_bytes()))
    written.append(write("i", i_bytes()))
    written.append(write("mi", mi_bytes()))
    written.append(write("mg/softkeyicons.png", softkey_png()))
    for n, colour in enumerate(GAME_BANNERS):
        written.append(write("mg/game%d.png" % (n + 1), flat_png(120, 40, colour)))
    midi, wav = midi_bytes(), wav_bytes()
    for name in MIDI_FILES:
        written.append(write(name, midi))
    for name in WAV_FILES:
        written.append(write(name, wav))
    for path in written:
        print("%7d  %s" % (os.path.getsize(path), os.path.relpath(path, ROOT)))


if __name__ == "__main__":
    main()
