/*
 * Enumeration of where a page is shown: at the right, in a new window, or replacing the current
 * window, with codes 1 to 3. Each value is a singleton subclass whose creation order fixes its
 * ordinal. readResolve returns ValueArray[ordinal], so deserialization yields the shared instance
 * that the final identity-based equals relies on. Static lookups translate stored codes and
 * display texts into constants.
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

public abstract class EnumShowLocation implements Serializable {
   private static final long serialVersionUID = 1L;

   private static int nextOrdinal = 0;
   /**
    * The instance initializer reads and increments the static counter, giving RIGHT 0, NEW 1 and
    * TOP 2.
    */
   private final int ordinal = nextOrdinal++;
   public static final EnumShowLocation RIGHT = new EnumShowLocation() {
       private static final long serialVersionUID = 1L;

       public String toDescString() {
           return "右边显示";
       }

       public int toInt() {
           return 1;
       }

   };
   public static final EnumShowLocation NEW = new EnumShowLocation() {
       private static final long serialVersionUID = 1L;

       public String toDescString() {
           return "新窗口显示";
       }

       public int toInt() {
           return 2;
       }

   };
   public static final EnumShowLocation TOP = new EnumShowLocation() {
       private static final long serialVersionUID = 1L;

       public String toDescString() {
           return "覆盖本窗口显示";
       }

       public int toInt() {
           return 3;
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

   private EnumShowLocation() {
   }

   Object readResolve() throws ObjectStreamException {
       return ValueArray[ordinal];
   }

   public String toString() {
       return "(" + ordinal + "-" + toInt() + ")" + toDescString();
   }

   public abstract String toDescString();

   public abstract int toInt();

   /**
    * Order here must equal creation order, or readResolve would return the wrong constant for a
    * deserialized value.
    */
   private static final EnumShowLocation[] ValueArray = { RIGHT, NEW, TOP };
   public static final List Values = Collections.unmodifiableList(Arrays.asList(ValueArray));

   public static EnumShowLocation valueOfDescString(String p) throws FLException {
       for (Iterator i = Values.iterator(); i.hasNext(); ) {
           EnumShowLocation eu = (EnumShowLocation) i.next();
           if (p.equals(eu.toDescString()))
               return eu;
       }
       throw new SysException("装载显示位置出错！");
   }

   /**
    * valueOf(3) walks past RIGHT and NEW before returning TOP; valueOf(4) reaches the end and
    * throws SysException.
    */
   public static EnumShowLocation valueOf(int p) throws FLException {
       for (Iterator i = Values.iterator(); i.hasNext(); ) {
           EnumShowLocation eu = (EnumShowLocation) i.next();
           if (p == eu.toInt())
               return eu;
       }
       throw new SysException("装载显示位置出错！");
   }
}
