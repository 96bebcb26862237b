/*
 * Models one conversation together with a page of its messages. The conversation block names the
 * other participant as user2, and the messages block carries paging numbers alongside a list of
 * message records, each with its sender. Gson fills these public fields by name, so field names
 * must equal JSON keys, and the private key maps through an annotation because private is a Java
 * keyword.
 */
package torvatia.e3lany.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Detailsmessage {

    public String message;
    public DataBeanXX data;

    public static class DataBeanXX {

        public ConversationBean conversation;
        public MessagesBean messages;

        public static class ConversationBean {

            public int id;
            public DataBean data;
            @SerializedName("private")
            public int privateX;
            public String created_at;
            public String updated_at;

            public static class DataBean {

                public User2Bean user2;

                public static class User2Bean {

                    public int id;
                    public String name;
                    public String email;
                    public String phone;
                    public Object address;
                    public int active;
                    public int package_id;
                    public String package_started_at;
                    public int country_id;
                    /**
                     * Starts as the non-null default written here and keeps it only when the input
                     * omits image; SenderBean.image below is Object and has no default.
                     */
                    public String image = "fff";
                    public String created_at;
                    public String updated_at;
                }
            }
        }

        public static class MessagesBean {

            /**
             * Paging header returned with the messages; next_page_url and prev_page_url are typed
             * Object, so Gson may store null or a string there, and callers must check before
             * casting.
             */
            public int current_page;
            public String first_page_url;
            public int from;
            public int last_page;
            public String last_page_url;
            public Object next_page_url;
            public String path;
            public int per_page;
            public Object prev_page_url;
            public int to;
            public int total;
            /**
             * The element type is the nested DataBeanX, which is unrelated to the outer DataBeanXX
             * despite the similar name; the list starts empty on construction.
             */
            public List<DataBeanX> data = new ArrayList<>();

            public static class DataBeanX {

                public int id;
                public int conversation_id;
                public int user_id;
                public Object deleted_at;
                public String created_at;
                public String updated_at;
                public String body;
                public int notification_id;
                /**
                 * read_at is Object, so a missing value leaves it null and any present value
                 * arrives as whatever type Gson picks for it.
                 */
                public Object read_at;
                public String type;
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
        }
    }
}
