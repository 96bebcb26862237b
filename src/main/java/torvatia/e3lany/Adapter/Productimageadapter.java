/*
 * Creates one center-cropped ImageView per ViewPager page and loads the picture into it with
 * Picasso. The view itself serves as the page's key object. isViewFromObject compares by identity,
 * which matches because instantiateItem returns the same ImageView it adds. destroyItem removes
 * that view from the container.
 */
package torvatia.e3lany.Adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import torvatia.e3lany.Api.APIModel;

/**
 * Pages of pictures, each loaded from APIModel.image_url + its name.
 */
public class Productimageadapter extends PagerAdapter {
    private Context context;
    private ArrayList<String> images;

    public Productimageadapter(Context context, ArrayList<String> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The ImageView is built in code rather than inflated, so it has no layout params of its
        // own. addView gives it the container's defaults.
        ImageView img = new ImageView(context);
        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Picasso.get().load(APIModel.image_url + images.get(position)).into(img);
        container.addView(img);
        return img;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
