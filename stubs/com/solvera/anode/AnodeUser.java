// Stand-in for the backend client SDK (com.solvera.anode): a small working replacement with a
// local in-process store in place of the server.
package com.solvera.anode;

/**
 * A user account. The user name is the e-mail address. The session (the logged-in user's id) is
 * kept in the app's SharedPreferences, so it survives an activity or process restart.
 */
public class AnodeUser extends AnodeObject {

    /** A new password, written by the next save; never read back from the store. */
    transient String password;

    /** Sign-up: save creates the account, inactive until it is activated; it does not log in. */
    public AnodeUser(String username, String password) {
        super(LocalStore.USER);
        setObject("email", username);
        this.password = password;
    }

    /** A user read from the store; load fills it. */
    AnodeUser() {
        super(LocalStore.USER);
    }

    /** The logged-in user, the same instance on every call; null when nobody is logged in. */
    public static AnodeUser getCurrentUser() {
        return AnodeClient.store().currentUser();
    }

    public static boolean isLoggedIn() {
        return AnodeClient.store().currentUser() != null;
    }

    /**
     * Unknown user or wrong password: BAD_REQUEST with a message; an account not yet activated:
     * UNAUTHORIZED; else the session is stored and done gets the user.
     */
    public static void login(String username, String password, final LoginCallback cb) {
        AnodeClient.call(() -> AnodeClient.store().login(username, password), cb::done, cb::fail);
    }

    public static void logout() {
        AnodeClient.store().logout();
    }

    /** Records a reset request for a known e-mail; an unknown one answers BAD_REQUEST. */
    public static void resetPassword(String username, final CompletionCallback cb) {
        AnodeClient.call(() -> AnodeClient.store().resetPassword(username), cb::done, cb::fail);
    }

    public void setPassword(String password) {
        this.password = password;
        dirty = true;
    }
}
