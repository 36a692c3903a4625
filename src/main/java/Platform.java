/*
 * Runs the crossword game as a MIDlet with one worker thread that owns the game loop. The
 * constructor creates the canvas and engine and starts the thread, which waits until startApp sets
 * running, then initializes and repeatedly calls Crossword.update and canvas.refresh. Each frame
 * is paced to frameInterval, and very late frames pause the game. Key events come in through
 * setKeyState as static held flags that the game reads. When running clears, the thread releases
 * the engine and ends the MIDlet itself unless destroyApp already ran.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class Platform extends MIDlet implements Runnable {


    /* This class is responsible for the physical interfacing between the game
     * and the environment (operating system) */
    public static volatile boolean running;
    public static Platform instance;
    public static Crossword engine;
    public static Thread thread;
    /**
     * Target frame length in milliseconds.
     */
    public static long frameInterval = 60L;
    public static long idleSleep = 1L;
    /**
     * A frame running later than this many milliseconds past the target pauses the game instead of
     * sleeping.
     */
    public static long pauseThreshold = 3000L;
    public static long resumeDelay = 2000L;
    static long frameStartTime = 0L;
    public static Screen canvas;
    public static long lastFrameTime;
    static boolean destroyed = false;
    /**
     * Default soft key codes; the alt codes are extra keys mapped to the same actions.
     */
    public static int leftSoftKey = -6;
    public static int altLeftKey = 0;
    public static int rightSoftKey = -7;
    public static int altRightKey = 0;
    public static int altFireKey = 0;
    public static boolean leftHeld = false;
    public static boolean rightHeld = false;
    public static boolean upHeld = false;
    public static boolean fireHeld = false;
    public static boolean downHeld = false;
    public static boolean leftSoftHeld = false;
    public static boolean rightSoftHeld = false;
    public static int keyCode = 0;
    public static int lastAction;
    public static boolean paused;

    static {
        int[] interruptChars = {55, 49, 51, 0, 0};
    }

    static void gcAndSleep(long millis) {
        System.gc();
        Thread.yield();
        try {
            Thread.sleep(millis);
        } catch (Exception e) {
        }
    }

    static void sleep(long millis) {
        Thread.yield();
        try {
            Thread.sleep(millis);
        } catch (Exception e) {
        }
    }

    public final static InputStream openResource(String fileName) {
        return instance.getClass().getResourceAsStream(fileName);
    }

    private static void disposeEngine() {
        if (engine != null) {
            Crossword.release();
        }
    }

    /**
     * The thread starts here but spins in run until startApp sets running, so initialization
     * happens after the display is set.
     */
    public Platform() {
        instance = this;
        canvas = new Screen();
        engine = new Crossword();
        thread = new Thread(this);
        thread.start();
    }

    private static void initialize() {
        canvas.loadConfig();
        // Refreshes until the canvas has supplied a Graphics object, since Crossword.init needs
        // it.
        while (Screen.graphics == null)
            canvas.refresh();
        try {
            Crossword.init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected final void startApp() {
        Display.getDisplay(this).setCurrent(canvas);
        running = true;
    }

    protected final void pauseApp() {
        if (engine != null) {
            Crossword.pauseGame();
        }
    }

    protected final void destroyApp(boolean unconditional) {
        running = false;
        destroyed = true;
    }

    @Override
    public final void run() {
        // Busy-yields until startApp, rather than blocking.
        while (!running) {
            Thread.yield();
        }
        try {
            initialize();
            lastFrameTime = System.currentTimeMillis();
            while (running) {
                // With no current displayable, the loop just yields and skips update and refresh.
                if (Display.getDisplay(this).getCurrent() == null)
                {
                    Thread.yield();
                }
                else
                {
                    frameStartTime = System.currentTimeMillis();
                    Crossword.update();
                    if (!running) {
                        break;
                    }
                    Thread.yield();
                    // Becomes the time spent in update alone, measured before refresh.
                    frameStartTime = System.currentTimeMillis() - frameStartTime;
                    canvas.refresh();
                    Thread.yield();
                    long l;
                    // With the 60 ms target, a frame taking 80 ms gives l = -20, so it sleeps 1
                    // ms; one taking 3100 ms gives -3040, below -3000, and pauses the game.
                    if ((l = frameInterval - (System.currentTimeMillis() - lastFrameTime)) > 0L) {
                        sleep(l);
                    } else if (l < -pauseThreshold) {
                        pauseApp();
                    } else {
                        sleep(idleSleep);
                    }
                    lastFrameTime = System.currentTimeMillis();
                }
            }
        } catch (Exception e) {
        }
        // Runs after the loop ends normally or through an exception.
        Display.getDisplay(this).setCurrent(null);
        disposeEngine();
        thread = null;
        // notifyDestroyed is only needed when the loop ended on its own, not when the system
        // called destroyApp.
        if (!destroyed) {
            notifyDestroyed();
        }
    }

    public final static void setKeyState(int key, boolean pressed) {
        keyCode = key;
        // Soft keys are only latched on press; release does not clear them here, clearKeyStates
        // does.
        if ((key == altLeftKey || key == leftSoftKey) && pressed) {
            leftSoftHeld = pressed;
            lastAction=Crossword.scrollDelay;
        } else if ((key == altRightKey || key == rightSoftKey) && pressed) {
            rightSoftHeld = pressed;
            lastAction=Crossword.scrollDelay;
        } else if (keyCode == altFireKey) {
            fireHeld = pressed;
        } else {
            switch (keyCode) {
                case (Canvas.KEY_NUM2):
                    upHeld = pressed;
                    break;
                case (Canvas.KEY_NUM4):
                    leftHeld = pressed;
                    break;
                case (Canvas.KEY_NUM5):
                    fireHeld = pressed;
                    break;
                case (Canvas.KEY_NUM6):
                    rightHeld = pressed;
                    break;
                case (Canvas.KEY_NUM8):
                    downHeld = pressed;
                    break;
                default:
                    // Keys other than 2, 4, 5, 6 and 8 fall back to the device's game-action
                    // mapping.
                    switch (canvas.getGameAction(keyCode)) {
                        case (Canvas.UP):
                            upHeld = pressed;
                            break;
                        case (Canvas.LEFT):
                            leftHeld = pressed;
                            break;
                        case (Canvas.RIGHT):
                            rightHeld = pressed;
                            break;
                        case (Canvas.DOWN):
                            downHeld = pressed;
                            break;
                        case (Canvas.FIRE):
                            fireHeld = pressed;
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * Resets every held flag and the last key code.
     */
    public final static void clearKeyStates() {
        rightSoftHeld = false;
        leftSoftHeld = false;
        downHeld = false;
        fireHeld = false;
        upHeld = false;
        rightHeld = false;
        leftHeld = false;
        keyCode = 0;
    }
}
