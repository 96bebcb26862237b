/*
 * Full product page. It loads products_single/{id}, adding client_id when logged in, parses the
 * result with Gson into data, and fills the price, description, favourite icon, an image pager
 * with a dot indicator and, when coordinates are present, a map marker. The click handlers read
 * the same data field for dialing, sharing, favouriting and opening a message thread, and for the
 * product's owner those actions are hidden or disabled. Reporting posts to bad_product/{id} and
 * shows the server's message. While the screen is resumed, a Handler runs a runnable every 4
 * seconds that steps the pager, and manual swipes keep page in sync.
 */
package torvatia.e3lany.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

import torvatia.e3lany.Adapter.Productimageadapter;
import torvatia.e3lany.Api.APIModel;
import torvatia.e3lany.Helper.Dialogs;
import torvatia.e3lany.Helper.Gdata;
import torvatia.e3lany.Helper.LoginSession;
import torvatia.e3lany.Models.Detailsproduct;
import torvatia.e3lany.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnMapReadyCallback so the map fragment can hand its GoogleMap back into mMap.
 */
public class Detailsproduct1Activity extends AppCompatActivity implements OnMapReadyCallback {

    private ViewPager pager;
    private CircleIndicator indicator1;
    private ImageView back;
    private TextView title;
    private ImageView fav;
    private ImageView share;
    private TextView adsprice;
    private TextView des;
    private ImageView call;
    private static final String TAG = "dd";
    Productimageadapter productimageadapter;
    ArrayList<String> images = new ArrayList<String>();
    /**
     * mMap stays null until onMapReady runs, and the product load may finish before or after that.
     */
    public GoogleMap mMap;
    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * data holds the last parsed response. It is null until the first successful load and is read
     * by the click handlers.
     */
    Detailsproduct data;
    Gdata gdata = new Gdata();
    private ProgressBar progress;
    private LinearLayout lin;
    private TextView sendmessage;
    private TextView alert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detailsproduct1);
        initView();
        onclick();
        getsingleproduct();
    }

    private void initView() {
        lin = findViewById(R.id.lin);
        pager = findViewById(R.id.pager);
        indicator1 = findViewById(R.id.indicator1);
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        fav = findViewById(R.id.fav);
        share = findViewById(R.id.share);
        adsprice = findViewById(R.id.adsprice);
        des = findViewById(R.id.des);
        call = findViewById(R.id.call);
        sendmessage = findViewById(R.id.sendmessage);
        alert = findViewById(R.id.alert);
        progress = findViewById(R.id.progress);
        // The cast requires workerMap in the layout to be a SupportMapFragment. getMapAsync
        // delivers the map later through onMapReady.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.workerMap);
        mapFragment.getMapAsync(this);
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        productimageadapter = new Productimageadapter(this, images);
        pager.setAdapter(productimageadapter);
        // The indicator is attached to the pager and registered as an adapter observer, so its
        // dots are redrawn when the images change.
        indicator1.setViewPager(pager);
        productimageadapter.registerDataSetObserver(indicator1.getDataSetObserver());
        // The title comes from the "name" extra, so it shows before the network response arrives.
        title.setText(getIntent().getStringExtra("name"));
    }

    private void onclick() {

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in; it does not place
                // the call.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + data.data.product.phone));
                startActivity(intent);
            }
        });
        fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LoginSession.isLogin) {
                    // Nothing is loaded yet (or the load failed), so there is nothing to favourite.
                    if (data == null) return;
                    if (data.data.product.is_favorite) {
                        // gdata.fav receives the desired new state: false to remove a current
                        // favourite, true to add one.
                        gdata.fav(Detailsproduct1Activity.this, fav, false, data.data.product.id, progress, 0);
                    } else {
                        gdata.fav(Detailsproduct1Activity.this, fav, true, data.data.product.id, progress, 0);
                    }
                    // The flag is flipped as soon as the request is started, so the next tap sends
                    // the opposite state.
                    data.data.product.is_favorite = !data.data.product.is_favorite;
                } else {
                    LoginSession.plsGoLogin(Detailsproduct1Activity.this);
                }
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the loaded title and description, as the preview page does.
                if (data == null) return;
                String shareBody = data.data.product.title + "\n" + data.data.product.description;
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, data.data.product.title));
            }
        });

        sendmessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LoginSession.isLogin) {
                    Intent intent = new Intent(Detailsproduct1Activity.this, DetailsmessageActivity.class);
                    // The message screen is given the product owner's id, name and image from the
                    // loaded data.
                    intent.putExtra("id", data.data.product.client.id);
                    intent.putExtra("name", data.data.product.client.name);
                    intent.putExtra("img", (String) data.data.product.client.image);
                    startActivity(intent);
                } else LoginSession.plsGoLogin(Detailsproduct1Activity.this);
            }
        });
        alert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LoginSession.isLogin) {
                    setDanger();
                } else LoginSession.plsGoLogin(Detailsproduct1Activity.this);

            }
        });

        // The handler is created here, during onCreate, so it exists before onResume first posts
        // the runnable.
        handler = new Handler();
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {
                // Recording the selected page lets the slideshow continue from wherever a manual
                // swipe left it.
                page = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    private void getsingleproduct() {
        progress.setVisibility(View.VISIBLE);

        // Without an id extra the request goes to products_single/5555.
        String url = "products_single/" + getIntent().getIntExtra("id", 5555);
        if (LoginSession.isLogin) {
            // When logged in, the user's id is sent as client_id so that the response's
            // is_favorite can reflect this user.
            url = url + "?client_id=" + LoginSession.setdata(this).user.id;
        }
        APIModel.getMethod(this, url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                APIModel.handleFailure(Detailsproduct1Activity.this, statusCode, responseString, new APIModel.RefreshTokenListener() {
                    @Override
                    public void onRefresh() {
                        // When the listener fires, the request is run again, and a second success
                        // replaces its images.
                        getsingleproduct();
                    }
                });
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.e("dd", responseString);
                Type type = new TypeToken<Detailsproduct>() {
                }.getType();
                // data is replaced on each success, so the handlers use the latest response.
                data = new Gson().fromJson(responseString, type);
                images.clear();
                images.addAll(data.data.product.images);
                adsprice.setText(data.data.product.price + " " + data.data.product.currency);
                des.setText(data.data.product.description);
                if (data.data.product.is_favorite) {

                    fav.setImageResource(R.drawable.ic_favorite1);
                } else {
                    fav.setImageResource(R.drawable.ic_fav1);
                }
                // The owner of the product cannot message, call, favourite or report it
                if (LoginSession.isLogin) {
                    // Views are only ever turned off here, never back on, so for the owner they
                    // stay off for the rest of this screen's life.
                    if (data.data.product.client.id == LoginSession.setdata(Detailsproduct1Activity.this).user.id) {
                        sendmessage.setVisibility(View.GONE);
                        call.setVisibility(View.GONE);
                        fav.setEnabled(false);
                        alert.setEnabled(false);
                    }
                }
                try {
                    // Empty latitude or longitude strings skip the marker. If a coordinate does
                    // not parse or mMap is still null, the exception is swallowed: no marker
                    // appears, but the rest of the page still fills in.
                    if (!data.data.product.latitude.equals("") && !data.data.product.longitude.equals("")) {
                        MarkerOptions markerOptions = new MarkerOptions().
                                position(new LatLng(Double.parseDouble(data.data.product.latitude), Double.parseDouble(data.data.product.longitude))).title("");
                        mMap.addMarker(markerOptions);
                        // The camera moves to the same point at zoom level 12.
                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(data.data.product.latitude), Double.parseDouble(data.data.product.longitude)), 12.0f));
                    }
                } catch (Exception c) {

                }
                productimageadapter.notifyDataSetChanged();
                // lin is made visible only once a response has filled the fields.
                lin.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
            }
        });

    }

    public int reports = 0;

    private void setDanger() {
        progress.setVisibility(View.VISIBLE);
        // Reports the product by posting with no body to bad_product/{id}, the same id used to
        // load it.
        APIModel.postMethod(this, "bad_product/" + getIntent().getIntExtra("id", 5555), null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                APIModel.handleFailure(Detailsproduct1Activity.this, statusCode, responseString, new APIModel.RefreshTokenListener() {
                    @Override
                    public void onRefresh() {
                        // After a refresh through this listener, the product page is reloaded.
                        getsingleproduct();
                    }
                });
                progress.setVisibility(View.GONE);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    // The response is read as JSON with a "message" string. If parsing fails or
                    // the key is missing, the stack trace is printed and no toast appears.
                    JSONObject jsonObject = new JSONObject(responseString);
                    Dialogs.showToast(jsonObject.getString("message"), Detailsproduct1Activity.this);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                progress.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        // Only stores the map for the load callback. Nothing is drawn here, so a marker is placed
        // only if the product loads after this has run.
        mMap = googleMap;
    }

    /**
     * Slideshow interval in milliseconds, so 4000 is 4 seconds.
     */
    private int delay = 4000;
    private int page = 0;
    private Handler handler;
    // Auto-advances the image pager every delay milliseconds
    Runnable runnable = new Runnable() {
        @Override
        public void run() {

            // page runs from 0 up to the last image and then wraps. With 3 images it steps 1, 2,
            // then 0. With no images, page stays at 0.
            if (page >= productimageadapter.getCount() - 1) {
                page = 0;
            } else {
                page = page + 1;
            }
            pager.setCurrentItem(page, true);
            // Re-posting itself keeps the loop going until onPause removes it.
            handler.postDelayed(this, delay);
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Removing the runnable stops the slideshow while the screen is paused.
        handler.removeCallbacks(runnable);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume restarts the slideshow after a full delay rather than at once.
        handler.postDelayed(runnable, delay);

    }
}
