/*
 * Part of the CRM web service stand-in (see CrmServer): the methods of the app's Tasks and Reports screens.
 */
package crmstub;

class Activities {

    static void register(CrmServer s) {
    }
}
