/*
 * Runs a mobile game on one full-screen GameCanvas. A worker thread started by startCanvas loops
 * over a byte state machine, then paints each frame into the canvas buffer and flushes it, aiming
 * at 50 ms per frame. The states cover boot and language choice, the sound prompt, logos, title,
 * menus, help, high scores, three playable levels and a game-over pause. Key callbacks only set
 * byte flags that the loop reads and clears. All game data lives in static fields shared by update
 * and paint code, with positions mostly in fixed point of 13 fractional bits (8192 means 1.0),
 * worked by mulFixed, divFixed and tables built with sinFixed. Images come from packed resources
 * into one indexed array, text from a language string table, and settings and scores from small
 * record stores; the string table and font must be loaded before any text is drawn, and
 * loadGameImages before the menus or levels run.
 */
package com.talnedex.game;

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
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import unnamed.WRAPPER;

public final class GameScreen extends GameCanvas implements Runnable {
   /**
    * Byte counts of the header, palette and optional transparency pieces held in ihdrBuf, plteBuf
    * and trnsBuf. loadImageSet refills them once per image set and reuses them for every frame of
    * that set.
    */
   private static int ihdrSize;
   private static int plteSize;
   private static int trnsSize;
   /**
    * Total length of the PNG assembled in pngBuf for the current frame: the three pieces, the
    * frame data and the 12 trailing values of pngEndChunk.
    */
   private static int imageDataLength;
   /**
    * Scratch buffers allocated on the first loadImageSet call and kept for all later sets. An
    * assembled frame must fit the 2000 bytes of pngBuf and each piece its own buffer, or
    * System.arraycopy throws.
    */
   private static byte[] ihdrBuf;
   private static byte[] plteBuf;
   private static byte[] trnsBuf;
   private static byte[] pngBuf;
   /**
    * Every loaded image in load order. Each *Base field holds the index of the first image of its
    * set, and imageCount is the next free slot of the 255.
    */
   private static Image[] images;
   private static int imageCount;
   private static Display display;
   /**
    * Graphics of the canvas buffer, taken in startCanvas after full-screen mode is set. paint
    * draws game frames only when it is handed this exact object.
    */
   public static Graphics screenGraphics;
   /**
    * Off-screen 240x320 image that keeps the menu screens between frames, so drawMenu only
    * repaints changed background cells, rows and the cursor instead of the whole menu.
    */
   private static Image backBuffer;
   private static Graphics backBufferGraphics;
   /**
    * Scratch for the four little-endian bytes of one score while insertScore builds the score
    * record.
    */
   private byte[] intBytes = new byte[]{0, 0, 0, 0};
   /**
    * True when the language store has no record yet; it makes state -2 show the language list
    * instead of loading a string table.
    */
   private static boolean firstRun = false;
   /**
    * Store opened by the last openRecordStore call. addRecord, readRecord and closeRecordStore all
    * act on it, so callers keep to open, use, close with one store at a time.
    */
   private static RecordStore recordStore;
   private static Random random = new Random();
   /**
    * Key flags set to 1 by keyPressed and cleared by keyReleased or by the loop when it acts on a
    * press. Menu code clears a flag as soon as it uses it, so a held key steps a menu only once.
    */
   private static byte softRightPressed;
   private static byte upPressed;
   private static byte downPressed;
   private static byte leftPressed;
   private static byte rightPressed;
   private static byte softLeftPressed;
   /**
    * Set by every key press, soft keys included; that is why the score screen tests
    * softRightPressed before treating a press as any key.
    */
   private static byte anyKeyPressed;
   /**
    * One bit per number key, 0 to 9. keyPressed clears the whole mask before setting the new bit,
    * so at most one number key shows as held.
    */
   private static int keyMask;
   /**
    * Indexed by number key; keyReleased ANDs the matching entry into keyMask.
    */
   private static int[] keyClearMasks = new int[]{4094, 4093, 4091, 4087, 4079, 4063, 4031, 3967, 3839, 3583, 3071, 2047};
   /**
    * Twelve values written after each frame's data when loadImageSet assembles a PNG;
    * imageDataLength counts them.
    */
   private static short[] pngEndChunk = new short[]{0, 0, 0, 0, 73, 69, 78, 68, 174, 66, 96, 130};
   /**
    * Static scratch for mulFixed and divFixed. The long operands keep the 64-bit product or
    * shifted dividend from overflowing before it is narrowed back to int.
    */
   private static long mulA;
   private static long mulB;
   private static int mulResult;
   /**
    * 401 entries each. Index i holds the sine or cosine of angle i << 7, so an angle in 13-bit
    * fixed point is looked up at angle >> 7.
    */
   private static int[] sinTable;
   private static int[] cosTable;
   private static GameMIDlet midlet;
   private volatile Thread thread = null;
   /**
    * running gates the loop: while false it idles in 50 ms sleeps. paused stays true until
    * startCanvas, so showNotify cannot start the loop before the canvas was set up.
    */
   private static boolean running = false;
   private static boolean paused = true;
   private static boolean resourcesPending = false;
   /**
    * Used by loadImageSet and by the single-image loads. loadGameImages sets it to null at its
    * end, so every load through it must happen before that.
    */
   private static ResourceLoader loader;
   private static SoundPlayer soundPlayer;
   /**
    * Makes state -2 load the font, softkey hint and menu images only on its first pass.
    */
   private static boolean initDone = false;
   private static int fontBase;
   /**
    * Length of the last frame in milliseconds with 3 fractional bits: a 50 ms frame gives 400,
    * capped at 1200. frameDelta >> 3 is whole milliseconds, and mulFixed(v, frameDelta) scales v
    * by ms / 1024, roughly seconds.
    */
   private static int frameDelta;
   private long frameStartMs;
   private long frameElapsedMs;
   /**
    * The stored language code is the first two letters of an entry, and the string table file is
    * picked by that code, for example "/stringtable_DE.txt" for the second entry.
    */
   private static String[] languageNames = new String[]{"ENGLISH", "DEUTSCH"};
   /**
    * Raw bytes of the current string table file, at most 4096, parsed by loadStringsFor.
    */
   private static byte[] stringTableData;
   private static int stringTableSize;
   /**
    * Help text state: wrapLines holds the current help resource, pendingText the wrapped page,
    * textLine and textOffset the start of the next page, and textHasMore whether one follows.
    */
   private static String[] wrapLines;
   private static String pendingText;
   private static int textOffset;
   private static int textLine;
   private static boolean textHasMore;
   /**
    * Current screen of the loop. Negative values are the boot screens, 16, 19 and 21 set up the
    * three levels that then run as 18, 20 and 22, and 23 is the game-over pause.
    */
   private static byte state;
   /**
    * Screen that goToNextState returns to; set when a submenu or the games menu is entered.
    */
   private static byte nextState;
   private static Image logoImage;
   private static Image presentsImage;
   private static Image titleImage;
   private static Image gameLogoImage;
   private static int menuBase;
   /**
    * Background grid for menus and text screens. Its next() yields packed cells that the draw code
    * decodes, and reset(true) makes the whole background redraw.
    */
   private static TileGrid tileMap;
   /**
    * Switched on once the fifth cat frame exists, so the loading screen can show the running cat
    * over a progress bar instead of the wait text.
    */
   private static boolean catMode = false;
   /**
    * Toggled every frame while the cat is stunned on the platform level; drawPlatformLevel skips
    * the cat and balloons when it is false.
    */
   private static boolean flickerVisible = true;
   private static int catBase;
   private static int catHangBase;
   /**
    * The cat. In menus it hops at the left edge; in levels it is the player, and its state picks
    * the branch of updatePlayerRope or updatePlayerPlatform.
    */
   private static Sprite player;
   private static int clockBase;
   private static int headBase;
   private static int softkeyBase;
   private static int platformBase;
   /**
    * Hides items while the fire hoop blinks them away on the balancing level, and on the platform
    * level hides blocks and items.
    */
   private static boolean showSprites;
   private static int bonusBase;
   /**
    * Eight item sprites shared by all three levels. param holds the item kind that picks its
    * image, and state 0 marks a free slot.
    */
   private static Sprite[] bonuses;
   /**
    * Whether the hand, pole line and platform are drawn; paint also shows the ready image only
    * while it is true on the balancing level.
    */
   private static boolean rigVisible;
   private static int handBase;
   private static int explosionBase;
   /**
    * Unlike most sprites its x and y are plain pixels, with param and param2 holding the centre so
    * each animation frame can be recentred.
    */
   private static Sprite explosionSprite;
   private static int tilesBase;
   private static int readyBase;
   private static int firefrontBase;
   private static int firebackBase;
   private static Sprite fireSprite;
   private static Sprite fireBackSprite;
   private static int hlineBase;
   private static int pillarBase;
   private static int hundredBase;
   private static int pointersBase;
   private static int balloonsBase;
   private static int exploEffectBase;
   private static int spikeBlackBase;
   private static int spikeLeftBase;
   private static int spikeRightBase;
   private static int spikeUpBase;
   private static int spikeDownBase;
   /**
    * How far the four spike images have slid out from a block, swinging between 0 and the spike
    * width; spikeDirection is the sign of the motion.
    */
   private static int spikeOffset;
   private static int spikeDirection = -1;
   /**
    * Pixel positions of the highlight frame's left and right ends and of its row in the menu back
    * buffer. menuCursorY still holds last frame's row when drawMenu starts, which lets it erase
    * the old arrows.
    */
   private static int menuCursorX;
   private static int menuCursorXRight;
   private static int menuCursorY;
   /**
    * Arrow offset in 13-bit fixed point, swinging from 0 to 49152 (6 pixels) and back, with
    * menuPulseDir as the direction.
    */
   private static int menuPulse;
   private static int menuPulseDir;
   private static int menuIndex;
   private static int langIndex;
   private static boolean menuRedraw;
   /**
    * Menu cat hop: menuCatJump asks for a hop on the next update, menuCatY is the height in 13-bit
    * fixed point and menuCatSpeed the upward speed per frame.
    */
   private static boolean menuCatJump;
   private static int scrollVel;
   private static int menuCatY;
   private static int menuCatSpeed;
   private static int menuCatDir;
   private boolean introFading;
   private boolean fadingIn;
   private boolean fadingOut;
   /**
    * Created by paint on the title screen for the bar wipe. Afterwards only fadeBars[0] is used,
    * as the height of the black bars that fadeOut, fadeIn and drawFadeBars grow and shrink, so the
    * title must be painted before any of them run.
    */
   private static int[] fadeBars;
   /**
    * General-purpose values reused by many screens: the target state while the games menu fades,
    * the setting marker in menus, the hoop blink counter and timer, the block timer and stun timer
    * on the platform level, and the name entry position.
    */
   private static int cursorX;
   private static int cursorY;
   /**
    * Milliseconds until the next item may appear on the balancing level.
    */
   private static int itemSpawnDelay;
   /**
    * State of the level left with the right soft key, so the main menu can offer to resume it; -1
    * means nothing to resume.
    */
   private static byte resumeState = -1;
   private static int minutes;
   private static int seconds;
   /**
    * Millisecond accumulator: times the logo screen, blinks the title prompt and drives the clock
    * in tickHud.
    */
   private static int hudTick;
   /**
    * Millisecond countdown reused for the 3000 ms ready pause, the game-over pause, the item timer
    * on the platform level and the loading cat's frame timer.
    */
   private static int levelTimer;
   /**
    * Turning-speed parts of the balancing pole in 13-bit fixed point: gravity, sideways hand push
    * and vertical hand push. On the plank level tiltVel alone is the plank's turning speed.
    */
   private static int tiltVel;
   private static int tiltAccel;
   private static int tiltDrift;
   /**
    * Set when part of the HUD or screen must be repainted. paint clears each one after drawing it,
    * so untouched parts keep last frame's pixels in the canvas buffer.
    */
   private static boolean topBarDirty = false;
   private static boolean bottomBarDirty = false;
   private static boolean timeDirty = false;
   private static boolean scoreDirty = false;
   private static boolean livesDirty = false;
   private static boolean screenDirty = false;
   /**
    * savedSkill is the stored choice, 0 to 2; skill is copied from it when a level starts and
    * scales points and difficulty.
    */
   private static int savedSkill;
   private static int skill;
   private static int score;
   private static int lives;
   /**
    * Two end points in 13-bit fixed point shared by the levels: on the balancing level target is
    * the platform end and origin the hand end of the pole; on the plank level they are the left
    * and right ends.
    */
   private static int targetX;
   private static int targetY;
   private static int originX;
   private static int originY;
   /**
    * Length of the pole or plank in 13-bit fixed point.
    */
   private static int swingRange;
   /**
    * Angle in 13-bit fixed point where 51446 is a full turn. 38587 is about three quarters of a
    * turn, where sine is -1, so the pole stands straight up.
    */
   private static int swingAngle;
   /**
    * Two pre-drawn strip images per level layout, drawn alternately. bgOffsetsA holds x positions
    * of the vertical strips, bgOffsetsB y positions of the horizontal ones, all in 13-bit fixed
    * point.
    */
   private static Image[] bgTilesA;
   private static Image[] bgTilesB;
   private static int[] bgOffsetsA;
   private static int[] bgOffsetsB;
   private static int bgStripCount;
   private static int bgTileCount;
   /**
    * Eight floating score labels: pointPops holds x,y pairs in 13-bit fixed point with -1 marking
    * a free slot, pointPopRise how far each has risen, and pointPopKind the image offset, 0 or 3.
    */
   private static int[] pointPops;
   private static int[] pointPopRise;
   private static byte[] pointPopKind;
   /**
    * swingActive turns false once the pole has tipped past its limit and falls; ropeActive is true
    * while the cat stands on the platform and is pinned to its top.
    */
   private static boolean swingActive;
   private static boolean ropeActive;
   private static int pivotX;
   private static int pivotY;
   /**
    * Hand velocity on the balancing level; on the platform level the same fields carry the cat's
    * velocity.
    */
   private static int swingVelX;
   private static int swingVelY;
   private static int swingStep;
   /**
    * Index of the item the cat last chose to jump at; it keeps its old value when no item
    * qualifies.
    */
   private static int targetBonus;
   /**
    * Items caught since the last fire hoop; above 5 the hoop comes in.
    */
   private static int hitCount;
   private static int[] levelColors = new int[]{9554, 7929856, 6037873};
   /**
    * Tilt strength on the plank level; it grows by 4096 per skill step.
    */
   private static int seesawLength;
   /**
    * Lets the next item start falling on the plank level, so only one item is in the air at a
    * time.
    */
   private static boolean dropReady;
   private static int pivotBaseX;
   private static int pivotBaseY;
   /**
    * Turning push from the cat's distance to the plank middle, clamped to half of seesawLength.
    */
   private static int seesawTilt;
   private static int seesawPos;
   private static int walkSpeed;
   private static int seesawAccel;
   private static int segmentCount;
   /**
    * While true on the platform level, blocks neither pop balloons nor hit the cat, and the cat
    * flickers.
    */
   private static boolean stunned;
   private static Sprite[] balloonSprites;
   private static Sprite popSprite;
   private static int balloonCount;
   /**
    * X offset of each balloon from the cat, one row per balloon count: with two balloons they sit
    * 9 and 18 pixels in.
    */
   private static int[][] balloonOffsets = new int[][]{{16}, {9, 18}, {7, 19, 13}};
   private static int balloonY;
   private static int[] balloonSwayDirs;
   private static int[] balloonSway;
   /**
    * Downward scroll of this frame in 13-bit fixed point; falling blocks and items add it plus one
    * pixel to their own fall.
    */
   private static int scrollDelta;
   /**
    * Up to four falling spike blocks. blockUsed marks taken block-wide columns, slotUsed taken
    * item columns, and blocksUsed counts active blocks.
    */
   private static Sprite[] blocks;
   private static byte[] blockUsed;
   private static byte[] slotUsed;
   private static int blockStartX;
   private static int blocksUsed;
   private static int slotsTaken;
   /**
    * Which of the three score tables the score screen shows; levelSelected is the table and HUD
    * colour of the level being played.
    */
   private static byte scoreTable;
   private static byte levelSelected;
   /**
    * Three tables of maxScores entries each, stored at rank + table * maxScores; every name is
    * three letters.
    */
   private static String[] scoreNames;
   private static StringBuffer nameBuffer;
   private static int[] scores;
   /**
    * Rank just reached by the player, highlighted on the score screen; -1 means none.
    */
   private static int highlightRank;
   private static int nameCursor;
   private static int letterIndex;
   private static boolean scoresInit;
   private static boolean redrawScores;
   /**
    * Set after a game so the score screen shows only that level's table and one key leaves it.
    */
   private static boolean singlePage;
   /**
    * Ranks per table; loadScores and insertScore also size the score record by it, 3 * maxScores
    * names and values.
    */
   private static int maxScores = 8;
   private static int helpIndex;
   private static String[] helpResources = new String[]{"intro", "helpgame1", "helpgame2", "helpgame3"};
   /**
    * Rows the current menu shows and the index of the string entry it hides, or -1 to hide none.
    */
   private static int menuItemCount;
   private static int menuSkipIndex;
   private static String[] anykeyStrings;
   private static String[] mainmenuStrings;
   private static String[] gamesStrings;
   private static String[] optionsStrings;
   private static String[] skillsStrings;
   private static String[] efigsStrings;
   private static String[] onoffStrings;
   private static String[] creditsStrings;
   private static String[] waitStrings;
   private static String[] highscoreStrings;
   private static String[] gameoverStrings;
   private static String[] hintStrings;
   private static String[] audioStrings;
   private boolean controlsLocked = false;

   /**
    * Passing false to GameCanvas keeps key events flowing to keyPressed and keyReleased. Builds
    * the trig tables once and starts in state -2; the loop thread only starts in startCanvas.
    */
   public GameScreen(GameMIDlet midlet, Display display) {
      super(false);
      GameScreen.display = display;
      GameScreen.midlet = midlet;
      loader = new ResourceLoader(this);
      images = new Image[255];
      soundPlayer = new SoundPlayer();
      sinTable = new int[401];
      cosTable = new int[401];

      for(int i = 0; i < sinTable.length; ++i) {
         sinTable[i] = sinFixed(i << 7);
         // Cosine is the sine of a quarter turn (12861) minus the angle, so both tables come from
         // sinFixed.
         cosTable[i] = sinFixed(12861 - (i << 7));
      }

      // Menu back buffer at full screen size; the game loop draws menus here and copies it to the
      // screen.
      backBuffer = Image.createImage(240, 320);
      state = -2;
   }

   protected final void showNotify() {
      if(!running && !paused) {
         // The thread goes on; setCurrent(this) from here would hide the canvas again.
         running = true;
      }

   }

   /**
    * Must run before the loop does anything: it starts the single thread once, shows the canvas
    * full screen and takes its Graphics after switching. Calling it again while running does
    * nothing.
    */
   public final void startCanvas() {
      if(!running) {
         if(this.thread == null) {
            this.thread = new Thread(this);
            this.thread.start();
         }

         display.setCurrent(this);
         this.setFullScreenMode(true);
         screenGraphics = this.getGraphics();
         running = true;
         paused = false;
      }
   }

   protected final void hideNotify() {
      pauseGame();
   }

   /**
    * Stops sound and the loop and shows a modal alert. Only the flag changes; the thread keeps
    * sleeping in 50 ms steps until showNotify sets running again.
    */
   public static void pauseGame() {
      if(running) {
         SoundPlayer.stop();
         running = false;
         Alert alert = new Alert("Paused", "Paused...", null, null);
         alert.setTimeout(Alert.FOREVER);
         alert.setType(AlertType.CONFIRMATION);
         display.setCurrent(alert);
      }
   }

   /**
    * Reads the language file into a fresh 4096-byte buffer, then parses every text group used on
    * screen. A shorter file ends in EOFException, which is expected; a longer one is cut at 4096
    * bytes.
    */
   private void loadStringTable(String language) {
      try {
         System.out.println("loading stringtable:/stringtable_" + language + ".txt");
         InputStream input = this.getClass().getResourceAsStream("/stringtable_" + language + ".txt");
         DataInputStream stream = new DataInputStream(input);
         stringTableData = new byte[4096];

         try {
            stream.readFully(stringTableData);
         } catch (EOFException e) {
         }

         stream.close();

         // stringTableSize counts the non-zero bytes of the table just loaded.
         stringTableSize = 0;
         for(int i = 0; i < 4096; ++i) {
            if(stringTableData[i] != 0) {
               ++stringTableSize;
            }
         }
      } catch (IOException e) {
      }

      // Every group is parsed again, so a language change from the options menu shows on the next
      // redraw.
      anykeyStrings = loadStringsFor("anykey");
      mainmenuStrings = loadStringsFor("mainmenu");
      gamesStrings = loadStringsFor("games");
      optionsStrings = loadStringsFor("optionsmenu");
      skillsStrings = loadStringsFor("skills");
      efigsStrings = loadStringsFor("efigs");
      onoffStrings = loadStringsFor("onoff");
      creditsStrings = loadStringsFor("credits");
      waitStrings = loadStringsFor("waitmsg");
      highscoreStrings = loadStringsFor("highscores");
      gameoverStrings = loadStringsFor("gameover");
      hintStrings = loadStringsFor("hint");
      audioStrings = loadStringsFor("audio");
   }

   /**
    * Loads every level and menu graphic from /gfx.res while the loading screen paints progress,
    * then builds sprites sized from those images. It runs after state -2 has loaded the font and
    * menu images, and it frees the loader at its end.
    */
   private static void loadGameImages() {
      bgTilesA = new Image[2];
      bgTilesA[0] = Image.createImage(16, 288);
      bgTilesA[1] = Image.createImage(16, 288);
      // Sixteen strips of 16 pixels make 256, enough to cover 240 with one strip scrolling in. The
      // checks add a strip if the row were shorter than 256 and keep the count even so the two
      // strip images alternate.
      bgStripCount = 16;
      if(16 << 4 < 256) {
         ++bgStripCount;
      }

      if(bgStripCount % 2 != 0) {
         ++bgStripCount;
      }

      System.out.println("Num backbuffers:" + bgStripCount);
      bgOffsetsA = new int[bgStripCount];
      bgTilesB = new Image[2];
      bgTilesB[0] = Image.createImage(240, 16);
      bgTilesB[1] = Image.createImage(240, 16);
      // Twenty-one horizontal strips of 16 pixels make 336, more than the 288-pixel play area, so
      // one can scroll in while the rest cover it.
      bgTileCount = 21;
      bgOffsetsB = new int[21];
      ResourceLoader.currentPath = "/gfx.res";
      ResourceLoader.paintDuringLoad = true;
      ResourceLoader.loadCount = 22810;
      catBase = loadImageSet("cat", 0, 37);
      catHangBase = loadImageSet("cathang", 0, 11);
      System.out.println("loading explosions");
      // The explosion frames are whole PNG entries, taken straight from the load buffer without
      // assembly.
      explosionBase = imageCount;

      for(int i = 1; i < 5; ++i) {
         System.out.println("explo" + i + ".png");
         loader.loadEntry("explo" + i + ".png", (byte)8, true);
         images[imageCount] = Image.createImage(ResourceLoader.loadBuffer, 0, ResourceLoader.lastLength);
         ++imageCount;
      }

      player = new Sprite();
      // For sprites, width and height hold the image width and height, and state holds the
      // behaviour state.
      player.width = images[catBase].getWidth();
      player.height = images[catBase].getHeight();
      player.boxLeft = 0;
      player.boxRight = images[catBase].getWidth();
      player.boxTop = 0;
      player.boxBottom = images[catBase].getHeight();
      firefrontBase = loadImageSet("firefr", 0, 2);
      firebackBase = loadImageSet("firebk", 0, 2);
      fireSprite = new Sprite();
      fireBackSprite = new Sprite();
      balloonsBase = loadImageSet("balloons", 0, 3);
      exploEffectBase = loadImageSet("explo", 0, 4);
      bonusBase = loadImageSet("bonus", 0, 12);
      tilesBase = loadImageSet("tiles", 0, 16);
      handBase = loadImageSet("hand", 0, 1);
      platformBase = loadImageSet("platform", 0, 1);
      pointersBase = loadImageSet("pointers", 0, 2);
      hundredBase = loadImageSet("100", 0, 3);
      loadImageSet("1000", 0, 3);

      try {
         gameLogoImage = Image.createImage("/gamelogo.png");
      } catch (IOException e) {
      }

      System.out.println("loading clock.png");
      loader.loadEntry("clock.png", (byte)8, true);
      clockBase = imageCount;
      images[imageCount] = Image.createImage(ResourceLoader.loadBuffer, 0, ResourceLoader.lastLength);
      ++imageCount;
      System.out.println("loading head.png");
      loader.loadEntry("head.png", (byte)8, true);
      headBase = imageCount;
      images[imageCount] = Image.createImage(ResourceLoader.loadBuffer, 0, ResourceLoader.lastLength);
      ++imageCount;
      System.out.println("loading spikes");
      loader.loadEntry("spikeblk.png", (byte)8, true);
      spikeBlackBase = imageCount;
      images[imageCount] = Image.createImage(ResourceLoader.loadBuffer, 0, ResourceLoader.lastLength);
      ++imageCount;
      loader.loadEntry("spikesl.png", (byte)8, true);
      spikeLeftBase = imageCount;
      images[imageCount] = Image.createImage(ResourceLoader.loadBuffer, 0, ResourceLoader.lastLength);
      ++imageCount;
      loader.loadEntry("spikesr.png", (byte)8, true);
      spikeRightBase = imageCount;
      images[imageCount] = Image.createImage(ResourceLoader.loadBuffer, 0, ResourceLoader.lastLength);
      ++imageCount;
      loader.loadEntry("spikesu.png", (byte)8, true);
      spikeUpBase = imageCount;
      images[imageCount] = Image.createImage(ResourceLoader.loadBuffer, 0, ResourceLoader.lastLength);
      ++imageCount;
      loader.loadEntry("spikesd.png", (byte)8, true);
      spikeDownBase = imageCount;
      images[imageCount] = Image.createImage(ResourceLoader.loadBuffer, 0, ResourceLoader.lastLength);
      ++imageCount;
      loader.loadEntry("pillar.png", (byte)8, true);
      pillarBase = imageCount;
      images[imageCount] = Image.createImage(ResourceLoader.loadBuffer, 0, ResourceLoader.lastLength);
      ++imageCount;
      System.out.println("===> hline tiles");
      hlineBase = imageCount;

      for(int i = 0; i < 9; ++i) {
         loader.loadEntry("hltile" + i + ".png", (byte)8, true);
         images[imageCount] = Image.createImage(ResourceLoader.loadBuffer, 0, ResourceLoader.lastLength);
         ++imageCount;
      }

      System.out.println("loading ready.png");
      loader.loadEntry("ready.png", (byte)8, true);
      readyBase = imageCount;
      images[imageCount] = Image.createImage(ResourceLoader.loadBuffer, 0, ResourceLoader.lastLength);
      ++imageCount;
      // 16 columns by 21 rows of 16-pixel cells, enough for 240 by 320 with the 8-pixel shift the
      // draw code applies.
      tileMap = new TileGrid(16, 21, 16, 21);
      int rowOffset = 0;

      // checkerboard of background tiles, shifted every row
      for(int row = 0; row < 21; ++row) {
         int column = 0;

         for(int x = 0; x < 16; ++x) {
            // Tile numbers run 4 and 5 on even rows and 6 and 7 on odd rows: row 0 reads 4,5,4,5
            // and row 1 reads 6,7,6,7.
            tileMap.tiles[(row << 4) + x] = (byte)(column + rowOffset + 4);
            if(++column == 2) {
               column = 0;
            }
         }

         rowOffset += 2;
         if(rowOffset == 4) {
            rowOffset = 0;
         }
      }

      // All loading through the loader ends here; later code only builds sprites from images
      // already in the array.
      ResourceLoader.release(15);
      loader = null;
      System.gc();
      explosionSprite = new Sprite();
      bonuses = new Sprite[8];

      for(int i = 0; i < 8; ++i) {
         bonuses[i] = new Sprite();
         bonuses[i].width = images[bonusBase].getWidth();
         bonuses[i].height = images[bonusBase].getHeight();
         bonuses[i].boxLeft = 0;
         bonuses[i].boxRight = images[bonusBase].getWidth();
         bonuses[i].boxTop = 0;
         bonuses[i].boxBottom = images[bonusBase].getHeight();
      }

      pointPops = new int[16];
      pointPopKind = new byte[8];
      pointPopRise = new int[8];
      blocks = new Sprite[4];

      for(int i = 0; i < 4; ++i) {
         blocks[i] = new Sprite();
         // A block's full size includes one spike on each side, but its collision box is only the
         // black centre.
         blocks[i].width = images[spikeBlackBase].getWidth() + (images[spikeLeftBase].getWidth() << 1);
         blocks[i].height = images[spikeBlackBase].getHeight() + (images[spikeUpBase].getHeight() << 1);
         blocks[i].boxLeft = 0;
         blocks[i].boxRight = images[spikeBlackBase].getWidth();
         blocks[i].boxTop = 0;
         blocks[i].boxBottom = images[spikeBlackBase].getHeight();
      }

      // Number of block columns that fit across 240 pixels; blocks 50 pixels wide give 4.
      blockUsed = new byte[240 / blocks[0].width];
      // (240 - used width) << 12 is half the spare width in 13-bit fixed point, centring the
      // columns: 4 columns of 50 leave 40 pixels and start at 20.
      blockStartX = 240 - blockUsed.length * blocks[0].width << 12;
      // Item columns, one item width each across the screen.
      slotUsed = new byte[240 / images[bonusBase].getWidth()];
      images[bonusBase].getWidth();

      // -1 in an x entry marks a free score label slot.
      for(int i = 0; i < 16; ++i) {
         pointPops[i] = -1;
      }

      balloonSprites = new Sprite[3];
      // Hit boxes per balloon image. Only the top balloon, index balloonCount - 1, is ever tested,
      // and drawPlatformLevel sets its position.
      balloonSprites[2] = new Sprite();
      balloonSprites[2].boxLeft = 3;
      balloonSprites[2].boxRight = 19;
      balloonSprites[2].boxTop = 3;
      balloonSprites[2].boxBottom = 9;
      balloonSprites[1] = new Sprite();
      balloonSprites[1].boxLeft = 3;
      balloonSprites[1].boxRight = 16;
      balloonSprites[1].boxTop = 3;
      balloonSprites[1].boxBottom = 9;
      balloonSprites[0] = new Sprite();
      balloonSprites[0].boxLeft = 3;
      balloonSprites[0].boxRight = images[balloonsBase].getWidth() - 6;
      balloonSprites[0].boxTop = 3;
      balloonSprites[0].boxBottom = images[balloonsBase].getHeight() - 6;
      popSprite = new Sprite();
      balloonSwayDirs = new int[3];
      balloonSway = new int[3];
      System.out.println("resources loaded");
   }

   /**
    * The only game thread. Each pass updates the current state, paints into the canvas buffer,
    * flushes, then sleeps to fill 50 ms. frameDelta is recomputed after painting, so a state that
    * zeroes it only changes that frame's paint.
    */
   public final void run() {
      frameDelta = 800;
      this.frameElapsedMs = 0L;
      this.frameStartMs = 0L;

      while(true) {
         // While paused (running is false), the game stands still until showNotify runs it again.
         if(!running) {
            try {
               Thread.sleep(50L);
            } catch (InterruptedException e) {
            }
            continue;
         }

         this.frameStartMs = System.currentTimeMillis();
         switch(state) {
         // Boot: loads font and menu graphics once, asks for a language on the first run, then
         // loads the string table and moves on to the sound prompt.
         case -2:
            if(!initDone) {
               // An empty language store means first run; opening it creates it, so the next check
               // finds it.
               firstRun = !openRecordStore("acllang");
               closeRecordStore();
               System.out.println("first time:" + firstRun);

               try {
                  titleImage = Image.createImage("/title.png");
               } catch (IOException e) {
               }

               ResourceLoader.currentPath = "/font.res";
               ResourceLoader.paintDuringLoad = false;
               // The font goes first because later screens draw text with it; drawText reads
               // digits at fontBase + 0..9, letters at + 10..35 and signs from + 36.
               fontBase = loadImageSet("font", 0, 44);
               ResourceLoader.release(15);
               System.out.println("loading softkey hint");
               ResourceLoader.currentPath = "/gfx.res";
               loader.loadEntry("hint.png", (byte)8, true);
               softkeyBase = imageCount;
               images[imageCount] = Image.createImage(ResourceLoader.loadBuffer, 0, ResourceLoader.lastLength);
               ++imageCount;
               menuBase = loadImageSet("menuitem", 0, 5);
               initDone = true;
               ResourceLoader.release(0);
            }

            if(firstRun) {
               // Up and down walk the language list with wrap-around, and the left soft key saves
               // the choice; the next pass takes the else branch and loads it.
               if(upPressed != 0) {
                  upPressed = 0;
                  if(--menuIndex < 0) {
                     menuIndex = languageNames.length - 1;
                  }
               }

               if(downPressed != 0) {
                  downPressed = 0;
                  if(++menuIndex >= languageNames.length) {
                     menuIndex = 0;
                  }
               }

               if(softLeftPressed != 0) {
                  langIndex = menuIndex;
                  softLeftPressed = 0;
                  openRecordStore("acllang");
                  addRecord(languageNames[menuIndex].substring(0, 2));
                  closeRecordStore();
                  firstRun = false;
               }
            } else {
               openRecordStore("acllang");
               // Record 1 holds the two-letter code; loadStringTable builds the file name from it,
               // and the loop finds the list entry starting with it.
               String language = new String(readRecord(1));
               this.loadStringTable(language);
               closeRecordStore();

               for(int i = 0; i < languageNames.length; ++i) {
                  if(languageNames[i].startsWith(language)) {
                     langIndex = i;
                     break;
                  }
               }

               frameDelta = 0;
               state = -1;
            }
            break;
         // Sound prompt shown on every start: the left soft key turns sound on, the right turns it
         // off, and both save the choice before the logos.
         case -1:
            if(softLeftPressed != 0) {
               anyKeyPressed = softLeftPressed = softRightPressed = 0;
               SoundPlayer.enabled = true;
               saveSoundSetting();
               frameDelta = 0;
               state = 0;
               this.controlsLocked = false;
            }

            if(softRightPressed != 0) {
               anyKeyPressed = softLeftPressed = softRightPressed = 0;
               SoundPlayer.enabled = false;
               saveSoundSetting();
               frameDelta = 0;
               state = 0;
               this.controlsLocked = false;
            }
            break;
         case 0:
            if(logoImage == null) {
               menuIndex = 0;
               // A new sound store gets "1", so sound starts on; a stored "0" turns it off.
               boolean hasSound = openRecordStore("aclsfx");
               if(!hasSound) {
                  SoundPlayer.enabled = true;
                  addRecord(Integer.toString(1));
               } else {
                  int sound;
                  if((sound = Integer.parseInt(readRecord(1))) == 0) {
                     SoundPlayer.enabled = false;
                  } else {
                     SoundPlayer.enabled = true;
                  }

                  System.out.println("sound:" + sound);
               }

               closeRecordStore();
               if(SoundPlayer.enabled) {
                  soundPlayer.play("/cat3", -1);
               }

               // A new skill store gets 0; otherwise the saved skill is read back.
               if(!openRecordStore("aclskill")) {
                  savedSkill = 0;
                  addRecord(Integer.toString(0));
               } else {
                  savedSkill = Integer.parseInt(readRecord(1));
               }

               closeRecordStore();

               try {
                  logoImage = Image.createImage("/logo.png");
                  presentsImage = Image.createImage("/presents.png");
               } catch (IOException e) {
               }

               hudTick = 0;
               anyKeyPressed = 0;
               softRightPressed = 0;
               softLeftPressed = 0;
               frameDelta = 0;
            } else {
               // frameDelta >> 3 adds the frame's milliseconds, so at 50 ms frames the logo stays
               // about 60 frames.
               if((hudTick += frameDelta >> 3) > 3000) {
                  this.introFading = true;
                  state = 2;
                  hudTick = -1;
                  logoImage = null;
                  presentsImage = null;

                  try {
                     logoImage = Image.createImage("/copyright.png");
                  } catch (IOException e) {
                  }

                  System.gc();
                  anyKeyPressed = 0;
                  softLeftPressed = 0;
                  softRightPressed = 0;
                  frameDelta = 0;
               }
            }
            break;
         // Title: waits for the bar wipe that paint runs, blinks the prompt, and on a key fades to
         // black, then loads the game images while the screen is dark.
         case 2:
            if(!this.introFading) {
               // hudTick counts down from 500 to -500 and jumps back, and paint shows the prompt
               // only while it is not negative: 500 ms on, 500 ms off.
               if((hudTick -= frameDelta >> 3) < -500) {
                  hudTick = 500;
               }

               if(anyKeyPressed != 0 && !this.fadingOut) {
                  this.fadingOut = true;
               }

               if(this.fadingOut) {
                  // fadeOut grows the black bars. It clears fadingOut once the bars cover the
                  // screen, and only then is the heavy load started.
                  this.fadeOut();
                  if(!this.fadingOut) {
                     this.fadingOut = true;
                     anyKeyPressed = 0;
                     titleImage = null;
                     logoImage = null;
                     System.gc();
                     loadGameImages();
                     // State 3 builds the main menu next; nextState 2 only matters until a submenu
                     // sets it.
                     nextState = 2;
                     state = 3;
                     this.fadingIn = true;
                  }
               }
            }
            break;
         // Enters the main menu: resets cursor and cat, selects the resume row when a level is
         // waiting, and marks the whole background for redraw.
         case 3:
            System.out.println("main menu enter");
            livesDirty = true;
            screenDirty = true;
            menuIndex = 0;
            menuPulseDir = 1;
            menuPulse = 0;
            menuRedraw = false;
            singlePage = false;
            menuCatJump = true;
            scrollVel = 0;
            // The menu cat rests 6 pixels above the bottom edge. updateMenuCat uses the same value
            // as its floor.
            menuCatY = 320 - player.height - 6 << 13;
            menuCatSpeed = 0;
            menuCatDir = 1;
            player.frame = 10;
            explosionSprite.state = 0;
            explosionSprite.frame = 0;
            if(resumeState != -1) {
               menuIndex = 1;
            }

            // reset(true) queues every background cell, so drawMenu repaints the full screen on
            // its next pass.
            tileMap.reset(true);
            state = 4;
            break;
         // Main menu, repeated each frame while it shows.
         case 4:
            if(this.fadingIn) {
               this.fadeIn();
            }

            if(SoundPlayer.enabled && !SoundPlayer.playing) {
               soundPlayer.play("/cat3", -1);
            }

            highlightRank = -1;
            pulseMenuCursor();
            // Without a saved level the menu hides entry 1 of mainmenuStrings and shows four rows;
            // with one it shows all five. The same menuIndex then means different entries, which
            // the checks below map back.
            if(resumeState == -1) {
               setMenuRange(1, 4);
            } else {
               setMenuRange(-1, 5);
            }

            updateMenuCat();
            if(softLeftPressed != 0) {
               softLeftPressed = 0;
               this.fadingOut = false;
               // Row 0 opens the games menu, which returns here.
               if(menuIndex == 0) {
                  resetMenuState();
                  nextState = 4;
                  state = 5;
               }

               if(menuIndex == 1 && resumeState != -1) {
                  bottomBarDirty = true;
                  topBarDirty = true;
                  livesDirty = true;
                  scoreDirty = true;
                  timeDirty = true;
                  player.frame = 10;
                  // Resumes the level state saved in resumeState without resetting it, so score and
                  // timers carry on.
                  state = resumeState;
                  break;
               }

               // Options is row 1 without resume and row 2 with it.
               if(menuIndex == 1 && resumeState == -1 || menuIndex == 2 && resumeState != -1) {
                  menuIndex = 0;
                  screenDirty = true;
                  menuItemCount = 6;
                  menuSkipIndex = 0;
                  nextState = 4;
                  state = 6;
                  tileMap.reset(true);
                  menuRedraw = false;
                  livesDirty = true;
                  break;
               }

               // Without resume, rows 2 and 3 move up by one so help and exit are 3 and 4 in both
               // layouts.
               if(menuIndex > 1 && resumeState == -1) {
                  ++menuIndex;
               }

               if(menuIndex == 3) {
                  System.out.println("to help update");
                  rightPressed = leftPressed = downPressed = upPressed = softRightPressed = anyKeyPressed = softLeftPressed = 0;
                  state = 14;
                  break;
               }

               // Exit stops sound and tears the application down through the MIDlet.
               if(menuIndex == 4) {
                  GameMIDlet app = midlet;
                  SoundPlayer.stop();
                  app.destroyApp(false);
                  WRAPPER.launch(app);
               }
            }
            break;
         // Level choice: cursorX carries the chosen level's setup state through the fade, row 0
         // giving 19, row 1 giving 21 and row 2 giving 16. levelSelected picks the score table and
         // HUD colour.
         case 5:
            pulseMenuCursor();
            setMenuRange(-1, 4);
            updateMenuCat();
            if(softLeftPressed != 0 && !this.fadingOut) {
               softLeftPressed = 0;
               if(menuIndex == 0) {
                  this.fadingOut = true;
                  cursorX = 19;
                  levelSelected = 0;
               }

               if(menuIndex == 1) {
                  this.fadingOut = true;
                  cursorX = 21;
                  levelSelected = 1;
               }

               if(menuIndex == 2) {
                  this.fadingOut = true;
                  cursorX = 16;
                  levelSelected = 2;
               }

               // The last row, back, acts like the right soft key.
               if(menuIndex == menuItemCount - 1) {
                  softRightPressed = 1;
               }
            }

            if(softRightPressed != 0 && !this.fadingOut) {
               softRightPressed = 0;
               goToNextState();
            }

            // When the fade is done the level's setup state runs next with its own music, and
            // fadingIn makes the level fade in.
            if(this.fadingOut) {
               this.fadeOut();
               if(!this.fadingOut) {
                  state = (byte)cursorX;
                  this.fadingIn = true;
                  SoundPlayer.stop();
                  if(SoundPlayer.enabled) {
                     if(state == 16) {
                        soundPlayer.play("/cat2", -1);
                     }

                     if(state == 19) {
                        soundPlayer.play("/cat1", -1);
                     }

                     if(state == 21) {
                        soundPlayer.play("/cat3", -1);
                     }
                  }
               }
            }
            break;
         // Options hide entry 0 of optionsStrings and show six rows. Either soft key goes to state
         // 7; the right one first selects row 5, back.
         case 6:
            pulseMenuCursor();
            setMenuRange(0, 6);
            updateMenuCat();
            if(softLeftPressed != 0) {
               softLeftPressed = 0;
               state = 7;
            }

            if(softRightPressed != 0) {
               softRightPressed = 0;
               state = 7;
               menuIndex = 5;
            }
            break;
         // Dispatch: rows 0 to 4 open states 8 to 12 (sound, language, skill, scores, credits)
         // with nextState 6 to come back; row 5 returns to the main menu.
         case 7:
            anyKeyPressed = softRightPressed = softLeftPressed = 0;
            scoresInit = false;
            tileMap.reset(true);
            screenDirty = true;
            livesDirty = true;
            nextState = 6;
            if(menuIndex < 5) {
               state = (byte)(8 + menuIndex);
            } else {
               state = 4;
               nextState = 4;
            }

            cursorX = 0;
            cursorY = 0;
            menuIndex = 0;
            menuRedraw = false;
            break;
         // Sound setting: row 0 turns sound on, row 1 off, row 2 is back. The choice is saved at
         // once and the background redrawn so the marker moves.
         case 8:
            pulseMenuCursor();
            setMenuRange(-1, 3);
            updateMenuCat();
            if(softLeftPressed != 0) {
               softLeftPressed = 0;
               if(menuIndex == menuItemCount - 1) {
                  softRightPressed = 1;
               } else {
                  screenDirty = true;
                  livesDirty = true;
                  tileMap.reset(true);
                  SoundPlayer.enabled = menuIndex == 0;
                  saveSoundSetting();
                  if(SoundPlayer.enabled && !SoundPlayer.playing) {
                     soundPlayer.play("/cat3", -1);
                  }

                  if(!SoundPlayer.enabled) {
                     SoundPlayer.stop();
                  }
               }
            }

            if(softRightPressed != 0) {
               softRightPressed = 0;
               goToNextState();
            }
            break;
         // Language setting: rewrites the language store and reloads the string table, so menu
         // texts change on the next redraw.
         case 9:
            pulseMenuCursor();
            setMenuRange(-1, 3);
            updateMenuCat();
            if(softLeftPressed != 0) {
               softLeftPressed = 0;
               if(menuIndex == menuItemCount - 1) {
                  softRightPressed = 1;
               } else {
                  langIndex = menuIndex;

                  try {
                     RecordStore.deleteRecordStore("acllang");
                  } catch (RecordStoreException e) {
                  }

                  openRecordStore("acllang");
                  addRecord(languageNames[menuIndex].substring(0, 2));
                  closeRecordStore();
                  this.loadStringTable(languageNames[menuIndex].substring(0, 2));
                  screenDirty = true;
                  livesDirty = true;
                  tileMap.reset(true);
               }
            }

            if(softRightPressed != 0) {
               softRightPressed = 0;
               goToNextState();
            }
            break;
         // Skill setting: rows 0 to 2 set the skill, row 3 is back. The store is deleted and
         // recreated so record 1 holds the new value.
         case 10:
            pulseMenuCursor();
            setMenuRange(-1, 4);
            updateMenuCat();
            if(softLeftPressed != 0) {
               softLeftPressed = 0;
               if(menuIndex == menuItemCount - 1) {
                  softRightPressed = 1;
               } else {
                  savedSkill = menuIndex;

                  try {
                     RecordStore.deleteRecordStore("aclskill");
                  } catch (RecordStoreException e) {
                  }

                  openRecordStore("aclskill");
                  addRecord(Integer.toString(savedSkill));
                  closeRecordStore();
                  screenDirty = true;
                  livesDirty = true;
                  tileMap.reset(true);
               }
            }

            if(softRightPressed != 0) {
               softRightPressed = 0;
               goToNextState();
            }
            break;
         // High scores: any key except the right soft key, which also sets anyKeyPressed, steps to
         // the next of three tables. After the third, or at once when singlePage is set, the menu
         // cat is reset and the screen returns.
         case 11:
            if(!scoresInit) {
               tileMap.reset(true);
               scoresInit = true;
               redrawScores = true;
               loadScores();
            }

            if(anyKeyPressed != 0 && softRightPressed == 0) {
               anyKeyPressed = 0;
               ++scoreTable;
               redrawScores = true;
               tileMap.reset(true);
               if(scoreTable == 3 || singlePage) {
                  singlePage = false;
                  scoreTable = 0;
                  rightPressed = 0;
                  leftPressed = 0;
                  softLeftPressed = 0;
                  anyKeyPressed = 0;
                  menuCatJump = false;
                  menuCatY = 320 - player.height - 6 << 13;
                  scrollVel = 0;
                  menuCatSpeed = 0;
                  menuCatDir = 1;
                  player.frame = 10;
                  goToNextState();
               }
            }

            if(softRightPressed != 0) {
               softRightPressed = 0;
               goToNextState();
            }
            break;
         case 12:
            if(anyKeyPressed != 0) {
               softLeftPressed = 0;
               softRightPressed = 0;
               anyKeyPressed = 0;
               goToNextState();
            }
            break;
         // Name entry: up and down cycle the letter at nameCursor through A to Z, the left soft
         // key or right confirms it, and the third confirm stores the score. letterIndex restarts
         // at 0 for each position, so the first up there gives B and the first down Z.
         case 13:
            boolean changed = false;
            if(upPressed != 0) {
               upPressed = 0;
               if(++letterIndex > 25) {
                  letterIndex = 0;
               }

               nameBuffer.deleteCharAt(nameCursor);
               nameBuffer.insert(nameCursor, (char)(letterIndex + 65));
               changed = true;
            }

            if(downPressed != 0) {
               downPressed = 0;
               if(--letterIndex < 0) {
                  letterIndex = 25;
               }

               nameBuffer.deleteCharAt(nameCursor);
               nameBuffer.insert(nameCursor, (char)(letterIndex + 65));
               changed = true;
            }

            if(softLeftPressed != 0 || rightPressed != 0) {
               softLeftPressed = 0;
               anyKeyPressed = 0;
               rightPressed = 0;
               letterIndex = 0;
               if(nameCursor < 2) {
                  ++nameCursor;
               } else {
                  insertScore(nameBuffer.toString(), score, highlightRank);
                  tileMap.reset(true);
                  state = 11;
                  scoresInit = false;
               }

               changed = true;
            }

            if(softRightPressed != 0 || leftPressed != 0) {
               softRightPressed = 0;
               leftPressed = 0;
               if(nameCursor > 0) {
                  --nameCursor;
               }

               changed = true;
            }

            if(changed) {
               // Marks the name area, from 32 pixels above cursorY to three font rows below and
               // six glyphs across, so its background is redrawn behind the changed letters.
               tileMap.markDirty(cursorX, cursorY - 32, cursorX + images[fontBase].getWidth() * 6, cursorY + images[fontBase].getHeight() * 3, 16);
            }
            break;
         // Help: pages through each resource in helpResources. wrapText fills 232 by 288 pixels
         // and remembers where it stopped; a key shows the next page, or after the last page the
         // next resource.
         case 14:
            if(pendingText == null) {
               if(wrapLines == null) {
                  wrapLines = loadStringsFor(helpResources[helpIndex]);
               }

               textHasMore = wrapText(232, 288, wrapLines);
               screenDirty = true;
            }

            // When more text remains, a key clears pendingText so the next pass wraps the
            // following page; otherwise the check below moves to the next resource.
            if(anyKeyPressed != 0 && textHasMore) {
               anyKeyPressed = 0;
               pendingText = null;
            }

            // The right soft key forces helpIndex past the end, so the exit check below sends the
            // game back to the main menu.
            if(softRightPressed != 0) {
               helpIndex = helpResources.length;
               textHasMore = true;
            }

            if(anyKeyPressed != 0 && !textHasMore) {
               ++helpIndex;
               softRightPressed = softLeftPressed = downPressed = upPressed = rightPressed = leftPressed = anyKeyPressed = 0;
               wrapLines = null;
               pendingText = null;
               textOffset = 0;
               System.gc();
            }

            if(helpIndex >= helpResources.length || softRightPressed != 0) {
               softRightPressed = 0;
               helpIndex = 0;
               wrapLines = null;
               pendingText = null;
               System.gc();
               textOffset = 0;
               textLine = 0;
               state = 3;
            }
            break;
         // Sets up the balancing level: paints the two tiled strip images, places the 16 strips
         // one strip width apart, resets the rig, the clock to 2:00 and two spare lives, then
         // shows the item hint before play.
         case 16:
            Graphics tilesGraphicsA = bgTilesA[0].getGraphics();

            // The strips are 288 tall: 288 / 16 + 1 = 19 rows, drawn in pairs so two tiles
            // alternate down each strip.
            for(int i = 0; i < bgTilesA[0].getHeight() / 16 + 1; i += 2) {
               tilesGraphicsA.drawImage(images[tilesBase], 0, i << 4, 0);
               tilesGraphicsA.drawImage(images[tilesBase + 2], 0, i + 1 << 4, 0);
            }

            Graphics tilesGraphicsB = bgTilesA[1].getGraphics();

            for(int i = 0; i < bgTilesA[0].getHeight() / 16 + 1; i += 2) {
               tilesGraphicsB.drawImage(images[tilesBase + 1], 0, i << 4, 0);
               tilesGraphicsB.drawImage(images[tilesBase + 3], 0, i + 1 << 4, 0);
            }

            for(int i = 0; i < bgStripCount; ++i) {
               bgOffsetsA[i] = i * bgTilesA[0].getWidth() << 13;
            }

            resetRopeLevel();
            fireSprite.state = 0;
            bottomBarDirty = false;
            topBarDirty = false;
            livesDirty = false;
            scoreDirty = false;
            timeDirty = false;
            minutes = 2;
            seconds = 0;
            lives = 2;
            score = 0;

            for(int i = 0; i < 8; ++i) {
               bonuses[i].state = 0;
            }

            skill = savedSkill;
            frameDelta = 0;
            // From here the main menu can resume this level at state 18.
            resumeState = 18;
            screenDirty = true;
            state = 17;
            break;
         case 17:
            if(anyKeyPressed != 0) {
               anyKeyPressed = 0;
               state = 18;
            }
            break;
         // Balancing level: the keys move the hand under the pole, the pole tips under a
         // gravity-like pull and the hand's motion, and the cat on top jumps at passing items.
         case 18:
            if(this.fadingIn) {
               this.fadeIn();
               if(!this.fadingIn) {
                  bottomBarDirty = true;
                  topBarDirty = true;
                  livesDirty = true;
                  scoreDirty = true;
                  timeDirty = true;
               }
            }

            if(SoundPlayer.enabled && !SoundPlayer.playing && !this.fadingIn) {
               soundPlayer.play("/cat2", -1);
            }

            // At 50 ms frames the step is 400 << 4 = 6400, under one pixel per frame.
            for(int i = 0; i < bgStripCount; ++i) {
               // Scrolls the strips left and wraps any strip that has fully left the screen to the
               // back of the row. The whole row spans bgStripCount * 16 pixels.
               bgOffsetsA[i] -= frameDelta << 4;
               if(bgOffsetsA[i] < -(bgTilesA[0].getWidth() << 13)) {
                  bgOffsetsA[i] += bgStripCount * bgTilesA[0].getWidth() << 13;
               }
            }

            if(swingActive) {
               // Hand push per frame grows with frame time and doubles while the cat is off the
               // platform; with no key pressed the speed halves each frame.
               int push = frameDelta << 6;
               if(!ropeActive) {
                  push <<= 1;
               }

               if(leftPressed != 0) {
                  swingVelX -= push;
               }

               if(rightPressed != 0) {
                  swingVelX += push;
               }

               if(upPressed != 0) {
                  swingVelY -= push;
               }

               if(downPressed != 0) {
                  swingVelY += push;
               }

               if(rightPressed == 0 && leftPressed == 0) {
                  swingVelX >>= 1;
               }

               if(upPressed == 0 && downPressed == 0) {
                  swingVelY >>= 1;
               }

               swingStep = mulFixed(swingVelX, frameDelta);
               pivotX += swingStep;
               // The hand stays between the bottom row (2613248 is 319 << 13) and one pixel below
               // swingRange, so the pole top stays on screen.
               if(pivotY >> 13 >= 320) {
                  swingVelY = 0;
                  pivotY = 2613248;
               } else if(pivotY >> 13 <= swingRange >> 13) {
                  swingVelY = 0;
                  pivotY = swingRange + 8192;
               } else {
                  pivotY += mulFixed(swingVelY, frameDelta);
               }

               // Gravity pull: a quarter turn (12861) toward the side the top leans, scaled by how
               // far the top is sideways from the hand relative to the pole length; a top straight
               // above gives ratio 0 and no pull.
               int offset;
               if((offset = pivotX - targetX) > 0) {
                  tiltVel = -12861;
               }

               if(offset < 0) {
                  tiltVel = 12861;
                  offset = -offset;
               }

               int ratio = divFixed(offset, swingRange);
               tiltVel = mulFixed(tiltVel, ratio);
               // Hand motion feeds the pole: sideways speed turns it the other way, and vertical
               // speed turns it one way or the other depending on which side of upright it leans.
               int pushX = mulFixed(swingVelX, 2800);
               int pushY = mulFixed(swingVelY, 1200);
               tiltAccel = mulFixed(-pushX, frameDelta);
               if(swingAngle <= 38587) {
                  tiltDrift = mulFixed(pushY, frameDelta);
               }

               if(swingAngle > 38587) {
                  tiltDrift = mulFixed(-pushY, frameDelta);
               }

               // The sum is scaled by 6500 + 2048 * skill, about 0.79 at skill 0 and 1.29 at skill
               // 2, so higher skill tips the pole faster.
               int torque = mulFixed(tiltVel + tiltAccel + tiltDrift, 6500 + 2048 * skill);
               swingAngle += mulFixed(torque, frameDelta);
               if(!ropeActive) {
                  swingAngle = 38587;
                  tiltDrift = 0;
                  tiltAccel = 0;
                  tiltVel = 0;
               }

               // 32157 and 45017 are 38587 minus and plus 6430, an eighth of a turn, so the pole
               // falls once it leans more than 45 degrees.
               if(swingAngle < 32157) {
                  swingActive = false;
               }

               if(swingAngle > 45017) {
                  swingActive = false;
               }

               if(!swingActive && player.state == 0) {
                  player.state = 2;
               }

               originX = pivotX;
               originY = pivotY;
            } else {
               // Once tipped, the pole keeps its last turning speed while its base flies off with
               // the hand's velocity, slowed sideways by 163840 (20 << 13) and pulled down by
               // 2621440 (320 << 13), both scaled by frame time.
               swingAngle += mulFixed(tiltVel + tiltAccel + tiltDrift, frameDelta);
               originX += mulFixed(swingVelX, frameDelta);
               originY += mulFixed(swingVelY, frameDelta);
               if(swingVelX < 0) {
                  swingVelX += mulFixed(163840, frameDelta);
               }

               if(swingVelX > 0) {
                  swingVelX -= mulFixed(163840, frameDelta);
               }

               swingVelY += mulFixed(2621440, frameDelta);
            }

            // wrap the angle into the range of the lookup tables
            int angleIndex;
            // The table spans 400 steps per turn, so index -5 becomes 395 and 405 becomes 5.
            for(angleIndex = swingAngle >> 7; angleIndex < 0; angleIndex += sinTable.length - 1) {
            }

            while(angleIndex > sinTable.length - 1) {
               angleIndex -= sinTable.length - 1;
            }

            int sin = sinTable[angleIndex];
            int cos = cosTable[angleIndex];
            // The pole top sits one swingRange from the base along the angle; at 38587 cosine is 0
            // and sine -1, straight above.
            targetX = originX + mulFixed(cos, swingRange);
            targetY = originY + mulFixed(sin, swingRange);
            // While levelTimer is positive the ready image shows and nothing spawns; when it runs
            // out an explosion bursts at the centre of the ready image and play begins.
            if(levelTimer <= 0) {
               spawnPieces();
               itemSpawnDelay -= frameDelta >> 3;
               updateFireSprites();
               tickHud();
               updateExplosion();
            } else if((levelTimer -= frameDelta >> 3) <= 0) {
               explosionSprite.state = 1;
               // param ends as the ready image's centre x: its left edge (240 - w) >> 1 plus half
               // its width. param2 is the same for y, with the image drawn 16 pixels above centre.
               explosionSprite.param = 240 - images[readyBase].getWidth() >> 1;
               explosionSprite.param += images[readyBase].getWidth() >> 1;
               explosionSprite.param2 = (320 - images[readyBase].getHeight() >> 1) - 16;
               explosionSprite.param2 += images[readyBase].getHeight() >> 1;
               explosionSprite.x = explosionSprite.param - (images[explosionBase].getWidth() >> 1);
               explosionSprite.y = explosionSprite.param2 - (images[explosionBase].getHeight() >> 1);
            }

            if(seconds == 0 && minutes == 0) {
               state = 23;
               levelTimer = 3000;
               break;
            }

            updatePlayerRope();
            // The cat and every rig point move together by 240 pixels (1966080 = 240 << 13), so
            // leaving one edge re-enters at the other; drawPlayer and drawRopeLevel draw a second
            // copy while it straddles an edge.
            if(player.x >> 13 < -player.width) {
               player.x += 1966080;
               targetX += 1966080;
               pivotX += 1966080;
               originX += 1966080;
            }

            if(player.x >> 13 > 240) {
               player.x -= 1966080;
               targetX -= 1966080;
               pivotX -= 1966080;
               originX -= 1966080;
            }

            if(popSprite.state != 0 && popSprite.animate(0, 3, frameDelta >> 3, 100, 2) == 1) {
               popSprite.state = 0;
               popSprite.frame = 0;
            }

            // The right soft key leaves to the main menu with resumeState still set, so the level
            // can be resumed where it stopped.
            if(softRightPressed != 0) {
               softRightPressed = 0;
               state = 3;
            }
            break;
         // Sets up the plank level: paints horizontal strips, places the 21 strips one strip
         // height apart, resets clock and lives, sets the tilt strength from skill and builds the
         // plank.
         case 19:
            Graphics stripGraphicsA = bgTilesB[0].getGraphics();

            for(int i = 0; i < bgTilesB[0].getWidth() / 16 + 2; i += 2) {
               stripGraphicsA.drawImage(images[tilesBase + 8], i << 4, 0, 0);
               stripGraphicsA.drawImage(images[tilesBase + 10], i + 1 << 4, 0, 0);
            }

            Graphics stripGraphicsB = bgTilesB[1].getGraphics();

            for(int i = 0; i < bgTilesB[0].getWidth() / 16 + 2; i += 2) {
               stripGraphicsB.drawImage(images[tilesBase + 9], i << 4, 0, 0);
               stripGraphicsB.drawImage(images[tilesBase + 11], i + 1 << 4, 0, 0);
            }

            for(int i = 0; i < bgTileCount; ++i) {
               bgOffsetsB[i] = i * bgTilesB[0].getHeight() << 13;
            }

            dropReady = true;
            bottomBarDirty = false;
            topBarDirty = false;
            livesDirty = false;
            scoreDirty = false;
            timeDirty = false;
            minutes = 2;
            seconds = 0;
            lives = 2;
            score = 0;
            skill = savedSkill;
            seesawLength = 6192;
            // Tilt strength is 6192, 10288 or 14384 for skill 0, 1 or 2.
            seesawLength = 6192 + (savedSkill << 12);

            for(int i = 0; i < 8; ++i) {
               bonuses[i].state = 0;
            }

            resetSeesawLevel();
            resumeState = 20;
            frameDelta = 0;
            state = 20;
            break;
         // Plank level: the cat walks along a plank balanced on a pillar; leaving the middle tips
         // it, and items fall onto it to be collected.
         case 20:
            if(this.fadingIn) {
               this.fadeIn();
               if(!this.fadingIn) {
                  bottomBarDirty = true;
                  topBarDirty = true;
                  livesDirty = true;
                  scoreDirty = true;
                  timeDirty = true;
               }
            }

            if(SoundPlayer.enabled && !SoundPlayer.playing && !this.fadingIn) {
               soundPlayer.play("/cat1", -1);
            }

            for(int i = 0; i < bgTileCount; ++i) {
               // Strips move up by frameDelta << 3 per frame, and one that passes the top rejoins
               // 21 * 16 = 336 pixels further down.
               bgOffsetsB[i] -= frameDelta << 3;
               if(bgOffsetsB[i] < 0) {
                  bgOffsetsB[i] += bgTileCount * bgTilesB[0].getHeight() << 13;
               }
            }

            // Walking speed changes by frameDelta >> 4, 25 at 50 ms frames, up to 256 either way
            // per frame of seesawPos. Facing 1 is left and 0 right.
            int climbStep = frameDelta >> 4;
            if(player.state != 2) {
               if(leftPressed != 0) {
                  if(walkSpeed > -256) {
                     walkSpeed -= climbStep;
                  }

                  player.facing = 1;
               }

               if(rightPressed != 0) {
                  if(walkSpeed < 256) {
                     walkSpeed += climbStep;
                  }

                  player.facing = 0;
               }

               if(rightPressed == 0 && leftPressed == 0) {
                  walkSpeed >>= 1;
               }
            }

            // The plank's angle adds to the walk, so the cat slides downhill.
            seesawAccel = swingAngle >> 6;
            // seesawPos is the player's position along the plank, from 0 to 8192, with 4096 as the
            // midpoint. Leaving the middle tips the plank toward that side.
            if((seesawPos += walkSpeed + seesawAccel) < 4096) {
               // seesawPos 2048, a quarter along, gives distance 4096 (0.5) and a tilt of minus a
               // quarter of seesawLength.
               int distance = 4096 - seesawPos << 1;
               seesawTilt = -mulFixed(seesawLength >> 1, distance);
            }

            if(seesawPos > 4096) {
               int distance = seesawPos - 4096 << 1;
               seesawTilt = mulFixed(seesawLength >> 1, distance);
            }

            if(seesawTilt > seesawLength >> 1) {
               seesawTilt = seesawLength >> 1;
            }

            if(seesawTilt < -(seesawLength >> 1)) {
               seesawTilt = -(seesawLength >> 1);
            }

            // When an end reaches y 312 (2555904 = 312 << 13) while turning down, the plank stops
            // dead and the cat is thrown toward that end.
            if(targetY >> 13 >= 312 && tiltVel < 0) {
               targetY = 2555904;
               seesawTilt = 0;
               tiltVel = 0;
               walkSpeed = -256;
               player.state = 2;
            }

            if(originY >> 13 >= 312 && tiltVel > 0) {
               originY = 2555904;
               seesawTilt = 0;
               tiltVel = 0;
               walkSpeed = 256;
               player.state = 2;
            }

            // Tilt changes the plank's turning speed by frame time, and tiltSeesaw turns the plank
            // and the items lying on it.
            tiltSeesaw(tiltVel += mulFixed(seesawTilt, frameDelta));
            // Interpolates the player between the two plank ends by seesawPos (0 = targetX, 8192 =
            // originX).
            player.x = targetX + mulFixed(seesawPos, originX - targetX);
            // width << 12 is half the width in 13-bit fixed point, so the cat is centred on its
            // point of the plank with its feet on it.
            player.x -= player.width << 12;
            player.y = targetY + mulFixed(seesawPos, originY - targetY);
            player.y -= player.height << 13;
            if(seesawPos < 0 || seesawPos > 8192) {
               player.y += mulFixed(8, frameDelta);
               player.state = 2;
            }

            if(player.state != 2) {
               int speed = walkSpeed < 0 ? -walkSpeed : walkSpeed;
               player.animate(0, 4, frameDelta >> 3, 300 - speed, 0);
            }

            if(player.state == 2) {
               if(walkSpeed < 0) {
                  player.facing = 2;
               }

               if(walkSpeed >= 0) {
                  player.facing = 1;
               }

               player.animate(17, 18, frameDelta >> 3, 150, 0);
            }

            // Once the cat is 32 pixels below the screen a life is lost, or the game ends when
            // none are left.
            if(player.y >> 13 > 352) {
               if(lives > 0) {
                  --lives;
                  livesDirty = true;
                  resetSeesawLevel();
               } else {
                  levelTimer = 3000;
                  state = 23;
               }

               // The plank level uses only the first four item slots.
               for(int i = 0; i < 4; ++i) {
                  bonuses[i].state = 0;
               }
            }

            // Same ready pause as the balancing level; when it ends dropReady lets the first item
            // fall.
            if(levelTimer <= 0) {
               updateExplosion();
               tickHud();
               updateSeesawPieces();
            } else if((levelTimer -= frameDelta >> 3) <= 0) {
               explosionSprite.state = 1;
               explosionSprite.param = 240 - images[readyBase].getWidth() >> 1;
               explosionSprite.param += images[readyBase].getWidth() >> 1;
               explosionSprite.param2 = (320 - images[readyBase].getHeight() >> 1) - 16;
               explosionSprite.param2 += images[readyBase].getHeight() >> 1;
               explosionSprite.x = explosionSprite.param - (images[explosionBase].getWidth() >> 1);
               explosionSprite.y = explosionSprite.param2 - (images[explosionBase].getHeight() >> 1);
               dropReady = true;
            }

            if(seconds == 0 && minutes == 0) {
               state = 23;
               levelTimer = 3000;
            } else if(softRightPressed != 0) {
               softRightPressed = 0;
               state = 3;
            }
            break;
         // Sets up the platform level: paints the strip images, resets clock, lives, items and
         // blocks, starts the spikes and places the cat below the screen.
         case 21:
            System.out.println("minigame3 enter");
            Graphics platformGraphicsA = bgTilesB[0].getGraphics();

            for(int i = 0; i < bgTilesB[0].getWidth() / 16; i += 2) {
               platformGraphicsA.drawImage(images[tilesBase + 12], i << 4, 0, 0);
               platformGraphicsA.drawImage(images[tilesBase + 14], i + 1 << 4, 0, 0);
            }

            Graphics platformGraphicsB = bgTilesB[1].getGraphics();

            for(int i = 0; i < bgTilesB[0].getWidth() / 16; i += 2) {
               platformGraphicsB.drawImage(images[tilesBase + 13], i << 4, 0, 0);
               platformGraphicsB.drawImage(images[tilesBase + 15], i + 1 << 4, 0, 0);
            }

            for(int i = 0; i < bgTileCount; ++i) {
               bgOffsetsB[i] = i * bgTilesB[0].getHeight() << 13;
            }

            bottomBarDirty = false;
            topBarDirty = false;
            livesDirty = false;
            scoreDirty = false;
            timeDirty = false;
            minutes = 2;
            seconds = 0;
            lives = 2;
            score = 0;

            for(int i = 0; i < 8; ++i) {
               bonuses[i].state = 0;
            }

            for(int i = 0; i < 4; ++i) {
               blocks[i].state = 0;
            }

            skill = savedSkill;
            spikeOffset = images[spikeLeftBase].getWidth();
            spikeDirection = -1;
            resetPlatformLevel();
            frameDelta = 0;
            resumeState = 22;
            state = 22;
            break;
         // Platform level: the cat hangs from balloons while blocks with sliding spikes and items
         // fall through a downward-scrolling background.
         case 22:
            if(this.fadingIn) {
               this.fadeIn();
               if(!this.fadingIn) {
                  bottomBarDirty = true;
                  topBarDirty = true;
                  livesDirty = true;
                  scoreDirty = true;
                  timeDirty = true;
               }
            }

            rigVisible = false;
            if(SoundPlayer.enabled && !SoundPlayer.playing && !this.fadingIn) {
               soundPlayer.play("/cat3", -1);
            }

            // Background moves down frameDelta << 4 per frame; falling objects reuse this value so
            // they move with it.
            scrollDelta = frameDelta << 4;

            for(int i = 0; i < bgTileCount; ++i) {
               bgOffsetsB[i] += scrollDelta;
               if(bgOffsetsB[i] > bgTileCount * bgTilesB[0].getHeight() << 13) {
                  bgOffsetsB[i] -= bgTileCount * bgTilesB[0].getHeight() << 13;
               }
            }

            updatePlayerPlatform();
            // While the cat is still rising into place (state 4), timers, falling objects and the
            // clock wait.
            if(player.state != 4) {
               if(cursorX > 0) {
                  cursorX -= frameDelta >> 3;
               }

               if(levelTimer > 0) {
                  levelTimer -= frameDelta >> 3;
               }

               updateFallingItems();
               tickHud();
               updateExplosion();
               if(popSprite.state != 0 && popSprite.animate(0, 3, frameDelta >> 3, 100, 2) == 1) {
                  popSprite.state = 0;
                  popSprite.frame = 0;
               }
            }

            // Each balloon drifts by frameDelta << 1 per frame up to 16384 (2 pixels) to either
            // side, then reverses.
            for(int i = 0; i < 3; ++i) {
               if(balloonSwayDirs[i] > 0) {
                  balloonSway[i] -= frameDelta << 1;
                  if(balloonSway[i] < -16384) {
                     balloonSwayDirs[i] = -balloonSwayDirs[i];
                     break;
                  }
               }

               if(balloonSwayDirs[i] < 0) {
                  balloonSway[i] += frameDelta << 1;
                  if(balloonSway[i] > 16384) {
                     balloonSwayDirs[i] = -balloonSwayDirs[i];
                     break;
                  }
               }
            }

            // cursorY counts the stun down from 3000 ms, toggling visibility each frame; at zero
            // the cat shows again and can be hit.
            if(stunned && balloonCount > 0 && player.state != 2) {
               cursorY -= frameDelta >> 3;
               flickerVisible = !flickerVisible;
               if(cursorY <= 0 && cursorY <= 0) {
                  flickerVisible = true;
                  stunned = false;
               }
            }

            if(seconds == 0 && minutes == 0) {
               state = 23;
               levelTimer = 3000;
            } else if(softRightPressed != 0) {
               softRightPressed = 0;
               state = 3;
            }
            break;
         // Game over: waits 3000 ms, clears the resume option and opens the score screen for the
         // played level, or name entry when the score ranks.
         case 23:
            if((levelTimer -= frameDelta >> 3) <= 0) {
               scoreTable = levelSelected;
               System.out.println(scoreTable);
               singlePage = true;
               resumeState = -1;
               if((highlightRank = findScoreRank(score)) == -1) {
                  state = 11;
                  scoresInit = false;
               } else {
                  state = 13;
                  tileMap.reset(true);
                  nameBuffer = new StringBuffer("AAA");
                  screenDirty = true;
                  letterIndex = 0;
                  nameCursor = 0;
               }
            }
            break;
         default:
            break;
         }

         // paint draws into the canvas buffer and flushGraphics puts it on screen.
         this.paint(screenGraphics);
         this.flushGraphics();
         this.frameElapsedMs = System.currentTimeMillis() - this.frameStartMs;
         // Frames shorter than 50 ms sleep the rest, giving at most 20 frames per second; longer
         // frames only yield.
         if(this.frameElapsedMs < 50L) {
            try {
               Thread.sleep(50L - this.frameElapsedMs);
            } catch (InterruptedException e) {
            }
         } else {
            Thread.yield();
         }

         int elapsed;
         // A stall counts as at most 150 ms, so frameDelta never passes 1200 and one long frame
         // cannot move objects far.
         if((elapsed = (int)(System.currentTimeMillis() - this.frameStartMs)) > 150) {
            elapsed = 150;
         }

         frameDelta = elapsed << 3;
      }
   }

   /**
    * Runs once per frame during play: adds the frame's milliseconds to hudTick and at each full
    * second takes one second off the clock, so 1:00 becomes 0:59. The level checks for 0:00 right
    * after.
    */
   private static void tickHud() {
      if((hudTick += frameDelta >> 3) >= 1000) {
         hudTick = 0;
         // The minutes:seconds countdown shown in the HUD. Running out of seconds borrows a
         // minute.
         if(--seconds < 0 && minutes > 0) {
            seconds = 59;
            --minutes;
         }

         timeDirty = true;
      }

   }

   /**
    * Outward at frameDelta << 6 (25600 at 50 ms, about two frames to reach 49152), back at
    * frameDelta << 4, about eight frames.
    */
   private static void pulseMenuCursor() {
      if(menuPulseDir == 1 && (menuPulse += frameDelta << 6) >= 49152) {
         menuPulseDir = -1;
         menuPulse = 49152;
      }

      if(menuPulseDir == -1 && (menuPulse -= frameDelta << 4) <= 0) {
         menuPulseDir = 1;
         menuPulse = 0;
      }

   }

   /**
    * Called on every update of a menu: stores the row count and hidden entry for drawMenu, allows
    * drawing, and moves menuIndex with wrap-around, so down on the last of 4 rows gives 0.
    */
   private static void setMenuRange(int skipIndex, int itemCount) {
      menuItemCount = itemCount;
      menuSkipIndex = skipIndex;
      menuRedraw = true;
      if(downPressed != 0) {
         downPressed = 0;
         ++menuIndex;
         if(menuIndex == itemCount) {
            menuIndex = 0;
         }
      }

      if(upPressed != 0) {
         upPressed = 0;
         --menuIndex;
         if(menuIndex < 0) {
            menuIndex = itemCount - 1;
         }
      }

   }

   /**
    * Returns to nextState with cursor and menu reset, which also clears the setting marker held in
    * cursorX and cursorY.
    */
   private static void goToNextState() {
      state = nextState;
      cursorX = 0;
      cursorY = 0;
      resetMenuState();
   }

   /**
    * menuRedraw false makes this frame's paint skip drawMenu, so the new screen is not drawn with
    * the old row count; the next setMenuRange turns it on.
    */
   private static void resetMenuState() {
      menuIndex = 0;
      screenDirty = true;
      livesDirty = true;
      menuRedraw = false;
      tileMap.reset(true);
   }

   /**
    * Puts the hand at 120, 240 pixels, the pole upright with length mulFixed(320 << 13, 1500),
    * about 58.6 pixels, and the cat centred on the platform top, with a 3000 ms ready pause.
    */
   private static void resetRopeLevel() {
      pivotX = 983040;
      pivotY = 1966080;
      swingVelX = 0;
      swingVelY = 0;
      swingActive = true;
      ropeActive = true;
      swingRange = mulFixed(2621440, 1500);
      swingAngle = 38587;
      targetX = pivotX + mulFixed(cosTable[swingAngle >> 7], swingRange);
      targetY = pivotY + mulFixed(sinTable[swingAngle >> 7], swingRange);
      originX = pivotX;
      originY = pivotY;
      tiltDrift = tiltAccel = tiltVel = 0;
      player.x = targetX - (player.width << 12);
      player.y = targetY - (player.height << 13);
      player.state = 0;
      player.param = 0;
      player.frame = 10;
      player.facing = 1;
      levelTimer = 3000;
      rigVisible = true;
      showSprites = true;
      itemSpawnDelay = 0;
   }

   private static void resetSeesawLevel() {
      // Plank length: 240 * 0.75 = 180 pixels, cut down to whole 16-pixel segments, 11 of them, so
      // 176 pixels.
      swingRange = mulFixed(1966080, 6144) >> 13;
      swingRange /= 16;
      segmentCount = swingRange;
      swingRange <<= 4;
      swingRange <<= 13;
      swingAngle = 0;
      pivotBaseX = 983040;
      // The plank lies level on the pillar top, centred at x 120, with the cat in the middle
      // (seesawPos 4096).
      pivotBaseY = 304 - images[pillarBase].getHeight() << 13;
      targetX = pivotBaseX - (swingRange >> 1);
      targetY = pivotBaseY;
      originX = pivotBaseX + (swingRange >> 1);
      originY = pivotBaseY;
      seesawTilt = 0;
      tiltDrift = tiltAccel = tiltVel = 0;
      seesawPos = 4096;
      player.x = pivotBaseX - (player.width << 12);
      player.y = pivotBaseY - (player.height << 13);
      player.state = 0;
      player.param = 0;
      player.facing = 1;
      player.frame = 0;
      levelTimer = 3000;
   }

   /**
    * The cat starts below the screen at the right and rises in state 4; the first block waits 1000
    * to 2023 ms, every column is free and the three balloons get a random sway direction each.
    */
   private static void resetPlatformLevel() {
      player.x = 240 - images[catHangBase].getWidth() << 12;
      player.y = 2621440;
      player.state = 4;
      player.param = 0;
      player.facing = 0;
      player.frame = 37;
      swingVelX = 0;
      swingVelY = 0;
      showSprites = true;
      cursorX = 1000 + (random.nextInt() & 1023);
      blocksUsed = 0;
      slotsTaken = 0;

      for(int i = 0; i < blockUsed.length; ++i) {
         blockUsed[i] = 0;
      }

      for(int i = 0; i < slotUsed.length; ++i) {
         slotUsed[i] = 0;
      }

      stunned = false;
      flickerVisible = true;
      balloonCount = 3;

      for(int i = 0; i < 3; ++i) {
         // -1 + (r & 1) is -1 or 0, and 0 becomes 1, so each direction is -1 or 1.
         balloonSwayDirs[i] = -1 + (random.nextInt() & 1);
         if(balloonSwayDirs[i] == 0) {
            balloonSwayDirs[i] = 1;
         }
      }

   }

   /**
    * The resting cat hops when a random byte exceeds 240, 15 chances in 256 per frame. The hop
    * starts at 6 pixels per frame upward and loses speed twice as fast rising as falling.
    */
   private static void updateMenuCat() {
      if(!menuCatJump && menuCatY >> 13 == 320 - player.height - 6 && (random.nextInt() & 255) > 240) {
         menuCatJump = true;
      }

      if(menuCatJump) {
         menuCatSpeed = 49152;
         menuCatJump = false;
         menuCatDir = 1;
      }

      if(menuCatSpeed > 0) {
         int decay = frameDelta << 3;
         menuCatSpeed -= decay;
         player.animate(10, 13, frameDelta >> 3, 250, 2);
      } else {
         int decay = frameDelta << 2;
         menuCatSpeed -= decay;
         player.animate(13, 15, frameDelta >> 3, 250, 2);
      }

      // menuCatY drops as menuCatSpeed turns negative, and clamps back to the resting row 6 pixels
      // above the bottom.
      if((menuCatY -= menuCatSpeed) >> 13 >= 320 - player.height - 6) {
         menuCatY = 320 - player.height - 6 << 13;
         player.frame = 10;
      }

   }

   /**
    * Moves the cat by its state: 0 standing on the platform, 1 jumping, 2 falling. It runs after
    * the pole update in state 18, and while ropeActive the cat is pinned to the platform top at
    * the end.
    */
   private static void updatePlayerRope() {
      switch(player.state) {
      case 0:
         // Frame 16 is the landing pose, held for 500 ms before the standing frame returns.
         if(player.frame == 16) {
            if(player.animate(16, 16, frameDelta >> 3, 500, 2) != 1) {
               break;
            }

            player.frame = 10;
         }

         // Picks the nearest item of kind 5 or less lying fully between 16 and 224 pixels;
         // distances are in pixels from the cat's top to a point 8 pixels into the item.
         int nearest = 9999999;

         for(int i = 0; i < 8; ++i) {
            int distance;
            if(bonuses[i].state != 0 && bonuses[i].param <= 5 && bonuses[i].x > 131072 && bonuses[i].x < 1835008
                  && (distance = approxDistance(targetX - (bonuses[i].x + 65536) >> 13, targetY - (player.height << 13) - bonuses[i].y >> 13)) < nearest) {
               nearest = distance;
               targetBonus = i;
            }
         }

         // While the hoop is on screen the cat faces it and nearest is set to 9999, never under
         // 48, so it does not jump.
         int aimX = bonuses[targetBonus].x;
         if(fireSprite.state != 0) {
            aimX = fireSprite.x;
            nearest = 9999;
         }

         if(aimX < player.x) {
            player.facing = 2;
            // An item within 48 pixels starts a jump: param 49152 is 6 pixels per frame upward and
            // param2 ±16384 a 2-pixel sideways drift toward it.
            if(nearest < 48) {
               player.param2 = -16384;
               player.state = 1;
               player.param = 49152;
            }
         } else if(aimX > player.x + (player.width << 13)) {
            player.facing = 1;
            if(nearest < 48) {
               player.param2 = 16384;
               player.state = 1;
               player.param = 49152;
            }
         } else {
            player.facing = 0;
            if(nearest < 48) {
               player.state = 1;
               player.param = 49152;
            }
         }

         // Items above kind 5 knock the cat off when they lie within 20 pixels of its centre and
         // collidesWith agrees; the quick box test saves most collidesWith calls.
         if(fireSprite.state == 0) {
            for(int i = 0; i < 8; ++i) {
               int dx;
               int dy;
               if(bonuses[i].state != 0 && bonuses[i].param > 5
                     && (dx = bonuses[i].x - (player.x + (player.width << 13 >> 1)) >> 13) > -20 && dx < 20
                     && (dy = bonuses[i].y - (player.y + (player.height << 13 >> 1)) >> 13) > -20 && dy < 20
                     && bonuses[i].collidesWith(player, true, 0)) {
                  popSprite.x = bonuses[i].x >> 13;
                  popSprite.y = bonuses[i].y >> 13;
                  popSprite.state = 1;
                  bonuses[i].state = 0;
                  player.state = 2;
                  player.frame = 17;
                  ropeActive = false;
                  break;
               }
            }
         }
         break;
      case 1:
         ropeActive = false;
         // Catching the chosen item scores 100 * (skill + 1) only for kinds up to 5, and counts
         // toward the hoop.
         if(bonuses[targetBonus].state != 0 && bonuses[targetBonus].collidesWith(player, true, 0)) {
            bonuses[targetBonus].state = 0;
            if(bonuses[targetBonus].param <= 5) {
               ++hitCount;
               score += 100 * (skill + 1);
               scoreDirty = true;
               explosionSprite.state = 1;
               explosionSprite.param = (bonuses[targetBonus].x >> 13) + (bonuses[targetBonus].width >> 1);
               explosionSprite.param2 = (bonuses[targetBonus].y >> 13) + (bonuses[targetBonus].height >> 1);
               explosionSprite.x = explosionSprite.param - (images[explosionBase].getWidth() >> 1);
               explosionSprite.y = explosionSprite.param2 - (images[explosionBase].getHeight() >> 1);

               // The label takes the first free slot; when all eight are busy it is not shown.
               for(int i = 0; i < 16; i += 2) {
                  if(pointPops[i] == -1) {
                     pointPops[i] = (bonuses[targetBonus].x >> 13) + (bonuses[targetBonus].width >> 1) << 13;
                     pointPops[i + 1] = (bonuses[targetBonus].y >> 13) + (bonuses[targetBonus].height >> 1) << 13;
                     pointPopKind[i >> 1] = 0;
                     break;
                  }
               }
            }
         }

         // Upward speed falls by frameDelta << 3 per frame while rising and frameDelta << 2 once
         // falling, so the way down is slower.
         if(player.param > 0) {
            player.param -= frameDelta << 3;
            player.animate(10, 13, frameDelta >> 3, 250, 2);
         } else {
            player.param -= frameDelta << 2;
            player.animate(13, 15, frameDelta >> 3, 250, 2);
            int distance;
            // Landing needs the cat's feet within 10 pixels of the platform top while falling; it
            // pins the cat again with the landing pose.
            if((distance = approxDistance(player.x + (player.width << 12) - targetX, player.y + (player.height << 13) - targetY) >> 13) < 10) {
               ropeActive = true;
               player.state = 0;
               player.frame = 16;
            }

            // A cat that missed and is lower than the hand starts falling for good.
            if(distance > 10 && player.y + (player.height << 13) > pivotY) {
               player.state = 2;
            }
         }

         // Sideways drift shrinks toward 0 by frameDelta << 1 per frame without crossing it.
         if(player.param2 < 0) {
            player.param2 += frameDelta << 1;
            if(player.param2 > 0) {
               player.param2 = 0;
            }
         }

         if(player.param2 > 0) {
            player.param2 -= frameDelta << 1;
            if(player.param2 < 0) {
               player.param2 = 0;
            }
         }

         player.x += player.param2;
         player.y -= player.param;
         break;
      case 2:
         // The fall speeds up each frame; below 320 pixels the rig is hidden.
         player.param -= frameDelta << 2;
         player.animate(17, 18, frameDelta >> 3, 250, 0);
         player.y -= player.param;
         if(player.y >> 13 > 320) {
            rigVisible = false;
         }

         // Below 480 pixels the items are pushed down until all are below 320 (2621440), then a
         // life is lost or the game ends.
         if(player.y >> 13 > 480) {
            boolean allGone = true;

            for(int i = 0; i < 8; ++i) {
               bonuses[i].y += mulFixed(frameDelta, 2621440);
               if(bonuses[i].y < 2621440) {
                  allGone = false;
               }
            }

            if(allGone) {
               if(lives > 0) {
                  --lives;
                  resetRopeLevel();
                  livesDirty = true;
                  break;
               }

               state = 23;
               levelTimer = 3000;
            }
         }
         break;
      default:
         break;
      }

      // Pins the cat centred on the platform top, so it follows the pole.
      if(ropeActive) {
         player.x = targetX - (player.width << 12);
         player.y = targetY - (player.height << 13);
      }

   }

   /**
    * Moves the cat by its state: 2 hit by a block, 4 rising into place, 5 under control, 6 falling
    * after the last balloon, 7 knocked down after losing a balloon.
    */
   private static void updatePlayerPlatform() {
      switch(player.state) {
      case 2:
         player.animate(42, 43, frameDelta >> 3, 25, 0);
         // After the 500 ms hit pause set by updateFallingItems, the cat gets control back with a
         // 3000 ms grace.
         if((cursorY -= frameDelta >> 3) <= 0) {
            // being hit costs five seconds
            for(int i = 5; i > 0; --i) {
               if(--seconds < 0 && minutes > 0) {
                  seconds = 59;
                  --minutes;
               }

               // The clock stops at 0:00; the level then sees the time-out.
               if(minutes <= 0 && seconds <= 0) {
                  seconds = 0;
                  minutes = 0;
                  i = 0;
               }
            }

            timeDirty = true;
            swingVelX = 0;
            player.state = 5;
            cursorY = 3000;
            stunned = true;
         }
         break;
      case 4:
         // Rises by the remaining distance to y 160 (1310720) plus 10 pixels, times frame time, at
         // least 2 pixels (16384) a frame, so it slows near the end.
         if(player.y > 1310720) {
            int rise;
            if((rise = mulFixed(player.y - 1310720 + 81920, frameDelta)) >> 13 < 2) {
               rise = 16384;
            }

            player.y -= rise;
            break;
         }

         // On arrival the cat is put under control with a 3000 ms grace, and an explosion bursts
         // over the ready image.
         player.y = 1310720;
         player.state = 5;
         cursorY = 3000;
         stunned = true;
         explosionSprite.state = 1;
         explosionSprite.param = 240 - images[readyBase].getWidth() >> 1;
         explosionSprite.param += images[readyBase].getWidth() >> 1;
         explosionSprite.param2 = (320 - images[readyBase].getHeight() >> 1) - 16;
         explosionSprite.param2 += images[readyBase].getHeight() >> 1;
         explosionSprite.x = explosionSprite.param - (images[explosionBase].getWidth() >> 1);
         explosionSprite.y = explosionSprite.param2 - (images[explosionBase].getHeight() >> 1);
         break;
      case 5:
         // Up speeds the hanging animation, down slows it. Sideways speed brakes by frameDelta per
         // frame without keys, vertical speed halves.
         int animSpeed = 400;
         int push = frameDelta << 3;
         if(leftPressed != 0) {
            player.facing = 2;
            swingVelX -= push;
         }

         if(rightPressed != 0) {
            player.facing = 1;
            swingVelX += push;
         }

         if(upPressed != 0) {
            animSpeed = 200;
            swingVelY -= push;
         }

         if(downPressed != 0) {
            animSpeed = 600;
            swingVelY += push;
         }

         if(rightPressed == 0 && leftPressed == 0) {
            player.facing = 0;
            if(swingVelX < 0 && (swingVelX += frameDelta) > 0) {
               swingVelX = 0;
            }

            if(swingVelX > 0 && (swingVelX -= frameDelta) < 0) {
               swingVelX = 0;
            }
         }

         if(upPressed == 0 && downPressed == 0) {
            swingVelY >>= 1;
         }

         player.x += swingVelX;
         player.y += swingVelY;
         // The cat may leave the screen by half the hanging image on either side, and stops at the
         // top and half an image above the bottom.
         if(player.x >> 13 < -(images[catHangBase].getWidth() >> 1) && swingVelX < 0) {
            swingVelX = 0;
            player.x = -((images[catHangBase].getWidth() >> 1) + 1 << 13);
         }

         if(player.x >> 13 > 240 - (images[catHangBase].getWidth() >> 1) && swingVelX > 0) {
            swingVelX = 0;
            player.x = 239 - (images[catHangBase].getWidth() >> 1) << 13;
         }

         if(player.y >> 13 < 0 && swingVelY < 0) {
            swingVelY = 0;
            player.y = 8192;
         }

         if(player.y >> 13 > 320 - (images[catHangBase].getHeight() >> 1) && swingVelY > 0) {
            swingVelY = 0;
            player.y = 319 - (images[catHangBase].getHeight() >> 1) << 13;
         }

         if(player.facing == 0) {
            player.animate(37, 39, frameDelta >> 3, animSpeed, 0);
         }

         if(player.facing == 2) {
            player.animate(41, 41, 0, 400, 0);
         }

         if(player.facing == 1) {
            player.animate(40, 40, 0, 400, 0);
         }
         break;
      // The cat drops with growing speed, and the balloons rise away by the same amount each
      // frame.
      case 6:
         player.facing = 0;
         player.animate(17, 18, frameDelta >> 3, 50, 0);
         player.y += player.param;
         player.param += frameDelta << 3;
         balloonY -= player.param >> 13;
         if(player.y >> 13 > 352) {
            if(lives > 0) {
               --lives;
               livesDirty = true;
               resetPlatformLevel();
               break;
            }

            levelTimer = 3000;
            state = 23;
         }
         break;
      // Knocked down at first 8 pixels per frame (65536); above 3 pixels per frame it shows the
      // falling pose. When the push runs out or the cat nears the bottom, control returns with a
      // 3000 ms grace.
      case 7:
         player.facing = 0;
         if(player.param > 24576) {
            player.animate(17, 18, frameDelta >> 3, 50, 0);
         } else {
            player.animate(37, 39, frameDelta >> 3, 50, 0);
         }

         player.y += player.param;
         if(player.y >> 13 >= 320 - player.height - 16) {
            player.param = 0;
         }

         if(player.param > 0) {
            player.param -= frameDelta << 3;
            break;
         }

         player.param = 0;
         player.state = 5;
         cursorY = 3000;
         stunned = true;
         swingVelY = 0;
         swingVelX = 0;
         break;
      default:
         break;
      }

      // Balloons hang 12 pixels above the balloon image height over the cat, except while it
      // falls.
      if(player.state != 6) {
         balloonY = (player.y >> 13) - images[balloonsBase].getHeight() - 12;
      }

   }

   /**
    * Spawns and moves the balancing level's items. A free slot spawns only when the cat is not
    * falling, no hoop is on screen and itemSpawnDelay has run out.
    */
   private static void spawnPieces() {
      for(int i = 0; i < 8; ++i) {
         switch(bonuses[i].state) {
         case 0:
            if(player.state != 2 && fireSprite.state == 0 && itemSpawnDelay <= 0) {
               // (a + 1 + b) << 10 with a and b in 0..3 gives 1 to 7 times 1024 ms.
               itemSpawnDelay = (random.nextInt() & 3) + 1 + (random.nextInt() & 3) << 10;
               bonuses[i].state = 1;
               bonuses[i].param2 = -1 + 2 * (random.nextInt() & 1);
               if(bonuses[i].param2 < 0) {
                  // Items from the right start at 272 pixels moving left, items from the left at
                  // -32 moving right.
                  bonuses[i].x = 2228224;
               } else {
                  bonuses[i].x = -262144;
               }

               // Height 16 to 135 pixels, as |r % 120| + 16.
               bonuses[i].y = random.nextInt() % 120;
               if(bonuses[i].y < 0) {
                  bonuses[i].y = -bonuses[i].y;
               }

               bonuses[i].y += 16;
               bonuses[i].y <<= 13;
               // Nine rolls in 16 give kinds 5 to 10; the rest give 0 to 5. Only kinds up to 5 are
               // jump targets, the others knock the cat off.
               int roll = random.nextInt() & 15;
               int kind;
               if(roll <= 8) {
                  kind = 5 + Math.abs(random.nextInt() % 6);
               } else {
                  kind = random.nextInt() % 6;
               }

               bonuses[i].param = kind;
               if(bonuses[i].param < 0) {
                  bonuses[i].param = -bonuses[i].param;
               }
            }
            break;
         case 1:
            // mulFixed(16 << 13, frameDelta) moves an item about 16 pixels per second.
            int step = mulFixed(131072, frameDelta);
            bonuses[i].x += step * bonuses[i].param2;
            if(bonuses[i].param2 > 0 && bonuses[i].x >> 13 > 240) {
               bonuses[i].state = 0;
            }

            if(bonuses[i].param2 < 0 && bonuses[i].x >> 13 < -bonuses[i].width) {
               bonuses[i].state = 0;
            }
            break;
         default:
            break;
         }
      }

   }

   /**
    * Runs the fire hoop on the balancing level. It enters after six catches, blinks the items
    * away, drifts left, and a clean pass through its gap scores 1000 * (skill + 1).
    */
   private static void updateFireSprites() {
      switch(fireSprite.state) {
      case 0:
         // Every sixth caught item brings in the fire hoop. aux then records which side the
         // player entered from.
         if(hitCount > 5) {
            player.aux = 0;
            hitCount = 0;
            fireSprite.x = 1966080;
            // Centred in the height above the 16-pixel bottom bar; the back part sits 2 pixels
            // inside the front's right edge, 2 pixels lower.
            fireSprite.y = 320 - images[firefrontBase].getHeight() - 16 >> 1 << 13;
            fireBackSprite.x = fireSprite.x + (images[firefrontBase].getWidth() - 2 << 13);
            fireBackSprite.y = fireSprite.y + 16384;
            fireSprite.state = 1;
            cursorX = 16;
            return;
         }
         break;
      case 1:
         // cursorY counts 100 ms steps and cursorX the 16 blinks; at the last blink the items are
         // hidden and cleared.
         if((cursorY += frameDelta >> 3) >= 100 && cursorX > 0) {
            cursorY = 0;
            --cursorX;
            showSprites = !showSprites;
            if(cursorX <= 0) {
               showSprites = false;

               for(int i = 0; i < 8; ++i) {
                  bonuses[i].state = 0;
               }
            }
         }

         // mulFixed(8 << 13, frameDelta) moves the hoop about 8 pixels per second.
         int step = mulFixed(65536, frameDelta);
         fireSprite.x -= step;
         fireBackSprite.x = fireSprite.x + (images[firefrontBase].getWidth() - 2 << 13);
         fireSprite.animate(0, 1, frameDelta >> 3, 250, 0);
         fireBackSprite.frame = fireSprite.frame;
         if(fireSprite.x < -(images[firefrontBase].getWidth() << 13)) {
            fireSprite.state = 0;
            showSprites = true;
         }

         // Inside the hoop span, insideGap is 1 only while the cat fits between top and bottom.
         // Touching the top or bottom edge throws it off.
         if(player.x > fireSprite.x && player.x + player.width < fireBackSprite.x + images[firebackBase].getWidth()) {
            if(player.y >= fireSprite.y && player.y + (player.height << 13) < fireSprite.y + (images[firefrontBase].getHeight() << 13)) {
               player.insideGap = 1;
            }

            if(player.y < fireSprite.y || player.y + (player.height << 13) >= fireSprite.y + (images[firefrontBase].getHeight() << 13)) {
               player.insideGap = 0;
            }

            if(player.y < fireSprite.y && player.y + (player.height << 13) > fireSprite.y) {
               player.state = 2;
               player.frame = 17;
               ropeActive = false;
               return;
            }

            if(player.y < fireSprite.y + (images[firefrontBase].getHeight() << 13) && player.y + (player.height << 13) >= fireSprite.y + (images[firefrontBase].getHeight() << 13)) {
               player.state = 2;
               player.frame = 17;
               ropeActive = false;
               return;
            }
         } else {
            // Leaving to the left after entering from the right, or the other way, scores; aux
            // remembers the side last seen.
            if(player.x < fireSprite.x) {
               if(player.insideGap != 0 && player.aux == 1) {
                  player.insideGap = 0;
                  score += 1000 * (skill + 1);
                  showExplosion((fireSprite.x >> 13) + (images[firefrontBase].getWidth() >> 1), (fireSprite.y >> 13) + (images[firefrontBase].getHeight() >> 1));
                  scoreDirty = true;
               }

               player.aux = -1;
            }

            if(player.x + player.width > fireBackSprite.x + images[firebackBase].getWidth()) {
               if(player.insideGap != 0 && player.aux == -1) {
                  player.insideGap = 0;
                  score += 1000 * (skill + 1);
                  showExplosion((fireSprite.x >> 13) + (images[firefrontBase].getWidth() >> 1), (fireSprite.y >> 13) + (images[firefrontBase].getHeight() >> 1));
                  scoreDirty = true;
               }

               player.aux = 1;
            }
         }

         // scoreDirty set just above ends the hoop with a 1000-point label (kind 3); paint clears
         // the flag each frame.
         if(scoreDirty) {
            for(int i = 0; i < 16; i += 2) {
               if(pointPops[i] == -1) {
                  pointPops[i] = (fireSprite.x >> 13) + (images[firefrontBase].getWidth() >> 1) << 13;
                  pointPops[i + 1] = (fireSprite.y >> 13) + (images[firefrontBase].getHeight() >> 1) << 13;
                  pointPopKind[i >> 1] = 3;
                  player.aux = 0;
                  fireSprite.state = 0;
                  showSprites = true;
                  return;
               }
            }
         }
         break;
      default:
         break;
      }

   }

   /**
    * Drops items onto the plank and lets the cat collect them: state 1 falls, state 2 rides the
    * plank, and tiltSeesaw moves riders as it turns.
    */
   private static void updateSeesawPieces() {
      for(int i = 0; i < 4; ++i) {
         switch(bonuses[i].state) {
         case 0:
            // Roughly 31 of 32 frames spawn when allowed. dropReady lets only one item fall at a
            // time.
            if(dropReady && (random.nextInt() & 31) != 0) {
               bonuses[i].y = 0;
               bonuses[i].x = targetX;
               int roll;
               // Start x lies within the plank span from the left end, |r % swingRange| past it.
               int offset = (roll = random.nextInt() % swingRange) < 0 ? -roll : roll;
               bonuses[i].x += offset;
               int kind;
               if((kind = random.nextInt() % 6) < 0) {
                  kind = -kind;
               }

               bonuses[i].param = kind;
               bonuses[i].state = 1;
               bonuses[i].aux = 0;
               dropReady = false;
            }
            break;
         case 1:
            // Gravity: aux is the fall speed, growing by frameDelta << 3 each frame; oldBottom and
            // newBottom are the item's bottom before and after the move.
            int oldBottom = bonuses[i].y + (images[bonusBase].getHeight() << 13);
            bonuses[i].y += bonuses[i].aux;
            bonuses[i].aux += frameDelta << 3;
            int newBottom = bonuses[i].y + (images[bonusBase].getHeight() << 13);
            // An item below 320 pixels missed the plank and frees the drop for the next one.
            if(bonuses[i].y > 2621440) {
               bonuses[i].state = 0;
               dropReady = true;
            }

            int startX = bonuses[i].x;
            int endX = startX;
            int ratio;
            // intersection of the fall path with the plank between the two rope ends
            if(startX > targetX && endX < originX && ((ratio = divFixed(mulFixed(originX - targetX, oldBottom - targetY) - mulFixed(originY - targetY, startX - targetX),
                  mulFixed(originY - targetY, endX - startX) - mulFixed(originX - targetX, newBottom - oldBottom))) >= 0 && ratio <= 8192)) {
               // ratio is the part of this frame's drop, 0 to 8192, at which the item's bottom
               // meets the plank line; the fall is straight down, so only the drop term is left in
               // the denominator.
               bonuses[i].y = bonuses[i].y + mulFixed(ratio, newBottom - oldBottom);
               bonuses[i].state = 2;
               // aux now holds the distance from the pivot, so tiltSeesaw can carry the item
               // along as the plank turns.
               bonuses[i].aux = approxDistance(pivotBaseX - bonuses[i].x, pivotBaseY - bonuses[i].y);
               dropReady = true;
            }
            break;
         case 2:
            // Any item on the plank is collected when its centre lies within one item width of the
            // cat's centre, unless the cat is falling.
            if(player.state != 2 && approxDistance(player.x + (player.width << 12) - bonuses[i].x, player.y + (player.height << 12) - bonuses[i].y)
                  < images[bonusBase].getWidth() << 13) {
               score += 100 * (skill + 1);
               scoreDirty = true;

               for(int k = 0; k < 16; k += 2) {
                  if(pointPops[k] == -1) {
                     pointPops[k] = bonuses[i].x;
                     pointPops[k + 1] = bonuses[i].y;
                     pointPopKind[k >> 1] = 0;
                     break;
                  }
               }

               bonuses[i].state = 0;
               showExplosion(bonuses[i].x >> 13, bonuses[i].y >> 13);
            }
            break;
         default:
            break;
         }
      }

   }

   /**
    * Runs the platform level's blocks and items: spikes slide in and out, blocks fall in free
    * columns, and items fill other columns away from blocks.
    */
   private static void updateFallingItems() {
      if(spikeDirection == 1) {
         spikeOffset += frameDelta << 3;
      } else {
         spikeOffset -= frameDelta << 3;
      }

      // The spike offset bounces between 0 and the spike width.
      if(spikeOffset >> 13 > images[spikeLeftBase].getWidth()) {
         spikeDirection = -spikeDirection;
         spikeOffset = images[spikeLeftBase].getWidth() << 13;
      }

      if(spikeOffset >> 13 < 0) {
         spikeDirection = -spikeDirection;
         spikeOffset = 0;
      }

      for(int i = 0; i < 4; ++i) {
         switch(blocks[i].state) {
         case 0:
            // A new block waits ((r & 3) + (r & 3)) times 1000, 700 or 400 ms by skill, so 0 to 6
            // units.
            if(cursorX <= 0 && blocksUsed < blockUsed.length) {
               cursorX = ((random.nextInt() & 3) + (random.nextInt() & 3)) * (1000 - skill * 300);
               boolean placed = false;
               int tries = 0;

               while(!placed) {
                  if(++tries >= 100) {
                     System.out.println("block stuck");
                  }

                  int slot;
                  // A random column 0 to 7 is retried until it is in range and free; blocksUsed
                  // below the column count guarantees a free one exists.
                  if(placed = (slot = random.nextInt() & 7) != -1 && slot < blockUsed.length) {
                     if(blockUsed[slot] != 0) {
                        placed = false;
                        continue;
                     }

                     blockUsed[slot] = 1;
                     blocks[i].slot = slot;
                     ++blocksUsed;
                  }
               }

               // Blocks start 14 pixels above the screen (-114688) in their column.
               blocks[i].x = blockStartX + (blocks[i].slot * blocks[i].width << 13);
               blocks[i].y = -114688;
               blocks[i].state = 1;
            }
            break;
         case 1:
            // Each frame a block falls one pixel (8192) more than the background scroll.
            blocks[i].y += scrollDelta + 8192;
            if(blocks[i].y >> 13 > 320) {
               blocks[i].state = 0;
               blockUsed[blocks[i].slot] = 0;
               --blocksUsed;
               break;
            }

            // The top balloon is tested against blocks using the position drawPlatformLevel gave
            // it last frame. A popped balloon bounces the cat down, and the last one makes it
            // fall.
            if(player.state == 5 && !stunned) {
               if(balloonSprites[balloonCount - 1].collidesWith(blocks[i], true, 2)) {
                  --balloonCount;
                  popSprite.x = (balloonSprites[balloonCount].x >> 13) + (balloonSprites[balloonCount].boxRight >> 1);
                  popSprite.y = (balloonSprites[balloonCount].y >> 13) + (balloonSprites[balloonCount].boxBottom >> 1);
                  popSprite.state = 1;
                  if(balloonCount <= 0) {
                     player.state = 6;
                     player.param = 0;
                     stunned = true;
                     break;
                  }

                  player.state = 7;
                  player.param = 65536;
               }

               // A block hitting the cat's body stuns it for 500 ms before the time penalty.
               if(player.collidesWith(blocks[i], true, 2)) {
                  player.state = 2;
                  cursorY = 500;
                  stunned = true;
               }
            }
            break;
         default:
            break;
         }
      }

      for(int i = 0; i < 8; ++i) {
         switch(bonuses[i].state) {
         case 0:
            // levelTimer serves as the item timer here; it is counted down in state 22.
            if(levelTimer <= 0) {
               slotsTaken = 0;

               for(int k = 0; k < slotUsed.length; ++k) {
                  if(slotUsed[k] != 0) {
                     ++slotsTaken;
                  }
               }

               // Items spawn only while at least two columns are free.
               if(slotsTaken < slotUsed.length - 1) {
                  // (a + b) << 10 with a and b in 0..3 gives 0 to 6 times 1024 ms until the next
                  // item.
                  levelTimer = (random.nextInt() & 3) + (random.nextInt() & 3) << 10;
                  boolean placed = false;
                  int tries = 0;

                  while(!placed) {
                     if(++tries >= 100) {
                        System.out.println("item stuck");
                        System.out.println("slots:" + slotUsed.length);
                        System.out.println("slots taken:" + slotsTaken);
                        break;
                     }

                     int slot;
                     // A random column 0 to 15 is kept only if in range, free and not overlapping
                     // a block.
                     if(placed = (slot = random.nextInt() & 15) != -1 && slot < slotUsed.length) {
                        if(slotUsed[slot] != 0) {
                           placed = false;
                        }

                        if(placed) {
                           bonuses[i].x = blockStartX + (slot * bonuses[i].width << 13);
                           bonuses[i].y = -114688;

                           for(int k = 0; k < 4; ++k) {
                              if(bonuses[i].collidesWith(blocks[k], true, 0)) {
                                 placed = false;
                              }
                           }
                        }

                        if(placed) {
                           bonuses[i].param = random.nextInt() % 6;
                           if(bonuses[i].param < 0) {
                              bonuses[i].param = -bonuses[i].param;
                           }

                           slotUsed[slot] = 1;
                           bonuses[i].slot = slot;
                        }
                     }
                  }

                  bonuses[i].state = 1;
               }
            }
            break;
         case 1:
            // Items fall like blocks, and reaching the bottom frees their column.
            bonuses[i].y += scrollDelta + 8192;
            if(bonuses[i].y >> 13 > 320) {
               bonuses[i].state = 0;
               slotUsed[bonuses[i].slot] = 0;
               System.out.println("wrapped item");
               break;
            }

            // Only a cat under control collects items, for 100 * (skill + 1).
            if(player.state == 5 && bonuses[i].collidesWith(player, true, 2)) {
               score += 100 * (skill + 1);
               scoreDirty = true;
               slotUsed[bonuses[i].slot] = 0;

               for(int k = 0; k < 16; k += 2) {
                  if(pointPops[k] == -1) {
                     pointPops[k] = bonuses[i].x;
                     pointPops[k + 1] = bonuses[i].y;
                     pointPopKind[k >> 1] = 0;
                     break;
                  }
               }

               bonuses[i].state = 0;
               showExplosion(bonuses[i].x >> 13, bonuses[i].y >> 13);
            }
            break;
         default:
            break;
         }
      }

   }

   /**
    * Starts the explosion centred on a pixel point; updateExplosion recentres it per frame.
    */
   private static void showExplosion(int centerX, int centerY) {
      explosionSprite.state = 1;
      explosionSprite.param = centerX;
      explosionSprite.param2 = centerY;
      explosionSprite.x = explosionSprite.param - (images[explosionBase].getWidth() >> 1);
      explosionSprite.y = explosionSprite.param2 - (images[explosionBase].getHeight() >> 1);
   }

   /**
    * Plays four frames at 100 ms each; when animate returns 1 the sprite is cleared. The frames
    * differ in size, so the top-left is recomputed from the kept centre.
    */
   private static void updateExplosion() {
      if(explosionSprite.state == 1) {
         if(explosionSprite.animate(0, 3, frameDelta >> 3, 100, 2) == 1) {
            explosionSprite.state = 0;
            explosionSprite.frame = 0;
         }

         explosionSprite.x = explosionSprite.param - (images[explosionBase + explosionSprite.frame].getWidth() >> 1);
         explosionSprite.y = explosionSprite.param2 - (images[explosionBase + explosionSprite.frame].getHeight() >> 1);
      }

   }

   /**
    * Turns the plank by speed times frame time and recomputes both ends around the pillar top.
    * Items resting on it keep their distance from the pivot and follow the same angle.
    */
   private static void tiltSeesaw(int speed) {
      int index;
      for(index = (swingAngle += mulFixed(speed, frameDelta)) >> 7; index < 0; index += sinTable.length - 1) {
      }

      while(index > sinTable.length - 1) {
         index -= sinTable.length - 1;
      }

      int sin = sinTable[index];
      int cos = cosTable[index];
      // Ends lie half a plank from the pivot in opposite directions along the angle.
      targetX = pivotBaseX - mulFixed(cos, swingRange >> 1);
      originX = pivotBaseX + mulFixed(cos, swingRange >> 1);
      targetY = pivotBaseY - mulFixed(sin, swingRange >> 1);
      originY = pivotBaseY + mulFixed(sin, swingRange >> 1);

      // Riders are lifted by half the item height (<< 12). An item exactly at pivotBaseX matches
      // neither side and is not moved.
      for(int i = 0; i < 4; ++i) {
         if(bonuses[i].state == 2) {
            if(bonuses[i].x < pivotBaseX) {
               bonuses[i].x = pivotBaseX - mulFixed(cos, bonuses[i].aux);
               bonuses[i].y = pivotBaseY - (images[bonusBase].getHeight() << 12) - mulFixed(sin, bonuses[i].aux);
            }

            if(bonuses[i].x > pivotBaseX) {
               bonuses[i].x = pivotBaseX + mulFixed(cos, bonuses[i].aux);
               bonuses[i].y = pivotBaseY - (images[bonusBase].getHeight() << 12) + mulFixed(sin, bonuses[i].aux);
            }
         }
      }

   }

   // Word-wraps the lines into pendingText, using '\u00a3' as line break; returns true if more text remains.
   private static boolean wrapText(int maxWidth, int maxHeight, String[] lines) {
      StringBuffer word = new StringBuffer();
      StringBuffer text = new StringBuffer();
      boolean stop = false;
      boolean more = false;
      int lineWidth = 0;
      int lineCount = 0;

      // Walks the lines from textLine and textOffset, taking one space-delimited word at a time;
      // each word is measured with its trailing space.
      for(int line = textLine; line < lines.length; ++line) {
         boolean lineEnd = false;

         // textOffset and textLine let a long help page continue where the last screen stopped.
         for(int pos = textOffset; pos < lines[line].length(); ++pos) {
            word.delete(0, word.length());
            // A one-character line counts as an empty line and only adds a line break.
            if(lines[line].length() > 1) {
               for(; lines[line].charAt(pos) != ' '; ++pos) {
                  word.append(lines[line].charAt(pos));
                  if(pos >= lines[line].length() - 1) {
                     lineEnd = true;
                     break;
                  }
               }
            } else {
               lineEnd = true;
            }

            word.append(" ");
            int width = measureText(word.toString());
            // A word that fits is appended; otherwise the trailing space is dropped and a line
            // break starts a new line with the word.
            if(lineWidth + width < maxWidth) {
               text.append(word);
               lineWidth += width;
            } else {
               text.deleteCharAt(text.length() - 1);
               // Stops when the next line would pass maxHeight. pos minus the word length is the
               // restart point for the next page; a last word stops on its last character.
               if((lineCount + 2) * (images[fontBase].getHeight() + 2) > maxHeight) {
                  textOffset = pos - word.length() + (lineEnd ? 1 : 0);
                  textLine = line;
                  stop = true;
                  more = true;
                  break;
               }

               text.append("\u00a3");
               text.append(word);
               lineWidth = width;
               ++lineCount;
            }

            // The end of each source line also ends a text line, so paragraphs keep their breaks.
            if(lineEnd) {
               text.append("\u00a3");
               lineWidth = 0;
               lineEnd = false;
               ++lineCount;
            }
         }

         if(stop) {
            break;
         }

         textOffset = 0;
      }

      // A page that starts at a word break begins with a space, which is dropped.
      if(text.charAt(0) == ' ') {
         text.deleteCharAt(0);
      }

      pendingText = new String(text);
      // When everything fit, the position resets so the next resource starts from its first line.
      if(!more) {
         textOffset = 0;
         textLine = 0;
      }

      return more;
   }

   /**
    * Finds "$" followed by the key, reads a one- or two-digit line count two bytes after the key,
    * skips line breaks and reads that many lines ending in CR or LF. Only the key's own length is
    * compared, so the first entry whose name begins with the key wins. With no match it returns
    * one null entry.
    */
   private static String[] loadStringsFor(String key) {
      char[] digits = new char[2];
      String[] result = new String[1];

      for(int pos = 0; pos < stringTableSize; ++pos) {
         if(stringTableData[pos] == '$') {
            ++pos;
            boolean match = true;

            for(int k = 0; k < key.length(); ++k) {
               if(stringTableData[pos + k] != (byte)key.charAt(k)) {
                  match = false;
               }
            }

            if(match) {
               int p = pos + (key.length() + 2);
               String count = "";
               digits[0] = (char)stringTableData[p];
               count += digits[0];
               ++p;
               if(stringTableData[p] != 13 && stringTableData[p] != 10) {
                  digits[1] = (char)stringTableData[p];
                  count += digits[1];
                  ++p;
               }

               result = new String[Integer.parseInt(count)];

               for(; stringTableData[p] == 10 || stringTableData[p] == 13; ++p) {
               }

               int line = 0;

               while(line < result.length) {
                  result[line] = new String();

                  while(true) {
                     if(stringTableData[p] != 10 && stringTableData[p] != 13) {
                        result[line] += (char)stringTableData[p];
                     }

                     ++p;
                     if(stringTableData[p] == 10 || stringTableData[p] == 13) {
                        ++p;
                        ++line;
                        break;
                     }
                  }
               }

               return result;
            }
         }
      }

      return result;
   }

   private static int measureText(String text) {
      int width = 0;

      for(int i = 0; i < text.length(); ++i) {
         char c = text.charAt(i);
         width += 7;
         if(c == 'I') {
            width -= 3;
         }

         if(c == 'Q' || c == 'T' || c == 'X' || c == 'Y') {
            ++width;
         }
      }

      return width;
   }

   private static void drawText(String text, int x, int y, Graphics graphics) {
      int length = text.length();
      int penX = x;
      int penY = y;

      for(int i = 0; i < length; ++i) {
         int glyph;
         if((glyph = text.charAt(i)) >= 65 && glyph <= 90) {
            glyph -= 55;
            graphics.drawImage(images[fontBase + glyph], penX, penY, 0);
            penX += 7;
            // Glyph 18 is I, and 26, 29, 33 and 34 are Q, T, X and Y, matching the widths in
            // measureText.
            if(glyph == 18) {
               penX -= 3;
            }

            if(glyph == 26 || glyph == 29 || glyph == 33 || glyph == 34) {
               ++penX;
            }
         } else {
            if(glyph >= 48 && glyph <= 57) {
               glyph -= 48;
               graphics.drawImage(images[fontBase + glyph], penX, penY, 0);
            } else {
               switch(glyph) {
               case 32:
                  glyph = -1;
                  break;
               case 33:
                  glyph = 37;
                  break;
               case 40:
                  glyph = 42;
                  break;
               case 41:
                  glyph = 43;
                  break;
               case 44:
                  glyph = 38;
                  break;
               case 46:
                  glyph = 36;
                  break;
               case 58:
                  glyph = 39;
                  break;
               case 63:
                  glyph = 40;
                  break;
               case 64:
                  glyph = 41;
                  break;
               case 163:
                  glyph = -1;
                  penY += 12;
                  // x - 7 plus the 7 added after the switch puts the next glyph at x.
                  penX = x - 7;
                  break;
               default:
                  break;
               }

               if(glyph != -1) {
                  graphics.drawImage(images[fontBase + glyph], penX, penY, 0);
               }
            }

            penX += 7;
         }
      }

   }

   /**
    * Grows the black bars by frameDelta << 8 per frame, 12.5 pixels at 50 ms. Once they reach 240
    * it stops and sets them to 160 pixels each (1310720), so together they cover 320.
    */
   private void fadeOut() {
      fadeBars[0] += frameDelta << 8;
      if(fadeBars[0] >> 13 >= 240) {
         this.fadingOut = false;
         fadeBars[0] = 1310720;
      }

   }

   /**
    * Shrinks the bars at the same rate until they are gone and clears fadingIn.
    */
   private void fadeIn() {
      fadeBars[0] -= frameDelta << 8;
      if(fadeBars[0] <= 0) {
         fadeBars[0] = 0;
         this.fadingIn = false;
      }

   }

   /**
    * Draws the frame for the current state into the canvas buffer, then the HUD for level states.
    * Screens with dirty flags draw only what changed, relying on the buffer keeping earlier
    * pixels.
    */
   public final void paint(Graphics graphics) {
      if(graphics == null) {
         return;
      }

      // The game loop draws each frame into the off-screen buffer; a paint asked for by
      // flushGraphics or the platform shows that buffer.
      if(graphics != screenGraphics) {
         super.paint(graphics);
         return;
      }

      // While a load with progress runs, the whole screen is the loading view instead of the
      // state's screen.
      if(ResourceLoader.paintDuringLoad && (ResourceLoader.busy || ResourceLoader.loaded)) {
         graphics.setColor(0);
         graphics.fillRect(0, 0, 240, 320);
         if(catMode) {
            graphics.setColor(16667648);
            // Bar width is 240 times loadedTotal / loadCount; the cat runs at its right end
            // through five frames, 250 ms each, with cursorX and levelTimer borrowed as frame and
            // timer.
            int barWidth = mulFixed(1966080, divFixed(ResourceLoader.loadedTotal << 13, ResourceLoader.loadCount << 13)) >> 13;
            graphics.fillRect(0, 147, barWidth, 25);
            graphics.drawImage(images[catBase + cursorX], barWidth - images[catBase].getWidth() + 2, 147, 0);
            if((levelTimer += frameDelta >> 3) > 250) {
               levelTimer = 0;
               if(++cursorX > 4) {
                  cursorX = 0;
               }
            }

            return;
         }

         drawText(waitStrings[0], 240 - measureText(waitStrings[0]) >> 1, 147, graphics);
         return;
      }

      switch(state) {
      // Language list, centred, with the pointer image beside the selected row; it waits until the
      // font is loaded.
      case -2:
         graphics.setColor(0);
         graphics.fillRect(0, 0, 240, 320);
         if(initDone) {
            int y = 320 - languageNames.length * (images[fontBase].getHeight() + 1) >> 1;

            for(int i = 0; i < languageNames.length; ++i) {
               int x = 240 - measureText(languageNames[i]) >> 1;
               drawText(languageNames[i], x, y, graphics);
               if(i == menuIndex) {
                  graphics.drawImage(images[menuBase + 3], x - images[menuBase + 3].getWidth() - 3, y - (images[menuBase].getHeight() >> 2), 0);
               }

               y += images[fontBase].getHeight() + 1;
            }
         }
         break;
      case -1:
         graphics.setColor(0);
         graphics.fillRect(0, 0, 240, 320);
         drawText(audioStrings[0], 240 - measureText(audioStrings[0]) >> 1, 160, graphics);
         drawText(audioStrings[1], 2, 320 - images[fontBase].getHeight() - 2, graphics);
         drawText(audioStrings[2], 240 - measureText(audioStrings[2]) - 2, 320 - images[fontBase].getHeight() - 2, graphics);
         break;
      case 0:
         // Logo and presents image stacked 4 pixels apart, centred.
         if(logoImage != null && presentsImage != null) {
            int y = 320 - (logoImage.getHeight() + presentsImage.getHeight() + 4) >> 1;
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            graphics.drawImage(logoImage, 240 - logoImage.getWidth() >> 1, y, 0);
            graphics.drawImage(presentsImage, 240 - presentsImage.getWidth() >> 1, y + (logoImage.getHeight() + 4), 0);
         }
         break;
      case 2:
         if(!this.fadingOut) {
            graphics.drawImage(titleImage, 240 - titleImage.getWidth() >> 1, 320 - titleImage.getHeight() >> 1, 0);
            graphics.drawImage(logoImage, 240 - logoImage.getWidth() >> 1, 320 - logoImage.getHeight() - 6, 0);
            if(hudTick >= 0) {
               for(int i = 0; i < anykeyStrings.length; ++i) {
                  drawText(anykeyStrings[i], 240 - measureText(anykeyStrings[i]) >> 1, 320 - (images[fontBase].getHeight() << 2), graphics);
               }
            }

            if(this.introFading) {
               // The wipe uses one 16-pixel bar per 16 title rows plus two. Each paint shrinks the
               // first bar by 2 and each later bar once the one above is under 12, so the wipe
               // runs down the screen.
               if(fadeBars == null) {
                  fadeBars = new int[(titleImage.getHeight() >> 4) + 2];

                  for(int i = 0; i < fadeBars.length; ++i) {
                     fadeBars[i] = 16;
                  }
               }

               graphics.setColor(0);

               for(int i = 0; i < fadeBars.length; ++i) {
                  graphics.fillRect(0, 6 + (i << 4) - (fadeBars[i] >> 1), 240, fadeBars[i]);
               }

               if(fadeBars[0] > 0) {
                  fadeBars[0] -= 2;
               }

               for(int i = 1; i < fadeBars.length; ++i) {
                  if(fadeBars[i - 1] < 12 && fadeBars[i] > 0) {
                     fadeBars[i] -= 2;
                  }
               }

               if(fadeBars[fadeBars.length - 1] == 0) {
                  fadeBars[0] = 0;
                  fadeBars[1] = 0;
                  this.introFading = false;
               }
            }
            break;
         }

         drawFadeBars(graphics);
         break;
      case 4:
         // Menus draw into the back buffer, copy it whole to the screen, then draw the cat on top
         // so it never marks the buffer.
         drawMenu(backBufferGraphics = backBuffer.getGraphics(), mainmenuStrings, gameLogoImage.getHeight() + 32);
         graphics.drawImage(backBuffer, 0, 0, 0);
         drawPlayer(graphics);
         drawFadeBars(graphics);
         break;
      case 5:
         if(!this.fadingOut) {
            drawMenu(backBufferGraphics = backBuffer.getGraphics(), gamesStrings, gameLogoImage.getHeight() + 32);
            graphics.drawImage(backBuffer, 0, 0, 0);
            drawPlayer(graphics);
            break;
         }

         drawFadeBars(graphics);
         break;
      case 6:
         drawMenu(backBuffer.getGraphics(), optionsStrings, gameLogoImage.getHeight() + 24);
         graphics.drawImage(backBuffer, 0, 0, 0);
         drawPlayer(graphics);
         break;
      case 8:
         drawMenu(backBuffer.getGraphics(), onoffStrings, gameLogoImage.getHeight() + 32);
         graphics.drawImage(backBuffer, 0, 0, 0);
         drawPlayer(graphics);
         break;
      case 9:
         drawMenu(backBuffer.getGraphics(), efigsStrings, gameLogoImage.getHeight() + 32);
         graphics.drawImage(backBuffer, 0, 0, 0);
         drawPlayer(graphics);
         break;
      case 10:
         drawMenu(backBuffer.getGraphics(), skillsStrings, gameLogoImage.getHeight() + 32);
         graphics.drawImage(backBuffer, 0, 0, 0);
         drawPlayer(graphics);
         break;
      // High score table, drawn once per page: background cells, title, then each rank with its
      // name and padded score, and the pointer at a just-reached rank.
      case 11:
         if(redrawScores) {
            int cell;
            while((cell = tileMap.next()) != -1) {
               if((cell >> 31 & 1) != 0) {
                  graphics.drawImage(images[tilesBase + (cell & 63)], ((cell >> 6 & 4095) << 4) - 8, (cell >> 18 & 4095) << 4, 0);
               }
            }

            tileMap.reset(false);
            drawText(gamesStrings[scoreTable], 240 - measureText(gamesStrings[scoreTable]) >> 1, 8, graphics);
            // Centres a three-letter name, a space and seven digits.
            int x = 240 - measureText(scoreNames[0] + " ") - measureText("0000000") >> 1;
            int y = 320 - (images[fontBase].getHeight() + 2) * maxScores >> 1;
            StringBuffer dots = new StringBuffer("0000");

            for(int rank = 0; rank < maxScores; ++rank) {
               dots.delete(0, dots.length());
               // Dots pad each score to seven characters: 900 becomes "....900" and 12000
               // "..12000".
               if(scores[rank + scoreTable * maxScores] < 1000) {
                  dots.append("....");
               } else if(scores[rank + scoreTable * maxScores] < 10000) {
                  dots.append("...");
               } else if(scores[rank + scoreTable * maxScores] < 100000) {
                  dots.append("..");
               } else if(scores[rank + scoreTable * maxScores] < 1000000) {
                  dots.append(".");
               }

               drawText(scoreNames[rank + scoreTable * maxScores], x, y, graphics);
               drawText(dots.toString() + scores[rank + scoreTable * maxScores], x + measureText("ABC "), y, graphics);
               if(rank == highlightRank && scoreTable == levelSelected) {
                  graphics.drawImage(images[menuBase + 3], x - images[menuBase + 3].getWidth() - 2, y - 2, 0);
               }

               y += images[fontBase].getHeight() + 2;
            }

            drawText(anykeyStrings[0], 240 - measureText(anykeyStrings[0]) >> 1, 320 - images[fontBase].getHeight() - 8, graphics);
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 6);
            graphics.fillRect(0, 314, 240, 6);
            redrawScores = false;
         }
         break;
      case 12:
         if(screenDirty) {
            tileMap.reset(true);
            drawCredits(graphics);
            screenDirty = false;
         }
         break;
      case 13:
         drawScores(graphics);
         break;
      case 14:
         if(screenDirty && pendingText != null) {
            tileMap.reset(true);
            drawStory(graphics);
            screenDirty = false;
         }

         graphics.drawImage(images[softkeyBase], 240 - (images[softkeyBase].getWidth() << 1), 320 - images[softkeyBase].getHeight() - 2, 0);
         break;
      // Item hint: two columns of three pairs, item images 0 to 5 on the left and 6 to 11 on the
      // right, each under its hint text.
      case 17:
         if(screenDirty) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            int leftX = 120 - (images[bonusBase].getWidth() << 1) >> 1;
            int leftY = 320 - (images[bonusBase].getHeight() << 1) - images[fontBase].getHeight() + 2 >> 1;
            drawText(hintStrings[0], 120 - measureText(hintStrings[0]) >> 1, leftY - 14, graphics);

            for(int i = 0; i < 6; i += 2) {
               graphics.drawImage(images[bonusBase + i], leftX, leftY, 0);
               graphics.drawImage(images[bonusBase + i + 1], leftX + images[bonusBase].getWidth(), leftY, 0);
               leftY += images[bonusBase].getHeight();
            }

            int rightX = (120 - (images[bonusBase].getWidth() << 1) >> 1) + 120;
            int rightY = 320 - (images[bonusBase].getHeight() << 1) - images[fontBase].getHeight() + 2 >> 1;
            drawText(hintStrings[1], (120 - measureText(hintStrings[1]) >> 1) + 120, rightY - 14, graphics);

            for(int i = 0; i < 6; i += 2) {
               graphics.drawImage(images[bonusBase + i + 6], rightX, rightY, 0);
               graphics.drawImage(images[bonusBase + i + 1 + 6], rightX + images[bonusBase].getWidth(), rightY, 0);
               rightY += images[bonusBase].getHeight();
            }

            drawText(anykeyStrings[0], 240 - measureText(anykeyStrings[0]) >> 1, 320 - images[fontBase].getHeight() - 2, graphics);
            screenDirty = false;
         }
         break;
      case 18:
         drawRopeLevel(graphics);
         if(this.fadingIn || this.fadingOut) {
            drawFadeBars(graphics);
         }
         break;
      case 20:
         drawSeesawLevel(graphics);
         if(this.fadingIn || this.fadingOut) {
            drawFadeBars(graphics);
         }
         break;
      case 22:
         drawPlatformLevel(graphics);
         if(this.fadingIn || this.fadingOut) {
            drawFadeBars(graphics);
         }
         break;
      default:
         break;
      }

      // The HUD below is drawn only for states from 18 on, which covers the three levels and game
      // over.
      if(state < 18) {
         return;
      }

      // Bars use the level's colour; top and bottom bars are 16 pixels and the levels clip to the
      // 288 pixels between them.
      graphics.setColor(levelColors[levelSelected]);
      if(topBarDirty) {
         graphics.fillRect(0, 0, 240, 16);
         topBarDirty = false;
      }

      if(bottomBarDirty) {
         graphics.fillRect(0, 304, 240, 16);
         bottomBarDirty = false;
      }

      if(timeDirty) {
         // Clock at the left of the top bar; the area behind the digits is cleared first, and
         // seconds get a leading 0, as in 2:05.
         int y = 16 - images[clockBase].getHeight() >> 1;
         graphics.drawImage(images[clockBase], 4, y, 0);
         graphics.fillRect(4 + images[clockBase].getWidth() + 1, y, 32, images[fontBase].getHeight());
         if(seconds < 10) {
            drawText("" + minutes + ":0" + seconds, 4 + images[clockBase].getWidth() + 1, y, graphics);
         } else {
            drawText("" + minutes + ":" + seconds, 4 + images[clockBase].getWidth() + 1, y, graphics);
         }

         timeDirty = false;
      }

      if(scoreDirty) {
         // Score right-aligned to x 232 over a cleared 64-pixel area.
         int x = 232 - measureText("" + score);
         int y = 16 - images[clockBase].getHeight() >> 1;
         graphics.setColor(levelColors[levelSelected]);
         graphics.fillRect(x, y, 64, images[fontBase].getHeight());
         drawText("" + score, x, y, graphics);
         scoreDirty = false;
      }

      if(livesDirty) {
         graphics.setColor(levelColors[levelSelected]);
         graphics.fillRect(5 + images[headBase].getWidth(), 308, 32, images[fontBase].getHeight());
         graphics.drawImage(images[headBase], 4, 304, 0);
         drawText("" + lives, 5 + images[headBase].getWidth(), 308, graphics);
         livesDirty = false;
      }

      // The ready image shows during the ready pause while the rig is up or on the plank level,
      // and while the cat rises on the platform level.
      if(state != 23 && (levelTimer > 0 && (rigVisible || state == 20) || player.state == 4 && state == 22)) {
         graphics.drawImage(images[readyBase], 240 - images[readyBase].getWidth() >> 1, (320 - images[readyBase].getHeight() >> 1) - 16, 0);
      }

      graphics.drawImage(images[softkeyBase], 240 - (images[softkeyBase].getWidth() << 1), 320 - images[softkeyBase].getHeight() - 2, 0);
      if(state == 23) {
         // The first message shows when lives ran out with time left, the second when the clock
         // hit 0:00.
         if(minutes != 0 || seconds != 0) {
            drawText(gameoverStrings[0], 240 - measureText(gameoverStrings[0]) >> 1, 320 - images[fontBase].getHeight() >> 1, graphics);
         }

         if(minutes == 0 && seconds == 0) {
            drawText(gameoverStrings[1], 240 - measureText(gameoverStrings[1]) >> 1, 320 - images[fontBase].getHeight() >> 1, graphics);
         }

         graphics.setClip(0, 0, 240, 320);
      }
   }

   /**
    * Black bars of height fadeBars[0] >> 13 at top and bottom.
    */
   private static void drawFadeBars(Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, 240, fadeBars[0] >> 13);
      graphics.fillRect(0, 320 - (fadeBars[0] >> 13), 240, fadeBars[0] >> 13);
   }

   /**
    * Draws a menu into the back buffer: dirty background cells, the logo when flagged, all rows
    * when screenDirty, then the moving cursor. It does nothing until setMenuRange has run for the
    * current screen.
    */
   private static void drawMenu(Graphics graphics, String[] items, int top) {
      if(!menuRedraw) {
         return;
      }

      int cell;
      // Bit 31 set means the cell needs drawing, bits 0-5 are the tile number, 6-17 the column and
      // 18-29 the row; columns start 8 pixels left of the screen.
      while((cell = tileMap.next()) != -1) {
         if((cell >> 31 & 1) != 0) {
            graphics.drawImage(images[tilesBase + (cell & 63)], ((cell >> 6 & 4095) << 4) - 8, (cell >> 18 & 4095) << 4, 0);
         }
      }

      tileMap.reset(false);
      // livesDirty doubles as the logo flag in menus; the logo is drawn only when the rows start
      // below it.
      if(livesDirty && top > gameLogoImage.getHeight() + 7) {
         graphics.drawImage(gameLogoImage, 240 - gameLogoImage.getWidth() >> 1, 16, 0);
         livesDirty = false;
      }

      if(screenDirty) {
         System.out.println("refresh options");
         int widest = 0;

         for(int i = 0; i < menuItemCount + (menuSkipIndex < 0 ? 0 : 1); ++i) {
            // Skips the hidden entry, so with one hidden the items run one past menuItemCount.
            // This assumes it is not the last index, or items would be read out of range.
            if(i == menuSkipIndex) {
               ++i;
            }

            if(measureText(items[i]) > widest) {
               widest = measureText(items[i]);
            }
         }

         int boxWidth;
         // Box width is the widest item plus six tiles, cut to whole tiles and at most 240: a
         // widest item of 70 with 10-pixel tiles gives (70 + 60) / 10 * 10 = 130.
         if((boxWidth = (widest + 6 * images[menuBase].getWidth()) / images[menuBase].getWidth() * images[menuBase].getWidth()) > 240) {
            boxWidth = 240;
         }

         int left = 240 - boxWidth >> 1;
         int y = top;
         int item = 0;
         menuCursorX = left + 3;
         menuCursorXRight = left + boxWidth - images[menuBase].getWidth() - 3;
         menuCursorY = y;

         for(int row = 0; row < menuItemCount; ++row) {
            int rowLeft = 240 - boxWidth >> 1;
            graphics.drawImage(images[menuBase], rowLeft, y, 0);
            int x = rowLeft + images[menuBase].getWidth();

            for(int k = 0; k < boxWidth / images[menuBase].getWidth() - 2; ++k) {
               graphics.drawImage(images[menuBase + 1], x, y, 0);
               x += images[menuBase].getWidth();
            }

            graphics.drawImage(images[menuBase + 2], x, y, 0);
            // The marker goes at the end of the row holding the current sound, skill or language
            // setting.
            if(state == 8) {
               if(SoundPlayer.enabled && row == 0) {
                  cursorX = x + 6;
                  cursorY = y;
               }

               if(!SoundPlayer.enabled && row == 1) {
                  cursorX = x + 6;
                  cursorY = y;
               }
            }

            if(state == 10) {
               if(row == savedSkill) {
                  cursorX = x + 6;
                  cursorY = y;
               }
            } else if(state == 9 && row == langIndex) {
               cursorX = x + 6;
               cursorY = y;
            }

            if(row == menuSkipIndex) {
               ++item;
            }

            drawText(items[item], 240 - measureText(items[item]) >> 1, y + 2, graphics);
            y += images[menuBase].getHeight() + 4;
            ++item;
         }

         screenDirty = false;
      }

      // menuCursorY is still last frame's row, so redrawing the frame ends there erases the old
      // arrows before the new row is computed.
      graphics.drawImage(images[menuBase], menuCursorX - 3, menuCursorY, 0);
      graphics.drawImage(images[menuBase + 1], menuCursorX + images[menuBase].getWidth() - 3, menuCursorY, 0);
      graphics.drawImage(images[menuBase + 2], menuCursorXRight + 3, menuCursorY, 0);
      graphics.drawImage(images[menuBase + 1], menuCursorXRight - images[menuBase].getWidth() + 3, menuCursorY, 0);
      if(cursorX != 0 && cursorY != 0) {
         graphics.drawImage(images[menuBase + 4], cursorX, cursorY, 0);
      }

      // Arrows move in and out by menuPulse at the selected row.
      menuCursorY = top + menuIndex * (images[menuBase].getHeight() + 4);
      graphics.drawImage(images[menuBase + 3], menuCursorX + (menuPulse >> 13), menuCursorY, 0);
      graphics.drawImage(images[menuBase + 4], menuCursorXRight - (menuPulse >> 13), menuCursorY, 0);
      graphics.setColor(0);
      graphics.fillRect(0, 0, 240, 6);
      graphics.fillRect(0, 314, 240, 6);
   }

   /**
    * Name entry screen: redraws dirty cells, the title once, then the three letters with pointers
    * above and below the selected one.
    */
   private static void drawScores(Graphics graphics) {
      int cell;
      while((cell = tileMap.next()) != -1) {
         if((cell >> 31 & 1) != 0) {
            graphics.drawImage(images[tilesBase + (cell & 63)], ((cell >> 6 & 4095) << 4) - 8, (cell >> 18 & 4095) << 4, 0);
         }
      }

      tileMap.reset(false);
      if(screenDirty) {
         drawText(highscoreStrings[0], 240 - measureText(highscoreStrings[0]) >> 1, 8, graphics);
         screenDirty = false;
      }

      int x = 240 - (images[fontBase].getWidth() + 4) * 3 >> 1;
      int y = 160 + images[fontBase].getHeight();
      cursorX = x;
      cursorY = y;

      for(int i = 0; i < 3; ++i) {
         // A letter's glyph is its character code minus 55, so A is glyph 10.
         graphics.drawImage(images[fontBase + (nameBuffer.charAt(i) - 55)], x + 2, y - images[fontBase].getHeight() - 1, 0);
         if(i == nameCursor) {
            graphics.drawImage(images[pointersBase], x + 1, y + 4, 0);
            graphics.drawImage(images[pointersBase + 1], x + 1, y - images[fontBase].getHeight() - 5 - images[pointersBase].getHeight(), 0);
         }

         x += images[fontBase].getWidth() + 4;
      }

      images[fontBase].getWidth();
      graphics.setColor(0);
      graphics.fillRect(0, 0, 240, 6);
      graphics.fillRect(0, 314, 240, 6);
   }

   /**
    * Credits lines centred as a block with 8 pixels between lines.
    */
   private static void drawCredits(Graphics graphics) {
      int cell;
      while((cell = tileMap.next()) != -1) {
         if((cell >> 31 & 1) != 0) {
            graphics.drawImage(images[tilesBase + (cell & 63)], ((cell >> 6 & 4095) << 4) - 8, (cell >> 18 & 4095) << 4, 0);
         }
      }

      tileMap.reset(false);
      int y = 320 - (images[fontBase].getHeight() + 8) * creditsStrings.length >> 1;

      for(int i = 0; i < creditsStrings.length; ++i) {
         drawText(creditsStrings[i], 240 - measureText(creditsStrings[i]) >> 1, y, graphics);
         y += images[fontBase].getHeight() + 8;
      }

      graphics.setColor(0);
      graphics.fillRect(0, 0, 240, 6);
      graphics.fillRect(0, 314, 240, 6);
   }

   /**
    * Draws the wrapped help page from the top left after the background.
    */
   private static void drawStory(Graphics graphics) {
      int cell;
      while((cell = tileMap.next()) != -1) {
         if((cell >> 31 & 1) != 0) {
            graphics.drawImage(images[tilesBase + (cell & 63)], ((cell >> 6 & 4095) << 4) - 8, (cell >> 18 & 4095) << 4, 0);
         }
      }

      tileMap.reset(false);
      drawText(pendingText, 4, 8, graphics);
      graphics.setColor(0);
      graphics.fillRect(0, 0, 240, 6);
      graphics.fillRect(0, 314, 240, 6);
   }

   /**
    * Draws the balancing level clipped to the play area: strips, items, hoop back, explosion, rig,
    * cat, pop, hoop front, then score labels. Drawing the hoop in two parts puts the cat between
    * them.
    */
   private static void drawRopeLevel(Graphics graphics) {
      graphics.setClip(0, 16, 240, 288);

      for(int i = 0; i < bgStripCount; ++i) {
         graphics.drawImage(bgTilesA[i & 1], bgOffsetsA[i] >> 13, 16, 0);
      }

      for(int i = 0; i < 8; ++i) {
         if(bonuses[i].state != 0 && showSprites) {
            graphics.drawImage(images[bonusBase + bonuses[i].frame + bonuses[i].param], bonuses[i].x >> 13, bonuses[i].y >> 13, 0);
         }
      }

      if(fireSprite.state != 0) {
         graphics.drawImage(images[firebackBase + fireBackSprite.frame], fireBackSprite.x >> 13, fireBackSprite.y >> 13, 0);
      }

      if(explosionSprite.state != 0) {
         graphics.drawImage(images[explosionBase + explosionSprite.frame], explosionSprite.x, explosionSprite.y, 0);
      }

      if(rigVisible) {
         graphics.drawImage(images[handBase], (pivotX >> 13) - (images[handBase].getWidth() >> 1) - 1, (pivotY >> 13) - (images[handBase].getHeight() >> 1) + 1, 0);
         graphics.setColor(6565632);
         graphics.drawLine(originX >> 13, originY >> 13, targetX >> 13, targetY >> 13);
         graphics.drawImage(images[platformBase], (targetX >> 13) - (images[platformBase].getWidth() >> 1), targetY >> 13, 0);
         // While the cat straddles an edge the rig is also drawn 240 pixels over, matching the
         // wrap in state 18.
         if(player.x < 0) {
            graphics.drawImage(images[handBase], (pivotX >> 13) - (images[handBase].getWidth() >> 1) - 1 + 240, (pivotY >> 13) - (images[handBase].getHeight() >> 1) + 1, 0);
            graphics.setColor(6565632);
            graphics.drawLine((originX >> 13) + 240, originY >> 13, (targetX >> 13) + 240, targetY >> 13);
            graphics.drawImage(images[platformBase], (targetX >> 13) - (images[platformBase].getWidth() >> 1) + 240, targetY >> 13, 0);
         }

         if(player.x >> 13 > 240 - player.width) {
            graphics.drawImage(images[handBase], (pivotX >> 13) - (images[handBase].getWidth() >> 1) - 1 - 240, (pivotY >> 13) - (images[handBase].getHeight() >> 1) + 1, 0);
            graphics.setColor(6565632);
            graphics.drawLine((originX >> 13) - 240, originY >> 13, (targetX >> 13) - 240, targetY >> 13);
            graphics.drawImage(images[platformBase], (targetX >> 13) - (images[platformBase].getWidth() >> 1) - 240, targetY >> 13, 0);
         }
      }

      drawPlayer(graphics);
      if(popSprite.state != 0) {
         graphics.drawImage(images[exploEffectBase + popSprite.frame], popSprite.x, popSprite.y, Graphics.HCENTER | Graphics.VCENTER);
      }

      if(fireSprite.state != 0) {
         graphics.drawImage(images[firefrontBase + fireSprite.frame], fireSprite.x >> 13, fireSprite.y >> 13, 0);
      }

      drawPointPops(graphics);
      graphics.setClip(0, 0, 240, 320);
   }

   /**
    * Draws the plank level: strips, pillar, plank segments, items, cat, explosion and labels.
    */
   private static void drawSeesawLevel(Graphics graphics) {
      graphics.setClip(0, 16, 240, 288);

      for(int i = 0; i < bgTileCount; ++i) {
         graphics.drawImage(bgTilesB[i & 1], 0, bgOffsetsB[i] >> 13, 0);
      }

      graphics.drawImage(images[pillarBase], (pivotBaseX >> 13) - (images[pillarBase].getWidth() >> 1), pivotBaseY >> 13, 0);
      int progress = 0;
      int x = (targetX >> 13) + 8;
      int y = targetY >> 13;
      // slope is the vertical drop per segment in pixels; it picks one of nine line tiles, 0 for
      // level, 1 to 4 for rising and 5 to 8 for falling.
      int slope = mulFixed(8192 / segmentCount, originY - targetY) >> 13;
      int tile = 0;
      if(slope > 2) {
         tile = 1;
      }

      if(slope > 5) {
         tile = 2;
      }

      if(slope > 8) {
         tile = 3;
      }

      if(slope > 10) {
         tile = 4;
      }

      if(slope < -2) {
         tile = 5;
      }

      if(slope < -5) {
         tile = 6;
      }

      if(slope < -8) {
         tile = 7;
      }

      if(slope < -9) {
         tile = 8;
      }

      if(slope < 0) {
         slope >>= 1;
      }

      graphics.setColor(0);

      // Segments are placed at steps of 8192 / 11 = 744 along the plank between the two ends.
      for(int i = 0; i < segmentCount; ++i) {
         graphics.drawImage(images[hlineBase + tile], x - (images[hlineBase + tile].getWidth() >> 1), y - (images[hlineBase + tile].getHeight() >> 1) + slope, 0);
         x = (mulFixed(progress += 8192 / segmentCount, originX - targetX) >> 13) + ((targetX >> 13) + 8);
         y = (mulFixed(progress, originY - targetY) >> 13) + (targetY >> 13);
      }

      for(int i = 0; i < 4; ++i) {
         if(bonuses[i].state != 0) {
            graphics.drawImage(images[bonusBase + bonuses[i].frame + bonuses[i].param], bonuses[i].x >> 13, bonuses[i].y >> 13, Graphics.HCENTER | Graphics.VCENTER);
         }
      }

      drawPlayer(graphics);
      if(explosionSprite.state != 0) {
         graphics.drawImage(images[explosionBase + explosionSprite.frame], explosionSprite.x, explosionSprite.y, 0);
      }

      drawPointPops(graphics);
      graphics.setClip(0, 0, 240, 320);
   }

   /**
    * Draws the platform level: strips, spiked blocks, items, then the cat with balloons and
    * strings, pop, explosion and labels.
    */
   private static void drawPlatformLevel(Graphics graphics) {
      graphics.setClip(0, 16, 240, 288);

      for(int i = 0; i < bgTileCount; ++i) {
         graphics.drawImage(bgTilesB[i & 1], 0, bgOffsetsB[i] >> 13, 0);
      }

      for(int i = 0; i < 4; ++i) {
         if(blocks[i].state != 0 && showSprites) {
            // Each spike image sits outside its block side and slides in by spikeOffset.
            graphics.drawImage(images[spikeUpBase], blocks[i].x >> 13, (blocks[i].y >> 13) - images[spikeUpBase].getHeight() + (spikeOffset >> 13), 0);
            graphics.drawImage(images[spikeDownBase], blocks[i].x >> 13,
                  (blocks[i].y >> 13) + images[spikeBlackBase].getHeight() + images[spikeUpBase].getHeight() - images[spikeUpBase].getHeight() - (spikeOffset >> 13), 0);
            graphics.drawImage(images[spikeLeftBase], (blocks[i].x >> 13) - images[spikeLeftBase].getWidth() + (spikeOffset >> 13), blocks[i].y >> 13, 0);
            graphics.drawImage(images[spikeRightBase],
                  (blocks[i].x >> 13) + images[spikeBlackBase].getWidth() + images[spikeLeftBase].getWidth() - images[spikeLeftBase].getWidth() - (spikeOffset >> 13),
                  blocks[i].y >> 13, 0);
            graphics.drawImage(images[spikeBlackBase], blocks[i].x >> 13, blocks[i].y >> 13, 0);
         }
      }

      for(int i = 0; i < 8; ++i) {
         if(bonuses[i].state != 0 && showSprites) {
            graphics.drawImage(images[bonusBase + bonuses[i].param], bonuses[i].x >> 13, bonuses[i].y >> 13, 0);
         }
      }

      if(flickerVisible) {
         drawPlayer(graphics);
         if(balloonCount > 0) {
            int stringX = 0;
            int offsetX = 0;
            if(player.facing == 0) {
               stringX = (player.x >> 13) + 20;
            }

            if(player.facing == 1) {
               stringX = (player.x >> 13) + 20;
               offsetX = -4;
            }

            if(player.facing == 2) {
               stringX = (player.x >> 13) + 4;
               offsetX = -4;
            }

            int stringY = (player.y >> 13) + 6;
            // The top balloon's hit box is placed here in 13-bit fixed point; updateFallingItems
            // tests it on the next frame.
            balloonSprites[balloonCount - 1].x = (player.x >> 13) + balloonOffsets[balloonCount - 1][0] + offsetX;
            balloonSprites[balloonCount - 1].y = (player.y >> 13) - images[balloonsBase].getHeight() - 12;
            balloonSprites[balloonCount - 1].x <<= 13;
            balloonSprites[balloonCount - 1].y <<= 13;
            graphics.setColor(0);

            for(int i = 0; i < balloonCount; ++i) {
               graphics.drawImage(images[balloonsBase + i], (player.x >> 13) + balloonOffsets[balloonCount - 1][i] + offsetX + (balloonSway[i] >> 13), balloonY - (balloonSway[i] >> 13), 0);
               if(player.state != 6) {
                  graphics.drawLine(stringX, stringY,
                        (player.x >> 13) + balloonOffsets[balloonCount - 1][i] + (images[balloonsBase + i].getHeight() >> 1) + offsetX + (balloonSway[i] >> 13) - 1,
                        (player.y >> 13) - 12 - (balloonSway[i] >> 13));
               }
            }
         }
      }

      if(popSprite.state != 0) {
         graphics.drawImage(images[exploEffectBase + popSprite.frame], popSprite.x, popSprite.y, Graphics.HCENTER | Graphics.VCENTER);
      }

      if(explosionSprite.state != 0) {
         graphics.drawImage(images[explosionBase + explosionSprite.frame], explosionSprite.x, explosionSprite.y, 0);
      }

      drawPointPops(graphics);
      graphics.setClip(0, 0, 240, 320);
   }

   /**
    * Each label is drawn raised by its rise value, which grows by frameDelta << 5 per frame until
    * 16 pixels (131072), when the slot is freed.
    */
   private static void drawPointPops(Graphics graphics) {
      for(int i = 0; i < 16; i += 2) {
         if(pointPops[i] != -1) {
            // The "1000" set is loaded right after the "100" set, so kind 3 picks the 1000-point
            // image for the same skill.
            graphics.drawImage(images[hundredBase + skill + pointPopKind[i >> 1]], pointPops[i] >> 13, pointPops[i + 1] - pointPopRise[i >> 1] >> 13, Graphics.HCENTER | Graphics.VCENTER);
            pointPopRise[i >> 1] += frameDelta << 5;
            if(pointPopRise[i >> 1] > 131072) {
               pointPopRise[i >> 1] = 0;
               pointPops[i] = -1;
            }
         }
      }

   }

   /**
    * Below state 18 draws the menu cat at the left edge. In levels the image is chosen by frame
    * range: 0 to 4 use 5 images per facing, 5 to 36 use 9, 37 to 41 have no facing, and from 42
    * two per facing.
    */
   private static void drawPlayer(Graphics graphics) {
      if(state < 18) {
         // Below state 18 this is the menu cat. menuCatDir picks the 9-frame group.
         graphics.drawImage(images[catBase + player.frame + menuCatDir * 9], 0, menuCatY >> 13, 0);
         return;
      }

      if(player.frame > 4 && player.frame < 37) {
         graphics.drawImage(images[catBase + player.frame + player.facing * 9], player.x >> 13, player.y >> 13, 0);
         if(state == 18) {
            if(player.x < 0) {
               graphics.drawImage(images[catBase + player.frame + player.facing * 9], (player.x >> 13) + 240, player.y >> 13, 0);
            }

            if(player.x >> 13 > 240 - player.width) {
               graphics.drawImage(images[catBase + player.frame + player.facing * 9], (player.x >> 13) - 240, player.y >> 13, 0);
            }
         }
      }

      if(player.frame <= 4) {
         graphics.drawImage(images[catBase + player.frame + player.facing * 5], player.x >> 13, player.y >> 13, 0);
      }

      if(player.frame >= 37 && player.frame <= 41) {
         graphics.drawImage(images[catBase + player.frame], player.x >> 13, player.y >> 13, 0);
      }

      if(player.frame >= 42) {
         graphics.drawImage(images[catBase + player.frame + (player.facing << 1)], player.x >> 13, player.y >> 13, 0);
      }
   }

   /**
    * Only sets flags for the loop. The soft key codes -6 and -7 set the soft key flags; other keys
    * set a number key bit and the flag of their game action, with FIRE acting as the left soft
    * key.
    */
   public final void keyPressed(int keyCode) {
      anyKeyPressed = 1;
      if(keyCode == -6) {
         softLeftPressed = 1;
      } else if(keyCode == -7) {
         softRightPressed = 1;
      } else {
         keyMask = 0;
         switch(keyCode) {
         case KEY_NUM0:
            keyMask |= 1;
            break;
         case KEY_NUM1:
            keyMask |= 2;
            break;
         case KEY_NUM2:
            keyMask |= 4;
            break;
         case KEY_NUM3:
            keyMask |= 8;
            break;
         case KEY_NUM4:
            keyMask |= 16;
            break;
         case KEY_NUM5:
            keyMask |= 32;
            break;
         case KEY_NUM6:
            keyMask |= 64;
            break;
         case KEY_NUM7:
            keyMask |= 128;
            break;
         case KEY_NUM8:
            keyMask |= 256;
            break;
         case KEY_NUM9:
            keyMask |= 512;
            break;
         default:
            break;
         }

         switch(this.getGameAction(keyCode)) {
         case UP:
            upPressed = 1;
            return;
         case LEFT:
            leftPressed = 1;
            return;
         case RIGHT:
            rightPressed = 1;
            return;
         case DOWN:
            downPressed = 1;
            return;
         case FIRE:
            softLeftPressed = 1;
            return;
         case GAME_A:
            return;
         case GAME_B:
            return;
         case GAME_C:
            return;
         default:
            return;
         }
      }
   }

   /**
    * Clears the matching flags; anyKeyPressed is cleared by any release.
    */
   public final void keyReleased(int keyCode) {
      anyKeyPressed = 0;
      if(keyCode == -6) {
         softLeftPressed = 0;
      } else if(keyCode == -7) {
         softRightPressed = 0;
      } else {
         switch(keyCode) {
         case KEY_NUM0:
            keyMask &= keyClearMasks[0];
            break;
         case KEY_NUM1:
            keyMask &= keyClearMasks[1];
            break;
         case KEY_NUM2:
            keyMask &= keyClearMasks[2];
            break;
         case KEY_NUM3:
            keyMask &= keyClearMasks[3];
            break;
         case KEY_NUM4:
            keyMask &= keyClearMasks[4];
            break;
         case KEY_NUM5:
            keyMask &= keyClearMasks[5];
            break;
         case KEY_NUM6:
            keyMask &= keyClearMasks[6];
            break;
         case KEY_NUM7:
            keyMask &= keyClearMasks[7];
            break;
         case KEY_NUM8:
            keyMask &= keyClearMasks[8];
            break;
         case KEY_NUM9:
            keyMask &= keyClearMasks[9];
            break;
         default:
            break;
         }

         switch(this.getGameAction(keyCode)) {
         case UP:
            upPressed = 0;
            return;
         case LEFT:
            leftPressed = 0;
            return;
         case RIGHT:
            rightPressed = 0;
            return;
         case DOWN:
            downPressed = 0;
            return;
         case FIRE:
            softLeftPressed = 0;
            break;
         default:
            break;
         }
      }
   }

   // Builds PNG images from separately stored header, palette, transparency and data chunks.
   private static int loadImageSet(String name, int start, int count) {
      System.out.println("===> Loading " + name);
      if(ihdrBuf == null) {
         ihdrBuf = new byte[50];
         plteBuf = new byte[512];
         trnsBuf = new byte[256];
         pngBuf = new byte[2000];
      }

      // Sets share the header, palette and optional transparency pieces; only the frame data
      // differs per image.
      int firstImage = imageCount;
      loader.loadEntry(name + ".ihdr", (byte)0, true);
      ihdrSize = ResourceLoader.lastLength;
      System.arraycopy(ResourceLoader.loadBuffer, 0, ihdrBuf, 0, ihdrSize);
      int headerSize = 0 + ihdrSize;
      loader.loadEntry(name + ".plte", (byte)1, false);
      plteSize = ResourceLoader.lastLength;
      System.arraycopy(ResourceLoader.loadBuffer, 0, plteBuf, 0, plteSize);
      headerSize += plteSize;
      int found = loader.loadEntry(name + ".trns", (byte)3, false);
      trnsSize = 0;
      if(found != -1) {
         trnsSize = ResourceLoader.lastLength;
         System.arraycopy(ResourceLoader.loadBuffer, 0, trnsBuf, 0, trnsSize);
         headerSize += trnsSize;
      }

      boolean firstEntry = true;

      for(int frame = 0; frame < count; ++frame) {
         // Sets under 10 frames pass true only for frame 0; larger sets pass true for every frame.
         loader.loadEntry(name + "_" + frame, (byte)2, firstEntry);
         System.out.println(name + "_" + frame);
         if(count < 10) {
            firstEntry = false;
         }

         // Each PNG is header, palette, transparency if present, frame data and the 12 values of
         // pngEndChunk.
         imageDataLength = headerSize + ResourceLoader.lastLength + 12;
         System.arraycopy(ihdrBuf, 0, pngBuf, 0, ihdrSize);
         System.arraycopy(plteBuf, 0, pngBuf, ihdrSize, plteSize);
         int pos = ihdrSize + plteSize;
         if(trnsSize != 0) {
            System.arraycopy(trnsBuf, 0, pngBuf, pos, trnsSize);
            pos += trnsSize;
         }

         System.arraycopy(ResourceLoader.loadBuffer, 0, pngBuf, pos, ResourceLoader.lastLength);
         int end = pos + ResourceLoader.lastLength;

         for(int i = 0; i < 12; ++i) {
            pngBuf[end + i] = (byte)pngEndChunk[i];
         }

         images[imageCount] = Image.createImage(pngBuf, 0, imageDataLength);
         ++imageCount;
         // After the fifth cat frame the loading screen switches to the cat bar and restarts its
         // count.
         if(name == "cat" && frame == 4) {
            catMode = true;
            ResourceLoader.loadedTotal = 0;
            catBase = firstImage;
         }
      }

      System.gc();
      return firstImage;
   }

   /**
    * Fills the three tables from record 1 of "VCL", or with "COM" and 1000, 900 down to 300 when
    * the store is empty. The record holds 24 three-letter names followed by 24 four-byte scores.
    */
   private static void loadScores() {
      if(scoreNames == null) {
         scoreNames = new String[maxScores * 3];
         scores = new int[maxScores * 3];
      }

      if(!openRecordStore("VCL")) {
         for(int table = 0; table < 3; ++table) {
            for(int rank = 0; rank < maxScores; ++rank) {
               scoreNames[rank + table * maxScores] = "COM";
               scores[rank + table * maxScores] = 1000 - rank * 100;
            }
         }
      } else {
         byte[] data = new byte[1024];
         int pos = 0;

         try {
            data = recordStore.getRecord(1);
         } catch (Exception e) {
         }

         for(int i = 0; i < maxScores * 3; ++i) {
            scoreNames[i] = new String();

            for(int k = 0; k < 3; ++k) {
               scoreNames[i] += (char)data[pos];
               ++pos;
            }
         }

         for(int i = 0; i < maxScores * 3; ++i) {
            // Each score is four bytes, least significant first; + 256 & 255 turns each signed
            // byte into 0 to 255.
            scores[i] = data[pos] + 256 & 255 | (data[pos + 1] + 256 & 255) << 8 | (data[pos + 2] + 256 & 255) << 16 | (data[pos + 3] + 256 & 255) << 24;
            pos += 4;
         }
      }

      closeRecordStore();
   }

   /**
    * Returns the first rank whose score the value beats in the played level's table, or -1. A tie
    * does not rank, so 900 against a 900 entry goes below it.
    */
   private int findScoreRank(int value) {
      if(scoreNames == null) {
         loadScores();
      }

      int rank = -1;

      for(int i = 0; i < maxScores; ++i) {
         if(value > scores[i + levelSelected * maxScores]) {
            rank = i;
            break;
         }
      }

      return rank;
   }

   /**
    * Shifts lower entries down one, dropping the last, writes the new entry, then rewrites the
    * store. Deleting first keeps the scores in record 1, where loadScores reads.
    */
   private void insertScore(String name, int value, int rank) {
      if(scoreNames == null) {
         loadScores();
      }

      int base = levelSelected * maxScores;

      for(int i = maxScores - 1; i > rank; --i) {
         scoreNames[i + base] = scoreNames[i - 1 + base];
         scores[i + base] = scores[i - 1 + base];
      }

      scoreNames[rank + base] = name;
      scores[rank + base] = value;

      try {
         RecordStore.deleteRecordStore("VCL");
      } catch (RecordStoreException e) {
      }

      openRecordStore("VCL");
      byte[] data = new byte[1024];
      int length = 0;

      for(int i = 0; i < maxScores * 3; ++i) {
         for(int k = 0; k < scoreNames[i].length(); ++k) {
            data[length] = (byte)scoreNames[i].charAt(k);
            ++length;
         }
      }

      for(int i = 0; i < maxScores * 3; ++i) {
         int score = scores[i];
         // Stored least significant byte first, the order loadScores reads back.
         this.intBytes[0] = (byte)score;
         this.intBytes[1] = (byte)(score >> 8);
         this.intBytes[2] = (byte)(score >> 16);
         this.intBytes[3] = (byte)(score >>> 24);
         System.arraycopy(this.intBytes, 0, data, length, this.intBytes.length);
         length += this.intBytes.length;
      }

      try {
         recordStore.addRecord(data, 0, length);
      } catch (Exception e) {
      }

      closeRecordStore();
   }

   /**
    * Recreates the store so record 1 holds "1" for sound on or "0" for off.
    */
   private static void saveSoundSetting() {
      try {
         RecordStore.deleteRecordStore("aclsfx");
      } catch (RecordStoreException e) {
      }

      openRecordStore("aclsfx");
      if(SoundPlayer.enabled) {
         addRecord(Integer.toString(1));
      } else {
         addRecord(Integer.toString(0));
      }

      closeRecordStore();
   }

   /**
    * Opens or creates the store; returns false only when the opened store has no records, which
    * callers use to detect first use.
    */
   private static boolean openRecordStore(String name) {
      boolean hasRecords = true;

      try {
         if((recordStore = RecordStore.openRecordStore(name, true)).getNumRecords() == 0) {
            hasRecords = false;
         }
      } catch (Exception e) {
      }

      return hasRecords;
   }

   private static void closeRecordStore() {
      try {
         recordStore.closeRecordStore();
      } catch (Exception e) {
      }
   }

   /**
    * Stores the string's default-encoded bytes as a new record and returns its id, or -1 on
    * failure.
    */
   private static int addRecord(String value) {
      int id = -1;
      byte[] bytes = value.getBytes();

      try {
         id = recordStore.addRecord(bytes, 0, bytes.length);
      } catch (Exception e) {
      }

      return id;
   }

   /**
    * Returns the record's bytes as a string in the default encoding.
    */
   private static String readRecord(int recordId) {
      byte[] data = new byte[128];

      try {
         data = recordStore.getRecord(1);
      } catch (Exception e) {
      }

      return new String(data);
   }

   /**
    * Multiplies two 13-bit fixed-point values: mulFixed(12288, 16384), 1.5 times 2, gives 24576,
    * 3.0. The shift rounds toward minus infinity.
    */
   private static int mulFixed(int a, int b) {
      if(a != 0 && b != 0) {
         mulA = a;
         mulB = b;
         mulResult = (int)(mulA * mulB >> 13);
         return mulResult;
      } else {
         return 0;
      }
   }

   /**
    * Divides in 13-bit fixed point: divFixed(4096, 16384), 0.5 over 2, gives 2048, 0.25. A zero
    * divisor returns the largest value with the dividend's sign.
    */
   private static int divFixed(int a, int b) {
      if(a == 0) {
         return 0;
      } else if(b == 0) {
         return a < 0 ? -Integer.MAX_VALUE : Integer.MAX_VALUE;
      } else {
         mulA = a;
         mulB = b;
         mulResult = (int)((mulA << 13) / mulB);
         return mulResult;
      }
   }

   // Approximates sqrt(dx * dx + dy * dy) with shifts only.
   private static int approxDistance(int dx, int dy) {
      if(dx < 0) {
         dx = -dx;
      }

      if(dy < 0) {
         dy = -dy;
      }

      int min;
      int max;
      if(dx < dy) {
         min = dx;
         max = dy;
      } else {
         min = dy;
         max = dx;
      }

      // The shifts weigh the larger side by 246 / 256 and the smaller by 102 / 256: dx 3, dy 4
      // gives (984 + 306) >> 8 = 5.
      return (max << 8) + (max << 3) - (max << 4) - (max << 1) + (min << 7) - (min << 5) + (min << 3) - (min << 1) >> 8;
   }

   // Sine of a fixed-point angle (13 fractional bits, 51446 = 2 pi) using a polynomial on the first quadrant.
   private static int sinFixed(int angle) {
      int sign = 1;
      int reduced;
      // Folds the angle into the first quadrant, with 12861 a quarter turn and 25723 a half turn,
      // and remembers the sign for the lower half.
      if((reduced = angle % 51446) < 0) {
         reduced += 51446;
      }

      if(reduced > 12861 && reduced <= 25723) {
         reduced = 25723 - reduced;
      } else if(reduced > 25723 && reduced <= 25723 + 12861) {
         reduced -= 25723;
         sign = -1;
      } else if(reduced > 25723 + 12861) {
         reduced = 51446 - reduced;
         sign = -1;
      }

      // Evaluates x * (1 - 0.166 x² + 0.0076 x⁴), close to the series x - x³/6 + x⁵/120. A quarter
      // turn, 12861, gives 8185, almost 8192.
      int square = mulFixed(reduced, reduced);
      int poly = mulFixed(62, square);
      poly -= 1360;
      poly = mulFixed(poly, square);
      poly += 8192;
      return sign * mulFixed(poly, reduced);
   }
}
