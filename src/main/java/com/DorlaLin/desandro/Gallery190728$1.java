package com.DorlaLin.desandro;

import android.Manifest;
import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

final class Gallery190728$1 implements DialogInterface.OnClickListener
{
    final Gallery190728 owner;

    Gallery190728$1(Gallery190728 gallery)
    {
        owner = gallery;
    }

    public final void onClick(final DialogInterface dialogInterface, final int n)
    {
        switch (n)
        {
        default:
            return;
        // -1 is the positive button. Any other button only closes the dialog.
        case -1:
            // user acknowledged the explanation
            // show the request dialog again
            ActivityCompat.requestPermissions(owner,
                                                new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                                owner.permissionRequestCode);
        }
    }
}
