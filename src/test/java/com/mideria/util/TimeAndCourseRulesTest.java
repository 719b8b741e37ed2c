/*
 * Pins the TimeUtils helpers that work on yyyy-MM-dd HH:mm strings, and the short-name rule in
 * CourseNameUtils. The expected values serve as worked examples of each rule, including what
 * unparsable input returns.
 */
package com.mideria.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimeAndCourseRulesTest {

	@Test
	public void sameDayDependsOnTheCalendarDayNotTheGap() {
		// Two times 23 hours 40 minutes apart on one date count as the same day, while 20 minutes
		// across midnight do not.
		assertTrue(TimeUtils.isTheSameDay("2026-12-02 00:10", "2026-12-02 23:50"));
		assertFalse(TimeUtils.isTheSameDay("2026-12-01 23:50", "2026-12-02 00:10"));
		assertTrue(TimeUtils.isTheSameDay("2026-12-02 08:00", "2026-12-02 08:00"));
		// now is formatted with the same pattern the helpers parse, so isToDay sees the current
		// date.
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		assertTrue(TimeUtils.isToDay(now));
		assertFalse(TimeUtils.isToDay("2020-01-01 12:00"));
	}

	@Test
	public void minutesBetweenHoursAndOrder() {
		// getDValue returns the absolute gap in minutes, so swapping the arguments still gives 45.
		assertEquals(45, TimeUtils.getDValue("2026-12-01 10:00", "2026-12-01 10:45"));
		assertEquals(45, TimeUtils.getDValue("2026-12-01 10:45", "2026-12-01 10:00"));
		assertEquals("09:05", TimeUtils.getHHmm("2026-12-01 09:05"));
		// compareTime is true when the first time is equal to or later than the second, and false
		// when it is earlier.
		assertTrue(TimeUtils.compareTime("2026-12-01 10:00", "2026-12-01 10:00"));
		assertTrue(TimeUtils.compareTime("2026-12-02 08:00", "2026-12-01 10:00"));
		assertFalse(TimeUtils.compareTime("2026-12-01 09:59", "2026-12-01 10:00"));
	}

	@Test
	public void theWeekRunsMondayToSundayAndSundayIsDaySeven() throws Exception {
		// 2026-12-02 falls on a Wednesday, so its week runs from Monday 2026-11-30 to Sunday
		// 2026-12-06.
		Date wednesday = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2026-12-02 15:30");
		List<Date> week = TimeUtils.dateToWeek(wednesday);
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		assertEquals(7, week.size());
		assertEquals("2026-11-30", day.format(week.get(0)));
		assertEquals("2026-12-06", day.format(week.get(6)));
		Calendar sunday = Calendar.getInstance();
		// Taking the week of the Sunday itself checks that Sunday stays at index 6 instead of
		// starting a new week.
		sunday.setTime(TimeUtils.dateToWeek(week.get(6)).get(6));
		assertEquals(Calendar.SUNDAY, sunday.get(Calendar.DAY_OF_WEEK));
		// getDayOfWeek numbers the days Monday 1 to Sunday 7, unlike Calendar, where Sunday is 1.
		assertEquals(7, TimeUtils.getDayOfWeek("2026-12-06 10:00"));
		assertEquals(1, TimeUtils.getDayOfWeek("2026-11-30 10:00"));
	}

	@Test
	public void unparsableTimesGiveEmptyOrZeroOrFalse() {
		// Unparsable input never throws: strings come back empty, numbers zero and checks false.
		assertEquals("", TimeUtils.getHHmm("soon"));
		assertEquals("", TimeUtils.parseyyyyMMddHHmm("soon"));
		assertEquals(0, TimeUtils.getDValue("soon", "2026-12-01 10:00"));
		assertEquals(0, TimeUtils.getDayOfWeek("soon"));
		assertFalse(TimeUtils.compareTime("soon", "2026-12-01 10:00"));
		assertFalse(TimeUtils.isTheSameDay("soon", "soon"));
	}

	@Test
	public void shortCourseNameTakesTheFirstSubjectInOrder() {
		// 英语 comes first in the name, yet 数学 is returned, so the order of subjects inside
		// getShortName decides, not their position in the name. null yields an empty string.
		assertEquals("数学", CourseNameUtils.getShortName("英语数学提高班"));
		assertEquals("舞蹈", CourseNameUtils.getShortName("少儿舞蹈"));
		assertEquals("", CourseNameUtils.getShortName(null));
		assertEquals("钢琴", CourseNameUtils.getShortName("钢琴"));
	}
}
