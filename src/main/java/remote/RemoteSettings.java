package remote;

/**
 * The settings object that a SyncTask is given.
 */
public final class RemoteSettings {
}
