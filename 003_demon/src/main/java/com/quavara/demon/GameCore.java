/*
 * Shared static state and helpers for the game. It loads assets from packed resource files, and a
 * loader thread fills the per-scene actor tables and sprite sheets while advancing a progress
 * counter. setScene switches screens, freeing and loading UI assets as it goes. The drawing
 * helpers render sprites from part lists with flip transforms, and the map helpers answer tile and
 * slope collision queries against GameScreen's map and script tables. The loader task is chosen by
 * runState, which must be set before setScene(4) starts the thread. Tile queries need loadMapData
 * to have run for the current sceneId.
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

public final class GameCore implements GameData, Runnable
{
    public static byte stateFlag = 0;

    /**
     * Three role sprite sheets loaded as /role0 to /role2 by the level loader; a part's sprite
     * index in rolePartPos selects one.
     */
    private static Image[] roleImages = new Image[3];
    /**
     * Per-type image tables. The outer index is an actor type slot (9 enemy, 37 trap, 10 effect, 6
     * bullet slots) and the inner array holds that type's sheets; slots the scene does not list
     * stay null.
     */
    public static Image[][] enemyImages;
    public static Image[][] effectImages;
    public static Image[][] trapImages;
    public static Image[][] bulletImages;
    public static Image mapImage;
    /**
     * Map image width in 16-pixel tiles, so a 320-pixel wide image gives 20.
     */
    public static short mapWidthTiles;

    /**
     * Slot 0 holds the current screen's background or panel image and slot 1 the logo sheet;
     * setScene replaces them per screen.
     */
    public static Image[] uiImages = new Image[2];
    /** Loading progress, capped at 136; {@code -1} before the first load. */
    public static short loadProgress = -1;
    public static boolean loadFinished;
    public static boolean menuLoaded;
    private static Thread loaderThread;

    /**
     * One entry per map cell in row-major order, with a row as wide as sceneSizes[sceneId * 2];
     * filled by loadMapData.
     */
    public static short[] tileIndex;
    private static byte[] tileFlags;

    public static Image sharedImage;
    /**
     * Loaded during class initialization through loadCompressedImage, so these are null if their
     * resources cannot be read.
     */
    public static Image injureNumImage = loadImage("/injureNum");
    public static Image roleHeadImage = loadImage("/roleHead");

    /**
     * Logo part data from logo.cl: element 0 of the file (clip rectangles, four shorts each),
     * element 1 (per-frame part lists) and element 3 (byte tables).
     */
    static short[] logoParts;
    static short[][] logoPartPos;
    static byte[][] logoPartExtra;

    private static short[] roleParts;
    private static short[][] rolePartPos;
    static byte[][] rolePartExtra;

    /**
     * Filled by readActorSet for the current scene, indexed by type slot like the image tables;
     * Data holds clip rectangles, Frames the per-frame part lists, Flags the byte tables.
     */
    public static short[][] enemyData;
    public static short[][][] enemyFrames;
    public static byte[][][] enemyFlags;
    public static short[][] effectData;
    public static short[][][] effectFrames;
    public static byte[][][] effectFlags;
    public static short[][] bulletData;
    public static short[][][] bulletFrames;
    public static byte[][][] bulletFlags;
    public static short[][] trapData;
    public static short[][][] trapFrames;
    public static byte[][][] trapFlags;

    public static Image bossImage;

    /**
     * Task for the loader thread started from {@link #setScene(byte)}.
     * 0 marks loading as finished, 1 loads the level's actor data and images.
     */
    public static byte runState = 0;

    /**
     * Off-screen buffers at full screen size (176 by 208) and at half width (88 by 208).
     */
    public static Image bufferImage;
    public static Graphics bufferGraphics;
    public static Image halfBufferImage;
    public static Graphics halfBufferGraphics;

    private static Random random = new Random();
    private static RecordStore recordStore;

    public static final void initBuffers()
    {
        // Each buffer is created once; later calls keep the existing images.
        if (bufferImage == null)
        {
            bufferImage = Image.createImage(176, 208);
            bufferGraphics = bufferImage.getGraphics();
        }
        if (halfBufferImage == null)
        {
            halfBufferImage = Image.createImage(88, 208);
            halfBufferGraphics = halfBufferImage.getGraphics();
        }
    }

    public static final void releaseResources()
    {
        // Clears each inner image slot before dropping the table, then collects garbage once the
        // images are gone and again after the data tables, so the next level loads into freed
        // memory.
        if (enemyImages != null)
        {
            for (int i = 0; i < enemyImages.length; i++)
            {
                if (enemyImages[i] != null)
                {
                    for (int j = 0; j < enemyImages[i].length; j++)
                    {
                        enemyImages[i][j] = null;
                    }
                }
            }
        }
        enemyImages = null;
        if (effectImages != null)
        {
            for (int i = 0; i < effectImages.length; i++)
            {
                if (effectImages[i] != null)
                {
                    for (int j = 0; j < effectImages[i].length; j++)
                    {
                        effectImages[i][j] = null;
                    }
                }
            }
        }
        effectImages = null;
        if (trapImages != null)
        {
            for (int i = 0; i < trapImages.length; i++)
            {
                if (trapImages[i] != null)
                {
                    for (int j = 0; j < trapImages[i].length; j++)
                    {
                        trapImages[i][j] = null;
                    }
                }
            }
        }
        trapImages = null;

        if (bulletImages != null)
        {
            for (int i = 0; i < bulletImages.length; i++)
            {
                if (bulletImages[i] != null)
                {
                    for (int j = 0; j < bulletImages[i].length; j++)
                    {
                        bulletImages[i][j] = null;
                    }
                }
            }
        }
        bulletImages = null;

        for (int i = 0; i < uiImages.length; i++)
        {
            uiImages[i] = null;
        }
        for (int i = 0; i < roleImages.length; i++)
        {
            roleImages[i] = null;
        }
        mapImage = null;

        for (int i = 0; i < uiImages.length; i++)
        {
            uiImages[i] = null;
        }
        for (int i = 0; i < roleImages.length; i++)
        {
            roleImages[i] = null;
        }
        bossImage = null;

        System.gc();

        enemyData = null;
        enemyFrames = null;
        enemyFlags = null;

        effectData = null;
        effectFrames = null;
        effectFlags = null;

        bulletData = null;
        bulletFrames = null;
        bulletFlags = null;

        trapData = null;
        trapFrames = null;
        trapFlags = null;

        logoParts = null;
        logoPartPos = null;
        logoPartExtra = null;

        roleParts = null;
        rolePartPos = null;
        rolePartExtra = null;

        tileIndex = null;
        tileFlags = null;

        // Also drops GameScreen's menu, tile and actor tables, which the level loader rebuilds
        // through GameScreen.loadScene.
        GameScreen.menuItems = null;
        GameScreen.tileFlags = null;
        GameScreen.objects = null;
        GameScreen.actors = null;

        System.gc();
    }

    /**
     * Runs on the loader thread started by setScene(4). Case 0 only flags loading as done; case 1
     * rebuilds every table for GameScreen.sceneId. Any exception ends the load where it occurred,
     * after printing its trace.
     */
    public final void run()
    {
        try
        {
            switch (runState)
            {
            case 0:
                loadFinished = true;
                break;
            case 1: {
                releaseResources();
                // Progress grows by 0 to 20 at random, then by 125 in fixed steps, so it ends
                // between 125 and 145 and is capped at 136.
                addLoadProgress(randomRange(0, 20));
                Vector fileData = readActorData("role1.cl");
                roleParts = (short[]) fileData.elementAt(0);
                rolePartPos = (short[][]) fileData.elementAt(1);
                // Element 2 of the file, the packed byte block, is not kept.
                rolePartExtra = (byte[][]) fileData.elementAt(3);
                fileData.removeAllElements();

                addLoadProgress(20);
                for (int i = 0; i < roleImages.length; i++)
                {
                    roleImages[i] = loadImage("/role" + i);
                }
                // Each actor kind uses its own per-scene config table from GameData, whose rows
                // start with a type slot; the count is the size of that kind's slot range.
                fileData = readActorSet("enemy", animationFrames[GameScreen.sceneId], 9);
                enemyData = (short[][]) fileData.elementAt(0);
                enemyFrames = (short[][][]) fileData.elementAt(1);
                enemyFlags = (byte[][][]) fileData.elementAt(2);
                fileData.removeAllElements();

                fileData = readActorSet("trap", hitBoxes[GameScreen.sceneId], 37);
                trapData = (short[][]) fileData.elementAt(0);
                trapFrames = (short[][][]) fileData.elementAt(1);
                trapFlags = (byte[][][]) fileData.elementAt(2);
                fileData.removeAllElements();

                fileData = readActorSet("effect", moveFrames[GameScreen.sceneId], 10);
                effectData = (short[][]) fileData.elementAt(0);
                effectFrames = (short[][][]) fileData.elementAt(1);
                effectFlags = (byte[][][]) fileData.elementAt(2);
                fileData.removeAllElements();

                fileData = readActorSet("bullet", attackBoxes[GameScreen.sceneId], 6);
                bulletData = (short[][]) fileData.elementAt(0);
                bulletFrames = (short[][][]) fileData.elementAt(1);
                bulletFlags = (byte[][][]) fileData.elementAt(2);
                fileData.removeAllElements();

                addLoadProgress(20);
                // Scene 22 is the only scene that also loads a boss sheet.
                switch (GameScreen.sceneId)
                {
                case 22:
                    bossImage = loadImage("/boss1");
                    break;
                }
                enemyImages = loadImageSet(GameScreen.sceneId, "/enemy", animationFrames, 9);
                addLoadProgress(10);
                trapImages = loadImageSet(GameScreen.sceneId, "/trap", hitBoxes, 37);

                addLoadProgress(10);
                effectImages = loadImageSet(GameScreen.sceneId, "/effect", moveFrames, 10);

                addLoadProgress(10);
                bulletImages = loadImageSet(GameScreen.sceneId, "/bullet", attackBoxes, 6);
                addLoadProgress(20);

                addLoadProgress(20);
                int imageId;
                // Scenes 0 to 23 use map0, 24 to 35 use map1, and all others use map2.
                if (GameScreen.sceneId >= 0 && GameScreen.sceneId <= 23)
                {
                    imageId = 0;
                }
                else if (GameScreen.sceneId >= 24 && GameScreen.sceneId <= 35)
                {
                    imageId = 1;
                }
                else
                {
                    imageId = 2;
                }
                mapImage = loadImage("/map" + imageId);
                addLoadProgress(5);
                mapWidthTiles = (short) (mapImage.getWidth() >> 4);
                addLoadProgress(5);
                // Runs last, after every table and image for the scene is in place.
                GameScreen.loadScene();
                addLoadProgress(5);
                break;
            }
            default:
                break;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Only the upper bound is clamped: 130 plus 20 gives 136.
     */
    public static void addLoadProgress(int step)
    {
        loadProgress += step;
        if (loadProgress >= 136)
        {
            loadProgress = 136;
        }
    }

    /**
     * Reads /data/map<sceneId>.cl, which holds a short cell count followed by one packed short per
     * cell.
     */
    public static final void loadMapData()
    {
        try
        {
            DataInputStream dis = new DataInputStream("".getClass().getResourceAsStream(
                "/data/map" + GameScreen.sceneId + ".cl"));
            int offset = 0;
            short length = dis.readShort();
            tileIndex = null;
            tileFlags = null;
            tileIndex = new short[length];
            tileFlags = new byte[length];

            // Low 12 bits hold the tile index, the top 4 bits its flags.
            for (int i = 0; i < tileIndex.length; i++)
            {
                // Bits 0 to 11 give the index and bits 12 to 15 the flags, so 0x3005 gives index 5
                // and flag 3. The shift is arithmetic, so a word with its top bit set gives a
                // negative flag: 0x8001 gives flag -8.
                short packed = dis.readShort();
                tileIndex[i] = (short) (packed & 4095);
                tileFlags[i] = (byte) (packed >> 12);
            }
            dis.close();
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }

        // sceneSizes holds width and height in tiles as pairs; times 16 gives pixels, so 40 tiles
        // become 640. These are set even when the file read fails.
        GameScreen.mapWidth = (short) (GameScreen.sceneSizes[GameScreen.sceneId << 1] << 4);
        GameScreen.mapHeight = (short) (GameScreen.sceneSizes[(GameScreen.sceneId << 1) + 1] << 4);
    }

    public static final void setScene(byte targetState)
    {
        // Free the assets of the screen being left.
        switch (GameScreen.dialogState = GameScreen.screenState)
        {
        case 1:
        case 2:
        case 3:
        case 7:
        case 11:
        case 15:
        case 17:
        case 20:
        case 21:
            for (int i = 0; i < uiImages.length; i++)
            {
                uiImages[i] = null;
            }
            logoParts = null;
            logoPartPos = null;
            logoPartExtra = null;
            break;
        }
        System.gc();
        GameScreen.screenState = targetState;
        switch (targetState)
        {
        case 1: {
            Vector fileData = readActorData("logo.cl");
            logoParts = (short[]) fileData.elementAt(0);
            logoPartPos = (short[][]) fileData.elementAt(1);
            logoPartExtra = (byte[][]) fileData.elementAt(3);
            fileData.removeAllElements();
            uiImages[1] = loadImage("/logo");
            break;
        }
        case 2:
            break;
        // The main menu has four labels; with a save it resets and loads that save and has five
        // labels; with maxChapter above 1 it always ends with the six-label list.
        case 3:
            menuLoaded = false;
            GameScreen.menuSel = 0;
            uiImages[0] = null;
            uiImages[0] = loadImage("/menuBack");
            GameScreen.menuItems = null;
            GameScreen.menuItems = new String[] { "新游戏", "帮助", "关于", "退出" };
            if (GameScreen.hasSave())
            {
                GameScreen.resetGame();
                GameScreen.loadGame();
                GameScreen.menuItems = null;
                GameScreen.menuItems = new String[] { "新游戏", "继续", "帮助", "关于", "退出" };
            }
            if (GameScreen.maxChapter > 1)
            {
                GameScreen.menuItems = null;
                GameScreen.menuItems = new String[] { "新游戏", "继续", "关卡选择", "帮助", "关于",
                    "退出" };
            }
            break;
        case 4:
            // Progress restarts at 0 and a fresh GameCore runs on a new thread; runState must
            // already select the task, since run reads it there.
            loadProgress = 0;
            loaderThread = new Thread(new GameCore());
            loaderThread.start();
            break;
        case 5:
            uiImages[0] = loadImage("/roleBlood");
            break;
        case 10:
            break;
        case 11:
        case 20:
            break;
        case 12:
            break;
        case 15:
            break;
        case 16:
            GameScreen.menuSel = 0;
            GameScreen.menuItems = null;
            GameScreen.menuItems = new String[] { "进入商城", "继续游戏", "帮助", "关于", "返回主菜单" };
            break;
        case 17:
            uiImages[0] = null;
            uiImages[0] = loadImage("/riseUI");
            break;
        case 18:
            break;
        case 21:
            break;
        case 22:
            // Maps the chosen chapter to its first scene; any other chapterSel keeps the current
            // sceneId.
            switch (GameScreen.chapterSel)
            {
            case 1:
                GameScreen.sceneId = 0;
                break;
            case 2:
                GameScreen.sceneId = 9;
                break;
            case 3:
                GameScreen.sceneId = 24;
                break;
            case 4:
                GameScreen.sceneId = 35;
                break;
            case 5:
                GameScreen.sceneId = 36;
                break;
            case 6:
                GameScreen.sceneId = 44;
                break;
            }
            // The recursive call records 22 as dialogState and switches to 23, which loads
            // nothing.
            setScene((byte) 23);
            GameScreen.shopItemIndex = (byte) randomRange(0, tipTexts.length - 1);
            break;
        case 23:
            break;
        case 24:
            // Reloads only the map tiles for scene 0 and moves the player up 16 and left 100
            // pixels; images and actor tables are not reloaded.
            GameScreen.sceneId = 0;
            GameScreen.player.y -= 16;
            GameScreen.player.x -= 100;
            loadMapData();
            break;
        case 30:
            try
            {
                // Loaded as a plain PNG, not through the packed image loader.
                uiImages[0] = Image.createImage("/data1/3Guu.png");
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
            }
            break;
        }
    }

    /**
     * Switches screens without freeing or loading anything, unlike setScene.
     */
    public static final void changeScene(byte nextState)
    {
        GameScreen.dialogState = GameScreen.screenState;
        GameScreen.screenState = nextState;
    }

    /**
     * Edges are inclusive, so rectangles that only touch count: a at x 0 with width 10 overlaps b
     * at x 10.
     */
    public static boolean rectOverlap(int ax, int ay, int aw, int ah,
        int bx, int by, int bw, int bh)
    {
        return by + bh >= ay && by <= ay + ah && bx + bw >= ax && bx <= ax + aw;
    }

    /**
     * Clips to an sw by sh window at (x, y) and shifts the sheet so its (sx, sy) cell lands there.
     * The clip stays set afterwards.
     */
    public static final void drawClippedImage(Graphics g, Image sprite, int x, int y,
        int sx, int sy, int sw, int sh)
    {
        g.setClip(x, y, sw, sh);
        g.drawImage(sprite, x - sx, y - sy, Graphics.TOP | Graphics.LEFT);
    }

    public static final void drawRegionFrame(Graphics g, Image sprite, int x, int y,
        int sx, int sy, int sw, int sh, int flipDir)
    {
        // Draws a 35 by 32 cell from row 0 at column sx, mirrored (transform 2), at (x, 4); the
        // clip stays set.
        g.setClip(x, 4, 35, 32);
        g.drawRegion(sprite, sx, 0, 35, 32, 2, x, 4, Graphics.TOP | Graphics.LEFT);
    }

    public static final void fillRectColor(Graphics g, int x, int y, int w, int h, int color)
    {
        // The clip is reset to the full screen first, because the sprite helpers leave a small
        // clip behind.
        g.setClip(0, 0, 176, 208);
        g.setColor(color);
        g.fillRect(x, y, w, h);
    }

    public static final void drawRectColor(Graphics g, int x, int y, int w, int h, int color)
    {
        g.setClip(0, 0, 176, 208);
        g.setColor(color);
        g.drawRect(x, y, w, h);
    }

    public static final void fillBar(Graphics g, int color, int left, int y, int width, int height)
    {
        g.setColor(color);
        // Clip and fill both start at x 71 with a fixed height of 9.
        g.setClip(71, y, width, 9);
        g.fillRect(71, y, width, 9);
    }

    public static final void drawFrameBorder(Graphics g, int color, int x, int y, int w, int h)
    {
        g.setColor(color);
        // The clip is one pixel larger on each side, because drawRect's outline covers w + 1 by h
        // + 1 pixels.
        g.setClip(x - 1, y - 1, w + 2, h + 2);
        g.drawRect(x, y, w, h);
    }

    /**
     * frameData[objectType] holds four shorts per part: sheet index, packed word (clip record << 3
     * | transform), x offset and y offset. A packed word of 26 gives transform 2 and record 3,
     * which reads imageData[12..15] as x, y, w and h.
     */
    public static final void drawObjectSprites(Graphics g, int objectType, int x, int y,
        int flipDir, short[][] frameData, short[] imageData, Image[] sprites)
    {
        int stage = 0;
        short spriteIndex = -1;
        int posX = 0;
        if (objectType < 0)
        {
            return;
        }

        try
        {
            int renderY = y - GameScreen.cameraY;
            int renderX = x - GameScreen.cameraX;
            // stage records how far a part got, for the log line if it throws; an exception skips
            // the remaining parts.
            stage = 1;
            for (int i = 0; i < frameData[objectType].length >> 2; i++)
            {
                stage = 2;
                int transform = frameData[objectType][(i << 2) + 1] & 7;
                stage = 3;
                spriteIndex = frameData[objectType][i << 2];
                stage = 4;
                int imgIdx = frameData[objectType][(i << 2) + 1] >> 3 << 2;
                stage = 5;
                short clipX = imageData[imgIdx];
                stage = 6;
                short clipY = imageData[imgIdx + 1];
                stage = 7;
                short clipW = imageData[imgIdx + 2];
                stage = 8;
                short clipH = imageData[imgIdx + 3];

                stage = 9;
                int y1 = renderY + frameData[objectType][3 + (i << 2)];
                stage = 10;
                // When flipped, the part is mirrored about the anchor: with renderX 100, offset 10
                // and width 20 it lands at 110 normally and at 70 flipped.
                int x1 = flipDir == 1 ? renderX - clipW
                    - frameData[objectType][2 + (i << 2)]
                    : renderX + frameData[objectType][2 + (i << 2)];
                stage = 11;
                // Parts wholly outside the 176 by 208 screen are skipped.
                if (x1 < -clipW || x1 > 176 || y1 < -clipH || y1 > 208)
                {
                    continue;
                }
                GameCore.drawFlippedRegion(g, sprites[spriteIndex], flipDir, x1, y1, clipX, clipY,
                    clipW, clipH, transform);
            }
        }
        catch (Exception ex)
        {
            System.out.println("drawObject: " + ex + "  " + "  " + spriteIndex + "  " + stage);
        }
    }

    /**
     * Uses the same four-short part layout as drawObjectSprites, but on the role tables loaded by
     * the level loader, with no culling or exception handling.
     */
    public static final void drawActorParts(Graphics g, int boneType, int x, int y,
        byte flipDir)
    {
        int posX = 0;
        if (boneType < 0)
        {
            return;
        }

        int renderY = y - GameScreen.cameraY;
        int renderX = x - GameScreen.cameraX;

        for (int i = 0; i < rolePartPos[boneType].length >> 2; i++)
        {
            int transform = rolePartPos[boneType][(i << 2) + 1] & 7;
            short spriteIndex = rolePartPos[boneType][i << 2];
            int imgIdx = rolePartPos[boneType][(i << 2) + 1] >> 3 << 2;
            short clipX = roleParts[imgIdx];
            short clipY = roleParts[imgIdx + 1];
            short clipW = roleParts[imgIdx + 2];
            short clipH = roleParts[imgIdx + 3];

            int y1 = renderY + rolePartPos[boneType][3 + (i << 2)];
            int x1 = flipDir == 1 ? renderX - clipW
                - rolePartPos[boneType][2 + (i << 2)]
                : renderX + rolePartPos[boneType][2 + (i << 2)];
            drawFlippedRegion(g, roleImages[spriteIndex], flipDir, x1, y1, clipX, clipY, clipW,
                clipH, transform);
        }
    }

    /**
     * Converts a stored part transform into a MIDP drawRegion transform. Only stored values 0, 4
     * and 5 change with flipDir: 0 becomes 2 (mirror) when flipped, 4 gives 0 or 2, and 5 gives 3
     * or 1. Values 1 to 3 map to 5, 3 and 6, and other values pass through.
     */
    private static void drawFlippedRegion(Graphics g, Image sprite, int flipDir, int x, int y, int sx, int sy,
        int sw, int sh, int transform)
    {
        switch (transform)
        {
        case 0:
            transform = flipDir == 1 ? 2 : transform;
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
            transform = flipDir == 1 ? 0 : 2;
            break;
        case 5:
            transform = flipDir == 1 ? 3 : 1;
            break;
        }
        g.setClip(x, y, sw, sh);
        // An untransformed part is drawn as the whole sheet, offset under the clip, which shows
        // the same pixels as the region.
        if (transform == 0)
        {
            g.drawImage(sprite, x - sx, y - sy, Graphics.TOP | Graphics.LEFT);
        }
        else
        {
            g.drawRegion(sprite, sx, sy, sw, sh, transform, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Every sheet goes through the packed loader, so a failed read returns null.
     */
    public static final Image loadImage(String name)
    {
        return loadCompressedImage(name);
    }

    private static Image[][] loadImageSet(int sceneId, String prefix, byte[][][] names, int count)
    {
        Image[][] group = new Image[count][];
        // Each row of names[sceneId] has a slot number first and then image name suffixes. A row
        // {3, 5, 7} with "/enemy" loads /enemy5 and /enemy7 into slot 3; unlisted slots stay null.
        for (int i = 0; i < names[sceneId].length; i++)
        {
            for (int j = 0; j < group.length; j++)
            {
                if (j == names[sceneId][i][0])
                {
                    group[j] = new Image[names[sceneId][i].length - 1];
                    for (int k = 1; k < names[sceneId][i].length; k++)
                    {
                        group[j][k - 1] = loadImage(prefix + names[sceneId][i][k]);
                    }
                }
            }
        }
        return group;
    }

    public static final int keyToMask(int keyCode)
    {
        // Each known key maps to its own single bit, so masks can be OR-ed into one state word;
        // -22 and -7 share a bit, and any other key gives 0.
        int action = 0;
        switch (keyCode)
        {
        case -22:
        case -7:
            action = 65536;
            break;
        case -21:
            action = 32768;
            break;
        case -20:
            action = 16384;
            break;
        case -6:
            action = 2048;
            break;
        case -5:
            action = 8192;
            break;
        case -2:
            action = 4096;
            break;
        case -1:
            action = 1024;
            break;
        case Canvas.KEY_POUND:
            action = 262144;
            break;
        case Canvas.KEY_STAR:
            action = 131072;
            break;
        case Canvas.KEY_NUM0:
            action = 1;
            break;
        case Canvas.KEY_NUM1:
            action = 2;
            break;
        case Canvas.KEY_NUM2:
            action = 4;
            break;
        case Canvas.KEY_NUM3:
            action = 8;
            break;
        case Canvas.KEY_NUM4:
            action = 16;
            break;
        case Canvas.KEY_NUM5:
            action = 32;
            break;
        case Canvas.KEY_NUM6:
            action = 64;
            break;
        case Canvas.KEY_NUM7:
            action = 128;
            break;
        case Canvas.KEY_NUM8:
            action = 256;
            break;
        case Canvas.KEY_NUM9:
            action = 512;
            break;
        }
        return action;
    }

    /**
     * Reads four sections from /data/<scriptName>. The Vector holds one element per section. On
     * failure it holds only the sections read so far, so a caller's elementAt can throw.
     */
    private static Vector readActorData(String scriptName)
    {
        int stage = 0;
        Vector attackRecords = new Vector();

        try
        {
            DataInputStream dis = new DataInputStream("".getClass().getResourceAsStream(
                "/data/" + scriptName));
            stage = 1;
            // Section 0 is an int count followed by that many shorts.
            int nameLength = dis.readInt();
            short[] fileNames = new short[nameLength];
            for (int i = 0; i < nameLength; i++)
            {
                fileNames[i] = dis.readShort();
            }

            stage = 11;
            attackRecords.addElement(fileNames);
            stage = 2;
            // Section 1 is an int count of groups, each a short length followed by that many
            // shorts.
            int animationLength = dis.readInt();
            short[][] triggerData = new short[animationLength][];
            for (int i = 0; i < animationLength; i++)
            {
                short triggerCount = dis.readShort();
                triggerData[i] = new short[triggerCount];
                for (int j = 0; j < triggerCount; j++)
                {
                    triggerData[i][j] = dis.readShort();
                }
            }
            attackRecords.addElement(triggerData);

            stage = 3;
            // Section 2 is a short byte count followed by raw bytes.
            short packedActorLength = dis.readShort();
            byte[] packedActorData = new byte[packedActorLength];
            dis.readFully(packedActorData);
            attackRecords.addElement(packedActorData);

            stage = 4;
            // Section 3 is an int count of groups, each a byte length followed by that many bytes;
            // a negative length throws.
            int actorLength = dis.readInt();
            byte[][] actorData = new byte[actorLength][];
            for (int i = 0; i < actorLength; i++)
            {
                byte subLength = dis.readByte();
                actorData[i] = new byte[subLength];
                dis.readFully(actorData[i]);
            }
            attackRecords.addElement(actorData);

            stage = 5;
            dis.close();
        }
        catch (Exception ex)
        {
            System.out.println("actorDataRead:  " + stage + "    " + ex + " " + scriptName);
        }
        return attackRecords;
    }

    /**
     * Loads <prefix><slot>.cl for every slot that appears first in a sceneConfig row. It returns
     * three arrays sized count, holding file sections 0, 1 and 3 in that order. A slot listed
     * twice is read twice, and unlisted slots stay null.
     */
    private static Vector readActorSet(String prefix, byte[][] sceneConfig, int count)
    {
        Vector attackRecords = new Vector();
        short[][] actorNames = new short[count][];
        short[][][] vectorPositions = new short[count][][];
        byte[][][] vectorFlags = new byte[count][][];

        for (int i = 0; i < count; i++)
        {
            for (int j = 0; j < sceneConfig.length; j++)
            {
                if (i == sceneConfig[j][0])
                {
                    attackRecords = readActorData(prefix + i + ".cl");
                    actorNames[i] = (short[]) attackRecords.elementAt(0);
                    vectorPositions[i] = (short[][]) attackRecords.elementAt(1);
                    vectorFlags[i] = (byte[][]) attackRecords.elementAt(3);
                }
            }
        }

        attackRecords.removeAllElements();
        attackRecords.addElement(actorNames);
        attackRecords.addElement(vectorPositions);
        attackRecords.addElement(vectorFlags);
        return attackRecords;
    }

    public static final int randomRange(int min, int max)
    {
        // Both ends are inclusive: (0, 20) yields 0 to 20.
        return Math.abs(random.nextInt()) % (max - min + 1) + min;
    }

    public static boolean inViewRange(int x, int y)
    {
        // True within an 80-pixel margin around the camera window, bounds included.
        return x >= GameScreen.cameraX - 80
            && x <= GameScreen.cameraX + 176 + 80
            && y >= GameScreen.cameraY - 80
            && y <= GameScreen.cameraY + 208 + 80;
    }

    public static int absDiff(int a, int b)
    {
        return Math.abs(a - b);
    }

    public static final void fillScreen(Graphics g, int color)
    {
        g.setClip(0, 0, 176, 208);
        g.setColor(color);
        g.fillRect(0, 0, 176, 208);
    }

    /**
     * Cuts the input into chunks of bandSize characters. Length 25 with band 10 gives 10, 10 and 5
     * characters, length 20 gives two chunks, and an input no longer than the band comes back as a
     * single element.
     */
    public static final String[] splitText(String input, int bandSize)
    {
        String[] pagedText;
        if (input.length() > bandSize)
        {
            int fullGroups = input.length() / bandSize;
            int remainder;
            if ((remainder = input.length() % bandSize) == 0)
            {
                pagedText = new String[fullGroups];
                for (int i = 0; i < pagedText.length; i++)
                {
                    pagedText[i] = input.substring(i * bandSize, (i + 1) * bandSize);
                }
                return pagedText;
            }
            pagedText = new String[fullGroups + 1];
            for (int i = 0; i < pagedText.length - 1; i++)
            {
                pagedText[i] = input.substring(i * bandSize, (i + 1) * bandSize);
            }
            pagedText[fullGroups] = input.substring(fullGroups * bandSize, fullGroups * bandSize
                + remainder);
            return pagedText;
        }
        pagedText = new String[1];
        pagedText[0] = input;
        return pagedText;
    }

    /**
     * Empty pieces between pipes are kept, but a trailing empty piece is not: "a||b|" gives "a",
     * "", "b". A leading pipe gives an empty first piece, and an empty string gives an empty
     * array.
     */
    public static final String[] splitPipe(String str)
    {
        Vector buffer = new Vector();
        int segStart = 0;
        for (int i = 0; i < str.length(); i++)
        {
            if (str.charAt(i) != '|')
            {
                continue;
            }
            buffer.addElement(str.substring(segStart, i));
            segStart = i + 1;
        }
        if (segStart < str.length())
        {
            buffer.addElement(str.substring(segStart));
        }
        String[] parts = new String[buffer.size()];
        buffer.copyInto(parts);
        return parts;
    }

    /**
     * Records are five shorts with the key first. The result holds the four following shorts of
     * each matching record, in file order. When nothing matches, the method returns null, not an
     * empty array.
     */
    public static short[][] filterRecords(int keyType, short[] sourceData)
    {
        byte filterLength = 0;
        for (int i = 0; i < sourceData.length / 5; i++)
        {
            if (sourceData[i * 5] == keyType)
            {
                filterLength++;
            }
        }
        short[][] result = new short[filterLength][4];
        int resultIndex = 0;
        for (int i = 0; i < sourceData.length / 5; i++)
        {
            if (sourceData[i * 5] != keyType)
            {
                continue;
            }
            for (int j = 1; j < result[resultIndex].length + 1; j++)
            {
                result[resultIndex][j - 1] = sourceData[i * 5 + j];
            }
            if (resultIndex == result.length - 1)
            {
                return result;
            }
            resultIndex++;
        }
        return null;
    }

    /**
     * Reads /data1<path>.cl: an 8-byte header, then the image bytes. The first four image bytes
     * are rebuilt from nibble pairs, so header bytes 0x04 and 0x07 give 0x47. The body size comes
     * from available() on the opened stream. An IOException is logged and null is returned.
     */
    private static Image loadCompressedImage(String path)
    {
        byte[] header = new byte[8];
        try
        {
            DataInputStream dis = new DataInputStream("".getClass().getResourceAsStream(
                "/data1" + path + ".cl"));
            byte[] body = new byte[dis.available() - header.length];
            dis.readFully(header);
            dis.readFully(body);
            // The first four image bytes are rebuilt from nibble pairs in the header.
            for (int i = 0; i < 4; i++)
            {
                body[i] = (byte) (header[i << 1] << 4 | header[(i << 1) + 1]);
            }
            Image sprite = Image.createImage(body, 0, body.length);
            dis.close();
            return sprite;
        }
        catch (IOException ex)
        {
            System.out.println("imageDataRead: " + path + " " + ex);
            return null;
        }
    }

    /**
     * Decimal digits, most significant first: 405 gives {4, 0, 5}. The value must be non-negative,
     * since parseInt throws on the minus sign.
     */
    public static final byte[] digitsOf(long numericValue)
    {
        String valueText = String.valueOf(numericValue);
        byte[] digits = new byte[valueText.length()];
        for (int i = 0; i < digits.length; i++)
        {
            digits[i] = (byte) Integer.parseInt(valueText.substring(i, i + 1));
        }
        return digits;
    }

    /**
     * Glyphs are 5 by 8 cells spaced 6 px apart, with digit d at x = d * 6 in the sheet; sheetY
     * is the row y. alignment 0 ends the last digit at x, 1 starts at x, and 2 centres on
     * x, so three digits start at x - 9. Any other alignment draws nothing.
     */
    public static final void drawNumber(Graphics g, long numericValue, int x, int y, int unusedArg,
        int unusedArg2,
        int sheetY, int alignment, Image sprite)
    {
        // Splits the value into digits the same way digitsOf does, so it has the same non-negative
        // precondition.
        long value = numericValue;
        String valueText = String.valueOf(numericValue);
        byte[] digits = new byte[valueText.length()];
        for (int i = 0; i < digits.length; i++)
        {
            digits[i] = (byte) Integer.parseInt(valueText.substring(i, i + 1));
        }
        byte[] displayDigits = digits;
        switch (alignment)
        {
        case 0:
            // Walks from the last digit leftwards, so with three digits at x 50 the ones land at
            // 50, tens at 44 and hundreds at 38.
            for (int i = displayDigits.length - 1; i >= 0; i--)
            {
                int digit = displayDigits[i] * 6;
                drawClippedImage(g, sprite, x - (displayDigits.length - 1 - i) * 6, y, digit,
                    sheetY, 5, 8);
            }
            break;
        case 1:
            for (int i = 0; i < displayDigits.length; i++)
            {
                drawClippedImage(g, sprite, x + i * 6, y, displayDigits[i] * 6, sheetY, 5, 8);
            }
            break;
        case 2:
            for (int i = 0; i < displayDigits.length; i++)
            {
                int digit = displayDigits[i] * 6;
                drawClippedImage(g, sprite, x - displayDigits.length * 3 + i * 6, y, digit,
                    sheetY, 5, 8);
            }
            break;
        }
    }

    /**
     * Checks the scene's slope records (five shorts each: type, then x1, y1, x2 and y2 in tiles,
     * scaled by 16), last record first. The first slope whose range holds the actor decides the
     * result: true if it was handled, false if the actor's type is not handled there. It also
     * returns false when no slope matches.
     */
    public static boolean collideWithPlatforms(Actor actor, int deltaX, int deltaY)
    {
        int lineX1 = 0;
        int lineX2 = 0;
        int lineTop = 0;
        int lineBottom = 0;
        int platformTop = 0;
        int platformBottom = 0;
        int lineY1 = 0;
        int lineY2 = 0;
        int i = GameScreen.scriptData[GameScreen.sceneId].length / 5;
        while (--i >= 0)
        {
            short type = GameScreen.scriptData[GameScreen.sceneId][i * 5];
            int platformX1 = GameScreen.scriptData[GameScreen.sceneId][i * 5 + 1] << 4;
            int platformY1 = GameScreen.scriptData[GameScreen.sceneId][i * 5 + 2] << 4;
            int platformX2 = GameScreen.scriptData[GameScreen.sceneId][i * 5 + 3] << 4;
            int platformY2 = GameScreen.scriptData[GameScreen.sceneId][i * 5 + 4] << 4;

            // Type 0 slopes accept x from x1 to x2 + 5, other types from x2 - 5 to x1. In both
            // cases y must lie between y2 + 4 and y1 + 4 inclusive.
            boolean onPlatform = type == 0
                ? actor.x >= platformX1 && actor.x <= platformX2 + 5
                : actor.x <= platformX1 && actor.x >= platformX2 - 5;
            if (!onPlatform || actor.y > platformY1 + 4 || actor.y < platformY2 + 4)
            {
                continue;
            }

            // These types take the whole move, then snap onto the 45-degree line y = y1 - |x - x1|
            // + 4 once below it. With x1 160, y1 320 and the actor at (170, 315), the difference
            // of 10 is at least 5, so y becomes 314.
            if (actor.type == 6 || actor.type == 15)
            {
                actor.y += deltaY;
                actor.x += deltaX;
                int xDiff = Math.abs(actor.x - platformX1);
                if (xDiff >= platformY1 - actor.y)
                {
                    actor.y = platformY1 - xDiff + 4;
                    actor.setState(22);
                }
                return true;
            }

            // These types report a hit without being moved.
            boolean blockedByType = actor == GameScreen.player
                ? actor.type == 1 || actor.type == 22 || actor.type == 7 || actor.type == 10
                    || actor.type == 0
                : actor.type == 0;
            if (blockedByType)
            {
                return true;
            }

            boolean flyingRole = actor == GameScreen.player
                ? actor.type == 2 || actor.type == 11 || actor.type == 8 || actor.type == 3
                : actor.type == 1 || actor.type == 3;
            if (flyingRole)
            {
                // The actor moves along the slope: for type 0, y drops by deltaX, so it rises when
                // moving right. Other types mirror this.
                actor.x += deltaX;
                if (type == 0 ? actor.y - deltaX < platformY2 + 4 : actor.y + deltaX < platformY2 + 4)
                {
                    // Near the upper end (y2 + 4), y climbs one pixel per step for at most
                    // |deltaX| + 1 steps and stops exactly at the end.
                    for (int m = 0; m <= Math.abs(deltaX); m++)
                    {
                        if (actor.y - 1 > platformY2 + 4)
                        {
                            actor.y--;
                            continue;
                        }
                        actor.y = platformY2 + 4;
                        return true;
                    }
                    return true;
                }

                if (type == 0 ? actor.y - deltaX > platformY1 + 4 : actor.y + deltaX > platformY1 + 4)
                {
                    for (int m = 0; m <= Math.abs(deltaX); m++)
                    {
                        if (actor.y + 1 <= platformY1 + 4)
                        {
                            actor.y++;
                            continue;
                        }
                        actor.y = platformY1 + 4;
                        return true;
                    }
                    return true;
                }

                actor.y = type == 0 ? actor.y - deltaX : actor.y + deltaX;
                return true;
            }

            break;
        }
        return false;
    }

    /**
     * Scans the tile cells under a box centred on x, width wide, from y - height down to y - 5,
     * clamped to the map. It starts at the bottom-right cell and returns the first non-zero flag.
     * With 16-pixel tiles, x 40, width 20, y 64 and height 32, it checks columns 1 to 3 and rows 2
     * to 3. Any exception yields 0.
     */
    public static byte tileAt(int x, int y, int width, int height)
    {
        int tileX1 = (x - (width >> 1)) / GameScreen.tileWidth;
        int tileY1 = (y - height) / GameScreen.tileHeight;
        int tileX2 = (x + (width >> 1)) / GameScreen.tileWidth;
        int tileY2 = (y - 5) / GameScreen.tileHeight;
        try
        {
            tileX1 = tileX1 < 0 ? 0 : tileX1;
            tileX2 = tileX2 >= GameScreen.sceneSizes[GameScreen.sceneId << 1]
                ? GameScreen.sceneSizes[GameScreen.sceneId << 1] - 1 : tileX2;
            tileY1 = tileY1 < 0 ? 0 : tileY1;
            tileY2 = tileY2 >= GameScreen.sceneSizes[(GameScreen.sceneId << 1) + 1]
                ? GameScreen.sceneSizes[(GameScreen.sceneId << 1) + 1] - 1 : tileY2;
            for (int tileY = tileY2; tileY >= tileY1; tileY--)
            {
                for (int tileX = tileX2; tileX >= tileX1; tileX--)
                {
                    if (tileFlags[tileY * GameScreen.sceneSizes[GameScreen.sceneId << 1] + tileX] != 0)
                    {
                        return (byte)
                            tileFlags[tileY * GameScreen.sceneSizes[GameScreen.sceneId << 1] + tileX];
                    }
                }
            }
            return 0;
        }
        catch (Exception ex)
        {
            return 0;
        }
    }

    /**
     * When the two actors overlap, moving is placed edge to edge on the side its centre was on.
     * Anchor at 100 with width 20 and moving at 95 with width 10 puts moving at 85. If a tile flag
     * or a touching actor blocks its leading edge, moving goes back to its old x and anchor is
     * placed beside it instead. Returns true only when they overlapped.
     */
    public static boolean pushApart(Actor anchor, Actor moving)
    {
        if (GameScreen.hitTest(anchor, moving))
        {
            moving.prevX = moving.x;
            moving.x = moving.x < anchor.x ? anchor.x - (anchor.width >> 1) - (moving.width >> 1)
                : anchor.x + (anchor.width >> 1) + (moving.width >> 1);
            if (tileAtPoint(moving.x < anchor.x ? moving.x - (moving.width >> 1)
                : moving.x + (moving.width >> 1), moving.y - 5) == 0
                && GameScreen.findTouchingType(moving) == -1)
            {
                moving.x = moving.x < anchor.x ? anchor.x - (anchor.width >> 1) - (moving.width >> 1)
                    : anchor.x + (anchor.width >> 1) + (moving.width >> 1);
            }
            else
            {
                moving.x = moving.prevX;
                anchor.x = moving.x < anchor.x ? moving.x + (moving.width >> 1) + (anchor.width >> 1)
                    : moving.x - (moving.width >> 1) - (anchor.width >> 1);
            }
            return true;
        }
        return false;
    }

    /**
     * Pixel coordinates are converted to cells by shifting by 4 (16-pixel cells). Points off the
     * map give 0.
     */
    public static byte tileAtPoint(int x, int y)
    {
        if (x >= GameScreen.mapWidth || x < 0 || y >= GameScreen.mapHeight || y < 0)
        {
            return 0;
        }
        return tileFlags[(y >> 4) * GameScreen.sceneSizes[GameScreen.sceneId << 1]
            + (x >> 4)];
    }

    /**
     * Steps each axis toward the target without overshooting. The vertical aim is half the
     * target's height above target.y: with mover y 50, target y 100 and height 40, the aim is 80,
     * and a step of 8 gives 58.
     */
    public static void moveToward(Actor mover, Actor target, int stepX, int stepY)
    {
        if (mover.x < target.x)
        {
            mover.x += stepX;
            if (mover.x > target.x)
            {
                mover.x = target.x;
            }
        }
        if (mover.x > target.x)
        {
            mover.x -= stepX;
            if (mover.x < target.x)
            {
                mover.x = target.x;
            }
        }
        if (mover.y < target.y - (target.height >> 1))
        {
            mover.y += stepY;
            if (mover.y > target.y - (target.height >> 1))
            {
                mover.y = target.y - (target.height >> 1);
            }
        }
        if (mover.y > target.y - (target.height >> 1))
        {
            mover.y -= stepY;
            if (mover.y < target.y - (target.height >> 1))
            {
                mover.y = target.y - (target.height >> 1);
            }
        }
    }

    /**
     * Rejects pairs whose bounding boxes are apart, then checks that each segment's ends do not
     * lie strictly on the same side of the other. Zero products are accepted, so touching ends and
     * collinear overlaps count as intersecting.
     */
    public static boolean segmentsIntersect(int x1, int y1, int x2, int y2,
        int x3, int y3, int x4, int y4)
    {
        return maxInt(x1, x2) >= minInt(x3, x4) && maxInt(x3, x4) >= minInt(x1, x2)
            && maxInt(y1, y2) >= minInt(y3, y4) && maxInt(y3, y4) >= minInt(y1, y2)
            && crossProduct(x3, y3, x1, y1, x2, y2)
            * crossProduct(x1, y1, x4, y4, x2, y2) >= 0 && crossProduct(x1, y1, x3, y3, x4,
                y4)
            * crossProduct(x3, y3, x2, y2, x4, y4) >= 0;
    }

    private static int maxInt(int a, int b)
    {
        return a > b ? a : b;
    }

    private static int minInt(int a, int b)
    {
        return a < b ? a : b;
    }

    /**
     * Cross product of (a - c) and (b - c); its sign tells which side of the line through c and b
     * the point a lies on.
     */
    private static int crossProduct(int ax, int ay, int bx, int by, int cx, int cy)
    {
        return (ax - cx) * (by - cy) - (bx - cx) * (ay - cy);
    }

    public static final void saveGame()
    {
        try
        {
            // Uses a single record, id 1, in the payData store. Fields are written in a fixed
            // order with no array lengths, so loadGame must read the same order with arrays of the
            // same sizes.
            recordStore = RecordStore.openRecordStore("payData", true, 1, false);
            ByteArrayOutputStream saveBuffer = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(saveBuffer);
            dos.writeByte(GameScreen.shopOpened);
            dos.write(GameScreen.upgradeCounts);
            dos.writeInt(GameScreen.gold);
            for (int i = 0; i < GameScreen.player.upgradeLevels.length; i++)
            {
                dos.writeShort(GameScreen.player.upgradeLevels[i]);
            }
            for (int i = 0; i < GameScreen.roleBloodMax.length; i++)
            {
                dos.writeShort(GameScreen.roleBloodMax[i]);
            }
            dos.writeBoolean(GameScreen.tutorialDone);
            dos.close();
            byte[] bytes = saveBuffer.toByteArray();
            saveBuffer.close();
            // An empty record is added first so that record 1 exists for setRecord to replace.
            if (recordStore.getNumRecords() == 0)
            {
                recordStore.addRecord(null, 0, 0);
            }
            recordStore.setRecord(1, bytes, 0, bytes.length);
            recordStore.closeRecordStore();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public static final void loadGame()
    {
        try
        {
            recordStore = RecordStore.openRecordStore("payData", true, 1, false);
            // With no record, or a null record, the game state is left unchanged.
            if (recordStore.getNumRecords() <= 0)
            {
                return;
            }
            byte[] bytes = recordStore.getRecord(1);
            if (bytes == null)
            {
                return;
            }
            ByteArrayInputStream loadBuffer = new ByteArrayInputStream(bytes);
            DataInputStream dis = new DataInputStream(loadBuffer);
            GameScreen.shopOpened = dis.readByte();
            // upgradeCounts is read one byte per element, which matches the raw byte array written
            // by saveGame.
            for (int i = 0; i < GameScreen.upgradeCounts.length; i++)
            {
                GameScreen.upgradeCounts[i] = dis.readByte();
            }
            GameScreen.gold = dis.readInt();
            for (int i = 0; i < GameScreen.player.upgradeLevels.length; i++)
            {
                GameScreen.player.upgradeLevels[i] = dis.readShort();
            }
            for (int i = 0; i < GameScreen.roleBloodMax.length; i++)
            {
                GameScreen.roleBloodMax[i] = dis.readShort();
            }
            GameScreen.tutorialDone = dis.readBoolean();
            dis.close();
            loadBuffer.close();
            recordStore.closeRecordStore();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
