package torvatia.e3lany.Helper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import torvatia.e3lany.Api.APIModel;
import torvatia.e3lany.R;

/**
 * The chosen country (kept in the "GDATA" preferences), the favourite toggle of the details
 * pages and the address lookup.
 */
public class Gdata {
    public static String Country_id = "", Country_img = "";

    public static void restore(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("GDATA", Context.MODE_PRIVATE);
        Country_id = prefs.getString("Country_id", "");
        Country_img = prefs.getString("Country_img", "");
    }

    public static void setCountry(Context context, String id, String img) {
        context.getSharedPreferences("GDATA", Context.MODE_PRIVATE).edit()
                .putString("Country_id", id).putString("Country_img", img).apply();
        Country_id = id;
        Country_img = img;
    }

    /**
     * Adds (isfav true) or removes the product from the favourites and shows the new state on img.
     * pos is not used here: the details pages pass 0.
     */
    public void fav(final Context context, final ImageView img, final boolean isfav, final int id, final ProgressBar progress, final int pos) {
        String url = (isfav ? "favorites/add/" : "favorites/remove/") + id;
        progress.setVisibility(View.VISIBLE);
        APIModel.getMethod((Activity) context, url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                APIModel.handleFailure(context, statusCode, responseString, new APIModel.RefreshTokenListener() {
                    @Override
                    public void onRefresh() {
                        fav(context, img, isfav, id, progress, pos);
                    }
                });
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                img.setImageResource(isfav ? R.drawable.ic_favorite1 : R.drawable.ic_fav1);
                progress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Shows the first address line Android's Geocoder finds for the place, or "lat, lon" when it
     * finds none.
     */
    public static void getAddress1(double lat, double lon, TextView textView) {
        String text = lat + ", " + lon;
        try {
            List<Address> addresses = new Geocoder(textView.getContext(), Locale.getDefault()).getFromLocation(lat, lon, 1);
            if (addresses != null && addresses.size() > 0 && addresses.get(0).getAddressLine(0) != null)
                text = addresses.get(0).getAddressLine(0);
        } catch (IOException e) {
            e.printStackTrace();
        }
        textView.setText(text);
    }
}
