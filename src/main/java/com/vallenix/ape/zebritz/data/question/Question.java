/*
 * Base question record with an id and a numeric type, plus a Gson deserializer. The deserializer
 * reads the JSON "type" number and, for type 1, parses the whole element again as
 * BlankfillingQuestion through a helper.
 */
package com.vallenix.ape.zebritz.data.question;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.zensazo.android.common.data.BaseData;

import java.lang.reflect.Type;

import unnamed.JsonUtils;

public class Question extends BaseData {

    private static final int TYPE_BLANK_FILLING = 1;

    public int id;
    public int type;

    // Picks the concrete question class from the "type" field
    public static class QuestionDeserializer implements JsonDeserializer {

        @Override
        public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return parseQuestion(json, typeOfT, context);
        }

        /**
         * Gson calls this through deserialize; the declared target type and the context are not
         * used in choosing the class.
         */
        public Question parseQuestion(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
            try {
                // Any failure here, such as a missing "type" field or an element that is not an
                // object, is caught and rethrown as JsonParseException.
                int questionType = json.getAsJsonObject().get("type").getAsInt();
                if (questionType == TYPE_BLANK_FILLING) {
                    return JsonUtils.fromJson(json, BlankfillingQuestion.class);
                }
            } catch (Throwable e) {
                throw new JsonParseException(e);
            }
            // Unrecognized type numbers, for example 2, produce null instead of an error, so
            // callers receive a null question.
            return null;
        }
    }
}
