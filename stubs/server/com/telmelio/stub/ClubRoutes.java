package com.telmelio.stub;

/** The server stand-in's routes for friends, friend requests, clubs with managers and members, join applications, remarks, IM tokens. */
final class ClubRoutes {

    private ClubRoutes() {
    }

    static void add(StubServer s) {
    }
}
