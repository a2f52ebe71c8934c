/*
 * Lists DIY widget names in a two-column grid: the four bundled asset names first, then the names
 * of folders that hold a widget.xml, from the internal widget directory and then the theme root.
 * The list is built once, in onCreate. Each row asks the DIY widget service for its preview when
 * bound, and the whole list is drawn again once the connector reports the service ready. Tapping a
 * row hands that name to the WidgetActivity.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.selravio.launcher.R;
import app.selravio.launcher.widgetdiy.WidgetActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The DIY widgets on this device: the bundled ones (assets widget/default, widget/default_1..3)
 * and the widget folders in the widget directory and the theme root, each previewed by the DIY
 * widget service. Tapping one gives it to the widget being configured.
 */
public class LocalWidgetsFragment extends RecyclerListFragment implements DiyWidgetConnector.ConnectCallback {

    /**
     * These are listed under their assets: names, the same strings given to getPreview and
     * finishWithWidget.
     */
    static final String[] BUNDLED = {"assets:widget/default", "assets:widget/default_1",
            "assets:widget/default_2", "assets:widget/default_3"};

    private List<String> widgets = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        load();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // the previews come from the service: the list is drawn again once it is bound
        DiyWidgetConnector.getInstance(getActivity()).runWhenConnected(this);
    }

    @Override
    public void onReady() {
        refreshList();
    }

    /**
     * There is no pull-to-refresh, because the list is only built in onCreate.
     */
    @Override
    protected boolean isRefreshEnabled() {
        return false;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new GridLayoutManager(getContext(), 2);
    }

    @Override
    protected void onItemClick(RecyclerView parent, View view, int position, long id) {
        ((WidgetActivity) getActivity()).finishWithWidget(widgets.get(position));
    }

    @Override
    protected int getItemCount2() {
        return widgets.size();
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return new WidgetActivity.PreviewHolder(inflater.inflate(R.layout.item_widget_preview, parent, false));
    }

    @Override
    protected void bindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // While the service is not bound, or when the call fails, the preview stays null and
        // setImageBitmap clears the row's image; onReady draws the rows again later.
        Bitmap preview = null;
        IDiyWidgetService service = DiyWidgetConnector.getInstance(getActivity()).getService();
        if (service != null) {
            try {
                preview = service.getPreview(widgets.get(position));
            } catch (RemoteException e) {
                Logger.logError(className, null, e);
            }
        }
        ((WidgetActivity.PreviewHolder) holder).preview.setImageBitmap(preview);
    }

    private void load() {
        widgets.clear();
        for (String widget : BUNDLED) {
            widgets.add(widget);
        }
        // The widget directory is scanned before the theme root, so a folder name found in both is
        // listed once, in its first place.
        for (String dir : new String[] {FileCacheUtils.getInternalWidgetDir(), FileCacheUtils.getInternalThemeRoot()}) {
            // listFiles gives null when the directory is missing or cannot be read, and that
            // directory then adds nothing.
            File[] folders = new File(dir).listFiles();
            if (folders != null) {
                for (File folder : folders) {
                    // Only the folder's name is kept, not its path, and a folder counts only when
                    // it contains widget.xml.
                    if (new File(folder, "widget.xml").exists() && !widgets.contains(folder.getName())) {
                        widgets.add(folder.getName());
                    }
                }
            }
        }
    }
}
