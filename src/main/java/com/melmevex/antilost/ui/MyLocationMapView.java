/*
 * An empty class with no fields, methods or behaviour.
 */
package com.melmevex.antilost.ui;

public class MyLocationMapView {}
