/*
 * Reads a whole file into a byte array sized from the file's length. It copies the data through a
 * 1 KB channel buffer until end of file, then logs the number of bytes read against the expected
 * size.
 */
package com.tortador.common.helper;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class ByteFileReader {
    public static byte[] readBytes(String path) throws IOException{
        File file = new File(path);
        long dataSize = file.length();
        // The array is sized once from length(). A missing file reports length 0, so the array is
        // empty and the open below throws FileNotFoundException.
        byte[] fileData = new byte[(int)dataSize];
        int offset = 0;
        // Closing the file also closes its channel, whether the reads end or throw.
        try (RandomAccessFile ram = new RandomAccessFile(file,"r")) {
            FileChannel channel = ram.getChannel();
            ByteBuffer buff = ByteBuffer.allocate(1024);

            int readBytes = 0;
            do{
                readBytes = channel.read(buff);
                if (readBytes == -1) {
                    break;
                }
                // Each chunk lands at the running offset. For example, a 2500-byte file is copied
                // as 1024, 1024 and 452 bytes, leaving offset at 2500.
                System.arraycopy(buff.array(),0,fileData,offset,readBytes);
                offset+= readBytes;
                // clear() resets the position to 0, so the next read refills the buffer from its
                // start.
                buff.clear();
            }while(true);
        }

        Logger.log("读取文件结束...:"+offset+"   length:"+dataSize);
        return fileData;
    }
}
