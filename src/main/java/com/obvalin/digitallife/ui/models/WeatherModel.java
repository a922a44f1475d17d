package com.obvalin.digitallife.ui.models;

/**
 * The weather of a place: temperature is a number as text, weather a condition (DlWeatherUtil's
 * names) and indices the air quality grade (优, 良, 中, 差).
 */
public class WeatherModel {
    public String location;
    public String temperature;
    public String weather;
    public String indices;
}
