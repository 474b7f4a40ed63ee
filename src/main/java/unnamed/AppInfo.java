/*
 * Builds the text that describes the running build. It produces a multi-line info string that
 * combines fixed build fields, the JVM's free and total memory, and an edition label chosen by
 * whether LicenseManager reports a full license. It also produces a key=value parameter block, the
 * icon, and an about alert that appends the info string. Every method is static and reads license
 * state afresh on each call.
 */
package unnamed;

import java.util.Date;

/**
 * Holder for startup information for the current build.
 */
public class AppInfo
{
    public static Date expiration = DateUtils.createDate(2016,4,1,23,59,0,0);

    
    public static String getVersionInfo()
    {
    	
      String ex=("expiration date: " + AppInfo.expiration);
      if (LicenseManager.getInstance().hasFullLicense())
      ex="";
      return "version: " + "1.3.1" + " (" + (LicenseManager.getInstance().hasFullLicense() ? "Voll Version" : "Standard Version" ) + ")\n" +
             "language: " + "German" + "\n" +
             "build time: " + "18:32 MEZ 08 Jän 2013" + "\n" +
             "java version: " + "10" + "\n" +
             "free memory: " + Runtime.getRuntime().freeMemory() + "\n" +
             "total memory: " + Runtime.getRuntime().totalMemory();
    }

	    public static String getEditionName()
    {
    	if (LicenseManager.getInstance().hasFullLicense())
    	return "ape@map VV" + "1.3" + "."+ "1";
    	else
    	return "ape@map SV" + "1.3" + "."+ "1";
    }

    /**
     * Each of the three entries, the last included, ends with newLine, so the caller's separator
     * also terminates the block.
     */
    public static String getVersionParams(String newLine)
    {
      return "apemap_version=" + "1.3.1" + newLine +
             "apemap_language=" + "German" + newLine +
             "apemap_build_time=" + "18:32 MEZ 08 Jän 2013"  + newLine;

    }


    public static BitmapImage getIcon()
    {
       return ImageLoader.getIcon("ape_blue.png");
    }

    public static void showAboutDialog()
    {
       Dialogs.showAlert("Ape@map Info", "(c) Example Vendor, all rights reserved\n\n" + getVersionInfo());
    }
}
