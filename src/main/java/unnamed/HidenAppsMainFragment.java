/*
 * The main screen of the hidden-apps area: a grid of hidden apps with a trailing add tile, under
 * an editable folder title. onCreateView builds the views first. onActivityCreated then fills them
 * with the saved title and the list from HidenAppsActivity, and fetches the IME service. Title
 * editing follows focus. Focus shows the keyboard; losing it, pressing Done or pressing back saves
 * a trimmed non-empty title to CommonPrefs or puts the old one back. A long press on any icon
 * toggles one edit mode shared by every tile, which shows delete flags; a flag removes its app
 * through the activity.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.selravio.launcher.R;
import app.selravio.launcher.drawer.HidenAppsActivity;
import app.selravio.launcher.drawer.HidenPasswordSettingActivity;
import app.selravio.launcher.theme.ui.ThemeActivity;
import app.selravio.launcher.view.KeyPreEditText;
import app.selravio.launcher.view.PagedViewIcon;

import java.util.ArrayList;

public class HidenAppsMainFragment extends Fragment implements View.OnFocusChangeListener,
        TextView.OnEditorActionListener {

    /**
     * Last accepted title; saveTitle writes it back into the field when the input is blank.
     */
    public String title;
    private GridView appsGrid;
    private EditText titleEdit;
    private InputMethodManager inputMethodManager;
    private HidenAppsAdapter adapter;
    /**
     * One flag for the whole grid: it decides whether delete flags show and whether icon taps
     * launch apps.
     */
    private boolean editing = false;
    private ImageView addEditButton;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        inputMethodManager = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        title = CommonPrefs.getHiddenAppsFolderName(getActivity());
        // titleEdit is set in setupViews, called from onCreateView, which runs before this
        // callback.
        titleEdit.setText(title);
        ((KeyPreEditText) titleEdit).setOnKeyPreImgListener(new KeyPreEditText.KeyPreImeListener() {
            @Override
            public void onBackKeyPressed() {
                saveTitle(true);
            }
        });

        // Also shows the unhide tip when its conditions hold.
        updateApps(((HidenAppsActivity) getActivity()).getHiddenApps());

        if (CommonPrefs.consumeHiddenAppFirst(getActivity())) {
            // Opens the keyboard on the title whenever CommonPrefs.consumeHiddenAppFirst returns
            // true.
            showKeyboard();
        }
        editing = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hiden_apps_main, container, false);
        setupViews(view);

        return view;
    }

    private void setupViews(final View view) {
        appsGrid = (GridView) view.findViewById(R.id.hiden_apps_grid);
        adapter = new HidenAppsAdapter(getActivity());
        appsGrid.setAdapter(adapter);
        titleEdit = (EditText) view.findViewById(R.id.hiden_apps_title);
        titleEdit.setOnFocusChangeListener(this);
        titleEdit.setOnEditorActionListener(this);
        addEditButton = (ImageView) view.findViewById(R.id.hiden_add_edit);
        addEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), HidenPasswordSettingActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on every resume so the icon matches a password set or cleared in the settings
        // screen that this button opens.
        addEditButton.setImageResource(hasPassword() ? R.drawable.locker : R.drawable.unlocker);
    }

    private void showUnhideTip() {
        // The count includes the add tile, so below 2 means there are no hidden apps to unhide.
        if (adapter.getCount() < 2)
            return;

        // The tip is shown only when CommonPrefs.consumeUnhiddenAppShowed returns true.
        if (!CommonPrefs.consumeUnhiddenAppShowed(getActivity())) {
            return;
        }
        final CustomDialog dialog = new CustomDialog(getActivity());
        dialog.setTitle(R.string.full_icon_pack_dlg_title2);
        dialog.setMessage(R.string.unhiden_apps_tip);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                R.string.btn_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg, int which) {
                        dialog.dismiss();
                    }
                });

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private boolean hasPassword() {
        String password = CommonPrefs.getHiddenPassword(getActivity());
        return !TextUtils.isEmpty(password);
    }

    /**
     * The adapter keeps this list reference, so its later removals act on the same list.
     */
    public void updateApps(ArrayList<AppInfo2> apps) {
        adapter.setItems(apps);
        adapter.notifyDataSetChanged();

        showUnhideTip();
    }

    public boolean exitEditMode() {
        // A count above 1 means at least one app besides the add tile. The result is true only
        // when edit mode was actually left; otherwise nothing changes.
        if (editing && adapter.getCount() > 1) {
            editing = false;
            adapter.notifyDataSetChanged();

            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (view == titleEdit) {
            if (hasFocus) {
                showKeyboard();
            } else {
                hideKeyboardAndSave();
            }
        }
    }

    public void showKeyboard() {
        titleEdit.requestFocus();
        inputMethodManager.showSoftInput(titleEdit, 0);
    }

    public void hideKeyboardAndSave() {
        titleEdit.clearFocus();
        inputMethodManager.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
        saveTitle(true);
    }

    public void saveTitle(boolean restoreOldTitle) {
        // Example: "  Work " is saved as "Work", while "   " trims to empty and the old title
        // comes back.
        String newTitle = titleEdit.getText().toString().trim();
        if (TextUtils.isEmpty(newTitle)) {
            // 输入为空，取消修改，恢复原来的名字
            titleEdit.setText(title);
        } else {
            title = newTitle;
            // Focus moves to the field's grandparent. This makes the field lose focus, which
            // triggers hideKeyboardAndSave once more with the same text.
            View parentLay = (View) titleEdit.getParent();
            View grandparentLay = (View) parentLay.getParent();
            if (grandparentLay != null) {
                grandparentLay.requestFocus();
            }

            Analytics.sendScreenView("act_edit_hiden_apps_name");
            // Persisted only for a non-empty title; title above keeps the value for later
            // restores.
            CommonPrefs.setHiddenAppsFolderName(getActivity(), newTitle);
        }
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Done hides the keyboard and saves. Other actions return false so the editor handles them
        // by default.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            hideKeyboardAndSave();
            return true;
        }
        return false;
    }

    /**
     * Backs the grid. The hidden apps fill positions 0 to size-1, and position size is the add
     * tile.
     */
    class HidenAppsAdapter extends BaseAdapter {
        private ArrayList<AppInfo2> items;
        private LayoutInflater inflater;
        private Context context;

        public HidenAppsAdapter(Context context) {
            // The list may stay null until setItems; getCount then reports nothing, not even the
            // add tile.
            this(context, null);
        }

        public HidenAppsAdapter(Context context, ArrayList<AppInfo2> items) {
            this.items = items;
            inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.context = context;
        }

        public void setItems(ArrayList<AppInfo2> items) {
            this.items = items;
        }

        public AppInfo2 getApp(int position) {
            // Returns null for the add-tile position (equal to size) or when no list is set.
            if (null != items && position < items.size()) {
                return items.get(position);
            } else {
                return null;
            }
        }

        @Override
        public int getCount() {
            // Example: 3 apps give 4 positions, with the add tile at position 3; a null list gives
            // 0.
            return items != null ? items.size() + 1 : 0;
        }

        @Override
        public Object getItem(int position) {
            return getApp(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;

            // add_item is a ViewFlipper holding the app icon as child 0 and the add tile as child
            // 1. Recycled views can come from either branch, so each branch resets its child and
            // listeners.
            if (null == view) {
                view = inflater.inflate(R.layout.add_item, null);
            }

            ViewFlipper viewFlipper = (ViewFlipper) view;
            int addItemPosition = getCount() - 1;
            if (position == addItemPosition) {
                viewFlipper.setDisplayedChild(1);
                TextView addedView = (TextView) viewFlipper.findViewById(R.id.add_item);
                Drawable d = getResources().getDrawable(R.drawable.hide_apps_add_selector);
                // The box starts 34 px down and ends 38 px below the minimum height. For a minimum
                // height of 100 that is 34 to 138, so the drawable is 4 px taller than its
                // minimum.
                d.setBounds(0, 34, d.getMinimumWidth(), d.getMinimumHeight() + 38);
                addedView.setCompoundDrawables(null, d, null, null);
                addedView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the current trimmed text, even if it has not been saved yet.
                        String title = titleEdit.getText().toString().trim();
                        ((HidenAppsActivity) getActivity()).showAddFragment(title);
                        inputMethodManager.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
                    }
                });
            } else {
                final AppInfo2 app = getApp(position);
                viewFlipper.setDisplayedChild(0);
                final PagedViewIcon appView = (PagedViewIcon) viewFlipper.findViewById(R.id.application_icon);
                ImageView delImg = (ImageView) viewFlipper.findViewById(R.id.delete_flag_img);
                delImg.setVisibility(editing ? View.VISIBLE : View.INVISIBLE);

                // The fallback icon is stored on the app object, so later binds reuse it. A null
                // result leaves the field null, and the next bind tries again.
                if (null == app.iconBitmap) {
                    app.iconBitmap = getDefaultIcon(context);
                }
                appView.bindItem(app, true, null);
                appView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps are ignored in edit mode so they don't launch apps.
                        if (editing) {
                            return;
                        }
                        Intent intent = app.intent;
                        // An intent without a component is ignored.
                        if(null!=intent.getComponent()) {
                            if (intent.getComponent().getClassName().equals(ThemeActivity.class.getName())) {
                                intent.putExtra("from", "launcher");
                                LauncherPrefs.recordThemeEnterTime(context);
                            }
                            try {
                                startActivity(intent);
                                // The hidden-apps activity closes once the launch succeeds; a
                                // missing target is only logged.
                                getActivity().finish();
                            } catch (ActivityNotFoundException ex) {
                                Logger.logVerbose("HidenAppsMainFragment", "ActivityNotFoundException:" + ex.getMessage());
                            }
                        }
                    }
                });
                appView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Toggles edit mode for every tile, then redraws all of them so each
                        // delete flag updates.
                        editing = !editing;
                        notifyDataSetChanged();
                        return true;
                    }
                });
                delImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((HidenAppsActivity) getActivity()).toggleApp(app);
                        // Removes the entry at the position bound in this getView call from the
                        // adapter's list, then redraws.
                        items.remove(position);
                        notifyDataSetChanged();
                    }
                });
            }

            return view;
        }

        private Bitmap getDefaultIcon(Context context) {
            // Uses style drawable 0 only if it is a BitmapDrawable; any other kind gives null.
            Drawable d = IconPackDrawables.getStyleDrawable(context, 0);
         	if (d != null && d instanceof BitmapDrawable) {
                return ((BitmapDrawable) d).getBitmap();
         	} else {
         		return null;
         	}
        }
    }
}
