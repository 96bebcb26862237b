/*
 * Reuses the item_dep cell layout and fills it for each offer with its title and, when the offer
 * has images, the first one loaded from APIModel.image_url. The Context for starting
 * DetailsofferActivity is captured from the parent in onCreateViewHolder. Each cell's click
 * listener uses it and passes only the offer id, under "id".
 */
package torvatia.e3lany.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import torvatia.e3lany.Activity.DetailsofferActivity;
import torvatia.e3lany.Api.APIModel;
import torvatia.e3lany.Models.Offers;
import torvatia.e3lany.R;

/** Offers grid: first image and title; a tap opens the offer's details. */
public class Offersadapter extends RecyclerView.Adapter<Offersadapter.MyViewHolder> {
    private List<Offers.DataBean.OffersBean> horizontalList;
    /**
     * Null until the first holder is created. Listeners are attached only in onBindViewHolder,
     * which runs after creation, so the Intent has a Context by the time a tap arrives.
     */
    Context context;

    public Offersadapter(List<Offers.DataBean.OffersBean> horizontalList) {
        this.horizontalList = horizontalList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_dep, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // An offer with an empty image list skips the load. Without this check, get(0) would throw
        // IndexOutOfBoundsException.
        if (horizontalList.get(position).images.size() > 0)
            Picasso.get().load(APIModel.image_url + horizontalList.get(position).images.get(0)).into(holder.img);
        holder.name.setText(horizontalList.get(position).title);
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, DetailsofferActivity.class);
                i.putExtra("id", horizontalList.get(position).id);
                context.startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        return horizontalList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private CardView card;
        private ImageView img;

        public MyViewHolder(View v) {
            super(v);
            name = v.findViewById(R.id.name);
            card = v.findViewById(R.id.card);
            img = v.findViewById(R.id.img);
        }
    }
}
