/*
 * Declares a class with no fields, methods or behaviour.
 */
package ru.pririnor.cobra.fcm;

public class InstanceIDServiceListener {

}
