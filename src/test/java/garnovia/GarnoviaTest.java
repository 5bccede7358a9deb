/*
 * Runs the Garnovia MIDlet inside a headless emulator, starting it fresh before each test and
 * quitting it afterwards. Each test reaches a screen the same way: key 5 on the splash opens the
 * menu canvas, choose fires a menu item, and shown polls the display until the expected screen
 * appears. Tests then set or read package fields of the canvases directly, such as the selection,
 * the search field, the reader text and its frame sequence. The static ReaderCanvas.hadithNo is
 * checked after each navigation.
 */
package garnovia;

import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.app.Headless;

public class GarnoviaTest {
  Garnovia midlet;
  LogoSplash splash;

  @Before
  public void start() throws Exception {
    // Garnovia.instance is read as soon as main returns, and the splash is then awaited by polling
    // rather than assumed to be current.
    Headless.main(new String[]{"--usesystemclassloader", "garnovia.Garnovia"});
    midlet=Garnovia.instance;
    splash=(LogoSplash)shown(LogoSplash.class, null);
  }

  @After
  public void quit(){
    // The Keluar test leaves instance null, so quitApp runs only while a midlet is still alive.
    if(Garnovia.instance!=null)
      Garnovia.quitApp();
  }

  /**
   * Polls up to 250 times with 20 ms sleeps, about five seconds in all. A screen matches by class
   * and, when title is non-null, by exact title. On timeout the test fails and reports the last
   * displayable seen.
   */
  Displayable shown(Class type, String title) throws InterruptedException {
    Displayable current=null;
    for(int i=0; i<250; i++){
      current=midlet.display.getCurrent();
      if(type.isInstance(current) && (title==null || title.equals(current.getTitle())))
        return current;
      Thread.sleep(20);
    }
    fail("not shown: "+type.getName()+" "+title+", current: "+current);
    return null;
  }

  GarnoviaCanvas menu() throws InterruptedException {
    splash.keyPressed(Canvas.KEY_NUM5);
    return (GarnoviaCanvas)shown(GarnoviaCanvas.class, null);
  }

  /**
   * Skips key handling: it sets the index and then calls commandAction with selectCommand, as if
   * the user had fired it.
   */
  void choose(GarnoviaCanvas menu, int item){
    menu.selected=item;
    menu.commandAction(menu.selectCommand, menu);
  }

  ReaderCanvas awal() throws InterruptedException {
    choose(menu(), 0);
    return (ReaderCanvas)shown(ReaderCanvas.class, null);
  }

  @Test
  public void splashKeyLeadsToMenu() throws Exception {
    assertSame(midlet.canvas, menu());
  }

  @Test
  public void menuKeysWrapAndFireSelects() throws Exception {
    GarnoviaCanvas menu=menu();
    // Starting at item 0, UP must wrap to the last item, Keluar. DOWN wraps back to Awal, a second
    // DOWN reaches item 1, and FIRE opens the search form.
    menu.keyPressed(menu.getKeyCode(Canvas.UP));
    assertEquals("Keluar", menu.menu[menu.selected]);
    menu.keyPressed(menu.getKeyCode(Canvas.DOWN));
    assertEquals("Awal", menu.menu[menu.selected]);
    menu.keyPressed(menu.getKeyCode(Canvas.DOWN));
    menu.keyPressed(menu.getKeyCode(Canvas.FIRE));
    assertSame(menu.form, shown(Form.class, "Cari Garnovia"));
  }

  @Test
  public void infoItemsShowTheirAlerts() throws Exception {
    GarnoviaCanvas menu=menu();
    String[] texts={"Gunakan tombol 1", "Matan Garnovia Arba'in Nawawiyah", "Infaq berapapun"};
    // Items 2 to 4 pair with texts[item-2], and each alert's title must equal that menu entry.
    for(int item=2; item<=4; item++){
      choose(menu, item);
      Alert alert=(Alert)shown(Alert.class, menu.menuItems[item]);
      assertTrue(alert.getString().contains(texts[item-2]));
    }
  }

  @Test
  public void searchFormChecksItsNumber() throws Exception {
    GarnoviaCanvas menu=menu();
    choose(menu, 1);
    shown(Form.class, "Cari Garnovia");
    // OK on the empty field must keep the form current. Each of 43, 0 and "*" must instead raise
    // the alert, which replaces the form, so the form is shown again before the next try.
    menu.commandAction(menu.okCommand, menu.form);
    assertSame(menu.form, midlet.display.getCurrent());
    for(String typed: new String[]{"43", "0", "*"}){
      menu.searchField.setString(typed);
      menu.commandAction(menu.okCommand, menu.form);
      assertEquals("Nomor garnovia 1 sampai 42", ((Alert)shown(Alert.class, "Salah masukan")).getString());
      midlet.display.setCurrent(menu.form);
      shown(Form.class, "Cari Garnovia");
    }
    menu.commandAction(menu.cancelCommand, menu.form);
    assertSame(menu, shown(GarnoviaCanvas.class, null));
  }

  @Test
  public void keluarEndsTheMidlet() throws Exception {
    choose(menu(), 5);
    assertNull(Garnovia.instance);
  }

  @Test
  public void awalOpensFirstHadithPage() throws Exception {
    ReaderCanvas reader=awal();
    assertEquals(1, ReaderCanvas.hadithNo);
    // Entries equal to '^' count as line ends, and values 10 to 83 count as glyphs.
    int lineEnds=0, glyphs=0;
    for(int i=0; i<reader.frameSequence.length; i++){
      if(reader.frameSequence[i]=='^')
        lineEnds++;
      else if(reader.frameSequence[i]>=10 && reader.frameSequence[i]<=83)
        glyphs++;
    }
    assertTrue(glyphs>0);
    assertTrue(lineEnds>0 && lineEnds<reader.linesPerScreen);
    assertEquals(']', reader.frameSequence[reader.frameSequence.length-1]);
  }

  @Test
  public void lineEndingInJoiningGlyphIsJustified() throws Exception {
    ReaderCanvas reader=awal();
    StringBuffer words=new StringBuffer();
    // Twenty copies of "\n\n\n]" form the text. The entry just before the first '^' must be '_'.
    for(int i=0; i<20; i++)
      words.append("\n\n\n]");
    reader.text=words.toString().toCharArray();
    reader.layoutPage(0);
    int lineEnd=0;
    while(reader.frameSequence[lineEnd]!='^')
      lineEnd++;
    assertEquals('_', reader.frameSequence[lineEnd-1]);
  }

  @Test
  public void searchOpensTheHadithTyped() throws Exception {
    GarnoviaCanvas menu=menu();
    menu.searchField.setString("5");
    menu.commandAction(menu.okCommand, menu.form);
    shown(ReaderCanvas.class, null);
    assertEquals(5, ReaderCanvas.hadithNo);
  }

  @Test
  public void keysTurnPagesAndHadithsWrapAfter42() throws Exception {
    ReaderCanvas reader=awal();
    // Key '1' must change the page without leaving hadith 1, and key '3' must restore an array
    // equal to the first one.
    int[] first=reader.frameSequence;
    reader.keyPressed('1');
    assertEquals(1, ReaderCanvas.hadithNo);
    assertFalse(Arrays.equals(first, reader.frameSequence));
    reader.keyPressed('3');
    assertArrayEquals(first, reader.frameSequence);
    int hadith=1;
    // Whenever hadithNo changes it must be the next number, with 43 wrapping to 1. The loop ends
    // once hadith passes 42, so reaching 43 shows that every hadith was stepped through in order.
    for(int key=0; key<200 && hadith<=42; key++){
      reader.keyPressed(reader.getKeyCode(Canvas.LEFT));
      if(ReaderCanvas.hadithNo!=hadith)
        assertEquals(++hadith>42 ? 1 : hadith, ReaderCanvas.hadithNo);
    }
    assertEquals(43, hadith);
  }

  @Test
  public void menuCommandReturnsToMenu() throws Exception {
    ReaderCanvas reader=awal();
    reader.commandAction(reader.menuCmd, reader);
    assertSame(midlet.canvas, shown(GarnoviaCanvas.class, null));
  }

  @Test
  public void continueCommandShowsNextPage() throws Exception {
    ReaderCanvas reader=awal();
    int[] first=reader.frameSequence;
    reader.commandAction(reader.continueCmd, reader);
    assertEquals(1, ReaderCanvas.hadithNo);
    assertFalse(Arrays.equals(first, reader.frameSequence));
  }
}
