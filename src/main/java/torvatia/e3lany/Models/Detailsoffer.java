/*
 * Holds a message and a data object wrapping one offer with int counts for likes and views, a
 * phone string and a list of image strings.
 */
package torvatia.e3lany.Models;

import java.util.ArrayList;
import java.util.List;

public class Detailsoffer {

    public String message;
    public DataBean data;

    public static class DataBean {

        public OfferBean offer;

        public static class OfferBean {

            public int active;
            public int category_id;
            public String description;
            public int id;
            public int likes;
            public String phone;
            public String title;
            public int views;
            public String created_at;
            public String updated_at;
            /**
             * Empty on construction, so an offer with no images yields a size of zero.
             */
            public List<String> images = new ArrayList<>();
        }
    }
}
