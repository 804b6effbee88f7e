package com.obtaren.statistics.objects;

/** The volumes chosen for a chart (type code 1). */
public class StatisticsVolume extends StatisticsObject {

	public StatisticsVolume() {
		// 1 indexes Constants.ST_TITLE and ST_ALL; ChartFilter's volume default uses the same
		// index.
		super(1);
	}
}
