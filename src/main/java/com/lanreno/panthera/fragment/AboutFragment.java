/*
 * Builds the About screen from the pref_about preference XML and fills in the app name and version
 * at run time. Two entries open external apps: one views a download link from string resources,
 * and the other opens the store page for this app's own package in the Google Play app. openMarket
 * builds the market intent and catches any failure to start it.
 */
package com.lanreno.panthera.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.lanreno.common.utils.AppInfo;
import com.lanreno.panthera.R;

public class AboutFragment extends PreferenceFragment {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preferences must be loaded here, before onViewCreated, because the findPreference
        // lookups there expect these entries to exist already.
        addPreferencesFromResource(R.xml.pref_about);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each key looked up below must match a key defined in R.xml.pref_about.
        Preference titlePref = findPreference("key_category_version");

        titlePref.setTitle(AppInfo.getAppName(getActivity()));

        // 更新版本号appVersionName
        Preference version = findPreference("key_version");

        version.setSummary(AppInfo.getVersionName(getActivity()));

        // 更新链接
        Preference download =
                findPreference("key_software_upgrade_download_url");

        download.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                String url = getString(R.string.app_download_url);

                Intent intent = new Intent(Intent.ACTION_VIEW);

                intent.setData(Uri.parse(url));
                startActivity(intent);

                // Returning false does not mark the click as handled, so the preference's default
                // click handling still runs after the link is opened.
                return false;
            }
        });

        // 更新应用
        Preference update = findPreference("key_software_upgrade_google_play");

        update.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Passes this app's own package as the listing to show and restricts the intent to
                // the Google Play app package.
                openMarket(AppInfo.getPackageName(getActivity()), "com.android.vending");

                return false;
            }
        });

    }

    public void openMarket(String packName, String marketPkg) {
        try {
            if (TextUtils.isEmpty(packName)) {
                return;
            }

            Uri uri = Uri.parse("market://details?id=" + packName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);

            // 如果没有指定任意一个市场则用系统默认引用去打开市场
            if (!TextUtils.isEmpty(marketPkg)) {

                /**
                 * 如果指定market而该市场没有安装时会出错，所以这里要先try一下
                 */
                intent.setPackage(marketPkg);
            }

            // The store activity is started as a separate task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
