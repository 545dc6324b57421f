/*
 * Robolectric tests that drive MainActivity through its chain of access requests. Each test first
 * sets shadow state (the write-settings app-op, the rationale flag, granted permissions), then
 * launches the activity with an optional tone type. It then clicks dialog buttons or feeds
 * activity and permission results back. Finally it checks which dialog text appeared and which
 * system request or settings screen was started, with which request code.
 */
package com.elvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Aliases for the two runtime permissions whose requests the tests inspect.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String CONTACTS = Manifest.permission.READ_CONTACTS;

    /**
     * A null tone type leaves the extra out, so the activity falls back to setRingtone. setup()
     * runs the lifecycle through resume, so the first request or dialog already exists when this
     * returns.
     */
    private static MainActivity start(String toneType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        if (toneType != null) intent.putExtra("toneType", toneType);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * Models the modify-system-settings access through its app-op for this app's uid and package;
     * denial uses MODE_ERRORED.
     */
    private static void canWrite(boolean allowed) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    /**
     * Sets what shouldShowRequestPermissionRationale answers, which is what separates the
     * explanation-dialog path from the app-settings path.
     */
    private static void rationale(String permission, boolean show) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(permission, show);
    }

    /**
     * Grants on the application shadow, so the grant persists across activities started later in
     * the same test.
     */
    private static void grant(String permission) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
    }

    /**
     * Idling the main looper lets the click's posted work run before the dialog is checked as
     * dismissed.
     */
    private static void click(int button) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    private static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Compares only the first permission of the most recent request, plus its request code.
     */
    private static void assertRequested(MainActivity activity, String permission, int code) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(permission, request.requestedPermissions[0]);
        assertEquals(code, request.requestCode);
    }

    @Test
    public void startAsksWriteSettingsThenStorageOnceSettingsScreenGrants() {
        canWrite(false);
        MainActivity activity = start(null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(StatStrings.permission_required, shadowOf(dialog).getTitle().toString());
        assertEquals(StatStrings.settings_change_allow_permission_ringtone + "\n" + StatStrings.please_tap_settings, message());
        assertNotNull(((ImageView) dialog.findViewById(android.R.id.icon)).getDrawable());

        click(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.intent.getAction());
        assertEquals("package:zoomnova.oldphone", settings.intent.getData().toString());
        assertEquals(UserWriteSettingsHelper.sWRITE_SETTINGS_PERMISSION_REQUEST_CODE, settings.requestCode);
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // The activity is handed RESULT_CANCELED on purpose: onActivityResult re-reads the
        // write-settings state and ignores the result code, so storage is still requested.
        canWrite(true);
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertRequested(activity, STORAGE, UserPermisionsHelper.sPERMISSIONS_WRITE_EXTERNAL_STORAGE_CONST);
    }

    @Test
    public void writeSettingsNotNowOrStillDeniedAsksNothingMore() {
        // Set for a contact-ringtone tone type, so the explanation uses the contact-ringtone
        // wording.
        canWrite(false);
        MainActivity activity = start(StatStrings.setContactRingtone);
        assertEquals(StatStrings.settings_change_allow_permission_contact_ringtone + "\n" + StatStrings.please_tap_settings, message());
        click(DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // With write access still denied, a returning settings result must not move on to storage.
        activity.onActivityResult(UserWriteSettingsHelper.sWRITE_SETTINGS_PERMISSION_REQUEST_CODE, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void grantedStorageLeadsToContactsForContactRingtoneOnly() {
        // Write settings are not denied here, so storage is requested directly with no dialog
        // first.
        MainActivity activity = start(StatStrings.OnEditToneClickListener);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertRequested(activity, STORAGE, UserPermisionsHelper.sPERMISSIONS_WRITE_EXTERNAL_STORAGE_CONST);

        // The handler checks the real grant state rather than grantResults, so a denial asks for
        // nothing new and the last request stays storage.
        activity.onRequestPermissionsResult(UserPermisionsHelper.sPERMISSIONS_WRITE_EXTERNAL_STORAGE_CONST, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertRequested(activity, STORAGE, UserPermisionsHelper.sPERMISSIONS_WRITE_EXTERNAL_STORAGE_CONST);

        grant(STORAGE);
        activity.onRequestPermissionsResult(UserPermisionsHelper.sPERMISSIONS_WRITE_EXTERNAL_STORAGE_CONST, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Contacts follows only because OnEditToneClickListener counts as a contact-ringtone type.
        assertRequested(activity, CONTACTS, UserPermisionsHelper.sPERMISSIONS_READ_CONTACTS_REQUEST_CONST);

        // Storage stays granted from above, and setRingtone never needs contacts, so a fresh
        // launch requests nothing.
        MainActivity ringtone = start(StatStrings.setRingtone);
        assertNull(shadowOf(ringtone).getLastRequestedPermission());
    }

    @Test
    public void rationaleRemembersRefusalAndOkOpensSystemDialog() {
        // With the rationale flag on, the helper records the refusal under a preference key and
        // explains before asking.
        rationale(STORAGE, true);
        MainActivity activity = start(StatStrings.setAlarmTone);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean("SP_KEY_USER_REFUSED_PERMISSION_ONCE_PREFIX2000", false));
        assertEquals(StatStrings.write_external_storage_permission_alarm + "\n" + StatStrings.please_tap_allow, message());
        // No system request is made until the explanation is accepted.
        assertNull(shadowOf(activity).getLastRequestedPermission());

        click(DialogInterface.BUTTON_POSITIVE);
        assertRequested(activity, STORAGE, UserPermisionsHelper.sPERMISSIONS_WRITE_EXTERNAL_STORAGE_CONST);
    }

    @Test
    public void afterDontAskAgainALaterLaunchOffersAppSettings() {
        rationale(STORAGE, true);
        MainActivity first = start(StatStrings.setContactRingtone);
        assertEquals(StatStrings.write_external_storage_permission_contact_ringtone + "\n" + StatStrings.please_tap_allow, message());
        // Dismissing the explanation records the refusal but requests nothing.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(first).getLastRequestedPermission());

        // The rationale flag off, together with the earlier recorded refusal, is the state read as
        // "don't ask again", so the app-settings offer is shown instead.
        rationale(STORAGE, false);
        MainActivity later = start(StatStrings.setContactRingtone);
        assertEquals(StatStrings.permission_denial_of_write_external_storage_message, message());
        click(DialogInterface.BUTTON_POSITIVE);
        assertNull(shadowOf(later).getLastRequestedPermission());
        ShadowActivity.IntentForResult settings = shadowOf(later).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:zoomnova.oldphone", settings.intent.getData().toString());
        // The details screen is opened under the storage permission's own request code. That is
        // why onActivityResult's second branch can recognise the return.
        assertEquals(UserPermisionsHelper.sPERMISSIONS_WRITE_EXTERNAL_STORAGE_CONST, settings.requestCode);

        grant(STORAGE);
        // Storage granted while away, so the return moves straight on to contacts for this
        // contact-ringtone type.
        shadowOf(later).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertRequested(later, CONTACTS, UserPermisionsHelper.sPERMISSIONS_READ_CONTACTS_REQUEST_CONST);
    }

    @Test
    public void unknownToneTypeOrCodeShowsAndRequestsNothing() {
        canWrite(false);
        // An unrecognised tone type yields no write-settings explanation dialog.
        MainActivity activity = start("unknown");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        canWrite(true);
        rationale(STORAGE, true);
        // A second helper on the same activity calls the request method directly, bypassing the
        // activity's ordering.
        UserPermisionsHelper helper = new UserPermisionsHelper(activity);
        helper.RequestUserPermission(UserPermisionsHelper.sPERMISSIONS_WRITE_EXTERNAL_STORAGE_CONST, "unknown");
        // Code 1234 matches no known permission, so it shows nothing and requests nothing, as does
        // the unknown tone type above.
        helper.RequestUserPermission(1234, StatStrings.setRingtone);
        grant(STORAGE);
        // Even with storage granted, an unknown code reports not granted.
        assertFalse(helper.CheckIfUserPermmisionGranted(1234));
        assertTrue(helper.CheckIfUserPermmisionGranted(UserPermisionsHelper.sPERMISSIONS_WRITE_EXTERNAL_STORAGE_CONST));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(activity).getLastRequestedPermission());
        // Each of the two rejected calls leaves exactly one log entry under the helper's tag.
        assertEquals(2, ShadowLog.getLogsForTag("UserPermisionsHelper").size());
    }
}
