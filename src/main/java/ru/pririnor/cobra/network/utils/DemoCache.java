/*
 * Declares an empty class in the network utilities package, with no members.
 */
package ru.pririnor.cobra.network.utils;

public class DemoCache {
}
