/*
 * Builds the offers screen: a horizontal row of main categories from GET category/get_main and a
 * two-column grid of offers filled by getproducts. Paging rests on shared fields: id names the
 * category, page is the next page to request, and mLoading blocks overlapping scroll loads. The
 * scroll listener from makescrooll reads these fields and calls getproducts, which advances them
 * on success. page only grows in this class, so starting a category from its first page means
 * setting id and setting page back to 1 before calling getproducts. onCreateView also opens
 * DetailsofferActivity once when the host intent came from an offer notification.
 */
package torvatia.e3lany.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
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

import torvatia.e3lany.Activity.DetailsofferActivity;
import torvatia.e3lany.Adapter.Catogaryadapter;
import torvatia.e3lany.Adapter.Offersadapter;
import torvatia.e3lany.Api.APIModel;
import torvatia.e3lany.Models.Catogary;
import torvatia.e3lany.Models.Offers;
import torvatia.e3lany.R;

/**
 * Offers screen: the main categories as a row; a tap (through HomeActivity.getproductsoffers)
 * loads that category's offers page by page as the grid scrolls to its end.
 */
public class OffersFragment extends Fragment {
    View view;
    private RecyclerView catogary, list;
    private ProgressBar progress;
    Catogaryadapter catogaryadapter;
    Offersadapter offersadapter;
    ArrayList<Catogary.DataBean.MainCategoriesBean> mainCategoriesBeans = new ArrayList<>();
    ArrayList<Offers.DataBean.OffersBean> offersBeans = new ArrayList<>();
    /**
     * The layout manager is kept as a field so the scroll listener can ask it for the last visible
     * position and the item count.
     */
    GridLayoutManager layoutManage1;
    /** The category whose offers are shown, and the next page to ask for. */
    public int id;
    public int page = 1;
    /**
     * The flag is set true just before a scroll-driven request and cleared once a non-empty page
     * or a failure arrives, so scrolling during a load fires nothing more.
     */
    private boolean mLoading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating the layout, the category request, the scroll listener and the notification
        // check all happen once per fragment instance.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_offers, container, false);
            initView();
            getcatogary();
            makescrooll();
            // Opened from an offer notification: show that offer once. Dropping "id" from the
            // activity's intent keeps a later offers screen from opening it again.
            Intent intent = getActivity().getIntent();
            // Both extras must be present, so the getIntExtra default of 0 is never used, because
            // hasExtra has already been checked.
            if (intent.hasExtra("offer") && intent.hasExtra("id")) {
                Intent i = new Intent(getActivity(), DetailsofferActivity.class);
                i.putExtra("id", intent.getIntExtra("id", 0));
                intent.removeExtra("id");
                startActivity(i);
            }
        }
        return view;
    }

    private void initView() {
        catogary = view.findViewById(R.id.catogary);
        list = view.findViewById(R.id.list);
        progress = view.findViewById(R.id.progress);
        catogary.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        catogaryadapter = new Catogaryadapter(mainCategoriesBeans);
        catogary.setAdapter(catogaryadapter);
        layoutManage1 = new GridLayoutManager(getActivity(), 2);
        list.setLayoutManager(layoutManage1);
        offersadapter = new Offersadapter(offersBeans);
        list.setAdapter(offersadapter);
    }

    private void getcatogary() {
        progress.setVisibility(View.VISIBLE);
        APIModel.getMethod(getActivity(), "category/get_main", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                APIModel.handleFailure(getActivity(), statusCode, responseString, new APIModel.RefreshTokenListener() {
                    @Override
                    public void onRefresh() {
                        getcatogary();
                    }
                });
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Catogary data = new Gson().fromJson(responseString, new TypeToken<Catogary>() {
                }.getType());
                mainCategoriesBeans.clear();
                mainCategoriesBeans.addAll(data.data.main_categories);
                catogaryadapter.notifyDataSetChanged();
                progress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Loads the current page of category id's offers; page 1 replaces the grid. As in
     * ProductsFragment, page advances and mLoading clears only when the page held offers, so
     * after an empty page scrolling asks for nothing more.
     */
    public void getproducts(final int id) {
        progress.setVisibility(View.VISIBLE);
        // page is read when the URL is built; for example, category 3 on its second page requests
        // offers?category_id=3&page=2.
        APIModel.getMethod(getActivity(), "offers?category_id=" + id + "&page=" + page, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                APIModel.handleFailure(getActivity(), statusCode, responseString, new APIModel.RefreshTokenListener() {
                    @Override
                    public void onRefresh() {
                        getproducts(id);
                    }
                });
                // Clearing the flag after a failure lets the next scroll ask for the same page
                // again, since page did not advance.
                mLoading = false;
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Offers data = new Gson().fromJson(responseString, new TypeToken<Offers>() {
                }.getType());
                // Page 1 marks a fresh category, so the previous category's offers are removed
                // before the new ones are added.
                if (page == 1) {
                    offersBeans.clear();
                }
                // Worked case: page 1 brings 10 offers and page becomes 2; scrolling to index 9
                // requests page 2; if that page is empty, page stays 2 and mLoading stays true.
                if (data.data.offers.size() > 0) {
                    page++;
                    mLoading = false;
                }
                // Adding an empty list changes nothing, so this runs whether or not the page held
                // offers.
                offersBeans.addAll(data.data.offers);
                offersadapter.notifyDataSetChanged();
                progress.setVisibility(View.GONE);
            }
        });
    }

    /** Asks for the next page once the last offer is on screen. */
    private void makescrooll() {
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // page > 1 means a first page has loaded, so nothing loads on scroll before a
                // category is picked. The position test holds once the last item shows, for
                // example 9 >= 10 - 1.
                if (!mLoading && layoutManage1.findLastVisibleItemPosition() >= layoutManage1.getItemCount() - 1 && page > 1) {
                    // The flag is set before the call so the many onScrolled events of one fling
                    // do not request the same page twice.
                    mLoading = true;
                    getproducts(id);
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        HomeFragment.header(this, R.string.offers, false);
    }
}
