/*
 * Pairs a tag name with its id and a selection flag that starts false.
 */
package com.galnonia.isitok.Classes;

public class Tag {

    public String tag_name;
    public String id;
    public Boolean isSelected = false;

    public Tag(String tag_name, String id) {
        this.tag_name = tag_name;
        this.id = id;
    }
}
