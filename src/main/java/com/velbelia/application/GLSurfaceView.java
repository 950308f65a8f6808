/*
 * Sets up an OpenGL ES 2 surface whose rendering and touch input are driven by the Native layer. A
 * custom context factory requests an ES 2 context, and a config chooser requires an RGB 5-6-5
 * surface with no alpha. The renderer forwards surface creation, size changes and each frame to
 * Native, and calls Java.exit when any of them report failure. Before each frame, unless mIsPaused
 * is set, it drains Native.mRunnableQueue on the GL thread. Touch events become per-pointer Native
 * down, up and move calls.
 */
package com.velbelia.application;

import android.content.Context;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

public class GLSurfaceView extends android.opengl.GLSurfaceView {
    /**
     * Read on the GL thread every frame. While it is true, queued runnables wait and are not run.
     */
    public static volatile boolean mIsPaused = false;


    public GLSurfaceView(Context c) {
        super(c);
        setEGLContextFactory(new EGLContextFactory() {
            // EGL attribute key for the context client version, paired below with the value 2.
            private static final int EGL_CONTEXT_CLIENT_VERSION = 12440;

            @Override
            public EGLContext createContext(EGL10 egl10, EGLDisplay eGLDisplay, EGLConfig eGLConfig) {
                EGLContext eGLContext;
                int attribList[];
                // Requests client version 2.
                attribList = new int[3];
                attribList[0] = EGL_CONTEXT_CLIENT_VERSION;
                attribList[1] = 2;
                attribList[2] = EGL10.EGL_NONE;
                eGLContext = egl10.eglCreateContext(eGLDisplay, eGLConfig, EGL10.EGL_NO_CONTEXT, attribList);
                // Any EGL error after creation is fatal. An exception is thrown rather than
                // returning an unusable context.
                if (egl10.eglGetError() != EGL10.EGL_SUCCESS) {
                    Log.e("EGLContextFactory::createContext(): Unable to create a GL context.");
                    throw new IllegalArgumentException("Unable to create a GL context.");
                }
                return eGLContext;
            }

            @Override
            public void destroyContext(EGL10 egl10, EGLDisplay eGLDisplay, EGLContext eGLContext) {
                // Native is notified while the context still exists. A false result calls
                // Java.exit before the context is released.
                if (Native.OnSurfaceDestroyed() == false)
                    Java.exit();
                egl10.eglDestroyContext(eGLDisplay, eGLContext);
            }
        });
        setEGLConfigChooser(new EGLConfigChooser() {
            // Exact channel sizes the chosen config must report: 5-6-5 colour and no alpha. The
            // depth and stencil values serve only as fallbacks when a query fails.
            private static final int ALPHA_SIZE = 0;
            private static final int BLUE_SIZE = 5;
            private static final int DEPTH_SIZE = 0;
            private static final int EGL_OPENGL_ES2_BIT = 4;
            private static final int GREEN_SIZE = 6;
            private static final int RED_SIZE = 5;
            private static final int STENCIL_SIZE = 0;

            // Returns defaultValue when the attribute query fails, so an unreadable attribute
            // counts as that default.
            private int configAttributeGet(EGL10 egl10, EGLDisplay eGLDisplay, EGLConfig eGLConfig, int attribute, int defaultValue) {
                int result[] = new int[1];
                if (egl10.eglGetConfigAttrib(eGLDisplay, eGLConfig, attribute, result) == true)
                    return result[0];
                else
                    return defaultValue;
            }

            @Override
            public EGLConfig chooseConfig(EGL10 egl10, EGLDisplay eGLDisplay) {
                EGLConfig configs[];
                int attribList[];
                int configsNumberTotal[];
                configsNumberTotal = new int[1];
                attribList = new int[9];
                attribList[0] = EGL10.EGL_RED_SIZE;
                attribList[1] = 4;
                attribList[2] = EGL10.EGL_GREEN_SIZE;
                attribList[3] = 4;
                attribList[4] = EGL10.EGL_BLUE_SIZE;
                attribList[5] = 4;
                attribList[6] = EGL10.EGL_RENDERABLE_TYPE;
                attribList[7] = EGL_OPENGL_ES2_BIT;
                attribList[8] = EGL10.EGL_NONE;
                // The first call passes no array, only to count configs with at least 4 bits per
                // colour that can render ES 2. The second call fills an array of exactly that
                // size.
                egl10.eglChooseConfig(eGLDisplay, attribList, null, 0, configsNumberTotal);
                if (configsNumberTotal[0] <= 0) {
                    Log.e("EGLConfigChooser::chooseConfig(): No suitable configs.");
                    throw new IllegalArgumentException("No suitable configs.");
                }
                configs = new EGLConfig[configsNumberTotal[0]];
                egl10.eglChooseConfig(eGLDisplay, attribList, configs, configsNumberTotal[0], configsNumberTotal);
                EGLConfig chosenConfig;
                chosenConfig = null;
                // Keeps the first config, in EGL's order, that matches the exact sizes. For
                // example, an 8-8-8-8 config is skipped even if listed first, and a later 5-6-5-0
                // config is used.
                for (EGLConfig config : configs) {
                    int depth;
                    int stencil;
                    depth = configAttributeGet(egl10, eGLDisplay, config, EGL10.EGL_DEPTH_SIZE, DEPTH_SIZE);
                    stencil = configAttributeGet(egl10, eGLDisplay, config, EGL10.EGL_STENCIL_SIZE, STENCIL_SIZE);
                    if (depth >= 0 && stencil >= 0) {
                        int r;
                        int g;
                        int b;
                        int a;
                        r = configAttributeGet(egl10, eGLDisplay, config, EGL10.EGL_RED_SIZE, 0);
                        g = configAttributeGet(egl10, eGLDisplay, config, EGL10.EGL_GREEN_SIZE, 0);
                        b = configAttributeGet(egl10, eGLDisplay, config, EGL10.EGL_BLUE_SIZE, 0);
                        a = configAttributeGet(egl10, eGLDisplay, config, EGL10.EGL_ALPHA_SIZE, 0);
                        if (r == RED_SIZE && g == GREEN_SIZE && b == BLUE_SIZE && a == ALPHA_SIZE) {
                            chosenConfig = config;
                            break;
                        }
                    }
                }
                if (chosenConfig == null) {
                    Log.e("EGLConfigChooser::chooseConfig(): Suitable config can not be found.");
                    throw new IllegalArgumentException("Suitable config can not be found.");
                }
                return chosenConfig;
            }
        });
        setRenderer(new Renderer() {
            @Override
            public void onDrawFrame(GL10 unused) {
                // Runnables posted from other threads run here on the GL thread, before native
                // drawing of this frame.
                if (mIsPaused == false)
                    while (Native.mRunnableQueue.isEmpty() == false)
                        Native.mRunnableQueue.poll().run();
                if (Native.OnDrawFrame() == false)
                    Java.exit();
            }

            @Override
            public void onSurfaceChanged(GL10 unused, int screenWidth, int screenHeight) {
                // The larger dimension is always passed as the width.
                if (screenWidth > screenHeight) {
                    // For example, a 1080 by 1920 portrait surface is reported as 1920 by 1080.
                    // Equal sides take the else branch, which gives the same result.
                    if (Native.OnSurfaceChanged(screenWidth, screenHeight) == false) {
                        Log.e("Renderer::onSurfaceChanged(): Native.OnSurfaceChanged() return false.");
                        Java.exit();
                    }
                } else {
                    if (Native.OnSurfaceChanged(screenHeight, screenWidth) == false) {
                        Log.e("Renderer::onSurfaceChanged(): Native.OnSurfaceChanged() return false.");
                        Java.exit();
                    }
                }
            }

            @Override
            public void onSurfaceCreated(GL10 unused, EGLConfig eGLConfig) {
                // Native gets a chance to build its GL resources on the new context. Failure is
                // logged and ends in Java.exit.
                if (Native.OnSurfaceCreated() == false) {
                    Log.e("Renderer::onSurfaceCreated(): Native.OnSurfaceCreated() return false.");
                    Java.exit();
                }
            }
        });
    }

    public boolean onTouchEvent(MotionEvent motionEvent) {
        int pointerCount;
        int actionIndex;
        if (motionEvent == null)
            return false;
        pointerCount = motionEvent.getPointerCount();
        actionIndex = motionEvent.getActionIndex();
        // Guards the per-index lookups below against an action index outside the pointer list.
        if (actionIndex >= pointerCount)
            return false;
        int id;
        float x;
        float y;
        id = motionEvent.getPointerId(actionIndex);
        x = motionEvent.getX(actionIndex);
        y = motionEvent.getY(actionIndex);
        // Down and up events concern only the pointer at the action index. A move event carries
        // every pointer, so each one is forwarded with its own index and id.
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN: {
                Native.onTouchDown(actionIndex, id, x, y);
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP: {
                Native.onTouchUp(actionIndex, id, x, y);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                for (int pointerIndex = 0; pointerIndex < pointerCount; pointerIndex++)
                    Native.onTouchMove(pointerIndex, motionEvent.getPointerId(pointerIndex), motionEvent.getX(pointerIndex), motionEvent.getY(pointerIndex));
                break;
            }
            default:
                break;
        }
        // Every event with a valid index is consumed, including unhandled ones such as cancel,
        // which Native never sees.
        return true;
    }
}
