/*
 * MIDlet entry point: the constructor stores the single instance and builds the menu canvas,
 * startApp passes display and canvas to LogoSplash, and static quitApp is the exit other classes
 * call.
 */
package garnovia;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Garnovia extends MIDlet {

  static Garnovia instance;
  Display display;
  GarnoviaCanvas canvas;
  
  public Garnovia(){
	 instance=this; 
     canvas = new GarnoviaCanvas();
	 display = Display.getDisplay(this);    
  }

  public void startApp(){
    new LogoSplash(display, canvas);
  }

  public void pauseApp() {}

  public void destroyApp(boolean unconditional) {}

  public static void quitApp() {
	instance.destroyApp(true);  
    instance.notifyDestroyed();
    instance=null;
  }
  
}
