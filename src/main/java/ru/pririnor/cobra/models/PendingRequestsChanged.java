/*
 * Class with no members; an instance carries no data beyond its type.
 */
package ru.pririnor.cobra.models;

public class PendingRequestsChanged {
}
