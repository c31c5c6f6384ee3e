/*
 * Lists the application's profile files and returns one file's text formatted as HTML for display.
 * Both methods draw on CheckSysFileUtil.getAllProFile, and getProFileContent reads a requested
 * path only when isProFile finds it in that same list.
 */
package com.quaralia.check.service;

import com.quaralia.check.util.CheckStringUtil;
import com.quaralia.check.util.CheckSysFileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class ProfileService {

	/**
	 * Each entry holds a file's name and path; the list is empty when no files are found.
	 */
	public List<Map<String, String>> getProFile() {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		List<File> fileList = CheckSysFileUtil.getAllProFile();
		if (CheckStringUtil.isNotEmpty(fileList)) {
			for (File file : fileList) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("fileName", file.getName());
				map.put("filePath", file.getPath());
				list.add(map);
			}
		}
		return list;
	}

	public Map<String, String> getProFileContent(HttpServletRequest request) {
		HashMap<String, String> map = new HashMap<String, String>();
		String filePath = request.getParameter("filePath");
		String suffix = "";
		// The type is everything after the first dot, so "conf/app.v2.properties" gives
		// "v2.properties" and a path with no dot gives "".
		if (filePath != null && filePath.indexOf(".") != -1) {
			suffix = filePath.substring(filePath.indexOf(".") + 1);
		}
		map.put("fileType", suffix);
		// fileType is set even when the path is rejected, in which case the map has no "content"
		// key.
		if (CheckStringUtil.isNotEmpty(filePath) && isProFile(filePath)) {
			List<String> contentList = CheckSysFileUtil.getContentFromSystemByLine(filePath, "UTF-8");
			StringBuffer sbBuffer = new StringBuffer();
			for (String lineStr : contentList) {
				// Angle brackets in the file text are escaped before the font tags are added, so
				// only the added tags render as markup; lines that start with "#" are shown in
				// green.
				lineStr = lineStr.replace("<", "&lt;").replace(">", "&gt;");
				if (lineStr.startsWith("#")) {
					lineStr = "<font color=\"green\">" + lineStr + "</font>";
				}
				sbBuffer.append(lineStr + "<br/>");
			}
			map.put("content", sbBuffer.toString());
		}
		return map;
	}

	/**
	 * Canonical paths are compared, so "conf/../conf/a.properties" matches a listed
	 * "conf/a.properties"; a null list or an IOException while resolving gives false.
	 */
	private boolean isProFile(String filePath) {
		List<File> fileList = CheckSysFileUtil.getAllProFile();
		if (fileList == null) {
			return false;
		}
		try {
			String target = new File(filePath).getCanonicalPath();
			for (File file : fileList) {
				if (file.getCanonicalPath().equals(target)) {
					return true;
				}
			}
		}
		catch (IOException e) {
			return false;
		}
		return false;
	}
}
