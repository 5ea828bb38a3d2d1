/*
 * A Login built with "demo" for all four arguments; its demo data is a fixed token.
 */
package ru.pririnor.cobra.network.demo;

import ru.pririnor.cobra.network.Login;

public class DemoLogin extends Login {

    public DemoLogin() {
        super("demo", "demo", "demo", "demo");
    }

    @Override
    public void fillWithDemoData() {
        token = "autoconnex_demo_token";
    }
}
