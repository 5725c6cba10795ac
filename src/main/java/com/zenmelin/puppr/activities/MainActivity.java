package com.zenmelin.puppr.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.facebook.CallbackManager;
import com.freshchat.consumer.sdk.Freshchat;
import com.google.android.material.tabs.TabLayout;
import com.zenmelin.dogtrainer.R;
import com.zenmelin.puppr.data.LessonDataHelper;
import com.zenmelin.puppr.data.Puppr;
import com.zenmelin.puppr.data.content.LessonPack;
import com.zenmelin.puppr.flow.HostFragment;
import com.zenmelin.puppr.flow.MainPagerAdapter;
import com.zenmelin.puppr.flow.screens.ProfileFragment;
import com.zenmelin.puppr.flow.screens.fragments.ReAuthDialogFragmrnt;
import com.zenmelin.puppr.iap.GoogleIap;
import com.zenmelin.puppr.iap.Iap;
import com.zenmelin.puppr.iap.ui.IapSubscribeView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.events.DogChanged;
import app.events.RefreshEvent;
import app.state.AppState;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The main screen: four tabs (Home, Live chat, Shop, Profile) in a ViewPager, each tab a HostFragment with its own
 * back stack, under one toolbar (title, back button, dog picker, menu items buy / settings / close).
 */
public class MainActivity extends AppCompatActivity {

    private static final String RESTORE_EXTRA = ".restore";
    private static final String PUPPR_EXTRA = "PUPPR";
    private static final int PROFILE_TAB = 3;

    private Toolbar toolbar;
    private TextView toolbarTitle;
    private View backButton;
    private Spinner spinner;
    private ViewPager viewPager;
    private TabLayout tabBar;
    private FrameLayout overlay;
    private MainPagerAdapter pagerAdapter;
    private ProgressDialog progressDialog;
    private CallbackManager callbackManager;
    private boolean overlayMode;
    private int unreadMessages;

    // Tap actions of the menu items that are shown, by item id
    private final Map<Integer, Function0<Unit>> menuActions = new HashMap<>();

    private final BroadcastReceiver unreadCountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            fetchUnreadCount();
        }
    };

    /** Name of the boolean extra that asks this screen to restore the dog handed over under "PUPPR". */
    public static String getRestoreExtra() {
        return RESTORE_EXTRA;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        callbackManager = CallbackManager.Factory.create();
        AppState.INSTANCE.setIap(new GoogleIap(this, knownSkus()));

        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = findViewById(R.id.toolbar_title);
        backButton = findViewById(R.id.toolbar_back);
        spinner = findViewById(R.id.toolbar_spinner);
        viewPager = findViewById(R.id.main_pager);
        tabBar = findViewById(R.id.tab_bar);
        overlay = findViewById(R.id.main_overlay);

        toolbar.inflateMenu(R.menu.main_menu);
        toolbar.setOnMenuItemClickListener(this::onMenuItemClicked);
        backButton.setOnClickListener(v -> onBackPressed());
        resetToolbar();

        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        // All four tabs stay alive, so each keeps its back stack while another tab is shown.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount() - 1);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateToolbar();
            }
        });
        tabBar.setupWithViewPager(viewPager);
        int[] tabTitles = {R.string.lesson_packs, R.string.livechat, R.string.shop_toolbar_title, R.string.your_dog};
        for (int i = 0; i < tabTitles.length; i++) {
            tabBar.getTabAt(i).setText(tabTitles[i]);
        }

        Intent intent = getIntent();
        if (intent.getBooleanExtra(RESTORE_EXTRA, false)) {
            Puppr puppr = intent.getParcelableExtra(PUPPR_EXTRA);
            if (puppr != null) {
                AppState.INSTANCE.setCurrentPuppr(puppr);
            }
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(unreadCountReceiver,
                new IntentFilter(Freshchat.FRESHCHAT_UNREAD_MESSAGE_COUNT_CHANGED));
        fetchUnreadCount();
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(unreadCountReceiver);
        dismissProgress();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /** Back pops the current tab's back stack; at a tab's root it leaves the app. */
    @Override
    public void onBackPressed() {
        HostFragment host = currentHost();
        if (host != null && host.isAdded() && host.onBackPressed()) {
            updateToolbar();
            return;
        }
        super.onBackPressed();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDogChanged(DogChanged event) {
        refreshViews();
    }

    // region Fragments

    /** Pushes the fragment onto the current tab's back stack. */
    public void showFragment(Fragment fragment) {
        HostFragment host = currentHost();
        if (host == null || !host.isAdded()) {
            return;
        }
        host.addFragment(fragment, true);
        host.getChildFragmentManager().executePendingTransactions();
        updateToolbar();
    }

    /** The fragment on top of the current tab. */
    public Fragment getCurrentFragment() {
        HostFragment host = currentHost();
        return host == null ? null : host.topFragment();
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    private HostFragment currentHost() {
        if (pagerAdapter == null) {
            return null;
        }
        return (HostFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
    }

    // endregion

    // region Toolbar

    public View getToolbar() {
        return toolbar;
    }

    public TextView getToolbarTitle() {
        return toolbarTitle;
    }

    /** The dog picker; screens that use it show it. */
    public Spinner getSpinner() {
        return spinner;
    }

    public void setToolbarTitle(CharSequence title) {
        toolbarTitle.setText(title);
        toolbarTitle.setVisibility(View.VISIBLE);
    }

    /** Shows the back button when the current tab has a screen pushed over its root. */
    public void updateToolbar() {
        HostFragment host = currentHost();
        boolean subLevel = host != null && host.isAdded()
                && host.getChildFragmentManager().getBackStackEntryCount() > 0;
        backButton.setVisibility(subLevel && !overlayMode ? View.VISIBLE : View.GONE);
    }

    /** Hides every menu item and drops their actions. */
    public void resetToolbar() {
        for (int i = 0; i < toolbar.getMenu().size(); i++) {
            toolbar.getMenu().getItem(i).setVisible(false);
        }
        menuActions.clear();
    }

    public void showMenuItem(@IdRes int id, Function0<Unit> action) {
        MenuItem item = toolbar.getMenu().findItem(id);
        if (item != null) {
            item.setVisible(true);
            menuActions.put(id, action);
        }
    }

    public void hideMenuItem(@IdRes int id) {
        MenuItem item = toolbar.getMenu().findItem(id);
        if (item != null) {
            item.setVisible(false);
        }
        menuActions.remove(id);
    }

    private boolean onMenuItemClicked(MenuItem item) {
        Function0<Unit> action = menuActions.get(item.getItemId());
        if (action == null) {
            return false;
        }
        action.invoke();
        return true;
    }

    /** The clicker tutorial: the tab bar and the back button are hidden until exitOverlayMode. */
    public void enterOverlayMode() {
        overlayMode = true;
        tabBar.setVisibility(View.GONE);
        updateToolbar();
    }

    public void exitOverlayMode() {
        overlayMode = false;
        tabBar.setVisibility(View.VISIBLE);
        updateToolbar();
    }

    // endregion

    // region Dialogs

    public void showProgress(String message) {
        dismissProgress();
        progressDialog = ProgressDialog.show(this, null, message, true, false);
    }

    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void showAlert(@StringRes int title, @StringRes int message) {
        dismissProgress();
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    public void showMessage(String title, String message) {
        dismissProgress();
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /** Asks for the account's e-mail and password again; closing the dialog counts as a failure. */
    public void reauthenticate(Function0<Unit> onSuccess, Function0<Unit> onFailure) {
        ReAuthDialogFragmrnt dialog = new ReAuthDialogFragmrnt();
        dialog.setOnSuccess(onSuccess);
        dialog.setOnFail(onFailure);
        dialog.show(getSupportFragmentManager(), "reauth");
    }

    // endregion

    // region Overlay

    /** Shows the view over the whole screen, in place of any earlier one. */
    public void overlay(View view) {
        clearOverlay();
        overlay.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void clearOverlay() {
        overlay.removeAllViews();
    }

    // endregion

    /** Rebinds the profile tab (dog header, dog picker) to the current dog. */
    public void refreshViews() {
        if (pagerAdapter == null) {
            return;
        }
        Fragment root = ((HostFragment) pagerAdapter.getItem(PROFILE_TAB)).getFragment();
        if (root instanceof ProfileFragment && root.isAdded() && ((ProfileFragment) root).hasProfileView()) {
            ((ProfileFragment) root).refreshProfile();
        }
    }

    /** Offers the subscription, which unlocks every pack, over the whole screen. */
    public void onUnlockRequested() {
        IapSubscribeView subscribeView = new IapSubscribeView(this);
        subscribeView.showClose(true);
        overlay(subscribeView);
        subscribeView.startAnims();
    }

    public int unreadMessageCount() {
        return unreadMessages;
    }

    private void fetchUnreadCount() {
        Freshchat.getInstance(this).getUnreadCountAsync(count -> {
            unreadMessages = count;
            EventBus.getDefault().post(new RefreshEvent(count));
        });
    }

    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    private static List<String> knownSkus() {
        List<String> skus = new ArrayList<>();
        for (LessonPack pack : LessonDataHelper.INSTANCE.allValues()) {
            if (pack.getSku() != null) {
                skus.add(pack.getSku());
            }
        }
        skus.add(Iap.ALL_PACKS_SKU);
        skus.add(Iap.ALL_PACKS_SKU_OLD);
        skus.add(Iap.ALL_PACKS_SKU_OLD2);
        return skus;
    }
}
