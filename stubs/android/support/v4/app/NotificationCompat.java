/*
 * Stand-in for the outside support-v4 library: a NotificationCompat.Builder that hands every call
 * to android.app.Notification.Builder, under the member names the app calls.
 */
package android.support.v4.app;

import android.app.Notification;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

public class NotificationCompat {

    public static class Builder {
        private final Context context;
        private final Notification.Builder builder;
        /** Priority, applied when the notification is built. */
        public int long__2;

        public Builder(Context context, String channelId) {
            this.context = context;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder = new Notification.Builder(context, channelId);
            } else {
                builder = new Notification.Builder(context);
            }
        }

        /** Small icon: the app's icon. */
        public Builder do__5() {
            builder.setSmallIcon(context.getApplicationInfo().icon);
            return this;
        }

        /** Title. */
        public Builder do__6(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        /** Cancels the notification when tapped. */
        public Builder if__3() {
            builder.setAutoCancel(true);
            return this;
        }

        /** Custom content view. */
        public Builder do__7(RemoteViews views) {
            builder.setContent(views);
            return this;
        }

        /** Notification.DEFAULT_* flags. */
        public Builder do__9(int defaults) {
            builder.setDefaults(defaults);
            return this;
        }

        /** Sound. */
        public Builder do__8(Uri sound) {
            builder.setSound(sound);
            return this;
        }

        /** Builds the notification. */
        public Notification int__3() {
            builder.setPriority(long__2);
            return builder.build();
        }
    }
}
