package com.raltefen.fifili;

import android.app.Activity;
import android.util.Log;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

// This 'loader' class parses the street list XML asset with a SAX parser

public class StreetSAXParser {
	
	/**
	 * The activity which requested the load
	 */
	Activity activity;
	
	/**
	 * The XML file to load from
	 */
	String fileName;

	/**
	 * fileName names a bundled asset, opened through the activity's AssetManager.
	 */
	protected StreetSAXParser(String fileName, Activity activity) {
		this.activity = activity;
		this.fileName = fileName;
	}

	public StreetSearch parse() {
		Log.d("NCDebug", "NCDebug: " + fileName);
		
		// Get the XML
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// The handler matches on local names, which only a namespace-aware parser reports.
		factory.setNamespaceAware(true);
		
		try (InputStream in = activity.getAssets().open(fileName)) {
			SAXParser parser = factory.newSAXParser();
			StreetSearchHandler handler = new StreetSearchHandler();
			parser.parse(in, handler);
			// Returns null if the XML had no document element, since the handler only creates its
			// result there.
			return handler.getStreetSearch();
		} catch (Exception e) {
			// Any parse or I/O failure is rethrown unchecked, so the caller fails outright rather
			// than continuing without a list.
			throw new RuntimeException(e);
		}
	}
}
