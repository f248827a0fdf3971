// Part of the GPU stand-in (a device, not rebuilt here): replaces android-all's class of this name,
// whose GL is native. Its GL answers the queries as an OpenGL ES 2.0 device would and draws nothing.
package com.google.android.gles_jni;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

public class EGLContextImpl extends EGLContext {
    private static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
            (proxy, method, args) -> {
                if (method.getName().equals("glGetString")) return glString((Integer) args[0]);
                Class<?> type = method.getReturnType();
                // Other calls do nothing; boolean and int results are false and 0, unlike real GL.
                return type == boolean.class ? Boolean.FALSE : type == int.class ? Integer.valueOf(0) : null;
            });

    final long handle;

    public EGLContextImpl(long handle) {
        this.handle = handle;
    }

    @Override
    public GL getGL() {
        return GL;
    }

    private static String glString(int name) {
        switch (name) {
            case GL10.GL_VENDOR:
                return "stand-in";
            case GL10.GL_RENDERER:
                return "no GPU (stand-in)";
            case GL10.GL_VERSION:
                return "OpenGL ES 2.0 stand-in";
            case 0x8B8C: // GL_SHADING_LANGUAGE_VERSION
                return "OpenGL ES GLSL ES 1.00";
            default:
                return "";
        }
    }
}
