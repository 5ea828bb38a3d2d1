package ru.pririnor.cobra.models;

/**
 * Event posted when a short password (PIN) has been entered for a login. Immutable.
 */
public class ShortPassword {

    private final String username;
    private final String password;

    public ShortPassword(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

}
