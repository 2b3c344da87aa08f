/*
 * Deletes files and reads or writes whole files as strings or raw bytes. The string methods borrow
 * a shared one-kilobyte buffer from ByteBufferManager and return it in finally. When the content
 * is larger, they use a buffer of their own. I/O errors are printed, not thrown, so callers get no
 * sign of failure.
 */
package com.tortador.common.utils;

import com.tortador.cameraboard.model.ByteBufferManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * 文件操作工具类 包括字符串读写处理，文件删除处理
 */
public class FileUtil {

    /**
     * A missing file is ignored, and the result of delete() is not checked.
     */
    public static void deleteFile (String fileName)
    {
        File file = new File(fileName);
        if(file.exists())
        {
            file.delete();
        }
    }

    public static String readFile (String fileName) {
        int len = 0;
        ByteBuffer readByteBuffer = null;

        // The buffer is shared and one kilobyte in size; a longer file is read into a buffer of
        // its own size.
        readByteBuffer = ByteBufferManager.getByteBufferOneK();
        ByteBuffer target = readByteBuffer;

        File file = new File(fileName);
        try {
            if (file.exists()) {
                RandomAccessFile fout = new RandomAccessFile(fileName, "r");
                FileChannel fcOut = fout.getChannel();
                len = (int)fcOut.size();
                if (len > target.capacity()) {
                    target = ByteBuffer.allocate(len);
                }
                // The limit stops the loop at the file's size. A read can return fewer bytes than
                // asked for, which is why the read repeats until nothing remains.
                target.limit(len);
                while (target.hasRemaining()) {
                    fcOut.read(target);
                }

                fout.close();
                fcOut.close();
            }


        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            ByteBufferManager.releaseByteBufferOneK(readByteBuffer);
        }

        // If the file does not exist, or reading fails before its size is known, len stays 0 and
        // an empty string is returned. The bytes are decoded with the platform default charset.
        return new String(target.array(),0, len);
    }

    public static void writeFile (String content, String fileName) {
        ByteBuffer byteBuffer = ByteBufferManager.getByteBufferOneK();

        RandomAccessFile fin = null;
        FileChannel fcIn = null;
        byte[] contentBytes = null;
        int len = 0;
        try {
            // Mode "rw" does not truncate, so the file is emptied first and no older content stays
            // past the new length.
            fin = new RandomAccessFile(fileName, "rw");
            fin.setLength(0);
            fcIn = fin.getChannel();

            // The string is encoded with the platform default charset, so the byte count, not the
            // string length, decides which buffer is used.
            contentBytes = content.getBytes();
            len = contentBytes.length;
            // Content that encodes to more bytes than the shared buffer holds is written from a
            // buffer of its own.
            ByteBuffer target = len > byteBuffer.capacity() ? ByteBuffer.wrap(contentBytes) : byteBuffer.put(contentBytes);
            // put() left the position at len, so it is rewound to 0 and the limit set to len. Only
            // the content is then written, never leftover buffer bytes.
            target.position(0);
            target.limit(len);

            // A channel write can take fewer bytes than remain, so it repeats until the buffer is
            // drained.
            while (target.hasRemaining()) {
                fcIn.write(target);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            try {
                if (fin != null) {
                    fin.close();
                }
                if (fcIn != null) {
                    fcIn.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The shared buffer is returned on every path, including after an exception.
            ByteBufferManager.releaseByteBufferOneK(byteBuffer);
        }
    }

    public static void writeFile(ByteArrayOutputStream baos, String fileName) {
        FileOutputStream fos = null;
        try {
            //将字节流转化为字节数组
            byte[] bytes = baos.toByteArray();
            //创建输出流对象
            File file = new File(fileName);
            // FileOutputStream creates the file or truncates an existing one, so the bytes replace
            // any old content.
            fos = new FileOutputStream(file);
            //将字节数组输出到指定文件
            fos.write(bytes);
        }catch (IOException e) {
            e.printStackTrace();
        }finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }
}
