/*
 * Reads a whole file into a byte array whose size comes from the file's length at the time of the
 * call, filling it through a 1 KB channel buffer.
 */
package com.tortador.common.utils;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class ByteUtil {
	private static final  String TAG = "ByteUtil";
	
	/**
	 * 从文件中读取字节
	 * @param fileName 文件路径
	 * @return 文件内容
	 * @throws IOException
	 */
	public static byte[] getBytes(String fileName) throws IOException{
		File file = new File(fileName);
		long length = file.length();
		byte[] bytes = new byte[(int) length];
		RandomAccessFile raf=new RandomAccessFile(file, "r");
		 FileChannel channel = raf.getChannel(); 
		 ByteBuffer buffer = ByteBuffer.allocate(1024); 
		 int total=0;
		 int count=0;
		 try {
		 while((count=channel.read(buffer))!=-1){ 
			 // clear() resets the buffer's position, so each read fills the buffer from index 0.
			 // The copy therefore always starts there and lands at the running total.
			 System.arraycopy(buffer.array(), 0, bytes, total, count);
			 total+=count;
			 buffer.clear(); 
		 } 
		 } finally {
			 raf.close();
		 }
		 Log.i(TAG, "读取文件结束...:"+(total)+"   length:"+length);
		return bytes;
	}
}
