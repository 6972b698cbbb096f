/*
 * Lets the user pick a style for the parent's widget from a grid of previews. onStart fetches the
 * editor and preview manager from the parent, fills a two-column recycler and scrolls to the
 * current style. It also listens to the editor's preferences, so a change of "styleId" scrolls
 * again, and onStop undoes all of this. A clicked style is applied and saved at once, or is first
 * confirmed through StylePickerDialog when changesLayout reports it; the dialog's arguments carry
 * the style id back to applyStyle.
 */
package com.nordafen.miwidgets.widgets;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nordafen.common.logging.Logger;
import com.nordafen.miwidgets.R;
import com.nordafen.view.ConfirmDialog;

import java.util.List;

public abstract class WidgetStyleFragment extends Fragment
        implements SharedPreferences.OnSharedPreferenceChangeListener, ConfirmDialog.DialogResultListener {
    private static final Logger LOG = new Logger("WidgetSettingsFragmentPrefs");

    protected WidgetSettings editor;
    protected WidgetPreviewManager previewController;

    private WidgetPreviewRecyclerView recycler;

    /**
     * Keeps the chosen style id in its arguments, which survive fragment recreation, so
     * onDialogResult still knows which style was picked.
     */
    public static final class StylePickerDialog extends ConfirmDialog {

        public static void show(FragmentManager mgr, int selectedStyleId) {
            StylePickerDialog dialog = new StylePickerDialog();
            Bundle args = new Bundle(1);
            args.putInt("styleId", selectedStyleId);
            dialog.setArguments(args);
            dialog.show(mgr, StylePickerDialog.class.getName());
        }

        public StylePickerDialog() {
            super(StylePickerDialog.class, R.string.selectStyle, R.string.proceed, R.string.cancel);
        }

        public int getStyleId() {
            // -1 when the argument is missing.
            return getArguments().getInt("styleId", -1);
        }

    }

    @Override
    public boolean onDialogResult(ConfirmDialog dialog, int which) {
        if(StylePickerDialog.class.equals(dialog.dialogClass)) {
            if(which == Dialog.BUTTON_POSITIVE) {
                // Cancel leaves the style unchanged, and true marks this dialog as handled either
                // way.
                applyStyle(((StylePickerDialog)dialog).getStyleId());
            }
            return true;
        }
        return false;
    }

    protected abstract WidgetStyleItem.Info createStyleItems(final int requiredIconSizePx);

    /**
     * Searches the items in order for the one whose styleId matches the editor's, and passes -1 to
     * scrollToItem when none matches. Returns scrollToItem's answer, or false when there is no
     * editor.
     */
    private boolean scrollToSelectedStyle() {
        boolean scrollTo = false;
        if(editor != null) {
            int selectedStyleId = editor.getStyleId();
            List<WidgetStyleItem> items =
                    ((WidgetPreviewRecyclerView.PreviewAdapter)recycler.getAdapter()).getItems();
            int selectedItemPosition = -1;
            for(int i=0; i<items.size(); ++i) {
                if(items.get(i).styleId == selectedStyleId) {
                    selectedItemPosition = i;
                    break;
                }
            }
            scrollTo = recycler.scrollToItem(selectedItemPosition);
        }
        return scrollTo;
    }

    private void applyStyle(int styleId) {
        if(editor != null) {
            // Saving writes the editor's preferences. While the listener from onStart is
            // registered, a change to "styleId" comes back through onSharedPreferenceChanged and
            // scrolls the grid.
            editor.setStyleId(styleId).save();
        }
    }

    private void onStyleSelected(WidgetStyleItem clickedItem) {
        applyStyle(clickedItem.styleId);
        // Expands the parent's app bar with animation after the style changes; a null parent view
        // is skipped.
        View view = getParentFragment().getView();
        if(view != null) {
            ((AppBarLayout) view.findViewById(R.id.appBarLayout)).setExpanded(true, true);
        }
    }

    private void setupRecycler() {
        View view = getView();
        // Needs getParentFragment() to implement WidgetSettingsHost. Editor and preview manager are fetched anew
        // each time this runs.
        WidgetSettingsHost parent = (WidgetSettingsHost)getParentFragment();
        editor = parent.getWidgetEditor();
        previewController = parent.getPreviewManager();

        recycler = (WidgetPreviewRecyclerView)view.findViewById(R.id.widgets);
        recycler.setLayoutManager(new GridLayoutManager(view.getContext(), 2));

        recycler.setOnItemClickListener(new WidgetPreviewRecyclerView.ItemClickListener() {
            @Override
            public void onItemClick(final View widgetView,
                                    final int position,
                                    final WidgetStyleItem clickedItem) {
                // When changesLayout holds for the current and the clicked style, the choice goes
                // through the confirm dialog. Otherwise it is applied right away.
                if(editor.changesLayout(editor.getStyleId(), clickedItem.styleId)) {
                    StylePickerDialog.show(getChildFragmentManager(), clickedItem.styleId);
                } else {
                    onStyleSelected(clickedItem);
                }
            }
        });

        //Do not attach adapter, unless the recycler has a non-null editor.
        if(editor != null) {
            // 25 is passed as requiredIconSizePx for the preview items.
            recycler.setItems(createStyleItems(25), true);

            // Keep all item views cached.
            recycler.setItemViewCacheSize(recycler.getAdapter().getItemCount());
        }
        // Also runs without an editor, in which case it returns false at once.
        scrollToSelectedStyle();
    }

    private void teardownRecycler() {
        if(recycler != null) {
            // Editor and preview manager are cleared so this fragment holds neither after onStop.
            recycler.release(true);
        }
        previewController = null;
        editor = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.widget_settings_fragment_style, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered after setupRecycler, which assigns editor. onStop() unregisters before
        // teardownRecycler clears it.
        setupRecycler();
        if(editor != null) {
            editor.getPreferences().registerOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void onStop() {
        if(editor != null) {
            editor.getPreferences().unregisterOnSharedPreferenceChangeListener(this);
        }
        teardownRecycler();
        super.onStop();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Other keys are ignored.
        if("styleId".equals(key)) {
            scrollToSelectedStyle();
        }
    }

}
