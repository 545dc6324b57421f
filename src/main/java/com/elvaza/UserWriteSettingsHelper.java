/*
 * Tracks whether the app may modify system settings and walks the user to the system screen that
 * grants it. The answer is cached in a field, filled once by the constructor and refreshed only
 * when setWriteSettingsCurrentState is called again. A caller therefore rechecks after the
 * settings screen returns, whose result carries request code 50000, before reading
 * doesAppHasWritePermissions. ShowExplenationDialogForRequest picks a message by tone type, and
 * its Open Settings button launches the write-settings screen for this package.
 */
package com.elvaza;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.vungle.warren.R;

public class UserWriteSettingsHelper {

    /**
     * Code passed to startActivityForResult, so the Activity can recognise the return from the
     * write-settings screen.
     */
    public static final int sWRITE_SETTINGS_PERMISSION_REQUEST_CODE = 50000;

    /**
     * Cached result that can go stale while the user changes the setting elsewhere.
     */
    private boolean appHasWritePermissions=false;
    private Activity activityInstance;

    public UserWriteSettingsHelper(Activity activity){
        activityInstance=activity;
        // Fills the cache at construction so the getter is valid right away.
        setWriteSettingsCurrentState();
    }

    public boolean doesAppHasWritePermissions(){
        return this.appHasWritePermissions;
    }

    /**
     * Below API 23 (M) Settings.System.canWrite does not exist and no such grant is needed, so the
     * permission counts as held.
     */
    public void setWriteSettingsCurrentState(){
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(activityInstance)) {
                appHasWritePermissions=true;

                Log.i("test_za_write_settings","on activity result ima write settings");
            } else {
                appHasWritePermissions=false;
                Log.i("test_za_write_settings","on activity result nema write settings");
            }
        }else{
            appHasWritePermissions=true;
        }
    }

    /**
     * Opens the system screen for this package's write-settings grant. A failure to launch is only
     * logged.
     */
    private void GoToSettings(){
        try {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.fromParts("package", activityInstance.getPackageName(), null));
            activityInstance.startActivityForResult(intent, sWRITE_SETTINGS_PERMISSION_REQUEST_CODE);


        }catch (Exception ex){
            Log.i("test_za_write_settings","greska kod podizanja intenta "+ex);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void ShowExplenationDialogForRequest(String toneType) {
        String message="";

        if(toneType.equals(StatStrings.setRingtone)){
            message= StatStrings.settings_change_allow_permission_ringtone+"\n"+ StatStrings.please_tap_settings;
        } else if (toneType.equals(StatStrings.OnEditToneClickListener)){
            message= StatStrings.settings_change_allow_permission_contact_ringtone.replace("{{APP_NAME}}",activityInstance.getString(R.string.app_name));
            message+="\n"+ StatStrings.please_tap_settings;
        }else if (toneType.equals(StatStrings.setContactRingtone)){
            message= StatStrings.settings_change_allow_permission_contact_ringtone.replace("{{APP_NAME}}",activityInstance.getString(R.string.app_name));
            message+="\n"+ StatStrings.please_tap_settings;
        } else if (toneType.equals(StatStrings.setNotificationTone)){
            message=StatStrings.settings_change_allow_permission_sms_notif.replace("{{APP_NAME}}",activityInstance.getString(R.string.app_name));
            message+="\n"+ StatStrings.please_tap_settings;
        } else if(toneType.equals(StatStrings.setAlarmTone)){
            message= StatStrings.settings_change_allow_permission_alarm.replace("{{APP_NAME}}",activityInstance.getString(R.string.app_name));
            message+="\n"+ StatStrings.please_tap_settings;
        } else{
            return;
        }

        // Not Now just dismisses. Open Settings starts the settings screen before dismissing, and
        // the cache is not refreshed here.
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
                                GoToSettings();
                                dialog.dismiss();
                            }
                        })
                .setIcon(zoomnova.oldphone.R.drawable.ic_launcher)
                .show();
    }
}
