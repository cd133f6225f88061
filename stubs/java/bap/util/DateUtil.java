/* BAP 平台替身(stand-in for the BAP platform): 日期工具. */
package bap.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateUtil {

	private DateUtil() {
	}

	public static String format(Date date, String pattern) {
		return date == null ? "" : new SimpleDateFormat(pattern).format(date);
	}
}
