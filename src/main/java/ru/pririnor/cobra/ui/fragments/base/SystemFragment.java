package ru.pririnor.cobra.ui.fragments.base;

/**
 * A top-level screen of the main window. The host shows its title and action bar mode.
 */
public abstract class SystemFragment extends EventSubscribeFragment {

    public abstract String getTitle();

    /**
     * 0 shows a plain title, 1 the vehicle chooser.
     */
    public abstract int getActionbarMode();
}
