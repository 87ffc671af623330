/*
 * Picks between the follows side and the followers side of an account.
 */
package ru.telnemex.followers.parts;

public enum Mode {
    FOLLOWS, FOLLOWERS
}
