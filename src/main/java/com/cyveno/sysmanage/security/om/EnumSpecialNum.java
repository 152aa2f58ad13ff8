/*
 * Enumeration of special negative numbers with named meanings: none (-1), system (-2) and all
 * (-10). Each constant is a singleton whose ordinal follows creation order and indexes ValueArray,
 * which readResolve uses to restore the shared instance after deserialization. valueOf and
 * valueOfDescString turn a stored number or a display text back into a constant, throwing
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

/**
 * <p>说明：特殊数字枚举</p>
 */
public abstract class EnumSpecialNum implements Serializable {
   private static final long serialVersionUID = 1L;

   private static int nextOrdinal = 0;
   /**
    * NONE, SYSTEM and ALL receive ordinals 0, 1 and 2, independent of their negative codes.
    */
   private final int ordinal = nextOrdinal++;

   public static final EnumSpecialNum NONE = new EnumSpecialNum() {
       private static final long serialVersionUID = 1L;

       public String toDescString() {
           return "空";
       }

       public int toInt() {
           return -1;
       }

   };
   public static final EnumSpecialNum SYSTEM = new EnumSpecialNum() {
       private static final long serialVersionUID = 1L;

       public String toDescString() {
           return "系统";
       }

       public int toInt() {
           return -2;
       }

   };
   public static final EnumSpecialNum ALL = new EnumSpecialNum() {
       private static final long serialVersionUID = 1L;

       public String toDescString() {
           return "所有";
       }

       public int toInt() {
           return -10;
       }

   };
   public final boolean equals(Object obj)
   {
       return super.equals(obj);
   }

   /**
    * Identity hash, consistent with the identity-based equals.
    */
   public final int hashCode()
   {
       return super.hashCode();
   }

   private EnumSpecialNum() {
   }

   Object readResolve() throws ObjectStreamException {
       return ValueArray[ordinal];
   }

   /**
    * ALL prints as (2--10) followed by its text, because its code is negative.
    */
   public String toString() {
       return "(" + ordinal + "-" + toInt() + ")" + toDescString();
   }

   public abstract String toDescString();

   public abstract int toInt();

   private static final EnumSpecialNum[] ValueArray = { NONE, SYSTEM, ALL };
   public static final List Values = Collections.unmodifiableList(Arrays.asList(ValueArray));

   public static EnumSpecialNum valueOfDescString(String p) throws FLException {
       for (Iterator i = Values.iterator(); i.hasNext(); ) {
           EnumSpecialNum eu = (EnumSpecialNum) i.next();
           if (p.equals(eu.toDescString()))
               return eu;
       }
       throw new SysException("装载特殊数字出错！");
   }

   /**
    * Only -1, -2 and -10 match, so valueOf(-3) or any non-negative value throws SysException;
    * valueOf(-10), for example, scans NONE and SYSTEM before returning ALL.
    */
   public static EnumSpecialNum valueOf(int p) throws FLException {
       for (Iterator i = Values.iterator(); i.hasNext(); ) {
           EnumSpecialNum eu = (EnumSpecialNum) i.next();
           if (p == eu.toInt())
               return eu;
       }
       throw new SysException("装载特殊数字出错！");
   }
}
