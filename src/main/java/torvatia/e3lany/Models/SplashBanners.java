/*
 * Holds a message and a data object with two ArrayLists: sliders with an image and ordering, and
 * pages with a title, description and slug.
 */
package torvatia.e3lany.Models;

import java.util.ArrayList;

public class SplashBanners {

    public String message;
    public DataBean data;

    public static class DataBean {
        public ArrayList<SlidersBean> sliders = new ArrayList<>();
        public ArrayList<PageBean> page = new ArrayList<>();

        public static class SlidersBean {

            public int id;
            public String name;
            public String type;
            /**
             * link is Object here, unlike Home.DataBean.SlidersBean.link, which is a String, so
             * reading it as text needs a type check.
             */
            public Object link;
            public int ordering;
            public String image;
            public int active;
            public String created_at;
            public String updated_at;
        }

        public static class PageBean {

            public int id;
            public String title;
            public String description;
            public String slug;
            public int active;
            public String created_at;
            public String updated_at;
        }
    }
}
