/*
 * Turns each native statistics JSON snapshot into per-path PathDetail records and reports them
 * together with the snapshot totals. dispatchJson parses the text with the shared Gson instance
 * into DataSimple. It then walks the path map with a PathDetailCollector built from the result
 * list and the interval, and passes the totals and the list to IAccServiceCbManager.
 * collectPathDetail is a static helper that takes a map entry plus that list and interval and
 * converts one PathSimple into a PathDetail.
 */
package com.android.linkboost.multi.acc.stats;

import com.android.linkboost.multi.PathDetail;
import com.android.linkboost.multi.callback.IAccServiceCbManager;
import com.android.linkboost.multi.log.MpAccLog;
import com.android.linkboost.multi.models.DataSimple;
import com.android.linkboost.multi.network.NetworkMonitor;
import com.android.linkboost.multi.util.NumUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.PathDetailCollector;

public class DataProcessor {
    public final Gson gson = new Gson();

    /**
     * 分发数据
     * @param jsonString 统计数据json
     * @param updateInterval 统计间隔
     */
    public void dispatchJson(String jsonString, int updateInterval) {
        try {
            DataSimple dataSimple = gson.fromJson(jsonString, DataSimple.class);
            // Empty or JSON-null input parses to null, so the snapshot is dropped without any
            // notification.
            if (dataSimple == null) {
                return;
            }

            HashMap<Integer, DataSimple.PathSimple> pathSimpleHashMap = dataSimple.getPathMap();
            // A snapshot without a path map is also dropped silently, so listeners receive no
            // update for that interval.
            if (pathSimpleHashMap == null) {
                return;
            }

            // 收集各路线的上下行数据
            ArrayList<PathDetail> pathDetails = new ArrayList<>();
            pathSimpleHashMap.forEach(new PathDetailCollector(pathDetails, updateInterval));

            // 上报统计数据
            IAccServiceCbManager.notifyAccDataUpdate(dataSimple.getTotalRxBytes(), dataSimple.getTotalTxBytes(), pathDetails);
        } catch (Exception e) {
            // MpAccLog.e ignores a null message, so an exception that has no message is visible
            // only through the stack trace printed below.
            MpAccLog.e("DataProcessor", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 将收集路线数据，提供给业务端。
     *
     * @param updateInterval 统计间隔
     * @param pathDetails    收集结果
     * @param pathIndex      统计时路径号
     * @param pathSimple     路径统计数据
     */
    public static void collectPathDetail(int updateInterval,
                                         ArrayList<PathDetail> pathDetails,
                                         Integer pathIndex,
                                         DataSimple.PathSimple pathSimple) {
        // Paths with state 0 or link status -2 are left out of the list entirely rather than
        // reported with zero values.
        if (pathSimple.getState() == 0 || pathSimple.getLinkStatus() == -2) {
            return;
        }

        PathDetail pathDetail = new PathDetail();
        pathDetail.setRTT(pathSimple.getRtt());
        // The loss value is converted through NumUtil and multiplied by 100 before it is stored.
        pathDetail.setLost(NumUtil.toFloat(pathSimple.getLost()) * 100.0F);
        // Integer division turns interval counters into per-unit rates: 5001 bytes over an
        // interval of 2 gives 2500, and the remainder is dropped. An interval of 0 would throw
        // ArithmeticException.
        pathDetail.setRxBytes((long) pathSimple.getRxBytes() / updateInterval);
        pathDetail.setTxBytes((long) pathSimple.getTxBytes() / updateInterval);
        pathDetail.setRxPackets(pathSimple.getRxPackets());
        pathDetail.setTxPackets(pathSimple.getTxPackets());
        pathDetail.setTotalRxBytes(pathSimple.getTotalRxBytes());
        pathDetail.setTotalTxBytes(pathSimple.getTotalTxBytes());

        // The interface type is looked up from the source IP, and the interface name comes from
        // that type, so both depend on NetworkMonitor's current state.
        int type = NetworkMonitor.getInstance().getTypeByIp(pathSimple.getSrcAddr().getIp());
        pathDetail.setType(type);
        pathDetail.setLineType(pathSimple.getLineType());
        String ifName = NetworkMonitor.getInstance().getIfName(type);
        pathDetail.setIfName(ifName);
        // A missing destination address becomes an empty string instead of null.
        pathDetail.setDstIp(pathSimple.getDstAddr() == null ? "" : pathSimple.getDstAddr().getIp());

        pathDetails.add(pathDetail);
    }

}
