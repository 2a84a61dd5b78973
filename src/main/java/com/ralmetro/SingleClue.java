package com.ralmetro;

import com.dorberen.util.NumberUtil;

import java.io.Serializable;
import java.util.HashMap;

/**
 * class that represents a single clue in the hunt and stores all the attributes relevant to it
 *
 */
public class SingleClue  implements Serializable
{
	/**
	 * Fixed so serialized clues stay readable while the field layout stays compatible.
	 */
	private static final long serialVersionUID = 7526234623553462345L;
		private static final String TAG = "com.ralmetro.Home"; 

	public boolean isStartingPoint; // This clue is the starting point for the hunt
	public int clueID; // unique ID - as read from the huntdata
	/**
	 * Always four slots, one per multiple-choice question, whatever the answer counts.
	 */
	public boolean[] triedMultiChoiceQuestion; // indicates if a certain MC question for this clue has been attempted

	public String[] answers; // multi-choice answers
	public String[] wrongAnswers; // multi-choice wrong answers

	public String crypticClue; // cryptic clue
	public String crypticClueHint; // cryptic clue hint
	public String guide; // guide text for this clue
	public float lat; // latitude of location
	public float lng; // longitude of location
    public int bespokeMapX; // X coordinates on the BespokeMap, as read from the huntdata
    public int bespokeMapY; // Y coordinates on the BespokeMap, as read from the huntdata
	public String locationTitle; // the title of the location

	public String simpleClue; // a 'simpler' clue that points to the destination


	
	/**
	 * Blank clue: text fields are empty strings and arrays are empty, never null, because
	 * makeXmlSafe and the join methods dereference them without checks.
	 */
	public SingleClue(int ID) 
	{
		triedMultiChoiceQuestion = new boolean[4];
		triedMultiChoiceQuestion[0] = false;
		triedMultiChoiceQuestion[1] = false;
		triedMultiChoiceQuestion[2] = false;
		triedMultiChoiceQuestion[3] = false;

		answers = new String[]{};
		wrongAnswers = new String[]{};

		clueID = ID;
		crypticClue  = "";
		crypticClueHint = "";
		guide = "";
		lat = 0.0f; 
		lng = 0.0f;
		bespokeMapX = 0; 
		bespokeMapY = 0;
		locationTitle = ""; 
		simpleClue = "";
		isStartingPoint = false;
	}
	
	/**
	 * Missing keys get the same defaults as the ID constructor. Present values must have the cast
	 * types: String for text and coordinates, Integer for IDs and map positions, or a
	 * ClassCastException is thrown.
	 */
	public SingleClue(HashMap<String,Object> rawData) throws NumberFormatException
	{
		triedMultiChoiceQuestion = new boolean[4];
		triedMultiChoiceQuestion[0] = false;
		triedMultiChoiceQuestion[1] = false;
		triedMultiChoiceQuestion[2] = false;
		triedMultiChoiceQuestion[3] = false;

		if (rawData.get("Answers") != null)
		{
			// There is no escaping, so an answer that contains a comma splits in two. Trailing
			// empty parts are dropped ("a,b," gives [a, b]). An empty string gives one empty
			// answer, not an empty array.
			answers = ((String) rawData.get("Answers")).split(",");
		} else { 
			answers = new String[]{}; // empty array
		}
		if (rawData.get("WrongAnswers") != null)
			wrongAnswers = ((String) rawData.get("WrongAnswers")).split(",");
		else 
			wrongAnswers = new String[]{}; // empty array
		// Read before the coordinates so their error messages can name the clue.
		if (rawData.get("ClueID") != null)
			clueID = (Integer) rawData.get("ClueID");
		else 
			clueID = 0;
		if (rawData.get("CrypticClue") != null)
			crypticClue = (String) rawData.get("CrypticClue");
		else 
			crypticClue = "";
		if (rawData.get("CrypticClueHint") != null)
			crypticClueHint = (String) rawData.get("CrypticClueHint");
		else 
			crypticClueHint = "";
		if (rawData.get("Guide") != null)
			guide = (String) rawData.get("Guide");
		else
			guide = "";
		if (rawData.get("LocationLat") != null)
		{
			String latString = (String) rawData.get("LocationLat");
			try {
				 // Any parse failure becomes a NumberFormatException carrying the clue ID and the
				 // raw text.
				 lat = NumberUtil.parseFloat(latString);
			} catch (Exception e) {
				throw new NumberFormatException("Unable to read decimal number for clue ID "+clueID+", LocationLat: "+latString);
			}
		}
		else
			lat = 0.0f;
		if (rawData.get("LocationLon") != null)
		{
			String lngString = (String) rawData.get("LocationLon");
			try {
				lng = NumberUtil.parseFloat(lngString);
			} catch (Exception e) {
				throw new NumberFormatException("Unable to read decimal number for clue ID "+clueID+", LocationLon: "+lngString);
			}
		}
		else 
			lng = 0.0f;
		if (rawData.get("BespokeMapX") != null)
			bespokeMapX = (Integer) rawData.get("BespokeMapX");
		else 
			bespokeMapX = 0;
		if (rawData.get("BespokeMapY") != null) 
			bespokeMapY = (Integer) rawData.get("BespokeMapY");
		else 
			bespokeMapY = 0;
		if (rawData.get("LocationTitle") != null)
			locationTitle = (String) rawData.get("LocationTitle");
		else 
			locationTitle = "";
		if (rawData.get("SimpleClue") != null)
			simpleClue = (String) rawData.get("SimpleClue");
		else 
			simpleClue = "";
		// Only the key's presence counts; its value is ignored. appendAsXMLTo writes the key only
		// when true.
		if (rawData.containsKey("IsStartingPoint"))
			this.isStartingPoint = true;
		else 
			this.isStartingPoint = false;
	}

	/**
	 * 
	 * @param zoomLevel if bespokeMapX and bespokeMapY were stored as in a 100% view, this is the zoom level to use
	 * @return the x coordinate of displacement on this clue's bespoke map
	 */
	public int getbespokeMapX(float zoomLevel)
	{
		// For example, 120 at zoom 1.5 gives 180; 0.5 rounds up.
		return Math.round(bespokeMapX * zoomLevel);
	}

	/**
	 * 
	 * @param zoomLevel if bespokeMapX and bespokeMapY were stored as in a 100% view, this is the zoom level to use
	 * @return the y coordinate of displacement on this clue's bespoke map
	 */
	public int getbespokeMapY(float zoomLevel)
	{
		return Math.round(bespokeMapY * zoomLevel);
	}

    /**
     * String rep of clue as XML <dict></dict>
     */
    public void appendAsXMLTo(StringBuffer buf)
    {
        buf.append("<dict>\n");

        buf.append("<key>Answers</key>\n");
        buf.append("<string>");
        buf.append(makeXmlSafe(joinAnswers()));
        buf.append("</string>\n");

        buf.append("<key>WrongAnswers</key>\n");
        buf.append("<string>");
        buf.append(makeXmlSafe(joinWrongAnswers()));
        buf.append("</string>\n");

        buf.append("<key>ClueID</key>\n");
        buf.append("<integer>"+this.clueID+"</integer>\n");

        buf.append("<key>BespokeMapX</key>\n");
        buf.append("<integer>"+this.bespokeMapX+"</integer>\n");

        buf.append("<key>BespokeMapY</key>\n");
        buf.append("<integer>"+this.bespokeMapY+"</integer>\n");

        buf.append("<key>CrypticClue</key>\n");
        buf.append("<string>");
        buf.append(makeXmlSafe(crypticClue));
        buf.append("</string>\n");

        // Always written empty; the HashMap constructor does not read it.
        buf.append("<key>CrypticClueExplanation</key>\n");
        buf.append("<string></string>\n");

        buf.append("<key>CrypticClueHint</key>\n");
        buf.append("<string>");
        buf.append(makeXmlSafe(crypticClueHint));
        buf.append("</string>\n");

        buf.append("<key>Guide</key>\n");
        buf.append("<string>");
        buf.append(makeXmlSafe(guide));
        buf.append("</string>\n");
    
        buf.append("<key>LocationLat</key>\n");
        buf.append("<real>"+NumberUtil.toString(lat));
        buf.append("</real>\n");

        buf.append("<key>LocationLon</key>\n");
        buf.append("<real>"+NumberUtil.toString(lng));
        buf.append("</real>\n");

        buf.append("<key>LocationTitle</key>\n");
        buf.append("<string>");
        buf.append(makeXmlSafe(locationTitle));
        buf.append("</string>\n");

        buf.append("<key>SimpleClue</key>\n");
        buf.append("<string>");
        buf.append(makeXmlSafe(simpleClue));
        buf.append("</string>\n");

        if (isStartingPoint) {
        	buf.append("<key>IsStartingPoint</key>\n<true/>\n");
        }
        
        buf.append("</dict>\n");
    }

    public String toXML()
    {
        StringBuffer buf = new StringBuffer();
    	appendAsXMLTo(buf);
    	return buf.toString();
    }

    /**
     * Reverses the split in the HashMap constructor: [a, b] gives "a,b"; an empty array gives "".
     */
    public String joinAnswers()
    {
    	StringBuffer buf = new StringBuffer();
    	for (int i = 0; i < answers.length; i++)
    	{
    		buf.append(answers[i]);
    		if (i != (answers.length - 1))
    			buf.append(",");
    	}
        return buf.toString();
    }

    public String joinWrongAnswers()
    {
    	StringBuffer buf = new StringBuffer();
    	for (int i = 0; i < wrongAnswers.length; i++)
    	{
    		buf.append(wrongAnswers[i]);
    		if (i != (wrongAnswers.length - 1))
    			buf.append(",");
    	}
        return buf.toString();
    }

    private String makeXmlSafe(String s)
    {
		// "&" must be replaced first, otherwise later entities get escaped again ("<" would become
		// "&amp;lt;").
		s = s.replace("&","&amp;");
		s = s.replace("\"","&quot;");
		s = s.replace("'","&apos;");
		s = s.replace("<","&lt;");
		s = s.replace(">","&gt;");
        return s;
    }
	
}
