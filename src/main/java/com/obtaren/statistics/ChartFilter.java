package com.obtaren.statistics;

import com.obtaren.common.Constants;
import com.obtaren.manager.ObjectsHelper;
import com.obtaren.state.XIVState;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.log4j.Logger;

/**
 * The saved choices of a chart: the objects of each type and whether the defaults were applied.
 * By default each type holds its "all" entry.
 */
public class ChartFilter {

	private static final Logger log = Logger.getLogger(ChartFilter.class);

	private boolean filterInitialized = false;
	/**
	 * Each type starts at its "all" entry, Constants.ST_ALL at the type code: 1 volumes, 2 hosts,
	 * 12 domains. These are the codes StatisticsVolume, StatisticsHost and StatisticsDomain use.
	 */
	private final String[] volumeNames = { Constants.ST_ALL[1] };
	private final String[] hostNames = { Constants.ST_ALL[2] };
	private final String[] domainNames = { Constants.ST_ALL[12] };

	public boolean isFilterInitialized() {
		return filterInitialized;
	}

	public void setFilterInitialized(boolean filterInitialized) {
		this.filterInitialized = filterInitialized;
	}

	public String[] getVolumeNames() {
		// The getters return copies, so callers cannot change the stored names.
		return volumeNames.clone();
	}

	public String[] getHostNames() {
		return hostNames.clone();
	}

	public String[] getDomainNames() {
		return domainNames.clone();
	}

	/** The time axis title of a live chart: the current day. */
	public String getTimeTitle() {
		long now = System.currentTimeMillis();
		return getTimeTitleDay(now, now);
	}

	/**
	 * The day, or the first and last days, that a time axis from start to end spans, in the
	 * system's time zone: "12 Dec 2026" or "12 Dec 2026 - 13 Dec 2026".
	 */
	public static String getTimeTitleDay(long start, long end) {
		// SimpleDateFormat keeps state while formatting, so each call makes its own.
		SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
		try {
			// On failure the format keeps the JVM's default time zone, and a title is still
			// returned.
			format.setTimeZone(ObjectsHelper.getJavaTimeZone(XIVState.getCurrentSystem()));
		} catch (Exception e) {
			log.warn("Couldn't set the time title to the system time zone: " + e.getMessage());
		}
		String first = format.format(new Date(start));
		String last = format.format(new Date(end));
		// Equal strings mean one calendar day in that zone. So 08:00 to 17:00 of one day gives a
		// single date.
		return first.equals(last) ? first : first + " - " + last;
	}
}
