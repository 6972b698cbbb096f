/*
 * Builds the tabbed settings screen for a clock widget, where a pager adapter lists six fixed
 * pages followed by element pages chosen from the current style's feature bits. The adapter is
 * created and filled in onViewCreated before the base class's onViewCreated runs. A preference
 * listener is registered in bindSettings and removed in unbindSettings, and it rebuilds the page
 * list whenever the stored styleId changes. The remaining overrides connect the base settings
 * fragment to clock-specific pieces: the preference editor, widget redraws, the installed-widget
 * id check and the preview objects.
 */
package com.nordafen.miwidgets.clock;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.SuperscriptSpan;
import android.view.View;
import android.view.ViewGroup;

import com.nordafen.miwidgets.clock.divided.R;
import com.nordafen.miwidgets.widgets.FeatureFilter;
import com.nordafen.miwidgets.widgets.WidgetPreview;
import com.nordafen.miwidgets.widgets.WidgetPreviewManager;
import com.nordafen.miwidgets.widgets.WidgetSettings;
import com.nordafen.miwidgets.widgets.WidgetSettingsFragment;

import java.util.ArrayList;
import java.util.List;

public class ClockSettingsFragment extends WidgetSettingsFragment {
	/**
	 * Held in a field so the same instance can be unregistered later; SharedPreferences keeps
	 * registered listeners only weakly, so an unreferenced listener could be collected.
	 */
	protected SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

		@Override
		public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
			// Only a style change alters which element pages exist, so other keys are ignored; the
			// cast assumes onViewCreated has already set this adapter on the pager.
			if ("styleId".equals(key)) {
				((SettingsPagerAdapter) (preferencesPager.getAdapter())).reloadPages();
			}
		}
	};

	/**
	 * Adapter over a page list that reloadPages replaces as a whole; tab order is list order.
	 */
	private class SettingsPagerAdapter extends FragmentPagerAdapter {
		/**
		 * Ties a page's fragment class, title and id to a fragment that is created lazily.
		 */
		private class PageEntry {
			public final CharSequence title;
			public final Class fragmentClass;
			public final int pageId;
			public Fragment fragment;

			public PageEntry(final Class fragmentClass, final CharSequence title, final int pageId) {
				this.fragmentClass = fragmentClass;
				this.title = title;
				this.pageId = pageId;
			}

			/**
			 * Creates the fragment through its public no-argument constructor on first use and
			 * caches it; if creation throws, null is returned and the next call tries again
			 * because the field is still null.
			 */
			public Fragment instantiate() {
				if (fragment == null) {
					try {
						fragment = (Fragment) fragmentClass.newInstance();
					} catch (Throwable t) {
						// the page stays empty if its fragment cannot be created
					}
				}

				return fragment;
			}
		}

		/**
		 * Null until reloadPages runs; getCount and every lookup below dereference it, so it must
		 * be built before the adapter is attached.
		 */
		private List<PageEntry> pages = null;

		public SettingsPagerAdapter(final FragmentManager fm) {
			super(fm);
		}

		/**
		 * Called after notifyDataSetChanged for each live fragment: a fragment whose class is
		 * still listed moves to that index, and one whose class the new style dropped gets
		 * POSITION_NONE so the pager removes it. Because matching is by class, each class may
		 * appear only once in the list, as buildPages keeps it.
		 */
		@Override
		public int getItemPosition(final Object object) {
			for (int i = 0; i < pages.size(); i++) {
				if (pages.get(i).fragmentClass.equals(object.getClass())) {
					return i;
				}
			}

			return POSITION_NONE;
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		/**
		 * Item ids are the page ids, which stay the same across rebuilds, so FragmentPagerAdapter
		 * finds an already attached fragment for a page and reuses it instead of calling getItem
		 * again.
		 */
		@Override
		public long getItemId(final int position) {
			return pages.get(position).pageId;
		}

		@Override
		public Fragment getItem(final int position) {
			return pages.get(position).instantiate();
		}

		@Override
		public CharSequence getPageTitle(final int position) {
			return pages.get(position).title;
		}

		/**
		 * Titles are upper-cased. Element pages (pageId zero or more) get italic titles, and ids
		 * above 15 also get a small superscript asterisk, which tells apart the second page of a
		 * pair sharing one title string; ids 1 and 16 both use prefTimeTitle. Negative ids mark
		 * the fixed pages and keep a plain title.
		 */
		private void addPage(final ArrayList<PageEntry> pages, final Class fragmentClass, final int pageId, final int titleResId) {
			String title = ClockSettingsFragment.this.getContext().getString(titleResId).toUpperCase();

			if (pageId >= 0) {
				SpannableStringBuilder builder = new SpannableStringBuilder(title);

				if (pageId > 15) {
					builder.append("*");
					// The asterisk is the last character, so both spans cover length-1 to length;
					// for a four-letter title that is 4 to 5.
					builder.setSpan(new SuperscriptSpan(), builder.length() - 1, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					builder.setSpan(new RelativeSizeSpan(0.75f), builder.length() - 1, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				}

				builder.setSpan(new StyleSpan(Typeface.ITALIC), 0, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

				pages.add(new PageEntry(fragmentClass, builder, pageId));
			} else {
				pages.add(new PageEntry(fragmentClass, title, pageId));

			}
		}

		/**
		 * Six fixed pages with ids -1 to -6 come first, then one page per element whose feature
		 * bit the style reports, each base element followed by its counterpart 15 ids higher (1
		 * and 16, 3 and 18, and so on up to 11 and 26).
		 */
		private ArrayList<PageEntry> buildPages() {
			ArrayList<PageEntry> pages = new ArrayList<PageEntry>();

			addPage(pages, WhitelistFragment.class, -1, R.string.settingsFragmentTitleMain);
			addPage(pages, StyleFragment.class, -2, R.string.settingsFragmentTitleStyle);
			addPage(pages, AppearanceFragment.class, -3, R.string.settingsFragmentTitleAppearance);
			addPage(pages, BackgroundFragment.class, -4, R.string.settingsFragmentTitleBackground);
			addPage(pages, ClockAlignmentFragment.class, -5, R.string.settingsFragmentTitleAlignment);
			addPage(pages, ClockWidgetSettingsFragmentAllElements.class, -6, R.string.settingsFragmentTitleAllElements);

			// The style info is read at build time, so the list reflects the styleId stored when
			// reloadPages last ran.
			final FeatureFilter filter = widgetEditor.getStyleInfo();

			if (filter.hasFeature(1L))
				addPage(pages, ElementsFragment.Element1Fragment.class, 1, R.string.prefTimeTitle);

			if (filter.hasFeature(16384L))
				addPage(pages, ElementsFragment.Element16Fragment.class, 16, R.string.prefTimeTitle);

			if (filter.hasFeature(4L))
				addPage(pages, ElementsFragment.Element3Fragment.class, 3, R.string.prefHoursTitle);

			if (filter.hasFeature(65536L))
				addPage(pages, ElementsFragment.Element18Fragment.class, 18, R.string.prefHoursTitle);

			if (filter.hasFeature(8L))
				addPage(pages, ElementsFragment.Element4Fragment.class, 4, R.string.prefMinutesTitle);

			if (filter.hasFeature(131072L))
				addPage(pages, ElementsFragment.Element19Fragment.class, 19, R.string.prefMinutesTitle);

			if (filter.hasFeature(512L))
				addPage(pages, ElementsFragment.Element10Fragment.class, 10, R.string.prefAmPmTitle);

			if (filter.hasFeature(8388608L))
				addPage(pages, ElementsFragment.Element25Fragment.class, 25, R.string.prefAmPmTitle);

			if (filter.hasFeature(2L))
				addPage(pages, ElementsFragment.Element2Fragment.class, 2, R.string.prefDateTitle);

			if (filter.hasFeature(32768L))
				addPage(pages, ElementsFragment.Element17Fragment.class, 17, R.string.prefDateTitle);

			if (filter.hasFeature(16L))
				addPage(pages, ElementsFragment.Element5Fragment.class, 5, R.string.prefDayTitle);

			if (filter.hasFeature(262144L))
				addPage(pages, ElementsFragment.Element20Fragment.class, 20, R.string.prefDayTitle);

			if (filter.hasFeature(32L))
				addPage(pages, ElementsFragment.Element6Fragment.class, 6, R.string.prefDayOfWeekTitle);

			if (filter.hasFeature(524288L))
				addPage(pages, ElementsFragment.Element21Fragment.class, 21, R.string.prefDayOfWeekTitle);

			if (filter.hasFeature(64L))
				addPage(pages, ElementsFragment.Element7Fragment.class, 7, R.string.prefMonthTitle);

			if (filter.hasFeature(1048576L))
				addPage(pages, ElementsFragment.Element22Fragment.class, 22, R.string.prefMonthTitle);

			if (filter.hasFeature(128L))
				addPage(pages, ElementsFragment.Element8Fragment.class, 8, R.string.prefYearTitle);

			if (filter.hasFeature(2097152L))
				addPage(pages, ElementsFragment.Element23Fragment.class, 23, R.string.prefYearTitle);

			if (filter.hasFeature(256L))
				addPage(pages, ElementsFragment.NextAlarmElement9Fragment.class, 9, R.string.prefNextAlarmTitle);

			if (filter.hasFeature(4194304L))
				addPage(pages, ElementsFragment.NextAlarmElement24Fragment.class, 24, R.string.prefNextAlarmTitle);

			if (filter.hasFeature(1024L))
				addPage(pages, ElementsFragment.ArcElement11Fragment.class, 11, R.string.prefDecorationsTitle);

			if (filter.hasFeature(16777216L))
				addPage(pages, ElementsFragment.ArcElement26Fragment.class, 26, R.string.prefDecorationsTitle);

			return pages;
		}

		/**
		 * Replaces the list and makes the pager re-query positions; runs once from onViewCreated
		 * and again on every styleId change.
		 */
		private void reloadPages() {
			pages = buildPages();
			notifyDataSetChanged();
		}
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		// Pages are built before setAdapter because the pager asks for the count as soon as the
		// adapter is attached.
		SettingsPagerAdapter adapter = new SettingsPagerAdapter(getChildFragmentManager());
		adapter.reloadPages();

		preferencesPager.setAdapter(adapter);
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	protected void bindSettings() {
		// Must stay paired with unbindSettings, which removes this same listener instance.
		widgetEditor //
		.getPreferences() //
		.registerOnSharedPreferenceChangeListener(prefsListener);
	}

	@Override
	protected void unbindSettings() {
		widgetEditor //
		.getPreferences() //
		.unregisterOnSharedPreferenceChangeListener(prefsListener);
	}

	@Override
	protected boolean hasWidgetConfig(final int widgetId) {
		// A linear scan over the ids ClockWidget reports for this activity; an empty id list
		// yields false.
		for (int i : ClockWidget.getWidgetIds(getActivity())) {
			if (i == widgetId)
				return true;
		}

		return false;
	}

	@Override
	protected void saveSnapshotState() {
		// Redraws the widget for the edited id so the home screen reflects the stored settings.
		ClockWidget.updateWidget(getContext(), widgetId);
	}

	@Override
	protected WidgetSettings createEditor(final Context context, final int widgetId, final String name) {
		// The clock-specific editor returned here is the widgetEditor that buildPages, the
		// listener registration and createPreview read.
		return new ClockWidgetPreferences(context, widgetId, name);
	}

	@Override
	public WidgetPreviewManager getPreviewManager() {
		// Hands out the existing previewController field; no manager is created here.
		return previewController;
	}

	@Override
	public WidgetPreview createPreview(final ViewGroup root) {
		// The cast relies on widgetEditor having been created by createEditor.
		return new ClockWidgetPreview((ClockWidgetPreferences) widgetEditor, root, -1, 52);
	}

	@Override
	public WidgetPreviewManager createPreviewManager() {
		// Each call makes a new manager constructed with the name "edit".
		return new ClockWidgetPreviewManager("edit");
	}
}
