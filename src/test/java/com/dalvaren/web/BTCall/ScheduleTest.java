/*
 * Tests BTCallSettings.isInScheduledTime against periods written into the preferences for the
 * current moment. Every case goes through period(), which clears the stored preferences and fills
 * slot 3 with an enabled flag, start, end, whole-week flag and one checked weekday. The tests then
 * build periods around the current minute of the day and weekday, read from Calendar.
 */
package com.dalvaren.web.BTCall;

import org.junit.Test;

import java.util.Calendar;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ScheduleTest extends AppTestBase {
	/**
	 * Formats minutes since midnight as HH:MM, for example 605 becomes "10:05".
	 */
	private static String time(int minutes) {
		return String.format("%02d:%02d", minutes / 60, minutes % 60);
	}

	/**
	 * The "_3" suffix selects slot 3, and day is 0 to 6, matching the weekday computed by the
	 * tests.
	 */
	private boolean period(String start, String end, boolean week, int day) {
		prefs().clear().putBoolean("settings_time_enabled_3", true).putString("settings_time_start_3", start)
				.putString("settings_time_end_3", end).putBoolean("settings_time_week_3", week)
				.putBoolean("settings_time_day" + day + "_3", true).commit();
		return BTCallSettings.isInScheduledTime(app);
	}

	@Test
	public void noPeriodSetsNoLimit() {
		assertTrue(BTCallSettings.isInScheduledTime(app));
		// A week flag on slot 1 without its enabled flag still leaves no limit.
		prefs().putBoolean("settings_time_week_1", true).commit();
		assertTrue(BTCallSettings.isInScheduledTime(app));
	}

	@Test
	public void periodBoundsAreInclusive() throws Exception {
		Calendar now = Calendar.getInstance();
		// Near the end of a minute, waits into the next one so the minute read below cannot roll
		// over while the periods are checked.
		if (now.get(Calendar.SECOND) > 55)
			Thread.sleep(6000);
		now = Calendar.getInstance();
		// DAY_OF_WEEK runs from 1 for Sunday to 7, so today is 0 to 6.
		int today = now.get(Calendar.DAY_OF_WEEK) - 1;
		// For example 14:30 gives 870.
		int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		assertTrue(period(time(minute), time(minute), true, today));
		// At midnight there is no earlier minute to end a period on.
		if (minute > 0)
			assertFalse(period("00:00", time(minute - 1), true, today));
		// At 23:59 (minute 1439) there is no later minute to start one.
		if (minute < 24 * 60 - 1)
			assertFalse(period(time(minute + 1), "23:59", true, today));
	}

	@Test
	public void wholeWeekOrToday() {
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
		assertTrue(period("00:00", "23:59", false, today));
		// Without the whole-week flag only the checked day counts; (today + 1) % 7 wraps Saturday
		// (6) to Sunday (0).
		assertFalse(period("00:00", "23:59", false, (today + 1) % 7));
		// With the flag set, the period applies even though today is not the checked day.
		assertTrue(period("00:00", "23:59", true, (today + 1) % 7));
	}
}
