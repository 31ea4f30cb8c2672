/*
 * Carries one item and its parent as four strings with plain getters and setters. In the
 * controller test, a root item comes back with an empty parentId and no parentName key at all.
 */
package com.obratix.bi.getuserlist.entity;

import com.fasterxml.jackson.annotation.JsonInclude;

// Answer of getparent; fields left unset are left out of the JSON
@JsonInclude(JsonInclude.Include.NON_NULL)
public class GetParentResponseEntity {
    private String id;
    private String name;
    private String parentId;
    /**
     * This stays unset for a root item, because no parent row is found, so the root's JSON has no
     * parentName key.
     */
    private String parentName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }
}
