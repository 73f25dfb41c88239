package me.quanebex.tts;

public final class R {
    private R() {
    }
}
