/*
 * Runs the game's menus as a state machine over numbered screens. The static state selects the
 * screen: 0 start, 1 menu, 2 game, 3 help, 4 settings, 5 highscore table, 6 credits, 7 exit, 8
 * highscore entry. startApp shows or builds the screen for the current state. commandAction sets a
 * new state from the command that fired and calls startApp again to switch screens. The highscore
 * table is read fresh from a new HighscoreStore on each visit, and its Delete command resets the
 * stored entries.
 */
package Evradex.sony;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

public class MIDP7210 extends MIDlet implements CommandListener { 
  
  Command backCommand = new Command("Back", Command.BACK, 0);
  Command selectCommand = new Command("Select", Command.OK, 0);
  Command deleteCommand = new Command("Delete", Command.SCREEN, 0);
  /**
   * Created together with the MIDlet and dropped once the menu is first shown.
   */
  StartScreen startScreen = new StartScreen(this);
   List menuList = null;
  GameCanvas gameCanvas = new GameCanvas(this);
  Form helpForm = null;
  SettingsForm settingsForm = new SettingsForm();
  Form highscoresForm = null;
  Form creditsForm = null;
  HighscoreForm highscoreForm = new HighscoreForm();

  /**
   * Static, so one value is shared by every instance for as long as the class stays loaded.
   */
  static int state = 0; 
  
  /**
   * These two forms are kept across visits, so their listener is set once here; the other screens
   * are rebuilt and given a listener each time they are shown.
   */
  public MIDP7210() {
    settingsForm.setCommandListener(this);
    highscoreForm.setCommandListener(this);
  }

    /**
     * The platform calls this at launch and on resume, and commandAction calls it after each state
     * change; the tests are independent, so one call shows the screen of whatever the state holds.
     */
    public final void startApp() {
    
      Display display = Display.getDisplay(this);
    
    if (state == 0) {display.setCurrent(startScreen);}
    
    if (state == 1) {
      // Releasing the start screen lets it be collected once the menu has taken over.
      startScreen = null;
      // A new list is built on each visit because commandAction clears menuList after a selection.
      menuList = new List("Menu", List.IMPLICIT);
      menuList.append("New game", null);
      menuList.append("Help", null);
      menuList.append("Settings", null);
      menuList.append("Highscores", null);
      menuList.append("Credits", null);
      menuList.append("Exit", null);
      menuList.setCommandListener(this);
      display.setCurrent(menuList);
    }
    
    
    if (state == 2) {
      display.setCurrent(gameCanvas);
      // This runs on every startApp call made while the state is 2, which includes a resume after
      // pause.
      gameCanvas.startThread();
    }
    
    if (state == 3) {
      helpForm = new Form("Help");
      helpForm.append("Crazy GrandMa is a bigot and hates bilboards with lingerie advertisements. They have to be covered with paint blobs. However, she must be cautious – there are policemen watching.\n");
      helpForm.append("Keys : \n");
      helpForm.append("4 - left\n");
      helpForm.append("6 - right\n");
      helpForm.append("2 - up\n");
      helpForm.append("8 - down\n");
      helpForm.append("5 - throw\n");
      helpForm.append("left function key - finish game\n");
      helpForm.setCommandListener(this);
      helpForm.addCommand(backCommand);
      display.setCurrent(helpForm);
    }
    
    if (state == 4) {
      display.setCurrent(settingsForm);
    }
    
    if (state == 5) {
      highscoresForm = new Form("Highscores");
      highscoresForm.setCommandListener(this);
      highscoresForm.addCommand(backCommand);
      highscoresForm.addCommand(deleteCommand);
      // The constructor replaces the static arrays, so slots without a stored record show the
      // placeholder and a score of 0.
      HighscoreStore hStore = new HighscoreStore();
      hStore.loadScores();
      for (int i = 0; i < HighscoreStore.maxRecords; i++){
        String name = "--------";
        if (hStore.names[i] == null) 
        {name="--------";} else {name=hStore.names[i];}
        // A slot holding ("Ann", 120) at index 0 is shown as "1. Ann 120".
        highscoresForm.append((i+1)+". "+name+" "+hStore.scores[i]+"\n");
      }
      // The record store is closed before the table is shown; the strings already appended stay on
      // the form.
      hStore.closeStore();
      display.setCurrent(highscoresForm);
    }
    
    if (state == 6) {
      creditsForm = new Form("Credits");
      creditsForm.append("GrandMa’s Revenge v.1.0 \n Copyright \n Acme Games \n www.acmegames.example");
      creditsForm.setCommandListener(this);
      creditsForm.addCommand(backCommand);
      display.setCurrent(creditsForm);
    }
    
    // destroyApp ignores the flag and only calls notifyDestroyed.
    if (state == 7) {destroyApp(false);}
    
    if (state == 8) {display.setCurrent(highscoreForm);}
    
    
  }

  
  /**
   * Nothing is saved on pause; on resume startApp shows the screen for the state that was current.
   */
  public final void pauseApp() {
    //empty body
  }
  
  
  public final void destroyApp(boolean unconditional) {
    try {
      notifyDestroyed();
    }
    catch (Exception e) {
      
    }
  }
  
  
  /**
   * The blocks run in order, and each test sees the state as the earlier blocks left it.
   */
  public final void commandAction(Command c, Displayable d) {
    if (state == 1) {
      // With this condition, any command fired while the menu is shown acts on the highlighted
      // item.
      if (Command.SCREEN == c.getCommandType() ||
          Command.OK == Command.OK ||
          Command.BACK == Command.BACK ||
          -6 == c.getCommandType()) {
        // Each item maps to its index plus 2, so "New game" at 0 gives state 2 and "Exit" at 5
        // gives state 7.
        int index = menuList.getSelectedIndex();
        if (0 == index) {state = 2;}
        if (1 == index) {state = 3;}
        if (2 == index) {state = 4;}
        if (3 == index) {state = 5;}
        if (4 == index) {state = 6;}
        if (5 == index) {state = 7;}
        // The list is dropped because startApp builds a new one on the next return to state 1.
        menuList = null;
        startApp();
      }
    }
    
    if (state == 3) {
      if (c == backCommand) {
        state = 1;
        helpForm = null;
        startApp();
      }
    }
    
    
    if (state == 4) {
      if (c == settingsForm.backCommand) {
        // The settings are saved before the menu is shown again.
        settingsForm.saveSettings();
        state = 1;
        startApp();
      }
    }
    
    
    if (state == 5) {
      if (c == backCommand) {
        state = 1;
        highscoresForm = null;
        startApp();
      }
      // The stored entries are reset to the placeholder name with score 0; the state stays 5, so
      // startApp rebuilds the table with the reset values.
      if (c == deleteCommand) {
        HighscoreStore hStore = new HighscoreStore();
        hStore.loadScores();
        hStore.clearRecords();
        hStore.closeStore();
        state = 5;
        highscoresForm = null;
        startApp();
      }
    }
    
    
    if (state == 6) {
      if (c == backCommand) {
        state = 1;
        creditsForm = null;
        startApp();
      }
    }
    
    
    if (state == 8) {
      if (c == highscoreForm.saveCommand) {
        // The entered score is stored before the menu is shown again.
        highscoreForm.saveScore();
        state = 1;
        startApp();
      }
    }
    
  } 
  

}
