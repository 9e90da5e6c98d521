package sync;

import android.os.AsyncTask;

import model.TrackedView;
import remote.RemoteSettings;

import java.util.ArrayList;

/**
 * A sync for the app key with the given settings. The code names no sync server or protocol, so
 * the background step sends nothing; the task only marks that a sync is running.
 */
public final class SyncTask extends AsyncTask<Void, Void, Void> {
    /**
     * True from the task's start until it ends.
     */
    public static boolean running;
    public static ArrayList<TrackedView> trackedViews = new ArrayList<>();

    public SyncTask(String appKey, RemoteSettings remoteSettings) {
    }

    @Override
    protected void onPreExecute() {
        running = true;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        running = false;
    }
}
