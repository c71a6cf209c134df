/*
 * Entry point of the app. On its first startApp it shows a logo through a separate GameCanvas. On
 * each later start it builds the game canvas once, makes it the current display and runs it on its
 * own thread.
 */
package com.quavara.demon;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Main MIDlet of the game
 */
public class GameMidlet extends MIDlet {
    public static GameCanvas gameScreen = null;
    private static GameMidlet instance = null;
    public static Display display = null;
    public static int startCount = 0;

    public GameMidlet() {
    }


    protected void destroyApp(boolean unconditional) {
        this.notifyDestroyed();
    }

    protected void pauseApp() {

    }

    protected void startApp() {
        // startCount is static, so only the first startApp in the process shows the logo. A later
        // start, such as after a pause, goes to initGame.
        if (startCount == 0) {
            GameCanvas splash = new GameCanvas(this, 0);
            splash.showLogo();
            startCount++;
        } else {
            initGame();
        }
    }

    public void initGame() {
        // The null check makes repeated starts and restartGame calls keep the existing canvas
        // instead of starting a second thread.
        if (gameScreen == null) {
            gameScreen = new GameCanvas(this);
            instance = this;
            display = Display.getDisplay(this);
            display.setCurrent(gameScreen);
            new Thread(gameScreen).start();
        }
    }

    public void onSuspend() {

    }

    public void suspendGame() {
        onSuspend();
    }

    public void restartGame() {
        initGame();
    }
}
