/*
 * Edits a battery-saver profile: onCreate reads the saved profile rows from SaverModeDAO and fills
 * a name field, four on/off switches and a brightness percent, and the user changes them through
 * the switches, their row layouts and a seek-bar dialog. Each switch is mirrored by a "1" or "0"
 * string flag, so every handler that changes a switch also sets its flag, and the save handler
 * builds the record from those flags instead of reading the switches again. Brightness is kept in
 * two static fields: light on the system 0-255 scale, which is what gets saved, and newLight as
 * the percent the dialog opens at. Saving, the back arrow and the back key all open SavingMode and
 * finish this screen.
 */
package tr.com.pelvedor.mobilesecurity.batterysaver;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import tr.com.pelvedor.mobilesecurity.batterysaver.models.AddNewSaverMode;

public class AddProfile extends AppCompatActivity {
    //region fields
    private static int light;
    /**
     * Static, so both values are shared by every instance of this screen and outlive it; newLight
     * is the percent (0-100) the seek bar opens at, while light holds the raw 0-255 value.
     */
    private static int newLight;
    private EditText editName;
    private Switch switchBluetooth;
    private Switch switchRingTone;
    private Switch switchWifi;
    private Switch switchVibration;
    private Button btnSave;
    private ContentResolver _contentResolver;
    private TextView brightnessValue;
    /**
     * Values handed to AddToDatabase; once onCreate has run, the four switch flags hold "1" or
     * "0", and at save time cLight holds the digits of light.
     */
    private String cName, cBluetooth, cRingTone, cVibration, cWifi, cLight;
    private Toolbar toolbar;
    private ImageButton backButton;
    private SaverModeDAO saverModeDAO;
    /**
     * Values of the last row read from the cursor, taken from indexes 1 to 6 in the order name,
     * sound, Wi-Fi, light, Bluetooth, vibration.
     */
    private String _nameMode, _modeSound, _modeWifi, _modeLight, _modeBluetooth, _modeVibration;
    private String _nameControl, _ringToneControl, _wifiControl, _lightControl, _bluetoothControl, _vibrationControl;
    /**
     * System brightness mode captured by withSeekBar; it stays -1 until the first read succeeds,
     * and -1 matches neither the manual nor the automatic constant.
     */
    private int mode = -1;
    // endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_profile);
        saverModeDAO = new SaverModeDAO(this);
        _contentResolver = getContentResolver();
        // toolbar, backPageMenu, save button, brightnessValue, switches, nameText
        toolbar = findViewById(R.id.toolbaraddprofile);
        backButton = findViewById(R.id.backMainPageAddProfile);
        btnSave = findViewById(R.id.btnProfileSave);
        brightnessValue = findViewById(R.id.brightnessValue);
        switchBluetooth = findViewById(R.id.switchBluetooth);
        switchRingTone = findViewById(R.id.switchRingTone);
        switchWifi = findViewById(R.id.switchWifi);
        switchVibration = findViewById(R.id.switchVibration);
        editName = findViewById(R.id.profileNameValue);

        // Get add modes which user set from database and update switches
        Cursor cursor = saverModeDAO.getAllNewSaverMode();
        try {
            // Each row overwrites the fields, so only the last row's values reach the form.
            while (cursor.moveToNext()) {
                _nameMode = cursor.getString(1);
                _modeSound = cursor.getString(2);
                _modeWifi = cursor.getString(3);
                _modeLight = cursor.getString(4);
                _modeBluetooth = cursor.getString(5);
                _modeVibration = cursor.getString(6);
            }
            // With no rows the name falls back to the default text, and the next line's equals on
            // a null value throws, so the catch leaves every switch in its layout state.
            if (_nameMode == null) editName.setText(getResources().getText(R.string.add_profile_name_text));
            else editName.setText(_nameMode);
            // Only the exact string "0" means off; any other stored value, such as "1", turns the
            // switch on.
            if (_modeSound.equals("0")) switchRingTone.setChecked(false);else
            switchRingTone.setChecked(true);
            if (_modeWifi.equals("0")) switchWifi.setChecked(false);else
            switchWifi.setChecked(true);
            if (_modeBluetooth.equals("0")) switchBluetooth.setChecked(false);else
            switchBluetooth.setChecked(true);
            if (_modeVibration.equals("0")) switchVibration.setChecked(false);else
            switchVibration.setChecked(true);
        } catch (Exception exc) {System.out.println("error: " + exc.getMessage()); }
        // Closed after the try block, so the cursor is released even when filling the form throws
        // an exception.
        cursor.close();
        // Flags start from the switch state, so saving without touching any switch still writes
        // what the form shows.
        if (switchBluetooth.isChecked()) cBluetooth = "1";else cBluetooth = "0";
        if (switchRingTone.isChecked()) cRingTone = "1";else cRingTone = "0";
        if (switchVibration.isChecked()) cVibration = "1";else cVibration = "0";
        if (switchWifi.isChecked()) cWifi = "1"; else cWifi = "0";
        // brightness
        if (_modeLight == null || _modeLight.isEmpty())_modeLight = "0";
        int oldLight = Integer.parseInt(_modeLight);
        // light keeps the raw stored value, so saving without opening the dialog writes the old
        // brightness back unchanged.
        light = oldLight;
        // Rounded to the nearest percent, e.g. 128 * 100 / 255 = 50.2 gives 50 % and 127 gives 50 %.
        int brightness = Math.round(oldLight * 100 / 255f);
        brightnessValue.setText(brightness + " %");
        newLight = brightness;
        // Go back main menu
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(getApplicationContext(), SavingMode.class);
                startActivity(myIntent);
                finish();
            }
        });
        // Save add profile, save database and go savingMode
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnSave.setBackgroundResource(R.color.primary_light_light);// change color save button for user effect touch
                // get name from editText
                cName = editName.getText().toString();
                // The trim is only used for the test: a name of spaces alone is replaced by the
                // default, while any other name is saved with its surrounding spaces.
                if (cName.trim().equals(""))
                    cName = getResources().getText(R.string.add_profile_name_text).toString();
                // get brightness from the value chosen in the dialog
                try {
                    // light holds the stored brightness until the dialog's OK sets a new one.
                    // This overwrites the "NN %" text set in the dialog.
                    cLight = String.valueOf(light);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // add to database
                AddToDatabase(cName, cRingTone, cWifi, cLight, cBluetooth, cVibration);
                // Only this path adds the "addProfile" extra; the back arrow and the back key
                // start SavingMode without it.
                Intent myIntent = new Intent(getApplicationContext(), SavingMode.class);
                myIntent.putExtra("addProfile","1");
                startActivity(myIntent);
                finish();
            }
        });
    }

    /**
     * Handles clicks on the four switches: the switch has already toggled when this runs, so its
     * new state is copied into its flag. Ring tone and vibration exclude each other, so turning
     * one on clears the other switch, and because setChecked fires no click, the other switch's
     * flag is cleared here as well.
     */
    public void switchClick(View v) {
        switch (v.getId()) {
            case R.id.switchBluetooth:
                if (switchBluetooth.isChecked()) cBluetooth = "1";
                else cBluetooth = "0";
                break;
            case R.id.switchRingTone:
                if (switchRingTone.isChecked()) {
                    cRingTone = "1";
                    switchVibration.setChecked(false);
                    cVibration = "0";
                } else cRingTone = "0";
                break;
            case R.id.switchWifi:
                if (switchWifi.isChecked()) cWifi = "1"; else cWifi = "0";
                break;
            case R.id.switchVibration:
                if (switchVibration.isChecked()) {
                    cVibration = "1";
                    switchRingTone.setChecked(false);
                    cRingTone = "0";
                } else cVibration = "0";
                break;
        }
    }

    /**
     * Handles taps on each row's layout: the method flips the row's switch itself and sets its
     * flag, with the same ring tone and vibration exclusion when either is turned on. Turning
     * either one off leaves the other as it is.
     */
    public void secretLayoutClick(View v) {
        switch (v.getId()){
            case R.id.layoutBluetooth:
                if(switchBluetooth.isChecked()) {
                    switchBluetooth.setChecked(false);
                    cBluetooth = "0";
                } else {
                    switchBluetooth.setChecked(true);
                    cBluetooth = "1";
                }
                break;
            case R.id.layoutWifi:
                if(switchWifi.isChecked()) {
                    switchWifi.setChecked(false);
                    cWifi = "0";
                } else {
                    switchWifi.setChecked(true);
                    cWifi = "1";
                }
                break;
            case R.id.layoutRingTone:
                if(switchRingTone.isChecked()) {
                    switchRingTone.setChecked(false);
                    cRingTone ="0";
                } else {
                    switchRingTone.setChecked(true);
                    cRingTone = "1";
                    cVibration = "0";
                    switchVibration.setChecked(false);
                }
                break;
            case R.id.layoutVibration:
                if(switchVibration.isChecked()) {
                    switchVibration.setChecked(false);
                    cVibration ="0";
                } else {
                    switchVibration.setChecked(true);
                    cVibration = "1";
                    cRingTone = "0";
                    switchRingTone.setChecked(false);
                }
                break;
        }
    }
    /**
     * Opens a brightness dialog that previews each seek-bar position live on the system setting
     * and restores the screen on OK; the chosen value only goes into light and newLight, and the
     * save button stores it later.
     */
    public void withSeekBar(View view) {
        // take brightness value to restore it after previewing
        final int brightness = android.provider.Settings.System.getInt(_contentResolver, android.provider.Settings.System.SCREEN_BRIGHTNESS, 0);
        try {
            // If the mode setting is missing, the exception is printed and mode keeps its earlier
            // value, which is -1 on the first call.
            mode = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        // brightness dialog with a seek bar
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.activity_main_brightness));
        final SeekBar seekBar = new SeekBar(this);
        seekBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // A SeekBar's default range is 0 to 100, so its progress is a percent; it starts at
        // newLight.
        seekBar.setProgress(newLight);
        builder.setView(seekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Automatic brightness would override the preview, so the system mode is set to
                // manual first; the field mode is left unchanged, so OK still knows to turn
                // automatic back on.
                if (mode == android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                    Settings.System.putInt(_contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                }
                // Converts percent to the 0-255 scale with integer division: 60 % writes 60 * 255
                // / 100 = 153.
                changeScreenBrightness(getApplicationContext(), seekBar.getProgress() * 255 / 100);
            }
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        builder.setPositiveButton(getResources().getText(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                brightnessValue.setText(seekBar.getProgress() + " %");
                light = seekBar.getProgress();
                // 50 % is stored as 127; rounding back gives 50 again, so reopening the dialog
                // starts where it was left.
                light = light * 255 / 100;
                newLight = Math.round(light * 100 / 255f);
                cLight = seekBar.getProgress() + " %";
                // Restore step: in automatic mode only the mode is put back, not the captured
                // brightness value; in manual mode the value read when the dialog opened is
                // written back.
                if (mode == android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC)
                    Settings.System.putInt(_contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                else changeScreenBrightness(getApplicationContext(), brightness);
            }
        });
        // With cancelling off, the back key and taps outside do nothing, so OK, which holds the
        // restore step, is the only way out of the dialog.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Writes a value on the system 0-255 brightness scale; callers pass either percent * 255 / 100
     * or the value read when the dialog opened.
     */
    private void changeScreenBrightness(Context context, int light) {
        Settings.System.putInt(_contentResolver, Settings.System.SCREEN_BRIGHTNESS, light);
    }

    /**
     * Copies the six values into an AddNewSaverMode, with the ring tone flag stored as soundMode,
     * and passes it to the DAO to create a record.
     */
    private void AddToDatabase(String cName, String cRingTone, String cWifi, String cLight, String cBluetooth, String cVibration){
        AddNewSaverMode addedNewSaverMode = new AddNewSaverMode();
        addedNewSaverMode.nameMode = cName;
        addedNewSaverMode.soundMode = cRingTone;
        addedNewSaverMode.wifiMode = cWifi;
        addedNewSaverMode.lightMode = cLight;
        addedNewSaverMode.bluetoothMode = cBluetooth;
        addedNewSaverMode.vibrationMode = cVibration;
        saverModeDAO.createSaverNewMode(addedNewSaverMode);
    }

    @Override
    public void onBackPressed() {
        // Opens SavingMode and finishes before calling super, which would itself finish the
        // activity.
        Intent intent = new Intent(getApplicationContext(), SavingMode.class);
        startActivity(intent);
        finish();
        super.onBackPressed();
    }
}
