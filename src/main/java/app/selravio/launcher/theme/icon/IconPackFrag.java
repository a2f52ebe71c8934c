/*
 * Shows a pull-to-refresh grid of icon packs and applies or fetches the one the user taps.
 * IconPackRequest supplies the remote list, and onRequestDone routes it through mMyHandler, where
 * pickInstalledIconPack merges it with the packages mIconLoader.a reports and builds MyAdapter.
 * getView takes preview bitmaps from getBitmap, which checks the memory cache, then the file in
 * sCacheDir on LauncherApp.c, then asks mImageLoader over MSG_LOAD_IMAGE; each load that succeeds
 * ends in an MSG_UPDATE redraw. A tap on an installed pack binds ServiceConnector and calls
 * updateEntry; other packs open the intent from kN.a, with da as a fallback.
 */
package app.selravio.launcher.theme.icon;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import app.selravio.launcher.LauncherApp;
import app.selravio.launcher.R;
import app.selravio.launcher.theme.fragment.LazyLoadFrament;
import app.selravio.launcher.theme.icon.IconPacks.IconPack;
import app.selravio.launcher.theme.request.IconPackRequest;
import app.selravio.launcher.theme.request.RequestBase;
import app.selravio.launcher.theme.request.RequestBase.RequestListener;
import app.selravio.launcher.theme.service.ServiceConnector;
import app.selravio.launcher.theme.service.ServiceConnector.BindCallback;
import app.selravio.launcher.theme.service.ThemeService;
import app.selravio.launcher.theme.ui.ThemeActivity;
import app.selravio.launcher.view.pull.PullToRefreshBase;
import app.selravio.launcher.view.pull.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import unnamed.da;
import unnamed.RemoteLauncher;
import unnamed.fM;
import unnamed.ic;
import unnamed.jw;
import unnamed.kM;
import unnamed.kN;
import unnamed.kP;
import unnamed.kU;
import unnamed.mD;
import unnamed.oK;
import unnamed.oS;
import unnamed.pA;
import unnamed.pm;
import unnamed.ps;
import unnamed.pt;

/**
 * Serves as the grid's click listener and as an IconPackRequest listener; the listener is added in
 * onCreate and removed in onDestroy, so request callbacks stop once the fragment is destroyed.
 */
public class IconPackFrag extends LazyLoadFrament implements
        OnItemClickListener, RequestListener {
    private static final String TAG = "IconPackFrag";
    private static final boolean DEG = false;

    /**
     * handleMessage switches on these codes, so they must stay distinct; MSG_UPDATE is also
     * coalesced through hasMessages in getBitmap.
     */
    private static final int MSG_LOAD_IMAGE = 3;
    private static final int MSG_REQ_DONE = 2;
    private static final int MSG_UPDATE = 1;
    private static final int MSG_REFRESH_INSTALLED = 4;

    private oK mImageRequest;
    private IconPackRequest mIconPackRequest;

    // in-memory cache of pack icon bitmaps, keyed by url
    fM mBitmapLruCache;
    pm mImageLoader;

    /**
     * Maps the full image url to its cin, so a network response, which carries only the url, can
     * be written under the same cin file name that getBitmap reads from sCacheDir.
     */
    HashMap<String, String> mImageUrlNameMap = new HashMap<String, String>();
    PackageManager mPm;

    LayoutInflater mInflater;
    Context mCt;
    /**
     * The value from kM.e; getView compares it with each pack's n to show selected_sign.
     */
    String mSelectedIconRes;
    private boolean mInChina;

    GridView mGridView;
    MyAdapter mAdapter;
    ArrayList<IconPack> mIconPacks;

    private PullToRefreshGridView mPullRefreshGridView;

    private ic mIconLoader;

    private TextView mEmptyTv;
    /**
     * Set once when the class loads; getBitmap reads sCacheDir + cin and the image listener writes
     * with kU.a(iconName, sCacheDir, bitmap), so both use one directory.
     */
    static String sCacheDir = kU.e();

    pt mImageLister;
    da mDownLoadHelper;

    @Override
    @SuppressWarnings("deprecation")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCt = LauncherApp.b();
        mIconLoader = ic.a(mCt);
        mIconPackRequest = IconPackRequest.getIns(mCt);
        // Registered here, before initView calls fetchIconPacks, so the onRequestDone for that
        // fetch reaches this fragment.
        mIconPackRequest.addRequestListener(this);
        mImageRequest = pA.a(mCt);
        mBitmapLruCache = ThemeService.getBitmapLruCache();
        mImageLoader = new pm(mImageRequest, mBitmapLruCache);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mIconPackRequest.removeRequestListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        mInflater = inflater;

        mPullRefreshGridView = (PullToRefreshGridView) inflater.inflate(
                R.layout.theme_fragment, container, false);
        mGridView = mPullRefreshGridView.j();
        mGridView.setOnItemClickListener(this);

        // Set a listener to be invoked when the list should be refreshed.
        mPullRefreshGridView
                .setOnRefreshListener(new mD<GridView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<GridView> refreshView) {
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<GridView> refreshView) {
                    }
                });
        mEmptyTv = new TextView(getActivity());
        mEmptyTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        mEmptyTv.setGravity(Gravity.CENTER);
        mEmptyTv.setText(R.string.list_empty);
        // The empty view reads list_empty until the adapter has items; initView swaps the text to
        // request_fail when fetchIconPacks returns false.
        mPullRefreshGridView.setEmptyView(mEmptyTv);

        delayLoad(80);
        return mPullRefreshGridView;
    }

    @Override
    public void onResume() {
        super.onResume();
        String iconRes = kM.e(mCt);
        // The grid is redrawn only when an adapter exists and the selection changed, e.g. from
        // "a.b" to "c.d"; otherwise the value is just stored, and the adapter's first getView
        // reads it.
        if (mAdapter != null && iconRes != null && !iconRes.equals(mSelectedIconRes)) {
            mSelectedIconRes = iconRes;
            mAdapter.notifyDataSetChanged();
        } else {
            mSelectedIconRes = iconRes;
        }
        // Re-checks installed flags, since packs may have been installed or removed while paused;
        // refreshInstalledIconPack returns early if no list has loaded yet.
        mMyHandler.sendEmptyMessage(MSG_REFRESH_INSTALLED);
    }

    @Override
    public void initView() {
        // Creates the listener before the fetch; MSG_LOAD_IMAGE calls initImageListener again, so
        // mImageLoader never gets a null listener.
        initImageListener();
        boolean suc = mIconPackRequest.fetchIconPacks();
        if (!suc) {
            mEmptyTv.setText(R.string.request_fail);
        }
    }

    /**
     * Only flips installed flags on the current list and notifies when at least one flag changed;
     * it does not add locally installed packs missing from the list, as pickInstalledIconPack
     * does.
     */
    final void refreshInstalledIconPack() {
        if (mAdapter == null || mIconPacks == null) {
            return;
        }
        boolean needNotifyDataChanged = false;
        ArrayList<String> iconPackPkgs = mIconLoader.a();
        for (IconPack pack : mIconPacks) {
            if (iconPackPkgs.contains(pack.n)) {
                if (!pack.installed) {
                    pack.installed = true;
                    needNotifyDataChanged = true;
                }
            } else if (pack.installed) {
                pack.installed = false;
                needNotifyDataChanged = true;
            }
        }
        if (needNotifyDataChanged) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Orders the result as installed packs from the request (in request order), then installed
     * packages the request lacks, then the remaining uninstalled request packs. Example: request
     * [A,B,C] with installed [C,X] gives [C,X,A,B], and mIconLoader.a receives 2 and "X,".
     */
    final ArrayList<IconPack> pickInstalledIconPack() {
        LinkedList<IconPack> requestPack = new LinkedList<IconPack>();
        // Copied into a LinkedList so matches can be removed through the iterator without touching
        // the list getIconPacks returns.
        requestPack.addAll(mIconPackRequest.getIconPacks());

        ArrayList<String> iconPackPkgs = mIconLoader.a();
        ArrayList<IconPack> newPacks = new ArrayList<IconPack>();
        for (Iterator<IconPack> it = requestPack.iterator(); it.hasNext();) {
            IconPack pack = it.next();
            if (iconPackPkgs.contains(pack.n)) {
                newPacks.add(pack);
                pack.installed = true;
                // Dropping each match leaves iconPackPkgs holding only packages the request does
                // not know.
                iconPackPkgs.remove(pack.n);
                it.remove();
            }
        }
        StringBuilder sb = new StringBuilder();
        for (String iconPack : iconPackPkgs) {
            // Such packs carry only n; with no cin or d, getView takes their icon and label from
            // PackageManager.
            IconPack pack = new IconPack();
            pack.n = iconPack;
            pack.installed = true;
            newPacks.add(pack);
            sb.append(iconPack).append(",");
        }
        mIconLoader.a(newPacks.size(), sb.toString());

        newPacks.addAll(requestPack);
        return newPacks;
    }

    @Override
    public void onRequestDone() {
        // The list and adapter are rebuilt in handleMessage, not inside this callback.
        mMyHandler.sendEmptyMessage(MSG_REQ_DONE);
    }

    Handler mMyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String imageUrl;
            switch (msg.what) {
                case MSG_UPDATE:
                    mAdapter.notifyDataSetChanged();
                    break;
                case MSG_REQ_DONE:
                    // pickInstalledIconPack never returns null, so the first pass creates the
                    // adapter and later passes replace the list and notify.
                    mIconPacks = pickInstalledIconPack();
                    if (mIconPacks != null && mAdapter == null) {
                        mAdapter = new MyAdapter();
                        mGridView.setAdapter(mAdapter);
                    } else if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                case MSG_LOAD_IMAGE:
                    imageUrl = (String) msg.obj;
                    initImageListener();
                    mImageLoader.a(imageUrl, mImageLister);
                    break;
                case MSG_REFRESH_INSTALLED:
                    refreshInstalledIconPack();
                    break;
            }
        }
    };

    /**
     * Reads mIconPacks directly, so each replacement of that list must be followed by
     * notifyDataSetChanged, as MSG_REQ_DONE does.
     */
    public class MyAdapter extends BaseAdapter {

        class ViewHolder {
            ImageView preview;
            ImageView sign;
            TextView name;
            ImageView selected_sign;
        }

        @Override
        public int getCount() {
            return mIconPacks.size();
        }

        @Override
        public Object getItem(int position) {
            return mIconPacks.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every id is 0; onItemClick works from position only.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse the holder stored in the tag instead of repeating the
            // findViewById lookups.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.coupon_category_item,
                        parent, false);
                holder = new ViewHolder();
                holder.preview = (ImageView) convertView
                        .findViewById(R.id.shape_icon);
                holder.sign = (ImageView) convertView
                        .findViewById(R.id.download_sign);
                holder.name = (TextView) convertView
                        .findViewById(R.id.shape_name);
                holder.selected_sign = (ImageView) convertView.findViewById(R.id.selected_sign);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            IconPack item = mIconPacks.get(position);
            // INVISIBLE rather than GONE keeps the row layout the same either way.
            if (item.installed) {
                holder.sign.setVisibility(View.VISIBLE);
            } else {
                holder.sign.setVisibility(View.INVISIBLE);
            }

            String packetName = item.n;
            if (packetName.equals(mSelectedIconRes)) {
                holder.selected_sign.setVisibility(View.VISIBLE);
            } else {
                holder.selected_sign.setVisibility(View.INVISIBLE);
            }
            /* setup image */
            Bitmap bitmap = getBitmap(position);
            ApplicationInfo info = null;
            // Without a usable bitmap, a pack with no cin shows the installed app's icon; a pack
            // with a cin gets a cleared preview until its image arrives, so a recycled row does
            // not keep another pack's picture.
            if (!kP.b(bitmap)) {
                if (TextUtils.isEmpty(item.cin)) {
                    if (mPm == null) {
                        mPm = mCt.getPackageManager();
                    }
                    try {
                        info = mPm.getApplicationInfo(packetName, 0);
                        Drawable image = info.loadIcon(mPm);
                        holder.preview.setImageDrawable(image);
                    } catch (NameNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    holder.preview.setImageBitmap(null);
                }
            } else {
                holder.preview.setImageBitmap(bitmap);
            }

            String label = item.d;
            // A missing d is filled from the app label and stored back into item.d, so later
            // getView calls skip the lookup; the info fetched for the icon is reused if present.
            if (TextUtils.isEmpty(label)) {
                if (mPm == null) {
                    mPm = mCt.getPackageManager();
                }
                try {
                    if (info == null) {
                        info = mPm.getApplicationInfo(packetName, 0);
                    }
                    label = mPm.getApplicationLabel(info).toString();
                } catch (NameNotFoundException e) {
                    e.printStackTrace();
                }
                item.d = label;
            }
            holder.name.setText(label);
            return convertView;
        }
    }

    /**
     * The cache key is PACK_ICON_BASE + cin; packs with an empty cin never load a remote image.
     */
    final Bitmap getBitmap(int position) {
        IconPack item = mIconPacks.get(position);
        if (TextUtils.isEmpty(item.cin)) {
            return null;
        }
        final String imageUrl = RequestBase.PACK_ICON_BASE + item.cin;
        Bitmap bitmap = mBitmapLruCache.a(imageUrl);
        if (kP.b(bitmap)) {
            return bitmap;
        }
        final IconPack pack = item;
        // Recorded before loading so the image listener can map the response url back to its file
        // name.
        mImageUrlNameMap.put(imageUrl, item.cin);
        LauncherApp.c.post(new Runnable() {
            public void run() {
                // load from file
                Bitmap b = kP
                        .a(sCacheDir + pack.cin, true);
                // No file in sCacheDir, so the handler starts a remote fetch through mImageLoader.
                if (b == null) {
                    // request remote
                    Message msg = Message
                            .obtain(mMyHandler, MSG_LOAD_IMAGE);
                    msg.obj = imageUrl;
                    mMyHandler.sendMessage(msg);
                } else {
                    // put in memory cache
                    mBitmapLruCache.b(imageUrl, b);
                    // Coalesces file hits: a dozen rows loaded from disk within 10 ms cause one
                    // notifyDataSetChanged instead of twelve.
                    if (!mMyHandler.hasMessages(MSG_UPDATE)) {
                        mMyHandler.sendEmptyMessageDelayed(MSG_UPDATE, 10);
                    }
                }
            }
        });
        return null;
    }

    /**
     * Created lazily and shared by every remote image request.
     */
    final void initImageListener() {
        if (mImageLister == null) {
            mImageLister = new pt() {

                @Override
                public void onResponse(final ps response, boolean isInstant) {
                    final Bitmap bitmap = response.b();
                    // A null bitmap is dropped: nothing is cached and no redraw is sent.
                    if (bitmap == null) {
                        return;
                    }
                    final String imageUrl = response.c();
                    final String iconName = mImageUrlNameMap.get(imageUrl);
                    // put in memory cache
                    mBitmapLruCache.b(imageUrl, bitmap);
                    // The disk write runs on LauncherApp.c; the memory cache is filled first, so
                    // the MSG_UPDATE redraw already finds the bitmap in getBitmap.
                    LauncherApp.c.post(new Runnable() {
                        public void run() {
                            // put in cache
                            kU.a(iconName,
                                    sCacheDir, bitmap);
                        }
                    });
                    mMyHandler.sendEmptyMessage(MSG_UPDATE);
                }

                // Errors are ignored; the row stays blank, and each later getView for it starts
                // the file-then-remote load again.
                @Override
                public void onErrorResponse(oS error) {
                }

            };
        }
    }

    /**
     * Binds the connector and, once bound, passes iconPkg as both arguments of updateEntry, then
     * calls startHome, which needs the host activity to be a ThemeActivity. On RemoteException the
     * trace is printed and the screen stays as it is.
     */
    public void applyTheme(final String iconPkg) {
        final ServiceConnector connector = ServiceConnector.getIns(mCt);
        connector.bind(new BindCallback() {
            @Override
            public void onBindSuccess() {
                RemoteLauncher service = connector.getService();
                try {
                    service.updateEntry(iconPkg, iconPkg);
                    // get back to launcher
                    ((ThemeActivity) getActivity()).startHome();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        IconPack pack = mIconPacks.get(position);
        final String packageName = pack.n;
        // Installed packs are applied at once; other packs log jw.b and open the intent from kN.a.
        if (pack.installed) {
            applyTheme(packageName);
        } else {
            jw.b("get_icon_pack", packageName);
            Intent intent = kN.a(packageName, "cobolauncher");
            try {
                startActivity(intent);
            } catch (Exception e) {
                if (mDownLoadHelper == null) {
                    mDownLoadHelper = da.a(LauncherApp.b());
                }
                mDownLoadHelper.b(packageName);
            }
        }
    }
}
