/*
 * Shows a splash image, then hands the display to the menu canvas. The constructor loads the
 * image, makes itself current and starts a Drawer thread, and keyPressed only records the key for
 * that thread to read. If the image fails to load, the app quits.
 */
package garnovia;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashCanvas extends Canvas{
  Image splashImage;
  int keyCode;
  Display display;
  GarnoviaCanvas canvas;
  
	public SplashCanvas(Display display, GarnoviaCanvas canvas){
    this.display=display;
    this.canvas=canvas;
		try {
			splashImage=Image.createImage("/garnovia/Image/splash.png");
		} catch (IOException e) {
      Garnovia.quitApp();
		}
    display.setCurrent(this);
    Thread thread=new Thread(new Drawer());
    thread.start();
	}

	protected void paint(Graphics graphics){
    // Taller screens get a purple band across the middle with the image centred; otherwise the
    // image is drawn at the origin.
    if(getHeight()>splashImage.getHeight()){
      graphics.setColor(153, 0, 204);
      graphics.fillRect(3, (getHeight())/2-40, getWidth()-2, 65);
      graphics.drawImage(splashImage, Math.abs(splashImage.getWidth()-getWidth())/2, (getHeight()-splashImage.getHeight())/2, Graphics.TOP|Graphics.LEFT);
    }else
      graphics.drawImage(splashImage, 0, 0, Graphics.TOP|Graphics.LEFT);
  }

  protected void keyPressed(int keyCode){
    this.keyCode=keyCode;
  }
	
  class Drawer implements Runnable{
    int delay=3000;
    int i=0;

    public void run() {
      // Each path sleeps 3000 ms once: without a key the menu shows after that wait; with a key
      // the loop repeats once and the i==1 check shows it.
      do{
        if(i==1){
          // a key pressed during the splash skips straight to the menu
          if(keyCode!=0){
            display.setCurrent(canvas);
            break;
          }
        }else
          i++;
        repaint();
        try{
          Thread.sleep(delay);
        }catch(Exception e){}
        if(keyCode!=0)
          continue;
        display.setCurrent(canvas);
        break;
      }while(true);
    }
  }
}
