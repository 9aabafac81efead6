/*
 * Turns a JSON string into a Date for Gson. It first tries a pattern with a literal T between date
 * and time, then the same pattern with a literal S, reading both as UTC, and yields null when
 * neither matches.
 */
package tr.com.pelvedor.mobilesecurity.batterysaver.helpers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateDeserializer implements JsonDeserializer<Date> {

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        String dateText = json.getAsString();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            // parse reads from the start and ignores trailing text, so fractional seconds or a
            // zone letter after the seconds are dropped. The default lenient mode also rolls over
            // out-of-range fields, so month 13 becomes January of the next year.
            return format.parse(dateText);
        } catch (ParseException e) {
            SimpleDateFormat fallbackFormat = new SimpleDateFormat(
                    "yyyy-MM-dd'S'HH:mm:ss");
            fallbackFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                return fallbackFormat.parse(dateText);
            } catch (ParseException pe) {
                // Returning null makes Gson set the target to null instead of failing the whole
                // parse.
                return null;
            }
        }
    }
}
