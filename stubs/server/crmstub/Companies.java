/*
 * Part of the CRM web service stand-in (see CrmServer): the methods of the app's Companies screens.
 */
package crmstub;

import java.util.Map;

class Companies {

    /** Companies a GetCompaniesList page holds. */
    static final int PAGE = 10;

    static final String[] FIELDS = {"cl_name", "cl_street", "cl_zip", "city", "country", "ssector", "website", "tel",
            "openingHours", "logoName"};

    static void register(CrmServer s) {
        s.method("GetCompaniesList", p -> CrmServer.each(
                CrmServer.page(s.where("companies", "empid", p.get("empid")), p.get("NbPage"), PAGE), c -> reply(s, c)));
        s.method("GetCompanyDetails", p -> CrmServer.each(s.where("companies", "cl_id", p.get("cl_id")), c -> reply(s, c)));
        s.method("AddNewCompany", p -> {
            Map<String, String> c = CrmServer.row("cl_id", s.nextId("companies"));
            CrmServer.copy(p, c, FIELDS);
            CrmServer.copy(p, c, "cl_x", "cl_y", "empid");
            s.table("companies").add(c);
            return c.get("cl_id");
        });
        s.method("UpdateCompany", p -> {
            CrmServer.copy(p, s.require("companies", "cl_id", p.get("cl_id")), FIELDS);
            return "OK";
        });
        s.suggest("companies", p -> CrmServer.each(s.where("companies", "empid", p.get("empid")),
                c -> CrmServer.row("id", c.get("cl_id"), "value", c.get("cl_name"))));
    }

    /** A coordinate as stored; the "0" the app sends for a company placed nowhere goes back as none. */
    static String coordinate(String value) {
        return "0".equals(value) ? "" : value;
    }

    /** A stored company with the names of its country, city, sector and manager. */
    static Map<String, String> reply(CrmServer s, Map<String, String> c) {
        return CrmServer.row("cl_id", c.get("cl_id"), "cl_name", c.get("cl_name"), "cl_street", c.get("cl_street"),
                "cl_zip", c.get("cl_zip"), "cl_tel", c.get("tel"), "cl_website", c.get("website"),
                "cl_logo", c.get("logoName"), "cl_x", coordinate(c.get("cl_x")), "cl_y", coordinate(c.get("cl_y")),
                "cl_manager", s.employee(c.get("empid")),
                "country_id", c.get("country"), "country_name", s.name("countries", c.get("country")),
                "city_id", c.get("city"), "city_name", s.name("cities", c.get("city")),
                "ssector_id", c.get("ssector"), "ssector_name", s.name("sectors", c.get("ssector")));
    }
}
