/*
 * Holds a message and a data object pairing one main category with its list of subcategories. Each
 * subcategory carries its own list of child categories, giving two levels below the main category.
 */
package torvatia.e3lany.Models;

import java.util.ArrayList;
import java.util.List;

public class Subcatogary {

    public String message;
    public DataBean data;

    public static class DataBean {

        public MainCategoryBean main_category;
        public List<SubCategoriesBean> sub_categories = new ArrayList<>();

        public static class MainCategoryBean {

            public int id;
            public String title;
            public String image;
            public int active;
            /**
             * ordering is an int on the main category but Object on subcategories and children.
             */
            public int ordering;
            public String created_at;
            public String updated_at;
        }

        public static class SubCategoriesBean {

            public int id;
            public int sub_id;
            public String title;
            public String image;
            public int parent_id;
            public int active;
            public Object ordering;
            public String created_at;
            public String updated_at;
            /**
             * Empty on construction, so a subcategory with no children iterates zero times; each
             * ChildsBean repeats its parent's fields but has no further nesting.
             */
            public List<ChildsBean> childs = new ArrayList<>();

            public static class ChildsBean {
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
