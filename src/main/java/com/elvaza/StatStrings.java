/*
 * Holds the fixed English texts and tone-type keys shared by the permission helpers. The five
 * tone-type keys are passed in as toneType and compared by equals to choose which explanation
 * message a dialog shows. The other constants are dialog titles, messages and button labels that
 * the helpers join together, sometimes with a newline between two of them.
 */
package com.elvaza;

/**
 * Holds only constants and is never instantiated by the shown code.
 */
public class StatStrings {
    /**
     * Tone-type keys that the helpers compare with equals. OnEditToneClickListener and
     * setContactRingtone both select the contact-ringtone texts.
     */
    public static final String setRingtone="setRingtone";
    public static final String OnEditToneClickListener="OnEditToneClickListener";
    public static final String setContactRingtone="setContactRingtone";
    public static final String setNotificationTone="setNotificationTone";
    public static final String setAlarmTone="setAlarmTone";

    /**
     * Shown only after the user has refused a permission and will no longer see the system prompt,
     * so they steer the user to the app's settings page.
     */
    public static final String permission_denial_of_write_external_storage_message="You have denied access to your device storage. Without storage access, we can't find any stored content on your device. Please open settings, tap Permissions and enable Storage permission.";
    public static final String permission_denial_of_read_contacts_message="You denied access to your contacts. Without this, we can't able to tell to which contact to apply the ringtone. Please open settings, tap Permissions and enable Contacts permission.";

    /**
     * Each text is followed by please_tap_settings in the write-settings dialog, one per tone
     * type.
     */
    public static final String settings_change_allow_permission_ringtone="To set a ringtone, we require a permission to modify system settings.";
    public static final String settings_change_allow_permission_contact_ringtone="To set a contact ringtone, we require a permission to modify system settings.";
    public static final String settings_change_allow_permission_sms_notif="To set sms/notification tone, we require a permission to modify system settings.";
    public static final String settings_change_allow_permission_alarm="To set alarm sound, we require a permission to modify system settings";

    /**
     * Each text is followed by a newline and please_tap_allow before the system permission prompt
     * is requested.
     */
    public static final String write_external_storage_permission_ringtone="To set a ringtone, we need one more permission.";
    public static final String write_external_storage_permission_contact_ringtone="To set a contact ringtone, we require one more permission.";
    public static final String read_contacts_permission_contact_ringtone="To set a contact ringtone, we need access to your contacts. We never read and never will read, store or share your contact information in any way.";
    public static final String write_external_storage_permission_sms_notif="To set sms/notification tone, we need one more permission";
    public static final String write_external_storage_permission_alarm="To set alarm sound, we need requires one more permission.";

    /**
     * Title shared by all three permission dialogs.
     */
    public static final String permission_required="Permission Required";
    public static final String please_tap_allow="On the next screen tap “Allow”.";
    public static final String please_tap_settings="Please tap “open settings” bellow and allow “modify system settings” permission.";

    /**
     * Button labels. not_now only dismisses a dialog, while open_settings and ok_label start the
     * next step.
     */
    public static final String not_now="Not Now";
    public static final String open_settings="Open Settings";
    public static final String ok_label="OK";


}
