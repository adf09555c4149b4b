/*
 * Collects process-wide settings and small helpers for the clock code: the product-line switch,
 * fixed per-clock tables, a filter for channel-name characters, and calendar arithmetic on Date
 * and android Time. Encoders combine the calendar helpers, for example Easter plus an offset, or
 * the n-th weekday of a month.
 */
package com.velnovan.ihapp.utilities;

import android.text.format.Time;

import java.util.Calendar;
import java.util.Date;

/**
 * Constants and date helpers shared by the clock code
 */
public class Defines {

	/**
	 * Starts as "pro", so isEasy stays false until set_easy_Pro is given exactly "easy".
	 */
	private static String easy_Pro = "pro";

	/** The chosen product line, "easy" (NFC) or "pro" (Bluetooth). */
	public static void set_easy_Pro(String line) {
		easy_Pro = line;
	}

	public static boolean isEasy() {
		return "easy".equals(easy_Pro);
	}

	/** EEPROM passwords of the NFC clocks, four bytes as hex strings; a clock accepts only its own. */
	public static class nfc_EEPROM_PASSWORDS {
		public static final String[] SC1810 = {"18", "10", "00", "00"};	// IHTERMC0
		public static final String[] SC1813 = {"18", "13", "00", "00"};	// IHASTMC0
		public static final String[] SC1814 = {"18", "14", "00", "00"};	// IHASTMC1
		public static final String[] SC1820 = {"18", "20", "00", "00"};	// IHTERMC2
		public static final String[] SC1824 = {"18", "24", "00", "00"};	// IHASTMC2
	}

	/** Block layout of the Bluetooth clocks: a 2-byte sum follows bytes 2..231 and each later 255-byte block. */
	public static class yearWeek {
		/**
		 * Each address is the previous one plus the 2-byte sum plus 255 data bytes: 232 + 2 + 255
		 * = 489.
		 */
		public static final int[] checksumAddresses = {232, 489, 746, 1003, 1260, 1517};
	}

	/** The clocks' character set for channel names: printable ASCII; 0x7f is no character. */
	public static class dupser {
		public static final String[] channelDescriptorCharMap = new String[256];
		static {
			for (int i = 0; i < 256; i++)
				channelDescriptorCharMap[i] = (i >= 0x20 && i < 0x7f) ? String.valueOf((char) i) : "";
		}

		public static byte getSign(char c) {
			// Characters outside printable ASCII become '?'; running removeUmlaute first turns an
			// umlaut into two letters instead.
			return (byte) ((c >= 0x20 && c < 0x7f) ? c : '?');
		}
	}

	public static String removeUmlaute(String str) {
		return str.replace("ä", "ae").replace("ö", "oe").replace("ü", "ue").replace("Ä", "Ae")
				.replace("Ö", "Oe").replace("Ü", "Ue").replace("ß", "ss");
	}

	/** Easter Sunday of the Gregorian year (anonymous Gregorian algorithm). */
	public static Time easterDate(int year) {
		int a = year % 19, b = year / 100, c = year % 100;
		int h = (19 * a + b - b / 4 - (b - (b + 8) / 25 + 1) / 3 + 15) % 30;
		int l = (32 + 2 * (b % 4) + 2 * (c / 4) - h - c % 4) % 7;
		int m = (a + 11 * h + 22 * l) / 451;
		Time easter = new Time();
		// Time takes months 0-based, hence the -1. For example, a sum h + l - 7m + 114 of 117
		// gives day 117 % 31 + 1 = 25 and month index 117 / 31 - 1 = 2.
		easter.set(0, 0, 0, (h + l - 7 * m + 114) % 31 + 1, (h + l - 7 * m + 114) / 31 - 1, year);
		easter.normalize(true);
		return easter;
	}

	public static Time shiftDate(Time base, int days) {
		Time time = new Time(base);
		// Adding to monthDay and then normalizing carries over month and year ends, so a negative
		// shift can land in the previous year.
		time.monthDay += days;
		time.normalize(true);
		return time;
	}

	/** 1 for 1 January. */
	public static int dayOfYear(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.get(Calendar.DAY_OF_YEAR);
	}

	public static boolean schaltjahr(int year) {
		return year % 4 == 0 && (year % 100 != 0 || year % 400 == 0);
	}

	/** Day of a non-leap year as the day of the same date in a leap year. */
	public static int addLeapYear(int dayOfYear) {
		// Days from the first day after February on move up by one to skip the leap day: 59 stays
		// 59, and 60 becomes 61.
		return dayOfYear >= 60 ? dayOfYear + 1 : dayOfYear;
	}

	public static int weekDayMondayZero(Date date) {
		// Date.getDay is 0 for Sunday; adding 6 and taking mod 7 makes Monday 0 and Sunday 6.
		return (date.getDay() + 6) % 7;
	}

	/** Which occurrence of its weekday the date is in its month, 1 for the first. */
	public static int xterWochentag(Date date) {
		// Day 7 gives 1, and day 8 gives 2.
		return (date.getDate() - 1) / 7 + 1;
	}

	/** The n-th (1-based) weekday (0 = Monday) of a month (1-12) of a year given as since 1900. */
	public static Date xterWochentag(int year, int month, int n, int weekDay) {
		Date date = new Date(year, month - 1, 1);
		// Steps to the first matching weekday, then adds whole weeks. If the 1st falls on weekday
		// 2, asking for weekday 0 with n = 2 gives 1 + 5 + 7 = 13. Date's normalizing moves a day
		// past the month's end into the next month.
		date.setDate(1 + (weekDay - weekDayMondayZero(date) + 7) % 7 + (n - 1) * 7);
		return date;
	}

	public static int lobyte(int value) {
		return value & 0xff;
	}

	public static int hibyte(int value) {
		return (value >> 8) & 0xff;
	}
}
