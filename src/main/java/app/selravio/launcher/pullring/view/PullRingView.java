/*
 * Shows ring items as pages of a ViewPager with a zoom-out transition, and feeds the pages from a
 * process-wide data manager through a listener held in a field. Item updates go into the current
 * adapter and move back to the first page. Two separate error callbacks are combined through two
 * flags into a single finished signal. The listener is registered with the manager when the view
 * attaches and removed when it detaches.
 */
package app.selravio.launcher.pullring.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import app.selravio.launcher.theme.common.utils.DimenUtils;

import com.android.volley.VolleyError;

import java.util.List;

import unnamed.PullRingDataManager;
import unnamed.PullRingPagerAdapter;
import unnamed.RingItem;
import unnamed.ZoomOutPageTransformer;

public class PullRingView extends ViewPager {
    
    private PullRingDataManager dataManager;
    private PullRingDataManager.DataListener dataListener;
    
    /**
     * Set by the ad error and album error callbacks respectively and cleared together after
     * onLoadFinished fires; when no LoadListener is set, they stay true.
     */
    private boolean textLoaded;
    private boolean errorLoaded;
    
    private PullRingView.LoadListener loadListener;
    
    /*
     * Sets the listener told about loaded items and finished loading
     */
    public void setPullRingViewLoadListener(PullRingView.LoadListener loadListener) {
    	this.loadListener = loadListener;
    }
    
    /*
     * onLoadFinished is called once both error callbacks have arrived
     */
    public static interface LoadListener {   	
    	   public void onDataLoaded();
    	   public void onLoadFinished();
    }
    

    public PullRingView(Context context) {
        this(context, null);
    }

    public PullRingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupPager();
    }
    
    private void setupPager() {    	
        
        setPageTransformer(true, new ZoomOutPageTransformer());        
        // Two pages are kept alive on each side of the current one, so up to five pages exist at
        // once.
        setOffscreenPageLimit(2);        
        
        setPageMargin(DimenUtils.dp2px(20.0F));
        dataManager = PullRingDataManager.getInstance(getContext());
        dataListener = new PullRingDataManager.DataListener() {
            
            @Override
            public void onItemsLoaded(List<RingItem> items) {
                // The adapter must be a PullRingPagerAdapter, or this cast throws; with no adapter
                // set, the items are ignored but onDataLoaded is still sent.
                PullRingPagerAdapter adapter = (PullRingPagerAdapter) getAdapter();
                if (adapter != null) {
                    adapter.setItems(items);
                    if (adapter.getCount() > 0) {
                        // Returns to the first page after each reload so the pager does not stay
                        // on an index from an older, possibly longer list.
                        setCurrentItem(0);
                    }
                }
                if (loadListener != null) {
                    loadListener.onDataLoaded();
                }
            }

            @Override
            public void onAdError(String error) {
                // Whichever error arrives second triggers the finish, so the order of the two
                // callbacks does not matter.
                textLoaded = true;
                if (loadListener != null && errorLoaded) {
                	loadListener.onLoadFinished();
                    textLoaded = false;
                    errorLoaded = false;
                }
            }

            @Override
            public void onAlbumError(VolleyError error) {
                errorLoaded = true;
                if (loadListener != null && textLoaded) {
                	loadListener.onLoadFinished();
                    textLoaded = false;
                    errorLoaded = false;
                }
            }
        };
        dataManager.addListener(dataListener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The same listener object was already added in setupPager; attaching adds it again, so it
        // receives updates while the view is on screen.
        dataManager.addListener(dataListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        // the shared manager outlives the view: it must not keep the view, nor call it when gone
        dataManager.removeListener(dataListener);
        super.onDetachedFromWindow();
    }
    
    public void reload() {
        // Results arrive later through dataListener, not as a return value.
        dataManager.refresh();
    }
}
