/*
 * Lets the user style the floating toolkit button's image: pick a network icon or a cropped
 * gallery photo, and set its size and opacity with two seek bars, previewed live on
 * pointImageView. onCreate prepares the crop files, reads the saved path, scale and alpha from
 * CommonPrefs, starts the icon list request and then sets the content view, which runs
 * onContentChanged to bind the views from those values. Grid position 0 starts a gallery pick
 * whose result goes to a crop activity; a successful crop is copied into private storage and
 * becomes the selection. The OK button saves all three values and pushes the image to the toolkit
 * button.
 */
package app.selravio.launcher.pullring;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.selravio.launcher.LauncherApp;
import app.selravio.launcher.R;
import app.selravio.launcher.pullring.view.PointImageView;
import app.selravio.launcher.theme.request.URLBuilder;
import app.selravio.launcher.theme.request.VolleyRequestQueue;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConstants;
import unnamed.Analytics;
import unnamed.BitmapUtils;
import unnamed.CommonPrefs;
import unnamed.FileUtils;
import unnamed.FloatingToolkitButton;
import unnamed.Logger;
import unnamed.UrlBuilder;

public class DiyPointImageActivity extends Activity
        implements View.OnClickListener, AdapterView.OnItemClickListener, SeekBar.OnSeekBarChangeListener {

    private static final String logTag = "DiyPointImageActivity";

    private TextView sizeText;
    private TextView alphaText;
    private ImageView backButton;
    private ImageView okButton;
    private GridView iconGrid;
    private SeekBar sizeSeekBar;
    private SeekBar alphaSeekBar;
    private PointImageView pointImageView;

    private float sizeValue;
    private float alphaValue;
    private List<String> iconUrls;
    private String selectedIcon;
    private ImageLoader imageLoader;
    private FloatingToolkitButton toolkitButton;
    private IconAdapter iconAdapter;

    /**
     * Crop output target under the launcher data directory; iconUri points here and is passed to
     * the crop intent.
     */
    private File iconFile;
    /**
     * Copy of iconFile in the app's private files directory; its file URI becomes selectedIcon
     * after a successful crop.
     */
    private File cachedIconFile;
    private Uri iconUri;
    private Uri pickedUri;
    private Uri galleryUri;
    /**
     * Set only after a successful crop in this activity instance; onClick checks it before
     * allowing the preview to be cropped again.
     */
    private boolean cropped;
    private boolean displayImage = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageLoader = new ImageLoader(VolleyRequestQueue.getIns(this).getImagesIconRequestQueue(), BitmapUtils.getBitmapCache());
        toolkitButton = FloatingToolkitButton.getInstance();

        cachedIconFile = new File(this.getFilesDir(), "icon.png");
        iconFile = new File(AppConstants.launcherDataDir, "icon.png");
        // Created up front so an existing file stands behind iconUri when the crop runs; a failure
        // here is only logged.
        if (!iconFile.exists()) {
            try {
                iconFile.createNewFile();
            } catch (IOException e) {
                Logger.logError(logTag, e.getMessage(), e);
            }
        }

        iconUri = Uri.fromFile(iconFile);

        iconUrls = new ArrayList<>();
        // Placeholder at index 0 that the grid shows as the add button; network icons are appended
        // after it, so grid positions match list indexes.
        iconUrls.add("add");

        selectedIcon = CommonPrefs.getToolKitImagePath(this);
        sizeValue = CommonPrefs.getToolKitImageScale(this);
        alphaValue = CommonPrefs.getToolKitImageAlpha(this);

        // Started before setContentView; parseIcons checks iconAdapter for null because the
        // adapter is made only in onContentChanged.
        loadNetworkIcons();
        // setContentView calls onContentChanged, which reads sizeValue, alphaValue and
        // selectedIcon, so they must be loaded above first.
        setContentView(R.layout.activity_diy_point_image);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        backButton = (ImageView) findViewById(R.id.img_back);
        okButton = (ImageView) findViewById(R.id.img_ok);
        pointImageView = (PointImageView) findViewById(R.id.img_point);
        sizeSeekBar = (SeekBar) findViewById(R.id.skb_size);
        alphaSeekBar = (SeekBar) findViewById(R.id.skb_alpha);
        sizeText = (TextView) findViewById(R.id.tv_size);
        alphaText = (TextView) findViewById(R.id.tv_alpha);
        iconGrid = (GridView) findViewById(R.id.grd_icon);

        backButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        pointImageView.setOnClickListener(this);
        sizeSeekBar.setOnSeekBarChangeListener(this);
        alphaSeekBar.setOnSeekBarChangeListener(this);
        iconGrid.setOnItemClickListener(this);

        iconAdapter = new IconAdapter();
        iconGrid.setAdapter(iconAdapter);

        // The seek bars start at 40% size and 20% alpha
        sizeSeekBar.setProgress((int) (sizeValue * 100 - 40));
        // Inverse of the mapping in onProgressChanged: a saved alpha of 0.5 gives progress 30, and
        // a saved scale of 1.0 gives size progress 60.
        alphaSeekBar.setProgress((int) (alphaValue * 100 - 20));
        sizeText.setText(getString(R.string.activity_diy_toolkit_seekbar_text, (int) (sizeValue * 100)));
        alphaText.setText(getString(R.string.activity_diy_toolkit_seekbar_text, (int) (alphaValue * 100)));


        // No saved image: the view's default is restored and whatever tag resetImage leaves on it
        // becomes the selection.
        if (selectedIcon.isEmpty()) {
            pointImageView.resetImage();
            selectedIcon = (String) pointImageView.getTag();
        } else {
            // Saved values starting with http are network icons; anything else is treated as a
            // local image URI string and is also kept in pickedUri.
            if (selectedIcon.startsWith("http")) {
                pointImageView.setTag(selectedIcon);
                pointImageView.loadImage(selectedIcon);
            } else {
                pickedUri = Uri.parse(selectedIcon);
                pointImageView.setImageFromUri(this, selectedIcon);
            }
        }
        // Size and opacity are applied as view scale and alpha, not by resizing the bitmap.
        pointImageView.setScaleX(sizeValue);
        pointImageView.setScaleY(sizeValue);
        pointImageView.setAlpha(alphaValue);

        pointImageView.invalidate();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back: {
                finish();
                break;
            }
            case R.id.img_ok: {
                // The target size is the preview's laid-out size times the scale, e.g. a 120 px
                // wide view at scale 0.5 gives 60 px.
                toolkitButton.updateImage(pointImageView.getDrawable(),
                        alphaValue, (int) (pointImageView.getWidth() * sizeValue),
                        (int) (pointImageView.getHeight() * sizeValue));
                CommonPrefs.setToolKitImagePath(this, selectedIcon);
                CommonPrefs.setToolKitImageScale(this, sizeValue);
                CommonPrefs.setToolKitImageAlpha(this, alphaValue);

                if (!TextUtils.isEmpty(selectedIcon)) {
                    // The event label is the substring from the first slash onward, so for a URL
                    // it starts with the two slashes after the scheme.
                    String iconPrefix = selectedIcon.substring(selectedIcon.indexOf("/"));
                    Analytics.sendEvent("act_toolkit_diy_determine", iconPrefix, false);
                }
                finish();
                break;
            }
            case R.id.img_point: {
                // Cropping again is offered only for a local image cropped during this activity's
                // life; it crops pickedUri, which by then holds the gallery URI.
                if (!selectedIcon.startsWith("http") && cropped) {
                    displayImage = false;
                    cropImage(pickedUri);
                }
                break;
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            if (seekBar == sizeSeekBar) {
                // Progress is an offset above 40 percent, e.g. progress 60 gives size 100 and
                // sizeValue 1.0; only user changes are applied, so the setProgress calls in
                // onContentChanged do not rewrite the values.
                int size = progress + 40;
                sizeValue = size / 100f;
                pointImageView.setScaleX(sizeValue);
                pointImageView.setScaleY(sizeValue);
                pointImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                pointImageView.invalidate();
                sizeText.setText(getString(R.string.activity_diy_toolkit_seekbar_text,
                        size));
            } else if (seekBar == alphaSeekBar) {
                // Alpha works the same way above 20 percent, e.g. progress 30 gives alpha 50 and
                // alphaValue 0.5.
                int alpha = progress + 20;
                alphaValue = alpha / 100f;
                pointImageView.setAlpha(alphaValue);
                alphaText.setText(getString(R.string.activity_diy_toolkit_seekbar_text,
                        alpha));
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the add placeholder; the picked image arrives in onActivityResult with
        // request code 1.
        if (position == 0) {
            Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(
                    i, 1);
            displayImage = false;
            Analytics.sendScreen("act_toolkit_diy_local_click", false);
        } else {
            String iconUrl = iconUrls.get(position);
            pointImageView.setTag(iconUrl);
            pointImageView.loadImage(iconUrl);
            // selectedIcon is updated before notifyDataSetChanged so that getView moves the
            // selection mark to this cell.
            selectedIcon = iconUrl;
            iconAdapter.notifyDataSetChanged();

            if (!TextUtils.isEmpty(selectedIcon)) {
                String iconPrefix = selectedIcon.substring(selectedIcon.indexOf("/"));
                Analytics.sendEvent("act_toolkit_diy_network_icon_item_click", iconPrefix, false);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results without an Intent are ignored entirely, whatever the request or result code.
        if (data == null) return;
        // Gallery pick result: the result code is not checked, only that a URI came back, and that
        // URI is then sent to cropping.
        if (requestCode == 1) {
            if (data.getData() != null) {
                galleryUri = data.getData();
                cropImage(galleryUri);
            }
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            // Crop success: the file behind iconUri is copied into private storage; if the copy
            // fails, cropped and pickedUri stay updated but the selection and preview do not
            // change.
            cropped = true;
            pickedUri = galleryUri;
            try {
                FileUtils.prepareFile(cachedIconFile);
                FileUtils.copyFile(iconFile, cachedIconFile);
            } catch (IOException e) {
                Logger.logError(logTag, e.getMessage(), e);
                return;
            }

            // The preview and the saved path use the private copy's file URI, not iconUri.
            selectedIcon = Uri.fromFile(cachedIconFile).toString();
            pointImageView.setImageFromUri(this, selectedIcon);
            displayImage = true;
            // Refreshes the grid so that no network icon keeps a selection mark, since
            // selectedIcon is now a file URI.
            iconAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private void cropImage(Uri mImageCaptureUri) {

        // Asks a crop activity for a 600 × 600, 1:1 JPEG written to iconUri rather than returned
        // as data; the result comes back with request code 2.
        Intent i = new Intent("com.android.camera.action.CROP");
        i.setDataAndType(mImageCaptureUri, "image/*");
        i.putExtra("crop", "true");
        i.putExtra("aspectX", 1);
        i.putExtra("aspectY", 1);
        i.putExtra("outputX", 600);
        i.putExtra("outputY", 600);
        i.putExtra("return-data", false);
        i.putExtra("output", iconUri);
        i.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        i.putExtra("noFaceDetection", true);
        startActivityForResult(i, 2);
    }

    private void loadNetworkIcons() {
        String url = URLBuilder.buildURL(601) + UrlBuilder.getCommonQuery(this);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                JSONObject json = (JSONObject) response;
                parseIcons(json);
            }
            public void parseIcons(JSONObject json) {
                try {
                    JSONArray dataArray = json.getJSONArray("data");
                    // Each string in the data array is appended after the placeholder; a JSON
                    // error stops parsing at that entry, keeping the ones already added.
                    for (int i = 0; i < dataArray.length(); i++) {
                        String icon = (String) dataArray.get(i);
                        iconUrls.add(icon);
                    }
                    if (iconAdapter != null) {
                        iconAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    Logger.logError(logTag, e.getMessage(), e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request is only logged, leaving the grid with just the add cell.
                Logger.logVerbose(logTag, error.getMessage());
            }
        });
        LauncherApp.getRequestQueue().add(request);
    }

    class IconAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return iconUrls.size();
        }

        @Override
        public Object getItem(int position) {
            return iconUrls.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View rootView;
            if (convertView == null) {
                holder = new ViewHolder();
                rootView = getLayoutInflater().inflate(R.layout.item_tool_kit_icon_grid, null);
                holder.addButton = (LinearLayout) rootView.findViewById(R.id.img_add);
                holder.iconImage = (NetworkImageView) rootView.findViewById(R.id.img_icon);
                holder.selectedMark = (ImageView) rootView.findViewById(R.id.img_select);
                rootView.setTag(holder);
            } else {
                rootView = convertView;
                holder = (ViewHolder) rootView.getTag();
            }
            // Recycled cells keep their holder in the tag, so every visibility is set again here
            // because the cell may have shown another position before.
            if(position == 0) {
                holder.addButton.setVisibility(View.VISIBLE);
                holder.iconImage.setVisibility(View.GONE);
                holder.selectedMark.setVisibility(View.GONE);
            } else {
                holder.addButton.setVisibility(View.GONE);
                holder.iconImage.setVisibility(View.VISIBLE);
                holder.iconImage.setImageUrl(iconUrls.get(position), imageLoader);

                // TextUtils.equals treats two nulls as equal and avoids calling a method on a null
                // selectedIcon.
                if (TextUtils.equals(iconUrls.get(position), selectedIcon)) {
                    holder.selectedMark.setVisibility(View.VISIBLE);
                } else {
                    holder.selectedMark.setVisibility(View.GONE);
                }
            }

            return rootView;
        }

        class ViewHolder {
            private  LinearLayout addButton;
            private NetworkImageView iconImage;
            private ImageView selectedMark;
        }
    }
}
