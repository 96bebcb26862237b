/*
 * Lists the user's conversations. onCreateView inflates the layout once, binds conversationsBeans
 * to a Messagesadapter through initView and requests GET conversations. The response replaces that
 * shared list in place and notifies the adapter. AboutusFragment.header sets the header on every
 * resume, while the data loads only with the first view.
 */
package torvatia.e3lany.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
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

import java.lang.reflect.Type;
import java.util.ArrayList;

import torvatia.e3lany.Adapter.Messagesadapter;
import torvatia.e3lany.Api.APIModel;
import torvatia.e3lany.Models.Chat;
import torvatia.e3lany.R;

/**
 * The user's conversations, each with the other user's picture and name and the last message.
 */
public class MessagesFragment extends Fragment {
    View view;
    private RecyclerView list;
    private ProgressBar progress;
    Messagesadapter messagesadapter;
    ArrayList<Chat.DataBeanX.ConversationsBean> conversationsBeans = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cached view means a return from the back stack shows the earlier conversations
        // without a new request.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_messages, container, false);
            initView();
            getmessages();
        }
        return view;
    }

    /**
     * This must run before getmessages, which shows progress and relies on the adapter already
     * being set.
     */
    private void initView() {
        list = view.findViewById(R.id.list);
        progress = view.findViewById(R.id.progress);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        messagesadapter = new Messagesadapter(conversationsBeans);
        list.setAdapter(messagesadapter);
    }

    public void getmessages() {
        progress.setVisibility(View.VISIBLE);
        APIModel.getMethod(getActivity(), "conversations", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Through this listener, a failed load can be run again as a fresh getmessages
                // call.
                APIModel.handleFailure(getActivity(), statusCode, responseString, new APIModel.RefreshTokenListener() {
                    @Override
                    public void onRefresh() {
                        getmessages();
                    }
                });
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Type type = new TypeToken<Chat>() {
                }.getType();
                Chat chat = new Gson().fromJson(responseString, type);
                // Clearing and then adding keeps the adapter's list reference and avoids
                // duplicates when the load repeats.
                conversationsBeans.clear();
                conversationsBeans.addAll(chat.data.conversations);
                messagesadapter.notifyDataSetChanged();
                progress.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        AboutusFragment.header(this, R.string.messages);
    }
}
