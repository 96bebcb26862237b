/*
 * Fills four fields from the saved session and posts them to client/update when save is tapped. On
 * success it keeps the returned user in the session and restarts the home screen. A validation
 * answer puts the server's first message on the matching field. Any other failure goes to
 * APIModel.handleFailure, whose refresh listener runs update() again. The session must hold a user
 * before onCreate, since initView reads it at once.
 */
package torvatia.e3lany.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;

import torvatia.e3lany.Api.APIModel;
import torvatia.e3lany.Helper.LoginSession;
import torvatia.e3lany.Models.Errorreg;
import torvatia.e3lany.Models.Login;
import torvatia.e3lany.R;

/**
 * Edits the signed-in user's name, email, phone and address.
 */
public class EditprofileActivity extends AppCompatActivity {
    private EditText name;
    private EditText email;
    private EditText phone;
    private EditText address;
    private TextView save;
    private ProgressBar progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editprofile);
        initView();
        onclick();
    }

    private void initView() {
        name = findViewById(R.id.name);
        email = findViewById(R.id.email);
        phone = findViewById(R.id.phone);
        address = findViewById(R.id.address);
        save = findViewById(R.id.save);
        progress = findViewById(R.id.progress);

        // The fields start with the stored values, so an untouched save posts the current profile
        // unchanged.
        Login.UserBean user = LoginSession.setdata(this).user;
        name.setText(user.name);
        email.setText(user.email);
        phone.setText(user.phone);
        address.setText(user.address);
    }

    private void onclick() {
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                update();
            }
        });
    }

    /**
     * Reads all four fields when it runs, so a retry from the refresh listener sends whatever the
     * fields hold at that moment, not the first attempt's values.
     */
    private void update() {
        progress.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        params.put("name", name.getText().toString());
        params.put("email", email.getText().toString());
        params.put("phone", phone.getText().toString());
        params.put("address", address.getText().toString());
        APIModel.postMethod(this, "client/update", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                progress.setVisibility(View.GONE);
                // Only name, email and mobile messages are shown. The server's mobile list goes on
                // the phone field, and no message is shown for the address.
                if (statusCode == APIModel.validationerror) {
                    Type type = new TypeToken<Errorreg>() {
                    }.getType();
                    Errorreg errorreg = new Gson().fromJson(responseString, type);
                    if (errorreg.errors.name.size() > 0)
                        name.setError(errorreg.errors.name.get(0));
                    if (errorreg.errors.email.size() > 0)
                        email.setError(errorreg.errors.email.get(0));
                    if (errorreg.errors.mobile.size() > 0)
                        phone.setError(errorreg.errors.mobile.get(0));
                } else {
                    // The progress bar is already hidden here; a retry through onRefresh shows it
                    // again from update().
                    APIModel.handleFailure(EditprofileActivity.this, statusCode, responseString, new APIModel.RefreshTokenListener() {
                        @Override
                        public void onRefresh() {
                            update();
                        }
                    });
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                progress.setVisibility(View.GONE);
                // Only the user is taken from the answer; the saved token stays in use.
                Login login = LoginSession.setdata(EditprofileActivity.this);
                // The answer is parsed as a Login only to take its user, which then replaces the
                // user in the stored Login.
                login.user = new Gson().fromJson(responseString, Login.class).user;
                LoginSession.saveLogin(EditprofileActivity.this, login);
                // Restarts the home screen in the same way as after login, so the edited name and
                // details are read again from the session.
                LoginSession.restartHome(EditprofileActivity.this);
            }
        });
    }
}
