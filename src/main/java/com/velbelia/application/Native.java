/*
 * Bridges Java-side events to native code. Touch, ad, store and pause/resume events arrive through
 * synchronized static methods, each of which wraps the matching native call in a Runnable and
 * offers it to mRunnableQueue instead of calling native code on the event's thread. Because the
 * queue is a ConcurrentLinkedQueue, producers on any thread can add while another thread removes.
 * Runnables leave in FIFO order, so native handlers see events in the order they were offered.
 * Queued events reach native code only when some thread polls mRunnableQueue and runs each entry.
 * The surface and frame natives are public and are called directly, bypassing the queue.
 */
package com.velbelia.application;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

// JNI methods implemented on native side
public class Native
{
    // Application methods
    public static native boolean OnDrawFrame();
    /**
     * OnPause and OnResume are public natives, yet onPause and onResume below reach them through
     * the queue so they stay ordered with input events.
     */
    public static native void OnPause();
    public static native void OnResume();
    /**
     * The boolean results come straight back from native code to the direct caller. They are not
     * queued like the event callbacks.
     */
    public static native boolean OnSurfaceChanged(int width, int height);
    public static native boolean OnSurfaceCreated();
    public static native boolean OnSurfaceDestroyed();
    
    // Input callback methods
    private static native void OnTouchDown(int index, int id, float x, float y);
    /**
     * These touch natives are private, so touch input reaches native code only through
     * onTouchDown, onTouchMove and onTouchUp and the queue.
     */
    private static native void OnTouchMove(int index, int id, float x, float y);
    private static native void OnTouchUp(int index, int id, float x, float y);

    // Ads callback methods
    private static native void OnAdDidClose(String providerName);
    /**
     * The ad natives are private as well; ad events reach them only through the queued lowercase
     * wrappers.
     */
    private static native void OnAdDidOpen(String providerName);
    private static native void OnAdPointsReceived(String providerName, int points);
    private static native void OnAdResponse(String providerName, int id, boolean success, String error);
    private static native void OnAdVideoResponse(String providerName, boolean success, String error);
    private static native void OnAdWillOpen(String providerName);
    
    // Store callback methods
    private static native void StoreOnInitialized(String providerName, boolean success);
    /**
     * The store natives are likewise private and are reached only through the queued store
     * wrappers below.
     */
    private static native void StoreOnProductLoaded(String providerName, boolean success, String id, String title, String description, String price);
    private static native void StoreOnProductPurchased(String providerName, boolean success, String id);
    private static native void StoreOnPurchasesRestored(String providerName, boolean success, String[] ids);
    
    // Queue for running JNI methods in OpenGL renderer thread
    public static Queue<Runnable> mRunnableQueue = new ConcurrentLinkedQueue<Runnable>();
    
    // Ads callback methods
    public static synchronized void onAdDidClose(String providerName)
    {
        // Final copies let the anonymous Runnable capture the arguments. The native call happens
        // later, when the runnable is taken from the queue and run.
        final String tempProviderName = providerName;
        
        // offer on an unbounded ConcurrentLinkedQueue never returns false, so ignoring its result
        // loses no events. The synchronized modifier locks Native.class, which serializes threads
        // enqueuing at the same time.
        mRunnableQueue.offer(new Runnable()
        {
            public void run()
            {
                OnAdDidClose(tempProviderName);
            }
        });
    }

    public static synchronized void onAdDidOpen(String providerName)
    {
        final String tempProviderName = providerName;
        
        mRunnableQueue.offer(new Runnable()
        {
            public void run()
            {
                OnAdDidOpen(tempProviderName);
            }
        });
    }

    /**
     * points is forwarded unchanged as an int together with the provider name.
     */
    public static synchronized void onAdPointsReceived(String providerName, int points)
    {
        final String tempProviderName = providerName;
        final int tempPoints = points;
        
        mRunnableQueue.offer(new Runnable()
        {
            public void run()
            {
                OnAdPointsReceived(tempProviderName, tempPoints);
            }
        });
    }

    /**
     * id, success and error are captured together, so the native handler receives all of them in
     * one call.
     */
    public static synchronized void onAdResponse(String providerName, int id, boolean success, String error)
    {
        final String tempProviderName = providerName;
        final int tempID = id;
        final boolean tempSuccess = success;
        final String tempError = error;
        
        mRunnableQueue.offer(new Runnable()
        {
            public void run()
            {
                OnAdResponse(tempProviderName, tempID, tempSuccess, tempError);
            }
        });
    }
    
    /**
     * Video responses carry no id, unlike onAdResponse; only success and error are forwarded.
     */
    public static synchronized void onAdVideoResponse(String providerName, boolean success, String error)
    {
        final String tempProviderName = providerName;
        final boolean tempSuccess = success;
        final String tempError = error;
        
        mRunnableQueue.offer(new Runnable()
        {
            public void run()
            {
                OnAdVideoResponse(tempProviderName, tempSuccess, tempError);
            }
        });
    }

    public static synchronized void onAdWillOpen(String providerName)
    {
        final String tempProviderName = providerName;
        
        mRunnableQueue.offer(new Runnable()
        {
            public void run()
            {
                OnAdWillOpen(tempProviderName);
            }
        });
    }
    
    // Application methods
    public static synchronized void onPause()
    {
        // Pause is queued like input, so native OnPause runs after every event offered before it
        // and before any offered after it.
        mRunnableQueue.offer(new Runnable()
        {
            public void run()
            {
                OnPause();
            }
        });
    }
    
    /**
     * Resume follows the same FIFO ordering as pause.
     */
    public static synchronized void onResume()
    {
        mRunnableQueue.offer(new Runnable()
        {
            public void run()
            {
                OnResume();
            }
        });
    }
    
    // Input callback methods
    public static synchronized void onTouchDown(int index, int id, float x, float y)
    {
        // The index, id and coordinates are copied as primitives, so each queued event keeps its
        // values from the moment it was offered. For example, a down at (10.5, 20.0) stays at
        // those coordinates even if moves follow immediately.
        final int tempIndex = index;
        final int tempID = id;
        final float tempX = x;
        final float tempY = y;
        
        mRunnableQueue.offer(new Runnable()
        {
            public void run()
            {
                OnTouchDown(tempIndex, tempID, tempX, tempY);
            }
        });
	}

    /**
     * A move is queued per call, so many moves between frames each become a separate native call.
     */
    public static synchronized void onTouchMove(int index, int id, float x, float y)
    {
        final int tempIndex = index;
        final int tempID = id;
        final float tempX = x;
        final float tempY = y;
        
        mRunnableQueue.offer(new Runnable()
        {
            public void run()
            {
                OnTouchMove(tempIndex, tempID, tempX, tempY);
            }
        });
	}

    /**
     * The up event is queued after any earlier down or move for the same id, preserving FIFO
     * order.
     */
    public static synchronized void onTouchUp(int index, int id, float x, float y)
    {
        final int tempIndex = index;
        final int tempID = id;
        final float tempX = x;
        final float tempY = y;
        
        mRunnableQueue.offer(new Runnable()
        {
            public void run()
            {
                OnTouchUp(tempIndex, tempID, tempX, tempY);
            }
        });
	}
    
    // Store callback methods
    public static synchronized void storeOnInitialized(String providerName, boolean success)
    {
        // success is forwarded as given, paired with the provider name that reported it.
        final String tempProviderName = providerName;
        final boolean tempSuccess = success;
        
        mRunnableQueue.offer(new Runnable()
        {
            public void run()
            {
            	StoreOnInitialized(tempProviderName, tempSuccess);
            }
        });
	}
    
    /**
     * The product fields pass through as given, with the price kept as a String rather than
     * parsed.
     */
    public static synchronized void storeOnProductLoaded(String providerName, boolean success, String id, String title, String description, String price)
    {
        final String tempProviderName = providerName;
        final boolean tempSuccess = success;
        final String tempID = id;
        final String tempTitle = title;
        final String tempDescription = description;
        final String tempPrice = price;
        
        mRunnableQueue.offer(new Runnable()
        {
            public void run()
            {
            	StoreOnProductLoaded(tempProviderName, tempSuccess, tempID, tempTitle, tempDescription, tempPrice);
            }
        });
	}
    
    public static synchronized void storeOnProductPurchased(String providerName, boolean success, String id)
    {
        final String tempProviderName = providerName;
        final boolean tempSuccess = success;
        final String tempID = id;
        
        mRunnableQueue.offer(new Runnable()
        {
            public void run()
            {
            	StoreOnProductPurchased(tempProviderName, tempSuccess, tempID);
            }
        });
	}
    
    /**
     * The ids array is captured by reference, so the native call sees its contents as they are
     * when the runnable runs, not when it was offered.
     */
    public static synchronized void storeOnPurchasesRestored(String providerName, boolean success, String[] ids)
    {
        final String tempProviderName = providerName;
        final boolean tempSuccess = success;
        final String[] tempIDs = ids;
        
        mRunnableQueue.offer(new Runnable()
        {
            public void run()
            {
            	StoreOnPurchasesRestored(tempProviderName, tempSuccess, tempIDs);
            }
        });
	}
}
