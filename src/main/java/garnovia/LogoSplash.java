/*
 * Shows a splash canvas that makes itself current when constructed, draws a centered image on a
 * bordered background with a site line near the bottom, then hands the display to the next screen.
 * The image loads and a 20-second timer starts when the canvas is shown. A key press, a tap or the
 * timer firing all go through dismiss, which cancels the timer and makes the next displayable
 * current.
 */
package garnovia;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen splash screen showing a logo image and a site line; a key press,
 * a tap or a timer moves on to the next screen.
 */

public class LogoSplash extends Canvas {

	private Display display;
	private Displayable next;
	private Timer timer = new Timer();

	private Image gambar = null;
	private int awal;

	private int imgHeight = 0;
	private int imgWidth = 0;

	Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
			Font.SIZE_SMALL);
	int width = 0;
	int lineHeight = 0;

	String siteUrl = "reader-app.example";
	String translationLabel =  "dan Terjemah Indonesia";
	
	
	public LogoSplash(Display display, Displayable next) {
		// The text width and line height are measured once so that paint can center the site line
		// and size the bottom bar.
		width = font.stringWidth(siteUrl);
		lineHeight = font.getHeight();
		setFullScreenMode(true);
		this.display = display;
		this.next = next;
		display.setCurrent(this);
	}

	protected void keyPressed(int keyCode) {
		dismiss();
	}

	protected void paint(Graphics g) {
		g.setColor(0xFFFFBD);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());

		g.setColor(0x005DFF);
		g.drawRect(1, 1, this.getWidth() - 3, this.getHeight() - 3);
		g.drawRect(3, 3, this.getWidth() - 7, this.getHeight() - 7);

		g.setColor(0xff0000);
		g.setFont(font);

		// Image

		g.setColor(0x000000);

		// Centered by halving the leftover space; for example, a 100-pixel-wide image on a
		// 240-pixel canvas starts at x 70.
		g.drawImage(gambar, (this.getWidth() - imgWidth) / 2,
				(this.getHeight() - imgHeight) / 2, Graphics.TOP
						| Graphics.LEFT);

		g.setColor(0x00ff00);
		// The bar sits inside the border, 6 pixels above the bottom edge, and is two pixels taller
		// than a text line.
		g.fillRect(4, this.getHeight() - (lineHeight + 6), this.getWidth() - 8,
				lineHeight + 2);
		g.setColor(0x000000);
		g.drawString(siteUrl, (this.getWidth() - width) / 2, this.getHeight()
				- (lineHeight + 6), Graphics.TOP | Graphics.LEFT);
		g.setColor(0x000000);
	}

	protected void pointerPressed(int x, int y) {
		dismiss();
	}

	protected void showNotify() {
		// The image is loaded only on the first show; if loading fails, the method returns before
		// the timer is scheduled.
		if (gambar == null) {
			try {
				
				gambar = Image.createImage("/arbain-nawawi.png");
			} catch (Exception e) {
				return;
			}
		}
		imgHeight = gambar.getHeight();
		imgWidth = gambar.getWidth();
		awal = this.getHeight();
		timer.schedule(new CountDown(this), 20000L);// splash timeout in milliseconds
	}

	private void dismiss() {
		// Cancelling stops a pending countdown, so a key press or tap is not followed by a second
		// screen switch.
		timer.cancel();
		display.setCurrent(next);
	}

	private static class CountDown extends TimerTask {
		private final LogoSplash owner;

		public void run() {
			owner.dismiss();
		}

		private CountDown(LogoSplash splash) {
			this.owner = splash;
		}
	}
}
