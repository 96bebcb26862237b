/*
 * Holds a message and a data object listing main categories; the shape matches Catogary field for
 * field, but the two are separate types.
 */
package torvatia.e3lany.Models;

import java.util.ArrayList;
import java.util.List;

public class Maincatogary {

    public String message;
    public DataBean data;

    public static class DataBean {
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
