package com.velteno.liboffers.gui.theme;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.velteno.liboffers.utils.DeviceUtils;
import com.velteno.liboffers.utils.OffersLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The <code>Theme</code> class defines the API for an SDK Offers Theme.
 * <p/>
 */
public class Theme {

    /** The name of the theme. This same as the containing directory in the app's assets folder which contains
     * the theme data. */
    private String themeName;

    /** A list of capabilities. */
    private ArrayList<String> capabilities;

    /**
     * The <code>Theme</code> constructor.
     * <p/>
     * @param inThemeName Specifies the name of the theme.
     */
    public Theme(String inThemeName) throws IllegalArgumentException {

        if (inThemeName == null) {
            throw new IllegalArgumentException("Offers Error: Invalid theme name specified");
        }

        if (inThemeName.isEmpty()) {
            throw new IllegalArgumentException("Offers Error: Empty theme name specified");
        }

        themeName = inThemeName;

        capabilities = new ArrayList<>(2);

        // initialise() runs at the end of construction, after themeName and capabilities have been
        // set, so an override can use both.
        initialise();
    }

    /**
     * Opens an asset from the theme directory.
     * <p/>
     * @param inAssetName Specifies the name of the asset to open.
     * @param inContext Specifies the platform context.
     * @return The opened asset input stream.
     * @throws IOException When an error occurs opening the asset.
     *
     */
    public InputStream openAsset(String inAssetName, Context inContext) throws IOException {
        return openAsset(inAssetName, inContext, null);
    }

    /**
     * Opens an asset from a theme subdirectory.
     * <p/>
     * @param inAssetName Specifies the name of the asset to open.
     * @param inContext Specifies the platform context.
     * @param inSubdir Specifies the name of the subdirectory inside the theme directory.
     * e.g. 'xml' for a subdirectory usually named 'xml'.
     * @return The opened asset input stream.
     * @throws IOException When an error occurs opening the asset.
     *
     */
    public InputStream openAsset(String inAssetName, Context inContext, String inSubdir) throws IOException {

        // Handle subdirectories.
        String assetsPath = themeName;

        if (inSubdir != null) {
            assetsPath = assetsPath + "/" + inSubdir;
        }

        // Search for the asset with the platform context.
        AssetManager assets = inContext.getAssets();

        // Handle hi-dpi images (retina displays). Check for a modified asset which is named by attaching a
        // '@2x' to the end of the name (e.g. 'image.jpg' becomes 'image@2x.jpg').
        if (DeviceUtils.isRetinaDisplay(inContext)) {
            int extensionIndex = inAssetName.lastIndexOf('.');
            // With no '.' in the name, lastIndexOf returns -1 and substring throws
            // StringIndexOutOfBoundsException, so on a retina device every asset name must carry
            // an extension. For example, 'image.jpg' splits into 'image' and '.jpg'.
            String name = inAssetName.substring(0, extensionIndex);
            String extension = inAssetName.substring(extensionIndex);

            // A leading dot, as in '.png', leaves an empty base name and is rejected. The null
            // test never fires, since substring does not return null.
            if (name == null || name.length() == 0) {
                throw new IllegalStateException("Failed to obtain name from asset string");
            }

            // The extension always holds at least the '.', so this test cannot fail once the split
            // above has succeeded.
            if (extension == null || extension.length() == 0) {
                throw new IllegalStateException("Failed to obtain extension from asset string");
            }

            String contentsName = name + "@2x" + extension;

            // Check if the asset exists in the theme.
            String[] assetList = assets.list(assetsPath);
            // The theme directory is listed only when the display is retina, so each asset opened
            // on such a device costs a directory listing before the open. If the listing comes
            // back empty, the plain name is used.
            List<String> arrayList = Arrays.asList(assetList);

            // The match is against names listed in the same directory, so the '@2x' file must sit
            // beside the plain file. It is not searched for elsewhere.
            if (arrayList.contains(contentsName)) {
                // HDPI Asset found.
                inAssetName = contentsName;
            }
        }

        String filePath = assetsPath + "/" + inAssetName;

        // Attempt to open the inputstream for the specified asset.
        InputStream stream = null;

        try {
            // The stream belongs to the caller, who must close it.
            stream = assets.open(filePath);
        } catch (IOException e) {
            OffersLog.e("Offers", "Failed to access theme asset - Is the theme setup correctly?");
            // The original exception is rethrown after logging, so callers still see the
            // underlying IOException.
            throw e;
        }

        return stream;
    }

    /**
     * Opens a raw resource.
     * <p/>
     * @param inResourceName Specifies the name of the asset to open.
     * @param inContext Specifies the platform context.
     * @return The opened asset input stream, or null when the resource does not exist.
     */
    public InputStream openRawResource(String inResourceName, Context inContext) {

        // Search for the resource with the platform context.
        Resources resources = inContext.getResources();

        // Obtain the id to use when opening the resource.
        int resId = getRawResourceId(inResourceName, resources, inContext.getPackageName());

        // Open the resource.
        InputStream stream = null;

        // getIdentifier returns 0 for an unknown name, so a missing resource yields null here
        // instead of an exception.
        if (resId != 0) {

            try {
                stream = resources.openRawResource(resId);
            } catch (Resources.NotFoundException e) {
                OffersLog.e("Offers", "Failed to access theme asset - Is the theme setup correctly?");
                // A NotFoundException raised for an id that was found is logged and passed on
                // unchanged.
                throw e;
            }
        }

        return stream;
    }

    /**
     * Creates a <code>HashMap</code> with the contents of an XML file.
     * <p/>
     * @param inAssetName Specifies the name of the asset to parse.
     * @param inContext Specifies the platform context.
     * @param inSubdir Specifies a subdirectory inside the theme directory.
     * e.g. 'xml' for a subdirectory usually named 'xml'.
     */
    public HashMap<String, Object> hashMapWithContentsOfXMLFile(String inAssetName, Context inContext,
                                                                String inSubdir) {

        // Argument validation.
        if (inAssetName == null || inAssetName.isEmpty()) {
            throw new IllegalArgumentException("Invalid assetName specified");
        }

        if (inContext == null) {
            throw new IllegalArgumentException("Invalid context specified");
        }

        // The map to populate.
        HashMap<String, Object> map = new HashMap<>(10);

        // Open and parse the document.
        try {
            // Open the specified asset for parse.
            InputStream is = openAsset(inAssetName, inContext, inSubdir);

            // Create, setup and offer the stream a pull parser.
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // Namespace awareness means getName() returns local names, so a prefixed tag is still
            // matched as 'key' or as a type name.
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            // The reader uses the platform default charset, and neither it nor the stream is ever
            // closed here.
            xpp.setInput(new InputStreamReader(is));

            // Create an object to hold the key name.
            String keyName = null;

            // Create an object to hold the type of object we are pairing up with the key.
            String objType = null;

            // Flag set to true when we are in a 'key' tag.
            boolean inKey = false;

            // Get the first event type.
            int eventType = xpp.getEventType();

            // Parse the document while processing its nodes (key and values).
            OffersLog.d("Theme", "Begin parsing document: " + inAssetName, false);

            while (eventType != XmlPullParser.END_DOCUMENT) {

                if (eventType == XmlPullParser.START_DOCUMENT) {
                    OffersLog.d("Theme", "Start document", false);
                } else if(eventType == XmlPullParser.START_TAG) {

                    // Each START_TAG resets inKey, so the next TEXT event is read either as a key
                    // name or as a value of the most recently opened non-key tag type.
                    if (xpp.getName().equals("key")) {
                        inKey = true;
                    } else {
                        // The root and container tags also pass through here, so objType takes
                        // their names until a typed value tag opens.
                        inKey = false;

                        // Track the type of object attached to this key.
                        objType = xpp.getName();
                    }

                    OffersLog.d("Theme", "Start tag: " + xpp.getName(), false);
                } else if (eventType == XmlPullParser.END_TAG) {
                    OffersLog.d("Theme", "End tag: " + xpp.getName(), false);
                } else if (eventType == XmlPullParser.TEXT && xpp.isWhitespace()) {
                    // Whitespace between tags carries no data and is skipped.
                } else if (eventType == XmlPullParser.TEXT) {

                    // Whitespace between tags is also delivered as TEXT and is skipped by the
                    // branch above, so only text with content reaches here.
                    if (inKey) {

                        // We're in a 'key' tag, so keep track of the key name.
                        keyName = xpp.getText();
                    } else {

                        // Process the value.

                        // Create an object for the data.
                        Object o;

                        // Check the tag that we're currently under to find the object type.
                        if (objType.equals("string")) {
                            // A repeated key name overwrites the earlier entry in the map. A value
                            // with no preceding key is stored under the null key.
                            o = xpp.getText();
                        } else if (objType.equals("integer")) {
                            // Integer.valueOf throws NumberFormatException on non-numeric text.
                            // That exception ends up as the IllegalStateException below.
                            o = Integer.valueOf(xpp.getText());
                        } else if (objType.equals("float")){
                            o = Float.valueOf(xpp.getText());
                        } else if (objType.equals("boolean")){
                            // Boolean.valueOf gives false for any text other than a
                            // case-insensitive "true", so bad boolean values go unreported.
                            o = Boolean.valueOf(xpp.getText());
                        } else {
                            throw new IllegalStateException("Invalid type found when parsing document - "
                                    + objType);
                        }

                        OffersLog.d("Theme", "Parsed key '" + keyName + "' and object '" + o.toString() +
                                "' (type = " + objType +")", false);

                        // Add to the map.
                        map.put(keyName, o);

                        // Reset the key to null.
                        keyName = null;
                    }
                } else {
                    OffersLog.e("Theme", "Unknown type");
                }

                eventType = xpp.next();
            }

            OffersLog.d("Theme", "Finished parsing document", false);

        } catch (Throwable t) {
            // Every failure, including a missing asset, a parser error or a bad value type, is
            // turned into an unchecked IllegalStateException.
            OffersLog.e("Offers", "Failed to access theme asset - Is the theme setup correctly?");

            if (t.getLocalizedMessage() != null) {
                // Only the message and the cause of t are kept. t itself is not attached, so the
                // stack trace of the original failure is lost.
                throw new IllegalStateException(t.getLocalizedMessage(), t.getCause());
            }

            throw new IllegalStateException(t.getCause());
        }

        return map;
    }

    /**
     * Obtains the id for a raw resource.
     * @param inAssetName Specifies the name of the asset in the resources directory.
     * @param inResources The platform <code>Resources</code> object to use when searching for the resource.
     * @return The id of the resource.
     */
    int getRawResourceId(String inAssetName, Resources inResources, String inPackageName) {

        // The name is joined with an underscore, as in 'themeName_asset', since a resource name
        // holds no path separator. The result is looked up in the raw resource type of the given
        // package.
        return inResources.getIdentifier(

                themeName + "_" + inAssetName,
                "raw",
                inPackageName);
    }

    /**
     * Initialise the <code>Theme</code>.
     */
    void initialise()
    {
        // Intentionally blank - Subclasses implement.
    }

    /**
     * Predicate to determine if this <code>Theme</code> has a specific capability (as defined as a string).
     * <p/>
     * @param inCapName Name of the capability.
     * @return <code>true</code> when support for the capability exists.
     */
    public boolean hasCapability(String inCapName) {
        // Nothing in this class ever adds to the list, so this returns false unless capabilities
        // are added through initialise().
        return capabilities.contains(inCapName);
    }

    /**
     * Returns the name of the theme.
     * <p/>
     * @return The name of the theme.
     */
    public String name() {
        return themeName;
    }
}
