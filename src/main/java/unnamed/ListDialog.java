package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.selravio.launcher.R;

/**
 * A CustomDialog that lists items, each with an optional icon; a tap on an item is handed to the
 * OnSelectListener by its position. The dialog stays open until the listener dismisses it.
 */
public class ListDialog extends CustomDialog implements AdapterView.OnItemClickListener {

    public interface OnSelectListener {
        void onSelect(int position);
    }

    private final ListView listView;
    private OnSelectListener selectListener;

    public ListDialog(Context context) {
        super(context);
        listView = new ListView(context);
        listView.setOnItemClickListener(this);
        setCustomView(listView);
    }

    /**
     * icons[i] (a drawable resource) goes before item i when the array is that long. When
     * checkable, the item at checkedIndex shows as checked (-1: none).
     */
    public void setItems(CharSequence[] items, final int[] icons, int checkedIndex, boolean checkable) {
        int layout = checkable ? android.R.layout.simple_list_item_single_choice
                : android.R.layout.simple_list_item_1;
        listView.setChoiceMode(checkable ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE);
        listView.setAdapter(new ArrayAdapter<CharSequence>(getContext(), layout, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setTextColor(getContext().getResources().getColor(R.color.dialog_title_text));
                int icon = icons != null && position < icons.length ? icons[position] : 0;
                view.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
                return view;
            }
        });
        if (checkable && checkedIndex >= 0) {
            listView.setItemChecked(checkedIndex, true);
        }
    }

    public void setOnSelectListener(OnSelectListener listener) {
        selectListener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (selectListener != null) {
            selectListener.onSelect(position);
        }
    }
}
