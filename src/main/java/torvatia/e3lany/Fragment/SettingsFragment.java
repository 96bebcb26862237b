/*
 * Builds the settings screen once and keeps the view for later onCreateView calls. initView binds
 * the widgets, loads the saved switch state and the country flag, and then onclick attaches the
 * listeners. Every toggle of the switch is written straight to preferences. The country row reuses
 * HomeFragment.chooseCountry and redraws the flag through showcountry when that call returns.
 */
package torvatia.e3lany.Fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.squareup.picasso.Picasso;

import torvatia.e3lany.Helper.Gdata;
import torvatia.e3lany.R;

/**
 * The notifications switch (boolean "not" in the "not" preferences, read by
 * MyFirebaseMessagingService) and the country, chosen as on the home screen's first run.
 */
public class SettingsFragment extends Fragment {
    View view;
    private Switch not;
    private LinearLayout country;
    private ImageView imgcountry;
    SharedPreferences notshared;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Because the view is cached, a returning fragment reuses it and the listeners are not
        // attached twice. initView must run before onclick, because the listeners use the fields
        // that initView sets.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_settings, container, false);
            initView();
            onclick();
        }
        return view;
    }

    private void initView() {
        not = view.findViewById(R.id.not);
        country = view.findViewById(R.id.country);
        imgcountry = view.findViewById(R.id.imgcountry);
        notshared = getActivity().getSharedPreferences("not", Context.MODE_PRIVATE);
        // When nothing is saved yet this defaults to true, so notifications start switched on.
        // This runs before onclick sets the listener, so loading the value does not write it back.
        not.setChecked(notshared.getBoolean("not", true));
        showcountry();
    }

    void showcountry() {
        // Gdata.Country_img is read at call time, so calling this again after a country change
        // loads the new flag.
        Picasso.get().load("http://media.example/storage/" + Gdata.Country_img).into(imgcountry);
    }

    private void onclick() {
        not.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // apply saves in the background, and each change overwrites the previous value.
                notshared.edit().putBoolean("not", isChecked).apply();
            }
        });
        // Screens that load products read Gdata.Country_id when they ask, so the next list
        // opened uses the new country.
        country.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeFragment.chooseCountry(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        // Reloads the flag from Gdata.Country_img once chooseCountry calls back.
                        showcountry();
                    }
                });
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the header each time the screen becomes visible, not only when the view is first
        // built.
        AboutusFragment.header(this, R.string.settings);
    }
}
