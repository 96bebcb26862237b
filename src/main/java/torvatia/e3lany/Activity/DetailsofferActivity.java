/*
 * Shows one offer, loaded by the "id" extra. On create it binds the views, wires the close and
 * like buttons, then requests offers/{id} and fills the title, view count, like count and image
 * pager from the Gson-parsed response. Liking needs a login, and a successful like POST raises the
 * shown count by one locally. Each request shows the progress bar, and both of its callbacks hide
 * it again. Failures go to APIModel.handleFailure, whose refresh listener reloads the offer.
 */
package torvatia.e3lany.Activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;

import torvatia.e3lany.Adapter.Productimageadapter;
import torvatia.e3lany.Api.APIModel;
import torvatia.e3lany.Helper.LoginSession;
import torvatia.e3lany.Models.Detailsoffer;
import torvatia.e3lany.R;

public class DetailsofferActivity extends AppCompatActivity {
    private ViewPager img;
    private ImageView close;
    private TextView name;
    private TextView like;
    private TextView view;
    private LinearLayout linlike;
    private ProgressBar progress;
    Productimageadapter productimageadapter;
    /**
     * lik holds the like count last parsed from the server and is the base for the local increment
     * after a like.
     */
    int lik = 0;
    ArrayList<String> images = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detailsoffer);
        initView();
        onclick();
        getoffer();
    }

    private void initView() {
        img = findViewById(R.id.img);
        close = findViewById(R.id.close);
        name = findViewById(R.id.name);
        linlike = findViewById(R.id.linlike);
        like = findViewById(R.id.like);
        view = findViewById(R.id.view);
        progress = findViewById(R.id.progress);
        // The adapter is given the images list itself, so pages appear by refilling that list and
        // calling notifyDataSetChanged.
        productimageadapter = new Productimageadapter(this, images);
        img.setAdapter(productimageadapter);
    }


    private void onclick() {
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        linlike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // LoginSession.isLogin is a static flag read at tap time. When it is false the
                // user is sent to log in instead of liking.
                if (LoginSession.isLogin) {
                    makelike();
                } else {
                    LoginSession.plsGoLogin(DetailsofferActivity.this);
                }

            }
        });
    }

    private void getoffer() {
        progress.setVisibility(View.VISIBLE);
        // The offer id comes from the "id" intent extra and defaults to 0 when absent, giving
        // offers/0.
        APIModel.getMethod(this, "offers/" + getIntent().getIntExtra("id", 0), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // handleFailure decides how to treat the status. If it calls back through the
                // listener, the offer is fetched again.
                APIModel.handleFailure(DetailsofferActivity.this, statusCode, responseString, new APIModel.RefreshTokenListener() {
                    @Override
                    public void onRefresh() {
                        getoffer();
                    }
                });
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.e("dd", responseString);
                Type type = new TypeToken<Detailsoffer>() {
                }.getType();
                Detailsoffer data = new Gson().fromJson(responseString, type);

                // Views and likes are numbers, turned into text by appending an empty string.
                name.setText(data.data.offer.title);
                view.setText(data.data.offer.views + "");
                like.setText(data.data.offer.likes + "");
                lik = data.data.offer.likes;
                // Replaces the list, so a repeated load does not show its images twice.
                images.clear();
                images.addAll(data.data.offer.images);
                productimageadapter.notifyDataSetChanged();
                progress.setVisibility(View.GONE);
            }
        });
    }

    private void makelike() {
        progress.setVisibility(View.VISIBLE);
        // Posts with no body to offers/{id}/like, using the same id extra as the load.
        APIModel.postMethod(this, "offers/" + getIntent().getIntExtra("id", 0) + "/like", null, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                APIModel.handleFailure(DetailsofferActivity.this, statusCode, responseString, new APIModel.RefreshTokenListener() {
                    @Override
                    public void onRefresh() {
                        // After a refresh through this listener the offer is reloaded, which
                        // resets lik and the shown count from the server.
                        getoffer();
                    }
                });
                progress.setVisibility(View.GONE);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // The count is raised locally rather than reloaded. With 7 likes loaded, a success
                // shows 8, and each further success adds one more.
                lik++;
                like.setText(lik + "");
                progress.setVisibility(View.GONE);
            }
        });
    }
}
