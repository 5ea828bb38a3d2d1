/*
 * Declares a class in the maps package that has no members.
 */
package ru.pririnor.cobra.utils.maps;

public class YandexMapsHelper {
}
