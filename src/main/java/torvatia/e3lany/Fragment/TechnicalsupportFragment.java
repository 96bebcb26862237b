/*
 * Builds the support form once and prefills name and email from the saved login. On send it checks
 * that all three fields are non-blank before posting them to technical_support. A 422 answer puts
 * each field's first server message on its input. Other failures go to APIModel.handleFailure,
 * whose onRefresh callback runs send again with whatever the inputs hold at that moment. Success
 * shows the server's message as a toast and clears only the message, so name and email stay for a
 * further message.
 */
package torvatia.e3lany.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;

import torvatia.e3lany.Api.APIModel;
import torvatia.e3lany.Helper.Dialogs;
import torvatia.e3lany.Helper.LoginSession;
import torvatia.e3lany.Models.Errorreg;
import torvatia.e3lany.R;

/**
 * A message to technical support: name, email and message, the first two prefilled from the
 * session when logged in.
 */
public class TechnicalsupportFragment extends Fragment {
    View view;
    private EditText name;
    private EditText email;
    private EditText message;
    private ProgressBar progress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is cached, so prefilling and the click listener happen only the first time the
        // view is built.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_technicalsupport, container, false);
            name = view.findViewById(R.id.name);
            email = view.findViewById(R.id.email);
            message = view.findViewById(R.id.message);
            progress = view.findViewById(R.id.progress);
            if (LoginSession.isLogin) {
                // Each setdata call parses the saved login JSON from preferences again.
                name.setText(LoginSession.setdata(getActivity()).user.name);
                email.setText(LoginSession.setdata(getActivity()).user.email);
            }
            view.findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every empty field gets its error in one pass; nothing is sent unless all
                    // are filled.
                    boolean isgood = true;
                    for (EditText field : new EditText[]{name, email, message}) {
                        // trim makes a field holding only spaces count as empty, but send posts
                        // the untrimmed text.
                        if (field.getText().toString().trim().equals("")) {
                            field.setError(getString(R.string.required));
                            isgood = false;
                        }
                    }
                    if (isgood) {
                        send();
                    }
                }
            });
        }
        return view;
    }

    private void send() {
        // The progress bar stays visible until one of the two callbacks hides it.
        progress.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        params.put("name", name.getText().toString());
        params.put("email", email.getText().toString());
        params.put("message", message.getText().toString());
        // The fields are read each time send runs, so a resend from onRefresh posts the current
        // text rather than the text of the first attempt.
        APIModel.postMethod(getActivity(), "technical_support", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // 422: the first message of each field goes on its input.
                if (statusCode == APIModel.validationerror) {
                    Type type = new TypeToken<Errorreg>() {
                    }.getType();
                    Errorreg errorreg = new Gson().fromJson(responseString, type);
                    if (errorreg.errors.name.size() > 0)
                        name.setError(errorreg.errors.name.get(0));
                    if (errorreg.errors.email.size() > 0)
                        email.setError(errorreg.errors.email.get(0));
                    if (errorreg.errors.message.size() > 0)
                        message.setError(errorreg.errors.message.get(0));
                } else {
                    // The listener repeats the whole request. Whether and when it is called is
                    // decided inside APIModel.handleFailure.
                    APIModel.handleFailure(getActivity(), statusCode, responseString, new APIModel.RefreshTokenListener() {
                        @Override
                        public void onRefresh() {
                            send();
                        }
                    });
                }
                // Hidden after either branch. A resend from onRefresh shows it again at the top of
                // send.
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Returns when the fragment is no longer attached, leaving the views as they are:
                // no toast, no cleared message.
                if (getActivity() == null) return;
                try {
                    // A body without a "message" key throws JSONException, which is printed and
                    // skipped. The form is still cleared below.
                    Dialogs.showToast(new JSONObject(responseString).getString("message"), getActivity());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Only the message is cleared, because name and email are likely to be reused.
                message.setText("");
                progress.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the header title on every resume.
        AboutusFragment.header(this, R.string.technical_support);
    }
}
