/*
 * Robolectric tests of the saving-mode screen and the profile editor. Presets and a user profile
 * are applied by clicking, and each test checks the resulting ringer, Wi-Fi, brightness and
 * Bluetooth state along with the rows SaverModeDAO holds. A helper adds a profile through
 * AddProfile and reopens SavingMode from the intent the editor started. In the rows checked here,
 * the six columns after the id hold name, sound, Wi-Fi, brightness, Bluetooth and vibration.
 */
package tr.com.pelvedor.mobilesecurity.batterysaver;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import tr.com.pelvedor.mobilesecurity.batterysaver.models.AddNewSaverMode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tr.com.pelvedor.mobilesecurity.batterysaver.Device.*;

/** Jobs 10 and 11: saving modes and the profile editor. */
@RunWith(RobolectricTestRunner.class)
public class SavingModeTest {

    /**
     * Reaches the screen the way a user does, by tapping the saving-mode row on the main screen,
     * and returns the activity that tap started.
     */
    private static SavingMode openFromMainScreen() {
        openMainScreen().findViewById(R.id.savinModeLayout).performClick();
        return next(SavingMode.class);
    }

    /** The last row of a saver-mode table, without its id. */
    private static String[] lastRow(Cursor cursor) {
        // Asserting moveToLast makes an empty table fail here rather than read from no row; column
        // 0, the id, is skipped.
        assertTrue(cursor.moveToLast());
        String[] row = new String[6];
        for (int column = 1; column <= 6; column++) {
            row[column - 1] = cursor.getString(column);
        }
        return row;
    }

    private static int ringer() {
        return app().getSystemService(AudioManager.class).getRingerMode();
    }

    private static boolean wifi() {
        return app().getSystemService(WifiManager.class).isWifiEnabled();
    }

    private static int brightness() throws Settings.SettingNotFoundException {
        return Settings.System.getInt(app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
    }

    @Test
    public void openingRecordsTheDeviceStateAsPersonModeAndShowsIt() {
        // Bluetooth is on before the screen opens, so the recorded person row has 1 in its
        // Bluetooth column and the screen shows On.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        SavingMode saving = openFromMainScreen();

        assertTrue(((CompoundButton) saving.findViewById(R.id.mineRadio)).isChecked());
        // The Wi-Fi column follows whatever the device reports, since this test does not set it.
        assertArrayEquals(new String[]{"personMode", "1", wifi() ? "1" : "0", "0", "1", "0"}, lastRow(new SaverModeDAO(app()).getAllSaverMode()));
        assertEquals("On", text(saving, R.id.personSoundText));
        assertEquals("On", text(saving, R.id.personBluetoothText));
        // A brightness of 0 in the row is shown as 0 %.
        assertEquals("0 %", text(saving, R.id.personLightText));
    }

    @Test
    public void presetsApplyAndRecordTheirValuesFromRadioOrRow() throws Exception {
        SavingMode saving = openFromMainScreen();
        // Each preset lists its radio and its row, then the expected ringer mode, Wi-Fi state,
        // brightness on the 0–255 system scale and stored row.
        Object[][] presets = {
                {R.id.sleepRadio, R.id.sleepLayout, AudioManager.RINGER_MODE_VIBRATE, false, 77, new String[]{"sleepMode", "0", "0", "77", "0", "1"}},
                {R.id.defaultRadio, R.id.defaultLayout, AudioManager.RINGER_MODE_NORMAL, true, 128, new String[]{"defaultMode", "1", "1", "128", "0", "0"}},
                {R.id.durableRadio, R.id.durableLayout, AudioManager.RINGER_MODE_SILENT, false, 51, new String[]{"durableMode", "0", "0", "51", "0", "0"}}};
        for (Object[] preset : presets) {
            // Both the radio and its row are clicked, and each must apply the preset on its own.
            for (int view : new int[]{(Integer) preset[0], (Integer) preset[1]}) {
                // Before every click the ringer is reset to normal and Wi-Fi is set opposite to
                // the expected value, so the Wi-Fi check always sees a change made by the click.
                app().getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                app().getSystemService(WifiManager.class).setWifiEnabled(!(Boolean) preset[3]);
                saving.findViewById(view).performClick();

                assertEquals(preset[2], ringer());
                assertEquals(preset[3], wifi());
                assertEquals(preset[4], brightness());
                // No preset turns Bluetooth on, matching the 0 in each row's Bluetooth column.
                assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
                assertTrue(((CompoundButton) saving.findViewById((Integer) preset[0])).isChecked());
                assertFalse(((CompoundButton) saving.findViewById(R.id.mineRadio)).isChecked());
                assertArrayEquals((String[]) preset[5], lastRow(new SaverModeDAO(app()).getAllSaverMode()));
            }
        }
        // Going back to the person mode restores the ringer recorded when the screen opened and
        // records personMode again.
        saving.findViewById(R.id.mineRadio).performClick();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, ringer());
        assertEquals("personMode", lastRow(new SaverModeDAO(app()).getAllSaverMode())[0]);
    }

    @Test
    public void panelsExpandAndCollapse() {
        SavingMode saving = openFromMainScreen();
        // The same row toggles the panel: the first click opens it and swaps the arrow, the second
        // closes it.
        saving.findViewById(R.id.imageBelowPersonLayout).performClick();
        assertTrue(shown(saving, R.id.mineSecretLayout));
        assertTrue(shown(saving, R.id.imageUpPerson));
        assertFalse(shown(saving, R.id.imageBelowPerson));
        saving.findViewById(R.id.imageBelowPersonLayout).performClick();
        assertFalse(shown(saving, R.id.mineSecretLayout));
        assertTrue(shown(saving, R.id.imageBelowPerson));
    }

    @Test
    public void doNotDisturbAccessIsAskedFor() {
        SavingMode saving = openFromMainScreen();
        // Opening the screen asks for do-not-disturb access at once; accepting opens the
        // notification-policy settings.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(saving.getString(R.string.redirect_Disturb), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, lastStarted().getAction());
    }

    /** Adds a profile through the editor: ring tone on, then vibration (which turns it off), brightness 50 %. */
    private static SavingMode addProfile(SavingMode saving) {
        saving.findViewById(R.id.addSaverMode).performClick();
        AddProfile editor = next(AddProfile.class);
        ((EditText) editor.findViewById(R.id.profileNameValue)).setText("Night");
        editor.findViewById(R.id.switchRingTone).performClick();
        assertTrue(((CompoundButton) editor.findViewById(R.id.switchRingTone)).isChecked());
        // Tapping the vibration row turns vibration on and ring tone off, so the saved profile has
        // sound 0 and vibration 1.
        editor.findViewById(R.id.layoutVibration).performClick();
        assertTrue(((CompoundButton) editor.findViewById(R.id.switchVibration)).isChecked());
        assertFalse(((CompoundButton) editor.findViewById(R.id.switchRingTone)).isChecked());
        editor.findViewById(R.id.switchWifi).performClick();

        editor.findViewById(R.id.layoutBrightness).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((SeekBar) shadowOf(dialog).getView()).setProgress(50);
        // The seek bar at 50 is shown as 50 % and stored as 127, half of 255 rounded down.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("50 %", text(editor, R.id.brightnessValue));

        editor.findViewById(R.id.btnProfileSave).performClick();
        Intent back = lastStarted();
        // Save starts SavingMode with addProfile set to 1. Robolectric only records that start, so
        // the helper builds the activity from the same intent.
        assertEquals("1", back.getStringExtra("addProfile"));
        return Robolectric.buildActivity(SavingMode.class, back).setup().get();
    }

    @Test
    public void addedProfileIsStoredAndShownInSavingModes() {
        SavingMode saving = addProfile(openFromMainScreen());

        // 127 is the 50 % chosen in the editor. The add button stays hidden while the profile is
        // shown and comes back after a delete, as the last test checks.
        assertArrayEquals(new String[]{"Night", "0", "1", "127", "0", "1"}, lastRow(new SaverModeDAO(app()).getAllNewSaverMode()));
        assertTrue(shown(saving, R.id.secretMainLayout));
        assertFalse(shown(saving, R.id.addSaverMode));
        assertEquals("Night", text(saving, R.id.secretLayoutTitle));
        assertEquals("50 %", text(saving, R.id.secretLightText));
        assertEquals("On", text(saving, R.id.secretVibrationText));
        assertEquals("Off", text(saving, R.id.secretSoundText));

        // Selecting the profile turns vibration and Wi-Fi on, and its name becomes the latest
        // saver-mode row.
        saving.findViewById(R.id.secretRadio).performClick();
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, ringer());
        assertTrue(wifi());
        assertEquals("Night", lastRow(new SaverModeDAO(app()).getAllSaverMode())[0]);
    }

    @Test
    public void editingAProfileKeepsWhatWasNotChanged() {
        // saved in an earlier run of the app
        new SaverModeDAO(app()).createSaverNewMode(new AddNewSaverMode("Night", "0", "1", "127", "0", "1"));
        // The editor opened on an existing profile must show its stored values, with 127 reading
        // back as 50 %.
        openFromMainScreen().findViewById(R.id.editMode).performClick();
        AddProfile editor = next(AddProfile.class);
        assertEquals("Night", ((EditText) editor.findViewById(R.id.profileNameValue)).getText().toString());
        assertTrue(((CompoundButton) editor.findViewById(R.id.switchVibration)).isChecked());
        assertEquals("50 %", text(editor, R.id.brightnessValue));
        editor.findViewById(R.id.btnProfileSave).performClick();
        // Saving without changes writes the same six values, so fields left untouched keep what
        // was stored.
        assertArrayEquals(new String[]{"Night", "0", "1", "127", "0", "1"}, lastRow(new SaverModeDAO(app()).getAllNewSaverMode()));
    }

    @Test
    public void selectedProfileIsNeitherEditedNorDeletedAndOtherwiseDeletes() {
        SavingMode saving = addProfile(openFromMainScreen());
        // Selecting the profile makes it the active mode. Both edit controls and both delete
        // controls then refuse with a toast instead of acting.
        saving.findViewById(R.id.secretLayout).performClick();
        for (int action : new int[]{R.id.editMode, R.id.editModeLayout, R.id.deleteMode, R.id.deleteModeLayout}) {
            saving.findViewById(action).performClick();
            assertEquals(saving.getString(action == R.id.editMode || action == R.id.editModeLayout ? R.string.change_mode_text : R.string.delete_mode_text),
                    ShadowToast.getTextOfLatestToast());
        }
        // The refused actions leave the profile on screen.
        assertTrue(saving.findViewById(R.id.secretMainLayout).isShown());

        // Once another mode is active, delete asks for confirmation, and the accepted dialog hides
        // the profile and brings back the add button.
        saving.findViewById(R.id.defaultRadio).performClick();
        saving.findViewById(R.id.deleteMode).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(saving.getString(R.string.delete_Text), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(View.GONE, saving.findViewById(R.id.secretMainLayout).getVisibility());
        assertTrue(shown(saving, R.id.addSaverMode));
        // The profile table still has a last row, since moveToLast succeeds, but its name column
        // is null after the delete.
        assertEquals(null, lastRow(new SaverModeDAO(app()).getAllNewSaverMode())[0]);
    }
}
