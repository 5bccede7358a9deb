/*
 * Runs the main menu and a paged cursor over 114 index entries. init reads a packed index
 * resource, splits it into a sprite image and a frame sequence, and precomputes page offsets from
 * the screen size. In menuItems mode, keys move the highlight and commandAction opens a
 * ReaderCanvas, the search form or an alert. With menu set to subMenuItems, keys move line, col
 * and page instead. Each ReaderCanvas borrows this canvas's images, click player and hadithNo.
 */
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
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public class GarnoviaCanvas extends Canvas implements CommandListener{
  Font font=Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
  /**
   * commandAction matches these labels with equals, so renaming one means renaming it there too.
   */
  final String menuItems[]={"Awal", "Cari Garnovia", "Petunjuk", "About", "Infaq", "Keluar"};
  final String subMenuItems[]={"Souar"};
  String menu[];
  /**
   * page starts at 1 because element 0 of pages holds offset 0; col and line are 1-based.
   */
  int lineHeight, selected, linesPerPage, columns, page=1, col=1, line=1, hadithNo=1, totalLines, rowCount=1;
  int frames[];
  boolean marquee=true, inReading=false;
  Command selectCommand, menuCommand;
  TiledLayer background;
  Image groundImage, spriteImage, buffer, arrowImage, basImage, blankImage, headerImage;
  Sprite sprite;
  Vector pages=new Vector();
  byte[] data;
  Player player;
  Form form;
  TextField searchField;
  Command okCommand;
  Command cancelCommand;

  
  public GarnoviaCanvas(){  
     try{
      init();
    }catch(Exception e){
      e.printStackTrace();
    }  
  }

  private void init() throws Exception{
    form=new Form("Cari Garnovia");
    form.setCommandListener(this);
    searchField=new TextField("masukan nomor garnovia yang dicari 1 sampai 42", "", 3, TextField.PHONENUMBER);
    form.append(searchField);
    okCommand=new Command("Ok", Command.OK, 0);
    cancelCommand=new Command("Cancel", Command.OK, 1);
    form.addCommand(okCommand);
    form.addCommand(cancelCommand);
    setCommandListener(this);
    lineHeight=font.getHeight();                  
    menu=menuItems;
    selected=0;
    // Rows are 20 pixels high under a 20-pixel header, so a height of 180 gives 8.
    linesPerPage=(getHeight()-20)/20;
    // Columns are 85 pixels wide, so a width of 176 gives 2.
    columns=(getWidth()/85);
    // Ceiling of 114/linesPerPage: with 8 lines, 14 remainder 2 gives 15.
    totalLines=(114/linesPerPage)+((114%linesPerPage==0)?0:1);
    pages.addElement(new Integer(0));
    selectCommand=new Command("Select.", Command.OK, 0);
    menuCommand=new Command("Menu", Command.OK, 1);
    addCommand(selectCommand);
    addCommand(menuCommand);
    data=readIndexData();
    // the sprite image is stored in the index data right after the 1105 frame bytes
    byte spriteData[]=new byte[1550];
    for(int i=0; i<spriteData.length; i++)
       spriteData[i]=data[i+1105]; 
    spriteImage=Image.createImage(spriteData, 0, spriteData.length);
    groundImage=Image.createImage("/garnovia/Image/ground.png");
    arrowImage=Image.createImage("/garnovia/Image/arrow.png");                
    basImage=Image.createImage("/garnovia/Image/bas.png");
    headerImage=Image.createImage("/garnovia/Image/fahress.png");
    blankImage=Image.createImage(90, 20);
    // One extra tile in each direction so partial 23-pixel tiles still cover the right and bottom
    // edges.
    background=new TiledLayer((getWidth()/23)+1, (getHeight()/23)+1,groundImage, 23, 23);
    background.fillCells(0, 0, background.getColumns(), background.getRows(), 2);
    background.setPosition(0, 0);
    sprite=new Sprite(spriteImage, 14, 27);
    buffer=Image.createImage(getWidth(), getHeight());
    // Must follow the spriteData copy, because buildPages sets data to null.
    buildPages();
    player=Manager.createPlayer(getClass().getResourceAsStream("Image/clic.wav"), "audio/x-wav");
  }

  public void commandAction(Command command, Displayable screen){
    if(command==selectCommand){
      try{
        player.start();
      }catch(Exception e){}
      if(menu[selected].equals("Awal")){
        hadithNo=1;
        Garnovia.instance.display.setCurrent(new ReaderCanvas(this));
      }else if(menu[selected].equals("Cari Garnovia")){
        Garnovia.instance.display.setCurrent(form);
      }else if(menu[selected].equals("Infaq")){
          Alert alert = new Alert("Infaq");
		  		alert.setTimeout(Alert.FOREVER);
		  		alert.setString("Alhamdulillah. \nAplikasi ini gratis, Infaq berapapun dari anda mungkin membantu kami. \nBank Mandiri \n0000000000000 \na.n BUDI SANTOSO");
					Garnovia.instance.display.setCurrent(alert, this);
        
      }else if(menu[selected].equals("Keluar")){
        Garnovia.quitApp();
      }else if(menu[selected].equals("Petunjuk")){
     Alert alert = new Alert("Petunjuk");
		    alert.setTimeout(Alert.FOREVER);
		    alert.setString("Gunakan tombol 1 atau geser ke kiri untuk melanjutkan, \nGunakan tombol 3 atau geser ke kanan untuk sebelumnya");
			   Garnovia.instance.display.setCurrent(alert, this);
		    
      }else if(menu[selected].equals("About")){
   Alert alert = new Alert("About");
		    alert.setTimeout(Alert.FOREVER);
		    alert.setString("Matan Garnovia Arba'in Nawawiyah\nby\nhttp://garnovia-app.example\nModifikasi dari \nAplikasi Quran v 0.1\nby \nRudi");
			   Garnovia.instance.display.setCurrent(alert, this);
		}
    
    }else if(command==menuCommand){
      inReading=false;
      menu=menuItems;
      repaint();
    }else if(command==okCommand){
      if(searchField.getString().equals(""))
        return;
      int garnoviaNumber;
      try{
        garnoviaNumber = Integer.parseInt(searchField.getString());
      }catch(NumberFormatException e){
        // Unparseable text becomes 0 and so gets the same out-of-range alert.
        garnoviaNumber = 0;
      }
      if(garnoviaNumber<1 || garnoviaNumber>42)
      {
        Alert alert=new Alert("Salah masukan", "Nomor garnovia 1 sampai 42", null, AlertType.ERROR);
        alert.setTimeout(Alert.FOREVER);
        Garnovia.instance.display.setCurrent(alert, form);
      }      
      else
      {
        // ReaderCanvas reads hadithNo in its constructor, so it must be set before the new
        // ReaderCanvas call.
        hadithNo = garnoviaNumber;
        Garnovia.instance.display.setCurrent(new ReaderCanvas(this));
      }
    }else if(command==cancelCommand)
    {
      Garnovia.instance.display.setCurrent(this);
    }
  }

  /**
   * In menuItems mode DOWN and UP wrap the highlight, e.g. DOWN from item 5 of 6 goes to 0; in
   * subMenuItems mode they step hadithNo and line by one.
   */
  public void keyPressed(int keyCode){
    if(keyCode==getKeyCode(Canvas.DOWN)){
      if(menu==menuItems){
        if(selected<menu.length-1)
          selected++;
        else
          selected=0;
      }else if(menu==subMenuItems){
        line++;
        hadithNo++;
        // Past a column's end or entry 114, line restarts at 1 and the LEFT branch moves on;
        // subtracting linesPerPage first offsets the linesPerPage that branch adds.
        if(line>linesPerPage || hadithNo>114){        
          line=1;
          if(hadithNo>114){
            hadithNo=1;
            col=0;
          }
          hadithNo-=linesPerPage;
          keyPressed(getKeyCode(Canvas.LEFT));
        }          
      }
      repaint();
    }else if(keyCode==getKeyCode(Canvas.UP)){
      if(menu==menuItems){
        if(selected>0)
          selected--;
        else
          selected=menu.length-1;
      }else if(menu==subMenuItems){
        hadithNo--;
        if(hadithNo<1){
          hadithNo=1;
          return;
        }
        line--;
        // Crossing a column's top jumps to its last line and steps back via RIGHT; adding
        // linesPerPage here balances the linesPerPage that RIGHT subtracts.
        if(line<1 || hadithNo<1){         
          if(hadithNo<1)
            hadithNo=114;          
          line=linesPerPage;          
          hadithNo+=linesPerPage;
          keyPressed(getKeyCode(Canvas.RIGHT));         
        }
      }
      repaint();
    }else if(keyCode==getKeyCode(Canvas.FIRE)){
      commandAction(selectCommand, this);
    }else if(keyCode==getKeyCode(Canvas.LEFT) || keyCode==Canvas.KEY_NUM1){
      if(menu.equals(subMenuItems)){
      	rowCount++;
        // A column step adds linesPerPage. At entry 114, or once rowCount passes totalLines,
        // hadithNo resets to line and col is pushed past columns to force a page change, e.g. with
        // columns 2, col 1 becomes 4 and wraps to col 1 of the next page.
        if(hadithNo!=114 && rowCount<=totalLines)
          hadithNo+=linesPerPage;
        else{
          hadithNo=line;
          col+=columns;
          rowCount=1;
        }
        col++;
        if(hadithNo>114){
          hadithNo-=linesPerPage;
          while(hadithNo<114 && rowCount<=totalLines){
            line++;
            hadithNo++;
            if(line>linesPerPage){  
              line=1;
              break;
            }
          }
        }
        if(col>columns){        
          col=1;
          page++;          
          // Pages run 1 to pages.size()-1 because element 0 is the start offset; stepping past the
          // last page wraps to 1.
          if(page>pages.size()-1)
            page=1;          
        }         
        repaint();
      }
    }else if(keyCode==getKeyCode(Canvas.RIGHT) || keyCode==Canvas.KEY_NUM3){
        rowCount--;
        hadithNo-=linesPerPage;        
        if(hadithNo<1){
          hadithNo+=linesPerPage;
          rowCount++;
          return;
        }
        col--;
        if(col<1){
          col=columns;          
          page--;
          if(page<1){
            page=pages.size()-1;
          }          
        }
        repaint();
    }
  }

  /**
   * The loop is needed because read may return fewer bytes than asked; it stops at end of stream,
   * leaving any unfilled tail zero. Any exception, including the null stream for a missing
   * resource, quits the app, yet the array is still returned.
   */
  byte[] readIndexData(){
    byte data[]=new byte[2655];
    InputStream in=getClass().getResourceAsStream("data/index");
    try{
      int n=0, r;
      while(n<data.length && (r=in.read(data, n, data.length-n))>0)
        n+=r;
    }catch(Exception e){
      Garnovia.quitApp();
    }

    return data;
  }

  protected void paint(Graphics g){
    g.setFont(font);    
    if(inReading){       
      g.drawImage(buffer, 0, 0, Graphics.TOP|Graphics.LEFT);         
      g.drawImage(arrowImage, getWidth()-2-(col-1)*75, line*20+10, Graphics.TOP | Graphics.RIGHT);
      g.drawImage(headerImage, Math.abs(getWidth()-128)/2, 0, Graphics.TOP|Graphics.LEFT);
    }else{
      background.paint(g);
      int y=(getHeight()-menu.length*lineHeight)/2;
      for(int i=0; i<menu.length; i++){
        if(i==selected)
          g.setColor(0xff0000);
        else
          g.setColor(0x000000);
        g.drawString(menu[i], (getWidth()-font.stringWidth(menu[i]))/2, y, 0);        
        y+=lineHeight;
      }
    }
  }

  /**
   * A store with any record returns at once and an empty one is closed; only an exception resets
   * to the main menu, re-runs select and shows an error alert.
   */
  void checkBookmark(){
    try{
      RecordStore store=RecordStore.openRecordStore("Bookmark", true);
      if(store.getNumRecords()!=0)
        return;
      store.closeRecordStore();
    }catch(Exception e){
      e.printStackTrace();
      menu=menuItems;
      commandAction(selectCommand, this);
      Alert alert=new Alert("Error");
      alert.setTimeout(Alert.FOREVER);
      alert.setString("Bookmark is not set");
      Garnovia.instance.display.setCurrent(alert, this);
    }
  }

  /**
   * Copies the first 1105 index bytes into frames and records in pages the frame index after every
   * linesPerPage*columns '^' markers, e.g. each 16th marker with 8 lines and 2 columns; a partial
   * last page ends at 1104. The local page and line shadow the fields of the same name, and data
   * is released at the end.
   */
  void buildPages(){
    frames=new int[1105];
    int key, page, line;
    page=line=0;
    for(int i=0; i<frames.length; i++){
      // Bytes are signed, so values above 127 become negative frames.
      key=data[i];
      // 94 ('^') marks the end of a line
      if(key==94)
        line++;
      if(line==linesPerPage*columns){
        pages.addElement(new Integer(page+1));
        line=0;
      }
      frames[page++]=key;
    }
    if(line!=0)
      pages.addElement(new Integer(1104));
    sprite.setFrameSequence(frames);
    data=null;
  }
}
