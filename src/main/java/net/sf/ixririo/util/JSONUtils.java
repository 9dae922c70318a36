/*
 * Turns a JSONObject into a string, compact or indented, and converts JSONException into
 * IllegalStateException.
 */
package net.sf.ixririo.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils
{
	public static String jsonToString(JSONObject jsonObj)
	{
		return jsonToString(jsonObj, 0);
	}

	public static String jsonToString(JSONObject jsonObj,
			int indentFactor)
	{
		// A zero or negative indent gives the compact single-line form.
		if (indentFactor>0)
		{
			try
			{
				return jsonObj.toString(indentFactor);
			}
			catch (JSONException e)
			{
				wrapJSONException(e);
				// Never reached, because wrapJSONException always throws.
				return null;
			}
		}
		return jsonObj.toString();
	}

    public static void wrapJSONException(JSONException e)
    {
        throw new IllegalStateException(e.getLocalizedMessage(), e);
    }

}
