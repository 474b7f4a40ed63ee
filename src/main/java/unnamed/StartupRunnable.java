package unnamed;

import fendelor.apps.navBrowser.NavBrowser;

/**
 * Starts navigation without the flag, then opens map management when the device flags or vendor
 * call for it.
 */
class StartupRunnable implements Runnable
{
	final StartupCommandListener		parent;

	StartupRunnable( final StartupCommandListener parent )
	{
		this.parent = parent;
	}

	public void run()
	{
		this.parent.browser.startNavigation( false );

		// hasFlag calls getInstance first, so the instance exists before isVendor runs; with the
		// defaults, flag 256 is absent and vendor is 5, so the outcome depends on network
		// availability.
		if ( DeviceInfo.getInstance().hasFlag( 256 ) ||
			DeviceInfo.isVendor( 5 ) && AppHolder.isNetworkAvailable() ||
			DeviceInfo.isVendor( 7 ) ) {
			NavBrowser.openMapManagementFor( this.parent.browser, true, true );
		}
	}
}
