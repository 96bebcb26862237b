/*
 * Preview page for a product. It shows the name passed in the intent, loads products_single/{id}
 * to fill an image pager and the favourite icon, and lets the user favourite or share the product.
 * The next button opens Detailsproduct1Activity with the same id and name extras for the full
 * details. Between onResume and onPause, a Handler-driven runnable advances the pager every 4
 * seconds, and page follows manual swipes so the slideshow continues from there.
 */
package torvatia.e3lany.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

import torvatia.e3lany.Adapter.Productimageadapter;
import torvatia.e3lany.Api.APIModel;
import torvatia.e3lany.Helper.Gdata;
import torvatia.e3lany.Helper.LoginSession;
import torvatia.e3lany.Models.Detailsproduct;
import torvatia.e3lany.R;

public class DetailsproductActivity extends AppCompatActivity {
    private ViewPager pager;
    private CircleIndicator indicator1;
    private ImageView back;
    private TextView title;
    private ImageView fav;
    private ImageView share;
    private TextView adsname;
    private ImageView next;

    Productimageadapter productimageadapter;
    ArrayList<String> images = new ArrayList<String>();
    /**
     * data stays null until the first successful load, and the favourite and share handlers return
     * early while it is null.
     */
    Detailsproduct data;
    Gdata gdata = new Gdata();
    private ProgressBar progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detailsproduct);
        initView();
        // The load starts before the click handlers are wired. Both happen within onCreate, so the
        // handler field is set before onResume posts the runnable.
        getsingleproduct();
        onclick();
    }

    private void initView() {
        pager = findViewById(R.id.pager);
        indicator1 = findViewById(R.id.indicator1);
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        fav = findViewById(R.id.fav);
        share = findViewById(R.id.share);
        adsname = findViewById(R.id.adsname);
        next = findViewById(R.id.next);
        productimageadapter = new Productimageadapter(this, images);
        pager.setAdapter(productimageadapter);
        indicator1.setViewPager(pager);
        // Registering the indicator as an adapter observer makes its dots follow the image count
        // after each load.
        productimageadapter.registerDataSetObserver(indicator1.getDataSetObserver());
        title.setText(getIntent().getStringExtra("name"));
        // Both title and adsname show the "name" extra, not the loaded product title.
        adsname.setText(getIntent().getStringExtra("name"));
        // progress is looked up here, before getsingleproduct makes it visible.
        progress = findViewById(R.id.progress);
    }

    private void onclick() {

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LoginSession.isLogin) {
                    // Nothing is loaded yet (or the load failed), so there is nothing to favourite.
                    if (data == null) return;
                    if (data.data.product.is_favorite) {
                        // The argument is the requested new state: false for a current favourite,
                        // true otherwise.
                        gdata.fav(DetailsproductActivity.this, fav, false, data.data.product.id, progress, 0);
                    } else {
                        gdata.fav(DetailsproductActivity.this, fav, true, data.data.product.id, progress, 0);
                    }
                    // Flipped right after the request is issued, so repeated taps alternate
                    // between adding and removing.
                    data.data.product.is_favorite = !data.data.product.is_favorite;
                } else {
                    LoginSession.plsGoLogin(DetailsproductActivity.this);
                }
            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data == null) return;
                // Shares the title and description joined by a newline, with the title as the
                // chooser heading.
                String shareBody = data.data.product.title + "\n" + data.data.product.description;
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, data.data.product.title));
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DetailsproductActivity.this, Detailsproduct1Activity.class);
                // The id and name are forwarded unchanged, and a missing id is passed on as 0.
                intent.putExtra("id", getIntent().getIntExtra("id", 0));
                intent.putExtra("name", getIntent().getStringExtra("name"));
                startActivity(intent);
            }
        });
        handler = new Handler();
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {
                // Keeps page in step with manual swipes, so the next automatic step starts from
                // the page the user chose.
                page = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void getsingleproduct() {
        progress.setVisibility(View.VISIBLE);
        String url = "products_single/" + getIntent().getIntExtra("id", 5555);
        if (LoginSession.isLogin) {
            // client_id lets the response report is_favorite for the logged-in user.
            url = url + "?client_id=" + LoginSession.setdata(this).user.id;
        }
        APIModel.getMethod(this, url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                APIModel.handleFailure(DetailsproductActivity.this, statusCode, responseString, new APIModel.RefreshTokenListener() {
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
                data = new Gson().fromJson(responseString, type);
                // Replaces the adapter's shared list.
                images.clear();
                images.addAll(data.data.product.images);
                // The icon reflects the server's is_favorite value at load time.
                if (data.data.product.is_favorite) {

                    fav.setImageResource(R.drawable.ic_favorite1);
                } else {
                    fav.setImageResource(R.drawable.ic_fav1);
                }
                // Notifying after the list is refilled redraws the pager and, through the
                // registered observer, the indicator.
                productimageadapter.notifyDataSetChanged();
                progress.setVisibility(View.GONE);

            }
        });
    }

    private int delay = 4000;
    /**
     * page is the index the slideshow last moved to or the user last selected.
     */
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
            // Re-posting keeps the loop alive until onPause removes the callback.
            handler.postDelayed(this, delay);
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Stops the slideshow while the screen is paused.
        handler.removeCallbacks(runnable);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume restarts the slideshow after a full delay rather than at once.
        handler.postDelayed(runnable, delay);

    }
}
