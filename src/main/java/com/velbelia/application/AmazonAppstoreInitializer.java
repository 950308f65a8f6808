/*
 * Registers the Amazon Appstore wrapper with ModuleManager under "AmazonAppstore" once. It does so
 * only when no module has that name, getInstance returns a wrapper, and initialize on
 * ActivityMain.mActivity returns true.
 */
package com.velbelia.application;

import com.velbelia.modules.AmazonAppstoreWrapper;
import com.velbelia.modules.ModuleManager;

class AmazonAppstoreInitializer implements Runnable
{
	public void run()
	{
    	if (ModuleManager.instance().find("AmazonAppstore") == null)
    	{
    		AmazonAppstoreWrapper wrapper = AmazonAppstoreWrapper.getInstance();
    		
    		if (wrapper != null)
    		{
    			if (wrapper.initialize(ActivityMain.mActivity) == true)
    			{
    				ModuleManager.instance().Add("AmazonAppstore", wrapper);
    			}
    		}
    	}
	}
}
