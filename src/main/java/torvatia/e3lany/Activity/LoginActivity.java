/*
 * Checks that both fields are filled, then posts them to "login" with the Firebase messaging token
 * and APIModel.os as device_type. A successful answer goes to loggedIn, which stores it and
 * restarts the home screen. RegActivity also calls loggedIn with its register answer, so both
 * screens end in the same way. Failures are shown by APIModel.handleFailure, whose refresh
 * listener repeats login(). The register link opens RegActivity above this screen.
 */
package torvatia.e3lany.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;

import torvatia.e3lany.Api.APIModel;
import torvatia.e3lany.Helper.LoginSession;
import torvatia.e3lany.Models.Login;
import torvatia.e3lany.R;

/**
 * Logs in with an email or phone and a password, then restarts the home screen as the signed-in
 * user.
 */
public class LoginActivity extends AppCompatActivity {
    private EditText email;
    private EditText password;
    private TextView login;
    private TextView reg;
    private ProgressBar progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
        onclick();
    }

    private void initView() {
        email = findViewById(R.id.email);
        password = findViewById(R.id.password);
        login = findViewById(R.id.login);
        reg = findViewById(R.id.reg);
        progress = findViewById(R.id.progress);
    }

    private void onclick() {
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every empty field gets its own error; nothing is sent until both are filled.
                boolean ok = true;
                // The check does not trim, so a field with only spaces counts as filled and is
                // sent as it is.
                if (email.getText().toString().isEmpty()) {
                    email.setError(getString(R.string.required));
                    ok = false;
                }
                if (password.getText().toString().isEmpty()) {
                    password.setError(getString(R.string.required));
                    ok = false;
                }
                if (ok)
                    login();
            }
        });
        reg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RegActivity is started on top of this screen, and this screen stays in the back
                // stack behind it.
                startActivity(new Intent(LoginActivity.this, RegActivity.class));
            }
        });
    }

    private void login() {
        // The progress bar stays shown until the request ends in onSuccess or onFailure, and each
        // of them hides it.
        progress.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        // "email" carries either the email or the phone number; the server accepts both.
        params.put("email", email.getText().toString());
        params.put("password", password.getText().toString());
        // The messaging token of this install is sent at login, together with the platform name,
        // so the session is tied to this device.
        params.put("device_token", FirebaseInstanceId.getInstance().getToken());
        params.put("device_type", APIModel.os);
        APIModel.postMethod(this, "login", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The bar is hidden before handleFailure, and a retry through onRefresh shows it
                // again, because login() starts by making it visible.
                progress.setVisibility(View.GONE);
                APIModel.handleFailure(LoginActivity.this, statusCode, responseString, new APIModel.RefreshTokenListener() {
                    @Override
                    public void onRefresh() {
                        login();
                    }
                });
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                progress.setVisibility(View.GONE);
                loggedIn(LoginActivity.this, responseString);
            }
        });
    }

    /**
     * Saves the Login answer (login or register) as the session and starts a fresh HomeActivity,
     * dropping the back stack so the header is rebuilt for the signed-in user.
     */
    static void loggedIn(Activity activity, String responseString) {
        // The TypeToken gives Gson the full Login type to fill from the JSON body.
        Type type = new TypeToken<Login>() {
        }.getType();
        // The whole answer becomes the session, unlike the profile edit, which takes only the user
        // and keeps the stored Login.
        Login login = new Gson().fromJson(responseString, type);
        LoginSession.saveLogin(activity, login);
        // Runs only after the session is saved, so the restarted home screen reads the new user.
        LoginSession.restartHome(activity);
    }
}
