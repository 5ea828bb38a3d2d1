/*
 * Callbacks that Tabs fires when a tab position is chosen or left.
 */
package ru.pririnor.cobra.utils;

public interface TabListener
{
    void tabSelected(int position);
    void tabUnselected(int position);
}
