package com.telmelio.stub;

/** The server stand-in's routes for users, friendships and requests between them, remarks, verification messages and IM tokens. */
final class FriendRoutes {

    private FriendRoutes() {
    }

    static void add(StubServer s) {
    }
}
