/*
 * Records local messages through LocalMsgDao, each with its type value, an object id, the creation
 * time and an optional string, and lists or deletes them.
 */
package com.solviro.reader.model.service;

import com.solviro.reader.dic.EnumMQTTType;
import com.solviro.reader.model.dao.LocalMsgDao;
import com.solviro.reader.model.domain.LocalMsg;

import java.util.Date;
import java.util.List;

public class LocalMsgService {

    public static void add(EnumMQTTType type, int objId) {
        // Uses an empty string when there is no text.
        add(type, objId, "");
    }

    public static void add(EnumMQTTType type, int objId, String str) {
        LocalMsg msg = new LocalMsg();
        msg.setType(type.getValue());
        msg.setObjectId(objId);
        // The time is taken in milliseconds when the message is built.
        msg.setTime(new Date().getTime());
        msg.setStr(str);
        LocalMsgDao.add(msg);
    }

    public static List<LocalMsg> list(int size) {
        return LocalMsgDao.list(size);
    }

    public static void delGEMsgId(int id) {
        LocalMsgDao.delGEMsgId(id);
    }

}
