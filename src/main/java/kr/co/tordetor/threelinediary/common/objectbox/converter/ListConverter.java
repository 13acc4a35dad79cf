/*
 * Stores a List property as JSON text with Gson and reads it back as a raw List, so element types
 * are not kept: JSON numbers come back as Double and objects as Gson maps.
 */
package kr.co.tordetor.threelinediary.common.objectbox.converter;

import com.google.gson.Gson;

import io.objectbox.converter.PropertyConverter;

import java.util.List;

public class ListConverter implements PropertyConverter<List<?>, String> {
    @Override
    public List<?> convertToEntityProperty(String databaseValue) {
        Gson gson = new Gson();
        List list = gson.fromJson(databaseValue, List.class);
        return list;
    }

    @Override
    public String convertToDatabaseValue(List<?> entityProperty) {
        Gson gson = new Gson();
        return gson.toJson(entityProperty);
    }
}
