/*
 * Part of the CRM web service stand-in (see CrmServer): the methods of the app's Holidays screens.
 */
package crmstub;

class Holidays {

    static void register(CrmServer s) {
    }
}
