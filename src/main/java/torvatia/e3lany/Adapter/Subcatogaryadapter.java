/*
 * Shows subcategories as image cards and, on tap, opens HomeActivity for that subcategory. The
 * caller sets cat_id and brand_id on the adapter; their values at tap time go into the launching
 * Intent along with the subcategory id and title.
 */
package torvatia.e3lany.Adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import torvatia.e3lany.Activity.HomeActivity;
import torvatia.e3lany.Api.APIModel;
import torvatia.e3lany.Models.Subcatogary;
import torvatia.e3lany.R;

public class Subcatogaryadapter extends RecyclerView.Adapter<Subcatogaryadapter.MyViewHolder> {
    private List<Subcatogary.DataBean.SubCategoriesBean> horizontalList;
    Context context;
    /**
     * Parent category id passed as cat_id in every launch; stays 0 unless a caller assigns it.
     */
    public int cat_id = 0;
    PopupMenu popup;
    Dialog dialog;
    int pos = 0;
    HomeActivity homeActivity;
    /**
     * Sent as brand_id only when positive, so the default 0 launches without a brand extra.
     */
    public int brand_id = 0;

    public Subcatogaryadapter(List<Subcatogary.DataBean.SubCategoriesBean> horizontalList) {
        this.horizontalList = horizontalList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_dep, parent, false);
        // Kept so the click handler can start HomeActivity from this list's context.
        context = parent.getContext();
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The image URL is image_url followed by the entry's image path.
        Picasso.get().load(APIModel.image_url+horizontalList.get(position).image).into(holder.img);

        holder.name.setText(horizontalList.get(position).title);
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, HomeActivity.class);
                // Read when the card is tapped, not when it is bound, so a later change to cat_id
                // applies to rows already shown.
                i.putExtra("cat_id", cat_id);
                i.putExtra("subcat_id", horizontalList.get(position).id);
                i.putExtra("cat_name", horizontalList.get(position).title);
                // pro is always sent as an empty string.
                i.putExtra("pro", "");
                if (brand_id > 0) {
                    i.putExtra("brand_id", brand_id);
                }
                context.startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        return horizontalList.size();
    }

    public  class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private CardView card;
        private ImageView  img;

        public MyViewHolder(View v) {
            super(v);
            name = v.findViewById(R.id.name);
            card = v.findViewById(R.id.card);
            img = v.findViewById(R.id.img);

        }
    }


}
