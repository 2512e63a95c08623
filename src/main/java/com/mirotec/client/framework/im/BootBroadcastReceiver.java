/*
 * Restarts the IM service after the device finishes booting, but only for a user who appears
 * logged in and has a password set. onReceive checks the broadcast action, then hasUserLoggedIn,
 * then isPasswordSet. When both checks pass, selectFirstAccount runs before
 * IMManager.startService, so any missing action target is filled in before the service starts.
 */
package com.mirotec.client.framework.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.database.FamilyDatabase;
import com.mirotec.client.framework.im.immanager.IMManager;
import com.mirotec.client.ui.util.Logger;

import java.util.ArrayList;

public class BootBroadcastReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Logger.getInstance().info("Boot this system , BootBroadcastReceiver onReceive()");
        if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED"))
        {
            // The && short-circuits, so the password preference is read only when a verify value
            // exists.
            if (hasUserLoggedIn(context) && isPasswordSet(context))
            {
                selectFirstAccount(context);
                IMManager.startService(context, false);
            }
            else
            {
                Logger.getInstance().info("BootBroadcastReceiver onReceive(), Do thing!");
            }
        }

    }

    private void selectFirstAccount(Context context)
    {
        FamilyDatabase db = new FamilyDatabase(context);

        int actionven = EdugateApplication.getActionTargetValue();
        // A value of 0 counts as no target yet; if the child id list is null or empty, it stays 0
        // and the service still starts.
        if (actionven == 0)
        {
            ArrayList<Integer> ids = db.loadChildIds(null);
            if (ids == null || ids.isEmpty())
            {
                return;
            }
            EdugateApplication.setActionTargetValue(context, ids.get(0));
        }
    }

    private boolean isPasswordSet(Context context)
    {
        SharedPreferences sp = context.getSharedPreferences("init_password", Context.MODE_PRIVATE);
        // The default is true, so a missing "password_set" key counts as set.
        return sp.getBoolean("password_set", true);
    }

    private boolean hasUserLoggedIn(Context context)
    {
        String verify = EdugateApplication.getVerify(context);
        // Both null and "" mean not logged in.
        return verify != null && !verify.isEmpty();
    }
}
