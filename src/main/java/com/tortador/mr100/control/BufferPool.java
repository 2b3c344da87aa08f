/*
 * Keeps heap ByteBuffers in a blocking queue so callers reuse them instead of allocating new ones.
 * The static block fills the queue with poolSize buffers of bufferSize bytes when the class loads,
 * so changing either field afterwards does not resize the pool. acquire blocks until a buffer is
 * free and hands it out cleared, and release resets it and puts it back. Each acquire should be
 * paired with one release, because once the queue is empty the next acquire waits.
 */
package com.tortador.mr100.control;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 从LinkedBlockingQueue取出{@link ByteBuffer}，有效利用内存，避免GC
 */
public class BufferPool {

    /**
     * 缓存大小
     */
    public static int bufferSize = 1024;
    /**
     * 池子大小
     */
    public static int poolSize = 10;

    /**
     * 缓存队列
     */
    public static LinkedBlockingQueue<ByteBuffer> buffers = new LinkedBlockingQueue<>();

    static {
        //初始化poolSize个byteBuffer
        for (int i = 0; i < poolSize; i++) {
            try {
                buffers.put(ByteBuffer.allocate(bufferSize));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 从缓存池子拿出byteBuffer
     */
    public static ByteBuffer acquire() {
        ByteBuffer buffer;
        try {
            // Blocks while every buffer is out. clear then resets position to 0 and limit to
            // capacity, so the caller gets the whole buffer however the last user left it.
            buffer = buffers.take();
            ((Buffer) buffer).clear();
        } catch (InterruptedException e) {
            System.err.println("获取byteBuffer失败");
            // On interrupt nothing was taken, so the pool is unchanged and the caller must be
            // ready for a null result.
            buffer = null;
            e.printStackTrace();
        }
        return buffer;
    }

    /**
     * 释放该byteBuffer
     */
    public static void release(ByteBuffer byteBuffer) {
        try {
            ((Buffer) byteBuffer).clear();
            ((Buffer) byteBuffer).limit(bufferSize);
            // The queue is unbounded, so any buffer passed here is added, including one that did
            // not come from the pool.
            buffers.put(byteBuffer);
        } catch (InterruptedException e) {
            System.err.println("释放byteBuffer失败");
            e.printStackTrace();
        }
    }
}
