/*
 * Runs a subclass's initView once, after a delay: delayLoad posts MSG_INIT to a Handler created
 * with the fragment, and on delivery initView runs only while mIsInit is false, then the flag is
 * set, so repeated delayLoad calls still initialise once unless a subclass clears mIsInit.
 */
package app.selravio.launcher.theme.fragment;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

public abstract class LazyLoadFrament extends Fragment {
	public static final int MSG_INIT = 0;
	private static final boolean DEG = false;
	private static final String TAG = "LazyLoadFrament";
	protected boolean mIsInit;
	private Handler mLoadHandler = new Handler() {
		public void handleMessage(Message msg) {
			if(msg.what == MSG_INIT){
				if(!mIsInit){
					initView();
					mIsInit = true;
				}
			}
		};
	};
	
	public abstract void initView();
	
	public void delayLoad(long delay){
		mLoadHandler.sendEmptyMessageDelayed(MSG_INIT, delay);
	}
}
