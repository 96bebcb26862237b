/*
 * Holds a message and a data object with two lists: social entries with an image and link, and
 * contact entries with a title and description.
 */
package torvatia.e3lany.Models;

import java.util.ArrayList;
import java.util.List;

public class Contactus {

    public String message;
    public DataBean data;

    public static class DataBean {
        public List<SocialBean> social = new ArrayList<>();
        public List<ContactsBean> contacts = new ArrayList<>();

        public static class SocialBean {

            public int id;
            public String image;
            public String link;
            public int active;
            public String title;
            public String created_at;
            public String updated_at;
        }

        public static class ContactsBean {

            public int id;
            public String title;
            public String description;
            /**
             * Unlike SocialBean.image this is Object, so its value may be of any type and needs a
             * type check before use as text.
             */
            public Object image;
            public int active;
            public String created_at;
            public String updated_at;
        }
    }
}
