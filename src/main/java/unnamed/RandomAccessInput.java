/*
 * Exposes a RandomAccessFile as both an InputStream and a DataInput, so code written for data
 * streams can read a file that can seek. The filter's wrapped stream is null, and each overridden
 * method goes directly to the file. mark stores the file pointer and reset seeks back to it, so
 * the read limit is ignored and a mark stays valid after any amount of reading.
 */
package unnamed;

import java.io.DataInput;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class RandomAccessInput extends FilterInputStream implements DataInput {
		
	private long markPosition;
	private RandomAccessFile file;
	
    public RandomAccessInput( RandomAccessFile file) {
        super(null);
        this.file = file;
    }
    

	/**
	 * Seeks forward by n and always reports n, even beyond the end of the file; a negative n moves
	 * backward.
	 */
	public long skip(long n) throws IOException {
		file.seek( file.getFilePointer()+n);
		return n;
	}

	public boolean markSupported(){
		return true;
	}
	public void mark(int readLimit){
		try {
			markPosition = file.getFilePointer();
		} catch (IOException e){
			// When the position cannot be read, the mark falls back to the start of the file.
			markPosition = 0;
		}
	}
	
	public void reset() throws IOException{
		file.seek(markPosition);
	}
	
	public void close() throws IOException {
		file.close();
	}

	public int available() throws IOException {
		// Bytes between the file pointer and the file's length.
		return (int)(file.length() - file.getFilePointer());
	}
	
    public int read() throws IOException {
        return file.read();
    }
    
    public int read(byte b[]) throws IOException {
        return file.read(b, 0, b.length);
   }

    public int read(byte b[], int off, int len) throws IOException {
    	return file.read(b, off, len);
    }

 // here they are for DataInputStream

	public void readFully(byte[] b) throws IOException {
		file.readFully(b);
	}
	
	public void readFully(byte[] b, int off, int len) throws IOException{
		file.readFully(b, off, len);
	}
	
	/**
	 * Unlike skip, this may skip fewer than n bytes when the end of the file is near.
	 */
	public int skipBytes(int n) throws IOException{
		return file.skipBytes(n);
	}
	
	public boolean readBoolean() throws IOException {
		return file.readBoolean();
	}
	
	public byte  readByte() throws IOException {
		return file.readByte();
	}
	
	public int readUnsignedByte() throws IOException {
		return file.readUnsignedByte();
	}
	
	public short readShort() throws IOException {
		return file.readShort();
	}
	
	public int readUnsignedShort() throws IOException{
		return file.readUnsignedShort();
	}
	
	public char readChar() throws IOException {
		return file.readChar();
	}
	
	public int readInt() throws IOException {
		return file.readInt();
	}
	
	public long readLong() throws IOException {
		return file.readLong();
	}

	public String readLine() throws IOException {
		return file.readLine();
	}

	/**
	 * EOFException and other IOExceptions come back wrapped in a RuntimeException, as in
	 * readDouble.
	 */
	public float readFloat()
	{
	    // throws EOFException, IOException
	    try {
	        return file.readFloat();
	    } catch (IOException e) {
	        throw new RuntimeException(e);
	    }
	}
		
	public double readDouble()
	{
	    try {
	        return file.readDouble();
	    } catch (IOException e) {
	        throw new RuntimeException(e);
	    }
	    // throws EOFException, IOException
	}
		
	/**
	 * Reads modified UTF-8 preceded by a two-byte length, as the DataInput format defines.
	 */
	public final String readUTF() throws IOException
	{
	    return file.readUTF();
	    // throws EOFException, UTFDataFormatException, IOException
	}


}
