/*
 * Part of the CRM web service stand-in (see CrmServer): the methods of the app's Opportunity
 * (project) screens. The app sends dates month first (M/D/YYYY, maybe with a time); they come back
 * as dd/MM/yyyy HH:mm:ss, which the app's Project turns back into MM/dd/yyyy.
 */
package crmstub;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Map;

class Projects {

    static final String[] INTS = {"cl_id", "prj_manager_cust", "prj_manager", "prj_budget", "currency_id",
            "prj_length", "prj_valid", "prj_percent", "prj_put", "prj_changed", "prj_old", "prj_deleted",
            "prj_indicator"};
    static final String[] TEXTS = {"prj_definition", "prj_technology", "prj_expl"};
    static final String[] DATES = {"prj_begin", "prj_limitdate", "prj_put_date", "prj_changed_date",
            "prj_deleted_date"};

    static void register(CrmServer s) {
        s.method("GetProjectDetailById", p -> s.where("projects", "prj_id", p.get("prj_id")));
        s.method("AddNewProject", p -> {
            Map<String, String> prj = store(p, CrmServer.row("prj_id", s.nextId("projects")));
            s.table("projects").add(prj);
            return prj.get("prj_id");
        });
        s.method("UpdateProject", p -> {
            store(p, s.require("projects", "prj_id", p.get("prj_id")));
            return "OK";
        });
        s.suggest("projects", p -> CrmServer.each(s.table("projects"),
                prj -> CrmServer.row("id", prj.get("prj_id"), "value", prj.get("prj_definition"))));
    }

    /** Checks and keeps the fields of AddNewProject or UpdateProject, in the shape Project reads. */
    private static Map<String, String> store(Map<String, String> p, Map<String, String> prj) throws CrmServer.Fault {
        for (String k : INTS) {
            try {
                prj.put(k, String.valueOf(Integer.parseInt(p.get(k))));
            } catch (NumberFormatException e) {
                throw new CrmServer.Fault(k + " is not a whole number");
            }
        }
        CrmServer.copy(p, prj, TEXTS);
        for (String k : DATES)
            prj.put(k, date(p.get(k)));
        return prj;
    }

    /** "3/5/2016", "3/5/2016 00:00" or "03/05/2016 00:00:00" (month first) as "05/03/2016 00:00:00"; "" stays "". */
    private static String date(String monthFirst) throws CrmServer.Fault {
        if (CrmServer.empty(monthFirst))
            return "";
        try {
            SimpleDateFormat in = new SimpleDateFormat("M/d/yyyy");
            in.setLenient(false);
            return new SimpleDateFormat("dd/MM/yyyy 00:00:00").format(in.parse(Activities.date(monthFirst)));
        } catch (ParseException e) {
            throw new CrmServer.Fault("Not a date: " + monthFirst);
        }
    }
}
