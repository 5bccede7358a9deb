package garnovia;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class ReaderCanvas extends Canvas{
  Command backCommand;
  Font font;

  ReaderCanvas(Displayable parent){
    font=Font.getFont(32, 1, 8);
    backCommand=new Command("Back", Command.EXIT, 1);
    setCommandListener(new ReaderHandler(parent));
    addCommand(backCommand);
  }

  protected void paint(Graphics g){
    g.setFont(font);
    g.setColor(0,0,0);
    g.drawString("Loading garnovia. please wait", 0,0, Graphics.TOP|Graphics.LEFT);
    g.drawString("- This might took awhile .....", 0,10, Graphics.TOP|Graphics.LEFT);
  }

  class ReaderHandler implements CommandListener{
    Displayable parent;
    
    public ReaderHandler(Displayable parent){
      this.parent=parent;
    }

    public void commandAction(Command command, Displayable screen){
      if(command==backCommand)
        Garnovia.instance.display.setCurrent(parent);
    }

  }
}
