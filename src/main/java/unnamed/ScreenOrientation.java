/*
 * Sets a MIDlet's requested screen orientation from a small code: 0 portrait, 1 landscape, 2
 * sensor-driven.
 */
package unnamed;

import android.content.pm.ActivityInfo;

import javax.microedition.midlet.MIDlet;

public class ScreenOrientation{

    /**
     * 设置应用的屏幕方向
     * @param orientation : 0,1,2
     *                    对应竖屏 横屏 自动
     */
    public static void setOrientation(MIDlet owner, int orientation){
         owner.getRequestedOrientation();
         switch(orientation){
             case 0://竖屏
                 owner.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                 break;
             case 1://横屏
                 owner.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                 break;
             case 2://自动
                 // SENSOR lets the device sensor choose the orientation instead of locking one.
                 owner.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                 break;
             // Any other code leaves the orientation unchanged, without error.
             default:
                 break;
         }
    }

}
