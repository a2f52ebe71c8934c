/*
 * Holds a list of game names and a WebView in a ViewAnimator, with the list as child 0 and the
 * game as child 1. loadIfEmpty fetches a JSON object and appends each entry of its "games" array
 * to two parallel lists: mGameUrls and the adapter's names. Because they stay aligned, a row
 * position indexes both. Picking a row loads its URL, shows child 1 and tells the sliding listener
 * the drawer must stay put. exitGame blanks the page, shows the list again, re-allows sliding and
 * may call the exit listener. onFinishInflate must run before any other method, since it binds
 * every view used.
 */
package app.selravio.launcher.locker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import app.selravio.launcher.LauncherApp;
import app.selravio.launcher.R;
import app.selravio.launcher.theme.request.URLBuilder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import unnamed.Logger;

/**
 * The game drawer of the swipe locker: a list of web games fetched from the game list URL (child
 * 0), and the game being played (child 1). While a game runs the drawer must not slide, so the
 * sliding listener is told; leaving the drawer goes through the exit listener.
 */
public class LockerGameListView extends FrameLayout implements AdapterView.OnItemClickListener, View.OnClickListener {

    public interface OnExitGameListener {
        void onExit();
    }

    public interface OnSlidingListener {
        void onSlide(boolean movable);
    }

    private final String tag = getClass().getSimpleName();

    private ViewAnimator mSwitcher;
    private ListView mList;
    private TextView mEmpty;
    private WebView mGameView;
    private ArrayAdapter<String> mAdapter;
    /**
     * Kept parallel to the adapter: entry i is the URL of list row i, and both are appended
     * together in onResponse.
     */
    private final List<String> mGameUrls = new ArrayList<>();
    /**
     * True from the moment a request is queued until its response or error arrives, so a second
     * call to loadIfEmpty does not send a duplicate.
     */
    private boolean mLoading;

    private OnExitGameListener mExitListener;
    private OnSlidingListener mSlidingListener;

    public LockerGameListView(Context context) {
        super(context);
    }

    public LockerGameListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mSwitcher = (ViewAnimator) findViewById(R.id.lyt_game_switcher);
        mList = (ListView) findViewById(R.id.lv_games);
        mEmpty = (TextView) findViewById(R.id.txt_game_empty);
        mGameView = (WebView) findViewById(R.id.web_game);
        mGameView.getSettings().setJavaScriptEnabled(true);
        mAdapter = new ArrayAdapter<>(getContext(), R.layout.item_locker_game, R.id.txt_game_name);
        mList.setAdapter(mAdapter);
        mList.setEmptyView(mEmpty);
        mList.setOnItemClickListener(this);
        findViewById(R.id.btn_game_close).setOnClickListener(this);
        findViewById(R.id.btn_game_back).setOnClickListener(this);
    }

    public void setOnExitGameListener(OnExitGameListener listener) {
        mExitListener = listener;
    }

    public void setOnSlidingListener(OnSlidingListener listener) {
        mSlidingListener = listener;
    }

    /**
     * Fetches the game list unless it is already there or on its way.
     */
    public void loadIfEmpty() {
        // A response with no usable games leaves the list empty, so a later call requests again. A
        // failed request also clears mLoading, which lets it be retried.
        if (!mGameUrls.isEmpty() || mLoading) {
            return;
        }
        mLoading = true;
        LauncherApp.getRequestQueue().add(new JsonObjectRequest(URLBuilder.URL_LOCKER_GAME_LIST, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mLoading = false;
                        JSONArray games = response.optJSONArray("games");
                        // The null check in the loop condition means a response without a "games"
                        // array adds nothing.
                        for (int i = 0; games != null && i < games.length(); i++) {
                            JSONObject game = games.optJSONObject(i);
                            // Entries without "url" are skipped in both lists so positions stay
                            // aligned. A missing "name" still yields a row, with the empty string
                            // from optString.
                            if (game != null && game.has("url")) {
                                mGameUrls.add(game.optString("url"));
                                mAdapter.add(game.optString("name"));
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mLoading = false;
                        Logger.logTaggedError(tag, "loadIfEmpty", error);
                    }
                }));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position maps straight into mGameUrls because of that alignment.
        mGameView.loadUrl(mGameUrls.get(position));
        mSwitcher.setDisplayedChild(1);
        if (mSlidingListener != null) {
            mSlidingListener.onSlide(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Other view ids are ignored, since there is no default branch.
        switch (v.getId()) {
            case R.id.btn_game_back:
                exitGame(false);
                break;
            case R.id.btn_game_close:
                exitGame(true);
                break;
        }
    }

    /**
     * Stops a running game and shows the list again; with exitDrawer the drawer is left too.
     */
    public void exitGame(boolean exitDrawer) {
        // The game-stopping steps run only while child 1 is displayed. Called from the list,
        // exitGame(true) just reaches the exit listener.
        if (mSwitcher.getDisplayedChild() == 1) {
            // Replacing the game page with a blank one stops it from running while the list is
            // shown.
            mGameView.loadUrl("about:blank");
            mSwitcher.setDisplayedChild(0);
            if (mSlidingListener != null) {
                mSlidingListener.onSlide(true);
            }
        }
        if (exitDrawer && mExitListener != null) {
            mExitListener.onExit();
        }
    }
}
