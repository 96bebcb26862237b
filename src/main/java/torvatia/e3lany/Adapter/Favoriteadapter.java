/*
 * Each bound cell shows the product's first image, loaded with Picasso from APIModel.image_url
 * plus the image name, along with the price and title. Every cell gets the ic_favorite heart. The
 * Context used to start the details screen is captured in onCreateViewHolder, which RecyclerView
 * runs before any bind.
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

import torvatia.e3lany.Activity.DetailsproductActivity;
import torvatia.e3lany.Api.APIModel;
import torvatia.e3lany.Models.Favorite;
import torvatia.e3lany.R;

/** The user's favourite products in the product grid cell; a tap opens the product's details. */
public class Favoriteadapter extends RecyclerView.Adapter<Favoriteadapter.MyViewHolder> {
    private List<Favorite.DataBean.FavoriteProductsBean> horizontalList;
    /**
     * Taken from the parent in onCreateViewHolder. The click listeners reuse it to build and start
     * the Intent.
     */
    Context context;

    public Favoriteadapter(List<Favorite.DataBean.FavoriteProductsBean> horizontalList) {
        this.horizontalList = horizontalList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_products, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // Only the first image is shown. An empty image list skips the load instead of calling
        // get(0), which would throw IndexOutOfBoundsException.
        if (horizontalList.get(position).images.size() > 0)
            Picasso.get().load(APIModel.image_url + horizontalList.get(position).images.get(0)).into(holder.img);
        // The trailing space makes the argument a String concatenation, so setText receives text
        // whatever the price field's type.
        holder.price.setText(horizontalList.get(position).price + " ");
        holder.name.setText(horizontalList.get(position).title);
        holder.fav.setImageResource(R.drawable.ic_favorite);
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // DetailsproductActivity receives the product id under "id" and its title under
                // "name".
                Intent i = new Intent(context, DetailsproductActivity.class);
                i.putExtra("id", horizontalList.get(position).id);
                i.putExtra("name", horizontalList.get(position).title);
                context.startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        return horizontalList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView name, price;
        private ImageView fav, img;
        private CardView card;

        public MyViewHolder(View v) {
            super(v);
            card = v.findViewById(R.id.card);
            img = v.findViewById(R.id.img);
            name = v.findViewById(R.id.adsname);
            fav = v.findViewById(R.id.fav);
            price = v.findViewById(R.id.adsprice);
        }
    }
}
