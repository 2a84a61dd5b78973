/*
 * Turns line-based text into nested trees of LinkedHashMap and ArrayList holding strings, writes
 * such trees back out as the same text or as plist-style XML, and looks up values by
 * colon-separated paths. The two parseVSML overloads call each other. A "{" or "[" value hands the
 * remaining text to the overload for the new container, which reads lines up to its closing "}" or
 * "]" and returns the rest, so the caller resumes right after the block. The writers follow the
 * same recursion, and getValue walks a path by switching between its map and list overloads, one
 * segment per call.
 */
package com.dorberen.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class VSMLParser {

	/**
	 * Joins a continuation line to the string already stored under lastKey with a newline. Callers
	 * trim every line first, so the indentation of continuation lines is not kept.
	 */
	private static void appendLineTolastElement(String line, HashMap<String, Object> currentDict, String lastKey) {
		String value = (String) currentDict.get(lastKey);
		currentDict.put(lastKey, value + "\n" + line);
	}
	/**
	 * This function parses a text file line by line.
	 * An empty line starts a new dictionary element of the array.
	 * '<key>: {' indicates a branch with a dictionary, closed by a line '}'.
	 * '<key>: [' indicates a branch with an array, closed by a line ']'.
	 * '<key>: <value>' indicates a leaf with a string value.
	 * A line without a colon is appended to the value of the last key.
	 * @param contents The string containing the text to parse
	 * @return Returns the part of the contents which has not been parsed yet.  This can be used to check how much of the string was parsed.
	 */
	public static String parseVSML(String contents, ArrayList<Object> arrayOfObjects)
	{
		// done becomes true once the final line, the one with no trailing newline, has been taken.
		// newDictionary starts true so the first key line opens the first element, and each blank
		// line sets it again.
		boolean done = false;
		boolean newDictionary = true;
		HashMap<String, Object> currentDict = null;
		String lastKey = null;
		do
		{
			// Each pass cuts one line off the front of contents; the shortened contents is what a
			// nested call receives and what this method finally returns.
			int newLineIndex = contents.indexOf('\n');
			String line;
			if (newLineIndex == -1)
			{
				line = contents.substring(0);
				line = line.trim();
				contents = "";
				done = true;
			}
			else
			{
				line = contents.substring(0, newLineIndex);
				line = line.trim();
				contents = contents.substring(newLineIndex + 1);
			}
			// Blank lines separate array elements. Several blank lines in a row still start only
			// one new element, because the dictionary is created at the next key line.
			if (line.length() == 0)
			{
				newDictionary = true;
				continue;
			}
			int index = line.indexOf(':');
			if (index == -1)
			{
				// A "]" line closes this array, and the text after it is returned so the caller
				// that opened the block can continue.
				if (line.equalsIgnoreCase("]"))
				{
					break;
				}
				if (currentDict == null)
				{
					System.err.println("Array starts with pure text line (no colon): " + line);
				}
				else
				{
					appendLineTolastElement(line, currentDict, lastKey);
				}
				continue;
			}
			// The key is everything before the first colon, so keys cannot contain a colon but
			// values can: "a: b:c" gives key "a" and value "b:c".
			String key = line.substring(0, index);
			key = key.trim();
			lastKey = key;
			index++;
			while ((index < line.length()) && (Character.isWhitespace(line.charAt(index))))
			{
				index++;
			}
			String value = "";
			if (index != line.length())
			{
				value = line.substring(index);
				value = value.trim();
			}
			// Example: with "a: 1\nb: {\nc: 2\n}\n\nd: 3", the first key line adds a dictionary.
			// "b: {" recurses and gets back "\nd: 3". The blank line then makes "d: 3" start a
			// second element, giving [{a=1, b={c=2}}, {d=3}].
			if (newDictionary)
			{
				currentDict = new LinkedHashMap<String, Object>();
				arrayOfObjects.add(currentDict);
				newDictionary = false;

			}
			
			if (value.equalsIgnoreCase("{"))
			{
				LinkedHashMap<String, Object> newDict = new LinkedHashMap<String, Object>();
				currentDict.put(key, newDict);
				// Replacing contents with the nested call's result skips the lines it consumed,
				// including its closing brace.
				contents = parseVSML(contents, newDict);
				continue;
			}
			if (value.equalsIgnoreCase("["))
			{
				ArrayList<Object> newArray = new ArrayList<Object>();
				currentDict.put(key, newArray);
				contents = parseVSML(contents, newArray);
				continue;
			}
			currentDict.put(key, value);
		} while (!done);
		return contents;
	}
	
	/**
	 * Reads key lines into currentDict until a "}" line or the end of the text, and returns the
	 * unread remainder. Unlike the array overload, blank lines are simply skipped. A repeated key
	 * overwrites the earlier value.
	 */
	public static String parseVSML(String contents, HashMap<String, Object> currentDict)
	{
		boolean done = false;
		String lastKey = null;
		do
		{
			int newLineIndex = contents.indexOf('\n');
			String line;
			if (newLineIndex == -1)
			{
				line = contents.substring(0);
				line = line.trim();
				contents = "";
				done = true;
			}
			else
			{
				line = contents.substring(0, newLineIndex);
				line = line.trim();
				contents = contents.substring(newLineIndex + 1);
			}
			if (line.length() == 0)
			{
				continue;
			}
			int index = line.indexOf(':');
			if (index == -1)
			{
				if (line.equalsIgnoreCase("}"))
				{
					break;
				}
				// lastKey, not the map, decides whether a text line can be a continuation, because
				// the map passed in exists from the start.
				if (lastKey == null)
					System.err.println("Dictionary starts with pure text line (no colon): " + line);
				else
					appendLineTolastElement(line, currentDict, lastKey);
				continue;
			}
			String key = line.substring(0, index);
			key = key.trim();
			lastKey = key;
			index++;
			while ((index < line.length()) && (Character.isWhitespace(line.charAt(index))))
			{
				index++;
			}
			String value = "";
			if (index != line.length())
			{
				value = line.substring(index);
				value = value.trim();
			}
			if (value.equalsIgnoreCase("{"))
			{
				LinkedHashMap<String, Object> newDict = new LinkedHashMap<String, Object>();
				currentDict.put(key, newDict);
				contents = parseVSML(contents, newDict);
				continue;
			}
			if (value.equalsIgnoreCase("["))
			{
				ArrayList<Object> newArray = new ArrayList<Object>();
				currentDict.put(key, newArray);
				contents = parseVSML(contents, newArray);
				continue;
			}
			currentDict.put(key, value);
		} while (!done);
		return contents;
	}
	
	/**
	 * The root has no opening brace, so parsing normally runs to the end of the text; a top-level
	 * "}" line stops it early and the remainder is ignored.
	 */
	public static HashMap<String, Object> parseAsMap(String contents)
	{
		LinkedHashMap<String, Object> root = new LinkedHashMap<String, Object>();
		parseVSML(contents, root);
		return root;
	}

	/**
	 * Top-level text is read as a list of dictionaries separated by blank lines.
	 */
	public static ArrayList<Object> parseAsArray(String contents)
	{
		ArrayList<Object> arrayOfObjects = new ArrayList<Object>();
		parseVSML(contents, arrayOfObjects);
		return arrayOfObjects;
	}

	/**
	 * Emits an <array> holding one <dict> per element. Elements that are not maps are reported on
	 * stderr and left out of the output.
	 */
	public static void toXMLPropertiesString(ArrayList<Object> currentArray, StringBuilder sb)
	{
		sb.append("<array>\n");
		for (Object object : currentArray)
		{
			if (object instanceof HashMap)
			{
				toXMLPropertiesString((HashMap<String, Object>)object, sb);
			}
			else
			{
				System.err.println("Element of array is not a dictionary: " + object.getClass().getName());
			}
		}
		sb.append("</array>\n");
	}
	
	/**
	 * Keys and string values are escaped with "&" replaced first, so the "&" inside the "&lt;" and
	 * "&gt;" produced afterwards is not escaped again. Nested maps and lists recurse into the
	 * matching overload; values of other types are reported on stderr.
	 */
	public static void toXMLPropertiesString(HashMap<String, Object> currentDict, StringBuilder sb)
	{
		sb.append("<dict>\n");
		for (Map.Entry<String, Object> entry : currentDict.entrySet())
		{
			String key = entry.getKey();
			Object object = entry.getValue();
			sb.append("<key>");
			sb.append(key.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
			sb.append("</key>\n");
			if (object instanceof HashMap)
			{
				toXMLPropertiesString((HashMap<String, Object>)object, sb);
			}
			else if (object instanceof ArrayList)
			{
				toXMLPropertiesString((ArrayList<Object>)object, sb);
			}
			else if (object instanceof String)
			{
				sb.append("<string>");
				sb.append(((String)object).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
				sb.append("</string>\n");
			}
			else
			{
				System.err.println("Value is of unknown type: " + object.getClass().getName());
			}
		}
		sb.append("</dict>\n");
	}
	
	public static String toXMLPropertiesString(ArrayList<Object> arrayOfObjects)
	{
		StringBuilder sb = new StringBuilder();
		toXMLPropertiesString(arrayOfObjects, sb);
		return sb.toString();
	}
	
	public static String toXMLPropertiesString(HashMap<String, Object> root)
	{
		StringBuilder sb = new StringBuilder();
		toXMLPropertiesString(root, sb);
		return sb.toString();
	}
	
	/**
	 * Writes a newline before each dictionary so the parser sees a blank line and starts a new
	 * element for it; non-map elements are skipped with a message.
	 */
	public static void toVSMLString(ArrayList<Object> currentArray, StringBuilder sb)
	{
		System.out.println("Array size: " + currentArray.size());
		for (Object object : currentArray)
		{
			if (object instanceof HashMap)
			{
				sb.append("\n");
				toVSMLString((HashMap<String, Object>)object, sb);
			}
			else
			{
				System.err.println("Element of array is not a dictionary: " + object.getClass().getName());
			}
		}
	}

	/**
	 * Output matches what parseVSML reads: "key: value" for strings, and "key:{" or "key:[" with
	 * the closing bracket on its own line. A string holding newlines is written as continuation
	 * lines, which the parser joins back with "\n", though whitespace around each line is lost on
	 * reparse.
	 */
	public static void toVSMLString(HashMap<String, Object> currentDict, StringBuilder sb)
	{
		for (Map.Entry<String, Object> entry : currentDict.entrySet())
		{
			String key = entry.getKey();
			Object object = entry.getValue();
			sb.append(key);
			if (object instanceof HashMap)
			{
				sb.append(":{\n");
				toVSMLString((HashMap<String, Object>)object, sb);
				sb.append("\n}\n");
			}
			else if (object instanceof ArrayList)
			{
				sb.append(":[\n");
				toVSMLString((ArrayList<Object>)object, sb);
				sb.append("\n]\n");
			}
			else if (object instanceof String)
			{
				sb.append(": ");
				sb.append((String)object);
				sb.append("\n");
			}
			else
			{
				System.err.println("Value is of unknown type: " + object.getClass().getName());
			}
		}
	}
	
	public static String toVSMLString(ArrayList<Object> arrayOfObjects)
	{
		StringBuilder sb = new StringBuilder();
		toVSMLString(arrayOfObjects, sb);
		return sb.toString();
	}
	
	public static String toVSMLString(HashMap<String, Object> root)
	{
		StringBuilder sb = new StringBuilder();
		toVSMLString(root, sb);
		return sb.toString();
	}
	
	/**
	 * Resolves a path such as "1:name" against a list. The first segment must begin with a digit
	 * and is parsed as the index, and any rest of the path goes to the overload for the element's
	 * type. An out-of-range index, a path continuing past a string, or a non-digit first segment
	 * returns null after printing a message.
	 */
	public static Object getValue(ArrayList<Object> currentArray, String key)
	{
		int index = key.indexOf(':');
		String newKey;
		String remainingKey;
		if (index == -1)
		{
			newKey = key;
			remainingKey = null;
		}
		else
		{
			newKey = key.substring(0, index);
			remainingKey = key.substring(index + 1);
		}
		if (!Character.isDigit(newKey.charAt(0)))
		{
			System.err.println("Expected an index in the key but got: " + newKey);
			return null;
		}
		else
		{
			index = Integer.parseInt(newKey);
			Object object = index < currentArray.size() ? currentArray.get(index) : null;
			if (object == null)
			{
				System.err.println("No object at index: " + index);
				return null;
			}
			else
			{
				if (remainingKey == null)
				{
					return object;
				}
				else if (object instanceof HashMap)
				{
					return getValue((HashMap<String, Object>)object, remainingKey);
				}
				else if (object instanceof ArrayList)
				{
					return getValue((ArrayList<Object>)object, remainingKey);
				}
				else
				{
					System.err.println("Uknown object type at index: " + index);
					return null;
				}
			}
		}
	}	

	/**
	 * Path segments are keys. A segment starting with a digit that is not a key must be 0 and
	 * stands for this dictionary itself, so "0:name" and "name" give the same value.
	 */
	public static Object getValue(HashMap<String, Object> currentDict, String key)
	{
		int index = key.indexOf(':');
		String newKey;
		String remainingKey;
		if (index == -1)
		{
			newKey = key;
			remainingKey = null;
		}
		else
		{
			newKey = key.substring(0, index);
			remainingKey = key.substring(index + 1);
		}
		// A digit-led segment is used as an ordinary key whenever the map has that exact key, so a
		// key named "0" wins over the self-reference. A missing index other than 0 returns null
		// without a message.
		if (Character.isDigit(newKey.charAt(0)) && !currentDict.containsKey(newKey))
		{
			// A dictionary only has index 0, which is the dictionary itself
			index = Integer.parseInt(newKey);
			if (index != 0)
			{
				return null;
			}
			else if (remainingKey == null)
			{
				return currentDict;
			}
			else
			{
				return getValue(currentDict, remainingKey);
			}
		}
		// On a missing key, the keys that do exist are printed to stdout after the error message.
		Object object = currentDict.get(newKey);
		if (object == null)
		{
			System.err.println("No object with key: " + newKey);
			for (Map.Entry<String, Object> entry : currentDict.entrySet())
			{
				String temp = entry.getKey();
				System.out.println(temp);
			}
			return null;
		}
		else
		{
			if (remainingKey == null)
			{
				return object;
			}
			else if (object instanceof HashMap)
			{
				return getValue((HashMap<String, Object>)object, remainingKey);
			}
			else if (object instanceof ArrayList)
			{
				return getValue((ArrayList<Object>)object, remainingKey);
			}
			else
			{
				System.err.println("Uknown object type for key: " + remainingKey);
				return null;
			}
		}
	}

	/**
	 * Returns null both when the path resolves to nothing and when it reaches a map or list
	 * instead of a string; only the second case prints a message here.
	 */
	public static String getStringValue(HashMap<String, Object> currentDict, String key)
	{
		Object object = getValue(currentDict, key);
		if (object == null)
		{
			return null;
		}
		if (!(object instanceof String))
		{
			System.err.println("Object is not a string for key: " + key);
			return null;
		}
		return (String)object;
	}

} // VSMLParser
