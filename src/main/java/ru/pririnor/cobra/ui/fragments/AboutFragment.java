/*
 * Shows the about screen. It inflates the layout, fills the version label from the installed
 * package's version name and code, and wires three text views: one opens the help activity, one
 * opens the privacy-policy activity, and the last opens the vendor's web page in any app that
 * handles ACTION_VIEW.
 */
package ru.pririnor.cobra.ui.fragments;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.App;
import ru.pririnor.cobra.activities.HelpInfoSessionActivity;
import ru.pririnor.cobra.activities.PrivacyPolicyActivity;
import ru.pririnor.cobra.ui.fragments.base.SystemFragment;

public class AboutFragment extends SystemFragment {

    private TextView versionTextView;
    private TextView faq;
    private TextView policy;
    private TextView pririnor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_about, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pririnor = (TextView) view.findViewById(R.id.peregrin_c);
        versionTextView = (TextView) view.findViewById(R.id.version_text_view);
        faq = (TextView) view.findViewById(R.id.faq_btn);
        policy = (TextView) view.findViewById(R.id.policy_btn);

        try {
            // Flags 0 requests only the basic package info. If the package is not found, the label
            // keeps whatever text the layout gives it.
            PackageInfo pInfo = App.instance.getPackageManager().getPackageInfo(App.instance.getPackageName(), 0);
            String version = pInfo.versionName;
            int versionCode = pInfo.versionCode;
            // The version name and the integer version code are passed as the two format arguments
            // of version_format.
            versionTextView.setText(App.instance.getString(R.string.version_format, version, versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        faq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), HelpInfoSessionActivity.class));
            }
        });


        policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), PrivacyPolicyActivity.class));
            }
        });

        pririnor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An implicit view intent, so the system picks which installed app opens the page.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("http://vendor.example/"));
                startActivity(i);
            }
        });
    }

    @Override
    public String getTitle() {
        return App.instance.getString(R.string.about_app);
    }

    @Override
    public int getActionbarMode() {
        return 0;
    }

}
