/*
 * Stores server messages through ServerMsgDao, adding only ids that are not found and leaving
 * stored ones unchanged.
 */
package com.solviro.reader.model.service;

import com.solviro.reader.model.dao.ServerMsgDao;
import com.solviro.reader.model.domain.ServerMsg;

import java.util.List;

public class ServerMsgService {

    public static void add(List<ServerMsg> list) {
        // A null or empty list does nothing.
        if(list != null && list.size() > 0){
            for(ServerMsg msg : list){
                // 表中没有：添加到本地
                ServerMsg storedMsg = ServerMsgDao.getServerMsg(msg.getId());
                if(storedMsg == null)
                    ServerMsgDao.add(msg);
                // 本地表中已有，不做修改
            }
        }
    }

    public static List<ServerMsg> list(int size) {
        return ServerMsgDao.list(size);
    }

    public static void del(int msgId) {
        ServerMsgDao.del(msgId);
    }

}
