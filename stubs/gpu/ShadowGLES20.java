// Part of the GPU stand-in (a device, not rebuilt here): a Robolectric shadow of GLES20 that answers
// as a working OpenGL ES 2.0 device would. Objects get ids, shaders compile, programs link, every
// uniform and attribute name gets a location, and drawing does nothing.
package gpu;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

@Implements(GLES20.class)
public class ShadowGLES20 extends org.robolectric.shadows.ShadowGLES20 {
    private static int lastId = 1000;
    private static final Map<String, Integer> locations = new HashMap<>();

    private static synchronized int nextId() {
        return ++lastId;
    }

    @Implementation
    protected static void glGenBuffers(int n, int[] buffers, int offset) {
        for (int i = 0; i < n; i++) buffers[offset + i] = nextId();
    }

    @Implementation
    protected static void glGenBuffers(int n, IntBuffer buffers) {
        for (int i = 0; i < n; i++) buffers.put(buffers.position() + i, nextId());
    }

    @Implementation
    protected static void glGenTextures(int n, IntBuffer textures) {
        glGenBuffers(n, textures);
    }

    @Implementation
    protected static void glGetShaderiv(int shader, int pname, IntBuffer params) {
        params.put(params.position(), pname == GLES20.GL_COMPILE_STATUS ? 1 : 0);
    }

    @Implementation
    protected static void glGetProgramiv(int program, int pname, IntBuffer params) {
        params.put(params.position(), pname == GLES20.GL_LINK_STATUS ? 1 : 0);
    }

    @Implementation
    protected static synchronized int glGetUniformLocation(int program, String name) {
        // An attribute gets the location of a same-named uniform here, while GL keeps the two
        // apart.
        return locations.computeIfAbsent(program + "/" + name, key -> locations.size());
    }

    @Implementation
    protected static int glGetAttribLocation(int program, String name) {
        return glGetUniformLocation(program, name);
    }

    @Implementation
    protected static void glGetIntegerv(int pname, IntBuffer params) {
        // Every other parameter reads as 8 here; GL gives the device's own value for each.
        params.put(params.position(), pname == GLES20.GL_MAX_TEXTURE_SIZE ? 4096 : 8);
    }

    @Implementation
    protected static String glGetString(int name) {
        // The GL of the EGL stand-in, which loads outside Robolectric's sandbox, holds the answers.
        return ((GL10) ((EGL10) EGLContext.getEGL()).eglGetCurrentContext().getGL()).glGetString(name);
    }
}
