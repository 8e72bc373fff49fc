package com.w.argps2;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws a colored cube with fixed-point vertices through the OpenGL ES 1.0 client array pointers.
 */
class Cube {
	public Cube() {
        // Buffers to be passed to gl*Pointer() functions
        // must be direct, i.e., they must be placed on the
        // native heap where the garbage collector cannot
        // move them.
        //
        // Buffers with multi-byte datatypes (e.g., short, int, float)
        // must have their byte order set to native order

        ByteBuffer vbb = ByteBuffer.allocateDirect(verts.length * 4);
        // Each int takes four bytes, so 24 coordinates need 96 bytes.
        vbb.order(ByteOrder.nativeOrder());
        mVertexBuffer = vbb.asIntBuffer();
        mVertexBuffer.put(verts);
        // Rewinds after the put so that GL reads from the first element.
        mVertexBuffer.position(0);

        ByteBuffer cbb = ByteBuffer.allocateDirect(colors.length * 4);
        cbb.order(ByteOrder.nativeOrder());
        mColorBuffer = cbb.asFloatBuffer();
        mColorBuffer.put(colors);
        mColorBuffer.position(0);

        // Single bytes have no byte order, so no order() call is needed here.
        mIndexBuffer = ByteBuffer.allocateDirect(indices.length);
        mIndexBuffer.put(indices);
        mIndexBuffer.position(0);
    }

    public void draw(GL10 gl) {
        // Triangles are wound clockwise, so the front face is set to match the index order.
        gl.glFrontFace(GL10.GL_CW);
        gl.glVertexPointer(3, GL10.GL_FIXED, 0, mVertexBuffer);
        // The colors are held in a FloatBuffer, so they are declared as GL_FLOAT.
        gl.glColorPointer(4, GL10.GL_FLOAT, 0, mColorBuffer);
        gl.glDrawElements(GL10.GL_TRIANGLES, indices.length, GL10.GL_UNSIGNED_BYTE, mIndexBuffer);
    }

    private IntBuffer   mVertexBuffer;
    private FloatBuffer mColorBuffer;
    private ByteBuffer  mIndexBuffer;

    // A cube centered on the origin, in 16.16 fixed point
    private int one = 0x10000;
    /**
     * Eight corners of x, y, z, each a multiple of one, which is 1.0 in 16.16 fixed point, so the
     * cube spans -1 to 1.
     */
    private int verts[] = {
        -one, -one, -one,
         one, -one, -one,
         one,  one, -one,
        -one,  one, -one,
        -one, -one,  one,
         one, -one,  one,
         one,  one,  one,
        -one,  one,  one,
    };

    private float colors[] = {
    	//eight vertices' colors
        0,  0,  0,  .5f,
        1f, 0,  0,  .1f,
        1f, 1f, 0,  .5f,
        0,  1f, 0,  .1f,
        0,  0,  1f, .1f,
        1f, 0,  1f, .2f,
        1f, 1f, 1f, .1f,
        0,  1f, 1f, .1f
    };
    
    //12 triangles, two on each of the six sides of the cube
    private byte indices[] = {
        0, 4, 5,    0, 5, 1,
        1, 5, 6,    1, 6, 2,
        2, 6, 7,    2, 7, 3,
        3, 7, 4,    3, 4, 0,
        4, 7, 6,    4, 6, 5,
        3, 0, 1,    3, 1, 2
    };
}
