/*
 * Part of the CRM web service stand-in (see CrmServer): the methods of the app's Expenses screens.
 */
package crmstub;

class Expenses {

    static void register(CrmServer s) {
    }
}
