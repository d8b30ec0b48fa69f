// Stand-in for Minecraft's net.minecraft.network.syncher.SyncedDataHolder: an owner of synced data (entities).
package net.minecraft.network.syncher;

public interface SyncedDataHolder {
    void onSyncedDataUpdated(EntityDataAccessor<?> accessor);
}
