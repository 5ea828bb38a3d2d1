package ru.pririnor.cobra.utils;

import android.view.View;
import android.widget.TextView;

import ru.autoconnex.app.R;

public class Tabs implements View.OnClickListener
{
    private final TextView tab1, tab2, tab3, tab4;
    private final TabListener listener;

    public Tabs(View view, TabListener listener)
    {
        tab1 = (TextView) view.findViewById(R.id.map_tab_text);
        // onClick casts this tag back to Integer, so each tab needs an Integer tag.
        tab1.setTag(0);
        tab1.setOnClickListener(this);
        tab2 = (TextView) view.findViewById(R.id.control_tab_text);
        tab2.setTag(1);
        tab2.setOnClickListener(this);
        tab3 = (TextView) view.findViewById(R.id.history_tab_text);
        tab3.setTag(2);
        tab3.setOnClickListener(this);
        tab4 = (TextView) view.findViewById(R.id.insurance_tab_text);
        tab4.setTag(3);
        tab4.setOnClickListener(this);

        this.listener = listener;
    }

    private int selectedTab = 0;

    public int getSelectedTab()
    {
        return selectedTab;
    }

    private void setSelectedTab(int position)
    {

        // The new tab is reported before the previous one is unselected. Clicking the already
        // selected tab fires only tabSelected.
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
        View[] allTabs = {tab1,tab2,tab3,tab4};
        for (int i = 0;i < allTabs.length;i++)
        {
            allTabs[i].setSelected(tabPosition==i);
        }
        // Also records the position that the next click compares against, without calling the
        // listener.
        selectedTab = tabPosition;
    }

    @Override
    public void onClick(View v)
    {
        int position = (Integer) v.getTag();
        setSelectedTab(position);
    }
}
