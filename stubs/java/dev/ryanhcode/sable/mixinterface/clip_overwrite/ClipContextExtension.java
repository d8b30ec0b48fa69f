// Stand-in for Sable's ClipContextExtension (mixed into ClipContext): asks a clip not to be projected into sub-levels.
package dev.ryanhcode.sable.mixinterface.clip_overwrite;

public interface ClipContextExtension {
    void sable$setDoNotProject(boolean doNotProject);
}
