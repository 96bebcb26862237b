/*
 * Shows the user's favourite products in a two-column grid. onCreateView builds the view and
 * adapter once but fetches nothing. onResume styles the header and calls getfavorites every time,
 * and the response clears and refills the ArrayList shared with Favoriteadapter. onResume always
 * follows onCreateView, so progress and the adapter exist by the time the request starts.
 */
package torvatia.e3lany.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import torvatia.e3lany.Adapter.Favoriteadapter;
import torvatia.e3lany.Api.APIModel;
import torvatia.e3lany.Models.Favorite;
import torvatia.e3lany.R;

/** The signed-in user's favourite products, loaded again on every resume. */
public class FavoriateFragment extends Fragment {
    View view;
    private RecyclerView list;
    private ProgressBar progress;
    Favoriteadapter favoriteadapter;
    ArrayList<Favorite.DataBean.FavoriteProductsBean> productsBeans = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cached view keeps the grid across back-stack trips, while the reload still happens
        // in onResume.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_favoriate, container, false);
            list = view.findViewById(R.id.list);
            progress = view.findViewById(R.id.progress);
            list.setLayoutManager(new GridLayoutManager(getActivity(), 2));
            favoriteadapter = new Favoriteadapter(productsBeans);
            list.setAdapter(favoriteadapter);
        }
        return view;
    }

    public void getfavorites() {
        progress.setVisibility(View.VISIBLE);
        APIModel.getMethod(getActivity(), "favorites", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // On the retry path the listener just calls getfavorites again, since there is no
                // state to restore.
                APIModel.handleFailure(getActivity(), statusCode, responseString, new APIModel.RefreshTokenListener() {
                    @Override
                    public void onRefresh() {
                        getfavorites();
                    }
                });
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Favorite data = new Gson().fromJson(responseString, new TypeToken<Favorite>() {
                }.getType());
                // Without this clear, every resume would append the whole list again behind the
                // old entries.
                productsBeans.clear();
                productsBeans.addAll(data.data.favorite_products);
                favoriteadapter.notifyDataSetChanged();
                progress.setVisibility(View.GONE);
            }
        });
    }

    /** Reloading here drops a favourite removed on the details screen. */
    @Override
    public void onResume() {
        super.onResume();
        HomeFragment.header(this, R.string.favourites, false);
        getfavorites();
    }
}
