/*
 * Mutable holder for a view name and a model map; each setter and add method returns this, so
 * calls can be chained.
 */
package com.quaralia.check.mvc.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * CheckModelAndView.
 * 
 */
public class CheckModelAndView {
    /**
     * 视图.
     */
    private String view;

    /**
     * 模型.
     */
    private Map<String, Object> model = new HashMap<>();

    public CheckModelAndView setView(String view) {
        this.view = view;
        return this;
    }

    public String getView() {
        return this.view;
    }

    public CheckModelAndView addObject(String attributeName, Object attributeValue) {
        model.put(attributeName, attributeValue);
        return this;
    }

    public CheckModelAndView addAllObjects(Map<String, ?> modelMap) {
        model.putAll(modelMap);
        return this;
    }

    /**
     * Returns the live map rather than a copy; it starts empty and non-null, and addAllObjects
     * overwrites entries with the same key.
     */
    public Map<String, Object> getModel() {
        return this.model;
    }
}
