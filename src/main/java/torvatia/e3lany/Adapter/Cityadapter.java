/*
 * Supplies a list-style view with the cities of a country from a Country response, one row each,
 * showing the city title in the custom_service row layout. Rows handed back for reuse are refilled
 * rather than inflated again.
 */
package torvatia.e3lany.Adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import torvatia.e3lany.Models.Country;
import torvatia.e3lany.R;

public class Cityadapter extends BaseAdapter {
    private Activity activity;
    private List<Country.DataBean.CountriesBean.CitiesBean> items;

    public Cityadapter(Activity activity, List<Country.DataBean.CountriesBean.CitiesBean> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int location) {
        return items.get(location);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0. The city object itself is reached through getItem with
        // the row's position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = activity.getLayoutInflater().inflate(R.layout.custom_service, null);
        TextView name = convertView.findViewById(R.id.name);
        name.setText(items.get(position).title);
        return convertView;
    }
}
