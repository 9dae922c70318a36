package net.sf.ixririo.data;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named objects sent with a result (e.g. an XMLForm or a form layout), in insertion order.
 */
public class Attachments implements Serializable {

	private static final long serialVersionUID = 1L;

	private Map<String, Object> attachments = new LinkedHashMap<String, Object>();

	public String[] getAttachmentNames() {
		return attachments.keySet().toArray(new String[attachments.size()]);
	}

	public Object getAttachment(String name) {
		return attachments.get(name);
	}

	public void addAttachment(String name, Object attachment) {
		attachments.put(name, attachment);
	}
}
