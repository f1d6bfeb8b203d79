/*
 * Shared numeric and string codes for the reports: time spans in milliseconds, two table rolling
 * strategies, traffic, report, grouping and detail-type codes, month names, and one shared thread
 * pool. Most fields are static finals; the millisecond spans, CDR_MAP_INITIAL_SIZE and months are
 * static but not final, so they can be reassigned at runtime.
 */
package common.constants;

import com.reve.db.util.TableRollingStrategy;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("unused")
final public class ReportConstants {
	/**
	 * 86,400,000 is 24 × 3,600,000. MONITORING_DURATION_STEP and DETAILS_MONITORING_DURATION_STEP
	 * copy these values once, at class initialization, so reassigning the source fields later does
	 * not change them.
	 */
	public static long MILLIS_IN_A_DAY = 86400000;
	public static long MILLIS_IN_A_HOUR = 3600000;
	public static long MONITORING_DURATION_STEP = MILLIS_IN_A_DAY;
	public static long DETAILS_MONITORING_DURATION_STEP = MILLIS_IN_A_HOUR;
	/**
	 * 60000 × 60 × 2 = 7,200,000 ms, which is two hours.
	 */
	public static final int GET_DETAIL_DATA_TIME_RANGE_AT_ONCE = 60000 * 60 * 2;
	public static final TableRollingStrategy tableRollingStrategyDaily = new TableRollingStrategy(2, 1);
	public static final TableRollingStrategy tableRollingStrategyMonthly = new TableRollingStrategy(0, 1);
	public static final int TRAFFIC_TYPE_INCOMING= 1;
	public static final int TRAFFIC_TYPE_OUTGOING = 2;
	public static final int REPORT_TYPE_BUYER = 1;
	public static final int REPORT_TYPE_SUPPLIER = 2;
	public static final int REPORT_TYPE_BOTH = 3;
	public static final String TABLE_ROLLING_STRATEGY_DAILY = "DAILY";
	public static final String TABLE_ROLLING_STRATEGY_MONTHLY= "MONTHLY";
	/**
	 * Core size equals maximum size, so the pool never grows past ten threads and the zero
	 * keep-alive has no effect. Extra tasks wait in a LinkedBlockingQueue created without a
	 * capacity.
	 */
	public static final ExecutorService executor = new ThreadPoolExecutor(10, 10, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
	/**
	 * These report-type codes reuse 1 to 3 from the buyer and supplier codes above, so an int
	 * report type only has meaning alongside the field it was read from.
	 */
	public static final int REPORT_TYPE_CUSTOM = 0;
	public static final int REPORT_TYPE_HOURLY = 1;
	public static final int REPORT_TYPE_DAILY = 2;
	public static final int REPORT_TYPE_MONTHLY = 3;
	public static final int GROUP_BY_COUNTRY = 1;
	public static final int GROUP_BY_DEST_CODE = 2;
	public static final int GROUP_BY_SERVICE = 3;
	public static final int GROUP_BY_TRUNK = 4;
	public static final int GROUP_BY_NUMBERTYPE = 5;
	public static int CDR_MAP_INITIAL_SIZE = 100000;

	/**
	 * Index 0 is January, matching java.util.Calendar's month numbering.
	 */
	public static String[] months = { "January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December" };

	public static final String KEY_SEPARATOR = "-";
	
	public final static int DETAIL_TYPE_ALL = -1;
	public final static int DETAIL_TYPE_FAILED_ONLY = 1;
	public final static int DETAIL_TYPE_SUCCESSFUL_ONLY = 2;
	public final static int DETAIL_TYPE_AUTH_FAILED = 3;
	
	/**
	 * These status codes do not line up with the DETAIL_TYPE codes. FAILED is 2 while
	 * DETAIL_TYPE_FAILED_ONLY is 1, and SUCCESSFUL is 1 while DETAIL_TYPE_SUCCESSFUL_ONLY is 2.
	 */
	public final static int All = -1;
	public final static int SUCCESSFUL = 1;
	public final static int FAILED = 2;
	public final static int AUTH_FAILED = 3;
	public final static String EMPTY_STRING = "";
}
