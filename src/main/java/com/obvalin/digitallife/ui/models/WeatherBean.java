package com.obvalin.digitallife.ui.models;

/**
 * The weather reply: {code, data:{location, temperature, weather, indices}}.
 */
public class WeatherBean {
    private int code;
    private WeatherModel data;

    public int getCode() {
        return code;
    }

    public WeatherModel getData() {
        return data;
    }
}
