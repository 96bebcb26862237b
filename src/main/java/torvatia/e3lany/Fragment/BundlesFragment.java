/*
 * Shows the boost packages in a vertical list. onCreateView inflates the layout once, binds
 * packagesBeans to a Packagesadapter and starts the GET packages request. The response replaces
 * that list's contents in place and notifies the adapter, so the adapter and the fragment share
 * the same ArrayList. onResume styles the shared header through HomeFragment.header without the
 * add-product button.
 */
package torvatia.e3lany.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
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

import torvatia.e3lany.Adapter.Packagesadapter;
import torvatia.e3lany.Api.APIModel;
import torvatia.e3lany.Models.Package;
import torvatia.e3lany.R;

/** The packages an ad can be boosted with. */
public class BundlesFragment extends Fragment {
    View view;
    private RecyclerView list;
    private ProgressBar progress;
    Packagesadapter packagesadapter;
    /**
     * This list is owned here and handed to the adapter by reference, so it is cleared and
     * refilled rather than replaced to keep the adapter seeing it.
     */
    ArrayList<Package.DataBean.PackagesBean> packagesBeans = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept across back-stack trips, so the layout and the request run only on the
        // first creation; a return shows the old list without reloading.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_bundles, container, false);
            list = view.findViewById(R.id.list);
            progress = view.findViewById(R.id.progress);
            list.setLayoutManager(new LinearLayoutManager(getActivity()));
            packagesadapter = new Packagesadapter(packagesBeans);
            list.setAdapter(packagesadapter);
            getpackages();
        }
        return view;
    }

    private void getpackages() {
        progress.setVisibility(View.VISIBLE);
        APIModel.getMethod(getActivity(), "packages", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // If handleFailure calls onRefresh, the whole request runs again; the spinner is
                // hidden here either way.
                APIModel.handleFailure(getActivity(), statusCode, responseString, new APIModel.RefreshTokenListener() {
                    @Override
                    public void onRefresh() {
                        getpackages();
                    }
                });
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Package data = new Gson().fromJson(responseString, new TypeToken<Package>() {
                }.getType());
                // Clearing first makes a repeated load replace the list rather than append to it.
                packagesBeans.clear();
                packagesBeans.addAll(data.data.packages);
                packagesadapter.notifyDataSetChanged();
                progress.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        HomeFragment.header(this, R.string.boost_ads, false);
    }
}
