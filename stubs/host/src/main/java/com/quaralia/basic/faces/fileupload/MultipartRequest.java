/*
 * Stand-in for the host framework (not part of the tool): a multipart request as the host's upload
 * filter hands it on, its files by field name and its form fields as parameters.
 */
package com.quaralia.basic.faces.fileupload;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public class MultipartRequest extends HttpServletRequestWrapper {

    private final Map<String, List<FileItem>> fileParams = new HashMap<>();

    private final Map<String, String> formParams = new HashMap<>();

    /** Reads the whole multipart body. */
    public MultipartRequest(HttpServletRequest request) throws IOException {
        super(request);
        try {
            for (FileItem item : new ServletFileUpload(new DiskFileItemFactory()).parseRequest(request)) {
                if (item.isFormField()) {
                    formParams.put(item.getFieldName(), item.getString("UTF-8"));
                }
                else {
                    fileParams.computeIfAbsent(item.getFieldName(), name -> new ArrayList<>()).add(item);
                }
            }
        }
        catch (FileUploadException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /** The uploaded files by field name. */
    public Map<String, List<FileItem>> getFileParams() {
        return fileParams;
    }

    /** A form field of the body, else a parameter of the query string. */
    @Override
    public String getParameter(String name) {
        String value = formParams.get(name);
        return value != null ? value : super.getParameter(name);
    }
}
