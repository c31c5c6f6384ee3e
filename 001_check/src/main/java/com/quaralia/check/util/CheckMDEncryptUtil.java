package com.quaralia.check.util;

import org.apache.commons.codec.digest.DigestUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * 摘要计算工具类（结果为小写十六进制字符串，不关闭输入流）
 */
public class CheckMDEncryptUtil {

    /**
     * 计算MD5
     *
     * @param in
     *            输入流
     * @return String
     * @throws IOException
     *             读取出错
     */
    public static String md5Hex(InputStream in) throws IOException {
        return DigestUtils.md5Hex(in);
    }

    /**
     * 计算SHA-1
     *
     * @param in
     *            输入流
     * @return String
     * @throws IOException
     *             读取出错
     */
    public static String sha1Hex(InputStream in) throws IOException {
        return DigestUtils.sha1Hex(in);
    }

    /**
     * 计算SHA-256
     *
     * @param in
     *            输入流
     * @return String
     * @throws IOException
     *             读取出错
     */
    public static String sha256Hex(InputStream in) throws IOException {
        return DigestUtils.sha256Hex(in);
    }
}
