/*
 * Handles Bluetooth discovery broadcasts for a DataChannel. Each found device is wrapped in
 * BtDevice, paired with its device class in RgbValue, and passed to the channel's callbacks
 * through onEvent. When discovery finishes, onSelect(0) is called and the channel's receiver is
 * unregistered.
 */
package unnamed;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import javax.microedition.midlet.MIDlet;

class BluetoothDiscoveryReceiver extends BroadcastReceiver {
    final DataChannel owner;

    BluetoothDiscoveryReceiver(DataChannel channel) {
        super();
        owner = channel;
    }

    /**
     *  接收周边设备的广播
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // While callbacks is null, every broadcast is ignored, including the discovery-finished
        // one, so the receiver is then not unregistered here.
        if (owner.callbacks != null) {
          //获取到周边被发现的设备对象和它的类型
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // 扫描到了一个设备
                BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                // getDeviceClass gives the class bits as an int, which is handed to RgbValue
                // unchanged.
                int type = device.getBluetoothClass().getDeviceClass(); //获取扫描设备的类型

                /**
                 * 回调方法onEvent
                 * 参数BtDevice
                 * 参数RgbValue
                 */
                owner.callbacks.onEvent(
                        new BtDevice(device),
                        new RgbValue(type)); //获得设备类型

           //扫描完毕
            }else if(BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {

                owner.callbacks.onSelect(0);
                ((Activity) MIDlet.a()).unregisterReceiver(owner.receiver);
            }

        }

    }
}
