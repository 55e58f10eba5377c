/*
 * Declares an empty class with no fields or methods.
 */
package com.fenvara.antiloss.ui;

public class MyLocationMapView {
}
