/*
 * Lets the user choose among battery-saving profiles and applies the chosen one to the device:
 * ringer mode, Wi-Fi, Bluetooth and screen brightness. onCreate first reads the current device
 * state into "1"/"0" strings and a brightness string. It then reads the last stored selection and
 * the user-added profile through SaverModeDAO, and ticks the matching radio button. When the
 * stored person profile no longer matches the device, onCreate records the current state as a new
 * "personMode" row. radioClick and layoutClick both switch on the clicked view's id, push the
 * matching profile's settings to the system, and record the choice with AddToDatabase. The mine
 * and added-profile branches use the _mode fields that onCreate filled, so onCreate must have run
 * first.
 */
package tr.com.pelvedor.mobilesecurity.batterysaver;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import tr.com.pelvedor.mobilesecurity.batterysaver.models.AddNewSaverMode;
import tr.com.pelvedor.mobilesecurity.batterysaver.models.SaverMode;

/**
 * The activity keeps device state and stored profile values as strings, so the stored columns and
 * the live readings can be compared with equals and written back without conversion.
 */
public class SavingMode extends AppCompatActivity {

    private AudioManager _audioManager;
    /**
     * Holds the brightness mode read in onCreate, which the person-profile branches check later.
     * If the read fails, the field keeps its previous value; on first load that is 0, the value of
     * SCREEN_BRIGHTNESS_MODE_MANUAL.
     */
    static private int mode;

    private ImageButton backButton;
    private RadioButton defaultRadio, durableRadio,
            sleepRadio, mineRadio, secretRadio;
    private View secretLayoutView;

    private ImageView imageDefaultUp, imageDefaultBelow;
    private ImageView imageDurableUp, imageDurableBelow;
    private ImageView imageSleepUp, imageSleepBelow;
    private ImageView imagePersonUp, imagePersonBelow;
    private ImageView imageSecretUp, imageSecretBelow;
    private LinearLayout defaultSecretLayout, durableSecretLayout, sleepSecretLayout, mineSecretLayout, secretSecretLayout;
    private LinearLayout secretMainLayout;
    private ImageView addSaverMode, imageDeleteMode, imageEditMode;

    private TextView lightText, bluetoothText, wifiText, vibrationText, soundText,
            secretLightText, secretBluetoothText, secretWifiText, secretVibrationText, secretSoundText, secretTitleText;

    private ContentResolver cResolver;

    private BluetoothAdapter bAdapter;

    private WifiManager wmgr;

    /**
     * brightness is the level read in onCreate. oldBrightness is refreshed by
     * changeScreenBrightness from the value read back after each write.
     */
    private int brightness, oldBrightness;
    /**
     * Live device state from onCreate: "1" means on and "0" means off. _lightControl holds the
     * brightness as a decimal string such as "128". Each flag stays null if its system service is
     * null.
     */
    private String _lightControl, _vibrationControl;
    private String _soundControl, _wifiControl;
    private String _bluetoothControl;

    /**
     * Values of the last row in the stored-selection table. They are applied again when the mine
     * radio button or row is tapped.
     */
    private String _modeSound, _modeWifi, _modeLight, _modeBluetooth;
    /**
     * Values of the last row in the added-profile table. The secret radio button and row apply
     * them, so they are only meaningful when that profile exists.
     */
    private String _modeSoundNew, _modeWifiNew, _modeLightNew, _modeBluetoothNew;
    private String _modeVibration, _modeVibrationNew;
    /**
     * _choiceMode is the name stored with the last selection. It is "defaultMode", "durableMode",
     * "sleepMode", "personMode" or an added profile's own name. batteryResult comes from the
     * "addProfile" intent extra or saved state.
     */
    private String _choiceMode, batteryResult, _nameModeNew;


    /**
     * One DAO instance serves both tables: the selection history and the user-added profile.
     */
    private SaverModeDAO saverModeDAO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saving_mode);

        cResolver = getContentResolver();

        // On a fresh start the value comes from the launching intent, and a missing extras bundle
        // gives "0". On re-creation it comes from the saved state under the same key.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                batteryResult = "0";
            } else {
                batteryResult = extras.getString("addProfile");
            }
        } else {
            batteryResult = (String) savedInstanceState.getSerializable("addProfile");
        }

        secretLayoutView = findViewById(R.id.secretLayoutView);

        backButton = findViewById(R.id.backMainPageSavingMode);

        saverModeDAO = new SaverModeDAO(this);

        defaultSecretLayout = findViewById(R.id.defaultSecretLayout);
        sleepSecretLayout = findViewById(R.id.sleepSecretLayout);
        durableSecretLayout = findViewById(R.id.durableSecretLayout);
        mineSecretLayout = findViewById(R.id.mineSecretLayout);
        secretSecretLayout = findViewById(R.id.secretSecretLayout);
        secretMainLayout = findViewById(R.id.secretMainLayout);

        addSaverMode = findViewById(R.id.addSaverMode);
        imageDeleteMode = findViewById(R.id.deleteMode);
        imageEditMode = findViewById(R.id.editMode);

        mineRadio = findViewById(R.id.mineRadio);
        sleepRadio = findViewById(R.id.sleepRadio);
        defaultRadio = findViewById(R.id.defaultRadio);
        durableRadio = findViewById(R.id.durableRadio);
        secretRadio = findViewById(R.id.secretRadio);

        lightText = findViewById(R.id.personLightText);
        bluetoothText = findViewById(R.id.personBluetoothText);
        wifiText = findViewById(R.id.personWifiText);
        vibrationText = findViewById(R.id.personVibrationText);
        soundText = findViewById(R.id.personSoundText);

        secretLightText = findViewById(R.id.secretLightText);
        secretBluetoothText = findViewById(R.id.secretBluetoothText);
        secretWifiText = findViewById(R.id.secretWifiText);
        secretVibrationText = findViewById(R.id.secretVibrationText);
        secretSoundText = findViewById(R.id.secretSoundText);
        secretTitleText = findViewById(R.id.secretLayoutTitle);

        // getDefaultAdapter returns null on hardware without Bluetooth, which is why every
        // Bluetooth call below is guarded.
        bAdapter = BluetoothAdapter.getDefaultAdapter();
        _audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        // The WifiManager is taken from the application context rather than the activity. The null
        // check below guards any later use.
        wmgr = (WifiManager) this.getApplicationContext().getSystemService(WIFI_SERVICE);

        // If the setting is missing, the exception is only printed and mode keeps whatever value
        // it already had.
        try {
            mode = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        // Writes back the same brightness mode that was just read, then reads the current level.
        // The fallback (1 in automatic, 0 in manual) is used only when SCREEN_BRIGHTNESS itself is
        // absent.
        if (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
            Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
            brightness = Settings.System.getInt(cResolver, Settings.System.SCREEN_BRIGHTNESS, 1);
        } else {
            Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            brightness = Settings.System.getInt(cResolver, Settings.System.SCREEN_BRIGHTNESS, 0);
        }

        // Stored as text so it can be compared with the stored light column. A level of 200
        // becomes "200".
        _lightControl = String.valueOf(brightness);

        // "1" only when an adapter exists and is enabled. Both a disabled adapter and no adapter
        // at all give "0".
        if (bAdapter != null) {
            if (bAdapter.isEnabled()) {
                _bluetoothControl = "1";
            } else {
                _bluetoothControl = "0";
            }
        } else {
            _bluetoothControl = "0";
        }

        // Maps the ringer mode to two flags: silent gives sound "0" and vibration "0", vibrate
        // gives "0"/"1", and normal gives "1"/"0". Any other value leaves both flags unset.
        if (_audioManager != null) {
            if (_audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
                _soundControl = "0";
                _vibrationControl = "0";
            } else if (_audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
                _soundControl = "0";
                _vibrationControl = "1";
            } else if (_audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                _soundControl = "1";
                _vibrationControl = "0";
            }
        }

        // The else-if is the exact negation of the first test, so whenever wmgr exists exactly one
        // of "1" or "0" is assigned.
        if (wmgr != null) {
            if (wmgr.isWifiEnabled()) {
                _wifiControl = "1";
            } else if (!wmgr.isWifiEnabled()) {
                _wifiControl = "0";
            }
        }

        // Each row overwrites the fields, so only the last row returned by the DAO survives. With
        // no rows, every field stays null and is defaulted just below.
        Cursor allSaverMode = saverModeDAO.getAllSaverMode();

        while (allSaverMode.moveToNext()) {
            _choiceMode = allSaverMode.getString(1);
            _modeSound = allSaverMode.getString(2);
            _modeWifi = allSaverMode.getString(3);
            _modeLight = allSaverMode.getString(4);
            _modeBluetooth = allSaverMode.getString(5);
            _modeVibration = allSaverMode.getString(6);
        }
        allSaverMode.close();

        // A missing stored value becomes "0", so the equals comparisons that follow never run on
        // null. A fresh install therefore compares the device state against all "0".
        if (_modeSound == null || _modeSound == "") {
            _modeSound = "0";
        }

        if (_modeWifi == null || _modeWifi == "") {
            _modeWifi = "0";
        }

        if (_modeLight == null || _modeLight == "") {
            _modeLight = "0";
        }

        if (_modeBluetooth == null || _modeBluetooth == "") {
            _modeBluetooth = "0";
        }

        if (_modeVibration == null || _modeVibration == "") {
            _modeVibration = "0";
        }

        // Any difference between the stored values and the live device state records the live
        // state as a new "personMode" row. For example, a stored light of "128" with the screen at
        // 200 gives "200" versus "128", and a row is written. The table is then read again the
        // same way, so the _mode fields and _choiceMode take the last row returned after that
        // write.
        if (!_modeSound.equals(_soundControl) || !_modeWifi.equals(_wifiControl)
                || !_modeLight.equals(_lightControl) || !_modeBluetooth.equals(_bluetoothControl)
                || !_modeVibration.equals(_vibrationControl)) {
            AddToDatabase("personMode", _soundControl, _wifiControl, _lightControl, _bluetoothControl, _vibrationControl);
            Cursor allSaverModeAfter = saverModeDAO.getAllSaverMode();

            while (allSaverModeAfter.moveToNext()) {
                _choiceMode = allSaverModeAfter.getString(1);
                _modeSound = allSaverModeAfter.getString(2);
                _modeWifi = allSaverModeAfter.getString(3);
                _modeLight = allSaverModeAfter.getString(4);
                _modeBluetooth = allSaverModeAfter.getString(5);
                _modeVibration = allSaverModeAfter.getString(6);
            }
            allSaverModeAfter.close();
            // Shows the re-read stored values. When _choiceMode is non-empty, the block below
            // overwrites these texts with the live device flags.
            if (_modeWifi.equals("1")) {
                wifiText.setText(R.string.saving_mode_open);
            } else {
                wifiText.setText(R.string.saving_mode_close);
            }

            if (_modeVibration.equals("1")) {
                vibrationText.setText(R.string.saving_mode_open);
            } else {
                vibrationText.setText(R.string.saving_mode_close);
            }

            if (_modeBluetooth.equals("1")) {
                bluetoothText.setText(R.string.saving_mode_open);
            } else {
                bluetoothText.setText(R.string.saving_mode_close);
            }

            if (_modeSound.equals("1")) {
                soundText.setText(R.string.saving_mode_open);
            } else {
                soundText.setText(R.string.saving_mode_close);
            }
        }

        // Ticks exactly one radio button. Any name other than the four fixed ones, including an
        // added profile's own name as saved by the secret branches, selects secretRadio.
        if (_choiceMode != null && !_choiceMode.isEmpty()) {
            if (_choiceMode.equals("defaultMode")) {
                defaultRadio.setChecked(true);
                durableRadio.setChecked(false);
                sleepRadio.setChecked(false);
                mineRadio.setChecked(false);
                secretRadio.setChecked(false);
            } else if (_choiceMode.equals("durableMode")) {
                defaultRadio.setChecked(false);
                durableRadio.setChecked(true);
                sleepRadio.setChecked(false);
                mineRadio.setChecked(false);
                secretRadio.setChecked(false);
            } else if (_choiceMode.equals("sleepMode")) {
                defaultRadio.setChecked(false);
                durableRadio.setChecked(false);
                sleepRadio.setChecked(true);
                mineRadio.setChecked(false);
                secretRadio.setChecked(false);
            } else if (_choiceMode.equals("personMode")) {
                defaultRadio.setChecked(false);
                durableRadio.setChecked(false);
                sleepRadio.setChecked(false);
                mineRadio.setChecked(true);
                secretRadio.setChecked(false);
            } else {
                defaultRadio.setChecked(false);
                durableRadio.setChecked(false);
                sleepRadio.setChecked(false);
                mineRadio.setChecked(false);
                secretRadio.setChecked(true);
            }
            // These texts show the live device state read at the top of onCreate, not the stored
            // profile. Each flag is compared with "1", and anything else shows as closed.
            if (_wifiControl.equals("1")) {
                wifiText.setText(R.string.saving_mode_open);
            } else {
                wifiText.setText(R.string.saving_mode_close);
            }

            if (_vibrationControl.equals("1")) {
                vibrationText.setText(R.string.saving_mode_open);
            } else {
                vibrationText.setText(R.string.saving_mode_close);
            }

            if (_bluetoothControl.equals("1")) {
                bluetoothText.setText(R.string.saving_mode_open);
            } else {
                bluetoothText.setText(R.string.saving_mode_close);
            }

            if (_soundControl.equals("1")) {
                soundText.setText(R.string.saving_mode_open);
            } else {
                soundText.setText(R.string.saving_mode_close);
            }
            // Brightness 0..255 is shown as the nearest whole percentage: 128 gives 50, 127 (a
            // profile saved at 50 %) gives 50, and 77 gives 30.
            int percent = Math.round((Integer.parseInt(_lightControl) * 100) / 255f);
            lightText.setText(percent + " %");
        }

        // The added-profile table is read the same way, so the last row wins. A row written by the
        // delete confirmation has a null name, which hides the profile card.
        Cursor allNewSaverMode = saverModeDAO.getAllNewSaverMode();

        // Any exception while filling the card is caught so the screen still opens. For example,
        // Integer.parseInt throws NumberFormatException on a null light value. The cursor is
        // closed after the catch in either case.
        try {
            while (allNewSaverMode.moveToNext()) {
                _nameModeNew = allNewSaverMode.getString(1);
                _modeSoundNew = allNewSaverMode.getString(2);
                _modeWifiNew = allNewSaverMode.getString(3);
                _modeLightNew = allNewSaverMode.getString(4);
                _modeBluetoothNew = allNewSaverMode.getString(5);
                _modeVibrationNew = allNewSaverMode.getString(6);
            }

            // A non-null name shows the profile card and hides the add button, because the code
            // allows only one added profile at a time. Brightness is shown the same way as above:
            // 51 gives 5100 / 255 = 20 %.
            if (_nameModeNew != null) {
                secretMainLayout.setVisibility(View.VISIBLE);
                secretLayoutView.setVisibility(View.VISIBLE);
                addSaverMode.setVisibility(View.GONE);

                secretTitleText.setText(_nameModeNew);

                int percent = Math.round((Integer.parseInt(_modeLightNew) * 100) / 255f);
                secretLightText.setText(percent + " %");

                // Here the test is against "0": only "0" shows as closed, and any other value,
                // including "1", shows as open.
                if (_modeSoundNew.equals("0")) {
                    secretSoundText.setText(R.string.saving_mode_close);
                } else {
                    secretSoundText.setText(R.string.saving_mode_open);
                }

                if (_modeWifiNew.equals("0")) {
                    secretWifiText.setText(R.string.saving_mode_close);
                } else {
                    secretWifiText.setText(R.string.saving_mode_open);
                }

                if (_modeWifiNew.equals("0")) {
                    secretWifiText.setText(R.string.saving_mode_close);
                } else {
                    secretWifiText.setText(R.string.saving_mode_open);
                }

                if (_modeBluetoothNew.equals("0")) {
                    secretBluetoothText.setText(R.string.saving_mode_close);
                } else {
                    secretBluetoothText.setText(R.string.saving_mode_open);
                }

                if (_modeVibrationNew.equals("0")) {
                    secretVibrationText.setText(R.string.saving_mode_close);
                } else {
                    secretVibrationText.setText(R.string.saving_mode_open);
                }
            } else if (_nameModeNew == null) {
                secretMainLayout.setVisibility(View.GONE);
                secretLayoutView.setVisibility(View.GONE);
                addSaverMode.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
        allNewSaverMode.close();

        // Goes back to MainActivity and finishes this activity, so it is not left on the back
        // stack.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

        // Swaps the icon to its light variant, then opens AddProfile and finishes this screen.
        // onCreate therefore runs again, and reloads the tables, whenever the user returns.
        addSaverMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addSaverMode.setImageResource(R.drawable.ic_add_savermode_light);
                Intent intent = new Intent(getApplicationContext(), AddProfile.class);
                startActivity(intent);
                finish();
            }
        });

        // Deleting is refused while the added profile is the active selection. Otherwise a
        // confirmation dialog runs; it cannot be dismissed by tapping outside because it is not
        // cancelable.
        imageDeleteMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (secretRadio.isChecked()) {
                    Toast.makeText(getApplicationContext(), getResources().getText(R.string.delete_mode_text), Toast.LENGTH_LONG).show();
                } else {
                    AlertDialog.Builder alert = new AlertDialog.Builder(SavingMode.this);
                    alert.setTitle(getResources().getString(R.string.information));
                    alert.setMessage(getResources().getString(R.string.delete_Text));
                    alert.setPositiveButton(getResources().getText(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int i) {
                            // Deletion is done by writing a row whose values are all null.
                            // onCreate then reads a null name and shows the add button instead of
                            // the card. The card is also hidden right away so the screen matches
                            // without a reload.
                            AddToDatabaseNew(null, null, null, null, null, null);
                            secretMainLayout.setVisibility(View.GONE);
                            secretLayoutView.setVisibility(View.GONE);
                            secretSecretLayout.setVisibility(View.GONE);
                            addSaverMode.setVisibility(View.VISIBLE);
                        }
                    });
                    alert.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int i) {
                            di.cancel();
                        }
                    });
                    alert.setCancelable(false);
                    alert.show();
                }
            }
        });

        // Like delete, editing is refused while the added profile is selected. Otherwise
        // AddProfile is opened and this activity finishes.
        imageEditMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (secretRadio.isChecked()) {
                    Toast.makeText(getApplicationContext(), getResources().getText(R.string.change_mode_text), Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(getApplicationContext(), AddProfile.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    /**
     * Starts MainActivity explicitly and finishes before calling the superclass. Back therefore
     * lands on the main screen even if it was not below this activity on the stack.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        finish();
        super.onBackPressed();
    }

    /**
     * Expands or collapses one profile's detail panel, chosen by the clicked view's id. The up and
     * down arrow views are looked up on each click. Each case flips the panel's visibility and
     * shows exactly one of its two arrows: the down arrow when collapsed and the up arrow when
     * expanded.
     */
    public void imageClick(View v) {
        switch (v.getId()) {
            case R.id.imageBelowDefaultLayout:
                imageDefaultBelow = findViewById(R.id.imageBelowDefault);
                imageDefaultUp = findViewById(R.id.imageUpDefault);

                if (defaultSecretLayout.getVisibility() == View.VISIBLE) {
                    imageDefaultBelow.setVisibility(View.VISIBLE);
                    imageDefaultUp.setVisibility(View.GONE);
                    defaultSecretLayout.setVisibility(View.GONE);
                } else {
                    imageDefaultBelow.setVisibility(View.GONE);
                    imageDefaultUp.setVisibility(View.VISIBLE);
                    defaultSecretLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.imageBelowDurableLayout:
                imageDurableBelow = findViewById(R.id.imageBelowDurable);
                imageDurableUp = findViewById(R.id.imageUpDurable);

                if (durableSecretLayout.getVisibility() == View.VISIBLE) {
                    imageDurableBelow.setVisibility(View.VISIBLE);
                    imageDurableUp.setVisibility(View.GONE);
                    durableSecretLayout.setVisibility(View.GONE);
                } else {
                    imageDurableBelow.setVisibility(View.GONE);
                    imageDurableUp.setVisibility(View.VISIBLE);
                    durableSecretLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.imageBelowSleepLayout:
                imageSleepBelow = findViewById(R.id.imageBelowSleep);
                imageSleepUp = findViewById(R.id.imageUpSleep);

                if (sleepSecretLayout.getVisibility() == View.VISIBLE) {
                    imageSleepBelow.setVisibility(View.VISIBLE);
                    imageSleepUp.setVisibility(View.GONE);
                    sleepSecretLayout.setVisibility(View.GONE);
                } else {
                    imageSleepUp.setVisibility(View.VISIBLE);
                    imageSleepBelow.setVisibility(View.GONE);
                    sleepSecretLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.imageBelowPersonLayout:
                imagePersonBelow = findViewById(R.id.imageBelowPerson);
                imagePersonUp = findViewById(R.id.imageUpPerson);

                if (mineSecretLayout.getVisibility() == View.VISIBLE) {
                    imagePersonBelow.setVisibility(View.VISIBLE);
                    imagePersonUp.setVisibility(View.GONE);
                    mineSecretLayout.setVisibility(View.GONE);
                } else {
                    imagePersonUp.setVisibility(View.VISIBLE);
                    imagePersonBelow.setVisibility(View.GONE);
                    mineSecretLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.imageBelowSecretLayout:
                imageSecretBelow = findViewById(R.id.imageBelowSecret);
                imageSecretUp = findViewById(R.id.imageUpSecret);

                if (secretSecretLayout.getVisibility() == View.VISIBLE) {
                    imageSecretBelow.setVisibility(View.VISIBLE);
                    imageSecretUp.setVisibility(View.GONE);
                    secretSecretLayout.setVisibility(View.GONE);
                } else {
                    imageSecretBelow.setVisibility(View.GONE);
                    imageSecretUp.setVisibility(View.VISIBLE);
                    secretSecretLayout.setVisibility(View.VISIBLE);
                }
                break;
    }
  }

    /**
     * Applies the profile for the clicked radio button and records it. The fixed profiles first
     * force manual brightness mode, because the brightness level written afterwards would have no
     * visible effect under automatic mode.
     */
    public void radioClick(View v) {
        switch (v.getId()) {
            // Sleep profile: vibrate ringer, Wi-Fi and Bluetooth off, brightness 77 (30 % of 255).
            // It is recorded with sound "0", wifi "0", light "77", bluetooth "0" and vibration
            // "1", which matches the vibrate ringer.
            case R.id.sleepRadio:
                Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);

                if (_audioManager != null) {
                    _audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                }

                if (wmgr != null) {
                    wmgr.setWifiEnabled(false);
                }

                if (bAdapter != null) {
                    bAdapter.disable();
                }

                changeScreenBrightness(getApplicationContext(), 77);
                defaultRadio.setChecked(false);
                sleepRadio.setChecked(true);
                durableRadio.setChecked(false);
                mineRadio.setChecked(false);
                secretRadio.setChecked(false);
                AddToDatabase("sleepMode", "0", "0", "77", "0", "1");
                break;
            // Default profile: normal ringer, Wi-Fi on, Bluetooth off, brightness 128, which shows
            // as 50 %. It is recorded with sound and wifi "1" and the rest "0".
            case R.id.defaultRadio:
                Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                if (_audioManager != null) {
                    _audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                }

                if (wmgr != null) {
                    wmgr.setWifiEnabled(true);
                }
                if (bAdapter != null) {
                    bAdapter.disable();
                }

                changeScreenBrightness(getApplicationContext(), 128);
                defaultRadio.setChecked(true);
                sleepRadio.setChecked(false);
                durableRadio.setChecked(false);
                mineRadio.setChecked(false);
                secretRadio.setChecked(false);
                AddToDatabase("defaultMode", "1", "1", "128", "0", "0");
                break;
            // Durable profile: silent ringer, Wi-Fi and Bluetooth off, brightness 51 (20 % of
            // 255). It is recorded with every flag "0".
            case R.id.durableRadio:
                Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                if (_audioManager != null) {
                    _audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                }

                if (wmgr != null) {
                    wmgr.setWifiEnabled(false);
                }
                if (bAdapter != null) {
                    bAdapter.disable();
                }

                changeScreenBrightness(getApplicationContext(), 51);
                defaultRadio.setChecked(false);
                sleepRadio.setChecked(false);
                durableRadio.setChecked(true);
                mineRadio.setChecked(false);
                secretRadio.setChecked(false);
                AddToDatabase("durableMode", "0", "0", "51", "0", "0");
                break;
            // Re-applies the stored person profile from onCreate's _mode fields. Sound "1" gives
            // normal ringer, sound "0" with vibration "1" gives vibrate, and anything else gives
            // silent. For example, sound "0" and vibration "0" set silent.
            case R.id.mineRadio:
                if (_audioManager != null) {
                    if (_modeSound.equals("1")) {
                        _audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    } else if (_modeSound.equals("0") && _modeVibration.equals("1")) {
                        _audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                    } else {
                        _audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                    }
                }

                if (wmgr != null) {
                    if (_modeWifi.equals("1")) {
                        wmgr.setWifiEnabled(true);
                    } else {
                        wmgr.setWifiEnabled(false);
                    }
                }

                if (bAdapter != null) {
                    if (_modeBluetooth.equals("1")) {
                        bAdapter.enable();
                    } else {
                        bAdapter.disable();
                    }
                }

                // If brightness was automatic when onCreate ran, it stays automatic and no level
                // is written. Otherwise manual mode is set and the stored level is applied, for
                // example "200" becomes 200.
                if (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                    Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                } else {
                    Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                    changeScreenBrightness(getApplicationContext(), Integer.parseInt(_modeLight));
                }

                defaultRadio.setChecked(false);
                sleepRadio.setChecked(false);
                durableRadio.setChecked(false);
                mineRadio.setChecked(true);
                secretRadio.setChecked(false);
                // Records the same person values again, so the stored selection becomes
                // "personMode" without changing the saved settings.
                AddToDatabase("personMode", _modeSound, _modeWifi, _modeLight, _modeBluetooth, _modeVibration);
                break;
            // Applies the user-added profile using the values onCreate read from its table. Unlike
            // the person branch, it always forces manual brightness and writes the stored level.
            case R.id.secretRadio:
                Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);

                if (_audioManager != null) {
                    if (_modeSoundNew.equals("1")) {
                        _audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    } else if (_modeSoundNew.equals("0") && _modeVibrationNew.equals("1")) {
                        _audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                    } else {
                        _audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                    }
                }

                if (wmgr != null) {
                    if (_modeWifiNew.equals("1")) {
                        wmgr.setWifiEnabled(true);
                    } else {
                        wmgr.setWifiEnabled(false);
                    }
                }

                if (bAdapter != null) {
                    if (_modeBluetoothNew.equals("1")) {
                        bAdapter.enable();
                    } else {
                        bAdapter.disable();
                    }
                }

                changeScreenBrightness(getApplicationContext(), Integer.parseInt(_modeLightNew));
                defaultRadio.setChecked(false);
                sleepRadio.setChecked(false);
                durableRadio.setChecked(false);
                mineRadio.setChecked(false);
                secretRadio.setChecked(true);
                // Records the selection under the profile's own name. On the next onCreate, that
                // name falls through to the final else and ticks secretRadio.
                AddToDatabase(_nameModeNew, _modeSoundNew, _modeWifiNew, _modeLightNew, _modeBluetoothNew, _modeVibrationNew);
                break;
        }
    }

    /**
     * Handles taps on whole profile rows and on the edit and delete rows. Each profile case does
     * the same work as the matching radioClick case, so both paths must be changed together.
     */
    public void layoutClick(View v) {
        switch (v.getId()) {
            case R.id.sleepLayout:
                Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                if (_audioManager != null) {
                    _audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                }

                if (wmgr != null) {
                    wmgr.setWifiEnabled(false);
                }
                if (bAdapter != null) {
                    bAdapter.disable();
                }

                changeScreenBrightness(getApplicationContext(), 77);
                defaultRadio.setChecked(false);
                sleepRadio.setChecked(true);
                durableRadio.setChecked(false);
                mineRadio.setChecked(false);
                secretRadio.setChecked(false);
                AddToDatabase("sleepMode", "0", "0", "77", "0", "1");
                break;
            case R.id.defaultLayout:
                Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                if (_audioManager != null) {
                    _audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                }

                if (wmgr != null) {
                    wmgr.setWifiEnabled(true);
                }
                if (bAdapter != null) {
                    bAdapter.disable();
                }

                changeScreenBrightness(getApplicationContext(), 128);
                defaultRadio.setChecked(true);
                sleepRadio.setChecked(false);
                durableRadio.setChecked(false);
                mineRadio.setChecked(false);
                secretRadio.setChecked(false);
                AddToDatabase("defaultMode", "1", "1", "128", "0", "0");
                break;
            case R.id.durableLayout:
                Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                if (_audioManager != null) {
                    _audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                }

                if (wmgr != null) {
                    wmgr.setWifiEnabled(false);
                }
                if (bAdapter != null) {
                    bAdapter.disable();
                }

                changeScreenBrightness(getApplicationContext(), 51);
                defaultRadio.setChecked(false);
                sleepRadio.setChecked(false);
                durableRadio.setChecked(true);
                mineRadio.setChecked(false);
                secretRadio.setChecked(false);
                AddToDatabase("durableMode", "0", "0", "51", "0", "0");
                break;
            // Same person-profile logic as in radioClick: the ringer, Wi-Fi and Bluetooth follow
            // the stored _mode flags, and the brightness level is written only when the mode read
            // in onCreate was manual.
            case R.id.mineLayout:
                if (_audioManager != null) {
                    if (_modeSound.equals("1")) {
                        _audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    } else if (_modeSound.equals("0") && _modeVibration.equals("1")) {
                        _audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                    } else {
                        _audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                    }
                }

                if (wmgr != null) {
                    if (_modeWifi.equals("1")) {
                        wmgr.setWifiEnabled(true);
                    } else {
                        wmgr.setWifiEnabled(false);
                    }
                }

                if (bAdapter != null) {
                    if (_modeBluetooth.equals("1")) {
                        bAdapter.enable();
                    } else {
                        bAdapter.disable();
                    }
                }

                if (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                    Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                } else {
                    Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                    changeScreenBrightness(getApplicationContext(), Integer.parseInt(_modeLight));
                }

                defaultRadio.setChecked(false);
                sleepRadio.setChecked(false);
                durableRadio.setChecked(false);
                secretRadio.setChecked(false);
                mineRadio.setChecked(true);
                secretRadio.setChecked(false);
                AddToDatabase("personMode", _modeSound, _modeWifi, _modeLight, _modeBluetooth, _modeVibration);
                break;
            // Same added-profile logic as in radioClick. It depends on the _mode...New fields that
            // onCreate filled from the added-profile table.
            case R.id.secretLayout:
                Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);

                if (_audioManager != null) {
                    if (_modeSoundNew.equals("1")) {
                        _audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    } else if (_modeSoundNew.equals("0") && _modeVibrationNew.equals("1")) {
                        _audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                    } else {
                        _audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                    }
                }

                if (wmgr != null) {
                    if (_modeWifiNew.equals("1")) {
                        wmgr.setWifiEnabled(true);
                    } else {
                        wmgr.setWifiEnabled(false);
                    }
                }

                if (bAdapter != null) {
                    if (_modeBluetoothNew.equals("1")) {
                        bAdapter.enable();
                    } else {
                        bAdapter.disable();
                    }
                }

                changeScreenBrightness(getApplicationContext(), Integer.parseInt(_modeLightNew));
                defaultRadio.setChecked(false);
                sleepRadio.setChecked(false);
                durableRadio.setChecked(false);
                mineRadio.setChecked(false);
                secretRadio.setChecked(true);
                AddToDatabase(_nameModeNew, _modeSoundNew, _modeWifiNew, _modeLightNew, _modeBluetoothNew, _modeVibrationNew);
                break;
            // Same rule as the edit icon: the active added profile cannot be edited from here, and
            // a toast explains why.
            case R.id.editModeLayout:
                if (secretRadio.isChecked()) {
                    Toast.makeText(getApplicationContext(), getResources().getText(R.string.change_mode_text), Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(getApplicationContext(), AddProfile.class);
                    startActivity(intent);
                    finish();
                }
                break;
            // Same confirmation and all-null write as the delete icon. The card, its divider and
            // its detail panel are hidden, and the add button is shown.
            case R.id.deleteModeLayout:
                if (secretRadio.isChecked()) {
                    Toast.makeText(getApplicationContext(), getResources().getText(R.string.delete_mode_text), Toast.LENGTH_LONG).show();
                } else {
                    AlertDialog.Builder alert = new AlertDialog.Builder(SavingMode.this);
                    alert.setTitle(getResources().getString(R.string.information));
                    alert.setMessage(getResources().getString(R.string.delete_Text));
                    alert.setPositiveButton(getResources().getText(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int i) {
                            AddToDatabaseNew(null, null, null, null, null, null);
                            secretMainLayout.setVisibility(View.GONE);
                            secretLayoutView.setVisibility(View.GONE);
                            secretSecretLayout.setVisibility(View.GONE);
                            addSaverMode.setVisibility(View.VISIBLE);
                        }
                    });
                    alert.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int i) {
                            di.cancel();
                        }
                    });
                    alert.setCancelable(false);
                    alert.show();
                }
                break;
        }
    }

    /**
     * Runs on every resume, including the return from the system settings screen. From Android M,
     * changing the ringer mode can require notification policy access. When that access is
     * missing, the user is offered a trip to the settings page that grants it.
     */
    @Override
    protected void onResume() {
        try {
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !notificationManager.isNotificationPolicyAccessGranted()) {
                int filter_result = 0;

                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        // Reads the global "zen_mode" setting. If it is missing, filter_result
                        // stays 0, which is inside the range checked next, so the dialog is still
                        // shown.
                        filter_result = Settings.Global.getInt(getContentResolver(), "zen_mode");
                    }
                } catch (Settings.SettingNotFoundException e) {
                    e.printStackTrace();
                }
                // Any value from 0 to 3 shows the dialog. Since a failed read also yields 0, the
                // prompt appears in practice whenever access has not been granted.
                if (filter_result >= 0 && filter_result <= 3) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(SavingMode.this);
                    alert.setTitle(getResources().getString(R.string.redirect));
                    alert.setMessage(getResources().getString(R.string.redirect_Disturb));
                    alert.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int i) {
                            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                            startActivity(intent);
                        }
                    });
                    // The dialog has only a positive button and cannot be cancelled, so it closes
                    // only by going to the access settings. Coming back triggers onResume, which
                    // checks again.
                    alert.setCancelable(false);
                    alert.show();
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
        super.onResume();
    }

    /**
     * Wraps the six values in a SaverMode and hands it to the DAO. Callers pass flags as "1"/"0"
     * strings and brightness as a decimal string in 0..255, so onCreate can compare them directly
     * with the live readings.
     */
    private void AddToDatabase(String choiceMode, String soundMode,
                               String wifiMode, String lightMode,
                               String bluetoothMode, String vibrationMode) {
        SaverMode saverMode = new SaverMode();

        saverMode.choiceMode = choiceMode;
        saverMode.soundMode = soundMode;
        saverMode.wifiMode = wifiMode;
        saverMode.lightMode = lightMode;
        saverMode.bluetoothMode = bluetoothMode;
        saverMode.vibrationMode = vibrationMode;

        saverModeDAO.createSaverMode(saverMode);
    }

    /**
     * Builds an AddNewSaverMode row and stores it through the DAO. Within this activity it is
     * called only with all nulls, which is how the delete confirmations clear the added profile.
     */
    private void AddToDatabaseNew(String nameMode, String soundMode,
                                  String wifiMode, String lightMode,
                                  String bluetoothMode, String vibrationMode) {
        AddNewSaverMode newSaverMode = new AddNewSaverMode();

        newSaverMode.nameMode = nameMode;
        newSaverMode.soundMode = soundMode;
        newSaverMode.wifiMode = wifiMode;
        newSaverMode.lightMode = lightMode;
        newSaverMode.bluetoothMode = bluetoothMode;
        newSaverMode.vibrationMode = vibrationMode;

        saverModeDAO.createSaverNewMode(newSaverMode);
    }

    /**
     * Writes the brightness level, reads it back into oldBrightness and prints it. The write goes
     * through the activity's resolver and the read through the given context's resolver. A failed
     * read leaves oldBrightness unchanged.
     */
    private void changeScreenBrightness(Context context, int brightnessValue) {
        Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS, brightnessValue);
        try {
            oldBrightness = Settings.System.getInt(
                    context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
            System.out.println("oldBrightness: " + oldBrightness);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
    }
}
