package app.selravio.launcher.drawer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import app.selravio.launcher.Launcher;
import app.selravio.launcher.R;
import app.selravio.launcher.screen.Workspace;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.List;

import unnamed.AdData;
import unnamed.AdError;
import unnamed.AdLoader;
import unnamed.ApkAdInfo;
import unnamed.ApkAdRequester;
import unnamed.AppCore;
import unnamed.AppInfo2;
import unnamed.DragController;
import unnamed.DragSource;
import unnamed.DrawerAdapter;
import unnamed.DropTargetListener;
import unnamed.SectionBucket;

/**
 * The vertical drawer: every app in A-Z sections (with the top apps first) in a list, and the
 * index bar beside it. Tapping an app starts it, a long press drags it out to the desk.
 */
public class DrawerAppsView extends FrameLayout implements View.OnClickListener, DragSource,
        DrawerAdapter.DrawerClickListener {
    private static final String TAG = "DrawerAppsView";
    // the key of the advertisement section, sorted first
    private static final String AD_KEY = "!";

    private Launcher launcher;
    private ListView listView;
    private AllAppsIndexBar indexBar;
    private View maskView;
    private DrawerAdapter adapter;

    public DrawerAppsView(Context context) {
        this(context, null);
    }

    public DrawerAppsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        listView = (ListView) findViewById(R.id.drawer_apps_list);
        indexBar = (AllAppsIndexBar) findViewById(R.id.drawer_index_bar);
        maskView = findViewById(R.id.drawer_mask);
        AppCore core = AppCore.getInstance();
        adapter = new DrawerAdapter(getContext(), core != null ? core.getIconCache() : null);
        adapter.setListener(this);
        listView.setAdapter(adapter);
        indexBar.setListView(listView);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                indexBar.setCurrentSectionByPosition(firstVisibleItem);
            }
        });
    }

    public void setup(Launcher launcher) {
        this.launcher = launcher;
    }

    /**
     * The sections by index key.
     */
    public void setApps(HashMap<String, SectionBucket> sections) {
        adapter.setData(sections);
    }

    public void refreshView() {
        adapter.notifyDataSetChanged();
    }

    /**
     * The drawer was opened: it starts at the top.
     */
    public void onOpened() {
        listView.setSelection(0);
    }

    /**
     * Back to the top, with nothing pressed.
     */
    public void reset() {
        listView.smoothScrollBy(0, 0);
        listView.setSelection(0);
    }

    public void showMask() {
        maskView.setVisibility(VISIBLE);
    }

    public void hideMask() {
        maskView.setVisibility(GONE);
    }

    public void hideAds() {
        adapter.removeEntry(AD_KEY);
    }

    /**
     * The recommended apps of the app's own ad server in their own section.
     */
    public void showDebugAd() {
        ApkAdRequester.requestApkAds(getContext(), new Response.Listener<ApkAdInfo[]>() {
            @Override
            public void onResponse(ApkAdInfo[] ads) {
                if (ads == null || ads.length == 0) {
                    hideAds();
                    return;
                }
                SectionBucket bucket = new SectionBucket();
                for (ApkAdInfo ad : ads) {
                    bucket.addAd(ad);
                }
                adapter.putEntry(AD_KEY, bucket);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideAds();
            }
        });
    }

    /**
     * One native ad in the advertisement section; none shows when the network has no ad.
     */
    public void showDefaultAd() {
        AdLoader.getInstance().load(getContext(), new AdSectionListener());
    }

    /**
     * A row of app-icon ads in the advertisement section; none shows when the network has none.
     */
    public void showIconAds() {
        AdLoader.getInstance().loadAds(getContext(), 4, new AdSectionListener());
    }

    private class AdSectionListener implements AdLoader.AdLoadListener {
        @Override
        public void onAdLoadSuccess(List<AdData> ads) {
            if (ads == null || ads.isEmpty()) {
                hideAds();
                return;
            }
            SectionBucket bucket = new SectionBucket();
            for (AdData ad : ads) {
                bucket.addExtra(ad);
            }
            adapter.putEntry(AD_KEY, bucket);
        }

        @Override
        public void onAdLoadError(AdError error) {
            hideAds();
        }
    }

    // ---- clicks

    @Override
    public void onClick(View v) {
        if (launcher != null) {
            launcher.getAppClickListener().onClick(v);
        }
    }

    @Override
    public void onItemClick(View v) {
        onClick(v);
    }

    /**
     * Drags a copy of the app out of the drawer; the drawer closes so the desk takes the drop.
     */
    @Override
    public boolean onItemLongClick(View v) {
        if (launcher == null || !(v.getTag() instanceof AppInfo2) || !v.isInTouchMode()
                || !launcher.isDraggingEnabled()) {
            return false;
        }
        DragController controller = launcher.getDragController();
        controller.startDrag(v, Workspace.createDragBitmap(v), this, v.getTag(),
                DragController.DRAG_ACTION_COPY, 1.0f);
        launcher.getDeskController().prepareDrop();
        launcher.showDesk();
        return true;
    }

    // ---- DragSource

    @Override
    public boolean supportsFlingToDelete() {
        return false;
    }

    @Override
    public void onFlingToDeleteCompleted() {
    }

    @Override
    public void onDropCompleted(View target, DropTargetListener.DragObject d, boolean isFlingToDelete,
                                boolean success) {
    }
}
