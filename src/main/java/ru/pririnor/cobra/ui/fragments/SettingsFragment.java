/*
 * Builds the settings screen with a sound toggle, password change, diagnostics, a notifications
 * list, and pickers for map type and map style. onViewCreated reads the current values from
 * Settings to fill the labels and the checkbox. Each picker writes its choice back to Settings and
 * posts EVENT_MAP_CHANGED or EVENT_MAP_STYLE_CHANGED on the app event bus for subscribers
 * elsewhere. googleMapStyleCodes and googleMapStyles, the latter loaded in onCreate, are parallel
 * arrays: style label i stands for stored code googleMapStyleCodes[i].
 */
package ru.pririnor.cobra.ui.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.App;
import ru.pririnor.cobra.activities.ChangePasswordActivity;
import ru.pririnor.cobra.activities.DiagnosticActivity;
import ru.pririnor.cobra.activities.NotificationsListActivity;
import ru.pririnor.cobra.constants.Constants;
import ru.pririnor.cobra.ui.fragments.base.SystemFragment;
import ru.pririnor.cobra.utils.Settings;
import ru.pririnor.cobra.utils.TypefaceManager;

public class SettingsFragment extends SystemFragment {

    /**
     * Posted as plain strings on the app event bus, so subscribers match on these exact values.
     */
    public static final String EVENT_MAP_CHANGED = "map_changed";
    public static final String EVENT_MAP_STYLE_CHANGED = "map_style_changed";

    private TextView changePasswordTextView;
    private View mapStyleItem;
    private View mapTypeItem;
    private View notificationsItem;
    private TextView soundTextView;
    private TextView appDiagnosticTextView;
    private TextView mapStyleTextView;
    private TextView mapStyleValueTextView;
    private TextView mapTypeTextView;
    private TextView mapTypeValueTextView;
    private TextView notificationsTextView;
    private CheckBox soundEnableCheckbox;
    /**
     * Must stay sorted ascending because it is searched with Arrays.binarySearch. Its order must
     * also match the labels in google_map_styles.
     */
    private int[] googleMapStyleCodes = new int[] { 1, 2 };
    private String[] googleMapStyles;

    @Override
    public String getTitle() {
        return App.instance.getString(R.string.settings);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded here so the labels exist before onViewCreated and the pickers index into them.
        googleMapStyles = App.instance.getResources().getStringArray(R.array.google_map_styles);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        changePasswordTextView = (TextView) view.findViewById(R.id.change_password_item);
        soundTextView = (TextView) view.findViewById(R.id.sounds_text_view);
        soundEnableCheckbox = (CheckBox) view.findViewById(R.id.sounds_checkbox);
        // With no stored value, sound counts as enabled.
        soundEnableCheckbox.setChecked(Settings.instance.getBoolean(Settings.IS_SOUND_ENABLED, true));

        appDiagnosticTextView = (TextView) view.findViewById(R.id.app_diagnostic_item);
        mapStyleTextView = view.findViewById(R.id.map_style_text_view);
        mapStyleValueTextView = view.findViewById(R.id.map_style_value);
        mapTypeTextView = view.findViewById(R.id.map_type_text_view);
        mapTypeValueTextView = view.findViewById(R.id.map_type_value);
        notificationsTextView = view.findViewById(R.id.notifications_text_view);

        changePasswordTextView.setTypeface(TypefaceManager.getRobotoRegular());
        soundTextView.setTypeface(TypefaceManager.getRobotoRegular());
        appDiagnosticTextView.setTypeface(TypefaceManager.getRobotoRegular());
        mapStyleTextView.setTypeface(TypefaceManager.getRobotoRegular());
        mapStyleValueTextView.setTypeface(TypefaceManager.getRobotoRegular());
        mapTypeTextView.setTypeface(TypefaceManager.getRobotoRegular());
        mapTypeValueTextView.setTypeface(TypefaceManager.getRobotoRegular());

        int mapType = Settings.instance.getInt(Settings.PREF_MAP_TYPE);

        // Only the OSM value is used directly as an index into map_types. Every other stored type,
        // including unexpected ones, shows the Google label.
        if (mapType == Constants.PREF_MAP_OSM) {
            mapTypeValueTextView.setText(getResources().getStringArray(R.array.map_types)[mapType]);
        } else {
            mapTypeValueTextView.setText(getResources().getStringArray(R.array.map_types)[Constants.PREF_MAP_GOOGLE]);
        }

        mapStyleItem = view.findViewById(R.id.map_style_item);
        mapStyleItem.setOnClickListener(mapStyleClickListener);

        mapTypeItem = view.findViewById(R.id.map_type_item);
        mapTypeItem.setOnClickListener(mapTypeClickListener);

        notificationsItem = view.findViewById(R.id.notifications_item);
        notificationsItem.setOnClickListener(notificationClickListener);

        // Stays empty for OSM, where the style row is hidden anyway.
        String mapStyleText = "";
        if (mapType == Constants.PREF_MAP_OSM) {
            mapStyleItem.setVisibility(View.GONE);
        } else {
            final int selectedGoogleStyleCode = Settings.instance.getInt(Settings.PREF_GOOGLE_MAP_STYLE);
            // Turns the stored code into a label index. A stored 2 gives index 1, while a code
            // missing from the array gives a negative result and falls back to the first label.
            final int styleIndex = Arrays.binarySearch(googleMapStyleCodes, selectedGoogleStyleCode);

            // The upper bound also guards against the labels array being shorter than the codes
            // array.
            if (styleIndex >= 0 && styleIndex < googleMapStyles.length) {
                mapStyleText = googleMapStyles[styleIndex];
            } else {
                mapStyleText = googleMapStyles[0];
            }
        }
        mapStyleValueTextView.setText(mapStyleText);

        appDiagnosticTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Demo sessions get a toast instead of the diagnostics screen; the password item
                // below follows the same rule.
                if (App.instance.isDemo) {
                    Toast.makeText(getActivity(), R.string.not_in_demo, Toast.LENGTH_LONG).show();
                } else {
                    startActivity(new Intent(getActivity(), DiagnosticActivity.class));
                    // Called right after startActivity so the new screen slides in from the right.
                    SettingsFragment.this.getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            }
        });

        changePasswordTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (App.instance.isDemo) {
                    Toast.makeText(getActivity(), R.string.not_in_demo, Toast.LENGTH_LONG).show();
                } else {
                    startActivity(new Intent(getActivity(), ChangePasswordActivity.class));
                    SettingsFragment.this.getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            }
        });

        soundEnableCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Reads the checkbox itself, which holds the same state as isChecked, and persists
                // it immediately.
                Settings.instance.set(Settings.IS_SOUND_ENABLED, soundEnableCheckbox.isChecked());
            }
        });
    }

    @Override
    public int getActionbarMode() {
        return 0;
    }

    private View.OnClickListener mapStyleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Read at tap time, so a type changed through the other picker is taken into account.
            final int mapType = Settings.instance.getInt(Settings.PREF_MAP_TYPE);

            int stylesRes = 0;
            if (mapType == Constants.PREF_MAP_GOOGLE) {
                stylesRes = R.array.google_map_styles;
            } else if (mapType == 1) {
                stylesRes = R.array.yandex_map_styles;
            }

            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.select_map_style)
                    .setNeutralButton(android.R.string.cancel, null)
                    .setItems(stylesRes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int j) {
                            // Only a selection made while the map type is Google is stored.
                            if (mapType == Constants.PREF_MAP_GOOGLE) {
                                final int mapStyle = Settings.instance.getInt(Settings.PREF_GOOGLE_MAP_STYLE);
                                // Maps the list position to its stored code: picking the second
                                // item stores 2.
                                final int selectedStyle = googleMapStyleCodes[j];

                                // Re-picking the current style writes nothing and posts no event.
                                if (mapStyle != selectedStyle) {
                                    Settings.instance.set(Settings.PREF_GOOGLE_MAP_STYLE, selectedStyle);

                                    App.instance.getEventBus().post(EVENT_MAP_STYLE_CHANGED);
                                    // The label is updated only after the setting is saved and the
                                    // event is posted, so the row shows what was stored.
                                    mapStyleValueTextView.setText(googleMapStyles[j]);
                                }
                            }
                        }
                    })
                    .create();
            dialog.show();
        }
    };

    private View.OnClickListener mapTypeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.select_map_type)
                    .setNeutralButton(android.R.string.cancel, null)
                    .setItems(R.array.map_types_list, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int j) {
                            final int mapType = Settings.instance.getInt(Settings.PREF_MAP_TYPE);
                            // MAP_TYPES translates the list position into the stored type value.
                            // The label for the row is taken from map_types_list at the same
                            // position.
                            final int selectedMapType = Constants.MAP_TYPES[j];
                            // Choosing the current type changes nothing and posts no event.
                            if (mapType != selectedMapType) {
                                mapTypeValueTextView.setText(getResources().getStringArray(R.array.map_types_list)[j]);
                                Settings.instance.set(Settings.PREF_MAP_TYPE, Constants.MAP_TYPES[j]);
                                App.instance.getEventBus().post(EVENT_MAP_CHANGED);

                                // Switching to OSM hides the style row. Any other type shows the
                                // row again with the label of the stored Google style.
                                if (selectedMapType == Constants.PREF_MAP_OSM) {
                                    mapStyleItem.setVisibility(View.GONE);
                                } else {
                                    mapStyleItem.setVisibility(View.VISIBLE);
                                    int styleIndex = 0;
                                    final int mapStyle = Settings.instance.getInt(Settings.PREF_GOOGLE_MAP_STYLE);
                                    int mapStylePosition = Arrays.binarySearch(googleMapStyleCodes, mapStyle);

                                    // A found code replaces the default index 0, so the first
                                    // style label is shown otherwise.
                                    if (mapStylePosition != -1) {
                                        styleIndex = mapStylePosition;
                                    }

                                    mapStyleValueTextView.setText(googleMapStyles[styleIndex]);
                                }
                            }
                        }
                    })
                    .create();
            dialog.show();
        }
    };

    private View.OnClickListener notificationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Unlike diagnostics and password change, this screen opens in demo mode too.
            startActivity(new Intent(getActivity(), NotificationsListActivity.class));
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    };
}
