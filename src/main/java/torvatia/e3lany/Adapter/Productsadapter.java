/*
 * Shows a list of products as cards with image, price, title and a favorite icon, and lets the
 * user open a product or toggle its favorite state. onCreateViewHolder inflates item_products and
 * keeps the parent's context, which the click handlers later use to start the details screen or,
 * when logged in, to call fav. fav sends a GET to the add or remove favorites endpoint through
 * APIModel. On success it writes the new state back into the list entry and redraws all rows, so
 * the next bind shows the stored state.
 */
package torvatia.e3lany.Adapter;

import android.app.Activity;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.TextHttpResponseHandler;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import torvatia.e3lany.Activity.DetailsproductActivity;
import torvatia.e3lany.Api.APIModel;
import torvatia.e3lany.Helper.Gdata;
import torvatia.e3lany.Helper.LoginSession;
import torvatia.e3lany.Models.Products;
import torvatia.e3lany.R;

public class Productsadapter extends RecyclerView.Adapter<Productsadapter.MyViewHolder> {
    /**
     * Backing data, held by reference: entries are changed in place when a favorite toggle
     * succeeds.
     */
    private List<Products.DataBeanX.ProductsBean.DataBean> horizontalList;
    Context context;
    PopupMenu popup;
    Dialog dialog;
    String xx = "";
    int pos = -1;
    Gdata gdata = new Gdata();

    public Productsadapter(List<Products.DataBeanX.ProductsBean.DataBean> horizontalList) {
        this.horizontalList = horizontalList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_products, parent, false);
        // Kept for the click handlers; both cast it to Activity, so the list must sit in an
        // Activity context.
        context = parent.getContext();
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Only the first image is loaded, from image_url plus its path; with no images no load is
        // started.
        if (horizontalList.get(position).images.size() > 0)
            Picasso.get().load(APIModel.image_url+horizontalList.get(position).images.get(0)).into(holder.img);

        // Concatenation turns the price into text, with a trailing space.
        holder.price.setText(horizontalList.get(position).price +" ");
        holder.name.setText(horizontalList.get(position).title);
        // The icon follows the stored is_favorite flag, which fav updates after a successful
        // request.
        if (horizontalList.get(position).is_favorite)
            holder.fav.setImageResource(R.drawable.ic_favorite);
        else
            holder.fav.setImageResource(R.drawable.ic_fav);

        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, DetailsproductActivity.class);
                i.putExtra("id", horizontalList.get(position).id);
                i.putExtra("name", horizontalList.get(position).title);
                context.startActivity(i);
            }
        });
        holder.fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current flag picks the action: a favorite is removed, anything else is
                // added. Signed-out users are sent to login instead of calling the server.
                if (LoginSession.isLogin) {
                    if (horizontalList.get(position).is_favorite)
                        fav(context, holder.fav, false,horizontalList.get(position).id, holder.progressBar,position);
                    else
                        fav(context, holder.fav, true,horizontalList.get(position).id, holder.progressBar,position);
                } else {
                    LoginSession.plsGoLogin((Activity) context);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return horizontalList.size();
    }

    public  class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView name, price;
        private ImageView fav, img;
        private CardView card;
        private ProgressBar progressBar;

        public MyViewHolder(View v) {
            super(v);
            card = v.findViewById(R.id.card);
            img = v.findViewById(R.id.img);
            name = v.findViewById(R.id.adsname);
            fav = v.findViewById(R.id.fav);
            price = v.findViewById(R.id.adsprice);
            progressBar = v.findViewById(R.id.progress);

        }
    }

    /**
     * Example: isfav true and id 42 build favorites/add/42, requested as BASE_URL plus that path;
     * isfav false builds favorites/remove/42. The progress bar stays visible until one of the two
     * callbacks hides it.
     */
    public void fav(Context context, ImageView img, boolean isfav, int id, ProgressBar progress,int pos) {
        String url;
        if (isfav)
            url = "favorites/add/" + id;
        else
            url = "favorites/remove/" + id;
        progress.setVisibility(View.VISIBLE);
        APIModel.getMethod((Activity) context, url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // APIModel picks the message to show from the status code; the listener given here
                // calls fav again with the same arguments.
                APIModel.handleFailure(context, statusCode, responseString, new APIModel.RefreshTokenListener() {
                    @Override
                    public void onRefresh() {
                        fav(context, img, isfav, id, progress,pos);
                    }
                });
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (isfav) {
                    img.setImageResource(R.drawable.ic_favorite);
                } else {
                    img.setImageResource(R.drawable.ic_fav);

                }
                // The list entry at pos is updated so that the rebinding triggered by
                // notifyDataSetChanged shows the new state instead of the old flag.
                horizontalList.get(pos).is_favorite=isfav;
                notifyDataSetChanged();
                progress.setVisibility(View.GONE);
            }
        });
    }


}
