/*
 * Holds a message and a set of per-field error lists, one list of strings for each input field
 * that can fail, such as name, email, price or device_type.
 */
package torvatia.e3lany.Models;

import java.util.ArrayList;
import java.util.List;

public class Errorreg {

    public String message;
    public ErrorsBean errors;

    public static class ErrorsBean {
        /**
         * Every list starts empty on construction, so a field with no errors has size zero;
         * checking isEmpty() before get(0) avoids an IndexOutOfBoundsException.
         */
        public List<String> name = new ArrayList<>();
        public List<String> mobile = new ArrayList<>();
        public List<String> email = new ArrayList<>();
        public List<String> password = new ArrayList<>();
        public List<String> confirm_password = new ArrayList<>();
        public List<String> category_id = new ArrayList<>();
        public List<String> sub_category_id = new ArrayList<>();
        public List<String> title = new ArrayList<>();
        public List<String> description = new ArrayList<>();
        public List<String> price = new ArrayList<>();
        public List<String> longitude = new ArrayList<>();
        public List<String> latitude = new ArrayList<>();
        public List<String> type = new ArrayList<>();
        public List<String> message = new ArrayList<>();
        public List<String> restore = new ArrayList<>();
        public List<String> country_id = new ArrayList<>();
        public List<String> device_id = new ArrayList<>();
        public List<String> device_token = new ArrayList<>();
        public List<String> device_type = new ArrayList<>();
    }
}
