package com.telmelio.stub;

/** The server stand-in's routes for clubs with managers and members, creating clubs, join applications, the clubs a user manages. */
final class ClubRoutes {

    private ClubRoutes() {
    }

    static void add(StubServer s) {
    }
}
