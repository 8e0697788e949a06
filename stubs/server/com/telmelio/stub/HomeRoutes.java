package com.telmelio.stub;

/** The server stand-in's routes for colleges with provinces and cities, the clubs and activities of a college, the app market and download records. */
final class HomeRoutes {

    private HomeRoutes() {
    }

    static void add(StubServer s) {
    }
}
