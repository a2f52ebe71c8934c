/*
 * Lets the user choose a wallpaper from a paged online list, from the currently saved wallpaper,
 * or from the device's image gallery, and hands the choice back as a file Uri through setResult
 * before finishing. Pages are fetched with a Gson Volley request whose callbacks update the item
 * list, the loading and error views, and the shared loading flag. Scrolling to the end while idle
 * asks for the next page. A page-0 response resets the list with the current wallpaper first.
 * Tapping a cell runs WallpaperDownloadTask, which turns the item into a local file, while a
 * gallery pick goes through onActivityResult.
 */
package app.selravio.launcher.widgetdiy.wallpaper;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.selravio.launcher.LauncherApp;
import app.selravio.launcher.R;
import app.selravio.launcher.theme.request.URLBuilder;
import app.selravio.launcher.widgetdiy.layout.TitleLayout;
import app.selravio.launcher.widgetdiy.view.CustomNetworkImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.mytoolbox.GsonRequest;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.RequestFuture;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import unnamed.BitmapUtils;
import unnamed.FileCacheUtils;
import unnamed.ImageCacheProvider;
import unnamed.LoadingDialog;
import unnamed.Logger;
import unnamed.Md5Utils;
import unnamed.UrlBuilder;
import unnamed.Utils;
import unnamed.WallpaperResponse;
import unnamed.WallpaperResponse.Item;
import unnamed.WidgetDiyPrefs;

public class GalleryActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, TitleLayout.TitleClickListener, Response.ErrorListener, Response.Listener<WallpaperResponse> {
    private static final String TAG = "GalleryActivity";
    /**
     * Dialog id passed to showDialog and dismissDialog and resolved in onCreateDialog to a
     * LoadingDialog.
     */
    private static final int SHOW_DIALOG = 1;
    private SwipeRefreshLayout refreshLayout;
    private RelativeLayout loadingView;
    private RelativeLayout errorView;
    private TitleLayout titleLayout;
    private GridView gridView;
	private List<Item> items;
    private AlbumAdapter adapter;
    /**
     * Set by onScroll when the last adapter position is on screen and read by onScrollStateChanged
     * to decide on paging.
     */
    private boolean isLastItemVisible;
    /**
     * True from loadPage until either Volley callback runs; it stops a second page request while
     * one is in flight.
     */
    private boolean loading = false;
    /**
     * Last successful page response; its page and pageCount decide whether another page exists.
     */
    private WallpaperResponse response;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diy_gallery);
        items = new ArrayList<>();
		getExternalCacheDir();
	}

    @Override
    public void onContentChanged() {
        // This runs inside setContentView, so all view wiring and the first page request happen
        // here, before onCreate assigns items; the adapter's getCount treats a null list as empty,
        // and the response arrives later through the queue.
        super.onContentChanged();

        // Refresh
        DisplayMetrics metric = getResources().getDisplayMetrics();
        int from = Utils.dpToPx(5.0F, metric);
        // The spinner's end offset is its start plus 10dp scaled by density, e.g. density 3.0 adds
        // 30px.
        int to = from + (int)(10 * metric.density);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_refresh);
        refreshLayout.setColorSchemeResources(R.color.accent);
        refreshLayout.setProgressViewOffset(false, from, to);
        refreshLayout.setOnRefreshListener(this);

        // Loading view & error view
        loadingView = (RelativeLayout) findViewById(R.id.is_loading);
        errorView = (RelativeLayout) findViewById(R.id.error_loading);
        // Tapping the error view retries from the first page and shows the loading view again.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                loadPage(0);
            }
        });
        // The loading indicator stays up until the first response or error hides it.
        loadingView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);

        // Title
        titleLayout = (TitleLayout) findViewById(R.id.tl_title);
        titleLayout.setTitleText(R.string.title_wallpaper);
        // Button slot 2 opens the local gallery picker; its clicks arrive at onTitleClick.
        titleLayout.setButtonVisibility(2, View.VISIBLE);
        titleLayout.setButtonImage(2, R.drawable.imb_wallpaper_selector_local);
        titleLayout.setOnTitleClickListener(2, this);

        // Gridview
        adapter = new AlbumAdapter();
        gridView = (GridView) findViewById(R.id.grd_albums);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        gridView.setOnScrollListener(this);

        loadPage(0);
    }

    /**
     * Appends the page number to the common query and queues a Gson request with this activity as
     * both listener and error listener, so the parsed WallpaperResponse comes back through
     * onResponse or a failure through onErrorResponse.
     */
    private void loadPage(int page) {
        loading = true;
        String url = "http://mgr.wallpaper-service.example/api/getDiyWallpaperList.php" + UrlBuilder.getCommonQuery(this)
                +String.format("&page=%1$d&thb=3", page);
        Logger.logTagged(TAG, url);
        GsonRequest<WallpaperResponse> gsonRequest = new GsonRequest<WallpaperResponse>(url, WallpaperResponse.class, null,this,this);
        LauncherApp.getRequestQueue().add(gsonRequest);
    }

    private void addCurrentWallpaper() {
        String wallpaperFilePath = WidgetDiyPrefs.getWallpaper(LauncherApp.getInstance());
        File wallpaperFile = new File(wallpaperFilePath);
        if (wallpaperFile.exists()) {
            Item item = new Item();
            item.url = Uri.fromFile(wallpaperFile).toString();
            items.add(item);
        } else {
            Item item = new Item();
            item.url = "res://app.selravio.launcher/drawable/wallpaper";
            items.add(item);
        }
    }

    @Override
    public void onRefresh() {
        // Page 0 is reloaded, and its response clears the list.
        refreshLayout.setRefreshing(true);
        loadPage(0);
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        Intent i = new Intent();
        if (data == null) {
            return;
        }
        Uri uri = data.getData();
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    String picturePath = cursor.getString(columnIndex);
                    i.setData(Uri.fromFile(new File(picturePath)));
                }
                cursor.close();
            }
        } else {
            i = data;
        }
        // No data remains here when the cursor was null or empty.
        if (i.getData() == null) {
            Toast.makeText(this, R.string.diy_wallpaper_deleted, Toast.LENGTH_LONG).show();
            return;
        }
        String path = i.getData().getSchemeSpecificPart();
        File file = new File(path);
        // The result goes back only if the file exists; otherwise a toast reports it missing and
        // the activity stays open.
        if (file.exists()) {
            setResult(RESULT_OK, i);
            finish();
        } else {
            Toast.makeText(this, R.string.diy_wallpaper_deleted, Toast.LENGTH_LONG).show();
        }
	}

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case SHOW_DIALOG:
                return new LoadingDialog(this);
        }
        return super.onCreateDialog(id);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

    @Override
    public boolean onTitleClick(View view, int titleBarId) {
        // Opens the system picker over external images, whose answer arrives in onActivityResult;
        // false is returned for every button.
        if (view.getId() == R.id.imb_right1) {
            Intent pickPhotoIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(pickPhotoIntent, 2);
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes items directly, so position 0 after a page-0 response is the
        // current wallpaper; the URL goes through buildWallpaperURL with 502, while thumbnails use
        // 501, and the task switches on the scheme of the URL that comes back.
        WallpaperDownloadTask task = new WallpaperDownloadTask();
        Logger.logTagged(TAG, URLBuilder.buildWallpaperURL(502, items.get(position).url));
        task.execute(URLBuilder.buildWallpaperURL(502, items.get(position).url));
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Pages only when no request is in flight, the last cell is visible and scrolling has
        // stopped; with zero-based pages, page 2 of pageCount 3 gives 3, which is not below 3, so
        // the no-more-data toast shows instead.
        if (!loading && isLastItemVisible && scrollState == SCROLL_STATE_IDLE) {
            if (response.page + 1 < response.pageCount) {
                loadPage(response.page + 1);
            } else {
                // No more data
                Toast.makeText(this, getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True when the visible range ends at the last item, e.g. first 12 plus 9 visible equals
        // 21 total.
        isLastItemVisible = firstVisibleItem + visibleItemCount == totalItemCount;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Hides both the pull spinner and the loading view, shows the tappable error view and
        // clears the flag so paging can retry.
        refreshLayout.setRefreshing(false);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        loading = false;
    }

    @Override
    public void onResponse(WallpaperResponse response) {
        handleResponse(response);
    }

    public void handleResponse(WallpaperResponse response) {
        // A null response changes nothing, including the loading flag and the views.
        if (response == null) {
            return;
        }

        // Page 0 replaces the list and puts the current wallpaper first, while later pages are
        // appended after it.
        if (response.page == 0) {
            items.clear();
            addCurrentWallpaper();
        }

        refreshLayout.setRefreshing(false);
        this.response = response;
        items.addAll(response.items);
        adapter.notifyDataSetChanged();
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        loading = false;
    }

    /**
     * Grid adapter over items whose remote thumbnails load through its own Volley ImageLoader
     * backed by the shared bitmap cache.
     */
    public class AlbumAdapter extends BaseAdapter {
        private ImageLoader imageLoader;
        private LayoutInflater inflater;

        public AlbumAdapter() {
            imageLoader = new ImageLoader(ImageCacheProvider.getInstance(LauncherApp.getInstance()).getRequestQueue(), BitmapUtils.getBitmapCache());
            inflater = LayoutInflater.from(GalleryActivity.this);
        }

        @Override
        public int getCount() {
            return (items == null) ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows reuse their ThumbnailHolder from the view tag. Local items are decoded
            // on the calling thread and show the apply sign, and remote items hide it with
            // INVISIBLE, which keeps its space.
            Item item = items.get(position);
            ThumbnailHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_album, parent, false);
                holder = new ThumbnailHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ThumbnailHolder) convertView.getTag();
            }


            if (item.url.startsWith("file://")) {
                holder.applySign.setVisibility(View.VISIBLE);
                holder.cover.setLocalImageBitmap(BitmapFactory.decodeFile(item.url.substring(7)));
            } else if (item.url.startsWith("res://")) {
                Uri uri = Uri.parse(item.url);
                int resId = getResources().getIdentifier(uri.getPathSegments().get(1), uri.getPathSegments().get(0), uri.getHost());
                holder.applySign.setVisibility(View.VISIBLE);
                holder.cover.setLocalImageBitmap(BitmapFactory.decodeResource(getResources(), resId));
            } else {
                holder.applySign.setVisibility(View.INVISIBLE);
                holder.cover.setImageUrl(URLBuilder.buildWallpaperURL(501, item.url), imageLoader);
            }

            return convertView;
        }
    }


	class ThumbnailHolder {
        CustomNetworkImageView cover;
        ImageView applySign;

        public ThumbnailHolder(View convertView) {
			cover = (CustomNetworkImageView) convertView.findViewById(R.id.siv_cover);
            applySign = (ImageView) convertView.findViewById(R.id.preview_apply_sign);
		}
    }


	/**
	 * Runs between showing and dismissing the loading dialog, converting the chosen URL into a
	 * file Uri on a worker thread and ending the activity with it.
	 */
	class WallpaperDownloadTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
            Intent i = new Intent();

            String wallpaperURL = params[0];
            Uri uri = Uri.parse(wallpaperURL);
            String scheme = uri.getScheme();
            // A file Uri passes straight through. res and http are saved as the URL's md5 plus
            // .jpg in the wallpaper cache directory, so one URL always maps to one file, and other
            // schemes set no data but still finish with RESULT_OK.
            switch (scheme) {
                case "file":
                    i.setData(uri);
                    break;
                case "res": {
                    File savePath = new File(FileCacheUtils.getWallpaperDirNoMedia());
                    String md5 = Md5Utils.md5(wallpaperURL);
                    File saveFile = new File(savePath, md5 + ".jpg");
                    // This is the same name, type and package lookup as in getView.
                    int resId = getResources().getIdentifier(uri.getPathSegments().get(1), uri.getPathSegments().get(0), uri.getHost());
                    BitmapUtils.copyRawResourceToFile(GalleryActivity.this, resId, saveFile);

                    i.setData(Uri.fromFile(saveFile));
                }
                break;
                case "http": {
                    File savePath = new File(FileCacheUtils.getWallpaperDirNoMedia());
                    String md5 = Md5Utils.md5(wallpaperURL);
                    File saveFile = new File(savePath, md5 + ".jpg");
                    ImageRequest request;
                    // The future serves as both listener and error listener, so get() blocks this
                    // worker thread until Volley delivers the bitmap or wraps the failure in
                    // ExecutionException; a maximum size of 0 by 0 keeps the image unscaled.
                    RequestFuture<Bitmap> future = RequestFuture.newFuture();
                    request = new ImageRequest(wallpaperURL, future, 0, 0, Bitmap.Config.ARGB_8888, future);
                    LauncherApp.getRequestQueue().add(request);
                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(saveFile);
                        // The image is written as JPEG at quality 100. On any caught failure the
                        // Intent carries no data, and no result is returned.
                        future.get().compress(Bitmap.CompressFormat.JPEG, 100, out);
                        i.setData(Uri.fromFile(saveFile));
                    } catch (FileNotFoundException e) {
                    } catch (InterruptedException e) {
                    } catch (ExecutionException e) {
                    } finally {
                        try {
                            out.close();
                        } catch (Exception e) {
                        }
                    }
                    // On a failed download or write, the task returns without setResult, so the
                    // activity stays open while onPostExecute still dismisses the dialog.
                    if (i.getData() == null) {
                        return null;
                    }

                }
                break;
                default:
                    break;
            }
            // Reached for file, res, successful http and unmatched schemes; the caller reads the
            // Intent's data Uri as the chosen wallpaper.
            setResult(RESULT_OK, i);
            finish();

			return null;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, and onPostExecute dismisses the same
			// dialog id afterwards.
			showDialog(SHOW_DIALOG);
		}

		@Override
		protected void onPostExecute(Void result) {
			hideProgressDialog(result);
		}

		protected void hideProgressDialog(Void result) {
			dismissDialog(SHOW_DIALOG);
		}
	}
}
