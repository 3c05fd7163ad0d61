/*
 * Holds a title and its position number for one entry in a list.
 */
package com.galnonia.englishessays.model;

public class TextEntry {

    public String title;


    public int position;

    public int getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
