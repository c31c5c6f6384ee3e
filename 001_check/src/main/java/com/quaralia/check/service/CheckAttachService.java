/*
 * Checks that the attachment upload channel works by writing an empty text file under the deployed
 * war's check/temp folder. The file is then uploaded through CheckAttachUtil.upLoadTest, and any
 * failure is reported in the result map rather than thrown.
 */
package com.quaralia.check.service;

import com.quaralia.check.model.CheckFrameAttachInfo;
import com.quaralia.check.util.CheckAttachUtil;
import com.quaralia.check.util.CheckClassPathUtil;
import com.quaralia.check.util.CheckSysFileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 附件子项检测
 * 
 */
public class CheckAttachService {

    /**
     * 方法说明：检测附件接口是否通畅
     */
    public Map<String, Object> checkUploadConnection() {
        // Every call reuses the same folder and file name.
        String folderPath = CheckClassPathUtil.getDeployWarPath() + "check/temp/";
        String filePath = folderPath + "testUpload.txt";
        // 判断目录是否存在并创建
        CheckSysFileUtil.isExist(folderPath, true);
        // 创建文件并写入内容
        CheckSysFileUtil.writeContentToFile(folderPath, "testUpload.txt", "");
        // 检测的项目文件，正常是一个空的txt文件即可，实际检测主要是测试连通性
        File file = CheckSysFileUtil.createFile(filePath);
        CheckFrameAttachInfo frameAttachInfo = null;
        InputStream inputStream = null;
        try {
            frameAttachInfo = initAttachInfo(file);
            // If opening the file fails, the stream stays null and is still passed to the upload
            // test.
            inputStream = new FileInputStream(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Map<String, Object> checkResultMap = null;
        try {
            // Exceptions from the upload are discarded and end up as the error result below.
            checkResultMap = CheckAttachUtil.upLoadTest(frameAttachInfo, inputStream);
        } catch (Exception e) {
        }
        // A null or empty result is replaced by an error status with a connection-interrupted
        // message.
        if (checkResultMap == null || checkResultMap.isEmpty()) {
            checkResultMap = new HashMap<String, Object>();
            checkResultMap.put("status", "error");
            checkResultMap.put("message", "连接中断,请检查数据源是否可用");
        }

        // name and desc are added to every result, whether it reports success or error.
        checkResultMap.put("name", "attatchsource");
        checkResultMap.put("desc", "附件数据源连通检测");
        return checkResultMap;
    }

    /**
     * 初始化检测时需要的附件基本信息
     */
    public CheckFrameAttachInfo initAttachInfo(File file) {
        CheckFrameAttachInfo frameAttachInfo = new CheckFrameAttachInfo();
        frameAttachInfo.setAttachFileName(file.getName());
        // The attachment and client guids are fresh random UUIDs on each call. The length is that
        // of the file, which is 0 for the empty test file.
        frameAttachInfo.setAttachGuid(UUID.randomUUID().toString());
        frameAttachInfo.setAttachLength(file.length());
        frameAttachInfo.setFilePath(file.getPath());
        frameAttachInfo.setCliengTag("自检检测");
        frameAttachInfo.setCliengGuid(UUID.randomUUID().toString());
        frameAttachInfo.setContentType("text/plain");
        return frameAttachInfo;
    }

}
