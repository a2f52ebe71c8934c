/*
 * A bottom-sheet share dialog whose RecyclerView shows a header with a share button at position 0
 * and ad items after it. refresh reads the share ad config and stores its type and count. loadAds
 * picks a strategy by type: 0 requests ads only if a social app is installed, 1 loads nothing, 2
 * adds one AdmobRequest item, and 3 always requests ads. Loaded AdData objects are appended
 * through the adapter. getItemViewType maps each entry to a header, AdmobRequest or default
 * holder.
 */
package unnamed;

import android.content.Context;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import app.selravio.launcher.R;
import app.selravio.launcher.ad.facebook.loadingwidget.LoadingView;

import com.google.android.gms.ads.NativeExpressAdView;

import java.util.ArrayList;
import java.util.List;

public class ShareDialog2 extends BottomSheetDialog {
    private Context context;
    private View headerView;
    private RecyclerView recyclerView;
    private TextView tipView;

    private ShareAdapter adapter;

    private static final String TAG = "rp";
    /**
     * A raw list mixing AdData from the loader with AdmobRequest objects; adapter position p reads
     * items index p - 1.
     */
    private List items;

    private int mode;
    private int slotCount;
    private OnShareListener listener;
    /**
     * Set before each request; a success callback is applied only while this is still true.
     */
    private boolean adLoadPending;
    private AdmobRequest shareAd;
    /**
     * The default config used until refresh replaces it from AdConfig.
     */
    private ConfigResponse.ConfigItem shareConfig = AdConfig.DEFAULT_AD_TYPE;
    private boolean adsLoading = false;
    private View contentView;

    public ShareDialog2(Context context) {
        super(context);
        this.context = context;
        setupBottomSheet();
    }

    private void setupBottomSheet() {
        contentView = View.inflate(context, R.layout.dialog_share_view, null);
        // contentView must be set before setupRecycler, which finds the list inside it.
        setContentView(contentView);

        // The header is inflated before the adapter exists, because onCreateViewHolder wraps this
        // same headerView.
        setupHeader();
        setupRecycler();

        // design_bottom_sheet is the container that BottomSheetDialog wraps around the content; it
        // exists once setContentView has run.
        final BottomSheetBehavior behavior = BottomSheetBehavior.from(getDelegate().findViewById(R.id.design_bottom_sheet));


        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {

                    dismiss();
                    // Resets the state after hiding so that a later show does not open in the
                    // hidden state.
                    behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
                if (headerView != null) {
                    // Keeps the peek height equal to the header height, so a collapsed sheet shows
                    // just the header.
                    behavior.setPeekHeight(headerView.getHeight());
                }

            }
        });

        Window window = getWindow();
        View decorView = window.findViewById(R.id.design_bottom_sheet);
        decorView.setBackgroundResource(R.color.translucent);

    }

    private void setupHeader() {
        headerView = View.inflate(context, R.layout.item_share_dialog_head, null);
        tipView = (TextView) headerView.findViewById(R.id.tv_share_tip);
        View btnShare = headerView.findViewById(R.id.btn_share);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the button does nothing; with one, the dialog is dismissed
                // before onShare is called.
                if (listener != null) {
                    dismiss();
                    listener.onShare();
                }
            }
        });
    }

    @Override
    public void setTitle(int titleId) {
        // Shows the title in the header's tip text instead of a window title.
        tipView.setText(titleId);
    }

    public void setOnShareListener(OnShareListener listener) {
        this.listener = listener;
    }

    private void setupRecycler() {

        recyclerView = (RecyclerView) contentView.findViewById(R.id.lv_share);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setItemAnimator(new ShareItemAnimator());

        items = new ArrayList();
        adapter = new ShareAdapter();
        recyclerView.setAdapter(adapter);

        // Runs during construction, so ad loading starts as soon as the dialog is built.
        refresh();

    }

    public void refresh() {
        shareConfig = AdConfig.getShareNativeAdType(context);
        mode = shareConfig.type;
        slotCount = shareConfig.count;
        // Always asks for a single ad; slotCount is not passed on.
        loadAds(1);

    }

    private void loadAds(int count) {
        if (mode == 0) {
            if (SocialAppChecker.isSocialAppInstalled()) {
                requestAds(count);
            } else {
                loadNone(count);
            }
        } else if (mode == 1) {
            loadNone(count);

        } else if (mode == 2) {
            addShareAd();
        } else if (mode == 3) {
            requestAds(count);
        }
    }

    private void requestAds(final int count) {
        adLoadPending = true;
        AdLoader.getInstance().loadAds(context, count, new AdLoader.AdLoadListener() {
            @Override
            public void onAdLoadSuccess(List<AdData> adDatas) {
                // Ignores a success that arrives after pending was cleared by an earlier success
                // or an error.
                if (!adLoadPending) {
                    return;
                }
                adLoadPending = false;
                // An empty result leaves the list unchanged.
                if (adDatas.size() != 0) {
                    adapter.addAds(adDatas);
                }
                adsLoading = false;
            }

            @Override
            public void onAdLoadError(AdError error) {
                adLoadPending = false;
                adsLoading = false;
            }
        });
    }

    private void addShareAd() {
        // A default-built request, shown through view type 2 and the AdmobHolder.
        shareAd = new AdmobRequest.Builder().build();
        items.add(shareAd);
        adapter.notifyDataSetChanged();
        adsLoading = false;
    }

    /**
     * Adds nothing, so only the header row is shown.
     */
    private void loadNone(int count) {
    }


    public interface OnShareListener {
        void onShare();
    }

    // Position 0 is the header; ad items start at position 1.
    public class ShareAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The view types come from getItemViewType: 1 is the header and 2 is an AdmobRequest.
            if (viewType == 1) {
                return new HeaderHolder(headerView);
            } else if (viewType == 2) {
                View view = View.inflate(context, R.layout.item_share_dialog_admob_ad, null);
                // Full-width params are set by hand, because inflating with a null parent drops
                // the root's layout params from XML.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(params);
                return new AdmobHolder(view);
            }
            // Any other entry, including AdData, uses the default view type and this holder.
            return new FbAdHolder(View.inflate(context, R.layout.item_share_dialog_ad, null));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof HeaderHolder) {
                return;
            }

            if (holder instanceof AdmobHolder) {
                final AdmobHolder admobHolder = (AdmobHolder) holder;
                Object ad = items.get(position - 1);
                if (ad instanceof AdmobRequest) {
                    admobHolder.admobView.a((AdmobRequest) ad);
                    admobHolder.admobView.setAdListener(new AdmobAdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            // Child 0 is shown on failure and child 1 once the ad has loaded. A
                            // new listener is set on each bind, so a recycled holder reports only
                            // its current request.
                            admobHolder.animator.setDisplayedChild(0);
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            admobHolder.animator.setDisplayedChild(1);
                            admobHolder.admobView.setVisibility(View.VISIBLE);
                        }

                    });
                }
                return;
            }

            FbAdHolder adHolder = (FbAdHolder) holder;
            Object ad = items.get(position - 1);
            // Null entries are bound without any content.
            if (ad == null) {
                return;
            }

            boolean isAd = (ad instanceof AdData);
            // Renders the media and icon views, then loads and shows the ad.
            if (isAd) {
                ((AdData) ad).getMediaView().render();
                ((AdData) ad).getIconView().render();
                ((AdData) ad).load();
                ((AdData) ad).show();
            }

            adHolder.actionLayout.setVisibility(View.VISIBLE);
            // Makes the action layout the ad's click area, and sends an analytics screen event on
            // show and on click.
            if (isAd) {
                ((AdData) ad).registerViewForInteraction(adHolder.actionLayout);
                ((AdData) ad).setAdClickCallback(new AdClickCallback() {
                    @Override
                    public void onAdClicked(AdObject ad) {
                        Analytics.sendScreen("act_applocker_facebook_ad_click", false);
                    }
                });
                Analytics.sendScreen("act_applocker_facebook_ad_show", false);

            }
        }

        @Override
        public int getItemCount() {
            if (items != null) {
                // Adds one row for the header; if items is null, only the header row is counted.
                return 1 + items.size();
            }
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 1;
            } else {
                Object ad = items.get(position - 1);
                if (ad instanceof AdmobRequest) {
                    return 2;
                }
            }
            // The default view type 0 is routed to FbAdHolder.
            return super.getItemViewType(position);
        }

        public void addAds(List adDatas) {
            items.addAll(adDatas);
            // Refreshes the whole list rather than only the inserted range.
            adapter.notifyDataSetChanged();
        }
    }

    public class HeaderHolder extends RecyclerView.ViewHolder {
        public HeaderHolder(View itemView) {
            super(itemView);
        }
    }

    public class FbAdHolder extends RecyclerView.ViewHolder {
        public NativeExpressAdView admobView;
        public LoadingView loadingView;
        public ImageView coverImage;
        public TextView titleText;
        public TextView contentText;
        public ImageView iconImage;
        public RelativeLayout actionLayout;

        public FbAdHolder(View itemView) {
            super(itemView);

            actionLayout = (RelativeLayout) itemView.findViewById(R.id.layout_ad_action);
            loadingView = (LoadingView) itemView.findViewById(R.id.loading_view);
            coverImage = (ImageView) itemView.findViewById(R.id.img_ad_cover);
            iconImage = (ImageView) itemView.findViewById(R.id.img_ad_icon);
            contentText = (TextView) itemView.findViewById(R.id.tv_ad_content);
            titleText = (TextView) itemView.findViewById(R.id.tv_ad_title);
            admobView = (NativeExpressAdView) itemView.findViewById(R.id.admob_ad);
        }

    }

    public class AdmobHolder extends RecyclerView.ViewHolder {
        public NativeExpressAdView admobView;
        public ViewAnimator animator;

        public AdmobHolder(View itemView) {
            super(itemView);
            animator = (ViewAnimator) itemView.findViewById(R.id.lyt_admob);
            admobView = (NativeExpressAdView) itemView.findViewById(R.id.admob_ad);
            // Each holder starts on child 0 until its ad reports that it has loaded.
            animator.setDisplayedChild(0);
        }

    }
}
