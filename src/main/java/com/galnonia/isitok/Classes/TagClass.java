/*
 * Pairs a tag id with its text; the no-argument constructor leaves both null.
 */
package com.galnonia.isitok.Classes;

public class TagClass {

    public String id;
    public String tag;

    public TagClass() {
    }

    public TagClass(String id, String tag) {
        this.id=id;
        this.tag = tag;
    }
}
