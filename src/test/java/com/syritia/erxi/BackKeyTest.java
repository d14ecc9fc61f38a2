/*
 * Robolectric tests of dialog handling. The first presses back twice on MainActivity: the neutral
 * button closes the exit question and keeps the activity, the positive button finishes it. The
 * second shows that DialogShowManager refuses an unforced dialog while one is shown, lets a forced
 * one replace it, and frees the slot only when the current dialog is dismissed.
 */
package com.syritia.erxi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.syritia.erxi.manager.DialogShowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The back key asks before leaving; DialogShowManager keeps one dialog at a time. */
@RunWith(RobolectricTestRunner.class)
public class BackKeyTest {

    /**
     * Presses back and asserts the newest dialog is showing with the exit question.
     */
    private static AlertDialog pressBack(MainActivity a) {
        a.onBackPressed();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("是否退出程序？", shadowOf(d).getMessage().toString());
        return d;
    }

    @Test
    public void cancelStaysExitLeaves() {
        MainActivity a = TestApp.startMain().get();
        AlertDialog d = pressBack(a);
        d.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Runs work posted to the main looper so dismiss and finish take effect before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(d.isShowing());
        assertFalse(a.isFinishing());

        d = pressBack(a);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void forcedDialogReplacesShownOneUnforcedIsRefused() {
        Activity a = Robolectric.setupActivity(Activity.class);
        DialogShowManager m = new DialogShowManager();
        Dialog first = new Dialog(a), second = new Dialog(a), third = new Dialog(a);
        m.ShowDialog(first);
        // Refused because first is still showing.
        m.ShowDialog(second);
        assertTrue(first.isShowing());
        assertFalse(second.isShowing());

        // Forced, so it closes first and shows in its place.
        m.ShowDialog(third, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(first.isShowing());
        assertTrue(third.isShowing());
        // the replaced dialog's late dismiss does not free the slot
        assertFalse(m.CanShowAlert());

        // Dismissing the dialog now shown frees the slot once the looper runs.
        third.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(m.CanShowAlert());
    }
}
