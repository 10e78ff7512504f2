/*
 * Turns flat lists of map records, linked to parents by id and parent-id keys, into filtered or
 * nested trees. filterChildTreeByIds and filterTreeListByIds work the same way. Each indexes every
 * record by id along with its list position, walks from each wanted id up through its parents, and
 * collects the hits in a TreeMap keyed by position, so the output keeps input order and holds each
 * ancestor once. filterChildTreeByIds then nests the hits in child lists, while
 * filterTreeListByIds returns them flat. toTreeList separately builds a depth-first ordering by
 * consuming the list it is given, and main times it on generated data.
 */
package com.bravotor.framework.core.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;

/**
 * 功能 树形列表操作类
 */
public class TreeUtils {

    /**
     * 函数名称 filterChildTreeByIds()
     * 功能简述 从树形列表中过滤出需要的部分，最终形成单个子节点树
     * 参数简述 dataList:树形列表数据
     * idField:记录数据列表【ID】的键值
     * pidField:记录数据列表【父ID】的键值
     * filterIdList:需要过滤的ID列表，['c018','c017']这样的格式
     * idFieldAfter:返回的数据【ID】键值
     * pidFieldAfter:返回的数据【父ID】键值
     * childField:返回的数据【子节点】的键值
     * 成功返回 以childField为键值的List形式
     * 错误返回 null
     */
    public static List<Map<String, Object>> filterChildTreeByIds(List<Map<String, Object>> dataList
            , String idField, String pidField, List<String> filterIdList
            , String idFieldAfter, String pidFieldAfter, String childField) {
        if (dataList == null || dataList.size() == 0) {
            return null;
        }
        // The call is rejected only when both keys are blank; a single blank key still passes this
        // check.
        if (StringUtils.isBlank(idField) && StringUtils.isBlank(pidField)) {
            ExceptionUtils.throwAcwsException("filterChildTreeByIds()函数的参数idField、pidField不能为空!");
            return null;
        }
        if (StringUtils.isBlank(childField)) {
            childField = "child";
        }
        Map<String, Boolean> filterIdMap = new HashMap<String, Boolean>();
        if (filterIdList != null) {
            for (String filterId : filterIdList) {
                filterIdMap.put(filterId, true);
            }
        }
        // When a new key name is given, every record gets a copy of its id or parent id under that
        // key; otherwise the new name falls back to the source key. Records in dataList are
        // changed in place.
        boolean needIdFieldChange = false;
        boolean needPidFieldChange = false;
        if (StringUtils.isNotBlank(idFieldAfter)) {
            needIdFieldChange = true;
        } else {
            idFieldAfter = idField;
        }
        if (StringUtils.isNotBlank(pidFieldAfter)) {
            needPidFieldChange = true;
        } else {
            pidFieldAfter = pidField;
        }

        // recordMap and indexMap let the parent walk find a record and its original position by
        // id; if an id appears twice, only its last record and position are kept.
        Map<String, Map<String, Object>> recordMap = new HashMap<String, Map<String, Object>>();
        Map<String, Integer> indexMap = new HashMap<String, Integer>();
        int index = 0;
        int cnt = dataList.size();
        String id, pid;
        Map<String, Object> record;
        //整理id,pid生成以id为键值的Map
        for (index = 0; index < cnt; index++) {
            record = dataList.get(index);
            // Ids are read under the source keys, here and in the walk and the linking below, so
            // the new key names only affect what the caller sees.
            id = MapUtils.getString(record, idField);
            pid = MapUtils.getString(record, pidField);
            if (needIdFieldChange) {
                record.put(idFieldAfter, id);
            }
            if (needPidFieldChange) {
                record.put(pidFieldAfter, pid);
            }
            recordMap.put(id, record);
            indexMap.put(id, index);
        }
        //遍历需要的id递归查找父节点
        TreeMap<Integer, Map<String, Object>> retMap = new TreeMap<Integer, Map<String, Object>>();
        int i = 0;
        // A null filter list selects nothing, and the method then returns an empty list rather
        // than null.
        int cntIds = filterIdList == null ? 0 : filterIdList.size();
        for (i = 0; i < cntIds; i++) {
            id = filterIdList.get(i);
            Map<String, Object> myrecord = recordMap.get(id);
            if (myrecord == null) {//没有找到对应的
                continue;
            }
            Integer myIndex = indexMap.get(id);
            retMap.put(myIndex, myrecord);
            //递归查找父ID
            Map<String, Boolean> pidMap = new HashMap<String, Boolean>();
            while (true) {
                //取出父节点ID
                String myPid = MapUtils.getString(myrecord, pidField);
                if (StringUtils.isBlank(myPid)) {//父节点ID为空表示已到顶层
                    break;
                }
                Boolean oldIdExist = pidMap.put(myPid, true);
                if (oldIdExist != null) {//存在重复pid表示出现循环
                    ExceptionUtils.throwAcwsException("树形数据有误，存在死循环！id=" + myPid);
                }
                myrecord = recordMap.get(myPid);
                // A parent id that names no record ends the walk, so the last record reached
                // becomes a root when the tree is built.
                if (myrecord == null) {//没找到父节点
                    break;
                }
                myIndex = indexMap.get(myPid);
                retMap.put(myIndex, myrecord);
            }//end 递归查找父ID while
        }//end 遍历需要的id递归查找父节点for

        //生成树形结构
        List<Map<String, Object>> retList = new ArrayList<Map<String, Object>>();

        Map<String, List<Map<String, Object>>> idChildMap = new HashMap<String, List<Map<String, Object>>>();
        //先为每个节点建好子节点list，子节点排在父节点前面时也能找到父节点
        for (Map<String, Object> myrecord : retMap.values()) {
            List<Map<String, Object>> childList = new ArrayList<Map<String, Object>>();
            myrecord.put(childField, childList);
            idChildMap.put(MapUtils.getString(myrecord, idField), childList);
        }
        // Worked example: records a (no parent), b (parent a), c (parent b) and d (parent a), with
        // wanted id c, select a, b and c. a has no selected parent and goes to the result, b goes
        // into a's list and c into b's, so the result is [a] and d is left out.
        Iterator<Map.Entry<Integer, Map<String, Object>>> iterator = retMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, Map<String, Object>> entry = iterator.next();
            record = entry.getValue();
            pid = MapUtils.getString(record, pidField);

            List<Map<String, Object>> pChildList = idChildMap.get(pid);
            if (pChildList == null) {//没有找到对应的子节点list，表示是顶层节点，加入到结果数据列表尾部
                retList.add(record);
            } else {//找到对应子节点list，将该数据加入到父节点的子节点list中
                pChildList.add(record);
            }
        }
        return retList;
    }

    /**
     * 函数名称 filterTreeListByIds()
     * 功能简述 过滤树形列表数据中需要的数据
     * 参数简述
     * dataList:树形列表数据
     * toppid:举个例子：有这一个树形列表数据
     * id   pid
     * a001 a
     * a002 a
     * a003 a
     * a004 a001
     * a005 a001
     * a006 a001
     * a007 a002
     * a008 a002
     * a009 a002
     * a010 a003
     * a011 a003
     * a012 a003
     * 假如需要ID所对应的子数据项就传进去"a"
     * idField:列表数据中记录【ID】的键值，比如上面的举例是"id"
     * pidField:列表数据中记录【父ID】的键值，比如上面的举例是"pid"
     * ids:需要过滤的ID值，比如"a004,a005,a006"
     * 成功返回 一维的List形式
     * 错误返回 null
     */
    public static List<Map<String, Object>> filterTreeListByIds(List<Map<String, Object>> dataList
            , String toppid, String idField, String pidField, String ids) {
        if (dataList == null || dataList.size() == 0) {
            return null;
        }
        if (StringUtils.isBlank(toppid)) {
            ExceptionUtils.throwAcwsException("TreeUtils#filterTreeListByIds()参数toppid不能为空");
        }
        if (StringUtils.isBlank(idField)) {
            ExceptionUtils.throwAcwsException("TreeUtils#filterTreeListByIds()参数idField不能为空");
        }
        if (StringUtils.isBlank(pidField)) {
            ExceptionUtils.throwAcwsException("TreeUtils#filterTreeListByIds()参数pidField不能为空");
        }
        if (StringUtils.isBlank(idField) && StringUtils.isBlank(pidField)) {
            ExceptionUtils.throwAcwsException("filterChildTreeByIds()函数的参数idField、pidField不能为空!");
            return null;
        }
        if (StringUtils.isBlank(ids)) {//没有需要过滤的id，直接返回null
            return null;
        }
        Map<String, Map<String, Object>> recordMap = new HashMap<String, Map<String, Object>>();
        Map<String, Integer> indexMap = new HashMap<String, Integer>();
        int index = 0;
        int cnt = dataList.size();
        String id, pid;
        Map<String, Object> record;
        //整理id,pid生成以id为键值的Map
        for (index = 0; index < cnt; index++) {
            record = dataList.get(index);
            id = MapUtils.getString(record, idField);
            pid = MapUtils.getString(record, pidField);
            recordMap.put(id, record);
            indexMap.put(id, index);
        }
        //遍历需要的id递归查找父节点
        TreeMap<Integer, Map<String, Object>> retMap = new TreeMap<Integer, Map<String, Object>>();
        // StringUtils.split skips empty tokens between commas but does not trim, so "a004, a005"
        // yields " a005", which matches no id.
        String[] filterIds = StringUtils.split(ids, ",");
        for (String filterId : filterIds) {
            id = filterId;
            Map<String, Object> myrecord = recordMap.get(id);
            if (myrecord == null) {//没有找到对应的
                continue;
            }
            Integer myIndex = indexMap.get(id);
            retMap.put(myIndex, myrecord);
            //递归查找父ID
            Map<String, Boolean> pidMap = new HashMap<String, Boolean>();
            while (true) {
                //取出父节点ID
                String myPid = MapUtils.getString(myrecord, pidField);
                if (StringUtils.isBlank(myPid)) {//父节点ID为空表示已到顶层
                    break;
                }
                Boolean oldIdExist = pidMap.put(myPid, true);
                if (oldIdExist != null) {//存在重复pid表示出现循环
                    ExceptionUtils.throwAcwsException("树形数据有误，存在死循环！id=" + myPid);
                }
                myrecord = recordMap.get(myPid);
                if (myrecord == null) {//没找到父节点
                    break;
                }
                myIndex = indexMap.get(myPid);
                retMap.put(myIndex, myrecord);
            }//end 递归查找父ID while
        }//end 遍历需要的id递归查找父节点for
        // Using the documented sample with ids "a004,a010": a004 at position 3 brings in a001 at
        // position 0, and a010 at position 9 brings in a003 at position 2. Each walk stops at "a"
        // because no record has that id, so the result is a001, a003, a004, a010.
        return new ArrayList<Map<String, Object>>(retMap.values());
    }

    /**
     * 函数名称:toTreeList()
     * 功能描述:将列表转为排序的树形递归列表
     *
     * @param dataList 二维列表数据
     * @param pid      顶级节点的父节点id
     * @param idField  列表数据中记录【ID】的键值
     * @param pidField 列表数据中记录【父ID】的键值
     * @return List
     * 列表数据Map 二维
     */
    public static List toTreeList(List dataList, String pid, String idField, String pidField) {
        // The key checks run before the empty check, so blank keys are rejected even when the data
        // is empty.
        if (StringUtils.isBlank(idField) || StringUtils.isBlank(pidField)) {
            throw new IllegalArgumentException("TreeUtils#toTreeList()的参数【idField】或【pidField】没有指定！");
        }
        if (dataList == null || dataList.size() == 0) {
            return new ArrayList();
        }
        List ret = new ArrayList();
        Map data;
        String pidVal, idVal;
        for (int index = 0; index < dataList.size(); index++) {
            data = (Map) dataList.get(index);
            // Parent ids are compared as strings: Integer 0 becomes "0" and a missing parent
            // becomes "null", so a null pid argument matches nothing.
            pidVal = String.valueOf(data.get(pidField));
            if (pidVal.equals(pid)) {
                // Matched records are removed from the caller's list, so dataList shrinks as the
                // tree is emitted and records that are never reached stay in it afterwards.
                // Resetting index to -1 restarts the scan at 0. This is needed because the
                // recursive call may remove entries before the current position and shift the rest
                // to the left.
                dataList.remove(index);
                index = -1;
                idVal = String.valueOf(data.get(idField));
                // A record with a blank id is still removed, but it is neither emitted nor
                // searched for children.
                if (!StringUtils.isBlank(idVal)) {
                    ret.add(data);
                    // Each record is followed immediately by its whole subtree, which gives a
                    // depth-first preorder. Recursion depth equals tree depth, and each match
                    // rescans the shrunken list from its start.
                    ret.addAll(toTreeList(dataList, idVal, idField, pidField));
                }
            }//end if(pid字段正确)
        }//end for遍历数据列表
        return ret;
    }

    /**
     * 函数名称:main()
     * 功能描述:测试
     */
    public static void main(String[] args) {
        long start = System.currentTimeMillis();
        ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> data;
        int dataCount = 10000;
        System.out.println("生成数据开始----处理记录条数：" + dataCount);
        for (int index = 0; index < dataCount; index++) {
            data = new HashMap<String, Object>();
            data.put("ID", index + 1);
            // With PID = index / 4, IDs 1 to 4 have parent 0, IDs 5 to 8 have parent 1, and so on.
            // Every record is therefore reachable from "0", and the output starts 1, 5, 21, 85.
            data.put("PID", index / 4);
            data.put("NAME", "NAME" + (index + 1));
            dataList.add(data);
        }
        System.out.println("生成数据结束----话费时间：" + (System.currentTimeMillis() - start) / 1000.0);
        System.out.println("生成树形开始----处理记录条数：" + dataCount);
        start = System.currentTimeMillis();
        // Because every record is reached, this call empties dataList; the integer IDs match the
        // pid "0" through their string form.
        List treeList = TreeUtils.toTreeList(dataList, "0", "ID", "PID");
        System.out.println("生成数据结束----话费时间：" + (System.currentTimeMillis() - start) / 1000.0);
        int cnt = treeList.size();
        System.out.println("有效树形记录条数：" + cnt);
        // Prints the first 100 entries, which relies on the result holding at least 100 records.
        for (int index = 0; index < 100; index++) {
            System.out.println(treeList.get(index));
        }
    }
}
