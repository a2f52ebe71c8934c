/*
 * A single-choice list dialog built on SimpleDialog, which supplies the layout from
 * getLayoutResId. initViews finds the ListView and registers the dialog as its click listener.
 * setChoices uses that ListView, so it needs initViews to have run first. A click passes the row
 * position to the optional listener and then dismisses the dialog.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.selravio.launcher.R;

public class SingleChoiceDialog extends SimpleDialog implements AdapterView.OnItemClickListener {
    private ListView listView;
    private ChoiceAdapter adapter;

    public SingleChoiceDialog(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {
        listView = (ListView) findViewById(R.id.list);
        listView.setOnItemClickListener(this);
    }

    /**
     * Each call builds a new adapter. A selectedIndex outside the array, such as -1, shows no
     * check mark.
     */
    public void setChoices(CharSequence[] choices, int selectedIndex) {
        adapter = new ChoiceAdapter(getContext(), choices, selectedIndex);
        listView.setAdapter(adapter);
    }


    class ChoiceAdapter extends BaseAdapter{

        private CharSequence[] items;
        private int selectedIndex = 0;
        private Context context;
        public ChoiceAdapter(Context context, CharSequence[] choices, int selectedIndex) {
            items = choices;
            this.selectedIndex = selectedIndex;
            this.context = context;
        }

        @Override
        public int getCount() {
            int result = 0;

            // Null choices give an empty list.
            if (items!=null)
                result = items.length;

            return result;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Reuses recycled rows through the ViewHolder stored in the view's tag, so
            // findViewById runs only when a row is first inflated.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.g_dialog_sort_apps_choice_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.nameView = (TextView)convertView.findViewById(R.id.name_tv);
                viewHolder.checkView = (ImageView)convertView.findViewById(R.id.selected_img);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder)convertView.getTag();
            }
            viewHolder.nameView.setText(items[position]);
            // Other rows use INVISIBLE rather than GONE, so the check slot keeps its space in
            // every row.
            if (position == selectedIndex) {
                viewHolder.checkView.setVisibility(View.VISIBLE);
            }else {
                viewHolder.checkView.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

        class ViewHolder {
            TextView nameView;
            ImageView checkView;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            // The index is the row position, which is the same as the index into the choices
            // array.
            listener.onChoice(position);
        }
        // The dialog is dismissed whether or not a listener is set.
        dismiss();
    }


    /**
     * Starts as null, so item clicks only dismiss until a listener is set.
     */
    private OnChoiceListener listener = null;

    public void setOnChoiceListener(OnChoiceListener listener) {
        this.listener = listener;
    }

    public interface OnChoiceListener {
        public void onChoice(int index);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.g_dialog_single_choice_list;
    }
}
