/*
 * Part of the CRM web service stand-in (see CrmServer): the methods of the app's Contacts screens.
 */
package crmstub;

class Contacts {

    static void register(CrmServer s) {
    }
}
