/*
 * Stores and migrates the settings of one clock widget on top of the shared WidgetSettings
 * preference store. The constructor first upgrades older data, either from a separate per-widget
 * preference file or from version 1 keys, and clears everything if migration throws. Style
 * changes, resets and the purchase check all work on per-element keys such as colorN, fontN,
 * textStyleN, textFormatN and scaleN, where N and N+15 address the two variants of an element.
 * checkConfiguration uses supportsStyle to decide whether a purchase prompt is needed, and the
 * format methods combine the 24-hour choice, the barrel feature and the device locale.
 */
package com.nordafen.miwidgets.clock;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.util.SparseArray;

import com.nordafen.common.logging.Logger;
import com.nordafen.util.ClockUtil;
import com.nordafen.miwidgets.BaseActivity;
import com.nordafen.miwidgets.clock.impl.format.ClockFormat;
import com.nordafen.miwidgets.clock.divided.R;
import com.nordafen.miwidgets.widgets.FeatureFilter;
import com.nordafen.miwidgets.widgets.Widget;
import com.nordafen.miwidgets.widgets.WidgetSettings;

public class ClockWidgetPreferences extends WidgetSettings {
	private static final Logger LOG = new Logger("ClockWidgetSettings");

	/**
	 * Yields "CLOCK.1.", the type key passed to the base constructor.
	 */
	public static String getTypeKey() {
		return "CLOCK" + '.' + "1" + '.';
	}

	/**
	 * Read in groups of three by upgradeSettings as a start value, a span and a target; a stored
	 * value from start to start plus span, both ends included, is moved to the same offset from
	 * the target.
	 */
	private int[] colorRanges = { //
			R.color.purple_400, 14, R.color.red_100, R.color.deep_orange_50, 14, R.color.deep_purple_100, R.color.lightDetailsForegroundTint, 14, R.color.light_blue_100, R.color.design_fab_stroke_top_inner_color, 14, R.color.green_100, R.color.teal_500, 14, R.color.yellow_100,
			R.color.darkDetailsForegroundDim, 14, R.color.deep_orange_100, R.color.blue_A700, 10, R.color.blue_grey_100, R.color.orange_400, 14, R.color.pink_100, R.color.grey_50, 14, R.color.indigo_100, R.color.cardview_shadow_start_color, 14, R.color.cyan_100, R.color.light_blue_500,
			14, R.color.light_green_100, R.color.accent_material_light, 14, R.color.amber_100, R.color.bright_foreground_material_light, 10, R.color.brown_100, R.color.preference_fallback_accent_color, 14, R.color.purple_100, R.color.black, 14, R.color.blue_100, R.color.ripple_material_light,
			14, R.color.teal_100, R.color.light_green_500, 14, R.color.lime_100, R.color.material_deep_teal_200, 14, R.color.orange_100, R.color.green_50, 10, R.color.grey_100, R.color.background_material_light, 0, R.color.black, R.color.green_50, 0, R.color.white,//
	};

	/**
	 * The purchase prompt currently shown, kept so a new prompt or onConfigure can dismiss it.
	 */
	private Dialog pageDialog;

	public ClockWidgetPreferences(final Context context, final int widgetId, final String editorKey) {
		super(context, getTypeKey(), Widget.Type.CLOCK, widgetId, editorKey);

		// Migration runs in the constructor, so every editor created for a widget sees upgraded
		// keys before any getter reads them.
		try {
			// Try upgrading old settings
			if (preferences.getBoolean("isConfigured", false)) {
				int version = preferences.getInt("version", 1);
				// Version 1 data is upgraded to 2; a missing version key counts as 1, and data
				// already at 2 or above is left alone.
				int target = 2;

				if (version < target) {
					LOG.info("Upgrading widget settings for " + widgetId + " from " + version + " to " + target);
					upgradeSettings(version, target);
				}
			} else {
				// An unconfigured widget may still have the oldest format, a private preference
				// file named after the widget id in decimal, for example "42"; it is migrated only
				// when it holds a style entry.
				SharedPreferences oldPreferences = context.getSharedPreferences("" + widgetId, Context.MODE_PRIVATE);

				if (oldPreferences.contains("style")) {
					LOG.info("Upgrading widget settings for " + widgetId + " from ORIGINAL to 2");
					SharedPreferences.Editor editor = getEditor();

					final String style = oldPreferences.getString("style", "white");
					// Only "black" maps to style 1; "white", the default, and any other value map
					// to 2.
					final int styleId = style.equals("black") ? 1 : 2;
					editor.putInt("styleId", styleId);

					editor.putBoolean("clockOnClick", oldPreferences.getBoolean("clock_on_click", true));
					editor.putBoolean("clockAuto24H", oldPreferences.getBoolean("auto_ampm", true));
					editor.putBoolean("clockUse24H", oldPreferences.getBoolean("ampm", true));

					// Features start from the style's defaults with the low three bits cleared,
					// and flags from the style's flags with bit 0x100 cleared; if no style comes
					// back for the id, the field access throws and the catch below clears the
					// settings.
					editor.putLong("features", getStyleById(styleId).features & ~7L);
					editor.putLong("flags", getStyleById(styleId).flags & ~0x100L);

					editor.putInt("version", 2);
					editor.putBoolean("isConfigured", true);
					// The new data is written synchronously before the old file is wiped, so a
					// failure between the two leaves the old file in place to migrate again.
					editor.commit();
					oldPreferences.edit().clear().commit();
				}
			}
		} catch (Throwable t) {
			// A failure anywhere in migration discards this widget's settings rather than leaving
			// them partly converted.
			LOG.error("Cannot upgrade widget settings for " + widgetId + ": " + t);
			clearSettings();
		}
	}

	private void upgradeSettings(final int fromVersion, final int toVersion) {
		// Only the step from 1 to 2 exists; any other pair does nothing and the stored version
		// stays as it was.
		if (fromVersion == 1 && toVersion == 2) {
			final SharedPreferences.Editor editor = preferences.edit();

			// Version 1 kept features and flags as ints, read here with -1 when absent; the same
			// keys are then rewritten as longs, the later put in this editor replacing the earlier
			// removal.
			final long features = preferences.getInt("features", -1);
			editor.remove("features");

			final long flags = preferences.getInt("flags", -1);
			editor.remove("flags");

			editor.putLong("features", ClockWidget.upgradeFeatures(features, flags, getStyleInfo().features));
			editor.putLong("flags", ClockWidget.upgradeFlags(features, flags, getStyleInfo().flags));

			SparseArray<Integer> colorInfo = new SparseArray<Integer>();

			// Old keys color0 to color13 are moved to new indexes; if two old indexes map to the
			// same new one, the later one wins in the SparseArray.
			for (int i = 0; i <= 13; i++) {
				final String key = "color" + i;
				int color = preferences.getInt(key, -1);
				editor.remove(key);

				if (color != -1)
					colorInfo.put(ClockWidget.upgradeColorIndex(i), color);
			}

			for (int i = 0, s = colorInfo.size(); i < s; i++) {
				int color = colorInfo.valueAt(i);

				// Values outside every range are dropped because their old key was already
				// removed. With a triple (s, 14, t), a stored s+3 becomes t+3, which is resolved
				// to an actual color value through the resources before it is saved.
				for (int j = 0; j < colorRanges.length; j += 3) {
					if (color >= colorRanges[j] && color <= colorRanges[j] + colorRanges[j + 1]) {
						color = color - colorRanges[j] + colorRanges[j + 2];
						editor.putInt("color" + colorInfo.keyAt(i), context.getResources().getColor(color));
						break;
					}
				}
			}

			SparseArray<String> fontInfo = new SparseArray<String>();

			// Fonts use keys font1 to font13 and are moved to new indexes the same way, keeping
			// the font name strings unchanged.
			for (int i = 1; i <= 13; i++) {
				final String key = "font" + i;
				String value = preferences.getString(key, null);
				editor.remove(key);

				if (value != null)
					fontInfo.put(ClockWidget.upgradeFontIndex(i), value);
			}

			for (int i = 0, s = fontInfo.size(); i < s; i++) {
				editor.putString("font" + fontInfo.keyAt(i), fontInfo.valueAt(i));
			}

			int textFlags = preferences.getInt("textFlags", -1);
			editor.remove("textFlags");

			// One packed textFlags value is expanded into textStyle1 to textStyle10, one
			// upgradeTextStyle call per element.
			if (textFlags != -1)
				for (int i = 1; i <= 10; i++) {
					editor.putInt("textStyle" + i, ClockWidget.upgradeTextStyle(textFlags, i));
				}

			float barrelFactor = preferences.getFloat("barrelFactor", 0f);
			editor.remove("barrelFactor");

			// Zero is the default and maps to zero anyway, so it is not written back.
			if (barrelFactor != 0f) {
				final float oldMin = -0.4f;
				final float oldMax = +0.4f;
				final float newMax = 0.27f;

				// Linearly maps the old range -0.4 to 0.4 onto -0.27 to 0.27: 0.2 becomes 0.54 *
				// 0.6 / 0.8 - 0.27 = 0.135, and each end of the old range maps to the matching end
				// of the new one.
				barrelFactor = (newMax * 2f) * (barrelFactor - oldMin) / (oldMax - oldMin) - newMax;
				editor.putFloat("barrelFactor", barrelFactor);
			}

			editor.putInt("version", toVersion);
			// apply writes asynchronously, unlike the commit used for the file migration.
			editor.apply();
		}
	}

	@Override
	public ConfigStatus checkConfiguration(final BaseActivity activity, final ResultListener listener) {
		// Payment is needed when supportsStyle reports any customisation for the current style.
		final boolean needsPayment = supportsStyle(getStyleInfo());

		LOG.info("Needs paying: " + needsPayment);

		// The answer reaches the listener later, so PENDING is returned at once; when no payment
		// is needed, OK is returned directly and the listener is not called.
		if (needsPayment) {
			final PurchaseHelper host = new PurchaseHelper(activity);

			host.checkPurchase(new PurchaseHelper.Callback() {

				@Override
				public void onComplete(final PurchaseHelper flowHost, final Boolean result) {
					// A null result is treated the same as no purchase.
					if (result != null && result) {
						listener.onResult(ConfigStatus.OK);
					} else {
						// Dismisses an earlier prompt so that at most one prompt is kept open.
						if (pageDialog != null)
							pageDialog.dismiss();

						pageDialog = new AlertDialog.Builder(activity)//
								.setMessage(R.string.needsPro)//
								.setPositiveButton(R.string.proceed, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(final DialogInterface dialog, final int which) {
										// Proceeding without paying removes the customisations
										// that triggered the prompt and saves them, then reports
										// OK.
										clearAlignment().save();
										listener.onResult(ConfigStatus.OK);
									}
								})//
								.setNegativeButton(R.string.labelPurchasePro, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(final DialogInterface dialog, final int which) {
										LOG.info("Starting purchase flow...");

										// The purchase reuses the helper that ran the check; a
										// failed or null outcome shows a message and reports
										// FAILED.
										flowHost.startPurchase(new PurchaseHelper.Callback() {

											@Override
											public void onComplete(PurchaseHelper purchaseHelper, final Boolean purchased) {
												LOG.info("Purchase flow completed: " + purchased);

												if (purchased != null && purchased)
													listener.onResult(ConfigStatus.OK);
												else {
													activity.showMessage(R.string.purchaseFailed);
													listener.onResult(ConfigStatus.FAILED);
												}
											}
										});
									}
								})//
								.setOnDismissListener(new DialogInterface.OnDismissListener() {

									@Override
									public void onDismiss(final DialogInterface dialog) {
										// Dismissing the prompt reports FAILED to the listener.
										listener.onResult(ConfigStatus.FAILED);
									}
								})//
								.create();

						pageDialog.show();
					}
				}
			});

			return ConfigStatus.PENDING;
		} else {
			return ConfigStatus.OK;
		}
	}

	@Override
	public void onConfigure(final BaseActivity baseActivity) {
		// Drops a prompt that is still open once configuration goes ahead.
		if (pageDialog != null) {
			pageDialog.dismiss();
			pageDialog = null;
		}
	}

	@Override
	public void setConfigured() {
		// Stamps version 2 so later constructions skip the version upgrade, then marks the widget
		// configured and redraws it.
		preferences.edit().putInt("version", 2).apply();
		super.setConfigured();
		ClockWidget.updateWidget(context, widgetId);
	}

	@Override
	public FeatureFilter getStyleById(final int styleId) {
		// setStyleId treats a null result as an unknown id and changes nothing.
		return ClockWidget.getStyleCatalog(context).getStyles().get(styleId);
	}

	public WidgetSettings clearColors(final boolean includeCustom) {
		final SharedPreferences.Editor editor = getEditor();

		// Removes colorN and color(N+15), with N from 1 to 14 when includeCustom is true or from 0
		// to 14 otherwise, so both variants of each element are covered.
		for (int i = includeCustom ? 1 : 0; i <= 14; i++) {
			editor.remove("color" + i);
			editor.remove("color" + (i + 15));
		}

		return this;
	}

	public WidgetSettings clearFonts(final boolean includeCustom) {
		final SharedPreferences.Editor editor = getEditor();

		// Clears font1 to font10 and font16 to font25 whatever includeCustom is; the text style
		// and text format clears below use the same ranges.
		for (int i = 1; i <= 10; i++) {
			editor.remove("font" + i);
			editor.remove("font" + (i + 15));
		}

		return this;
	}

	public WidgetSettings clearTextStyles(final boolean includeCustom) {
		final SharedPreferences.Editor editor = getEditor();

		for (int i = 1; i <= 10; i++) {
			editor.remove("textStyle" + i);
			editor.remove("textStyle" + (i + 15));
		}

		return this;
	}

	public WidgetSettings clearTextFormats(final boolean includeCustom) {
		final SharedPreferences.Editor editor = getEditor();

		for (int i = 1; i <= 10; i++) {
			editor.remove("textFormat" + i);
			editor.remove("textFormat" + (i + 15));
		}

		return this;
	}

	public WidgetSettings clearScales(final boolean includeCustom) {
		// Scales, keys scale1 to scale14 and scale16 to scale29, are cleared only when
		// includeCustom is false; with true they are kept.
		if (!includeCustom) {
			final SharedPreferences.Editor editor = getEditor();

			for (int i = 1; i <= 14; i++) {
				editor.remove("scale" + i);
				editor.remove("scale" + (i + 15));
			}
		}

		return this;
	}

	@Override
	protected boolean supportsStyle(final FeatureFilter f) {
		// Returns true as soon as any check finds a difference: the base check, colors, text
		// styles or formats that differ between the true and false readings of each getter, any
		// font name set, or one of three floats away from its default. Each element index i is
		// checked together with i+15.
		if (super.supportsStyle(f))
			return true;

		for (int i = 1; i <= 14; i++) {
			if (getColor2(i, f, true) != getColor2(i, f, false))
				return true;
			if (getColor2(i + 15, f, true) != getColor2(i + 15, f, false))
				return true;
		}

		for (int i = 1; i <= 10; i++) {
			if (getFontName(i, f, false) != null)
				return true;
			if (getFontName(i + 15, f, false) != null)
				return true;
		}

		for (int i = 1; i <= 10; i++) {
			if (getTextStyle(i, f, true) != getTextStyle(i, f, false))
				return true;
			if (getTextStyle(i + 15, f, true) != getTextStyle(i + 15, f, false))
				return true;
		}

		for (int i = 1; i <= 10; i++) {
			if (!ClockUtil.areEqual(getTextFormat(i, f, true), getTextFormat(i, f, false)))
				return true;
			if (!ClockUtil.areEqual(getTextFormat(i + 15, f, true), getTextFormat(i + 15, f, false)))
				return true;
		}

		// 1 is the default for both alarm icon values and 0 for barrelFactor, the same defaults
		// the getters use.
		if (preferences.getFloat("nextAlarmIconWeight", 1f) != 1f)
			return true;

		if (preferences.getFloat("nextAlarmIconScale", 1f) != 1f)
			return true;

		if (preferences.getFloat("barrelFactor", 0f) != 0f)
			return true;

		return false;
	}

	@Override
	public WidgetSettings clearAlignment() {
		// Clears every group with includeCustom true, then the barrel and alarm icon floats;
		// removals only go to the editor and are saved by the caller, as the proceed handler does
		// with save().
		super.clearAlignment();

		clearColors(true);
		clearFonts(true);
		clearTextStyles(true);
		clearTextFormats(true);
		clearScales(true);

		getEditor() //
		.remove("barrelFactor") //
		.remove("nextAlarmIconWeight") //
		.remove("nextAlarmIconScale");

		return this;
	}

	@Override
	public WidgetSettings resetPreferences() {
		// Unlike clearAlignment, passes includeCustom false, which also clears color0, color15 and
		// the scales, and additionally drops the 24-hour, on-click and overlap keys.
		super.resetPreferences();

		clearColors(false);
		clearFonts(false);
		clearTextStyles(false);
		clearTextFormats(false);
		clearScales(false);

		getEditor() //
		.remove("clockAuto24H") //
		.remove("clockUse24H") //
		.remove("clockOnClick") //
		.remove("barrelFactor") //
		.remove("horizontalOverlap") //
		.remove("verticalOverlap") //
		.remove("nextAlarmIconWeight") //
		.remove("nextAlarmIconScale");

		return this;
	}

	@Override
	public int getDefaultStyleId() {
		// The first id of the catalog; an empty id array throws here.
		return ClockWidget.getStyleCatalog(context).getStyleIds()[0];
	}

	@Override
	public WidgetSettings setStyleId(final int styleId) {
		FeatureFilter oldFilter = getStyleInfo();
		FeatureFilter newFilter = getStyleById(styleId);

		// An id with no style leaves all settings as they were.
		if (newFilter != null) {
			SharedPreferences.Editor editor = getEditor();
			editor.putInt("styleId", styleId);

			// Customisations are dropped only when moving to another layout group; within one
			// group they are kept.
			if (changesLayout(getStyleId(), styleId)) {
				clearColors(false);
				clearFonts(false);
				clearTextStyles(false);
				clearTextFormats(false);
				clearScales(false);

				editor //
				.remove("barrelFactor") //
				.remove("horizontalOverlap") //
				.remove("verticalOverlap") //
				.remove("nextAlarmIconWeight") //
				.remove("nextAlarmIconScale");

				// Only stored values are merged; if the key is absent, it stays absent.
				if (preferences.contains("flags")) {
					long flags = preferences.getLong("flags", -1L);
					// Bits defined by both styles keep the stored value, and the others take the
					// new style's value. Old style flags 110 and new 011 give preserve 010, so
					// stored 000 becomes (000 & 010) | (011 & 101) = 001.
					long preserve = oldFilter.flags & newFilter.flags;
					editor.putLong("flags", (flags & preserve) | (newFilter.flags & ~preserve));
				}

				if (preferences.contains("features")) {
					long features = preferences.getLong("features", -1L);
					// The barrel bit is never preserved, so it always follows the new style.
					long preserve = (oldFilter.features & newFilter.features) & ~ClockWidget.FEATURE_BARREL;
					editor.putLong("features", (features & preserve) | (newFilter.features & ~preserve));
				}
			}
		}

		return this;
	}

	@Override
	public boolean changesLayout(final int styleId, final int newStyleId) {
		// Styles are grouped by hundreds: going from 105 to 199 keeps the layout, while 105 to 212
		// changes it.
		return (styleId / 100) != newStyleId / 100;
	}

	public boolean isAuto24H() {
		return preferences.getBoolean("clockAuto24H", true);
	}

	public boolean isUse24H() {
		return preferences.getBoolean("clockUse24H", true);
	}

	public boolean is24HourFormat(final Context context) {
		// With auto on, the system 24-hour setting decides and clockUse24H is not consulted.
		if (isAuto24H()) {
			return android.text.format.DateFormat.is24HourFormat(context);
		} else
			return isUse24H();
	}

	public boolean isOnClick() {
		return preferences.getBoolean("clockOnClick", true);
	}

	public float getAlarmIconWeight() {
		return preferences.getFloat("nextAlarmIconWeight", 1.0f);
	}

	public float getAlarmIconScale() {
		return preferences.getFloat("nextAlarmIconScale", 1.0f);
	}

	public String formatTime(final FeatureFilter filter, final boolean orientationSpecific) {
		// Barrel support is resolved through hasFeature for the given filter, then passed with the
		// 24-hour choice and the device locale to the formatter.
		return ClockFormat.formatTime(is24HourFormat(context), hasFeature(filter, ClockWidget.FEATURE_BARREL, orientationSpecific), context.getResources().getConfiguration().locale);
	}

	public String formatDate(final FeatureFilter filter, final boolean orientationSpecific) {
		return ClockFormat.formatDate(is24HourFormat(context), hasFeature(filter, ClockWidget.FEATURE_BARREL, orientationSpecific), context.getResources().getConfiguration().locale);
	}

	public String getLocaleTag(final FeatureFilter filter, final boolean orientationSpecific) {
		return ClockFormat.getLocaleTag(context.getResources().getConfiguration().locale);
	}

	public String formatWithPattern(final String pattern, final FeatureFilter filter, final boolean orientationSpecific) {
		// Takes the same inputs as formatTime, but the caller's pattern decides the layout.
		return ClockFormat.format(pattern, is24HourFormat(context), hasFeature(filter, ClockWidget.FEATURE_BARREL, orientationSpecific), context.getResources().getConfiguration().locale);
	}
}
