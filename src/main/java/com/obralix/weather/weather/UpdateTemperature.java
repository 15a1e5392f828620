package com.obralix.weather.weather;

/**
 * Observer of Const.publisherTemPerature: the temperature unit changed.
 */
public interface UpdateTemperature {
    void updateTemperature();
}
