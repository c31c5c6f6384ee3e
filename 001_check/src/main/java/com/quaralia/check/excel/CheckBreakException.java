package com.quaralia.check.excel;

import org.xml.sax.SAXException;

/**
 * 自定义Excel中断异常类
 * 
 * 
 */
public class CheckBreakException extends SAXException {}
