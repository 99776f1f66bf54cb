package server;

/** The backend's sign-up, login, password and account endpoints. */
class AccountApi {
    static void register() {
    }
}
