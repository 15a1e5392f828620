package com.obralix.weather.models.CurrentLocation;

/**
 * Target type of Utils.parseJson. Nothing in this version reads its content.
 */
public class CurrentLocation {
}
