/*
 * Loads, holds and frees the game's images and animation tables, and supplies the drawing,
 * collision, save-file and small math helpers the rest of the game calls. Every field is static,
 * so all callers share a single set of loaded assets. setScene switches screen state: it drops
 * what the old screen owned, then loads what the new one needs. Entering state 4 starts run() on a
 * new thread, which loads a stage's assets and then calls GameCanvas.loadStage. The draw helpers
 * read the tile and frame tables filled by readActorData, and the tile helpers read the flags
 * filled by loadMapData.
 */
package com.quavara.demon;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameResources implements GameDataTables, Runnable 
{
    /**
     * Only ever set to 0 here.
     */
    public static byte phase = 0;
    public static Image[] roleImages;
    public static Image[][] enemyImages;
    public static Image[][] effectImages;
    public static Image[][] trapImages;
    public static Image[][] bulletImages;
    public static Image mapImage;
    /**
     * Starts at -1 so no map sheet is selected until setScene state 22 sets 0, 1 or 2.
     */
    public static short mapIndex = -1;
    /**
     * Number of 16px tile columns across mapImage, that is its width shifted right by 4.
     */
    public static short mapColumns;
    public static Image[] backImages;
    public static Image bossBloodImage;
    public static Image backgroundImage;
    public static Image[] sceneImages;
    /**
     * Starts at -1, is reset to 0 on entering state 4, and is capped at 190 by addLoadProgress.
     */
    public static short loadProgress = -1;
    public static boolean stageLoaded;
    /**
     * When true, run() reloads every asset whatever regionIndex and reloadPending say. Nothing
     * here resets it.
     */
    public static boolean forceLoad;//强制重新加载资源
    public static boolean reloadPending;
    /**
     * Holds the most recent loader started by setScene state 4; each entry to that state makes a
     * new one.
     */
    private static Thread loaderThread;
    /**
     * One entry per map cell in row-major order, taken from the low 12 bits of each cell short in
     * the map file.
     */
    public static short[] tileIndices;
    /**
     * The top 4 bits of each map cell, read by getTileFlag and getTileAt. A top nibble of 8 or
     * more comes out negative because the shift keeps the sign.
     */
    private static byte[] tileFlags;
    public static Image shadowImage;
    public static Image warnImage;
    public static Image soulBlockImage;
    public static Image injureNumImage;
    public static Image iconImage;
    public static Image dpImage;
    static short[] menuTiles;
    static short[][] menuFrames;
    static byte[][] menuFlags;
    private static short[] roleTiles;
    private static short[][] roleFrames;
    static byte[][] roleFlags;
    /**
     * Indexed by actor kind. Each entry is that kind's tile table, four shorts per tile (x, y,
     * width, height).
     */
    public static short[][] enemyInfo;
    /**
     * Indexed by actor kind, then by frame. Each frame holds four shorts per part, as
     * drawActorFrames reads them.
     */
    public static short[][][] enemyFrames;
    /**
     * The fourth section of each actor file, indexed by actor kind and then by entry.
     */
    public static byte[][][] enemyFlags;
    public static short[][] effectInfo;

    public static short[][][] effectFrames;

    public static byte[][][] effectFlags;
    public static short[][] trapInfo;

    public static short[][][] trapFrames;

    public static byte[][][] trapFlags;
    // Frame sequences of Monster kind 13, which does not use its trap row; nothing loads them yet.
    public static byte[][] idleFrames;
    public static short[][] bulletInfo;
    public static short[][][] bulletFrames;
    public static byte[][][] bulletFlags;

    public static short[][] wallTiles;
    public static short[][][] wallFrames;
    private static byte[][][] wallFlags;

    static short[] adornTiles;
    static short[][] adornFrames;
    static byte[][] adornFlags;
    /**
     * Copies of role image 0 with every visible pixel's alpha set to 120, 100 and 50.
     */
    public static Image[] roleGhosts;
    public static Image roleImage;
    /**
     * Slot 0 is the loaded sheet; slots 1 to 10 are nearest-neighbour copies, each 3px narrower
     * and shorter than the one before.
     */
    public static Image[] bossImages;
    private static RecordStore saveStore;
    private static Random random = new Random();
    /**
     * Scratch pixels for drawBlurred: 30000 ints is 125 rows of a 240px-wide screen.
     */
    private static int[] pixelBuffer = new int[30000];   

    // 每5度一项的余弦、正弦值，放大100000倍
    private static final int[] cosTable = {
        100000, 99619, 98480, 96592, 93969, 90630, 86602, 81915, 76604, 70710, 64278, 57357,
        50000, 42261, 34202, 25881, 17364, 8715, 0, -8715, -17364, -25881, -34202, -42261,
        -50000, -57357, -64278, -70710, -76604, -81915, -86602, -90630, -93969, -96592, -98480, -99619,
        -100000, -99619, -98480, -96592, -93969, -90630, -86602, -81915, -76604, -70710, -64278, -57357,
        -50000, -42261, -34202, -25881, -17364, -8715, 0, 8715, 17364, 25881, 34202, 42261,
        50000, 57357, 64278, 70710, 76604, 81915, 86602, 90630, 93969, 96592, 98480, 99619
    };
    /**
     * Same scale and 5-degree steps as cosTable; sinTable[k] equals cosTable[(k + 54) % 72], for
     * example sinTable[18] = cosTable[0] = 100000.
     */
    private static final int[] sinTable = {
        0, 8715, 17364, 25881, 34202, 42261, 50000, 57357, 64278, 70710, 76604, 81915,
        86602, 90630, 93969, 96592, 98480, 99619, 100000, 99619, 98480, 96592, 93969, 90630,
        86602, 81915, 76604, 70710, 64278, 57357, 50000, 42261, 34202, 25881, 17364, 8715,
        0, -8715, -17364, -25881, -34202, -42261, -50000, -57357, -64278, -70710, -76604, -81915,
        -86602, -90630, -93969, -96592, -98480, -99619, -100000, -99619, -98480, -96592, -93969, -90630,
        -86602, -81915, -76604, -70710, -64278, -57357, -50000, -42261, -34202, -25881, -17364, -8715
    };

    /**
     * Drops references to stage assets and to GameCanvas's bullet, monster and item lists, then
     * asks for garbage collection. Role images and tables, trap images, map tiles, menu data and
     * sceneImages are left as they are.
     */
    private static void releaseResources()
    {
        GameResources.backgroundImage = null;
        GameResources.roleImages = null;
        GameResources.enemyImages = null;
        GameResources.effectImages = null;
        GameResources.bulletImages = null;
        GameResources.backImages = null;
        GameResources.mapImage = null;
        GameResources.enemyInfo = null;
        GameResources.enemyFrames = null;
        GameResources.enemyFlags = null;
        GameResources.effectInfo = null;
        GameResources.effectFrames = null;
        GameResources.effectFlags = null;
        GameResources.trapInfo = null;
        GameResources.trapFrames = null;
        GameResources.trapFlags = null;
        GameResources.bulletInfo = null;
        GameResources.bulletFrames = null;
        GameResources.bulletFlags = null;
        GameResources.wallTiles = null;
        GameResources.wallFrames = null;
        GameResources.wallFlags = null;
        GameResources.adornTiles = null;
        GameResources.adornFrames = null;
        GameResources.adornFlags = null;
        GameResources.bossBloodImage = null;
        GameResources.warnImage = null;
        GameResources.injureNumImage = null;
        GameResources.bossImages = null;
        GameResources.iconImage = null;
        GameCanvas.bullets = null;
        GameCanvas.monsters = null;
        GameCanvas.items = null;
        System.gc();
    }
    
    /**
     * The body of the loader thread started by setScene state 4. Exceptions are printed and stop
     * the load part way, so loadStage is then skipped too.
     */
    public final void run() 
    { 
		try
		{
			// Parsed as (regionIndex == 0 && !reloadPending) || forceLoad. Any other region keeps
			// the assets already loaded and goes straight to loadStage.
			if(GameCanvas.regionIndex == 0 && !GameResources.reloadPending || forceLoad)
			{
				// Old assets go first so the old and new sets are never held in memory together.
				releaseResources();
				loadAdornData();
				GameResources.roleImages = new Image[8];
                if(GameCanvas.powerMode)
                {
                    loadRoleData("role.cl");
                }
                else
                {
                    loadRoleData("role1.cl");
                }
				for(int ri = 0; ri < GameResources.roleImages.length; ri++)
				{
					GameResources.roleImages[ri] = loadImage(new StringBuffer().append("/role").append(ri).toString());
				}
				// Slots 0 to 7 must be loaded before this, because the ghosts and roleImage are
				// all built from slot 0.
				GameResources.roleImage = GameResources.roleImages[0];
				GameResources.roleGhosts = new Image[4];
                GameResources.roleGhosts[0] = tintImage(GameResources.roleImages[0], 120);
                GameResources.roleGhosts[1] = tintImage(GameResources.roleImages[0], 100);
                GameResources.roleGhosts[2] = tintImage(GameResources.roleImages[0], 50);
				GameResources.bossImages = new Image[11];
				GameResources.bossImages[0] = loadImage("/boss1");
				// Each step shrinks by 3px, so a 60x60 sheet gives 57x57 at slot 1 down to 30x30
				// at slot 10. The sheet must be larger than 30px on each side for every size to
				// stay positive.
				for(int bi = 1; bi < GameResources.bossImages.length; bi++)
				{				
					GameResources.bossImages[bi] = scaleImage(GameResources.bossImages[0], 
							GameResources.bossImages[0].getWidth() - bi * 3, 
							GameResources.bossImages[0].getHeight() - bi * 3);
				}
				int mtmp;				
				// Regions 0 to 23 use map sheet 0, 24 to 35 use sheet 1, and all higher regions
				// use sheet 2. For example, region 30 loads "/map1".
				if(GameCanvas.regionIndex >= 0 && GameCanvas.regionIndex <= 23)
				{
					mtmp = 0;
				}
				else if(GameCanvas.regionIndex >= 24 && GameCanvas.regionIndex <= 35)
				{
                    mtmp = 1;
				}
				else
				{
                    mtmp = 2;
				}
                GameResources.dpImage = GameResources.loadImage("/dpimage");
				GameResources.mapImage =GameResources.loadImage(new StringBuffer().append("/map").append(mtmp).toString());
				GameResources.mapColumns = (short) (GameResources.mapImage.getWidth() >> 4);
				// readActorSet returns a Vector of three arrays: tile tables, frame tables and the
				// files' fourth sections, in that order.
				Vector tmp = readActorSet("enemy", enemySheets);
				GameResources.enemyInfo = ((short[][])tmp.elementAt(0));
				GameResources.enemyFrames = ((short[][][])tmp.elementAt(1));
				GameResources.enemyFlags = ((byte[][][])tmp.elementAt(2));
				tmp.removeAllElements();
				tmp = readActorSet("trap", trapSheets);
				GameResources.trapInfo = ((short[][])tmp.elementAt(0));
				GameResources.trapFrames = ((short[][][])tmp.elementAt(1));
				GameResources.trapFlags = ((byte[][][])tmp.elementAt(2));
				tmp.removeAllElements();
				tmp = readActorSet("effect", effectSheets);
				GameResources.effectInfo = ((short[][])tmp.elementAt(0));
				GameResources.effectFrames = ((short[][][])tmp.elementAt(1));
				GameResources.effectFlags = ((byte[][][])tmp.elementAt(2));
				tmp.removeAllElements();
				tmp = readActorSet("bullet", bulletSheets);
				GameResources.bulletInfo = ((short[][])tmp.elementAt(0));
				GameResources.bulletFrames = ((short[][][])tmp.elementAt(1));
				GameResources.bulletFlags = ((byte[][][])tmp.elementAt(2));
				tmp.removeAllElements();
				tmp = null;
				// The Vectors are emptied and dropped before the large image batch below so their
				// arrays can be collected first.
				System.gc();
				loadWallData();
				// Regions 24 and above use "/backy1"; lower regions use "/backy0".
				GameResources.backgroundImage = loadImage(new StringBuffer().append("/backy").append(GameCanvas.regionIndex >= 24? 1 : 0).toString());
				GameResources.backImages = loadImages("/back", backSheets);
				GameResources.enemyImages = loadImageGrid("/enemy", enemySheets);
				GameResources.effectImages = loadImageGrid("/effect", effectSheets);
				GameResources.bulletImages = loadImageGrid("/bullet", bulletSheets);
				GameResources.soulBlockImage = loadImage("/soulBlock");
				GameResources.injureNumImage = loadImage("/injureNum");
				GameResources.bossBloodImage = loadImage("/bossBlood");
				GameResources.trapImages = loadImageGrid("/trap", trapSheets);				
				// The hero is put back at the top of the world and stat 0 is refilled to its
				// maximum before the stage is built.
				GameCanvas.hero.posY = 0;
				GameCanvas.hero.stats[0] = GameCanvas.maxStats[0];
				GameResources.reloadPending = false;
			}
			// Runs after a full reload and after a skipped one alike.
			GameCanvas.loadStage();			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
    }

	/**
	 * Adds to the progress counter and caps it at 190; from -1, adding 300 gives 190.
	 */
	public static void addLoadProgress(int inc)
	{
		GameResources.loadProgress += inc;
		if(GameResources.loadProgress >= 190)
		{
			GameResources.loadProgress = 190;
		}
	}
	public static final void loadMapData()
	{
		try
		{			
			// Reads "/data/map<regionIndex>.cl": a short cell count, then one short per cell.
			DataInputStream in = new DataInputStream(
									"".getClass().getResourceAsStream(
											new StringBuffer().append("/data/map").append(GameCanvas.regionIndex)
											.append(".cl").toString()));
		    int k = 0;              		    
		    k = in.readShort();
		    GameResources.tileIndices = null;
		    GameResources.tileFlags = null;
		    GameResources.tileIndices = new short[k];
		    GameResources.tileFlags = new byte[k];
		    for(k = 0; k < GameResources.tileIndices.length; k++)
		    {
		    	short tmp = in.readShort();
		    	// Example: cell 0x3012 splits into tile index 0x012 = 18 and flag 3.
		    	GameResources.tileIndices[k] = (short)(tmp & 0xfff);
		    	GameResources.tileFlags[k] = (byte)(tmp >> 12);
		    }
		    in.close();
		}
		catch (IOException e)
		{
            e.printStackTrace();
		}
		// mapSizes holds a column count and a row count per stage, at 2*regionIndex and 2*regionIndex+1.
		// Tiles are 16px, so 20 columns give a 320px-wide map. These lines run even when the file
		// read failed.
		GameCanvas.mapWidth = (short) (GameCanvas.mapSizes[GameCanvas.regionIndex<<1] << 4);
		GameCanvas.mapHeight = (short) (GameCanvas.mapSizes[(GameCanvas.regionIndex<<1) + 1] << 4);
	}

	/**
	 * Switches the screen state and loads each state's images, menu tables or music. States not
	 * listed in the second switch only change screenState.
	 */
	public static final void setScene(byte scen)
	{
        // subState keeps the state being left. Resources owned by those states are dropped before
        // the new state loads its own.
        switch(GameCanvas.subState = GameCanvas.screenState)
        {
            case 7:
            case 11:
            case 20:
            case 1:
            case 2:
            case 3:
            case 15:
            case 16:
            case 17:
            case 21:
            case 27:
            case 28:
                GameCanvas.menuItems = null;
                GameResources.menuTiles = null;
                GameResources.menuFrames = null;
                GameResources.menuFlags = null;
                GameResources.sceneImages = null;
                GameResources.warnImage = null;
                break;
        }
		// Runs after the drop and before any loading, so the freed memory can be reclaimed first.
		System.gc();
		GameCanvas.screenState = scen;
		switch(scen)
		{
            case 1:
                loadMenuData("logo.cl");
                GameResources.sceneImages = new Image[2];
                GameResources.sceneImages[1] = loadImage("/logo");
                break;
			case 2:
                GameResources.sceneImages = new Image[2];
                GameResources.sceneImages[0] = loadImage("/soff");
                GameResources.sceneImages[1] = loadImage("/back2");
                GameCanvas.music = GameCanvas.createPlayer("back0.mid", -1);
                break;
            case 3:
				GameCanvas.creditsScroll = 350;
				GameCanvas.menuCursor = 0;
				GameCanvas.musicTrack = 0;
                releaseResources();
                loadMenuData("mainMenu.cl");
                GameResources.sceneImages = new Image[7];
                GameResources.sceneImages[0] = loadImage("/mainMenuUI");
                GameResources.sceneImages[2] = loadImage("/menuBack");
				GameResources.sceneImages[3] = loadImage("/cursor");
				GameResources.sceneImages[4] = loadImage("/riseUI");
				GameResources.sceneImages[5] = loadImage("/back2");
				GameResources.sceneImages[6] = loadImage("/cursor1");
				
                GameCanvas.menuItems = null;
                // The menu grows from five to six to seven entries: a save record adds "continue",
                // and maxLevel above 1 adds level select. Each later array replaces the earlier
                // one.
                GameCanvas.menuItems = new String[]{
                        "新游戏", "声音:", "帮助", "关于", "退出"
                };
                if(GameCanvas.hasSaveRecord())
                {
                    // The saved game is loaded here so maxLevel reflects it before the check
                    // below.
                    GameCanvas.resetGame();
					GameCanvas.loadGame();
                    GameCanvas.menuItems = null;
                    GameCanvas.menuItems = new String[]
                    {
                            "新游戏", "继续", "声音:", "帮助", "关于", "退出"
                    };
                }
                if(GameCanvas.maxLevel > 1)
                {
                    GameCanvas.menuItems = null;
                    GameCanvas.menuItems = new String[]
                    {
                            "新游戏", "继续", "关卡选择", "声音:", "帮助", "关于", "退出"
                    };
                }
				break;
            case 4:
                    GameCanvas.stopMusic(GameCanvas.music);
                    GameResources.sceneImages = new Image[1];
                    GameResources.sceneImages[0] = loadImage("/loading");
                    // Reset before the thread starts so the progress display begins at 0.
                    GameResources.loadProgress = 0;
                    // Loading runs on its own thread while the loading image is shown.
                    // loadProgress is reset here for the progress display.
                    GameResources.loaderThread = new Thread(new GameResources());
                    GameResources.loaderThread.start();
                    break;
            case 6:
                sceneImages = new Image[3];
                sceneImages[0] = loadImage("/aboutHelp");
                sceneImages[1] = loadImage("/riseUI");
                sceneImages[2] = loadImage("/back2");
                break;
            case 15:
                sceneImages = new Image[3];
                sceneImages[2] = loadImage("/menuBack");
                sceneImages[1] = loadImage("/back2");
                sceneImages[0] = loadImage("/alpha");            
                // flashPixels holds the ARGB pixels of "/alpha" in row-major order.
                GameCanvas.flashPixels = getPixels(sceneImages[0]);                
                break;
            case 11:
            case 20:
                GameResources.warnImage = loadImage("/warn");
                break;
            case 16:
                GameCanvas.creditsScroll = 350;
                GameCanvas.menuCursor = 0;
				loadMenuData("mainMenu.cl");
                GameResources.sceneImages = new Image[4];
                GameResources.sceneImages[0] = loadImage("/mainMenuUI");
                GameResources.sceneImages[2] = loadImage("/cursor");
                GameCanvas.frame = 0;
                GameCanvas.menuItems = null;
                GameCanvas.menuItems = new String[]
                {
                        "进入商城", "继续游戏", "声音:", "帮助", "关于", "返回主菜单"
                };
                break;
            case 17:
                loadMenuData("riseUI.cl");
                GameResources.sceneImages = new Image[2];
                GameResources.sceneImages[0] = loadImage("/riseUI");
                GameResources.sceneImages[1] = loadImage("/effect7");
                break;
                case 12:
                case 21:
                	break;
                case 18:
					GameResources.sceneImages = new Image[2];
					GameResources.sceneImages[0] = loadImage("/back2");
					GameResources.sceneImages[1] = loadImage("/font");
					break;
                case 22:
                	GameCanvas.cameraX = 0;
                    GameCanvas.cameraY = 130;
                    // Each selectable level maps to a map sheet and a starting region: levels 1
                    // and 2 use sheet 0 with regions 0 and 9, 3 and 4 use sheet 1 with 24 and 35,
                    // and 5 and 6 use sheet 2 with 36 and 44. Any other level keeps the current
                    // map.
                    switch (GameCanvas.level)
                    {
                        case 1:
                            mapIndex = 0;
                            mapImage = loadImage(new StringBuffer().append("/map").append(mapIndex).toString());
					        // mapColumns has to follow mapImage here because loadMapData does not
					        // set it.
					        mapColumns = (short)(mapImage.getWidth() >> 4);
					        GameCanvas.regionIndex = 0;
                            loadMapData();
                            break;
                            case 2:
                                mapIndex = 0;
                                mapImage = loadImage(new StringBuffer().append("/map").append(mapIndex).toString());
                                mapColumns = (short) (mapImage.getWidth() >> 4);
                                GameCanvas.regionIndex = 9;
                                loadMapData();
                                break;
                            case 3:
                                mapIndex = 1;
                                mapImage = loadImage(new StringBuffer().append("/map").append(mapIndex).toString());
                                mapColumns = (short) (mapImage.getWidth() >> 4);
                                GameCanvas.regionIndex = 24;
                                loadMapData();
                                break;
                            case 4:
                                mapIndex = 1;
                                mapImage = loadImage(new StringBuffer().append("/map").append(mapIndex).toString());
                                mapColumns = (short) (mapImage.getWidth() >> 4);
                                GameCanvas.regionIndex = 35;
                                loadMapData();
                                break;
                            case 5:
                                mapIndex = 2;
                                mapImage = loadImage(new StringBuffer().append("/map").append(mapIndex).toString());
                                mapColumns = (short) (mapImage.getWidth() >> 4);
                                GameCanvas.regionIndex = 36;
                                loadMapData();
                                break;
                            case 6:
                                mapIndex = 2;
                                mapImage = loadImage(new StringBuffer().append("/map").append(mapIndex).toString());
                                mapColumns = (short) (mapImage.getWidth() >> 4);
                                GameCanvas.regionIndex = 44;
                                loadMapData();
                                break;
                    }
                    GameResources.backgroundImage = loadImage(new StringBuffer().append("/backy").append(GameCanvas.regionIndex >= 24? 1 : 0).toString());
		            GameCanvas.particles = null;
		            GameCanvas.particles = new short[90];
                    // A 16x16 buffer whose pixels all have alpha forced to 0.
                    GameCanvas.flashPixels = setAlpha(getPixels(Image.createImage(16, 16)), 0);
                break;
                case 23:
                	GameResources.backImages = loadImages("/back", backSheets);
		            // Effect data is loaded only when no stage load has already done it;
		            // backImages is reloaded every time.
		            if(GameResources.effectInfo == null)
		            {
		                loadAdornData();
		                loadWallData();
		                Vector tmp = readActorSet("effect", effectSheets);
		                GameResources.effectInfo = ((short[][])tmp.elementAt(0));
		                GameResources.effectFrames = ((short[][][])tmp.elementAt(1));
		                GameResources.effectFlags = ((byte[][][])tmp.elementAt(2));
		                tmp.removeAllElements();
		                GameResources.effectImages = loadImageGrid("/effect", effectSheets);
		            }
                break;
                case 24:
                GameCanvas.regionIndex = 0;
                // Moves the hero 100px left and 16px up, then reloads region 0's map cells.
                GameCanvas.hero.posY -= 16;
                GameCanvas.hero.posX -= 100;
                loadMapData();
                break;
                case 27:
                case 28:
                    GameResources.sceneImages = new Image[3];
                    GameResources.sceneImages[0] = loadImage("/riseUI");
                    GameResources.sceneImages[1] = loadImage("/aboutHelp");
                    GameResources.sceneImages[2] = loadImage("/back2");
                    break;
                case 30:
                    sceneImages = new Image[1];
                    try 
                    {
                        // This path reads a PNG directly through Image.createImage, not through
                        // loadImageData.
                        sceneImages[0] = Image.createImage("/data1/3Guu.png");
                    } 
                    catch (IOException e)
                    {
                       e.printStackTrace();
                    }
                    break;
        }
	}
    /**
     * Records the state change only, loading and freeing nothing, unlike setScene.
     */
    public static final void changeScene(byte scen)
    {
        GameCanvas.subState = GameCanvas.screenState;
        GameCanvas.screenState = scen;
    }
    /**
     * Edges are inclusive, so touching rectangles count: (0,0,10,10) and (10,0,5,5) overlap
     * because 10 <= 0 + 10.
     */
    public static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2)
    {
        if (y2 + h2 >= y1 && y2 <= y1 + h1 && x2 + w2 >= x1 && x2 <= x1 + w1) {
            return true;
        }
        return false;
    }

    /**
     * Maps the frame's transform codes 0 to 5 onto MIDP Sprite transforms. 1, 2 and 3 become 90,
     * 180 and 270 degree rotation; 0, 4 and 5 choose a mirrored or unmirrored form by flip. Codes
     * 6 and 7 pass through unchanged.
     */
    private static void drawRegionFlipped(Graphics g, int rX, int rY, int srcX, int srcY, int rW, int rH, int transform, int flip, Image src)
    {
        switch(transform)
        {
            case 0:
                transform = flip==1?2:transform;
                break;
            case 1:
                transform = 5;
                break;
            case 2:
                transform = 3;
                break;
            case 3:
                transform = 6;
                break;
            case 4:
                transform = flip==1?0:2;
                break;
            case 5:
                transform = flip==1?3:1;
                break;
        }
        // The clip is set to the part's rectangle, so each part is clipped to its own box.
        g.setClip(rX, rY,  rW, rH);
        g.drawRegion(src, srcX, srcY, rW, rH, transform, rX, rY, Graphics.TOP | Graphics.LEFT);
    } 
    /**
     * Writes one record to the "payData" store: revive count byte, raw upgradeStock bytes, coin
     * int, bar width shorts, max stat shorts and the unlock flag. loadData must read the same
     * fields in the same order and lengths.
     */
    public static final void saveData()
	{
		try
		{
			GameResources.saveStore = RecordStore.openRecordStore("payData", true, 1, false);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            // writeByte keeps only the low 8 bits of reviveCount.
            dos.writeByte(GameCanvas.reviveCount);
            dos.write(GameCanvas.upgradeStock);
            dos.writeInt(GameCanvas.coins);
            for(int i = 0; i < GameCanvas.hero.barWidths.length; i++)
			{
                dos.writeShort(GameCanvas.hero.barWidths[i]);
			}
            for(int i = 0; i < GameCanvas.maxStats.length; i++)
			{
                dos.writeShort(GameCanvas.maxStats[i]);
			}
            dos.writeBoolean(GameCanvas.levelUnlocked);
            dos.close();
            byte[] data = bos.toByteArray();
            bos.close();
			int num = GameResources.saveStore.getNumRecords();
			// setRecord needs record 1 to exist, so an empty record is added the first time.
			if(num == 0)
			{
				GameResources.saveStore.addRecord(null, 0, 0);
			}
			GameResources.saveStore.setRecord(1, data, 0, data.length);
			GameResources.saveStore.closeRecordStore();
		}
		catch (Exception e)
		{
            e.printStackTrace();
		}
	}
	/**
	 * Fills the same fields in the order saveData wrote them. Array lengths are taken from the
	 * arrays in memory, so saveData and loadData must agree on them. An empty store or a null
	 * record leaves every field unchanged.
	 */
	public static final void loadData()
	{		
		try
		{
			GameResources.saveStore = RecordStore.openRecordStore("payData", true, 1, false);
			if(GameResources.saveStore.getNumRecords() > 0)
			{
                byte[] data = GameResources.saveStore.getRecord(1);
                if(data == null)
                {
                    return;
                }
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
                GameCanvas.reviveCount = dis.readByte();
                for(int i = 0; i < GameCanvas.upgradeStock.length; i++)
                {
                    GameCanvas.upgradeStock[i] = dis.readByte();
                }
                GameCanvas.coins = dis.readInt();
                for(int i = 0; i < GameCanvas.hero.barWidths.length; i++)
				{
                    GameCanvas.hero.barWidths[i] = dis.readShort();
				}
                for(int i = 0; i < GameCanvas.maxStats.length; i++)
                {
                    GameCanvas.maxStats[i] = dis.readShort();
                }
                GameCanvas.levelUnlocked = dis.readBoolean();
                dis.close();
				dis = null;
                GameResources.saveStore.closeRecordStore();
			}
		}
		catch (Exception e)
		{
			 e.printStackTrace();
		}
		
	}

	/**
	 * Draws the whole image offset so that source point (srcX, srcY) lands at (rX, rY); the clip
	 * limits what shows to rW by rH.
	 */
	public static final void drawImageClipped(Graphics g, Image src, int rX, int rY, int srcX, int srcY, int rW, int rH)
	{
        g.setClip(rX, rY, rW, rH);
        g.drawImage(src, rX - srcX, rY - srcY, Graphics.TOP | Graphics.LEFT);
	}

	public static final void drawFrame(Graphics g, Image src, int rX, int rY, int srcX, int srcY, int rW, int rH, int transform)
	{
        g.setClip(rX, rY, rW, rH);
        g.drawRegion(src, srcX, srcY, rW, rH, transform, rX, rY, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Sets the clip to the filled box, so the clip stays narrowed afterwards.
	 */
	public static final void fillRect(Graphics g, int color, int rX, int rY, int rW, int rH)
	{
	    g.setColor(color);
		g.setClip(rX, rY, rW, rH);
		g.fillRect(rX, rY, rW, rH);		
	}
	/**
	 * A negative frame draws nothing. Each part in frms[frame] is four shorts: image index into
	 * imgs, packed tile-and-transform, x offset and y offset. World coordinates become screen
	 * coordinates by subtracting the camera position.
	 */
	public static final void drawActorFrames(Graphics g, int frame, int x, int y, int flip, short[][] frms, short[] tils, Image[] imgs)
	{
        int  srcX = 0,srcY = 0, srcW = 0, srcH = 0, rX = 0,rY = 0;
        int  transform = 0;
		short idx = 0;
		if(frame < 0)
		{
			return;
		}
		y-=GameCanvas.cameraY;
		x-=GameCanvas.cameraX;
        for(int i = 0; i < (frms[frame].length >> 2); i++)
		{
            // Packed value 27 gives transform 27 & 7 = 3 and tile 27 >> 3 = 3, whose x, y, width
            // and height are tils[12] to tils[15].
            transform = frms[frame][(i << 2) + 1] & 7;
            idx = frms[frame][i << 2];

            srcX = tils[(frms[frame][(i << 2) + 1] >> 3) << 2];
            srcY = tils[((frms[frame][(i << 2) + 1] >> 3) << 2) + 1];
            srcW = tils[((frms[frame][(i << 2) + 1] >> 3) << 2) + 2];
            srcH = tils[((frms[frame][(i << 2) + 1] >> 3) << 2) + 3];

            // With flip, the x offset is mirrored around the anchor: offset 4 on a 10px part gives
            // x - 14 rather than x + 4.
            rX = x + (flip==1?-srcW - frms[frame][2 + (i << 2)]:frms[frame][2 + (i << 2)]);
            rY = y + frms[frame][3 + (i << 2)];	
			// Parts wholly outside the 240x320 screen are skipped.
			if(rX >= -srcW && rX <= 240 && rY >= -srcH && rY <= 320)
			{
				drawRegionFlipped(g, rX, rY, srcX, srcY, srcW, srcH, transform, flip, imgs[idx]);
			}
		}
	}
	/**
	 * Uses the role tables with the role images. With onlyfront, only parts drawn from image 0
	 * appear.
	 */
	public static final void drawRoleFrame(Graphics g, short idx, int rX, int rY, byte flip, boolean onlyfront)
	{
        int  srcX = 0,srcY = 0, srcW = 0, srcH = 0, x = 0,y = 0;
        int  transform = 0;
		short img = 0;
		if(idx < 0)
		{
			return;
		}
		rY-=GameCanvas.cameraY;
		rX-=GameCanvas.cameraX;
        // Uses the part layout of drawActorFrames, but with roleFrames and roleTiles, so
        // loadRoleData must have run first.
        for(int i = 0; i < (GameResources.roleFrames[idx].length >> 2); i++)
		{
            transform = GameResources.roleFrames[idx][(i << 2) + 1] & 7;
            img = GameResources.roleFrames[idx][i << 2];

            srcX = GameResources.roleTiles[(GameResources.roleFrames[idx][(i << 2) + 1] >> 3) << 2];
            srcY = GameResources.roleTiles[((GameResources.roleFrames[idx][(i << 2) + 1] >> 3) << 2) + 1];
            srcW = GameResources.roleTiles[((GameResources.roleFrames[idx][(i << 2) + 1] >> 3) << 2) + 2];
            srcH = GameResources.roleTiles[((GameResources.roleFrames[idx][(i << 2) + 1] >> 3) << 2) + 3];

            y = rY + GameResources.roleFrames[idx][3 + (i << 2)];
            x = rX + (flip==1?-srcW - GameResources.roleFrames[idx][2 + (i << 2)]:GameResources.roleFrames[idx][2 + (i << 2)]);
			//onlyfront 时只绘制第0张图片的部分
			if(!onlyfront || img == 0)
			{
				drawRegionFlipped(g, x, y, srcX, srcY, srcW, srcH, transform, flip, roleImages[img]);
			}
		}
	}
	/**
	 * Returns the point at distance r and angle q from (x1, y1) in fixed point. For q = 30, index
	 * 6 gives cos 86602 and sin 50000, so r = 100 yields (x1 + 86, y1 + 50).
	 */
	public static int[] rotatePoint(int x1, int y1, int r, int q)
	{
		int[] pts = new int[2];
		int cos = 0;
		int sin = 0;
		// 只支持0到355之间5的倍数的角度，其余取0
		if(q >= 0 && q < 360 && q % 5 == 0)
		{
			cos = cosTable[q / 5];
			sin = sinTable[q / 5];
		}
		pts[0] = x1 + r * cos/100000;
		pts[1] = y1 + r * sin/100000;
		return pts;
	}
//===========================图片及数据读取=========================
	public static final Image loadImage(String path)
	{
        Image img = loadImageData(path);
		return img;
	}
    /**
     * Only the length of sheets is used: files dir0 to dir(n-1) are loaded.
     */
    private static Image[] loadImages(String dir, byte[] sheets)
    {
        Image[] imgs = new Image[sheets.length];
        for(int i = 0; i < imgs.length; i++)
        {
           imgs[i] =  loadImage(new StringBuffer().append(dir).append(i).toString());
        }
        return imgs;
    }
	/**
	 * Unlike loadImages, the byte values in sheets are the file numbers: sheets[1] = {4, 7} with
	 * "/enemy" loads "/enemy4" and "/enemy7".
	 */
	private static Image[][] loadImageGrid(String dir, byte[][] sheets)
	{
		Image[][] imgs = new Image[sheets.length][];
		for(int i = 0; i < imgs.length; i++)
		{
			imgs[i] = new Image[sheets[i].length];
			for(int j = 0; j < imgs[i].length; j++)
			{
                imgs[i][j] =  loadImage(new StringBuffer().append(dir).append(sheets[i][j]).toString());
			}
		}
		return imgs;
	}

    // 把按键码转换成按键位
    public static final int keyToBit(int kc)
    {
        // Digit keys 0 to 9 map to bits 0 to 9, codes -1 to -5 to bits 10 to 14, -6 and -21 to bit
        // 15, -7 and -22 to bit 16, star to bit 17 and pound to bit 18. Any other code gives 0.
        int key = 0;
        switch (kc)
        {
            case -22:
            case -7:
                key = 65536;
                break;
            case -21:
            case -6:
                key = 32768;
                break;
            case -5:
                key = 16384;
                break;
            case -4:
                key = 8192;
                break;
            case -3:
                key = 4096;
                break;
            case -2:
                key = 2048;
                break;
            case -1:
                key = 1024;
                break;
            case Canvas.KEY_POUND:
                key = 262144;
                break;
            case Canvas.KEY_STAR:
                key = 131072;
                break;
            case Canvas.KEY_NUM0:
                key = 1;
                break;
            case Canvas.KEY_NUM1:
                key = 2;
                break;
            case Canvas.KEY_NUM2:
                key = 4;
                break;
            case Canvas.KEY_NUM3:
                key = 8;
                break;
            case Canvas.KEY_NUM4:
                key = 16;
                break;
            case Canvas.KEY_NUM5:
                key = 32;
                break;
            case Canvas.KEY_NUM6:
                key = 64;
                break;
            case Canvas.KEY_NUM7:
                key = 128;
                break;
            case Canvas.KEY_NUM8:
                key = 256;
                break;
            case Canvas.KEY_NUM9:
                key = 512;
                break;
            default:
                break;
        }
        return key;
    }

	/**
	 * Reads "/data/<name>" into a Vector of four arrays in file order. First an int count of tile
	 * shorts, then an int frame count with a short length and shorts for each frame, then a
	 * short-length byte block, then an int count of byte arrays with byte lengths. On an error it
	 * prints the step reached and returns only the sections already read, and callers that ask for
	 * element 3 then fail in elementAt.
	 */
	private static Vector readActorData(String name)
	{
		Vector frms = new Vector();
		short[] tils = null;
		short[][] frames = null;
		byte[] atts = null;
		byte[][] rect = null;
	    int step=0;
		try
		{
			DataInputStream in = new DataInputStream(
									"".getClass().getResourceAsStream(
									        new StringBuffer().append("/data/").append(name).toString()));
		    step = 1;
		    tils = new short[in.readInt()];
		    for(int i = 0; i < tils.length; i++)
		    {
		        tils[i]= in.readShort();
		    }
		    frms.addElement(tils);
		    step = 2;
		    frames = new short[in.readInt()][];
		    for(int i = 0; i < frames.length; i++)
		    {
		    	frames[i] = new short[in.readShort()];
		    	for(int j = 0; j < frames[i].length; j++)
                {
		    		frames[i][j] = in.readShort();
                }
		    }
		    frms.addElement(frames);
		    step = 3;
		    atts = new byte[in.readShort()];
		    in.readFully(atts);
		    frms.addElement(atts);
		    step = 4;
		    rect = new byte[in.readInt()][];
		    for(int i = 0; i < rect.length; i++)
		    {
		    	rect[i] = new byte[in.readByte()];
		        in.readFully(rect[i]);
		    }
		    frms.addElement(rect);
		    step = 5;
		    in.close();
			in = null;
		}
		catch(Exception e)
		{
			System.out.println(new StringBuffer().append("actorDataRead:  ").append(step)
			        .append("    ").append(e).toString());
		}
		return frms;
	}
	/**
	 * Loads <name>0.cl up to <name>(n-1).cl, where n is the length of the sheet table. For each
	 * actor it keeps sections 0, 1 and 3 and drops section 2.
	 */
	private static Vector readActorSet(String name, byte[][] atts)
	{
        Vector tmpd = new Vector();
		short[][][] frames = null;
		byte[][][] atts1 = null;
		short[][] infos = new short[(byte)atts.length][];
		frames = new short[infos.length][][];
		atts1 = new byte[infos.length][][];
		for(int i = 0; i < infos.length; i++)
		{
			tmpd = readActorData(new StringBuffer().append(name).append(i).append(".cl").toString());

            infos[i] = (short[])tmpd.elementAt(0);
			frames[i] = (short[][])tmpd.elementAt(1);
			atts1[i] = (byte[][])tmpd.elementAt(3);
		}		
		tmpd.removeAllElements();
        tmpd.addElement(infos);
        tmpd.addElement(frames);
        tmpd.addElement(atts1);
        return tmpd;
	}
	public static final void loadRoleData(String n)
	{
        Vector tmp = readActorData(n);
        GameResources.roleTiles = (short[])tmp.elementAt(0);
        GameResources.roleFrames = (short[][])tmp.elementAt(1);
        GameResources.roleFlags = (byte[][])tmp.elementAt(3);
	}

    private static void loadMenuData(String n)
    {
        Vector tmpd = readActorData(n);
        GameResources.menuTiles = (short[])tmpd.elementAt(0);
        GameResources.menuFrames = (short[][])tmpd.elementAt(1);
        GameResources.menuFlags = (byte[][])tmpd.elementAt(3);
    }

	/**
	 * Loads the fixed set of wall files wall0.cl to wall12.cl.
	 */
	private static void loadWallData()
	{
		GameResources.wallTiles = new short[13][];
		GameResources.wallFrames = new short[13][][];
		GameResources.wallFlags = new byte[13][][];
		Vector tmpd = null;
        for(int i = 0; i < 13; i++)
		{
			tmpd = readActorData(new StringBuffer().append("wall").append(i).append(".cl").toString());
	    	GameResources.wallTiles[i] = (short[])tmpd.elementAt(0);
		    GameResources.wallFrames[i] = (short[][])tmpd.elementAt(1);
		    GameResources.wallFlags[i] = (byte[][])tmpd.elementAt(3);
		}

	}
	private static void loadAdornData()
	{
		Vector tmpd = null;
		tmpd = readActorData("adorn.cl");
	    GameResources.adornTiles = (short[])tmpd.elementAt(0);
	    GameResources.adornFrames = (short[][])tmpd.elementAt(1);
	    GameResources.adornFlags = (byte[][])tmpd.elementAt(3);
	}
	/**
	 * Both bounds are inclusive: lower 2 and higher 5 gives a remainder 0 to 3 plus 2, that is 2
	 * to 5.
	 */
	public static final int randomInt(int lower, int higher)
	{
		int rri = Math.abs(GameResources.random.nextInt()) % (higher - lower + 1) + lower;
		return rri;
	}
	
	/**
	 * True when the point lies within the 240x320 view grown by 80px on every side, in world
	 * coordinates.
	 */
	public static boolean isNearScreen(int a, int b)
	{
     if(a >= (GameCanvas.cameraX - 80) && a <= (GameCanvas.cameraX + 240 + 80) 
     	&& b >= (GameCanvas.cameraY - 80) && b <= (GameCanvas.cameraY + 320 + 80))
     {
         return true;
     }
	   return false;
	}
	/**
	 * Distance along one axis only.
	 */
	public static int distance(int a, int b)
	{
		return Math.abs(a - b);
	}

	public static final void clearScreen(Graphics g, int drawColor)
	{
		g.setClip(0, 0, 240,  320);
		g.setColor(drawColor);
		g.fillRect(0, 0, 240, 320);
	}
	/**
	 * Cuts into fixed-size pieces by character count; "abcdefg" with size 3 gives "abc", "def",
	 * "g". A string no longer than size comes back as one piece.
	 */
	public static final String[] wrapText(String src, int size)
	{
		String[] strs = null;
		if(src.length() > size)
		{
			int i = 0;
			int len = src.length() / size;
			int num = src.length() % size;
			if(num == 0)
			{
				strs = new String[len];
				for(; i < strs.length; i++)
				{
					strs[i] = src.substring(i * size, (i + 1) * size);
				}
			}
			else
			{
				strs = new String[len + 1];
				for(; i < strs.length - 1; i++)
				{
					strs[i] = src.substring(i * size, (i + 1) * size);
				}
				strs[len] = src.substring(len * size, len * size + num);
			}
		}
		else
		{
			strs = new String[1];
			strs[0] = src;
		}
		return strs;
	}
	/**
	 * Splits on '|' and keeps empty pieces between bars but not a trailing one: "a||b|" gives "a",
	 * "", "b", and an empty string gives an empty array.
	 */
	public static final String[] splitBars(String src)
	{
		String[] dst = null;
		Vector tmp = new Vector();
		int ind = 0;
		for(int i = 0; i < src.length(); i++)
		{
			if(src.charAt(i) == '|')
			{
				tmp.addElement(src.substring(ind, i));
				ind = i + 1;
			}
		}
		if(ind < src.length())
		{
			tmp.addElement(src.substring(ind));
		}
		dst =  new String[tmp.size()];
		tmp.copyInto(dst);
		return dst;
	}
	 // 分块读取整屏像素，做一次模糊和去色后绘制
	 public static void drawBlurred(Image src, Graphics g,  int rW, int rH,int blurLvl, int mode, int alphaLvl,int colr, int sat)
	 {
		        int[] tmp = pixelBuffer;
		        int pixels = pixelBuffer.length/240;
		        int start = 0;
		        int end = 0;
		        // Chunks of 124 rows while more than 125 rows remain: 124, 124, then the last 72
		        // of the 320 rows.
		        while(end == 0) 
                {
		            int rows = 320-start;
		            if (rows > pixels) {
		                rows = pixels-1;
		            } else {
		                end = 1;
		            }

		            int a = rows * 240;
		            src.getRGB(tmp, 0, 240,0, 0 + start, 240, rows);
		            int blurMode = 3;
		            int grayLevel = 1;
		            int blurAlpha = 110;
		            int br = 0;
		            int bb = 0;
		            int brb = 0;
		            int bg = 0;
		            // blurMode is fixed at 3, so both passes run. This pass walks right to left,
		            // blending red-blue and green separately toward a running value weighted
		            // 110/128.
		            if ((blurMode&1) == 1)
		            {
		                for(int i=a-1; i>=0; i--)
		                {
		                    int tp = tmp[i];
		                    int ax = tp & 0xff00ff;
		                    int ay = tp & 0xff00;
		                    brb = ax + ((brb - ax) * blurAlpha >> 7) & 0xff00ff;
		                    bg = ay + ((bg - ay) * blurAlpha >> 7) & 0xff00;
		                    tmp[i] = brb | bg;
		                }
		            }
		            // The second pass walks left to right with a running blend per channel, then
		            // moves each channel 1/128 of the way toward the gray level (r + g + b + 16) /
		            // 4.
		            if ((blurMode&2) == 2)
		            {
		                for (int i=0; i<a; i++)
		                {
		                    int tp = tmp[i];
		                    int ax = tp & 0xff0000;
		                    int ay = tp & 0xff00;
		                    int az = tp & 0xff;

		                    br = ax + ((br - ax) * blurAlpha >> 7);
		                    bg = ay + ((bg - ay) * blurAlpha >> 7);
		                    bb = az + ((bb - az) * blurAlpha >> 7);

		                    int gray = (br>>16) + (bg>>8) + bb + 16 >> 2;

		                    tmp[i] = br + (((gray<<16) - br) * grayLevel >> 7) & 0xff0000
		                            | bg + (((gray<<8) - bg) * grayLevel >> 7) & 0xff00
		                            | bb + ((gray - bb) * grayLevel >> 7);
		                }
		            }
		            g.drawRGB(tmp, 0, 240, 0, 0 + start, 240, rows, false);
		            start += rows;
		        }
	 }
	 /**
	  * Nearest-neighbour resize: each output pixel copies source column j*w/newW and row i*h/newH,
	  * so shrinking 60px to 57px makes column 56 read source column 58.
	  */
	 public static Image scaleImage(Image src, int newW, int newH)
	 {
		 int w = src.getWidth();
		 int h = src.getHeight();
		 int[] dst = new int[newW * newH];
		 int[] tmp = getPixels(src);
		 for(int i = 0; i < newH; i++)
		 {
			 for(int j = 0; j < newW; j++)
			 {
				 dst[j + i * newW] = tmp[(j * w) / newW + (i * h) / newH * w];
			 }
		 }
		return Image.createRGBImage(dst, newW, newH, true);
	 }
	 /**
	  * Overwrites the alpha byte of every pixel in place and returns the same array.
	  */
	 public static int[] setAlpha(int[] src,int alpha)
	 {
		     int i = src.length;
		        while (--i >= 0) 
                {
		            src[i] = alpha << 24 | src[i] & 0x00ffffff;
		        }
		        return src;
	 }
	 public static int[] getPixels(Image src)
	 {
    	 int w=src.getWidth();
    	 int h=src.getHeight();
    	 int[] dst=new int[w*h];
    	 src.getRGB(dst,0,w,0,0,w,h);
		 return dst;
	 }
	 /**
	  * Takes records of five shorts whose first short is a flag, and returns the other four shorts
	  * of each matching record in order. Returns null when no record matches. For example,
	  * {1,a,b,c,d, 2,..., 1,e,f,g,h} with flag 1 gives {{a,b,c,d},{e,f,g,h}}.
	  */
	 public static short[][] filterRecords(short flag, short[] src)
	 {
		 short[][] dst = null;
		 byte idx = 0;
		 byte len = 0;
		 for(int i = 0; i < src.length / 5; i++)
		 {
			 if(src[i * 5] == flag)
			 {
				 len++;
			 }
		 }
		 dst = new short[len][4];
		 for(int i = 0; i < src.length / 5; i++)
		 {
			 if(src[i * 5] == flag)
			 {
			     for(int j = 1; j < dst[idx].length + 1; j++)
			     {
			    	 dst[idx][j - 1] = src[i * 5 + j];
			     }
			     if(idx == dst.length - 1)
			     {
			    	 return dst;
			     }
			     idx++;
			 }
		 }
		 return null;
	 }
	 ////////////////////////////加载自定义图片//////////////////////////////
	 private static Image loadImageData(String lpath)
	 {
        byte[] ls = null;
		byte[] cmp = new byte[8];
		Image img = null;
		try
		{
			// Reads "/data1<path>.cl": 8 header bytes, then the image bytes. The buffer is sized
			// from available() minus 8.
			DataInputStream in = new DataInputStream("".getClass().getResourceAsStream(new StringBuffer().append("/data1").append(lpath).append(".cl").toString()));
			ls = new byte[in.available() - cmp.length];
			in.readFully(cmp);
			in.readFully(ls);
			// 用前8字节还原图片数据的前4字节
			for(int i = 0; i < 4; i++)
			{
				ls[i] = (byte)(cmp[i << 1] << 4 | cmp[(i << 1) + 1]);
			}
			// Returns null when reading fails, and callers store that null as the image.
			img = Image.createImage(ls, 0, ls.length);
			in.close();
			in = null;
		}
		catch(IOException e)
		{
			System.out.println(new StringBuffer().append("imageDataRead: ").append(lpath).append(" ").append(e).toString());
		}
		return img;
	 }
	 /**
	  * Decimal digits, most significant first: 305 gives {3, 0, 5}. A negative number makes
	  * parseInt throw on the minus sign.
	  */
	 public static final byte[] toDigits(long num)
	 {
		 String tmp = String.valueOf(num);
		 byte[] digits = new byte[tmp.length()];
		 for(int i = 0; i < digits.length; i++)
		 {
			 digits[i] = (byte)Integer.parseInt(tmp.substring(i, i+1));
		 }
		 return digits;
	 }
	 public static void drawNumber(Graphics g, Image img, long num, int rX, int rY, int lOffset, int rOffset, int lSpace, int rSpace)
	 {
		 // Digits are 6x8 cells taken from row y = 16 of img, digit d at x = 6d. Three digits
		 // start at ((240 - 18) >> 1) + rX = 111 + rX.
		 byte[] digits = GameResources.toDigits(num);
		 byte len=(byte)digits.length;
		 for(int i = 0; i < digits.length; i++)
		 {
			 GameResources.drawImageClipped(g, img, ((240 - len*6) >> 1) + rX + i * 6, rY, digits[i] * 6, 16, 6, 8);
		 }
	 }
	/**
	 * stageParams[regionIndex] holds 5 shorts per slope: type, start x, start y, end x and end y, in tiles,
	 * shifted by 4 to pixels. Type 0 slopes have y falling as x grows; the other type mirrors
	 * that. The method returns true once the actor has been placed on a slope. It returns false
	 * when no slope covers the actor or its state is not a walking one.
	 */
	public static boolean resolveMapCollision(Actor s,int vx,int vy)
	{
		int mT = 0;
		int sX = 0;
		int sY = 0;
		int tX = 0;
		int tY = 0;
		int i;
		for(i = 0; i < GameCanvas.stageParams[GameCanvas.regionIndex].length / 5; i++)
		{
			mT = GameCanvas.stageParams[GameCanvas.regionIndex][i * 5];
			sX = (short)(GameCanvas.stageParams[GameCanvas.regionIndex][i * 5 + 1] << 4);
			sY = (short)(GameCanvas.stageParams[GameCanvas.regionIndex][i * 5 + 2] << 4);
			tX = (short)(GameCanvas.stageParams[GameCanvas.regionIndex][i * 5 + 3] << 4);
			tY = (short)(GameCanvas.stageParams[GameCanvas.regionIndex][i * 5 + 4] << 4);
			// Skips slopes whose x span, with 5px of slack at the far end, does not hold the
			// actor, and those where posY is not between tY + 4 and sY + 4.
			if(!(mT == 0? (s.posX >= sX && s.posX <= tX + 5) : (s.posX <= sX && s.posX >= tX - 5)) || s.posY > sY + 4 || s.posY < tY + 4)
			{				
				continue;
			}
			// In states 6 and 15 the actor moves freely. Once its x distance from the slope start
			// reaches its height above sY, it lands: sX = 100, sY = 200, posX = 110 and posY = 195
			// give 10 >= 5, so posY becomes 200 - 10 + 4 = 194 and the state becomes 22.
			if(s.state == 6 || s.state == 15)
			{
				s.posY += vy;
				s.posX += vx;
				
				short sx = (short)Math.abs(s.posX - sX);
				
				if(sx >= (short)(sY - s.posY))
				{
					s.posY = sY - sx + 4;
					s.setState(22);				
				}
				return true;
			}			
			// These standing states hold the actor still on the slope and report it as placed.
			if(s == GameCanvas.hero?
					(s.state == 1 || s.state == 22 || s.state == 7 || s.state == 10 || s.state == 0) : (s.state == 0))
			{
			  return true;
			}
			// Any state outside these move lists leaves the loop, so the method returns false.
			if(s == GameCanvas.hero? !(s.state == 2 || s.state == 11 || s.state == 8 || s.state == 3) : !(s.state == 1 || s.state == 3))
			{
				break;
			}
			// The slope rises one pixel per horizontal pixel. Type 0 with vx = 3 and posY = 150
			// gives 147, unless that passes tY + 4 or sY + 4, in which case y is stepped a pixel
			// at a time and stops at the bound.
			s.posX += vx;
			// 斜坡上按水平位移调整高度
			if((mT == 0 ? (s.posY - vx) : (s.posY + vx)) < tY + 4)
			{				
				for(i = 0; i <= Math.abs(vx); i++)
				{
					if(s.posY - 1 <= tY + 4)
					{
						s.posY = tY + 4;
						return true;
					}
					s.posY--;
				}
			}
			else if((mT == 0 ? (s.posY - vx) : (s.posY + vx)) > sY + 4)
			{
				for(i = 0; i <= Math.abs(vx); i++)
				{
					if(s.posY + 1 > sY + 4)
					{
						s.posY = sY + 4;
						return true;
					}
					s.posY++;
				}
			}
			else
			{
				s.posY = mT == 0? (s.posY - vx) : (s.posY + vx);
			}
			return true;
		}
		return false;
	}
	/**
	 * Scans the tile box covering the actor, from x-w/2 to x+w/2 across and from y-h to y-5
	 * down. It goes bottom-right to top-left and returns the first non-zero flag. The box is
	 * clamped to the map, and any exception yields 0.
	 */
	public static byte getTileFlag(int x, int y, int w, int h)
	{
		int  cX = 0;
		int  cY = 0;
		// If tileWidth is 16, x = 40, w = 20, y = 64 and h = 32 cover columns 1 to 3 and rows 2 to
		// 3.
		int  sX1 = (x - (w>>1)) / GameCanvas.tileWidth;
		int  sY1 = (y - h) / GameCanvas.tileWidth;
		int  sX2 = (x + (w>>1)) / GameCanvas.tileWidth;
		int  sY2 = (y - 5) / GameCanvas.tileWidth;
		try
		{
            sX1 = sX1 < 0?0:sX1;
            sX2 = sX2 >= GameCanvas.mapSizes[GameCanvas.regionIndex<<1]?GameCanvas.mapSizes[GameCanvas.regionIndex<<1] - 1:sX2;
            sY1 = sY1 < 0?0:sY1;
            sY2 = sY2 >= GameCanvas.mapSizes[(GameCanvas.regionIndex<<1) + 1]?GameCanvas.mapSizes[(GameCanvas.regionIndex<<1) + 1] - 1:sY2;
	    	for(cY = sY2; cY >= sY1; cY--)
	    	{
               for(cX = sX2; cX >= sX1; cX--)
               {
                   if(tileFlags[cY * GameCanvas.mapSizes[GameCanvas.regionIndex<<1] + cX] != 0)
                       return tileFlags[cY * GameCanvas.mapSizes[GameCanvas.regionIndex<<1] + cX];
               }
            }
	    	return (byte)0;
		}
		catch(Exception e)
		{
			 return (byte)0;
		}
	}
	public static boolean resolveActorCollision(Actor a1, Actor a2)
	{
		// a2 is pushed to just outside a1 on its own side: a1 at x 100 width 20 and a2 at x 95
		// width 10 put a2 at 100 - 10 - 5 = 85.
		if(GameCanvas.actorsOverlap(a1, a2))
		{
			a2.startX = a2.posX;
			a2.posX = (a2.posX < a1.posX) ? (a1.posX - (a1.width >> 1) - (a2.width >> 1)) : (a1.posX + (a1.width >> 1) + (a2.width >> 1));
            // If the tile at a2's leading edge is not empty or a2 is touching something, a2 goes
            // back to where it started and a1 is pushed away from it instead.
            if(GameResources.getTileAt(((a2.posX < a1.posX) ? (a2.posX - (a2.width >> 1)) : (a2.posX + (a2.width >> 1))), a2.posY - 5) == 0
            		&& GameCanvas.findTouchingType(a2) == -1)			                        
			{
				a2.posX = (a2.posX < a1.posX) ? (a1.posX - (a1.width >> 1) - (a2.width >> 1)) : (a1.posX + (a1.width >> 1) + (a2.width >> 1));
			}
			else
			{
				a2.posX = a2.startX;
				a1.posX = (a2.posX < a1.posX) ? (a2.posX + (a2.width >> 1) + (a1.width >> 1)) : (a2.posX - (a2.width >> 1) - (a1.width >> 1));
			}
			return true;
		}
		return false;
	}
	/**
	 * Pixel coordinates become 16px tile coordinates by shifting right by 4; points outside the
	 * map give 0.
	 */
	public static byte getTileAt(int sx, int sy)
	{
        try
        {
            if (sx >= GameCanvas.mapWidth || sx < 0 || sy >= GameCanvas.mapHeight || sy < 0)
            {
                return 0;
            }
            return tileFlags[(sy >> 4) * GameCanvas.mapSizes[GameCanvas.regionIndex<<1] + (sx >> 4)];
        } 
        catch (Exception e)
        {
        	e.printStackTrace();
            return 0;
        }
    }
	/**
	 * Only pixels with non-zero alpha get the new alpha, so fully transparent pixels stay
	 * transparent.
	 */
	private static Image tintImage(Image src, int alpha)
	{
		int w = src.getWidth();
		int h = src.getHeight();
		int tmp = 0;
		int[] img = getPixels(src);
		for(int i = 0; i < img.length; i++)
		{
			tmp = img[i] & 0xff000000;
			tmp >>>= 24;
			if(tmp != 0)
			{
				img[i] = img[i] & 0x00ffffff;
				img[i] |= alpha << 24;
			}
		}
		return Image.createRGBImage(img, w, h, true);
	}
	/**
	 * Steps s toward t by sx across and sy down or up without overshooting. The vertical target is
	 * t's middle, posY minus half its height.
	 */
	public static void moveTowards(Actor s, Actor t, int sx, int sy)
	{
		if(s.posX < t.posX)
		{
			s.posX += sx;
			if(s.posX > t.posX)
			{
				s.posX = t.posX;
			}
		}
		if(s.posX > t.posX)
		{
			s.posX -= sx;
			if(s.posX < t.posX)
			{
				s.posX = t.posX;
			}
		}
		if(s.posY < t.posY - (t.height >> 1))
		{
			s.posY += sy;
			if(s.posY > t.posY - (t.height >> 1))
			{
				s.posY = t.posY - (t.height >> 1);
			}
		}
		if(s.posY > t.posY - (t.height >> 1))
		{
			s.posY -= sy;
			if(s.posY < t.posY - (t.height >> 1))
			{
				s.posY = t.posY - (t.height >> 1);
			}
		}
	}
	/**
	 * Bounding-box test first, then each segment must straddle the other's line. The >= 0 checks
	 * count touching endpoints and collinear overlap as intersecting.
	 */
	public static boolean segmentsIntersect(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4)
	{
		if (max(x1,x2)>=min(x3,x4) &&
			max(x3,x4)>=min(x1,x2) &&
			max(y1,y2)>=min(y3,y4) &&
			max(y3,y4)>=min(y1,y2) &&
			cross(x3,y3,x1,y1,x2,y2) * cross(x1,y1,x4,y4,x2,y2) >= 0 &&
			cross(x1,y1,x3,y3,x4,y4) * cross(x3,y3,x2,y2,x4,y4) >= 0)
		{
			return true;
		}
		return false;
	}
	private static int max(int a,int b)
	{
		return	a	>	b	?	a	:	b;
	}
	private static int min(int a,int b)
	{
		return	a	<	b	?	a	:	b;
	}
	/**
	 * The z part of (p1 - p0) x (p2 - p0); its sign tells on which side of the line p0-p2 point p1
	 * lies.
	 */
	private static int cross(int p1_x,int p1_y,int p2_x,int p2_y,int p0_x,int p0_y)
	{
		return (p1_x-p0_x) *(p2_y-p0_y) -(p2_x-p0_x) *(p1_y-p0_y);
	}

	/**
	 * Fills the screen inset by 3px on each side, from (3, 3) to (237, 317), and resets the clip
	 * to the full screen.
	 */
	public static final void fillInsetRect(Graphics g, int x, int y, int w, int h, int color)
	{
		g.setClip(0, 0, 240, 320);
		g.setColor(color);
		g.fillRect(3, 3, 240 - 6, 320 - 6);
	}
	/**
	 * MIDP drawRect covers w + 1 by h + 1 pixels, so the outline extends one pixel past w and h.
	 */
	public static final void drawOutline(Graphics g, int x, int y, int w, int h, int color)
	{
		g.setClip(0, 0, 240, 320);
		g.setColor(color);
		g.drawRect(x, y, w, h);
	}
}
