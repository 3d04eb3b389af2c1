/*
 * Builds the app's settings screen from an XML resource and hides entries the app metadata doesn't
 * support: blank privacy, help or feedback values, GDPR off or no qualifying consent, and no Forum
 * module. It ties the update interval and the ringtone, vibrate and flashlight options to their
 * parent switches, first from stored settings and then through change listeners. It fills the
 * forum signature choices with device-specific texts. onPreferenceTreeClick matches clicks against
 * the stored preference fields and hands each to a helper. All of this relies on appContext, which
 * onCreatePreferences sets, so it must run first; the ringtone picker's result comes back through
 * onActivityResult.
 */
package com.wellaren.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;

import androidx.annotation.Nullable;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import com.wellaren.activity.AboutActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.context.Settings;
import com.wellaren.data.Module;
import com.wellaren.provider.SearchSuggestionProvider;
import com.las.ratitas.fans.R;
import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;

import app.common.analytics.Analytics;
import lib.core.ads.AdsBannerHelper;
import app.common.util.ErrorLogger;
import lib.privacy.consent.ConsentHelper;
import lib.privacy.consent.ConsentType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SettingsFragment extends PreferenceFragmentCompat {
    /**
     * Set in onCreatePreferences from the activity's application context; every other method reads
     * metadata, settings and analytics through it, so none of them may run before that callback.
     */
    public ApplicationContext appContext;

    /**
     * Kept so onPreferenceTreeClick can match clicks by reference; an entry removed from the tree
     * still holds its object here but can no longer be clicked.
     */
    public Preference aboutPreference;
    public Preference feedbackPreference;
    public PreferenceScreen clearSearchHistoryPreference;
    public Preference helpPreference;
    public Preference privacyPolicyPreference;
    public Preference gdprPreference;

    /**
     * These stay null when the XML has no such keys, which is why they are null-checked before
     * use.
     */
    public ListPreference signatureOptionPreference;
    public EditTextPreference signatureCustomizePreference;
    public PreferenceCategory forumsCategory;

    @Override
    public void onCreatePreferences(@Nullable Bundle savedInstanceState, String rootKey) {
        Activity activity = getActivity();
        // The cast assumes the application object is an ApplicationContext; otherwise a
        // ClassCastException ends screen creation.
        this.appContext = (ApplicationContext)activity.getApplicationContext();
        AdsBannerHelper.init(this.appContext);
        // Preferences must be inflated before any findPreference call below, or every lookup
        // returns null.
        setPreferencesFromResource(R.xml.settings, rootKey);
        this.aboutPreference = findPreference("SETTINGS_ABOUT");
        this.feedbackPreference = findPreference("SETTINGS_FEEDBACK");
        this.privacyPolicyPreference = findPreference("SETTINGS_PRIVACY_POLICY");
        this.gdprPreference = findPreference("SETTINGS_GDPR");
        this.helpPreference = findPreference("SETTINGS_HELP");
        String privacyPolicyUrl = this.appContext.metadata.MetadataSetting.PrivacyPolicyUrl;
        // A blank or whitespace-only URL counts as absent, so the entry is hidden rather than left
        // to open an empty link.
        if (privacyPolicyUrl == null || privacyPolicyUrl.trim().equals("")) {
            PreferenceCategory otherCategory = findPreference("SETTINGS_OTHER");
            otherCategory.removePreference(this.privacyPolicyPreference);
        }
        // The GDPR entry is only shown when GDPR is enabled and a consent decision exists
        boolean isGdprEnabled = this.appContext.metadata.MetadataSetting.IsGDPREnabled;
        if (!isGdprEnabled || !(ConsentHelper.getInstance().getConsentState().getConsent() == ConsentType.PERSONAL_CONSENT
                || ConsentHelper.getInstance().getConsentState().getConsent() == ConsentType.NO_CONSENT
                || ConsentHelper.getInstance().getConsentState().getConsent() == ConsentType.NON_PERSONAL_CONSENT_ONLY)) {
            PreferenceCategory otherCategory = findPreference("SETTINGS_OTHER");
            otherCategory.removePreference(this.gdprPreference);
        }

        String helpLink = this.appContext.metadata.MetadataSetting.HelpLink;
        if (helpLink == null || helpLink.trim().equals("")) {
            PreferenceCategory otherCategory = findPreference("SETTINGS_OTHER");
            otherCategory.removePreference(this.helpPreference);
        }
        String feedbackEmail = this.appContext.metadata.MetadataSetting.FeedbackEmail;
        // The address is the only recipient of the feedback email built in sendFeedbackEmail, so
        // without it the entry is dropped.
        if (feedbackEmail == null || feedbackEmail.trim().equals("")) {
            PreferenceCategory otherCategory = findPreference("SETTINGS_OTHER");
            otherCategory.removePreference(this.feedbackPreference);
        }
        // Hide the forum settings when no forum module is configured
        try {
            // The try covers a null module type and a missing category or root screen; any failure
            // is logged and the forum section simply stays visible.
            this.forumsCategory = findPreference("SETTINGS_FORUMS");
            boolean forumsExist = false;
            // Stops at the first module whose type equals Forum ignoring case, so forum and FORUM
            // both count.
            for (Module module : this.appContext.database.getModules()) {
                if (module.getType().equalsIgnoreCase("Forum")) {
                    forumsExist = true;
                    break;
                }
            }
            if (!forumsExist) {
                PreferenceScreen rootScreen = findPreference("SETTING_ROOT");
                rootScreen.removePreference(this.forumsCategory);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
        helpLink = this.appContext.metadata.MetadataSetting.HelpLink;
        if (helpLink == null || helpLink.trim().equals("")) {
            PreferenceCategory otherCategory = findPreference("SETTINGS_OTHER");
            otherCategory.removePreference(this.helpPreference);
        }
        // Kept for identity matching in onPreferenceTreeClick, where clearing the history disables
        // it.
        this.clearSearchHistoryPreference = findPreference("SETTINGS_CLEARSEARCHHISTORY");
        // The interval is enabled only while auto-update is on: first from the stored setting,
        // then from each toggle through the listener below.
        findPreference("SETTINGS_UPDATES_UPDATEINTERVALV3").setEnabled(this.appContext.settings.isAutoUpdateEnabled());
        findPreference("SETTINGS_UPDATES_AUTOV3").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // newValue is cast to Boolean, so the auto-update key must be a two-state
                // preference; returning true lets the new value be saved.
                findPreference("SETTINGS_UPDATES_UPDATEINTERVALV3").setEnabled((Boolean) newValue);
                return true;
            }

        });
        // The ringtone, vibrate and flashlight entries follow the main notification switch,
        // starting from the stored setting.
        findPreference("SETTINGS_NOTIFICATIONS_RINGTONEV3").setEnabled(this.appContext.settings.isNotificationEnabled());
        findPreference("SETTINGS_NOTIFICATIONS_VIBRATEV3").setEnabled(this.appContext.settings.isNotificationEnabled());
        findPreference("SETTINGS_NOTIFICATIONS_FLASHLIGHTV3").setEnabled(this.appContext.settings.isNotificationEnabled());
        findPreference("SETTINGS_NOTIFICATIONS_NOTIFICATIONV3")
                .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        findPreference("SETTINGS_NOTIFICATIONS_RINGTONEV3").setEnabled((Boolean) newValue);
                        findPreference("SETTINGS_NOTIFICATIONS_VIBRATEV3").setEnabled((Boolean) newValue);
                        findPreference("SETTINGS_NOTIFICATIONS_FLASHLIGHTV3").setEnabled((Boolean) newValue);
                        return true;
                    }
                });
        this.signatureCustomizePreference = findPreference("SETTINGS_FORUMS_SIGNATURE_CUSTOMIZE");
        if (this.signatureCustomizePreference != null) {
            this.signatureCustomizePreference.setDialogTitle(getString(R.string.signature));
        }
        this.signatureOptionPreference = findPreference("SETTINGS_FORUMS_SIGNATURE_OPTION");
        if (this.signatureOptionPreference != null) {
            // Entries go in a fixed order (none, two device-specific texts, then customize) and
            // pair by index with the entry values defined in the XML.
            List<String> signatureOptions = new ArrayList<>();
            signatureOptions.add(getString(R.string.none));
            try {
                // Fills the template with the device model and app name; if the placeholders don't
                // match, String.format throws and the raw template is added instead.
                signatureOptions.add(String.format(getString(R.string.forum_signature_2), Build.MODEL,
                        getString(R.string.app_name)));
            } catch (Exception ex) {
                signatureOptions.add(getString(R.string.forum_signature_2));
                ErrorLogger.log(ex);
            }
            try {
                // Same fallback, with only the model as the format argument.
                signatureOptions.add(String.format(getString(R.string.forum_signature_3), Build.MODEL));
            } catch (Exception ex) {
                signatureOptions.add(getString(R.string.forum_signature_3));
                ErrorLogger.log(ex);
            }
            signatureOptions.add(getString(R.string.customize));
            String[] signatureOptionsArray = new String[signatureOptions.size()];
            signatureOptionsArray = signatureOptions.toArray(signatureOptionsArray);
            this.signatureOptionPreference.setEntries(signatureOptionsArray);
        }
        // Records a view of the settings screen each time the preferences are created.
        this.appContext.analytics.trackScreen(Analytics.ScreenName.Settings);
    }

    /**
     * Builds an environment report as the body of a send intent addressed to the configured
     * feedback email, then lets the user choose an app; it dereferences getActivity, so the
     * fragment must be attached.
     */
    public final void sendFeedbackEmail() {
        PackageManager pm = getActivity().getPackageManager();
        PackageInfo pi;
        try {
            String packageName = getActivity().getPackageName();
            pi = pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package can't be found, placeholder version values still let the report be
            // built.
            pi = new PackageInfo();
            pi.versionName = "unknown";
            pi.versionCode = 69;
        }
        Date now = new Date();
        StringBuilder header = new StringBuilder();
        header.append("\n\n\n-------- Environment --------\n");
        // The pattern gives year.month.day_hour.minute.second_zone, formatted in the device's
        // default locale.
        header.append("Time\t= " + new SimpleDateFormat("yyyy.MM.dd_HH.mm.ss_zzz").format(now) + "\n");
        header.append("Device\t= " + Build.FINGERPRINT + "\n");
        try {
            // MANUFACTURER is read by reflection; any reflection failure is swallowed and the Make
            // line is left out.
            header.append("Make" + "\t=" + Build.class.getField("MANUFACTURER").get(null) + "\n");
        } catch (SecurityException e) {
        } catch (NoSuchFieldException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        }
        header.append("Model\t= " + Build.MODEL + "\n");
        header.append("Product\t= " + Build.PRODUCT + "\n");
        header.append("App\t\t= " + getActivity().getPackageName() + ", version " + pi.versionName + " (build " + pi.versionCode + ")\n");
        header.append("Locale\t= " + getResources().getConfiguration().locale.getDisplayName() + "\n");
        header.append("Res\t\t= " + getResources().getDisplayMetrics().toString() + "\n");
        header.append("Source Version Name: " + appContext.metadata.MetadataApplication.BuildTemplateVersionName).append("\n");
        header.append("-----------------------------\n\n");
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("plain/text");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{this.appContext.metadata.MetadataSetting.FeedbackEmail});
        // The subject joins the app name, the version from the context and the localised feedback
        // word.
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " (" + this.appContext.getAppVersion() + ") " + getString(R.string.feedback));
        intent.putExtra(Intent.EXTRA_TEXT, header.toString());
        // A chooser is always shown, so no default app is used without asking.
        startActivity(Intent.createChooser(intent, getString(R.string.feedback)));
    }

    public final void openHelpLink() {
        // This entry only remains on screen when the link is non-blank, so the link passed here is
        // not empty.
        this.appContext.openLink(this.appContext.metadata.MetadataSetting.HelpLink);
    }

    public final void openPrivacyPolicy() {
        this.appContext.openLink(this.appContext.metadata.MetadataSetting.PrivacyPolicyUrl);
    }

    public final void revokeGdprConsent() {
        // Consent is reset and the entry disabled for the rest of this screen; it reappears only
        // when a later screen creation finds one of the three qualifying consent values.
        ConsentHelper.getInstance().resetConsent();
        gdprPreference.setEnabled(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the ringtone picker's result is handled; a cancelled pick leaves the stored
        // ringtone as it was, and choosing silent yields a null Uri.
        if (requestCode == REQUEST_RINGTONE && resultCode == Activity.RESULT_OK) {
            appContext.settings.setRingtone(data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI));
        }
    }

    /**
     * Request code shared by pickRingtone and onActivityResult to recognise the picker's result.
     */
    public static final int REQUEST_RINGTONE = 1;

    /** The system ringtone picker, on the stored choice (silent, or the default while none is stored). */
    public final void pickRingtone() {
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER)
                .putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION)
                .putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true)
                .putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, appContext.settings.getRingtone());
        startActivityForResult(intent, REQUEST_RINGTONE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Banner ads are set up again after a configuration change such as rotation, this time
        // with the activity rather than the application context.
        AdsBannerHelper.init(getActivity());
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        // Branches compare by reference against the stored fields, except ringtone, which matches
        // on its key; the super call runs after whichever action applies.
        if (preference == this.aboutPreference) {
            startActivityForResult(new Intent(getActivity(), AboutActivity.class), 0);
        } else if (preference == this.feedbackPreference) {
            sendFeedbackEmail();
        } else if (preference == this.helpPreference) {
            openHelpLink();
        } else if (preference == this.gdprPreference) {
            revokeGdprConsent();
        } else if (preference == this.privacyPolicyPreference) {
            openPrivacyPolicy();
        } else if (Settings.KEY_RINGTONE.equals(preference.getKey())) {
            pickRingtone();
        } else if (preference == this.clearSearchHistoryPreference) {
            // The authority is the package name plus .suggestion.provider, for example
            // com.example.app.suggestion.provider, and with SearchSuggestionProvider.MODE it must
            // match the provider's declaration.
            SearchRecentSuggestions suggestions = new SearchRecentSuggestions(getActivity(),
                    this.appContext.getPackageName() + ".suggestion.provider",
                    SearchSuggestionProvider.MODE);
            suggestions.clearHistory();
            // Stays disabled until the screen is built again.
            this.clearSearchHistoryPreference.setEnabled(false);
        }
        return super.onPreferenceTreeClick(preference);
    }

    @Override
    public void onResume() {
        // Adds nothing beyond the superclass behaviour.
        super.onResume();
    }
}
