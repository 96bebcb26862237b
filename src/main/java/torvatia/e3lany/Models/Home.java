/*
 * Holds a message and a data object with three independent lists (sliders, main categories and
 * brands), each starting empty on construction.
 */
package torvatia.e3lany.Models;

import java.util.ArrayList;
import java.util.List;

public class Home {

    public String message;
    public DataBean data;

    public static class DataBean {
        public List<SlidersBean> sliders = new ArrayList<>();
        public List<MainCategoriesBean> main_categories = new ArrayList<>();
        public List<BrandsBean> brands = new ArrayList<>();

        public static class SlidersBean {

            public int id;
            public String name;
            public String type;
            /**
             * link is a String here, while SplashBanners.DataBean.SlidersBean.link is Object.
             */
            public String link;
            public int ordering;
            public String image;
            public int active;
            public String created_at;
            public String updated_at;
        }

        public static class MainCategoriesBean {

            public int id;
            public String title;
            public String image;
            public int active;
            /**
             * ordering is Object here, whereas Catogary and Maincatogary use int, so this type
             * cannot replace those without changing the field type.
             */
            public Object ordering;
            public String created_at;
            public String updated_at;
        }

        public static class BrandsBean {

            public int id;
            public String title;
            public String image;
            public String created_at;
            public String updated_at;
        }
    }
}
