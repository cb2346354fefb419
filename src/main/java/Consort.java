/*
 * Java ME MIDlet that builds a GameScreen bound to itself and shows it when constructed; its
 * start, pause and destroy callbacks are empty.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Consort extends MIDlet {
    private Display display;
    /**
     * Field initializers run before the constructor body, so setCurrent gets a non-null screen.
     */
    private GameScreen screen = new GameScreen(this);

    public Consort() {
        display = Display.getDisplay(this);
        display.setCurrent(screen);
    }

    public final void startApp() throws MIDletStateChangeException {

    }

    public final void pauseApp() {

    }

    public final void destroyApp(boolean unconditional) 
            throws MIDletStateChangeException {

    }
}
