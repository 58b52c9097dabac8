package unnamed;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

/**
 * The base of the app's background tasks; EXECUTOR runs them side by side.
 */
public abstract class AsyncTaskBase<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    public static final Executor EXECUTOR = AsyncTask.THREAD_POOL_EXECUTOR;
}
