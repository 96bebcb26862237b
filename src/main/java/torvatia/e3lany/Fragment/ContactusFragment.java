/*
 * Builds the contact screen from one GET contact_us response, which holds two lists. Each entry
 * becomes an item_contact row added to its own LinearLayout. Contacts fill the title and
 * description. Social links fill the title, load their image with Picasso and open their link on
 * tap. additem is the shared step that inflates a row, sets its title, attaches it and hands it
 * back so the caller can fill the rest. The view and the request are made once per fragment
 * instance.
 */
package torvatia.e3lany.Fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;

import torvatia.e3lany.Api.APIModel;
import torvatia.e3lany.Models.Contactus;
import torvatia.e3lany.R;

/**
 * The contacts (title, description) and the social links (title, image); tapping a social link
 * opens it in a browser.
 */
public class ContactusFragment extends Fragment {
    View view;
    private LinearLayout contacts;
    private LinearLayout social;
    private ProgressBar progress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first creation inflates and loads; a later one reuses the rows already built.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_contactus, container, false);
            contacts = view.findViewById(R.id.contacts);
            social = view.findViewById(R.id.social);
            progress = view.findViewById(R.id.progress);
            getcontacts();
        }
        return view;
    }

    public void getcontacts() {
        progress.setVisibility(View.VISIBLE);
        APIModel.getMethod(getActivity(), "contact_us", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The listener runs getcontacts again, and that call rebuilds both layouts from
                // scratch.
                APIModel.handleFailure(getActivity(), statusCode, responseString, new APIModel.RefreshTokenListener() {
                    @Override
                    public void onRefresh() {
                        getcontacts();
                    }
                });
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Type type = new TypeToken<Contactus>() {
                }.getType();
                Contactus contactus = new Gson().fromJson(responseString, type);
                // Both containers are emptied before filling, so a repeated load does not double
                // the rows.
                contacts.removeAllViews();
                social.removeAllViews();
                for (Contactus.DataBean.ContactsBean c : contactus.data.contacts) {
                    ((TextView) additem(contacts, c.title).findViewById(R.id.description)).setText(c.description);
                }
                // s is final so the click listener can still read its link after the loop has
                // moved on.
                for (final Contactus.DataBean.SocialBean s : contactus.data.social) {
                    View item = additem(social, s.title);
                    // The image path from the response is appended to APIModel.image_url to form
                    // the full address that Picasso loads.
                    Picasso.get().load(APIModel.image_url + s.image).into((ImageView) item.findViewById(R.id.img));
                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // ACTION_VIEW with the parsed link lets the system choose the app that
                            // handles that kind of address.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(s.link)));
                        }
                    });
                }
                progress.setVisibility(View.GONE);
            }
        });
    }

    private View additem(LinearLayout list, String title) {
        // attachToRoot is false so the parent's layout params apply while addView below does the
        // attaching; inflating with true would return the parent instead of the row.
        View item = getLayoutInflater().inflate(R.layout.item_contact, list, false);
        ((TextView) item.findViewById(R.id.title)).setText(title);
        list.addView(item);
        return item;
    }

    @Override
    public void onResume() {
        super.onResume();
        AboutusFragment.header(this, R.string.contact_us);
    }
}
