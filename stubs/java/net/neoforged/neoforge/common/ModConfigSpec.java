// Stand-in for NeoForge's net.neoforged.neoforge.common.ModConfigSpec: a config spec built by its Builder.
package net.neoforged.neoforge.common;

import net.neoforged.fml.config.IConfigSpec;

public class ModConfigSpec implements IConfigSpec {
    private ModConfigSpec() {}

    public static class Builder {
        public ModConfigSpec build() { return new ModConfigSpec(); }
    }
}
