/*
 * Holds a message and a data object listing favourite products, each with ids, title, description,
 * int price, coordinate and currency strings, flags and a list of image strings.
 */
package torvatia.e3lany.Models;

import java.util.ArrayList;
import java.util.List;

public class Favorite {

    public String message;
    public DataBean data;

    public static class DataBean {
        /**
         * Unlike the images lists, this field has no initializer, so it stays null until assigned
         * and must be null-checked before iteration.
         */
        public List<FavoriteProductsBean> favorite_products;

        public static class FavoriteProductsBean {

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
