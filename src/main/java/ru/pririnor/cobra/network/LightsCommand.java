package ru.pririnor.cobra.network;

import ru.autoconnex.app.R;

public class LightsCommand extends StateToggleCommand {

	public LightsCommand(int vehicleId, int state) {
		super(vehicleId, state);
	}

	@Override
	protected int getCommandId() {
		// State 1 sends 1825 and anything else sends 1826. Only 1825 has a sound.
		return getState() == 1 ? 1825 : 1826;
	}

	@Override
	public int getSoundResId() {
		return getCommandId() == 1825 ? R.raw.signals_sound_simple : 0;
	}
}
