/*
 * Part of the CRM web service stand-in (see CrmServer): the methods of the app's Holidays screens.
 * Morning and afternoon come as "1"/"0" and go back as True/False.
 */
package crmstub;

import java.util.Map;

class Holidays {

    static final String[] FIELDS = {"datefrom", "dateto", "afternoon", "morning", "details", "type"};

    static void register(CrmServer s) {
        s.method("GetListHolidays", p -> CrmServer.each(s.where("holidays", "empid", p.get("empid")),
                h -> CrmServer.row("hl_id", h.get("hl_id"), "hl_datefrom", h.get("datefrom"),
                        "hl_dateto", h.get("dateto"), "hl_morning", flag(h.get("morning")),
                        "hl_afternoon", flag(h.get("afternoon")), "hl_details", h.get("details"),
                        "hlt_id", h.get("type"), "hlt_name", s.name("holidaystypes", h.get("type")))));
        s.method("AddNewHoliday", p -> {
            Map<String, String> h = CrmServer.row("hl_id", s.nextId("holidays"), "empid", p.get("empid"));
            CrmServer.copy(p, h, FIELDS);
            s.table("holidays").add(h);
            return h.get("hl_id");
        });
        s.method("UpdateHoliday", p -> {
            CrmServer.copy(p, s.require("holidays", "hl_id", p.get("hl_id")), FIELDS);
            return "OK";
        });
        s.method("DeleteHoliday", p -> {
            s.delete("holidays", "hl_id", p.get("hl_id"));
            return "OK";
        });
    }

    private static String flag(String oneOrZero) {
        return "1".equals(oneOrZero) ? "True" : "False";
    }
}
