/*
 * Drives a small three-minigame title on a full-screen canvas. One game thread loops in run(),
 * advancing a byte state machine once per frame and repainting synchronously; the states cover the
 * language and sound prompts, logo and title, menus, options, highscores, help, and the setup and
 * play of each minigame, and paint() draws from the same state. Nearly all data is static and
 * shared, and the key callbacks only raise flags that the loop consumes and clears. Positions and
 * angles use 13-bit fixed point (8192 is 1.0), with sine and cosine precomputed into tables.
 * Images are rebuilt from split PNG chunks into one shared array, and settings and scores live in
 * record stores.
 */
package com.talnedex.acl;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import com.talnedex.game.Sprite;
import com.talnedex.game.TileGrid;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GameScreen extends FullCanvas implements Runnable {

   /**
    * Byte lengths of the header, palette and transparency chunks, and of the complete PNG that
    * loadImageSet is assembling. They describe only the image set loaded most recently.
    */
   public static int ihdrLength;
   public static int plteLength;
   public static int trnsLength;
   public static int pngDataLength;

   /**
    * Chunk caches and the assembly buffer for loadImageSet. All four are allocated together on its
    * first call, at 50, 512, 256 and 1500 bytes, so every assembled frame has to fit in 1500
    * bytes.
    */
   static byte[] ihdrChunk;
   static byte[] plteChunk;
   static byte[] trnsChunk;
   static byte[] pngBuffer;
   /**
    * Shared image table of 255 slots. Loaders append at imageCount and remember the first slot of
    * each set in a *Base or *Image field. The slots from dynamicImageBase upward are nulled and
    * refilled whenever a minigame loads its own set.
    */
   static Image[] images;
   static int imageCount;

   /**
    * Scratch buffer that intToBytes fills low byte first; saveScore copies it into the score
    * record, four bytes per score.
    */
   byte[] intBytes = { (byte)0, (byte)0, (byte)0, (byte)0 };

   /**
    * True when the acllang record store had no record at startup. It keeps state -2 on the
    * language picker until a language is chosen and written.
    */
   static boolean firstRun = false;

   /**
    * The one store that openRecord opens and that readRecord, writeRecord and closeRecordStore act
    * on. Callers therefore go open, read or write, then close, and work with one store at a time.
    */
   static RecordStore recordStore;

   static Random random = new Random();

   /**
    * Input flags. keyPressed sets them to 1 and keyReleased sets them to 0, and the state that
    * acts on a flag clears it. A held key therefore triggers its action once, not on every frame.
    */
   static byte keySoftRight;

   static byte keyUp;

   static byte keyDown;

   static byte keyLeft;

   static byte keyRight;

   static byte keyAction;

   /**
    * Set by every key press and cleared by every release, even while another key is still down.
    * Screens that wait for any key clear it after reacting.
    */
   static byte anyKeyPressed;

   /**
    * Bit n is set while digit key n is down. keyPressed zeroes the mask first, so only the latest
    * digit press is recorded, and keyReleased clears that digit's bit with the matching entry of
    * digitKeyMasks.
    */
   static int digitKeyMask;

   /*
    * masks that clear the bit of one released digit key
    */
   static final int[] digitKeyMasks = {
      0xffe,   // '0'
      0xffd,   // '1'
      0xffb,   // '2'
      0xff7,   // '3'
      0xfef,   // '4'
      0xfdf,   // '5'
      0xfbf,   // '6'
      0xf7f,   // '7'
      0xeff,   // '8'
      0xdff,   // '9'
      0xbff,
      0x7ff
   };

   /**
    * Twelve bytes appended after each frame's data to close the assembled PNG. They are kept as
    * shorts so values above 127 can be written as they stand; loadImageSet casts each one to byte
    * as it copies it.
    */
   final static short[] pngEndChunk = new short[] {
      0, 0, 0, 0, // chunk length: 0
      73, 69, 78, 68, // "IEND"
      174, 66, 96, 130 // CRC
   };

   /**
    * Operands widened to long. The product in multiplyFixed and the shifted numerator in
    * divideFixed then keep their high bits before being scaled back down to int.
    */
   static long mulOperandA;

   static long mulOperandB;

   static int mulResult;

   /**
    * Sine of angle i << 7 for i from 0 to 400, in 13-bit fixed point. Callers index with phase >>
    * 7 and fold the index into 0..400 by adding or subtracting 400, the last index.
    */
   static int[] sinTable;

   /**
    * Cosine counterpart of sinTable, sampled at the same 401 angles.
    */
   static int[] cosTable;

   static GameMIDlet midlet;

   /**
    * Created by the first start() and then kept. run() never returns, so pausing only clears
    * running, and the same thread idles until the game is resumed.
    */
   volatile Thread gameThread = null;

   /**
    * Gates the frame loop. While it is false, run() sleeps in 50 ms steps without touching any
    * game state.
    */
   static boolean running = false;

   /**
    * True until the first start(); start() sets it false and nothing here sets it back. showNotify
    * can therefore only restart a loop that has already been started once.
    */
   static boolean paused = true;

   /**
    * When true, showPauseAlert stops the loop without putting an alert on screen.
    */
   static boolean alertDisabled = false;

   static ResourceLoader resourceLoader;

   static SoundPlayer sPlayer;

   /**
    * Set once state -2 has loaded the font, the soft key hint and the menu frame images. Later
    * passes through that state go straight to the language logic.
    */
   static boolean initialized = false;

   /**
    * First of 44 font images, indexed as drawText maps them: digits 0-9 at 0-9, letters A-Z at
    * 10-35 (character code minus 55), and punctuation at 36-43.
    */
   static int fontBase;

   /**
    * Duration of the previous frame in milliseconds times 8, capped at 150 ms so it never exceeds
    * 1200. Code that wants milliseconds shifts it right by 3. It is recomputed at the end of every
    * pass, so a 0 written by a state only lasts for the rest of that pass and its paint.
    */
   static int frameDelta;

   /**
    * Wall-clock start of the current frame, and the time its logic plus paint took. run() uses
    * them to pad each frame to 50 ms.
    */
   long frameStartTime;

   long frameElapsed;

   /**
    * Language names as displayed. Their first two letters are what the acllang record stores and
    * what names the string table file.
    */
   static final String[] languageNames = {
      "ENGLISH",
      "DEUTSCH"
   };

   /**
    * Raw bytes of the current language's string table, held in a fixed 4096-byte buffer.
    * findStringTable parses named tables out of it.
    */
   static byte[] stringTable;

   /**
    * Number of non-zero bytes in stringTable, which findStringTable uses as its scan limit.
    */
   static int stringLength;

   /**
    * Lines of the help table being shown. When it is null, state 14 fetches the table for
    * helpPageIndex again.
    */
   static String[] helpLines;

   /**
    * The current help page as wrapped text, with the character U+00A3 marking each line break for
    * drawText. When it is null, state 14 builds the next page.
    */
   static String helpPage;

   /**
    * Character position inside helpLines[wrapLine] where the next help page continues. wrapText
    * advances it and sets both values back to 0 once a table has been shown to its end.
    */
   static int wrapOffset;

   /** Index of the help string that wrapOffset points into. */
   static int wrapLine;

   /**
    * True when wrapText stopped because the page was full, so another key press shows more of the
    * same table.
    */
   static boolean helpHasMore;

   /**
    * Current screen or game phase; both run() and paint() switch on it. The constructor starts it
    * at -2.
    */
   static byte state;

   /**
    * State that returnToState goes back to; whichever menu opened the current screen sets it.
    */
   static byte returnState;

   /**
    * Which minigame's images occupy the slots from dynamicImageBase. Loading one game clears the
    * other two flags because it overwrites the same slots, so replaying the same game skips
    * loading.
    */
   static boolean balanceLoaded = false;

   static boolean seesawLoaded = false;

   static boolean balloonLoaded = false;

   /**
    * First image slot after the shared set built by loadGameResources. Every minigame resets
    * imageCount to this value and nulls the slots above it before loading its own images.
    */
   static int dynamicImageBase;

   static Image logoImage;

   static Image presentsImage;

   static Image titleImage;

   static Image gameLogoImage;

   /**
    * First of five menu images: the frame's left, middle and right pieces at 0 to 2, then the
    * arrows drawn left and right of the selected row at 3 and 4. Image 4 also serves as the check
    * mark.
    */
   static int menuItemBase;

   /**
    * Background tile grid for the menu, highscore, help, credits and name entry screens, filled
    * from the menumap.m3 entry. Each drawer walks next() until it returns -1 and then calls
    * reset(false).
    */
   static TileGrid tileMap;

   /**
    * Set once the first five cat frames exist. From then on the loading screen draws a progress
    * bar with a running cat instead of the wait text.
    */
   static boolean catLoaded = false;

   /**
    * Whether the player and balloons are drawn this frame. In the balloon game it flips every
    * frame while the player is stunned, which makes them blink.
    */
   static boolean blinkOn = true;

   /**
    * First cat frame. Frames 5 and above are laid out in rows of nine per facing, which drawPlayer
    * indexes as frame + facing * 9.
    */
   static int catImageBase;

   /**
    * First of the eight frames of the cat hanging from balloons, used only in the balloon game.
    */
   static int catHangImageBase;

   /**
    * The player in every minigame. Its state, param, param2 and aux fields mean different things
    * per game: jump speeds in the balance game, fall speeds in the balloon game.
    */
   static Sprite playerSprite;

   /**
    * Slots of the clock and head icons that the HUD draws beside the time and the lives.
    */
   static int hudClockImage;

   static int hudHeadImage;

   /**
    * Slot of the soft key hint image, drawn at the lower right of the help and game screens.
    */
   static int softkeyHintImage;

   static int platformImage;

   /**
    * When false, falling pieces and spike blocks are not drawn. The balance game toggles it to
    * make the pieces blink while the fire crosses the screen.
    */
   static boolean piecesVisible;

   /**
    * First of twelve piece images. A piece is drawn as image bonusImageBase + frame + param; the
    * hint screen shows the first six in its left column and the last six in its right.
    */
   static int bonusImageBase;

   /**
    * Eight piece sprites shared by all three games, of which the seesaw game uses only the first
    * four. State 0 marks a sprite as free for spawning.
    */
   static Sprite[] bonusSprites;

   /**
    * Whether the balance game's hand, rope and platform are drawn. It also enables the GET READY
    * text while the round-start delay runs.
    */
   static boolean rigVisible;

   static int handImage;

   /**
    * First of four explosion frames. Unlike most sprites, explosionSprite keeps plain pixels: the
    * burst centre in param and param2, and its top-left corner in x and y.
    */
   static int explosionBase;

   static Sprite explosionSprite;

   /**
    * First of four background tiles for the current minigame. Two tiles alternate down each of the
    * two scroll strip images.
    */
   static int tilesImageBase;

   /**
    * First of the menu background tiles. A tile value v read from tileMap is drawn as image
    * menuTilesBase + v - 4, so the drawn values start at 4.
    */
   static int menuTilesBase;

   /**
    * Image whose size places the round-start explosion at the centre of the screen.
    */
   static int bannerImage;

   /**
    * Pixel width of "GET READY!", measured once at load so paint can centre the text without
    * measuring it every frame.
    */
   static int getReadyWidth;

   /**
    * First of the two frames for the front and the back part of the fire in the balance game.
    * fireBackSprite copies fireSprite's frame so both parts animate together.
    */
   static int fireFrontBase;

   static int fireBackBase;

   static Sprite fireSprite;

   static Sprite fireBackSprite;

   /**
    * First of nine plank tiles, chosen in drawSeesawGame: tile 0 is level, 1 to 4 show a growing
    * downward slope, and 5 to 8 a growing upward slope.
    */
   static int hlineTileBase;

   static int pillarImage;

   /**
    * Two cursor arrows for name entry, drawn below and above the selected letter.
    */
   static int pointerImageBase;

   /**
    * Three balloon images; with n balloons left, images 0 to n-1 are drawn.
    */
   static int balloonImageBase;

   /**
    * Four frames drawn for popSprite, centred on its plain pixel position.
    */
   static int burstImageBase;

   static int spikeBlockImage;

   static int spikeLeftImage;

   static int spikeRightImage;

   static int spikeUpImage;

   static int spikeDownImage;

   /**
    * Fixed-point inward shift of the pulsing spikes. It bounces between 0 and the side spike's
    * width, moving in the direction of spikeDirection.
    */
   static int spikeOffset;

   static int spikeDirection = -1;

   /**
    * Frame geometry cached by drawMenu when it redraws the whole menu. The arrows, and the erase
    * pass on the selected row, use it on every frame.
    */
   static int menuLeftX;

   static int menuRightX;

   static int menuY;

   /**
    * Fixed-point slide of the selection arrows. updateMenuArrow moves it out quickly to 6 pixels
    * (49152) and back slowly to 0.
    */
   static int arrowOffset;

   static int arrowDirection;

   /**
    * Selected row of the current menu, or of the language picker in state -2.
    */
   static int menuSelection;

   /**
    * Index into languageNames of the current language; the language menu uses it to place the
    * check mark.
    */
   static int languageIndex;

   /**
    * Set by setMenu on every frame a menu state runs. drawMenu draws nothing while it is false, so
    * the frame on which a menu state is entered shows no menu.
    */
   static boolean menuActive;

   /**
    * True while drawIntroWipe opens the dark bands over the title. State 2 ignores keys until it
    * ends.
    */
   boolean introFading;

   /**
    * Letterbox transitions. transitionOut closes black bars through updateFadeOut and is cleared
    * when the bars meet; transitionIn reopens them through updateFadeIn.
    */
   boolean transitionIn;

   boolean transitionOut;

   /**
    * Band heights for the title wipe, one band per 16 pixel rows. After the wipe, element 0 is
    * reused as the letterbox bar height in fixed point.
    */
   static int[] introWipe;

   /**
    * Shared scratch values whose meaning depends on the state: the check mark position in option
    * menus, the chosen game state in the games menu, the loading cat's frame, the fire blink
    * count, the block spawn delay, the stun timer, and the name entry origin.
    */
   static int markX;

   static int markY;

   /**
    * Milliseconds until the balance game may launch its next piece.
    */
   static int bonusSpawnTimer;

   /**
    * Running state to resume from the main menu, or -1 when no game is in progress. It decides
    * whether the main menu hides its resume row.
    */
   static byte resumeState = -1;

   /**
    * Round clock, set to 2:00 when a game starts.
    */
   static int minutes;

   static int seconds;

   static int introTimer;

   /**
    * Millisecond delay with several uses: the round start, the game over screen, item spawning in
    * the balloon game, and the loading cat's frame timer.
    */
   static int pauseTimer;

   /**
    * In the balance game, the pull toward upright caused by the hand's sideways offset. In the
    * seesaw game, the plank's angular speed.
    */
   static int swingAngle;

   /**
    * Swing phase contributions from the hand's horizontal and vertical movement; updateSwing adds
    * them to swingAngle.
    */
   static int swingSpeedA;

   static int swingSpeedB;

   /**
    * Requests for paint to redraw one HUD part. paint clears each flag after drawing that part, so
    * HUD pixels are only rewritten when something changed.
    */
   static boolean hudTopDirty = false;

   static boolean hudBottomDirty = false;

   static boolean clockDirty = false;

   static boolean scoreDirty = false;

   static boolean livesDirty = false;

   /**
    * Asks the current screen's drawer to repaint its static content once; the drawer then clears
    * it.
    */
   static boolean refreshScreen = false;

   /**
    * Skill chosen in the options, 0 to 2 (the skill menu has three choices plus back). It is saved
    * in aclskill and copied to difficulty when a game starts.
    */
   static int savedSkill;

   /**
    * Skill of the running game. Each catch scores 100 * (difficulty + 1), and a higher value also
    * speeds up the swing and the block spawning.
    */
   static int difficulty;

   static int score;

   static int lives;

   /**
    * Fixed-point ends of the balance rope or the seesaw plank. In the balance game the right end
    * follows the hand (the pivot) and the left end is the platform the player stands on.
    */
   static int anchorLeftX;

   static int anchorLeftY;

   static int anchorRightX;

   static int anchorRightY;

   /**
    * Fixed-point length of the balance rope, or of the seesaw plank rounded down to whole 16-pixel
    * segments.
    */
   static int swingLength;

   /**
    * Angle of the rope or plank in sine table units; the table index is swingPhase >> 7.
    */
   static int swingPhase;

   /**
    * Two pre-tiled strip images per scrolling background: vertical 16x128 strips for the balance
    * game, horizontal 128x16 strips for the seesaw and balloon games.
    */
   static Image[] balanceScrollImages;

   static Image[] seesawScrollImages;

   /**
    * Fixed-point position of each strip, x for balance and y for the other games. Strips alternate
    * between the two images by index parity.
    */
   static int[] balanceScroll;

   static int[] seesawScroll;

   static int balanceScrollCount;

   static int seesawScrollCount;

   /**
    * Up to eight floating score labels, stored as fixed-point x,y pairs; an x of -1 marks a free
    * pair. pointPopRise holds each label's rise so far, and a non-zero pointPopBig shows ten times
    * the points.
    */
   static int[] pointPops;

   static int[] pointPopRise;

   static byte[] pointPopBig;

   /**
    * Cleared once the rope swings beyond its limits. From then on updateSwingFalling lets the rig
    * drop instead of swinging.
    */
   static boolean swingActive;

   /**
    * True while the player stands on the platform; updatePlayerState then pins the sprite to
    * anchorLeft on each frame.
    */
   static boolean playerAttached;

   /**
    * Fixed-point position of the hand that holds the rope, moved by the player's keys.
    */
   static int pivotX;

   static int pivotY;

   /**
    * Fixed-point velocities: of the hand in the balance game, and of the player in the balloon
    * game.
    */
   static int playerVelX;

   static int playerVelY;

   static int pivotVelX;

   /**
    * Index of the nearest good piece, which the automatic jump aims at.
    */
   static int targetBonus;

   /**
    * Good pieces caught since the last fire; more than five brings the next fire.
    */
   static int hitCount;

   /**
    * HUD band colour for each game, indexed by currentGame.
    */
   static final int[] pageColors = { 9554, 7929856, 6037873 };

   /**
    * Plank sensitivity, 6192 plus 4096 per skill level. Half of it is the largest tilt
    * acceleration.
    */
   static int seesawLength;

   /**
    * Allows one seesaw piece to start falling. It is cleared when a piece is launched and set
    * again when that piece lands, leaves the screen, or a round restarts.
    */
   static boolean dropReady;

   /**
    * Fixed-point pivot point of the seesaw plank, on top of its pillar.
    */
   static int centerX;

   static int centerY;

   /**
    * Angular acceleration of the plank, caused by the player's distance from the centre.
    */
   static int seesawTilt;

   /**
    * Player's place along the plank in fixed point: 0 at the left end, 4096 at the centre and 8192
    * at the right end. Outside that range the player falls off.
    */
   static int seesawPos;

   /**
    * Player's walking speed along the plank; while keys are held it stays between -256 and 256.
    */
   static int walkSpeed;

   /**
    * Slide along the plank caused by its angle, computed as swingPhase >> 6.
    */
   static int seesawAccel;

   /**
    * Number of 16-pixel plank tiles; resetSeesaw makes the plank length a whole multiple of 16.
    */
   static int segmentCount;

   /**
    * True while the player recovers from a hit. Collisions are skipped and the player blinks.
    */
   static boolean stunned;

   /**
    * Hit box of the top balloon for each balloon count. Only balloonSprites[balloonCount - 1] gets
    * a position, which drawBalloonGame writes.
    */
   static Sprite[] balloonSprites;

   static Sprite popSprite;

   static int balloonCount;

   /**
    * X offsets of each balloon from the player's left edge, with one row each for one, two and
    * three balloons.
    */
   static final int[][] balloonOffsets = { { 16 }, { 9, 18 }, { 7, 19, 13 } };

   /**
    * Screen y of the balloons. It follows the player except in free fall, where the balloons fly
    * up on their own.
    */
   static int balloonY;

   /**
    * Per-balloon sway direction (+1 or -1) and fixed-point sway offset, bounded to two pixels
    * either way.
    */
   static int[] balloonSwayDirs;

   static int[] balloonSway;

   /**
    * This frame's strip scroll step. It is also added to the fall of blocks and items so they move
    * with the background.
    */
   static int scrollSpeed;

   /**
    * Four spike blocks for the balloon game; each sprite's slot records which column it took.
    */
   static Sprite[] blockSprites;

   /**
    * Column occupancy flags across the 128-pixel screen, one per block width or per piece width;
    * non-zero means taken.
    */
   static byte[] blockSlots;

   static byte[] itemSlots;

   /**
    * Fixed-point left edge of column 0. It is half the width left over after the block columns, so
    * the columns are centred.
    */
   static int slotBaseX;

   /**
    * Count of block columns in use and of item columns in use; the item count is recounted before
    * each item spawn.
    */
   static int platformsUsed;

   static int itemsUsed;

   /**
    * Game whose table the highscore screen shows, 0 to 2.
    */
   static byte scorePage;

   /**
    * Game in play: 0 seesaw, 1 balloon, 2 balance. It picks the score table, the HUD colour, and
    * the highscore page shown after game over.
    */
   static byte currentGame;

   /**
    * Three tables of scoreRows entries, one per game, stored one game after another: entry i of
    * game g is at i + g * scoreRows.
    */
   static String[] scoreNames;

   /**
    * The three letters being entered for a new highscore.
    */
   static StringBuffer nameEntry;

   static int[] scores;

   /**
    * Row the new score takes in its game's table, or -1 when it does not qualify. drawScoreScreen
    * marks that row.
    */
   static int scoreRank;

   /**
    * Which of the three letters is being edited, and the letter shown there (0 for A up to 25 for
    * Z).
    */
   static int nameCursor;

   static int letterIndex;

   /**
    * Whether the highscore screen has loaded the scores since it was entered, and whether it must
    * redraw its table.
    */
   static boolean scoreInitialized;

   static boolean scoreTableDirty;

   /**
    * Set after game over, so the highscore screen shows only the current game's page and then goes
    * back.
    */
   static boolean singlePage;

   static int scoreRows = 8;

   static int helpPageIndex;

   static final String[] helpTables = { "intro", "helpgame1", "helpgame2", "helpgame3" };

   /**
    * Number of rows drawMenu frames, and the label index it skips (-1 for none), as set by setMenu
    * on each frame.
    */
   static int menuItemCount;

   static int menuHiddenIndex;

   /**
    * Label sets that loadStringTable fetches from the string table for the current language.
    */
   static String[] anyKeyTexts;

   static String[] mainMenuItems;

   static String[] gamesMenuItems;

   static String[] optionsMenuItems;

   static String[] skillsMenuItems;

   static String[] languageMenuItems;

   static String[] onoffMenuItems;

   static String[] creditsLines;

   static String[] waitMessages;

   static String[] highscoresTitles;

   static String[] gameOverTexts;

   static String[] hintTexts;

   static String[] audioMenuItems;

   /**
    * When true, paint only fills the screen with black.
    */
   public boolean blankScreen = false;

   /**
    * Creates the shared helpers and precomputes both trig tables. Sample i is taken at angle i <<
    * 7, the same step that callers undo with phase >> 7. State -2 makes the first frame load the
    * font and ask for a language.
    */
   public GameScreen(GameMIDlet midlet) {

      GameScreen.midlet = midlet;

      GameScreen.resourceLoader = new ResourceLoader(this);

      GameScreen.images = new Image[255];

      GameScreen.sPlayer = new SoundPlayer();

      GameScreen.sinTable = new int[401];

      GameScreen.cosTable = new int[401];

      // 401 samples at 128-unit steps cover angles 0 to 51200, just short of the 51446 period at
      // which sinFixed wraps.
      for (int i = 0; i < 401; i++) {

         GameScreen.sinTable[i] = sinFixed(i << 7);

         GameScreen.cosTable[i] = cosFixed(i << 7);
      }
      GameScreen.state = -2;
   }

   /**
    * Restarts the frame loop when the canvas becomes visible again after hideNotify stopped it.
    */
   protected final void showNotify() {

      if (!GameScreen.running && !GameScreen.paused)
         start();
   }

   /**
    * Does nothing while the loop is already running. The thread is created only on first use,
    * since run() never returns and the same thread simply resumes.
    */
   public final void start() {

      if (GameScreen.running)
         return;

      if (this.gameThread == null) {

         this.gameThread = new Thread(this);
         this.gameThread.start();
      }

      GameScreen.running = true;
      GameScreen.paused = false;
   }

   /**
    * Hiding the canvas always pauses the game.
    */
   protected final void hideNotify() {

      showPauseAlert();
   }

   /**
    * Stops the frame loop and puts a modal pause alert on screen. Once the canvas is shown again,
    * showNotify restarts the loop.
    */
   public static void showPauseAlert() {

      if (!GameScreen.running)
         return;

      GameScreen.running = false;

      if (!GameScreen.alertDisabled) {

         Alert alert = new Alert("Paused", "Paused...", null, null);

         alert.setTimeout(Alert.FOREVER);

         alert.setType(AlertType.CONFIRMATION);

         Display.getDisplay(GameScreen.midlet).setCurrent(alert);
      }
   }

   /**
    * Loads the string table for a two-letter language code from /stringtable_<name>.txt, then
    * resolves every label set the screens use. Read errors are ignored, and the lookups run anyway
    * on whatever the buffer holds.
    */
   private void loadStringTable(String filename) {

      try {

         System.out.println("loading stringtable:/stringtable_" + filename + ".txt");

         InputStream is = this.getClass().getResourceAsStream(
           "/stringtable_" + filename + ".txt");

         DataInputStream dis = new DataInputStream(is);

         // A new zero-filled buffer for each load. A file shorter than 4096 bytes leaves zeros
         // after its end, which the count below skips.
         GameScreen.stringTable = new byte[4096];

         try {

            // A file shorter than the buffer ends the read with EOFException, which is the normal
            // end here.
            dis.readFully(GameScreen.stringTable);

         } catch (EOFException eof) {
         }
         dis.close();

         GameScreen.stringLength = 0;
         // Counts non-zero bytes over the whole buffer rather than stopping at the first zero.
         for (int i = 0; i < 4096; i++) {

            if (GameScreen.stringTable[i] != '\0')
               GameScreen.stringLength++;
         }

      } catch (IOException e) {
      }
      // Each lookup finds its table by name; a name that is not found returns a one-element array
      // holding null.
      anyKeyTexts = findStringTable("anykey");
      mainMenuItems = findStringTable("mainmenu");
      gamesMenuItems = findStringTable("games");
      optionsMenuItems = findStringTable("optionsmenu");
      skillsMenuItems = findStringTable("skills");
      languageMenuItems = findStringTable("efigs");
      onoffMenuItems = findStringTable("onoff");
      creditsLines = findStringTable("credits");
      waitMessages = findStringTable("waitmsg");
      highscoresTitles = findStringTable("highscores");
      gameOverTexts = findStringTable("gameover");
      hintTexts = findStringTable("hint");
      audioMenuItems = findStringTable("audio");
   }

   /**
    * Loads the images shared by all games, and does so only in state 2, as the title hands over to
    * the menu. Cat frames, explosions, pieces, menu tiles, HUD icons, bursts and name-entry
    * pointers go into consecutive slots, followed by the menu map. It also allocates the sprites
    * and score-pop arrays the games reuse.
    */
   private static void loadGameResources() {

      if (GameScreen.state == 2) {

         GameScreen.getReadyWidth = measureText("GET READY!");

         try {
            gameLogoImage = Image.createImage("/gamelogo.png");
         } catch (IOException e) {
         }

         // Switches paint to the loading screen. loadCount is the byte total that the progress bar
         // divides totalBytes by.
         ResourceLoader.repaintEnabled = true;
         ResourceLoader.loadCount = 10340;

         // 23 cat frames. loadImageSet resets the progress count after the fifth, and the running
         // cat appears from then on.
         GameScreen.catImageBase = loadImageSet("cat", 0, 23);
         GameScreen.playerSprite = new Sprite();

         // The player's hit box is the whole frame, taken from the first cat image.
         GameScreen.playerSprite.width = images[GameScreen.catImageBase].getWidth();
         GameScreen.playerSprite.height = images[GameScreen.catImageBase].getHeight();

         GameScreen.playerSprite.boxLeft = 0;
         GameScreen.playerSprite.boxRight = images[GameScreen.catImageBase].getWidth();
         GameScreen.playerSprite.boxTop = 0;
         GameScreen.playerSprite.boxBottom = images[GameScreen.catImageBase].getHeight();

         System.out.println("loading explosions");
         explosionBase = imageCount;

         for (int i = 1; i < 5; i++) {

            // Each explo<n>.png entry is a complete PNG, so it is decoded straight from the buffer
            // without the chunk assembly that loadImageSet does.
            resourceLoader.loadEntry("explo" + i + ".png", (byte)8, true);
            GameScreen.images[imageCount] = Image.createImage(ResourceLoader.buffer, 0, ResourceLoader.resultLength);
            imageCount++;
         }
         bonusImageBase = loadImageSet("bonus", 0, 12);
         menuTilesBase = loadImageSet("tiles", 0, 4);
         resourceLoader.loadEntry("clock.png", (byte)8, true);

         hudClockImage = imageCount;
         images[imageCount] = Image.createImage(ResourceLoader.buffer, 0, ResourceLoader.resultLength);
         imageCount++;
         resourceLoader.loadEntry("head.png", (byte)8, true);

         hudHeadImage = imageCount;
         images[imageCount] = Image.createImage(ResourceLoader.buffer, 0, ResourceLoader.resultLength);
         imageCount++;

         burstImageBase = loadImageSet("explo", 0, 4);
         pointerImageBase = loadImageSet("pointers", 0, 2);

         // A 12 by 14 grid whose cell bytes come straight from menumap.m3.
         tileMap = new TileGrid(12, 14, 12, 14);

         resourceLoader.loadEntry("menumap.m3", (byte)8, true);

         // Copies exactly as many bytes as the grid has cells, so the entry must be at least that
         // long.
         System.arraycopy(ResourceLoader.buffer, 0, tileMap.tiles, 0, tileMap.tiles.length);

         // Slots from here on belong to whichever minigame is loaded.
         dynamicImageBase = imageCount;

         ResourceLoader.releaseResources(15);

         GameScreen.explosionSprite = new Sprite();

         // The piece sprites take their size and hit box from the first piece image, so every
         // piece is treated as that size.
         GameScreen.bonusSprites = new Sprite[8];

         for (int i = 0; i < 8; i++) {

            GameScreen.bonusSprites[i] = new Sprite();
            GameScreen.bonusSprites[i].width = images[bonusImageBase].getWidth();
            GameScreen.bonusSprites[i].height = images[bonusImageBase].getHeight();
            GameScreen.bonusSprites[i].boxLeft = 0;
            GameScreen.bonusSprites[i].boxRight = images[bonusImageBase].getWidth();
            GameScreen.bonusSprites[i].boxTop = 0;
            GameScreen.bonusSprites[i].boxBottom = images[bonusImageBase].getHeight();
         }
         // 16 ints hold eight x,y pairs; the two arrays after it have one entry per pair.
         GameScreen.pointPops = new int[16];

         GameScreen.pointPopBig = new byte[8];

         GameScreen.pointPopRise = new int[8];

         GameScreen.popSprite = new Sprite();
      }
      System.out.println("resources loaded");
   }

   /**
    * The game loop. While running, each pass runs the current state's logic once, repaints and
    * waits for paint to finish, and sleeps to pad the frame to about 50 ms. It then stores the
    * measured frame time, times 8, in frameDelta for the next pass. While paused it only sleeps.
    */
   public final void run() {

      // 800 is 100 ms in frameDelta units; it is used until the first frame has been measured.
      GameScreen.frameDelta = 800;

      this.frameElapsed = 0L;
      this.frameStartTime = 0L;

      while (true) {

         // While paused (running is false), the game stands still until showNotify runs it again.
         if (!GameScreen.running) {
            try {
               Thread.sleep(50);
            } catch (InterruptedException ex) {
            }
            continue;
         }

         this.frameStartTime = System.currentTimeMillis();

         switch (GameScreen.state) {

            // Startup. Loads the font and menu frame images once, then either runs the language
            // picker or, with a saved language, loads its strings and moves on to the sound
            // prompt.
            case -2: {

               if (!GameScreen.initialized) {
                  // An empty acllang store means no language has ever been chosen. Opening the
                  // store creates it, so it is closed straight away.
                  GameScreen.firstRun = !GameScreen.openRecord("acllang");
                  GameScreen.closeRecordStore();
                  System.out.println("first time:" + GameScreen.firstRun);
                  try {
                     GameScreen.titleImage = Image.createImage("/title.png");
                  } catch (IOException e) {
                  }
                  // The font loads with repaintEnabled off, so paint does not try to draw the
                  // loading screen before the font glyphs exist.
                  ResourceLoader.currentName = "/font.res";
                  ResourceLoader.repaintEnabled = false;

                  GameScreen.fontBase = loadImageSet("font", 0, 44);
                  ResourceLoader.releaseResources(15);
                  System.out.println("loading softkey hint");

                  ResourceLoader.currentName = "/gen.res";
                  resourceLoader.loadEntry("hint.png", (byte)8, true);
                  GameScreen.softkeyHintImage = GameScreen.imageCount;
                  GameScreen.images[GameScreen.imageCount] = Image.createImage(ResourceLoader.buffer,
                    0, ResourceLoader.resultLength);
                  GameScreen.imageCount++;

                  GameScreen.menuItemBase = loadImageSet("menuitem", 0, 5);

                  GameScreen.initialized = true;
                  ResourceLoader.releaseResources(0);
               }
               // Language picker. Up and down wrap around the list, and the action key saves the
               // choice.
               if (GameScreen.firstRun) {
                  if (GameScreen.keyUp != 0) { // arrow up
                     GameScreen.keyUp = 0;
                     GameScreen.menuSelection--;
                     if (GameScreen.menuSelection < 0)
                        GameScreen.menuSelection = languageNames.length - 1;
                  }
                  if (GameScreen.keyDown != 0) { // arrow down
                     GameScreen.keyDown = 0;
                     GameScreen.menuSelection++;
                     if (GameScreen.menuSelection >= languageNames.length)
                        GameScreen.menuSelection = 0;
                  }
                  if (GameScreen.keyAction != 0) {
                     GameScreen.languageIndex = GameScreen.menuSelection;
                     GameScreen.keyAction = 0;
                     openRecord("acllang");
                     // Stores only the first two letters. firstRun goes false, so the next pass
                     // reads them back through the branch below.
                     writeRecord(languageNames[menuSelection].substring(0, 2));
                     closeRecordStore();
                     GameScreen.firstRun = false;
                  }
                  break;
               }
               // Reads record 1 of acllang, the two-letter code, and loads that language's table.
               openRecord("acllang");
               String langName = new String(GameScreen.readRecord(1));
               loadStringTable(langName);
               closeRecordStore();

               // Finds the language whose name starts with the stored code; if none does,
               // languageIndex keeps its current value.
               for (int i = 0; i < languageNames.length; i++) {
                  if (languageNames[i].startsWith(langName)) {
                     GameScreen.languageIndex = i;
                     break;
                  }
               }
               GameScreen.frameDelta = 0;
               GameScreen.state = -1;
               break;
            }

            // Sound prompt. The action key turns sound on and the right soft key turns it off;
            // either choice is saved and leads to the logo.
            case -1:
               if (GameScreen.keyAction != 0) {
                  GameScreen.anyKeyPressed = 0;
                  GameScreen.keyAction = 0;
                  GameScreen.keySoftRight = 0;
                  SoundPlayer.enabled = true;
                  saveSound();
                  GameScreen.frameDelta = 0;
                  GameScreen.state = 0;
                  blankScreen = false;
               }
               if (GameScreen.keySoftRight != 0) {
                  GameScreen.anyKeyPressed = 0;
                  GameScreen.keyAction = 0;
                  GameScreen.keySoftRight = 0;
                  SoundPlayer.enabled = false;
                  saveSound();
                  GameScreen.frameDelta = 0;
                  GameScreen.state = 0;
                  blankScreen = false;
               }
               break;

            // Logo screen. The first pass, recognised by logoImage still being null, loads the
            // saved sound and skill settings and the logo images; later passes count time.
            case 0:
               if (GameScreen.logoImage == null) {

                  /* reset main menu selection */

                  GameScreen.menuSelection = 0;

                  boolean soundPresent = GameScreen.openRecord("aclsfx");
                  int soundFlag;

                  // With no stored sound setting, sound defaults to on and 1 is written.
                  if (!soundPresent) {
                     SoundPlayer.enabled = true;
                     GameScreen.writeRecord(Integer.toString(1));
                  } else {
                     // The record holds "0" or "1"; any other non-zero number also means on.
                     if ((soundFlag = Integer.parseInt(GameScreen.readRecord(1))) == 0)
                        SoundPlayer.enabled = false;
                     else
                        SoundPlayer.enabled = true;
                     System.out.println("sound:" + soundFlag);
                  }
                  GameScreen.closeRecordStore();
                  if (SoundPlayer.enabled)
                     sPlayer.playSong("/s40", -1);

                  boolean skillPresent = GameScreen.openRecord("aclskill");

                  // With no stored skill, skill 0 is written as the default.
                  if (skillPresent == false) {
                     GameScreen.savedSkill = 0;
                     GameScreen.writeRecord(Integer.toString(GameScreen.savedSkill));
                  } else {
                     GameScreen.savedSkill = Integer.parseInt(GameScreen.readRecord(1));
                  }
                  GameScreen.closeRecordStore();
                  try {
                     GameScreen.logoImage = Image.createImage("/logo.png");
                     GameScreen.presentsImage = Image.createImage("/presents.png");
                  } catch (IOException e) {

                  }
                  GameScreen.introTimer = 0;
                  GameScreen.anyKeyPressed = 0;
                  GameScreen.keySoftRight = 0;
                  GameScreen.keyAction = 0;
                  GameScreen.frameDelta = 0;
               } else {

                  // After three seconds of logo the title screen starts, with the band wipe
                  // running over the title image.
                  GameScreen.introTimer += (GameScreen.frameDelta >> 3);

                  if (GameScreen.introTimer > 3000) {

                     introFading = true;
                     GameScreen.state = 2;

                     // A value of -1 keeps the "press a key" text hidden until state 2 first
                     // counts down to -500.
                     GameScreen.introTimer = -1;
                     GameScreen.logoImage = null;
                     GameScreen.presentsImage = null;

                     try {
                        GameScreen.logoImage = Image.createImage("/copyright.png");

                     } catch (IOException e) {

                     }
                     System.gc();

                     GameScreen.anyKeyPressed = 0;
                     GameScreen.keyAction = 0;
                     GameScreen.keySoftRight = 0;
                     GameScreen.frameDelta = 0;
                  }
               }
               break;

            case 2:

               if (!introFading) {
                  // copyright screen

                  GameScreen.introTimer -= GameScreen.frameDelta >> 3;
                  // The prompt blinks: introTimer runs down from 500 to -500 and the text shows
                  // while it is not negative, so it is visible for half of each second.
                  if (GameScreen.introTimer < -500)
                     GameScreen.introTimer = 500;

                  // A key press starts closing the letterbox. Keys pressed during the title wipe
                  // are ignored, because this branch only runs after the wipe.
                  if (GameScreen.anyKeyPressed != 0 && !transitionOut) {
                     transitionOut = true;
                  }
                  // updateFadeOut clears transitionOut once the bars are closed. The inner test
                  // therefore fires once, on the frame the fade ends, and only then does loading
                  // begin.
                  if (transitionOut) {
                     updateFadeOut();

                     if (!transitionOut) {
                        transitionOut = true;
                        GameScreen.anyKeyPressed = 0;
                        GameScreen.titleImage = null;
                        GameScreen.logoImage = null;
                        System.gc();
                        // Game resources load only after the screen is fully covered and the title
                        // images have been dropped and memory collected.
                        loadGameResources();
                        // transitionIn makes the menu open the bars again.
                        returnState = 2;
                        GameScreen.state = 3;
                        transitionIn = true;
                     }
                  }
               }
               break;

            // One-frame main menu setup: resets the arrows, the selection and the menu's dirty
            // flags, then moves to state 4.
            case 3:

               System.out.println("main menu enter");

               GameScreen.livesDirty = true;
               GameScreen.refreshScreen = true;
               GameScreen.menuSelection = 0;
               GameScreen.arrowDirection = 1;
               GameScreen.arrowOffset = 0;
               GameScreen.menuActive = false;
               GameScreen.singlePage = false;

               GameScreen.playerSprite.frame = 5;

               GameScreen.explosionSprite.state = 0;
               GameScreen.explosionSprite.frame = 0;

               // With a game in progress, the cursor starts on row 1, the resume row.
               if (GameScreen.resumeState != -1) {
                  GameScreen.menuSelection = 1;
               }
               GameScreen.tileMap.reset(true);
               GameScreen.state = 4;
               break;

            // Main menu. Without a game in progress the rows are games, options, help and exit;
            // with one, a resume row sits at index 1.
            case 4: // main menu

               if (transitionIn) {
                  updateFadeIn();
                  GameScreen.livesDirty = true;
                  GameScreen.refreshScreen = true;

                  GameScreen.tileMap.reset(true);
               }
               // If the music stopped while sound is on, for example after returning from a game,
               // it restarts here.
               if (SoundPlayer.enabled && !SoundPlayer.songPlaying) {
                  sPlayer.playSong("/s40", -1);
               }
               GameScreen.scoreRank = -1;

               updateMenuArrow();

               // setMenu(1, 4) hides label 1, the row that resumes a game, when there is nothing
               // to resume.
               if (GameScreen.resumeState == -1) {
                  setMenu(1, 4);
               } else {
                  setMenu(-1, 5);
               }
               if (GameScreen.keyAction != 0) {
                  GameScreen.keyAction = 0;
                  transitionOut = false;

                  if (GameScreen.menuSelection == 0) {
                     resetMenuSelection();
                     returnState = 4;
                     GameScreen.state = 5;
                  }
                  // Resume goes straight back to the saved run state, with every HUD part flagged
                  // for redraw.
                  if (GameScreen.menuSelection == 1 && GameScreen.resumeState != -1) {
                     SoundPlayer.stopSong();
                     GameScreen.hudBottomDirty = true;
                     GameScreen.hudTopDirty = true;
                     GameScreen.livesDirty = true;
                     GameScreen.scoreDirty = true;
                     GameScreen.clockDirty = true;
                     GameScreen.playerSprite.frame = 5;
                     GameScreen.state = GameScreen.resumeState;
                     break;
                  }
                  // Options is row 1 without a resume row and row 2 with one.
                  if ((GameScreen.menuSelection == 1 && GameScreen.resumeState == -1) ||
                    (GameScreen.menuSelection == 2 && GameScreen.resumeState != -1)) {
                     GameScreen.menuSelection = 0;
                     GameScreen.refreshScreen = true;
                     GameScreen.menuItemCount = 6;
                     GameScreen.menuHiddenIndex = 0;
                     returnState = 4;
                     GameScreen.state = 6;
                     GameScreen.tileMap.reset(true);

                     GameScreen.menuActive = false;
                     GameScreen.livesDirty = true;
                     break;
                  }
                  // Without a resume row, rows 2 and 3 are shifted up by one so the help and exit
                  // tests below serve both layouts. For example, row 2 (help) becomes 3.
                  if (GameScreen.menuSelection > 1 && GameScreen.resumeState == -1) {

                     GameScreen.menuSelection++;
                  }
                  if (GameScreen.menuSelection == 3) {
                     System.out.println("to help update");
                     GameScreen.keyRight = 0;
                     GameScreen.keyLeft = 0;
                     GameScreen.keyDown = 0;
                     GameScreen.keyUp = 0;
                     GameScreen.keySoftRight = 0;
                     GameScreen.anyKeyPressed = 0;
                     GameScreen.keyAction = 0;
                     GameScreen.state = 14;
                     break;
                  }
                  if (GameScreen.menuSelection == 4) {
                     midlet.exitApp();
                  }
               }
               break;

            // Games menu. A choice stores the target init state in markX and closes the letterbox;
            // the last row acts as back.
            case 5: // games

               updateMenuArrow();

               setMenu(-1, 4);
               if (GameScreen.keyAction != 0 && !transitionOut) {
                  GameScreen.keyAction = 0;

                  // Row 0 starts the seesaw game (state 19), row 1 the balloon game (21) and row 2
                  // the balance game (16); currentGame numbers them in the same order.
                  if (GameScreen.menuSelection == 0) {

                     transitionOut = true;
                     GameScreen.markX = 19;
                     currentGame = 0;
                  }
                  if (GameScreen.menuSelection == 1) {

                     transitionOut = true;
                     GameScreen.markX = 21;
                     currentGame = 1;
                  }
                  if (GameScreen.menuSelection == 2) {

                     transitionOut = true;
                     GameScreen.markX = 16;
                     currentGame = 2;
                  }
                  // The last row is back; raising keySoftRight reuses the back path just below.
                  if (GameScreen.menuSelection == GameScreen.menuItemCount - 1) {
                     GameScreen.keySoftRight = 1;
                  }
               }
               if (GameScreen.keySoftRight != 0 && !transitionOut) {
                  GameScreen.keySoftRight = 0;

                  returnToState();
               }
               // When the bars meet, the chosen init state runs with transitionIn set, and the
               // game then opens the letterbox itself.
               if (transitionOut) {
                  updateFadeOut();
                  if (!transitionOut) {

                     GameScreen.state = (byte)GameScreen.markX;
                     transitionIn = true;
                     SoundPlayer.stopSong();
                  }
               }
               break;

            // Options menu, with label 0 hidden. Both keys hand over to state 7, which does the
            // dispatch.
            case 6: // options
               updateMenuArrow();

               setMenu(0, 6);
               if (GameScreen.keyAction != 0) {
                  GameScreen.keyAction = 0;
                  GameScreen.state = 7;
               }
               if (GameScreen.keySoftRight != 0) {
                  GameScreen.keySoftRight = 0;
                  GameScreen.state = 7;
                  // Row 5 is the back row, so the soft key selects it.
                  GameScreen.menuSelection = 5;
               }
               break;

            // Option dispatch: rows 0 to 4 go to states 8 to 12 (sound, language, difficulty,
            // highscores, credits), and row 5 goes back to the main menu.
            case 7: // premenu processing

               GameScreen.anyKeyPressed = 0;
               GameScreen.keySoftRight = 0;
               GameScreen.keyAction = 0;

               GameScreen.scoreInitialized = false;
               GameScreen.tileMap.reset(true);

               GameScreen.refreshScreen = true;
               GameScreen.livesDirty = true;

               returnState = 6;
               if (GameScreen.menuSelection < 5) {
                  GameScreen.state = (byte)(8 + GameScreen.menuSelection);
               } else {
                  GameScreen.state = 4;
                  returnState = 4;
               }
               // markX and markY are cleared so no stale check mark is drawn in the next menu.
               GameScreen.markX = 0;
               GameScreen.markY = 0;
               GameScreen.menuSelection = 0;
               GameScreen.menuActive = false;
               break;

            // Sound menu: row 0 is on, row 1 is off and row 2 is back. A change is saved at once.
            case 8: // sound options
               updateMenuArrow();

               setMenu(-1, 3);
               if (GameScreen.keyAction != 0) {
                  GameScreen.keyAction = 0;
                  if (GameScreen.menuSelection == GameScreen.menuItemCount - 1) {
                     GameScreen.keySoftRight = 1;
                  } else {
                     GameScreen.refreshScreen = true;
                     GameScreen.livesDirty = true;
                     GameScreen.tileMap.reset(true);

                     SoundPlayer.enabled = (GameScreen.menuSelection == 0);
                     saveSound();
                     if (SoundPlayer.enabled && !SoundPlayer.songPlaying)
                        sPlayer.playSong("/s40", -1);
                     if (!SoundPlayer.enabled)
                        SoundPlayer.stopSong();
                  }
               }
               if (GameScreen.keySoftRight != 0) {
                  GameScreen.keySoftRight = 0;
                  returnToState();
               }
               break;

            // Language menu: row i picks languageNames[i]. The record store is rebuilt and the
            // table reloaded, so the menu redraws in the new language at once.
            case 9: // language options
               updateMenuArrow();

               setMenu(-1, 3);
               if (GameScreen.keyAction != 0) {
                  GameScreen.keyAction = 0;
                  if (GameScreen.menuSelection == GameScreen.menuItemCount - 1) {
                     GameScreen.keySoftRight = 1;
                  } else {

                     GameScreen.languageIndex = GameScreen.menuSelection;

                     try {
                        // Deleting the store first keeps the choice as record 1, the one read at
                        // startup.
                        RecordStore.deleteRecordStore("acllang");
                     } catch (RecordStoreException e) {
                     }
                     GameScreen.openRecord("acllang");
                     GameScreen.writeRecord(languageNames[GameScreen.menuSelection].substring(0, 2));
                     GameScreen.closeRecordStore();

                     loadStringTable(languageNames[GameScreen.menuSelection].substring(0, 2));

                     GameScreen.refreshScreen = true;
                     GameScreen.livesDirty = true;
                     GameScreen.tileMap.reset(true);
                  }
               }
               if (GameScreen.keySoftRight != 0) {
                  GameScreen.keySoftRight = 0;
                  returnToState();
               }
               break;

            // Difficulty menu: rows 0 to 2 pick the skill and row 3 is back.
            case 10: // difficulty options
               updateMenuArrow();

               setMenu(-1, 4);
               if (GameScreen.keyAction != 0) {
                  GameScreen.keyAction = 0;
                  if (GameScreen.menuSelection == GameScreen.menuItemCount - 1) {
                     GameScreen.keySoftRight = 1;
                  } else {
                     GameScreen.savedSkill = GameScreen.menuSelection;

                     saveSkill();

                     GameScreen.refreshScreen = true;
                     GameScreen.livesDirty = true;
                     GameScreen.tileMap.reset(true);
                  }
               }
               if (GameScreen.keySoftRight != 0) {
                  GameScreen.keySoftRight = 0;
                  returnToState();
               }
               break;

            // Highscores. The tables load on entry, then each key turns a page. After the third
            // page, or after the only page shown following a game over, it goes back.
            case 11: // highscores

               if (!GameScreen.scoreInitialized) {
                  GameScreen.tileMap.reset(true);
                  GameScreen.scoreInitialized = true;
                  GameScreen.scoreTableDirty = true;
                  loadScores();
               }
               // Excluding the soft key here lets it go back directly, below, instead of also
               // turning a page.
               if (GameScreen.anyKeyPressed != 0 && GameScreen.keySoftRight == 0) {
                  GameScreen.anyKeyPressed = 0;
                  GameScreen.scorePage++;
                  GameScreen.scoreTableDirty = true;
                  GameScreen.tileMap.reset(true);
                  if (GameScreen.scorePage == 3 || GameScreen.singlePage) {
                     GameScreen.singlePage = false;
                     GameScreen.scorePage = 0;
                     GameScreen.keyRight = 0;
                     GameScreen.keyLeft = 0;
                     GameScreen.keyAction = 0;
                     GameScreen.anyKeyPressed = 0;
                     GameScreen.playerSprite.frame = 5;
                     returnToState();
                  }
               }
               if (GameScreen.keySoftRight != 0) {
                  GameScreen.keySoftRight = 0;
                  returnToState();
               }
               break;

            case 12:

               if (GameScreen.anyKeyPressed != 0) {

                  GameScreen.keyAction = 0;
                  GameScreen.keySoftRight = 0;
                  GameScreen.anyKeyPressed = 0;
                  returnToState();
               }
               break;

            // Highscore entry. Up and down cycle the letter at the cursor through A to Z with
            // wrap-around. Fire or right moves to the next letter; on the third letter the name is
            // saved and the table is shown.
            case 13: { // highscore entry
               boolean keyPress = false;

               if (GameScreen.keyUp != 0) { // arrow up
                  GameScreen.keyUp = 0;

                  GameScreen.letterIndex++;

                  if (GameScreen.letterIndex > 25) {
                     GameScreen.letterIndex = 0;
                  }
                  // Deleting and then inserting at the cursor keeps the buffer at exactly three
                  // letters.
                  GameScreen.nameEntry.deleteCharAt(GameScreen.nameCursor);
                  GameScreen.nameEntry.insert(GameScreen.nameCursor, (char)(GameScreen.letterIndex + 'A'));
                  keyPress = true;
               }
               if (GameScreen.keyDown != 0) { // arrow down
                  GameScreen.keyDown = 0;

                  GameScreen.letterIndex--;

                  if (GameScreen.letterIndex < 0) {
                     GameScreen.letterIndex = 25;
                  }
                  GameScreen.nameEntry.deleteCharAt(GameScreen.nameCursor);

                  GameScreen.nameEntry.insert(GameScreen.nameCursor, (char)(GameScreen.letterIndex + 'A'));
                  keyPress = true;
               }
               if (GameScreen.keyAction != 0 || GameScreen.keyRight != 0) {

                  GameScreen.keyAction = 0;
                  GameScreen.anyKeyPressed = 0;
                  GameScreen.keyRight = 0;
                  GameScreen.letterIndex = 0;

                  if (GameScreen.nameCursor < 2) {
                     GameScreen.nameCursor++;
                  } else {

                     saveScore(GameScreen.nameEntry.toString(), GameScreen.score, GameScreen.scoreRank);
                     GameScreen.tileMap.reset(true);
                     GameScreen.state = 11;
                     GameScreen.scoreInitialized = false;
                  }
                  keyPress = true;
               }

               // Left or the soft key steps back one letter, stopping at the first.
               if (GameScreen.keySoftRight != 0 || GameScreen.keyLeft != 0) {
                  GameScreen.keySoftRight = 0;
                  GameScreen.keyLeft = 0;
                  if (GameScreen.nameCursor > 0)
                     GameScreen.nameCursor--;
                  keyPress = true;
               }

               if (keyPress) {

                  // Passes tileMap.markDirty the rectangle around the three letters, built from
                  // the origin that drawNameEntry stored in markX and markY.
                  GameScreen.tileMap.markDirty(GameScreen.markX, GameScreen.markY - 32, GameScreen.markX +
                    images[GameScreen.fontBase].getWidth() * 6, GameScreen.markY +
                    images[GameScreen.fontBase].getHeight() * 3, 16);
               }
               break;
            }

            // Help. Shows the intro and the three game help tables in turn, each split into pages
            // by wrapText; the soft key leaves at once.
            case 14: // help system
               // A null page means the next page must be built; the table itself is fetched only
               // when a new table starts.
               if (GameScreen.helpPage == null) {
                  if (GameScreen.helpLines == null) {
                     GameScreen.helpLines = findStringTable(GameScreen.helpTables[GameScreen.helpPageIndex]);
                  }
                  // Each page has a 120 by 128 pixel text area. The return value says whether more
                  // of this table remains.
                  GameScreen.helpHasMore = wrapText(120, 128, GameScreen.helpLines);
                  GameScreen.refreshScreen = true;
               }
               if (GameScreen.anyKeyPressed != 0 && GameScreen.helpHasMore) {
                  GameScreen.anyKeyPressed = 0;
                  GameScreen.helpPage = null;
               }

               // Jumping past the last table makes the exit test below succeed on this frame.
               if (GameScreen.keySoftRight != 0) {
                  GameScreen.helpPageIndex = GameScreen.helpTables.length;
                  GameScreen.helpHasMore = true;
               }
               // The last page of this table has been shown, so the next key moves on to the next
               // table and clears every key flag.
               if (GameScreen.anyKeyPressed != 0 && !GameScreen.helpHasMore) {
                  GameScreen.helpPageIndex++;

                  GameScreen.keySoftRight = 0;
                  GameScreen.keyAction = 0;
                  GameScreen.keyDown = 0;
                  GameScreen.keyUp = 0;

                  GameScreen.keyRight = 0;
                  GameScreen.keyLeft = 0;

                  GameScreen.anyKeyPressed = 0;

                  GameScreen.helpLines = null;
                  GameScreen.helpPage = null;
                  GameScreen.wrapOffset = 0;
                  System.gc();
               }

               // Help is left only after the last table or on the soft key, and is reset to start
               // from the first table next time.
               if (GameScreen.helpPageIndex < GameScreen.helpTables.length && GameScreen.keySoftRight == 0) {
                  break;
               }
               GameScreen.keySoftRight = 0;
               GameScreen.helpPageIndex = 0;
               GameScreen.helpLines = null;
               GameScreen.helpPage = null;
               System.gc();
               GameScreen.wrapOffset = 0;
               GameScreen.wrapLine = 0;
               GameScreen.state = 3;
               break;

            // Balance game setup. Loads its images once, re-tiles the scroll strips, and resets
            // the clock, lives, score and pieces before the hint screen.
            case 16: { // balance init

               if (!GameScreen.balanceLoaded) {

                  GameScreen.seesawLoaded = false;
                  GameScreen.balloonLoaded = false;

                  GameScreen.imageCount = GameScreen.dynamicImageBase;
                  for (int i = GameScreen.dynamicImageBase; i < GameScreen.images.length; i++) {
                     GameScreen.images[i] = null;
                  }
                  System.gc();
                  // Strip images are created only when missing, and the seesaw strips are released
                  // first.
                  if (GameScreen.balanceScrollImages == null) {
                     GameScreen.seesawScrollImages = null;
                     System.gc();
                     GameScreen.balanceScrollImages = new Image[2];

                     GameScreen.balanceScrollImages[0] = Image.createImage(16, 128);
                     GameScreen.balanceScrollImages[1] = Image.createImage(16, 128);

                     // Ten vertical strips, each 16 pixels wide, cover 160 pixels, enough to wrap
                     // across the 128-pixel screen.
                     GameScreen.balanceScrollCount = 10;
                     if (GameScreen.balanceScroll == null)
                        GameScreen.balanceScroll = new int[GameScreen.balanceScrollCount];
                  }
                  ResourceLoader.currentName = "/balance.res";
                  ResourceLoader.repaintEnabled = true;
                  ResourceLoader.loadCount = 1394;

                  GameScreen.fireFrontBase = GameScreen.loadImageSet("firefr", 0, 2);
                  GameScreen.fireBackBase = GameScreen.loadImageSet("firebk", 0, 2);
                  GameScreen.fireSprite = new Sprite();
                  GameScreen.fireBackSprite = new Sprite();
                  GameScreen.tilesImageBase = GameScreen.loadImageSet("tiles", 0, 4);
                  GameScreen.handImage = GameScreen.loadImageSet("hand", 0, 1);
                  GameScreen.platformImage = GameScreen.loadImageSet("platform", 0, 1);
                  ResourceLoader.releaseResources(15);
                  GameScreen.balanceLoaded = true;
               }
               Graphics gBalance = GameScreen.balanceScrollImages[0].getGraphics();
               // Height / 16 + 1 is 9, so i takes 0, 2, 4, 6 and 8 and ten tiles are drawn; the
               // last falls outside the 128-pixel strip.
               for (int i = 0; i < GameScreen.balanceScrollImages[0].getHeight() / 16 + 1; i += 2) {
                  gBalance.drawImage(images[GameScreen.tilesImageBase + 0], 0, i * 16, 0);
                  gBalance.drawImage(images[GameScreen.tilesImageBase + 2], 0, (i + 1) * 16, 0);
               }
               Graphics gBalance2 = GameScreen.balanceScrollImages[1].getGraphics();
               for (int i = 0; i < GameScreen.balanceScrollImages[0].getHeight() / 16 + 1; i += 2) {
                  gBalance2.drawImage(images[GameScreen.tilesImageBase + 1], 0, i * 16, 0);
                  gBalance2.drawImage(images[GameScreen.tilesImageBase + 3], 0, (i + 1) * 16, 0);
               }

               // Strip i starts at i * 16 pixels, written in fixed point.
               for (int i = 0; i < GameScreen.balanceScrollCount; i++) {
                  GameScreen.balanceScroll[i] = i * GameScreen.balanceScrollImages[0].getWidth() << 13;
               }
               resetSwing();
               GameScreen.fireSprite.state = 0;

               // The HUD flags stay off here; the run state raises them all when the opening
               // transition ends.
               GameScreen.hudBottomDirty = GameScreen.hudTopDirty = GameScreen.livesDirty = GameScreen.scoreDirty = GameScreen.clockDirty = false;

               GameScreen.minutes = 2;
               GameScreen.seconds = 0;
               GameScreen.lives = 2;
               GameScreen.score = 0;

               for (int i = 0; i < 8; i++) {
                  GameScreen.bonusSprites[i].state = 0;
               }
               GameScreen.difficulty = GameScreen.savedSkill;

               GameScreen.frameDelta = 0;

               GameScreen.resumeState = 18;
               GameScreen.refreshScreen = true;
               // The hint screen shows next; the run state follows on a key press.
               GameScreen.state = 17;
               break;
            }

            case 17: // balance intro
               if (GameScreen.anyKeyPressed != 0) {
                  GameScreen.anyKeyPressed = 0;
                  GameScreen.state = 18;
               }
               break;

            // Balance run. Scrolls the background, moves the hand and rope, spawns pieces and the
            // fire, ticks the clock and updates the player. The round ends at 0:00 or when the
            // player runs out of lives.
            case 18: { // balance run

               if (transitionIn) {
                  updateFadeIn();
                  if (!transitionIn) {
                     GameScreen.hudBottomDirty = true;
                     GameScreen.hudTopDirty = true;
                     GameScreen.livesDirty = true;
                     GameScreen.scoreDirty = true;
                     GameScreen.clockDirty = true;
                  }
               }
               // balance scroll update
               for (int i = 0; i < GameScreen.balanceScrollCount; i++) {

                  // Strips move left by frameDelta << 4. At a 50 ms frame (frameDelta 400) that is
                  // 6400, about 0.8 pixels. A strip that passes -16 pixels jumps ahead by ten
                  // strip widths, 160 pixels.
                  GameScreen.balanceScroll[i] -= (GameScreen.frameDelta << 4);

                  if (GameScreen.balanceScroll[i] < -(GameScreen.balanceScrollImages[0].getWidth() << 13)) {
                     GameScreen.balanceScroll[i] += GameScreen.balanceScrollCount *
                       GameScreen.balanceScrollImages[0].getWidth() << 13;
                  }
               }

               if (GameScreen.swingActive) {
                  updateSwing();
               } else {
                  updateSwingFalling();
               }
               // Folds the table index into 0..400; the table's last index is its wrap length.
               int angle = GameScreen.swingPhase >> 7;

               while (angle < 0)
                  angle += GameScreen.sinTable.length - 1;
               while (angle > GameScreen.sinTable.length - 1)
                  angle -= GameScreen.sinTable.length - 1;

               int sAngle = GameScreen.sinTable[angle];
               int cAngle = GameScreen.cosTable[angle];

               // The platform sits swingLength away from the hand, in the direction of the swing
               // angle.
               GameScreen.anchorLeftX = GameScreen.anchorRightX +
                 multiplyFixed(cAngle, GameScreen.swingLength);
               GameScreen.anchorLeftY = GameScreen.anchorRightY +
                 multiplyFixed(sAngle, GameScreen.swingLength);
               // While pauseTimer counts the round-start delay, nothing spawns and the clock
               // stands still. When it expires, an explosion goes off at the centre of the screen.
               if (GameScreen.pauseTimer <= 0) {
                  spawnPieces();
                  GameScreen.bonusSpawnTimer -= (GameScreen.frameDelta >> 3);
                  updateFireSprites();
                  tickClock();
                  updateExplosion();
               } else {
                  GameScreen.pauseTimer -= (GameScreen.frameDelta >> 3);
                  if (GameScreen.pauseTimer <= 0) {
                     GameScreen.explosionSprite.state = 1;
                     GameScreen.explosionSprite.param = 128 - images[GameScreen.bannerImage].getWidth() >> 1;
                     GameScreen.explosionSprite.param += images[GameScreen.bannerImage].getWidth() >> 1;
                     GameScreen.explosionSprite.param2 = (160 -
                       images[GameScreen.bannerImage].getHeight() >> 1) - 16;
                     GameScreen.explosionSprite.param2 += images[GameScreen.bannerImage].getHeight() >> 1;
                     GameScreen.explosionSprite.x = GameScreen.explosionSprite.param -
                       (images[GameScreen.explosionBase].getWidth() >> 1);
                     GameScreen.explosionSprite.y = GameScreen.explosionSprite.param2 -
                       (images[GameScreen.explosionBase].getHeight() >> 1);
                  }
               }

               // Time is up: the game over screen shows for 3000 ms.
               if (GameScreen.seconds == 0 && GameScreen.minutes == 0) {
                  GameScreen.state = 23;
                  GameScreen.pauseTimer = 3000;
                  break;
               }
               updatePlayerState();

               // wrap the player around the screen edges
               if (GameScreen.playerSprite.x >> 13 < -GameScreen.playerSprite.width) {
                  // The whole rig moves by one screen width along with the player, so their
                  // relative positions do not change; drawBalanceGame shows a second copy near the
                  // edges.
                  GameScreen.playerSprite.x += 128 << 13;
                  GameScreen.anchorLeftX += 128 << 13;
                  GameScreen.pivotX += 128 << 13;
                  GameScreen.anchorRightX += 128 << 13;
               }
               if (GameScreen.playerSprite.x >> 13 > 128) {
                  GameScreen.playerSprite.x -= 128 << 13;
                  GameScreen.anchorLeftX -= 128 << 13;
                  GameScreen.pivotX -= 128 << 13;
                  GameScreen.anchorRightX -= 128 << 13;
               }

               // The burst of a bad piece plays frames 0 to 3 once and is then freed.
               if (GameScreen.popSprite.state != 0 &&
                 GameScreen.popSprite.animate(0, 3, GameScreen.frameDelta >> 3, 100, 2) == 1) {
                  // finished animation sequence
                  GameScreen.popSprite.state = 0;
                  GameScreen.popSprite.frame = 0;
               }

               // The soft key goes to the main menu. resumeState stays 18, so the menu offers
               // resume.
               if (GameScreen.keySoftRight != 0) {
                  GameScreen.keySoftRight = 0;
                  GameScreen.state = 3;
               }
               break;
            }

            // Seesaw game setup. Loads its images once, re-tiles the horizontal strips, sets the
            // plank length by skill, and starts the round.
            case 19: { // seesaw init

               if (!GameScreen.seesawLoaded) {

                  GameScreen.balanceLoaded = false;
                  GameScreen.balloonLoaded = false;

                  GameScreen.imageCount = GameScreen.dynamicImageBase;

                  for (int i = GameScreen.dynamicImageBase; i < GameScreen.images.length; i++) {
                     GameScreen.images[i] = null;
                  }
                  System.gc();
                  if (GameScreen.seesawScrollImages == null) {
                     GameScreen.balanceScrollImages = null;
                     System.gc();
                     GameScreen.seesawScrollImages = new Image[2];

                     GameScreen.seesawScrollImages[0] = Image.createImage(128, 16);
                     GameScreen.seesawScrollImages[1] = Image.createImage(128, 16);

                     GameScreen.seesawScrollCount = 12;

                     if (GameScreen.seesawScroll == null)
                        GameScreen.seesawScroll = new int[GameScreen.seesawScrollCount];
                  }
                  ResourceLoader.currentName = "/seesaw.res";
                  ResourceLoader.repaintEnabled = true;
                  ResourceLoader.loadCount = 1800;

                  GameScreen.tilesImageBase = GameScreen.loadImageSet("tiles", 0, 4);

                  resourceLoader.loadEntry("pillar.png", (byte)8, true);

                  GameScreen.pillarImage = GameScreen.imageCount;
                  GameScreen.images[GameScreen.imageCount] = Image.createImage(
                    ResourceLoader.buffer,
                    0, ResourceLoader.resultLength);

                  GameScreen.imageCount++;

                  System.out.println("===> hline tiles");
                  hlineTileBase = GameScreen.imageCount;

                  for (int i = 0; i < 9; i++) {
                     resourceLoader.loadEntry("hltile" + i + ".png", (byte)8, true);
                     GameScreen.images[GameScreen.imageCount] = Image.createImage(ResourceLoader.buffer,
                       0, ResourceLoader.resultLength);
                     GameScreen.imageCount++;
                  }
                  ResourceLoader.releaseResources(15);
                  GameScreen.seesawLoaded = true;
               }
               Graphics gSeesaw = GameScreen.seesawScrollImages[0].getGraphics();

               // Width / 16 + 2 is 10, so i takes 0 to 8 in steps of two and ten tiles are drawn,
               // two of them beyond the strip's 128 pixels.
               for (int i = 0; i < GameScreen.seesawScrollImages[0].getWidth() / 16 + 2; i += 2) {
                  gSeesaw.drawImage(images[GameScreen.tilesImageBase + 0], i * 16, 0, 0);
                  gSeesaw.drawImage(images[GameScreen.tilesImageBase + 2], (i + 1) * 16, 0, 0);
               }
               Graphics gSeesaw2 = GameScreen.seesawScrollImages[1].getGraphics();
               for (int i = 0; i < GameScreen.seesawScrollImages[0].getWidth() / 16 + 2; i += 2) {
                  gSeesaw2.drawImage(images[GameScreen.tilesImageBase + 1], i * 16, 0, 0);
                  gSeesaw2.drawImage(images[GameScreen.tilesImageBase + 3], (i + 1) * 16, 0, 0);
               }

               for (int i = 0; i < GameScreen.seesawScrollCount; i++) {
                  GameScreen.seesawScroll[i] = i * GameScreen.seesawScrollImages[0].getHeight() << 13;
               }

               GameScreen.dropReady = true;
               GameScreen.hudBottomDirty = GameScreen.hudTopDirty = GameScreen.livesDirty = GameScreen.scoreDirty = GameScreen.clockDirty = false;

               GameScreen.minutes = 2;
               GameScreen.seconds = 0;
               GameScreen.lives = 2;
               GameScreen.score = 0;

               GameScreen.difficulty = GameScreen.savedSkill;
               // For example, skill 1 gives 10288, so the tilt limit, half of that, is 5144.
               GameScreen.seesawLength = 6192;
               GameScreen.seesawLength += GameScreen.savedSkill * 4096;

               for (int i = 0; i < 8; i++) {
                  GameScreen.bonusSprites[i].state = 0;
               }
               resetSeesaw();
               GameScreen.resumeState = 20;

               GameScreen.frameDelta = 0;

               GameScreen.state = 20;
               break;
            }

            // Seesaw run. The player walks the plank and their position tilts it; pieces that land
            // on the plank are collected by walking over them. A plank end touching the ground, or
            // walking off an end, makes the player fall.
            case 20: { // seesaw run
               if (transitionIn) {
                  updateFadeIn();
                  if (!transitionIn) {
                     GameScreen.hudBottomDirty = true;
                     GameScreen.hudTopDirty = true;
                     GameScreen.livesDirty = true;
                     GameScreen.scoreDirty = true;
                     GameScreen.clockDirty = true;
                  }
               }
               for (int i = 0; i < GameScreen.seesawScrollCount; i++) {

                  // Strips move up by frameDelta << 3. A strip that passes 0 jumps down by twelve
                  // strip heights, 192 pixels.
                  GameScreen.seesawScroll[i] -= GameScreen.frameDelta << 3;

                  if (GameScreen.seesawScroll[i] < 0) {
                     GameScreen.seesawScroll[i] += GameScreen.seesawScrollCount *
                       GameScreen.seesawScrollImages[0].getHeight() << 13;
                  }
               }
               // Walking acceleration per frame, a sixteenth of frameDelta: 25 for a 50 ms frame.
               int speed = GameScreen.frameDelta >> 4;

               // State 2 is falling, during which input is ignored.
               if (GameScreen.playerSprite.state != 2) {
                  if (GameScreen.keyLeft != 0) {
                     if (GameScreen.walkSpeed > -256)
                        GameScreen.walkSpeed -= speed;

                     GameScreen.playerSprite.facing = 1;
                  }
                  if (GameScreen.keyRight != 0) {
                     if (GameScreen.walkSpeed < 256)
                        GameScreen.walkSpeed += speed;

                     GameScreen.playerSprite.facing = 0;
                  }

                  // With no direction held, walking speed halves every frame.
                  if (GameScreen.keyRight == 0 && GameScreen.keyLeft == 0)
                     GameScreen.walkSpeed >>= 1;
               }

               // The plank's angle makes the player slide along it.
               GameScreen.seesawAccel = GameScreen.swingPhase >> 6;

               GameScreen.seesawPos += GameScreen.walkSpeed + GameScreen.seesawAccel;

               // Tilt acceleration grows with distance from the centre. For example, at skill 0
               // (seesawLength 6192) with seesawPos 6144, the offset doubled is 4096, half a
               // plank, so seesawTilt is 3096 * 0.5 = 1548.
               if (GameScreen.seesawPos < 4096) {
                  int scrollRate = 4096 - GameScreen.seesawPos << 1;

                  GameScreen.seesawTilt = -multiplyFixed(GameScreen.seesawLength >> 1, scrollRate);
               }
               if (GameScreen.seesawPos > 4096) {
                  int scrollRate = GameScreen.seesawPos - 4096 << 1;

                  GameScreen.seesawTilt = multiplyFixed(GameScreen.seesawLength >> 1, scrollRate);
               }

               // Clamps the tilt to half of seesawLength either way, the value reached at either
               // plank end.
               if (GameScreen.seesawTilt > GameScreen.seesawLength >> 1)
                  GameScreen.seesawTilt = GameScreen.seesawLength >> 1;
               if (GameScreen.seesawTilt < -(GameScreen.seesawLength >> 1))
                  GameScreen.seesawTilt = -(GameScreen.seesawLength >> 1);

               // The left end has touched the ground at y 152. The plank stops, and the player is
               // thrown left at full speed and starts falling.
               if (GameScreen.anchorLeftY >> 13 >= 152 && GameScreen.swingAngle < 0) {
                  GameScreen.anchorLeftY = 152 << 13;

                  GameScreen.seesawTilt = 0;
                  GameScreen.swingAngle = 0;
                  GameScreen.walkSpeed = -256;

                  if (SoundPlayer.enabled && GameScreen.playerSprite.state != 2) {
                     SoundPlayer.playSfx(0);
                  }
                  GameScreen.playerSprite.state = 2;
               }

               // The same for the right end, which throws the player to the right.
               if (GameScreen.anchorRightY >> 13 >= 152 && GameScreen.swingAngle > 0) {
                  GameScreen.anchorRightY = 152 << 13;

                  GameScreen.seesawTilt = 0;
                  GameScreen.swingAngle = 0;
                  GameScreen.walkSpeed = 256;

                  if (SoundPlayer.enabled && GameScreen.playerSprite.state != 2) {
                     SoundPlayer.playSfx(0);
                  }
                  GameScreen.playerSprite.state = 2;
               }

               // Integrates the angular speed from the tilt, then turns the plank by it.
               GameScreen.swingAngle += multiplyFixed(GameScreen.seesawTilt,
                 GameScreen.frameDelta);

               tiltSeesaw(GameScreen.swingAngle);

               // Player x interpolates between the two ends by seesawPos, minus half the sprite
               // width; y puts the feet on the plank.
               GameScreen.playerSprite.x = GameScreen.anchorLeftX +
                 multiplyFixed(GameScreen.seesawPos, GameScreen.anchorRightX -
                 GameScreen.anchorLeftX);

               GameScreen.playerSprite.x -= GameScreen.playerSprite.width << 12;

               GameScreen.playerSprite.y = GameScreen.anchorLeftY + multiplyFixed(GameScreen.seesawPos,
                 GameScreen.anchorRightY - GameScreen.anchorLeftY);

               GameScreen.playerSprite.y -= GameScreen.playerSprite.height << 13;

               // Past either end, the player drops by a frame-scaled step and falls.
               if (GameScreen.seesawPos < 0 || GameScreen.seesawPos > 8192) {

                  GameScreen.playerSprite.y += multiplyFixed(8, GameScreen.frameDelta);

                  if (SoundPlayer.enabled && GameScreen.playerSprite.state != 2) {
                     SoundPlayer.playSfx(0);
                  }
                  GameScreen.playerSprite.state = 2;
               }
               if (GameScreen.playerSprite.state != 2) {
                  // Faster walking shortens the animation's frame time, so the walk cycle speeds
                  // up.
                  int walkRate = GameScreen.walkSpeed < 0 ? -GameScreen.walkSpeed : GameScreen.walkSpeed;

                  GameScreen.playerSprite.animate(0, 4, GameScreen.frameDelta >> 3, 300 - walkRate,
                    0);
               }
               // Falling: the facing is picked from the direction thrown, and the fall frames
               // play.
               if (GameScreen.playerSprite.state == 2) {
                  if (GameScreen.walkSpeed < 0) {

                     GameScreen.playerSprite.facing = 2;
                  }
                  if (GameScreen.walkSpeed >= 0) {
                     GameScreen.playerSprite.facing = 1;
                  }
                  GameScreen.playerSprite.animate(12, 13, GameScreen.frameDelta >> 3, 150, 0);
               }
               // The player fell below 192 pixels. One life is lost and the plank reset, or with
               // no lives left the game ends; either way the first four pieces are cleared.
               if (GameScreen.playerSprite.y >> 13 > 192) {
                  if (GameScreen.lives > 0) {
                     GameScreen.lives--;
                     GameScreen.livesDirty = true;
                     resetSeesaw();
                  } else {
                     GameScreen.pauseTimer = 3000;
                     GameScreen.state = 23;
                  }
                  for (int i = 0; i < 4; i++) {
                     GameScreen.bonusSprites[i].state = 0;
                  }
               }
               // The round-start delay works as in the balance game, and the first piece may drop
               // when it ends.
               if (GameScreen.pauseTimer <= 0) {
                  updateExplosion();
                  tickClock();
                  updateSeesawPieces();
               } else {
                  GameScreen.pauseTimer -= (GameScreen.frameDelta >> 3);
                  if (GameScreen.pauseTimer <= 0) {
                     GameScreen.explosionSprite.state = 1;
                     GameScreen.explosionSprite.param = 128 - images[GameScreen.bannerImage].getWidth() >> 1;
                     GameScreen.explosionSprite.param += images[GameScreen.bannerImage].getWidth() >> 1;
                     GameScreen.explosionSprite.param2 = (160 -
                       images[GameScreen.bannerImage].getHeight() >> 1) - 16;
                     GameScreen.explosionSprite.param2 += images[GameScreen.bannerImage].getHeight() >> 1;
                     GameScreen.explosionSprite.x = GameScreen.explosionSprite.param -
                       (images[GameScreen.explosionBase].getWidth() >> 1);
                     GameScreen.explosionSprite.y = GameScreen.explosionSprite.param2 -
                       (images[GameScreen.explosionBase].getHeight() >> 1);
                     GameScreen.dropReady = true;
                  }
               }

               if (GameScreen.seconds == 0 && GameScreen.minutes == 0) {
                  GameScreen.state = 23;
                  GameScreen.pauseTimer = 3000;
                  break;
               }

               if (GameScreen.keySoftRight != 0) {
                  GameScreen.keySoftRight = 0;
                  GameScreen.state = 3;
               }
               break;
            }

            // Balloon game setup. Loads its images once and shares the seesaw strips. The spike
            // blocks, balloons and column tables are built once. The round then starts with the
            // player rising from the bottom.
            case 21: { // balloon init

               System.out.println("minigame3 enter");

               if (!GameScreen.balloonLoaded) {
                  GameScreen.balanceLoaded = false;
                  GameScreen.seesawLoaded = false;

                  GameScreen.imageCount = GameScreen.dynamicImageBase;
                  for (int i = GameScreen.dynamicImageBase; i < GameScreen.images.length; i++) {
                     GameScreen.images[i] = null;
                  }
                  System.gc();

                  // The balloon game uses the horizontal strips; they are built here only if the
                  // seesaw game has not already made them.
                  if (GameScreen.seesawScrollImages == null) {
                     GameScreen.balanceScrollImages = null;
                     System.gc();
                     GameScreen.seesawScrollImages = new Image[2];

                     GameScreen.seesawScrollImages[0] = Image.createImage(128, 16);
                     GameScreen.seesawScrollImages[1] = Image.createImage(128, 16);

                     GameScreen.seesawScrollCount = 12;
                     if (GameScreen.seesawScroll == null)
                        GameScreen.seesawScroll = new int[GameScreen.seesawScrollCount];
                  }
                  ResourceLoader.currentName = "/balloon.res";
                  ResourceLoader.repaintEnabled = true;
                  ResourceLoader.loadCount = 4600;

                  GameScreen.tilesImageBase = loadImageSet("tiles", 0, 4);
                  GameScreen.catHangImageBase = GameScreen.loadImageSet("cathang", 0, 8);
                  GameScreen.balloonImageBase = GameScreen.loadImageSet("balloons", 0, 3);

                  System.out.println("Loading spikeblk.png");
                  resourceLoader.loadEntry("spikeblk.png", (byte)8, true);
                  GameScreen.spikeBlockImage = GameScreen.imageCount;
                  GameScreen.images[GameScreen.imageCount] = Image.createImage(ResourceLoader.buffer,
                    0, ResourceLoader.resultLength);
                  GameScreen.imageCount++;

                  System.out.println("Loading spikesl.png");
                  resourceLoader.loadEntry("spikesl.png", (byte)8, true);
                  GameScreen.spikeLeftImage = GameScreen.imageCount;
                  GameScreen.images[GameScreen.imageCount] = Image.createImage(ResourceLoader.buffer,
                    0, ResourceLoader.resultLength);
                  GameScreen.imageCount++;

                  System.out.println("Loading spikesr.png");
                  resourceLoader.loadEntry("spikesr.png", (byte)8, true);
                  GameScreen.spikeRightImage = GameScreen.imageCount;
                  GameScreen.images[GameScreen.imageCount] = Image.createImage(ResourceLoader.buffer,
                    0, ResourceLoader.resultLength);
                  GameScreen.imageCount++;

                  System.out.println("Loading spikesu.png");
                  resourceLoader.loadEntry("spikesu.png", (byte)8, true);
                  GameScreen.spikeUpImage = GameScreen.imageCount;
                  GameScreen.images[GameScreen.imageCount] = Image.createImage(ResourceLoader.buffer,
                    0, ResourceLoader.resultLength);
                  GameScreen.imageCount++;

                  System.out.println("Loading spikesd.png");
                  resourceLoader.loadEntry("spikesd.png", (byte)8, true);
                  GameScreen.spikeDownImage = GameScreen.imageCount;
                  GameScreen.images[GameScreen.imageCount] = Image.createImage(ResourceLoader.buffer,
                    0, ResourceLoader.resultLength);
                  GameScreen.imageCount++;

                  ResourceLoader.releaseResources(15);

                  GameScreen.balloonLoaded = true;
               }

               // Built once, since they depend only on image sizes.
               if (GameScreen.blockSprites == null) {
                  GameScreen.blockSprites = new Sprite[4];

                  for (int i = 0; i < 4; i++) {

                     GameScreen.blockSprites[i] = new Sprite();
                     // The block's size and hit box include a spike on each side, so touching a
                     // spike counts as touching the block.
                     GameScreen.blockSprites[i].width = images[GameScreen.spikeBlockImage].getWidth() + images[GameScreen.spikeLeftImage].getWidth() * 2;
                     GameScreen.blockSprites[i].height = images[GameScreen.spikeBlockImage].getHeight() + images[GameScreen.spikeUpImage].getHeight() * 2;
                     GameScreen.blockSprites[i].boxLeft = -images[GameScreen.spikeLeftImage].getWidth();
                     GameScreen.blockSprites[i].boxRight = images[GameScreen.spikeBlockImage]
                       .getWidth() + images[GameScreen.spikeLeftImage].getWidth();
                     GameScreen.blockSprites[i].boxTop = -images[GameScreen.spikeUpImage].getHeight();
                     GameScreen.blockSprites[i].boxBottom = images[GameScreen.spikeBlockImage]
                       .getHeight() + images[GameScreen.spikeUpImage].getHeight();
                  }

                  // There are as many block columns as whole block widths fit in 128 pixels;
                  // slotBaseX centres them.
                  GameScreen.blockSlots = new byte[128 / GameScreen.blockSprites[0].width];
                  GameScreen.slotBaseX = 128 - GameScreen.blockSlots.length * GameScreen.blockSprites[0].width << 12;
                  // Item columns use the piece width but start from the same slotBaseX.
                  GameScreen.itemSlots = new byte[128 / images[GameScreen.bonusImageBase].getWidth()];

                  images[GameScreen.bonusImageBase].getWidth();

                  for (int i = 0; i < 16; i++)
                     GameScreen.pointPops[i] = -1;

                  // Top-balloon hit boxes: 25 by 15 pixels with three balloons, 22 by 15 with two,
                  // and the balloon image's size with one.
                  GameScreen.balloonSprites = new Sprite[3];
                  GameScreen.balloonSprites[2] = new Sprite();
                  GameScreen.balloonSprites[2].boxLeft = 0;
                  GameScreen.balloonSprites[2].boxRight = 25;
                  GameScreen.balloonSprites[2].boxTop = 0;
                  GameScreen.balloonSprites[2].boxBottom = 15;

                  GameScreen.balloonSprites[1] = new Sprite();
                  GameScreen.balloonSprites[1].boxLeft = 0;
                  GameScreen.balloonSprites[1].boxRight = 22;
                  GameScreen.balloonSprites[1].boxTop = 0;
                  GameScreen.balloonSprites[1].boxBottom = 15;

                  GameScreen.balloonSprites[0] = new Sprite();
                  GameScreen.balloonSprites[0].boxLeft = 0;
                  GameScreen.balloonSprites[0].boxRight = images[GameScreen.balloonImageBase].getWidth();
                  GameScreen.balloonSprites[0].boxTop = 0;
                  GameScreen.balloonSprites[0].boxBottom = images[GameScreen.balloonImageBase].getHeight();

                  GameScreen.popSprite = new Sprite();

                  GameScreen.balloonSwayDirs = new int[3];
                  GameScreen.balloonSway = new int[3];
               }
               System.out.println("resources loaded");

               Graphics gBalloon = GameScreen.seesawScrollImages[0].getGraphics();

               // Width / 16 is 8, so i takes 0, 2, 4 and 6 and exactly eight tiles fill the 128
               // pixels.
               for (int i = 0; i < GameScreen.seesawScrollImages[0].getWidth() / 16; i += 2) {

                  gBalloon.drawImage(images[GameScreen.tilesImageBase + 0], i * 16, 0, 0);
                  gBalloon.drawImage(images[GameScreen.tilesImageBase + 2], (i + 1) * 16, 0, 0);
               }
               Graphics gBalloon2 = GameScreen.seesawScrollImages[1].getGraphics();
               for (int i = 0; i < GameScreen.seesawScrollImages[0].getWidth() / 16; i += 2) {
                  gBalloon2.drawImage(images[GameScreen.tilesImageBase + 1], i * 16, 0, 0);
                  gBalloon2.drawImage(images[GameScreen.tilesImageBase + 3], (i + 1) * 16, 0, 0);
               }
               for (int i = 0; i < GameScreen.seesawScrollCount; i++) {
                  GameScreen.seesawScroll[i] = i * GameScreen.seesawScrollImages[0].getHeight() << 13;
               }

               GameScreen.hudBottomDirty = GameScreen.hudTopDirty = GameScreen.livesDirty = GameScreen.scoreDirty = GameScreen.clockDirty = false;

               GameScreen.minutes = 2;
               GameScreen.seconds = 0;
               GameScreen.lives = 2;
               GameScreen.score = 0;

               for (int i = 0; i < 8; i++) {
                  GameScreen.bonusSprites[i].state = 0;
               }
               for (int i = 0; i < 4; i++) {
                  GameScreen.blockSprites[i].state = 0;
               }
               GameScreen.difficulty = GameScreen.savedSkill;
               GameScreen.spikeOffset = images[GameScreen.spikeLeftImage].getWidth();
               GameScreen.spikeDirection = -1;
               resetPlatformLevel();

               GameScreen.frameDelta = 0;
               GameScreen.resumeState = 22;
               GameScreen.state = 22;
               break;
            }

            // Balloon run. The strips scroll down while the player steers the balloons between
            // falling spike blocks and collects items. Hitting a spike stuns the player, each
            // popped balloon pushes the player down, and losing the last balloon is a fall.
            case 22: // balloon run
               if (transitionIn) {
                  updateFadeIn();
                  if (!transitionIn) {
                     GameScreen.hudBottomDirty = GameScreen.hudTopDirty = GameScreen.livesDirty = GameScreen.scoreDirty = GameScreen.clockDirty = true;
                  }
               }
               GameScreen.rigVisible = false;

               // Blocks and items fall by this step plus one pixel per frame.
               GameScreen.scrollSpeed = GameScreen.frameDelta << 4;

               for (int i = 0; i < GameScreen.seesawScrollCount; i++) {
                  GameScreen.seesawScroll[i] += GameScreen.scrollSpeed;

                  // A strip that passes twelve strip heights wraps back to the top.
                  if (GameScreen.seesawScroll[i] > GameScreen.seesawScrollCount *
                    GameScreen.seesawScrollImages[0].getHeight() << 13)
                     GameScreen.seesawScroll[i] -= GameScreen.seesawScrollCount *
                       GameScreen.seesawScrollImages[0].getHeight() << 13;
               }
               updatePlayerPhysics();

               // State 4 is the opening rise. Nothing spawns and the clock stands still until the
               // player reaches the start height.
               if (GameScreen.playerSprite.state != 4) {
                  // markX counts down to the next block, and pauseTimer to the next item.
                  if (GameScreen.markX > 0)
                     GameScreen.markX -= (GameScreen.frameDelta >> 3);
                  if (GameScreen.pauseTimer > 0)
                     GameScreen.pauseTimer -= (GameScreen.frameDelta >> 3);

                  updatePlatformsAndItems();
                  tickClock();
                  updateExplosion();

                  if (GameScreen.popSprite.state != 0 &&
                    GameScreen.popSprite.animate(0, 3, GameScreen.frameDelta >> 3, 100, 2) == 1) {
                     GameScreen.popSprite.state = 0;
                     GameScreen.popSprite.frame = 0;
                  }
               }
               // balloon sway update

               for (int i = 0; i < 3; i++) {
                  // Each balloon sways up to two pixels (1 << 14) either way, moving frameDelta <<
                  // 1 per frame and reversing at the limits.
                  if (GameScreen.balloonSwayDirs[i] > 0) {

                     GameScreen.balloonSway[i] -= (GameScreen.frameDelta << 1);

                     if (GameScreen.balloonSway[i] < -(1 << 14)) {
                        GameScreen.balloonSwayDirs[i] = -GameScreen.balloonSwayDirs[i];
                        break;
                     }
                  }
                  if (GameScreen.balloonSwayDirs[i] < 0) {

                     GameScreen.balloonSway[i] += (GameScreen.frameDelta << 1);

                     if (GameScreen.balloonSway[i] > (1 << 14)) {
                        GameScreen.balloonSwayDirs[i] = -GameScreen.balloonSwayDirs[i];
                        break;
                     }
                  }
               }

               // blink while stunned
               if (GameScreen.stunned && GameScreen.balloonCount > 0 &&
                 GameScreen.playerSprite.state != 2) {
                  // markY counts down the stun in milliseconds, and blinkOn flips every frame
                  // until it runs out.
                  GameScreen.markY -= (GameScreen.frameDelta >> 3);

                  GameScreen.blinkOn = !GameScreen.blinkOn;
                  if (GameScreen.markY <= 0 && GameScreen.markY <= 0) {
                     GameScreen.blinkOn = true;
                     GameScreen.stunned = false;
                  }
               }
               if (GameScreen.seconds == 0 && GameScreen.minutes == 0) {
                  GameScreen.state = 23;
                  GameScreen.pauseTimer = 3000;
                  break;
               }
               if (GameScreen.keySoftRight != 0) {
                  GameScreen.keySoftRight = 0;
                  GameScreen.state = 3;
               }
               break;

            // Game over. After 3000 ms this game's highscore page shows, with name entry first
            // when the score qualifies.
            case 23: // game over screen
               GameScreen.pauseTimer -= (GameScreen.frameDelta >> 3);

               if (GameScreen.pauseTimer <= 0) {
                  // Only this game's page is shown, and no game is in progress any more, so the
                  // main menu drops its resume row.
                  GameScreen.scorePage = GameScreen.currentGame;
                  System.out.println(GameScreen.scorePage);

                  GameScreen.singlePage = true;
                  GameScreen.resumeState = -1;

                  GameScreen.scoreRank = findScoreRank(GameScreen.score);

                  if (GameScreen.scoreRank == -1) {
                     GameScreen.state = 11;
                     GameScreen.scoreInitialized = false;
                     break;
                  }
                  GameScreen.state = 13;
                  GameScreen.tileMap.reset(true);
                  // Name entry starts at "AAA" with the cursor on the first letter.
                  GameScreen.nameEntry = new StringBuffer("AAA");
                  GameScreen.refreshScreen = true;
                  GameScreen.letterIndex = 0;
                  GameScreen.nameCursor = 0;
               }
               break;

            default:
               break;
         }
         // serviceRepaints waits for paint to finish, so a frame's logic and its drawing do not
         // overlap.
         this.repaint();
         this.serviceRepaints();

         this.frameElapsed = System.currentTimeMillis() - this.frameStartTime;

         // Pads the frame to 50 ms; a frame that ran over only yields.
         if (this.frameElapsed < 50) {
            try {
               Thread.sleep(50 - this.frameElapsed);

            } catch (InterruptedException ex) {
            }
         } else {
            Thread.yield();
         }
         // The frame time includes the sleep. Capping it at 150 ms stops one long stall from
         // moving things too far: a 50 ms frame gives frameDelta 400, and a 300 ms stall gives
         // 1200.
         int frameDeltaRaw = (int)(System.currentTimeMillis() - this.frameStartTime);

         if (frameDeltaRaw > 150)
            frameDeltaRaw = 150;

         GameScreen.frameDelta = frameDeltaRaw << 3;
      }
   }

   /**
    * Advances the round clock by one second for every 1000 ms gathered in introTimer; any
    * remainder past 1000 is dropped at each tick. At 1:00 a tick gives 0:59. The callers check for
    * 0:00 right after.
    */
   private static void tickClock() {

      GameScreen.introTimer += GameScreen.frameDelta >> 3;

      if (GameScreen.introTimer >= 1000) {

         GameScreen.introTimer = 0;

         GameScreen.seconds--;

         if (GameScreen.seconds < 0 && GameScreen.minutes > 0) {
            GameScreen.seconds = 59;
            GameScreen.minutes--;
         }
         GameScreen.clockDirty = true;
      }
   }

   /**
    * Moves the arrows out by frameDelta << 6 and back by frameDelta << 4, bouncing between 0 and
    * 49152 (6 pixels). At frameDelta 400 they go out in two frames (25600 each) and come back in
    * eight.
    */
   private static void updateMenuArrow() {

      if (GameScreen.arrowDirection == 1) {
         GameScreen.arrowOffset += GameScreen.frameDelta << 6;

         if (GameScreen.arrowOffset >= 49152) {
            GameScreen.arrowDirection = -1;
            GameScreen.arrowOffset = 49152;
         }
      }
      if (GameScreen.arrowDirection == -1) {
         GameScreen.arrowOffset -= GameScreen.frameDelta << 4;

         if (GameScreen.arrowOffset <= 0) {
            GameScreen.arrowDirection = 1;
            GameScreen.arrowOffset = 0;
         }
      }
   }

   /**
    * Called every frame by a menu state. Records the row count and hidden label for drawMenu and
    * moves the selection with wrap-around; with four rows, for example, down from row 3 gives row
    * 0 and up from row 0 gives row 3.
    */
   private static void setMenu(int hiddenIndex, int itemCount) {

      GameScreen.menuItemCount = itemCount;
      GameScreen.menuHiddenIndex = hiddenIndex;

      GameScreen.menuActive = true;

      if (GameScreen.keyDown != 0) { // down
         GameScreen.keyDown = 0;
         GameScreen.menuSelection++;
         if (GameScreen.menuSelection == itemCount)
            GameScreen.menuSelection = 0;
      }
      if (GameScreen.keyUp != 0) { // up
         GameScreen.keyUp = 0;
         GameScreen.menuSelection--;
         if (GameScreen.menuSelection < 0)
            GameScreen.menuSelection = itemCount - 1;
      }

   }

   /**
    * Goes back to the screen that opened this one, clearing the check mark and starting that menu
    * on row 0.
    */
   private void returnToState() {

      GameScreen.state = GameScreen.returnState;
      GameScreen.markX = 0;
      GameScreen.markY = 0;
      resetMenuSelection();
   }

   /**
    * Puts the menu on row 0 and flags the logo, the menu and the tile background for a full
    * redraw.
    */
   private static void resetMenuSelection() {

      GameScreen.menuSelection = 0;
      GameScreen.refreshScreen = true;
      GameScreen.livesDirty = true;
      GameScreen.menuActive = false;
      GameScreen.tileMap.reset(true);
   }

   /**
    * Starts a balance round. The hand is at (64, 120) pixels and the rope is multiplyFixed(160 px,
    * 1500), 240000 or about 29 pixels. swingPhase 38587 is three quarters of the 51446 period,
    * where the table sine is near -1 and cosine near 0, so the platform starts straight above the
    * hand with the player on it.
    */
   private static void resetSwing() {

      GameScreen.pivotX = 524288;
      GameScreen.pivotY = 983040;
      GameScreen.playerVelX = 0;
      GameScreen.playerVelY = 0;

      GameScreen.swingActive = true;
      GameScreen.playerAttached = true;

      GameScreen.swingLength = multiplyFixed(1310720, 1500);
      GameScreen.swingPhase = 38587;
      GameScreen.anchorLeftX = GameScreen.pivotX +
        multiplyFixed(cosTable[GameScreen.swingPhase >> 7], GameScreen.swingLength);

      GameScreen.anchorLeftY = GameScreen.pivotY +
        multiplyFixed(sinTable[GameScreen.swingPhase >> 7], GameScreen.swingLength);

      GameScreen.anchorRightX = GameScreen.pivotX;
      GameScreen.anchorRightY = GameScreen.pivotY;
      GameScreen.swingAngle = 0;
      GameScreen.swingSpeedA = 0;
      GameScreen.swingSpeedB = 0;

      GameScreen.playerSprite.x = GameScreen.anchorLeftX - (GameScreen.playerSprite.width << 12);
      GameScreen.playerSprite.y = GameScreen.anchorLeftY - (GameScreen.playerSprite.height << 13);
      GameScreen.playerSprite.state = 0;
      GameScreen.playerSprite.param = 0;
      GameScreen.playerSprite.frame = 5;
      GameScreen.playerSprite.facing = 1;
      // The round starts after a 3000 ms delay.
      GameScreen.pauseTimer = 3000;

      GameScreen.rigVisible = true;
      GameScreen.piecesVisible = true;
      GameScreen.bonusSpawnTimer = 0;
   }

   /**
    * Starts a seesaw round. The plank length comes to multiplyFixed(1 << 20, 6144) >> 13, which is
    * 96 pixels; it is split into 6 segments of 16 and stored back in fixed point. The plank lies
    * level on a pillar centred at x 64, with the player at its middle.
    */
   private static void resetSeesaw() {

      GameScreen.swingLength = multiplyFixed(1 << 20, 6144) >> 13;
      GameScreen.swingLength /= 16;
      GameScreen.segmentCount = GameScreen.swingLength;
      GameScreen.swingLength *= 16;
      GameScreen.swingLength <<= 13;

      GameScreen.swingPhase = 0;
      GameScreen.centerX = 524288;
      // The pivot sits on top of the pillar, whose foot stands at y 144.
      GameScreen.centerY = 144 - images[GameScreen.pillarImage].getHeight() << 13;

      GameScreen.anchorLeftX = GameScreen.centerX - (GameScreen.swingLength >> 1);
      GameScreen.anchorLeftY = GameScreen.centerY;

      GameScreen.anchorRightX = GameScreen.centerX + (GameScreen.swingLength >> 1);
      GameScreen.anchorRightY = GameScreen.centerY;

      GameScreen.seesawTilt = 0;
      GameScreen.swingAngle = 0;
      GameScreen.swingSpeedA = 0;
      GameScreen.swingSpeedB = 0;
      GameScreen.seesawPos = 4096;

      GameScreen.playerSprite.x = GameScreen.centerX - (GameScreen.playerSprite.width << 12);
      GameScreen.playerSprite.y = GameScreen.centerY - (GameScreen.playerSprite.height << 13);

      GameScreen.playerSprite.state = 0;
      GameScreen.playerSprite.param = 0;

      GameScreen.playerSprite.facing = 1;
      GameScreen.playerSprite.frame = 0;

      GameScreen.pauseTimer = 3000;
   }

   /**
    * Starts a balloon round. The player begins centred at y 160 (1310720) in state 4 and rises to
    * the start height, with three balloons, empty columns, and the first block 1000 to 2023 ms
    * away.
    */
   private static void resetPlatformLevel() {

      // Shifting by 12 halves the value and converts it to fixed point at once, so x is (128 -
      // width) / 2 pixels.
      GameScreen.playerSprite.x = 128 - images[GameScreen.catHangImageBase].getWidth() << 12;
      GameScreen.playerSprite.y = 1310720;

      GameScreen.playerSprite.state = 4;
      GameScreen.playerSprite.param = 0;

      GameScreen.playerSprite.facing = 0;
      GameScreen.playerSprite.frame = 0;

      GameScreen.playerVelX = 0;
      GameScreen.playerVelY = 0;

      GameScreen.piecesVisible = true;

      GameScreen.markX = 1000 + (random.nextInt() & 1023);

      GameScreen.platformsUsed = 0;
      GameScreen.itemsUsed = 0;

      for (int i = 0; i < GameScreen.blockSlots.length; i++) {
         GameScreen.blockSlots[i] = 0;
      }

      for (int i = 0; i < GameScreen.itemSlots.length; i++) {
         GameScreen.itemSlots[i] = 0;
      }

      GameScreen.stunned = false;

      GameScreen.blinkOn = true;

      GameScreen.balloonCount = 3;

      for (int i = 0; i < 3; i++) {

         // -1 + (0 or 1) gives -1 or 0, and 0 becomes 1, so each balloon starts swaying one way or
         // the other.
         GameScreen.balloonSwayDirs[i] = -1 + (random.nextInt() & 1);

         if (GameScreen.balloonSwayDirs[i] == 0)
            GameScreen.balloonSwayDirs[i] = 1;
      }
   }

   /**
    * Balance game player. State 0 stands on the platform and jumps on its own at nearby pieces,
    * state 1 is a jump, and state 2 is a fall that costs a life. While the player is attached, the
    * sprite is pinned to the platform after the state logic.
    */
   private void updatePlayerState() {

      switch (GameScreen.playerSprite.state) {

         case 0: {

            // Frame 11 is the landing pose, held for 500 ms before returning to standing frame 5.
            if (GameScreen.playerSprite.frame == 11) {
               if (GameScreen.playerSprite.animate(11, 11, GameScreen.frameDelta >> 3, 500, 2) != 1)
                  break;
               GameScreen.playerSprite.frame = 5;
            }

            int closestDist = 9999999;
            int srcX = 0, srcY = 0;

            // Looks for the closest good piece (param 5 or less) between x 16 and 112 pixels.
            // Distances are in pixels, measured from the top of a player standing on the platform
            // to a point 8 pixels right of the piece's top-left corner.
            for (int i = 0; i < 8; i++) {
               if (GameScreen.bonusSprites[i].state != 0 && GameScreen.bonusSprites[i].param <= 5 &&
                 GameScreen.bonusSprites[i].x > 131072 && GameScreen.bonusSprites[i].x < 917504) {

                  int currentDist = approxHypot(GameScreen.anchorLeftX -
                    (GameScreen.bonusSprites[i].x + 65536) >> 13,
                    GameScreen.anchorLeftY -
                      (GameScreen.playerSprite.height << 13) -
                      GameScreen.bonusSprites[i].y >> 13);

                  if (currentDist < closestDist) {
                     closestDist = currentDist;
                     GameScreen.targetBonus = i;
                  }
               }
            }
            // While the fire is on screen it becomes the target, and a distance of 9999 prevents
            // any jump.
            int targetX = GameScreen.bonusSprites[GameScreen.targetBonus].x;
            if (GameScreen.fireSprite.state != 0) {
               targetX = GameScreen.fireSprite.x;
               closestDist = 9999;
            }

            // Turns to face the target. A target within 48 pixels starts a jump at an upward speed
            // of 6 pixels per frame (49152) and a sideways speed of 2 pixels (16384) toward it, or
            // straight up when the target is overhead.
            if (targetX < GameScreen.playerSprite.x) {

               GameScreen.playerSprite.facing = 2;

               if (closestDist < 48) {
                  GameScreen.playerSprite.param2 = -16384;

                  GameScreen.playerSprite.state = 1;
                  GameScreen.playerSprite.param = 49152;
               }
            } else if (targetX > GameScreen.playerSprite.x + (GameScreen.playerSprite.width << 13)) {

               GameScreen.playerSprite.facing = 1;

               if (closestDist < 48) {

                  GameScreen.playerSprite.param2 = 16384;

                  GameScreen.playerSprite.state = 1;
                  GameScreen.playerSprite.param = 49152;
               }
            } else {
               GameScreen.playerSprite.facing = 0;

               if (closestDist < 48) {
                  GameScreen.playerSprite.state = 1;
                  GameScreen.playerSprite.param = 49152;
               }
            }

            if (GameScreen.fireSprite.state != 0) {
               break;
            }
            // Touching a bad piece (param above 5) knocks the player off: the piece bursts and the
            // player falls.
            for (int i = 0; i < 8; i++) {
               if (GameScreen.bonusSprites[i].state != 0 && GameScreen.bonusSprites[i].param > 5) {
                  // A cheap pixel-distance check within 20 pixels comes before the full box
                  // collision.
                  int bonusX = GameScreen.bonusSprites[i].x - (GameScreen.playerSprite.x +
                    (GameScreen.playerSprite.width << 13 >> 1)) >> 13;

                  if (bonusX > -20 && bonusX < 20) {
                     int bonusY = GameScreen.bonusSprites[i].y -
                       (GameScreen.playerSprite.y +
                       (GameScreen.playerSprite.height << 13 >> 1)) >> 13;

                     if (bonusY > -20 && bonusY < 20 &&
                       GameScreen.bonusSprites[i].collidesWith(GameScreen.playerSprite, true, 0)) {

                        if (SoundPlayer.enabled)
                           SoundPlayer.playSfx(2);

                        GameScreen.popSprite.x = GameScreen.bonusSprites[i].x >> 13;
                        GameScreen.popSprite.y = GameScreen.bonusSprites[i].y >> 13;
                        GameScreen.popSprite.state = 1;

                        GameScreen.bonusSprites[i].state = 0;
                        GameScreen.playerSprite.state = 2;
                        GameScreen.playerSprite.frame = 12;
                        GameScreen.playerAttached = false;

                        break;
                     }
                  }
               }
            }

            break;
         }

         // Jump. A caught good piece scores, explodes and leaves a score label. The jump rises
         // while param is positive, then falls at half that rate. The player lands within 10
         // pixels of the platform, or falls once below the hand's height.
         case 1: {

            GameScreen.playerAttached = false;

            if (GameScreen.bonusSprites[GameScreen.targetBonus].state != 0 &&
              GameScreen.bonusSprites[GameScreen.targetBonus].collidesWith(GameScreen.playerSprite, true, 0)) {
               GameScreen.bonusSprites[GameScreen.targetBonus].state = 0;

               if (GameScreen.bonusSprites[GameScreen.targetBonus].param <= 5) {

                  if (SoundPlayer.enabled) {
                     SoundPlayer.playSfx(1);
                  }

                  GameScreen.hitCount++;

                  // 100 points per piece at skill 0, 200 at skill 1, 300 at skill 2.
                  GameScreen.score += 100 * (GameScreen.difficulty + 1);
                  GameScreen.scoreDirty = true;

                  GameScreen.explosionSprite.state = 1;
                  GameScreen.explosionSprite.param = (GameScreen.bonusSprites[GameScreen.targetBonus].x >> 13) +
                    (GameScreen.bonusSprites[GameScreen.targetBonus].width >> 1);

                  GameScreen.explosionSprite.param2 = (GameScreen.bonusSprites[GameScreen.targetBonus].y >> 13) +
                    (GameScreen.bonusSprites[GameScreen.targetBonus].height >> 1);

                  GameScreen.explosionSprite.x = GameScreen.explosionSprite.param -
                    (images[GameScreen.explosionBase].getWidth() >> 1);

                  GameScreen.explosionSprite.y = GameScreen.explosionSprite.param2 -
                    (images[GameScreen.explosionBase].getHeight() >> 1);

                  for (int i = 0; i < 16; i += 2) {
                     if (GameScreen.pointPops[i] == -1) {

                        GameScreen.pointPops[i] = (GameScreen.bonusSprites[GameScreen.targetBonus].x >> 13) +
                          (GameScreen.bonusSprites[GameScreen.targetBonus].width >> 1) << 13;
                        GameScreen.pointPops[i + 1] = (GameScreen.bonusSprites[GameScreen.targetBonus].y >> 13) +
                          (GameScreen.bonusSprites[GameScreen.targetBonus].height >> 1) << 13;
                        GameScreen.pointPopBig[i >> 1] = 0;

                        break;
                     }
                  }
               }
            }

            if (GameScreen.playerSprite.param > 0) {

               // Rising slows by frameDelta << 3 per frame; at frameDelta 400 the starting speed
               // of 49152 runs out in about 15 frames.
               GameScreen.playerSprite.param -= (GameScreen.frameDelta << 3);
               GameScreen.playerSprite.animate(5, 8, GameScreen.frameDelta >> 3, 250, 2);
            } else {
               GameScreen.playerSprite.param -= (GameScreen.frameDelta << 2);
               GameScreen.playerSprite.animate(9, 10, GameScreen.frameDelta >> 3, 250, 2);

               int currentDist = approxHypot(GameScreen.playerSprite.x +
                 (GameScreen.playerSprite.width << 12) -
                 GameScreen.anchorLeftX,
                 GameScreen.playerSprite.y +
                   (GameScreen.playerSprite.height << 13) -
                   GameScreen.anchorLeftY) >> 13;

               // Landing snaps the player back onto the platform and plays the landing pose.
               if (currentDist < 10) {
                  GameScreen.playerAttached = true;
                  GameScreen.playerSprite.state = 0;
                  GameScreen.playerSprite.frame = 11;
               }
               if (currentDist > 10 &&
                 GameScreen.playerSprite.y + (GameScreen.playerSprite.height
                   << 13) > GameScreen.pivotY) {
                  GameScreen.playerSprite.state = 2;
                  if (SoundPlayer.enabled)
                     SoundPlayer.playSfx(0);
               }
            }

            // Sideways speed decays toward zero by frameDelta << 1 per frame without crossing it.
            if (GameScreen.playerSprite.param2 < 0) {

               GameScreen.playerSprite.param2 += (GameScreen.frameDelta << 1);
               if (GameScreen.playerSprite.param2 > 0) {
                  GameScreen.playerSprite.param2 = 0;
               }
            }
            if (GameScreen.playerSprite.param2 > 0) {

               GameScreen.playerSprite.param2 -= (GameScreen.frameDelta << 1);
               if (GameScreen.playerSprite.param2 < 0) {
                  GameScreen.playerSprite.param2 = 0;
               }
            }

            GameScreen.playerSprite.x += GameScreen.playerSprite.param2;
            GameScreen.playerSprite.y -= GameScreen.playerSprite.param;

            break;
         }

         // Fall: param grows negative, so y grows. Below 160 pixels the rig is hidden. Below 240
         // the remaining pieces are pushed down until all are past 160, and then a life is used or
         // the game ends.
         case 2: {

            GameScreen.playerSprite.param -= (GameScreen.frameDelta << 2);

            GameScreen.playerSprite.animate(12, 13, GameScreen.frameDelta >> 3, 250, 0);

            GameScreen.playerSprite.y -= GameScreen.playerSprite.param;

            if (GameScreen.playerSprite.y >> 13 > 160)
               GameScreen.rigVisible = false;

            // let the remaining pieces drop off before the restart
            if (GameScreen.playerSprite.y >> 13 > 240) {

               boolean allPiecesFinished = true;

               for (int i = 0; i < 8; i++) {

                  // Each piece drops 160 * frameDelta per frame, about 8 pixels at frameDelta 400.
                  GameScreen.bonusSprites[i].y += multiplyFixed(GameScreen.frameDelta, 1310720);

                  if (GameScreen.bonusSprites[i].y < 1310720) {
                     allPiecesFinished = false;
                  }
               }
               if (allPiecesFinished) {
                  if (GameScreen.lives > 0) {
                     GameScreen.lives--;
                     resetSwing();
                     GameScreen.livesDirty = true;
                     break;
                  }
                  GameScreen.state = 23;
                  GameScreen.pauseTimer = 3000;
               }
            }
            break;
         }

         default:
            break;
      }
      if (GameScreen.playerAttached) {
         GameScreen.playerSprite.x = GameScreen.anchorLeftX - (GameScreen.playerSprite.width << 12);
         GameScreen.playerSprite.y = GameScreen.anchorLeftY - (GameScreen.playerSprite.height << 13);
      }
   }

   /**
    * Balloon game player. State 2 is the spike hit, 4 the opening rise, 5 normal control, 6 the
    * fall after the last balloon, and 7 the push down after a pop. The balloons follow the player
    * except in state 6.
    */
   private void updatePlayerPhysics() {

      switch (GameScreen.playerSprite.state) {
         case 2:

            GameScreen.playerSprite.animate(4, 5, GameScreen.frameDelta >> 3, 25, 0);

            // After a 500 ms hit pose the clock loses five seconds, stopping at 0:00, and the
            // player recovers while stunned for 3000 ms.
            GameScreen.markY -= (GameScreen.frameDelta >> 3);

            if (GameScreen.markY <= 0) {

               for (int i = 5; i > 0; i--) {
                  GameScreen.seconds--;
                  if (GameScreen.seconds < 0 && GameScreen.minutes > 0) {
                     GameScreen.seconds = 59;
                     GameScreen.minutes--;
                  }
                  if (GameScreen.minutes <= 0 && GameScreen.seconds <= 0) {
                     GameScreen.seconds = 0;
                     GameScreen.minutes = 0;

                     i = 0;
                  }
               }
               GameScreen.clockDirty = true;

               GameScreen.playerVelX = 0;
               GameScreen.playerSprite.state = 5;
               GameScreen.markY = 3000;
               GameScreen.stunned = true;

            }
            break;

         // falling initial
         case 4:
            // Rises toward y 80 (655360), fast when far away and at least 2 pixels per frame. From
            // y 160 at frameDelta 400, the step is multiplyFixed(90 px, 400), about 4.4 pixels.
            if (GameScreen.playerSprite.y > 655360) {

               int fallSpeed = multiplyFixed(GameScreen.playerSprite.y - 655360 + 81920,
                 GameScreen.frameDelta);

               if (fallSpeed >> 13 < 2)
                  fallSpeed = 16384;

               GameScreen.playerSprite.y -= fallSpeed;
               break;
            }
            // At the start height, control begins and an explosion goes off at the centre of the
            // screen. The player is stunned for 3000 ms, during which block collisions are
            // skipped.
            GameScreen.playerSprite.y = 655360;

            GameScreen.playerSprite.state = 5;

            GameScreen.markY = 3000;
            GameScreen.stunned = true;

            GameScreen.explosionSprite.state = 1;

            GameScreen.explosionSprite.param = 128 - images[GameScreen.bannerImage].getWidth() >> 1;
            GameScreen.explosionSprite.param += images[GameScreen.bannerImage].getWidth() >> 1;

            GameScreen.explosionSprite.param2 = (160 - images[GameScreen.bannerImage].getHeight() >> 1) - 16;
            GameScreen.explosionSprite.param2 += images[GameScreen.bannerImage].getHeight() >> 1;

            GameScreen.explosionSprite.x = GameScreen.explosionSprite.param - (images[GameScreen.explosionBase].getWidth() >> 1);
            GameScreen.explosionSprite.y = GameScreen.explosionSprite.param2 - (images[GameScreen.explosionBase].getHeight() >> 1);

            break;

         // Normal control. Arrows accelerate the player by frameDelta << 3 per frame. Releasing
         // left and right brakes by frameDelta, and releasing up and down halves the vertical
         // speed. walkRate is the animation's frame time: shorter going up, longer going down.
         case 5: {

            int walkRate = 400;

            int walkRate2 = GameScreen.frameDelta << 3;

            if (GameScreen.keyLeft != 0) { // arrow left
               GameScreen.playerSprite.facing = 2;
               GameScreen.playerVelX -= walkRate2;
            }
            if (GameScreen.keyRight != 0) { // arrow right
               GameScreen.playerSprite.facing = 1;
               GameScreen.playerVelX += walkRate2;
            }
            if (GameScreen.keyUp != 0) { // arrow up
               walkRate = 200;
               GameScreen.playerVelY -= walkRate2;
            }
            if (GameScreen.keyDown != 0) { // arrow down
               walkRate = 600;
               GameScreen.playerVelY += walkRate2;
            }

            if (GameScreen.keyRight == 0 && GameScreen.keyLeft == 0) {
               GameScreen.playerSprite.facing = 0;

               if (GameScreen.playerVelX < 0) {
                  GameScreen.playerVelX += GameScreen.frameDelta;
                  if (GameScreen.playerVelX > 0) {
                     GameScreen.playerVelX = 0;
                  }
               }
               if (GameScreen.playerVelX > 0) {
                  GameScreen.playerVelX -= GameScreen.frameDelta;
                  if (GameScreen.playerVelX < 0) {
                     GameScreen.playerVelX = 0;
                  }
               }
            }
            if (GameScreen.keyUp == 0 && GameScreen.keyDown == 0) {
               GameScreen.playerVelY >>= 1;

            }
            GameScreen.playerSprite.x += GameScreen.playerVelX;
            GameScreen.playerSprite.y += GameScreen.playerVelY;

            // Clamps the player so that no more than about half the hang image leaves either side,
            // and keeps y between 1 and the bottom minus half the image's height.
            if (GameScreen.playerSprite.x >> 13 <
              -(images[GameScreen.catHangImageBase].getWidth() >> 1) &&
              GameScreen.playerVelX < 0) {

               GameScreen.playerVelX = 0;
               GameScreen.playerSprite.x = -((images[GameScreen.catHangImageBase].getWidth() >>
                 1) + 1 << 13);
            }
            if (GameScreen.playerSprite.x >> 13 >
              128 - (images[GameScreen.catHangImageBase].getWidth() >>
              1) && GameScreen.playerVelX > 0) {
               GameScreen.playerVelX = 0;
               GameScreen.playerSprite.x = 127 - (images[GameScreen.catHangImageBase].getWidth() >>
                 1) << 13;
            }

            if (GameScreen.playerSprite.y >> 13 < 0 && GameScreen.playerVelY < 0) {
               GameScreen.playerVelY = 0;
               GameScreen.playerSprite.y = 1 << 13;
            }
            if (GameScreen.playerSprite.y >> 13 >
              160 - (images[GameScreen.catHangImageBase].getHeight() >> 1) &&
              GameScreen.playerVelY > 0) {
               GameScreen.playerVelY = 0;
               GameScreen.playerSprite.y = 159 - (images[GameScreen.catHangImageBase].getHeight()
                 >> 1) << 13;
            }
            if (GameScreen.playerSprite.facing == 0) {
               GameScreen.playerSprite.animate(0, 2, GameScreen.frameDelta >> 3, walkRate, 0);
            }
            if (GameScreen.playerSprite.facing == 2) {

               GameScreen.playerSprite.animate(3, 3, 0, 400, 0);
            }
            if (GameScreen.playerSprite.facing == 1) {

               GameScreen.playerSprite.animate(3, 3, 0, 400, 0);
            }
            break;
         }
         // Free fall: speed grows by frameDelta << 3 per frame while the balloons fly up at the
         // same speed. Below 192 pixels a life is used and the round restarts, or the game ends.
         case 6: // balloon free fall

            GameScreen.playerSprite.facing = 0;
            GameScreen.playerSprite.animate(12, 13, GameScreen.frameDelta >> 3, 50, 0);

            GameScreen.playerSprite.y += GameScreen.playerSprite.param;
            GameScreen.playerSprite.param += GameScreen.frameDelta << 3;

            GameScreen.balloonY -= GameScreen.playerSprite.param >> 13;
            if (GameScreen.playerSprite.y >> 13 > 192) {
               if (GameScreen.lives > 0) {
                  GameScreen.lives--;
                  GameScreen.livesDirty = true;
                  resetPlatformLevel();
                  break;
               }
               GameScreen.pauseTimer = 3000;
               GameScreen.state = 23;
            }
            break;
         // Pushed down after a pop: starts at 8 pixels per frame (1 << 16) and slows by frameDelta
         // << 3, stopping early near the bottom. Control then returns, with the player stunned for
         // 3000 ms.
         case 7:
            GameScreen.playerSprite.facing = 0;

            if (GameScreen.playerSprite.param > 24576) {
               GameScreen.playerSprite.animate(12, 13, GameScreen.frameDelta >> 3, 50, 0);
            } else {
               GameScreen.playerSprite.animate(0, 2, GameScreen.frameDelta >> 3, 50, 0);
            }
            GameScreen.playerSprite.y += GameScreen.playerSprite.param;
            if (GameScreen.playerSprite.y >> 13 >= 160 - GameScreen.playerSprite.height -
              16) {
               GameScreen.playerSprite.param = 0;
            }
            if (GameScreen.playerSprite.param > 0) {
               GameScreen.playerSprite.param -= GameScreen.frameDelta << 3;
               break;
            }
            GameScreen.playerSprite.param = 0;
            GameScreen.playerSprite.state = 5;
            GameScreen.markY = 3000;
            GameScreen.stunned = true;

            GameScreen.playerVelY = 0;
            GameScreen.playerVelX = 0;
            break;
         default:
            break;
      }

      // The balloons hang 12 pixels plus one balloon height above the player.
      if (GameScreen.playerSprite.state != 6) {
         GameScreen.balloonY = (GameScreen.playerSprite.y >> 13) -
           images[GameScreen.balloonImageBase].getHeight() -
           12;
      }
   }

   /**
    * Launches and moves the balance game's pieces. At most one new piece starts per frame, from a
    * random side at a random height, and only when no fire is on screen, the player is not falling
    * and the spawn delay has run out. A moving piece is freed after it leaves the far side.
    */
   private static void spawnPieces() {

      int piecesReachedTarget = 0;

      for (int i = 0; i < 8; i++) {
         switch (GameScreen.bonusSprites[i].state) {

            case 0: {

               if (GameScreen.playerSprite.state == 2 || GameScreen.fireSprite.state != 0 ||
                 GameScreen.bonusSpawnTimer > 0) {
                  break;
               }
               // Shifts bind after addition, so the delay is (1 to 7) * 1024 ms. Setting it also
               // blocks the other free slots for the rest of this frame.
               GameScreen.bonusSpawnTimer = (random.nextInt() & 3) + 1 + (random.nextInt() & 3) << 10;

               GameScreen.bonusSprites[i].state = 1;

               // Direction -1 starts at x 160 moving left; +1 starts at x -32 moving right.
               GameScreen.bonusSprites[i].param2 = -1 + 2 * (random.nextInt() & 1);

               if (GameScreen.bonusSprites[i].param2 < 0) {
                  GameScreen.bonusSprites[i].x = 160 << 13;
               } else {
                  GameScreen.bonusSprites[i].x = -32 << 13;
               }
               // The remainder is between -63 and 63; its magnitude plus 16 gives a height of 16
               // to 79 pixels.
               GameScreen.bonusSprites[i].y = random.nextInt() % (80 - 16);

               if (GameScreen.bonusSprites[i].y < 0)
                  GameScreen.bonusSprites[i].y = -GameScreen.bonusSprites[i].y;

               GameScreen.bonusSprites[i].y += 16;
               GameScreen.bonusSprites[i].y <<= 13;

               int roll = random.nextInt() & 15;
               int bonusType;

               // Pieces 5..10 are chosen in 9 of 16 cases, else good pieces 0..5. Only param above
               // 5 is treated as bad.
               if (roll <= 8)
                  bonusType = 5 + Math.abs(random.nextInt() % 6);
               else
                  bonusType = random.nextInt() % 6;

               GameScreen.bonusSprites[i].param = bonusType;

               if (GameScreen.bonusSprites[i].param < 0)
                  GameScreen.bonusSprites[i].param = -GameScreen.bonusSprites[i].param;

               break;
            }

            case 1: {

               // 16 * frameDelta per frame, about 0.8 pixels at frameDelta 400.
               int piecePos = multiplyFixed(16 << 13, GameScreen.frameDelta);

               GameScreen.bonusSprites[i].x += (piecePos * GameScreen.bonusSprites[i].param2);

               if (GameScreen.bonusSprites[i].param2 > 0 && GameScreen.bonusSprites[i].x >> 13 > 128) {
                  GameScreen.bonusSprites[i].state = 0;
               }
               if (GameScreen.bonusSprites[i].param2 < 0 &&
                 GameScreen.bonusSprites[i].x >> 13 < -GameScreen.bonusSprites[i].width) {
                  GameScreen.bonusSprites[i].state = 0;
               }
               break;
            }

            default:
               break;
         }
      }
   }

   /**
    * The balance game's fire. After more than five catches a fire appears at the right and crosses
    * to the left while the pieces blink out. The player scores by passing through it wholly inside
    * its opening, and falls when caught across its top or bottom edge.
    */
   private void updateFireSprites() {

      switch (GameScreen.fireSprite.state) {

         case 0:

            if (GameScreen.hitCount > 5) {

               GameScreen.playerSprite.aux = 0;
               GameScreen.hitCount = 0;
               GameScreen.fireSprite.x = 1048576;
               // Starts at x 128, centred vertically in the top 144 pixels; the back part sits two
               // pixels left of the front part's right edge.
               GameScreen.fireSprite.y = 160 - images[GameScreen.fireFrontBase].getHeight() - 16 >> 1 << 13;
               GameScreen.fireBackSprite.x = GameScreen.fireSprite.x + (images[GameScreen.fireFrontBase].getWidth()
                 - 2 << 13);
               GameScreen.fireBackSprite.y = GameScreen.fireSprite.y + 16384;

               GameScreen.fireSprite.state = 1;
               // markX counts 16 blinks of the pieces, one every 100 ms; after the last blink all
               // the pieces are removed.
               GameScreen.markX = 16;
               return;
            }

            break;
         case 1: {
            GameScreen.markY += (GameScreen.frameDelta >> 3);

            if (GameScreen.markY >= 100 && GameScreen.markX > 0) {
               GameScreen.markY = 0;

               GameScreen.markX--;

               GameScreen.piecesVisible = !GameScreen.piecesVisible;

               if (GameScreen.markX <= 0) {
                  GameScreen.piecesVisible = false;
                  for (int i = 0; i < 8; i++) {
                     GameScreen.bonusSprites[i].state = 0;
                  }
               }
            }
            // Moves left by 8 * frameDelta, about 0.4 pixels per frame at frameDelta 400.
            int fireSpeed = multiplyFixed(65536, GameScreen.frameDelta);
            GameScreen.fireSprite.x -= fireSpeed;

            GameScreen.fireBackSprite.x = GameScreen.fireSprite.x + (images[GameScreen.fireFrontBase].getWidth()
              - 2 << 13);

            GameScreen.fireSprite.animate(0, 1, GameScreen.frameDelta >> 3, 250, 0);

            GameScreen.fireBackSprite.frame = GameScreen.fireSprite.frame;

            if (GameScreen.fireSprite.x < -(images[GameScreen.fireFrontBase].getWidth() << 13)) {
               GameScreen.fireSprite.state = 0;
               GameScreen.piecesVisible = true;
            }
            if (GameScreen.playerSprite.x > GameScreen.fireSprite.x &&
              GameScreen.playerSprite.x + GameScreen.playerSprite.width < GameScreen.fireBackSprite.x +
                images[GameScreen.fireBackBase].getWidth()) {

               if (GameScreen.playerSprite.y >= GameScreen.fireSprite.y &&
                 GameScreen.playerSprite.y +
                   (GameScreen.playerSprite.height << 13) < GameScreen.fireSprite.y +
                     (images[GameScreen.fireFrontBase].getHeight() << 13)) {

                  // insideGap is set only while the whole sprite lies within the fire's height.
                  GameScreen.playerSprite.insideGap = 1;
               }
               if (GameScreen.playerSprite.y < GameScreen.fireSprite.y || GameScreen.playerSprite.y +
                 (GameScreen.playerSprite.height << 13) >= GameScreen.fireSprite.y +
                   (images[GameScreen.fireFrontBase].getHeight() << 13)) {

                  GameScreen.playerSprite.insideGap = 0;
               }

               // Straddling the top or bottom edge while overlapping the fire knocks the player
               // off.
               if (GameScreen.playerSprite.y < GameScreen.fireSprite.y &&
                 GameScreen.playerSprite.y + (GameScreen.playerSprite.height <<
                   13) > GameScreen.fireSprite.y) {
                  // top

                  GameScreen.playerSprite.state = 2;

                  GameScreen.playerSprite.frame = 12;

                  GameScreen.playerAttached = false;
                  return;
               }
               if (GameScreen.playerSprite.y < GameScreen.fireSprite.y +
                 (images[GameScreen.fireFrontBase].getHeight() << 13) &&
                 GameScreen.playerSprite.y + (GameScreen.playerSprite.height <<
                   13) >= GameScreen.fireSprite.y + (images[GameScreen.fireFrontBase].getHeight() << 13)) {
                  // bottom
                  GameScreen.playerSprite.state = 2;

                  GameScreen.playerSprite.frame = 12;

                  GameScreen.playerAttached = false;
                  return;
               }
            } else {
               // aux remembers the side the player was last on: -1 left of the fire, 1 right of
               // it. Coming out on the other side with insideGap set scores 1000 * (difficulty +
               // 1).
               if (GameScreen.playerSprite.x < GameScreen.fireSprite.x) {

                  if (GameScreen.playerSprite.insideGap != 0 && GameScreen.playerSprite.aux == 1) {

                     GameScreen.playerSprite.insideGap = 0;

                     GameScreen.score += 1000 * (GameScreen.difficulty + 1);
                     showExplosion((GameScreen.fireSprite.x >> 13) +
                       (images[GameScreen.fireFrontBase].getWidth() >> 1),
                       (GameScreen.fireSprite.y >> 13) +
                         (images[GameScreen.fireFrontBase].getHeight() >> 1));

                     GameScreen.scoreDirty = true;

                     if (SoundPlayer.enabled)
                        SoundPlayer.playSfx(1);
                  }
                  GameScreen.playerSprite.aux = -1;
               }
               if (GameScreen.playerSprite.x + GameScreen.playerSprite.width >
                 GameScreen.fireBackSprite.x + images[GameScreen.fireBackBase].getWidth()) {

                  if (GameScreen.playerSprite.insideGap != 0 && GameScreen.playerSprite.aux == -1) {

                     GameScreen.playerSprite.insideGap = 0;
                     GameScreen.score += 1000 * (GameScreen.difficulty + 1);
                     showExplosion((GameScreen.fireSprite.x >> 13) +
                       (images[GameScreen.fireFrontBase].getWidth() >> 1),
                       (GameScreen.fireSprite.y >> 13) +
                         (images[GameScreen.fireFrontBase].getHeight() >> 1));
                     GameScreen.scoreDirty = true;

                     if (SoundPlayer.enabled)
                        SoundPlayer.playSfx(1);
                  }
                  GameScreen.playerSprite.aux = 1;
               }
            }

            // Once scoreDirty is set, a big label (ten times the points) goes into the first free
            // pop slot at the fire, and the fire ends.
            if (GameScreen.scoreDirty) {

               for (int i = 0; i < 16; i += 2) {
                  if (GameScreen.pointPops[i] == -1) {

                     GameScreen.pointPops[i] = (GameScreen.fireSprite.x >> 13) +
                       (images[GameScreen.fireFrontBase].getWidth() >> 1) << 13;
                     GameScreen.pointPops[i + 1] = (GameScreen.fireSprite.y >> 13) +
                       (images[GameScreen.fireFrontBase].getHeight() >> 1) << 13;
                     GameScreen.pointPopBig[i >> 1] = 3;

                     GameScreen.playerSprite.aux = 0;
                     GameScreen.fireSprite.state = 0;
                     GameScreen.piecesVisible = true;

                     return;
                  }
               }
            }
            break;
         }
         default:
            break;
      }
   }

   /**
    * Seesaw pieces, one at a time. A piece drops from the top at a random point over the plank,
    * falls with gravity, and comes to rest where it crosses the plank line. It then rides the
    * plank as it tilts and is collected when the player's centre comes within one piece width.
    */
   private void updateSeesawPieces() {

      for (int i = 0; i < 4; i++) {

         switch (GameScreen.bonusSprites[i].state) {

            case 0: {
               // While dropReady holds, each free slot launches a piece with probability 31 in 32
               // per frame.
               if (!GameScreen.dropReady || (GameScreen.random.nextInt() & 31) == 0) {
                  break;
               }
               GameScreen.bonusSprites[i].y = 0;
               GameScreen.bonusSprites[i].x = GameScreen.anchorLeftX;

               // The remainder's magnitude is less than the plank length, so the piece starts over
               // the plank's span.
               int randomOffset = GameScreen.random.nextInt() % GameScreen.swingLength;

               int plankOffset = randomOffset < 0 ? -randomOffset : randomOffset;

               GameScreen.bonusSprites[i].x += plankOffset;

               int bonusType = GameScreen.random.nextInt() % 6;

               if (bonusType < 0)
                  bonusType = -bonusType;

               GameScreen.bonusSprites[i].param = bonusType;

               GameScreen.bonusSprites[i].state = 1;
               GameScreen.bonusSprites[i].aux = 0;
               GameScreen.dropReady = false;

               break;
            }

            case 1: {

               int lastY = GameScreen.bonusSprites[i].y + (images[GameScreen.bonusImageBase].getHeight() << 13);

               // aux is the fall speed, growing by frameDelta << 3 per frame.
               GameScreen.bonusSprites[i].y += GameScreen.bonusSprites[i].aux;

               GameScreen.bonusSprites[i].aux += GameScreen.frameDelta << 3;

               int currentY = GameScreen.bonusSprites[i].y + (images[GameScreen.bonusImageBase].getHeight() << 13);

               if (GameScreen.bonusSprites[i].y > 1310720) {
                  GameScreen.bonusSprites[i].state = 0;

                  GameScreen.dropReady = true;
               }
               // intersection with the seesaw line
               int pieceX = GameScreen.bonusSprites[i].x;

               if (pieceX > GameScreen.anchorLeftX &&
                 pieceX < GameScreen.anchorRightX) {

                  // Solves where the piece's bottom, moving straight down from lastY to currentY,
                  // meets the line through the plank ends. crossing is that point's fraction of
                  // this frame's move, from 0 to 8192, so a value in range means the piece landed
                  // this frame.
                  int crossing = divideFixed(
                    multiplyFixed(GameScreen.anchorRightX - GameScreen.anchorLeftX, lastY - GameScreen.anchorLeftY) -
                      multiplyFixed(GameScreen.anchorRightY - GameScreen.anchorLeftY, pieceX - GameScreen.anchorLeftX),
                    multiplyFixed(GameScreen.anchorRightY - GameScreen.anchorLeftY, pieceX - pieceX) -
                      multiplyFixed(GameScreen.anchorRightX - GameScreen.anchorLeftX, currentY - lastY));

                  if (crossing >= 0 && crossing <= 8192) {
                     GameScreen.bonusSprites[i].y = GameScreen.bonusSprites[i].y + multiplyFixed(crossing, currentY - lastY);

                     GameScreen.bonusSprites[i].state = 2;

                     // aux now stores the distance from the pivot, which tiltSeesaw uses to carry
                     // the piece along with the plank.
                     GameScreen.bonusSprites[i].aux = approxHypot(
                       GameScreen.centerX - GameScreen.bonusSprites[i].x,
                       GameScreen.centerY - GameScreen.bonusSprites[i].y);

                     GameScreen.dropReady = true;
                  }
               }
               break;
            }

            case 2: // resting on the seesaw

               // A piece is collected only while the player is on the plank and the player's
               // centre is closer to it than one piece width.
               if (GameScreen.playerSprite.state == 2 || approxHypot(GameScreen.playerSprite.x +
                 (GameScreen.playerSprite.width << 12) -
                 GameScreen.bonusSprites[i].x,
                 GameScreen.playerSprite.y +
                   (GameScreen.playerSprite.height << 12) -
                   GameScreen.bonusSprites[i].y) >= images[GameScreen.bonusImageBase].getWidth() << 13) {
                  break;
               }
               if (SoundPlayer.enabled) {
                  SoundPlayer.playSfx(1);
               }
               GameScreen.score += 100 * (GameScreen.difficulty + 1);
               GameScreen.scoreDirty = true;

               for (int b = 0; b < 16; b += 2) {
                  if (GameScreen.pointPops[b] == -1) {

                     GameScreen.pointPops[b] = GameScreen.bonusSprites[i].x;
                     GameScreen.pointPops[b + 1] = GameScreen.bonusSprites[i].y;
                     GameScreen.pointPopBig[b >> 1] = 0;
                     break;
                  }
               }
               GameScreen.bonusSprites[i].state = 0; // caught piece

               showExplosion(GameScreen.bonusSprites[i].x >> 13, GameScreen.bonusSprites[i].y >> 13);

               break;

            default:
               break;
         }
      }
   }

   /**
    * Balloon game obstacles and items. The spikes pulse in and out. Blocks spawn into free columns
    * after a random delay and fall with the scroll, popping the top balloon or stunning the player
    * on contact. Items spawn into free columns that no block overlaps, and score when touched.
    */
   private void updatePlatformsAndItems() {

      if (GameScreen.spikeDirection == 1) {
         GameScreen.spikeOffset += (GameScreen.frameDelta << 3);
      } else {
         GameScreen.spikeOffset -= (GameScreen.frameDelta << 3);
      }

      // The spike shift bounces between 0 and the side spike's width in steps of frameDelta << 3.
      if (GameScreen.spikeOffset >> 13 > images[GameScreen.spikeLeftImage].getWidth()) {
         GameScreen.spikeDirection = -GameScreen.spikeDirection;
         GameScreen.spikeOffset = images[GameScreen.spikeLeftImage].getWidth() << 13;
      }

      if (GameScreen.spikeOffset >> 13 < 0) {
         GameScreen.spikeDirection = -GameScreen.spikeDirection;
         GameScreen.spikeOffset = 0;
      }

      for (int i = 0; i < 4; i++) {

         switch (GameScreen.blockSprites[i].state) {

            case 0: {

               // A block spawns only when its delay has run out and a column is free.
               if (GameScreen.markX > 0 || GameScreen.platformsUsed >= GameScreen.blockSlots.length) {
                  break;
               }
               // The next delay is (0 to 6) times (1000 - 300 * difficulty) ms: 0 to 6000 ms at
               // skill 0 and 0 to 2400 ms at skill 2.
               GameScreen.markX = ((random.nextInt() & 3) + (random.nextInt() & 3)) * (1000 -
                 GameScreen.difficulty * 300);

               boolean validSlot = false;
               int tries = 0;
               int slotIndex = 0;

               while (!validSlot) {

                  if (++tries >= 100) {
                     System.out.println("block stuck");

                  }

                  // Tries random columns 0 to 7 until it finds a free one, then claims it.
                  slotIndex = random.nextInt() & 7;

                  validSlot = slotIndex != -1 && slotIndex < GameScreen.blockSlots.length;

                  if (validSlot) {
                     if (GameScreen.blockSlots[slotIndex] != 0) {
                        validSlot = false;
                        continue;
                     }
                     GameScreen.blockSlots[slotIndex] = 1;
                     GameScreen.blockSprites[i].slot = slotIndex;
                     GameScreen.platformsUsed++;
                  }
               }
               GameScreen.blockSprites[i].x = GameScreen.slotBaseX +
                 (GameScreen.blockSprites[i].slot *
                   GameScreen.blockSprites[i].width
                   << 13);

               // Starts 14 pixels above the top of the screen.
               GameScreen.blockSprites[i].y = -(28 << 12);

               GameScreen.blockSprites[i].state = 1;

               break;
            }

            case 1:

               GameScreen.blockSprites[i].y += GameScreen.scrollSpeed + 8192;

               // Past the bottom, the block frees its column.
               if (GameScreen.blockSprites[i].y >> 13 > 160) {

                  GameScreen.blockSprites[i].state = 0;

                  GameScreen.blockSlots[GameScreen.blockSprites[i].slot] = 0;

                  GameScreen.platformsUsed--;
                  break;
               }
               // Collisions count only while the player is under control and not stunned.
               if (GameScreen.playerSprite.state != 5 || GameScreen.stunned) {
                  break;
               }

               // The top balloon touching a block pops it. With no balloons left the player falls
               // freely; otherwise the player is pushed down at 8 pixels per frame.
               if (GameScreen.balloonSprites[GameScreen.balloonCount - 1].collidesWith(GameScreen.blockSprites[i], true, 2)) {

                  GameScreen.balloonCount--;
                  GameScreen.popSprite.x = (GameScreen.balloonSprites[GameScreen.balloonCount].x >> 13) +
                    (GameScreen.balloonSprites[GameScreen.balloonCount].boxRight >> 1);
                  GameScreen.popSprite.y = (GameScreen.balloonSprites[GameScreen.balloonCount].y >> 13) +
                    (GameScreen.balloonSprites[GameScreen.balloonCount].boxBottom >> 1);

                  GameScreen.popSprite.state = 1;

                  if (GameScreen.balloonCount <= 0) {

                     if (SoundPlayer.enabled)
                        SoundPlayer.playSfx(0);
                     GameScreen.playerSprite.state = 6;
                     GameScreen.playerSprite.param = 0;
                     GameScreen.stunned = true;
                     break;
                  }
                  GameScreen.playerSprite.state = 7;

                  if (SoundPlayer.enabled)
                     SoundPlayer.playSfx(3);

                  GameScreen.playerSprite.param = 1 << 16;
               }
               // The player touching a block shows the hit pose and becomes stunned;
               // updatePlayerPhysics then takes five seconds off the clock.
               if (GameScreen.playerSprite.collidesWith(GameScreen.blockSprites[i], true, 2)) {

                  if (SoundPlayer.enabled) {
                     SoundPlayer.playSfx(2);
                  }
                  GameScreen.playerSprite.state = 2;
                  GameScreen.markY = 500;

                  GameScreen.stunned = true;
               }
               break;

            default:
               break;
         }
      }

      for (int i = 0; i < 8; i++) {

         switch (GameScreen.bonusSprites[i].state) {

            // Items spawn once pauseTimer has run out, and at least one column is always left
            // free.
            case 0: {

               if (GameScreen.pauseTimer > 0)
                  break;

               GameScreen.itemsUsed = 0;

               for (int j = 0; j < GameScreen.itemSlots.length; j++) {
                  if (GameScreen.itemSlots[j] != 0) {
                     GameScreen.itemsUsed++;
                  }
               }
               if (GameScreen.itemsUsed >= GameScreen.itemSlots.length - 1)
                  break;

               // The next item delay is (0 to 6) * 1024 ms.
               GameScreen.pauseTimer = (random.nextInt() & 3) + (random.nextInt() & 3) << 10;

               boolean slotValid = false;
               int tries = 0;
               int slotIndex = 0;

               while (!slotValid) {

                  if (++tries >= 100) {
                     System.out.println("item stuck");
                     System.out.println("slots:" + GameScreen.itemSlots.length);
                     System.out.println("slots taken:" + GameScreen.itemsUsed);

                     break;
                  }

                  // Tries random columns 0 to 15, rejecting any that are taken or overlap a block,
                  // and gives up after 100 tries.
                  slotIndex = random.nextInt() & 15;

                  slotValid = slotIndex != -1 && slotIndex < GameScreen.itemSlots.length;

                  if (slotValid) {

                     if (GameScreen.itemSlots[slotIndex] != 0) {
                        slotValid = false;
                     }

                     if (slotValid) {

                        GameScreen.bonusSprites[i].x =
                          GameScreen.slotBaseX + (slotIndex *
                            GameScreen.bonusSprites[i].width << 13);
                        GameScreen.bonusSprites[i].y = -(28 << 12);

                        for (int j = 0; j < 4; j++) {
                           if (GameScreen.bonusSprites[i].collidesWith(GameScreen.blockSprites[j], true, 0)) {
                              slotValid = false;
                           }
                        }
                     }

                     if (slotValid) {

                        GameScreen.bonusSprites[i].param = random.nextInt() % 6;

                        if (GameScreen.bonusSprites[i].param < 0)
                           GameScreen.bonusSprites[i].param = -GameScreen.bonusSprites[i].param;

                        GameScreen.itemSlots[slotIndex] = 1;
                        GameScreen.bonusSprites[i].slot = slotIndex;
                     }
                  }
               }

               GameScreen.bonusSprites[i].state = 1;
               break;
            }
            case 1:

               GameScreen.bonusSprites[i].y += GameScreen.scrollSpeed + 8192;

               // Past the bottom, the item frees its column.
               if (GameScreen.bonusSprites[i].y >> 13 > 160) {
                  GameScreen.bonusSprites[i].state = 0;

                  GameScreen.itemSlots[GameScreen.bonusSprites[i].slot] = 0;
                  System.out.println("wrapped item");
                  break;
               }
               // An item is collected only while the player is under control; it scores and leaves
               // a label and an explosion where it was.
               if (GameScreen.playerSprite.state != 5 ||
                 !GameScreen.bonusSprites[i].collidesWith(GameScreen.playerSprite, true, 2)) {
                  break;
               }

               if (SoundPlayer.enabled) {
                  SoundPlayer.playSfx(1);
               }

               GameScreen.score += 100 * (GameScreen.difficulty + 1);
               GameScreen.scoreDirty = true;

               GameScreen.itemSlots[GameScreen.bonusSprites[i].slot] = 0;

               for (int j = 0; j < 16; j += 2) {
                  if (GameScreen.pointPops[j] == -1) {
                     GameScreen.pointPops[j] = GameScreen.bonusSprites[i].x;
                     GameScreen.pointPops[j + 1] = GameScreen.bonusSprites[i].y;
                     GameScreen.pointPopBig[j >> 1] = 0;
                     break;
                  }
               }
               GameScreen.bonusSprites[i].state = 0; // caught item

               showExplosion(GameScreen.bonusSprites[i].x >> 13, GameScreen.bonusSprites[i].y >> 13);
               break;

            default:
               break;
         }
      }
   }

   /**
    * Starts the explosion animation centred on pixel (x, y).
    */
   private static void showExplosion(int x, int y) {

      GameScreen.explosionSprite.state = 1;
      GameScreen.explosionSprite.param = x;
      GameScreen.explosionSprite.param2 = y;

      GameScreen.explosionSprite.x = GameScreen.explosionSprite.param -
        (images[GameScreen.explosionBase].getWidth() >> 1);

      GameScreen.explosionSprite.y = GameScreen.explosionSprite.param2 -
        (images[GameScreen.explosionBase].getHeight() >> 1);
   }

   /**
    * Plays frames 0 to 3 once at 100 ms each. The sprite is recentred on every frame by that
    * frame's size, so frames of different sizes stay centred on the same point.
    */
   private static void updateExplosion() {
      if (GameScreen.explosionSprite.state == 1) {
         if (GameScreen.explosionSprite.animate(0, 3, GameScreen.frameDelta >> 3, 100, 2) == 1) {
            GameScreen.explosionSprite.state = 0;
            GameScreen.explosionSprite.frame = 0;
         }
         GameScreen.explosionSprite.x = GameScreen.explosionSprite.param -
           (images[GameScreen.explosionBase + GameScreen.explosionSprite.frame].getWidth() >> 1);

         GameScreen.explosionSprite.y = GameScreen.explosionSprite.param2 -
           (images[GameScreen.explosionBase + GameScreen.explosionSprite.frame].getHeight() >> 1);
      }
   }

   /**
    * Balance game hand and rope. Arrows accelerate the hand, and the hand's offset from the
    * platform and its motion turn the rope; a swing past the limits ends balancing. Hand movement
    * doubles while the player is off the platform.
    */
   private static void updateSwing() {

      int moveForce = GameScreen.frameDelta << 6;

      if (GameScreen.playerAttached == false) {
         moveForce <<= 1;
      }

      if (GameScreen.keyLeft != 0) { // arrow left
         GameScreen.playerVelX -= moveForce;
      }
      if (GameScreen.keyRight != 0) { // arrow right
         GameScreen.playerVelX += moveForce;
      }
      if (GameScreen.keyUp != 0) { // arrow up
         GameScreen.playerVelY -= moveForce;
      }
      if (GameScreen.keyDown != 0) { // arrow down
         GameScreen.playerVelY += moveForce;
      }

      if (GameScreen.keyRight == 0 && GameScreen.keyLeft == 0) {
         // A released axis halves its speed every frame.
         GameScreen.playerVelX = GameScreen.playerVelX >> 1;
      }
      if (GameScreen.keyUp == 0 && GameScreen.keyDown == 0) {
         GameScreen.playerVelY = GameScreen.playerVelY >> 1;
      }

      GameScreen.pivotVelX = multiplyFixed(GameScreen.playerVelX, GameScreen.frameDelta);
      GameScreen.pivotX = GameScreen.pivotX + GameScreen.pivotVelX;

      if (GameScreen.pivotY >> 13 >= 160) {
         GameScreen.playerVelY = 0;
         GameScreen.pivotY = 159 << 13;
      } else if (GameScreen.pivotY >> 13 <= GameScreen.swingLength >> 13) {
         GameScreen.playerVelY = 0;
         GameScreen.pivotY = GameScreen.swingLength + (1 << 13);
      } else {
         GameScreen.pivotY = GameScreen.pivotY +
           multiplyFixed(GameScreen.playerVelY, GameScreen.frameDelta);
      }
      int deltaX = GameScreen.pivotX - GameScreen.anchorLeftX;

      if (deltaX > 0)
         GameScreen.swingAngle = -12861;

      if (deltaX < 0) {
         GameScreen.swingAngle = 12861;

         deltaX = -deltaX;
      }
      int swingExtent = divideFixed(deltaX, GameScreen.swingLength);

      GameScreen.swingAngle = multiplyFixed(GameScreen.swingAngle, swingExtent);

      int movementRate = multiplyFixed(GameScreen.playerVelX, 2800);

      int liftRate = multiplyFixed(GameScreen.playerVelY, 1200);

      GameScreen.swingSpeedA = multiplyFixed(-movementRate, GameScreen.frameDelta);

      if (GameScreen.swingPhase <= 38587)
         GameScreen.swingSpeedB = multiplyFixed(liftRate, GameScreen.frameDelta);

      if (GameScreen.swingPhase > 38587)
         GameScreen.swingSpeedB = multiplyFixed(-liftRate, GameScreen.frameDelta);

      int swingRate = 6500 + 2048 * GameScreen.difficulty;

      int swingPart = multiplyFixed(GameScreen.swingAngle + GameScreen.swingSpeedA + GameScreen.swingSpeedB, swingRate);

      GameScreen.swingPhase += multiplyFixed(swingPart, GameScreen.frameDelta);

      if (GameScreen.playerAttached == false) {
         GameScreen.swingPhase = 38587;
         GameScreen.swingSpeedB = 0;
         GameScreen.swingSpeedA = 0;
         GameScreen.swingAngle = 0;
      }
      if (GameScreen.swingPhase < 32157) {
         GameScreen.swingActive = false;
      }
      if (GameScreen.swingPhase > 45017) {
         GameScreen.swingActive = false;
      }

      if (GameScreen.swingActive == false && GameScreen.playerSprite.state == 0) {
         GameScreen.playerSprite.state = 2;
      }

      GameScreen.anchorRightX = GameScreen.pivotX;
      GameScreen.anchorRightY = GameScreen.pivotY;
   }

   private static void updateSwingFalling() {

      GameScreen.swingPhase += multiplyFixed(
        GameScreen.swingAngle + GameScreen.swingSpeedA + GameScreen.swingSpeedB,
        GameScreen.frameDelta);

      GameScreen.anchorRightX += multiplyFixed(GameScreen.playerVelX, GameScreen.frameDelta);
      GameScreen.anchorRightY += multiplyFixed(GameScreen.playerVelY, GameScreen.frameDelta);

      if (GameScreen.playerVelX < 0)
         GameScreen.playerVelX += multiplyFixed(20 << 12, GameScreen.frameDelta);
      if (GameScreen.playerVelX > 0)
         GameScreen.playerVelX -= multiplyFixed(20 << 12, GameScreen.frameDelta);

      GameScreen.playerVelY += multiplyFixed(160 << 13, GameScreen.frameDelta);
   }

   private static void tiltSeesaw(int tiltRate) {

      GameScreen.swingPhase += multiplyFixed(tiltRate, GameScreen.frameDelta);

      int swingAngle = GameScreen.swingPhase >> 7;

      while (swingAngle < 0)
         swingAngle += GameScreen.sinTable.length - 1;
      while (swingAngle > GameScreen.sinTable.length - 1)
         swingAngle -= GameScreen.sinTable.length - 1;

      int sAngle = GameScreen.sinTable[swingAngle];
      int cAngle = GameScreen.cosTable[swingAngle];

      GameScreen.anchorLeftX = GameScreen.centerX - multiplyFixed(cAngle,
        GameScreen.swingLength >> 1);

      GameScreen.anchorRightX = GameScreen.centerX + multiplyFixed(cAngle,
        GameScreen.swingLength >> 1);

      GameScreen.anchorLeftY = GameScreen.centerY - multiplyFixed(sAngle,
        GameScreen.swingLength >> 1);

      GameScreen.anchorRightY = GameScreen.centerY + multiplyFixed(sAngle,
        GameScreen.swingLength >> 1);

      // pieces resting on the seesaw move with it
      for (int i = 0; i < 4; i++) {

         if (GameScreen.bonusSprites[i].state == 2) {

            if (GameScreen.bonusSprites[i].x < GameScreen.centerX) {

               GameScreen.bonusSprites[i].x =
                 GameScreen.centerX - multiplyFixed(cAngle, GameScreen.bonusSprites[i].aux);

               GameScreen.bonusSprites[i].y =
                 GameScreen.centerY - (images[GameScreen.bonusImageBase].getHeight() << 12) -
                 multiplyFixed(sAngle,
                   GameScreen.bonusSprites[i].aux);
            }
            if (GameScreen.bonusSprites[i].x > GameScreen.centerX) {

               GameScreen.bonusSprites[i].x =
                 GameScreen.centerX + multiplyFixed(cAngle,
                   GameScreen.bonusSprites[i].aux);
               GameScreen.bonusSprites[i].y =
                 GameScreen.centerY - (images[GameScreen.bonusImageBase].getHeight() << 12) +
                 multiplyFixed(sAngle,
                   GameScreen.bonusSprites[i].aux);
            }
         }
      }
   }

   private static boolean wrapText(int maxWidth, int maxHeight, String[] text) {

      StringBuffer currentWord = new StringBuffer();
      StringBuffer wrappedText = new StringBuffer();

      int totalWidth = 0;

      boolean truncated = false;
      boolean finished = false;
      boolean lastWord = false;

      int size = 0;
      int rows = 0;

      for (int i = wrapLine; i < text.length; i++) {
         lastWord = false;

         // wrapOffset applies to the string the last page stopped in; the ones after start at 0.
         for (int j = wrapOffset; j < text[i].length(); j++) {
            currentWord.delete(0, currentWord.length());

            if (text[i].length() > 1) {
               while (text[i].charAt(j) != ' ') {

                  currentWord.append(text[i].charAt(j));
                  if (j >= text[i].length() - 1) {

                     lastWord = true;
                     break;
                  }
                  j++;
               }
            } else {
               lastWord = true;
            }

            currentWord.append(" ");

            size = measureText(currentWord.toString());

            if (totalWidth + size < maxWidth) {

               wrappedText.append(currentWord);

               totalWidth += size;
            } else {

               wrappedText.deleteCharAt(wrappedText.length() - 1);

               if ((rows + 2) * (images[GameScreen.fontBase].getHeight() + 2) > maxHeight) {
                  // Points back at the start of the word that did not fit, so the next page begins
                  // with it. A last word stops on its last character, not after it.
                  wrapOffset = j - currentWord.length() + (lastWord ? 1 : 0);
                  wrapLine = i;

                  finished = true;
                  truncated = true;
                  break;
               }
               wrappedText.append("\u00a3");

               wrappedText.append(currentWord);

               totalWidth = size;
               rows++;
            }
            if (lastWord) {
               wrappedText.append("\u00a3");
               totalWidth = 0;
               lastWord = false;
               rows++;
            }
         }
         if (finished) {
            break;
         }
         wrapOffset = 0;
      }
      if (wrappedText.charAt(0) == ' ') {
         wrappedText.deleteCharAt(0);
      }
      helpPage = new String(wrappedText);

      if (!truncated) {
         wrapOffset = 0;
         wrapLine = 0;
      }
      return truncated;
   }

   private static String[] findStringTable(String tableName) {

      char[] numberStr = new char[2];

      String[] lines = new String[1];

      for (int i = 0; i < stringLength; i++) {

         if (GameScreen.stringTable[i] == '$') {

            i++;

            boolean found = true;

            for (int j = 0; j < tableName.length(); j++) {
               if (GameScreen.stringTable[i + j] != (byte)tableName.charAt(j)) {
                  found = false;
               }
            }
            if (found) {

               // table found, read number of entries (1-99)

               int pos = i + (tableName.length() + 2);

               String countText = "";

               numberStr[0] = (char)GameScreen.stringTable[pos];

               countText += numberStr[0];

               pos++;

               if (GameScreen.stringTable[pos] != 13 && GameScreen.stringTable[pos] != 10) {

                  numberStr[1] = (char)GameScreen.stringTable[pos];

                  countText += numberStr[1];
                  pos++;
               }
               lines = new String[Integer.parseInt(countText)];

               while (GameScreen.stringTable[pos] == 10 || GameScreen.stringTable[pos] == 13) {
                  pos++;
               }

               int j = 0;
               while (j < lines.length) {
                  lines[j] = new String();

                  while (true) {
                     if (GameScreen.stringTable[pos] != 10 && GameScreen.stringTable[pos] != 13) {
                        lines[j] += (char)GameScreen.stringTable[pos];
                     }
                     pos++;
                     if (GameScreen.stringTable[pos] == 10 || GameScreen.stringTable[pos] == 13) {
                        pos++;
                        j++;
                        break;
                     }
                  }
               }
               return lines;
            }
         }
      }
      return lines;
   }

   private static int measureText(String text) {

      int totalWidth = 0;

      for (int i = 0; i < text.length(); i++) {

         char character = text.charAt(i);

         totalWidth += 6;

         if (character == 'I')
            totalWidth -= 3;

         if (character == 'Q' || character == 'T' || character == 'X' || character == 'Y')
            totalWidth += 1;
      }
      return totalWidth;
   }

   private static void drawText(String text, int x, int y, Graphics g) {

      int letterIndex = 0;

      int length = text.length();

      int symbolX = x;
      int symbolY = y;

      for (int i = 0; i < length; i++) {
         letterIndex = text.charAt(i);

         if (letterIndex >= 'A' && letterIndex <= 'Z') {

            letterIndex = letterIndex - 55;

            g.drawImage(images[fontBase + letterIndex], symbolX, symbolY, 0);

            symbolX += 6;

            if (letterIndex == 18)
               symbolX -= 3;

            if (letterIndex == 26 || letterIndex == 29 || letterIndex == 33 || letterIndex == 34)
               symbolX++;

         } else if (letterIndex >= '0' && letterIndex <= '9') {

            letterIndex = letterIndex - 48;

            g.drawImage(images[fontBase + letterIndex], symbolX, symbolY, 0);

            symbolX += 6;
         } else {

            switch (letterIndex) {
               case 32:
                  letterIndex = -1;
                  break;

               case 33:
                  letterIndex = 37;
                  break;
               case 40:
                  letterIndex = 42;
                  break;
               case 41:
                  letterIndex = 43;
                  break;
               case 44:
                  letterIndex = 38;
                  break;
               case 46:
                  letterIndex = 36;
                  break;
               case 58:
                  letterIndex = 39;
                  break;
               case 63:
                  letterIndex = 40;
                  break;
               case 64:
                  letterIndex = 41;
                  break;
               case 163: // line break

                  letterIndex = -1;

                  symbolY += 11;
                  symbolX = x - 6;
                  break;
               default:
                  break;
            }
            if (letterIndex != -1) {

               g.drawImage(images[fontBase + letterIndex], symbolX, symbolY, 0);
            }
            symbolX += 6;
         }
      }
   }

   private void intToBytes(int value) {

      this.intBytes[0] = (byte)((value >> 0) & 0xFF);

      this.intBytes[1] = (byte)((value >> 8) & 0xFF);

      this.intBytes[2] = (byte)((value >> 16) & 0xFF);

      this.intBytes[3] = (byte)((value >> 24) & 0xFF);
   }

   private static int bytesToInt(byte b1, byte b2, byte b3, byte b4) {
      int value = (b1 + 256) & 0xFF | ((b2 + 256) &
        0xFF) << 8 | ((b3 + 256) & 0xFF) << 16 | ((b4 + 256) &
        0xFF) << 24;
      return value;
   }

   private void updateFadeOut() {

      GameScreen.introWipe[0] += (GameScreen.frameDelta << 8);

      if (GameScreen.introWipe[0] >> 13 >= 120) {

         transitionOut = false;

         GameScreen.introWipe[0] = (80 << 13);
      }
   }

   private void updateFadeIn() {

      GameScreen.introWipe[0] -= (GameScreen.frameDelta << 8);

      if (GameScreen.introWipe[0] <= 0) {

         GameScreen.introWipe[0] = 0;
         transitionIn = false;
      }
   }

   public final void paint(Graphics g) {

      if (g == null)
         return;

      if (blankScreen) {
         g.setColor(0x00000000);
         g.fillRect(0, 0, 128, 160);
         return;

      }

      if (ResourceLoader.repaintEnabled && (ResourceLoader.busy || ResourceLoader.loaded)) {

         g.setColor(0x00000000);
         g.fillRect(0, 0, 128, 160);

         if (catLoaded) {
            g.setColor(0x00FE5400);

            int barWidth = multiplyFixed(
              1 << 20, divideFixed(ResourceLoader.totalBytes << 13,
                ResourceLoader.loadCount << 13)) >> 13;

            g.fillRect(0, 67, barWidth, 25);

            g.drawImage(images[catImageBase + markX],
              barWidth - images[catImageBase].getWidth()
                + 2,
              67, 0);

            pauseTimer += (frameDelta >> 3);

            if (pauseTimer > 250) {
               pauseTimer = 0;
               markX++;

               if (markX > 4) {
                  markX = 0;
               }
            }
            return;
         }
         drawText(waitMessages[0], 128 - measureText(waitMessages[0]) >> 1, 67, g);
         return;
      }

      switch (GameScreen.state) {

         case -2:

            g.setColor(0x00000000);
            g.fillRect(0, 0, 128, 160);

            if (GameScreen.initialized) {

               int textX = 0;

               int textY = 160 - languageNames.length * (images[GameScreen.fontBase].getHeight() + 1) >>
                 1;

               for (int i = 0; i < languageNames.length; i++) {

                  textX = 128 - measureText(languageNames[i]) >> 1;

                  drawText(languageNames[i], textX, textY, g);

                  if (i == GameScreen.menuSelection) {

                     g.drawImage(images[GameScreen.menuItemBase + 3],
                       textX -
                         images[GameScreen.menuItemBase + 3].getWidth() - 3,
                       textY - (images[GameScreen.menuItemBase].getHeight() >> 2),
                       0);
                  }
                  textY += images[GameScreen.fontBase].getHeight() + 1;
               }
            }
            break;

         case -1:

            g.setColor(0x00000000);
            g.fillRect(0, 0, 128, 160);

            drawText(audioMenuItems[0], 128 -
              measureText(audioMenuItems[0])
              >> 1, 80, g);

            drawText(audioMenuItems[1], 2, 160 - images[GameScreen.fontBase].getHeight() - 2, g);

            drawText(audioMenuItems[2], 128 - measureText(audioMenuItems[2]) -
              2, 160 - images[GameScreen.fontBase].getHeight() -
              2, g);
            break;

         case 0:

            if (GameScreen.logoImage != null && GameScreen.presentsImage != null) {
               drawLogoScreen(g);
            }
            break;

         case 2:

            if (!transitionOut) {
               drawIntro(g);
               break;
            }
            drawLetterbox(g);
            break;

         case 4: // main menu

            drawMenu(g, mainMenuItems, GameScreen.gameLogoImage.getHeight() + 32);

            drawPlayer(g);
            drawLetterbox(g);
            break;

         case 5: // games menu

            if (!transitionOut) {
               drawMenu(g, gamesMenuItems, GameScreen.gameLogoImage.getHeight() + 32);
               drawPlayer(g);
               break;
            }
            drawLetterbox(g);
            break;

         case 6: // options menu

            drawMenu(g, GameScreen.optionsMenuItems, GameScreen.gameLogoImage.getHeight() + 24);
            drawPlayer(g);
            break;

         case 8: // sound options

            drawMenu(g, onoffMenuItems, GameScreen.gameLogoImage.getHeight() + 32);
            drawPlayer(g);
            break;

         case 9: // language menu
            drawMenu(g, languageMenuItems, GameScreen.gameLogoImage.getHeight() + 32);

            drawPlayer(g);
            break;

         case 10: // difficulty menu

            drawMenu(g, skillsMenuItems, GameScreen.gameLogoImage.getHeight() + 32);

            drawPlayer(g);
            break;

         case 11: // highscores screen

            if (GameScreen.scoreTableDirty) {
               drawScoreScreen(g);
               GameScreen.scoreTableDirty = false;
            }
            break;

         case 12: // credits screen

            if (GameScreen.refreshScreen) {
               GameScreen.tileMap.reset(true);
               drawCredits(g);
               GameScreen.refreshScreen = false;
            }
            break;

         case 13: // highscore entry screen

            drawNameEntry(g);
            break;

         case 14: // help screen

            if (GameScreen.refreshScreen && GameScreen.helpPage != null) {
               GameScreen.tileMap.reset(true);

               drawHelpText(g);
               GameScreen.refreshScreen = false;
            }
            g.drawImage(images[softkeyHintImage], 128 - (images[softkeyHintImage].getWidth() << 1),
              160 - images[softkeyHintImage].getHeight() - 2, 0);
            break;

         case 17: // intro balance run

            if (GameScreen.refreshScreen) {
               g.setColor(0x00000000);
               g.fillRect(0, 0, 128, 160);

               int hintBonusX = 64 - images[GameScreen.bonusImageBase].getWidth() * 2 >> 1;

               int hintBonusY = 160 - images[GameScreen.bonusImageBase].getHeight() * 2 - images[GameScreen.fontBase].getHeight() + 2 >> 1;

               drawText(hintTexts[0], 64 - measureText(hintTexts[0]) >> 1, hintBonusY - 14, g);

               for (int i = 0; i < 6; i += 2) {

                  g.drawImage(images[GameScreen.bonusImageBase + i], hintBonusX, hintBonusY, 0);

                  g.drawImage(images[GameScreen.bonusImageBase + i + 1],
                    hintBonusX + images[GameScreen.bonusImageBase].getWidth(),
                    hintBonusY, 0);

                  hintBonusY += images[GameScreen.bonusImageBase].getHeight();
               }
               hintBonusX = (64 - images[GameScreen.bonusImageBase].getWidth() * 2 >> 1) + 64;

               hintBonusY = 160 - images[GameScreen.bonusImageBase].getHeight() * 2 - images[GameScreen.fontBase].getHeight() + 2 >> 1;

               drawText(hintTexts[1],
                 (64 - measureText(hintTexts[1]) >> 1) + 64, hintBonusY - 14, g);

               for (int i = 0; i < 6; i += 2) {

                  g.drawImage(images[GameScreen.bonusImageBase + i + 6], hintBonusX,
                    hintBonusY, 0);

                  g.drawImage(images[GameScreen.bonusImageBase + i + 1 + 6],
                    hintBonusX + images[GameScreen.bonusImageBase].getWidth(),
                    hintBonusY, 0);

                  hintBonusY += images[GameScreen.bonusImageBase].getHeight();
               }
               drawText(anyKeyTexts[0], 128 -
                 measureText(anyKeyTexts[0])
                 >> 1, 160 - images[GameScreen.fontBase].getHeight() -
                 2, g);

               GameScreen.refreshScreen = false;
            }
            break;

         case 18: // balance run

            drawBalanceGame(g);
            if (transitionIn || transitionOut) {
               drawLetterbox(g);
            }
            break;
         case 20: // seesaw run

            drawSeesawGame(g);
            if (transitionIn || transitionOut) {
               drawLetterbox(g);
            }
            break;

         case 22: // balloon run

            drawBalloonGame(g);
            if (transitionIn || transitionOut) {
               drawLetterbox(g);
            }
            break;

         default:
            break;
      }
      if (state < 18) {
         return;
      }

      g.setColor(pageColors[currentGame]);

      if (GameScreen.hudTopDirty) {
         g.fillRect(0, 0, 128, 16);
         GameScreen.hudTopDirty = false;
      }

      if (GameScreen.hudBottomDirty) {
         g.fillRect(0, 144, 128, 16);
         GameScreen.hudBottomDirty = false;
      }

      if (GameScreen.clockDirty) {
         int clockY = 16 - images[GameScreen.hudClockImage].getHeight() >> 1;

         g.drawImage(images[GameScreen.hudClockImage], 4, clockY, 0);

         g.fillRect(4 + images[GameScreen.hudClockImage].getWidth() + 1, clockY, 32,
           images[GameScreen.fontBase].getHeight());

         if (GameScreen.seconds < 10) {
            drawText("" + GameScreen.minutes + ":0" + GameScreen.seconds,
              4 + images[GameScreen.hudClockImage].getWidth() +
                1, clockY, g);
         } else {
            drawText("" + GameScreen.minutes + ":" + GameScreen.seconds,
              4 + images[GameScreen.hudClockImage].getWidth() +
                1, clockY, g);
         }
         GameScreen.clockDirty = false;
      }

      if (GameScreen.scoreDirty) {
         int scoreX = 120 - measureText("" + GameScreen.score);
         int scoreY = 16 - images[GameScreen.hudClockImage].getHeight() >> 1;

         g.setColor(pageColors[currentGame]);
         g.fillRect(scoreX, scoreY, 64, images[GameScreen.fontBase].getHeight());
         drawText("" + GameScreen.score, scoreX, scoreY, g);

         GameScreen.scoreDirty = false;
      }

      if (GameScreen.livesDirty) {
         g.setColor(pageColors[currentGame]);
         g.fillRect(5 + images[GameScreen.hudHeadImage].getWidth(), 148, 32,
           images[GameScreen.fontBase].getHeight());

         g.drawImage(images[GameScreen.hudHeadImage], 4,
           144, 0);

         drawText("" + GameScreen.lives, 5 + images[GameScreen.hudHeadImage].getWidth(), 150, g);
         GameScreen.livesDirty = false;

      }

      if (GameScreen.state != 23 &&
        (GameScreen.pauseTimer > 0 && (GameScreen.rigVisible || GameScreen.state == 20) ||
          GameScreen.playerSprite.state == 4 && GameScreen.state == 22)) {

         drawText("GET READY!", 128 - GameScreen.getReadyWidth >> 1, 60, g);
      }

      g.drawImage(images[GameScreen.softkeyHintImage], 128 -
        (images[GameScreen.softkeyHintImage].getWidth() << 1),
        160 - images[GameScreen.softkeyHintImage].getHeight() - 2,
        0);

      if (GameScreen.state == 23) {

         if (GameScreen.minutes != 0 || GameScreen.seconds != 0) {
            drawText(gameOverTexts[0], 128 -
              measureText(gameOverTexts[0])
              >> 1, 160 -
              images[GameScreen.fontBase].getHeight()
              >> 1, g);
         }
         if (GameScreen.minutes == 0 && GameScreen.seconds == 0) {
            drawText(gameOverTexts[1], 128 -
              measureText(gameOverTexts[1])
              >> 1, 160 -
              images[GameScreen.fontBase].getHeight()
              >> 1, g);
         }
         g.setClip(0, 0, 128, 160);
      }
   }

   private static void drawLogoScreen(Graphics g) {

      int introY = 160 - (GameScreen.logoImage.getHeight() + GameScreen.presentsImage.getHeight() + 4) >>
        1;

      g.setColor(0x00000000);
      g.fillRect(0, 0, 128, 160);

      g.drawImage(GameScreen.logoImage, 128 -
        GameScreen.logoImage.getWidth() >>
        1, introY, 0);

      introY += (GameScreen.logoImage.getHeight() + 4);

      g.drawImage(GameScreen.presentsImage, 128 -
        GameScreen.presentsImage.getWidth() >> 1, introY,
        0);
   }

   private static void drawLetterbox(Graphics g) {

      g.setColor(0x00000000);
      g.fillRect(0, 0, 128, GameScreen.introWipe[0] >> 13);
      g.fillRect(0, 160 - (GameScreen.introWipe[0] >>
        13), 128, GameScreen.introWipe[0] >> 13);
   }

   private void drawIntroWipe(Graphics g) {

      if (introWipe == null) {
         introWipe = new int[(GameScreen.titleImage.getHeight() >> 4) + 2];

         for (int i = 0; i < introWipe.length; i++) {

            introWipe[i] = 16;
         }
      }

      g.setColor(0);

      for (int i = 0; i < introWipe.length; i++) {

         g.fillRect(0, 6 + (i << 4) - (introWipe[i] >> 1), 128, introWipe[i]);
      }

      if (introWipe[0] > 0)
         introWipe[0] -= 2;

      for (int i = 1; i < introWipe.length; i++) {

         if (introWipe[i - 1] < 12 && introWipe[i] > 0) {
            introWipe[i] -= 2;
         }
      }
      if (introWipe[introWipe.length - 1] == 0) {
         introWipe[0] = 0;
         introWipe[1] = 0;
         introFading = false;
      }
   }

   private void drawIntro(Graphics g) {

      g.drawImage(GameScreen.titleImage, 128 -
        GameScreen.titleImage.getWidth() >>
        1, 160 -
        GameScreen.titleImage.getHeight() >>
        1, 0);

      g.drawImage(GameScreen.logoImage,
        128 - GameScreen.logoImage.getWidth() >> 1,
        160 -
          GameScreen.logoImage.getHeight() -
          6, 0);

      if (GameScreen.introTimer >= 0) {

         for (int i = 0; i < anyKeyTexts.length; i++) {
            drawText(anyKeyTexts[i], 128 - measureText(anyKeyTexts[i]) >> 1,
              160 -
                GameScreen.images[GameScreen.fontBase].getHeight() *
                  4, g);
         }
      }

      if (introFading) {
         drawIntroWipe(g);
      }
   }

   private static void drawMenu(Graphics g, String[] menuLabels, int menuTop) {

      if (!GameScreen.menuActive)
         return;

      int cellIndex = 0;

      while ((cellIndex = GameScreen.tileMap.next()) != -1) {

         if ((cellIndex >> 31 & 1) != 0) {

            g.drawImage(GameScreen.images[GameScreen.menuTilesBase + (cellIndex & 0x3f) - 4],
              (cellIndex >> 6 & 0xFFF) * 16 - 8, (cellIndex >> 18 & 0xFFF) * 16, 0);
         }
      }
      GameScreen.tileMap.reset(false);

      if (GameScreen.livesDirty && menuTop > GameScreen.gameLogoImage.getHeight() + 7) {

         g.drawImage(GameScreen.gameLogoImage, 128 -
           GameScreen.gameLogoImage.getWidth() >>
           1, 16, 0);

         GameScreen.livesDirty = false;
      }

      if (GameScreen.refreshScreen) {

         System.out.println("refresh options");

         int outlineWidth = 0;

         // The hidden entry is left out when measuring the widest label, so with one hidden the
         // labels run one past menuItemCount.
         for (int i = 0; i < GameScreen.menuItemCount + (GameScreen.menuHiddenIndex < 0 ? 0 : 1); i++) {
            if (i == GameScreen.menuHiddenIndex)
               i++;

            if (measureText(menuLabels[i]) > outlineWidth)
               outlineWidth = measureText(menuLabels[i]);
         }
         outlineWidth += 6 * GameScreen.images[GameScreen.menuItemBase].getWidth();

         int outlineCells = outlineWidth / GameScreen.images[GameScreen.menuItemBase].getWidth();

         outlineWidth = outlineCells * GameScreen.images[GameScreen.menuItemBase].getWidth();

         if (outlineWidth > 128)
            outlineWidth = 128;

         int menuX = 128 - outlineWidth >> 1;

         int loopMenuY = menuTop;

         int itemIndex = 0;

         GameScreen.menuLeftX = menuX + 3;
         GameScreen.menuRightX = menuX + outlineWidth - GameScreen.images[GameScreen.menuItemBase].getWidth() -
           3;
         GameScreen.menuY = loopMenuY;

         for (int i = 0; i < GameScreen.menuItemCount; i++) {
            int loopmenuX = 128 - outlineWidth >> 1;

            // left tile
            g.drawImage(GameScreen.images[GameScreen.menuItemBase + 0], loopmenuX, loopMenuY, 0);

            // center tile
            loopmenuX += GameScreen.images[GameScreen.menuItemBase].getWidth();

            for (int j = 0; j < outlineWidth / GameScreen.images[GameScreen.menuItemBase].getWidth() -
              2; j++) {

               g.drawImage(GameScreen.images[GameScreen.menuItemBase + 1], loopmenuX, loopMenuY, 0);

               loopmenuX += GameScreen.images[GameScreen.menuItemBase].getWidth();
            }

            // right tile
            g.drawImage(GameScreen.images[GameScreen.menuItemBase + 2], loopmenuX, loopMenuY, 0);

            if (GameScreen.state == 5) {
               g.drawImage(GameScreen.images[GameScreen.menuItemBase + 2], loopmenuX +
                 2, loopMenuY, 0);
            }

            // sound checkbox
            if (GameScreen.state == 8) {

               if (SoundPlayer.enabled && i == 0) {
                  GameScreen.markX = loopmenuX + 6;
                  GameScreen.markY = loopMenuY;
               }
               if (!SoundPlayer.enabled && i == 1) {
                  GameScreen.markX = loopmenuX + 6;
                  GameScreen.markY = loopMenuY;
               }
            }

            // difficulty selection

            if (GameScreen.state == 10) {
               if (i == GameScreen.savedSkill) {
                  GameScreen.markX = loopmenuX + 6;
                  GameScreen.markY = loopMenuY;
               }
            } else if (GameScreen.state == 9 && i == GameScreen.languageIndex) {

               // language selection
               GameScreen.markX = loopmenuX + 6;

               GameScreen.markY = loopMenuY;
            }
            if (i == GameScreen.menuHiddenIndex) {
               itemIndex++;
            }
            drawText(menuLabels[itemIndex], 128 - measureText(menuLabels[itemIndex]) >> 1,
              loopMenuY + 2, g);

            loopMenuY += GameScreen.images[GameScreen.menuItemBase].getHeight() + 4;
            itemIndex++;
         }
         GameScreen.refreshScreen = false;

      }
      g.drawImage(GameScreen.images[GameScreen.menuItemBase + 0], GameScreen.menuLeftX - 3,
        GameScreen.menuY, 0);
      g.drawImage(GameScreen.images[GameScreen.menuItemBase + 1], GameScreen.menuLeftX +
        GameScreen.images[GameScreen.menuItemBase].getWidth() - 3, GameScreen.menuY,
        0);

      g.drawImage(GameScreen.images[GameScreen.menuItemBase + 2], GameScreen.menuRightX + 3,
        GameScreen.menuY, 0);
      g.drawImage(GameScreen.images[GameScreen.menuItemBase + 1],
        GameScreen.menuRightX - GameScreen.images[GameScreen.menuItemBase].getWidth() + 3,
        GameScreen.menuY, 0);

      if (GameScreen.markX != 0 && GameScreen.markY != 0) {
         g.drawImage(GameScreen.images[GameScreen.menuItemBase + 4], GameScreen.markX,
           GameScreen.markY, 0);
      }
      GameScreen.menuY = menuTop + GameScreen.menuSelection * (GameScreen.images[GameScreen.menuItemBase].getHeight() + 4);

      g.drawImage(GameScreen.images[GameScreen.menuItemBase + 3],
        GameScreen.menuLeftX + (GameScreen.arrowOffset >> 13), GameScreen.menuY,
        0);

      g.drawImage(GameScreen.images[GameScreen.menuItemBase + 4],
        GameScreen.menuRightX - (GameScreen.arrowOffset >> 13), GameScreen.menuY,
        0);

      g.setColor(0);

      g.fillRect(0, 0, 128, 6);
      g.fillRect(0, 160 - 6, 128, 6);
   }

   private static void drawScoreScreen(Graphics g) {

      int cellIndex = 0;

      while ((cellIndex = GameScreen.tileMap.next()) != -1) {

         if ((cellIndex >> 31 & 1) != 0) {

            g.drawImage(GameScreen.images[GameScreen.menuTilesBase + (cellIndex & 0x3f) - 4],
              (cellIndex >> 6 & 0xFFF) * 16 - 8, (cellIndex >> 18 & 0xFFF) * 16, 0);
         }
      }
      GameScreen.tileMap.reset(false);

      drawText(gamesMenuItems[GameScreen.scorePage], 128 -
        measureText(gamesMenuItems[GameScreen.scorePage])
        >> 1, 8, g);

      int nameX = 128 - measureText(GameScreen.scoreNames[0] + " ") - measureText(
        "0000000") >> 1;

      int nameY = 160 - (images[GameScreen.fontBase].getHeight() + 2) * GameScreen.scoreRows >> 1;

      StringBuffer dotBuffer = new StringBuffer("0000");

      for (int i = 0; i < GameScreen.scoreRows; i++) {

         dotBuffer.delete(0, dotBuffer.length());

         if (GameScreen.scores[i + GameScreen.scorePage * GameScreen.scoreRows] < 1000) {
            dotBuffer.append("....");
         } else if (GameScreen.scores[i + GameScreen.scorePage * GameScreen.scoreRows] < 10000) {
            dotBuffer.append("...");
         } else if (GameScreen.scores[i + GameScreen.scorePage * GameScreen.scoreRows] < 100000) {
            dotBuffer.append("..");
         } else if (GameScreen.scores[i + GameScreen.scorePage * GameScreen.scoreRows] < 1000000) {
            dotBuffer.append(".");
         }

         drawText(GameScreen.scoreNames[i + GameScreen.scorePage * GameScreen.scoreRows], nameX,
           nameY, g);

         drawText(dotBuffer.toString() + GameScreen.scores[i + GameScreen.scorePage * GameScreen.scoreRows],
           nameX + measureText("ABC "), nameY, g);

         if (i == GameScreen.scoreRank && GameScreen.scorePage == GameScreen.currentGame) {
            g.drawImage(GameScreen.images[GameScreen.menuItemBase + 3],
              nameX -
                GameScreen.images[GameScreen.menuItemBase + 3].getWidth() -
                2, nameY - 2, 0);
         }
         nameY += images[GameScreen.fontBase].getHeight() + 2;
      }
      drawText(anyKeyTexts[0], 128 - measureText(anyKeyTexts[0]) >>
        1, 160 - images[GameScreen.fontBase].getHeight() -
        8, g);

      g.setColor(0);
      g.fillRect(0, 0, 128, 6);
      g.fillRect(0, 160 - 6, 128, 6);
   }

   private static void drawNameEntry(Graphics g) {

      int cellIndex = 0;

      while ((cellIndex = GameScreen.tileMap.next()) != -1) {

         if ((cellIndex >> 31 & 1) != 0) {

            g.drawImage(GameScreen.images[GameScreen.menuTilesBase + (cellIndex & 0x3f) - 4],
              (cellIndex >> 6 & 0xFFF) * 16 - 8, (cellIndex >> 18 & 0xFFF) * 16, 0);
         }
      }
      GameScreen.tileMap.reset(false);

      if (GameScreen.refreshScreen) {

         drawText(highscoresTitles[0], 128 -
           measureText(highscoresTitles[0])
           >> 1, 8, g);
         GameScreen.refreshScreen = false;
      }
      int nameX = 128 - (images[GameScreen.fontBase].getWidth() + 4) * 3 >> 1;

      int nameY = 80 + images[GameScreen.fontBase].getHeight();

      GameScreen.markX = nameX;
      GameScreen.markY = nameY;

      for (int i = 0; i < 3; i++) {
         g.drawImage(images[GameScreen.fontBase + (GameScreen.nameEntry.charAt(i) - 55)], nameX + 2, nameY -
           images[GameScreen.fontBase].getHeight() -
           1, 0);

         if (i == GameScreen.nameCursor) {

            g.drawImage(GameScreen.images[GameScreen.pointerImageBase], nameX + 1,
              nameY + 4,
              0);

            g.drawImage(GameScreen.images[GameScreen.pointerImageBase + 1], nameX + 1,
              nameY - images[GameScreen.fontBase].getHeight() -
                5 - GameScreen.images[GameScreen.pointerImageBase].getHeight(),
              0);
         }
         nameX += images[GameScreen.fontBase].getWidth() + 4;
      }

      images[GameScreen.fontBase].getWidth();

      g.setColor(0);
      g.fillRect(0, 0, 128, 6);
      g.fillRect(0, 160 - 6, 128, 6);
   }

   private static void drawCredits(Graphics g) {

      int cellIndex = 0;

      while ((cellIndex = GameScreen.tileMap.next()) != -1) {

         if ((cellIndex >> 31 & 1) != 0) {

            g.drawImage(GameScreen.images[GameScreen.menuTilesBase + (cellIndex & 0x3f) - 4],
              (cellIndex >> 6 & 0xFFF) * 16 - 8, (cellIndex >> 18 & 0xFFF) * 16, 0);
         }
      }
      GameScreen.tileMap.reset(false);

      int y = 160 - (images[GameScreen.fontBase].getHeight() +
        8) * creditsLines.length >> 1;

      for (int i = 0; i < creditsLines.length; i++) {

         drawText(creditsLines[i], 128 -
           measureText(creditsLines[i])
           >> 1, y, g);

         y += images[GameScreen.fontBase].getHeight() + 8;
      }
      g.setColor(0);

      g.fillRect(0, 0, 128, 6);
      g.fillRect(0, 160 - 6, 128, 6);
   }

   private static void drawHelpText(Graphics g) {

      int cellIndex = 0;

      while ((cellIndex = GameScreen.tileMap.next()) != -1) {

         if ((cellIndex >> 31 & 1) != 0) {

            g.drawImage(GameScreen.images[GameScreen.menuTilesBase + (cellIndex & 0x3f) - 4],
              (cellIndex >> 6 & 0xFFF) * 16 - 8, (cellIndex >> 18 & 0xFFF) * 16, 0);
         }
      }
      GameScreen.tileMap.reset(false);

      drawText(GameScreen.helpPage, 4, 8, g);

      g.setColor(0);
      g.fillRect(0, 0, 128, 6);
      g.fillRect(0, 160 - 6, 128, 6);

   }

   private void drawBalanceGame(Graphics g) {

      g.setClip(0, 16, 128, 128);

      for (int i = 0; i < GameScreen.balanceScrollCount; i++) {

         g.drawImage(GameScreen.balanceScrollImages[i &
           1], GameScreen.balanceScroll[i] >>
           13, 16, 0);
      }

      for (int i = 0; i < 8; i++) {

         if (GameScreen.bonusSprites[i].state != 0 && GameScreen.piecesVisible) {

            g.drawImage(GameScreen.images[GameScreen.bonusImageBase +
              GameScreen.bonusSprites[i].frame +
              GameScreen.bonusSprites[i].param],
              GameScreen.bonusSprites[i].x >> 13,
              GameScreen.bonusSprites[i].y >> 13,
              0);
         }
      }

      if (GameScreen.fireSprite.state != 0) {

         g.drawImage(GameScreen.images[GameScreen.fireBackBase + GameScreen.fireBackSprite.frame],
           GameScreen.fireBackSprite.x >> 13,
           GameScreen.fireBackSprite.y >> 13,
           0);
      }
      if (GameScreen.explosionSprite.state != 0) {

         g.drawImage(GameScreen.images[GameScreen.explosionBase + GameScreen.explosionSprite.frame],
           GameScreen.explosionSprite.x,
           GameScreen.explosionSprite.y,
           0);
      }
      if (GameScreen.rigVisible) {
         g.drawImage(GameScreen.images[GameScreen.handImage],
           (GameScreen.pivotX >> 13) -
             (GameScreen.images[GameScreen.handImage].getWidth() >> 1) - 1,
           (GameScreen.pivotY >> 13) -
             (GameScreen.images[GameScreen.handImage].getHeight() >> 1) + 1,
           0);

         g.setColor(0x00642F00);
         g.drawLine(GameScreen.anchorRightX >> 13,
           GameScreen.anchorRightY >> 13,
           GameScreen.anchorLeftX >> 13,
           GameScreen.anchorLeftY >> 13);

         g.drawImage(GameScreen.images[GameScreen.platformImage],
           (GameScreen.anchorLeftX >> 13) -
             (GameScreen.images[GameScreen.platformImage].getWidth() >> 1),
           GameScreen.anchorLeftY >> 13,
           0);

         if (GameScreen.playerSprite.x < 0) {

            g.drawImage(GameScreen.images[GameScreen.handImage],
              (GameScreen.pivotX >> 13) -
                (GameScreen.images[GameScreen.handImage].getWidth() >> 1) - 1 + 128,
              (GameScreen.pivotY >> 13) -
                (GameScreen.images[GameScreen.handImage].getHeight() >> 1) + 1,
              0);

            g.setColor(0x00642F00);
            g.drawLine((GameScreen.anchorRightX >> 13) + 128,
              GameScreen.anchorRightY >> 13,
              (GameScreen.anchorLeftX >> 13) + 128,
              GameScreen.anchorLeftY >> 13);

            g.drawImage(GameScreen.images[GameScreen.platformImage],
              (GameScreen.anchorLeftX >> 13) -
                (GameScreen.images[GameScreen.platformImage].getWidth() >> 1) + 128,
              GameScreen.anchorLeftY >> 13,
              0);
         }
         if (GameScreen.playerSprite.x >> 13 > 128 - GameScreen.playerSprite.width) {

            g.drawImage(GameScreen.images[GameScreen.handImage],
              (GameScreen.pivotX >> 13) -
                (GameScreen.images[GameScreen.handImage].getWidth() >> 1) - 1 - 128,
              (GameScreen.pivotY >> 13) -
                (GameScreen.images[GameScreen.handImage].getHeight() >> 1) + 1,
              0);

            g.setColor(0x00642F00);
            g.drawLine((GameScreen.anchorRightX >> 13) - 128,
              GameScreen.anchorRightY >> 13,
              (GameScreen.anchorLeftX >> 13) - 128,
              GameScreen.anchorLeftY >> 13);

            g.drawImage(GameScreen.images[GameScreen.platformImage],
              (GameScreen.anchorLeftX >> 13) -
                (GameScreen.images[GameScreen.platformImage].getWidth() >> 1) - 128,
              GameScreen.anchorLeftY >> 13,
              0);
         }
      }
      drawPlayer(g);

      if (GameScreen.popSprite.state != 0) {
         g.drawImage(GameScreen.images[GameScreen.burstImageBase + GameScreen.popSprite.frame],
           GameScreen.popSprite.x,
           GameScreen.popSprite.y,
           Graphics.VCENTER | Graphics.HCENTER);
      }
      if (GameScreen.fireSprite.state != 0) {
         g.drawImage(GameScreen.images[GameScreen.fireFrontBase + GameScreen.fireSprite.frame], GameScreen.fireSprite.x >> 13,
           GameScreen.fireSprite.y >> 13,
           0);
      }
      drawPointPops(g);
      g.setClip(0, 0, 128, 160);
   }

   private void drawSeesawGame(Graphics g) {

      g.setClip(0, 16, 128, 128);

      for (int i = 0; i < GameScreen.seesawScrollCount; i++) {

         g.drawImage(GameScreen.seesawScrollImages[i &
           1], 0,
           GameScreen.seesawScroll[i] >>
             13, 0);
      }

      g.drawImage(GameScreen.images[GameScreen.pillarImage],
        (GameScreen.centerX >> 13) -
          (GameScreen.images[GameScreen.pillarImage].getWidth() >> 1),
        GameScreen.centerY >> 13,
        0);

      int lineStep = 0;
      int segmentX = (GameScreen.anchorLeftX >> 13) + 8;
      int segmentY = GameScreen.anchorLeftY >> 13;

      int segmentDrop = multiplyFixed(8192 / GameScreen.segmentCount, GameScreen.anchorRightY -
        GameScreen.anchorLeftY) >> 13;
      int lineGFXIndex = 0;

      // pick the line tile by the total bend

      if (segmentDrop > 2)
         lineGFXIndex = 1;
      if (segmentDrop > 5)
         lineGFXIndex = 2;
      if (segmentDrop > 8)
         lineGFXIndex = 3;
      if (segmentDrop > 10)
         lineGFXIndex = 4;

      if (segmentDrop < -2)
         lineGFXIndex = 5;
      if (segmentDrop < -5)
         lineGFXIndex = 6;
      if (segmentDrop < -8)
         lineGFXIndex = 7;
      if (segmentDrop < -9)
         lineGFXIndex = 8;

      if (segmentDrop < 0) {
         segmentDrop = segmentDrop >> 1;
      }
      g.setColor(0);

      for (int i = 0; i < GameScreen.segmentCount; i++) {

         g.drawImage(GameScreen.images[GameScreen.hlineTileBase + lineGFXIndex],
           segmentX - (GameScreen.images[GameScreen.hlineTileBase +
             lineGFXIndex].getWidth() >> 1),
           segmentY - (GameScreen.images[GameScreen.hlineTileBase + lineGFXIndex].getHeight() >> 1) +
             segmentDrop, 0);

         lineStep += 8192 / GameScreen.segmentCount;

         segmentX = (multiplyFixed(lineStep,
           GameScreen.anchorRightX - GameScreen.anchorLeftX) >> 13) + ((GameScreen.anchorLeftX >> 13) + 8);

         segmentY = (multiplyFixed(lineStep, GameScreen.anchorRightY -
           GameScreen.anchorLeftY) >> 13) + (GameScreen.anchorLeftY >> 13);
      }

      for (int i = 0; i < 4; i++) {

         if (GameScreen.bonusSprites[i].state != 0) {

            g.drawImage(GameScreen.images[GameScreen.bonusImageBase + GameScreen.bonusSprites[i].frame +
              GameScreen.bonusSprites[i].param],
              GameScreen.bonusSprites[i].x >> 13,
              GameScreen.bonusSprites[i].y >> 13,
              Graphics.VCENTER | Graphics.HCENTER);
         }
      }
      drawPlayer(g);

      if (GameScreen.explosionSprite.state != 0) {

         g.drawImage(GameScreen.images[GameScreen.explosionBase + GameScreen.explosionSprite.frame],
           GameScreen.explosionSprite.x,
           GameScreen.explosionSprite.y,
           0);
      }
      drawPointPops(g);
      g.setClip(0, 0, 128, 160);
   }

   private void drawBalloonGame(Graphics g) {

      g.setClip(0, 16, 128, 128);

      for (int i = 0; i < GameScreen.seesawScrollCount; i++) {

         g.drawImage(GameScreen.seesawScrollImages[i &
           1],
           0,
           GameScreen.seesawScroll[i] >>
             13, 0);
      }

      for (int i = 0; i < 4; i++) {

         if (GameScreen.blockSprites[i].state != 0 && GameScreen.piecesVisible) {
            // spikes around the block
            g.drawImage(GameScreen.images[GameScreen.spikeUpImage],
              GameScreen.blockSprites[i].x >> 13,
              (GameScreen.blockSprites[i].y >> 13) -
                GameScreen.images[GameScreen.spikeUpImage].getHeight() +
                (GameScreen.spikeOffset >> 13),
              0);

            g.drawImage(GameScreen.images[GameScreen.spikeDownImage],
              GameScreen.blockSprites[i].x >> 13,
              (GameScreen.blockSprites[i].y >> 13) +
                GameScreen.images[GameScreen.spikeBlockImage].getHeight() +
                GameScreen.images[GameScreen.spikeUpImage].getHeight() -
                GameScreen.images[GameScreen.spikeUpImage].getHeight() -
                (GameScreen.spikeOffset >> 13),
              0);

            // side spikes
            g.drawImage(GameScreen.images[GameScreen.spikeLeftImage],
              (GameScreen.blockSprites[i].x >> 13) -
                GameScreen.images[GameScreen.spikeLeftImage].getWidth() +
                (GameScreen.spikeOffset >> 13),
              GameScreen.blockSprites[i].y >> 13,
              0);
            g.drawImage(GameScreen.images[GameScreen.spikeRightImage],
              (GameScreen.blockSprites[i].x >> 13) +
                GameScreen.images[GameScreen.spikeBlockImage].getWidth() +
                GameScreen.images[GameScreen.spikeLeftImage].getWidth() -
                GameScreen.images[GameScreen.spikeLeftImage].getWidth() -
                (GameScreen.spikeOffset >> 13),
              GameScreen.blockSprites[i].y >> 13,
              0);

            // center block
            g.drawImage(GameScreen.images[GameScreen.spikeBlockImage], GameScreen.blockSprites[i].x >> 13,
              GameScreen.blockSprites[i].y >> 13,
              0);
         }
      }

      for (int i = 0; i < 8; i++) {

         if (GameScreen.bonusSprites[i].state != 0 && GameScreen.piecesVisible) {

            g.drawImage(GameScreen.images[GameScreen.bonusImageBase + GameScreen.bonusSprites[i].param],
              GameScreen.bonusSprites[i].x >> 13,
              GameScreen.bonusSprites[i].y >> 13,
              0);
         }
      }

      if (GameScreen.blinkOn) {

         drawPlayer(g);

         if (GameScreen.balloonCount > 0) {

            int stringX = 0;
            int offsetX = 0;

            if (GameScreen.playerSprite.facing == 0) {
               stringX = (GameScreen.playerSprite.x >> 13) +
                 20;
            }
            if (GameScreen.playerSprite.facing == 1) {
               stringX = (GameScreen.playerSprite.x >> 13) +
                 20;
               offsetX = -4;

            }
            if (GameScreen.playerSprite.facing == 2) {

               stringX = (GameScreen.playerSprite.x >> 13) +
                 4;
               offsetX = -4;

            }
            int stringY = (GameScreen.playerSprite.y >> 13) +
              6;

            GameScreen.balloonSprites[GameScreen.balloonCount - 1].x =
              (GameScreen.playerSprite.x >> 13) +
                GameScreen.balloonOffsets[GameScreen.balloonCount -
                  1][0] + offsetX;

            GameScreen.balloonSprites[GameScreen.balloonCount - 1].y =
              (GameScreen.playerSprite.y >> 13) -
                GameScreen.images[GameScreen.balloonImageBase].getHeight() - 12;

            GameScreen.balloonSprites[GameScreen.balloonCount - 1].x <<= 13;
            GameScreen.balloonSprites[GameScreen.balloonCount - 1].y <<= 13;

            g.setColor(0);

            for (int i = 0; i < GameScreen.balloonCount; i++) {

               g.drawImage(GameScreen.images[GameScreen.balloonImageBase + i],
                 (GameScreen.playerSprite.x >> 13) + GameScreen.balloonOffsets[GameScreen.balloonCount -
                   1][i] +
                   offsetX + (GameScreen.balloonSway[i] >> 13),
                 GameScreen.balloonY -
                   (GameScreen.balloonSway[i] >> 13),
                 0);

               if (GameScreen.playerSprite.state != 6) {

                  g.drawLine(stringX,
                    stringY,
                    (GameScreen.playerSprite.x >> 13) +
                      GameScreen.balloonOffsets[GameScreen.balloonCount - 1][i] + (GameScreen.images[GameScreen.balloonImageBase +
                        i].getHeight() >> 1) + offsetX + (GameScreen.balloonSway[i] >> 13) - 1,

                    (GameScreen.playerSprite.y >> 13)
                      - 12 - (GameScreen.balloonSway[i] >> 13));
               }
            }
         }
      }

      if (GameScreen.popSprite.state != 0) {

         g.drawImage(GameScreen.images[GameScreen.burstImageBase + GameScreen.popSprite.frame],
           GameScreen.popSprite.x,
           GameScreen.popSprite.y,
           Graphics.VCENTER | Graphics.HCENTER);
      }
      // explosions

      if (GameScreen.explosionSprite.state != 0) {

         g.drawImage(GameScreen.images[GameScreen.explosionBase + GameScreen.explosionSprite.frame],
           GameScreen.explosionSprite.x,
           GameScreen.explosionSprite.y,
           0);
      }
      drawPointPops(g);
      g.setClip(0, 0, 128, 160);
   }

   private static void drawPointPops(Graphics g) {

      for (int i = 0; i < 16; i += 2) {
         if (GameScreen.pointPops[i] != -1) {

            int points = (GameScreen.difficulty + 1) * 100;

            if (GameScreen.pointPopBig[i >> 1] != 0)
               points *= 10;

            drawText("" + points, (GameScreen.pointPops[i] >> 13) - 10,
              (GameScreen.pointPops[i + 1] - GameScreen.pointPopRise[i >> 1] >> 13) + 4, g);

            GameScreen.pointPopRise[i >> 1] += (GameScreen.frameDelta << 5);

            if (GameScreen.pointPopRise[i >> 1] > 131072) {
               GameScreen.pointPopRise[i >> 1] = 0;
               GameScreen.pointPops[i] = -1;
            }
         }
      }
   }

   private static void drawPlayer(Graphics g) {

      if (state < 18) {

         g.drawImage(images[catImageBase + 5], 2,
           160 -
             images[catImageBase].getHeight() - 4,
           0);

         return;
      }
      DirectGraphics directgraphics = DirectUtils.getDirectGraphics(g);

      if (GameScreen.state == 22 && GameScreen.playerSprite.state != 7 && GameScreen.playerSprite.state != 6) {

         if (GameScreen.playerSprite.frame >= 0 && GameScreen.playerSprite.frame <= 3) {

            if (GameScreen.playerSprite.facing < 2) {

               directgraphics.drawImage(images[GameScreen.catHangImageBase + GameScreen.playerSprite.frame],
                 GameScreen.playerSprite.x >> 13,
                 GameScreen.playerSprite.y >> 13,
                 0, 0);
               return;
            }

            directgraphics.drawImage(images[GameScreen.catHangImageBase + 3],
              GameScreen.playerSprite.x >> 13,
              GameScreen.playerSprite.y >> 13,
              0, DirectGraphics.FLIP_HORIZONTAL);
            return;

         }
         if (GameScreen.playerSprite.frame >= 4) {

            if (GameScreen.playerSprite.facing < 2) {

               directgraphics.drawImage(images[GameScreen.catHangImageBase + GameScreen.playerSprite.frame +
                 (GameScreen.playerSprite.facing << 1)], GameScreen.playerSprite.x >>
                   13, GameScreen.playerSprite.y >> 13, 0,
                 0);
               return;
            }

            directgraphics.drawImage(images[GameScreen.catHangImageBase + GameScreen.playerSprite.frame + 2], GameScreen.playerSprite.x >>
              13,
              GameScreen.playerSprite.y >> 13, 0, DirectGraphics.FLIP_HORIZONTAL);
            return;
         }
      }

      if (GameScreen.playerSprite.frame > 4 && GameScreen.playerSprite.frame <= 13) {

         int drawX = GameScreen.playerSprite.x >> 13;

         if (GameScreen.playerSprite.facing < 2) {

            // 9 is horizontal player frames count
            directgraphics.drawImage(images[GameScreen.catImageBase +
              GameScreen.playerSprite.frame + GameScreen.playerSprite.facing * 9],
              drawX,
              GameScreen.playerSprite.y >>
                13, 0, 0);
         } else {

            directgraphics.drawImage(images[GameScreen.catImageBase +
              GameScreen.playerSprite.frame + 9],

              drawX, GameScreen.playerSprite.y >>
              13, 0, DirectGraphics.FLIP_HORIZONTAL);
         }
         // drawn on the other side if pushing offscreen
         if (GameScreen.state == 18) {
            if (GameScreen.playerSprite.x < 0) {

               drawX = drawX + 128;
               if (GameScreen.playerSprite.facing < 2) {

                  directgraphics.drawImage(images[GameScreen.catImageBase +
                    GameScreen.playerSprite.frame + GameScreen.playerSprite.facing * 9],

                    drawX, GameScreen.playerSprite.y >>
                    13, 0, 0);
               } else {

                  directgraphics.drawImage(images[GameScreen.catImageBase +
                    GameScreen.playerSprite.frame + 9],
                    drawX, GameScreen.playerSprite.y >>
                    13, 0, DirectGraphics.FLIP_HORIZONTAL);
               }
            }
            if (GameScreen.playerSprite.x >> 13 > 128 - GameScreen.playerSprite.width) {
               drawX = drawX - 128;

               if (GameScreen.playerSprite.facing < 2) {

                  directgraphics.drawImage(images[GameScreen.catImageBase +
                    GameScreen.playerSprite.frame + GameScreen.playerSprite.facing * 9], drawX, GameScreen.playerSprite.y >>
                    13, 0, 0);
               } else {

                  directgraphics.drawImage(images[GameScreen.catImageBase +
                    GameScreen.playerSprite.frame + 9],
                    drawX, GameScreen.playerSprite.y >>
                    13, 0, DirectGraphics.FLIP_HORIZONTAL);
               }
            }
         }
      }
      if (GameScreen.playerSprite.frame <= 4) {

         if (GameScreen.playerSprite.facing == 0) {

            directgraphics.drawImage(images[GameScreen.catImageBase + GameScreen.playerSprite.frame],
              GameScreen.playerSprite.x >> 13,
              GameScreen.playerSprite.y >>
                13,
              0, 0);
            return;
         }

         directgraphics.drawImage(images[GameScreen.catImageBase + GameScreen.playerSprite.frame],
           GameScreen.playerSprite.x >> 13,
           GameScreen.playerSprite.y >>
             13,
           0, DirectGraphics.FLIP_HORIZONTAL);
      }
   }

   public final void keyPressed(int key) {

      GameScreen.anyKeyPressed = 1;

      if (key == -6) {
         GameScreen.keyAction = 1;
         return;
      }
      if (key == -7) {
         GameScreen.keySoftRight = 1;
         return;
      }
      GameScreen.digitKeyMask = 0;

      switch (key) {

         case '0':
            GameScreen.digitKeyMask |= (1 << 0);
            break;

         case '1':
            GameScreen.digitKeyMask |= (1 << 1);
            break;

         case '2':
            GameScreen.digitKeyMask |= (1 << 2);
            break;

         case '3':
            GameScreen.digitKeyMask |= (1 << 3);
            break;

         case '4':
            GameScreen.digitKeyMask |= (1 << 4);
            break;

         case '5':
            GameScreen.digitKeyMask |= (1 << 5);
            break;

         case '6':
            GameScreen.digitKeyMask |= (1 << 6);
            break;

         case '7':
            GameScreen.digitKeyMask |= (1 << 7);
            break;

         case '8':
            GameScreen.digitKeyMask |= (1 << 8);
            break;

         case '9':
            GameScreen.digitKeyMask |= (1 << 9);
            break;

         default:
            break;
      }
      int keyMapped = 0;

      keyMapped = this.getGameAction(key);

      switch (keyMapped) {

         case UP:
            GameScreen.keyUp = 1;
            break;

         case LEFT:
            GameScreen.keyLeft = 1;

            break;
         case RIGHT:
            GameScreen.keyRight = 1;

            break;
         case DOWN:
            GameScreen.keyDown = 1;

            break;
         case FIRE:
            GameScreen.keyAction = 1;

            break;
         case GAME_A:

            break;
         case GAME_B:

            break;
         case GAME_C:

            break;
         default:
            break;
      }
   }

   public final void keyReleased(int key) {

      GameScreen.anyKeyPressed = 0;

      if (key == -6) {
         GameScreen.keyAction = 0;
         return;
      }
      if (key == -7) {
         GameScreen.keySoftRight = 0;
         return;
      }

      switch (key) {

         case '0':
            GameScreen.digitKeyMask &= GameScreen.digitKeyMasks[0];
            break;

         case '1':
            GameScreen.digitKeyMask &= GameScreen.digitKeyMasks[1];
            break;

         case '2':
            GameScreen.digitKeyMask &= GameScreen.digitKeyMasks[2];
            break;

         case '3':
            GameScreen.digitKeyMask &= GameScreen.digitKeyMasks[3];
            break;

         case '4':
            GameScreen.digitKeyMask &= GameScreen.digitKeyMasks[4];
            break;

         case '5':
            GameScreen.digitKeyMask &= GameScreen.digitKeyMasks[5];
            break;

         case '6':
            GameScreen.digitKeyMask &= GameScreen.digitKeyMasks[6];
            break;

         case '7':
            GameScreen.digitKeyMask &= GameScreen.digitKeyMasks[7];
            break;

         case '8':
            GameScreen.digitKeyMask &= GameScreen.digitKeyMasks[8];
            break;

         case '9':
            GameScreen.digitKeyMask &= GameScreen.digitKeyMasks[9];
            break;

         default:
            break;
      }
      int keyMapped = 0;

      keyMapped = this.getGameAction(key);

      switch (keyMapped) {

         case UP:
            GameScreen.keyUp = 0;

            break;

         case LEFT:
            GameScreen.keyLeft = 0;

            break;
         case RIGHT:
            GameScreen.keyRight = 0;

            break;
         case DOWN:
            GameScreen.keyDown = 0;

            break;
         case FIRE:

            GameScreen.keyAction = 0;

            break;
         default:
            break;
      }
   }

   private static int loadImageSet(String name, int offset, int size) {

      System.out.println("===> Loading " + name);

      if (GameScreen.ihdrChunk == null) {
         ihdrChunk = new byte[50];
         plteChunk = new byte[512];
         trnsChunk = new byte[256];
         pngBuffer = new byte[1500];
      }

      int chunkIndex = 0;

      int returnIndex = GameScreen.imageCount;

      resourceLoader.loadEntry(name + ".ihdr", (byte)0, true);

      ihdrLength = ResourceLoader.resultLength;

      System.arraycopy(ResourceLoader.buffer, 0, GameScreen.ihdrChunk, 0, GameScreen.ihdrLength);

      chunkIndex += GameScreen.ihdrLength;

      resourceLoader.loadEntry(name + ".plte", (byte)1, false);

      plteLength = ResourceLoader.resultLength;

      System.arraycopy(ResourceLoader.buffer, 0, GameScreen.plteChunk, 0, GameScreen.plteLength);

      chunkIndex += GameScreen.plteLength;

      int trnsIndex = resourceLoader.loadEntry(name + ".trns", (byte)3, false);

      trnsLength = 0;

      if (trnsIndex != -1) {

         trnsLength = ResourceLoader.resultLength;

         System.arraycopy(ResourceLoader.buffer, 0, trnsChunk, 0, trnsLength);

         chunkIndex += trnsLength;
      }
      int writePos = 0;

      boolean orderedLoad = true;

      for (int i = offset; i < offset + size; i++) {

         resourceLoader.loadEntry(name + "_" + i, (byte)2, orderedLoad);

         System.out.println(name + "_" + i);

         if (size < 10 && offset < 10 && offset + size < 10)
            orderedLoad = false;

         pngDataLength = chunkIndex + ResourceLoader.resultLength + 12;

         System.arraycopy(GameScreen.ihdrChunk, 0, GameScreen.pngBuffer, 0, GameScreen.ihdrLength);

         System.arraycopy(GameScreen.plteChunk, 0, GameScreen.pngBuffer,
           GameScreen.ihdrLength, GameScreen.plteLength);

         writePos = GameScreen.ihdrLength + GameScreen.plteLength;

         if (GameScreen.trnsLength != 0) {

            System.arraycopy(GameScreen.trnsChunk, 0, pngBuffer, writePos, GameScreen.trnsLength);

            writePos += GameScreen.trnsLength;
         }
         System.arraycopy(ResourceLoader.buffer, 0, GameScreen.pngBuffer, writePos, ResourceLoader.resultLength);

         writePos = writePos + ResourceLoader.resultLength;

         for (int j = 0; j < 12; j++) {
            pngBuffer[writePos + j] = (byte)GameScreen.pngEndChunk[j];
         }

         images[imageCount] = Image.createImage(GameScreen.pngBuffer, 0,
           GameScreen.pngDataLength);

         imageCount++;

         if (name == "cat" && i == 4) {
            catLoaded = true;

            ResourceLoader.totalBytes = 0;

            GameScreen.catImageBase = returnIndex;
         }
      }
      System.gc();

      return returnIndex;
   }

   private void loadScores() {

      if (GameScreen.scoreNames == null) {
         GameScreen.scoreNames = new String[GameScreen.scoreRows * 3];
         GameScreen.scores = new int[GameScreen.scoreRows * 3];
      }
      boolean recordsExists = GameScreen.openRecord("VCL");

      if (recordsExists == false) {

         for (int j = 0; j < 3; j++) {
            for (int i = 0; i < GameScreen.scoreRows; i++) {

               GameScreen.scoreNames[i + j * GameScreen.scoreRows] = "COM";
               GameScreen.scores[i + j * GameScreen.scoreRows] = 1000 -
                 i * 100;
            }
         }
      } else {

         byte[] recordData = new byte[1024];
         int index = 0;

         try {
            recordData = GameScreen.recordStore.getRecord(1);

         } catch (Exception exception) {
            exception.printStackTrace();
         }

         for (int i = 0; i < GameScreen.scoreRows * 3; i++) {
            GameScreen.scoreNames[i] = new String();
            for (int l = 0; l < 3; l++) {

               GameScreen.scoreNames[i] += (char)recordData[index];
               index++;
            }
         }
         for (int i = 0; i < GameScreen.scoreRows * 3; i++) {
            GameScreen.scores[i] = bytesToInt(recordData[index], recordData[index +
              1], recordData[index + 2], recordData[index + 3]);
            index += 4;
         }
      }
      GameScreen.closeRecordStore();

   }

   private int findScoreRank(int score) {

      if (GameScreen.scoreNames == null)
         loadScores();

      int highlightRow = -1;

      for (int i = 0; i < GameScreen.scoreRows; i++) {
         if (score > GameScreen.scores[i + GameScreen.currentGame * GameScreen.scoreRows]) {
            highlightRow = i;

            break;
         }
      }
      return highlightRow;
   }

   private void saveScore(String name, int score, int rank) {
      // each game keeps its own table

      if (GameScreen.scoreNames == null)
         loadScores();

      int scoreOffset = GameScreen.currentGame * GameScreen.scoreRows;

      for (int i = GameScreen.scoreRows - 1; i > rank; i--) {

         GameScreen.scoreNames[i + scoreOffset] = GameScreen.scoreNames[i - 1 + scoreOffset];
         GameScreen.scores[i + scoreOffset] = GameScreen.scores[i - 1 + scoreOffset];
      }
      GameScreen.scoreNames[rank + scoreOffset] = name;
      GameScreen.scores[rank + scoreOffset] = score;

      try {
         RecordStore.deleteRecordStore("VCL");

      } catch (RecordStoreException rse) {

      }
      GameScreen.openRecord("VCL");
      byte[] buffer = new byte[1024];
      int index = 0;

      for (int i = 0; i < GameScreen.scoreRows * 3; i++) {

         for (int j = 0; j < GameScreen.scoreNames[i].length(); j++) {

            buffer[index] = (byte)GameScreen.scoreNames[i].charAt(j);

            index++;
         }
      }

      for (int i = 0; i < GameScreen.scoreRows * 3; i++) {

         intToBytes(GameScreen.scores[i]);

         System.arraycopy(intBytes, 0, buffer, index, intBytes.length);

         index += intBytes.length;
      }

      try {
         GameScreen.recordStore.addRecord(buffer, 0, index);

      } catch (Exception exception) {
         exception.printStackTrace();
      }
      GameScreen.closeRecordStore();
   }

   private void saveSkill() {
      try {
         RecordStore.deleteRecordStore("aclskill");
      } catch (RecordStoreException rse) {
      }
      GameScreen.openRecord("aclskill");

      GameScreen.writeRecord(Integer.toString(GameScreen.savedSkill));

      GameScreen.closeRecordStore();
   }

   private void saveSound() {
      try {
         RecordStore.deleteRecordStore("aclsfx");
      } catch (RecordStoreException rse) {
      }
      GameScreen.openRecord("aclsfx");

      if (SoundPlayer.enabled) {
         GameScreen.writeRecord(Integer.toString(1));
      } else {
         GameScreen.writeRecord(Integer.toString(0));
      }

      GameScreen.closeRecordStore();
   }

   private static boolean openRecord(String name) {

      boolean found = true;
      try {
         recordStore = RecordStore.openRecordStore(name, true);

         if (recordStore.getNumRecords() == 0) {
            found = false;
         }
      } catch (Exception exception) {
      }
      return found;
   }

   private static void closeRecordStore() {

      try {
         recordStore.closeRecordStore();

      } catch (Exception exception) {
      }
   }

   private static int writeRecord(String data) {

      int index = -1;

      byte[] buffer = data.getBytes();
      try {
         index = recordStore.addRecord(buffer, 0, buffer.length);

      } catch (Exception exception) {
      }
      return index;
   }

   private static String readRecord(int index) {

      byte[] data = new byte[128];
      try {
         data = recordStore.getRecord(index);

      } catch (Exception exception) {
         exception.printStackTrace();
      }
      return new String(data);
   }

   private static int multiplyFixed(int a, int b) {
      if (a != 0 && b != 0) {

         mulOperandA = a;
         mulOperandB = b;

         mulResult = (int)((mulOperandA * mulOperandB) >> 13);

         return mulResult;
      }
      return 0;
   }

   private static int divideFixed(int numerator, int denominator) {
      if (numerator == 0)
         return 0;
      if (denominator == 0) {

         if (numerator < 0) {
            return -Integer.MAX_VALUE;
         }
         return Integer.MAX_VALUE;
      }
      mulOperandA = numerator;
      mulOperandB = denominator;
      mulResult = (int)((mulOperandA << 13) / mulOperandB);

      return mulResult;
   }

   private static int approxHypot(int a, int b) {
      int temp;
      if (a < 0) {
         a = -a;
      }
      if (b < 0) {
         b = -b;
      }
      if (a < b) {
         temp = b;
         b = a;
         a = temp;
      }

      return ((1 << 8) * (a) + (1 << 3) * (a) - (1 << 4) * (a) -
        (1 << 1) * (a) +
        (1 << 7) * (b) - (1 << 5) * (b) + (1 << 3) * (b) - (1 << 1) * (b)) >>
        8;
   }

   private static int sinFixed(int angle) {

      int sign = 1;

      angle %= 51446; // wrap

      if (angle < 0)
         angle = 51446 + angle;

      if (angle > 12861 && angle <= 25723) {

         angle = 25723 - angle; // second quadrant
      } else if (angle > 25723 && angle <= 25723 + 12861) {

         angle = angle - 25723; // third quadrant, negative sign
         sign = -1;
      } else if (angle > 25723 + 12861) {

         angle = 51446 - angle; // fourth quadrant
         sign = -1;
      }
      int squared = multiplyFixed(angle, angle);

      int taylor = multiplyFixed(62, squared);
      taylor -= 1360;

      taylor = multiplyFixed(taylor, squared);
      taylor += (1 << 13);

      return sign * multiplyFixed(taylor, angle);
   }

   private static int cosFixed(int angle) {

      return sinFixed(12861 - angle);
   }
}
