/*
 * License store record filter: with requireMatch false it accepts records starting with
 * expectedBytes; with true it accepts records whose byte 19 has its lowest bit clear.
 */
package unnamed;

final class LicenseValidator implements RecordFilter{
	final boolean requireMatch;
	final byte[] expectedBytes;

	LicenseValidator(boolean requireMatch, byte[] expectedBytes){
		this.requireMatch = requireMatch;
		this.expectedBytes = expectedBytes;
	}
	@Override
	public boolean isValid(byte[] recordBytes) {
		if (requireMatch) {
			return (recordBytes[19]&0x01)==0;
		}
		else {
			return StringUtil.arraysEqual(expectedBytes,recordBytes,expectedBytes.length);
		}
	}
}
