/*
 * Collects the fields of a new ad and posts it to the server's products endpoint. Category,
 * sub-category and city come from pick dialogs fed by GET requests (category/get_main,
 * category/get_sub/<id>, countries). The third level comes from the chosen sub-category's childs
 * with no request. Choices are kept as int ids where 0 means none, and the sub-category and
 * third-level cards refuse to open until the level above is set. The submit card checks every
 * field, then addpost sends them with base64 images and restarts HomeActivity on success.
 */
package torvatia.e3lany.Fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;

import torvatia.e3lany.Activity.HomeActivity;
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
import torvatia.e3lany.Models.Errorreg;
import torvatia.e3lany.Models.Maincatogary;
import torvatia.e3lany.Models.Subcatogary;
import torvatia.e3lany.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the form state across dialogs and requests: selected ids, coordinates and images live in
 * fields, so every listener and addpost read the same values.
 */
public class AddproductFragment extends Fragment {

    /**
     * Inflated once and kept; onCreateView returns this same view when the fragment's view is
     * requested again, so bound widgets, listeners and typed text carry over.
     */
    View view;
    private CardView addimage, subcatogary ,subcatogary1 , catogary;
    private CardView city;
    private CardView address;
    private ImageView img;
    public TextView txtaddress;
    private RecyclerView photos;
    private TextView  txtcity;
    private TextView txtcatogary, txtsubcatogary , txtsubsubcatogary;
    private EditText phone;
    private EditText price;
    private EditText adsname;
    private EditText adsdes;
    private TextView addproduct;
    private ProgressBar progress;
    public Imageadapter imageadapter;
    Catogarylistadapter catogarylistadapter;
    Subcatogary1adapter subcatogaryadapter;
    Subsubcatogaryadapter subsubcatogaryadapter;
    /**
     * Backing list of the main-category dialog; cleared and refilled on each successful
     * category/get_main response.
     */
    ArrayList<Maincatogary.DataBean.MainCategoriesBean> mainCategoriesBeans = new ArrayList<>();
    ArrayList<Subcatogary.DataBean.SubCategoriesBean> subCategoriesBeans = new ArrayList<>();
    /**
     * Third-level options, filled from the childs of the sub-category picked in getsubcatogary and
     * read by subsubcatogary without any request, so it is empty until a sub-category is chosen.
     */
    ArrayList<Subcatogary.DataBean.SubCategoriesBean.ChildsBean> subsubCategoriesBeans = new ArrayList<>();
    /**
     * Cities of the user's country, refilled on each successful countries response.
     */
    ArrayList<Country.DataBean.CountriesBean.CitiesBean> citiesBeans = new ArrayList<>();
    Cityadapter cityadapter;
    /**
     * Selected ids, where 0 means nothing chosen; the card guards and the submit check rely on
     * this, so a real id of 0 would read as unselected.
     */
    int cat_id = 0, subcat_id = 0, subsubcat_id = 0;
    int city_id = 0;
    /**
     * Public coordinates of the picked place; the submit check reads lat and addpost sends both as
     * doubles.
     */
    public double lat = 0, lon = 0;
    /**
     * Request code sent with the place picker intent, so its result comes back tagged 456.
     */
    int PLACE_AUTOCOMPLETE_REQUEST_CODE = 456;
    /**
     * Images sent with the ad; the submit check needs at least one, and addpost encodes each with
     * ImageConverter.convert.
     */
    public ArrayList<Bitmap> imgbitmaps = new ArrayList<>();
    /**
     * Shown by the photo grid through imageadapter, which is built over this list.
     */
    public ArrayList<String> imgstrings = new ArrayList<>();
    /**
     * Set to true at the start of each submit tap and cleared by any failed check; addpost runs
     * only if it survives every check.
     */
    boolean isgood = false ;
    boolean isnormal = true;
    /**
     * Request code for both the camera and the storage permission requests, so both results carry
     * code 0.
     */
    int permessionConstant = 0 ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The null check makes inflation, binding and listener setup run once per fragment
        // instance; later calls return the first view unchanged.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_addproduct, container, false);
            initView();
            onclick();
        }
        return view;
    }

    /**
     * Binds every widget from the cached view, so it must run after inflation and before onclick,
     * whose listeners use these fields. The photo grid has 4 columns, so eight images fill two
     * rows.
     */
    private void initView() {
        addimage = view.findViewById(R.id.addimage);
        img = view.findViewById(R.id.img);
        photos = view.findViewById(R.id.photos);
        catogary = view.findViewById(R.id.catogary);
        subcatogary = view.findViewById(R.id.subcatogary);
        subcatogary1 = view.findViewById(R.id.subcatogary1);
        price = view.findViewById(R.id.price);
        city = view.findViewById(R.id.city);
        address = view.findViewById(R.id.address);
        adsname = view.findViewById(R.id.adsname);
        adsdes = view.findViewById(R.id.adsdes);
        phone = view.findViewById(R.id.phone);
        addproduct = view.findViewById(R.id.addproduct);
        progress = view.findViewById(R.id.progress);
        txtcatogary = view.findViewById(R.id.txtcatogary);
        txtsubcatogary = view.findViewById(R.id.txtsubcatogary);
        txtsubsubcatogary = view.findViewById(R.id.txtsubsubcatogary);
        txtcity = view.findViewById(R.id.txtcity);
        txtaddress = view.findViewById(R.id.txtaddress);
        // The camera helper keeps a static reference to the host activity. The casts
        // below require the host to be HomeActivity.
        Camera.activity = getActivity();
        GridLayoutManager gl = new GridLayoutManager(getActivity(), 4);
        photos.setLayoutManager(gl);
        imageadapter = new Imageadapter(imgstrings);
        photos.setAdapter(imageadapter);
    }

    /**
     * Fetches main categories each time the category card is tapped and, on success, lists them in
     * a dialog where a tap stores the item's id and title. The spinner is shown for the request
     * and hidden on both success and failure.
     */
    private void getmaincatogary() {
        progress.setVisibility(View.VISIBLE);
        APIModel.getMethod(getActivity(), "category/get_main", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // handleFailure gets a listener whose onRefresh calls this method again, so a
                // repeated request starts a fresh spinner and, on success, a fresh dialog.
                APIModel.handleFailure(getActivity(), statusCode, responseString, new APIModel.RefreshTokenListener() {
                    @Override
                    public void onRefresh() {
                        getmaincatogary();
                    }
                });
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Back was pressed while this ran: there is no activity left to show it on.
                if (getActivity() == null) return;
                // Clearing first keeps repeated taps from piling up duplicate rows, as the list is
                // a field shared by every response.
                mainCategoriesBeans.clear() ;
                Type type = new TypeToken<Maincatogary>() {
                }.getType();
                // Gson maps the JSON into Maincatogary; main_categories under data becomes the
                // dialog's rows.
                Maincatogary maincatogary = new Gson().fromJson(responseString, type);
                mainCategoriesBeans.addAll(maincatogary.data.main_categories);

                // A new dialog is built per response from the shared dialog_cities layout, which
                // supplies the title view and the list; the soft keyboard is kept hidden while it
                // shows.
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_cities);
                int width = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
                // Width is 17/20 of the display width, so a 1080-pixel-wide screen gives a
                // 918-pixel dialog; height wraps the list.
                dialog.getWindow().setLayout((width * 17) / 20, ViewGroup.LayoutParams.WRAP_CONTENT);
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                TextView name = dialog.findViewById(R.id.name);
                ListView listView = dialog.findViewById(R.id.list);
                name.setText(getString(R.string.main_dep));
                catogarylistadapter = new Catogarylistadapter(getActivity(), mainCategoriesBeans);
                listView.setAdapter(catogarylistadapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // The position indexes mainCategoriesBeans directly, which matches the
                        // rows because the adapter was built over this same list.
                        cat_id = mainCategoriesBeans.get(position).id ;
                        // Resetting subcat_id makes the sub-category card and the submit check ask
                        // for a new sub-category under the new main category.
                        subcat_id = 0;
                        txtcatogary.setText(mainCategoriesBeans.get(position).title);
                        dialog.dismiss();
                    }
                });
                catogarylistadapter.notifyDataSetChanged();
                dialog.show();
                progress.setVisibility(View.GONE);
            }
        });
    }
    /**
     * Same flow as getmaincatogary but for category/get_sub/<cat_id>; the sub-category card calls
     * it only once cat_id is non-zero. Example: cat_id 7 requests category/get_sub/7.
     */
    private void getsubcatogary() {
        progress.setVisibility(View.VISIBLE);
        Log.e("subcat" , "category/get_sub/" + cat_id);
        APIModel.getMethod(getActivity(), "category/get_sub/" + cat_id, new TextHttpResponseHandler() {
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
                Log.e("subcat" , responseString);
                subCategoriesBeans.clear();
                Type type = new TypeToken<Subcatogary>() {
                }.getType();
                Subcatogary subcatogary = new Gson().fromJson(responseString, type);
                // Each entry in sub_categories carries its own childs list, which the item click
                // below copies out.
                subCategoriesBeans.addAll(subcatogary.data.sub_categories);

                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_cities);
                int width = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
                dialog.getWindow().setLayout((width * 17) / 20, ViewGroup.LayoutParams.WRAP_CONTENT);
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                TextView name = dialog.findViewById(R.id.name);
                ListView listView = dialog.findViewById(R.id.list);
                name.setText(getString(R.string.sub_dep));
                subcatogaryadapter = new Subcatogary1adapter(getActivity(), subCategoriesBeans);
                listView.setAdapter(subcatogaryadapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Picking a sub-category clears subsubcat_id and replaces the third-level
                        // list with this item's childs, so an earlier third-level choice can't
                        // stay paired with a new sub-category.
                        subcat_id = subCategoriesBeans.get(position).id ;
                        txtsubcatogary.setText(subCategoriesBeans.get(position).title);
                        subsubcat_id = 0 ;
                        subsubCategoriesBeans.clear();
                        subsubCategoriesBeans.addAll(subCategoriesBeans.get(position).childs) ;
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
     * Shows the third-level choices already held in subsubCategoriesBeans with no network call,
     * under the sub_dep title. An empty childs list gives an empty dialog, and subsubcat_id then
     * stays 0, which blocks submit.
     */
    private void subsubcatogary() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_cities);
        int width = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        dialog.getWindow().setLayout((width * 17) / 20, ViewGroup.LayoutParams.WRAP_CONTENT);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        TextView name = dialog.findViewById(R.id.name);
        ListView listView = dialog.findViewById(R.id.list);
        name.setText(getString(R.string.sub_dep));
        subsubcatogaryadapter = new Subsubcatogaryadapter(getActivity(), subsubCategoriesBeans);
        listView.setAdapter(subsubcatogaryadapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This id is what addpost sends as sub_category_id.
                subsubcat_id = subsubCategoriesBeans.get(position).id;
                txtsubsubcatogary.setText(subsubCategoriesBeans.get(position).title);
                dialog.dismiss();
            }
        });
        subsubcatogaryadapter.notifyDataSetChanged();
        dialog.show();
    }

    /**
     * Wires every card; the category cards enforce the order main, then sub, then third level by
     * refusing to open while the level above is 0.
     */
    private void onclick() {
        catogary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getmaincatogary();
            }
        });
        subcatogary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a main category there is no id for the get_sub path, so a toast asks for
                // one instead.
                if(cat_id == 0 ) {
                    Dialogs.showToast(getActivity().getString(R.string.select_catogary),getActivity());
                }else {
                    getsubcatogary();
                }
            }
        });

        subcatogary1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // subcat_id is non-zero only after a sub-category pick, which is also when
                // subsubCategoriesBeans gets filled.
                if(subcat_id == 0 ) {
                    Dialogs.showToast(getActivity().getString(R.string.select_subcatogary),getActivity());
                }else {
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
        // The click casts the host to HomeActivity and sets its type field to 1 before the picker
        // starts, so that value is in place when the result returns.
        address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).type = 1;
                PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
                try {
                    // The picked place comes back with request code 456; the two Play services
                    // exceptions are only printed, so in those cases the tap shows nothing.
                    startActivityForResult(builder.build(getActivity()), PLACE_AUTOCOMPLETE_REQUEST_CODE);
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                }
            }
        });
        // Like the address card, writes the host's type field, here 45, before the camera or
        // gallery choice is offered.
        addimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).type = 45;
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                // Set the alert dialog title
                builder.setTitle(getString(R.string.plz_img));

                builder.setMessage(R.string.plz_camera_gallery);

                // Set positive/yes button click listener
                builder.setPositiveButton(getString(R.string.camera),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                // Below M, manifest permissions are granted at install, so the
                                // camera opens with no runtime check.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    // runtime permissions are needed from Marshmallow on
                                    if (ContextCompat.checkSelfPermission(getActivity(),
                                            Manifest.permission.CAMERA)
                                            == PackageManager.PERMISSION_GRANTED) {
                                        Camera.openCamera();
                                    } else {
                                        // The request goes through the activity, so its answer
                                        // reaches the activity's onRequestPermissionsResult; this
                                        // click does not open the camera after a grant.
                                        ActivityCompat.requestPermissions(getActivity(), new String[]{
                                                        Manifest.permission.CAMERA},
                                                permessionConstant);
                                    }
                                } else {
                                    Camera.openCamera();
                                }
                            }
                        });

                // Set negative button click listener (pick images from gallery)
                builder.setNegativeButton(getString(R.string.images),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                // The gallery path checks WRITE_EXTERNAL_STORAGE before picking
                                // images.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    // runtime permissions are needed from Marshmallow on
                                    if (ContextCompat.checkSelfPermission(getActivity(),
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                            == PackageManager.PERMISSION_GRANTED) {
                                        Intent intent = new Intent();
                                        intent.setType("image/*");
                                        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                                        intent.setAction(Intent.ACTION_GET_CONTENT);
                                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                                        startActivityForResult(intent, 1);
                                    } else {
                                        // Same request path and code as the camera request.
                                        ActivityCompat.requestPermissions(getActivity(), new String[]{
                                                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                permessionConstant);
                                    }
                                } else {
                                    // Same intent as the M-and-up branch, without the runtime
                                    // check.
                                    Intent intent = new Intent();
                                    intent.setType("image/*");
                                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                                    intent.setAction(Intent.ACTION_GET_CONTENT);
                                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                                    startActivityForResult(intent, 1);
                                }
                            }
                        });
                builder.setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
            }
        });
        // Runs every check without stopping early, so one tap marks each missing item: with no
        // photo and an empty price, the photo toast shows, price gets an error, isgood ends false
        // and no request is sent.
        addproduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isgood = true;
                if(imgbitmaps.size() == 0 ) {
                    Dialogs.showToast(getActivity().getString(R.string.select_photo),getActivity());
                    isgood = false ;
                }
                if(cat_id == 0 ) {
                    Dialogs.showToast(getActivity().getString(R.string.select_catogary),getActivity());
                    isgood = false ;
                }
                if(subcat_id == 0 ) {
                    Dialogs.showToast(getString(R.string.select_subcatogary),getActivity());
                    isgood = false ;
                }
                // The third-level check reuses the select_subcatogary text, so a missing
                // sub-category and a missing third-level choice show the same message.
                if(subsubcat_id == 0 ) {
                    Dialogs.showToast(getString(R.string.select_subcatogary),getActivity());
                    isgood = false ;
                }
                // trim() makes a field holding only spaces count as empty.
                if(price.getText().toString().trim().equals("")) {
                    price.setError(getString(R.string.required));
                    isgood = false ;

                }
                if(adsname.getText().toString().trim().equals("")) {
                    adsname.setError(getString(R.string.required));
                    isgood = false ;
                }
                if(adsdes.getText().toString().trim().equals("")) {
                    adsdes.setError(getString(R.string.required));
                    isgood = false ;
                }
                if(phone.getText().toString().trim().equals("")) {
                    phone.setError(getString(R.string.required));
                    isgood = false ;
                }
                // lat stays 0 until a place is picked, so latitude alone marks whether a location
                // was chosen.
                if(lat == 0) {
                    Dialogs.showToast(getString(R.string.select_loc),getActivity());
                    isgood = false ;
                }
                if(isgood) {
                    // addpost does not show the spinner itself; its success and failure handlers
                    // hide it.
                    progress.setVisibility(View.VISIBLE);
                    addpost();
                }
            }
        });
    }

    /**
     * Loads all countries and lists only the cities of the logged-in user's country; no city check
     * runs at submit, so city_id goes out as 0 if none was picked.
     */
    private void getcity() {
        progress.setVisibility(View.VISIBLE);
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
                if (getActivity() == null) return;
                citiesBeans.clear();
                Type type = new TypeToken<Country>() {
                }.getType();
                Country city = new Gson().fromJson(responseString, type);
                // only the cities of the logged-in user's country are offered
                for (int i = 0; i < city.data.countries.size(); i++) {
                    // LoginSession.setdata is called on each loop pass to read user.country_id;
                    // the first matching country wins and break ends the scan. If none matches,
                    // the list stays empty and an empty dialog still opens.
                    if (city.data.countries.get(i).id == LoginSession.setdata(getActivity()).user.country_id) {
                        citiesBeans.addAll(city.data.countries.get(i).cities);
                        break;
                    }
                }
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_cities);
                int width = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
                dialog.getWindow().setLayout((width * 17) / 20, ViewGroup.LayoutParams.WRAP_CONTENT);
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                TextView name = dialog.findViewById(R.id.name);
                ListView listView = dialog.findViewById(R.id.list);
                name.setText(getString(R.string.select_city));
                // A local Cityadapter is built per response; the click handler indexes
                // citiesBeans, the same list the adapter was given.
                Cityadapter cityadapter = new Cityadapter(getActivity(), citiesBeans);
                listView.setAdapter(cityadapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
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
     * Builds form parameters from the current field values and posts them to products; the caller
     * runs the submit checks and shows the spinner first. Success restarts the host task, and a
     * validation failure spreads the server's messages over the fields.
     */
    private void addpost() {
        RequestParams params = new RequestParams() ;
        params.put("category_id" , ""+cat_id);
        // sub_category_id carries the third-level id, not subcat_id, while category_id carries the
        // main category.
        params.put("sub_category_id" , ""+subsubcat_id);
        params.put("title" , adsname.getText().toString());
        params.put("description" , adsdes.getText().toString());
        params.put("price" , price.getText().toString());
        params.put("phone" , phone.getText().toString());
        // Coordinates and city_id go in as numbers, the ids above as strings built by
        // concatenation; country_id comes from Gdata.Country_id, not from the login session the
        // city list uses.
        params.put("longitude" , lon);
        params.put("latitude" , lat);
        params.put("city_id" , city_id);
        params.put("country_id", Gdata.Country_id);
        // type, message and restore are fixed values for every ad posted from this screen.
        params.put("type" , "normal");
        params.put("message" , "1");
        params.put("restore" , "0");

        // Each bitmap gets its own indexed key, so two images give image_base64[0] and
        // image_base64[1], all in the one request body.
        for (int i = 0 ; i < imgbitmaps.size() ; i++) {
            params.put("image_base64[" + i +"]" , ImageConverter.convert(imgbitmaps.get(i)));
        }
        Log.e("ff" ,params.toString());
        APIModel.postMethod(getActivity(), "products", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Returns before touching views if the fragment lost its activity while the post
                // ran.
                if (getActivity() == null) return;

                // 422: validation errors per field
                if (statusCode == APIModel.validationerror) {
                    // Errorreg holds one list of messages per field; only the first message of
                    // each list is shown.
                    Type type = new TypeToken<Errorreg>() {
                    }.getType();
                    Errorreg errorreg = new Gson().fromJson(responseString, type);
                    // Errors for title, description, mobile and price go onto the matching
                    // EditText inline; errors for fields with no input box become toasts, one per
                    // field, in this order.
                    if (errorreg.errors.title.size() > 0)
                        adsname.setError(errorreg.errors.title.get(0));
                    if (errorreg.errors.description.size() > 0)
                        adsdes.setError(errorreg.errors.description.get(0));
                    if (errorreg.errors.mobile.size() > 0)
                        phone.setError(errorreg.errors.mobile.get(0));
                    if (errorreg.errors.price.size() > 0)
                        price.setError(errorreg.errors.price.get(0));
                    if (errorreg.errors.category_id.size() > 0)
                    Dialogs.showToast(errorreg.errors.category_id.get(0), getActivity());
                    if (errorreg.errors.sub_category_id.size() > 0)
                    Dialogs.showToast(errorreg.errors.sub_category_id.get(0), getActivity());
                    if (errorreg.errors.restore.size() > 0)
                    Dialogs.showToast(errorreg.errors.restore.get(0), getActivity());
                    if (errorreg.errors.message.size() > 0)
                    Dialogs.showToast(errorreg.errors.message.get(0), getActivity());
                    if (errorreg.errors.latitude.size() > 0)
                    Dialogs.showToast(errorreg.errors.latitude.get(0), getActivity());
                    if (errorreg.errors.longitude.size() > 0)
                    Dialogs.showToast(errorreg.errors.longitude.get(0), getActivity());
                } else {
                    // Any other failure goes to handleFailure, whose refresh listener calls
                    // addpost again, rebuilding the parameters from the fields as they are then.
                    APIModel.handleFailure(getActivity(), statusCode, responseString, new APIModel.RefreshTokenListener() {
                        @Override
                        public void onRefresh() {
                            addpost();
                        }
                    });
                }
                // The spinner is hidden after either branch.
                progress.setVisibility(View.GONE);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (getActivity() == null) return;
                try {
                    // The server's message field is shown as a toast; if it is missing or the body
                    // isn't JSON, the exception is printed and the flow carries on.
                    JSONObject jo = new JSONObject(responseString);
                    Dialogs.showToast(jo.getString("message") , getActivity());

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.e("dd" ,responseString);
                // NEW_TASK with CLEAR_TASK starts HomeActivity at the root of a cleared task,
                // dropping the current one with this fragment and its form; finish() ends the
                // current activity too.
                Intent i = new Intent(getActivity() , HomeActivity.class ) ;
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                getActivity().finish();
                progress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Restyles the host's header for this screen each time the fragment resumes, then takes over
     * the back key; every cast here needs HomeActivity as host.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The language1 string resource picks the background: a value of ar selects the login
        // drawable, any other value selects bg_en.
        if (getString(R.string.language1).equals("ar")) {
            ((HomeActivity) getActivity()).drawable.setBackgroundResource(R.drawable.login);

        } else {
            ((HomeActivity) getActivity()).drawable.setBackgroundResource(R.drawable.bg_en);
        }
        ((HomeActivity) getActivity()).title.setTextColor(Color.parseColor("#5A82F8"));
        ((HomeActivity) getActivity()).lintitle.setBackgroundColor(Color.parseColor("#00000000"));
        ((HomeActivity) getActivity()).title.setText(getString(R.string.add_advers));
        ((HomeActivity) getActivity()).search.setVisibility(View.GONE);
        ((HomeActivity) getActivity()).addproduct.setVisibility(View.GONE);
        // The root view must be focusable and focused to receive key events, which the back-key
        // listener below depends on.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only ACTION_UP of the back key pops the back stack and consumes the event; its
                // ACTION_DOWN and every other key return false and pass on.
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
