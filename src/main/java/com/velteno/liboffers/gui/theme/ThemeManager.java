package com.velteno.liboffers.gui.theme;

import com.velteno.liboffers.utils.OffersLog;

import java.util.ArrayList;

/**
 * The <code>ThemeManager</code> class defines the API for an SDK Offers ThemeManager.
 * The manager is responsible for loading in the theme and initialising it. Only one
 * theme can be active at a time.
 * <p/>
 */
public class ThemeManager {

    /** Stores the shared instance of the singleton class. */
    private static ThemeManager instance = null;

    /** An array of themes that have already been used/loaded. */
    private ArrayList<Theme> themes = new ArrayList<>(2);

    /** The currently active theme. */
    private Theme currentTheme;

    /** Accesses the shared instance of the singleton class. If the class has not already been initialised,
     * ownership of the shared instance is assumed.
     */
    public static ThemeManager getInstance() {
        if (instance == null)
        {
            instance = new ThemeManager();
        }

        return instance;
    }

    /**
     * Release the shared instance.
     */
    public static void releaseInstance() {

        if (instance != null) {
            // Shutdown sets the theme list to null. The old instance must not be used after
            // release, or setTheme will throw NullPointerException.
            instance.shutdown();
            instance = null;
        }
    }

    /**
     * Predicate to determine if the shared instance exists.
     * @return True if the shared instance exists.
     */
    public static boolean hasSharedInstance() {
        return instance != null;
    }

    /**
     * ThemeManager constructor.
     */
    ThemeManager() {

    }

    /**
     * Called when the <code>ThemeManager</code> is required to perform shutdown. Clears the
     * cached themes and the active theme.
     */
    public void shutdown() {

        OffersLog.d("OffersThemeManager", "ThemeManager shutdown", false);

        themes.clear();
        // After shutdown, setTheme on this instance fails on the null list. A new instance is
        // obtained through getInstance().
        themes = null;

        currentTheme = null;
    }

    /**
     * Sets the active theme.
     * <p/>
     * @param themeName Name of the theme to activate.
     * @throws IllegalArgumentException When an invalid themeName arg is passed.
     * @throws IllegalStateException When the theme cannot be created.
     */
    public void setTheme(String themeName) throws IllegalArgumentException, IllegalStateException {

        if (themeName == null || themeName.isEmpty()) {
            throw new IllegalArgumentException("Invalid theme name specified");
        }

        // Check if the specified theme has already been setup and stored in the cache.
        Theme theme = null;

        // Themes are cached by exact, case-sensitive name, so repeat calls reuse the same Theme
        // object instead of building it again.
        for (Theme t : themes) {
            if (t.name().equals(themeName)) {
                theme = t;
                break;
            }
        }

        // If the theme has not already been created, do that now.
        if (theme == null) {
            try  {
                theme = new Theme(themeName);
                themes.add(theme);
            } catch (IllegalArgumentException e) {
                // The name has already been checked above, so the constructor's argument checks
                // cannot fail here. Any exception thrown from Theme.initialise() is not caught and
                // passes through unchanged.
                throw new IllegalStateException("Failed to create theme " + themeName);
            }
        }

        // Setup the theme.
        setActiveTheme(theme);

        // Do any initialisation.
        initialise();
    }

    /**
     * Initialise the <code>ThemeManager</code>.
     */
    void initialise() {

    }

    /**
     * Predicate to determine if the active theme has a specific capability.
     * <p/>
     * @param capName The name of the capability.
     * @return <code>true</code> if the <code>capName</code> capability exists in the theme.
     */
    public boolean activeThemeHasCapability(String capName) {
        // With no active theme, every capability is reported as absent.
        return currentTheme == null ? false : currentTheme.hasCapability(capName);
    }

    /**
     * Sets a specified theme as the active theme.
     * <p/>
     * @param theme Specifies the <code>Theme</code> instance to use.
     */
    void setActiveTheme(Theme theme) {
        currentTheme = theme;
    }

    /**
     * Returns the active theme being used by the <code>ThemeManager</code>.
     * <p/>
     * @return The active <code>Theme</code>.
     */
    public Theme activeTheme() {
        return currentTheme;
    }
}
