/*
 * Loads the about data when the view is first built and shows the title and description of its
 * about entry. getabout shows the progress bar, calls the "about" endpoint through
 * APIModel.getMethod, parses the reply with Gson and hands the data to show. On failure,
 * handleFailure gets a listener that calls getabout again. onResume sets up the activity's header
 * and Back handling through the static header method.
 */
package torvatia.e3lany.Fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;

import torvatia.e3lany.Activity.HomeActivity;
import torvatia.e3lany.Api.APIModel;
import torvatia.e3lany.Models.About;
import torvatia.e3lany.R;

/**
 * The "about" entry of the about endpoint: its title and description.
 */
public class AboutusFragment extends Fragment {
    View view;
    TextView title;
    TextView description;
    private ProgressBar progress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view lookups and the request happen only on the first call. Later calls return the
        // saved view, whose text is already filled, without asking the server again.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_aboutus, container, false);
            title = view.findViewById(R.id.title);
            description = view.findViewById(R.id.description);
            progress = view.findViewById(R.id.progress);
            getabout();
        }
        return view;
    }

    public void getabout() {
        progress.setVisibility(View.VISIBLE);
        APIModel.getMethod(getActivity(), "about", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                APIModel.handleFailure(getActivity(), statusCode, responseString, new APIModel.RefreshTokenListener() {
                    @Override
                    public void onRefresh() {
                        getabout();
                    }
                });
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Type type = new TypeToken<About>() {
                }.getType();
                // Gson maps the JSON fields onto About's fields by name. A body that is not valid
                // JSON throws JsonSyntaxException here.
                About about = new Gson().fromJson(responseString, type);
                show(about.data);
                progress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Expects data.about to be present, since both text fields are read from that single entry.
     */
    void show(About.DataBean data) {
        title.setText(data.about.title);
        description.setText(data.about.description);
    }

    @Override
    public void onResume() {
        super.onResume();
        header(this, R.string.about_us);
    }

    /**
     * The header and Back handling the info screens share, as in ProfileFragment: a solid blue
     * bar with a white title; Back pops the back stack and puts the default header back.
     */
    static void header(final Fragment f, int text) {
        // The cast requires the fragment to be attached to a HomeActivity. Its fields drawable,
        // lintitle, title, search and addproduct are changed directly.
        final HomeActivity a = (HomeActivity) f.getActivity();
        a.drawable.setBackgroundResource(0);
        a.lintitle.setBackgroundColor(Color.parseColor("#5A82F8"));
        a.title.setText(f.getString(text));
        a.title.setTextColor(Color.parseColor("#ffffff"));
        a.search.setVisibility(View.VISIBLE);
        a.search.setImageResource(R.drawable.ic_search1);
        a.addproduct.setVisibility(View.GONE);
        // The root view has to be focusable in touch mode and hold focus to receive key events.
        // That is how a Back press reaches the listener below.
        f.getView().setFocusableInTouchMode(true);
        f.getView().requestFocus();
        f.getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // A single press sends both a down and an up event, so matching only ACTION_UP
                // handles each press once. Returning true consumes the event; any other key or
                // action returns false and passes on.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    f.getFragmentManager().popBackStack();
                    a.search.setImageResource(R.drawable.ic_search);
                    a.title.setTextColor(Color.parseColor("#5A82F8"));
                    // The default header background depends on the language1 string resource. "ar"
                    // picks login, and any other value picks bg_en.
                    a.drawable.setBackgroundResource(f.getString(R.string.language1).equals("ar") ? R.drawable.login : R.drawable.bg_en);
                    a.lintitle.setBackgroundColor(Color.parseColor("#00000000"));
                    return true;
                }
                return false;
            }
        });
    }
}
