/*
 * Holds one app entry as five plain strings, readable through the public fields or the matching
 * getters; nothing here checks or converts them.
 */
package com.galnonia.englishessays.model;

public class TrendingApp {

    public String name;
    public String description;
    public String rating;
    public String iconName;
    public String packageName;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getRating() {
        return rating;
    }

    public String getIconName() {
        return iconName;
    }

    public String getPackageName() {
        return packageName;
    }
}
