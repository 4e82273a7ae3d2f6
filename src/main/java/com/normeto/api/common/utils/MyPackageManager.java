/*
 * Reads how many bytes this app's uid has received and sent since boot and converts both to
 * megabytes. It keeps them as strings such as 1.5M for the getters, which return null until
 * getData has run.
 */
package com.normeto.api.common.utils;

import android.content.Context;
import android.net.TrafficStats;
import android.util.Log;

import java.math.BigDecimal;

public class MyPackageManager {
    Context context;
    /**
     * Received-megabyte total from the previous getData call on this instance; it is used to work
     * out how much arrived since then.
     */
    float initData;
    String strUidRxBytes;
    String strUidTxBytes;



    public MyPackageManager(Context context) {
        this.context = context;
    }

    /**
     * 统计本应用本次开机的流量接收量和发送量
     */
    public void getData() {
        context.getPackageManager();
        //当前的应用的uid
        int packageUid = 0;
        BigDecimal numRx = new BigDecimal("0");
        BigDecimal numTx = new BigDecimal("0");
        packageUid = android.os.Process.myUid();
        long rx = TrafficStats.getUidRxBytes(packageUid);//本应用本次开机总接收量
        long tx = TrafficStats.getUidTxBytes(packageUid);//本应用本次开机总发送量
        float justLoad = 0;
        Log.i("scott", "本应用本次开机总接收量：" + rx);
        Log.i("scott", "本应用本次开机总发送量：" + tx);



        // TrafficStats returns -1 when per-uid counts are unsupported; a count of zero or less
        // leaves the value at 0, so the string becomes 0.0M.
        if (rx > 0) {
            numRx = byteToM(rx);
            justLoad = numRx.floatValue() - initData;
            initData = numRx.floatValue();
        }

        if (tx > 0) {
            numTx = byteToM(tx);
        }


        Log.i("scott", "转换为(M为单位)后的总接收量：" + numRx.floatValue());
        Log.i("scott", "转换为(M为单位)后的总发送量：" + numTx.floatValue());

        setStrUidRxBytes(numRx.floatValue() + "M");
        setStrUidTxBytes(numTx.floatValue() + "M");


    }

    /**
     * 字节转换M
     */
    private BigDecimal byteToM(long l) {
        BigDecimal b = new BigDecimal(Long.toString(l));
        // Example: 1,572,864 bytes / 1024 = 1536, and 1536 / 1024 = 1.5. Because 1024 is a power
        // of two, each quotient ends in a finite decimal, so divide without a rounding mode does
        // not throw.
        b = b.divide(new BigDecimal("1024.0")).divide(new BigDecimal("1024.0"));
        return b;
    }

    public String getStrUidRxBytes() {
        return strUidRxBytes;
    }

    public String getStrUidTxBytes() {
        return strUidTxBytes;
    }

    public void setStrUidRxBytes(String strUidRxBytes) {
        this.strUidRxBytes = strUidRxBytes;
    }

    public void setStrUidTxBytes(String strUidTxBytes){
        this.strUidTxBytes=strUidTxBytes;
    }


}
