/*
 * An EditText for a folder name that ends name editing when Back arrives, even while the input
 * method still has the key.
 */
package app.selravio.launcher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import app.selravio.launcher.screen.Folder;

public class FolderEditText extends EditText {
    private Folder folder;

    public FolderEditText(Context context) {
        super(context);
    }

    public FolderEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FolderEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Must be called before any Back key reaches onKeyPreIme, otherwise folder is null and that
     * call throws.
     */
    public void setFolder(Folder folder) {
        this.folder = folder;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Matches both the down and the up event of Back, so finishNameEditing runs twice per
        // press; the event still goes to super afterwards.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            folder.finishNameEditing(true);
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
