/*
 * Holds a message and a data object with an int count and a list of products, each with ids,
 * title, description, int price, coordinate and currency strings, flags and image strings.
 */
package torvatia.e3lany.Models;

import java.util.ArrayList;
import java.util.List;

public class Myads {

    public String message;
    public DataBean data;

    public static class DataBean {

        /**
         * count is stored apart from products, so nothing in this class keeps it equal to
         * products.size().
         */
        public int count;
        public List<ProductsBean> products = new ArrayList<>();

        public static class ProductsBean {

            public int id;
            public int client_id;
            public int package_id;
            public int category_id;
            public int sub_category_id;
            public String title;
            public String description;
            public int price;
            public String longitude;
            public String latitude;
            public String type;
            public String phone;
            public int message;
            public String link;
            public int restore;
            public int active;
            public String currency;
            public String package_random_id;
            public String created_at;
            public String updated_at;
            public boolean is_favorite;
            public List<String> images = new ArrayList<>();
        }
    }
}
