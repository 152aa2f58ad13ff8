/*
 * Enumeration of menu kinds: normal menu, page menu and button, with codes 1, 2 and 3 and matching
 * display texts. Each constant is an anonymous subclass built once; its ordinal comes from a
 * shared counter in creation order, and readResolve uses that ordinal to return the shared
 * instance after deserialization. Lookups walk the read-only Values list and throw SysException
 * when neither code nor text matches.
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

public abstract class EnumMenuClass implements Serializable {
   private static final long serialVersionUID = 1L;

   private static int nextOrdinal = 0;
   private final int ordinal = nextOrdinal++;
   public static final EnumMenuClass NORMALMENU = new EnumMenuClass() {
       private static final long serialVersionUID = 1L;

       public String toDescString() {
           return "普通菜单";
       }

       public int toInt() {
           return 1;
       }

   };
   public static final EnumMenuClass PAGEMENU = new EnumMenuClass() {
       private static final long serialVersionUID = 1L;

       public String toDescString() {
           return "页面菜单";
       }

       public int toInt() {
           return 2;
       }

   };
   public static final EnumMenuClass BUTTON = new EnumMenuClass() {
       private static final long serialVersionUID = 1L;

       public String toDescString() {
           return "按钮";
       }

       public int toInt() {
           return 3;
       }

   };
   /**
    * Final and identity-based, so two references are equal only when they are the same constant;
    * readResolve keeps this true for deserialized values.
    */
   public final boolean equals(Object obj)
   {
       return super.equals(obj);
   }

   public final int hashCode()
   {
       return super.hashCode();
   }

   private EnumMenuClass() {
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
    * Must follow the constant declarations, because static initializers run in text order and an
    * array placed earlier would be filled with nulls.
    */
   private static final EnumMenuClass[] ValueArray = { NORMALMENU, PAGEMENU, BUTTON };
   public static final List Values = Collections.unmodifiableList(Arrays.asList(ValueArray));

   public static EnumMenuClass valueOfDescString(String p) throws FLException {
       for (Iterator i = Values.iterator(); i.hasNext(); ) {
           EnumMenuClass eu = (EnumMenuClass) i.next();
           if (p.equals(eu.toDescString()))
               return eu;
       }
       throw new SysException("装载菜单种类出错！");
   }

   public static EnumMenuClass valueOf(int p) throws FLException {
       for (Iterator i = Values.iterator(); i.hasNext(); ) {
           EnumMenuClass eu = (EnumMenuClass) i.next();
           // Code 2 returns PAGEMENU, whose ordinal is 1.
           if (p == eu.toInt())
               return eu;
       }
       throw new SysException("装载菜单种类出错！");
   }
}
