/*
 * Checks two helpers on their own. A Gson instance with DateDeserializer registered for Date reads
 * the licence answer's two timestamp formats and turns anything else into null. The
 * PelvedorSettings singleton keeps typed values in memory until commit writes them to the
 * PelvedorBattery preferences, and a new instance reads them back from there.
 */
package tr.com.pelvedor.mobilesecurity.batterysaver;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import tr.com.pelvedor.mobilesecurity.batterysaver.helpers.DateDeserializer;
import tr.com.pelvedor.mobilesecurity.batterysaver.helpers.HashHelper;
import tr.com.pelvedor.mobilesecurity.batterysaver.helpers.PelvedorSettings;
import tr.com.pelvedor.mobilesecurity.batterysaver.models.LicenseResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static tr.com.pelvedor.mobilesecurity.batterysaver.Device.app;

/** The licence answer's dates and the stored settings. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void licenceDatesAreReadInEitherFormatAsUtcAndOtherwiseLeftNull() {
        Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new DateDeserializer()).create();
        LicenseResponse response = gson.fromJson(
                "{\"ActivateTime\":\"2026-01-02T03:04:05.123Z\",\"ExpireTime\":\"2027-01-02S03:04:05\",\"LicenseResult\":true}",
                LicenseResponse.class);
        // Both expected values end in 000 although ActivateTime carries .123, so the fraction is
        // dropped. They differ by 31,536,000,000 ms, exactly 365 days as between the two strings,
        // so both formats are read in the same zone.
        assertEquals(1767323045000L, response.getActivateTime().getTime());
        assertEquals(1798859045000L, response.getExpireTime().getTime());
        assertTrue(response.isLicenseResultSucceded());
        // A date in neither format yields null for that field instead of failing the whole parse.
        assertNull(gson.fromJson("{\"ExpireTime\":\"02.01.2027\"}", LicenseResponse.class).getExpireTime());
    }

    @Test
    public void settingsKeepTheirTypesAndReachStorageOnlyOnCommit() {
        SharedPreferences stored = app().getSharedPreferences("PelvedorBattery", Context.MODE_PRIVATE);
        PelvedorSettings settings = PelvedorSettings.getInstance();
        assertEquals(21600000L, settings.getAutoCleanValue());
        assertFalse(settings.isLicenseKeyActivated());

        settings.setAutoCleanTime(3);
        settings.setAutoCleanValue(43200000L);
        settings.setPremiumName("Ayse");
        settings.setIMEI("356938035643809");
        // The getter returns the MD5 of the id with a fixed prefix, not the raw id.
        assertEquals(HashHelper.getMd5("Pelvedor356938035643809"), settings.getIMEI());
        // Setters alone leave storage untouched; keys appear in the file only once commit runs.
        assertFalse(stored.contains("AutoCleanTime"));

        settings.commit();
        assertEquals(3, stored.getInt("AutoCleanTime", 0));
        assertEquals(43200000L, stored.getLong("AutoCleanValue", 0));
        assertEquals("Ayse", stored.getString("PremiumName", ""));
        // Commit does not write a key that was never set, shown here by Wifi.
        assertFalse(stored.contains("Wifi"));
        // A fresh instance loads from storage, which proves commit persisted the values. The id
        // comes back equal to the hash, so it is not hashed a second time on load.
        PelvedorSettings reloaded = new PelvedorSettings();
        assertEquals(3, reloaded.getAutoCleanTime());
        assertEquals(settings.getIMEI(), reloaded.getIMEI());
    }
}
