/*
 * Shows a theme's preview images and drives its download, install, share and delete actions from
 * one button and a few toolbar icons. The launch arguments choose the source. Type 3 fetches the
 * theme description from a URL, types 1 and 2 parse it from JSON, and type 5 treats it as an
 * already installed theme. applyState drives the button: 0 while loading or after a load error, 1
 * ready to download, 2 and 3 downloading, and 4 meaning a click installs. Downloads and imports go
 * through DiyThemeDownloader, whose main-thread callbacks update the button. A finished install is
 * reported to the host activity with the new folder name.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.selravio.launcher.LauncherApp;
import app.selravio.launcher.R;
import app.selravio.launcher.WebActivity;
import app.selravio.launcher.service.LauncherIntentService;
import app.selravio.launcher.theme.common.utils.ThemeShareUtils;
import app.selravio.launcher.theme.ui.ThemeShareActivity;
import app.selravio.launcher.widgetdiy.DiyThemeApplyActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.mytoolbox.GsonRequest;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ThemeApplyFragment extends BackKeyFragment {
    private static final String TAG = "xv";

    private LinearLayout previewContainer;
    private Button applyButton;
    private View titleLayout;
    private View uploadLayout;
    private TextView titleView;
    private ImageView backImage;
    private ImageView shareButton;
    private ImageView deleteButton;
    private CheckBox uploadCheckBox;
    /**
     * Null until the arguments are parsed or the network request answers; downloadTheme and
     * shareTheme return early while it is null.
     */
    private DiyThemeInfo themeInfo;

    private OnThemeActionListener listener;
    private DiyThemeDownloader downloader;
    private LoadingDialog progressDialog;
    private CustomDialog cancelDialog;

    /**
     * Starts at 1; setApplyState rewrites it along with the button's text and fill level.
     */
    private int applyState = 1;
    /**
     * The "from" argument: 1, 2, 3 or 5 select the branches in loadArguments, and 2 also enables
     * the upload option and a different share mode.
     */
    private int fromType = 0;
    /**
     * Counts the image loads for the first preview frame that are still in flight. Sharing
     * captures that frame, so it waits for this count to reach zero. PreviewLoadListener
     * decrements it on both success and error.
     */
    private AtomicInteger pendingDownloads = new AtomicInteger();

    /**
     * Message 1 polls once a second until the first frame's images have loaded, then starts the
     * share task; shareTheme sends the first message.
     */
    private Handler dismissHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (pendingDownloads.get() == 0) {
                    new ShareThemeTask().execute();
                } else {
                    dismissHandler.sendEmptyMessageDelayed(1, 1000);
                }
            }
        }
    };

    /**
     * The dialog is built once and reused. The button labelled as cancelling stops both requests
     * and closes the activity; the other button only closes the dialog.
     */
    private void showCancelDialog() {
        if (cancelDialog == null) {
            cancelDialog = new CustomDialog(getContext());
            cancelDialog.setTitle(R.string.cancel_download_dlg_title);
            cancelDialog.setMessage(R.string.cancel_download_dlg_message);
            cancelDialog.setNegativeButton(R.string.cancel_download_dlg_cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            downloader.cancelDownloads(themeInfo);
                            cancelDialog.dismiss();
                            getActivity().finish();
                        }
                    });
            cancelDialog.setPositiveButton(R.string.cancel_download_dlg_ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelDialog.dismiss();
                        }
                    });
        }
        cancelDialog.show();
    }

    /**
     * Draws the previews once a layout pass has run. While themeInfo or its previews are still
     * null, it stays registered and checks again on the next layout.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (themeInfo != null && themeInfo.previews != null) {
                previewContainer.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                showPreviews();
            }
        }
    };

    /**
     * The arguments are read in onActivityCreated, after the views exist, through loadArguments.
     */
    public static ThemeApplyFragment newInstance(int from, String param) {
        ThemeApplyFragment fragment = new ThemeApplyFragment();
        Bundle args = new Bundle();
        args.putInt("from", from);
        args.putString("data", param);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Returns true to consume the back key. It does so while the share dialog is up, so sharing
     * cannot be abandoned, and during a download, where it asks whether to cancel.
     */
    @Override
    public boolean handleBackKey() {
        if (progressDialog != null && progressDialog.isShowing()) {
            return true;
        }

        // only a running download (states 2 and 3) intercepts the back key
        if (applyState != 2 && applyState != 3) {
            return false;
        }
        showCancelDialog();
        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnThemeActionListener, because installs are reported through it.
        if (context instanceof OnThemeActionListener) {
            listener = (OnThemeActionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }

        // Drops a share poll left over from an earlier attachment.
        dismissHandler.removeMessages(1);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops the share poll, so ShareThemeTask is not started after the fragment has lost its
        // activity.
        dismissHandler.removeMessages(1);

        listener = null;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_theme_apply_content, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        previewContainer = (LinearLayout) view.findViewById(R.id.lyt_previews);
        applyButton = (Button) view.findViewById(R.id.download_btn);
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 5 themes are already installed, so the button applies them directly
                // whatever the state. In the other types, clicks in state 0 do nothing.
                if (fromType == 5) {
                    applyLocalTheme();
                } else {
                    if (applyState == 1) {
                        downloadTheme();
                    } else if (applyState == 4) {
                        installTheme();
                    } else if (applyState == 2 || applyState == 3) {
                        showCancelDialog();
                    }
                }
            }
        });

        titleLayout = view.findViewById(R.id.title_lyt);
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the title bar acts like the back key and closes the screen only when
                // handleBackKey does not consume it.
                if (!handleBackKey()) {
                    getActivity().onBackPressed();
                }
            }
        });

        titleView = (TextView) view.findViewById(R.id.top_title);
        backImage = (ImageView) view.findViewById(R.id.back_img);
        uploadCheckBox = (CheckBox) view.findViewById(R.id.upload_checkbox);
        uploadLayout = view.findViewById(R.id.upload_lyt);
        TextView uploadProtocol = (TextView) view.findViewById(R.id.upload_tv);
        uploadProtocol.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        uploadProtocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.setData(Uri.parse("http://app.example/term/term.html"));
                startActivity(intent);
            }
        });

        shareButton = (ImageView) view.findViewById(R.id.share_btn);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTheme();
            }
        });
        deleteButton = (ImageView) view.findViewById(R.id.delete_btn);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });

        // Sets the initial label before the arguments are read. Type 3 then moves the button to 0
        // while its request runs.
        setApplyState(1, 0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        downloader = new DiyThemeDownloader(getContext());

        Bundle args = getArguments();
        if (args != null) {
            loadArguments(args);
        }
    }

    private void loadArguments(Bundle args) {
        fromType = args.getInt("from");
        String data = args.getString("data");

        // For type 3, data is a request URL. The common query parameters are appended to it, and
        // the response body is parsed into DiyThemeInfo.
        if (fromType == 3) {
            backImage.setVisibility(View.GONE);
            data += UrlBuilder.buildCommonParams(getContext(), false);
            setApplyState(0, 0);
            GsonRequest request = new GsonRequest<>(
                    data, DiyThemeInfo.class, null,
                    new Response.Listener<DiyThemeInfo>() {
                        @Override
                        public void onResponse(DiyThemeInfo response) {
                            onThemeLoaded(response);
                        }

                        public void onThemeLoaded(DiyThemeInfo response) {
                            themeInfo = response;
                            setApplyState(1, 0);
                            showPreviews();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Toast.makeText(getContext(), R.string.no_network_toast, Toast.LENGTH_SHORT).show();
                            // A failed load leaves state 0, which makes the button inert until the
                            // screen is reopened.
                            setApplyState(0, 0);
                        }
                    }
            );
            LauncherApp.getRequestQueue().add(request);
        } else if (fromType == 1 || fromType == 2) {
            shareButton.setVisibility(View.VISIBLE);
            backImage.setVisibility(View.VISIBLE);
            if (fromType == 2) {
                uploadLayout.setVisibility(View.VISIBLE);
            }

            // When fromJson yields null, themeInfo stays null, nothing is drawn, and downloadTheme
            // returns at once.
            themeInfo = DiyThemeInfo.fromJson(data);
            if (themeInfo != null) {
                setApplyState(1, 0);
                // Previews are sized from the container's height, so drawing waits for a layout
                // pass.
                previewContainer.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            }

            if (fromType == 2) {
                titleView.setText(R.string.activity_apply_title);
            }
        } else if (fromType == 5) {
            themeInfo = DiyThemeInfo.fromJson(data);
            backImage.setVisibility(View.VISIBLE);
            uploadLayout.setVisibility(View.GONE);
            if (themeInfo == null) {
                return;
            }
            // Type 5 requires the host to be DiyThemeApplyActivity for this cast to succeed.
            DiyThemeApplyActivity activity = (DiyThemeApplyActivity) getActivity();
            RemoteLauncher launcher = activity.serviceConnection.getService();
            String current = null;
            try {
                if (launcher != null) {
                    current = launcher.getSessionId();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // The delete icon is hidden when the theme name equals the value the bound service
            // returns. It is shown when the service is not bound or the call fails.
            deleteButton.setVisibility(TextUtils.equals(themeInfo.theme, current) ? View.GONE : View.VISIBLE);
            // If the container has no height yet, showPreviews defers itself through the layout
            // listener.
            showPreviews();
        }
    }

    private void setApplyState(int state, int progress) {
        // Before the view exists, the call is ignored entirely and applyState keeps its old value.
        if (applyButton == null) return;

        applyState = state;
        switch (applyState) {
            case 0:
                applyButton.setText(R.string.btn_apply);
                applyButton.getBackground().setLevel(1);
                break;
            case 1:
                applyButton.setText(R.string.btn_apply);
                applyButton.getBackground().setLevel(1);
                break;
            case 2:
                applyButton.setText(R.string.downloading);
                // Drawable levels run from 0 to 10000, so progress 45 becomes level 4500 and fills
                // that share of the background.
                applyButton.getBackground().setLevel(progress * 100);
                break;
            case 3:
                // Progress 45 is shown as "45%"; the English locale keeps the digits ASCII.
                applyButton.setText(String.format(Locale.ENGLISH, "%d%%", progress));
                applyButton.getBackground().setLevel(progress * 100);
                break;
            case 4:
                applyButton.setText(R.string.btn_apply);
                applyButton.getBackground().setLevel(1);
                break;
        }
    }

    private void showPreviews() {
        int previewHeight = previewContainer.getHeight();
        // A zero height means layout has not happened yet; the listener calls back here once it
        // has.
        if (previewHeight == 0) {
            previewContainer.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            return;
        }

        int margin = (int) getResources().getDimension(R.dimen.activity_theme_detail_head_previews_margin);
        // preview width from preview height at a 9:16 ratio
        int previewWidth = (int) (previewHeight * 0.5625f);

        // Clears frames from an earlier call, so repeated calls do not duplicate previews.
        previewContainer.removeAllViews();
        for (int i = 0; i < themeInfo.previews.length; ++i) {
            FrameLayout layout = new FrameLayout(getContext());
            layout.setBackgroundResource(R.drawable.theme_item_bg);
            ImageView wallpaper = null;
            // When there is a wallpaper, each frame stacks the wallpaper under the preview image
            // at the same size, so partly transparent previews show it through.
            if (!TextUtils.isEmpty(themeInfo.wallpaper)) {
                wallpaper = new ImageView(getContext());
                wallpaper.setScaleType(ImageView.ScaleType.FIT_XY);
                layout.addView(wallpaper, previewWidth, previewHeight);
            }
            ImageView preview = new ImageView(getContext());
            preview.setScaleType(ImageView.ScaleType.FIT_XY);
            layout.addView(preview, previewWidth, previewHeight);
            // Only the second frame gets side margins, which space it from the frames on either
            // side.
            if (i == 1) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(margin, 0, margin, 0);
                previewContainer.addView(layout, lp);
            } else {
                previewContainer.addView(layout);
            }
            // Only the first frame's loads are counted: 2 when a wallpaper is present, 1 without.
            // Later frames are not tracked because sharing captures only child 0.
            if (i == 0) {
                if (wallpaper != null) {
                    pendingDownloads.set(2);
                    Picasso.with(getActivity())
                            .load(themeInfo.wallpaper)
                            .config(Bitmap.Config.RGB_565)
                            .into(wallpaper, new PreviewLoadListener());
                    Picasso.with(getActivity())
                            .load(themeInfo.previews[i])
                            .into(preview, new PreviewLoadListener());
                } else {
                    pendingDownloads.set(1);
                    Picasso.with(getActivity())
                            .load(themeInfo.previews[i])
                            .into(preview, new PreviewLoadListener());
                }
            } else {
                if (wallpaper != null) {
                    Picasso.with(getActivity())
                            .load(themeInfo.wallpaper)
                            .config(Bitmap.Config.RGB_565)
                            .into(wallpaper);
                    Picasso.with(getActivity())
                            .load(themeInfo.previews[i])
                            .into(preview);
                } else {
                    Picasso.with(getActivity())
                            .load(themeInfo.previews[i])
                            .into(preview);
                }
            }
        }
    }

    /**
     * Download theme (widget folder and wallpaper) to cache dir
     */
    private void downloadTheme() {
        // Starts the download. The callbacks move the button from 2 to 3 with rising progress, and
        // a successful download installs at once.
        if (themeInfo == null) {
            return;
        }
        // Downloads are written under external storage, so the request is refused with a toast
        // when it is not mounted.
        if (!DeviceUtils.isExternalStorageMounted()) {
            Toast.makeText(LauncherApp.getInstance(), R.string.sdcard_not_available_tip, Toast.LENGTH_SHORT).show();
            return;
        }
        downloader.downloadTheme(themeInfo, new DiyThemeDownloader.DownloadProgressListener() {
            @Override
            public void onStart() {
                setApplyState(2, 0);
            }

            @Override
            public void onProgress(int progress) {
                setApplyState(3, progress);
            }

            @Override
            public void onFinished(boolean succ) {
                if (succ) {
                    installTheme();
                } else {
                    // A failed download returns the button to 1, so the next click retries.
                    setApplyState(1, 0);
                }
            }
        });
    }

    /**
     * Install/Apply theme
     */
    public void installTheme() {
        // Uploads, if chosen, are started first. The import then uses a name made of the theme and
        // the current time in milliseconds, such as "sunset_1234567890123", which matches the
        // pattern importThemeBackup searches for.
        uploadThemeFiles();
        final String folderName = themeInfo.theme + "_" + System.currentTimeMillis();
        downloader.importThemeBackup(themeInfo.theme, folderName, new DiyThemeDownloader.ResultListener() {
            @Override
            public void onResult(boolean succ) {
                // A detached fragment has no listener, so even a successful import then only
                // resets the button.
                if (listener != null && succ) {
                    Analytics.sendEvent("diy_theme_apply", fromType + "", false);
                    listener.onApplyTheme(folderName, fromType);
                } else {
                    setApplyState(1, 0);
                }
            }
        });
    }

    private void uploadThemeFiles() {
        // For type 2, the checkbox state is recorded whether or not it is ticked.
        if (fromType == 2) {
            Analytics.sendEvent("diy_theme_agreement", uploadCheckBox.isChecked() + "", false);
        }
        if (themeInfo != null && fromType == 2 && uploadCheckBox.isChecked()) {
            // A local wallpaper gets a generated name with its own extension, and its URI is
            // passed so the file can be uploaded. Otherwise only the remote file name is passed,
            // with no URI.
            if (themeInfo.wallpaper != null && themeInfo.wallpaper.startsWith("file://")) {
                String wallpaperName = DiyThemeUploader.createWallpaperName(getActivity()) + "."
                        + FileNameUtils.getExtension(themeInfo.wallpaper);
                LauncherIntentService.startUploadTheme(getActivity(),
                        themeInfo.theme, wallpaperName, Uri.parse(themeInfo.wallpaper));
            } else {
                LauncherIntentService.startUploadTheme(getActivity(),
                        themeInfo.theme, FileNameUtils.getName(themeInfo.wallpaper), null);
            }
        }
    }

    private void shareTheme() {
        if (themeInfo == null) {
            return;
        }

        // The dialog is built once and cannot be cancelled; handleBackKey also swallows the back
        // key while it shows.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(getContext());
            progressDialog.setCancelable(false);
        }
        // Repeated taps while a share is in progress are ignored.
        if (progressDialog.isShowing()) {
            return;
        }
        progressDialog.show();

        // Shares at once if the first frame has finished loading; otherwise dismissHandler polls
        // until it has.
        if (pendingDownloads.get() == 0) {
            new ShareThemeTask().execute();
        } else {
            dismissHandler.sendEmptyMessageDelayed(1, 1000);
        }

        Analytics.sendScreen("diy_theme_share_click", false);
    }

    /**
     * Captures the first preview frame, saves it to the gallery, uploads the files the share link
     * needs, and then opens the share screen with that link.
     */
    private class ShareThemeTask extends AsyncTask<Void, Void, Void> {
        private Bitmap bitmap;
        private String shareUrl;
        private Uri savedUri;

        public ShareThemeTask() {
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the background work, because capturing reads the
            // view; child 0 is the frame whose loads pendingDownloads tracked.
            bitmap = ThemeShareUtils.captureView(getContext(), previewContainer.getChildAt(0));
        }

        @Override
        protected Void doInBackground(Void... params) {
            // If capture fails, savedUri stays null, and that null is passed on to the upload and
            // the share screen.
            if (bitmap != null) {
                // save image to MediaStore and get the corresponding Uri
                savedUri = ThemeShareUtils.saveImageToGallery(getContext(), bitmap, null);
            }
            // A local wallpaper has no public address, so it is uploaded under a generated name,
            // and the share link refers to it by that name.
            if (themeInfo.wallpaper != null && themeInfo.wallpaper.startsWith("file://")) {
                // use local wallpaper image
                String wallpaperName = DiyThemeUploader.createWallpaperName(getActivity()) + "."
                        + FileNameUtils.getExtension(themeInfo.wallpaper);
                String previewName = DiyThemeUploader.createPreviewName(LauncherApp.getInstance());
                String previewPath = UriUtils.getPath(getActivity(), savedUri);
                DiyThemeUploader uploader = new DiyThemeUploader(themeInfo.theme, null,
                        wallpaperName, Uri.parse(themeInfo.wallpaper).getPath(), previewName, previewPath);
                uploader.upload();
                shareUrl = ThemeShareUtils.getDiyThemeShareUrl(themeInfo.theme, null, wallpaperName, previewName);
            } else {
                // use downloaded wallpaper image, no need for upload and only preview image need to be uploaded
                String previewName = DiyThemeUploader.createPreviewName(LauncherApp.getInstance());
                String previewPath = UriUtils.getPath(getActivity(), savedUri);
                DiyThemeUploader uploader = new DiyThemeUploader(themeInfo.theme, null,
                        null, null, previewName, previewPath);
                uploader.upload();
                // The share link refers to the remote wallpaper by the last part of its URL.
                shareUrl = ThemeShareUtils.getDiyThemeShareUrl(themeInfo.theme,
                        FileNameUtils.getName(themeInfo.wallpaper), null, previewName);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Dismissal can throw IllegalArgumentException, which is logged so that the share
            // screen still opens.
            try {
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                Logger.logVerbose(TAG, e.getMessage());
            }
            // show share activity
            if (fromType == 2) {
                // Type 2 sources open the share screen in mode 3, and every other type in mode 2.
                ThemeShareActivity.startThemeShareActivity(getActivity(), 3, shareUrl, savedUri);
            } else {
                ThemeShareActivity.startThemeShareActivity(getActivity(), 2, shareUrl, savedUri);
            }
        }
    }

    /**
     * Errors are counted too, so a failed image cannot keep sharing waiting forever.
     */
    class PreviewLoadListener implements Callback {
        @Override
        public void onSuccess() {
            pendingDownloads.decrementAndGet();
        }

        @Override
        public void onError() {
            pendingDownloads.decrementAndGet();
        }
    }

    private void showDeleteDialog() {
        CustomDialog deleteDialog = new CustomDialog(getActivity());
        deleteDialog.setMessage(R.string.dialog_diy_theme_delete_message);
        deleteDialog.setPositiveButton(R.string.btn_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The name check keeps the deletion inside the private "theme" folder. The
                // activity closes on confirm whether or not anything was deleted.
                if (isPlainName(themeInfo.theme)) {
                    File themePrivate = new File(getActivity().getFilesDir(), "theme");
                    File currentTheme = new File(themePrivate, themeInfo.theme);
                    try {
                        FileUtils.deleteDirectory(currentTheme);
                    } catch (IOException e) {
                        Logger.logTaggedError(TAG, "deleteTheme", e);
                    }
                }
                getActivity().finish();
            }
        });
        deleteDialog.setNegativeButton(R.string.btn_cancel, null);
        deleteDialog.show();
    }

    /**
     * Same check as in DiyThemeDownloader: it rejects empty names, "." and "..", and any name that
     * contains a path separator.
     */
    private static boolean isPlainName(String name) {
        return !TextUtils.isEmpty(name) && !".".equals(name) && !"..".equals(name)
                && new File(name).getName().equals(name);
    }

    /**
     * Re-applies an installed theme by renaming its folder to a fresh timestamped name and
     * reporting that name to the host.
     */
    private void applyLocalTheme() {
        if (themeInfo == null || !isPlainName(themeInfo.theme)) {
            return;
        }
        // Strips a trailing time suffix; "sunset_1234567890123" yields group 1 "sunset", while a
        // name without such a suffix is kept whole.
        final String DIGIT_PATTERN = "(.+?)_-?\\d{10,}";
        Pattern pattern = Pattern.compile(DIGIT_PATTERN);
        Matcher matcher = pattern.matcher(themeInfo.theme);
        String pureThemeName = themeInfo.theme;
        if (matcher.find()) {
            pureThemeName = matcher.group(1);
        }

        // The new name has the same "<name>_<millis>" shape that installTheme produces.
        String folderName = pureThemeName + "_" + System.currentTimeMillis();
        File source = new File(FileCacheUtils.getInternalThemeRoot(), themeInfo.theme);
        File target = new File(FileCacheUtils.getInternalThemeRoot(), folderName);
        // If the rename fails, nothing is reported and the screen stays as it is.
        if (!source.renameTo(target)) {
            return;
        }

        // After detach the listener is null, so the folder is renamed but no apply is reported.
        if (listener != null) {
            Analytics.sendEvent("diy_theme_apply", fromType + "", false);
            listener.onApplyTheme(folderName, fromType);
        }
    }
}
