// Stand-in for NeoForge's net.neoforged.fml.config.IConfigSpec: the shape of a mod config file.
package net.neoforged.fml.config;

public interface IConfigSpec {
}
