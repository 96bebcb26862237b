/*
 * Fills item_notification rows from the list given to the constructor. The icon is loaded with
 * Picasso from APIModel.image_url plus the icon name, and the body is shown as is. created_at is
 * put in the date view as the stored string, with no date formatting.
 */
package torvatia.e3lany.Adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import torvatia.e3lany.Api.APIModel;
import torvatia.e3lany.Models.Notifications;
import torvatia.e3lany.R;

/**
 * Notification rows: icon, body and date.
 */
public class Notificationsadapter extends RecyclerView.Adapter<Notificationsadapter.MyViewHolder> {
    private List<Notifications.NotificationsBean> horizontalList;

    public Notificationsadapter(List<Notifications.NotificationsBean> horizontalList) {
        this.horizontalList = horizontalList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_notification, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // If the image request fails, Picasso puts the launcher icon in its place.
        Picasso.get().load(APIModel.image_url + horizontalList.get(position).icon).error(R.mipmap.ic_launcher).into(holder.img);
        holder.body.setText(horizontalList.get(position).body);
        holder.date.setText(horizontalList.get(position).created_at);
    }

    @Override
    public int getItemCount() {
        return horizontalList.size();
    }

    /**
     * Each holder looks up its three views once, so binding only has to set their content.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView body, date;
        private ImageView img;

        public MyViewHolder(View v) {
            super(v);
            img = v.findViewById(R.id.img);
            body = v.findViewById(R.id.body);
            date = v.findViewById(R.id.date);
        }
    }
}
