/*
 * Simulates a server round trip for a command. It waits 2500 ms for a StateToggleCommand and 200
 * ms for any other command, then fills the command with demo data and completes a CommandRequest
 * carrying the given request code.
 */
package ru.pririnor.cobra.network.demo;

import ru.pririnor.cobra.network.StateToggleCommand;
import ru.pririnor.cobra.network.models.JSONNetworkCmd;
import ru.pririnor.cobra.network.utils.CommandRequest;

public class DemoRunnable implements Runnable {
    private JSONNetworkCmd command;
    private int requestCode;

    public DemoRunnable(JSONNetworkCmd command, int requestCode) {
        this.command = command;
        this.requestCode = requestCode;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(command instanceof StateToggleCommand ? 2500 : 200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            command.fillWithDemoData();
            new CommandRequest(command, requestCode).onComplete();
        }
    }
}
