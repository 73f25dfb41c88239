package me.quanebex.rikkahub.core.data;

public final class R {
    private R() {
    }
}
