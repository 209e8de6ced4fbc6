package com.evvolix.plugins.core_ml;

public final class R {
    private R() {
    }
}
