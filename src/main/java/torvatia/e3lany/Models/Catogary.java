/*
 * Holds a message and a data object listing main categories, each with id, title, image, active
 * flag, integer ordering and timestamp strings.
 */
package torvatia.e3lany.Models;

import java.util.ArrayList;
import java.util.List;

public class Catogary {

    public String message;
    public DataBean data;

    public static class DataBean {
        /**
         * Starts empty on construction, so a reader sees zero entries rather than null unless the
         * field is reassigned.
         */
        public List<MainCategoriesBean> main_categories = new ArrayList<>();

        public static class MainCategoriesBean {

            public int id;
            public String title;
            public String image;
            public int active;
            public int ordering;
            public String created_at;
            public String updated_at;
        }
    }
}
