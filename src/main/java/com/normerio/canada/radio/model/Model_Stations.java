package com.normerio.canada.radio.model;

import java.util.Objects;

/**
 * A radio station as the favourites and station lists store it. Two stations are equal when they
 * play the same radio URL.
 */
public class Model_Stations {

    private String name;
    private String image_url;
    private String radioUrl;
    private String station_name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getRadioUrl() {
        return radioUrl;
    }

    public void setRadioUrl(String radioUrl) {
        this.radioUrl = radioUrl;
    }

    public String getStation_name() {
        return station_name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Model_Stations && Objects.equals(radioUrl, ((Model_Stations) o).radioUrl);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(radioUrl);
    }
}
