/*
 * Immutable login data: a username, a password and a flag marking a demo session; nothing here
 * validates the values.
 */
package ru.pririnor.cobra.models;

public class Credentials {

    private final String username;
    private final String password;
    private final boolean isDemo;

    public Credentials(String username, String password, boolean isDemo) {
        this.username = username;
        this.password = password;
        this.isDemo = isDemo;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public boolean isDemo() {
        return isDemo;
    }

}
