package com.cyveno.sysmanage.security.spi.impl;

import com.cyveno.pub.base.FLException;
import com.cyveno.sysmanage.security.spi.CrmInterface;

import java.sql.Connection;

/**
 * 该实现默认表示已订阅产品
 */
public class CrmImpl implements CrmInterface {

     @Override
     public boolean isSubscribe(int domainNo, int productNo, Connection conn) throws FLException {
          // Always true, whatever domain, product or connection is passed.
          return true;
     }

}
