/*
 * Fills three containers of activity_more_settings with the general, cache and about fragments,
 * with the content at full height.
 */
package com.lanreno.panthera.activity;

import android.view.View;

import com.lanreno.panthera.R;
import com.lanreno.panthera.fragment.AboutFragment;
import com.lanreno.panthera.fragment.ClearCacheSettingsFragment;
import com.lanreno.panthera.fragment.GeneralSettingsFragment;

/**
 * The settings screen: general settings, clearing the cache, and about.
 */
public class MoreSettingsActivity extends BaseActivity {

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_more_settings;
    }

    @Override
    protected boolean isFullHeightContent() {
        return true;
    }

    @Override
    protected void initView(View view) {
        // One transaction on the platform FragmentManager, so all three appear together; replace
        // keeps repeated calls from stacking fragments.
        getFragmentManager().beginTransaction()
                .replace(R.id.general_settings, new GeneralSettingsFragment())
                .replace(R.id.clear_cache_settings, new ClearCacheSettingsFragment())
                .replace(R.id.about, new AboutFragment())
                .commit();
    }
}
