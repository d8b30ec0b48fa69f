package com.telnotor.gancho;

import net.neoforged.neoforge.common.ModConfigSpec;

/** The addon's COMMON config. Nothing reads a value from it yet, so it holds none. */
public final class Config {

    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec SPEC = BUILDER.build();

    private Config() {
    }
}
