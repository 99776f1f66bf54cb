package server;

/** The backend's settings, help, feedback, message and chat endpoints. */
class SettingApi {
    static void register() {
    }
}
