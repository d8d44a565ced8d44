/*
 * Holds one notification setting as a key, a label and an integer flag.
 */
package com.galnonia.isitok.Classes;

public class NotificationSettings {
    public String key, text;
    public int value = 0;
    public NotificationSettings(String key,String text,int value){
        this.key = key;
        this.text = text;
        this.value = value;
    }
    public boolean isActive(){
        // Only 1 means active; 0, 2 or -1 all read as off.
        return value==1;
    }
}
