/*
 * Signs a user in with the typed login and password and hands them to the main menu. The login
 * button starts a LoginTask, which sends the request off the UI thread to the first server that
 * answers. Its onPostExecute then parses the reply on the UI thread. A status of 0 fills the
 * application and the settings before MainActivity opens. Every other outcome ends in an error
 * dialog, and the user stays on this screen.
 */
package com.galvador.gasdroid.Login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.galvador.gasdroid.Auth.LoginApplication;
import com.galvador.gasdroid.ErrorHandling.ErrorHelper;
import com.galvador.gasdroid.Main.MainActivity;
import com.galvador.gasdroid.MySettings.MySettings;
import com.galvador.gasdroid.MySettings.MySettingsActivity;
import com.galvador.gasdroid.Networking.WebServiceRequest;
import com.galvador.gasdroid.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Ekran logowania (launcher). Nie dziedziczy po LoginAbstractActivity, bo to on jest celem bramki.
 * Dobre logowanie ustawia sesję i nazwę urządzenia, zapamiętuje login i hasło i otwiera MainActivity.
 */
public class LogonScreenActivity extends Activity {

    /**
     * Function name sent to the web service for the login call.
     */
    private static final String GET_METHOD_NAME_LOGIN = "LOGIN";

    private Context mContext = null;
    private MySettings mySettings;
    private EditText etLogin;
    private EditText etHaslo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.logon_layout);
        mySettings = new MySettings();
        // The settings are read before the login field is prefilled with the last saved login.
        mySettings.readData(this);
        etLogin = (EditText) findViewById(R.id.etLogin);
        etHaslo = (EditText) findViewById(R.id.etHaslo);
        etLogin.setText(mySettings.getAutoLogin());

        Button btnZaloguj = (Button) findViewById(R.id.btnZaloguj);
        btnZaloguj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both texts are read at click time and become params[0] and params[1]; each click
                // starts a new task.
                new LoginTask().execute(etLogin.getText().toString(), etHaslo.getText().toString());
            }
        });

        Button btnUstawienia = (Button) findViewById(R.id.btnUstawienia);
        btnUstawienia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, MySettingsActivity.class));
            }
        });
    }

    /**
     * The submitted login and password are kept in fields so that onPostExecute can save them, but
     * only after a successful reply.
     */
    private class LoginTask extends AsyncTask<String, Void, String> {

        private String login = "";
        private String haslo = "";

        @Override
        protected String doInBackground(String... params) {
            login = params[0];
            haslo = params[1];
            WebServiceRequest request = new WebServiceRequest(mContext);
            request.setFunctionName(GET_METHOD_NAME_LOGIN);
            try {
                request.addKeyAndValue("login", login);
                request.addKeyAndValue("haslo", haslo);
            } catch (IOException e) {
                // A failure while adding a field is only logged; the request is still sent.
                Log.e("GasDroid", "Logowanie - " + GET_METHOD_NAME_LOGIN + " : " + e.getMessage());
            }
            // The reply text goes to onPostExecute, where an empty reply means the server could
            // not be reached.
            return request.executeOnAnyServer();
        }

        @Override
        protected void onPostExecute(String response) {
            try {
                // The reply must be a JSON array whose first object has an int "status". A parse
                // error, an empty array or a missing key throws and leads to the error dialog.
                // "devicename" may be missing, and it becomes "".
                JSONObject jObject = new JSONArray(response).getJSONObject(0);
                if (jObject.getInt("status") == 0) {
                    LoginApplication application = (LoginApplication) getApplication();
                    application.setSessionId(jObject.getString("id"));
                    application.setmDeviceName(jObject.optString("devicename"));
                    mySettings.setAutoLogin(login);
                    mySettings.setPswdLogin(haslo);
                    mySettings.saveOnlyLog(mContext);
                    startActivity(new Intent(mContext, MainActivity.class));
                    // finish removes the login screen from the back stack, and return skips the
                    // error dialog.
                    finish();
                    return;
                }
            } catch (Exception e) {
                Log.e("GasDroid", "Logowanie: " + e.getMessage());
            }
            // Reached for a non-zero status or any exception. For example, "[{\"status\":1}]" is
            // non-empty, so it gives the wrong login or password message; an empty reply gives the
            // no connection message.
            ErrorHelper.throwError(mContext, response.length() > 0 ? "Błędny login lub hasło!"
                    : "Brak połączenia z serwerem!");
        }
    }
}
