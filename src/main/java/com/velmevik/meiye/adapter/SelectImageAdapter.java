/*
 * Renders the caller's own path list as square ImageViews, followed by one extra add cell. The
 * adapter holds that same list, so the activity appends to it and calls notifyDataSetChanged for
 * the new photo to appear. getItem returns null for the add position, and getView uses that null
 * to choose the cell kind. Every photo is decoded from disk again on each getView, using a
 * power-of-two sample size.
 */
package com.velmevik.meiye.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Grid of picked photos (local file paths) followed by one "add" cell. The add cell opens the
 * system image picker with request code 2; the activity appends the path and notifies.
 */
public class SelectImageAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<String> images;
    /**
     * Cell side in pixels is 80dp times the screen density, so a density of 2.0 gives 160 px.
     */
    private int size;

    public SelectImageAdapter(Activity activity, ArrayList<String> images) {
        this.activity = activity;
        this.images = images;
        size = (int) (80 * activity.getResources().getDisplayMetrics().density);
    }

    @Override
    public int getCount() {
        // The count is one more than the number of paths, so an empty list still shows the add
        // cell.
        return images.size() + 1;
    }

    @Override
    public String getItem(int position) {
        return position < images.size() ? images.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are reused as they are, so both branches below reset the image, the scale
        // type and the listener.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(activity);
            imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
        }
        String path = getItem(position);
        if (path == null) {
            // The last cell is the add button.
            imageView.setImageResource(android.R.drawable.ic_input_add);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            imageView.setOnClickListener(addListener);
        } else {
            imageView.setImageBitmap(decode(path));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Cleared so that a recycled add cell does not keep opening the picker from a photo
            // cell.
            imageView.setOnClickListener(null);
        }
        return imageView;
    }

    /**
     * Decodes the file scaled down by a power of two to about the cell size.
     */
    private Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight, without allocating any pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // The loop doubles the sample while halving once more would still leave both sides at
        // least size. For a 4000x3000 file with size 160: at sample 16 the next halving gives 125,
        // below 160, so the loop stops and the result is about 250x187.
        while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size)
            sample *= 2;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    private View.OnClickListener addListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            // The activity's onActivityResult must match request code 2 to receive the chosen
            // image.
            activity.startActivityForResult(intent, 2);
        }
    };
}
