/*
 * Runs as a TimerTask that purges inactive operator-role-group, operator-role and
 * operator-permission records over the connection from persistentConnHandler. Each run
 * re-initializes TimeUtil from that connection, reads the current time once and passes that one
 * time to all three cleaners, so they share a cutoff, then commits. Any exception is logged with
 * its message only and followed by a rollback whose own failure is ignored. Because run catches
 * every Exception, a failed run does not end the Timer thread, and later runs still take place.
 */
package com.cyveno.sysmanage.security.spi.impl;

import com.cyveno.log.Log;
import com.cyveno.log.LogConfig;
import com.cyveno.sysmanage.security.spi.InvalidPermissionCleanHandler;
import com.cyveno.sysmanage.security.spi.OperatorPermissionHandler;
import com.cyveno.sysmanage.security.spi.OperatorRoleGroupHandler;
import com.cyveno.sysmanage.security.spi.OperatorRoleHandler;
import com.cyveno.sysmanage.security.spi.PersistentConnHandler;
import com.cyveno.sysmanage.security.utils.TimeUtil;

import java.util.Date;
import java.util.TimerTask;

public class InvalidPermissionCleanHandlerImpl extends TimerTask implements
          InvalidPermissionCleanHandler {

     private static final Log LOG = LogConfig.getLog(InvalidPermissionCleanHandlerImpl.class);
     private PersistentConnHandler persistentConnHandler;

     private OperatorRoleGroupHandler operatorRoleGroupHandler;
     private OperatorRoleHandler operatorRoleHandler;
     private OperatorPermissionHandler operatorPermissionHandler;

     public void setPersistentConnHandler(PersistentConnHandler persistentConnHandler) {
          this.persistentConnHandler = persistentConnHandler;
     }

     public void setOperatorPermissionHandler(OperatorPermissionHandler operatorPermissionHandler) {
          this.operatorPermissionHandler = operatorPermissionHandler;
     }

     public void setOperatorRoleGroupHandler(OperatorRoleGroupHandler operatorRoleGroupHandler) {
          this.operatorRoleGroupHandler = operatorRoleGroupHandler;
     }

     public void setOperatorRoleHandler(OperatorRoleHandler operatorRoleHandler) {
          this.operatorRoleHandler = operatorRoleHandler;
     }

     @Override
     public void run() {
          try {
               // 每次执行前重新初始化时间
               TimeUtil.init(persistentConnHandler.getConn());

               // get cur time
               Date curTime = TimeUtil.getTime();
               // The cleaners run in this order, each on the connection returned by
               // persistentConnHandler; the single commit after them covers all three steps.
               operatorRoleGroupHandler.cleanInactive(curTime, persistentConnHandler.getConn());
               operatorRoleHandler.cleanInactive(curTime, persistentConnHandler.getConn());
               operatorPermissionHandler.cleanInactive(curTime, persistentConnHandler.getConn());
               
               persistentConnHandler.getConn().commit();
          } catch (Exception e) {
               LOG.error("删除无效权限记录出错:" + e.getMessage());
               try {
                    persistentConnHandler.getConn().rollback();
               } catch (Exception ex) {
                    // 忽略回滚失败
               }
          }
     }

     /**
      * Prints a line to standard output, then calls TimerTask.cancel so this task is not run
      * again.
      */
     public void cancle(){
          System.out.println("......................cancle InvalidPermissionCleanHandlerImpl.........................");
          super.cancel();
     }
}
