/*
 * Part of the CRM web service stand-in (see CrmServer): the methods of the app's Companies screens.
 */
package crmstub;

class Companies {

    static void register(CrmServer s) {
    }
}
