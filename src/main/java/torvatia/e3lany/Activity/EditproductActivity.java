/*
 * Lets the user edit an existing product listing and send the changes to the server. On creation
 * it loads the product named by the launching Intent, prefills the text fields and the category,
 * city and location ids, and downloads the product's images into the photo grid. The category,
 * subcategory, child and city cards open list dialogs, and a pick writes its id into shared int
 * fields, where 0 means not chosen. Camera, gallery and place-picker results come back through
 * onActivityResult, which adds images or sets lat and lon. The submit button checks all fields and
 * then addpost sends them as a POST with a PUT override; on success a fresh home screen is
 * started.
 */
package torvatia.e3lany.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;

import torvatia.e3lany.Adapter.Catogarylistadapter;
import torvatia.e3lany.Adapter.Cityadapter;
import torvatia.e3lany.Adapter.Imageadapter;
import torvatia.e3lany.Adapter.Subcatogary1adapter;
import torvatia.e3lany.Adapter.Subsubcatogaryadapter;
import torvatia.e3lany.Api.APIModel;
import torvatia.e3lany.Helper.Dialogs;
import torvatia.e3lany.Helper.Gdata;
import torvatia.e3lany.Helper.LoginSession;
import torvatia.e3lany.Helper.camera.Camera;
import torvatia.e3lany.Helper.camera.ImageConverter;
import torvatia.e3lany.Models.Country;
import torvatia.e3lany.Models.Detailsproduct;
import torvatia.e3lany.Models.Errorreg;
import torvatia.e3lany.Models.Maincatogary;
import torvatia.e3lany.Models.Subcatogary;
import torvatia.e3lany.R;

import org.json.JSONException;
import org.json.JSONObject;

public class EditproductActivity extends AppCompatActivity {
    private ImageView back;
    private TextView title;
    private CardView addimage;
    private ImageView img;
    private RecyclerView photos;
    private CardView catogary;
    private TextView txtcatogary;
    private CardView subcatogary;
    private TextView txtsubcatogary;
    private CardView subcatogary1;
    private TextView txtsubsubcatogary;
    private EditText price;
    private CardView city;
    private TextView txtcity;
    private CardView address;
    private TextView txtaddress;
    private EditText adsname;
    private EditText adsdes;
    private EditText phone;
    private TextView addproduct;
    private ProgressBar progress;
    /**
     * Lists behind the picker dialogs. The first, second and fourth are cleared and refilled from
     * a new server reply each time their dialog opens; subsubCategoriesBeans is instead copied
     * from the chosen subcategory's childs.
     */
    ArrayList<Maincatogary.DataBean.MainCategoriesBean> mainCategoriesBeans = new ArrayList<>();
    ArrayList<Subcatogary.DataBean.SubCategoriesBean> subCategoriesBeans = new ArrayList<>();
    ArrayList<Subcatogary.DataBean.SubCategoriesBean.ChildsBean> subsubCategoriesBeans = new ArrayList<>();
    ArrayList<Country.DataBean.CountriesBean.CitiesBean> citiesBeans = new ArrayList<>();
    Catogarylistadapter catogarylistadapter;
    Subcatogary1adapter subcatogaryadapter;
    Subsubcatogaryadapter subsubcatogaryadapter;
    Cityadapter cityadapter;
    /**
     * Selected ids, where 0 means nothing chosen; the submit check and the picker guards test for
     * 0. country_id is set only from the loaded product, and it limits the city picker to that
     * country.
     */
    int cat_id = 0, subcat_id = 0, subsubcat_id = 0, city_id = 0,country_id;
    /**
     * The chosen location. At submit, a latitude of exactly 0.0 is read as no location chosen.
     */
    public double lat = 0.0, lon = 0.0;
    /**
     * Request code given to the place picker and matched again in onActivityResult.
     */
    int PLACE_AUTOCOMPLETE_REQUEST_CODE = 456;
    /**
     * imgbitmaps is what the submit check counts and what addpost uploads; imgstrings is handed to
     * the photo grid's adapter. The camera, the gallery and the product's downloaded images each
     * add one entry to both lists, and nothing in this class removes entries.
     */
    public ArrayList<Bitmap> imgbitmaps = new ArrayList<>();
    public ArrayList<String> imgstrings = new ArrayList<>();
    /**
     * Set to true on each submit tap and cleared by any failed check, so one failing field blocks
     * the upload.
     */
    boolean isgood = false;
    boolean isnormal = true;
    public Imageadapter imageadapter;
    /**
     * Read after the main result handling in onActivityResult; only the value 1 reads the result
     * again as a place, and the value is then put back to 0.
     */
    int type = 0;
    Gdata gdata = new Gdata();
/**
 * The last parsed product reply, kept after the prefill.
 */
Detailsproduct data;
    /**
     * Picasso holds a Target only weakly, so the image targets are kept here until they load.
     */
    ArrayList<Target> targets = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editproduct);
        // initView must run first, because the click handlers and the product load use the views
        // it looks up. getsingleproduct runs last so that its network reply finds the fields and
        // the adapter ready.
        initView();
        onclick();
        getsingleproduct();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The Camera helper keeps this screen in a static field; a destroyed screen lets it go.
        if (Camera.activity == this) Camera.activity = null;
    }

    private void initView() {
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        addimage = findViewById(R.id.addimage);
        img = findViewById(R.id.img);
        photos = findViewById(R.id.photos);

        catogary = findViewById(R.id.catogary);
        txtcatogary = findViewById(R.id.txtcatogary);
        subcatogary = findViewById(R.id.subcatogary);
        txtsubcatogary = findViewById(R.id.txtsubcatogary);
        subcatogary1 = findViewById(R.id.subcatogary1);
        txtsubsubcatogary = findViewById(R.id.txtsubsubcatogary);
        price = findViewById(R.id.price);
        city = findViewById(R.id.city);
        txtcity = findViewById(R.id.txtcity);
        address = findViewById(R.id.address);
        txtaddress = findViewById(R.id.txtaddress);
        adsname = findViewById(R.id.adsname);
        adsdes = findViewById(R.id.adsdes);
        phone = findViewById(R.id.phone);
        addproduct = findViewById(R.id.addproduct);
        progress = findViewById(R.id.progress);
        // Stores this screen in the Camera helper's static field; onDestroy clears it again.
        Camera.activity = this;
        // The grid shows four photos per row, and its adapter is given imgstrings, so new strings
        // show up after notifyDataSetChanged.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        photos.setLayoutManager(layoutManager);
        imageadapter = new Imageadapter(imgstrings);
        photos.setAdapter(imageadapter);
        title.setText(getString(R.string.edit_product));
    }

    /**
     * Fetches the top-level categories and shows them in a dialog each time the category card is
     * tapped; nothing is cached between taps.
     */
    private void getmaincatogary() {
        progress.setVisibility(View.VISIBLE);
        APIModel.getMethod(this, "category/get_main", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // handleFailure gets a listener that reruns this whole request when called, so the
                // retry starts again from the loading indicator.
                APIModel.handleFailure(EditproductActivity.this,statusCode, responseString, new APIModel.RefreshTokenListener() {
                    @Override
                    public void onRefresh() {
                        getmaincatogary();
                    }
                });
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Cleared before refilling so that repeated taps don't add duplicate rows.
                mainCategoriesBeans.clear();
                Gson gson = new Gson();
                Type type = new TypeToken<Maincatogary>() {
                }.getType();
                Maincatogary data = gson.fromJson(responseString, type);
                mainCategoriesBeans.addAll(data.data.main_categories);
                final Dialog dialog = new Dialog(EditproductActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_cities);
                WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                int width = wm.getDefaultDisplay().getWidth();
                // The dialog takes 17/20 of the screen width. On a 1080-pixel-wide display that is
                // 17 * 1080 / 20 = 918 pixels; multiplying first keeps the integer division from
                // losing precision.
                dialog.getWindow().setLayout(17 * width / 20,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // This sets the keyboard mode on the activity's window, not on the dialog's.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                TextView name = dialog.findViewById(R.id.name);
                ListView list = dialog.findViewById(R.id.list);
                name.setText(getString(R.string.main_dep));
                catogarylistadapter = new Catogarylistadapter(EditproductActivity.this, mainCategoriesBeans);
                list.setAdapter(catogarylistadapter);
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // A new main category resets subcat_id, so the subcategory card must be
                        // used again before saving. The old subcategory text stays on screen until
                        // then.
                        cat_id = mainCategoriesBeans.get(position).id;
                        subcat_id = 0;
                        txtcatogary.setText(mainCategoriesBeans.get(position).title);
                        dialog.dismiss();
                    }
                });
                catogarylistadapter.notifyDataSetChanged();
                dialog.show();
                // The loading indicator is hidden only after the dialog is showing.
                progress.setVisibility(View.GONE);


            }
        });

    }

    /**
     * Lists the subcategories of cat_id. The subcategory card calls this only after a main
     * category is set.
     */
    private void getsubcatogary() {
        progress.setVisibility(View.VISIBLE);
        // Log.e is used for debug output of the request path here and of the raw reply below.
        Log.e("subcat", "category/get_sub/" + cat_id);
        APIModel.getMethod(this, "category/get_sub/" + cat_id, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                APIModel.handleFailure(EditproductActivity.this,statusCode, responseString, new APIModel.RefreshTokenListener() {
                    @Override
                    public void onRefresh() {
                        getsubcatogary();
                    }
                });
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.e("subcat", responseString);
                subCategoriesBeans.clear();
                Gson gson = new Gson();
                Type type = new TypeToken<Subcatogary>() {
                }.getType();
                Subcatogary data = gson.fromJson(responseString, type);
                subCategoriesBeans.addAll(data.data.sub_categories);
                final Dialog dialog = new Dialog(EditproductActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_cities);
                WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                int width = wm.getDefaultDisplay().getWidth();
                dialog.getWindow().setLayout(17 * width / 20,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                TextView name = dialog.findViewById(R.id.name);
                ListView list = dialog.findViewById(R.id.list);
                name.setText(getString(R.string.sub_dep));
                subcatogaryadapter = new Subcatogary1adapter(EditproductActivity.this, subCategoriesBeans);
                list.setAdapter(subcatogaryadapter);
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Choosing a subcategory resets subsubcat_id and copies that subcategory's
                        // childs into the third-level list. The child dialog therefore offers only
                        // children of the current choice.
                        subcat_id = subCategoriesBeans.get(position).id;
                        txtsubcatogary.setText(subCategoriesBeans.get(position).title);
                        subsubcat_id = 0;
                        subsubCategoriesBeans.clear();
                        subsubCategoriesBeans.addAll(subCategoriesBeans.get(position).childs);
                        dialog.dismiss();
                    }
                });
                subcatogaryadapter.notifyDataSetChanged();
                dialog.show();
                progress.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Third-level picker that makes no request and shows whatever getsubcatogary's pick copied
     * into subsubCategoriesBeans. After the prefill that list is still empty, so this dialog has
     * no rows until a subcategory is picked again.
     */
    private void subsubcatogary() {
        final Dialog dialog = new Dialog(EditproductActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_cities);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        dialog.getWindow().setLayout(17 * width / 20,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        TextView name = dialog.findViewById(R.id.name);
        ListView list = dialog.findViewById(R.id.list);
        // The title reuses the sub_dep string of the subcategory dialog.
        name.setText(getString(R.string.sub_dep));
        subsubcatogaryadapter = new Subsubcatogaryadapter(EditproductActivity.this, subsubCategoriesBeans);
        list.setAdapter(subsubcatogaryadapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                subsubcat_id = subsubCategoriesBeans.get(position).id;
                txtsubsubcatogary.setText(subsubCategoriesBeans.get(position).title);
                dialog.dismiss();
            }
        });
        subsubcatogaryadapter.notifyDataSetChanged();
        dialog.show();
    }

    /**
     * Wires every tap on the screen. The category cards form a chain: each level opens only when
     * the id of the level above is non-zero, and otherwise a toast asks for that level first.
     */
    private void onclick() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });
        catogary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getmaincatogary();

            }
        });
        subcatogary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cat_id == 0) {
                    Dialogs.showToast(getString(R.string.select_catogary), EditproductActivity.this);
                } else {
                    getsubcatogary();
                }
            }
        });
        subcatogary1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (subcat_id == 0) {
                    Dialogs.showToast(getString(R.string.select_subcatogary), EditproductActivity.this);
                } else {
                    subsubcatogary();
                }
            }
        });
        city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getcity();
            }
        });
        address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PlacePicker needs Google Play services. When they are missing or need repair,
                // the exception is only printed and no picker opens. A pick comes back in
                // onActivityResult under PLACE_AUTOCOMPLETE_REQUEST_CODE.
                PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
                try {
                    startActivityForResult(builder.build( EditproductActivity.this),
                            PLACE_AUTOCOMPLETE_REQUEST_CODE);
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                }
            }
        });
        addimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onActivityResult adds images for request codes 100 (camera) and 1 (gallery).
                Camera.cameraOperation();

            }
        });
        addproduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every check runs even after one fails, so all problems are flagged in one tap
                // and several toasts may queue. For example, no photo plus an empty phone field
                // give one toast and one error mark, and addpost is not called.
                isgood = true;
                // Images downloaded in getsingleproduct also land in imgbitmaps. An untouched
                // product therefore passes this check only after at least one image has loaded.
                if (imgbitmaps.size() == 0) {
                    Dialogs.showToast(getString(R.string.select_photo), EditproductActivity.this);
                    isgood = false;
                }
                if (cat_id == 0) {
                    Dialogs.showToast(getString(R.string.select_catogary), EditproductActivity.this);
                    isgood = false;
                }
                if (subcat_id == 0) {
                    Dialogs.showToast(getString(R.string.select_subcatogary), EditproductActivity.this);
                    isgood = false;
                }
                // The child level shows the same message as the subcategory level.
                if (subsubcat_id == 0) {
                    Dialogs.showToast(getString(R.string.select_subcatogary), EditproductActivity.this);
                    isgood = false;
                }
                if (price.getText().toString().trim().equals("")) {
                    price.setError(getString(R.string.required));
                    isgood = false;
                }

                if (adsname.getText().toString().trim().equals("")) {
                    adsname.setError(getString(R.string.required));
                    isgood = false;
                }
                if (adsdes.getText().toString().trim().equals("")) {
                    adsdes.setError(getString(R.string.required));
                    isgood = false;
                }
                if (phone.getText().toString().trim().equals("")) {
                    phone.setError(getString(R.string.required));
                    isgood = false;
                }
                // The location was prefilled from the product, so this fails only when neither the
                // product nor the picker gave a latitude other than 0.
                if (lat == 0) {
                    Dialogs.showToast(getString(R.string.select_loc), EditproductActivity.this);
                    isgood = false;
                }
                if (isgood) {
                    addpost();
                }
            }
        });
    }

    /**
     * Fetches every country with its cities and offers the cities of country_id in a dialog.
     */
    private void getcity() {
        progress.setVisibility(View.VISIBLE);
        APIModel.getMethod(this, "countries", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                APIModel.handleFailure(EditproductActivity.this,statusCode, responseString, new APIModel.RefreshTokenListener() {
                    @Override
                    public void onRefresh() {
                        getcity();
                    }
                });
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                citiesBeans.clear();
                Gson gson = new Gson();
                Type type = new TypeToken<Country>() {
                }.getType();
                Country data = gson.fromJson(responseString, type);
                // only the cities of the product's country are offered
                for (int i = 0; i < data.data.countries.size(); i++) {
                    // The loop stops at the first country whose id matches. If none matches,
                    // citiesBeans stays empty and the dialog opens with no rows.
                    if (data.data.countries.get(i).id==country_id)
                    {
                        citiesBeans.addAll(data.data.countries.get(i).cities);
                        break;
                    }
                }


                final Dialog dialog = new Dialog(EditproductActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_cities);
                WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                int width = wm.getDefaultDisplay().getWidth();
                dialog.getWindow().setLayout(17 * width / 20,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                TextView name = dialog.findViewById(R.id.name);
                ListView list = dialog.findViewById(R.id.list);
                name.setText(getString(R.string.select_city));
                // A local adapter is made here; the cityadapter field is not set.
                Cityadapter cityadapter = new Cityadapter(EditproductActivity.this, citiesBeans);
                list.setAdapter(cityadapter);
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        city_id = citiesBeans.get(position).id;
                        txtcity.setText(citiesBeans.get(position).title);
                        dialog.dismiss();
                    }
                });
                cityadapter.notifyDataSetChanged();
                dialog.show();
                progress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Builds the update request from the current ids and field text and posts it to products/<id>.
     * The id is the "id" intent extra, which defaults to 0 here but to 5555 when loading.
     */
    private void addpost() {
        progress.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        // category_id carries the main category and sub_category_id carries the third-level child
        // id; subcat_id itself is not sent. Example: main 3, sub 7 and child 12 send category_id
        // "3" and sub_category_id "12".
        params.put("category_id", cat_id + "");
        params.put("sub_category_id", subsubcat_id + "");
        params.put("title", adsname.getText().toString());
        params.put("description", adsdes.getText().toString());
        params.put("price", price.getText().toString());
        params.put("phone", phone.getText().toString());
        params.put("longitude", lon);
        params.put("latitude", lat);
        // city_id is the prefilled or newly picked city.
        params.put("city_id", city_id);
        // country_id comes from the logged-in user's session, not from the product's country_id
        // that the city picker uses.
        params.put("country_id", LoginSession.setdata(this).user.country_id);
        // type, message and restore are always sent with these fixed values.
        params.put("type", "normal");
        params.put("message", "1");
        params.put("restore", "0");
        // sent as POST with a method override to PUT
        params.put("_method", "PUT");
        // Each bitmap is encoded with ImageConverter.convert and sent as image_base64[0],
        // image_base64[1] and so on, in imgbitmaps order. imgstrings is not sent.
        for (int i = 0; i < imgbitmaps.size(); i++) {
            params.put("image_base64[" + i + "]", ImageConverter.convert(imgbitmaps.get(i)));
        }

        Log.e("ff", params.toString());
        APIModel.postMethod(this, "products/" + getIntent().getIntExtra("id", 0), params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Without a network the body is null, and Log refuses a null message.
                Log.e("dd", "" + responseString);
                // A validation reply is parsed into Errorreg, and the first message of each field
                // is shown. Title, description, mobile and price get an error mark on their input;
                // the other fields get a toast. Each field's list is read, so the reply is
                // expected to carry all of them.
                if (statusCode == APIModel.validationerror) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<Errorreg>() {
                    }.getType();
                    Errorreg data = gson.fromJson(responseString, type);
                    if (data.errors.title.size() > 0) {
                        adsname.setError(data.errors.title.get(0));
                    }
                    if (data.errors.description.size() > 0) {
                        adsdes.setError(data.errors.description.get(0));
                    }
                    if (data.errors.mobile.size() > 0) {
                        phone.setError(data.errors.mobile.get(0));
                    }
                    if (data.errors.price.size() > 0) {
                        price.setError(data.errors.price.get(0));
                    }
                    if (data.errors.category_id.size() > 0) {
                        Dialogs.showToast(data.errors.category_id.get(0), EditproductActivity.this);
                    }
                    if (data.errors.sub_category_id.size() > 0) {
                        Dialogs.showToast(data.errors.sub_category_id.get(0), EditproductActivity.this);
                    }
                    if (data.errors.restore.size() > 0) {
                        Dialogs.showToast(data.errors.restore.get(0), EditproductActivity.this);
                    }
                    if (data.errors.message.size() > 0) {
                        Dialogs.showToast(data.errors.message.get(0), EditproductActivity.this);
                    }
                    if (data.errors.latitude.size() > 0) {
                        Dialogs.showToast(data.errors.latitude.get(0), EditproductActivity.this);
                    }
                    if (data.errors.longitude.size() > 0) {
                        Dialogs.showToast(data.errors.longitude.get(0), EditproductActivity.this);
                    }
                } else {
                    // Other failures go to handleFailure. Its retry reruns addpost, which rebuilds
                    // the params and encodes every image again.
                    APIModel.handleFailure(EditproductActivity.this,statusCode, responseString, new APIModel.RefreshTokenListener() {
                        @Override
                        public void onRefresh() {
                            addpost();
                        }
                    });
                }
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // If the reply has no message key, the JSONException is only printed and the
                // screen still moves on below.
                try {
                    JSONObject jObjectType = new JSONObject(responseString);
                    Dialogs.showToast(jObjectType.getString("message"), EditproductActivity.this);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.e("dd", responseString);
                // On success, the task is cleared and a fresh home screen is started, as after
                // adding an ad, then the current instance finishes.
                Intent mIntent = new Intent(EditproductActivity.this, HomeActivity.class);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(mIntent);
                EditproductActivity.this.finish();
                progress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Handles three results by request code: 100 for a camera shot, 1 for a gallery pick and
     * PLACE_AUTOCOMPLETE_REQUEST_CODE for a place. Errors inside, including running out of memory
     * on a large bitmap, are printed and otherwise ignored, so a failed image is simply not added.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (requestCode == 100) {
                if (resultCode == RESULT_OK) {
                    // The camera's bitmap is read from the "data" extra. It is also written out
                    // through getImageUri so that there is a file from which to build the grid
                    // string.
                    Camera.myBitmap = (Bitmap) data.getExtras().get("data");
                    Uri tempUri = Camera.getImageUri(this, Camera.myBitmap);
                    File finalFile = new File(Camera.compressImage(Camera.getRealPathFromURI(tempUri)));
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    // Encoding to PNG at quality 100 and decoding again gives a separate Bitmap
                    // object, so the list does not hold Camera.myBitmap, which the next image
                    // replaces.
                    Camera.myBitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
                    InputStream in = new ByteArrayInputStream(bytes.toByteArray());
                    Bitmap bitmap = BitmapFactory.decodeStream(in);

                    imgbitmaps.add(bitmap);
                    imageadapter.notifyDataSetChanged();

                    // The grid string comes from the compressed file, while addpost later encodes
                    // the bitmap itself, so the two are not built from the same bytes.
                    imgstrings.add(ImageConverter.getBase64FromFile(finalFile));
                } else if (resultCode == RESULT_CANCELED) {
                    Toast.makeText(this, R.string.camera_closed, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, R.string.failed_to_open_camera, Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == 1) {
                if (resultCode == RESULT_OK) {
                    // A gallery result with no Intent is reported with a toast, and nothing is
                    // added.
                    if (data == null) {
                        Toast.makeText(this, " Failed to select picture", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Uri selectedImage = data.getData();
                    File finalFile = new File(Camera.compressImage(Camera.getRealPathFromURI(selectedImage)));
                    try {
                        Camera.myBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage);
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        Camera.myBitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
                        InputStream in = new ByteArrayInputStream(bytes.toByteArray());
                        Bitmap bitmap = BitmapFactory.decodeStream(in);

                        imgbitmaps.add(bitmap);
                        imageadapter.notifyDataSetChanged();

                        imgstrings.add(ImageConverter.getBase64FromFile(finalFile));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
                if (resultCode == RESULT_OK) {
                    // A chosen place replaces lat and lon, and Gdata.getAddress1 is given the
                    // coordinates together with txtaddress for the address text.
                    Place place = PlacePicker.getPlace(data, this);
                    lat = place.getLatLng().latitude;
                    lon = place.getLatLng().longitude;
                    Gdata.getAddress1(lat, lon, txtaddress);
                }
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }


        // This block runs after every result, whatever its request code. Only type == 1 reads the
        // Intent as a place, and any exception here, such as one from a null Intent, is swallowed.
        try {
            if (type == 1) {
                Place place = PlacePicker.getPlace(data, this);
                lat = place.getLatLng().latitude;
                lon = place.getLatLng().longitude;
                Gdata.getAddress1(lat, lon, txtaddress);
                type = 0;
            }
        } catch (Exception e) {
        }

    }

    /**
     * Loads the product named by the "id" intent extra (5555 if the extra is absent) and prefills
     * every field and id, so saving works without picking anything again. When logged in,
     * client_id is sent as a query parameter.
     */
    private void getsingleproduct() {
        progress.setVisibility(View.VISIBLE);
        // The query is added only for a logged-in user, for example
        // products_single/42?client_id=7.
        String url = "products_single/" + getIntent().getIntExtra("id", 5555);
        if (LoginSession.isLogin) {
            url+="?client_id="+LoginSession.setdata(EditproductActivity.this).user.id;

        }
        APIModel.getMethod(this, url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                APIModel.handleFailure(EditproductActivity.this,statusCode, responseString, new APIModel.RefreshTokenListener() {
                    @Override
                    public void onRefresh() {
                        getsingleproduct();
                    }
                });
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.e("dd", responseString);
                Gson gson = new Gson();
                Type type = new TypeToken<Detailsproduct>() {
                }.getType();
                // Fills every id the submit check needs, so saving without changes passes
                // validation once at least one image has loaded.
                data = gson.fromJson(responseString, type);
                txtcatogary.setText(data.data.product.category.title);
                cat_id = data.data.product.category.id;
                txtsubcatogary.setText(data.data.product.category.subCategory.title);
                subcat_id = data.data.product.category.subCategory.id;
                txtsubsubcatogary.setText(data.data.product.category.subCategory.child.title);
                subsubcat_id = data.data.product.category.subCategory.child.id;
                txtcity.setText(data.data.product.city_title);
                city_id = data.data.product.city_id;
                country_id = data.data.product.country_id;
                // The coordinates arrive as strings; Double.parseDouble throws on text that is not
                // a number.
                lat = Double.parseDouble(data.data.product.latitude);
                lon = Double.parseDouble(data.data.product.longitude);
                Gdata.getAddress1(lat, lon, txtaddress);
                adsname.setText(data.data.product.title);
                adsdes.setText(data.data.product.description);
                // price and phone are turned into text by string concatenation.
                price.setText(data.data.product.price + "");
                phone.setText(data.data.product.phone + "");
                // Each stored image path is downloaded through Picasso into its own Target, kept
                // in targets. Bitmaps are appended in the order they finish loading, which need
                // not match the server's order. A failed load leaves no entry.
                for (int i = 0; i <data.data.product.images.size() ; i++) {
                    Target target = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            imgbitmaps.add(bitmap);
                            // The string is made by encoding the downloaded bitmap, which keeps
                            // imgstrings one-to-one with imgbitmaps.
                            imgstrings.add(ImageConverter.convert(bitmap));
                            imageadapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                        }
                    };
                    targets.add(target);
                    Picasso.get().load("http://marketplace.example/storage/"+data.data.product.images.get(i)).into(target);
                }
                // This usually runs before the downloads finish; each later load calls
                // notifyDataSetChanged again.
                imageadapter.notifyDataSetChanged();

                progress.setVisibility(View.GONE);
            }
        });
    }
}
