/*
 * Builds a widget's RemoteViews from a FeatureFilter layout and WidgetSettings, then hands the
 * result to a RenderCallback. render wraps its arguments in a RenderRequest and lets each
 * WidgetElement apply itself over as many passes as any element asks for. It then commits
 * collected bitmaps and, if fonts are needed, resolves them through FontLoader and reapplies the
 * elements with pass -1, before ending in finishRendering. finishRendering measures the view
 * against the configured size limits; when a bitmap is requested or the content is too large, it
 * captures the whole view into one image layout, then sets the background, commits bitmaps again
 * and calls back. BitmapManager sends bitmaps either directly or as WidgetBitmapContentProvider
 * Uris, depending on their total byte size.
 */
package com.nordafen.miwidgets.widgets;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RemoteViews;

import com.nordafen.common.Dimensions;
import com.nordafen.common.Trace;
import com.nordafen.common.logging.Logger;
import com.nordafen.fonts.FontFile;
import com.nordafen.fonts.FontManager;
import com.nordafen.miwidgets.R;
import com.nordafen.miwidgets.bitmaps.BitmapSource;
import com.nordafen.miwidgets.elements.WidgetElement;
import com.nordafen.view.TextViewHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Render class to prepare and show a widget
 */
public abstract class WidgetRenderer
{
    private static Logger log = new Logger( "WidgetRenderer" );

    public interface RenderCallback
    {
        /**
         * output is null when the view was rendered normally; in that case the rendered
         * RemoteViews are those held by view.
         */
        void onRendered( Context context, WidgetLayout view, RemoteViews output );
    }

    public void onInit( Context context, FeatureFilter layout )
    {
        // no op
    }

    /**
     * Resolves every key of a font map to a Typeface, one entry at a time. It writes each result
     * back into the map through the entry and runs onComplete after the last one. Its fields hold
     * the state of one load at a time.
     */
    protected static class FontLoader
    {
        private Context context;
        private Runnable onComplete;
        private Iterator<Map.Entry<String, Typeface>> fontIterator;
        private Map.Entry<String, Typeface> currentEntry;
        /**
         * Asynchronous results for file fonts arrive here. Both outcomes store into the entry
         * being loaded and move on, so a failed request leaves that font null instead of stopping
         * the chain.
         */
        private android.support.v4.provider.FontsContractCompat.FontRequestCallback fontCallback = new android.support.v4.provider.FontsContractCompat.FontRequestCallback()
        {
            @Override
            public void onTypefaceRetrieved( Typeface typeface )
            {
                currentEntry.setValue( typeface );

                loadNext();
            }

            @Override
            public void onTypefaceRequestFailed( int error )
            {
                currentEntry.setValue( null );

                loadNext();
            }
        };

        /**
         * Type 0 starts an asynchronous file load and returns, resuming in fontCallback. Type 2
         * takes a typeface already held by FontManager. Any other type creates a typeface from the
         * name and style. The synchronous cases recurse directly, so a map of n such fonts nests n
         * calls before onComplete runs.
         */
        private void loadNext()
        {
            if ( fontIterator.hasNext() == true )
            {
                currentEntry = fontIterator.next();
                final FontManager.FontInfo info = FontManager.FontInfo.find( currentEntry.getKey() );
                if ( info != null )
                {
                    if ( info.type == 0 )
                    {
                        FontFile file = new FontFile( info.name );
                        FontManager.load( context, file.create(), fontCallback );
                    }
                    else
                    if ( info.type == 2 )
                    {
                        currentEntry.setValue( FontManager.getTypefaces().get( info.name ) );

                        loadNext();
                    }
                    else
                    {
                        currentEntry.setValue( Typeface.create( info.name, info.style ) );

                        loadNext();
                    }
                }
                else
                {
                    // An unknown name stays null, as a failed load does.
                    loadNext();
                }
            }
            else
            {
                onComplete.run();
            }
        }


        /**
         * An empty map runs onComplete at once, before load returns.
         */
        public void load( Context context, final Map<String, Typeface> fonts, final Runnable onComplete )
        {
            this.context = context;
            this.onComplete = onComplete;

            fontIterator = fonts.entrySet().iterator();
            loadNext();
        }

    }

    private FontLoader fontLoader;


    /**
     * Created lazily and then reused, so every render of this renderer shares one FontLoader.
     */
    public FontLoader getFontLoader()
    {
        if ( fontLoader == null )
        {
            fontLoader = new FontLoader();
        }
        return fontLoader;
    }


    /**
     * Collects the bitmaps for one RenderRequest and writes them into RemoteViews on commit,
     * either as bitmaps or as content-provider Uris.
     */
    public static class BitmapManager
    {
        private final static Logger log = new Logger( "BitmapManager" );

        private static class BitmapEntry
        {
            public final Bitmap bitmap;
            /**
             * Every view id listed here gets the same image.
             */
            public final int[] viewIds;
            public final String key;
            /**
             * Passed through to the content provider's store and fetch calls; finishRendering puts
             * the request's startTime here.
             */
            public final Object extra;

            public BitmapEntry( Bitmap bitmap, int [] viewIds, String key, Object extra )
            {
                this.bitmap = bitmap;
                this.viewIds = viewIds;
                this.key = key;
                this.extra = extra;
            }
        }

        private List<BitmapEntry> bitmaps = new ArrayList<BitmapEntry>();
        public final RenderRequest request;

        public BitmapManager( RenderRequest request )
        {
            this.request = request;
        }


        public void add( Bitmap bitmap, int [] viewIds, String key, Object extra )
        {
            bitmaps.add( new BitmapEntry( bitmap, viewIds, key, extra ) );
        }


        /**
         * Returns true when the image is set or queued. If a provider file for the source's key
         * already exists, its Uri is set at once and the entry is also queued with a null bitmap,
         * so commit sets it again. Otherwise the source renders a new bitmap, which is queued for
         * commit. Returns false, with nothing queued, only when render gives null.
         */
        public boolean loadInto( RemoteViews remoteViews, BitmapSource source, int [] viewIds, Object extra )
        {
            final String key = source.getKey( request );
            final File file = WidgetBitmapContentProvider.getFile( key );
            Uri uri;
            if ( file.exists() == true )
            {
                // Already generated, just get the Uri
                add( null, viewIds, key, extra );
                uri = WidgetBitmapContentProvider.getUri( request.context, file );
                for ( int id : viewIds )
                {
                    remoteViews.setImageViewUri( id, uri );
                }
                return true;
            }

            Bitmap bitmap = source.render( request );
            if ( bitmap != null )
            {
                add( bitmap, viewIds, key, extra );
            }
            else
            {
                return false;
            }

            return true;
        }


        private void setUri( RemoteViews remoteViews, int[] viewIds, Uri uri )
        {
            for (int viewId : viewIds) {
                remoteViews.setImageViewUri(viewId, uri);
            }
        }


        private void setBitmap( RemoteViews remoteViews, int[] viewIds, Bitmap bitmap )
        {
            for (int viewId : viewIds) {
                remoteViews.setImageViewBitmap(viewId, bitmap);
            }
        }


        /**
         * Uses the request parameter, not the field, for context and views; a null remoteViews
         * means the request view's own remoteViews.
         */
        public void commit( RenderRequest request, RemoteViews remoteViews )
        {
            if ( remoteViews == null )
            {
                remoteViews = request.view.remoteViews;
            }

            // Check to see if the total number of bitmaps being sent
            // will overflow the limitations of the RemoteViews
            long totalBitmapSize = 0;
            // Only entries with a bitmap count toward the total; entries with a null bitmap go by
            // Uri and add nothing. Example: two 200x200 ARGB_8888 bitmaps count 160,000 bytes
            // each, 320,000 in total, which is then compared with MAX_BYTES.
            for ( Iterator<BitmapEntry> iterator = bitmaps.iterator(); iterator.hasNext(); )
            {
                BitmapEntry entry = iterator.next();
                if ( entry.bitmap == null )
                {
                    log.debug( "No bitmap for: " + entry.key );
                }
                else
                {
                    // getAllocationByteCount exists from KitKat on and can exceed getByteCount
                    // when a bitmap reuses a larger buffer; older versions fall back to
                    // getByteCount.
                    if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT )
                    {
                        log.debug( "Processing bitmap: " + entry.key + ", size: " + entry.bitmap.getAllocationByteCount() );
                        totalBitmapSize += entry.bitmap.getAllocationByteCount();
                    }
                    else
                    {
                        log.debug( "Processing bitmap: " + entry.key + ", size: " + entry.bitmap.getByteCount() );
                        totalBitmapSize += entry.bitmap.getByteCount();
                    }
                }
            }

            log.debug( "Total bitmaps size: " + totalBitmapSize + ", allowed: " + WidgetBitmapContentProvider.MAX_BYTES );

            // All or nothing: once the total passes the limit, every entry, small ones included,
            // goes through the provider.
            if ( totalBitmapSize > WidgetBitmapContentProvider.MAX_BYTES )
            {
                // Bitmaps are too large to send directly, store them in the content provider and pass Uris instead
                for ( BitmapEntry entry : bitmaps )
                {
                    // If storing or fetching throws, the views still get DEFAULT_URI, so no entry
                    // is left without an image.
                    Uri uri = WidgetBitmapContentProvider.DEFAULT_URI;
                    try
                    {
                        if ( entry.bitmap != null )
                        {
                            uri = WidgetBitmapContentProvider.store( request.context, entry.bitmap, entry.key, entry.extra );
                        }
                        else
                        {
                            uri = WidgetBitmapContentProvider.fetch( request.context, entry.key, entry.extra );
                        }
                        Trace.log("Saved " + entry.key + " to content provider");
                    }
                    catch ( IOException e )
                    {
                        e.printStackTrace();
                    }
                    setUri( remoteViews, entry.viewIds, uri );
                }
            }
            else
            {
                for ( BitmapEntry entry : bitmaps )
                {
                    if ( entry.bitmap != null )
                    {
                        setBitmap( remoteViews, entry.viewIds, entry.bitmap );
                    }
                    else
                    {
                        Uri uri = WidgetBitmapContentProvider.fetch( request.context, entry.key, entry.extra );
                        setUri( remoteViews, entry.viewIds, uri );
                    }
                }
            }
            // Cleared because a request can commit twice, in render and again in finishRendering.
            // Entries already sent are not sent again.
            bitmaps.clear();
        }

    }

    /**
     * Holds everything one render needs, plus flags that elements set while applying. needsPass
     * asks for another element pass, needsFonts asks for the font pass, needsBitmap asks for the
     * whole view to be captured, and skipBackground drops the background.
     */
    public static class RenderRequest
    {
        public final Context context;
        public final long startTime;
        public final WidgetSettings settings;
        public final FeatureFilter layout;
        public final WidgetLayout view;
        public final boolean useDefaults;
        public final boolean directBitmaps;
        public final boolean keepScaling;
        public final int gravity;
        public final Locale locale;
        public final Object extra;
        public final RenderCallback callback;

        /**
         * Font names requested by elements, each mapped to null until FontLoader fills it in; a
         * non-empty map makes render wait for loading.
         */
        final public Map<String, Typeface> fonts = new HashMap<String, Typeface>();

        private boolean needsBitmap = false;
        private boolean needsFonts = false;
        private boolean needsPass = false;
        private boolean skipBackground = false;

        private BitmapManager bitmapManager = null;

        public RenderRequest( Context context, WidgetSettings settings, FeatureFilter layout, WidgetLayout view,
                              boolean useDefaults, boolean directBitmaps, boolean keepScaling,
                              Locale locale, Object extra, RenderCallback callback )
        {
            this.context = context;
            this.startTime = System.currentTimeMillis();
            this.settings = settings;
            this.layout = layout;
            this.view = view;
            this.useDefaults = useDefaults;
            this.directBitmaps = directBitmaps;
            this.keepScaling = keepScaling;
            this.locale = locale;
            this.extra = extra;
            this.callback = callback;

            final float hAlignment = settings.getHAlignment( useDefaults );
            final float vAlignment = settings.getVAlignment( useDefaults );

            // Only the sign of each alignment matters: negative means left or top, positive means
            // right or bottom, and zero means centered. For example, hAlignment -0.5 with
            // vAlignment 0 gives LEFT | CENTER_VERTICAL.
            int gravity = ( hAlignment < 0 ? Gravity.LEFT : ( hAlignment > 0 ? Gravity.RIGHT : Gravity.CENTER_HORIZONTAL ) );
            gravity |= ( vAlignment < 0 ? Gravity.TOP : ( vAlignment > 0 ? Gravity.BOTTOM : Gravity.CENTER_VERTICAL ) );
            this.gravity = gravity;
        }


        public boolean getNeedsBitmap()
        {
            return needsBitmap;
        }

        public void setNeedsBitmap(boolean needsBitmap)
        {
            this.needsBitmap = needsBitmap;
        }


        public boolean getNeedsFonts()
        {
            return needsFonts;
        }

        public void setNeedsFonts(boolean needsFonts)
        {
            this.needsFonts = needsFonts;
        }


        public boolean getNeedsPass()
        {
            return needsPass;
        }

        public void setNeedsPass(boolean needs)
        {
            this.needsPass = needs;
        }


        /**
         * False once an element has called setSkipBackground(true), whatever the settings say.
         */
        public boolean hasBackground()
        {
            return  skipBackground == false && hasFlag( 4L );
        }


        public void setSkipBackground( boolean skip )
        {
            skipBackground = skip;
        }


        public float getScale()
        {
            return settings.getScale( useDefaults );
        }

        public boolean hasFlag( long flags )
        {
            return settings.hasFeature(layout, flags, useDefaults);
        }

        public boolean hasFeature( long flags )
        {
            return settings.hasFlag(layout, flags, useDefaults);
        }

        public int getColor( int id )
        {
            return settings.getColor2( id, layout, useDefaults );
        }

        public int getTextStyle( int id )
        {
            return settings.getTextStyle(id, layout, useDefaults);
        }

        public String getTextFormat(int id)
        {
            return settings.getTextFormat( id, layout, useDefaults );
        }

        public String getFontName( int id )
        {
            return settings.getFontName( id, layout, useDefaults );
        }

        public float getFontScale( int id )
        {
            return settings.getFontScale( id, layout, useDefaults );
        }

        /**
         * Created only when asked with createIfMissing, so a null result tells callers that no
         * bitmap was queued.
         */
        public BitmapManager getBitmapManager( boolean createIfMissing )
        {
            if ( createIfMissing == true && bitmapManager == null )
            {
                bitmapManager = new BitmapManager( this );
            }
            return bitmapManager;
        }

        public SpannableString formatText(CharSequence text, int id )
        {
            return Widget.formatText( text, id, locale );
        }

        /**
         * Registers a font name once; a name already present keeps any typeface it has.
         */
        public void addFont( String font )
        {
            if (fonts.containsKey(font) == false) {
                fonts.put(font, null);
            }
        }

        /**
         * Null until FontLoader has resolved the name, and also null when loading failed or the
         * name is unknown.
         */
        public Typeface getFont( String font )
        {
            return fonts.get(font);
        }
    }

    protected void prepareView( RenderRequest request )
    {
        request.view.attach( request.context );
        request.view.setLoading(false);
    }

    /**
     * A limit of 0 or less disables the check on that axis. Example: maxWidth 300 px with a
     * measured width of 320 px returns true; with maxWidth 0, width never triggers it.
     */
    protected boolean needsShrinking( RenderRequest request, int maxWidth, int maxHeight )
    {
        prepareView( request );

        int measuredWidth = request.view.getView().getMeasuredWidth();
        int measuredHeight = request.view.getView().getMeasuredHeight();

        log.debug("needsShrinking(): available: " + maxWidth + ", " + maxHeight + ", measured: " + measuredWidth + ", " + measuredHeight );
        return  ( maxWidth > 0 && measuredWidth > maxWidth ) ||
                ( maxHeight > 0 && measuredHeight > maxHeight );
    }

    /**
     * Capture step that subclasses can replace; a null result tells finishRendering that capture
     * failed.
     */
    protected Bitmap captureBitmap( RenderRequest request )
    {
        return TextViewHelper.toBitmap( request.view.getView(), false, 0, 0 );
    }

    /**
     * fixedSizes becomes the request's keepScaling. The locale comes from the context's current
     * configuration, so formatText follows the device language at request time.
     */
    protected RenderRequest createRequest( Context context, FeatureFilter layout, WidgetSettings settings, WidgetLayout view,
                                           boolean defaults, boolean directBitmaps, boolean fixedSizes, Object extra, RenderCallback callback )
    {
        return new RenderRequest( context, settings, layout, view, defaults,
                directBitmaps, fixedSizes,
                context.getResources().getConfiguration().locale, extra, callback );
    }

    protected void finishRendering( RenderRequest request )
    {
        // final updates
        request.view.remoteViews.setInt(R.id.root, "setGravity", request.gravity);

        // Calculate final dimensions
        int maxWidth;
        int maxHeight;
        // Portrait uses the narrower of the two widths and the taller of the two heights;
        // landscape uses the wider width and the shorter height. For example, widths of 110 and
        // 250 dp give 110 dp in portrait and 250 dp in landscape, then converted to pixels and
        // rounded.
        if ( request.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT )
        {
            maxWidth = Math.round( Dimensions.dpToPx( Math.min( request.settings.getMaxWidth(), request.settings.getMinWidth() ) ) );
            maxHeight = Math.round( Dimensions.dpToPx( Math.max( request.settings.getMinHeight(), request.settings.getMaxHeight() ) ) );
        }
        else
        {
            maxWidth = Math.round( Dimensions.dpToPx( Math.max( request.settings.getMaxWidth(), request.settings.getMinWidth() ) ) );
            maxHeight = Math.round( Dimensions.dpToPx( Math.min( request.settings.getMinHeight(), request.settings.getMaxHeight() ) ) );
        }

        RemoteViews outputViews = null;
        boolean needsBitmap = request.getNeedsBitmap();
        // Attaches the view through prepareView before reading its measured size.
        boolean needsShrinking = needsShrinking( request, maxWidth, maxHeight );

        log.debug("onEndRendering(): Needs bitmap: " + needsBitmap + ", needs shrinking: " + needsShrinking );

        // A captured bitmap replaces the whole layout: outputViews becomes a single-image
        // RemoteViews, and the callback gets it instead of the view's own remoteViews.
        if ( needsBitmap || needsShrinking )
        {
            // Render the view into a single bitmap
            request.view.attach( request.context );
            request.view.setMeasuring(false);

            Trace.log("onEndRendering() - layout: " + request.view.getView().getWidth() + ", " + request.view.getView().getHeight() );

            Bitmap bitmap = captureBitmap( request );

            Trace.log("onEndRendering() - view to bitmap " + ( bitmap != null ? bitmap.getWidth() + ", " + bitmap.getHeight() : " failed" ) );

            if ( bitmap != null )
            {
                // keepScaling comes from render's fixedSizes argument, so fixed sizes always use
                // the regular image layout.
                int layoutResource = ( request.keepScaling == false && request.hasFlag( 4096L ) ? R.layout.widget_image_no_scaling : R.layout.widget_image );

                outputViews = new RemoteViews( request.context.getPackageName(), layoutResource );

                if (request.directBitmaps)
                {
                    outputViews.setImageViewBitmap(R.id.asImage, bitmap);
                }
                else
                {
                    final BitmapManager bitmapManager = request.getBitmapManager(true);
                    // Queued instead of set, so the commit below can send it through the content
                    // provider when it is too large; the settings name serves as key and startTime
                    // as extra.
                    bitmapManager.add(bitmap, new int[]{R.id.asImage}, request.settings.name, request.startTime);
                }
            }
            else
            {
                log.warn("onEndRendering(): Cannot convert to bitmap");
            }
        }
        else
        {
            log.debug("onEndRendering(): Rendering normal" );
        }

        // Fill in background
        final int backgroundColor = ( request.hasBackground() ? request.settings.getBackgroundColor( request.layout, request.useDefaults ) : 0 );

        // The background goes where the output will be shown: on the image layout, on the live
        // view when bitmaps are set directly, or otherwise on the view's remoteViews.
        if ( outputViews != null )
        {
            outputViews.setInt( R.id.frame, "setBackgroundColor",  backgroundColor );
            outputViews.setInt(R.id.root, "setGravity", request.gravity);
        }
        else
        if ( request.directBitmaps == true )
        {
            request.view.attach(request.context);
            request.view.getView().findViewById(R.id.frame).setBackgroundColor(backgroundColor);
        }
        else
        {
            request.view.remoteViews.setInt(R.id.frame, "setBackgroundColor", backgroundColor);
        }

        // Commit any bitmaps
        final BitmapManager bitmapManager = request.getBitmapManager( false );
        if ( bitmapManager != null )
        {
            // A null outputViews makes commit write into the request view's remoteViews.
            bitmapManager.commit(request, outputViews);
        }

        Trace.log("onEndRendering() - finished, triggering callback");

        // Callback
        request.callback.onRendered(request.context, request.view, outputViews);
    }


    /**
     * Renders the provided layout with the provided settings into the target view, then calls back with the output remote views
     *
     * @param context           Context
     * @param layout             FeatureFilter layout to render
     * @param settings          Settings to render
     * @param targetView         WidgetLayout containing the view and remoteViews
     * @param directBitmaps     whether bitmaps are set directly on the output instead of through the bitmap manager
     */
    public void render( Context context, FeatureFilter layout, WidgetSettings settings, WidgetLayout targetView, boolean defaults, boolean directBitmaps, boolean fixedSizes, Object extra, RenderCallback callback )
    {
        final RenderRequest request = createRequest( context, layout, settings, targetView, defaults, directBitmaps, fixedSizes, extra, callback );

        // Attaches with the settings scale, which is 1.0 when defaults are used.
        request.view.attach( request.context, request.getScale() );
        targetView.prepare();

        int pass = 0;
        int i;

        final WidgetElement [] elements = layout.elements;
        Trace.log("render() - starting with " + elements.length + " elements");

        // Elements see passes 0, 1, 2 and so on. The loop runs at least once, and needsPass is
        // reset before each pass, so it repeats only while some element called setNeedsPass(true)
        // during the latest pass.
        do {
            request.setNeedsPass( false );

            for ( i = 0; i < elements.length; i++ ) {
                elements[i].apply(request, pass);
            }

            Trace.log("render() - pass " + pass + " done");
            pass++;

        } while ( request.getNeedsPass() );


        // Text sizes gathered by the elements are sent in pixels.
        for (Map.Entry<Integer, Float> entry : targetView.getTextSizes().entrySet()) {
            targetView.remoteViews.setTextViewTextSize(entry.getKey(), TypedValue.COMPLEX_UNIT_PX, entry.getValue());
        }

        Trace.log("scale()");

        BitmapManager bitmapManager = request.getBitmapManager( false );
        if ( bitmapManager != null ) {
            Trace.log("render() - committing bitmaps");
            // First commit, for bitmaps queued by elements; the commit in finishRendering later
            // sends only what was queued after this, such as the captured view.
            bitmapManager.commit(request, null);
        }

        // With named fonts, finishing waits for FontLoader, so render may return before the
        // callback runs. Pass -1 is the font pass on every path.
        if ( request.fonts.isEmpty() == false )
        {
            // Load the fonts and then continue
            getFontLoader().load( context, request.fonts, new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Trace.log("render() - gathered fonts");

                                request.view.attach(request.context);

                                Trace.log("render() - ensure views for fonts");

                                // Font pass 1 applied, apply fonts, by calling apply again
                                for ( WidgetElement element : elements )
                                {
                                    // Runs once every font is resolved, so each element can read
                                    // its typeface through getFont.
                                    element.apply(request, -1);
                                }

                                Trace.log("render() - fonts pass done");

                                // Finalize immediately
                                finishRendering(request);
                            }
                        }
            );
        }
        else
        if ( request.getNeedsFonts() == true )
        {
            // A request that needs fonts but named none takes the same pass -1 synchronously,
            // before render returns.
            request.view.attach(request.context);

            Trace.log("render() - ensure views for fonts");

            // Font pass 1 applied, apply fonts by calling apply again
            // Font pass 2 applied, finalize
            for ( WidgetElement element : elements )
            {
                element.apply(request, -1);
            }

            Trace.log("render() - fonts pass done");

            // Finalize immediately
            finishRendering(request);
        }
        else
        {
            Trace.log("render() - no fonts needed");

            finishRendering( request );
        }
    }

}
