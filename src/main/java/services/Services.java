package services;

import privacy.OcclusionChecker;
import remote.RemoteSettings;

/**
 * Shared services: the remote settings and the view occlusion checker.
 */
public final class Services {
    public static Services instance;
    /**
     * Null until the gesture listener creates it.
     */
    public OcclusionChecker viewChecker;
    private final RemoteSettings remoteSettings = new RemoteSettings();

    public RemoteSettings remoteSettings() {
        return this.remoteSettings;
    }
}
