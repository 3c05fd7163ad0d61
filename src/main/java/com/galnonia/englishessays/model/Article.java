/*
 * Holds one article's text and display data: heading, body, footer, summary, image URL, tags and
 * name, all as strings. The fields are public and also have matching getters and setters, so
 * callers and serializers can use either route. No value is checked, and every field starts as
 * null until something sets it.
 */
package com.galnonia.englishessays.model;

public class Article {



    public String heading;
    public String body;
    public String footer;
    public String summary;
    public String imageUrl;
    public String tags;
    public String name;

    public String getHeading() {
        return heading;
    }

    public String getBody() {
        return body;
    }

    public String getFooter() {
        return footer;
    }

    public String getSummary() {
        return summary;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTags() {
        return tags;
    }

    public String getName() {
        return name;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setName(String name) {
        this.name = name;
    }
}
