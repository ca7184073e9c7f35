// Stand-in for Firebase JobDispatcher (not served by any registry): a one-shot job (service, tag,
// extras and execution window) built by Job.Builder and run through AlarmManager.
package com.firebase.jobdispatcher;

import android.os.Bundle;

public final class Job {

    final Class<? extends JobService> service;
    final String tag;
    final Bundle extras;
    final Trigger trigger;

    private Job(Builder builder) {
        this.service = builder.service;
        this.tag = builder.tag;
        this.extras = builder.extras;
        this.trigger = builder.trigger;
    }

    public static final class Builder {

        private Class<? extends JobService> service;
        private String tag;
        private Bundle extras;
        private Trigger trigger = Trigger.executionWindow(0, 0);

        Builder() {
        }

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        public Builder setTrigger(Trigger trigger) {
            this.trigger = trigger;
            return this;
        }

        /** Accepted for the caller; an alarm lasts until the next boot, which is all the app asks. */
        public Builder setLifetime(int lifetime) {
            return this;
        }

        /** Accepted for the caller; the app only schedules one-shot jobs. */
        public Builder setRecurring(boolean recurring) {
            return this;
        }

        /** Accepted for the caller; the app's jobs never ask for a retry. */
        public Builder setRetryStrategy(RetryStrategy retryStrategy) {
            return this;
        }

        /**
         * Unlike the real builder, this build() checks nothing; a missing service or tag fails as
         * a NullPointerException in mustSchedule.
         */
        public Job build() {
            return new Job(this);
        }
    }
}
