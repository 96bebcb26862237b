/*
 * Each cell loads the category image with Picasso from APIModel.image_url plus its image name and
 * shows the title. A tap passes the category's id to getsubcatogary on the HomeFragment given to
 * the constructor. That fragment reference is the adapter's only link back to the screen, so it
 * must be the fragment that holds this list.
 */
package torvatia.e3lany.Adapter;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import torvatia.e3lany.Api.APIModel;
import torvatia.e3lany.Fragment.HomeFragment;
import torvatia.e3lany.Models.Home;
import torvatia.e3lany.R;

/** Main categories of the home screen; a tap shows that category's sub categories there. */
public class Mainadapter extends RecyclerView.Adapter<Mainadapter.MyViewHolder> {
    private List<Home.DataBean.MainCategoriesBean> horizontalList;
    HomeFragment homeFragment;

    public Mainadapter(List<Home.DataBean.MainCategoriesBean> horizontalList, HomeFragment homeFragment) {
        this.horizontalList = horizontalList;
        this.homeFragment = homeFragment;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated against the parent with attach set to false, which gives it layout
        // params from the parent. That is why getLayoutParams on the next line is not null. For
        // example, a 1080 px wide screen makes each cell 360 px wide.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dep, parent, false);
        // A row that scrolls sideways: each cell takes a third of the screen width.
        v.getLayoutParams().width = parent.getResources().getDisplayMetrics().widthPixels / 3;
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        Picasso.get().load(APIModel.image_url + horizontalList.get(position).image).into(holder.img);
        holder.name.setText(horizontalList.get(position).title);
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                homeFragment.getsubcatogary(horizontalList.get(position).id);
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
