/*
 * Form with a nine-character name field and a Save command; saveScore stores
 * GameCanvas.totalPoints under the entered name, or under a dashed placeholder when the field is
 * empty.
 */
package Evradex.sony;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

class HighscoreForm extends Form {

  Command saveCommand  = new Command("Save", Command.EXIT, 1);
  TextField nameField = new TextField("Your name : ", "", 9, TextField.ANY);

  public HighscoreForm() {
    super("Highscores");
    this.append(nameField);
    this.addCommand(saveCommand);
  }


  public final void saveScore() {
    String enteredName = nameField.getString();
    String newName = "--------";
    if (!enteredName.equals(null) && !enteredName.equals("")) {
      newName = enteredName;
    }
    // The store is loaded before adding and closed afterwards.
    HighscoreStore store = new HighscoreStore();
    store.loadScores();
    store.addScore(newName, GameCanvas.totalPoints);
    store.closeStore();
  }
}
