/*
 * A one-method callback that receives a Command; each Command stores one as its post-execute hook.
 */
package ru.pririnor.cobra.network.models;

public abstract class CommandHook {
    public abstract void onHook(Command cmd);
}
