/*
 * Builds a StreetSearch from SAX events. A "document" start creates the result and the text
 * buffer, and each "street" start creates a Street. When a name, ward, lap or grid element ends,
 * its text is copied into the current street, and a "street" end appends that street to the list.
 * getStreetSearch is read after parsing and returns null if no document element was seen.
 */
package com.raltefen.fifili;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

// The XML Handler class, this loads event by event

class StreetSearchHandler extends DefaultHandler {
	
	private StreetSearch streetsearch;
	private Street currentStreet;
	/**
	 * Collects element text across characters calls, which may split one text run into several
	 * pieces.
	 */
	private StringBuilder builder;
	
	public StreetSearch getStreetSearch() {
		return streetsearch;
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// Append characters as they come
		builder.append(ch, start, length);
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		
		// Store the element's text in the current street
		if (localName.equalsIgnoreCase("street")) {
			// Streets are added when they close, after their child fields have been set.
			streetsearch.street.add(currentStreet);
		}
		else if (localName.equalsIgnoreCase("name")) {
			currentStreet.name = builder.toString().trim();
		}
		else if (localName.equalsIgnoreCase("ward")) {
			currentStreet.ward = builder.toString().trim();
		}
		else if (localName.equalsIgnoreCase("lap")) {
			currentStreet.lap = builder.toString().trim();
		}
		else if (localName.equalsIgnoreCase("grid")) {
			currentStreet.grid = builder.toString().trim();
		}
		
		// Cleared after every end tag, so each leaf sees only its own text and whitespace between
		// tags is discarded.
		builder.setLength(0);	
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		
		// See if we need to start a new document or street
		if (localName.equalsIgnoreCase("document")) {
			// The buffer is created here, so text handling depends on a document element coming
			// first.
			builder = new StringBuilder();
			streetsearch = new StreetSearch();
			streetsearch.title = ("Street List");
			streetsearch.street = new ArrayList<Street>();
		}
		else if (localName.equalsIgnoreCase("street")) {
			currentStreet = new Street();
		}
	}
}
