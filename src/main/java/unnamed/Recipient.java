/*
 * Name and address pair. encode turns it into a "name=address" string with each character shifted
 * down by a pin-derived amount; the text constructor shifts the same amounts back up and splits
 * the result at the first "=".
 */
package unnamed;

public class Recipient {

	public String name;
	public String address;
	int mode;

	public Recipient(String name, String address){
		this.name=name;
		this.address=address;
	}
	
	public Recipient(String text, byte[] pin){
		StringBuffer sb=new StringBuffer(text);
		int len=sb.length();
		int delta=0;
		int idx=0;
		for(int i=0;i<len;i++){
			if(idx<pin.length){
				// The shift is the pin byte mod 5, plus 1. When the index wraps, it resets and
				// that character reuses the previous shift: with pin {3,7} the shifts run
				// 4,3,3,4,3,3.
				delta=pin[idx]%5+1;
				idx++;
			}else{
				idx=0;
			}
			sb.setCharAt(i,(char)(sb.charAt(i)+delta));
		}
		String s=sb.toString();
		idx=s.indexOf("=");
		// Without an "=" after the first character, name and address stay null.
		if(idx>0){
			name=s.substring(0, idx);
			address=s.substring(idx+1);
		}
	}
	
	public boolean isEmail() {
		// Any dot counts as email, so "1.5" would be treated as email; a null address throws.
		return address.indexOf('.')!=-1;
	}

	public String encode(byte[] pin){
		StringBuffer sb=new StringBuffer();
		sb.append(name);
		sb.append("=");
		sb.append(address);
		int len=sb.length();
		int delta=0;
		int idx=0;
		// Uses the same shift sequence as the text constructor, so decoding with the same pin
		// restores the original string.
		for(int i=0;i<len;i++){
			if(idx<pin.length){
				delta=pin[idx]%5+1;
				idx++;
			}else{
				idx=0;
			}
			sb.setCharAt(i, (char)(sb.charAt(i)-delta));
		}
		return sb.toString();
	}
	
}
