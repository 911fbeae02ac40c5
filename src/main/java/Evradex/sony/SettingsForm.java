/*
 * Settings screen with one exclusive ON/OFF sound choice. Construction seeds the option record
 * with defaults if none exists, loads it, copies the flags into the static soundOn and vibraOn
 * fields, and preselects the matching choice; saveSettings writes the current selection back and
 * reloads the statics the same way.
 */
package Evradex.sony;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

class SettingsForm extends Form
{

    Command backCommand = new Command("Back", Command.BACK, 0);
    private ChoiceGroup soundChoice;
    public static boolean soundOn = true;
    public static boolean vibraOn = true;
    OptionStore optionStore = new OptionStore();

    public SettingsForm(){
	super("Settings");
	soundChoice = new ChoiceGroup("Sound:", ChoiceGroup.EXCLUSIVE);
        soundChoice.append("ON", null);
	soundChoice.append("OFF", null);

	// Writes only on first run; both values 0 mean on.
	optionStore.createRecord("sound", 0, "vibra", 0);
        optionStore.loadSettings();
        if (optionStore.isSoundOn()){
            soundOn = true;
            soundChoice.setSelectedIndex(0, true);
        } else {
            soundOn = false;
            soundChoice.setSelectedIndex(1, true);
        }

        if (optionStore.isVibraOn()){
            vibraOn = true;
        } else {
            vibraOn = false;
        }
        // The store is closed here, so saveSettings opens its own.
        optionStore.close();

	append(soundChoice);
	addCommand(backCommand);
    }

    public final void saveSettings()
    {
        // The selected index is stored directly: 0 for ON, 1 for OFF.
        int soundIndex = soundChoice.getSelectedIndex();
        // The form has no vibration control, so vibration is always saved as on.
        int vibraIndex = 0;

        OptionStore optionStore = new OptionStore();
        optionStore.updateRecord("sound", soundIndex, "vibra", vibraIndex);
        optionStore.loadSettings();
        if (optionStore.isSoundOn()){
            soundOn = true;
        } else {
            soundOn = false;
        }

        if (optionStore.isVibraOn()){
            vibraOn = true;
        } else {
            vibraOn = false;
        }
        optionStore.close();
    }
}
