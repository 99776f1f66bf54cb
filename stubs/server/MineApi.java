package server;

/** The backend's wallet, deposit, shop, contract, customer, invitation and map endpoints. */
class MineApi {
    static void register() {
    }
}
