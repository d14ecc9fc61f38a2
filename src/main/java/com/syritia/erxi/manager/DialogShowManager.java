/*
 * Tracks the dialog it last showed. A new dialog is shown only when none is tracked, or, when
 * forced, after the tracked one is dismissed.
 */
package com.syritia.erxi.manager;

import android.app.Dialog;
import android.content.DialogInterface;

import com.syritia.erxi.base.utils.ThreadUtils;

public class DialogShowManager implements IManager, DialogInterface.OnDismissListener {
    private Dialog  mCurrentDialog = null;

    @Override
    public void doCreate() {
    }

    @Override
    public void doDestroy() {

    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        // Identity check: after a forced replace, the old dialog's dismiss callback can arrive
        // after the new one is stored, and it must not clear the new one.
        if (mCurrentDialog == dialog) {
            mCurrentDialog = null;
        }
    }

    public boolean CanShowAlert() {
        return (mCurrentDialog == null);
    }

    public void ShowDialog(Dialog dialog) {
        ShowDialog(dialog, false);
    }

    public void ShowDialog(Dialog dialog, boolean force_show) {
        // Must run on the UI thread; a null dialog is ignored.
        ThreadUtils.assertOnUiThread();
        if (dialog != null) {
            if (mCurrentDialog != null) {
                if (force_show) {
                    mCurrentDialog.dismiss();
                } else {
                    return;
                }
            }
            mCurrentDialog = dialog;
            mCurrentDialog.setOnDismissListener(this);
            mCurrentDialog.show();
        }
    }
}
