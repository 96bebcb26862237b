package torvatia.e3lany.Fragment;

import torvatia.e3lany.Activity.HomeActivity;
import torvatia.e3lany.Models.About;
import torvatia.e3lany.R;

/**
 * The terms: the "usage" entry of the same about endpoint, on the about screen's layout.
 */
public class ShorotFragment extends AboutusFragment {

    @Override
    void show(About.DataBean data) {
        title.setText(data.usage.title);
        description.setText(data.usage.description);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((HomeActivity) getActivity()).title.setText(getString(R.string.info_terms));
    }
}
