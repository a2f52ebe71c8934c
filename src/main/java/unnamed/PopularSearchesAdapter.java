/*
 * Lists search keywords, highlighting up to three chosen at random. setItems replaces the array
 * and picks distinct random indices into selectedIndices. Every bind then styles a row as selected
 * or unselected by checking that array. Because rows are recycled, both styles are set explicitly
 * each time.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.selravio.launcher.R;
import app.selravio.launcher.theme.common.utils.DimenUtils;

import java.util.Arrays;
import java.util.Random;

public class PopularSearchesAdapter extends BaseAdapter {
	private String[] items;
	private Context context;
	private Random random;
	private int[] selectedIndices;

	public PopularSearchesAdapter(Context context) {
		this.context = context;

		// Starting with an empty array lets getCount return 0 instead of failing before setItems
		// runs.
		items = new String[0];

		random = new Random();
        // Three slots, one per highlighted keyword.
        selectedIndices = new int[3];
	}

	public void setItems(String[] items) {
		this.items = items;
        // forget the previous picks so every index can be chosen again
        Arrays.fill(selectedIndices, -1);

        // The bound on length keeps the retry loop finite, since an unpicked index always remains.
        // With 5 items three distinct indices are picked; with 2 items both are picked and the
        // third slot stays -1.
        for (int i = 0; i < 3 && i < this.items.length; i++) {
            int index;
            do {
                index = random.nextInt(this.items.length);
            } while (isSelected(index));

            selectedIndices[i] = index;
        }

		notifyDataSetChanged();
	}

    private boolean isSelected(int index) {
        for (int i : selectedIndices) {
            if (i == index) {
                return true;
            }
        }
        return false;
    }

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.popular_searches_view,
					null);
			holder = new ViewHolder();
			holder.textView = (TextView) convertView;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String item = (String) getItem(position);
		holder.textView.setText(item);
        holder.textView.setHeight(DimenUtils.dp2px(30.0F));
        // Recycled views keep their last style, so both branches must set one.
        if (isSelected(position)) {
            applyStyle(holder.textView, true);
        } else {
            applyStyle(holder.textView, false);
        }
		return convertView;
	}

    private void applyStyle(TextView textView, boolean selected) {
        if (selected) {
            textView.setBackground(context.getResources().getDrawable(R.drawable.popular_searches_item_bg_selected));
            textView.setTextColor(context.getResources().getColor(R.color.popular_searches_text_selected_color));
        } else {
            textView.setBackground(context.getResources().getDrawable(R.drawable.popular_searches_item_bg_unselected));
            textView.setTextColor(context.getResources().getColor(R.color.popular_searches_text_unselected_color));
        }
    }

    public class ViewHolder {
		private TextView textView;
	}
}
