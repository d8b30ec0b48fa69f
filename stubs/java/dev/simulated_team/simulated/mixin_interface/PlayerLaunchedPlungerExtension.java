// Stand-in for Simulated's PlayerLaunchedPlungerExtension (mixed into Player): the player's first, not yet linked dart.
package dev.simulated_team.simulated.mixin_interface;

import dev.simulated_team.simulated.content.entities.launched_plunger.LaunchedPlungerEntity;

public interface PlayerLaunchedPlungerExtension {
    LaunchedPlungerEntity simulated$getLaunchedPlunger();

    void simulated$setLaunchedPlunger(LaunchedPlungerEntity plunger);
}
