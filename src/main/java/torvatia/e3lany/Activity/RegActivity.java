/*
 * Collects the sign-up fields and posts them to "register" with the picked country's id and the
 * device's messaging token. Tapping the country field fetches the country list and shows the
 * titles in a dialog. The picked row is looked up by its position in that same list to set both
 * country_id and the field's text. A successful answer is handed to LoginActivity.loggedIn, so
 * sign-up ends signed in, just like login. A validation answer shows each field's first message.
 * Other failures go to APIModel.handleFailure, whose refresh listener repeats the call that
 * failed.
 */
package torvatia.e3lany.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;

import torvatia.e3lany.Api.APIModel;
import torvatia.e3lany.Helper.Dialogs;
import torvatia.e3lany.Models.Country;
import torvatia.e3lany.Models.Errorreg;
import torvatia.e3lany.R;

/**
 * Creates an account (name, mobile, email, password twice, country) and signs in with it.
 */
public class RegActivity extends AppCompatActivity {
    private EditText name;
    private EditText mobile;
    private EditText email;
    private EditText password;
    private EditText confirmPassword;
    private TextView country;
    private TextView terms;
    private TextView reg;
    private ProgressBar progress;
    /**
     * Empty until a country is picked, so the server answers with its own country_id error.
     */
    String country_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg);
        initView();
        onclick();
    }

    private void initView() {
        name = findViewById(R.id.name);
        mobile = findViewById(R.id.mobile);
        email = findViewById(R.id.email);
        password = findViewById(R.id.password);
        confirmPassword = findViewById(R.id.confirm_password);
        country = findViewById(R.id.country);
        terms = findViewById(R.id.terms);
        reg = findViewById(R.id.reg);
        progress = findViewById(R.id.progress);
    }

    private void onclick() {
        country.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getcountry();
            }
        });
        terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // HomeActivity routes the "shorot" extra to the terms screen.
                Intent intent = new Intent(RegActivity.this, HomeActivity.class);
                // Only the presence of the "shorot" extra matters to the route; the value "1"
                // carries nothing else here.
                intent.putExtra("shorot", "1");
                startActivity(intent);
            }
        });
        reg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No checks are made on the device; empty fields, unmatched passwords and a
                // missing country all come back as validation errors from the server.
                register();
            }
        });
    }

    /**
     * Loads the countries and offers their titles in the dialog_cities list.
     */
    private void getcountry() {
        // Each tap sends a new request and builds a new dialog. The list is not kept between taps.
        progress.setVisibility(View.VISIBLE);
        APIModel.getMethod(this, "countries", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                progress.setVisibility(View.GONE);
                APIModel.handleFailure(RegActivity.this, statusCode, responseString, new APIModel.RefreshTokenListener() {
                    @Override
                    public void onRefresh() {
                        getcountry();
                    }
                });
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                progress.setVisibility(View.GONE);
                Type type = new TypeToken<Country>() {
                }.getType();
                final Country countries = new Gson().fromJson(responseString, type);
                // The titles are added in the same order as countries.data.countries. For example,
                // tapping row 2 reads countries.data.countries.get(2) for both the id and the
                // title. An empty country list gives a dialog with no rows.
                ArrayList<String> titles = new ArrayList<>();
                for (Country.DataBean.CountriesBean c : countries.data.countries)
                    titles.add(c.title);

                // The dialog is made in code from dialog_cities. With no title bar and a
                // transparent window background, only the layout's own views show.
                final Dialog dialog = new Dialog(RegActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_cities);
                // The view with id "name" in the dialog layout serves as its heading.
                TextView title = dialog.findViewById(R.id.name);
                ListView list = dialog.findViewById(R.id.list);
                title.setText(getString(R.string.reg_country));
                // The stock simple_list_item_1 row shows each title as one line of text.
                list.setAdapter(new ArrayAdapter<>(RegActivity.this, android.R.layout.simple_list_item_1, titles));
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The numeric id is turned into text because country_id is sent as a
                        // string. Picking again overwrites it, so only the last pick is sent.
                        country_id = "" + countries.data.countries.get(position).id;
                        country.setText(countries.data.countries.get(position).title);
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }

    private void register() {
        // The bar shows until the request ends, and both handlers hide it before anything else.
        progress.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        params.put("name", name.getText().toString());
        params.put("mobile", mobile.getText().toString());
        params.put("email", email.getText().toString());
        params.put("password", password.getText().toString());
        params.put("confirm_password", confirmPassword.getText().toString());
        // Sent even when empty, so the server can answer with a country_id error that shows as the
        // toast below.
        params.put("country_id", country_id);
        // The same messaging token and platform name as at login, so the new session is tied to
        // this device too.
        params.put("device_token", FirebaseInstanceId.getInstance().getToken());
        params.put("device_type", APIModel.os);
        APIModel.postMethod(this, "register", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                progress.setVisibility(View.GONE);
                if (statusCode == APIModel.validationerror) {
                    Type type = new TypeToken<Errorreg>() {
                    }.getType();
                    Errorreg errorreg = new Gson().fromJson(responseString, type);
                    // The first message of each field goes on its input; the country has no
                    // input, so its message is a toast.
                    if (errorreg.errors.name.size() > 0)
                        name.setError(errorreg.errors.name.get(0));
                    if (errorreg.errors.mobile.size() > 0)
                        mobile.setError(errorreg.errors.mobile.get(0));
                    if (errorreg.errors.email.size() > 0)
                        email.setError(errorreg.errors.email.get(0));
                    if (errorreg.errors.password.size() > 0)
                        password.setError(errorreg.errors.password.get(0));
                    if (errorreg.errors.confirm_password.size() > 0)
                        confirmPassword.setError(errorreg.errors.confirm_password.get(0));
                    if (errorreg.errors.country_id.size() > 0)
                        Dialogs.showToast(errorreg.errors.country_id.get(0), RegActivity.this);
                } else {
                    // A retry through onRefresh calls register() again and reads the fields afresh
                    // at that time.
                    APIModel.handleFailure(RegActivity.this, statusCode, responseString, new APIModel.RefreshTokenListener() {
                        @Override
                        public void onRefresh() {
                            register();
                        }
                    });
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                progress.setVisibility(View.GONE);
                // The register answer is handled exactly like a login answer, so it must parse as
                // a Login.
                LoginActivity.loggedIn(RegActivity.this, responseString);
            }
        });
    }
}
