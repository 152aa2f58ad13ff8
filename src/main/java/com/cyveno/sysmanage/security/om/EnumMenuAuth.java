/*
 * Enumeration of menu permissions with a single singleton, VISIT, which has code 1 and a display
 * text. It follows the same pattern as the other enumerations here: a creation-order ordinal, an
 * ordinal-indexed ValueArray for readResolve, and linear lookups that throw SysException when
 * nothing matches.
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
 *  菜单权限
 */
public abstract class EnumMenuAuth implements Serializable {
   private static final long serialVersionUID = 1L;

   private static int nextOrdinal = 0;
   private final int ordinal = nextOrdinal++;
   public static final EnumMenuAuth VISIT = new EnumMenuAuth() {
       private static final long serialVersionUID = 1L;

       public String toDescString() {
           return "访问";
       }

       public int toInt() {
           return 1;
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

   private EnumMenuAuth() {
   }

   /**
    * Returns VISIT for ordinal 0, the only ordinal a constant of this class receives.
    */
   Object readResolve() throws ObjectStreamException {
       return ValueArray[ordinal];
   }

   public String toString() {
       return "(" + ordinal + "-" + toInt() + ")" + toDescString();
   }

   public abstract String toDescString();

   public abstract int toInt();

   private static final EnumMenuAuth[] ValueArray = { VISIT };
   public static final List Values = Collections.unmodifiableList(Arrays.asList(ValueArray));

   /**
    * A null text throws NullPointerException from p.equals before any match is tried.
    */
   public static EnumMenuAuth valueOfDescString(String p) throws FLException {
       for (Iterator i = Values.iterator(); i.hasNext(); ) {
           EnumMenuAuth eu = (EnumMenuAuth) i.next();
           if (p.equals(eu.toDescString()))
               return eu;
       }
       throw new SysException("装载菜单权限出错！");
   }

   /**
    * Only code 1 succeeds; valueOf(0), for example, scans the single element and then throws
    * SysException.
    */
   public static EnumMenuAuth valueOf(int p) throws FLException {
       for (Iterator i = Values.iterator(); i.hasNext(); ) {
           EnumMenuAuth eu = (EnumMenuAuth) i.next();
           if (p == eu.toInt())
               return eu;
       }
       throw new SysException("装载菜单权限出错！");
   }
}
