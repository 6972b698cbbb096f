/*
 * Hosts the settings screen for one widget and keeps an editing copy of its settings apart from
 * the stored ones. onCreate seeds the editing copy from the stored settings and any saved state,
 * and pages and preview read it through getWidgetEditor. Leaving through Home runs
 * validateAndFinish, which on success copies the editing copy into a fresh stored editor, marks it
 * configured and reports the result to the host activity. onStart picks between the preferences
 * and a no-widget message and attaches the preview manager, which onStop detaches. Pager and tabs
 * follow the adapter, and bitmaps of both taken in onPause become their backgrounds in onResume.
 */
package com.nordafen.miwidgets.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.nordafen.common.Dimensions;
import com.nordafen.common.logging.Logger;
import com.nordafen.common.ui.ProgressHelper;
import com.nordafen.miwidgets.BaseActivity;
import com.nordafen.miwidgets.BaseFragment;
import com.nordafen.miwidgets.R;
import com.nordafen.view.ConfirmDialog;
import com.nordafen.view.TextViewHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class WidgetSettingsFragment extends BaseFragment
        implements WidgetSettingsHost, ConfirmDialog.DialogResultListener {
    private static final Logger LOG = new Logger("WidgetSettingsFragment");
    /**
     * Non-null only while a loading indicator is on screen; only setLoading sets or clears it.
     */
    private ProgressHelper loadingIndicator;

    protected ViewGroup previewContainer;
    protected ViewPager preferencesPager;
    protected TabLayout preferencesTabs;
    protected View collapsingToolbar;
    protected int widgetId;
    protected Widget.Type widgetType;
    protected WidgetSettings widgetEditor;
    /**
     * Set in onAttach only when the activity implements WidgetSettingsListener. It is told of
     * attach, detach and each finish result, and while it is null those calls are skipped.
     */
    protected WidgetSettingsListener host;
    /**
     * Set in attachPreview and cleared in detachPreview; while both are set, the preview is
     * registered as a listener of the manager.
     */
    protected WidgetPreviewManager previewController;
    protected WidgetPreview widgetPreview;
    private boolean pendingTapTargets;

    /**
     * Copies owned by this fragment from onPause until onResume hands them to a BitmapDrawable or
     * recycleSnapshots recycles them.
     */
    private Bitmap tabsSnapshot;
    private Bitmap pagerSnapshot;

    /**
     * The type is stored as its enum ordinal, so reordering Widget.Type changes which type a saved
     * argument restores. These keys must match the ones read in onCreate(Bundle).
     */
    public static WidgetSettingsFragment newInstance(WidgetSettingsFragment fragment, Widget.Type widgetType, int id) {
        Bundle args = new Bundle();
        args.putInt("miwidgets.WidgsetSettingsFragment.widgetId", id);
        args.putInt("miwidgets.WidgsetSettingsFragment.widgetType", widgetType.ordinal());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Asks before resetting the customizations; the answer returns through onDialogResult, which
     * recognises the dialog by its dialogClass.
     */
    public static final class ResetConfirmDialog extends ConfirmDialog {

        public ResetConfirmDialog() {
            super(ResetConfirmDialog.class, R.string.removeCustomizations, R.string.yes, R.string.cancel);
        }

        public static void show(FragmentManager mgr) {
            ResetConfirmDialog dialog = new ResetConfirmDialog();
            dialog.show(mgr, ResetConfirmDialog.class.getName());
        }

    }

    @Override
    public boolean onDialogResult(ConfirmDialog dialog, int which) {
        // Only the reset dialog is handled here, and true is returned for it on any button; false
        // leaves other dialogs to other listeners.
        if(ResetConfirmDialog.class.equals(dialog.dialogClass)) {
            if(which == Dialog.BUTTON_POSITIVE && hasWidget()) {
                // Resets and saves the editing copy; finishWithResult copies these values into the
                // stored settings on success.
                widgetEditor.resetPreferences().save();
            }
            return true;
        }
        return false;
    }

    /**
     * Handle customized title.
     */
    {
        // Instance initializers run after the BaseFragment constructor, so every subclass shows
        // the settings title in place of any value that constructor set.
        actionBarTitle = R.string.actionBarTitleSettings;
    }

    /**
     * Mode "" opens the stored settings and "edit" the editing copy, as onCreate and
     * finishWithResult use them; this class releases every editor it creates here.
     */
    protected abstract WidgetSettings createEditor(Context context, int widgetId, String mode);

    protected abstract WidgetPreviewManager createPreviewManager();

    protected abstract WidgetPreview createPreview(ViewGroup root);

    protected boolean hasWidget() {
        // False before onCreate and after onDestroy, when widgetEditor is null, so
        // widget-dependent actions are skipped then.
        return (widgetEditor != null) ? hasWidgetConfig(widgetId) : false;
    }

    protected abstract boolean hasWidgetConfig(int widgetId);

    protected void finishWithResult(int resultCode) {
        // On success a new stored-mode editor takes the editing copy's settings, is marked
        // configured and is released at once. Any other code, or no widget, skips the copy, but
        // the host still gets the result code.
        if(resultCode == Activity.RESULT_OK && hasWidget()) {
            WidgetSettings editor = createEditor(getActivity(), widgetId, "");
            editor.copySettings(widgetEditor, true, true);
            editor.setConfigured();
            editor.release();
        }
        if(host != null) {
            host.onSettingsResult(this, resultCode);
        }
    }

    /**
     * checkConfiguration either returns a final status at once, or returns PENDING and reports
     * later through the listener.
     */
    protected void validateAndFinish() {
        if(hasWidget()) {
            setLoading(true);
            WidgetSettings.ConfigStatus status = widgetEditor.checkConfiguration((BaseActivity)getActivity(),
                    new WidgetSettings.ResultListener() {
                @Override
                public void onResult(WidgetSettings.ConfigStatus result) {
                    LOG.debug("onValidationComplete(" + result + ")");
                    setLoading(false);
                    if(result == WidgetSettings.ConfigStatus.OK) {
                        finishWithResult(Activity.RESULT_OK);
                    }
                }
            });
            // Immediate results: OK finishes with RESULT_OK and anything else with
            // RESULT_CANCELED. For PENDING the indicator stays up until the listener runs.
            if(status != WidgetSettings.ConfigStatus.PENDING) {
                setLoading(false);
                if(status == WidgetSettings.ConfigStatus.OK) {
                    finishWithResult(Activity.RESULT_OK);
                } else {
                    finishWithResult(Activity.RESULT_CANCELED);
                }
            }
        } else {
            // Without a widget there is nothing to validate, so the screen closes as cancelled.
            finishWithResult(Activity.RESULT_CANCELED);
        }
    }

    @Override
    public WidgetSettings getWidgetEditor() {
        return widgetEditor;
    }

    /**
     * The indicator is created at most once and dropped when hidden. If getContext() yields null no
     * indicator is made, and the matching setLoading(false) does nothing.
     */
    protected void setLoading(boolean isLoading) {
        if(isLoading) {
            if(loadingIndicator == null) {
                Context context = getContext();
                if(context != null) {
                    loadingIndicator = new ProgressHelper(context);
                }
            }
        } else {
            if(loadingIndicator != null) {
                loadingIndicator.dismiss();
                loadingIndicator = null;
            }
        }
    }

    /**
     * Does nothing without a container or when the subclass returns no manager. The manager is
     * driven through onCreate, onStart and onResume in that order. The layout listener keeps the
     * collapsing toolbar's minimum height matched to the preview.
     */
    protected void attachPreview() {
        if(previewContainer != null) {
            previewController = createPreviewManager();
            if(previewController != null) {
                previewContainer.addOnLayoutChangeListener(layoutChangeListener);
                previewController.onCreate(getActivity());
                widgetPreview = createPreview(previewContainer);
                if(widgetPreview != null) {
                    previewController.addListener(widgetPreview);
                }
                previewController.onStart();
                previewController.onResume();
            }
        }
    }

    /**
     * Undoes attachPreview in reverse: the layout listener is removed, then come onPause, onStop,
     * listener removal and onDestroy. widgetPreview is cleared even when no manager was attached.
     */
    protected void detachPreview() {
        if(previewController != null) {
            if(previewContainer != null) {
                previewContainer.removeOnLayoutChangeListener(layoutChangeListener);
            }
            previewController.onPause();
            previewController.onStop();
            if(widgetPreview != null) {
                previewController.removeListener(widgetPreview);
            }
            previewController.onDestroy();
            previewController = null;
        }
        widgetPreview = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        FragmentActivity activity = getActivity();
        // Activities that do not implement WidgetSettingsListener leave host null.
        if(activity instanceof WidgetSettingsListener) {
            host = (WidgetSettingsListener)activity;
            host.onSettingsAttached(this);
        }
    }

    @Override
    public void onDetach() {
        if(host != null) {
            host.onSettingsDetached(this);
        }
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments must be set, as newInstance does; missing keys fall back to widget id 0 and
        // the CLOCK type.
        widgetId = getArguments().getInt("miwidgets.WidgsetSettingsFragment.widgetId", 0);
        widgetType = Widget.Type.values()[getArguments().getInt(
                "miwidgets.WidgsetSettingsFragment.widgetType", Widget.Type.CLOCK.ordinal())];
        // The editing copy is seeded from the stored settings, then overlaid with any saved
        // instance state so unsaved edits survive recreation. It is ready before super.onCreate and
        // bindSettings run. The stored settings are opened first, so that they upgrade any legacy
        // store before the editing copy is made.
        WidgetSettings stored = createEditor(getActivity(), widgetId, "");
        widgetEditor = createEditor(getActivity(), widgetId, "edit");
        widgetEditor.copySettings(stored, false, true);
        stored.release();
        if(savedInstanceState != null) {
            widgetEditor.restoreState(savedInstanceState, "widgetSettings");
        }
        super.onCreate(savedInstanceState);
        // Subclass binding runs only once widgetEditor holds the restored editing copy.
        bindSettings();
        setHasOptionsMenu(true);
        // The tap target tour is shown once per creation, on the next onStart().
        pendingTapTargets = true;
    }

    protected abstract void bindSettings();

    protected abstract void unbindSettings();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.widget_settings_fragment, container, false);
        collapsingToolbar = view.findViewById(R.id.collapsingToolbarLayout);
        previewContainer = (ViewGroup)view.findViewById(R.id.previewContainer);
        preferencesPager = (ViewPager)view.findViewById(R.id.preferences);
        preferencesTabs = (TabLayout)view.findViewById(R.id.preferencesTabs);
        // Pager and tabs follow each other: a page change selects its tab, and a tab selection
        // moves the pager with animation. The loop ends because selecting the tab that is already
        // selected goes to onTabReselected, which does nothing.
        preferencesPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // Relies on the tabs already matching the adapter's pages, which
                // syncTabsWithAdapter keeps true.
                preferencesTabs.getTabAt(position).select();
            }
        });
        preferencesTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                preferencesPager.setCurrentItem(tab.getPosition(), true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each change to the adapter's data retitles, adds or removes tabs to match it.
        DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                syncTabsWithAdapter();
            }

            @Override
            public void onInvalidated() {

            }
        };
        // The pager is expected to have an adapter by the time the view is created.
        preferencesPager.getAdapter().registerDataSetObserver(observer);
        syncTabsWithAdapter();
    }

    /**
     * Makes the tabs mirror the adapter's pages, reusing existing tabs and adding or removing only
     * the difference. With 3 tabs and 5 pages, tabs 0 to 2 are retitled and tabs 3 and 4 added.
     * With 5 tabs and 2 pages, tabs 0 and 1 are retitled and index 2 is removed three times.
     */
    private void syncTabsWithAdapter() {
        PagerAdapter adapter = preferencesPager.getAdapter();
        int prevTabCount = preferencesTabs.getTabCount();
        int tabCount = adapter.getCount();
        for(int i=0; i<tabCount; ++i) {
            if(i < prevTabCount) {
                preferencesTabs.getTabAt(i).setText(adapter.getPageTitle(i));
            } else {
                TabLayout.Tab tab = preferencesTabs.newTab().setText(adapter.getPageTitle(i));
                // Added unselected, so adding a tab does not fire onTabSelected and move the
                // pager.
                preferencesTabs.addTab(tab, false);
            }
        }
        // Remove extra tabs from the TabLayout
        for(int i=preferencesTabs.getTabCount(); i>tabCount; --i) {
            // Always index tabCount, because each removal shifts the later tabs down into that
            // slot.
            preferencesTabs.removeTabAt(tabCount);
        }
        int pos = preferencesPager.getCurrentItem();
        // The tab for the pager's current page is then selected, but only if it is not already the
        // selected one.
        if(pos >= 0) {
            if(preferencesTabs.getSelectedTabPosition() != pos) {
                preferencesTabs.getTabAt(preferencesPager.getCurrentItem()).select();
            }
        }

    }

    @Override
    public void onResume() {
        if(widgetEditor != null) {
            // Runs on every resume with the activity cast to BaseActivity, so the host activity
            // must be one.
            widgetEditor.onConfigure((BaseActivity)getActivity());
        }
        // Hides any loading indicator still on screen, such as one left from a pending validation.
        setLoading(false);
        // Shows the snapshots taken in onPause() as backgrounds. Any previous bitmap background is
        // recycled first. The field is cleared once the drawable holds the bitmap, so
        // recycleSnapshots will not recycle it. Errors are ignored.
        if(tabsSnapshot != null) {
            try {
                Drawable old = preferencesTabs.getBackground();
                if(old instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) old).getBitmap();
                    bitmap.recycle();
                }
                // The tabs are rebuilt from the adapter rather than reused.
                preferencesTabs.removeAllTabs();
                syncTabsWithAdapter();
                BitmapDrawable bkgd = new BitmapDrawable(getResources(), tabsSnapshot);
                tabsSnapshot = null;
                // Matches the view's alpha: an alpha of 0.5 gives Math.round(127.5), which is 128.
                bkgd.setAlpha(Math.round(255 * preferencesTabs.getAlpha()));
                preferencesTabs.setBackground(bkgd);
            } catch (Throwable t) {

            }
        }
        try {
            if(pagerSnapshot != null) {
                Drawable old = preferencesPager.getBackground();
                if(old instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable)old).getBitmap();
                    bitmap.recycle();
                }
                // The pager goes back to its first page while the snapshot is shown behind it.
                preferencesPager.setCurrentItem(0, false);
                BitmapDrawable bkgd = new BitmapDrawable(getResources(), pagerSnapshot);
                pagerSnapshot = null;
                bkgd.setAlpha(Math.round(255 * preferencesPager.getAlpha()));
                preferencesPager.setBackground(bkgd);
            }
        } catch (Throwable t) {

        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Bindings are undone while widgetEditor is still set. Then the editor is released and
        // cleared, which also makes hasWidget false from here on.
        unbindSettings();
        if(widgetEditor != null) {
            widgetEditor.release();
            widgetEditor = null;
        }
        super.onDestroy();
        recycleSnapshots();
    }

    /**
     * Posted so updatePreviewHeight runs after the current layout pass instead of changing a
     * minimum height inside it.
     */
    private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            v.post(new Runnable() {
                public void run() {
                    updatePreviewHeight();
                }
            });
        }
    };

    /**
     * Minimum height is the smaller of the preview height and a third of the screen height. If
     * dpToPx gives 1800 px the cap is 600, so a 450 px preview gives 450. Skipped when getView() is
     * null.
     */
    private void updatePreviewHeight() {
        if(getView() != null) {
            Configuration config = getContext().getResources().getConfiguration();
            collapsingToolbar.setMinimumHeight(
                    Math.min(
                            previewContainer.getHeight(),
                            Math.round(
                                    Dimensions.dpToPx(config.screenHeightDp) / 3.0f)));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the background and reset items that onOptionsItemSelected handles.
        inflater.inflate(R.menu.widget_settings, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Home validates, finishes and is consumed. Reset is not marked consumed, so after showing the
     * dialog it still reaches super.onOptionsItemSelected(item).
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;
        if(item.getItemId() == android.R.id.home) {
            validateAndFinish();
            consumed = true;
        }
        if(item.getItemId() == R.id.background) {
            WidgetPreview.nextBackground(getContext());
            consumed = true;
        }
        if(item.getItemId() == R.id.reset) {
            // Needs a widget and an attached context; the dialog is shown through the child
            // fragment manager.
            if(hasWidget() && getContext() != null) {
                ResetConfirmDialog.show(getChildFragmentManager());
            }
        }
        if(!consumed) {
            consumed = super.onOptionsItemSelected(item);
        }
        return consumed;
    }

    @Override
    public void onDestroyView() {
        // Snapshots are dropped along with the view; onDestroy repeats the call, which then finds
        // both fields null.
        recycleSnapshots();
        super.onDestroyView();
    }

    /**
     * When isVisible() holds, the pager and tabs are captured from their drawing caches and copied, since
     * the cache bitmap stays with the view. Older snapshots are recycled first. A failed capture
     * leaves that snapshot null, and saveSnapshotState runs either way.
     */
    @Override
    public void onPause() {
        if(isVisible()) {
            recycleSnapshots();
            try {
                preferencesPager.setDrawingCacheEnabled(true);
                preferencesPager.buildDrawingCache();
                Bitmap bitmap = preferencesPager.getDrawingCache();
                pagerSnapshot = bitmap.copy(bitmap.getConfig(), true);
            } catch (Throwable t) {
            }
            try {
                preferencesTabs.setDrawingCacheEnabled(true);
                preferencesTabs.buildDrawingCache();
                Bitmap bitmap = preferencesTabs.getDrawingCache();
                tabsSnapshot = bitmap.copy(bitmap.getConfig(), true);
            } catch (Throwable t) {
            }
        }
        // Subclass state is saved on every pause, whether or not snapshots were taken.
        saveSnapshotState();
        super.onPause();
    }

    protected abstract void saveSnapshotState();

    /**
     * Each field is nulled after recycling, so a second call does nothing.
     */
    private void recycleSnapshots() {
        if(tabsSnapshot != null) {
            tabsSnapshot.recycle();
            tabsSnapshot = null;
        }
        if(pagerSnapshot != null) {
            pagerSnapshot.recycle();
            pagerSnapshot = null;
        }
    }

    @Override
    public void onStart() {
        LOG.debug("onStart()");
        super.onStart();
        if(pendingTapTargets) {
            pendingTapTargets = false;
            // Runs 200 ms later and needs getView() to be non-null here. The tap targets use ids
            // 100, 101 and 200, and a target that cannot be built comes back null and is left out.
            getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    BaseActivity activity = (BaseActivity)getActivity();
                    if(activity != null) {
                        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
                        if(toolbar != null) {
                            List<TapTarget> targets = new ArrayList<>();
                            TapTarget target;
                            target = activity.menuItemTapTarget(toolbar,
                                    R.id.background, 100,
                                    R.string.tapTargetBackgroundTitle, R.string.tapTargetBackgroundBody);
                            if(target != null) {
                                targets.add(target);
                            }
                            target = activity.menuItemTapTarget(toolbar,
                                    R.id.reset, 101,
                                    R.string.tapTargetResetTitle, R.string.tapTargetResetBody);
                            if(target != null) {
                                targets.add(target);
                            }
                            target = activity.navigationTapTarget(toolbar,
                                    200,
                                    R.string.tapTargetProceedTitle, R.string.tapTargetProceedBody);
                            if(target != null) {
                                targets.add(target);
                            }
                            if(!targets.isEmpty()) {
                                // continueOnCancel moves the sequence on to the next target when
                                // one is dismissed.
                                new TapTargetSequence(activity)
                                        .targets(targets)
                                        .continueOnCancel(true)
                                        .start();
                            }
                        }
                    }
                }
            }, 200);
        }
        // Re-evaluated on every onStart(), so the screen switches between the preferences and the
        // no-widget message if the widget appeared or vanished in between. The preview is attached
        // here and detached in onStop().
        View view = getView();
        // With a widget, the collapsing toolbar scrolls away until it reaches the minimum height
        // that updatePreviewHeight sets.
        if(hasWidget()) {
            ((AppBarLayout.LayoutParams)view
                    .findViewById(R.id.collapsingToolbarLayout)
                    .getLayoutParams()).setScrollFlags(
                    AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                            | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
            view.findViewById(R.id.collapsingToolbarLayout).setVisibility(View.VISIBLE);
            view.findViewById(R.id.noWidgetContainer).setVisibility(View.GONE);
            view.findViewById(R.id.preferencesContainer).setVisibility(View.VISIBLE);
            attachPreview();
        } else {
            // Without a widget the message is shown and the app bar is collapsed without
            // animation. Its scroll flags are cleared, so it stays fixed.
            TextViewHelper.setText(getActivity(), ((TextView)getView().findViewById(R.id.noWidget)),
                    getResources().getString(R.string.noWidget));
            ((AppBarLayout)view.findViewById(R.id.appBarLayout)).setExpanded(false, false);
            ((AppBarLayout.LayoutParams)view
                    .findViewById(R.id.collapsingToolbarLayout)
                    .getLayoutParams()).setScrollFlags(0);
            view.findViewById(R.id.collapsingToolbarLayout).setVisibility(View.GONE);
            view.findViewById(R.id.noWidgetContainer).setVisibility(View.VISIBLE);
            view.findViewById(R.id.preferencesContainer).setVisibility(View.GONE);
            detachPreview();
        }
    }

    @Override
    public void onStop() {
        LOG.debug("onStop()");
        // Mirrors the attachPreview call made in onStart.
        detachPreview();
        super.onStop();
    }

    /**
     * Saved under the same key that onCreate(Bundle) restores from.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(widgetEditor != null) {
            widgetEditor.saveState(outState, "widgetSettings");
        }
    }

    @Override
    public void setupActionBar(ActionBar actionBar) {
        // Home shows a proceed icon when there is a widget to validate and a back icon otherwise;
        // both go through validateAndFinish.
        if(hasWidget()) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_proceed);
        } else {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_back);
        }
    }
}
