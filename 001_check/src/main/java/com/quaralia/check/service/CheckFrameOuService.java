/*
 * Looks up unit details for an ouGuid by delegating straight to CheckOuInfoUtil, adding no logic
 * of its own.
 */
package com.quaralia.check.service;

import com.quaralia.check.model.CheckFrameOu;
import com.quaralia.check.util.CheckOuInfoUtil;

public class CheckFrameOuService {

    /**
     * 根据ouGuid获取单位信息
     * @param ouGuid
     * @return
     */
    public CheckFrameOu getOuByOuGuid(String ouGuid) {
        return CheckOuInfoUtil.getOuByOuGuid(ouGuid);
    }
}
