/*
 * Shows installed icon packs, given as package names, in a bucketed grid inside
 * InstalledThemeActivity. Each cell shows the app label, a preview loaded through Volley's
 * NetworkImageView, a marker for the current pack, and apply and uninstall buttons. Button actions
 * go to an OnIconPackListener. The activity's delete toggle decides whether the main button
 * applies or uninstalls a pack, and the current pack and listener are set from outside after
 * construction.
 */
package app.selravio.launcher.theme.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.selravio.launcher.R;
import app.selravio.launcher.theme.apk.BucketListAdapter;
import app.selravio.launcher.theme.request.URLBuilder;
import app.selravio.launcher.theme.request.VolleyRequestQueue;
import app.selravio.launcher.theme.ui.InstalledThemeActivity;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import unnamed.BitmapUtils;
import unnamed.PackageUtils;

public class InstalledIconpackAdapter extends BucketListAdapter<String> {

    private InstalledThemeActivity mActivity;
    private LayoutInflater mInflater;
    private ImageLoader mImageLoader;
    /**
     * This is the same list object passed to the constructor and to the base class, not a copy.
     * Rows read package names from it by position.
     */
    private List<String> mIconpackPkgList;
    private OnIconPackListener mIconPackListener;
    private String mCurrentIconpack;

    public InstalledIconpackAdapter(Activity activity, List<String> data, Integer bukSize) {
        super(activity, data, bukSize);
        // The activity must be an InstalledThemeActivity; any other Activity makes this cast throw
        // ClassCastException.
        mActivity = (InstalledThemeActivity) activity;
        mInflater = LayoutInflater.from(activity);
        mImageLoader = new ImageLoader(VolleyRequestQueue.getIns(activity).getImagesIconRequestQueue(),
                BitmapUtils.getBitmapCache());
        mIconpackPkgList = data;
    }

    @Override
    protected View getBucketElement(final int position, String obj, View convertView) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_theme_install_iconpack, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The marker shows only when a current pack is set and equals this row's package. An empty
        // or null current pack hides it on every row.
        if (!TextUtils.isEmpty(mCurrentIconpack)
                && mCurrentIconpack.equals(mIconpackPkgList.get(position))) {
            viewHolder.imgSelected.setVisibility(View.VISIBLE);
        } else {
            viewHolder.imgSelected.setVisibility(View.GONE);
        }
        // Name and preview are set only when the package has a non-empty label; otherwise a reused
        // cell keeps what it showed before. For "com.example.pack" the preview URL is the image
        // prefix for id 201 followed by "com.example.pack.png".
        if (!TextUtils.isEmpty(PackageUtils.getAppLabel(mIconpackPkgList.get(position)))) {
            viewHolder.tvName.setText(PackageUtils.getAppLabel(mIconpackPkgList.get(position)));
            viewHolder.imgPreview.setImageUrl(URLBuilder.buildImgURL(201)
                    + mIconpackPkgList.get(position) + ".png", mImageLoader);
        }

        viewHolder.imgPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIconPackListener.onApplyClick(mIconpackPkgList.get(position));
            }
        });
        // The delete toggle is read here for the label and again inside the click handler. After
        // the toggle changes, the grid must be redrawn for labels and actions to match.
        if (mActivity.mImgDeleteView.isSelected()) {
            viewHolder.btnApply.setText(R.string.btn_delete);
        } else {
            viewHolder.btnApply.setText(R.string.btn_apply);
        }
        viewHolder.btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActivity.mImgDeleteView.isSelected()) {
                    mIconPackListener.onUninstallClick(mIconpackPkgList.get(position));
                } else {
                    mIconPackListener.onApplyClick(mIconpackPkgList.get(position));
                }
            }
        });
        // The uninstall button always uninstalls, whatever the delete toggle says.
        viewHolder.btnUninstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIconPackListener.onUninstallClick(mIconpackPkgList.get(position));
            }
        });

        return convertView;
    }

    /**
     * Only stores the value; the marker changes once rows are bound again, e.g. after
     * notifyDataSetChanged.
     */
    public void setCurrentIconpack(String currentIconpack) {
        mCurrentIconpack = currentIconpack;
    }

    /**
     * The click handlers call this listener without a null check, so it must be set before any
     * cell can be clicked.
     */
    public void setOnIconPackListener(OnIconPackListener listener) {
        mIconPackListener = listener;
    }

    /**
     * Both methods receive the package name of the clicked row.
     */
    public interface OnIconPackListener {
        public void onApplyClick(String type);

        public void onUninstallClick(String type);
    }

    static class ViewHolder {
        private NetworkImageView imgPreview;
        private ImageView imgSelected;
        private TextView tvName;
        private Button btnApply;
        private Button btnUninstall;

        ViewHolder(View v) {
            imgPreview = (NetworkImageView) v.findViewById(R.id.img_preview);
            imgSelected = (ImageView) v.findViewById(R.id.img_selected);
            tvName = (TextView) v.findViewById(R.id.tv_name);
            btnUninstall = (Button) v.findViewById(R.id.btn_uninstall);
            btnApply = (Button) v.findViewById(R.id.btn_apply);
        }

    }
}
