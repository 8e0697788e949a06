package com.telmelio.stub;

/** The server stand-in's routes for posts of friends and of clubs, views, likes, comments and replies, deletions. */
final class DynamicRoutes {

    private DynamicRoutes() {
    }

    static void add(StubServer s) {
    }
}
