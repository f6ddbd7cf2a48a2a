/*
 * Sort modes come in pairs: descending is even and ascending is one higher. The ids serve as
 * quick-action ids and saved preferences. A lock string constant is also defined.
 */
package net.soldavio.apprec;

public interface AppRecConst {
	public static final int SORT_MODE_INSTALLDATE_ASC  = 1;
	public static final int SORT_MODE_INSTALLDATE_DESC = 0;
	public static final int SORT_MODE_UPDATEDATE_ASC   = 3;
	public static final int SORT_MODE_UPDATEDATE_DESC  = 2;
	public static final int SORT_MODE_DELETEDATE_ASC   = 5;
	public static final int SORT_MODE_DELETEDATE_DESC  = 4;
	public static final int SORT_MODE_NAME_ASC         = 7;
	public static final int SORT_MODE_NAME_DESC        = 6;
	public static final String LOCKOBJECT = "LOCK";
}
