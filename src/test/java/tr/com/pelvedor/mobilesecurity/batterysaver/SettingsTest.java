/*
 * Runs Robolectric tests of the battery app's settings screen, its licence screen and its premium
 * support form, each driving real activities by clicking their views and then checking shared
 * preferences, started or stopped services, toasts, the local support table and the messages a
 * local HTTPS support server received. Tests that contact the server start it first through
 * startServer, and the @After method stops whichever server is still held in the field. Helpers
 * imported from Device open screens and wait for results.
 */
package tr.com.pelvedor.mobilesecurity.batterysaver;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import supportserver.SupportServer;
import tr.com.pelvedor.mobilesecurity.batterysaver.helpers.PelvedorSettings;
import tr.com.pelvedor.mobilesecurity.batterysaver.service.AutoCleanService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tr.com.pelvedor.mobilesecurity.batterysaver.Device.*;

/** Jobs 13 to 15: settings, the licence screen and premium support. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private SupportServer server;

    private SupportServer startServer() throws Exception {
        // The JVM's trust store path is loaded as the server's PKCS12 key store, and the server
        // listens on port 443 on the loopback address.
        server = new SupportServer(443, System.getProperty("javax.net.ssl.trustStore"), "changeit".toCharArray());
        server.start();
        return server;
    }

    /**
     * Only tests that call startServer set the field, and a test that stops the server itself sets
     * it back to null, so this null check skips a second stop.
     */
    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Each call looks the preferences file up again, so assertions read whatever the screens have
     * stored by then.
     */
    private static SharedPreferences stored() {
        return app().getSharedPreferences("PelvedorBattery", Context.MODE_PRIVATE);
    }

    /**
     * Reaches the settings screen through the main screen's menu entry at position 2 rather than
     * starting it directly.
     */
    private static BatterySettings openSettings() {
        return fromMenu(openMainScreen(), 2, BatterySettings.class);
    }

    @Test
    public void flagsAreStoredAtOnceFromTheBoxOrItsRow() {
        BatterySettings settings = openSettings();
        settings.findViewById(R.id.switchFastChargingCheckbox).performClick();
        assertTrue(shown(settings, R.id.fastChargingSecretLayout));
        settings.findViewById(R.id.switchBluetooth).performClick();
        settings.findViewById(R.id.layoutMobilData).performClick();
        settings.findViewById(R.id.switchWifi).performClick();
        settings.findViewById(R.id.layoutLocation).performClick();
        settings.findViewById(R.id.layoutLowPowerNotiState).performClick();
        settings.findViewById(R.id.switchHighNoti).performClick();
        // The key doubles as the failure message, and the default of false means a key never
        // written fails too.
        for (String key : new String[]{"FastCharging", "Bluetooth", "MobileData", "Wifi", "Location", "LowPowerNoti", "HighPowerNoti"}) {
            assertTrue(key, stored().getBoolean(key, false));
        }
        settings.findViewById(R.id.layoutBluetoothState).performClick();
        settings.findViewById(R.id.layoutFastCharging).performClick();
        // The default of true means only a stored false passes, so clicking the rows a second time
        // must have written each flag back.
        assertFalse(stored().getBoolean("Bluetooth", true));
        assertFalse(stored().getBoolean("FastCharging", true));
        assertFalse(shown(settings, R.id.fastChargingSecretLayout));

        // A freshly built activity must show Wifi checked, which it can only learn from the stored
        // preference.
        settings = Robolectric.buildActivity(BatterySettings.class).setup().get();
        assertTrue(((android.widget.CheckBox) settings.findViewById(R.id.switchWifi)).isChecked());
    }

    @Test
    public void cleaningIntervalIsChosenFromFourAndStored() {
        BatterySettings settings = openSettings();
        assertEquals("Every 6 hours", text(settings, R.id.autoTimeValueTextView));
        settings.findViewById(R.id.autoCleaningLayout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(4, dialog.getListView().getAdapter().getCount());
        // Item 2 of the four choices is picked. It yields the label Every 10 hours and a stored
        // interval of 36000000, which is 10 × 3600000 milliseconds, while the index 2 itself is
        // kept under AutoCleanTime.
        shadowOf(dialog.getListView()).performItemClick(2);
        idle();
        assertEquals("Every 10 hours", text(settings, R.id.autoTimeValueTextView));
        assertEquals(36000000L, stored().getLong("AutoCleanValue", 0));
        assertEquals(2, stored().getInt("AutoCleanTime", 0));
    }

    @Test
    public void autoCleanNeedsALicenceAndThenStartsAndStopsTheService() throws Exception {
        BatterySettings settings = openSettings();
        // With no licence bought, the click must send the user to billing and finish settings,
        // storing nothing and starting no service.
        settings.findViewById(R.id.AutoCleanSettingsLayout).performClick();
        assertEquals(BillingActivity.class.getName(), lastStarted().getComponent().getClassName());
        assertTrue(settings.isFinishing());
        assertFalse(PelvedorSettings.getInstance().isLicenseKeyActivated());
        assertFalse(stored().getBoolean("AutoClean", false));
        assertFalse(startedServices().contains(AutoCleanService.class.getName()));

        buyLicence();
        // A new settings activity is built after buying, because the first one is already
        // finishing.
        settings = Robolectric.buildActivity(BatterySettings.class).setup().get();
        settings.findViewById(R.id.autoCleanCheckBox).performClick();
        assertTrue(startedServices().contains(AutoCleanService.class.getName()));
        assertTrue(shown(settings, R.id.autoCleaningLayout));
        assertTrue(stored().getBoolean("AutoClean", false));
        // The second click undoes the first: the service is stopped and the flag is stored as
        // false.
        settings.findViewById(R.id.autoCleanCheckBox).performClick();
        assertEquals(AutoCleanService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertFalse(stored().getBoolean("AutoClean", true));
    }

    @Test
    public void licenceStaysInactiveThroughActivateAndBuyAndTheScreenSaysWhy() throws Exception {
        // The server's checkLicense answer always carries LicenseResult false, so activating a
        // typed key must end as refused.
        startServer();
        BatterySettings settings = openSettings();
        settings.findViewById(R.id.manageLicenseLayout).performClick();
        BillingActivity billing = next(BillingActivity.class);
        assertEquals(billing.getString(R.string.license_inactive), text(billing, R.id.billingStatusText));

        billing.findViewById(R.id.activateButton).performClick();
        assertEquals(billing.getString(R.string.license_key_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) billing.findViewById(R.id.licenseKeyEditText)).setText("ABCD-1234");
        billing.findViewById(R.id.activateButton).performClick();
        final BillingActivity screen = billing;
        // The status is polled until it reads refused, since the server's answer arrives later
        // than the click.
        await(() -> text(screen, R.id.billingStatusText).equals(screen.getString(R.string.license_refused)));
        assertFalse(PelvedorSettings.getInstance().isLicenseKeyActivated());

        billing.findViewById(R.id.buyButton).performClick();
        // With nothing paid, the billing service throws its unpaid answer, and that message
        // appears in the status text.
        assertTrue(text(billing, R.id.billingStatusText).startsWith("The purchase was not paid"));
        assertFalse(stored().getBoolean("LicenseKeyActivated", false));

        paidPremium();
        billing.findViewById(R.id.buyButton).performClick();
        assertEquals(billing.getString(R.string.license_active), text(billing, R.id.billingStatusText));
        assertTrue(stored().getBoolean("LicenseKeyActivated", false));
    }

    /**
     * Premium support is opened from menu entry 3 only after buying a licence.
     */
    private static PremiumSupport openPremiumSupport() throws Exception {
        buyLicence();
        return fromMenu(openMainScreen(), 3, PremiumSupport.class);
    }

    /**
     * Fills the three fields and presses the send button, leaving every check to the caller.
     */
    private static void send(PremiumSupport support, String name, String email, String message) {
        ((EditText) support.findViewById(R.id.nameEditText)).setText(name);
        ((EditText) support.findViewById(R.id.emailEditText)).setText(email);
        ((EditText) support.findViewById(R.id.messageEditText)).setText(message);
        support.findViewById(R.id.connectButton).performClick();
    }

    @Test
    public void premiumSupportSendsTheMessageStoresItAndRemembersTheSender() throws Exception {
        startServer();
        final PremiumSupport support = openPremiumSupport();
        send(support, "Ayse", "ayse@example.com", "The battery drains fast");
        // The screen finishing is taken as the sign that sending is complete before the server's
        // list is read.
        await(support::isFinishing);

        assertEquals(1, server.getMessages().size());
        com.google.gson.JsonObject sent = com.google.gson.JsonParser.parseString(server.getMessages().get(0)).getAsJsonObject();
        assertEquals("Ayse", sent.get("Name").getAsString());
        assertEquals("ayse@example.com", sent.get("Email").getAsString());
        assertEquals("The battery drains fast", sent.get("Comment").getAsString());
        assertEquals("BatterySaver", sent.get("AppType").getAsString());
        assertEquals(support.getString(R.string.send_message), ShadowToast.getTextOfLatestToast());

        Cursor row = new SaverModeDAO(app()).getAllSupport();
        // The newest row of the support table must hold the three fields and the status UserSent
        // in columns 1, 2, 3 and 5.
        assertTrue(row.moveToLast());
        assertEquals("Ayse|ayse@example.com|The battery drains fast|UserSent",
                row.getString(1) + "|" + row.getString(2) + "|" + row.getString(3) + "|" + row.getString(5));
        // The next support screen must be filled in with the name and e-mail sent before.
        PremiumSupport again = next(PremiumSupport.class);
        assertEquals("Ayse", text(again, R.id.nameEditText));
        assertEquals("ayse@example.com", text(again, R.id.emailEditText));
    }

    @Test
    public void premiumSupportSendsNothingWithAnEmptyFieldAndSaysWhenTheServerIsDown() throws Exception {
        startServer();
        PremiumSupport support = openPremiumSupport();
        // A blank e-mail of one space must be rejected in the app, before any request is made.
        send(support, "Ayse", " ", "Hello");
        assertEquals("is not empty", ShadowToast.getTextOfLatestToast());
        // The sleep gives a stray request time to reach the server before asserting that none
        // arrived.
        Thread.sleep(200);
        assertEquals(0, server.getMessages().size());

        // The server is stopped so the next send fails to connect, and the field is cleared so
        // @After stops nothing twice.
        server.stop();
        server = null;
        send(support, "Ayse", "ayse@example.com", "Hello");
        await(() -> support.getString(R.string.error_connecting_server).equals(ShadowToast.getTextOfLatestToast()));
        // The failed send must leave the support table empty.
        assertFalse(new SaverModeDAO(app()).getAllSupport().moveToFirst());
    }
}
