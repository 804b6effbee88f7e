package com.obtaren.common.XIVStatus;

/**
 * The categories of the storage system's users, by the names the system uses and their display
 * names.
 */
public class UserCategories
{
	public enum Category
	{
		/**
		 * Each systemString must be unique, because getUserCategory returns the first match.
		 */
		STORAGE_ADMIN("storageadmin", "Storage Administrator"), TECH("technician", "Technician"),
		SECURITY_ADMIN("securityadmin", "Security Administrator"), OPS_ADMIN("opsadmin", "Operations Administrator"),
		READ_ONLY("readonly", "Read Only");

		private final String systemString;
		private final String displayName;

		Category(String systemString, String displayName)
		{
			this.systemString = systemString;
			this.displayName = displayName;
		}

		/** @return the category's name on the system */
		public String getSystemString()
		{
			return systemString;
		}

		public String getDisplayName()
		{
			return displayName;
		}
	}

	/**
	 * These hold display names, so they match results of getUserCategory, not the raw system
	 * strings.
	 */
	public static final String USER_TECH = Category.TECH.getDisplayName();
	public static final String USER_SECURITY_ADMIN = Category.SECURITY_ADMIN.getDisplayName();
	public static final String USER_OPS_ADMIN = Category.OPS_ADMIN.getDisplayName();

	/** @return the display name of a category the system names, "" for "none" or an unknown one */
	public static String getUserCategory(String systemString)
	{
		// The comparison is case-sensitive, and a null systemString matches no category and gives
		// "".
		for (Category category : Category.values())
		{
			if (category.getSystemString().equals(systemString))
			{
				return category.getDisplayName();
			}
		}
		return "";
	}
}
