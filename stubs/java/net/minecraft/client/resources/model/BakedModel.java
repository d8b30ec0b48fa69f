// Stand-in for Minecraft's BakedModel: a block/item model read from its JSON file, keeping its cuboid elements.
package net.minecraft.client.resources.model;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.resources.ResourceLocation;

public interface BakedModel {
    // The model id, e.g. simulated:entity/launched_plunger/body for assets/simulated/models/entity/launched_plunger/body.json.
    ResourceLocation location();

    List<Element> elements();

    // One cuboid of the model in 1/16 block units.
    record Element(float[] from, float[] to) {}

    record Loaded(ResourceLocation location, List<Element> elements) implements BakedModel {}

    static String path(ResourceLocation model) {
        return "assets/" + model.getNamespace() + "/models/" + model.getPath() + ".json";
    }

    // Reads the model from the classpath; null if there is no such file.
    static BakedModel readIfPresent(ResourceLocation model) {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        if (cl == null) cl = BakedModel.class.getClassLoader();
        try (InputStream in = cl.getResourceAsStream(path(model))) {
            if (in == null) return null;
            JsonObject json = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            List<Element> elements = new ArrayList<>();
            if (json.has("elements")) {
                for (JsonElement e : json.getAsJsonArray("elements")) {
                    JsonObject o = e.getAsJsonObject();
                    elements.add(new Element(vec(o.getAsJsonArray("from")), vec(o.getAsJsonArray("to"))));
                }
            }
            return new Loaded(model, List.copyOf(elements));
        } catch (Exception e) {
            throw new IllegalStateException("Bad model " + path(model), e);
        }
    }

    // Reads the model from the classpath; a missing file is an error.
    static BakedModel read(ResourceLocation model) {
        BakedModel m = readIfPresent(model);
        if (m == null) throw new IllegalStateException("Missing model " + path(model));
        return m;
    }

    private static float[] vec(JsonArray a) {
        return new float[] {a.get(0).getAsFloat(), a.get(1).getAsFloat(), a.get(2).getAsFloat()};
    }
}
