package com.obratix.bi.getuserlist.service;

import com.obratix.bi.getuserlist.entity.GetParentResponseEntity;
import com.obratix.bi.getuserlist.sql.GetDataRepository;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class GetUserDataService {
    private static final String JAVA_NAME = "GetUserDataService";
    private static final Logger LOGGER = LoggerFactory.getLogger(GetUserDataService.class);

    /**
     * Created on first call when InnerClass loads. It is built with new, so Spring does not
     * autowire its fields.
     */
    public static GetUserDataService getInstance() {
        return GetUserDataService.InnerClass.INSTANCE;
    }

    private static class InnerClass {
        private static GetUserDataService INSTANCE = new GetUserDataService();
    }

    @Autowired
    GetDataRepository getDataRepository;

    public Object categoryList(String id, String parentId, String type) throws Exception{

        List<Map<String, Object>> list = getDataRepository.searchData(id, parentId, type);

        // Rows become a map of parent value to row list. For example, rows with parent "a", "b",
        // "a" give {"b":[row2], "a":[row1,row3]}.
        return grouping(list, "parent");
    }

    /**
     * id is always echoed from the request. When no row matches, name, parentId and parentName
     * stay unset.
     */
    public Object getparentData(String id) throws Exception{
        GetParentResponseEntity entity = new GetParentResponseEntity();
        List<Map<String, Object>> list = getDataRepository.getParent(id);

        entity.setId(id);

        // One row: only the item itself; two rows: the item (the row with the requested id) and its parent
        if (list.size() == 1){
            Map<String, Object> map = list.get(0);

            for (String str : map.keySet()){
                if ("name".equals(str)){
                    // toString throws NullPointerException if the column value is null.
                    entity.setName(map.get(str).toString());
                }else if ("parent".equals(str)){
                    // A null parent (a top-level item) leaves parentId unset.
                    entity.setParentId(Objects.toString(map.get(str), null));
                }
            }
        }else if (list.size() > 1){
            // The query has no ORDER BY, so either row may come first.
            int item = id.equals(String.valueOf(list.get(0).get("id"))) ? 0 : 1;
            Map<String, Object> parentMap = list.get(1 - item);
            Map<String, Object> map = list.get(item);

            for (String str : map.keySet()){
                if ("name".equals(str)){
                    entity.setName(map.get(str).toString());
                }else if ("parent".equals(str)){
                    entity.setParentId(map.get(str).toString());
                }
            }

            for (String str : parentMap.keySet()){
                if ("name".equals(str)){
                    entity.setParentName(parentMap.get(str).toString());
                }
            }

        }


        return entity;

    }


    // Groups the rows by the value of the given key; keys are sorted in descending order
    @SuppressWarnings("unchecked")
    private static Map<String, Object> grouping(List<Map<String, Object>> list, String key){

        // Reverses natural String order, so keys sort descending by characters, not numbers. For
        // example, "9" comes before "10".
        Map<String, Object> newMap = new TreeMap<>(new Comparator<String>(){
            @Override
            public int compare(String o1, String o2) {
                return o2.compareTo(o1);
            }
        });
        list.stream().forEach(m -> {

            // Rows without the key are left out. A null value under the key is grouped under "".
            if (m.containsKey(key)){
                if (newMap.containsKey(Objects.toString(m.get("parent"), ""))){
                    ((List<Object>) newMap.get(Objects.toString(m.get(key), ""))).add(m);
                }else{
                    final List<Object> l = new ArrayList<>();
                    l.add(m);
                    newMap.put(Objects.toString(m.get(key), ""), l);
                }
            }

        });

        return newMap;
    }
}
