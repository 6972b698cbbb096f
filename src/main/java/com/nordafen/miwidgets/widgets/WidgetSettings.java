/*
 * Reads and stages one widget's style preferences, falling back to the values of a FeatureFilter
 * layout or to fixed defaults. Every getter with a defaults or defaultValues flag ignores stored
 * values when the flag is true, which is how a render with useDefaults shows the untouched style.
 * Setters only stage changes on the editor from PreferenceBase and return this for chaining, while
 * setConfigured and copySettings apply their own changes. Subclasses supply style lookup and the
 * layout-change rule, and may override configuration steps.
 */
package com.nordafen.miwidgets.widgets;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.nordafen.common.PreferenceBase;
import com.nordafen.common.logging.Logger;
import com.nordafen.miwidgets.BaseActivity;

import java.util.Map;

/**
 * Base class for all widget style preferences.
 */
public abstract class WidgetSettings extends PreferenceBase
{

    private final static Logger log = new Logger("WidgetSettings");

    public enum ConfigStatus
    {
        OK,
        FAILED,
        PENDING,
    }

    public interface ResultListener
    {
        void onResult( ConfigStatus result);
    }

    public final Widget.Type style;
    public final int widgetId;

    /**
     * The name handed to PreferenceBase joins category, widget id and suffix; for example,
     * "clock", 12 and "_a" give "clock12_a", so each widget instance has its own set.
     */
    protected WidgetSettings( Context context, String category, Widget.Type style, int widgetId, String suffix )
    {
        super( context, category + widgetId + suffix );
        this.style = style;
        this.widgetId = widgetId;
    }

    public boolean isConfigured()
    {
        return preferences.getBoolean( "isConfigured", false );
    }
    

    /**
     * clearOldSettings empties this editor first; an Android Editor performs clear before its puts
     * on apply, so the copied values survive. andClearFromSettings wipes the source afterwards, so
     * a move leaves nothing behind in it.
     */
    public void copySettings( WidgetSettings fromSettings, boolean andClearFromSettings, boolean clearOldSettings )
    {
        final SharedPreferences.Editor myEditor = getEditor();
        if ( clearOldSettings == true )
        {
            myEditor.clear();
        }

        final SharedPreferences fromPreferences = fromSettings.preferences;
        // Copies every key of the source, whatever its type, through putValue.
        Map<String, ?> entries = fromPreferences.getAll();
        for ( Map.Entry<String, ?> entry : entries.entrySet() )
        {
            putValue( entry.getKey(), entry.getValue() );
        }

        myEditor.apply();

        if ( andClearFromSettings == true )
        {
            fromSettings.getEditor().clear().apply();
        }
    }


    /**
     * Checks if switching from one style to the other changes the layout, which drops the
     * customizations of the old style
     * @param styleId
     * @param newStyleId
     */
    abstract public boolean changesLayout( int styleId, int newStyleId );
    abstract public FeatureFilter getStyleById(int id );

    public int getDefaultStyleId()
    {
        return 2;
    }

    protected boolean supportsStyle( FeatureFilter info ) {
        return false;
    }

    /**
     * Override to provide configuration. Default does nothing
     */
    public void onConfigure( final BaseActivity activity )
    {
    }


    /**
     * Checks the configuration. Default returns OK
     * Override to use the main activity to show a dialog
     */
    public ConfigStatus checkConfiguration( final BaseActivity activity, ResultListener listener )
    {
        return ConfigStatus.OK;
    }


    /**
     * This writes and applies at once. setStyleId and the other setters below only stage their
     * changes on getEditor(), and nothing in them applies.
     */
    public void setConfigured()
    {
        // Assume ok
        preferences.edit().putBoolean( "isConfigured", true ).apply();
    }


    public int getStyleId()
    {
        // Falls back to style 2 unless a subclass overrides getDefaultStyleId.
        return preferences.getInt( "styleId", getDefaultStyleId() );
    }

    public WidgetSettings setStyleId( int id )
    {
        getEditor().putInt( "styleId", id );
        return this;
    }


    public FeatureFilter getStyleInfo()
    {
        return getStyleById( getStyleId() );
    }


    public WidgetSettings clearAlignment() {
        getEditor().remove( "hAlignment").remove("vAlignment");
        return this;
    }


    public WidgetSettings resetPreferences() {
        // Leaves colors, text styles, formats, fonts, per-id scales such as "scale0", size limits
        // and the style id untouched.
        getEditor().remove( "flags" ).remove("features").remove("scale")
                .remove( "hAlignment" ).remove("vAlignment")
                .remove( "backgroundOpacity" );
        return this;
    }


    public WidgetSettings setSizeLimits( int minWidth, int maxWidth, int minHeight, int maxHeight ) {
        getEditor().putInt("minWidth", minWidth)
                .putInt("maxWidth", maxWidth)
                .putInt("minHeight", minHeight)
                .putInt("maxHeight", maxHeight);
        return this;
    }


    public long getFlags( FeatureFilter info, boolean defaultValues )
    {
        return ( defaultValues == true ? info.defaultFlags : preferences.getLong( "flags", info.defaultFlags ) );
    }

    public boolean hasFlag( FeatureFilter info, long mask, boolean defaultValues )
    {
        // Every bit of mask must be set: mask 0b101 against flags 0b100 gives false, and against
        // 0b111 gives true. A mask of 0 always gives true.
        return ( getFlags( info, defaultValues ) & mask ) == mask;
    }

    public long getFeatures( FeatureFilter info, boolean defaultValues )
    {
        return ( defaultValues == true ? info.defaultFeatures : preferences.getLong( "features", info.defaultFeatures ) );
    }

    public boolean hasFeature( FeatureFilter info, long mask, boolean defaultValues )
    {
        return ( getFeatures( info, defaultValues ) & mask ) == mask;
    }

    public float getScale( boolean defaultValues )
    {
        return ( defaultValues == true ? 1.0f : preferences.getFloat( "scale", 1.0f ) );
    }

    public float getHAlignment( boolean defaultValues )
    {
        return ( defaultValues == true ? 0.0f : preferences.getFloat( "hAlignment", 0.0f ) );
    }

    public float getVAlignment( boolean defaultValues )
    {
        return ( defaultValues == true ? 0.0f : preferences.getFloat( "vAlignment", 0.0f ) );
    }

    public float getBackgroundOpacity( boolean defaultValues )
    {
        return ( defaultValues == true ? 0.5f : preferences.getFloat( "backgroundOpacity", 0.5f ) );
    }


    /**
     * Each size limit reads -1 when it was never stored.
     */
    public int getMinWidth() {
        return preferences.getInt( "minWidth", -1 );
    }

    public int getMaxWidth() {
        return preferences.getInt( "maxWidth", -1 );
    }

    public int getMinHeight() {
        return preferences.getInt( "minHeight", -1 );
    }

    public int getMaxHeight() {
        return preferences.getInt( "maxHeight", -1 );
    }


    public int getColor2(int id, FeatureFilter info, boolean defaults )
    {
        // Out-of-range ids give 0 instead of throwing; stored values use keys such as "color3" for
        // id 3.
        if ( id < 0 || id >= info.colors.length )
        {
            return 0;
        }

        return ( defaults == true ? info.colors[ id ] : preferences.getInt( "color" + id, info.colors[ id ] ) );
    }

    public int getTextStyle(int id, FeatureFilter info, boolean defaults )
    {
        if ( id < 0 || id >= info.textStyles.length )
        {
            return 0;
        }

        return ( defaults == true ? info.textStyles[ id ] : preferences.getInt( "textStyle" + id, info.textStyles[ id ] ) );
    }

    public String getTextFormat(int id, FeatureFilter info, boolean defaults )
    {
        // Out-of-range ids give the empty string; stored values use "textFormat" followed by the
        // id.
        if ( id < 0 || id >= info.textFormats.length )
        {
            return "";
        }

        return ( defaults == true ? info.textFormats[ id ] : preferences.getString( "textFormat" + id, info.textFormats[ id ] ) );
    }

    public String getFontName(int id, FeatureFilter info, boolean defaults )
    {
        // Null when defaults are used or no font is stored, which leaves that id without a named
        // font.
        return ( defaults == false ? preferences.getString( "font" + id, null ) : null );
    }


    public float getFontScale( int id, FeatureFilter info, boolean defaults )
    {
        // Per-id keys such as "scale2" are separate from the widget-wide "scale" that getScale
        // reads.
        return ( defaults == false ? preferences.getFloat( "scale" + id, 1.0f ) : 1.0f );
    }

    public int getBackgroundColor( FeatureFilter info, boolean defaults)
    {
        int backColor = getColor2( 0, info, defaults );
        // Keeps the RGB of color 0 and replaces its alpha with the opacity scaled to 0–255 and
        // rounded; the default 0.5 gives alpha 128, since 127.5 rounds up.
        return Color.argb( Math.round( getBackgroundOpacity( defaults ) * 255.0f ), Color.red( backColor ), Color.green( backColor ), Color.blue( backColor ) );
    }

}
