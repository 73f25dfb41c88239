package me.quanebex.asr;

public final class R {
    private R() {
    }
}
