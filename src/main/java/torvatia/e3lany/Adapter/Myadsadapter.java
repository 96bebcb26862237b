/*
 * Binds the user's products into item_myads cells and wires three listeners per cell. The card
 * opens DetailsproductActivity with id and name, edit passes only the id, and delete calls the
 * private delete with that cell's progress bar. delete calls APIModel.deleteMethod with the path
 * products/<id>. On success it shows the reply's message as a toast, drops the product from the
 * list and refreshes the grid. On failure APIModel.handleFailure gets a listener whose onRefresh
 * reruns the same delete.
 */
package torvatia.e3lany.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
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

import org.json.JSONException;
import org.json.JSONObject;

import torvatia.e3lany.Activity.DetailsproductActivity;
import torvatia.e3lany.Activity.EditproductActivity;
import torvatia.e3lany.Api.APIModel;
import torvatia.e3lany.Helper.Dialogs;
import torvatia.e3lany.Models.Myads;
import torvatia.e3lany.R;

/**
 * The user's own ads: a tap opens the ad, edit opens EditproductActivity with its id, delete
 * removes it at the server and from the grid.
 */
public class Myadsadapter extends RecyclerView.Adapter<Myadsadapter.MyViewHolder> {
    private List<Myads.DataBean.ProductsBean> horizontalList;
    /**
     * Set from the parent in onCreateViewHolder. delete casts it to Activity, so the parent's
     * context must be an Activity or the cast throws ClassCastException.
     */
    Context context;

    public Myadsadapter(List<Myads.DataBean.ProductsBean> horizontalList) {
        this.horizontalList = horizontalList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_myads, parent, false);
        context = parent.getContext();
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // The listeners capture the product object rather than the position. A delete therefore
        // removes this exact product from the list, even after earlier removals have shifted
        // positions.
        final Myads.DataBean.ProductsBean product = horizontalList.get(position);
        if (product.images.size() > 0)
            Picasso.get().load(APIModel.image_url + product.images.get(0)).into(holder.img);
        holder.name.setText(product.title);
        holder.price.setText(product.price + " ");
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, DetailsproductActivity.class);
                i.putExtra("id", product.id);
                i.putExtra("name", product.title);
                context.startActivity(i);
            }
        });
        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, EditproductActivity.class);
                i.putExtra("id", product.id);
                context.startActivity(i);
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delete(product, holder.progressBar);
            }
        });
    }

    /**
     * The progress bar belongs to the tapped cell. It is passed along so that a retry started from
     * onRefresh shows and hides the same bar.
     */
    private void delete(final Myads.DataBean.ProductsBean product, final ProgressBar progress) {
        progress.setVisibility(View.VISIBLE);
        APIModel.deleteMethod((Activity) context, "products/" + product.id, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                APIModel.handleFailure(context, statusCode, responseString, new APIModel.RefreshTokenListener() {
                    @Override
                    public void onRefresh() {
                        delete(product, progress);
                    }
                });
                // The bar is hidden once handleFailure returns. A delete later started from
                // onRefresh shows it again on its own.
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    // If the body has no message string or is not JSON, only the stack trace is
                    // printed. The removal below still runs because it sits outside the try.
                    Dialogs.showToast(new JSONObject(responseString).getString("message"), context);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // remove(Object) drops the first element equal to the product.
                // notifyDataSetChanged then rebinds every cell instead of animating a single
                // removal.
                horizontalList.remove(product);
                notifyDataSetChanged();
                progress.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public int getItemCount() {
        return horizontalList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView name, price, edit, delete;
        private ImageView img;
        private CardView card;
        private ProgressBar progressBar;

        public MyViewHolder(View v) {
            super(v);
            card = v.findViewById(R.id.card);
            img = v.findViewById(R.id.img);
            name = v.findViewById(R.id.adsname);
            price = v.findViewById(R.id.adsprice);
            edit = v.findViewById(R.id.edit);
            delete = v.findViewById(R.id.delete);
            progressBar = v.findViewById(R.id.progress);
        }
    }
}
