/*
 * Shows the saved pictures as a three-column grid of small thumbnails and reloads the list each
 * time the fragment starts or the user pulls to refresh. load rebuilds the pictures list from the
 * directory listing, and the base class is then told to redraw the grid. Each cell decodes its
 * file in two passes so that only a reduced bitmap is held in memory. A tap passes the picture's
 * URI straight into the hosting PictureActivity's onActivityResult, so no picker activity is
 * started.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.selravio.launcher.R;
import app.selravio.launcher.widgetdiy.PictureActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The pictures saved by the DIY theme maker (AppConstants.saveWallpaperDir). Tapping one hands it
 * to the activity as a picked picture (request 1 of PictureActivity: crop, colour, assort).
 */
public class DiyGalleryFragment extends RecyclerListFragment {

    /**
     * One file URI per directory entry, in listing order; a grid position indexes this list
     * directly.
     */
    private List<Uri> pictures = new ArrayList<>();

    public static DiyGalleryFragment newInstance() {
        return new DiyGalleryFragment();
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new GridLayoutManager(getContext(), 3);
    }

    @Override
    public void onStart() {
        super.onStart();
        load();
    }

    @Override
    public void onRefresh() {
        load();
        // load runs synchronously, so the spinner can be stopped as soon as it returns.
        refreshLayout.setRefreshing(false);
    }

    /**
     * The host must be a PictureActivity, or the cast throws; the call imitates a picker returning
     * RESULT_OK for request 1.
     */
    @Override
    protected void onItemClick(RecyclerView parent, View view, int position, long id) {
        ((PictureActivity) getActivity()).onActivityResult(1, Activity.RESULT_OK, new Intent().setData(pictures.get(position)));
    }

    @Override
    protected int getItemCount2() {
        return pictures.size();
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_pic_template, parent, false)) {
        };
    }

    @Override
    protected void bindViewHolder(RecyclerView.ViewHolder holder, int position) {
        String path = pictures.get(position).getPath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This pass decodes no pixels and only fills outHeight and outWidth.
        BitmapFactory.decodeFile(path, options);
        // thumbnails about 150 px high
        options.inSampleSize = Math.max(1, options.outHeight / 150);
        // For example, a 1200 px high file gives 1200 / 150 = 8, so it decodes at about 150 px
        // high; a file under 150 px high, or one that fails to decode, gives a sample size of 1.
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        ((ImageView) holder.itemView).setImageBitmap(bitmap);
    }

    private void load() {
        pictures.clear();
        // listFiles gives null when the directory is missing or cannot be read, and the grid is
        // then empty; the order of the files is whatever the file system returns.
        File[] files = new File(AppConstants.saveWallpaperDir).listFiles();
        if (files != null) {
            for (File file : files) {
                pictures.add(Uri.fromFile(file));
            }
        }
        refreshList();
    }
}
