/*
 * Empty class with no members or behaviour.
 */
package ru.pririnor.cobra;

public class GCMInstanceIdServiceListener {
}
