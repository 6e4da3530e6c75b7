package com.raltefen.fifili;

import java.util.List;

/* Hold all the streets and their attributes in streets.
 * Loaded at start up / Splash screen so available ASAP.
 */
public class StreetSearch {
	
	public String title;
	public List<Street> street;
	
	/**
	 * Set once by the splash screen; null before that or when the XML lacked a document element.
	 */
	public static StreetSearch sharedStreetSearch;
}
