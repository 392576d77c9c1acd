/*
 * Result of Ndk.getCoordinateSystem: the index in use plus the list of available systems, readable
 * through getters or as text.
 */
package com.qx.wz.rtcm;

import java.util.List;

public class QxCoordSysRsp {

	// 当前正在使用的坐标系
	// 要设置/切换坐标系请调用 setCoordinateSystem(int index) 函数
	private int currentCoordSys;
	private List<CoordSysItem> coordSysList;

	public int getCurrentCoordSys() {
		return currentCoordSys;
	}

	public List<CoordSysItem> getCoordSysList() {
		return coordSysList;
	}
	
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("coordSysCurrent:").append(currentCoordSys).append(" [");
		CoordSysItem item = null;
		// A null or empty list prints as "coordSysCurrent:0 []" when the index is 0, and a null
		// item prints as "{},".
		if (coordSysList!=null && coordSysList.size()>0) {
			for (int i = 0; i <coordSysList.size(); i++) {
				sb.append("{");
				item = coordSysList.get(i);
				if (item != null) {
					sb.append(item.toString());
				}
				sb.append("},");
			}
		}
		sb.append("]");
		return sb.toString();
	}
}
