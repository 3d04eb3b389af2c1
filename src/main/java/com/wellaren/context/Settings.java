/*
 * Reads and writes the user's settings as typed values in the default SharedPreferences, with each
 * getter returning its default while its key is absent. Setters use apply(), which updates the
 * in-memory values at once and writes to disk in the background, so a later read in the same
 * process sees the change. The constructor passes in the dark theme default.
 */
package com.wellaren.context;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.preference.PreferenceManager;

/**
 * The user's settings, in the default SharedPreferences that SettingsFragment's preference
 * screen also writes. A value that is a preference of res/xml/settings.xml is read under that
 * preference's key.
 */
public class Settings {
    /**
     * These keys are shared with the preference screen; renaming one leaves the stored value under
     * the old key, so the default comes back.
     */
    public static final String KEY_AUTO_UPDATE = "SETTINGS_UPDATES_AUTOV3";
    public static final String KEY_UPDATE_INTERVAL = "SETTINGS_UPDATES_UPDATEINTERVALV3";
    public static final String KEY_NOTIFICATION = "SETTINGS_NOTIFICATIONS_NOTIFICATIONV3";
    public static final String KEY_RINGTONE = "SETTINGS_NOTIFICATIONS_RINGTONEV3";
    public static final String KEY_VIBRATE = "SETTINGS_NOTIFICATIONS_VIBRATEV3";
    public static final String KEY_FLASHLIGHT = "SETTINGS_NOTIFICATIONS_FLASHLIGHTV3";
    public static final String KEY_WIFI_ONLY = "SETTINGS_DOWNLOADS_WIFIONLYV3";
    public static final String KEY_MARK_UNREAD_ON_STAR = "SETTINGS_MARK_UNREAD_ON_STARV3";
    public static final String KEY_DARK_THEME = "SETTINGS_THEME_DARK";
    public static final String KEY_PLAYBACK_SPEED = "PLAYBACK_SPEED";
    public static final String KEY_SKIP_SILENCE = "PLAYBACK_SKIP_SILENCE";
    public static final String KEY_DEFAULT_LAYOUT = "DEFAULT_LAYOUT";
    public static final String KEY_SORT_BY = "DOWNLOADS_SORT_BY";
    public static final String KEY_ICON_SHAPE = "ICON_SHAPE";
    public static final String KEY_SINGLE_TAB = "SINGLE_TAB";
    public static final String KEY_CURRENT_MODULE_ID = "CURRENT_MODULE_ID";
    public static final String KEY_FEEDLY_URL = "EXPLORE_FEEDLY_URL";
    public static final String KEY_ITUNES_URL = "EXPLORE_ITUNES_URL";

    private final SharedPreferences prefs;
    private final boolean darkThemeDefault;

    public Settings(Context context, boolean darkThemeDefault) {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.darkThemeDefault = darkThemeDefault;
    }

    public boolean isAutoUpdateEnabled() {
        // Automatic updates stay on until the user turns them off.
        return prefs.getBoolean(KEY_AUTO_UPDATE, true);
    }

    /** Minutes between automatic updates. */
    public int getUpdateInterval() {
        // Stored as a string; a value that is not a whole number makes parseInt throw
        // NumberFormatException.
        return Integer.parseInt(prefs.getString(KEY_UPDATE_INTERVAL, "60"));
    }

    public boolean isNotificationEnabled() {
        return prefs.getBoolean(KEY_NOTIFICATION, true);
    }

    /** The new items notification's sound: the chosen ringtone, null for silent, the default while none is chosen. */
    public Uri getRingtone() {
        String ringtone = prefs.getString(KEY_RINGTONE, null);
        // There are three cases: no key gives the system default notification sound, "" gives null
        // for silent, and any other text is parsed as a Uri.
        return ringtone == null ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION) : ringtone.isEmpty() ? null : Uri.parse(ringtone);
    }

    /** Stores the chosen ringtone, null for silent (stored as ""). */
    public void setRingtone(Uri ringtone) {
        // Silent is stored as "" rather than by removing the key, so getRingtone can tell it apart
        // from never chosen.
        prefs.edit().putString(KEY_RINGTONE, ringtone == null ? "" : ringtone.toString()).apply();
    }

    public boolean isVibrate() {
        return prefs.getBoolean(KEY_VIBRATE, false);
    }

    public boolean isFlashlight() {
        return prefs.getBoolean(KEY_FLASHLIGHT, false);
    }

    public boolean isWifiOnly() {
        return prefs.getBoolean(KEY_WIFI_ONLY, false);
    }

    public boolean isMarkUnreadOnStar() {
        return prefs.getBoolean(KEY_MARK_UNREAD_ON_STAR, false);
    }

    public boolean isDarkTheme() {
        // Until the user sets the theme, the default passed in from the metadata applies.
        return prefs.getBoolean(KEY_DARK_THEME, darkThemeDefault);
    }

    public float getPlaybackSpeed() {
        // 1 means normal speed while none is stored.
        return prefs.getFloat(KEY_PLAYBACK_SPEED, 1F);
    }

    public void setPlaybackSpeed(float speed) {
        prefs.edit().putFloat(KEY_PLAYBACK_SPEED, speed).apply();
    }

    public boolean isSkipSilence() {
        return prefs.getBoolean(KEY_SKIP_SILENCE, false);
    }

    public void setSkipSilence(boolean skipSilence) {
        prefs.edit().putBoolean(KEY_SKIP_SILENCE, skipSilence).apply();
    }

    /** The feed layout of modules that have none of their own (LIST, CARD_LIST, ...). */
    public String getDefaultLayout() {
        return prefs.getString(KEY_DEFAULT_LAYOUT, "LIST");
    }

    public void setDefaultLayout(String layout) {
        prefs.edit().putString(KEY_DEFAULT_LAYOUT, layout).apply();
    }

    /** Local downloads order: 0 name, 1 date, 2 size. */
    public int getSortBy() {
        // 0 when never set, which means ordering by name.
        return prefs.getInt(KEY_SORT_BY, 0);
    }

    public void setSortBy(int sortBy) {
        prefs.edit().putInt(KEY_SORT_BY, sortBy).apply();
    }

    /** Module icons: 0 square, 1 circle. */
    public int getIconShape() {
        return prefs.getInt(KEY_ICON_SHAPE, 0);
    }

    public void setSingleTab(boolean singleTab) {
        prefs.edit().putBoolean(KEY_SINGLE_TAB, singleTab).apply();
    }

    public void setCurrentModuleId(Long moduleId) {
        if (moduleId == null) {
            // A null id removes the key rather than storing a marker value.
            prefs.edit().remove(KEY_CURRENT_MODULE_ID).apply();
        } else {
            prefs.edit().putLong(KEY_CURRENT_MODULE_ID, moduleId).apply();
        }
    }

    /** Base URL of the Feedly search API (Explore). */
    public String getFeedlyUrl() {
        // A stored value wins over this default, which is used only while the key is absent.
        return prefs.getString(KEY_FEEDLY_URL, "https://cloud.feedly.com");
    }

    /** Base URL of the iTunes search API (Explore). */
    public String getITunesUrl() {
        return prefs.getString(KEY_ITUNES_URL, "https://itunes.apple.com");
    }
}
