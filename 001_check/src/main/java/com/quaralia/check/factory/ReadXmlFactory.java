package com.quaralia.check.factory;

import com.quaralia.check.xml.CheckReadXML;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ReadXmlFactory
{
	/**
	 * Holds one CheckReadXML per key for the life of the class. Entries are never removed.
	 */
	private static Map<String, CheckReadXML> xmlMap = new ConcurrentHashMap<String, CheckReadXML>();

    /**
     * The holder class delays creating the singleton until getInstance is first called.
     */
    private static class LazyHolder {
        public static final ReadXmlFactory INSTANCE = new ReadXmlFactory();
    }

    public static ReadXmlFactory getInstance() {
        return LazyHolder.INSTANCE;
    }
	
    public static CheckReadXML getReadXml(String key){
		
		// Later calls with a key already cached get the same instance back; concurrent first
		// calls for one key share the one instance created.
		return xmlMap.computeIfAbsent(key, CheckReadXML::new);
		
	}
    
}
