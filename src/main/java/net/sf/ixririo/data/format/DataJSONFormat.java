package net.sf.ixririo.data.format;

/**
 * Holds the options of the JSON writers. The caller picks DataJSONFormatV1 or DataJSONFormatV2 by
 * class.
 */
public class DataJSONFormat {

	/**
	 * compact: the compact body instead of the flat one. indent: indent factor, 0 or less writes one
	 * line. withType (V2 only): adds the field types to the head.
	 */
	public static class Options {
		private boolean _compact = false;
		private byte _indent = 0;
		private boolean _withType = false;

		public boolean isCompact() {
			return _compact;
		}

		public void setCompact(boolean compact) {
			_compact = compact;
		}

		public byte getIndent() {
			return _indent;
		}

		public void setIndent(byte indent) {
			_indent = indent;
		}

		public boolean isWithType() {
			return _withType;
		}

		public void setWithType(boolean withType) {
			_withType = withType;
		}
	}
}
