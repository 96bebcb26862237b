/*
 * Models a list of conversations, each carrying its latest message with that message's sender and
 * a data block naming the other participant as user2. Gson fills these public fields by name, so
 * each field name must match its JSON key. The private key is mapped through an annotation because
 * private is a Java keyword.
 */
package torvatia.e3lany.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Chat {

    public String message;
    public DataBeanX data;

    public static class DataBeanX {
        /**
         * Begins empty on construction; Gson keeps that list when the key is absent but sets the
         * field to null when the input holds an explicit null.
         */
        public List<ConversationsBean> conversations = new ArrayList<>();

        public static class ConversationsBean {

            public int id;
            public LastMessageBean last_message;
            @SerializedName("private")
            public int privateX;
            public DataBean data;
            public String created_at;
            public String updated_at;

            public static class LastMessageBean {

                public int id;
                public int conversation_id;
                public int user_id;
                /**
                 * Typed as Object, so Gson stores whatever JSON value arrives here, such as null,
                 * a string or a map, and callers must check the runtime type before casting.
                 */
                public Object deleted_at;
                public String created_at;
                public String updated_at;
                public String body;
                public int is_seen;
                public String type;
                public int message_id;
                /**
                 * is_sender is an int flag while flagged below is a boolean, so the input must
                 * carry a number for the first and true or false for the second.
                 */
                public int is_sender;
                public boolean flagged;
                public SenderBean sender;

                public static class SenderBean {

                    public int id;
                    public String name;
                    public String email;
                    public Object phone;
                    public Object address;
                    public int active;
                    public int package_id;
                    public String package_started_at;
                    public int country_id;
                    public Object image;
                    public String created_at;
                    public String updated_at;
                }
            }

            public static class DataBean {

                public User2Bean user2;

                public static class User2Bean {

                    public int id;
                    public String name;
                    public String email;
                    public String phone;
                    public String address;
                    public int active;
                    public int package_id;
                    public String package_started_at;
                    public int country_id;
                    /**
                     * Starts non-null and keeps that default only when the input omits image,
                     * unlike SenderBean.image, which is Object with no default.
                     */
                    public String image = "";
                    public String created_at;
                    public String updated_at;
                }
            }
        }
    }

}
