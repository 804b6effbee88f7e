package com.obtaren.statistics.objects;

/** The domains chosen for a chart (type code 12). */
public class StatisticsDomain extends StatisticsObject {

	public StatisticsDomain() {
		// 12 indexes Constants.ST_TITLE and ST_ALL; ChartFilter's domain default uses the same
		// index.
		super(12);
	}
}
