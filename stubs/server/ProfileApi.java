package server;

/** The backend's profile, verification, résumé and post endpoints. */
class ProfileApi {
    static void register() {
    }
}
