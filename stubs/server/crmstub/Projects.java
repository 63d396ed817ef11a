/*
 * Part of the CRM web service stand-in (see CrmServer): the methods of the app's Opportunity (project) screens.
 */
package crmstub;

class Projects {

    static void register(CrmServer s) {
    }
}
