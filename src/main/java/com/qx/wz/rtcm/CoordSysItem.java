/*
 * Holds one coordinate system entry (number, port and name) and prints it as text such as "index:3
 * port:0 name:X".
 */
package com.qx.wz.rtcm;

public class CoordSysItem {
	private int index;// 坐标系编号
	private int port;
	private String name;// 坐标系名称

	public int getIndex() {
		return index;
	}

	public String getName() {
		return name;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("index:").append(index).append(" port:").append(port).append(" name:").append(name);
		return sb.toString();
	}
}
