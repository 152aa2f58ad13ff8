/*
 * Type-safe enumeration of audit states, built as a fixed set of anonymous-subclass singletons
 * that each supply an integer code and a display text. Each instance takes a sequential ordinal
 * when it is created, and ValueArray lists the constants in that same order so that readResolve
 * can map a deserialized copy back to the shared instance. Lookups scan the read-only Values list
 * by code or by text and raise SysException when nothing matches.
 */
package com.cyveno.sysmanage.security.om;

import com.cyveno.pub.base.SysException;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class EnumAuditFlag implements Serializable {
   private static final long serialVersionUID = 1L;

   private static int nextOrdinal = 0;
   /**
    * Taken from the static counter as each constant is built, so declaration order gives
    * NOTAUDITED 0, PASSED 1 and UNPASSED 2; this is the index readResolve uses.
    */
   private final int ordinal = nextOrdinal++;
   public static final EnumAuditFlag NOTAUDITED = new EnumAuditFlag() {
       private static final long serialVersionUID = 1L;

       public String toDescString() {
           return "待审批";
       }

       public int toInt() {
           return 0;
       }

   };
   public static final EnumAuditFlag PASSED = new EnumAuditFlag() {
       private static final long serialVersionUID = 1L;

       public String toDescString() {
           return "同意";
       }

       public int toInt() {
           return 1;
       }

   };
   public static final EnumAuditFlag UNPASSED = new EnumAuditFlag() {
       private static final long serialVersionUID = 1L;

       public String toDescString() {
           return "不同意";
       }

       public int toInt() {
           return 2;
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

   private EnumAuditFlag() {
   }

   /**
    * Swaps a deserialized copy for the canonical constant, which keeps identity-based equals and
    * hashCode valid across serialization.
    */
   Object readResolve() throws ObjectStreamException {
       return ValueArray[ordinal];
   }

   public String toString() {
       return "(" + ordinal + "-" + toInt() + ")" + toDescString();
   }

   public abstract String toDescString();

   public abstract int toInt();

   private static final EnumAuditFlag[] ValueArray = { NOTAUDITED, PASSED, UNPASSED };
   public static final List Values = Collections.unmodifiableList(Arrays.asList(ValueArray));

   public static EnumAuditFlag valueOfDescString(String p) throws SysException {
       for (Iterator i = Values.iterator(); i.hasNext(); ) {
           EnumAuditFlag eu = (EnumAuditFlag) i.next();
           if (p.equals(eu.toDescString()))
               return eu;
       }
       throw new SysException("装载审核标志出错！");
   }

   public static EnumAuditFlag valueOf(int p) throws SysException {
       for (Iterator i = Values.iterator(); i.hasNext(); ) {
           EnumAuditFlag eu = (EnumAuditFlag) i.next();
           if (p == eu.toInt())
               return eu;
       }
       throw new SysException("装载审核标志出错！");
   }
}
