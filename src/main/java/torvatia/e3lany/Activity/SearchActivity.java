/*
 * Searches the products with the text typed in the field and shows the results two to a row. The
 * button stores the trimmed text as query and resets page to 1. getsearch then builds the request
 * from page, query, the chosen country and, when signed in, the client id. Scrolling to the last
 * item asks for the next page. The requests counter drops any answer that is not the newest.
 */
package torvatia.e3lany.Activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import torvatia.e3lany.Adapter.Productsadapter;
import torvatia.e3lany.Api.APIModel;
import torvatia.e3lany.Helper.Gdata;
import torvatia.e3lany.Helper.LoginSession;
import torvatia.e3lany.Models.Products;
import torvatia.e3lany.R;

/** Searches the products of the chosen country by text and shows them in the product grid. */
public class SearchActivity extends AppCompatActivity {
    private EditText search;
    private ImageView searchbtn;
    private RecyclerView list;
    private ProgressBar progress;
    Productsadapter productsadapter;
    ArrayList<Products.DataBeanX.ProductsBean.DataBean> productsBeans = new ArrayList<>();
    GridLayoutManager layoutManager;
    /**
     * The next page to ask for. It only rises after a non-empty answer, so page > 1 means the
     * current search has shown at least one result.
     */
    int page = 1;
    private boolean mLoading = false;
    /** Counts the requests; only the answer to the newest is shown, as in ProductsFragment. */
    int requests = 0;
    /**
     * Kept apart from the field, so later pages use the text that was searched even if the field
     * has been edited since.
     */
    private String query;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initView();
        onclick();
    }

    private void initView() {
        search = findViewById(R.id.search);
        searchbtn = findViewById(R.id.searchbtn);
        list = findViewById(R.id.list);
        progress = findViewById(R.id.progress);
        layoutManager = new GridLayoutManager(this, 2);
        list.setLayoutManager(layoutManager);
        productsadapter = new Productsadapter(productsBeans);
        list.setAdapter(productsadapter);
        // As in ProductsFragment: the next page loads once the last item shows, one at a time.
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // page > 1 keeps the listener idle until the first non-empty answer. Without it, a
                // near-empty grid would trigger a fetch with no search run.
                if (!mLoading && layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - 1 && page > 1) {
                    mLoading = true;
                    getsearch();
                }
            }
        });
    }

    /** An empty query marks the field and sends nothing; a new search starts again at page 1. */
    private void onclick() {
        searchbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (search.getText().toString().trim().equals("")) {
                    search.setError(getString(R.string.required));
                } else {
                    // mLoading is left unchanged here; the first non-empty answer of the new
                    // search clears it.
                    query = search.getText().toString().trim();
                    page = 1;
                    getsearch();
                }
            }
        });
    }

    private void getsearch() {
        progress.setVisibility(View.VISIBLE);
        // Uri.encode keeps spaces and signs in the text from breaking the query string; for
        // example, "red shoes" is sent as "red%20shoes".
        String data = "search?page=" + page + "&search=" + Uri.encode(query) + "&country_id=" + Gdata.Country_id;
        if (LoginSession.isLogin) {
            // The client id is added only for a signed-in user, since the session user is read
            // from LoginSession.
            data += "&client_id=" + LoginSession.setdata(this).user.id;
        }
        // Tags this request. For example, if search A sends request 1 and search B sends request
        // 2, A's late answer sees 1 != 2 and is ignored.
        final int request = ++requests;
        APIModel.getMethod(this, data, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                APIModel.handleFailure(SearchActivity.this, statusCode, responseString, new APIModel.RefreshTokenListener() {
                    @Override
                    public void onRefresh() {
                        getsearch();
                    }
                });
                mLoading = false;
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // A stale answer changes nothing and leaves the progress bar for the newest
                // request to hide.
                if (request != requests) return;
                Products data = new Gson().fromJson(responseString, new TypeToken<Products>() {
                }.getType());
                // page is read when the answer arrives. A reset by a new search, together with the
                // request check above, keeps old results from mixing with new ones.
                if (page == 1) {
                    productsBeans.clear();
                }
                // An empty page leaves mLoading set, so scrolling past the end asks no more.
                if (data.data.products.data.size() > 0) {
                    // For example, a first page with ten products moves page to 2, and the next
                    // scroll to the end asks for page 2.
                    page++;
                    mLoading = false;
                }
                productsBeans.addAll(data.data.products.data);
                productsadapter.notifyDataSetChanged();
                progress.setVisibility(View.GONE);
            }
        });
    }
}
