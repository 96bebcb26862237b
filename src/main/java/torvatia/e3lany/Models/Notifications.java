/*
 * Holds a list of notifications, each with body, icon and timestamps, plus a pivot record whose
 * seen int ties one client_id to one notification_id.
 */
package torvatia.e3lany.Models;

import java.util.List;

public class Notifications {

    /**
     * No initializer, so this list is null until set.
     */
    public List<NotificationsBean> notifications;

    public static class NotificationsBean {

        public int id;
        public String body;
        public String icon;
        public String created_at;
        public String updated_at;
        public PivotBean pivot;

        public static class PivotBean {

            public int client_id;
            public int notification_id;
            public int seen;
        }
    }
}
