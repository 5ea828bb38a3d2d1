/*
 * Dialog that lists which of three map and navigation apps are installed and, on a tap, hands the
 * current vehicle's last location to that app. onCreate pairs each ShareHandler with a package
 * name in the static handlersMap. onViewCreated starts LoadNavAppsTask, which checks each package
 * on a background thread and attaches the matching handler. onPostExecute then passes the rows to
 * listener on the main thread, which swaps the progress bar for the grid. onItemClick calls the
 * tapped row's handler and closes the dialog.
 */
package ru.pririnor.cobra.ui.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.App;
import ru.pririnor.cobra.adapters.SharePackageInfoesAdapter;
import ru.pririnor.cobra.models.Location;
import ru.pririnor.cobra.models.PackageInfoWrapper;
import ru.pririnor.cobra.models.ResolveInfoWrapper;
import ru.pririnor.cobra.models.Vehicle;
import ru.pririnor.cobra.utils.VehicleManager;
import ru.pririnor.cobra.utils.share.GoogleMapsShareHandler;
import ru.pririnor.cobra.utils.share.ShareHandler;
import ru.pririnor.cobra.utils.share.YandexMapsShareHandler;
import ru.pririnor.cobra.utils.share.YandexNavigatorShareHandler;

public class NavigationDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener {
    /**
     * Order matters: onCreate pairs entry i with handlers[i], and LoadNavAppsTask shows the rows
     * in this order.
     */
    private static final String[] appPackageNames = new String[] {
        "ru.yandex.yandexmaps",
        "ru.yandex.yandexnavi",
        "com.google.android.apps.maps",
    };

    /**
     * Static, so it is shared by every instance and by the background task; each onCreate
     * overwrites the entries with that fragment's handlers.
     */
    private static final HashMap<String, ShareHandler> handlersMap = new HashMap<>();

    private SharePackageInfoesAdapter adapter;
    private GridView shareListView;
    private ProgressBar loading;

    private ShareHandler[] handlers;

    /**
     * The coordinates travel in the arguments so a recreated fragment still has them; onCreate
     * reads them back under the keys "lat" and "lon".
     */
    public static NavigationDialogFragment newInstance(double lat, double lon) {
        NavigationDialogFragment fragment = new NavigationDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putDouble("lat", lat);
        bundle.putDouble("lon", lon);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        double lat = getArguments().getDouble("lat");
        double lon = getArguments().getDouble("lon");

        // Only the Yandex Maps handler gets the argument coordinates; LoadNavAppsTask later sets
        // every installed handler's position from the vehicle's last location.
        handlers = new ShareHandler[] {
            new YandexMapsShareHandler(lat, lon),
            new YandexNavigatorShareHandler(),
            new GoogleMapsShareHandler(),
        };

        // Stops at the shorter of the two arrays, so a handler without a package name at the same
        // index is never mapped.
        for (int i = 0; i < handlers.length; ++i) {
            if (i >= appPackageNames.length) {
                break;
            }
            handlersMap.put(appPackageNames[i], handlers[i]);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_nav, container, false);
        shareListView = view.findViewById(R.id.share_list_view);
        shareListView.setOnItemClickListener(this);
        adapter = new SharePackageInfoesAdapter(getActivity());
        shareListView.setAdapter(adapter);
        // The grid stays hidden behind the loading indicator until the listener receives the app
        // list.
        shareListView.setVisibility(View.GONE);
        loading = view.findViewById(R.id.loading);
        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature has to run before the dialog's content is set, which is why it is called
        // here while the dialog is being created.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The task reads the current vehicle's last location when it runs and reports back through
        // listener.
        new LoadNavAppsTask(VehicleManager.instance().getCurrentVehicle(), listener).execute();
    }

    private final InfoesLoadedListener listener = new InfoesLoadedListener() {
        @Override
        public void packageInfoesLoaded(List<PackageInfoWrapper> infoes) {
            loading.setVisibility(View.INVISIBLE);
            shareListView.setVisibility(View.VISIBLE);
            adapter.addItems(infoes);
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A row for an installed app that has no mapped handler does nothing when tapped, and the
        // dialog stays open.
        PackageInfoWrapper wrapper = adapter.getItem(position);
        if (wrapper.handler != null) {
            wrapper.handler.share(getActivity());
            dismiss();
        }
    }

    public interface InfoesLoadedListener {
        void packageInfoesLoaded(List<PackageInfoWrapper> infoes);
    }

    private static class LoadNavAppsTask extends AsyncTask<Void, Void, List<PackageInfoWrapper>> {
        private final PackageManager packageManager;
        private final InfoesLoadedListener listener;
        private final Vehicle vehicle;

        public LoadNavAppsTask(Vehicle vehicle, InfoesLoadedListener listener) {
            packageManager = App.instance.getPackageManager();
            this.listener = listener;
            this.vehicle = vehicle;
        }

        @Override
        protected List<PackageInfoWrapper> doInBackground(Void... voids) {
            // Builds one row per installed package, in appPackageNames order; packages that are
            // not installed are skipped, so the list can be empty.
            List<PackageInfoWrapper> packageInfoes = new ArrayList<>();
            for (String appPackageName : appPackageNames) {
                PackageInfo packageInfo = isAppInstalled(appPackageName);
                if (packageInfo != null) {
                    PackageInfoWrapper wrapper = new PackageInfoWrapper();
                    wrapper.icon = packageInfo.applicationInfo.loadIcon(packageManager);
                    wrapper.title = packageInfo.applicationInfo.loadLabel(packageManager).toString();
                    if (handlersMap.containsKey(appPackageName)) {
                        // Handlers are shared through handlersMap, so setting the position here
                        // changes it for every dialog that uses that handler.
                        Location location = this.vehicle.getLastLocation();
                        ShareHandler handler = handlersMap.get(appPackageName);
                        handler.setLatitudeAndLongitude(location.getLatitude(), location.getLongitude());
                        handler.init(packageInfo);
                        wrapper.handler = handler;
                    }
                    packageInfoes.add(wrapper);
                }
            }

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:ll=13,23"));
            List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
            if (activities != null && activities.size() > 0) {
                for (ResolveInfo activity : activities) {
                    ResolveInfoWrapper wrapper = new ResolveInfoWrapper();
                    wrapper.resolveInfo = activity;
                    wrapper.title = activity.loadLabel(packageManager).toString();
                    wrapper.icon = activity.loadIcon(packageManager);
                }
            }

            return packageInfoes;
        }

        @Override
        protected void onPostExecute(List<PackageInfoWrapper> packageInfoWrappers) {
            super.onPostExecute(packageInfoWrappers);
            if (listener != null) {
                listener.packageInfoesLoaded(packageInfoWrappers);
            }
        }

        /**
         * Returns null instead of throwing when the package is missing, which is how the loop
         * above tests for installation.
         */
        private PackageInfo isAppInstalled(String packageName) {
            PackageInfo info = null;
            try {
                info = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            } catch (PackageManager.NameNotFoundException ignore) {}
            return info;
        }
    }
}
