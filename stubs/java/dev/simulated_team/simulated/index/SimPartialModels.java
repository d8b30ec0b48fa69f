// Stand-in for Simulated's SimPartialModels: the launched plunger's body, spool and joint models.
package dev.simulated_team.simulated.index;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;
import dev.simulated_team.simulated.Simulated;

public class SimPartialModels {
    public static final PartialModel LAUNCHED_PLUNGER_BODY = entity("body");
    public static final PartialModel LAUNCHED_PLUNGER_SPOOL = entity("spool");
    public static final PartialModel LAUNCHED_PLUNGER_JOINT = entity("joint");

    private static PartialModel entity(String name) {
        return PartialModel.of(Simulated.path("entity/launched_plunger/" + name));
    }

    // Loads the class before models are baked.
    public static void init() {
    }
}
