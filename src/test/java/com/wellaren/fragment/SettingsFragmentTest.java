/*
 * Robolectric tests of the settings screen. They check which entries are removed when metadata
 * links are blank or no Forum module exists, what clicking the links, feedback and About starts,
 * and how switches enable or disable the entries that depend on them. open() builds the main
 * activity, opens the seeded settings module, runs pending work and clears activities already
 * started, so each later getNextStartedActivity returns only what the test's own click started.
 */
package com.wellaren.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;

import androidx.preference.Preference;

import com.las.ratitas.fans.R;
import com.wellaren.activity.AboutActivity;
import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.Module;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    /**
     * Robolectric gives each test a new application, so the metadata and database edits below stay
     * within their own test.
     */
    private final ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();

    private SettingsFragment open() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Module settings = app.database.getModulesByGuid("settings").get(0);
        activity.openModule(settings.getType(), settings.getModuleId(), settings.getGuid(), true, false);
        // Runs the module's fragment transaction before the fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearNextStartedActivities();
        return (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_content_frame);
    }

    @Test
    public void blankLinksAndNoForumModuleRemoveTheirEntries() {
        app.metadata.MetadataSetting.HelpLink = "";
        app.metadata.MetadataSetting.PrivacyPolicyUrl = " ";
        app.metadata.MetadataSetting.FeedbackEmail = null;
        app.database.getWritableDatabase().delete("modules", "Type = ?", new String[]{"Forum"});

        SettingsFragment fragment = open();

        assertNull(fragment.findPreference("SETTINGS_HELP"));
        assertNull(fragment.findPreference("SETTINGS_PRIVACY_POLICY"));
        assertNull(fragment.findPreference("SETTINGS_FEEDBACK"));
        assertNull(fragment.findPreference("SETTINGS_FORUMS"));
        assertNotNull(fragment.findPreference("SETTINGS_ABOUT"));
    }

    @Test
    public void linksOpenAndFeedbackOpensAnEmailChooser() {
        SettingsFragment fragment = open();
        assertNotNull(fragment.findPreference("SETTINGS_FORUMS"));

        // The expected addresses come from the default metadata, which this test leaves unchanged.
        fragment.helpPreference.performClick();
        assertEquals("https://example.com/help", shadowOf(app).getNextStartedActivity().getDataString());
        fragment.privacyPolicyPreference.performClick();
        assertEquals("https://example.com/privacy", shadowOf(app).getNextStartedActivity().getDataString());

        fragment.feedbackPreference.performClick();
        Intent chooser = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("feedback@example.com", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The email body carries an environment section marked by this heading.
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("-------- Environment --------"));
    }

    @Test
    public void switchesEnableTheirEntriesAndOtherEntriesAct() {
        SettingsFragment fragment = open();
        // The interval entry depends on the auto-update switch and is enabled while that switch is
        // on.
        Preference interval = fragment.findPreference("SETTINGS_UPDATES_UPDATEINTERVALV3");
        assertTrue(interval.isEnabled());
        fragment.findPreference("SETTINGS_UPDATES_AUTOV3").performClick();
        assertFalse(interval.isEnabled());
        assertFalse(app.settings.isAutoUpdateEnabled());

        // the ringtone entry opens the system picker and keeps its choice
        fragment.findPreference("SETTINGS_NOTIFICATIONS_RINGTONEV3").performClick();
        Intent picker = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        Uri chosen = Uri.parse("content://media/internal/audio/media/7");
        // The result is delivered back as if the system picker had returned the chosen URI.
        shadowOf(fragment.getActivity()).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, chosen));
        assertEquals(chosen, app.settings.getRingtone());

        // Turning notifications off disables the three entries that depend on it.
        fragment.findPreference("SETTINGS_NOTIFICATIONS_NOTIFICATIONV3").performClick();
        assertFalse(app.settings.isNotificationEnabled());
        for (String key : new String[]{"SETTINGS_NOTIFICATIONS_RINGTONEV3", "SETTINGS_NOTIFICATIONS_VIBRATEV3", "SETTINGS_NOTIFICATIONS_FLASHLIGHTV3"}) {
            assertFalse(key, fragment.findPreference(key).isEnabled());
        }

        // The entry disables itself once clicked.
        fragment.clearSearchHistoryPreference.performClick();
        assertFalse(fragment.clearSearchHistoryPreference.isEnabled());

        fragment.aboutPreference.performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(fragment.getActivity()).getNextStartedActivity().getComponent().getClassName());
    }
}
