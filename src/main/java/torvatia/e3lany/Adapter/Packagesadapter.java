/*
 * Binds each package into item_package by filling six TextViews. The title goes in unformatted.
 * The other five come from the string resources bundle_price, bundle_days, bundle_normal,
 * bundle_featured and bundle_pinned, each given the matching package field as its single format
 * argument.
 */
package torvatia.e3lany.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import torvatia.e3lany.Models.Package;
import torvatia.e3lany.R;

/** Packages for boosting ads: title, price, days and the normal, featured and pinned ad counts. */
public class Packagesadapter extends RecyclerView.Adapter<Packagesadapter.MyViewHolder> {
    private List<Package.DataBean.PackagesBean> horizontalList;
    /**
     * Taken from the parent when a holder is created. onBindViewHolder needs it for getString,
     * which works because RecyclerView creates a holder before binding it.
     */
    Context context;

    public Packagesadapter(List<Package.DataBean.PackagesBean> horizontalList) {
        this.horizontalList = horizontalList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_package, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Package.DataBean.PackagesBean p = horizontalList.get(position);
        holder.name.setText(p.title);
        // getString with arguments runs String.format over the resource text. Each of these
        // resources therefore needs one placeholder that fits its field's type, such as %s or %d.
        holder.price.setText(context.getString(R.string.bundle_price, p.price));
        holder.days.setText(context.getString(R.string.bundle_days, p.days));
        holder.normal.setText(context.getString(R.string.bundle_normal, p.normal));
        holder.featured.setText(context.getString(R.string.bundle_featured, p.featured));
        holder.pinned.setText(context.getString(R.string.bundle_pinned, p.pinned));
    }

    @Override
    public int getItemCount() {
        return horizontalList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView name, price, days, normal, featured, pinned;

        public MyViewHolder(View v) {
            super(v);
            name = v.findViewById(R.id.name);
            price = v.findViewById(R.id.price);
            days = v.findViewById(R.id.days);
            normal = v.findViewById(R.id.normal);
            featured = v.findViewById(R.id.featured);
            pinned = v.findViewById(R.id.pinned);
        }
    }
}
