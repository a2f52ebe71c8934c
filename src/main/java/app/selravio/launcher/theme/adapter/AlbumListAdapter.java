/*
 * Feeds a list view with rows that are either an album entry or a native ad, both held as
 * AlbumAdObj items. setData replaces every row and asks the view to redraw. When getView must
 * inflate, it picks one of three layouts by the item's mType and caches the child views in a
 * ViewHolder. It then fills cover, icon, title, body and action text from the album fields or from
 * the ad, and images load through Picasso. For ad rows, the holder remembers the ad last bound to
 * that row so it can be detached before a new ad takes the view.
 */
package app.selravio.launcher.theme.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.selravio.launcher.R;
import app.selravio.launcher.theme.AlbumObj;
import app.selravio.launcher.theme.bean.AlbumAdObj;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdClickCallback;
import unnamed.AdData;
import unnamed.AdObject;
import unnamed.Analytics;
import com.squareup.picasso.Picasso;

/**
 * Use {@see app.selravio.launcher.theme.bean.AlbumAdObj} entity as hold data.
 */
public class AlbumListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * setData copies items into this list and does not keep the caller's list, so later changes to
     * that list show only after another setData call.
     */
    private List<AlbumAdObj> mAlbumAdInfos;

    public AlbumListAdapter(Context context) {
        mContext = context;
        mAlbumAdInfos = new ArrayList<>();
    }

    /**
     * data must not be null: the list is cleared first, so a null argument makes addAll throw and
     * leaves the adapter empty.
     */
    public void setData(List<AlbumAdObj> data) {
        mAlbumAdInfos.clear();
        mAlbumAdInfos.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mAlbumAdInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return mAlbumAdInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The value must lie in 0..2 because getViewTypeCount reports 3. The list view hands back
        // only a recycled row of the same type, which is why getView can reuse a holder without
        // checking its layout.
        return mAlbumAdInfos.get(position).mType;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        AlbumAdObj adInfo = mAlbumAdInfos.get(position);
        View view = convertView;
        if(convertView == null){
            viewHolder = new ViewHolder();
            // 2: batmobi ad, 1: facebook ad, otherwise a plain album
            if (getItemViewType(position) == 2) {
                view = View.inflate(mContext, R.layout.item_album_batmobi_list, null);
            } else if (getItemViewType(position) == 1) {
                view = View.inflate(mContext, R.layout.item_album_facebook_list, null);

            } else {
                view = View.inflate(mContext, R.layout.item_album_list, null);
            }
            viewHolder.imgCover = (ImageView)view.findViewById(R.id.img_cover);
            viewHolder.imgIcon = (ImageView)view.findViewById(R.id.img_icon);
            viewHolder.tvTitle = (TextView)view.findViewById(R.id.tv_title);
            viewHolder.tvContent = (TextView)view.findViewById(R.id.tv_content);
            viewHolder.tvAction = (TextView)view.findViewById(R.id.tv_action);
            view.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }

        String coverUrl;
        String iconUrl;
        String title;
        String content;
        String action;
        // Type 0 binds album fields, while every other type (1 or 2) reads the ad stored in
        // mFaceBookAd.
        if (adInfo.mType == 0) {
            AlbumObj.AlbumData album = adInfo.mAlbum;
            coverUrl = album.img_br;
            iconUrl = album.img_ic;
            title = album.t;
            content = album.d;
            action = mContext.getResources().getString(R.string.activity_theme_special_more_text);
        } else {
            AdData nativeAd = adInfo.mFaceBookAd;
            coverUrl = nativeAd.getCoverImage().getUrl();
            iconUrl = nativeAd.getIconImage().getUrl();
            title = nativeAd.getTitle();
            content = nativeAd.getBody();
            // For a call-to-action of "Install" the action text becomes "Install>>".
            action = nativeAd.getCallToAction()+">>";
            // A recycled ad row still holds the ad bound to it earlier. That ad is unregistered
            // before the new one is registered on the same view, and the holder then records the
            // new ad for the next reuse.
            if (viewHolder.nativeAd != null) {
                viewHolder.nativeAd.unregisterView();
            }
            nativeAd.registerViewForInteraction(view);
            // A fresh callback is set on every bind, and it only sends an analytics screen event
            // when the ad is clicked.
            nativeAd.setAdClickCallback(new AdClickCallback() {
                @Override
                public void onAdClicked(AdObject adObj) {
                    Analytics.sendScreen("act_theme_album_facebook_ad_click", false);
                }
            });
            viewHolder.nativeAd = nativeAd;
        }

        // A new into() on the same ImageView replaces any load still pending for it, so a recycled
        // row does not end up with an earlier row's image.
        Picasso.with(mContext).load(coverUrl).into(viewHolder.imgCover);
        Picasso.with(mContext).load(iconUrl).into(viewHolder.imgIcon);
        viewHolder.tvTitle.setText(title);
        viewHolder.tvContent.setText(content);
        viewHolder.tvAction.setText(action);
        return view;
    }

    /**
     * Holds child views found once at inflation and stored as the row's tag, plus the ad
     * registered on the row. That ad stays null for album rows, since those never set it.
     */
    static class ViewHolder {
        ImageView imgCover;
        ImageView imgIcon;
        TextView tvTitle;
        TextView tvContent;
        TextView tvAction;
        AdData nativeAd;
    }

}
