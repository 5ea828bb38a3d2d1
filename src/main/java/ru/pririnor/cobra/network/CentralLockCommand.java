/*
 * Door lock toggle: picks the lock or unlock command id from the requested state, and the matching
 * sound for each.
 */
package ru.pririnor.cobra.network;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.models.VehicleState.VehicleSystemState;

public class CentralLockCommand extends StateToggleCommand {

    public CentralLockCommand(int vehicleId, int state) {
        super(vehicleId, state);

    }

    /**
     * Only ON selects LOCK_ON; OFF and UNAVAILABLE both select LOCK_OFF.
     */
    @Override
    protected int getCommandId() {
        // 1840 locks the doors, 1841 unlocks them
        return getState() == VehicleSystemState.ON ? LOCK_ON : LOCK_OFF;
    }

    @Override
    public int getSoundResId() {
        // Switches on the derived command id, so the sound follows the same ON test.
        switch (getCommandId()) {
            case LOCK_ON:
                return R.raw.central_lock_sound;
            case LOCK_OFF:
                return R.raw.central_unlock_sound;
            default:
                return 0;
        }

    }
}
