/*
 * Enumeration of two menu types, execute menu and path menu, with codes 1 and 2. Each singleton
 * gets a sequential ordinal when it is created. ValueArray lists the constants in that order,
 * which lets readResolve map a deserialized copy back to the shared instance, and the static
 * lookups convert stored codes or display texts into constants.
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

public abstract class EnumMenuType implements Serializable {
   private static final long serialVersionUID = 1L;

   private static int nextOrdinal = 0;
   private final int ordinal = nextOrdinal++;
   public static final EnumMenuType EXEMENU = new EnumMenuType() {
       private static final long serialVersionUID = 1L;

       public String toDescString() {
           return "执行菜单";
       }

       public int toInt() {
           return 1;
       }

   };
   public static final EnumMenuType PATHMENU = new EnumMenuType() {
       private static final long serialVersionUID = 1L;

       public String toDescString() {
           return "路径菜单";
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

   /**
    * Private, so only the anonymous subclasses declared in this class can create instances.
    */
   private EnumMenuType() {
   }

   Object readResolve() throws ObjectStreamException {
       return ValueArray[ordinal];
   }

   /**
    * PATHMENU, with ordinal 1 and code 2, prints as (1-2) followed by its text.
    */
   public String toString() {
       return "(" + ordinal + "-" + toInt() + ")" + toDescString();
   }

   public abstract String toDescString();

   public abstract int toInt();

   private static final EnumMenuType[] ValueArray = { EXEMENU, PATHMENU };
   public static final List Values = Collections.unmodifiableList(Arrays.asList(ValueArray));

   /**
    * Uses exact string equality on the display text; a null argument throws NullPointerException,
    * and an unknown text throws SysException.
    */
   public static EnumMenuType valueOfDescString(String p) throws FLException {
       for (Iterator i = Values.iterator(); i.hasNext(); ) {
           EnumMenuType eu = (EnumMenuType) i.next();
           if (p.equals(eu.toDescString()))
               return eu;
       }
       throw new SysException("装载菜单类别出错！");
   }

   public static EnumMenuType valueOf(int p) throws FLException {
       for (Iterator i = Values.iterator(); i.hasNext(); ) {
           EnumMenuType eu = (EnumMenuType) i.next();
           if (p == eu.toInt())
               return eu;
       }
       throw new SysException("装载菜单类别出错！");
   }
}
