package com.obtaren.statistics.objects;

import com.obtaren.common.Constants;

/**
 * The objects of one type (volumes, hosts or domains) chosen for a chart. The names are never an
 * empty array: with nothing chosen they hold the "all" entry of the type, Constants.ST_ALL[code].
 */
public abstract class StatisticsObject {

	private final int typeCode;
	private String[] objectsNames;

	/**
	 * @param typeCode the object type, an index of Constants.ST_TITLE and ST_ALL
	 */
	protected StatisticsObject(int typeCode) {
		this.typeCode = typeCode;
		// typeCode must be set first, since resetObject reads it.
		resetObject();
	}

	/** Chooses these names; null or an empty array goes back to the "all" entry. */
	public void setSelectedObjects(String[] names) {
		if (names == null || names.length == 0)
			resetObject();
		else
			objectsNames = names.clone();
	}

	public String[] getObjectsNames() {
		return objectsNames.clone();
	}

	/** The first chosen name. */
	public String getObjectName() {
		// The names are never empty, so index 0 always exists.
		return objectsNames[0];
	}

	/** Goes back to the "all" entry of the type. */
	public void resetObject() {
		objectsNames = new String[] { Constants.ST_ALL[typeCode] };
	}
}
