/*
 * Shows an app's permission list and its privacy policy as two tabs, each a fragment placed in the
 * same container. onCreate takes the app info from the AppInfoManager singleton and copies the
 * permission titles, descriptions and privacy URI into fields. It then passes those to two
 * fragment instances as arguments. The "permissionFirst" extra chooses which tab is highlighted
 * and shown first. Later tab clicks swap between the same two fragment instances and move the
 * highlight and underline.
 */
package com.norrinix.downloaddialog;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrinix.AppInfoManager;
import com.norrinix.Logger;
import com.norrinix.loader.R;
import com.norrinix.loader.ReaperAppMiitInfo;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import java.util.ArrayList;

public class PermissionActivity extends Activity {
    public final String logTag = "PermissionActivity";

    public ImageView backArrow;
    public TextView titleView;
    public View userPermissionsView;
    public TextView userPermissionsText;
    public View userPermissionsLine;
    public View privacyPolicyView;
    public TextView privacyPolicyText;
    public View privacyPolicyLine;

    public Fragment currentFragment = null;
    public PermissionFragment permissionFragment;
    public PrivacyPolicyFragment privacyPolicyFragment;
    public ArrayList<String> titles = new ArrayList<String>();
    public ArrayList<String> descriptions = new ArrayList<String>();
    public String privacyUri = null;
    public boolean permissionFirst = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reaper_permission_layout);
        Intent intent = getIntent();
        titleView = (TextView) findViewById(R.id.title);
        // The extra defaults to true, so an intent without it opens the permissions tab. The info
        // must be stored in AppInfoManager before launch, because its name is read directly here.
        if (intent != null) {
            ReaperAppMiitInfo reaperAppMiitInfo = AppInfoManager.getInstance().getAppInfo();
            permissionFirst = intent.getBooleanExtra("permissionFirst", true);
            loadPermissions(reaperAppMiitInfo);
            titleView.setText(reaperAppMiitInfo.getAppName());
        } else {
            Logger.d(logTag, "reaperAppMiitInfo = null");
        }

        // Must come after loadPermissions, since the fragment arguments are built from the lists
        // and URI that it fills.
        setupFragments();

        backArrow = (ImageView) findViewById(R.id.back_arrow);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        userPermissionsView = findViewById(R.id.user_permissions);
        userPermissionsText = (TextView) findViewById(R.id.user_permissions_text);
        userPermissionsLine = findViewById(R.id.user_permissions_line);
        privacyPolicyView = findViewById(R.id.privacy_policy);
        privacyPolicyText = (TextView) findViewById(R.id.privacy_policy_text);
        privacyPolicyLine = findViewById(R.id.privacy_policy_line);

        // The initial highlight matches the fragment that setupFragments showed: the click color
        // marks the active tab and the unclick color marks the other one.
        if (permissionFirst) {
            userPermissionsText.setTextColor(getResources().getColor(R.color.reaper_dialog_install_permission_click_background));
            privacyPolicyText.setTextColor(getResources().getColor(R.color.reaper_dialog_install_permission_unclick_background));
            userPermissionsLine.setVisibility(View.VISIBLE);
            privacyPolicyLine.setVisibility(View.GONE);
        } else {
            userPermissionsText.setTextColor(getResources().getColor(R.color.reaper_dialog_install_permission_unclick_background));
            privacyPolicyText.setTextColor(getResources().getColor(R.color.reaper_dialog_install_permission_click_background));
            userPermissionsLine.setVisibility(View.GONE);
            privacyPolicyLine.setVisibility(View.VISIBLE);
        }

        userPermissionsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userPermissionsText.setTextColor(getResources().getColor(R.color.reaper_dialog_install_permission_click_background));
                privacyPolicyText.setTextColor(getResources().getColor(R.color.reaper_dialog_install_permission_unclick_background));
                // commitAllowingStateLoss lets the swap run even after the activity's state has
                // been saved, where a plain commit would throw; the trade-off is that such a swap
                // may be lost if the activity is restored.
                getFragmentManager().beginTransaction().replace(R.id.content_fragment, permissionFragment).commitAllowingStateLoss();
                userPermissionsLine.setVisibility(View.VISIBLE);
                privacyPolicyLine.setVisibility(View.GONE);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        privacyPolicyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userPermissionsText.setTextColor(getResources().getColor(R.color.reaper_dialog_install_permission_unclick_background));
                privacyPolicyText.setTextColor(getResources().getColor(R.color.reaper_dialog_install_permission_click_background));
                getFragmentManager().beginTransaction().replace(R.id.content_fragment, privacyPolicyFragment).commitAllowingStateLoss();
                userPermissionsLine.setVisibility(View.GONE);
                privacyPolicyLine.setVisibility(View.VISIBLE);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Titles and descriptions are appended in pairs, so index i in both lists describes the same
     * permission. The privacy agreement string becomes the "uri" argument.
     */
    private void loadPermissions(ReaperAppMiitInfo reaperAppMiitInfo) {
        for (int i = 0; i < reaperAppMiitInfo.getPermissions().size(); i++) {
            titles.add(reaperAppMiitInfo.getPermissions().get(i).getTitle());
            descriptions.add(reaperAppMiitInfo.getPermissions().get(i).getDesc());
        }
        privacyUri = reaperAppMiitInfo.getPrivacyAgreement();
    }

    private void setupFragments() {
        permissionFragment = new PermissionFragment();
        privacyPolicyFragment = new PrivacyPolicyFragment();
        Bundle permissionBundle = new Bundle();
        // The keys "title" and "decription" must match what PermissionFragment.onAttach reads,
        // spelling included.
        permissionBundle.putStringArrayList("title", titles);
        permissionBundle.putStringArrayList("decription", descriptions);
        permissionFragment.setArguments(permissionBundle);
        Bundle privacyBundle = new Bundle();
        privacyBundle.putString("uri", privacyUri);
        privacyPolicyFragment.setArguments(privacyBundle);

        // The first fragment replaces any that a recreated activity restored, and later tab
        // switches replace it.
        if (permissionFirst) {
            getFragmentManager().beginTransaction().replace(R.id.content_fragment, permissionFragment).commitAllowingStateLoss();
        } else {
            getFragmentManager().beginTransaction().replace(R.id.content_fragment, privacyPolicyFragment).commitAllowingStateLoss();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Passes the new intent on to the analytics helper; the tabs and app info on screen are
        // not reloaded.
        PushAutoTrackHelper.onNewIntent(this, intent);
    }
}
