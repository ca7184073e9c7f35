// Stand-in for Firebase JobDispatcher (not served by any registry): the retry strategy a job names;
// the app's jobs never ask for a retry, so the stand-in only accepts it.
package com.firebase.jobdispatcher;

public final class RetryStrategy {

    public static final RetryStrategy DEFAULT_LINEAR = new RetryStrategy();

    private RetryStrategy() {
    }
}
