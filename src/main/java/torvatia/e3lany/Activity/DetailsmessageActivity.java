package torvatia.e3lany.Activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.lang.reflect.Type;
import java.util.ArrayList;

import torvatia.e3lany.Adapter.Chatadapter;
import torvatia.e3lany.Api.APIModel;
import torvatia.e3lany.Helper.LoginSession;
import torvatia.e3lany.Models.Detailsmessage;
import torvatia.e3lany.R;

/**
 * The chat with the user given by the "id" extra. The server sends messages newest first, ten a
 * page; the list is laid out reversed, so the newest sits at the bottom and older pages load when
 * the top is reached.
 */
public class DetailsmessageActivity extends AppCompatActivity {
    private ImageView back;
    private CircleImageView img;
    private TextView name;
    private RecyclerView list;
    private ProgressBar progress;
    private EditText message;
    private ImageView send;
    LinearLayoutManager layoutManage1;
    Chatadapter chatadapter;
    ArrayList<Detailsmessage.DataBeanXX.MessagesBean.DataBeanX> messagesBeans = new ArrayList<>();
    public int page = 1;
    private boolean mLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detailsmessage);
        initView();
        onclick();
        getmessages();
    }

    private void initView() {
        back = findViewById(R.id.back);
        img = findViewById(R.id.img);
        name = findViewById(R.id.name);
        list = findViewById(R.id.list);
        progress = findViewById(R.id.progress);
        message = findViewById(R.id.message);
        send = findViewById(R.id.send);
        name.setText(getIntent().getStringExtra("name"));
        Picasso.get().load(APIModel.image_url + getIntent().getStringExtra("img")).error(R.drawable.ic_profile1).into(img);
        layoutManage1 = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true);
        list.setLayoutManager(layoutManage1);
        chatadapter = new Chatadapter(messagesBeans, LoginSession.setdata(this).user.id);
        list.setAdapter(chatadapter);
    }

    private void onclick() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!message.getText().toString().trim().isEmpty())
                    sendmessage();
            }
        });
        // In the reversed list the last position is the oldest message, shown at the top.
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (!mLoading && page > 1 && layoutManage1.findLastVisibleItemPosition() >= layoutManage1.getItemCount() - 1) {
                    mLoading = true;
                    getmessages();
                }
            }
        });
    }

    /**
     * Page 1 replaces the list; later pages add older messages. An empty page leaves mLoading set,
     * so no page past the last is asked for. The answer is read for the page it was asked for, as
     * a reload may start while an older page is on its way.
     */
    public void getmessages() {
        progress.setVisibility(View.VISIBLE);
        final int p = page;
        APIModel.getMethod(this, "conversations/" + getIntent().getIntExtra("id", 0) + "?page=" + p, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                APIModel.handleFailure(DetailsmessageActivity.this, statusCode, responseString, new APIModel.RefreshTokenListener() {
                    @Override
                    public void onRefresh() {
                        getmessages();
                    }
                });
                mLoading = false;
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Type type = new TypeToken<Detailsmessage>() {
                }.getType();
                Detailsmessage data = new Gson().fromJson(responseString, type);
                if (p == 1)
                    messagesBeans.clear();
                if (data.data.messages.data.size() > 0) {
                    page = p + 1;
                    mLoading = false;
                }
                messagesBeans.addAll(data.data.messages.data);
                chatadapter.notifyDataSetChanged();
                progress.setVisibility(View.GONE);
            }
        });
    }

    private void sendmessage() {
        progress.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        params.put("user_id", getIntent().getIntExtra("id", 0));
        params.put("body", message.getText().toString());
        APIModel.postMethod(this, "messages/send", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                APIModel.handleFailure(DetailsmessageActivity.this, statusCode, responseString, new APIModel.RefreshTokenListener() {
                    @Override
                    public void onRefresh() {
                        sendmessage();
                    }
                });
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                message.setText("");
                reload();
            }
        });
    }

    /** Loads the newest page again and shows the newest message. */
    void reload() {
        page = 1;
        list.scrollToPosition(0);
        getmessages();
    }

    /**
     * A push for this chat arrives here instead of as a notification.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String s) {
        reload();
    }

    /**
     * While shown, the chat keeps its user id in "messageshared", which MyFirebaseMessagingService
     * compares with a chat push's id.
     */
    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        getSharedPreferences("messageshared", Context.MODE_PRIVATE).edit().putInt("id", getIntent().getIntExtra("id", 0)).apply();
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        getSharedPreferences("messageshared", Context.MODE_PRIVATE).edit().remove("id").apply();
    }
}
