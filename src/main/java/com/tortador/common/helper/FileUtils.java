/*
 * Deletes, writes and reads small text files, staging the bytes in a ByteBuffer borrowed from
 * BufferPool and handed back when each call ends. A write replaces the whole file contents. A read
 * returns the full file as a String, or an empty string when the file doesn't exist.
 */
package com.tortador.common.helper;

import com.tortador.mr100.control.BufferPool;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class FileUtils {
    public static void deleteFile(String file){
        File jsonFile = new File(file);
        // A missing file is ignored, and the result of delete() is not checked.
        if(jsonFile.exists()){
            jsonFile.delete();
        }
    }

    public static void writeText(String text,String file){
        ByteBuffer byteBuffer = BufferPool.acquire();
        {
            RandomAccessFile raf = null;
            FileChannel channel = null;
            try {
                raf = new RandomAccessFile(file,"rw");
                // Emptied first, so shorter text leaves none of the old bytes behind.
                raf.setLength(0);
                channel = raf.getChannel();
                // getBytes() uses the platform default charset. The whole text must fit in the
                // pooled buffer, or put throws BufferOverflowException.
                byte[] bytes = text.getBytes();
                int count = bytes.length;
                byteBuffer.put(bytes);
                // Position and limit are set by hand to frame exactly the bytes just put, as
                // flip() would for a buffer that started at 0.
                byteBuffer.position(0);
                byteBuffer.limit(count);
                // A channel write can take fewer bytes than remain, so it repeats until the buffer
                // is drained.
                while(byteBuffer.hasRemaining()){
                    channel.write(byteBuffer);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (raf != null) {
                        raf.close();
                    }
                    if (channel != null) {
                        channel.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The buffer goes back to the pool in finally, so a failed write still returns it.
                BufferPool.release(byteBuffer);
            }
        }
    }

    public static String readText(String file){
        ByteBuffer byteBuffer = BufferPool.acquire();
        int count = 0;
        {
            RandomAccessFile raf = null;
            FileChannel channel = null;
            File textFile = new File(file);
            try {
                if(textFile.exists()){
                    raf = new RandomAccessFile(file,"r");
                    channel = raf.getChannel();
                    // The file size serves as both the read limit and the length of the returned
                    // string; a 40-byte file fills positions 0 to 39.
                    count = (int)channel.size();
                    byteBuffer.limit(count);
                    while(byteBuffer.hasRemaining()){
                        channel.read(byteBuffer);
                    }
                    raf.close();
                    channel.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                BufferPool.release(byteBuffer);
            }
        }
        // Decodes the first count bytes of the buffer's backing array with the default charset.
        // count stays 0 when the file doesn't exist, which gives an empty string.
        return new String(byteBuffer.array(),0,count);
    }
}
