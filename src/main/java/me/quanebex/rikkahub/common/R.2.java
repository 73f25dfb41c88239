package me.quanebex.rikkahub.common;

public final class R {
    private R() {
    }
}
