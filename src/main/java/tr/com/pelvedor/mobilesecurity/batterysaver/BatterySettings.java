/*
 * Shows and edits battery-saver preferences that live in the shared PelvedorSettings singleton.
 * onResume loads each stored flag into its box, and two click handlers write changes back and
 * commit: switchClick reads a box's current state, while settingsLayoutClick flips a box when its
 * surrounding row is tapped. The auto-clean box works differently. Its change listener runs on
 * setChecked calls as well as on touches, checks the license, starts or stops AutoCleanService and
 * shows or hides the interval row. That row opens a single-choice dialog, and the pick is stored
 * both as a time index and as a value and shown in a text view.
 */
package tr.com.pelvedor.mobilesecurity.batterysaver;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.legacy.content.WakefulBroadcastReceiver;

import tr.com.pelvedor.mobilesecurity.batterysaver.helpers.PelvedorSettings;
import tr.com.pelvedor.mobilesecurity.batterysaver.models.AutoCleaningTime;
import tr.com.pelvedor.mobilesecurity.batterysaver.service.AutoCleanService;

/**
 * Settings screen. Each checkbox mirrors a flag in PelvedorSettings, and every change is committed
 * right away. Auto-clean also starts or stops AutoCleanService and needs an activated license.
 */
public class BatterySettings extends AppCompatActivity {

    /**
     * There is one box per stored flag. The click handlers read or flip each box, and onResume
     * sets each box from its stored value.
     */
    private CheckBox _bluetoothCheckBox, _mobilDataCheckBox, _wifiCheckBox, _locationCheckBox, _highBatteryCheckBox, _lowBatteryCheckBox, _autoCheckBox;
    /**
     * This is the interval row. Only the auto-clean listener changes its visibility, so the row
     * follows the box only when the box's checked state actually changes.
     */
    private RelativeLayout _autoCleaningLayout;
    private TextView _autoTimeValueTextView;
    private Toolbar toolbar;
    private Switch _fastChargingSwitch;
    /**
     * This section is shown while the fast-charging switch is on. switchClick, settingsLayoutClick
     * and onResume each set its visibility from the switch.
     */
    private LinearLayout fastChargingLayout;
    private ImageButton backButton;
    private SaverModeDAO saverModeDAO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before the findViewById calls below, or they return null and
        // the listeners and handlers fail on first use.
        setContentView(R.layout.activity_settings);

        saverModeDAO = new SaverModeDAO(this);

        _bluetoothCheckBox = findViewById(R.id.switchBluetooth);
        _mobilDataCheckBox = findViewById(R.id.switchMobilData);
        _wifiCheckBox = findViewById(R.id.switchWifi);
        _locationCheckBox = findViewById(R.id.switchLocation);
        _highBatteryCheckBox = findViewById(R.id.switchHighNoti);
        _lowBatteryCheckBox = findViewById(R.id.switchLowNoti);
        _autoCheckBox = findViewById(R.id.autoCleanCheckBox);
        _autoTimeValueTextView = findViewById(R.id.autoTimeValueTextView);
        _fastChargingSwitch = findViewById(R.id.switchFastChargingCheckbox);
        fastChargingLayout = findViewById(R.id.fastChargingSecretLayout);
        _autoCleaningLayout = findViewById(R.id.autoCleaningLayout);
        toolbar = findViewById(R.id.toolbarbatterystatus_settings);
        backButton = findViewById(R.id.backMainPageSettings);

        // The listener runs on every change of checked state, including setChecked calls from
        // onResume and settingsLayoutClick, not only on taps. A setChecked to the state the box
        // already has does not run it.
        _autoCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Without an activated license, no flag is written and the service is left alone.
                // The user is sent to BillingActivity and this screen finishes.
                if(PelvedorSettings.getInstance().isLicenseKeyActivated()){
                    if(isChecked){
                        _autoCleaningLayout.setVisibility(View.VISIBLE);
                        Intent service = new Intent(getApplicationContext(), AutoCleanService.class);
                        // Starting through startWakefulService holds a wake lock tied to this
                        // intent, so the device stays awake until the service releases it with
                        // completeWakefulIntent.
                        WakefulBroadcastReceiver.startWakefulService(getApplicationContext(), service);
                    }
                    else{
                        _autoCleaningLayout.setVisibility(View.GONE);
                        Intent service = new Intent(getApplicationContext(), AutoCleanService.class);
                        // A fresh intent naming the same service class is enough to stop the
                        // running instance.
                        stopService(service);
                    }
                    // The flag is stored after the service is started or stopped and is committed
                    // at once. onResume later reads it back to restore the box.
                    PelvedorSettings.getInstance().setAutoCleanActive(isChecked);
                    PelvedorSettings.getInstance().commit();
                } else {
                    startActivity(new Intent(BatterySettings.this, BillingActivity.class));
                    finish();
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar back button starts MainActivity explicitly rather than relying on
                // the back stack, then closes this screen.
                Intent intent = new Intent(BatterySettings.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The system back key takes the same route as the toolbar button: MainActivity is started
        // and this screen finishes.
        super.onBackPressed();
        Intent intent =new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * This handles a click on one of the boxes themselves. It stores the box's checked state as it
     * stands when the method runs. It neither flips the box nor touches auto-clean, which has no
     * case here.
     */
    public void switchClick(View v){

        // An id that matches no case changes nothing, but the commit after the switch still runs.
        switch (v.getId()) {
            case R.id.switchBluetooth:
                PelvedorSettings.getInstance().setBluetoothCheckBox(_bluetoothCheckBox.isChecked());
                break;
            case R.id.switchFastChargingCheckbox:
                // The extra section follows the switch's current state. For example, if the switch
                // is checked, the section becomes visible and true is stored.
                if(_fastChargingSwitch.isChecked())
                    fastChargingLayout.setVisibility(View.VISIBLE);
                else
                    fastChargingLayout.setVisibility(View.GONE);

                PelvedorSettings.getInstance().setFastChargingSwitch(_fastChargingSwitch.isChecked());
                break;
            case R.id.switchHighNoti:
                PelvedorSettings.getInstance().setHighPowerNotiCheckBox(_highBatteryCheckBox.isChecked());
                break;
            case R.id.switchLocation:
                PelvedorSettings.getInstance().setLocation(_locationCheckBox.isChecked());
                break;
            case R.id.switchLowNoti:
                PelvedorSettings.getInstance().setLowPowerNotiCheckBox(_lowBatteryCheckBox.isChecked());
                break;
            case R.id.switchMobilData:
                PelvedorSettings.getInstance().setMobileDataCheckBox(_mobilDataCheckBox.isChecked());
                break;
            case R.id.switchWifi:
                PelvedorSettings.getInstance().setWifiCheckBox(_wifiCheckBox.isChecked());
                break;
        }
        PelvedorSettings.getInstance().commit();
    }

    public void settingsLayoutClick(View v){
        // The singleton is kept in a final local so the dialog's anonymous listener further down
        // can use it.
        final PelvedorSettings _pelvedorSettings = PelvedorSettings.getInstance();
        switch (v.getId()) {
            case R.id.layoutBluetoothState:
                // Each row case below flips its box and writes the matching flag to the new state,
                // then commits. For example, an unchecked Bluetooth box becomes checked, true is
                // stored, and the commit persists it. Because the commit comes last, the order of
                // setChecked and the setter does not matter.
                if(!_bluetoothCheckBox.isChecked()){
                    _bluetoothCheckBox.setChecked(true);
                    _pelvedorSettings.setBluetoothCheckBox(true);
                }
                else{
                    _pelvedorSettings.setBluetoothCheckBox(false);
                    _bluetoothCheckBox.setChecked(false);
                }
                _pelvedorSettings.commit();
                break;

            case R.id.layoutMobilData:
                if(!_mobilDataCheckBox.isChecked()){
                    _mobilDataCheckBox.setChecked(true);
                    _pelvedorSettings.setMobileDataCheckBox(true);
                }
                else{
                    _pelvedorSettings.setMobileDataCheckBox(false);
                    _mobilDataCheckBox.setChecked(false);
                }
                _pelvedorSettings.commit();
                break;
            case R.id.layoutWifiState:
                if(!_wifiCheckBox.isChecked()){
                    _wifiCheckBox.setChecked(true);
                    _pelvedorSettings.setWifiCheckBox(true);
                }
                else{
                    _pelvedorSettings.setWifiCheckBox(false);
                    _wifiCheckBox.setChecked(false);
                }
                _pelvedorSettings.commit();
                break;
            case R.id.layoutLocation:
                if(!_locationCheckBox.isChecked()){
                    _locationCheckBox.setChecked(true);
                    _pelvedorSettings.setLocation(true);
                }
                else{
                    _pelvedorSettings.setLocation(false);
                    _locationCheckBox.setChecked(false);
                }
                _pelvedorSettings.commit();
                break;
            case R.id.layoutLowPowerNotiState:
                if(!_lowBatteryCheckBox.isChecked()){
                    _lowBatteryCheckBox.setChecked(true);
                    _pelvedorSettings.setLowPowerNotiCheckBox(true);
                }
                else{
                    _pelvedorSettings.setLowPowerNotiCheckBox(false);
                    _lowBatteryCheckBox.setChecked(false);
                }
                _pelvedorSettings.commit();
                break;
            case R.id.layoutHighPowerNotiState:
                if(!_highBatteryCheckBox.isChecked()){
                    _highBatteryCheckBox.setChecked(true);
                    _pelvedorSettings.setHighPowerNotiCheckBox(true);
                }
                else{
                    _pelvedorSettings.setHighPowerNotiCheckBox(false);
                    _highBatteryCheckBox.setChecked(false);
                }
                _pelvedorSettings.commit();
                break;
            // Here the flag is read back from the switch after it has been flipped, which gives
            // the same value as writing true or false directly.
            case R.id.layoutFastCharging:
                if(!_fastChargingSwitch.isChecked()){
                    _fastChargingSwitch.setChecked(true);
                    fastChargingLayout.setVisibility(View.VISIBLE);
                }
                else{
                    fastChargingLayout.setVisibility(View.GONE);
                    _fastChargingSwitch.setChecked(false);
                }
                _pelvedorSettings.setFastChargingSwitch(_fastChargingSwitch.isChecked());
                _pelvedorSettings.commit();
                break;
            case R.id.AutoCleanSettingsLayout:
                // setChecked changes the state, so the auto-clean listener runs synchronously
                // inside it, with its license check, service start or stop and the stored flag.
                if(!_autoCheckBox.isChecked()){
                    _autoCheckBox.setChecked(true);
                }
                else{
                    _autoCheckBox.setChecked(false);
                }
                // When licensed, the listener has already committed. Without a license, the
                // listener has started billing and called finish, which does not return early, so
                // this commit still runs afterwards.
                _pelvedorSettings.commit();
                break;
            case R.id.autoCleaningLayout:
                AlertDialog.Builder builder = new AlertDialog.Builder(BatterySettings.this);
                builder.setTitle(getResources().getString(R.string.app_name));
                CharSequence options[] = new CharSequence[] {
                        getResources().getString(R.string.settings_scanEvery6),
                        getResources().getString(R.string.settings_scanEvery8),
                        getResources().getString(R.string.settings_scanEvery10),
                        getResources().getString(R.string.settings_scanEvery12)
                };
                // The stored time index is also the preselected position in the options array. So
                // it must lie between 0 and 3 to mark one of the four choices.
                builder.setSingleChoiceItems(options, PelvedorSettings.getInstance().getAutoCleanTime(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // the user clicked on options[which]
                                dialog.dismiss();
                                // which is the position the user picked. A case matches only if an
                                // AutoCleaningTime constant equals that position, and a position
                                // that matches none stores and shows nothing.
                                switch (which){
                                    case AutoCleaningTime.HOURS_6:
                                        // Both a value and a time index are stored for each
                                        // choice. The index is what this screen later uses for the
                                        // preselection and for the label in onResume.
                                        _pelvedorSettings.setAutoCleanValue(AutoCleaningTime.HOURS_6_VALUE);
                                        _pelvedorSettings.setAutoCleanTime(AutoCleaningTime.HOURS_6);
                                        _autoTimeValueTextView.setText(R.string.settings_scanEvery6);
                                        break;
                                    case AutoCleaningTime.HOURS_8:
                                        _pelvedorSettings.setAutoCleanValue(AutoCleaningTime.HOURS_8_VALUE);
                                        _pelvedorSettings.setAutoCleanTime(AutoCleaningTime.HOURS_8);
                                        _autoTimeValueTextView.setText(R.string.settings_scanEvery8);
                                        break;
                                    case AutoCleaningTime.HOURS_10:
                                        _pelvedorSettings.setAutoCleanValue(AutoCleaningTime.HOURS_10_VALUE);
                                        _pelvedorSettings.setAutoCleanTime(AutoCleaningTime.HOURS_10);
                                        _autoTimeValueTextView.setText(R.string.settings_scanEvery10);
                                        break;
                                    case AutoCleaningTime.HOURS_12:
                                        _pelvedorSettings.setAutoCleanValue(AutoCleaningTime.HOURS_12_VALUE);
                                        _pelvedorSettings.setAutoCleanTime(AutoCleaningTime.HOURS_12);
                                        _autoTimeValueTextView.setText(R.string.settings_scanEvery12);
                                        break;


                                }
                                // The commit runs for every pick, including one that matched no
                                // case.
                                _pelvedorSettings.commit();
                            }
                        });
                // show returns at once. The choice is handled later in the listener above, after
                // this method has already returned.
                builder.show();
                break;
            case R.id.manageLicenseLayout:
                // Show the billing activity to manage the license.
                startActivity(new Intent(this, BillingActivity.class));
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This restores the interval label from the stored index. An index that matches no case
        // leaves the text view with whatever text it already had.
        switch (PelvedorSettings.getInstance().getAutoCleanTime()){
            case AutoCleaningTime.HOURS_6:
                _autoTimeValueTextView.setText(getString(R.string.settings_scanEvery6));
                break;
            case AutoCleaningTime.HOURS_8:
                _autoTimeValueTextView.setText(getString(R.string.settings_scanEvery8));
                break;
            case AutoCleaningTime.HOURS_10:
                _autoTimeValueTextView.setText(getString(R.string.settings_scanEvery10));
                break;
            case AutoCleaningTime.HOURS_12:
                _autoTimeValueTextView.setText(getString(R.string.settings_scanEvery12));
                break;
        }
        // This runs the auto-clean listener when the stored flag differs from the box. A stored
        // true then starts the service again, or, without a license, opens billing and finishes
        // this screen.
        _autoCheckBox.setChecked(PelvedorSettings.getInstance().getAutoCleanActive());
        _bluetoothCheckBox.setChecked(PelvedorSettings.getInstance().getBluetoothCheckBox());
        _mobilDataCheckBox.setChecked(PelvedorSettings.getInstance().getMobileDataCheckBox());
        _wifiCheckBox.setChecked(PelvedorSettings.getInstance().getWifiCheckBox());
        _locationCheckBox.setChecked(PelvedorSettings.getInstance().getLocation());
        _lowBatteryCheckBox.setChecked(PelvedorSettings.getInstance().getLowPowerNotiCheckBox());
        _highBatteryCheckBox.setChecked(PelvedorSettings.getInstance().getHighPowerNotiCheckBox());
        _fastChargingSwitch.setChecked(PelvedorSettings.getInstance().getFastChargingSwitch());
        // Visibility is set directly here because setChecked on the switch does not go through
        // switchClick.
        if(PelvedorSettings.getInstance().getFastChargingSwitch())
            fastChargingLayout.setVisibility(View.VISIBLE);
        else
            fastChargingLayout.setVisibility(View.GONE);
    }
}
