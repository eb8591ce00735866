/*
 * Shows the GameCanvas when the app starts; pausing and destroying do nothing.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Midlet extends MIDlet {
    Display display = Display.getDisplay(this);
    GameCanvas view = new GameCanvas(this);
    protected void startApp() {
        display.setCurrent(view);
    }

    protected void pauseApp() { }

    protected void destroyApp(boolean unconditional) { }    
}
