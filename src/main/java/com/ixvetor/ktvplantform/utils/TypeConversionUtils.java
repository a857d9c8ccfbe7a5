/*
 * Converts ints to and from 4-byte little-endian arrays, copies byte ranges, and turns
 * Serializable objects into bytes and back with Java object streams. The object helpers print any
 * exception and return null instead of throwing.
 */
package com.ixvetor.ktvplantform.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class TypeConversionUtils {
	/**
	 * 将int转换为长度为4的byte数组（低位在前）
	 * 
	 * @param res
	 *            要转换的int值
	 * @return byte数组
	 */
	public static byte[] int2byte(int res) {
		byte[] targets = new byte[4];

		targets[0] = (byte) (res & 0xff);
		targets[1] = (byte) ((res >> 8) & 0xff);
		targets[2] = (byte) ((res >> 16) & 0xff);
		// The unsigned shift leaves only the top byte, so no mask is needed; 0x12345678 becomes
		// {0x78, 0x56, 0x34, 0x12}.
		targets[3] = (byte) (res >>> 24);
		return targets;
	}

	/**
	 * 以小端模式将byte[]转成int
	 */
	public static int byte2int(byte[] res) {
		// Masks and shifts keep sign extension from spreading: res[2] << 24 then >>> 8 lands in
		// bits 16 to 23 with zeros above. Only the first four bytes are read, and a shorter array
		// throws ArrayIndexOutOfBoundsException.
		return (res[0] & 0xff) | ((res[1] << 8) & 0xff00)
				| ((res[2] << 24) >>> 8) | (res[3] << 24);
	}
	
	/**
	 * Copies count bytes starting at begin; a count of 0 gives an empty array, and a range past
	 * the end of src throws.
	 */
	public static byte[] subBytes(byte[] src, int begin, int count) {
		byte[] bs = new byte[count];
		for (int i = begin; i < begin + count; i++)
			bs[i - begin] = src[i];
		return bs;
	}

	public static Object byteToObject(byte[] bytes) {
		Object obj = null;
		ByteArrayInputStream byteInput = new ByteArrayInputStream(bytes);
		ObjectInputStream objectInput = null;
		try {
			objectInput = new ObjectInputStream(byteInput);
			// Any read failure, including an unknown class, leaves obj null.
			obj = objectInput.readObject();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				byteInput.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (null != objectInput) {
				try {
					objectInput.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return obj;
	}

	public static byte[] objectToByte(Object obj) {
		byte[] bytes = null;
		ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
		ObjectOutputStream objectOutput = null;
		try {
			objectOutput = new ObjectOutputStream(byteOutput);
			objectOutput.writeObject(obj);
			bytes = byteOutput.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				byteOutput.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (null != objectOutput) {
				try {
					objectOutput.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Null when writing fails, for example when obj is not Serializable.
		return bytes;
	}
}
