/*
 * Pager adapter with three pages, positions 0 to 2. Each page is a new AutoFragment, since every
 * case, the default included, returns one.
 */
package ru.pririnor.cobra.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import ru.pririnor.cobra.ui.fragments.AutoFragment;

public class MainPagerAdapter extends FragmentPagerAdapter {

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
            case 1:
            case 2:
            case 3:
            default:
                return new AutoFragment();
        }
    }

    @Override
    public int getCount() {
        // The switch has cases up to 3, but only positions below this count of 3 are ever
        // requested.
        return 3;
    }

}
