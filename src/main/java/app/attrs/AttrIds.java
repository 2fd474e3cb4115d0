/*
 * Holds a shared static array of integer attribute ids for styleable lookups.
 */
package app.attrs;

public final class AttrIds
{
	/**
	 * Styleable attribute ids.
	 */
	public static final int attrs[] =
	{
		16842948,
		16842987,
		16842993,
		2130903416,
		2130903417,
		2130903418,
		2130903419,
		2130903420,
		2130903547,
		2130903803,
		2130903851,
		2130903862
	};
}
