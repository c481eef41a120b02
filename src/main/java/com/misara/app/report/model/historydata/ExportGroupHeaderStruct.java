/*
 * Parses header strings of the form name_id into three views: a name-to-id map, the ordered names
 * and the ordered ids. Parsing happens once in the constructor. The collections are final, and
 * their getters hand out the live lists.
 */
package com.misara.app.report.model.historydata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExportGroupHeaderStruct {

    private final Map<String, String> getHeaderMap = new HashMap<>();
    private final List<String> header = new ArrayList<>();
    private final List<String> listId = new ArrayList<>();

    public ExportGroupHeaderStruct(List<String> headers) {
        setHeaderMap(headers);
    }

    /**
     * 设置map的key 指标名- 对应的值 指标的id-表头的key
     * 
     * @param headers
     */
    private void setHeaderMap(List<String> headers) {

        for (String tmpHeader : headers) {

            // For example, cpu_101 yields the name cpu and the id 101. A header with no
            // underscore, or with more than one, stops the loop: earlier headers stay parsed and
            // every later one is dropped.
            String[] str = tmpHeader.split("_");
            // 在指标字段中包含"_"时会引起错误，为了保留原有的设计，直接返回，不再往下工作。
            if (str.length != 2) {
                return;
            }
            // A repeated name overwrites its map entry, while both lists keep every occurrence.
            getHeaderMap.put(str[0], str[1]);
            header.add(str[0]);
            listId.add(str[1]);
        }
    }

    public List<String> getListHeader() {
        return header;
    }

    /**
     * Returns null when the name was not among the parsed headers.
     */
    public String getHeaderidfromName(String name) {
        if (getHeaderMap == null) {
            return null;
        }

        return getHeaderMap.get(name);
    }

    public List<String> getListId() {
        return listId;
    }


}
