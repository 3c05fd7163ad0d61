/*
 * Holds one essay's listing data: title, subtitle, author, and read and favourite status as
 * strings, plus its index and page count as ints. The fields are public alongside the accessors,
 * so they can be read or written directly. The strings start as null and the ints start at 0 until
 * set.
 */
package com.galnonia.englishessays.model;

public class EssayDetails {


    public String title;

    public String subtitle;
    public String readStatus;
    public String author;
    public String favouriteStatus;

    public int index;
    public int pageCount;

    public int getPageCount() {
        return pageCount;
    }

    public String getTitle() {
        return title;
    }

    public String getFavouriteStatus() {
        return favouriteStatus;
    }

    public int getIndex() {
        return index;
    }

    public String getReadStatus() {
        return readStatus;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setAuthor(String author) {

    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setFavouriteStatus(String favouriteStatus) {
        this.favouriteStatus = favouriteStatus;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setReadStatus(String readStatus) {
        this.readStatus = readStatus;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
}
