/*
 * Enumeration of three authority pass directions, each a singleton carrying a signed code (up 1,
 * none 0, down -1) and a display text. Lookup by code or text walks Values in declaration order,
 * and readResolve restores the shared instance after deserialization by indexing ValueArray with
 * the stored ordinal.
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

public abstract class EnumAuthPassDirection implements Serializable {
   private static final long serialVersionUID = 1L;

   private static int nextOrdinal = 0;
   /**
    * Ordinal follows creation order (UP 0, NOT 1, DOWN 2) and differs from the toInt code, so the
    * two must not be mixed.
    */
   private final int ordinal = nextOrdinal++;
   public static final EnumAuthPassDirection UP = new EnumAuthPassDirection() {
       private static final long serialVersionUID = 1L;

       public String toDescString() {
           return "向上扩散";
       }

       public int toInt() {
           return 1;
       }

   };
   public static final EnumAuthPassDirection NOT = new EnumAuthPassDirection() {
       private static final long serialVersionUID = 1L;

       public String toDescString() {
           return "不扩散";
       }

       public int toInt() {
           return 0;
       }

   };
   public static final EnumAuthPassDirection DOWN = new EnumAuthPassDirection() {
       private static final long serialVersionUID = 1L;

       public String toDescString() {
           return "向下扩散";
       }

       public int toInt() {
           return -1;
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

   private EnumAuthPassDirection() {
   }

   Object readResolve() throws ObjectStreamException {
       return ValueArray[ordinal];
   }

   /**
    * Shows the ordinal, then the code, so DOWN prints as (2--1) followed by its text; the double
    * dash comes from the negative code.
    */
   public String toString() {
       return "(" + ordinal + "-" + toInt() + ")" + toDescString();
   }

   public abstract String toDescString();

   public abstract int toInt();

   /**
    * Order must match declaration order because readResolve indexes this array by ordinal.
    */
   private static final EnumAuthPassDirection[] ValueArray = { UP, NOT, DOWN };
   public static final List Values = Collections.unmodifiableList(Arrays.asList(ValueArray));

   public static EnumAuthPassDirection valueOfDescString(String p) throws FLException {
       for (Iterator i = Values.iterator(); i.hasNext(); ) {
           EnumAuthPassDirection eu = (EnumAuthPassDirection) i.next();
           if (p.equals(eu.toDescString()))
               return eu;
       }
       throw new SysException("装载权限传递方向出错！");
   }

   /**
    * Matches on the signed code, not the ordinal: valueOf(-1) returns DOWN, and any value outside
    * -1..1 ends in SysException.
    */
   public static EnumAuthPassDirection valueOf(int p) throws FLException {
       for (Iterator i = Values.iterator(); i.hasNext(); ) {
           EnumAuthPassDirection eu = (EnumAuthPassDirection) i.next();
           if (p == eu.toInt())
               return eu;
       }
       throw new SysException("装载权限传递方向出错！");
   }
}
