/*
 * Drives the home screen for one country. onCreateView builds four views wired to shared lists; if
 * no country is stored yet, it first runs chooseCountry, and the pick triggers gethome. gethome
 * records the country it loads, fills the sliders, main categories and brands, and clears any sub
 * categories. A tap in Mainadapter calls getsubcatogary to fill the three-column grid. onResume
 * reloads whenever Gdata.Country_id differs from the recorded country. The static header method
 * styles the HomeActivity bar for this screen and the other tab screens and sets up Back.
 */
package torvatia.e3lany.Fragment;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import torvatia.e3lany.Activity.HomeActivity;
import torvatia.e3lany.Adapter.Brandsadapter;
import torvatia.e3lany.Adapter.Mainadapter;
import torvatia.e3lany.Adapter.Productimageadapter;
import torvatia.e3lany.Adapter.Subcatogaryadapter;
import torvatia.e3lany.Api.APIModel;
import torvatia.e3lany.Helper.Gdata;
import torvatia.e3lany.Models.Country;
import torvatia.e3lany.Models.Home;
import torvatia.e3lany.Models.Subcatogary;
import torvatia.e3lany.R;

/**
 * Home screen of the chosen country: a pager of sliders, the main categories, the sub categories
 * of the tapped main category and the brands. On first run it asks for a country first.
 */
public class HomeFragment extends Fragment {
    View view;
    private ViewPager slider;
    private RecyclerView catogary, sub, brands;
    private ProgressBar progress;
    Productimageadapter productimageadapter;
    Mainadapter mainadapter;
    Subcatogaryadapter subcatogaryadapter;
    Brandsadapter brandsadapter;
    ArrayList<String> images = new ArrayList<>();
    ArrayList<Home.DataBean.MainCategoriesBean> mainCategoriesBeans = new ArrayList<>();
    ArrayList<Subcatogary.DataBean.SubCategoriesBean> subCategoriesBeans = new ArrayList<>();
    ArrayList<Home.DataBean.BrandsBean> brandsBeans = new ArrayList<>();
    /** The country the shown data belongs to; onResume reloads when Gdata holds another one. */
    String country = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once; a return from the back stack keeps the loaded data and relies on
        // onResume to reload after a country change.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_home, container, false);
            initView();
            // With a stored country nothing loads here: onResume runs next, sees Country_id (say
            // "5") differ from the empty country field and calls gethome. With no country stored,
            // the load starts from the dialog's pick instead.
            if (Gdata.Country_id.equals("")) {
                chooseCountry(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        gethome();
                    }
                });
            }
        }
        return view;
    }

    private void initView() {
        slider = view.findViewById(R.id.slider);
        catogary = view.findViewById(R.id.catogary);
        sub = view.findViewById(R.id.sub);
        brands = view.findViewById(R.id.brands);
        progress = view.findViewById(R.id.progress);
        // Each adapter gets a list that the fragment keeps and later clears and refills in place.
        productimageadapter = new Productimageadapter(getActivity(), images);
        slider.setAdapter(productimageadapter);
        catogary.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // The fragment is passed in so that category taps can call back into getsubcatogary.
        mainadapter = new Mainadapter(mainCategoriesBeans, this);
        catogary.setAdapter(mainadapter);
        sub.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        subcatogaryadapter = new Subcatogaryadapter(subCategoriesBeans);
        sub.setAdapter(subcatogaryadapter);
        brands.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        brandsadapter = new Brandsadapter(brandsBeans);
        brands.setAdapter(brandsadapter);
    }

    /**
     * Loads GET countries and lists them in a dialog that can't be cancelled; a tap keeps the
     * country (id and image) through Gdata, closes the dialog and runs onChosen.
     */
    public static void chooseCountry(final Activity activity, final Runnable onChosen) {
        APIModel.getMethod(activity, "countries", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                APIModel.handleFailure(activity, statusCode, responseString, new APIModel.RefreshTokenListener() {
                    @Override
                    public void onRefresh() {
                        // Each retry passes the same onChosen along, so a pick made after a retry
                        // still runs it.
                        chooseCountry(activity, onChosen);
                    }
                });
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                final Country data = new Gson().fromJson(responseString, new TypeToken<Country>() {
                }.getType());
                // titles is built in the order of data.data.countries, so a list position in
                // onItemClick maps straight back to the same country.
                ArrayList<String> titles = new ArrayList<>();
                for (Country.DataBean.CountriesBean c : data.data.countries) {
                    titles.add(c.title);
                }
                final Dialog dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_cities);
                // Because the dialog can't be cancelled, neither Back nor an outside tap closes
                // it, so picking a country is the only way out.
                dialog.setCancelable(false);
                ((TextView) dialog.findViewById(R.id.name)).setText(R.string.select_country);
                ListView list = dialog.findViewById(R.id.list);
                list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, titles));
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        Country.DataBean.CountriesBean c = data.data.countries.get(position);
                        // Country_id is held as a string, so the int id is turned into one by
                        // concatenation before it is stored.
                        Gdata.setCountry(activity, "" + c.id, c.image);
                        dialog.dismiss();
                        onChosen.run();
                    }
                });
                dialog.show();
            }
        });
    }

    /** GET home for Gdata.Country_id: fills the slider pager, the main categories and the brands. */
    private void gethome() {
        // The country is recorded before the request, so an onResume during the load sees it as
        // current and does not start a second load.
        country = Gdata.Country_id;
        progress.setVisibility(View.VISIBLE);
        APIModel.getMethod(getActivity(), "home?country_id=" + Gdata.Country_id, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                APIModel.handleFailure(getActivity(), statusCode, responseString, new APIModel.RefreshTokenListener() {
                    @Override
                    public void onRefresh() {
                        gethome();
                    }
                });
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Home data = new Gson().fromJson(responseString, new TypeToken<Home>() {
                }.getType());
                images.clear();
                for (Home.DataBean.SlidersBean s : data.data.sliders) {
                    images.add(s.image);
                }
                // Set again rather than notified, so a reload for another country drops the old pages.
                slider.setAdapter(productimageadapter);
                mainCategoriesBeans.clear();
                mainCategoriesBeans.addAll(data.data.main_categories);
                mainadapter.notifyDataSetChanged();
                brandsBeans.clear();
                brandsBeans.addAll(data.data.brands);
                brandsadapter.notifyDataSetChanged();
                // Sub categories belong to a main category of the previous load, so they stay
                // empty until a new main category is tapped.
                subCategoriesBeans.clear();
                subcatogaryadapter.notifyDataSetChanged();
                progress.setVisibility(View.GONE);
            }
        });
    }

    /** Called by Mainadapter: shows the sub categories of main category id, whose taps open its products. */
    public void getsubcatogary(final int id) {
        progress.setVisibility(View.VISIBLE);
        APIModel.getMethod(getActivity(), "category/get_sub/" + id, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                APIModel.handleFailure(getActivity(), statusCode, responseString, new APIModel.RefreshTokenListener() {
                    @Override
                    public void onRefresh() {
                        getsubcatogary(id);
                    }
                });
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Subcatogary data = new Gson().fromJson(responseString, new TypeToken<Subcatogary>() {
                }.getType());
                // cat_id is updated before notifyDataSetChanged, so the adapter already has it
                // when it rebinds the new rows.
                subcatogaryadapter.cat_id = id;
                subCategoriesBeans.clear();
                subCategoriesBeans.addAll(data.data.sub_categories);
                subcatogaryadapter.notifyDataSetChanged();
                progress.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        header(this, R.string.home, true);
        // Worked cases: on first run with the dialog open, Country_id is "" and nothing happens;
        // after a pick, country already equals the new id because gethome set it. If another
        // screen changes Gdata to "7" while country is "5", this reloads for "7".
        if (!Gdata.Country_id.equals("") && !Gdata.Country_id.equals(country)) {
            gethome();
        }
    }

    /**
     * Gives the shared HomeActivity header the look of the home, favourites, offers and packages
     * screens (language background, transparent bar, blue title, search icon) and makes Back pop
     * the back stack, or close the app on the home screen, which is at its bottom.
     */
    static void header(final Fragment f, int title, boolean addproduct) {
        // The cast needs the host to be HomeActivity. f.getView() below is non-null because every
        // call shown here comes from onResume, which runs after onCreateView.
        final HomeActivity a = (HomeActivity) f.getActivity();
        // language1 is a string resource, so its value follows the app's active language; "ar"
        // selects the login drawable and anything else selects bg_en.
        if (f.getString(R.string.language1).equals("ar")) {
            a.drawable.setBackgroundResource(R.drawable.login);
        } else {
            a.drawable.setBackgroundResource(R.drawable.bg_en);
        }
        // "#00000000" has zero alpha, so the title bar background becomes fully transparent.
        a.lintitle.setBackgroundColor(Color.parseColor("#00000000"));
        a.title.setTextColor(Color.parseColor("#5A82F8"));
        a.title.setText(f.getString(title));
        a.search.setImageResource(R.drawable.ic_search);
        a.search.setVisibility(View.VISIBLE);
        // Of the calls shown, only the home screen passes true, so the add-product button appears
        // there alone.
        a.addproduct.setVisibility(addproduct ? View.VISIBLE : View.GONE);
        // A view gets key events only while it has focus; making it focusable in touch mode and
        // requesting focus lets this listener receive Back.
        f.getView().setFocusableInTouchMode(true);
        f.getView().requestFocus();
        f.getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Checking ACTION_UP makes each press act once, not on both key down and key up.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    // The home screen is at the bottom of the stack, so Back there finishes the
                    // activity instead of popping.
                    if (f instanceof HomeFragment) {
                        a.finish();
                    } else {
                        f.getFragmentManager().popBackStack();
                    }
                    // Returning true consumes the key, so the activity's own Back handling does
                    // not also run.
                    return true;
                }
                return false;
            }
        });
    }
}
