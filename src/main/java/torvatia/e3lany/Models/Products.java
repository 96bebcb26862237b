/*
 * Holds a message and a data object that splits products into a featured list and a paged block.
 * The paged block carries page numbers, counts and urls alongside its own data list. Featured and
 * paged items use two separate nested types with the same fields, so a change to one does not
 * reach the other.
 */
package torvatia.e3lany.Models;

import java.util.ArrayList;
import java.util.List;

public class Products {

    public String message;
    public DataBeanX data;

    public static class DataBeanX {

        public ProductsBean products;

        public List<FeaturedProductsBean> featured_products = new ArrayList<>();

        public static class FeaturedProductsBean {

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
            public int restore;
            public int active;
            public String package_random_id;
            public String created_at;
            public String updated_at;
            public boolean is_favorite;
            /**
             * Declared as ArrayList rather than List, so any value assigned must be that concrete
             * class; it starts empty on construction.
             */
            public ArrayList<String> images = new ArrayList<>();
        }

        public static class ProductsBean {
            public int current_page;
            public String first_page_url;
            public int from;
            public int last_page;
            public String last_page_url;
            /**
             * next_page_url and prev_page_url are Object, so they may hold null or a string and
             * need a type check before use.
             */
            public Object next_page_url;
            public String path;
            public int per_page;
            public Object prev_page_url;
            public int to;
            public int total;
            /**
             * The nested DataBean here is the paged item type and is unrelated to the outer
             * DataBeanX; the list starts empty on construction.
             */
            public List<DataBean> data = new ArrayList<>();

            public static class DataBean {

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
                public int restore;
                public int active;
                public String package_random_id;
                public String created_at;
                public String updated_at;
                public boolean is_favorite;
                public ArrayList<String> images = new ArrayList<>();
            }
        }
    }
}
