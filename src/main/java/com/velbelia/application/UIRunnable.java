package com.velbelia.application;

import android.app.Activity;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

// This class is used for running gui methods on main thread
public final class UIRunnable
{
    private Runnable mRunnable = null;
    private Activity mActivity = null;
    
    public UIRunnable(Activity activity, Runnable runnable) 
    {
        mActivity = activity;
        mRunnable = runnable;
    }
    
    /**
     * Runs runnables asynchronous
     * 
     * @return true if run, otherwise false
     */
    public boolean run()
    {
    	// The task may finish before this returns, because runOnUiThread runs it inline on the UI
    	// thread. Returns false, with nothing run, when the activity or the runnable is null.
    	boolean bRun = false;
    	
        if(this.mActivity != null && this.mRunnable != null)
        {
            this.mActivity.runOnUiThread(this.mRunnable);
            bRun = true;
        }

        return bRun;
    }
 
    /**
     * Runs runnables asynchronous and waits
     * 
     * @return true if run, otherwise false
     */
    public boolean runAndWait()
    {
    	boolean bRun = false;
    	
        if(this.mActivity != null && this.mRunnable != null)
        {
            // The runnable must call notify on itself while holding its own monitor. Holding the
            // monitor here until wait releases it prevents that notify from being lost when this
            // is called off the UI thread. On the UI thread, the task runs inline and has finished
            // already, so there is nothing to wait for.
            synchronized(this.mRunnable)
            {
                this.mActivity.runOnUiThread(this.mRunnable);
                try
                {
                    if(Looper.myLooper() != Looper.getMainLooper())
                        this.mRunnable.wait();
                }
                catch(InterruptedException e)
                {
                    e.printStackTrace();
                }
                // Returns true even if the wait was interrupted.
                bRun = true;
            }
        }
        
        return bRun;
    }
   
    /**
     * Runs runnables with delay time
     * 
     * @param milliseconds Delay time in milliseconds
     *            
     * @return true if run, otherwise false
     */
    public boolean runWithDelay(final long milliseconds)
    {
    	boolean bRun = false;
    	
    	if(this.mActivity != null && this.mRunnable != null)
        {
            // Each call starts a new thread. An interrupt ends the delay early, and the task still
            // runs.
            Thread thread = new Thread()
            {
                public void run()
                {
                    try
                    {
                        TimeUnit.MILLISECONDS.sleep(milliseconds);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                    
                    mActivity.runOnUiThread(mRunnable);
                }
            };
            
            thread.start();
            bRun = true;
        }

    	return bRun;
    }
}
