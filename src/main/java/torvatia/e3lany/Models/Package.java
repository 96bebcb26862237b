/*
 * Holds a message and a data object listing packages whose price, days, normal, featured, pinned
 * and active values are all Strings.
 */
package torvatia.e3lany.Models;

import java.util.ArrayList;
import java.util.List;

public class Package {

    public String message;
    public DataBean data;

    public static class DataBean {
        public List<PackagesBean> packages = new ArrayList<>();

        public static class PackagesBean {

            public int id;
            public String title;
            /**
             * Numeric use needs parsing; for example, Integer.parseInt("30") gives 30, and a blank
             * value throws NumberFormatException.
             */
            public String price;
            public String days;
            public String normal;
            public String featured;
            public String pinned;
            public String active;
            public Object ordering;
            public String created_at;
            public String updated_at;
        }
    }
}
