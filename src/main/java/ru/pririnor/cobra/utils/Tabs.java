/*
 * Connects four tab TextViews, tagged with positions 0 to 3, to a TabListener. A click reads the
 * tag, reports the new tab and then the previous one, and finally marks only the new tab as
 * selected. setCurrentTab changes the visuals and the stored position without any callback.
 */
package ru.pririnor.cobra.utils;

import android.view.View;
import android.widget.TextView;

import ru.autoconnex.app.R;

public class Tabs implements View.OnClickListener
{
    private final TextView mapTab, controlTab, historyTab, insuranceTab;
    private final TabListener listener;

    public Tabs(View view, TabListener listener)
    {
        mapTab = (TextView) view.findViewById(R.id.map_tab_text);
        // Each tag is the position read back in onClick, and it must match the tab's index in
        // setCurrentTab's array.
        mapTab.setTag(0);
        mapTab.setOnClickListener(this);
        controlTab = (TextView) view.findViewById(R.id.control_tab_text);
        controlTab.setTag(1);
        controlTab.setOnClickListener(this);
        historyTab = (TextView) view.findViewById(R.id.history_tab_text);
        historyTab.setTag(2);
        historyTab.setOnClickListener(this);
        insuranceTab = (TextView) view.findViewById(R.id.insurance_tab_text);
        insuranceTab.setTag(3);
        insuranceTab.setOnClickListener(this);

        this.listener = listener;
    }

    private int selectedTab = 0;

    public int getSelectedTab()
    {
        return selectedTab;
    }

    private void setSelectedTab(int position)
    {

        // tabSelected fires before tabUnselected. From tab 0, clicking tab 2 gives tabSelected(2)
        // then tabUnselected(0). Clicking the current tab gives tabSelected only.
        listener.tabSelected(position);
        final int previous = selectedTab;
        if (previous != position)
        {
            listener.tabUnselected(previous);
        }

        setCurrentTab(position);
    }

    /**
     * Just update visuals
     */
    public void setCurrentTab(int tabPosition)
    {
        View[] allTabs = {mapTab,controlTab,historyTab,insuranceTab};
        for (int i = 0;i < allTabs.length;i++)
        {
            // A position outside 0..3 deselects every tab, but it is still stored as selectedTab.
            allTabs[i].setSelected(tabPosition==i);
        }
        selectedTab = tabPosition;
    }

    @Override
    public void onClick(View v)
    {
        int position = (Integer) v.getTag();
        setSelectedTab(position);
    }
}
