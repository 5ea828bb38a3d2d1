/*
 * Screen titled with the notifications string that inflates fragment_view_pager and reports action
 * bar mode 0. Its onCreate and onViewCreated only call the superclass, so the inflated layout is
 * shown as it is.
 */
package ru.pririnor.cobra.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.App;
import ru.pririnor.cobra.ui.fragments.base.SystemFragment;

public class NotificationCreateWizardFragment extends SystemFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_view_pager, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public String getTitle() {
        // The title is looked up through App.instance on each call rather than through the
        // fragment's own context.
        return App.instance.getString(R.string.notifications);
    }

    @Override
    public int getActionbarMode() {
        return 0;
    }
}
