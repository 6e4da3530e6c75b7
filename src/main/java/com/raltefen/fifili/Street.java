package com.raltefen.fifili;

/* A simple class used to model street attributes for use in comparision.
 * Populated from XML file
 */

public class Street {
	
	public String name;
	public String ward;
	public String lap;
	public String grid;
	
	/**
	 * Static, so one Street slot is shared across the process; the SAX handler never assigns it.
	 */
	public static Street sharedStreet;
}
