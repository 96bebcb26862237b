/*
 * Holds a message and a data object wrapping one main banner with title, description, image and
 * active flag.
 */
package torvatia.e3lany.Models;

public class Mainbanner {

    public String message;
    public DataBean data;

    public static class DataBean {

        public MainBannerBean main_banner;

        public static class MainBannerBean {

            public int id;
            public String title;
            public String description;
            public String image;
            /**
             * likes and views are Strings here, so counting needs parsing; for example,
             * Integer.parseInt("12") gives 12.
             */
            public String likes;
            public String views;
            public int active;
            public String created_at;
            public String updated_at;
        }
    }
}
