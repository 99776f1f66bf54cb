package server;

/** The backend's order endpoints. */
class OrderApi {
    static void register() {
    }
}
