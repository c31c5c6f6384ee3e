/*
 * Loads recorded file checksums from a CSV file in the check/md5 folder under the deployed war
 * path into Filemd5Model objects; ReadFile delegates to readXls.
 */
package com.quaralia.check.service;

import com.quaralia.check.mvc.bean.Filemd5Model;
import com.quaralia.check.util.CheckClassPathUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

public class ReadfileService {

    public List<Filemd5Model> ReadFile() {
        return readXls();
    }

    /**
     * 读取 check/md5/md5.csv 中记录的文件md5
     */
    public List<Filemd5Model> readXls() {
        List<Filemd5Model> list = new ArrayList<>();
        try {
            // The path is the deploy war path plus "check/md5/md5.csv", built with the platform
            // separator; when the file is missing, an empty list is returned.
            File md5File = new File(CheckClassPathUtil.getDeployWarPath() + "check" + File.separatorChar + "md5"
                    + File.separatorChar + "md5.csv");
            if (md5File.exists()) {
                try (java.io.BufferedReader reader = new BufferedReader(
                        new FileReader(CheckClassPathUtil.getDeployWarPath() + "check" + File.separatorChar + "md5"
                                + File.separatorChar + "md5.csv"))) {
                    reader.readLine();// 读第一行，标题排除
                    String line = null;
                    // 读下一行到最后一行
                    while ((line = reader.readLine()) != null) {
                        Filemd5Model temp = new Filemd5Model();
                        // Columns are split on commas with no quoting, so "web/a.js,abc" gives
                        // filename "web/a.js" and md5 "abc"; extra columns are ignored, and a line
                        // without a comma throws, which ends the read.
                        String item[] = line.split(",");
                        temp.setFilename(item[0]);
                        temp.setMd5(item[1]);
                        list.add(temp);
                    }
                }
            }
        }
        catch (Exception e) {
            // Any error is printed and the list built up to that point is returned instead of an
            // exception.
            e.printStackTrace();
        }
        return list;

    }

}
