package com.elvaza;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Launcher activity: creates both helpers and asks, for the tone type it was started with (string
 * extra "toneType", setRingtone when absent), for the first access the app lacks. The helpers'
 * requests come back here, and once one is granted the next missing one is asked for.
 */
public class MainActivity extends Activity {

    private UserPermisionsHelper userPermisionsHelper;
    private UserWriteSettingsHelper userWriteSettingsHelper;
    private String toneType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userPermisionsHelper=new UserPermisionsHelper(this);
        userWriteSettingsHelper=new UserWriteSettingsHelper(this);
        toneType=getIntent().getStringExtra("toneType");
        if(toneType==null){
            toneType=StatStrings.setRingtone;
        }
        RequestNextMissingPermission();
    }

    // Order: modify system settings, storage, then contacts for the contact-ringtone types only.
    private void RequestNextMissingPermission(){
        boolean contactRingtone=toneType.equals(StatStrings.OnEditToneClickListener)||toneType.equals(StatStrings.setContactRingtone);

        if(!userWriteSettingsHelper.doesAppHasWritePermissions()){
            userWriteSettingsHelper.ShowExplenationDialogForRequest(toneType);
        }else if(!userPermisionsHelper.CheckIfUserPermmisionGranted(UserPermisionsHelper.sPERMISSIONS_WRITE_EXTERNAL_STORAGE_CONST)){
            userPermisionsHelper.RequestUserPermission(UserPermisionsHelper.sPERMISSIONS_WRITE_EXTERNAL_STORAGE_CONST,toneType);
        }else if(contactRingtone&&!userPermisionsHelper.CheckIfUserPermmisionGranted(UserPermisionsHelper.sPERMISSIONS_READ_CONTACTS_REQUEST_CONST)){
            userPermisionsHelper.RequestUserPermission(UserPermisionsHelper.sPERMISSIONS_READ_CONTACTS_REQUEST_CONST,toneType);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==UserWriteSettingsHelper.sWRITE_SETTINGS_PERMISSION_REQUEST_CODE){
            userWriteSettingsHelper.setWriteSettingsCurrentState();
            if(userWriteSettingsHelper.doesAppHasWritePermissions()){
                RequestNextMissingPermission();
            }
        }else if(userPermisionsHelper.CheckIfUserPermmisionGranted(requestCode)){
            // Back from this app's details screen, opened under the permission's own code.
            RequestNextMissingPermission();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(userPermisionsHelper.CheckIfUserPermmisionGranted(requestCode)){
            RequestNextMissingPermission();
        }
    }
}
