/*
 * Opens a Bluetooth RFCOMM stream connection to a remote device as soon as it is constructed,
 * looking the device up by address on the adapter held by BluetoothHelper and connecting to the
 * service with the given UUID. The socket then supplies the input, data input and output streams,
 * and close releases it.
 */
package javax.microedition.io;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Build;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import unnamed.BluetoothHelper;

public class BtConnection implements StreamConnection
{
	BluetoothSocket socket;

	/**
	 * uuid must be in standard UUID string form, otherwise UUID.fromString throws
	 * IllegalArgumentException; with no adapter or device the socket stays null.
	 */
	public BtConnection(String bdaddr, String uuid) throws IOException
	{
		BluetoothHelper bh= BluetoothHelper.getInstance();
		BluetoothAdapter ba= bh.adapter;
		
		if(ba!=null)
		{
			BluetoothDevice bd= ba.getRemoteDevice(bdaddr);
			if(bd!=null)
			{
				// Insecure RFCOMM sockets are only available from API level 10 on
				if(Integer.parseInt(Build.VERSION.SDK)>= 10)
				{
					socket= bd.createInsecureRfcommSocketToServiceRecord(UUID.fromString(uuid));
				}	
				else
				{
					socket= bd.createRfcommSocketToServiceRecord(UUID.fromString(uuid));
				}
				
				// Blocks until the RFCOMM link is up, and a failed connect surfaces as an
				// IOException from this constructor.
				socket.connect();
			}
		}
	}
	
	@Override
	public OutputStream openOutputStream() throws IOException
	{
		return socket.getOutputStream();
	}
	
	@Override
	public InputStream openInputStream() throws IOException
	{
		return socket.getInputStream();
	}
	
	@Override
	public DataInputStream openDataInputStream() throws IOException
	{
		return new DataInputStream(socket.getInputStream());
	}

	@Override
	public void close() throws IOException
	{
		if(socket != null)
			socket.close();
	}
}
