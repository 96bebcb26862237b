/*
 * Plain public-field holder for a message and a data object carrying two parallel records, about
 * and usage.
 */
package torvatia.e3lany.Models;

public class About {

    public String message;
    public DataBean data;

    public static class DataBean {

        public AboutBean about;
        public UsageBean usage;

        public static class AboutBean {

            public int id;
            public String title;
            public String description;
            public int active;
            public String created_at;
            public String updated_at;
        }

        /**
         * Mirrors AboutBean field for field, but the two types are separate, so a change to one
         * does not carry over to the other.
         */
        public static class UsageBean {

            public int id;
            public String title;
            public String description;
            public int active;
            public String created_at;
            public String updated_at;
        }
    }
}
