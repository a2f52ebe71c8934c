/*
 * Shows saved DIY themes as a two-column grid of wallpaper and preview thumbnails, and opens the
 * apply screen for a tapped theme. Each time the fragment starts, loadThemes rescans the theme
 * root, keeps only qualifying theme folders, sorts them newest first into themeDirs and refreshes
 * the list. The count, binding and click callbacks all index that same array. The service
 * connection bound in onActivityCreated supplies the session id used to mark the applied theme,
 * and onBindSuccess refreshes again once it is available.
 */
package app.selravio.launcher.widgetdiy;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import app.selravio.launcher.R;
import app.selravio.launcher.theme.service.ServiceConnector;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.DiyThemeInfo;
import unnamed.FileCacheUtils;
import unnamed.FileUtils;
import com.squareup.picasso.Picasso;
import unnamed.RecyclerListFragment;

public class HistoryFragment extends RecyclerListFragment implements View.OnClickListener, ServiceConnector.BindCallback {

    protected Button       diyButton;
    protected View         emptyView;
    /**
     * Sorted theme folders and the only source for the adapter callbacks; null until the first
     * scan or when the root can't be listed.
     */
    private   File[]       themeDirs;
    private   ServiceConnector serviceConnector;

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        return new GridLayoutManager(getContext(), 2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_history, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Looked up here because loadThemes, run from onStart after the view exists, toggles it.
        emptyView = view.findViewById(R.id.lyt_empty);
        diyButton = (Button) view.findViewById(R.id.btn_empty_diy);
        diyButton.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        serviceConnector = ServiceConnector.getIns(getActivity());
        // Binding is asynchronous, so rows bound before onBindSuccess show no applied marker until
        // the refresh it triggers.
        serviceConnector.bind(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        loadThemes();
    }

    @Override
    public void onBindSuccess() {
        refreshList();
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.btn_empty_diy:
                Intent intent = new Intent(getActivity(), PictureActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onItemClick(RecyclerView parent, View v, int position, long id) {
        // Rebuilds the theme description from the folder itself: its name becomes the theme id,
        // wallpaper.jpg the wallpaper, and every file whose name starts with "preview" a preview,
        // as file URIs serialized to JSON for the apply activity.
        File   dir       = themeDirs[position];
        DiyThemeInfo info = new DiyThemeInfo();
        info.theme = dir.getName();
        info.wallpaper = Uri.fromFile(new File(dir, "wallpaper.jpg")).toString();

        File[] previewFiles = dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.startsWith("preview");
            }
        });
        info.previews = new String[previewFiles.length];
        for (int i = 0; i < previewFiles.length; i++) {
            info.previews[i] = Uri.fromFile(previewFiles[i]).toString();
        }

        DiyThemeApplyActivity.start(getActivity(), DiyThemeInfo.toJson(info), 5);
    }

    @Override
    public int getItemCount2() {
        return themeDirs == null ? 0 : themeDirs.length;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return new ThemeViewHolder(inflater.inflate(R.layout.item_history, parent, false));
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder_, int position) {
        ThemeViewHolder holder = (ThemeViewHolder) holder_;
        File            dir    = themeDirs[position];

        File wallpaperFile = new File(dir, "wallpaper.jpg");
        Picasso.with(getActivity())
                .load(wallpaperFile)
                .into(holder.pictureView);

        // Candidates are passed in order, so a jpg preview is offered ahead of the jpeg, png and
        // webp forms.
        File preview = FileUtils.firstExisting(new File[]{
                new File(dir, "preview0.jpg"),
                new File(dir, "preview0.jpeg"),
                new File(dir, "preview0.png"),
                new File(dir, "preview0.webp")
        });
        Picasso.with(getActivity())
                .load(preview)
                .into(holder.assortView);

        // Stays null when the service isn't bound yet or the remote call fails; TextUtils.equals
        // against a null id is false, so the marker is hidden.
        String appliedTheme = null;
        try {
            if (serviceConnector.getService() != null) {
                appliedTheme = serviceConnector.getService().getSessionId();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        holder.appliedView.setVisibility(TextUtils.equals(dir.getName(), appliedTheme) ? View.VISIBLE : View.GONE);
    }

    private void loadThemes() {
        // A folder qualifies only if its name starts with "diy_" and it lists at least three
        // entries; folders that can't be listed give null and are skipped.
        themeDirs = new File(FileCacheUtils.getInternalThemeRoot()).listFiles(new FileFilter() {
            @Override
            public boolean accept(File dir) {
                if (!dir.getName().startsWith("diy_")) {
                    return false;
                }
                File[] entries = dir.listFiles();
                return entries != null && entries.length >= 3;
            }
        });

        if (themeDirs != null) {
            Arrays.sort(themeDirs, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareFiles((File) o1, (File) o2);
                }

                /**
                 * 根据文件的最后修改时间或文件名末尾的时间戳排序，由后向前
                 */
                public int compareFiles(File o1, File o2) {
                    // Only a run of ten or more digits at the very end of the name counts as a
                    // timestamp.
                    Pattern p  = Pattern.compile("(\\d{10,})$");
                    Matcher m1 = p.matcher(o1.getName());
                    Matcher m2 = p.matcher(o2.getName());

                    double result;
                    // Both names must carry a timestamp; if either lacks one, both are ordered by
                    // last-modified time instead, so mixed folders use modification times.
                    if (m1.find() && m2.find()) {
                        // 使用设置为文件名的时间戳进行排序
                        result = Math.signum(Long.parseLong(m1.group(1)) - Long.parseLong(m2.group(1)));
                    } else {
                        // 文件名没有设置时间戳可利用，就使用文件的最后修改时间进行排序
                        result = Math.signum(o1.lastModified() - o2.lastModified());
                    }

                    // 逆序
                    return (int) -result;
                }
            });
        }

        // Refreshed before the empty check so the grid and the empty view reflect the same scan.
        refreshList();

        // 更新视图状态
        emptyView.setVisibility(themeDirs == null || themeDirs.length <= 0 ? View.VISIBLE : View.GONE);
    }


    class ThemeViewHolder extends RecyclerView.ViewHolder {
        final ImageView pictureView;
        final ImageView assortView;
        final ImageView appliedView;

        public ThemeViewHolder(View itemView) {
            super(itemView);
            pictureView = (ImageView) itemView.findViewById(R.id.img_picture);
            assortView = (ImageView) itemView.findViewById(R.id.img_assort);
            appliedView = (ImageView) itemView.findViewById(R.id.img_applied);
        }
    }

    @Override
    public boolean isRefreshEnabled() {
        return false;
    }
}
