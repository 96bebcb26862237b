/*
 * Each row is filled from the user2 part of the conversation data. The picture is loaded from
 * APIModel.image_url, falling back to ic_profile1 when loading fails, and the name is shown as is.
 * The click sends user2's id, name and image name to DetailsmessageActivity under "id", "name" and
 * "img". The Context for that Intent is taken from the parent when a holder is created.
 */
package torvatia.e3lany.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import torvatia.e3lany.Activity.DetailsmessageActivity;
import torvatia.e3lany.Api.APIModel;
import torvatia.e3lany.Models.Chat;
import torvatia.e3lany.R;

/**
 * Conversation rows: the other user's (user2) picture and name and the last message. A tap opens
 * that user's chat.
 */
public class Messagesadapter extends RecyclerView.Adapter<Messagesadapter.MyViewHolder> {
    private List<Chat.DataBeanX.ConversationsBean> horizontalList;
    Context context;

    public Messagesadapter(List<Chat.DataBeanX.ConversationsBean> horizontalList) {
        this.horizontalList = horizontalList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_messages, parent, false);
        context = parent.getContext();
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // Final so the anonymous click listener can capture it. Each bind attaches a new listener
        // holding the user2 of the position just bound, replacing the one from the holder's
        // previous use.
        final Chat.DataBeanX.ConversationsBean.DataBean.User2Bean user2 = horizontalList.get(position).data.user2;
        Picasso.get().load(APIModel.image_url + user2.image).error(R.drawable.ic_profile1).into(holder.img);
        holder.name.setText(user2.name);
        // A conversation without messages yet has no last_message.
        if (horizontalList.get(position).last_message != null)
            holder.body.setText(horizontalList.get(position).last_message.body);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, DetailsmessageActivity.class);
                i.putExtra("id", user2.id);
                i.putExtra("name", user2.name);
                i.putExtra("img", user2.image);
                context.startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        return horizontalList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView name, body;
        private ImageView img;

        public MyViewHolder(View v) {
            super(v);
            img = v.findViewById(R.id.img);
            name = v.findViewById(R.id.name);
            body = v.findViewById(R.id.body);
        }
    }
}
