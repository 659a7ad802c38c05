/*
 * The MIDlet lifecycle entry point: construction creates the single game canvas and publishes both
 * through static fields, startApp hands control back to that canvas, pauseApp raises a shared
 * volatile pause flag, and destroyApp closes the canvas's two record stores before signalling the
 * platform.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {
    public static GameMIDlet instance;
    public static MilkGameCanvas gameCanvas;
    /**
     * Volatile so a write from the lifecycle thread is visible to other threads that read it; it
     * starts true.
     */
    public static volatile boolean paused = true;

    public GameMIDlet() {
        instance = this;
        gameCanvas = new MilkGameCanvas();
        Display.getDisplay(this);
    }

    protected final void startApp() {
        if (gameCanvas != null) {
            // The canvas's restoreDisplay is called on every start, including each resume after
            // pauseApp.
            gameCanvas.restoreDisplay();
        }
    }

    protected final void pauseApp() {
        GameMIDlet.paused = true;
        notifyPaused();
    }

    protected final void destroyApp(boolean unconditional) {
        if (MilkGameCanvas.scoreStore != null) {
            // Each close has its own try so a failure on the score store still lets the config
            // store close and notifyDestroyed run.
            try {
                MilkGameCanvas.scoreStore.closeRecordStore();
            } catch (Exception ex) {
            }
        }
        if (MilkGameCanvas.configStore != null) {
            try {
                MilkGameCanvas.configStore.closeRecordStore();
            } catch (Exception ex) {
            }
        }
        notifyDestroyed();
    }
}
