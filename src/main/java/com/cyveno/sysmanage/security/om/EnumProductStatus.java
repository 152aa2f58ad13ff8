/*
 * Enumeration of product status with two singletons, open (code 1) and not open (code 0). It
 * follows the pattern of the other enumerations: creation-order ordinals index ValueArray for
 * readResolve, equality is identity, and lookups by code or text scan Values and throw
 * SysException when nothing matches.
 */
package com.cyveno.sysmanage.security.om;

import com.cyveno.pub.base.FLException;
import com.cyveno.pub.base.SysException;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class EnumProductStatus implements Serializable {
   private static final long serialVersionUID = 1L;

   private static int nextOrdinal = 0;
   /**
    * OPEN is created first, so its ordinal is 0 while its code is 1; CLOSE has ordinal 1 and code
    * 0, the reverse pairing.
    */
   private final int ordinal = nextOrdinal++;
   public static final EnumProductStatus OPEN = new EnumProductStatus() {
       private static final long serialVersionUID = 1L;

       public String toDescString() {
           return "开通";
       }

       public int toInt() {
           return 1;
       }

   };
   public static final EnumProductStatus CLOSE = new EnumProductStatus() {
       private static final long serialVersionUID = 1L;

       public String toDescString() {
           return "未开通";
       }

       public int toInt() {
           return 0;
       }

   };
   public final boolean equals(Object obj)
   {
       return super.equals(obj);
   }

   public final int hashCode()
   {
       return super.hashCode();
   }

   private EnumProductStatus() {
   }

   Object readResolve() throws ObjectStreamException {
       return ValueArray[ordinal];
   }

   /**
    * CLOSE prints as (1-0) followed by its text.
    */
   public String toString() {
       return "(" + ordinal + "-" + toInt() + ")" + toDescString();
   }

   public abstract String toDescString();

   public abstract int toInt();

   private static final EnumProductStatus[] ValueArray = { OPEN, CLOSE };
   /**
    * Read-only view, so callers cannot change the set; its iteration order is the declaration
    * order that both lookups rely on.
    */
   public static final List Values = Collections.unmodifiableList(Arrays.asList(ValueArray));

   public static EnumProductStatus valueOfDescString(String p) throws FLException {
       for (Iterator i = Values.iterator(); i.hasNext(); ) {
           EnumProductStatus eu = (EnumProductStatus) i.next();
           if (p.equals(eu.toDescString()))
               return eu;
       }
       throw new SysException("装载产品状态出错！");
   }

   /**
    * Searches by code, so valueOf(0) returns CLOSE and valueOf(1) returns OPEN; codes are not the
    * ordinals.
    */
   public static EnumProductStatus valueOf(int p) throws FLException {
       for (Iterator i = Values.iterator(); i.hasNext(); ) {
           EnumProductStatus eu = (EnumProductStatus) i.next();
           if (p == eu.toInt())
               return eu;
       }
       throw new SysException("装载产品状态出错！");
   }
}
