package garnovia;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.rms.RecordStore;

/**
 * Reader canvas: loads a text resource, lays it out in justified lines <br>
 * over a tiled background and renders it page by page.
 */

public class ReaderCanvas extends Canvas implements CommandListener {
  Command backCommand;
  Font font;

  /**
   * Only installs a Back command; init is not run, so text, sprite and the buffers stay null and
   * paint shows just the loading message.
   */
  ReaderCanvas(Displayable parent){
    font=Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
    backCommand=new Command("Back", Command.EXIT, 1);
    setCommandListener(new ReaderHandler(parent));
    addCommand(backCommand);
  }

	int linesPerScreen;
	int frameSequence[];
	char text[]; // character array
	// Offscreen buffer in main memory.
	Image offscreenImage;
	Image bismillahImage;
	// Tiled background of the page.
	TiledLayer background;
	Sprite sprite;

	/**
	 * Text offsets of page starts; element 0 is always 0. After a forward layout the last element
	 * is the next page's start and the one before it the current page's start, which the RIGHT
	 * branch relies on.
	 */
	Vector pageStarts = new Vector();

	int end = 0;
	int marginSize = 23;
	int topOffset;
	/**
	 * layoutPage sets ayaMarker to the last number it decodes and psMarker to the first on the
	 * page; gotoAya steps pages by comparing against both.
	 */
	int ayaMarker = 1; // to store current aya number
	int psMarker = 1; // to store aya number of at page start

	boolean back = false;
	boolean lastPage = false;
	boolean basma;
	boolean searching = false;

	/**
	 * Static, so it is shared by every reader; init overwrites it from the menu canvas.
	 */
	static int hadithNo = -1; // current hadith number
	
	Command continueCmd;
    Command gotoCmd;
    Command bookmarkCmd;
	Command menuCmd;
	Command exitCmd;
	Command okCmd;
	Command cancelCmd;
	GarnoviaCanvas menuCanvas;
	static ReaderCanvas instance;
	
	Form gotoForm;
	TextField ayaField;

	/**
	 * ReaderCanvas Constructor
	 * 
	 * @param menuCanvas
	 *            the menu canvas that owns the reader
	 */
	public ReaderCanvas(GarnoviaCanvas menuCanvas) {
		// Assigned before init, which reads marquee, groundImage, spriteImage and hadithNo from
		// it.
		this.menuCanvas = menuCanvas;
		try {
			init();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Set even when init threw and the reader is only partly built.
		instance = this;
		
	}
	

	private void init() throws Exception 
	{
		gotoForm = new Form("Goto Aya");
	    gotoForm.setCommandListener(this);
	    
	    ayaField = new TextField("Enter Aya number", "", 3, TextField.PHONENUMBER);
	    gotoForm.append(ayaField);
	    okCmd = new Command("Ok", Command.OK, 0);
        cancelCmd = new Command("Cancel", Command.OK, 1);
	    gotoForm.addCommand(okCmd);
	    gotoForm.addCommand(cancelCmd);
	    
	    // A Canvas holds one listener, so this replaces any earlier one.
	    setCommandListener(this);
		marginSize = menuCanvas.marquee ? 23 : 0;
				
		continueCmd = new Command("Continue", Command.OK, 1);
	    menuCmd = new Command("Menu", Command.OK, 0);
	    
	    addCommand(menuCmd);
	    addCommand(continueCmd);
	    
		setFullScreenMode(true);

		computeLines();

		try {
			bismillahImage = Image.createImage("/garnovia/Image/bism.png");
		} catch (Exception e) {
		}

		/** Initialize the tiled layer */
		background = new TiledLayer(getWidth() / 23 + 1,
				getHeight() / 23 + 1, menuCanvas.groundImage, 23, 23);
		background.fillCells(0, 0, background.getColumns(),
				background.getRows(), 1);
		background.setPosition(0, 0); // reset the tiled layer's view
		// Create an image the size of the canvas so we can do double buffering
		offscreenImage = Image.createImage(getWidth(), getHeight());

		sprite = new Sprite(menuCanvas.spriteImage, 14, 27);
		// loadText must precede layoutPage, which also reads linesPerScreen from computeLines
		// above.
		loadText(menuCanvas.hadithNo);
		hadithNo = menuCanvas.hadithNo;

		// back is false, so this records the next page's start when the text overflows, or sets
		// lastPage when it fits.
		layoutPage(0); // lay out the first page of the text

		render(); // draw the page into the offscreen buffer
	}

	public void commandAction(Command command, Displayable displayable) 
	{
		if (command == exitCmd)
		{
            Garnovia.quitApp();
        }
        else if (command == menuCmd)
        {
            Garnovia.instance.display.setCurrent(menuCanvas);
        }
        else if (command == continueCmd)
        {
            // Continue behaves exactly like pressing LEFT.
            keyPressed(getKeyCode(LEFT));
        }
        else if (command == gotoCmd)
        {
            Garnovia.instance.display.setCurrent(gotoForm);
        }
        else if(command == okCmd)
		{
			if(ayaField.getString().equals(""))
			{
				return;
			}
			// Only the upper bound is checked here; gotoAya ignores numbers below 1.
			if(Integer.parseInt(ayaField.getString()) > 42)
			{
				Alert alert = new Alert("Error", "Aya number must be lower or equal to 42", null, AlertType.ERROR);
				alert.setTimeout(Alert.FOREVER);
                Garnovia.instance.display.setCurrent(alert, gotoForm);
			}
			else
			{
				gotoAya(Integer.parseInt(ayaField.getString()));
			}
		}
		else if(command == cancelCmd)
		{
			Garnovia.instance.display.setCurrent(this);
		}
			
	}

	/**
	 * Catches a key pressed event, and moves to the next or previous aya
	 * depending on the clicked key
	 * 
	 * @param key
	 *            int represents a key pressed
	 */
	public void keyPressed(int key) {
		
		// '1' is the KEY_NUM1 code, so both the keypad and LEFT go forward.
		if ((key == this.getKeyCode(LEFT)) || (key == '1'))
		{
			// searching is set by gotoAya, which steps many pages silently and renders once at the
			// end.
			if (!(searching))
			{
				try {
					menuCanvas.player.start();
				} catch (Exception e) {
				}
			}

			back = false; // a flag to tell the layoutPage method that we are
			// moving forward

			if (!(lastPage)) { // if the current page is not the last
				basma = false;
				layoutPage((Integer) pageStarts.elementAt(pageStarts.size() - 1)); // draw the aya from the vector
				sprite.setFrameSequence(frameSequence);
				
			} else { // otherwise, load the next text and lay out its
				// first page.
				back = false;
				// Past the last page the next text is loaded, wrapping from 42 to 1.
				hadithNo += 1;
				if (hadithNo > 42) // if we reach end, loopback
				{
					hadithNo = 1;
				}
				menuCanvas.keyPressed(this.getKeyCode(DOWN));
				loadText(hadithNo);

				layoutPage(0);

				// lastPage still holds true from the previous text and layoutPage only ever sets
				// it, so it is cleared here once the new text has a second page start.
				if (pageStarts.size() > 1)
					lastPage = false;
			}

			if (!(searching))
				render(); // render the new page

		} else if ((key == this.getKeyCode(RIGHT)) || (key == '3')) { // essentially it
			// does the same
			// with reversed
			// direction

			if (!(searching))
			{
				try {
					menuCanvas.player.start();
				} catch (Exception e) {
				}
			}

			back = true;

			// With starts [0, 120, 250] while showing 120 onward, 250 is dropped and 0 is laid
			// out; on the last page no start was added, so nothing is dropped and 120 is laid out.
			if (pageStarts.size() > 2) {

				if (!lastPage)
					pageStarts.removeElementAt(pageStarts.size() - 1);
				else
					lastPage = false;

				layoutPage(((Integer) pageStarts.elementAt(pageStarts.size() - 2)).intValue());

				if (!(searching))
					render();
			} else if (pageStarts.size() == 2) {
				lastPage = false;

				layoutPage(((Integer) pageStarts.elementAt(pageStarts.size() - 2)).intValue());

				if (!(searching))
					render();
			}
		}
	}

	/**
	 * Reads the specified aya file, reads it into a stringbuffer and converts
	 * it into an array of chars.
	 * 
	 * @param ayaIndex
	 *            int represents the aya to be loaded
	 */
	public void loadText(int ayaIndex) { // load the specified aya

		pageStarts.removeAllElements(); // remove all previous elements as this is a new
		// aya

		ayaMarker = 1;
		pageStarts.addElement(new Integer(0)); // a marker for where in the array the aya
		// starts

		StringBuffer textbf = new StringBuffer();
		InputStream is = this.getClass().getResourceAsStream(
				"data/" + ayaIndex);

		try {
			int character;

			// Each byte becomes one char without charset decoding, so text holds raw values 0 to
			// 255 used as sprite frame numbers.
			while ((character = is.read()) != -1) {
				textbf.append((char) character);
			}
			is.close();
		} catch (Exception e) {
			// On failure pageStarts is already reset but text keeps the previous content.
			return;
		}

		text = textbf.toString().toCharArray();
	}

	/** Render loop */
	public void render() {
		// setFrameSequence also resets the current frame to 0, so the walk below starts at the
		// first element.
		sprite.setFrameSequence(frameSequence);
		Graphics g = offscreenImage.getGraphics();

		// Clear the scene with background color
		g.setColor(0xffffff);
		g.fillRect(0, 0, getWidth(), getHeight());

		// Paint the tiled background
		background.paint(g);

		// Render border around writing area
		g.setColor(0x669966);
		g.drawRect(2, 2, getWidth() - 5, getHeight() - 5);

		g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);

		// If basma is set the bismillah image is drawn first and takes one
		// 27 pixel line
		int pos = topOffset + 1;

		if (basma) {
			int offs = Math.abs(getWidth() - 116);
			g.drawImage(bismillahImage, offs / 2, pos, 0);
			pos += 27;
		}
		// Lines run right to left: originX starts at the right edge and each glyph moves it left
		// by the sprite width, adjusted by the per-symbol offsets below.
		int originX = getWidth() - sprite.getWidth() - 10;

		// Stops at the last element, the ']' terminator layoutPage appends, so it is never drawn.
		while (sprite.getFrame() != sprite.getFrameSequenceLength() - 1) {
			int sym = frameSequence[sprite.getFrame()];

			if (sym == '\\') // \
			{
				originX = originX - 3;
			} else if (sym == '`' || sym == 'a') // ` a
			{
				originX--;
			}

			if ((sym > 'S') && (sym < '\\')) // T to [
			{
				// T to [ are drawn 8 pixels right of the pen over the previous glyph; the +14
				// cancels the -14 at the loop end, so they take no width, matching glyphWidth 0.
				originX += 14;
				sprite.setPosition(originX - 6, pos);
			} else
				sprite.setPosition(originX, pos);

			if (sym != '^') // ^
			{

				sprite.paint(g);
			} 

			if (sym == '\\') // \
			{
				// Draws the mark a second time, mirrored and 7 pixels right, to complete it.
				sprite.setPosition(originX + 7, pos);
				sprite.setTransform(Sprite.TRANS_MIRROR);
				sprite.paint(g);
				sprite.setTransform(Sprite.TRANS_NONE);
			}

			if (sym > '+' && sym < '5') // , - . / 0 1 2 3 4
			{
				originX += 7;
			} else if (sym > '4' && sym < '7') // 5 6
			{
				originX += 9;
			} else if (sym > '%' && sym < ',') // & ' ( ) * +
			{
				originX += 10;
			} else if (sym > '6' && sym < ';') // 7 8 9 :
			{
				originX += 4;
			} else if (sym == ';') // ;
			{
				originX += 5;
			} else if (sym == '<') // <
			{
				originX += 7;
			} else if (sym > '<' && sym < 'G') // = > ? @ A B C D E F
			{
				originX += 6;

			} else if (sym > 'F' && sym < 'P') // G H I J K L M N O
			{
				originX += 3;
			} else if (sym > 'O' && sym < 'R') // P Q
			{
				originX += 2;
			} else if (sym > 'Q' && sym < 'T') // R S
			{
				originX += 0;
			} else if (sym > '\t' && sym < 27)
			{
				originX += 7;
			} else if (sym > 26 && sym < '$')
			{

				originX += 5;
			} else if (sym > '#' && sym < '&') // $ %
			{
				originX += 3;
			} else if (sym == '_') // _
			{
				// '_' is filler: +12 against the 14-pixel step nets 2 pixels, the amount
				// layoutPage takes from slack per '_'.
				originX += 12;
			} else if (sym == ']') // ]
			{
				originX += 9;
			} else if (sym == '`' || sym == 'a') // ` a
			{
				originX--;
			} else if (sym == '\\') // \
			{
				// After '\\' come a digit count and the digits least significant first, each a raw
				// frame number 0 to 9. For 27 the elements are 2, 7, 2: 7 is drawn, then 2 six
				// pixels left of it, reading 27.
				originX = originX - 9;
				sprite.nextFrame();
				int digits = frameSequence[sprite.getFrame()];
				int digitX = originX;

				if (digits == 1)

					digitX += 2;
				else if (digits == 2)

					digitX += 4;
				else if (digits == 3)

					digitX += 6;

				sprite.nextFrame();

				for (int i = 0; i < digits; i++) {
					sprite.setPosition(digitX, pos - 1);
					sprite.paint(g);
					sprite.nextFrame();
					digitX = digitX - 6;
				}
				// Undoes the loop's last advance because the step at the loop end advances again.
				sprite.prevFrame();

			} else if (sym == '^') // ^
			{

				pos += 27;
				// The next/prev pair leaves the frame unchanged; with the loop-end step the first
				// glyph of the new line lands at width-24.
				sprite.nextFrame();
				originX = getWidth() - 10;

				sprite.prevFrame();

			}

			sprite.nextFrame();
			originX = originX - sprite.getWidth();
		}

		repaint();

	}

	/** Function to layout the aya's page. */
	public void layoutPage(int start) {
		// Builds frameSequence for one page from text[start]. ']' ends a word; '\\', 'a' and '`'
		// also end one and emit a mark. A word leaving under 10 pixels starts a new line after the
		// old one is justified; once lineNo passes lineCount, that word's offset becomes the next
		// page start unless back is set.
		int lineCount;
		if (basma) {
			lineCount = linesPerScreen - 1;
		} else {
			lineCount = linesPerScreen;
		}
		int ch;
		// start must be below text.length; a page never begins with a space.
		if (text[start] == ']') {
			start++;
		}
		StringBuffer lineBuffer = new StringBuffer();
		StringBuffer wordBuffer = new StringBuffer();

		int gap = 0;
		int wordWidth = 0;
		int noGap = 1;
		int lineNo = 1;
		boolean markerFound = false;

		int  pagesBefore = pageStarts.size();
		int widthLeft = getWidth() - 10; // Available width for writing

		for (int t = start; t < text.length; t++) 
		{
			ch = text[t];
			wordWidth = wordWidth + glyphWidth(ch);
			gap = (noGap != 0) ? 0 : 5; // gap before a word that does not start the line
			// If space is reached then word ends.
			if (ch == ']') // Space
			{ // Space word

				if ((widthLeft - (wordWidth + gap)) < 10) // if
				// the
				// word
				// is
				// the
				// last
				// of
				// line
				// -
				// Justifing
				// the
				// words
				// in
				// the
				// line
				{

					// Justification: search back from the line end, not past '^' or index 0, for
					// the last char in 10..37 other than 30 and 31, and insert '_' after it,
					// skipping up to two following chars above 'S'. Each '_' uses 2 of slack until
					// 11 or less remain, e.g. slack 30 gives 10 fillers; if nothing qualifies the
					// line stays ragged.
					int slack = widthLeft;
					int insertAt = -1;
					int i = lineBuffer.length() - 1;

					// make sure not to go below to aya's line start
					while ((i > 0) && (lineBuffer.charAt(i) != '^')
							&& slack > 11) {
						if ((lineBuffer.charAt(i) > '\t')
								&& (lineBuffer.charAt(i) < '&')
								&& (lineBuffer.charAt(i) != 31)
								&& (lineBuffer.charAt(i) != 30)) {
							insertAt = i + 1;

							if (i + 1 < lineBuffer.length() && lineBuffer.charAt(i + 1) > 'S') {
								if (i + 2 < lineBuffer.length() && lineBuffer.charAt(i + 2) > 'S')

									insertAt = i + 3;
								else

									insertAt = i + 2;
							}
							break;
						} else
							i--;
					}

					while (slack > 11 && insertAt != -1) {
						lineBuffer.insert(insertAt, '_');
						
						slack = slack - 2;
					}

					// figure out if the line
					// limit has reached
					lineNo++;
					if (lineNo > lineCount)
					{
						// Offset of the first char of the word that did not fit, so the next page
						// begins with it.
						end = t - wordBuffer.length(); // position
						// where the aya
						// page ends

						if (!(back))
							pageStarts.addElement(new Integer(end));
						break;
					}

					lineBuffer.append('^'); // new line char
					lineBuffer.append(wordBuffer);
					// The new line already holds the carried word.
					widthLeft = getWidth() - 10 - wordWidth;
					wordWidth = 0;
					wordBuffer = new StringBuffer();

				} else // word is not the end of the line
				{

					if (noGap == 0) {

						widthLeft = widthLeft - (wordWidth + gap);
						lineBuffer.append(']'); // space

					} else
						widthLeft = widthLeft - wordWidth;

					lineBuffer.append(wordBuffer);
					wordWidth = 0;
					wordBuffer = new StringBuffer();
				}
				noGap = 0;

			} else // not space
			{
				if (ch == '\\' || ch == 'a' || ch == '`') {
					// end of word if it not ]

					if (wordWidth != 0) // to prevent empty space from entering the
					// string
					{
						if ((widthLeft - (wordWidth + gap)) < 10) // if the word is the
						// last of line - Justifing
						// the words in the line
						{

							int slack = widthLeft;
							int insertAt = -1;

							int i = lineBuffer.length() - 1;
							// make sure not to go below to aya's line
							// start
							while ((i > 0) && (lineBuffer.charAt(i) != '^')
									&& slack > 11) {
								if ((lineBuffer.charAt(i) > '\t')
										&& (lineBuffer.charAt(i) < '&')
										&& (lineBuffer.charAt(i) != 31)
										&& (lineBuffer.charAt(i) != 30)) {
									insertAt = i + 1;

									if (i + 1 < lineBuffer.length() && lineBuffer.charAt(i + 1) > 'S') {
										if (i + 2 < lineBuffer.length() && lineBuffer.charAt(i + 2) > 'S')

											insertAt = i + 3;
										else

											insertAt = i + 2;
									}
									break;
								} else
									i--;
							}
							// insert extra spaces to justify the words in
							// the line
							while (slack > 11 && insertAt != -1) {
								lineBuffer.insert(insertAt, '_'); // A
								// space
								// is
								// added
								// to
								// justify
								// the
								// words
								// in
								// the
								// line

								slack = slack - 2;
							}
							// figure out if the line limit has reached
							lineNo++;
							if (lineNo > lineCount) {
								end = t - wordBuffer.length(); // position
								// where
								// the
								// aya
								// page
								// ends

								if (!(back))
									pageStarts.addElement(new Integer(end));
								break;
							}

							lineBuffer.append('^'); // new line char
							lineBuffer.append(wordBuffer);
							widthLeft = getWidth() - 10 - wordWidth;
							wordWidth = 0;
							wordBuffer = new StringBuffer();
						} else // word is not the end of the line
						{

							if (noGap == 0) {

								widthLeft = widthLeft - (wordWidth + gap);
								lineBuffer.append(']'); // The
								// space

							} else
								widthLeft = widthLeft - wordWidth;

							lineBuffer.append(wordBuffer);
							wordWidth = 0;
							wordBuffer = new StringBuffer();
						}
					}
					if (ch == '\\') {

						// Aya numbers reserve 26 pixels.
						int markWidth = 23 + 3; // width reserved for the aya number mark
						if ((widthLeft - markWidth) < 10) // if the word is the last of line
						// - Justifing the words in
						// the line
						{

							int slack = widthLeft;
							int insertAt = -1;

							int i = lineBuffer.length() - 1;

							// make sure not to go below to aya's line
							// start
							while ((i > 0) && (lineBuffer.charAt(i) != '^')
									&& slack > 11) {
								if ((lineBuffer.charAt(i) > '\t')
										&& (lineBuffer.charAt(i) < '&')
										&& (lineBuffer.charAt(i) != 31)
										&& (lineBuffer.charAt(i) != 30)) {
									insertAt = i + 1;

									if (i + 1 < lineBuffer.length() && lineBuffer.charAt(i + 1) > 'S') {
										if (i + 2 < lineBuffer.length() && lineBuffer.charAt(i + 2) > 'S')

											insertAt = i + 3;
										else

											insertAt = i + 2;
									}
									break;
								} else
									i--;
							}
							// insert extra spaces to justify the words in
							// the line
							while (slack > 11 && insertAt != -1) {
								lineBuffer.insert(insertAt, '_');

								slack = slack - 2;
							}
							// figure out if the line limit has reached

							lineNo++;
							if (lineNo > lineCount) {
								end = t - wordBuffer.length(); // position
								// where
								// the
								// aya
								// page
								// ends

								if (!(back))
									pageStarts.addElement(new Integer(end));
								break;

							}

							lineBuffer.append('^'); // new line char

							lineBuffer.append('\\');

							// The mark is followed by a flag and a value: flag '\1' keeps the
							// value, any other flag adds 255, e.g. value 5 becomes 260.
							t++;

							String ayaStringNo = "";
							if (text[t] == '\1') {
								t++;
								ayaStringNo = ayaStringNo
								+ (ayaMarker = text[t]);
								if (!(markerFound)) {
									psMarker = ayaMarker;
									markerFound = true;
								}
							} // the aya number is stored as is
							else {
								t++;
								ayaStringNo = ayaStringNo
								+ (ayaMarker = text[t] + 255);
								if (!(markerFound)) {
									psMarker = ayaMarker;
									markerFound = true;
								}
							}// otherwise it is stored minus 255
							// Emits the digit count, then the digits least significant first, e.g.
							// 260 becomes 3, 0, 6, 2, as render reads them.
							lineBuffer.append((char) ayaStringNo.length());

							for (int i3 = ayaStringNo.length() - 1; i3 >= 0; i3--) {
								lineBuffer.append((char) (Integer.parseInt(""
										+ ayaStringNo.charAt(i3))));
							}
							// Keeps the mark out of wordBuffer at the append below.
							ch = '\\';
							widthLeft = getWidth() - 10 - markWidth;
						} else // the word stands a part
						{

							widthLeft = widthLeft - markWidth;
							lineBuffer.append('\\');

							t++;

							String ayaStringNo = "";
							if (text[t] == '\1') {
								t++;
								ayaStringNo = ayaStringNo
								+ (ayaMarker = text[t]);
								if (!(markerFound)) {
									psMarker = ayaMarker;
									markerFound = true;
								}
							} // the aya number is stored as is

							else {
								t++;
								ayaStringNo = ayaStringNo
								+ (ayaMarker = text[t] + 255);
								if (!(markerFound)) {
									psMarker = ayaMarker;
									markerFound = true;
								}
							}// otherwise it is stored minus 255
							lineBuffer.append((char) ayaStringNo.length());

							for (int i3 = ayaStringNo.length() - 1; i3 >= 0; i3--) {
								lineBuffer.append((char) (Integer.parseInt(""
										+ ayaStringNo.charAt(i3))));
							}
							ch = '\\';

						}

						// The word after a mark gets no leading gap.
						noGap = 1;

					} else if (ch == '`' || ch == 'a') // ` a
					{
						// 'a' and '`' marks reserve 16 pixels.
						int markWidth = 16; // width reserved for the mark

						if ((widthLeft - markWidth) < 10) // if the word is the
						// last of line - Justifing
						// the words in the line
						{

							int slack = widthLeft;
							int insertAt = -1;

							int i = lineBuffer.length() - 1;

							// make sure not to go below to aya's line
							// start
							while ((i > 0) && (lineBuffer.charAt(i) != '^')
									&& slack > 11) {
								if ((lineBuffer.charAt(i) > '\t')
										&& (lineBuffer.charAt(i) < '&')
										&& (lineBuffer.charAt(i) != 31)
										&& (lineBuffer.charAt(i) != 30)) {
									insertAt = i + 1;

									if (i + 1 < lineBuffer.length() && lineBuffer.charAt(i + 1) > 'S') {
										if (i + 2 < lineBuffer.length() && lineBuffer.charAt(i + 2) > 'S')

											insertAt = i + 3;
										else

											insertAt = i + 2;
									}
									break;
								} else
									i--;
							}
							// insert extra spaces to justify the words in
							// the line
							while (slack > 11 && insertAt != -1) {
								lineBuffer.insert(insertAt, '_');

								slack = slack - 2;
							}
							// figure out if the line limit has reached

							lineNo++;
							if (lineNo > lineCount) {
								end = t - wordBuffer.length(); // position
								// where
								// the
								// aya
								// page
								// ends

								if (!(back))
									pageStarts.addElement(new Integer(end));
								break;
							}

							lineBuffer.append('^'); // new line char
							lineBuffer.append((char) ch);
							ch = '\\';

							widthLeft = getWidth() - 10 - markWidth;
						} else // the word stands a part
						{

							widthLeft = widthLeft - markWidth;
							lineBuffer.append((char) ch);
							ch = '\\';
						}

						noGap = 1;

					}

				}// if not a special charachter

			}// else

			if ((ch != '\\') && (ch != ']')) { // add the character if not
				// special char
				wordBuffer.append((char) ch);
			}
		}// end for

		lineBuffer.append(']'); // Character 93 represents space but is used in
		// this case as a word ending flag

		if (!(back)) {
			// No start was added, so this page reaches the text end; backward layouts leave
			// lastPage to keyPressed.
			if (pagesBefore == pageStarts.size())
				lastPage = true;
		}

		// render installs this on the sprite, so every value must be a valid frame index.
		frameSequence = new int[lineBuffer.length()];

		for (int j = 0; j < frameSequence.length; j++)
			frameSequence[j] = lineBuffer.charAt(j);
	}

	/** Paint method to draw on the screen */
	protected void paint(Graphics g) {
		if (offscreenImage == null) {
			g.setFont(font);
			g.setColor(0,0,0);
			g.drawString("Loading garnovia. please wait", 0,0, Graphics.TOP|Graphics.LEFT);
			g.drawString("- This might took awhile .....", 0,10, Graphics.TOP|Graphics.LEFT);
			return;
		}
		// just copy the off-screen buffer onto the screen
		g.setColor(0xffffff);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.drawImage(offscreenImage, 0, 0, 0);
	}

	void computeLines()
	{
		// Height 208 gives 206/27 = 7 lines and topOffset (208 - 189)/2 = 9, centering them.
		linesPerScreen = (getHeight() - 2) / 27;
		topOffset = (getHeight() - linesPerScreen * 27) / 2;
	}

	/**
	 * function to store the current aya position so that it could be loaded next time the user wants to read
	 * 
	 * @param hadithNo
	 *            int represents hadith number
	 * @param end
	 *            int represents aya position
	 */
	void saveBookmark(int hadithNo, int end) 
	{
		Alert alert = new Alert("Bookmark");
		alert.setTimeout(Alert.FOREVER);
		// Record 1 holds the hadith number and record 2 the end offset, as decimal text. The first
		// save adds them; later saves overwrite ids 1 and 2, which a new store assigns to its
		// first two records.
		try {
			RecordStore rs = RecordStore.openRecordStore("Bookmark", true);
			if (rs.getNumRecords() == 0) {
				rs.addRecord(("" + hadithNo).getBytes(), 0, ("" + hadithNo).getBytes().length);

				rs.addRecord(("" + end).getBytes(), 0, ("" + end).getBytes().length);

			} else {
				rs.setRecord(1, ("" + hadithNo).getBytes(), 0, ("" + hadithNo).getBytes().length);
				rs.setRecord(2, ("" + end).getBytes(), 0, ("" + end).getBytes().length);
			}
			rs.closeRecordStore();
			alert.setString("Bookmark is set");
            Garnovia.instance.display.setCurrent(alert, this);
		} catch (Exception e) {
			e.printStackTrace();
		    alert.setString("Error setting Bookmark!!");
            Garnovia.instance.display.setCurrent(alert, this);

		}
	}


	/**
	 * function sets the canvas to the user specified aya
	 * 
	 * @param ayaNo
	 *            int represents the aya number
	 */
	void gotoAya(int ayaNo) 
	{
		// Numbers from psMarker to ayaMarker are already on this page, so neither loop runs.
		if (ayaNo < 1)
			return;

		if (ayaNo > ayaMarker) {
			// A forward step past the last page loads the next text and resets ayaMarker to 1.
			while (ayaMarker < ayaNo) {
				searching = true;
				keyPressed(this.getKeyCode(LEFT));

			}
			render();
		} else if (ayaNo < psMarker) {
			searching = true;

			while (psMarker > ayaNo) {

				keyPressed(this.getKeyCode(RIGHT));

			}
			render();
		}

		searching = false;

		Garnovia.instance.display.setCurrent(this);
	}

	/**
	 * function to get the horizontal pixels of the given escape sequence
	 * 
	 * @param sym
	 *            int
	 * @return int
	 */
	int glyphWidth(int sym) {
		// Layout widths in pixels; unlisted symbols, including ']', '^', '_', 'a', '`', '\\' and T
		// to [, count 0, so marks and overlays add no word width.
		int width = 0;

		if (sym > '+' && sym < '5') // , - . / 0 1 2 3 4
		{
			width += 7;
		} else if (sym > '4' && sym < '7') // 5 6
		{
			width += 5;
		} else if (sym > '%' && sym < ',') // & ' ( ) * +
		{
			width += 4;
		} else if (sym > '6' && sym < ';') // 7 8 9 :
		{
			width += 10;
		} else if (sym == ';') // ;
		{
			width += 9;
		} else if (sym == '<') // <
		{
			width += 7;
		} else if (sym > '<' && sym < 'G') // = > ? @ A B C D E F
		{
			width += 8;

		} else if (sym > 'F' && sym < 'P') // G H I J K L M N O
		{
			width += 11;
		} else if (sym > 'O' && sym < 'R') // P Q
		{
			width += 12;
		} else if (sym > 'Q' && sym < 'T') // R S
		{
			width += 14;
		} else if (sym > '\t' && sym < 27)
		{
			width += 7;
		} else if (sym > 26 && sym < '$')
		{

			width += 9;
		} else if (sym > '#' && sym < '&') // $ %
		{
			width += 11;
		}

		return width;
	}

  class ReaderHandler implements CommandListener{
    Displayable parent;
    
    public ReaderHandler(Displayable parent){
      this.parent=parent;
    }

    /**
     * Handles only Back, returning to the Displayable given at construction.
     */
    public void commandAction(Command command, Displayable screen){
      if(command==backCommand)
        Garnovia.instance.display.setCurrent(parent);
    }

  }
}
