package com.ralmetro;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A property list (plist XML) read into memory, with its values looked up by dotted key paths such
 * as "Summary.HuntID".
 *
 * A &lt;dict&gt; becomes a HashMap&lt;String,Object&gt;, an &lt;array&gt; an ArrayList,
 * &lt;integer&gt; an Integer, &lt;true/&gt; and &lt;false/&gt; a Boolean, and &lt;string&gt;,
 * &lt;real&gt; and any other element with text only its text as a String (so "51.5" stays as
 * written).
 */
public class XMLPropertyList {

	private Object root;

	/**
	 * Reads the whole plist. The encoding is taken from the XML declaration (UTF-8 without one).
	 * @throws XmlPullParserException if the XML is malformed or not a plist of the elements above
	 */
	public XMLPropertyList(InputStream is) throws XmlPullParserException, IOException {
		XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
		parser.setInput(is, null);

		int event = parser.next();
		while (event != XmlPullParser.START_TAG) {
			if (event == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("No plist element found");
			}
			event = parser.next();
		}
		if ("plist".equals(parser.getName())) {
			// the plist element holds one value, normally the top dict
			event = parser.nextTag();
			if (event == XmlPullParser.START_TAG) {
				root = readValue(parser);
			}
		} else {
			root = readValue(parser);
		}
	}

	/**
	 * Reads the value whose start tag the parser is at, leaving the parser at its end tag.
	 */
	private Object readValue(XmlPullParser parser) throws XmlPullParserException, IOException {
		String name = parser.getName();
		if ("dict".equals(name)) {
			HashMap<String, Object> dict = new HashMap<String, Object>();
			while (parser.nextTag() == XmlPullParser.START_TAG) {
				if (!"key".equals(parser.getName())) {
					throw new XmlPullParserException("Expected <key> in <dict> but found <" + parser.getName() + ">" + at(parser));
				}
				String key = parser.nextText();
				if (parser.nextTag() != XmlPullParser.START_TAG) {
					throw new XmlPullParserException("No value for key \"" + key + "\"" + at(parser));
				}
				dict.put(key, readValue(parser));
			}
			return dict;
		} else if ("array".equals(name)) {
			ArrayList<Object> array = new ArrayList<Object>();
			while (parser.nextTag() == XmlPullParser.START_TAG) {
				array.add(readValue(parser));
			}
			return array;
		} else if ("true".equals(name) || "false".equals(name)) {
			parser.nextTag();
			return Boolean.valueOf("true".equals(name));
		} else if ("integer".equals(name)) {
			String text = parser.nextText().trim();
			try {
				return Integer.valueOf(text);
			} catch (NumberFormatException e) {
				throw new XmlPullParserException("<integer> should be a whole number, but is: " + text + at(parser));
			}
		} else if ("key".equals(name)) {
			throw new XmlPullParserException("<key> outside a <dict>" + at(parser));
		} else {
			// <string>, <real> and the other leaves (<date>, <data>) keep their text
			return parser.nextText();
		}
	}

	private static String at(XmlPullParser parser) {
		return " (line " + parser.getLineNumber() + ")";
	}

	/**
	 * The value at a dotted path of dict keys, e.g. "Summary.HuntID" is the HuntID of the
	 * top-level Summary dict; null when a key on the way is missing or is not a dict.
	 */
	private Object getValue(String path) {
		Object value = root;
		for (String key : path.split("\\.")) {
			if (!(value instanceof HashMap)) {
				return null;
			}
			value = ((HashMap<?, ?>) value).get(key);
		}
		return value;
	}

	/**
	 * The text of a string, real, integer or boolean value, or null if there is none at the path.
	 */
	public String getConfiguration(String path) {
		Object value = getValue(path);
		if (value instanceof String || value instanceof Integer || value instanceof Boolean) {
			return value.toString();
		}
		return null;
	}

	/**
	 * The value of an &lt;integer&gt; (or of a string holding a whole number), or null.
	 */
	public Integer getConfigurationInteger(String path) {
		Object value = getValue(path);
		if (value instanceof Integer) {
			return (Integer) value;
		}
		if (value instanceof String) {
			try {
				return Integer.valueOf(((String) value).trim());
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return null;
	}

	/**
	 * The value of a &lt;true/&gt; or &lt;false/&gt;, or null.
	 */
	public Boolean getConfigurationBoolean(String path) {
		Object value = getValue(path);
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		return null;
	}

	/**
	 * The dicts of the array at the path, in order, or null if there is no array there. An entry
	 * that is not a dict is null in the list.
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<HashMap<String, Object>> getConfigurationArray(String path) {
		Object value = getValue(path);
		if (!(value instanceof ArrayList)) {
			return null;
		}
		ArrayList<HashMap<String, Object>> dicts = new ArrayList<HashMap<String, Object>>();
		for (Object entry : (ArrayList<Object>) value) {
			dicts.add(entry instanceof HashMap ? (HashMap<String, Object>) entry : null);
		}
		return dicts;
	}
}
