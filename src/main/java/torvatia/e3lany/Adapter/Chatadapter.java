/*
 * Binds each message of the given list into an item_chat row. Its side and colours come from
 * comparing the message's user_id with the id passed to the constructor. RecyclerView creates
 * holders through onCreateViewHolder, each looking up the row's container and text view once, and
 * then rebinds those holders by position.
 */
package torvatia.e3lany.Adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import torvatia.e3lany.Models.Detailsmessage;
import torvatia.e3lany.R;

/**
 * Messages of one chat. The user's own messages sit at the end side on blue, the other user's at
 * the start side on grey.
 */
public class Chatadapter extends RecyclerView.Adapter<Chatadapter.MyViewHolder> {
    private List<Detailsmessage.DataBeanXX.MessagesBean.DataBeanX> horizontalList;
    /**
     * Messages are matched against this id. When a message's user_id equals it, the message is
     * styled as the user's own.
     */
    int user_id;

    public Chatadapter(List<Detailsmessage.DataBeanXX.MessagesBean.DataBeanX> horizontalList, int user_id) {
        this.horizontalList = horizontalList;
        this.user_id = user_id;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_chat, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Gravity, background and text colour are all set on every bind, for both cases, because a
        // recycled holder still carries whatever side and colours it had for its previous message.
        boolean mine = horizontalList.get(position).user_id == user_id;
        holder.lin.setGravity(mine ? Gravity.END : Gravity.START);
        holder.body.setBackgroundColor(Color.parseColor(mine ? "#5A82F8" : "#f6f6f6"));
        holder.body.setTextColor(Color.parseColor(mine ? "#ffffff" : "#222222"));
        holder.body.setText(horizontalList.get(position).body);
    }

    @Override
    public int getItemCount() {
        return horizontalList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout lin;
        private TextView body;

        public MyViewHolder(View v) {
            super(v);
            lin = v.findViewById(R.id.lin);
            body = v.findViewById(R.id.body);
        }
    }
}
