package COM.velderia.api.client;

import java.text.MessageFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TimeZone;

/**
 * A broker date: year, month (1-12), day, hour, minute, second and millisecond. It is one of
 * four kinds: a date only (is_date_and_time false), a full date and time, a time only (year,
 * month and day all 0) or the zero date (every field 0), which stands for "no date".
 * <p>
 * {@link #getPacked} gives the value as one long that keeps the four kinds apart and sorts like
 * the dates themselves; filters and the wire format carry dates in that form.
 */
public class BrokerDate {

	/**
	 * True when the time fields are part of the value, false for a date only and the zero date.
	 */
	public boolean is_date_and_time;

	private int year, month, day, hour, minute, second, msec;

	// Packed layout, high to low: year 14 bits, month 4, day 5, hour 5, minute 6, second 6,
	// millisecond 10, is_date_and_time 1. All values are positive, so longs sort as dates do.
	private static final int[] SHIFT = { 37, 33, 28, 23, 17, 11, 1 };
	private static final int[] MASK = { 0x3fff, 0xf, 0x1f, 0x1f, 0x3f, 0x3f, 0x3ff };

	// fields are read and written on a Gregorian calendar in UTC, which has no daylight saving
	// gaps; getJavaDate and setJavaDate use the local time zone
	private static final TimeZone UTC = TimeZone.getTimeZone("UTC");
	// format texts per locale: the five output patterns, the error text, then DATE_FORMATS
	private static final String[] KEYS = { "DATE_TIME_MSEC_STRING", "DATE_TIME_STRING",
		"DATE_ONLY_STRING", "TIME_MSEC_ONLY_STRING", "TIME_ONLY_STRING", "ILLEGAL_DATE_FORMAT" };

	/**
	 * Creates the zero date.
	 */
	public BrokerDate() {
	}

	/**
	 * Creates a full date and time from a Java date in the local time zone.
	 */
	public BrokerDate(Date date) {
		this(date, false);
	}

	/**
	 * Creates a date from a Java date in the local time zone.
	 * @param date_only true keeps only the date and drops the time of day
	 */
	public BrokerDate(Date date, boolean date_only) {
		setJavaDate(date);
		if (date_only)
			set(year, month, day, 0, 0, 0, 0, false);
	}

	/**
	 * Parses a date with one of the DATE_FORMATS patterns of the message bundle. A date part of
	 * "00/00/0000" (or "00/00/00") gives a time only, and without a time the zero date.
	 * @exception ParseException the text matches no pattern
	 * @exception IllegalArgumentException a field is out of range
	 */
	public BrokerDate(String st) throws ParseException {
		String[] texts = texts(Locale.getDefault());
		String s = (st == null) ? "" : st.trim();
		int sp = s.indexOf(' ');
		String date_part = (sp < 0) ? s : s.substring(0, sp);
		boolean time_only = date_part.equals("00/00/0000") || date_part.equals("00/00/00");
		if (time_only)
			s = (date_part.length() == 10 ? "01/01/1970" : "01/01/70") + s.substring(date_part.length());
		// the number of year digits decides between the yyyy and the yy patterns
		int slash = s.indexOf('/', s.indexOf('/') + 1), ylen = 0;
		while (slash >= 0 && slash + 1 + ylen < s.length() && Character.isDigit(s.charAt(slash + 1 + ylen)))
			ylen++;
		for (int i = KEYS.length; i < texts.length; i++) {
			String pattern = texts[i];
			if (pattern.indexOf("yyyy") >= 0 ? ylen <= 2 : (pattern.indexOf("yy") >= 0 && ylen > 2))
				continue;
			SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.getDefault());
			f.setCalendar(new GregorianCalendar(UTC));
			f.setLenient(false);
			ParsePosition pos = new ParsePosition(0);
			Date d = f.parse(s, pos);
			if (d == null || pos.getIndex() != s.length())
				continue;
			Calendar c = new GregorianCalendar(UTC);
			c.setTime(d);
			boolean has_time = pattern.indexOf('H') >= 0 || pattern.indexOf('h') >= 0;
			if (time_only)
				set(0, 0, 0, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
					c.get(Calendar.SECOND), c.get(Calendar.MILLISECOND), has_time);
			else
				set(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
					c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND),
					c.get(Calendar.MILLISECOND), has_time);
			return;
		}
		throw new ParseException(MessageFormat.format(texts[5], new Object[] { st }), 0);
	}

	/**
	 * Creates a date only.
	 * @exception IllegalArgumentException a field is out of range
	 */
	public BrokerDate(int year, int month, int day) {
		set(year, month, day, 0, 0, 0, 0, false);
	}

	/**
	 * Creates a date and time; a year, month and day of 0 give a time only, and all fields 0 the
	 * zero date.
	 * @exception IllegalArgumentException a field is out of range
	 */
	public BrokerDate(int year, int month, int day, int hour, int minute, int second, int msec) {
		set(year, month, day, hour, minute, second, msec, true);
	}

	/**
	 * Creates a date from its packed form (see {@link #getPacked}).
	 */
	public BrokerDate(long packed) {
		int[] v = new int[7];
		for (int i = 0; i < 7; i++)
			v[i] = (int) (packed >>> SHIFT[i]) & MASK[i];
		set(v[0], v[1], v[2], v[3], v[4], v[5], v[6], (packed & 1) != 0);
	}

	private void set(int y, int mo, int d, int h, int mi, int s, int ms, boolean with_time) {
		boolean no_date = y == 0 && mo == 0 && d == 0;
		if (!no_date && (y < 1 || y > 9999 || mo < 1 || mo > 12 || d < 1 || d > 31))
			throw new IllegalArgumentException("date " + y + "/" + mo + "/" + d);
		if (h < 0 || h > 23 || mi < 0 || mi > 59 || s < 0 || s > 59 || ms < 0 || ms > 999)
			throw new IllegalArgumentException("time " + h + ":" + mi + ":" + s + "." + ms);
		if (!with_time)
			h = mi = s = ms = 0;
		year = y; month = mo; day = d; hour = h; minute = mi; second = s; msec = ms;
		// a value of all zeros is the zero date, whichever constructor made it
		is_date_and_time = with_time && !(no_date && h == 0 && mi == 0 && s == 0 && ms == 0);
	}

	/**
	 * Returns the date as one long; equal dates give equal longs and later dates larger ones.
	 * The time fields count only while is_date_and_time is set.
	 */
	public long getPacked() {
		boolean t = is_date_and_time;
		int[] v = { year, month, day, t ? hour : 0, t ? minute : 0, t ? second : 0, t ? msec : 0 };
		long packed = 0;
		for (int i = 0; i < 7; i++)
			packed |= (long) (v[i] & MASK[i]) << SHIFT[i];
		return (packed == 0) ? 0 : packed | (t ? 1 : 0);
	}

	/**
	 * Compares two dates: a negative number when this one is earlier, 0 when equal. The zero date
	 * comes first, then times only, then dates; a date only comes before a time on the same day.
	 */
	public int compareTo(BrokerDate other) {
		return Long.compare(getPacked(), other.getPacked());
	}

	public boolean equals(Object obj) {
		return (obj instanceof BrokerDate) && ((BrokerDate) obj).getPacked() == getPacked();
	}

	public int hashCode() {
		return Long.hashCode(getPacked());
	}

	/**
	 * Returns the date as a Java date in the local time zone. A time only falls on 1 January
	 * 1970 and the zero date is the epoch.
	 */
	public Date getJavaDate() {
		long packed = getPacked();
		if (packed == 0)
			return new Date(0);
		return calendar(new GregorianCalendar()).getTime();
	}

	/**
	 * Clears the calendar and sets the fields this date holds.
	 */
	private Calendar calendar(Calendar c) {
		c.clear();
		if (year != 0)
			c.set(year, month - 1, day);
		if (is_date_and_time) {
			c.set(Calendar.HOUR_OF_DAY, hour);
			c.set(Calendar.MINUTE, minute);
			c.set(Calendar.SECOND, second);
			c.set(Calendar.MILLISECOND, msec);
		}
		return c;
	}

	/**
	 * Sets this to the full date and time of a Java date in the local time zone.
	 */
	public void setJavaDate(Date date) {
		Calendar c = new GregorianCalendar();
		c.setTime(date);
		set(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
			c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND),
			c.get(Calendar.MILLISECOND), true);
	}

	public String toString() {
		return toString(Locale.getDefault());
	}

	/**
	 * Formats the date with the patterns of the message bundle for the locale: a date only as
	 * DATE_ONLY_STRING, a time only (and the zero date) as TIME_ONLY_STRING, and milliseconds
	 * only when they are not 0. The text parses back to an equal date.
	 */
	public String toString(Locale locale) {
		if (locale == null)
			locale = Locale.getDefault();
		String[] texts = texts(locale);
		boolean no_date = year == 0;
		int key = !is_date_and_time ? (no_date ? 4 : 2) : (no_date ? 3 : 0) + (msec == 0 ? 1 : 0);
		Calendar c = calendar(new GregorianCalendar(UTC));
		SimpleDateFormat f = new SimpleDateFormat(texts[key], locale);
		f.setCalendar(c);
		return f.format(c.getTime());
	}

	/**
	 * Returns the texts of KEYS followed by the DATE_FORMATS patterns for a locale. Keys the
	 * locale's bundle lacks come from the base bundle.
	 */
	private static String[] texts(Locale locale) {
		ResourceBundle rb = null;
		try {
			rb = locale.equals(Locale.getDefault()) ? BrokerException._rb
				: MessageLoader.getResourceBundle(BrokerException.client_pkg_string,
					BrokerException.client_jar, locale, "WM_HOME");
		} catch (RuntimeException ex) {
			// no loader: the base bundle below
		}
		ResourceBundle base = new BrokerMessages();
		String[] patterns = (String[]) lookup(rb, base, "DATE_FORMATS");
		String[] texts = new String[KEYS.length + patterns.length];
		for (int i = 0; i < KEYS.length; i++)
			texts[i] = (String) lookup(rb, base, KEYS[i]);
		System.arraycopy(patterns, 0, texts, KEYS.length, patterns.length);
		return texts;
	}

	private static Object lookup(ResourceBundle rb, ResourceBundle base, String key) {
		try {
			if (rb != null)
				return rb.getObject(key);
		} catch (RuntimeException ex) {
			// missing key or wrong type: the base text
		}
		return base.getObject(key);
	}
}
