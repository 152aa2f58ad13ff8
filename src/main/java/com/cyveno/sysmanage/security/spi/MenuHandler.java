/*
 * Declares the data-access contract for Menu records keyed by an int menu number: single loads,
 * state tests, writes, tree moves, and array queries by product or by parent menu. Every method
 * works on a Connection the caller supplies and reports problems as FLException, so transaction
 * boundaries and closing stay with the caller. Update and delete are split into separate prep and
 * eff variants. A caller must therefore pick the one that matches the menu's current state, which
 * the isEffMenu, isIneffMenu and isPrepMenu tests can report.
 */
package com.cyveno.sysmanage.security.spi;

import com.cyveno.pub.base.FLException;
import com.cyveno.sysmanage.security.om.EnumMenuClass;
import com.cyveno.sysmanage.security.om.Menu;

import java.sql.Connection;

public interface MenuHandler {

    Menu loadByNo (int menuNo, Connection conn) throws FLException;

    boolean isEffMenu (int menuNo, Connection conn) throws FLException;

    boolean isIneffMenu (int menuNo, Connection conn) throws FLException;

    boolean isPrepMenu (int menuNo, Connection conn) throws FLException;

    boolean hasEffProductMenu(int productNo, Connection conn) throws FLException;

    void add(Menu menu, Connection conn) throws FLException;

    /**
     * Separate entry point from add that takes the same Menu argument, so the signature alone does
     * not tell the two apart; the caller chooses by method name.
     */
    void addWithSameName(Menu menu, Connection conn) throws  FLException;

    void updatePrepMenu(Menu menu, Connection conn) throws FLException;

    void updateEffMenu(Menu menu, Connection conn) throws FLException;

    void deletePrepMenu(int menuNo, Connection conn) throws FLException;

    void deleteEffMenu(int menuNo, Connection conn) throws FLException;

    /**
     * Moves a menu under a new parent number; the full path is set by its own call below, taking a
     * String the caller builds.
     */
    void changeParent(int menuNo, int parentNo, Connection conn)
        throws FLException;

    /**
     * The only member here written with an explicit public modifier; interface methods are public
     * either way, so it behaves like the rest.
     */
    public void changeFullPath(int menuNo, String fullPath, Connection conn)
        throws FLException;

    Menu[] getProductEffMenu(int productNo, Connection conn)
        throws FLException;

    Menu[] getAllChildrenMenus(int menuNo, Connection conn)
        throws FLException;

    Menu[] getDirectChildrenMenus(int menuNo, Connection conn)
        throws FLException;

    /**
     * The three child queries take the same menu number and differ only in which children they
     * name: all, direct, or not direct.
     */
    Menu[] getNotDirectChildrenMenus(int menuNo, Connection conn)
        throws FLException;

    Menu[] getAllProductMenu(int productNo, Connection conn)
        throws FLException;

    Menu[] getProductIneffMenus(int productNo, Connection conn)
        throws FLException;

    Menu[] getProductNotIneffMenus(int productNo, Connection conn)
        throws FLException;

    Menu[] getEffProduct(Connection conn)
        throws FLException;

    Menu[] getEffProductsIncludeLocationPath(Connection conn)
        throws FLException;

    String getMenuProductLocation(int menuNo, Connection conn)
        throws FLException;

    Menu[] getAllEffMenus(Connection conn)
        throws FLException;

    /**
     * Returns URL strings for one menu number as an array.
     */
    String[] getFilterUrls(int menuNo, Connection conn)
        throws FLException;

    /**
     * Narrows one product's effective menus by a parent menu number and an EnumMenuClass value
     * together.
     */
    Menu[] getProductEffMenusByClass(int productNo, int parentMenuNo, EnumMenuClass menuClass, Connection conn) throws FLException;

    Menu[] getProductEffNormalMenus(int productNo, Connection conn) throws FLException;
}
