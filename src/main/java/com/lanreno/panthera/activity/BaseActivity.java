/*
 * Provides a base screen with a top toolbar, a bottom bar and a content area between them, into
 * which a subclass puts either an inflated layout or a fragment. onCreate sets the base layout,
 * applies the optional full-height setting, builds the loading dialog, configures the bars from
 * getDisplayMode, shows the content and finally hands the inflated view to initView. When the
 * display mode carries the support-hidden flag, clicks on the container or bars toggle the bars,
 * and a shared timer hides them again. Each visibility change is reported to an optional listener.
 */
package com.lanreno.panthera.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanreno.common.timer.NiceTimer;
import com.lanreno.panthera.R;
import com.lanreno.panthera.widget.BottomBar;
import com.lanreno.panthera.widget.Toolbar;
import com.lanreno.panthera.widget.LoadingDialog;

/**
 * @file：BaseActivity
 * @description：Base activity of app
 */

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Assigned a LoadingDialog in onCreate, with the loading string as its message, for subclasses
     * to show and dismiss.
     */
    protected ProgressDialog mLoadingDialog = null;
    /**
     * Root of the inflated content layout, passed to initView; it stays null when the content is a
     * fragment.
     */
    private View mThisView = null;

    /**
     * Host for fragment content; it is hidden when the content comes from a layout id.
     */
    private FrameLayout mContainer = null;
    /**
     * Holds inflated layout content; it is hidden when a fragment is shown.
     */
    private LinearLayout mContentLayout = null;
    private Toolbar mToolbar = null;
    private BottomBar mBottomBar = null;

    /**
     * Bar自动隐藏计时器
     */
    private NiceTimer mNiceTimer = null;

    /**
     * 支持点击切换Bar的显示与隐藏
     */
    protected static final int MODE_DISPLAY_SUPPORT_HIDDEN = 0x01;

    /**
     * 常规显示模式，显示ToolBar和BottomBar
     */
    protected static final int MODE_DISPLAY_NORMAL = 0x10;

    /**
     * 仅显示ToolBar
     */
    protected static final int MODE_DISPLAY_TOOLBAR_ONLY = 0x20;

    /**
     * 仅显示BottomBar
     */
    protected static final int MODE_DISPLAY_BOTTOM_BAR_ONLY = 0x30;

    /**
     * 隐藏ToolBar和BottomBar
     */
    protected static final int MODE_DISPLAY_BAR_NONE = 0x40;

    /**
     * 显示ToolBar和BottomBar
     */
    protected static final int MODE_DISPLAY_BAR_ALL = 0x50;

    /**
     * 记录当前的显示模式
     */
    private int mDisplayMode = MODE_DISPLAY_TOOLBAR_ONLY;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the findViewById calls below, which look up the container, the content
        // layout and the bars in this base layout.
        this.setContentView(R.layout.activity_base);

        /* 初始化布局内容控件 */
        mContainer = findViewById(R.id.container);
        mContentLayout = findViewById(R.id.container_center);

        /* 如果满屏显示内容，获取视图布局参数，对高度赋予MATCH_PARENT */
        if (isFullHeightContent()) {
            // Runs before any content is added; with the height set to MATCH_PARENT the content
            // area fills the space between the bars.
            ViewGroup.LayoutParams layoutParams = mContentLayout.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mContentLayout.setLayoutParams(layoutParams);
        }

        mLoadingDialog = new LoadingDialog(this);
        mLoadingDialog.setMessage(getString(R.string.loading));
        /* 设置Bar */
        initBars();
        /* 设置显示内容 */
        Fragment fragment = getContentFragment();
        // A fragment takes precedence, and the layout id is asked for only when getContentFragment
        // returns null. If both are absent, showContent adds nothing.
        if (null != fragment) {
            showContent(0, fragment);
        } else {
            int layoutId = getContentLayoutId();
            showContent(layoutId, null);
        }
        // Receives null when a fragment was shown, since mThisView is set only on the layout path.
        initView(mThisView);
    }

    /**
     * 交互显示与隐藏Bars
     */
    public void toggleBars() {
        // updateBarsVisibility(true) returns true only when it showed a bar, so showing a bar
        // restarts the auto-hide timer and hiding the bars stops it. mNiceTimer is created only in
        // initBars when the support-hidden flag is set, which is also the only case where the
        // click listener that calls this is registered.
        if (!updateBarsVisibility(true)) {
            mNiceTimer.stop();
        } else {
            mNiceTimer.start();
        }
    }

    /**
     * 监听事件，点击布局控件时，切换Bar的显示状态
     */
    private View.OnClickListener mOnBarsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            toggleBars();
        }
    };

    /**
     * 初始化Bars内容
     */
    private void initBars() {
        mToolbar = this.findViewById(R.id.toolbar);
        mBottomBar = this.findViewById(R.id.bottom);

        setupToolbar(mToolbar);
        // The toolbar's navigation button closes the activity.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        int displayMode = getDisplayMode();
        // The mode value packs flags in the low nibble and the layout mode in the high nibble. For
        // example, 0x51 (MODE_DISPLAY_BAR_ALL | MODE_DISPLAY_SUPPORT_HIDDEN) gives flags 0x01 and
        // mode 0x50.
        int flags = displayMode & 0x0f;
        mDisplayMode = displayMode & 0xf0;
        // MODE_DISPLAY_NORMAL and MODE_DISPLAY_BAR_ALL have no case here, so both bars keep the
        // visibility they have in the layout; any other high nibble does the same.
        switch (mDisplayMode) {
            case MODE_DISPLAY_TOOLBAR_ONLY:
                mBottomBar.setVisibility(View.GONE);
                break;
            case MODE_DISPLAY_BOTTOM_BAR_ONLY:
                mToolbar.setVisibility(View.GONE);
                break;
            case MODE_DISPLAY_BAR_NONE:
                mToolbar.setVisibility(View.GONE);
                mBottomBar.setVisibility(View.GONE);
                break;
        }

        /* 监听BottomBar布局变化，通知其尺寸 */
        mBottomBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Called on each global layout pass, not only on real size changes, and never
                // removed, so onBottomBarSizeChanged may receive the same size many times.
                int width = mBottomBar.getWidth();
                int height = mBottomBar.getHeight();
                onBottomBarSizeChanged(width, height);
            }
        });

        // Flags are compared for equality, so the toggle is enabled only when the low nibble is
        // exactly 0x01.
        if (MODE_DISPLAY_SUPPORT_HIDDEN == flags) {
            mContainer.setOnClickListener(mOnBarsClickListener);
            mToolbar.setOnClickListener(mOnBarsClickListener);
            mBottomBar.setOnClickListener(mOnBarsClickListener);
            // Only one timer is created for the activity's life. It starts right away, so bars
            // shown at creation are hidden when it fires.
            if (null == mNiceTimer) {
                mNiceTimer = new NiceTimer(new NiceTimer.Callback() {
                    @Override
                    public void onTimeUp() {
                        // With isChange false this only hides bars that are shown and never shows
                        // one. Stopping the timer makes it act once per start.
                        updateBarsVisibility(false);
                        mNiceTimer.stop();
                    }
                });
                mNiceTimer.start();
            }
        }
    }

    /**
     * 替换Fragment显示内容
     */
    protected void replaceFragment(Fragment fragment) {
        // Goes through the fragment branch of showContent, which hides the layout content.
        showContent(0, fragment);
    }

    /**
     * 显示实际布局内容，由xml布局或者Fragment显示
     */
    private void showContent(int layoutId, Fragment fragment) {
        // Layout path: the layout is inflated without a parent and added to the content layout,
        // and the fragment container is hidden.
        if (null != mContentLayout && 0 != layoutId) {
            mThisView = getLayoutInflater().inflate(layoutId, null, false);
            mContentLayout.addView(mThisView);
            mContainer.setVisibility(View.GONE);
        } else if (null != fragment) {
            // Fragment path: the fragment replaces whatever is in the container, then the layout
            // content is hidden.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, fragment)
                    .commit();
            mContentLayout.setVisibility(View.GONE);
        } else if (0 != layoutId) {
            // Reached only when mContentLayout is null; it replaces the whole base layout, bars
            // included.
            setContentView(layoutId);
        }
    }

    /**
     * 设置ToolBar标题
     */
    protected void setToolbarTitle(int strId) {
        mToolbar.setTitle(strId);
    }

    /**
     * 向底部添加View
     */
    protected void addBottomBarView(View view, RelativeLayout.LayoutParams layoutParams) {
        // Does nothing when the view is null or before initBars has found the bottom bar;
        // removeBottomBarView below keeps the same rule.
        if (null != view && null != mBottomBar) {
            mBottomBar.addView(view, layoutParams);
        }
    }

    /**
     * 从底部移除View
     */
    protected void removeBottomBarView(View view) {
        if (null != view && null != mBottomBar) {
            mBottomBar.removeView(view);
        }
    }

    /**
     * 初始化ToolBar
     */
    private void setupToolbar(Toolbar toolbar) {
        // getSupportActionBar returns the toolbar's action bar once it is set here, and the title
        // is turned off on that action bar.
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /**
     * 更新Bar的显示状态，返回是否有Bar被显示
     */
    private boolean updateBarsVisibility(boolean isChange) {
        boolean showBars = false;
        // The toolbar is toggled in every mode except bottom-bar-only, including
        // MODE_DISPLAY_BAR_NONE, where it starts hidden. The bottom bar is toggled only in the
        // bar-all and bottom-bar-only modes, so in MODE_DISPLAY_NORMAL it stays as it is.
        if (MODE_DISPLAY_BOTTOM_BAR_ONLY != mDisplayMode) {
            // isShown is true only when the view and all its ancestors are visible. A shown bar is
            // always hidden, while a hidden bar is shown only when isChange is true.
            if (mToolbar.isShown()) {
                mToolbar.hideBar(this);
            } else if (isChange) {
                mToolbar.showBar(this);
                showBars = true;
            }
        }

        if (MODE_DISPLAY_BAR_ALL == mDisplayMode
                || MODE_DISPLAY_BOTTOM_BAR_ONLY == mDisplayMode) {
            if (mBottomBar.isShown()) {
                mBottomBar.hideBar(this);
            } else if (isChange) {
                mBottomBar.showBar(this);
                showBars = true;
            }
        }
        // The listener gets the same value that is returned: true when some bar was shown, false
        // when bars were only hidden or nothing changed.
        if (null != mOnToolBarStateChangedListener) {
            mOnToolBarStateChangedListener.onToolBarStateChanged(showBars);
        }
        return showBars;
    }

    /**
     * ToolBar状态回调
     */
    public interface OnToolBarStateChangedListener {
        /**
         * ToolBar&BottomBar状态发生改变
         */
        void onToolBarStateChanged(boolean visible);
    }

    /**
     * Optional; while it is null, nobody is told of bar changes.
     */
    private OnToolBarStateChangedListener mOnToolBarStateChangedListener = null;

    public void setOnToolBarStateChangedListener (OnToolBarStateChangedListener onToolBarStateChangedListener) {
        this.mOnToolBarStateChangedListener = onToolBarStateChangedListener;
    }


    /**
     * 初始化内容视图
     */
    protected abstract void initView(View view);

    /**
     * 获取初始化Fragment对象
     */
    protected Fragment getContentFragment() {
        // The default null makes onCreate fall back to getContentLayoutId.
        return null;
    }

    /**
     * 获取显示布局id
     */
    protected int getContentLayoutId() {
        // Zero means no layout; with no fragment either, the content area stays empty.
        return 0;
    }

    /**
     * 获取显示布局的高度是不是布满至Bar之间全部空间
     */
    protected boolean isFullHeightContent() {
        return false;
    }

    /**
     * BottomBar布局变化回调，子类可覆写
     */
    protected void onBottomBarSizeChanged(int width, int height) {

    }

    /**
     * 该函数用于决定创建时的显示模式 详见常量值
     */
    protected int getDisplayMode() {
        // The default is the toolbar alone, with no click-to-hide flag.
        return MODE_DISPLAY_TOOLBAR_ONLY;
    }
}
