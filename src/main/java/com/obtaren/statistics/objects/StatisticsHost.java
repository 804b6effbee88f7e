package com.obtaren.statistics.objects;

/** The hosts chosen for a chart (type code 2). */
public class StatisticsHost extends StatisticsObject {

	public StatisticsHost() {
		// 2 indexes Constants.ST_TITLE and ST_ALL; ChartFilter's host default uses the same index.
		super(2);
	}
}
