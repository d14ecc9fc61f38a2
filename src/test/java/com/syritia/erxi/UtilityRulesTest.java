/*
 * Checks KSystemUtils helpers and ReportPreference directly on the Robolectric application
 * context, without starting an activity. It covers hash results for empty input, the sign of each
 * request id, lower-case MD5 hex for text and files, alpha scaling, clipboard text handling, and
 * preference defaults and writes.
 */
package com.syritia.erxi;

import static org.junit.Assert.*;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;


import com.syritia.erxi.HeadEdit.HeadEditActivity;
import com.syritia.erxi.base.utils.KSystemUtils;
import com.syritia.erxi.base.utils.ReportPreference;
import com.syritia.erxi.camera.CameraActivity;
import com.syritia.erxi.manager.UpgraderManger;
import com.syritia.erxi.module.pay.alipay.AlipayUtils;
import com.syritia.erxi.module.pay.wxpay.WXPayUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** The KSystemUtils and ReportPreference rules the app rests on. */
@RunWith(RobolectricTestRunner.class)
public class UtilityRulesTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void hashGivesZeroForEmptyAndNonNegativeRequestIds() {
        assertEquals(0, KSystemUtils.superFastHash(""));
        assertEquals(0, KSystemUtils.superFastHash(null));
        // Each of the seven listed ids must be zero or above.
        long[] ids = {MainActivity.ID, MainController.ID, CameraActivity.ID, HeadEditActivity.ID,
                UpgraderManger.ID, WXPayUtils.ID, AlipayUtils.ID};
        for (long id : ids) {
            assertTrue(id >= 0);
        }
    }

    @Test
    public void md5DigestsAreLowerCaseHex() throws Exception {
        // The string route and the file route must give the same digest for the same three bytes.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", KSystemUtils.md5Hex("abc"));
        File f = File.createTempFile("md5", ".bin");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write("abc".getBytes());
        }
        assertEquals("900150983cd24fb0d6963f7d28e17f72", KSystemUtils.fileMD5String(f));
        f.delete();
        // a file that cannot be read has no digest
        assertEquals("", KSystemUtils.fileMD5String(f));
    }

    @Test
    public void adjustAlphaScalesOnlyAlpha() {
        // Alpha 0xff times 0.5 is 127.5; the expected 0x80 means it becomes 128. The colour bits
        // pass through untouched.
        assertEquals(0x80ff0000, KSystemUtils.adjustAlpha(0xffff0000, 0.5f));
        assertEquals(0x00123456, KSystemUtils.adjustAlpha(0xff123456, 0f));
    }

    @Test
    public void clipboardRefusesEmptyText() {
        // With nothing set, the result is null. Empty or null text returns false and leaves the
        // clipboard as it was, so the earlier text survives a later empty write. A clip holding
        // only a uri reads as null.
        assertNull(KSystemUtils.getClipBoardText(ctx));
        assertFalse(KSystemUtils.setTextToClipBoard(ctx, ""));
        assertFalse(KSystemUtils.setTextToClipBoard(ctx, null));
        assertNull(KSystemUtils.getClipBoardText(ctx));
        assertTrue(KSystemUtils.setTextToClipBoard(ctx, "邀请码 42"));
        assertFalse(KSystemUtils.setTextToClipBoard(ctx, ""));
        assertEquals("邀请码 42", KSystemUtils.getClipBoardText(ctx));
        ClipboardManager clp = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        clp.setPrimaryClip(ClipData.newRawUri("图", Uri.parse("content://erxi/1")));
        assertNull(KSystemUtils.getClipBoardText(ctx));
    }

    @Test
    public void reportPreferenceDefaultsAndCrashVersionSkip() {
        ReportPreference rp = ReportPreference.getInstanse(ctx);
        SharedPreferences sp = ctx.getSharedPreferences("report_pref", Context.MODE_PRIVATE);
        // Fresh defaults are version "0", an empty IMEI, the behaviour log on, no crash state and
        // a count of zero.
        assertEquals("0", rp.getCrashReportVersion());
        assertEquals("", rp.getIMEI());
        assertTrue(rp.getUsrBehaviorLogSwitchOn());
        assertFalse(rp.getCrashState());
        assertEquals(0, rp.getLastUploadCrashFileCount());
        // "0" equals the default, so it is never written; null is ignored
        rp.putCrashReportVersion("0");
        assertFalse(sp.contains("crash_report_ver"));
        rp.putCrashReportVersion("1.0.1");
        // A null version is ignored, so 1.0.1 stays stored.
        rp.putCrashReportVersion(null);
        assertEquals("1.0.1", rp.getCrashReportVersion());
    }
}
