/*
 * Exposes one endpoint under /attach that hands the upload check to a new attachment service and
 * returns its result map unchanged.
 */
package com.quaralia.check.controller;

import com.quaralia.check.core.annotation.CheckController;
import com.quaralia.check.mvc.annotation.CheckRequestMapping;
import com.quaralia.check.mvc.annotation.CheckResponseBody;
import com.quaralia.check.service.CheckAttachService;

import java.util.Map;

/**
 * 附件检测
 */
@CheckController
@CheckRequestMapping("/attach")
public class AttachController {

    /**
     * 上传一个测试附件，检测附件接口及其数据源是否通畅
     */
    @CheckRequestMapping("/checkUploadConnection")
    @CheckResponseBody
    public Map<String, Object> checkUploadConnection() {
        // A new service is built on each call, so nothing carries over between requests.
        return new CheckAttachService().checkUploadConnection();
    }
}
