/*
 * Read-only holder for one trend entry: the station's name, image and stream address under Radio,
 * and its count, kept as a String, under Trend.
 */
package com.normerio.canada.radio.model;

/**
 * One entry of the trend API's answer: the station and its play count.
 */
public class TrendModel {

    private Radio radio;
    private Trend trend;

    /**
     * A null here on the first saved entry makes HomeActivity.NowPlaying open the player on a
     * station list.
     */
    public Radio getRadio() {
        return radio;
    }

    public Trend getTrend() {
        return trend;
    }

    public static class Radio {
        private String name;
        private String imageUrl;
        private String radioUrl;

        public String getName() {
            return name;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getRadioUrl() {
            return radioUrl;
        }
    }

    public static class Trend {
        private String count;

        public String getCount() {
            return count;
        }
    }
}
