/*
 * Full-screen popup that shows a ClearResultView with theme ads after a clean-up. updateThemeAds
 * feeds it ads and starts its entry animation. Tapping the card dismisses it, and dismiss destroys
 * the ad held by AdLoader and resets the view so the popup can be shown again.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;

import app.selravio.launcher.actionicon.view.ClearResultView;
import app.selravio.launcher.theme.bean.IThemeAdInfo;

import java.util.List;

public class ClearResultPopup extends PopupWindow {
    private ClearResultView clearView;
    private Context context;
    

    public ClearResultPopup(Context ctx) {
        super(ctx);
        context = ctx;
        initView(ctx);
    }

    private void initView(Context ctx) {
        clearView = new ClearResultView(ctx);
        clearView.setMyOnClickListener(new ClearResultView.ClickListener() {

            @Override
            public void onCardClick(View view) {
                dismiss();
            }
        });
        setContentView(clearView);
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // Focusable so the window receives input; 0xd4000000 is black with a high alpha.
        setBackgroundDrawable(new ColorDrawable(0xd4000000));
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public void updateThemeAds(List<IThemeAdInfo> ads) {
        // A null or empty list keeps whatever theme data the view already had; the entry animation
        // plays either way.
        if (ads != null && ads.size() > 0) {
            clearView.setThemeData(ads);
        }
        clearView.playEntryAnimation();
    }
    
    private void stopAnimation() {
        // Destroys the ad currently held by the shared AdLoader, if there is one.
        AdData ad = AdLoader.getInstance().getAd();
        if(ad != null) {
            ad.destroy();
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity,int x,int y) {

        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void dismiss() {
        // Runs on every dismissal, including the card-click path, so each later showing starts
        // from reset views.
        stopAnimation();
        clearView.resetViews();
        super.dismiss();
    }

}
