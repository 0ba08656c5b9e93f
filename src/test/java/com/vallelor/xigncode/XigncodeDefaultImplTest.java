/*
 * Checks XigncodeDefaultImpl under Robolectric by counting its lines under the xigncode log tag.
 * It covers init once on initialize, tracking of later activities, cleanup after the last one is
 * destroyed, and an alert for a hack report.
 */
package com.vallelor.xigncode;

import android.app.Activity;
import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class XigncodeDefaultImplTest {

    private static long logged(String text) {
        // Only the message prefix is matched, since lines may carry more text after it.
        return ShadowLog.getLogsForTag("xigncode").stream().filter(item -> item.msg.startsWith(text)).count();
    }

    @Test
    public void tracksActivitiesAndCleansUpAfterTheLast() {
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        XigncodeDefaultImpl.initialize(first.get());
        assertEquals(1, logged("try to init xigncode sdk"));
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        // A second activity does not init again. Its resume is the only one tracked, since the
        // first resumed before initialize.
        assertEquals(1, logged("try to init xigncode sdk"));
        assertEquals(1, logged("Tracking Activity Resumed"));

        first.pause();
        assertEquals(1, logged("Tracking Activity Paused"));
        first.stop().destroy();
        // Destroying the first activity while the second lives does not clean up.
        assertEquals(0, logged("try to cleanup xigncode sdk"));
        second.pause().stop().destroy();
        // Cleanup runs once the last tracked activity is destroyed.
        assertEquals(1, logged("try to cleanup xigncode sdk"));
    }

    @Test
    public void aHackReportShowsAnAlert() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XigncodeDefaultImpl impl = new XigncodeDefaultImpl();
        impl.onActivityCreated(activity, null);
        // The code 0x12 shows in the alert title as the eight hex digits 00000012, and the message
        // is the report text.
        impl.OnHackDetected(0x12, "speed hack");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("speed hack", shadowOf(alert).getMessage().toString());
        assertTrue(shadowOf(alert).getTitle().toString().contains("00000012"));
    }
}
