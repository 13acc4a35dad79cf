/*
 * Reads a JSON object column into a HashMap with one entry per member, keyed by member name and
 * holding a DiaryTagVo value. Writing is inherited from MapConverter's plain Gson serialization.
 */
package kr.co.tordetor.threelinediary.common.objectbox.converter;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import kr.co.tordetor.threelinediary.common.vo.part.DiaryTagVo;

public class MapDiaryTagConverter extends MapConverter {
    @Override
    public Map<?, ?> convertToEntityProperty(String databaseValue) {
        Gson gson = new Gson();
        JsonObject jsonObject = gson.fromJson(databaseValue, JsonObject.class);
        Map map = new HashMap();
        for(String key : jsonObject.keySet())map.put(key, gson.fromJson(jsonObject.get(key), DiaryTagVo.class));
        return map;
    }
}
