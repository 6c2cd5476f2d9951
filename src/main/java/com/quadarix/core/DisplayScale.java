/*
 * Keeps the screen density in a static field shared by all callers, so scaleDimension converts dp
 * to pixels with whatever density the last constructor or updateDensity call read. Until then the
 * density is 1. It also queries and caches the largest texture size the device's OpenGL ES 2
 * driver allows.
 */
package com.quadarix.core;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

final class DisplayScale {

    final Context context;
    final Resources resources;

    private static int mMaxTextureSize;

    public DisplayScale(Context applicationContext) {
        this.context = applicationContext;
        this.resources = context.getResources();
        if (resources != null)
            mDensity = getDisplayMetrics().density;
    }

    /**
     * Queries EGL/OpenGL for the maximum supported texture dimension
     * on this device. Creates a temporary EGL surface, queries the GL
     * limit via glGetIntegerv(GL_MAX_TEXTURE_SIZE), then tears everything
     * down. Result is cached for subsequent calls.
     *
     * @return max texture size in pixels
     */
    static int queryMaxTextureSize() {
        // Zero means not yet queried; if the query itself yields 0, the next call queries again.
        if (mMaxTextureSize > 0) return mMaxTextureSize;
        android.opengl.EGLDisplay dpy = android.opengl.EGL14.eglGetDisplay(android.opengl.EGL14.EGL_DEFAULT_DISPLAY);
        int[] ver = new int[2];
        android.opengl.EGL14.eglInitialize(dpy, ver, 0, ver, 1);
        int[] cfgAttrs = {
            android.opengl.EGL14.EGL_COLOR_BUFFER_TYPE, android.opengl.EGL14.EGL_RGB_BUFFER,
            android.opengl.EGL14.EGL_LEVEL, 0,
            android.opengl.EGL14.EGL_RENDERABLE_TYPE, android.opengl.EGL14.EGL_OPENGL_ES2_BIT,
            android.opengl.EGL14.EGL_SURFACE_TYPE, android.opengl.EGL14.EGL_PBUFFER_BIT,
            android.opengl.EGL14.EGL_NONE
        };
        android.opengl.EGLConfig[] cfgs = new android.opengl.EGLConfig[1];
        int[] numCfg = new int[1];
        android.opengl.EGL14.eglChooseConfig(dpy, cfgAttrs, 0, cfgs, 0, 1, numCfg, 0);
        android.opengl.EGLConfig cfg = cfgs[0];
        // The 64 by 64 pbuffer exists only so the context can be made current, since glGetIntegerv
        // needs a current context.
        int[] surfAttrs = {
            android.opengl.EGL14.EGL_WIDTH, 64, android.opengl.EGL14.EGL_HEIGHT, 64,
            android.opengl.EGL14.EGL_NONE
        };
        android.opengl.EGLSurface surf = android.opengl.EGL14.eglCreatePbufferSurface(dpy, cfg, surfAttrs, 0);
        int[] ctxAttrs = { android.opengl.EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, android.opengl.EGL14.EGL_NONE };
        android.opengl.EGLContext ctx = android.opengl.EGL14.eglCreateContext(dpy, cfg, android.opengl.EGL14.EGL_NO_CONTEXT, ctxAttrs, 0);
        android.opengl.EGL14.eglMakeCurrent(dpy, surf, surf, ctx);
        int[] texSize = new int[1];
        android.opengl.GLES20.glGetIntegerv(android.opengl.GLES20.GL_MAX_TEXTURE_SIZE, texSize, 0);
        mMaxTextureSize = texSize[0];
        // The context is released before the surface and context are destroyed and the display
        // terminated, so no EGL state stays bound to this thread.
        android.opengl.EGL14.eglMakeCurrent(dpy, android.opengl.EGL14.EGL_NO_SURFACE, android.opengl.EGL14.EGL_NO_SURFACE, android.opengl.EGL14.EGL_NO_CONTEXT);
        android.opengl.EGL14.eglDestroySurface(dpy, surf);
        android.opengl.EGL14.eglDestroyContext(dpy, ctx);
        android.opengl.EGL14.eglTerminate(dpy);
        return mMaxTextureSize;
    }

    // ==================== Display density ====================

    private static float mDensity = 1;

    static float getDensity() {
        return mDensity;
    }

    final DisplayMetrics getDisplayMetrics() {
        return resources.getDisplayMetrics();
    }

    /**
     * The product is truncated toward zero: 15 dp at density 1.5 gives 22.5, returned as 22.
     */
    static int scaleDimension(int dimensionDP) {
        float density = DisplayScale.getDensity();
        return (int)(dimensionDP * density);
    }

    /**
     * Changes the density for every later scaleDimension call; BadgeBuilder instances already made
     * keep the scale they read.
     */
    void updateDensity(){
        mDensity = resources.getDisplayMetrics().density;
    }
}
