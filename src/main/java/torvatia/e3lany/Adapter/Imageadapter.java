/*
 * Turns each Base64 string of the list into a bitmap at bind time and shows it in an item_image
 * thumbnail. Decoding runs again on every bind, and nothing is cached between binds.
 */
package torvatia.e3lany.Adapter;

import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

import torvatia.e3lany.R;

/**
 * Thumbnails of the ad's photos, given as Base64 strings.
 */
public class Imageadapter extends RecyclerView.Adapter<Imageadapter.MyViewHolder> {
    private ArrayList<String> images;

    public Imageadapter(ArrayList<String> images) {
        this.images = images;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Base64.DEFAULT accepts line breaks in the text. A string that is not valid Base64 makes
        // decode throw IllegalArgumentException. Bytes that do not form an image make
        // decodeByteArray return null, which leaves the ImageView empty.
        byte[] bytes = Base64.decode(images.get(position), Base64.DEFAULT);
        holder.img.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView img;

        public MyViewHolder(View v) {
            super(v);
            img = v.findViewById(R.id.img);
        }
    }
}
