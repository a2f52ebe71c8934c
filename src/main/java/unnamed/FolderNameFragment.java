/*
 * An app-selection screen for naming a new folder. It sets selectMode after the base setup, adds a
 * title bar with an editable name field, and starts from a clone of the visible items with an
 * empty selection. The soft keyboard follows focus on the field. Gaining focus shows it. Losing
 * focus, pressing Done or pressing back before the IME hides it and moves focus to the field's
 * parent. getTitleText hands the typed name to callers.
 */
package unnamed;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import app.selravio.launcher.R;
import app.selravio.launcher.view.KeyPreEditText;

import java.util.ArrayList;

public class FolderNameFragment extends AppSelectFragment implements View.OnFocusChangeListener,
        TextView.OnEditorActionListener {
    private EditText titleEdit;
    private InputMethodManager inputMethodManager;

    @Override
    protected void onViewReady() {
        super.onViewReady();

        // Assigned after the base call, so this is the value in effect once onViewReady returns.
        selectMode = 2;
    }

    @Override
    protected void setupTitle() {
        activity.getLayoutInflater().inflate(R.layout.selected_list_add_folder_title, titleBar, true);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);

        inputMethodManager = (InputMethodManager) getActivity().getSystemService
                (Context.INPUT_METHOD_SERVICE);
        titleEdit = (EditText)view.findViewById(R.id.title_name);
        titleEdit.setOnFocusChangeListener(this);
        titleEdit.setOnEditorActionListener(this);
        ((KeyPreEditText) titleEdit).setOnKeyPreImgListener(new KeyPreEditText.KeyPreImeListener() {
            @Override
            public void onBackKeyPressed() {
                clearTitleFocus(true);
            }
        });
    }

    /**
     * Moves focus off the field by focusing its parent; with no parent nothing changes. The flag
     * is not read here.
     */
    public void clearTitleFocus(boolean restoreOldTitle) {
        View parentLay = (View) titleEdit.getParent();
        if (parentLay != null) {
            parentLay.requestFocus();
        }
    }

    @Override
    protected void onAppsLoaded() {
        // do nothing
    }

    // 完成输入点击键盘完成按锏
    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Only Done is consumed; other actions return false and get the default editor handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            markSelectedApps();
            return true;
        }
        return false;
    }

    // 获取焦点
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v == titleEdit) {
            if (hasFocus) {
                // Gaining focus shows the keyboard; the requestFocus inside is a no-op because the
                // field already has focus.
                loadAppList();
            } else {
                // Losing focus hides the keyboard and moves focus to the parent.
                markSelectedApps();
            }
        }
    }

    public void loadAppList() {
        // Focusing first lets showSoftInput target a field that holds focus.
        titleEdit.requestFocus();
        inputMethodManager.showSoftInput(titleEdit, 0);
    }

    public void markSelectedApps() {
        // Clearing focus fires onFocusChange(false), which calls this method again; that second
        // pass only repeats the hide and the parent focus.
        titleEdit.clearFocus();
        inputMethodManager.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
        clearTitleFocus(true);
    }

    public CharSequence getTitleText() {
        // Returns an empty string before initViews has set up the field.
        return titleEdit != null ? titleEdit.getText() : "";
    }

    @Override
    protected void setAppItems(ArrayList<ItemInfo> items) {

    }

    @Override
    protected void loadAllApps() {
        // The screen works on its own clone of the visible items, and the selection always starts
        // empty.
        items = (ArrayList<ItemInfo>) InfoListHelper.getVisibleItems().clone();
        selectedItems = new ArrayList<ItemInfo>();
    }
}
