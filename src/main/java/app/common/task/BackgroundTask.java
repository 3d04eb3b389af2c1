package app.common.task;

import android.os.AsyncTask;

/**
 * The app's background task: the AsyncTask contract under one name.
 */
public abstract class BackgroundTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
