/*
 * Serializable bean of nine String fields with plain getters and setters. Every field starts as
 * null, and nothing here validates the values or links the guid fields to each other.
 */
package com.quaralia.check.model;

import java.io.Serializable;

/**
 * No equals or hashCode is defined, so two instances with the same ouGuid are still distinct keys
 * in hash-based collections.
 */
public class CheckFrameOu implements Serializable  {

	private String ouGuid;

    private String ouName;

    private String baseOuGuid;

    /**
     * Stored as given; nothing here checks that it differs from ouGuid or refers to an existing
     * record.
     */
    private String parentOuGuid;

    private String ouCodeLevel;

    /**
     * ouCodeLevel and ouCodeFull are independent strings, and setting one does not update the
     * other.
     */
    private String ouCodeFull;

    private String dimension;

    private String unionGuid;

    private String baseOuCode;

    public String getOuGuid() {
        return this.ouGuid;
    }

    public void setOuGuid(String ouGuid) {
        this.ouGuid = ouGuid;
    }

    public String getOuName() {
        return this.ouName;
    }

    public void setOuName(String ouName) {
        this.ouName = ouName;
    }

    public String getBaseOuGuid() {
        return this.baseOuGuid;
    }

    public void setBaseOuGuid(String baseOuGuid) {
        this.baseOuGuid = baseOuGuid;
    }

    public String getParentOuGuid() {
        return this.parentOuGuid;
    }

    public void setParentOuGuid(String parentOuGuid) {
        this.parentOuGuid = parentOuGuid;
    }

    public String getOuCodeLevel() {
        return this.ouCodeLevel;
    }

    public void setOuCodeLevel(String ouCodeLevel) {
        this.ouCodeLevel = ouCodeLevel;
    }

    public String getOuCodeFull() {
        return this.ouCodeFull;
    }

    public void setOuCodeFull(String ouCodeFull) {
        this.ouCodeFull = ouCodeFull;
    }

    public String getDimension() {
        return this.dimension;
    }

    public void setDimension(String dimension) {
        this.dimension = dimension;
    }

    public String getUnionGuid() {
        return this.unionGuid;
    }

    public void setUnionGuid(String unionGuid) {
        this.unionGuid = unionGuid;
    }

    public String getBaseOuCode() {
        return this.baseOuCode;
    }

    public void setBaseOuCode(String baseOuCode) {
        this.baseOuCode = baseOuCode;
    }

}
