/*
 * Asks for the storage-write and contact-read runtime permissions and explains a refusal in
 * dialogs. A caller either checks a permission with CheckIfUserPermmisionGranted or starts a
 * request with RequestUserPermission, passing one of two request codes that each map to a single
 * manifest permission. A request takes one of three paths. When Android says a rationale should be
 * shown, the helper records a refusal flag in the default SharedPreferences and shows an
 * explanation whose OK button opens the system prompt. When no rationale is due and no flag is
 * stored, it opens the system prompt directly. When a flag is stored but no rationale is due, it
 * offers the app's settings page instead.
 */
package com.elvaza;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.vungle.warren.R;

public class UserPermisionsHelper {

    /**
     * Request codes are both the keys that choose the permission and the codes handed to
     * requestPermissions and startActivityForResult, so the Activity's result callbacks receive
     * 2000 or 2001.
     */
    public static final int sPERMISSIONS_WRITE_EXTERNAL_STORAGE_CONST =2000;
    public static final int sPERMISSIONS_READ_CONTACTS_REQUEST_CONST =2001;

    private Activity activityInstance;
    /**
     * Sentinel meaning the request code matched neither constant.
     */
    private final String userPermissionNotFound="USER_PERMISSION_NOT_FOUND";
    /**
     * App-wide default preferences, so the refusal flags persist across launches and helper
     * instances.
     */
    SharedPreferences sp;

    /**
     * The full key is this prefix plus the request code, e.g.
     * "SP_KEY_USER_REFUSED_PERMISSION_ONCE_PREFIX2001" for contacts, giving one flag per
     * permission.
     */
    private String SP_KEY_USER_REFUSED_PERMISSION_ONCE_PREFIX="SP_KEY_USER_REFUSED_PERMISSION_ONCE_PREFIX";

    /**
     * The Activity is kept to check permissions, show dialogs and start the settings screen, and
     * it receives the results.
     */
    public UserPermisionsHelper(Activity activity){
        activityInstance=activity;
        sp= PreferenceManager.getDefaultSharedPreferences(activityInstance);
    }

    /**
     * Returns false for an unknown code, after logging a warning, as well as for a permission that
     * is not granted.
     */
    public boolean CheckIfUserPermmisionGranted(int requestCode){
        String permission=userPermissionNotFound;

        //get specific permition from requestCode
        if(requestCode== sPERMISSIONS_WRITE_EXTERNAL_STORAGE_CONST){
            permission=Manifest.permission.WRITE_EXTERNAL_STORAGE;
        }else if(requestCode==sPERMISSIONS_READ_CONTACTS_REQUEST_CONST){
            permission=Manifest.permission.READ_CONTACTS;
        }

        if(permission.equals(userPermissionNotFound)==true){
            Log.w(getClass().getSimpleName(),"this user permison is not defined in userPermission helper");
            return false;
        }

        // Compares against PERMISSION_GRANTED, so any other result counts as not granted.
        int permissionCheck = ContextCompat.checkSelfPermission(activityInstance, permission);

        return (permissionCheck== PackageManager.PERMISSION_GRANTED);
    }

    //toneType selects the dialog message shown when the permission has not been granted
    public void RequestUserPermission(int userPermissionConst,String toneType){

        // Same code-to-permission mapping as the check method. An unknown code logs a warning and
        // shows nothing.
        String permission=userPermissionNotFound;

        //get specific permition from requestCode
        if(userPermissionConst==sPERMISSIONS_WRITE_EXTERNAL_STORAGE_CONST){
            permission=Manifest.permission.WRITE_EXTERNAL_STORAGE;
        }else if(userPermissionConst==sPERMISSIONS_READ_CONTACTS_REQUEST_CONST){
            permission=Manifest.permission.READ_CONTACTS;
        }

        if(permission.equals(userPermissionNotFound)==true){
            Log.w(getClass().getSimpleName(),"this user permison is not defined in userPermission helper");
            return;
        }

        if (ActivityCompat.shouldShowRequestPermissionRationale(activityInstance,permission)) {
            // Provide an additional rationale to the user. This would happen if the user denied the
            // request previously, but didn't check the "Don't ask again" checkbox.
            sp.edit().putBoolean(SP_KEY_USER_REFUSED_PERMISSION_ONCE_PREFIX+Integer.toString(userPermissionConst),true).apply();
            // The flag is written before the dialog, so a later call where Android no longer
            // offers a rationale (the user chose not to be asked again) falls through to the
            // settings dialog.
            ShowBackupDialogIfUserRefused(permission,userPermissionConst,toneType);

        }else {
            // Example: on the first request for code 2000 no rationale is due and the flag is
            // false, so the system prompt opens. After the user refuses with "don't ask again", a
            // later call finds the flag true and no rationale, and shows the settings dialog.
            boolean appAlreadyRequestedThisPermissionInThePast = sp.getBoolean(SP_KEY_USER_REFUSED_PERMISSION_ONCE_PREFIX+Integer.toString(userPermissionConst), false);
            if(appAlreadyRequestedThisPermissionInThePast==false){
                ShowSystemDialogForPermission(permission,userPermissionConst);
            }else{
                // Here the system prompt would no longer appear, so only the app's settings page
                // can grant the permission.
                ShowBackupDialogIfNotShownAgainChoosen(userPermissionConst);
            }
        }

    }

    /**
     * The user's answer arrives in the Activity's onRequestPermissionsResult under requestCode.
     */
    private void ShowSystemDialogForPermission(String permission,int requestCode){
        ActivityCompat.requestPermissions(activityInstance, new String[]{permission}, requestCode);
    }

    /**
     * Shows an explanation before asking again. For storage, toneType picks the message, and an
     * unrecognised toneType returns without any dialog or request. For contacts, toneType is
     * ignored and the contacts message is always used.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void ShowBackupDialogIfUserRefused(final String permission, final int userPermissionConst, String toneType){

        String message="";

        if(userPermissionConst== sPERMISSIONS_WRITE_EXTERNAL_STORAGE_CONST){
            if(toneType.equals(StatStrings.setRingtone)){
                message= StatStrings.write_external_storage_permission_ringtone.replace("{{APP_NAME}}",activityInstance.getString(R.string.app_name));
            } else if (toneType.equals(StatStrings.OnEditToneClickListener)){
                message= StatStrings.write_external_storage_permission_contact_ringtone.replace("{{APP_NAME}}",activityInstance.getString(R.string.app_name));
            }else if (toneType.equals(StatStrings.setContactRingtone)){
                message= StatStrings.write_external_storage_permission_contact_ringtone.replace("{{APP_NAME}}",activityInstance.getString(R.string.app_name));
            } else if (toneType.equals(StatStrings.setNotificationTone)){
                message=StatStrings.write_external_storage_permission_sms_notif.replace("{{APP_NAME}}",activityInstance.getString(R.string.app_name));
            } else if(toneType.equals(StatStrings.setAlarmTone)){
                message=StatStrings.write_external_storage_permission_alarm.replace("{{APP_NAME}}",activityInstance.getString(R.string.app_name));
            }else{
                return;
            }

            // The "tap Allow" hint is added after the tone-specific storage text.
            message+="\n"+StatStrings.please_tap_allow;
        }else if(userPermissionConst== sPERMISSIONS_READ_CONTACTS_REQUEST_CONST){
            message= StatStrings.read_contacts_permission_contact_ringtone.replace("{{APP_NAME}}",activityInstance.getString(R.string.app_name));
            message+="\n"+StatStrings.please_tap_allow;
        }



        // Not Now only dismisses, so nothing more happens until the caller requests again.
        new AlertDialog.Builder(activityInstance, android.R.style.Theme_Material_Light_Dialog_Alert)
                .setTitle(StatStrings.permission_required)
                .setMessage(message)
                .setNegativeButton(StatStrings.not_now,
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(StatStrings.ok_label,
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int which) {
                                // OK reopens the system prompt with the same request code, so the
                                // answer reaches the Activity exactly as for a direct request.
                                ShowSystemDialogForPermission(permission,userPermissionConst);
                                dialog.dismiss();
                            }
                        })
                .setIcon(zoomnova.oldphone.R.drawable.ic_launcher)
                .show();


    }

    /**
     * Used once the system prompt is suppressed. Open Settings launches this app's details page
     * instead of requesting the permission.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void ShowBackupDialogIfNotShownAgainChoosen(final int userPermissionConst){

        String message="";

        if(userPermissionConst== sPERMISSIONS_WRITE_EXTERNAL_STORAGE_CONST){
            message=StatStrings.permission_denial_of_write_external_storage_message.replace("{{APP_NAME}}",activityInstance.getString(R.string.app_name));
        }else if(userPermissionConst== sPERMISSIONS_READ_CONTACTS_REQUEST_CONST){
            message=StatStrings.permission_denial_of_read_contacts_message;
        }

        new AlertDialog.Builder(activityInstance, android.R.style.Theme_Material_Light_Dialog_Alert)
                .setTitle(StatStrings.permission_required)
                .setMessage(message)
                .setNegativeButton(StatStrings.not_now,
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(StatStrings.open_settings,
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int which) {

                                try {
                                    // The page is started for a result with the permission's
                                    // request code, so onActivityResult can recheck the
                                    // permission. Any launch failure is swallowed and the dialog
                                    // is still dismissed.
                                    Intent appSettingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activityInstance.getPackageName()));
                                    appSettingsIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                    activityInstance.startActivityForResult(appSettingsIntent, userPermissionConst);
                                } catch (Exception ignored) {
                                }
                                dialog.dismiss();
                            }
                        })
                .setIcon(zoomnova.oldphone.R.drawable.ic_launcher)
                .show();
    }


}
