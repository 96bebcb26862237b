/*
 * Shows the user's notifications in a vertical list. The first onCreateView inflates the layout,
 * has initView bind notificationsBeans to a Notificationsadapter and starts GET notifications. The
 * notifications list in the response replaces the shared list, which the adapter then redraws.
 * Unlike the other lists in these screens, the items sit at the top level of the response rather
 * than under data. Each resume only resets the header.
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

import torvatia.e3lany.Adapter.Notificationsadapter;
import torvatia.e3lany.Api.APIModel;
import torvatia.e3lany.Models.Notifications;
import torvatia.e3lany.R;

/**
 * The user's notifications: icon, body and date.
 */
public class NotificationFragment extends Fragment {
    View view;
    private RecyclerView list;
    private ProgressBar progress;
    Notificationsadapter notificationsadapter;
    ArrayList<Notifications.NotificationsBean> notificationsBeans = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call builds the view and loads the data; later calls return the same view
        // with its data.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_notification, container, false);
            initView();
            getnotifications();
        }
        return view;
    }

    /**
     * This sets progress and the adapter, which getnotifications needs, so it runs first in
     * onCreateView.
     */
    private void initView() {
        list = view.findViewById(R.id.list);
        progress = view.findViewById(R.id.progress);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        notificationsadapter = new Notificationsadapter(notificationsBeans);
        list.setAdapter(notificationsadapter);
    }

    public void getnotifications() {
        progress.setVisibility(View.VISIBLE);
        APIModel.getMethod(getActivity(), "notifications", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // handleFailure gets a listener that repeats the request, and the spinner is
                // hidden whatever it decides.
                APIModel.handleFailure(getActivity(), statusCode, responseString, new APIModel.RefreshTokenListener() {
                    @Override
                    public void onRefresh() {
                        getnotifications();
                    }
                });
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Type type = new TypeToken<Notifications>() {
                }.getType();
                Notifications notifications = new Gson().fromJson(responseString, type);
                // The list object stays the one the adapter holds, so it is emptied and refilled
                // rather than replaced.
                notificationsBeans.clear();
                notificationsBeans.addAll(notifications.notifications);
                notificationsadapter.notifyDataSetChanged();
                progress.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        AboutusFragment.header(this, R.string.notifications);
    }
}
