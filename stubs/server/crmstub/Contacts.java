/*
 * Part of the CRM web service stand-in (see CrmServer): the methods of the app's Contacts screens.
 */
package crmstub;

import java.util.Map;

class Contacts {

    /** Contacts a GetContactsList page holds. */
    static final int PAGE = 10;

    static void register(CrmServer s) {
        s.method("GetContactsList", p -> CrmServer.each(CrmServer.page(s.table("contacts"), p.get("NbPage"), PAGE),
                c -> reply(s, c)));
        s.method("GetContactDetails", p -> CrmServer.each(s.where("contacts", "cnt_id", p.get("cnt_id")), c -> reply(s, c)));
        s.method("GetContactsListforOneCompany", p -> CrmServer.each(s.where("contacts", "cl_id", p.get("cl_id")),
                c -> reply(s, c)));
        s.method("AddNewUser", p -> {
            Map<String, String> c = CrmServer.row("cnt_id", s.nextId("contacts"),
                    "city", p.get("city_id"), "country", p.get("country_id"), "position", p.get("position_id"),
                    "su_photo", p.get("photo"), "zip", "");
            CrmServer.copy(p, c, "firstname", "lastname", "email", "address", "tel", "mobile", "birthdate", "cl_id");
            s.table("contacts").add(c);
            return c.get("cnt_id");
        });
        s.method("UpdateUser", p -> {
            CrmServer.copy(p, s.require("contacts", "cnt_id", p.get("su_id")), "firstname", "lastname", "email",
                    "address", "city", "country", "position", "zip", "tel", "mobile", "birthdate", "su_photo");
            return "OK";
        });
        s.method("DelContact", p -> {
            s.delete("contacts", "cnt_id", p.get("cnt_id"));
            return "OK";
        });
        s.suggest("contacts", p -> CrmServer.each(s.table("contacts"),
                c -> CrmServer.row("id", c.get("cnt_id"), "value", c.get("firstname") + " " + c.get("lastname"))));
    }

    /** "Firstname Lastname" of a stored contact; "" for an unknown id. */
    static String name(CrmServer s, String id) {
        Map<String, String> c = s.find("contacts", "cnt_id", id);
        return c == null ? "" : c.get("firstname") + " " + c.get("lastname");
    }

    /** A stored contact with the names of its country, city, company and position. */
    static Map<String, String> reply(CrmServer s, Map<String, String> c) {
        return CrmServer.row("cnt_id", c.get("cnt_id"), "cnt_firstname", c.get("firstname"),
                "cnt_lastname", c.get("lastname"), "cnt_street", c.get("address"), "cnt_zip", c.get("zip"),
                "cnt_tel", c.get("tel"), "cnt_mob", c.get("mobile"), "cnt_email", c.get("email"),
                "cnt_photo", c.get("su_photo"), "cnt_birthdate", c.get("birthdate"),
                "country_id", c.get("country"), "country_name", s.name("countries", c.get("country")),
                "city_id", c.get("city"), "city_name", s.name("cities", c.get("city")),
                "cl_id", c.get("cl_id"), "cl_name", s.field("companies", "cl_id", c.get("cl_id"), "cl_name"),
                "position_id", c.get("position"), "position_name", s.name("positions", c.get("position")));
    }
}
