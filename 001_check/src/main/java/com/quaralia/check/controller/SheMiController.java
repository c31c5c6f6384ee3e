/*
 * Offers two POST-only repair actions under /shemi, each run by a new SheMiService and answered
 * with the service's result string. The two actions move the database between the non-classified
 * and classified setups.
 */
package com.quaralia.check.controller;

import com.quaralia.check.core.annotation.CheckController;
import com.quaralia.check.mvc.annotation.CheckRequestMapping;
import com.quaralia.check.mvc.annotation.CheckRequestMethod;
import com.quaralia.check.mvc.annotation.CheckResponseBody;
import com.quaralia.check.service.SheMiService;

/**
 * 涉密加解密修复
 */
@CheckController
@CheckRequestMapping("/shemi")
public class SheMiController {

    /**
     * 解密修复：删除全部防篡改配置，按非涉密重建用户视图
     */
    @CheckRequestMapping(value = "/updateFsm", method = CheckRequestMethod.POST)
    @CheckResponseBody
    public String updateFsm() {
        // No request data is read, so the scope of the repair is decided entirely by the service.
        return new SheMiService().updateFsm();
    }

    /**
     * 加密修复：为用户表及附件表补齐防篡改配置，按涉密重建用户视图
     */
    @CheckRequestMapping(value = "/updateSm", method = CheckRequestMethod.POST)
    @CheckResponseBody
    public String updateSm() {
        // Also parameterless; it is the counterpart of updateFsm and writes the opposite setup.
        return new SheMiService().updateSm();
    }
}
