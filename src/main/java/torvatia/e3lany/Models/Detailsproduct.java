/*
 * Describes a single product with its owning client and a category chain. The chain nests one
 * subcategory, which in turn nests one child, so each level is a single object and not a list.
 * Ids, price and counters are ints, coordinates and currency are strings, and images is a list of
 * strings.
 */
package torvatia.e3lany.Models;

import java.util.ArrayList;
import java.util.List;

public class Detailsproduct {

    public String message;
    public DataBean data;

    public static class DataBean {

        public ProductBean product;

        public static class ProductBean {

            public ClientBean client;
            public CategoryBean category;
            public int id;
            public int client_id;
            public int package_id;
            public String package_random_id;
            public int category_id;
            public int sub_category_id;
            public int brand_id;
            public String title;
            public String description;
            /**
             * price is an int, so it holds whole numbers only.
             */
            public int price;
            public int country_id;
            public int city_id;
            /**
             * This int is separate from the outer String message despite the same name; reading
             * product.message gives a number.
             */
            public int message;
            public String phone;
            public Object link;
            public int reports;
            public int restore;
            public int active;
            public String currency;
            /**
             * latitude and longitude are Strings, so map use needs parsing; for example,
             * Double.parseDouble("30.5") gives 30.5, and a non-numeric string throws
             * NumberFormatException.
             */
            public String latitude;
            public String longitude;
            public String type;
            public String created_at;
            public String updated_at;
            public boolean is_favorite;
            public String city_title;
            public String country_code;
            public List<String> images = new ArrayList<>();

            public static class ClientBean {

                public int id;
                public String name;
                public String email;
                public String phone;
                public Object address;
                public int active;
                public int package_id;
                public String package_started_at;
                public int country_id;
                public Object image;
                public String created_at;
                public String updated_at;
                /**
                 * mobile_token is Object, while activation_code and mobile_type are ints that stay
                 * 0 when never assigned.
                 */
                public Object mobile_token;
                public int activation_code;
                public int mobile_type;
            }

            public static class CategoryBean {

                public int id;
                public String title;
                public String image;
                public int active;
                public int ordering;
                public String created_at;
                public String updated_at;
                /**
                 * A single nested object, not a list, with no initializer; walking
                 * category.subCategory.child therefore needs a null check at each step.
                 */
                public SubCategoryBean subCategory;

                public static class SubCategoryBean {

                    public int id;
                    public int sub_id;
                    public String title;
                    public String image;
                    public int parent_id;
                    public int active;
                    /**
                     * ordering is Object here while the parent CategoryBean uses int, so the two
                     * fields are not interchangeable.
                     */
                    public Object ordering;
                    public String created_at;
                    public String updated_at;
                    public ChildBean child;

                    public static class ChildBean {

                        public int id;
                        public int sub_id;
                        public String title;
                        public String image;
                        public int parent_id;
                        public int active;
                        public Object ordering;
                        public String created_at;
                        public String updated_at;
                    }
                }
            }
        }
    }
}
