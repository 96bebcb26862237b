/*
 * Holds a message and a data object listing offers, each with category id, description, phone,
 * title, timestamps and image strings.
 */
package torvatia.e3lany.Models;

import java.util.ArrayList;
import java.util.List;

public class Offers {

    public String message;
    public DataBean data;

    public static class DataBean {
        /**
         * Unlike images, this list has no initializer, so it is null until assigned.
         */
        public List<OffersBean> offers;

        public static class OffersBean {

            public int active;
            public int category_id;
            public String description;
            public int id;
            public String phone;
            public String title;
            public String created_at;
            public String updated_at;
            public List<String> images = new ArrayList<>();
        }
    }
}
