/*
 * Extracts an uploaded XML file from a multipart request and hands its text, together with the
 * dbtype request parameter, to SqlexportService.Parse, returning the parsed map.
 */
package com.quaralia.check.service;

import com.quaralia.check.util.CheckReflectUtil;
import com.quaralia.check.util.CheckSysFileUtil;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;

public class XmlService
{

    private static String UPLOAD_CLASSNAME = "com.quaralia.basic.faces.fileupload.MultipartRequest";

    @SuppressWarnings("unchecked")
    public Map<String, Object> getXml(HttpServletRequest request) throws Exception {

        String dbtype = request.getParameter("dbtype");
        // 通过反射读取上传请求中的文件参数
        if (UPLOAD_CLASSNAME.equals(request.getClass().getName())) {
            Class<?> multipartRequest = Class.forName(UPLOAD_CLASSNAME);
            Method fileParams = CheckReflectUtil.findMethod(multipartRequest, "getFileParams");
            Map<String, List<FileItem>> filemap = (Map<String, List<FileItem>>) CheckReflectUtil.invokeMethod(fileParams, multipartRequest.cast(request));
            // Only the first item of the form field named file is read, and its bytes are decoded
            // as UTF-8.
            InputStream is = filemap.get("file").get(0).getInputStream();
            String xml = new String(CheckSysFileUtil.getContentFromInputStream(is), "UTF-8");
            return new SqlexportService().Parse(xml, dbtype);

        }

        return null;
    }
}
