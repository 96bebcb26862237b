/*
 * Shows a two-column grid of products for one category and sub-category, loaded page by page from
 * the products_list endpoint and filtered by country, city, brand and, when logged in, the client.
 * getproducts builds its query from the shared page, city_id, brand_id and id fields, and each
 * answer either replaces the grid (page 1) or is appended to it; the scroll listener asks for the
 * next page once the last item shows. The city and sub-category rows each fetch a list and show it
 * in a dialog, and a pick sets that filter, resets page to 1 and reloads. The requests counter
 * lets only the newest answer change the grid, and mLoading keeps the scroll listener from asking
 * for the same page twice.
 */
package torvatia.e3lany.Fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;

import torvatia.e3lany.Activity.HomeActivity;
import torvatia.e3lany.Adapter.Cityadapter;
import torvatia.e3lany.Adapter.Productsadapter;
import torvatia.e3lany.Adapter.Subsubcatogaryadapter;
import torvatia.e3lany.Api.APIModel;
import torvatia.e3lany.Helper.Gdata;
import torvatia.e3lany.Helper.LoginSession;
import torvatia.e3lany.Models.Country;
import torvatia.e3lany.Models.Products;
import torvatia.e3lany.Models.Subcatogary;
import torvatia.e3lany.R;

public class ProductsFragment extends Fragment {
    View view;

    private LinearLayout subdep;
    private RecyclerView list;
    Productsadapter productsadapter;
    ArrayList<Subcatogary.DataBean.SubCategoriesBean> subCategoriesBeans = new ArrayList<>();
    /**
     * Backing list of the grid adapter, changed only in place so the adapter keeps seeing the same
     * list: cleared when page 1 arrives, appended to for later pages.
     */
    ArrayList<Products.DataBeanX.ProductsBean.DataBean> productsBeans = new ArrayList<>();
    private ProgressBar progress;
    private LinearLayout city;
    private LinearLayout brand;
    private TextView txtcity;
    private TextView txtsubdep;
    private ImageView imgcity, imgdep;
    /**
     * City filter set from the city dialog; 0 means no city, so no city_id parameter is sent.
     */
    public int city_id;
    /**
     * Sub-category currently shown. It starts from the subcat_id argument and is replaced by a
     * pick in the sub-category dialog; the scroll listener pages with this value.
     */
    public int id;
    LinearLayoutManager layoutManage1;

    /**
     * Next page to ask for. It only moves past 1 after a non-empty page arrives, and the scroll
     * listener loads nothing while it is still 1.
     */
    public int page = 1;
    int firstVisibleItem = 0;
    int visibleItemCount = 0;
    int totalItemCount = 0;
    /**
     * True while a scroll-started page is in flight. It is set before that request and cleared by
     * a non-empty page or a failure, so an empty page after scrolling leaves it set and paging
     * stops at the end of the list.
     */
    private boolean mLoading = false;
    /**
     * Counts the product requests; only the answer to the newest is shown, so a page of an old
     * filter that arrives late is dropped.
     */
    int requests = 0;
    ArrayList<Country.DataBean.CountriesBean.CitiesBean> citiesBeans = new ArrayList<>();
    ArrayList<Subcatogary.DataBean.SubCategoriesBean.ChildsBean> subsubCategoriesBeans = new ArrayList<>();
    Subsubcatogaryadapter subsubcatogaryadapter;
    /**
     * Brand filter from the brand_id argument; 0 means none.
     */
    int brand_id = 0;
    private ImageView addproduct;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept in a field and returned again, so coming back to this fragment
        // shows the grid already loaded; the setup and first load below run only once per
        // fragment.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_products, container, false);
            initView();
            onclick();
            // First page for the sub-category in the arguments; initView must have run first so
            // progress, the adapter and brand_id are set.
            getproducts(getArguments().getInt("subcat_id"));
            makescrooll();

        }
        return view;
    }

    private void initView() {
        city = view.findViewById(R.id.city);
        txtcity = view.findViewById(R.id.txtcity);
        subdep = view.findViewById(R.id.subdep);
        txtsubdep = view.findViewById(R.id.txtsubdep);
        list = view.findViewById(R.id.list);
        // The scroll listener calls findLastVisibleItemPosition, which works because
        // GridLayoutManager is a LinearLayoutManager.
        layoutManage1 = new GridLayoutManager(getActivity(), 2);
        list.setLayoutManager(layoutManage1);
        productsadapter = new Productsadapter(productsBeans);
        list.setAdapter(productsadapter);
        progress = view.findViewById(R.id.progress);
        id = getArguments().getInt("subcat_id");
        imgcity = view.findViewById(R.id.imgcity);
        imgdep = view.findViewById(R.id.imgdep);
        brand = view.findViewById(R.id.brand);
        Picasso.get().load("http://media.example/storage/" + Gdata.Country_img).into(imgcity);

        brand_id = getArguments().getInt("brand_id");
        // A screen opened for one brand hides the brand row, so the brand filter stays fixed for
        // it.
        if (brand_id > 0) {
            brand.setVisibility(View.GONE);

        }
        addproduct = view.findViewById(R.id.addproduct);

    }

    public void getproducts(int id) {
        progress.setVisibility(View.VISIBLE);


        // Country is always sent; each other filter only when it is above 0. Example: page 2,
        // country 5, category 3, sub-category 7, no city or brand, logged out gives
        // products_list?page=2&country_id=5&category_id=3&sub_category_id=7.
        String data = "products_list?page=" + page;
        data += "&country_id=" + Gdata.Country_id;
        if (getArguments().getInt("cat_id") > 0) {
            data += "&category_id=" + getArguments().getInt("cat_id");
        }
        if (id > 0) {
            data += "&sub_category_id=" + id;
        }
        if (city_id > 0) {
            data += "&city_id=" + city_id;
        }
        if (brand_id > 0) {
            data += "&brand_id=" + brand_id;
        }
        if (LoginSession.isLogin == true) {
            data += "&client_id=" + LoginSession.setdata(getActivity()).user.id;
        }

        Log.e("data", data);
        // Numbers this request; any later call bumps requests, so this answer is then ignored.
        final int request = ++requests;
        APIModel.getMethod(getActivity(), data, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // handleFailure is given a callback that repeats this same call with the same
                // sub-category id.
                APIModel.handleFailure(getActivity(), statusCode, responseString, new APIModel.RefreshTokenListener() {
                    @Override
                    public void onRefresh() {
                        getproducts(id);
                    }
                });
                // A failed page may be asked for again by scrolling.
                mLoading = false;
                progress.setVisibility(View.GONE);


            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                {
                    // A newer request was started, for example a city was picked while a page was
                    // loading, so this stale answer must not touch the grid or the page count.
                    if (request != requests) return;

                    Log.e("subcat", responseString);
                    Type serviceObjectType = new TypeToken<Products>() {
                    }.getType();

                    Products products = new Gson().fromJson(responseString, serviceObjectType);
                    // A first page replaces what the grid showed, so a changed filter does not
                    // append to the old results.
                    if (page == 1) {
                        productsBeans.clear();
                        productsadapter.notifyDataSetChanged();

                    }
                    // Only a non-empty page advances page and frees the scroll listener. Example:
                    // page 1 returns 20 items, so page becomes 2; if page 2 then returns none,
                    // page stays 2 and mLoading stays true, so no more pages are asked for.
                    if (products.data.products.data.size() > 0) {
                        page++;
                        mLoading = false;
                    }
                    productsBeans.addAll(products.data.products.data);
                    productsadapter.notifyDataSetChanged();
                    progress.setVisibility(View.GONE);
                }
            }
        });


    }


    private void makescrooll() {
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Despite its name this is the total number of items in the adapter.
                int visibleItemCount = layoutManage1.getItemCount();

                int lastItem = layoutManage1.findLastVisibleItemPosition();

                // Loads when the last item is on screen, no page is in flight and at least one
                // non-empty page has arrived. Example: 20 items, last visible position 19, 19 >=
                // 20 - 1, so the next page is asked for.
                if (!mLoading && lastItem >= (visibleItemCount - 1) && page > 1) {
                    // End has been reached, load the next page
                    mLoading = true;
                    // Uses the field id, so paging follows the sub-category picked in the dialog.
                    getproducts(id);
                }

                super.onScrolled(recyclerView, dx, dy);
            }

        });
    }

    private void getcity() {
        progress.setVisibility(View.VISIBLE);


        // The countries answer carries each country's cities; only those of the current country
        // are offered.
        APIModel.getMethod(getActivity(), "countries", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                APIModel.handleFailure(getActivity(), statusCode, responseString, new APIModel.RefreshTokenListener() {
                    @Override
                    public void onRefresh() {
                        getcity();
                    }
                });
                progress.setVisibility(View.GONE);


            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Back was pressed while this ran: there is no activity left to show it on.
                if (getActivity() == null) return;
                {
                    // Cleared first so opening the dialog again does not list each city twice.
                    citiesBeans.clear();
                    Type serviceObjectType = new TypeToken<Country>() {
                    }.getType();

                    Country country = new Gson().fromJson(responseString, serviceObjectType);
                    for (int i = 0; i < country.data.countries.size(); i++) {
                        // Gdata.Country_id is parsed as an integer to compare; if no country
                        // matches, the dialog opens with no cities.
                        if (country.data.countries.get(i).id == Integer.parseInt(Gdata.Country_id)) {

                            citiesBeans.addAll(country.data.countries.get(i).cities);
                            break;
                        }
                    }

                    final Dialog dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_cities);
                    WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
                    Display display = wm.getDefaultDisplay();
                    int width = display.getWidth();
                    WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                    // The dialog takes 17/20 of the screen width: on a 1080-pixel display, 1080 *
                    // 17 / 20 = 918. Multiplying first keeps integer division from giving 0.
                    params.width = width * 17 / 20;
                    params.height = WindowManager.LayoutParams.WRAP_CONTENT;

                    dialog.getWindow().setLayout(params.width, params.height);
                    getActivity().getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    TextView name = dialog.findViewById(R.id.name);
                    ListView list = dialog.findViewById(R.id.list);
                    name.setText(getString(R.string.select_city));
                    Cityadapter cityadapter = new Cityadapter(getActivity(), citiesBeans);
                    list.setAdapter(cityadapter);

                    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            // The pick restarts at page 1 so the answer replaces the grid instead
                            // of being appended.
                            city_id = citiesBeans.get(position).id;
                            txtcity.setText(citiesBeans.get(position).title);
                            page = 1;
                            // ProductsFragment.this.id is needed because the click callback's own
                            // id parameter hides the field.
                            getproducts(ProductsFragment.this.id);
                            dialog.dismiss();
                        }
                    });
                    cityadapter.notifyDataSetChanged();
                    dialog.show();
                    progress.setVisibility(View.GONE);
                }
            }
        });
    }

    private void getsubcatogary() {
        progress.setVisibility(View.VISIBLE);
        Log.e("subcat", "category/get_sub/" + getArguments().getInt("cat_id"));

        // Asks for the sub-categories of the category given in the arguments.
        APIModel.getMethod(getActivity(), "category/get_sub/" + getArguments().getInt("cat_id"), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                APIModel.handleFailure(getActivity(), statusCode, responseString, new APIModel.RefreshTokenListener() {
                    @Override
                    public void onRefresh() {
                        getsubcatogary();
                    }
                });

                progress.setVisibility(View.GONE);


            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (getActivity() == null) return;
                {
                    Log.e("subcat", responseString);
                    subsubCategoriesBeans.clear();
                    Type serviceObjectType = new TypeToken<Subcatogary>() {
                    }.getType();

                    Subcatogary subcatogary = new Gson().fromJson(responseString, serviceObjectType);
                    for (int i = 0; i < subcatogary.data.sub_categories.size(); i++) {
                        // Matches the subcat_id argument, not the current id, so the dialog always
                        // lists the children of the sub-category the screen was opened with, even
                        // after a child was picked.
                        if (getArguments().getInt("subcat_id") == subcatogary.data.sub_categories.get(i).id) {
                            subsubCategoriesBeans.addAll(subcatogary.data.sub_categories.get(i).childs);
                            break;
                        }
                    }
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_cities);
                    WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
                    Display display = wm.getDefaultDisplay();
                    int width = display.getWidth();
                    WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                    params.width = width * 17 / 20;
                    params.height = WindowManager.LayoutParams.WRAP_CONTENT;

                    dialog.getWindow().setLayout(params.width, params.height);
                    getActivity().getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    TextView name = dialog.findViewById(R.id.name);
                    ListView list = dialog.findViewById(R.id.list);
                    name.setText(getString(R.string.sub_dep));
                    subsubcatogaryadapter = new Subsubcatogaryadapter(getActivity(), subsubCategoriesBeans);
                    list.setAdapter(subsubcatogaryadapter);

                    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            // Set through ProductsFragment.this because the callback's id
                            // parameter hides the field; later scroll pages use this id too.
                            ProductsFragment.this.id = subsubCategoriesBeans.get(position).id;
                            txtsubdep.setText(subsubCategoriesBeans.get(position).title);
                            // Any exception from loading the image is swallowed, so an image
                            // problem does not stop the reload below.
                            try {
                                Picasso.get()
                                        .load("http://media.example/storage/" + subsubCategoriesBeans.get(position).image)
                                        .into(imgdep);

                            } catch (Exception e) {

                            }

                            // Back to page 1 so the new sub-category's products replace the grid.
                            page = 1;
                            getproducts(ProductsFragment.this.id);
                            dialog.dismiss();
                        }
                    });
                    subsubcatogaryadapter.notifyDataSetChanged();
                    dialog.show();


                    progress.setVisibility(View.GONE);
                }
            }
        });
    }

    private void onclick() {
        city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getcity();
            }
        });
        subdep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getsubcatogary();
            }
        });
        addproduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the add-product screen through the host; getActivity() must be a
                // HomeActivity or the cast fails.
                AddproductFragment mFragment = new AddproductFragment();

                ((HomeActivity) getActivity()).replaceFragment(mFragment);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the host's header for this screen each time it comes to the front, with the
        // background chosen by the language string.
        if (getString(R.string.language1).equals("ar")) {
            ((HomeActivity) getActivity()).drawable.setBackgroundResource(R.drawable.login);

        } else {
            ((HomeActivity) getActivity()).drawable.setBackgroundResource(R.drawable.bg_en);
        }
        ((HomeActivity) getActivity()).title.setTextColor(Color.parseColor("#5A82F8"));
        ((HomeActivity) getActivity()).lintitle.setBackgroundColor(Color.parseColor("#00000000"));
        ((HomeActivity) getActivity()).title.setText(getArguments().getString("cat_name"));
        ((HomeActivity) getActivity()).search.setVisibility(View.VISIBLE);
        ((HomeActivity) getActivity()).addproduct.setVisibility(View.GONE);

        // The view must be focusable and focused to receive key events; the listener then handles
        // Back itself.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting on key up only pops once per press; the key down returns false and passes
                // on.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {

                    getFragmentManager().popBackStack();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }
}
