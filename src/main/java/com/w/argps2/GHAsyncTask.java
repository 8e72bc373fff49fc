package com.w.argps2;

import android.os.AsyncTask;

/**
 * An AsyncTask whose background work may throw: doInBackground keeps what saveDoInBackground
 * throws, and hasError / getErrorMessage report it once the task is done.
 */
public abstract class GHAsyncTask<A, B, C> extends AsyncTask<A, B, C> {
	private Throwable error;

	protected abstract C saveDoInBackground(A... params) throws Exception;

	@Override
	protected C doInBackground(A... params) {
		try {
			return saveDoInBackground(params);
		} catch (Throwable t) {
			error = t;
			return null;
		}
	}

	public boolean hasError() {
		return error != null;
	}

	public String getErrorMessage() {
		return hasError() ? error.getMessage() : "No Error";
	}
}
