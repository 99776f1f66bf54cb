package server;

/** The backend's home tab and service endpoints. */
class HomeApi {
    static void register() {
    }
}
