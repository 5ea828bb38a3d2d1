package ru.pririnor.cobra.models;

/**
 * Event posted when the user declines to create a short password. It carries no data.
 */
public class SkipShortPasswordCreate {
}
