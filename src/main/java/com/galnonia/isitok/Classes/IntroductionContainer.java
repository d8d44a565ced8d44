/*
 * Holds one app-wide introduction item in an eagerly created singleton and hands it out only while
 * that item is marked active.
 */
package com.galnonia.isitok.Classes;

public class IntroductionContainer {
    private static final IntroductionContainer ourInstance = new IntroductionContainer();

    public static IntroductionContainer getInstance() {
        return ourInstance;
    }

    public IntroductionFeedItem theItem;
    public IntroductionFeedItem getIntroduction(){
        // Boolean.TRUE.equals also rejects an item whose active stayed null because its JSON had
        // no active key.
        if(theItem != null && Boolean.TRUE.equals(theItem.active))
            return theItem;
        else
            return null;
    }
    public void setIntroduction(IntroductionFeedItem item){
        theItem = item;
    }
    private IntroductionContainer() {
    }
}
