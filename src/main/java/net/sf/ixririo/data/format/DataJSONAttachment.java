package net.sf.ixririo.data.format;

/**
 * An attachment rendered as JSON: the key under the root "attachments" object and the JSON text,
 * which is written verbatim.
 */
public class DataJSONAttachment {
	private String _key;
	private String _json;

	public DataJSONAttachment(String key, String json) {
		_key = key;
		_json = json;
	}

	public String getKey() {
		return _key;
	}

	public String getJson() {
		return _json;
	}
}
