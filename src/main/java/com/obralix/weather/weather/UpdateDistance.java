package com.obralix.weather.weather;

/**
 * Observer of Const.publisherDistance: the distance unit changed.
 */
public interface UpdateDistance {
    void updateDistance();
}
