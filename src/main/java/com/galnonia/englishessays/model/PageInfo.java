/*
 * Pairs one page's text with its page number.
 */
package com.galnonia.englishessays.model;

public class PageInfo {

    public String pageText;

    public int pageNumber;

    public int getPageNumber() {
        return pageNumber;
    }
}
