/*
 * Stand-in for the host framework (not part of the tool): one page of a paged query.
 */
package com.quaralia.database.peisistence.crud.impl.model;

import java.util.List;

public class PageData<T> {

    private final List<T> list;

    public PageData(List<T> list) {
        this.list = list;
    }

    public List<T> getList() {
        return list;
    }
}
