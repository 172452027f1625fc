import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The canvas that runs the game: it holds the shared state every other class reads and writes as
 * static fields, runs the loop (update, then repaint, every FRAME_MS), turns the phone's keys
 * into the virtual key codes the other classes test, and switches between the top-level states
 * (menu, more games, level start, play, aiming, tutorial message, round end, achievements, ...).
 */
public class GameCanvas extends Canvas implements Runnable {

    // Screen, timing and framework
    /** canvas width in px */
    public static int screenWidth;
    /** canvas height in px */
    public static int height;
    /**
     * canvas scale numerator for menu/title pixel constants (n*scaleFactor/scaleDivisor); 4, as
     * GameLogic.scaleFactor
     */
    public static int scaleFactor;
    /** canvas scale denominator (2); a field apart from GameLogic.scaleDivisor */
    public static int scaleDivisor;
    /** logic frames per design tick (GameMidlet sets 2) */
    public static int timeScale;
    /** fonts 0 HUD/small, 1 menu/soft keys, 2 body text (GameMidlet.loadFonts) */
    public static Font[] fonts;
    /** RGB colour table from resource c */
    public static int[] colors;
    /**
     * current loading/transition object; loadImages advances dialog.progress; must be non-null
     * while loadImages runs
     */
    public static DialogState dialog;
    /** the More-games screen object (state 7) */
    public static MoreGamesMenu moreGamesMenu;
    /**
     * current top-level state set by setGameState (16 play, 17 level start, 19 aiming, 21
     * tutorial message, 48, 69, 128 ...)
     */
    public static int gameState;
    /** global gameplay frame counter (blinking, pacing, rival pace) */
    public static int frameCounter;
    /** frames played this run (bird wing animation; achievements 3/10) */
    public static int elapsedTime;
    /**
     * freezes the title animation, text scrolling and strips; action 10 of
     * GameMidlet.runAction resumes only when set
     */
    public static boolean paused;
    /** -1 = no game to resume; otherwise the state to return to (action 15 tests 32) */
    public static int pausedState;
    /** id of the music track now playing (1 menu music); action 15 restarts it */
    public static int musicTrack;
    /**
     * text-scroll easing numerator/denominator per timeScale: [t*2]/[t*2+1] of the distance left
     * per frame (a quarter at timeScale 2)
     */
    public static int[] scrollEasing = {1, 1, 1, 2, 1, 4};

    // Menu background (title scene)
    /** number of drifting sprite-9 objects (0 until initTitleAnimation, then 2) */
    public static int drifterCount;
    /** x of drifting objects */
    public static int[] drifterX;
    /** y of drifting objects */
    public static int[] drifterY;
    /** hit-shake x of each object */
    public static int[] drifterShakeX;
    /** hit-shake y of each object */
    public static int[] drifterShakeY;
    /** sub-pixel x accumulators */
    public static int[] drifterSubX;
    /** sub-pixel y accumulators */
    public static int[] drifterSubY;
    /** x speed (50..149, bounces) */
    public static int[] drifterVelX;
    /** y speed */
    public static int[] drifterVelY;
    /** hit strength per object (4 on hit, decays) */
    public static int[] drifterHits;
    /** title character x (sprite 7) */
    public static short characterX;
    /** title character y (bobbing on waveTable) */
    public static short characterY;
    /** character hit-shake x (from characterHit) */
    public static int characterShakeX;
    /** character hit-shake y */
    public static int characterShakeY;
    /** shake x of the floor strip, sprite 11 (from floorHit) */
    public static int floorShakeX;
    /** shake y of the floor strip, sprite 11 */
    public static int floorShakeY;
    /** character walking direction +-2 (>0 right); must start at +-2 */
    public static int dirX;
    /** title frame counter (counts down, wraps at 20000); 2-frame animations use %(2d)/d */
    public static int cycleTimer;
    /** throw cycle timer: reset (21..30)d, launch at 20d, lands at 3d */
    public static short throwTimer;
    /** x of the thrown object / landing splash */
    public static short throwX;
    /** y of the thrown object / landing splash */
    public static short throwY;
    /** thrown object x speed */
    public static short throwVelX;
    /** thrown object y speed */
    public static short throwVelY;
    /** thrown object x sub-pixel */
    public static int throwSubX;
    /** thrown object y sub-pixel */
    public static int throwSubY;
    /** floor-strip hit strength (6, decays) */
    public static int floorHit;
    /** character hit strength (4, decays) */
    public static int characterHit;
    /** right bound of drifting objects = screenWidth - w9 */
    public static int maxX;
    /** horizon line = height - h11/2 - h12 - h13 (bottom bound of objects/stars) */
    public static int maxY;
    /** number of twinkling stars (0 until initTitleAnimation, then 25) */
    public static int starCount;
    /** star x positions */
    public static int[] starX;
    /** star y positions (drawn only if >0) */
    public static int[] starY;
    /** star life timer 25d..0 (fade in/out) */
    public static int[] starTimer;
    /** bobbing table for the title character ([i][0], scaled *4/400, e.g. sine*1000) */
    public static int[][] waveTable;

    // Input
    /** keys currently held, indexed by keypad digit (tutorial keypad stops blinking) */
    public static boolean[] heldDigits;
    /**
     * tutorial fire event: 1 in the frame a throw or swing leaves the hand (its charge then in
     * stepValue in steps 4-7), else 0
     */
    public static int releaseEvent;
    /** frames the fire key has been held (>99d = long-hold rider pose) */
    public static int holdTime;

    // Game modes and flow
    /** level being played: 1..30 normal, 31 tutorial, 32 timed mode */
    public static byte level;
    /** campaign (race vs rival) mode */
    public static boolean campaignMode;
    /** tutorial mode (level 31) */
    public static boolean tutorialMode;
    /** timed mode (level 32) */
    public static boolean timedMode;
    /** bonus game (random level, unlocked by achievement 14; the player is the bird) */
    public static boolean bonusGame;
    /** after a campaign round go to state 128 instead of 48; GameMidlet only clears it */
    public static boolean skipRoundEnd;
    /** true = state 128 starts a FRESH campaign; false = resume the loaded save */
    public static boolean newCampaign;
    /** start the campaign when the tutorial ends (true only when launched from scene 21) */
    public static boolean campaignAfterTutorial;
    /** highest island reached (>= 1); saved as a short at record offset 0 (default 1) */
    public static short islandReached;
    /** campaign world/island 1..6 */
    public static int currentWorld;
    /** stage 1..5 within the world */
    public static int currentStage;
    /** campaign level number (world-1)*5+stage (1..30); ach. 12 at 5 */
    public static byte campaignLevel;
    /** island chosen on the island/result screen (0-based row of islandTable) */
    public static int selectedIsland;
    /**
     * result/choice code for finishStage: 1 failed/clear run, 2 next, 8 restart island, 12..16
     * replay stage 1..5
     */
    public static int stageOutcome;
    /** per island: [2] state (1 available, 2 done) */
    public static int[][] islandTable;
    /** result screen: restart chosen */
    public static boolean restartRequested;
    /** result screen: continue chosen */
    public static boolean continueRequested;
    /** replaying a finished stage; it adds nothing to the campaign */
    public static boolean replayMode;
    /** stage number shown with the result message (1..5) */
    public static int resultStage;

    // Boat, rider and camera
    /** boat world x (wraps over mapWidth) */
    public static short playerX;
    /**
     * rider anchor x relative to the boat, in units (x2 px); player focus =
     * playerX+riderAnchorX*2
     */
    public static int riderAnchorX;
    /** rider anchor y offset in units */
    public static int riderAnchorY;
    /** world x of the left screen edge (GameLogic.updateCamera) */
    public static short cameraX;
    /** vertical camera offset applied to boat and rider */
    public static int cameraY;
    /** world width (x wraps) */
    public static int mapWidth;
    /** chosen boat 0..8 (sprite 144+sel; 0/4/8 two-part boats) */
    public static byte boatSelection;
    /** travel direction / boat heading 0 left, 1 right (flips only near speed 0) */
    public static byte direction;
    /** side the rider faces/aims 0 left, 1 right (mirrored rider frames) */
    public static byte aimSide;
    /** boat speed magnitude (0..maxSpeed); added to throws; bottom-right gauge value */
    public static int boatSpeed;
    /** boat top speed = gauge maximum (loadBoatStats: 400+stats*5) */
    public static short maxSpeed;
    /** boat acceleration per frame (maxSpeed/15) */
    public static short acceleration;
    /** boat deceleration (maxSpeed/(8+type)) */
    public static short braking;
    /** boat stat 20+10*type */
    public static short resistance;
    /** boat stat 50+boatStats[3t+2] */
    public static short staminaMax;
    /** boat stat max(0,4-resistance/25) */
    public static short glideDrag;
    /** cargo capacity (shop weight limit; also ammo cap in grantLevelRewards) */
    public static short cargoCapacity;
    /** camera lead margin (units) */
    public static int lookAhead;
    /** camera locked while the bonus game's drop falls */
    public static boolean lockedView;
    /** distance the bonus game's drop has fallen (0 = none) */
    public static int dropFall;
    /** its velocity */
    public static int dropVelocity;
    /** its hundredths remainder */
    public static int dropRemainder;
    /** height at which it lands */
    public static int dropLimit;
    /** x of the falling object (landing test) */
    public static int dropX;
    /** x of its landing target */
    public static int targetX;
    /** wrap width for the landing test */
    public static int trackWidth;
    /** sprite id of the landing target (size read from spriteInfo) */
    public static int targetSprite;
    /** bounce after a hit landing (4+h*bonus/2500) */
    public static int bounceHeight;
    /** screen y of the water line (boat base; items land below it) */
    public static short waterLineY;
    /** boat hull length in px (waves sampled in thirds; bird steal box) */
    public static int boatLength;
    /**
     * deck height above the water (boat drawn +deckHeight/2; hauled fish score above
     * deckHeight+scoreLift)
     */
    public static int deckHeight;
    /** extra lift above deckHeight where a hauled fish scores */
    public static int scoreLift;
    /** boat y offset from waves + draft (ScreenPainter.placeBoatOnWaves writes it) */
    public static short boatOffsetY;
    /** rider y offset from waves (units) */
    public static short riderOffset;
    /** boat tilt frame 0..2 (ScreenPainter writes 1/2; resetRound sets 0) */
    public static byte tiltFrame;
    /** boat frames per heading (3); frame = 266+direction*boatFrames+tilt */
    public static int boatFrames;
    /** x offset of the boat back layer (x u/2) */
    public static int rearOffsetX;
    /** extra y bob of the boat back layer */
    public static int rearOffsetY;
    /**
     * animated frame records (GameMidlet.newFrame): [5] sprite, [6] frame; 0..2 wave layers, 3/4
     * idle rider, 5 thrown item, 6..11 rider poses, 17 reward bubble
     */
    public static int[][] frameTable;
    /** slot-11 weapon tip offsets [swing*2+side*6(+1)] */
    public static int[] hitOffsets;
    /** throw animation timer (!=0 = throwing frames) */
    public static int shootTimer;
    /** frames since an aimed weapon (10..12) fired (recoil, dotted line) */
    public static int attackTimer;
    /**
     * arm/throw animation countdown (r=reloadTimer/d picks frames); GameLogic.detonateRemoteBomb sets
     * 5d on remote detonation
     */
    public static short reloadTimer;
    /** player portrait reaction 0..9 (sprite 70 frame; 9 = animated sprite 71) */
    public static byte portraitFrame;
    /** duration of the current reaction (countDown counts it down and resets portraitFrame) */
    public static byte portraitTimer;

    // Items, hand and hook
    /** selected item slot 0..20 (1-9 throwables, 10-12 swing tools, 13-20 specials, 17 hook) */
    public static byte activeSlot;
    /** default slot to return to after a special */
    public static short equippedItem;
    /** item count/ammo per slot 1..20 (allocated by initHand) */
    public static short[] itemCounts;
    /** charge/swing value in +-swingRange */
    public static short charge;
    /** charge/swing maximum (aim range; must not be 0) */
    public static int swingRange;
    /** swing direction +-1 */
    public static int attackDir;
    /** thousandths of a charge step */
    public static int chargeRemainder;
    /** follow-through timer after a use (6d) */
    public static short hitDelay;
    /** true while special 16 or 17 runs (set in startAim, cleared when it ends) */
    public static boolean specialActive;
    /** 1-based row of the airborne remote bomb (types 7-9), 0 none */
    public static byte heldIndex;
    /** hook x offset from the rod */
    public static int hookX;
    /** hook y (screen; under water when > waterLineY) */
    public static int hookY;
    /** hook x speed */
    public static int hookVelX;
    /** hook y speed */
    public static short hookVelY;
    /** hook x sub-pixel */
    public static int hookSubX;
    /** hook y sub-pixel */
    public static int hookSubY;
    /** hook animation counter 0..3d-1 under water */
    public static int hookFrame;
    /** kills made by the hook */
    public static int hookHits;
    /** hook splash already played (ScreenPainter sets it; startAim clears it) */
    public static boolean hookSplashed;

    // Fish (sea creatures)
    /**
     * fish rows: 0 x,1 y (rel. surface),2/3 rem,4 type,5 vx,6 vy,7 turn,8 state (7
     * dead/floating),9 timer,10 icon,11 hp
     */
    public static short[][] creatures;
    /** number of fish rows in use (loop bound, <=100; +4 per timed-mode level-up) */
    public static short fishCount;
    /**
     * fish-type table: 1-3 steer weights, 4/5 depth %, 6/7 speed, 8/9 value range, 10 value, 11
     * spawn threshold, 12 caught, 13/14 y limits
     */
    public static short[][] fishTypes;
    /** fish waypoints (x, depth, 1, pull 25..100) */
    public static short[][] waypoints;
    /** number of waypoints (<=19) */
    public static byte waypointCount;
    /** screen y of the sea surface = origin of fish y (fish drawn at y+surfaceY) */
    public static int surfaceY;
    /** water depth (fish space floor; chest reward collected when risen above it) */
    public static int waterDepth;
    /** fish hauled in this round */
    public static int killCount;
    /** catch quota that triggers the round banner (not in level 31) */
    public static int killQuota;
    /** fish still to respawn after catches */
    public static int pendingSpawns;
    /** interval between pending respawns */
    public static short respawnPeriod;
    /** countdown to the next pending respawn */
    public static int respawnCountdown;
    /** interval of periodic fish spawns */
    public static int spawnPeriod;
    /** countdown to the next periodic spawn */
    public static int spawnCountdown;
    /** number of fish spawned at level start */
    public static int startFishCount;
    /** % chance a spawn is mid-water (else on a sea-floor tile) */
    public static int midWaterChance;
    /** hit points of the goal fish of mission mode 0x10 (GameLogic.getGoalFishHealth returns it) */
    public static int goalFishHealth;
    /** fish type whose catch fails achievement 8 */
    public static int protectedFish;
    /** level fish-speed modifier code (low nibble type, high nibble x2..x4 or /2../4) */
    public static int fishSpeedRule;
    /** level immunity rule: low nibble immune type (15 all), high nibble piercing item 13+n */
    public static int immunityRule;

    // Birds
    /** bird rows: 0 x,1 y,2/3 v,4/5 rem,6 aggression,7 state,8 timer,9 phase,10 carried */
    public static short[][] birds;
    /** number of bird rows in use (<=10) */
    public static int birdCount;
    /** per-frame aggression growth of birds (++ every 2nd timed-mode level-up) */
    public static int aggressionGain;
    /** initial bird aggression */
    public static short aggressionStart;
    /** maximum bird aggression */
    public static short aggressionMax;
    /** bird speed lower bound */
    public static short speedMin;
    /** bird speed upper bound */
    public static short speedMax;
    /** per-level bird speed (speedMin=speedMax=(short)birdSpeed) */
    public static int birdSpeed;
    /** bird respawn wait, lower bound */
    public static int birdWaitMin;
    /** bird respawn wait, upper bound */
    public static int birdWaitMax;
    /** screen y of bird cruise altitude (crosshair line) */
    public static short birdCruiseY;
    /** horizontal trigger distance for a dive at a floating fish */
    public static int fishDiveDepth;
    /** trigger distance / dive depth of boat raids */
    public static int boatDiveDepth;
    /** bird cruise sprite id (242+variant) */
    public static int birdSprite;
    /** bird dive sprite id (248+variant) */
    public static int birdDiveSprite;
    /** bird climb sprite id (254+variant) */
    public static int birdClimbSprite;
    /** bird falling sprite id (260+variant) */
    public static int birdFallSprite;
    /** fish snatched from the water by birds */
    public static int fishSnatched;
    /** set to 0 at level start, -- each time a bird steals a caught fish from the boat */
    public static int itemsLeft;
    /** bonus game: screen y of the drop, sprite 83 (>0 visible) */
    public static int dropY;
    /** bonus game: x where the drop started, on the horizon layer */
    public static int dropStartX;

    // Thrown items, blasts and combos
    /**
     * thrown items: 0 x,1 y,2/3 rem,4 type (item id),5 fuse,6 state (0 air,1 water,2 firing),7
     * vx,8 vy
     */
    public static short[][] thrownItems;
    /** allocated with the thrown-item table; never used */
    public static short[] itemLevels;
    /** signed: pushes flying thrown items when |wind| > 150, and sets the cloud speeds */
    public static int wind;
    /** sub-tick 0..d-1; drag applies only at 0 (the canvas cycles it) */
    public static int tickCount;
    /** combo tiers: [0] count, [1] threshold, [2] bonus */
    public static short[][] comboTiers;
    /** blast hit counts, a ring of 20 buckets indexed (frameCounter/hitHistoryPeriod)%20 */
    public static short[] hitHistory;
    /** history bucket length; duration of reactions >=6 */
    public static int hitHistoryPeriod;
    /** bonus multiplier of the combo tiers */
    public static int comboMultiplier;
    /** combo banner text (strings 17/18/19/24) */
    public static String comboBanner;
    /** combo banner timer (20) */
    public static int comboBannerTimer;

    // Sea surface, splashes and sky
    /** surface waves: 0 x,1 rem,2 speed,3 height,4 target,5 delay */
    public static short[][] waves;
    /** splashes: [0] x, [1] age 1..4 (drawn by the canvas) */
    public static short[][] splashes;
    /** clouds: 0 x,1 rem,2 y,3 speed,4 variant (drawn by the canvas) */
    public static short[][] clouds;
    /** number of clouds (<=100) */
    public static int cloudCount;
    /** height of the cloud band (must be >0) */
    public static int cloudBandHeight;
    /** top of the cloud band */
    public static int cloudBandTop;
    /** first cloud sprite (178/181/184) */
    public static int firstCloudSprite;
    /** water/sky band colour per world (drawFillBand) */
    public static int[] bandColors;

    // Chests and sea-floor tiles
    /**
     * chests: 0 tile column, 1 timer, 2 state (0 free,1 emerging,2 closed,3 open,4/5 sinking,6
     * spent), 3 content (<1000 coins, 1000+item, 2000+gem)
     */
    public static short[][] chests;
    /** number of chest rows in use (<=19) */
    public static short chestCount;
    /** remaining chest respawns */
    public static int chestsLeft;
    /** chest quota per round (10 at each level-up) */
    public static int chestQuota;
    /** previous chest quota (kept at level-up) */
    public static int prevChestQuota;
    /** chest coin value lower bound (x5) */
    public static int minChestCoins;
    /** chest coin value upper bound */
    public static int maxChestCoins;
    /** % of chests holding items 1-9 */
    public static int chestBombChance;
    /** % of chests holding items 13-20 */
    public static int chestSpecialChance;
    /** % of chests holding a gem */
    public static int chestGemChance;
    /** gem value multiplier */
    public static int gemValueScale;
    /** chest lifetime base (lowered per level-up) */
    public static int chestLifetime;
    /** % chance of decoration tiles */
    public static int decorationChance;
    /** bonus-tile count lower bound */
    public static int minBonusTiles;
    /** bonus-tile count upper bound */
    public static int maxBonusTiles;
    /** fish-spawn-tile count lower bound */
    public static int minSpecialTiles;
    /** fish-spawn-tile count upper bound */
    public static int maxSpecialTiles;
    /** chest count lower bound */
    public static int minChests;
    /** chest count upper bound */
    public static int maxChests;
    /** bonus tiles placed */
    public static short bonusTileCount;
    /** fish-spawn tiles placed */
    public static short specialTileCount;
    /** money collected from chests (stat) */
    public static int chestMoney;
    /** closed chests remaining */
    public static int closedChests;
    /**
     * sea-floor tiles: low nibble kind (1-5 deco, 6-11 bonus, 12/13 fish spawn, 14/15 chest
     * closed/open), bits 4-5 variant
     */
    public static byte[] floorTiles;
    /** number of sea-floor tile columns */
    public static int rowWidth;
    /** sea-floor tile width in world px (must equal w14) */
    public static int tileWidth;
    /** sea-floor row y (floor line = terrainY + h14/2 - sprite height) */
    public static int terrainY;
    /** height of sea-floor tile sprite 14 (floor line = terrainY + tileHeight/2 - sprite height) */
    public static int tileHeight;
    /** sub-tile scroll of the sea floor (= scrollX % tileWidth) */
    public static int tileScroll;
    /** largest rise of a reward above its chest (px) */
    public static short maxRise;
    /** hide chest tiles 14/15 */
    public static boolean hideChests;

    // Rival race and horizon
    /** rival's money (right HUD bar) */
    public static int rivalScore;
    /** money target of the race / timed-mode level-up step (bar maximum) */
    public static int moneyTarget;
    /** 0 normal, 2 warning cleared by an item pickup, 3 time low, 4 player won, 5 rival won */
    public static int roundState;
    /** race-end latch (5 once decided) */
    public static int raceState;
    /** rival x on the horizon layer (0..trackLength) */
    public static int rivalPos;
    /**
     * wrap width of the horizon/parallax layer (rival track, clouds); parallax x =
     * cameraX*trackLength/mapWidth
     */
    public static int trackLength;
    /** number of entries of trackTiles (modulus in drawTrackTiles) = generateTrack length */
    public static int trackTileCount;
    /** horizon tile strip (0-2 plain, 3-5 special) */
    public static byte[] trackTiles;
    /** rival item cells (count down to 127 ready, 126.. fading) */
    public static byte[] trackItems;
    /** rival track cells / 8 */
    public static int trackSegments;
    /** rival boat sprite id */
    public static short rivalBoatSprite;
    /** rival boat frame when damping>0 */
    public static short rivalBoatFrameA;
    /** rival boat frame otherwise */
    public static short rivalBoatFrameB;
    /** rival rider sprite id */
    public static short rivalRiderSprite;
    /** rival rider frame, pose 0 */
    public static short rivalRiderFrameA;
    /** rival rider frame, pose 1 */
    public static short rivalRiderFrameB;
    /** rival portrait sprite (224+rival) in the right HUD bar */
    public static int rivalPortrait;
    /** rival portrait expression frame 0..3 (setRivalReaction); ScreenPainter forces 0 in tutorialMode */
    public static int rivalPortraitFrame;
    /** rival item spawn timer */
    public static int rivalSpawnTimer;
    /** duration of rivalPortraitFrame (countDown counts it down, then setRivalReaction(0)) */
    public static int rivalPortraitTimer;
    /** rival item spawn delay countdown */
    public static int rivalSpawnDelay;
    /** rival rider pose 0/1 (selects rivalRiderFrameA/B and offset set) */
    public static int rivalAnimFrame;
    /** rival heading 0/1 (>0 draws rivalBoatFrameA) */
    public static int rivalFacing;
    /** rival rider's special-animation countdown (plays rivalSpecialFrames) */
    public static int rivalSpecialTimer;
    /**
     * current rival 0..5 (row of rivalRiderOffsets/rivalSpecialFrames/rivalSpecialLengths; =
     * selectRival index)
     */
    public static int rivalIndex;
    /** rival rider x,y offsets [rival*2 (+12 pose B)] */
    public static int[] rivalRiderOffsets;
    /** frame offsets of the rival special animation */
    public static int[][] rivalSpecialFrames;
    /** length of each rival special animation */
    public static int[] rivalSpecialLengths = new int[6];
    /** rival boat vertical bob */
    public static int rivalBobY;
    /** extra rival y offset */
    public static int rivalBounceY;
    /** horizon y (bottom of the rival clip band) */
    public static int horizonY;
    /** rival speed (signed) */
    public static int rivalSpeed;
    /** rival target position */
    public static int rivalTarget;
    /** rival hundredths */
    public static int rivalSubPos;
    /** paddle stride accumulator */
    public static int rivalStride;
    /** wander direction latch */
    public static int rivalWander;
    /** items the rival collected */
    public static int rivalPickups;
    /** rival average value per pickup */
    public static int rivalAverage;
    /** rival boost (+3d per pickup, cap 10d, decays) */
    public static int rivalBoost;
    /** rival behaviour mode (0 race AI, >0 dash and wipe) */
    public static int rivalMode;
    /** rival does not move (mode >0) */
    public static boolean rivalFrozen;
    /** rival speed cap */
    public static int rivalMaxSpeed;
    /** expected rival money per second */
    public static int rivalRate;
    /** largest fish value the rival collects (must be >0) */
    public static int maxItemValue;
    /** rival items spawned so far */
    public static int rivalSpawnedCount;
    /** rival spawn delays per rivalSpawnLevel */
    public static int[] rivalSpawnDelays;
    /** index into rivalSpawnDelays */
    public static int rivalSpawnLevel;
    /** mean rival spawn interval */
    public static int rivalSpawnInterval;
    /** per rival: boat sprite, frame A, frame B */
    public static short[] rivalBoatTable;
    /** per rival: rider sprite, frame A, frame B */
    public static short[] rivalRiderTable;
    /** world/theme index: horizon tiles 154+2w/155+2w, bandColors[w] */
    public static short activeWorld;

    // Shop, inventory and item bar
    /** per item id-1: bits 0-4 stock, 32 listed, 64 may appear in chests */
    public static byte[] shopStock;
    /** per-level data; cols 44..63 = shop stock per item (loadShopStock) */
    public static byte[][] levelStock;
    /** price per item id (startShop copies ITEM_PRICES) */
    public static short[] itemPrices;
    /** cargo weight per pack/unit per item id (startShop copies ITEM_WEIGHTS) */
    public static short[] itemWeights;
    /** bought items id+256*count */
    public static short[] inventory;
    /** entries in inventory */
    public static short inventoryCount;
    /** cargo weight in use */
    public static short currentWeight;
    /** shop cursor: [0] the entry chosen, [1] the first entry shown (resetShopState clears it) */
    public static short[] shopSelection;
    /** item-bar entries (item ids 1..20 listed, then 43,40,42,41) */
    public static short[] shopList;
    /** number of item-bar entries */
    public static short shopListSize;
    /** purchase undo stack */
    public static byte[] purchaseStack;
    /** its size */
    public static short purchaseStackSize;
    /** item-bar slots shown */
    public static int visibleSlots;
    /** item bar has more entries than slots (arrows) */
    public static boolean scrollableBar;
    /** availability of bar entry 40 */
    public static int undoCount;
    /** availability of bar entry 41 */
    public static int buyableCount;
    /** bar entry 43 available when 0 */
    public static int boatChangeLock;
    /** number of unlocked boats (label shows the name when slot < slotLimit) */
    public static int slotLimit;
    /**
     * boat selection -> record slot 0..6: the seven boats are selections 0, 2, 3, 4, 6, 7, 8 (1
     * and 5 are the back layers of the two-part boats 0 and 4)
     */
    public static byte[] slotOrder = {0, 0, 1, 2, 3, 3, 4, 5, 6};

    // Tutorial
    /** current tutorial step 1..24, 0 outside the tutorial */
    public static int tutorialStep;
    /**
     * the current step's value (step 1 distance right, 4-7 charge at release, 9 kill flag, 15/17
     * left marker slide, 24 countdown)
     */
    public static int stepValue;
    /** tutorial counter B (catches, bird/chest hits, right icon slide; shown in steps 7/11/12) */
    public static int stepCounter;
    /** highlight key 4 (left) */
    public static boolean hintLeft;
    /** highlight key 6 (right) */
    public static boolean hintRight;
    /** highlight key 5 (fire) */
    public static boolean hintFire;
    /** highlight key 1 (up-left throw) */
    public static boolean hintFireLeft;
    /** highlight key 3 (up-right throw) */
    public static boolean hintFireRight;
    /** highlight item-select key (2) */
    public static boolean hintUp;
    /** highlight item-select key (8) */
    public static boolean hintDown;
    /**
     * left target still to do: a release to the left (aimSide 0) clears it; its sprite-72 marker
     * shows until then
     */
    public static boolean leftTargetPending;
    /** right target still to do: a release to the right (aimSide 1) clears it */
    public static boolean rightTargetPending;
    /** the step has freed the item choice (false: keys 2/8 are ignored until its goal is met) */
    public static boolean freeItemChoice;
    /** tutorial permission: steering (keys 4/6) */
    public static boolean allowMove;
    /** tutorial permission: the key against the boat's way (turning round) */
    public static boolean allowTurn;
    /** tutorial permission: using the item in hand (fire, 1 and 3) */
    public static boolean allowAim;
    /** tutorial permission (step 18 takes it away; no key or rule of the canvas reads it) */
    public static boolean allowPickup;
    /** tutorial permission: the item choice (keys 2/8) */
    public static boolean allowItemChoice;
    /** tutorial permission: fire (key 5) */
    public static boolean allowFire;
    /** tutorial permission: the aimed throws (keys 1/3) */
    public static boolean allowSideFire;
    /** what steps 11-13 count (1,2,3) */
    public static int challengeType;
    /** step timer (canvas counts down) */
    public static short timeLeft;
    /** its full value */
    public static short timeLimit;
    /** top of the step 4-7 charge range (stepValue>counterMax-5 = full charge) */
    public static int counterMax;
    /** step 22 goal reached (1) */
    public static int goalState;
    /** step 7 tap window */
    public static int comboTimer;
    /** steps done; next step = completedSteps+1 */
    public static int completedSteps;
    /** current step goal met */
    public static boolean stepDone;
    /** frames before the next step opens */
    public static short stepDelay;
    /** frames before the step message is re-shown (0 none) */
    public static short panelDelay;
    /** message panel on-show timer (15) */
    public static int panelTimer;
    /** tutorial message panel (drawn in state 21) */
    public static Object[] panel;
    /** its width */
    public static int panelWidth;
    /** its height */
    public static int panelHeight;
    /** its text style (set when the tutorial starts) */
    public static int[] panelStyle = new int[7];
    /** phase offset added to frameCounter for the bobbing tutorial arrows (gauge hint) */
    public static int gaugeArrowPhase;
    /** tutorial counter shown only while 0 */
    public static int endTimer;
    /** short flash: 5 on tutorial step done, 50 * timeScale on level-up/round end */
    public static short flashTimer;

    // Achievements and browse screens
    /** achievements: [id][0] unlocked, [id][1] progress or 99999 failed */
    public static int[][] achievementState;
    /** queue of newly unlocked achievement ids (14 at the front) */
    public static int[] pendingIds;
    /** queue length */
    public static int pendingCount;
    /** event time ring for achievement 6 */
    public static int[] tickHistory;
    /** ring index */
    public static int tickIndex;
    /** one-line label of the browse screen (achievement name / boat name) */
    public static Object[] labelPanel;
    /** its width */
    public static int labelWidth;
    /** its height */
    public static int labelHeight;
    /** label text */
    public static String labelText;
    /** label text style (font 2, black) */
    public static int[] labelStyle;
    /** grey "locked" style */
    public static int[] disabledStyle;
    /**
     * text panel at the bottom of the browse screens (achievement details, boat figures, shop
     * entry, round figures)
     */
    public static Object[] bottomPanel;
    /** its width */
    public static int bottomPanelWidth;
    /** its height */
    public static int bottomPanelHeight;
    /** style of the achievement name: font 2, centred, yellow with a black outline */
    public static int[] achievementNameStyle = {1, 0, 0, 2, 3, 0xFFFF00, 0};
    /** style of the locked hint: font 2, centred, light grey with a black outline */
    public static int[] hintStyle = {1, 0, 0, 2, 3, 0xC0C0C0, 0};
    /** style of the status line: font 2, centred, green with a black outline */
    public static int[] achievedStyle = {1, 0, 0, 2, 3, 0x60FF60, 0};
    /** style of the icon item; [5] = icon frame (GameLogic.buildAchievementPanel writes it) */
    public static int[] iconStyle;
    /** x of bottomPanel (also its side margin) */
    public static int bottomPanelX;
    /** y of bottomPanel */
    public static int bottomPanelY;
    /** x of labelPanel */
    public static int labelX;
    /** y of labelPanel */
    public static int labelY;
    /** browse-screen margin */
    public static int padding;
    /** y offset of picture sprite 212 */
    public static int headerHeight;
    /** packed frame of picture sprite 212 */
    public static int pictureFrame;
    /** reference y of the page badge */
    public static int badgeY;
    /** digit in the page badge (0 hidden) */
    public static int pageIndex;
    /** pressed-highlight counter, previous arrow */
    public static int leftPressTimer;
    /** pressed-highlight counter, next arrow */
    public static int rightPressTimer;
    /** pressed-highlight counter, up button */
    public static int upPressTimer;
    /** pressed-highlight counter, down button */
    public static int downPressTimer;

    // Records and save game
    /** best timed-mode result per boat slot (records screen) */
    public static int[] timedRecords;
    /** record shown under string 65669; "records exist" test */
    public static int bestMoney;
    /** record shown under string 65668 */
    public static int bestScore;
    /** record shown under string 65667 */
    public static int bestGap;
    /** best of timedRecords[]; "records exist" test */
    public static int bestTimedRecord;
    /** slot of that best */
    public static byte bestTimedSlot;
    /** 0 = no saved campaign (hides Continue) */
    public static byte campaignSaved;
    /** boats unlocked (saved as a byte, default 1; one more per new island) */
    public static short unlockedBoats;
    /** campaign run money carried between stages */
    public static int campaignMoney;
    /** campaign run time */
    public static int campaignTime;
    /** per campaign level record (never read) */
    public static int[] stageRecords;
    /** no-repeat deck (pickEvent) */
    public static byte[] eventDeck;
    /** deck (pickBonus) */
    public static byte[] bonusDeck;
    /** deck (pickWeather) */
    public static byte[] weatherDeck;
    /** deck (pickOpponent) */
    public static byte[] opponentDeck;
    /** deck (pickCourse) */
    public static byte[] courseDeck;
    /** deck (pickQuestion) */
    public static byte[] questionDeck;

    // HUD, round and round clock
    /** player's money/score this round (left HUD bar) */
    public static int bonus;
    /** score banked by earlier level-ups (next threshold offset) */
    public static int bonusStage;
    /** seconds left on the round clock (drawn as m:ss in the timed mode) */
    public static int secondsLeft;
    /** the clock's full value; refills are capped at it */
    public static int maxSeconds;
    /** last refill hit the cap */
    public static boolean refillCapped;
    /** seconds added at a level-up */
    public static int refillAmount;
    /** number of timed-mode level-ups (0 at start) */
    public static int levelUps;
    /** end-of-round countdown (canvas decrements) */
    public static short roundEndTimer;
    /**
     * low-time warning countdown (50 * timeScale at 5 seconds left; a pickup clears it in
     * roundState 2)
     */
    public static short warningTimer;
    /** frames of the expanded item carousel (30 * timeScale at a level-up or item change) */
    public static short carouselTimer;
    /** first item id shown in the carousel */
    public static short carouselFirstItem;
    /** carousel cursor (byte: passed to advanceIndex) */
    public static byte carouselCursor;
    /** x of the scrolling item name (ScreenPainter.drawHotbar writes it) */
    public static int itemNameX;
    /** carousel slot pitch (ScreenPainter.drawHotbar writes it) */
    public static short slotWidth;
    /** carousel slots shown (ScreenPainter.drawHotbar writes it) */
    public static short maxSlots;
    /** carousel cursor's slide offset (ScreenPainter.drawHotbar writes it) */
    public static byte slotShift;
    /** with alertLevel>0 in the timed mode: blink string 15 instead of the item name */
    public static int alertTimer;
    /** see alertTimer */
    public static int alertLevel;
    /** draw the bottom HUD bar (sprites 194-196) */
    public static boolean showGround;
    /** quota banner running (round-over latch) */
    public static boolean quotaBannerOn;
    /** quota banner phase 0..4 */
    public static int quotaBannerPhase;
    /** quota banner x */
    public static int quotaBannerX;
    /** reset with quotaBannerX in finishStage; never read */
    public static int cursorY;
    /** thousandths of the quota countdown */
    public static int quotaCountdownSub;
    /** quota countdown value, phase 2 (never set above 0) */
    public static int quotaCountdown;
    /** quota countdown rate (never set) */
    public static int quotaCountdownRate;
    /** input lock: movement */
    public static boolean blockMove;
    /** input lock: item change */
    public static boolean itemLocked;
    /** input lock: fire */
    public static boolean attackLocked;
    /** input lock (4th) */
    public static boolean fxOn;

    // Missions
    /** mission code: bits 4-6 mode (0x10..0x60), low nibble target */
    public static int missionCode;
    /** mission progress */
    public static int missionProgress;
    /** mission goal count */
    public static int missionGoal;
    /** mission reward money */
    public static int missionReward;
    /** mission-complete timer (30 or 30 * timeScale) */
    public static short missionTimer;

    // Text panels, story dialog and styles
    /** text panel of the story line shown (STATE_STORY) */
    public static Object[] dialogPanel;
    /** dialog panel width */
    public static int dialogWidth;
    /** dialog panel height */
    public static int dialogHeight;
    /** dialog text style (never created) */
    public static int[] dialogStyle = new int[7];
    /** 1-based text ids of the cutscene */
    public static byte[] dialogSequence;
    /** entries in dialogSequence */
    public static int dialogCount;
    /** dialog cursor */
    public static int dialogIndex;
    /** line cursor */
    public static int dialogLine;
    /** per text: (layout, placement) pairs, 64 = end */
    public static byte[][] levelTexts;
    /** base string id per text */
    public static int[] textOffsets;
    /** group 0..7 of the next dialog's text id range (never read) */
    public static int dialogGroup;
    /** line display time */
    public static int dialogLineTime;
    /** portrait A position */
    public static int dialogPosA;
    /** portrait B position */
    public static int dialogPosB;
    /** portrait A expression */
    public static int baseStatusA;
    /** portrait B expression */
    public static int baseStatusB;
    /** side-swap flag */
    public static int dialogSwapped;
    /** copy of dialogPosB */
    public static int dialogPosBCopy;
    /** copy of dialogPosA */
    public static int dialogPosACopy;
    /** result title panel */
    public static Object[] titlePanel;
    /** its width */
    public static int titlePanelWidth;
    /** its height */
    public static int titlePanelHeight;
    /** result message panel */
    public static Object[] messagePanel;
    /** its width */
    public static int messagePanelWidth;
    /** its height */
    public static int messagePanelHeight;
    /** font 1 outlined yellow */
    public static int[] highlightStyle;
    /** font 2 black */
    public static int[] plainStyle;
    /** font 2 outlined yellow */
    public static int[] selectedStyle;
    /** icon-only style (int[6]) */
    public static int[] defaultStyle;
    /** centred white, black outline */
    public static int[] titleStyle;
    /** black on white outline */
    public static int[] messageStyle;
    /** dark red on white outline */
    public static int[] warningStyle;
    /** black, white outline */
    public static int[] inverseStyle;
    /** message log text */
    public static String messageText;
    /** message log not empty */
    public static boolean hasMessage;
    /** events queued per frame parity */
    public static int[][] eventQueue;
    /** queued events */
    public static int eventCount;
    /** -1-terminated lists (countEntries) */
    public static int[][] entryLists;
    /** allocated by initStyles; unused */
    public static short[][] layoutSlots;

    // Level and boat tables
    /** per boat type: speed base, cargo, stamina bonus (three ints each) */
    public static int[] boatStats;
    /** boat type per boatSelection + 1 (getBoatType) */
    public static byte[] boatTypes;
    /** limit per type (getBoatLimit) */
    public static int[] boatLimits;
    /** per type: load flags of sprites 46,39,47,48,49,45,29 */
    public static int[][] boatSpriteFlags;
    /** 6x6 stat table (initLevelTable); never read */
    public static short[][] levelTable;
    /** width of horizon tile sprite 154+2w (drawTrackTiles tileWidth) */
    public static short trackTileWidth;
    /** its height */
    public static short trackTileHeight;
    /** width of wave sprite 62 (drawFrontWaves tileWidth) */
    public static short frontWaveWidth;
    /** height of sprite 62 */
    public static short frontWaveHeight;
    /** width of wave sprite 61 (drawMiddleWaves tileWidth) */
    public static short middleWaveWidth;
    /** height of sprite 61 */
    public static short middleWaveHeight;
    /** width of wave sprite 60 (drawBackWaves tileWidth) */
    public static short backWaveWidth;
    /** height of sprite 60 */
    public static short backWaveHeight;

    // Canvas, loop and keys
    /** Milliseconds per logic frame: timeScale (2) frames make one design tick of 100 ms. */
    static final int FRAME_MS = 50;
    /** Virtual key codes that isKeyHeld tests. */
    static final int KEY_UP = 55, KEY_DOWN = 56, KEY_LEFT = 57, KEY_RIGHT = 58, KEY_FIRE = 65,
            KEY_LEFT_SOFT = 80, KEY_RIGHT_SOFT = 85;
    /** The MIDlet, handed to the More-games screen. */
    static GameMidlet midlet;
    /** Virtual keys held down now. */
    static boolean[] heldKeys = new boolean[128];
    /** Virtual keys pressed and not yet handled, in press order. */
    static int[] pressedKeys = new int[16];
    static int pressedCount;
    /** The pressed key being handled now; it counts as held while it is handled. */
    static int handledKey = -1;
    /** Milliseconds left until the More-games screen's next scroll step. */
    static int scrollClock;

    public Thread gameThread;

    public GameCanvas(GameMidlet midlet) {
        GameCanvas.midlet = midlet;
        setFullScreenMode(true);
        screenWidth = getWidth();
        height = getHeight();
        scaleFactor = 4;
        scaleDivisor = 2;
        achievementState = new int[ACHIEVEMENTS][2];
        timedRecords = new int[7];
        stageRecords = new int[ISLANDS * STAGES];
        eventDeck = new byte[10];
        bonusDeck = new byte[5];
        weatherDeck = new byte[5];
        opponentDeck = new byte[5];
        courseDeck = new byte[5];
        questionDeck = new byte[20];
        pendingIds = new int[16];
        tickHistory = new int[10];
        waveTable = new int[64][1];
        for (int i = 0; i < 64; i++) {
            waveTable[i][0] = (int) (Math.sin(2 * Math.PI * i / 64) * 1000);
        }
        dirX = 2;
        pausedState = -1;
        heldDigits = new boolean[10];
    }

    protected void sizeChanged(int w, int h) {
        screenWidth = w;
        height = h;
    }

    public void run() {
        while (gameState != 3) {
            long start = System.currentTimeMillis();
            update();
            repaint();
            serviceRepaints();
            long wait = FRAME_MS - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 1 ? wait : 1);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** One logic frame: the key presses waiting, then the current state's update. */
    static void update() {
        if (dialog != null) {
            return;
        }
        while (pressedCount > 0) {
            synchronized (pressedKeys) {
                handledKey = pressedKeys[0];
                pressedCount--;
                System.arraycopy(pressedKeys, 1, pressedKeys, 0, pressedCount);
            }
            keyPressedInState(handledKey);
            handledKey = -1;
        }
        switch (gameState) {
            case 4:
                if (paused && pausedState == -1) {
                    // the paused game was quit to the main menu: go on with the menu music
                    paused = false;
                    GameMidlet.muted = false;
                    GameMidlet.playTrack(musicTrack);
                }
                break;
            case 7:
                scrollClock -= FRAME_MS;
                if (scrollClock <= 0) {
                    scrollClock = 100;
                    moreGamesMenu.updateScroll();
                }
                break;
            case 16:
            case 19:
                updatePlay();
                if (tutorialStep > 0) {
                    updateTutorial();
                }
                break;
            case 21:
                updateTutorialMessage();
                break;
            case 48:
            case STATE_STORY:
            case STATE_BOATS:
            case STATE_SHOP:
                updateCampaignScreen();
                break;
            case 69:
                updateGallery();
                break;
        }
    }

    /** Hands one key press to the current state. */
    static void keyPressedInState(int key) {
        switch (gameState) {
            case 4:
                if (key == KEY_UP) {
                    GameMidlet.moveCursorUp();
                } else if (key == KEY_DOWN) {
                    GameMidlet.moveCursorDown();
                } else if (key == KEY_FIRE) {
                    GameMidlet.runAction(1, 0);
                } else if (key == KEY_LEFT_SOFT && GameMidlet.leftCmdAction != -1) {
                    GameMidlet.runAction(GameMidlet.leftCmdAction, 0);
                } else if (key == KEY_RIGHT_SOFT && GameMidlet.rightCmdAction != -1) {
                    GameMidlet.runAction(GameMidlet.rightCmdAction, 0);
                }
                break;
            case 7:
                moreGamesMenu.handleKeys();
                break;
            case 16:
            case 19:
                keyPressedInPlay(key);
                break;
            case 21:
                keyPressedInTutorialMessage(key);
                break;
            case 48:
            case STATE_STORY:
            case STATE_BOATS:
            case STATE_SHOP:
                keyPressedInCampaign(key);
                break;
            case 69:
                keyPressedInGallery(key);
                break;
        }
    }

    protected void paint(Graphics g) {
        if (dialog != null) {
            drawLoading(g);
            return;
        }
        switch (gameState) {
            case 4:
                GameMidlet.drawScene(g, GameMidlet.currentScene);
                break;
            case 7:
                moreGamesMenu.paint(g);
                break;
            case 16:
            case 19:
                drawPlay(g);
                if (tutorialStep > 0) {
                    drawTutorial(g);
                }
                break;
            case 21:
                drawPlay(g);
                drawTutorial(g);
                break;
            case 48:
            case STATE_STORY:
            case STATE_BOATS:
            case STATE_SHOP:
                drawCampaignScreen(g);
                break;
            case 69:
                drawGallery(g);
                break;
        }
    }

    /** The loading bar, filled to dialog.progress percent. */
    static void drawLoading(Graphics g) {
        g.setClip(0, 0, screenWidth, height);
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, height);
        int w = screenWidth * 3 / 4;
        int x = (screenWidth - w) / 2;
        int y = height / 2;
        g.setColor(0xFFFFFF);
        g.drawRect(x, y, w, 8);
        g.fillRect(x + 2, y + 2, (w - 3) * dialog.progress / 100, 5);
    }

    /** On a loading DialogState's thread: the flagged images behind the bar, the styles once. */
    static void loadImagesAndStyles() {
        dialog.progress = 10;
        GameMidlet.loadImages();
        if (frameTable == null) {
            GameLogic.initStyles();
        }
    }

    /** Maps a raw key code of the phone to a virtual key code, or -1. */
    int virtualKey(int keyCode) {
        switch (keyCode) {
            case -6:
            case -21:
            case 21:
                return KEY_LEFT_SOFT;
            case -7:
            case -22:
            case 22:
                return KEY_RIGHT_SOFT;
            case KEY_NUM2:
                return KEY_UP;
            case KEY_NUM8:
                return KEY_DOWN;
            case KEY_NUM4:
                return KEY_LEFT;
            case KEY_NUM6:
                return KEY_RIGHT;
            case KEY_NUM5:
                return KEY_FIRE;
            case KEY_NUM1:
                return KEY_FIRE_LEFT;
            case KEY_NUM3:
                return KEY_FIRE_RIGHT;
        }
        int action = 0;
        try {
            action = getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
        }
        switch (action) {
            case UP:
                return KEY_UP;
            case DOWN:
                return KEY_DOWN;
            case LEFT:
                return KEY_LEFT;
            case RIGHT:
                return KEY_RIGHT;
            case FIRE:
                return KEY_FIRE;
        }
        return -1;
    }

    protected void keyPressed(int keyCode) {
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            heldDigits[keyCode - KEY_NUM0] = true;
        }
        int key = virtualKey(keyCode);
        if (key < 0) {
            return;
        }
        heldKeys[key] = true;
        synchronized (pressedKeys) {
            if (pressedCount < pressedKeys.length) {
                pressedKeys[pressedCount++] = key;
            }
        }
    }

    protected void keyReleased(int keyCode) {
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            heldDigits[keyCode - KEY_NUM0] = false;
        }
        int key = virtualKey(keyCode);
        if (key >= 0) {
            heldKeys[key] = false;
        }
    }

    protected void hideNotify() {
        pause();
    }

    protected void showNotify() {
        if (!paused) {
            GameMidlet.resumeTracks();
        }
    }

    /** True in the states of a running game: play, aiming, tutorial message and round end. */
    static boolean inGame() {
        return gameState == 16 || gameState == 19 || gameState == 21 || gameState == 48;
    }

    /** Freezes play, stops the sound and, when a game is running, opens the pause menu. */
    public void pause() {
        GameMidlet.pauseTracks();
        if (inGame()) {
            paused = true;
            pausedState = gameState;
            setGameState(4);
            GameMidlet.sceneStack.removeAllElements();
            GameMidlet.enableStack();
            GameMidlet.enterScene(13);
        }
    }

    /** Leaves the pause menu and goes on where play stopped, with its sound. */
    public void resume() {
        paused = false;
        setGameState(pausedState);
        pausedState = -1;
        GameMidlet.resumeTracks();
    }

    /** Switches the top-level state and runs the new state's entry. */
    static void setGameState(int state) {
        gameState = state;
        switch (state) {
            case 16:
                showGround = true;
                break;
            case 17:
                new DialogState(GameMidlet.canvas, 2, level);
                break;
            case 48:
                endRound();
                break;
            case 69:
                new DialogState(GameMidlet.canvas, 4, 0);
                break;
            case 128:
                prepareLevel();
                break;
            case 80:
            case 96:
                startStage();
                break;
            case STATE_STORY:
                new DialogState(GameMidlet.canvas, 3, level);
                break;
            case STATE_BOATS:
                startBoatChoice();
                break;
            case STATE_SHOP:
                startShop();
                break;
        }
    }

    /** Records the level that the following level start sets up. */
    static void setLevel(byte value) {
        level = value;
    }

    /** True while virtual key key is held, or while its press is being handled. */
    static boolean isKeyHeld(int key) {
        return heldKeys[key] || handledKey == key;
    }

    /** Drops the key presses not handled yet. */
    static void clearPressedKeys() {
        synchronized (pressedKeys) {
            pressedCount = 0;
        }
    }

    /** Ends the handling of the current press, so that the next scene does not see it. */
    static void clearHandledKey() {
        handledKey = -1;
    }

    /** Clears the held keys. */
    static void resetKeys() {
        for (int i = 0; i < heldKeys.length; i++) {
            heldKeys[i] = false;
        }
        for (int i = 0; i < heldDigits.length; i++) {
            heldDigits[i] = false;
        }
        holdTime = 0;
        releaseEvent = 0;
    }

    /**
     * Resets the shop's cursor (shopSelection[0] the entry chosen, [1] the first entry shown),
     * the cargo in use and the list before the shop is built anew.
     */
    static void resetShopState() {
        for (int i = 0; i < shopSelection.length; i++) {
            shopSelection[i] = 0;
        }
        currentWeight = itemCounts == null ? 0 : GameLogic.computeCargoWeight();
        shopListSize = 0;
    }

    // Level start, play and round end
    /** Virtual codes of keypad 1 and 3: fire aimed to the left and to the right. */
    static final int KEY_FIRE_LEFT = 64, KEY_FIRE_RIGHT = 66;
    /** Colour of the sky above the horizon. */
    static final int SKY_COLOUR = 0x9CD2F0;
    /** Hundredths of a pixel of the boat's x, carried from frame to frame. */
    static int playerSubX;
    /** The fire key that started the current aim: KEY_FIRE, KEY_FIRE_LEFT or KEY_FIRE_RIGHT. */
    static int aimKey;

    static {
        bandColors = new int[] {0x2A6FA8, 0x2F8A8C, 0x3A5F9A, 0x2E7A64, 0x4A5A86, 0x1E4E78};
        // weapon 11 tip offsets in units, [swing * 2 + side * 6] x and [+1] y; side 1 faces right
        hitOffsets = new int[] {-4, -2, -4, -4, -2, -6, 4, -2, 4, -4, 2, -6};
        lookAhead = 30;
        boatFrames = 3;
        hitHistoryPeriod = 20;
        // boat types: index boatSelection + 1 (action 67 of GameMidlet.runAction passes 1 for
        // boat 0); per type speed base, cargo and stamina bonus, and the load flags of sprites 46,
        // 39, 47, 48, 49, 45 and 29 (the special item each boat earns in grantLevelRewards)
        boatTypes = new byte[] {0, 0, 1, 2, 3, 4, 5, 6, 7, 8};
        boatStats = new int[] {0, 40, 0, 10, 50, 10, 20, 45, 20, 30, 60, 10, 25, 70, 30,
            40, 55, 20, 35, 80, 30, 45, 65, 40, 50, 100, 50};
        boatSpriteFlags = new int[][] {{0, 0, 0, 0, 0, 0, 1}, {0, 0, 0, 0, 0, 0, 1},
            {1, 1, 0, 0, 0, 0, 1}, {0, 0, 0, 1, 0, 0, 1}, {0, 0, 0, 0, 1, 0, 1},
            {0, 0, 0, 0, 0, 0, 1}, {0, 0, 0, 0, 0, 1, 1}, {0, 0, 1, 0, 0, 0, 1},
            {0, 0, 0, 0, 0, 0, 1}};
        // rival r: boat sprite 230 + r and rider sprite 236 + r, frames A (heading right) and B
        rivalBoatTable = new short[18];
        rivalRiderTable = new short[18];
        rivalRiderOffsets = new int[24];
        for (int r = 0; r < 6; r++) {
            rivalBoatTable[r * 3] = (short) (230 + r);
            rivalBoatTable[r * 3 + 2] = 1;
            rivalRiderTable[r * 3] = (short) (236 + r);
            rivalRiderTable[r * 3 + 2] = 1;
        }
        for (int i = 0; i < 12; i++) {
            rivalRiderOffsets[i * 2] = 16;
            rivalRiderOffsets[i * 2 + 1] = -16;
        }
        rivalSpecialFrames = new int[6][1];
        // per level, columns 44..63 = items 1..20: stock in bits 0-4, 32 listed, 64 in chests
        levelStock = new byte[33][64];
        for (int lv = 0; lv < 33; lv++) {
            for (int item = 1; item <= 20; item++) {
                int stock = 0;
                if (item <= 9 && item <= 3 + lv / 4) {
                    stock = 10 | 32 | 64;
                } else if (item == 10 || item == 11 && lv >= 6 || item == 12 && lv >= 12) {
                    stock = 1 | 32;
                } else if (item >= 13 && lv >= 8 + (item - 13) * 3) {
                    stock = 3 | 32;
                }
                levelStock[lv][43 + item] = (byte) stock;
            }
        }
    }

    /**
     * State 128: the campaign goes on through startCampaign (story lines, boat choice, shop);
     * other modes (clear mode keeps level 32) get the start loadout and start at once.
     */
    static void prepareLevel() {
        if (campaignMode) {
            startCampaign();
            return;
        }
        if (!timedMode) {
            if (currentWorld < 1) {
                currentWorld = 1;
            }
            if (currentStage < 1) {
                currentStage = 1;
            }
            level = (byte) ((currentWorld - 1) * STAGES + currentStage);
            campaignLevel = level;
        }
        if (boatSelection < 0 || boatSelection > 8) {
            boatSelection = 0;
        }
        GameLogic.allocFishTypes();
        GameLogic.initHand();
        GameLogic.initShop();
        GameLogic.initLevelTable();
        itemCounts[1] = 20;
        itemCounts[4] = 8;
        itemCounts[7] = 5;
        itemCounts[10] = 1;
        setGameState(17);
    }

    /**
     * State 17, on the level-loading DialogState's thread: the level's data and sprite flags,
     * the images (the loading bar follows dialog.progress), then the tables in the order their
     * data needs, the music, and play (state 16).
     */
    static void loadLevel() {
        if (fishTypes == null) {
            GameLogic.allocFishTypes();
        }
        if (itemCounts == null) {
            GameLogic.initHand();
        }
        if (shopStock == null) {
            GameLogic.initShop();
        }
        // levels 1..30 have their own data; the tutorial plays level 1's and clear mode level 10's
        int lv = level >= 1 && level <= 30 ? level : (level == 32 ? 10 : 1);
        activeWorld = (short) (campaignMode ? (currentWorld - 1) % ISLANDS : (lv - 1) / STAGES);
        setLevelData(lv);
        dialog.progress = 5;

        GameLogic.markPlaySprites();
        GameLogic.markHorizonSprites(activeWorld);
        GameLogic.markBoatItemSprites(boatSelection + 1);
        GameLogic.markBirdSprites(activeWorld);
        GameLogic.markCloudSprites(activeWorld);
        GameLogic.markFishSprites();
        GameLogic.markBoatSprites(boatSelection);
        rivalIndex = activeWorld;
        GameLogic.selectRival(rivalIndex, true, true);
        GameLogic.unmarkToolSprites();
        markAchievementIcons();
        loadImagesAndStyles();
        GameLogic.cacheSpriteSizes();
        buildFrameRecords();
        layoutLevel();

        GameLogic.allocBirds();
        GameLogic.allocFish();
        GameLogic.allocClouds();
        GameLogic.allocWaves();
        GameLogic.allocThrown();
        GameLogic.allocSplashes();
        GameLogic.initCombos();
        GameLogic.loadBoatStats((short) (boatSelection + 1));
        GameLogic.applyFishSpeeds();
        GameLogic.rollFishValues();
        int sum = 0;
        int count = 0;
        for (int i = 1; i < 12; i++) {
            if (fishTypes[i][11] > 0) {
                sum += fishTypes[i][10];
                count++;
            }
        }
        maxItemValue = Math.max(1, sum / Math.max(1, count));
        GameLogic.loadShopStock(level);
        GameLogic.initTiles();
        GameLogic.generateTiles();
        closedChests = chestCount;

        playerX = (short) GameMidlet.randomInt(mapWidth);
        playerSubX = 0;
        direction = 1;
        aimSide = 1;
        boatSpeed = 0;
        cameraY = 0;
        lockedView = false;
        dropFall = 0;
        GameLogic.updateCamera();
        GameLogic.initFish();
        GameLogic.resetBirds();
        GameLogic.initClouds();
        GameLogic.generateTrack(trackTileCount);
        trackItems = new byte[trackSegments * 8];
        GameLogic.resetRivals();
        rivalPos = GameMidlet.randomInt(trackLength);
        rivalTarget = rivalPos;
        rivalSpawnTimer = rivalSpawnInterval;
        boolean any = false;
        for (int i = 1; i < 21; i++) {
            any |= itemCounts[i] > 0;
        }
        if (any) {
            GameLogic.selectFirstItem();
        }
        resetRound();
        GameMidlet.stopAllTracks();
        musicTrack = 2 + (level - 1) % 16;
        GameMidlet.playTrack(musicTrack);
        setGameState(16);
        clearPressedKeys();
        resetKeys();
        if (tutorialMode) {
            startTutorial();
        }
        dialog.progress = 100;
    }

    /**
     * The values of level lv (1..30) that no code writes: fish mix (fishTypes column 11) and
     * spawning, birds, clouds, chests and sea floor, the money target and the rival's pace.
     */
    static void setLevelData(int lv) {
        int world = (lv - 1) / STAGES;
        int d = timeScale;
        // cumulative spawn thresholds: the level's fish types share the rolls 0..99 evenly; row 0
        // below 0 keeps a roll of 0 off the empty type 0
        int types = Math.min(11, 3 + (lv - 1) / 3);
        fishTypes[0][11] = -1;
        for (int i = 1; i < 13; i++) {
            fishTypes[i][11] = (short) (i <= types ? 100 * i / types : 0);
        }
        fishCount = (short) Math.min(100, 20 + lv);
        startFishCount = 10 + lv / 3;
        spawnPeriod = (60 - lv) * d;
        respawnPeriod = (short) (40 * d);
        midWaterChance = 70;
        killQuota = 999;
        goalFishHealth = 10;
        protectedFish = types;
        fishSpeedRule = 0;
        immunityRule = 0;
        missionCode = 0;
        missionGoal = 0;
        missionReward = 0;
        birdCount = Math.min(10, 1 + lv / 6);
        aggressionGain = 1 + world;
        aggressionStart = 0;
        aggressionMax = (short) Math.min(10000, 3000 + 250 * lv);
        birdSpeed = 100 + 4 * lv;
        birdWaitMin = 100 * d;
        birdWaitMax = 300 * d;
        cloudCount = 6;
        wind = 30 + 10 * world;
        comboMultiplier = 1 + world;
        rowWidth = 40;
        decorationChance = 30;
        minBonusTiles = 2;
        maxBonusTiles = 4;
        minSpecialTiles = 3;
        maxSpecialTiles = 5;
        minChests = 2;
        maxChests = 3 + world / 2;
        chestQuota = 10;
        chestBombChance = 20;
        chestSpecialChance = 10;
        chestGemChance = 15;
        gemValueScale = 5 + world;
        minChestCoins = 20 + 4 * lv;
        maxChestCoins = 40 + 8 * lv;
        chestLifetime = 150;
        // the race: the money target and a rival that reaches it in 118 s (level 1) to 60 s
        moneyTarget = 250 + 50 * (lv - 1);
        rivalRate = Math.max(1, moneyTarget / (120 - 2 * lv));
        rivalMode = 0;
        rivalFrozen = false;
        rivalMaxSpeed = 120 + 4 * lv;
        rivalSpawnDelays = new int[] {10};
        rivalSpawnLevel = 0;
        rivalSpawnInterval = 40;
        trackSegments = 8;
        maxSeconds = 2 * moneyTarget / rivalRate;
        secondsLeft = maxSeconds;
        dropY = 0;
        rivalBounceY = 0;
        if (timedMode) {
            startClock();
        }
    }

    /** Screen layout of the play frame for this screen and the loaded sprites' sizes. */
    static void layoutLevel() {
        short[] info = GameMidlet.spriteInfo;
        horizonY = height * 100 / 320;
        surfaceY = height * 150 / 320;
        int floor = height * 290 / 320;
        waterDepth = floor - surfaceY;
        birdCruiseY = (short) (height * 44 / 320);
        cloudBandTop = height * 36 / 320;
        cloudBandHeight = Math.max(1, horizonY - cloudBandTop - height * 24 / 320);
        tileWidth = Math.max(1, info[14 * 12 + 4]);
        tileHeight = info[14 * 12 + 5];
        terrainY = floor - tileHeight / 2;
        maxRise = (short) (waterDepth + 16);
        int boatWidth = info[(144 + boatSelection) * 12 + 4];
        boatLength = boatWidth;
        waterLineY = (short) (surfaceY - info[(144 + boatSelection) * 12 + 5] / 4);
        deckHeight = 8;
        scoreLift = 12;
        riderAnchorX = (boatWidth - info[30 * 12 + 4]) / 4;
        riderAnchorY = (4 - info[30 * 12 + 5] - deckHeight / 2) / 2;
        int birdHeight = info[birdSprite * 12 + 5];
        fishDiveDepth = surfaceY - birdCruiseY - birdHeight;
        boatDiveDepth = waterLineY - birdCruiseY - birdHeight;
        swingRange = 20;
        mapWidth = rowWidth * tileWidth;
        if (trackTileWidth <= 0) {
            trackTileWidth = 1;
        }
        trackTileCount = Math.max(3, mapWidth / 2 / trackTileWidth);
        trackLength = trackTileCount * trackTileWidth;
    }

    /**
     * The frame records the painter draws besides the wave layers: rider poses (mirrored for the
     * left side), the thrown item and the reward bubble.
     */
    static void buildFrameRecords() {
        frameTable[3] = GameMidlet.newFrame(0, 0, 30, 0);
        frameTable[4] = GameMidlet.newFrame(0, 0, 30, 0x200);
        frameTable[5] = GameMidlet.newFrame(0, 0, 40, 0);
        frameTable[6] = GameMidlet.newFrame(0, 0, 30, 0x200);
        frameTable[7] = GameMidlet.newFrame(0, 0, 30, 0);
        frameTable[8] = GameMidlet.newFrame(0, 0, 30, 0x200);
        frameTable[9] = GameMidlet.newFrame(0, 0, 30, 0);
        frameTable[10] = GameMidlet.newFrame(0, 0, 28, 0x4000 | 17);
        frameTable[11] = GameMidlet.newFrame(0, 0, 28, 0x4000 | 23);
        frameTable[17] = GameMidlet.newFrame(0, 0, 54, 0);
    }

    /** Clears the round's score, race, timers, locks and per-round achievement marks. */
    static void resetRound() {
        frameCounter = 0;
        elapsedTime = 0;
        tickCount = 0;
        bonus = 0;
        rivalScore = 0;
        roundState = 0;
        raceState = 0;
        roundEndTimer = 0;
        killCount = 0;
        pendingSpawns = 0;
        fishSnatched = 0;
        itemsLeft = 0;
        chestMoney = 0;
        missionProgress = 0;
        bonusStage = 0;
        levelUps = 0;
        quotaBannerPhase = 0;
        quotaBannerX = 0;
        quotaCountdown = 0;
        quotaCountdownSub = 0;
        quotaBannerOn = false;
        blockMove = false;
        itemLocked = false;
        attackLocked = false;
        fxOn = false;
        portraitFrame = 0;
        portraitTimer = 0;
        rivalPortraitFrame = 0;
        rivalPortraitTimer = 0;
        charge = 0;
        chargeRemainder = 0;
        hitDelay = 0;
        shootTimer = 0;
        attackTimer = 0;
        reloadTimer = 0;
        heldIndex = 0;
        specialActive = false;
        carouselTimer = 0;
        comboBannerTimer = 0;
        missionTimer = 0;
        flashTimer = 0;
        warningTimer = 0;
        tiltFrame = 0;
        hideChests = false;
        if (!tutorialMode) {
            tutorialStep = 0;
        }
        int[] perRound = {5, 8, 9};
        for (int i = 0; i < perRound.length; i++) {
            if (achievementState[perRound[i]][0] == 0) {
                achievementState[perRound[i]][1] = 0;
            }
        }
    }

    /** One frame of play (state 16) or aiming (state 19). */
    static void updatePlay() {
        frameCounter++;
        elapsedTime++;
        tickCount = (tickCount + 1) % timeScale;
        if (isKeyHeld(KEY_FIRE) || isKeyHeld(KEY_FIRE_LEFT)
                || isKeyHeld(KEY_FIRE_RIGHT)) {
            holdTime++;
        } else {
            holdTime = 0;
        }
        steerBoat();
        if (gameState == 19) {
            updateAim();
        }
        GameLogic.updateThrown();
        for (int i = 0; i < thrownItems.length; i++) {
            if (thrownItems[i][4] >= 1 && thrownItems[i][4] <= 9 && thrownItems[i][6] == 0) {
                hitBirds(thrownItems[i][0]); // a thrown item in the air hits the birds it passes
            }
        }
        int catches = killCount;
        GameLogic.updateFish();
        for (int i = catches; i < killCount; i++) {
            GameLogic.recordCatch(elapsedTime);
        }
        if (!bonusGame) {
            GameLogic.updateBirds();
        }
        GameLogic.updateChests();
        GameLogic.updateClouds();
        GameLogic.updateWaves();
        GameLogic.updateSplashes();
        if (campaignMode) {
            GameLogic.updateRival();
            if (frameCounter % (10 * timeScale) == 0 && secondsLeft > 0) {
                secondsLeft--;
            }
        }
        if (timedMode) {
            updateTimedRun();
        }
        countDown();
        updateNotices();
        GameLogic.updateCamera();
        if (bonusGame) {
            updateBonusGame();
        }
        if (quotaBannerPhase >= 1 && quotaBannerPhase <= 3) {
            GameLogic.updateQuotaBanner();
        }
        // the round ends when the race is decided or the time is up
        if (roundEndTimer != 0 || (campaignMode || bonusGame) && roundState >= 4
                || (campaignMode || timedMode) && secondsLeft <= 0) {
            boolean over = roundEndTimer > 0 && roundEndTimer < 3 * timeScale;
            GameLogic.updateRoundEnd();
            if (over) {
                if (gameState == 16 || gameState == 19) {
                    setGameState(4);
                }
                return;
            }
            roundEndTimer--;
        }
    }

    /** The per-frame timers the logic sets and the canvas counts. */
    static void countDown() {
        if (portraitTimer > 0 && --portraitTimer == 0) {
            portraitFrame = 0;
        }
        if (rivalPortraitTimer > 0 && --rivalPortraitTimer == 0) {
            GameLogic.setRivalReaction(0);
        }
        if (hitDelay > 0) {
            hitDelay--;
        }
        if (shootTimer > 0) {
            shootTimer--;
        }
        if (reloadTimer > 0) {
            reloadTimer--;
        }
        if (attackTimer > 0 && ++attackTimer / timeScale >= 6) {
            attackTimer = 0;
        }
        if (carouselTimer > 0) {
            carouselTimer--;
        }
        if (comboBannerTimer > 0) {
            comboBannerTimer--;
        }
        if (missionTimer > 0) {
            missionTimer--;
        }
        if (flashTimer > 0) {
            flashTimer--;
        }
        if (warningTimer > 0) {
            warningTimer--;
        }
        if (frameCounter % timeScale == 0) {
            for (int i = 0; i < 3; i++) {
                GameMidlet.advanceAnimation(frameTable[i]);
            }
        }
        rivalBobY = frameCounter / (4 * timeScale) % 2;
    }

    /**
     * Steering: the held direction key speeds the boat up (acceleration), the other one brakes it
     * (braking) and turns it round at rest, no key lets it glide (glideDrag); then it moves.
     */
    static void steerBoat() {
        int want = -1;
        if (!blockMove && isKeyHeld(KEY_LEFT) != isKeyHeld(KEY_RIGHT)) {
            want = isKeyHeld(KEY_RIGHT) ? 1 : 0;
        }
        if (want >= 0 && tutorialStep > 0 && !tutorialAllows(want == 1 ? KEY_RIGHT : KEY_LEFT)) {
            want = -1;
        }
        if (want == direction) {
            boatSpeed += Math.max(1, acceleration / timeScale);
        } else if (want >= 0) {
            boatSpeed -= Math.max(1, braking / timeScale);
            if (boatSpeed <= 0) {
                boatSpeed = 0;
                direction = (byte) want;
            }
        } else if (!blockMove) {
            boatSpeed -= Math.max(1, (int) glideDrag);
        }
        if (boatSpeed < 0) {
            boatSpeed = 0;
        }
        if (boatSpeed > maxSpeed) {
            boatSpeed = maxSpeed;
        }
        if (want >= 0 && gameState == 16) {
            aimSide = (byte) want;
        }
        playerSubX += (direction == 1 ? boatSpeed : -boatSpeed) * GameLogic.scaleFactor
                / (GameLogic.scaleDivisor * timeScale);
        playerX = (short) (((playerX + playerSubX / 100) % mapWidth + mapWidth) % mapWidth);
        playerSubX %= 100;
    }

    /**
     * Key presses in play: up/down choose the item, fire starts an aim or fires a remote bomb; in
     * the bonus game fire makes the bird drop.
     */
    static void keyPressedInPlay(int key) {
        if (key == KEY_RIGHT_SOFT) {
            GameMidlet.canvas.pause();
            return;
        }
        if (tutorialStep > 0 && !tutorialAllows(key)) {
            return;
        }
        boolean fire = key == KEY_FIRE || key == KEY_FIRE_LEFT || key == KEY_FIRE_RIGHT;
        if (bonusGame) {
            if (fire && !attackLocked) {
                dropFromBird();
            }
            return;
        }
        if ((key == KEY_UP || key == KEY_DOWN) && gameState == 16 && !itemLocked) {
            changeItem(key == KEY_DOWN);
        }
        if (fire && gameState == 16 && !attackLocked) {
            startAim(key);
        }
    }

    /** Selects the next (or previous) item that has a count and shows the item carousel. */
    static void changeItem(boolean forward) {
        byte next = forward ? GameLogic.nextActiveIndex(activeSlot)
                : GameLogic.prevActiveIndex(activeSlot);
        if (next == activeSlot || next <= 0 || itemCounts[next] <= 0) {
            return;
        }
        activeSlot = next;
        if (next != 16 && next != 17) {
            equippedItem = next;
        }
        carouselFirstItem = next;
        carouselCursor = 0;
        carouselTimer = (short) (carouselTimer == 0 ? 30 * timeScale : 30 * timeScale - 6);
    }

    /**
     * Fire pressed: detonates the remote bomb in the air, or starts aiming (state 19) with the
     * active item; keypad 1 and 3 aim to the left and right, fire the way the rider faces.
     */
    static void startAim(int key) {
        if (heldIndex != 0) {
            GameLogic.detonateRemoteBomb();
            return;
        }
        int slot = activeSlot;
        if (slot <= 0 || itemCounts[slot] <= 0 || hitDelay > 0 || reloadTimer > 0) {
            return;
        }
        if (slot < 10 || slot > 12) {
            aimSide = key == KEY_FIRE_LEFT ? 0 : key == KEY_FIRE_RIGHT ? 1 : aimSide;
        }
        aimKey = key;
        charge = 0;
        chargeRemainder = 0;
        attackDir = aimSide == 0 ? -1 : 1;
        if (slot == 16 || slot == 17) {
            specialActive = true;
            hookSplashed = false;
            hookX = 0;
            hookY = waterLineY + (riderAnchorY + riderOffset + 6) * 2 + deckHeight / 2;
            hookVelX = 0;
            hookVelY = 0;
            hookSubX = 0;
            hookSubY = 0;
            hookFrame = 0;
            hookHits = 0;
        }
        setGameState(19);
    }

    /**
     * Aiming: specials 16 and 17 run until they end themselves; other items charge (or swing)
     * while fire is held and are thrown (or swung) when it is let go.
     */
    static void updateAim() {
        int slot = activeSlot;
        if (slot == 16 || slot == 17 || isKeyHeld(aimKey) && !attackLocked) {
            GameLogic.updateActiveItem();
            return;
        }
        int unit = GameLogic.scaleFactor / GameLogic.scaleDivisor;
        int handX = playerX + riderAnchorX * unit + GameMidlet.spriteInfo[30 * 12 + 4] / 2;
        if (slot >= 10 && slot <= 12) {
            // the hit lands under the crosshair
            hitBirds(handX + screenWidth / 2 * charge / swingRange);
            attackTimer = 1;
        } else {
            int handY = waterLineY + (riderAnchorY + riderOffset) * unit + deckHeight / 2 + 8;
            byte throwDirection = (byte) (aimSide == 1 ? charge : -charge);
            short x = (short) ((handX + mapWidth) % mapWidth);
            GameLogic.throwItem((byte) slot, throwDirection, x, (short) handY);
            itemCounts[slot]--;
            shootTimer = 4 * timeScale;
            if (slot >= 13) {
                hitDelay = (short) (6 * timeScale);
            }
            if (itemCounts[slot] <= 0) {
                byte next = GameLogic.firstActiveIndex();
                for (int i = 13; i < 21 && (next > 20 || itemCounts[next] <= 0); i++) {
                    next = (byte) i;
                }
                if (itemCounts[next] > 0) {
                    activeSlot = next;
                }
            }
        }
        if (tutorialStep > 0) {
            tutorialRelease(slot);
        }
        charge = 0;
        setGameState(16);
    }

    /** Hits the birds within half a bird and 8 px of world x (a swing's crosshair, a throw). */
    static void hitBirds(int x) {
        int reach = GameMidlet.spriteInfo[birdSprite * 12 + 4] / 2 + 8;
        GameLogic.hitBirdsInRange((x % mapWidth + mapWidth) % mapWidth, (short) reach);
    }

    /**
     * The play frame, back to front: sky and clouds, horizon and rival, sea, sea floor, fish,
     * thrown items, waves, boat (not in the bonus game, whose player is the bird drawBirds
     * draws), near waves, birds, HUD, and an achievement notice.
     */
    static void drawPlay(Graphics g) {
        short[] info = GameMidlet.spriteInfo;
        GameMidlet.setViewport(g, 0, 0, screenWidth, height);
        g.setColor(SKY_COLOUR);
        g.fillRect(0, 0, screenWidth, height);
        int parallax = cameraX * trackLength / mapWidth;
        for (int i = 0; i < cloudCount; i++) {
            int x = ((clouds[i][0] - parallax) % trackLength + trackLength) % trackLength;
            if (x > screenWidth) {
                x -= trackLength;
            }
            GameMidlet.drawSprite(g, x, clouds[i][2], firstCloudSprite + clouds[i][4], 0);
        }
        ScreenPainter.drawTrackTiles(g, horizonY - trackTileHeight, parallax, trackTileWidth, 0);
        ScreenPainter.drawRival(g);
        ScreenPainter.drawFillBand(g, horizonY, height - horizonY);
        ScreenPainter.drawBackWaves(g, parallax, horizonY - backWaveHeight / 2,
                Math.max(1, (int) backWaveWidth));
        ScreenPainter.drawMiddleWaves(g, (parallax + cameraX) / 2, (horizonY + surfaceY) / 2,
                Math.max(1, (int) middleWaveWidth));
        tileScroll = cameraX % tileWidth;
        ScreenPainter.drawTerrain(g, cameraX);
        ScreenPainter.drawFish(g);
        ScreenPainter.drawThrown(g);
        // surface waves and splashes
        g.setColor(0xBFE4F4);
        for (int i = 0; i < 100; i++) {
            if (waves[i][3] > 0) {
                int x = wrapToScreen(waves[i][0] - cameraX);
                int h = waves[i][3] * GameLogic.scaleFactor / GameLogic.scaleDivisor;
                g.fillArc(x, surfaceY - h, info[63 * 12 + 4], 2 * h, 0, 180);
            }
        }
        for (int i = 0; i < 10; i++) {
            if (splashes[i][1] != 0) {
                int x = wrapToScreen(splashes[i][0] - cameraX) - info[69 * 12 + 4] / 2;
                GameMidlet.drawSprite(g, x, surfaceY - info[69 * 12 + 5], 69, 0);
            }
        }
        ScreenPainter.placeBoatOnWaves();
        if (!bonusGame) {
            ScreenPainter.drawPlayerSprite(g);
        }
        if (activeSlot == 17 && gameState == 19) {
            ScreenPainter.drawHookLine(g);
        }
        ScreenPainter.drawFrontWaves(g, cameraX, surfaceY - frontWaveHeight / 2,
                Math.max(1, (int) frontWaveWidth));
        ScreenPainter.drawBirds(g);
        if (gameState == 19) {
            ScreenPainter.drawChargeMeter(g);
        }
        ScreenPainter.drawStatusBars(g, bonus, true, true,
                campaignMode || tutorialMode || bonusGame || timedMode);
        ScreenPainter.drawBottomHud(g, true);
        ScreenPainter.drawHotbar(g);
        if (quotaBannerPhase >= 1 && quotaBannerPhase <= 3) {
            GameMidlet.drawText(g, quotaBannerX, height / 3, "" + killCount, 99, 1 | 16, 76, 0, 0);
        }
        if (comboBannerTimer > 0) {
            GameMidlet.drawText(g, screenWidth / 2, height / 3, comboBanner, 1, 1 | 16, 3, 0xFFFF00, 0);
        }
        ScreenPainter.drawRightSoftKey(g);
        drawNotice(g);
    }

    // Tutorial (level 31)
    /** Top of the step message's text in state 21. */
    static final int MESSAGE_TOP = 56;

    /**
     * Level 31 is loaded: no step done yet, the charge range of steps 4-7, the message panel's
     * size and text style, then step 1.
     */
    static void startTutorial() {
        completedSteps = 0;
        stepDone = false;
        stepDelay = 0;
        comboTimer = 0;
        goalState = 0;
        timeLeft = 0;
        challengeType = 0;
        freeItemChoice = true;
        counterMax = swingRange;
        panelWidth = screenWidth - 32;
        panelHeight = 4 * (GameMidlet.fontHeight(2) + 1);
        // centred, body font, black
        panelStyle = new int[] {1, 0, 0, 2, 0, 0, 0};
        openStep(1);
    }

    /**
     * Opens step n: the permissions a step took away are given back (steps take them away in
     * showStepMessage and never give all of them back), the chest of step 19 holds the special item
     * that step 21 selects, then the step's own set-up and message (state 21).
     */
    static void openStep(int n) {
        tutorialStep = n;
        allowMove = true;
        allowTurn = true;
        allowAim = true;
        allowPickup = true;
        allowItemChoice = true;
        allowFire = true;
        allowSideFire = true;
        if (n == 19) {
            if (chests[0][2] == 0) {
                GameLogic.spawnChest();
            }
            if (chests[0][2] == 1 || chests[0][2] == 2) {
                chests[0][3] = 1000 + 13;
            }
        }
        if (n == 21 && itemCounts[13] <= 0) {
            itemCounts[13] = 1;
        }
        releaseEvent = 0;
        GameLogic.showStepMessage((short) n, false);
    }

    /**
     * One tutorial frame after the play frame: the step timer, then the step's goal test, the
     * reminder when the message's time runs out, or, once the goal is met and its delay is over,
     * the next step. Step 24 ends the guide: back to the main menu, or on into the campaign.
     */
    static void updateTutorial() {
        if (timeLeft > 0) {
            timeLeft--;
        }
        if (!stepDone) {
            GameLogic.checkStepGoal((short) tutorialStep);
            if (tutorialStep == 0 || !tutorialMode) {
                tutorialStep = 0;
                if (gameState == 16 || gameState == 19) {
                    setGameState(4);
                }
                return;
            }
            if (!stepDone && panelDelay > 0 && gameState == 16 && --panelDelay == 0) {
                GameLogic.showStepMessage((short) tutorialStep, true);
            }
        } else if (stepDelay > 0) {
            stepDelay--;
        } else if (gameState == 16) {
            openStep(completedSteps + 1);
        }
        releaseEvent = 0;
    }

    /** State 21: the message stays at least panelTimer frames. */
    static void updateTutorialMessage() {
        if (panelTimer > 0) {
            panelTimer--;
        }
    }

    /** A key in state 21: the right soft key pauses, any other goes on playing. */
    static void keyPressedInTutorialMessage(int key) {
        if (key == KEY_RIGHT_SOFT) {
            GameMidlet.canvas.pause();
        } else if (panelTimer == 0) {
            setGameState(16);
        }
    }

    /**
     * False for a key the current step takes away: steering (allowMove), turning round
     * (allowTurn), choosing the item (freeItemChoice, allowItemChoice), fire (allowAim, allowFire),
     * the aimed throws of keypad 1 and 3 (allowAim, allowSideFire).
     */
    static boolean tutorialAllows(int key) {
        switch (key) {
            case KEY_LEFT:
            case KEY_RIGHT:
                return allowMove && (allowTurn || (key == KEY_RIGHT) == (direction == 1));
            case KEY_UP:
            case KEY_DOWN:
                return freeItemChoice && allowItemChoice;
            case KEY_FIRE:
                return allowAim && allowFire;
            case KEY_FIRE_LEFT:
            case KEY_FIRE_RIGHT:
                return allowAim && allowSideFire;
        }
        return true;
    }

    /**
     * A throw or swing of item slot has left the hand: the fire event the step goals test, the
     * charge it had (steps 4-7), the side it went to (the left and right targets of steps
     * 15-17), and the special item used (step 22).
     */
    static void tutorialRelease(int slot) {
        releaseEvent = 1;
        if (tutorialStep >= 4 && tutorialStep <= 7) {
            stepValue = charge;
        }
        if (tutorialStep >= 15 && tutorialStep <= 17) {
            if (aimSide == 0) {
                leftTargetPending = false;
            } else {
                rightTargetPending = false;
            }
        }
        if (tutorialStep == 22 && slot == 13) {
            goalState = 1;
        }
    }

    /**
     * The tutorial over the play frame: in state 21 the step's message in a box, then the keys
     * the step asks for, its counter and its targets (ScreenPainter.drawTutorialKeys).
     */
    static void drawTutorial(Graphics g) {
        int keysTop = height * 170 / 320;
        if (gameState == 21 && panel != null) {
            int textHeight = Math.min(panelHeight, ((int[]) panel[0])[12]);
            int x = (screenWidth - panelWidth) / 2;
            ScreenPainter.drawTiledBox(g, 123, x - 8, MESSAGE_TOP - 8, panelWidth + 16,
                    textHeight + 16);
            ScreenPainter.drawTextLayout(g, panel, x, MESSAGE_TOP, 0);
            keysTop = Math.max(keysTop, MESSAGE_TOP + textHeight + 16);
        }
        ScreenPainter.drawTutorialKeys(g, (short) tutorialStep, (short) gameState, (short) keysTop);
    }

    /** A world x distance from the camera brought into -mapWidth/2..mapWidth/2. */
    static int wrapToScreen(int x) {
        if (x > mapWidth / 2) {
            x -= mapWidth;
        }
        if (x < -mapWidth / 2) {
            x += mapWidth;
        }
        return x;
    }

    // Campaign: stage start, story lines, boat choice, shop and stage results
    /** States of the campaign screens before a stage: story lines, boat choice and shop. */
    static final int STATE_STORY = 129, STATE_BOATS = 130, STATE_SHOP = 131;
    /** The seven boats of the boat choice (record slot 0..6) as boat selections. */
    static final byte[] BOAT_SELECTIONS = {0, 2, 3, 4, 6, 7, 8};
    /** Islands of the campaign and stages on each. */
    static final int ISLANDS = 6, STAGES = 5;
    /** Price of items 1..20 (packs of items 1..9 are free supplies: only cargo limits them). */
    static final short[] ITEM_PRICES = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 100, 150, 250, 120, 150,
        200, 180, 220, 250, 280, 300};
    /** Cargo weight of items 1..20, per pack for items 1..9 and per unit for the others. */
    static final short[] ITEM_WEIGHTS = {0, 4, 6, 8, 4, 6, 8, 5, 7, 9, 5, 6, 8, 5, 5, 6, 6, 7, 7,
        8, 8};
    /** String ids of the campaign screens' own texts (MAIN_LARGE 400..). */
    static final int TEXT_SHOP = 65936, TEXT_MONEY = 65937, TEXT_CARGO = 65938,
            TEXT_SPEED = 65939, TEXT_ACTIONS = 65940, TEXT_PRICE = 65944, TEXT_OWNED = 65945,
            TEXT_RIVAL = 65946, TEXT_TOTAL = 65947, TEXT_STAGE = 65948, TEXT_LOCKED_HINT = 65949,
            TEXT_ISLAND_INTRO = 65956, TEXT_STAGE_LINE = 65966;
    /** Outcome codes (finishStage) offered on the result screen, and the one selected. */
    static int[] resultOptions;
    static int resultCursor;
    /** Title index (showResultPanels) of the result screen. */
    static int resultTitle;
    /** The stage just won finished its island, or the whole campaign. */
    static boolean islandDone, campaignDone;
    /** Island (1-based) and stage of the round just played. */
    static int playedWorld, playedStage;
    /** Top of the shop's item bar. */
    static int shopBarY;
    /** Boat choice cursor: record slot 0..6. */
    static int boatCursor;
    /** Slide-in of the browse screens (campaign screens and the gallery), 0..100 percent. */
    static int screenSlide;
    /** Top banners' bottom edge and bottom banners' height on the browse screens. */
    static int bannerBottom, footerHeight;
    /** Styles of the campaign screens' figures, entry names, shop title and story lines. */
    static int[] figureStyle = {0, 0, 0, 2, 0, 0, 0}, nameStyle = {0, 0, 0, 1, 3, 0xFFFF00, 0},
            shopTitleStyle = {3, 0, 0, 1, 3, 0xFFFFFF, 0}, storyStyle = {1, 0, 0, 2, 0, 0, 0};

    static {
        slotOrder = new byte[] {0, 0, 1, 2, 3, 3, 4, 5, 6};
        // story texts: ids 2..7 open islands 1..6, ids 29..58 brief levels 1..30; one line each
        levelTexts = new byte[78][];
        textOffsets = new int[78];
        for (int row = 0; row < levelTexts.length; row++) {
            levelTexts[row] = new byte[] {1, 0, 64, 0};
        }
        for (int w = 0; w < ISLANDS; w++) {
            textOffsets[1 + w] = TEXT_ISLAND_INTRO + w;
        }
        for (int lv = 0; lv < ISLANDS * STAGES; lv++) {
            textOffsets[28 + lv] = TEXT_STAGE_LINE + lv;
        }
    }

    /**
     * State 128 in the campaign: a new campaign from island 1 (newCampaign, saved at once so
     * that it replaces the old save) or the loaded save, then its stage starts.
     */
    static void startCampaign() {
        if (newCampaign) {
            currentWorld = 1;
            currentStage = 1;
            campaignMoney = 0;
            campaignTime = 0;
            campaignSaved = 1;
        }
        if (currentWorld < 1 || currentWorld > ISLANDS) {
            currentWorld = 1;
        }
        if (currentStage < 1 || currentStage > STAGES) {
            currentStage = 1;
        }
        if (islandReached < currentWorld) {
            islandReached = (short) currentWorld;
        }
        if (unlockedBoats < 1) {
            unlockedBoats = 1;
        }
        buildIslandTable();
        replayMode = false;
        selectedIsland = currentWorld - 1;
        campaignLevel = (byte) ((currentWorld - 1) * STAGES + currentStage);
        if (newCampaign) {
            GameLogic.saveProgress();
        }
        startStage();
    }

    /** Islands reached so far are available (1), those left behind done (2), the others 0. */
    static void buildIslandTable() {
        islandTable = new int[ISLANDS][3];
        for (int i = 0; i < ISLANDS; i++) {
            islandTable[i][0] = i + 1;
            islandTable[i][2] = i + 1 < islandReached ? 2 : i + 1 == islandReached ? 1 : 0;
        }
    }

    /**
     * States 80 (replay) and 96 (next stage), and the campaign start: level campaignLevel gets a new
     * hand with the basic swing tool, then the story lines, the boat choice and the shop.
     */
    static void startStage() {
        level = campaignLevel;
        resultOptions = null;
        GameLogic.allocFishTypes();
        GameLogic.initHand();
        GameLogic.initShop();
        GameLogic.initLevelTable();
        itemCounts[10] = 1;
        slotLimit = Math.min(BOAT_SELECTIONS.length, Math.max(1, (int) unlockedBoats));
        setGameState(STATE_STORY);
    }

    /**
     * On the loading DialogState's thread: the images of the browse screens, the boats and the
     * item bar, the layout of the campaign screens, then the stage's story lines.
     */
    static void loadCampaignScreens() {
        GameLogic.markBrowseSprites();
        GameLogic.markPlaySprites();
        for (int i = 0; i < BOAT_SELECTIONS.length; i++) {
            GameLogic.markBoatSprites(BOAT_SELECTIONS[i]);
        }
        loadImagesAndStyles();
        short[] info = GameMidlet.spriteInfo;
        int u = ScreenPainter.uiUnit / ScreenPainter.uiDivisor;
        padding = 2 * u;
        bannerBottom = info[216 * 12 + 5] + 4 * u;
        footerHeight = info[221 * 12 + 5] + 2 * u;
        labelX = 2 * u;
        labelHeight = GameMidlet.fontHeight(1) + 2 * u;
        labelY = bannerBottom - labelHeight - 2 * u;
        labelWidth = screenWidth - 32 * u - labelX;
        titlePanelWidth = labelWidth;
        titlePanelHeight = labelHeight;
        messagePanelWidth = screenWidth - 8 * u;
        messagePanelHeight = GameMidlet.fontHeight(2) + 2 * u;
        bottomPanelX = 4 * u;
        bottomPanelWidth = screenWidth - 8 * u;
        dialogWidth = screenWidth - 12 * u;
        dialogHeight = 3 * (GameMidlet.fontHeight(2) + 1);
        dialogStyle = storyStyle;
        visibleSlots = Math.max(1, (screenWidth - 2 * info[193 * 12 + 4]) / info[122 * 12 + 4]);
        startStory();
        clearPressedKeys();
        resetKeys();
    }

    /** State 129: the first story line; a new island opens with its own line first. */
    static void startStory() {
        if (currentStage == 1 && !replayMode) {
            dialogSequence = new byte[] {(byte) (1 + currentWorld), (byte) (28 + level)};
        } else {
            dialogSequence = new byte[] {(byte) (28 + level)};
        }
        dialogCount = dialogSequence.length;
        GameLogic.startDialog();
        screenSlide = 0;
    }

    /** The bottom panel of the browse screens (bottomPanel) starts at y top. */
    static void placePanel(int top) {
        int u = ScreenPainter.uiUnit / ScreenPainter.uiDivisor;
        bottomPanelY = top;
        bottomPanelHeight = height - footerHeight - top - 4 * u;
    }

    /** State 130: the boat choice opens on the boat of the last stage. */
    static void startBoatChoice() {
        placePanel(height * 3 / 5);
        boatCursor = Math.min(slotOrder[boatSelection], slotLimit - 1);
        showBoat();
        screenSlide = 0;
    }

    /** The label (name, or locked) and the figures of the boat under the cursor. */
    static void showBoat() {
        GameLogic.buildBoatLabel(boatCursor);
        bottomPanel = ScreenPainter.createTextLayout(bottomPanelWidth, bottomPanelHeight, 0, 193, 0);
        if (boatCursor < slotLimit) {
            int type = boatTypes[BOAT_SELECTIONS[boatCursor] + 1];
            addFigure(TEXT_SPEED, 400 + boatStats[type * 3] * 5);
            addFigure(TEXT_CARGO, boatStats[type * 3 + 1]);
        } else {
            ScreenPainter.addTextItem(bottomPanel, GameMidlet.getString(TEXT_LOCKED_HINT),
                    figureStyle);
        }
    }

    /** Adds a line "label: value" to the panel the browse screen shows at its bottom. */
    static void addFigure(int textId, int value) {
        ScreenPainter.addTextItem(bottomPanel, GameMidlet.getString(textId) + ": " + value,
                figureStyle);
    }

    /**
     * State 131: the shop of this level's stock for the chosen boat's cargo, with the money
     * carried from the stages before.
     */
    static void startShop() {
        GameLogic.loadShopStock(level);
        GameLogic.loadBoatStats((short) (boatSelection + 1));
        System.arraycopy(ITEM_PRICES, 0, itemPrices, 0, ITEM_PRICES.length);
        System.arraycopy(ITEM_WEIGHTS, 0, itemWeights, 0, ITEM_WEIGHTS.length);
        resetShopState();
        GameLogic.buildShopList();
        scrollableBar = shopListSize > visibleSlots;
        int u = ScreenPainter.uiUnit / ScreenPainter.uiDivisor;
        shopBarY = bannerBottom + 2 * GameMidlet.fontHeight(1) + 14 * u;
        placePanel(shopBarY + GameMidlet.spriteInfo[122 * 12 + 5] + 2 * u);
        bonus = campaignMoney;
        labelPanel = ScreenPainter.createTextLayout(labelWidth, labelHeight, 5, 0, 0);
        ScreenPainter.addTextItem(labelPanel, " " + GameMidlet.getString(TEXT_SHOP) + " ",
                shopTitleStyle);
        screenSlide = 0;
        showShopEntry();
    }

    /** Pack size of a bought item: whole packs for items 1..9, single units for the others. */
    static int packSize(int item) {
        return item >= 7 && item <= 9 ? 5 : item >= 4 && item <= 9 ? 8 : item <= 3 ? 10 : 1;
    }

    /** True when item (1..20) is in stock, fits the cargo and the money covers its price. */
    static boolean canBuy(int item) {
        return (shopStock[item - 1] & 31) > 0 && itemWeights[item] + currentWeight <= cargoCapacity
                && bonus >= itemPrices[item] && purchaseStackSize < purchaseStack.length;
    }

    /** Buys one pack (or unit) of item, as autoBuySupplies does, and records it for undo. */
    static void buyItem(int item) {
        if (!canBuy(item)) {
            return;
        }
        int count = packSize(item);
        bonus -= itemPrices[item];
        itemCounts[item] += count;
        currentWeight += itemWeights[item];
        shopStock[item - 1]--;
        changeInventory(item, count);
        GameLogic.pushStack((byte) item);
    }

    /** Gives the last purchase back: its count, cargo, stock and price. */
    static void undoPurchase() {
        if (purchaseStackSize <= 0) {
            return;
        }
        int item = GameLogic.popStack();
        int count = packSize(item);
        bonus += itemPrices[item];
        itemCounts[item] -= count;
        currentWeight -= itemWeights[item];
        shopStock[item - 1]++;
        changeInventory(item, -count);
    }

    /** Adds count (or takes it away) to the inventory entry of item (id + 256 * count). */
    static void changeInventory(int item, int count) {
        int slot = inventoryCount;
        for (int i = 0; i < inventoryCount; i++) {
            if (inventory[i] % 256 == item) {
                slot = i;
            }
        }
        if (slot == inventoryCount) {
            inventory[inventoryCount++] = (short) (item + 256 * count);
        } else if (inventory[slot] / 256 + count > 0) {
            inventory[slot] += (short) (256 * count);
        } else {
            inventoryCount--;
            System.arraycopy(inventory, slot + 1, inventory, slot, inventoryCount - slot);
        }
    }

    /**
     * Auto-buy fills the cargo with supplies and one of each affordable item per round; what
     * the money does not cover (it spends from a budget of its own) is given back.
     */
    static void autoBuy() {
        GameLogic.autoBuySupplies();
        while (bonus < 0 && purchaseStackSize > 0) {
            undoPurchase();
        }
    }

    /**
     * The availability of the shop's four actions (undo, auto-buy, start, change boat) and the
     * panel of the entry under the cursor: name, description, price, weight and count.
     */
    static void showShopEntry() {
        undoCount = purchaseStackSize;
        boatChangeLock = purchaseStackSize;
        buyableCount = 0;
        for (int i = 0; i < shopListSize; i++) {
            if (shopList[i] <= 20 && canBuy(shopList[i])) {
                buyableCount++;
            }
        }
        int id = shopList[shopSelection[0]];
        bottomPanel = ScreenPainter.createTextLayout(bottomPanelWidth, bottomPanelHeight, 0, 193, 0);
        if (id <= 20) {
            ScreenPainter.addTextItem(bottomPanel, GameMidlet.getString(142 + id), nameStyle);
            ScreenPainter.addTextItem(bottomPanel, GameMidlet.getString(TEXT_PRICE) + ": "
                    + itemPrices[id] + "   " + GameMidlet.getString(TEXT_CARGO) + ": "
                    + itemWeights[id] + "   " + GameMidlet.getString(TEXT_OWNED) + ": "
                    + itemCounts[id], nameStyle);
            ScreenPainter.addTextItem(bottomPanel, GameMidlet.getString(121 + id), figureStyle);
        } else {
            ScreenPainter.addTextItem(bottomPanel, GameMidlet.getString(TEXT_ACTIONS + id - 40),
                    nameStyle);
        }
    }

    /** Fire on a shop entry: buy the item, or undo, auto-buy, start or change the boat. */
    static void useShopEntry() {
        int id = shopList[shopSelection[0]];
        if (id <= 20) {
            buyItem(id);
        } else if (id == 40) {
            undoPurchase();
        } else if (id == 41) {
            autoBuy();
        } else if (id == 42) {
            leaveShop();
            return;
        } else if (id == 43 && boatChangeLock == 0) {
            setGameState(STATE_BOATS);
            return;
        }
        showShopEntry();
    }

    /**
     * The stage starts with what was bought; the money left is carried, and the images of the
     * boats not chosen are let go when the level loads.
     */
    static void leaveShop() {
        campaignMoney = bonus;
        for (int i = 144; i < 154; i++) {
            GameMidlet.spriteInfo[i * 12 + 11] = 0;
        }
        GameLogic.markBoatSprites(boatSelection);
        setGameState(17);
    }

    /**
     * State 48: the round is over. In the campaign the stage's result is settled once (the
     * state is entered again after a pause) and the result screen shows; otherwise back to the
     * main menu, as GameLogic.returnToMenu does.
     */
    static void endRound() {
        if (!campaignMode) {
            GameLogic.returnToMenu();
            setGameState(4);
            return;
        }
        if (resultOptions == null) {
            settleStage();
        }
        screenSlide = 0;
    }

    /**
     * Records the round, moves a won campaign on by one stage (a new island unlocks a boat),
     * saves, and lists the choices finishStage offers: next stage and replays after a win or a
     * bonus round, this stage again or the island from stage 1 after a loss.
     */
    static void settleStage() {
        placePanel(height * 3 / 5);
        boolean won = roundState == 4;
        playedWorld = currentWorld;
        playedStage = currentStage;
        if (replayMode) {
            playedWorld = (campaignLevel - 1) / STAGES + 1;
            playedStage = (campaignLevel - 1) % STAGES + 1;
        }
        if (campaignLevel >= 1 && campaignLevel <= 30 && bonus > stageRecords[campaignLevel - 1]) {
            stageRecords[campaignLevel - 1] = bonus;
        }
        islandDone = false;
        campaignDone = false;
        if (!replayMode) {
            campaignMoney += bonus;
            campaignTime += elapsedTime / (10 * timeScale);
            if (won) {
                currentStage++;
                if (currentStage > STAGES) {
                    islandDone = true;
                    currentStage = 1;
                    currentWorld++;
                    if (currentWorld > islandReached) {
                        islandReached = (short) currentWorld;
                        unlockedBoats = (short) Math.min(BOAT_SELECTIONS.length, unlockedBoats + 1);
                    }
                    if (currentWorld > ISLANDS) {
                        campaignDone = true;
                        if (achievementState[13][0] == 0) {
                            GameLogic.unlockAchievement(13);
                        }
                        currentWorld = 1;
                        campaignSaved = 0;
                    }
                }
            }
        }
        buildIslandTable();
        int[] options = new int[1 + STAGES];
        int count = 0;
        if (won || replayMode) {
            resultTitle = won ? 1 : 2;
            options[count++] = 2;
            for (int s = 1; s <= (replayMode ? STAGES : playedStage) && !campaignDone; s++) {
                options[count++] = 11 + s;
            }
        } else {
            resultTitle = 2;
            options[count++] = 1;
            if (currentStage > 1) {
                options[count++] = 8;
            }
        }
        resultOptions = new int[count];
        System.arraycopy(options, 0, resultOptions, 0, count);
        resultCursor = 0;
        GameLogic.saveProgress();
        GameMidlet.stopAllTracks();
        musicTrack = 1;
        GameMidlet.playTrack(1);
        showResult();
    }

    /** The result panels for the choice under the cursor, and the round's figures. */
    static void showResult() {
        int option = resultOptions[resultCursor];
        GameLogic.showResultPanels(resultTitle, option == 2 && islandDone ? 3 : option);
        labelPanel = titlePanel;
        bottomPanel = ScreenPainter.createTextLayout(bottomPanelWidth, bottomPanelHeight, 0, 193, 0);
        addFigure(TEXT_MONEY, bonus);
        addFigure(TEXT_RIVAL, rivalScore);
        if (!replayMode) {
            addFigure(TEXT_TOTAL, campaignMoney);
        }
    }

    /**
     * Fire on the result screen: finishStage applies the choice (80 replays a stage, 96 goes on
     * after its resets) and the campaign is saved as it now stands; after the last island the
     * campaign ends in the main menu.
     */
    static void confirmResult() {
        int option = resultOptions[resultCursor];
        if (option == 2 && campaignDone) {
            GameLogic.returnToMenu();
            setGameState(4);
            return;
        }
        stageOutcome = option;
        restartRequested = option == 1 || option == 8;
        continueRequested = option == 2;
        selectedIsland = option >= 12 ? playedWorld - 1 : currentWorld - 1;
        GameLogic.finishStage();
        GameLogic.saveProgress();
    }

    /** One frame of a campaign screen: the slide-in and the pressed arrows' highlights. */
    static void updateCampaignScreen() {
        if (screenSlide < 100) {
            screenSlide = Math.min(100, screenSlide + 20);
        }
        if (leftPressTimer > 0) {
            leftPressTimer--;
        }
        if (rightPressTimer > 0) {
            rightPressTimer--;
        }
    }

    /**
     * Keys on the campaign screens: left and right browse (boats, shop entries, result
     * choices), fire or the left soft key chooses, the right soft key steps back.
     */
    static void keyPressedInCampaign(int key) {
        boolean choose = key == KEY_FIRE || key == KEY_LEFT_SOFT;
        int step = key == KEY_LEFT ? -1 : key == KEY_RIGHT ? 1 : 0;
        if (step < 0) {
            leftPressTimer = 2 * timeScale;
        } else if (step > 0) {
            rightPressTimer = 2 * timeScale;
        }
        if ((key == KEY_UP || key == KEY_DOWN) && bottomPanel != null) {
            ScreenPainter.scrollBy(bottomPanel, (key == KEY_UP ? -1 : 1) * GameMidlet.fontHeight(2));
        }
        switch (gameState) {
            case STATE_STORY:
                if (choose && !GameLogic.nextDialogLine() || key == KEY_RIGHT_SOFT) {
                    setGameState(STATE_BOATS);
                }
                break;
            case STATE_BOATS:
                if (step != 0 && boatCursor + step >= 0
                        && boatCursor + step < BOAT_SELECTIONS.length) {
                    boatCursor += step;
                    showBoat();
                } else if (choose && boatCursor < slotLimit) {
                    boatSelection = BOAT_SELECTIONS[boatCursor];
                    setGameState(STATE_SHOP);
                } else if (key == KEY_RIGHT_SOFT) {
                    GameLogic.returnToMenu();
                    setGameState(4);
                }
                break;
            case STATE_SHOP:
                if (step != 0) {
                    moveShopCursor(step);
                } else if (key == KEY_FIRE) {
                    useShopEntry();
                } else if (key == KEY_LEFT_SOFT) {
                    leaveShop();
                } else if (key == KEY_RIGHT_SOFT) {
                    if (purchaseStackSize > 0) {
                        undoPurchase();
                        showShopEntry();
                    } else {
                        setGameState(STATE_BOATS);
                    }
                }
                break;
            case 48:
                if (step != 0 && resultCursor + step >= 0
                        && resultCursor + step < resultOptions.length) {
                    resultCursor += step;
                    showResult();
                } else if (choose) {
                    confirmResult();
                } else if (key == KEY_RIGHT_SOFT) {
                    GameLogic.returnToMenu();
                    setGameState(4);
                }
                break;
        }
    }

    /** Moves the shop cursor (wrapping) and scrolls the item bar to keep it in view. */
    static void moveShopCursor(int step) {
        int at = (shopSelection[0] + step + shopListSize) % shopListSize;
        shopSelection[0] = (short) at;
        if (at < shopSelection[1]) {
            shopSelection[1] = (short) at;
        } else if (at >= shopSelection[1] + visibleSlots) {
            shopSelection[1] = (short) (at - visibleSlots + 1);
        }
        showShopEntry();
    }

    /**
     * The campaign screens over the sea-blue backdrop: the browse banners with the label and
     * arrows, then the screen's own content, the bottom panel and the soft keys.
     */
    static void drawCampaignScreen(Graphics g) {
        GameMidlet.setViewport(g, 0, 0, screenWidth, height);
        g.setColor(SKY_COLOUR);
        g.fillRect(0, 0, screenWidth, height);
        int u = ScreenPainter.uiUnit / ScreenPainter.uiDivisor;
        int shift = (100 - screenSlide) * screenWidth / 100;
        switch (gameState) {
            case STATE_STORY:
                ScreenPainter.drawTopBanners(g, screenSlide, -1, 0, 1, bannerBottom);
                int top = (height - dialogHeight) / 2;
                ScreenPainter.drawTiledBox(g, 123, 4 * u, top - 2 * u, screenWidth - 8 * u,
                        dialogHeight + 4 * u);
                ScreenPainter.drawTextLayout(g, dialogPanel, 6 * u + shift, top, 16 | 4);
                break;
            case STATE_BOATS:
                ScreenPainter.drawTopBanners(g, screenSlide, boatCursor, BOAT_SELECTIONS.length, 1,
                        bannerBottom);
                drawBoat(g, BOAT_SELECTIONS[boatCursor], screenWidth / 2 + shift,
                        (bannerBottom + bottomPanelY) / 2);
                ScreenPainter.drawBottomPanel(g, screenSlide, 0, -1, footerHeight, false);
                break;
            case STATE_SHOP:
                ScreenPainter.drawTopBanners(g, screenSlide, 0, 0, 1, bannerBottom);
                int y = bannerBottom + 4 * u;
                GameMidlet.drawText(g, 4 * u + shift, y, GameMidlet.getString(TEXT_MONEY) + ": "
                        + bonus, 1, 0, 0, 0, 0);
                y += GameMidlet.fontHeight(1) + 2 * u;
                String cargo = GameMidlet.getString(TEXT_CARGO) + ": " + currentWeight + "/"
                        + cargoCapacity;
                GameMidlet.drawText(g, 4 * u + shift, y, cargo, 1, 0, 0, 0, 0);
                y += GameMidlet.fontHeight(1) + 2 * u;
                ScreenPainter.drawProgressBar(g, 4 * u + shift, y, screenWidth - 12 * u,
                        currentWeight * 100 / Math.max(1, (int) cargoCapacity));
                ScreenPainter.drawItemBar(g, (short) shopBarY, shopSelection[1],
                        (short) (shopSelection[0] - shopSelection[1]));
                ScreenPainter.drawBottomPanel(g, screenSlide, 0, -1, footerHeight, false);
                break;
            case 48:
                ScreenPainter.drawTopBanners(g, screenSlide, resultCursor, resultOptions.length, 1,
                        bannerBottom);
                int middle = (bannerBottom + bottomPanelY) / 2;
                ScreenPainter.drawTextLayout(g, messagePanel, 4 * u + shift,
                        middle - messagePanelHeight / 2, 16 | 4);
                if (resultStage > 0) {
                    GameMidlet.drawText(g, screenWidth / 2 + shift, middle - messagePanelHeight,
                            GameMidlet.getString(TEXT_STAGE) + " " + resultStage, 1, 1 | 32, 3,
                            0xFFFFFF, 0);
                }
                ScreenPainter.drawBottomPanel(g, screenSlide, 0, -1, footerHeight, false);
                break;
        }
        ScreenPainter.drawLeftSoftKey(g, 0);
        ScreenPainter.drawRightSoftKey(g);
    }

    /** A boat, heading right, centred on x, y (two-part boats with their back layer). */
    static void drawBoat(Graphics g, int boat, int x, int y) {
        short[] info = GameMidlet.spriteInfo;
        int left = x - info[(144 + boat) * 12 + 4] / 2;
        int top = y - info[(144 + boat) * 12 + 5] / 2;
        if (boat == 0 || boat == 4 || boat == 8) {
            GameMidlet.drawSprite(g, left + info[(144 + boat) * 12 + 4]
                    - info[(145 + boat) * 12 + 4], top, 145 + boat, 16650 + boatFrames);
        }
        GameMidlet.drawSprite(g, left, top, 144 + boat, 16650 + boatFrames);
    }

    // Timed mode (level 32)
    /** Timed mode: money per level-up at the start, and the clock's start and maximum seconds. */
    static final int TIMED_STEP = 500, TIMED_START = 90, TIMED_MAX = 120;

    /** Level 32's start values: the first level-up target and the clock. */
    static void startClock() {
        moneyTarget = TIMED_STEP;
        maxSeconds = TIMED_MAX;
        secondsLeft = TIMED_START;
    }

    /**
     * One frame of the timed mode: GameLogic.updateTimedMode counts the clock down (a second per 10
     * design ticks) and levels up past the target, which slides the item carousel in
     * (carouselTimer) and starts flashTimer; while that flash runs after a level-up
     * (levelUps), the carousel blinks the level-up message (string 15) in place of the item name.
     */
    static void updateTimedRun() {
        GameLogic.updateTimedMode();
        alertTimer = flashTimer;
        alertLevel = levelUps;
    }

    // Bonus game (bonusGame): the player is the bird
    /** Screen y at which the bird's drop starts (the bird's middle). */
    static int dropStartY;
    /** Frames left of the rival boat's bounce after a hit. */
    static int rivalBounce;

    /**
     * Fire in the bonus game: the bird drops sprite 83 on the rival's boat on the horizon.
     * GameLogic.updateCamera's locked view brakes the bird, lets the drop fall and pays 100 when
     * it lands on the boat (targetSprite, at targetX on the trackWidth-wide horizon layer). The bird
     * is drawn in the middle of the screen, so playerX moves there first and the locked camera
     * (centred on playerX) stays where it is.
     */
    static void dropFromBird() {
        if (lockedView) {
            return;
        }
        short[] info = GameMidlet.spriteInfo;
        int unit = ScreenPainter.uiUnit / ScreenPainter.uiDivisor;
        playerX = (short) ((cameraX + screenWidth / 2) % mapWidth);
        int parallax = cameraX * trackLength / mapWidth;
        dropX = (parallax + screenWidth / 2 + info[birdSprite * 12 + 4] / 2) % trackLength;
        dropStartX = dropX;
        dropStartY = birdCruiseY - 16 * unit + info[birdSprite * 12 + 5] / 2;
        dropLimit = horizonY - info[rivalBoatSprite * 12 + 5] / 2 - dropStartY;
        targetX = rivalPos;
        trackWidth = trackLength;
        targetSprite = rivalBoatSprite;
        dropFall = 1;
        dropVelocity = 0;
        dropRemainder = 0;
        bounceHeight = 0;
        dropY = dropStartY + dropFall;
        lockedView = true;
    }

    /**
     * One frame of the bonus game after the camera: the rival races (the right bar shows its
     * money, and the race decides the round), the drop follows dropFall and, once landed, frees
     * the bird with the free camera where the locked one was; a hit makes the rival's boat bounce.
     */
    static void updateBonusGame() {
        GameLogic.updateRival();
        targetX = rivalPos;
        if (lockedView && dropFall == 0) {
            lockedView = false;
            if (bounceHeight > 0) {
                rivalBounce = bounceHeight;
            }
            int boatWidth = GameMidlet.spriteInfo[(144 + boatSelection) * 12 + 4];
            playerX = (short) ((cameraX + (screenWidth - boatWidth) / 2) % mapWidth);
        }
        dropY = lockedView ? dropStartY + dropFall : 0;
        if (rivalBounce > 0) {
            rivalBounce--;
        }
        rivalBounceY = -rivalBounce;
    }

    // Achievements: notices in play and the gallery (state 69)
    /** Number of achievements. */
    static final int ACHIEVEMENTS = 15;
    /** Design ticks an unlock notice stays over play. */
    static final int NOTICE_TICKS = 30;
    /** Background colour of the gallery. */
    static final int GALLERY_COLOUR = 0x271E7F;
    /** Achievement whose notice is shown, -1 none. */
    static int noticeId = -1;
    /** Frames left of the notice. */
    static int noticeTimer;
    /** The notice's text panel (buildAchievementPanel(id, true)), and its width. */
    static Object[] noticePanel;
    static int noticeWidth;
    /** Entries of pendingIds already saved. */
    static int unlocksSaved;
    /** Achievement shown in the gallery. */
    static int galleryIndex;
    /** Bottom edge of the gallery's top banners. */
    static int galleryTop;
    /** Height of the gallery's bottom panel, from the bottom of the screen. */
    static int galleryPanel;

    /** Marks the achievement icons (sprites 201 locked, 202 unlocked) for loadImages. */
    static void markAchievementIcons() {
        GameMidlet.spriteInfo[201 * 12 + 11] = 1;
        GameMidlet.spriteInfo[202 * 12 + 11] = 1;
    }

    /**
     * In play: saves when an achievement has been unlocked (the save holds flags), and shows each
     * queued unlock (pendingIds) for NOTICE_TICKS, then drops it from the queue.
     */
    static void updateNotices() {
        if (pendingCount > unlocksSaved) {
            GameLogic.saveProgress();
            unlocksSaved = pendingCount;
        }
        if (noticeTimer > 0 && --noticeTimer == 0) {
            for (int i = 0; i < pendingCount; i++) {
                if (pendingIds[i] == noticeId) {
                    System.arraycopy(pendingIds, i + 1, pendingIds, i, pendingCount - i - 1);
                    pendingCount--;
                    unlocksSaved--;
                    break;
                }
            }
            noticeId = -1;
        }
        if (noticeTimer == 0 && pendingCount > 0) {
            noticeId = pendingIds[0];
            noticeWidth = screenWidth * 3 / 4;
            bottomPanelWidth = noticeWidth;
            bottomPanelHeight = height;
            GameLogic.buildAchievementPanel(noticeId, true);
            noticePanel = bottomPanel;
            int[] info = (int[]) noticePanel[0];
            info[3] = Math.min(info[12], height * 3 / 4);
            noticeTimer = NOTICE_TICKS * timeScale;
        }
    }

    /** The unlock notice: its panel in a box in the middle of the screen. */
    static void drawNotice(Graphics g) {
        if (noticeTimer == 0) {
            return;
        }
        int h = ((int[]) noticePanel[0])[3];
        int x = (screenWidth - noticeWidth) / 2;
        int y = (height - h) / 2;
        int margin = 4 * scaleFactor / scaleDivisor;
        ScreenPainter.drawTiledBox(g, 123, x - margin, y - margin, noticeWidth + 2 * margin,
                h + 2 * margin);
        ScreenPainter.drawTextLayout(g, noticePanel, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * State 69, on the DialogState's thread: the browse screen's sprites (GameLogic.markBrowseSprites)
     * and the icons, the text styles, the layout of the banners, the name label and the detail
     * panel, then the first achievement.
     */
    static void loadGallery() {
        GameLogic.markBrowseSprites();
        markAchievementIcons();
        loadImagesAndStyles();
        short[] info = GameMidlet.spriteInfo;
        int unit = scaleFactor / scaleDivisor;
        int banner = info[214 * 12 + 5];
        padding = 2 * unit;
        galleryTop = banner + 4 * unit;
        labelHeight = fonts[2].getHeight() + 1;
        labelWidth = screenWidth - 34 * unit - 4 * unit;
        labelX = 2 * unit;
        labelY = galleryTop - (banner + labelHeight) / 2;
        galleryPanel = height - galleryTop - 14 * unit;
        bottomPanelX = 4 * unit;
        bottomPanelY = height - galleryPanel + info[220 * 12 + 5] + unit;
        bottomPanelWidth = screenWidth - 2 * bottomPanelX;
        bottomPanelHeight = height - bottomPanelY - info[2 * 12 + 5] - 2 * unit;
        galleryIndex = 0;
        screenSlide = 0;
        leftPressTimer = 0;
        rightPressTimer = 0;
        upPressTimer = 0;
        downPressTimer = 0;
        showGalleryEntry();
        dialog.progress = 100;
    }

    /** Builds the name label and the detail panel of the achievement galleryIndex. */
    static void showGalleryEntry() {
        GameLogic.buildAchievementLabel(galleryIndex);
        GameLogic.buildAchievementPanel(galleryIndex, false);
    }

    /** A gallery frame: the slide-in and the pressed highlights of the arrows and buttons. */
    static void updateGallery() {
        if (screenSlide < 100) {
            screenSlide += 10;
        }
        leftPressTimer = Math.max(0, leftPressTimer - 1);
        rightPressTimer = Math.max(0, rightPressTimer - 1);
        upPressTimer = Math.max(0, upPressTimer - 1);
        downPressTimer = Math.max(0, downPressTimer - 1);
    }

    /**
     * Gallery keys: left and right browse (no wrap), up and down scroll the details, the right
     * soft key returns to the main menu.
     */
    static void keyPressedInGallery(int key) {
        int pressed = 3 * timeScale;
        if (key == KEY_LEFT && galleryIndex > 0) {
            galleryIndex--;
            leftPressTimer = pressed;
            showGalleryEntry();
        } else if (key == KEY_RIGHT && galleryIndex < ACHIEVEMENTS - 1) {
            galleryIndex++;
            rightPressTimer = pressed;
            showGalleryEntry();
        } else if (key == KEY_UP || key == KEY_DOWN) {
            int line = fonts[2].getHeight() + 1;
            ScreenPainter.scrollBy(bottomPanel, key == KEY_UP ? -line : line);
            if (key == KEY_UP) {
                upPressTimer = pressed;
            } else {
                downPressTimer = pressed;
            }
        } else if (key == KEY_RIGHT_SOFT) {
            setGameState(4);
            GameMidlet.enterScene(0);
            GameMidlet.enableStack();
        }
    }

    /**
     * The gallery: the top banners with the name and the browse arrows, the bottom panel with the
     * icon, description and status (up/down buttons when it scrolls), and the back key.
     */
    static void drawGallery(Graphics g) {
        GameMidlet.setViewport(g, 0, 0, screenWidth, height);
        g.setColor(GALLERY_COLOUR);
        g.fillRect(0, 0, screenWidth, height);
        ScreenPainter.drawTopBanners(g, screenSlide, galleryIndex, ACHIEVEMENTS, 1, galleryTop);
        int[] info = (int[]) bottomPanel[0];
        ScreenPainter.drawBottomPanel(g, screenSlide, 0, -1, galleryPanel, info[12] > info[3]);
        ScreenPainter.drawRightSoftKey(g);
    }
}
