/*
 * Lists the zip themes of one category in a pull-to-refresh grid. The category comes from
 * EXTRA_CATORY_INFO and supplies the title. Each onResume asks the shared ZipThemeRequest to fetch
 * that category's themes, and the empty view shows loading text while a fetch is started. When the
 * request reports completion, the theme array is read back, a new IconGridAdapter is installed,
 * and tapping a cell opens CustomizeActivity with that theme. The listener is added in onCreate
 * and removed in onDestroy, so the shared request stops calling back into a destroyed screen.
 */
package app.selravio.launcher.theme.zip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import app.selravio.launcher.R;
import app.selravio.launcher.theme.request.RequestBase;
import app.selravio.launcher.theme.request.ZipThemeRequest;
import app.selravio.launcher.theme.service.ThemeService;
import app.selravio.launcher.theme.zip.Categorys.CategoryInfo;
import app.selravio.launcher.theme.zip.ZipThemes.ZipThemeInfo;
import app.selravio.launcher.view.pull.PullToRefreshBase;
import app.selravio.launcher.view.pull.PullToRefreshGridView;

import unnamed.CS;
import unnamed.mD;
import unnamed.oK;
import unnamed.pA;
import unnamed.pm;

public class IconGridActivity extends Activity implements View.OnClickListener, RequestBase.RequestListener {
    private static final String TAG = "IconListActivity";
    private static final boolean DEG = false;
    private PullToRefreshGridView mPullRefreshGridView;
    private GridView mGridView;

    private oK mImageRequest;
    private ZipThemeRequest mZipThemeRequest;
    private pm mImageLoader;
    public static final String EXTRA_CATORY_INFO = "catory_info";
    private CategoryInfo mCatoryInfo;
    private TextView mTitle;
    ZipThemeInfo[] mThemeInfos;
    private TextView mEmptyTv;
    
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_icon_grid);
        View backButton = findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.title);
        mTitle.setOnClickListener(this);
        mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
        mGridView = mPullRefreshGridView.j();
        
        // Both pull directions only show a toast; pulling does not refetch anything.
        mPullRefreshGridView.setOnRefreshListener(new mD<GridView>() {
            @Override
            public void onPullDownToRefresh(
                    final PullToRefreshBase<GridView> refreshView) {
                Toast.makeText(IconGridActivity.this, "Pull Down!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPullUpToRefresh(
                    final PullToRefreshBase<GridView> refreshView) {
                Toast.makeText(IconGridActivity.this, "Pull Up!", Toast.LENGTH_SHORT).show();
            }
        });
        
        mImageRequest = pA.a(getApplicationContext());
        // The image loader shares ThemeService's bitmap LRU cache, the same cache the adapter and
        // CustomizeActivity read by icon URL.
        mImageLoader = new pm(mImageRequest, ThemeService.getBitmapLruCache());
        
        mZipThemeRequest = ZipThemeRequest.getInstance(getApplicationContext());
        mZipThemeRequest.addRequestListener(this);
        
        // The intent must carry EXTRA_CATORY_INFO; its n is the title and its id selects the
        // themes.
        mCatoryInfo = (CategoryInfo) getIntent().getParcelableExtra(EXTRA_CATORY_INFO);
        mTitle.setText(mCatoryInfo.n);
        mEmptyTv = new TextView(this);
        mEmptyTv.setGravity(Gravity.CENTER);
        mPullRefreshGridView.setEmptyView(mEmptyTv);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        CS.b(this);
        
        // This runs on every resume, not just the first. A true result means a fetch was started,
        // so loading text is shown until the grid fills.
        if(mZipThemeRequest.fetchThemes(mCatoryInfo.id)) {
            mEmptyTv.setText(R.string.loading);
        } else {
            mEmptyTv.setText(2131099802);
        }        
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        CS.a(this);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mZipThemeRequest.removeRequestListener(this);
    }

    @Override
    public void onRequestDone() {
        // Each completion replaces both the array and the adapter. The click handler indexes
        // mThemeInfos at click time, so it always reads the latest array.
        mThemeInfos = mZipThemeRequest.getThemeInfos(mCatoryInfo.id);
        IconGridAdapter apAdapter = new IconGridAdapter(getApplicationContext(), mThemeInfos, mImageLoader);
        mGridView.setAdapter(apAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                Intent intent  = new Intent(IconGridActivity.this, CustomizeActivity.class);
                // The parcelable ZipThemeInfo is handed to CustomizeActivity under the key that
                // activity reads in onCreate.
                intent.putExtra(CustomizeActivity.EXTRA_THEME_INFO, mThemeInfos[position]);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.back_btn:
            finish();
            break;
            
        case R.id.title:
            finish();
            break;

        default:
            break;
        }
    }
}
