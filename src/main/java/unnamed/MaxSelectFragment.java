/*
 * An app-selection screen that caps how many items can be picked, with a title showing the chosen
 * count against the cap. newInstance stores the cap in the arguments under ":maxnum", and
 * onViewReady reads it back, defaulting to -1. Items are a clone of the visible list plus a
 * RAM-boost action entry. Each selection change updates the count, and a toast appears when isMax
 * is reported.
 */
package unnamed;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import app.selravio.launcher.R;

import java.util.ArrayList;

public class MaxSelectFragment extends AppSelectFragment {
    private TextView countText;

    public static AppSelectFragment newInstance(int maxNum) {
        AppSelectFragment fragment = new MaxSelectFragment();
        Bundle bundle = new Bundle();

        bundle.putInt(":maxnum", maxNum);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected void onViewReady() {
        maxSelectCount = getArguments().getInt(":maxnum", -1);
    }

    @Override
    protected void setupTitle() {
        activity.getLayoutInflater().inflate(R.layout.selected_list_title, titleBar, true);
        countText = (TextView)titleBar.findViewById(R.id.selected_num);
    }

    @Override
    protected void onAppsLoaded() {
        // Right after loading nothing is selected, so the title reads 0 of the cap; with a cap of
        // 12, format gets (0, 12).
        countText.setText(String.format(getString(R.string.title_select_num), 0, maxSelectCount));
    }

    @Override
    protected void onItemSelectionChanged(int numOfSelection, boolean isMax) {
        super.onItemSelectionChanged(numOfSelection, isMax);

        // The count text below is updated whether or not the cap was hit.
        if (isMax) {
            Toast.makeText(activity, R.string.out_of_space, Toast.LENGTH_LONG).show();
        }

        countText.setText(String.format(getString(R.string.title_select_num), numOfSelection, maxSelectCount));
    }

    @Override
    protected void loadAllApps() {
        items = (ArrayList<ItemInfo>)InfoListHelper.getVisibleItems().clone();
        ActionIconInfo ramBoostInfo = new ActionIconInfo(1, getString(R.string.ram_boost));
        // The action entry is added to the clone, after every visible item, so it can be selected
        // like an app.
        items.add(ramBoostInfo);
        selectedItems = new ArrayList<ItemInfo>();
    }

    @Override
    protected void setAppItems(ArrayList<ItemInfo> items) {

    }
}
