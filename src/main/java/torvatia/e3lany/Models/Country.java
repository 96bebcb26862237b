/*
 * Holds a message and a data object listing countries, each with code, currency and image strings
 * and its own nested list of cities that refer back through country_id.
 */
package torvatia.e3lany.Models;

import java.util.ArrayList;
import java.util.List;

public class Country {

    public String message;
    public DataBean data;

    public static class DataBean {
        public List<CountriesBean> countries = new ArrayList<>();

        public static class CountriesBean {

            public int id;
            public String title;
            public String code;
            public String image;
            public String currency;
            public int active;
            public String created_at;
            public String updated_at;
            /**
             * Empty on construction, so a country built without cities iterates zero times instead
             * of throwing.
             */
            public List<CitiesBean> cities = new ArrayList<>();

            public static class CitiesBean {

                public int id;
                public int country_id;
                public String title;
                public String created_at;
                public String updated_at;
            }
        }
    }
}
