/*
 * Turns a Map property into JSON text with Gson and back into a raw Map. Values lose their types,
 * so numbers return as Double, and the subclass for DiaryTagVo values rebuilds them itself.
 */
package kr.co.tordetor.threelinediary.common.objectbox.converter;

import com.google.gson.Gson;

import io.objectbox.converter.PropertyConverter;

import java.util.Map;

public class MapConverter implements PropertyConverter<Map<?, ?>, String> {
    @Override
    public Map<?, ?> convertToEntityProperty(String databaseValue) {
        Gson gson = new Gson();
        Map map = gson.fromJson(databaseValue, Map.class);
        return map;
    }

    @Override
    public String convertToDatabaseValue(Map<?, ?> entityProperty) {
        Gson gson = new Gson();
        return gson.toJson(entityProperty);
    }
}
