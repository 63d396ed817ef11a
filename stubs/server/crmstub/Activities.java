/*
 * Part of the CRM web service stand-in (see CrmServer): the methods of the app's Tasks and Reports
 * screens, and the statistics shown above the tasks. Dates come back as the app sends them: M/D/YYYY,
 * times H:mm.
 */
package crmstub;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

class Activities {

    static void register(CrmServer s) {
        s.method("GetTasksList", p -> CrmServer.each(s.where("tasks", "empid", p.get("empid")),
                t -> reply(s, t, t.get("createdBy"))));
        s.method("AddNewTask", p -> {
            s.table("tasks").add(task(p, CrmServer.row("sch_id", s.nextId("tasks"))));
            return "OK";
        });
        s.method("UpdateTask", p -> {
            task(p, s.require("tasks", "sch_id", p.get("sch_id")));
            return "OK";
        });
        s.method("DeleteTask", p -> {
            s.delete("tasks", "sch_id", p.get("s_id"));
            return "OK";
        });
        s.method("GetReportsList", p -> CrmServer.each(s.where("reports", "cl_id", p.get("cl_id")),
                r -> reply(s, r, r.get("empid"))));
        s.method("AddNewReport", p -> {
            Map<String, String> r = report(p, CrmServer.row("sch_id", s.nextId("reports")));
            s.table("reports").add(r);
            return r.get("sch_id");
        });
        s.method("UpdateReport", p -> {
            report(p, s.require("reports", "sch_id", p.get("rpt_id")));
            return "OK";
        });
        s.method("DeleteReport", p -> {
            s.delete("reports", "sch_id", p.get("rpt_id"));
            return "OK";
        });
        s.method("GetStats", p -> {
            String user = p.get("user_id");
            List<Map<String, String>> tasks = s.where("tasks", "empid", user);
            int minutes = 0, reports = 0;
            for (Map<String, String> t : tasks)
                minutes += minutes(t.get("to")) - minutes(t.get("from"));
            Calendar now = Calendar.getInstance();
            String month = (now.get(Calendar.MONTH) + 1) + "/";
            String year = "/" + now.get(Calendar.YEAR);
            for (Map<String, String> r : s.where("reports", "empid", user))
                if (r.get("date").startsWith(month) && r.get("date").endsWith(year))
                    reports++;
            List<Map<String, String>> rows = new ArrayList<>();
            rows.add(CrmServer.row("Reports", String.valueOf(reports), "Hours", String.valueOf(minutes / 60),
                    "Tasks", String.valueOf(tasks.size()),
                    "Leads", String.valueOf(s.where("projects", "prj_manager", user).size())));
            return rows;
        });
    }

    /** A task's fields from AddNewTask or UpdateTask: the date and times out of date_from and date_to. */
    private static Map<String, String> task(Map<String, String> p, Map<String, String> t) {
        CrmServer.copy(p, t, "cl_id", "cnt_id", "createdBy", "empid", "rptt_id", "prj_id", "Description", "Details");
        t.put("date", date(p.get("date_from")));
        t.put("from", time(p.get("date_from")));
        t.put("to", time(p.get("date_to")));
        return t;
    }

    /** A report's fields from AddNewReport or UpdateReport; rpt_project carries the project id. */
    private static Map<String, String> report(Map<String, String> p, Map<String, String> r) {
        CrmServer.copy(p, r, "cl_id", "cnt_id", "empid", "rptt_id", "rpt_project");
        r.put("prj_id", r.get("rpt_project"));
        r.put("Details", p.get("rpt_notes"));
        r.put("date", date(p.get("rpt_date")));
        return r;
    }

    /** "M/D/YYYY" out of "M/D/YYYY H:mm:ss". */
    static String date(String dateTime) {
        return dateTime == null ? "" : dateTime.trim().split(" ")[0];
    }

    /** "H:mm" out of "M/D/YYYY H:mm:ss". */
    private static String time(String dateTime) {
        String[] parts = dateTime == null ? new String[0] : dateTime.trim().split(" ");
        if (parts.length < 2)
            return "";
        String[] hms = parts[1].split(":");
        return hms[0] + ":" + hms[1];
    }

    private static int minutes(String time) {
        if (time.isEmpty())
            return 0;
        String[] hm = time.split(":");
        return Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]);
    }

    /** A task or a report as the app's Report reads it, with the names of its contact, author, type and project. */
    private static Map<String, String> reply(CrmServer s, Map<String, String> r, String author) {
        return CrmServer.row("rpt_id", r.get("sch_id"), "cl_id", r.get("cl_id"), "cnt_id", r.get("cnt_id"),
                "cnt_name", Contacts.name(s, r.get("cnt_id")), "rpt_author", s.employee(author),
                "rptt_id", r.get("rptt_id"), "rptt_name", s.name("reportstypes", r.get("rptt_id")),
                "prj_id", r.get("prj_id"), "prj_definition", s.field("projects", "prj_id", r.get("prj_id"), "prj_definition"),
                "rpt_date", r.get("date"), "rpt_from", r.get("from"), "rpt_to", r.get("to"),
                "rpt_description", r.get("Description"), "rpt_notes", r.get("Details"));
    }
}
