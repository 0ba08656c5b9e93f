/*
 * Stand-in for androidx.core's TaskStackBuilder, handing on to the framework's
 * android.app.TaskStackBuilder.
 */
package androidx.core.app;

import android.content.Context;
import android.content.Intent;

/**
 * Unlike androidx's, this builder cannot start the stack or give its PendingIntent.
 */
public class TaskStackBuilder {
    private final android.app.TaskStackBuilder builder;

    private TaskStackBuilder(Context context) {
        builder = android.app.TaskStackBuilder.create(context);
    }

    public static TaskStackBuilder create(Context context) {
        return new TaskStackBuilder(context);
    }

    public TaskStackBuilder addNextIntent(Intent intent) {
        builder.addNextIntent(intent);
        return this;
    }
}
