/*
 * Shows a single-choice list of fonts for a FontPreference and stores the chosen name as soon as a
 * row is tapped. The list is rebuilt each time the dialog builder is prepared: entry 0 is null for
 * the default font, then the families and aliases named in the system fonts file, then
 * FontManager's typeface names. The fonts list and the chosen index are shared between the builder
 * and onDialogClosed, which maps the index back to a name.
 */
package com.nordafen.miwidgets.preferences;

import android.content.DialogInterface;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.PreferenceDialogFragmentCompat;
import android.util.Xml;

import com.nordafen.common.logging.Logger;
import com.nordafen.fonts.FontManager;
import com.nordafen.miwidgets.clock.divided.R;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Offers the default font, the machine's font families and the fonts that FontManager knows.
 */
public class FontPreferenceDialog extends PreferenceDialogFragmentCompat {
    private static final Logger log = new Logger("FontPreferenceDialog");

    private final List<String> fonts = new ArrayList<String>();
    /**
     * This stays -1 until a row is tapped, and onDialogClosed stores nothing while it is -1.
     */
    private int chosen = -1;

    public static FontPreferenceDialog newInstance(FontPreference preference) {
        return preference.dialogFor(new FontPreferenceDialog());
    }

    // the family and alias names of the system's fonts.xml
    private static void addSystemFamilies(List<String> fonts) {
        // The file is read from the system root's etc directory. Any failure, such as a missing
        // file or bad XML, only logs a warning and keeps the names added before it.
        try (FileInputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "etc/fonts.xml"))) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // getAttributeValue is only valid on a start tag, so other events give null and
                // are skipped.
                String name = event == XmlPullParser.START_TAG ? parser.getAttributeValue(null, "name") : null;
                if (name != null && ("family".equals(parser.getName()) || "alias".equals(parser.getName()))) {
                    fonts.add(name);
                }
            }
        } catch (Exception e) {
            log.warn("Cannot read the system fonts: " + e);
        }
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        fonts.clear();
        // Null stands for the default font, matching FontPreference's null value, so indexOf finds
        // it when no font is set.
        fonts.add(null);
        addSystemFamilies(fonts);
        fonts.addAll(FontManager.getTypefaces().keySet());
        String[] names = fonts.toArray(new String[fonts.size()]);
        // Only the shown label changes; fonts keeps null at index 0, so choosing the default still
        // stores null.
        names[0] = getString(R.string.def);
        // A saved name that is not in the list gives index -1, which leaves every row unchecked.
        builder.setSingleChoiceItems(names, fonts.indexOf(((FontPreference) getPreference()).getFont()),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        chosen = which;
                        // This acts as the positive button, so the close counts as a positive
                        // result and onDialogClosed saves the choice.
                        FontPreferenceDialog.this.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        dialog.dismiss();
                    }
                });
        // There is no OK button, because a tap on a row already commits the choice.
        builder.setPositiveButton(null, null);
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        if (positiveResult && chosen >= 0) {
            ((FontPreference) getPreference()).setFont(fonts.get(chosen));
        }
    }
}
