/*
 * Shows one FolderInfo as an open folder. bind takes the info from a FolderIcon and registers this
 * view as its listener, so each onChanged rebuilds the grid of shortcut views; unbind ends that
 * when the folder closes. The name field stores a changed title on the IME done action or
 * finishNameEditing(true), and otherwise puts back the stored title. A long press starts a move
 * drag with this view as source and closes the folder. onDropCompleted then removes the app,
 * unless deferUninstallDrop was called, in which case the app stays until onUninstallFinished.
 */
package app.selravio.launcher.screen;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.selravio.launcher.Launcher;
import app.selravio.launcher.R;
import app.selravio.launcher.datamode.LauncherModel;
import app.selravio.launcher.view.FolderEditText;
import app.selravio.launcher.view.FolderIcon;

import java.util.List;

import unnamed.AppInfo2;
import unnamed.DragController;
import unnamed.DragSource;
import unnamed.DropTargetListener;
import unnamed.FolderInfo;

/**
 * An open folder: its name, which can be edited, and its apps in a grid. Tapping an app starts it;
 * a long press drags it out of the folder.
 */
public class Folder extends LinearLayout implements DragSource, View.OnClickListener,
        View.OnLongClickListener, TextView.OnEditorActionListener, FolderInfo.FolderListener {

    private Launcher launcher;
    private FolderInfo info;
    private FolderIcon folderIcon;
    private FolderEditText nameEdit;
    private CellLayout content;
    private View addButton;
    /**
     * The app of the current drag out of this folder; kept through onDropCompleted while an
     * uninstall is deferred, so onUninstallFinished knows which app to remove.
     */
    private AppInfo2 draggedItem;
    /**
     * Set by deferUninstallDrop and cleared only in onUninstallFinished; while true,
     * onDropCompleted neither removes nor forgets draggedItem.
     */
    private boolean uninstallDeferred;
    /**
     * True from the moment the name field gains focus until finishNameEditing runs; losing focus
     * alone does not clear it.
     */
    private boolean isEditingName;

    public Folder(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setClickable(true);
    }

    /**
     * Inflated with no parent, so the caller must attach the view; onFinishInflate has already
     * found the grid and name field by then.
     */
    public static Folder fromXml(Context context) {
        return (Folder) LayoutInflater.from(context).inflate(R.layout.user_folder, null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout must provide folder_content and folder_name; only folder_add is optional,
        // which is why only it is null-checked.
        content = (CellLayout) findViewById(R.id.folder_content);
        nameEdit = (FolderEditText) findViewById(R.id.folder_name);
        nameEdit.setFolder(this);
        nameEdit.setOnEditorActionListener(this);
        nameEdit.setSelectAllOnFocus(true);
        // Adds the no-suggestions flag to the input type the layout set, keeping its other flags.
        nameEdit.setInputType(nameEdit.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // Focus only switches editing on; switching it off is left to finishNameEditing.
        nameEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    isEditingName = true;
                }
            }
        });
        addButton = findViewById(R.id.folder_add);
        if (addButton != null) {
            addButton.setOnClickListener(this);
        }
    }

    /**
     * Must run before the folder is used: rebuildContent, the click handlers and removeFromFolder
     * all read launcher, info or folderIcon.
     */
    public void bind(Launcher launcher, FolderIcon icon) {
        this.launcher = launcher;
        this.folderIcon = icon;
        this.info = icon.getFolderInfo();
        info.addListener(this);
        nameEdit.setText(info.title);
        rebuildContent();
    }

    /**
     * Stops following the folder's changes; called when the folder closes.
     */
    public void unbind() {
        if (info != null) {
            // Removes this view straight from the listener list; info stays set, so getInfo still
            // returns it after unbind.
            info.listeners.remove(this);
        }
    }

    public FolderInfo getInfo() {
        return info;
    }

    public FolderIcon getFolderIcon() {
        return folderIcon;
    }

    public FolderEditText getNameEdit() {
        return nameEdit;
    }

    public CellLayout getContent() {
        return content;
    }

    /**
     * Lays the apps out row by row in a grid about as wide as it is tall.
     */
    private void rebuildContent() {
        content.removeAllViews();
        int count = info.contents.size();
        // Columns are the rounded-up square root, between 1 and 4. With 5 apps: sqrt 2.24 gives 3
        // columns and (5+2)/3 = 2 rows. With 20 apps: 5 is capped to 4 columns, giving 5 rows.
        // With none: 1 column and 1 row.
        int columns = Math.max(1, Math.min(4, (int) Math.ceil(Math.sqrt(count))));
        int rows = Math.max(1, (count + columns - 1) / columns);
        content.setGridSize(columns, rows);
        for (int i = 0; i < count; i++) {
            AppInfo2 app = info.contents.get(i);
            View v = launcher.createShortcut(app);
            v.setOnClickListener(launcher);
            v.setOnLongClickListener(this);
            // Apps fill the grid row by row: with 3 columns, app 4 goes to column 1 of row 1.
            content.addViewToCellLayout(v, -1, -1, new CellLayout.LayoutParams(i % columns, i / columns, 1, 1), true);
        }
        // Skipped while the view has no layout params yet, as right after fromXml before it is
        // added to a parent.
        if (getLayoutParams() != null) {
            requestLayout();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == addButton) {
            launcher.startFolderAdd(info);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false leaves long presses outside touch mode, or on views not tagged with an
        // app, to other handling.
        if (!v.isInTouchMode() || !(v.getTag() instanceof AppInfo2)) {
            return false;
        }
        DragController dragController = launcher.getDragController();
        // No second drag starts while one is running.
        if (dragController == null || dragController.isDragging()) {
            return false;
        }
        draggedItem = (AppInfo2) v.getTag();
        android.graphics.Bitmap b = Workspace.createDragBitmap(v);
        dragController.startDrag(v, b, this, draggedItem, DragController.DRAG_ACTION_MOVE, 1.0f);
        // The folder closes right after the drag starts; this view was passed as the drag source
        // and keeps draggedItem for onDropCompleted.
        launcher.closeFolder();
        return true;
    }

    // ---- name

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            finishNameEditing(true);
            return true;
        }
        return false;
    }

    /**
     * Ends editing the name; with commit the new name is the folder's and is stored.
     */
    public void finishNameEditing(boolean commit) {
        if (commit && info != null) {
            CharSequence newTitle = nameEdit.getText().toString();
            // Compares as strings, with a null title counted as empty, so an unchanged name writes
            // nothing to the database.
            if (!newTitle.toString().equals(info.title == null ? "" : info.title.toString())) {
                info.setTitle(newTitle);
                LauncherModel.updateItemInDatabase(getContext(), info, "renameFolder");
            }
        } else if (info != null) {
            // Without commit, the field goes back to the stored title and the edit is dropped.
            nameEdit.setText(info.title);
        }
        // In every case the keyboard is hidden and the field loses focus.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
        nameEdit.clearFocus();
        isEditingName = false;
    }

    public boolean isEditingName() {
        return isEditingName;
    }

    // ---- drag source

    /**
     * Drawer folders keep their apps: they can only be uninstalled.
     */
    public boolean isDeleteLocked() {
        return info != null && info.isDrawer;
    }

    /**
     * Drags out of a drawer folder do not show the delete bar.
     */
    public boolean isDropTargetBarSuppressed() {
        return info != null && info.isDrawer;
    }

    @Override
    public boolean supportsFlingToDelete() {
        return true;
    }

    @Override
    public void onFlingToDeleteCompleted() {
    }

    @Override
    public void onDropCompleted(View target, DropTargetListener.DragObject d, boolean isFlingToDelete,
                                boolean success) {
        // A failed drop leaves the app in the folder; a successful one removes it, unless an
        // uninstall is waiting.
        if (success && draggedItem != null && !uninstallDeferred) {
            removeFromFolder(draggedItem);
        }
        // While deferred, draggedItem is kept for onUninstallFinished.
        if (!uninstallDeferred) {
            draggedItem = null;
        }
    }

    /**
     * The app dragged out waits in the folder for the uninstall result.
     */
    public void deferUninstallDrop() {
        uninstallDeferred = true;
    }

    public void onUninstallFinished(boolean removeIcon) {
        // The deferral is cleared first. On success the app leaves the folder and its record is
        // deleted; otherwise it stays where it was.
        uninstallDeferred = false;
        if (removeIcon && draggedItem != null) {
            removeFromFolder(draggedItem);
            LauncherModel.deleteItemFromDatabase(getContext(), draggedItem);
        }
        draggedItem = null;
    }

    /**
     * Takes the app out; a folder left with one app is replaced by that app.
     */
    private void removeFromFolder(AppInfo2 item) {
        info.removeItem(item);
        // Once one app or none is left, the launcher swaps the folder for its final item using
        // folderIcon, so bind must have run.
        if (info.contents.size() <= 1 && launcher != null) {
            launcher.replaceFolderWithFinalItem(info, folderIcon);
        }
    }

    // ---- FolderListener

    @Override
    public void onChanged() {
        // Any change rebuilds the whole grid; skipped before bind, because rebuildContent needs
        // the launcher to create shortcuts.
        if (launcher != null) {
            rebuildContent();
        }
    }

    /**
     * Only onChanged is acted on; the finer notifications are ignored.
     */
    @Override
    public void onItemRemoved(AppInfo2 item) {
    }

    @Override
    public void onTitleChanged(CharSequence title) {
    }

    @Override
    public void onItemAdded(AppInfo2 item) {
    }

    @Override
    public void onContentsSet(List<AppInfo2> list) {
    }

    @Override
    public void onContentsCleared() {
    }
}
