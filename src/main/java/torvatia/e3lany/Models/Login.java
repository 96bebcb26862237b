/*
 * Holds a message, a token string and a user record; the user carries profile strings, package
 * fields and a nested country with code, currency and image.
 */
package torvatia.e3lany.Models;

public class Login {

    public String message;
    public UserBean user;
    public String _token;

    public static class UserBean {

        public int id;
        public String name;
        public String email;
        public String phone;
        public String address;
        public int active;
        public int package_id;
        public String package_started_at;
        public int country_id;
        public String image;
        public String created_at;
        public String updated_at;
        public String mobile_token;
        public int mobile_type;
        /**
         * A nested object with no initializer, so it is null until set and needs a check before
         * its country fields are read.
         */
        public CountryBean country;

        public static class CountryBean {

            public int id;
            public String title;
            public String code;
            public String image;
            public String currency;
            public int active;
            public String created_at;
            public String updated_at;
        }
    }
}
