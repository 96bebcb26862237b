/*
 * Binds each brand's image and title into an item_dep cell whose width is a third of the screen.
 * Tapping a cell starts HomeActivity with the brand's id and title as extras. The list is held by
 * reference, so the caller's changes show after a notify. The context is captured in
 * onCreateViewHolder and then used by the click handlers.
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

import torvatia.e3lany.Activity.HomeActivity;
import torvatia.e3lany.Api.APIModel;
import torvatia.e3lany.Models.Home;
import torvatia.e3lany.R;

/** Brands of the home screen; a tap opens the products of that brand. */
public class Brandsadapter extends RecyclerView.Adapter<Brandsadapter.MyViewHolder> {
    private List<Home.DataBean.BrandsBean> horizontalList;
    Context context;

    public Brandsadapter(List<Home.DataBean.BrandsBean> horizontalList) {
        this.horizontalList = horizontalList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent's context is kept for starting HomeActivity from the click handler.
        context = parent.getContext();
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dep, parent, false);
        // A row that scrolls sideways: each cell takes a third of the screen width.
        v.getLayoutParams().width = parent.getResources().getDisplayMetrics().widthPixels / 3;
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // The stored image path is appended to APIModel.image_url. No error image is set, so a
        // failed load leaves the view as it is.
        Picasso.get().load(APIModel.image_url + horizontalList.get(position).image).into(holder.img);
        holder.name.setText(horizontalList.get(position).title);
        // position is captured when the cell is bound, and the item at that position is read when
        // the cell is tapped.
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, HomeActivity.class);
                // "pro" is sent with an empty value, together with the brand's id and title as
                // "brand_id" and "cat_name".
                i.putExtra("pro", "");
                i.putExtra("brand_id", horizontalList.get(position).id);
                i.putExtra("cat_name", horizontalList.get(position).title);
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
