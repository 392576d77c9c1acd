/*
 * One chunk of RTCM correction data for RtcmListener.onRtcmChanged: a byte buffer, the offset and
 * count of its valid bytes, and a creation time.
 */
package com.qx.wz.rtcm;

import java.util.Arrays;

/**
 * 差分数据
 */
public class RtcmSnippet {
    /**
     * 数据接收buffer
     */
    private byte[] buffer;
    /**
     * buffer偏移
     */
    private int offset;
    /**
     * 有效长度
     */
    private int count;
    /**
     * 生成时间
     */
    private long createTime;

    public byte[] getBuffer() {
        return buffer;
    }

    public int getCount() {
        return count;
    }

    public int getOffset() {
        return offset;
    }
    

    @Override
    public String toString() {
        // Prints the whole buffer, not only the counted bytes, under the label NtripSnippet.
        return "NtripSnippet{" +
                "buffer=" + Arrays.toString(buffer) +
                ", offset=" + offset +
                ", count=" + count +
                ", createTime=" + createTime +
                '}';
    }
}
