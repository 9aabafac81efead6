/*
 * Lets the user send a support message with name and email, posted as JSON over HTTPS and stored
 * locally on success. The send button checks that all three fields are non-blank and starts a
 * SupportMessageTask with their values. Its onPreExecute shows a blocking progress dialog,
 * doInBackground performs the POST off the main thread, and onPostExecute dismisses the dialog and
 * either records the message, saves name and email in PelvedorSettings and restarts the screen, or
 * shows a connection error. onResume prefills name and email from those settings.
 */
package tr.com.pelvedor.mobilesecurity.batterysaver;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.Date;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import tr.com.pelvedor.mobilesecurity.batterysaver.helpers.PelvedorSettings;
import tr.com.pelvedor.mobilesecurity.batterysaver.models.SupportDto;
import tr.com.pelvedor.mobilesecurity.batterysaver.models.SupportModel;
import tr.com.pelvedor.mobilesecurity.batterysaver.models.WhoSent;

public class PremiumSupport extends AppCompatActivity {
    private SupportMessageTask _supportMessageTask;
    private EditText _nameEditText, _emailEditText, _messageEditText;
    private Button _connectButton;
    /**
     * Hold the values read on the last send click; the task receives them through its constructor
     * and keeps its own fields.
     */
    private String _name = "";
    private String _email = "";
    private String _message = "";
    private Toolbar toolbar;
    private ImageButton backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_support);

        toolbar = findViewById(R.id.toolbarbatterystatus_settings);
        backButton = findViewById(R.id.backMainPageSettings);
        _nameEditText = findViewById(R.id.nameEditText);
        _emailEditText = findViewById(R.id.emailEditText);
        _messageEditText = findViewById(R.id.messageEditText);
        _connectButton = findViewById(R.id.connectButton);

        _connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _name = _nameEditText.getText().toString();
                _email = _emailEditText.getText().toString();
                _message = _messageEditText.getText().toString();

                // trim() makes whitespace-only input count as empty, so nothing is sent unless all
                // three fields have text.
                if (_name.trim().isEmpty() || _email.trim().isEmpty() || _message.trim().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "is not empty", Toast.LENGTH_SHORT).show();
                } else {
                    // A new task is made on each click, since an AsyncTask instance can be
                    // executed only once.
                    _supportMessageTask = new SupportMessageTask(_name, _email, _message);
                    _supportMessageTask.execute((Void) null);
                }
            }
        });


        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PremiumSupport.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Prefills from the settings saved after the last successful send, so the restarted screen
        // shows the stored name and email with an empty message.
        _nameEditText.setText(PelvedorSettings.getInstance().getPremiumName());
        _emailEditText.setText(PelvedorSettings.getInstance().getPremiumEmail());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }


    /**
     * Records the message with the current time and marks it as sent by the user.
     */
    private void AddToSupportDatabase(String mName, String mEmail, String mMessage) {
        SaverModeDAO saverModeDAO = new SaverModeDAO(getApplicationContext());
        saverModeDAO.createSupport(new SupportModel(new Date(), mEmail, mName, mMessage, WhoSent.UserSent));
    }


    /**
     * Runs one send: setup on the UI thread, network work on a background thread, then the result
     * handled back on the UI thread.
     */
    public class SupportMessageTask extends AsyncTask<Void, Void, Boolean> {

        private ProgressDialog _progressDialog;
        private String _uri = "";
        private String _message = "";
        private String _name = "";
        private String _email = "";

        public SupportMessageTask(String name, String email, String message) {
            _uri = "https://support.example/api/MobileDevices/v1/sendSupportRequest";
            _name = name;
            _email = email;
            _message = message;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            // The dialog is closed on both outcomes; it was shown non-cancelable, so this is where
            // it goes away.
            _progressDialog.dismiss();
            if (success) {
                // The local record and the saved name and email are written only after the request
                // succeeded; on failure the form keeps its text for another try.
                AddToSupportDatabase(_name, _email, _message);
                PelvedorSettings pelvedorSettings = PelvedorSettings.getInstance();
                pelvedorSettings.setPremiumName(_name);
                pelvedorSettings.setPremiumEmail(_email);
                pelvedorSettings.commit();

                // Starting a new instance of this screen and finishing the current one clears the
                // message field, while the new instance's onResume refills name and email.
                Intent intent = new Intent(PremiumSupport.this, PremiumSupport.class);
                startActivity(intent);
                finish();

                Toast.makeText(getApplicationContext(), getString(R.string.send_message), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.error_connecting_server), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected Boolean doInBackground(final Void... params) {
            HttpsURLConnection httpsURLConnection = null;
            try {
                URL url = new URL(_uri);
                httpsURLConnection = (HttpsURLConnection) url.openConnection();
                httpsURLConnection.setRequestMethod("POST");
                httpsURLConnection.setDoInput(true);
                httpsURLConnection.setDoOutput(true);
                httpsURLConnection.setRequestProperty("Content-Type", "application/json");

                // The body carries the form values plus a fixed number, the locale tag from
                // getUserCulture, the SDK level as text such as "29", device identifiers and the
                // device token from settings.
                SupportDto supportDto = new SupportDto(_name, _email, _message, 3892, getUserCulture(), String.format("%s", Build.VERSION.SDK_INT), Build.DEVICE, Build.MANUFACTURER, Build.MODEL, PelvedorSettings.getInstance().getDeviceToken());
                Gson gson = new Gson();
                String json = gson.toJson(supportDto, SupportDto.class);
                // Writing the body through getOutputStream opens the connection; the writer uses
                // the default charset.
                OutputStreamWriter wr = new OutputStreamWriter(httpsURLConnection.getOutputStream());
                wr.write(json);
                wr.close();
                httpsURLConnection.connect();
                // getInputStream throws for an HTTP error status, so a 4xx or 5xx reply ends in
                // the catch and returns false.
                final InputStream inputStream = httpsURLConnection.getInputStream();
                // Five sleeps of 100 ms pause this background thread for about half a second
                // before it returns.
                for (int i = 0; i < 5; i++) {
                    Thread.sleep(100);
                }
                final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            } catch (final Exception e) {
                // Any failure, whether a bad status, a network error or an interrupted sleep, is
                // logged under BATTERY_SAVER and reported as false.
                e.printStackTrace();
                Log.d("BATTERY_SAVER", String.valueOf(e.getMessage()));
                return false;
            } finally {
                // Releases the connection and its streams on success and on failure alike.
                if (httpsURLConnection != null) {
                    httpsURLConnection.disconnect();
                }
            }
            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Indeterminate (true) and not cancelable (false), so the screen stays blocked until
            // onPostExecute dismisses the dialog.
            _progressDialog = ProgressDialog.show(PremiumSupport.this, getString(R.string.premiumSupport), getString(R.string.sending_message), true, false);
        }

        private String getUserCulture() {
            // Joins language and country with a hyphen, so "tr" and "TR" give "tr-TR"; a locale
            // without a country yields a trailing hyphen such as "en-".
            return String.format("%s-%s", Locale.getDefault().getLanguage(), Locale.getDefault().getCountry());
        }
    }
}
