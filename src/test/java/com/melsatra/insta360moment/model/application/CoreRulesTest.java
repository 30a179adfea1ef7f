package com.melsatra.insta360moment.model.application;

import android.app.Activity;

import com.melsatra.insta360moment.ui.main.CameraInsertedActivity;
import com.melsatra.insta360moment.util.SystemUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules of the shared start-up classes that jobs rest on: event ids (0 means "none" to
 * callers), the live-activity count the camera plug-in screen relies on, and the date, time and
 * size rules of the gallery and player.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    @Test
    public void eventIdsStartAtOneAndNeverRepeat() {
        AirApplication app = AirApplication.getInstance();
        // start-up work may already have taken some ids; none is 0 or negative
        int first = app.getEventId();
        assertTrue(first >= 1);
        assertEquals(first + 1, app.getEventId());
    }

    /**
     * CameraInsertedActivity asks whether the app already runs while it runs itself: only
     * another live activity counts.
     */
    @Test
    public void activityRunningExcludesTheCaller() {
        AirApplication app = AirApplication.getInstance();
        ActivityController<Activity> other = Robolectric.buildActivity(Activity.class).create();
        ActivityController<CameraInsertedActivity> caller = Robolectric.buildActivity(CameraInsertedActivity.class);
        caller.create();
        assertTrue(app.isActivityRunning());
        other.destroy();
        assertEquals(1, app.getLaunchedActivityCount());
        assertFalse(app.isActivityRunning());
    }

    @Test
    public void captureTimeIsReadFromTheFileName() {
        long time = SystemUtils.getTimeFromName("IMG_20170812_153012_00_001.insp");
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        assertEquals(2017, c.get(Calendar.YEAR));
        assertEquals(Calendar.AUGUST, c.get(Calendar.MONTH));
        assertEquals(15, c.get(Calendar.HOUR_OF_DAY));
        assertEquals(12, c.get(Calendar.SECOND));
        assertTrue(SystemUtils.getTimeFromName("IMG_20171340_990000.insp") <= 0);
        assertTrue(SystemUtils.getTimeFromName("pano.jpg") <= 0);
    }

    @Test
    public void timesAndSizesAreFormatted() {
        assertEquals("01:05", SystemUtils.getFormattedTime(65));
        assertEquals("1:01:01", SystemUtils.getFormattedTime(3661));
        assertEquals("0:00:12/1:00:00", SystemUtils.getFormattedTime(12, 3600));
        assertEquals(1.5f, SystemUtils.convertStorageUnit(1536L * 1024 * 1024, SystemUtils.StorageUnit.GB), 1e-6);
        assertEquals("1.5 MB", SystemUtils.formatFileSize(1536L * 1024));
        assertEquals("512 B", SystemUtils.formatFileSize(512));
    }

    @Test
    public void sameDayComparesTheCalendarDay() {
        Calendar lateYesterday = SystemUtils.yesterday();
        lateYesterday.set(Calendar.HOUR_OF_DAY, 23);
        lateYesterday.set(Calendar.MINUTE, 59);
        assertTrue(SystemUtils.isSameDay(lateYesterday, SystemUtils.yesterday()));
        assertFalse(SystemUtils.isSameDay(lateYesterday, SystemUtils.today()));
    }
}
