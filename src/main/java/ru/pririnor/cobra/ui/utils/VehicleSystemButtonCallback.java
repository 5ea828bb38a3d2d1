/*
 * Declares no methods, so implementing it puts no obligations on a class.
 */
package ru.pririnor.cobra.ui.utils;

public interface VehicleSystemButtonCallback {
}
