/*
 * Activates the app's licence in one of two ways and records the outcome in the PelvedorSettings
 * singleton. A typed key goes to LicenseCheckTask, which posts it with the stored device id as
 * JSON over HTTPS in the background and parses the reply. On success, onPostExecute runs back on
 * the main thread and calls activateLicense with the key. The buy button calls
 * BillingService.purchase directly and activates with no key when that returns without throwing.
 * Both the back button and the system back key open BatterySettings and finish this screen.
 */
package tr.com.pelvedor.mobilesecurity.batterysaver;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.Date;

import javax.net.ssl.HttpsURLConnection;

import tr.com.pelvedor.mobilesecurity.batterysaver.billing.BillingService;
import tr.com.pelvedor.mobilesecurity.batterysaver.billing.IabException;
import tr.com.pelvedor.mobilesecurity.batterysaver.helpers.DateDeserializer;
import tr.com.pelvedor.mobilesecurity.batterysaver.helpers.PelvedorSettings;
import tr.com.pelvedor.mobilesecurity.batterysaver.models.LicenseCheck;
import tr.com.pelvedor.mobilesecurity.batterysaver.models.LicenseResponse;

/**
 * Licence screen: a licence key is activated by the licence server, or premium is bought through
 * the billing service. The licence becomes active only when one of them says yes.
 */
public class BillingActivity extends AppCompatActivity {
    /**
     * Package-visible so test code in the same package can mark this same item as owned.
     */
    static final String SKU_PREMIUM = "premium";
    private EditText _licenseKeyEditText;
    private TextView _statusText;
    private Button _activateButton, _buyButton;
    private ImageButton backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing);

        backButton = findViewById(R.id.backMainPageBilling);
        _statusText = findViewById(R.id.billingStatusText);
        _licenseKeyEditText = findViewById(R.id.licenseKeyEditText);
        _activateButton = findViewById(R.id.activateButton);
        _buyButton = findViewById(R.id.buyButton);

        // Read once here; after that only activateLicense or a refusal changes the status text.
        _statusText.setText(PelvedorSettings.getInstance().isLicenseKeyActivated() ? R.string.license_active : R.string.license_inactive);

        _activateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so a key of only spaces counts as empty.
                String licenseKey = _licenseKeyEditText.getText().toString().trim();
                // An empty key is not sent.
                if (licenseKey.isEmpty()) {
                    Toast.makeText(getApplicationContext(), getString(R.string.license_key_empty), Toast.LENGTH_SHORT).show();
                } else {
                    // The request runs in an AsyncTask because Android refuses network calls on
                    // the main thread; each tap starts a new task.
                    new LicenseCheckTask(licenseKey).execute((Void) null);
                }
            }
        });

        _buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Returning normally counts as a completed purchase; an IabException skips the
                    // activation below and leaves the stored licence as it was.
                    BillingService.purchase(SKU_PREMIUM);
                    // With no key, the purchase alone licenses the app, and any key stored earlier
                    // is kept.
                    activateLicense(null);
                } catch (IabException e) {
                    _statusText.setText(e.getResult().getMessage());
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing after starting settings keeps this screen off the back stack, as the
                // system back key does below.
                startActivity(new Intent(BillingActivity.this, BatterySettings.class));
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(this, BatterySettings.class));
        finish();
    }

    /**
     * Stores the key the server accepted (none for a purchase) and turns the licence on.
     */
    private void activateLicense(String licenseKey) {
        PelvedorSettings pelvedorSettings = PelvedorSettings.getInstance();
        // A null key, as from a purchase, leaves the stored key untouched while the flag below is
        // still set.
        if (licenseKey != null) {
            pelvedorSettings.setLicenseKey(licenseKey);
        }
        pelvedorSettings.setLicenseKeyActivated(true);
        pelvedorSettings.commit();
        _statusText.setText(R.string.license_active);
    }

    /**
     * Posts the key and the stored device id to the licence server, off the main thread.
     */
    public class LicenseCheckTask extends AsyncTask<Void, Void, Boolean> {
        private final String _uri = "https://support.example/api/MobileDevices/v1/checkLicense";
        private final String _licenseKey;

        public LicenseCheckTask(String licenseKey) {
            _licenseKey = licenseKey;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // The cast needs an HTTPS URI. Any failure from here on ends in the catch and
                // reports refusal, whether it comes from the cast, the connection, the status or
                // the JSON.
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) new URL(_uri).openConnection();
                httpsURLConnection.setRequestMethod("POST");
                httpsURLConnection.setDoOutput(true);
                httpsURLConnection.setRequestProperty("Content-Type", "application/json");
                OutputStreamWriter wr = new OutputStreamWriter(httpsURLConnection.getOutputStream());
                wr.write(new Gson().toJson(new LicenseCheck(_licenseKey, PelvedorSettings.getInstance().getIMEI())));
                // Closing sends the whole body before the response is read below.
                wr.close();
                Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new DateDeserializer()).create();
                // For an error status getInputStream throws, so a rejected request lands in the
                // catch.
                LicenseResponse licenseResponse = gson.fromJson(new InputStreamReader(httpsURLConnection.getInputStream()), LicenseResponse.class);
                httpsURLConnection.disconnect();
                // Gson yields null for an empty body, which counts as a refusal just like a failed
                // result.
                return licenseResponse != null && licenseResponse.isLicenseResultSucceded();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Runs on the main thread, so it may update views; success is never null because
            // doInBackground returns only true or false.
            if (success) {
                activateLicense(_licenseKey);
            } else {
                _statusText.setText(R.string.license_refused);
            }
        }
    }
}
