/*
 * Holds two JSON arrays, one for in-app log entries and one for lead log entries. Each starts
 * empty and can be replaced as a whole through its setter.
 */
package com.pelteno.insider.models;

import org.json.JSONArray;

public class InappLog {

    private JSONArray inappLogArray = new JSONArray();
    private JSONArray leadLogArray = new JSONArray();

    public InappLog() {
    }

    /**
     * Returns the field itself, so entries a caller appends change this object's state.
     */
    public JSONArray getInappLogArray() {
        return inappLogArray;
    }

    public JSONArray getLeadLogArray() {
        return leadLogArray;
    }

    public void setInappLogArray(JSONArray inappLogArray) {
        this.inappLogArray = inappLogArray;
    }

    public void setLeadLogArray(JSONArray leadLogArray) {
        this.leadLogArray = leadLogArray;
    }

}
