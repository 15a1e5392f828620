package com.obralix.weather.models.Weather;

/**
 * One hour of the "hourly" block; it has the same fields as "currently".
 */
public class DataHour extends Currently {
}
