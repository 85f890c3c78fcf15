/*
 * Static helpers for byte arrays: joining several arrays into one, printing bytes as signed
 * decimal numbers, and cutting one array into two consecutive pieces.
 */
package com.zenlenix.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ByteArrayUtils {
	/**
	 * 合并字节
	 * @throws IOException 
	 */
	public static byte[] joinArrays(byte[]... data) throws IOException{	
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			for(byte[] tmp:data){
				// Null arrays in the varargs are skipped, so joinArrays(a, null, b) gives the
				// bytes of a followed by b.
				if(tmp != null) buffer.write(tmp);
			}
			return buffer.toByteArray();
		} catch (IOException e) {
			throw e;
		}
		
	}
	
	/**
	 * 字节转换十进制
	 */
	public static String bytesToDecimalString(byte[] temp){
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < temp.length; i++){
			int s = 0;
			s = (int)temp[i];
			// Bytes stay signed, so 0xFF prints as -1, and every number, including the last, is
			// followed by a space.
			sb.append(s+" ");
		}
		return sb.toString();
	}
	
	/**
	 * 分割字节数组
	 */
	public static byte[][] splitBytes(byte[] all,int splitIndex,int b2length){
		byte[][] bufs = new byte[2][];
		bufs[0] = new byte[splitIndex];
		// splitIndex + b2length must not exceed all.length, or arraycopy throws; any bytes past
		// that range are dropped.
		System.arraycopy(all,0,bufs[0],0,splitIndex);
		bufs[1] = new byte[b2length];
		System.arraycopy(all,splitIndex,bufs[1],0,b2length);
		return bufs;
	}
}
